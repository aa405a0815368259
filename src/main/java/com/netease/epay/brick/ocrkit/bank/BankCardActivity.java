/*
 * Runs bank-card recognition over the camera preview with a native OCR SDK and returns the result
 * to the caller. The SDK is initialised with a listener after creation, and each preview frame is
 * passed in with the overlay's scan window mapped into preview coordinates. The listener then
 * finishes with the card details, offers retry or manual entry for recoverable failures, or
 * finishes with an error code. Success and final failures are also reported through trackEvent.
 */
package com.netease.epay.brick.ocrkit.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.epay.brick.ocrkit.OcrIdRes;
import com.netease.epay.brick.ocrkit.OcrKit;
import com.netease.epay.brick.ocrkit.OcrLayoutRes;
import com.netease.epay.brick.ocrkit.OcrStyleRes;
import com.sensetime.senseid.sdk.ocr.bank.BankCardApi;
import com.sensetime.senseid.sdk.ocr.bank.BankCardInfo;
import com.sensetime.senseid.sdk.ocr.bank.CloudInfo;
import com.sensetime.senseid.sdk.ocr.bank.OnBankCardScanListener;
import com.sensetime.senseid.sdk.ocr.bank.ResultStatus;
import com.sensetime.senseid.sdk.ocr.common.type.ResultCode;

import java.util.HashMap;
import java.util.Map;

