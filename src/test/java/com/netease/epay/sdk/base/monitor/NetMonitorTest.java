package com.netease.epay.sdk.base.monitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.monitor.api.NetMonitorManager;
import com.netease.epay.sdk.base.monitor.config.NetMonitorConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's network monitor as a failed web page triggers it: the diagnostics collected, then a
 * second call within the minimum interval answered from the cache.
 */
@RunWith(RobolectricTestRunner.class)
public class NetMonitorTest {

    private static NetMonitorManager.NetMonitorResult collect(NetMonitorConfig config) throws InterruptedException {
        final NetMonitorManager.NetMonitorResult[] out = new NetMonitorManager.NetMonitorResult[1];
        NetMonitorManager.startWithConfig(RuntimeEnvironment.getApplication(), config, new NetMonitorManager.NetMonitorCallback() {
            @Override
            public void onSuccess(NetMonitorManager.NetMonitorResult result) {
                out[0] = result;
            }

            @Override
            public void onFailure(int status, String message) {
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (out[0] == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return out[0];
    }

    @Test
    public void collectsNetworkInfoAndThenAnswersFromTheCache() throws Exception {
        NetMonitorConfig config = new NetMonitorConfig();
        config.setEnableNetworkInfo(true);
        config.setMinCollectionIntervalMs(60000);

        NetMonitorManager.NetMonitorResult first = collect(config);
        assertNotNull(first);
        assertEquals("composite", first.kind);
        assertTrue(first.diagnostics.toString(), first.diagnostics.containsKey("network.available"));

        NetMonitorManager.NetMonitorResult second = collect(config);
        assertEquals("composite_cached", second.kind);
        assertEquals("true", second.diagnostics.get("rate_limited"));
    }
}
