/*
 * Reads liveness-check settings from the launching intent, checks the license and model files in
 * the background, and opens the recognition screen once camera permission is granted.
 * onCreateSdkActivity parses difficulty, action sequence, timeout and hack threshold into fields
 * and disables the next button. The button is re-enabled only if the background check passes;
 * otherwise a dialog ends the face flow with FC01A0 or FC01A1. A next-button click asks for the
 * camera under request code 12, and onSDKPermissionGranted for that code packs the fields into a
 * bundle and starts FaceRecognizeStActivity.
 */
package com.netease.epay.sdk.face.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.brick.stface.util.LicenseUtil;
import com.netease.epay.brick.stface.util.ResultCodeUtil;
import com.netease.epay.sdk.base.api.ApiProxyManager;
import com.netease.epay.sdk.base.api.ISTFaceService;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.face.R;
import com.netease.epay.sdk.face.util.FaceExitUtil;
import com.netease.epay.sdk.face.util.FaceHandler;
import com.netease.epay.sdk.face.view.SdkFaceDialogHolder;
import com.sensetime.senseid.sdk.liveness.interactive.common.type.ResultCode;

public class FaceBeginStActivity extends FaceBeginBaseActivity {

    /**
     * Written on the background thread and then read in the runnable posted back to the UI thread.
     */
    private boolean livenessCode;
    private int detectLevel;
    private int[] actions;
    private int detectTimeout;
    private float hackThreshold;

    /**
     * Maps extra_difficulty without regard to case: EASY to 1, NORMAL to 2, HARD to 3 and HELL to
     * 4. A missing or unrecognised value gives 2, so "hard" becomes "HARD" and yields 3, while
     * "medium" yields 2.
     */
    private int parseLevel() {
        String difficultyStr = getIntent().getStringExtra("extra_difficulty");
        // Guards toUpperCase, which would throw on a missing extra.
        if (difficultyStr != null) {
            difficultyStr = difficultyStr.toUpperCase();
        }
        int difficulty = 2;
        if ("EASY".equals(difficultyStr)) {
            difficulty = 1;
        } else if ("NORMAL".equals(difficultyStr)) {
            difficulty = 2;
        } else if ("HARD".equals(difficultyStr)) {
            difficulty = 3;
        } else if ("HELL".equals(difficultyStr)) {
            difficulty = 4;
        }
        return difficulty;
    }

    /**
     * Splits extra_sequences on commas and maps each token by exact, case-sensitive match, so
     * "blink,nod" gives {0, 3}. A single unknown token discards the whole list and returns the
     * default {1, 3}, as does an empty or missing extra. Tokens are not trimmed, so "blink, nod"
     * also falls back to the default because " nod" matches no case.
     */
    private int[] parseSequences() {
        final String sequencesStr = getIntent().getStringExtra("extra_sequences");
        int[] resultSequences;
        if (!TextUtils.isEmpty(sequencesStr)) {
            final String[] sequenceStrings = sequencesStr.split(",");
            resultSequences = new int[sequenceStrings.length];
            for (int i = 0; i < sequenceStrings.length; i++) {
                switch (sequenceStrings[i]) {
                    case "blink":
                        resultSequences[i] = 0;
                        break;
                    case "openMouth":
                        resultSequences[i] = 1;
                        break;
                    case "headShake":
                        resultSequences[i] = 2;
                        break;
                    case "nod":
                        resultSequences[i] = 3;
                        break;
                    default:
                        return new int[] {1, 3};
                }
            }
        } else {
            resultSequences = new int[] {1, 3};
        }
        return resultSequences;
    }

    /**
     * Stores the parsed integer from extra_detectTimeout. An empty or missing extra gives 10, and
     * a non-integer gives 10 after being reported under EP0203. Any integer that parses, including
     * zero or a negative one, is kept as given.
     */
    private void parseDetectTimeout() {
        String timeout = getIntent().getStringExtra("extra_detectTimeout");
        if (!TextUtils.isEmpty(timeout)) {
            try {
                detectTimeout = Integer.parseInt(timeout);
            } catch (NumberFormatException e) {
                ExceptionUtil.handleException(e, "EP0203");
                detectTimeout = 10;
            }
        } else {
            detectTimeout = 10;
        }
    }

