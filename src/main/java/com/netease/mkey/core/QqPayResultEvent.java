/*
 * Payload-free event labelled as a qqpay result; receivers use only its type.
 */
package com.netease.mkey.core;

public class QqPayResultEvent extends BusEvent {
  public QqPayResultEvent() {
    super("qqpay result");
  }
}
