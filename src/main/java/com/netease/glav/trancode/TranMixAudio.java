package com.netease.glav.trancode;

/**
 * The music that replaces a video's own sound.
 */
public class TranMixAudio {

    public String filePath;
    // set when the music is shorter than the video and is looped to its length
    public boolean isShortMusic;
}
