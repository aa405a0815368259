/*
 * Shows the first message messageDb lists, but only while it is still unread, and marks that
 * message read; otherwise the activity finishes at once.
 */
package com.netease.mkey.ui;

import android.os.Bundle;

import com.netease.mkey.core.Message;
import com.netease.mkey.ui.util.ActivityTracker;

import java.util.ArrayList;

public class MsgViewerLatestActivity extends MsgViewerBaseActivity {
	
	private Message message;
	
	/**
	 * Takes the first id that getMessageIds returns for these arguments. message stays null when
	 * the list is empty or when that message has a nonzero readTime, and onCreate then finishes.
	 */
	private void loadLatestMessage() {
		ArrayList<Long> messageIds = messageDb.getMessageIds(0, 1, null);
		message = null;
		if (messageIds.size() != 0) {
			Long id = messageIds.get(0);
			Message msg = messageDb.loadMessage(id);
			if (msg.readTime == 0) {
				message = msg;
                updateView();
                messageDb.markRead(id);
			}
		}
	}
	
	@Override
	protected Message getMessage() {
		return message;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setTitleText("查看消息");
        loadLatestMessage();
        if (message == null) {
        	finish();
        } else {
        	updateView();
        	ActivityTracker.track(this);
        }
    }
    
}
