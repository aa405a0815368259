/*
 * Payload-free event telling receivers to dismiss the agreement dialog.
 */
package com.netease.mkey.core;

public class DismissAgreementDialogEvent extends BusEvent {
  public DismissAgreementDialogEvent(){
    super("dismiss agreement dialog");
  }
}
