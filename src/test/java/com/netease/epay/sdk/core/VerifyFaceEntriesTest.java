/*
 * Launches face verification four ways and checks that each reaches FaceBeginActivity with the
 * "face" controller holding its values. The two SDK launches, verifyFace and the epaysdk link
 * through uePay, first start RegisterActivity; registered builds that page and waits for the
 * device registration request. The two bridge calls need no launch and open the face page straight
 * from the host. faceBeganFrom asserts the app was told nothing before it reads the controller.
 * All four share the EpayServer rule and one host.
 */
package com.netease.epay.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.base.hybrid.Hybrid;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.ui.FaceBeginActivity;
import com.netease.epay.sdk.face_base.controller.BaseFaceController;
import com.netease.epay.sdk.register.RegisterActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;


/**
 * Face verification from its entries: the app's verifyFace, the SDK link "faceDetect", and
 * the web bridge's identity check (humanFace, with and without verify). Each opens the face begin
 * page for its verification, after the SDK's server registers the device where the entry launches
 * the SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class VerifyFaceEntriesTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private final List<String> told = new ArrayList<>();
    /**
     * Records only each event's code, so an empty list means no entry ended before its face page
     * opened.
     */
    private final EpayCallBack app = new EpayCallBack() {
        @Override
        public void result(EpayEvent event) {
            told.add(event.code);
        }
    };

    /** The register page the launch opened from the given page, once the server registered the device. */
    private Activity registered(Activity from) throws InterruptedException {
        Intent register = shadowOf(from).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), register.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(RegisterActivity.class, register).setup().get();
        // Each takeRequest waits up to 10 s, and requests other than the registration are skipped.
        while (!epay.server.takeRequest(10, TimeUnit.SECONDS).getPath().equals("/api/device_regist.htm")) {
            // the launch's other calls (its demote config...) go before
        }
        epay.settle();
        return page;
    }

    /** The face verification whose begin page the given page opened, the app not told of any end. */
    private BaseFaceController faceBeganFrom(Activity from) {
        assertEquals("[]", told.toString());
        Intent face = shadowOf(from).getNextStartedActivity();
        assertEquals(FaceBeginActivity.class.getName(), face.getComponent().getClassName());
        // The controller is read while its verification is still open, so it still holds the
        // entry's values.
        return (BaseFaceController) ControllerRouter.getController("face");
    }

    private static void bridge(WebView web, String uuid, String faceVerifyType) {
        // The uuid and faceVerifyType are spliced into a verifyIdentity command in humanFace mode.
        // handlePrompt must return true, meaning the bridge took the message.
        assertTrue(new Hybrid().handlePrompt(web, "{\"command\":\"verifyIdentity\",\"callbackId\":\"c1\",\"data\":{\"msg\":{\"uuid\":\""
                + uuid + "\",\"verifyMode\":\"humanFace\",\"faceVerifyType\":\"" + faceVerifyType + "\"}}}", "", null));
    }

    @Test
    public void eachFaceEntryOpensTheFaceBeginPageForItsVerification() throws Exception {
        epay.registerDeviceOnly();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        long time = System.currentTimeMillis();
        // Reset so the launch guard does not refuse this launch. It is reset again before the link
        // launch.
        CoreData.lastActionTime = 0;
        EpayHelper.initUser(UserCredentials.initWithToken("ticket", "user@163.com", "a1b2"));
        EpayHelper.initPlatform("sign", String.valueOf(time + 60000), "platform-1");
        EpayHelper.initSession("platform-1", String.valueOf(time));
        // The name passed here is what the controller's trueName must hold.
        new EpayHelper(app).verifyFace(host, "110101199001011234", "Li");
        assertEquals("Li", faceBeganFrom(registered(host)).trueName);

        CoreData.lastActionTime = 0;
        JSONObject link = new JSONObject().put("businessType", "faceDetect").put("uuid", "u-2")
                .put("loginId", "user@163.com").put("loginKey", "a1b2").put("loginToken", "ticket").put("platformSign", "sign")
                .put("appParam", new JSONObject().put("appPlatformId", "platform-1").put("platformId", "platform-1")
                        .put("appPlatformTime", String.valueOf(time)).put("appPlatformSignExpireTime", String.valueOf(time + 60000)).toString());
        EpayHelper.uePay(host, "epaysdk://?" + link, "yidun-1", app);
        // The link's register page is opened from the host, and so is its face page afterwards.
        registered(host);
        assertEquals("u-2", faceBeganFrom(host).uuid);

        // a web page of the SDK asks the bridge for the user's face
        WebView web = new WebView(host);
        bridge(web, "u-3", "withVerify");
        assertEquals("u-3", faceBeganFrom(host).uuid);
        // The same WebView serves both bridge calls, and each call opens a new face page.
        bridge(web, "u-4", "withoutVerify");
        assertEquals("u-4", faceBeganFrom(host).uuid);
    }
}
