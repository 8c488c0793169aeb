/*
 * Implements TrapAPI as an RMI remote object on the front end by forwarding every call unchanged
 * to a delegate TrapAPI held in one field. The delegate is looked up from the back end under the
 * name "TrapAPI", unless front and back end share one JVM, in which case the in-process
 * EventMgr.trapAPI is used. The proxy registers itself as a back-end fail-over listener, and after
 * each fail-over it repeats the lookup and swaps in the new delegate. When a lookup fails, the
 * error is logged and the field keeps its previous value, which is null if the constructor's
 * lookup failed.
 */
package com.adventnet.nms.eventdb;

import com.adventnet.nms.fault.FaultException;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.fe.utils.NmsFEUtil;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.trap.SocketListener;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.PureServerUtilsFE;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * It is and intermediate proxy through which front end accesses the TrapAPI.
 *
 *
 */
public class TrapAPIProxyImpl extends UnicastRemoteObject implements TrapAPI, BEFailOverListener {

    /**
     * Delegate that every interface method forwards to. It is assigned in the constructor and
     * reassigned in postBEFailOverNotification, so it can change between calls.
     */
    private TrapAPI api;
    /**
     * The RemoteException comes from exporting the object through UnicastRemoteObject. Lookup
     * exceptions are caught and logged here, so construction completes even when the back end
     * cannot be reached.
     */
    public TrapAPIProxyImpl() throws RemoteException {
        // When front and back end are separate JVMs, the delegate must be fetched remotely through
        // getTrapAPI.
        if(!NmsMainFE.singleJVM){
	        try {
	            api = getTrapAPI();
	        } catch (Exception e) {
	            NmsLogMgr.EVENTERR.fail("Problem in getting TrapAPI in TrapAPIProxyImpl. "+e, null);
	        }
        }
        else{
        	// In a single JVM, the back end's own TrapAPI instance is used directly and no lookup
        	// is made.
        	api = EventMgr.trapAPI;
        }
        // Registration runs in both branches. Even in single-JVM mode, a fail-over therefore
        // replaces the in-process delegate with whatever the remote lookup returns.
        PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
    }

    /**
     * Each forwarding method returns the delegate's result and lets its RemoteException,
     * NmsStorageException or FaultException propagate to the remote caller untouched. The proxy
     * adds no checks, retries or caching.
     */
    public boolean setTrapParser(TrapParser trapParser) throws RemoteException, NmsStorageException, FaultException  {
        return api.setTrapParser(trapParser);
    }

    public boolean setTrapParsers(TrapParser[] trapParsers, boolean enable) throws RemoteException, NmsStorageException, FaultException {
        return api.setTrapParsers(trapParsers, enable);
    }

    public TrapParser[] getTrapParsers(String[] names) throws RemoteException, FaultException {
        return api.getTrapParsers(names);
    }

    public TrapParser[] getAllTrapParsers() throws RemoteException {
        return api.getAllTrapParsers();
    }

    public TrapParser[] getTrapParsersFromFile(String filePath) throws RemoteException, FaultException {
        return api.getTrapParsersFromFile(filePath);
    }

    public TrapParser[] getTrapParsersFromMib(String mibPath) throws RemoteException, FaultException {
       return api.getTrapParsersFromMib(mibPath);
    }

    public boolean saveTrapParsersToFile(TrapParser[] parserDetails, String filePath) throws RemoteException, NmsStorageException, FaultException {
        return api.saveTrapParsersToFile(parserDetails, filePath);
    }

    public boolean deleteTrapParsers(String[] trapParserNames) throws RemoteException, NmsStorageException, FaultException  {
        return api.deleteTrapParsers(trapParserNames);
    }

    public boolean deleteAllTrapParsers() throws RemoteException {
        return api.deleteAllTrapParsers();
    }

    public boolean setTrapFilter (TrapFilterHolder filter, boolean enable) throws RemoteException, NmsStorageException, FaultException  {
        return api.setTrapFilter(filter, enable);
    }

    /**
     * Both flags are passed through unchanged, so their meaning for existing filters is decided
     * entirely by the delegate.
     */
    public boolean setTrapFilters (TrapFilterHolder[] filters, boolean deleteExisting, boolean enable) throws RemoteException, NmsStorageException, FaultException  {
        return api.setTrapFilters (filters, deleteExisting, enable);
    }



    public boolean deleteAllTrapFilters() throws RemoteException {
        return api.deleteAllTrapFilters();
    }

    public TrapFilterHolder[] getAllTrapFilters() throws RemoteException {
        return api.getAllTrapFilters();
    }

    public TrapFilterHolder[] getTrapFiltersFromFile(String filename) throws RemoteException, FaultException {
        return api.getTrapFiltersFromFile(filename);
    }

