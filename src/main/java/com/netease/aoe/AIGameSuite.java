/*
 * Wraps a native game demo. The constructor runs Init with the assets, loads the bird and pipe
 * textures from assets and hands both ids to the native side. renderDemo draws through Render with
 * timing logs. getFaceNoseLocation rotates the buffer and swaps width and height before the native
 * nose query, and release frees the native state.
 */
package com.netease.aoe;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

public class AIGameSuite extends AoeSuite {

    private static final String TAG = "AIGameSuite";

    public AIGameSuite(Context context) {
        mContext = context;
        mMgr = context.getAssets();

        boolean bSucc = Init(mMgr);
        if (bSucc) {
            Log.d(TAG, "init Mobile model success, num: " + bSucc);
        } else {
            Log.e(TAG, "init Mobile model failed, num: " + bSucc);
        }

        // The two texture ids are passed to setTotalTextureIds in bird, then pipe order.
        long birdTextureId = ShaderUtils.createTextureFromAssets(mContext, "texture/bird.png");
        long pipeTextureId = ShaderUtils.createTextureFromAssets(mContext, "texture/pipe.png");

        setTotalTextureIds(birdTextureId,pipeTextureId);
    }
    // native section begin
    private native boolean Init(AssetManager mgr);
    public native String getSDKVersion();
    private native void Release();
    private native int Render(long externalGlTextureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY);

    private native void setTotalTextureIds(long birdTextureId,long pipeTextureId);
    private native float[] GetFaceNoseLocation(long texture,byte[] buf, int width, int height, int imageOriention, boolean bFlipY);
    // native section end

    // public api begin

    public int renderDemo(int textureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY) {
        Log.e(TAG, "init width " + width + ", height " + height + ", activityOrientation " + imageOriention);

        long start = System.currentTimeMillis();

        int ret = Render(textureId, buf, width, height, imageOriention, bFlipY);

        long timeCost = System.currentTimeMillis() - start;
        Log.d(TAG, "sdk costs time：" + timeCost + "ms");

        return ret;

    }


    /**
     * bFlipY picks a 270-degree rotation over 90. Width and height are swapped in the native call
     * to match the rotated buffer.
     */
    public float[] getFaceNoseLocation(int textureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY){
        if (bFlipY) {
            buf = ShaderUtils.NV21_rotate_to_270(buf,width,height);
        } else {
            buf = ShaderUtils.NV21_rotate_to_90(buf,width,height);
        }
        return GetFaceNoseLocation(textureId, buf, height, width, imageOriention, bFlipY);
    }


    public void release() {
        Release();
    }
    // public api end
}
