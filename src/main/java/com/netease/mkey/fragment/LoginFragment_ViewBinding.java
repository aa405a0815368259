/*
 * Connects a LoginFragment to the views of its inflated layout. The constructor looks up each
 * required view by id, casts it where the field needs a concrete widget type, and stores it in the
 * fragment's field. It also attaches debounced click listeners that forward to onOtpRefreshClick
 * and onRecoverEkeyClick. unbind reverses this by clearing the fragment's fields and both
 * listeners, and it may run only once, because a second call finds target null and throws. The two
 * viewSource fields hold the clickable views only so that unbind can detach their listeners.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class LoginFragment_ViewBinding implements Unbinder {
    /**
     * Held from construction until unbind and null afterwards, which is how a repeated unbind is
     * detected.
     */
    private LoginFragment target;

    private View viewSource;
    private View viewSource2;

    public LoginFragment_ViewBinding(final LoginFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType throws if the id is absent under source or the view is not of the
        // given class; the quoted string names the field in that error message.
        target.mBackgroundImage = Utils.findRequiredViewAsType(source, R.id.background, "field 'mBackgroundImage'", ImageView.class);
        target.mOtpBlock = Utils.findRequiredView(source, R.id.otp_block, "field 'mOtpBlock'");
        target.mReactivateBlock = Utils.findRequiredView(source, R.id.recover_ekey_block, "field 'mReactivateBlock'");
        target.mQrCodeLoginButton = Utils.findRequiredView(source, R.id.qrcode_login_button, "field 'mQrCodeLoginButton'");
        target.mQrCodeImageBg = Utils.findRequiredViewAsType(source, R.id.qrcode_image_bg, "field 'mQrCodeImageBg'", ImageView.class);
        target.mQrCodeImage = Utils.findRequiredView(source, R.id.qrcode_image, "field 'mQrCodeImage'");
        target.mOtpHintView = Utils.findRequiredViewAsType(source, R.id.otp_hint, "field 'mOtpHintView'", TextView.class);
        // A single lookup serves both the mOtpRefreshView field and the click handler, so the
        // description string names both of them for the error message.
        view = Utils.findRequiredView(source, R.id.otp_refresh, "field 'mOtpRefreshView' and method 'onOtpRefreshClick'");
        target.mOtpRefreshView = view;
        viewSource = view;
        // DebouncingOnClickListener suppresses clicks that follow in quick succession, so a fast
        // double tap reaches onOtpRefreshClick once rather than twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onOtpRefreshClick();
            }
        });
        target.mOtpRefreshHintView = Utils.findRequiredView(source, R.id.otp_refresh_hint, "field 'mOtpRefreshHintView'");
        target.mOtpRefreshIconView = Utils.findRequiredView(source, R.id.otp_refresh_icon, "field 'mOtpRefreshIconView'");
        target.mQrcodeHintView = Utils.findRequiredViewAsType(source, R.id.qrcode_login_hint, "field 'mQrcodeHintView'", TextView.class);
        target.mProgress = Utils.findRequiredViewAsType(source, R.id.otp_progress, "field 'mProgress'", ProgressBar.class);
        target.mServerTimeView = Utils.findRequiredViewAsType(source, R.id.server_time, "field 'mServerTimeView'", TextView.class);
        target.mOtpDigit0 = Utils.findRequiredViewAsType(source, R.id.otp_digit_0, "field 'mOtpDigit0'", TextView.class);
        target.mOtpDigit1 = Utils.findRequiredViewAsType(source, R.id.otp_digit_1, "field 'mOtpDigit1'", TextView.class);
        target.mOtpDigit2 = Utils.findRequiredViewAsType(source, R.id.otp_digit_2, "field 'mOtpDigit2'", TextView.class);
        target.mOtpDigit3 = Utils.findRequiredViewAsType(source, R.id.otp_digit_3, "field 'mOtpDigit3'", TextView.class);
        target.mOtpDigit4 = Utils.findRequiredViewAsType(source, R.id.otp_digit_4, "field 'mOtpDigit4'", TextView.class);
        target.mOtpDigit5 = Utils.findRequiredViewAsType(source, R.id.otp_digit_5, "field 'mOtpDigit5'", TextView.class);
        target.mOtpDigit0Bg = Utils.findRequiredView(source, R.id.otp_digit_0_bg, "field 'mOtpDigit0Bg'");
        target.mOtpDigit1Bg = Utils.findRequiredView(source, R.id.otp_digit_1_bg, "field 'mOtpDigit1Bg'");
        target.mOtpDigit2Bg = Utils.findRequiredView(source, R.id.otp_digit_2_bg, "field 'mOtpDigit2Bg'");
        target.mOtpDigit3Bg = Utils.findRequiredView(source, R.id.otp_digit_3_bg, "field 'mOtpDigit3Bg'");
        target.mOtpDigit4Bg = Utils.findRequiredView(source, R.id.otp_digit_4_bg, "field 'mOtpDigit4Bg'");
        target.mOtpDigit5Bg = Utils.findRequiredView(source, R.id.otp_digit_5_bg, "field 'mOtpDigit5Bg'");
        target.mIvUpgradeExtrance = Utils.findRequiredViewAsType(source, R.id.iv_upgrade_extrance, "field 'mIvUpgradeExtrance'", ImageView.class);
        // Only a click handler is bound here because the fragment keeps no field for the recover
        // button, so viewSource2 is the binding's only reference to that view.
        view = Utils.findRequiredView(source, R.id.recover_ekey_button, "method 'onRecoverEkeyClick'");
        viewSource2 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRecoverEkeyClick();
            }
        });
    }

    @Override
    public void unbind() {
        LoginFragment target = this.target;
        // A second unbind fails fast instead of silently nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Cleared before the fields so that the binding itself stops holding the fragment.
        this.target = null;

        // Nulling every bound view lets the discarded view hierarchy be released while the
        // fragment instance lives on, so fragment code must not touch these fields after unbind.
        target.mBackgroundImage = null;
        target.mOtpBlock = null;
        target.mReactivateBlock = null;
        target.mQrCodeLoginButton = null;
        target.mQrCodeImageBg = null;
        target.mQrCodeImage = null;
        target.mOtpHintView = null;
        target.mOtpRefreshView = null;
        target.mOtpRefreshHintView = null;
        target.mOtpRefreshIconView = null;
        target.mQrcodeHintView = null;
        target.mProgress = null;
        target.mServerTimeView = null;
        target.mOtpDigit0 = null;
        target.mOtpDigit1 = null;
        target.mOtpDigit2 = null;
        target.mOtpDigit3 = null;
        target.mOtpDigit4 = null;
        target.mOtpDigit5 = null;
        target.mOtpDigit0Bg = null;
        target.mOtpDigit1Bg = null;
        target.mOtpDigit2Bg = null;
        target.mOtpDigit3Bg = null;
        target.mOtpDigit4Bg = null;
        target.mOtpDigit5Bg = null;
        target.mIvUpgradeExtrance = null;

        // Detaching the listeners drops the anonymous classes' captured reference to the fragment,
        // which the views would otherwise keep alive.
        viewSource.setOnClickListener(null);
        viewSource = null;
        viewSource2.setOnClickListener(null);
        viewSource2 = null;
    }
}
