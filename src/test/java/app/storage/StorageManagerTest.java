package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StorageManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void directoriesAreMadeUnderTheAppsCacheAndEndWithASeparator() {
        String web = StorageManager.INSTANCE.webViewDir(context);
        File base = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        assertEquals(new File(base, "webview").getAbsolutePath() + File.separator, web);
        assertTrue(new File(web).isDirectory());
    }

    @Test
    public void faceDataStaysInInternalCacheEvenWithExternalStorage() {
        String face = StorageManager.INSTANCE.faceDir(context);
        assertEquals(new File(context.getCacheDir(), "face/config").getAbsolutePath() + File.separator, face);
    }
}
