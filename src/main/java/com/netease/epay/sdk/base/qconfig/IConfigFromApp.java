/*
 * A single lookup by key that returns the app's config object.
 */
package com.netease.epay.sdk.base.qconfig;

/**
 * The app's "ConfigForSDK": configs the app gives the SDK by key.
 */
public interface IConfigFromApp {
    ConfigResponseFromApp queryConfig(String key);
}
