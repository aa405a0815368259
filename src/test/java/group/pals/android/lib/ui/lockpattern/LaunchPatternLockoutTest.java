/*
 * Tests the launch-pattern screens under Robolectric against ScreensTestApp's store.
 * LockPatternActivity's buttons start LockPatternHackActivity with compare or create intents. The
 * draw and tap helpers send touch events through the window's decor view, so the pattern grid and
 * any overlay see them as a user's input. StarterActivity's unlocked flag is shared static state,
 * so it is set before each test and cleared after. The tests cover starting over when the app is
 * locked or the token inactive, the lockout after six wrong patterns, creating a pattern, and the
 * forgotten-pattern wipe.
 */
package group.pals.android.lib.ui.lockpattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.netease.mkey.R;
import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.ui.LockPatternActivity;

import group.pals.android.lib.ui.lockpattern.widget.LockPatternView.Cell;
import group.pals.android.lib.ui.lockpattern.widget.a;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class LaunchPatternLockoutTest {
    /**
     * Four cells each; the two lists share only their last cell, so WRONG never matches RIGHT.
     */
    private static final List<Cell> RIGHT = Arrays.asList(new Cell(0, 0), new Cell(0, 1), new Cell(0, 2), new Cell(1, 2));
    private static final List<Cell> WRONG = Arrays.asList(new Cell(2, 0), new Cell(2, 1), new Cell(2, 2), new Cell(1, 2));

    /** The launch-pattern settings are reached from the main screen: the token is activated and the app unlocked. */
    @Before
    public void openTheApp() {
        ((ScreensTestApp.Store) AppHolder.getApp().getDatabase()).salt = "seed";
        // Static state, so lockTheApp must undo it or later tests start unlocked.
        StarterActivity.setUnlocked(true);
    }

    @After
    public void lockTheApp() {
        StarterActivity.setUnlocked(false);
    }

    @Test
    public void aPatternScreenOfALockedAppStartsOverAndOnlyTheLaunchCheckStays() {
        ScreensTestApp.Store store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        // The store holds a.b(RIGHT), and the same text is passed as the pattern to compare.
        store.keySuffix = a.b(RIGHT);
        // With the app locked, a compare screen is expected to finish at once and start
        // StarterActivity instead.
        StarterActivity.setUnlocked(false);
        Intent compare = new Intent(LockPatternHackActivity.ACTION_COMPARE_PATTERN, null,
                RuntimeEnvironment.getApplication(), LockPatternHackActivity.class);
        compare.putExtra(LockPatternHackActivity.EXTRA_PATTERN, store.keySuffix.toCharArray());

        LockPatternHackActivity screen = Robolectric.buildActivity(LockPatternHackActivity.class, compare).setup().get();
        assertTrue(screen.isFinishing());
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());

        // The launch-verification extra is the one case that stays open while locked; drawing
        // RIGHT then gives RESULT_OK.
        compare.putExtra(LockPatternHackActivity.EXTRA_MKEY_LAUNCH_VERIFICATION, true);
        LockPatternHackActivity launch = Robolectric.buildActivity(LockPatternHackActivity.class, compare).setup().get();
        assertFalse(launch.isFinishing());
        draw(launch, RIGHT);
        assertEquals(Activity.RESULT_OK, shadowOf(launch).getResultCode());

        // A token that is not activated starts over too.
        store.salt = null;
        // Unlocked again, so only the cleared salt can make the create screen finish.
        StarterActivity.setUnlocked(true);
        assertTrue(Robolectric.buildActivity(LockPatternHackActivity.class,
                new Intent(LockPatternHackActivity.ACTION_CREATE_PATTERN, null, RuntimeEnvironment.getApplication(),
                        LockPatternHackActivity.class)).setup().get().isFinishing());
    }

    @Test
    public void sixWrongPatternsLockTheAppForFiveMinutes() {
        ScreensTestApp.Store store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        store.keySuffix = a.b(RIGHT);
        // The launch-pattern settings ask for the pattern before deleting it.
        LockPatternActivity settings = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        SystemClock.sleep(1000); // the buttons take no tap in the first second of the device's clock
        // Delete asks for the current pattern by starting a compare screen, which the shadow
        // records as the next started activity.
        settings.findViewById(R.id.delete).performClick();
        Intent compare = shadowOf(settings).getNextStartedActivity();
        LockPatternHackActivity screen = Robolectric.buildActivity(LockPatternHackActivity.class, compare).setup().get();
        TextView info = screen.findViewById(R.id.alp_textview_info);

        // After the i-th wrong drawing the remaining tries are 6 - i: 5 after the first, 1 after
        // the fifth.
        for (int i = 1; i <= 5; i++) {
            draw(screen, WRONG);
            assertEquals(screen.getString(R.string.alp_msg_try_remaining, 6 - i), info.getText().toString());
        }
        // The sixth wrong drawing replaces the count with the retry-later text for five minutes
        // and shows the freezer view.
        draw(screen, WRONG);
        assertEquals(screen.getString(R.string.alp_msg_retry_later, "5分钟"), info.getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lock_pattern_freezer).getVisibility());

        // While locked the right pattern is not taken, and the next launch's pattern screen is locked too.
        draw(screen, RIGHT);
        assertFalse(screen.isFinishing());
        // A new screen from the same intent is locked too, so the lockout outlives the activity
        // that counted the failures.
        Activity next = Robolectric.buildActivity(LockPatternHackActivity.class, compare).setup().get();
        assertEquals(View.VISIBLE, next.findViewById(R.id.lock_pattern_freezer).getVisibility());

        // Five minutes on the lock lifts; the right pattern opens and the failures are forgotten.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // The looper has been idled through five minutes of clock, which runs the delayed unlock
        // and brings back the draw prompt.
        assertEquals(screen.getString(R.string.alp_msg_draw_pattern_to_unlock), info.getText().toString());
        draw(screen, RIGHT);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The stored launch state is expected to count 6 once the right pattern is taken.
        assertEquals(6, store.getLaunchPatternState().launches);
    }

    @Test
    public void aNewPatternJoinsFourDotsAndIsDrawnTheSameTwice() {
        ScreensTestApp.Store store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        store.userId = "user-1";
        LockPatternActivity settings = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        SystemClock.sleep(1000);
        settings.findViewById(R.id.create).performClick();
        Intent create = shadowOf(settings).getNextStartedActivity();
        LockPatternHackActivity screen = Robolectric.buildActivity(LockPatternHackActivity.class, create).setup().get();
        TextView info = screen.findViewById(R.id.alp_textview_info);
        View confirm = screen.findViewById(R.id.alp_button_confirm);

        // Three cells are too few, so the info text asks for 4 dots and nothing is kept.
        draw(screen, RIGHT.subList(0, 3));
        assertEquals(screen.getResources().getQuantityString(R.plurals.alp_pmsg_connect_x_dots, 4, 4), info.getText().toString());
        draw(screen, RIGHT);
        // Confirm is enabled only after a valid first drawing; tapping it moves on to the redraw
        // step.
        assertTrue(confirm.isEnabled());
        tap(screen, confirm);
        // A different second drawing shows the inconsistent message and disables confirm again.
        draw(screen, WRONG);
        assertEquals(screen.getString(R.string.alp_msg_redraw_pattern_inconsistent), info.getText().toString());
        assertFalse(confirm.isEnabled());
        draw(screen, RIGHT);
        tap(screen, confirm);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // The settings keep the drawn pattern as the launch pattern, and the token's values stay.
        shadowOf(settings).receiveResult(create, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        assertEquals(a.b(RIGHT), store.keySuffix);
        assertEquals("user-1", store.userId);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void aForgottenPatternWipesTheStoreAndStartsOver() {
        ScreensTestApp.Store store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();
        store.keySuffix = a.b(RIGHT);
        // Saved so the wipe shows up as the login value being gone afterwards.
        store.saveLoginInfo("user@example.com", "token-1");
        LockPatternActivity settings = Robolectric.buildActivity(LockPatternActivity.class).setup().get();
        SystemClock.sleep(1000);
        settings.findViewById(R.id.delete).performClick();
        LockPatternHackActivity screen = Robolectric.buildActivity(LockPatternHackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();

        // Tapped through the window, so the forget link must not be covered by the freezer; it
        // opens the forget_pattern dialog.
        tap(screen, screen.findViewById(R.id.forget_password));
        View ok = ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("forget_pattern"))
                .getView().findViewById(R.id.ok);
        // OK starts disabled and is expected to work only after five seconds of main-looper time.
        assertFalse(ok.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ok.performClick();

        assertEquals(null, store.getLoginValue("user@example.com"));
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked; other flags on the intent don't matter.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    /** Taps the view's centre on the screen's window (the input freezer must leave the buttons free). */
    private static void tap(Activity screen, View view) {
        // The window offset plus half the size gives the centre; a 100 by 40 view at (20, 300) is
        // tapped at (70, 320).
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down and up at one point and time go to the decor view, so any overlay on top gets them
        // first, as with a real tap.
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        screen.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handlers and anything they posted before the caller checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags a finger over the cells' centres on the screen's window, as the user draws. */
    private static void draw(Activity screen, List<Cell> cells) {
        View grid = screen.findViewById(R.id.alp_view_lock_pattern);
        int[] at = new int[2];
        grid.getLocationInWindow(at);
        View window = screen.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.size(); i++) {
            // The grid is three equal columns and rows, so a cell's centre is (index + 0.5) thirds
            // of the size. Column 2 of a 300-pixel grid at offset 0 gives x = 250.
            x = at[0] + (cells.get(i).column + 0.5f) * grid.getWidth() / 3;
            y = at[1] + (cells.get(i).row + 0.5f) * grid.getHeight() / 3;
            // The first cell presses down and each later one moves, making one continuous stroke.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts at the last cell's point; with an empty list only an up at (0, 0) is
        // sent.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
