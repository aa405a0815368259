package com.netease.mkey.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void savedImagesGetAnImageExtensionAndAFreeName() throws Exception {
        String dir = folder.getRoot().getPath();
        assertEquals("pic.png", FileDownloader2.buildFileName("http://files.example/img/pic.png", dir, true));
        assertEquals("data.bin.jpg", FileDownloader2.buildFileName("http://files.example/data.bin", dir, true));
        assertEquals("data.bin", FileDownloader2.buildFileName("http://files.example/data.bin", dir, false));

        folder.newFile("pic.png");
        folder.newFile("pic(1).png");
        assertEquals("pic(2).png", FileDownloader2.buildFileName("http://files.example/img/pic.png", dir, true));
        folder.newFile(".hidden");
        assertEquals(".hidden(1)", FileDownloader2.uniqueFileName(dir, ".hidden"));
    }

    @Test
    public void aDownloadThatCannotConnectReportsFailure() throws Exception {
        final List<String> results = new ArrayList<>();
        // Port 1 on this machine: nothing listens there.
        FileDownloader2.downloadFile("http://127.0.0.1:1/pic.png", folder.getRoot().getPath(), true,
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
        for (int i = 0; i < 200 && results.isEmpty(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("[fail]", results.toString());
        assertEquals(0, new File(folder.getRoot().getPath()).list().length);
    }
}
