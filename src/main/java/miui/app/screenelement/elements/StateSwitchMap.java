/*
 * Maps the ordinals of AdvancedSlider.State's Normal, Pressed and Reached constants to case
 * numbers 1, 2 and 3, and leaves any other state at 0. Each assignment has its own try, so a
 * missing constant is skipped without failing class setup.
 */
package miui.app.screenelement.elements;

class StateSwitchMap {
    static final int[] $SwitchMap$miui$app$screenelement$elements$AdvancedSlider$State = new int[AdvancedSlider.State.values().length];

    static {
        try {
            $SwitchMap$miui$app$screenelement$elements$AdvancedSlider$State[AdvancedSlider.State.Normal.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            $SwitchMap$miui$app$screenelement$elements$AdvancedSlider$State[AdvancedSlider.State.Pressed.ordinal()] = 2;
        } catch (NoSuchFieldError e2) {
        }
        try {
            $SwitchMap$miui$app$screenelement$elements$AdvancedSlider$State[AdvancedSlider.State.Reached.ordinal()] = 3;
        } catch (NoSuchFieldError e3) {
        }
    }
}
