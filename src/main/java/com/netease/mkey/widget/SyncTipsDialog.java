package com.netease.mkey.widget;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mkey.R;

/**
 * Written from its callers (MigrateHelper, SyncHelper): a tip with one button and one secondary
 * action; an action given no text stays hidden.
 */
public class SyncTipsDialog extends DialogFragment {
    private String content;
    private String buttonText;
    private String subActionText;
    private View.OnClickListener buttonListener;
    private View.OnClickListener subActionListener;
    private DialogInterface.OnDismissListener onDismissListener;

    public void setContent(String content) {
        this.content = content;
    }

    public void setButton(String text, View.OnClickListener listener) {
        buttonText = text;
        buttonListener = listener;
    }

    public void setSubAction(String text, View.OnClickListener listener) {
        subActionText = text;
        subActionListener = listener;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sync_tips, container, false);
        ((TextView) view.findViewById(R.id.tv_content)).setText(content);
        bindAction((TextView) view.findViewById(R.id.tv_confirm), buttonText, buttonListener);
        bindAction((TextView) view.findViewById(R.id.tv_cancel), subActionText, subActionListener);
        return view;
    }

    private static void bindAction(TextView view, String text, View.OnClickListener listener) {
        if (text == null) {
            view.setVisibility(View.GONE);
            return;
        }
        view.setText(text);
        view.setOnClickListener(listener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) {
            onDismissListener.onDismiss(dialog);
        }
    }
}
