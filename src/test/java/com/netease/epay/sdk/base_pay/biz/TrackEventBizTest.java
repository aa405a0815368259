/*
 * Builds the pay-method event from static PayData state. The test fills PayData with a balance
 * combined with a card, and acquirePayMethodInfo derives payMethod, bankId and quickPayId from it.
 * getJsonObject is then called with different verify names. PayData is static and shared, so it is
 * reset after each test.
 */
package com.netease.epay.sdk.base_pay.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;
import com.netease.epay.sdk.base_pay.model.GetPayAmount;
import com.netease.epay.sdk.base_pay.model.PayCard;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/**
 * The pay-method event (data_collect) as the pay page reports the chosen way to pay: a balance
 * paid together with a card reports both parts, a verification skipped reports none.
 */
@RunWith(RobolectricTestRunner.class)
public class TrackEventBizTest {

    @After
    public void tearDown() {
        PayData.resetData();
    }

    @Test
    public void aBalanceCombinedWithACardReportsBothParts() throws Exception {
        BalanceInfo balance = new BalanceInfo();
        balance.amount = "3.00";
        balance.balanceCombinePay = true;
        PayCard card = new PayCard();
        card.bankQuickPayId = "q2";
        card.bankId = "CMB";
        // The balance is both the current chooser and the balance info, and balanceCombinePay
        // marks it as paying together with the card named by combineQuickPayId.
        PayData.nowPayChooser = balance;
        PayData.balanceInfo = balance;
        PayData.combineQuickPayId = "q2";
        PayData.combineCardInfos = new ArrayList<>();
        PayData.combineCardInfos.add(card);
        // The card's share of 5.00 comes from the combined amount, while the balance's 3.00 comes
        // from its own amount field.
        PayData.combineGetPayAmount = new GetPayAmount.Amount();
        PayData.combineGetPayAmount.displayQuickPayAmount = "5.00";
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        TrackEventBiz biz = new TrackEventBiz();
        biz.acquirePayMethodInfo();
        JSONObject event = biz.getJsonObject(host, biz.payMethod, biz.bankId, biz.quickPayId, "PAY_PASSWORD", null, true);
        assertEquals("balanceCombinePay", event.getString("payMethod"));
        assertEquals("N", event.getString("isFreeVerify"));
        assertEquals("PAY_PASSWORD", event.getJSONArray("verifyItems").getJSONObject(0).getString("name"));
        // combinationPayInfo is a JSON array stored as a string, with the balance part first and
        // then the card part carrying its quick-pay id.
        JSONArray parts = new JSONArray(event.getString("combinationPayInfo"));
        assertEquals("balance", parts.getJSONObject(0).getString("payMethod"));
        assertEquals("3.00", parts.getJSONObject(0).getString("payAmount"));
        assertEquals("q2", parts.getJSONObject(1).getString("quickPayId"));
        assertEquals("5.00", parts.getJSONObject(1).getString("payAmount"));

        // The free-verify name sets isFreeVerify to Y and leaves out verifyItems and the switch
        // name, even though SMS is passed as the switch name.
        JSONObject free = biz.getJsonObject(host, biz.payMethod, null, null, TrackEventBiz.VERIFYNAME_FREEVERIFY, "SMS", true);
        assertEquals("Y", free.getString("isFreeVerify"));
        assertFalse(free.has("verifyItems"));
        assertFalse(free.has("switchVerifyName"));

        // With no pay method, no event is built and null is returned.
        assertNull(biz.getJsonObject(host, null, null, null, "PAY_PASSWORD", null, true));
    }
}
