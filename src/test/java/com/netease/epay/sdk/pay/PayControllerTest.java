/*
 * Drives the "pay" route end to end under Robolectric. Each test sets what the EpayServer rule's
 * mock server will answer, then routes "pay" from a plain host activity and builds the
 * PayingActivity the router starts. It waits for the pay-method request and then checks the
 * callback result, the shown fragment, a log record or the controller's state. The server must be
 * primed before pay(), because the cashier page sends its request while its lifecycle is set up.
 * awaitHomeRequest() must follow pay() before anything is asserted. Tests that change static
 * fields in ParamsPool or PayData put them back in finally blocks, because those values outlive
 * the test.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base_card.ui.IAddCardView;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.OpenPasswordFreeInfo;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.datac.ParamsPool;
import com.netease.epay.sdk.pay.ui.PayBalanceCombineFragment;
import com.netease.epay.sdk.pay.ui.PayChooserFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;
import com.netease.epay.sdk.pay.ui.card.AddCardFirstPresenter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * Paying an order through the route "pay", as the app's recharge reaches it once the SDK is
 * registered (Epay.pay10_1 routes it with ControllerJsonBuilder.getPayJson): the cashier page asks
 * the server for the order's amount and pay methods; with no server the failure reaches the caller,
 * with the server's answer the chooser shows the amount and the ways to pay. A card the server
 * refuses on the add-card page is reported without the session's encryption key; the combine page
 * offers password-free pay while its switch is off.
 */
@RunWith(RobolectricTestRunner.class)
public class PayControllerTest {
    /**
     * The rule holds the mock web server and the callback handed to the router; each test reads
     * what that callback delivered from epay.result.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    /**
     * Activity the route starts from; Robolectric records the activity the router starts from it
     * instead of launching it.
     */
    private FragmentActivity host;

    @Before
    public void setUp() {
        // setup() takes the host through create, start and resume, so it is in a state where it
        // can start another activity.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Builds the pay parameters with every flag off and no extra values, attaches a data bus for
     * session "s-1" and order "order-1", and routes "pay". It checks that the recorded intent
     * targets PayingActivity, then brings that activity up by hand.
     */
    private ActivityController<PayingActivity> pay() throws Exception {
        CustomerDataBus bus = new CustomerDataBus();
        bus.sessionId = "s-1";
        bus.orderId = "order-1";
        JSONObject params = ControllerJsonBuilder.getPayJson(null, false, false, false, false, null, 0);
        // The bus travels inside the JSON parameters under "customDataBus"; its session "s-1" must
        // match the session each test passes to EpayServer.reply or signedReply.
        params.put("customDataBus", bus);
        ControllerRouter.route("pay", host, params, epay.callback);
        // The started activity is only recorded on the host's shadow, so the intent is taken from
        // there and launched below.
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(PayingActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PayingActivity.class, intent).setup();
    }

    /**
     * Waits up to ten seconds for the cashier page's pay-method request and checks its path;
     * settle is called only after the request has been seen, so the response handling it waits on
     * has already been triggered.
     */
    private void awaitHomeRequest() throws Exception {
        assertEquals("/api/get_pay_method.htm", epay.server.takeRequest(10, TimeUnit.SECONDS).getPath());
        epay.settle();
    }

    @Test
    public void withNoServerThePayEndsThroughTheCallback() throws Exception {
        // A single 500 reply answers the pay-method request; this test expects no further
        // requests.
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        ActivityController<PayingActivity> page = pay();
        awaitHomeRequest();
        // The failure reaches the caller as an unsuccessful result with code FC0003; the cashier
        // page finishes, and the router no longer holds a "pay" controller.
        assertNotNull("the caller was not told", epay.result);
        assertFalse(epay.result.isSuccess);
        assertEquals("FC0003", epay.result.code);
        assertTrue(page.get().isFinishing());
        assertNull(ControllerRouter.getController("pay"));
    }

    @Test
    public void theServersAnswerShowsTheAmountAndTheWaysToPay() throws Exception {
        // The reply is signed for session "s-1". It carries an order amount of 15.00 shown as
        // 12.50, a displayed usable balance of 20.00 and one usable debit card.
        epay.reply("{\"operationResp\":\"000000\",\"amount\":{\"orderAmount\":\"15.00\",\"displayPayOrderAmount\":\"12.50\"},"
                + "\"defaultPayMethod\":\"none\","
                + "\"balanceInfo\":{\"amount\":\"20.00\",\"display\":true,\"useable\":\"USEABLE\"},"
                + "\"cardInfos\":[{\"bankQuickPayId\":\"q-1\",\"bankName\":\"招商银行\",\"cardType\":\"DEBIT\",\"cardNoTail\":\"1234\",\"isUsable\":true}]}", "s-1");
        ActivityController<PayingActivity> page = pay();
        awaitHomeRequest();
        // A successful fetch leaves the flow open, so the caller has been told nothing yet.
        assertNull(epay.result);
        // The chooser is looked up by its simple class name, which serves as its fragment tag.
        Fragment shown = page.get().getSupportFragmentManager().findFragmentByTag(PayChooserFragment.class.getSimpleName());
        assertNotNull(shown);
        TextView amount = shown.getView().findViewById(R.id.tv_paymethod_order_amount);
        // The label shows displayPayOrderAmount (12.50), not orderAmount (15.00), after a "¥ "
        // prefix.
        assertEquals("¥ 12.50", amount.getText().toString());
        ListView methods = shown.getView().findViewById(R.id.lv_payments_list);
        // Header rows are subtracted, so only payment rows are counted: the balance plus the one
        // card makes 2.
        assertEquals(2, methods.getAdapter().getCount() - methods.getHeaderViewsCount());
    }

    @Test
    public void aRefusedCardIsReportedWithoutTheEncryptionKey() throws Exception {
        // A dispatcher answers by path. The pay-method fetch and the later card query both get
        // signed replies, and any other request gets a 500.
        epay.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/get_pay_method.htm")) {
                    return new MockResponse().setBody(EpayServer.signedReply("{\"operationResp\":\"000000\","
                            + "\"amount\":{\"orderAmount\":\"15.00\",\"displayPayOrderAmount\":\"12.50\"},\"defaultPayMethod\":\"none\"}", "s-1"));
                }
                if (request.getPath().endsWith("/query_card_info.htm")) {
                    // The card query is refused with operationResp 090109 and a description; the
                    // test later looks for that code, prefixed with EP_, in the log.
                    return new MockResponse().setBody(EpayServer.signedReply("{\"operationResp\":\"090109\",\"operationDesc\":\"card refused\"}", "s-1"));
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        ActivityController<PayingActivity> page = pay();
        awaitHomeRequest();
        // the add-card page as the presenter sees it
        IAddCardView view = (IAddCardView) Proxy.newProxyInstance(IAddCardView.class.getClassLoader(),
                new Class<?>[]{IAddCardView.class}, (proxy, method, args) -> {
                    // The proxy stands in for the add-card view. getActivity returns the cashier
                    // page; every other method returns false when its result is boolean and null
                    // otherwise.
                    if (method.getName().equals("getActivity")) {
                        return page.get();
                    }
                    return method.getReturnType() == boolean.class ? Boolean.FALSE : null;
                });
        // The key is derived from the router's top data bus and kept so the report can be checked
        // for it.
        String key = DigestUtil.getAesKey(ControllerRouter.getTopBus());
        assertNotNull(key);
        String appId = ParamsPool.appID;
        // The presenter's request runs under the test app id. The original value is restored in
        // finally, so later tests see it even if this one fails.
        ParamsPool.appID = ParamsPool.TEST_APP_ID;
        try {
            new AddCardFirstPresenter(view).nextClick("6222020000000000000");
            String path;
            // Other requests the presenter sends first are skipped until the card query arrives;
            // only then is settle called.
            do {
                path = epay.server.takeRequest(10, TimeUnit.SECONDS).getPath();
            } while (!path.equals("/api/query_card_info.htm"));
            epay.settle();
        } finally {
            ParamsPool.appID = appId;
        }
        // Keeps the last record under tag "epay" that carries the refusal code; it stays null if
        // none does.
        String report = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("epay")) {
            if (item.msg.contains("EP_090109")) {
                report = item.msg;
            }
        }
        assertNotNull("the refusal was not reported", report);
        // The report itself is the failure message, so a leak shows what was logged.
        assertFalse(report, report.contains(key));
    }

