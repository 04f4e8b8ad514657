/*
 * An animation keyframe value that also records the element's src attribute, then lets the base
 * class parse the named numeric components.
 */
package miui.app.screenelement.animation;

import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.ElementFactoryContext;

import org.w3c.dom.Element;

public class SourceValue extends AnimationValue {
    public String source;

    public SourceValue(String[] names, ElementFactoryContext elementFactoryContext) {
        super(names, elementFactoryContext);
    }

    @Override
    public AnimationValue parse(Element element) throws ScreenElementLoadException {
        // source is set before super.parse runs, so it is kept even if the base parse then throws.
        this.source = element.getAttribute("src");
        return super.parse(element);
    }
}
