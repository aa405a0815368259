package com.netease.mkey.config;

import com.netease.mkey.core.CoreStrings;

/**
 * Written from its callers (no copy stands in the tree): the recharge help pages.
 */
public class DownloadConfig {
    // The server's page; without the server the blank local page is shown.
    public static final String ecardHelpUrl = CoreStrings.getBasePrefix();
    public static final String ecardHelpPageUrl = "about:blank";
}
