/*
 * Activity base class that reports itself to PageManager. onResume records its page item, and
 * onPause passes the item to resumePage, which makes it the current page and notifies the
 * listener. onDestroy removes the item by page name. Unless a subclass overrides createPageItem to
 * give a real key, the page is reported as ignored.
 */
package com.netease.mkey.pagelog.tracker;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public class TrackedActivity extends AppCompatActivity implements PageItemProvider {

    public PageItem pageItem;

    public PageItem createPageItem() {
        return PageUtils.createEmptyPageItem();
    }

    @Override
    public PageItem getPageItem() {
        // The item is built once, on first use. Its pageName comes from the overridable
        // getPageName, which is also the map key used by recordPageItem and onDestroy.
        if (pageItem == null) {
            pageItem = createPageItem();
            pageItem.className = PageUtils.getObjectClassName(this);
            pageItem.pageId = PageUtils.getActivityPageId(this);
            pageItem.pageName = getPageName();
            pageItem.sourceType = "ACTIVITY";
        }
        return pageItem;
    }

    public String getPageName() {
        return PageUtils.getObjectPageId(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d("PageItem", "LogActivity(" + this.getClass().getCanonicalName() + ")" + "-onDestroy");
        PageManager.removePageItem(getPageName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d("PageItem", "LogActivity(" + this.getClass().getCanonicalName() + ")" + "-onPause");
        PageManager.resumePage(getPageItem());
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d("PageItem", "LogActivity(" + this.getClass().getCanonicalName() + ")" + "-onResume");
        PageManager.recordPageItem(getPageItem());
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d("PageItem", "LogActivity(" + this.getClass().getCanonicalName() + ")" + "-onStop");
    }
}
