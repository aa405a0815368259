/*
 * Provides two device identifiers. getDeviceId returns ANDROID_ID and caches it in memory for the
 * process. For two listed package names it also keeps an encrypted copy in preferences and prefers
 * that copy on later process starts. getDrmId reads the MediaDrm device-unique-id property and
 * formats it as text, returning an empty string when no DRM scheme or property can be read.
 */
package app.info.id;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaDrm;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import app.info.Logger;
import app.info.util.PrefsUtil;

import com.netease.epay.brick.shareid.en.Encrypt;

import java.util.UUID;

public class DeviceId {

    private static volatile String cachedId;

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {

        // A non-empty cached value returns at once, before the context is even checked.
        if (!TextUtils.isEmpty(cachedId)) {
            return cachedId;
        }

        String did = "";

        // A null context returns an empty string and caches nothing.
        if (context == null) {
            return did;
        }

        String packageName = context.getPackageName();

        // The key is derived from the package name plus Build.DEVICE, so the stored copy is only
        // read back by the same package on a device with the same device name.
        String password = packageName + Build.DEVICE;

        if (isWhitelisted(context)) {
            byte[] aesKey = Encrypt.md5Encode(password);
            if (aesKey != null) {
                String cipherText = PrefsUtil.get(context, "ANDROID_ID", null);
                // A missing stored value, or one that fails to decrypt, falls through to reading
                // ANDROID_ID again.
                if (!TextUtils.isEmpty(cipherText)) {
                    byte[] plainText = Encrypt.aesDecode(Encrypt.b64Decode(cipherText),
                            aesKey, Encrypt.bitwiseOr(Encrypt.results, Encrypt.generateRandomIV()));
                    if (plainText != null) {
                        did = new String(plainText);
                        if (!TextUtils.isEmpty(did)) {
                            cachedId = did;
                            return did;
                        }
                    }
                }
            }
        }

        try {
            cachedId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            // did is still empty at this point, so a null or empty ANDROID_ID is cached as an
            // empty string.
            if (cachedId == null || "".equals(cachedId)) {
                cachedId = did;
            }
        } catch (Exception e) {
            Logger.log(e);
            cachedId = did;
            return cachedId;
        }
        // The value just read, even an empty one, is encrypted and written back, so a later
        // process start takes the stored path above.
        if (isWhitelisted(context)) {
            byte[] aesKey = Encrypt.md5Encode(password);
            if (aesKey != null) {
                byte[] cipherText = Encrypt.aesEncode((cachedId != null ? cachedId : did).getBytes(),
                        aesKey, Encrypt.bitwiseOr(Encrypt.results, Encrypt.generateRandomIV()));
                if (cipherText != null) {
                    PrefsUtil.put(context, "ANDROID_ID", Encrypt.b64(cipherText));
                }
            }
        }
        return cachedId;
    }

    public static String getDrmId() {
        UUID uuid = new UUID(-1301668207276963122L, -6645017420763422227L);

        // The first DRM scheme is tried; if its MediaDrm cannot be created, the second is tried,
        // and if both fail mediaDrm stays null and the result is empty.
        MediaDrm mediaDrm = null;
        try {
            //使用google widevine作为设备唯一标识
            mediaDrm = new MediaDrm(uuid);
        } catch (Exception e) {
            try {
                //使用clearkey作为设备唯一标识
                UUID uuidraw = new UUID(-2129748144642739255L, 8654423357094679310L);
                mediaDrm = new MediaDrm(uuidraw);
            } catch (Exception ex) {
            }
        }

        String deviceRawId = "";
        if (mediaDrm != null) {
            try {
                byte[] deviceId = mediaDrm.getPropertyByteArray(
                        MediaDrm.PROPERTY_DEVICE_UNIQUE_ID);
                if (deviceId != null) {
                    StringBuilder sb = new StringBuilder();
                    // Each byte is formatted on its own and appended in order.
                    for (byte b : deviceId) {
                        sb.append(String.format("", b));
                    }
                    deviceRawId = sb.toString();
                }
            } catch (Exception e) {
                Logger.log(e);
            } catch (Error e) {
                Logger.log(e);
            }
        }
        return deviceRawId;
    }

    /**
     * Only the two exact package names qualify, and a null context never does.
     */
    private static boolean isWhitelisted(Context context) {
        if (context == null) {
            return false;
        }

        String packageName = context.getPackageName();
        return TextUtils.equals(packageName, "com.netease.epay.libs")
                || TextUtils.equals(packageName, "com.netease.epay");
    }
}
