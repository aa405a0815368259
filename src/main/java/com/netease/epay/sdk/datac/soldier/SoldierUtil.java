/*
 * Builds the array text by hand, without parsing or checking the messages.
 */
package com.netease.epay.sdk.datac.soldier;

import java.util.List;

/**
 * Joins batched reports (each a JSON object) into the one JSON array that is uploaded.
 */
public class SoldierUtil {
    public static String combineSoldier(List<String> messages) {
        StringBuilder sb = new StringBuilder("[");
        for (String message : messages) {
            // A length above 1 means an item already follows the opening bracket, so commas go
            // only between items; e.g. ["a","b"] gives "[a,b]", and an empty list gives "[]".
            if (sb.length() > 1) {
                sb.append(',');
            }
            sb.append(message);
        }
        return sb.append(']').toString();
    }
}
