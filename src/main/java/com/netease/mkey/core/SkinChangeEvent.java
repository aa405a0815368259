/*
 * Event carrying the SkinTheme to change to, in a final public field.
 */
package com.netease.mkey.core;

public final class SkinChangeEvent extends BusEvent {
  public final DataStructure.SkinTheme skin;
  public SkinChangeEvent(DataStructure.SkinTheme skin) {
    super("change skin");
    this.skin = skin;
  }
}
