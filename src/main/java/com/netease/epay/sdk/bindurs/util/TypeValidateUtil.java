/*
 * Mobile numbers pass when non-empty and exactly 11 characters long, for example "13800000000";
 * mail passes when it is any non-empty string.
 */
package com.netease.epay.sdk.bindurs.util;

import android.text.TextUtils;

public class TypeValidateUtil {

    public static boolean isMobileNum(String telephone) {
        return !TextUtils.isEmpty(telephone) && telephone.length() == 11;
    }

    public static boolean isMail(String mail) {
        return !TextUtils.isEmpty(mail);
    }

}
