package com.netease.ps.widget.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh container of the message and alarm lists.
 */
public class SwipeRefreshLayoutIntercepted extends SwipeRefreshLayout {
	public SwipeRefreshLayoutIntercepted(Context context) {
		super(context);
	}

	public SwipeRefreshLayoutIntercepted(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
