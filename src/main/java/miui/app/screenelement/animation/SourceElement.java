/*
 * Animates a position and a source string. Each keyframe value is a SourceValue that carries x, y
 * and the src attribute. setValues takes everything from the target keyframe with no blending, so
 * progress has no effect.
 */
package miui.app.screenelement.animation;

import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.ElementFactoryContext;

import org.w3c.dom.Element;

public class SourceElement extends PositionAnimation {
    private String source;

    public SourceElement(Element element, ElementFactoryContext elementFactoryContext) throws ScreenElementLoadException {
        super(element, "Source", elementFactoryContext);
    }

    public final String getSource() {
        return this.source;
    }

    @Override
    protected void setValues(AnimationValue from, AnimationValue to, float progress) {
        // With no target keyframe the position resets to 0,0, but the last source is kept.
        if (to == null) {
            this.mX = 0.0d;
            this.mY = 0.0d;
            return;
        }
        this.mX = to.get(0);
        this.mY = to.get(1);
        // createValue here returns SourceValue instances, and the cast relies on that.
        this.source = ((SourceValue) to).source;
    }

    @Override
    protected AnimationValue createValue() {
        return new SourceValue(new String[]{"x", "y"}, this.mFactoryContext);
    }
}
