/*
 * Adds an optional header band to pull-to-refresh. setupHeader inflates the band over the
 * activity's content, and from then on its visibility follows the refresh state. It shows both
 * when a refresh is set in code and when the user pulls one. Until setupHeader runs, header is
 * null and every header call does nothing.
 */
package com.netease.ps.widget.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * The pull-to-refresh container of the message and alarm lists. With a header set up, a band of
 * the given height shows at the top of the screen while a refresh runs, with the spinner in it.
 */
public class SwipeRefreshLayoutIntercepted extends SwipeRefreshLayout {
	private View header;

	public SwipeRefreshLayoutIntercepted(Context context) {
		super(context);
	}

	public SwipeRefreshLayoutIntercepted(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The header is the view containerId in layoutRes, laid over the top of the activity's content,
	 * height pixels high; it stays hidden until a refresh starts.
	 */
	public void setupHeader(Activity activity, int layoutRes, int containerId, int height) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		View layout = LayoutInflater.from(activity).inflate(layoutRes, content, false);
		// Adding the band to the content frame with top gravity lays it over the screen's views
		// instead of pushing them down.
		content.addView(layout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
		header = layout.findViewById(containerId);
		// Matches the current state, in case a refresh is already running when the header is set
		// up.
		header.setVisibility(isRefreshing() ? View.VISIBLE : View.GONE);
		// The spinner now slides from the top down to height pixels, for example 0 to 120, so it
		// settles at the band's depth.
		setProgressViewOffset(false, 0, height);
	}

	public void setHeaderColor(int color) {
		if (header != null) {
			header.setBackgroundColor(color);
		}
	}

	@Override
	public void setRefreshing(boolean refreshing) {
		super.setRefreshing(refreshing);
		// Hiding follows the same call, so ending a refresh with setRefreshing(false) also clears
		// the band.
		showHeader(refreshing);
	}

	@Override
	public void setOnRefreshListener(final OnRefreshListener listener) {
		super.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A user pull doesn't go through setRefreshing, so the wrapper shows the header
				// itself before the caller's listener runs. The header shows even when the
				// listener is null.
				showHeader(true);
				if (listener != null) {
					listener.onRefresh();
				}
			}
		});
	}

	private void showHeader(boolean show) {
		if (header != null) {
			header.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
