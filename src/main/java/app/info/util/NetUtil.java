/*
 * Describes the device's connection: the active network type, the first IPv4 address and the
 * mobile operator name.
 */
package app.info.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

public class NetUtil {
    public static String getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        // A missing or disconnected network gives "none"; otherwise the platform's type name, such
        // as "WIFI" or "MOBILE".
        return info != null && info.isConnected() ? info.getTypeName() : "none";
    }

    public static String getIpAddress() {
        try {
            // Interfaces and addresses are tried in enumeration order, and the first non-loopback
            // address of four bytes (IPv4) is returned. A null enumeration throws inside
            // Collections.list and ends in "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }

    public static String getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when the device has no telephony service.
        return tm != null ? tm.getNetworkOperatorName() : "";
    }
}
