/*
 * Holds the tracking state for one screen instance: PageManager fills in the times and the
 * previous-page link, and the tracked activity or fragment fills in the names and ids.
 */
package com.netease.mkey.pagelog.tracker;

public class PageItem {

    public PageKey pageKey;
    public String pageName;
    public String pageId;
    public String className;
    public String sourceType;
    /**
     * Long.MAX_VALUE means not yet set. resumePage always sets enterTime, but sets recordedTime
     * only when recordPageItem stored a time under this page name.
     */
    public long recordedTime = Long.MAX_VALUE;
    public long enterTime = Long.MAX_VALUE;
    public PageItem previousPage;
    public boolean excluded;

    public PageItem(PageKey pageKey) {
        this.pageKey = pageKey;
    }
}
