package com.netease.mkey.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.sync.activity.CoexistReceiveActivity;
import com.netease.mkey.util.PreferenceStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

// The companion app's request to hand its token data over, kept until the app consumes it
// (after the user agreement); the receiving screen asks the server for the data and takes the
// code's error path here.
// The agreement, once read as given, stays cached in the process, so the case before it runs first.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GlRequestHelperTest {
    @Test
    public void aHandOverAskedBeforeTheAgreementIsKeptUntilThen() {
        // The IO scheduler runs on the calling thread, so any server request completes within the
        // test.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Uri request = Uri.parse("mkey://coexistSync?746f6b656e=7231");
        // setPendingRequest returns true when it accepts and stores the URI.
        assertTrue(GlRequestHelper.setPendingRequest(request));
        // Before the agreement, consume still returns true, but it keeps the URI stored and starts
        // nothing.
        assertTrue(GlRequestHelper.consumePendingRequest(activity));
        assertEquals(request, GlRequestHelper.sPendingUri);
        assertNull(shadowOf(activity).getNextStartedActivity());

        new PreferenceStore(activity).putBoolean2("agree_user_agreement_dialog_v3", true);
        // After the agreement, the same stored request is consumed: sPendingUri is cleared and the
        // receiving screen is started.
        assertTrue(GlRequestHelper.consumePendingRequest(activity));
        assertNull(GlRequestHelper.sPendingUri);
        assertEquals(CoexistReceiveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKeptHandOverFromTheCompanionAppOpensTheReceivingScreen() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertFalse(GlRequestHelper.setPendingRequest(Uri.parse("gl://coexistSync")));
        // mkey://coexistSync?token=r1
        assertTrue(GlRequestHelper.setPendingRequest(Uri.parse("mkey://coexistSync?746f6b656e=7231")));

        new PreferenceStore(activity).putBoolean2("agree_user_agreement_dialog_v3", true);
        assertTrue(GlRequestHelper.consumePendingRequest(activity));
        assertNull(GlRequestHelper.sPendingUri);
        Intent receive = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoexistReceiveActivity.class.getName(), receive.getComponent().getClassName());
        // The request id from the URI's query arrives as the "request_id" extra, here "r1".
        assertEquals("r1", receive.getStringExtra("request_id"));

        // The screen is built with the very intent that was started, so it sees the same extras.
        ActivityController<CoexistReceiveActivity> screen = Robolectric.buildActivity(CoexistReceiveActivity.class, receive).setup();
        // Idling the main looper lets the server request run its error path, which finishes the
        // activity and shows a toast.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.get().isFinishing());
        assertTrue(ShadowToast.getLatestToast() != null);
    }
}
