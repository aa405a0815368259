/*
 * Opens a bank signing page inside the SDK's WebViewActivity. launch packs the URL, the posted
 * form data and the title options as Intent extras. getFirstFragment then builds a
 * CardBankWebFragment from the activity's url and postFormData fields.
 */
package com.netease.epay.sdk.base_card.ui;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.netease.epay.sdk.base.ui.WebViewActivity;

/**
 * The bank's own signing page (a form posted to the bank), shown in the card flow's web page,
 * which asks before the user leaves it.
 */
public class CardBankWebViewActivity extends WebViewActivity {

    public static void launch(Context context, String url, String postFormData, boolean isNeedTitle, String titleName,
                              boolean isNeedSecondTitle, String helpAddress, boolean isDemotionH5FaceFlow) {
        Intent intent = new Intent(context, CardBankWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("postFormData", postFormData);
        intent.putExtra("isNeedTitle", isNeedTitle);
        intent.putExtra("isNeedSecondTitle", isNeedSecondTitle);
        intent.putExtra("titleName", titleName);
        intent.putExtra("helpAddress", helpAddress);
        intent.putExtra("isDemotionH5Face", isDemotionH5FaceFlow);
        // Started with the given context directly; no flags are added.
        context.startActivity(intent);
    }

    @Override
    public Fragment getFirstFragment() {
        // The parent's fragment shows only when both the URL and the form data are empty; either
        // one is enough to open the bank page.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(postFormData)) {
            return super.getFirstFragment();
        }
        return CardBankWebFragment.newInstance(isNeedTitle, titleName, isNeedSecondTitle, isNeedBack, helpAddress, url, postFormData, null, null);
    }
}
