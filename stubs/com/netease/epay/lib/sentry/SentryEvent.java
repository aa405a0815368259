// Stand-in for the payment SDK's error and performance reporting library (com.netease.epay.lib.sentry),
// which no registry serves: events and transactions are kept in memory and logged, nothing is sent.
package com.netease.epay.lib.sentry;

import java.util.HashMap;

public class SentryEvent {
    private SentryLevel level;
    private String release;
    private String dist;
    private HashMap<String, Object> extra;
    private SentryTags tags;
    private Message message;
    private Exception exception;

    public static class Message {
        private String message;

        public Message setMessage(String message) {
            this.message = message;
            return this;
        }

        @Override
        public String toString() {
            return message;
        }
    }

    public SentryEvent setLevel(SentryLevel level) {
        this.level = level;
        return this;
    }

    public SentryEvent setRelease(String release) {
        this.release = release;
        return this;
    }

    public SentryEvent setDist(String dist) {
        this.dist = dist;
        return this;
    }

    public SentryEvent setExtra(HashMap<String, Object> extra) {
        this.extra = extra;
        return this;
    }

    public SentryEvent setTags(SentryTags tags) {
        this.tags = tags;
        return this;
    }

    public SentryEvent setMessage(Message message) {
        this.message = message;
        return this;
    }

    public SentryEvent setException(Exception exception) {
        this.exception = exception;
        return this;
    }

    @Override
    public String toString() {
        return level + " " + message + " " + tags + (exception != null ? " " + exception : "");
    }
}
