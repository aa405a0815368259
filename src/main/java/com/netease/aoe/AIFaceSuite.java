/*
 * Wraps a native face-detection engine that can be set up two ways. The Context constructor runs
 * Init with the assets and sends the rated device level. The no-argument constructor only calls
 * EmptyInit and leaves mContext and mMgr null. faceDetect rotates the buffer before the native
 * Detect, while faceDetectStatus passes it through unrotated and returns a FaceStatus. getVersion
 * returns a fixed Java string.
 */
package com.netease.aoe;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

public class AIFaceSuite extends AoeSuite{

    private static final String TAG = "AIFaceSuite";

    public AIFaceSuite(Context context){
        mContext = context;
        mMgr = context.getAssets();
        // Writes the inherited deviceLevel, replacing its default of 4, before SetDeviceLevel
        // sends it to the native side.
        deviceLevel = MachinePerformanceChecker.judgeDeviceLevel(mContext);

        boolean bSucc = Init(mMgr);
        if (bSucc){
            Log.d(TAG, "init Mobile model success, num: " + bSucc);
        }else{
            Log.e(TAG, "init Mobile model failed, num: " + bSucc);
        }

        if (SetDeviceLevel(deviceLevel)) {
            Log.d(TAG, "succeed to set device level : " + deviceLevel);
        } else {
            Log.e(TAG, "failed to set device level...");
        }
    }

    public AIFaceSuite(){
        EmptyInit();
    }

    /**
     * Static text, so getVersion returns it without any native call.
     */
    private static String VersionString = "sdk interface version: TAG_VERSION(0.6.9), core version: CORE_VERSION(25be27f9)";
    // native section begin
    private native boolean Init(AssetManager mgr);
    private native boolean SetDeviceLevel(int deviceLevel);
    private native boolean EmptyInit();
    private native void Release();
    private native int Detect(long externalGlTextureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY, float[] faceRect, boolean bNeedSum);
    private native FaceStatus DetectFaceStatus(long externalGlTextureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY, float[] faceRect, boolean bNeedSum,boolean bFront);
    public native int setFaceParamsV1(float[] scoreParams);
    public native int setFaceParams(FaceQualityParams params);
    // native section end

    // public api begin
    public int faceDetect(int textureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY,  float[] faceRect, boolean bNeedSum) {
        int result;

        // bFlipY picks a 270-degree rotation, otherwise 90 degrees.
        if (bFlipY) {
            buf= ShaderUtils.NV21_rotate_to_270(buf,height,width);
        } else {
            buf = ShaderUtils.NV21_rotate_to_90(buf,height,width);
        }

        result= Detect(textureId, buf, width,height, imageOriention, bFlipY, faceRect, bNeedSum);

        return result;
    }

    public FaceStatus faceDetectStatus(int textureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY,  float[] faceRect, boolean bNeedSum,boolean bFront){
        FaceStatus faceStatus;

        faceStatus= DetectFaceStatus(textureId, buf, width, height, imageOriention, bFlipY, faceRect, bNeedSum,bFront);

        return faceStatus;
    }

    public String getVersion(){
        return VersionString;
    }

    public void release() {
        Release();
    }
    // public api end

}
