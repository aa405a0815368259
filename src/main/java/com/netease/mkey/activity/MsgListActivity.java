/*
 * Lists stored message titles and opens the one tapped. Two lists kept in step, ids and the
 * adapter's titles, map a row position to its database id, and loadMessages rebuilds both from the
 * database. The messenger client is bound only while the screen is resumed. Pull-to-refresh sends
 * the forced fetch action to MessengerService, whose push-received message reloads the list and
 * stops the spinner.
 */
package com.netease.mkey.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.netease.mkey.R;
import com.netease.mkey.service.MessengerService;
import com.netease.ps.widget.view.SwipeRefreshLayoutIntercepted;

import java.util.ArrayList;

/**
 * Written from its view binding and callers: the message centre, the stored messages newest
 * first; a tap opens one in MsgViewerActivity, pulling down asks the messenger for new ones.
 */
public class MsgListActivity extends BaseActivity {
    /**
     * Set by ButterKnife.bind in onCreate and used only after that call.
     */
    ListView mMsgListView;
    View mEmptyListView;
    SwipeRefreshLayoutIntercepted mSwipeRefreshContainer;
    /**
     * Database ids in row order, parallel to the adapter's titles: row i of the list is
     * ids.get(i).
     */
    private final ArrayList<Long> ids = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private MessengerService.ServiceClient messenger;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_list);
        setTitle("消息中心");
        ButterKnife.bind(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        mMsgListView.setAdapter(adapter);
        mMsgListView.setEmptyView(mEmptyListView);
        mMsgListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MsgListActivity.this, MsgViewerActivity.class);
                // The whole message is passed on, read from the database by its id at the moment
                // of the tap.
                intent.putExtra("1", ekeyDb.getMessage(ids.get(position)));
                startActivity(intent);
            }
        });
        // The messenger answers a fetch with MSG_PUSH_RECEIVED: the list is reloaded then.
        messenger = new MessengerService.ServiceClient(this, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MessengerService.MSG_PUSH_RECEIVED) {
                    loadMessages();
                    mSwipeRefreshContainer.setRefreshing(false);
                }
            }
        });
        mSwipeRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The forced fetch is sent as a started-service intent, not through the bound
                // client.
                startService(new Intent(MsgListActivity.this, MessengerService.class)
                        .setAction("com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES_FORCED"));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Bound only while visible, so the handler gets no pushes during a pause; the reload right
        // after covers anything that arrived meanwhile.
        messenger.bind();
        loadMessages();
    }

    @Override
    protected void onPause() {
        messenger.unbind();
        super.onPause();
    }

    private void loadMessages() {
        // Both lists are cleared together so positions stay aligned.
        ids.clear();
        adapter.clear();
        // Each id's message is read again just for its title, one database read per row.
        for (Long id : ekeyDb.queryMessageIdsByTag(0, 100, null)) {
            ids.add(id);
            adapter.add(ekeyDb.getMessage(id).title);
        }
    }
}
