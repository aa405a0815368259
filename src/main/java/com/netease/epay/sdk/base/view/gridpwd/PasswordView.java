/*
 * Base LinearLayout for the password inputs, giving them one way to close the soft keyboard.
 */
package com.netease.epay.sdk.base.view.gridpwd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

/**
 * The base of the SDK's password inputs (tagged "GridPasswordView" in their pages).
 */
public class PasswordView extends LinearLayout {
    public PasswordView(Context context) {
        super(context);
    }

    public PasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Puts the keyboard of the input away.
     */
    public void hideKeyboard() {
        // getSystemService can return null, hence the check before use.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // Hides the soft input of the window this view is attached to, found through its
            // window token; flags 0 asks for no extra conditions.
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }
    }
}
