/*
 * Process-wide singleton that uploads local files through LbsUploader after a verification request
 * supplies task info for each file. uploadFiles checks each path, gives it a request id and asks
 * the VerifyRequester for task info. On success, startUpload builds an LbsObject, starts the
 * upload, and records it twice: in callbacksById (request id to info and listener) and in
 * uploadsByInfo (info to callback and task handle). Each UploadCallback passes uploader events on
 * to its softly referenced listeners. On a result, an error or a finish, it removes its own
 * entries from both maps. cancelUpload detaches one listener and cancels the task only when no
 * listener is left. setFaceDetector must be called before uploadFiles, which otherwise fails every
 * listener.
 */
package com.netease.mkey.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import app.download.DownloadCallback;
import app.download.DownloadListener;
import app.download.KeyValuePair;
import app.download.info.InfoFormatter;
import app.download.info.InfoParser;
import app.download.info.TaskInfo;
import app.log2.LogHelper;
import lib.sdk.storage.client.core.exception.LbsException;
import app.net.lbs.LbsConfig;
import app.net.lbs.LbsListener;
import lib.sdk.storage.client.core.transfer.LbsObject;
import app.net.lbs.LbsResult;
import lib.sdk.storage.client.core.transfer.LbsTask;
import lib.sdk.storage.client.core.transfer.LbsUploader;
import lib.sdk.storage.client.core.util.UploadContextStore;

import com.netease.mkey.facedetect.verify.VerifyRequester;
import com.netease.mkey.facedetect.verify.VerifyResultListener;
import com.netease.mkey.init.AppBase;

