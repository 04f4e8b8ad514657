/*
 * Base of every drawable node built from a manifest element: the constructor reads the shared name
 * and visibility attributes, subclasses implement onDraw and override the lifecycle hooks they
 * need, and isVisible and scale read the shared ScreenContext.
 */
package miui.app.screenelement.elements;

import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.MotionEvent;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.data.Expression;
import miui.app.screenelement.data.ScreenContext;

import org.w3c.dom.Element;

/**
 * A node of a manifest: it is initialised, ticked with the time, drawn, told touches, paused,
 * resumed and finished by the root. It is drawn only while its visibility expression, if any, is
 * above 0.
 */
public abstract class ScreenElement {
    public enum AlignV {
        TOP,
        CENTER,
        BOTTOM
    }

    protected final ElementFactoryContext mContext;
    protected final ScreenContext screenContext;
    protected String mName;
    protected boolean mHasName;
    private Expression visibilityExpression;

    /**
     * A null element leaves the name null, mHasName false and no visibility expression, so such an
     * element counts as visible.
     */
    public ScreenElement(Element element, ElementFactoryContext elementFactoryContext) {
        this.mContext = elementFactoryContext;
        this.screenContext = elementFactoryContext.screenContext;
        if (element != null) {
            this.mName = element.getAttribute("name");
            this.mHasName = !TextUtils.isEmpty(this.mName);
            this.visibilityExpression = Expression.build(element.getAttribute("visibility"));
        }
    }

    public String getName() {
        return this.mName;
    }

    public void init() {
    }

    public void onTick(long currentTime) {
    }

    public abstract void onDraw(Canvas canvas);

    /**
     * True when the element used the event.
     */
    public boolean onTouch(MotionEvent event) {
        return false;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void finish() {
    }

    public boolean isVisible() {
        // With no expression the element is always visible; an expression giving exactly 0 hides
        // it just as a negative one does.
        return this.visibilityExpression == null || this.visibilityExpression.evaluate(this.screenContext) > 0.0d;
    }

    /**
     * From the manifest's design density to the device's pixels.
     */
    public float scale(double value) {
        // Example: with screenContext.scale 1.5, a design value of 20 becomes 30.0 pixels; the
        // product is narrowed to float.
        return (float) (value * this.screenContext.scale);
    }
}
