// Stand-in for the Yixin open SDK (im.yixin.sdk.api), which no registry serves.
package im.yixin.sdk.api;

import android.content.Context;

public class YXAPIFactory {
    public static IYXAPI createYXAPI(Context context, String appId) {
        return new IYXAPI(context, appId);
    }
}
