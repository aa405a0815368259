/*
 * Plain record of the add-card answer's four strings.
 */
package com.netease.epay.sdk.base.model;

/**
 * The answer to the add-card SMS request: the card's quick pay id and what the confirmation sends
 * back with the code.
 */
public class AddCardInfo {
    public String quickPayId;
    public String attach;
    public String chargeId;
    public String paySchemaId;
}
