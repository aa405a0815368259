/*
 * Forwards clicks on the check container to the dialog fragment's onCheckClick. The fragment's
 * view injector installs it.
 */
package com.netease.mkey.ui;

import android.view.View;

final class ChangeMobileNumPreActivity$ConfirmDialogFragment$$ViewInjector$2 implements View.OnClickListener {
	final ChangeMobileNumPreActivity$ConfirmDialogFragment fragment;

	 ChangeMobileNumPreActivity$ConfirmDialogFragment$$ViewInjector$2(ChangeMobileNumPreActivity$ConfirmDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	  @Override
	  public void onClick(View view)
	  {
	    fragment.onCheckClick(view);
	  }
}
