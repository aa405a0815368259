/*
 * Wraps the login SDK for one product key. init configures the SDK, keeps its config in a static
 * field and registers a global error handler; the getters then read app id, key, account and token
 * from that config, or return empty strings before init. Each async call attaches or customizes an
 * SDK client with a callback, starts the request, and returns a LiveData or an RxJava Observable
 * that the callback fills. login sends an account credential with a fresh captcha setup, and
 * checkToken checks the token held in a stored LoginResult.
 */
package com.netease.mkey.login;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.netease.loginapi.NEConfig;
import com.netease.loginapi.NELoginAPIFactory;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSErrorHandler;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.expose.vo.WebTicket;
import com.netease.loginapi.privacy.PrivacyLevel;
import com.netease.loginapi.util.Trace;
import com.netease.mkey.R;
import com.netease.mkey.deviceid.AndroidIdProvider;
import com.netease.mkey.deviceid.MacAddressProvider;
import com.netease.mkey.deviceid.PhoneIdProvider;
import com.netease.nis.captcha.Captcha;
import com.netease.nis.captcha.CaptchaConfiguration;
import com.netease.nis.captcha.CaptchaListener;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class LoginManager {
    /**
     * Built once in the static block and shared by every login call; login picks between the two
     * by account type.
     */
    private static final LoginOptions emailOptions;
    private static final LoginOptions mobileOptions;
    /**
     * Set only by init; while it is null, the getters return empty strings and setAppIdAndKey does
     * nothing.
     */
    private static NEConfig config;
    private static LoginManager instance;

    /**
     * Built anew for each login call, because the captcha setup is bound to the calling activity.
     */
    private URSCaptchaConfiguration buildCaptchaConfig(Activity activity) {
        CaptchaConfiguration.Builder configurationBuilder = (new CaptchaConfiguration.Builder())
                .captchaId("YOUR_CAPTCHA_ID")
                .languageType(CaptchaConfiguration.LangType.LANG_ZH_CN)
                .timeout(10000L)
                .loadingTextId(R.string.account_bind_loading_tip)
                .listener(new CaptchaListener() {
                    public void onClose(Captcha.CloseType closeType) {

                    }

                    public void onValidate(String result, String validate, String message) {

                    }

                    public void onError(int errorCode, String msg) {

                    }

                    public void onReady() {
                    }
                });
        return URSCaptchaConfiguration.createCaptchaConfigurationBuilder(configurationBuilder, activity);
    }

    /**
     * Lazily creates one shared instance on the first call; the state it reads is static, so any
     * instance sees the same config.
     */
    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }

        return instance;
    }

    /**
     * Must run before the getters or setAppIdAndKey yield real values. config is fetched from the
     * SDK only after createAPI has received the built configuration, and the device identifiers
     * are then copied onto it.
     */
    public static void init(Context context) {
        Trace.setLogLevel(true, 4);
        NEConfig.NEConfigBuilder configBuilder = new NEConfig.NEConfigBuilder();
        configBuilder.product("mtoken_client")
                .setPrivacyLevel(PrivacyLevel.LOOSE)
                .ursServerPublicKey("30819f300d06092a864886f70d010101050003818d0030818902818100c7c0e3c24d4c000dce57580a3766b835ff1e4bcee04d01f64a60caca37881af8554e6e3899518bd777c7b32c4233a88c7eb6073ee15352ad884a8c653a875033166b6991118acd359907ab749efae3d302117cd63cee80b75d7b04e2021c02b80a10641018689857415990ac53e91ca37cfa7face9620f8bc01969cb48cf07c50203010001")
                .ursClientPrivateKey("YOUR_URS_CLIENT_PRIVATE_KEY");
        NELoginAPIFactory.createAPI(context, true, configBuilder.build());
        URSdk.addGlobalErrorHandler(new LoginManager.GlobalErrorHandler());
        config = URSdk.getConfig("mtoken_client");
        config.setAndroidId(AndroidIdProvider.getAndroidId());
        config.setImei(PhoneIdProvider.getImei2());
        config.setMacAddress(MacAddressProvider.getMacAddress());
    }

    /**
     * Emits the recommended URL, or an empty string when the SDK returns something else, and then completes;
     * SDK errors arrive as LoginException.
     */
    public Observable<String> requestWebTicket(final String email, final String pwd, final String tokenKey, final String postBackparam) {
        return Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // A new client and callback are attached on each subscription, so every subscriber
                // triggers its own ticket request.
                URSAPI urs = URSdk.attach("mtoken_client", new URSAPICallback() {
                    public void onSuccess(URSAPI urs, Object ret, Object tag) {
                        if (ret instanceof WebTicket) {
                            WebTicket webTicket = (WebTicket) ret;
                            emitter.onNext(webTicket.getRecommendUrl());
                        } else {
                            emitter.onNext("");
                        }

                        // Completes after every success, including the empty case.
                        emitter.onComplete();
                    }

                    public void onError(URSAPI urs, int action, int errorCode, String result, Object args, Object tag) {
                    }

                    public void onError(URSAPI urs, int action, int type, int errorCode, String result, Object args, Object tag) {
                        // Only the seven-argument error callback forwards anything; the subscriber
                        // receives the failure as a LoginException.
                        emitter.onError(new LoginException(action, type, errorCode, result));
                        emitter.onComplete();
                    }
                });
                // Issued after attach, so the callback above receives its outcome.
                urs.aquireWebTicket(email, pwd, tokenKey, postBackparam);
            }
        });
    }

    /**
     * The LiveData gets 0 on success or the SDK error code on failure. When the request is not an
     * AccountCredential or the response is not a TokenCredential, no request is sent and the
     * LiveData never gets a value.
     */
    public final LiveData<Integer> checkToken(LoginResult result) {
        final MutableLiveData<Integer> liveData = new MutableLiveData<>();
        if (result.getRequest() instanceof LoginResult.AccountCredential && result.getResponse() instanceof LoginResult.TokenCredential) {
            URSAPI urs = URSdk.attach("mtoken_client", new URSAPICallback() {
                public void onSuccess(URSAPI urs, int action, Object ret, Object tag) {
                    liveData.postValue(0);
                }

                public void onError(URSAPI urs, int action, int errorCode, String result, Object args, Object tag) {
                    liveData.postValue(errorCode);
                }
            });
            LoginResult.AccountCredential acc = (LoginResult.AccountCredential) result.getRequest();
            LoginResult.TokenCredential tk = (LoginResult.TokenCredential) result.getResponse();
            // Compares codes, so Mobile and MobilePwd (both 30) map to MOBILE; for example, URS
            // (10) or QQ (21) maps to EMAIL.
            LoginOptions.AccountType type = acc.getType().getCode() == LoginType.Mobile.getCode() ? LoginOptions.AccountType.MOBILE : LoginOptions.AccountType.EMAIL;
            urs.requestCheckToken(type, tk.getToken());
        }
        return liveData;
    }

    public String getAppId() {
        return config != null ? config.getAppId() : "";
    }

    public String getKey() {
        return config != null ? config.getKey() : "";
    }

    /**
     * Appends '@' and the getDomain value when the stored name has no '@'. For example, "user"
     * gets the suffix, a name that already contains '@' is returned as is, and an empty name stays
     * empty.
     */
    public String getAccount() {
        String email = config != null ? config.getSSN() : "";
        return !TextUtils.isEmpty(email) && !email.contains("@") ? email + "@163.com" : email;
    }

    public String getDomain() {
        return "163.com";
    }

    public String getToken() {
        return config != null ? config.getToken() : "";
    }

    /**
     * Posts true when the mobile-app init request succeeds and false on error; postValue hands the
     * value to observers on the main thread.
     */
    public LiveData<Boolean> initMobileApp() {
        final MutableLiveData<Boolean> liveData = new MutableLiveData<>();
        URSAPI mobapp = URSdk.customize("mtoken_client", new URSAPICallback() {
            public void onSuccess(URSAPI urs, Object ret, Object tag) {
                liveData.postValue(Boolean.TRUE);
            }

            public void onError(URSAPI urs, int action, int errorCode, String result, Object args, Object tag) {
                liveData.postValue(Boolean.FALSE);
            }
        }).build();
        mobapp.requestInitMobApp();
        return liveData;
    }

    /**
     * Posts one TokenCredential per outcome. Success gives a credential with code 200 built from
     * the config's app id and token. Failure gives the pre-made credential, whose code is the
     * SDK's error type.
     */
    public LiveData<LoginResult.TokenCredential> login(Activity activity, LoginResult.AccountCredential account) {
        final MutableLiveData<LoginResult.TokenCredential> liveData = new MutableLiveData<>();
        // A static factory called through a null cast; static calls never dereference the
        // reference, so this does not throw. The -1 code stays until an error overwrites it.
        final LoginResult.TokenCredential tokenCredential = ((LoginResult.TokenCredential) null).create(-1);
        URSAPI urs = URSdk.customize("mtoken_client", new URSAPICallback() {
            public void onSuccess(URSAPI urs, Object ret, Object tag) {
                // Reads app id and token from config when the callback runs, not when login was
                // called.
                LoginResult.TokenCredential token = ((LoginResult.TokenCredential) null).create(LoginManager.this.getAppId(), LoginManager.this.getToken());
                liveData.postValue(token);
            }

            public void onError(URSAPI urs, int action, int type, int errorCode, String result, Object args, Object tag) {
                // getCode then returns the error type; errorCode goes only to onCode.
                tokenCredential.setCode(type);
                tokenCredential.onCode(errorCode);
                liveData.postValue(tokenCredential);
            }

            public void onError(URSAPI urs, int action, int errorCode, String result, Object args, Object tag) {
            }
        }).build();
        // Compared by identity: only MobilePwd uses the mobile options, while Mobile and every
        // other type use the email options.
        LoginOptions options = account.getType() == LoginType.MobilePwd ? mobileOptions : emailOptions;
        urs.requestURSLogin(account.getAccount(), account.getToken(), options, buildCaptchaConfig(activity));
        return liveData;
    }

    /**
     * Writes only when init has run and the new pair differs from the current one;
     * TextUtils.equals treats two nulls as equal.
     */
    public void setAppIdAndKey(String appId, String key) {
        if (config != null) {
            if (!TextUtils.equals(appId, this.getAppId()) || !TextUtils.equals(key, this.getKey())) {
                config.setAppIdAndKeyInner(appId, key);
            }
        }

    }

    static {
        emailOptions = new LoginOptions(LoginOptions.AccountType.EMAIL);
        mobileOptions = new LoginOptions(LoginOptions.AccountType.MOBILE);
    }

    /**
     * Registered globally in init; handle returns false for every error it is given.
     */
    private static final class GlobalErrorHandler implements URSErrorHandler {
        public int getErrorType() {
            return 7;
        }

        public boolean handle(Context context, URSAPI urs, int errorCode, int responseCode, String url, Object tag) {
            return false;
        }
    }
}
