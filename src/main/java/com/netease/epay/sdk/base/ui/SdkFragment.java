/*
 * Base DialogFragment for the SDK's screens, shaping its dialog window and keyboard and key
 * handling. onCreate picks a full-screen or normal dialog style from marker interfaces and makes
 * the dialog non-cancelable. onCreateDialog installs resize-on-keyboard and a key listener that
 * routes back releases to onDialogBackPressed and other key presses to the host activity.
 * onViewCreated sets the card background, light or dark mode, page tracking and, for full-screen
 * fragments, system-bar insets. Subclasses call initDialogConfig, adjustFPLayout and the keyboard
 * helpers, and override getContentStaticHeight and onDialogBackPressed.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.datacoll.EpayDaTrackUtil;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base0.R;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public class SdkFragment extends DialogFragment {
    private void applyWindowInsets(View decorView) {
        // Pads the view by the status bar insets, using the larger of the status and navigation
        // bar bottoms. Returning CONSUMED stops child views from getting the insets too.
        ViewCompat.setOnApplyWindowInsetsListener(decorView, (v, windowInsets) -> {
            Insets statusBar = windowInsets.getInsets(WindowInsetsCompat.Type.statusBars());
            Insets navigationBar = windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars());
            v.setPadding(statusBar.left, statusBar.top, statusBar.right, Math.max(statusBar.bottom, navigationBar.bottom));
            return WindowInsetsCompat.CONSUMED;
        });
        // Insets are only dispatched to attached views, so a detached view waits for attach; the
        // one-shot listener removes itself first.
        if (ViewCompat.isAttachedToWindow(decorView)) {
            ViewCompat.requestApplyInsets(decorView);
        } else {
            decorView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    v.removeOnAttachStateChangeListener(this);
                    ViewCompat.requestApplyInsets(v);
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    // no-op
                }
            });
        }
    }

    private boolean handleDialogKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
        // Only the back release goes to onDialogBackPressed. A back press falls into the next
        // branch and, like any other key press, is passed to the host activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            return onDialogBackPressed();
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            LogUtil.d("SdkActivity", " onCreateDialog onKeyDown: keyCode = " + keyCode + ", event = " + event);
            Activity activity = getActivity();
            if (activity != null) {
                return activity.dispatchKeyEvent(event);
            }
        }
        // False leaves the event to the dialog; because onCreate makes it non-cancelable, back
        // does not dismiss it this way.
        return false;
    }

    /**
     * Needs an attached activity. The content width becomes the shorter screen side, for example
     * 1080 on a 1080x2340 screen in either orientation.
     */
    protected void adjustFPLayout(View rootView) {
        View flContent = rootView.findViewById(R.id.fl_content);
        if (flContent != null) {
            ViewGroup.LayoutParams lp = flContent.getLayoutParams();
            if (lp != null) {
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                Display display = wm.getDefaultDisplay();
                DisplayMetrics metrics = new DisplayMetrics();
                display.getMetrics(metrics);
                lp.width = Math.min(metrics.widthPixels, metrics.heightPixels);
                flContent.setLayoutParams(lp);
            }
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Skips dismissing when detached, when the activity is finishing, or when an SdkActivity
        // is already destroyed.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().isFinishing()) {
            return;
        }
        if (!(getActivity() instanceof SdkActivity)) {
            super.dismissAllowingStateLoss();
        } else if (!((SdkActivity) getActivity()).isDestroyed()) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * After the delay the view takes focus, but the keyboard opens only in portrait.
     */
    protected void forceShowKeyboard(final View view, long delayMillis) {
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                boolean isLandScape = UiUtil.isLandScape(getActivity());
                if (!isLandScape) {
                    LogicUtil.showSoftInput(view, true);
                }
            }
        }, delayMillis);
    }

    protected void forceShowKeyboard(final View view) {
        forceShowKeyboard(view, 100L);
    }

    protected void hideSoftInput(View view) {
        if (getActivity() != null && view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean isHidden = false;
            // 立即重复尝试隐藏软键盘，直到成功或次数用完
            int times = 0;
            // Up to six attempts in a row; it stops early once hideSoftInputFromWindow returns
            // true.
            while (!isHidden && times <= 5) {
                times++;
                isHidden = imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
    }

    /**
     * Works only once the dialog exists; otherwise it logs and returns. It makes the window full
     * screen width and bottom-aligned, with the height from getContentStaticHeight.
     */
    protected void initDialogConfig() {
        Dialog dialog = getDialog();
        if (dialog == null || dialog.getWindow() == null) {
            LogUtil.e("SdkFragment initDialogConfig error, dialog or window is null");
            return;
        }

        Window window = getDialog().getWindow();
        View decorView = window == null ? null : window.getDecorView();
        if (window == null || decorView == null) {
            LogUtil.e("SdkFragment initDialogConfig error, window or decorView is null");
            return;
        }

        decorView.setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = UiUtil.getScreenWidthInPixels(getContext());
        lp.height = getContentStaticHeight();
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.epaysdk_dialog_universal;
        window.setAttributes(lp);
        // An empty ColorDrawable is transparent, so only the content's own background shows.
        window.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Override to give the dialog window a fixed height in pixels.
     */
    protected int getContentStaticHeight() {
        return WindowManager.LayoutParams.WRAP_CONTENT;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.v("FragmentLifecycle #onCreate fragment: %s", this);
        if (this instanceof IFullScreenFragment) {
            setStyle(STYLE_NO_TITLE, R.style.epaysdk_full_screen_dialog);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.epaysdk_dialog);
        }
        // Non-cancelable means back presses and outside touches do not close the dialog on their
        // own.
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, so content at the bottom stays
        // visible.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        dialog.setOnKeyListener((dialogInterface, keyCode, event) -> handleDialogKey(dialogInterface, keyCode, event));
        if (getActivity() instanceof SdkActivity) {
            ((SdkActivity) getActivity()).adjustLandLayout(dialog.getWindow());
        }
        return dialog;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIDispatcher.cancelAll(this);
    }

    /**
     * Override and return true to consume the back key.
     */
    public boolean onDialogBackPressed() {
        return false;
    }

    @Override
    public void onPause() {
        // Any view in the window works, because hiding uses its window token; a null focused child
        // is skipped.
        if (getView() instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) getView();
            hideSoftInput(viewGroup.getFocusedChild());
        }
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after super.onStart because the dialog window is shown there, so the full-screen
        // size is set on the live window.
        if ((this instanceof IFullScreenDialogFragment) && getDialog() != null && getDialog().getWindow() != null
                && isAdded()) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT);
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Full-screen and loading fragments keep their own background; others get the dialog
            // card background.
            if (!(this instanceof IFullScreenFragment) && !(this instanceof LoadingFragment)) {
                view.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_dialog_center));
                view.setContentDescription("epaysdk_alert_bg|GradientDrawable");
            }
            updateViews(view);
        }
        EpayDaTrackUtil.trackPageEnter(this);
        if (this instanceof IFullScreenFragment) {
            // Insets are applied to the fragment's root view.
            applyWindowInsets(view);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If a dialog with this tag already exists, this one is shown only when that one has no
        // dialog, is hidden or is being removed, so a visible one is never added twice.
        Fragment existedFragment = manager.findFragmentByTag(tag);
        if (!(existedFragment instanceof DialogFragment)) {
            super.show(manager, tag);
        } else {
            DialogFragment dialogFragment = (DialogFragment) existedFragment;
            if (dialogFragment.getDialog() == null || !dialogFragment.getDialog().isShowing() || dialogFragment.isRemoving()) {
                super.show(manager, tag);
            }
        }
    }

    public void updateViews(View v) {
        // With a null argument the fragment's own view is used, which can also be null before its
        // view is created.
        if (v == null) {
            v = getView();
        }
        LightDarkSupport.setLightOrDarkMode(getContext(), v);
    }

}
