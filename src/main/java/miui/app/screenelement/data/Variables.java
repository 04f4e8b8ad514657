/*
 * A store, shared between threads, of the named numbers and strings that expressions read by name.
 */
package miui.app.screenelement.data;

import java.util.HashMap;

/**
 * The named values of one screen: numbers (read as #name in expressions) and strings (@name).
 * A number may be null, which means it is not known. Written by the UI and render threads.
 */
public class Variables {
    private final HashMap<String, Double> numbers = new HashMap<String, Double>();
    private final HashMap<String, String> strings = new HashMap<String, String>();

    /**
     * Every accessor locks the instance, so reads and writes from different threads never touch a
     * map at the same time.
     */
    public synchronized Double getNum(String name) {
        // A missing name and a stored null both read as null.
        return this.numbers.get(name);
    }

    public synchronized void putNum(String name, Double value) {
        this.numbers.put(name, value);
    }

    public synchronized String getStr(String name) {
        return this.strings.get(name);
    }

    public synchronized void putStr(String name, String value) {
        this.strings.put(name, value);
    }
}
