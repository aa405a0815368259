package com.netease.epay.sdk.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The SDK's file download (its offline web packages use it): the file is written and reported on
 * the main thread; a server that is gone is reported as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDownloaderTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File done;
    private String failed;

    private void download(String url, File file) throws Exception {
        done = null;
        failed = null;
        new FileDownloader(100).start(url, file, new FileDownloader.DownloadListener() {
            @Override
            public void onSuccess(File f) {
                done = f;
            }

            @Override
            public void onFailed(String message) {
                failed = message == null ? "" : message;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (done == null && failed == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void writesTheFileAndReportsAFailure() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().setBody("offline package ".repeat(200)));
        server.start();
        File file = new File(folder.getRoot(), "pkg.zip");

        download(server.url("/pkg.zip").toString(), file);
        assertEquals(file, done);
        assertEquals("offline package ".repeat(200), new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        String gone = server.url("/pkg.zip").toString();
        server.shutdown();
        download(gone, new File(folder.getRoot(), "other.zip"));
        assertNull(done);
        assertNotNull(failed);
    }
}
