/*
 * Routes "face" through the EpayServer rule and follows both of its branches.
 * runFaceUpToTheFaceSdk() opens the begin page from the router's intent, presses next and answers
 * the identity upload with order o-1. The face SDK then fails for lack of a camera. The test
 * either maps that error through a config table synced beforehand, or answers the result query the
 * SDK sends instead. A static emulator flag forces the H5 branch. Static BaseData fields and any
 * synced table are reset after each test because they outlive it.
 */
package com.netease.epay.sdk.face_base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.qconfig.ConfigQuery;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.face.ui.FaceBeginActivity;
import com.netease.epay.sdk.face_base.controller.FaceH5Controller;
import com.netease.epay.sdk.face_base.ui.FaceH5TransparentActivity;
import com.netease.epay.sdk.model.EmulatorInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The SDK's route "face": where the face SDK may run, its begin page opens and its next button uploads
 * the identity and runs the face SDK, which fails with no camera: an error the SDK's error table maps ends
 * with the table's code, any other asks the server for the verdict; where it
 * may not (a device the server calls an emulator), it turns to the H5 face flow, which loads the face
 * config, the user's identity, and uploads it to the server (here on loopback, which fails), then ends
 * with the server's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceRouteTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Set once errorTable() has synced a table, so tearDown knows to sync an empty one over it.
     */
    private boolean errorTableSet;

    @After
    public void tearDown() throws Exception {
        BaseData.sCfgData = null;
        BaseData.emulatorInfo = null;
        if (errorTableSet) {
            // Syncing an empty table replaces the mapping, so later tests see no mapped codes.
            errorTable("");
        }
    }

    /** The face SDK's error table, as the server's config sets it. */
    private void errorTable(String table) throws Exception {
        // The reply lists one config entry whose value is the table's JSON text; the session id is
        // empty for this call.
        epay.reply(new JSONObject().put("operationResp", "000000").put("configInfos", new JSONArray().put(new JSONObject()
                .put("configKey", "EP_SDK_AOS_Webank_Error_Config").put("configValue", table).put("configValueHash", "h"))).toString(), "");
        // sync sends the config query. The request is awaited and settled so the table is stored
        // before any flow starts.
        ConfigQuery.getInstance().sync(host, null);
        assertEquals("/api/query_config.data", awaitRequest().getPath());
        epay.settle();
        errorTableSet = true;
    }

    private RecordedRequest awaitRequest() throws InterruptedException {
        // Up to 500 passes of idling the looper and waiting 20 ms; the request found is consumed
        // and returned.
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
     * Polls the screen's fragments for a message dialog whose view exists, so its button can be
     * clicked; up to 500 passes of 20 ms.
     */
    private OnlyMessageFragment awaitMessage(FragmentActivity screen) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof OnlyMessageFragment && f.getView() != null) {
                    return (OnlyMessageFragment) f;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no message");
    }

    private void routeFace() throws Exception {
        // bizType pay plus the session in customDataBus; the result arrives through the rule's
        // callback.
        JSONObject params = new JSONObject();
        params.put("bizType", "pay");
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        params.put("customDataBus", bus);
        ControllerRouter.route("face", host, params, epay.callback);
    }

    /** "face" up to the face SDK: the begin page and the identity upload for the order o-1. */
    private FaceBeginActivity runFaceUpToTheFaceSdk() throws Exception {
        routeFace();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FaceBeginActivity.class.getName(), intent.getComponent().getClassName());
        // animations off, as on a test device: the page's sample faces then stand still instead of
        // fading in a loop that idling the looper would run without end
        Settings.Global.putFloat(host.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        FaceBeginActivity screen = Robolectric.buildActivity(FaceBeginActivity.class, intent).setup().get();

        screen.findViewById(com.netease.epay.sdk.face.R.id.btnNext).performClick();
        // The identity reply's orderNo o-1 later reappears as verifyId in the result.
        epay.reply("{\"operationResp\":\"000000\",\"orderNo\":\"o-1\",\"faceId\":\"f-1\"}", "s-1");
        assertEquals("/api/upload_identity.data", awaitRequest().getPath());
        return screen;
    }

    private void awaitResult() throws InterruptedException {
        // Unlike awaitRequest, this gives up without failing after 500 passes; the asserts that
        // follow fail if no result came.
        for (int i = 0; i < 500 && epay.result == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void theFaceSdksCameraFailureEndsWithTheCodeTheErrorTableGivesItAfterOneButton() throws Exception {
        // The table maps error 41003 to FC01b6. The result carries FC01b6, so the camera failure
        // surfaces as 41003 and is mapped without asking the server.
        errorTable("{\"41003\":{\"mappingErrorCode\":\"FC01b6\",\"mappingErrorMsg\":\"camera\"}}");
        FaceBeginActivity screen = runFaceUpToTheFaceSdk();
        // One press on the message's confirm button ends the flow.
        awaitMessage(screen).getView().findViewById(R.id.btn_confirm).performClick();
        awaitResult();
        assertEquals("FC01b6", epay.result.code);
        assertFalse(epay.result.isSuccess);
        assertTrue(screen.isFinishing());
        assertNull(ControllerRouter.getController("face"));
    }

    @Test
    public void aCameraFailureTheTableDoesNotMapEndsWithTheServersRefusalOfTheUploadsOrderAfterOneButton() throws Exception {
        FaceBeginActivity screen = runFaceUpToTheFaceSdk();
        // With no table entry, the SDK asks the server for the verdict; the FC0201 refusal is
        // queued before that request goes out.
        epay.reply("{\"operationResp\":\"FC0201\",\"operationDesc\":\"no\"}", "s-1");
        assertEquals("/api/fetch_face_result.data", awaitRequest().getPath());
        awaitMessage(screen).getView().findViewById(R.id.btn_confirm).performClick();
        awaitResult();
        assertEquals("FC0201", epay.result.code);
        assertFalse(epay.result.isSuccess);
        // verifyId in otherParams is the o-1 order number from the identity upload.
        assertEquals("o-1", epay.result.otherParams.getString("verifyId"));
        assertNull(ControllerRouter.getController("face"));
    }

    @Test
    public void faceRunsTheH5FlowUpToTheUploadAndEndsWithTheServersAnswer() throws Exception {
        // the server calls this device an emulator: no face SDK
        BaseData.emulatorInfo = new EmulatorInfo();
        // hasFace "Y" on the static emulatorInfo sends "face" to the H5 controller, registered
        // under "faceH5".
        BaseData.emulatorInfo.hasFace = "Y";
        routeFace();
        assertTrue(ControllerRouter.getController("faceH5") instanceof FaceH5Controller);

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(FaceH5TransparentActivity.class.getName(), intent.getComponent().getClassName());
        FaceH5TransparentActivity screen = Robolectric.buildActivity(FaceH5TransparentActivity.class, intent).setup().get();

        // The H5 flow's calls follow in order: face config, then identity, then upload. Each reply
        // is queued before its request is awaited.
        epay.reply("{\"operationResp\":\"000000\",\"suggestChannel\":\"webank\"}", "s-1");
        assertEquals("/api/faceDetect_main_config.data", awaitRequest().getPath());
        epay.reply("{\"operationResp\":\"000000\",\"identityInfo\":{\"trueName\":\"Li\"}}", "s-1");
        assertEquals("/api/get_identity_info.htm", awaitRequest().getPath());
        // no agreement to show: the identity goes up at once, and the server fails
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("/api/upload_identity.data", awaitRequest().getPath());

        // The failed upload shows a message. Confirming it finishes the page, ends the flow with
        // FC0003 and unregisters faceH5.
        OnlyMessageFragment message = awaitMessage(screen);
        message.getView().findViewById(R.id.btn_confirm).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
        assertEquals("FC0003", epay.result.code);
        assertFalse(epay.result.isSuccess);
        assertNull(ControllerRouter.getController("faceH5"));
    }

    @Test
    public void theFaceSdkAndBankOcrAreSupportedAsTheAppAndServerDecide() {
        // the face SDK's controller and the OCR SDK's entry are in this build
        assertTrue(ControllerRouter.isSupportFaceSdk());
        assertTrue(ControllerRouter.isSupportBankOcr());

        // a device the server calls an emulator, or a face downgrade, turn the face SDK off before
        // the look-up
        BaseData.emulatorInfo = new EmulatorInfo();
        BaseData.emulatorInfo.hasFace = "Y";
        assertFalse(ControllerRouter.isSupportFaceSdk());
        // emulatorInfo is cleared before the second case, so only the downgrade rule decides it.
        BaseData.emulatorInfo = null;
        BaseData.sCfgData = new DemoteCfgData();
        BaseData.sCfgData.faceDegrade = new DemoteCfgData.RuleResult();
        BaseData.sCfgData.faceDegrade.type = "hide";
        assertFalse(ControllerRouter.isSupportFaceSdk());
    }
}
