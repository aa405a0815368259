package com.netease.epay.brick.ocrkit;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Path;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The card cut-out: 80% of the screen's short side, 1.6 to 1, centred; the bottom of the cut-out
 * falls back to the kit's size while there is none.
 */
@RunWith(RobolectricTestRunner.class)
public class CardOverlayViewTest {
    @Test
    public void theMaskIsACentredCardByOrientation() {
        Context context = RuntimeEnvironment.getApplication();
        CardOverlayView view = new CardOverlayView(context, null);
        float fallback = context.getResources().getDimension(OcrDimenRes.defaultRectBottom);
        assertEquals(fallback, view.getRectBottomMarginTop(), 0f);

        assertEquals(750, view.buildMaskPath(new Path(), 1000, 2000));
        assertEquals(new Rect(100, 750, 900, 1250), view.getMaskBounds());
        assertEquals(1250f, view.getRectBottomMarginTop(), 0f);

        view.setOrientation(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(100, view.buildMaskPath(new Path(), 2000, 1000));
        assertEquals(new Rect(750, 100, 1250, 900), view.getMaskBounds());

        view.setOrientation(Configuration.ORIENTATION_UNDEFINED);
        view.buildMaskPath(new Path(), 2000, 1000);
        assertEquals(fallback, view.getRectBottomMarginTop(), 0f);
    }
}
