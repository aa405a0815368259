/*
 * A compound title bar view. The constructor inflates its layout into itself, reads an optional
 * title from XML and makes back call the host activity's back handling. Callers then swap
 * listeners and show or hide each action. The done text and the right icon share one slot. A save
 * and restore pair lets a page hide the actions for a while and then put them back as they were.
 */
package com.netease.epay.sdk.base.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.R;

/**
 * The title bar of the SDK's full-screen pages: back and close on the left, the title (and the
 * SDK's subtitle), and on the right a text action ("done") or an icon.
 */
public class ActivityTitleBar extends RelativeLayout {
    private final ImageView ivBack;
    private final ImageView ivClose;
    private final TextView tvTitle;
    private final View subtitle;
    private final TextView tvDone;
    private final ImageView ivRight;
    private final View divider;
    /**
     * Visibility of back, close, done and the right icon, in that order; null until the first
     * save.
     */
    private int[] savedVisibilities;

    public ActivityTitleBar(Context context) {
        this(context, null);
    }

    public ActivityTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated with this view as parent and attached, so the finds below search its own
        // children.
        LayoutInflater.from(context).inflate(R.layout.epaysdk_view_activity_title_bar, this, true);
        ivBack = findViewById(R.id.ivBack);
        ivClose = findViewById(R.id.ivClose);
        tvTitle = findViewById(R.id.tvTitle);
        subtitle = findViewById(R.id.tvSubtitle);
        tvDone = findViewById(R.id.tvDone);
        ivRight = findViewById(R.id.ivRight);
        divider = findViewById(R.id.vDivider);
        if (attrs != null) {
            // Read only when the view is built from XML; a missing attribute leaves the title
            // empty.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.epaysdk_ActivityTitleBar, 0, 0);
            tvTitle.setText(ta.getString(R.styleable.epaysdk_ActivityTitleBar_epaysdk_barTitle));
            ta.recycle();
        }
        ivBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Context c = getContext();
                // Only an Activity context can go back; with any other context, a wrapper
                // included, the tap does nothing.
                if (c instanceof android.app.Activity) {
                    ((android.app.Activity) c).onBackPressed();
                }
            }
        });
    }

    public void setTitle(String title) {
        tvTitle.setText(title);
    }

    public void setBackListener(OnClickListener listener) {
        // Replaces the default back action completely.
        ivBack.setOnClickListener(listener);
    }

    public void setBackShow(boolean show) {
        ivBack.setVisibility(show ? VISIBLE : GONE);
    }

    public void setCloseListener(OnClickListener listener) {
        ivClose.setOnClickListener(listener);
        // Giving a listener also makes close visible, so callers need not call setCloseShow.
        ivClose.setVisibility(VISIBLE);
    }

    public void setCloseShow(boolean show) {
        ivClose.setVisibility(show ? VISIBLE : GONE);
    }

    public void setSubtitleShow(boolean show) {
        subtitle.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDividerShow(boolean show) {
        divider.setVisibility(show ? VISIBLE : GONE);
    }

    public void setDoneShow(boolean show) {
        tvDone.setVisibility(show ? VISIBLE : GONE);
        // Done and the right icon share the right side: showing done hides the icon, but hiding
        // done does not bring the icon back.
        if (show) {
            ivRight.setVisibility(GONE);
        }
    }

    public void setDoneText(String text) {
        tvDone.setText(text);
    }

    public void setDoneTextColor(Context context, int colorRes) {
        // Takes a colour resource id, resolved through the given context, not a colour value.
        tvDone.setTextColor(ContextCompat.getColor(context, colorRes));
    }

    public void setDoneTextSize(int unit, float size) {
        tvDone.setTextSize(unit, size);
    }

    public void setDoneListener(OnClickListener listener) {
        tvDone.setOnClickListener(listener);
    }

    public TextView getTvDone() {
        return tvDone;
    }

    public void setRightShow(boolean show) {
        ivRight.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRightIconClickListener(OnClickListener listener) {
        ivRight.setOnClickListener(listener);
    }

    /**
     * Keeps how back, close, done and the right icon show, for restoreActionMenuStatus.
     */
    public void saveActionMenuStates() {
        // Each call replaces the previous snapshot; the divider, title and subtitle are not part
        // of it.
        savedVisibilities = new int[]{ivBack.getVisibility(), ivClose.getVisibility(), tvDone.getVisibility(), ivRight.getVisibility()};
    }

    public void restoreActionMenuStatus() {
        if (savedVisibilities == null) {
            // There is nothing to restore before the first save.
            return;
        }
        ivBack.setVisibility(savedVisibilities[0]);
        ivClose.setVisibility(savedVisibilities[1]);
        tvDone.setVisibility(savedVisibilities[2]);
        ivRight.setVisibility(savedVisibilities[3]);
    }
}
