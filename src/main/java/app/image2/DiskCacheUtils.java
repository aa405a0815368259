package app.image2;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.HashMap;
import java.util.Locale;

import com.jakewharton.disklrucache.DiskLruCache;

public class DiskCacheUtils {
    /**
     * Remembers the open parameters so later opens of the same directory can be checked against
     * them.
     */
    private static final class CacheRecord {
        public DiskLruCache cache;
        public int appVersion;
        public int valueCount;
        public long maxSize;

        public CacheRecord(DiskLruCache cache, int appVersion, int valueCount, long maxSize) {
            this.cache = cache;
            this.appVersion = appVersion;
            this.valueCount = valueCount;
            this.maxSize = maxSize;
        }
    }

    public static DiskLruCache openCache(Context context, String dirName, int appVersion, long maxSize) {
        File dir = getCacheFile(context, dirName);

        return openCacheFile(dir, appVersion, 1, maxSize);
    }

    public static File getCacheFile(Context context, String dirName) {
        return new File(context.getFilesDir().getPath() + File.separator + dirName);
    }

    private static HashMap<String, CacheRecord> diskCaches;

    /**
     * Keeps one DiskLruCache per absolute path for the whole process. Reopening with different
     * version, value count or size throws rather than returning a mismatched cache.
     */
    private static synchronized DiskLruCache openCacheFile(File directory, int appVersion, int valueCount, long maxSize) {
        if (diskCaches == null) {
            diskCaches = new HashMap<>();
        }

        String path = directory.getAbsolutePath();
        CacheRecord record = diskCaches.get(path);
        if (record != null) {
            if (record.appVersion != appVersion || record.valueCount != valueCount || record.maxSize != maxSize) {
                throw new RuntimeException(String.format(Locale.ENGLISH,
                        "cache %s changes: %d %d %d -> %d %d %d",
                        path,
                        record.appVersion, record.valueCount, record.maxSize,
                        appVersion, valueCount, maxSize));
            } else {
                return record.cache;
            }
        } else {
            try {
                DiskLruCache cache = DiskLruCache.open(directory, appVersion, valueCount, maxSize);
                // A null cache is not recorded, so the next call will try to open it again.
                if (cache == null) {
                    return null;
                }
                record = new CacheRecord(cache, appVersion, valueCount, maxSize);
                diskCaches.put(path, record);

                return cache;

            } catch (IOException e) {
                Logger.logError(e);
            }
        }

        return null;
    }

    /**
     * Provides key checking in cache
     *
     * @param diskCache disk cache instance
     * @param key       key to check in cache
     * @return <code>true</code> if key is contained in cache, <code>false</code> otherwise
     */
    public static boolean contains(DiskLruCache diskCache, String key) {
        // Callers lock on the cache instance, so every helper here serializes access to the same
        // cache.
        synchronized (diskCache) {
            try {
                DiskLruCache.Snapshot snapshot = diskCache.get(key);
                if (snapshot != null) {
                    snapshot.close();
                    return true;
                }
            } catch (IOException e) {
                Logger.logError(e);
            }
            return false;
        }
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // do nothing
        }
    }

    /**
     * Saves serialized object to cache
     *
     * @param cache         cache instance to save object to
     * @param key           cache key
     * @param object        object to serialize
     * @return whether save operation was successful or not
     */
    public static boolean writeObject(DiskLruCache cache, String key, Serializable object) {
        synchronized (cache) {
            DiskLruCache.Editor editor = null;
            try {
                // edit returns null when another edit on the key is in progress; that is reported
                // as false.
                editor = cache.edit(key);
            } catch (IOException e) {
                Logger.logError(e);
                return false;
            }
            if (editor != null) {
                ObjectOutputStream outputStream = null;
                boolean success = false;
                try {
                    outputStream = new ObjectOutputStream(editor.newOutputStream(0));
                    outputStream.writeObject(object);
                    // The stream is closed before commit so all data is flushed into the entry
                    // first.
                    outputStream.close();
                    editor.commit();
                    success = true;

                } catch (IOException e) {
                    Logger.logError(e);
                    try {
                        // Aborts the edit so a half-written entry is never committed.
                        editor.abort();
                    } catch (IOException e1) {
                        Logger.logError(e1);
                    }
                } finally {
                    if (outputStream != null) {
                        closeQuietly(outputStream);
                    }
                }
                return success;

            } else {
                return false;
            }
        }
    }

    /**
     * Reads object from cache.
     *
     * @param diskCache cache instance to read object from
     * @param key       cache key
     * @return retrieved object or <code>null</code> if not found.
     */
    public static Object readObject2(DiskLruCache diskCache, String key) {
        synchronized (diskCache) {
            DiskLruCache.Snapshot snapshot = null;
            try {
                snapshot = diskCache.get(key);
            } catch (IOException e) {
                Logger.logError(e);
                return null;
            }
            // The snapshot is closed once the object has been read.
            if (snapshot != null) {
                try {
                    ObjectInputStream inputStream = new ObjectInputStream(snapshot.getInputStream(0));
                    // Any read or class error is logged and gives null, the same result as a
                    // missing key.
                    return inputStream.readObject();
                } catch (StreamCorruptedException e) {
                    Logger.logError(e);
                } catch (IOException e) {
                    Logger.logError(e);
                } catch (ClassNotFoundException e) {
                    Logger.logError(e);
                } finally {
                    closeQuietly(snapshot);
                }
            }
        }
        return null;
    }

    /**
     * Removes object from cache
     *
     * @param diskCache cache instance to remove object from
     * @param key       object key to be removed
     * @return <code>true</code> if removed successfully, <code>false</code> otherwise.
     */
    public static boolean remove(DiskLruCache diskCache, String key) {
        synchronized (diskCache) {
            try {
                return diskCache.remove(key);
            } catch (IOException e) {
                Logger.logError(e);
            }
        }
        return false;
    }
}
