package com.netease.glbase;

import com.netease.mkey.R;

/**
 * View ids of the glbase layouts.
 */
public final class ViewIds {
  public static final int adContentLayout = R.id.adContentLayout;
  public static final int buttonContentLayout = R.id.buttonContentLayout;
  public static final int contentLayout = R.id.contentLayout;
  public static final int dialogContentLayout = R.id.dialogContentLayout;
  public static final int dialogImage = R.id.dialogImage;
  public static final int dividerBottom = R.id.dividerBottom;
  public static final int dividerTop = R.id.dividerTop;
  public static final int editImage = R.id.editImage;
  public static final int editText = R.id.editText;
  public static final int edittextContainer = R.id.edittextContainer;
  public static final int footerView = R.id.footerView;
  public static final int headerLayout = R.id.headerLayout;
  public static final int headerView = R.id.headerView;
  public static final int hintText = R.id.hintText;
  public static final int indicatorLayout = R.id.indicatorLayout;
  public static final int loadingIcon = R.id.loadingIcon;
  public static final int messageText = R.id.messageText;
  public static final int negativeButton = R.id.negativeButton;
  public static final int neutralButton = R.id.neutralButton;
  public static final int positiveButton = R.id.positiveButton;
  public static final int refreshIcon = R.id.refreshIcon;
  public static final int rightLayout = R.id.rightLayout;
  public static final int subtitleText = R.id.subtitleText;
  public static final int textView = R.id.textView;
  public static final int tipText = R.id.tipText;
  public static final int titleText = R.id.titleText;
  public static final int toastText = R.id.toastText;
}
