/*
 * A text view that acts as its own click listener. A tap opens NoSmsFragment as a dialog for the
 * current noSmsType and hands it the re-sign card action set by the page.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.NoSmsFragment;
import com.netease.epay.sdk.base.util.LogicUtil;

/**
 * "Didn't get the code?": a tap explains why, by the kind of SMS the page sends.
 */
@SuppressLint("AppCompatCustomView")
public class SmsErrorTextView extends TextView implements View.OnClickListener {
    private int noSmsType = NoSmsFragment.TYPE_EPAYSEND;
    private Runnable reSignCardAction;

    public SmsErrorTextView(Context context) {
        super(context);
        init();
    }

    public SmsErrorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Text from XML is kept; only an empty view gets the default prompt.
        if (getText() == null || getText().length() == 0) {
            setText("收不到验证码？");
        }
        setOnClickListener(this);
    }

    public void setNoSmsType(int type) {
        this.noSmsType = type;
    }

    public void setReSignCardAction(Runnable action) {
        this.reSignCardAction = action;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = (FragmentActivity) LogicUtil.getActivityFromView(this);
        // When no activity can be found from the view, the tap does nothing.
        if (activity == null) {
            return;
        }
        NoSmsFragment fragment = NoSmsFragment.getInstance(noSmsType, null);
        // The action may still be null if the page never set one.
        fragment.setReSignCardAction(reSignCardAction);
        // The tag names this fragment in the activity's fragment manager.
        fragment.show(activity.getSupportFragmentManager(), "noSmsFragment");
    }
}
