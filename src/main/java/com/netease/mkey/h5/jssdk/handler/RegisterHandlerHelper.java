/*
 * Registers the app's named native handlers on one web view and carries out the work they ask for,
 * mainly the trusted-page authorization flow. That flow checks the redirect and failure URLs
 * against a host whitelist and runs account migration. It then picks an account, either the saved
 * selection or one chosen in a switch dialog, and validates or redoes its login. Finally it
 * requests a web ticket URL and loads it in the web view, and any break along the way ends in
 * `callbackInterrupted`. Registered handlers are kept in a list so activity results can be
 * dispatched to them. All Rx work is tracked so `release` can dispose it along with the handler
 * registrations.
 */
package com.netease.mkey.h5.jssdk.handler;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.gson.reflect.TypeToken;
import com.netease.jsbridge.BridgeWebView;
import com.netease.jsbridge.CallBackFunction;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.DeviceInfo;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.fragment.RechargeSwitchUrsFragment;
import com.netease.mkey.h5.H5Config;
import com.netease.mkey.h5.WebActivity;
import com.netease.mkey.h5.jssdk.request.Request;
import com.netease.mkey.h5.jssdk.request.RequestAuthorizeTrustingPage;
import com.netease.mkey.h5.jssdk.request.RequestOpenUrl;
import com.netease.mkey.h5.jssdk.result.Result;
import com.netease.mkey.h5.jssdk.result.ResultCheckDevelopment;
import com.netease.mkey.h5.jssdk.result.ResultGetBrowserHistory;
import com.netease.mkey.h5.jssdk.result.ResultGetMyAccountInfo;
import com.netease.mkey.h5.jssdk.result.ResultSupportHandlers;
import com.netease.mkey.h5.webview.X5JsWebView;
import com.netease.mkey.h5.webview.WebViewHelper;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.login.LoginManager;
import com.netease.mkey.login.LoginResult;
import com.netease.mkey.login.LoginType;
import com.netease.mkey.migrate.MigrateManager;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.widget.MainThreadToast;

