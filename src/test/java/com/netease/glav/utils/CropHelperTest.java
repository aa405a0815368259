/*
 * Checks that computeCrop returns the largest centred rectangle of the target ratio. For 1920x1080
 * at 1:1, the full height of 1080 is kept and the left edge is (1920 - 1080) / 2 = 420, so the
 * right edge is 1500. The portrait case does the same on the y axis, and a matching ratio keeps
 * the whole frame.
 */
package com.netease.glav.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Rect;

import com.netease.glav.record.cameraview.AspectRatio;
import com.netease.glav.record.cameraview.Size;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CropHelperTest {

    @Test
    public void theCropIsCentredAndKeepsTheTargetRatio() {
        assertEquals(new Rect(420, 0, 1500, 1080), CropHelper.computeCrop(new Size(1920, 1080), AspectRatio.of(1, 1)));
        assertEquals(new Rect(0, 420, 1080, 1500), CropHelper.computeCrop(new Size(1080, 1920), AspectRatio.of(1, 1)));
        assertEquals(new Rect(0, 0, 1280, 720), CropHelper.computeCrop(new Size(1280, 720), AspectRatio.of(16, 9)));
    }
}
