/*
 * Tracks one drag gesture across touch events and turns it into point states, drawing offsets and,
 * on release, a launched intent. A press near the start point makes the binding active and records
 * the offset between finger and handle. Each move updates the handle position and marks at most
 * one end point Reached. Release or cancel clears everything, and a release over a target passes
 * that target's intent to launch. onTick and onDraw only forward to the points, with the handle
 * drawn shifted to follow the finger.
 */
package miui.app.screenelement.elements;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import java.util.ArrayList;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.data.Expression;
import miui.app.screenelement.util.AttributeReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A slider: a StartPoint handle that is dragged to one of its EndPoint targets. A press within
 * bounds/2 (design pixels, default 100) of the handle takes it; the handle follows the finger; over
 * a target the target is reached, and lifting there starts the target's intent or actions. The
 * slider's x and y expressions move all its points.
 */
public class AdvancedSlider extends ScreenElement {
    public enum State {
        Normal,
        Pressed,
        Reached
    }

    final Expression xExpression;
    final Expression yExpression;
    /**
     * Diameter of the touch area in design pixels; getBounds scales it and near uses half of it as
     * a radius.
     */
    private final int bounds;
    private final SliderState startPoint;
    private final ArrayList<SliderState> endPoints = new ArrayList<SliderState>();
    /**
     * While active, state holds the end point the handle is over, or null.
     */
    private final SliderBinding binding = new SliderBinding(this);
    /**
     * The press point's offset from the start point, kept so the handle moves with the finger
     * without jumping to it.
     */
    private float touchOffsetX;
    private float touchOffsetY;
    private float handleX;
    private float handleY;

    public AdvancedSlider(Element element, ElementFactoryContext elementFactoryContext) throws ScreenElementLoadException {
        super(element, elementFactoryContext);
        this.xExpression = Expression.build(element.getAttribute("x"));
        this.yExpression = Expression.build(element.getAttribute("y"));
        this.bounds = AttributeReader.getAttrAsInt(element, "bounds", 100);
        Element start = AttributeReader.getChild(element, "StartPoint");
        // A slider cannot be dragged without a start point, so one is checked for at load; having
        // no end points is allowed and only means nothing can be reached.
        AttributeReader.assertTrue(start != null, "no StartPoint");
        this.startPoint = new SliderState(this, start, elementFactoryContext, false);
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase("EndPoint")) {
                this.endPoints.add(new SliderState(this, (Element) node, elementFactoryContext, true));
            }
        }
    }

    float getBounds() {
        return scale(this.bounds);
    }

    private boolean near(SliderState point, float x, float y) {
        // If scale turns bounds 100 into 150, the radius is 75, so a touch 60 pixels away counts
        // and one 80 pixels away does not.
        return Math.hypot(x - point.position.getX(), y - point.position.getY()) <= getBounds() / 2.0f;
    }

    private void setState(SliderState point, State state) {
        point.state = state;
    }

    @Override
    public void init() {
        this.startPoint.init();
        for (SliderState endPoint : this.endPoints) {
            endPoint.init();
        }
    }

    @Override
    public void onTick(long currentTime) {
        this.startPoint.tick(currentTime);
        for (SliderState endPoint : this.endPoints) {
            endPoint.tick(currentTime);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (!isVisible()) {
            return;
        }
        for (SliderState endPoint : this.endPoints) {
            endPoint.draw(canvas, 0.0f, 0.0f);
        }
        if (this.binding.active) {
            // The handle is shifted by how far it has been dragged from its start point; end
            // points are drawn first so the handle stays on top.
            this.startPoint.draw(canvas, this.handleX - this.startPoint.position.getX(),
                    this.handleY - this.startPoint.position.getY());
        } else {
            this.startPoint.draw(canvas, 0.0f, 0.0f);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        if (!isVisible()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning false leaves a press outside the handle unclaimed.
                if (!near(this.startPoint, x, y)) {
                    return false;
                }
                this.binding.active = true;
                this.touchOffsetX = this.startPoint.position.getX() - x;
                this.touchOffsetY = this.startPoint.position.getY() - y;
                // Equal to the start point's position at the press; later moves add the same
                // offset to the finger.
                this.handleX = x + this.touchOffsetX;
                this.handleY = y + this.touchOffsetY;
                setState(this.startPoint, State.Pressed);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!this.binding.active) {
                    return false;
                }
                this.handleX = x + this.touchOffsetX;
                this.handleY = y + this.touchOffsetY;
                this.binding.state = null;
                for (SliderState endPoint : this.endPoints) {
                    // Only the first end point in list order within range becomes Reached, even
                    // when several overlap; the rest are set back to Normal.
                    if (this.binding.state == null && near(endPoint, this.handleX, this.handleY)) {
                        this.binding.state = endPoint;
                        setState(endPoint, State.Reached);
                    } else {
                        setState(endPoint, State.Normal);
                    }
                }
                setState(this.startPoint, this.binding.state != null ? State.Reached : State.Pressed);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!this.binding.active) {
                    return false;
                }
                // Captured before the binding is cleared, since the launch below needs it.
                SliderState reached = this.binding.state;
                this.binding.active = false;
                this.binding.state = null;
                setState(this.startPoint, State.Normal);
                for (SliderState endPoint : this.endPoints) {
                    setState(endPoint, State.Normal);
                }
                // A cancel resets the states without launching anything.
                if (reached != null && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    launch(reached.reach());
                }
                return true;
            default:
                return false;
        }
    }

    private void launch(Intent intent) {
        // When no intent is given, nothing starts.
        if (intent == null) {
            return;
        }
        try {
            this.screenContext.mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("LockScreen_AdvancedSlider", "no activity for " + intent);
        }
    }

    @Override
    public void finish() {
        this.startPoint.finish();
        for (SliderState endPoint : this.endPoints) {
            endPoint.finish();
        }
    }
}
