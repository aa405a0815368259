/*
 * Callbacks for a download's lifecycle: start, progress against a maximum, success with a path,
 * failure and cancel.
 */
package app.download;

public interface DownloadListener {

    void onStart();

    void onProgress(long progress, long max);

    void onSuccess(String path);

    void onFailure();

    void onCancel();

}
