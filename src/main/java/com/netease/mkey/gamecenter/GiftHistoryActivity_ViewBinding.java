/*
 * Fills GiftHistoryActivity's list and empty-block fields from a view, failing if either view is
 * missing, and clears both fields on unbind.
 */
package com.netease.mkey.gamecenter;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.netease.mkey.R;

public class GiftHistoryActivity_ViewBinding implements Unbinder {
	private GiftHistoryActivity target;

	public GiftHistoryActivity_ViewBinding(GiftHistoryActivity target, View source) {
		this.target = target;

		target.mListView = Utils.findRequiredViewAsType(source, R.id.list, "field 'mListView'", ListView.class);
		target.mEmptyBlock = Utils.findRequiredView(source, R.id.empty_block, "field 'mEmptyBlock'");
	}

	@Override
	public void unbind() {
		GiftHistoryActivity target = this.target;
		// A second unbind throws, because target is set to null on the first one.
		if (target == null)
			throw new IllegalStateException("Bindings already cleared.");
		this.target = null;

		target.mListView = null;
		target.mEmptyBlock = null;
	}
}
