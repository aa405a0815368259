/*
 * Holds one bank's points (jifen) offer for an order, filled by Gson through the serialized names,
 * and turns it into display text or JSON. isUseable requires bankId, jifenBankId and
 * deductionAmount to be non-empty. Only then does getDeductionDesc produce text: the discount
 * message when isMark is set, the unused-points message otherwise. toJson serializes the object
 * with the SDK's Gson and parses the result into an org.json JSONObject.
 */
package com.netease.epay.sdk.train.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.transport.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BankJifenDto {
    @SerializedName("bankId")
    private String bankId;
    @SerializedName("jifenBankId")
    private String jifenBankId;
    @SerializedName("bankJifenAmount")
    private String bankJifenAmount;
    @SerializedName("deductionAmount")
    private String deductionAmount;
    @SerializedName("limitQuickPayIds")
    private ArrayList<String> limitQuickPayIds;
    @SerializedName("totalJifenAmount")
    private String totalJifenAmount;//该订单对应的积分总里程

    @SerializedName("bankName")
    private String bankName;
    @SerializedName("bankNickName")
    private String bankNickName;

    /**
     * Selection flag read by getDeductionDesc; its Expose annotation switches off both directions,
     * which matters only when the Gson in use honours Expose.
     */
    @Expose(serialize = false, deserialize = false)
    public boolean isMark;

    public String getBankId() {
        return bankId;
    }

    public String getJifenBankId() {
        return jifenBankId;
    }

    public String getBankJifenAmount() {
        return bankJifenAmount;
    }

    public String getDeductionAmount() {
        return deductionAmount;
    }

    public String getBankName() {
        return bankName;
    }

    public String getBankNickName() {
        return bankNickName;
    }

    /**
     * Returns the field itself, which is null when the key was absent.
     */
    public ArrayList<String> getLimitQuickPayIds() {
        return limitQuickPayIds;
    }

    //该订单对应的积分总里程
    public String getTotalJifenAmount() {
        return totalJifenAmount;
    }

    /**
     * bankNickName and bankJifenAmount are not checked, so a usable offer can still format empty
     * or null values into its text.
     */
    public boolean isUseable() {
        return !TextUtils.isEmpty(bankId) && !TextUtils.isEmpty(jifenBankId) && !TextUtils.isEmpty(deductionAmount);
    }

    public void setBankId(String bankId) {
        this.bankId = bankId;
    }

    public void setJifenBankId(String jifenBankId) {
        this.jifenBankId = jifenBankId;
    }

    public void setBankJifenAmount(String bankJifenAmount) {
        this.bankJifenAmount = bankJifenAmount;
    }

    public void setDeductionAmount(String deductionAmount) {
        this.deductionAmount = deductionAmount;
    }

    public void setTotalJifenAmount(String totalJifenAmount) {
        this.totalJifenAmount = totalJifenAmount;
    }

    /**
     * Returns "" when the offer is unusable. With isMark true, the text is formatted from
     * bankNickName and deductionAmount; otherwise it uses bankNickName and bankJifenAmount passed
     * through getSplitNum.
     */
    public String getDeductionDesc() {
        String desc = "";
        if (isUseable()) {
            if (isMark) {
                desc = LogicUtil.getStringByRes(R.string.epaysdk_jifen_discount, bankNickName, deductionAmount);
            } else {
                desc = LogicUtil.getStringByRes(R.string.epaysdk_jifen_unused, bankNickName, LogicUtil.getSplitNum(bankJifenAmount));
            }
        }

        return desc;
    }

    /**
     * Returns null when the Gson output fails to parse as a JSONObject, so callers must allow for
     * null.
     */
    public JSONObject toJson() {
        String json = SdkGson.getGson().toJson(this);
        JSONObject dto = null;
        try {
            dto = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return dto;
    }
}
