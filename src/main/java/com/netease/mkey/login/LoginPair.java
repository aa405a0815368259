/*
 * Holds one serializable request and one response, set by the subclass constructor and read
 * through final getters. toString renders "I[request] O[response]", leaving out a side whose value
 * is null.
 */
package com.netease.mkey.login;

import java.io.Serializable;

public abstract class LoginPair implements Serializable {
    protected Request request;
    protected Response response;

    public final Request getRequest() {
        return this.request;
    }

    public final Response getResponse() {
        return this.response;
    }

    protected LoginPair(Request req, Response resp) {
        this.request = req;
        this.response = resp;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        if (this.request != null) {
            sb.append("I[");
            sb.append(this.request);
            sb.append("]");
        }

        if (this.response != null) {
            // The space is added only when the request part was already written.
            if (sb.length() > 0) {
                sb.append(" ");
            }

            sb.append("O[");
            sb.append(this.response);
            sb.append("]");
        }

        return sb.toString();
    }

    public interface Request extends Serializable {
    }

    public interface Response extends Serializable {
    }
}
