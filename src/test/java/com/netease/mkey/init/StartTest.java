package com.netease.mkey.init;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.netease.mkey.R;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.ui.ActivationActivity;
import com.netease.mkey.ui.SplashActivity;
import com.netease.mkey.widget.AgreeUserAgreementDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void theAppStartsAndTheSplashHandsOnToTheStarter() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof MainApplication);
        assertTrue(MkeyApplication.getDelegate() instanceof LogAppInitializer);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theStarterAsksForTheAgreementThenInitsTheAppAndActivates() {
        StarterActivity starter = Robolectric.buildActivity(StarterActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreeUserAgreementDialog);
        assertTrue(dialog.isShowing());
        assertNull(AppHolder.getApp().getDatabase());

        dialog.findViewById(R.id.layout_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertNotNull(AppHolder.getApp().getDatabase());
        Intent next = shadowOf(starter).getNextStartedActivity();
        assertEquals(ActivationActivity.class.getName(), next.getComponent().getClassName());
    }
}
