/*
 * One row in the SDK database, keyed by config_key. It is also the JSON shape of a config entry:
 * SerializedName maps configKey, configValue and configValueHash onto key, val and hash.
 */
package com.netease.epay.sdk.base.qconfig;

import com.google.gson.annotations.SerializedName;
import com.netease.epay.sdk.base.db.DataSupport;
import com.netease.epay.sdk.base.db.anno.PrimaryKey;

/**
 * A remote config entry (key, value and the value's hash), kept in the SDK's database.
 */
public class ConfigObj extends DataSupport {
    @PrimaryKey("config_key")
    @SerializedName("configKey")
    public String key;
    @SerializedName("configValue")
    public String val;
    @SerializedName("configValueHash")
    public String hash;

    /**
     * Gson can use this no-argument constructor to create empty instances before filling the
     * fields.
     */
    public ConfigObj() {
    }

    public ConfigObj(String key, String val, String hash) {
        this.key = key;
        this.val = val;
        this.hash = hash;
    }
}
