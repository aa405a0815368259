/*
 * Each decide pass runs its checks and opens the main screen last, passing on the starting
 * intent's extras. Every step started for a result returns through onActivityResult, which either
 * runs decide again or finishes. The unlocked flag is static, so one successful unlock covers
 * every later pass in the same process until it is reset. The agreement dialog reports its closing
 * over EventBus, so the activity stays registered for its whole life.
 */
package com.netease.mkey.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.netease.mkey.core.DismissAgreementDialogEvent;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.init.MkeyApp;
import com.netease.mkey.ui.ActivationActivity;
import com.netease.mkey.util.ActivationManager;

import group.pals.android.lib.ui.lockpattern.LockPatternHackActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Root of the app's task below the main screen. Each start (and each REACTIVATE) decides, in this
 * order, between the user agreement, the launch pattern, activation and the main screen; when the
 * main screen closes, this one closes too.
 */
public class StarterActivity extends AppCompatActivity {
    private static final String REACTIVATE = "com.netease.mkey.StarterActivity.REACTIVATE";
    private static final String ACTION_OPEN_QRCODE_LOGIN_FROM_WIDGET = "com.netease.mkey.StarterActivity.ACTION_OPEN_QRCODE_LOGIN_FROM_WIDGET";

    private static final int REQUEST_UNLOCK = 1;
    private static final int REQUEST_ACTIVATE = 2;
    private static final int REQUEST_MAIN = 3;

    private static boolean unlocked = false;

    public static void setUnlocked(boolean value) {
        unlocked = value;
    }

    public static boolean shouldRequireUnlock() {
        return !unlocked;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // After a recreation, the screens started earlier are still in place, so deciding again
        // would start them a second time.
        if (savedInstanceState == null) {
            decide();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // decide reads the action and extras from getIntent, so the new intent must replace the
        // old one first.
        setIntent(intent);
        decide();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void decide() {
        if (!ActivationManager.getInstance().isAgreed(this)) {
            ActivationManager.getInstance().show(this);
            return;
        }
        String pattern = AppHolder.getApp().getDatabase().getOptionalKeySuffix();
        if (pattern != null && shouldRequireUnlock()) {
            Intent intent = new Intent(LockPatternHackActivity.ACTION_COMPARE_PATTERN, null, this,
                    LockPatternHackActivity.class);
            intent.putExtra(LockPatternHackActivity.EXTRA_PATTERN, pattern.toCharArray());
            intent.putExtra(LockPatternHackActivity.EXTRA_MKEY_LAUNCH_VERIFICATION, true);
            startActivityForResult(intent, REQUEST_UNLOCK);
            return;
        }
        if (!AppHolder.getApp().isActivated() || REACTIVATE.equals(getIntent().getAction())) {
            startActivityForResult(new Intent(this, ActivationActivity.class), REQUEST_ACTIVATE);
            return;
        }
        Intent main = new Intent(this, NtSecActivity.class);
        if (getIntent().getExtras() != null) {
            main.putExtras(getIntent().getExtras());
        }
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(main, REQUEST_MAIN);
        // The scanner opens above the main screen when the start came from the widget's QR login
        // action.
        if (ACTION_OPEN_QRCODE_LOGIN_FROM_WIDGET.equals(getIntent().getAction())) {
            startActivity(new Intent(this, QrCodeScanActivity.class));
        }
        // Resetting the intent drops the action and extras, so a later pass will not reactivate,
        // reopen the scanner or hand the same extras on again.
        setIntent(new Intent(this, StarterActivity.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_UNLOCK && resultCode == Activity.RESULT_OK) {
            setUnlocked(true);
            decide();
        } else if (requestCode == REQUEST_ACTIVATE && AppHolder.getApp().isActivated()) {
            // Clears REACTIVATE so the next pass goes on to the main screen instead of back to
            // activation.
            setIntent(new Intent(this, StarterActivity.class));
            decide();
        } else {
            // Reached on a cancelled unlock, on an activation that left the app inactive, and on
            // any return from the main screen.
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DismissAgreementDialogEvent event) {
        // A dismissal without agreement changes nothing here. After agreement, the app is
        // restarted before deciding, so the remaining checks run against the restarted app.
        if (!ActivationManager.getInstance().isAgreed(this)) {
            return;
        }
        ActivationManager.getInstance().dismissDialog();
        ((MkeyApp) AppHolder.getApp()).restart(getApplication());
        decide();
    }
}
