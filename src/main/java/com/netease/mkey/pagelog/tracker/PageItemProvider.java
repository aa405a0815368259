/*
 * Lets a screen hand its PageItem to PageUtils and to the trackers.
 */
package com.netease.mkey.pagelog.tracker;

//页面项目提供者
public interface PageItemProvider {
    PageItem getPageItem();
}
