/*
 * Handles the confirm button of the reminder dialog. It stores the alarm under a newly generated
 * "web" event id and asks EventAlarmService to schedule it. It then reports success to the page
 * one second later through SetConfirmRunnable.
 */
package com.netease.mkey.util.webhandler;

import android.content.DialogInterface;
import android.webkit.WebView;

import com.netease.mkey.init.AppHolder;
import com.netease.mkey.service.EventAlarmService;
import com.netease.mkey.util.ServiceStarter;

class SetConfirmListener implements DialogInterface.OnClickListener {
    final ReminderUrlHandler owner;
    final long time;
    final String text;
    final WebView view;
    final String callback;
    final String rawText;

    SetConfirmListener(ReminderUrlHandler owner, long time, String text, WebView view, String callback, String rawText) {
        this.owner = owner;
        this.time = time;
        this.text = text;
        this.view = view;
        this.callback = callback;
        this.rawText = rawText;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String eventId = owner.generateKey(time);

        // The alarm time is stored twice, along with time + 60000, one minute later. The service
        // receives the returned database id, not eventId.
        long id = AppHolder.getApp().getDatabase().upsertAlarm("web",
                "",
                eventId,
                "", time,
                time,
                time + 60000,
                text,
                null);

        ServiceStarter.startService(owner.context, EventAlarmService.createSetIntent(owner.context, id, time, text));
        // busy stays set during this one-second delay and is cleared only when the runnable runs.
        owner.handler.postDelayed(new SetConfirmRunnable(this, eventId), 1000);
    }
}
