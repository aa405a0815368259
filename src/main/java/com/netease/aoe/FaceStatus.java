/*
 * Plain public fields for one frame's face state, score, speed, landmarks and head pose; the
 * arrays stay null until filled.
 */
package com.netease.aoe;

/**
 * What the face engine reports for one frame (field names as the engine fills them).
 */
public class FaceStatus {
    public int current_face_status;
    public float face_score;
    public float speed;
    public float[] face_landmarks;
    public float[] headpose;
}
