/*
 * Shows the newest message only while it is unread, marks it read and cancels the messenger
 * notification. Otherwise the screen finishes at once.
 */
package com.netease.mkey.activity;

import android.os.Bundle;

import com.netease.mkey.core.DataStructure;
import com.netease.mkey.util.NotificationHelper;

import java.util.ArrayList;

public class MsgViewerLatestActivity extends MsgViewerBaseActivity {

    protected DataStructure.MessageItem message;

    /**
     * Null until loadLatestMessage finds an unread newest message.
     */
    @Override
    protected DataStructure.MessageItem getMessage() {
        return message;
    }

    /**
     * Only the newest id is looked at; it is shown only while unread (state 0), otherwise message stays
     * null.
     */
    protected void loadLatestMessage() {
        ArrayList<Long> ids = ekeyDb.queryMessageIdsByTag(0, 1, null);
        // Reset before the lookup, so a later call that finds no unread message leaves message
        // null.
        message = null;
        if (ids.size() != 0) {
            Long id = ids.get(0);
            DataStructure.MessageItem r = ekeyDb.getMessage(id);
            if (r.state == 0) {
                message = r;
                loadMessageContent();
                ekeyDb.markMessageRead(id);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("查看消息");

        loadLatestMessage();

        // A null message means there is no unread newest message, so there is nothing to show.
        if (message == null) {
            finish();
        } else {
            loadMessageContent();
            NotificationHelper.cancelMessengerNotification(this);
        }
    }

}
