// Stand-in for the maker's request-security library (com.adventnet.iam.security.IPUtil): address classification.
package com.adventnet.iam.security;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class IPUtil {

    /**
     * True for loopback, link-local, site-local (10/8, 172.16/12, 192.168/16, fec0::/10), unique-local (fc00::/7),
     * carrier-grade NAT (100.64/10) and unspecified addresses. The argument must be an IP literal.
     */
    public static boolean isPrivateIP(String ip) throws UnknownHostException {
        InetAddress addr = InetAddress.getByName(ip.trim());
        if (addr.isLoopbackAddress() || addr.isLinkLocalAddress() || addr.isSiteLocalAddress() || addr.isAnyLocalAddress()) {
            return true;
        }
        byte[] b = addr.getAddress();
        if (b.length == 4) {
            return (b[0] & 0xff) == 100 && (b[1] & 0xc0) == 64;
        }
        return (b[0] & 0xfe) == 0xfc;
    }
}
