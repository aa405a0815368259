/*
 * Turns camera frames into a face capture package of JSON plus images, zipped and announced by an
 * event. process() keeps the latest frame, and detectFrame() runs face detection on it through the
 * face suite. handleFaceStatus() then does one of two things: in mode 1 it records action
 * landmarks and a base image, and in mode 3 it keeps the best-scoring frames of the current
 * time-windowed lighting queue. Images are written to and deleted from disk on the Rx io
 * scheduler. Each write and delete is counted in pendingTasks, and tryFinish() proceeds only when
 * that count is zero and finishCollect() has been called. It then trims and de-duplicates every
 * queue, fills the lighting map, writes the JSON and the zip, and posts the result on the main
 * thread.
 */
package com.netease.mkey.facedetect;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.util.Pair;

import com.netease.aoe.AIFaceSuite;
import com.netease.aoe.FaceQualityParams;
import com.netease.aoe.FaceStatus;
import com.netease.glav.record.cameraview.Frame;
import com.netease.glav.record.cameraview.FrameProcessor;
import com.netease.mkey.facedetect.event.FaceRecognizeDoneEvent;
import com.netease.mkey.facedetect.model.FaceDetectActionParamV2;
import com.netease.mkey.facedetect.model.FaceInfo;
import com.netease.mkey.facedetect.model.RgbItem;

import com.netease.mkey.init.AppBase;
import com.netease.mkey.util.Md5Util;

