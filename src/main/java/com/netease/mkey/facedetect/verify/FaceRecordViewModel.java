/*
 * Uploads the recorded zip and video files, follows their combined progress, and then submits the
 * detection result to the server. It reports each stage through one integer LiveData state.
 * startUpload lazily creates a single UploadTracker, resets it, and registers one UploadTask per
 * existing file with FileUploadManager. Upload callbacks update each task, and the task asks the
 * tracker to recompute progress, detect a failure or detect completion; the tracker then posts
 * state 1, 3 or 2. submitDetect calls the server separately and sets state 5 or 6, storing error
 * details for getErrorInfo. onCleared disposes the Rx work and cancels the uploads.
 */
package com.netease.mkey.facedetect.verify;

import android.app.Application;
import android.text.TextUtils;
import android.util.Pair;

import androidx.lifecycle.MutableLiveData;

import app.download.DownloadListener;
import app.download.KeyValuePair;
import app.rx.AsyncTasks;
import app.rx.RxSchedulers;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.upload.FileUploadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

public class FaceRecordViewModel extends DisposableViewModel {

    /**
     * Per-file result handed to callers: the file id the upload service returned.
     */
    public static class UploadInfo {

        public String fileId;
    }

    /**
     * Gathers the UploadTasks of one upload round and turns their callbacks into overall progress,
     * failure and completion events. The subclass receives these through the three abstract
     * methods. Methods that read the whole map lock the tracker, so callbacks coming from several
     * uploads do not interleave.
     */
    public static abstract class UploadTracker {

        private double progress;
        /**
         * Uploads are keyed by the index string each UploadTask was created with, here the file's
         * MIME type. taskIds holds the FileUploadManager ids used for cancelling.
         */
        private final Map<String, UploadTask> uploads = new ConcurrentHashMap<>();
        private final List<Integer> taskIds = new LinkedList<>();

        public abstract void onProgress(double progress);

        public abstract void onFailure();

        public abstract void onComplete();

        public void putUpload(String index, UploadTask upload) {
            synchronized (this) {
                uploads.put(index, upload);
            }
        }

        /**
         * Replaces the stored ids with the ones FileUploadManager returned for the current round.
         */
        public void setTaskIds(int[] taskIds) {
            this.taskIds.clear();
            for (int itemId : taskIds) {
                this.taskIds.add(itemId);
            }
        }

        public void cancelTasks() {
            for (Integer id : taskIds) {
                FileUploadManager.getInstance().cancelUpload(id);
            }
        }

        /**
         * Returns the code and message of the first failed upload in map iteration order, or null
         * when none has failed.
         */
        public Pair<Long, String> getErrorInfo() {
            for (UploadTask upload : uploads.values()) {
                if (upload.failed) {
                    return new Pair<>(upload.errorCode, upload.errorMessage);
                }
            }
            return null;
        }

        public double getProgress() {
            return progress;
        }

        /**
         * Builds a new map on each call, copying only the file id of each upload under its key.
         */
        public Map<String, UploadInfo> getUploads() {
            Map<String, UploadInfo> result = new HashMap<>();
            for (Map.Entry<String, UploadTask> entry : uploads.entrySet()) {
                UploadTask upload = entry.getValue();
                UploadInfo info = new UploadInfo();
                String fileUrl = upload.fileUrl;
                info.fileId = upload.fileId;
                String orderId = upload.resultJson;
                result.put(entry.getKey(), info);
            }
            return result;
        }

        /**
         * Calls onFailure once per check when at least one upload has failed, even if several
         * have.
         */
        public void notifyIfFailed() {
            synchronized (this) {
                for (UploadTask task : uploads.values()) {
                    if (task.failed) {
                        onFailure();
                        break;
                    }
                }
            }
        }

        /**
         * Combines bytes across all uploads. For example, a zip at 2 of 4 MB and a video at 0 of 6
         * MB give 2 / 10 x 100 = 20. Uploads that have not reported yet add 0 to both sums.
         */
        public void updateProgress() {
            synchronized (this) {
                long uploaded = 0;
                long total = 0;
                for (UploadTask upload : uploads.values()) {
                    uploaded += upload.uploadedBytes;
                    total += upload.totalBytes;
                }
                progress = uploaded * 1.0 / total * 100;
                onProgress(progress);
            }
        }

