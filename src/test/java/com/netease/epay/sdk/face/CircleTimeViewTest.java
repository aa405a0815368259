/*
 * Draws CircleTimeView into a 100 by 100 bitmap canvas and reads back the first text the shadow
 * canvas recorded, checking the whole seconds shown for two progress values.
 */
package com.netease.epay.sdk.face;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.netease.epay.sdk.face.view.CircleTimeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The countdown shows the whole seconds left of its longest time (set in the layout, 9 without). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class CircleTimeViewTest {

    /**
     * Laying the view out before drawing gives it a size; drawn-text event 0 is the first drawText
     * call, taken as the countdown figure.
     */
    private String drawn(CircleTimeView view) {
        view.layout(0, 0, 100, 100);
        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }

    @Test
    public void theTimeLeftIsCutToWholeSeconds() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        CircleTimeView view = new CircleTimeView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.epaysdk_max_time, "5").build());
        assertEquals(5, view.getMaxTime());
        // With maxTime 5 and progress 2.4, the figure is 5 minus 2.4, which is 2.6, cut down to
        // "2".
        view.setProgress(2.4f);
        assertEquals("2", drawn(view));

        CircleTimeView plain = new CircleTimeView(activity);
        plain.setProgress(0.9f);
        // Without the attribute the maximum is 9, so 9 minus 0.9 gives 8.1, shown as "8".
        assertEquals("8", drawn(plain));
    }
}
