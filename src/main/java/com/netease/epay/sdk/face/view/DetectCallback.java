/*
 * Each implementation pairs a hook run ahead of the engine's frame with a handler for that frame's
 * DetectInfo.
 */
package com.netease.epay.sdk.face.view;

import com.sensetime.library.finance.liveness.DetectInfo;

/**
 * The liveness page's phase: what to tell the engine before a frame, and what to do with its result.
 */
public interface DetectCallback {
    void beforeDetect();

    void onDetect(DetectInfo detectInfo);
}
