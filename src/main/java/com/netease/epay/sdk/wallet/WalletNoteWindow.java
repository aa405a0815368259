package com.netease.epay.sdk.wallet;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * The CBG wallet's note, shown in a tip under the view tapped.
 */
public class WalletNoteWindow {
    private final PopupWindow window;

    public WalletNoteWindow(Activity activity, String note) {
        View view = LayoutInflater.from(activity).inflate(R.layout.epaysdk_view_wallet_note, null);
        ((TextView) view.findViewById(R.id.tv_wallet_note)).setText(note);
        window = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setOutsideTouchable(true);
        window.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    public void showTipPopupWindow(View anchor) {
        window.showAsDropDown(anchor);
    }
}