        /**
         * Calls onComplete only when every registered upload has finished. It is called from
         * onSuccess, so the map holds at least the reporting upload.
         */
        public void checkCompletion() {
            synchronized (this) {
                boolean completed = true;
                for (UploadTask upload : uploads.values()) {
                    if (completed && upload.finished) {
                        // 已完成，继续检查下一个
                    } else {
                        completed = false;
                    }
                }
                if (completed) {
                    onComplete();
                }
            }
        }

        /**
         * Cancels without letting an exception escape, for use during teardown.
         */
        public void cancelQuietly() {
            try {
                cancelTasks();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Clears progress, ids and uploads so a new round starts empty. It does not cancel the
         * earlier transfers.
         */
        public void reset() {
            progress = 0;
            taskIds.clear();
            uploads.clear();
        }

    }

    /**
     * Tracks the state of one file upload. Listener callbacks record bytes, ids and errors, then
     * ask the shared tracker to re-evaluate. Exceptions thrown by the tracker are printed rather
     * than passed to the upload library.
     */
    public static class UploadTask implements VerifyResultListener {

        private final UploadTracker tracker;
        public boolean finished;
        public String fileId;
        public String fileUrl;
        public long totalBytes;
        public long uploadedBytes;
        public boolean failed;
        public long errorCode;
        public String errorMessage;
        public String resultJson;

        /**
         * Registers itself at construction, so the tracker knows about the file before any
         * callback arrives. A second task with the same index replaces the first.
         */
        public UploadTask(String index, UploadTracker tracker) {
            this.tracker = tracker;
            this.tracker.putUpload(index, this);
        }

        @Override
        public void onStart() {

        }

        /**
         * Stores the latest counts before recomputing, so the total includes this report.
         */
        @Override
        public void onProgress(long bytes, long totalBytes) {
            this.uploadedBytes = bytes;
            this.totalBytes = totalBytes;
            try {
                this.tracker.updateProgress();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        @Override
        public void onCancel() {

        }

        /**
         * The failure callback without details falls back to code 65536 and the server-busy text,
         * the same pair submitDetect uses for unexpected errors.
         */
        @Override
        public void onFailure() {
            failed = true;
            errorCode = 65536L;
            errorMessage = AppBase.getContext().getString(R.string.server_busy);
            try {
                this.tracker.notifyIfFailed();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Only records the ids; the upload counts as finished only once onSuccess runs.
         */
        @Override
        public void onFinished(String fileId, String fileUrl, String extendedId) {
            this.fileId = fileId;
            this.fileUrl = fileUrl;
        }

        @Override
        public void onFailure(long errorCode, String errorMessage) {
            failed = true;
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            try {
                this.tracker.notifyIfFailed();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        /**
         * Marks the task finished before checking completion, so this upload is included in the
         * all-finished test.
         */
        @Override
        public void onSuccess(String resultJson) {
            this.resultJson = resultJson;
            this.finished = true;
            try {
                this.tracker.checkCompletion();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Created by the first startUpload and reused for later rounds.
     */
    private UploadTracker uploadTracker;
    /**
     * Filled when submitDetect fails, and cleared by clearError and startUpload.
     */
    private Pair<Long, String> errorInfo;
    // 状态：1 上传中，2 上传完成，3 上传失败，5 提交成功，6 提交失败
    private final MutableLiveData<Integer> state = new MutableLiveData<>();
    /**
     * Disposed in onCleared.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    public FaceRecordViewModel(Application application) {
        super(application);
    }

    /**
     * Sets the credential provider on the FileUploadManager singleton, replacing any earlier one,
     * and then starts the uploads. files and downloadListeners are built in matching order, so the
     * listener at index i belongs to the file at index i.
     */
    private void uploadFiles(UploadTracker tracker, final String appId, final String appKey, String videoPath,
                             String ziPath, String payBizType) {
        FileUploadManager.getInstance().setFaceDetector(new NetVerifyRequester() {
            @Override
            public String getAppId() {
                return appId;
            }

            @Override
            public String getAppKey() {
                return appKey;
            }
        });

        List<KeyValuePair> files = new ArrayList<>();
        List<DownloadListener> downloadListeners = new ArrayList<>();
        // Files that are missing or have an empty path are skipped, and no task is registered for
        // them. With neither file present, the tracker stays empty and never reports completion.
        if (fileExists(ziPath)) {
            files.add(new KeyValuePair(ziPath, "application/zip"));
            downloadListeners.add(new UploadTask("application/zip", tracker));
        }
        if (fileExists(videoPath)) {
            files.add(new KeyValuePair(videoPath, "video/mp4"));
            downloadListeners.add(new UploadTask("video/mp4", tracker));
        }
        // The returned ids are kept so cancelTasks can stop these uploads later.
        int[] taskIds = FileUploadManager.getInstance().uploadFiles(files, downloadListeners, payBizType);
        tracker.setTaskIds(taskIds);
    }

    /**
     * Disposes the composite and cancels the running uploads; exceptions from the cancel are
     * swallowed.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        if (!disposables.isDisposed()) {
            disposables.dispose();
        }

        if (uploadTracker != null) {
            uploadTracker.cancelQuietly();
        }
    }

    /**
     * Returns false for a null or empty path, and false if checking the file throws.
     */
    public boolean fileExists(String path) {
        try {
            return !TextUtils.isEmpty(path) && new File(path).exists();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    public Pair<Long, String> getErrorInfo() {
        return errorInfo;
    }

    /**
     * Submits the token, zip path, type, user and order to the server in the background. It sets
     * state 5 on success and 6 on failure. It uses setValue, unlike the tracker callbacks, which
     * use postValue.
     */
    public void submitDetect(final String bioToken, final String ziPath, final String payBioType,
                             final String orderId, final String userId) {
        addTask(AsyncTasks.create(new Callable<DataStructure.ResultBuilder<String>>() {
            @Override
            public DataStructure.ResultBuilder<String> call() throws Exception {
                ServerApi serverApi = new ServerApi(AppBase.getContext());
                EkeyDb database = AppHolder.getApp().getDatabase();
                if (database != null) {
                    Long timeOffset = database.getServerTimeOffset();
                    if (timeOffset != null) {
                        serverApi.setServerTimeOffset(timeOffset.longValue());
                    }
                }
                return serverApi.submitPayment(bioToken, ziPath, payBioType, userId, orderId);
            }
        }).compose(RxSchedulers.getComputationTransformer()).subscribe(new Consumer<DataStructure.ResultBuilder<String>>() {
            @Override
            public void accept(DataStructure.ResultBuilder<String> result) throws Exception {
                // Success depends only on hasValue; the returned string is not used.
                if (result != null && result.hasValue) {
                    state.setValue(5);
                } else {
                    // A null result sets state 6 but leaves any earlier errorInfo in place.
                    if (result != null) {
                        errorInfo = new Pair<>(result.code, result.message);
                    }
                    state.setValue(6);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // API errors keep their server code and message; any other error becomes code
                // 65536 with the server-busy text.
                if (throwable instanceof ServerApi.ApiException) {
                    ServerApi.ApiException apiException = (ServerApi.ApiException) throwable;
                    long code = apiException.getCode();
                    errorInfo = new Pair<>(code, apiException.getErrorMessage());
                } else {
                    errorInfo = new Pair<>(65536L,
                            AppBase.getContext().getString(R.string.server_busy));
                }
                state.setValue(6);
            }
        }));
    }

    public MutableLiveData<Integer> getState() {
        return state;
    }

    /**
     * Before any upload round these getters return neutral values: 0, null, or an empty map.
     */
    public double getProgress() {
        if (uploadTracker == null) {
            return 0;
        }
        return uploadTracker.getProgress();
    }

    public Pair<Long, String> getTrackerError() {
        if (uploadTracker == null) {
            return null;
        }
        return uploadTracker.getErrorInfo();
    }

    public Map<String, UploadInfo> getUploadMap() {
        if (uploadTracker == null) {
            return new HashMap<>();
        }
        return uploadTracker.getUploads();
    }

    public void clearError() {
        errorInfo = null;
    }

    /**
     * Starts a new round: it creates the tracker once, clears the last round's uploads and the
     * stored error, then registers and launches the new uploads.
     */
    public void startUpload(String appId, String appKey, String videoPath, String zipPath, String payBizType) {
        if (uploadTracker == null) {
            uploadTracker = new UploadTracker() {
                @Override
                public void onFailure() {
                    state.postValue(3);
                }

                @Override
                public void onProgress(double progress) {
                    // Posts 1 on every progress update; the percentage itself is read through
                    // getProgress.
                    state.postValue(1);
                }

                @Override
                public void onComplete() {
                    state.postValue(2);
                }
            };
        }
        uploadTracker.reset();
        clearError();

        uploadFiles(uploadTracker, appId, appKey, videoPath, zipPath, payBizType);
    }
}
