/*
 * Screen for turning a game lock on or off for one account with a drag switch. onCreate reads the
 * account, lock id and feature config from the intent extras and finishes if any is missing. The
 * cached LockStatus decides what refreshUi shows. Dragging to lock first verifies the account
 * through LockManager, whose callback then calls applyLockState(true); dragging to unlock calls
 * applyLockState(false) directly. applyLockState either runs the enable or disable task at once or
 * opens GameLockRequestSmsActivity on request code 0, and a successful result flips status.state
 * before onResume redraws the switch.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.netease.mkey.R;
import com.netease.mkey.core.AccountInfo;
import com.netease.mkey.core.FeatureItem;
import com.netease.mkey.core.LockEvent;
import com.netease.mkey.core.LockStatus;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.Analytics;
import com.netease.mkey.ui.util.LockCallback;
import com.netease.mkey.ui.util.LockManager;
import com.netease.mkey.view.DragSwitch;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLockActivity extends BaseActivity2 {

    @InjectView(R.id.container)
    protected View mContainerView;

    @InjectView(R.id.urs)
    protected TextView mUrsView;

    @InjectView(R.id.switcher)
    protected DragSwitch mSwitcher;

    @InjectView(R.id.hint)
    protected TextView mHintView;

    @InjectView(R.id.more_help)
    protected View mMoreHelpView;

    /**
     * Account from extra "0"; its id and urs are used for verification, the trust check and the
     * SMS screen.
     */
    AccountInfo mLockInfo;

    /**
     * Lock id from extra "1", forwarded to the SMS screen and logged with each lock or unlock
     * event.
     */
    String mLockId;

    /**
     * Feature config from extra "2"; its lockOn picks which flow onCreate starts when a status is
     * already cached.
     */
    FeatureItem mLockConfig;

    private Handler handler;

    /**
     * Cached lock status: state 1 is shown checked as locked and 0 unchecked as unlocked, and
     * skipSms lets unlocking bypass the SMS screen.
     */
    LockStatus status;

    /**
     * Title and description for the help screen; while null, the more-help view is hidden and
     * clicking it does nothing.
     */
    LockHelpInfo helpInfo;

    LockManager lockManager;

    /**
     * applyLockState tints this with dimColor while a change is pending, and refreshUi clears that
     * tint.
     */
    Drawable thumbOnIcon;

    Drawable thumbOffIcon;

    private int dimColor;

    @OnClick(R.id.more_help)
    public void onMoreHelpClicked() {
        // Sends the title as extra "0" and the description as "1" to the help screen.
        if (helpInfo != null) {
            Intent intent = new Intent(this, GameLockHelpActivity.class);
            intent.putExtra("0", helpInfo.title);
            intent.putExtra("1", helpInfo.description);
            startActivity(intent);
        }
    }

    final void refreshUi() {
        // Until a status is cached, nothing here changes and the container keeps its layout
        // visibility.
        if (status != null) {
            mContainerView.setVisibility(View.VISIBLE);

            thumbOnIcon.clearColorFilter();
            mSwitcher.setThumbOnIndicator(thumbOnIcon);
            mSwitcher.setThumbOffIndicator(thumbOffIcon);

            // Only states 1 and 0 set the hint, track text and checked state; any other value
            // leaves the switch as it was.
            if (status.state == 1) {
                mHintView.setText("拖拽按钮向左滑动来解锁");
                mSwitcher.setTrackText("已锁定");
                mSwitcher.setChecked(true);
            } else if (status.state == 0) {
                mHintView.setText("拖拽按钮向右滑动来锁定");
                mSwitcher.setTrackText("未锁定");
                mSwitcher.setChecked(false);
            }
            // The help view is only ever hidden, never shown again, so it stays gone once a
            // refresh found helpInfo null.
            if (helpInfo == null) {
                mMoreHelpView.setVisibility(View.GONE);
            }
        }
    }

    private void showAlert(String title, String message) {
        // Clicking the dialog's button finishes the activity.
        Dialogs.show(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
    }

    private LockHelpInfo loadHelpInfo(String lockId) {
        com.h.a.z client = new com.h.a.z();
        try {
            // The text is parsed as JSON below; a read failure ends in the IOException branch and
            // returns null.
            String jsonString = client.a(new com.h.a.ac()
                    .a("https://service.example/static/game_lock/android_config.json")
                    .b()).a().f().f();
            JSONObject object = new JSONObject(jsonString);
            // Expects game_lock to map each lock id to an object with title and description; a
            // missing key throws JSONException, so the method returns null.
            JSONObject mo = object.getJSONObject("game_lock");
            JSONObject mo2 = mo.getJSONObject(lockId);
            LockHelpInfo info = new LockHelpInfo();
            info.title = mo2.getString("title");
            info.description = mo2.getString("description");
            return info;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * Returns the switch to unchecked, with the unlocked track text and the plain off indicator;
     * used when verification is cancelled.
     */
    final void resetSwitch() {
        mSwitcher.setChecked(false);
        mSwitcher.setTrackText("未锁定");
        mSwitcher.setThumbOffIndicator(thumbOffIcon);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A successful SMS step flips the cached lock state
        if (requestCode == 0 && resultCode == RESULT_OK && status != null) {
            // For example, a cached state 1 (locked) becomes 0 after a successful SMS step.
            // onActivityResult runs before onResume, so refreshUi then draws the new state.
            if (status.state == 1) {
                status.state = 0;
            } else if (status.state == 0) {
                status.state = 1;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gamelock);
        ButterKnife.inject(this);

        Intent intent = getIntent();
        mLockInfo = (AccountInfo) intent.getSerializableExtra("0");
        mLockId = intent.getStringExtra("1");
        mLockConfig = (FeatureItem) intent.getSerializableExtra("2");

        // Missing extras end the screen before any other field is set up.
        if (mLockInfo == null || mLockId == null || mLockConfig == null) {
            finish();
            return;
        }

        lockManager = new LockManager(this);

        // The switch starts disabled.
        mSwitcher.setEnabled(false);

        mUrsView.setText(mLockInfo.urs);
        mSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only a change away from the cached state acts. Checking while not locked starts
                // verification, and the callback continues the flow. Unchecking while not unlocked
                // goes straight to applyLockState(false). Moving the switch to the state it
                // already has does nothing.
                if (isChecked && status.state != 1) {
                    Analytics.track(new LockEvent(mLockId, "lock"));
                    lockManager.verify(mLockInfo.id, mLockInfo.urs, lockCallback);
                } else if (!isChecked && status.state != 0) {
                    Analytics.track(new LockEvent(mLockId, "unlock"));
                    applyLockState(false);
                }
            }
        });

        handler = new Handler();

        thumbOnIcon = getResources().getDrawable(R.drawable.ic_gamelock_thumb_on_indicator);
        thumbOffIcon = getResources().getDrawable(R.drawable.ic_gamelock_thumb_off_indicator);

        // Tint used to dim the thumb icon while a lock change is pending.
        dimColor = getResources().getColor(R.color.fg_dimmer);

        // Starts the lock or unlock flow from the passed config only once the status is known.
        if (status != null) {
            applyLockState(mLockConfig.lockOn);
        }

        // Started last, once the views, icons and handler exist.
        new FetchLockConfigTask(this).execute();
    }

    LockCallback lockCallback = new LockCallback() {
        @Override
        public void onCancelled() {
            // A cancelled verification only puts the switch back to unchecked.
            resetSwitch();
        }

        @Override
        public void onVerified(String requestNo, byte[] randomKey, String extra, String token, boolean waitForClientCheck) {
            // Keeps the token and request number from verification, then continues the lock flow.
            lockToken = token;
            lockCode = requestNo;
            applyLockState(true);
        }
    };

    /**
     * Token from the last successful verification callback.
     */
    String lockToken;

    /**
     * Request number from the last successful verification callback.
     */
    String lockCode;

    private void applyLockState(boolean isOn) {
        // Both branches dim the on-thumb icon with dimColor in SRC_IN mode while the change is in
        // progress.
        if (isOn) {
            thumbOnIcon.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
            mSwitcher.setThumbOnIndicator(thumbOnIcon);
            // Accounts trusted in AppPrefs are locked directly. Others go through the SMS screen,
            // where this branch passes "0" in extra "2" and the unlock branch passes "1".
            if (AppPrefs.isTrusted(mLockInfo.id)) {
                new EnableLockTask(this).execute();
            } else {
                // Opened after 200 ms on request code 0, so onActivityResult flips the cached
                // state when it succeeds.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(GameLockActivity.this, GameLockRequestSmsActivity.class);
                        intent.putExtra("0", mLockInfo);
                        intent.putExtra("1", mLockId);
                        intent.putExtra("2", "0");
                        startActivityForResult(intent, 0);
                    }
                }, 200);
            }
        } else {
            thumbOnIcon.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
            // The dimmed on-icon is set as the off indicator here.
            mSwitcher.setThumbOffIndicator(thumbOnIcon);
            // When the status allows skipping SMS, the lock is disabled directly.
            if (status.skipSms) {
                new DisableLockTask(this).execute();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(GameLockActivity.this, GameLockRequestSmsActivity.class);
                        intent.putExtra("0", mLockInfo);
                        intent.putExtra("1", mLockId);
                        intent.putExtra("2", "1");
                        startActivityForResult(intent, 0);
                    }
                }, 200);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the cached status each time the screen comes back, including after the SMS
        // screen.
        refreshUi();
    }

}
