/*
 * Reply model for the identity-check list.
 */
package com.netease.epay.sdk.rephone.model;

import java.util.ArrayList;

/**
 * query_biz_precheck_list.htm: the ways the user may prove it is them before the phone changes
 * (SHORT_PAY_PASSWORD&MOBILE_SMS, PAY_PASSWORD&MOBILE_SMS, FACE_RECOGNITION).
 */
public class QueryBizPrecheck {
    public ArrayList<String> preCheckList;

    /**
     * Returns false both when the field is missing and when the server sent an empty list.
     */
    public boolean validate() {
        return preCheckList != null && !preCheckList.isEmpty();
    }
}
