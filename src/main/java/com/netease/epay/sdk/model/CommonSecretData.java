/*
 * Deserialized list of secrets, each entry pairing a business type with its secret.
 */
package com.netease.epay.sdk.model;

import java.util.List;

/**
 * The server's secrets for the SDK's businesses.
 */
public class CommonSecretData {
    public List<Secret> sdkSecretInfoList;

    public static class Secret {
        public String businessType;
        public String secret;
    }
}
