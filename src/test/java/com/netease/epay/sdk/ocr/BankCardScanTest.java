/*
 * Drives the "bankcardScan" route from an SDK activity against a scripted server and checks both
 * of its endings. The route asks "/api/get_wb_federation_token.htm" for credentials. The test
 * encrypts them with the session's AES key, so the scan reaches the OCR step, fails, and reports
 * to "/api/upload_wb_ocr_result.htm". The failure dialog then waits for a button. The second test
 * sends credentials that cannot be decrypted, then a refused answer, and checks the code each one
 * hands back. Each reply is queued before the poll that waits for its request, because the replies
 * are answered in queue order.
 */
package com.netease.epay.sdk.ocr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.util.Base64;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.ui.TwoButtonMessageFragment;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK's route "bankcardScan" from an SDK page: the OCR service's credentials come from the server
 * (encrypted for the session), the scan runs in the OCR SDK (a stand-in: no camera here, so it fails),
 * the failure is reported to the server and offered as retry or manual entry.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardScanTest {
    /**
     * Rule that holds the scripted server and the callback handed to the route; epay.result holds
     * whatever the route delivered, and stays null until then.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    /**
     * Bare SdkActivity used only as the route's host, since the scan flow expects an SDK page to
     * start from.
     */
    public static class Host extends SdkActivity {
        @Override
        protected void onCreateSdkActivity(Bundle savedInstanceState) {
        }

        @Override
        protected boolean checkBasicDataLost() {
            return false;
        }
    }

    private Host host;

    @Before
    public void setUp() {
        // setup() runs the activity through create, start and resume, so the host is live before
        // any route starts from it.
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    /**
     * Attaches a bus with session "s-1" to the scan parameters. That session id must match the one
     * each epay.reply is tagged with.
     */
    private void route() throws Exception {
        JSONObject params = ControllerJsonBuilder.getBankScanJson("Li");
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        params.put("customDataBus", bus);
        ControllerRouter.route("bankcardScan", host, params, epay.callback);
    }

    /**
     * Polls at most 500 times, idling the main looper and then waiting 20 ms for a request, so it
     * gives up after about 10 seconds. The idling is needed because the request may be posted from
     * main-thread work that would otherwise never run.
     */
    private RecordedRequest awaitRequest() throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            RecordedRequest request = epay.server.takeRequest(20, TimeUnit.MILLISECONDS);
            if (request != null) {
                return request;
            }
        }
        throw new AssertionError("no request");
    }

    /**
     * Same bounded poll, about 10 seconds, but it waits for the callback to fill epay.result
     * instead of for a request.
     */
    private void awaitResult() throws InterruptedException {
        for (int i = 0; i < 500 && epay.result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertNotNull("no answer", epay.result);
    }

    /**
     * Encrypts with AES/CBC/PKCS5Padding using the UTF-8 bytes of key and iv, and returns Base64
     * without line breaks. The iv must therefore be 16 bytes; "0123456789abcdef" is 16 characters.
     */
    private static String encrypt(String text, String key, String iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    @Test
    public void aScanRunsToTheOcrSdkAndItsFailureIsReportedAndOffered() throws Exception {
        route();
        // Read only after route(), since the key is derived from the top bus that routing put in
        // place.
        String key = DigestUtil.getAesKey(ControllerRouter.getTopBus());
        String iv = "0123456789abcdef";
        // Each credential is encrypted with the session key and the same ivStr that the reply
        // announces, so the SDK can decrypt all three.
        JSONObject reply = new JSONObject().put("operationResp", "000000").put("ivStr", iv)
                .put("tmpSecretId", encrypt("id", key, iv)).put("tmpSecretKey", encrypt("secret", key, iv))
                .put("token", encrypt("token", key, iv));
        epay.reply(reply.toString(), "s-1");
        assertEquals("/api/get_wb_federation_token.htm", awaitRequest().getPath());

        // no camera: the scan fails, the failure goes up to the server and the page offers retry
        // or manual entry, with the configured message for the code
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        // The queued "000000" reply answers this upload of the failed scan's result.
        assertEquals("/api/upload_wb_ocr_result.htm", awaitRequest().getPath());
        TwoButtonMessageFragment dialog = null;
        // Keeps the last TwoButtonMessageFragment the host holds, which is the retry-or-manual
        // dialog.
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f instanceof TwoButtonMessageFragment) {
                dialog = (TwoButtonMessageFragment) f;
            }
        }
        assertNotNull(dialog);
        assertEquals("银行卡卡号识别失败，是否重试？(OcrSdk.InnerOcrError)", ((TextView) dialog.getView().findViewById(R.id.tv_msg)).getText().toString());
        // Nothing has reached the caller yet: the route stays open while the dialog waits for a
        // choice.
        assertNull(epay.result);

        // The left button gives up on scanning, and the route ends with the OCR error code. The
        // controller is unregistered afterwards.
        dialog.getView().findViewById(R.id.btn_left).performClick();
        awaitResult();
        assertEquals("OcrSdk.InnerOcrError", epay.result.code);
        assertFalse(epay.result.isSuccess);
        assertEquals("OcrSdk.InnerOcrError", epay.result.otherParams.getString("errorCode"));
        assertNull(ControllerRouter.getController("bankcardScan"));
    }

    @Test
    public void credentialsThatDoNotDecryptOrAreRefusedEndTheScan() throws Exception {
        route();
        // "x", "y" and "z" are not valid ciphertext for the session key, so decryption fails and
        // the route ends with "FC0000".
        epay.reply("{\"operationResp\":\"000000\",\"ivStr\":\"0123456789abcdef\",\"tmpSecretId\":\"x\",\"tmpSecretKey\":\"y\",\"token\":\"z\"}", "s-1");
        awaitResult();
        assertEquals("FC0000", epay.result.code);

        // Cleared so that the second awaitResult waits for the new route's answer instead of
        // seeing the old one.
        epay.result = null;
        route();
        // A refused credentials answer ends the scan with the server's own operationResp, here
        // "FC0010".
        epay.reply("{\"operationResp\":\"FC0010\",\"operationDesc\":\"no\"}", "s-1");
        awaitResult();
        assertEquals("FC0010", epay.result.code);
    }
}
