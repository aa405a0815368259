package com.netease.epay.sdk.base.ui;

/**
 * Marks an SdkFragment shown full screen.
 */
public interface IFullScreenFragment {
}
