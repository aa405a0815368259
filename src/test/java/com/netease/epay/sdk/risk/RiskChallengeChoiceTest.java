/*
 * Tests which risk page the "risk" route opens, with no server involved. challenge() builds a
 * "050003" response with the given challenge type and verify flag, wraps it with an intercepted
 * request through ControllerJsonBuilder.getRiskJson, and routes it with a callback that stores the
 * result in a field. It then returns the fragment that RiskActivity shows under the page class's
 * simple name, or null when no page should open. ControllerRouter is static, so the manifest is
 * loaded from RegisterCenter before each test and cleared afterwards.
 */
package com.netease.epay.sdk.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.base.model.RiskChallengeType;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.ControllerCallback;
import com.netease.epay.sdk.controller.ControllerJsonBuilder;
import com.netease.epay.sdk.controller.ControllerResult;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.controller.RegisterCenter;
import com.netease.epay.sdk.risk.ui.RiskActivity;
import com.netease.epay.sdk.risk.ui.RiskCardFragment;
import com.netease.epay.sdk.risk.ui.RiskSmsFragment;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Which page the risk route shows follows the server's challenge in its order of precedence; a
 * challenge the SDK does not know ends the route with 050002.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskChallengeChoiceTest {
    private FragmentActivity host;
    /**
     * Set by the route's callback; challenge() nulls it first so an earlier call's result cannot
     * pass a later assertion.
     */
    private ControllerResult result;

    @Before
    public void setUp() {
        ControllerRouter.initCtrlManifest(RegisterCenter.getEpaySdkCtrlList());
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        ControllerRouter.clearAllControllers();
        ControllerRouter.initCtrlManifest(null);
    }

    private Fragment challenge(RiskChallengeType type, boolean fromVerify, Class<? extends Fragment> page) throws Exception {
        // Clears the router so each call starts with no "risk" controller left from the previous
        // one.
        ControllerRouter.clearAllControllers();
        result = null;
        NewBaseResponse response = new NewBaseResponse("050003", "verify it is you");
        response.riskType = type;
        response.riskFromVerify = fromVerify;
        JSONObject intercepted = new JSONObject();
        intercepted.put("sessionId", "s-1");
        // The intercepted request's "mobile" is what the SMS page shows when the challenge comes
        // from a verify step.
        intercepted.put("mobile", "139****1111");
        ControllerRouter.route("risk", host, ControllerJsonBuilder.getRiskJson(intercepted, response, null), new ControllerCallback() {
            @Override
            public void dealResult(ControllerResult r) {
                result = r;
            }
        });
        Intent intent = shadowOf(host).getNextStartedActivity();
        // A null page means the case expects no activity at all.
        if (page == null) {
            assertNull(intent);
            return null;
        }
        assertNotNull(intent);
        assertEquals(RiskActivity.class.getName(), intent.getComponent().getClassName());
        RiskActivity activity = Robolectric.buildActivity(RiskActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        // Fragments are looked up by the simple class name; isInstance also fails when nothing is
        // found.
        Fragment shown = activity.getSupportFragmentManager().findFragmentByTag(page.getSimpleName());
        assertTrue("not shown: " + page.getSimpleName(), page.isInstance(shown));
        return shown;
    }

    @Test
    public void thePageFollowsTheChallenge() throws Exception {
        // an SMS challenge comes before the card check; from a verify step it goes to the mobile verified
        RiskChallengeType sms = new RiskChallengeType();
        sms.smsContent = "138****0000";
        // Both an SMS number and cards are set, and the SMS page still shows, so the SMS challenge
        // wins.
        sms.cardArray = "6222***1;6222***2";
        Fragment smsPage = challenge(sms, true, RiskSmsFragment.class);
        assertEquals("sms", smsPage.getArguments().getString("epaysdk_sms_riskType"));
        // With fromVerify true the page gets the intercepted "139****1111"; with false, the next
        // line shows it gets smsContent "138****0000".
        assertEquals("139****1111", smsPage.getArguments().getString("epaysdk_sms_mobile"));
        assertEquals("138****0000", challenge(sms, false, RiskSmsFragment.class).getArguments().getString("epaysdk_sms_mobile"));

        // the card check names each card of the server's ';'-separated list
        RiskChallengeType card = new RiskChallengeType();
        // Only cards are set, so the card page shows; "6222***1;6222***2" is split at ';' and
        // shown one card per line as "6222***1\n6222***2".
        card.cardArray = "6222***1;6222***2";
        Fragment cardPage = challenge(card, false, RiskCardFragment.class);
        assertEquals("6222***1\n6222***2", ((TextView) cardPage.getView().findViewById(R.id.tv_cards)).getText().toString());

        // nothing the SDK knows: no page, the caller gets 050002
        challenge(new RiskChallengeType(), false, null);
        assertNotNull(result);
        assertEquals("050002", result.code);
        // The controller is released after the failure, so the router holds nothing for "risk".
        assertNull(ControllerRouter.getController("risk"));
    }
}
