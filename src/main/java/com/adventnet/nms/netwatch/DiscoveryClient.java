package com.adventnet.nms.netwatch;

import com.adventnet.nms.topodb.ManagedObject;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The single listener of DiscoveryAPI (registered with addDiscoveryClient): it is told about
 * networks being watched and about every address the NetSearchers probe, and adds the objects
 * found to the topology database.
 */
public interface DiscoveryClient
{
    /** A watcher was registered; returns the managed object that stands for its network. */
    ManagedObject NetworkAdded(NetWatcher watcher);

    /**
     * Counterpart of NetworkAdded, for a watcher leaving discovery.
     */
    void NetworkRemoved(NetWatcher watcher);

    /** Adds an object of the given type (e.g. "Node") described by its properties. */
    void discoverObject(String type, Properties props);

    void initializeResources();

    void cleanUpResources();

    /**
     * The walk of the watcher's network is beginning.
     */
    void discoveryStart(NetWatcher watcher) throws RemoteException;

    /**
     * The walk ended normally; a stopped walk is reported through discoveryStoppedInBetween.
     */
    void discoveryFinish(NetWatcher watcher);

    /** The discovery of the watcher's network was stopped before it finished. */
    void discoveryStoppedInBetween(NetWatcher watcher) throws RemoteException;

    /**
     * Called before an address is probed. A value >= 0 (one of NetSearcher's result codes) ends the
     * probe with that result; a negative value lets the probe go on.
     */
    int update(String address, boolean forceUpdate, boolean probed);

    /** The address answered SNMP with the given community; snmpValues holds the values read. */
    int update(NetWatcher watcher, String address, Hashtable snmpValues, String community);

    /** The address answered ICMP only. */
    int update(NetWatcher watcher, String address);
}
