/*
 * Shows the message passed in the launching Intent's extras under key "1", sets the title, renders
 * the message with updateView and then marks it read in messageDb.
 */
package com.netease.mkey.ui;

import android.os.Bundle;

import com.netease.mkey.core.Message;

public class MsgViewerActivity extends MsgViewerBaseActivity {
	
	private Message message;
	
	@Override
	protected Message getMessage() {
		return message;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	this.message = (Message) getIntent().getExtras().getSerializable("1");
    	setTitleText("消息详情");
        updateView();
        messageDb.markRead(message.id);
    }
   
}
