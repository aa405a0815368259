/*
 * Holds the face-detect page url and its message as plain strings, with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * The risk face check's challenge: the page to open and its message.
 */
public class RiskVerify {
    public String riskVerifyFaceDetectUrl;
    public String riskVerifyFaceDetectMsg;
}
