// Stand-in for the QR scanner library (com.m2x.qrcodescanner), which no registry serves: the
// scanner on the camera preview. This host has no camera, so no frame ever arrives; a frame
// handed to decodeFrame is decoded with zxing and reported like a camera frame. Called members
// only.
package com.m2x.qrcodescanner;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import com.google.zxing.Result;
import com.google.zxing.b0.b;

public abstract class g_2 {
    private final Activity activity;
    private boolean scanning;
    private int frameWidth;
    private int frameHeight;
    private boolean torch;

    public g_2(Activity activity, SurfaceView preview, ViewfinderView viewfinder) {
        this.activity = activity;
    }

    /** A code was read. */
    protected abstract void e(e_2 result);

    /** The camera failed; the message may be null. */
    protected abstract void g(String errMsg);

    /** Stops scanning (the screen pauses). */
    public void h() {
        scanning = false;
    }

    /** Holds scanning while a code is handled. */
    public void i() {
        scanning = false;
    }

    /** Starts scanning (the screen resumes). */
    public void j() {
        scanning = true;
    }

    /** Scans again after a handled code. */
    public void k() {
        scanning = true;
    }

    /** Size of the scanning frame in pixels. */
    public void l(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    /** Turns the torch on or off. */
    public void a(boolean on) {
        torch = on;
    }

    /** One camera frame: a code in it is reported while scanning. */
    public void decodeFrame(Bitmap frame) {
        if (!scanning) {
            return;
        }
        Result result = b.c(frame, 100);
        if (result != null) {
            scanning = false;
            e(new e_2(result));
        }
    }
}
