package com.netease.mkey.widget;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class CommonDialog_ViewBinding implements Unbinder {
  private CommonDialog target;

  private View leftView;
  private View rightView;

  public CommonDialog_ViewBinding(final CommonDialog target, View source) {
    this.target = target;

    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'contentLayout'", LinearLayout.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'contentTv'", TextView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.layout_left, "field 'leftLayout' and method 'clickLeftAction'");
    target.leftLayout = Utils.castView(view, R.id.layout_left, "field 'leftLayout'", RelativeLayout.class);
    leftView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickLeftAction();
      }
    });
    target.leftTv = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'leftTv'", TextView.class);
    target.dividerLayout = Utils.findRequiredViewAsType(source, R.id.divider, "field 'dividerLayout'", RelativeLayout.class);
    target.dividerV = Utils.findRequiredView(source, R.id.v_divider_btn_middle, "field 'dividerV'");
    view = Utils.findRequiredView(source, R.id.layout_right, "field 'rightLayout' and method 'clickRightAction'");
    target.rightLayout = Utils.castView(view, R.id.layout_right, "field 'rightLayout'", RelativeLayout.class);
    rightView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clickRightAction();
      }
    });
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'rightTv'", TextView.class);
  }

  @Override
  public void unbind() {
    CommonDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.contentLayout = null;
    target.contentTv = null;
    target.leftLayout = null;
    target.leftTv = null;
    target.dividerLayout = null;
    target.dividerV = null;
    target.rightLayout = null;
    target.rightTv = null;

    leftView.setOnClickListener(null);
    leftView = null;
    rightView.setOnClickListener(null);
    rightView = null;
  }
}
