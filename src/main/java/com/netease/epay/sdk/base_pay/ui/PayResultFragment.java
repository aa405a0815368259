/*
 * Builds the payment success screen from the static PayData.payingResp and closes the pay flow
 * when the user leaves it. onCreateView works out the amount actually paid by taking the order
 * total minus the discounts that apply to the pay type and controller key. It then shows or hides
 * rows for discounts, payment methods, password-free or auto-renewal status and fingerprint
 * opening. A campaign page goes into a lazily inflated WebView when the static activeUrl is set;
 * otherwise GetRedPapersPresenter is started. Fingerprint opening is routed through
 * ControllerRouter, and each result comes back through updateFingerprintStatus. The close and
 * finish buttons, dialog cancel and the closeWebView scheme all call exit(), which clears the
 * static state and hands a "000000" event to the controller registered under controllerKey.
 */
package com.netease.epay.sdk.base_pay.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.OpenAutoRenewalBaseInfo;
import com.netease.epay.sdk.base.ui.IFullScreenFragment;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.ToastUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.BaseWebView;
import com.netease.epay.sdk.base.view.StrokeColorButton;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.base_pay.biz.ClickBiometricsOpenTrackEventBiz;
import com.netease.epay.sdk.base_pay.model.PayingBiometricsInfo;
import com.netease.epay.sdk.base_pay.model.PayingResponse;
import com.netease.epay.sdk.base_pay.view.AutoRenewalResultView;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * onStart stretches the dialog window to MATCH_PARENT in both directions, so the result page fills
 * the screen.
 */
public class PayResultFragment extends SdkFragment implements View.OnClickListener, IFullScreenFragment {
    /**
     * Stays null until onCreateView finds it, and updateFingerprintStatus does nothing while it is
     * null.
     */
    StrokeColorButton btnFinger; // 开通指纹免密支付按钮
    private TextView tvFingerTitle;
    /**
     * Sent as "bizType" with every trackData event. onClick resets it to BIZ_TYPE_NORMAL before
     * handling any click; setBizTypeScene can set it to another value.
     */
    private String bizType = BIZ_TYPE_NORMAL;
    public static final String BIZ_TYPE_GUIDE = "fingerGuide";
    public static final String BIZ_TYPE_NORMAL = "normal";
    /**
     * Each fingerprint status maps to one bioTextMap key in getBioStatusInfo: INIT to
     * FINGER_PRINT_PAYING_OPEN, FAILED to FINGER_PRINT_OPEN_FAIL, OPEN to
     * FINGER_PRINT_OPEN_SUCCESS.
     */
    private static final int FP_STATUS_INIT = 0;
    private static final int FP_STATUS_OPEN = 1;
    private static final int FP_STATUS_FAILED = 2;
    /**
     * Starts false (folded), and each click on the auto-renewal operator row flips it.
     */
    private boolean autoRenewalOperatorUnfold; // 开通自动续费详细信息显示状态
    private LinearLayout llAutoRenewalOperator; // 开通自动续费操作按钮
    private ImageView ivAutoRenewalIndicator; // 开通自动续费操作指示按钮
    private LinearLayout llAutoRenewalInfo; // 开通自动续费详细信息
    private AutoRenewalResultView autoRenewalResultView; // 开通自动续费结果页详细信息


    private ViewStub viewStubActiveWeb;
    private BaseWebView webViewActive;
    //红包
    private GetRedPapersPresenter getRedPapersPresenter;
    private GetAutoRenewalInfoPresenter getAutoRenewalInfoPresenter;
    /**
     * Static, so it outlives this fragment instance. When it is non-empty as a view is created,
     * the page is loaded again instead of the red-paper request being sent. exit() clears it.
     */
    private static String activeUrl;
    /**
     * A new instance is made on every loadActivePage call, and the WebChromeClient callbacks read
     * the current one.
     */
    private Hybrid hybrid;

    /**
     * Defaults to "pay" and is replaced by the argument in onCreateView. It decides the Sentry
     * check and the coupon handling, and which controller exit() notifies.
     */
    private String controllerKey = "pay";

