package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.trap.SocketListener;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The remote interface of the trap configuration: the trap parsers and trap filters of the
 * EventMgr, the nodes and groups whose traps are dropped, and the registration of listeners for
 * the traps received on a port. TrapAPIImpl serves it under the name "TrapAPI".
 */
public interface TrapAPI extends Remote
{
    /**
     * Three deregistration forms exist: by listener alone, by port and listener, and by ports with
     * or without a listener.
     */
    public void deRegister(SocketListener listener) throws NmsStorageException, RemoteException;
    public void deRegisterForTrap(int port, SocketListener listener) throws NmsStorageException, RemoteException;
    public void deRegisterForTraps(int[] ports) throws NmsStorageException, RemoteException;
    public void deRegisterForTraps(int[] ports, SocketListener listener) throws NmsStorageException, RemoteException;
    /**
     * The delete-all methods declare only RemoteException, unlike the changes that name parsers,
     * filters, nodes or groups.
     */
    public boolean deleteAllTrapFilters() throws RemoteException;
    public boolean deleteAllTrapParsers() throws RemoteException;
    public boolean deleteTrapParsers(String[] parserNames) throws FaultException, NmsStorageException, RemoteException;
    public boolean disableTrapsForGroups(String[] groupNames, boolean flag) throws FaultException, NmsStorageException, RemoteException;
    public boolean disableTrapsForNodes(String[] nodeNames, boolean flag) throws FaultException, NmsStorageException, RemoteException;
    public void enableFilters(String[] filterNames, boolean enable) throws FaultException, NmsStorageException, RemoteException;
    public void enableParsers(String[] parserNames, boolean enable) throws FaultException, NmsStorageException, RemoteException;
    public boolean enableTrapsForGroups(String[] groupNames) throws FaultException, NmsStorageException, RemoteException;
    public boolean enableTrapsForNodes(String[] nodeNames) throws FaultException, NmsStorageException, RemoteException;
    /**
     * Filters and parsers cross RMI as TrapFilterHolder and TrapParser objects, so both classes
     * must stay serializable.
     */
    public TrapFilterHolder[] getAllTrapFilters() throws RemoteException;
    public TrapParser[] getAllTrapParsers() throws RemoteException;
    public String[] getGroupsDisabledForTraps() throws RemoteException;
    public String[] getNodesDisabledForTraps() throws RemoteException;
    /**
     * The file forms return the filters or parsers of a file as objects, which can then be passed
     * to the set and save methods.
     */
    public TrapFilterHolder[] getTrapFiltersFromFile(String fileName) throws FaultException, RemoteException;
    public TrapParser[] getTrapParsers(String[] parserNames) throws FaultException, RemoteException;
    public TrapParser[] getTrapParsersFromFile(String fileName) throws FaultException, RemoteException;
    public TrapParser[] getTrapParsersFromMib(String mibName) throws FaultException, RemoteException;
    /**
     * The listener is an RMI argument, so it must be serializable or remote itself.
     */
    public void registerForTrap(int port, SocketListener listener) throws NmsStorageException, RemoteException;
    public void registerForTraps(int[] ports) throws NmsStorageException, RemoteException;
    public void registerForTraps(int[] ports, SocketListener listener) throws NmsStorageException, RemoteException;
    public boolean saveTrapFiltersToFile(TrapFilterHolder[] filters, String fileName) throws FaultException, NmsStorageException, RemoteException;
    public boolean saveTrapParsersToFile(TrapParser[] parsers, String fileName) throws FaultException, NmsStorageException, RemoteException;
    public void setEnableReceiveTraps(boolean enable) throws RemoteException;
    public boolean setTrapFilter(TrapFilterHolder filter, boolean flag) throws FaultException, NmsStorageException, RemoteException;
    public boolean setTrapFilters(TrapFilterHolder[] filters, boolean firstFlag, boolean secondFlag) throws FaultException, NmsStorageException, RemoteException;
    public boolean setTrapParser(TrapParser parser) throws FaultException, NmsStorageException, RemoteException;
    public boolean setTrapParsers(TrapParser[] parsers, boolean flag) throws FaultException, NmsStorageException, RemoteException;
}
