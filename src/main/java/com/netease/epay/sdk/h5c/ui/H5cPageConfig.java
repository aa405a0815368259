/*
 * Serializable page settings carried in the activity's intent. The two shared constants give a
 * shown or hidden title bar with default back and close buttons. launch copies them through the
 * package-private constructor, which is the only place the controller id is set.
 */
package com.netease.epay.sdk.h5c.ui;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * How an H5C page is shown: its native title bar (title, back, close), the html it loads in place
 * of a url, the data handed to the page, and the controller that opened it.
 */
public class H5cPageConfig implements Serializable {
    /**
     * These instances are shared, so setting their public fields would change every later page
     * that uses them; launch copies them instead.
     */
    public static final H5cPageConfig NO_TITLE = new H5cPageConfig(false);
    public static final H5cPageConfig DEFAULT_TITLE = new H5cPageConfig(true);

    public boolean titleVisible;
    /**
     * Back is shown by default and close is not.
     */
    public boolean showBack = true;
    public boolean showClose;
    public String title;
    public String html;
    public String pageInitDta;
    private String h5cControllerId;

    public H5cPageConfig(boolean titleVisible) {
        this.titleVisible = titleVisible;
    }

    /**
     * The config must not be null, since each field is read from it directly.
     */
    H5cPageConfig(H5cPageConfig config, String h5cControllerId) {
        this.titleVisible = config.titleVisible;
        this.showBack = config.showBack;
        this.showClose = config.showClose;
        this.title = config.title;
        this.html = config.html;
        this.pageInitDta = config.pageInitDta;
        this.h5cControllerId = h5cControllerId;
    }

    public boolean hasHtml() {
        // An empty string counts as no html, the same as null.
        return !TextUtils.isEmpty(html);
    }

    public boolean hasTitle() {
        return !TextUtils.isEmpty(title);
    }

    public String getH5cControllerId() {
        return h5cControllerId;
    }
}
