/*
 * Parses a manifest stream into a list of elements through the tag factory, then drives them:
 * init, tick, render, pause, resume and finish each walk the list in document order, and onTouch
 * walks it backwards. load also sets the screen context's scale from the display density over the
 * manifest's design density. Two volatile flags are kept for other threads to read: whether a
 * redraw is needed and whether the last touch was used.
 */
package miui.app.screenelement;

import android.graphics.Canvas;
import android.util.Log;
import android.view.MotionEvent;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import miui.app.screenelement.data.ScreenContext;
import miui.app.screenelement.elements.AdvancedSlider;
import miui.app.screenelement.elements.DateTimeElement;
import miui.app.screenelement.elements.ExpressionBindingElement;
import miui.app.screenelement.elements.ScreenElement;
import miui.app.screenelement.elements.TextScrollElement;
import miui.app.screenelement.util.AttributeReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The root of a manifest: its elements in document order (drawn in that order, touched in the
 * reverse one). Root attributes: frameRate (frames a second, default 30) and density (the dpi the
 * manifest's pixels are designed for, default 320).
 */
public class ScreenElementRoot {
    private static final String LOG_TAG = "ScreenElementRoot";

    private final ScreenContext screenContext;
    private final ElementFactoryContext factoryContext;
    /**
     * Filled only by load, so init, tick or render before load do nothing.
     */
    final ArrayList<ScreenElement> elements = new ArrayList<ScreenElement>();
    /**
     * Set by init and resume, and cleared only through setNeedsRedraw.
     */
    private volatile boolean needsRedraw;
    private volatile boolean touchHandled;
    private int frameRate = 30;

    public ScreenElementRoot(ScreenContext screenContext) {
        this.screenContext = screenContext;
        this.factoryContext = new ElementFactoryContext(screenContext);
    }

    public void load(InputStream in) throws ScreenElementLoadException {
        Element root;
        try {
            // Any parser or configuration failure is wrapped, so callers only have to catch
            // ScreenElementLoadException.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
        } catch (Exception e) {
            throw new ScreenElementLoadException("bad manifest", e);
        }
        this.frameRate = AttributeReader.getAttrAsInt(root, "frameRate", 30);
        int density = AttributeReader.getAttrAsInt(root, "density", 320);
        // Cast to float before dividing so the quotient keeps its fraction: a 480 dpi display with
        // density 320 gives scale 1.5, and a 160 dpi one gives 0.5.
        this.screenContext.scale = (float) this.screenContext.mContext.getResources().getDisplayMetrics().densityDpi / density;
        NodeList children = root.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                // A factory exception aborts the whole load, leaving the elements added so far in
                // the list.
                ScreenElement element = createElement((Element) node, this.factoryContext);
                if (element != null) {
                    this.elements.add(element);
                }
            }
        }
    }

    /**
     * The element factory, by tag: Text, DateTime, Var (an expression binding) and Slider. Any
     * other tag is logged and skipped (null).
     */
    public static ScreenElement createElement(Element node, ElementFactoryContext context) throws ScreenElementLoadException {
        String tag = node.getNodeName();
        if (tag.equalsIgnoreCase("Text")) {
            return new TextScrollElement(node, context);
        }
        if (tag.equalsIgnoreCase("DateTime")) {
            return new DateTimeElement(node, context);
        }
        if (tag.equalsIgnoreCase("Var")) {
            return new ExpressionBindingElement(node, context);
        }
        if (tag.equalsIgnoreCase("Slider")) {
            return new AdvancedSlider(node, context);
        }
        Log.w(LOG_TAG, "unknown element: " + tag);
        return null;
    }

    public ScreenContext getContext() {
        return this.screenContext;
    }

    public int getFrameRate() {
        return this.frameRate;
    }

    public void init() {
        for (ScreenElement element : this.elements) {
            element.init();
        }
        // Marks the first frame as needed once every element is ready.
        this.needsRedraw = true;
    }

    public void tick(long time) {
        for (ScreenElement element : this.elements) {
            element.onTick(time);
        }
    }

    public void render(Canvas canvas) {
        for (ScreenElement element : this.elements) {
            element.onDraw(canvas);
        }
    }

    /**
     * Offers the event to the elements from the top one down, until one uses it.
     */
    public boolean onTouch(MotionEvent event) {
        // Reset on every event, so isTouchHandled reports only the latest one.
        this.touchHandled = false;
        // The last element is drawn on top, so it sees the touch first; the loop stops at the
        // first element that returns true.
        for (int i = this.elements.size() - 1; i >= 0 && !this.touchHandled; i--) {
            this.touchHandled = this.elements.get(i).onTouch(event);
        }
        return this.touchHandled;
    }

    /** Whether an element used the last touch event. */
    public boolean isTouchHandled() {
        return this.touchHandled;
    }

    public boolean needsRedraw() {
        return this.needsRedraw;
    }

    public void setNeedsRedraw(boolean needsRedraw) {
        this.needsRedraw = needsRedraw;
    }

    public void pause() {
        for (ScreenElement element : this.elements) {
            element.pause();
        }
    }

    public void resume() {
        for (ScreenElement element : this.elements) {
            element.resume();
        }
        // Elements may have changed while paused, so a redraw is requested.
        this.needsRedraw = true;
    }

    public void finish() {
        for (ScreenElement element : this.elements) {
            element.finish();
        }
    }
}
