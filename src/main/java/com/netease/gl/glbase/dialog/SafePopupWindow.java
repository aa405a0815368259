/*
 * A PopupWindow whose show and dismiss calls catch any Exception and print its stack trace instead
 * of passing it to the caller. Grey mode is applied to the content view whenever one is set.
 * Callers get no signal that a show or dismiss failed.
 */
package com.netease.gl.glbase.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

import app.grey.GreyModeProxy;

public class SafePopupWindow extends PopupWindow {
  public SafePopupWindow() {
    super();
  }

  public SafePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  @Override
  public void setContentView(View contentView) {
    super.setContentView(contentView);
    // Grey mode is applied after super has stored the view, so it works on the same view the popup
    // will display.
    GreyModeProxy.applyGreyMode(contentView);
  }

  @Override
  public void dismiss() {
    try {
      super.dismiss();
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void showAsDropDown(View anchor) {
    try {
      super.showAsDropDown(anchor);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void showAsDropDown(View anchor, int xoff, int yoff) {
    try {
      super.showAsDropDown(anchor, xoff, yoff);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
    try {
      super.showAsDropDown(anchor, xoff, yoff, gravity);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void showAtLocation(View parent, int gravity, int x, int y) {
    try {
      super.showAtLocation(parent, gravity, x, y);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
