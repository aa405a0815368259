package com.netease.epay.sdk.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base0.R;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.RegisterCenter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's web page screen as its links open it: the page under a title bar whose back leaves it,
 * an empty address refused with a message that closes the screen, and no page without the SDK's data;
 * a page built anew after a configuration change keeps what it was launched with.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Before
    public void setUp() {
        ControllerRouter.initCtrlManifest(RegisterCenter.getEpaySdkCtrlList());
    }

    @After
    public void tearDown() {
        ControllerRouter.initCtrlManifest(null);
    }

    private WebViewActivity open(Runnable launch) {
        launch.run();
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        ShadowLooper.idleMainLooper();
        return controller.get();
    }

    @Test
    public void thePageShowsItsTitleAndBackLeavesIt() {
        WebViewActivity activity = open(() -> WebViewActivity.launch(host,
                "http://127.0.0.1:8790/help.htm", null, true, "帮助中心", true, null));

        assertEquals("帮助中心", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertFalse(activity.isFinishing());
        activity.findViewById(R.id.tv_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void anEmptyAddressIsRefusedAndTheMessageClosesTheScreen() {
        WebViewActivity activity = open(() -> WebViewActivity.launch(host, null));

        OnlyMessageFragment message = (OnlyMessageFragment) activity.getSupportFragmentManager().findFragmentByTag("error_url");
        assertEquals(activity.getString(R.string.epaysdk_webview_error_url),
                ((TextView) message.getView().findViewById(R.id.tv_msg)).getText().toString());
        message.getView().findViewById(R.id.btn_confirm).performClick();
        assertTrue(activity.isFinishing());

        // once the SDK's data is gone (a restarted process) the page closes at once
        ControllerRouter.initCtrlManifest(null);
        assertTrue(open(() -> WebViewActivity.launch(host, "http://127.0.0.1:8790/help.htm")).isFinishing());
    }

    /** An exit action as a caller names it: counts its runs. */
    public static class CountingExit implements Runnable {
        static int runs;

        @Override
        public void run() {
            runs++;
        }
    }

    @Test
    public void aRecreatedPageRunsItsExitActionOnlyWhenItCloses() {
        CountingExit.runs = 0;
        WebViewActivity.launch(host, "http://127.0.0.1:8790/face.htm", CountingExit.class.getName());
        Intent started = shadowOf(host).getNextStartedActivity();
        ActivityController<WebViewActivity> controller = Robolectric.buildActivity(WebViewActivity.class, started).setup();
        ShadowLooper.idleMainLooper();

        // a configuration change (the screen turned) builds the page anew
        controller.recreate();
        ShadowLooper.idleMainLooper();
        assertEquals("the page was not closed", 0, CountingExit.runs);

        controller.get().findViewById(R.id.tv_back).performClick();
        controller.pause().stop().destroy();
        assertEquals(1, CountingExit.runs);
    }
}
