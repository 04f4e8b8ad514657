/*
 * Reads the align and alignV attributes once and uses them to turn an element's anchor point into
 * the top-left corner of its box, which ElementBase's hit test relies on.
 */
package miui.app.screenelement.elements;

import android.graphics.Paint;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.ScreenElementLoadException;

import org.w3c.dom.Element;

/**
 * An element anchored by alignment: align is left (the default), center or right, alignV top (the
 * default), center or bottom.
 */
public abstract class AbstractTextBase extends ElementBase {
    protected Paint.Align mAlign;
    protected ScreenElement.AlignV mAlignV;

    public AbstractTextBase(Element element, ElementFactoryContext elementFactoryContext) throws ScreenElementLoadException {
        super(element, elementFactoryContext);
        String align = element.getAttribute("align");
        // The value is compared without case, and a missing or unrecognized value falls back to
        // LEFT; the same holds for TOP below.
        this.mAlign = "center".equalsIgnoreCase(align) ? Paint.Align.CENTER
                : "right".equalsIgnoreCase(align) ? Paint.Align.RIGHT : Paint.Align.LEFT;
        String alignV = element.getAttribute("alignV");
        this.mAlignV = "center".equalsIgnoreCase(alignV) ? ScreenElement.AlignV.CENTER
                : "bottom".equalsIgnoreCase(alignV) ? ScreenElement.AlignV.BOTTOM : ScreenElement.AlignV.TOP;
    }

    @Override
    public float getLeft(float x, float width) {
        switch (AlignSwitchMap.$SwitchMap$android$graphics$Paint$Align[this.mAlign.ordinal()]) {
            // Case 1 puts the anchor at the box's middle and case 2 at its far edge: x 100 and
            // width 40 give 80 and 60.
            case 1:
                return x - (width / 2.0f);
            case 2:
                return x - width;
            default:
                return x;
        }
    }

    @Override
    public float getTop(float y, float height) {
        switch (AlignSwitchMap.$SwitchMap$miui$app$screenelement$elements$ScreenElement$AlignV[this.mAlignV.ordinal()]) {
            // The vertical cases work the same way: y 50 and height 20 give 40 or 30.
            case 1:
                return y - (height / 2.0f);
            case 2:
                return y - height;
            default:
                return y;
        }
    }
}
