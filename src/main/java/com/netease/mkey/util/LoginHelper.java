/*
 * Runs the account logins the app needs and keeps their results in the app database.
 * BindingRequest signs in with an account and password through LoginManager. It turns the single
 * answer into a CipherPayload or an error message inside a LiveData, and can then store it. A
 * LoginHelper instance either reuses a stored login token together with the database's signed
 * credential, or deletes the stored login and shows a LoginDialogFragment on its activity. Each
 * dialog path goes through showLoginDialog, so the old login for that account is deleted before
 * the dialog appears.
 */
package com.netease.mkey.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.netease.mkey.R;
import com.netease.mkey.activity.WebViewActivity;
import com.netease.mkey.init.AppBase;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.core.AccountApi;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.fragment.LoginDialogFragment;
import com.netease.mkey.login.LoginManager;
import com.netease.mkey.login.LoginResult;
import com.netease.mkey.login.LoginType;
import com.netease.mkey.widget.CommonUtils;

public class LoginHelper {
    /**
     * Activity whose fragment manager shows the login dialog.
     */
    private FragmentActivity fragment;

    public interface LoginCallback {
        void onLoginSuccess(String account, byte[] pub_key_signature, String nick, String loginToken, boolean userChanged);
        void onLoginCancel();
    }

    /**
     * The app-wide database, fetched on each call rather than held.
     */
    private EkeyDb getDb() {
        return AppHolder.getApp().getDatabase();
    }

    /**
     * One password login: build it with the account and password, observe login, and on success
     * pass the payload to saveLoginResult.
     */
    public static class BindingRequest {
        private EkeyDb db;
        private String account;
        private String password;

        /**
         * Signed credential already in the database when the request was built, or null. It
         * decides which account and signature the payload carries, and whether saveLoginResult
         * writes a new credential cache.
         */
        private EkeyDb.SignedCredential cachedAccount;

        public BindingRequest(Context context, EkeyDb db, String account, String password) {
            new AccountApi(context);

            this.db = db;
            this.account = account;
            this.password = password;

            cachedAccount = db.getSignedCredential();
            if (cachedAccount == null) {
                DeviceInfo.getVersionCode();
                DeviceInfo.getHardwareId(context);
                DeviceInfo.getScreenSize(context);
            }
        }

        public LiveData<DataStructure.ResultBuilder<DataStructure.CipherPayload>> login(Activity activity) {
            LoginResult.AccountCredential credential = LoginResult.AccountCredential.create(account, password, LoginType.URS);

            androidx.lifecycle.MediatorLiveData<DataStructure.ResultBuilder<DataStructure.CipherPayload>> mediatorLiveData = new androidx.lifecycle.MediatorLiveData<>();
            LiveData<LoginResult.TokenCredential> loginLiveData = LoginManager.getInstance().login(activity, credential);
            // observeForever delivers the result without a lifecycle owner. LiveData requires this
            // call to be made on the main thread.
            loginLiveData.observeForever(
                    new androidx.lifecycle.Observer<LoginResult.TokenCredential>() {
                        @Override
                        public void onChanged(LoginResult.TokenCredential loginResult) {
                            // Only the first value counts. The observer removes itself before
                            // handling it, so later updates of loginLiveData are ignored.
                            loginLiveData.removeObserver(this);
                            if (loginResult != null && loginResult.isOk()) {

                                String signedAccount;
                                byte[] pub_key_signature;
                                // With a cached credential, its account and signature are reused.
                                // Otherwise the app id and the hex key from LoginManager are used,
                                // with the key converted to bytes.
                                if (cachedAccount != null) {
                                    signedAccount = cachedAccount.account;
                                    pub_key_signature = cachedAccount.signature;
                                } else {
                                    signedAccount = LoginManager.getInstance().getAppId();
                                    pub_key_signature = CommonUtils.hexToBytes(LoginManager.getInstance().getKey());
                                }

                                DataStructure.CipherPayload cipherPayload = new DataStructure.CipherPayload(signedAccount, pub_key_signature,
                                        LoginManager.getInstance().getAccount(),
                                        loginResult.getToken());
                                DataStructure.ResultBuilder<DataStructure.CipherPayload> resultBuilder = new DataStructure.ResultBuilder<>();
                                resultBuilder.setValue(cipherPayload);
                                mediatorLiveData.setValue(resultBuilder);
                            } else {
                                // Message for a failed login whose code is not listed below, and
                                // for a null result.
                                String message = AppBase.getContext().getString(R.string.server_busy);
                                if (loginResult != null) {
                                    int code = loginResult.getCode();
                                    // Example: code 423 picks the locked message and the error
                                    // carries 423. An unlisted code such as 500 keeps the
                                    // server-busy text but still carries its code.
                                    switch (code) {
                                        case 460:
                                            message = AppBase.getContext().getString(R.string.urs_login_failed_password_error);
                                            break;
                                        case 422:
                                        case 423:
                                            message = AppBase.getContext().getString(R.string.urs_login_failed_urs_locked);
                                            break;
                                        case 420:
                                            message = AppBase.getContext().getString(R.string.urs_login_failed_urs_not_found);
                                            break;
                                        case 412:
                                            message = AppBase.getContext().getString(R.string.urs_login_failed_risks_involved_in_this_login_please_go_to_verify);
                                            break;
                                    }

                                    DataStructure.ResultBuilder<DataStructure.CipherPayload> resultBuilder = new DataStructure.ResultBuilder<>();
                                    resultBuilder.setError(code, message);
                                    mediatorLiveData.setValue(resultBuilder);
                                } else {
                                    // With no result at all there is no code, so a default error
                                    // is set.
                                    DataStructure.ResultBuilder<DataStructure.CipherPayload> resultBuilder = new DataStructure.ResultBuilder<>();
                                    resultBuilder.setDefaultError(message);
                                    mediatorLiveData.setValue(resultBuilder);
                                }
                            }
                        }
                    }
            );
            // Returned before any value is set. Observers get exactly one result, when the login
            // answers.
            return mediatorLiveData;
        }

