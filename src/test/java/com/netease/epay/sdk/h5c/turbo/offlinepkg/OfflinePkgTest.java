/*
 * Covers offline packages in two ways: through the container's startup, where the update check,
 * download, md5 check, unpacking and manifest sign check all run, and through
 * OfflinePkgUpdateUtil.update called directly with a hand-built installed map and list. The work
 * spans the main looper and BackgroundDispatcher, so settle pumps both until a condition holds.
 * BaseData.h5cWebTurbo and BaseData.sCfgData are static, so tearDown destroys and clears them.
 * Packages are built in memory by zipOfTar, and their digests come from the SDK's own FileUtil.
 */
package com.netease.epay.sdk.h5c.turbo.offlinepkg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebView;

import com.netease.epay.sdk.base.core.BaseData;
import com.netease.epay.sdk.base.model.DemoteCfgData;
import com.netease.epay.sdk.base.network.EpayServer;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.FileUtil;
import com.netease.epay.sdk.controller.ControllerRouter;
import com.netease.epay.sdk.h5c.WebTurboConfig;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * The container's offline packages: the update check asks the SDK's server, a new package is
 * downloaded, its md5 checked and its tar unpacked (commons-compress) under the app's files; a
 * package is served only with its maker's sign on its manifest. The update keeps a package of the
 * same version, skips a disabled one, and refuses a tar whose paths leave the package.
 */
