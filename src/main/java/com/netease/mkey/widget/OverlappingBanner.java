package com.netease.mkey.widget;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A banner laid over the top of the view with the given id, showing one line of text.
 */
public class OverlappingBanner {
    private final Activity activity;
    private final int anchorId;
    private String text;
    private View.OnClickListener listener;
    private View view;

    public OverlappingBanner(Activity activity, int anchorId) {
        this.activity = activity;
        this.anchorId = anchorId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    public void show(int layoutId) {
        ViewGroup anchor = activity.findViewById(anchorId);
        if (view == null && anchor != null) {
            view = LayoutInflater.from(activity).inflate(layoutId, anchor, false);
            anchor.addView(view);
        }
        if (view != null) {
            ((TextView) view.findViewById(android.R.id.text1)).setText(text);
            view.setOnClickListener(listener);
        }
    }

    public void dismiss() {
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
            view = null;
        }
    }
}
