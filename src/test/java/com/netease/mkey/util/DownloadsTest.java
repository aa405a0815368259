/*
 * Tests FileDownloader2's file naming and its download callbacks, and the update downloader
 * running inside the FileDownloader service. The naming tests create files in a per-test
 * TemporaryFolder and check extension and numbering rules. The download tests aim
 * FileDownloader2.downloadFile at a closed port or a MockWebServer and record each listener call
 * as a string until "ok" or "fail" arrives. The last test binds the library's separate-process
 * service inside Robolectric and waits for the APK to appear in the downloads directory.
 */
package com.netease.mkey.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ServiceInfo;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.netease.mkey.storage.FileDirectories;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedImagesGetAnImageExtensionAndAFreeName() throws Exception {
        String dir = folder.getRoot().getPath();
        // True marks an image: "pic.png" keeps its name, "data.bin" gets ".jpg" appended, and with
        // false "data.bin" is left as it is.
        assertEquals("pic.png", FileDownloader2.buildFileName("http://files.example/img/pic.png", dir, true));
        assertEquals("data.bin.jpg", FileDownloader2.buildFileName("http://files.example/data.bin", dir, true));
        assertEquals("data.bin", FileDownloader2.buildFileName("http://files.example/data.bin", dir, false));

        folder.newFile("pic.png");
        folder.newFile("pic(1).png");
        // With pic.png and pic(1).png taken, the next free name is pic(2).png, the number going
        // before the extension.
        assertEquals("pic(2).png", FileDownloader2.buildFileName("http://files.example/img/pic.png", dir, true));
        folder.newFile(".hidden");
        // A name that starts with its only dot is treated as having no extension, so "(1)" goes on
        // the end.
        assertEquals(".hidden(1)", FileDownloader2.uniqueFileName(dir, ".hidden"));
    }

    @Test
    public void aDownloadThatCannotConnectReportsFailure() throws Exception {
        // Port 1 on this machine: nothing listens there.
        assertEquals("[fail]", download("http://127.0.0.1:1/pic.png").toString());
        assertEquals(0, new File(folder.getRoot().getPath()).list().length);
    }

    @Test
    public void aDownloadSentWithoutALengthReportsSuccess() throws Exception {
        MockWebServer server = new MockWebServer();
        // A chunked body in 4-byte pieces has no Content-Length; success is still expected, and
        // only the last callback is checked since progress calls may come first.
        server.enqueue(new MockResponse().setChunkedBody("image bytes", 4));
        server.start();
        List<String> results = download(server.url("/pic.png").toString());
        assertEquals("ok", results.get(results.size() - 1));
        assertEquals("image bytes", new String(Files.readAllBytes(new File(folder.getRoot(), "pic.png").toPath()), StandardCharsets.UTF_8));
        server.shutdown();
    }

    /**
     * Collects the callbacks in call order. The loop idles the main looper in case they are posted
     * there, and waits at most 200 turns of 25 ms.
     */
    private List<String> download(String url) throws InterruptedException {
        final List<String> results = new ArrayList<>();
        FileDownloader2.downloadFile(url, folder.getRoot().getPath(), true,
                new FileDownloader2.DownloadListener() {
                    @Override
                    public void onProgress(float percent) {
                        results.add("progress");
                    }

                    @Override
                    public void onFail() {
                        results.add("fail");
                    }

                    @Override
                    public void onSuccess() {
                        results.add("ok");
                    }
                });
        for (int i = 0; i < 200 && !results.contains("ok") && !results.contains("fail"); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        return results;
    }

    @Test
    public void theUpdateDownloadRunsInTheDownloadServiceAndWritesTheApk() throws Exception {
        MockWebServer server = new MockWebServer();
        // FileDownloader asks twice: a trial connection, then the download
        server.enqueue(new MockResponse().setBody("new version"));
        server.enqueue(new MockResponse().setBody("new version"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The service FileDownloader binds to answers as Android's would: only when the manifest declares it.
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service info comes from the app's manifest; the process name ":filedownloader" shows
        // the service is declared in its own process.
        ServiceInfo declared = app.getPackageManager().getServiceInfo(bind.getComponent(), 0);
        assertEquals(app.getPackageName() + ":filedownloader", declared.processName);
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get();
        // Registers the created service's binder for that component, so FileDownloader's
        // bindService call gets connected to it.
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), service.onBind(bind));

        // Version 42 makes the expected file mkey/mkey_42.apk under the downloads directory.
        MkeyUpdateDownloader.getInstance(app).download(server.url("/mkey.apk").toString(), 42);
        File apk = new File(FileDirectories.getDownloadsDir(), "mkey/mkey_42.apk");
        for (int i = 0; i < 200 && !apk.exists(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        // The first request the server recorded must be for the APK path, whether it was the trial
        // connection or the download.
        assertEquals("/mkey.apk", server.takeRequest(1, TimeUnit.SECONDS).getPath());
        assertEquals("new version", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
        server.shutdown();
    }
}
