/*
 * A plain Dialog built on the given context, with nothing added to it.
 */
package com.netease.ps.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * The dialog that offers an app update.
 */
public class UpdateDialog extends Dialog {
	public UpdateDialog(Context context) {
		super(context);
	}
}
