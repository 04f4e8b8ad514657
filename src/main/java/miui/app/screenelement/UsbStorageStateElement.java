/*
 * Publishes and switches USB mass storage through the StorageManager, listening on the UsbState
 * notifier so usb_mode is re-read on each refresh.
 */
package miui.app.screenelement;

import android.content.Context;
import android.os.storage.StorageManager;

/**
 * Command target UsbStorage; publishes usb_mode: 0 no USB host, 1 connected, 2 mass storage on.
 * Switching runs on a UsbMassStorageThread, which publishes the new state once done.
 */
class UsbStorageStateElement extends NotifierStateElement {
    final StorageManager mStorageManager;
    private final StateCommand command;

    UsbStorageStateElement(ElementFactoryContext factoryContext, String value) {
        super(factoryContext, value, "usb_mode");
        this.mStorageManager = (StorageManager) factoryContext.screenContext.mContext
                .getSystemService(Context.STORAGE_SERVICE);
        this.command = new StateCommand(value);
    }

    @Override
    protected NotifierManager.NotifierType getNotifierType() {
        return NotifierManager.NotifierType.UsbState;
    }

    @Override
    protected void update() {
        // Connection is checked first, so without a host the state is 0 whatever the enabled flag
        // says.
        if (!this.mStorageManager.isUsbMassStorageConnected()) {
            setState(0);
        } else {
            setState(this.mStorageManager.isUsbMassStorageEnabled() ? 2 : 1);
        }
    }

    /**
     * Does nothing without a USB host, or when the storage is already as the command asks.
     */
    @Override
    public void runCommand() {
        if (!this.mStorageManager.isUsbMassStorageConnected()) {
            return;
        }
        boolean enabled = this.mStorageManager.isUsbMassStorageEnabled();
        // Example: storage on with value toggle gives enable false, so storage is switched off;
        // value on with storage already on matches, and nothing starts.
        boolean enable = this.command.mToggle ? !enabled : this.command.mEnable;
        if (enable != enabled) {
            // Each change gets its own thread, keeping the switch off the caller's thread.
            new UsbMassStorageThread(this, enable).start();
        }
    }
}
