/*
 * Broadcast receiver that turns a torch intent's extras into an on or off decision for its
 * TorchView and hands it to setTorch as 1 or 0.
 */
package com.miui.home.launcher.gadget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the torch broadcast: a toggle flips the torch, otherwise IS_ENABLE says on or off.
 */
class TorchReceiver extends BroadcastReceiver {
    private final TorchView torchView;

    TorchReceiver(TorchView torchView) {
        this.torchView = torchView;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // With IS_TOGGLE set, the torch goes on only when torchState is currently 0; otherwise a
        // missing IS_ENABLE extra counts as off.
        boolean on = intent.getBooleanExtra("miui.intent.extra.IS_TOGGLE", false)
                ? torchView.torchState == 0 : intent.getBooleanExtra("miui.intent.extra.IS_ENABLE", false);
        torchView.setTorch(on ? 1 : 0);
    }
}
