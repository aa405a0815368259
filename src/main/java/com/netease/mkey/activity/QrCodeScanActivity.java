/*
 * Drives a camera QR scan screen: decoded text, from the live camera or from a picked gallery
 * image, is stored in pendingCode and then passes through a migration check before being routed to
 * a handler. The migration config comes from a cache or is fetched, and may first open a confirm
 * screen whose result either ends the activity or resumes routing. handleScanResult tries handlers
 * in a fixed order: top-up JSON, account-login links, scan-pay, payment recharge, whitelisted
 * pages, plain web links, and finally generic login payloads. The flags resultHandled,
 * reportedScan and scanStartTime are shared between the scanner callbacks, the retry dialogs and
 * onPause, which use them to decide whether to send a timing report.
 */
package com.netease.mkey.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.google.zxing.b0.b;
import com.m2x.qrcodescanner.ViewfinderView;
import com.m2x.qrcodescanner.g_2;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.mkey.R;
import com.netease.mkey.core.CoreStrings;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.Flags;
import com.netease.mkey.core.Logger;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.ScanBeeper;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.fragment.RechargeAddUrsFragment;
import com.netease.mkey.h5.WebActivity;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.migrate.AdConfigManager;
import com.netease.mkey.migrate.GameLauncher;
import com.netease.mkey.migrate.MigrateConfigHolder;
import com.netease.mkey.migrate.MigrateManager;
import com.netease.mkey.migrate.bean.MkeyMigrateConfig;
import com.netease.mkey.migrateV2.MigrateConfigManager;
import com.netease.mkey.util.AppSettingsOpener;
import com.netease.mkey.util.HostWhitelist;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.util.PermissionUtil;
import com.netease.mkey.util.PreferenceStore;
import com.netease.mkey.util.RestartErrorHelper;
import com.netease.mkey.widget.CommonUtils;
import com.netease.mkey.widget.EmailValidator;
import com.netease.mkey.widget.LoginQrCodeInput;
import com.netease.mkey.widget.MessageDialog;
import com.netease.mkey.widget.QrCodeInput;
import com.netease.mkey.widget.QrTopUpValidator;
import com.netease.mkey.widget.TextActionProvider;
import com.netease.mkey.widget.Validator;

import app.rx.RxSchedulers;


