/*
 * Tests the risk flow as it starts from a real request. meetTheChallenge() sends query_order.htm
 * through HttpClient with a NetCallback that records either success or onRiskBlock in fields. The
 * reply carries "050003" with a risk notice, which makes the SDK start RiskActivity showing
 * RiskTipsFragment. The tests then click the fragment's buttons; await() checks each request's
 * path and decodes its "msg" into lastSent. The mock server answers in queue order, so each
 * epay.reply must be queued before the request it answers.
 */
package com.netease.epay.sdk.risk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.risk.ui.RiskActivity;
import com.netease.epay.sdk.risk.ui.RiskTipsFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A reply that carries a risk challenge (050003) opens the route "risk" as the SDK's response parser
 * does: the challenge's page shows, its answer goes to risk_challenge.htm, and the result ends back
 * at the request that met the challenge.
 */
@RunWith(RobolectricTestRunner.class)
public class RiskControllerTest {
    @Rule
    public final EpayServer epay = new EpayServer();

    private FragmentActivity host;
    /**
     * Set by either callback method, so it shows that the original request got an answer of either
     * kind.
     */
    private boolean done;
    private Object answer;
    /**
     * Holds the response handed to onRiskBlock; it stays null when the request succeeds.
     */
    private NewBaseResponse blocked;

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void await(String path) throws Exception {
        RecordedRequest request = epay.server.takeRequest(10, TimeUnit.SECONDS);
        assertNotNull("no request to " + path, request);
        assertEquals("/api/" + path, request.getPath());
        // The form body's "msg" field is Base64 over UTF-8 JSON, and a leading "?" lets Uri.parse
        // read the body as a query string.
        lastSent = new JSONObject(new String(Base64.decode(Uri.parse("?" + request.getBody().readUtf8()).getQueryParameter("msg"), Base64.DEFAULT), StandardCharsets.UTF_8));
        epay.settle();
    }

    /**
     * Overwritten by each await, so it holds only the latest request's content.
     */
    private JSONObject lastSent;

    /** Sends an order query whose reply is a risk notice; returns the risk page it opens. */
    private RiskTipsFragment meetTheChallenge() throws Exception {
        // The notice carries token "t-7" and the message the page must show in tv_msg.
        epay.reply("{\"operationResp\":\"050003\",\"detailMsg\":\"risk\",\"newRiskChallengeType\":"
                + "{\"riskNotice\":{\"riskNoticeToken\":\"t-7\",\"riskNoticeMsg\":\"Is this you?\"}}}", "s-1");
        JSONObject params = new JSONObject();
        params.put("sessionId", "s-1");
        params.put("orderId", "o-9");
        HttpClient.startRequest("query_order.htm", params, false, host, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object o) {
                done = true;
                answer = o;
            }

            @Override
            public void onRiskBlock(FragmentActivity activity, NewBaseResponse result) {
                done = true;
                blocked = result;
            }
        }, false);
        // The reply to this query is the risk notice, so the callback is not called yet and
        // RiskActivity is started instead.
        await("query_order.htm");

        Intent intent = shadowOf(host).getNextStartedActivity();
        assertNotNull("the risk page did not open", intent);
        assertEquals(RiskActivity.class.getName(), intent.getComponent().getClassName());
        RiskActivity page = Robolectric.buildActivity(RiskActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        Fragment shown = page.getSupportFragmentManager().findFragmentByTag(RiskTipsFragment.class.getSimpleName());
        assertTrue(shown instanceof RiskTipsFragment);
        assertEquals("Is this you?", ((TextView) shown.getView().findViewById(R.id.tv_msg)).getText().toString());
        return (RiskTipsFragment) shown;
    }

    @Test
    public void aPassedChallengeSendsTheRequestAgain() throws Exception {
        RiskTipsFragment tips = meetTheChallenge();
        // Two success replies are queued: the first answers risk_challenge.htm, the second the
        // query_order.htm sent again.
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        epay.reply("{\"operationResp\":\"000000\"}", "s-1");
        tips.getView().findViewById(R.id.btn_right).performClick();

        await("risk_challenge.htm");
        // The challenge request carries the notice token under challengeInfo.riskNotice and
        // repeats the original orderId "o-9".
        assertEquals("t-7", lastSent.getJSONObject("challengeInfo").getString("riskNotice"));
        assertEquals("o-9", lastSent.getString("orderId"));
        // The second query_order.htm shows the original request was sent again after the challenge
        // passed, and its success reaches the callback.
        await("query_order.htm");
        assertTrue("the request was not answered", done);
        assertNull(blocked);
        assertNull(ControllerRouter.getController("risk"));
    }

    @Test
    public void withNoServerTheChallengeStaysAndItsCancelBlocksTheRequest() throws Exception {
        RiskTipsFragment tips = meetTheChallenge();
        // A 500 for risk_challenge.htm leaves the callback uncalled and the tips page still open.
        epay.server.enqueue(new MockResponse().setResponseCode(500));
        tips.getView().findViewById(R.id.btn_right).performClick();
        await("risk_challenge.htm");
        assertTrue(!done);

        // The left button gives up: onRiskBlock receives retcode "050002" and the router releases
        // the risk controller.
        tips.getView().findViewById(R.id.btn_left).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(done);
        assertNotNull(blocked);
        assertEquals("050002", blocked.retcode);
        assertNull(ControllerRouter.getController("risk"));
    }
}
