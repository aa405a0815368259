/*
 * Parses server answers into HomeData with the SDK's Gson, runs initHomeData on a host activity,
 * and checks the static state it fills in PayData and BaseData. That state covers the chosen pay
 * method, the card list and the order amount. Through PayTableShowConfigHelper.calculate it also
 * covers the pay button's amounts. Both holders are static, so each test starts from resetData and
 * clears the card list afterwards.
 */
package com.netease.epay.sdk.base_pay.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.PayTableShowConfigHelper;
import com.netease.epay.sdk.base_pay.biz.PayChooserImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/**
 * The pay page's data from the server's answer (HomeData): which way to pay it starts with, and
 * the amounts the pay button shows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeDataTest {
    /**
     * Two cards: q1 is an unusable debit card, and q2 is a usable credit card with tail 5678.
     */
    private static final String CARDS = "\"cardInfos\":[{\"bankQuickPayId\":\"q1\",\"bankId\":\"ICBC\",\"bankName\":\"工商银行\",\"cardType\":\"debit\",\"cardNoTail\":\"1234\",\"isUsable\":false},"
            + "{\"bankQuickPayId\":\"q2\",\"bankId\":\"CMB\",\"bankName\":\"招商银行\",\"cardType\":\"credit\",\"cardNoTail\":\"5678\"}]";
    /**
     * An order of 10.00 shown as 8.00 after a coupon, whose description is expected on the pay
     * button.
     */
    private static final String AMOUNT = "\"amount\":{\"orderAmount\":\"10.00\",\"displayPayOrderAmount\":\"8.00\",\"orderCouponDesc\":\"立减2元\"}";

    private FragmentActivity host;

    @Before
    public void setUp() {
        PayData.resetData();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        PayData.resetData();
        BaseData.cardInfos = null;
    }

    /**
     * initHomeData must run after parsing, since it is what moves the answer into PayData and
     * BaseData.
     */
    private static HomeData load(String json, FragmentActivity host) {
        HomeData data = SdkGson.getGson().fromJson(json, HomeData.class);
        data.initHomeData(host);
        return data;
    }

    @Test
    public void theServersDefaultWayToPayIsChosenWhenItCanBeUsed() {
        // A usable balance named as the default becomes the chooser, and the sub biz type reads
        // balancePay.
        load("{\"defaultPayMethod\":\"balance\",\"balanceInfo\":{\"amount\":\"20.00\",\"display\":true,\"useable\":\"USEABLE\"}," + CARDS + "," + AMOUNT + "}", host);
        assertSame(PayData.balanceInfo, PayData.nowPayChooser);
        assertEquals("balancePay", PayData.getPaySubBizType());
        assertEquals(2, BaseData.cardInfos.size());

        // A default card id matching a usable card picks that card, and the sub biz type reads
        // targetCardPay.
        load("{\"defaultPayMethod\":\"quickpay\",\"defaultQuickPayId\":\"q2\"," + CARDS + "}", host);
        assertEquals("q2", ((Card) PayData.nowPayChooser).getBankQuickPayId());
        assertEquals("targetCardPay", PayData.getPaySubBizType());
    }

    @Test
    public void anUnusableDefaultFallsBackToNoWayToPay() {
        // an unusable balance is not chosen, and quickpay with an unusable first card and no usable
        // default card chooses none
        load("{\"defaultPayMethod\":\"balance\",\"balanceInfo\":{\"amount\":\"1.00\",\"display\":true,\"useable\":\"UNUSEABLE\"}}", host);
        assertTrue(PayData.nowPayChooser instanceof PayChooserImpl);
        // q9 matches no card and the first card q1 is unusable, so the chooser stays a plain
        // PayChooserImpl with type none.
        load("{\"defaultPayMethod\":\"quickpay\",\"defaultQuickPayId\":\"q9\"," + CARDS + "}", host);
        assertTrue(PayData.nowPayChooser instanceof PayChooserImpl);
        assertEquals("none", PayData.getPaySubBizType());
    }

    @Test
    public void theAmountsGoToThePayButton() {
        load("{\"defaultPayMethod\":\"quickpay\",\"defaultQuickPayId\":\"q2\"," + CARDS + "," + AMOUNT + "}", host);
        // BaseData.orderAmount takes the displayed 8.00, not the 10.00 order amount.
        assertEquals(new BigDecimal("8.00"), BaseData.orderAmount);

        PayTableShowConfigHelper.Params params = new PayTableShowConfigHelper.Params();
        params.activity = host;
        // calculate reads the static pay data and fills params.config; with 10.00 ordered and 8.00
        // to pay, showOrderAmount is true.
        PayTableShowConfigHelper.calculate(params);
        assertEquals(new BigDecimal("8.00"), params.config.realPayAmount);
        assertTrue(params.config.showOrderAmount);
        assertEquals("立减2元", params.config.discountDesc);
        // The card description is the bank name, the type name and the tail in parentheses.
        assertEquals("招商银行信用卡(5678)", params.config.bankCardDesc);
    }

    @Test
    public void anOrderCoveredByCouponsIsStillPaidWithOneCentByCard() {
        load("{\"defaultPayMethod\":\"quickpay\",\"defaultQuickPayId\":\"q2\"," + CARDS
                + ",\"amount\":{\"orderAmount\":\"5.00\",\"displayPayOrderAmount\":\"0.00\"}}", host);
        PayTableShowConfigHelper.Params params = new PayTableShowConfigHelper.Params();
        // Paying by card, a displayed 0.00 is raised to 0.01 and the pay selector stays visible.
        PayTableShowConfigHelper.calculate(params);
        assertEquals(new BigDecimal("0.01"), params.realPay);
        assertTrue(params.config.showPaySelectorVisible);

        load("{\"defaultPayMethod\":\"balance\",\"balanceInfo\":{\"amount\":\"20.00\",\"display\":true,\"useable\":\"USEABLE\"}"
                + ",\"amount\":{\"orderAmount\":\"5.00\",\"displayPayOrderAmount\":\"0.00\"}}", host);
        // The same params object is reused, and calculate replaces realPay and config from the new
        // data: with the balance, 0.00 is kept and the selector is hidden.
        PayTableShowConfigHelper.calculate(params);
        assertEquals(new BigDecimal("0.00"), params.realPay);
        assertFalse(params.config.showPaySelectorVisible);
    }
}
