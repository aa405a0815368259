/*
 * Checks MigrateConfigHolder's daily limit for the migrate confirm: with no config, the confirm
 * shows, is recorded, and is then held back for the rest of that day.
 */
package com.netease.mkey.migrate;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.mkey.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The migrate confirm after a QR scan: without a server config it shows once a day.
@RunWith(RobolectricTestRunner.class)
public class MigrateConfigHolderTest {
    @Test
    public void confirmShowsOnceADayWithoutConfig() {
        MigrateConfigHolder holder = MigrateConfigHolder.getInstance();
        // The holder is a shared instance, so its config is cleared here to get the no-config rule
        // whatever ran before.
        holder.setConfig(null);
        PreferenceStore store = new PreferenceStore(RuntimeEnvironment.getApplication());

        assertTrue(holder.shouldShowConfirm(store));
        holder.recordConfirm(store);
        assertFalse(holder.shouldShowConfirm(store));

        // A record under an earlier date lets the confirm show again, and recording it rewrites
        // the record for today.
        store.putString2("qr_code_nav_migrate_confirm", "20000101,5");
        assertTrue(holder.shouldShowConfirm(store));
        holder.recordConfirm(store);
        assertFalse(holder.shouldShowConfirm(store));
    }
}
