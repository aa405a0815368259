/*
 * The package-private fields are filled in the constructor's order of url, path, mimeType and
 * sign, so every call must keep the arguments in that order.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

/**
 * One file of an offline package as its manifest lists it: the url it serves, its path in the
 * package, its mime type and its md5 sign.
 */
class WebResourceModel {
    String url;
    String path;
    String mimeType;
    String sign;

    WebResourceModel(String url, String path, String mimeType, String sign) {
        this.url = url;
        this.path = path;
        this.mimeType = mimeType;
        this.sign = sign;
    }
}
