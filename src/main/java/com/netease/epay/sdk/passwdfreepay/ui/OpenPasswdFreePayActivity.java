/*
 * Shows two rows, the chosen limit and the pay order, above an open button, and leaves every
 * request to OpenPasswdFreePayPresenter. onCreate builds the presenter and asks it for data. The
 * presenter calls back refreshView, which picks the starting limit and fills the rows. Row taps go
 * through the presenter to the two show methods here. Choices made in the dialogs are kept in
 * payLimitInfo and paySequence and are exposed through the listener getters.
 */
package com.netease.epay.sdk.passwdfreepay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.view.FragmentTitleBar;
import com.netease.epay.sdk.passwdfreepay.R;
import com.netease.epay.sdk.passwdfreepay.model.DefaultPaySequence;
import com.netease.epay.sdk.passwdfreepay.model.OpenBaseInfo;
import com.netease.epay.sdk.passwdfreepay.model.PayLimitInfo;
import com.netease.epay.sdk.passwdfreepay.presenter.OpenPasswdFreePayPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * The opening page of a password-free payment ("openPasswdFreePay"): the limit and the pay method
 * tried first can be chosen (tap their rows), "open" sends them; closing rejects the offer.
 */
public class OpenPasswdFreePayActivity extends SdkActivity implements IOpenPasswdFreePayView, IPayLimitListener, IPaySequenceListener {
    private OpenPasswdFreePayPresenter presenter;
    /**
     * Last info passed to refreshView. It is null until then, and showPayLimit does nothing while
     * it is null.
     */
    private OpenBaseInfo openBaseInfo;
    /**
     * Current limit: the entry marked isChoose, or else the first entry. A dialog pick replaces
     * it. It stays null when the info does not pass validateForOpen.
     */
    private PayLimitInfo payLimitInfo;
    /**
     * Null until the order dialog has been used once. After that it holds a reordered copy, never
     * the list that was passed in.
     */
    private List<DefaultPaySequence> paySequence;
    /**
     * Backs the two rows. Position 0 is the limit and position 1 is the order, and the item click
     * depends on that layout.
     */
    private ArrayAdapter<String> rows;

    public static void start(Context context, OpenBaseInfo openBaseInfo) {
        Intent intent = new Intent(context, OpenPasswdFreePayActivity.class);
        intent.putExtra("extra_key_base_pay_info", openBaseInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        setContentView(R.layout.epaysdk_actv_passwd_free_pay_update);
        FragmentTitleBar titleBar = findViewById(R.id.ftb);
        titleBar.setCloseListener(v -> back(v));
        rows = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView list = findViewById(R.id.lv_items);
        list.setAdapter(rows);
        list.setOnItemClickListener((parent, view, position, id) -> {
            // Any position other than 0 opens the order picker, so this test must change if rows
            // are added.
            if (position == 0) {
                presenter.showPayLimit();
            } else {
                presenter.showPaySequence();
            }
        });
        Button open = findViewById(R.id.btn_done);
        open.setText(R.string.epaysdk_passwd_free_open);
        // Sends null for payPwdAes, the same value the default opening path uses.
        open.setOnClickListener(v -> presenter.open(null));
        presenter = new OpenPasswdFreePayPresenter(this);
        // Runs after the presenter field is set, because refreshView calls showRows, which reads
        // presenter.getPaySequence().
        presenter.requestData();
    }

    @Override
    public void onBackPressed() {
        // Back does not finish the activity directly. The presenter's exit decides how the offer
        // ends.
        presenter.exit();
    }

    @Override
    public FragmentActivity getFragmentActivity() {
        return this;
    }

    @Override
    public void refreshView(OpenBaseInfo openBaseInfo) {
        this.openBaseInfo = openBaseInfo;
        // A limit is picked only from info that passes validateForOpen. Otherwise payLimitInfo
        // keeps its previous value, and while it is null the limit row shows an empty id.
        if (OpenBaseInfo.validateForOpen(openBaseInfo)) {
            payLimitInfo = openBaseInfo.payLimitInfoList.get(0);
            // Example: limits A, B and C with B marked isChoose give B. With none marked, A, the
            // first entry, stays.
            for (PayLimitInfo limit : openBaseInfo.payLimitInfoList) {
                if (limit.isChoose) {
                    payLimitInfo = limit;
                    break;
                }
            }
        }
        showRows();
    }

    private void showRows() {
        rows.clear();
        rows.add(getString(R.string.epaysdk_passwd_free_limit, payLimitInfo == null ? "" : payLimitInfo.id));
        // The order text comes from the presenter's list of strings, not from the paySequence
        // field, and is joined as "x > y".
        rows.add(getString(R.string.epaysdk_passwd_free_sequence, String.join(" > ", presenter.getPaySequence())));
    }

    @Override
    public void showOpenStatus() {
        Button open = findViewById(R.id.btn_done);
        // Disabling the button after success stops a second open from being sent.
        open.setEnabled(false);
        open.setText(R.string.epaysdk_open_success);
    }

    @Override
    public void finishActivity() {
        finish();
    }

    @Override
    public PayLimitInfo getPayLimitInfo() {
        return payLimitInfo;
    }

    @Override
    public void showPayLimit() {
        // Before refreshView has run there is nothing to choose from, so no dialog opens.
        if (openBaseInfo == null || openBaseInfo.payLimitInfoList == null) {
            return;
        }
        List<PayLimitInfo> limits = openBaseInfo.payLimitInfoList;
        String[] ids = new String[limits.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = limits.get(i).id;
        }
        // payLimitInfo is taken from this same list, so indexOf finds it. When it is null, indexOf
        // returns -1 and the dialog opens with nothing checked.
        new AlertDialog.Builder(this).setSingleChoiceItems(ids, limits.indexOf(payLimitInfo), (dialog, which) -> {
            // The pick takes effect and the rows are redrawn at once, but nothing is sent until
            // open.
            payLimitInfo = limits.get(which);
            dialog.dismiss();
            showRows();
        }).show();
    }

    @Override
    public List<DefaultPaySequence> getPaySequence() {
        return paySequence;
    }

    /**
     * The pay method tapped is tried first, the others keep their order.
     */
    @Override
    public void showPaySequence(List<DefaultPaySequence> paySequences) {
        String[] ids = new String[paySequences.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = paySequences.get(i).id;
        }
        new AlertDialog.Builder(this).setTitle(R.string.epaysdk_passwd_free_sequence_first).setItems(ids, (dialog, which) -> {
            paySequence = new ArrayList<>(paySequences);
            // remove returns the tapped entry and add puts it at index 0. For example, A, B, C
            // with which = 2 becomes C, A, B.
            paySequence.add(0, paySequence.remove(which));
            showRows();
        }).show();
    }
}
