/*
 * Holds the fields of an update-check reply as Gson maps them. Each public field takes the JSON
 * key named in its SerializedName, so renaming a Java field leaves parsing intact, while changing
 * a key string stops that field from being filled.
 */
package com.netease.mkey.core;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Written from its callers (the settings list): the server's answer to an update check. Status 0
 * means up to date, 1 an update; the download fields give a second way to fetch it.
 */
public class UpdateInfo {
    @Expose @SerializedName("status") public int status;
    @Expose @SerializedName("version") public int version;
    @Expose @SerializedName("message") public String message;
    @Expose @SerializedName("update_message") public String updateMessage;
    @Expose @SerializedName("apk_url") public String apkUrl;
    @Expose @SerializedName("download_url") public String downloadUrl;
    @Expose @SerializedName("download_message") public String downloadMessage;
}
