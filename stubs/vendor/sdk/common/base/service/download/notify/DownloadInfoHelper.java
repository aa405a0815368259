// Stand-in for a download SDK's notification helper (vendor.sdk.common.base.service.download.notify), which
// no registry serves: it shows its downloads' progress while started; no SDK download runs here, so it only
// keeps whether it is started and with which context.
package vendor.sdk.common.base.service.download.notify;

import android.content.Context;

public class DownloadInfoHelper {
    private static final DownloadInfoHelper instance = new DownloadInfoHelper();
    private Context context;

    public static DownloadInfoHelper getInstance() {
        return instance;
    }

    public synchronized void start(Context context) {
        this.context = context;
    }

    public synchronized void stop(Context context) {
        if (this.context == context) {
            this.context = null;
        }
    }
}
