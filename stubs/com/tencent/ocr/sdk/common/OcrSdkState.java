// Stand-in for the Tencent OCR SDK's request state (no registry serves it): the cloud credentials and
// the per-card request options the kit was set up with, and the hosts already found reachable.
package com.tencent.ocr.sdk.common;

import com.tencent.ocr.sdk.entity.IdCard;

import java.util.HashSet;

public class OcrSdkState {
    public static final class holder {
        public static final OcrSdkState state = new OcrSdkState();
    }

    public Config config = new Config();
    public HashSet<String> hostCache;

    public static class Config {
        public String secretId, secretKey, tempToken, action, ocrType;
        public IdCard idCard = new IdCard();
        public MlIdCard mlIdCard = new MlIdCard();
        public BankCard bankCard = new BankCard();
        public BusinessCard businessCard = new BusinessCard();

        public String getSecretId() {
            return secretId;
        }

        public String getSecretKey() {
            return secretKey;
        }

        public String getTempToken() {
            return tempToken;
        }

        public String getAction() {
            return action;
        }

        public String getOcrType() {
            return ocrType;
        }

        public IdCard getIdCard() {
            return idCard;
        }

        public MlIdCard getMlIdCard() {
            return mlIdCard;
        }

        public BankCard getBankCard() {
            return bankCard;
        }

        public BusinessCard getBusinessCard() {
            return businessCard;
        }
    }

    public static class MlIdCard {
        public boolean mlRetImage;

        public boolean isMlRetImage() {
            return mlRetImage;
        }
    }

    public static class BankCard {
        public boolean retBorderCutImage, retCardNoImage, enableQualityValue;

        public boolean isRetBorderCutImage() {
            return retBorderCutImage;
        }

        public boolean isRetCardNoImage() {
            return retCardNoImage;
        }

        public boolean isEnableQualityValue() {
            return enableQualityValue;
        }
    }

    public static class BusinessCard {
        public String retImageType;

        public String getRetImageType() {
            return retImageType;
        }
    }
}
