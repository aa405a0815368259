/*
 * Adapter that turns Card objects into colored, rounded card rows, reusing inflated rows through a
 * ViewHolder kept in each view's tag. Its mode is chosen by isHome, which is the default until
 * setDatas passes a value. Home mode shows at most three cards, pulls each row up 16dp per
 * position so they overlap, and gives each row a fixed 85dp height, 14dp side margins and a 2dp
 * stroke. List mode shows every card and keeps the layout's own sizing.
 */
package com.netease.epay.sdk.wallet.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.util.UiUtil;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.wallet.R;

import java.util.ArrayList;

public class WalletBankCardListAdapter extends BaseAdapter {
    private boolean isHome = true;
    private ArrayList<Card> cards;
    LayoutInflater inflater = null;
    /**
     * Corner radius in pixels; the initial 12 is replaced in the constructor by 8dp converted to
     * pixels.
     */
    private int roundRec = 12;

    public WalletBankCardListAdapter(Context context, ArrayList<Card> cards) {
        this.cards = cards;
        inflater = LayoutInflater.from(context);
        roundRec = UiUtil.dp2px(context, 8);
    }

    @Override
    public int getCount() {
        // A null list gives 0; home mode caps the count at 3, so 5 cards show 3, while list mode
        // shows all 5.
        return cards != null ? (isHome ? Math.min(cards.size(), 3) : cards.size()) : 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of throwing for positions at or beyond the list size.
        return cards != null && cards.size() > position ? cards.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    private class ViewHolder {
        public NetLoadImageView bankIcon;
        public TextView txtBankName;
        public TextView txtBankType;
        public TextView txtBankNum;
        public TextView txtBankStatus;
        public ViewGroup layoutItemBg;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Card cardInforForMobileQuickpay = cards.get(position);
        if (cardInforForMobileQuickpay == null) {
            // A null card returns the recycled view unchanged, which is null when there was none
            // to reuse.
            return convertView;
        }
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.epaysdk_item_wallet_bankcard, null);

            viewHolder = new ViewHolder();
            viewHolder.bankIcon = (NetLoadImageView) convertView.findViewById(R.id.iv_bank_icon);
            viewHolder.txtBankName = (TextView) convertView.findViewById(R.id.tv_bank_name);
            viewHolder.txtBankNum = (TextView) convertView.findViewById(R.id.tv_bank_num);
            viewHolder.txtBankType = (TextView) convertView.findViewById(R.id.tv_bank_type);
            viewHolder.txtBankStatus = (TextView) convertView.findViewById(R.id.tv_bank_status);

            viewHolder.layoutItemBg = (ViewGroup) convertView.findViewById(R.id.rl_item_bankcard);

            // The holder is kept in the tag so a recycled row skips the findViewById lookups.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.bankIcon
                .defaultRes(cardInforForMobileQuickpay.getIconDefaultRes())
                .setImageUrl(cardInforForMobileQuickpay.getIconUrl());

        viewHolder.txtBankName.setText(cardInforForMobileQuickpay.bankName);
        viewHolder.txtBankType.setText(Card.getCardDesFromCardType(cardInforForMobileQuickpay.cardType));
        viewHolder.txtBankNum.setText(cardInforForMobileQuickpay.cardNoTail);

        // The status label appears only when cardLimit is exactly "withDraw"; it is hidden
        // otherwise, so a recycled row does not keep a stale label.
        if ("withDraw".equals(cardInforForMobileQuickpay.cardLimit)) {
            viewHolder.txtBankStatus.setVisibility(View.VISIBLE);
        } else {
            viewHolder.txtBankStatus.setVisibility(View.GONE);
        }
        GradientDrawable backgroundDrawable = new GradientDrawable();
        // Fallback background color used when the card has no style color.
        String bankColor = "#eb4735";
        if (!TextUtils.isEmpty(cardInforForMobileQuickpay.bankStyleColor)) {
            if (cardInforForMobileQuickpay.bankStyleColor.startsWith("#")) {
                bankColor = cardInforForMobileQuickpay.bankStyleColor;
            } else {
                // A hex color given without the prefix, e.g. "1a2b3c", becomes "#1a2b3c" so
                // Color.parseColor accepts it.
                bankColor = '#' + cardInforForMobileQuickpay.bankStyleColor;
            }
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        backgroundDrawable.setColor(Color.parseColor(bankColor));
        backgroundDrawable.setCornerRadius(roundRec);
        if (isHome) {
            // Each row shifts up by 16dp times its index; for example, position 2 moves up 32dp,
            // which stacks the cards over one another.
            convertView.setTranslationY(-position * UiUtil.dp2px(convertView.getContext(), 16));
            // 首页和列表页的margin不同
            int totalHeight = UiUtil.dp2px(convertView.getContext(), 85);
            int totalMargin = UiUtil.dp2px(convertView.getContext(), 14);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
            layoutParams.setMargins(totalMargin, 0, totalMargin, 0);
            viewHolder.layoutItemBg.setLayoutParams(layoutParams);
            backgroundDrawable.setStroke(
                    UiUtil.dp2px(convertView.getContext(), 2),
                    convertView.getContext().getResources().getColor(R.color.epaysdk_cell_bg));
        }
        viewHolder.layoutItemBg.setBackgroundDrawable(backgroundDrawable);

        return convertView;
    }

    public void setDatas(ArrayList<Card> cardInforForDeposit, boolean isHome) {
        // Replaces the list reference and the mode without notifying, so the caller must call
        // notifyDataSetChanged afterwards, as the list activity does.
        this.cards = cardInforForDeposit;
        this.isHome = isHome;
    }
}
