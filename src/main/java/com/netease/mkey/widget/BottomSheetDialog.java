/*
 * Presents a confirm/cancel prompt as a DialogFragment. The factory methods put only the non-empty
 * texts into the arguments bundle, and onCreateView inflates the layout, binds the views and then
 * turns that bundle into visible or hidden views. onActivityCreated makes the dialog
 * non-cancelable and sets its window gravity and animation, or dismisses the fragment at once if
 * there is no dialog window. Either button dismisses first and then calls the optional
 * ButtonListener, and onDestroyView releases the view bindings.
 */
package com.netease.mkey.widget;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.netease.mkey.R;
import com.netease.mkey.util.DensityUtil;

public class BottomSheetDialog extends DialogFragment {
    @BindView(R.id.tv_title)
    TextView titleTv;
    @BindView(R.id.tv_content)
    TextView contentTv;
    @BindView(R.id.tv_confirm)
    TextView confirmTv;
    @BindView(R.id.tv_cancel)
    TextView cancelTv;
    Unbinder unbinder;

    private ButtonListener listener;

    /**
     * Receives the button press after the dialog has been dismissed.
     */
    public interface ButtonListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Uses the default confirm and cancel labels for the two buttons.
     */
    public static BottomSheetDialog newInstance(String tip1, String tip2) {
        return newInstanceWithButtons(tip1, tip2, "确定", "取消");
    }

    /**
     * Empty or null texts are left out of the bundle, so the matching view is later hidden; for
     * example, an empty cancel text gives a dialog with only the confirm button.
     */
    public static BottomSheetDialog newInstanceWithButtons(String tip1, String tip2, String confirm, String cancel) {
        BottomSheetDialog dialog = new BottomSheetDialog();
        Bundle args = new Bundle();
        if (!TextUtils.isEmpty(tip1)) {
            args.putString("title", tip1);
        }
        if (!TextUtils.isEmpty(tip2)) {
            args.putString("content", tip2);
        }
        if (!TextUtils.isEmpty(confirm)) {
            args.putString("confirm", confirm);
        }
        if (!TextUtils.isEmpty(cancel)) {
            args.putString("cancel", cancel);
        }
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * A missing key reads back as null, which TextUtils.isEmpty treats like an empty string, so
     * each view is hidden when its text was not supplied.
     */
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

            String detail = args.getString("content");
            if (TextUtils.isEmpty(detail)) {
                contentTv.setVisibility(View.GONE);
            } else {
                contentTv.setVisibility(View.VISIBLE);
                contentTv.setText(detail);
            }

            // Cancel is resolved before confirm because the confirm button's margin depends on
            // whether cancel ended up hidden.
            String cancel = args.getString("cancel");
            if (TextUtils.isEmpty(cancel)) {
                cancelTv.setVisibility(View.GONE);
            } else {
                cancelTv.setVisibility(View.VISIBLE);
                cancelTv.setText(cancel);
            }

            String confirm = args.getString("confirm");
            if (TextUtils.isEmpty(confirm)) {
                confirmTv.setVisibility(View.GONE);
            } else {
                confirmTv.setVisibility(View.VISIBLE);
                confirmTv.setText(confirm);

                // With cancel hidden the confirm button gets a 25 dp bottom margin converted to
                // pixels; with cancel shown its margin is 0. The margin is only changed when the
                // parent is a LinearLayout.
                ViewGroup.LayoutParams lp = confirmTv.getLayoutParams();
                if (lp instanceof LinearLayout.LayoutParams) {
                    if (cancelTv.getVisibility() == View.GONE) {
                        ((LinearLayout.LayoutParams) lp).bottomMargin = DensityUtil.dpToPx(25.0f);
                    } else {
                        ((LinearLayout.LayoutParams) lp).bottomMargin = 0;
                    }
                    confirmTv.setLayoutParams(lp);
                }
            }
        }
    }

    @OnClick(R.id.tv_confirm)
    public void clickRightAction() {
        // Exceptions from dismiss are printed and swallowed so the listener is still called.
        try {
            dismiss();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        // call listener after dismissing
        if (listener != null) {
            listener.onConfirm();
        }
    }

    @OnClick(R.id.tv_cancel)
    public void clickLeftAction() {
        try {
            dismiss();
        } catch (Throwable ignored) {
            ignored.printStackTrace();
        }
        // call listener after dismissing
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void setListener(ButtonListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without a dialog or window there is nothing to style, so the fragment is dismissed and
        // the rest is skipped.
        if (getDialog() == null || getDialog().getWindow() == null) {
            dismiss();
            return;
        }
        getDialog().setCanceledOnTouchOutside(false);
        // Together these leave the two buttons as the only way for the user to close the dialog.
        getDialog().setCancelable(false);
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.setWindowAnimations(R.style.mkeyBottomDialogStyle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.MkeyCommonDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View dialogContainer = inflater.inflate(R.layout.dialog_bottom_sheet, container, false);
        // Views must be bound before bindArguments, which dereferences the bound fields.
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
}
