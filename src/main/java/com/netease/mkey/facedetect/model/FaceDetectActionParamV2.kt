/*
 * Holds the parameters for version 2 face action detection and fills them from a JSON string.
 * build assigns the fields in a fixed order onto a fresh instance, and toString renders every
 * field except sdkParams.
 */
package com.netease.mkey.facedetect.model

import app.log2.LogHelper

import org.json.JSONException
import org.json.JSONObject

/**
 * 人脸动作检测V2的参数
 */
class FaceDetectActionParamV2
{
    /**
     * 人脸动作
     */
    var currentFaceAction = EMPTY_VALUE
    /**
     * 人脸动作最大时间限制
     */
    var faceActionMaxTime = 30
    /**
     * sdk相关参数
     */
    var sdkParams:MutableList<Float> = mutableListOf<Float>()

    /**
     * 发送图片的帧数（TopK）
     */
    var sendImageTopK = -1

    /**
     * 动作检测时是否上传视频
     */
    var uploadVideo = false

    companion object
    {
        // Default for currentFaceAction that stays in place until build reads a value for it.
        const val EMPTY_VALUE = -9999
        const val TAG = "FaceDetectActionParamV2"
        /**
         *  @param json
         *  {
         * "currentFaceAction":1,
         * "sendImageTopK":10,
         * "faceActionMaxTime":30,
         * "uploadVideo":true,
         * "SDKParams":[0,0.6,0,0,0,0,0,0,0]}
         */
        fun build(json: String): FaceDetectActionParamV2? {
            val faceDetectParam = FaceDetectActionParamV2()
            // An empty string skips parsing and returns the defaults: currentFaceAction -9999,
            // faceActionMaxTime 30, sendImageTopK -1, uploadVideo false and an empty sdkParams.
            if (json.isNotEmpty()) {
                // Keys are read one after another. A missing or mistyped key throws JSONException
                // at that point, so fields read before it keep their parsed values and later ones
                // keep their defaults. For example, if "uploadVideo" is missing, the three ints
                // are set but sdkParams stays empty. A non-null instance is still returned in
                // every case.
                try {
                    val paramObj = JSONObject(json)
                    faceDetectParam.currentFaceAction = paramObj.getInt("currentFaceAction")
                    faceDetectParam.sendImageTopK = paramObj.getInt("sendImageTopK")
                    faceDetectParam.faceActionMaxTime = paramObj.getInt("faceActionMaxTime")
                    faceDetectParam.uploadVideo = paramObj.getBoolean("uploadVideo")
                    //解析sdk的相关参数
                    val sdkParamsArray = paramObj.getJSONArray("SDKParams")
                    val  sdkParamSize  = sdkParamsArray.length()
                    for(i in 0 until sdkParamSize)
                    {
                        // Each entry is read as a double and narrowed to the nearest float, so 0.6
                        // becomes 0.6f.
                        faceDetectParam.sdkParams.add(sdkParamsArray.getDouble(i).toFloat())
                    }
                } catch (e: JSONException) {
                    LogHelper.error(TAG, "FaceDetectActionParamV2 parse fail.", e)
                }
            }
            return faceDetectParam
        }

    }
    override  fun toString():String
    {
        return "FaceDetectActionParamV2{" +
                ", currentFaceAction=" + currentFaceAction +
                ", faceActionMaxTime=" + faceActionMaxTime +
                ", sendImageTopK=" + sendImageTopK +
                ", uploadVideo=" + uploadVideo +
                '}';
    }
}
