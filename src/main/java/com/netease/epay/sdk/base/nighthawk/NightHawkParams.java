/*
 * One monitor report built as a JSON object that callers fill through toJSONObject. sign then
 * MD5-digests the current JSON text, encrypts the digest with the given public key, and adds the
 * result as "sign".
 */
package com.netease.epay.sdk.base.nighthawk;

import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.RSA;

import org.json.JSONObject;

/**
 * The fields of one monitor report; signing adds the digest of the fields encrypted with the
 * server's public key.
 */
public class NightHawkParams {
    private final JSONObject params = new JSONObject();

    public boolean sign(String publicKey) {
        // The digest covers the JSON at this moment: fields added later are not covered, and a
        // second call also digests the earlier "sign" field.
        String sign = RSA.encode(publicKey, DigestUtil.getMD5(params.toString()));
        // If encryption fails, nothing is added and false is returned.
        if (sign == null) {
            return false;
        }
        LogicUtil.jsonPut(params, "sign", sign);
        return true;
    }

    public JSONObject toJSONObject() {
        return params;
    }
}
