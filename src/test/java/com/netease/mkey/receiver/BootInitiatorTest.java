/*
 * Runs BootInitiator's boot broadcast twice against the test app's store, first without a salt and
 * then with one, and checks which services Robolectric records as started. The agreement flag is
 * set before either run, so only the salt decides the outcome. The shadow application keeps
 * started services in a queue, so the messenger start has to be read before the notification
 * tool's.
 */
package com.netease.mkey.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.netease.mkey.activity.ScreensTestApp;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.service.NotificationToolService;
import com.netease.mkey.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

// At boot the messenger and the notification-bar password start only when the app is
// active (user agreement accepted, token activated).
@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class BootInitiatorTest {
    @Test
    public void bootStartsTheServicesOnlyWithAnActivatedToken() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        ScreensTestApp.Store store = (ScreensTestApp.Store) AppHolder.getApp().getDatabase();

        // The agreement preference is set first so that the first run can be refused only for the
        // missing salt, not for the agreement.
        new PreferenceStore(app).putBoolean2("agree_user_agreement_dialog_v3", true);
        // A null salt stands for a token that is not activated, so the same broadcast must start
        // nothing.
        store.salt = null;
        new BootInitiator().onReceive(app, boot);
        assertNull(shadow.getNextStartedService());

        // With a salt present, the same broadcast must start both services.
        store.salt = "seed";
        new BootInitiator().onReceive(app, boot);
        // getNextStartedService removes each intent as it reads it, so the messenger intent comes
        // out first and the notification tool's next; if BootInitiator started them in the other
        // order, this test would fail.
        Intent messenger = shadow.getNextStartedService();
        assertEquals(MessengerService.class.getName(), messenger.getComponent().getClassName());
        assertEquals("com.netease.mkey.MessengerService.ACTION_START", messenger.getAction());
        assertEquals(NotificationToolService.class.getName(), shadow.getNextStartedService().getComponent().getClassName());
    }
}
