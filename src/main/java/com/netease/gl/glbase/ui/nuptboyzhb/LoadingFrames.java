/*
 * An AnimationDrawable that plays a frame sequence once up to loopStart and then repeats only the
 * frames after it. Each setup method copies the source frames, all with the first frame's
 * duration, and sets fixed dp bounds. start and stop reset the loop state, so each run begins with
 * the intro again.
 */
package com.netease.gl.glbase.ui.nuptboyzhb;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import app.core.AppHelper;
import app.display.DensityUtils;

public class LoadingFrames extends AnimationDrawable {
  private int loopStart = 15;
  private boolean looping = false;
  private int nextFrame = loopStart + 1;

  public void setupPullDown(AnimationDrawable source, int loopStart) {
    this.loopStart = loopStart;
    int duration = source.getDuration(0);
    int frames = source.getNumberOfFrames();
    for (int i = 0; i < frames; ++i) {
      Drawable drawable = source.getFrame(i);
      this.addFrame(drawable, duration);
    }
    int h = DensityUtils.dpToPx(AppHelper.getContext(), 63.0F);
    int w = DensityUtils.dpToPx(AppHelper.getContext(), 116.0F);
    setBounds(0, 0, w, h);
  }

  public void setupPullUp(AnimationDrawable source, int loopStart) {
    this.loopStart = loopStart;
    int duration = source.getDuration(0);
    int frames = source.getNumberOfFrames();
    for (int i = 0; i < frames; ++i) {
      Drawable drawable = source.getFrame(i);
      this.addFrame(drawable, duration);
    }
    int h = DensityUtils.dpToPx(AppHelper.getContext(), 50.0F);
    int w = DensityUtils.dpToPx(AppHelper.getContext(), 120.0F);
    setBounds(0, 0, w, h);
  }

  /**
   * Example with loopStart 15 and 20 frames: indices 0 to 14 pass through unchanged. The first
   * requested index at or above 15 sets looping. From then on the frames shown are 16, 17, 18, 19,
   * 16 and so on, whatever index is asked for.
   */
  @Override
  public boolean selectDrawable(int index) {
    if (!looping) {
      looping = index >= loopStart;
    }

    if (looping) {
      if (nextFrame >= getNumberOfFrames()) {
        nextFrame = loopStart + 1;
      }
      return super.selectDrawable(nextFrame++);
    }

    return super.selectDrawable(index);
  }

  @Override
  public void start() {
    looping = false;
    nextFrame = loopStart + 1;
    super.start();
  }

  @Override
  public void stop() {
    looping = false;
    nextFrame = loopStart + 1;
    super.stop();
  }
}
