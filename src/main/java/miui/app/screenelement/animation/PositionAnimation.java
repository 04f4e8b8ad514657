/*
 * Supplies the x/y keyframe type to BaseAnimation and turns each frame's pair into an offset, read
 * through getX and getY; ElementBase adds these offsets to its own position before scaling.
 */
package miui.app.screenelement.animation;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.ScreenElementLoadException;

import org.w3c.dom.Element;

/**
 * Moves its element: x and y keyframes, blended linearly, added to the element's position.
 */
public class PositionAnimation extends BaseAnimation {
    protected double mX;
    protected double mY;

    public PositionAnimation(Element element, ElementFactoryContext elementFactoryContext) throws ScreenElementLoadException {
        this(element, "Position", elementFactoryContext);
    }

    /**
     * Lets a subclass load the same keyframes from a node with another tag prefix.
     */
    protected PositionAnimation(Element element, String tag, ElementFactoryContext elementFactoryContext) throws ScreenElementLoadException {
        super(element, tag, elementFactoryContext);
    }

    public final double getX() {
        return this.mX;
    }

    public final double getY() {
        return this.mY;
    }

    @Override
    protected void setValues(AnimationValue from, AnimationValue to, float progress) {
        // Before the first keyframe the blend starts from 0, so a keyframe x of 100 at progress
        // 0.25 gives 25.
        double fromX = from == null ? 0.0d : from.get(0);
        double fromY = from == null ? 0.0d : from.get(1);
        this.mX = fromX + (to.get(0) - fromX) * progress;
        this.mY = fromY + (to.get(1) - fromY) * progress;
    }

    @Override
    protected AnimationValue createValue() {
        return new AnimationValue(new String[]{"x", "y"}, this.mFactoryContext);
    }
}
