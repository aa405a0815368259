/*
 * Unchecked error whose message is the login SDK's result text.
 */
package com.netease.mkey.login;

public class LoginException extends RuntimeException {
    public LoginException(int action, int type, int errorCode, String result) {
        super(result);
    }
}
