/*
 * Two separate steps: a data point becomes its JSON text, and any string's UTF-8 bytes go through
 * SdkBase64.
 */
package com.netease.epay.sdk.base.util;

import com.netease.epay.sdk.base.datacoll.DataPoint;

import java.nio.charset.StandardCharsets;

/**
 * The analytics payload: a data point as JSON, then Base64 for the post.
 */
public class LoghubUtil {

    public static String buildData(DataPoint dataPoint) {
        return dataPoint.toJson().toString();
    }

    public static String buildEncryptedData(String data) {
        // Null data throws NullPointerException before encoding.
        return SdkBase64.encode(data.getBytes(StandardCharsets.UTF_8));
    }
}
