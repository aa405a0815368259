/*
 * Runs one certificate operation chosen by the businessType parameter and returns the outcome
 * through deal. The operations are: open the management screen, sign data, report whether a
 * certificate is installed, install then sign, or uninstall. The constructor captures businessType
 * and, for the two signing types, the data to sign. start switches the global BaseData.subBizType
 * according to the locally installed certificate and then dispatches; deal restores the value
 * saved by start. Each process method delegates to the CertificateService from
 * CertificateServiceFactory and turns its callback into a BaseEvent.
 */
package com.netease.epay.sdk.rsa;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.rsa.cert.CertificateService;
import com.netease.epay.sdk.rsa.cert.CertificateServiceFactory;
import com.netease.epay.sdk.rsa.epay_certificate.BouncyCastleHelper;
import com.netease.epay.sdk.rsa.epay_certificate.CertificateManager;
import com.netease.epay.sdk.rsa.ui.ManageRSAActivity;

import org.json.JSONObject;

public class ManageRSAController extends BaseController {

    /**
     * Obtained once in the constructor. Each process method checks it for null and reports an
     * error instead of calling it; the installed check reports false instead.
     */
    private final CertificateService certificateService;
    private String signData;
    private int businessType = 0;

    @Keep
    public ManageRSAController(JSONObject param, ControllerCallback callback) {
        super(param, callback);
        if (param != null) {
            //0-管理界面 1-数字签名 2-判断是否安装证书 3-安装证书并签名 4-卸载
            businessType = param.optInt("businessType", 0);
            // signData stays null for every other type, so businessType 2 with pay_rca_sign_data
            // present still leaves it null.
            if (businessType == 1 || businessType == 3) {
                signData = param.optString("pay_rca_sign_data");
            }
        }
        certificateService = CertificateServiceFactory.getService();
    }

    /**
     * Wraps the signature as the pay_rca_sign_data field of a JSON object under code 000000, so
     * the caller reads it from the result data.
     */
    private void callBackSignData(String signData) {
        JSONObject resultObj = new JSONObject();
        LogicUtil.jsonPut(resultObj, "pay_rca_sign_data", signData);
        BaseEvent result = new BaseEvent("000000", null);
        result.obj = resultObj;
        deal(result);
    }

    private void callCheckCaBack(boolean hasCa) {
        JSONObject resultObj = new JSONObject();
        LogicUtil.jsonPut(resultObj, "rsa_has_ca", hasCa);
        BaseEvent result = new BaseEvent("000000", null);
        result.obj = resultObj;
        deal(result);
    }

    /**
     * Never reports an error code. A service error, a missing service, or any status other than
     * ACTIVE (such as EXPIRED or NOTINSTALLED) all yield rsa_has_ca false.
     */
    private void processCheckCA(Context context) {
        if (certificateService != null) {
            certificateService.checkLocalInstalledCertificate(context, new CertificateService.Callback<CertificateService.CertificateStatus>() {
                @Override
                public void onError(String code, String msg) {
                    callCheckCaBack(false);
                }

                @Override
                public void onSuccess(CertificateService.CertificateStatus status) {
                    if (status != CertificateService.CertificateStatus.ACTIVE) {
                        callCheckCaBack(false);
                    } else {
                        callCheckCaBack(true);
                    }
                }

            });
        } else {
            callCheckCaBack(false);
        }
    }

    private void processSignData(final Context context) {

        if (certificateService != null) {
            // Service errors keep their own code and message; a signature goes back through
            // callBackSignData.
            certificateService.sign(context, signData, new CertificateService.Callback<String>() {

                @Override
                public void onError(String code, String msg) {
                    BaseEvent result = new BaseEvent(code, msg);
                    deal(result);
                }

                @Override
                public void onSuccess(String data) {
                    callBackSignData(data);
                }
            });
        } else {
            deal(new BaseEvent("FC1403", "SDK内部出现错误退出"));
        }
    }

