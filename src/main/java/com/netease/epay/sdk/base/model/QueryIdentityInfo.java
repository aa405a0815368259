package com.netease.epay.sdk.base.model;

import java.util.List;

/**
 * The identity the account holds, masked, where it comes from and the agreement that lets it be
 * used for a card; and the checks the server asks before cards are brought over.
 */
public class QueryIdentityInfo {
    public String maskedTrueName;
    public String maskedCertNo;
    public String identityAuthText;
    public String identityOrigin;
    public SignAgreementInfo agreementInfo;
    public List<String> riskValidateItems;
}
