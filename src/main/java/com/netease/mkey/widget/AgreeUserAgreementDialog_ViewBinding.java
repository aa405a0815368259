/*
 * Connects an AgreeUserAgreementDialog's annotated view fields to views found by id in the
 * inflated layout, and releases them again. The constructor fills each field from the source view.
 * unbind clears those same fields and forgets the target, so a second call to unbind throws.
 */
package com.netease.mkey.widget;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class AgreeUserAgreementDialog_ViewBinding implements Unbinder {
  private AgreeUserAgreementDialog target;

  public AgreeUserAgreementDialog_ViewBinding(AgreeUserAgreementDialog target, View source) {
    this.target = target;

    // Each lookup fails with an exception naming the field if the id is missing or the view has
    // another type, so the layout must contain all eight ids with matching view classes.
    target.titleTv = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'titleTv'", TextView.class);
    target.contentLayout = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'contentLayout'", LinearLayout.class);
    target.contentTv = Utils.findRequiredViewAsType(source, R.id.tv_content, "field 'contentTv'", TextView.class);
    target.leftLayout = Utils.findRequiredViewAsType(source, R.id.layout_left, "field 'leftLayout'", RelativeLayout.class);
    target.leftTv = Utils.findRequiredViewAsType(source, R.id.tv_left, "field 'leftTv'", TextView.class);
    target.dividerLayout = Utils.findRequiredViewAsType(source, R.id.divider, "field 'dividerLayout'", FrameLayout.class);
    target.rightLayout = Utils.findRequiredViewAsType(source, R.id.layout_right, "field 'rightLayout'", RelativeLayout.class);
    target.rightTv = Utils.findRequiredViewAsType(source, R.id.tv_right, "field 'rightTv'", TextView.class);
  }

  @Override
  public void unbind() {
    // Reading the target into a local and nulling the field before clearing makes unbind work only
    // once.
    AgreeUserAgreementDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.titleTv = null;
    target.contentLayout = null;
    target.contentTv = null;
    target.leftLayout = null;
    target.leftTv = null;
    target.dividerLayout = null;
    target.rightLayout = null;
    target.rightTv = null;
  }
}
