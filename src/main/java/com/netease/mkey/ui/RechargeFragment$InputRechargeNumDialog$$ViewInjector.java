/*
 * Binds the amount input of InputRechargeNumDialog and forwards taps on its ok and cancel views to
 * onOkClick and onCancelClick. Unlike the other injectors here, these handlers receive the clicked
 * view. The two buttons are not kept in fields, so reset only clears mRechargeNum.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class RechargeFragment$InputRechargeNumDialog$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final RechargeFragment.InputRechargeNumDialog target, Object source)
    {
        // mRechargeNum must be an EditText in the dialog layout, since both the dialog's
        // editor-action handling and onOkClick read its text.
        target.mRechargeNum = ((EditText)finder.findRequiredView(source, R.id.recharge_num, "field 'mRechargeNum'"));
        // The clicked view v is passed through as it is; onOkClick does not use it, but its
        // signature takes it.
        finder.findRequiredView(source, R.id.ok, "method 'onOkClick'").setOnClickListener(new View.OnClickListener()
                                                                                              {
                                                                                                  public void onClick(View v)
                                                                                                  {
                                                                                                      target.onOkClick(v);
                                                                                                  }
                                                                                              });
        finder.findRequiredView(source, R.id.cancel, "method 'onCancelClick'").setOnClickListener(new View.OnClickListener()
                                                                                                  {
                                                                                                      public void onClick(View v)
                                                                                                      {
                                                                                                          target.onCancelClick(v);
                                                                                                      }
                                                                                                  });
    }

    /**
     * The ok and cancel listeners stay attached after reset, because only the input field
     * reference is dropped.
     */
    public static void reset(RechargeFragment.InputRechargeNumDialog target)
    {
        target.mRechargeNum = null;
    }
}
