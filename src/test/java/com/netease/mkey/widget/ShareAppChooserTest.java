/*
 * Registers three share targets in the shadowed package manager and checks that the chooser shows
 * them in a bottom sheet. They are ordered first by when each was last used, then by a fixed
 * ranking of known apps. Tapping one starts it and stores the pick's time in the database. Times
 * are kept per action under the package and class names joined with nothing between them.
 */
package com.netease.mkey.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.widget.GridView;

import com.cocosw.bottomsheet.BottomSheet;
import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class ShareAppChooserTest {

    @Test
    public void lastUsedAppComesFirstThenTheKnownOnesAndAPickIsRemembered() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ShadowPackageManager pm = Shadows.shadowOf(activity.getPackageManager());
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        for (ComponentName c : new ComponentName[] {new ComponentName("com.sina.weibo", "com.sina.weibo.Share"),
                new ComponentName("org.notes", "org.notes.Send"), new ComponentName("com.tencent.mm", "com.tencent.mm.Share")}) {
            pm.addActivityIfNotPresent(c);
            pm.addIntentFilterForActivity(c, filter);
        }
        EkeyDb db = AppHolder.getApp().getDatabase();
        // The key is the package followed by the class with no separator; a time of 1000 ms puts
        // notes ahead of apps never used.
        db.saveActionTime(Intent.ACTION_SEND, "org.notesorg.notes.Send", 1000L);

        Intent send = new Intent(Intent.ACTION_SEND);
        // Returns true once the sheet is shown for the targets that handle the intent.
        assertTrue(ShareAppChooser.showAppChooser(db, activity, "分享", send, false));
        BottomSheet sheet = (BottomSheet) ShadowDialog.getLatestDialog();
        assertEquals(3, sheet.getMenu().size());
        GridView grid = sheet.findViewById(R.id.bottom_sheet_gridview);
        // The apps in order: notes (used before), then WeChat and Weibo by their standing.
        String[] expected = {"org.notes.Send", "com.tencent.mm.Share", "com.sina.weibo.Share"};
        for (int i = 0; i < 3; i++) {
            // Each click starts one target, and getNextStartedActivity takes them off the shadow's
            // queue in the order they were started.
            grid.performItemClick(null, i, grid.getItemIdAtPosition(i));
            assertEquals(expected[i], Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        // Each pick is remembered, so WeChat's time is now past the notes' old one.
        assertTrue(db.getActionTime(Intent.ACTION_SEND, "com.tencent.mmcom.tencent.mm.Share") > 1000L);
    }
}
