package com.netease.glav.trancode;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.netease.glav.utils.DLog;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Joins the input videos one after another into the muxer, copying their encoded samples.
 */
public class VideoComposer {

    private static final String TAG = "VideoComposer";
    private final List<String> mInputPaths;
    private final MediaMuxer mMuxer;
    private final int mVideoTrackIndex;
    private final long mTotalVideoDurationUs;

    public VideoComposer(List<String> inputPaths, MediaMuxer muxer, int videoTrackIndex, long totalVideoDurationUs, Context context) {
        mInputPaths = inputPaths;
        mMuxer = muxer;
        mVideoTrackIndex = videoTrackIndex;
        mTotalVideoDurationUs = totalVideoDurationUs;
    }

    /**
     * The video tracks only (the audio track, if any, is written already); progress 80 to 100.
     */
    public void joinVideo(TransProgressCallBack callBack) {
        join(callBack, false);
    }

    /**
     * The video tracks and their own audio, unchanged; progress 0 to 100.
     */
    public void joinVideoWithAudio(TransProgressCallBack callBack) {
        join(callBack, true);
    }

    /**
     * Decodes the inputs' audio one after another into one PCM file.
     */
    public void joinAudio(List<String> inputPaths, String outPcmPath) throws IOException {
        try (FileOutputStream out = new FileOutputStream(outPcmPath)) {
            for (String path : inputPaths) {
                AudioDecoder.createDefualtDecoder(path).decode(out, 0, Long.MAX_VALUE, null);
            }
        }
    }

    private void join(TransProgressCallBack callBack, boolean withAudio) {
        int audioTrackIndex = -1;
        if (withAudio) {
            MediaFormat audioFormat = trackFormat(mInputPaths.get(0), "audio/");
            if (audioFormat != null) {
                audioTrackIndex = mMuxer.addTrack(audioFormat);
            }
        }
        try {
            mMuxer.start();
        } catch (IllegalStateException e) {
            DLog.i(TAG, "muxer started by the audio encoder");
        }
        int progressStart = withAudio ? 0 : 80;
        long offsetUs = 0;
        for (String path : mInputPaths) {
            MediaExtractor extractor = new MediaExtractor();
            try {
                extractor.setDataSource(path);
                int video = TranscodeUtils.selectTrack(extractor, "video/");
                if (video < 0) {
                    continue;
                }
                copyTrack(extractor, video, mVideoTrackIndex, offsetUs, callBack, progressStart);
                int audio = TranscodeUtils.selectTrack(extractor, "audio/");
                if (audioTrackIndex >= 0 && audio >= 0) {
                    copyTrack(extractor, audio, audioTrackIndex, offsetUs, null, 0);
                }
                offsetUs += extractor.getTrackFormat(video).getLong(MediaFormat.KEY_DURATION);
            } catch (IOException e) {
                DLog.e(TAG, "join error " + path);
            } finally {
                extractor.release();
            }
        }
    }

    private static MediaFormat trackFormat(String path, String mimePrefix) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            int track = TranscodeUtils.selectTrack(extractor, mimePrefix);
            return track < 0 ? null : extractor.getTrackFormat(track);
        } catch (IOException e) {
            return null;
        } finally {
            extractor.release();
        }
    }

    private void copyTrack(MediaExtractor extractor, int track, int muxerTrack, long offsetUs, TransProgressCallBack callBack, int progressStart) {
        extractor.selectTrack(track);
        ByteBuffer buffer = ByteBuffer.allocate(2 << 20);
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while ((info.size = extractor.readSampleData(buffer, 0)) >= 0) {
            info.offset = 0;
            info.presentationTimeUs = extractor.getSampleTime() + offsetUs;
            info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
            mMuxer.writeSampleData(muxerTrack, buffer, info);
            if (callBack != null) {
                callBack.progress((int) (progressStart + info.presentationTimeUs * (100 - progressStart) / mTotalVideoDurationUs));
            }
            buffer.clear();
            extractor.advance();
        }
        extractor.unselectTrack(track);
    }
}
