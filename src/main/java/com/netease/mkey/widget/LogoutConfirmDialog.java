/*
 * A logout confirmation shown as a DialogFragment with two buttons. Cancel only dismisses. OK
 * dismisses and then forwards the click to whatever listener was given through setConfirmListener.
 */
package com.netease.mkey.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;

import com.netease.mkey.R;

public class LogoutConfirmDialog extends DialogFragment {

    /**
     * Set by the caller before or after showing; a null value makes OK behave like cancel.
     */
    private View.OnClickListener confirmListener;

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before the dialog is created, which is why it sits in onCreate rather
        // than onCreateView.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.MkeyCommonDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_logout_confirm, container, false);
        view.findViewById(R.id.tv_logout_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_logout_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the listener runs after the dialog has begun closing; it
                // receives the OK button view.
                dismiss();
                if(confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        return view;
    }

}
