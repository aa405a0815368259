/*
 * Event carrying a dialog's title, body text and positive and negative button captions as public
 * mutable fields for receivers to read when showing it.
 */
package com.netease.mkey.core;

public class DialogEvent extends BusEvent {
  public String title;
  public String content;
  public String positiveText;
  public String negativeText;

  public DialogEvent(String title, String content, String positiveText, String negativeText) {
    super("IzQ5MjcxIOOAkOWwhuWGm+S7pEFQUOOAkemYu+aWrS3ljYfnuqflvLnnqpc");
    this.title = title;
    this.content = content;
    this.positiveText = positiveText;
    this.negativeText = negativeText;
  }
}
