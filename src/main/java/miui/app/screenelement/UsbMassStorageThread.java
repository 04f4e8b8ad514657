/*
 * Turns USB mass storage on or off through the owner's storage manager on a separate thread. It
 * then sets the owner's state to 2 after enabling or to 1 after disabling.
 */
package miui.app.screenelement;

class UsbMassStorageThread extends Thread {
    final boolean enable;
    final UsbStorageStateElement owner;

    UsbMassStorageThread(UsbStorageStateElement owner, boolean enable) {
        this.owner = owner;
        this.enable = enable;
    }

    @Override
    public void run() {
        if (this.enable) {
            this.owner.mStorageManager.enableUsbMassStorage();
        } else {
            this.owner.mStorageManager.disableUsbMassStorage();
        }
        this.owner.setState(this.enable ? 2 : 1);
    }
}
