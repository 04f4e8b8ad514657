package miui.app.screenelement.elements;

/**
 * Three yes/no checks, each keyed by a string.
 */
public interface ConditionChecker {
    boolean isAllowed(String str);

    boolean isEnabled(String str);

    boolean isVisibleFor(String str);
}
