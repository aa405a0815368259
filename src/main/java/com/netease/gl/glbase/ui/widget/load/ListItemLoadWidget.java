/*
 * Wraps a bound layout of loading and status views in a FrameLayout and exposes them through
 * role-named getters. Clicks report the widget's current state value to an OnActionClickListener.
 * Visibility changes are mirrored onto a NestedScrollView parent when the widget is that parent's
 * only child, and are then reported to an optional listener. Every getter and setter reads the
 * views field, so it must be assigned before any of them run.
 */
package com.netease.gl.glbase.ui.widget.load;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;

import com.netease.glbase.binding.AbstractWidgetListItemLoadBinding;

public class ListItemLoadWidget extends FrameLayout implements View.OnClickListener {
    /**
     * Receives the state value on each click; null means clicks are ignored.
     */
    protected OnActionClickListener actionClickListener;
    /**
     * Only read here; it is handed to the click listener and returned by getState.
     */
    protected int state;
    protected AbstractWidgetListItemLoadBinding views;
    private VisibilityChangeListener visibilityChangeListener;

    public interface VisibilityChangeListener {
        void onVisibilityChanged(int visibility);
    }

    /**
     * Made on the given Context; views must be assigned before any accessor is used.
     */
    protected ListItemLoadWidget(Context context) {
        super(context);
    }

    /**
     * Returns the binding's titleText view.
     */
    public TextView getActionBtn() {
        return views.titleText;
    }

    /**
     * The bottom mask is the binding's dividerTop; getTopMaskView returns dividerBottom.
     */
    public View getBottomMaskView() {
        return views.dividerTop;
    }

    /**
     * This is loadingIcon, a different view from the refreshIcon that setImageResource changes.
     */
    public ImageView getImageView() {
        return views.loadingIcon;
    }

    public LinearLayout getLoadingLayout() {
        return views.contentLayout;
    }

    public RelativeLayout getRootLayout() {
        return views.container;
    }

    public int getState() {
        return state;
    }

    public TextView getTextView() {
        return views.subtitleText;
    }

    public TextView getTitleView() {
        return views.statusText;
    }

    public View getTopMaskView() {
        return views.dividerBottom;
    }

    @Override
    public void onClick(View view) {
        if (this.actionClickListener != null) {
            this.actionClickListener.onActionClicked(this.state);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // Colors the inner container, not this FrameLayout.
        this.views.container.setBackgroundColor(color);
    }

    public void setImageResource(int resId) {
        // Sets the image on refreshIcon, not on the view getImageView returns.
        this.views.refreshIcon.setImageResource(resId);
        boolean isAnimated = this.views.refreshIcon.getDrawable() instanceof AnimationDrawable;
    }

    public void setOnActionClickedListener(OnActionClickListener listener) {
        this.actionClickListener = listener;
    }

    public void setTextColor(int color) {
        // Same view that getTextView returns.
        this.views.subtitleText.setTextColor(color);
    }

    @Override
    public void setVisibility(int visibility) {
        // The scroll parent is shown or hidden together with this widget only when the widget is
        // its single child, so no other content in a shared parent is affected.
        if (getParent() instanceof NestedScrollView) {
            NestedScrollView parent = (NestedScrollView) getParent();
            if (parent.getChildCount() == 1) {
                parent.setVisibility(visibility);
            }
        }
        super.setVisibility(visibility);
        // Called after super, so the listener runs once the new visibility is already applied.
        if (this.visibilityChangeListener != null) {
            this.visibilityChangeListener.onVisibilityChanged(visibility);
        }
    }

    public void setVisibilityChangeListener(VisibilityChangeListener listener) {
        this.visibilityChangeListener = listener;
    }
}
