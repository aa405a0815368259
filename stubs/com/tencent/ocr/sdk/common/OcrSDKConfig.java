// Stand-in for the Tencent OCR SDK (no registry serves it): the settings of a scan.
package com.tencent.ocr.sdk.common;

import android.graphics.Point;

public class OcrSDKConfig {
    public OcrType ocrType;
    public OcrModeType modeType;
    public LanguageStyle languageStyle;
    public float compressionRatio;
    public boolean enableQualityValue, retBorderCutImage, retCardNoImage, copyWarn, borderCheckWarn, reshootWarn,
            supportOnlyAlbumMode, openClipImage, openDebugLog, openLog;
    public int autoTimeout;
    public boolean enableReflectDetail, useSystemClip, showPrivacyPolicyDialog, canCancelWaiting, openGzip,
            showBestImgConfirmDialog, useCompressRatioInsteadOfLevel;
    public CompressLevel compressLevel = CompressLevel.NORMAL;
    public Point minCompressSize;
    public int minCompressUpperLimitKb;
    public String licenseFile;

    public enum CompressLevel {
        NORMAL, HIGH
    }

    public boolean isEnableReflectDetail() {
        return enableReflectDetail;
    }

    // auto detection: 1 (the scan fails on its time-out); otherwise 2 (it offers the manual mode)
    public int getModeType() {
        return modeType == OcrModeType.OCR_DETECT_AUTO ? 1 : 2;
    }

    public CompressLevel getCompressLevel() {
        return compressLevel;
    }

    public Point getMinCompressSize() {
        return minCompressSize;
    }

    public int getMinCompressUpperLimitKb() {
        return minCompressUpperLimitKb;
    }

    public float getCompressionRatio() {
        return compressionRatio;
    }

    public boolean isOpenClipImage() {
        return openClipImage;
    }

    public boolean isUseSystemClip() {
        return useSystemClip;
    }

    public boolean isShowPrivacyPolicyDialog() {
        return showPrivacyPolicyDialog;
    }

    public boolean isCanCancelWaiting() {
        return canCancelWaiting;
    }

    public String getLicenseFile() {
        return licenseFile;
    }

    public int getAutoTimeout() {
        return autoTimeout;
    }

    public boolean isOpenDebugLog() {
        return openDebugLog;
    }

    public boolean isOpenGzip() {
        return openGzip;
    }

    public boolean isSupportOnlyAlbumMode() {
        return supportOnlyAlbumMode;
    }

    public boolean isShowBestImgConfirmDialog() {
        return showBestImgConfirmDialog;
    }

    public boolean isUseCompressRatioInsteadOfLevel() {
        return useCompressRatioInsteadOfLevel;
    }

    public static Builder newBuilder(String secretId, String secretKey, String token) {
        // The three credentials are ignored in this stub and the builder starts empty, unlike the
        // SDK, which keeps them for the requests it sends to the OCR service.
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
