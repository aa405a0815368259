/*
 * Hosts the SDK's SMS verification page and decides which phone number it shows. When the intent
 * carries a quickPayId, the page opens at once with the intent's mobile; otherwise
 * get_account_info.htm supplies the number, and a missing number either hands off to
 * NoSmsCbgActivity or fails through the verifySms controller. The page is a VerifySmsFragment,
 * added over the whole content area in full-page mode and shown through LogicUtil otherwise.
 * Aborts and failures go to the VerifySmsController from ControllerRouter, and direct exit calls
 * serve as the fallback when no controller is registered.
 */
package com.netease.epay.sdk.sms;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.netease.epay.sdk.ExitUtil;
import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.core.SdkExitKeeper;
import com.netease.epay.sdk.base.error.ErrorConstant;
import com.netease.epay.sdk.base.event.BaseEvent;
import com.netease.epay.sdk.base.model.AccountInfoDto;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.ui.SdkActivity;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.model.JsonBuilder;
import com.netease.epay.sdk.psw.R;

// SDK 内部的弹验短页面
public class VerifySmsActivity extends SdkActivity {

    public static final String TIPS = "tips";
    public static final String TITLE = "title";
    /**
     * Starts as true but is overwritten from the intent, where a missing extra gives false; it
     * stays true only when there is no intent, and it is read only on a creation without saved
     * state.
     */
    private boolean isCbgCombinePay = true;
    private boolean isFullPage = false;

    private static final int FRAGMENT_LAYOUT_ID = android.R.id.content;

    private void showSmsPage(String mobile, String uuid, String title, String tips, boolean tipsIsVoice, String quickPayId, String businessType) {
        // The account-info callback can arrive after the activity is gone, so no fragment is added
        // once it is destroyed.
        if (isDestroyed())
            return;

        if (isFullPage) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Full-page mode puts the fragment in android.R.id.content, the same id that
            // onBackPressed uses to find it.
            transaction.add(FRAGMENT_LAYOUT_ID, VerifySmsFragment.newInstance(isFullPage, mobile, uuid, title, tips, tipsIsVoice, quickPayId, businessType));
            transaction.commitAllowingStateLoss();
        } else {
            LogicUtil.showFragmentInActivity(VerifySmsFragment.newInstance(isFullPage, mobile, uuid, title, tips, tipsIsVoice, quickPayId, businessType), this);
        }
    }

    @Override
    protected boolean isTransparentStatusBar() {
        // The status bar is transparent only in the overlay mode, not in full-page mode.
        return !isFullPage;
    }

    @Override
    public void onBackPressed() {
        // Extra handling after the default back behaviour happens only in full-page mode: the
        // fragment's close action if it is present, otherwise a user-abort event to the
        // controller, otherwise a direct failure callback with FC0000.
        super.onBackPressed();
        if (isFullPage) {
            Fragment f = getSupportFragmentManager().findFragmentById(FRAGMENT_LAYOUT_ID);
            if (f instanceof VerifySmsFragment) {
                ((VerifySmsFragment) f).closeClick.onClick(null);
            } else {
                VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
                if (controller != null) {
                    controller.deal(new BaseEvent(ErrorConstant.CUSTOM_CODE.USER_ABORT, this));
                } else {
                    ExitUtil.failCallback("FC0000", "用户手动退出该业务");
                }
            }
        }
    }

    @Override
    protected void onCreateSdkActivity(Bundle savedInstanceState) {
        Intent intent = getIntent();

        if(intent != null) {
            // Read before the layout is set and the fragment is built, because the page mode and
            // the status-bar choice depend on it.
            isFullPage = intent.getBooleanExtra("isFullPage", false);
        }

        setContentView(R.layout.epaysdk_actv_transparent);
        // On recreation the fragment manager restores the existing fragment, so the page is built
        // and account info is fetched only on first creation.
        if (savedInstanceState == null) {
            String mobile = null;
            String uuid = null;
            String title = null;
            String tips = null;
            boolean tipsIsVoice = false;
            String quickPayId = null;
            String businessType = null;
            if (intent != null) {
                uuid = intent.getStringExtra("uuid");
                title = intent.getStringExtra(TITLE);
                tips = intent.getStringExtra(TIPS);
                tipsIsVoice = intent.getBooleanExtra("isVoice", false);
                mobile = intent.getStringExtra("mobile");
                quickPayId = intent.getStringExtra("quickPayId");
                businessType = intent.getStringExtra("businessType");
                isCbgCombinePay = intent.getBooleanExtra("isCbgCombinePay", false);
            }

            if (!TextUtils.isEmpty(quickPayId)) {
                showSmsPage(mobile, uuid, title, tips, tipsIsVoice, quickPayId, businessType);
            } else {
                // Copied into effectively final locals so the anonymous callback can capture them,
                // since the originals are reassigned above.
                boolean finalTipsIsVoice = tipsIsVoice;
                String finalUuid = uuid;
                String finalTitle = title;
                String finalTips = tips;
                String finalBusinessType = businessType;
                HttpClient.startRequest("get_account_info.htm", new JsonBuilder().build(), false, this, new NetCallback<AccountInfoDto>() {
                    @Override
                    public boolean parseFailureBySelf(NewBaseResponse response) {
                        VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
                        if (controller != null) {
                            controller.deal(new BaseEvent(response.retcode, response.retdesc, VerifySmsActivity.this));
                        }
                        // Returning true marks the failure as handled here, after retcode and
                        // retdesc have been passed to the controller if one is registered.
                        return true;
                    }

                    @Override
                    public void success(FragmentActivity host, AccountInfoDto response) {
                        String mobile = (response != null ? response.getMobile() : null);

                        VerifySmsController verifyController = (VerifySmsController) ControllerRouter.getController("verifySms");
                        // The no-phone path is taken only when the fetched mobile is empty and the
                        // controller is absent or not in CBG wallet balance pay; in that mode an
                        // empty mobile still opens the SMS page.
                        if (TextUtils.isEmpty(mobile) && (verifyController == null || !verifyController.isCbgWalletBalancePay)) {
                            if (isCbgCombinePay) {
                                // With CBG combine pay, the user is sent to NoSmsCbgActivity with
                                // the uuid, the pre-verify event is recorded with true, and this
                                // activity closes.
                                NoSmsCbgActivity.start(VerifySmsActivity.this, finalUuid);
                                if (verifyController != null) {
                                    verifyController.uploadPreVerifyEvent(VerifySmsActivity.this, true);
                                }
                                finish();
                            } else {
                                VerifySmsController controller = (VerifySmsController) ControllerRouter.getController("verifySms");
                                if (controller != null) {
                                    controller.deal(new BaseEvent("FC1203", getString(R.string.epaysdk_failed_no_safe_phone)));
                                } else {
                                    SdkExitKeeper.callExitFailed("FC1204", "SDK内部出现错误退出");
                                }
                            }
                        } else {
                            // quickPayId is passed as null because this branch runs only when the
                            // intent had none.
                            showSmsPage(mobile, finalUuid, finalTitle, finalTips, finalTipsIsVoice, null, finalBusinessType);
                            if (verifyController != null) {
                                verifyController.uploadPreVerifyEvent(VerifySmsActivity.this, false);
                            }
                        }


                    }
                });
            }
        }
    }
}
