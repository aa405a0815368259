/*
 * Runs the password-free pay routes end to end against a scripted server. It follows each route
 * from the entry page through the server calls to the pages they open, and on to what reaches the
 * caller. open() starts a route from a plain host and returns the first page. next() follows each
 * later page through the intent the previous activity started. await() takes the next request,
 * checks its path and decodes the Base64 JSON carried in its "msg" form field. Replies are
 * answered in the order they were queued, so each test queues them in the order its requests go
 * out, usually before the action that sends them.
 */
package com.netease.epay.sdk.passwdfreepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.ui.CommonEntranceActivity;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.passwdfreepay.ui.OpenPasswdFreePayActivity;
import com.netease.epay.sdk.passwdfreepay.ui.PasswdFreePayUpgradeGuideActivity;
import com.netease.epay.sdk.passwdfreepay.ui.PayLimitUpdateActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The password-free pay settings through their routes, as Epay.setPasswdFreePayLimit and
 * setPasswdFreePaySequence call them, and the quota upgrade ("passwdFreePayUpgrade"): each asks the
 * server for the payment's info first; the answer (or the failure) ends back at the caller. The
 * password-free payment ("passwdFreePay": the quota offer first, then the payment) and its opening
 * ("openPasswdFreePay", "passwdFreeOpenAndPay": the opening's info, then its page).
 */
@RunWith(RobolectricTestRunner.class)
public class PasswdFreePaySettingsTest {
    /**
     * Rule holding the scripted server; epay.result records what the route handed its callback.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    /**
     * Plain FragmentActivity used as the route's starting point; each route's first page is
     * started from it.
     */
    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Gives every route session "s-1" and order "o-1", starts it, and returns the first page,
     * which must be of the given class.
     */
    private <T extends Activity> T open(String key, JSONObject params, Class<T> page) throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        bus.orderId = "o-1";
        params.put("customDataBus", bus);
        ControllerRouter.route(key, host, params, epay.callback);
        return next(host, page);
    }

    /**
     * Takes the next intent the given activity started; it fails if none was started or if the
     * class differs. It builds the page from that intent so the page sees the route's extras.
     */
    private <T extends Activity> T next(Activity from, Class<T> page) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(page, intent).setup().get();
    }

    /**
     * Waits up to 10 seconds for one request and checks its path, then settles the SDK's side. The
     * "?" prefix lets Uri read the form body as a query string, so for "msg=eyJ..." it returns the
     * "msg" value, which is Base64 of the sent JSON.
     */
    private JSONObject await(String path) throws Exception {
        RecordedRequest request = epay.server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request to " + path, request);
        assertEquals("/api/" + path, request.getPath());
        epay.settle();
        String msg = Uri.parse("?" + request.getBody().readUtf8()).getQueryParameter("msg");
        return new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8));
    }

    @Test
    public void theChosenLimitIsSentAndTheSettingEnds() throws Exception {
        // Queued before routing because the entry page asks for the info as soon as it opens. The
        // "200" limit is marked as chosen.
        epay.reply("{\"operationResp\":\"000000\",\"passwdFreePayInfo\":{\"passwdFreePayId\":\"p-3\","
                + "\"defaultPaySequenceList\":[{\"id\":\"balance\"}]},\"payLimitInfos\":[{\"id\":\"200\",\"isChoose\":true},{\"id\":\"500\"}]}", "s-1");
        // The limit route is given the sequence builder's parameters, which carry the payment id
        // "p-3".
        CommonEntranceActivity entrance = open("setPasswdFreePayLimit", ControllerJsonBuilder.getSetPasswdFreePaySequenceJson("p-3"), CommonEntranceActivity.class);
        assertEquals("p-3", await("get_passwd_free_pay.htm").getString("passwdFreePayId"));
        assertTrue(entrance.isFinishing());

        // The limit page is started by the entry page, not by the host.
        Intent intent = shadowOf(entrance).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(PayLimitUpdateActivity.class.getName(), intent.getComponent().getClassName());
        PayLimitUpdateActivity page = Robolectric.buildActivity(PayLimitUpdateActivity.class, intent).setup().get();
        ListView limits = page.findViewById(R.id.lv_items);
        assertEquals(2, limits.getCount());
        // Row 0 is checked because the server marked "200" as chosen.
        assertEquals(0, limits.getCheckedItemPosition());

        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        // Choosing row 1 selects "500", which must go out as the quotaCode.
        limits.performItemClick(limits.getChildAt(1), 1, 1);
        JSONObject sent = await("update_passwd_free_pay.htm");
        assertEquals("p-3", sent.getString("passwdFreePayId"));
        assertEquals("500", sent.getString("quotaCode"));
        assertNotNull(epay.result);
        assertTrue(epay.result.isSuccess);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("setPasswdFreePayLimit"));
    }

    @Test
    public void withNoServerTheSequenceSettingEndsWithTheFailure() throws Exception {
        // A 500 status stands for a server that cannot answer; the route then ends with "FC0003".
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        CommonEntranceActivity entrance = open("setPasswdFreePaySequence", ControllerJsonBuilder.getSetPasswdFreePaySequenceJson("p-3"), CommonEntranceActivity.class);
        await("get_passwd_free_pay.htm");
        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        assertEquals("FC0003", epay.result.code);
        assertTrue(entrance.isFinishing());
        assertNull(ControllerRouter.getController("setPasswdFreePaySequence"));
    }

    @Test
    public void withNoServerTheQuotaUpgradeEndsWithTheFailure() throws Exception {
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        JSONObject params = new JSONObject();
        // With isUpgradeAfterPay set, the info request asks for quotaType "pay".
        params.put("isUpgradeAfterPay", true);
        PasswdFreePayUpgradeGuideActivity page = open("passwdFreePayUpgrade", params, PasswdFreePayUpgradeGuideActivity.class);
        assertEquals("pay", await("get_passwd_free_pay.htm").getString("quotaType"));
        assertNotNull("the caller was not told", epay.result);
        assertEquals("FC0003", epay.result.code);
        assertTrue(page.isFinishing());
        assertNull(ControllerRouter.getController("passwdFreePayUpgrade"));
    }

    @Test
    public void thePaymentAsksTheServerAndAnswersTheCaller() throws Exception {
        // Two replies in request order: the quota offer, which says the quota cannot be raised,
        // and then the payment.
        epay.reply("{\"operationResp\":\"000000\",\"canIncreasePasswdFreeQuota\":false}", "s-1");
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        CommonEntranceActivity entrance = open("passwdFreePay", ControllerJsonBuilder.getPasswdFreePayJson("o-1"), CommonEntranceActivity.class);
        // The upgrade guide page still opens; the payment request follows once the offer's answer
        // arrives.
        next(entrance, PasswdFreePayUpgradeGuideActivity.class);
        await("get_passwd_free_pay.htm");
        assertEquals("o-1", await("passwd_free_pay.htm").getString("orderId"));
        assertNotNull("the caller was not told", epay.result);
        assertTrue(epay.result.isSuccess);
        // A successful answer reports isPasswdFreePay as 1 in otherParams.
        assertEquals(1, epay.result.otherParams.getInt("isPasswdFreePay"));
        assertTrue(entrance.isFinishing());
    }

    @Test
    public void theFailureGuideShowsTheAmountLeftAndItsRetryCarriesTheWalletPart() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"canIncreasePasswdFreeQuota\":false}", "s-1");
        // Payment fails with "030001" and a guide: a 12.00 coupon on a 10.00 order, one failure
        // reason, and two recommended methods, of which the first is a 3.00 wallet part.
        epay.reply("{\"operationResp\":\"030001\",\"operationDesc\":\"x\",\"payFailGuide\":\"y\",\"payFailGuideInfo\":{"
                + "\"orderAmount\":\"10.00\",\"couponInfo\":{\"couponType\":\"voucher\",\"couponAmount\":\"12.00\"},"
                + "\"payFailReason\":[{\"payMethodDesc\":\"card\",\"reason\":\"limit\"}],\"recommendPayMethod\":["
                + "{\"payMethod\":\"walletWithdrawPay\",\"payAmount\":\"3.00\",\"walletBalanceAction\":\"manual\"},{\"payMethod\":\"quickpay\"}]}}", "s-1");
        CommonEntranceActivity entrance = open("passwdFreePay", ControllerJsonBuilder.getPasswdFreePayJson("o-1"), CommonEntranceActivity.class);
        next(entrance, PasswdFreePayUpgradeGuideActivity.class);
        await("get_passwd_free_pay.htm");
        await("passwd_free_pay.htm");
        // The guide is a dialog fragment found by its tag on the entry page.
        View guide = entrance.getSupportFragmentManager().findFragmentByTag("PasswdFreePayFailedGuideDialogFragment").getView();
        // The coupon exceeds the order (10.00 - 12.00), yet the amount shown is 0.01 and not a
        // negative value.
        assertEquals("0.01", ((TextView) guide.findViewById(R.id.tv_order_amount)).getText().toString());
        assertEquals("原价¥10.00，已减12.00", ((TextView) guide.findViewById(R.id.tv_discount_info)).getText().toString());
        // One payFailReason entry gives one row.
        assertEquals(1, ((LinearLayout) guide.findViewById(R.id.llyt_failed_reason)).getChildCount());
        assertEquals(3, ((LinearLayout) guide.findViewById(R.id.llyt_recommend_paymethod)).getChildCount());

        // Queued for the retried payment that the done button sends.
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        guide.findViewById(R.id.btn_done).performClick();
        // The retry runs through a new entry page started from the old one.
        next(entrance, CommonEntranceActivity.class);
        // The retry carries failRetry plus the wallet part of the first recommended method: its
        // payAmount "3.00" and its walletBalanceAction "manual".
        JSONObject retry = await("passwd_free_pay.htm").getJSONObject("retryPayMethodInfo");
        assertTrue(retry.getBoolean("failRetry"));
        assertEquals("3.00", retry.getString("merchantWalletPayAmount"));
        assertEquals("manual", retry.getString("walletBalanceAction"));
        assertTrue(epay.result.isSuccess);
    }

    @Test
    public void theOpeningPageSendsTheChosenLimitAndOrder() throws Exception {
        // Defaults: order balance then card, with limit "500" chosen, so the page's first row
        // shows 500.
        epay.reply("{\"operationResp\":\"000000\",\"passwdFreePayInfo\":{\"defaultPaySequenceList\":[{\"id\":\"balance\"},{\"id\":\"card\"}]},"
                + "\"payLimitInfos\":[{\"id\":\"200\"},{\"id\":\"500\",\"isChoose\":true}]}", "s-1");
        CommonEntranceActivity entrance = open("openPasswdFreePay", new JSONObject(), CommonEntranceActivity.class);
        await("get_passwd_free_pay.htm");
        assertTrue(entrance.isFinishing());
        OpenPasswdFreePayActivity page = next(entrance, OpenPasswdFreePayActivity.class);
        ListView rows = page.findViewById(R.id.lv_items);
        assertEquals(page.getString(R.string.epaysdk_passwd_free_limit, "500"), rows.getItemAtPosition(0));

        // Row 1 opens a dialog of orders, and item 1 reverses the order to card then balance. The
        // request sends that order as ["card","balance"].
        rows.performItemClick(null, 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(page.getString(R.string.epaysdk_passwd_free_sequence, "card > balance"), rows.getItemAtPosition(1));

        // The new payment id in this reply is handed to the caller as otherParams
        // "passwdFreePayId".
        epay.reply("{\"operationResp\":\"000000\",\"passwdFreePayId\":\"p-9\"}", "s-1");
        page.findViewById(R.id.btn_done).performClick();
        JSONObject sent = await("open_passwd_free_pay.htm");
        assertEquals("500", sent.getString("quotaCode"));
        assertEquals("[\"card\",\"balance\"]", sent.getJSONArray("defaultPaySequence").toString());
        assertTrue(epay.result.isSuccess);
        assertEquals("p-9", epay.result.otherParams.getString("passwdFreePayId"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void closingTheOpeningPageRejectsTheOffer() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"passwdFreePayInfo\":{\"defaultPaySequenceList\":[{\"id\":\"balance\"}]},"
                + "\"payLimitInfos\":[{\"id\":\"200\"}]}", "s-1");
        CommonEntranceActivity entrance = open("openPasswdFreePay", new JSONObject(), CommonEntranceActivity.class);
        await("get_passwd_free_pay.htm");
        OpenPasswdFreePayActivity page = next(entrance, OpenPasswdFreePayActivity.class);
        // Backing out sends reject_free_pay. No reply is queued for it, and the caller gets
        // "FC0000" as a failure.
        page.onBackPressed();
        await("reject_free_pay.htm");
        assertEquals("FC0000", epay.result.code);
        assertFalse(epay.result.isSuccess);
        assertTrue(page.isFinishing());
    }

    @Test
    public void openAndPayPaysWithTheOpeningsCouponAndEndsOnce() throws Exception {
        // The opening info carries a coupon list, which both the opening request and the payment
        // afterwards must send.
        epay.reply("{\"operationResp\":\"000000\",\"passwdFreePayInfo\":{\"defaultPaySequenceList\":[{\"id\":\"balance\"}]},"
                + "\"payLimitInfos\":[{\"id\":\"200\"}],\"couponIdList\":[\"c-1\"],\"couponType\":\"VOUCHER\"}", "s-1");
        CommonEntranceActivity entrance = open("passwdFreeOpenAndPay", ControllerJsonBuilder.getPasswdFreePayJson("o-1"), CommonEntranceActivity.class);
        await("get_passwd_free_pay.htm");
        OpenPasswdFreePayActivity page = next(entrance, OpenPasswdFreePayActivity.class);
        // Three replies for the three requests still to come, in order: the opening, the quota
        // offer, and the payment.
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        epay.reply("{\"operationResp\":\"000000\",\"canIncreasePasswdFreeQuota\":false}", "s-1");
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        page.findViewById(R.id.btn_done).performClick();
        assertEquals("[\"c-1\"]", await("open_passwd_free_pay.htm").getJSONArray("couponIdList").toString());
        // After opening, the page starts a new entry page, which starts the quota offer's guide
        // page.
        next(next(page, CommonEntranceActivity.class), PasswdFreePayUpgradeGuideActivity.class);
        await("get_passwd_free_pay.htm");
        assertEquals("[\"c-1\"]", await("passwd_free_pay.htm").getJSONArray("couponIdList").toString());
        assertTrue(epay.result.isSuccess);
        assertEquals(1, epay.result.otherParams.getInt("isPasswdFreePay"));
        assertTrue(page.isFinishing());
    }
}
