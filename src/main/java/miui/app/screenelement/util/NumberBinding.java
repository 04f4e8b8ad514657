/*
 * Writes a number into the screen's Variables under a fixed name; every constructor ends with the
 * name and the Variables that the setters write to.
 */
package miui.app.screenelement.util;

import miui.app.screenelement.data.ScreenContext;
import miui.app.screenelement.data.Variables;

/**
 * Publishes a number under a variable name (name, or name.property), read as #name in
 * expressions.
 */
public class NumberBinding {
    private final String name;
    private final Variables variables;

    public NumberBinding(String name, Variables variables) {
        this.name = name;
        this.variables = variables;
    }

    public NumberBinding(String name, ScreenContext screenContext) {
        this(name, screenContext.variables);
    }

    public NumberBinding(String name, String property, ScreenContext screenContext) {
        // Example: name "battery" and property "level" give the variable "battery.level".
        this(name + "." + property, screenContext.variables);
    }

    public void setValue(Double value) {
        this.variables.putNum(this.name, value);
    }

    /**
     * Boxes the primitive so both setters end in the same putNum call.
     */
    public void set(double value) {
        setValue(Double.valueOf(value));
    }
}
