/*
 * Checks how a permission request through RxPermissions ends, using one activity per test and a
 * callback that keeps only the last outcome as text. A permission already granted is reported at
 * once. Otherwise the request goes through a fragment tagged RxPermissions, and answer delivers
 * the system's reply by calling that fragment's result method directly. A refusal flagged as not
 * to be asked again also shows a dialog. A direct-grant request refused once reports the rationale
 * on its next call.
 */
package com.netease.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import com.netease.permission.core.BaseActivity2;
import com.netease.permission.core.RxPermissions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RxPermissionsTest {
    /**
     * JUnit builds a new test object for each test, so each test gets a fresh activity and its own
     * RxPermissions.
     */
    private final FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
    private final RxPermissions permissions = PermissionManager.getInstance().getRxPermissionsForActivity(activity);
    private String result;

    private final PermissionCallback callback = new PermissionCallback() {
        @Override
        public void onGranted() {
            result = "granted";
        }

        @Override
        public void onDenied(boolean doNotAskAgain) {
            result = "denied " + doNotAskAgain;
        }

        @Override
        public void onShowRationale() {
            result = "rationale";
        }
    };

    private void answer(int grant) {
        BaseActivity2 fragment = (BaseActivity2) activity.getSupportFragmentManager().findFragmentByTag("RxPermissions");
        fragment.onRequestPermissionsResult(42, new String[]{Manifest.permission.CAMERA}, new int[]{grant});
    }

    @Test
    public void aGrantedPermissionIsReportedWithoutAsking() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        permissions.request(callback, new PermissionRequest2.Builder().addPermission(Manifest.permission.CAMERA).build());
        assertEquals("granted", result);
    }

    @Test
    public void theSystemsAnswerReachesTheScreen() {
        permissions.request(callback, new PermissionRequest2.Builder().addPermission(Manifest.permission.CAMERA).build());
        // The permission is not granted, so the request waits and no outcome is recorded yet.
        assertEquals(null, result);
        answer(PackageManager.PERMISSION_GRANTED);
        assertEquals("granted", result);
    }

    @Test
    public void aRefusalTheSystemWontAskAgainOffersTheSettings() {
        permissions.request(callback, new PermissionRequest2.Builder().addPermission(Manifest.permission.CAMERA).build());
        answer(PackageManager.PERMISSION_DENIED);
        // True marks the refusal as one the system will not ask about again, and the dialog offers
        // the settings.
        assertEquals("denied true", result);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void aDirectGrantIsNotAskedAgainWithinItsCooldown() {
        PermissionRequest2 request = new PermissionRequest2.Builder().addPermission(Manifest.permission.CAMERA)
                .setDirectGrant(true).setSilent(true).build();
        permissions.request(callback, request);
        answer(PackageManager.PERMISSION_DENIED);
        assertEquals("denied true", result);
        permissions.request(callback, request);
        // The second call, refused before, reports the rationale instead of asking again.
        assertEquals("rationale", result);
    }

    @Test
    public void aRequestWithoutPermissionsIsRefused() {
        assertThrows(IllegalArgumentException.class,
                () -> permissions.request(callback, new PermissionRequest2.Builder().build()));
    }
}
