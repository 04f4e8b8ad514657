/*
 * Draws one line of text that scrolls sideways like a marquee when it is wider than the element's
 * box. The text comes from textExp if set, else from a TextSource built from the text, format and
 * paras attributes. onTick measures the text, publishes its width under the element's name as
 * text_width, and moves scrollOffset by marqueeSpeed units per second. onDraw clips to the box and
 * draws the text shifted by that offset. SCROLL_NONE in scrollOffset marks that no scroll is
 * running.
 */
package miui.app.screenelement.elements;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.animation.ClickAction;
import miui.app.screenelement.data.Expression;
import miui.app.screenelement.util.AttributeReader;
import miui.app.screenelement.util.NumberBinding;
import miui.app.screenelement.util.TextSource;

import org.w3c.dom.Element;

public class TextScrollElement extends AbstractTextBase {
    private TextSource textSource;
    private Expression textExpression;
    private Expression formatExpression;
    private Paint mPaint;
    private int color;
    private Expression sizeExpression;
    private int marqueeSpeed;
    private float scrollOffset;
    private long lastScrollTime;
    /**
     * Sentinel stored in scrollOffset while no scroll is running; onDraw draws it as an offset of
     * 0.
     */
    private static final float SCROLL_NONE = Float.MAX_VALUE;
    private NumberBinding textWidthBinding;

    public TextScrollElement(Element element, ElementFactoryContext elementFactoryContext) throws ScreenElementLoadException {
        super(element, elementFactoryContext);
        this.mPaint = new Paint();
        // The first overflowing tick aligns rather than scrolls.
        this.scrollOffset = SCROLL_NONE;
        loadAttributes(element);
        if (this.mHasName) {
            this.textWidthBinding = new NumberBinding(this.mName, "text_width", elementFactoryContext.screenContext);
        }
    }

    /**
     * Resets the scroll to its start for the current alignment, then adds 50 so the text starts 50
     * pixels further right. Example: CENTER with box 100 and text 300 gives 150 - 50 + 50 = 150.
     */
    private void alignScroll(float boxWidth, float textWidth) {
        switch (this.mAlign) {
            case LEFT:
                this.scrollOffset = 0.0f;
                break;
            case CENTER:
                this.scrollOffset = (textWidth / 2.0f) - (boxWidth / 2.0f);
                break;
            case RIGHT:
                this.scrollOffset = textWidth - boxWidth;
                break;
            default:
                break;
        }
        this.scrollOffset += 50.0f;
    }

