/*
 * Stand-in for the camera library the video recorder is built on (glav.record.cameraview, a camera view
 * that no registry serves). The camera is a device: here it opens without a camera, so no frame and no
 * preview texture arrive; a video snapshot records through Android's MediaRecorder.
 */
package com.netease.glav.record.cameraview;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.netease.glav.CameraPreviewCallBack;
import com.netease.glav.record.options.Facing;
import com.netease.glav.record.options.Flash;
import com.netease.glav.record.options.Mode;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraView extends FrameLayout {
    private final List<CameraListener> listeners = new CopyOnWriteArrayList<>();
    private final List<FrameProcessor> frameProcessors = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private HandlerThread glThread;
    private Handler glHandler;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private Mode mode = Mode.PICTURE;
    private SizeSelector previewStreamSize;
    private CameraPreviewCallBack previewCallBack;
    private int videoBitRate;
    private boolean opened;
    private MediaRecorder recorder;
    private File videoFile;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** No camera device here: -1, as for a camera not yet opened. */
    public int getCameraId() {
        return -1;
    }

    public int getCameraOrientationOnStart() {
        return 0;
    }

    public void addCameraListener(CameraListener listener) {
        listeners.add(listener);
    }

    public void addFrameProcessor(FrameProcessor processor) {
        frameProcessors.add(processor);
    }

    public void setCameraPreviewCallBack(CameraPreviewCallBack callBack) {
        previewCallBack = callBack;
    }

    public void setPreviewStreamSize(SizeSelector selector) {
        previewStreamSize = selector;
    }

    public void setVideoBitRate(int bitRate) {
        videoBitRate = bitRate;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Facing getFacing() {
        return facing;
    }

    public void setFacing(Facing facing) {
        this.facing = facing;
    }

    public void toggleFacing() {
        facing = facing == Facing.FRONT ? Facing.BACK : Facing.FRONT;
    }

    public Flash getFlash() {
        return flash;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
    }

    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
        if (recorder != null) {
            stopVideo();
        }
    }

    public void destroy() {
        close();
        if (glThread != null) {
            glThread.quitSafely();
            glThread = null;
            glHandler = null;
        }
    }

    /** Runs the task on the view's render thread (no GL context is made here). */
    public synchronized void postOnGLThread(Runnable task) {
        if (glHandler == null) {
            glThread = new HandlerThread("CameraViewGL");
            glThread.start();
            glHandler = new Handler(glThread.getLooper());
        }
        glHandler.post(task);
    }

    public boolean isTakingPicture() {
        return false;
    }

    public boolean isTakingVideo() {
        return recorder != null;
    }

    public boolean isTakingSnapShotVideo() {
        return recorder != null;
    }

    public void takePictureSnapshot() {
        for (CameraListener listener : listeners) {
            listener.onPictureTaken(new PictureResult());
        }
    }

    /**
     * Records to the file for at most maxDuration ms; the listener is told when duration ms have
     * passed, and stopVideo hands the result to the camera listeners.
     */
    public void takeVideoSnapshot(File file, int maxDuration, long duration,
                                  final VideoRecorder.VideoDurationFinishListener listener) {
        videoFile = file;
        recorder = new MediaRecorder();
        try {
            recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (videoBitRate > 0) {
                recorder.setVideoEncodingBitRate(videoBitRate);
            }
            recorder.setMaxDuration(maxDuration);
            recorder.setOutputFile(file.getAbsolutePath());
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            recorder.release();
            recorder = null;
            throw new IllegalStateException(e);
        }
        if (listener != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onFinish();
                }
            }, duration);
        }
    }

    public void stopVideo() {
        MediaRecorder current = recorder;
        if (current == null) {
            return;
        }
        recorder = null;
        VideoResult result = new VideoResult(videoFile);
        try {
            current.stop();
            current.release();
        } catch (RuntimeException e) {
            current.release();
            for (CameraListener listener : listeners) {
                listener.onVideoFailure(result, e);
            }
            return;
        }
        for (CameraListener listener : listeners) {
            listener.onVideoTaken(result);
        }
    }
}
