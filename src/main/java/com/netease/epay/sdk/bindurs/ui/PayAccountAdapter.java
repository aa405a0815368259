/*
 * Adapts pay accounts to a list, keeping one selected index and drawing each row's name with a
 * chosen or not-chosen icon. setSelection stores the index and calls notifyDataSetChanged so every
 * visible row redraws its icon. getSelection returns the account at that index.
 */
package com.netease.epay.sdk.bindurs.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.bindurs.R;
import com.netease.epay.sdk.bindurs.model.PayAccount;

import java.util.List;

public class PayAccountAdapter extends BaseAdapter {

    final List<PayAccount> payAccounts;
    /**
     * Starts at 0, so the first account is selected before any tap.
     */
    private int selection = 0;

    public PayAccountAdapter(List<PayAccount> payAccounts) {
        this.payAccounts = payAccounts;
    }

    @Override
    public int getCount() {
        return payAccounts.size();
    }

    @Override
    public PayAccount getItem(int position) {
        return payAccounts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    public PayAccount getSelection() {
        return getItem(selection);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = convertView;
        // A recycled row is reused and a new one inflated only when none is given; name and icon
        // are set every time, so a reused row shows its new account.
        if (itemView == null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.epaysdk_sac_pay_account_item,
                    parent, false);
        }

        PayAccount account = getItem(position);

        TextView tvPayAccountName = itemView.findViewById(R.id.tv_pay_account_name);
        ImageView ivPayAccountSelected = itemView.findViewById(R.id.iv_pay_account_selected);

        tvPayAccountName.setText(account.displayAccountId);
        // With selection 2, row 2 gets the chosen icon and every other row gets the not-chosen
        // icon.
        ivPayAccountSelected.setImageResource(selection == position ? R.drawable.epaysdk_icon_choose
                : R.drawable.epaysdk_icon_not_choose);

        return itemView;
    }

    public void setSelection(int selection) {
        this.selection = selection;
        notifyDataSetChanged();
    }
}
