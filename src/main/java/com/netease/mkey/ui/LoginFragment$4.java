/*
 * Click listener for the server-time text: on each click it starts a SyncTimeTask for the fragment
 * and plays a scale pulse on the time view.
 */
package com.netease.mkey.ui;

import android.view.View;

import com.netease.mkey.ui.util.StyleHelper;
import com.netease.ps.widget.ThrottledClickListener;

class LoginFragment$4 extends ThrottledClickListener {
    final LoginFragment fragment;

    LoginFragment$4(LoginFragment fragment_) {
        fragment = fragment_;
    }

    @Override
    protected void onThrottledClick(View view) {
        (new SyncTimeTask(fragment)).execute(new Integer[0]);
        StyleHelper.scalePulse(fragment.mServerTimeView, 0.8F, 0.8F, 2);
    }
}
