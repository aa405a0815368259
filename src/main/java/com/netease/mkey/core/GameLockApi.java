package com.netease.mkey.core;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.netease.mkey.widget.CommonUtils;

/**
 * Written from its callers (no copy stands in the tree): the server calls of the move to the companion
 * app, in the form of ServerApi (its ApiException is this class's). The addresses are hidden strings
 * (CoreStrings); each call sends the token's user id along.
 */
public class GameLockApi extends ServerApi {

    public static class Banner {
        @Expose @SerializedName("tip") public String tip;
        @Expose @SerializedName("target_url") public String targetUrl;
        @Expose @SerializedName("mtype") public String mtype;
        @Expose @SerializedName("icon") public String icon;
    }

    // A game account's lock: bindType 1 on, 0 off, 2 unavailable (value then holds the reason);
    // verified when the server needs no SMS step to turn it off.
    public static class AccountBinding {
        @Expose @SerializedName("bind_type") public int bindType;
        @Expose @SerializedName("verified") public boolean verified;
        @Expose @SerializedName("value") public String value;
    }

    private final String userId;

    public GameLockApi(Context context, String userId) {
        super(context);
        this.userId = userId;
    }

    private DataStructure.NameValueBuilder params(String accountId) {
        return new DataStructure.NameValueBuilder().addItem("user_id", userId).addItem("account_id", accountId);
    }

    public DataStructure.ResultBuilder<String> queryMigrateStatus(String accountId) {
        return requestResult(CoreStrings.getCachedText27(), params(accountId), String.class);
    }

    public DataStructure.ResultBuilder<String> uploadLoginInfo(String accountId, String action) {
        return requestResult(CoreStrings.getCachedText34(), params(accountId).addItem("action", action), String.class);
    }

    public DataStructure.ResultBuilder<Banner> getBlockStatus(String accountId) {
        return requestResult(CoreStrings.getCachedText28(), params(accountId), Banner.class);
    }

    public DataStructure.ResultBuilder<String> submitMigrateData(String accountId, String data, String startMessage) {
        return requestResult(CoreStrings.getCachedText22(), params(accountId).addItem("data", data)
            .addItem("start_message", startMessage), String.class);
    }

    // The accounts bound to the token, as the confirm screen lists them.
    public DataStructure.CredentialStore getUserInfo(String accountId) throws ApiException {
        DataStructure.CredentialStore store = CommonUtils.fromJsonString(
            requestPayload(CoreStrings.getCachedText49(), params(accountId)), DataStructure.CredentialStore.class);
        if (store == null) {
            throw new ApiException(65536, "数据解析失败，请稍后再试！");
        }
        return store;
    }

    public DataStructure.ResultBuilder<AccountBinding> queryAccountStatus(String userId, String urs, String lockType) {
        return requestResult(CoreStrings.getCachedText50(), new DataStructure.NameValueBuilder()
            .addItem("user_id", userId).addItem("urs", urs).addItem("lock_type", lockType), AccountBinding.class);
    }

    public DataStructure.ResultBuilder<String> submitVerification(String userId, String urs, String lockType,
            boolean enable, boolean sms, String smsCode, String token, String code) {
        return requestResult(CoreStrings.getCachedText73(), new DataStructure.NameValueBuilder()
            .addItem("user_id", userId).addItem("urs", urs).addItem("lock_type", lockType)
            .addItem("enable", String.valueOf(enable)).addItem("sms", String.valueOf(sms))
            .addItem("sms_code", smsCode).addItem("token", token).addItem("code", code), String.class);
    }

    public DataStructure.ResultBuilder<String> requestSmsCode(String urs, String lockType, String mode) {
        return requestResult(CoreStrings.getCachedText57(), params(urs).addItem("lock_type", lockType)
            .addItem("mode", mode), String.class);
    }
}
