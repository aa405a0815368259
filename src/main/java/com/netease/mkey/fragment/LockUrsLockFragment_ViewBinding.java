/*
 * Binds the views of the lock-account layout to a LockUrsLockFragment's fields and releases them
 * on unbind. The constructor looks up five views by id under the given root. Each view is cast to
 * the type its field declares, so a missing id or a wrong view type fails at once and names the
 * field. The binding holds the fragment only until unbind runs.
 */
package com.netease.mkey.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class LockUrsLockFragment_ViewBinding implements Unbinder {
    private LockUrsLockFragment target;

    public LockUrsLockFragment_ViewBinding(LockUrsLockFragment target, View source) {
        this.target = target;

        target.mPromptView = Utils.findRequiredViewAsType(source, R.id.prompt, "field 'mPromptView'", TextView.class);
        target.mMobileNumView = Utils.findRequiredViewAsType(source, R.id.mobile_num, "field 'mMobileNumView'", TextView.class);
        target.mSmsCodeView = Utils.findRequiredViewAsType(source, R.id.sms_code, "field 'mSmsCodeView'", EditText.class);
        target.mGetSmsButton = Utils.findRequiredViewAsType(source, R.id.get_sms_code_button, "field 'mGetSmsButton'", Button.class);
        // The lock button is looked up as a TextView, not a Button, so the layout may use any
        // TextView for it.
        target.mLockButton = Utils.findRequiredViewAsType(source, R.id.lock_urs_button, "field 'mLockButton'", TextView.class);
    }

    @Override
    public void unbind() {
        LockUrsLockFragment target = this.target;
        // Clearing target before the fields are nulled makes a second unbind throw instead of
        // repeating silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mPromptView = null;
        target.mMobileNumView = null;
        target.mSmsCodeView = null;
        target.mGetSmsButton = null;
        target.mLockButton = null;
    }
}
