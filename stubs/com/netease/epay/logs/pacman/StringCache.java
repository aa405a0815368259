// Stand-in for the payment SDK's log batching library (com.netease.epay.logs.pacman), which no registry
// serves: messages are kept per action and handed to the action when a batch is full.
package com.netease.epay.logs.pacman;

public abstract class StringCache {
    public abstract long executeInterval();

    public abstract long maxSize();

    public abstract int batchSize();

    public abstract void handleException(Exception e);
}
