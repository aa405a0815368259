/*
 * Wraps a native face-beautification engine. Both constructors store the Context and its
 * AssetManager, rate the device, then run setupSDK, which sets up the model, the global filter,
 * the ROI filter and the device level in that order. Each frame call passes a GL texture id and a
 * frame buffer to a native render method, logs the elapsed milliseconds and returns the native int
 * result. The landmark and nose queries rotate the buffer first and swap width and height. sendCmd
 * reads JSON commands that change a beauty parameter or switch the colour lookup filter, and
 * release frees the native state.
 */
package com.netease.aoe;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public class AIBeautySuite extends AoeSuite {

    private static final String TAG = "AIBeautySuite";
    /**
     * Directory for lookup textures. It stays empty with the one-argument constructor, which makes
     * setOrInitImageFilter load from APK assets instead of from files.
     */
    private String assetsPath = "";
    /**
     * Hides the inherited deviceLevel, so setupSDK passes this field to SetDeviceLevel. Both
     * constructors overwrite the default of 2 before setupSDK runs.
     */
    private int deviceLevel = 2;

    public AIBeautySuite(Context context) {
        mContext = context;
        mMgr = context.getAssets();
        deviceLevel = MachinePerformanceChecker.judgeDeviceLevel(mContext);
        setupSDK();
    }

    /**
     * Same as the one-argument constructor except that assetsPath is set, so later filter textures
     * are read from files under path.
     */
    public AIBeautySuite(Context context, String path) {
        mContext = context;
        mMgr = context.getAssets();
        deviceLevel = MachinePerformanceChecker.judgeDeviceLevel(mContext);
        assetsPath = path;

        setupSDK();
    }

    /**
     * Logs the hardware figures and the computed device level. Total memory is divided by
     * 1,000,000 before it is logged.
     */
    private void judgeDevice() {
        Log.d(TAG, "judgeDevice getHardWare : " + MachinePerformanceChecker.getHardWare());
        Log.d(TAG, "judgeDevice getNumberOfCPUCores : " + MachinePerformanceChecker.getNumberOfCPUCores());
        Log.d(TAG, "judgeDevice getCPUMaxFreqKHz : " + MachinePerformanceChecker.getCPUMaxFreqKHz());
        Log.d(TAG, "judgeDevice judgeMemory : " + MachinePerformanceChecker.getTotalMemory(mContext)/1000000);
        Log.d(TAG, "judgeDevice judgeDeviceLevel : " + MachinePerformanceChecker.judgeDeviceLevel(mContext));
    }

    /**
     * A failed step is only logged and the next step still runs. The constructor therefore returns
     * even when the engine is only partly set up, and the caller gets no sign of it beyond the
     * log.
     */
    private void setupSDK() {
        if (Init(mMgr)) {
            Log.d(TAG, "succeed to init inference model...");
        } else {
            Log.e(TAG, "failed to init inference model...");
        }

        // The three asset textures are created here and handed over together, so their order must
        // match the parameters of InitGlobalFilter.
        long texWhiten = ShaderUtils.createTextureFromAssets(mContext, "texture/skin_gray.png");
        long texLookup = ShaderUtils.createTextureFromAssets(mContext, "texture/skin_lookup.png");
        long texLike = ShaderUtils.createTextureFromAssets(mContext, "texture/douyin-like_lookup.png");
        if (InitGlobalFilter(texWhiten, texLookup, texLike)){
            Log.d(TAG, "succeed to init global filter...");
        } else {
            Log.e(TAG, "failed to init global filter...");
        }

        // A single mask texture is created from assets and given to the ROI filter.
        long texMask = ShaderUtils.createTextureFromAssets(mContext, "texture/mask1.png");
        if (InitROIFilter(texMask)) {
            Log.d(TAG, "succeed to init roi filter...");
        } else {
            Log.e(TAG, "failed to init roi filter...");
        }

        if (SetDeviceLevel(deviceLevel)) {
            Log.d(TAG, "succeed to set device level : " + deviceLevel);
        } else {
            Log.e(TAG, "failed to set device level...");
        }
    }
    // native section begin

    private native boolean Init(AssetManager mgr);
    private native int Render(long externalGlTextureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY);
    private native int RenderVideo(long externalGlTextureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY);
    private native float[] GetFaceLandmark(long externalGlTextureId, byte[] buf, int width, int height, int imageOriention, boolean bFlipY);
    private native boolean SetDeviceLevel(int deviceLevel);
    private native void SetBeautyParam(float param, int type);
    private native boolean SetImageFilter(int type);
    private native void SetImageFilterWithTextureId(int type, long externalGlTextureId);
    private native boolean InitGlobalFilter(long texWhiten,long texLookup, long texLike);
    private native boolean InitROIFilter(long texMask);
    public native String getSDKVersion();
    private native boolean Release();
    private native int RenderWithNoseLoc(long texture,byte[] buf , int width, int height, int imageOrientation, boolean bFlip, float[] noseLocation);
    private native float[] GetFaceNoseLocation(long texture, byte[] buf, int width, int height, int imageOriention, boolean bFlipY);
    // native section end

    // public api begin

    public int faceEffectProcess(int textureId, byte[] buf, int width, int height, int imageOrientation, boolean bFlipY) {
        // Returns whatever Render returns and logs the wall-clock cost on every call.
        long start = System.currentTimeMillis();

        int ret = Render(textureId, buf, width, height, imageOrientation, bFlipY);

        Log.d(TAG, "sdk costs time：" + (System.currentTimeMillis() - start) + "ms");

        return ret;
    }

    /**
     * When noseLoc is null this acts like the six-argument overload. Otherwise the nose position
     * array goes to RenderWithNoseLoc.
     */
    public int faceEffectProcess(int textureId, byte[] buf, int width, int height, int imageOrientation, boolean bFlipY, float[] noseLoc){
        long start = System.currentTimeMillis();

        int ret;

        if(noseLoc == null){
            ret = Render(textureId, buf, width, height, imageOrientation, bFlipY);
        }else {
            ret = RenderWithNoseLoc(textureId, buf, width, height, imageOrientation, bFlipY, noseLoc);
        }

        Log.d(TAG, "sdk costs time：" + (System.currentTimeMillis() - start) + "ms");

        return ret;
    }

    /**
     * The same timing wrapper as faceEffectProcess, but it goes through the native video render
     * path.
     */
    public int faceEffectProcessFromVideo(int textureId, byte[] buf, int width, int height, int imageOrientation, boolean bFlipY) {
        long start = System.currentTimeMillis();

        int ret = RenderVideo(textureId, buf, width, height, imageOrientation, bFlipY);

        Log.d(TAG, "sdk costs time：" + (System.currentTimeMillis() - start) + "ms");

        return ret;
    }

    /**
     * faceRect is both the output and the return value and must hold at least 212 floats; pose
     * must hold at least 3. faceRect[0] becomes -1 when no data comes back. When the count is zero
     * or less, pose[0] is also set to -361.
     */
    public float[] getFaceLandmark(int textureId, byte[] buf, int width, int height, int imageOrientation, boolean bFlipY, float[] faceRect, float[] pose) {
        // bFlipY picks a 270-degree rotation, otherwise 90 degrees. Width and height are then
        // swapped in the native call, so a 640x480 frame is passed as 480x640.
        if (bFlipY) {
            buf = ShaderUtils.NV21_rotate_to_270(buf,width,height);
        } else {
            buf = ShaderUtils.NV21_rotate_to_90(buf,width,height);
        }


        float landmark[] = GetFaceLandmark(textureId, buf, height, width, imageOrientation, bFlipY);

        if (landmark == null) {
            faceRect[0] = -1.0f;
            return faceRect;
        }

        // landmark[0] holds the count. Pose values are read from indices 5 to 7, and one set of
        // 106 x,y points is read starting at index 8.
        int num = (int)(landmark[0]);
        float faceLandmarks[] = new float[num * 212];

        if (num > 0) {
            pose[0] = landmark[1 + 4];
            pose[1] = landmark[1 + 5];
            pose[2] = landmark[1 + 6];

            // Each coordinate is mapped from 0..1 to -1..1, with y inverted. For example, y 0.25
            // gives 0.5, and x 0.25 gives -0.5, or 0.5 when bFlipY mirrors it.
            if (bFlipY) {
                for(int i = 0; i < 106; ++i){
                    float x = 1 - landmark[8 + i * 2 + 0] * 2; float y = 1 - landmark[8 + i * 2 + 1] * 2;
                    faceRect[i * 2 + 0] = x;
                    faceRect[i * 2 + 1] = y;
                }
            } else {
                for(int i = 0; i < 106; ++i){
                    float x = landmark[8 + i * 2 + 0] * 2 - 1; float y = 1 - landmark[8 + i * 2 + 1] * 2;
                    faceRect[i * 2 + 0] = x;
                    faceRect[i * 2 + 1] = y;
                }
            }
            Log.d("CainJni_ffmpeg", "x "+ (1- landmark[8 + 30 * 2 + 0])+", y "+landmark[8 + 30 * 2 + 1]);
        } else {
            faceRect[0] = -1.0f;
            pose[0] = -361;
        }

        return faceRect;
    }

    /**
     * Rotates and swaps the dimensions the same way getFaceLandmark does, then returns the native
     * array as it comes.
     */
    public float[] getFaceNoseLocation(int textureId, byte[] buf, int width, int height, int imageOrientation, boolean bFlipY){
        if (bFlipY) {
            buf = ShaderUtils.NV21_rotate_to_270(buf,width,height);
        } else {
            buf = ShaderUtils.NV21_rotate_to_90(buf,width,height);
        }

        return GetFaceNoseLocation(textureId, buf, height, width, imageOrientation, bFlipY);
    }

    public void release() {
        Release();
    }

    /**
     * A null args is ignored. A missing cmd reads as 0 through optInt, which matches no case, so
     * nothing happens.
     */
    public void sendCmd(JSONObject args) {
        if (null == args) {
            return;
        }

        int cmd = args.optInt("cmd");

        switch (cmd) {
            // Command 111 passes type and value to SetBeautyParam. A missing value reads as NaN
            // from optDouble.
            case 111: {
                int type = args.optInt("type");
                float param = (float) args.optDouble("value");

                SetBeautyParam(param, type);
                break;
            }
            // Command 113 switches the colour lookup filter to the given type.
            case 113: {

                int type = args.optInt("type");
                setOrInitImageFilter(type);
            }
                break;

        }
    }

    /**
     * SetImageFilter is tried first. Only when it returns false is a lookup texture loaded and
     * registered for the type. Types 1 to 11 map to asset names; any other type leaves the name
     * empty.
     */
    public void setOrInitImageFilter(int type) {
        if (!SetImageFilter(type)){
            long textureNative = -1;

            String filterName = "";

            switch (type) {
                case 1:
                    filterName = "texture/lookup_qingxin.png";
                    break;
                case 2:
                    filterName = "texture/lookup_hongrun.png";
                    break;
                case 3:
                    filterName = "texture/lookup_ziran.png";
                    break;
                case 4:
                    filterName = "texture/lookup_rixi.png";
                    break;
                case 5:
                    filterName = "texture/lookup_youya.png";
                    break;
                case 6:
                    filterName = "texture/lookup_fennen.png";
                    break;
                case 7:
                    filterName = "texture/lookup_fugu.png";
                    break;
                case 8:
                    filterName = "texture/lookup_abao.png";
                    break;
                case 9:
                    filterName = "texture/lookup_nuandiao.png";
                    break;
                case 10:
                    filterName = "texture/lookup_yangguang.png";
                    break;
                case 11:
                    filterName = "texture/lookup_zhigan.png";
                    break;
                default:

            }

            // An empty assetsPath means the texture comes from APK assets. Otherwise the same
            // relative name is resolved under assetsPath.
            if("".equals(assetsPath)){
                textureNative = ShaderUtils.createTextureFromAssets(mContext, filterName);
            }else {
                // load the lookup texture from the external assets directory
                File lookup = new File(assetsPath, filterName);
                textureNative = ShaderUtils.createTextureFromFile(lookup, 0, 0);
            }

            // The id starts at -1, and only a positive id is handed to
            // SetImageFilterWithTextureId.
            if (textureNative > 0) {
                SetImageFilterWithTextureId(type, textureNative);
            }
        }
    }

    // public api end

}
