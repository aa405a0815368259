/*
 * Holds two integer style identifiers, styleDialog and styleToast, as compile-time constants.
 */
package com.netease.glbase;

public final class StyleRes {
  public static final int styleDialog = 2131821477;

  public static final int styleToast = 2131821502;
}
