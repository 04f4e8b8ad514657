/*
 * Plays a list of keyframes parsed from a manifest node and hands each frame's bracketing pair to
 * a subclass. The constructor asks createValue for one value per Item child and keeps the values
 * in time order. reset, or else the first tick, fixes the start time. Every tick then computes the
 * looped elapsed time, finds the pair of keyframes around it and calls setValues, where the
 * subclass stores its output for later reads.
 */
package miui.app.screenelement.animation;

import java.util.ArrayList;

import miui.app.screenelement.ElementFactoryContext;
import miui.app.screenelement.ScreenElementLoadException;
import miui.app.screenelement.util.AttributeReader;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * A keyframe animation: a node tagged tag + "Animation" holding Item keyframes in time order. It
 * loops over the last keyframe's time, counted from reset; at each tick the keyframes before and
 * after the elapsed time and the progress between them go to setValues.
 */
public abstract class BaseAnimation {
    protected final ElementFactoryContext mFactoryContext;
    /**
     * Non-decreasing in time and never empty once constructed; equal times are allowed.
     */
    private final ArrayList<AnimationValue> keyframes = new ArrayList<AnimationValue>();
    /**
     * Below 0 until reset or the first tick; the loop is timed from this value.
     */
    private long startTime = -1;

    public BaseAnimation(Element element, String tag, ElementFactoryContext elementFactoryContext) throws ScreenElementLoadException {
        this.mFactoryContext = elementFactoryContext;
        AttributeReader.assertTrue(element.getNodeName().equalsIgnoreCase(tag + "Animation"), "wrong node tag");
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase("Item")) {
                AnimationValue value = createValue().parse((Element) node);
                AttributeReader.assertTrue(this.keyframes.isEmpty()
                        || this.keyframes.get(this.keyframes.size() - 1).time <= value.time, "keyframes out of order");
                this.keyframes.add(value);
            }
        }
        AttributeReader.assertTrue(!this.keyframes.isEmpty(), "no keyframes");
    }

    protected abstract AnimationValue createValue();

    protected abstract void setValues(AnimationValue from, AnimationValue to, float progress);

    public void reset(long time) {
        this.startTime = time;
        // Ticking at once applies the first frame, so the values are right before the next tick
        // arrives.
        tick(time);
    }

    /**
     * Before the first keyframe, from is null; a single keyframe, or a loop of length 0, holds the
     * last keyframe.
     */
    public void tick(long time) {
        if (this.startTime < 0) {
            this.startTime = time;
        }
        AnimationValue last = this.keyframes.get(this.keyframes.size() - 1);
        if (last.time <= 0) {
            setValues(last, last, 1.0f);
            return;
        }
        // With keyframes at 0, 500 and 1000 and 2250 ms since start, elapsed is 250: the 0
        // keyframe becomes from and the 500 one becomes to, giving progress 250 / 500 = 0.5.
        long elapsed = (time - this.startTime) % last.time;
        AnimationValue from = null;
        for (AnimationValue to : this.keyframes) {
            if (elapsed < to.time) {
                long fromTime = from == null ? 0 : from.time;
                // A keyframe only becomes from once elapsed has reached its time, so for a time at
                // or after the start to.time here always exceeds fromTime and the divisor is never
                // zero.
                setValues(from, to, (float) (elapsed - fromTime) / (float) (to.time - fromTime));
                return;
            }
            from = to;
        }
        // Reached only when no keyframe time exceeds elapsed.
        setValues(last, last, 1.0f);
    }
}
