/*
 * Adds nothing to the SDK's own check, so a loan's password goes through the same request and
 * result handling.
 */
package com.netease.epay.sdk.psw.verifypwd;

/**
 * A loan's password check (VerifyPwdController.type 2): the SDK's own check, for the loan business.
 */
public class LoanVerifyPwdBasePresenter extends SdkInnerVerifyPwdBasePresenter {
    public LoanVerifyPwdBasePresenter(VerifyPwdBaseFragment fragment) {
        super(fragment);
    }
}