    @Override
    public void onTick(long time) {
        super.onTick(time);
        float width = getWidth();
        String text = getText();
        if (text != null) {
            // The width is truncated to whole pixels before it is published and compared with the
            // box width.
            int textWidth = (int) this.mPaint.measureText(text);
            if (this.mHasName) {
                this.textWidthBinding.setValue((double) textWidth);
            }
            // No scroll runs when the speed is zero or negative, the box has no width, or the text
            // fits. The offset returns to SCROLL_NONE, so a later overflow starts aligned again.
            if (this.marqueeSpeed <= 0 || width <= 0.0f || textWidth <= width) {
                this.scrollOffset = SCROLL_NONE;
            } else {
                if (this.scrollOffset == SCROLL_NONE) {
                    alignScroll(width, textWidth);
                } else {
                    // Moves left by elapsed milliseconds times speed over 1000; for example, 40 ms
                    // at speed 50 moves 2 pixels.
                    this.scrollOffset -= (time - this.lastScrollTime) * this.marqueeSpeed / 1000.0f;
                    boolean reset = false;
                    // Realigns once the text has slid 50 pixels past its end point, so the marquee
                    // loops. Example with LEFT, box 100 and text 300: the scroll starts at 50 and
                    // resets once it drops below 100 - 300 - 50 = -250.
                    switch (this.mAlign) {
                        case LEFT:
                            reset = this.scrollOffset < (width - textWidth) - 50.0f;
                            break;
                        case CENTER:
                            reset = this.scrollOffset < (width / 2.0f) - (textWidth / 2) - 50.0f;
                            break;
                        case RIGHT:
                            reset = this.scrollOffset < -50.0f;
                            break;
                    }
                    if (reset) {
                        alignScroll(width, textWidth);
                    }
                }
                // Updated only while scrolling; after a pause the first overflowing tick just
                // aligns, so the stale time is never subtracted.
                this.lastScrollTime = time;
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        float offset = 0.0f;
        if (isVisible() && getAlpha() > 0) {
            if (this.sizeExpression != null) {
                // The size is evaluated and scaled again on each draw when a size expression
                // exists; otherwise the 18 set at load stays.
                this.mPaint.setTextSize(scale(this.sizeExpression.evaluate(this.mContext.screenContext)));
            }
            this.mPaint.setAlpha(getAlpha());
            String text = getText();
            if (text != null) {
                float width = getWidth();
                float x = getX();
                float y = getY();
                float textSize = this.mPaint.getTextSize();
                canvas.save();
                canvas.rotate(getRotation(), getX() + getPivotX(), getY() + getPivotY());
                if (width > 0.0f) {
                    float left = getLeft(x, width);
                    // The clip spans the box width, from 10 above y to 20 below the baseline, so
                    // text sliding past the box edges is cut off.
                    canvas.clipRect(left, y - 10.0f, width + left, (y + textSize) + 20.0f);
                }
                // With speed or width exactly 0 the text is drawn unshifted, with its baseline at
                // y plus the text size.
                if (this.marqueeSpeed == 0 || width == 0.0f) {
                    canvas.drawText(text, x, y + textSize, this.mPaint);
                } else {
                    if (this.scrollOffset != SCROLL_NONE) {
                        offset = this.scrollOffset;
                    }
                    canvas.drawText(text, offset + x, y + textSize, this.mPaint);
                }
                canvas.restore();
            }
        }
    }

    public void loadAttributes(Element element) throws ScreenElementLoadException {
        // A null element is logged and rejected with ScreenElementLoadException.
        if (element == null) {
            Log.e("TextScreenElement", "node is null");
            throw new ScreenElementLoadException("node is null");
        }
        this.textExpression = Expression.build(element.getAttribute("textExp"));
        this.formatExpression = Expression.build(element.getAttribute("formatExp"));
        this.textSource = new TextSource(element.getAttribute("text"), element.getAttribute("format"), element.getAttribute("paras"));
        // Color.parseColor throws IllegalArgumentException for an unrecognised color string, which
        // ends loading.
        this.color = Color.parseColor(element.getAttribute("color"));
        this.sizeExpression = Expression.build(element.getAttribute("size"));
        this.marqueeSpeed = AttributeReader.getInt(element, "marqueeSpeed", 0);
        boolean bold = Boolean.parseBoolean(element.getAttribute("bold"));
        // The paint anchors the text at x by mAlign, the same alignment onTick uses to pick scroll
        // start and reset points.
        this.mPaint.setTextAlign(this.mAlign);
        this.mPaint.setColor(this.color);
        // Default text size of 18 until a size expression overrides it in onDraw.
        this.mPaint.setTextSize(18.0f);
        this.mPaint.setAntiAlias(true);
        this.mPaint.setFakeBoldText(bold);
        this.mClickAction = new ClickAction(element, this.mContext);
    }

    protected String getFormat() {
        return this.formatExpression != null ? this.formatExpression.evaluateStr(this.mContext.screenContext) : this.textSource.getFormat(this.mContext.screenContext);
    }

    /**
     * textExp takes precedence over the TextSource built from the text attribute.
     */
    protected String getText() {
        return this.textExpression != null ? this.textExpression.evaluateStr(this.mContext.screenContext) : this.textSource.getText(this.mContext.screenContext);
    }

    /**
     * Only changes the TextSource, so a textExp, when present, still decides the shown text.
     */
    public void setText(String text) {
        this.textSource.setText(text);
    }
}
