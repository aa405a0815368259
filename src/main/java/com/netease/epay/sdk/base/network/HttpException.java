/*
 * A checked exception carrying only a message; no status code is kept.
 */
package com.netease.epay.sdk.base.network;

/**
 * A reply that is no HTTP success.
 */
public class HttpException extends Exception {
    public HttpException(String message) {
        super(message);
    }
}
