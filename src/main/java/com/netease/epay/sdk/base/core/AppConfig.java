/*
 * App settings for the SDK pages, filled through the nested Builder while the getters only read.
 * Defaults are failure toasts on, pay result page on, full-screen pay page off, and no login sign.
 */
package com.netease.epay.sdk.base.core;

/**
 * How the app wants the SDK's pages: failure toasts, the pay result page, a full-screen pay page, and
 * its sign for the account login.
 */
public class AppConfig {
    private boolean showFailToast = true;
    private boolean showPayResult = true;
    private boolean showPayFullScreen;
    private String ursAppSign;

    public boolean isShowFailToast() {
        return showFailToast;
    }

    public boolean isShowPayResult() {
        return showPayResult;
    }

    public boolean isShowPayFullScreen() {
        return showPayFullScreen;
    }

    public String getUrsAppSign() {
        return ursAppSign;
    }

    public static class Builder {
        private final AppConfig config = new AppConfig();

        public Builder showFailToast(boolean show) {
            config.showFailToast = show;
            return this;
        }

        public Builder showPayResult(boolean show) {
            config.showPayResult = show;
            return this;
        }

        public Builder showPayFullScreen(boolean show) {
            config.showPayFullScreen = show;
            return this;
        }

        public Builder ursAppSign(String sign) {
            config.ursAppSign = sign;
            return this;
        }

        /**
         * Returns the builder's own instance, not a copy, so setter calls on the same builder
         * after build still change the AppConfig already handed out.
         */
        public AppConfig build() {
            return config;
        }
    }
}
