/*
 * Shows the wallet's payment-settings screen, reading and writing account state only through
 * abstract methods that a subclass supplies. onCreate reads the modify-password-hint flag and
 * registers a local broadcast receiver. onCreateSdkActivity binds the views and calls
 * refreshViewState, which shows or hides the phone, risk-protection, short-password, fingerprint
 * and self-help rows. Taps go through onClick to ControllerRouter flows, whose callbacks update
 * both the widgets and the subclass state. The broadcast and the password flow set isNeedRefresh,
 * and the next onResume clears it and calls the subclass refresh once.
 */
package com.netease.epay.sdk.wallet.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.FrameworkActivityManager;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.finger.FingerController;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.util.WalletDATrackUtil;
import com.netease.epay.sdk.wallet.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * desc   : wallet中的设置主页，由宿主通过抽象方法提供账户状态
 */
@Keep
public abstract class AbsManagerActivity extends SdkActivity implements View.OnClickListener {
    /**
     * Holds the same tv_modify_pwd view as vModifyPwd; dealHasShortpwd uses this field to hide
     * that row when there is no short password.
     */
    private View vTextViewNoShortGone;
    /**
     * Same view as vSetForgetPwd; dealHasShortpwd swaps its label between two texts depending on
     * whether a short password exists.
     */
    private TextView tvSetPwd;
    private View vDivierNoShortGone;
    /**
     * checkBoxFinger is assigned in refreshViewState and checkBoxGen in dealGenProtect, so both
     * stay null until refreshViewState has run.
     */
    private CheckBox checkBoxFinger, checkBoxGen;
    private View vSetForgetPwd, vModifyPwd, vSwitchGen, vSwitchFinger;
    private TextView tvModifySecurePhoneNo;
    private TextView tvMaskPhoneNo;
    private TextView tvHelpSelf;
    /**
     * Set by the broadcast receiver and by onSetorForgetPwd, then consumed and reset in onResume,
     * so each request causes one refresh.
     */
    private boolean isNeedRefresh = false;
    /**
     * Read from the intent in onCreate and defaults to true when the extra is absent.
     */
    private boolean showModifyPwdHint;

    /**
     * Only marks the screen as stale, so a broadcast received while the screen is hidden does not
     * touch any views; the refresh waits for onResume.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedRefresh = true;
        }
    };

    /**
     * Stores the masked phone returned by the modify-phone flow; onClick reads it back through
     * getMaskProtectPhone to update the label.
     */
    protected abstract void setMaskProtectPhone(String s);

    protected abstract void updateIsOpenFingerprintPay(boolean isOpen);

    protected abstract void updateHasShortPwd(boolean hasShort);

    protected abstract boolean isOpenFingerprintPay();

    protected abstract boolean isFreePassProtect();

    protected abstract boolean hasShortPwd();

    protected abstract boolean hasProtect();

    protected abstract boolean isCanSetFingerprintPay();

    protected abstract String getMaskProtectPhone();

    protected abstract String getSelfHelperUrl();

    protected abstract boolean showModifyPhoneEntrence();

    protected abstract boolean showSelfHelpEntrence();

    /**
     * Invoked from onResume only when isNeedRefresh was set, and at most once per resume.
     */
    protected abstract void refresh();

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    protected void onCreateSdkActivity(Bundle bundle) {
        trackData("enter", null);
        setContentView(R.layout.epaysdk_actv_wallet_pay_manager);
        View contentView = findViewById(android.R.id.content);
        if (contentView != null) {
            Drawable bgDrawable = getResources().getDrawable(R.drawable.epaysdk_actv_bg_withlogo);
            contentView.setBackgroundDrawable(bgDrawable);
            contentView.setContentDescription("epaysdk_bg|GradientDrawable");
        }
        tvSetPwd = findViewById(R.id.tv_forget_pwd);
        vDivierNoShortGone = findViewById(R.id.v_divier1);
        vTextViewNoShortGone = findViewById(R.id.tv_modify_pwd);
        vSetForgetPwd = findViewById(R.id.tv_forget_pwd);
        tvModifySecurePhoneNo = findViewById(R.id.tvModifySecurePhoneNo);
        tvMaskPhoneNo = findViewById(R.id.tvMaskPhoneNo);
        tvHelpSelf = findViewById(R.id.tv_help_self);
        vModifyPwd = findViewById(R.id.tv_modify_pwd);
        vSwitchGen = findViewById(R.id.v_close_gen);
        vSwitchFinger = findViewById(R.id.v_switch_finger);
        vSetForgetPwd.setOnClickListener(this);
        vModifyPwd.setOnClickListener(this);
        vSwitchGen.setOnClickListener(this);
        vSwitchFinger.setOnClickListener(this);

        // With the hint turned off, the text is cleared but the view is given a 12dp height, so it
        // stays as spacing instead of collapsing.
        if (!showModifyPwdHint) {
            TextView tvModifyPwdHint = findViewById(R.id.tvModifyPwdHint);
            tvModifyPwdHint.setText("");
            tvModifyPwdHint.setHeight(UiUtil.dp2px(this, 12));
        }

        refreshViewState();
    }

