/*
 * Wraps a view, or an activity's content view, in a FrameLayout that tells SpeedManager a page
 * finished drawing each time it draws its children. Both wrap methods do nothing unless
 * SpeedManager reports the page as created. The page key is the given ID, or, when that is empty,
 * the simple class name of the wrapper's context, resolved at the first draw.
 */
package com.netease.epay.sdk.base.speed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * 在{@link View#dispatchDraw(Canvas canvas)} 调用后，标识一轮ui渲染结束。
 */
public class SpeedFrameLayout extends FrameLayout {

    protected String pageObjectKey;

    public SpeedFrameLayout(@NonNull Context context) {
        this(context, null);
    }

    /**
     * 对整个View 包装
     *
     * @param cacheFotmId 页面标识
     * @param oldView 被包装的View
     * @return 包装后的View，页面未创建时返回原View
     */
    public static View wrapper(String cacheFotmId, View oldView) {
        if (!SpeedManager.getInstance().isPageCreated(cacheFotmId)) {
            return oldView;
        }
        // The wrapper takes the old view's layout params so it fills the same slot, and the old
        // view fills the wrapper.
        SpeedFrameLayout speedFrameLayout = new SpeedFrameLayout(oldView.getContext(), cacheFotmId);
        if (oldView.getLayoutParams() != null) {
            speedFrameLayout.setLayoutParams(oldView.getLayoutParams());
        }
        speedFrameLayout.addView(oldView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return speedFrameLayout;
    }

    /**
     * 对Activity的content View进行包装。
     *
     * @param act 目标Activity
     */
    public static void wrapperViewOnActivityCreateEnd(Activity act) {
        if (!SpeedManager.getInstance().isPageCreated(act.getClass().getSimpleName())) {
            return;
        }
        FrameLayout decorView = act.findViewById(android.R.id.content);
        ViewGroup grandFather = (ViewGroup) decorView.getParent();
        if (grandFather != null) {
            // Created without a key, so dispatchDraw derives one from the context's class name.
            SpeedFrameLayout speedFrameLayout = new SpeedFrameLayout(decorView.getContext());
            if (decorView.getLayoutParams() != null) {
                speedFrameLayout.setLayoutParams(decorView.getLayoutParams());
            }
            // A view can have only one parent, so it must be removed before being added to the
            // wrapper.
            grandFather.removeView(decorView);
            speedFrameLayout.addView(decorView);
            // The wrapper is appended at the end of the former parent's children.
            grandFather.addView(speedFrameLayout);
        }
    }

    public SpeedFrameLayout(@NonNull Context context, String pageObjectKey) {
        super(context);
        this.pageObjectKey = pageObjectKey;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first, so the report follows a complete draw; it fires on every draw
        // pass, not only the first.
        super.dispatchDraw(canvas);
        //结束一个页面的加载
        if (TextUtils.isEmpty(pageObjectKey)) {
            // The resolved key is stored, so later draws skip the lookup.
            pageObjectKey = getContext().getClass().getSimpleName();
        }
        SpeedManager.getInstance().onPageDrawEnd(pageObjectKey);
    }

}
