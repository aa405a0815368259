/*
 * Routing rule contract: matches tests the data, handle acts on it, and parse turns it into
 * RouterParams.
 */
package com.netease.mkey.router;

public interface RouteRule<T> {

    boolean matches(T data);

    void handle(T data);

    RouterParams parse(T data);

}
