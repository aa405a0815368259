/*
 * Inflates a fixed title bar layout into itself and exposes setters for the text, listeners and
 * visibility of its parts. The views are found once in the constructor and kept in final fields.
 * The right-hand text is wrapped in RightText, whose setters return the wrapper so that calls
 * chain, as in getRightText().setText(...).show().
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base0.R;

/**
 * The title bar of the SDK's dialog pages: back, title and subtitle, the SDK's logo, help, close and
 * an action text on the right.
 */
public class FragmentTitleBar extends RelativeLayout {
    private final ImageView ivBack;
    private final TextView tvTitle;
    private final View subtitle;
    private final View logo;
    private final View help;
    private final View close;
    private final RightText rightText;

    /**
     * The action text on the right, hidden until shown.
     */
    public static class RightText {
        private final TextView view;

        RightText(TextView view) {
            this.view = view;
        }

        /**
         * Each setter returns this so that calls chain on one wrapper.
         */
        public RightText show() {
            view.setVisibility(VISIBLE);
            return this;
        }

        public RightText hide() {
            view.setVisibility(GONE);
            return this;
        }

        public RightText setText(String text) {
            view.setText(text);
            return this;
        }

        public RightText setTextColor(int color) {
            view.setTextColor(color);
            return this;
        }

        public RightText setTextSize(int unit, float size) {
            view.setTextSize(unit, size);
            return this;
        }

        public RightText setOnClickListener(OnClickListener listener) {
            view.setOnClickListener(listener);
            return this;
        }
    }

    public FragmentTitleBar(Context context) {
        // Delegates with null attributes so both constructors inflate the same way.
        this(context, null);
    }

    public FragmentTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // attachToRoot true puts the layout's views inside this RelativeLayout, so the
        // findViewById calls below search it. Each id must exist in the layout; otherwise the
        // field is null and the matching setter throws.
        LayoutInflater.from(context).inflate(R.layout.epaysdk_view_title_bar, this, true);
        ivBack = findViewById(R.id.iv_title_back);
        tvTitle = findViewById(R.id.tv_title_bar_title);
        subtitle = findViewById(R.id.tv_title_bar_subtitle);
        logo = findViewById(R.id.iv_title_logo);
        help = findViewById(R.id.iv_title_help);
        close = findViewById(R.id.iv_title_close);
        rightText = new RightText((TextView) findViewById(R.id.tv_title_right));
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setBackListener(OnClickListener listener) {
        ivBack.setOnClickListener(listener);
    }

    public void setCloseListener(OnClickListener listener) {
        close.setOnClickListener(listener);
    }

    public void setBackShow(boolean show) {
        // GONE frees the space the view took, so the rest of the bar lays out without it; the
        // other show setters work the same way.
        ivBack.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCloseShow(boolean show) {
        close.setVisibility(show ? VISIBLE : GONE);
    }

    public void setHelpShow(boolean show) {
        help.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSubtitleShow(boolean show) {
        subtitle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setLogoVisibility(boolean show) {
        logo.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Replaces the back icon with a drawable resource id.
     */
    public void setBackIcon(int resId) {
        ivBack.setImageResource(resId);
    }

    public RightText getRightText() {
        return rightText;
    }
}
