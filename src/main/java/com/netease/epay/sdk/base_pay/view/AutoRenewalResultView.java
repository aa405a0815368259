/*
 * A vertical layout with one text view, which showInfo fills with one line per non-empty field.
 */
package com.netease.epay.sdk.base_pay.view;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.AutoRenewalInfo;

/**
 * The details of an opened auto-renewal on the pay result page: the service, its merchant and
 * the date it was opened.
 */
public class AutoRenewalResultView extends LinearLayout {
    private final TextView tvInfo;

    public AutoRenewalResultView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tvInfo = new TextView(context);
        addView(tvInfo);
    }

    public void showInfo(AutoRenewalInfo info) {
        // A null info leaves the earlier text in place.
        if (info == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        append(sb, "服务内容", info.serviceDesc);
        append(sb, "商户", info.businessEntity);
        append(sb, "开通时间", info.openDate);
        tvInfo.setText(sb.toString());
    }

    private static void append(StringBuilder sb, String name, String value) {
        // Empty fields are skipped, and '\n' goes only between entries, so no line is blank.
        // serviceDesc "A", businessEntity "" and openDate "B" give 服务内容：A, a newline, then 开通时间：B.
        if (value == null || value.isEmpty()) {
            return;
        }
        if (sb.length() > 0) {
            sb.append('\n');
        }
        sb.append(name).append('：').append(value);
    }
}
