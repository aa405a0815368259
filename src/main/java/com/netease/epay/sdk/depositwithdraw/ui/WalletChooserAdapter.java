/*
 * Supplies the card chooser list, one row per card in Card's shared static list, addressed by
 * position. Each row shows the card's description, a subtitle picked by business type and
 * usability, a check mark on the row equal to DepositWithdrawController.lastCheckIndex, and the
 * card's icon. Unusable cards are drawn in the lowest text colour with a dimmed icon. Rows are
 * recycled through a ViewHolder kept as the view's tag.
 */
package com.netease.epay.sdk.depositwithdraw.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.view.NetLoadImageView;
import com.netease.epay.sdk.depositwithdraw.DepositWithdrawController;
import com.netease.epay.sdk.wallet.R;

public class WalletChooserAdapter extends BaseAdapter {

    private LayoutInflater inflater;

    public WalletChooserAdapter(Context context) {
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The adapter holds no data of its own; the count and items come straight from Card's
        // static list, so changes there appear only after notifyDataSetChanged.
        return Card.cardsLength();
    }

    @Override
    public Object getItem(int position) {
        return Card.getSelectedCard(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable if the card list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated only when no recycled view is offered; the holder saved as tag lets
        // later reuse skip the findViewById calls.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.epaysdk_item_paymensts, null);
            LightDarkSupport.setLightOrDarkMode(convertView.getContext(), convertView);
            holder.tvPayCard = (TextView) convertView
                    .findViewById(R.id.tvPayMethodCardTitle);
            holder.tvDesc = (TextView) convertView
                    .findViewById(R.id.tvPayMethodCardMsg);
            holder.ivChecked = convertView
                    .findViewById(R.id.iv_paymentitem_checked);
            holder.ivIcon = convertView.findViewById(R.id.ivIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        String cardStr = Card.getBankCardDesp(Card.getSelectedCard(position));  //银行卡名字
        boolean isSelectedCardUsable = Card.isSelectedCardUsable(position);


        String msgStr = "";  //卡的副标题
        // biz type 2: deposit
        if (CoreData.biz.type() == 2) {
            // Usable cards show the limit description on deposit and the finish description
            // otherwise; unusable cards show the card's message in either case.
            if (isSelectedCardUsable) {
                msgStr = Card.getSelectedCardLimitDesp(position);
            } else {
                msgStr = Card.getSelectedCardMsg(position);
            }
        } else {
            if (isSelectedCardUsable) {
                msgStr = Card.getSelectedCardFinishDesp(position);
            } else {
                msgStr = Card.getSelectedCardMsg(position);
            }
        }

        // GONE removes the subtitle from layout, so a card with no subtitle takes only the title's
        // height.
        if (TextUtils.isEmpty(msgStr)) {
            holder.tvDesc.setVisibility(View.GONE);
        } else {
            holder.tvDesc.setVisibility(View.VISIBLE);
        }


        holder.tvPayCard.setText(cardStr);   //设置银行卡名
        holder.tvPayCard.setEnabled(isSelectedCardUsable);
        holder.tvDesc.setText(msgStr);   //设置银行卡副标题
        // Visibility and colours are set in both branches because a recycled row still carries the
        // previous card's state.
        if (isSelectedCardUsable) {
            holder.ivChecked.setVisibility(View.VISIBLE);
            // Resource 0 clears the image, so a recycled usable row that is not selected loses any
            // stale check mark.
            holder.ivChecked.setImageResource((DepositWithdrawController.lastCheckIndex == position) ? R.drawable.epaysdk_icon_checked : 0);
            holder.tvPayCard.setTextColor(parent.getContext().getResources().getColor(R.color.epaysdk_v3_Text_Primary));
            holder.tvDesc.setTextColor(parent.getContext().getResources().getColor(R.color.epaysdk_v3_Text_Tertiary));
        } else {
            holder.ivChecked.setVisibility(View.GONE);
            holder.tvPayCard.setTextColor(parent.getContext().getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
            holder.tvDesc.setTextColor(parent.getContext().getResources().getColor(R.color.epaysdk_v3_Text_Lowest));
        }
        final Card card = Card.getSelectedCard(position);
        if (card != null) {
            holder.ivIcon
                    .defaultRes(
                            card.getIconDefaultRes())
                    .setImageUrl(card.getIconUrl());
        }
        // 255 is fully opaque; 110 of 255 dims the icon of an unusable card to roughly 43 percent.
        holder.ivIcon.setAlpha(isSelectedCardUsable ? 255 : 110);
        return convertView;
    }

    /**
     * Caches the four child views of one row for reuse.
     */
    class ViewHolder {
        public NetLoadImageView ivIcon;
        public TextView tvPayCard;
        public TextView tvDesc;
        public ImageView ivChecked;

    }
}
