/*
 * Manages the launch pattern that guards entry to the app by driving a pattern screen through
 * request codes. Code 1 creates a first pattern, 2 confirms the current one before deleting it,
 * and 3 confirms it before chaining to 4, which creates the replacement. The stored pattern is
 * also the key suffix that refreshLockStatus reads on every resume to choose between the create
 * button and the delete and modify buttons. Each successful change goes through savePassword and
 * then finishWithResult, which returns RESULT_OK with a message under extra "1".
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.mkey.R;
import com.netease.mkey.activity.BaseActivity;
import com.netease.mkey.activity.StarterActivity;

import app.image2.ViewUtils;

import group.pals.android.lib.ui.lockpattern.LockPatternHackActivity;

public class LockPatternActivity extends BaseActivity {

    /**
     * The old pattern is carried in a Bundle under the keep-extra key and read back from the
     * result with readPatternExtra, which gives null when the bundle or its entry is absent.
     */
    private void packPatternExtra(Intent intent, String pattern) {
        Bundle fancyPatternExtra = new Bundle();
        fancyPatternExtra.putString("pattern", pattern);
        intent.putExtra(LockPatternHackActivity.EXTRA_MKEY_BUNDLE_KEEPS, fancyPatternExtra);
    }

    private void finishWithResult(String message) {
        Intent data = new Intent();
        data.putExtra("1", message);
        setResult(RESULT_OK, data);
        finish();
    }

    private String readPatternExtra(Intent intent) {
        Bundle fancyPatternExtra = intent.getBundleExtra(LockPatternHackActivity.EXTRA_MKEY_BUNDLE_KEEPS);
        if (fancyPatternExtra == null) return null;
        return fancyPatternExtra.getString("pattern");
    }

    /**
     * The three values kept under the store's effective key are read first and written back after
     * the password (part of that key) is stored, so they stay readable.
     */
    private void savePassword(String newPassword) {
        String x1, x2, x3;
        x1 = ekeyDb.getUserId();
        x2 = ekeyDb.getSessionToken();
        x3 = ekeyDb.getSecretSeed();
        // A null password is stored as an empty string, which is also how the delete path clears
        // the pattern.
        if (newPassword == null) {
            newPassword = "";
        }
        ekeyDb.saveOptionalKeySuffix(newPassword);
        ekeyDb.saveUserId(x1);
        ekeyDb.saveSecretSeed(x3);
        ekeyDb.saveSessionToken(x2);
        // Marks the app unlocked only after the new suffix and the re-saved values are all in
        // place.
        StarterActivity.setUnlocked(true);
    }

    private void refreshLockStatus() {
        final String pswd = ekeyDb.getOptionalKeySuffix();

        final SwitchCompat s = (SwitchCompat) findViewById(R.id.show_path);
        TextView status = (TextView) findViewById(R.id.status);
        Button create = (Button) findViewById(R.id.create);
        Button delete = (Button) findViewById(R.id.delete);
        Button modify = (Button) findViewById(R.id.modify);
        // A null suffix means no pattern is set, so only the create button is offered.
        if (pswd == null) {
            status.setText("设置启动密码后，他人在使用您手机时无法进入将军令。");
            create.setVisibility(View.VISIBLE);
            delete.setVisibility(View.GONE);
            modify.setVisibility(View.GONE);
            create.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    Intent in = new Intent(LockPatternHackActivity.ACTION_CREATE_PATTERN,
                            null, LockPatternActivity.this, LockPatternHackActivity.class);
                    startActivityForResult(in, 1);
                }
            });
        } else {
            status.setText("您已设置启动密码");
            create.setVisibility(View.GONE);
            delete.setVisibility(View.VISIBLE);
            modify.setVisibility(View.VISIBLE);

            delete.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    Intent in = new Intent(LockPatternHackActivity.ACTION_COMPARE_PATTERN,
                            null, LockPatternActivity.this, LockPatternHackActivity.class);
                    // Compare mode gets the stored pattern as a char array, the form the pattern
                    // screen takes under EXTRA_PATTERN.
                    char[] centerY = pswd.toCharArray();
                    in.putExtra(LockPatternHackActivity.EXTRA_PATTERN, centerY);
                    startActivityForResult(in, 2);
                }
            });


            modify.setOnClickListener(new ViewUtils.DebouncedViewListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    Intent in = new Intent(LockPatternHackActivity.ACTION_COMPARE_PATTERN,
                            null, LockPatternActivity.this, LockPatternHackActivity.class);
                    char[] centerY = pswd.toCharArray();
                    in.putExtra(LockPatternHackActivity.EXTRA_PATTERN, centerY);
                    // the current pattern travels along so the follow-up create step can verify it
                    packPatternExtra(in, pswd);
                    startActivityForResult(in, 3);
                }
            });
        }

        // The switch is checked when the one-argument call returns false, and toggling passes the
        // negated state to the two-argument call, keeping the same inverted sense in both
        // directions.
        s.setChecked(!group.pals.android.lib.ui.lockpattern.h.a.e(getApplicationContext()));
        s.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                group.pals.android.lib.ui.lockpattern.h.a.e(getApplicationContext(), !isChecked);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                final char[] xxx = data.getCharArrayExtra(LockPatternHackActivity.EXTRA_PATTERN);
                String password = new String(xxx);
                String prev = ekeyDb.getOptionalKeySuffix();
                // Creating is refused when a pattern already exists, since this path skips the
                // compare step. The user gets a message and the screen closes without saving.
                if (prev != null) {
                    dialogHelper.showMessageWithPositive(
                            "您未做启动密码校验，请稍后再试",
                            "返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }
                    );
                    return;
                }
                savePassword(password);
                finishWithResult("启动密码已成功设置");
            }
        } else if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                // A confirmed compare clears the pattern by saving an empty suffix.
                savePassword("");
                finishWithResult("启动密码已删除");
            }
        } else if (requestCode == 3) {
            if (resultCode == RESULT_OK) {
                Intent in = new Intent(LockPatternHackActivity.ACTION_CREATE_PATTERN,
                        null, LockPatternActivity.this, LockPatternHackActivity.class);
                // The compare succeeded, so the old pattern is read back from the result and
                // forwarded to the create screen. A missing bundle stops the change here.
                String pattern = readPatternExtra(data);
                if (pattern == null) return;
                packPatternExtra(in, pattern);
                startActivityForResult(in, 4);
            }
        } else if (requestCode == 4) {
            if (resultCode == RESULT_OK) {
                final char[] xxx = data.getCharArrayExtra(LockPatternHackActivity.EXTRA_PATTERN);
                String password = new String(xxx);
                String oldPassword = readPatternExtra(data);
                String prev = ekeyDb.getOptionalKeySuffix();
                // The replacement is saved only when the old pattern carried through both screens
                // still equals the stored one. Any mismatch or missing value returns silently and
                // leaves the old pattern in place.
                if (password == null || oldPassword == null || prev == null || !oldPassword.equals(prev)) return;
                savePassword(password);
                finishWithResult("启动密码已成功更改");
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("启动密码");
        setContentView(R.layout.launch_pattern_setting);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onPostResume() {
        super.onPostResume();
        refreshLockStatus();
    }
}
