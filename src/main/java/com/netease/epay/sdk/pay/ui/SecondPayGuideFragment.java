/*
 * Shows a small dialog after a failed payment that recommends one retry method and also offers a
 * way to choose another method. onCreate reads a SecondPayInfo from the arguments or from saved
 * state. It maps recommendSwitchPayMethod to a tracking name, finds the matching saved card for
 * switchOtherCard, and works out once whether the recommended method and the current method allow
 * password-free pay. onViewCreated uses those results to pick the texts, and the click handlers in
 * initView use them to route the user. A click either sends a payment request through
 * PayingActivity, starts password-free pay, or finishes the host and opens PayingActivity or
 * CardPayActivity after writing to the shared PayController and PayData.nowPayChooser; every step
 * is reported through trackData and the failure-guide track events.
 */
package com.netease.epay.sdk.pay.ui;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.ISupportPasswdFreePay;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base_card.ui.AddCardDialogActivity;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.biz.FailGuidePopActionTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.FailGuidePopTrackEventBiz;
import com.netease.epay.sdk.base_pay.biz.SplitPayMarkBiz;
import com.netease.epay.sdk.base_pay.biz.TrackEventBiz;
import com.netease.epay.sdk.base_pay.model.SecondPayInfo;
import com.netease.epay.sdk.base_pay.model.SplitInfo;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.ui.card.CardPayActivity;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 二次支付引导提示界面
 */
public class SecondPayGuideFragment extends SdkFragment {

    /**
     * One key serves both the newInstance arguments and onSaveInstanceState, so onCreate can read
     * the info the same way from either bundle.
     */
    private static final String INTENT_SECOND_PAYINFO = "SecondPayInfo";
    private ImageView closeView;
    private TextView title;
    private TextView message;
    private Button recommendPay;
    private TextView otherPay;

    /**
     * Set in onCreate; every later step reads it to choose texts, routes and tracking values.
     */
    private SecondPayInfo secondPayInfo;
    /**
     * Saved card whose quick-pay id matches secondPayInfo.quickPayId; it is only looked up for
     * switchOtherCard, so for any other method it stays null.
     */
    private Card targetCard;
    /**
     * guideBankId, guideQuickPayId and guideMethod are only sent to tracking; they stay null for
     * recommended methods that onCreate does not map.
     */
    private String guideBankId;  // extra for metrics track
    private String guideQuickPayId;
    private String guideMethod;

    /**
     * Computed once in onCreate; it picks the button label and decides whether the recommend click
     * takes the password-free route.
     */
    private boolean isSupportSinglePasswdFree; //是否支持免密
    /**
     * Scene name passed to both the popup-shown and the popup-action failure-guide events.
     */
    public static final String PAY_FAIL_GUIDE_RETRY = "payFailGuide_retry";
    // 计算出原本的支付方式是否支持免密
    private boolean isOriginalPaySupportPasswdFree;

