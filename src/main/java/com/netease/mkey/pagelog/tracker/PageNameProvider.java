/*
 * Lets a screen give its page name directly; PageUtils asks for it before reading the name from
 * the PageItem.
 */
package com.netease.mkey.pagelog.tracker;

//页面名称提供者
public interface PageNameProvider extends PageItemProvider {
    String getPageName();
}
