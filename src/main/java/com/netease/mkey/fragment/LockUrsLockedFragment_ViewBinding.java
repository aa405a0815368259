/*
 * Binds the countdown and unlock views of the locked-account layout to a LockUrsLockedFragment's
 * fields and clears them on unbind. Any missing id throws during construction, naming the field.
 * unbind can run only once for each binding.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class LockUrsLockedFragment_ViewBinding implements Unbinder {
    private LockUrsLockedFragment target;

    public LockUrsLockedFragment_ViewBinding(LockUrsLockedFragment target, View source) {
        this.target = target;

        target.mRemainingTimeDaysView = Utils.findRequiredViewAsType(source, R.id.remaining_time_days, "field 'mRemainingTimeDaysView'", TextView.class);
        // The day label and the unlock button are plain Views, so no type cast is checked for
        // them.
        target.mRemainingTimeDayView = Utils.findRequiredView(source, R.id.remaining_time_day, "field 'mRemainingTimeDayView'");
        target.mRemainingTimeHMSView = Utils.findRequiredViewAsType(source, R.id.remaining_time_hms, "field 'mRemainingTimeHMSView'", TextView.class);
        target.mUnlockButton = Utils.findRequiredView(source, R.id.unlock, "field 'mUnlockButton'");
    }

    @Override
    public void unbind() {
        LockUrsLockedFragment target = this.target;
        // Nulling target first makes a repeat call fail instead of clearing the fields twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRemainingTimeDaysView = null;
        target.mRemainingTimeDayView = null;
        target.mRemainingTimeHMSView = null;
        target.mUnlockButton = null;
    }
}
