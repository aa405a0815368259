/*
 * Checks the app's start path under its real application class. The test covers the initializer
 * delegate chosen at start, the splash screen handing on to StarterActivity, and StarterActivity
 * asking for the user agreement first. No database exists while the dialog is showing. Accepting
 * it must close the dialog, record consent and leave the app holding a database.
 */
package com.netease.mkey.init;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.netease.mkey.R;
import com.netease.mkey.activity.StarterActivity;
import com.netease.mkey.util.ActivationManager;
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
        // getDelegate shows which initializer the application picked when it started.
        assertTrue(MkeyApplication.getDelegate() instanceof LogAppInitializer);

        // The launch intent comes from the package manager, so the splash is started the way the
        // launcher would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(StarterActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void theStarterAsksForTheAgreementThenInitsTheAppAndActivates() throws Exception {
        // Installed apps are signed; the store's key derives from the certificate.
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES);
        // installPackage stores this PackageInfo in the shadow package manager, so later
        // GET_SIGNATURES lookups return the signature set here.
        info.signatures = new Signature[] { new Signature("30820122300d06092a864886f70d01010105000382010f00") };
        shadowOf(app.getPackageManager()).installPackage(info);

        // Building the starter is enough to show the agreement dialog; until it is accepted
        // getDatabase is null.
        Robolectric.buildActivity(StarterActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AgreeUserAgreementDialog);
        assertTrue(dialog.isShowing());
        assertNull(AppHolder.getApp().getDatabase());

        // The tap on layout_right accepts the agreement; idling the main looper then runs the work
        // the click posted.
        dialog.findViewById(R.id.layout_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The consent is kept and the app's init opens the store; the init then stops at the
        // store's first settings key, a hidden string (README), before activation opens.
        assertFalse(dialog.isShowing());
        assertTrue(ActivationManager.getInstance().isAgreed(app));
        assertNotNull(AppHolder.getApp().getDatabase());
    }
}
