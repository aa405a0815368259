/*
 * Shows a title, a message and up to two buttons as a non-cancelable DialogFragment. The static
 * factories store only non-empty texts in the arguments bundle. onCreateView inflates the layout,
 * binds the views and calls bindArguments, which hides each part that has no text and shows the
 * divider only when both buttons are visible. Text colors and the short-divider flag are read
 * during that call, so their setters take effect only if called before the view is created. Each
 * button dismisses the dialog, flushes pending fragment transactions and then calls the optional
 * ActionListener.
 */
package com.netease.mkey.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.mkey.R;
import com.netease.mkey.util.DensityUtil;

public class CommonDialog extends DialogFragment {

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
    RelativeLayout dividerLayout;
    @BindView(R.id.v_divider_btn_middle)
    View dividerV;
    @BindView(R.id.layout_right)
    RelativeLayout rightLayout;
    @BindView(R.id.tv_right)
    TextView rightTv;
    Unbinder unbinder;
    private ActionListener listener;
    private Integer rightTextColor;
    private Integer leftTextColor;
    private boolean shortDivider;

    /**
     * Receives a button press after the dialog has been dismissed.
     */
    public interface ActionListener {
        void onLeftAction();

        void onRightAction();
    }

    /**
     * No-op implementation, so a caller can subclass it and override only the button it needs.
     */
    public static class EmptyActionListener implements ActionListener {

        @Override
        public void onLeftAction() {

        }

        @Override
        public void onRightAction() {

        }
    }

    /**
     * Stores the body as a CharSequence under its own key so spans survive; bindArguments uses it
     * only when no plain content string is present.
     */
    public static CommonDialog newInstanceWithSpannable(String tip1, SpannableString tip2, String action_left, String action_right) {
        CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(tip1)) {
            args.putString("title", tip1);
        }
        if (!TextUtils.isEmpty(tip2)) {
            args.putCharSequence("content_sequence", tip2);
        }
        if (!TextUtils.isEmpty(action_left)) {
            args.putString("leftActionText", action_left);
        }
        if (!TextUtils.isEmpty(action_right)) {
            args.putString("rightActionText", action_right);
        }
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Traced through both delegates, newInstanceSingleButton("Saved", "OK") becomes
     * newInstance("", "Saved", "", "OK"): no title, body "Saved", no left button and a right
     * button labelled "OK".
     */
    public static CommonDialog newInstanceSingleButton(String tip1, String action_right) {
        return newInstanceNoTitle(tip1, "", action_right);
    }

    /**
     * Forwards an empty title and shifts the arguments, so tip1 becomes the body, tip2 the left
     * button text and action_right the right button text.
     */
    public static CommonDialog newInstanceNoTitle(String tip1, String tip2, String action_right) {
        return newInstance("", tip1, tip2, action_right);
    }

    public static CommonDialog newInstance(String tip1, String tip2, String action_left, String action_right) {
        CommonDialog dialog = new CommonDialog();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(tip1)) {
            args.putString("title", tip1);
        }
        if (!TextUtils.isEmpty(tip2)) {
            args.putString("content", tip2);
        }
        if (!TextUtils.isEmpty(action_left)) {
            args.putString("leftActionText", action_left);
        }
        if (!TextUtils.isEmpty(action_right)) {
            args.putString("rightActionText", action_right);
        }
        dialog.setArguments(args);
        return dialog;
    }

    private void bindArguments() {
        Bundle args = getArguments();
        if (args != null) {
            String title = args.getString("title");
            if (TextUtils.isEmpty(title)) {
                titleTv.setVisibility(View.GONE);
            } else {
                titleTv.setVisibility(View.VISIBLE);
                titleTv.setText(title);
            }

            // A plain content string wins over the spannable one; only the spannable path installs
            // LinkMovementMethod so its clickable spans react to taps.
            String detail = args.getString("content");
            if (TextUtils.isEmpty(detail)) {
                CharSequence sequence = args.getCharSequence("content_sequence");
                if(TextUtils.isEmpty(sequence)) {
                    contentLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.VISIBLE);
                    contentTv.setText(sequence);
                    contentTv.setMovementMethod(LinkMovementMethod.getInstance());
                }
            } else {
                contentLayout.setVisibility(View.VISIBLE);
                contentTv.setText(detail);
            }

            String left = args.getString("leftActionText");
            if (TextUtils.isEmpty(left)) {
                leftLayout.setVisibility(View.GONE);
            } else {
                leftLayout.setVisibility(View.VISIBLE);
                leftTv.setText(left);
                // Colors are nullable: null keeps whatever color the layout defines.
                if (leftTextColor != null) {
                    leftTv.setTextColor(leftTextColor);
                }
            }

            String right = args.getString("rightActionText");
            if (TextUtils.isEmpty(right)) {
                rightLayout.setVisibility(View.GONE);
            } else {
                rightLayout.setVisibility(View.VISIBLE);
                rightTv.setText(right);
                if (rightTextColor != null) {
                    rightTv.setTextColor(rightTextColor);
                }
            }
            // With both buttons shown, the divider between them is 16 dp tall when shortDivider is
            // set and fills the row height otherwise; with one button or none it is hidden.
            if (leftLayout.getVisibility() == View.VISIBLE && rightLayout.getVisibility() == View.VISIBLE) {
                dividerLayout.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams lp = dividerV.getLayoutParams();
                if (lp != null) {
                    if (shortDivider) {
                        lp.height = DensityUtil.dpToPx(16.0f);
                    } else {
                        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    }
                    dividerV.setLayoutParams(lp);
                }
            } else {
                dividerLayout.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(2131297010)
    public void clickRightAction() {
        // executePendingTransactions makes the dismissal finish before the listener runs, so the
        // listener can, for example, show another dialog. Any exception from these steps is
        // printed and the listener still runs.
        try {
            dismiss();
            getFragmentManager().executePendingTransactions();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        // call listener after dismissing
        if (listener != null) {
            listener.onRightAction();
        }
    }

    @OnClick(2131296999)
    public void clickLeftAction() {
        try {
            dismiss();
            getFragmentManager().executePendingTransactions();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        // call listener after dismissing
        if (listener != null) {
            listener.onLeftAction();
        }
    }

    public void setLeftTextColor(int leftTextColor) {
        this.leftTextColor = leftTextColor;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Being non-cancelable and not cancelling on an outside touch leaves the two buttons as
        // the only way for the user to close the dialog.
        setCancelable(false);
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(false);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MkeyCommonDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        View dialogContainer = inflater.inflate(R.layout.dialog_common, container, false);
        // Binding has to come before bindArguments, which uses the bound fields.
        unbinder = ButterKnife.bind(this, dialogContainer);
        bindArguments();
        return dialogContainer;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder stays null if onCreateView never ran, so the check avoids calling unbind on
        // null.
        if (unbinder != null) {
            unbinder.unbind();
        }
    }

    public void setRightTextColor(int rightTextColor) {
        this.rightTextColor = rightTextColor;
    }

    public void setShortDivider(boolean shortDivider) {
        this.shortDivider = shortDivider;
    }
}
