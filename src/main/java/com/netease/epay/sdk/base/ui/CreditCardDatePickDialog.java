/*
 * Builds two NumberPickers in a horizontal layout inside an AlertDialog. On confirm it formats the
 * chosen month and year with expireTexts and hands both strings to the listener. The year range
 * runs from the current calendar year to YEARS years later.
 */
package com.netease.epay.sdk.base.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.netease.epay.sdk.base.view.listener.CreditDatePickListener;

import java.util.Calendar;

/**
 * Picks a credit card's expiry: a month and a year from this year on.
 */
public class CreditCardDatePickDialog {
    /**
     * The year picker offers thisYear through thisYear + 20, that is 21 values.
     */
    static final int YEARS = 20;

    public static void show(Context context, final CreditDatePickListener listener) {
        // A null context shows nothing, and the listener is never called.
        if (context == null) {
            return;
        }
        final int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        final NumberPicker month = new NumberPicker(context);
        month.setMinValue(1);
        month.setMaxValue(12);
        final NumberPicker year = new NumberPicker(context);
        year.setMinValue(thisYear);
        year.setMaxValue(thisYear + YEARS);
        LinearLayout layout = new LinearLayout(context);
        layout.addView(month, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(year, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // Cancel has no listener, so cancelling reports nothing to the caller.
        new AlertDialog.Builder(context)
                .setTitle("有效期")
                .setView(layout)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // The values are read at click time, so the listener gets what the
                            // pickers show when confirm is pressed.
                            String[] texts = expireTexts(month.getValue(), year.getValue());
                            listener.onDateSet(texts[0], texts[1]);
                        }
                    }
                })
                .show();
    }

    /**
     * Month 5 of 2028 shows as "05/28" and is sent as "2805".
     */
    static String[] expireTexts(int month, int year) {
        String mm = String.format("%02d", month);
        // year % 100 keeps the last two digits and %02d pads them, so 2005 becomes "05". Month 11
        // of 2030 gives "11/30" and "3011".
        String yy = String.format("%02d", year % 100);
        return new String[]{mm + "/" + yy, yy + mm};
    }
}
