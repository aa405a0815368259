/*
 * A process-wide singleton that lazily creates one TextToSpeech on the application context and
 * speaks the prompt string for a motion id. The latest requested text waits in pending until the
 * engine is ready, so only the newest prompt is spoken, and QUEUE_FLUSH cuts off anything still
 * playing. Every method locks the instance, including the speak that runs from the init callback.
 */
package com.netease.epay.sdk.face.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.netease.epay.sdk.face.R;

/**
 * Speaks the prompt of the action the liveness page asks for, by its id: blink=0, openMouth=1,
 * headShake=2, nod=3.
 */
public class VoicePrompt {
    public static final int[] PROMPTS = {R.string.epaysdk_motion_blink, R.string.epaysdk_motion_mouth,
            R.string.epaysdk_motion_shake, R.string.epaysdk_motion_nod};
    private static final VoicePrompt INSTANCE = new VoicePrompt();
    private TextToSpeech tts;
    private String pending;

    public static VoicePrompt getInstance() {
        return INSTANCE;
    }

    public synchronized void play(Context context, int motion) {
        // motion must be between 0 and 3; any other value throws ArrayIndexOutOfBoundsException.
        pending = context.getString(PROMPTS[motion]);
        if (tts == null) {
            // the first prompt is spoken once the engine is ready
            tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    speak();
                }
            });
        } else {
            speak();
        }
    }

    private synchronized void speak() {
        if (pending != null) {
            tts.speak(pending, TextToSpeech.QUEUE_FLUSH, null, "motion");
            pending = null;
        }
    }

    public synchronized void stop() {
        pending = null;
        if (tts != null) {
            tts.stop();
        }
    }
}
