/*
 * Payload-free event labelled as a successful sync from gl.
 */
package com.netease.mkey.core;

public class SyncFromGlSuccessEvent extends BusEvent {
  public SyncFromGlSuccessEvent() {
    super("sync from gl success");
  }
}
