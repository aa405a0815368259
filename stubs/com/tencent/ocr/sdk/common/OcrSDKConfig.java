// Stand-in for the Tencent OCR SDK (no registry serves it): the settings of a scan.
package com.tencent.ocr.sdk.common;

public class OcrSDKConfig {
    public OcrType ocrType;
    public OcrModeType modeType;
    public LanguageStyle languageStyle;
    public float compressionRatio;
    public boolean enableQualityValue, retBorderCutImage, retCardNoImage, copyWarn, borderCheckWarn, reshootWarn,
            supportOnlyAlbumMode, openClipImage, openDebugLog, openLog;
    public int autoTimeout;
    public boolean enableReflectDetail;

    public boolean isEnableReflectDetail() {
        return enableReflectDetail;
    }

    public static Builder newBuilder(String secretId, String secretKey, String token) {
        return new Builder();
    }

    public static class Builder {
        private final OcrSDKConfig config = new OcrSDKConfig();

        public Builder setCompressionRatio(float ratio) {
            config.compressionRatio = ratio;
            return this;
        }

        public Builder setOcrType(OcrType type) {
            config.ocrType = type;
            return this;
        }

        public Builder setModeType(OcrModeType type) {
            config.modeType = type;
            return this;
        }

        public Builder setLanguageStyle(LanguageStyle style) {
            config.languageStyle = style;
            return this;
        }

        public Builder setEnableQualityValue(boolean enable) {
            config.enableQualityValue = enable;
            return this;
        }

        public Builder setRetBorderCutImage(boolean ret) {
            config.retBorderCutImage = ret;
            return this;
        }

        public Builder setRetCardNoImage(boolean ret) {
            config.retCardNoImage = ret;
            return this;
        }

        public Builder setCopyWarn(boolean warn) {
            config.copyWarn = warn;
            return this;
        }

        public Builder setBorderCheckWarn(boolean warn) {
            config.borderCheckWarn = warn;
            return this;
        }

        public Builder setReshootWarn(boolean warn) {
            config.reshootWarn = warn;
            return this;
        }

        public Builder setSupportOnlyAlbumMode(boolean only) {
            config.supportOnlyAlbumMode = only;
            return this;
        }

        public Builder setOpenClipImage(boolean open) {
            config.openClipImage = open;
            return this;
        }

        public Builder setAutoTimeout(int timeout) {
            config.autoTimeout = timeout;
            return this;
        }

        public Builder setOpenDebugLog(boolean open) {
            config.openDebugLog = open;
            return this;
        }

        public Builder isOpenLog(boolean open) {
            config.openLog = open;
            return this;
        }

        public OcrSDKConfig build() {
            return config;
        }
    }
}
