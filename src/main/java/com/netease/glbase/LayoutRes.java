/*
 * Holds a single integer layout identifier as a compile-time constant.
 */
package com.netease.glbase;

public final class LayoutRes {
  public static final int layoutId = 2130968576;
}