import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUploadManager  {

    /**
     * volatile is what makes the double-checked locking in getInstance publish a fully built
     * instance.
     */
    private static volatile FileUploadManager instance;

    private VerifyRequester faceUploader;
    private InfoParser tokenProvider;
    private InfoFormatter fallbackTokenProvider;
    /**
     * Keyed by the whole info list; List equality compares contents, so a later call with an equal
     * list replaces the earlier entry.
     */
    private Map<List<KeyValuePair>,Disposable> pendingTasks = new HashMap<>();

    /**
     * Ids start at 0 and increase by one, so -1 is free to mark rejected slots in uploadFiles'
     * result.
     */
    private AtomicInteger requestCounter = new AtomicInteger(0);
    private Map<Integer, Pair<KeyValuePair, DownloadListener>> callbacksById = new ConcurrentHashMap<>();
    private Map<KeyValuePair, Pair<UploadCallback, LbsTask>> uploadsByInfo = new ConcurrentHashMap<>();

    /**
     * When a path has an entry here, startUpload drops the key stored for that path.
     */
    private Map<String, KeyValuePair> uploadInfoByPath = new ConcurrentHashMap<>();

    private Context context;

    public static FileUploadManager getInstance() {
        if (instance == null) {
            synchronized (FileUploadManager.class) {
                if (instance == null) {
                    instance = new FileUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Finds the entry only when the list passed in equals the list given to uploadFiles. A missing
     * entry is a no-op.
     */
    private void cancelTask(List<KeyValuePair> pair) {
        Disposable pending = pendingTasks.get(pair);
        if(pending != null) {
            pending.dispose();
            pendingTasks.remove(pair);
        }
    }

    private int nextRequestId() {
        return requestCounter.getAndIncrement();
    }

    /**
     * Runs once, under the singleton, so LbsUploader.init is not repeated.
     */
    private FileUploadManager() {
        context = AppBase.getContext();
        LbsConfig config = new LbsConfig();
        config.setDebug(true);
        LbsUploader.init(config);
    }

    /**
     * The pair's key is the file path. A null info or an empty path returns false, and a path that
     * does not exist throws; uploadFiles maps both outcomes to -1.
     */
    private boolean validateFile(KeyValuePair uploadInfo) throws FileNotFoundException {

        if(uploadInfo == null ) return false;
        if (TextUtils.isEmpty(uploadInfo.getKey())) {
            return false;
        }

        File file = new File(uploadInfo.getKey());
        if (!file.exists()) {
            throw new FileNotFoundException("uploadInfo.getFilePath()");
        }
        return true;
    }

    private void onForbidden() {
    }

    private class UploadCallback implements LbsListener {

        /**
         * Listeners are held only softly, so one that has been collected is skipped when events
         * arrive. Vector makes each add and remove synchronized.
         */
        private List<SoftReference<DownloadListener>> listeners = new Vector<SoftReference<DownloadListener>>(1);
        private List<Integer> requestIds = new Vector<Integer>(1);

        private Context context;
        /**
         * The token resolved from the task info; listeners receive it from onSuccess.
         */
        private String fileKey;
        private KeyValuePair uploadInfo;

        public UploadCallback( Context context, String fileKey, KeyValuePair uploadInfo, DownloadListener listener) {
            this.context = context;
            this.fileKey = fileKey;
            this.uploadInfo = uploadInfo;

            addListener(listener);
        }

        private void finish() {
            removeRequestRecords();
        }

        /**
         * After this, cancelUpload on any of these ids returns early because both lookups miss.
         */
        private void removeRequestRecords() {
            for (int requestId : requestIds) {
                callbacksById.remove(requestId);
            }
            uploadsByInfo.remove(uploadInfo);
        }

        @Override
        public void onResult(LbsResult result) {
            // This local shadows the field; listeners below still receive the resolved token, not
            // the payload.
            String fileKey;
            if(result.getPayload() instanceof String) {
                fileKey = (String) result.getPayload();
                // Overwrites whatever is stored under the payload string with an empty value.
                // startUpload reads this store by file path to get the key it passes to
                // LbsUploader.
                UploadContextStore.put(context, fileKey, "");
            }

            for (int i = 0; i < listeners.size() ; i++) {
                DownloadListener listener = listeners.get(i).get();
                if(listener != null) {
                    listener.onSuccess(this.fileKey);
                }
            }

            finish();
        }

        @Override
        public void onError(LbsResult result) {
            // 403 goes to onForbidden first, and the listeners are then failed like any other
            // error.
            if (result.getCode() == 403) {
                onForbidden();
            }

            for (int i = 0; i < listeners.size() ; i++) {
                DownloadListener listener = listeners.get(i).get();
                if(listener != null) {
                    listener.onFailure();
                }
            }

            finish();
        }

        @Override
        public void onStart(Object o, String s, String s2) {
            // Stores s2 under o.toString() in the same store that startUpload reads by file path.
            UploadContextStore.put(context, o.toString(), s2);

            for (int i = 0; i < listeners.size() ; i++) {
                DownloadListener listener = listeners.get(i).get();
                if(listener != null) {
                    listener.onStart();
                }
            }
        }

        /**
         * The uploader's finish is reported to listeners as a cancel, and the records are then
         * cleared.
         */
        @Override
        public void onFinish(LbsResult result) {
            for (int i = 0; i < listeners.size() ; i++) {
                DownloadListener listener = listeners.get(i).get();
                if(listener != null) {
                    listener.onCancel();
                }
            }

            finish();
        }

        @Override
        public void onProgress(Object o, long current, long total) {
            for (int i = 0; i < listeners.size() ; i++) {
                DownloadListener listener = listeners.get(i).get();
                if(listener != null) {
                    listener.onProgress(current, total);
                }
            }
        }

        public void addRequestId(int index) {
            requestIds.add(index);
        }

        public void addListener(DownloadListener listener) {
            listeners.add(new SoftReference<DownloadListener>(listener));
        }

        public boolean hasListeners() {
            return listeners.size() > 0;
        }

        /**
         * Matches listeners by identity. A null argument matches any reference that has already
         * been cleared.
         */
        public void removeListener(DownloadListener listener) {
            for (int i = 0; i < listeners.size(); i ++) {
                if(listeners.get(i).get() == listener) {
                    listeners.remove(i);
                }
            }
        }
    }

    public void setFaceDetector(VerifyRequester faceDetector) {
        this.faceUploader = faceDetector;
    }

    /**
     * Precedence is faceUploader, then tokenProvider, then fallbackTokenProvider.
     */
    private String resolveToken(TaskInfo info) {
        if(faceUploader != null) {
            return faceUploader.buildUrl(info);
        } else if(tokenProvider != null) {
            return tokenProvider.parse(info);
        }
        else
            return fallbackTokenProvider.format(info);
    }

    /**
     * A null task fails the listener and records nothing, so cancelUpload on that id does nothing.
     */
    private void startUpload(int requestId, KeyValuePair info, TaskInfo task, DownloadListener listener) {
        if(task == null) {
            LogHelper.info("FileUploadExtManager", "no token");
            if(listener != null) {
                listener.onFailure();
            }
            return;
        }

        // DownloadCallback listeners receive app name, version and channel before the upload
        // begins.
        if(listener instanceof DownloadCallback)
            ((DownloadCallback)listener).onFinished(task.getAppName(), task.getVersion(), task.getChannel());

        LbsObject uploadInfo = new LbsObject();
        uploadInfo.setVersion(task.getVersion());
        uploadInfo.setAppName(task.getAppName());
        uploadInfo.setPackageName(task.getPackageName());
        uploadInfo.setValue(info.getValue());

        // The callback is created before the upload starts so it can receive the uploader's first
        // events.
        UploadCallback lbsListener = new UploadCallback(context, resolveToken(task), info, listener);
        String filePath = info.getKey();
        File file = new File(filePath);
        String key = UploadContextStore.get(context, filePath);
        // For example, if the store holds a key for the path but uploadInfoByPath also has the
        // path, null is passed and the stored key is not used.
        key = uploadInfoByPath.get(filePath) == null ? key : null;
        LbsTask lbsHandle = null;
        try {
            lbsHandle = LbsUploader.upload(context, file, filePath, key, uploadInfo, lbsListener);
        } catch (InvalidParameterException e) {
            LogHelper.error("FileUploadExtManager", "uploadFileUnsafe",e);
            if(listener != null)
                listener.onFailure();
        } catch (LbsException lcsException) {
            // LbsException is only logged here; the null-handle check below reports it to the
            // listener.
            LogHelper.error("FileUploadExtManager", "uploadFileUnsafe", lcsException);
        }

        if(lbsHandle == null && listener != null) {
            listener.onFailure();
        }

        // Both records are written even when the handle is null, so cancelUpload can still detach
        // the listener; the null check on the task there covers this case.
        callbacksById.put(requestId, new Pair<>(info, listener));
        uploadsByInfo.put(info, new Pair<UploadCallback, LbsTask>(lbsListener, lbsHandle));
        // Tying the id to the callback lets finish remove the id's callbacksById entry when the
        // upload ends.
        lbsListener.addRequestId(requestId);
    }

    /**
     * An unknown or already finished id returns without calling anything.
     */
    public void cancelUpload(int requestId) {
        if(callbacksById.get(requestId) == null) {
            return;
        }
        final Pair<KeyValuePair, DownloadListener> p = callbacksById.get(requestId);
        KeyValuePair uploadInfo = p.first;
        DownloadListener listener = p.second;
        callbacksById.remove(requestId);
        // Returns early if the upload has already been finished, because that clears the entry
        // for its info.
        Pair<UploadCallback, LbsTask> q = uploadsByInfo.get(uploadInfo);
        if(q == null) {
            return;
        }
        UploadCallback lbsListener = q.first;
        LbsTask h = q.second;

        // Removed before onCancel, so this listener gets no further uploader events.
        lbsListener.removeListener(listener);

        if(listener != null) {
            listener.onCancel();
        }

        // Each startUpload creates a callback with one listener, so after one removal this is
        // usually empty and the task is cancelled.
        if(!lbsListener.hasListeners()) {
            // the task is null when the upload could not be started
            if(h != null) {
                h.cancel();
            }

            uploadsByInfo.remove(uploadInfo);
        }
    }

    /**
     * The returned array runs parallel to uploadInfos. For example, with three infos, the second
     * path missing and the counter at 0, it returns {0, -1, 1}. A whole-call rejection returns the
     * single-element {-1}.
     */
    public int[] uploadFiles(List<KeyValuePair> uploadInfos, List<DownloadListener> listeners, String fileKey) {

        if(uploadInfos == null || uploadInfos.size() == 0)
            return new int[]{-1};

        // listeners must be null or the same length as uploadInfos, because they are matched by
        // index.
        if(listeners != null && listeners.size() != uploadInfos.size()) {
            return new int[]{-1};
        }

        // Without a VerifyRequester no upload can start, so every listener is failed at once.
        if(faceUploader == null) {
            if(listeners != null) {
                for (DownloadListener i : listeners) {
                    i.onFailure();
                }
            }
            return new int[]{-1};
        }

        int i = 0;
        int[] requestIds = new int[uploadInfos.size()];
        final List<Integer> requestIdList = new ArrayList<>();
        final List<DownloadListener> listenerList = new ArrayList<>();
        final List<KeyValuePair> infoList = new ArrayList<>();
        // requestIdList, infoList and listenerList grow together, so the same index in each refers
        // to the same accepted file.
        for (i = 0; i < uploadInfos.size(); i++) {
            try {
                if(!validateFile(uploadInfos.get(i))) {
                    requestIds[i] = -1;
                    continue;
                }
                requestIds[i] = nextRequestId();
                requestIdList.add(requestIds[i]);
                infoList.add(uploadInfos.get(i));

                if(listeners != null)
                    listenerList.add(listeners.get(i));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                requestIds[i] = -1;
            }
        }

        // request verify
        Disposable session = faceUploader.requestVerify(infoList, new VerifyRequester.VerifyCallback() {
            @Override
            public void onSuccess(List<KeyValuePair> keys, List<TaskInfo> taskInfos) {
                // taskInfos is read by the same index as infoList; a null entry goes to
                // startUpload's no-token path.
                for (int i = 0; i < infoList.size(); i++) {
                    if(listeners != null)
                        startUpload(requestIdList.get(i), infoList.get(i), taskInfos.get(i), listenerList.get(i));
                    else
                        startUpload( requestIdList.get(i), infoList.get(i), taskInfos.get(i), null);
                }
                // Disposes and forgets the verify session once every accepted file has been handed
                // to startUpload.
                cancelTask(keys);
            }

            @Override
            public void onError(long taskId, String errorMessage) {
                // Every original listener is failed here, including those whose files were
                // rejected. VerifyResultListener instances also receive the task id and message.
                if (listeners != null) {
                    for (DownloadListener i : listeners) {
                        if(i instanceof VerifyResultListener) {
                            ((VerifyResultListener) i).onFailure(taskId, errorMessage);
                        } else
                        i.onFailure();
                    }
                }
            }
        }, fileKey);

        // Kept so that cancelTask can dispose the session once verification succeeds.
        pendingTasks.put(uploadInfos, session);
        return requestIds;
    }

}
