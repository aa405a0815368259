/*
 * Shows ImageDialogFragment over a plain FragmentActivity, with the image served by a local
 * MockWebServer. When the image loads, the dialog must appear and a tap must open its link. When
 * the load fails, the dialog must never be added. show() runs the main looper until the fragment
 * is added or about 5 seconds pass, so the first assertion of each test runs only after the load
 * has finished or failed.
 */
package com.netease.mkey.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.netease.mkey.AppLifecycleManager;
import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.activity.WebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class ImageDialogFragmentTest {
    // The image's host is this machine.
    private final MockWebServer server = new MockWebServer();
    private FragmentActivity host;

    @Before
    public void open() throws IOException {
        server.start();
        // As the app's initializer does: the image cache lives in the app's folder.
        if (AppLifecycleManager.getInstance().getApplication() == null) {
            // The check lets a later test reuse the manager that an earlier test already set up.
            AppLifecycleManager.getInstance().init(RuntimeEnvironment.getApplication());
        }
        // setup() takes the host to resumed, so its fragment manager can show the dialog.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void close() throws IOException {
        server.shutdown();
    }

    private ImageDialogFragment show(String image) throws InterruptedException {
        ImageDialogFragment dialog = new ImageDialogFragment();
        // The dialog checked in the first test, shown with this final true flag, has its close
        // icon gone and cannot be cancelled.
        dialog.showImage(host.getSupportFragmentManager(), "https://ad.example/page", server.url(image).toString(), true);
        // Up to 200 rounds of 25 ms, about 5 seconds. The loop ends early once the fragment is
        // added, and otherwise the unadded dialog is returned.
        for (int i = 0; i < 200 && !dialog.isAdded(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return dialog;
    }

    @Test
    public void theImageShowsOnceLoadedAndATapOpensItsLink() throws InterruptedException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 6 bitmap encoded as PNG gives the server a real image body that the loader can
        // decode.
        Bitmap.createBitmap(4, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // One queued response serves the single image request.
        server.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));
        ImageDialogFragment dialog = show("/ad.png");
        assertEquals(View.GONE, dialog.getView().findViewById(R.id.iv_close).getVisibility());
        assertFalse(dialog.isCancelable());

        dialog.getView().findViewById(R.id.iv_image).performClick();
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://ad.example/page", next.getStringExtra("url"));
    }

    @Test
    public void anImageThatDoesNotLoadShowsNothing() throws InterruptedException {
        // After a 404 the load fails, so show() waits its full time and the dialog is still not
        // added.
        server.enqueue(new MockResponse().setResponseCode(404));
        ImageDialogFragment dialog = show("/missing.png");
        // No fragment was committed under the tag made from the class's simple name.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(ImageDialogFragment.class.getSimpleName()));
        assertFalse(dialog.isAdded());
    }
}
