/*
 * Holds a route's type and url, both fixed at construction. It also holds a download url, which
 * stays null until setDownloadUrl is called.
 */
package com.netease.mkey.router;

public class RouterParams {
    private final int type;
    private final String url;
    private String downloadUrl;

    public RouterParams(int type, String url) {
        this.type = type;
        this.url = url;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
