/*
 * Hosts one payment step at a time as a fragment, chosen by a tag string. onCreate reads the
 * starting tag from the intent extra epaysdk_it_paying_frag, and later PayEvent objects arriving
 * through onEvent take the same showPayFragment path. That path first turns TEMP_PAY_BALANCE and
 * TEMP_PAY_CARD into a concrete tag using AppConfig.userInfo. It then builds the fragment in
 * createFragment, hands the fragment found under currentTag, if any, to a transaction, and shows
 * the new one. A "succ_pay_paying" string event ends the activity through exitWithSuccess, and
 * back exits with code -100.
 */
package com.netease.epay.sdk.ui;

import android.os.Bundle;
import android.support.v4.b.ah;
import android.text.TextUtils;

import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.config.AppConfig;
import com.netease.epay.sdk.event.PayEvent;
import com.netease.epay.sdk.util.BankSupportRenderer;
import com.netease.epay.sdk.util.Logger;

import java.util.List;

public class PayingActivity extends BaseActivity
{
    private String currentTag;
    private android.support.v4.b.y fragmentManager;
    private b.a.a.c_2 eventBus;

    /**
     * Maps a concrete tag to a new fragment. Any unknown tag, including a TEMP_ tag left
     * unresolved, yields null, which showPayFragment reports as false.
     */
    private BaseFragment createFragment(PayEvent payevent)
    {
        BaseFragment basefragment = null;
        String s = payevent.tag;
        // The spelling FRAGEMNT_PAY_PWD must match the tag that showPayFragment sets for NATURAL
        // accounts.
        if ("FRAGEMNT_PAY_PWD".equals(s))
            basefragment = PayPwdFragment.newInstance();
        else
        if ("FRAGMENT_PAY_SMS".equals(s))
            basefragment = PaySmsFragment.newInstance();
        else
        if ("FRAGMENT_CHANGE_PAYER".equals(s))
            basefragment = ChangePayerFragment.newInstance();
        else
        if ("FRAGMENT_PAY_NO_ADD_CARD".equals(s))
            basefragment = PayNoAddCardFragment.newInstance();
        else
        if ("FRAGMENT_RISK_SMS".equals(s))
            basefragment = RiskSmsFragment.newInstance("sms");
        else
        if ("FRAGMENT_RISK_GENERAL".equals(s))
            basefragment = RiskGeneralFragment.newInstance();
        else
        if ("FRAGMENT_TWO_BTN_MESSAGE".equals(s))
        {
            // For this tag, data must be a List whose first two entries are Strings, passed in
            // that order. A list with fewer than two entries throws IndexOutOfBoundsException.
            List list = (List)payevent.data;
            basefragment = TwoButtonMessageFragment.newInstance((String)list.get(0), (String)list.get(1));
        } else
        if ("FRAGMENT_RESET_PASSWORD".equals(s))
            basefragment = ResetPasswordFragment.newInstance();
        else
        if ("FRAGMENT_PAY_SHORTY".equals(s))
            basefragment = PayShortyFragment.newInstance();
        else
        if ("FRAGMENT_SET_SHORTY_ONE".equals(s))
            basefragment = ResetPasswordFragment.newInstance();
        else
        if ("FRAGMENT_SET_SHORTY_TWO".equals(s))
            basefragment = SetShortyFragment.newInstance((String)payevent.data);
        return basefragment;
    }

    /**
     * Returns true only when a fragment was built and shown. A null event, an empty tag or an
     * unknown tag returns false and leaves the current fragment in place.
     */
    private boolean showPayFragment(PayEvent payevent)
    {
        if (payevent == null)
            return false;
        boolean flag;
        flag = false;
        String s = payevent.tag;
        if (!TextUtils.isEmpty(s))
        {
            // Resolve the temporary tags into the concrete payment fragment
            if ("TEMP_PAY_BALANCE".equals(s))
            {
                // Balance payment resolves to the shorty screen when it is enabled, else to
                // password entry for NATURAL accounts, else to SMS with selectedCardIndex cleared
                // to -1. For example, shortyEnabled false with accountStatus NOT_ACTIVE gives
                // FRAGMENT_PAY_SMS.
                if (AppConfig.userInfo.shortyEnabled)
                    payevent.tag = "FRAGMENT_PAY_SHORTY";
                else
                if ("NATURAL".equals(AppConfig.userInfo.accountStatus))
                    payevent.tag = "FRAGEMNT_PAY_PWD";
                else
                {
                    AppConfig.selectedCardIndex = -1;
                    payevent.tag = "FRAGMENT_PAY_SMS";
                }
            }
            // s still holds the tag as received, so the rewrite above does not affect this test. A
            // card uses the shorty screen only when it needs no SMS and shorty is enabled. If the
            // card list is empty or not longer than the index, the tag stays TEMP_PAY_CARD and no
            // fragment is built.
            if ("TEMP_PAY_CARD".equals(s))
            {
                int i = AppConfig.selectedCardIndex;
                if (BankSupportRenderer.isNotEmpty(AppConfig.userInfo.cards) && AppConfig.userInfo.cards.size() > i)
                {
                    if (!AppConfig.userInfo.cards.get(i).needSms && AppConfig.userInfo.shortyEnabled)
                        payevent.tag = "FRAGMENT_PAY_SHORTY";
                    else
                        payevent.tag = "FRAGMENT_PAY_SMS";
                }
            }
            BaseFragment basefragment = createFragment(payevent);
            flag = false;
            if (basefragment != null)
            {
                ah ah1 = fragmentManager.a();
                android.support.v4.b.p fragment = fragmentManager.a(currentTag);
                if (fragment != null)
                    ah1.a(fragment);
                ah1.b();
                // currentTag keeps the tag as received, not the resolved one. The next call looks
                // up this fragment under that tag.
                currentTag = s;
                basefragment.a(fragmentManager, currentTag);
                flag = true;
            }
        }
        return flag;
    }

    @Override
    public void onBackPressed()
    {
        BankSupportRenderer.exitWithResult(this, "-100", "\u7528\u6237\u624B\u52A8\u9000\u51FA\u652F\u4ED8");
    }

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(LayoutIds.epaysdk_actv_paying);
        if (TextUtils.isEmpty(AppConfig.orderId) || getIntent() == null)
        {
            finish();
            return;
        }
        eventBus = b.a.a.c_2.a();
        eventBus.a(this);
        fragmentManager = f();
        String fragmentName = getIntent().getStringExtra("epaysdk_it_paying_frag");
        // If the starting tag shows nothing, the activity exits with the same -100 result as a
        // back press rather than staying blank.
        if (!showPayFragment(new PayEvent(fragmentName)))
        {
            Logger.log("error! PayingActivity shows no dialog");
            BankSupportRenderer.exitWithResult(this, "-100", "\u7528\u6237\u624B\u52A8\u9000\u51FA\u652F\u4ED8");
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // eventBus stays null when onCreate returned early, and this check avoids a
        // NullPointerException in that case.
        if (eventBus != null)
            eventBus.b(this);
    }

    public void onEvent(PayEvent payevent)
    {
        showPayFragment(payevent);
    }

    public void onEvent(String s)
    {
        // Any other string event is ignored.
        if ("succ_pay_paying".equals(s))
        {
            BankSupportRenderer.exitWithSuccess(this);
            return;
        } else
        {
            return;
        }
    }
}
