/*
 * Binds AddUrsFragment's account and password inputs and its two buttons, and routes the button
 * taps to onButtonOkClicked and onButtonCancelClicked; reset clears the four fields that inject
 * set.
 */
package com.netease.mkey.ui;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.netease.mkey.R;

public class RechargeFragment$AddUrsFragment$$ViewInjector
{
    public static void inject(ButterKnife.Finder finder, final RechargeFragment.AddUrsFragment target, Object source)
    {
        target.mUrsView = ((AutoCompleteTextView)finder.findRequiredView(source, R.id.urs, "field 'mUrsView'"));
        target.mPasswordView = ((EditText)finder.findRequiredView(source, R.id.password, "field 'mPasswordView'"));
        // The buttons are stored as plain View, so no cast is made and any clickable element type
        // in the layout fits.
        View okView = finder.findRequiredView(source, R.id.btn_ok, "field 'mButtonOk' and method 'onButtonOkClicked'");
        target.mButtonOk = okView;
        okView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        target.onButtonOkClicked();
                    }
                });
        View cancelView = finder.findRequiredView(source, R.id.btn_cancel, "field 'mButtonCancel' and method 'onButtonCancelClicked'");
        target.mButtonCancel = cancelView;
        cancelView.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        target.onButtonCancelClicked();
                    }
                });
    }

    /**
     * Listeners stay on the views after reset; only the field references are dropped.
     */
    public static void reset(RechargeFragment.AddUrsFragment target)
    {
        target.mUrsView = null;
        target.mPasswordView = null;
        target.mButtonOk = null;
        target.mButtonCancel = null;
    }
}
