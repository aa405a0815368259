/*
 * Payload-free event labelled as a completed skin download; receivers use only its type.
 */
package com.netease.mkey.core;

public final class SkinDownloadedEvent extends BusEvent {
  public SkinDownloadedEvent(long skinId) {
    super("skin downloaded");
  }
}
