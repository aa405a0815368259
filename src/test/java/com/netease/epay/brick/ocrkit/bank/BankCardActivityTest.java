package com.netease.epay.brick.ocrkit.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.TextView;

import com.netease.epay.brick.ocrkit.OcrIdRes;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.ocr.ui.BankCardResultActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * The older bank-card scanner, opened by its result page once the camera is granted: the camera
 * preview under the card overlay; the engine (a stand-in) finds no card in a frame, so it offers
 * retry or manual entry.
 */
@RunWith(RobolectricTestRunner.class)
public class BankCardActivityTest {
    private BankCardResultActivity starter;
    private Intent scan;
    private BankCardActivity activity;

    private void open() {
        CoreData.biz = BizType.BIZ_ADD_CARD;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        starter = Robolectric.buildActivity(BankCardResultActivity.class).setup().get();
        scan = shadowOf(starter).getNextStartedActivityForResult().intent;
        activity = Robolectric.buildActivity(BankCardActivity.class, scan).setup().get();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        SurfaceView preview = activity.findViewById(OcrIdRes.previewView);
        shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, 320, 470);
        assertTrue(activity.findViewById(OcrIdRes.overlayView).isShown());
        assertEquals(90, activity.cameraManager.getOrientation());
    }

    private Dialog frameWithNoCard() {
        activity.onPreviewFrame(null, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("银行卡号识别失败，是否重试？", ((TextView) dialog.findViewById(OcrIdRes.dialogContent)).getText().toString());
        return dialog;
    }

    @After
    public void tearDown() {
        CoreData.biz = null;
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void noCardThenManualEntryEndsTheScanAsCancelled() {
        open();
        frameWithNoCard().findViewById(OcrIdRes.dialogCancelButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        // the result page takes it as the user's exit (FC0000) and, with no scan route waiting,
        // closes
        shadowOf(starter).receiveResult(scan, Activity.RESULT_CANCELED, null);
        assertTrue(starter.isFinishing());
    }

    @Test
    public void retryScansTheNextFrameAgain() {
        open();
        Dialog dialog = frameWithNoCard();
        dialog.findViewById(OcrIdRes.dialogRetryButton).performClick();
        assertFalse(dialog.isShowing());
        assertSame(dialog, frameWithNoCard());
        assertFalse(activity.isFinishing());
    }
}
