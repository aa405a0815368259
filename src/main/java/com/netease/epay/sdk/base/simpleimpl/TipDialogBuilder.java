/*
 * Declares a chained builder for tip dialogs: each setter returns the builder so calls can be
 * joined, and build yields the DialogFragment.
 */
package com.netease.epay.sdk.base.simpleimpl;

import androidx.fragment.app.DialogFragment;

public interface TipDialogBuilder {
    // 定义topImage
    public TipDialogBuilder topImage(int res);

    // 定义标题
    public TipDialogBuilder setTitle(String title);

    // 定义Msg
    public TipDialogBuilder setMsg(String msg);

    public TipDialogBuilder setShowPhoneLink(boolean isShow);

    // 获取dialog
    public DialogFragment build();
}
