/*
 * Stand-in for the object-storage upload SDK (lib.sdk.storage.client), which no registry serves. Its upload
 * hosts are the fixed addresses of app.net.lbs.LbsConfig, which no run here may reach: an upload reports its
 * start and then fails as an unreachable host does. The resume contexts are kept in SharedPreferences.
 */
package lib.sdk.storage.client.core.transfer;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.net.UnknownHostException;
import java.security.InvalidParameterException;

import app.net.lbs.LbsConfig;
import app.net.lbs.LbsListener;
import app.net.lbs.LbsResult;
import lib.sdk.storage.client.core.exception.LbsException;

public class LbsUploader {
    private static LbsConfig config;

    public static void init(LbsConfig lbsConfig) {
        config = lbsConfig;
    }

    /**
     * Starts the upload of the file on a worker thread; fileParam comes back to the listener as the
     * upload's own object, uploadContext is an earlier upload's resume context (or null).
     */
    public static LbsTask upload(Context context, final File file, final Object fileParam, final String uploadContext,
                                 final LbsObject object, final LbsListener listener) throws LbsException {
        if (file == null || object == null || listener == null) {
            throw new InvalidParameterException("file, object and listener are required");
        }
        if (config == null) {
            throw new LbsException("LbsUploader.init was not called");
        }
        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                String requestId = Long.toString(System.nanoTime());
                listener.onStart(fileParam, requestId, uploadContext == null ? "" : uploadContext);
                Exception error = new UnknownHostException(config.getServerUrls());
                listener.onError(new LbsResult(fileParam, requestId, 0, error.getMessage(),
                        Base64.encodeToString(new byte[0], Base64.NO_WRAP), uploadContext, error));
            }
        }, "LbsUploader");
        worker.start();
        return new LbsTask(worker);
    }
}
