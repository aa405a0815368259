/*
 * Binds and unbinds the five views of LockUrsLockFragment. inject looks up each view by resource
 * id through the ButterKnife Finder and casts it to the field's declared type. reset sets the same
 * five fields back to null. The description string passed with each lookup names the field, so an
 * error about a missing required view points at it.
 */
package com.netease.mkey.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.netease.mkey.R;

public class LockUrsLockFragment$$ViewInjector
{
  /**
   * paramObject is the source the Finder searches; LockUrsLockFragment passes its inflated root
   * view here through ButterKnife.inject.
   */
  public static void inject(Finder paramFinder, LockUrsLockFragment paramLockUrsLockFragment, Object paramObject)
  {
    paramLockUrsLockFragment.mPromptView = ((TextView)paramFinder.findRequiredView(paramObject, R.id.prompt, "field 'mPromptView'"));
    paramLockUrsLockFragment.mMobileNumView = ((TextView)paramFinder.findRequiredView(paramObject, R.id.mobile_num, "field 'mMobileNumView'"));
    paramLockUrsLockFragment.mSmsCodeView = ((EditText)paramFinder.findRequiredView(paramObject, R.id.sms_code, "field 'mSmsCodeView'"));
    paramLockUrsLockFragment.mGetSmsButton = ((Button)paramFinder.findRequiredView(paramObject, R.id.get_sms_code_button, "field 'mGetSmsButton'"));
    // The lock control is bound as a TextView, which matches its field type even though it acts as
    // a button.
    paramLockUrsLockFragment.mLockButton = ((TextView)paramFinder.findRequiredView(paramObject, R.id.lock_urs_button, "field 'mLockButton'"));
  }

  /**
   * After reset, anything that touches these fields would hit a null reference until inject runs
   * again, including the countdown callbacks that write to mGetSmsButton.
   */
  public static void reset(LockUrsLockFragment paramLockUrsLockFragment)
  {
    paramLockUrsLockFragment.mPromptView = null;
    paramLockUrsLockFragment.mMobileNumView = null;
    paramLockUrsLockFragment.mSmsCodeView = null;
    paramLockUrsLockFragment.mGetSmsButton = null;
    paramLockUrsLockFragment.mLockButton = null;
  }
}
