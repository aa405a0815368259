package com.netease.mkey.ui;

/**
 * Runnable that hands a stored message string to the activity's handleMessage. onCreate posts it
 * 300 ms late for text taken from the launch intent.
 */
class NtSecActivity$3 implements Runnable {
    final NtSecActivity activity;
    final String message;

    NtSecActivity$3(NtSecActivity activity, String message) {
        this.activity = activity;
        this.message = message;
    }

    @Override
    public void run() {
        activity.handleMessage(message);
    }
}
