/*
 * Runs a camera QR scan screen: a QrCodeScanner built in onCreate draws into the preview
 * SurfaceView, is started in onResume and is stopped in onPause. Each decoded code triggers a beep
 * and a vibration. handleScanResult then either opens QrCodeLoginPickUrsActivity with the text or
 * shows the validator's error with a button that restarts the scanner. layoutFrame tells the
 * scanner where the on-screen frame view sits, and a custom preview-size chooser picks the camera
 * size that matches the display.
 */
package com.netease.mkey;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.netease.ps.qrcode.QrCodeScanner;
import com.netease.ps.qrcode.ScanOptions;
import com.netease.ps.qrcode.ScanResult;
import com.netease.ps.qrcode.camera.PreviewSizeChooser;
import com.netease.mkey.DialogHelper;

import java.util.List;

public class QrCodeScanActivity extends BaseActivity
{
	QrCodeScanner scanner;
	FeedbackHelper feedback;
	DialogHelper scanDialogs;

	/**
	 * Sums getTop() from v up through its parents until it reaches the view whose id is end_id,
	 * giving v's vertical position inside that ancestor. end_id must belong to v or to one of its
	 * ancestors, and that ancestor's own top is not added.
	 */
	private int getTopOffset(View v, int end_id)
	{
		int offset = 0;
		View currentView = v;
		while (currentView.getId() != end_id)
		{
			offset += currentView.getTop();
			currentView = (View)currentView.getParent();
		}
		return offset;
	}

	/**
	 * Horizontal counterpart of getTopOffset: sums getLeft() up to the view with id end_id.
	 */
	private int getLeftOffset(View v, int end_id)
	{
		int offset = 0;
		View currentView = v;
		while (currentView.getId() != end_id)
		{
			offset += currentView.getLeft();
			currentView = (View)currentView.getParent();
		}
		return offset;
	}

	/**
	 * Returns false and shows the validator's error when the text is rejected; the dialog's button
	 * restarts the scanner so the user can try again. Accepted text is passed to the next screen
	 * under the extra key "qrcode".
	 */
	private boolean handleScanResult(String result)
	{
		boolean ret = true;
		ScanValidator validator = new ScanValidator();
		if (!validator.validate(result))
		{
			scanDialogs.showMessage(validator.getErrorMessage(), "重新扫描",
					new android.content.DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							scanner.restart();
						}
					});
			ret = false;
		}
		else
		{
			Intent intent = new Intent(this, QrCodeLoginPickUrsActivity.class);
			intent.putExtra("qrcode", result);
			startActivity(intent);
		}
		return ret;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_scanner);
		initActionBar();

		feedback = new FeedbackHelper(this);
		scanDialogs = new DialogHelper(this);

		ScanOptions options = new ScanOptions();
		options.optionEnabled = false;

		scanner = new QrCodeScanner(this, (SurfaceView)findViewById(R.id.preview), options)
		{
			@Override
			protected void layoutFrame()
			{
				// Turns the frame view's position into four margins around it inside the preview.
				// For example, a 1080x1920 preview with an 800x800 frame at left 140 and top 400
				// gives margins 140, 400, 140 and 720. If either view is missing, all margins are
				// zero.
				View rectView = findViewById(R.id.frame);
				View previewView = findViewById(R.id.preview);

				if (rectView == null || previewView == null)
				{
					scanner.setFrameMargins(0, 0, 0, 0, false);
				}
				else
				{
					int previewViewWidth = previewView.getWidth();
					int previewViewHeight = previewView.getHeight();
					int left = getLeftOffset(rectView, R.id.root);
					int top = getTopOffset(rectView, R.id.root);
					scanner.setFrameMargins(left, top,
							previewViewWidth - left - rectView.getWidth(),
							previewViewHeight - top - rectView.getHeight(),
							false);
				}
			}

			@Override
			public void onError(String message)
			{
				// A null message falls back to a generic error text.
				if (message != null)
				{
					scanDialogs.showMessage(message, "返回");
				}
				else
				{
					scanDialogs.showMessage("遇到未知错误，请稍后再试！", "返回");
				}
			}

			@Override
			public void onResult(ScanResult result)
			{
				// Feedback comes first, so the user hears the scan even when validation then
				// rejects it.
				feedback.playBeep();
				feedback.vibrate();
				handleScanResult(result.result.getText());
			}

			@Override
			protected void onResultPreview(ScanResult result)
			{
			}
		};

		// Display size is put into landscape order, with width not smaller than height, so
		// 1080x1920 becomes 1920x1080; camera sizes are compared against this.
		final DisplayMetrics metrics = new DisplayMetrics();
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(metrics);
		if (metrics.widthPixels < metrics.heightPixels)
		{
			int tmp = metrics.widthPixels;
			metrics.widthPixels = metrics.heightPixels;
			metrics.heightPixels = tmp;
		}

		scanner.setPreviewSizeChooser(new PreviewSizeChooser()
		{
			@Override
			public Point choosePreviewSize(List candidates, Point screenResolution)
			{
				Point landscapeResolution = null;
				for (Camera.Size size : (List<Camera.Size>) candidates)
				{
					if (size.width >= size.height)
					{
						if (size.width == metrics.widthPixels && size.height == metrics.heightPixels)
						{
							landscapeResolution = new Point(size.width, size.height);
							break;
						}
					}
					else
					{
						if (size.height == metrics.widthPixels && size.width == metrics.heightPixels)
						{
							landscapeResolution = new Point(size.width, size.height);
							break;
						}
					}
				}
				if (landscapeResolution != null)
				{
					return landscapeResolution;
				}
				else
				{
					return landscapeResolution;
				}
			}
		});
		findViewById(R.id.help).setOnClickListener(
				new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						scanDialogs.showMessage("使用帮助\n\n1. 扫描时请正对二维码\n"
								+ "2. 30秒后才能登录下一个帐号\n"
								+ "3. 无法使用时, 请用 动态密码 登录",
								"OK");
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean consumed = false;
		switch (keyCode)
		{
			// Camera and focus hardware keys are swallowed here so they never reach the default
			// key handling; all other keys go to the superclass.
			case KeyEvent.KEYCODE_CAMERA:
			case KeyEvent.KEYCODE_FOCUS:
				consumed = true;
				break;
		}
		return consumed ? true : super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		// The scanner is stopped before the activity pauses and started again in onResume, so it
		// runs only while this screen is in the foreground.
		scanner.stop();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		scanner.start();
		super.onResume();
	}
}
