/*
 * A page first checks a server code with isRedirectOccur and then acts on it with handleRedirect.
 */
package com.netease.epay.sdk.base.util;

/**
 * A page that sends the user elsewhere when the server answers with certain codes.
 */
public interface RedirectHandler {
    boolean isRedirectOccur(String customerCode);

    void handleRedirect(String customerCode, String url);
}
