package com.adventnet.nms.netwatch;

import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.SnmpPing;
import com.adventnet.nms.util.WatchUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Watches one network: it holds the discovery settings of that network (taken from the seed
 * file), registers itself with DiscoveryAPI on creation (which creates its NetSearcher and tells
 * the DiscoveryClient, whose managed object for the network becomes mo) and starts the search with
 * start().
 */
public class NetWatcher
{
    /** Implementation of NetOperations used by every watcher. */
    static final String NET_OPERATIONS_CLASS = "com.adventnet.nms.topodb.NetOperationsImpl"; //NO I18N

    public static int icmp_retries = 2;
    public static boolean rediscoverAlreadyDiscovered = false;

    DiscoveryAPI API;
    String net;
    String netmask;
    String domainName;

    public ManagedObject mo;
    public DiscoveryClient netWatcherClient;
    public NetOperations netOperations;
    public SnmpPing sping = new SnmpPing();

    /** Delay between two probed addresses, ms. */
    public int DISC_DELAY = 1000;
    /** Delay between two status polls, ms. */
    public int STATUS_DELAY = 300 * 1000;
    /** Delay before the network is walked again, ms; negative: use monthDays/weekDays/hours. */
    public long REDISCOVER_INTERVAL = 24L * 60 * 60 * 1000;
    public String hours;
    public String weekDays;
    public String monthDays;

    public int ping_retries = 0;
    public int snmp_retries = 0;
    public int icmp_timeout = 2;
    public int icmp_sweep_packets = 10;
    public int icmp_sweep_sleep_interval = 2;
    public int icmp_debug_level = 1;
    public boolean pingSweep = false;

    public Vector readComm = new Vector();
    /** Community of a seed node of this network, by address. */
    public Hashtable seed_communs = new Hashtable();
    /** SNMP port of a seed node of this network, by address. */
    public Hashtable snmp_port = new Hashtable();
    /** Addresses probed first. */
    public Vector seed_nodes = new Vector();
    /** Addresses already in the database for this network. */
    public Vector discovered_nodes = null;

    public boolean steady_state = false;
    public boolean networkAdditionStatusFlag = true;

    public NetWatcher(DiscoveryAPI api, String net, String netmask, String domainName)
    {
        this.API = api;
        this.net = net;
        this.netmask = netmask;
        this.domainName = domainName;
        this.netWatcherClient = api.client;
        try {
            netOperations = (NetOperations)Class.forName(NET_OPERATIONS_CLASS).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot create NetOperations for ") + net, e);
        }
        if (api.seed != null) {
            init(api.seed);
        }
        mo = api.addNetWatcher(this);
    }

    public String getNet() { return net; }

    public String getNetmask() { return netmask; }

    public String getDomainName() { return domainName; }

    public DiscoveryAPI getDiscoveryAPI() { return API; }

    /** Starts the search of the network a few seconds from now. */
    public void start()
    {
        NetSearcher searcher = API.getSearcher(net);
        if (searcher != null) {
            searcher.forceSchedule(5000);
        }
    }

    /** Stops the search of the network: its next runs are dropped and a running walk ends. */
    public void stop()
    {
        NetSearcher searcher = API.getSearcher(net);
        if (searcher != null) {
            searcher.unSchedule();
            searcher.stopDiscovery();
        }
    }

    public DiscoveryClient getNetWatcherClient() { return netWatcherClient; }

    /** Takes the timing, retry and community settings and the seed nodes of this network from the seed. */
    public void init(SeedReader seed)
    {
        if (seed == null) return;
        DISC_DELAY = seed.disc_int * 1000;
        REDISCOVER_INTERVAL = seed.re_disc_int * 1000L;
        hours = seed.hours;
        weekDays = seed.weekDays;
        monthDays = seed.monthDays;
        ping_retries = seed.ping_retries;
        snmp_retries = seed.snmp_retries;
        icmp_retries = seed.icmp_retries;
        icmp_timeout = seed.icmp_timeout;
        icmp_sweep_packets = seed.icmp_sweep_packets;
        icmp_sweep_sleep_interval = seed.icmp_sweep_sleep_interval;
        icmp_debug_level = seed.icmp_debug_level;
        pingSweep = seed.pingSweep;
        rediscoverAlreadyDiscovered = seed.rediscoverAlreadyDiscovered;
        readComm = seed.readComm;

        String netAddr = NetWatchUtil.truncateDomainName(net, domainName);
        Hashtable h = (Hashtable)seed.netCommuns.get(netAddr);
        seed_communs = (h != null) ? h : new Hashtable();
        h = (Hashtable)seed.snmpport.get(netAddr);
        snmp_port = (h != null) ? h : new Hashtable();

        seed_nodes = new Vector();
        if (seed.inNodes != null) {
            for (int i = 0; i < seed.inNodes.size(); i++) {
                String node = (String)seed.inNodes.elementAt(i);
                if (node != null && netAddr.equals(WatchUtil.getNetAddr(node, netmask)) && !seed_nodes.contains(node)) {
                    seed_nodes.addElement(node);
                }
            }
        }
    }

    /** Seeds the search with ipList; discoveredIPSet holds the addresses already known. */
    public void init(Vector ipList, Vector discoveredIPSet)
    {
        if (ipList != null) {
            for (int i = 0; i < ipList.size(); i++) {
                Object ip = ipList.elementAt(i);
                if (ip != null && !seed_nodes.contains(ip)) seed_nodes.addElement(ip);
            }
        }
        if (discoveredIPSet != null) discovered_nodes = discoveredIPSet;
    }

    /** Whether the network addr/mask is one the seed excludes from discovery. */
    public boolean isInOutNetsAndMasks(String addr, String mask)
    {
        SeedReader seed = API.seed;
        if (seed == null || seed.outNets == null) return false;
        String netAddr = NetWatchUtil.truncateDomainName(addr, domainName);
        for (int i = 0; i < seed.outNets.size(); i++) {
            String outNet = (String)seed.outNets.elementAt(i);
            String outMask = (i < seed.outNetMasks.size()) ? (String)seed.outNetMasks.elementAt(i) : mask;
            if (outNet.equals(netAddr) && (outMask == null || mask == null || outMask.equals(mask))) return true;
        }
        return false;
    }

    /** Whether ip is a node the seed excludes, or lies in an excluded network. */
    public boolean isInOutNodesAndMasks(String ip, String mask)
    {
        SeedReader seed = API.seed;
        if (seed == null) return false;
        if (seed.outNodes != null && seed.outNodes.contains(ip)) return true;
        if (seed.outNets != null) {
            for (int i = 0; i < seed.outNets.size(); i++) {
                String outMask = (i < seed.outNetMasks.size() && seed.outNetMasks.elementAt(i) != null) ? (String)seed.outNetMasks.elementAt(i) : mask;
                if (outMask != null && seed.outNets.elementAt(i).equals(WatchUtil.getNetAddr(ip, outMask))) return true;
            }
        }
        return false;
    }
}
