/*
 * A checked exception that carries its reason twice: as the exception message through super, and
 * in its own field, which getReason returns.
 */
package com.netease.mkey.core;

/**
 * Written from its caller (no copy stands in the tree): an input that failed its check, with the
 * message shown to the user.
 */
public class ValidationException extends Exception {
    private final String reason;

    public ValidationException(String reason) {
        super(reason);
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
