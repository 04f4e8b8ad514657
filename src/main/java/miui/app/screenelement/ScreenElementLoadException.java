/*
 * Checked exception for load failures; the two-argument form keeps the underlying parser or number
 * error as the cause.
 */
package miui.app.screenelement;

/**
 * Thrown when a manifest, or one of its nodes, cannot be loaded.
 */
public class ScreenElementLoadException extends Exception {
    public ScreenElementLoadException(String message) {
        super(message);
    }

    public ScreenElementLoadException(String message, Throwable cause) {
        super(message, cause);
    }
}
