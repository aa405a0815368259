/*
 * Runs the bank card OCR scan. Creation asks for camera permission, a grant launches the card
 * scanner for a result, and the scanner's outcome or a permission refusal becomes a BaseEvent
 * handed to the controller registered as "bankcardScan". Scan results are also tracked as an
 * analytics event before they are delivered. When no controller is registered, the activity
 * finishes instead of reporting.
 */
package com.netease.epay.sdk.ocr.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.netease.epay.brick.ocrkit.bank.BankCardActivity;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.DATrackUtil;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.ocr.R;
import com.netease.epay.sdk.ocr.controller.BankScanController;

import java.util.HashMap;
import java.util.Map;

public class BankCardResultActivity extends SdkActivity {

    public static final String EXTRA_KEY_KEEPER_NAME = "keeper_name";
    public static final String EXTRA_KEY_ONLY_SCAN = "onlyScan";
    /**
     * The same request code serves the permission request and the scanner launch; onActivityResult
     * does not check it.
     */
    private static final int REQ_CODE_BANKSCAN_CAMERA = 0x0C;


    BankScanController controller;

    {
        // Looked up in an instance initializer, before onCreate runs; it may be null, which every
        // delivery path handles by finishing.
        controller = (BankScanController) ControllerRouter.getController("bankcardScan");
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        // Scanning starts only from onSDKPermissionGranted, so nothing else happens until the
        // permission outcome arrives.
        requestSDKPermission(REQ_CODE_BANKSCAN_CAMERA, Manifest.permission.CAMERA);
    }

    @Override
    protected boolean checkBasicDataLost() {
        return false;
    }

    @Override
    protected boolean isTransparentStatusBar() {
        return false;
    }

    @Override
    public void back(View view) {
    }

    private void initViews() {
    }

    private void go2ScanBank() {
        // The scanner returns the card number under the "extra_card_number" extra.
        startActivityForResult(new Intent(this, BankCardActivity.class), REQ_CODE_BANKSCAN_CAMERA);
    }


    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        super.onSDKPermissionGranted(requestCode);
        go2ScanBank();
    }

    @Override
    protected String getPermissionWarmingInfo() {
        return getString(R.string.epaysdk_permission_open_camera_warming);
    }

    @Override
    protected void onSDKPermissionDenied(int requestCode, final String permission) {
        super.onSDKPermissionDenied(requestCode, permission);
        // A denial reports FC0105 with a message. A cancel reports the same code with a null
        // message.
        BaseEvent event = new BaseEvent("FC0105", "未授予App相关权限", this);
        if (controller != null) {
            controller.deal(event);
        } else {
            finish();
        }
    }

    @Override
    protected void onSDKPermissionCanceled() {
        super.onSDKPermissionCanceled();
        BaseEvent event = new BaseEvent("FC0105", null, this);
        if (controller != null) {
            controller.deal(event);
        } else {
            finish();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // FC0103 is the default and stays for failures under RESULT_OK. Cancel and unexpected
        // result codes overwrite it.
        String errCode = "FC0103";
        String errMsg = null;
        switch (resultCode) {
            case RESULT_OK:
                initViews();
                if (data == null) {
                    errMsg = getString(R.string.epaysdk_ocr_sdk_error_desc, resultCode);
                } else {
                    String bankCardNum = data.getStringExtra("extra_card_number");
                    if (TextUtils.isEmpty(bankCardNum)) {
                        errMsg = getString(R.string.epaysdk_ocr_bank_num_null);
                    } else {
                        // On success the card number itself is the event message under code
                        // 000000, and errMsg stays null, so the error delivery below is skipped.
                        BaseEvent event = new BaseEvent("000000", bankCardNum, this);
                        if (controller != null) {
                            controller.deal(event);
                        } else {
                            finish();
                        }
                    }
                }
                break;
            case Activity.RESULT_CANCELED:
                errCode = "FC0000";
                errMsg = "用户手动退出该业务";
                break;
            // Any other result code is reported to PacManHelper and becomes the error code itself.
            // For example, resultCode 1 yields errCode "1".
            default:
                Watch.Builder builder = new SWBuilder();
                builder.action("EPayOCRError").errorCode(String.valueOf(resultCode)).errorDes("bankCardOCRError");
                PacManHelper.eat(builder.build());
                errCode = String.valueOf(resultCode);
                errMsg = getString(R.string.epaysdk_ocr_sdk_error_desc, resultCode);
                break;
        }
        // Every scanner result is tracked. It counts as "success" only when errMsg is null or
        // empty.
        trackScanResultData("scanResult", errMsg);
        // Only failures are delivered here, because a successful scan was already handed to the
        // controller above.
        if (errMsg != null) {
            BaseEvent event = new BaseEvent(errCode, errMsg, this);
            if (controller != null) {
                controller.deal(event);
            } else {
                finish();
            }
        }
    }

    private void trackScanResultData(String event, String errMsg) {
        Map<String, String> map = new HashMap<>();
        if (!TextUtils.isEmpty(errMsg)) {
            map.put("result", "fail");
            map.put("error", errMsg);
        } else {
            map.put("result", "success");
        }
        // The tracked bizType comes from the shared CoreData.biz at tracking time.
        String bizType = CoreData.biz.getEpayNetReqVal(false);
        map.put("bizType", bizType);
        DATrackUtil.trackEvent(event, "bankCardOCR", "bankCardScan", map);
    }
}
