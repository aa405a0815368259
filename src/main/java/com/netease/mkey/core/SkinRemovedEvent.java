/*
 * Payload-free event labelled as a skin removal; receivers use only its type.
 */
package com.netease.mkey.core;

public final class SkinRemovedEvent extends BusEvent {
  public SkinRemovedEvent(long skinId) {
    super("skin removed");
  }
}
