package com.netease.mkey.widget;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * A scrolling text line along the top of a page; it shows only while it has text.
 */
public class NotificationBanner {
    private final TextView textView;

    public NotificationBanner(ViewGroup root, Fragment owner) {
        textView = new TextView(root.getContext());
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        textView.setMarqueeRepeatLimit(-1);
        textView.setSelected(true);
        textView.setBackgroundColor(0xCCFFF3CD);
        textView.setPadding(24, 12, 24, 12);
        textView.setVisibility(View.GONE);
        root.addView(textView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setBannerText(String text) {
        textView.setText(text);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }
}
