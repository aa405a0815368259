/*
 * Event that carries whether face recognition gave a valid result, along with the path of the zip
 * it produced.
 */
package com.netease.mkey.facedetect.event;

public class FaceRecognizeDoneEvent {

    public boolean valid;
    public String zipPath;

    public FaceRecognizeDoneEvent(boolean valid, String zipPath) {
        this.valid = valid;
        this.zipPath = zipPath;
    }
}
