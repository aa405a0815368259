/*
 * Drives IDCardRecognizeController directly rather than through the router. The test fills its
 * ID-card info and calls deal() with a host activity. It answers the first upload with a refusal
 * and the retry with 000004. awaitRequest() polls the server while idling the main looper. The
 * test then finds the retry dialog, presses its right button, and expects the caller to get 000004
 * and the begin page to open and finish at once.
 */
package com.netease.epay.sdk.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.ui.TitleMsg2BtnFragment;
import com.netease.epay.sdk.face.controller.IDCardRecognizeController;
import com.netease.epay.sdk.face.ui.IDCardRecognizeBeginActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The ID-card recognition's upload: a refused upload asks whether to retry, the retry sends it again,
 * and 000004 ends the flow at once with the server's code, back on the begin page, which leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class IDCardRecognizeControllerTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private void awaitRequest() throws InterruptedException {
        // Up to 500 passes, each idling the looper and then waiting 20 ms for a request; a request
        // that arrives is consumed.
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (epay.server.takeRequest(20, TimeUnit.MILLISECONDS) != null) {
                return;
            }
        }
        throw new AssertionError("no request");
    }

    @Test
    public void aRefusedUploadRetriesOnConfirmAndEndsAtOnceOn000004() throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        IDCardRecognizeController controller = new IDCardRecognizeController(new JSONObject().put("customDataBus", bus),
                epay.callback);
        // A name, a number and a one-byte front image are what the upload is built from here.
        controller.getIdCardInfo().setName("Li").setIdCardNo("110").setFrontImage(new byte[]{1});
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        epay.reply("{\"operationResp\":\"090001\",\"operationDesc\":\"blurred\"}", "s-1");
        // deal() with a 000000 event starts the upload, as the request awaited next shows.
        controller.deal(new BaseEvent("000000", null, host));
        awaitRequest();
        TitleMsg2BtnFragment retry = null;
        // A dialog counts only once its view exists, because the button is clicked through that
        // view.
        for (int i = 0; i < 500 && retry == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
            for (Fragment f : host.getSupportFragmentManager().getFragments()) {
                if (f instanceof TitleMsg2BtnFragment && f.getView() != null) {
                    retry = (TitleMsg2BtnFragment) f;
                }
            }
        }
        // The retry's reply is queued before the click, so it is waiting when the retry request
        // goes out.
        epay.reply("{\"operationResp\":\"000004\",\"operationDesc\":\"expired\"}", "s-1");
        retry.getView().findViewById(com.netease.epay.sdk.base0.R.id.btn_right).performClick();
        awaitRequest();
        for (int i = 0; i < 500 && epay.result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals("000004", epay.result.code);
        Intent begin = shadowOf(host).getNextStartedActivity();
        assertEquals(IDCardRecognizeBeginActivity.class.getName(), begin.getComponent().getClassName());
        // The begin page built from the intent finishes during setup, and the host activity
        // finishes as well.
        assertTrue(Robolectric.buildActivity(IDCardRecognizeBeginActivity.class, begin).setup().get().isFinishing());
        assertTrue(host.isFinishing());
    }
}
