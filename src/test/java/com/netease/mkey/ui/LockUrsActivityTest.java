/*
 * Robolectric tests of the account lock screen against a local socket server that records each
 * request and never answers. Before the class runs, the system property mkey.server.root points
 * the app's requests at that server. Tests seed a kept login and a signed credential in the test
 * store, open the screen, and then look for request text, or drive the lock and countdown views
 * directly. The static request list, server socket and SafetyFragment caches outlive each test, so
 * the caches are cleared after every test.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.fragment.SafetyFragment;
import com.netease.mkey.init.AppHolder;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import androidx.fragment.app.DialogFragment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class LockUrsActivityTest {
    private static final DataStructure.EncodedEntry ACCOUNT = new DataStructure.EncodedEntry("alice@163.com", "alice", 1);

    /**
     * The server is shared by all tests in the class; it is opened before them and closed after.
     */
    private static ServerSocket server;
    /**
     * Synchronized because the server thread adds to it while the test thread reads it.
     */
    private static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    // The server is this machine: it reads each request and hangs up without an answer.
    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 takes any free port. The server is bound to loopback with a backlog of 8.
        server = new ServerSocket(0, 8, InetAddress.getLoopbackAddress());
        System.setProperty("mkey.server.root", "http://127.0.0.1:" + server.getLocalPort() + "/");
        Thread host = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket socket = server.accept()) {
                    // The app keeps the connection open while it waits for an answer, so a 500 ms
                    // read timeout ends the reading. The timeout is swallowed and whatever arrived
                    // is still recorded.
                    socket.setSoTimeout(500);
                    ByteArrayOutputStream request = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    try {
                        for (int n; (n = socket.getInputStream().read(buffer)) > 0; ) {
                            request.write(buffer, 0, n);
                        }
                    } catch (IOException ignored) {
                    }
                    // Stored decoded, so the tests can match plain text such as the account key
                    // instead of escaped characters.
                    requests.add(URLDecoder.decode(request.toString("UTF-8"), "UTF-8"));
                } catch (IOException ignored) {
                }
            }
        });
        // A daemon thread so the accept loop doesn't keep the JVM alive after the tests.
        host.setDaemon(true);
        host.start();
    }

    @AfterClass
    public static void stopServer() throws IOException {
        // Closing the socket makes the blocked accept throw, and the loop's isClosed check then
        // ends the thread.
        server.close();
        System.clearProperty("mkey.server.root");
    }

    @After
    public void clearCaches() {
        SafetyFragment.longCache.clear();
        SafetyFragment.stringCache.clear();
    }

    // The account's login is kept from an earlier one, so no login dialog comes first. The screen
    // asks the server for the account's lock state with it; that request stops at its hidden
    // parameter names, so the test hands the screen the answer's lock screen as the query's callback does.
    private static LockUrsActivity open() {
        ScreensTestApp.Store db = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        // The user id is sent as the session value in requests, which is how the tests recognise
        // them.
        db.userId = "SN123";
        db.saveLoginInfo(ACCOUNT.key, "login-token");
        db.credential = new EkeyDb.SignedCredential();
        db.credential.account = "alice";
        db.credential.signature = new byte[] { 1, 2 };
        return Robolectric.buildActivity(LockUrsActivity.class, new Intent().putExtra("1", ACCOUNT)).setup().get();
    }

    private static boolean received(String part) throws InterruptedException {
        return received(part, false);
    }

    private static boolean received(String part, boolean last) throws InterruptedException {
        // Polls up to 400 × 25 ms = 10 s of real time. Each pass idles the looper, so replies the
        // screen posts are also handled.
        for (int i = 0; i < 400; i++) {
            synchronized (requests) {
                for (String request : requests) {
                    // With last set, only a request ending with the text counts, which is how a
                    // whole request body is matched.
                    if (last ? request.endsWith(part) : request.contains(part)) return true;
                }
            }
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    @Test
    public void withNoKeptLoginTheAccountQueryAsksForItAndCancellingClosesTheScreen() {
        // Opened without seeding a kept login, so the account query has to ask for one.
        LockUrsActivity screen = Robolectric.buildActivity(LockUrsActivity.class, new Intent().putExtra("1", ACCOUNT)).setup().get();
        DialogFragment login = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("login");
        // The lock form isn't shown while the login is pending.
        assertNull(screen.findViewById(R.id.lock_urs_button));
        login.getView().findViewById(R.id.cancel).performClick();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void lockWithTheSmsCodeLogsInFromTheKeptLoginAndChecksTheTokenWithTheServer() throws Exception {
        LockUrsActivity screen = open();
        // Shows the lock form straight away, as the lock-state answer would.
        screen.showLockFragmentDefault();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("锁定账号", screen.getTitle().toString());
        assertEquals("锁定 alice 须验证", ((TextView) screen.findViewById(R.id.prompt)).getText().toString());
        assertEquals("锁定", ((TextView) screen.findViewById(R.id.lock_urs_button)).getText().toString());
        // The screen asks for the account's mobile number; none comes, so none is shown.
        assertTrue(received("session=SN123&urs=alice@163.com"));
        assertEquals(View.GONE, screen.findViewById(R.id.mobile_num).getVisibility());

        // The button takes taps a second after the screen opens. The lock first asks the server
        // for the token's user id; the account request that follows stops at its hidden parameter names.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) screen.findViewById(R.id.sms_code)).setText("123456");
        screen.findViewById(R.id.lock_urs_button).performClick();
        // A blank line followed by exactly this text at the end means the request body is only the
        // session value.
        assertTrue(received("\r\n\r\nsession=SN123", true));
        // Nothing is cached as a lock end for the account, because the lock never got an answer.
        assertNull(SafetyFragment.longCache.get(ACCOUNT.key));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void aLockShowsItsCountdownAndTheLockScreenWhenItRunsOut() {
        // A lock that went through hands its end to the screen: one day, one hour, one minute and a
        // second and a half remain.
        LockUrsActivity screen = open();
        // 90061500 ms = 86400000 + 3600000 + 60000 + 1500, which is one day and 01:01:01.5. The
        // half second is counted as a whole one, so the display reads 01:01:02.
        screen.showLockedFragment(SystemClock.elapsedRealtime() + 90061500L);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.findViewById(R.id.lock_urs_button));
        assertEquals("账号锁定中", screen.getTitle().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.remaining_time_days).getVisibility());
        assertEquals("1", ((TextView) screen.findViewById(R.id.remaining_time_days)).getText().toString());
        assertEquals("01:01:02", ((TextView) screen.findViewById(R.id.remaining_time_hms)).getText().toString());

        // Under a day the day count goes; at the end the lock screen takes its place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(86400000L));
        assertEquals(View.GONE, screen.findViewById(R.id.remaining_time_days).getVisibility());
        assertEquals("01:01:02", ((TextView) screen.findViewById(R.id.remaining_time_hms)).getText().toString());
        // The last 3661500 ms bring the countdown to zero, and the lock form with its button comes
        // back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3661500L));
        assertNotNull(screen.findViewById(R.id.lock_urs_button));
        assertEquals("锁定账号", screen.getTitle().toString());
    }
}
