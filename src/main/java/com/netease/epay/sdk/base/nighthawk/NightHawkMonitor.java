/*
 * Sends monitoring parameters to the "monitor_data_upload.htm" endpoint through a lazily created
 * shared instance, signing them with a public key cached on that instance. report rejects null
 * params. When the key is already cached it signs and sends at once; otherwise it first requires
 * the top bus to have a session id, reads the key, and then sends. Null params, no session, a
 * signing failure or a failure response from the request each end in callback.onFail, and a
 * successful upload ends in onSuccess; a null callback is skipped.
 */
package com.netease.epay.sdk.base.nighthawk;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.crypto.CryptoFactor;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.network.AbsNetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.ControllerRouter;

public class NightHawkMonitor {
    /**
     * Cached across reports. Once it is non-null, later reports skip the session check and sign
     * with it directly.
     */
    private String publicKey = null;
    private static NightHawkMonitor inst;

    public static NightHawkMonitor getInst() {
        if (inst == null) {
            inst = new NightHawkMonitor();
        }
        return inst;
    }

    public interface NightHawkCallback {
        void onSuccess();

        void onFail();
    }

    /**
     * When the top bus or its session id is null the callback gets onFail and the report stops
     * there, without reading the key or running the runnable.
     */
    private void getPublicKey(final Runnable runnable, final NightHawkCallback callback) {
        CryptoFactor cryptoFactor = ControllerRouter.getTopBus();
        if (cryptoFactor == null || cryptoFactor.sessionId == null) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        // If BaseData returns null here, the key stays uncached and the next report runs this
        // lookup again.
        publicKey = BaseData.getPK();
        runnable.run();
    }

    private void requestNightHawk(NightHawkParams params, final NightHawkCallback callback) {
        // A false result from signing means no request is sent; the caller only gets onFail.
        boolean signOk = params.sign(publicKey);
        if (signOk) {
            HttpClient.startRequest("monitor_data_upload.htm", params.toJSONObject(), false, null, new AbsNetCallback<Object>() {
                @Override
                public boolean parseFailureBySelf(NewBaseResponse ret) {
                    // A failure response is turned into onFail for the caller.
                    if (callback != null) {
                        callback.onFail();
                    }
                    return true;
                }

                @Override
                public void success(FragmentActivity host, Object ret) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFail();
            }
        }
    }

    public void report(final NightHawkParams params, final NightHawkCallback callback) {
        if (params == null) {
            if (callback != null) {
                callback.onFail();
            }
            return;
        }

        if (publicKey != null) {
            requestNightHawk(params, callback);
        } else {
            getPublicKey(new Runnable() {
                @Override
                public void run() {
                    requestNightHawk(params, callback);
                }
            }, callback);
        }
    }
}
