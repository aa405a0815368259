/*
 * Runs GLTranscodingAPI.VODProcess on inputs registered with ShadowMediaExtractor and compares the
 * muxed output byte for byte with the expected mixed PCM followed by the video samples. media()
 * registers an optional video track and an AAC track of constant samples under a cache path.
 * para() wires one input, the shared output file and a no-op progress callback. assertOut() builds
 * the expected bytes. The tests cover volume scaling, music looped to the video's length, reuse of
 * a song path or a TranMixAudio object across jobs, and the inputs that are refused.
 */
package com.netease.glav.trancode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Robolectric's codecs pass their input through, so the muxed file holds the mixed PCM, then the video samples.
 */
@RunWith(RobolectricTestRunner.class)
public class GLTranscodingAPITest {
    /**
     * Three video sample bytes that every expected output ends with.
     */
    private static final byte[] VIDEO = {9, 9, 9};
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Every job writes this one file, so assertOut always reads the most recent job's result.
     */
    private final File out = new File(context.getCacheDir(), "out.mp4");

    /**
     * Both tracks go under the same path, making one source with video and audio. A duration of
     * zero or less leaves audio only, as a song has. The audio is declared as 44100 Hz stereo.
     */
    private String media(String name, long videoDurationUs, int audioSamples) {
        String path = new File(context.getCacheDir(), name).getPath();
        if (videoDurationUs > 0) {
            MediaFormat video = MediaFormat.createVideoFormat("video/avc", 64, 64);
            video.setLong(MediaFormat.KEY_DURATION, videoDurationUs);
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), video, VIDEO);
        }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path),
                MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), pcm(audioSamples, 0x200));
        return path;
    }

    /**
     * Builds samples count 16-bit little-endian samples that all hold value. For example, pcm(500,
     * 0x200) gives 1000 bytes, each pair being 0x00 then 0x02.
     */
    private static byte[] pcm(int samples, int value) {
        byte[] bytes = new byte[samples * 2];
        for (int i = 0; i < bytes.length; i += 2) {
            bytes[i] = (byte) value;
            bytes[i + 1] = (byte) (value >> 8);
        }
        return bytes;
    }

    private GlTranscodePara para(String input) {
        GlTranscodePara para = new GlTranscodePara(context);
        para.setInputFilePaths(Collections.singletonList(input));
        para.setOutFilePath(out.getPath());
        para.setTransProgressCallBack(progress -> { });
        return para;
    }

    private void assertOut(byte[] audio) throws Exception {
        byte[] expected = new byte[audio.length + VIDEO.length];
        System.arraycopy(audio, 0, expected, 0, audio.length);
        System.arraycopy(VIDEO, 0, expected, audio.length, VIDEO.length);
        assertArrayEquals(expected, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void theVideosOwnSoundIsReencodedAtTheOriginalVolume() throws Exception {
        GlTranscodePara para = para(media("clip.mp4", 1000000, 500));
        // An origin volume of 0.5 halves each sample, turning 0x200 into 0x100.
        para.setOriginVolume(0.5f);
        assertTrue(GLTranscodingAPI.getInstance().VODProcess(para));
        // The clip's own 500 samples, halved, then the video bytes.
        assertOut(pcm(500, 0x100));
    }

    @Test
    public void shortMusicIsLoopedToTheVideosLengthAtTheMusicVolume() throws Exception {
        GlTranscodePara para = para(media("clip2.mp4", 10000, 300));
        para.setTranMixAudio(new TranMixAudio());
        para.getTranMixAudio().filePath = media("song.m4a", 0, 250);
        // A music volume of 2 doubles the song's samples from 0x200 to 0x400. The output holds
        // only those music samples.
        para.setMusicVolume(2f);
        assertTrue(new GLTranscodingAPI().VODProcess(para));
        // 250 samples (500 bytes) last 2834 us: 10 ms takes three of them and a part, 882 samples
        assertOut(pcm(882, 0x400));
    }

    @Test
    public void aSongUsedAgainWithAShorterVideoIsLoopedToTheShorterLength() throws Exception {
        // The same song path is used twice. The first job loops it to 20 ms; the second, with a 10
        // ms clip, must still produce exactly the 882 samples of 10 ms, not the longer loop.
        String song = media("song2.m4a", 0, 250);
        GlTranscodePara longer = para(media("clip4.mp4", 20000, 300));
        longer.setTranMixAudio(new TranMixAudio());
        longer.getTranMixAudio().filePath = song;
        assertTrue(new GLTranscodingAPI().VODProcess(longer));
        GlTranscodePara para = para(media("clip5.mp4", 10000, 300));
        para.setTranMixAudio(new TranMixAudio());
        para.getTranMixAudio().filePath = song;
        para.setMusicVolume(2f);
        assertTrue(new GLTranscodingAPI().VODProcess(para));
        assertOut(pcm(882, 0x400));
    }

    @Test
    public void theSameMusicLoopedForALongVideoIsNotLoopedForAShortOne() throws Exception {
        // One TranMixAudio object is shared by both jobs. After it is looped for the 10 ms clip,
        // the 1 ms clip's output holds the song's own 250 samples once, not the 882 looped
        // samples.
        TranMixAudio music = new TranMixAudio();
        music.filePath = media("song4.m4a", 0, 250);
        GlTranscodePara longer = para(media("clip7.mp4", 10000, 300));
        longer.setTranMixAudio(music);
        assertTrue(new GLTranscodingAPI().VODProcess(longer));
        GlTranscodePara para = para(media("clip8.mp4", 1000, 300));
        para.setTranMixAudio(music);
        para.setMusicVolume(2f);
        assertTrue(new GLTranscodingAPI().VODProcess(para));
        assertOut(pcm(250, 0x400));
    }

    @Test
    public void aJobWhoseMusicHasNoFileTakesNoMusicFromTheJobBefore() throws Exception {
        GLTranscodingAPI api = new GLTranscodingAPI();
        GlTranscodePara first = para(media("clip9.mp4", 1000, 300));
        first.setTranMixAudio(new TranMixAudio());
        first.getTranMixAudio().filePath = media("song5.m4a", 0, 250);
        assertTrue(api.VODProcess(first));
        GlTranscodePara para = para(media("clip10.mp4", 1000, 300));
        para.setTranMixAudio(new TranMixAudio());
        // This second job's music has no file path. Its output holds no audio bytes at all,
        // neither the first job's song nor the clip's own sound, only the video samples.
        assertTrue(api.VODProcess(para));
        assertOut(new byte[0]);
    }

    @Test
    public void aMusicJobWhoseDecodedSongIsGoneIsReportedFailed() {
        GlTranscodePara para = para(media("clip6.mp4", 1000, 300));
        para.setTranMixAudio(new TranMixAudio());
        para.getTranMixAudio().filePath = media("song3.m4a", 0, 250);
        // the cache is cleared while the song decodes, so its PCM cannot be read back
        para.setTransProgressCallBack(progress -> {
            // The progress callback deletes every .pcm file in the cache directory as the job
            // reports progress.
            for (File pcm : context.getCacheDir().listFiles((dir, name) -> name.endsWith(".pcm"))) {
                pcm.delete();
            }
        });
        assertFalse(new GLTranscodingAPI().VODProcess(para));
    }

    @Test
    public void aJobWithoutInputOutputOrVideoIsRefused() {
        // An audio-only input, an empty input list, and a valid clip with no output path are each
        // refused.
        GlTranscodePara para = para(media("sound.m4a", 0, 10));
        assertFalse(new GLTranscodingAPI().VODProcess(para));
        para.setInputFilePaths(new ArrayList<>());
        assertFalse(new GLTranscodingAPI().VODProcess(para));
        para.setInputFilePaths(Collections.singletonList(media("clip3.mp4", 1000, 10)));
        para.setOutFilePath(null);
        assertFalse(new GLTranscodingAPI().VODProcess(para));
    }
}
