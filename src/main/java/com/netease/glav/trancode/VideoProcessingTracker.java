package com.netease.glav.trancode;

import com.netease.glav.record.cameraview.VideoResult;

import java.util.HashSet;
import java.util.Set;

/**
 * The recordings started and not yet reported (taken or failed), by their file path.
 */
public class VideoProcessingTracker {
    private final Set<String> pending = new HashSet<>();

    public synchronized void takeVideo(String path) {
        pending.add(path);
    }

    public synchronized void onVideoResult(VideoResult result) {
        remove(result);
    }

    public synchronized void onVideoFailure(VideoResult result, Throwable t) {
        remove(result);
    }

    public synchronized boolean isAllVideoDone() {
        return pending.isEmpty();
    }

    private void remove(VideoResult result) {
        if (result != null && result.getFile() != null) {
            pending.remove(result.getFile().getAbsolutePath());
        }
    }
}
