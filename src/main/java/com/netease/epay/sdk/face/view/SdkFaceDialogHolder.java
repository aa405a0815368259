/*
 * Implements the liveness page's dialog hook with the SDK's own fragments, shown in the given
 * activity: OnlyMessageFragment for one button and RetryFragment for a choice. Each button runs
 * the Runnable the caller passed, and these are run without a null check, so callers pass non-null
 * runnables.
 */
package com.netease.epay.sdk.face.view;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.stface.MotionLivenessActivity;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.fragment.RetryFragment;

/**
 * The SenseTime pages' dialogs in the SDK's look: a message with one button, and the retry dialog.
 */
public class SdkFaceDialogHolder implements MotionLivenessActivity.IDialogHolder {
    private final FragmentActivity activity;

    public SdkFaceDialogHolder(FragmentActivity activity) {
        this.activity = activity;
    }

    @Override
    public void showSingleButtonDialog(String code, String msg, String btnText, final Runnable onClick) {
        LogicUtil.showFragmentInActivity(OnlyMessageFragment.newInstance(code, msg, btnText,
                new OnlyMessageFragment.IOnlyMessageCallback() {
                    @Override
                    public void callback(String code, String msg) {
                        // The code and message the fragment hands back are ignored; the click only
                        // runs onClick.
                        onClick.run();
                    }
                }), activity);
    }

    @Override
    public void showRetryDialog(String msg, final Runnable retry, final Runnable cancel) {
        LogicUtil.showFragmentInActivity(RetryFragment.getInstance(msg, new RetryFragment.ITitleTwoBtnFragCallback() {
            // The left button is cancel and the right is confirm, and the click handlers keep that
            // pairing: left runs cancel and right runs retry.
            @Override
            public String getLeft() {
                return activity.getString(R.string.epaysdk_cancel);
            }

            @Override
            public String getRight() {
                return activity.getString(R.string.epaysdk_confirm);
            }

            @Override
            public void leftClick() {
                cancel.run();
            }

            @Override
            public void rightClick() {
                retry.run();
            }
        }), activity);
    }
}
