package com.netease.mkey.util.webhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.netease.mkey.R;
import com.netease.mkey.activity.NtSecActivity;
import com.netease.mkey.activity.RechargeWebActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.recharge.RechargePaySuccessActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 11, the recharge page's payments: what Alipay, the payment SDK and WeChat answer decides
 * whether the recharge tab hears "paid", "maybe paid" (4098) or "cancelled" (4097).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class PaymentHandlerTest {
    private final String unpaid = PayTask.answer;

    @After
    public void tearDown() {
        PayTask.answer = unpaid;
    }

    private static RechargeWebActivity page() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RechargeWebActivity.class)
                .putExtra("0", "user@163.com").putExtra("originClass", NtSecActivity.class);
        return Robolectric.buildActivity(RechargeWebActivity.class, intent).setup().get();
    }

    private static void payWithAlipay(RechargeWebActivity page) throws InterruptedException {
        new PaymentHandler(page, AppHolder.getApp().getDatabase()).payWithAlipay("order-1");
        for (int i = 0; i < 100 && !page.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void alipaysResultReadsItsFieldsAsAlipayWritesThem() {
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
    public void anSdkOrderWithoutTheAccountsOwnerIsCancelledAfterTheNotice() {
        RechargeWebActivity page = page();
        PaymentHandler handler = new PaymentHandler(page, AppHolder.getApp().getDatabase());
        // an order link without its platform's sign is not taken at all
        assertFalse(handler.payWithEpay("https://pay.example/?order_id=1&platform_id=2"));

        assertTrue(handler.payWithEpay("https://pay.example/?order_id=1&platform_id=2&appPlatformSign=a%20b"));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(page.isFinishing());
        notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page.isFinishing());
        assertEquals(4097, shadowOf(page).getResultCode());
    }

    @Test
    public void withoutWechatTheUserIsToldToInstallIt() {
        RechargeWebActivity page = page();
        PaymentHandler handler = new PaymentHandler(page, AppHolder.getApp().getDatabase());
        boolean[] done = new boolean[1];
        handler.setCallback(() -> done[0] = true);

        assertTrue(handler.payWithWechat("{\"appid\":\"wx1\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView toast = ShadowToast.getLatestToast().getView().findViewById(R.id.tvToastContent);
        assertEquals("请先安装微信客户端", toast.getText().toString());
        assertFalse(done[0]);
        assertFalse(page.isFinishing());
    }
}
