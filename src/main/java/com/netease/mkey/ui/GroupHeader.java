/*
 * Plain mutable holder for a title, a date string and a colour resource id.
 */
package com.netease.mkey.ui;

/**
 * Written from its callers (no copy stands in the tree): a day's header in the event alarm list.
 */
class GroupHeader {
    CharSequence title;
    String date;
    int colorRes;
}
