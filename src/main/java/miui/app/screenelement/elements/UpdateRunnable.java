/*
 * Calls the host's refresh, then posts itself on the host's handler to run again 5000 ms later, so
 * it keeps repeating once started.
 */
package miui.app.screenelement.elements;

class UpdateRunnable implements Runnable {
    final PeriodicRefresher host;

    UpdateRunnable(PeriodicRefresher periodicRefresher) {
        this.host = periodicRefresher;
    }

    @Override
    public void run() {
        this.host.refresh();
        this.host.mHandler.postDelayed(this, 5000);
    }
}
