/*
 * Event labelled as an account change, carrying no fields of its own.
 */
package com.netease.mkey.core;

public class AccountChangeEvent extends BusEvent {
  public AccountChangeEvent(boolean isSwitch) {
    super("account change ");
  }
}
