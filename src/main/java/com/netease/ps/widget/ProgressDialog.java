/*
 * Shows a message in a caller-chosen layout as a dialog fragment. The layout id, text view id and
 * text travel in the arguments bundle, so a recreated fragment can rebuild its view. Cancellation
 * is passed on to an optional listener. Two show methods handle an already saved state: one
 * commits anyway, the other skips showing.
 */
package com.netease.ps.widget;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

/**
 * A dialog showing a layout with one text (a progress message).
 */
public class ProgressDialog extends DialogFragment {
	private DialogInterface.OnCancelListener cancelListener;

	public static ProgressDialog newInstance(int layoutId, int textViewId, String text, boolean cancelable) {
		ProgressDialog dialog = new ProgressDialog();
		Bundle args = new Bundle();
		args.putInt("layout", layoutId);
		args.putInt("text_view", textViewId);
		args.putString("text", text);
		dialog.setArguments(args);
		dialog.setCancelable(cancelable);
		return dialog;
	}

	public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
		cancelListener = listener;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// The listener lives only in a field, so after the fragment is recreated it is null until
		// set again.
		super.onCancel(dialog);
		if (cancelListener != null) {
			cancelListener.onCancel(dialog);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The text view id must exist in this layout, or setting the text fails on a null view.
		View view = inflater.inflate(getArguments().getInt("layout"), container, false);
		((TextView) view.findViewById(getArguments().getInt("text_view"))).setText(getArguments().getString("text"));
		return view;
	}

	public void showAllowingStateLoss(FragmentManager manager, String tag) {
		// Commits even after the state is saved, so the dialog may be lost on restore instead of
		// throwing.
		manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
	}

	public void showSafely(FragmentManager manager, String tag) {
		// When the state is already saved, the dialog is simply not shown.
		if (!manager.isStateSaved()) {
			show(manager, tag);
		}
	}
}
