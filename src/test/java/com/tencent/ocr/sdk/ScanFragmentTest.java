/*
 * Drives the OCR SDK's scan page under Robolectric through a minimal ScanFragment subclass that
 * supplies plain views and pass-through hooks. The first two tests configure the OcrSDKKit
 * singleton for bank-card OCR in automatic detect mode, then attach the page to a host activity
 * with commitNow so its views exist before use. State is shared through
 * OcrSdkCore.Holder.instance: the tests write the result callback, the current OCR type and the
 * startup config there directly and read the process state from it. The failure field is how a
 * failed scan reaches the asserts.
 */
package com.tencent.ocr.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.TextureView;
import android.widget.ImageButton;

import com.tencent.could.aicamare.CameraHolder;
import com.tencent.could.aicamare.entity.CameraConfig;
import com.tencent.ocr.sdk.common.ISDKKitResultListener;
import com.tencent.ocr.sdk.common.OcrModeType;
import com.tencent.ocr.sdk.common.OcrSDKConfig;
import com.tencent.ocr.sdk.common.OcrSDKKit;
import com.tencent.ocr.sdk.common.OcrSdkCore;
import com.tencent.ocr.sdk.common.OcrStartupConfig;
import com.tencent.ocr.sdk.common.OcrType;
import com.tencent.ocr.sdk.component.CameraMaskView;
import com.tencent.ocr.sdk.entity.OcrProcessResult;
import com.tencent.ocr.sdk.fragment.BaseFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The OCR SDK's camera page as the SDK's core runs it for a bank card: with the permission granted it
 * opens the camera, and with none here the scan ends with the camera's failure.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {
    /** The core's page: its views, the camera's settings and frames as they come. */
    public static class ScanFragment extends BaseFragment {
        /**
         * Fills the base class's contentLayout and keeps each view in its field; the camera test
         * later reaches textureView's surface listener, so the TextureView has to be created here.
         */
        @Override
        public void setFragmentView() {
            Context c = getActivity();
            contentLayout.addView(textureView = new TextureView(c));
            contentLayout.addView(maskView = new CameraMaskView(c, null));
            contentLayout.addView(takePictureButton = new ImageButton(c));
            contentLayout.addView(flashButton = new ImageButton(c));
            contentLayout.addView(albumButton = new ImageButton(c));
        }

        /**
         * Left empty because these tests need no activity events, size changes or status bar
         * styling.
         */
        @Override
        public void bindActivityEventListener(boolean unbind) {
        }

        @Override
        public void setCurrentSize() {
        }

        @Override
        public Context getCurrentActivityContext() {
            return getActivity();
        }

        @Override
        public byte[] changeCurrentFrame(byte[] data, Camera.Size cameraSize) {
            // Camera frames pass through unchanged.
            return data;
        }

        @Override
        public CameraConfig createCameraConfig() {
            return new CameraConfig();
        }

        @Override
        public void updateStatusBar(int colorId) {
        }
    }

    /**
     * Error code and message joined by the failure callback; it stays null until onProcessFailed
     * runs.
     */
    private String failure;

    @Test
    public void withoutACameraTheScanEndsWithTheCameraFailure() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OcrSDKKit.getInstance().initWithConfig(host, OcrSDKConfig.newBuilder("id", "key", "token")
                .setOcrType(OcrType.BankCardOCR).setModeType(OcrModeType.OCR_DETECT_AUTO).build());
        // Replaces the core's result callback so that a failed scan is recorded in failure; the
        // callback is an inner instance of the kit singleton.
        OcrSdkCore.Holder.instance.resultCallback = OcrSDKKit.getInstance().new OcrSdkKitCallback(new ISDKKitResultListener() {
            @Override
            public void onProcessSucceed(String resultJson, OcrProcessResult result) {
            }

            @Override
            public void onProcessFailed(String errorCode, String errorMessage, OcrProcessResult result) {
                failure = errorCode + ": " + errorMessage;
            }
        });
        ScanFragment page = new ScanFragment();
        // commitNow attaches the page synchronously, so setFragmentView has already run and the
        // process state can be read on the next line.
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        // The core reports process state 1 once the page is attached.
        assertEquals(1, OcrSdkCore.Holder.instance.getProcessState());

        // With the permission granted the page goes on to open the camera, and the test expects
        // that open to fail.
        shadowOf(host.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The listener is called by hand because the surface never becomes available on its own
        // here; 720 by 1280 is the reported surface size.
        page.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        // Runs the work posted to the main thread, so the failure callback and the activity
        // finishing happen before the asserts.
        ShadowLooper.idleMainLooper();

        assertEquals("OcrSdk.InnerOcrError: 相机打开失败", failure);
        // A camera failure also finishes the host activity.
        assertTrue(host.isFinishing());
    }

    @Test
    public void withoutTheEngineSettingsTheEngineStillStarts() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        OcrSDKKit.getInstance().initWithConfig(host, OcrSDKConfig.newBuilder("id", "key", "token")
                .setOcrType(OcrType.BankCardOCR).setModeType(OcrModeType.OCR_DETECT_AUTO).build());
        ScanFragment page = new ScanFragment();
        host.getFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        page.cameraHolder = new CameraHolder();

        // the settings here hold no entry for the OCR mode, so the engine has none to take
        page.initYouTuSdkFramework();

        // The flag shows that setup completed even with no entry for the OCR mode.
        assertTrue(page.youTuInitialized);
    }

    @Test
    public void theEngineTakesTheCardDefaultsWhereTheAppSetsNone() throws Exception {
        // changeYouTuOcrType reads the OCR type and startup config from the core singleton, so
        // both are set there directly and no page needs to be attached.
        OcrSdkCore core = OcrSdkCore.Holder.instance;
        core.currentOcrType = OcrType.BankCardOCR;
        // Only the blur threshold is set, so every other value checked below must come from the
        // bank-card defaults.
        core.startupConfig = OcrStartupConfig.builder().setBlurThreshold(0.5f).build();
        JSONObject config = new JSONObject();
        new ScanFragment().changeYouTuOcrType(config);

        // Bank card maps to the engine type creditcard, the app's 0.5 blur threshold is carried
        // through, and 6 and 15 are the defaults for the two fields the app left unset.
        assertEquals("creditcard", config.getString("ocrtype"));
        assertEquals(0.5, config.getDouble("blur_threshold"), 1e-6);
        assertEquals(6, config.getInt("valid_count_threshold"));
        assertEquals(15, config.getInt("edge_detect_inner_padding"));
    }
}
