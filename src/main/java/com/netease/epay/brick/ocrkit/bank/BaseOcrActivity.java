/*
 * Sets up a scan screen in onCreate in a fixed order: layout, overlay, a PreviewMapper tying the
 * camera to that overlay, the engine file paths under the app's files directory, and last the
 * surface callback. The camera opens only once surfaceChanged reports the surface's size, and it
 * is released when the surface is destroyed, so a subclass gets frames through onPreviewFrame only
 * while the surface exists.
 */
package com.netease.epay.brick.ocrkit.bank;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.brick.ocrkit.AbstractOverlayView;
import com.netease.epay.brick.ocrkit.OcrIdRes;
import com.netease.epay.brick.ocrkit.OcrLayoutRes;
import com.netease.epay.brick.ocrkit.camera.CameraManager;
import com.netease.epay.brick.ocrkit.camera.PreviewMapper;
import com.netease.epay.sdk.ocr.net.OcrBillRequest;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * A scan screen: the camera preview under the card overlay, each frame to onPreviewFrame; the
 * engine's license and model paths; tracking and request-id uploads through the payment SDK.
 */
public abstract class BaseOcrActivity extends FragmentActivity implements Camera.PreviewCallback, SurfaceHolder.Callback {
    protected String licensePath;
    protected String modelPath;
    /**
     * Made together with the activity so that PreviewMapper can hold it from onCreate on; the
     * camera stays closed until surfaceChanged.
     */
    protected CameraManager cameraManager = new CameraManager();
    protected PreviewMapper previewMapper;
    protected AbstractOverlayView overlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(OcrLayoutRes.bankCardActivity);
        overlayView = findViewById(OcrIdRes.overlayView);
        previewMapper = new PreviewMapper(cameraManager, overlayView);
        licensePath = new File(getFilesDir(), "ocr_bankcard.lic").getPath();
        // Only the paths are built here; nothing in this class creates or checks the files.
        modelPath = new File(getFilesDir(), "ocr_bankcard.model").getPath();
        ((SurfaceView) findViewById(OcrIdRes.previewView)).getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // (Re)starts the preview on the surface at its size.
        cameraManager.open(holder, this);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // release clears the preview callback before stopping, so no frame arrives after the
        // surface is gone.
        cameraManager.release();
    }

    protected void trackEvent(String category, String eventId, String label, Map<String, String> attrs) {
        new OcrBillRequest().dataCollect(category, eventId, label, attrs);
    }

    protected void uploadRequestId(String requestId, String type) {
        Map<String, String> params = new HashMap<>();
        params.put("requestId", requestId);
        params.put("type", type);
        // The request id and its type go as parameters to upload_ocr_request_id.htm, with this
        // activity passed to the call.
        new OcrBillRequest().call(this, "upload_ocr_request_id.htm", params);
    }
}
