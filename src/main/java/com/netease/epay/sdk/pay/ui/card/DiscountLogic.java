/*
 * Turns a GetDeductionByBankMsg into discount text and a coupon descriptor. init stores the
 * message, writes the discount text into a TextView and caches the voucher id, the promotion id
 * and the comma-joined hongbao ids. toSupportCouponInfo reads the stored message and those cached
 * ids, so it returns null until init has run with a non-null message. getShowCouponDesc is a
 * static variant that picks the display text without a view or any state.
 */
package com.netease.epay.sdk.pay.ui.card;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.SupportCouponInfo;
import com.netease.epay.sdk.base_card.model.GetDeductionByBankMsg;
import com.netease.epay.sdk.pay.R;

import java.util.ArrayList;
import java.util.Arrays;

public class DiscountLogic {
    private String voucherId;
    private String promotionId;
    private String randomPromotionDesc;
    private String hongbaoIds;
    private View viewCoupon;
    private GetDeductionByBankMsg msg;
    /**
     * 是否选择了随机优惠
     */
    private boolean isRandomCoupon = false;

    /**
     * When the detail has a random promotion, returns the promotion's amountDesc or the fixed
     * default text. Otherwise it returns couponDeductionAmount unchanged, which may be null or
     * empty, because unlike init it does not require that amount first.
     */
    public static String getShowCouponDesc(GetDeductionByBankMsg msg){
        if (msg == null) {
            return null;
        }
        if (msg.deductionDetail != null && msg.deductionDetail.hasRandomPromotion) {
            if (msg.deductionDetail.promotions != null && !TextUtils.isEmpty(msg.deductionDetail.promotions.amountDesc)) {
                return msg.deductionDetail.promotions.amountDesc;
            } else {
                // Same default text that toSupportCouponInfo() uses when no amount description exists.
                return "使用网易支付 随机优惠";
            }
        } else {
            return msg.couponDeductionAmount;
        }
    }

    public String getRandomPromotionDesc() {
        return randomPromotionDesc;
    }

    public String hongbaoIds() {
        return hongbaoIds;
    }

    /**
     * Returns without storing anything when either argument is null, which leaves
     * toSupportCouponInfo returning null.
     */
    public void init(TextView tvOrderDiscount, GetDeductionByBankMsg msg) {
        if (tvOrderDiscount == null || msg == null) {
            return;
        }
        this.msg = msg;
        // 优惠信息
        if (!TextUtils.isEmpty(msg.couponDeductionAmount)) {
            tvOrderDiscount.setVisibility(View.VISIBLE);
            if (msg.deductionDetail != null && msg.deductionDetail.hasRandomPromotion) {
                // This flag is only ever set to true, so a later init with a non-random message
                // keeps an earlier true.
                isRandomCoupon = true;
                if (msg.deductionDetail.promotions != null && !TextUtils.isEmpty(msg.deductionDetail.promotions.amountDesc)) {
                    // randomPromotionDesc is assigned only here, so it stays null when the string
                    // resource is shown instead.
                    tvOrderDiscount.setText(randomPromotionDesc = msg.deductionDetail.promotions.amountDesc);
                } else {
                    tvOrderDiscount.setText(R.string.epaysdk_use_epay_random_youhui);
                }
            }else {
                tvOrderDiscount.setText(msg.couponDeductionAmount);
            }
        }
        // The ids are cached even when no discount text was shown.
        if (msg.deductionDetail != null) {
            voucherId = msg.deductionDetail.vouchers != null ? msg.deductionDetail.vouchers.id : null;
            promotionId = msg.deductionDetail.promotions != null ? msg.deductionDetail.promotions.id : null;

            if (msg.deductionDetail.hongbaos != null) {
                StringBuilder ids = new StringBuilder();
                // Ids "a" and "b" give "a,b". An empty list gives "" rather than null.
                for(GetDeductionByBankMsg.Cell bean : msg.deductionDetail.hongbaos){
                    ids.append(bean.id);
                    ids.append(",");
                }
                if(ids.length()>0){
                    ids.deleteCharAt(ids.length()-1);
                }
                hongbaoIds = ids.toString();
            }
        }
    }

    public boolean isSelectRandomCoupon() {
        return isRandomCoupon;
    }

    public String promotionId() {
        return promotionId;
    }

    /**
     * Builds the coupon descriptor from the message and ids stored by init.
     */
    public SupportCouponInfo toSupportCouponInfo() {
        SupportCouponInfo info = null;
        if (null == msg) {
            return null;
        }
        info = new SupportCouponInfo();
        // The stored amount text wins over the promotion text here, which is the reverse of
        // getShowCouponDesc for random promotions.
        if (!TextUtils.isEmpty(msg.couponDeductionAmount)) {
            info.amountDesc = msg.couponDeductionAmount;
        } else if (msg.deductionDetail != null && msg.deductionDetail.hasRandomPromotion) {
            if (msg.deductionDetail.promotions != null && !TextUtils.isEmpty(msg.deductionDetail.promotions.amountDesc)) {
                info.amountDesc = msg.deductionDetail.promotions.amountDesc;
            } else {
                info.amountDesc = "使用网易支付 随机优惠";
            }
        } else {
            info.amountDesc = msg.couponDeductionAmount;
        }
        // The coupon type is chosen by priority: a present promotions object gives REALTIME even
        // if its id is null, then a non-empty voucher id, then hongbao ids.
        if (msg.deductionDetail != null && msg.deductionDetail.promotions != null) {
            info.couponType = "REALTIME";
            info.id = promotionId();
        } else if (!TextUtils.isEmpty(voucherId())) {
            info.couponType = "VOUCHER";
            info.id = voucherId();
        } else if (!TextUtils.isEmpty(hongbaoIds())) {
            info.couponType = "HONGBAO";
            // "a,b" becomes the mutable list [a, b].
            String[] hongbaoList = hongbaoIds().split(",");
            info.couponIdList = new ArrayList<>(Arrays.asList(hongbaoList));
        } else {
            // With no coupon source the result is null, and the amount text already set is
            // discarded.
            info = null;
        }
        return info;
    }

    public String voucherId() {
        return voucherId;
    }
}
