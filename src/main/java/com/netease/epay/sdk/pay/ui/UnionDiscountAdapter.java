/*
 * Adapter for the bank discount list, with one row per CouponInfo and each row's check icon taken
 * from that coupon's isMark. A row click first tells the owning UnionDiscountFragment to uncheck
 * its "no discount" header. It then passes the position to the listener when it differs from
 * markedPosition, and refreshes the list. notifyNothingSelected clears the marked coupon and
 * reports -1 to the same listener. Until setData is called the list shows no rows.
 */
package com.netease.epay.sdk.pay.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base_pay.model.InstallmentInfo.CouponInfo;
import com.netease.epay.sdk.pay.R;

import java.util.ArrayList;
import java.util.List;

public class UnionDiscountAdapter extends BaseAdapter {
    private List<CouponInfo> data = null;
    private UnionDiscountFragment fragment;
    /**
     * Index of the coupon marked when the list opened, or -1 for none; it is set only through
     * setData and cleared by notifyNothingSelected.
     */
    int markedPosition = -1;
    private UnionDiscountAdapter.OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public UnionDiscountAdapter(UnionDiscountFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public CouponInfo getItem(int position) {
        // Positions at or beyond the list size return null.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the ViewHolder stored as the view's tag, so views are looked up only
        // on first inflation.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.epaysdk_union_discount_item, null);
            holder = new ViewHolder();
            holder.llContent = (LinearLayout) convertView.findViewById(R.id.llContent);
            holder.tvDiscountName = (TextView) convertView.findViewById(R.id.tvDiscountName);
            holder.ivChoose = (ImageView) convertView.findViewById(R.id.ivChoose);
            holder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        CouponInfo couponInfo = data.get(position);

        // The icon follows the coupon's own isMark, not markedPosition.
        holder.ivChoose.setBackgroundResource(couponInfo.isMark ?
                R.drawable.epaysdk_icon_choose : R.drawable.epaysdk_icon_not_choose);
        holder.tvDiscountName.setText(couponInfo.discountName);
        holder.llContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header is unchecked first, even when the clicked row is already the marked
                // one.
                fragment.onDiscountSelected();
                // Clicking the marked row triggers no callback and only refreshes the list. For
                // example, with markedPosition 2, clicking row 2 does nothing more, while clicking
                // row 0 calls onItemClick(0).
                if (markedPosition != position && itemClickListener != null) {
                    itemClickListener.onItemClick(position);
                }
                notifyDataSetChanged();
            }
        });
        // Only the last row hides its divider; VISIBLE is set explicitly because a recycled view
        // may still carry GONE.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    public void notifyNothingSelected() {
        // Does nothing when no coupon is marked, so the listener is not told -1 in that case.
        if (markedPosition != -1) {
            data.get(markedPosition).isMark = false;
            markedPosition = -1;

            if (itemClickListener != null) {
                itemClickListener.onItemClick(-1);
            }
        }
    }

    public void setData(List<CouponInfo> data, int markedPosition) {
        // A null list is replaced with an empty one; a non-null list is kept by reference.
        if (data == null) {
            this.data = new ArrayList<>();
        } else {
            this.data = data;
        }

        this.markedPosition = markedPosition;
    }

    public void setOnItemClickListener(UnionDiscountAdapter.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    private static class ViewHolder {
        public LinearLayout llContent;
        public TextView tvDiscountName;
        public ImageView ivChoose;
        public View divider;
    }
}
