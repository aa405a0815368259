/*
 * Observers declare their urls through focusUrls, a raw List, and are passed NpmInfo objects.
 */
package com.netease.epay.sdk.base.npm;

import java.util.List;

/**
 * Told the network timings (NpmInfo) of the requests to the urls it focuses on ("*" for all).
 */
public interface NpmObserver {
    List focusUrls();

    void onNpmInfo(NpmInfo npmInfo);
}
