/*
 * Static helpers that fill the order-amount block and the switch-account row of a pay dialog body
 * from a PayTableShowConfig, and that run the switch-account flow. wrapSwitchAccountConfig writes
 * the switch-account fields of the config from the permit cached in PayData, and
 * initSwitchAccountView later reads those fields to decide what to show. Tapping the arrow calls
 * switchAccountClick, which queries a permit and switches accounts; on success it restarts
 * PayingActivity with the chosen pay method cleared.
 */
package com.netease.epay.sdk.pay.ui;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.qconfig.DependencyGovernConfig;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.base_pay.model.SwitchAccountPermit;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.pay.R;
import com.netease.epay.sdk.pay.biz.QuerySwitchAccountPermit;

import java.util.HashMap;
import java.util.Map;

public class PayUiHelper {

    public static void initOrderInfoView(final DialogFragment frag, View body, PayTableShowConfig config) {
        View rlOrderInfo = body.findViewById(R.id.rlOrderContainer);
        TextView tvOriginAmount = (TextView) body.findViewById(R.id.tv_original_amount);
        TextView tvDiscount = (TextView) body.findViewById(R.id.tvDiscount);
        TextView tvReturnDiscount = (TextView) body.findViewById(R.id.tvReturnDiscount);
        TextView tvOrderAmount = body.findViewById(R.id.tv_paymethod_order_amount);
        SpannableString str;
        // The ebank fragment shows the full order amount, while every other caller shows the
        // amount actually to be paid.
        if (frag instanceof PayEbankFragment) {
            str = new SpannableString("¥ " + config.orderAmount);
        } else {
            str = new SpannableString("¥ " + config.realPayAmount);
        }
        // The first two characters are the currency sign and its space, drawn at 22dp, and the
        // number from index 2 to the end is drawn at 34dp; for "¥ 12.50" the size changes at index
        // 2.
        str.setSpan(new AbsoluteSizeSpan(22, true), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        str.setSpan(new AbsoluteSizeSpan(34, true), 2, str.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        tvOrderAmount.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvOrderAmount.setText(str);
        // The block stays hidden unless there is a discount or a return-coupon text; with only a
        // coupon text, discountDesc below still decides whether the discount line shows.
        if (config.showDiscount || !TextUtils.isEmpty(config.payReturnCouponDesc)) {
            rlOrderInfo.setVisibility(View.VISIBLE);
            if (config.showOrderAmount) {
                tvOriginAmount.setVisibility(View.VISIBLE);
                SpannableString orderAmt = new SpannableString(String.format("原价¥%s，", config.orderAmount));
                // Every character except the last is struck through, so the trailing full-width
                // comma stays plain; for an amount of 10.00 the text has 9 characters and indices
                // 0 to 7 are struck.
                orderAmt.setSpan(new StrikethroughSpan(), 0, orderAmt.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                tvOriginAmount.setText(orderAmt);
            } else {
                tvOriginAmount.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(config.discountDesc)) {
                tvDiscount.setVisibility(View.VISIBLE);
                tvDiscount.setText(config.discountDesc);
            } else {
                tvDiscount.setVisibility(View.GONE);
                // Hiding only the TextView would leave its enclosing llDiscount row in the layout,
                // so the row is hidden too.
                body.findViewById(R.id.llDiscount).setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(config.payReturnCouponDesc)) {
                tvReturnDiscount.setVisibility(View.VISIBLE);
                tvReturnDiscount.setText(config.payReturnCouponDesc);
            } else {
                tvReturnDiscount.setVisibility(View.GONE);
            }
        } else {
            rlOrderInfo.setVisibility(View.GONE);
        }
    }

    public static void initSwitchAccountView(final DialogFragment frag, View body, PayTableShowConfig config) {
        View rl_switch_ac = body.findViewById(R.id.rl_switch_ac);
        TextView tv_current_account = (TextView) body.findViewById(R.id.tv_current_account);
        TextView tv_switch_account_tips = (TextView) body.findViewById(R.id.tv_switch_account_tips);
        TextView tv_switch_arrow = (TextView) body.findViewById(R.id.tv_switch_account_arrow);
        // The full switch row needs the config flag set and URS login protection off; otherwise
        // the row falls back to a read-only account label.
        if (config.showSwitchAccount && !DependencyGovernConfig.query().ursLoginProtectedOpen()) {
            rl_switch_ac.setVisibility(View.VISIBLE);
            tv_current_account.setText(config.currentAccount);
            if (TextUtils.isEmpty(config.switchAccountDesc)) {
                tv_switch_account_tips.setVisibility(View.GONE);
            } else {
                tv_switch_account_tips.setText(config.switchAccountDesc);
            }
            // Only a switchable account gets a clickable arrow, and its label is the string
            // resource id stored in switchAccountArrowRes.
            if (config.canSwitchAccount) {
                tv_switch_arrow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchAccountClick(frag, (SdkActivity) frag.getActivity());
                    }
                });
                tv_switch_arrow.setText(config.switchAccountArrowRes);
                tv_switch_arrow.setVisibility(View.VISIBLE);
            } else {
                tv_switch_arrow.setVisibility(View.GONE);
            }
        } else {
            // Without switch support the row still appears when PayData holds a display name, but
            // it has no arrow or tips, so it offers no switch.
            if (!TextUtils.isEmpty(PayData.accountShowName)) {
                rl_switch_ac.setVisibility(View.VISIBLE);
                tv_current_account.setText(PayData.accountShowName);
                tv_switch_arrow.setVisibility(View.GONE);
                tv_switch_account_tips.setVisibility(View.GONE);
            } else {
                rl_switch_ac.setVisibility(View.GONE);
            }
        }
    }

