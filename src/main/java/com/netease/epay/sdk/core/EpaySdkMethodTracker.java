/*
 * Keeps one process-wide, bounded list of EpaySdkMethod values in call order. Every method is
 * static synchronized and so locks the class, which stops calls from several threads from
 * corrupting the shared list.
 */
package com.netease.epay.sdk.core;

import java.util.ArrayList;
import java.util.List;

/**
 * Records which public methods of the SDK the app called (the latest MAX_RECORDS of them).
 */
public class EpaySdkMethodTracker {
    private static final int MAX_RECORDS = 50;
    private static final List<EpaySdkMethod> calls = new ArrayList<>();

    public static synchronized void recordMethodCall(EpaySdkMethod method) {
        calls.add(method);
        // Dropping the oldest entry keeps the list at MAX_RECORDS at most. The 51st call removes
        // the first record, so the list always holds the newest 50.
        if (calls.size() > MAX_RECORDS) {
            calls.remove(0);
        }
    }

    /**
     * Joins the enum constant names with commas and no spaces, oldest first. An empty list gives
     * an empty string.
     */
    public static synchronized String getInvokedMethodsAsString() {
        StringBuilder sb = new StringBuilder();
        for (EpaySdkMethod method : calls) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(method.name());
        }
        return sb.toString();
    }

    public static synchronized void clearInvokedMethods() {
        calls.clear();
    }
}