    /**
     * Arguments are read back in onCreateView, so the flags survive fragment recreation by the
     * framework.
     */
    public static PayResultFragment getInstance(boolean isClose, String controllerKey) {
        Bundle args = new Bundle();
        args.putBoolean("isClose", isClose);
        args.putString("controllerKey", controllerKey);
        PayResultFragment fragment = new PayResultFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes back press and outside taps cancel the dialog, which runs onCancel and so exit().
        setCancelable(true);
        // Tracks an "enter" event with the current bizType each time a fragment instance is
        // created.
        trackData(null, null, "enter", null);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Without arguments, isClose stays false and controllerKey keeps its "pay" default.
        Bundle args = getArguments();
        boolean isClose = false;
        if (args != null) {
            isClose = args.getBoolean("isClose");
            controllerKey = args.getString("controllerKey");
        }

        // Inflated with a null parent, so the layout's root layout params are not applied here.
        View root = inflater.inflate(R.layout.epaysdk_frag_pay_result, null);
        root.findViewById(R.id.tv_finish).setOnClickListener(this);
        root.findViewById(R.id.iv_frag_close_c).setOnClickListener(this);
        viewStubActiveWeb = (ViewStub) root.findViewById(R.id.stub_webview);
        // When the response is already gone, exit() routes the finish event right away, and the
        // bare layout is returned without any of the rows being filled in.
        if (PayData.payingResp == null) {
            // 小概率的异常情况 直接退出
            exit();
            return root;
        } else {

            // payType 为preAuth 修改 支付成功 为 冻结成功
            TextView textView = root.findViewById(R.id.tvPayResultTip);
            // The tip text is "冻结成功" only when BaseData.payType is "preAuth"; every other pay type
            // shows "支付成功".
            if (null != textView) {
                textView.setText("preAuth".equals(BaseData.payType) ? "冻结成功" : "支付成功");
            }
            // Both totals come from the same orderAmount field. orderAmountOld is shown struck
            // through whenever the computed payable amount differs from it.
            BigDecimal orderAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.orderAmount); // 订单总额
            BigDecimal orderAmountOld = LogicUtil.getBigDecimalFromString(PayData.payingResp.orderAmount); // 优惠前金额

            BigDecimal precardDeductionAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.precardDeductionAmount); // 预支付抵扣
            BigDecimal hongbaoAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.hongbaoAmount);  // 红包抵扣
            BigDecimal promotionAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.promotionAmount); // 优惠金额
            // When there is no bankJifenDto, the points deduction defaults to 0.00, so the
            // subtractions and sums below still work.
            BigDecimal jifenAmount = PayData.payingResp.bankJifenDto != null ? LogicUtil.getBigDecimalFromString(PayData.payingResp.bankJifenDto.getDeductionAmount()) : LogicUtil.getBigDecimalFromString("0.00");   // 银行积分抵扣
            BigDecimal couponAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.usedCouponAmount); // 银联优惠抵扣

            // 期望hongbaoAmount+promotionAmount=usedCouponAmount，不等时上报sentry
            if ("pay".equals(controllerKey) && promotionAmount.add(hongbaoAmount).compareTo(couponAmount) != 0) {
                ExceptionUtil.uploadSentry(
                        "EP1957",
                        "支付结果页，promotionAmount+hongbaoAmount不等于usedCouponAmount"
                );
            }

            // Stays zero unless the pay type is installment, so the channel discount only ever
            // takes part in installment payments.
            BigDecimal channelDiscountAmount = BigDecimal.ZERO; //【分期】渠道优惠金额
            // For installment, every other deduction is zeroed and the channel discount is the
            // only one that counts: total 100 with channel discount 6 gives 94.
            if ("installment".equals(BaseData.payType)) { //分期场景下其他抵扣置0
                channelDiscountAmount = LogicUtil.getBigDecimalFromString(PayData.payingResp.channelDiscountAmount);
                precardDeductionAmount = BigDecimal.ZERO;
                hongbaoAmount = BigDecimal.ZERO;
                promotionAmount = BigDecimal.ZERO;
                jifenAmount = BigDecimal.ZERO;
                couponAmount = BigDecimal.ZERO;
            }

            // When the password-free status is set, the precard, hongbao, promotion and points
            // deductions are zeroed but the coupon deduction is kept. Otherwise the pay controller
            // drops couponAmount, because hongbao plus promotion are expected to already make it
            // up, and counting both would subtract it twice.
            if (!TextUtils.isEmpty(PayData.payingResp.passwdFreePayStatus)) {
                // 开通免密时抵扣置0
                precardDeductionAmount = BigDecimal.ZERO;
                hongbaoAmount = BigDecimal.ZERO;
                promotionAmount = BigDecimal.ZERO;
                jifenAmount = BigDecimal.ZERO;
            } else if ("pay".equals(controllerKey)) {
                couponAmount = BigDecimal.ZERO;
            }

            // 应付 = 总额 - 预支付抵扣 - 红包抵扣 - 优惠金额 - 积分抵扣 - 渠道优惠 - 银联优惠
            BigDecimal orderAmountNew = orderAmount.subtract(precardDeductionAmount).subtract(hongbaoAmount).subtract(promotionAmount).subtract(jifenAmount).subtract(channelDiscountAmount).subtract(couponAmount);

            ((TextView) root.findViewById(R.id.tv_pay_discount)).setText(orderAmountNew.toString());
            // For example, in the pay controller with no password-free status, a total of 100 with
            // hongbao 3 and promotion 2 has its coupon zeroed. That gives 95, which differs from
            // 100, so "¥100" is shown struck through. With no deductions at all, the old-amount
            // view is hidden.
            if (orderAmountOld != null) {
                if (orderAmountOld.compareTo(orderAmountNew) == 0) {
                    root.findViewById(R.id.tv_amount_old).setVisibility(View.GONE);
                } else {
                    ((TextView) root.findViewById(R.id.tv_amount_old)).setText("¥" + orderAmountOld.toString());
                    ((TextView) root.findViewById(R.id.tv_amount_old)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }
            }
            // The discount block shows when any applied deduction is positive, or when couponDesc
            // is present even if every amount is zero.
            BigDecimal discountSum = precardDeductionAmount.add(hongbaoAmount).add(promotionAmount).add(jifenAmount).add(channelDiscountAmount).add(couponAmount);
            if (discountSum.compareTo(BigDecimal.ZERO) > 0 || !TextUtils.isEmpty(PayData.payingResp.couponDesc)) {
                TextView tv_prepay_discount = (TextView) root.findViewById(R.id.tv_prepay_discount);
                // The prepay row is shown only for a positive precard deduction and is hidden
                // otherwise.
                if (precardDeductionAmount.compareTo(BigDecimal.ZERO) > 0) {
                    tv_prepay_discount.setText("-¥" + precardDeductionAmount.toString());
                } else {
                    root.findViewById(R.id.rl_prepay).setVisibility(View.GONE);
                }
                TextView tv_pay_youhui = (TextView) root.findViewById(R.id.tv_pay_youhui);
                // The discount row uses the first option that applies: the server's couponDesc
                // text, then the hongbao plus promotion total, then the bank points description
                // built from bankJifenDto. If none applies, the row is hidden.
                if (!TextUtils.isEmpty(PayData.payingResp.couponDesc)) {
                    tv_pay_youhui.setText(PayData.payingResp.couponDesc);
                } else if (promotionAmount.add(hongbaoAmount).compareTo(BigDecimal.ZERO) > 0) {
                    tv_pay_youhui.setText("-¥" + promotionAmount.add(hongbaoAmount).toString());
                } else if (PayData.payingResp.bankJifenDto != null) {
                    tv_pay_youhui.setText(getString(R.string.epaysdk_pay_result_jifen_desp,
                            LogicUtil.getSplitNum(PayData.payingResp.bankJifenDto.getBankJifenAmount()),
                            PayData.payingResp.bankJifenDto.getBankNickName(),
                            PayData.payingResp.bankJifenDto.getDeductionAmount()));
                } else {
                    root.findViewById(R.id.rl_zhifu_youhui).setVisibility(View.GONE);
                }

                // The union row prefers the channel discount. Installment zeroes couponAmount, so
                // the coupon amount can only show here outside installment.
                if (channelDiscountAmount.compareTo(BigDecimal.ZERO) > 0) {
                    ((TextView) root.findViewById(R.id.tv_union_discount)).setText("-¥" + channelDiscountAmount.toString());
                } else if (couponAmount.compareTo(BigDecimal.ZERO) > 0) {
                    ((TextView) root.findViewById(R.id.tv_union_discount)).setText("-¥" + couponAmount.toString());
                } else {
                    root.findViewById(R.id.rl_union_discount).setVisibility(View.GONE);
                }
            } else {
                root.findViewById(R.id.llDiscount).setVisibility(View.GONE);
            }

            // If a campaign URL is still held from an earlier instance, the page is loaded
            // straight away and no red-paper request is sent.
            if (TextUtils.isEmpty(activeUrl)) {
                getRedPapersPresenter = new GetRedPapersPresenter(this);
                getRedPapersPresenter.getRedPapers();
            } else {
                loadActivePage(activeUrl);
            }

            // These views are looked up before the fingerprint steps below, so
            // updateFingerprintStatus has a button to work on.
            btnFinger = root.findViewById(R.id.btnFinger);
            tvFingerTitle = root.findViewById(R.id.tvFingerTitle);
            // This must run before adjustHeavyDividers, which reads the rl_pfp_status visibility
            // set here.
            showPasswdFreePayOrAutoRenewalStatus(root);

            // 调整分隔线
            adjustHeavyDividers(root);

            // 显示原支付方式
            showPayMethod(root);

            //指纹开通按钮的样式和交互
            showFingerprintItem(root, isClose);

            // 指纹开通弹窗
            showFingerprintEnhanceAllure(root);

            // 免密额度提升引导
            showPasswdFreePayUpgradeGuide(root);

            //支付结果页终端首次状态开启自动指纹开通
            showAutoOpenFingerprintVerify(root);

        }

        return root;
    }

    /**
     * 免密/自动续费状态栏与指纹开通项同时显示时，移除状态栏底部分隔线
     *
     * @param root 根view
     */
    private void adjustHeavyDividers(View root) {
        // At this point the fingerprint row's visibility is still the one set by the layout,
        // because showFingerprintItem runs later.
        ViewGroup pfpStatusFrame = root.findViewById(R.id.rl_pfp_status);
        ViewGroup dvBottom = root.findViewById(R.id.finger);
        if (pfpStatusFrame.getVisibility() == View.VISIBLE && dvBottom.getVisibility() == View.VISIBLE) {
            // The divider is removed from the view tree rather than hidden, so it is gone for the
            // rest of this view's life.
            pfpStatusFrame.removeView(pfpStatusFrame.findViewById(R.id.divider_bottom));
        }
    }

    private boolean handleSdkScheme(WebView view, String url) {
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        if ("closeWebView".equals(host)) {
            exit();
            return true;
        } else if ("sdkExit".equals(host)) {
            String code = uri.getQueryParameter("code");
            code = TextUtils.isEmpty(code) ? "FC0000" : code;
            String message = uri.getQueryParameter("message");
            message = TextUtils.isEmpty(message) ? "用户手动退出该业务" : message;
            SdkExitKeeper.callExitFailed(code, message);
            return true;
        }
        return false;
    }

    /**
     * Stores the URL in the static activeUrl before any view checks, so a view created later
     * reloads it even if this call cannot inflate the WebView yet.
     */
    public void loadActivePage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        activeUrl = url;
        // A ViewStub can be inflated only once, so the inflated WebView is kept and reused on
        // later calls.
        if (webViewActive == null && viewStubActiveWeb != null) {
            webViewActive = (BaseWebView) viewStubActiveWeb.inflate();
        }
        // Returns when the stub is not yet available, for example before onCreateView has run.
        if (webViewActive == null) {
            return;
        }
        hybrid = new Hybrid();

        webViewActive.setHyBridConfigs();
        webViewActive.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {

                // JS prompts go to the Hybrid bridge first, and only prompts it does not handle
                // fall through to the default behaviour.
                if (hybrid != null && hybrid.handlePrompt(view, message, defaultValue, result)) {
                    return true;
                }

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (hybrid != null) {
                    // Passes every progress update to the bridge so it can set itself up in the
                    // page.
                    hybrid.initJSBridge(view, newProgress);
                }
            }
        });
        webViewActive.setWebViewClient(new WebViewClient() {

            // 网页内的sdk协议，sdkExit不读取参数
            private boolean handleSdkScheme(WebView view, String url) {
                // Used by shouldOverrideUrlLoading, which resolves to this inner method. Unlike
                // the fragment's version, sdkExit here ignores query parameters and always reports
                // FC0000 with the manual-exit message.
                String host = Uri.parse(url).getHost();
                if (host == null) {
                    return false;
                }
                if ("closeWebView".equals(host)) {
                    exit();
                    return true;
                } else if ("sdkExit".equals(host)) {
                    SdkExitKeeper.callExitFailed("FC0000", "用户手动退出该业务");
                    return true;
                }
                return false;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // URLs starting with "epay163" are swallowed: returning true stops the WebView
                // from loading them, and nothing else is done.
                if (url.startsWith("epay163")) {
                    return true;
                } else if (url.startsWith("tel:")) { // 拨号
                    // Passes tel links to the system through ACTION_VIEW rather than loading them
                    // in the page.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    return true;
                } else if (url.startsWith("nepaysdk:")) { // sdk协议
                    // Unknown nepaysdk hosts return false, so the WebView tries to load them
                    // itself.
                    return handleSdkScheme(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // The cookie comes from the top controller's user credentials; without a bus or
        // credentials, null values are passed.
        CustomerDataBus ctrBus = ControllerRouter.getTopBus();
        String cookieType = null;
        String cookie = null;
        if (ctrBus != null && ctrBus.userCredentials != null) {
            cookieType = ctrBus.userCredentials.cookieType;
            cookie = ctrBus.userCredentials.cookie;
        }
        webViewActive.loadUrlWithCookie(url, cookieType, cookie);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is detached from its parent before it is destroyed, and child views are
        // cleared first.
        if (webViewActive != null) {
            ((ViewGroup) webViewActive.getParent()).removeView(webViewActive);
            webViewActive.removeAllViews();
            webViewActive.destroy();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The red-paper presenter is released with the view, while the WebView is only torn down
        // in onDestroy.
        if (getRedPapersPresenter != null) {
            getRedPapersPresenter.destroy();
        }
    }

    @Override
    public void onClick(View v) {
        // Any click counts as a normal-scene interaction for the tracking that follows.
        setBizTypeScene(BIZ_TYPE_NORMAL);
        if (v.getId() == R.id.btnFinger) {
            // Manual opening uses the scene PAY_SUCCESS_BUTTON both for the routed request and for
            // the open-tracking event.
            openFingerprintDirectly("PAY_SUCCESS_BUTTON");
            trackData(null, "open", "click", null);
            new ClickBiometricsOpenTrackEventBiz().execute(getActivity(), "PAY_SUCCESS_BUTTON");
        } else if (v.getId() == R.id.ll_auto_renewal_operator) {
            // Each click flips the state. The indicator icon and info panel follow it, and the
            // null checks cover layouts where the auto-renewal detail was never set up.
            autoRenewalOperatorUnfold = !autoRenewalOperatorUnfold;
            if (autoRenewalOperatorUnfold) {
                if (getAutoRenewalInfoPresenter != null) {
                    // Asks the presenter to show the info again on every unfold.
                    getAutoRenewalInfoPresenter.showAutoRenewalInfo();
                }
                if (ivAutoRenewalIndicator != null) {
                    ivAutoRenewalIndicator.setImageResource(R.drawable.epaysdk_icon_fold_blue);
                }
                if (llAutoRenewalInfo != null) {
                    llAutoRenewalInfo.setVisibility(View.VISIBLE);
                }
            } else {
                if (ivAutoRenewalIndicator != null) {
                    ivAutoRenewalIndicator.setImageResource(R.drawable.epaysdk_icon_unfold_blue);
                }
                if (llAutoRenewalInfo != null) {
                    llAutoRenewalInfo.setVisibility(View.GONE);
                }
            }
        } else if (v.getId() == R.id.iv_frag_close_c) {
            trackData(null, "back", "click", null);
            exit();
        } else if (v.getId() == R.id.tv_finish) {
            trackData(null, "finishButton", "click", null);
            exit();
        } else {
            // Any other clicked view also closes the page.
            exit();
        }
    }


    private void showPayMethod(View root) {
        // 显示原支付方式
        if (PayData.payingResp.showPayMethodList == null || PayData.payingResp.showPayMethodList.isEmpty()) {
            root.findViewById(R.id.rl_pay_method).setVisibility(View.GONE);
        } else {
            String str = TextUtils.join("\n", PayData.payingResp.showPayMethodList);
            // A non-empty list can still join to an empty string, for example a list holding one
            // empty entry, so the row is hidden in that case too.
            if (TextUtils.isEmpty(str)) {
                root.findViewById(R.id.rl_pay_method).setVisibility(View.GONE);
            } else {
                root.findViewById(R.id.rl_pay_method).setVisibility(View.VISIBLE);
                ((TextView) root.findViewById(R.id.tv_pay_method)).setText(str);
            }
        }
    }


    private void showPasswdFreePayUpgradeGuide(View root) {
        // When the quota can be raised, the upgrade flow is routed at once during view creation
        // with isUpgradeAfterPay set. Success needs no action, and failure shows the result
        // message as a toast.
        if (PayData.payingResp != null && PayData.payingResp.canIncreasePasswdFreeQuota) {
            JSONObject paramsObj = new JSONObject();
            LogicUtil.jsonPut(paramsObj, "isUpgradeAfterPay", true);
            ControllerRouter.route("passwdFreePayUpgrade", getContext(), paramsObj, new ControllerCallback() {
                @Override
                public void dealResult(ControllerResult result) {
                    if ("FC0000".equals(result.code)) {
                        // 免密升级成功

                    } else {
                        // 免密升级失败,进行相关提示
                        ToastUtil.show(getContext(), result.msg);
                    }
                }
            });
        }
    }


    /**
     * Shows the row only when biometricsInfo allows opening on the success page; otherwise the row
     * is hidden.
     */
    private void showFingerprintItem(View root, @SuppressWarnings("unused") boolean isClose) {
        if (PayData.payingResp != null && PayData.payingResp.biometricsInfo != null && PayData.payingResp.biometricsInfo.paySuccessOpen) {
            updateFingerprintStatus(FP_STATUS_INIT);
        } else {
            root.findViewById(R.id.finger).setVisibility(View.GONE);
        }
    }

    /**
     * When biometricsInfo asks for opening during payment, the button is prepared first and the
     * fingerprint flow starts 500 ms later with scene PAYING, tracked the same way as a manual
     * click.
     */
    private void showAutoOpenFingerprintVerify(View root) {
        if (getActivity() == null) {
            return;
        }
        if (PayData.payingResp != null && PayData.payingResp.biometricsInfo != null && PayData.payingResp.biometricsInfo.payingOpen) {
            updateFingerprintStatus(FP_STATUS_INIT);
            UIDispatcher.runOnUiThread(null, new Runnable() {
                @Override
                public void run() {
                    openFingerprintDirectly("PAYING");
                    new ClickBiometricsOpenTrackEventBiz().execute(getActivity(), "PAYING");
                }
            }, 500);
        }
    }

    /**
     * When the server asks for the opening dialog, the button is prepared and the dialog is shown.
     * The host activity must be an SdkActivity for the cast to succeed.
     */
    private void showFingerprintEnhanceAllure(View root) {
        // 指纹开通弹窗
        if (PayData.payingResp != null && PayData.payingResp.biometricsInfo != null && PayData.payingResp.biometricsInfo.showOpenDialog) {
            updateFingerprintStatus(FP_STATUS_INIT);
            FingerprintEnhanceAllureFragment.show((SdkActivity) getActivity());
        }
    }


    /**
     * Password-free status takes precedence: when both titles are set, only that result is shown,
     * and the auto-renewal detail is never built.
     */
    private void showPasswdFreePayOrAutoRenewalStatus(View root) {
        // 展示免密或自动续费开通结果
        String pfpStatusTitle = PayData.payingResp.getPasswdFreePayStatus();
        String autoRenewalStatusTitle = PayData.payingResp.getAutoRenewalResult();
        if (TextUtils.isEmpty(pfpStatusTitle) && TextUtils.isEmpty(autoRenewalStatusTitle)) {
            root.findViewById(R.id.rl_pfp_status).setVisibility(View.GONE);
        } else {
            root.findViewById(R.id.rl_pfp_status).setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(pfpStatusTitle)) {
                showOpenResult(root, R.string.epaysdk_passwd_free_pay_open_result, pfpStatusTitle, PayData.payingResp.isPasswdFreePayOpenFail());
            } else {
                showOpenResult(root, R.string.epaysdk_auto_renewal_open_result, autoRenewalStatusTitle, PayData.payingResp.isAutoRenewalOpenFail());
                showOpenAutoRenewalDetail(root);
            }

        }
    }

    /**
     * The collapsible detail is built only when auto-renewal succeeded, an autoRenewalId is
     * present and the silent-open flag applies to this controller.
     */
    private void showOpenAutoRenewalDetail(View root) {
        if (root == null) {
            return;
        }
        if (PayData.payingResp.isAutoRenewalOpenSuccess() && !TextUtils.isEmpty(PayData.payingResp.autoRenewalId) && isOpenAutoRenewalSilent()) {
            // 展示自动续费详情
            llAutoRenewalOperator = root.findViewById(R.id.ll_auto_renewal_operator);
            llAutoRenewalOperator.setVisibility(View.VISIBLE);
            // The operator row gets this fragment as its click listener, so onClick handles fold
            // and unfold.
            llAutoRenewalOperator.setOnClickListener(this);
            ivAutoRenewalIndicator = root.findViewById(R.id.iv_auto_renewal_indicator);
            llAutoRenewalInfo = root.findViewById(R.id.ll_auto_renewal_info);
            autoRenewalResultView = new AutoRenewalResultView(getActivity());
            llAutoRenewalInfo.addView(autoRenewalResultView);
            // The presenter is kept in a field so that onClick can ask it to show the info on
            // unfold.
            getAutoRenewalInfoPresenter = new GetAutoRenewalInfoPresenter(this, PayData.payingResp.autoRenewalId);
            getAutoRenewalInfoPresenter.queryAutoRenewalInfo();
        }
    }

    /**
     * The silent-open flag counts only under the "pay" controller; any other key reads it as
     * false.
     */
    private boolean isOpenAutoRenewalSilent() {
        if (TextUtils.equals(controllerKey, "pay")) {
            return PayData.openAutoRenewalSilent;
        }
        return false;
    }

    /**
     * The error colour is only ever applied, never reset, so the text keeps its default colour
     * unless error is true.
     */
    public void showOpenResult(View root, int titleId, String title, boolean error) {
        ((TextView) root.findViewById(R.id.tv_pfp_title)).setText(titleId);
        TextView status = (TextView) root.findViewById(R.id.tv_pfp_status);
        if (error) {
            status.setTextColor(getResources().getColor(R.color.epaysdk_v2_button_bg));
        }
        status.setText(title);
    }

    /**
     * A missing response or one with no auto-renewal info is reported to Sentry as EP1969 and
     * leaves the view unchanged.
     */
    public void showOpenAutoRenewalInfo(OpenAutoRenewalBaseInfo res) {
        if (res == null || !res.hasAutoRenewalInfo()) {
            ExceptionUtil.uploadSentry("EP1969", "支付结果页 autoRenewalInfo is null");
            return;
        }
        if (autoRenewalResultView != null) {
            autoRenewalResultView.showInfo(res.autoRenewalInfo);
        }
    }

    public void openFingerprintDirectly(String scene) {
        FragmentActivity act = getActivity();
        // Routing needs an activity, so the call is dropped after the fragment is detached.
        if (act == null) {
            return;
        }

        ControllerRouter.route("finger", act,
                ControllerJsonBuilder.getFingerOpenDirectly(scene), new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult result) {
                        // Whatever the routed result, the button and text are updated to OPEN or
                        // FAILED.
                        updateFingerprintStatus(result.isSuccess ? FP_STATUS_OPEN : FP_STATUS_FAILED);
                    }
                }
        );
    }

    /**
     * Reveals the fingerprint row when a view exists. During onCreateView getView() still returns
     * null, so the INIT calls made there do not change the row, while later routed results do show
     * it.
     */
    public void updateFingerprintStatus(int status) {
        if (btnFinger == null) {
            return;
        }
        View view = getView();
        if (view != null) {
            view.findViewById(R.id.finger).setVisibility(View.VISIBLE);
        }

        // The button stays clickable for INIT and FAILED so the user can retry, and is disabled
        // with gray "已开启" styling once opening succeeds.
        btnFinger.setEnabled(status != FP_STATUS_OPEN);
        if (status != FP_STATUS_OPEN) {
            btnFinger.setOnClickListener(this);
            btnFinger.setCompoundDrawables(null, null, null, null);
        } else {
            btnFinger.setOnClickListener(null);
            btnFinger.setBackgroundDrawable(btnFinger.getCustomDrawableAllRadius(Color.LTGRAY));
            btnFinger.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.epaysdk_fingerprint_st_on, 0, 0, 0);
            btnFinger.setCompoundDrawablePadding(UiUtil.dp2px(getActivity(), 2));
            btnFinger.setTextColor(0xFF999999);
            btnFinger.setText("已开启");
        }
        // 更新文案
        PayingResponse payingResp = PayData.payingResp;
        if (payingResp != null) {
            PayingBiometricsInfo biometricsInfo = payingResp.biometricsInfo;
            if (biometricsInfo != null) {
                // Server text replaces the button and title only when bioTextMap has entries. If
                // the map lacks the key for this status, the method returns before any result
                // tracking.
                Map<String, PayingBiometricsInfo.BioStatusInfo> bioTextMap = biometricsInfo.bioTextMap;
                if (bioTextMap != null && !bioTextMap.isEmpty()) {
                    PayingBiometricsInfo.BioStatusInfo statusInfo = getBioStatusInfo(status);
                    if (statusInfo != null) {
                        btnFinger.setText(statusInfo.buttonText);
                        tvFingerTitle.setText(statusInfo.bioText);
                    } else {
                        return;
                    }
                    Map<String, String> map = new HashMap<>();
                    // Only FAILED and OPEN send a callResult event; INIT is not tracked.
                    if (status == FP_STATUS_FAILED) {
                        map.put("result", "FAILED");
                        trackData(null, null, "callResult", map);
                    } else if (status == FP_STATUS_OPEN) {
                        map.put("result", "SUCCESS");
                        trackData(null, null, "callResult", map);
                    }
                }
            }
        }
    }

    /**
     * Assumes payingResp and its biometricsInfo are non-null, which updateFingerprintStatus checks
     * before calling. Unknown status values give null.
     */
    private static PayingBiometricsInfo.BioStatusInfo getBioStatusInfo(int status) {
        Map<String, PayingBiometricsInfo.BioStatusInfo> map =
                PayData.payingResp.biometricsInfo.bioTextMap;
        PayingBiometricsInfo.BioStatusInfo statusInfo;
        if (status == FP_STATUS_INIT) {
            statusInfo = map.get("FINGER_PRINT_PAYING_OPEN");
        } else if (status == FP_STATUS_FAILED) {
            statusInfo = map.get("FINGER_PRINT_OPEN_FAIL");
        } else if (status == FP_STATUS_OPEN) {
            statusInfo = map.get("FINGER_PRINT_OPEN_SUCCESS");
        } else {
            statusInfo = null;
        }
        return statusInfo;
    }

    public void setBizTypeScene(String bizType) {
        this.bizType = bizType;
    }

    private void exit() {
        // Static state is cleared here, so a later result page starts without a stale campaign
        // URL.
        activeUrl = null;
        BaseEvent event = new BaseEvent("000000", null, getActivity());
        // autoRenewalResult must be read before payingResp is cleared below; it travels to the
        // controller as the event's obj.
        if (PayData.payingResp != null && !TextUtils.isEmpty(PayData.payingResp.autoRenewalResult)) {
            JSONObject obj = new JSONObject();
            LogicUtil.jsonPut(obj, "autoRenewalResult", PayData.payingResp.autoRenewalResult);
            event.obj = obj;
        }

        PayData.payingResp = null;
        // If no controller is registered under controllerKey, the event is dropped and nothing
        // else happens.
        BaseController controller = (BaseController) ControllerRouter.getController(controllerKey);
        if (controller != null) {
            controller.deal(event);
        }
    }


    public void trackData(String loadDuration, String operation, String result, Map<String, String> extra) {
        // A supplied map is changed in place: the common fields are added to it and overwrite any
        // entries with the same keys.
        if (extra == null) {
            extra = new HashMap<>();
        }
        extra.put("isRealName", String.valueOf(BaseData.isRealName()));
        extra.put("bizNo", BaseData.getBus().orderId);
        extra.put("bizType", bizType);
        // Bank fields are added only when the current pay chooser is a Card.
        if (PayData.nowPayChooser instanceof Card) {
            extra.put("bankId", ((Card) PayData.nowPayChooser).bankId);
            extra.put("bankName", ((Card) PayData.nowPayChooser).bankName);
            extra.put("cardType", ((Card) PayData.nowPayChooser).cardType);
        }

        EpayDaTrackUtil.trackEvent("cashier", "paySuccess", loadDuration, operation, result, extra);
    }

    @Override
    public void onStart() {
        // super.onStart always runs, as the fragment framework requires; any failure inside it is
        // caught and reported instead of crashing. The rest is skipped when the activity is
        // missing, finishing or destroyed.
        try {
            super.onStart();
        } catch (Throwable e) {
            LogUtil.e("PayResultFragment onStart error", e);
            ExceptionUtil.handleException(e, "EP1801_P");
        }
        Activity act = getActivity();
        if (act == null) {
            return;
        }
        if (act.isFinishing()) {
            LogUtil.e("PayResultFragment onStart layout skipped, activity is finishing or null");
            return;
        }
        if (act.isDestroyed()) {
            LogUtil.e("PayResultFragment onStart layout skipped, activity is destroyed");
            return;
        }
        // The window is sized to fill the screen only when it is shown as a dialog with a window.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }

    }


    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling the dialog, enabled by setCancelable(true) in onCreate, finishes the flow the
        // same way as the finish button, but without a click event.
        exit();
    }
}
