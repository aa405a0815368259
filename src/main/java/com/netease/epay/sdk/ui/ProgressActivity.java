/*
 * Shows a loading fragment while it registers the device and loads the user's account, then routes
 * by the nextPage code from the intent. Unless ApiConstants.skipDeviceRegister is set, onCreate
 * posts the device id, loginId and loginToken to deviceUrl. deviceCallback stores the returned
 * token, then either opens the target directly when nextPage is 14 or requests userInfoUrl with
 * loginCallback. loginCallback stores the response in AppConfig.userInfo, then opens the user
 * target for 913, or for 805 applies the default pay method and card and calls routeNextPage. A
 * failed response in either callback exits with the server's error code and message.
 */
package com.netease.epay.sdk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.epay.sdk.LayoutIds;
import com.netease.epay.sdk.config.ApiConstants;
import com.netease.epay.sdk.config.AppConfig;
import com.netease.epay.sdk.model.BankCard;
import com.netease.epay.sdk.net.HttpRequest;
import com.netease.epay.sdk.net.ResponseCallback;
import com.netease.epay.sdk.net.ResultResponse;
import com.netease.epay.sdk.net.UserInfoResponse;
import com.netease.epay.sdk.util.BankSupportRenderer;
import com.netease.epay.sdk.util.Logger;
import com.netease.epay.sdk.util.Navigator;
import com.netease.mobsecurity.interfacejni.SecruityInfo;

import java.util.Iterator;

public class ProgressActivity extends BaseActivity
{
    /**
     * Set in onCreate. Both callbacks return early when it is null or finishing, so a response
     * arriving after the screen closes does nothing.
     */
    ProgressActivity activity;
    String defaultBankInfo;
    private ResponseCallback deviceCallback;
    LoadingFragment loadingFragment;
    ResponseCallback loginCallback;
    /**
     * Route code read from the intent. It is 805 when the extra is absent and stays 0 when there
     * is no intent.
     */
    int nextPage;

    public ProgressActivity()
    {
        deviceCallback = new ResponseCallback() {

            @Override
            public void onResponse(String s)
            {
                if (activity == null || activity.isFinishing())
                    return;
                Logger.log((new StringBuilder()).append("deviceResp = ").append(s).toString());
                ResultResponse response = new ResultResponse(s);
                if (response.isSuccess())
                {
                    // The token is stored before branching, so it is set on both the direct-open
                    // path and the user-info path.
                    AppConfig.deviceToken = response.token;
                    if (nextPage == 14)
                    {
                        Navigator.openTarget(activity);
                        activity.finish();
                        return;
                    }
                    (new HttpRequest(true)).sendDefault(ApiConstants.userInfoUrl, loginCallback);
                    return;
                } else
                {
                    BankSupportRenderer.exitWithResult(activity, response.errorCode, response.errorMsg);
                    return;
                }
            }
        };
        loginCallback = new ResponseCallback() {

            @Override
            public void onResponse(String s)
            {
                if (activity == null || activity.isFinishing())
                    return;
                loadingFragment.a();
                UserInfoResponse userInfo = new UserInfoResponse(s);
                // The response is stored even when it failed, because the store happens before
                // isSuccess is checked.
                AppConfig.userInfo = userInfo;
                if (userInfo.isSuccess())
                {
                    // After a successful load, codes other than 913 and 805 only finish the
                    // activity.
                    if (nextPage == 913)
                        Navigator.openUserTarget(activity);
                    else
                    if (nextPage == 805)
                    {
                        // A default pay method in AppConfig overrides the server's choice. The
                        // card match below can override it again with quickpay.
                        if (!TextUtils.isEmpty(AppConfig.defaultPayMethod))
                            AppConfig.userInfo.payMethod = AppConfig.defaultPayMethod;
                        // Preselect the usable card that matches the passed default bank info
                        if (!TextUtils.isEmpty(defaultBankInfo) && userInfo.cards != null)
                        {
                            Iterator<BankCard> iterator = userInfo.cards.iterator();
                            do
                            {
                                if (!iterator.hasNext())
                                    break;
                                BankCard bankcard = iterator.next();
                                // defaultBankInfo must have the form bankId,cardId. For example,
                                // bank 3 with card 12 matches only "3,12", and the card's status
                                // must also be USEABLE. The first match wins, and its list
                                // position becomes selectedCardIndex.
                                if (defaultBankInfo.equals((new StringBuilder()).append(bankcard.bankId).append(",").append(bankcard.cardId).toString()) && "USEABLE".equals(bankcard.status))
                                {
                                    AppConfig.userInfo.payMethod = "quickpay";
                                    AppConfig.selectedCardIndex = userInfo.cards.indexOf(bankcard);
                                    break;
                                }
                            } while (true);
                        }
                        routeNextPage();
                    }
                    activity.finish();
                    return;
                } else
                {
                    BankSupportRenderer.exitWithResult(activity, userInfo.errorCode, userInfo.errorMsg);
                    return;
                }
            }
        };
    }

