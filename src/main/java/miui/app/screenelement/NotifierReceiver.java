/*
 * Forwards each broadcast it receives to the ReceiverScreenElement it was built with, calling
 * onNotify with a null extra, and logs the element first when NotifierManager.DBG is set.
 */
package miui.app.screenelement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

class NotifierReceiver extends BroadcastReceiver {
    final ReceiverScreenElement screenElement;

    NotifierReceiver(ReceiverScreenElement receiverScreenElement) {
        this.screenElement = receiverScreenElement;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (NotifierManager.DBG) {
            Log.i("NotifierManager", "onNotify: " + this.screenElement.toString());
        }
        this.screenElement.onNotify(context, intent, null);
    }
}
