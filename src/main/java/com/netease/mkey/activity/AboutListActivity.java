/*
 * Runs the about and settings list: rows open feedback, phone-number change and about screens,
 * check for a new version, and toggle message reminders and the notification-bar tool. An update
 * check runs CheckUpdateTask, whose result goes into the shared static
 * MessengerService.latestUpdate, is shown by showUpdateInfo and drives the badge in
 * refreshUpdateBadge. While resumed, the activity stays bound to MessengerService, and each
 * service message refreshes that badge. Both switches save their state in ekeyDb; turning either
 * off asks for confirmation, and declining turns it back on.
 */
package com.netease.mkey.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.appcompat.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.ServerApi;
import com.netease.mkey.core.UpdateInfo;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.service.NotificationToolService;
import com.netease.mkey.ui.ChangeMobileNumPreActivity;
import com.netease.mkey.util.MkeyUpdateDownloader;
import com.netease.mkey.util.PreferenceStore;
import com.netease.ps.widget.ConfirmDialogListener;
import com.netease.ps.widget.UpdateDialog;

import app.image2.ViewUtils;

public class AboutListActivity extends BaseActivity {

    private MessengerService.ServiceClient serviceConnector;
    SwitchCompat msgSwitch;
    SwitchCallback switchCallback;
    UpdateDialog updateDialog = null;

    /**
     * Picks the dialog by info.status: 0 says the app is current, 1 offers an update, and any
     * other value just shows info.message.
     */
    private void showUpdateInfo(final UpdateInfo info) {
        if (info.status == 0) { // no update
            dialogHelper.showMessage("您的将军令已经是最新版本！", "确定");
        } else if (info.status == 1) { // update
            final MkeyUpdateDownloader downloader = MkeyUpdateDownloader.getInstance(this);
            // z holds only when the downloader is available and the server sent both downloadUrl
            // and downloadMessage. In that case the confirm button is labelled with
            // downloadMessage and downloads downloadUrl; otherwise it is labelled with
            // updateMessage and downloads apkUrl. For example, a null downloadMessage makes z
            // false even when a downloadUrl is present.
            final boolean z = downloader.isAvailable() && info.downloadUrl != null && info.downloadMessage != null;
            dialogHelper.showMessageWithButtons(info.message, z ? info.downloadMessage : info.updateMessage, new ConfirmDialogListener() {
                @Override
                protected void onConfirm(DialogInterface dialog, int which) {
                    if (z) {
                        downloader.download(info.downloadUrl, info.version);
                    } else {
                        downloader.download(info.apkUrl, info.version);
                    }
                }
            }, "暂不更新", null, false);
            // The version is saved as update_shown_version as soon as the dialog is shown,
            // whichever button the user later presses.
            new PreferenceStore(this).putLong2("update_shown_version", info.version);
        } else {
            dialogHelper.showMessage(info.message, "确定");
        }
    }

