/*
 * Holds shared exit callbacks: SDK_EXIT hands SdkExitKeeper's success and failure on to ExitUtil,
 * and EXIT_CALLBACK turns a message fragment's callback into a failed exit with the same code and
 * message.
 */
package com.netease.epay.sdk;

import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;

/**
 * The SDK's exits: SDK_EXIT ends the business with its result (ExitUtil), EXIT_CALLBACK ends it with a
 * failure once its message was shown.
 */
public class Constants {

    public static final SdkExitKeeper.ExitCallback SDK_EXIT = new SdkExitKeeper.ExitCallback() {
        @Override
        public void exitSucc(String code, String msg) {
            // The success code and message are not passed on; ExitUtil only learns that the
            // business succeeded.
            ExitUtil.successCallback();
        }

        @Override
        public void exitFailed(String code, String msg, Object data) {
            ExitUtil.failCallback(code, msg, data);
        }
    };

    public static final OnlyMessageFragment.IOnlyMessageCallback EXIT_CALLBACK = new OnlyMessageFragment.IOnlyMessageCallback() {
        @Override
        public void callback(String code, String msg) {
            SdkExitKeeper.callExitFailed(code, msg);
        }
    };

    /**
     * Why a web page was finished.
     */
    public enum ActivityFinishReason {
        NORMAL, ERROR_PARAM, ERROR_PAGE
    }
}
