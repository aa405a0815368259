/*
 * Shows a two-button message dialog whose text comes from the callback, with an optional close
 * icon and an optional clickable link inside the message. getInstance stores the close flag in the
 * fragment arguments and the callback in a field. onViewCreated reads the flag to show or hide the
 * close icon, and setMessage builds the text, turning the callback's link title into a span when
 * the message contains it.
 */
package com.netease.epay.sdk.base.view;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.simpleimpl.TwoBtnFragCallback;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.EpayClickableSpan;

/**
 * 密码错误dialog
 */

public class PwdErrorTipFragment extends TwoButtonMessageFragment {

    /**
     * Arguments key for the close-icon flag.
     */
    public static final String KEY_SHOWCLOSE = "KEY_SHOWCLOSE";

    private boolean showClose = false;

    /**
     * showClose goes through the arguments Bundle, while the callback is assigned straight to the
     * field.
     */
    public static PwdErrorTipFragment getInstance(TwoBtnFragCallback callback, boolean showClose) {
        PwdErrorTipFragment pwdErrorTipFragment = new PwdErrorTipFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean(KEY_SHOWCLOSE, showClose);
        pwdErrorTipFragment.setArguments(bundle);
        pwdErrorTipFragment.callback = callback;
        return pwdErrorTipFragment;
    }

    @Override
    protected View getInflaterLayout(LayoutInflater inflater) {
        return inflater.inflate(R.layout.epaysdk_frag_pwd_error_tip, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no arguments showClose stays false and the icon is hidden.
        Bundle bundle = getArguments();
        if (bundle != null) {
            showClose = bundle.getBoolean(KEY_SHOWCLOSE, false);
        }

        ImageView ivClose = view.findViewById(R.id.iv_frag_close_c);
        if (showClose) {
            ivClose.setVisibility(View.VISIBLE);
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing through the icon only dismisses; no callback method is called.
                    dismissAllowingStateLoss();
                }
            });
        } else {
            ivClose.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setMessage(TextView tvTitle) {
        // Relies on callback being set, as getInstance does.
        String msg = callback.getMsgWithCode();
        if (!TextUtils.isEmpty(callback.getTextLinkTitle()) && msg.indexOf(callback.getTextLinkTitle()) >= 0) {
            // The link title is only made clickable when it occurs in the message.
            int linkTitleStart = msg.indexOf(callback.getTextLinkTitle());
            SpannableString spannableString = new SpannableString(msg);
            // The span covers the first match: msg "Wrong password, Forgot password?" with title
            // "Forgot password?" starts at 16 and spans 16 to 32.
            spannableString.setSpan(new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_v2_text_link)) {
                @Override
                public void onClick(View widget) {
                    callback.linkTitleClick();
                    if (callback.autoDismiss()) {
                        dismissAllowingStateLoss();
                        // After an automatic dismiss the fragment drops its callback reference.
                        callback = null;
                    }
                }
            }, linkTitleStart, linkTitleStart + callback.getTextLinkTitle().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tvTitle.setText(spannableString);
            // LinkMovementMethod is what lets taps on the TextView reach the span's onClick.
            tvTitle.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            tvTitle.setText(msg);
        }
    }
}
