/*
 * Reads the shared PayData deduction and instalment state and turns the user's marks into the
 * values the pay requests send: comma-joined red packet ids, single voucher and promotion ids, and
 * a pay-method JSON array. Each getter returns null or leaves a key out when nothing is marked.
 * resetMarkFlag clears the marks in place on the same shared objects.
 */
package com.netease.epay.sdk.base_pay;

import android.text.TextUtils;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_pay.model.Deduction;
import com.netease.epay.sdk.base_pay.model.InstallmentInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The deductions and instalment coupon chosen for the payment, as the pay requests send them.
 */
public class PayConstants {

    /**
     * The marked red packets' ids, comma-separated; null when none is marked.
     */
    public static String getSelectedRedPaperId() {
        if (PayData.deduction == null) {
            return null;
        }
        List<String> ids = new ArrayList<>();
        if (PayData.deduction.hongbaos != null) {
            for (Deduction.Cell cell : PayData.deduction.hongbaos) {
                // Null cells, unmarked cells and cells without an id are skipped. Example: marked
                // ids a and b give "a,b".
                if (cell != null && cell.isMark && !TextUtils.isEmpty(cell.id)) {
                    ids.add(cell.id);
                }
            }
        }
        return ids.isEmpty() ? null : TextUtils.join(",", ids);
    }

    public static String getSelectedVoucherId() {
        // Only one voucher is sent: the first one marked in list order.
        return PayData.deduction == null ? null : getMarkedId(PayData.deduction.vouchers);
    }

    public static String getSelectedPromotionId() {
        return PayData.deduction == null ? null : getMarkedId(PayData.deduction.promotions);
    }

    private static String getMarkedId(List<Deduction.Cell> cells) {
        if (cells != null) {
            for (Deduction.Cell cell : cells) {
                if (cell != null && cell.isMark) {
                    // The id is returned as it is, even when empty, unlike the red packet ids.
                    return cell.id;
                }
            }
        }
        return null;
    }

    /**
     * Clears every mark, so that the amount asked again for another way to pay starts with none.
     */
    public static void resetMarkFlag() {
        if (PayData.deduction != null) {
            resetMark(PayData.deduction.hongbaos);
            resetMark(PayData.deduction.vouchers);
            resetMark(PayData.deduction.promotions);
        }
    }

    private static void resetMark(List<Deduction.Cell> cells) {
        if (cells != null) {
            for (Deduction.Cell cell : cells) {
                if (cell != null) {
                    cell.isMark = false;
                }
            }
        }
    }

    /**
     * The instalment payment: the card it is paid with and the marked instalment coupon.
     */
    public static JSONArray getPayMethodInfos() {
        JSONArray array = new JSONArray();
        JSONObject payMethod = new JSONObject();
        LogicUtil.jsonPut(payMethod, "payMethod", "quickpay");
        // The quick pay id is added only when the current choice is a Card; otherwise the object
        // carries just the method and the instalment fields.
        if (PayData.nowPayChooser instanceof Card) {
            LogicUtil.jsonPut(payMethod, "quickPayId", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        }
        InstallmentInfo installmentInfo = PayData.installmentInfo;
        if (installmentInfo != null) {
            LogicUtil.jsonPut(payMethod, "installmentNum", installmentInfo.installmentNum);
            if (installmentInfo.couponInfos != null) {
                for (InstallmentInfo.CouponInfo couponInfo : installmentInfo.couponInfos) {
                    if (couponInfo != null && couponInfo.isMark) {
                        // Only the first marked coupon is sent.
                        LogicUtil.jsonPut(payMethod, "couponId", couponInfo.couponId);
                        break;
                    }
                }
            }
        }
        // Always one element, even with no card and no instalment info.
        array.put(payMethod);
        return array;
    }
}
