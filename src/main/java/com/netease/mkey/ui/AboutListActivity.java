/*
 * Hosts an about screen with links to feedback, phone-number change, an update check and an about
 * page, plus a message-reminder switch. Reminder changes run through the switch: the row click,
 * the initial refresh and the dialog's keep button all set its checked state. Its checked-change
 * listener then calls setMessageReminder, which saves the preference and starts or stops
 * MessengerService. A MessageObserver is built once in onCreate and is registered only between
 * onResume and onPause. The update badge is recomputed from MessengerService.latestUpdate on each
 * resume.
 */
package com.netease.mkey.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.CompoundButton;

import com.netease.mkey.R;
import com.netease.mkey.core.UpdateInfo;
import com.netease.mkey.service.MessageObserver;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.ui.base.BaseActivity2;
import com.netease.mkey.ui.util.UpdateDownloader;
import com.netease.ps.widget.ConfirmDialogListener;
import com.netease.ps.widget.ProgressDialog;
import com.netease.ps.widget.ThrottledClickListener;

public class AboutListActivity extends BaseActivity2 {

    /**
     * Created in onCreate, then registered in onResume and unregistered in onPause, so both
     * lifecycle calls rely on onCreate having run first.
     */
    private MessageObserver messageObserver;

    SwitchCompat msgSwitch;
    /**
     * Turns a wanted state into msgSwitch.setChecked; it is assigned in initViews, so
     * refreshMessageSwitch and the dialog buttons need initViews to have run.
     */
    SwitchStateListener msgSwitchListener;

    /**
     * Dismissed and cleared in onPause so a progress dialog does not outlive the visible activity.
     */
    private ProgressDialog pendingDialog = null;

    /**
     * Branches on info.status: 0 reports the app is current, 1 offers a download, and any other
     * value only shows info.title. For status 1 the notified version is saved as soon as the
     * dialog is shown, whether the user confirms or declines.
     */
    private void handleUpdateInfo(final UpdateInfo info) {
        if (info.status == 0) {
            Dialogs.showMessage("您的将军令已经是最新版本！", "确定");
        } else if (info.status == 1) {
            final UpdateDownloader updateDownloader = new UpdateDownloader(AboutListActivity.this);
            // Offer the patch only when the downloader supports it and the patch details are present
            final boolean usePatch =
                    updateDownloader.isAvailable() && (info.patchUrl != null)
                            && (info.patchMessage != null);
            Dialogs.showDialog(info.title, usePatch ? info.patchMessage : info.message,
                    new ConfirmDialogListener() {
                        @Override
                        protected void onConfirm(DialogInterface dialog, int confirmButton) {
                            // usePatch is fixed before the dialog opens, so the download matches
                            // the message shown; with patchMessage null, info.message is displayed
                            // and confirming runs downloadFull(info.url).
                            if (usePatch) {
                                updateDownloader.downloadPatch(info.patchUrl);
                            } else {
                                updateDownloader.downloadFull(info.url);
                            }
                        }
                    }, "暂不更新", null, false);
            appPrefs.setNotifiedVersion(info.version);
        } else {
            Dialogs.showMessage(info.title, "确定");
        }
    }

    /**
     * Enabling applies at once, while disabling only asks first; the preference and service change
     * only if the user picks the close button.
     */
    private void setMessageReminder(final boolean enabled) {
        if (enabled) {
            appPrefs.setMessageEnabled(true);
            MessengerService.start(getApplicationContext(), false);
        } else {
            Dialogs.showDialog("如果关闭消息提醒，您将无法及时接受安全提示、回馈活动等提示，是否确定关闭？",
                    "关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            appPrefs.setMessageEnabled(false);
                            MessengerService.stop(getApplicationContext());
                        }
                    }, "不关闭", new DialogInterface.OnClickListener() {
                        // Re-checking the switch fires onCheckedChanged(true), which calls
                        // setMessageReminder(true), so the preference is written as true again and
                        // MessengerService.start is called again.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Keep the reminder on: switch back to the checked state
                            msgSwitchListener.onStateChanged(true);
                        }
                    }, false);
        }
    }

    /**
     * Runs after initViews has installed the checked-change listener, so if the stored value
     * differs from the switch's current state the listener fires; a stored true then calls
     * MessengerService.start.
     */
    private void refreshMessageSwitch() {
        msgSwitchListener.onStateChanged(appPrefs.isMessageEnabled());
    }

    private void initViews() {
        msgSwitch = findViewById(R.id.switcher);
        msgSwitchListener = new SwitchStateListener() {
            @Override
            public void onStateChanged(boolean enabled) {
                msgSwitch.setChecked(enabled);
            }
        };

        // The row toggles the switch instead of calling setMessageReminder directly, so the change
        // still passes through the checked-change listener.
        findViewById(R.id.msg_enabler).setOnClickListener(new ThrottledClickListener(100) {
            @Override
            protected void onThrottledClick(View v) {
                if (msgSwitch.isChecked()) {
                    msgSwitchListener.onStateChanged(false);
                } else {
                    msgSwitchListener.onStateChanged(true);
                }
            }
        });

        // Every change of checked state lands here, including programmatic setChecked calls from
        // msgSwitchListener.
        msgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                setMessageReminder(b);
            }
        });
    }

    /**
     * Status 1 is the same update-available value that handleUpdateInfo uses; a null latestUpdate
     * hides the badge.
     */
    final void updateBadge() {
        View badge = findViewById(R.id.client_update_new);
        if (MessengerService.latestUpdate != null
                && MessengerService.latestUpdate.status == 1) {
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_list);
        setTitleText("关于示例将军令");

        messageObserver = new MessageObserver(this, new MessageCallback(this));

        findViewById(R.id.feedback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AboutListActivity.this, FeedbackActivity.class);
                startActivityForResult(i, 0);
            }
        });

        findViewById(R.id.change_phone_number).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(AboutListActivity.this, ChangeMobileNumPreActivity.class);
                startActivityForResult(i, 2);
            }
        });


        findViewById(R.id.check_for_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click builds and runs a new task carrying the stored user id and token.
                new CheckUpdateTask(AboutListActivity.this, appPrefs.getUserId(),
                        appPrefs.getToken()).execute();
            }
        });
        findViewById(R.id.about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AboutListActivity.this, AboutActivity.class);
                startActivityForResult(i, 1);
            }
        });

        initViews();
        refreshMessageSwitch();
    }

    @Override
    protected void onPause() {
        if (pendingDialog != null) {
            pendingDialog.dismiss();
            pendingDialog = null;
        }

        // Pairs with register in onResume, so messages are observed only while the activity is in
        // the foreground.
        messageObserver.unregister();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Recomputed on each resume so the badge reflects the current static latestUpdate.
        updateBadge();
        messageObserver.register();
    }

}
