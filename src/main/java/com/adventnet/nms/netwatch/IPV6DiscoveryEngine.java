package com.adventnet.nms.netwatch;

import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Properties;
import java.util.Vector;

/**
 * Discovers IPv6 nodes: every configured unicast address and every known IPv6 address (knownIPs)
 * that answers is handed to the DiscoveryClient as a Node. Multicast groups cannot be swept from
 * Java, so those addresses are only probed like unicast ones.
 */
public class IPV6DiscoveryEngine implements Runnable
{
    /** Addresses already known to the server, set by DiscoveryAPI.initIPV6Discovery. */
    public static Vector knownIPs = new Vector();

    /**
     * One engine per server, created lazily by getInstance.
     */
    private static IPV6DiscoveryEngine instance = null;

    static final int TIMEOUT_MS = 2000;

    private Vector addresses = new Vector();
    private Thread thread = null;
    private volatile boolean stopped = false;

    public static synchronized IPV6DiscoveryEngine getInstance()
    {
        if (instance == null) instance = new IPV6DiscoveryEngine();
        return instance;
    }

    /**
     * Each call builds a new list (multicast, then unicast, then knownIPs, without duplicates) and
     * starts a new daemon thread over it. sd is not read.
     */
    public synchronized void init(Vector multicastAddresses, Vector unicastAddresses, ServerDetails sd)
    {
        addresses = new Vector();
        add(multicastAddresses);
        add(unicastAddresses);
        add(knownIPs);
        stopped = false;
        thread = new Thread(this, "IPV6DiscoveryEngine"); //NO I18N
        thread.setDaemon(true);
        thread.start();
    }

    private void add(Vector v)
    {
        if (v == null) return;
        for (int i = 0; i < v.size(); i++) {
            Object a = v.elementAt(i);
            // Only strings with a colon are kept, so the IPv4 entries of knownIPs are dropped
            // here. Duplicates are found by string, so two spellings of one address both stay.
            if (a != null && a.toString().indexOf(':') != -1 && !addresses.contains(a.toString())) {
                addresses.addElement(a.toString());
            }
        }
    }

    public void run()
    {
        // stopped is checked before each address; a probe already running can last up to
        // TIMEOUT_MS.
        for (int i = 0; i < addresses.size() && !stopped; i++) {
            String addr = (String)addresses.elementAt(i);
            try {
                InetAddress ia = InetAddress.getByName(addr);
                // Multicast groups are dropped here, after being listed; so is any name that
                // resolves to IPv4.
                if (!(ia instanceof Inet6Address) || ia.isMulticastAddress()) continue;
                if (!ia.isReachable(TIMEOUT_MS)) continue;
                DiscoveryAPI api = DiscoveryAPI.getInstance();
                // Read for each address, so a client set after the thread started is still used;
                // without one the address is skipped.
                if (api == null || api.client == null) continue;
                Properties p = new Properties();
                p.put("ipAddress", addr); //NO I18N
                p.put("isIPv6", "true"); //NO I18N
                api.client.discoverObject("Node", p); //NO I18N
            } catch (Exception e) {
                // A failure is logged per address, and the walk goes on with the next one.
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("IPv6 discovery of ") + addr, e);
            }
        }
    }

    public synchronized void cleanUp()
    {
        stopped = true;
        // interrupt ends a wait in isReachable early; stopped ends the loop.
        if (thread != null) thread.interrupt();
        thread = null;
    }
}
