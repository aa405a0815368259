/*
 * Robolectric tests of the message centre. Messages inserted into the app's database are listed
 * newest first, and opening one starts the viewer, which marks the stored copy read. A message
 * notification opens a two-screen stack with the list beneath the viewer. Pulling to refresh asks
 * MessengerService, bound here to a real service instance, for a forced fetch, and the list
 * reloads from the database only when the service answers.
 */
package com.netease.mkey.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.netease.mkey.R;
import com.netease.mkey.core.DataStructure;
import com.netease.mkey.core.EkeyDb;
import com.netease.mkey.init.AppHolder;
import com.netease.mkey.service.MessengerService;
import com.netease.mkey.util.NotificationHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ScreensTestApp.class)
public class MsgListActivityTest {
    /**
     * Builds a type-1 message whose title also serves as its intro and HTML body. The tag is set
     * to empty and state is not set, so the message is read as unread in the test below.
     */
    private static DataStructure.MessageItem message(String title, long time) {
        DataStructure.MessageItem item = new DataStructure.MessageItem();
        item.type = 1;
        item.contentType = 1;
        item.title = title;
        item.intro = title;
        item.content = "<p>" + title + "</p>";
        item.time = time;
        item.tag = "";
        return item;
    }

    @Test
    public void storedMessagesAreListedNewestFirstAndOpenAsReadInTheViewer() {
        EkeyDb db = AppHolder.getApp().getDatabase();
        ArrayList<DataStructure.MessageItem> messages = new ArrayList<>();
        messages.add(message("older", 1000L));
        messages.add(message("newer", 2000L));
        // Inserted oldest first, so the newest-first order checked below comes from the list's
        // sorting, not from insertion order.
        db.insertMessages(messages);

        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        ListView view = list.findViewById(R.id.msg_list);
        assertEquals(2, view.getAdapter().getCount());
        // The adapter's items are the message titles.
        assertEquals("newer", view.getAdapter().getItem(0));
        assertEquals("older", view.getAdapter().getItem(1));

        // Position 1 is the "older" message once sorting puts "newer" first.
        view.performItemClick(null, 1, 1);
        Intent open = shadowOf(list).getNextStartedActivity();
        assertEquals(MsgViewerActivity.class.getName(), open.getComponent().getClassName());
        DataStructure.MessageItem opened = (DataStructure.MessageItem) open.getSerializableExtra("1");
        assertEquals("older", opened.title);
        // The intent carries the message as it was when listed, still in state 0.
        assertEquals(0, opened.state);

        Robolectric.buildActivity(MsgViewerActivity.class, open).setup();
        // Building the viewer updates the database row to state 1, while the copy in the intent
        // stays at 0.
        assertEquals(1, db.getMessage(opened.id).state);
    }

    @Test
    public void aMessageNotificationLeadsBackThroughTheMessageCentre() {
        Context context = RuntimeEnvironment.getApplication();
        // The helper posts under tag "messenger" with id 1, which is the pair looked up below.
        new NotificationHelper(context, MsgViewerLatestActivity.class).showMessageNotification("title", "text");

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getNotification("messenger", 1);
        // The pending intent holds a stack, so backing out of the viewer lands on the message
        // list.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(2, stack.length);
        assertEquals(MsgListActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(MsgViewerLatestActivity.class.getName(), stack[1].getComponent().getClassName());
    }

    @Test
    public void aPullAsksTheMessengerAndTheListIsReloadedWhenItAnswers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Without this mapping, the list screen's bindService would get no binder; with it, the
        // screen talks to the service instance set up here.
        MessengerService service = Robolectric.setupService(MessengerService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MessengerService.class), service.onBind(new Intent()));
        MsgListActivity list = Robolectric.buildActivity(MsgListActivity.class).setup().get();
        // Lets the service connection deliver before the list is read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView view = list.findViewById(R.id.msg_list);
        assertEquals(0, view.getAdapter().getCount());

        // SwipeRefreshLayout keeps its listener in a private field, so reflection fires it just as
        // a pull would, after setRefreshing(true).
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        list.mSwipeRefreshContainer.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(list.mSwipeRefreshContainer)).onRefresh();
        // A message stored while the fetch runs shows once the messenger answers, not before.
        ArrayList<DataStructure.MessageItem> messages = new ArrayList<>();
        messages.add(message("new", 3000L));
        AppHolder.getApp().getDatabase().insertMessages(messages);
        // The list has not been reloaded from the database yet, so the newly stored message is not
        // shown.
        assertEquals(0, view.getAdapter().getCount());
        assertTrue(list.mSwipeRefreshContainer.isRefreshing());

        Intent fetch;
        // Started services are queued, so this skips any others until the forced fetch. If none is
        // queued, fetch becomes null and the loop throws.
        do {
            fetch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"com.netease.mkey.MessengerService.ACTION_FETCH_MESSAGES_FORCED".equals(fetch.getAction()));
        // Robolectric does not run a started service itself, so the fetch intent is handed to the
        // instance directly.
        service.onStartCommand(fetch, 0, 1);
        long end = System.currentTimeMillis() + 20000;
        // Polls up to 20 s for the refresh to end; that is when the list reloads and picks up the
        // message stored above.
        while (list.mSwipeRefreshContainer.isRefreshing() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(list.mSwipeRefreshContainer.isRefreshing());
        assertEquals(1, view.getAdapter().getCount());
        assertEquals("new", view.getAdapter().getItem(0));
    }
}
