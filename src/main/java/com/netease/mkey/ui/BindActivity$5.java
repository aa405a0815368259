/*
 * Handles the skip button of BindActivity's dialogs: it closes the dialog, then finishes the
 * activity with RESULT_OK rather than a cancel result.
 */
package com.netease.mkey.ui;

import android.app.Activity;
import android.content.DialogInterface;

class BindActivity$5 implements DialogInterface.OnClickListener {
	final BindActivity activity;
	BindActivity$5(BindActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
