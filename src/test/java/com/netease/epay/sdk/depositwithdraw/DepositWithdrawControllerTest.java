/*
 * Routes "dw" for a withdrawal from a bare host activity and follows the pages it opens.
 * withdraw() checks that the router started the transparent page, builds that page from the
 * intent, waits for the card-list request and lets the rule settle the reply. One test fails that
 * request and expects the failure to reach the caller and the controller to be removed. The other
 * answers with one usable card and drives the amount page: its next button shows a message for an
 * amount above canWithdrawAmount and the short-password fragment for one within it.
 */
package com.netease.epay.sdk.depositwithdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.ui.OnlyMessageFragment;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.depositwithdraw.ui.DWTransparentActivity;
import com.netease.epay.sdk.depositwithdraw.ui.DepositWithdrawActivity;
import com.netease.epay.sdk.depositwithdraw.ui.PayShortyFragment;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.wallet.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;

/**
 * Withdraw through the route "dw" as Epay.withdraw calls it: the card list is asked for first; the
 * amount page shows the card and checks the amount against what may be withdrawn.
 */
@RunWith(RobolectricTestRunner.class)
public class DepositWithdrawControllerTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;

    @Before
    public void setUp() {
        // CoreData.biz is static and is set before routing so the flow runs as a withdrawal;
        // nothing here resets it afterwards.
        CoreData.biz = BizType.BIZ_WITHDRAW;
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private ActivityController<DWTransparentActivity> withdraw() throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        // The builder's params get the session added under customDataBus, the same key the other
        // routes read.
        JSONObject params = ControllerJsonBuilder.getDepositWithdrawJson(true);
        params.put("customDataBus", bus);
        ControllerRouter.route("dw", host, params, epay.callback);
        // Under Robolectric, starting an activity only records the intent. The test builds the
        // activity from that intent, so the page runs with exactly the extras the controller
        // supplied.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        assertEquals(DWTransparentActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DWTransparentActivity> page = Robolectric.buildActivity(DWTransparentActivity.class, intent).setup();
        // The transparent page's setup sends the card-list request; takeRequest blocks for up to
        // ten seconds waiting for it.
        assertEquals("/api/get_withdraw_quickPay_list.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        // settle() runs once the request has been seen, so the reply has been handled before the
        // tests check pages and results.
        epay.settle();
        return page;
    }

    @Test
    public void withNoServerTheWithdrawEndsWithTheFailure() throws Exception {
        // With a 500 queued the card-list call fails. The page finishes, the caller gets FC0003,
        // and getController("dw") then returns null, so the controller was unregistered.
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        ActivityController<DWTransparentActivity> page = withdraw();
        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        assertEquals("FC0003", epay.result.code);
        assertTrue(page.get().isFinishing());
        assertNull(ControllerRouter.getController("dw"));
    }

    @Test
    public void theAmountPageShowsTheCardAndChecksTheAmount() throws Exception {
        epay.reply("{\"operationResp\":\"000000\",\"validateType\":\"shortPwd\",\"note\":\"Arrives within two hours\",\"canWithdrawAmount\":\"100.00\",\"minAmount\":\"1\","
                + "\"cardInfos\":[{\"bankQuickPayId\":\"q-1\",\"bankName\":\"Test Bank\",\"cardType\":\"debit\",\"cardNoTail\":\"1234\","
                + "\"cardNumber\":\"6222001234\",\"isUsable\":true}]}", "s-1");
        ActivityController<DWTransparentActivity> page = withdraw();
        // With a usable card, the transparent page starts the amount page and finishes itself.
        Intent intent = shadowOf(page.get()).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(DepositWithdrawActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(page.get().isFinishing());

        DepositWithdrawActivity amountPage = Robolectric.buildActivity(DepositWithdrawActivity.class, intent).setup().get();
        assertEquals("Test Bank", ((TextView) amountPage.findViewById(R.id.tv_bank_name)).getText().toString());
        assertEquals("1234", ((TextView) amountPage.findViewById(R.id.tv_bank_info)).getText().toString());

        EditText amount = amountPage.findViewById(R.id.et_money);
        // 150 is above canWithdrawAmount 100.00, so next shows the message fragment tagged
        // sdk_onlymsg and opens no password fragment.
        amount.setText("150");
        amountPage.findViewById(R.id.btn_deposit_withdraw_next).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(amountPage.getSupportFragmentManager().findFragmentByTag("sdk_onlymsg") instanceof OnlyMessageFragment);
        assertNull(amountPage.getSupportFragmentManager().findFragmentByTag(PayShortyFragment.class.getSimpleName()));

        // 50 lies between minAmount 1 and 100.00, so next opens the short-password fragment. No
        // password is entered, so the caller has heard nothing yet.
        amount.setText("50");
        amountPage.findViewById(R.id.btn_deposit_withdraw_next).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(amountPage.getSupportFragmentManager().findFragmentByTag(PayShortyFragment.class.getSimpleName()) instanceof PayShortyFragment);
        assertNull(epay.result);
    }
}
