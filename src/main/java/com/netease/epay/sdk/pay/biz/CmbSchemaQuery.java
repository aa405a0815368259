/*
 * Narrows the shared e-bank schema query to bank id "CMB", and reports the bank app as installed
 * only when package "cmb.pb" is present; the constructor is package-private.
 */
package com.netease.epay.sdk.pay.biz;

import android.content.Context;

import com.netease.epay.sdk.base.util.AppUtils;

/**
 * 招商银行app的schema查询：仅在招行app已安装时查询
 */
public class CmbSchemaQuery extends EBankSchemaQuery {

    CmbSchemaQuery(Context context) {
        super(context);
    }

    @Override
    protected boolean isTargetBank(String bankId, String bankName) {
        return "CMB".equals(bankId);
    }

    @Override
    protected boolean targetBankAppInstall() {
        return AppUtils.isPackageInstalled("cmb.pb", appContext);
    }
}
