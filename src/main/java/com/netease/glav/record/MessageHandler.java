/*
 * Callback contract that reports record, preview, camera, audio, flash and capture events as
 * integer codes with an untyped payload. The codes are distinct values 1 through 9, so a switch on
 * what can tell them apart.
 */
package com.netease.glav.record;

public interface MessageHandler {

    static final int MSG_START_RECORD_FINISHED = 0x0005;

    static final int MSG_START_RECORD_ERROR = 0x0001;

    static final int MSG_START_CAMERA_ERROR = 0x0002;

    static final int MSG_START_AUDIO_ERROR = 0x0003;

    static final int MSG_START_PREVIEW_FINISHED = 0x0004;

    static final int MSG_STOP_RECORD_FINISHED = 0x0006;

    static final int MSG_SWITCH_CAMERA_FINISHED = 0x0007;

    static final int MSG_CAMERA_NOT_SUPPORT_FLASH = 0x0008;

    static final int MSG_START_CAPTURE_FINISHED = 0x0009;

    void handleMessage(int what, Object params);


}
