/*
 * Resolves a list of host names in the background: start hands the list to the dispatcher, execute
 * substitutes the built-in defaults when it is null or empty, and each host is then looked up in
 * its own background task, with results only logged.
 */
package com.netease.epay.sdk.h5c.turbo;

import android.text.TextUtils;

import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.LogUtil;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

public class H5CDnsPrefetch {

    private final String[] defaultDomains = new String[]{
            "wallet.example",
            "assets.example",
            "static.wallet.example",
            "captcha-static.example",
            "push.example",
            "analytics.example",
            "wallet.storage-cdn.example",
            "storage.example",
            "login.storage-cdn.example",
            "analytics-js.storage-cdn.example",
            "errors.wallet.example",
    };

    private void startDefaultPrefetch(List prefetchDomainList) {
        LogUtil.i("start default DNS prefetch");
        execute(prefetchDomainList);
    }

    /**
     * DNS 预取
     *
     * @param prefetchDomainList 需要预取的域名列表
     */
    private void execute(List<String> prefetchDomainList) {
        // Both null and an empty list fall back to the default domains, so start(null) resolves
        // all eleven entries.
        if (prefetchDomainList == null || prefetchDomainList.isEmpty()) {
            prefetchDomainList = getDefaultDomainList();
        }

        for (int i = 0; i < prefetchDomainList.size(); i++) {
            String domain = prefetchDomainList.get(i);
            BackgroundDispatcher.getInstance().execute(() -> {
                // Lookup failures, including unknown hosts, are swallowed so one bad domain does
                // not affect the others.
                try {
                    InetAddress[] inetAddresses = InetAddress.getAllByName(domain);
                    if (inetAddresses != null) {
                        LogUtil.i("dns prefetch success: %s,%s", domain, TextUtils.join(",", inetAddresses));
                    }
                } catch (Throwable ignored) {
                }
            });
        }
    }

    public List<String> getDefaultDomainList() {
        // Fixed-size view backed by the array: add or remove throws, and set writes through to
        // defaultDomains.
        return Arrays.asList(defaultDomains);
    }

    public void start(List<String> prefetchDomainList) {
        BackgroundDispatcher.getInstance().execute(() -> {
            startDefaultPrefetch(prefetchDomainList);
        });
    }
}
