/*
 * Each instance is one slider point built with its AdvancedSlider from XML: the constructor loads
 * three element lists and, for a target, an IntentLauncher, and afterwards calls flow through
 * init, tick, draw, reach and finish. The package-visible state field chooses, through current(),
 * which list ticks and draws, while init and finish always cover all three lists.
 */
package miui.app.screenelement.elements;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.ArrayList;

import miui.app.screenelement.ElementActionHandler;
import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.ScreenElementRoot;
import miui.app.screenelement.util.AttributeReader;
import miui.app.screenelement.util.ShortcutInfo;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A point of a slider, the start (where the handle rests) or an end (a target): its Position,
 * its current State and the elements its NormalState, PressedState and ReachedState children
 * draw (a state without elements draws the normal ones; a point without any draws a plain disc,
 * grey, blue when pressed, green when reached). A target also holds what reaching it starts: an
 * Intent child, else a Trigger's commands, else a single Command.
 */
class SliderState {
    /**
     * Indexed by the same switch-map value as current(): 2 selects the pressed blue, 3 the reached
     * green, and the grey entries cover the rest.
     */
    private static final int[] PLACEHOLDER_COLORS = {0xff9e9e9e, 0xff9e9e9e, 0xff2196f3, 0xff4caf50};

    final SliderPosition position;
    /**
     * Null for the start point; reach() uses it without a check, so reach() needs a target.
     */
    final IntentLauncher launcher;
    /**
     * Every point starts in Normal, so current() first returns the normal list.
     */
    AdvancedSlider.State state = AdvancedSlider.State.Normal;
    private final AdvancedSlider slider;
    private final ArrayList<ScreenElement> normalElements = new ArrayList<ScreenElement>();
    private final ArrayList<ScreenElement> pressedElements = new ArrayList<ScreenElement>();
    private final ArrayList<ScreenElement> reachedElements = new ArrayList<ScreenElement>();
    private final Paint placeholderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    SliderState(AdvancedSlider slider, Element element, ElementFactoryContext context, boolean target) throws ScreenElementLoadException {
        this.slider = slider;
        this.position = new SliderPosition(slider, AttributeReader.getChild(element, "Position"),
                slider.xExpression, slider.yExpression);
        // A missing state child leaves its list empty, which current() answers by using the normal
        // list.
        loadElements(AttributeReader.getChild(element, "NormalState"), context, this.normalElements);
        loadElements(AttributeReader.getChild(element, "PressedState"), context, this.pressedElements);
        loadElements(AttributeReader.getChild(element, "ReachedState"), context, this.reachedElements);
        if (!target) {
            this.launcher = null;
            return;
        }
        // A target gets a launcher even with no Intent, Trigger or Command child; then none of its
        // actions is set.
        this.launcher = new IntentLauncher(slider);
        Element intent = AttributeReader.getChild(element, "Intent");
        Element trigger = AttributeReader.getChild(element, "Trigger");
        Element command = AttributeReader.getChild(element, "Command");
        if (intent != null) {
            ShortcutInfo info = new ShortcutInfo();
            info.id = intent.getAttribute("id");
            info.action = intent.getAttribute("action");
            info.type = intent.getAttribute("type");
            info.category = intent.getAttribute("category");
            info.packageName = intent.getAttribute("package");
            info.className = intent.getAttribute("class");
            this.launcher.launchInfo = info;
        } else if (trigger != null) {
            this.launcher.primaryAction = new ElementActionHandler(trigger, context);
        } else if (command != null) {
            this.launcher.secondaryAction = ElementActionHandler.createCommand(command, context);
        }
    }

    /**
     * Builds children in document order, which is also their draw order; text and comment nodes
     * are skipped and a null from createElement is dropped, so the lists hold no nulls.
     */
    private static void loadElements(Element element, ElementFactoryContext context, ArrayList<ScreenElement> list) throws ScreenElementLoadException {
        if (element == null) {
            return;
        }
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                ScreenElement child = ScreenElementRoot.createElement((Element) node, context);
                if (child != null) {
                    list.add(child);
                }
            }
        }
    }

    /**
     * Falls back to the normal list when the chosen state has no elements of its own: a point with
     * only NormalState children draws them unchanged when pressed or reached.
     */
    private ArrayList<ScreenElement> current() {
        switch (StateSwitchMap.$SwitchMap$miui$app$screenelement$elements$AdvancedSlider$State[this.state.ordinal()]) {
            case 2:
                return this.pressedElements.isEmpty() ? this.normalElements : this.pressedElements;
            case 3:
                return this.reachedElements.isEmpty() ? this.normalElements : this.reachedElements;
            default:
                return this.normalElements;
        }
    }

    /**
     * A fresh copy on each call, normal then pressed then reached, so callers may loop over it
     * freely.
     */
    private ArrayList<ScreenElement> all() {
        ArrayList<ScreenElement> all = new ArrayList<ScreenElement>(this.normalElements);
        all.addAll(this.pressedElements);
        all.addAll(this.reachedElements);
        return all;
    }

    /**
     * All three lists are initialised up front, not only the current one, so a later change of
     * state finds its elements ready.
     */
    void init() {
        for (ScreenElement element : all()) {
            element.init();
        }
        if (this.launcher != null) {
            this.launcher.init();
        }
    }

    /**
     * Only the current list ticks; elements of other states get no ticks while their state is not
     * selected.
     */
    void tick(long time) {
        for (ScreenElement element : current()) {
            element.onTick(time);
        }
    }

    /**
     * The elements are drawn moved by (dx, dy), the handle's distance from its rest position.
     */
    void draw(Canvas canvas, float dx, float dy) {
        if (all().isEmpty()) {
            this.placeholderPaint.setColor(PLACEHOLDER_COLORS[
                    StateSwitchMap.$SwitchMap$miui$app$screenelement$elements$AdvancedSlider$State[this.state.ordinal()]]);
            // The disc follows the handle: with the position at (100, 200), dx 30, dy 0 and
            // getBounds() 80, it is centred at (130, 200) with radius 40.
            canvas.drawCircle(this.position.getX() + dx, this.position.getY() + dy,
                    this.slider.getBounds() / 2.0f, this.placeholderPaint);
            return;
        }
        // save and restore keep the translation from reaching whatever the canvas draws after this
        // point.
        canvas.save();
        canvas.translate(dx, dy);
        for (ScreenElement element : current()) {
            element.onDraw(canvas);
        }
        canvas.restore();
    }

    /** The intent to start on reaching this target, or null once its actions have run. */
    Intent reach() {
        return this.launcher.getIntent();
    }

    /**
     * Like init, covers every list and the launcher, whatever the current state.
     */
    void finish() {
        for (ScreenElement element : all()) {
            element.finish();
        }
        if (this.launcher != null) {
            this.launcher.finish();
        }
    }
}
