// Stand-in for the URS login SDK's product config (com.netease.loginapi), which no registry serves: it holds
// what the app and the SDK set; the SDK's sign-in would fill the signed-in account and token.
package com.netease.loginapi;

import com.netease.loginapi.privacy.PrivacyLevel;

public class NEConfig {
    private String product;
    private PrivacyLevel privacyLevel;
    private String serverPublicKey;
    private String clientPrivateKey;
    private String androidId;
    private String imei;
    private String macAddress;
    private String appId;
    private String key;
    private String ssn;
    private String token;

    public String getProduct() {
        return product;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getAppId() {
        return appId;
    }

    public String getKey() {
        return key;
    }

    public String getSSN() {
        return ssn;
    }

    public String getToken() {
        return token;
    }

    public void setAppIdAndKeyInner(String appId, String key) {
        this.appId = appId;
        this.key = key;
    }

    public static class NEConfigBuilder {
        private final NEConfig config = new NEConfig();

        public NEConfigBuilder product(String product) {
            config.product = product;
            return this;
        }

        public NEConfigBuilder setPrivacyLevel(PrivacyLevel level) {
            config.privacyLevel = level;
            return this;
        }

        public NEConfigBuilder ursServerPublicKey(String key) {
            config.serverPublicKey = key;
            return this;
        }

        public NEConfigBuilder ursClientPrivateKey(String key) {
            config.clientPrivateKey = key;
            return this;
        }

        public NEConfig build() {
            return config;
        }
    }
}
