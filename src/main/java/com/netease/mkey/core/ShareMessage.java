/*
 * A holder with public, writable fields and no checks; the fixed serialVersionUID lets serialized
 * copies be read back while the field set stays compatible.
 */
package com.netease.mkey.core;

import java.io.Serializable;

/**
 * What a web page to share is opened with: its address, title, description and icon, whether it
 * may be shared, and where it was opened from.
 */
public class ShareMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String url;
    public String iconUrl;
    public String description;
    public String title;
    public boolean sharable;
    public String source;
}
