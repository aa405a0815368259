/*
 * Builds the cashier list from shared static data in PayData and BaseData. source gathers every
 * candidate in a fixed order, accept filters them, and refreshData copies the result into items
 * and notifies the list. Subclasses override source and accept to show another set. getView marks
 * the row matching PayData.nowPayChooser, so refreshData or notifyDataSetChanged must be called
 * after that data changes.
 */
package com.netease.epay.sdk.pay.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.pay.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 收银台支付方式列表：余额、钱包余额、免密支付、已绑定的卡、网银、大额支付中可用的项
 */
public class PayChooserAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Snapshot of the filtered candidates. It changes only in refreshData, so getCount and getItem
     * stay stable between refreshes.
     */
    private final List<IPayChooser> items = new ArrayList<>();

    public PayChooserAdapter(Context context) {
        this.context = context;
        // Called from the constructor, so source and accept overrides run before a subclass
        // constructor body and must not rely on fields it sets.
        refreshData();
    }

    /**
     * 当前全部支付方式
     */
    protected List<IPayChooser> source() {
        // The order here is the display order: wallet balance, balance, password-free pay, cards,
        // e-banks, then large-amount pay.
        List<IPayChooser> all = new ArrayList<>();
        if (PayData.walletBalanceInfo != null) {
            all.add(PayData.walletBalanceInfo);
        }
        // Balance also needs its display flag; the other single items only need to be non-null.
        if (PayData.balanceInfo != null && PayData.balanceInfo.display) {
            all.add(PayData.balanceInfo);
        }
        if (PayData.passwdFreePayInfo != null) {
            all.add(PayData.passwdFreePayInfo);
        }
        if (BaseData.cardInfos != null) {
            for (Card card : BaseData.cardInfos) {
                // Only cards that implement IPayChooser are taken; the others are skipped.
                if (card instanceof IPayChooser) {
                    all.add((IPayChooser) card);
                }
            }
        }
        // E-banks are listed only when the block is present, flagged for display and has a list.
        if (PayData.ebankInfo != null && PayData.ebankInfo.isDisplay && PayData.ebankInfo.ebanks != null) {
            all.addAll(PayData.ebankInfo.ebanks);
        }
        if (PayData.largeAmountPayInfo != null) {
            all.add(PayData.largeAmountPayInfo);
        }
        return all;
    }

    /**
     * 本列表收录的项：可用的支付方式
     */
    protected boolean accept(IPayChooser payChooser) {
        // Unusable methods are left out of the main list.
        return payChooser.isUsable();
    }

    public void refreshData() {
        items.clear();
        for (IPayChooser payChooser : source()) {
            if (accept(payChooser)) {
                items.add(payChooser);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public IPayChooser getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when the list is refreshed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused as they are, so every view below is reset to leave no state
        // from an earlier item.
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.epaysdk_item_pay_chooser, parent, false);
        IPayChooser payChooser = getItem(position);
        ((NetLoadImageView) v.findViewById(R.id.ivIcon)).defaultRes(payChooser.getIconDefaultRes()).setImageUrl(payChooser.getIconUrl());
        ((TextView) v.findViewById(R.id.tvTitle)).setText(payChooser.getTitle());
        TextView tvDesc = v.findViewById(R.id.tvDesc);
        // Coupon text wins over the description whenever it is non-empty; when both are empty, the
        // line is hidden.
        String desc = !TextUtils.isEmpty(payChooser.getCouponInfo()) ? payChooser.getCouponInfo() : payChooser.getDesp();
        tvDesc.setText(desc);
        tvDesc.setVisibility(TextUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
        TextView tvLabel = v.findViewById(R.id.tvLabel);
        tvLabel.setText(payChooser.getLabel());
        tvLabel.setVisibility(TextUtils.isEmpty(payChooser.getLabel()) ? View.GONE : View.VISIBLE);
        // Identity comparison: only the very object held in nowPayChooser gets the check mark, and
        // INVISIBLE keeps the row's layout unchanged.
        v.findViewById(R.id.ivChoose).setVisibility(payChooser == PayData.nowPayChooser ? View.VISIBLE : View.INVISIBLE);
        // Rows from subclasses that accept unusable items are disabled here rather than removed.
        v.setEnabled(payChooser.isUsable());
        return v;
    }
}
