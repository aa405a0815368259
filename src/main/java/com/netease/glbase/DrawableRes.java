/*
 * Holds a single integer drawable identifier as a compile-time constant.
 */
package com.netease.glbase;

public final class DrawableRes {
  public static final int drawableIcon = 2131165814;
}
