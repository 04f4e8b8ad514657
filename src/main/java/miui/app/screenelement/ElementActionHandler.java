/*
 * Builds a command list from a Trigger element's direct Command children and forwards init,
 * perform and finish to each command in document order. createCommand is the factory: the target
 * attribute picks the state element class, and the value attribute is passed to it unparsed.
 */
package miui.app.screenelement;

import android.util.Log;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The Command children of a Trigger node, run in order. A command's target names what it switches
 * (Wifi or UsbStorage) and its value how: toggle, on or off.
 */
public class ElementActionHandler implements ElementActionSource {
    private final ArrayList<ElementActionSource> commands = new ArrayList<ElementActionSource>();

    public ElementActionHandler(Element trigger, ElementFactoryContext context) {
        NodeList children = trigger.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            // Only direct element children are read, with the name matched ignoring case; text,
            // comments and deeper nodes are skipped.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase("Command")) {
                ElementActionSource command = createCommand((Element) node, context);
                // Commands with an unknown target are dropped, so a trigger can end up empty,
                // which makes all three calls no-ops.
                if (command != null) {
                    this.commands.add(command);
                }
            }
        }
    }

    /**
     * Null, after logging, for a target it does not know.
     */
    public static ElementActionSource createCommand(Element command, ElementFactoryContext context) {
        // getAttribute gives an empty string for a missing attribute, so a command without a
        // target reaches the error log.
        String target = command.getAttribute("target");
        String value = command.getAttribute("value");
        if ("Wifi".equalsIgnoreCase(target)) {
            return new WifiStateElement(context, value);
        }
        if ("UsbStorage".equalsIgnoreCase(target)) {
            return new UsbStorageStateElement(context, value);
        }
        Log.e("ElementActionHandler", "unknown command target: " + target);
        return null;
    }

    @Override
    public void init() {
        // Each state command acquires its shared notifier here, so finish must follow later to
        // release it.
        for (ElementActionSource command : this.commands) {
            command.init();
        }
    }

    @Override
    public void perform() {
        for (ElementActionSource command : this.commands) {
            command.perform();
        }
    }

    @Override
    public void finish() {
        for (ElementActionSource command : this.commands) {
            command.finish();
        }
    }
}
