/*
 * A Watch subclass built through ExpandBuilder, which collects key-value pairs in insertion order
 * and hands them to the new instance.
 */
package com.netease.epay.sdk.datac;

import com.netease.epay.sdk.datac.soldier.Watch;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A report with expand data of its own (sent as tags).
 */
public class ExpandWatch extends Watch {
    private final Map<String, Object> expandMap;

    private ExpandWatch(ExpandBuilder builder) {
        super(builder);
        // The builder's map itself is kept, not a copy, so later expand calls on the same builder
        // also show up here.
        expandMap = builder.expandMap;
    }

    public Map<String, Object> getExpandMap() {
        return expandMap;
    }

    public static class ExpandBuilder extends SWBuilder {
        private final Map<String, Object> expandMap = new LinkedHashMap<>();

        public ExpandBuilder expand(String key, Object value) {
            expandMap.put(key, value);
            return this;
        }

        @Override
        public Watch build() {
            // Overriding build is what makes this builder produce an ExpandWatch instead of a
            // plain Watch.
            return new ExpandWatch(this);
        }
    }
}
