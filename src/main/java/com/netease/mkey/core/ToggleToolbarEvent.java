/*
 * Payload-free event asking receivers to toggle the toolbar.
 */
package com.netease.mkey.core;

public class ToggleToolbarEvent extends BusEvent {
  public ToggleToolbarEvent() {
    super("toggle toolbar");
  }
}
