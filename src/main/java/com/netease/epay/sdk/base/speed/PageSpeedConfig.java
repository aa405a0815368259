/*
 * Public fields filled from the config; both API lists start empty, so they are non-null unless
 * something assigns null.
 */
package com.netease.epay.sdk.base.speed;

import java.util.ArrayList;
import java.util.List;

/**
 * The speed measuring of one business: its page and the APIs it waits for (required and optional).
 */
public class PageSpeedConfig {
    public String page;
    public List<String> apiList = new ArrayList<>();
    public List<String> optApiList = new ArrayList<>();
}
