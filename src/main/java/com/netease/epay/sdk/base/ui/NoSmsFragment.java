package com.netease.epay.sdk.base.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;

public class NoSmsFragment extends SdkFragment implements View.OnClickListener {

    public static final int TYPE_EPAYSEND = 1;
    public static final int TYPE_BANKSEND = 2;
    public static final int TYPE_URSSMS = 3;
    public static final int TYPE_EPAYSEND_WITHOUT_MODFIY_PHONE = 4;
    public static final int TYPE_NEW_PHONE_NUM = 5;
    public static final int TYPE_DCEP = 6;
    public static final int TYEP_VOICE_MOBLIE = 7;
    public static final int TYEP_VOICE_QP = 8;
    public static final int TYPE_SYNC_OWNED_CARDS = 9;
    public static final int TYEP_VOICE_MOBLIE_WITHOUT_FACE = 10;
    public static final int TYEP_VOICE_QP_WITHOUT_FACE = 11;


    public static final String URSSMS_TEXT_PATTERN = "1.请确认当前是否在使用该手机号\n2.请检查短信是否被手机安全软件拦截\n3.若手机号已停用，请进入示例账号中信更换手机号，前往更换";

    private final String BANK_SEND_TEXT = "1.请确认当前是否为银行预留手机号\n2.请检查短信是否被手机安全软件拦截\n3.若预留手机已停用，请联系银行客服\n4.若您已联系银行更换手机号码，请重新绑定该银行卡再使用";
    private final String MODIFY_RIGHT_NOW = "前往修改";
    private final String NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE = "1.请检查短信是否被手机安全软件拦截\n2.若手机已停用，请%s";
    private final String CBG_SE_MOBILE_TEXT_PATTERN = "1.请检查短信是否被手机安全软件拦截\n2.若手机已停用，请至当前藏宝阁APP-我的钱包-安全设置中修改安全手机号即可更换为最新的手机号码";
    private final String THIRD_PARTY_SE_MOBILE_TEXT_PATTERN = "1.请检查短信是否被手机安全软件拦截\n2.若手机已停用，请至示例藏宝阁APP-我的-我的钱包-支付管理-修改安全手机号，更换为最新的手机号码";
    private final String MARKET_SE_MOBILE_TEXT_PATTERN = "1.请检查短信是否被手机安全软件拦截\n2.若手机已停用，请至示例藏宝阁APP-游好铺-我的-我的游好铺钱包-支付管理-修改安全手机号即可更换为最新的手机号码";
    private final String POPO_SE_MOBILE_TEXT_PATTERN = "1.请检查短信是否被手机安全软件拦截\n2.若手机已停用，请至示例popo-我的-我的钱包-安全设置-修改安全手机号即可更换为最新的手机号码";
    private final String OUTER_SE_MOBILE_TEXT_PATTERN = "请检查短信是否被手机安全软件拦截";
    private final String NEW_PHONE_WARMING = "1.请检查短信是否被手机安全软件拦截\n2.请确保手机未欠费\n3.若该手机号验证短信获取不到，请重新绑定手机号";
    private final String DCEP_SMS_HELP = "因运营商网络拥堵，可能存在短信延迟，建议稍后再试\n1.因安装了第三方软件将短信拦截，建议暂时关闭或卸载第三方拦截软件后重试；\n2.若双卡双待手机，请检查副卡短信情况；\n3.若使用银行卡支付，请确认银行预留手机号是否为当前手机号，若已停用或变更，请联系银行客服处理；\n4.若使用数字人民币支付，请确认%s绑定手机号是否为当前手机号。";

    private final String VOICE_MOBILE_TEXT = "示例免费电话已拨打至您的手机号\n1.请检查电话是否被手机安全软件拦截\n2.若手机已停用，请%s\n3.切换为刷脸验证，立即刷脸验证";
    private final String VOICE_MOBILE_TEXT_WITHOUT_FACE = "示例免费电话已拨打至您的手机号\n1.请检查电话是否被手机安全软件拦截\n2.若手机已停用，请%s";
    private final String VOICE_QP_TEXT = "示例免费电话已拨打至您的银行预留手机号\n1.请确认当前是否为银行预留手机号\n2.请检查电话是否被手机安全软件拦截\n3.若预留手机已停用，请联系银行客服\n4.若您已联系银行更换手机号码，请重新绑定该银行卡再使用\n5.切换为刷脸验证，立即刷脸验证";

