/*
 * Registers the SDK's controller list and routes "face" with a callback that keeps the result,
 * then builds the begin and liveness pages directly from intents. The test waits for the begin
 * page to enable its next button and checks the extras the page parsed into the liveness intent.
 * It then expects the liveness page, which has no working camera, to finish both pages and hand
 * the caller STID_E_CAMERA_ERROR. tearDown clears the router's controllers, its manifest and the
 * static config so that later tests start empty.
 */
package com.netease.epay.sdk.face;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.RegisterCenter;
import com.netease.epay.sdk.face.ui.FaceBeginStActivity;
import com.netease.epay.sdk.face.ui.FaceRecognizeStActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SenseTime face pages under the "face" controller: the begin page checks the engine's files off the
 * main thread, its next button asks for the camera and opens the liveness page with the settings it
 * parsed; with no camera the engine fails and the flow ends with its code.
 */
@RunWith(RobolectricTestRunner.class)
public class FaceStRouteTest {
    /**
     * Written by the route callback; it stays null until the flow ends.
     */
    private ControllerResult result;

    @After
    public void tearDown() {
        ControllerRouter.clearAllControllers();
        ControllerRouter.initCtrlManifest(null);
        BaseData.sCfgData = null;
    }

    @Test
    public void theBeginPageOpensTheLivenessPageWhoseEngineFailureEndsTheFlow() throws Exception {
        ControllerRouter.initCtrlManifest(RegisterCenter.getEpaySdkCtrlList());
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ControllerRouter.route("face", host, new JSONObject().put("bizType", "pay"),
                new ControllerCallback() {
                    @Override
                    public void dealResult(ControllerResult r) {
                        result = r;
                    }
                });
        // A zero animator duration makes the pages' animations end at once, so idling the looper
        // cannot keep running them.
        Settings.Global.putFloat(host.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 0f);
        // The camera is granted before the next button is pressed, so pressing it goes straight on
        // to the liveness page.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        // The extras are strings the begin page parses: "hard" becomes 3, "blink,nod" becomes {0,
        // 3}, and the timeout "x" cannot be parsed.
        Intent begin = new Intent(host, FaceBeginStActivity.class).putExtra("extra_difficulty", "hard")
                .putExtra("extra_sequences", "blink,nod").putExtra("extra_detectTimeout", "x");
        FaceBeginStActivity screen = Robolectric.buildActivity(FaceBeginStActivity.class, begin).setup().get();
        View next = screen.findViewById(R.id.btnNext);
        // Next stays disabled until the background file check ends; the loop waits at most 200
        // passes of 10 ms, idling the looper so the check's result can be delivered.
        for (int i = 0; i < 200 && !next.isEnabled(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        next.performClick();

        Intent liveness = shadowOf(screen).getNextStartedActivity();
        assertEquals(FaceRecognizeStActivity.class.getName(), liveness.getComponent().getClassName());
        assertEquals(3, liveness.getIntExtra("extra_difficulty", 0));
        assertArrayEquals(new int[]{0, 3}, liveness.getIntArrayExtra("extra_sequences"));
        // an unreadable timeout falls back to 10 s, the threshold to 0.95
        assertEquals(10L, liveness.getLongExtra("extra_detectTimeout", 0));
        assertEquals(0.95f, liveness.getFloatExtra("extra_hackThreshold", 0), 0f);

        // Setting up the liveness page starts the engine. One idle lets its failure run, which
        // finishes this page and the begin page and reports the code to the callback.
        FaceRecognizeStActivity page = Robolectric.buildActivity(FaceRecognizeStActivity.class, liveness).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(page.isFinishing());
        assertTrue(screen.isFinishing());
        assertEquals("STID_E_CAMERA_ERROR", result.code);
        assertFalse(result.isSuccess);
    }
}
