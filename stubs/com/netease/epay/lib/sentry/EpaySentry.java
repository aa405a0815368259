// Stand-in for the payment SDK's error and performance reporting library (com.netease.epay.lib.sentry),
// which no registry serves: events and transactions are kept in memory and logged, nothing is sent.
package com.netease.epay.lib.sentry;

import java.util.ArrayList;
import java.util.List;

public class EpaySentry {
    private static ILogger logger;
    private static SentryOptions options;
    private static SentryTags globalTags;
    private static final List<Object> captured = new ArrayList<>();

    public interface ILogger {
        void d(String tag, String msg);

        void i(String tag, String msg);

        void e(String tag, String msg);

        void w(String tag, String msg);
    }

    public static synchronized void init(SentryOptions sentryOptions, ILogger sentryLogger, SentryTags tags) {
        options = sentryOptions;
        logger = sentryLogger;
        globalTags = tags;
    }

    public static synchronized void captureEvent(SentryEvent event) {
        captured.add(event);
        if (logger != null) {
            logger.i("EpaySentry", "event " + event);
        }
    }

    public static SentryTransaction startTransaction(String name, String operation) {
        return new SentryTransaction(name, operation);
    }

    public static synchronized void captureTransaction(SentryTransaction transaction) {
        captured.add(transaction);
        if (logger != null) {
            logger.i("EpaySentry", "transaction " + transaction);
        }
    }
}
