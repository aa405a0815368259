/*
 * Static helpers over DiskLruCache. openCache maps a name to a directory under the app's internal
 * files directory. openCacheFile keeps one open instance per absolute path in a static map, so
 * repeated opens share one instance, and reopening a path with other parameters is refused. The
 * get, put and remove helpers lowercase the key, lock on the cache instance and keep each value as
 * one Java-serialized object at value index 0. Failures are logged and reported as null or false
 * instead of being thrown.
 */
package com.netease.mkey.gamecenter.cache;

import android.content.Context;

import com.jakewharton.disklrucache.DiskLruCache;
import com.netease.mkey.core.Logger;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Locale;

public class DiskCache {

    /**
     * Close failures are ignored so cleanup in finally blocks cannot replace the method's result.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    /**
     * Returns null on a miss, an I/O failure, a corrupt stream or an unknown class; the caller
     * casts the result.
     */
    public static Object getObject(DiskLruCache cache, String key) {
        // Every user of a path shares one instance from openCacheFile, so locking on it serializes
        // all access to that cache.
        synchronized (cache) {
            DiskLruCache.Snapshot ds = null;
            try {
                ds = cache.get(key.toLowerCase());
            } catch (IOException e1) {
                Logger.logException(e1);
                return null;
            }
            if (ds != null) {
                ObjectInputStream is = null;
                try {
                    is = new ObjectInputStream(ds.getInputStream(0));
                    Object out = is.readObject();
                    return out;
                } catch (StreamCorruptedException e) {
                    Logger.logException(e);
                } catch (IOException e) {
                    Logger.logException(e);
                } catch (ClassNotFoundException e) {
                    Logger.logException(e);
                } finally {
                    // The snapshot is closed on every path; the object is fully read before the
                    // close runs.
                    closeQuietly(is);
                    closeQuietly(ds);
                }
                return null;
            } else {
                return null;
            }
        }
    }

    public static File getCacheFile(Context context, String name) {
        String path = context.getFilesDir().getPath();
        return new File(path + File.separator + name);
    }

    public static DiskLruCache openCache(Context context, String name, int version, long maxSize) {
        // The third argument of DiskLruCache.open is the value count, so 1 gives each entry the
        // single value index 0 used by get and put.
        DiskLruCache cache = openCacheFile(getCacheFile(context, name), version, 1, maxSize);
        return cache;
    }

    private static class CacheEntry {
        public DiskLruCache cache;
        public int version;
        public int flags;
        public long maxSize;

        public CacheEntry(DiskLruCache cache, int version, int flags, long maxSize) {
            super();
            this.cache = cache;
            this.version = version;
            this.flags = flags;
            this.maxSize = maxSize;
        }

    }

    /**
     * Created lazily and guarded by the class lock, since openCacheFile is static synchronized.
     */
    private static HashMap<String, CacheEntry> openCaches = null;

    private static synchronized DiskLruCache openCacheFile(File file, int version, int flags, long maxSize) {
        if (openCaches == null) {
            openCaches = new HashMap<String, CacheEntry>();
        }
        String path = file.getAbsolutePath();
        CacheEntry entry = openCaches.get(path);
        if (entry != null) {
            // Same version, value count and size returns the shared instance; opening the same
            // name with, for example, version 2 after version 1 throws instead.
            if (entry.version == version && entry.flags == flags && entry.maxSize == maxSize) {
                return entry.cache;
            }
            throw new RuntimeException(String.format(Locale.ENGLISH, "cache %s changes: %d %d %d -> %d %d %d", path, entry.version, entry.flags,
                    entry.maxSize, version, flags, maxSize));
        }
        DiskLruCache cache = null;
        try {
            cache = DiskLruCache.open(file, version, flags, maxSize);
        } catch (IOException e) {
            Logger.logException(e);
            // A failed open is not recorded, so the next call for this path tries again.
            return null;
        }
        if (cache == null)
            return null;
        entry = new CacheEntry(cache, version, flags, maxSize);
        openCaches.put(path, entry);
        return cache;

    }

    public static boolean removeObject(DiskLruCache cache, String key) {
        synchronized (cache) {
            try {
                return cache.remove(key.toLowerCase());
            } catch (IOException e) {
                Logger.logException(e);
                return false;
            }
        }
    }

    /**
     * Returns false when the editor cannot be obtained, for example while another edit of the same
     * key is open, or when writing fails.
     */
    public static boolean putObject(DiskLruCache cache, String key, Serializable obj) {
        synchronized (cache) {
            DiskLruCache.Editor de = null;
            try {
                de = cache.edit(key.toLowerCase());
            } catch (IOException e1) {
                Logger.logException(e1);
                return false;
            }
            if (de != null) {
                ObjectOutputStream os = null;
                try {
                    os = new ObjectOutputStream(de.newOutputStream(0));
                    os.writeObject(obj);
                    // The stream is closed before commit so all serialized bytes reach the entry
                    // file; the second close in finally is ignored.
                    os.close();
                    de.commit();
                    return true;
                } catch (IOException e) {
                    Logger.logException(e);
                    try {
                        // Aborting discards the partly written value so the entry keeps its
                        // previous content.
                        de.abort();
                    } catch (IOException e1) {
                        Logger.logException(e1);
                    }
                } finally {
                    if (os != null) {
                        closeQuietly(os);
                    }
                }
                return false;
            } else {
                return false;
            }
        }
    }
}
