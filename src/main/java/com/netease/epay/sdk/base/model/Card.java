package com.netease.epay.sdk.base.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.core.BaseData;

import java.util.ArrayList;
import java.util.Map;

/**
 * A bank card bound to the account (the server's card item). The static members read the cards of the
 * current business, BaseData.cardInfos, by their place in that list. A card is a way to pay too.
 */
public class Card implements Parcelable, IPayChooser {
    public String bankQuickPayId;
    public String bankId;
    public String bankName;
    public String cardType;
    public String cardNoTail;
    public String cardNumber;
    public String mobilePhone;
    public String iconUrl;
    public String bankStyleColor;
    public String thirdPartyAppId;
    public boolean isSupportRepay;
    public String cardLimit;
    public String cardLimitDesp;
    public String finishTimeDesc;
    public String drawCashTime;
    public String drawCashQuota;
    public String msg;
    public boolean isUsable = true;
    // 卡状态，绑卡完成后为"USEABLE"
    public String useable;
    public boolean isBankSend;
    public boolean isSameIdentityCard;
    public String couponInfo;
    public boolean needPaySign;
    public boolean passwordFreePaymentLimit;
    public Map cardFreePayInfo;
    public ArrayList<BaseVerifyPolicy> baseVerifyPolicy;

    public Card() {
    }

    protected Card(Parcel in) {
        bankQuickPayId = in.readString();
        bankId = in.readString();
        bankName = in.readString();
        cardType = in.readString();
        cardNoTail = in.readString();
        cardNumber = in.readString();
        mobilePhone = in.readString();
        iconUrl = in.readString();
        bankStyleColor = in.readString();
        thirdPartyAppId = in.readString();
        isSupportRepay = in.readByte() != 0;
        cardLimit = in.readString();
        cardLimitDesp = in.readString();
        finishTimeDesc = in.readString();
        drawCashTime = in.readString();
        drawCashQuota = in.readString();
        msg = in.readString();
        isUsable = in.readByte() != 0;
        isBankSend = in.readByte() != 0;
        isSameIdentityCard = in.readByte() != 0;
        useable = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bankQuickPayId);
        dest.writeString(bankId);
        dest.writeString(bankName);
        dest.writeString(cardType);
        dest.writeString(cardNoTail);
        dest.writeString(cardNumber);
        dest.writeString(mobilePhone);
        dest.writeString(iconUrl);
        dest.writeString(bankStyleColor);
        dest.writeString(thirdPartyAppId);
        dest.writeByte((byte) (isSupportRepay ? 1 : 0));
        dest.writeString(cardLimit);
        dest.writeString(cardLimitDesp);
        dest.writeString(finishTimeDesc);
        dest.writeString(drawCashTime);
        dest.writeString(drawCashQuota);
        dest.writeString(msg);
        dest.writeByte((byte) (isUsable ? 1 : 0));
        dest.writeByte((byte) (isBankSend ? 1 : 0));
        dest.writeByte((byte) (isSameIdentityCard ? 1 : 0));
        dest.writeString(useable);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    public String getBankQuickPayId() {
        return bankQuickPayId;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getIconDefaultRes() {
        return R.drawable.epaysdk_icon_bankdefault;
    }

    public String getDrawCashTime() {
        return drawCashTime;
    }

    public String getDrawCashQuota() {
        return drawCashQuota;
    }

    public boolean isUsable() {
        return isUsable;
    }

    @Override
    public String getLabel() {
        String des = getCardDesFromCardType(cardType);
        return TextUtils.isEmpty(des) ? null : des;
    }

    @Override
    public String getDesp() {
        return msg;
    }

    @Override
    public String getTitle() {
        return getBankCardDesp(this);
    }

    @Override
    public boolean needPaySignature() {
        return needPaySign;
    }

    @Override
    public String getCouponInfo() {
        return couponInfo;
    }

    @Override
    public boolean passwordFreePaymentLimitCoupon() {
        return passwordFreePaymentLimit;
    }

    @Override
    public ArrayList<BaseVerifyPolicy> getBaseVerifyPolicy() {
        return baseVerifyPolicy;
    }

    @Override
    public void setBaseVerifyPolicy(ArrayList<BaseVerifyPolicy> list) {
        baseVerifyPolicy = list;
    }

    public boolean isBankSend() {
        return isBankSend;
    }

    public boolean isSameIdentityCard() {
        return isSameIdentityCard;
    }

    /**
     * The full card number is known (not only its tail).
     */
    public boolean cardComplete() {
        return !TextUtils.isEmpty(cardNumber);
    }

    public static String getCardDesFromCardType(String cardType) {
        if ("debit".equals(cardType)) {
            return "储蓄卡";
        } else if ("credit".equals(cardType)) {
            return "信用卡";
        }
        return "";
    }

    /**
     * The card as the lists name it: bank, type and the tail of the number.
     */
    public static String getBankCardDesp(Card card) {
        if (card == null) {
            return "";
        }
        String tail = TextUtils.isEmpty(card.cardNoTail) ? "" : "(" + card.cardNoTail + ")";
        return (card.bankName == null ? "" : card.bankName) + getCardDesFromCardType(card.cardType) + tail;
    }

    public static boolean hasCards() {
        return cardsLength() > 0;
    }

    public static int cardsLength() {
        return BaseData.cardInfos == null ? 0 : BaseData.cardInfos.size();
    }

    public static Card getSelectedCard(int index) {
        if (index < 0 || index >= cardsLength()) {
            return null;
        }
        return BaseData.cardInfos.get(index);
    }

    public static boolean hasUsableCards() {
        for (int i = 0; i < cardsLength(); i++) {
            if (isSelectedCardUsable(i)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isSelectedCardUsable(int index) {
        Card card = getSelectedCard(index);
        return card != null && card.isUsable();
    }

    public static String getSelectedCardBankQuickPayId(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.getBankQuickPayId();
    }

    public static String getSelectedCardMsg(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.msg;
    }

    public static String getSelectedCardLimitDesp(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.cardLimitDesp;
    }

    public static String getSelectedCardFinishDesp(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.finishTimeDesc;
    }

    public static String getSelectedCardType(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : getCardDesFromCardType(card.cardType);
    }

    public static String getSelectedCardBankName(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.bankName;
    }

    public static String getSelectedCardTail(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.cardNoTail;
    }

    public static String getSelectedCardIconUrl(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.getIconUrl();
    }

    public static String getSelectedCardMobile(int index) {
        Card card = getSelectedCard(index);
        return card == null ? null : card.getMobilePhone();
    }
}
