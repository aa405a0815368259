// Stand-in for SenseTime's ID-card scanner screen (its engine and the camera, which no registry serves).
// No camera here: the screen shows the subclass's overlay over an empty preview and its scanner reads no
// card, so onCardDetected is never called.
package com.sensetime.idcard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.sensetime.card.Card;

public abstract class IDCardActivity extends Activity {

    public static class CardScanner {
        public boolean paused;

        public void pauseScanning() {
            paused = true;
        }
    }

    private final CardScanner scanner = new CardScanner();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(createOverlayView());
    }

    protected abstract View createOverlayView();

    public abstract void onCardDetected(Card card, Bitmap image, Bitmap croppedImage, Bitmap faceImage);

    protected void onFaceDetected(Intent intent, Bitmap faceImage) {
    }

    public CardScanner getCardScanner() {
        return scanner;
    }

    /** The frame the card is read in: centred, 80% of the width, an ID card's shape. */
    protected Rect getGuideFrame() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int width = dm.widthPixels * 4 / 5;
        int height = width * 54 / 86;
        int left = (dm.widthPixels - width) / 2;
        int top = (dm.heightPixels - height) / 2;
        return new Rect(left, top, left + width, top + height);
    }
}
