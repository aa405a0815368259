// Stand-in for the payment SDK's error and performance reporting library (com.netease.epay.lib.sentry),
// which no registry serves: events and transactions are kept in memory and logged, nothing is sent.
package com.netease.epay.lib.sentry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SentryTransaction extends SentrySpan {
    private final SentryTags tags = new SentryTags();
    private final Map<String, Number> measurements = new HashMap<>();
    private final List<SentrySpan> spans = new ArrayList<>();
    private String status;

    SentryTransaction(String name, String operation) {
        super(operation, name);
    }

    public SentrySpan startChild(String operation, String description, Map<String, Object> data) {
        SentrySpan span = new SentrySpan(operation, description);
        spans.add(span);
        return span;
    }

    public void addMeasurement(String name, Number value) {
        measurements.put(name, value);
    }

    public SentryTags getTags() {
        return tags;
    }

    public void finish(String status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return description + " " + status + " " + measurements + " " + tags;
    }
}
