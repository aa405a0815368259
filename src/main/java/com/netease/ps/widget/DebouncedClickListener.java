package com.netease.ps.widget;

import app.image2.ViewUtils;

/**
 * The view click listener of app.image2.ViewUtils under this package's name.
 */
public abstract class DebouncedClickListener extends ViewUtils.DebouncedViewListener {
	public DebouncedClickListener() {
		super();
	}

	public DebouncedClickListener(long intervalMillis) {
		super(intervalMillis);
	}
}
