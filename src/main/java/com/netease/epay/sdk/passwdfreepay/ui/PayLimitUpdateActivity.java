/*
 * Lists the limit ids in single-choice mode and marks the passed checked id. Tapping a row sends
 * that limit at once, because the done button is hidden. The static update and finish helpers are
 * shared with PaySequenceUpdateActivity. update posts the params, and finish hands the resulting
 * event to the controller registered under the key, or only closes the activity when there is
 * none. Closing and back report a user abort through the same route.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.controller.BaseController;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The limits of a password-free payment to choose from; the one chosen is sent
 * ("update_passwd_free_pay.htm") and the setting ends with the answer.
 */
public class PayLimitUpdateActivity extends SdkActivity {
    /**
     * Also the key that results are routed under. It must equal the key of the limit controller
     * for results to reach it.
     */
    private static final String KEY = "setPasswdFreePayLimit";
    private static final String KEY_ID = "passwdFreePayId";
    private static final String KEY_LIMITS = "payLimitInfoList";
    private static final String KEY_CHECKED = "checkedId";

    public static void startWithCloseIcon(Context context, String passwdFreePayId, List<PayLimitInfo> payLimitInfoList, String checkedId) {
        Intent intent = new Intent(context, PayLimitUpdateActivity.class);
        intent.putExtra(KEY_ID, passwdFreePayId);
        // Copied into an ArrayList so the extra is Serializable whatever kind of List is passed.
        // null stays null, and the receiving side turns it into an empty list.
        intent.putExtra(KEY_LIMITS, payLimitInfoList == null ? null : new ArrayList<>(payLimitInfoList));
        intent.putExtra(KEY_CHECKED, checkedId);
        context.startActivity(intent);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_passwd_free_pay_update);
        FragmentTitleBar titleBar = findViewById(R.id.ftb);
        titleBar.setCloseListener(v -> back(v));
        Serializable extra = getIntent().getSerializableExtra(KEY_LIMITS);
        // Anything that is not a List, including a missing extra, gives an empty list and so an
        // empty screen.
        final List<PayLimitInfo> limits = extra instanceof List ? (List<PayLimitInfo>) extra : new ArrayList<PayLimitInfo>();
        String checkedId = getIntent().getStringExtra(KEY_CHECKED);
        List<String> names = new ArrayList<>();
        for (PayLimitInfo limit : limits) {
            names.add(limit.id);
        }
        ListView list = findViewById(R.id.lv_items);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        // indexOf is -1 for a null or unknown checkedId, and then no row is marked.
        int checked = names.indexOf(checkedId);
        if (checked >= 0) {
            list.setItemChecked(checked, true);
        }
        // The tapped position indexes limits directly, because names was built from limits in the
        // same order.
        list.setOnItemClickListener((parent, view, position, id) -> {
            JSONObject json = new JsonBuilder().build();
            LogicUtil.jsonPut(json, "passwdFreePayId", getIntent().getStringExtra(KEY_ID));
            // The limit's id is sent as quotaCode, and the payment id is read from the intent on
            // every tap.
            LogicUtil.jsonPut(json, "quotaCode", limits.get(position).id);
            update(this, KEY, json);
        });
        // Hidden because tapping a row submits by itself.
        findViewById(R.id.btn_done).setVisibility(View.GONE);
    }

    /**
     * Sends the setting; the answer (success or the server's failure) ends the setting.
     */
    static void update(final SdkActivity activity, final String key, JSONObject json) {
        HttpClient.startRequest("update_passwd_free_pay.htm", json, false, activity, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity host, Object result) {
                // Success always reports code 000000 with no message, whatever the response holds.
                finish(activity, key, new BaseEvent("000000", null, activity));
            }

            @Override
            public void onUnhandledFail(FragmentActivity host, NewBaseResponse response) {
                // The base failure handling runs first, then the server's code and text are handed
                // on, so the setting also ends on failure.
                super.onUnhandledFail(host, response);
                finish(activity, key, new BaseEvent(response.retcode, response.retdesc, activity));
            }
        });
    }

    static void finish(SdkActivity activity, String key, BaseEvent event) {
        // The cast assumes that whatever is registered under the key is a BaseController. When
        // nothing is registered, the activity is only finished and no result is reported.
        BaseController controller = (BaseController) ControllerRouter.getController(key);
        if (controller != null) {
            controller.deal(event);
        } else {
            activity.finish();
        }
    }

    @Override
    public void back(View v) {
        // Close and back both report USER_ABORT, routed the same way as a server result.
        finish(this, KEY, new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
    }
}
