package com.netease.epay.sdk.base.model;

/**
 * How often web pages may call the bridge ("SDK_H5C_HYBRID_CALL_CONFIG"; read by the H5 container).
 */
public class HybridRateLimeConfig {
}