    private final String VOICE_QP_TEXT_WITHOUT_FACE = "示例免费电话已拨打至您的银行预留手机号\n1.请确认当前是否为银行预留手机号\n2.请检查电话是否被手机安全软件拦截\n3.若预留手机已停用，请联系银行客服\n4.若您已联系银行更换手机号码，请重新绑定该银行卡再使用";

    private final String PAY_VOICE_MOBILE_TEXT = "示例免费电话已拨打至您的手机号\n1.请检查电话是否被手机安全软件拦截\n2.若手机已停用，请%s";
    private final String PAY_VOICE_QP_TEXT = "示例免费电话已拨打至您的银行预留手机号\n1.请确认当前是否为银行预留手机号\n2.请检查电话是否被手机安全软件拦截\n3.若预留手机已停用，请联系银行客服\n4.若您已联系银行更换手机号码，请重新绑定该银行卡再使用";

    private final String PAY_SYNC_OWNED_CARDS_TEXT = "1.请确认当前是否为银行预留手机号\n2.请检查短信是否被手机安全软件拦截\n3.若预留手机已停用，请联系银行客服\n4.若您已联系银行更换手机号码，请重新绑定该银行卡再使用";

    private final String VERIFY_FACE_RIGHT_NOW = "立即刷脸验证";

    private int type = 1;
    private Runnable reSignCardAction;
    private String phoneNum;
    private FragmentCallback callback;

    /**
     * type selects the built-in help text. phoneNum is the number sent to the modify-phone flow,
     * and may be empty.
     */
    public static NoSmsFragment getInstance(int type, String phoneNum) {
        NoSmsFragment noSmsFragment = new NoSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        bundle.putString("phoneNum", phoneNum);
        noSmsFragment.setArguments(bundle);
        return noSmsFragment;
    }

    /**
     * Shows caller-supplied text, which overrides every type-based message.
     */
    @Keep
    public static NoSmsFragment getInstance(String content) {
        NoSmsFragment noSmsFragment = new NoSmsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("content", content);
        noSmsFragment.setArguments(bundle);
        return noSmsFragment;
    }

