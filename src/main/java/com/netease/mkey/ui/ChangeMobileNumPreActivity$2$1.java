/*
 * Confirm handler for the "cancel the number change?" dialog. On confirm it starts
 * CancelMobileChangeTask for the current user id, reaching the activity through the outer click
 * listener.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;

import com.netease.ps.widget.ConfirmDialogListener;

class ChangeMobileNumPreActivity$2$1 extends ConfirmDialogListener
{
	final ChangeMobileNumPreActivity$2 clickListener;

	ChangeMobileNumPreActivity$2$1(ChangeMobileNumPreActivity$2 clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected void onConfirm(DialogInterface dialog, int which) {
		new CancelMobileChangeTask(clickListener.activity, clickListener.activity.dataStore.getUserId()).execute();
	}
}