    @Test
    public void theCombinePageOffersPasswordFreePayWhileItsSwitchIsOff() throws Exception {
        // Only the pay-method fetch is answered. The balance of 5.00 is less than the 12.50 to
        // pay.
        epay.server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().endsWith("/get_pay_method.htm")) {
                    return new MockResponse().setBody(EpayServer.signedReply("{\"operationResp\":\"000000\","
                            + "\"amount\":{\"orderAmount\":\"15.00\",\"displayPayOrderAmount\":\"12.50\"},\"defaultPayMethod\":\"none\","
                            + "\"balanceInfo\":{\"amount\":\"5.00\",\"display\":true,\"useable\":\"USEABLE\"}}", "s-1"));
                }
                return new MockResponse().setResponseCode(500);
            }
        });
        ActivityController<PayingActivity> page = pay();
        awaitHomeRequest();
        // The router's "pay" controller holds the password-free switch state that the combine page
        // writes.
        PayController controller = (PayController) ControllerRouter.getController("pay");
        assertFalse(controller.selectedOpenPasswordFreeButton);
        // The combine page reads the password-free offer from static PayData; it is cleared in
        // finally so other tests see no offer.
        PayData.openPasswordFreeInfo = new OpenPasswordFreeInfo();
        PayData.openPasswordFreeInfo.openTitle = "开通免密支付";
        try {
            PayBalanceCombineFragment combine = new PayBalanceCombineFragment();
            // Attaching the fragment to the cashier page creates its view, so the lookups below
            // can find its children.
            LogicUtil.showFragmentInActivity(combine, page.get());

            assertEquals(View.VISIBLE, combine.getView().findViewById(R.id.rl_passwd_free_pay_switcher).getVisibility());
            assertEquals("开通免密支付", ((TextView) combine.getView().findViewById(R.id.tv_passwd_free_pay_open_title)).getText().toString());
            // The switch is the checkbox with id cb_addcard_agree_pact; clicking it must set the
            // controller's flag.
            CheckBox open = combine.getView().findViewById(R.id.cb_addcard_agree_pact);
            assertFalse(open.isChecked());
            open.performClick();
            assertTrue(controller.selectedOpenPasswordFreeButton);
        } finally {
            PayData.openPasswordFreeInfo = null;
        }
    }
}
