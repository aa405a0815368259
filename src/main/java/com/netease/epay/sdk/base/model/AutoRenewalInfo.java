/*
 * Holds auto-renewal details that Gson maps from JSON keys. The class is Serializable, so it can
 * be passed around as a whole. Its helper methods treat a null list and an empty list the same
 * way.
 */
package com.netease.epay.sdk.base.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AutoRenewalInfo implements Serializable {

    @SerializedName("businessEntity")
    public String businessEntity;

    @SerializedName("accountId")
    public String accountId;

    @SerializedName("platformAccountId")
    public String platformAccountId;

    @SerializedName("platformIcon")
    public String platformIcon;

    @SerializedName("autoRenewalId")
    public String autoRenewalId;

    @SerializedName("serviceDesc")
    public String serviceDesc;

    @SerializedName("serviceContent")
    public String serviceContent;

    @SerializedName("openDate")
    public String openDate;

    @SerializedName("orderAmount")
    public String orderAmount;

    /**
     * Read from the JSON key "agreements", not "agreementInfoList".
     */
    @SerializedName("agreements")
    public List<AgreementInfo> agreementInfoList;

    @SerializedName("defaultPaySequence")
    public List<DefaultPaySequence> defaultPaySequenceList;

    public boolean hasAgreements() {
        return agreementInfoList != null && !agreementInfoList.isEmpty();
    }

    public boolean hasAvailableBankCard() {
        // This is true for a non-empty sequence unless the sequence's only entry has id "balance".
        // For example, [balance] gives false, while [balance, card] and [card] give true.
        return defaultPaySequenceList != null && !defaultPaySequenceList.isEmpty() && (defaultPaySequenceList.size() != 1 || !"balance".equals(defaultPaySequenceList.get(0).id));
    }

    public boolean hasDefaultPaySequence() {
        return defaultPaySequenceList != null && !defaultPaySequenceList.isEmpty();
    }
}
