/*
 * Holds an AdvancedSlider together with a mutable active flag and a SliderState.
 */
package miui.app.screenelement.elements;

class SliderBinding {
    final AdvancedSlider slider;
    public boolean active;
    public SliderState state;

    SliderBinding(AdvancedSlider slider) {
        this.slider = slider;
    }
}
