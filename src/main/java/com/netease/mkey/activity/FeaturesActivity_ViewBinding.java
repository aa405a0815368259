/*
 * Binds the feature screen's pager, three indicator images and the indicator container from a root
 * view into the activity's fields, and clears them again on unbind. Each lookup is required, so a
 * missing or wrongly typed view fails when the binding is built. A second unbind throws because
 * target is already null.
 */
package com.netease.mkey.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class FeaturesActivity_ViewBinding implements Unbinder {
  private FeaturesActivity target;

  public FeaturesActivity_ViewBinding(FeaturesActivity target, View source) {
    this.target = target;

    // Each id is looked up under source and cast to the given class. The quoted field name appears
    // in the error if the lookup fails.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'mPager'", ViewPager.class);
    target.mFeatureIndicator0 = Utils.findRequiredViewAsType(source, R.id.feature_indicator_0, "field 'mFeatureIndicator0'", ImageView.class);
    target.mFeatureIndicator1 = Utils.findRequiredViewAsType(source, R.id.feature_indicator_1, "field 'mFeatureIndicator1'", ImageView.class);
    target.mFeatureIndicator2 = Utils.findRequiredViewAsType(source, R.id.feature_indicator_2, "field 'mFeatureIndicator2'", ImageView.class);
    target.mFeatureIndicatorContainer = Utils.findRequiredViewAsType(source, R.id.feature_indicators, "field 'mFeatureIndicatorContainer'", ViewGroup.class);
  }

  @Override
  public void unbind() {
    FeaturesActivity target = this.target;
    // Clears target before the fields, so any later unbind call fails at this check.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.mFeatureIndicator0 = null;
    target.mFeatureIndicator1 = null;
    target.mFeatureIndicator2 = null;
    target.mFeatureIndicatorContainer = null;
  }
}
