// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no registry serves. The client talks to
// the Yixin app (package im.yixin) through an intent; without that app nothing is sent.
package im.yixin.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class IYXAPI {
    private final Context context;
    private final String appId;
    private boolean registered;

    IYXAPI(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    public boolean registerApp() {
        registered = isYXAppInstalled();
        return registered;
    }

    public boolean isYXAppInstalled() {
        try {
            context.getPackageManager().getPackageInfo("im.yixin", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public boolean sendRequest(SendMessageToYX.Req req) {
        if (!registered) return false;
        Intent intent = new Intent("im.yixin.sdk.api.SEND").setPackage("im.yixin")
                .putExtra("appid", appId).putExtra("transaction", req.transaction).putExtra("scene", req.scene)
                .putExtra("title", req.message.title).putExtra("description", req.message.description)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        return true;
    }
}
