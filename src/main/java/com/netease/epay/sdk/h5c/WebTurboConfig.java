/*
 * A mutable set of flags with a builder; every flag starts false and the domain list null until
 * set. The builder fills one instance and build returns that same instance, so later builder calls
 * still change a config that was already handed out.
 */
package com.netease.epay.sdk.h5c;

import java.util.List;

/**
 * What the H5 container prepares ahead: the web view, resources, DNS and offline packages.
 */
public class WebTurboConfig {
    public boolean enableWebViewPrepare;
    public boolean enableWebResourcePreload;
    public boolean enableDnsPrefetch;
    public boolean enableOfflinePkg;
    public boolean enableOfflinePkgPrefetch;
    public List<String> prefetchDomainList;
    /**
     * How long the native loading may stay after the page is nearly loaded (kept by the offline
     * package update; 0 keeps the saved value).
     */
    public long dismissLoadingDelayMillis;

    @Override
    public String toString() {
        // dismissLoadingDelayMillis is left out of the text.
        return "WebTurboConfig{webViewPrepare=" + enableWebViewPrepare + ", webResourcePreload=" + enableWebResourcePreload
                + ", dnsPrefetch=" + enableDnsPrefetch + ", offlinePkg=" + enableOfflinePkg + ", offlinePkgPrefetch="
                + enableOfflinePkgPrefetch + ", prefetchDomainList=" + prefetchDomainList + '}';
    }

    public static class Builder {
        private final WebTurboConfig config = new WebTurboConfig();

        public Builder enableWebViewPrepare(boolean enable) {
            config.enableWebViewPrepare = enable;
            return this;
        }

        public Builder enableWebResourcePreload(boolean enable) {
            config.enableWebResourcePreload = enable;
            return this;
        }

        public Builder enableDnsPrefetch(boolean enable) {
            config.enableDnsPrefetch = enable;
            return this;
        }

        public Builder enableOfflinePkg(boolean enable) {
            config.enableOfflinePkg = enable;
            return this;
        }

        public Builder enableOfflinePkgPrefetch(boolean enable) {
            config.enableOfflinePkgPrefetch = enable;
            return this;
        }

        public WebTurboConfig build() {
            return config;
        }
    }
}
