/*
 * The factory only records the type. Whatever the type, titleFirstPage stays null and
 * isShowNameFirstPage stays true until a caller changes them.
 */
package com.netease.epay.sdk.tconfig;

/**
 * How an add-card flow looks, by the type its controller was started with: the guide on the first
 * page and whether the name is asked there.
 */
public class AddCardConfig {
    public int type;
    public String titleFirstPage;
    public boolean isShowNameFirstPage = true;

    public static AddCardConfig getAddCardConfigByType(int type) {
        AddCardConfig config = new AddCardConfig();
        config.type = type;
        return config;
    }
}
