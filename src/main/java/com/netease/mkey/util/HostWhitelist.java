package com.netease.mkey.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.netease.mkey.core.DataStructure.DomainWhitelistConfig;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.init.AppHolder;

import app.rx.RxSchedulers;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Function;
import io.reactivex.observers.DisposableObserver;

public class HostWhitelist {
    private static volatile HostWhitelist instance = null;
    /**
     * Null until loadHostConfig reads it from the database or a fetch delivers one in onNext.
     */
    private DomainWhitelistConfig hostConfig;

    private HostWhitelist() {
    }

    private void loadHostConfig() {
        // The database is read only while nothing is loaded, so a config set by a fetch is not
        // replaced by the stored one.
        if (hostConfig == null) {
            EkeyDb database = AppHolder.getApp().getDatabase();
            if (database != null) {
                hostConfig = database.getFeatureConfig();
            }
        }

    }

    /**
     * The method is synchronized and also double-checks under the class lock; either way, the
     * instance is created once.
     */
    public static synchronized HostWhitelist getInstance() {
        if (instance == null) {
            synchronized (HostWhitelist.class) {
                if (instance == null) {
                    instance = new HostWhitelist();
                }
            }
        }
        return instance;
    }

    public void fetchHostConfig(final Context context) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                // The api is built with the server time offset stored in the database.
                ServerApi api = new ServerApi(context, AppHolder.getApp().getDatabase().getServerTimeOffset());
                // The string returned by fetchSignKey is parsed as the whitelist JSON below.
                String result = api.fetchSignKey();
                emitter.onNext(result);
                emitter.onComplete();
            }
        }).
                map(new Function<String, DomainWhitelistConfig>() {
                    @Override
                    public DomainWhitelistConfig apply(String s) throws Exception {
                        DomainWhitelistConfig config = JsonUtil.fromJsonClass(s, DomainWhitelistConfig.class);
                        // Saved to the database before onNext, so loadHostConfig can read it on a
                        // later run.
                        AppHolder.getApp().getDatabase().saveFeatureConfig(config);
                        return config;
                    }

                }).compose(RxSchedulers.<DomainWhitelistConfig>getIoTransformer()).subscribe(new DisposableObserver<DomainWhitelistConfig>() {
            @Override
            public void onError(Throwable throwable) {
                // Errors are ignored, and any config already loaded stays in place.
                dispose();
            }

            @Override
            public void onComplete() {
                dispose();
            }

            @Override
            public void onNext(DomainWhitelistConfig domainWhitelistConfig) {
                hostConfig = domainWhitelistConfig;
            }
        });

    }

    public synchronized boolean isWhitelistedUrl(String url) {
        loadHostConfig();
        Uri uri = Uri.parse(url);
        if (uri != null && uri.getScheme() == null) {
            uri = Uri.parse("http://" + url);
        }
        // With no config or an empty whitelist, every URL is rejected.
        if (uri == null || uri.getHost() == null ||
                hostConfig == null || hostConfig.domainWhitelist == null || hostConfig.domainWhitelist.isEmpty()) {
            return false;
        }
        for (int i = 0; i < hostConfig.domainWhitelist.size(); ++i) {
            String domain = hostConfig.domainWhitelist.get(i);
            if (!TextUtils.isEmpty(domain) && hostMatchesDomain(uri.getHost(), domain)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A leading dot means suffix match: .a.com matches x.a.com but not a.com. Otherwise the host
     * must equal the domain or end with a dot plus the domain, so a.com matches a.com and x.a.com
     * but not xa.com. The comparison is case-sensitive.
     */
    private static boolean hostMatchesDomain(String host, String domain) {
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

}
