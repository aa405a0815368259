/*
 * Binds and unbinds the four views of LockUrsLockedFragment through the ButterKnife Finder. inject
 * looks up each view by resource id and casts the two text views to TextView. The day label and
 * the unlock control stay plain View. reset sets all four fields back to null.
 */
package com.netease.mkey.ui;

import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;

public class LockUrsLockedFragment$$ViewInjector
{
  public static void inject(Finder paramFinder, LockUrsLockedFragment paramLockUrsLockedFragment, Object paramObject)
  {
    paramLockUrsLockedFragment.mRemainingTimeDaysView = ((TextView)paramFinder.findRequiredView(paramObject, R.id.remaining_time_days, "field 'mRemainingTimeDaysView'"));
    paramLockUrsLockedFragment.mRemainingTimeDayView = paramFinder.findRequiredView(paramObject, R.id.remaining_time_day, "field 'mRemainingTimeDayView'");
    paramLockUrsLockedFragment.mRemainingTimeHMSView = ((TextView)paramFinder.findRequiredView(paramObject, R.id.remaining_time_hms, "field 'mRemainingTimeHMSView'"));
    paramLockUrsLockedFragment.mUnlockButton = paramFinder.findRequiredView(paramObject, R.id.unlock, "field 'mUnlockButton'");
  }

  /**
   * Once reset has run, a further countdown tick would write to null views.
   */
  public static void reset(LockUrsLockedFragment paramLockUrsLockedFragment)
  {
    paramLockUrsLockedFragment.mRemainingTimeDaysView = null;
    paramLockUrsLockedFragment.mRemainingTimeDayView = null;
    paramLockUrsLockedFragment.mRemainingTimeHMSView = null;
    paramLockUrsLockedFragment.mUnlockButton = null;
  }
}
