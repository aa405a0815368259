/*
 * Stitches a list of input videos into one MPEG-4 file and gives it one audio track. Depending on
 * the parameters, that track is background music looped or cut to the video length, the inputs'
 * own audio at a changed volume, or the inputs' audio handed to the composer's joinVideoWithAudio.
 * VODProcess runs the steps in a fixed order. prepareTrans sums the input durations and creates
 * the muxer with its video track. An audio method then encodes PCM and starts the muxer once the
 * encoder reports its output format. The composer writes video, and stopTrans closes the muxer.
 * All steps share state through instance fields, so overlapping runs on one instance would
 * overwrite each other's muxer and paths.
 */
package com.netease.glav.trancode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.netease.glav.utils.DLog;
import com.netease.glav.utils.MD5Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * <p> Define GLTranscodingAPI class.</p>
 * <p> Transcoding is a class used for transcode audio and video.</p>
 */
public class GLTranscodingAPI {

    /**
     * Shared instance created lazily by getInstance. The public constructor still allows separate
     * instances.
     */
    public static GLTranscodingAPI sInstance;
    private final String TAG = "GLTranscodingAPI";

    private MediaMuxer mMuxer;
    /**
     * Sum of every input's video duration. It is the cut length for the music, the target for
     * looping it and the denominator of the progress value.
     */
    private long mTotalVideoDurationUs;
    /**
     * Filled by muxer.addTrack when the audio encoder reports its output format. It is read only
     * by writeSampleData in the same encode loop.
     */
    int mAudioTrackIndex = 0;
    int mVideoTrackIndex = 0;
    GlTranscodePara mGlTranscodePara;
    VideoComposer videoComposer;

    /**
     * Stays null when no music file was decoded, which makes mixMusic return without encoding
     * anything.
     */
    String mMusicDecodeFilePath;
    /**
     * Only read when handleMusic has marked the music as short, so a stale value from an earlier
     * run is never used.
     */
    String mShortMusicDecodeFilePath;
    /**
     * Set by any audio step that hits an IOException. It is the only thing VODProcess's result
     * depends on after preparation succeeds.
     */
    private boolean mAudioFailed;

