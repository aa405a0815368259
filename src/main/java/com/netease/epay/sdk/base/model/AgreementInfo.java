package com.netease.epay.sdk.base.model;

/**
 * An agreement of an auto-renewal (read by the renewal pages).
 */
public class AgreementInfo {
}
