/*
 * Single-method callback that receives a CallResult.
 */
package app.net.lbs;

import app.sdk.net.storage.client.result.CallResult;

public interface LbsCallback {
    void onResult(CallResult result);
}
