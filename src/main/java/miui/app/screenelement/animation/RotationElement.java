/*
 * Animates a single rotation angle. Each keyframe value holds one number, "angle", and setValues
 * stores the blended angle for getRotation to return.
 */
package miui.app.screenelement.animation;

import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.ElementFactoryContext;

import org.w3c.dom.Element;

public class RotationElement extends BaseAnimation {
    private float rotation;

    public RotationElement(Element element, ElementFactoryContext elementFactoryContext) throws ScreenElementLoadException {
        super(element, "Rotation", elementFactoryContext);
    }

    @Override
    protected void setValues(AnimationValue from, AnimationValue to, float progress) {
        // When both keyframes are missing, the rotation resets to 0.
        if (from == null && to == null) {
            this.rotation = 0.0f;
            return;
        }
        double start;
        if (from == null) {
            start = 0.0d;
        } else {
            start = from.get(0);
        }
        // Linear blend with a missing start taken as 0: from 30 to 90 at progress 0.5 gives 60.
        // With no end keyframe the start angle holds.
        this.rotation = (float) (to == null ? start : start + ((to.get(0) - start) * progress));
    }

    public final float getRotation() {
        return this.rotation;
    }

    @Override
    protected AnimationValue createValue() {
        // Keyframe values have one component, angle, which setValues reads as index 0.
        return new AnimationValue(new String[]{"angle"}, this.mFactoryContext);
    }
}
