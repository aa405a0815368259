/*
 * Builds one id for a phone change by putting the session id in front of a random UUID.
 */
package com.netease.epay.sdk.rephone;

import java.util.UUID;

/**
 * The uuid that ties the steps of one phone change together (the identity checks and the binding).
 */
public class StringUtils {

    public static String generateUuid(String sessionId) {
        // With a null session id the result is only the 32 hex digits of the dashless UUID.
        return (sessionId != null ? sessionId : "") + UUID.randomUUID().toString().replace("-", "");
    }
}
