/*
 * Robolectric test of the QR login approval screen. A local socket stands in for the server, and
 * the system property "mkey.server.root" points the app at it. Tapping an account posts the
 * session, the picked account and the scanned code. The socket collects the raw request and closes
 * without an answer, so the screen shows its network error and stays open.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.init.AppHolder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class QrCodeLoginPickUrsActivityTest {
    /**
     * Clears the override after each test so later tests do not send to a closed socket.
     */
    @After
    public void clearServer() {
        System.clearProperty("mkey.server.root");
    }

    @Test
    public void approvalPostsTheCodeForThePickedAccountAndShowsTheNetworkError() throws Exception {
        // The server is this machine: it takes the request and hangs up without an answer.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        System.setProperty("mkey.server.root", "http://127.0.0.1:" + server.getLocalPort() + "/");
        final ByteArrayOutputStream request = new ByteArrayOutputStream();
        // The host thread collects the bytes. The read ends either at end of stream or when the
        // one-second timeout throws; the exception is swallowed, and whatever was read stays in
        // request.
        Thread host = new Thread(() -> {
            try (Socket socket = server.accept()) {
                // All the request is read once the client waits a second for the answer.
                socket.setSoTimeout(1000);
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    request.write(buffer, 0, n);
                }
            } catch (Exception ignored) {
            }
        });
        host.start();

        ((ScreensTestApp.Store) AppHolder.getApp().getDatabase()).userId = "SN123";
        DataStructure.CredentialStore accounts = new DataStructure.CredentialStore();
        accounts.entries = new ArrayList<>();
        accounts.entries.add(new DataStructure.EncodedEntry("alice@163.com", "alice", 0));
        // This login payload is sent as the qrcode field exactly as given.
        String code = "{\"s\":\"urs\",\"a\":\"login\",\"l\":{\"i\":\"bob\",\"p\":\"x\"}}";
        QrCodeLoginPickUrsActivity screen = Robolectric.buildActivity(QrCodeLoginPickUrsActivity.class,
                new Intent("pick").putExtra("qrcode", code).putExtra("1", accounts)).setup().get();
        ListView list = screen.findViewById(R.id.list);
        list.performItemClick(null, 0, 0);

        long end = System.currentTimeMillis() + 20000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Joining waits up to 5 s for the host to finish writing the request before it is read
        // below.
        host.join(5000);
        server.close();

        // The body is form-encoded, so it is URL-decoded before comparing fields as plain text.
        String sent = URLDecoder.decode(request.toString("UTF-8"), "UTF-8");
        assertTrue(sent, sent.startsWith("POST /"));
        assertTrue(sent, sent.contains("session=SN123") && sent.contains("urs=alice@163.com") && sent.contains("qrcode=" + code));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());
    }
}
