/*
 * Keeps process-wide page state in static fields: maps from page name to item and to record time,
 * plus the current, last and pending pages that build previous-page links. Trackers call
 * recordPageItem when a page becomes active and resumePage when it stops being active.
 * recordPageItem stamps the time and updates the chain. resumePage links the page to its
 * predecessor, makes it current and notifies the listener.
 */
package com.netease.mkey.pagelog.tracker;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class PageManager {
    /**
     * Both maps are keyed by page name, as recordPageItem and resumePage store them;
     * removePageItem and findPageItem take the same string.
     */
    public static final Map<String, PageItem> pageItems = new HashMap<>();
    public static final Map<String, Long> pageTimes = new HashMap<>();

    public static PageItem currentPage = null;
    public static PageItem lastPage = null;
    public static PageItem pendingPage = null;
    public static PageListener listener;
    public static boolean initialized;

    /**
     * Example: with lastPage A, an item B with a different id makes pendingPage A and lastPage B.
     * When the new item has the same id as lastPage (a fragment shares its activity's id),
     * lastPage moves to it. The exception is when the current page's predecessor has the old
     * lastPage's name; then lastPage stays.
     */
    public static void updatePageChain(PageItem pageItem) {
        if (pageItem != null && !TextUtils.isEmpty(pageItem.pageName)) {
            if (lastPage == null) {
                lastPage = pageItem;
            } else {
                if (TextUtils.equals(lastPage.pageId, pageItem.pageId)) {
                    PageItem next = lastPage;
                    lastPage = pageItem;
                    // Keep the earlier page when it is already the current page's predecessor
                    if (currentPage != null && currentPage.previousPage != null &&
                            TextUtils.equals(currentPage.previousPage.pageName, next.pageName)) {
                        lastPage = next;
                    }
                } else {
                    pendingPage = lastPage;
                    lastPage = pageItem;
                }
            }
        }
    }

    public static void removePageItem(String pageId) {
        if (!TextUtils.isEmpty(pageId)) {
            pageItems.remove(pageId);
            pageTimes.remove(pageId);
        }
    }

    public static PageItem findPageItem(String pageId) {
        if (!TextUtils.isEmpty(pageId)) {
            return pageItems.get(pageId);
        }
        return null;
    }

    public static PageItem findPreviousPage(PageItem currentPage) {
        // The parameter hides the static field, so the field is written with its class name. The
        // current page's own previousPage is reused only when this is that same page; otherwise
        // the method falls back to pendingPage, which may be null.
        if (PageManager.currentPage != null && TextUtils.equals(PageManager.currentPage.pageId, currentPage.pageId)) {
            return PageManager.currentPage.previousPage;
        } else if (pendingPage != null) {
            return pendingPage;
        }
        return null;
    }

    public static void setListener(PageListener listener) {
        PageManager.initialized = true;
        PageManager.listener = listener;
    }

    public static void recordPageItem(PageItem pageItem) {
        if (!TextUtils.isEmpty(pageItem.pageName)) {
            // resumePage later copies this time into recordedTime.
            pageTimes.put(pageItem.pageName, System.currentTimeMillis());
            pageItems.put(pageItem.pageName, pageItem);
            updatePageChain(pageItem);
        }
    }

    public static void resumePage(PageItem pageItem) {
        if (pageItem == null || TextUtils.isEmpty(pageItem.pageName) || pageItem.pageKey == null) {
            return;
        }
        // An item already stored under this name is not overwritten, so the earlier recordPageItem
        // entry wins.
        if (pageItems.get(pageItem.pageName) == null) {
            pageItems.put(pageItem.pageName, pageItem);
        }
        pageItem.enterTime = System.currentTimeMillis();
        Long recordTime = pageTimes.get(pageItem.pageName);
        if (recordTime != null) {
            pageItem.recordedTime = recordTime;
        }

        // This must run before currentPage is reassigned, because findPreviousPage compares
        // against the old current page.
        pageItem.previousPage = findPreviousPage(pageItem);
        currentPage = pageItem;

        // Pages without a real key, or marked as excluded, are reported as ignored
        if (TextUtils.equals(pageItem.pageKey.key, UnknownPageKey.KEY)
                || pageItem.excluded) {
            // Without a listener the page still becomes current; only the notification is skipped.
            if ((listener != null)) {
                listener.onIgnoredPage(pageItem);
            }
        } else {
            if (listener != null) {
                listener.onPageEntered(pageItem);
            }
        }
    }

}
