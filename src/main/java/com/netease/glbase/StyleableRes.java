package com.netease.glbase;

import com.netease.mkey.R;

/**
 * Attribute sets of the glbase widgets.
 */
public final class StyleableRes {
  public static final int[] CircleProgressView = R.styleable.CircleProgressView;
  public static final int CircleProgressView_backgroundColor = R.styleable.CircleProgressView_backgroundColor;
  public static final int CircleProgressView_clockwise = R.styleable.CircleProgressView_clockwise;
  public static final int CircleProgressView_progressColor = R.styleable.CircleProgressView_progressColor;
  public static final int CircleProgressView_radius = R.styleable.CircleProgressView_radius;
  public static final int CircleProgressView_ringColor = R.styleable.CircleProgressView_ringColor;
  public static final int CircleProgressView_ringWidth = R.styleable.CircleProgressView_ringWidth;
  public static final int[] EllipsisTextView = R.styleable.EllipsisTextView;
  public static final int EllipsisTextView_ellipsizeEnabled = R.styleable.EllipsisTextView_ellipsizeEnabled;
  public static final int EllipsisTextView_maxLineCount = R.styleable.EllipsisTextView_maxLineCount;
  public static final int[] LoadingImgView = R.styleable.LoadingImgView;
  public static final int LoadingImgView_cornerRadiusX = R.styleable.LoadingImgView_cornerRadiusX;
  public static final int LoadingImgView_cornerRadiusY = R.styleable.LoadingImgView_cornerRadiusY;
  public static final int LoadingImgView_fillColor = R.styleable.LoadingImgView_fillColor;
  public static final int LoadingImgView_textColor = R.styleable.LoadingImgView_textColor;
  public static final int LoadingImgView_textSize = R.styleable.LoadingImgView_textSize;
  public static final int[] customRecyclerView = R.styleable.customRecyclerView;
  public static final int customRecyclerViewOrientation = R.styleable.customRecyclerView_customRecyclerViewOrientation;
  public static final int customRecyclerViewSpanCount = R.styleable.customRecyclerView_customRecyclerViewSpanCount;
  public static final int[] statusBarView = R.styleable.statusBarView;
  public static final int statusBarViewColor = R.styleable.statusBarView_statusBarViewColor;
}
