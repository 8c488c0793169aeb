package com.adventnet.nms.topodb;

import com.adventnet.nms.netwatch.DiscoveryClient;
import com.adventnet.nms.netwatch.NetWatcher;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The topology module's DiscoveryClient: puts the networks watched and the nodes found by
 * discovery into the topology database (TopoAPI). Result codes of update are those of NetSearcher:
 * 0 added, 1 rejected by a filter, 2 rejected by the seed file, 3 no answer; -1 means "go on".
 */
public class DiscoveryClientImpl implements DiscoveryClient
{
    static final int SUCCESS = 0;
    /**
     * update returns this for an address already in the database, so the searcher skips it.
     */
    static final int SEED_FILE_REJECTED = 2;
    static final int CONTINUE = -1;

    private TopoAPI api()
    {
        return (TopoAPI)NmsUtil.getAPI("TopoAPI"); //NO I18N
    }

    public ManagedObject NetworkAdded(NetWatcher watcher)
    {
        try {
            TopoAPI topo = api();
            Network net = topo.getNet(watcher.getNet());
            // A network already stored is returned as it is, so repeated calls add it once.
            if (net != null) return net;
            net = new Network(NetWatchUtil.truncateDomainName(watcher.getNet(), watcher.getDomainName()),
                              watcher.getNetmask(), watcher.getDomainName());
            // The name stays the watcher's net as given, while the constructor gets the form with
            // the domain name truncated.
            net.setName(watcher.getNet());
            net.setManaged(true);
            topo.addObject(net);
            return net;
        } catch (Exception e) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot add network ") + watcher.getNet(), e);
            // On failure this returns an unstored network with only the name set, so callers never
            // get null.
            Network net = new Network();
            net.setName(watcher.getNet());
            return net;
        }
    }

    public void NetworkRemoved(NetWatcher watcher)
    {
        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Discovery stopped for network ") + watcher.getNet(), 2);
    }

    /** Adds a node described by ipAddress, netmask and the optional SNMP settings of the seed. */
    public void discoverObject(String type, Properties props)
    {
        String ip = props.getProperty("ipAddress"); //NO I18N
        if (ip == null) return;
        try {
            TopoAPI topo = api();
            // An existing node is neither added again nor given the new SNMP settings here.
            if (topo.getByName(ip) != null) return;
            // Without a netmask property, the default mask for the address is used.
            String mask = props.getProperty("netmask", NetWatchUtil.getDefaultNetMask(ip)); //NO I18N
            SnmpNode node = new SnmpNode(ip, mask, props.getProperty("domainName")); //NO I18N
            node.setName(ip);
            node.setIsNode(true);
            if (props.getProperty("community") != null) node.setCommunity(props.getProperty("community")); //NO I18N
            if (props.getProperty("userName") != null) node.setUserName(props.getProperty("userName")); //NO I18N
            if (props.getProperty("contextName") != null) node.setContextName(props.getProperty("contextName")); //NO I18N
            if (props.getProperty("version") != null) node.setVersion(props.getProperty("version")); //NO I18N
            // A non-numeric snmpport throws before addNode. The catch below logs it, and the node
            // is not added.
            if (props.getProperty("snmpport") != null) node.setSnmpport(Integer.parseInt(props.getProperty("snmpport").trim())); //NO I18N
            topo.addNode(node, true, true, true);
        } catch (Exception e) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot add discovered ") + type + " " + ip, e);
        }
    }

    public void initializeResources()
    {
    }

    public void cleanUpResources()
    {
    }

    public void discoveryStart(NetWatcher watcher)
    {
        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Discovery started for network ") + watcher.getNet(), 2);
    }

    public void discoveryFinish(NetWatcher watcher)
    {
        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Discovery finished for network ") + watcher.getNet(), 2);
    }

    /** Marks the network's discovery as disabled. */
    public void discoveryStoppedInBetween(NetWatcher watcher) throws RemoteException
    {
        try {
            TopoAPI topo = api();
            Network net = topo.getNet(watcher.getNet());
            if (net == null) return;
            net.setDiscoveryStatus(Network.DISCOVERY_DISABLED);
            topo.updateObject(net);
        } catch (RemoteException re) {
            throw re;
        } catch (Exception e) {
            NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot mark discovery stopped for network ") + watcher.getNet(), e);
        }
    }

    /** An address already in the database is not probed again unless forceUpdate is set. */
    public int update(String address, boolean forceUpdate, boolean probed)
    {
        // forceUpdate always lets the probe go on, even for known addresses.
        if (forceUpdate) return CONTINUE;
        try {
            return api().getByName(address) != null ? SEED_FILE_REJECTED : CONTINUE;
        } catch (Exception e) {
            // A failing lookup lets the probe go on rather than rejecting the address.
            return CONTINUE;
        }
    }

    public int update(NetWatcher watcher, String address, Hashtable snmpValues, String community)
    {
        Properties p = nodeProperties(watcher, address);
        if (community != null) p.put("community", community); //NO I18N
        if (snmpValues != null && snmpValues.get("SNMP_PORT") != null) p.put("snmpport", snmpValues.get("SNMP_PORT").toString()); //NO I18N
        discoverObject("Node", p); //NO I18N
        // The node is read back by address, so the SNMP details are stored even when it already
        // existed.
        if (snmpValues != null) {
            try {
                ManagedObject mo = api().getByName(address);
                if (mo instanceof SnmpNode) {
                    SnmpNode n = (SnmpNode)mo;
                    n.setIsSNMP(true);
                    if (snmpValues.get("sysDescr") != null) n.setSysDescr(snmpValues.get("sysDescr").toString()); //NO I18N
                    if (snmpValues.get("sysObjectID") != null) {
                        String oid = snmpValues.get("sysObjectID").toString(); //NO I18N
                        n.setSysOID(oid);
                        // The type comes from the longest matching sysObjectID prefix of the
                        // filters, or "node" when none matches.
                        if (DBServer.filterList != null) n.setType(DBServer.filterList.getDeviceType(oid));
                    }
                    api().updateObject(n);
                }
            } catch (Exception e) {
                NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot store SNMP details of ") + address, e);
            }
        }
        return SUCCESS;
    }

    public int update(NetWatcher watcher, String address)
    {
        discoverObject("Node", nodeProperties(watcher, address)); //NO I18N
        return SUCCESS;
    }

    private static Properties nodeProperties(NetWatcher watcher, String address)
    {
        Properties p = new Properties();
        p.put("ipAddress", address); //NO I18N
        if (watcher.getNetmask() != null) p.put("netmask", watcher.getNetmask()); //NO I18N
        // A domain name of "null", in any case, is treated as absent.
        if (watcher.getDomainName() != null && !watcher.getDomainName().equalsIgnoreCase("null")) p.put("domainName", watcher.getDomainName()); //NO I18N
        return p;
    }
}
