/*
 * Resolves a hostname to all its addresses through InetAddress.getAllByName and returns them in a
 * new mutable list. A null hostname gives an empty list, while an unresolvable name throws
 * UnknownHostException to the caller.
 */
package epay.diagnostic;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 域名解析工具类
 */
public abstract class HostResolver {
    public static List resolveHost(String hostname) throws UnknownHostException {
        if (hostname == null) {
            return new ArrayList(0);
        }
        InetAddress[] inetAddresses = InetAddress.getAllByName(hostname);
        return inetAddresses == null || inetAddresses.length == 0 ? new ArrayList(0) : new ArrayList(Arrays.asList(inetAddresses));
    }
}