    private void loadDeviceInfo()
    {
        if (ApiConstants.skipDeviceRegister)
            (new DeviceInfoTask(this)).execute(new Void[0]);
    }

    /**
     * Chooses the payment screen from accountStatus and payMethod. Any status other than NATURAL
     * or NOT_ACTIVE goes to the status error screen. Balance opens TEMP_PAY_BALANCE with no card
     * selected, quickpay opens TEMP_PAY_CARD, and add_new_card opens FRAGMENT_CHANGE_PAYER. Any
     * other payMethod opens nothing.
     */
    final void routeNextPage()
    {
        UserInfoResponse userinforesponse = AppConfig.userInfo;
        if (!"NATURAL".equals(userinforesponse.accountStatus) && !"NOT_ACTIVE".equals(userinforesponse.accountStatus))
        {
            Navigator.showStatusError(this, AppConfig.userInfo.accountStatus);
            return;
        }
        String payMethod = userinforesponse.payMethod;
        if ("balance".equals(payMethod))
        {
            AppConfig.selectedCardIndex = -1;
            Navigator.showPaying(this, "TEMP_PAY_BALANCE");
            return;
        }
        if ("quickpay".equals(payMethod))
        {
            Navigator.showPaying(this, "TEMP_PAY_CARD");
            // The index is adjusted after showPaying is called. Any value of 0 or below, including
            // -1, becomes 0, while a card matched at position 2 keeps 2.
            if (AppConfig.selectedCardIndex <= 0)
                AppConfig.selectedCardIndex = 0;
            return;
        }
        if ("add_new_card".equals(payMethod))
            Navigator.showPaying(this, "FRAGMENT_CHANGE_PAYER");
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
        setContentView(LayoutIds.epaysdk_actv_pay);
        activity = this;
        android.support.v4.b.y fragmentManager = f();
        loadingFragment = new LoadingFragment();
        loadingFragment.a(fragmentManager, "fragment_loading");
        // Without an intent, nextPage stays 0 and defaultBankInfo stays null, so loginCallback
        // matches neither 913 nor 805.
        Intent intent = getIntent();
        if (intent != null)
        {
            nextPage = intent.getIntExtra("epaysdk_progress_next_page", 805);
            defaultBankInfo = intent.getStringExtra("epaysdk_it_addcard_default_pay_bank_info");
        }
        if (ApiConstants.skipDeviceRegister)
        {
            // When registration is skipped, bizType 909 opens the target at once without loading
            // user info. Any other type starts a DeviceInfoTask through loadDeviceInfo.
            if (AppConfig.bizType == 909)
            {
                Navigator.openTarget(activity);
                activity.finish();
                return;
            } else
            {
                loadDeviceInfo();
                return;
            }
        } else
        {
            // Register the device first; the user info is loaded in the callback
            String deviceId = (new SecruityInfo(getApplicationContext())).getUUID(101);
            Logger.log((new StringBuilder()).append("ProgressActivity onCreate() deviceId = ").append(deviceId).toString());
            HttpRequest httprequest = new HttpRequest(false, false);
            httprequest.addParam("deviceId", deviceId);
            httprequest.addParam("loginId", AppConfig.loginId);
            httprequest.addParam("loginToken", AppConfig.loginToken);
            httprequest.send(ApiConstants.deviceUrl, false, deviceCallback);
            return;
        }
    }
}
