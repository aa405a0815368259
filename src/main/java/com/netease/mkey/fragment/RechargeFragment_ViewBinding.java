/*
 * Binds RechargeFragment's views and click handlers from a root view and clears them again,
 * following Butterknife's Unbinder contract. The constructor looks up each required view by id,
 * casting it where the field has a narrower type. Every view that gets a click listener is also
 * stored in view0 to view13, so unbind can detach exactly those listeners later. unbind may be
 * called at most once after construction; it nulls the fragment's fields and the stored views, so
 * nothing keeps the old layout reachable.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class RechargeFragment_ViewBinding implements Unbinder {
  /**
   * Set only between construction and unbind; null marks the bindings as cleared.
   */
  private RechargeFragment target;

  /**
   * view0 to view13 keep the clicked views in binding order: balance refresh, choose game,
   * confirm, help, the amount buttons for 1000, 100, 2000, 500 and 50, other amount, the three
   * recharge type containers, and the account container.
   */
  private View view0;

  private View view1;

  private View view2;

  private View view3;

  private View view4;

  private View view5;

  private View view6;

  private View view7;

  private View view8;

  private View view9;

  private View view10;

  private View view11;

  private View view12;

  private View view13;


  /**
   * findRequiredView throws when an id is missing from source, and the AsType and castView
   * variants throw when the view has the wrong type; the quoted text names the field or method
   * that failed. A layout that drops one of these ids therefore fails here, not later with a null
   * field.
   */
  public RechargeFragment_ViewBinding(final RechargeFragment target, View source) {
    this.target = target;

    // One local is reused for every lookup; only the viewN fields keep the views after the
    // constructor returns.
    View view;
    target.mUrsView = Utils.findRequiredViewAsType(source, R.id.urs, "field 'mUrsView'", TextView.class);
    target.mRechargeNum = Utils.findRequiredViewAsType(source, R.id.recharge_num, "field 'mRechargeNum'", TextView.class);
    target.mRatioCommonPoint = Utils.findRequiredViewAsType(source, R.id.ratio_common_point, "field 'mRatioCommonPoint'", ImageView.class);
    target.mRatioConsignmentPoint = Utils.findRequiredViewAsType(source, R.id.ratio_consignment_point, "field 'mRatioConsignmentPoint'", ImageView.class);
    target.mRatioProPoint = Utils.findRequiredViewAsType(source, R.id.ratio_pro_point, "field 'mRatioProPoint'", ImageView.class);
    target.mBalanceCommonView = Utils.findRequiredViewAsType(source, R.id.balance_common, "field 'mBalanceCommonView'", TextView.class);
    target.mBalanceConsignmentView = Utils.findRequiredViewAsType(source, R.id.balance_consignment, "field 'mBalanceConsignmentView'", TextView.class);
    target.mBalanceProView = Utils.findRequiredViewAsType(source, R.id.balance_pro, "field 'mBalanceProView'", TextView.class);
    target.mBalanceProNameView = Utils.findRequiredViewAsType(source, R.id.balance_pro_name, "field 'mBalanceProNameView'", TextView.class);
    // These two are bound as plain View, so any view type with that id is accepted.
    target.mBalanceContainerView = Utils.findRequiredView(source, R.id.balance_container, "field 'mBalanceContainerView'");
    target.mBalanceProDropdownView = Utils.findRequiredView(source, R.id.balance_pro_dropdown, "field 'mBalanceProDropdownView'");
    target.mProGameHintView = Utils.findRequiredViewAsType(source, R.id.pro_game_hint, "field 'mProGameHintView'", TextView.class);
    target.mProActivityDetailView = Utils.findRequiredViewAsType(source, R.id.pro_activity_detail, "field 'mProActivityDetailView'", Button.class);
    target.mTipLayout = Utils.findRequiredViewAsType(source, R.id.layout_recharge_tip, "field 'mTipLayout'", RelativeLayout.class);
    target.mTipTv = Utils.findRequiredViewAsType(source, R.id.tv_recharge_tip, "field 'mTipTv'", TextView.class);
    // DebouncingOnClickListener ignores clicks until the reset it posts after the previous click
    // has run, and that flag is shared by all such listeners, so a quick double tap on any of
    // these views calls one handler once.
    view = Utils.findRequiredView(source, R.id.balance_refresh, "method 'onBalanceRefreshClicked'");
    view0 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBalanceRefreshClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.choose_game, "method 'onChooseGameClicked'");
    view1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChooseGameClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.confirm_recharge, "method 'onConfirmRechargeClicked'");
    view2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onConfirmRechargeClicked();
      }
    });
    // The help button is both a field and a click target, so one lookup serves both and castView
    // checks that it is a TextView.
    view = Utils.findRequiredView(source, R.id.help_button, "field 'mHelpBtn' and method 'onHelpClicked'");
    target.mHelpBtn = Utils.castView(view, R.id.help_button, "field 'mHelpBtn'", TextView.class);
    view3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onHelpClicked();
      }
    });
    // view4 to view8 hold the 1000, 100, 2000, 500 and 50 buttons in that order; unbind clears the
    // same five fields in a different order, which is fine because only the set must match.
    view = Utils.findRequiredView(source, R.id.recharge_num_1000, "field 'mRechargeNum1000' and method 'onRechargeNum1000Clicked'");
    target.mRechargeNum1000 = Utils.castView(view, R.id.recharge_num_1000, "field 'mRechargeNum1000'", Button.class);
    view4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRechargeNum1000Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_num_100, "field 'mRechargeNum100' and method 'onRechargeNum100Clicked'");
    target.mRechargeNum100 = Utils.castView(view, R.id.recharge_num_100, "field 'mRechargeNum100'", Button.class);
    view5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRechargeNum100Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_num_2000, "field 'mRechargeNum2000' and method 'onRechargeNum2000Clicked'");
    target.mRechargeNum2000 = Utils.castView(view, R.id.recharge_num_2000, "field 'mRechargeNum2000'", Button.class);
    view6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRechargeNum2000Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_num_500, "field 'mRechargeNum500' and method 'onRechargeNum500Clicked'");
    target.mRechargeNum500 = Utils.castView(view, R.id.recharge_num_500, "field 'mRechargeNum500'", Button.class);
    view7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRechargeNum500Clicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_num_50, "field 'mRechargeNum50' and method 'onRechargeNum50Clicked'");
    target.mRechargeNum50 = Utils.castView(view, R.id.recharge_num_50, "field 'mRechargeNum50'", Button.class);
    view8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRechargeNum50Clicked();
      }
    });
    // The other-amount button has a handler but no field, so the fragment reaches it only through
    // its click.
    view = Utils.findRequiredView(source, R.id.recharge_num_other, "method 'onRechargeNumOtherClicked'");
    view9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRechargeNumOtherClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_type_common_container, "method 'onRechargeTypeCommonClicked'");
    view10 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRechargeTypeCommonClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.recharge_type_consignment_container, "method 'onRechargeTypeConsignmentClicked'");
    view11 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRechargeTypeConsignmentClicked();
      }
    });
    // The pro container is kept as a plain View field as well as being a click target.
    view = Utils.findRequiredView(source, R.id.recharge_type_pro_container, "field 'mRechargeTypeProContainer' and method 'onRechargeTypeProClicked'");
    target.mRechargeTypeProContainer = view;
    view12 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRechargeTypeProClicked();
      }
    });
    // recharge_container is wired to onUrsContainerClicked, so a tap anywhere on that container
    // goes to the account handler.
    view = Utils.findRequiredView(source, R.id.recharge_container, "method 'onUrsContainerClicked'");
    view13 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUrsContainerClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RechargeFragment target = this.target;
    // A second unbind throws here, before it can fail on the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first marks the bindings as cleared even if a later step throws.
    this.target = null;

    // Every field set in the constructor is nulled, so the fragment keeps no views of the old
    // layout; any field added to the constructor must be cleared here as well.
    target.mUrsView = null;
    target.mRechargeNum = null;
    target.mRatioCommonPoint = null;
    target.mRatioConsignmentPoint = null;
    target.mRatioProPoint = null;
    target.mBalanceCommonView = null;
    target.mBalanceConsignmentView = null;
    target.mBalanceProView = null;
    target.mBalanceProNameView = null;
    target.mBalanceContainerView = null;
    target.mRechargeNum50 = null;
    target.mRechargeNum100 = null;
    target.mRechargeNum500 = null;
    target.mRechargeNum1000 = null;
    target.mRechargeNum2000 = null;
    target.mBalanceProDropdownView = null;
    target.mRechargeTypeProContainer = null;
    target.mProGameHintView = null;
    target.mProActivityDetailView = null;
    target.mHelpBtn = null;
    target.mTipLayout = null;
    target.mTipTv = null;

    // The listeners are removed before the views are dropped. Each anonymous listener holds the
    // fragment through the captured target, so otherwise the views would keep the fragment
    // reachable.
    view0.setOnClickListener(null);
    view0 = null;
    view1.setOnClickListener(null);
    view1 = null;
    view2.setOnClickListener(null);
    view2 = null;
    view3.setOnClickListener(null);
    view3 = null;
    view4.setOnClickListener(null);
    view4 = null;
    view5.setOnClickListener(null);
    view5 = null;
    view6.setOnClickListener(null);
    view6 = null;
    view7.setOnClickListener(null);
    view7 = null;
    view8.setOnClickListener(null);
    view8 = null;
    view9.setOnClickListener(null);
    view9 = null;
    view10.setOnClickListener(null);
    view10 = null;
    view11.setOnClickListener(null);
    view11 = null;
    view12.setOnClickListener(null);
    view12 = null;
    view13.setOnClickListener(null);
    view13 = null;
  }
}
