/*
 * Event carrying an integer wxpay result code in a final public field.
 */
package com.netease.mkey.core;

public class WxPayResultEvent extends BusEvent {
  public final int resultCode;
  public WxPayResultEvent(int code) {
    super("wxpay result");
    this.resultCode = code;
  }
}
