/*
 * Extends the page key with one extra field, which Gson writes under usage_type beside PageKey's
 * own fields when the key is serialised.
 */
package com.netease.mkey.log.loghub.business;

import com.google.gson.annotations.SerializedName;
import com.netease.mkey.pagelog.tracker.PageKey;

/**
 * The face verification pages' key, with the verification's usage in the page log.
 */
public class FaceDetectParam extends PageKey {

    @SerializedName("usage_type")
    public String usageType;

    public FaceDetectParam(String key, String usageType) {
        super(key);
        this.usageType = usageType;
    }
}
