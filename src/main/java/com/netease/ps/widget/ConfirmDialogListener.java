/*
 * Adapts the base dialog listener so a subclass only writes onConfirm, which receives each click
 * that onDebouncedClick gets, with the same dialog and button.
 */
package com.netease.ps.widget;

import android.content.DialogInterface;

import app.image2.ViewUtils;

/**
 * A dialog button listener that passes on one click per interval as a confirmation.
 */
public abstract class ConfirmDialogListener extends ViewUtils.DebouncedDialogListener {
	protected abstract void onConfirm(DialogInterface dialog, int which);

	@Override
	protected void onDebouncedClick(DialogInterface dialog, int which) {
		onConfirm(dialog, which);
	}
}
