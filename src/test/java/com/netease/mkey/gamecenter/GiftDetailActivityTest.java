package com.netease.mkey.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.netease.mkey.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GiftDetailActivityTest {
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
        GiftDetailActivity open = Robolectric.buildActivity(GiftDetailActivity.class, giftIntent(app, 8, 37, 500)).setup().get();
        GiftDetailActivity received = Robolectric.buildActivity(GiftDetailActivity.class, giftIntent(app, 9, 500, 500)).setup().get();
        GiftDetailActivity gone = Robolectric.buildActivity(GiftDetailActivity.class, giftIntent(app, 10, 500, 500)).setup().get();

        assertEquals("Game A", open.getTitle().toString());
        assertEquals("37/500", ((TextView) open.findViewById(R.id.gamecenter__gift_used)).getText().toString());
        assertTrue(open.findViewById(R.id.gamecenter__get_gift).isEnabled());
        TextView receivedButton = received.findViewById(R.id.gamecenter__get_gift);
        assertFalse(receivedButton.isEnabled());
        assertEquals(app.getString(R.string.gamecenter__gift_received), receivedButton.getText().toString());
        assertEquals(app.getString(R.string.gamecenter__gift_no_left),
                ((TextView) gone.findViewById(R.id.gamecenter__get_gift)).getText().toString());

        // the app is not installed: off Wi-Fi its download asks first
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals(View.VISIBLE, open.findViewById(R.id.gamecenter__download).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // clicks within a second of the last are dropped
        open.findViewById(R.id.gamecenter__download).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.gamecenter__download_network_alert), shadowOf(ask).getMessage().toString());
    }
}
