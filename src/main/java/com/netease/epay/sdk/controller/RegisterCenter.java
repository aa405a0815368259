/*
 * Supplies the table from route keys to fully qualified controller class names. The keys are the
 * same strings that InnerRouterHelper and OnlyForApp pass to ControllerRouter.route, such as
 * "verifyPwd", "finger", "card", "rsa", "dw" and "face". The values are plain strings, so this
 * class has no compile-time reference to any controller class.
 */
package com.netease.epay.sdk.controller;

import java.util.HashMap;
import java.util.Map;

/**
 * The route keys of the SDK's modules and their controller classes (loaded by name, so a module that
 * is not in the app fails its route with "not supported").
 */
public class RegisterCenter {

    /**
     * Builds a new HashMap on every call, so a caller that changes the returned map does not
     * affect later calls. Each key must stay unique, because a second put with the same key would
     * silently replace the earlier class name.
     */
    public static Map<String, String> getEpaySdkCtrlList() {
        Map<String, String> ctrls = new HashMap<>();
        ctrls.put("register", "com.netease.epay.sdk.register.DeviceRegisterController");
        ctrls.put("pay", "com.netease.epay.sdk.pay.PayController");
        ctrls.put("h5onlinebank", "com.netease.epay.sdk.pay.H5OnLineBankController");
        // OnlyForApp.upgradeIdentity also uses this "card" key, passing getCardJson(false, 5,
        // null), rather than a key of its own.
        ctrls.put("card", "com.netease.epay.sdk.card.AddOrVerifyCardController");
        ctrls.put("risk", "com.netease.epay.sdk.risk.RiskController");
        ctrls.put("rsa", "com.netease.epay.sdk.rsa.ManageRSAController");
        ctrls.put("modifyPwd", "com.netease.epay.sdk.psw.ModifyPwdController");
        ctrls.put("verifyPwd", "com.netease.epay.sdk.psw.VerifyPwdController");
        ctrls.put("resetPwd", "com.netease.epay.sdk.psw.ResetPwdController");
        ctrls.put("setPwd", "com.netease.epay.sdk.psw.SetShortPwdController");
        ctrls.put("verifySms", "com.netease.epay.sdk.sms.VerifySmsController");
        ctrls.put("h5router", "com.netease.epay.sdk.router.H5RouterController");
        ctrls.put("queryAccountBind", "com.netease.epay.sdk.bindurs.QueryAccountBindInfoController");
        // One key serves all fingerprint work. OnlyForApp passes types 1, 2 and 3 for open, close
        // and query, and InnerRouterHelper.routeToVerifyFinger passes type 4.
        ctrls.put("finger", "com.netease.epay.sdk.finger.FingerController");
        ctrls.put("cphone", "com.netease.epay.sdk.cphone.CPhoneController");
        ctrls.put("modifyPhone", "com.netease.epay.sdk.rephone.ModifyPhoneController");
        ctrls.put("confirmID", "com.netease.epay.sdk.acid.ConfirmIdController");
        ctrls.put("passwdFreePay", "com.netease.epay.sdk.passwdfreepay.PasswdFreePayController");
        ctrls.put("openPasswdFreePay", "com.netease.epay.sdk.passwdfreepay.OpenPasswdFreePayController");
        ctrls.put("passwdFreeOpenAndPay", "com.netease.epay.sdk.passwdfreepay.PasswdFreeOpenAndPayController");
        ctrls.put("wallet", "com.netease.epay.sdk.wallet.WalletController");
        // The short key "dw" is the route OnlyForApp.deposit takes once loading has finished.
        ctrls.put("dw", "com.netease.epay.sdk.depositwithdraw.DepositWithdrawController");
        ctrls.put("setPasswdFreePayLimit", "com.netease.epay.sdk.passwdfreepay.SetPasswdFreePayLimitController");
        ctrls.put("setPasswdFreePaySequence", "com.netease.epay.sdk.passwdfreepay.SetPasswdFreePaySequenceController");
        ctrls.put("passwdFreePayUpgrade", "com.netease.epay.sdk.passwdfreepay.PasswdFreePayUpgradeController");
        ctrls.put("h5c", "com.netease.epay.sdk.h5c.H5CController");
        // "face" and "faceH5" are separate keys whose controllers sit in different packages.
        // InnerRouterHelper's face routes all use "face".
        ctrls.put("face", "com.netease.epay.sdk.face.controller.FaceController");
        ctrls.put("faceH5", "com.netease.epay.sdk.face_base.controller.FaceH5Controller");
        ctrls.put("bankcardScan", "com.netease.epay.sdk.ocr.controller.BankScanController");
        return ctrls;
    }
}
