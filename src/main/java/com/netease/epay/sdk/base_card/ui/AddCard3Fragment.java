/*
 * SMS verification step of adding a card, shown as a full-screen dialog fragment. onViewCreated
 * sets up the title bar, the no-SMS hint and the code input, focusing it and forcing the keyboard
 * open, and a completed code is passed to clickDone, an empty hook here. The close button opens a
 * retention dialog whose left choice finishes the host activity and whose right choice reopens the
 * keyboard. Events go through trackData under the codeInput key.
 */
package com.netease.epay.sdk.base_card.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.ActivityTitleBar;
import com.netease.epay.sdk.base.view.SmsAuthCodeEditText;
import com.netease.epay.sdk.base.view.SmsErrorTextView;
import com.netease.epay.sdk.base_card.R;

import java.util.HashMap;
import java.util.Map;

public class AddCard3Fragment extends SdkFragment implements IFullScreenDialogFragment {
    /**
     * Argument keys and business mode values shared with callers of this step.
     */
    public static final String KEY_PAY_SCHEMA_ID = "paySchemaId";
    public static final String KEY_RESEND_SMS_JSON = "reSendSmsJsonString";
    public static final String BIZ_MODE = "AddCard3SmsActivity_biz_mode";
    /**
     * 支付后添加卡
     */
    public static final int BIZ_MODE_ADDCARD_PAY = 1;
    /**
     * 添加卡
     */
    public static final int BIZ_MODE_ADDCARD = 2;
    /**
     * 忘记密码 并且有 卡
     */
    public static final int BIZ_MODE_FORGET_PWD_HAS_CARD = 3;
    private ActivityTitleBar titleBar;

    private SmsErrorTextView tvSmsError;

    private SmsAuthCodeEditText etInputSms;

    public void clearInput() {
        // Empties the code field and reopens the keyboard so a new code can be typed.
        etInputSms.setText("");

        forceShowKeyboard(etInputSms);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleBar = view.findViewById(R.id.atb);
        titleBar.setTitle("验证银行预留手机号");
        titleBar.setCloseListener(v -> onTitleBarBackClick(v));
        titleBar.setRightShow(false);

        tvSmsError = view.findViewById(R.id.tv_receiving_sms_error_new);
        tvSmsError.setNoSmsType(2);

        etInputSms = view.findViewById(R.id.et_input_sms);
        etInputSms.requestFocus();
        etInputSms.setOnTextInputListener(new SmsAuthCodeEditText.OnTextInputListener() {
            @Override
            public void onTextInputChanged(String text, int inputState) {
                // Only input state 1 is tracked as code input.
                if (inputState == 1)
                    trackData("codeInput", "codeInput", "input");
            }

            @Override
            public void onTextInputCompleted(String text) {
                // Fires once the input reports a complete code; handling is left to clickDone
                // overrides.
                clickDone(text);
            }
        });
        forceShowKeyboard(etInputSms);

        updateViews(view);
    }

    protected void clickDone(String text) {
    }

    protected String getPhone() {
        return null;
    }

    private void onTitleBarBackClick(View v) {
        trackData("topNavigationBar", "back", "click");
        onCloseClick();
    }

    private void onCloseClick() {
        // Retention dialog shown instead of closing at once.
        TwoButtonMessageFragment dialogFragment = TwoButtonMessageFragment.getInstance(new TwoButtonMessageFragment.ITwoBtnFragCallback() {
            @Override
            public String getTitle() {
                return "收不到验证码？";
            }

            @Override
            public String getMsg() {
                return "请耐心等待，部分银行短信发送会有延迟，1分钟后可点击重新获取。";
            }

            @Override
            public String getLeft() {
                return "重新选择银行";
            }

            @Override
            public String getRight() {
                return "继续验证";
            }

            @Override
            public void leftClick() {
                // Re-selecting the bank ends this step: onDialogBackPressed dismisses the fragment
                // and finishes the activity.
                trackData("cancelCodeInputPop", "reSelectBank", "click");
                // 重选银行
                onDialogBackPressed();
            }

            @Override
            public void rightClick() {
                trackData("cancelCodeInputPop", "continueCodeInput", "click");
                forceShowKeyboard(etInputSms);
            }

        });
        // Shown through LogicUtil under the tag RetainDialogFragment on this fragment's activity.
        LogicUtil.showFragmentKeepAll(dialogFragment, "RetainDialogFragment", AddCard3Fragment.this.getActivity());
    }

    @Override
    public boolean onDialogBackPressed() {
        // Dismisses with state loss allowed and finishes the host; returning true tells the host
        // the back press was handled.
        dismissAllowingStateLoss();
        getActivity().finish();

        return true;
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent and wrapped in MockDialogFragmentLayout, the return type this
        // method declares.
        View v = inflater.inflate(R.layout.epaysdk_actv_addcard_sms, null);
        return new MockDialogFragmentLayout(getContext(), v);
    }

    public void trackData(String page, String otype, String event) {
        trackData(page, otype, event, null);
    }

    public void trackData(String page, String otype, String event, Map<String, String> extras) {
        // Same extras as the card-info screen, sent under the codeInput key; a passed map is
        // filled in place.
        extras = extras == null ? new HashMap<>() : extras;
        extras.put("bizNo", BaseData.getBus().orderId);
        extras.put("isRealName", String.valueOf(BaseData.isRealName()));
        extras.put("epayBizType", CoreData.biz.getBindCardEpayBizType());
        EpayDaTrackUtil.trackEvent("cardBind", "codeInput", page, otype, event, extras);
    }
}
