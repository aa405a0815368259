/*
 * Shows the title and msg extras it was started with. Retry closes this page and starts
 * FaceRecognizeActivity with this page's full extras, so whatever the liveness page put in them
 * comes back unchanged.
 */
package com.netease.epay.sdk.face.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.JumpUtil;
import com.netease.epay.sdk.face.R;

/**
 * Where the liveness page stops (cancelled, face lost, time out): its title and message, and a retry
 * that opens the liveness page again with the same settings.
 */
public class FacePauseActivity extends SdkActivity {

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_face_pause);
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("title"));
        ((TextView) findViewById(R.id.tv_msg)).setText(getIntent().getStringExtra("msg"));
        findViewById(R.id.btn_retry).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finished first so that the pause page does not stay in the back stack under the
                // new liveness page.
                finish();
                JumpUtil.go2Activity(FacePauseActivity.this, FaceRecognizeActivity.class, getIntent().getExtras());
            }
        });
    }
}
