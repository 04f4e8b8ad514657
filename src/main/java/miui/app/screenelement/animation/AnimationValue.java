/*
 * Keeps parallel arrays indexed like the names given at construction: parse fills a constant or an
 * expression for each index, and get returns the expression's result when there is one, else the
 * constant. parse must run before get, and it returns this so construction and parsing can be
 * chained.
 */
package miui.app.screenelement.animation;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.data.Expression;

import org.w3c.dom.Element;

/**
 * One keyframe (an Item node): its time in ms and one value per name, each from the attribute of
 * that name, or from the attribute name + "Exp" (an expression, evaluated when read) when given.
 */
public class AnimationValue {
    protected final ElementFactoryContext mFactoryContext;
    private final String[] names;
    private final double[] values;
    private final Expression[] expressions;
    public long time;

    public AnimationValue(String[] names, ElementFactoryContext elementFactoryContext) {
        this.names = names;
        this.mFactoryContext = elementFactoryContext;
        this.values = new double[names.length];
        this.expressions = new Expression[names.length];
    }

    public AnimationValue parse(Element element) throws ScreenElementLoadException {
        try {
            // A missing time attribute reads as an empty string and fails like bad text, so every
            // keyframe needs a time.
            this.time = Long.parseLong(element.getAttribute("time").trim());
        } catch (NumberFormatException e) {
            throw new ScreenElementLoadException("keyframe without a valid time");
        }
        for (int i = 0; i < this.names.length; i++) {
            // A null result from Expression.build is taken to mean no expression for this name.
            this.expressions[i] = Expression.build(element.getAttribute(this.names[i] + "Exp"));
            String value = element.getAttribute(this.names[i]);
            // An expression wins over a constant; an absent or empty constant leaves the value at
            // 0.0.
            if (this.expressions[i] == null && value.length() > 0) {
                try {
                    this.values[i] = Double.parseDouble(value.trim());
                } catch (NumberFormatException e) {
                    throw new ScreenElementLoadException("bad " + this.names[i] + ": " + value);
                }
            }
        }
        return this;
    }

    public double get(int index) {
        Expression expression = this.expressions[index];
        // The expression is evaluated on every call, so the value follows the screen's variables
        // as they change.
        return expression != null ? expression.evaluate(this.mFactoryContext.screenContext) : this.values[index];
    }
}
