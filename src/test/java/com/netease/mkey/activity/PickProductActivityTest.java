/*
 * Robolectric tests of the product picker. It gets a list of SecretRecord products under "1" and
 * the current product's secret under "2". It marks the product whose secret matches, and a tap
 * returns RESULT_OK with the tapped product's account under "1". Leaving with back still sets a
 * result intent, with RESULT_CANCELED.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class PickProductActivityTest {
    /**
     * Only account and secret are set; they are all the picker reads in these tests.
     */
    private static DataStructure.SecretRecord product(String account, String secret) {
        DataStructure.SecretRecord record = new DataStructure.SecretRecord();
        record.account = account;
        record.secret = secret;
        return record;
    }

    @Test
    public void theCurrentGameIsMarkedAndTheOneTappedIsReturned() {
        ArrayList<DataStructure.SecretRecord> products = new ArrayList<>();
        products.add(product("g1", "s1"));
        products.add(product("g2", "s2"));
        PickProductActivity screen = Robolectric.buildActivity(PickProductActivity.class,
                new Intent().putExtra("1", products).putExtra("2", "s2")).setup().get();
        ListView list = screen.findViewById(R.id.list);
        // The current product is matched by secret: "s2" is the second record, so position 1 is
        // checked.
        assertEquals(1, list.getCheckedItemPosition());

        // Tapping position 0 returns g1's account, not its secret.
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("g1", shadowOf(screen).getResultIntent().getStringExtra("1"));
    }

    @Test
    public void leavingWithoutAPickStillReturnsAnIntent() {
        ArrayList<DataStructure.SecretRecord> products = new ArrayList<>();
        products.add(product("g1", "s1"));
        PickProductActivity screen = Robolectric.buildActivity(PickProductActivity.class,
                new Intent().putExtra("1", products).putExtra("2", "s1")).setup().get();
        // Back is pressed without any tap, so only the default result set by the screen remains.
        screen.onBackPressed();
        // The recharge and game assistant tabs read the result's extras whatever the code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertNotNull(shadowOf(screen).getResultIntent());
    }
}
