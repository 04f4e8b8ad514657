/*
 * Counts its listeners so that the first addListener registers the subclass's receiver and
 * removing the last one unregisters it, with duplicates ignored. onNotify hands each notification
 * to a snapshot of the listeners.
 */
package miui.app.screenelement;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * One source of system notifications shared by the state elements that listen to it: it listens
 * while at least one element does, and hands every notification to each of them.
 */
public abstract class BaseNotifier {
    protected final Context mContext;
    private final ArrayList<NotifierStateElement> listeners = new ArrayList<NotifierStateElement>();

    public BaseNotifier(Context context) {
        this.mContext = context;
    }

    protected abstract void registerReceiver();

    protected abstract void unregisterReceiver();

    public void onNotify(Context context, Intent intent, Object extra) {
        ArrayList<NotifierStateElement> copy;
        synchronized (this.listeners) {
            // Copying under the lock lets listeners add or remove themselves during a notification
            // without a ConcurrentModificationException, and the lock is not held while they run.
            copy = new ArrayList<NotifierStateElement>(this.listeners);
        }
        for (NotifierStateElement listener : copy) {
            listener.onNotify(context, intent, extra);
        }
    }

    void addListener(NotifierStateElement listener) {
        synchronized (this.listeners) {
            if (this.listeners.contains(listener)) {
                return;
            }
            this.listeners.add(listener);
            // Only the step from zero to one listener goes on to register.
            if (this.listeners.size() > 1) {
                return;
            }
        }
        // Registration runs after the lock is released.
        registerReceiver();
    }

    void removeListener(NotifierStateElement listener) {
        synchronized (this.listeners) {
            // Unregisters only when this listener was present and the list is now empty; removing
            // an absent listener changes nothing.
            if (!this.listeners.remove(listener) || !this.listeners.isEmpty()) {
                return;
            }
        }
        unregisterReceiver();
    }
}