@RunWith(RobolectricTestRunner.class)
public class OfflinePkgTest {
    /**
     * Serves the update check and the package downloads in the order their responses are queued.
     */
    @Rule
    public EpayServer epay = new EpayServer();
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Destroys the container before dropping it so that no later test inherits it.
        if (BaseData.h5cWebTurbo != null) {
            BaseData.h5cWebTurbo.destroy();
            BaseData.h5cWebTurbo = null;
        }
        BaseData.sCfgData = null;
    }

    /**
     * Arguments alternate between name and content, so an odd count fails on the content lookup
     * for the last name.
     */
    private static byte[] zipOfTar(String... namesAndContents) throws Exception {
        ByteArrayOutputStream tar = new ByteArrayOutputStream();
        try (TarArchiveOutputStream out = new TarArchiveOutputStream(tar)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                byte[] content = namesAndContents[i + 1].getBytes(StandardCharsets.UTF_8);
                TarArchiveEntry entry = new TarArchiveEntry(namesAndContents[i]);
                // The size must be set before the content is written, because the tar stream
                // checks the written bytes against the size in the header.
                entry.setSize(content.length);
                out.putArchiveEntry(entry);
                out.write(content);
                out.closeArchiveEntry();
            }
        }
        // The finished tar is wrapped as the single entry pkg.tar of a zip, the form the download
        // delivers.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("pkg.tar"));
            out.write(tar.toByteArray());
            out.closeEntry();
        }
        // Both try blocks close their streams before this read, which flushes the tar trailer and
        // the zip directory into the bytes.
        return zip.toByteArray();
    }

    private String md5(byte[] bytes) throws Exception {
        File file = folder.newFile();
        Files.write(file.toPath(), bytes);
        // Writes the bytes to a temporary file because FileUtil.getMd5 takes a file; the digest is
        // lowercased before it goes into the package data.
        return FileUtil.getMd5(file).toLowerCase();
    }

    /**
     * name repeats id, and enable becomes switchStatus, "Y" or "N".
     */
    private OfflinePkgModel model(String id, int version, String enable, String url, String md5) {
        OfflinePkgModel model = new OfflinePkgModel();
        model.id = id;
        model.name = id;
        model.version = version;
        model.switchStatus = enable;
        model.url = url;
        model.md5 = md5;
        return model;
    }

    /** Runs the main looper and the SDK's background thread until the condition holds. */
    private static void settle(BooleanSupplier done) throws Exception {
        // Gives up with "timed out" after 15 s.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            CountDownLatch latch = new CountDownLatch(1);
            // Queues a countdown on the background dispatcher and waits at most 5 s for it, giving
            // the background thread a turn each round.
            BackgroundDispatcher.getInstance().execute(latch::countDown);
            latch.await(5, TimeUnit.SECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    @Test
    public void aNewPackageIsCheckedAndUnpackedAndServedOnlyWithItsMakersSign() throws Exception {
        // Packs a manifest with one item for app.js signed "x", a sign file, and app.js itself.
        byte[] zip = zipOfTar("manifest.json", "{\"items\":[{\"url\":\"https://h5.payments.example/shop/app.js\",\"path\":\"app.js\",\"mimeType\":\"text/javascript\",\"sign\":\"x\"}]}",
                "sign", "bm90IHRoZSBtYWtlcidzIHNpZ24=", "app.js", "console.log('offline')");
        // Version 1, enabled, downloaded from the mock server, with the md5 of the exact zip that
        // is queued below.
        JSONObject pkg = new JSONObject().put("packageId", "shop").put("packageName", "shop").put("version", 1)
                .put("enableSwitch", "Y").put("url", epay.server.url("/ofp/shop-1.zip").toString()).put("md5", md5(zip));
        JSONObject result = new JSONObject().put("enableSwitch", "Y").put("packageList", new JSONArray().put(pkg));
        // The first queued response answers the update check and the next one is the package body,
        // matching the order the flow requests them.
        epay.reply(new JSONObject().put("operationResp", "000000").put("sessionId", "").put("result", result).toString(), "");
        epay.server.enqueue(new MockResponse().setBody(new Buffer().write(zip)));
        // The static config is filled before the container starts, giving it an offline package
        // config of type RESULT_TYPE_GRAY.
        BaseData.sCfgData = new DemoteCfgData();
        BaseData.sCfgData.h5cOfflinePkgConfig = new DemoteCfgData.H5cOfflinePkgConfigResult();
        BaseData.sCfgData.h5cOfflinePkgConfig.type = DemoteCfgData.RESULT_TYPE_GRAY;

        // as the SDK's registration starts it
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Creates the container in BaseData.h5cWebTurbo with offline packages enabled;
        // initOfflinePkg then starts the update.
        ControllerRouter.newH5cWebTurbo(activity, new WebTurboConfig.Builder().enableOfflinePkg(true).build());
        BaseData.h5cWebTurbo.initOfflinePkg(activity);

        File installed = new File(new FileUtils(context).sourcePkgPath("shop"), "app.js");
        // Waits for both requests and for the unpacked file; the file shows that unpacking
        // happened even though the package is then dropped.
        settle(() -> epay.server.getRequestCount() == 2 && installed.exists());
        assertTrue(epay.server.takeRequest().getPath().contains("offline_package_check_update.htm"));
        assertEquals("/ofp/shop-1.zip", epay.server.takeRequest().getPath());
        assertEquals("console.log('offline')", new String(Files.readAllBytes(installed.toPath()), StandardCharsets.UTF_8));

        // the manifest's sign is not the maker's: the package is dropped and nothing is served
        assertTrue(OfflinePkgInfo.queryAll().isEmpty());
        // With nothing recorded, the request is not intercepted and no offline file is served.
        assertNull(BaseData.h5cWebTurbo.interceptRequest(new WebView(activity), "shop", "https://h5.payments.example/shop/app.js"));
    }

    @Test
    public void theUpdateKeepsTheSameVersionSkipsADisabledOneAndRefusesPathsOutOfThePackage() throws Exception {
        // Prepares the database that OfflinePkgInfo.queryAll reads, since no container is started
        // in this test.
        OfflinePkgDb.init(context);
        // The entry "../escaped.txt" resolves one directory above the package.
        byte[] escaping = zipOfTar("manifest.json", "{}", "../escaped.txt", "out of the package");
        epay.server.enqueue(new MockResponse().setBody(new Buffer().write(escaping)));
        byte[] other = zipOfTar("manifest.json", "{}");
        // The same body is queued twice because the bad-md5 package is fetched twice.
        epay.server.enqueue(new MockResponse().setBody(new Buffer().write(other)));
        epay.server.enqueue(new MockResponse().setBody(new Buffer().write(other)));

        // An installed "same" at version 2, matching the version offered below.
        OfflinePkgInfo same = new OfflinePkgInfo();
        same.id = "same";
        same.name = "same";
        same.version = 2;
        Map<String, OfflinePkgInfo> installed = new HashMap<>();
        installed.put("same", same);
        List<OfflinePkgModel> available = Arrays.asList(
                model("same", 2, "Y", null, null),
                model("off", 1, "N", epay.server.url("/ofp/off-1.zip").toString(), md5(other)),
                model("escape", 1, "Y", epay.server.url("/ofp/escape-1.zip").toString(), md5(escaping)),
                model("badmd5", 1, "Y", epay.server.url("/ofp/badmd5-1.zip").toString(), "0"));

        List<OfflinePkgInfo> kept = new ArrayList<>();
        List<OfflinePkgInfo> loaded = new ArrayList<>();
        // A one-element array so that the anonymous listener can set the flag.
        boolean[] complete = {false};
        new OfflinePkgUpdateUtil(context).update(installed, available, new OfflinePkgLoadListener() {
            @Override
            public void loadPackage(OfflinePkgInfo pkg) {
                // Collects packages loaded after a download; this test expects none.
                loaded.add(pkg);
            }

            @Override
            public void loadPackages(List<OfflinePkgInfo> pkgs) {
                // Collects packages kept without a download.
                kept.addAll(pkgs);
            }

            @Override
            public void onCompleteDownload() {
                complete[0] = true;
            }
        });
        settle(() -> complete[0]);

        // Only the installed "same" is kept, the very object from the map.
        assertEquals(Collections.singletonList(same), kept);
        // Nothing is loaded: the escaping tar is refused and the bad-md5 download never matches.
        assertTrue(loaded.isEmpty());
        // the disabled package is never fetched; a bad md5 is fetched once more, then left
        assertEquals(3, epay.server.getRequestCount());
        // The first fetch is the escaping package, so the disabled one was skipped before it.
        assertEquals("/ofp/escape-1.zip", epay.server.takeRequest().getPath());
        // escaped.txt was never written above the package, so the escaping path was refused before
        // any write.
        assertFalse(new File(new FileUtils(context).installDirPath(), "escaped.txt").exists());
        // No package was recorded in the database.
        assertTrue(OfflinePkgInfo.queryAll().isEmpty());
    }
}
