/*
 * Wraps a native card-detection model. The constructor stores the Context and its AssetManager,
 * then runs Init, logging the outcome rather than throwing. idCardDetect and idCardDetectDemo pass
 * a GL texture id, the frame buffer and a card type to Detect or DetectDemo and return the native
 * int result. When cardPoints is null they substitute a fixed eight-float region. getCurrentFrame
 * turns an NV21 buffer into a Bitmap, and release frees the native state.
 */
package com.netease.aoe;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.util.Log;

import java.io.ByteArrayOutputStream;

public class AICardSuite extends AoeSuite {

    private static final String TAG = "AICardSuite";

    public AICardSuite(Context context) {
        mContext = context;
        mMgr = context.getAssets();
        boolean bSucc = Init(mMgr);
        if (bSucc) {
            Log.d(TAG, "init Mobile model success, num: " + bSucc);
        } else {
            Log.e(TAG, "init Mobile model failed, num: " + bSucc);
        }
    }
    // native section begin
    private native boolean Init(AssetManager mgr);
    private native int Detect(long externalGlTextureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY, int cardType, float[] cardPoints, boolean bNeedSum);
    private native int DetectDemo(long externalGlTextureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY, int cardType, float[] cardPoints, boolean bNeedSum);
    public native String getSDKVersion();
    private native void Release();
    // native section end

    // public api begin

    public Bitmap getCurrentFrame(byte[] buf , int width , int height, int imageOriention, boolean bFlipY) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        YuvImage image = new YuvImage(buf, ImageFormat.NV21, width, height, null);
        image.compressToJpeg(new Rect(0, 0, width , height), 100, stream);
        byte[] data = stream.toByteArray();
        Bitmap currentBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

        return currentBitmap;
    }

    /**
     * With a null cardPoints a default region is used; any array that is passed in goes to Detect
     * as it is.
     */
    public int idCardDetect(int textureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY, int cardType, float[] cardPoints, boolean bNeedSum){
        int result = 0;

        // default detection region
        if(cardPoints == null){
            // A new default array is built on each call, so no region array is shared between
            // calls.
            float top_rect[] = new float[8];
            top_rect[0] = 0;
            top_rect[1] = 0.3f;
            top_rect[2] = 1.0f; top_rect[3] = 0.7f;
            top_rect[4] = 0; top_rect[5] = 0;
            top_rect[6] = 1.0f; top_rect[7] = 1.0f;

            cardPoints = top_rect;
        }

        long start = System.currentTimeMillis();
        result = Detect(textureId, buf, width, height, imageOriention, bFlipY, cardType, cardPoints, bNeedSum);
        long end = System.currentTimeMillis();

        return result;
    }

    /**
     * Works like idCardDetect but calls DetectDemo and logs the elapsed milliseconds.
     */
    public int idCardDetectDemo(int textureId, byte[] buf, int w, int h, int dir, boolean bFlip, int cardType, float[] cardPoints, boolean bNeedSum){
        int result;

        // default detection region
        if(cardPoints == null){
            float top_rect[] = new float[8];
            top_rect[0] = 0;
            top_rect[1] = 0.3f;
            top_rect[2] = 1.0f; top_rect[3] = 0.7f;
            top_rect[4] = 0; top_rect[5] = 0;
            top_rect[6] = 1.0f; top_rect[7] = 1.0f;

            cardPoints = top_rect;
        }

        long start = System.currentTimeMillis();
        result = DetectDemo(textureId, buf, w, h, dir, bFlip,cardType,cardPoints,bNeedSum);
        long end = System.currentTimeMillis();
        long timeCost = (end - start);
        Log.d("CainJni_ffmpeg", "sdk costs time：" + timeCost + "ms");

        return result;
    }

    public void release() {
        Release();
    }
    // public api end

}
