/*
 * Three lists of the same Cell type, one per kind of deduction; each Cell is only an id and a mark
 * flag.
 */
package com.netease.epay.sdk.base_pay.model;

import java.util.List;

/**
 * The deductions on the order for the chosen way to pay: red packets, a voucher, a promotion;
 * the marked ones are used.
 */
public class Deduction {
    public List<Cell> hongbaos;
    public List<Cell> vouchers;
    public List<Cell> promotions;

    public static class Cell {
        public String id;
        public boolean isMark;
    }
}
