/*
 * Declares three yes-or-no queries, each taking a string key.
 */
package miui.app.screenelement.elements;

public interface ConditionChecker {
    boolean isAllowed(String key);

    boolean isEnabled(String key);

    boolean isVisibleFor(String key);
}
