/*
 * Collects account and key state as strings for sync and serialises it to one flat JSON object.
 * Most setters hex-encode their value through encodeValue (times go through encodeTime, and lists
 * and maps become JSON first). toJson also hex-encodes every key name. Fields left null or set to
 * an empty value are left out of the output. The last call to a setter wins, except that null or
 * empty lists, maps and credentials leave the earlier value in place.
 */
package com.netease.mkey.sync;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.util.JsonUtil;
import com.netease.mkey.widget.CommonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncData {

    /**
     * Each field holds its value already encoded, or null when unset; serverKeySpec and
     * showAliasFirst are stored as given, without hex encoding.
     */
    private String appSn, ekeySn, ekeySeed, timeRefreshedTo, timeUsed, timeRefreshed, serverTimeOffset,
            primaryUrsSignature, ursListOrder, loginDeviceInfo, blurredMobileNum, changingMobileNum, changeMobileNumAccomplishTime,
            newBlurredMobileNum, bindingChanged, gameLockEverUsed, selectedProduct, ursToken, ursAlias, serverKeySpec, showAliasFirst;

    /**
     * Builds a map keyed by hex-encoded field names, skips empty values, and serialises the map
     * with an explicit Map<String,String> type.
     */
    public String toJson() {
        Map<String, String> map = new HashMap<String, String>();
        putIfNotEmpty(map, "appSn", appSn);
        putIfNotEmpty(map, "ekeySn", ekeySn);
        putIfNotEmpty(map, "ekeySeed", ekeySeed);
        putIfNotEmpty(map, "timeRefreshedTo", timeRefreshedTo);
        putIfNotEmpty(map, "timeUsed", timeUsed);
        putIfNotEmpty(map, "timeRefreshed", timeRefreshed);
        putIfNotEmpty(map, "serverTimeOffset", serverTimeOffset);

        putIfNotEmpty(map, "primaryUrsSignature", primaryUrsSignature);
        putIfNotEmpty(map, "ursListOrder", ursListOrder);
        putIfNotEmpty(map, "loginDeviceInfo", loginDeviceInfo);
        putIfNotEmpty(map, "blurredMobileNum", blurredMobileNum);
        putIfNotEmpty(map, "changingMobileNum", changingMobileNum);
        putIfNotEmpty(map, "changeMobileNumAccomplishTime", changeMobileNumAccomplishTime);
        putIfNotEmpty(map, "newBlurredMobileNum", newBlurredMobileNum);
        putIfNotEmpty(map, "bindingChanged", bindingChanged);
        putIfNotEmpty(map, "gameLockEverUsed", gameLockEverUsed);
        putIfNotEmpty(map, "selectedProduct", selectedProduct);
        putIfNotEmpty(map, "ursToken", ursToken);
        putIfNotEmpty(map, "ursAlias", ursAlias);
        putIfNotEmpty(map, "serverKeySpec", serverKeySpec);
        putIfNotEmpty(map, "showAliasFirst", showAliasFirst);

        return JsonUtil.toJsonWithType(map, new TypeToken<Map<String, String>>() {
        });
    }

    /**
     * Null and empty strings are both skipped, so an unset field never appears as a key.
     */
    private void putIfNotEmpty(Map<String, String> map, String key, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        map.put(encodeKey(key), value);
    }

    private String encodeKey(String key) {
        // getBytes uses the platform default charset; the plain ASCII key names give the same
        // bytes under UTF-8 or Latin-1 defaults.
        return CommonUtils.bytesToHex(key.getBytes());
    }

    /**
     * A null time stays null, so the field is left out; otherwise the decimal digits of the millis
     * are hex-encoded, so 0L becomes the encoding of "0".
     */
    private String encodeTime(Long millis) {
        if (millis == null) {
            return null;
        }
        return encodeValue(String.valueOf(millis));
    }

    private String encodeValue(String value) {
        // Returns null for null or empty input, and toJson then skips that field; a setter called
        // with an empty string therefore clears a field set earlier.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        return CommonUtils.bytesToHex(value.getBytes());
    }

    public void setAppSn(String string) {
        appSn = encodeValue(string);
    }

    public void setBindingChanged(boolean b) {
        // Booleans are stored as the encoding of "1" or "0", so false is still written and not
        // left out.
        bindingChanged = encodeValue(b ? "1" : "0");
    }

    public void setBlurredMobileNum(String string) {
        blurredMobileNum = encodeValue(string);
    }

    public void setChangeMobileNumAccomplishTime(Long lon) {
        changeMobileNumAccomplishTime = encodeTime(lon);
    }

    public void setChangingMobileNum(boolean b) {
        changingMobileNum = encodeValue(b ? "1" : "0");
    }

    public void setEkeySeed(String string) {
        ekeySeed = encodeValue(string);
    }

    public void setEkeySn(String string) {
        ekeySn = encodeValue(string);
    }

    public void setGameLockEverUsed(List<String> accounts) {
        // A null or empty list leaves the field unchanged, so gameLockEverUsed is left out of the
        // output unless it was set earlier.
        if (accounts != null && !accounts.isEmpty()) {
            gameLockEverUsed = encodeValue(JsonUtil.listToJsonArray(accounts, new TypeToken<List<String>>() {
            }));
        }
    }

    public void setLoginDeviceInfo(EkeyDb.SignedCredential signedCredential) {
        if (signedCredential == null) {
            return;
        }
        // Joins the account and the hex form of the signature into one account:hex string, then
        // encodes the whole string.
        loginDeviceInfo = encodeValue(signedCredential.account + ":" + CommonUtils.bytesToHex(signedCredential.signature));
    }

    public void setNewBlurredMobileNum(String string) {
        newBlurredMobileNum = encodeValue(string);
    }

    public void setPrimaryUrsSignature(String string) {
        primaryUrsSignature = encodeValue(string);
    }

    public void setSelectedProduct(String string) {
        selectedProduct = encodeValue(string);
    }

    public void setServerKeySpec(String str) {
        // Stored as given; toJson still skips it when it is null or empty.
        serverKeySpec = str;
    }

    public void setServerTimeOffset(Long lon) {
        serverTimeOffset = encodeTime(lon);
    }

    public void setShowAliasFirst(boolean b) {
        // Written as plain "1" or "0", unlike setBindingChanged, which encodes the same values.
        showAliasFirst = b ? "1" : "0";
    }

    public void setTimeRefreshed(Long lon) {
        timeRefreshed = encodeTime(lon);
    }

    public void setTimeRefreshedTo(Long lon) {
        timeRefreshedTo = encodeTime(lon);
    }

    public void setTimeUsed(Long lon) {
        timeUsed = encodeTime(lon);
    }

    public void setUrsAlias(Map<String, String> aliasMap) {
        if (aliasMap != null && !aliasMap.isEmpty()) {
            ursAlias = encodeValue(JsonUtil.toJsonWithType(aliasMap, new TypeToken<Map<String, String>>(){}));
        }
    }

    /**
     * Serialised with a Map<String,Integer> type so the order values stay JSON numbers inside the
     * encoded string; a null or empty map leaves the field unchanged.
     */
    public void setUrsListOrder(HashMap<String, Integer> ursOrderMap) {
        if (ursOrderMap != null && !ursOrderMap.isEmpty()) {
            ursListOrder = encodeValue(JsonUtil.toJsonWithType(ursOrderMap, new TypeToken<Map<String, Integer>>() {
            }));
        }
    }

    public void setUrsToken(Map<String, String> tokenMap) {
        if (tokenMap != null && !tokenMap.isEmpty()) {
            ursToken = encodeValue(JsonUtil.toJsonWithType(tokenMap, new TypeToken<Map<String, String>>() {
            }));
        }
    }
}
