/*
 * Forwards clicks on the OK-or-cancel button to the dialog fragment's onButtonClick. The
 * fragment's view injector installs it.
 */
package com.netease.mkey.ui;

import android.view.View;

final class ChangeMobileNumPreActivity$ConfirmDialogFragment$$ViewInjector$1 implements View.OnClickListener {
	final ChangeMobileNumPreActivity$ConfirmDialogFragment fragment;

	ChangeMobileNumPreActivity$ConfirmDialogFragment$$ViewInjector$1(ChangeMobileNumPreActivity$ConfirmDialogFragment fragment)
	{
		this.fragment = fragment;
	}

	  @Override
	  public void onClick(View view)
	  {
	    fragment.onButtonClick(view);
	  }
}
