/*
 * An image view that shows the pull-up loading animation at 120 by 50 dp through LoadingFrames,
 * replaying the frames after index 11 once the intro is done. One static source animation, loaded
 * from the application context, is shared by every instance, and each view builds its own
 * LoadingFrames over it. Attaching or becoming visible starts the animation, and detaching or
 * hiding stops it.
 */
package com.netease.gl.glbase.ui.nuptboyzhb;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import com.netease.glbase.DrawableRes2;

public class PullUpLoadingView extends AppCompatImageView {
  private LoadingFrames frames = null;
  private static AnimationDrawable frameSource;
  private boolean attached;
  private boolean animEnabled = true;

  public PullUpLoadingView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PullUpLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupDrawable();
  }

  private void setupDrawable() {
    // The source is loaded with the application context, so the static field keeps no view's own
    // context alive.
    if (frameSource == null) {
      frameSource = (AnimationDrawable) ContextCompat.getDrawable(getContext().getApplicationContext(), DrawableRes2.pullUpFrames);
    }
    frames = new LoadingFrames();
    frames.setupPullUp(frameSource, 11);
    setImageDrawable(frames);
  }

  private void startAnim() {
    frames.start();
  }

  private void stopAnim() {
    frames.stop();
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    attached = true;
    startAnim();
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    attached = false;
    stopAnim();
  }

  @Override
  protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
    super.onVisibilityChanged(changedView, visibility);
    if (visibility == VISIBLE) {
      startAnim();
    } else {
      stopAnim();
    }
  }

  public void setAnimEnabled(boolean enabled){
    // Repeated calls with the same value do nothing. A change to true restarts the animation only
    // in an attached, visible view; anything else stops it.
    if (animEnabled != enabled) {
      animEnabled = enabled;
      if (enabled && attached && getVisibility() == VISIBLE) {
        startAnim();
      } else {
        stopAnim();
      }
    }
  }
}
