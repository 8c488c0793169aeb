package com.adventnet.nms.netwatch;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.SnmpPing;
import com.adventnet.nms.util.WatchUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.Vector;

/**
 * The discovery server's own host: its address, its local interfaces with their netmasks (the
 * networks discovered first when the seed asks for the local net), and the SNMP pinger with the
 * retry counts from the seed.
 */
public class ServerDetails
{
    /** Network addresses of the local IPv4 interfaces. */
    public static Vector localNetworks = new Vector();

    /**
     * Kept when the local host cannot be resolved.
     */
    public String ipAddr = "127.0.0.1"; //NO I18N
    /** Addresses of the local interfaces, IPv4 and IPv6; netmasks holds the mask of each (null for IPv6). */
    public Vector localInterfaces = new Vector();
    public Vector netmasks = new Vector();
    /** Addresses probed as seeds; starts with this host's addresses. */
    public Vector knownIPs = new Vector();
    public SnmpPing sping = new SnmpPing();

    Vector interfaceNames = new Vector();
    int icmpRetries = 2;
    int snmpRetries = 0;
    int pingRetries = 0;

    public ServerDetails()
    {
        try {
            ipAddr = InetAddress.getLocalHost().getHostAddress();
        } catch (Exception e) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot resolve the local host address"), e);
        }
        // Also fills knownIPs and the shared localNetworks, so seeds exist from construction on.
        getInterfaces();
    }

    public void setIcmpRetries(int retries) { icmpRetries = retries; }

    public void setSnmpRetries(int retries) { snmpRetries = retries; }

    public void setPingRetries(int retries) { pingRetries = retries; }

    /** Names of the network interfaces that are up and are not loopback (e.g. for ping -I). */
    public Vector getNetworkInterfaceNames()
    {
        // The names from the last getInterfaces call; they are not read again here.
        return interfaceNames;
    }

    /** Reads the local interfaces again and returns their addresses. */
    public synchronized Vector getInterfaces()
    {
        Vector addrs = new Vector();
        Vector masks = new Vector();
        Vector names = new Vector();
        try {
            // The en != null test guards a null enumeration.
            for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en != null && en.hasMoreElements();) {
                NetworkInterface ni = (NetworkInterface)en.nextElement();
                if (!ni.isUp() || ni.isLoopback()) continue;
                names.addElement(ni.getName());
                for (InterfaceAddress ia : ni.getInterfaceAddresses()) {
                    InetAddress a = ia.getAddress();
                    String addr = a.getHostAddress();
                    int pct = addr.indexOf('%');
                    // Drops an IPv6 zone, e.g. "fe80::1%eth0" becomes "fe80::1".
                    if (pct != -1) addr = addr.substring(0, pct);
                    addrs.addElement(addr);
                    // masks gets exactly one entry per address, so netmasks stays parallel to
                    // localInterfaces.
                    if (a instanceof Inet4Address) {
                        String mask = prefixToMask(ia.getNetworkPrefixLength());
                        masks.addElement(mask);
                        String netAddr = WatchUtil.getNetAddr(addr, mask);
                        if (!localNetworks.contains(netAddr)) localNetworks.addElement(netAddr);
                    } else {
                        masks.addElement(null);
                    }
                    // knownIPs and localNetworks only grow: an address that leaves an interface
                    // stays in them.
                    if (!knownIPs.contains(addr)) knownIPs.addElement(addr);
                }
            }
        } catch (Exception e) {
            // After a failure, the addresses read so far are still stored below.
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot read the local network interfaces"), e);
        }
        // New vectors replace the old ones, so a caller holding an earlier vector keeps that
        // snapshot.
        localInterfaces = addrs;
        netmasks = masks;
        interfaceNames = names;
        return localInterfaces;
    }

    static String prefixToMask(int prefix)
    {
        long bits = (prefix <= 0) ? 0 : (0xFFFFFFFFL << (32 - Math.min(prefix, 32))) & 0xFFFFFFFFL;
        return ((bits >> 24) & 255) + "." + ((bits >> 16) & 255) + "." + ((bits >> 8) & 255) + "." + (bits & 255);
    }
}
