/*
 * A LinearLayout that inflates a status bar layout into itself, colours it and sizes it to the
 * system status bar height. The colour comes from a resource attribute with an accent default,
 * replaced on one device model. The height comes from getStatusBarHeight, which reads window
 * insets on newer releases and a platform dimension resource on older ones.
 */
package com.netease.gl.glbase.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;

import com.netease.glbase.ColorRes;
import com.netease.glbase.LayoutIds;
import com.netease.glbase.StyleableRes;
import com.netease.glbase.binding.AbstractStatusbarLayoutBinding;

public class StatusBarView extends LinearLayout {
  private AbstractStatusbarLayoutBinding binding;
  private int colorRes;

  public StatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupView(attrs, defStyleAttr);
  }

  private void applyVivoOverride() {
    // This compares the exact Build.MODEL string. It runs after the attribute is read, so it
    // overrides any colour set in the layout.
    if (TextUtils.equals(Build.MODEL, "vivo X6S A")) {
      colorRes = ColorRes.colorText;
    }
  }

  public static int getStatusBarHeight(Context context) {
    int statusBarHeight = 0;
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowInsets windowInsets = manager.getCurrentWindowMetrics().getWindowInsets();
        // This takes the top of the combined navigation bar, cutout and system bar insets,
        // ignoring whether the bars are shown. A hidden status bar still yields its height.
        Insets statusBar = windowInsets.getInsetsIgnoringVisibility(
            WindowInsets.Type.navigationBars() | WindowInsets.Type.displayCutout() | WindowInsets.Type.systemBars());
        statusBarHeight = statusBar.top;
      } else {
        // The status_bar_height dimension id is read from the platform's internal R class by
        // reflection. Any failure here or above is caught, and the method returns 0.
        Class<?> clazz = Class.forName("com.android.internal.R$dimen");
        Object object =  clazz.newInstance();
        int height = Integer.parseInt(clazz.getField("status_bar_height").get(object).toString());
        statusBarHeight = context.getResources().getDimensionPixelSize(height);
      }
    } catch (Exception e) {
      e.printStackTrace();
      statusBarHeight = 0;
    }
    return statusBarHeight;
  }

  private void setupView(AttributeSet attrs, int defStyleAttr) {
    binding = (AbstractStatusbarLayoutBinding) DataBindingUtil.inflate(LayoutInflater.from(getContext()), LayoutIds.statusBarLayout, this, true);
    TypedArray typedArray = getContext().obtainStyledAttributes(attrs, StyleableRes.statusBarView, defStyleAttr, 0);
    if (typedArray != null) {
      colorRes = typedArray.getResourceId(StyleableRes.statusBarViewColor, ColorRes.colorAccent);
    } else {
      colorRes = ColorRes.colorAccent;
    }
    applyVivoOverride();
    setStatusbarColor(ContextCompat.getColor(getContext(), colorRes));
    int statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? getStatusBarHeight(getContext()) : 0;
    // A height of 0 from a failed lookup collapses the bar to nothing.
    binding.getRoot().getLayoutParams().height = statusBarHeight;
  }

  public void setStatusbarColor(int color) {
    binding.statusBar.setBackgroundColor(color);
  }
}
