/*
 * Handles the cancel button of the reminder confirmation dialog by scheduling SetCancelRunnable
 * one second later on the owner's main-looper handler. It keeps the request's callback, raw text
 * and time so the cancellation report matches what the page sent.
 */
package com.netease.mkey.util.webhandler;

import android.content.DialogInterface;
import android.webkit.WebView;

class SetCancelListener implements DialogInterface.OnClickListener {
    final ReminderUrlHandler owner;
    final WebView view;
    final String callback;
    final String rawText;
    final long time;

    SetCancelListener(ReminderUrlHandler owner, WebView view, String callback, String rawText, long time) {
        this.owner = owner;
        this.view = view;
        this.callback = callback;
        this.rawText = rawText;
        this.time = time;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.handler.postDelayed(new SetCancelRunnable(this), 1000);
    }
}
