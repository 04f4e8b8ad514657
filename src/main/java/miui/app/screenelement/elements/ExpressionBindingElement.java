/*
 * Publishes an expression's result as a named value in the screen context. The expression comes
 * from the element's expression attribute. The value is a string when type is string and a number
 * otherwise. init evaluates it once, and onTick evaluates it again on each tick unless const is
 * true. The element draws nothing.
 */
package miui.app.screenelement.elements;

import android.graphics.Canvas;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.data.Expression;
import miui.app.screenelement.data.ScreenContext;
import miui.app.screenelement.util.NumberBinding;
import miui.app.screenelement.util.StringBinding;

import org.w3c.dom.Element;

public class ExpressionBindingElement extends ScreenElement {
    private Expression expression;
    private boolean stringType;
    private boolean constant;
    private StringBinding stringBinding;
    private NumberBinding numberBinding;

    public ExpressionBindingElement(Element element, ElementFactoryContext elementFactoryContext) {
        super(element, elementFactoryContext);
        // With a null element no expression or binding is created, and update then does nothing
        // because expression stays null.
        if (element != null) {
            this.expression = Expression.build(element.getAttribute("expression"));
            this.stringType = "string".equalsIgnoreCase(element.getAttribute("type"));
            this.constant = Boolean.parseBoolean(element.getAttribute("const"));
            if (this.stringType) {
                this.stringBinding = new StringBinding(this.mName, elementFactoryContext.screenContext);
            } else {
                this.numberBinding = new NumberBinding(this.mName, elementFactoryContext.screenContext);
            }
        }
    }

    private void update() {
        if (this.expression != null) {
            ScreenContext screenContext = this.mContext.screenContext;
            if (this.stringType) {
                this.stringBinding.setValue(this.expression.evaluateStr(screenContext));
            } else {
                // An expression whose result is null is passed to the binding as a null Double
                // instead of being evaluated to a number.
                this.numberBinding.setValue(this.expression.isNull(screenContext) ? null : Double.valueOf(this.expression.evaluate(screenContext)));
            }
        }
    }

    @Override
    public void onTick(long currentTime) {
        // A const binding keeps the value computed once in init.
        if (!this.constant) {
            update();
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
    }

    @Override
    public void init() {
        update();
    }
}
