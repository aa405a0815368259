package com.netease.epay.sdk.face.model;

/**
 * Reply of "validate_liveness_info_v2.data" (its livenessId is read from the raw body).
 */
public class FaceValidateResp {
}
