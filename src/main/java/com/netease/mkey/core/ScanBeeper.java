/*
 * Gives scan feedback by playing a short bundled sound and by vibrating the device. The
 * constructor prepares a single MediaPlayer only when the ringer is in normal mode. playBeep
 * replays that player, and onError may discard it. playBeep, vibrate and onError synchronize on
 * the instance, so playBeep does not start a player that onError has just discarded.
 */
package com.netease.mkey.core;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.netease.mkey.R;

import java.io.IOException;

public final class ScanBeeper implements MediaPlayer.OnErrorListener {

    private final Activity activity;
    private MediaPlayer mediaPlayer;
    private boolean soundEnabled;

    public ScanBeeper(Activity activity) {
        this.activity = activity;
        this.mediaPlayer = null;
        AudioManager audioService = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // In silent or vibrate ringer mode the sound stays off for the life of this object,
        // because the mode is not checked again.
        if (audioService.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            this.soundEnabled = true;
        } else {
            this.soundEnabled = false;
        }
        if (soundEnabled && mediaPlayer == null) {
            // The volume keys then adjust the music stream that the beep plays on.
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
            mediaPlayer = createPlayer(activity);
        }
    }

    private MediaPlayer createPlayer(Context activity) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setOnErrorListener(this);
        AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.ntes_ps_qrscanner__shutter);
        try {
            mediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
            file.close();
            mediaPlayer.setVolume(0.2f, 0.2f);
            // Prepared synchronously here, so playBeep only has to seek and start.
            mediaPlayer.prepare();
            return mediaPlayer;
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        } catch (IllegalStateException ex) {
            Logger.logException(ex);
            return recreatePlayer(activity, mediaPlayer);
        }
    }

    /**
     * Releases the given player and builds a fresh one from the same raw resource at the same
     * volume.
     */
    private MediaPlayer recreatePlayer(Context activity, MediaPlayer mediaPlayer) {
        MediaPlayer temp = mediaPlayer;
        try {
            mediaPlayer.release();
            temp = null;
            temp = new MediaPlayer();
            temp.reset();
            AssetFileDescriptor file = activity.getResources().openRawResourceFd(R.raw.ntes_ps_qrscanner__shutter);
            temp.setDataSource(file.getFileDescriptor(), file.getStartOffset(),
                    file.getLength());
            file.close();
            temp.setVolume(0.2f, 0.2f);
            temp.prepare();
            return temp;
        } catch (Exception e) {
            Logger.logException(e);
            return temp;
        }
    }

    public synchronized void playBeep() {
        if (soundEnabled && mediaPlayer != null) {
            // Rewinding first lets each call replay the whole sound, even right after an earlier
            // beep.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
        }
    }

    public synchronized void vibrate() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator == null) {
            return;
        }
        try {
            // Vibrates for 200 milliseconds; a denied permission is ignored.
            vibrator.vibrate(200);
        } catch (SecurityException e) {
            // empty
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {
        // Error 100 (server died) keeps the player; any other error discards it.
        if (what != 100) {
            mp.release();
            mediaPlayer = null;
        }
        // Returning true tells MediaPlayer that the error has been handled.
        return true;
    }

}
