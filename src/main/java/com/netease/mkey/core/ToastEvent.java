/*
 * Event carrying a message string, in a final field, for display as a toast.
 */
package com.netease.mkey.core;

public final class ToastEvent extends BusEvent {
  public final String message;
  public ToastEvent(String message) {
    super("toast");
    this.message = message;
  }
}
