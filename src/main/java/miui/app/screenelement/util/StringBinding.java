/*
 * Writes a string under a fixed name; unlike NumberBinding it keeps the ScreenContext and reads
 * its variables field on each setValue call.
 */
package miui.app.screenelement.util;

import miui.app.screenelement.data.ScreenContext;

/**
 * Publishes a string under a variable name, read as @name in expressions.
 */
public class StringBinding {
    private final String name;
    private final ScreenContext screenContext;

    public StringBinding(String name, ScreenContext screenContext) {
        this.name = name;
        this.screenContext = screenContext;
    }

    public void setValue(String value) {
        this.screenContext.variables.putStr(this.name, value);
    }
}
