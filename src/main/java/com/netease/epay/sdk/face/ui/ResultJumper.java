/*
 * Holds an activity, a code and a message from construction and hands all three to
 * FaceExitUtil.finishFace when jump is called, so a result can be built before it is delivered.
 */
package com.netease.epay.sdk.face.ui;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.face.util.FaceExitUtil;

/**
 * Ends the face flow from a page with its result.
 */
class ResultJumper {
    private final FragmentActivity activity;
    private final String code;
    private final String msg;

    ResultJumper(FragmentActivity activity, String code, String msg) {
        this.activity = activity;
        this.code = code;
        this.msg = msg;
    }

    void jump() {
        FaceExitUtil.finishFace(activity, code, msg);
    }
}
