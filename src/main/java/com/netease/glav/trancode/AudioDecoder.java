package com.netease.glav.trancode;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Decodes a file's audio track to 16-bit PCM.
 */
public class AudioDecoder {

    private static final int TIMEOUT_USEC = 10000;
    private final String mPath;

    private AudioDecoder(String path) {
        mPath = path;
    }

    public static AudioDecoder createDefualtDecoder(String path) {
        return new AudioDecoder(path);
    }

    /**
     * Decodes startUs to endUs into outPath; progress goes to 30.
     */
    public RawAudioInfo cutAudioDecodeToFile(String outPath, long startUs, long endUs, TransProgressCallBack callBack) throws IOException {
        try (FileOutputStream out = new FileOutputStream(outPath)) {
            return decode(out, startUs, endUs, callBack);
        }
    }

    RawAudioInfo decode(OutputStream out, long startUs, long endUs, TransProgressCallBack callBack) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(mPath);
            int track = TranscodeUtils.selectTrack(extractor, "audio/");
            if (track < 0) {
                throw new IOException("No audio track in " + mPath);
            }
            extractor.selectTrack(track);
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            MediaFormat format = extractor.getTrackFormat(track);
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            RawAudioInfo info = new RawAudioInfo();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            boolean inputEOS = false;
            while (true) {
                int index = inputEOS ? -1 : codec.dequeueInputBuffer(TIMEOUT_USEC);
                if (index >= 0) {
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    int size = extractor.readSampleData(buffer, 0);
                    long timeUs = extractor.getSampleTime();
                    if (size < 0 || timeUs > endUs) {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputEOS = true;
                    } else {
                        codec.queueInputBuffer(index, 0, size, timeUs, 0);
                        extractor.advance();
                        if (callBack != null) {
                            callBack.progress((int) ((timeUs - startUs) * 30 / (endUs - startUs)));
                        }
                    }
                }
                int outIndex = codec.dequeueOutputBuffer(bufferInfo, TIMEOUT_USEC);
                if (outIndex >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(outIndex);
                    byte[] pcm = new byte[bufferInfo.size];
                    buffer.position(bufferInfo.offset);
                    buffer.get(pcm);
                    out.write(pcm);
                    info.size += pcm.length;
                    codec.releaseOutputBuffer(outIndex, false);
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        break;
                    }
                }
            }
            if (info.size == 0) {
                throw new IOException("No audio decoded from " + mPath);
            }
            MediaFormat pcmFormat = codec.getOutputFormat();
            info.realDurationUs = info.size * 1000000 / (2L * pcmFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    * pcmFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            return info;
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    public static class RawAudioInfo {
        // bytes of PCM written
        public long size;
        public long realDurationUs;
    }
}
