/*
 * Unchecked exception with the four usual RuntimeException constructors, each passing its
 * arguments straight to the superclass; @Keep retains the class and constructors during shrinking.
 */
package com.netease.epay.sdk.security.channel;

import androidx.annotation.Keep;

@Keep
public class SecurityException extends RuntimeException {

    @Keep
    public SecurityException() {
        super();
    }

    @Keep
    public SecurityException(String message) {
        super(message);
    }

    @Keep
    public SecurityException(String message, Throwable cause) {
        super(message, cause);
    }

    @Keep
    public SecurityException(Throwable cause) {
        super(cause);
    }
}
