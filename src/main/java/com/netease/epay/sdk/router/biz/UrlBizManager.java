/*
 * Holds one shared instance, reached through getInst, whose handleBiz answers false for every
 * activity and URL, so a caller never has a link taken over here.
 */
package com.netease.epay.sdk.router.biz;

import androidx.fragment.app.FragmentActivity;

/**
 * The business handlers an outer link may be meant for. None is named in the SDK: every link is
 * left to the web page.
 */
public class UrlBizManager {
    private static final UrlBizManager INST = new UrlBizManager();

    public static UrlBizManager getInst() {
        return INST;
    }

    public boolean handleBiz(FragmentActivity activity, String url) {
        return false;
    }
}
