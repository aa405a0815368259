package com.netease.mkey.setting;

/**
 * Server addresses; the base points at this machine.
 */
public class URLs {
    public static final String giftListUrl = "http://127.0.0.1/static/gift_getlist";
}
