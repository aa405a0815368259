/*
 * Wraps the key string that PageLogger sends as "page_key" and that resumePage compares with
 * UnknownPageKey.KEY.
 */
package com.netease.mkey.pagelog.tracker;

import com.netease.mkey.util.JsonUtil;

public class PageKey {

    public transient String key;


    public PageKey(String id) {
        key = id;
    }

    public String toJsonString() {
        return JsonUtil.toJson(this);
    }

}
