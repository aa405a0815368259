// Stand-in for the SenseTime brick's interactive-liveness screen (SenseTime's engine and the camera, which
// no registry serves). No camera here: when the screen comes to the front the engine reports
// STID_E_CAMERA_ERROR, and the screen's own failure handling ends the flow; a pass never comes, so
// successExit is not called. Dialogs go through the holder the subclass sets.
package com.netease.epay.brick.stface;

import android.os.Bundle;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.stface.util.ResultCodeUtil;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

import org.json.JSONArray;

import java.util.List;
import java.util.Map;

public class MotionLivenessActivity extends FragmentActivity {

    public interface IDialogHolder {
        void showSingleButtonDialog(String code, String msg, String btnText, Runnable onClick);

        void showRetryDialog(String msg, Runnable retry, Runnable cancel);
    }

    public static class DialogHolder {
        IDialogHolder holder;

        public void setDialogHolder(IDialogHolder holder) {
            this.holder = holder;
        }

        public void showRetryDialog(String msg, Runnable retry, Runnable cancel) {
            holder.showRetryDialog(msg, retry, cancel);
        }
    }

    protected final DialogHolder mDialogHolder = new DialogHolder();
    protected int[] mSequences;
    protected int mCurrentMotionIndex;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSequences = getIntent().getIntArrayExtra("extra_sequences");
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) {
            rebegin();
        }
    }

    protected void rebegin() {
        mCurrentMotionIndex = 0;
        failWithResultCode(ResultCode.STID_E_CAMERA_ERROR, null);
    }

    protected void dataCollect(String action, Map<String, String> properties) {
        dataCollect(action, null, properties);
    }

    protected void dataCollect(String action, String subAction, Map<String, String> properties) {
    }

    protected void showSingleButtonDialog(final String code, final String msg, String btnText) {
        mDialogHolder.holder.showSingleButtonDialog(code, msg, btnText, new Runnable() {
            @Override
            public void run() {
                finishFace(code, msg, null);
            }
        });
    }

    public void successExit(String facedata, byte[] mFacedata, String signature, List<byte[]> bestImgs) {
    }

    public void failWithResultCode(ResultCode resultCode, String requestId) {
        failExit(ResultCodeUtil.getErrorCode(resultCode), ResultCodeUtil.getErrorMessage(this, resultCode));
    }

    public void failExit(String errorCode, String errorMsg) {
        finishFace(errorCode, errorMsg, null);
    }

    protected void finishFace(String errorCode, String errorMsg, String liveness) {
        finish();
    }

    protected JSONArray getLivenessImgs(List<byte[]> images) {
        JSONArray array = new JSONArray();
        for (byte[] image : images) {
            array.put(Base64.encodeToString(image, Base64.NO_WRAP));
        }
        return array;
    }
}
