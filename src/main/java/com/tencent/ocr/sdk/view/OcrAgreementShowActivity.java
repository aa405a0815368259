/*
 * Agreement screen shown before OCR starts, under the locale set up by PublicBaseActivity.
 * Agreeing stores protocol=true in the private ocr_public_setting preferences, hands this activity
 * to the process helper's proceed and closes. Backing out through the on-screen button or the
 * system back key reports a user-cancel event, stores protocol=false and closes the screen.
 */
package com.tencent.ocr.sdk.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.tencent.could.component.common.ai.log.AiLog;
import com.tencent.ocr.sdk.R;
import com.tencent.ocr.sdk.helper.OcrProcessModeHelper;
import com.tencent.ocr.sdk.utils.SdkLog;

public class OcrAgreementShowActivity extends PublicBaseActivity {

    public final void bindViews() {
        Button beginOcrBtn = findViewById(R.id.txy_agree_continue_btn);
        findViewById(R.id.txy_show_back_action_btn).setOnClickListener(v -> onBackClick(v));
        ProtocolCheckView protocolCheckView = findViewById(R.id.txy_ocr_protocol_check_view);
        protocolCheckView.setProtocolEventCallback(new ProtocolEventCallback() {
        });

        protocolCheckView.setButton(beginOcrBtn);

        beginOcrBtn.setOnClickListener(v -> onAgreeClick(v));
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity; cancelOcr still runs so the cancel is
        // reported and the flag cleared.
        super.onBackPressed();
        cancelOcr();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ocr_agreement_show);
        bindViews();
    }

    private void onBackClick(View v) {
        cancelOcr();
    }

    private void onAgreeClick(View v) {
        if (SdkLog.Holder.instance.enabled) {
            AiLog.debug("OcrAgreementShowActivity", "real start btn click");
        }
        SharedPreferences sharedPreferences = getSharedPreferences("ocr_public_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // apply writes to disk asynchronously, but later reads of the same preferences in this
        // process see the new value at once.
        editor.putBoolean("protocol", true);
        editor.apply();
        OcrProcessModeHelper.Holder.instance.proceed(this);
        finish();
    }

    public final void cancelOcr() {
        OcrProcessModeHelper helper = OcrProcessModeHelper.Holder.instance;
        // The event text is the localized string fetched through the helper, so it follows the
        // locale applied to the helper's context.
        helper.reportEvent("OcrSdk.UserCancelOcr", helper.getText(R.string.txt_user_cancel_ocr), false);
        SharedPreferences sharedPreferences = getSharedPreferences("ocr_public_setting", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("protocol", false);
        editor.apply();
        finish();
    }

}
