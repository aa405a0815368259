/*
 * Exercises LogDispatcher over a real LogDatabase. Rows are stored with a status, queried by
 * status with a limit, moved between statuses by id, counted and deleted. The first test follows
 * one row as an upload takes it, puts it back and finally removes it. The second test points the
 * server root at a closed port and expects submitLogs to fail with a wrapped cause.
 */
package com.netease.mkey.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;

import com.netease.mkey.util.HttpClient2;
import com.netease.mkey.log.client.LogUploadFactory;
import com.netease.mkey.log.dispatch.LogDispatcher;
import com.netease.mkey.log.loghub.core.db.LogDatabase;
import com.netease.mkey.log.loghub.core.db.LogExecutors;
import com.netease.mkey.log.model.LogEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LogDispatcherTest {
    /**
     * The statuses are read from fields of the DEFAULT instance: uploaded, failed and pending.
     */
    private static final LogEntry.StatusType STATUS = LogEntry.StatusType.DEFAULT;

    /**
     * Each call builds a fresh database, opened before it is handed to the dispatcher together
     * with an upload factory.
     */
    private LogDispatcher open() {
        Application app = RuntimeEnvironment.getApplication();
        LogDatabase db = new LogDatabase(app, new LogExecutors());
        db.open();
        return new LogDispatcher(app, db, new LogUploadFactory(new HttpClient2()));
    }

    @Test
    public void storesLogsByStatusAndPutsAnInterruptedUploadBack() {
        LogDispatcher logs = open();
        assertTrue(logs.insertLog("{\"event\":\"ready\"}", STATUS.uploaded));
        assertTrue(logs.insertLog("{\"event\":\"waiting\"}", STATUS.failed));
        // countLogs counts rows of every status, so one ready row plus one failed row gives 2.
        assertEquals(Integer.valueOf(2), logs.countLogs());

        List<LogEntry> ready = logs.queryLogs(STATUS.uploaded, 50);
        assertEquals(1, ready.size());
        assertEquals("{\"event\":\"ready\"}", ready.get(0).content);
        // A limit of -1 is accepted and returns the single failed row.
        assertEquals(1, logs.queryLogs(STATUS.failed, -1).size());

        // Taken by an upload, then put back as the hub does at its next start.
        assertEquals(Integer.valueOf(1), logs.updateLogStatus(STATUS.pending, Collections.singletonList(ready.get(0).id)));
        assertEquals(0, logs.queryLogs(STATUS.uploaded, 50).size());
        // countLogsBetween moves the pending row back to uploaded and returns 1, which is why the
        // next query finds the row again.
        assertEquals(Integer.valueOf(1), logs.countLogsBetween(STATUS.pending, STATUS.uploaded));
        assertEquals(1, logs.queryLogs(STATUS.uploaded, 50).size());

        // Sent at last: the uploaded rows are deleted, so the next start does not send them again.
        assertEquals(Integer.valueOf(1), logs.deleteLogsByIds(Collections.singletonList(ready.get(0).id)));
        assertEquals(Integer.valueOf(1), logs.countLogs());
        assertEquals(0, logs.queryLogs(STATUS.uploaded, 50).size());
    }

    @Test
    public void uploadWithoutItsServerFails() throws Exception {
        // Binding port 0 takes a free port from the system; closing it at once leaves a port where
        // nothing listens.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        // The mkey.server.root property sends the client to that dead port; finally clears it so
        // later tests get the normal root.
        System.setProperty("mkey.server.root", "http://127.0.0.1:" + closedPort + "/");
        try {
            // blockingFirst throws the stream's error, and the test only needs a RuntimeException
            // that carries a cause.
            open().submitLogs(Arrays.asList("{\"event\":\"ready\"}")).blockingFirst();
            fail("nothing listens");
        } catch (RuntimeException e) {
            assertNotNull(e.getCause());
        } finally {
            System.clearProperty("mkey.server.root");
        }
    }
}
