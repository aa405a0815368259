/*
 * Gson model of one package entry from the server's update response. SerializedName ties most
 * fields to their JSON keys. originMd5 and originUrl have no annotation and are read under their
 * field names. usable reads the enable switch, and toMap writes the annotated fields back under
 * their JSON key names as strings.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class OfflinePkgModel implements Serializable {

    @SerializedName("enableSwitch")
    public String switchStatus;

    @Keep
    public String originMd5;

    @Keep
    public String originUrl;

    @SerializedName("patchUrl")
    public String patchUrl;

    @SerializedName("md5")
    public String md5;

    @SerializedName("packageId")
    public String id;

    @SerializedName("packageName")
    public String name;

    @SerializedName("htmlUrl")
    public String htmlUrl;

    @SerializedName("version")
    public int version;

    @SerializedName("patchMd5")
    public String patchMd5;

    @SerializedName("url")
    public String url;

    /**
     * True only for "Y" in any case. Null or any other value means disabled.
     */
    public boolean usable() {
        return "Y".equalsIgnoreCase(this.switchStatus) ? true : false;
    }

    /**
     * A null model gives an empty map. version becomes text, e.g. 3 becomes "3". originMd5 and
     * originUrl are not copied.
     */
    public static Map<String, String> toMap(OfflinePkgModel model) {
        if (model == null) {
            return new HashMap<String, String>();
        }
        Map<String, String> map = new HashMap<>(16);
        map.put("packageId", model.id);
        map.put("packageName", model.name);
        map.put("version", String.valueOf(model.version));
        map.put("url", model.url);
        map.put("md5", model.md5);
        map.put("patchUrl", model.patchUrl);
        map.put("patchMd5", model.patchMd5);
        map.put("enableSwitch", model.switchStatus);
        map.put("htmlUrl", model.htmlUrl);
        return map;
    }

}
