package com.netease.epay.sdk.base.ui;

/**
 * A pay dialog page: FragmentDialogActivity starts a fresh page history with it.
 */
public interface IPayDialogFragment {
}
