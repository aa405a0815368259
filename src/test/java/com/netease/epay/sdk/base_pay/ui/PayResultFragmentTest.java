/*
 * Shows PayResultFragment in a fresh host activity, with the pay answer parsed into
 * PayData.payingResp, then reads the amounts, rows and labels it renders. show() is the common
 * path: it sets the static answer, adds the fragment and idles the main looper so the views are
 * filled. Because payingResp and the other PayData fields are static, tearDown resets them after
 * each test.
 */
package com.netease.epay.sdk.base_pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base_pay.PayData;
import com.netease.epay.sdk.base_pay.R;
import com.netease.epay.sdk.base_pay.model.PayingResponse;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The pay result page, as a finished payment shows it: what was paid after the deductions of the
 * server's answer, the password-free pay opening result, and its end.
 */
@RunWith(RobolectricTestRunner.class)
public class PayResultFragmentTest {
    /**
     * A JUnit rule, so its set-up and tear-down wrap each test.
     */
    @Rule
    public final EpayServer epay = new EpayServer();

    @After
    public void tearDown() {
        PayData.resetData();
        PayData.payingResp = null;
    }

    private PayResultFragment show(String payAnswer) {
        PayData.payingResp = SdkGson.getGson().fromJson(payAnswer, PayingResponse.class);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PayResultFragment fragment = PayResultFragment.getInstance(false, "pay");
        LogicUtil.showFragmentInActivity(fragment, host);
        ShadowLooper.idleMainLooper();
        return fragment;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void thePageShowsWhatWasPaidAfterTheDeductions() {
        PayResultFragment page = show("{\"orderAmount\":\"10.00\",\"precardDeductionAmount\":\"1.00\",\"hongbaoAmount\":\"0.50\","
                + "\"promotionAmount\":\"1.50\",\"usedCouponAmount\":\"2.00\",\"autoRenewalResult\":\"success\","
                + "\"showPayMethodList\":[\"招商银行信用卡(5678)\"]}");
        View root = page.getView();
        assertNotNull(root);
        assertEquals("支付成功", text(root, R.id.tvPayResultTip));
        // From 10.00, the 1.00 precard deduction and 2.00 more come off, leaving 7.00. The two
        // deductions show in their own rows and the union discount row stays hidden.
        assertEquals("7.00", text(root, R.id.tv_pay_discount));
        assertEquals("¥10.00", text(root, R.id.tv_amount_old));
        assertEquals("-¥1.00", text(root, R.id.tv_prepay_discount));
        assertEquals("-¥2.00", text(root, R.id.tv_pay_youhui));
        assertEquals(View.GONE, root.findViewById(R.id.rl_union_discount).getVisibility());
        assertEquals("招商银行信用卡(5678)", text(root, R.id.tv_pay_method));
        // An autoRenewalResult of success gives the opening row the auto-renewal title and the
        // opened status.
        assertEquals("自动续费", text(root, R.id.tv_pfp_title));
        assertEquals("开通成功", text(root, R.id.tv_pfp_status));

        // Finishing the page clears the static pay answer.
        root.findViewById(R.id.tv_finish).performClick();
        assertNull(PayData.payingResp);
    }

    @Test
    public void openingPasswordFreePayKeepsOnlyTheCouponDeduction() {
        View root = show("{\"orderAmount\":\"10.00\",\"precardDeductionAmount\":\"1.00\",\"hongbaoAmount\":\"0.50\","
                + "\"promotionAmount\":\"1.50\",\"usedCouponAmount\":\"2.00\",\"passwdFreePayStatus\":\"fail\"}").getView();
        // With passwdFreePayStatus set, only 2.00 comes off: 10.00 less 2.00 is 8.00. The precard
        // row is hidden and the 2.00 shows in the union discount row; with no showPayMethodList,
        // the method row is gone.
        assertEquals("8.00", text(root, R.id.tv_pay_discount));
        assertEquals(View.GONE, root.findViewById(R.id.rl_prepay).getVisibility());
        assertEquals("-¥2.00", text(root, R.id.tv_union_discount));
        assertEquals(View.GONE, root.findViewById(R.id.rl_pay_method).getVisibility());
        assertEquals("免密支付", text(root, R.id.tv_pfp_title));
        assertEquals("开通失败", text(root, R.id.tv_pfp_status));
    }

    @Test
    public void aResultAddedAsItsPageClosesStartsWithoutCrashing() {
        // Only orderAmount is set, so the page must build from an answer that lacks the other
        // fields.
        PayData.payingResp = SdkGson.getGson().fromJson("{\"orderAmount\":\"10.00\"}", PayingResponse.class);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PayResultFragment fragment = PayResultFragment.getInstance(false, "pay");
        // The host is already finishing when the fragment is added. commitNowAllowingStateLoss
        // adds it at once, and the fragment must still be added and build its view.
        host.finish();
        host.getSupportFragmentManager().beginTransaction().add(fragment, "result").commitNowAllowingStateLoss();
        assertTrue(fragment.isAdded());
        assertNotNull(fragment.getView());
    }
}
