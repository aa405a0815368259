/*
 * Runs the face-detection start screen and the capture upload screen against a local
 * MockWebServer. The server reads every request and then drops the connection, so both screens
 * must take their network-failure path. The mkey.server.root system property points the app at
 * that server. waitFor runs the main looper until each screen reacts, and request() reads the
 * recorded form bodies to check what each screen sent. The test then checks the result code and
 * message each screen finishes with.
 */
package com.netease.mkey.facedetect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import app.screen.ScreenUtil;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class FaceDetectActivityTest {
    /**
     * A new server for each test instance; stopServer shuts it down after the test.
     */
    private final MockWebServer server = new MockWebServer();

    @After
    public void stopServer() throws Exception {
        // The property is cleared so that no later test in the same JVM sends requests to a closed
        // port.
        System.clearProperty("mkey.server.root");
        server.shutdown();
    }

    private static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls for up to 20 seconds and idles the main looper every 20 ms, so callbacks posted
        // from network threads run. On timeout it returns quietly and leaves the next assertion to
        // fail.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The first request (a retry repeats one) whose form has the name. */
    private String request(String name) throws Exception {
        // takeRequest waits up to 5 seconds and returns null when no request comes, which ends the
        // loop. Requests without the field are skipped, so a retry of an earlier request does not
        // get in the way.
        for (RecordedRequest request; (request = server.takeRequest(5, TimeUnit.SECONDS)) != null; ) {
            // Decoding the URL-encoded form lets the asserts match plain text such as biz_type=sdk
            // interface version.
            String body = URLDecoder.decode(request.getBody().readUtf8(), "UTF-8");
            if (body.contains(name + "=")) {
                return body;
            }
        }
        // An empty string makes the caller's assertTrue fail with an empty message instead of
        // throwing here.
        return "";
    }

    /**
     * Writes three bytes into the app's cache directory so that the upload screen finds a real
     * file at each path it is given.
     */
    private static File file(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{1, 2, 3});
        }
        return file;
    }

    @Test
    public void theDetectionStartsThroughTheEngineAndItsUploadAsksTheServerThenBothTakeTheFailurePath() throws Exception {
        // The server is this machine: it takes each request and hangs up without an answer.
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // Dropping the connection after the request keeps the body for request(), while
                // the client sees a failed call and never gets a response.
                return new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST);
            }
        });
        server.start();
        // server.url("/") is the base URL, with a trailing slash, on a loopback port.
        System.setProperty("mkey.server.root", server.url("/").toString());
        Application app = RuntimeEnvironment.getApplication();
        ScreenUtil.init(app); // as the app's start does (LogAppInitializer)
        // The permissions are granted first so that neither screen stops at a permission request
        // before it reaches the network.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);

        // The detection asks the server for its colours and actions, with the face engine's version.
        Intent intent = new Intent().putExtra("usageType", "7").putExtra("countryCode", "86").putExtra("mobileNum", "13800000000");
        // setup() takes the activity through create, start and resume, and the start request goes
        // out there. isFinishing turns true once the failure ends the screen.
        final FaceDetectActivity face = Robolectric.buildActivity(FaceDetectActivity.class, intent).setup().get();
        waitFor(face::isFinishing);
        String start = request("biz_type");
        // user_id and session_id carry the countryCode and mobileNum extras from the intent.
        assertTrue(start, start.contains("user_id=86") && start.contains("session_id=13800000000")
                && start.contains("biz_type=sdk interface version"));
        assertEquals(40001, shadowOf(face).getResultCode());
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(face).getResultIntent().getStringExtra("msg"));

        // The capture's files go up after the server gives a token for each: it does not answer.
        Intent captured = new Intent().putExtra("token", "bio-token").putExtra("videoPath", file("face.mp4").getPath())
                .putExtra("zipPath", file("face_infos.zip").getPath()).putExtra("usageType", "7")
                .putExtra("countryCode", "86").putExtra("mobileNum", "13800000000");
        // The upload screen asks for upload tokens for both files in one form whose types list has
        // a zip entry and an mp4 entry.
        final LoopUploadActivity upload = Robolectric.buildActivity(LoopUploadActivity.class, captured).setup().get();
        final TextView content = upload.findViewById(R.id.tv_content);
        // The content text changing to the failure text shows that the token request failed.
        waitFor(() -> "上传失败".contentEquals(content.getText()));
        String tokens = request("app_id");
        // After URL decoding, types is a JSON array with escaped slashes. app_id and platform_id
        // come from the countryCode and usageType extras.
        assertTrue(tokens, tokens.contains("app_id=86") && tokens.contains("types=[\"application\\/zip\",\"video\\/mp4\"]")
                && tokens.contains("platform_id=7"));
        DialogFragment dialog = (DialogFragment) upload.getFragmentManager().findFragmentByTag("ErrorTipsDialog");
        // A click on the error dialog's right button takes the failure path, which sets the result
        // code checked below and finishes the screen.
        dialog.getDialog().findViewById(R.id.layout_right).performClick();
        // Idling runs the work the click posted before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, shadowOf(upload).getResultCode());
        assertTrue(upload.isFinishing());
    }
}
