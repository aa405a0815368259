/*
 * Static helpers for the add-card screens, covering four jobs. It decides whether bank-card OCR
 * scanning is offered. It renders a base64 image into an ImageView. It turns agreement text into a
 * clickable link span. It formats the order amount. Besides the Android views passed in, it only
 * reads shared static state (BaseData, CoreData and a stored preference) and keeps none of its
 * own.
 */
package com.netease.epay.sdk.base_card.biz;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.base.view.AgreementTextView;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.controller.ControllerRouter;

import java.math.BigDecimal;

public class AddCardUtils {

    /**
     * OCR is offered only when the router supports it and the stored preference is true; a
     * preference that was never written counts as false.
     */
    public static boolean isOcrEnable(Context context) {
        return ControllerRouter.isSupportBankOcr()
                && SharedPreferencesUtil.readBoolean(context, "epaysdk_tencent_bankcard_scan_state", false);
    }

    public static void showOcrIamge(ImageView imageView, String imageBase64) {
        if (imageView == null) {
            return;
        }
        // A null or empty string hides the view instead of leaving an older image on screen.
        if (TextUtils.isEmpty(imageBase64)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        // Base64.decode throws on malformed input; the catch hides the view and reports the error
        // under its code instead of letting it propagate.
        try {
            byte[] imageBytes = Base64.decode(imageBase64, Base64.DEFAULT);
            imageView.setImageBitmap(BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
            imageView.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            imageView.setVisibility(View.GONE);
            ExceptionUtil.handleException(e, "EP1507");
        }
    }
    public static void updateAgreementView(final AgreementTextView tvAgreement, String textStr) {
        if (!TextUtils.isEmpty(textStr)) {
            // The link span runs from the first occurrence of the service-agreement marker through
            // the end of the text, so every character after the marker is also clickable.
            int agreementStartIndex = textStr.indexOf("《服务协议》");
            int agreementEndIndex = textStr.length();
            SpannableString text = new SpannableString(textStr);

            text.setSpan(new EpayClickableSpan(false, tvAgreement.getResources().getColor(R.color.epaysdk_v2_text_link)) {

                @Override
                public void onClick(View view) {
                    // A tap on the span is forwarded to the AgreementTextView's own click
                    // handling.
                    tvAgreement.onClick(view);
                }
            }, agreementStartIndex, agreementEndIndex, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            tvAgreement.setText(text);
            // The view-level listener is removed so only the span's click path reacts to taps; a
            // transparent highlight stops the default tint from showing when the link is pressed.
            tvAgreement.setOnClickListener(null);
            tvAgreement.setHighlightColor(Color.TRANSPARENT);
            tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        }

    }

    public static void updateMomeny(TextView tvOrderAmount){
        tvOrderAmount.setVisibility(View.VISIBLE);

        BigDecimal amount = BaseData.originalAmount;
        // Example: an amount of 12.50 gives "¥ 12.50"; indices 0 to 2 cover the symbol and the
        // space at 22dp, and the rest is drawn at 30dp.
        SpannableString ss = new SpannableString("¥ " + amount);
        ss.setSpan(new AbsoluteSizeSpan(22, true), 0, 2, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(30, true), 2, ss.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        tvOrderAmount.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        tvOrderAmount.setText(ss);
    }

    /**
     * True only when the current CoreData.biz reports type 802; any other type lets the amount be
     * shown.
     */
    public static boolean cannotShowOrderAmount() {
        return CoreData.biz.type() == 802;
    }
}