        /**
         * Throws on a null payload. The credential cache is written only if none existed when this
         * request was built; the login values are written every time.
         */
        public void saveLoginResult(DataStructure.CipherPayload cipherPayload) {
            if (cipherPayload == null) {
                throw new RuntimeException("");
            }

            if (cachedAccount == null) {
                db.saveCredentialCache(cipherPayload.keyAlias, cipherPayload.payloadBytes);
            }

            db.putLogin(cipherPayload.iv, cipherPayload.digest);
        }
    }

    public LoginHelper(FragmentActivity fragment) {
        this.fragment = fragment;
    }

    /**
     * Stores the same data as saveLoginResult, but reads the database now to decide on the
     * credential cache. It returns silently on a null payload or database.
     */
    public static void saveUserInfo(EkeyDb db, DataStructure.CipherPayload userInfo) {
        if (userInfo == null || db == null) {
            return;
        }

        EkeyDb.SignedCredential signedCredential = db.getSignedCredential();
        if (signedCredential == null) {
            db.saveCredentialCache(userInfo.keyAlias, userInfo.payloadBytes);
        }

        db.putLogin(userInfo.iv, userInfo.digest);
    }

    public static void openRegister(Activity activity, String account) {
        String redirectURL = "https://account.example/stable.html?curl=https://account.example&product=urs&source=sdkjg";
        // The account is appended to the query exactly as given, and the page opens inside
        // WebViewActivity.
        if (!TextUtils.isEmpty(account)) {
            redirectURL += "&username=" + account;
        }

        Intent intent = new Intent(activity, WebViewActivity.class);
        intent.putExtra("white_background", true);
        intent.putExtra("auto_title", true);
        intent.putExtra("url", redirectURL);
        intent.putExtra("need_refresh", false);
        activity.startActivity(intent);
    }

    /**
     * A login the server found risky (code 412) is verified on the account site: its page opens
     * with the account's name filled in, and signing in there verifies the device.
     */
    public static void startVerify(Activity activity, String account) {
        openRegister(activity, account);
    }

    /**
     * Deletes the stored login for the account, so loginWithCache falls back to the dialog for it.
     */
    public void removeAccount(String account) {
        getDb().deleteLogin(account);
    }

    public void loginWithCache(String account, String nick, final LoginCallback loginCallback) {
        // The dialog is skipped only when the database holds both a login token for this account
        // and a signed credential; then the callback runs at once with userChanged false. If
        // either is missing, the login dialog is shown, which first deletes the stored token.
        String loginToken = getDb().getLoginValue(account);
        if (loginToken == null) {
            loginWithDialog(account, nick, loginCallback);

        } else {
            EkeyDb.SignedCredential credential = getDb().getSignedCredential();
            if (credential == null) {
                loginWithDialog(account, nick, loginCallback);
            } else {
                loginCallback.onLoginSuccess(credential.account, credential.signature, account, loginToken, false);
            }
        }
    }

    public void login(String account, String nick, final LoginCallback loginCallback) {
        // Always asks through the dialog, even when a token is stored.
        loginWithDialog(account, nick, loginCallback);
    }

    /**
     * The server turned the stored login down: it is dropped and the user signs in again.
     */
    public void reLogin(String account, String nick, final LoginCallback loginCallback) {
        showLoginDialog(account, nick, loginCallback, true);
    }

    public void loginWithDialog(String account, String nick, final LoginCallback loginCallback) {
        // Same path as login and reLogin, with isFocusPassword set.
        showLoginDialog(account, nick, loginCallback, true);
    }

    public void showLoginDialog(String account, String nick, final LoginCallback loginCallback, boolean isFocusPassword) {
        // The stored login is deleted before the dialog appears, so cancelling leaves the account
        // with no stored token.
        removeAccount(account);

        LoginDialogFragment loginDialogFragment = LoginDialogFragment.newInstance(account, nick, true, loginCallback, isFocusPassword);
        loginDialogFragment.show(fragment.getSupportFragmentManager(), "login");
    }
}
