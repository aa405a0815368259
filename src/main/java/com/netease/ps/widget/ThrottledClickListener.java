/*
 * Lets a subclass write only onThrottledClick, which receives each view click passed to
 * onDebouncedClick. The constructors either keep the base class's interval or set one in
 * milliseconds.
 */
package com.netease.ps.widget;

import android.view.View;

import app.image2.ViewUtils;

/**
 * A click listener that drops clicks coming within the interval of the last one it passed on.
 */
public abstract class ThrottledClickListener extends ViewUtils.DebouncedViewListener {
	public ThrottledClickListener() {
		super();
	}

	public ThrottledClickListener(long intervalMillis) {
		super(intervalMillis);
	}

	protected abstract void onThrottledClick(View v);

	@Override
	protected void onDebouncedClick(View view) {
		onThrottledClick(view);
	}
}
