/*
 * Holds face capture results as a Gson model that is turned into a JSON string. The model has a
 * base-image entry, maps of per-step lighting and action records, a list of chosen frames, the
 * video size and metadata about the device and OS. The two nested record types copy a FaceStatus
 * and optional float arrays into boxed lists, so Gson writes them as JSON arrays. toJson turns the
 * whole object into a tree, adjusts the base-image entry and returns the text, or null on any
 * failure.
 */
package com.netease.mkey.facedetect.model;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.netease.aoe.FaceStatus;

import app.util.GsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceInfo {

    /**
     * One lighting step: the FaceStatus readings, the landmark and rect arrays, a name, and the
     * colour that was shown for that step.
     */
    public static class FaceLightingInfo{
        @SerializedName("name")
        public String name;
        @SerializedName("face_status")
        public float faceStatus;
        @SerializedName("speed")
        public float speed;
        @SerializedName("face_score")
        public float faceScore;
        @SerializedName("head_pose")
        public List<Float> headPose;
        @SerializedName("face_landmarks")
        public List<Float> faceLandMarks;
        @SerializedName("face_rect")
        public List<Float> faceRect;
        @SerializedName("rgb")
        public List<Integer> rgb;

        /**
         * status is dereferenced without a check, so it must be non-null. A null array, or a null
         * headpose, leaves its list null instead of empty. Each list is presized to the array
         * length and boxes every element in order.
         */
        public FaceLightingInfo(String name, RgbItem colorItem, FaceStatus status, float[] facelandmarks, float[] facerect){
            if(status.headpose != null){
                headPose = new ArrayList<>(status.headpose.length);
                for(float item : status.headpose){
                    headPose.add(Float.valueOf(item));
                }
            }
            if(facelandmarks!=null){
                faceLandMarks = new ArrayList<>(facelandmarks.length);
                for(float item : facelandmarks){
                    faceLandMarks.add(Float.valueOf(item));
                }
            }
            if(facerect!=null){
                faceRect = new ArrayList<>(facerect.length);
                for(float item : facerect){
                    faceRect.add(Float.valueOf(item));
                }
            }
            speed = status.speed;
            faceScore = status.face_score;
            faceStatus = status.current_face_status;
            this.name = name;
            // The colour is stored as a three-element list in r, g, b order, and only when a
            // colour item is given.
            if(colorItem!=null){
                rgb = new ArrayList<>(3);
                rgb.add(colorItem.r);
                rgb.add(colorItem.g);
                rgb.add(colorItem.b);
            }
        }
    }

    /**
     * Same readings as FaceLightingInfo, but without the name or colour, for action steps.
     */
    public static class FaceActionInfo {
        @SerializedName("face_status")
        public float faceStatus;
        @SerializedName("speed")
        public float speed;
        @SerializedName("face_score")
        public float faceScore;
        @SerializedName("head_pose")
        public List<Float> headPose;
        @SerializedName("face_landmarks")
        public List<Float> faceLandMarks;
        @SerializedName("face_rect")
        public List<Float> faceRect;

        public FaceActionInfo(FaceStatus status, float[] facelandmarks, float[] facerect){
            if(status.headpose != null){
                headPose = new ArrayList<>(status.headpose.length);
                for(float item : status.headpose){
                    headPose.add(Float.valueOf(item));
                }
            }
            if(facelandmarks!=null){
                faceLandMarks = new ArrayList<>(facelandmarks.length);
                for(float item : facelandmarks){
                    faceLandMarks.add(Float.valueOf(item));
                }
            }
            if(facerect!=null){
                faceRect = new ArrayList<>(facerect.length);
                for(float item : facerect){
                    faceRect.add(Float.valueOf(item));
                }
            }

            speed = status.speed;
            faceScore = status.face_score;
            faceStatus = status.current_face_status;
        }
    }



    /**
     * The lighting record of the base image; toJson removes its name before output.
     */
    @SerializedName("base_image")
    public FaceLightingInfo baseInfo;

    @SerializedName("face_lighting_info_list")
    public Map<String, FaceLightingInfo> faceLightingInfo;

    @SerializedName("face_action_info_list")
    public Map<String, FaceActionInfo> faceActionInfo;

    @SerializedName("optimal_frame_num")
    public List<String> optimalFrameList;

    @SerializedName("video_width")
    public int videoWidth;

    @SerializedName("video_height")
    public int videoHeight;

    @SerializedName("version")
    public String version;

    @SerializedName("machine")
    public String machine;

    @SerializedName("os")
    public int os;

    @SerializedName("os_version")
    public String osVersion;

    @SerializedName("time")
    public String time;

    /**
     * Serializes through GsonUtils into a JsonObject so single keys can be edited before the text
     * is produced. Both a null tree and any exception thrown while editing return null, so callers
     * must handle null.
     */
    public String toJson(){
        try {
            JsonObject obj = GsonUtils.toJsonObject(this);
            if(obj == null){
                return null;
            }
            // In the base-image entry, the name key is dropped and face_status is written again
            // from baseInfo.faceStatus.
            if(obj.has("base_image")){
                JsonObject baseImageObj = obj.get("base_image").getAsJsonObject();
                baseImageObj.remove("name");
                baseImageObj.addProperty("face_status", baseInfo.faceStatus);
            }
            if(obj.has("face_lighting_info_list")){
                JsonObject faceLightingsObj = obj.get("face_lighting_info_list").getAsJsonObject();
                faceLightingsObj.remove("face_status");
            }
            return obj.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
