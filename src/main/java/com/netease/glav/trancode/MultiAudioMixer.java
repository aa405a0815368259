package com.netease.glav.trancode;

/**
 * Mixes 16-bit little-endian PCM: the sum of the tracks' samples, times the volume, clipped.
 */
public class MultiAudioMixer {

    private final float volume;

    private MultiAudioMixer(float volume) {
        this.volume = volume;
    }

    public static MultiAudioMixer createSingleAudioWithVolume(float volume) {
        return new MultiAudioMixer(volume);
    }

    public byte[] mixRawAudioBytes(byte[][] bytesList) {
        byte[] out = new byte[bytesList[0].length];
        for (int i = 0; i + 1 < out.length; i += 2) {
            int sum = 0;
            for (byte[] bytes : bytesList) {
                sum += (short) ((bytes[i] & 0xff) | (bytes[i + 1] << 8));
            }
            int sample = Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(sum * volume)));
            out[i] = (byte) sample;
            out[i + 1] = (byte) (sample >> 8);
        }
        return out;
    }
}
