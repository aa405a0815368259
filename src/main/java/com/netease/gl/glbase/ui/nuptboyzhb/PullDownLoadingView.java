/*
 * An image view that shows the pull-down loading animation at 116 by 63 dp through LoadingFrames,
 * looping after frame 15. The source animation is loaded once from the application context and
 * kept in a static field shared by all instances. Each view wraps that source in its own
 * LoadingFrames. The animation runs on attach or when the view becomes visible, and stops on
 * detach or when it is hidden.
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

public class PullDownLoadingView extends AppCompatImageView {
  private static AnimationDrawable frameSource;
  private LoadingFrames frames = null;
  private boolean animEnabled = true;
  private boolean attached;

  public PullDownLoadingView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public PullDownLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    setupDrawable();
  }

  private void setupDrawable() {
    // Only the first view loads the source; later views reuse it, so all of them share the same
    // frame drawables.
    if (frameSource == null) {
      frameSource = (AnimationDrawable) ContextCompat.getDrawable(getContext().getApplicationContext(), DrawableRes2.pullDownFrames);
    }
    frames = new LoadingFrames();
    frames.setupPullDown(frameSource, 15);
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
    if (animEnabled != enabled) {
      animEnabled = enabled;
      // This acts only on a change of value. Enabling starts the animation only if the view is
      // attached and visible; every other outcome stops it.
      if (enabled && attached && getVisibility() == VISIBLE) {
        startAnim();
      } else {
        stopAnim();
      }
    }
  }
}
