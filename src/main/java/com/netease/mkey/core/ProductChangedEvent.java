/*
 * Event labelled as a product change, carrying the product string in a final field.
 */
package com.netease.mkey.core;

public final class ProductChangedEvent extends BusEvent {
  public final String product;
  public ProductChangedEvent(String product) {
    super("product changed");
    this.product = product;
  }
}
