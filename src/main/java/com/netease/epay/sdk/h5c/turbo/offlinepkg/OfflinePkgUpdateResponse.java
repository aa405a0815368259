/*
 * Gson-mapped response of the offline package update check, carrying the package list, a switch
 * flag and preload config.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.h5c.WebTurboConfig;

import java.util.List;

@Keep
public class OfflinePkgUpdateResponse {

    @SerializedName("packageList")
    public List<OfflinePkgModel> packageList;

    @SerializedName("enableSwitch")
    public String switchStatus;

    @SerializedName("h5cPreloadConfig")
    public WebTurboConfig config;

    /**
     * Only "N", case-insensitive, counts as disabled. A null or any other value leaves the feature
     * enabled.
     */
    public boolean disable() {
        return "N".equalsIgnoreCase(switchStatus);
    }

}
