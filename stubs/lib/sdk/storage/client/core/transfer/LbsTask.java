/*
 * Stand-in for the object-storage upload SDK (lib.sdk.storage.client), which no registry serves. Its upload
 * hosts are the fixed addresses of app.net.lbs.LbsConfig, which no run here may reach: an upload reports its
 * start and then fails as an unreachable host does. The resume contexts are kept in SharedPreferences.
 */
package lib.sdk.storage.client.core.transfer;

/** A running upload. */
public class LbsTask {
    private final Thread worker;

    LbsTask(Thread worker) {
        this.worker = worker;
    }

    public void cancel() {
        worker.interrupt();
    }
}
