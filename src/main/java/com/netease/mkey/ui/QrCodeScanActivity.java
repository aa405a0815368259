/*
 * Scans QR codes, either from a live camera preview or from an image picked from the gallery, and
 * sends the decoded text to the matching handler. Both sources end in handleScanResult. It tries
 * an ecard payment JSON payload, then a registration login URL, then any http or https URL, and
 * then a validator-checked login payload. Each branch either launches another activity or shows an
 * alert, and dismissing the alert restarts scanning. The fields resultPending, startTime and
 * errorShown track the current scan attempt, so onPause can report a cancellation with its elapsed
 * time when stats are on. onResume resets those fields before resuming the scanner.
 */
package com.netease.mkey.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.hardware.Camera;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.MenuItemCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountManager;
import com.netease.mkey.core.AnalyticsEvent2;
import com.netease.mkey.core.ErrorLog;
import com.netease.mkey.core.Feedback;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.Preferences;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.widget.EcardPayValidator;
import com.netease.mkey.widget.QrCodeValidator;
import com.netease.mkey.widget.TextActionProvider;
import com.netease.ps.codescanner.CodeScanner;
import com.netease.ps.codescanner.ScanResult;
import com.netease.ps.codescanner.ScannerConfig;
import com.netease.ps.codescanner.camera.PreviewSizeChooser;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeScanActivity extends BaseActivity2 {
    Feedback feedback;
    CodeScanner scanner;
    /**
     * Set true when the camera scan succeeds. It is cleared in onResume and by every alert that
     * restarts scanning. While it is true, onPause sends no cancellation report.
     */
    boolean resultPending;
    /**
     * Start of the current scan attempt, taken from SystemClock.elapsedRealtime in milliseconds;
     * every reported duration is measured from it.
     */
    long startTime;
    /**
     * Only assigned in onError, and only when stats are enabled. Once set, onPause sends no
     * cancellation reports for the rest of this activity instance.
     */
    boolean errorShown;

    /**
     * Adds each view's getTop, which is relative to its parent, while walking up the parent chain,
     * and stops at the view with endViewId without adding it. The result is the offset inside that
     * ancestor. Example: frame top 20 inside a container whose top is 100 inside the root gives
     * 120. The id must be on the view itself (result 0) or on one of its ancestors.
     */
    private int sumTopOffset(View view, int endViewId) {
        int top = 0;
        for (; view.getId() != endViewId; view = (View) view.getParent()) {
            top += view.getTop();
        }
        return top;
    }

    /**
     * Same walk as sumTopOffset, but adds getLeft for horizontal offsets.
     */
    final int sumLeftOffset(View view, int endViewId) {
        int sum = 0;
        for (; view.getId() != endViewId; view = (View) view.getParent()) {
            sum += view.getLeft();
        }
        return sum;
    }

    /**
     * A null bitmap, such as an image that could not be decoded, is ignored with no message.
     * Decoding runs on a background thread.
     */
    private void scanBitmap(final Bitmap bm) {
        if (bm != null) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... voids) {
                    return CodeScanner.decodeBitmap(bm);
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    showProgressDialog("扫描中，请稍后...");
                    // The live camera scan stops while the image decodes. It restarts from the
                    // no-code alert, or from the alerts reached through handleScanResult.
                    scanner.stopScan();
                }

                @Override
                protected void onPostExecute(String result) {
                    handleDecodeResult(result);
                }

                protected void handleDecodeResult(String result) {
                    super.onPostExecute(result);
                    dismissProgressDialog();
                    // A null decode result means no code was found in the image.
                    if (result == null) {
                        dialogs.showModalAlert("未发现二维码", "确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                scanner.restartScan();
                            }
                        });
                    } else {
                        handleScanResult(result);
                    }
                }
            }.execute();
        }
    }

    /**
     * Returns true as soon as the JSON has action "ecardpay" and service "game", whatever happens
     * next, so handleScanResult stops here. Text that is not JSON, or lacks "a", "s" or "e",
     * throws JSONException; that is logged and the method returns false. Example:
     * {"a":"ecardpay","s":"game","e":1000} at time 1001 shows the expired alert and returns true.
     */
    private boolean handleEcardPayCode(String result) {
        boolean isValid = false;
        EcardPayValidator ecardValidator = new EcardPayValidator();
        try {
            JSONObject json = new JSONObject(result);
            String action = json.getString("a");
            String service = json.getString("s");
            if (action.equals("ecardpay") && service.equals("game")) {
                long expiredTime = json.getLong("e");
                // Uses OtpLib time corrected by the stored offset, not raw device time. The "e"
                // value must use the same units.
                long currentTime = OtpLib.getTime(settings.getTimeOffset());
                // Strict comparison: a code whose expiry equals the current time is still
                // accepted.
                if (currentTime > expiredTime) {
                    dialogs.showAlert("二维码已过期", "重新扫描", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Clearing resultPending and resetting startTime begins a new timed
                            // scan attempt. The other restart callbacks follow the same pattern.
                            resultPending = false;
                            startTime = SystemClock.elapsedRealtime();
                            scanner.restartScan();
                        }
                    });
                } else if (ecardValidator.validate(result)) {
                    startTopUp(result);
                } else {
                    dialogs.showAlert(ecardValidator.getErrorMessage(), "重新扫描", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            resultPending = false;
                            startTime = SystemClock.elapsedRealtime();
                            scanner.restartScan();
                        }
                    });
                }
                isValid = true;
            }
        } catch (JSONException e) {
            ErrorLog.log(e);
        }
        return isValid;
    }

    /**
     * Claims only text matching this URL pattern. It turns the "u" and "p" query values into the
     * login JSON {"s":"urs","a":"login","l":{"p":token,"i":username}}, which then goes through
     * startLogin like a scanned login code.
     */
    private boolean handleRegUrl(String result) {
        if (result.matches("http://reg\\.163\\.com/qr\\.do?.*")) {
            UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
            // Without this the sanitizer would drop the "u" and "p" parameters, because they were
            // never registered with it.
            sanitizer.setAllowUnregisteredParamaters(true);
            sanitizer.parseUrl(result);
            String username = sanitizer.getValue("u");
            String token = sanitizer.getValue("p");
            JSONObject json = new JSONObject();
            try {
                json.put("s", "urs");
                json.put("a", "login");
                JSONObject payload = new JSONObject();
                payload.put("p", token);
                payload.put("i", username);
                json.put("l", payload);
            } catch (JSONException e) {
                ErrorLog.log(e);
                return false;
            }
            startLogin(json.toString());
            return true;
        } else {
            return false;
        }
    }

    private boolean handleHttpUrl(String result) {
        Uri uri = Uri.parse(result);
        if (uri == null)
            return false;
        final String scheme = uri.getScheme();
        if (scheme == null)
            return false;
        if (scheme.equals("http") || scheme.equals("https")) {
            String content = "是否用浏览器打开:<br /><br /><i>";
            // Text over 100 characters becomes its first 97 characters plus "...", which is 100 in
            // total. It is HTML-encoded so the URL shows as literal text inside the markup.
            content += TextUtils.htmlEncode(result.length() > 100 ? (result.substring(0, 97) + "...") : result);
            content += "</i> ？<br /><br /><font color=\"#FF4040\"><small><b>请注意该网址是否安全，" +
                    "<br />二维码来源是否可靠</b></small></font>";
            final Uri finalUri = uri;
            dialogs.showConfirm(Html.fromHtml(content), "继续访问", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", finalUri);
                            // If no installed app handles VIEW for the URI, confirming does
                            // nothing.
                            if (viewIntent.resolveActivity(getPackageManager()) != null) {
                                startActivity(viewIntent);
                            }
                        }
                    }, "取消",
                    null,
                    true,
                    new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Only cancelling the dialog restarts the scan here. The confirm
                            // button and the null negative listener leave scanning stopped.
                            resultPending = false;
                            startTime = SystemClock.elapsedRealtime();
                            scanner.restartScan();
                        }
                    });
        } else {
            return false;
        }
        return true;

    }

    /**
     * Order matters. The registration URL check must come before handleHttpUrl, which would
     * otherwise claim it as a plain http link. Returns false only when the final validator rejects
     * the text.
     */
    final boolean handleScanResult(String result) {
        if (handleEcardPayCode(result))
            return true;

        if (handleRegUrl(result))
            return true;

        if (handleHttpUrl(result))
            return true;

        QrCodeValidator validator = new QrCodeValidator();
        if (validator.validate(result)) {
            // Neither startLogin nor startTopUp restarts the scanner. resultPending stays true
            // until onResume clears it on return.
            startLogin(result);
            return true;
        } else {
            dialogs.showAlert(validator.getErrorMessage(), "重新扫描", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resultPending = false;
                    startTime = SystemClock.elapsedRealtime();
                    scanner.restartScan();
                }
            });
            return false;
        }
    }

    /**
     * When QR login is disabled in settings, an alert is shown instead and scanning restarts after
     * it is dismissed.
     */
    private void startLogin(String result) {
        if (settings.isQrLoginDisabled()) {
            dialogs.showAlert("二维码登录功能已失效，如需使用请重新激活将军令", "确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    resultPending = false;
                    startTime = SystemClock.elapsedRealtime();
                    scanner.restartScan();
                }
            });
        } else {
            Analytics.track(new AnalyticsEvent2("Event_QRCode_toLogin"));
            Intent intent = new Intent(QrCodeScanActivity.this, QrCodeLoginPickUrsActivity.class);
            intent.putExtra("qrcode", result);
            intent.putExtra("1", AccountManager.uniqueDeviceId);
            intent.setAction("pick");
            startActivity(intent);
        }
    }

    private void startTopUp(String result) {
        Analytics.track(new AnalyticsEvent2("Event_QRCode_toTopUp"));
        Intent intent = new Intent(QrCodeScanActivity.this, RechargeWebActivity.class);
        intent.putExtra("3", result);
        // FLAG_ACTIVITY_CLEAR_TOP: if RechargeWebActivity is already in the task, the activities
        // above it are finished and that instance is reused.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Request code 3 must match the check in onActivityResult. The chooser opens only if some app
     * can handle the content request.
     */
    final void pickImageFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivityForResult(Intent.createChooser(intent, "请选择打开的应用"), 3);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Handles only the gallery request (code 3) when it returns RESULT_OK with data; any other
        // result is ignored.
        if (requestCode == 3 && resultCode == RESULT_OK && resultIntent != null) {
            InputStream stream;
            try {
                stream = getContentResolver().openInputStream(resultIntent.getData());
                Bitmap bm = BitmapFactory.decodeStream(new BufferedInputStream(stream));
                scanBitmap(bm);
            } catch (FileNotFoundException e) {
                // A missing file only prints a stack trace. The user sees no message and the
                // camera scan keeps running.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.qrcode_scanner);
        setActionBarTitle("扫一扫");

        feedback = new Feedback(this);

        ScannerConfig config = new ScannerConfig();
        config.autoStart = false;
        config.maxWidth = 512;
        config.maxHeight = 512;
        scanner = new CodeScanner(this, (SurfaceView) findViewById(R.id.preview), config) {
            @Override
            protected void onPartialResult(ScanResult result) {
            }

            @Override
            public void onError(String errorMessage) {
                if (Preferences.statsEnabled) {
                    // Milliseconds from the start of this attempt until the error.
                    long duration = SystemClock.elapsedRealtime() - startTime;
                    new ScanReportTask(QrCodeScanActivity.this, errorMessage, duration).execute();
                    // Set only when a report was sent, so onPause does not report this attempt
                    // again as a user cancellation.
                    errorShown = true;
                }
                // A null error message falls back to a generic alert text.
                if (errorMessage != null) {
                    dialogs.showAlert(errorMessage, "返回");
                } else {
                    dialogs.showAlert("遇到未知错误，请稍后再试！", "返回");
                }
            }

            @Override
            protected void updateFramingRect() {
                View frame = findViewById(R.id.frame);
                View preview = findViewById(R.id.preview);
                if (frame != null && preview != null) {
                    int outerWidth = preview.getWidth();
                    int outerHeight = preview.getHeight();
                    int innerLeft = sumLeftOffset(frame, R.id.root) - sumLeftOffset(preview, R.id.root);
                    int innerTop = sumTopOffset(frame, R.id.root) - sumTopOffset(preview, R.id.root);
                    scanner.setFramingMargins(innerLeft, innerTop,
                            outerWidth - innerLeft - frame.getWidth(),
                            outerHeight - innerTop - frame.getHeight(),
                            false);
                } else
                    scanner.setFramingMargins(0, 0, 0, 0, false);
            }

            @Override
            public void onScanSuccess(ScanResult result) {
                // Set before handling the result. Launching the next activity triggers onPause,
                // and this flag keeps that pause from being reported as a cancellation.
                resultPending = true;
                feedback.playBeep();
                feedback.vibrate();
                handleScanResult(result.rawResult.getText());
            }

        };
        final DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display info = wm.getDefaultDisplay();
        info.getMetrics(metrics);
        // Normalize to landscape so the comparison matches camera preview sizes
        if (metrics.widthPixels < metrics.heightPixels) {
            int k = metrics.widthPixels;
            metrics.widthPixels = metrics.heightPixels;
            metrics.heightPixels = k;
        }
        scanner.setPreviewSizeChooser(new PreviewSizeChooser() {
            @Override
            public Point choosePreviewSize(List<Camera.Size> sizes, Point screenResolution) {
                Point result = null;
                for (Camera.Size s: sizes) {
                    if (s.width >= s.height) {
                        if (s.width == metrics.widthPixels && s.height == metrics.heightPixels) {
                            result = new Point(s.width, s.height);
                            break;
                        }
                    } else {
                        if (s.height == metrics.widthPixels && s.width == metrics.heightPixels) {
                            result = new Point(s.width, s.height);
                            break;
                        }
                    }
                }
                return result;
            }
        });
        findViewById(R.id.help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogs.showAlert("使用帮助\n\n1. 扫描时请正对二维码\n" +
                        "2. 30秒后再使用下一个帐号\n" +
                        "3. 请在系统设置中为将军令开启摄像头权限\n" +
                        "4. 无法使用时, 请用 动态密码 登录", "OK");
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.qrcode_scan, menu);
        MenuItem item = menu.findItem(R.id.action_pick);
        final TextActionProvider scanProvider = (TextActionProvider) MenuItemCompat.getActionProvider(item);
        scanProvider.setText(getResources().getString(R.string.pick_from_gallery));
        scanProvider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pickImageFromGallery();
            }
        });
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Focus and camera hardware keys are consumed here and never reach the default key
        // handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_FOCUS:
            case KeyEvent.KEYCODE_CAMERA:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // A cancellation is reported only when no result is being handled and no error was already
        // reported.
        if (!resultPending && !errorShown && Preferences.statsEnabled) {
            long duration = SystemClock.elapsedRealtime() - startTime;
            new ScanReportTask(this, "user canceled", duration).execute();
        }
        scanner.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Starts a fresh scan attempt each time the activity returns to the foreground, including
        // coming back from the login or top-up screen.
        resultPending = false;
        startTime = SystemClock.elapsedRealtime();
        scanner.resume();
        super.onResume();
    }
}
