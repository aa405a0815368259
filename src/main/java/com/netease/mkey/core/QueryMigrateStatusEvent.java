/*
 * Event carrying a migrate-status string fixed at construction and read through getStatus.
 */
package com.netease.mkey.core;

public class QueryMigrateStatusEvent extends BusEvent {
  private final String status;
  public QueryMigrateStatusEvent(String status) {
    super("query migrate status");
    this.status = status;
  }
  public String getStatus(){
    return this.status;
  }
}
