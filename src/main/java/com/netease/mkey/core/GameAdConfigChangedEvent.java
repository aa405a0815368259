/*
 * Payload-free event labelled as a change to the game ad config.
 */
package com.netease.mkey.core;

public class GameAdConfigChangedEvent extends BusEvent {
  public GameAdConfigChangedEvent() {
    super("game ad config changed");
  }
}
