package com.adventnet.nms.netwatch;

import com.adventnet.nms.util.WatchUtil;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Started at the end of DiscoveryAPI.init, once every watcher exists: hands each address the
 * server already knows (its own address and the seed nodes, ServerDetails.knownIPs) to the
 * watcher of the network that holds it, so that the address is probed first.
 */
class DiscoveryAPIClosure extends Thread
{
    private final DiscoveryAPI api;
    private final Object lock;

    DiscoveryAPIClosure(DiscoveryAPI api, Object lock)
    {
        super("DiscoveryAPIClosure"); //NO I18N
        this.api = api;
        this.lock = lock;
        setDaemon(true);
    }

    public void run()
    {
        // Held for the whole pass, so any code that holds the same lock waits until every known
        // address is placed.
        synchronized (lock) {
            ServerDetails sd = api.getServerDetails();
            if (sd == null || sd.knownIPs == null) return;
            // Iterates a copy, so addresses added to knownIPs meanwhile do not disturb the loop.
            Vector known = new Vector(sd.knownIPs);
            for (Enumeration e = known.elements(); e.hasMoreElements();) {
                String ip = (String)e.nextElement();
                // Addresses with a colon (IPv6) are never given to a watcher.
                if (ip == null || ip.indexOf(':') != -1) continue;
                for (Enumeration w = api.netWatchers.elements(); w.hasMoreElements();) {
                    NetWatcher watcher = (NetWatcher)w.nextElement();
                    String netAddr = com.adventnet.nms.util.NetWatchUtil.truncateDomainName(watcher.net, watcher.domainName);
                    if (netAddr.equals(WatchUtil.getNetAddr(ip, watcher.netmask))) {
                        // The contains test keeps seed_nodes free of duplicates; break gives each
                        // address to the first matching watcher only.
                        if (!watcher.seed_nodes.contains(ip)) watcher.seed_nodes.addElement(ip);
                        break;
                    }
                }
            }
        }
    }
}