import app.storage.StorageManager;
import app.util.AndroidVersion;
import app.util.EventBusUtils;
import app.util.ZipUtils;
import app.io.file.FileOps;
import app.io.file.FileUtils;
import app.log2.LogHelper;
import app.rx.AsyncTasks;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class FaceDetectHelper implements FrameProcessor {
    /**
     * Computed once per class load. The zip path sits beside originDir rather than inside it, so
     * zipping originDir never packs the zip into itself.
     */
    private static final String baseDir = StorageManager.INSTANCE.faceDir(AppBase.getContext()) + "face_infos/";
    private final String originDir = baseDir + "origin/";
    private final String jsonPath = originDir + "face_infos.json";
    private final String zipPath = baseDir + "face_infos.zip";

    /**
     * Root of the saved JSON. initFaceInfo points its action and lighting maps at the two map
     * fields below, so filling those maps fills the output.
     */
    private FaceInfo faceInfo;
    private FaceQualityParams qualityParams;
    private FaceDetectActionParamV2 detectParams;

    private AIFaceSuite faceSuite;

    /**
     * Replaced with a new object for every frame by process(). detectFrame reads the reference
     * once, so the data and timestamp it uses come from the same frame.
     */
    private FrameHolder frameHolder = new FrameHolder();

    /**
     * Set by detectFrame and read later by writeImageFile on an io thread to rotate and size the
     * saved JPEG. flipped decides whether the rotated image is also mirrored.
     */
    private int frameWidth, frameHeight;
    private boolean flipped;

    private boolean bypassAction = false;

    /**
     * Selects the branch in handleFaceStatus: 1 records actions, 3 records lighting frames, and
     * any other value records nothing.
     */
    private int detectMode;

    /**
     * MD5s of every image kept so far by tryFinish, across all queues. A later image with a
     * matching hash is deleted as a duplicate.
     */
    private List<String> savedMd5s = new ArrayList<>();

    // ==== 采集动作信息 ==========================================

    // 最终保存的动作序列
    private Map<String, FaceInfo.FaceActionInfo> faceActionInfos = new HashMap<>();
    // 最终保存的光照序列
    private Map<String, FaceInfo.FaceLightingInfo> faceLightingInfos = new HashMap<>();
    /**
     * Keys of faceActionInfos are this counter as a decimal string. It starts at 1, and a rejected
     * action status resets it to 0.
     */
    private int actionIndex = 1;

    // 缓存的动作信息队列
    private Queue<FaceInfo.FaceActionInfo> actionQueue = new LinkedList<>();

    // 光照图片的序号
    private int imageIndex = 1;

    // 保存json和zip之前，等待所有图片保存完成的计数
    private AtomicInteger pendingTasks = new AtomicInteger();
    // Rx框架的管理器
    private CompositeDisposable disposables = new CompositeDisposable();
    // 结束采集的标记
    private AtomicBoolean collectFinished = new AtomicBoolean(false);

    // 每段采集的光照图片队列
    private List<PriorityQueue<FaceInfo.FaceLightingInfo>> lightingQueues = new ArrayList<>();

    // 记录队列的起始和结束时间，在队列之间的未检测到人脸的时间用来丢弃检测结果
    private Map<PriorityQueue<FaceInfo.FaceLightingInfo>, TimeWindow> queueTimes = new HashMap<>();

    /**
     * Builds faceInfo, then deletes the origin directory left by an earlier session so the zip
     * holds only this session's files.
     */
    public FaceDetectHelper(Context context) {
        faceSuite = new AIFaceSuite(context);
        initFaceInfo();
        clearOldImages();
    }

    /**
     * The save that brings the counter to zero triggers tryFinish, which still does nothing unless
     * collectFinished is set.
     */
    private void onSaveDone(Boolean success) throws Exception {
        int cnt = pendingTasks.decrementAndGet();
        if (cnt == 0) {
            tryFinish();
        }
        LogHelper.debug("FaceRecognizeHelper", "当前图片保存结束：" + cnt);
    }

    /**
     * Decrements so a failed write does not leave the counter above zero forever.
     */
    private void onSaveError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        pendingTasks.decrementAndGet();
    }

    /**
     * Reverses the Y plane byte by byte and the VU plane pair by pair, so pixel (x, y) moves to
     * (width-1-x, height-1-y). Example with width 4 and height 2: the Y bytes come out as 7..0 and
     * the chroma bytes as 10,11,8,9.
     */
    private byte[] mirrorNv21(byte[] yuvData, int width, int height) {
        int len = width * height * 3 / 2;
        byte[] data = new byte[len];
        int k = 0;

        // 镜像y通道
        for (int i = width * height - 1; i >= 0; i--) {
            data[k++] = yuvData[i];
        }

        // 镜像uv通道，注意：uv按字节位置镜像不满足正确的uvuv排序，但是在2个像素级别上uv是同时镜像的，因此可以正确显示
        for (int i = width * height * 3 / 2 - 1; i >= width * height; i -= 2) {
            data[k++] = yuvData[i - 1];
            data[k++] = yuvData[i];
        }

        return data;
    }

    /**
     * Reorders an NV21 buffer so the output is height pixels wide and width pixels tall. The
     * caller therefore builds the YuvImage with frameHeight as its width. Output row r, column c
     * holds input row height-1-c, column width-1-r.
     */
    private byte[] rotateNv21(byte[] yuvData, int width, int height) {
        int len = width * height * 3 / 2;
        byte[] data = new byte[len];
        int k = 0;

        // 旋转y通道
        int p = width - 1;
        // Walks the input columns from right to left, and each column from bottom to top. i -
        // q*width - j equals (height-1-q)*width + j. Example with width 4 and height 2: the first
        // output bytes are input 7, then 3.
        for (int j = p; j >= 0; j--) {
            int i = (height - 1) * width + j * 2;
            for (int q = 0; q < height; q++) {
                data[k++] = yuvData[i - q * width - j];
            }
        }

        // 旋转uv通道
        k = width * height;
        // Handles chroma the same way, one VU pair (columns j-1, j) at a time over height/2 rows,
        // starting after the Y plane at width*height. Example with width 4 and height 2: the pairs
        // come out as 10,11 then 8,9.
        for (int j = width - 1; j > 0; j -= 2) {
            for (int i = ((height / 2) - 1) * width + j * 2 + width * height, q = 0; q < (height / 2); q += 1) {
                data[k++] = yuvData[i - q * width - j - 2 + 1];
                data[k++] = yuvData[i - q * width - j];
            }
        }

        return data;
    }

    // 检查是否采集了图片
    private boolean hasCapturedImages() {
        return !faceActionInfos.isEmpty() || !faceLightingInfos.isEmpty();
    }

    /**
     * A null frame returns before the counter is touched. The increment happens before
     * subscribing, so tryFinish cannot see zero while this write is still in flight.
     */
    private void saveImageAsync(final FaceInfo.FaceLightingInfo faceLightingInfo, final byte[] frameData) {
        if (frameData == null) {
            LogHelper.error("FaceRecognizeHelper", "frame data null");
            return;
        }
        pendingTasks.incrementAndGet();
        LogHelper.debug("FaceRecognizeHelper", "当前保存图片：" + pendingTasks.get());

        Disposable disposable = AsyncTasks.fromCallable(() -> writeImageFile(faceLightingInfo, frameData))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(this::onSaveDone, this::onSaveError);
        disposables.add(disposable);
    }

    /**
     * Returns 0 without params, and mode 3 captures nothing while the top-K is not positive.
     */
    private int getTopK() {
        if (detectParams != null) {
            return detectParams.getSendImageTopK();
        }
        return 0;
    }

    /**
     * Deletes also count in pendingTasks, so the finishing pass waits for them. A null entry, such
     * as poll() on an empty queue, is ignored.
     */
    private void deleteImageAsync(final FaceInfo.FaceLightingInfo faceLightingInfo) {
        if (faceLightingInfo == null) {
            return;
        }
        pendingTasks.incrementAndGet();
        LogHelper.debug("FaceRecognizeHelper", "删除前一图片：" + pendingTasks.get());

        Disposable disposable = AsyncTasks.fromCallable(() -> deleteImageFile(faceLightingInfo))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(this::onDeleteDone, this::onDeleteError);
        disposables.add(disposable);
    }

    /**
     * In mode 1, status 15 buffers the frame as a pending action, 0 and 20 commit the buffer plus
     * the current frame and save the base image, and any other status discards all action data. In
     * mode 3, a frame with status 0 inside the queue's time window joins the top-K of the current
     * lighting queue.
     */
    private void handleFaceStatus(FaceStatus faceStatus, byte[] frameData, float[] rectVec, RgbItem rgbItem, PriorityQueue<FaceInfo.FaceLightingInfo> lightingInfos, boolean active,
                                  long timestamp) {
        if (detectMode == 1) {
            switch (faceStatus.current_face_status) {
                case 0:
                case 20:
                    break;
                case 15: {
                    // Polls before adding whenever the size exceeds 2, so at most three pending
                    // actions are held. For example, a fourth frame with status 15 evicts the
                    // oldest.
                    if (!actionQueue.isEmpty() && actionQueue.size() > 2) {
                        actionQueue.poll();
                    }
                    float[] queuedLandmarks = convertLandmarks(faceStatus);
                    actionQueue.add(new FaceInfo.FaceActionInfo(faceStatus, queuedLandmarks, rectVec));
                    return;
                }
                default:
                    // A rejected status throws away both the buffered and the already committed
                    // actions, so the action sequence must restart.
                    actionIndex = 0;
                    actionQueue.clear();
                    faceActionInfos.clear();
                    return;
            }
            // Buffered actions are committed oldest first, ahead of the frame that completed the
            // sequence.
            for (FaceInfo.FaceActionInfo faceActionInfo : actionQueue) {
                faceActionInfos.put("" + actionIndex, faceActionInfo);
                actionIndex++;
            }
            actionQueue.clear();

            float[] result = convertLandmarks(faceStatus);
            faceActionInfos.put("" + actionIndex, new FaceInfo.FaceActionInfo(faceStatus, result, rectVec));
            actionIndex++;
            // The format string has no placeholder, so the file is always base.jpg. Each
            // committing frame rewrites that file and replaces faceInfo.baseInfo.
            FaceInfo.FaceLightingInfo baseInfo = new FaceInfo.FaceLightingInfo(String.format("base.jpg", "" + imageIndex),
                    rgbItem, faceStatus, result, rectVec);
            saveImageAsync(baseInfo, frameData);
            faceInfo.baseInfo = baseInfo;
        } else if (detectMode == 3) {
            // active here is the time-window result computed by detectFrame, not the caller's
            // active flag.
            if (getTopK() > 0 &&
                    faceStatus.current_face_status == 0 &&
                    active) {
                // The queue head is its lowest score. Example with K = 3 holding 0.5, 0.6 and 0.7:
                // a frame scoring 0.8 evicts 0.5 and deletes its file, and a frame scoring 0.4 is
                // skipped.
                if (lightingInfos.size() < getTopK()) {
                    float[] result = convertLandmarks(faceStatus);
                    FaceInfo.FaceLightingInfo faceLightingInfo = new FaceInfo.FaceLightingInfo(
                            String.format("%s.jpg", "" + imageIndex), rgbItem, faceStatus, result, rectVec);
                    lightingInfos.add(faceLightingInfo);
                    saveImageAsync(faceLightingInfo, frameData);
                } else if (lightingInfos.peek().faceScore < faceStatus.face_score) {
                    float[] result = convertLandmarks(faceStatus);
                    FaceInfo.FaceLightingInfo faceLightingInfo = new FaceInfo.FaceLightingInfo(
                            String.format("%s.jpg", "" + imageIndex), rgbItem, faceStatus, result, rectVec);
                    deleteImageAsync(lightingInfos.poll());
                    lightingInfos.add(faceLightingInfo);
                    saveImageAsync(faceLightingInfo, frameData);
                }
                // Advances for every qualifying frame, kept or not, so names are unique and
                // increasing but may skip numbers.
                imageIndex++;
            }
        }
    }

    // 将关键点坐标转换到旋转后的坐标系
    private float[] convertLandmarks(FaceStatus faceStatus) {
        float[] result = null;
        if (faceStatus.face_landmarks != null) {
            result = new float[faceStatus.face_landmarks.length];
            for (int i = 0; i < faceStatus.face_landmarks.length / 3; i++) {
                if (3 * i >= faceStatus.face_landmarks.length ||
                        3 * i + 1 >= faceStatus.face_landmarks.length ||
                        3 * i + 2 >= faceStatus.face_landmarks.length) {
                    break;
                }
                result[i * 3] = 1.0f - faceStatus.face_landmarks[i * 3 + 1];
                result[i * 3 + 1] = faceStatus.face_landmarks[i * 3];
                result[i * 3 + 2] = faceStatus.face_landmarks[i * 3 + 2];
            }
        }
        return result;
    }

    /**
     * The time has minute precision in the device's locale. The two maps are shared by reference,
     * and disposables is recreated.
     */
    private void initFaceInfo() {
        faceInfo = new FaceInfo();

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm", Locale.getDefault());
        Date date = new Date(System.currentTimeMillis());
        faceInfo.time = simpleDateFormat.format(date);

        faceInfo.os = 2;
        faceInfo.osVersion = AndroidVersion.getReleaseVersion();
        faceInfo.machine = Build.MODEL;
        faceInfo.version = getSuiteVersion();
        faceInfo.faceActionInfo = faceActionInfos;
        faceInfo.faceLightingInfo = faceLightingInfos;
        disposables = new CompositeDisposable();
    }

    /**
     * Failures are only printed, so construction continues even when the old directory cannot be
     * removed.
     */
    private void clearOldImages() {
        try {
            FileUtils.deleteRecursively(new File(originDir), true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON is written into originDir first so the zip includes it. Any old zip is deleted
     * before zipping. It returns false if either file is missing or empty, and otherwise returns
     * whether any images were captured.
     */
    private Boolean saveJsonAndZip() throws Exception {
        File jsonFile = new File(jsonPath);
        FileOps.writeStringToFile(faceInfo.toJson(), jsonFile);
        LogHelper.debug("FaceRecognizeHelper", "save : " + jsonFile.getAbsolutePath());

        if (jsonFile.exists() && jsonFile.length() != 0) {
            if (FileUtils.fileExists(zipPath)) {
                FileUtils.deleteQuietly(zipPath);
            }
            ZipUtils.zipDirectory(originDir, zipPath);
            LogHelper.debug("FaceRecognizeHelper", "zip : " + originDir + " , " + zipPath + " , " + new File(originDir).isDirectory());

            File zipFile = new File(zipPath);
            if (zipFile.exists() && zipFile.length() != 0) {
                return hasCapturedImages();
            } else {
                LogHelper.debug("FaceRecognizeHelper", "save : " + zipFile.getAbsolutePath() + ",length == 0");
                return false;
            }
        } else {
            LogHelper.debug("FaceRecognizeHelper", "save : " + jsonFile.getAbsolutePath() + ",length == 0");
            return false;
        }
    }

    /**
     * Called on the main thread, as set by observeOn in tryFinish. The event always carries
     * zipPath, even on failure.
     */
    private void postDoneEvent(Boolean isSuccess) throws Exception {
        EventBusUtils.post(new FaceRecognizeDoneEvent(isSuccess, zipPath));
    }

    /**
     * Resolves the file by name inside originDir, the same path writeImageFile used.
     */
    private Boolean deleteImageFile(FaceInfo.FaceLightingInfo faceLightingInfo) throws Exception {
        String fileName = originDir + faceLightingInfo.name;
        return FileUtils.deleteFile(new File(fileName));
    }

    /**
     * Only decrements and does not call tryFinish.
     */
    private void onDeleteDone(Boolean success) throws Exception {
        pendingTasks.decrementAndGet();
        LogHelper.debug("FaceRecognizeHelper", "当前图片删除结束：" + pendingTasks.get());
    }

    private void onDeleteError(Throwable throwable) throws Exception {
        throwable.printStackTrace();
        pendingTasks.decrementAndGet();
    }

    /**
     * Creates originDir on demand and replaces any same-named file. The image is rotated, mirrored
     * unless the last frame was realtime, and saved as JPEG at quality 70. It returns true even
     * after an IOException or a failed createNewFile, so onSaveDone still decrements the counter.
     */
    private Boolean writeImageFile(FaceInfo.FaceLightingInfo faceLightingInfo, byte[] frameData) throws Exception {
        FileOutputStream fos = null;
        File dir = new File(originDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String name = originDir + faceLightingInfo.name;
        File imageFile = new File(name);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        try {
            if (imageFile.createNewFile()) {
                byte[] rotatedData = rotateNv21(frameData, frameWidth, frameHeight);
                if (!flipped) {
                    // Passes the swapped sizes because the rotated buffer is frameHeight wide and
                    // frameWidth tall.
                    rotatedData = mirrorNv21(rotatedData, frameHeight, frameWidth);
                }
                fos = new FileOutputStream(imageFile);
                YuvImage yuvImage = new YuvImage(rotatedData, ImageFormat.NV21, frameHeight, frameWidth, null);
                yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 70, fos);
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Opens a new lighting segment whose window starts 10 ms after now. Only frames whose
     * timestamp is strictly later count, and the window stays open until touchQueue sets an end.
     */
    public void startQueue() {
        PriorityQueue<FaceInfo.FaceLightingInfo> queue = newLightingQueue();
        TimeWindow timeWindow = new TimeWindow();
        timeWindow.startTime = System.currentTimeMillis() + 10;
        queueTimes.put(queue, timeWindow);
        lightingQueues.add(queue);
    }

    /**
     * Sets or extends the end of the newest queue's window. Repeated calls push the end later.
     */
    public void touchQueue() {
        TimeWindow timeWindow = queueTimes.get(getCurrentQueue());
        if (timeWindow != null) {
            timeWindow.endTime = System.currentTimeMillis() + 10;
        }
    }

    /**
     * Disposing cancels outstanding saves and deletes, so their callbacks may never adjust
     * pendingTasks. The counters are reset to 0.
     */
    public void release() {
        if (faceSuite != null) {
            faceSuite.release();
        }
        actionQueue.clear();
        faceActionInfos.clear();
        faceLightingInfos.clear();
        imageIndex = 0;
        actionIndex = 0;
        disposables.dispose();
        savedMd5s.clear();
    }

    /**
     * Only sets the flag. Finishing still needs the last pending save to complete or an explicit
     * tryFinish call.
     */
    public void finishCollect() {
        collectFinished.set(true);
    }

    public void setVideoSize(int width, int height) {
        faceInfo.videoWidth = width;
        faceInfo.videoHeight = height;
    }

    /**
     * An action of -9999 leaves the action as it is, and -1 turns on bypass instead. A top-K of -1
     * leaves the quality default in place. The SDK params are unboxed into a float array for the
     * suite.
     */
    public void setDetectParams(FaceDetectActionParamV2 params) {
        if (params == null) {
            return;
        }
        detectParams = params;
        LogHelper.debug("FaceRecognizeHelper", "topk:" + getTopK());

        qualityParams = new FaceQualityParams();
        if (params.getCurrentFaceAction() != -9999) {
            if (params.getCurrentFaceAction() == -1) {
                bypassAction = true;
            } else {
                qualityParams.currentFaceAction = params.getCurrentFaceAction();
            }
        }
        if (params.getSendImageTopK() != -1) {
            qualityParams.sendImageTopK = params.getSendImageTopK();
        }
        List<Float> sdkParams = params.getSdkParams();
        float[] arr = new float[sdkParams.size()];
        for (int i = 0; i < sdkParams.size(); i++) {
            arr[i] = sdkParams.get(i);
        }
        faceSuite.setFaceParamsV1(arr);
    }

    public void setBypassAction(boolean bypassAction) {
        this.bypassAction = bypassAction;
    }

    /**
     * Runs only when no file work is pending and collection is finished. An empty first queue is
     * dropped. Each remaining queue is copied, and entries whose name does not parse as "<n>.jpg"
     * are skipped. The entries are then trimmed, de-duplicated by file MD5, and stored under their
     * index keys before the JSON and zip are written.
     */
    public void tryFinish() {
        if (pendingTasks.get() == 0 && collectFinished.get()) {
            faceInfo.optimalFrameList = new ArrayList<>();
            if (lightingQueues != null && (lightingQueues.get(0) == null || lightingQueues.get(0).size() == 0)) {
                lightingQueues.remove(0);
            }
            for (int i = 0; i < lightingQueues.size(); i++) {
                List<FaceInfo.FaceLightingInfo> queueList = new ArrayList<>(lightingQueues.get(i));
                List<Pair<String, FaceInfo.FaceLightingInfo>> existingList = new ArrayList<>();
                for (FaceInfo.FaceLightingInfo f : queueList) {
                    LogHelper.debug("FaceRecognizeHelper", "lightingInfo : " + f.name + f.faceScore);
                    try {
                        int index = Integer.parseInt(f.name.replaceAll("\\.jpg", ""));
                        existingList.add(new Pair("" + index, f));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The first and last queues keep only the highest-scoring element and delete the
                // rest from disk.
                if (i == 0 || i == lightingQueues.size() - 1) {
                    if (existingList.size() > 1) {
                        Pair<String, FaceInfo.FaceLightingInfo> bestInfo = existingList.get(0);
                        for (Pair<String, FaceInfo.FaceLightingInfo> p : existingList) {
                            if (p.second.faceScore > bestInfo.second.faceScore) {
                                bestInfo = p;
                            }
                        }
                        for (int k = 0; k < existingList.size(); k++) {
                            if (existingList.get(k) != bestInfo) {
                                deleteImageAsync(existingList.get(k).second);
                            }
                        }
                        existingList.clear();
                        existingList.add(bestInfo);
                    }
                }

                // Removes at most one entry, the first in copied order, even when more than six
                // remain.
                if (existingList.size() > 5) {
                    deleteImageAsync(existingList.remove(0).second);
                }

                // unique md5 images
                List<Pair<String, FaceInfo.FaceLightingInfo>> repeat = new ArrayList<>();
                for (Pair<String, FaceInfo.FaceLightingInfo> f : existingList) {
                    String md5 = Md5Util.fileMd5Hex(originDir + f.second.name);
                    if (savedMd5s.contains(md5)) {
                        repeat.add(f);
                    } else {
                        savedMd5s.add(md5);
                    }
                }
                if (repeat.size() > 0) {
                    existingList.removeAll(repeat);
                    for (int k = 0; k < repeat.size(); k++) {
                        if (repeat.get(k) == null || repeat.get(k).second == null) {
                            continue;
                        }
                        deleteImageAsync(repeat.get(k).second);
                        LogHelper.debug("检查图片md5", "重复了，name:" + repeat.get(k).second.name);
                    }
                }

                // The key is the numeric part of the name. For example, "7.jpg" is stored as "7"
                // both in the lighting map and in optimalFrameList.
                for (Pair<String, FaceInfo.FaceLightingInfo> f : existingList) {
                    try {
                        faceLightingInfos.put(f.first, f.second);
                        faceInfo.optimalFrameList.add(f.first);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Zipping runs on io and the result is posted on the main thread. Errors are only
            // printed, so no done event is posted for them.
            Disposable disposable = AsyncTasks.fromCallable(this::saveJsonAndZip)
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::postDoneEvent, Throwable::printStackTrace);
            disposables.add(disposable);
        }
    }

    /**
     * The suite receives height before width, as it expects. flipped is updated from realtime only
     * after detection. The method returns the raw status so the caller can react to it.
     */
    public int detectFrame(int frameType, int width, int height, int imageLength, boolean realtime,
                           final float[] rectVec, boolean active, int detectMode, RgbItem rgbItem) {
        PriorityQueue<FaceInfo.FaceLightingInfo> lightingInfos = getCurrentQueue();
        this.detectMode = detectMode;
        this.frameWidth = width;
        this.frameHeight = height;
        FrameHolder holder = frameHolder;
        boolean effective = isQueueActive(lightingInfos, holder.timestamp);
        byte[] frameData = holder.data;
        FaceStatus faceStatus = faceSuite.faceDetectStatus(frameType, frameData, height, width, imageLength,
                realtime, rectVec, active, bypassAction);
        flipped = realtime;
        handleFaceStatus(faceStatus, frameData, rectVec, rgbItem, lightingInfos, effective, holder.timestamp);
        return faceStatus.current_face_status;
    }

    /**
     * Returns -1 when no params have been set.
     */
    public int getCurrentFaceAction() {
        if (qualityParams != null) {
            return qualityParams.currentFaceAction;
        }
        return -1;
    }

    /**
     * Creates a queue on demand when none exists. That queue has no time window, so isQueueActive
     * is false for it.
     */
    public PriorityQueue<FaceInfo.FaceLightingInfo> getCurrentQueue() {
        if (lightingQueues.isEmpty()) {
            lightingQueues.add(newLightingQueue());
        }
        return lightingQueues.get(lightingQueues.size() - 1);
    }

    /**
     * Falls back to 30 when no params have been set.
     */
    public int getFaceActionMaxTime() {
        if (detectParams != null) {
            return detectParams.getFaceActionMaxTime();
        }
        return 30;
    }

    /**
     * Orders by ascending faceScore, so peek() and poll() give the weakest frame. Null entries
     * compare as equal.
     */
    public PriorityQueue<FaceInfo.FaceLightingInfo> newLightingQueue() {
        return new PriorityQueue<>(8, new Comparator<FaceInfo.FaceLightingInfo>() {
            @Override
            public int compare(FaceInfo.FaceLightingInfo lhs, FaceInfo.FaceLightingInfo rhs) {
                if (lhs == null || rhs == null) {
                    return 0;
                } else {
                    if (lhs.faceScore - rhs.faceScore != 0) {
                        // Example: lhs 0.4 and rhs 0.9 give rhs-lhs = 0.5 > 0, so the result is -1
                        // and the lower score comes first.
                        return rhs.faceScore - lhs.faceScore > 0 ? -1 : 1;
                    } else {
                        return 0;
                    }
                }
            }
        });
    }

    /**
     * Returns an empty string once the suite is absent.
     */
    public String getSuiteVersion() {
        if (faceSuite != null) {
            return faceSuite.getVersion();
        }
        return "";
    }

    // 帧时间晚于队列开始时间（且早于结束时间，如已设置）时，队列处于采集状态
    public boolean isQueueActive(PriorityQueue<FaceInfo.FaceLightingInfo> queue, long frameTimestamp) {
        TimeWindow timeWindow = queueTimes.get(queue);
        if (timeWindow != null) {
            if (timeWindow.endTime == 0 && timeWindow.startTime < frameTimestamp) {
                return true;
            }
            if (timeWindow.endTime > timeWindow.startTime && frameTimestamp > timeWindow.startTime && frameTimestamp < timeWindow.endTime) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void process(Frame frame, byte[] data, long timestamp) {
        frameHolder = new FrameHolder();
        frameHolder.data = data;
        frameHolder.timestamp = timestamp;
    }

    /**
     * An endTime of 0 means the window has not been closed yet.
     */
    private static class TimeWindow {
        long startTime = 0;
        long endTime = 0;
    }

    /**
     * Pairs one frame's bytes with that frame's timestamp.
     */
    private static class FrameHolder {
        byte[] data;
        long timestamp;
    }
}
