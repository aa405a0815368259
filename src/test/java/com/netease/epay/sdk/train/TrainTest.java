/*
 * Chains two tickets with Train.get(...).append(...).exe(receiver) against the rule's mock server.
 * The seen list records the order of callbacks. The second ticket's target, Second, receives the
 * first reply and must call go() for its own request to be sent. A first-request error goes to
 * Second's handlePreError. The receiver's fall runs only when that call returns false. run() idles
 * the main looper until enough requests arrive and the chain has settled.
 */
package com.netease.epay.sdk.train;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.network.NewBaseResponse;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

/**
 * A chain of requests (a train) against a server on this machine: each reply goes to the next
 * train, only the last one reports, and an error is offered to the next train before the receiver.
 */
@RunWith(RobolectricTestRunner.class)
public class TrainTest {
    /**
     * A new rule for each test supplies the mock server and signs queued replies for session s-1.
     */
    @Rule
    public final EpayServer epay = new EpayServer();
    private final MockWebServer server = epay.server;
    /**
     * This list holds every callback in the order it ran, and the tests compare it as a whole.
     */
    private final List<String> seen = new ArrayList<>();

    /**
     * Each reply is parsed into this type, and only name is read.
     */
    public static class Reply {
        public String name;
    }

    /**
     * A ticket carries its path, a request body with sessionId s-1, and the train set as target;
     * only the second ticket gets a target.
     */
    private static class Ticket extends BaseTicket {
        final String url;
        Train target;

        Ticket(String url) {
            super(Reply.class);
            this.url = url;
        }

        @Override
        public String url() {
            return url;
        }

        @Override
        public JSONObject getReq() {
            JSONObject req = new JSONObject();
            LogicUtil.jsonPut(req, "sessionId", "s-1");
            return req;
        }

        @Override
        public Train getTargetTrain() {
            return target;
        }
    }

    /** The second train: starts on the first one's reply; may claim the first one's error. */
    private class Second extends Train {
        final boolean claimsErrors;

        Second(BaseTicket ticket, boolean claimsErrors) {
            super(ticket);
            this.claimsErrors = claimsErrors;
        }

        @Override
        protected void handlePreResult(BaseTicket curr, Object nowResult) {
            seen.add("pre " + curr.url() + " " + ((Reply) nowResult).name);
            go();
        }

        @Override
        protected boolean handlePreError(BaseTicket curr, NewBaseResponse response, IReceiver.OtherCase otherCase) {
            seen.add("pre-error " + response.retcode);
            // Returning true keeps the error from the receiver: in the claimed case fall never
            // runs and done stays false.
            return claimsErrors;
        }
    }

    /**
     * success and fall both set done, which run() waits on; arrive records each request's path.
     */
    private class Receiver extends IReceiver<Reply> {
        boolean done;

        @Override
        protected void success(Reply result) {
            seen.add("success " + result.name);
            done = true;
        }

        @Override
        protected boolean fall(NewBaseResponse response, OtherCase otherCase) {
            seen.add("fall " + response.retcode);
            done = true;
            // Returning true from fall is what the declined-error case relies on to finish.
            return true;
        }

        @Override
        protected void arrive(String url) {
            seen.add("arrive " + url);
        }
    }

    private void reply(String json) {
        epay.reply(json, "s-1");
    }

    /**
     * The wait ends when the server has seen expectedRequests and either the receiver is done or
     * Second recorded the error (the claimed case never sets done); it is capped at 10 s. The last
     * idle flushes callbacks posted after the final check.
     */
    private Receiver run(boolean secondClaimsErrors, int expectedRequests) throws Exception {
        Ticket second = new Ticket("second.htm");
        second.target = new Second(second, secondClaimsErrors);
        Receiver receiver = new Receiver();
        Train.get(new Ticket("first.htm")).append(second).exe(receiver);
        long end = System.currentTimeMillis() + 10000;
        while ((server.getRequestCount() < expectedRequests || !(receiver.done || seen.contains("pre-error XX0001")))
                && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
        return receiver;
    }

    @Test
    public void eachReplyGoesToTheNextTrainAndOnlyTheLastReports() throws Exception {
        reply("{\"operationResp\":\"000000\",\"name\":\"one\"}");
        reply("{\"operationResp\":\"000000\",\"name\":\"two\"}");

        assertTrue(run(false, 2).done);

        assertEquals("/api/first.htm", server.takeRequest().getPath());
        assertEquals("/api/second.htm", server.takeRequest().getPath());
        // The receiver's success reports only the second reply; the first reply reaches only
        // Second.
        assertEquals(List.of("arrive first.htm", "pre first.htm one", "arrive second.htm", "success two"), seen);
    }

    @Test
    public void anErrorGoesToTheNextTrainFirstAndToTheReceiverOnlyIfItDeclines() throws Exception {
        reply("{\"operationResp\":\"XX0001\",\"operationDesc\":\"refused\"}");
        assertTrue(run(false, 1).done);
        // Second declines, so the error reaches fall and no second request is made.
        assertEquals(List.of("arrive first.htm", "pre-error XX0001", "fall XX0001"), seen);

        seen.clear();
        reply("{\"operationResp\":\"XX0001\",\"operationDesc\":\"refused\"}");
        // This expects 2 because the request count carries over from the first half: 1 there plus
        // 1 here on the same server.
        Receiver receiver = run(true, 2);
        assertFalse(receiver.done);
        assertEquals(List.of("arrive first.htm", "pre-error XX0001"), seen);
        assertEquals(2, server.getRequestCount());
    }
}
