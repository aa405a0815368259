// Stand-in for SenseTime's older finance liveness library (an outside engine no registry serves): the
// liveness engine. It holds no model, so its start reports ERROR_MODEL_FILE_NOT_FOUND; a frame given to
// it shows no face, and it keeps no images.
package com.sensetime.library.finance.liveness;

import com.sensetime.library.finance.common.type.PixelFormat;
import com.sensetime.library.finance.common.type.Size;
import com.sensetime.library.finance.liveness.type.BoundInfo;

import java.util.ArrayList;
import java.util.List;

public class MotionLivenessApi {
    private static final MotionLivenessApi INSTANCE = new MotionLivenessApi();

    public static MotionLivenessApi getInstance() {
        return INSTANCE;
    }

    public LivenessCode prepare(int difficulty) {
        return LivenessCode.ERROR_MODEL_FILE_NOT_FOUND;
    }

    public boolean setMotion(int motion) {
        return false;
    }

    public DetectInfo detect(byte[] frame, PixelFormat format, Size frameSize, Size viewSize, int orientation, BoundInfo bound) {
        return new DetectInfo(DetectInfo.FaceState.MISSED, DetectInfo.FaceDistance.NORMAL, false);
    }

    public void stopDetect(boolean destroyResult, boolean destroyImages) {
    }

    public void release() {
    }

    public byte[] getLastDetectProtoBufData() {
        return new byte[0];
    }

    public List<byte[]> getLastDetectImages() {
        return new ArrayList<>();
    }
}
