/*
 * Gson-mapped block-update notice whose flags are plain strings; isEnabled is true only for the
 * exact string "1", and isValid requires a non-empty target_url.
 */
package com.netease.mkey.migrate.bean;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UpdateBlockConfig {
    /**
     * title : string
     * describe : string
     * button_title : string
     * target_url : string
     * android : 0	//0：不是，1.是
     */

    @SerializedName("title")
    @Expose
    public String title;
    @SerializedName("describe")
    @Expose
    public String describe;
    @SerializedName("button_title")
    @Expose
    public String button_title;
    @SerializedName("target_url")
    @Expose
    public String target_url;
    @SerializedName("android")
    @Expose
    public String android;


    public static UpdateBlockConfig createInvalidInstance() {
        // All fields stay null, so both isEnabled and isValid return false.
        return new UpdateBlockConfig();
    }

    public boolean isEnabled() {
        return "1".equals(android);
    }

    public boolean isValid() {
        return !TextUtils.isEmpty(target_url);
    }
}
