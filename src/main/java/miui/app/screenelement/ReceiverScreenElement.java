/*
 * Registers and unregisters one broadcast receiver on the element's context. The filter comes from
 * createIntentFilter, which by default builds a single-action filter from getIntentAction. The
 * base getIntentAction throws, so a subclass must override one of the two.
 */
package miui.app.screenelement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public abstract class ReceiverScreenElement extends BaseNotifier {
    private IntentFilter intentFilter;
    private final BroadcastReceiver mIntentReceiver = new NotifierReceiver(this);

    public ReceiverScreenElement(Context context) {
        super(context);
    }

    protected IntentFilter createIntentFilter() {
        String intentAction = getIntentAction();
        // A null action gives a null filter rather than a filter with no action.
        return intentAction == null ? null : new IntentFilter(intentAction);
    }

    protected String getIntentAction() {
        throw new IllegalStateException("no intent filter action");
    }

    @Override
    protected void registerReceiver() {
        // The filter is built on the first registration and reused after that. A null result is
        // built again on the next call.
        if (this.intentFilter == null) {
            this.intentFilter = createIntentFilter();
        }
        this.mContext.registerReceiver(this.mIntentReceiver, this.intentFilter);
    }

    @Override
    protected void unregisterReceiver() {
        this.mContext.unregisterReceiver(this.mIntentReceiver);
    }
}
