/*
 * Checks the timing of BannerCarousel, which turns a pager's pages every three seconds on the main
 * looper and shows or hides a CirclePageIndicator according to the page count. The test advances
 * Robolectric's paused looper clock by exact amounts. It sends touch events straight to the
 * pager's onInterceptTouchEvent to hold the timer and then release it.
 */
package com.netease.mkey.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.CirclePageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.image2.BasePagerAdapter;

@RunWith(RobolectricTestRunner.class)
public class BannerCarouselTest {
    /**
     * Builds an adapter of count blank views, so only the page count matters to the carousel.
     */
    static BasePagerAdapter pages(final int count) {
        return new BasePagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public View createView(ViewGroup container, int position) {
                return new View(container.getContext());
            }
        };
    }

    @Test
    public void turnsPagesEveryThreeSecondsButNotWhileTouchedOrAlone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        InterceptableViewPager pager = new InterceptableViewPager(activity, null);
        CirclePageIndicator indicator = new CirclePageIndicator(activity, null);
        activity.setContentView(pager);

        // The carousel starts when it is constructed; nothing else is called to arm its timer.
        new BannerCarousel(pager, indicator, pages(3));
        assertEquals(View.VISIBLE, indicator.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        // Exactly 3000 ms moves the pager from page 0 to page 1.
        assertEquals(1, pager.getCurrentItem());

        // a finger on the pager holds it; lifting it starts the three seconds again
        long t = SystemClock.uptimeMillis();
        pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Six seconds, two full periods, pass with the finger down, and the page does not move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6000));
        assertEquals(1, pager.getCurrentItem());
        pager.onInterceptTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2999));
        // At 2999 ms after lifting, the page is unchanged; the next millisecond completes the
        // three seconds and turns to page 2, so the timer restarts on ACTION_UP instead of
        // continuing an earlier period.
        assertEquals(1, pager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(2, pager.getCurrentItem());

        // a single page gets no indicator and stays put
        InterceptableViewPager single = new InterceptableViewPager(activity, null);
        // The same indicator is reused, so its change from VISIBLE to GONE shows that the carousel
        // sets the visibility each time one is built.
        new BannerCarousel(single, indicator, pages(1));
        assertEquals(View.GONE, indicator.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9000));
        assertEquals(0, single.getCurrentItem());
    }
}
