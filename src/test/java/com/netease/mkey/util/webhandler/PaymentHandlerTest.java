/*
 * Drives RechargeWebActivity through its web view client with payment links and checks where each
 * one ends: the result code the page finishes with, the screen it starts next, or the dialog or
 * toast it shows. Alipay's answer is set through the static PayTask.answer and put back after each
 * test. The epay path talks to the server held by the EpayServer rule, whose recorded requests
 * show what the cashier sent. Payment work completes after the link call returns, so tests idle or
 * poll the main looper before checking.
 */
package com.netease.mkey.util.webhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.register.RegisterActivity;
import com.netease.mkey.R;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.RechargeWebActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.recharge.RechargePaySuccessActivity;
import com.netease.mkey.widget.CommonUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The recharge page's payments: the page asks for them with mkey:// links (alipay, epay,
 * wxpay), and what Alipay, the payment SDK and WeChat answer decides whether the recharge tab hears
 * "paid", "maybe paid" (4098) or "cancelled" (4097).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class PaymentHandlerTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    /**
     * Remembers the starting answer so tearDown can restore it; the field is static, so a paid
     * answer set by one test would otherwise carry into the next.
     */
    private final String unpaid = PayTask.answer;

    @After
    public void tearDown() {
        PayTask.answer = unpaid;
    }

    /** The recharge page for an account whose owner the recharge tab chose. */
    private static RechargeWebActivity page() {
        // The owner's payload goes in as JSON under extra 4 and the account under extra 0; that
        // account is what the cashier later sends as loginId.
        DataStructure.CipherPayload owner = new DataStructure.CipherPayload("user@163.com", new byte[]{1, 2}, "iv", "ticket");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeWebActivity.class)
                .putExtra("0", "user@163.com").putExtra("4", CommonUtils.toJsonString(owner))
                .putExtra("originClass", NtSecActivity.class);
        return Robolectric.buildActivity(RechargeWebActivity.class, intent).setup().get();
    }

    /** The page follows a link, as its web view hands it to the page's client. */
    private static boolean follow(RechargeWebActivity page, String link) {
        WebView web = page.findViewById(R.id.web);
        // True means the page took the link itself; false leaves the web view to load it.
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
    }

    private static void payWithAlipay(RechargeWebActivity page) throws InterruptedException {
        // The order string is URI-encoded because its quotes and ampersands would otherwise split
        // the link's query.
        assertTrue(follow(page, "mkey://alipay?order=" + Uri.encode("out_trade_no=\"1\"&total_fee=\"0.01\"")));
        // Polls up to 100 × 20 ms = 2 s, idling the main looper each round, until the page starts
        // finishing with the payment's result.
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private RecordedRequest awaitRequest(String path) throws InterruptedException {
        RecordedRequest request;
        // Skips requests for other paths, since the server sees several calls along the way; each
        // wait is bounded at 10 s.
        do {
            request = epay.server.takeRequest(10, TimeUnit.SECONDS);
        } while (!request.getPath().equals(path));
        return request;
    }

    @Test
    public void anSdkLinkOpensTheCashierForItsOrder() throws Exception {
        epay.registerDeviceOnly();
        RechargeWebActivity page = page();
        long time = System.currentTimeMillis();
        assertTrue(follow(page, "mkey://epay?order_id=order-42&platform_id=platform-1&appPlatformSign=a%20b"
                + "&appPlatformSignExpireTime=" + (time + 60000) + "&appPlatformTime=" + time));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The link first opens the SDK's RegisterActivity; the cashier starts only after its
        // device registration request is seen and settle is called.
        Intent register = shadowOf(page).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        RegisterActivity registerPage = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        awaitRequest("/api/device_regist.htm");
        epay.settle();
        Intent cashier = shadowOf(registerPage).getNextStartedActivity();
        assertEquals(PayingActivity.class.getName(), cashier.getComponent().getClassName());
        Robolectric.buildActivity(PayingActivity.class, cashier).setup();

        // The pay-method request body is form data whose msg field is Base64 of a JSON order,
        // decoded here to check what the link carried.
        String msg = Uri.parse("?" + awaitRequest("/api/get_pay_method.htm").getBody().readUtf8()).getQueryParameter("msg");
        JSONObject sent = new JSONObject(new String(Base64.decode(msg, Base64.DEFAULT), StandardCharsets.UTF_8));
        assertEquals("order-42", sent.getString("orderId"));
        assertEquals("user@163.com", sent.getString("loginId"));
        // The %20 in the link's sign reaches the server as a plus, not a space.
        assertEquals("a+b", sent.getString("platformSign"));
    }

    @Test
    public void alipaysResultReadsItsFieldsAsAlipayWritesThem() {
        // Each value sits in braces and may hold braces of its own, as result does here; the
        // parser keeps them.
        PaymentHandler.PayResult paid = new PaymentHandler.PayResult(
                "resultStatus={9000};memo={处理成功};result={success=\"true\"&sign=\"{a}\"}");
        assertEquals("9000", paid.resultStatus);
        assertEquals("处理成功", paid.memo);
        assertEquals("success=\"true\"&sign=\"{a}\"", paid.result);
        assertEquals(paid.toString(), new PaymentHandler.PayResult(paid.toString()).toString());

        PaymentHandler.PayResult none = new PaymentHandler.PayResult(null);
        assertEquals("", none.resultStatus);
        assertEquals("resultStatus={};memo={};result={}", none.toString());
    }

    @Test
    public void onlyAlipaysPaidStatusShowsTheSuccessPageOthersTellTheTabToWait() throws InterruptedException {
        RechargeWebActivity page = page();
        payWithAlipay(page);
        assertTrue(page.isFinishing());
        // The unchanged default answer is not 9000, so the page finishes with 4098, telling the
        // tab to wait, and starts no other screen.
        assertEquals(4098, shadowOf(page).getResultCode());
        assertNull(shadowOf(page).getNextStartedActivity());

        PayTask.answer = "resultStatus={9000};memo={};result={}";
        page = page();
        payWithAlipay(page);
        Intent success = shadowOf(page).getNextStartedActivity();
        assertEquals(RechargePaySuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(NtSecActivity.class, success.getSerializableExtra("originClass"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void anSdkLinkWithoutAnOrderIsCancelledAfterTheServerBusyNotice() {
        RechargeWebActivity page = page();
        // a link without its platform's sign is not taken at all
        assertTrue(follow(page, "mkey://epay?order_id=1&platform_id=2"));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With a sign but no order_id, the page shows the server-busy notice and keeps running
        // until that notice is dismissed.
        assertTrue(follow(page, "mkey://epay?platform_id=2&appPlatformSign=a%20b"));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(page.getString(R.string.server_busy), shadowOf(notice).getMessage().toString());
        assertFalse(page.isFinishing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(4097, shadowOf(page).getResultCode());
    }

    @Test
    public void withoutWechatTheUserIsToldToInstallIt() {
        RechargeWebActivity page = page();
        assertTrue(follow(page, "mkey://wxpay?body=" + Uri.encode("{\"appid\":\"wx1\"}")));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast uses the app's own layout, so its text is read from tvToastContent.
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastContent);
        assertEquals("请先安装微信客户端", toast.getText().toString());
        assertFalse(page.isFinishing());
        // other links load in the page
        assertFalse(follow(page, "https://pay.example/recharge"));
    }
}
