package com.netease.epay.sdk.base_pay.model;

/**
 * Why the recommended way to pay cannot be used.
 */
public class RecommendPayMethodUnusableInfo {
}
