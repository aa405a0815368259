/*
 * Shows agreements as a line of links and opens them on a click. One agreement goes straight to a
 * web page, while several bring up a bottom dialog listing their titles. setAgreementList must run
 * before a click does anything, and setAttachedWindow ties the dialog to a host window's token.
 */
package com.netease.epay.sdk.base.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.SignAgreementInfo;
import com.netease.epay.sdk.base.ui.WebViewActivity;

import java.util.ArrayList;

/**
 * The "read and agree to ..." line under a card form: it shows the agreements as links; a tap
 * on the line opens the one agreement, or a sheet listing them when there are several.
 */
@SuppressLint("AppCompatCustomView")
public class AgreementTextView extends TextView implements View.OnClickListener {
    private ArrayList<SignAgreementInfo> agreementList;
    /**
     * The latest sheet; each click with several agreements builds a new one and replaces this
     * reference.
     */
    private Dialog sheet;
    private Window attachedWindow;

    public AgreementTextView(Context context) {
        super(context);
    }

    public AgreementTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAgreementList(ArrayList<SignAgreementInfo> agreementList) {
        this.agreementList = agreementList;
        setText(SignAgreementInfo.toLinkableText(getContext(), "阅读并同意", agreementList));
        // A transparent highlight hides the coloured box a tapped link would get; the movement
        // method makes the links take taps.
        setHighlightColor(Color.TRANSPARENT);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public ArrayList<SignAgreementInfo> getAgreementList() {
        return agreementList;
    }

    /**
     * The window the line sits in (a dialog's), so the sheet shows above it.
     */
    public void setAttachedWindow(Window window) {
        this.attachedWindow = window;
    }

    /**
     * Runs only where this view is registered as a click listener; a null or empty list does
     * nothing.
     */
    @Override
    public void onClick(View v) {
        if (agreementList == null || agreementList.isEmpty()) {
            return;
        }
        if (agreementList.size() == 1) {
            WebViewActivity.launch(getContext(), agreementList.get(0).agreementAddress);
            return;
        }
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(Color.WHITE);
        for (final SignAgreementInfo info : agreementList) {
            TextView item = new TextView(getContext());
            item.setText(info.agreementTitle);
            item.setTextColor(Color.BLACK);
            item.setGravity(Gravity.CENTER);
            // The padding is in raw pixels, so the rows' height varies with screen density.
            item.setPadding(0, 36, 0, 36);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The sheet is closed first so it is gone when the user comes back from the
                    // page.
                    disMissSheet();
                    WebViewActivity.launch(getContext(), info.agreementAddress);
                }
            });
            list.addView(item);
        }
        sheet = new Dialog(getContext());
        sheet.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet.setContentView(list);
        Window window = sheet.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            if (attachedWindow != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                // Using the other window's token places the sheet in the same window stack, for
                // example above a dialog.
                lp.token = attachedWindow.getAttributes().token;
                window.setAttributes(lp);
            }
        }
        sheet.show();
    }

    public boolean isActionSheetShow() {
        return sheet != null && sheet.isShowing();
    }

    public void disMissSheet() {
        if (sheet != null) {
            sheet.dismiss();
        }
    }
}
