/*
 * Robolectric tests of the game lock screen. It is started with an account entry under "0", a game
 * id under "1" and a tool entry under "2". The screen shows the account name and keeps its switch
 * disabled until the lock status arrives. It shows a hint that depends on the game and, when the
 * server cannot be reached, shows an error dialog whose confirm button closes it. Without the
 * account entry the screen finishes during setup.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.view.DragSwitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class GameLockActivityTest {
    @Test
    public void theLockStatusIsAskedOfTheServerAndItsErrorClosesTheScreen() throws InterruptedException {
        Intent intent = new Intent()
                .putExtra("0", new DataStructure.EncodedEntry("alice@163.com", "alice", 1))
                .putExtra("1", "xy2")
                .putExtra("2", new DataStructure.UserAccount("gamelock", "游戏锁", null, "游戏锁", false, 2));
        GameLockActivity screen = Robolectric.buildActivity(GameLockActivity.class, intent).setup().get();
        // The urs view shows the entry's display name, not its mail address.
        assertEquals("alice", ((TextView) screen.findViewById(R.id.urs)).getText().toString());
        // The switch waits for the status; this game shows its own hint.
        assertFalse(screen.findViewById(R.id.switcher).isEnabled());
        // The game id "xy2" passed in "1" is what makes this hint visible.
        assertEquals(android.view.View.VISIBLE, screen.findViewById(R.id.xy2_hint).getVisibility());

        // The server's address is on loopback, where nothing answers.
        long end = System.currentTimeMillis() + 20000;
        while (ShadowAlertDialog.getLatestAlertDialog() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法访问服务器，请检查网络设置！", shadowOf(dialog).getMessage().toString());
        // The switch stays disabled after the failure, since no status ever reached it.
        assertFalse(((DragSwitch) screen.findViewById(R.id.switcher)).isEnabled());
        // The click only queues the handler; the idle that follows runs it, and that is what
        // finishes the screen.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aScreenOpenedWithoutItsAccountClosesAtOnce() {
        // Only the game id is given, so the missing "0" account makes setup end with the screen
        // finishing.
        GameLockActivity screen = Robolectric.buildActivity(GameLockActivity.class,
                new Intent().putExtra("1", "xy2")).setup().get();
        assertTrue(screen.isFinishing());
    }
}
