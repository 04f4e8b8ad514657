/*
 * Life cycle of an action: the implementations here take resources in init and give them back in
 * finish.
 */
package miui.app.screenelement;

/**
 * Something an element runs on a user action (a tap, a slider reaching its target).
 */
public interface ElementActionSource {
    void init();

    void perform();

    void finish();
}
