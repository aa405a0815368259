/*
 * Checks the gift page as GiftDetailActivity and GameCenterGiftEkeyActivity show it, both built
 * from an intent that carries an AppInfo under app_info and a GiftItem under gift_info. One test
 * covers the button's three states (open, received and none left) and the download prompt shown
 * off Wi-Fi. The other runs two claims against a MockWebServer, one failed and one refused, and
 * reads the toasts they leave.
 */
package com.netease.mkey.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.netease.mkey.gamecenter.GameCenterListTest.GIFT;
import static com.netease.mkey.gamecenter.GameCenterListTest.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.glbase.ViewIds;
import com.netease.mkey.R;
import com.netease.mkey.activity.GameCenterGiftEkeyActivity;
import com.netease.mkey.activity.ScreensTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GiftDetailActivityTest {
    /**
     * Builds the intent both screens read; callers may retarget it with setClass, since only its
     * extras matter. used and total give the used/total count on the page.
     */
    static Intent giftIntent(Application app, long giftId, long used, long total) {
        DataStructure.AppInfo info = new DataStructure.AppInfo();
        info.id = "a";
        info.name = "Game A";
        info.packageName = "p.a";
        info.iconUrl = "";
        info.downloadUrl = "http://127.0.0.1/a.apk";
        DataStructure.GameCenterGiftInfo.GiftItem gift = new DataStructure.GameCenterGiftInfo.GiftItem();
        gift.id = giftId;
        gift.title = "Starter pack";
        gift.abstractDescription = "gold";
        gift.description = "100 gold";
        gift.used = used;
        gift.total = total;
        return new Intent(app, GiftDetailActivity.class).putExtra("app_info", info).putExtra("gift_info", gift);
    }

    @Test
    public void opensFromTheAppIntentAndShowsWhatIsLeft() {
        Application app = RuntimeEnvironment.getApplication();
        // a gift received on this device reads "received" even when none are left
        GameCenterCache.markGiftReceived(app, 9);
        // Gift 8 has 37 of 500 used and is not received, so it can be claimed.
        GiftDetailActivity open = Robolectric.buildActivity(GiftDetailActivity.class, giftIntent(app, 8, 37, 500)).setup().get();
        GiftDetailActivity received = Robolectric.buildActivity(GiftDetailActivity.class, giftIntent(app, 9, 500, 500)).setup().get();
        GiftDetailActivity gone = Robolectric.buildActivity(GiftDetailActivity.class, giftIntent(app, 10, 500, 500)).setup().get();

        assertEquals("Game A", open.getTitle().toString());
        assertEquals("37/500", ((TextView) open.findViewById(R.id.gamecenter__gift_used)).getText().toString());
        // the title and the count are laid out beside the claim button
        assertEquals("Starter pack", ((TextView) open.findViewById(R.id.gamecenter__gift_title)).getText().toString());
        assertTrue(open.findViewById(R.id.gamecenter__gift_title).getWidth() > 0 && open.findViewById(R.id.gamecenter__gift_used).getWidth() > 0);
        // A gift with some left that has not been received keeps the claim button enabled.
        assertTrue(open.findViewById(R.id.gamecenter__get_gift).isEnabled());
        TextView receivedButton = received.findViewById(R.id.gamecenter__get_gift);
        assertFalse(receivedButton.isEnabled());
        assertEquals(app.getString(R.string.gamecenter__gift_received), receivedButton.getText().toString());
        // Gift 10 has 500 of 500 used and no receipt, so its button shows the no-left text.
        assertEquals(app.getString(R.string.gamecenter__gift_no_left),
                ((TextView) gone.findViewById(R.id.gamecenter__get_gift)).getText().toString());

        // the app is not installed: off Wi-Fi its download asks first
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // The shadow now reports a connected mobile network rather than Wi-Fi, and the download
        // button is visible for the uninstalled game.
        assertEquals(View.VISIBLE, open.findViewById(R.id.gamecenter__download).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // clicks within a second of the last are dropped
        open.findViewById(R.id.gamecenter__download).performClick();
        // The prompt is the latest dialog, and the download waits on it.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.gamecenter__download_network_alert), shadowOf(ask).getMessage().toString());
    }

    private static String toast() {
        // The toast's text sits in a custom view under ViewIds.toastText, so it is read from that
        // view.
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(ViewIds.toastText)).getText().toString();
    }

    @Test
    public void aFailedClaimShowsTheGameCentresMessageAndARefusedOneTheServersWithTheGiftAsItStands() throws Exception {
        // The app's server is this machine: the claim first fails, then is refused.
        MockWebServer server = new MockWebServer();
        // Responses are served in the order they were enqueued: a 500 for the first claim, then a
        // refusal with code 3.
        server.enqueue(new MockResponse().setResponseCode(500));
        // The refusal carries the server's message and the gift as it now stands, with 500 of 500
        // used.
        server.enqueue(new MockResponse().setBody("{\"code\":3,\"msg\":\"礼包已领完\",\"gift\":" + String.format(GIFT, 12, 500) + "}"));
        server.start();
        System.setProperty("mkey.server.root", server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        // The same gift intent, retargeted to the claim screen.
        GameCenterGiftEkeyActivity gift = Robolectric.buildActivity(GameCenterGiftEkeyActivity.class,
                giftIntent(app, 12, 37, 500).setClass(app, GameCenterGiftEkeyActivity.class)).setup().get();
        TextView claim = gift.findViewById(R.id.gamecenter__get_gift);

        claim.performClick();
        // Waits until the failed claim has shown a toast.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        // An HTTP failure shows the game centre's own read-error string, not a message from the
        // server.
        assertEquals(app.getString(R.string.gamecenter__fetchurl_server_read_error), toast());
        // The button stays enabled so the claim can be tried again.
        assertTrue(claim.isEnabled());

        claim.performClick();
        waitFor(() -> !claim.isEnabled());
        // A refusal shows the msg text the server sent.
        assertEquals("礼包已领完", toast());
        // The button and the count follow the gift in the response, which is now fully used.
        assertEquals(app.getString(R.string.gamecenter__gift_no_left), claim.getText().toString());
        assertEquals("500/500", ((TextView) gift.findViewById(R.id.gamecenter__gift_used)).getText().toString());
        // A refused claim is not recorded as received.
        assertFalse(GameCenterCache.isGiftReceived(app, 12));
        System.clearProperty("mkey.server.root");
        server.shutdown();
    }
}
