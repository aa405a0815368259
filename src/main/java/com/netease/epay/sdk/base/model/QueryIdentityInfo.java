package com.netease.epay.sdk.base.model;

/**
 * The account's identity as query_identity_info.htm answers it (masked), used to prefill the add-card
 * pages.
 */
public class QueryIdentityInfo {
    public String maskedTrueName;
    public String maskedCertNo;
    public String identityAuthText;
    public String identityOrigin;
    public SignAgreementInfo agreementInfo;
}
