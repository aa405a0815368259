/*
 * Holds four integer color identifiers as compile-time constants for other code to reference.
 */
package com.netease.glbase;

public final class ColorRes {
  public static final int colorPrimary = 2131099719;

  public static final int colorAccent = 2131099721;

  public static final int colorBackground = 2131100032;

  public static final int colorText = 2131100110;
}
