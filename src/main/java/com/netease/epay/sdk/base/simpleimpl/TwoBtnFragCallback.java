/*
 * Every getter returns null and every click handler does nothing by default, so a subclass
 * overrides only what its dialog needs. getMsgWithCode merges getCode and getMsg through
 * ErrorCodeUtil.
 */
package com.netease.epay.sdk.base.simpleimpl;

import android.content.Context;

import com.netease.epay.sdk.base.error.ErrorCodeUtil;

/**
 * What a two-button dialog shows and does: its title, message (with the error code), buttons and
 * link.
 */
public abstract class TwoBtnFragCallback {

    public String getTitle() {
        return null;
    }

    public String getMsg() {
        return null;
    }

    public String getCode() {
        return null;
    }

    public String getMsgWithCode() {
        // Both parts come from the overridable getters, so a subclass that overrides only getMsg
        // and getCode gets the combined text here.
        return ErrorCodeUtil.appendStdCodeIfNeed(getCode(), getMsg());
    }

    public String getLeft() {
        return null;
    }

    public String getRight() {
        return null;
    }

    public void leftClick() {
    }

    public void rightClick() {
    }

    /**
     * Whether a button click closes the dialog.
     */
    public boolean autoDismiss() {
        return true;
    }

    public void onDismiss() {
    }

    public boolean onTextLinkUrlClick(Context context, String url) {
        // Returns false by default, meaning the link click is not handled here.
        return false;
    }

    public String getTextLinkTitle() {
        return null;
    }

    public void linkTitleClick() {
    }
}
