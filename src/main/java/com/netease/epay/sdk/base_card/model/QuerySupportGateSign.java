/*
 * Data holder with one public field: the list of banks in the reply.
 */
package com.netease.epay.sdk.base_card.model;

import java.util.ArrayList;

/**
 * Whether a bank signs cards through its own page ("query_support_gate_sign"): the banks that do.
 */
public class QuerySupportGateSign {
    public ArrayList<SupportAddBank> banks;
}