    private void processSignWithInstall(Context context) {
        if (certificateService != null) {
            certificateService.signWithInstall(context, signData, new CertificateService.Callback<String>() {

                @Override
                public void onError(String code, String msg) {
                    BaseEvent result = new BaseEvent(code, msg);
                    deal(result);
                }

                @Override
                public void onSuccess(String data) {
                    callBackSignData(data);
                }
            });
        } else {
            // A missing service here gives code FC14AB with the business type in the message,
            // whereas plain signing uses FC1403.
            deal(new BaseEvent("FC14AB", "certificateService 为空： " + businessType));
        }
    }

    private void processUninstall(final Context context) {
        if (certificateService != null) {
            // An empty JSONObject is attached on both outcomes, so a callback receiver always gets
            // a data object. A false result becomes FC14A9.
            certificateService.uninstall(context, new CertificateService.Callback<Boolean>() {
                @Override
                public void onError(String code, String msg) {
                    JSONObject resultObj = new JSONObject();
                    BaseEvent result = new BaseEvent(code, msg);
                    result.obj = resultObj;
                    deal(result);
                }

                @Override
                public void onSuccess(Boolean result) {
                    JSONObject resultObj = new JSONObject();
                    BaseEvent event = new BaseEvent((result ? "000000" : "FC14A9"), null);
                    event.obj = resultObj;
                    deal(event);
                }
            });
        } else {
            deal(new BaseEvent("FC14AB", "certificateService 为空： " + businessType));
        }
    }

    @Override
    public void deal(BaseEvent result) {
        // Clears the core factor cached by GetCoreFactorRequest, so the next verification fetches
        // it again.
        YZTVerify.coreFactorResp = null;
        RSAConstants.IDENTITY_NO_INDEX = null;
        // Without a controller callback the SDK exits directly. Otherwise obj is forwarded only
        // when it is a JSONObject; any other obj reaches the caller as null data.
        if (callback == null) {
            exitSDK(result);
        } else {
            if (result.obj instanceof JSONObject) {
                exitByCallBack(new ControllerResult(result.code, result.msg, (JSONObject) result.obj, result.activity));
            } else {
                exitByCallBack(new ControllerResult(result.code, result.msg, null, result.activity));
            }
        }
        // Restores the subBizType saved in start after the exit calls, on every result path that
        // goes through deal.
        BaseData.subBizType = backupBizType;
    }

    @Keep
    @Override
    public void start(Context context) {
        //备份subBizType，默认使用CFCA证书
        backupBizType = BaseData.subBizType;
        BaseData.subBizType = "cfcaCertificate";
        //根据本地安装的证书信息修改subBizType
        if (CertificateManager.getInstance().hasNeteaseCertificate()) {
            BaseData.subBizType = "neteaseCertificate";
            BouncyCastleHelper.initialize();
        }
        switch (businessType) {
            case 0:
                //业务类型：0-管理界面
                //管理RSA数字证书界面
                if (TextUtils.isEmpty(BaseData.certificateProvider)) {
                    deal(new BaseEvent("FC1403", "SDK内部出现错误退出"));
                    return;
                }
                // This case calls no deal here, so start itself leaves subBizType switched on this
                // path.
                context.startActivity(new Intent(context, ManageRSAActivity.class));
                break;
            case 1:
                //业务类型：1-数字签名
                if (TextUtils.isEmpty(signData)) {
                    // Empty sign data ends through deal with an error, which restores subBizType.
                    deal(new BaseEvent("FC1403", "SDK内部出现错误退出"));
                    return;
                }
                processSignData(context);
                break;
            case 2:
                //是否安装证书
                processCheckCA(context);
                break;
            case 3:
                processSignWithInstall(context);
                break;
            case 4:
                processUninstall(context);
                break;
            default:
                // A businessType outside 0 to 4 is uploaded to Sentry and ends with FC14A7. For
                // example, a value of 5 ends with 5 appended to the message.
                ExceptionUtil.uploadSentry("EP0511");
                deal(new BaseEvent("FC14A7", "未识别的业务类型：" + businessType));
                break;

        }
    }
}
