/*
 * Pairs a scene name with the H5 url given for it, with no logic.
 */
package com.netease.epay.sdk.base.model;

/**
 * An H5 page the server names for a scene.
 */
public class H5cRoute {
    public String scene;
    public String url;
}
