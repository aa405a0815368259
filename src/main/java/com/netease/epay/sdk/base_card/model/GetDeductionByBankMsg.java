/*
 * Plain data holder with public fields; the promotion and the voucher are single Cells, while the
 * red packets are a list.
 */
package com.netease.epay.sdk.base_card.model;

import java.util.List;

/**
 * The discount a bank gives on the order ("get_deduction_by_bank"): the amount taken off and what
 * it is made of (a promotion, a voucher, red packets, or a random promotion).
 */
public class GetDeductionByBankMsg {
    public String couponDeductionAmount;
    public DeductionDetail deductionDetail;

    public static class DeductionDetail {
        public boolean hasRandomPromotion;
        public Cell promotions;
        public Cell vouchers;
        /**
         * May hold several red packets, unlike the single promotion and voucher.
         */
        public List<Cell> hongbaos;
    }

    public static class Cell {
        public String id;
        public String amountDesc;
    }
}