public class BankCardActivity extends BaseOcrActivity {
    static {
        // A load failure is only logged, and the activity still starts.
        try {
            System.loadLibrary("ocr_bankcard_fortified");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        trackEvent("bankOCR", "enter", "bankOCRCollect", null);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 调用SDK银行卡识别初始化接口
        BankCardApi.init(this, licensePath, modelPath, scanListener);
    }

    /**
     * Called for each camera frame. The overlay's mask bounds are mapped into preview coordinates
     * so the SDK reads only the card window, and the camera orientation goes along with every
     * frame.
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // 调用SDK输入数据接口
        BankCardApi.inputData(data,cameraManager.getPreviewSize(),previewMapper.mapToPreview(overlayView.getMaskBounds()),
                cameraManager.getOrientation());

    }

    /**
     * Shared by the SDK callbacks; dialog is created on the first retryable failure and reused
     * afterwards.
     */
    private OnBankCardScanListener scanListener = new OnBankCardScanListener() {
        private Dialog dialog = null;

        // An empty title or content hides that text view, and an empty button label hides that
        // button without attaching its listener.
        private Dialog createDialog(String title, String content, String cancel, String retry,
                                    View.OnClickListener onCancelListener,
                                    View.OnClickListener onRetryListener) {

            final LayoutInflater inflater = LayoutInflater.from(BankCardActivity.this);
            final Dialog dialog1 = new Dialog(BankCardActivity.this, OcrStyleRes.dialogTheme);

            View view;
            view = inflater.inflate(OcrLayoutRes.retryDialog, null);
            dialog1.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // Not cancelable, so the dialog closes only through one of its buttons.
            dialog1.setCancelable(false);

            TextView titleTv = view.findViewById(OcrIdRes.dialogTitle);
            if (TextUtils.isEmpty(title)) {
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            }

            TextView contentTv = view.findViewById(OcrIdRes.dialogContent);
            if (TextUtils.isEmpty(content)) {
                contentTv.setVisibility(View.GONE);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(content);
            }

            Button cancelBtn = view.findViewById(OcrIdRes.dialogCancelButton);
            if (!TextUtils.isEmpty(cancel)) {
                cancelBtn.setVisibility(View.VISIBLE);
                cancelBtn.setText(cancel);
                cancelBtn.setOnClickListener(onCancelListener);
            } else {
                cancelBtn.setVisibility(View.GONE);
            }

            Button retryBtn = view.findViewById(OcrIdRes.dialogRetryButton);
            if (!TextUtils.isEmpty(retry)) {
                retryBtn.setVisibility(View.VISIBLE);
                retryBtn.setText(retry);
                retryBtn.setOnClickListener(onRetryListener);
            } else {
                retryBtn.setVisibility(View.GONE);
            }
            // A transparent window background means only the inflated layout's own background
            // shows.
            dialog1.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            return dialog1;
        }

        // Backs the manual-entry button: it dismisses the dialog and returns RESULT_CANCELED,
        // unless the activity is already finishing.
        private void onCancelClick(View v) {
            dialog.dismiss();

            if (!isFinishing()) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        // onFailure stopped the SDK, so start resumes scanning on the following preview frames.
        private void onRetryClick(View v) {
            dialog.dismiss();
            BankCardApi.start();
        }

        @Override
        public void onSuccess(BankCardInfo bankCardInfo, CloudInfo cloudInfo) {
            // A null card info becomes result code 3001 with a description extra. The request id
            // is uploaded only when both card info and cloud info exist, and the activity finishes
            // in every case.
            Map<String, String> map = new HashMap<>();
            if (null != bankCardInfo) {
                map.put("result", "success");
                Intent intent = new Intent();
                intent.putExtra("extra_card_number", bankCardInfo.getCardNumber());
                intent.putExtra("extra_bank_name", bankCardInfo.getBankName());
                intent.putExtra("extra_bank_id", bankCardInfo.getBankId());
                intent.putExtra("extra_card_name", bankCardInfo.getCardName());
                intent.putExtra("extra_card_type", bankCardInfo.getCardType());
                intent.putExtra("extra_card_type", bankCardInfo.getCardType());
                intent.putExtra("extra_card_image_rect", bankCardInfo.getNumberRect());
                setResult(Activity.RESULT_OK, intent);
            } else {
                map.put("result", "fail");
                map.put("resultdesc", "3001&BankCardInfo is null");
                Intent intent = new Intent();
                intent.putExtra("intent_desc", "BankCardInfo is null");
                setResult(3001, intent);
            }
            trackEvent("bankOCR", "bankOCRDetectResult", "bankOCRDetectResult", map);
            if (cloudInfo != null && bankCardInfo != null) {
                uploadRequestId(cloudInfo.getRequestId(), "BANKCARD");
            }
            finish();
        }

        private void finishWithFailure(ResultCode resultCode) {
            Map<String, String> map = new HashMap<>();
            map.put("result", "fail");
            if (resultCode != null) {
                // resultdesc joins the numeric code and the enum name with '&', the same form as
                // the 3001 entry, and the activity result is that numeric code.
                map.put("resultdesc", OcrKit.getErrorCode(resultCode) + "&"
                        + resultCode.name());
            } else {
                map.put("resultdesc", "3001&ResultCode is null");
            }
            trackEvent("bankOCR", "bankOCRDetectResult", "bankOCRDetectResult", map);
            setResult(OcrKit.getErrorCode(resultCode));
            finish();
        }

        private void showRetryDialog(ResultCode resultCode) {
            // Built once per activity, and later failures reuse it.
            if (null == dialog) {
                dialog = createDialog("提示",
                        "银行卡号识别失败，是否重试？", "手动输入卡号", "再试一次",
                        this::onCancelClick, this::onRetryClick);
            }

            // Show is skipped when the dialog is already visible.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        @Override
        public void onFailure(ResultStatus status, CloudInfo cloudInfo) {
            ResultCode resultCode = status.getResultCode();
            // Scanning stops before either outcome, and only the retry button restarts it.
            BankCardApi.stop();
            switch (resultCode) {
                // Detection failures, local or server timeouts and server access errors are
                // retryable; every other code ends the activity.
                case STID_E_DETECT_FAIL:
                case STID_E_TIMEOUT:
                case STID_E_SERVER_ACCESS:
                case STID_E_SERVER_DETECT_FAIL:
                case STID_E_SERVER_TIMEOUT:
                    showRetryDialog(resultCode);
                    break;
                default:
                    finishWithFailure(resultCode);

            }
        }

        @Override
        public void onOnlineCheckBegin() {
        }
    };
}