    /**
     * 常用方法：生成可点击跳转『前往修改』的TextPartation
     *
     * @return TextPartation
     */
    private CharSequence getModifyTip(String s) {
        // The pattern must hold exactly one %s, which is filled with MODIFY_RIGHT_NOW. A pattern
        // without the link text returns plain text and no span.
        String mobileText = String.format(s, MODIFY_RIGHT_NOW);
        int startIndex = mobileText.indexOf(MODIFY_RIGHT_NOW);
        if (startIndex < 0) {
            return mobileText;
        }
        SpannableString spannableString = new SpannableString(mobileText);
        spannableString.setSpan(new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_v2_text_link)) {
            @Override
            public void onClick(View widget) {
                JSONObject params = new JSONObject();
                // Falls back to the account mobile at click time and stores it, so later clicks
                // reuse that number.
                if (TextUtils.isEmpty(phoneNum)) {
                    phoneNum = BaseData.accountMobile;
                }
                LogicUtil.jsonPut(params, "verifyPhone", phoneNum);
                ControllerRouter.route("modifyPhone", getContext(), params, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {

                    }
                });
            }
        }, startIndex, startIndex + MODIFY_RIGHT_NOW.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private CharSequence getReSignCardTip(String contextStr) {
        // The span is four characters long, matching the phrase searched for. The text passed in
        // must contain that phrase.
        int startIndex = contextStr.indexOf("重新绑定");
        SpannableString spannableString = new SpannableString(contextStr);
        spannableString.setSpan(new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_v2_text_link)) {
            @Override
            public void onClick(View widget) {
                if (reSignCardAction != null) {
                    reSignCardAction.run();
                }
            }
        }, startIndex, startIndex + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * 常用方法：生成可点击跳转『立即刷脸验证』的TextPartation
     *
     * @return TextPartation
     */
    private CharSequence getVoiceVerifyTip(CharSequence contentStr) {
        // Inside an IPayPage activity the face-switch item is never offered. The voice types fall
        // back to their no-face texts and contentStr is ignored.
        if (getActivity() instanceof IPayPage) {
            if (type == TYEP_VOICE_QP) {
                return VOICE_QP_TEXT_WITHOUT_FACE;
            }
            if (type == TYEP_VOICE_MOBLIE) {
                return getModifyTip(VOICE_MOBILE_TEXT_WITHOUT_FACE);
            }
        }
        
        // Spans already present are kept because an existing SpannableString is reused rather than
        // copied. In the voice-mobile case that keeps the 前往修改 link from getModifyTip, so both
        // links work.
        int startIndex = contentStr.toString().indexOf(VERIFY_FACE_RIGHT_NOW);
        if (startIndex < 0) {
            return contentStr;
        }
        SpannableString spannableString;
        if (contentStr instanceof SpannableString) {
            spannableString = (SpannableString) contentStr;
        } else {
            spannableString = new SpannableString(contentStr);
        }
        spannableString.setSpan(new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_v2_text_link)) {
            @Override
            public void onClick(View widget) {
                JSONObject params = new JSONObject();
                LogicUtil.jsonPut(params, "bizType", "risk");
                ControllerRouter.route("face", getContext(), params, new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // The face result is passed on to the risk controller. The item names
                        // depend on type; for other types only afterSwitchVerifyItem is set. On
                        // failure only code and msg are sent, with no obj.
                        BaseController baseController = (BaseController) ControllerRouter.getController("risk");
                        if (baseController != null) {
                            BaseEvent baseEvent = new BaseEvent(result.code, result.msg);
                            if (result.isSuccess) {
                                JSONObject jo = new JSONObject();
                                if (type == TYEP_VOICE_QP) {
                                    LogicUtil.jsonPut(jo, "beforeSwitchVerifyItem", "sms_qp_vvc");
                                } else if (type == TYEP_VOICE_MOBLIE) {
                                    LogicUtil.jsonPut(jo, "beforeSwitchVerifyItem", "sms_mobile_vvc");
                                }
                                LogicUtil.jsonPut(jo, "afterSwitchVerifyItem", "faceDetect");
                                baseEvent.obj = jo;
                            }
                            baseController.deal(baseEvent);
                        }
                    }
                });
            }
        }, startIndex, startIndex + VERIFY_FACE_RIGHT_NOW.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Only DCEP and the two voice types change the title; all other types keep the layout's
     * default.
     */
    private void setupTitle(TextView tvTitle, int type) {
        switch (type) {
            case TYPE_DCEP:
                tvTitle.setText("支付帮助");
                break;
            case TYEP_VOICE_MOBLIE:
            case TYEP_VOICE_QP:
                tvTitle.setText("收不到语音验证码？");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_nosms_confirm_c) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The dialog window size is set in onStart instead of by layout
        // params.
        View view = inflater.inflate(R.layout.epaysdk_frag_no_sms, null);
        TextView tv = view.findViewById(R.id.tvContent);
        String content = null;
        // content takes priority. A non-empty content string is shown as is, and type-based text
        // is skipped. With no arguments, type keeps its default of 1 (TYPE_EPAYSEND).
        if (getArguments() != null) {
            content = getArguments().getString("content");
            type = getArguments().getInt("type");
            phoneNum = getArguments().getString("phoneNum");
        }

        if (!TextUtils.isEmpty(content)) {
            tv.setText(content);
        } else {
            if (type == TYPE_BANKSEND) {
                view.findViewById(R.id.tvHint).setVisibility(View.VISIBLE);
                tv.setText(BANK_SEND_TEXT);
            } else if (type == TYPE_EPAYSEND || type == TYPE_EPAYSEND_WITHOUT_MODFIY_PHONE) {
                // The branded texts below point users to a modify-phone path. They are used only
                // when a modifyPhone controller is registered; otherwise the clickable 前往修改 link
                // is shown. The CHANNELWALLET text is used whether or not a controller is present.
                boolean hasModfiyPhone = ControllerRouter.getController("modifyPhone") != null;
                if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.CHANNELWALLET) {
                    tv.setText(CBG_SE_MOBILE_TEXT_PATTERN);
                } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.THIRD_PARTY) {
                    if (hasModfiyPhone) {
                        tv.setText(THIRD_PARTY_SE_MOBILE_TEXT_PATTERN);
                    } else {
                        tv.setText(getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                    }
                } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.MARKET) {
                    if (hasModfiyPhone) {
                        tv.setText(MARKET_SE_MOBILE_TEXT_PATTERN);
                    } else {
                        tv.setText(getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                    }
                } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.POPO) {
                    if (hasModfiyPhone) {
                        tv.setText(POPO_SE_MOBILE_TEXT_PATTERN);
                    } else {
                        tv.setText(getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                    }
                } else if (BaseData.getBus() != null && BaseData.getBus().getUserLoginType() == UserCredentialsInternal.LoginType.ACCOUNT) {
                    if (hasModfiyPhone) {
                        tv.setText(OUTER_SE_MOBILE_TEXT_PATTERN);
                    } else {
                        tv.setText(getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                    }
                } else {
                    tv.setText(getModifyTip(NOT_BANK_SEND_TEXT_PATTERN_NO_MODIFY_PHONE));
                }
            } else if (type == TYPE_URSSMS) {
                SpannableString spannableString = new SpannableString(URSSMS_TEXT_PATTERN);
                // covers the trailing "前往更换" link text
                int startIndex = 61;
                int endIndex = 65;
                spannableString.setSpan(new EpayClickableSpan(false, getResources().getColor(R.color.epaysdk_text_link)) {
                    @Override
                    public void onClick(View widget) {
                        WebViewActivity.launch(getContext(), "https://account.example");
                    }
                }, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                tv.setText(spannableString);
            } else if (type == TYPE_NEW_PHONE_NUM) {
                tv.setText(NEW_PHONE_WARMING);
            } else if (type == TYPE_DCEP) {
                // Fills the single %s with the app name.
                tv.setText(String.format(DCEP_SMS_HELP, BaseData.appNameFromSelf));
            } else if (type == TYPE_SYNC_OWNED_CARDS){
                view.findViewById(R.id.tvHint).setVisibility(View.VISIBLE);
                tv.setText(getReSignCardTip(PAY_SYNC_OWNED_CARDS_TEXT));
            } else if (type == TYEP_VOICE_MOBLIE) {
                // The modify link is built first, then the face link is added to the same
                // spannable.
                tv.setText(getVoiceVerifyTip(getModifyTip(VOICE_MOBILE_TEXT)));
            } else if (type == TYEP_VOICE_QP) {
                tv.setText(getVoiceVerifyTip(VOICE_QP_TEXT));
            } else if (type == TYEP_VOICE_MOBLIE_WITHOUT_FACE) {
                tv.setText(getModifyTip(VOICE_MOBILE_TEXT_WITHOUT_FACE));
            } else if (type == TYEP_VOICE_QP_WITHOUT_FACE) {
                tv.setText(VOICE_QP_TEXT_WITHOUT_FACE);
            }
        }
        TextView tvTitle = view.findViewById(R.id.tv_title);
        setupTitle(tvTitle, type);

        // Needed for ClickableSpans to receive taps; without it the links render but do nothing.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        UiUtil.optimizeTextViewLinkify(tv, getResources().getColor(R.color.epaysdk_text_link));

        view.findViewById(R.id.btn_nosms_confirm_c).setOnClickListener(this);
        return view;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        // Called once per dismissal, then cleared, so a later dismiss does not call back again.
        if (callback != null) {
            callback.onDismiss();
            // clear 强引用
            callback = null;
        }
    }

    @Override
    public void onStart() {
        // fixed 300dp width, wrap-content height
        super.onStart();
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(UiUtil.dp2px(getContext(), 300), -2);
        }
    }

    public void setCallback(FragmentCallback callback) {
        this.callback = callback;
    }

    public void setReSignCardAction(Runnable reSignCardAction) {
        this.reSignCardAction = reSignCardAction;
    }

    public interface FragmentCallback {
        void onDismiss();
    }
}
