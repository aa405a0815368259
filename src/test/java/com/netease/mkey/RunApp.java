/*
 * Keeps its own back stack of ActivityControllers, because Robolectric records an activity start
 * but never performs it. start() launches the first intent and then takes at most 40 steps. Each
 * step advances the main looper by 500 ms and handles one change: a newly started intent is
 * launched, otherwise a finishing top is popped and its result delivered, otherwise the front
 * dialog or activity is shown if it is new and searched for a pending tap. shown holds what was
 * last printed, so each screen is captured once. clicks shrinks as its texts are tapped.
 */
package com.netease.mkey;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test (surefire runs *Test classes only): the host's part. Robolectric creates
 * the Application the manifest names; this starts the manifest's launcher (or -Drun.activity=NAME
 * with -Drun.action and -Drun.data, as `am start` does), runs the main looper so the app goes on by
 * itself, and for each screen that comes to the front prints its class and texts and saves a PNG
 * under target/screens/. -Drun.click="text,..." taps a view with that text when it shows, as a
 * person would. Run: mvn -B test -Dtest=RunApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {
    /**
     * The last element is the top. Every controller stays here until it is popped, so finish and
     * clear-top can tear it down and route results.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /**
     * Each text is removed when tapped, so a text listed twice is tapped twice, on two showings.
     */
    private final List<String> clicks = new ArrayList<>(Arrays.asList(
            System.getProperty("run.click", "").split(",")));
    /**
     * Numbers the PNGs so their names sort in the order the screens appeared.
     */
    private int shots = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // the device's part: the installed app is signed (the store's key derives from its certificate)
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
        String name = System.getProperty("run.activity", "");
        Intent intent;
        // With no activity name, the manifest's launcher is used. Otherwise an explicit component
        // is built, with the optional action.
        if (name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        } else {
            intent = new Intent(System.getProperty("run.action"));
            intent.setComponent(new ComponentName(app, name));
        }
        String data = System.getProperty("run.data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        // intent is null only when the package has no launcher activity.
        if (intent == null) {
            System.out.println("no launcher activity");
            return;
        }
        launch(intent);
        Object shown = null;
        // 40 steps of 500 ms cap the run at about 20 s of looper time, and the loop ends early
        // once the stack is empty.
        for (int step = 0; step < 40 && !stack.isEmpty(); step++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Activity top = stack.get(stack.size() - 1).get();
            // getNextStartedActivity removes the intent from the app's queue, so each start is
            // launched exactly once, one per step.
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                // A screen that hands on at once is still shown once.
                if (top != shown) {
                    shown = top;
                    show(top.getClass().getName(), top.getWindow().getDecorView());
                }
                launch(next);
                continue;
            }
            if (top.isFinishing()) {
                finish();
                continue;
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The latest dialog covers its activity only while it is showing. A dismissed one
            // falls back to the activity.
            Object front = dialog != null && dialog.isShowing() ? dialog : top;
            if (front != shown) {
                shown = front;
                View root = front == dialog ? dialog.getWindow().getDecorView() : top.getWindow().getDecorView();
                show(front == dialog ? "dialog over " + top.getClass().getName() : top.getClass().getName(), root);
                if (click(root)) {
                    // After a tap, shown is cleared, so the same screen is printed again next step
                    // and the tap's effect is captured.
                    shown = null;
                }
            }
        }
    }

    /**
     * Resolves the intent through the package manager. With FLAG_ACTIVITY_CLEAR_TOP and an
     * instance of the same class already on the stack, everything above it is destroyed and the
     * intent is delivered by newIntent instead of creating a second instance. Otherwise the
     * current top is paused and a fully set-up controller is pushed. A class that fails to load or
     * start is printed and not pushed.
     */
    private void launch(Intent intent) {
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            System.out.println("no activity for " + intent);
            return;
        }
        String cls = info.activityInfo.name;
        for (int i = stack.size() - 1; i >= 0; i--) {
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                    && stack.get(i).get().getClass().getName().equals(cls)) {
                while (stack.size() > i + 1) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                stack.get(i).newIntent(intent);
                return;
            }
        }
        try {
            Class<? extends Activity> c = Class.forName(cls).asSubclass(Activity.class);
            if (!stack.isEmpty()) {
                stack.get(stack.size() - 1).pause();
            }
            stack.add(Robolectric.buildActivity(c, intent).setup());
        } catch (Throwable t) {
            System.out.println("could not start " + cls + ": " + t);
            t.printStackTrace(System.out);
        }
    }

    /**
     * Pops the finished top and resumes the activity below it. The activity below was paused when
     * the finished one was launched. It gets the result only if it asked for one.
     */
    private void finish() {
        ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
        // The shadow is taken before the controller destroys the activity, and the result is read
        // from it afterwards.
        ShadowActivity result = shadowOf(done.get());
        done.pause().stop().destroy();
        if (stack.isEmpty()) {
            System.out.println("the app finished");
            return;
        }
        ActivityController<? extends Activity> below = stack.get(stack.size() - 1);
        try {
            shadowOf(below.get()).receiveResult(done.getIntent(), result.getResultCode(), result.getResultIntent());
        } catch (RuntimeException notForResult) {
            // started without a result
        }
        below.resume();
    }

    /**
     * Prints the texts, then draws the decor view into an ARGB bitmap and saves it as a PNG. A
     * view not yet laid out is skipped, because createBitmap refuses a zero width or height. The
     * file name is the shot number plus the title with other characters squeezed to "_": "dialog
     * over a.B" becomes "dialog_over_a.B".
     */
    private void show(String title, View root) throws Exception {
        System.out.println("== " + title);
        print(root, "  ");
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + (++shots) + "-" + title.replaceAll("[^A-Za-z0-9.]+", "_") + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("  (saved " + out + ")");
    }

    /**
     * Depth first, visible views only, so a hidden group hides its whole subtree. The indent is
     * passed on unchanged, so the texts come out as one flat list.
     */
    private static void print(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println(indent + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), indent);
            }
        }
    }

    /**
     * Searches in the same order as print and taps at most one view per call. When a listed text
     * is found, it climbs to the nearest clickable ancestor, since a label usually sits inside a
     * clickable row. If no ancestor is clickable, the click goes to the topmost view reached.
     */
    private boolean click(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (v instanceof TextView && clicks.remove(((TextView) v).getText().toString())) {
            System.out.println("  tap \"" + ((TextView) v).getText() + "\"");
            View target = v;
            while (!target.isClickable() && target.getParent() instanceof View) {
                target = (View) target.getParent();
            }
            target.performClick();
            return true;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                if (click(g.getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }
}
