/*
 * The value is parsed once and case is ignored; "true" also means on, and with "toggle" mEnable is
 * false.
 */
package miui.app.screenelement;

/**
 * The value of an on/off command: "toggle" flips the setting, "on" turns it on, anything else
 * turns it off.
 */
class StateCommand {
    public final boolean mToggle;
    public final boolean mEnable;

    StateCommand(String value) {
        this.mToggle = "toggle".equalsIgnoreCase(value);
        this.mEnable = "on".equalsIgnoreCase(value) || "true".equalsIgnoreCase(value);
    }
}
