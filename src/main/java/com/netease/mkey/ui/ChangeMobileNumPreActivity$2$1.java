package com.netease.mkey.ui;

import android.content.DialogInterface;

import com.netease.ps.widget.DialogClickListener;

/**
 * Confirming the cancel dialog sends the cancel request for the current ekey id.
 */
class ChangeMobileNumPreActivity$2$1 extends DialogClickListener
{
	final ChangeMobileNumPreActivity$2 clickListener;

	ChangeMobileNumPreActivity$2$1(ChangeMobileNumPreActivity$2 clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	protected void onDialogClick(DialogInterface dialog, int which) {
		new CancelMobileChangeTask(clickListener.activity, clickListener.activity.dataStore.getEkeyId()).execute();
	}
}
