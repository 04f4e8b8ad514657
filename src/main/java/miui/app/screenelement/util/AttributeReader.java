/*
 * Static helpers used while loading a manifest: assertTrue turns a failed check into
 * ScreenElementLoadException, the int readers fall back to a default, and getChild finds a named
 * child element.
 */
package miui.app.screenelement.util;

import miui.app.screenelement.ScreenElementLoadException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads manifest attributes and child nodes.
 */
public class AttributeReader {
    public static void assertTrue(boolean condition, String message) throws ScreenElementLoadException {
        if (!condition) {
            throw new ScreenElementLoadException(message);
        }
    }

    /**
     * A missing or non-numeric attribute gives the default.
     */
    public static int getAttrAsInt(Element element, String name, int defaultValue) {
        try {
            // Surrounding spaces are trimmed, so " 12 " gives 12, while "1.5" or plain text fails
            // parsing and yields the default.
            return Integer.parseInt(element.getAttribute(name).trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Same result as getAttrAsInt.
     */
    public static int getInt(Element element, String name, int defaultValue) {
        return getAttrAsInt(element, name, defaultValue);
    }

    /**
     * The first child element with the tag, in any letter case, or null.
     */
    public static Element getChild(Element element, String tag) {
        // Only direct children are searched, not deeper descendants; "position" matches a Position
        // tag.
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equalsIgnoreCase(tag)) {
                return (Element) node;
            }
        }
        return null;
    }
}
