/*
 * Wraps an optional Trigger handler so callers can run init, perform and finish without checking
 * whether the element has one; each call does nothing when it is absent.
 */
package miui.app.screenelement.animation;

import miui.app.screenelement.ElementActionHandler;
import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.util.AttributeReader;

import org.w3c.dom.Element;

/**
 * What tapping an element does: the commands of its Trigger child, if it has one.
 */
public class ClickAction {
    /**
     * Null when the element has no Trigger child.
     */
    private final ElementActionHandler handler;

    public ClickAction(Element element, ElementFactoryContext elementFactoryContext) {
        Element trigger = AttributeReader.getChild(element, "Trigger");
        this.handler = trigger == null ? null : new ElementActionHandler(trigger, elementFactoryContext);
    }

    /**
     * ElementBase checks this before treating a tap as handled.
     */
    public boolean hasAction() {
        return this.handler != null;
    }

    public void init() {
        if (this.handler != null) {
            this.handler.init();
        }
    }

    public void perform() {
        if (this.handler != null) {
            this.handler.perform();
        }
    }

    public void finish() {
        if (this.handler != null) {
            this.handler.finish();
        }
    }
}
