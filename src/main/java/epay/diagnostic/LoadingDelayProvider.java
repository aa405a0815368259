/*
 * A shared singleton chooses how long to wait before showing a loading indicator. It reads the
 * HTTP client's fast-network flag and picks 1000 ms when the network is fast, 300 ms otherwise.
 */
package epay.diagnostic;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.HttpClient;

/**
 * How long a request may run before its loading shows: longer while the network was fast (the last
 * maxRecords requests all at minSpeed or more).
 */
public class LoadingDelayProvider {
    private static final LoadingDelayProvider INSTANCE = new LoadingDelayProvider();
    private static final long DELAY_MILLIS = 300;
    private static final long FAST_DELAY_MILLIS = 1000;

    public static LoadingDelayProvider getInstance() {
        return INSTANCE;
    }

    public long getDelayMillis(FragmentActivity activity, String path) {
        // On a fast network a quick request waits longer before its loading shows. For example, a
        // request taking 800 ms shows nothing on a fast network, but shows loading after 300 ms
        // otherwise.
        return HttpClient.isHighSpeedNetwork() ? FAST_DELAY_MILLIS : DELAY_MILLIS;
    }

    public int maxRecords() {
        return 5;
    }

    /**
     * The least overall speed (bytes per ms) of a fast request.
     */
    public long minSpeed() {
        return 100;
    }
}
