/*
 * Evaluates an element's geometry from its attribute expressions plus the offsets of its animation
 * children, and converts the result to device pixels. onTick advances every animation so that the
 * getters, read afterwards, add in their current values. onTouch combines the getters with the
 * getLeft and getTop anchoring, which subclasses override, into a hit test that runs the click
 * action on release.
 */
package miui.app.screenelement.elements;

import android.view.MotionEvent;

import java.util.ArrayList;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.animation.BaseAnimation;
import miui.app.screenelement.animation.ClickAction;
import miui.app.screenelement.animation.PositionAnimation;
import miui.app.screenelement.animation.RotationElement;
import miui.app.screenelement.animation.SourceElement;
import miui.app.screenelement.data.Expression;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A drawn element: x, y, w, h, alpha (0-255), angle, centerX and centerY (the rotation pivot) are
 * expressions in design pixels; PositionAnimation and SourceAnimation children move it,
 * RotationAnimation children turn it; a tap inside its box runs its click action.
 */
public abstract class ElementBase extends ScreenElement {
    /**
     * True when the type attribute is "string", compared without case.
     */
    public boolean isStringType;
    /**
     * Not assigned in this class; every use checks for null, and an element without one claims no
     * touches.
     */
    protected ClickAction mClickAction;
    private final Expression xExpression;
    private final Expression yExpression;
    private final Expression widthExpression;
    private final Expression heightExpression;
    private final Expression alphaExpression;
    private final Expression rotationExpression;
    private final Expression pivotXExpression;
    private final Expression pivotYExpression;
    /**
     * Holds both PositionAnimation and SourceAnimation children; their offsets are summed in getX
     * and getY.
     */
    private final ArrayList<PositionAnimation> positionAnimations = new ArrayList<PositionAnimation>();
    private final ArrayList<RotationElement> rotationAnimations = new ArrayList<RotationElement>();

    public ElementBase(Element element, ElementFactoryContext elementFactoryContext) throws ScreenElementLoadException {
        super(element, elementFactoryContext);
        this.xExpression = Expression.build(element.getAttribute("x"));
        this.yExpression = Expression.build(element.getAttribute("y"));
        this.widthExpression = Expression.build(element.getAttribute("w"));
        this.heightExpression = Expression.build(element.getAttribute("h"));
        this.alphaExpression = Expression.build(element.getAttribute("alpha"));
        this.rotationExpression = Expression.build(element.getAttribute("angle"));
        this.pivotXExpression = Expression.build(element.getAttribute("centerX"));
        this.pivotYExpression = Expression.build(element.getAttribute("centerY"));
        this.isStringType = "string".equalsIgnoreCase(element.getAttribute("type"));
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            // Child tags other than the three animation kinds are skipped.
            String tag = node.getNodeName();
            if (tag.equalsIgnoreCase("PositionAnimation")) {
                this.positionAnimations.add(new PositionAnimation((Element) node, elementFactoryContext));
            } else if (tag.equalsIgnoreCase("SourceAnimation")) {
                this.positionAnimations.add(new SourceElement((Element) node, elementFactoryContext));
            } else if (tag.equalsIgnoreCase("RotationAnimation")) {
                this.rotationAnimations.add(new RotationElement((Element) node, elementFactoryContext));
            }
        }
    }

    private double value(Expression expression) {
        // A missing attribute, or one that failed to parse, counts as 0.
        return expression == null ? 0.0d : expression.evaluate(this.screenContext);
    }

    public float getX() {
        // Animation offsets are added before scaling: x 10 with offsets 5 and -2 is 13 design
        // pixels, or 26 if scale doubles values.
        double x = value(this.xExpression);
        for (PositionAnimation animation : this.positionAnimations) {
            x += animation.getX();
        }
        return scale(x);
    }

    public float getY() {
        double y = value(this.yExpression);
        for (PositionAnimation animation : this.positionAnimations) {
            y += animation.getY();
        }
        return scale(y);
    }

    public float getWidth() {
        return scale(value(this.widthExpression));
    }

    public float getHeight() {
        return scale(value(this.heightExpression));
    }

    /**
     * 255 without an alpha expression; otherwise its value kept within 0 to 255.
     */
    public int getAlpha() {
        if (this.alphaExpression == null) {
            return 255;
        }
        // An alpha of 300 gives 255, -5 gives 0, and 127.9 truncates to 127.
        return (int) Math.max(0.0d, Math.min(255.0d, this.alphaExpression.evaluate(this.screenContext)));
    }

    public float getRotation() {
        // Unlike position and size, the angle is not scaled; rotation animations add to it.
        double angle = value(this.rotationExpression);
        for (RotationElement animation : this.rotationAnimations) {
            angle += animation.getRotation();
        }
        return (float) angle;
    }

    public float getPivotX() {
        // centerX is in design pixels like x and is scaled the same way.
        return scale(value(this.pivotXExpression));
    }

    public float getPivotY() {
        return scale(value(this.pivotYExpression));
    }

    /** The left edge of a box of the width whose anchor is at x. */
    public float getLeft(float x, float width) {
        return x;
    }

    /** The top edge of a box of the height whose anchor is at y. */
    public float getTop(float y, float height) {
        return y;
    }

    @Override
    public void init() {
        if (this.mClickAction != null) {
            this.mClickAction.init();
        }
    }

    @Override
    public void onTick(long currentTime) {
        // Each animation is ticked so the getters read its value for this time.
        for (BaseAnimation animation : this.positionAnimations) {
            animation.tick(currentTime);
        }
        for (BaseAnimation animation : this.rotationAnimations) {
            animation.tick(currentTime);
        }
    }

    /**
     * A release inside the box runs the click action.
     */
    @Override
    public boolean onTouch(MotionEvent event) {
        if (this.mClickAction == null || !this.mClickAction.hasAction() || !isVisible()) {
            return false;
        }
        float width = getWidth();
        float height = getHeight();
        // getX and getY give the anchor; getLeft and getTop move it to the box's corner according
        // to the alignment.
        float left = getLeft(getX(), width);
        float top = getTop(getY(), height);
        // The box is half-open: with left 0 and width 50, x 0 is inside and x 50 is not.
        boolean inside = event.getX() >= left && event.getX() < left + width
                && event.getY() >= top && event.getY() < top + height;
        if (inside && event.getActionMasked() == MotionEvent.ACTION_UP) {
            this.mClickAction.perform();
        }
        // Any event inside the box is claimed, so the press and moves of a tap are taken along
        // with its release.
        return inside;
    }

    @Override
    public void finish() {
        if (this.mClickAction != null) {
            this.mClickAction.finish();
        }
    }
}