    public GLTranscodingAPI() {
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * creating an instance.
     */
    public static GLTranscodingAPI getInstance() {
        if (sInstance == null) {
            synchronized (GLTranscodingAPI.class) {
                if (sInstance == null) {
                    sInstance = new GLTranscodingAPI();
                }
            }
        }
        return sInstance;
    }


    /**
     * Process the video.
     *
     */
    public boolean VODProcess(GlTranscodePara paras) {

        // These resets let a reused instance start clean, since an earlier run may have failed or
        // decoded music.
        mGlTranscodePara = paras;
        mAudioFailed = false;
        mMusicDecodeFilePath = null;

        // A null or empty input list, or a missing output path, fails before any muxer or temp
        // file is created.
        if (mGlTranscodePara.getInputFilePaths() == null || paras.getInputFilePaths().size() == 0) {

            return false;
        }

        if (mGlTranscodePara.getOutFilePath() == null) {
            return false;
        }
        long start = System.currentTimeMillis();
        try {

            // Any exception here, including one from a null muxer in addTrack, turns into a false
            // result.
            prepareTrans();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        long end = System.currentTimeMillis();
        DLog.i(TAG, "prepare cost time:" + (end - start));

        // The composer shares this muxer and the video track index, so video and audio samples
        // land in the same file.
        videoComposer = new VideoComposer(mGlTranscodePara.getInputFilePaths(),
                mMuxer, mVideoTrackIndex, mTotalVideoDurationUs,mGlTranscodePara.getContext());
        // The music path decodes the music to PCM, encodes it as the only audio track, then joins
        // video. The inputs' own audio is not used in this branch.
        if (mGlTranscodePara.getTranMixAudio() != null) {

            handleMusic();
            mixMusic();
            videoComposer.joinVideo(mGlTranscodePara.getTransProgressCallBack());
        } else {

            // The float 1.0f compares exactly equal to 1.0, so only the default volume takes the
            // pass-through path; even 0.99 is re-encoded through the mixer.
            if(mGlTranscodePara.getOriginVolume() == 1.0) {

                videoComposer.joinVideoWithAudio(mGlTranscodePara.getTransProgressCallBack());
            }else{

                mixOrignalAudio();
                videoComposer.joinVideo(mGlTranscodePara.getTransProgressCallBack());

            }
        }

        // Runs even if an audio step failed, so the muxer is always stopped and released after the
        // composer.
        stopTrans();

        // Video problems are not reported here; only an audio IOException makes the result false.
        return !mAudioFailed;
    }


    /**
     * Decodes the music file to raw PCM no longer than the video. If the music is shorter, it
     * builds a second PCM file that repeats it until it covers the full video length.
     */
    public void handleMusic() {

        if (mGlTranscodePara.getTranMixAudio().filePath == null) {

            return;
        }


        Context context = mGlTranscodePara.getContext();
        // The name comes from the MD5 of the music path, so the same music file always decodes to
        // the same temp file.
        mMusicDecodeFilePath = TranscodeUtils.getTempPath(context) + MD5Util.getMD5Str(mGlTranscodePara.getTranMixAudio().filePath) + ".pcm";
        AudioDecoder.RawAudioInfo rawAudioInfo;
        try {

            // Cuts from 0 to the total video length; rawAudioInfo reports the real decoded
            // duration and byte size.
            rawAudioInfo = AudioDecoder.createDefualtDecoder(mGlTranscodePara.getTranMixAudio().filePath)
                    .cutAudioDecodeToFile(mMusicDecodeFilePath,
                            0,
                            mTotalVideoDurationUs,
                            mGlTranscodePara.getTransProgressCallBack());

            mGlTranscodePara.getTranMixAudio().isShortMusic = false;
            if (rawAudioInfo.realDurationUs < mTotalVideoDurationUs) {

                mGlTranscodePara.getTranMixAudio().isShortMusic = true;
                mShortMusicDecodeFilePath = TranscodeUtils.getTempPath(context) + MD5Util.getMD5Str(mGlTranscodePara.getTranMixAudio().filePath) + "2.pcm";
                RandomAccessFile totalFIleAccess = new RandomAccessFile(mShortMusicDecodeFilePath, "rw");
                // Truncation keeps leftover bytes from a longer earlier run out of the looped
                // file.
                totalFIleAccess.setLength(0);
                long totalDuration = rawAudioInfo.realDurationUs;
                // totalDuration starts one copy ahead: after k full copies it equals (k+1) times
                // the real duration. Example: real 3 s, video 7 s gives two copies (6 s written)
                // and exits at 9 s. A fresh RandomAccessFile starts at offset 0, so each copy
                // begins at the start of the decoded file.
                for (; totalDuration < mTotalVideoDurationUs; ) {

                    RandomAccessFile tmpFile = new RandomAccessFile(mMusicDecodeFilePath, "rw");
                    int length = (int) tmpFile.length();
                    TranscodeUtils.copyData(tmpFile, totalFIleAccess, length);
                    tmpFile.close();

                    totalDuration += rawAudioInfo.realDurationUs;

                }

                // Subtracting the extra copy gives the time still missing; in the 3 s and 7 s
                // example, 7 - (9 - 3) = 1 s.
                long remainDuration = mTotalVideoDurationUs - ((totalDuration) - rawAudioInfo.realDurationUs);
                // Converts the missing time to bytes by proportion. Example: 1 s out of 3 s with
                // 300000 bytes gives 100000 bytes copied from the start of the decoded music.
                int Remainsize = (int) ((1.0f * rawAudioInfo.size * remainDuration) / rawAudioInfo.realDurationUs);
                RandomAccessFile tmpFile = new RandomAccessFile(mMusicDecodeFilePath, "rw");
                TranscodeUtils.copyData(tmpFile, totalFIleAccess, Remainsize);
                tmpFile.close();
                totalFIleAccess.close();

                DLog.i(TAG, "realDurationUs:" + rawAudioInfo.realDurationUs + "size:" + rawAudioInfo.size + "remainDurationUs:" + remainDuration + "remainSize:" + Remainsize);

            }

        } catch (IOException e) {
            e.printStackTrace();
            mAudioFailed = true;
        }
    }

    /**
     * Feeds the chosen PCM file through the single-source volume mixer into the codec and writes
     * its output as the audio track. The muxer is started from inside this loop, so this must
     * finish before the composer writes video samples.
     */
    public void mixMusic() {

        if (mMusicDecodeFilePath == null) {
            return;
        }

        FileInputStream inputStream = null;
        try {
            // Uses the looped file only when handleMusic found the music shorter than the video.
            inputStream = new FileInputStream(mGlTranscodePara.getTranMixAudio().isShortMusic ? mShortMusicDecodeFilePath : mMusicDecodeFilePath);

            // timestamp of the last sample written to the muxer
            long presentationTimeUs = -1;

            byte[] indata = new byte[4096];

            int TIMEOUT_USEC = 10000;

            MediaCodec.BufferInfo outInfo = new MediaCodec.BufferInfo();

            long writedSize = 0;
            // timestamp of the next input buffer queued to the encoder
            long presentationTimeUsAfter = 0;

            // This codec is fed PCM and its output goes to the muxer, so it acts as the audio
            // encoder here.
            MediaCodec encCodec = TranscodeUtils.createACCAudioDecoder();
            encCodec.start();
            ByteBuffer[] encInputBuffers = encCodec.getInputBuffers();
            ByteBuffer[] encOutputBuffers = encCodec.getOutputBuffers();
            boolean encoderInputEOS = false;
            boolean encoderOutputEOS = false;
            boolean encoderInputEOSEnqueued = false;
            // One source with the music volume; bytesList always holds just the current chunk.
            MultiAudioMixer mMultiAudioMixer = MultiAudioMixer.createSingleAudioWithVolume(mGlTranscodePara.getMusicVolume());
            byte[][] bytesList = new byte[1][];
            byte[] rawBytes;
            for (; !encoderOutputEOS; ) {


                if (!encoderInputEOSEnqueued) {

                    // Input stops being offered once the end-of-stream buffer is queued, but
                    // output is still drained until the codec signals its own end.
                    int index = encCodec.dequeueInputBuffer(TIMEOUT_USEC);
                    if (index >= 0) {

                        ByteBuffer buffer = encInputBuffers[index];
                        buffer.clear();
                        int size = buffer.remaining();

                        // The read size follows the encoder input buffer, so one read fills
                        // exactly one buffer. A short read passes only the bytes read to the
                        // mixer.
                        if (size != indata.length) {

                            indata = new byte[size];
                        }

                        if (!encoderInputEOS) {

                            int readsize = 0;

                            readsize = inputStream.read(indata);
                            indata = readsize > 0 && readsize < size ? java.util.Arrays.copyOf(indata, readsize) : indata;
                            if (readsize == -1) {

                                encoderInputEOS = true;
                            }
                        }

                        // An empty buffer with the end-of-stream flag tells the codec no more PCM
                        // will come.
                        if (encoderInputEOS) {

                            encCodec.queueInputBuffer(index,
                                    0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            encoderInputEOSEnqueued = true;

                        } else {


                            bytesList[0] = indata;
                            rawBytes = mMultiAudioMixer.mixRawAudioBytes(bytesList);
                            buffer.put(rawBytes);
                            writedSize += rawBytes.length;
                            encCodec.queueInputBuffer(index, 0, rawBytes.length, presentationTimeUsAfter, 0);
                            // The next timestamp comes from total bytes written. Example: after
                            // 8192 bytes, 8192 / 2 * 1000000 / 88200 gives 46439 us.
                            presentationTimeUsAfter = (long) (writedSize / 2.0 * 1000000 / 88200);

                        }
                    }
                }


                // Drained on every pass, even when no input buffer was free, so the codec does not
                // stall with full output.
                int outIndex = encCodec.dequeueOutputBuffer(outInfo, TIMEOUT_USEC);
                if (outIndex >= 0) {
                    if ((outInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Simply ignore codec config buffers.
                        DLog.i(TAG, "audio encoder: codec config buffer");
                        encCodec.releaseOutputBuffer(outIndex, false);
                    } else {
                        if (outInfo.size != 0) {

                            ByteBuffer outDataBuf = encOutputBuffers[outIndex];
                            outDataBuf.position(outInfo.offset);
                            outDataBuf.limit(outInfo.offset + outInfo.size);
                            DLog.i(TAG, " audioTimeUs:" + presentationTimeUsAfter + "presentationTimeUs:" + outInfo.presentationTimeUs);
                            // Maps audio encoding onto 30 to 80 percent. Example: a sample halfway
                            // through the video reports 55.
                            mGlTranscodePara.getTransProgressCallBack().progress((int) (outInfo.presentationTimeUs * 50 / mTotalVideoDurationUs + 30));
                            // MediaMuxer needs increasing timestamps. Samples that do not move
                            // forward are logged and dropped; the start value of -1 lets a sample
                            // at 0 pass.
                            if (presentationTimeUs < outInfo.presentationTimeUs) {
                                // write encoded data to muxer
                                mMuxer.writeSampleData(mAudioTrackIndex, outDataBuf, outInfo);
                                presentationTimeUs = outInfo.presentationTimeUs;
                            } else {
                                DLog.e(TAG, "error sample! its presentationTimeUs should not lower than before.");
                            }
                        }
                        // Every non-config output buffer goes back to the codec, written or not,
                        // so the codec can reuse it.
                        encCodec.releaseOutputBuffer(outIndex, false);
                        if ((outInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                            encoderOutputEOS = true;

                        }
                    }

                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                    encOutputBuffers = encCodec.getOutputBuffers();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    MediaFormat outputFormat = encCodec.getOutputFormat();
                    // Adding the track and starting here means the video track from prepareTrans
                    // and this audio track are the muxer's full set of tracks; no track can be
                    // added after start.
                    mAudioTrackIndex = mMuxer.addTrack(outputFormat);
                    mMuxer.start();

                }
            }

            // Reached only when the codec signals end of output.
            inputStream.close();
            encCodec.stop();
            encCodec.release();
        } catch (IOException e) {
            DLog.e(TAG, "error mix music ");
            // The method logs and flags the failure; VODProcess still goes on to join the video.
            mAudioFailed = true;
            return;
        }
    }

    /**
     * Has the composer write the inputs' own audio as one concatenated PCM file, then encodes it
     * at originVolume with the same input, output and muxer steps as mixMusic.
     */
    public void mixOrignalAudio(){

        try {

            // A name based on the current time keeps each run's mixed PCM in its own file.
            String mOrignalMixedPCMPath = TranscodeUtils.getTempPath(mGlTranscodePara.getContext()) + System.currentTimeMillis() + ".pcm";
            videoComposer.joinAudio(mGlTranscodePara.getInputFilePaths(), mOrignalMixedPCMPath);


            File mixedPcmFile = new File(mOrignalMixedPCMPath);
            FileInputStream inputStream = new FileInputStream(mixedPcmFile);

            byte[] indata = new byte[4096];

            // Scales the original audio by originVolume, which is known not to be exactly 1.0 on
            // this path.
            MultiAudioMixer mMultiAudioMixer = MultiAudioMixer.createSingleAudioWithVolume(mGlTranscodePara.getOriginVolume());
            byte[][] bytesList = new byte[1][];
            byte[] rawBytes;

            MediaCodec encCodec = TranscodeUtils.createACCAudioDecoder();
            encCodec.start();
            ByteBuffer[] encInputBuffers = encCodec.getInputBuffers();
            ByteBuffer[] encOutputBuffers = encCodec.getOutputBuffers();

            MediaCodec.BufferInfo outInfo = new MediaCodec.BufferInfo();

            boolean encoderInputEOS = false;
            boolean encoderOutputEOS = false;
            boolean encoderInputEOSEnqueued = false;
            // timestamp of the last sample written to the muxer
            long presentationTimeUs = -1;
            long writedSize = 0;
            // timestamp of the next input buffer queued to the encoder
            long presentationTimeUsAfter = 0;
            int TIMEOUT_USEC = 10000;
            for (; !encoderOutputEOS; ) {


                if (!encoderInputEOSEnqueued) {

                    int index = encCodec.dequeueInputBuffer(TIMEOUT_USEC);
                    if (index >= 0) {

                        ByteBuffer buffer = encInputBuffers[index];
                        buffer.clear();
                        int size = buffer.remaining();

                        if (size != indata.length) {

                            indata = new byte[size];
                        }

                        if (!encoderInputEOS) {

                            int readsize = 0;
                            readsize = inputStream.read(indata);
                            indata = readsize > 0 && readsize < size ? java.util.Arrays.copyOf(indata, readsize) : indata;
                            if (readsize == -1) {

                                encoderInputEOS = true;
                            }
                        }

                        if (encoderInputEOS) {

                            encCodec.queueInputBuffer(index,
                                    0, 0, 0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            encoderInputEOSEnqueued = true;

                        } else {

                            //写入拼接后的pcm数据
                            if (!encoderInputEOS) {

                                bytesList[0] = indata;
                                rawBytes = mMultiAudioMixer.mixRawAudioBytes(bytesList);
                                buffer.put(rawBytes);
                                writedSize += rawBytes.length;
                                encCodec.queueInputBuffer(index, 0, rawBytes.length, presentationTimeUsAfter, 0);

                            }
                            // Same byte-count-to-timestamp rule as in mixMusic, applied after each
                            // queued chunk.
                            presentationTimeUsAfter = (long) (writedSize / 2.0 * 1000000 / 88200);
                        }
                    }
                }


                int outIndex = encCodec.dequeueOutputBuffer(outInfo, TIMEOUT_USEC);
                if (outIndex >= 0) {
                    if ((outInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        // Simply ignore codec config buffers.
                        DLog.i(TAG, "audio encoder: codec config buffer");
                        encCodec.releaseOutputBuffer(outIndex, false);
                    } else {
                        if (outInfo.size != 0) {

                            ByteBuffer outDataBuf = encOutputBuffers[outIndex];
                            outDataBuf.position(outInfo.offset);
                            outDataBuf.limit(outInfo.offset + outInfo.size);
                            // Reports progress on the same 30 to 80 percent scale as mixMusic.
                            mGlTranscodePara.getTransProgressCallBack().progress((int) (outInfo.presentationTimeUs * 50 / mTotalVideoDurationUs + 30));
                            if (presentationTimeUs < outInfo.presentationTimeUs) {
                                // write encoded data to muxer
                                mMuxer.writeSampleData(mAudioTrackIndex, outDataBuf, outInfo);
                                presentationTimeUs = outInfo.presentationTimeUs;
                            } else {
                                DLog.e(TAG, "error sample! its presentationTimeUs should not lower than before.");
                            }
                        }
                        encCodec.releaseOutputBuffer(outIndex, false);

                        if ((outInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {

                            encoderOutputEOS = true;

                        }
                    }

                } else if (outIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {

                    encOutputBuffers = encCodec.getOutputBuffers();
                } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

                    MediaFormat outputFormat = encCodec.getOutputFormat();
                    // As in mixMusic, the muxer starts once the encoder format is known.
                    mAudioTrackIndex = mMuxer.addTrack(outputFormat);
                    mMuxer.start();

                }

            }

            inputStream.close();
            encCodec.stop();
            encCodec.release();


        }catch(IOException e){
            // No log here; only the flag tells VODProcess that the audio failed.
            mAudioFailed = true;
        }
    }

    /**
     * Opens each input only to read its video track format and duration. It then creates the
     * MPEG-4 muxer and adds one video track.
     */
    public void prepareTrans() {

        List<String> inputFilePaths = mGlTranscodePara.getInputFilePaths();
        //先添加视频轨
        mTotalVideoDurationUs = 0;
        MediaFormat newFormat = null;
        for (String path : inputFilePaths) {

            MediaExtractor extractor = new MediaExtractor();
            try {
                // A failure here is only printed; the next steps still run on the extractor.
                extractor.setDataSource(path);
            } catch (Exception e) {
                e.printStackTrace();
            }
            int mTrackIndex = TranscodeUtils.selectTrack(extractor, "video/");
            if (mTrackIndex < 0) {
                DLog.e(TAG, "No video track found in " + path);
            } else {
                extractor.selectTrack(mTrackIndex);
                // Each pass overwrites newFormat, so the muxer's video track takes the format of
                // the last input that has a video track.
                newFormat = extractor.getTrackFormat(mTrackIndex);
            }

            long videoDurationUs = newFormat.getLong(MediaFormat.KEY_DURATION);
            DLog.i(TAG, "videoDurationUs:" + videoDurationUs);

            // Example: inputs of 4 s and 6 s give a total of 10000000 us.
            mTotalVideoDurationUs += videoDurationUs;

            extractor.release();
        }
        DLog.i(TAG, "totalDurationUs:" + mTotalVideoDurationUs);

        try {
            mMuxer = new MediaMuxer(mGlTranscodePara.getOutFilePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Must happen before any muxer start; the audio encode loops start the muxer later.
        mVideoTrackIndex = mMuxer.addTrack(newFormat);

    }

    /**
     * Called once at the end of VODProcess. Setting the field to null after release keeps a second
     * call from stopping the muxer again.
     */
    public void stopTrans() {

        if (mMuxer != null) {

            try {
                // Any exception from stop or release is logged and not passed on, so VODProcess's
                // result does not change.
                mMuxer.stop();
                mMuxer.release();
                mMuxer = null;
            } catch (Exception e) {

                DLog.e(TAG, "Muxer close error. No data was written");
            }
        }
    }

}
