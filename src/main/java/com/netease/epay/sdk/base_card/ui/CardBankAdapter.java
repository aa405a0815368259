/*
 * Backs an alphabetically indexed bank list. setData stores one list as both the shown list and
 * the full list, and updateData swaps in a filtered list while keeping the full one. getView binds
 * each row from the shown list and shows a section header above the first row of each index group,
 * but only while no filter is active. getArrLetters builds the index bar from the full list, so it
 * stays complete during filtering, and row taps are forwarded to the registered
 * OnItemClickListener.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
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
import com.netease.epay.sdk.base_card.model.SupportAllBank;
import com.netease.epay.sdk.base_card.util.CardBankListItemUtil;

import java.util.ArrayList;

public class CardBankAdapter extends BaseAdapter {

    /**
     * Header text that getSectionForPosition returns in place of the "#" index, which marks the
     * virtual add-bank entry.
     */
    public static final String FIRSTLETTER = "免输卡号添加";
    /**
     * Rows currently shown; after updateData this may be a filtered subset while allData keeps the
     * complete set.
     */
    private ArrayList<SupportAllBank> data = null;//显示数据
    /**
     * After setData this is the same list object as data; updateData replaces only data, never
     * this field.
     */
    private ArrayList<SupportAllBank> allData = null;//全部数据
    /**
     * When true, getView hides every section header, whatever position the row has.
     */
    private boolean isFilter = false;
    private LayoutInflater layoutInflater;
    private OnItemClickListener itemClickListener;

    public CardBankAdapter(Context c) {
        layoutInflater = LayoutInflater.from(c);
    }

    /**
     * The view argument is not passed on; listeners receive only the bank.
     */
    private void dispatchBankClick(SupportAddBank bankItem, View view) {
        if(itemClickListener != null) {
            itemClickListener.onItemClick(bankItem);
        }
    }



    // 提取出来的一个方法，方便重复调用
    private void updateBankNameLayout(View itemView, boolean maintainOrDiscount) {
        CardBankListItemUtil.updateBankNameLayout(itemView, maintainOrDiscount);
    }
    /**
     * 根据数据源索引或得首字母的索引位置
     */
    public String[] getArrLetters() {
        // Collects distinct index values from allData rather than data, in first-seen order, so
        // filtering never shrinks the index bar; for indexes A, A, B, A the result is [A, B].
        ArrayList<String> letters = new ArrayList<>();

        for (SupportAllBank bankItem : allData) {
            if (!letters.contains(bankItem.index)) {
                letters.add(bankItem.index);
            }
        }

        String[] arrLetters = new String[letters.size()];

        letters.toArray(arrLetters);


        return arrLetters;
    }


    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    public ArrayList<SupportAllBank> getData() {
        // Creates an empty list of capacity 5 when none is set yet, but does not assign it to
        // data, so getCount stays 0 until setData or updateData runs.
        if (allData == null) {
            allData = new ArrayList<>(5);
        }

        return allData;
    }


    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing.
        return data != null && data.size() > position ? data.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class ViewHolder {
        public NetLoadImageView bankIcon;
        public TextView txtBankName;
        public TextView txtBankDiscount;
        public TextView txtCouponInfo;
        public TextView txtTip;
        public ImageView ivNext;
        public View divider;
        public View rlBankHeader;
        public TextView tvfirstletter;
        public View rlBank;
        public View rlBankContainer;

    }

    /**
     * Linear scan that returns the first shown position whose section text equals firstletter, or
     * 0 when nothing matches; with sections A, A, B a call for B returns 2.
     */
    public int getPositionForSection(String firstletter) {

        for (int i = 0; i < getCount(); i++) {
            String _firstLetter = getSectionForPosition(i);

            if (_firstLetter.equals(firstletter)) {
                return i;
            }
        }

        return 0;
    }

    /**
     * 获得首字母
     *
     * @param position
     * @return
     */
    public String getSectionForPosition(int position) {
        //特殊处理虚拟加卡银行首字母
        if ("#".equals(data.get(position).index))
            return FIRSTLETTER;

        // Every index other than "#" is returned as stored, so sections group by the raw index
        // value.
        return data.get(position).index;
    }

    //点击事件在adapter监听
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Views are looked up once per new row and cached in a ViewHolder tag; recycled rows reuse
        // the tag, so the branches below must reset every color, alpha and visibility that an
        // earlier bank could have changed.
        ViewHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.epaysdk_item_bank, null);
            LightDarkSupport.setLightOrDarkMode(convertView.getContext(), convertView);

            holder = new ViewHolder();
            holder.bankIcon = (NetLoadImageView) convertView.findViewById(R.id.iv_item_cards_icon);
            holder.txtBankName = (TextView) convertView.findViewById(R.id.tv_item_cards_card_name);
            holder.txtBankDiscount = (TextView) convertView.findViewById(R.id.tv_item_cards_card_discount);
            holder.txtCouponInfo = (TextView) convertView.findViewById(R.id.tv_coupon_info);
            holder.txtTip = (TextView) convertView.findViewById(R.id.tv_item_cards_card_tip);
            holder.ivNext = (ImageView) convertView.findViewById(R.id.iv_item_cards_next);
            holder.divider = convertView.findViewById(R.id.v_divier);
            holder.rlBankHeader = convertView.findViewById(R.id.rl_item_bank_header);
            holder.tvfirstletter = (TextView) convertView.findViewById(R.id.textView_item_firstletter);
            holder.rlBank = convertView.findViewById(R.id.rl_item_bank_card);
            holder.rlBankContainer = convertView.findViewById(R.id.ll_item_bank_container);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows are stored as SupportAllBank and bound through their SupportAddBank type.
        SupportAddBank bankItem = data.get(position);
        String bankName = bankItem.bankName;

        holder.bankIcon.defaultRes(R.drawable.epaysdk_icon_bankdefault).setImageUrl(bankItem.getIconUrl());
        holder.txtBankName.setText(bankName);
        // A bank under maintenance is dimmed with the tertiary text color and a half-alpha icon,
        // shows the tip instead of the arrow, and hides both coupon texts.
        if (bankItem.maintain) {
            holder.txtBankName.setTextColor(convertView.getResources().getColor(R.color.epaysdk_v3_Text_Tertiary));
            holder.bankIcon.setAlpha(0.5f);
            holder.txtBankDiscount.setVisibility(View.GONE);
            holder.txtCouponInfo.setVisibility(View.GONE);
            holder.ivNext.setVisibility(View.GONE);
            holder.txtTip.setVisibility(View.VISIBLE);
            updateBankNameLayout(holder.txtBankName, false);
        } else {
            holder.txtBankName.setTextColor(convertView.getResources().getColor(R.color.epaysdk_v3_Text_Primary));
            holder.bankIcon.setAlpha(1f);
            holder.ivNext.setVisibility(View.VISIBLE);
            holder.txtTip.setVisibility(View.GONE);
            // A coupon shows only when amountDesc is non-empty; names longer than 10 characters
            // move it to txtCouponInfo and switch the name layout, while shorter names keep it in
            // txtBankDiscount, so an 11-character name takes the first branch and a 10-character
            // name the second.
            if (bankItem.proposalCoupon != null && !TextUtils.isEmpty(bankItem.proposalCoupon.amountDesc)) {
                if (!TextUtils.isEmpty(bankName) && bankName.length() > 10) {
                    updateBankNameLayout(holder.txtBankName, true);
                    holder.txtBankDiscount.setVisibility(View.GONE);
                    holder.txtCouponInfo.setVisibility(View.VISIBLE);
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
        // Every row gets its header text, but visibility depends on getPositionForSection: with
        // sections A, A, B and no filter, headers show only at positions 0 and 2.
        String firstletter = getSectionForPosition(position);
        holder.tvfirstletter.setText(firstletter);

        //获取该分类首字母第一次出现的位置
        int section = getPositionForSection(firstletter);

        //如果当前位置是该分类的第一个位置，显示分类头，一般同一个分类下的是连在一起的
        if (position == section && !isFilter) {
            holder.rlBankHeader.setVisibility(View.VISIBLE);
        } else {
            holder.rlBankHeader.setVisibility(View.GONE);
        }
        //处理整个view的背景颜色以及上下分隔线
        if (data.size() == 1) {
            // The size check comes first so a one-row list gets the single container drawable
            // instead of the top one; the first row gets the _top drawable, the last row the
            // _bottom drawable, and middle rows a plain background color.
            holder.rlBankContainer.setBackground(convertView.getResources().getDrawable(R.drawable.epaysdk_bg_container_white));
        } else if (position == 0) {
            holder.rlBankContainer.setBackground(convertView.getResources().getDrawable(R.drawable.epaysdk_bg_container_white_top));
        } else if (position == getCount() - 1) {
            holder.rlBankContainer.setBackground(convertView.getResources().getDrawable(R.drawable.epaysdk_bg_container_white_bottom));
        } else {
            holder.rlBankContainer.setBackgroundColor(convertView.getResources().getColor(R.color.epaysdk_v3_BG));
        }
        // Set on every bind so that a recycled row dispatches the bank it now shows.
        holder.rlBank.setOnClickListener(view1 -> dispatchBankClick(bankItem, view1));
        // The last row hides its divider.
        holder.divider.setVisibility(position == getCount() - 1 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public void setData(ArrayList<SupportAllBank> banks) {
        // A null input becomes an empty list; both fields then share that list, which drops any
        // filtered view, while isFilter keeps its previous value.
        data = banks == null ? new ArrayList<SupportAllBank>(5) : banks;
        allData = data;

        notifyDataSetChanged();
    }

    public boolean isFilter() {
        return isFilter;
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void updateData(ArrayList<SupportAllBank> filters, boolean isFilter) {
        // Replaces only the shown list, leaving allData for getArrLetters; passing isFilter as
        // false brings section headers back.
        data = filters;
        this.isFilter = isFilter;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(SupportAddBank bankItem);
    }
}
