/*
 * Shows a combined-payment page where one balance (the quick-pay balance or the wallet balance)
 * pays part of an order and a bank card or another balance pays the rest. The static
 * showPayBalanceCombineFragment asks the server for combinable methods and stores the first choice
 * in PayData. updatePayBalanceCombineFragment then fetches the split amounts into
 * PayData.combineGetPayAmount and has PayingActivity show its current page. onCreateView inflates
 * the layout and fills the amount, payment-method and password-free areas from that shared PayData
 * state. Toggling the password-free switch refetches amounts and redraws, and the pay button moves
 * on to verification.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.BaseVerifyPolicy;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.IFullScreenDialogFragment;
import com.netease.epay.sdk.base.ui.MockDialogFragmentLayout;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base.ui.TitleMessageFragment;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.HomeData;
import com.netease.epay.sdk.base_pay.model.PayCard;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.pay.PayController;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.EpayBalanceCombineAmountBiz;
import com.netease.epay.sdk.pay.listener.BackPressedListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 余额组合支付主页面，可选择余额、快捷支付银行卡组合
 */
public class PayBalanceCombineFragment extends SdkFragment implements IFullScreenDialogFragment, BackPressedListener {

    /**
     * Views found again each time initAmount or initPaymethod runs. btnPay stays null if
     * initPaymethod returns early because no combinable method exists, which is why refreshPayBtn
     * checks it before use.
     */
    private TextView tvCardAmount;
    private TextView tvBalanceTitle;
    private TextView tvBalanceAmount;
    private NetLoadImageView ivBalanceIcon;
    private TextView tvCardTitle;
    private TextView tvSwitchCardArrow;
    private NetLoadImageView ivCardIcon;
    private Button btnPay;

    /**
     * Opens a title/message dialog with the wallet's tips text. The clicked view is ignored, and
     * the listener is attached only when tips is non-empty.
     */
    private void showWalletTipsDialog(View view) {
        String tips = PayData.walletBalanceInfo.tips;
        new TitleMessageFragment.Builder()
                .setMsg(tips)
                .show(getActivity());
    }

    /**
     * Fills the amount area from PayData.combineGetPayAmount. When that is null, it reports the
     * problem and leaves the area as inflated. For the wallet paired with a combine balance (no
     * quick-pay id), the second row shows the balance's share, otherwise the card's share.
     */
    final void initAmount(View mockPreView) {
        GetPayAmount.Amount amount = PayData.combineGetPayAmount;
        if (amount == null) {
            ExceptionUtil.uploadSentry("EP1972", "组合支付 获取支付金额为空");
            return;
        }
        String displayPayAmount;

        //钱包与余额组合支付时展示余额金额
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo &&
                TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
            displayPayAmount = amount.displayBalanceAmount;
        } else {
            displayPayAmount = amount.displayQuickPayAmount;
        }

        // An empty display amount leaves the layout's own text in place.
        tvCardAmount = mockPreView.findViewById(R.id.tvCardAmount);
        if (!TextUtils.isEmpty(displayPayAmount)) {
            tvCardAmount.setText("¥" + displayPayAmount);
        }

        //订单金额区域视图更新
        View llOrderContainer = mockPreView.findViewById(R.id.rlOrderContainer);
        TextView totalFixedAmountView = mockPreView.findViewById(R.id.tv_original_amount);
        TextView orderCouponDescView = mockPreView.findViewById(R.id.tvDiscount);
        TextView payReturnCouponDescView = mockPreView.findViewById(R.id.tvReturnDiscount);

        TextView fixedAmountView = mockPreView.findViewById(R.id.tv_paymethod_order_amount);

