/*
 * Unchecked IllegalStateException subclass that carries only a message string.
 */
package com.netease.mkey.sync;

public class SyncStateException extends IllegalStateException {
    public SyncStateException(String s) {
        super(s);
    }
}
