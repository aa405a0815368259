/*
 * Builds a draggable list from the pay method ids passed in the intent, and keeps the order in
 * sequence. Drags rearrange sequence in place through the adapter's move. The done button sends
 * the ids in their current order through PayLimitUpdateActivity.update under this screen's key.
 * The ListView of the shared layout is hidden and its RecyclerView shown instead. Closing reports
 * a user abort through the shared finish helper.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.util.RecyclerviewDragHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The order a password-free payment tries its pay methods in, rearranged by dragging; the order is
 * sent ("update_passwd_free_pay.htm") and the setting ends with the answer.
 */
public class PaySequenceUpdateActivity extends SdkActivity {
    private static final String KEY = "setPasswdFreePaySequence";
    private static final String KEY_ID = "passwdFreePayId";
    private static final String KEY_SEQUENCE = "defaultPaySequenceList";
    /**
     * The one record of the order. The adapter shows it, drags rearrange it and the done button
     * reads it.
     */
    private final List<DefaultPaySequence> sequence = new ArrayList<>();

    public static void startWithCloseIcon(Context context, String passwdFreePayId, List<DefaultPaySequence> defaultPaySequenceList) {
        Intent intent = new Intent(context, PaySequenceUpdateActivity.class);
        intent.putExtra(KEY_ID, passwdFreePayId);
        // Only ids cross the intent, and entries are rebuilt from them in onCreate. The passed
        // list must be non-null because it is looped over here.
        ArrayList<String> ids = new ArrayList<>();
        for (DefaultPaySequence item : defaultPaySequenceList) {
            ids.add(item.id);
        }
        intent.putStringArrayListExtra(KEY_SEQUENCE, ids);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_passwd_free_pay_update);
        FragmentTitleBar titleBar = findViewById(R.id.ftb);
        titleBar.setCloseListener(v -> back(v));
        ArrayList<String> ids = getIntent().getStringArrayListExtra(KEY_SEQUENCE);
        // A missing extra leaves sequence empty, and done then sends an empty order.
        if (ids != null) {
            for (String id : ids) {
                DefaultPaySequence item = new DefaultPaySequence();
                item.id = id;
                sequence.add(item);
            }
        }
        // The layout is shared with the limit screen; this screen swaps its ListView for the
        // RecyclerView.
        findViewById(R.id.lv_items).setVisibility(View.GONE);
        RecyclerView list = findViewById(R.id.rv_items);
        list.setVisibility(View.VISIBLE);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new SequenceAdapter());
        // Attached to the list whose adapter implements DragAdapter, the interface through which
        // move and onDragDone are declared.
        RecyclerviewDragHelper.attachNewHelper(list);
        findViewById(R.id.btn_done).setOnClickListener(v -> {
            // Ids are read when done is tapped, so the order sent is the one on screen. For
            // example, A, B, C dragged to B, A, C sends ["B","A","C"].
            JSONArray order = new JSONArray();
            for (DefaultPaySequence item : sequence) {
                order.put(item.id);
            }
            JSONObject json = new JsonBuilder().build();
            LogicUtil.jsonPut(json, "passwdFreePayId", getIntent().getStringExtra(KEY_ID));
            LogicUtil.jsonPut(json, "paySequence", order);
            // Reuses the request and result routing of the limit screen, with this screen's key.
            PayLimitUpdateActivity.update(this, KEY, json);
        });
    }

    @Override
    public void back(View v) {
        PayLimitUpdateActivity.finish(this, KEY, new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
    }

    private class SequenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RecyclerviewDragHelper.DragAdapter {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View row = getLayoutInflater().inflate(android.R.layout.simple_list_item_1, parent, false);
            return new RecyclerView.ViewHolder(row) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((TextView) holder.itemView).setText(sequence.get(position).id);
        }

        @Override
        public int getItemCount() {
            return sequence.size();
        }

        @Override
        public void move(int fromPos, int toPos) {
            // A drag to a neighbouring row swaps the two entries. Moving index 0 to 1 in A, B, C
            // gives B, A, C, and the list and the rows change together.
            Collections.swap(sequence, fromPos, toPos);
            // notifyItemMoved moves the row to match the swapped list, without rebinding its text.
            notifyItemMoved(fromPos, toPos);
        }

        @Override
        public void onDragDone() {
        }
    }
}
