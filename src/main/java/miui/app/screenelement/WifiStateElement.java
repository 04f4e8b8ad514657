/*
 * Mirrors Wi-Fi state into a notifier state element through a WifiToggle helper. Broadcasts go to
 * the helper before the base class handles them, and update maps the helper's state to element
 * states 0 to 3. runCommand either toggles or requests the on/off value held in the StateCommand,
 * then refreshes the state.
 */
package miui.app.screenelement;

import android.content.Context;
import android.content.Intent;

import com.miui.home.launcher.gadget.ToggleBase;
import com.miui.home.launcher.gadget.WifiToggle;

class WifiStateElement extends NotifierStateElement {
    private final ToggleBase wifiHelper = new WifiToggle();
    private StateCommand wifiState;

    public WifiStateElement(ElementFactoryContext factoryContext, String name) {
        super(factoryContext, name, "wifi_state");
        // update runs before wifiState is assigned, which is fine because it does not read
        // wifiState; this gives the element its current state from the start.
        update();
        this.wifiState = new StateCommand(name);
    }

    @Override
    public void onNotify(Context context, Intent intent, Object extra) {
        this.wifiHelper.onBroadcast(context, intent);
        super.onNotify(context, intent, extra);
    }

    @Override
    protected NotifierManager.NotifierType getNotifierType() {
        return NotifierManager.NotifierType.WifiState;
    }

    @Override
    protected void update() {
        // Helper state 0 maps to 0, state 1 maps to 1 while connecting or to 2 otherwise, and
        // state 5 maps to 3 while turning on or to 0 otherwise. Any other helper state leaves the
        // element state unchanged.
        switch (this.wifiHelper.getState(this.mElementContext.mContext)) {
            case 0:
                setState(0);
                return;
            case 1:
                // This cast holds because wifiHelper is always a WifiToggle.
                setState(((WifiToggle) this.wifiHelper).wifiConnecting ? 1 : 2);
                return;
            case 5:
                setState(this.wifiHelper.isTurningOn() ? 3 : 0);
                return;
            default:
                return;
        }
    }

    @Override
    public void runCommand() {
        boolean shouldChange = true;
        if (this.wifiState.mToggle) {
            this.wifiHelper.toggleState(this.mElementContext.mContext);
        } else {
            // A change is requested only for helper state 0 with mEnable true or helper state 1
            // with mEnable false; in any other helper state nothing is requested.
            switch (this.wifiHelper.getState(this.mElementContext.mContext)) {
                case 0:
                    shouldChange = this.wifiState.mEnable;
                    break;
                case 1:
                    shouldChange = !this.wifiState.mEnable;
                    break;
                default:
                    shouldChange = false;
                    break;
            }
            if (shouldChange) {
                this.wifiHelper.requestStateChange(this.mElementContext.mContext, this.wifiState.mEnable);
            }
        }
        // The state is refreshed right after the command, even when no change was requested.
        update();
    }
}
