/*
 * Event carrying one url string, in a mutable public field, to open.
 */
package com.netease.mkey.core;

public class OpenWebUrlEvent extends BusEvent {
  public String url;
  public OpenWebUrlEvent(String url) {
    super("open Web url");
    this.url=url;
  }
}
