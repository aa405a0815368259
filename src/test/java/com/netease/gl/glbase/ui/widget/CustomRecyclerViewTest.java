/*
 * Checks CustomRecyclerView's load-more guard: the first loadMore reaches the listener, a second
 * one while loading is still marked as running is ignored, and loadMore works again after
 * setLoadingMore(false).
 */
package com.netease.gl.glbase.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class CustomRecyclerViewTest {
    @Test
    public void aSecondPageLoadsOnceTheFirstHasFinishedButNotWhileItRuns() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomRecyclerView list = new CustomRecyclerView(activity, null);
        activity.setContentView(list);
        AtomicInteger loads = new AtomicInteger();
        list.setOnLoadMoreListener(loads::incrementAndGet);

        list.loadMore();
        // The main looper is idled after each loadMore, so anything it posted has run before the
        // count is read.
        shadowOf(Looper.getMainLooper()).idle();
        list.loadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, loads.get());

        list.setLoadingMore(false);
        list.loadMore();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, loads.get());
    }
}
