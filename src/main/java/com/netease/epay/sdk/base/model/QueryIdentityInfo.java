/*
 * Holds the masked name and certificate number, the identity auth text and origin, the agreement
 * to sign, and the risk checks requested as strings. These are plain public fields, none
 * initialized here, so each stays null unless set.
 */
package com.netease.epay.sdk.base.model;

import java.util.List;

/**
 * The account's identity as query_identity_info.htm answers it (masked), used to prefill the add-card
 * pages; and the checks the server asks before cards held under it are brought over.
 */
public class QueryIdentityInfo {
    public String maskedTrueName;
    public String maskedCertNo;
    public String identityAuthText;
    public String identityOrigin;
    public SignAgreementInfo agreementInfo;
    public List<String> riskValidateItems;
}