    /**
     * Stores the info as a Parcelable argument so the system can rebuild the fragment with it.
     */
    public static SecondPayGuideFragment newInstance(SecondPayInfo secondPayInfo) {
        SecondPayGuideFragment fragment = new SecondPayGuideFragment();
        Bundle args = new Bundle();
        args.putParcelable(INTENT_SECOND_PAYINFO, secondPayInfo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments;
        // Saved state is read first because onSaveInstanceState writes the info under the same
        // key, so it survives recreation.
        if (savedInstanceState != null) {
            arguments = savedInstanceState;
        } else {
            arguments = getArguments();
        }
        if (arguments == null) {
            return;
        }
        secondPayInfo = arguments.getParcelable(INTENT_SECOND_PAYINFO);
        if (secondPayInfo != null) {
            // Runs before the guide fields are set; trackData itself only needs secondPayInfo.
            trackData(null, "response", null);
            // Maps the server's recommendation to a tracking name, e.g. switchWalletBalance
            // becomes epayWallet and both switchOtherCard and originCardBindAgain become bindQuick
            // with the bank and quick-pay ids.
            if ("switchWalletBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
                guideMethod = "epayWallet";
            } else if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
                guideMethod = "balance";
            } else if ("switchOtherCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
                guideMethod = "bindQuick";
                guideBankId = secondPayInfo.bankId;
                guideQuickPayId = secondPayInfo.quickPayId;
                // Must run before isSupportSinglePasswdFree below, because the switchOtherCard
                // check reads targetCard.
                findTargetCard();
            } else if ("newCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
                guideMethod = "newQuick";
            } else if ("originCardBindAgain".equals(secondPayInfo.recommendSwitchPayMethod)) {
                guideMethod = "bindQuick";
                guideBankId = secondPayInfo.bankId;
                guideQuickPayId = secondPayInfo.quickPayId;
            } else if ("switchSplitPay".equals(secondPayInfo.recommendSwitchPayMethod)) {
                guideMethod = "splitPay";
            }
            isSupportSinglePasswdFree = isSupportSinglePasswdFree();
            // Read from PayData.nowPayChooser before any click replaces it, so it describes the
            // method the user had chosen before this dialog opened.
            isOriginalPaySupportPasswdFree = calcOriginalPaySupportPasswdFree();
            new FailGuidePopTrackEventBiz().execute(getActivity(), PAY_FAIL_GUIDE_RETRY, guideMethod, guideQuickPayId, guideBankId, isSupportSinglePasswdFree, isOriginalPaySupportPasswdFree);
        } else {
            // With no info to show, the whole flow ends with a failure exit.
            SdkExitKeeper.callExitFailed("FC0000", "用户手动退出该业务");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.epaysdk_frag_secondpay_guide, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(INTENT_SECOND_PAYINFO, secondPayInfo);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Only applies when shown as a dialog; the width is fixed at 280dp and the height follows
        // the content.
        if (null != getDialog() && null != getDialog().getWindow()) {
            Window window = getDialog().getWindow();
            window.setLayout(UiUtil.dp2px(getContext(), 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView(view);

        // The title line shows the fail reason and is hidden when there is none.
        if (TextUtils.isEmpty(secondPayInfo.failReason)) {
            title.setVisibility(View.GONE);
        } else {
            title.setText(secondPayInfo.failReason);
        }
        // The guide message is HTML, so markup in it is rendered.
        message.setText(Html.fromHtml(secondPayInfo.secondPayGuideMsg));
        // validateFree wins over every method-specific label; the method labels switch to the
        // password-free text when isSupportSinglePasswdFree is true.
        if (secondPayInfo.validateFree) {
            recommendPay.setText("已完成验证，直接支付");
        } else if ("switchWalletBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText(isSupportSinglePasswdFree ? "免密支付" : "藏宝阁钱包支付");
        } else if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText(isSupportSinglePasswdFree ? "免密支付" : "余额支付");
        } else if ("switchOtherCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText(isSupportSinglePasswdFree ? "免密支付" : "确认支付");
        } else if ("newCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("添卡支付");
        } else if ("originCardBindAgain".equals(secondPayInfo.recommendSwitchPayMethod)) {
            // originCardBindAgain and switchSplitPay hide the title even when a fail reason
            // exists.
            recommendPay.setText("重新添卡并支付");
            title.setVisibility(View.GONE);
        } else if ("switchSplitPay".equals(secondPayInfo.recommendSwitchPayMethod)) {
            recommendPay.setText("分次付款");
            title.setVisibility(View.GONE);
        }
    }

    private void initView(View view) {
        // Closing only tracks the click and dismisses; it starts no payment and no exit.
        closeView = UiUtil.findById(view, R.id.iv_frag_close_c);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trackData("closeButton", "click", null);
                dismissAllowingStateLoss();
            }
        });
        title = UiUtil.findById(view, R.id.tv_titlemsg_title);
        message = UiUtil.findById(view, R.id.tv_titlemsg_msg);
        recommendPay = UiUtil.findById(view, R.id.btn_recommend_pay);
        otherPay = UiUtil.findById(view, R.id.btn_other_pay);
        otherPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> extras = new HashMap<>();
                // bizType is the button's visible text, so the tracked value follows whatever
                // label was set.
                extras.put("bizType", otherPay.getText().toString());
                trackData(null, "click", extras);
                new FailGuidePopActionTrackEventBiz().execute(getActivity(), PAY_FAIL_GUIDE_RETRY, guideMethod, guideQuickPayId, guideBankId, "other", isSupportSinglePasswdFree, isOriginalPaySupportPasswdFree);
                // Inside PayingActivity the chooser is shown in place. Any other host is finished
                // and PayingActivity is relaunched with foceToPayChooser set on the controller.
                if (getActivity() instanceof PayingActivity) {
                    PayChooserFragment.showPayChooserFragment(getActivity());
                    dismissAllowingStateLoss();
                } else {
                    getActivity().finish();
                    PayController controller = ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.foceToPayChooser = true;
                    }
                    PayingActivity.startActivity(getActivity());
                }
            }
        });
        recommendPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> extras = new HashMap<>();
                extras.put("bizType", recommendPay.getText().toString());
                trackData(null, "click", extras);

                // The direct request is only sent when the host is PayingActivity, because
                // validateFreePay casts the host to it; otherwise a validateFree recommendation
                // falls through to the method routes below.
                if (secondPayInfo.validateFree && getActivity() instanceof PayingActivity) {  // 已完成验证，直接发起支付
                    PayController controller = ControllerRouter.getController("pay");
                    if (controller != null) {
                        controller.isSecondPayGuide = true;
                    }
                    validateFreePay();
                    dismissAllowingStateLoss();
                } else {
                    if ("switchWalletBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
                        new FailGuidePopActionTrackEventBiz().execute(getActivity(), PAY_FAIL_GUIDE_RETRY, guideMethod, guideQuickPayId, guideBankId, "continue", isSupportSinglePasswdFree, isOriginalPaySupportPasswdFree);

                        // Password-free pay stays in the current screen; the other route finishes
                        // the host and relaunches PayingActivity with the wallet as the chosen
                        // method.
                        if (isSupportSinglePasswdFree) {
                            startSinglePasswdFreePay();
                        } else {
                            getActivity().finish();
                            PayController controller = ControllerRouter.getController("pay");
                            if (controller != null) {
                                // Controller fields and nowPayChooser are written after finish()
                                // but before startActivity, so they are set by the time the new
                                // PayingActivity is started.
                                controller.quickPayId = null;
                                controller.isSecondPayGuide = true;
                            }
                            PayData.nowPayChooser = PayData.walletBalanceInfo;
                            PayingActivity.startActivity(getActivity());
                        }
                    } else if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
                        new FailGuidePopActionTrackEventBiz().execute(getActivity(), PAY_FAIL_GUIDE_RETRY, guideMethod, guideQuickPayId, guideBankId, "continue", isSupportSinglePasswdFree, isOriginalPaySupportPasswdFree);

                        if (isSupportSinglePasswdFree) {
                            startSinglePasswdFreePay();
                        } else {
                            getActivity().finish();
                            PayController controller = ControllerRouter.getController("pay");
                            if (controller != null) {
                                controller.quickPayId = null;
                                controller.isSecondPayGuide = true;
                            }
                            PayData.nowPayChooser = PayData.balanceInfo;
                            PayingActivity.startActivity(getActivity());
                        }
                    } else if ("switchOtherCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
                        new FailGuidePopActionTrackEventBiz().execute(getActivity(), PAY_FAIL_GUIDE_RETRY, guideMethod, guideQuickPayId, guideBankId, "continue", isSupportSinglePasswdFree, isOriginalPaySupportPasswdFree);

                        if (isSupportSinglePasswdFree) {
                            startSinglePasswdFreePay();
                        } else {
                            getActivity().finish();
                            PayController controller = ControllerRouter.getController("pay");
                            if (controller != null) {
                                // An empty quickPayId in the info leaves any id already held by
                                // the controller unchanged.
                                if (!TextUtils.isEmpty(secondPayInfo.quickPayId)) {
                                    controller.quickPayId = secondPayInfo.quickPayId;
                                }
                                controller.isSecondPayGuide = true;
                            }
                            PayingActivity.startActivity(getActivity());
                        }
                    } else if ("newCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
                        // newCard skips the password-free check and always opens CardPayActivity.
                        getActivity().finish();

                        PayController controller = ControllerRouter.getController("pay");
                        // Both gate fields are copied only when bankStyleId is present;
                        // parseBoolean gives false for null or any text other than "true" in any
                        // case.
                        if (controller != null && !TextUtils.isEmpty(secondPayInfo.bankStyleId)) {
                            controller.supportGateSign = Boolean.parseBoolean(secondPayInfo.supportGateSign);
                            controller.bankStyleId = secondPayInfo.bankStyleId;
                        }
                        JumpUtil.go2Activity(getActivity(), CardPayActivity.class, null);
                    } else if ("originCardBindAgain".equals(secondPayInfo.recommendSwitchPayMethod)) {
                        // In AddCardDialogActivity the click does nothing. In CardPayActivity it
                        // only closes the dialog. Anywhere else the host is finished and
                        // CardPayActivity opens with type 8.
                        if (!(getActivity() instanceof AddCardDialogActivity)) {
                            if (getActivity() instanceof CardPayActivity) {
                                dismissAllowingStateLoss();
                            } else {
                                getActivity().finish();
                                Bundle b = new Bundle();
                                b.putInt("type", 8);
                                JumpUtil.go2Activity(getActivity(), CardPayActivity.class, b);
                            }
                        }
                    } else if ("switchSplitPay".equals(secondPayInfo.recommendSwitchPayMethod)) {
                        // 分次付款
                        getActivity().finish();
                        // When called from H5, split pay is marked on the server first and the
                        // failure exit with FC1811 happens only in the success callback; otherwise
                        // the exit happens at once.
                        if (BaseData.invokeByH5) {
                            new SplitPayMarkBiz().execute(getActivity(), new SplitInfo(), new NetCallback() {
                                @Override
                                public void success(FragmentActivity fragmentHost, Object response) {
                                    SdkExitKeeper.callExitFailed("FC1811", null);
                                }
                            });
                        } else {
                            SdkExitKeeper.callExitFailed("FC1811", null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Linear scan over the saved cards by index; the first card whose quick-pay id matches wins,
     * and an empty id skips the scan, leaving targetCard null.
     */
    private void findTargetCard() {
        if (TextUtils.isEmpty(secondPayInfo.quickPayId)) {
            return;
        }
        for (int i = 0; i < Card.cardsLength(); i++) {
            Card card = Card.getSelectedCard(i);
            if (card != null && TextUtils.equals(card.getBankQuickPayId(), secondPayInfo.quickPayId)) {
                targetCard = card;
                break;
            }
        }
    }

    /**
     * Builds the request JSON for a payment that needs no further verification. Wallet and balance
     * also set nowPayChooser. Every other method is sent as payMethod quickpay but tracked as
     * bindQuick with the info's bank and quick-pay ids.
     */
    private void validateFreePay() {
        String finalTrackPayMethod, bankId, quickPayId;
        JSONObject params = new JSONObject();
        if ("switchWalletBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            PayData.nowPayChooser = PayData.walletBalanceInfo;
            finalTrackPayMethod = "walletBalance";
            bankId = null;
            quickPayId = null;
            LogicUtil.jsonPut(params, "payMethod", finalTrackPayMethod);
        } else if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            PayData.nowPayChooser = PayData.balanceInfo;
            finalTrackPayMethod = "balance";
            bankId = null;
            quickPayId = null;
            LogicUtil.jsonPut(params, "payMethod", finalTrackPayMethod);
        } else {
            finalTrackPayMethod = "bindQuick";
            bankId = secondPayInfo.bankId;
            quickPayId = secondPayInfo.quickPayId;
            LogicUtil.jsonPut(params, "payMethod", "quickpay");
        }
        // quickPayId is copied from the info for every method, including wallet and balance.
        LogicUtil.jsonPut(params, "quickPayId", secondPayInfo.quickPayId);
        LogicUtil.jsonPut(params, "challengeType", "none");
        LogicUtil.jsonPut(params, "bizType", "order");

        ((PayingActivity) getActivity()).sendPayRequest(params);
        new TrackEventBiz().execute(getActivity(), finalTrackPayMethod, bankId, quickPayId, "freeVerify");
    }

    /**
     * Returns false when the global switch disables single password-free pay or when the method is
     * not one of the three checked here. Example: switchOtherCard with no matching card leaves
     * targetCard null, the instanceof test fails, and the result is false.
     */
    private boolean isSupportSinglePasswdFree() {
        if (BaseData.disableSinglePasswdFreePay) {
            return false;
        }
        if ("switchWalletBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            return PayData.walletBalanceInfo instanceof ISupportPasswdFreePay
                    && ((ISupportPasswdFreePay) PayData.walletBalanceInfo).supportPasswdFreePay();
        } else if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            return PayData.balanceInfo instanceof ISupportPasswdFreePay
                    && ((ISupportPasswdFreePay) PayData.balanceInfo).supportPasswdFreePay();
        } else if ("switchOtherCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
            return targetCard instanceof ISupportPasswdFreePay
                    && ((ISupportPasswdFreePay) targetCard).supportPasswdFreePay();
        }
        return false;
    }

    /**
     * Uses the same global switch, but checks PayData.nowPayChooser instead of the recommended
     * method.
     */
    private boolean calcOriginalPaySupportPasswdFree() {
        if (BaseData.disableSinglePasswdFreePay) {
            return false;
        }
        return PayData.nowPayChooser instanceof ISupportPasswdFreePay
                && ((ISupportPasswdFreePay) PayData.nowPayChooser).supportPasswdFreePay();
    }

    /**
     * Points nowPayChooser at the recommended method before starting. For switchOtherCard with no
     * target card it logs, reports and returns, leaving the dialog open and sending no track
     * event.
     */
    private void startSinglePasswdFreePay() {
        if ("switchWalletBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            PayData.nowPayChooser = PayData.walletBalanceInfo;
        } else if ("switchBalance".equals(secondPayInfo.recommendSwitchPayMethod)) {
            PayData.nowPayChooser = PayData.balanceInfo;
        } else if ("switchOtherCard".equals(secondPayInfo.recommendSwitchPayMethod)) {
            if (targetCard == null) {
                LogUtil.e("SecondPayGuideFragment", "targetCard is null for quickPayId=%s, abort single passwd free pay", secondPayInfo.quickPayId);
                ExceptionUtil.uploadSentry("EP1978", String.format("startSinglePasswdFreePay: targetCard is null, quickPayId=%s", secondPayInfo.quickPayId));
                return;
            }
            PayData.nowPayChooser = targetCard;
        }
        // The dialog is dismissed before the direct pay starts. A host other than PayingActivity
        // gets no payment call, but the track event below is still sent.
        dismissAllowingStateLoss();
        if (getActivity() instanceof PayingActivity) {
            ((PayingActivity) getActivity()).startSinglePasswdFreePayDirect();
        }

        // Example: switchBalance gives balance, switchWalletBalance gives epayWallet, and anything
        // else, including switchOtherCard, gives bindQuick.
        final String finalTrackPayMethod = "switchWalletBalance".equals(secondPayInfo.recommendSwitchPayMethod) ? "epayWallet"
                : "switchBalance".equals(secondPayInfo.recommendSwitchPayMethod) ? "balance" : "bindQuick";
        // Anonymous subclass adds freePayMethod and freePayDeductionType to the base payload, and
        // only when the base returns a non-null object.
        new TrackEventBiz() {
            @Override
            protected JSONObject getJsonObject(FragmentActivity fragmentHost, String trackMethod, String bankId, String quickPayId, String verifyType, String challengeType, boolean trackPaySuccess) {
                JSONObject obj = super.getJsonObject(fragmentHost, trackMethod, bankId, quickPayId, verifyType, challengeType, trackPaySuccess);
                if (obj != null) {
                    LogicUtil.jsonPut(obj, "freePayMethod", finalTrackPayMethod);  // 免密支付使用的支付方式
                    LogicUtil.jsonPut(obj, "freePayDeductionType", "oneCardFreePay");  // 免密支付抵扣方式
                }
                return obj;
            }
        }.execute(getActivity(), "freePay", guideBankId, guideQuickPayId, "freeVerify");
    }

    // func for metrics track
    public void trackData(String element, String action, Map<String, String> extraInfo) {
        // A caller's map is changed in place: errorMsg and bizNo are added to it, replacing any
        // values under those keys.
        if (extraInfo == null) {
            extraInfo = new HashMap<>();
        }
        extraInfo.put("errorMsg", secondPayInfo.failReason);
        // bizNo is the current order id from the shared business data.
        extraInfo.put("bizNo", BaseData.getBus().orderId);
        EpayDaTrackUtil.trackEvent("cashier", "cashier", "errorPop", element, action, extraInfo);
    }
}
