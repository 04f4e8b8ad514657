/*
 * Process-wide singleton that maps each NotifierType to one lazily created BaseNotifier and adds
 * or removes state elements as its listeners. getInstance keys the singleton on the application
 * context and replaces it when that context differs. Acquire and release are both synchronized on
 * the manager, so creating a notifier and changing its listeners cannot interleave.
 */
package miui.app.screenelement;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import java.util.HashMap;

import miui.app.screenelement.elements.PeriodicRefresher;

/**
 * Keeps one notifier per kind for the application, so that all state elements of all screens
 * share its receiver.
 */
public class NotifierManager {
    public static final boolean DBG = false;

    public enum NotifierType {
        WifiState,
        UsbState
    }

    private static NotifierManager sInstance;

    private final Context mContext;
    private final HashMap<NotifierType, BaseNotifier> notifiers = new HashMap<NotifierType, BaseNotifier>();

    private NotifierManager(Context context) {
        this.mContext = context;
    }

    public static synchronized NotifierManager getInstance(Context context) {
        Context application = context.getApplicationContext();
        // Application contexts are compared by identity; a different one yields a fresh, empty
        // manager, and notifiers held by the old one are not carried over.
        if (sInstance == null || sInstance.mContext != application) {
            sInstance = new NotifierManager(application);
        }
        return sInstance;
    }

    public synchronized void acquireNotifier(NotifierType type, NotifierStateElement listener) {
        BaseNotifier notifier = this.notifiers.get(type);
        if (notifier == null) {
            notifier = createNotifier(type);
            // Notifiers are created once and stay in the map after their last listener leaves;
            // they only unregister their receiver.
            this.notifiers.put(type, notifier);
        }
        notifier.addListener(listener);
    }

    public synchronized void releaseNotifier(NotifierType type, NotifierStateElement listener) {
        BaseNotifier notifier = this.notifiers.get(type);
        // Releasing a type that was never acquired is ignored.
        if (notifier != null) {
            notifier.removeListener(listener);
        }
    }

    /**
     * Wi-Fi follows the Wi-Fi broadcasts; USB mass storage has none, so it is polled.
     */
    private BaseNotifier createNotifier(NotifierType type) {
        if (type == NotifierType.UsbState) {
            return new PeriodicRefresher(this.mContext);
        }
        // Every type except UsbState gets a receiver for the three Wi-Fi actions below.
        return new ReceiverScreenElement(this.mContext) {
            @Override
            protected IntentFilter createIntentFilter() {
                IntentFilter filter = new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION);
                filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
                filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
                return filter;
            }
        };
    }
}