        // The span offsets assume a two-character prefix. For "¥ 12.50", "¥ " gets 22dp and
        // "12.50" gets 34dp, because the true flag makes the sizes dip values.
        String payOrderAmount = "¥ " + amount.displayPayOrderAmount;
        SpannableString _payOrderAmount = new SpannableString(payOrderAmount);
        _payOrderAmount.setSpan(new AbsoluteSizeSpan(22, true), 0, 2, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        _payOrderAmount.setSpan(new AbsoluteSizeSpan(34, true), 2, _payOrderAmount.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        fixedAmountView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        fixedAmountView.setText(_payOrderAmount);

        // With neither coupon description, the whole order block is hidden, including the
        // original-price line.
        if (TextUtils.isEmpty(amount.orderCouponDesc) && TextUtils.isEmpty(amount.payReturnCouponDesc)) {
            llOrderContainer.setVisibility(View.GONE);
        } else {
            llOrderContainer.setVisibility(View.VISIBLE);

            // Both fields must be numeric strings, since the BigDecimal constructor throws on
            // other text. For example, orderAmount "100.00" against displayPayOrderAmount "90.00"
            // compares greater, so "原价¥100.00，" is shown.
            if (new BigDecimal(amount.orderAmount).compareTo(new BigDecimal(amount.displayPayOrderAmount)) > 0) {
                totalFixedAmountView.setVisibility(View.VISIBLE);
                String oldAmount = String.format("原价¥%s，", amount.orderAmount);
                SpannableString oldAmountContent = new SpannableString(oldAmount);

                // The strike stops one character short, leaving the trailing comma unstruck.
                oldAmountContent.setSpan(new StrikethroughSpan(), 0, oldAmountContent.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalFixedAmountView.setText(oldAmountContent);
            } else {
                totalFixedAmountView.setVisibility(View.GONE);

            }

            if (!TextUtils.isEmpty(amount.orderCouponDesc)) {
                orderCouponDescView.setVisibility(View.VISIBLE);
                orderCouponDescView.setText(amount.orderCouponDesc);
            } else {
                orderCouponDescView.setVisibility(View.GONE);
                // The llDiscount container is hidden too, not just the text view.
                mockPreView.findViewById(R.id.llDiscount).setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(amount.payReturnCouponDesc)) {
                payReturnCouponDescView.setVisibility(View.VISIBLE);
                payReturnCouponDescView.setText(amount.payReturnCouponDesc);
            } else {
                payReturnCouponDescView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 初始化组合支付的支付方式区域
     */

    final void initPaymethod(View view) {
        // The second method (a card or a combine balance) shown in the card row comes from
        // PayData.getNowCombinePayChooser.
        IPayChooser nowCombineChooser = PayData.getNowCombinePayChooser();
        if (nowCombineChooser == null) {
            ExceptionUtil.uploadSentry("EP1975", "组合支付 可组合支付方式为空");
            return;
        }

        // Decides the button text below: null or empty means no further verification is needed.
        ArrayList<BaseVerifyPolicy> baseVerifyPolicies = null;

        tvBalanceTitle = view.findViewById(R.id.tvBalanceTitle);
        tvBalanceAmount = view.findViewById(R.id.tvBalanceAmount);
        ivBalanceIcon = view.findViewById(R.id.ivBalanceIcon);

        tvCardTitle = view.findViewById(R.id.tvCardTitle);
        tvSwitchCardArrow = view.findViewById(R.id.tvSwitchCardArrow);
        ivCardIcon = view.findViewById(R.id.ivCardIcon);
        btnPay = view.findViewById(R.id.btn_done);
        // Only acts when hosted in PayingActivity. It first tells the server the password-free
        // offer was declined (when it applies), then opens the combined verification page.
        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //拒绝免密支付后进入组合支付验证
                if (getActivity() instanceof PayingActivity) {
                    rejectFreePay();
                    ((PayingActivity) getActivity()).showBalanceCombineVerifyFragment();
                }
            }
        });

        // get card/balance title/icon
        if (PayData.nowPayChooser instanceof HomeData.WalletBalanceInfo) {//钱包组合支付
            // Same test as in initAmount. Wallet plus combine balance uses
            // balanceCombineBaseVerifyPolicy, and wallet plus card uses the wallet's general
            // policy.
            if (TextUtils.isEmpty(PayData.combineQuickPayId) && PayData.combineBalanceInfo != null) {
                baseVerifyPolicies = PayData.walletBalanceInfo.balanceCombineBaseVerifyPolicy;
            } else {
                baseVerifyPolicies = PayData.walletBalanceInfo.getBaseVerifyPolicy();
            }

            tvBalanceTitle.setText("藏宝阁钱包");
            tvBalanceAmount.setText("¥" + PayData.walletBalanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.walletBalanceInfo.getIconDefaultRes())
                    .setImageUrl(PayData.walletBalanceInfo.getIconUrl());

            ImageView ivMethodTips = view.findViewById(R.id.iv_pay_method_tips);
            if (!TextUtils.isEmpty(PayData.walletBalanceInfo.tips)) {
                ivMethodTips.setVisibility(View.VISIBLE);
                ivMethodTips.setOnClickListener(v -> showWalletTipsDialog(v));
            } else {
                ivMethodTips.setVisibility(View.GONE);
            }

        } else {//快捷组合支付
            // Quick-pay path: the first row shows PayData.balanceInfo and its own verification
            // policies.
            baseVerifyPolicies = PayData.balanceInfo.getBaseVerifyPolicy();
            tvBalanceTitle.setText(PayData.balanceInfo.getTitle());
            tvBalanceAmount.setText("¥" + PayData.balanceInfo.amount);
            ivBalanceIcon.defaultRes(PayData.balanceInfo.getIconDefaultRes())
                    .setImageUrl(PayData.balanceInfo.getIconUrl());
        }


        tvCardTitle.setText(nowCombineChooser.getTitle());
        ivCardIcon.defaultRes(nowCombineChooser.getIconDefaultRes())
                .setImageUrl(nowCombineChooser.getIconUrl());

        // refreshPayBtn may overwrite this text afterwards when the password-free switch is on.
        if (baseVerifyPolicies == null || baseVerifyPolicies.isEmpty()) {
            btnPay.setText("已完成验证，直接支付");
        } else {
            btnPay.setText("确认支付");
        }

        boolean showSwitchCombineChooser =
                showSwitchCombineChooser();

        // 有多种可切换的组合方式时，展示更换按钮
        if (showSwitchCombineChooser) {
            tvSwitchCardArrow.setVisibility(View.VISIBLE);

            tvSwitchCardArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the chooser listing the other combinable methods.
                    PayBalanceCombineChooserFragment.showPayBalanceCombineFragment(getActivity());
                }
            });
        } else {
            tvSwitchCardArrow.setVisibility(View.GONE);
        }
    }

    /**
     * Close and back both go to handleBackPressed. initPaymethod must run before refreshPayBtn, so
     * that btnPay exists and the password-free text is not overwritten by the default text.
     */
    private void initView(View view) {
        FragmentTitleBar titleBar = view.findViewById(R.id.ftb);
        titleBar.setTitle("组合支付");
        titleBar.setSubtitleShow(false);
        titleBar.setLogoVisibility(false);
        // close
        titleBar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        //back
        titleBar.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPressed();
            }
        });

        initAmount(view);
        initPaymethod(view);
        // When no controller is registered under "pay", the password-free area keeps its inflated
        // state.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null) {
            // Without the password-free switch selected, the pay button text from initPaymethod is
            // kept; the password-free area is set up either way, so the user can turn it on.
            if (controller.selectedOpenPasswordFreeButton)
                refreshPayBtn(view);
            refreshPasswdFreePayView(view);
        }
    }

    /**
     * The new choice is stored on the controller before the amount request, and reverted if the
     * request fails without being handled. On success, initPaymethod resets the button text, so
     * refreshPayBtn must run after it to match the switch again.
     */
    private void togglePasswordFreePay(PayController controller, View view, CheckBox cb, CompoundButton button, boolean isChecked) {
        controller.setSelectedOpenPasswordFreeButton(isChecked);
        //刷新金额，失败时恢复选中状态
        new EpayBalanceCombineAmountBiz().execute(getActivity(), PayData.combineQuickPayId, new NetCallback<GetPayAmount>() {

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse response) {
                super.onUnhandledFail(activity, response);
                controller.setSelectedOpenPasswordFreeButton(!isChecked);
                // The change listener is detached while the checkbox is restored, so no further
                // amount request is sent for the restored state.
                cb.setOnCheckedChangeListener(null);
                cb.setChecked(!isChecked);
                // Re-attaches the same handler, so later taps still trigger amount requests.
                cb.setOnCheckedChangeListener((b, checked) -> togglePasswordFreePay(controller, view, cb, b, checked));
            }

            @Override
            public void success(FragmentActivity activity, GetPayAmount result) {
                result.initAmountData();
                PayData.combineGetPayAmount = result.amount;
                initAmount(view);
                initPaymethod(view);
                refreshPayBtn(view);
            }
        });
    }

    /**
     * Button text and the agreement-link visibility both follow the controller's switch. A missing
     * controller is treated as switched off.
     */
    final void refreshPayBtn(View view) {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && controller.selectedOpenPasswordFreeButton) {
            if (btnPay != null) {
                btnPay.setText("同意协议并支付");
            }
            view.findViewById(R.id.tv_protocol).setVisibility(View.VISIBLE);
        } else {
            if (btnPay != null) {
                btnPay.setText("确认支付");
            }
            view.findViewById(R.id.tv_protocol).setVisibility(View.GONE);
        }

    }

    /**
     * Sends reject_free_pay.htm only when a controller exists, its switch is off, and an
     * open-password-free offer was shown. No callback is given, so the click goes on to
     * verification whatever the reply is.
     */
    private void rejectFreePay() {
        PayController controller = (PayController) ControllerRouter.getController("pay");
        if (controller != null && !controller.selectedOpenPasswordFreeButton) {
            if (PayData.openPasswordFreeInfo == null) {
                return;
            }
            JSONObject params = new JsonBuilder().build();
            HttpClient.startRequest("reject_free_pay.htm", params, false, getActivity(), null, false);
        }
    }


    /**
     * 请求可组合的支付方式并弹出组合支付主页面
     */
    public static void showPayBalanceCombineFragment(FragmentActivity activity, IPayChooser payChooser) {
        // At least one balance source is needed to build the request.
        if (PayData.balanceInfo == null && PayData.walletBalanceInfo == null) {
            ExceptionUtil.uploadSentry("EP1973", "组合支付 balanceInfo is null");
            return;
        }

        String url;
        JSONObject params = new JsonBuilder().build();

        // Each present balance amount goes under its own key. payType is added only for "preAuth"
        // orders.
        if (PayData.balanceInfo != null) {
            LogicUtil.jsonPut(params, "balanceAmount", PayData.balanceInfo.amount);
        }

        if (PayData.walletBalanceInfo != null) {
            LogicUtil.jsonPut(params, "walletBalanceAmount", PayData.walletBalanceInfo.amount);
        }
        if ("preAuth".equals(BaseData.payType)) {
            LogicUtil.jsonPut(params, "payType", BaseData.payType);
        }
        //钱包组合支付与快捷组合支付使用不同接口
        if (payChooser instanceof HomeData.WalletBalanceInfo) {
            url = "get_wallet_combine_pay_method.htm";
        } else {
            url = "get_quickpay_pay_method.htm";
        }

        // Wallet and quick-pay combinations use different endpoints. The response must carry a
        // non-empty card list for a BalanceInfo chooser, or a card list or balanceInfo for the
        // wallet chooser. If these checks fail, the problem is reported and PayData is left
        // untouched.
        HttpClient.startRequest(url, params, true, activity, new NetCallback<HomeData>() {

            @Override
            public void success(FragmentActivity activity, HomeData result) {
                if (result == null) {
                    return;
                }

                if (payChooser instanceof BalanceInfo) {
                    ArrayList<PayCard> cardInfos = result.cardInfos;
                    if (cardInfos == null || cardInfos.size() == 0) {
                        ExceptionUtil.uploadSentry("EP1971", "余额组合支付 cardInfos is null");
                        return;
                    }
                }

                if (payChooser instanceof HomeData.WalletBalanceInfo) {
                    ArrayList<PayCard> cardInfos = result.cardInfos;
                    if ((cardInfos == null || cardInfos.size() == 0) && result.balanceInfo == null) {
                        ExceptionUtil.uploadSentry("EP1979", "钱包组合支付 cardInfos is null");
                        return;
                    }
                }

                // Stored as returned, possibly null for the wallet case, and
                // showSwitchCombineChooser allows for that.
                PayData.combineCardInfos = result.cardInfos;
                //更新当前组合方式的qpId
                if (result.balanceInfo != null) {
                    PayData.combineBalanceInfo = result.balanceInfo;
                    PayData.combineQuickPayId = null;
                } else {
                    PayData.combineQuickPayId = result.cardInfos.get(0).getBankQuickPayId();
                }
                // The chooser is recorded only after the combinable data, then the amounts are
                // fetched for it.
                PayData.nowPayChooser = payChooser;
                updatePayBalanceCombineFragment(activity);
            }
        });
    }

    /**
     * Worked cases: no cards gives false even with a balance; one card and no balance gives false;
     * two cards gives true; one card plus a combine balance gives true.
     */
    private static boolean showSwitchCombineChooser() {
        return (PayData.combineCardInfos != null && !PayData.combineCardInfos.isEmpty() &&
                (PayData.combineCardInfos.size() > 1 || PayData.combineBalanceInfo != null));
    }

    public static void updatePayBalanceCombineFragment(FragmentActivity activity) {
        // At least one of the two balance sources must exist, as in showPayBalanceCombineFragment.
        if (PayData.balanceInfo == null && PayData.walletBalanceInfo == null) {
            ExceptionUtil.uploadSentry("EP1974", "组合支付 balanceInfo is null");
            return;
        }

        // Uses the current combineQuickPayId, which is null when a balance is the second method.
        // The amount is saved in PayData before PayingActivity is asked to show its current page;
        // any other host activity is only reported.
        new EpayBalanceCombineAmountBiz().execute(activity, PayData.combineQuickPayId, new NetCallback<GetPayAmount>() {

            @Override
            public void success(FragmentActivity activity, GetPayAmount result) {

                result.initAmountData();
                PayData.combineGetPayAmount = result.amount;
                if (activity instanceof PayingActivity) {
                    ((PayingActivity) activity).showCurrentPayFragment();
                } else {
                    ExceptionUtil.uploadSentry("EP1981", "当前页面类型不符合预期");
                }
            }
        });
    }

    /**
     * Returns to the payment-method chooser and always consumes the event.
     */
    @Override
    public boolean handleBackPressed() {
        PayChooserFragment.showPayChooserFragment(getActivity());
        return true;
    }

    /**
     * The switch and agreement rows appear only when openPasswordFreeInfo exists.
     * LinkMovementMethod makes the agreement spans tappable, and the transparent highlight keeps a
     * colour box from showing on tap.
     */
    protected void refreshPasswdFreePayView(View mockPreView) {
        if (PayData.openPasswordFreeInfo != null) {
            mockPreView.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.VISIBLE);
            mockPreView.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.VISIBLE);

            List<SignAgreementInfo> agreements = PayData.openPasswordFreeInfo.passFreePayAgreements;
            if (agreements != null && agreements.size() > 0) {
                TextView tvReadAgreement = mockPreView.findViewById(R.id.tv_protocol);
                tvReadAgreement.setText(SignAgreementInfo.toLinkableText(getContext(), getString(R.string.epaysdk_read_and_agree), PayData.openPasswordFreeInfo.passFreePayAgreements));
                tvReadAgreement.setMovementMethod(LinkMovementMethod.getInstance());
                tvReadAgreement.setHighlightColor(Color.TRANSPARENT);
            }
            CheckBox cb = mockPreView.findViewById(R.id.cb_addcard_agree_pact);
            PayController controller = (PayController) ControllerRouter.getController("pay");
            if (controller != null) {
                cb.setClickable(true);
                cb.setFocusable(true);
                // The saved state is set before the listener is attached, so restoring it does not
                // fire an amount request.
                cb.setChecked(controller.selectedOpenPasswordFreeButton);
                cb.setOnCheckedChangeListener((button, isChecked) -> {
                    togglePasswordFreePay(controller, mockPreView, cb, button, isChecked);
                });
            }
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.openTitle)) {
                TextView titileTv = mockPreView.findViewById(R.id.tv_passwd_free_pay_open_title);
                titileTv.setText(PayData.openPasswordFreeInfo.openTitle);
            }
            // The tip image shows only when canFastRefundImg is non-empty, with a bundled drawable
            // as the default.
            NetLoadImageView ivTip = mockPreView.findViewById(R.id.iv_passwd_free_pay_open_tip);
            if (!TextUtils.isEmpty(PayData.openPasswordFreeInfo.canFastRefundImg)) {
                ivTip.setVisibility(View.VISIBLE);
                ivTip.defaultRes(R.drawable.epaysdk_icon_free_pay_open_tip).setImageUrl(PayData.openPasswordFreeInfo.canFastRefundImg);
            } else {
                ivTip.setVisibility(View.GONE);
            }
        } else {
            mockPreView.findViewById(R.id.ll_passwd_free_pay_agreement).setVisibility(View.GONE);
            mockPreView.findViewById(R.id.rl_passwd_free_pay_switcher).setVisibility(View.GONE);
        }
    }

    @Override
    public MockDialogFragmentLayout onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, and views are looked up in initView before the content is
        // wrapped in MockDialogFragmentLayout.
        View content = inflater.inflate(R.layout.epaysdk_frag_pay_balance_combine, null);
        initView(content);
        return new MockDialogFragmentLayout(getActivity(), content);
    }
}
