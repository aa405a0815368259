/*
 * Payload-free event signalling that the sync switcher result is ready.
 */
package com.netease.mkey.core;

public class SyncSwitcherReadyEvent extends BusEvent {
  public SyncSwitcherReadyEvent() {
    super("sync switcher result is ready");
  }
}
