/*
 * Small static view helpers. They cover press-scale animations, dp-to-pixel conversion and screen
 * sizes, sizing a view to the screen's aspect ratio, and making a ListView tall enough for all its
 * rows. addPressScaleEffect ties pressScaleDown and pressScaleRelease to touch events; the rest
 * work on their own.
 */
package com.netease.mkey.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class DensityUtil {
    /**
     * Shrinks the view to 90% in 100 ms. pressScaleRelease animates from the same 0.9 back to 1,
     * so the two pair up.
     */
    public static void pressScaleDown(View view) {
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 1, 0.9f), ObjectAnimator.ofFloat(view, "scaleY", 1, 0.9f));
        animator.setDuration(100);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    public static void pressScaleRelease(View view) {
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(view, "scaleX", 0.9f, 1), ObjectAnimator.ofFloat(view, "scaleY", 0.9f, 1));
        animator.setDuration(900);
        animator.setInterpolator(new DampedInterpolator(3, 0.3f));
        animator.start();
    }

    public static int dpToPx(float dp) {
        // 160 dpi is the baseline density, where one dp equals one pixel. For example, 20 dp at
        // 480 dpi gives 60 px, and any fraction is truncated. System resources are used, so no
        // Context is needed.
        float px = dp * (Resources.getSystem().getDisplayMetrics().densityDpi / 160.0f);
        return (int) px;
    }

    /**
     * Written from its caller (the skin grids): once laid out, the view is as tall as a screen of
     * its width.
     */
    public static void adjustViewSize(final View view) {
        final DisplayMetrics metrics = view.getResources().getDisplayMetrics();
        // Posting defers the size read until after layout, when getWidth is no longer 0.
        view.post(new Runnable() {
            @Override
            public void run() {
                ViewGroup.LayoutParams params = view.getLayoutParams();
                // Example: a width of 540 on a 1080x1920 screen gives 540 * 1920 / 1080 = 960.
                // Multiplying before dividing keeps integer precision.
                params.height = view.getWidth() * metrics.heightPixels / metrics.widthPixels;
                view.setLayoutParams(params);
            }
        });
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        // Reads the platform's status_bar_height dimension; if it is not found or is 0, 20 dp is
        // used instead.
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        if (result == 0) {
            result = dpToPx(20);
        }

        return result;
    }

    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static void addPressScaleEffect(View v) {
        v.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        DensityUtil.pressScaleDown(v);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                    case MotionEvent.ACTION_UP:
                        DensityUtil.pressScaleRelease(v);
                        break;
                }
                // Returning false leaves the touch unconsumed, so click listeners on the view
                // still receive it.
                return false;
            }
        });
    }

    public static void setListViewHeightByChildren(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // The spec carries the list's width in UNSPECIFIED mode, so that width is only a hint to
        // each row.
        int ww = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View itemView = null;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // The previous row view is passed back as convertView, so an adapter that recycles
            // views measures every row in the same view.
            itemView = listAdapter.getView(i, itemView, listView);
            if (0 == i) {
                itemView.setLayoutParams(new ViewGroup.LayoutParams(ww, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            itemView.measure(ww, View.MeasureSpec.UNSPECIFIED);
            totalHeight += itemView.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Example: 3 rows of 100 px with a 2 px divider give 300 + 2 * 2 = 304.
        params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
