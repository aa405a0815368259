/*
 * Plain holder filled from the main config reply. Every field is an object type and may be null,
 * including faceDegrade: as a boxed Boolean, an absent value stays null rather than false.
 */
package com.netease.epay.sdk.face.model;

/**
 * Reply of "faceDetect_main_config.data": the face provider the server suggests, the liveness
 * settings, the agreement to show and whether face is degraded.
 */
public class FaceMain {
    public String suggestChannel;
    public String livenessSeq;
    public String livenessLevel;
    public String hackThreshold;
    public String detectTimeout;
    public String checkType;
    public AgreementInfo agreementInfo;
    public Boolean faceDegrade;

    public static class AgreementInfo {
        public String agreementContent;
        public String agreementAddress;
        public String agreementTitle;
    }
}
