/*
 * A single list of url strings, null unless set.
 */
package com.netease.epay.sdk.base.qconfig;

import java.util.List;

/**
 * A config the app gives the SDK: the urls its security channel covers.
 */
public class ConfigResponseFromApp {
    public List<String> securityUrls;
}
