/*
 * Builds the tappable agreement line shown to users and carries one agreement's title and address.
 * toLinkableText starts from a lead-in text and appends each agreement title as a bold, colored
 * link wrapped in 《》; tapping a link opens its address in WebViewActivity, or reports an empty
 * address. The two shorter overloads delegate to the full one with no trailing text. toJSONObject
 * and toString expose the same two fields as JSON.
 */
package com.netease.epay.sdk.base.model;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.netease.epay.sdk.base.ui.WebViewActivity;
import com.netease.epay.sdk.base.util.EpayClickableSpan;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base0.R;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class SignAgreementInfo implements Serializable {
    /**
     * Shown wrapped in 《》 unless it already contains 《.
     */
    public String agreementTitle;
    /**
     * Opened in WebViewActivity when the link is tapped; if empty, a tap only reports the title.
     */
    public String agreementAddress;

    /**
     * 创建拼好协议名称的CharSequence
     *
     * @param secondTip   协议以前的说明文案
     * @param signSignerInfos 协议列表
     */
    public static CharSequence toLinkableText(Context context, String secondTip, List<SignAgreementInfo> signSignerInfos) {
        // Uses the default link color resource and appends no trailing text after the links.
        return toLinkableText(context, secondTip, signSignerInfos, null,R.color.epaysdk_v2_text_link);
    }

    public static CharSequence toLinkableText(Context context, String secondTip, List<SignAgreementInfo> signSignerInfos
         , int linkableTextColor) {
        return toLinkableText(context, secondTip, signSignerInfos,null,linkableTextColor);
    }

    /**
     * Titles are appended back to back with no separator, and innerTip is added only when the list
     * has at least one entry.
     */
    public static SpannableStringBuilder toLinkableText(final Context context, String secondTip,
        List<SignAgreementInfo> signSignerInfos, String innerTip, @ColorRes int linkableTextColor) {

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(secondTip);

        if (signSignerInfos != null && !signSignerInfos.isEmpty()) {
            for (int i = 0; i < signSignerInfos.size(); i++) {
                SignAgreementInfo signerInfo = signSignerInfos.get(i);
                final String agrementName = signerInfo.agreementTitle;
                final String agrementAddress = signerInfo.agreementAddress;
                // For example, a title 服务协议 becomes 《服务协议》, while a title that already holds 《 is
                // used as is.
                final SpannableString spannableString =
                    new SpannableString(agrementName.contains("《") ? agrementName : String.format("《%s》", agrementName));
                // Both spans cover the whole bracketed title, and EXCLUSIVE_EXCLUSIVE keeps them
                // from growing over text appended later.
                spannableString.setSpan(
                    new EpayClickableSpan(false,
                        ContextCompat.getColor(context, linkableTextColor)) {
                        @Override
                        public void onClick(View widget) {
                            // The address is captured when the text is built, so later changes to
                            // the object do not change what a tap opens.
                            if (!TextUtils.isEmpty(agrementAddress)) {
                                WebViewActivity.launch(context, agrementAddress);
                            } else {
                                ExceptionUtil.uploadSentry("EP01F6", "协议地址为空：" + agrementName);
                            }
                        }
                    }, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableString.setSpan(new StyleSpan(Typeface.BOLD), 0, spannableString.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableStringBuilder.append(spannableString);
            }
            // An empty or null innerTip is skipped.
            if (!TextUtils.isEmpty(innerTip)) {
                spannableStringBuilder.append(innerTip);
            }
        }
        return spannableStringBuilder;
    }

    public JSONObject toJSONObject() {
        JSONObject obj = new JSONObject();
        LogicUtil.jsonPut(obj, "agreementTitle", agreementTitle);
        // The keys match the field names.
        LogicUtil.jsonPut(obj, "agreementAddress", agreementAddress);
        return obj;
    }

    @Override
    public String toString() {
        return toJSONObject().toString();
    }

}
