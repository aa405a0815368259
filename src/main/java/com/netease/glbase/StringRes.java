/*
 * Holds one integer constant, styleButton, as a compile-time identifier value.
 */
package com.netease.glbase;

public final class StringRes {
  public static final int styleButton = 2131886492;
}
