/*
 * Wraps a CameraView to drive preview, photo and video capture, flash and camera switching, and
 * passes background music to an optional player. startVideoPreview attaches the view and installs
 * a size selector and a completion listener. After that, resume and stopVideoPreview open and
 * close the camera, and destroyVideoPreview releases it. The selector picks one preview size
 * through GLGetPreviewParaUtil and sets the matching bit rate. Recorded paths and their results
 * flow into a VideoProcessingTracker, so callers can ask whether every video has finished.
 */
package com.netease.glav.record;

import android.content.Context;
import android.os.Build;

import com.netease.glav.CameraPreviewCallBack;
import com.netease.glav.record.cameraview.CameraListener;
import com.netease.glav.record.cameraview.CameraView;
import com.netease.glav.record.cameraview.FrameProcessor;
import com.netease.glav.record.cameraview.Size;
import com.netease.glav.record.cameraview.SizeSelector;
import com.netease.glav.record.cameraview.VideoRecorder;
import com.netease.glav.record.cameraview.VideoResult;
import com.netease.glav.record.options.Facing;
import com.netease.glav.record.options.Flash;
import com.netease.glav.record.options.Mode;
import com.netease.glav.trancode.VideoProcessingTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MediaRecord {
    private Context mContext;
    private CameraView mCameraView;
    private MediaRecordPara mediaRecordPara;
    /**
     * Holds each path given to startRecord plus the success and failure callbacks, which
     * isAllVideoDone queries.
     */
    private VideoProcessingTracker mVideoProcessingTracker = new VideoProcessingTracker();
    /**
     * Fixed at HIGH here; it only matters on the quality-bounds path of getPreviewSize.
     */
    private GLVideoQuality mVideoQuality = GLVideoQuality.HIGH;
    private MusicPlayerImp mMusicPlayerImp;

    /**
     * Minimum gap in milliseconds between camera flips. The timestamp starts at 0, so the first
     * flip always passes.
     */
    private static final long SWITCH_CAMERA_INTERVAL = 2100;
    private long swctchCameraTime = 0;

    public static class MediaRecordPara {
        private Context context;

        public Context getContext() {
            return context;
        }

        public void setContext(Context context) {
            this.context = context;
        }
    }


    public static class VideoPara {

    }

    public interface MusicPlayerImp{
        void start(String musicPath);
        void resume();
        void pause();
        void stop();
        void setMusicVolume(float volume);
    }

    public MediaRecord(MediaRecordPara mediaRecordPara) {
        this.mediaRecordPara = mediaRecordPara;
    }

    public void unInit() {
    }

    /**
     * Forwards each video result or failure to the tracker after the base handling;
     * startVideoPreview registers it.
     */
    private CameraListener videoTakingCompleteListener = new CameraListener() {

        @Override
        public void onVideoFailure(VideoResult result, Throwable t) {
            super.onVideoFailure(result, t);
            mVideoProcessingTracker.onVideoFailure(result, t);
        }

        @Override
        public void onVideoTaken(VideoResult result) {
            super.onVideoTaken(result);
            mVideoProcessingTracker.onVideoResult(result);
        }
    };

    /**
     * Must run before the guarded methods, which return silently until a view is attached. It only
     * configures size selection, the listener, picture mode and facing; resume() opens the camera.
     */
    public void startVideoPreview(CameraView cameraView, boolean isFrontCamera, VideoPara videoPara) {
        this.mCameraView = cameraView;
        this.mCameraView.setPreviewStreamSize(previewSizeSelector);
        this.mCameraView.addCameraListener(videoTakingCompleteListener);
        this.mCameraView.setMode(Mode.PICTURE);
        this.mCameraView.setFacing(isFrontCamera ? Facing.FRONT : Facing.BACK);

    }

    public void resume() {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.open();
    }

    public void stopVideoPreview() {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.close();
    }

    /**
     * No null guard: before startVideoPreview this throws NullPointerException, as do the isTaking
     * queries and postOnGLThread.
     */
    public void destroyVideoPreview(){
        mCameraView.destroy();
    }

    public void addCameraViewListener(CameraListener listener) {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.addCameraListener(listener);
    }

    public boolean isTakingSnapShotVideo() {
        return mCameraView.isTakingSnapShotVideo();
    }

    public boolean isTakingVideo() {
        return mCameraView.isTakingVideo();
    }

    public boolean isTakingPicture() {
        return mCameraView.isTakingPicture();
    }

    public void takePicture() {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.takePictureSnapshot();
    }

    /**
     * Defaults are record_time 100000, captureStartTime 0 and no duration listener.
     */
    public void startRecord(String path) {
        startRecord(path, 100000, 0, null);
    }

    public void startRecord(String path, int record_time, long captureStartTime, VideoRecorder.VideoDurationFinishListener videoDurationFinishListener) {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.takeVideoSnapshot(new File(path), record_time, captureStartTime, videoDurationFinishListener);
        // Registering the path with the tracker lets isAllVideoDone wait for its result.
        mVideoProcessingTracker.takeVideo(path);
    }

    public void stopRecord() {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.stopVideo();
    }

    public void switchCamera() {
        if (isMediaRecordIllegal()) {
            return;
        }
        long time = System.currentTimeMillis();
        // Calls inside the window are dropped without touching the timestamp, so the window runs
        // from the last accepted flip.
        if (time - swctchCameraTime < SWITCH_CAMERA_INTERVAL) {
            return;
        }
        swctchCameraTime = time;
        mCameraView.toggleFacing();
        // Facing is read after the toggle, so the flash is forced off when landing on the front
        // camera.
        if (mCameraView.getFacing() == Facing.FRONT) {
            if (mCameraView.getFlash() != Flash.OFF) {
                setFlash(false);
            }
        }
    }

    public void setFlash(boolean on) {
        if (isMediaRecordIllegal()) {
            return;
        }
        Flash flash = on ? Flash.TORCH : Flash.OFF;
        mCameraView.setFlash(flash);
    }

    public void setMode(boolean isVideoMod) {
        if (isMediaRecordIllegal()) {
            return;
        }
    }

    public boolean isAllVideoDone() {
        return mVideoProcessingTracker.isAllVideoDone();
    }

    /**
     * Narrows the offered sizes to the one chosen size and sets the bit rate from it. When no size
     * qualifies, it returns the full list and sets the default bit rate. On an exception, it logs
     * and returns the full list.
     */
    private SizeSelector previewSizeSelector = new SizeSelector() {
        @Override
        public List<Size> select(List<Size> sizes) {
            List<Size> selectedSizes;
            try {
                selectedSizes = new ArrayList<>();
                Size selectSize = getPreviewSize(sizes);
                if (selectSize != null) {
                    selectedSizes.add(selectSize);
                    //设置码率
                    if (mCameraView != null)
                        mCameraView.setVideoBitRate(GLGetPreviewParaUtil.getVideoBitRate(selectSize));
                    return selectedSizes;
                }
                //设置码率
                if (mCameraView != null)
                    mCameraView.setVideoBitRate(GLGetPreviewParaUtil.getVideoBitRate(null));
                return sizes;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return sizes;

        }
    };

    private Size getPreviewSize(List<Size> sizes) {
        if (isQualityPreviewSize()) {
            return GLGetPreviewParaUtil.getPreviewSize(mVideoQuality, sizes);
        } else {
            //选择手机宽高比最接近的流尺寸
            return GLGetPreviewParaUtil.getStreamSizeApproachScreen(sizes);
        }
    }

    /**
     * Returns true for the listed model and brand strings, which then use quality bounds; other
     * devices match the screen aspect ratio. An exception while reading Build falls back to true.
     */
    private boolean isQualityPreviewSize() {
        try {
            String model = Build.MODEL;
            String phoneBrand = Build.BRAND;

            if ("V1813A".equals(model)) {
                return true;
            }
            if ("OPPO".equals(phoneBrand) && "PDBM00".equals(model)) {
                return true;
            }
            if ("vivo".equals(phoneBrand)) {
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    public CameraView getCameraView() {
        return mCameraView;
    }

    private boolean isMediaRecordIllegal() {
        return mCameraView == null;
    }

    /**
     * 在gl线程中执行
     */
    public void postOnGLThread(Runnable record) {
        mCameraView.postOnGLThread(record);
    }

    public void addFrameProcessor(FrameProcessor frameProcessor) {
        if (isMediaRecordIllegal()) {
            return;
        }
        mCameraView.addFrameProcessor(frameProcessor);
    }

    /**
     * Returns 0 when no camera view is attached.
     */
    public int getCameraOrientationOnStart() {
        if (mCameraView == null)
            return 0;
        return mCameraView.getCameraOrientationOnStart();
    }

    /**
     * The player is optional; each music method is a no-op until one is set.
     */
    public void setMusicPlayerImp(MusicPlayerImp musicPlayerImp) {
        this.mMusicPlayerImp = musicPlayerImp;
    }

    public void setMusicVolume(float volume){
        if(mMusicPlayerImp != null){
            mMusicPlayerImp.setMusicVolume(volume);
        }
    }

    public void startPlayMusic(String musicPath){
        if(mMusicPlayerImp != null){
            mMusicPlayerImp.start(musicPath);
        }
    }

    public void pausePlayMusic(){
        if(mMusicPlayerImp != null){
            mMusicPlayerImp.pause();
        }
    }

    public void resumePlayMusic(){
        if(mMusicPlayerImp != null){
            mMusicPlayerImp.resume();
        }
    }

    public void stopPlayMusic(){
        if(mMusicPlayerImp != null){
            mMusicPlayerImp.stop();
        }
    }

    public void setCameraPreviewCallBack(CameraPreviewCallBack cameraPreviewCallBack){
        if(isMediaRecordIllegal()){
            return;
        }
        mCameraView.setCameraPreviewCallBack(cameraPreviewCallBack);
    }
}
