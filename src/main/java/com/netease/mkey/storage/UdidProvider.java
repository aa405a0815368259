/*
 * Provides a per-install device id kept as a serialized UUID in a "udid" file under
 * AppDirectories.dataDir, plus gated access to ANDROID_ID. configure must run first to set the
 * context and the Allowance, and AppDirectories.init must have set dataDir so the file path
 * resolves. The first getDeviceUdid call reads that file, or creates and stores a new random UUID,
 * and keeps the result in memory.
 */
package com.netease.mkey.storage;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mkey.deviceid.AndroidIdProvider;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Uses 'udid' file to store device udid id.
 */
public class UdidProvider {
    private static Context appContext;
    private static Allowance listener;
    /**
     * Computed once per process by getDeviceUdid and then returned as is; the file is not read
     * again.
     */
    private static String cachedUdid;

    /**
     * A missing or unreadable file counts as absent and is replaced by a new UUID; the write is
     * tried a second time if the first fails, and the id is returned even if both fail. Dashes are
     * removed, so 123e4567-e89b-12d3-a456-426614174000 becomes 123e4567e89b12d3a456426614174000.
     */
    private static String loadOrCreateUuid() {
        UUID udid = readUuid();
        if (udid == null) {
            udid = UUID.randomUUID();
            boolean stored = writeUuid(udid);
            if (!stored) {
                writeUuid(udid);
            }
        }
        return udid.toString().replaceAll("-", "");
    }

    public static String getAndroidId(Context context) {
        return AndroidIdProvider.getAndroidId();
    }

    public static String getIdIfAllowed(Context context) {
        // Returns an empty string when no Allowance is configured or it denies access.
        return listener != null && listener.isAllowed() ? getAndroidId(context) : "";
    }

    public static String getDeviceUdid() {
        if (cachedUdid == null) {
            cachedUdid = loadOrCreateUuid();
        }
        return cachedUdid;
    }

    public static void configure(Context context, Allowance listener) {
        appContext = context.getApplicationContext();
        UdidProvider.listener = listener;
    }

    public static UUID readUuid() {
        UUID udid = null;
        String file_path = ExternalStorage.StoragePaths.getFile(appContext, "udid");
        if (TextUtils.isEmpty(file_path)) {
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file_path);
            ObjectInputStream s = new ObjectInputStream(in);
            // Any failure, including a missing file or an object of the wrong type, is printed and
            // yields null.
            udid = (UUID) s.readObject();
        } catch (Throwable e) {
            e.printStackTrace();
            udid = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                    in = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return udid;
    }

    private static boolean writeUuid(UUID udid) {
        String file_path = ExternalStorage.StoragePaths.getFile(appContext, "udid");
        if (TextUtils.isEmpty(file_path)) {
            return false;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file_path);
            ObjectOutputStream s = new ObjectOutputStream(out);
            s.writeObject(udid);
            out.flush();
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                    out = null;
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    public interface Allowance {
        boolean isAllowed();
    }
}
