/*
 * Probes the online url on a worker thread and uses the answer to pick which address the
 * activity's WebView loads.
 */
package com.netease.mkey.ui;

import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads the help page from its url when the server answers, otherwise the copy at local_url.
 */
class LoadHelpPageTask extends AsyncTask<Void, Void, Boolean> {
    private final HelpActivity activity;

    LoadHelpPageTask(HelpActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(activity.url).openConnection();
            // With both timeouts at 5000 ms, the probe waits at most about ten seconds before the
            // local copy is chosen.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try {
                // Only HTTP 200 counts as online. Any other code, or any exception while
                // connecting or reading, leads to the local copy.
                return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
            } finally {
                // disconnect runs whether or not getResponseCode throws.
                connection.disconnect();
            }
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean online) {
        // Skipped while the activity is finishing, so no load starts on a closing screen.
        if (!activity.isFinishing()) {
            activity.webView.loadUrl(online ? activity.url : activity.localUrl);
        }
    }
}
