/*
 * Robolectric tests of the QR scan screen's result handling. Results are fed either as a generated
 * QR image through the scanner held in mScanner, or straight into the private handleScanResult.
 * Each test then looks for the screen it started or the dialog it showed. Login links and payloads
 * lead to QrCodeLoginPickUrsActivity with a normalised payload. Top-up codes, payment order links
 * and whitelisted hosts open their own screens. Anything else gets a format error or a prompt
 * before opening in the browser.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.m2x.qrcodescanner.g_2;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.h5.WebActivity;
import com.netease.mkey.init.AppHolder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class QrCodeScanActivityTest {
    /**
     * Set by each test before scan is called.
     */
    private QrCodeScanActivity screen;

    @Before
    public void silentPhone() {
        // Rung, the screen would load the shutter sound, which this host cannot open.
        ((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE))
                .setRingerMode(AudioManager.RINGER_MODE_SILENT);
    }

    /**
     * Bypasses the camera by calling handleScanResult through reflection. It returns the activity
     * started, or null when the code only raised a dialog.
     */
    private Intent scan(String code) {
        ReflectionHelpers.callInstanceMethod(screen, "handleScanResult", ClassParameter.from(String.class, code));
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * Throws if no alert dialog has been shown, so call it only after a scan that should show one.
     */
    private String dialogText() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /**
     * Builds the expected payload; it is compared as a string, so the screen's output must match
     * this exact text.
     */
    private static String loginPayload(String id, String key) throws Exception {
        return new JSONObject().put("s", "urs").put("a", "login")
                .put("l", new JSONObject().put("p", key).put("i", id)).toString();
    }

    @Test
    public void loginCodesOfEveryFormOpenTheApprovalScreenAndOthersAskForARescan() throws Exception {
        screen = Robolectric.buildActivity(QrCodeScanActivity.class).setup().get();

        // The account site's link (http, before any browser prompt), here read by the camera, and
        // the login link are turned into the login payload; a payload as it is goes on unchanged.
        BitMatrix code = new QRCodeWriter().encode("http://reg.163.com/qr.do?u=alice&p=k1", BarcodeFormat.QR_CODE, 200, 200);
        // Each module of the 200 by 200 matrix becomes one pixel, black when set, so the scanner
        // decodes a real image.
        Bitmap frame = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                frame.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        // The frame goes through the scanner object, the same way camera frames do.
        ReflectionHelpers.<g_2>getField(screen, "mScanner").decodeFrame(frame);
        // The code waits for the migration settings, which this host's server does not give.
        Intent pick = null;
        // Polls up to 20 s, since the result is handled only after the wait for settings described
        // above.
        for (long end = System.currentTimeMillis() + 20000; pick == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            pick = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals(QrCodeLoginPickUrsActivity.class.getName(), pick.getComponent().getClassName());
        // The picker is started with the action "pick".
        assertEquals("pick", pick.getAction());
        assertEquals(loginPayload("alice", "k1"), pick.getStringExtra("qrcode"));

        // The link's query fields are rebuilt into the same payload form as the scanned link
        // above.
        pick = scan("https://qr.login.example/scan?a=login&s=urs&i=bob&p=k2");
        assertEquals(QrCodeLoginPickUrsActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(loginPayload("bob", "k2"), pick.getStringExtra("qrcode"));

        String raw = "{\"s\":\"game\",\"a\":\"login\",\"t\":\"abc\"}";
        // A payload that is already JSON is passed through unchanged.
        assertEquals(raw, scan(raw).getStringExtra("qrcode"));

        // Plain text starts nothing and shows the format error instead.
        assertNull(scan("hello"));
        assertEquals("二维码格式不正确，请检查图片来源是否可靠或重新扫描！", dialogText());
    }

    @Test
    public void payCodesAndLinksOpenTheirScreensBeforeTheBrowserPrompt() throws Exception {
        ScreensTestApp.Store store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        store.offset = 0L;
        // Whitelisting "a.example" is what lets "pay.a.example" open in the app below.
        DataStructure.DomainWhitelistConfig whitelist = new DataStructure.DomainWhitelistConfig();
        whitelist.domainWhitelist = Arrays.asList("a.example");
        store.saveFeatureConfig(whitelist);
        screen = Robolectric.buildActivity(QrCodeScanActivity.class).setup().get();

        // A game's top-up code, still valid, opens the recharge page with the code.
        JSONObject topUp = new JSONObject().put("a", "ecardpay").put("s", "game")
                .put("e", System.currentTimeMillis() / 1000 + 600)
                .put("d", new JSONObject().put("urs", "alice@163.com").put("type", 1).put("amount", 100))
                .put("l", new JSONObject().put("p", "sig"));
        Intent recharge = scan(topUp.toString());
        assertEquals(RechargeWebActivity.class.getName(), recharge.getComponent().getClassName());
        // The recharge screen gets the whole code under "3".
        assertEquals(topUp.toString(), recharge.getStringExtra("3"));
        // Expired, it is still the top-up handler's: no login, no page.
        assertNull(scan(topUp.put("e", System.currentTimeMillis() / 1000 - 600).toString()));
        assertEquals("二维码已过期", dialogText());

        // The payment site's order link for a valid account opens the order's payment.
        String order = "https://epay.163.com/ul?orderId=42&ursId=alice@163.com";
        // The order link's orderId and ursId are passed on as order_id and urs, and the full link
        // as qr_code.
        Intent pay = scan(order);
        assertEquals(EpayRechargeActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("42", pay.getStringExtra("order_id"));
        assertEquals("alice@163.com", pay.getStringExtra("urs"));
        assertEquals(order, pay.getStringExtra("qr_code"));

        // A whitelisted host opens in the app; any other link, and an order link whose account is
        // not a mail address, only asks before the browser opens it.
        assertEquals(WebActivity.class.getName(), scan("https://pay.a.example/x").getComponent().getClassName());
        // With "alice" as the account, not a mail address, the order link falls through to the
        // browser prompt.
        assertNull(scan("https://epay.163.com/ul?orderId=42&ursId=alice"));
        assertTrue(dialogText().startsWith("是否用浏览器打开"));
    }
}