    /**
     * Follows the same pattern as parseDetectTimeout, with a default of 0.95f and the error code
     * EP0204.
     */
    private void parseHackThreshold() {
        String hackThresholdStr = getIntent().getStringExtra("extra_hackThreshold");
        if (!TextUtils.isEmpty(hackThresholdStr)) {
            try {
                hackThreshold = Float.parseFloat(hackThresholdStr);
            } catch (NumberFormatException e) {
                ExceptionUtil.handleException(e, "EP0204");
                hackThreshold = 0.95f;
            }
        } else {
            hackThreshold = 0.95f;
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        super.onCreateSdkActivity(savedInstanceState);

        // Without an intent the fields keep Java defaults: level 0, a null actions array, a
        // timeout of 0 and a threshold of 0.0f.
        if (getIntent() != null) {
            detectLevel = parseLevel();
            actions = parseSequences();
            parseDetectTimeout();
            parseHackThreshold();
        }

        // Keeps the user from starting detection before the file check has finished.
        setNextBtnEnable(false);
        // License and model files are checked off the main thread
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                livenessCode = LicenseUtil.checkLivenessFiles(getApplicationContext());
                // Button state and dialogs must be changed on the UI thread, so the result is
                // posted back there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (livenessCode) {
                            setNextBtnEnable(true);
                        } else {
                            setNextBtnEnable(false);
                            ResultCode resultCode;
                            String code;
                            // A missing license file reports FC01A0; when the license file is
                            // present, the failure is reported as a missing detection model,
                            // FC01A1.
                            if (!LicenseUtil.hasLicenseFile()) {
                                resultCode = ResultCode.STID_E_LICENSE_FILE_NOT_FOUND;
                                code = "FC01A0";
                            } else {
                                resultCode = ResultCode.STID_E_DETECTION_MODEL_FILE_NOT_FOUND;
                                code = "FC01A1";
                            }
                            // Copied into effectively final locals so the dialog's exit runnable
                            // can capture them.
                            final String failCode = code;
                            final String failMsg = ResultCodeUtil.getErrorMessage(FaceBeginStActivity.this, resultCode);
                            new SdkFaceDialogHolder(FaceBeginStActivity.this).showSingleButtonDialog(failCode, failMsg,
                                    getResources().getString(

                                            R.string.epaysdk_ok), new Runnable() {
                                                @Override
                                                public void run() {
                                                    FaceExitUtil.finishFace(FaceBeginStActivity.this, failCode, failMsg);
                                                }
                                            });
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onNextButtonClick() {
        // The FaceHandler is registered right before visit looks up ISTFaceService. That lookup
        // then requests the camera permission under request code 12.
        ApiProxyManager.get().register(ISTFaceService.class, new FaceHandler());
        ApiProxyManager.get().visit(ISTFaceService.class).requestSDKPermission(this, 12,
                "android.permission.CAMERA");
    }

    @Override
    protected void onSDKPermissionGranted(int requestCode) {
        super.onSDKPermissionGranted(requestCode);

        // Only 12, the code used in onNextButtonClick, leads on to recognition.
        if (12 == requestCode) {
            go2FaceRecognize();
        }
    }

    private void go2FaceRecognize() {
        Bundle data = new Bundle();
        data.putInt("extra_difficulty", detectLevel);
        data.putIntArray("extra_sequences", actions);
        // The int timeout is widened to long for the bundle.
        data.putLong("extra_detectTimeout", detectTimeout);
        data.putFloat("extra_hackThreshold", hackThreshold);

        Intent intent = new Intent(this, FaceRecognizeStActivity.class);
        intent.putExtras(data);
        startActivity(intent);
    }
}
