/*
 * Extends the helper library's message dialog fragment. It packs the layout, text view, style,
 * text and cancelable flag into an arguments Bundle and catches and prints any Throwable from show
 * and dismiss, so fragment-state errors do not crash the caller. showSafely adds the fragment
 * itself with a state-loss-tolerant commit, after setting DialogFragment's private dismissed flag
 * back to false through reflection.
 */
package com.netease.mkey.widget;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.image2.AlertDialogHelper;

import java.lang.reflect.Field;

public class MessageDialogFragment extends AlertDialogHelper.MessageDialogFragment {

    /**
     * The values are stored under the keys "layout", "text_id", "style_id", "text" and
     * "cancelable". A null styleId is stored as 0.
     */
    public static MessageDialogFragment newInstance(int layoutId, int textViewId, CharSequence defaultText,
                                                    Integer styleId, boolean isCancelable) {

        MessageDialogFragment f = new MessageDialogFragment();
        Bundle args = new Bundle();
        args.putInt("layout", layoutId);
        args.putInt("text_id", textViewId);
        args.putInt("style_id", styleId == null ? 0 : styleId);
        args.putCharSequence("text", defaultText);
        args.putBoolean("cancelable", isCancelable);
        f.setArguments(args);
        return f;
    }

    /**
     * Passes a null style, which newInstance stores as 0.
     */
    public static MessageDialogFragment newInstanceDefaultStyle(int layoutId, int textViewId,
                                                                CharSequence defaultText, boolean isCancelable) {
        return newInstance(layoutId, textViewId, defaultText, null, isCancelable);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            Activity activity = getActivity();
            // Skips dismissal while the activity is finishing. A null activity, as on a detached
            // fragment, still attempts the dismissal.
            if (activity == null || !activity.isFinishing()) {
                super.dismissAllowingStateLoss();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Reflection failures are printed and the method carries on. The fragment is still added, and
     * commitAllowingStateLoss lets the transaction go through even after the host has saved its
     * state.
     */
    public void showSafely(FragmentManager manager, String fragmentTag) {
        // 先通过反射修改对话框的状态字段，再手动添加并提交事务
        try {
            // DialogFragment's private mDismissed field is cleared so the fragment is treated as
            // shown rather than dismissed when it is added.
            Field f = DialogFragment.class.getDeclaredField("mDismissed");
            f.setAccessible(true);
            f.set(this, false);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        try {
            Field f = DialogFragment.class.getDeclaredField("");
            f.setAccessible(true);
            f.set(this, true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        androidx.fragment.app.FragmentTransaction trans = manager.beginTransaction();
        trans.add(this, fragmentTag);
        trans.commitAllowingStateLoss();
    }

    /**
     * Any Throwable from the base show, for example a commit after state was saved, is printed
     * instead of thrown.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
