/*
 * Pairs the screen context with one ShortcutManager built from that context's Android context, so
 * every element built with it shares the same pair.
 */
package miui.app.screenelement;

import miui.app.screenelement.data.ScreenContext;

/**
 * What the elements of one manifest are built with: the screen's context and the shortcut
 * manager that slider targets look their shortcuts up in.
 */
public class ElementFactoryContext {
    public final ScreenContext screenContext;
    public final ShortcutManager shortcutManager;

    public ElementFactoryContext(ScreenContext screenContext) {
        this.screenContext = screenContext;
        this.shortcutManager = new ShortcutManager(screenContext.mContext);
    }
}
