// Stand-in for the payment SDK's error and performance reporting library (com.netease.epay.lib.sentry),
// which no registry serves: events and transactions are kept in memory and logged, nothing is sent.
package com.netease.epay.lib.sentry;

import java.util.Map;

public class SentrySpan {
    protected final String operation;
    protected final String description;
    protected long startTimestamp;
    protected long timestamp;

    SentrySpan(String operation, String description) {
        this.operation = operation;
        this.description = description;
    }

    public SentrySpan startChild(SentryTransaction transaction, String operation, String description, Map<String, Object> data) {
        return transaction.startChild(operation, description, data);
    }

    public void setStartTimestamp(long startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
