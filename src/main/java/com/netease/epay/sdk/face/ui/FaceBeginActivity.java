/*
 * Supplies the begin page's next action: each click builds a new FaceWebankHelper bound to this
 * page and starts the identity upload.
 */
package com.netease.epay.sdk.face.ui;

import com.netease.epay.sdk.face.util.FaceWebankHelper;

/**
 * Begin page of the "face" route: its next button uploads the identity and opens the face SDK.
 */
public class FaceBeginActivity extends FaceBeginBaseActivity {

    @Override
    protected void onNextButtonClick() {
        new FaceWebankHelper(this).uploadIndifityInfo();
    }
}
