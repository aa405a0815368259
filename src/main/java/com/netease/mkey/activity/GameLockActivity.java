/*
 * Shows a game account's lock state on a drag switch and lets the user turn the lock on or off.
 * onCreate reads the account entry, lock type and account data from the intent, and LoadStatusTask
 * fetches the help text and the current binding off the main thread before the switch is enabled.
 * Turning the switch on goes through a LoginHelper login and then applyLockState(true). Turning it
 * off calls applyLockState(false) directly. Each path runs EnableLockTask or DisableLockTask when
 * already verified, and otherwise first opens an SMS screen whose OK result flips bindType. The
 * shared lockStatus.bindType (0 off, 1 on) is what updateSwitcherState and the tasks redraw from.
 */
package com.netease.mkey.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.netease.mkey.AppConfig2;
import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.GameLockApi;
import com.netease.mkey.ui.GameLockRequestSmsActivity;
import com.netease.mkey.util.ActivityHelper;
import com.netease.mkey.util.LoginHelper;
import com.netease.mkey.view.DragSwitch;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class GameLockActivity extends BaseActivity {
    @BindView(R.id.container)
    protected View mContainerView;
    @BindView(R.id.urs)
    protected TextView mUrsView;
    @BindView(R.id.switcher)
    protected DragSwitch mSwitcher;
    @BindView(R.id.hint)
    protected TextView mHintView;
    @BindView(R.id.more_help)
    protected View mMoreHelpView;
    @BindView(R.id.xy2_hint)
    protected View mXy2HintView;

    private LoginHelper lockManager;
    private Handler handler;
    private int dimColor;

    /**
     * Filled from intent extras "0", "1" and "2"; onCreate finishes at once if any of them is
     * null.
     */
    private DataStructure.EncodedEntry gameInfo;
    private String lockType;
    private DataStructure.UserAccount lockData;
    /**
     * Null until LoadStatusTask succeeds; onActivityResult and both tasks change bindType in place
     * so later redraws match the server-side state.
     */
    private GameLockApi.AccountBinding lockStatus;
    /**
     * Assigned on the worker thread by LoadStatusTask; null hides the more-help view and turns its
     * click into a no-op.
     */
    private HelpInfo helpInfo;

    /**
     * The on indicator is tinted with dimColor while a request is pending and its filter is
     * cleared once the state settles.
     */
    private Drawable thumbOnIndicator;
    private Drawable thumbOffIndicator;

    private String authToken;
    private String authCode;

    /**
     * Success stores the token and code for EnableLockTask and continues the enable. Cancel
     * returns the switch to off; bindType is still 0, so the listener treats that setChecked as a
     * no-op.
     */
    private LoginHelper.LoginCallback lockCallback = new LoginHelper.LoginCallback() {
        @Override
        public void onLoginSuccess(String t, byte[] certChain, String certChallenge, String authCodeIn, boolean hasLocalFinger) {
            authCode = authCodeIn;
            authToken = t;
            applyLockState(true);
        }

        @Override
        public void onLoginCancel() {
            resetSwitcher();
        }
    };

    /**
     * The dialog's button finishes the activity, so a failed status load does not leave a switch
     * that cannot work.
     */
    private void showErrorAndExit(String message,String btnText) {
        dialogHelper.showMessageWithPositive(message, btnText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
    }

    private void resetSwitcher() {
        mSwitcher.setChecked(false);
        mSwitcher.setTrackText("未开启");
        mSwitcher.setThumbOffIndicator(thumbOffIndicator);
    }

    /**
     * Blocking OkHttp call, so it must run off the main thread, as LoadStatusTask's doInBackground
     * does. It reads game_lock, then the lockType entry, then title and description. Any IO or
     * JSON error, including a missing lockType entry, yields null.
     */
    private HelpInfo loadHelpInfo(String lockType) {
        OkHttpClient client = new OkHttpClient();

        try {
            Request.Builder builder = new Request.Builder();
            builder.url(AppConfig2.UrlConfig.gameLockConfigUrl);
            String content = client.newCall(builder.build()).execute().body().string();
            JSONObject jsonObject = new JSONObject(content).getJSONObject("game_lock").getJSONObject(lockType);
            HelpInfo info = new HelpInfo();
            info.title = jsonObject.getString("title");
            info.description = jsonObject.getString("description");
            return info;
        } catch (IOException | JSONException e) {
            return null;
        }
    }

    /**
     * A true value enables the lock and false disables it. If the account (for enable) or the
     * binding (for disable) is already verified, the request task runs at once. Otherwise the SMS
     * screen opens after 200 ms with request code 0.
     */
    private void applyLockState(boolean value) {
        if (value) {
            // enable the lock
            thumbOnIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
            mSwitcher.setThumbOnIndicator(thumbOnIndicator);

            // EnableLockTask stores this flag after a successful enable, so later enables skip the
            // SMS step.
            if (ekeyDb.isAccountHashVerified(gameInfo.key)) {
                new EnableLockTask().execute();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Extras reuse the keys "0" and "1" from this activity's own intent, and
                        // "2" selects the operation.
                        Intent intent = new Intent(GameLockActivity.this, GameLockRequestSmsActivity.class);
                        intent.putExtra("0", gameInfo);
                        intent.putExtra("1", lockType);
                        intent.putExtra("2", "0");  // 启用
                        startActivityForResult(intent, 0);
                    }
                }, 200);
            }
        } else {
            // disable the lock
            thumbOnIndicator.setColorFilter(dimColor, PorterDuff.Mode.SRC_IN);
            mSwitcher.setThumbOffIndicator(thumbOnIndicator);

            // Unlike enabling, this check uses the server's binding rather than the local flag.
            if (lockStatus.verified) {
                new DisableLockTask().execute();
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(GameLockActivity.this, GameLockRequestSmsActivity.class);
                        intent.putExtra("0", gameInfo);
                        intent.putExtra("1", lockType);
                        intent.putExtra("2", "1");  // 关闭
                        startActivityForResult(intent, 0);
                    }
                }, 200);
            }
        }
    }

    /**
     * Returns early while lockStatus is null, so the first onResume does nothing and
     * LoadStatusTask calls it again. Any bindType other than 0 or 1 leaves the switch as it was.
     * Each setChecked here matches bindType, so the change listener starts no request.
     */
    private void updateSwitcherState() {
        if (lockStatus == null) {
            return;
        }
        mContainerView.setVisibility(View.VISIBLE);
        thumbOnIndicator.clearColorFilter();
        mSwitcher.setThumbOnIndicator(thumbOnIndicator);
        mSwitcher.setThumbOffIndicator(thumbOffIndicator);
        if (lockStatus.bindType == 1) {
            mHintView.setText("拖拽按钮向左滑动关闭");
            mSwitcher.setTrackText("已开启");
            mSwitcher.setChecked(true);
        } else if (lockStatus.bindType == 0) {
            mHintView.setText("拖拽按钮向右滑动开启");
            mSwitcher.setTrackText("未开启");
            mSwitcher.setChecked(false);
        }
        // Help is only ever hidden here and is not shown again.
        if (helpInfo == null) {
            mMoreHelpView.setVisibility(View.GONE);
        }
    }

    /**
     * This runs before onResume, whose updateSwitcherState then redraws from the flipped value. A
     * cancelled SMS step leaves bindType unchanged, so the same redraw snaps the switch back.
     * Example: bindType 0 with RESULT_OK becomes 1 and is drawn as on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if(lockStatus != null) {
                if (lockStatus.bindType == 0) {
                    lockStatus.bindType = 1;
                } else if (lockStatus.bindType == 1) {
                    lockStatus.bindType = 0;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamelock);
        ActivityHelper.startRevealAnimation(this, savedInstanceState);
        ButterKnife.bind(this);

        gameInfo = (DataStructure.EncodedEntry) getIntent().getSerializableExtra("0");
        lockType = getIntent().getStringExtra("1");
        lockData = (DataStructure.UserAccount) getIntent().getSerializableExtra("2");

        if (gameInfo == null || lockType == null || lockData == null) {
            finish();
            return;
        }

        lockManager = new LoginHelper(this);

        // Kept disabled until LoadStatusTask sets lockStatus, which the change listener
        // dereferences.
        mSwitcher.setEnabled(false);

        mUrsView.setText(gameInfo.value);

        if (lockType.equals("xy2")) {
            mXy2HintView.setVisibility(View.VISIBLE);
        }

        // The bindType guards make programmatic setChecked calls that agree with the stored state
        // into no-ops. Only a real change starts a login (to enable) or applyLockState(false) (to
        // disable). Enabling through the switch always logs in first, so authToken and authCode
        // are set.
        mSwitcher.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && lockStatus.bindType != 1) {
                    lockManager.loginWithCache(gameInfo.key, gameInfo.value, lockCallback);
                } else if (!isChecked && lockStatus.bindType != 0) {
                    applyLockState(false);
                }
            }
        });

        handler = new Handler();

        thumbOnIndicator =  getResources().getDrawable(R.drawable.ic_gamelock_thumb_on_indicator);
        thumbOffIndicator = getResources().getDrawable(R.drawable.ic_gamelock_thumb_off_indicator);
        dimColor = getResources().getColor(R.color.fg_dimmer);

        setTitle(lockData.avatarUrl);

        // Started last because its onPostExecute uses the listener, handler and drawables set up
        // above.
        new LoadStatusTask().execute();
    }

    @OnClick(R.id.more_help)
    public void onMoreHelpClicked() {
        if (helpInfo == null) {
            return;
        }

        Intent intent = new Intent(GameLockActivity.this, GameLockHelpActivity.class);
        intent.putExtra("0", helpInfo.title);
        intent.putExtra("1", helpInfo.description);
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        updateSwitcherState();
    }

    /**
     * Loads the help info, then the account status. A result with no value and a result with
     * bindType 2 (whose message is in value.value) both end the activity through the error dialog.
     */
    private class LoadStatusTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<GameLockApi.AccountBinding>> {
        private GameLockApi api;
        private String userId;

        @Override
        protected DataStructure.ResultBuilder<GameLockApi.AccountBinding> doInBackground(Void... arg0) {
            // Written on the worker thread before the status query; the main thread reads it once
            // lockStatus is set.
            helpInfo = loadHelpInfo(lockType);
            return api.queryAccountStatus(userId, gameInfo.key, lockType);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<GameLockApi.AccountBinding> result) {
            super.onPostExecute(result);
            dismissProgress();

            if (!result.hasValue) {
                showErrorAndExit(result.message,"返回");
            } else if (result.value.bindType == 2) {
                showErrorAndExit(result.value.value,"返回");
            } else {
                lockStatus = result.value;
                mSwitcher.setEnabled(true);
                updateSwitcherState();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgress("正在查询安全模式状态，请稍后...");
            // userId and api are prepared on the main thread before doInBackground uses them.
            userId = ekeyDb.getUserId();
            api = new GameLockApi(GameLockActivity.this, userId);
        }
    }

    /**
     * Sends the enable request with the login token and code captured by lockCallback.
     */
    private class EnableLockTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private GameLockApi api;
        private String userId;

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... args) {
            return api.submitVerification(userId, gameInfo.key, lockType, true, false, null, authToken, authCode);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
            super.onPostExecute(result);

            if (!result.hasValue) {
                // For code 65540 the cached login is removed and a new login starts; its callback
                // reruns applyLockState(true), and the switch stays on in the meantime.
                if (result.code == 65540L) {
                    lockManager.removeAccount(gameInfo.key);
                    lockManager.loginWithCache(gameInfo.key, gameInfo.value, lockCallback);
                }
                else {
                    resetSwitcher();
                    dialogHelper.showMessage(result.message, "确定");
                }
            } else {
                // Records the verification so the next enable goes straight to this task.
                ekeyDb.setAccountHashVerified(gameInfo.key, true);
                lockStatus.bindType = 1;
                thumbOnIndicator.clearColorFilter();
                mSwitcher.setTrackText("已开启");
                mHintView.setText("拖拽按钮向左滑动关闭");
            }

            // Re-enabled on every outcome, including the re-login path.
            mSwitcher.setEnabled(true);
            mMoreHelpView.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            userId = ekeyDb.getUserId();
            api = new GameLockApi(GameLockActivity.this, userId);
            mSwitcher.setTrackText("正在开启...");
            mSwitcher.setEnabled(false);
            mMoreHelpView.setEnabled(false);
        }
    }

    /**
     * Sends the disable request with an empty string and no token or code.
     */
    private class DisableLockTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<String>> {
        private GameLockApi api;
        private String userId;

        @Override
        protected DataStructure.ResultBuilder<String> doInBackground(Void... args) {
            return api.submitVerification(userId, gameInfo.key, lockType, false, false, "", null, null);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<String> result) {
            super.onPostExecute(result);

            if (!result.hasValue) {
                // On failure the switch returns to on; bindType is still 1, so the listener
                // ignores the change.
                mSwitcher.setChecked(true);
                mSwitcher.setTrackText("已开启");
                thumbOnIndicator.clearColorFilter();
                dialogHelper.showMessage(result.message, "确定");
            } else {
                lockStatus.bindType = 0;
                mSwitcher.setThumbOffIndicator(thumbOffIndicator);
                mSwitcher.setTrackText("未开启");
                mHintView.setText("拖拽按钮向右滑动来开启");
            }

            mSwitcher.setEnabled(true);
            mMoreHelpView.setEnabled(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            userId = ekeyDb.getUserId();
            api = new GameLockApi(GameLockActivity.this, userId);
            mSwitcher.setTrackText("正在关闭安全模式...");
            mSwitcher.setEnabled(false);
            mMoreHelpView.setEnabled(false);
        }
    }

    /**
     * Holds the title and description passed to GameLockHelpActivity as extras "0" and "1".
     */
    private static class HelpInfo {
        public String title;
        public String description;
    }
}
