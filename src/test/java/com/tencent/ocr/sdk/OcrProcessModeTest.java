/*
 * Drives the OCR SDK's process mode through its helper singleton. setUp gives the helper a fresh
 * start config and a listener that keeps only the last failure in error. Each test then runs
 * OcrAgreementShowActivity or feeds decodeResult a JSON answer, and reads error's code and
 * message. The last test checks the JSON body createRequestBody builds from the bank-card settings
 * in the shared core and state singletons. All of this state is process-wide, so setUp must run
 * again before any step that expects a new error.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;

import com.tencent.ocr.sdk.clip.OcrUtils;
import com.tencent.ocr.sdk.common.ISdkOcrProcessModeListener;
import com.tencent.ocr.sdk.common.OcrSdkCore;
import com.tencent.ocr.sdk.common.OcrSdkState;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.entity.OcrProcessModeError;
import com.tencent.ocr.sdk.entity.OcrProcessModeResult;
import com.tencent.ocr.sdk.entity.OcrProcessStartConfig;
import com.tencent.ocr.sdk.helper.OcrProcessModeHelper;
import com.tencent.ocr.sdk.view.OcrAgreementShowActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The OCR SDK's process mode: its agreement page starts the scan (no camera here, so it fails) or cancels
 * it, and the helper's reading of the OCR service's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrProcessModeTest {
    /**
     * A process-wide instance, so the listener and config put on it here are what the SDK under
     * test reports to.
     */
    private final OcrProcessModeHelper helper = OcrProcessModeHelper.InstanceHolder.instance;
    private OcrProcessModeError error;

    @Before
    public void setUp() {
        // Replaced before every test so nothing from an earlier test leaks in; successes are
        // ignored and only failures are kept.
        helper.startConfig = new OcrProcessStartConfig();
        helper.listener = new ISdkOcrProcessModeListener() {
            @Override
            public void onProcessSucceed(OcrProcessModeResult result) {
            }

            @Override
            public void onProcessFailed(OcrProcessModeError e) {
                error = e;
            }
        };
    }

    /**
     * Reads the consent flag the agreement page stores in its private preferences; false when it
     * was never written.
     */
    private boolean protocol(Context context) {
        return context.getSharedPreferences("ocr_public_setting", Context.MODE_PRIVATE).getBoolean("protocol", false);
    }

    @Test
    public void agreeingStartsTheScanWhichEndsWithoutACamera() {
        OcrAgreementShowActivity page = Robolectric.buildActivity(OcrAgreementShowActivity.class).setup().get();
        Button agree = page.findViewById(R.id.txy_agree_continue_btn);
        // The agree button stays disabled until the protocol check view is clicked.
        assertFalse(agree.isEnabled());
        page.findViewById(R.id.txy_ocr_protocol_check_view).performClick();
        agree.performClick();

        assertTrue(protocol(page));
        assertTrue(page.isFinishing());
        // Agreeing stores consent and finishes the page, and the scan it starts then fails. The
        // test expects code 300110 and the SDK's message for it.
        assertEquals(300110, error.getErrorCode());
        assertEquals("识别内部错误", error.getErrorMsg());
    }

    @Test
    public void backOnTheAgreementCancelsAndWithdrawsConsent() {
        ActivityController<OcrAgreementShowActivity> controller = Robolectric.buildActivity(OcrAgreementShowActivity.class).setup();
        // Back must both leave the stored consent false and report a cancel through the listener.
        controller.get().onBackPressed();

        assertFalse(protocol(controller.get()));
        assertEquals(200101, error.getErrorCode());
        assertEquals("用户取消识别", error.getErrorMsg());
    }

    @Test
    public void anAnswerThatIsNoSuccessEndsWithItsCodeAndKnownMessage() {
        // The core singleton gets the test application as its context before any answer is
        // decoded.
        OcrSdkCore.Holder.instance.appContext = RuntimeEnvironment.getApplication();
        // A known Code keeps the answer's IntCode as the error code but is reported with the SDK's
        // own message, not the answer's Message.
        OcrProcessModeHelper.decodeResult(helper, "{\"ErrorCode\":0,\"OCRResult\":{\"Code\":\"FailedOperation.ImageBlur\",\"IntCode\":-1102,\"Message\":\"blur\"}}");
        assertEquals(-1102, error.getErrorCode());
        assertEquals("图片模糊", error.getErrorMsg());

        // Called again so a new listener and config replace those used for the first answer.
        setUp();
        // An unknown Code with no IntCode is expected to give the fixed code 300102 and keep the
        // server's Message.
        OcrProcessModeHelper.decodeResult(helper, "{\"ErrorCode\":0,\"OCRResult\":{\"Code\":\"Other\",\"Message\":\"server text\"}}");
        assertEquals(300102, error.getErrorCode());
        assertEquals("server text", error.getErrorMsg());
    }

    @Test
    public void aBankCardRequestCarriesEachOfItsOwnOptions() throws Exception {
        // Written into the shared singletons that createRequestBody reads. Only RetCardNoImage is
        // turned on, so RetBorderCutImage must come out false.
        OcrSdkCore.Holder.instance.currentOcrType = OcrType.BankCardOCR;
        OcrSdkState.Config config = OcrSdkState.holder.state.config;
        config.ocrType = "bank_card";
        config.bankCard.retCardNoImage = true;

        JSONObject body = new JSONObject(OcrUtils.createRequestBody("aW1n", null));
        assertEquals("aW1n", body.getString("ImageBase64"));
        assertFalse(body.getBoolean("RetBorderCutImage"));
        assertTrue(body.getBoolean("RetCardNoImage"));
    }
}
