/*
 * Checks three of the cashier's rules without a server: which verify fragment the current verify
 * item yields, which pay method and pay type the pay parameters select, and which amount the order
 * block shows. The presenter, PayController and PayUiHelper all read and write static state in
 * PayData, BaseData and CoreData. setUp and tearDown reset that state, since it would otherwise
 * carry from one test into the next.
 */
package com.netease.epay.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.core.CoreData;
import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.ui.SdkFragment;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.model.PayTableShowConfig;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.model.BizType;
import com.netease.epay.sdk.pay.presenter.EpayPayActvPresenter;
import com.netease.epay.sdk.pay.ui.PayEbankFragment;
import com.netease.epay.sdk.pay.ui.PayFaceFragment;
import com.netease.epay.sdk.pay.ui.PayFingerFragment;
import com.netease.epay.sdk.pay.ui.PayPwdFragment;
import com.netease.epay.sdk.pay.ui.PayShortyFragment;
import com.netease.epay.sdk.pay.ui.PaySmsFragment;
import com.netease.epay.sdk.pay.ui.PayUiHelper;
import com.netease.epay.sdk.pay.ui.PayValidateFreeFragment;
import com.netease.epay.sdk.pay.ui.PayingActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;

/**
 * The rules the cashier rests on: which verify page the server's verify policy opens, which pay
 * method the merchant's call selects, and how the amount to pay is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    /**
     * Static fields outlive a test, so the business type and pay type are reset before each one.
     */
    @Before
    public void setUp() {
        CoreData.biz = BizType.BIZ_Epay;
        BaseData.payType = null;
    }

    /**
     * Clears PayData and the statics set by the controllers built here, so later tests in the same
     * process start clean.
     */
    @After
    public void tearDown() {
        PayData.resetData();
        BaseData.payType = null;
        CoreData.biz = BizType.BIZ_Epay;
    }

    /**
     * A one-slot, non-null verify list with the given current item. The presenter is built on an
     * activity that is never launched, because only its fragment choice is read.
     */
    private SdkFragment pageFor(String verifyItem) {
        PayData.baseVerifyItemList = new String[1];
        PayData.nowBaseVerifyItem = verifyItem;
        return new EpayPayActvPresenter(new PayingActivity()).getCurrentVerifyItemFragment(false);
    }

    @Test
    public void theVerifyPolicyPicksThePage() {
        assertTrue(pageFor("PAY_PASSWORD") instanceof PayPwdFragment);
        assertTrue(pageFor("SHORT_PAY_PASSWORD") instanceof PayShortyFragment);
        assertTrue(pageFor("SMS") instanceof PaySmsFragment);
        // The quick-pay verify code uses the same SMS page.
        assertTrue(pageFor("QUICK_PAY_VVC") instanceof PaySmsFragment);
        assertTrue(pageFor("BIOMETRICS") instanceof PayFingerFragment);
        assertTrue(pageFor("FACE_RECOGNITION") instanceof PayFaceFragment);
        // An item the presenter does not know yields no page at all.
        assertNull(pageFor("UNKNOWN_ITEM"));
        // no verify items at all: the payment needs no verification
        PayData.baseVerifyItemList = null;
        assertTrue(new EpayPayActvPresenter(new PayingActivity()).getCurrentVerifyItemFragment(false) instanceof PayValidateFreeFragment);
    }

    /**
     * Each controller gets an empty bus and no callback, since only the fields it sets are
     * checked.
     */
    private PayController controller(JSONObject params) throws Exception {
        params.put("customDataBus", new CustomerDataBus());
        return new PayController(params, null);
    }

    @Test
    public void theMerchantsCallSelectsThePayMethod() throws Exception {
        // Passing a quick-pay id selects "quickpay" for that card.
        PayController byCard = controller(ControllerJsonBuilder.getPayJson("q-1", false, false, false, true, null, 0));
        assertEquals("quickpay", byCard.merchantSelectedPayMethod);
        assertEquals("q-1", byCard.merchantSelectedQuickPayId);
        // a card chosen by the merchant cannot be paid from another account
        assertFalse(byCard.supportSwitchAccount);

        // Without an id the selection is "balance", and switching account stays allowed.
        PayController plain = controller(ControllerJsonBuilder.getPayJson(null, false, false, false, true, null, 0));
        assertEquals("balance", plain.merchantSelectedPayMethod);
        assertTrue(plain.supportSwitchAccount);

        // The fourth flag sets the static BaseData.payType to "installment".
        controller(ControllerJsonBuilder.getPayJson(null, false, false, true, true, null, 0));
        assertEquals("installment", BaseData.payType);

        // bankStyleId together with supportGateSign selects "oneClickAddCardPay". payType is
        // cleared first so the installment value left by the previous call cannot remain.
        JSONObject oneClick = ControllerJsonBuilder.getPayJson(null, false, false, false, true, null, 0);
        oneClick.put("bankStyleId", "style-1");
        oneClick.put("supportGateSign", true);
        BaseData.payType = null;
        controller(oneClick);
        assertEquals("oneClickAddCardPay", BaseData.payType);
    }

    /**
     * Fills the order block of body for the given page and returns the amount text it set.
     */
    private String amountShown(SdkFragment page, PayTableShowConfig config, View body) {
        PayUiHelper.initOrderInfoView(page, body, config);
        return ((TextView) body.findViewById(R.id.tv_paymethod_order_amount)).getText().toString();
    }

    @Test
    public void theAmountShownIsThePaidOneButOnTheEbankPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // One inflated body is reused by every call, so each assert reads what the latest call
        // left in it.
        View body = LayoutInflater.from(activity).inflate(R.layout.epaysdk_frag_ebank, null);
        PayTableShowConfig config = new PayTableShowConfig();
        config.orderAmount = new BigDecimal("15.00");
        config.realPayAmount = new BigDecimal("12.50");
        config.showDiscount = true;
        config.showOrderAmount = true;
        config.discountDesc = "立减2.50元";

        // The password page shows realPayAmount (12.50), and its order block is visible with the
        // original amount and the discount text. The e-bank page shows orderAmount (15.00)
        // instead.
        assertEquals("¥ 12.50", amountShown(PayPwdFragment.getInstance(), config, body));
        assertEquals(View.VISIBLE, body.findViewById(R.id.rlOrderContainer).getVisibility());
        assertEquals("原价¥15.00，", ((TextView) body.findViewById(R.id.tv_original_amount)).getText().toString());
        assertEquals("立减2.50元", ((TextView) body.findViewById(R.id.tvDiscount)).getText().toString());
        assertEquals("¥ 15.00", amountShown(PayEbankFragment.getInstance(), config, body));

        // no discount and no return coupon: the order block is hidden
        config.showDiscount = false;
        amountShown(PayPwdFragment.getInstance(), config, body);
        assertEquals(View.GONE, body.findViewById(R.id.rlOrderContainer).getVisibility());
    }
}
