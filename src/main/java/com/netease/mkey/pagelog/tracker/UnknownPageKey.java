/*
 * Placeholder key given out by createEmptyPageItem; resumePage reports pages carrying it as
 * ignored.
 */
package com.netease.mkey.pagelog.tracker;

public class UnknownPageKey extends PageKey {

    public static final String KEY = "-9999";

    public UnknownPageKey() {
        super(KEY);
    }

    @Override
    public String toJsonString() {
        return KEY;
    }
}
