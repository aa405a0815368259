/*
 * Lists addable banks, with each row bound by the public static updateCardBankItem, which can also
 * be called from outside the adapter with its own ViewHolder. getView layers per-adapter modes on
 * top of that: allowEdite turns the arrow into a delete button and blocks row clicks, and
 * LIST_TYPE_SYNC_OWED hides the add label and marks only the bank that IsCurrentBankSelected
 * reports. The setters only store state and never call notifyDataSetChanged, so they take effect
 * on the next bind.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.base_card.R;
import com.netease.epay.sdk.base_card.model.SupportAddBank;
import com.netease.epay.sdk.base_card.util.CardBankListItemUtil;

import java.util.ArrayList;
import java.util.List;

public class CardBankListAdapter extends BaseAdapter {

    /**
     * Values for setListType; getView styles rows differently only for LIST_TYPE_SYNC_OWED.
     */
    public static final int LIST_TYPE_NORMAL = 0;
    public static final int LIST_TYPE_SYNC_OWED = 1;

    private List<SupportAddBank> data = null;
    private LayoutInflater layoutInflater;
    private OnItemClickListener itemClickListener;
    /**
     * Affects only the footer divider under the last row.
     */
    private boolean needBottomDivider = true;
    /**
     * Edit mode: row taps stop reaching onItemClick and the arrow becomes a delete button.
     */
    private boolean allowEdite = false;
    private int listType = LIST_TYPE_NORMAL;
    private IsCurrentBankSelected isCurrentBankSelected;
    /**
     * Drawable that marks the selected bank in LIST_TYPE_SYNC_OWED mode; it stays 0 until
     * setSingleCheckedIconResId is called.
     */
    private int singleCheckedIconResId;

    public CardBankListAdapter(Context c) {
        layoutInflater = LayoutInflater.from(c);
    }

    private static void updateBankNameLayout(View itemView, boolean maintainOrDiscount) {
        CardBankListItemUtil.updateBankNameLayout(itemView, maintainOrDiscount);
    }

    /**
     * Takes the name from getRecommendCardName rather than bankName and shows txtCardAdd for
     * recommended cards; otherwise it applies the same maintenance and coupon rules as the row
     * binding in CardBankAdapter.
     */
    public static void updateCardBankItem(View itemView, ViewHolder holder, SupportAddBank bankItem) {
        String bankName = bankItem.getRecommendCardName();

        holder.bankIcon.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(bankItem.getIconUrl());
        holder.txtBankName.setText(bankName);
        if (bankItem.maintain) {
            holder.txtBankName.setTextColor(itemView.getResources().getColor(R.color.epaysdk_v3_Text_Tertiary));
            holder.bankIcon.setAlpha(0.5f);
            holder.txtBankDiscount.setVisibility(View.GONE);
            holder.txtCouponInfo.setVisibility(View.GONE);
            holder.ivNext.setVisibility(View.GONE);
            holder.txtTip.setVisibility(View.VISIBLE);
            updateBankNameLayout(holder.txtBankName, false);
        } else {
            holder.txtBankName.setTextColor(itemView.getResources().getColor(R.color.epaysdk_v3_Text_Primary));
            holder.bankIcon.setAlpha(1f);
            holder.ivNext.setVisibility(View.VISIBLE);
            holder.txtTip.setVisibility(View.GONE);
            if (bankItem.proposalCoupon != null && !TextUtils.isEmpty(bankItem.proposalCoupon.amountDesc)) {
                // With a coupon, a 12-character name puts amountDesc in txtCouponInfo and hides
                // txtBankDiscount, while an 8-character name does the reverse.
                if (!TextUtils.isEmpty(bankName) && bankName.length() > 10) {
                    updateBankNameLayout(holder.txtBankName, true);
                    holder.txtCouponInfo.setVisibility(View.VISIBLE);
                    holder.txtBankDiscount.setVisibility(View.GONE);
                    holder.txtCouponInfo.setText(bankItem.proposalCoupon.amountDesc);
                } else {
                    updateBankNameLayout(holder.txtBankName, false);
                    holder.txtCouponInfo.setVisibility(View.GONE);
                    holder.txtBankDiscount.setVisibility(View.VISIBLE);
                    holder.txtBankDiscount.setText(bankItem.proposalCoupon.amountDesc);
                }
            } else {
                holder.txtBankDiscount.setVisibility(View.GONE);
                holder.txtCouponInfo.setVisibility(View.GONE);
                updateBankNameLayout(holder.txtBankName, false);
            }
        }
        // getView may override this afterwards, in edit mode or in LIST_TYPE_SYNC_OWED mode.
        holder.txtCardAdd.setVisibility(bankItem.isRecommendCard() ? View.VISIBLE : View.GONE);
    }


    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }


    @Override
    public SupportAddBank getItem(int position) {
        // Positions past the end give null instead of throwing.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public static class ViewHolder {
        public NetLoadImageView bankIcon;
        public TextView txtBankName;
        public TextView txtBankDiscount;
        public TextView txtCouponInfo;
        public TextView txtTip;
        public ImageView ivNext;
        public View divider;
        public View dividerFooter;
        public TextView txtCardAdd;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows cache their views in a ViewHolder tag; recycled rows reuse it and are fully
        // re-bound below.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.epaysdk_item_bank_card_one_click, null);
            LightDarkSupport.setLightOrDarkMode(convertView.getContext(), convertView);
            holder = new ViewHolder();
            holder.bankIcon = convertView.findViewById(R.id.iv_item_cards_icon);
            holder.txtBankName = convertView.findViewById(R.id.tv_item_cards_card_name);
            holder.txtBankDiscount = convertView.findViewById(R.id.tv_item_cards_card_discount);
            holder.txtCouponInfo = convertView.findViewById(R.id.tv_coupon_info);
            holder.txtTip = convertView.findViewById(R.id.tv_item_cards_card_tip);
            holder.ivNext = convertView.findViewById(R.id.iv_item_cards_next);
            holder.txtCardAdd = convertView.findViewById(R.id.tv_item_cards_add);
            holder.divider = convertView.findViewById(R.id.v_divier);
            holder.dividerFooter = convertView.findViewById(R.id.v_divier_footer);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final SupportAddBank bankItem = data.get(position);

        updateCardBankItem(convertView, holder, bankItem);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // allowEdite is read at click time, so toggling edit mode also changes the
                // behaviour of rows already bound; banks under maintenance never fire onItemClick.
                if (!bankItem.maintain && !allowEdite && itemClickListener != null) {
                    itemClickListener.onItemClick(bankItem);
                }

            }
        });

        // The last row hides its inner divider and shows the footer divider only when
        // needBottomDivider is true; every other row shows the inner divider and no footer.
        if (position == getCount() - 1) {
            holder.dividerFooter.setVisibility(needBottomDivider ? View.VISIBLE : View.GONE);
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.dividerFooter.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        }

        if (allowEdite) {
            // The close icon appears only where updateCardBankItem left the arrow visible, so
            // banks under maintenance get no delete button.
            holder.ivNext.setImageResource(R.drawable.epaysdk_icon_close);
            holder.ivNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemDelete(bankItem);
                    }
                }
            });

            holder.txtCardAdd.setVisibility(View.GONE);
        } else {
            holder.ivNext.setImageResource(R.drawable.epaysdk_icon_next);
            // Clears the delete handler so that a row recycled from edit mode no longer deletes.
            holder.ivNext.setOnClickListener(null);
            holder.txtCardAdd.setVisibility(bankItem.isRecommendCard() ? View.VISIBLE : View.GONE);//未开启编辑，正常展示推荐
        }

        // 样式特殊处理
        if (listType == LIST_TYPE_SYNC_OWED) {
            // The selection callback is asked once per bind: the selected bank shows
            // singleCheckedIconResId in the arrow's place and the other rows lose the arrow.
            // Without a callback, the arrow set by the branches above stays.
            holder.txtCardAdd.setVisibility(View.GONE);
            convertView.setBackgroundColor(Color.TRANSPARENT);
            if (isCurrentBankSelected != null) {
                if (isCurrentBankSelected.isSelectedBank(bankItem)) {
                    holder.ivNext.setImageResource(singleCheckedIconResId);
                } else {
                    holder.ivNext.setVisibility(View.GONE);
                }
            }
        }

        return convertView;
    }

    public void setAllowEdite(boolean allowEdite) {
        this.allowEdite = allowEdite;
    }

    public void setData(List<SupportAddBank> banks, boolean needBottomDivider) {
        // Null becomes an empty list; because notifyDataSetChanged is not called here,
        // CardBankListFragment calls this before setAdapter.
        data = banks == null ? new ArrayList<SupportAddBank>() : (List<SupportAddBank>) banks;
        this.needBottomDivider = needBottomDivider;
    }

    public void setIsCurrentBankSelected(IsCurrentBankSelected isCurrentBankSelected) {
        this.isCurrentBankSelected = isCurrentBankSelected;
    }

    // 判断当前银行是否被选中的接口
    public interface IsCurrentBankSelected {
        boolean isSelectedBank(SupportAddBank bankItem);
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSingleCheckedIconResId(int singleCheckedIconResId) {
        this.singleCheckedIconResId = singleCheckedIconResId;
    }

    public interface OnItemClickListener {
        /**
         * Fires on row taps only outside edit mode and only for banks not under maintenance.
         */
        void onItemClick(SupportAddBank bankItem);

        /**
         * Fires from the close icon while edit mode is on.
         */
        void onItemDelete(SupportAddBank bankItem);
    }

}
