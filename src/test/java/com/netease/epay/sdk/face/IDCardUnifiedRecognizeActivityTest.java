/*
 * Subclasses the recognition activity to capture its hooks. A detected card, with the same bitmap
 * used for both pictures, must pause the scanner, skip the face hook and pass on a bundle holding
 * JPEG bytes and the card.
 */
package com.netease.epay.sdk.face;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.netease.epay.sdk.face.ui.IDCardUnifiedRecognizeActivity;
import com.sensetime.card.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A detected card pauses the scanner and hands on both pictures as JPEG bytes and the card; no face, no face hook. */
@RunWith(RobolectricTestRunner.class)
public class IDCardUnifiedRecognizeActivityTest {
    /**
     * The overrides record the face hook and the outgoing bundle instead of opening another page;
     * the title returns an existing string resource.
     */
    public static class Front extends IDCardUnifiedRecognizeActivity {
        Bundle next;
        boolean face;

        @Override
        protected int getTitleTextResId() {
            return R.string.epaysdk_ok;
        }

        @Override
        protected void onFaceDetected(Intent intent, Bitmap faceImage) {
            face = true;
        }

        @Override
        protected void gotoNextActivity(Bundle bundle) {
            next = bundle;
        }
    }

    @Test
    public void aDetectedCardGoesOnAsJpegBytes() {
        Front screen = Robolectric.buildActivity(Front.class).setup().get();
        Bitmap image = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888);
        Card card = new Card();
        // The last argument is null, so no face picture is given and onFaceDetected is not
        // expected to run.
        screen.onCardDetected(card, image, image, null);
        assertTrue(screen.getCardScanner().paused);
        assertFalse(screen.face);
        byte[] jpeg = screen.next.getByteArray("com.sensetime.card.rectifiedImage");
        // Decoding the rectified JPEG gives back the 8-pixel width, so the bytes encode the input
        // image.
        assertEquals(8, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
        assertTrue(screen.next.getByteArray("com.sensetime.card.image").length > 0);
        assertEquals(card, screen.next.getSerializable("com.sensetime.card.scanResult"));
    }
}
