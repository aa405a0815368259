/*
 * A layout that inflates a child view and sizes it to stand in for the system status bar, with a
 * color taken from attributes. initView sets the color from the attribute (white by default,
 * transparent on one device model), then sets the height to the platform status bar height on
 * KitKat and later and to zero below it. The static getStatusBarHeight can be used on its own.
 */
package com.netease.mkey.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import app.display.DensityUtils;

import com.netease.mkey.R;
import com.netease.mkey.StyleableIds;

public class MkeyStatusBarView extends LinearLayout {

    private View statusBar;
    private int statusBarColorRes;


    public MkeyStatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MkeyStatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
    }

    /**
     * Order matters: the color resource is chosen and the model override applied before it is
     * resolved into a color.
     */
    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View root = inflater.inflate(R.layout.view_statusbar, this, true);
        statusBar = (View) root.findViewById(R.id.status_bar);

        TypedArray typeArray = context.obtainStyledAttributes(attrs, StyleableIds.statusBarViewAttrs, defStyleAttr, 0);
        int backgroundId = R.color.white;
        statusBarColorRes = typeArray.getResourceId(0, backgroundId);
        // Can replace the attribute's color with transparent, so it must run after the attribute
        // is read.
        applyModelSpecificColor();
        Resources resources = context.getResources();
        setStatusBarColor(resources.getColor(statusBarColorRes));

        ViewGroup.LayoutParams params = statusBar.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The height goes into the child's layout params object when it has one, and that same
        // object is then set as this view's own layout params.
        params.height = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? getStatusBarHeight(context) : 0;
        setLayoutParams(params);
        typeArray.recycle();
    }

    private void applyModelSpecificColor() {
        // Matches one device model exactly by Build.MODEL.
        if (TextUtils.equals(Build.MODEL, "vivo X6S A")) {
            statusBarColorRes = R.color.color_transparent;
        }
    }

    public void setStatusBarColor(int statusBarColor) {
        statusBar.setBackgroundColor(statusBarColor);
    }

    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            // Looks up the platform's internal status bar height dimension by reflection to get
            // its resource id.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            // Any failure of the lookup leaves the result at 0.
            e.printStackTrace();
        }
        // A result of 0, from failure or a zero-sized dimension, falls back to
        // DensityUtils.getStatusBarHeight.
        return result == 0 ? DensityUtils.getStatusBarHeight(context) : result;
    }

}
