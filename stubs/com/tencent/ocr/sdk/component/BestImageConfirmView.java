// Stand-in for the Tencent OCR SDK (no registry serves it): the best image taken, with its confirm
// (left) and retake (right) buttons.
package com.tencent.ocr.sdk.component;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class BestImageConfirmView extends LinearLayout {
    private final ImageView image;
    private final Button left, right;

    public BestImageConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        addView(image = new ImageView(context));
        addView(left = new Button(context));
        addView(right = new Button(context));
        left.setText(android.R.string.ok);
        right.setText(android.R.string.cancel);
    }

    public void setBestImg(String imageBase64) {
        byte[] data = Base64.decode(imageBase64, Base64.NO_WRAP);
        image.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
    }

    public void setLeftButtonListener(OnClickListener listener) {
        left.setOnClickListener(listener);
    }

    public void setRightButtonListener(OnClickListener listener) {
        right.setOnClickListener(listener);
    }
}
