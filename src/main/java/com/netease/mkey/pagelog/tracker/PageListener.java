package com.netease.mkey.pagelog.tracker;

//页面监听者
public interface PageListener {
    //页面进入
    void onPageEntered(PageItem pageItem);

    //被忽略的页面进入
    void onIgnoredPage(PageItem pageItem);
}
