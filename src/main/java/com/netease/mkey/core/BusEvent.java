/*
 * Common supertype for this package's events; subclasses pass a fixed text label.
 */
package com.netease.mkey.core;

public class BusEvent {
  public BusEvent(String description) {

  }
}
