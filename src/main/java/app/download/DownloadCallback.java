/*
 * Download listener that also receives a completion call with the URL and two result strings.
 */
package app.download;

public interface DownloadCallback extends DownloadListener {
    void onFinished(String url, String result, String str);
}