    public static void switchAccountClick(final DialogFragment frag, final SdkActivity activity) {
        new QuerySwitchAccountPermit() {
            @Override
            protected void result(SwitchAccountPermit permit) {
                goSwitchAccount(permit, frag, activity);
            }

            @Override
            protected void switchAccountControllerResult(ControllerResult result) {
                super.switchAccountControllerResult(result);
                // On success the earlier pay-method choice is dropped and PayingActivity is
                // started again, so the home page is rebuilt for the new account. On failure, and
                // only when the host is a PayingActivity, the card is marked as coming from the
                // chooser and the current pay page is shown again.
                if (result.isSuccess) {
                    PayData.nowPayChooser = null;
                    PayingActivity.startActivity(activity);
                } else {
                    if (activity instanceof PayingActivity) {
                        ((PayingActivity) activity).setPayingCardFromChosen();
                        ((PayingActivity) activity).showCurrentPayFragment();
                    }
                }
            }
        }.query(activity);

        DATrackUtil.trackEvent("clickTransferAccount", "pay", "payInfo", null);
    }

    public static void wrapSwitchAccountConfig(SdkActivity activity, PayTableShowConfig config) {
        if (PayData.switchAccountPermit != null) {
            SwitchAccountPermit permit = PayData.switchAccountPermit;
            // This assigns the permit's switchable flag to canSwitchAccount and branches on it in
            // the same step.
            if (config.canSwitchAccount = permit.switchable) {
                config.showSwitchAccount = true;
                // On the main account no description is shown and the arrow gets the
                // switch-pay-account text; on any other account a fixed description is loaded and
                // switchAccountArrowRes keeps its previous value.
                if (TextUtils.equals(PayData.mainAccountId, BaseData.getBus().accountId)) {
                    config.switchAccountDesc = null;
                    config.switchAccountArrowRes = R.string.epaysdk_switch_pay_account;
                } else {
                    config.switchAccountDesc = activity.getString(R.string.epaysdk_switch_account_desc);
                }
            } else {
                // A permit that is not switchable still shows the row when it carries a disable
                // reason, so the user can read why switching is off.
                config.switchAccountDesc = permit.disableReason;
                config.showSwitchAccount = !(TextUtils.isEmpty(config.switchAccountDesc));
            }
            if (config.showSwitchAccount) {
                String account = BaseData.getBus().displayAccountId;
                // An account without "@" is formatted as a phone number, and an e-mail style
                // account is shown unchanged.
                config.currentAccount = !account.contains("@") ? LogicUtil.formatPhoneNumber(account) : account;
            }
        } else {
            // With no cached permit, canSwitchAccount keeps its earlier value, and the tracking
            // state below still reads it.
            config.showSwitchAccount = false;
        }
        Map<String, String> map = new HashMap<>();
        map.put("state", config.canSwitchAccount ? "1" : "2");
        DATrackUtil.trackEvent("transferGrayListVerify", "pay", "transferVerifyBefore", map);
    }
}