    public boolean saveTrapFiltersToFile(TrapFilterHolder[] filters, String filename) throws RemoteException, NmsStorageException, FaultException {
        return api.saveTrapFiltersToFile(filters, filename);
    }

    public boolean disableTrapsForNodes(String[] nodes, boolean disableAllNodesTraps) throws RemoteException, NmsStorageException, FaultException  {
        return api.disableTrapsForNodes(nodes, disableAllNodesTraps);
    }

    public boolean enableTrapsForNodes(String[] nodes) throws RemoteException, NmsStorageException, FaultException {
        return api.enableTrapsForNodes(nodes);
    }

    public String[] getNodesDisabledForTraps() throws RemoteException {
        return api.getNodesDisabledForTraps();
    }


    public boolean disableTrapsForGroups(String[] groups, boolean disableAllGroupsTraps) throws RemoteException, NmsStorageException, FaultException  {
        return api.disableTrapsForGroups(groups, disableAllGroupsTraps);
    }

    public boolean enableTrapsForGroups(String[] groups) throws RemoteException, NmsStorageException, FaultException {
        return api.enableTrapsForGroups(groups);
    }

    public String[] getGroupsDisabledForTraps() throws RemoteException {
        return api.getGroupsDisabledForTraps();
    }

    /**
     * The SocketListener reaches the delegate exactly as the caller supplied it. De-registration
     * later needs the same listener through deRegisterForTrap, deRegisterForTraps or deRegister.
     */
    public void registerForTrap(int trapOid, SocketListener socketListener) throws RemoteException, NmsStorageException {
        api.registerForTrap(trapOid, socketListener);
    }

    public void registerForTraps(int[] trapOids, SocketListener socketListener) throws RemoteException, NmsStorageException {
        api.registerForTraps(trapOids, socketListener);
    }


    public void registerForTraps(int[] trapOids) throws RemoteException, NmsStorageException {
        api.registerForTraps(trapOids);
    }


    public void deRegisterForTrap(int trapOid, SocketListener socketListener) throws RemoteException, NmsStorageException {
        api.deRegisterForTrap(trapOid, socketListener);
    }


    public void deRegisterForTraps(int[] trapOids, SocketListener socketListener) throws RemoteException, NmsStorageException {
        api.deRegisterForTraps(trapOids, socketListener);
    }


    public void deRegisterForTraps(int[] trapOids) throws RemoteException, NmsStorageException {
        api.deRegisterForTraps(trapOids);
    }


    public void deRegister(SocketListener socketListener) throws RemoteException, NmsStorageException {
        api.deRegister(socketListener);
    }

    /**
     * Switching trap reception on or off affects the delegate's trap handling, not this proxy,
     * which holds no state of its own besides the delegate.
     */
    public void setEnableReceiveTraps(boolean enable) throws RemoteException {
        api.setEnableReceiveTraps(enable);
     }

    public void enableParsers(String[] parserNames, boolean enable) throws RemoteException, NmsStorageException, FaultException{
    	api.enableParsers(parserNames, enable);
    }

    public void enableFilters(String[] filterNames, boolean enable) throws RemoteException, NmsStorageException, FaultException {
    	api.enableFilters(filterNames,enable);
    }

    /**
     * Only logs the break and leaves the delegate untouched. Calls arriving before
     * postBEFailOverNotification still go to the old reference.
     */
    public void preBEFailOverNotification(BEFailOverEvent evnt) {
        NmsLogMgr.EVENTUSER.log("Communication break occured between BE and FE", 4);
    }

    /**
     * Re-fetches the delegate once the fail-over has completed. If the lookup throws, the
     * exception is logged and the old delegate stays in place, so later calls keep using it.
     */
    public void postBEFailOverNotification(BEFailOverEvent evnt) {
        try {
            api = getTrapAPI();
        } catch (Exception e) {
            NmsLogMgr.EVENTERR.fail("Reconnect Failed : Problem in getting TrapAPI in TrapAPIProxyImpl. "+e, null);
        }
    }

    /**
     * Looks up the back-end object bound as "TrapAPI" and casts it. Because the cast sits inside
     * the try, a wrongly typed binding raises a ClassCastException, which is also logged and
     * rethrown.
     */
    private TrapAPI getTrapAPI() throws Exception {
        TrapAPI api1 = null;
        try {
            api1 = (TrapAPI) PureServerUtilsFE.lookupBEAPI("TrapAPI");
        } catch (Exception e) {
            NmsLogMgr.EVENTERR.fail(NmsFEUtil.GetString("Problem in getting TrapAPI in TrapAPIProxyImpl.")+e, e);
            // Rethrowing lets each caller apply its own failure handling. The same problem is
            // therefore logged twice, once here with the cause and once by the caller.
            throw e;
        }
        return api1;
    }
}
