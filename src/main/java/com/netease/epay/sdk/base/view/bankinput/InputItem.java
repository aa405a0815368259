/*
 * Holds the settings of one form row as public fields that the constructor fills from the item
 * type. InputLayout passes each item to a row's init, which reads them. Fields the type does not
 * set keep their defaults: editable, no tip, TYPE_NONE and length 0.
 */
package com.netease.epay.sdk.base.view.bankinput;

import android.content.Context;
import android.text.InputType;
import android.view.View;

import com.netease.epay.sdk.base.view.ContentWithSpaceEditText;
import com.netease.epay.sdk.base.view.TipsView;

/**
 * One row of a card form: its key on the left, its hint, what it takes and its tip, by type
 * (1 card number, 2 ID number, 3 phone, 4 name, 5 CVV2, 6 expiry date).
 */
public class InputItem {
    public int itemType;
    public String leftKey;
    public String hint;
    public int hintTextColor;
    public int inputColor;
    public boolean canEdit = true;
    public View.OnClickListener listener;
    public int inputMaxLength;
    public int textInputType;
    public int contentType = ContentWithSpaceEditText.TYPE_NONE;
    public boolean hasTip;
    public int tipType = TipsView.NULL_TYPE;
    /**
     * cacheContent, listener, the colours and customKeyBoard are not set here; they stay at their
     * defaults until a caller sets them.
     */
    public String cacheContent;
    public boolean customKeyBoard;

    public InputItem(int itemType, Context context) {
        this.itemType = itemType;
        switch (itemType) {
            case 1:
                leftKey = "卡号";
                hint = "输入您的银行卡号";
                textInputType = InputType.TYPE_CLASS_NUMBER;
                contentType = ContentWithSpaceEditText.TYPE_CARD;
                // The caps count the spaces that the grouped input adds: 23 holds 19 digits as
                // 4-4-4-4-3 with four spaces.
                inputMaxLength = 23;
                hasTip = true;
                tipType = TipsView.BANKSCAN;
                break;
            case 2:
                leftKey = "身份证";
                hint = "请输入身份证号";
                contentType = ContentWithSpaceEditText.TYPE_ID;
                // 20 holds an 18-character ID grouped 6-8-4 with two spaces. No input type is set,
                // so it stays 0.
                inputMaxLength = 20;
                break;
            case 3:
                leftKey = "手机号";
                hint = "银行预留手机号";
                textInputType = InputType.TYPE_CLASS_PHONE;
                contentType = ContentWithSpaceEditText.TYPE_PHONE;
                // 13 holds 11 digits grouped 3-4-4 with two spaces.
                inputMaxLength = 13;
                hasTip = true;
                tipType = TipsView.PHONE;
                break;
            case 4:
                leftKey = "姓名";
                hint = "请输入姓名";
                hasTip = true;
                tipType = TipsView.NAME;
                break;
            case 5:
                leftKey = "安全码";
                hint = "卡背面后三位数字";
                textInputType = InputType.TYPE_CLASS_NUMBER;
                inputMaxLength = 3;
                hasTip = true;
                tipType = TipsView.CVV;
                break;
            case 6:
                leftKey = "有效期";
                hint = "月/年";
                // The expiry row is not typed into, so canEdit is false.
                canEdit = false;
                hasTip = true;
                tipType = TipsView.EXPIRE;
                break;
            // Unknown types keep only itemType and the defaults.
            default:
                break;
        }
    }
}
