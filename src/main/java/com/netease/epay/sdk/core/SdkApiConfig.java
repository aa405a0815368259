/*
 * Boolean options are kept as nullable Boolean objects and read in pairs. hasX reports whether the
 * option was given at all, and getX reads it through Boolean.TRUE.equals, so a missing value reads
 * as false. Callers must check hasX first, because getX alone cannot tell false from absent.
 * String and object options simply return null when absent, and the nested classes group related
 * values in the same manner.
 */
package com.netease.epay.sdk.core;

/**
 * The SDK's configuration as JSON (configureByJson): each option is applied only when present.
 */
public class SdkApiConfig {
    private String darkMode;
    private ColorPair btnNormalBgColor;
    private ColorPair btnNormalTitleColor;
    private Location location;
    private AppConfigWrapper appConfig;
    /**
     * Boxed rather than primitive so that null (not given) stays distinct from false; the same
     * holds for every Boolean field below.
     */
    private Boolean screenshotFeedBack;
    private Boolean localPhoneEnable;
    private String appChannel;
    private Boolean accountDetailNeedRedPaper;
    /**
     * Kept as a String here, while OnlyForApp.addPayAddtionalInfo takes a JSONObject.
     */
    private String payAdditionalInfo;
    /**
     * productName and traceId match OnlyForApp's static setProductName and setTraceId.
     */
    private String productName;
    private String traceId;
    private Boolean hideBalance;
    private Boolean supportSwitchAccount;
    private WebTurboConfigWrapper webTurboConfig;
    private SetPwdWarmingTips setPwdWarmingTips;

    public String getDarkMode() {
        return darkMode;
    }

    public ColorPair getBtnNormalBgColor() {
        return btnNormalBgColor;
    }

    public ColorPair getBtnNormalTitleColor() {
        return btnNormalTitleColor;
    }

    public Location getLocation() {
        return location;
    }

    public AppConfigWrapper getAppConfig() {
        return appConfig;
    }

    /**
     * True whenever the option was given, whether its value is true or false.
     */
    public boolean hasScreenshotFeedBack() {
        return screenshotFeedBack != null;
    }

    /**
     * A null value and false both read as false. If the option is absent, has gives false and get
     * gives false; if it is given as false, has gives true and get gives false.
     */
    public boolean getScreenshotFeedBack() {
        return Boolean.TRUE.equals(screenshotFeedBack);
    }

    public boolean hasLocalPhoneEnable() {
        return localPhoneEnable != null;
    }

    public boolean getLocalPhoneEnable() {
        return Boolean.TRUE.equals(localPhoneEnable);
    }

    public String getAppChannel() {
        return appChannel;
    }

    public boolean hasAccountDetailNeedRedPaper() {
        return accountDetailNeedRedPaper != null;
    }

    public boolean getAccountDetailNeedRedPaper() {
        return Boolean.TRUE.equals(accountDetailNeedRedPaper);
    }

    public String getPayAdditionalInfo() {
        return payAdditionalInfo;
    }

    public String getProductName() {
        return productName;
    }

    public String getTraceId() {
        return traceId;
    }

    public boolean hasHideBalance() {
        return hideBalance != null;
    }

    public boolean getHideBalance() {
        return Boolean.TRUE.equals(hideBalance);
    }

    public boolean hasSupportSwitchAccount() {
        return supportSwitchAccount != null;
    }

    /**
     * An absent option reads as false here, while PayConfig defaults supportSwitchAccount to true,
     * so only apply this value when hasSupportSwitchAccount is true.
     */
    public boolean getSupportSwitchAccount() {
        return Boolean.TRUE.equals(supportSwitchAccount);
    }

    public WebTurboConfigWrapper getWebTurboConfig() {
        return webTurboConfig;
    }

    public SetPwdWarmingTips getSetPwdWarmingTips() {
        return setPwdWarmingTips;
    }

    /**
     * One color string for light mode and one for dark; either may be null.
     */
    public static class ColorPair {
        private String light;
        private String dark;

        public String getLight() {
            return light;
        }

        public String getDark() {
            return dark;
        }
    }

    public static class Location {
        /**
         * Boxed Doubles, so the getters may return null, and unboxing that null into a double
         * throws NullPointerException.
         */
        private Double lon;
        private Double lat;
        private String country;
        private String province;
        private String city;

        public Double getLon() {
            return lon;
        }

        public Double getLat() {
            return lat;
        }

        public String getCountry() {
            return country;
        }

        public String getProvince() {
            return province;
        }

        public String getCity() {
            return city;
        }
    }

    /**
     * Three tri-state flags read with the same has/get pair, plus ursAppSign, which is null when
     * not given.
     */
    public static class AppConfigWrapper {
        private Boolean showFailToast;
        private Boolean showPayResult;
        private Boolean showPayFullScreen;
        private String ursAppSign;

        public boolean hasShowFailToast() {
            return showFailToast != null;
        }

        public boolean getShowFailToast() {
            return Boolean.TRUE.equals(showFailToast);
        }

        public boolean hasShowPayResult() {
            return showPayResult != null;
        }

        public boolean getShowPayResult() {
            return Boolean.TRUE.equals(showPayResult);
        }

        public boolean hasShowPayFullScreen() {
            return showPayFullScreen != null;
        }

        public boolean getShowPayFullScreen() {
            return Boolean.TRUE.equals(showPayFullScreen);
        }

        public String getUrsAppSign() {
            return ursAppSign;
        }
    }

    /**
     * Its four flags match the four arguments of OnlyForApp.setWebTurboConfig. That method takes
     * all four together, whereas here each flag can be absent on its own.
     */
    public static class WebTurboConfigWrapper {
        private Boolean enableWebViewPrepare;
        private Boolean enableWebResourcePreload;
        private Boolean enableDnsPrefetch;
        private Boolean enableOfflinePkg;

        public boolean hasEnableWebViewPrepare() {
            return enableWebViewPrepare != null;
        }

        public boolean getEnableWebViewPrepare() {
            return Boolean.TRUE.equals(enableWebViewPrepare);
        }

        public boolean hasEnableWebResourcePreload() {
            return enableWebResourcePreload != null;
        }

        public boolean getEnableWebResourcePreload() {
            return Boolean.TRUE.equals(enableWebResourcePreload);
        }

        public boolean hasEnableDnsPrefetch() {
            return enableDnsPrefetch != null;
        }

        public boolean getEnableDnsPrefetch() {
            return Boolean.TRUE.equals(enableDnsPrefetch);
        }

        public boolean hasEnableOfflinePkg() {
            return enableOfflinePkg != null;
        }

        public boolean getEnableOfflinePkg() {
            return Boolean.TRUE.equals(enableOfflinePkg);
        }
    }

    /**
     * The two texts match the firstWarning and secondWarning arguments of
     * OnlyForApp.setSetPwdWarmingTips; either may be null.
     */
    public static class SetPwdWarmingTips {
        private String firstWarning;
        private String secondWarning;

        public String getFirstWarning() {
            return firstWarning;
        }

        public String getSecondWarning() {
            return secondWarning;
        }
    }
}
