/*
 * Binds the eight view fields of GameAssistantFragment to views in its layout, and clears them
 * again. inject looks up each id through the ButterKnife finder, casting where the field type
 * needs it. reset then sets the same fields back to null.
 */
package com.netease.mkey.ui;

import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class GameAssistantFragment$$ViewInjector {
  /**
   * Every lookup is required, and the finder is given a field description for its error report. A
   * layout missing any of these ids therefore fails here rather than leaving a null field.
   */
  public static void inject(ButterKnife.Finder finder, final com.netease.mkey.ui.GameAssistantFragment target, Object source) {
    target.mProductIcon = (ImageView) finder.findRequiredView(source, R.id.product_icon, "field 'mProductIcon'");
    target.mProductIconContainer = finder.findRequiredView(source, R.id.product_icon_container, "field 'mProductIconContainer'");
    target.mProductNameView = (TextView) finder.findRequiredView(source, R.id.product_name, "field 'mProductNameView'");
    target.mUrsView = (TextView) finder.findRequiredView(source, R.id.urs, "field 'mUrsView'");
    target.mFeaturesView = (GridView) finder.findRequiredView(source, R.id.features, "field 'mFeaturesView'");
    target.mFeaturesRefreshView = finder.findRequiredView(source, R.id.refresh_features, "field 'mFeaturesRefreshView'");
    target.mFeaturesBlock = finder.findRequiredView(source, R.id.features_block, "field 'mFeaturesBlock'");
    target.mManageBindingView = finder.findRequiredView(source, R.id.manage_binding, "field 'mManageBindingView'");
  }

  /**
   * Drops all eight references set by inject, so the fragment stops holding views from a discarded
   * layout.
   */
  public static void reset(com.netease.mkey.ui.GameAssistantFragment target) {
    target.mProductIcon = null;
    target.mProductIconContainer = null;
    target.mProductNameView = null;
    target.mUrsView = null;
    target.mFeaturesView = null;
    target.mFeaturesRefreshView = null;
    target.mFeaturesBlock = null;
    target.mManageBindingView = null;
  }
}
