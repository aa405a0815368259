/*
 * A dialog with two panels: a spinner with a message, and a status view with an icon and a title.
 * Setters called before onCreate cannot reach the views, so they park values in fields. onCreate
 * inflates the layout, replays those values, and then picks the visible panel from state.
 * configure resets state to 0, which selects the loading panel.
 */
package com.netease.mkey.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.mkey.R;

public class LoadingDialog extends BaseDialog {

    /**
     * These stay null until initViews runs in onCreate; the setters test one of them to decide
     * whether to write to the view or buffer the value.
     */
    private LinearLayout loadingLayout;
    private ProgressBar progressBar;
    private TextView messageView;
    private RelativeLayout statusLayout;
    private ImageView statusIcon;
    private TextView titleView;

    /**
     * Buffered values from setters called before creation, replayed by applyPending.
     */
    private CharSequence message;
    private String title;
    private Integer iconRes;
    private int state;

    protected LoadingDialog(Context context) {
        this(context, R.style.mkey_loading_Dialog);
    }

    /**
     * Only non-null values are replayed, so an unset title or message keeps the layout's default.
     * Panel visibility is decided last.
     */
    private void applyPending() {
        if (null != message) {
            setMessage(message);
        }
        if (null != title) {
            setTitleText(title);
        }
        if (null != iconRes) {
            setIconRes(iconRes);
        }
        updateVisibility();
    }

    private void initViews() {
        View content = LayoutInflater.from(getContext()).inflate(R.layout.layout_loading, null);
        loadingLayout = (LinearLayout) content.findViewById(R.id.ll_loading);
        progressBar = (ProgressBar) content.findViewById(R.id.pb_loading);
        messageView = (TextView) content.findViewById(R.id.tv_message);
        statusLayout = (RelativeLayout) content.findViewById(R.id.rl_status);
        statusIcon = (ImageView) content.findViewById(R.id.iv_status);
        titleView = (TextView) content.findViewById(R.id.tv_status);
        setContentView(content);
    }

    // State 1 shows the status view; any other state shows the loading view.
    private void updateVisibility() {
        // state is read only here, and this runs only from applyPending during onCreate.
        if(state == 1) {
            loadingLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
            statusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns this for chaining. The new state only takes effect when updateVisibility next runs.
     */
    public LoadingDialog configure(Context context, CharSequence message, boolean cancelable, boolean canceledOnTouchOutside, DialogInterface.OnCancelListener onCancelListener) {
        state = 0;
        setMessage(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        setOnCancelListener(onCancelListener);
        return this;
    }

    /**
     * An empty or null message hides the text view instead of showing blank text.
     */
    public void setMessage(CharSequence message) {
        if (null != progressBar) {
            if(TextUtils.isEmpty(message)) {
                messageView.setVisibility(View.GONE);
            } else {
                messageView.setVisibility(View.VISIBLE);
                messageView.setText(message);
            }
        } else {
            this.message  = message;
        }
    }

    /**
     * The int is boxed into iconRes so that null can mean "nothing pending".
     */
    public void setIconRes(int resId)
    {
        if (null != loadingLayout) {
            statusIcon.setImageResource(resId);
        } else {
            iconRes = resId;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views must exist before applyPending, because the setters it calls write to them
        // directly once loadingLayout is non-null.
        initViews();
        applyPending();
        super.onCreate(savedInstanceState);
    }

    /**
     * An empty title hides the title view. Before creation, even a null title is stored.
     */
    public void setTitleText(String title)
    {
        if (null != loadingLayout) {
            if(TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setVisibility(View.VISIBLE);
                titleView.setText(title);
            }
        } else {
            this.title  = title;
        }
    }

    protected LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
