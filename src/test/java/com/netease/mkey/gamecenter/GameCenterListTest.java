/*
 * Robolectric checks of the game centre screens. Before each check, a MockWebServer is started and
 * the app is pointed at it through the "mkey.server.root" system property, and a URS account is
 * stored. Two checks open a game page with an autoplaying video and script the media player
 * through ShadowMediaPlayer. Another opens a landscape game with no screenshots. The longest walks
 * from the category list to a game's page, then to a gift's page, and claims the gift. waitFor
 * pumps the main looper while background work runs. opened asserts which screen an activity
 * started and hands back its intent, so that screen can be built next.
 */
package com.netease.mkey.gamecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.netease.mkey.R;
import com.netease.mkey.activity.GameCenterDetailsEkeyActivity;
import com.netease.mkey.activity.GameCenterEkeyActivity2;
import com.netease.mkey.activity.GameCenterGiftEkeyActivity;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.widget.CommonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

// The game centre lists the games of the cached configuration, one page a category; a
// game's gift is claimed on its page for the stored URS account.
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GameCenterListTest {
    // The app's server is this machine: it answers a game's gift list and the claims.
    private final MockWebServer server = new MockWebServer();

    /**
     * Template for one gift: the first %d is the id, the second the used count, and the total is
     * fixed at 500. So (8, 37) shows as "37/500" and (8, 38) as "38/500".
     */
    static final String GIFT = "{\"id\":%d,\"used\":%d,\"total\":500,\"title\":\"Starter pack\",\"abstract\":\"gold\","
            + "\"description\":\"100 gold\",\"from_time\":0,\"to_time\":0}";

    @Before
    public void setUp() throws Exception {
        server.start();
        // The server's root URL, ending in "/", becomes the app's server root for this test only.
        System.setProperty("mkey.server.root", server.url("/").toString());
        ((ScreensTestApp.Store) AppHolder.getApp().getDatabase()).selectedAccount = "player@163.com";
    }

    @After
    public void tearDown() throws Exception {
        // The property is cleared and the server stopped, so each test's setUp sets up a fresh
        // pair.
        System.clearProperty("mkey.server.root");
        server.shutdown();
    }

    // The game centre's information, as the app caches it (and keeps in memory once read).
    static final String INFO = "{\"version\":\"7\",\"applications\":["
            + "{\"id\":\"a\",\"name\":\"Game A\",\"package\":\"p.a\",\"category\":\"games\",\"extra_info\":\"\",\"detail_description\":\"A game\",\"download_url\":\"http://127.0.0.1/a.apk\",\"screen_shots\":[]},"
            + "{\"id\":\"b\",\"name\":\"Game B\",\"package\":\"p.b\",\"category\":\"other\",\"download_url\":\"http://127.0.0.1/b.apk\",\"screen_shots\":[]}],"
            + "\"game_tools\":[],\"recommended_applications\":[],\"metadata\":{\"categories\":[{\"id\":\"games\","
            + "\"name\":\"Games\",\"sections\":[{\"id\":\"applications\",\"name\":\"All games\"}]}]}}";

    /**
     * Polls for up to 20 s of wall time, sleeping 20 ms and draining the main looper each round.
     * On timeout it returns quietly, leaving the caller's next assertion to fail.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Consumes the next started intent and asserts its target class. If nothing was started, next
     * is null and this throws.
     */
    private static Intent opened(Activity activity, Class<?> screen) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    // Opens the page of a game whose video starts by itself, on Wi-Fi, and makes its surface.
    private static GameCenterDetailsEkeyActivity openVideoPage(Application app, String video) throws Exception {
        // The image loader and the cached game centre info are put in place before the page is
        // built, as the app's start does.
        com.netease.mkey.util.ImageLoader.init(app);
        GameCenterCacheTest.putCachedInfo(app, INFO);
        // The parsed game has one playlist entry, whose video address is the one passed in.
        DataStructure.AppInfo game = CommonUtils.fromJsonString("{\"id\":\"a\",\"name\":\"Game A\",\"package\":\"p.a\","
                + "\"category\":\"games\",\"extra_info\":\"\",\"detail_description\":\"A game\",\"download_url\":\"http://127.0.0.1/a.apk\",\"screen_shots\":[],\"video\":{\"width\":1280,"
                + "\"height\":720,\"playlist\":[{\"cover\":\"\",\"video\":\"" + video + "\",\"mode\":1}]}}",
                DataStructure.AppInfo.class).getCompat();
        // A connected Wi-Fi network is reported, so the page starts the video by itself.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // Built through setup(), so the page is created, started and resumed.
        GameCenterDetailsEkeyActivity details = Robolectric.buildActivity(GameCenterDetailsEkeyActivity.class,
                GameCenterUtils.createAppIntent(app, GameCenterDetailsEkeyActivity.class, game)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SurfaceView surface = details.findViewById(R.id.gamecenter__video);
        // Robolectric's fake holder never creates a surface itself, so each registered callback is
        // told surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        return details;
    }

    @Test
    public void aGamesVideoBarShowsHowFarALongVideoHasPlayed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a ten-minute video
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://127.0.0.1:1/a.mp4"), new ShadowMediaPlayer.MediaInfo(600000, 0));
        GameCenterDetailsEkeyActivity details = openVideoPage(app, "http://127.0.0.1:1/a.mp4");
        ProgressBar bar = details.findViewById(R.id.gamecenter__video_progress);
        // the player is made off the main thread; it starts once prepared
        for (int i = 0; i < 100 && bar.getProgress() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(bar.getProgress() > 0);

        // about four of its ten minutes played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(4));
        // 4000 with a tolerance of 200 on the bar's scale, after four of the ten minutes.
        assertEquals(4000, bar.getProgress(), 200);
    }

    @Test
    public void aVideoThatCannotBeOpenedShowsThePlaybackError() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // a video from an address that cannot be opened
        ShadowMediaPlayer.addException(DataSource.toDataSource("http://127.0.0.1:1/gone.mp4"), new IOException("unreachable"));
        openVideoPage(app, "http://127.0.0.1:1/gone.mp4");
        // the player is made off the main thread; its failure is told on the page
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // If no dialog appeared within the loop, the lookup returns null and this throws.
        assertEquals(app.getString(R.string.gamecenter__video_playback_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void aLandscapeGameWithNoScreenshotsOpensItsPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        com.netease.mkey.util.ImageLoader.init(app);
        GameCenterCacheTest.putCachedInfo(app, INFO);
        // A game marked landscape with an empty screenshot list. The page must still build and
        // show its description.
        DataStructure.AppInfo game = CommonUtils.fromJsonString("{\"id\":\"a\",\"name\":\"Game A\",\"package\":\"p.a\","
                + "\"category\":\"games\",\"landscape\":1,\"extra_info\":\"\",\"detail_description\":\"A game\",\"download_url\":\"http://127.0.0.1/a.apk\",\"screen_shots\":[]}",
                DataStructure.AppInfo.class).getCompat();

        GameCenterDetailsEkeyActivity details = Robolectric.buildActivity(GameCenterDetailsEkeyActivity.class,
                GameCenterUtils.createAppIntent(app, GameCenterDetailsEkeyActivity.class, game)).setup().get();
        assertEquals("A game", ((TextView) details.findViewById(R.id.gamecenter__app_description)).getText().toString());
    }

    @Test
    public void categoryPageListsItsGamesAndAGameGiftIsClaimedOnItsPage() throws Exception {
        // Requests are answered by path prefix. Any other path gets a 404.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/static/gift_getlistjson?game=a")) {
                    return new MockResponse().setBody("[" + String.format(GIFT, 8, 37) + "]");
                }
                // The claim carries the stored account with "@" encoded as "%40", and the gift id
                // 8. The reply shows used raised to 38.
                if (request.getPath().startsWith("/static/gift_claim?urs=player%40163.com&gift=8")) {
                    return new MockResponse().setBody("{\"code\":0,\"gift\":" + String.format(GIFT, 8, 38) + "}");
                }
                return new MockResponse().setResponseCode(404);
            }
        });
        // Work scheduled on Rx's io scheduler runs on the calling thread instead, so loads finish
        // inside the looper pumping.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Application app = RuntimeEnvironment.getApplication();
        // as the app's start does (MkeyApp)
        com.netease.mkey.util.ImageLoader.init(app);
        GameCenterCacheTest.putCachedInfo(app, INFO);

        // as the More tab opens it
        GameCenterEkeyActivity2 activity = Robolectric.buildActivity(GameCenterEkeyActivity2.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        TabLayout tabs = activity.findViewById(R.id.gamecenter__tabs);
        // Only the category listed in the metadata becomes a tab.
        assertEquals(1, tabs.getTabCount());
        assertEquals("Games", tabs.getTabAt(0).getText().toString());
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Measuring and laying out creates the view holders that findViewHolderForAdapterPosition
        // needs.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // the section's header, then the one game of the category
        assertEquals(2, list.getAdapter().getItemCount());
        // Position 0 is the section header, so position 1 is Game A. Game B is in the "other"
        // category and is not listed.
        RecyclerView.ViewHolder game = list.findViewHolderForAdapterPosition(1);
        assertEquals("Game A", ((TextView) game.itemView.findViewById(R.id.title)).getText().toString());

        // the game's page lists its gifts from the server; a gift's row opens its page
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // clicks within a second of the last are dropped
        game.itemView.performClick();
        // Robolectric starts no activities, so the details page is built from the intent the list
        // started.
        GameCenterDetailsEkeyActivity details = Robolectric.buildActivity(GameCenterDetailsEkeyActivity.class,
                opened(activity, GameCenterDetailsEkeyActivity.class)).setup().get();
        LinearLayout gifts = details.findViewById(R.id.gamecenter__gift_container);
        // The gift list comes from the server. The wait ends once its first row is added.
        waitFor(() -> gifts.getChildCount() > 0);
        assertEquals("37/500", ((TextView) gifts.getChildAt(0).findViewById(R.id.gamecenter__gift_used)).getText().toString());
        // the game's name and the gift's row are shown; no video plays, so its container is not
        assertEquals("Game A", ((TextView) details.findViewById(R.id.gamecenter__gift_desc)).getText().toString());
        // Non-zero widths show that the name and the gift row were laid out.
        assertTrue(details.findViewById(R.id.gamecenter__gift_desc).getWidth() > 0 && gifts.getChildAt(0).findViewById(R.id.gamecenter__gift_used).getWidth() > 0);
        assertFalse(details.findViewById(R.id.gamecenter__video_container).isShown());
        gifts.getChildAt(0).performClick();
        // The gift page is built from the intent the gift row started.
        GameCenterGiftEkeyActivity gift = Robolectric.buildActivity(GameCenterGiftEkeyActivity.class,
                opened(details, GameCenterGiftEkeyActivity.class)).setup().get();

        TextView claim = gift.findViewById(R.id.gamecenter__get_gift);
        assertEquals("领取", claim.getText().toString());
        claim.performClick();
        // The button being disabled marks the end of the claim.
        waitFor(() -> !claim.isEnabled());
        assertEquals("已领取", claim.getText().toString());
        assertEquals("38/500", ((TextView) gift.findViewById(R.id.gamecenter__gift_used)).getText().toString());
        // The claim is also recorded in the game centre cache under gift id 8.
        assertTrue(GameCenterCache.isGiftReceived(app, 8));
    }
}
