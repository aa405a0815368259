/*
 * The list of changed configs, null unless set.
 */
package com.netease.epay.sdk.base.qconfig;

import java.util.List;

/**
 * The server's answer to query_config: the configs that changed.
 */
public class ConfigResponse {
    public List<ConfigObj> configInfos;
}
