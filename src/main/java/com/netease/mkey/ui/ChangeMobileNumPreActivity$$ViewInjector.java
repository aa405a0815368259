package com.netease.mkey.ui;

import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;

/**
 * Binds every view field of the activity by id; each view is required, so a layout lacking any of
 * these ids fails at inject time.
 */
public class ChangeMobileNumPreActivity$$ViewInjector {
  public static void inject(Finder finder, final ChangeMobileNumPreActivity target, Object source) {
    target.mOldMobileArea = finder.findRequiredView(source, R.id.old_mobile_area, "field 'mOldMobileArea'");
    target.mNewMobileArea = finder.findRequiredView(source, R.id.new_mobile_area, "field 'mNewMobileArea'");
    target.mOldMobileNum = (TextView) finder.findRequiredView(source, R.id.old_mobile_num, "field 'mOldMobileNum'");
    target.mOldMobileNumHint = (TextView) finder.findRequiredView(source, R.id.old_mobile_num_hint, "field 'mOldMobileNumHint'");
    target.mNewMobileNum = (TextView) finder.findRequiredView(source, R.id.new_mobile_num, "field 'mNewMobileNum'");
    target.mEkeySnView = (TextView) finder.findRequiredView(source, R.id.ekey_sn, "field 'mEkeySnView'");
    target.mChangeOrCancelButton = (Button) finder.findRequiredView(source, R.id.btn_change_or_cancel, "field 'mChangeOrCancelButton'");
    target.mCountdownHint = (TextView) finder.findRequiredView(source, R.id.countdown_hint, "field 'mCountdownHint'");
  }

  /**
   * Clears every bound view reference so the activity holds none after reset.
   */
  public static void reset(ChangeMobileNumPreActivity target) {
    target.mOldMobileArea = null;
    target.mNewMobileArea = null;
    target.mOldMobileNum = null;
    target.mOldMobileNumHint = null;
    target.mNewMobileNum = null;
    target.mEkeySnView = null;
    target.mChangeOrCancelButton = null;
    target.mCountdownHint = null;
  }
}
