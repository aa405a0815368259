/*
 * Click handler for the change-or-cancel button. It picks one of three paths: a reactivation
 * message, the change-confirmation dialog, or the cancel prompt.
 */
package com.netease.mkey.ui;

import android.view.View;

class ChangeMobileNumPreActivity$2 implements View.OnClickListener {
	final ChangeMobileNumPreActivity activity;
	
	ChangeMobileNumPreActivity$2(ChangeMobileNumPreActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		// Blocks both actions while the key needs reactivation, and shows only a message.
		if (activity.dataStore.needsReactivation()) {
			activity.dialogHelper.showMessage("您的将军令已在其他APP激活，如需使用该功能，请重新激活！", "确定");
			return;
		}
		
		// With no change pending, the button starts a change through the confirm dialog. Otherwise
		// it offers to cancel, but not while a query is loading.
		if (!activity.dataStore.isSyncToggleOn()) {
			ChangeMobileNumPreActivity$ConfirmDialogFragment.newInstance().show(activity.getSupportFragmentManager(), "confirm");
		} else if (!activity.loading) {
			activity.dialogHelper.showMessageWithButtons("是否要取消更换手机号？", "是", new ChangeMobileNumPreActivity$2$1(this), "否", null, true);
		}

		
	}
}