    /**
     * Re-reads every abstract getter and reapplies visibility, texts and check states. The phone
     * and self-help click listeners are attached only when their rows are shown.
     */
    protected void refreshViewState() {
        //展示绑定的安全手机号及修改入口
        if (showModifyPhoneEntrence()) {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.VISIBLE);
            tvMaskPhoneNo.setText(getMaskProtectPhone());
            tvModifySecurePhoneNo.setOnClickListener(this);
        } else {
            findViewById(R.id.flModifySecurePhoneNo).setVisibility(View.GONE);
        }
        // dealGenProtect has to run before the null check because it is what assigns checkBoxGen.
        dealGenProtect(hasProtect());
        if (checkBoxGen != null)
            checkBoxGen.setChecked(isFreePassProtect());
        //has shortpwd?
        dealHasShortpwd(hasShortPwd());

        // Bound before dealFingerViews, which sets this box's checked state.
        checkBoxFinger = findViewById(R.id.cb_finger_status);
        // The fingerprint row appears only when FingerController.parseFingerStatus returns true
        // for the open and can-set flags.
        dealFingerViews(FingerController.parseFingerStatus(this, isOpenFingerprintPay(), isCanSetFingerprintPay()));
        if (showSelfHelpEntrence()) {
            findViewById(R.id.llHelpSelf).setVisibility(View.VISIBLE);
            tvHelpSelf.setOnClickListener(this);
        } else {
            findViewById(R.id.llHelpSelf).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the flag is already set if the base class builds the
        // views during that call.
        showModifyPwdHint = getIntent().getBooleanExtra("showModifyPwdHint", true);
        super.onCreate(savedInstanceState);
        FrameworkActivityManager.getInstance().setTempKeepActivityClass(this);
        // Registered with the application context, and onDestroy unregisters the same receiver
        // instance.
        IntentFilter filter = new IntentFilter("com.netease.epay.sdk.add.card.suc");
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(refreshReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FrameworkActivityManager.getInstance().removeTempKeepActivityClass(this);
        // Resets the global business type back to wallet when this screen closes. The password
        // flows overwrite that value before they route.
        CoreData.biz = BizType.BIZ_WALLET;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refresh, so a broadcast that arrives during the refresh
        // schedules another one.
        if (isNeedRefresh) {
            isNeedRefresh = false;
            refresh();
        }
    }

    /**
     * Only makes the risk-protection row and its tips visible. When hasProtect is false nothing is
     * changed, so the layout's own visibility applies.
     */
    private void dealGenProtect(boolean hasProtect) {
        checkBoxGen = findViewById(R.id.cb_gen_status);
        if (hasProtect) {
            findViewById(R.id.fl_close_gen).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_close_gen_tips).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Without a short password, the modify row and its divider are hidden and the first row gets
     * the first label. Otherwise both are shown and the first row gets the second label.
     */
    private void dealHasShortpwd(boolean hasShortPwd) {
        if (!hasShortPwd) {
            vDivierNoShortGone.setVisibility(View.GONE);
            vTextViewNoShortGone.setVisibility(View.GONE);
            tvSetPwd.setText("\u8bbe\u7f6e\u652f\u4ed8\u5bc6\u7801");
        } else {
            vDivierNoShortGone.setVisibility(View.VISIBLE);
            vTextViewNoShortGone.setVisibility(View.VISIBLE);
            tvSetPwd.setText("\u5fd8\u8bb0\u652f\u4ed8\u5bc6\u7801");
        }
    }

    /**
     * The checked state is synced with isOpenFingerprintPay only when the row is shown.
     */
    private void dealFingerViews(boolean hasAdded) {
        if (hasAdded) {
            findViewById(R.id.fl_open_finger).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_open_finger_tips).setVisibility(View.VISIBLE);
            checkBoxFinger.setChecked(isOpenFingerprintPay());
        }
    }

    /**
     * Clears all fragments, including the confirmation dialog, stores isClose through
     * updateIsOpenFingerprintPay and mirrors it on the checkbox. isClose is passed as the
     * resulting open state: a successful open passes true and a successful pause passes false.
     */
    public void dealCloseFingerResult(boolean isClose, String msg) {
        LogicUtil.clearAllFragments(this);
        updateIsOpenFingerprintPay(isClose);
        checkBoxFinger.setChecked(isClose);
        if (!TextUtils.isEmpty(msg)) ToastUtil.show(this, msg);
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields; vSetForgetPwd and vModifyPwd
        // cover the rows also held as tvSetPwd and vTextViewNoShortGone.
        if (v == vSetForgetPwd) {
            onSetorForgetPwd();
        } else if (v == vModifyPwd) {
            trackData("fmodifyPasswordClick", null);
            onModifyPwd();
        } else if (v == vSwitchGen) {
            onSwitchGen();
        } else if (v == vSwitchFinger) {
            onSwitchFinger();
        } else if (v == tvModifySecurePhoneNo) {
            trackData("modifyMobileClick", null);
            // Sends the current masked phone as verifyPhone to the modify-phone flow.
            JSONObject cardInfoJson = new JSONObject();
            LogicUtil.jsonPut(cardInfoJson, "verifyPhone", getMaskProtectPhone());
            ControllerRouter.route("modifyPhone"
                    , AbsManagerActivity.this
                    , cardInfoJson
                    , new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            // The flow's activity is finished whatever the result.
                            Activity activity = result.activity;
                            if (activity != null) activity.finish();
                            // The toast and label update happen only on success with a String
                            // payload; that value is stored through setMaskProtectPhone and then
                            // read back for display.
                            if (result.isSuccess && result.obj instanceof String) {
                                ToastUtil.show(AbsManagerActivity.this, R.string.epaysdk_modify_success);
                                if (result.obj instanceof String) {// 返回遮掩的手机号
                                    setMaskProtectPhone((String) result.obj);
                                    tvMaskPhoneNo.setText(getMaskProtectPhone());
                                }
                            }
                        }
                    });
        } else if (v == tvHelpSelf) {
            WebViewActivity.launch(this, getSelfHelperUrl());
        }
    }

    /**
     * Sets the business type from hasShortPwd and passes 1 to the reset JSON when a short password
     * exists, otherwise 2.
     */
    private void onSetorForgetPwd() {
        if (hasShortPwd()) {
            CoreData.biz = BizType.BIZ_FORGET_PWD;
            trackData("findPasswordClick", null);
        } else {
            CoreData.biz = BizType.BIZ_SET_PWD;
            trackData("setPasswordClick", null);
        }
        ControllerRouter.route("resetPwd"
                , AbsManagerActivity.this
                , ControllerJsonBuilder.getResetPwdJson(false, hasShortPwd() ? 1 : 2)
                , new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // On success the screen switches to the has-password layout and reports
                        // the new state to the subclass.
                        if (result.isSuccess) {
                            dealHasShortpwd(true);
                            updateHasShortPwd(true);
                        }
                    }
                });
        // Flagged right after the flow starts, so coming back to this screen triggers refresh in
        // onResume whatever the outcome.
        isNeedRefresh = true;
    }

    /**
     * Sends 1 when the box is checked and 2 otherwise; the box flips only after the flow reports
     * success.
     */
    private void onSwitchGen() {
        ControllerRouter.route("close_risk"
                , AbsManagerActivity.this
                , ControllerJsonBuilder.getCloseRiskJson(checkBoxGen.isChecked() ? 1 : 2)
                , new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        if (result.isSuccess) checkBoxGen.setChecked(!checkBoxGen.isChecked());
                    }
                });
    }

    private void onSwitchFinger() {
        String state;
        // A checked box means pausing: a confirmation dialog is shown and the finger flow is
        // routed with 2 only after its right button is pressed. An unchecked box routes at once
        // with 1 and isCanSetFingerprintPay.
        if (checkBoxFinger.isChecked()) {
            TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
                @Override
                public void rightClick() {
                    ControllerRouter.route("finger"
                            , AbsManagerActivity.this
                            , ControllerJsonBuilder.getFingerJson(2, false, null)
                            , new ControllerCallback() {
                                @Override
                                public void dealResult(ControllerResult result) {
                                    // On a failed pause the box stays checked and result.msg is
                                    // toasted.
                                    if (result.isSuccess)
                                        dealCloseFingerResult(false, null);
                                    else
                                        dealCloseFingerResult(true, result.msg);
                                }
                            });
                }

                @Override
                public String getMsg() {
                    return "\u786e\u5b9a\u6682\u505c\u4f7f\u7528\u6307\u7eb9\u652f\u4ed8";
                }

                @Override
                public String getRight() {
                    return "\u6682\u505c\u4f7f\u7528";
                }
            }).show(getSupportFragmentManager(), "closeFinger_confirm");
            state = "closeFingerPay";
        } else {
            ControllerRouter.route("finger"
                    , AbsManagerActivity.this
                    , ControllerJsonBuilder.getFingerJson(1, isCanSetFingerprintPay(), null)
                    , new ControllerCallback() {
                        @Override
                        public void dealResult(ControllerResult result) {
                            // A failed open leaves the box unchecked. Code FC0000 suppresses the
                            // toast, and any other failure shows result.msg.
                            if (result.isSuccess)
                                dealCloseFingerResult(true, null);
                            else
                                dealCloseFingerResult(false, "FC0000".equals(result.code) ? null : result.msg);
                        }
                    });
            state = "openFingerPay";
        }
        // The tracked state records the attempted action at click time, not the flow's outcome.
        HashMap<String, String> subJdmap = new HashMap<>();
        subJdmap.put("state", state);
        trackData("fingerPayClick", subJdmap);
    }

    private void onModifyPwd() {
        CoreData.biz = BizType.BIZ_MODIFY_PWD;
        ControllerRouter.route("modifyPwd"
                , AbsManagerActivity.this, null, null);
    }

    /**
     * Every event here uses payManagement for both page fields.
     */
    private void trackData(String customBtnID, Map<String, String> sub_Jdmap) {
        WalletDATrackUtil.trackCommonData(customBtnID
                , "payManagement", "payManagement", sub_Jdmap);
    }
}
