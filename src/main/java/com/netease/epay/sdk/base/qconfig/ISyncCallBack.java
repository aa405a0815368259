/*
 * Its one method hands over the synchronised SdkDmConfigs; no failure callback is declared.
 */
package com.netease.epay.sdk.base.qconfig;

/**
 * Told when the configs were synchronised with the server.
 */
public interface ISyncCallBack {
    void success(SdkDmConfigs sdkDmConfigs);
}
