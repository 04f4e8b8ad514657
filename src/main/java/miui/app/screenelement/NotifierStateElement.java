/*
 * Base for on/off command targets. init registers the element with the shared notifier of its type
 * and publishes the current state; each notification re-reads the state through update; perform
 * runs the subclass's command; finish unregisters. The state goes out through a NumberBinding
 * named by the variable the subclass passes in.
 */
package miui.app.screenelement;

import android.content.Context;
import android.content.Intent;

import miui.app.screenelement.data.ScreenContext;
import miui.app.screenelement.util.NumberBinding;

/**
 * An on/off command of a manifest that also publishes the state of what it switches as a number
 * variable, kept current by the notifier of its kind while the screen runs.
 */
public abstract class NotifierStateElement implements ElementActionSource {
    protected final ScreenContext mElementContext;
    private final NumberBinding stateBinding;

    public NotifierStateElement(ElementFactoryContext factoryContext, String value, String variable) {
        this.mElementContext = factoryContext.screenContext;
        // The value is not kept here; subclasses parse it themselves.
        this.stateBinding = new NumberBinding(variable, factoryContext.screenContext);
    }

    protected abstract NotifierManager.NotifierType getNotifierType();

    /** Reads the current state and publishes it through setState. */
    protected abstract void update();

    /** Runs the command. */
    public abstract void runCommand();

    protected void setState(int state) {
        this.stateBinding.set(state);
    }

    public void onNotify(Context context, Intent intent, Object extra) {
        // The intent and extra are ignored: any notification triggers a fresh read of the state.
        update();
    }

    @Override
    public void init() {
        NotifierManager.getInstance(this.mElementContext.mContext).acquireNotifier(getNotifierType(), this);
        // Calling update right after acquiring publishes a starting value without waiting for a
        // first notification.
        update();
    }

    @Override
    public void perform() {
        runCommand();
    }

    @Override
    public void finish() {
        NotifierManager.getInstance(this.mElementContext.mContext).releaseNotifier(getNotifierType(), this);
    }
}
