/*
 * Plain holder of the upload reply. The flat fields identify the order and carry the provider's
 * start parameters, while sdkConfig groups the options that tune the provider's SDK screen.
 */
package com.netease.epay.sdk.face.model;

/**
 * Reply of "upload_identity.data": the order of this verification and what the face provider's
 * SDK (or, for H5, its page) needs to start.
 */
public class UploadIndifityResp {
    public String orderNo;
    public String channel;
    public String faceUrl;
    public String faceId;
    public String appId;
    public String nonce;
    public String userId;
    public String sign;
    public String license;
    public WBFaceSdkConfig sdkConfig;

    /**
     * Flags and uiType that are never set stay false and 0, and strings that are never set stay
     * null.
     */
    public static class WBFaceSdkConfig {
        public boolean abroad;
        public boolean videoUpload;
        public boolean playVoice;
        public boolean videoCheck;
        public int uiType;
        public String colorMode;
        public String wbFaceVerifyLanguage;
        public String compareType;
        public String customerTipsInLive;
        public String customerTipsInUpload;
        public String customerLongTip;
        public String dialogTitle;
        public String dialogText;
        public String dialogYes;
        public String dialogNo;
    }
}
