/*
 * Plain field holder, filled by SliderState from an Intent element's attributes and set as its
 * launcher's launchInfo.
 */
package miui.app.screenelement.util;

/**
 * What a slider target launches: an id to look up, or the parts of an intent.
 */
public class ShortcutInfo {
    public String id;
    public String action;
    public String type;
    public String category;
    public String packageName;
    public String className;
}
