package app.image2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheUtilsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void objectsRoundTripThroughTheDiskCache() {
        DiskLruCache cache = DiskCacheUtils.openCache(context, "splash", 1, 1024 * 1024);
        assertTrue(DiskCacheUtils.writeObject(cache, "ads", new ArrayList<>(Arrays.asList("a", "b"))));
        assertTrue(DiskCacheUtils.contains(cache, "ads"));
        assertEquals(Arrays.asList("a", "b"), DiskCacheUtils.readObject2(cache, "ads"));
        assertTrue(DiskCacheUtils.remove(cache, "ads"));
        assertFalse(DiskCacheUtils.contains(cache, "ads"));
        assertNull(DiskCacheUtils.readObject2(cache, "ads"));
    }

    @Test
    public void aDirectoryIsOpenedOnceAndOnlyWithTheSameParameters() {
        DiskLruCache cache = DiskCacheUtils.openCache(context, "icons", 3, 4096);
        assertSame(cache, DiskCacheUtils.openCache(context, "icons", 3, 4096));
        assertThrows(RuntimeException.class, () -> DiskCacheUtils.openCache(context, "icons", 4, 4096));
    }

    @Test
    public void bitmapCacheRefusesThreeQuartersOfTheHeap() {
        assertThrows(RuntimeException.class, () -> new BitmapCache2(0.75f));
    }
}
