/*
 * Holds every setting a GLTranscodingAPI.VODProcess run reads: input videos, output path, progress
 * callback, optional background music, context and two volumes. They are stored as public fields
 * with plain getters and setters.
 */
package com.netease.glav.trancode;

import android.content.Context;

import java.util.List;

/**
 * <p> Define GlTranscodePara class.</p>
 * <p> This class is defined for inputing all the transcode's parameters. </p>
 */
public class GlTranscodePara {

    public List<String> inputFilePaths;
    public String outFilePath;
    /**
     * The audio encode loops call this directly, so it needs to be set whenever audio is encoded.
     */
    public TransProgressCallBack transProgressCallBack;
    public TranMixAudio tranMixAudio;
    public Context context;
    /**
     * If left at exactly 1.0 without music, original audio goes through joinVideoWithAudio; any
     * other value is re-encoded by the volume mixer.
     */
    public float originVolume = 1.0f;
    public float musicVolume = 1.0f;

    public GlTranscodePara(Context context) {
        this.context = context;
    }

    public Context getContext() {

        return context;
    }

    public List<String> getInputFilePaths() {
        return inputFilePaths;
    }

    public float getMusicVolume() {
        return musicVolume;
    }

    public float getOriginVolume() {
        return originVolume;
    }

    public String getOutFilePath() {
        return outFilePath;
    }

    public TranMixAudio getTranMixAudio() {
        return tranMixAudio;
    }

    public TransProgressCallBack getTransProgressCallBack() {
        return transProgressCallBack;
    }


    /**
     * Writes originVolume, the same as setOriginVolume.
     */
    public void setAudioVolume(float volume) {

        originVolume = volume;
    }

    public void setContext(Context context) {

        this.context = context;
    }

    public void setInputFilePaths(List<String> inputFilePaths) {
        this.inputFilePaths = inputFilePaths;
    }

    public void setMusicVolume(float volume) {
        this.musicVolume = volume;
    }


    public void setOriginVolume(float volume) {

        this.originVolume = volume;

    }

    public void setOutFilePath(String outFilePath) {
        this.outFilePath = outFilePath;
    }

    public void setTranMixAudio(TranMixAudio tranMixAudio) {
        this.tranMixAudio = tranMixAudio;
    }


    public void setTransProgressCallBack(TransProgressCallBack transProgressCallBack) {
        this.transProgressCallBack = transProgressCallBack;
    }
}
