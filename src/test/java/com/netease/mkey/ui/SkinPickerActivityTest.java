/*
 * Checks the skin picker: the list holds one built-in entry, and a tap on it makes its id current
 * and marks its row in the selected colour. About 200 ms later the screen restarts the app at
 * StarterActivity with only FLAG_ACTIVITY_CLEAR_TOP set.
 */
package com.netease.mkey.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.util.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class SkinPickerActivityTest {
    @Test
    public void theBuiltInSkinsAreListedAndTheTappedOneBecomesTheCurrentSkin() {
        SkinPickerActivity screen = Robolectric.buildActivity(SkinPickerActivity.class).setup().get();
        // Setting 7 first means that reading 0 afterwards proves the tap changed the current skin.
        SkinManager.getInstance(screen).setCurrentSkinId(7);
        ListView list = screen.findViewById(R.id.skin_list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("默认皮肤", ((TextView) row.findViewById(R.id.skin_name)).getText().toString());

        list.performItemClick(row, 0, 0);
        assertEquals(0L, SkinManager.getInstance(screen).getCurrentSkinId());
        // The row is built again from the adapter so its new text colour can be read.
        row = list.getAdapter().getView(0, null, list);
        assertEquals(screen.getResources().getColor(R.color.list_fg_selected), ((TextView) row.findViewById(R.id.skin_name)).getCurrentTextColor());

        // A moment later the app goes back to its start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());
        // The flags must equal exactly this one flag, not just contain it.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }
}
