/*
 * Binds a ServiceClient to a real MessengerService through Robolectric's bind-service mapping,
 * sends one push-time request and records the replies that reach the client's main-looper Handler.
 * The binder returned by the service's onBind is registered under the service's component, so
 * bindService connects the client to it. Each reply is stored as its what and arg1 values.
 */
package com.netease.mkey.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessengerServiceTest {

    @Test
    public void aBoundScreenAsksForThePushTimeAndIsAnswered() {
        Application app = RuntimeEnvironment.getApplication();
        MessengerService service = Robolectric.setupService(MessengerService.class);
        // This mapping is what makes Robolectric connect bindService for this component to the
        // binder returned by onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MessengerService.class), service.onBind(new Intent()));
        final List<int[]> answers = new ArrayList<>();
        // A one-element array lets the anonymous callback set the flag, since locals captured by
        // inner classes must be effectively final.
        final boolean[] connected = new boolean[1];
        MessengerService.ServiceClient client = new MessengerService.ServiceClient(app, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(new int[] { msg.what, msg.arg1 });
            }
        });
        client.setListener(new MessengerService.ServiceClient.ClientCallback() {
            @Override
            public void onConnected() {
                connected[0] = true;
            }
        });

        client.bind();
        // Idling after bind delivers the connection and onConnected; idling after requestPush then
        // delivers the reply to the handler.
        shadowOf(Looper.getMainLooper()).idle();
        client.requestPush();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(true, connected[0]);
        assertEquals(1, answers.size());
        // Request-push (10) is answered with the time of the last push, none yet since the service began.
        assertEquals(10, answers.get(0)[0]);
        assertEquals(0, answers.get(0)[1]);
    }
}
