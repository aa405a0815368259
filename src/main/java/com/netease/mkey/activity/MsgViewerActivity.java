/*
 * Shows a single message passed in the launching intent and then marks it read.
 */
package com.netease.mkey.activity;

import android.os.Bundle;

import com.netease.mkey.core.DataStructure;

public class MsgViewerActivity extends MsgViewerBaseActivity {

    private DataStructure.MessageItem message;

    @Override
    protected DataStructure.MessageItem getMessage() {
        return message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Expects the extras to hold a serialized MessageItem under key "1". If that extra is
        // missing, message.id below throws.
        message = (DataStructure.MessageItem) getIntent().getExtras().getSerializable("1");

        setTitle("消息详情");

        loadMessageContent();

        ekeyDb.markMessageRead(message.id);
    }
}
