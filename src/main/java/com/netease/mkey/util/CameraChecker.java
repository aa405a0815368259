/*
 * Checks whether the camera is usable by opening it, attaching an empty preview surface and
 * callback, and starting a preview. If preview succeeds, the result depends on a per-manufacturer
 * permission check that reads a private camera field through reflection on one brand, and is true
 * on every other brand. If anything throws, the method returns true only when the device reports
 * no camera feature at all. The finally block stops and releases the camera whenever it was
 * opened.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Field;

public class CameraChecker {
	private Context context;

	CameraChecker(Context context){
		this.context = context;
	}
	/**
	 * Callbacks with no-op bodies, needed only because the preview setup calls require them.
	 */
	private static final Camera.PreviewCallback emptyPreviewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {

		}
	};
	private static final SurfaceHolder.Callback emptySurfaceCallback = new SurfaceHolder.Callback() {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	};
	private boolean isCameraPermitted(Camera camera) {
		try {
			String mfr = Build.MANUFACTURER;
			// Only one manufacturer name, compared ignoring case, triggers the reflective check;
			// any other value, or an empty one, counts as permitted.
			boolean needTestPermission = !TextUtils.isEmpty(mfr)
					&& mfr.equalsIgnoreCase("vivo");
			if (!needTestPermission) {
				return true;
			}

			// on vivo devices the permission state is read from a private field of the camera
			Field mhp = camera.getClass().getDeclaredField("mHasPermission");
			mhp.setAccessible(true);
			// Any reflection failure, such as a missing field or a non-Boolean value, falls
			// through to the true result below.
			return (Boolean)mhp.get(camera);
        } catch (Exception e) {}

        return true;
    }

	public boolean hasCamera() throws Throwable {
		SurfaceView mSurfaceView = new SurfaceView(context);
		SurfaceHolder mSurfaceHolder = mSurfaceView.getHolder();
		mSurfaceHolder.addCallback(emptySurfaceCallback);
		Camera camera = null;
		try {
			camera = Camera.open();
			camera.setParameters(camera.getParameters());
			camera.setPreviewDisplay(mSurfaceHolder);
			camera.setPreviewCallback(emptyPreviewCallback);
			camera.startPreview();
			return isCameraPermitted(camera);
		} catch (Throwable t) {
			boolean nonexist = !context.getPackageManager()
					.hasSystemFeature(PackageManager.FEATURE_CAMERA);
			return nonexist;
        } finally {
			// Runs after either return path, so the camera is released even when the checks above
			// throw.
			if (camera != null) {
				camera.stopPreview();
				camera.setPreviewDisplay(null);
				camera.setPreviewCallback(null);
				camera.release();
			}
		}
	}

}
