/*
 * Starts and hosts the H5 container's single web view fragment. launch packs the controller id,
 * the url and a copy of the page config into the intent, and onCreateSdkActivity reads them back
 * and adds the fragment only on a fresh start, so after recreation the fragment manager restores
 * the old one. A back press goes first to the fragment and is then swallowed while the intercept
 * flag is set. finish reports to the "h5c" controller only once, and the finish reason and
 * intercept flag are held here for other code to set and read through the accessors.
 */
package com.netease.epay.sdk.h5c.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.Constants;
import com.netease.epay.sdk.h5c.H5CController;
import com.netease.epay.sdk.h5c.R;

/**
 * The H5 container's screen: one H5CWebViewFragment with the page's url and config, tagged with
 * the controller that opened it. When the last such page is finished normally the controller's
 * flow ends.
 */
public class H5CWebViewActivity extends SdkActivity {
    /**
     * These intent extra keys must match between launch and onCreateSdkActivity.
     */
    private static final String EXTRA_CONTROLLER_ID = "h5c_controller_id";
    private static final String EXTRA_URL = "h5c_url";
    private static final String EXTRA_PAGE_CONFIG = "h5c_page_config";

    private String h5cControllerId;
    private H5cPageConfig pageConfig;
    /**
     * Starts as NORMAL and changes only through setFinishReason.
     */
    private Constants.ActivityFinishReason finishReason = Constants.ActivityFinishReason.NORMAL;
    private boolean needIntercept;

    /**
     * Opens the controller's first page, its url.
     */
    public static void initLaunch(String h5cControllerId, Context context, H5cPageConfig config) {
        // With no registered "h5c" controller the url is null, and the activity is still launched.
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        launch(h5cControllerId, context, controller != null ? controller.getInitUrl() : null, config);
    }

    public static void launch(String h5cControllerId, Context context, String url, H5cPageConfig config) {
        Intent intent = new Intent(context, H5CWebViewActivity.class);
        intent.putExtra(EXTRA_CONTROLLER_ID, h5cControllerId);
        intent.putExtra(EXTRA_URL, url);
        // The config is copied with the controller id stamped in, so the caller's object, which
        // may be a shared constant such as NO_TITLE, is left unchanged; it must not be null,
        // because the copy constructor reads its fields.
        intent.putExtra(EXTRA_PAGE_CONFIG, new H5cPageConfig(config, h5cControllerId));
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
        // is not an activity; without it startActivity throws.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();
        h5cControllerId = intent.getStringExtra(EXTRA_CONTROLLER_ID);
        // The config comes back as a deserialized copy, so changes made here don't reach the
        // launcher's object.
        pageConfig = (H5cPageConfig) intent.getSerializableExtra(EXTRA_PAGE_CONFIG);
        setContentView(R.layout.epaysdk_actv_fragment_layout);
        // On recreation the fragment manager restores the old fragment with its state, and a fresh
        // replace would swap it for a page that loads again from scratch.
        if (savedInstanceState == null) {
            Fragment fragment = H5CWebViewFragment.newInstance(intent.getStringExtra(EXTRA_URL), pageConfig);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_layout, fragment, H5CWebViewFragment.TAG)
                    .commitAllowingStateLoss();
        }
    }

    @Override
    public void onBackPressed() {
        H5CWebViewFragment fragment = getWebViewFragment();
        // The fragment gets the first say, for example going back in the page's history, and the
        // intercept flag matters only when the fragment declines.
        if (fragment != null && fragment.backKeyAction()) {
            return;
        }
        // While intercepting, a back press the fragment did not take does nothing, so back cannot
        // close the activity.
        if (needIntercept) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The controller hears of a normal finish of the last page (the flow ends); a finish it
     * makes itself is not counted twice.
     */
    @Override
    public void finish() {
        // isFinishing is read before super.finish sets it, so a later call on an activity that is
        // already finishing is not reported to the controller again.
        boolean first = !isFinishing();
        super.finish();
        H5CController controller = (H5CController) ControllerRouter.getController("h5c");
        if (first && controller != null) {
            controller.handlePageFinish(this);
        }
    }

    private H5CWebViewFragment getWebViewFragment() {
        // Looked up by tag, so this is null before the first commit has run.
        return (H5CWebViewFragment) getSupportFragmentManager().findFragmentByTag(H5CWebViewFragment.TAG);
    }

    public String getH5cControllerId() {
        return h5cControllerId;
    }

    public Constants.ActivityFinishReason getFinishReason() {
        return finishReason;
    }

    public void setFinishReason(Constants.ActivityFinishReason finishReason) {
        this.finishReason = finishReason;
    }

    /**
     * True while the page has asked to keep the back key and the close button to itself.
     */
    public boolean needIntercept() {
        return needIntercept;
    }

    public void setNeedIntercept(boolean needIntercept) {
        this.needIntercept = needIntercept;
    }

    public String getPageInitData() {
        // Null when the intent carried no config.
        return pageConfig != null ? pageConfig.pageInitDta : null;
    }

    public boolean isTitleBarVisible() {
        H5CWebViewFragment fragment = getWebViewFragment();
        // False until the fragment has been added.
        return fragment != null && fragment.isTitleBarVisible();
    }
}
