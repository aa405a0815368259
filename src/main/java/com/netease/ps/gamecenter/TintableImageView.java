/*
 * An ImageView that applies a tint from a color state list as a color filter matching the view's
 * current drawable state. The list is read from the tint attribute or passed to setColorFilter,
 * and the filter is re-applied whenever the drawable state changes.
 */
package com.netease.ps.gamecenter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TintableImageView extends ImageView {
  public TintableImageView(Context context) {
    super(context);
  }

  public TintableImageView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initTint(context, attrs, 0);
  }

  public TintableImageView(Context context, AttributeSet attrs, int defaultStyle) {
    super(context, attrs, defaultStyle);
    initTint(context, attrs, defaultStyle);
  }

  private void applyTint() {
    // Color 0, which is fully transparent, is the fallback when no entry in the list matches the
    // current state.
    setColorFilter(
        tintList.getColorForState(getDrawableState(), 0));
  }

  private void initTint(Context context, AttributeSet attrs, int defaultStyle) {
    TypedArray a = context.obtainStyledAttributes(
        attrs, R.styleable.NtesPsGameCenter__TintableImageView, defaultStyle, 0);
    tintList = a.getColorStateList(R.styleable.NtesPsGameCenter__TintableImageView_tint);
    a.recycle();
  }

  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();

    // Only stateful lists need re-applying on a state change, and a null list, as when no tint
    // attribute was given, is skipped.
    if (tintList != null && tintList.isStateful()) {
      applyTint();
    }
  }

  /**
   * Stores the list so that later state changes keep using it.
   */
  public void setColorFilter(ColorStateList tintList) {
    this.tintList = tintList;
    super.setColorFilter(tintList.getColorForState(getDrawableState(), 0));
  }

  private ColorStateList tintList;
}
