/*
 * Runs the final logout step: the user requests an SMS code, enters it and confirms in a dialog,
 * and then the logout request is sent. Both server calls run on an io thread inside
 * Observable.create. Each turns an ApiException into a failed ResultBuilder and handles the result
 * on the main thread, and each subscription is handed to addDisposable. verifyCode is captured
 * when the agree button is pressed and read later by unregisterMkey. On success
 * LogoutSuccessActivity is started and this screen returns RESULT_OK to its caller.
 */
package com.netease.mkey.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.OtpLib;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.widget.LogoutConfirmDialog;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class LogoutSmsVerifyActivity extends SmsVerifyActivity2 {

    /**
     * Enabled only while the inherited code input reports a usable value; clearing the input
     * disables it.
     */
    private Button agreeButton;

    /** 验证码 */
    private String verifyCode;

    /** 注销Mkey确认对话框 */
    private LogoutConfirmDialog verifyDialog;

    /** 注销api */
    private final ServerApi logoutApi = new ServerApi(this);

    /**
     * Dismisses a dialog that is already showing, then reuses the same LogoutConfirmDialog
     * instance. The confirm listener is attached only when the dialog is first created, so it is
     * set once. Confirming starts unregisterMkey.
     */
    private void showVerifyDialog() {
        if (verifyDialog != null) {
            verifyDialog.dismiss();
        }

        if (verifyDialog == null) {
            verifyDialog = new LogoutConfirmDialog();

            verifyDialog.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unregisterMkey();
                }
            });
        }

        verifyDialog.show(getSupportFragmentManager(), "LogoutSmsVerifyActivity");
    }

    /**
     * A negative requestCode starts the screen without expecting a result; zero or more uses
     * startActivityForResult. A null activity is ignored.
     */
    public static void start(@Nullable Activity activity, int requestCode) {
        if (activity == null) {
            return;
        }

        Intent intent = new Intent(activity, LogoutSmsVerifyActivity.class);

        if (requestCode >= 0) {
            activity.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.action_logout_btn_layout;
    }

    /** 注销将军令 */
    private void unregisterMkey() {

        // Emits one result and then completes: either the server's answer or an error result built
        // from the ApiException's message. Any other exception reaches the error consumer below,
        // which only logs it.
        addDisposable(Observable.create(new ObservableOnSubscribe<DataStructure.ResultBuilder<String>>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.ResultBuilder<String>> observableEmitter) throws Exception {

                String iid = ekeyDb.getDeviceId();

                try {
                    // Sends the device id together with the code captured when the agree button
                    // was pressed.
                    DataStructure.ResultBuilder<String> logoutResult = logoutApi.requestAccessToken(iid, verifyCode);

                    observableEmitter.onNext(logoutResult);
                } catch (ServerApi.ApiException e) {
                    DataStructure.ResultBuilder<String> exceptionResult = new DataStructure.ResultBuilder<>();
                    exceptionResult.setDefaultError(e.getErrorMessage());
                    observableEmitter.onNext(exceptionResult);
                }

                observableEmitter.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DataStructure.ResultBuilder<String>>() {

                    @Override
                    public void accept(DataStructure.ResultBuilder<String> result) throws Exception {
                        if (result == null) {
                            return;
                        }

                        // hasValue marks success. The success screen opens, RESULT_OK lets
                        // LogoutAgreementConfirmActivity close too, and this screen finishes.
                        if (result.hasValue) {
                            // 将军令注销流程完成
                            LogoutSuccessActivity.start(LogoutSmsVerifyActivity.this);
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            String errorMsg = result.message;

                            // A failure with a null or empty message shows nothing. Codes 700, 701
                            // and 702 are shown through showHint; any other code is shown as a
                            // toast.
                            if (errorMsg!= null && errorMsg.length()>0) {

                                long code = result.code;
                                // 异常代码
                                if ((code == 700L || code == 701L || code == 702L)) {
                                    showHint(result.message);
                                } else {
                                    showToast(result.message);
                                }
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("LogoutSmsVerifyActivity", "unregisterMkey occur error", throwable);
                    }
                }));
    }


    @Override
    protected void onCodeInputChanged(boolean enabled) {
        // The base passes whether the current input is usable, and the agree button follows it
        // directly.
        agreeButton.setEnabled(enabled);
    }

    @Override
    protected void onClearInput() {
        agreeButton.setEnabled(false);
    }

    @Override
    protected void onGetCodeClicked() {
        // Runs on an io thread because it computes the OTP and then calls the server.
        addDisposable(Observable.create(new ObservableOnSubscribe<DataStructure.ResultBuilder<String>>() {
            @Override
            public void subscribe(ObservableEmitter<DataStructure.ResultBuilder<String>> observableEmitter) throws Exception {

                long serverTime = ekeyDb.getServerTimeOffset();
                String iid = ekeyDb.getDeviceId();

                // 首先获取校准 Otp
                logoutApi.setServerTimeOffset(serverTime);
                // The OTP is computed from the stored time offset, session token and secret seed;
                // the same offset was handed to logoutApi on the line before.
                String otp = OtpLib.computeOtp(ekeyDb.getServerTimeOffset(), ekeyDb.getSessionToken(), ekeyDb.getSecretSeed());

                try {
                    // When this call succeeds, its value, if present, is the text shown in the
                    // toast.
                    DataStructure.ResultBuilder<String> codeResult = logoutApi.reportDevice(iid, otp);

                    observableEmitter.onNext(codeResult);
                } catch (ServerApi.ApiException e) {
                    DataStructure.ResultBuilder<String> code = new DataStructure.ResultBuilder<>();
                    code.setDefaultError(e.getErrorMessage());
                    observableEmitter.onNext(code);
                }

                observableEmitter.onComplete();
            }
        })
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<DataStructure.ResultBuilder<String>>() {
            @Override
            public void accept(DataStructure.ResultBuilder<String> result) throws Exception {
                if (result == null) {
                    return;
                }

                if (result.hasValue) {
                    String hint = result.value;

                    // An empty success value falls back to a fixed sent-notice text.
                    if (TextUtils.isEmpty(hint)) {
                        hint = "验证码已发送，请留意短信";
                        showToast(hint);
                    } else {
                        showToast(hint);
                    }
                } else {
                    String errorMsg = result.message;

                    // Every failure shows a toast: the server message, or a fixed retry text when
                    // that message is empty.
                    if (errorMsg!= null && errorMsg.length()>0) {
                        showToast(result.message);
                    } else {
                        errorMsg = "获取短信验证码失败，请稍后再试！";
                        showToast(errorMsg);
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                Log.d("LogoutSmsVerifyActivity", "requestVerifyCode occur error", throwable);
            }
        }));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("将军令注销");

        // The button must be in the content present after super.onCreate; otherwise findViewById
        // returns null.
        agreeButton = findViewById(R.id.btn_agree_logout);

        // An empty input does nothing. Otherwise the code is stored for unregisterMkey, the
        // keyboard is hidden and the confirm dialog is shown.
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode = getInputCode();

                if (TextUtils.isEmpty(verifyCode)) {
                    return;
                }

                hideKeyboard();
                showVerifyDialog();
            }
        });

        View disagree = findViewById(R.id.btn_disagree_logout);
        disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Skips finish when the screen is already finishing, for example after repeated
                // taps.
                if (!isFinishing()) {
                    finish();
                }
            }
        });
    }
}
