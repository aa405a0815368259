/*
 * Payload-free event asking receivers to toggle the bottom bar.
 */
package com.netease.mkey.core;

public class ToggleBottomBarEvent extends BusEvent {
  public ToggleBottomBarEvent() {
    super("toggle bottom bar");
  }
}
