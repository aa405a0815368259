/*
 * Hosts a PayWayAdapter in a RecyclerView inside a plain Activity and reads the laid-out rows back
 * as text. rows lays the list out at 1080x1920 and joins each row's pay-way name, writing "more"
 * for a row that has no name view. tap advances the main looper a second before clicking a view in
 * a given row. Both checks fill the adapter through setPayWays and notify it before reading.
 */
package com.netease.mkey.recharge.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.recharge.RechargePayEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The choice of a pay way: only the ways the app can pay with and that are switched on are
 * offered, in their order, the first one chosen; the folded ones wait behind "more".
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class PayWayAdapterTest {
    /**
     * Set by each check before rows or tap is used.
     */
    private RecyclerView list;

    /**
     * The id serves as both id and name, so rows show the ids. on is "1" or "0", and sort orders
     * the offered ways.
     */
    private static RechargePayEntity way(String id, String on, String sort) {
        return new RechargePayEntity(id, id, R.drawable.ic_alipay, on, sort);
    }

    private String rows() {
        // Exact specs make the layout manager lay out every row that fits in 1920 px.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_pay);
            // A row without the name view is the "more" row.
            b.append(name == null ? "more" : name.getText()).append(' ');
        }
        return b.toString().trim();
    }

    private void tap(int row, int id) {
        // A second of looper time passes before each click, so successive taps are not near each
        // other in time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.getChildAt(row).findViewById(id).performClick();
    }

    @Test
    public void offeredWaysTheirOrderTheChoiceAndTheFoldedOnes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        // No item animator, so changed rows take their place at once.
        list.setItemAnimator(null);
        PayWayAdapter adapter = new PayWayAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);

        // epay is off and is dropped. The rest are ordered by sort: alipay 1, wxpay 2. huabei (3)
        // is in the folded list and waits behind "more". unionpay, though on, is not among the
        // rows. The first offered way, alipay, starts chosen.
        adapter.setPayWays(new ArrayList<>(Arrays.asList(way("wxpay", "1", "2"), way("unionpay", "1", "0"),
                way("alipay", "1", "1"), way("epay", "0", "0"), way("huabei", "1", "3"))),
                Collections.singletonList("huabei"));
        adapter.notifyDataSetChanged();
        assertEquals("alipay wxpay more", rows());
        assertEquals("alipay", adapter.getSelectedEntity().getTargetId());

        // Choosing another way leaves only that one chosen; a tap on the chosen one unchooses it.
        tap(1, R.id.iv_select);
        assertEquals("wxpay", adapter.getSelectedEntity().getTargetId());
        tap(1, R.id.iv_select);
        assertNull(adapter.getSelectedEntity());

        // Row 2 is "more". Tapping it shows the folded huabei in its place.
        tap(2, R.id.layout_container);
        assertEquals("alipay wxpay huabei", rows());
    }

    @Test
    public void aRowTakenOutAndNotifiedAtItsPlaceLeavesTheList() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PayWayAdapter adapter = new PayWayAdapter();
        list.setAdapter(adapter);
        activity.setContentView(list);
        // With a null folded list, all three ways are offered.
        adapter.setPayWays(new ArrayList<>(Arrays.asList(way("wxpay", "1", "2"), way("alipay", "1", "1"),
                way("huabei", "1", "3"))), null);
        adapter.notifyDataSetChanged();
        assertEquals("alipay wxpay huabei", rows());

        // The adapter's items list is changed directly. Notifying position 2 alone must drop the
        // row that was there.
        adapter.items.remove(2);
        adapter.notifyItemAt(2);
        assertEquals("alipay wxpay", rows());
    }
}
