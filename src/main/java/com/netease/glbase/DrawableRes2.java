package com.netease.glbase;

import com.netease.mkey.R;

/**
 * Frame animations of the pull-to-refresh views.
 */
public final class DrawableRes2 {
  public static final int pullDownFrames = R.drawable.pull_down_frames;
  public static final int pullUpFrames = R.drawable.pull_up_frames;
}