import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class QrCodeScanActivity extends BaseToolbarActivity {

	private SurfaceView mPreview;
	private g_2 mScanner;
	/**
	 * Replaced in onCreate by ekeyDb.isDefaultOnOption(); only gates the beep, while vibration
	 * always happens on a decoded result.
	 */
	private boolean beepEnabled = true;
	private ScanBeeper feedback;
	private boolean scanned;
	/**
	 * Passed to MigrateConfigHolder so it can decide, and record, whether the migration confirm
	 * screen has already been shown.
	 */
	private PreferenceStore migrationHelper;
	/**
	 * True once the scanner's result callback runs; onResume and every "scan again" dialog set it
	 * back to false, and onPause only reports a cancel while it is false.
	 */
	private boolean resultHandled;
	/**
	 * Elapsed-realtime start of the current scan attempt, reset whenever scanning resumes, so
	 * durations in reports cover one attempt only.
	 */
	private long scanStartTime;
	/**
	 * Set when an error report has already been sent, so onPause does not send a second "user
	 * canceled" report for the same session.
	 */
	private boolean reportedScan;
	/**
	 * Holds the decoded text across asynchronous steps: the config fetch and the migration confirm
	 * screen both finish later and read it back here.
	 */
	private String pendingCode;
	private LoginHelper credentialHelper;
	/**
	 * The scan-pay link kept while the user logs in or adds an account, so the payment can
	 * continue once credentials exist.
	 */
	private String pendingSource;

	/**
	 * Used when a scan-pay needs a fresh login; on success it forwards the login results together
	 * with pendingSource into submitScanLogin, and a cancel simply drops the pending payment.
	 */
	private final LoginHelper.LoginCallback loginCallback = new LoginHelper.LoginCallback() {
		@Override
		public void onLoginSuccess(String ursId,
									  byte[] fixedKey,
									  String displayName,
									  String authToken,
									  boolean isMob) {
			submitScanLogin(displayName, ursId, authToken, fixedKey, pendingSource);
		}

		@Override
		public void onLoginCancel() {
		}
	};

	/**
	 * Shown when no account is selected for scan-pay; the fragment's listener passes the new
	 * account's key and credential parts straight into submitScanLogin.
	 */
	private void showAddUrsDialog() {
		RechargeAddUrsFragment fragment = RechargeAddUrsFragment.newInstance();
		fragment.setListener((userInfo, credentials) -> submitScanLogin(userInfo.key, credentials.keyAlias, credentials.digest, credentials.payloadBytes, pendingSource));
		// showAllowingStateLoss is tried first so the dialog can still appear after state is
		// saved; if that throws, a plain show is attempted, and a second failure is only printed.
		try {
			fragment.showAllowingStateLoss(getSupportFragmentManager(), "add_urs_fragment");
		} catch (Exception e) {
			e.printStackTrace();
			try {
				fragment.show(getSupportFragmentManager(), "add_urs_fragment");
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * A null bitmap, for example an undecodable image, returns silently with no dialog.
	 */
	private void decodeQrFromBitmap(final Bitmap bitmap) {
		if (bitmap == null)
			return;

		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				// Decoding runs off the main thread; the result text, or null when nothing is
				// found, is handed to onPostExecute.
				com.google.zxing.Result result = b.c(bitmap, 100);
				if (result != null)
					return result.getText();
				return null;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				dismissProgress();
				// With no code found, the user sees "No QR code found" and confirming calls
				// mScanner.k(); a found code follows the same path as a camera result.
				if (result == null)
					dialogHelper.showMessageWithPositive("未发现二维码", "确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								mScanner.k();
							}
						});
				else {
					pendingCode = result;
					checkMigrationConfig();
				}
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				showProgress("扫描中，请稍后...");
				mScanner.i();
			}
		}.execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.qrcode_scan, menu);
		MenuItem item = menu.findItem(R.id.action_pick);
		TextActionProvider provider = (TextActionProvider) MenuItemCompat.getActionProvider(item);

		provider.setText(getResources().getString(R.string.pick_from_gallery));
		provider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pickImageFromGallery();
			}
		});

		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key code 27 and the focus key are consumed so they do nothing on this screen; other keys
		// go to the default handling.
		if (keyCode == 27
				|| keyCode == KeyEvent.KEYCODE_FOCUS)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// A cancel is reported only when reporting is enabled, no result arrived, and no error
		// report was already sent for this session.
		if (!resultHandled && !reportedScan && Flags.enabledAlt) {
			long duration = SystemClock.elapsedRealtime() - scanStartTime;
			new ScanReportTask("user canceled", duration).execute();
		}
		boolean wasComplete = resultHandled;
		mScanner.h();

		super.onPause();
	}

	@Override
	protected void onResume() {
		// Each return to the screen starts a fresh attempt: flags are cleared and the timer
		// restarted before mScanner.j() is called.
		resultHandled = false;
		scanned = false;
		scanStartTime = SystemClock.elapsedRealtime();
		mScanner.j();
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_qrcode_scanner);
		setTitle("扫一扫");

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setToolbar(toolbar);
		androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		feedback = new ScanBeeper(this);
		beepEnabled = ekeyDb.isDefaultOnOption();
		credentialHelper = new LoginHelper(this);

		mPreview = (SurfaceView) this.findViewById(R.id.preview);
		ViewfinderView viewfinder = (ViewfinderView) findViewById(R.id.viewfinder_view);

		mScanner = new g_2(this, mPreview, viewfinder) {

			@Override
			protected void e(com.m2x.qrcodescanner.e_2 result) {
				com.google.zxing.Result rawResult = result.a;
				if (!scanned) {
					scanned = true;
				}
				resultHandled = true;

				if (beepEnabled) {
					feedback.playBeep();
				}
				feedback.vibrate();

				pendingCode = rawResult.getText();
				checkMigrationConfig();
			}

			@Override
			protected void g(String errMsg) {
				if (Flags.enabledAlt) {
					long duration = SystemClock.elapsedRealtime() - scanStartTime;
					new ScanReportTask(errMsg, duration).execute();
					reportedScan = true;
				}
				if (!PermissionUtil.hasPermission(QrCodeScanActivity.this)) {
					new MessageDialog(QrCodeScanActivity.this).showMessageWithButtons("权限不足！请在系统设置中为将军令开启“相机”权限", "去设置", (d, i) -> {
						AppSettingsOpener.open(QrCodeScanActivity.this);
					}, "取消", (d, i) -> {
						setResult(RESULT_CANCELED);
						finish();
					}, false);
				} else if (errMsg != null) {
					dialogHelper.showMessage(errMsg, "返回");
				} else {
					dialogHelper.showMessage("遇到未知错误，请稍后再试！", "返回");
				}
			}

		};

		// make it a square.
		DisplayMetrics applicationMetrics = getResources().getDisplayMetrics();
		// Integer division happens before doubling, e.g. width 1080 gives 1080/3*2 = 720, and 1000
		// gives 333*2 = 666. In landscape, say 1280x720, the smaller height is used instead:
		// 720/3*2 = 480.
		int side = applicationMetrics.widthPixels / 3 * 2;
		if (applicationMetrics.heightPixels < applicationMetrics.widthPixels) {
			side = applicationMetrics.heightPixels / 3 * 2;
		}
		mScanner.l(side, side);

		if (CoreStrings.isInternalBuild())
			mScanner.a(true);

		View helpButton = findViewById(R.id.help);
		helpButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Static help text: face the code squarely, wait 30 seconds between accounts,
				// grant camera permission, and use the dynamic password login when scanning fails.
				String msg = "使用帮助\n\n"
						+ "1. 扫描时请正对二维码\n"
						+ "2. 30秒后再使用下一个账号\n"
						+ "3. 请在系统设置中为将军令开启摄像头权限\n"
						+ "4. 无法使用时, 请用 动态密码 登录";
				dialogHelper.showMessage(msg, "OK");
			}
		});

		migrationHelper = new PreferenceStore(this);
	}

	/**
	 * Sends one scan report built from an info string and duration. The payload is built in the
	 * constructor, while account data is read in onPreExecute on the main thread, before the
	 * background send.
	 */
	private class ScanReportTask extends AsyncTask<Void, Void, Void> {

		private Long ekeyId;
		private String token;
		private String ursId;
		private String encodedCredential;

		private String payload;
		private ServerApi client;

		public ScanReportTask(String info, long duration) {
			payload = buildPayload(info, duration);
		}

		private String buildPayload(String info, long duration) {
			JSONObject payload = new JSONObject();
			try {
				payload.put("method", "qrcode_scan");
				// A null info becomes "unknown", so the payload always carries the three keys
				// method, info and duration.
				payload.put("info", info != null ? info : "unknown");
				payload.put("duration", duration);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return payload.toString();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// The report is skipped entirely if any identity field is missing, for example when no
			// secret seed is stored and encodedCredential stays null.
			if (ursId != null && token != null && encodedCredential != null && ekeyId != null
					&& payload != null)
				client.submitReport(ursId, token, encodedCredential, ekeyId, payload);
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			client = new ServerApi(QrCodeScanActivity.this);
			ursId = ekeyDb.getUserId();
			token = ekeyDb.getSessionToken();
			ekeyId = ekeyDb.getServerTimeOffset();
			String R = ekeyDb.getSecretSeed();
			if (R != null) {
				// The stored secret seed is not sent as is; its MD5 digest is sent, hex-encoded.
				encodedCredential = CommonUtils.bytesToHex(CommonUtils.md5Digest(R));
			}
			client.setServerTimeOffset(ekeyId);
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 is the gallery pick from pickImageFromGallery; a missing file is only printed
		// and scanning is not resumed here.
		if (requestCode == 3 && resultCode == RESULT_OK) {

			if (data == null)
				return;

			Uri pickedUri = data.getData();
			try {
				InputStream stream = getContentResolver().openInputStream(pickedUri);
				BufferedInputStream bufferedStream = new BufferedInputStream(stream);
				Bitmap bitmap = BitmapFactory.decodeStream(bufferedStream);
				decodeQrFromBitmap(bitmap);

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		} else if (requestCode == 4) { // migrate confirm result
			// Request 4 is the migration confirm screen: OK closes this activity, any other result
			// continues handling the stored code as if no confirm had been shown.
			if (resultCode == RESULT_OK) {
				finish();
			} else {
				handleScanResult(pendingCode);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The preview surface is hidden before the default back handling runs.
		mPreview.setVisibility(View.GONE);
		super.onBackPressed();
	}

	private void pickImageFromGallery() {
		Intent pickedIntent = new Intent(Intent.ACTION_GET_CONTENT);
		pickedIntent.setType("image/*");
		pickedIntent.addCategory(Intent.CATEGORY_OPENABLE);
		pickedIntent.setAction(Intent.ACTION_GET_CONTENT);
		// If no app can supply an image, the call returns without starting anything, so the user
		// gets no feedback.
		if (pickedIntent.resolveActivity(getPackageManager()) == null) {
			return;
		}
		Intent wrappedIntent = Intent.createChooser(pickedIntent, "请选择打开的应用");
		startActivityForResult(wrappedIntent, 3);
		return;
	}

	// 弹出迁移浮层
	private void openMigrateConfirm() {
		Intent intent = new Intent(this, MigrateConfirmActivity.class);
		startActivityForResult(intent, 4);
	}

	// 打开选择URS账号界面
	private void launchQrLogin(String qrpayload) {
		// Accounts needing reactivation get a notice instead, and confirming it resets the attempt
		// state. Otherwise the payload goes to the account picker screen along with the stored
		// user info.
		if (ekeyDb.needsReactivation()) {
			dialogHelper.showMessageWithPositive("二维码登录功能已失效，如需使用请重新激活将军令", "确定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resultHandled = false;
							scanStartTime = SystemClock.elapsedRealtime();
							mScanner.k();
						}
					});
		} else {
			AdConfigManager.loadQrGameFromUrl(this, qrpayload);
			Intent intent = new Intent(this, QrCodeLoginPickUrsActivity.class);
			intent.putExtra("qrcode", qrpayload);
			intent.putExtra("1", DeviceInfo.userInfo);
			intent.setAction("pick");
			startActivity(intent);
		}
	}

	/**
	 * 打开充值h5
	 */
	private void openRechargeWeb(String json) {
		RechargeWebActivity.start(this, json, QrCodeScanActivity.class);
	}

	/**
	 * Returns true whenever the JSON has a "ecardpay" action from "game", even if it was rejected
	 * as expired or invalid, so later handlers never see it. Non-JSON or missing keys throw, are
	 * logged, and yield false.
	 */
	private boolean handleEcardPayCode(String qrpayload) {
		QrTopUpValidator validator = new QrTopUpValidator();
		try {
			JSONObject json = new JSONObject(qrpayload);
			String action = json.getString("a");
			String source = json.getString("s");
			if (action.equals("ecardpay")
					&& source.equals("game")) {
				long expiryMinutes = json.getLong("e");
				// Expired when the value from OtpLib.secondsSince for the stored server time
				// offset is greater than the code's "e" field.
				if (OtpLib.secondsSince(ekeyDb.getServerTimeOffset()) > expiryMinutes) {
					dialogHelper.showMessageWithPositive("二维码已过期", "重新扫描", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resultHandled = false;
							scanStartTime = SystemClock.elapsedRealtime();
							mScanner.k();
						}
					});
				} else if (!validator.validate(qrpayload)) {
					dialogHelper.showMessageWithPositive(
							validator.getErrorMessage(), "重新扫描", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									resultHandled = false;
									scanStartTime = SystemClock.elapsedRealtime();
									mScanner.k();
								}
							});
				} else {
					openRechargeWeb(qrpayload);
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			Logger.logException(e);
			return false;
		}
	}

	/**
	 * Parse the reg.163.com qr code into a urs login payload.
	 */
	private boolean handleRegLink(String link) {
		String ursname = null;
		String fixedKey = null;
		String pattern = "https?://reg\\.163\\.com/qr\\.do\\?.*";

		// Query fields u and p are mapped into the same login JSON shape the other login paths
		// use, e.g. u=x&p=y becomes {"s":"urs","a":"login","l":{"p":"y","i":"x"}}.
		if (link.matches(pattern)) {
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
			sanitizer.setAllowUnregisteredParamaters(true);
			sanitizer.parseUrl(link);
			ursname = sanitizer.getValue("u");
			fixedKey = sanitizer.getValue("p");

			JSONObject payload = new JSONObject();
			try {
				payload.put("s", "urs");
				payload.put("a", "login");
				JSONObject detail = new JSONObject();
				detail.put("p", fixedKey);
				detail.put("i", ursname);
				payload.put("l", detail);
			} catch (Exception e) {
				Logger.logException(e);
				return false;
			}
			launchQrLogin(payload.toString());
			return true;
		}
		return false;
	}

	private boolean handleWebLink(final String qrpayload) {
		// Only http and https links are offered; other schemes fall through to the generic
		// validator.
		final Uri uri = Uri.parse(qrpayload);
		if (uri == null)
			return false;
		String scheme = uri.getScheme();
		if (scheme != null && (scheme.equals("http") || scheme.equals("https"))) {
			// The link is cut to 97 characters plus "..." when longer than 100, so a 150-character
			// link shows as 100 characters. It is HTML-encoded before Html.fromHtml, so its
			// characters show as text rather than as markup.
			String message = "是否用浏览器打开:<br /><br /><i>"
					+ TextUtils.htmlEncode(qrpayload.length() > 100 ? qrpayload.substring(0, 100 - 3) + "..." : qrpayload)
					+ "</i> ？"
					+ "<br /><br /><font color=\"#FF4040\"><small><b>请注意该网址是否安全，<br />二维码来源是否可靠</b></small></font>";
			dialogHelper.showDialog(
					Html.fromHtml(message),
					"继续访问",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(
								final DialogInterface dialog,
								final int which) {
							final Intent intent =
									new Intent("android.intent.action.VIEW", uri);
							// Opens the link only if some app can handle the view intent.
							// Cancelling the dialog resets the attempt and calls mScanner.k().
							if (intent.resolveActivity(getPackageManager()) != null) {
								startActivity(intent);
							}
						}
					},
					"取消",
					null,
					true,
					new android.content.DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							resultHandled = false;
							scanStartTime = SystemClock.elapsedRealtime();
							mScanner.k();
						}
					});
			return true;
		}
		return false;
	}

	/**
	 * Whitelisted pages open inside the app's own web screen with no prompt; this runs before
	 * handleWebLink, which would otherwise ask first.
	 */
	private boolean handleWhitelistedLink(final String qrpayload) {
		String link = qrpayload;
		if (HostWhitelist.getInstance().isWhitelistedUrl(link)) {
			WebActivity.start(this, link);
			return true;
		}
		return false;
	}

	private boolean handleUrsLoginLink(String qrpayload) {
		LoginQrCodeInput validator = new LoginQrCodeInput();
		// Valid login links carry i and p query values, which are rewritten into the JSON login
		// payload before picking an account.
		if (validator.validate(qrpayload)) {
			UrlQuerySanitizer sanitizer = new UrlQuerySanitizer();
			sanitizer.setAllowUnregisteredParamaters(true);
			sanitizer.parseUrl(qrpayload);
			final String ursId = sanitizer.getValue("i");
			final String ursPwd = sanitizer.getValue("p");

			JSONObject payload = new JSONObject();
			try {
				payload.put("s", "urs");
				payload.put("a", "login");
				JSONObject detail = new JSONObject();
				detail.put("p", ursPwd);
				detail.put("i", ursId);
				payload.put("l", detail);
				launchQrLogin(payload.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		return false;
	}

	private boolean handleScanPayLink(String link) {
		// Returns true as soon as the link is recognised; migration, login and payment all finish
		// asynchronously afterwards.
		if (!EpayHelper.isScanPayLink(link)) {
			return false;
		}

		MigrateManager manager = new MigrateManager(AppHolder.getApp().getDatabase());
		manager.setCallback(new MigrateManager.MigrateCallback() {
			@Override
			public void onError(long code, String message) {
				dialogHelper.showMessage(message, "确定");
			}

			@Override
			public void onSuccess() {
				final EkeyDb db = AppHolder.getApp().getDatabase();
				// With no usable account the add-account dialog is shown. With missing signed
				// credentials or login token the account is removed and re-login is started, and
				// loginCallback resumes the payment. Only with both present is the payment
				// submitted directly.
				DataStructure.EncodedEntry userInfo = DeviceInfo.userInfo.findEntryOrFirst(db.getSelectedAccount());
				if (userInfo == null) {
					pendingSource = link;
					showAddUrsDialog();
				} else {
					EkeyDb.SignedCredential userCredentials = ekeyDb.getSignedCredential();
					String token = ekeyDb.getLoginValue(userInfo.key);
					if (userCredentials == null || token == null) {
						pendingSource = link;
						credentialHelper.removeAccount(userInfo.key);
						credentialHelper.login(userInfo.key, CommonUtils.maskEmail(userInfo.key), loginCallback);
					} else
						submitScanLogin(userInfo.key, userCredentials.account, token, userCredentials.signature, link);
				}
			}
		});
		manager.start(this);
		return true;
	}

	/**
	 * Queries card details on the IO scheduler, then, on success, sets up the payment SDK's user,
	 * platform, session and optional business parameter before starting scanPay with the scanned
	 * link.
	 */
	private void submitScanLogin(String ursId, String account, String token, byte[] signature, String source) {
		addDisposable(Observable.fromCallable(new Callable<DataStructure.ResultBuilder<ServerApi.BankInfo>>() {
			@Override
			public DataStructure.ResultBuilder<ServerApi.BankInfo> call() throws Exception {
				final EkeyDb db = AppHolder.getApp().getDatabase();
				ServerApi api = new ServerApi(AppBase.getContext(), db.getServerTimeOffset());
				DataStructure.ResultBuilder<ServerApi.BankInfo> result = api.queryCertificate(db.getUserId(), ursId, account, token);
				return result;
			}
		}).compose(RxSchedulers.<DataStructure.ResultBuilder<ServerApi.BankInfo>>getIoTransformer())
			.subscribe(new Consumer<DataStructure.ResultBuilder<ServerApi.BankInfo>>() {
				@Override
				public void accept(DataStructure.ResultBuilder<ServerApi.BankInfo> result) throws Exception {
					// A result with hasValue but a null value is treated like a busy server rather
					// than a failure code.
					if (result.hasValue) {
						if (result.value == null)
							dialogHelper.showMessage(getString(R.string.server_busy), "确定");
						else {
							EpayHelper.initUser(UserCredentials.initWithToken(token, account, CommonUtils.bytesToHex(signature)));
							EpayHelper.initPlatform(result.value.bankCode, result.value.phone, result.value.bankName);
							EpayHelper.initSession(result.value.bankName, result.value.cardNo);
							if (!TextUtils.isEmpty(result.value.bankId)) {
								EpayHelper.initBizParamInfo(result.value.bankId);
							}
							new EpayHelper(new EpayCallBack() {
								@Override
								public void result(EpayEvent epayEvent) {
									com.netease.mkey.log.Logger.debug("epay", "event " + JsonUtil.toJson(epayEvent));
								}
							}).scanPay(QrCodeScanActivity.this, source);
						}
					} else {
						// 65540: the account has to log in again before paying
						if (result.code == 65540L) {
							// Stores the link before re-login so loginCallback can resume this
							// same payment.
							pendingSource = source;
							credentialHelper.removeAccount(ursId);
							credentialHelper.login(ursId, CommonUtils.maskEmail(ursId), loginCallback);
						} else if (result.code == 65537L)
							RestartErrorHelper.showRestartDialog(QrCodeScanActivity.this, result.message);
						else
							dialogHelper.showMessage(result.message, "确定");
					}
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					dialogHelper.showMessage(getString(R.string.server_busy), "确定");
				}
			}));
	}

	private boolean handleEpayRechargeLink(String link) {
		// Only links beginning with the recharge prefix are considered. Both orderId and ursId
		// must be present, and ursId must pass the email check, or the link falls through to later
		// handlers.
		if (!link.toString().startsWith("https://epay.163.com/ul")) {
			return false;
		}
		Uri uri = Uri.parse(link);
		String orderId = uri.getQueryParameter("orderId");
		String ursId = uri.getQueryParameter("ursId");
		if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(ursId) || !new EmailValidator().validate(ursId)) {
			return false;
		}
		Intent intent = new Intent(this, EpayRechargeActivity.class);
		intent.putExtra("order_id", orderId);
		intent.putExtra("urs", ursId);
		intent.putExtra("qr_code", link);
		// CLEAR_TOP brings an existing recharge screen forward instead of stacking a second one.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		return true;
	}

	/**
	 * Handle code scanned.
	 */
	private boolean handleScanResult(String qrpayload) {
		// Handlers are tried in order and the first to return true ends dispatch, so this order
		// decides which one owns a payload that several could match.
		if (handleEcardPayCode(qrpayload)) {
			return true;
		}

		if (handleRegLink(qrpayload)) {
			return true;
		}

		if (handleScanPayLink(qrpayload)) {
			return true;
		}

		if (handleEpayRechargeLink(qrpayload))
			return true;

		if (handleUrsLoginLink(qrpayload)) {
			return true;
		}

		if (handleWhitelistedLink(qrpayload)) {
			return true;
		}

		if (handleWebLink(qrpayload)) {
			return true;
		}

		// Anything no handler claimed must pass the generic QR validator; failure shows its error
		// with a "scan again" option, and success treats the raw text as a login payload.
		Validator validator = new QrCodeInput();
		if (!validator.validate(qrpayload)) {
			dialogHelper.showMessageWithPositive(validator.getErrorMessage(),
					"重新扫描", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resultHandled = false;
							scanStartTime = SystemClock.elapsedRealtime();
							mScanner.k();
						}
					});
			return false;
		}
		launchQrLogin(qrpayload);
		return true;
	}

	private void continueAfterMigration() {
		MigrateConfigHolder configHolder = MigrateConfigHolder.getInstance();
		// The confirm screen opens only when migration applies to this key and has not yet been
		// confirmed; the showing is recorded first, so it is offered once.
		if (configHolder.isQrSupportMigrate(ekeyDb) && configHolder.shouldShowConfirm(migrationHelper)) {
			configHolder.recordConfirm(migrationHelper);
			openMigrateConfirm();
		} else {
			handleScanResult(pendingCode);
		}
	}

	private void checkMigrationConfig() {
		final MigrateConfigHolder configHolder = MigrateConfigHolder.getInstance();
		MkeyMigrateConfig config = MigrateConfigManager.getInstance().getConfig();
		// A cached config lets handling continue immediately; otherwise a fetch runs and its
		// result is observed on the main thread.
		if (config != null) {
			configHolder.setConfig(config);
			continueAfterMigration();
		} else {
			MigrateConfigManager.getInstance().fetchConfig(this)
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Consumer<MkeyMigrateConfig>() {
						@Override
						public void accept(MkeyMigrateConfig config) throws Exception {
							// The fetch may finish after the activity is gone; continuing then
							// would open dialogs or activities on a dead context. The error branch
							// checks the same.
							if (GameLauncher.isActivityAlive(QrCodeScanActivity.this)) {
								configHolder.setConfig(config);
								continueAfterMigration();
							}
						}
					}, new Consumer<Throwable>() {
						@Override
						public void accept(Throwable throwable) {
							// On a fetch error handling continues with whatever config the holder
							// already has, so a failed fetch never blocks the scanned code.
							if (GameLauncher.isActivityAlive(QrCodeScanActivity.this)) {
								continueAfterMigration();
							}
						}
					});
		}
	}
}
