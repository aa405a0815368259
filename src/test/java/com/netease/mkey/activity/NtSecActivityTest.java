package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.netease.mkey.R;
import com.netease.mkey.util.FlagStore;
import com.netease.mkey.widget.BottomTabLayout;

import android.view.View;

import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class NtSecActivityTest {
    @Test
    public void aTabAskedForByAnotherScreenIsShownOnceOnReturn() {
        ActivityController<NtSecActivity> controller = Robolectric.buildActivity(NtSecActivity.class).setup();
        BottomTabLayout tabs = controller.get().findViewById(R.id.bottom_tabs);
        assertEquals(0, tabs.getCurrentTab());

        // A link to the account centre asks for tab 2 and brings the main screen back.
        FlagStore.put("ntsec_tab_index", 2);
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
        View dot = tabs.getChildAt(3).findViewById(R.id.icon_new_msg);
        EkeyDb db = AppHolder.getApp().getDatabase();
        db.setCurrentProductId("g1");
        db.saveFeature("alarm", "g2", 1, true);
        activity.refreshSafetyBadge();
        assertEquals(View.GONE, dot.getVisibility());

        db.saveFeature("alarm", "g1", 1, true);
        activity.refreshSafetyBadge();
        assertEquals(View.VISIBLE, dot.getVisibility());

        db.hideFeatureBelowVersion("alarm", 1);
        activity.refreshSafetyBadge();
        assertEquals(View.GONE, dot.getVisibility());
    }
}