import app.util.ActivityUtils;
import app.util.CollectionUtils;
import app.rx.RxSchedulers;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class RegisterHandlerHelper implements HandlerRegistrar {

    private final X5JsWebView webView;
    private final Activity activity;
    private final Handler mainThreadHandler = new Handler(Looper.getMainLooper());
    /**
     * Kept in registration order; `dispatchActivityResult` offers results to these handlers.
     */
    private final List<JsBridgeHandler> handlers = new ArrayList<>();
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();
    /**
     * The latest web-ticket request. A new request disposes it first, so only the newest ticket
     * gets loaded.
     */
    private Disposable pendingSubscription;

    public RegisterHandlerHelper(X5JsWebView webView, FragmentActivity fragmentHost, String callerFragmentTag) {
        this.webView = webView;
        this.activity = fragmentHost;
    }

    /**
     * Copies the list but not its entries, so `sortOrder` is written on the shared entry objects.
     * Values come from the database's URS order map, keyed by the salted encoded value. Entries
     * with no map value keep their previous `sortOrder`. The sort is descending: orders 3, 7, 5
     * come out as 7, 5, 3.
     */
    private ArrayList<DataStructure.EncodedEntry> sortByUsageCount(ArrayList<DataStructure.EncodedEntry> list) {
        ArrayList<DataStructure.EncodedEntry> copy = new ArrayList(list);
        EkeyDb db = AppHolder.getApp().getDatabase();
        HashMap<String, Integer> order = db.getUrsOrder();
        Iterator<DataStructure.EncodedEntry> iterator = copy.iterator();
        while (iterator.hasNext()) {
            DataStructure.EncodedEntry entry = iterator.next();
            Integer idx = order.get(entry.getSaltedEncoded());
            if (idx != null) {
                entry.sortOrder = idx;
            }
        }
        Collections.sort(copy, new Comparator<DataStructure.EncodedEntry>() {
            @Override
            public int compare(DataStructure.EncodedEntry entry1, DataStructure.EncodedEntry entry2) {
                return entry2.sortOrder - entry1.sortOrder;
            }
        });
        return copy;
    }

    /**
     * Migration must finish before accounts are read from `DeviceInfo.userInfo`. With
     * `forceSwitch` the user picks an account in the dialog. Otherwise the entry for the saved
     * selection is looked up through `findEntryOrFirst`. A migration error or an empty account
     * store reports an interrupt.
     */
    private void ensureAccountReady(FragmentActivity fragmentHost, X5JsWebView webView, final CallBackFunction callback, final boolean forceSwitch, final String redirectUrl, final String failureUrl) {
        MigrateManager migrateManager = new MigrateManager(AppHolder.getApp().getDatabase());
        migrateManager.setCallback(new MigrateManager.MigrateCallback() {
            @Override
            public void onError(long err, String errMsg) {
                callbackInterrupted(callback);
            }

            @Override
            public void onSuccess() {
                if (forceSwitch) {
                    showAccountSwitchDialog(fragmentHost, webView, callback, redirectUrl, failureUrl);
                } else {
                    DataStructure.CredentialStore credentialStore = DeviceInfo.userInfo;
                    if (credentialStore != null && credentialStore.entries != null && !credentialStore.entries.isEmpty()) {
                        EkeyDb db = AppHolder.getApp().getDatabase();
                        DataStructure.EncodedEntry entry = DeviceInfo.userInfo.findEntryOrFirst(db.getSelectedAccount());
                        resolveAccountAndProceed(fragmentHost, webView, callback, redirectUrl, failureUrl, entry);
                    } else {
                        callbackInterrupted(callback);
                    }
                }
            }
        });
        migrateManager.start(activity);
    }

    /**
     * Success does not call the callback; instead a non-empty ticket URL is loaded into the web
     * view. An empty result or any error sends the 40002 interrupt reply. The request runs on the
     * schedulers set by `RxSchedulers.getIoTransformer`.
     */
    private void fetchAndLoadUrl(X5JsWebView x5JsWebView, CallBackFunction callBackFunction, final String secret, String redirectUrl, String failureUrl) {
        Disposable subscription = this.pendingSubscription;
        if (subscription != null && !subscription.isDisposed()) {
            this.pendingSubscription.dispose();
        }
        this.pendingSubscription = LoginManager.getInstance().requestWebTicket(redirectUrl, failureUrl, LoginManager.getInstance().getDomain(), secret)
                .compose(RxSchedulers.getIoTransformer())
                .subscribe(new Consumer<String>() {
                    @Override
                    public void accept(String s) throws Exception {
                        if (!TextUtils.isEmpty(s)) {
                            x5JsWebView.loadUrl(s);
                        } else {
                            callbackInterrupted(callBackFunction);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        callbackInterrupted(callBackFunction);
                    }
                });
        // Added to the composite so that `release` disposes it even while it is still running.
        this.compositeDisposable.add(this.pendingSubscription);
    }

    /**
     * There are two paths. With no signed credential, or no stored login value for this account, a
     * fresh login runs. Otherwise the token is checked first. A null entry starts neither path.
     */
    private void resolveAccountAndProceed(FragmentActivity fragmentHost, X5JsWebView x5JsWebView, CallBackFunction callBackFunction, String redirectUrl, String failureUrl, DataStructure.EncodedEntry encodedEntry) {
        final LiveData liveData;
        if (encodedEntry != null) {
            EkeyDb db = AppHolder.getApp().getDatabase();
            final EkeyDb.SignedCredential newestSignedLoginToken = db.getSignedCredential();
            final String loginValue = db.getLoginValue(encodedEntry.key);
            if (newestSignedLoginToken == null || loginValue == null) {
                bindAccountThenFetch(fragmentHost, x5JsWebView, encodedEntry.key, encodedEntry.value, callBackFunction, redirectUrl, failureUrl);
            } else {
                liveData = LoginManager.getInstance().checkToken(LoginResult.create(LoginResult.AccountCredential.create(encodedEntry.key, "", LoginType.URS), LoginResult.TokenCredential.create(newestSignedLoginToken.account, loginValue)));
                // `observeForever` has no lifecycle owner, so the observer removes itself on the
                // first value. A value of 0 means the token passed, and `loginValue` becomes the
                // ticket secret. Null or any other value leads to a fresh login.
                liveData.observeForever(new Observer<Integer>() {
                    @Override
                    public void onChanged(Integer integer) {
                        liveData.removeObserver(this);
                        if (integer != null && integer.intValue() == 0) {
                            fetchAndLoadUrl(x5JsWebView, callBackFunction, loginValue, redirectUrl, failureUrl);
                        } else {
                            bindAccountThenFetch(fragmentHost, x5JsWebView, encodedEntry.key, encodedEntry.value, callBackFunction, redirectUrl, failureUrl);
                        }
                    }
                });
            }
        }
    }

    /**
     * No reply is sent when the request is null or the whitelist is empty. `redirectUrl` is
     * required and must be whitelisted. `errorUrl` may be empty, but if given it must be
     * whitelisted too. A rejection only shows a toast.
     */
    private void handleAuthorizeTrustingPage(FragmentActivity fragmentHost, RequestAuthorizeTrustingPage requestAuthorizeTrustingPage, CallBackFunction callBackFunction, List<String> list) {
        if (requestAuthorizeTrustingPage != null && list != null && !list.isEmpty()) {
            String redirectUrl = requestAuthorizeTrustingPage.redirectUrl;
            String failureUrl = requestAuthorizeTrustingPage.errorUrl;
            if (TextUtils.isEmpty(redirectUrl)) {
                MainThreadToast.show(activity, "链接不能为空");
            } else if (isUrlInWhitelist(redirectUrl, list) && (TextUtils.isEmpty(failureUrl) || isUrlInWhitelist(failureUrl, list))) {
                ensureAccountReady(fragmentHost, webView, callBackFunction, requestAuthorizeTrustingPage.chooseAccount, redirectUrl, failureUrl);
            } else {
                MainThreadToast.show(activity, "链接不在白名单内");
            }
        }
    }

    private boolean isUrlInWhitelist(String url, List<String> list) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            if (uri != null && uri.getScheme() == null) {
                uri = Uri.parse("http://" + url);
            }
            if (uri != null && uri.getHost() != null && list != null) {
                for (int i = 0; i < list.size(); i++) {
                    String item = list.get(i);
                    if (!TextUtils.isEmpty(item) && isHostMatched(uri.getHost(), item)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * Example with item "example.com": the hosts "example.com" and "pay.example.com" match, but
     * "myexample.com" does not. An item with a leading dot, such as ".example.com", matches the
     * bare "example.com" and any subdomain of it.
     */
    private boolean isHostMatched(String host, String item) {
        if (item.startsWith(".")) {
            return host.endsWith(item) || host.equals(item.substring(1));
        }
        return host.equals(item) || host.endsWith("." + item);
    }

    /**
     * The shared failure reply: error code 40002 with a string-typed `Result`. Every break in the
     * account and ticket flow ends here.
     */
    private void callbackInterrupted(CallBackFunction callBackFunction) {
        callBackFunction.onCallBack(WebViewHelper.encodeResult(Result.ERROR(40002, "interrupt operation"), new TypeToken<Result<String>>() {
        }));
    }

    /**
     * Registers the handler under its own name on the web view, and keeps it for activity-result
     * dispatch.
     */
    private void registerHandler(JsBridgeHandler jsBridgeHandler) {
        this.webView.registerHandler(jsBridgeHandler.getName(), jsBridgeHandler);
        this.handlers.add(jsBridgeHandler);
    }

    /**
     * A successful login passes `accountName` as the ticket secret. A cancelled login reports an
     * interrupt.
     */
    private void bindAccountThenFetch(FragmentActivity fragmentHost, final X5JsWebView x5JsWebView, String account, String credential, final CallBackFunction callBackFunction, final String redirectUrl, final String failureUrl) {
        new LoginHelper(fragmentHost).login(account, credential, new LoginHelper.LoginCallback() {
            @Override
            public void onLoginSuccess(String ursAccount, byte[] keyBytes, String loginValue, String accountName, boolean isReal) {
                fetchAndLoadUrl(x5JsWebView, callBackFunction, accountName, redirectUrl, failureUrl);
            }

            @Override
            public void onLoginCancel() {
                callbackInterrupted(callBackFunction);
            }
        });
    }

    private void showAccountSwitchDialog(FragmentActivity fragmentHost, final X5JsWebView x5JsWebView, final CallBackFunction callBackFunction, final String redirectUrl, final String failureUrl) {
        final RechargeSwitchUrsFragment rechargeSwitchUrsFragment = RechargeSwitchUrsFragment.newInstance();
        rechargeSwitchUrsFragment.setListener(new RechargeSwitchUrsFragment.UrsSelectListener() {
            @Override
            public void onUrsSelected(DataStructure.EncodedEntry byTypeAndId, DataStructure.CipherPayload o2) {
                // When `o2` is null, the chosen entry is saved as the selected account and goes
                // through the normal credential check. Otherwise `o2.digest` is used directly as
                // the ticket secret.
                if (o2 == null) {
                    EkeyDb db = AppHolder.getApp().getDatabase();
                    if (db != null) {
                        db.saveSelectedAccount(byTypeAndId.getEncoded());
                    }
                    resolveAccountAndProceed(fragmentHost, x5JsWebView, callBackFunction, redirectUrl, failureUrl, byTypeAndId);
                } else {
                    fetchAndLoadUrl(x5JsWebView, callBackFunction, o2.digest, redirectUrl, failureUrl);
                }
            }
         });
        DataStructure.CredentialStore credentialStore = DeviceInfo.userInfo;
        if (credentialStore != null) {
            // Accounts are listed by descending `sortOrder`. With no credential store, the dialog
            // is shown without a list being set.
            rechargeSwitchUrsFragment.setUrsList(sortByUsageCount(credentialStore.entries));
        }
        rechargeSwitchUrsFragment.show(fragmentHost.getSupportFragmentManager(), "switch_urs_dialog");
    }

    /**
     * Disposes every ticket request, including a pending one, and unregisters all handlers from
     * the web view. Since a disposed `CompositeDisposable` disposes anything added later, any
     * later ticket request is cancelled as soon as it is added.
     */
    public void release() {
        this.compositeDisposable.dispose();
        BridgeWebView x5JsWebView = this.webView;
        if (x5JsWebView != null) {
            x5JsWebView.unregisterHandlers();
        }
    }

    /**
     * Each registered handler is offered the result through `handleActivityResult`, together with
     * its retained callback, which is null unless the handler retains it. A non-null match means
     * some handler claimed the result.
     */
    public boolean dispatchActivityResult(final Context context, final Fragment fragment, final int requestCode, final int resultCode, final Intent intent) {
        JsBridgeHandler jsBridgeHandler = (JsBridgeHandler) CollectionUtils.find(this.handlers,
                handler -> handler.handleActivityResult(context, fragment, requestCode, resultCode, intent, handler.getCallback()));
        return jsBridgeHandler != null;
    }

    public RegisterHandlerHelper registerAuthorizeTrustingPage(final FragmentActivity fragmentHost) {
        this.registerHandler(new JsBridgeHandler(webView, "authorizeTrustingPage") {
            @Override
            public void execute(String data, CallBackFunction callBackFunction) {
                Request request = WebViewHelper.parseRequest(data, RequestAuthorizeTrustingPage.REQUEST_TYPE_TOKEN);
                RequestAuthorizeTrustingPage payload = request != null ? (RequestAuthorizeTrustingPage) request.data : null;
                if (payload != null) {
                    // `chooseAccount` is forced off, so this entry point always uses the saved
                    // account and never shows the switch dialog. Its URLs are checked against the
                    // `H5Config` hosts list.
                    payload.chooseAccount = false;
                    handleAuthorizeTrustingPage(fragmentHost, payload, callBackFunction, H5Config.getInstance().getHosts());
                }
            }
        });
        return this;
    }

    public RegisterHandlerHelper registerCheckDevelopment() {
        this.registerHandler(new JsBridgeHandler(this.webView, "checkIsDevelopment") {
            @Override
            public void execute(String data, CallBackFunction callBackFunction) {
                // Whenever the request parses, the reply reports `isDev` as false. An unparsable
                // request gets a generic error.
                if (WebViewHelper.parseBaseRequest(data) != null) {
                    ResultCheckDevelopment d = new ResultCheckDevelopment();
                    d.isDev = false;
                    Result<ResultCheckDevelopment> errMsg = Result.SUCCESS(d);
                    callBackFunction.onCallBack(WebViewHelper.encodeResult(errMsg, ResultCheckDevelopment.RESULT_TYPE_TOKEN));
                } else {
                    callBackFunction.onCallBack(WebViewHelper.encodeResult(Result.ERROR(), new TypeToken<Result<String>>() {
                    }));
                }
            }
        });
        return this;
    }

    public RegisterHandlerHelper registerCloseWindow() {
        this.registerHandler(new JsBridgeHandler(this.webView, "closeWindow") {
            @Override
            public void execute(String data, CallBackFunction callbackFunction) {
                // Finishes the host activity and sends no reply.
                if (WebViewHelper.parseBaseRequest(data) != null) {
                    Activity act = ActivityUtils.getActivity(RegisterHandlerHelper.this.activity);
                    if (act != null) {
                        act.finish();
                    }
                }
            }
        });
        return this;
    }

    /**
     * Registers all eight handlers. Each one still passes the `JsHandlerConfig` check on every
     * call.
     */
    public RegisterHandlerHelper registerHandlers(final FragmentActivity fragmentHost, final Fragment fragment) {
        this.registerGetSupportHandlers();
        this.registerCheckDevelopment();
        this.registerCloseWindow();
        this.registerOpenUrl();
        this.registerGetBrowserHistory();
        this.registerEcardAuthorizeTrustingPage(fragmentHost);
        this.registerAuthorizeTrustingPage(fragmentHost);
        this.registerGetMyAccountInfo();
        return this;
    }

    public RegisterHandlerHelper registerEcardAuthorizeTrustingPage(final FragmentActivity fragmentHost) {
        this.registerHandler(new JsBridgeHandler(webView, "ecardAuthorizeTrustingPage") {
            @Override
            public void execute(String data, CallBackFunction callBackFunction) {
                Request request = WebViewHelper.parseRequest(data, RequestAuthorizeTrustingPage.REQUEST_TYPE_TOKEN);
                RequestAuthorizeTrustingPage payload = request != null ? (RequestAuthorizeTrustingPage) request.data : null;
                // Unlike `authorizeTrustingPage`, this keeps the request's `chooseAccount`, so the
                // page can ask for the switch dialog. URLs are checked against the `H5Config`
                // whitelist.
                if (payload != null) {
                    handleAuthorizeTrustingPage(fragmentHost, payload, callBackFunction, H5Config.getInstance().getWhiteList());
                }
            }
        });
        return this;
    }

    public RegisterHandlerHelper registerGetBrowserHistory() {
        this.registerHandler(new JsBridgeHandler(this.webView, "getBrowserHistory") {
            @Override
            public void execute(String data, CallBackFunction callbackFunction) {
                // Reports only whether the web view can go back; the request data is not parsed.
                Result<ResultGetBrowserHistory> result = Result.SUCCESS(new ResultGetBrowserHistory(RegisterHandlerHelper.this.webView.canGoBack()));
                callbackFunction.onCallBack(WebViewHelper.encodeResult(result, ResultGetBrowserHistory.RESULT_TYPE_TOKEN));
            }
        });
        return this;
    }

    public RegisterHandlerHelper registerGetMyAccountInfo() {
        this.registerHandler(new JsBridgeHandler(this.webView, "getMyAccountInfo") {
            @Override
            public void execute(String data, final CallBackFunction callback) {
                // Migration runs first so the account store is current. The reply holds the key of
                // the selected or fallback entry, or an empty string when there is none. A
                // migration error gives the interrupt reply.
                MigrateManager migrateManager = new MigrateManager(AppHolder.getApp().getDatabase());
                migrateManager.setCallback(new MigrateManager.MigrateCallback() {
                    @Override
                    public void onError(long l, String errMsg) {
                        callbackInterrupted(callback);
                    }

                    @Override
                    public void onSuccess() {
                        EkeyDb db = AppHolder.getApp().getDatabase();
                        DataStructure.CredentialStore credentialStore = DeviceInfo.userInfo;
                        DataStructure.EncodedEntry e = credentialStore != null ? credentialStore.findEntryOrFirst(db.getSelectedAccount()) : null;
                        ResultGetMyAccountInfo info = new ResultGetMyAccountInfo();
                        if (e != null) {
                            info.account = e.key;
                        } else {
                            info.account = "";
                        }
                        Result<ResultGetMyAccountInfo> result = Result.SUCCESS(info);
                        callback.onCallBack(WebViewHelper.encodeResult(result, ResultGetMyAccountInfo.RESULT_TYPE_TOKEN));
                    }
                });
                migrateManager.start(RegisterHandlerHelper.this.activity);
            }
        });
        return this;
    }

    public RegisterHandlerHelper registerGetSupportHandlers() {
        this.registerHandler(new JsBridgeHandler(webView, "getSupportHandlers") {
            @Override
            public void execute(String data, CallBackFunction callBackFunction) {
                if (WebViewHelper.parseBaseRequest(data) != null) {
                    // Every name registered on the web view is reported along with a permission
                    // flag for the current page. This lets a page tell in advance which calls
                    // would be silently rejected.
                    Set<String> registedHandler = RegisterHandlerHelper.this.webView.getRegistedHandler();
                    String currentUrl = WebViewHelper.getCurrentUrl(RegisterHandlerHelper.this.webView);
                    Result<ResultSupportHandlers> data2 = Result.SUCCESS(new ResultSupportHandlers(registedHandler, JsHandlerConfig.getInstance().buildHandlerConfigs(currentUrl, registedHandler)));
                    callBackFunction.onCallBack(WebViewHelper.encodeResult(data2, ResultSupportHandlers.RESULT_TYPE_TOKEN));

                } else {
                    callBackFunction.onCallBack(WebViewHelper.encodeResult(Result.ERROR(), new TypeToken<Result<String>>() {
                    }));
                }
            }
        });
        return this;
    }

    public RegisterHandlerHelper registerOpenUrl() {
        this.registerHandler(new JsBridgeHandler(this.webView, "openUrl") {
            @Override
            public void execute(String data, CallBackFunction callbackFunction) {
                Request request = WebViewHelper.parseRequest(data, RequestOpenUrl.REQUEST_TYPE_TOKEN);
                if (request != null) {
                    RequestOpenUrl body = (RequestOpenUrl) request.data;
                    if (body != null && !TextUtils.isEmpty(body.url)) {
                        // Target 0 loads the URL in this web view. Target 1 opens it in a new
                        // `WebActivity` with the given title. Target 2 hands it to another app
                        // through `ACTION_VIEW`. Any other value is ignored, and no reply is sent
                        // in any case. If no app can handle the URL, the error is only printed.
                        if (body.target != 0) {
                            if (body.target != 1) {
                                if (body.target == 2) {
                                    Uri uri = Uri.parse(body.url);
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    try {
                                        RegisterHandlerHelper.this.activity.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                WebActivity.start(RegisterHandlerHelper.this.activity, body.url, body.title);
                            }
                        } else {
                            RegisterHandlerHelper.this.webView.loadUrl(body.url);
                        }
                    }
                }
            }
        });
        return this;
    }
}
