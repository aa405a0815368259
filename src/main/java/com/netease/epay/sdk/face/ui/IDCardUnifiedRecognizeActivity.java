/*
 * Runs an ID card scan screen on top of the scanning activity it extends. It lays a guide overlay
 * and a title bar over the preview. When a card is detected it vibrates, pauses scanning and packs
 * the full and cropped images as JPEG bytes, with the card result, into one bundle for
 * gotoNextActivity. The title text, the sample picture and the next step come from overridable
 * methods that return 0 or do nothing here.
 */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.view.GuideOverlayView;
import com.sensetime.card.Card;
import com.sensetime.idcard.IDCardActivity;

import java.io.ByteArrayOutputStream;

public class IDCardUnifiedRecognizeActivity extends IDCardActivity {
    public static final String TAG = "IDCardRecognize";

    /**
     * Alternating off/on durations in milliseconds: no delay, 70 ms on, 10 ms off, 40 ms on;
     * played once because vibrate gets repeat index -1.
     */
    private static final long[] VIBRATE_PATTERN = {0, 70, 10, 40};

    @Override
    protected View createOverlayView() {
        // FrameLayout draws children in the order they are added, so the title bar added after the
        // guide overlay sits above it.
        FrameLayout fl = new FrameLayout(this);
        fl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        int screenWidth  = getWindowManager().getDefaultDisplay().getWidth() ;
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        GuideOverlayView guideOverlayView = new GuideOverlayView(this, getGuideFrame(), screenWidth, screenHeight, getIDCardScanSamplePic());
        Log.d(TAG, "createOverlayView guide rect: " + getGuideFrame());
        fl.addView(guideOverlayView);
        addTitleBarOnThePreview(fl);
        return fl;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        // These extras go onto the launching intent before super.onCreate, so they are already
        // present while the base class's onCreate runs.
        intent.putExtra("com.sensetime.card.rectifiedImage", true);
        intent.putExtra("com.sensetime.card.orientation", 1);

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCardDetected(Card card, Bitmap image, Bitmap croppedImage,
                               Bitmap faceImage) {
        // Any exception from getting or using the vibrator is only logged, so a failed vibration
        // never stops the result from being delivered.
        try {
            Vibrator vib = (Vibrator)getSystemService(VIBRATOR_SERVICE);
            vib.vibrate(VIBRATE_PATTERN , -1);
        }
        catch (Exception e) {
            Log.e(TAG, "vibrate error:", e);
        }

        //
        // Use Bundle to transmit image data
        //
        getCardScanner().pauseScanning();

        // This intent only carries extras until they are read back out as a bundle; it is never
        // started here.
        Intent beforeIntent = new Intent();

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The full image is copied before compressing; both images become JPEG at quality 80,
        // stored as byte arrays.
        image.copy(image.getConfig(), true)
           . compress(Bitmap.CompressFormat.JPEG, 80, stream);
        beforeIntent.putExtra("com.sensetime.card.image", stream.toByteArray());

        ByteArrayOutputStream rectifiedStream = new ByteArrayOutputStream();
        croppedImage
            .compress(Bitmap.CompressFormat.JPEG, 80, rectifiedStream);
        beforeIntent.putExtra("com.sensetime.card.rectifiedImage", rectifiedStream.toByteArray());

        if (faceImage != null) {
            onFaceDetected(beforeIntent, faceImage);
        }

        beforeIntent.putExtra("com.sensetime.card.scanResult", card);

        Bundle bundle = beforeIntent.getExtras();

        // gotoNextActivity is empty here, so unless a subclass overrides it the collected bundle
        // goes nowhere.
        gotoNextActivity(bundle);
    }

    protected void gotoNextActivity(Bundle bundle) {
    }

    protected void addTitleBarOnThePreview(ViewGroup parent) {
        View title = View.inflate(this, R.layout.epaysdk_view_recognize_title_bar,
                null);
        TextView tvTitle = (TextView) title.findViewById(R.id.tvTitle);
        View btnBack = title.findViewById(R.id.ibtnBack);


        tvTitle.setText(getTitleTextResId());

        btnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;

        // Pushes the title bar down from the top edge by the overlay title margin dimension, taken
        // in whole pixels.
        layoutParams.setMargins(0,
                getResources().getDimensionPixelOffset(R.dimen.epaysdk_recognize_overlay_title_margin),
                0, 0);


        parent.addView(title, layoutParams);
    }

    protected int getTitleTextResId() {
        return 0;
    }

    protected int getIDCardScanSamplePic() {
        return 0;
    }

}
