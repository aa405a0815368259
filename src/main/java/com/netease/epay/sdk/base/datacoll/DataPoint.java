/*
 * Snapshot of one event: the attributes are copied and the time is taken at construction, so later
 * changes to a builder's map do not reach it.
 */
package com.netease.epay.sdk.base.datacoll;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One analytics event: category, label, event id and its attributes.
 */
public class DataPoint {
    public final String category;
    public final String label;
    public final String eventId;
    public final Map<String, String> attrs;
    public final long time;

    public DataPoint(String category, String label, String eventId, Map<String, String> attrs) {
        this.category = category;
        this.label = label;
        this.eventId = eventId;
        this.attrs = attrs != null ? new HashMap<>(attrs) : new HashMap<String, String>();
        this.time = System.currentTimeMillis();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // Failures here are swallowed, returning whatever was added before the error.
        try {
            // JSONObject.put with a null value removes the key, so a null category, label or
            // eventId is left out of the JSON.
            json.put("category", category);
            json.put("label", label);
            json.put("eventId", eventId);
            json.put("attributes", new JSONObject(attrs));
            json.put("time", time);
        } catch (Exception ignored) {
        }
        return json;
    }
}
