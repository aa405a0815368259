/*
 * Runs an auto-advancing banner pager. The constructor installs the adapter, then checks the page
 * count: with more than one page it shows the circle indicator and starts scrolling, otherwise it
 * hides the indicator. A single Runnable on the shared Handler moves to the next item and reposts
 * itself every 3000 ms. startAutoScroll removes any pending copy before posting, so only one chain
 * is ever queued. One listener is attached for both intercepted and direct touches; it stops the
 * chain while a finger is down or moving and restarts it on up or cancel.
 */
package com.netease.mkey.gamecenter;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;

import com.viewpagerindicator.CirclePageIndicator;

@SuppressLint("ClickableViewAccessibility")
public class BannerCarousel {
	private Handler handler = new Handler();
	private InterceptableViewPager viewPager;
	private CirclePageIndicator indicator;
	private PagerAdapter adapter;

	private TouchPauseListener touchListener;

	public BannerCarousel(InterceptableViewPager viewPager,
			CirclePageIndicator indicator, PagerAdapter adapter) {
		this.viewPager = viewPager;
		this.indicator = indicator;
		this.adapter = adapter;

		touchListener = new TouchPauseListener();
		viewPager.setOnInterceptTouchListener(touchListener);
		viewPager.setOnTouchListener(touchListener);

		this.viewPager.setAdapter(this.adapter);
		if (this.adapter.getCount() > 1) {
			this.indicator.setVisibility(View.VISIBLE);
			this.indicator.setViewPager(this.viewPager);
			startAutoScroll();
		} else {
			this.indicator.setVisibility(View.GONE);
			stopAutoScroll();
		}
	}

	private Runnable scrollRunnable = new Runnable() {

		@Override
		public void run() {
			// A hidden pager ends the chain without reposting; only a later startAutoScroll call
			// resumes it.
			if (viewPager.getVisibility() == View.GONE) {
				return;
			}

			int current = viewPager.getCurrentItem();
			viewPager.setCurrentItem(current + 1);
			handler.postDelayed(this, 3000);
		}
	};

	public void startAutoScroll() {
		if (viewPager.getAdapter().getCount() == 1)
			return;
		handler.removeCallbacks(scrollRunnable);
		handler.postDelayed(scrollRunnable, 3000);
	}

	public void stopAutoScroll() {
		handler.removeCallbacks(scrollRunnable);
	}

	private class TouchPauseListener implements InterceptableViewPager.OnInterceptTouchListener,
			View.OnTouchListener {
		private boolean paused = false;

		private boolean handleTouch(MotionEvent e) {
			int action = e.getAction();

			if (action == MotionEvent.ACTION_DOWN
					|| action == MotionEvent.ACTION_MOVE) {
				// The paused flag keeps the many MOVE events from repeating removeCallbacks after
				// the first DOWN.
				if (!paused) {
					stopAutoScroll();
					paused = true;
				}
			} else if (action == MotionEvent.ACTION_UP
					|| action == MotionEvent.ACTION_CANCEL) {
				startAutoScroll();
				paused = false;
			}

			// Returning false never consumes the event, so the pager still handles swipes and taps
			// itself.
			return false;
		}

		@Override
		public boolean onInterceptTouch(MotionEvent e) {
			return handleTouch(e);
		}

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			return handleTouch(e);
		}
	}
}
