// Stand-in for the captcha SDK's settings (com.netease.nis.captcha), which no registry serves.
package com.netease.nis.captcha;

public class CaptchaConfiguration {
    public enum LangType {
        LANG_ZH_CN
    }

    public static class Builder {
        private String captchaId;
        private LangType languageType;
        private long timeout;
        private int loadingTextId;
        private CaptchaListener listener;

        public Builder captchaId(String captchaId) {
            this.captchaId = captchaId;
            return this;
        }

        public Builder languageType(LangType languageType) {
            this.languageType = languageType;
            return this;
        }

        public Builder timeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder loadingTextId(int loadingTextId) {
            this.loadingTextId = loadingTextId;
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }
    }
}
