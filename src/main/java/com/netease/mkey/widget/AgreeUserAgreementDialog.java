/*
 * Shows a centered, wrap-content dialog whose title, link-capable body text and up to two buttons
 * are filled in by the caller after construction. The constructor inflates the layout and binds
 * the view fields before anything else, and every setter relies on that binding. Neither the back
 * key nor a touch outside the window closes it, so the user closes it through a button action.
 */
package com.netease.mkey.widget;

import android.content.Context;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.netease.mkey.R;

public class AgreeUserAgreementDialog extends BaseDialog {

    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.ll_content)
    LinearLayout contentLayout;
    @BindView(R.id.tv_content)
    TextView contentTv;
    @BindView(R.id.layout_left)
    RelativeLayout leftLayout;
    @BindView(R.id.tv_left)
    TextView leftTv;
    @BindView(R.id.divider)
    FrameLayout dividerLayout;
    @BindView(R.id.layout_right)
    RelativeLayout rightLayout;
    @BindView(R.id.tv_right)
    TextView rightTv;
    Unbinder unbinder;

    public AgreeUserAgreementDialog(Context context) {
        super(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogContainer = inflater.inflate(R.layout.dialog_user_agreement, null, false);
        // Binding has to happen before any setter runs, since each setter dereferences these
        // fields.
        unbinder = ButterKnife.bind(this, dialogContainer);
        setContentView(dialogContainer);

        // getWindow can return null, so the gravity, animation and size are applied only when a
        // window exists.
        Window window = getWindow();
        if(window != null) {
            window.setGravity(Gravity.CENTER);

            window.setWindowAnimations(R.style.welcomeScaleDialogStyle);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        setCanceledOnTouchOutside(false);
    }

    public void setContent(CharSequence content) {
        contentTv.setText(content);
        // LinkMovementMethod lets clickable spans in the content respond to taps; plain text is
        // shown unchanged.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * A null action falls back to a listener that only dismisses the dialog. The divider is hidden
     * here and shown again by setRightAction, so when both buttons are used setRightAction must be
     * called after setLeftAction for the divider to appear.
     */
    public void setLeftAction(CharSequence name, final View.OnClickListener action) {
        leftLayout.setVisibility(View.VISIBLE);
        if(action == null) {
            leftLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            leftLayout.setOnClickListener(action);
        }
        leftTv.setText(name);
        dividerLayout.setVisibility(View.GONE);
    }

    public void setRightAction(CharSequence name, View.OnClickListener action) {
        rightLayout.setVisibility(View.VISIBLE);
        // Unlike setLeftAction there is no fallback listener: the given action is installed as it
        // is.
        rightLayout.setOnClickListener(action);
        rightTv.setText(name);
        dividerLayout.setVisibility(View.VISIBLE);
    }
    @Override
    public void setTitle(int resid) {
        titleTv.setText(resid);
        titleTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
        titleTv.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // the back key is ignored, the dialog stays open
    }

}
