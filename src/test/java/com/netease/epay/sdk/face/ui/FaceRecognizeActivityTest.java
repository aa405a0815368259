/*
 * Exercises the older liveness page inside a routed "face" flow, with camera and storage
 * permissions granted. One test lets the engine fail during setup and waits for the intent back to
 * the begin page. The other calls LivenessValidateCallback's failure handler directly with server
 * codes. It presses the retry dialog's buttons or calls ReuploadCallback's left click, then reads
 * the code put on the intent back. awaitStarted() idles the looper until the page starts an
 * activity.
 */
package com.netease.epay.sdk.face.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.network.IParamsCallback;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.TitleMsg2BtnFragment;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The older SenseTime liveness page: its engine (a stand-in holding no model) fails to start, and the
 * page goes back to the begin page with -202; the liveness upload's answer: a refusal asks to retry
 * (cancel goes back with the server's code), -102 goes back at once.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRecognizeActivityTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    @Before
    public void setUp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the page runs inside the "face" flow
        ControllerRouter.route("face", Robolectric.buildActivity(FragmentActivity.class).setup().get(),
                new JSONObject(), null);
    }

    /**
     * Each pass idles the main looper and then checks for a started intent, giving up after 300
     * passes of 10 ms; getNextStartedActivity consumes the intent it returns.
     */
    private Intent awaitStarted(FaceRecognizeActivity page) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(page).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("nothing started");
    }

    @Test
    public void anEngineThatCannotStartGoesBackToTheBeginPage() throws Exception {
        FaceRecognizeActivity page = Robolectric.buildActivity(FaceRecognizeActivity.class).setup().get();
        Intent begin = awaitStarted(page);
        assertEquals(FaceBeginActivity.class.getName(), begin.getComponent().getClassName());
        // -202 travels back as the code extra, and the failure is also shown as a toast.
        assertEquals("-202", begin.getStringExtra("code"));
        assertEquals("人脸识别出错", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing());
    }

    @Test
    public void aRefusedUploadAsksToRetryAndCancelGoesBackWithTheServersCode() throws Exception {
        // The page is created and started but not resumed; the test then drives the callbacks
        // itself.
        FaceRecognizeActivity page = Robolectric.buildActivity(FaceRecognizeActivity.class).create().start().get();
        // Supplies the JSON for a resend; an empty JsonBuilder result is enough for the request to
        // go out.
        IParamsCallback params = new IParamsCallback() {
            @Override
            public JSONObject getJsonObject() {
                return new JsonBuilder().build();
            }
        };
        LivenessValidateCallback callback = new LivenessValidateCallback(page, params);
        // 090001 is answered by asking whether to retry; after idling, the dialog is found among
        // the page's fragments.
        callback.onUnhandledFail(page, new NewBaseResponse("090001", "blurred"));
        ShadowLooper.idleMainLooper();
        TitleMsg2BtnFragment retry = null;
        for (Fragment f : page.getSupportFragmentManager().getFragments()) {
            retry = f instanceof TitleMsg2BtnFragment ? (TitleMsg2BtnFragment) f : retry;
        }
        // The right button sends the liveness info again, as the recorded path shows.
        retry.getView().findViewById(R.id.btn_right).performClick();
        assertEquals("/api/validate_liveness_info.htm", epay.server.takeRequest(5, TimeUnit.SECONDS).getPath());

        // The left button, given the same response, sends the page back with 090001 as its code.
        new ReuploadCallback(callback, new NewBaseResponse("090001", "blurred")).leftClick();
        assertEquals("090001", awaitStarted(page).getStringExtra("code"));

        FaceRecognizeActivity other = Robolectric.buildActivity(FaceRecognizeActivity.class).create().get();
        // -102 needs no dialog: the page starts the begin page with that code and finishes.
        new LivenessValidateCallback(other, params).onUnhandledFail(other, new NewBaseResponse("-102", "locked"));
        assertEquals("-102", awaitStarted(other).getStringExtra("code"));
        assertTrue(other.isFinishing());
    }
}
