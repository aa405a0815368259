/*
 * Base binding for the common permission dialog layout, holding typed references to its views. The
 * constructor receives twelve views but keeps only eight as public fields; iconView, leftLayout,
 * secondaryLayout and tertiaryLayout are accepted and not stored. DialogCommonBindingImpl supplies
 * the views in the order this constructor lists them.
 */
package com.netease.permission.dialog;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class DialogCommonBindingBase extends ViewDataBinding {
    @NonNull
    public final FrameLayout frameContainer;
    @NonNull
    public final RelativeLayout contentLayout;
    @NonNull
    public final RelativeLayout footerLayout;
    @NonNull
    public final TextView titleView;
    @NonNull
    public final TextView messageView;
    @NonNull
    public final TextView confirmButton;
    @NonNull
    public final TextView cancelButton;
    @NonNull
    public final View dividerView;
    protected DialogCommonBindingBase(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout frameContainer, ImageView iconView, LinearLayout leftLayout
        , RelativeLayout contentLayout, RelativeLayout secondaryLayout, RelativeLayout footerLayout
        , LinearLayout tertiaryLayout, TextView titleView, TextView messageView
        , TextView confirmButton, TextView cancelButton, View dividerView) {
        super(_bindingComponent, _root, _localFieldCount);
        this.frameContainer = frameContainer;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.titleView = titleView;
        this.messageView = messageView;
        this.confirmButton = confirmButton;
        this.cancelButton = cancelButton;
        this.dividerView = dividerView;
    }
}
