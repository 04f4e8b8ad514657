/*
 * Holds one value from an XML element and returns it as a string or a Double. The value is an
 * expression evaluated against the screen context, or else the fixed value attribute. The owner's
 * isStringType decides whether that fixed value is also parsed as a number.
 */
package miui.app.screenelement.elements;

import miui.app.screenelement.data.Expression;
import miui.app.screenelement.data.ScreenContext;

import org.w3c.dom.Element;

class ExpressionValue {
    final ElementBase owner;
    public Expression expression;
    public String value;
    public double numericValue;

    public ExpressionValue(ElementBase elementBase, Element element) {
        this.owner = elementBase;
        if (element != null) {
            this.expression = Expression.build(element.getAttribute("expression"));
            this.value = element.getAttribute("value");
            if (!elementBase.isStringType) {
                try {
                    // An unparseable value leaves numericValue at 0, so evaluateDouble then
                    // returns 0.0.
                    this.numericValue = Double.parseDouble(this.value);
                } catch (NumberFormatException e) {
                }
            }
        }
    }

    public String evaluateString(ScreenContext screenContext) {
        return this.expression != null ? this.expression.evaluateStr(screenContext) : this.value;
    }

    public boolean hasExpression() {
        return this.expression != null;
    }

    public Double evaluateDouble(ScreenContext screenContext) {
        // With an expression, a null result gives null and anything else gives the evaluated
        // number; without one, the number parsed in the constructor is returned.
        return this.expression != null ? this.expression.isNull(screenContext) ? null : Double.valueOf(this.expression.evaluate(screenContext)) : Double.valueOf(this.numericValue);
    }
}
