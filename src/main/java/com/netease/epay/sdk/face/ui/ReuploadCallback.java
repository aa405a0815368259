/*
 * Backs the retry dialog shown after a failed validation, with a retry question as its title and
 * the server's retdesc as its message. Cancel tracks the choice and returns to the begin screen
 * with the server code. Confirm tracks it and sends the same params callback again through
 * validateLivenessInfo.
 */
package com.netease.epay.sdk.face.ui;

import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TitleMsg2BtnFragment;
import com.netease.epay.sdk.face.R;

class ReuploadCallback implements TitleMsg2BtnFragment.ITitleTwoBtnFragCallback {
    final LivenessValidateCallback owner;
    final NewBaseResponse response;

    ReuploadCallback(LivenessValidateCallback val, NewBaseResponse newBaseResponse) {
        super();
        this.owner = val;
        this.response = newBaseResponse;
    }

    @Override
    public String getTitle() {
        return "失败，是否重试？";
    }

    @Override
    public String getMsg() {
        return this.response.retdesc;
    }

    @Override
    public String getLeft() {
        return this.owner.activity.getResources().getString(R.string.epaysdk_cancel);
    }

    @Override
    public String getRight() {
        return this.owner.activity.getResources().getString(R.string.epaysdk_ok);
    }

    @Override
    public void leftClick() {
        this.owner.activity.trackEvent("cancelReupload", null);
        this.owner.jumpToError(this.response.retcode, this.response.retdesc);
    }

    @Override
    public void rightClick() {
        this.owner.activity.trackEvent("reupload", null);
        this.owner.activity.validateLivenessInfo(this.owner.callback);
    }
}
