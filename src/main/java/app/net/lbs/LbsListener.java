/*
 * Callbacks for a request's start, progress counts, result, error and finish; the last three
 * receive an LbsResult.
 */
package app.net.lbs;

public interface LbsListener {


    void onStart(Object context, String requestId, String message);

    void onFinish(LbsResult result);

    void onResult(LbsResult result);

    void onError(LbsResult result);

    void onProgress(Object context, long current, long total);
}