    /**
     * Turning on saves the toggle at once; turning off saves false and stops MessengerService only
     * after the user confirms. Choosing not to close sets the switch back to checked. That fires
     * onCheckedChanged and comes back here with true, so the stored toggle ends as true.
     */
    private void setMsgEnabled(boolean z) {
        if (z) {
            ekeyDb.setDefaultOnToggle(true);
            MessengerService.setServiceEnabled(getApplicationContext(), false);
        } else {
            dialogHelper.showMessageWithButtons(
                    "如果关闭消息提醒，您将无法及时接受安全提示、回馈活动等提示，是否确定关闭？",
                    "关闭",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ekeyDb.setDefaultOnToggle(false);
                            MessengerService.stopMessenger(getApplicationContext());
                        }
                    },
                    "不关闭",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switchCallback.onSwitchChanged(true);
                        }
                    }, false);
        }
    }

    private void refreshMsgSwitch() {
        // switchCallback is created in initMsgSwitch, so this must run after it, as onCreate does.
        switchCallback.onSwitchChanged(ekeyDb.isDefaultOnToggle());
    }

    private void initMsgSwitch() {
        msgSwitch = (SwitchCompat) findViewById(R.id.switcher);

        switchCallback = new SwitchCallback() {
            @Override
            public void onSwitchChanged(boolean enabled) {
                msgSwitch.setChecked(enabled);
            }
        };

        findViewById(R.id.msg_enabler).setOnClickListener(new ViewUtils.DebouncedViewListener(100L) {
            @Override
            protected void onDebouncedClick(View v) {
                // The row flips the switch through switchCallback, so a tap on the row goes
                // through the same onCheckedChanged listener as touching the switch.
                if (msgSwitch.isChecked()) {
                    switchCallback.onSwitchChanged(false);
                } else {
                    switchCallback.onSwitchChanged(true);
                }
            }
        });

        msgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every checked change reaches setMsgEnabled, including ones made by
                // switchCallback rather than by the user.
                setMsgEnabled(isChecked);
            }
        });
    }

    private void initNotificationTool() {
        final SwitchCompat toolSwitch = (SwitchCompat) findViewById(R.id.notification_tool_switcher);
        findViewById(R.id.notification_tool_enabler).setOnClickListener(new ViewUtils.DebouncedViewListener(100L) {
            @Override
            protected void onDebouncedClick(View v) {
                // Tapping the row inverts the switch, which then runs the listener below.
                toolSwitch.setChecked(!toolSwitch.isChecked());
            }
        });
        toolSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // startNotificationTool is called after the local toggle is saved, both when
                // turning on and when closing is confirmed.
                if (isChecked) {
                    ekeyDb.setLocalToggle(true);
                    startNotificationTool();
                } else {
                    dialogHelper.showMessageWithButtons(
                            "通知栏动态码工具栏可以帮助您更快的查看动态码、扫描二维码，是否确定关闭？",
                            "关闭",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ekeyDb.setLocalToggle(false);
                                    startNotificationTool();
                                }
                            }, "不关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining saves true and rechecks the switch. The recheck
                                    // fires this listener again with true, which saves true once
                                    // more and starts the tool service.
                                    ekeyDb.setLocalToggle(true);
                                    toolSwitch.setChecked(true);
                                }
                            }, false);
                }
            }
        });
        // The stored state is applied after the listener is attached, so if it changes the switch
        // the listener runs; a stored on state saves true again and starts the tool service.
        toolSwitch.setChecked(ekeyDb.isLocalToggleOn());
    }

    /**
     * The badge is visible only when latestUpdate exists and has status 1, the same value
     * showUpdateInfo treats as an available update. ServiceCallback, CheckUpdateTask and onResume
     * all call this.
     */
    final void refreshUpdateBadge() {
        View newUpdate = findViewById(R.id.client_update_new);

        if (MessengerService.latestUpdate != null && MessengerService.latestUpdate.status == 1) {
            newUpdate.setVisibility(View.VISIBLE);
        } else {
            newUpdate.setVisibility(View.GONE);
        }
    }

    final void startNotificationTool() {
        startService(new Intent(this, NotificationToolService.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_list);
        setTitle("关于网易将军令");

        // ServiceCallback receives the service's messages; the connection is bound in onResume and
        // unbound in onPause.
        serviceConnector = new MessengerService.ServiceClient(this, new ServiceCallback(this));

        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutListActivity.this, FeedbackActivity.class);
                // The three screens are started with distinct request codes: 0 for feedback, 2 for
                // the phone change, 1 for about.
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.change_phone_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutListActivity.this, ChangeMobileNumPreActivity.class);
                startActivityForResult(intent, 2);
            }
        });

        findViewById(R.id.check_for_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task with the current user id and session token from
                // ekeyDb.
                CheckUpdateTask task = new CheckUpdateTask(AboutListActivity.this,
                        ekeyDb.getUserId(), ekeyDb.getSessionToken());
                task.execute();
            }
        });

        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AboutListActivity.this, AboutActivity.class);
                startActivityForResult(intent, 1);
            }
        });

        initMsgSwitch();
        initNotificationTool();

        refreshMsgSwitch();
    }

    @Override
    protected void onPause() {
        if (updateDialog != null) {
            updateDialog.dismiss();
            updateDialog = null;
        }
        // Unbinding here pairs with bind in onResume, so the service connection exists only while
        // the activity is in the foreground.
        serviceConnector.unbind();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // latestUpdate is static and shared and may have changed while paused, so the badge is
        // redrawn before binding again.
        refreshUpdateBadge();
        serviceConnector.bind();
    }

    // Written from the calls above: what the switch rows pass on.
    interface SwitchCallback {
        void onSwitchChanged(boolean enabled);
    }

    // Written from the calls above: the messenger's messages refresh the update badge.
    static class ServiceCallback extends Handler {
        private final AboutListActivity activity;

        ServiceCallback(AboutListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Any message refreshes the badge; msg.what and the message contents are not read.
            activity.refreshUpdateBadge();
        }
    }

    // Written from the calls above: asks the server for the latest version and shows its answer.
    static class CheckUpdateTask extends AsyncTask<Void, Void, DataStructure.ResultBuilder<UpdateInfo>> {
        private final AboutListActivity activity;
        private final String id;
        private final String key;

        CheckUpdateTask(AboutListActivity activity, String id, String key) {
            this.activity = activity;
            this.id = id;
            this.key = key;
        }

        @Override
        protected DataStructure.ResultBuilder<UpdateInfo> doInBackground(Void... params) {
            // Runs off the UI thread. ServerApi is built with the server time offset stored in
            // ekeyDb and checks with the id and key captured at construction.
            return new ServerApi(activity, activity.ekeyDb.getServerTimeOffset()).checkUpdate(id, key);
        }

        @Override
        protected void onPostExecute(DataStructure.ResultBuilder<UpdateInfo> result) {
            // On success the value is stored in MessengerService.latestUpdate before the badge
            // refresh, so refreshUpdateBadge sees it. Without a value, only result.message is
            // shown and latestUpdate is left as it was.
            if (result.hasValue) {
                MessengerService.latestUpdate = result.value;
                activity.showUpdateInfo(result.value);
                activity.refreshUpdateBadge();
            } else {
                activity.dialogHelper.showMessage(result.message, "确定");
            }
        }
    }
}
