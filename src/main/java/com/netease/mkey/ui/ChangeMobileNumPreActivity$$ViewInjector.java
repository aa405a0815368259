/*
 * Binds the change-mobile-number screen's views onto the matching fields of
 * ChangeMobileNumPreActivity, and clears them again. inject looks up eight views by id under a
 * root view, and reset sets the same eight fields back to null. Butterknife's findRequiredView
 * throws when an id is missing, and its message includes the quoted field description. inject
 * therefore has to run after the layout is set, and nothing may use the fields after reset.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.internal.Utils;

import com.netease.mkey.R;

public class ChangeMobileNumPreActivity$$ViewInjector {
  /**
   * The casts must match the layout's widget types. The two area fields stay plain View because
   * the activity only toggles their visibility.
   */
  public static void inject(final ChangeMobileNumPreActivity target, View source) {
    target.mOldMobileArea = Utils.findRequiredView(source, R.id.old_mobile_area, "field 'mOldMobileArea'");
    target.mNewMobileArea = Utils.findRequiredView(source, R.id.new_mobile_area, "field 'mNewMobileArea'");
    target.mOldMobileNum = (TextView) Utils.findRequiredView(source, R.id.old_mobile_num, "field 'mOldMobileNum'");
    target.mOldMobileNumHint = (TextView) Utils.findRequiredView(source, R.id.old_mobile_num_hint, "field 'mOldMobileNumHint'");
    target.mNewMobileNum = (TextView) Utils.findRequiredView(source, R.id.new_mobile_num, "field 'mNewMobileNum'");
    target.mEkeySnView = (TextView) Utils.findRequiredView(source, R.id.ekey_sn, "field 'mEkeySnView'");
    target.mChangeOrCancelButton = (Button) Utils.findRequiredView(source, R.id.btn_change_or_cancel, "field 'mChangeOrCancelButton'");
    target.mCountdownHint = (TextView) Utils.findRequiredView(source, R.id.countdown_hint, "field 'mCountdownHint'");
  }

  /**
   * Nulls exactly the fields that inject set, so the activity drops its references to the view
   * tree.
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
