/*
 * Robolectric tests of the main screen, NtSecActivity. A tab index left in FlagStore under
 * "ntsec_tab_index" is applied and cleared on resume. The game tab's dot follows features saved
 * for the current product id. Server configuration keeps only the native game-tab features it
 * knows. On setup the screen starts MessengerService with its launch action, and its menu opens
 * the message list. A link that opens SplashActivity is later picked up by the main screen, which
 * starts the coexist receive screen.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.netease.mkey.R;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.widget.BottomTabLayout;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.sync.GlRequestHelper;
import com.netease.mkey.sync.activity.CoexistReceiveActivity;
import com.netease.mkey.ui.SplashActivity;
import com.netease.mkey.util.PreferenceStore;
import com.netease.mkey.widget.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class NtSecActivityTest {
    @Test
    public void aTabAskedForByAnotherScreenIsShownOnceOnReturn() {
        // The controller is kept so the test can drive pause and resume on the same instance.
        ActivityController<NtSecActivity> controller = Robolectric.buildActivity(NtSecActivity.class).setup();
        BottomTabLayout tabs = controller.get().findViewById(R.id.bottom_tabs);
        assertEquals(0, tabs.getCurrentTab());

        // A link to the account centre asks for tab 2 and brings the main screen back.
        FlagStore.put("ntsec_tab_index", 2);
        // The index is read on resume and removed from FlagStore. That is why the second resume
        // below leaves the tab the user picked.
        controller.pause().resume();
        assertEquals(2, tabs.getCurrentTab());
        assertNull(FlagStore.get("ntsec_tab_index"));

        controller.get().selectTab(0);
        controller.pause().resume();
        assertEquals(0, tabs.getCurrentTab());
    }

    @Test
    public void theGameTabDotFollowsTheCurrentProductsNewFeatures() {
        NtSecActivity activity = Robolectric.buildActivity(NtSecActivity.class).setup().get();
        BottomTabLayout tabs = activity.findViewById(R.id.bottom_tabs);
        // The dot is in the fourth child of the tab bar, the game tab.
        View dot = tabs.getChildAt(3).findViewById(R.id.icon_new_msg);
        EkeyDb db = AppHolder.getApp().getDatabase();
        // The current product is g1 and the feature is saved only for g2, so the dot stays hidden.
        db.setCurrentProductId("g1");
        db.saveFeature("alarm", "g2", 1, true);
        activity.refreshSafetyBadge();
        assertEquals(View.GONE, dot.getVisibility());

        // The same feature saved for g1 makes the dot show.
        db.saveFeature("alarm", "g1", 1, true);
        activity.refreshSafetyBadge();
        assertEquals(View.VISIBLE, dot.getVisibility());

        // After this call with version 1, the feature saved at version 1 no longer lights the dot.
        db.hideFeatureBelowVersion("alarm", 1);
        activity.refreshSafetyBadge();
        assertEquals(View.GONE, dot.getVisibility());
    }

    @Test
    public void theServersNewFeaturesKeepTheGameTabsNativeToolsAndDropUnknownOnes() {
        // Both entries are enabled native features for g1, yet after getCompat only "clock"
        // remains and "radar" is dropped.
        DataStructure.Configuration config = CommonUtils.fromJsonString("{\"new_features\":["
                + "{\"feature_id\":\"clock\",\"enable\":true,\"game_ids\":[\"g1\"],\"version\":1,\"is_native\":true},"
                + "{\"feature_id\":\"radar\",\"enable\":true,\"game_ids\":[\"g1\"],\"version\":1,\"is_native\":true}]}",
                DataStructure.Configuration.class).getCompat();
        assertEquals(1, config.gmNewFeatures.size());
        assertEquals("clock", config.gmNewFeatures.get(0).featureId);
    }

    @Test
    public void theMainScreenLaunchesTheMessengerAndItsMenuOpensTheMessageCentre() {
        NtSecActivity activity = Robolectric.buildActivity(NtSecActivity.class).setup().get();
        Intent service;
        // Skips other started services until MessengerService; if it never started, the loop
        // throws on a null intent.
        do {
            service = shadowOf(activity).getNextStartedService();
        } while (!service.getComponent().getClassName().equals("com.netease.mkey.service.MessengerService"));
        assertEquals("com.netease.mkey.MessengerService.ACTION_LAUNCH", service.getAction());

        // The message menu item opens the message list.
        shadowOf(activity).clickMenuItem(R.id.action_msg_list);
        assertEquals(MsgListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOutsideLinkOpensTheLauncherAndTheMainScreenTakesIt() {
        Application app = RuntimeEnvironment.getApplication();
        // Stores the user agreement as accepted, so the splash screen runs with the agreement flag
        // already set.
        new PreferenceStore(app).putBoolean2("agree_user_agreement_dialog_v3", true);
        // mkey://coexistSync?token=r1, from the companion app
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mkey://coexistSync?746f6b656e=7231"));
        // The manifest resolves this link scheme to SplashActivity.
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Robolectric.buildActivity(SplashActivity.class, link).setup();

        NtSecActivity activity = Robolectric.buildActivity(NtSecActivity.class).setup().get();
        // The main screen has consumed the link held in GlRequestHelper.sPendingUri. It turned the
        // link into a start of CoexistReceiveActivity carrying the request id.
        assertNull(GlRequestHelper.sPendingUri);
        Intent receive = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoexistReceiveActivity.class.getName(), receive.getComponent().getClassName());
        assertEquals("r1", receive.getStringExtra("request_id"));
    }
}
