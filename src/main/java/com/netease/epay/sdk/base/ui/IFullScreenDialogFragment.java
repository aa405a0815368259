package com.netease.epay.sdk.base.ui;

/**
 * Marks an SdkFragment whose dialog window fills the screen.
 */
public interface IFullScreenDialogFragment {
}
