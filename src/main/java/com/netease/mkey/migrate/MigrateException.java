/*
 * An unchecked exception that carries only a message, which it passes unchanged to
 * IllegalStateException.
 */
package com.netease.mkey.migrate;

// Written from its callers: a failure of the move whose message is meant for the user.
public class MigrateException extends IllegalStateException {
    public MigrateException(String message) {
        super(message);
    }
}
