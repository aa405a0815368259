/*
 * Two public int settings for the face engine, both 0 until set.
 */
package com.netease.aoe;

/**
 * Quality settings handed to the face engine.
 */
public class FaceQualityParams {
    public int currentFaceAction;
    public int sendImageTopK;
}
