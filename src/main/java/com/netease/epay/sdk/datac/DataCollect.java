/*
 * Collects name and value pairs for one category and label, and hands them to
 * DATrackUtil.trackEvent only when push is called.
 */
package com.netease.epay.sdk.datac;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** @exclude */
public class DataCollect {

    /**
     * A concurrent map, so appends from several threads do not corrupt it; a repeated name
     * overwrites its earlier value.
     */
    private Map<String,String> maps = null;

    private String category;

    private String label;
    /**
     * 构造函数
     *
     * @param category 类别
     * @param label    标签
     */
    public DataCollect (String category , String label) {
        this.category = category;
        this.label = label;
        maps = new ConcurrentHashMap <String,String>(10);
    }

    /**
     * 追加收集项
     */
    public DataCollect append(String name , String value) {
        this.maps.put(name,value);
        return this;
    }

    /**
     * 最后调用的方法,不调用push,不会被提交统计;
     */
    public void push(String action) {
        Map <String, String> datas = null;
        if (this.maps.size() > 0) {
            datas = this.maps;
            // A fresh map is swapped in, so each push sends only the pairs appended since the last
            // push; with none appended, null is sent instead of an empty map.
            maps = new ConcurrentHashMap<String,String>(10);
        }

        DATrackUtil.trackEvent(action,category,label,datas);
    }
}
