/*
 * Chained setters fill the builder's fields, and build creates a DataPoint from them. The builder
 * can be reused, since each build copies the current attributes.
 */
package com.netease.epay.sdk.base.datacoll;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds a DataPoint.
 */
public abstract class DataPointWrapper {
    protected String category;
    protected String label;
    protected String eventId;
    protected final Map<String, String> attrs = new HashMap<>();

    public DataPointWrapper category(String category) {
        this.category = category;
        return this;
    }

    public DataPointWrapper label(String label) {
        this.label = label;
        return this;
    }

    public DataPointWrapper eventId(String eventId) {
        this.eventId = eventId;
        return this;
    }

    public DataPointWrapper attrs(Map<String, String> attrs) {
        // Merges rather than replaces: keys already present are overwritten by the new map, and a
        // null map is ignored.
        if (attrs != null) {
            this.attrs.putAll(attrs);
        }
        return this;
    }

    public DataPointWrapper appendAttrs(String key, String value) {
        attrs.put(key, value);
        return this;
    }

    public DataPoint build() {
        return new DataPoint(category, label, eventId, attrs);
    }
}
