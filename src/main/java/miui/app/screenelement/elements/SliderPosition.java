/*
 * Holds one slider point read from a Position node. The node's x and y attributes default to 0.
 * Each getter adds its optional expression, evaluated against the screen variables on every call,
 * and passes the sum through the slider's scale.
 */
package miui.app.screenelement.elements;

import android.util.Log;

import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.data.Expression;
import miui.app.screenelement.util.AttributeReader;

import org.w3c.dom.Element;

class SliderPosition {
    final AdvancedSlider slider;
    private Expression yExpression;
    private Expression xExpression;

    private int posX;
    private int posY;

    public SliderPosition(AdvancedSlider slider, Element element, Expression xExpression, Expression yExpression) throws ScreenElementLoadException {
        this.slider = slider;

        this.xExpression = xExpression;
        this.yExpression = yExpression;

        // Loading in the constructor means a missing or wrongly tagged node makes construction
        // throw.
        load(element);
    }

    public void load(Element element) throws ScreenElementLoadException {
        if (element == null) {
            Log.e("LockScreen_AdvancedSlider", "node is null");
            throw new ScreenElementLoadException("node is null");
        }
        // The tag check ignores case, so both "position" and "POSITION" pass.
        AttributeReader.assertTrue(element.getNodeName().equalsIgnoreCase("Position"), "wrong node tag");
        this.posX = AttributeReader.getAttrAsInt(element, "x", 0);
        this.posY = AttributeReader.getAttrAsInt(element, "y", 0);
    }

    public float getX() {
        // When x is 10 and the expression evaluates to 5, scale receives 15; with no expression it
        // receives 10.
        return this.slider.scale(this.xExpression == null
                ? this.posX
                : this.posX + this.xExpression.evaluate(this.slider.screenContext.variables));
    }

    public float getY() {
        return this.slider.scale(this.yExpression == null
                ? this.posY
                : this.posY + this.yExpression.evaluate(this.slider.screenContext.variables));
    }
}
