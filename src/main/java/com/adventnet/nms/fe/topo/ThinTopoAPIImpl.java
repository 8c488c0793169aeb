/*
 * Serves topology requests from thin clients over RMI by forwarding each call to a TopoAPI handle
 * that the constructor fetches once from TopoFE. No method reads its sessionID argument, and three
 * methods take none. Most methods pass their arguments straight through; storage and
 * user-transaction exceptions are logged to MAPERR and turned into false, null or 0. A few methods
 * do more: deleteObjectAndSubElements, addObjectProperties, updateObjectProperties, the
 * four-argument setManaged, addUserProperty, removeUserProperty and refreshObject look an object
 * up by name or build one, edit it, and write it back through the handle. The only shared state is
 * the handle field, which is assigned once and then only read.
 */
package com.adventnet.nms.fe.topo;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.ContainerInterface;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Extending UnicastRemoteObject exports each instance for RMI as soon as the super constructor
 * runs, so remote calls may arrive on RMI threads and can run at the same time.
 */
public class ThinTopoAPIImpl extends UnicastRemoteObject implements ThinTopoAPI{

    /**
     * Every method dereferences this handle without a null check, and the constructor is the only
     * place that assigns it.
     */
    private TopoAPI apihandle = null;
    
    public ThinTopoAPIImpl() throws RemoteException {
	// The object is already exported when this line runs, because the implicit super constructor
	// comes first.
	apihandle = TopoFE.getTopoAPI();
    }
    
    /**
     * A false result here can mean either that the handle returned false or that a caught
     * exception was logged, and callers cannot tell which.
     */
    public boolean updateStatus(String sessionID, String objectName, int status) 
	throws RemoteException {
	
	try {
	    return apihandle.updateStatus(objectName,status);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }

    public boolean setDiscover(String sessionID, String objectName, boolean disc) 
	throws RemoteException {
	try {
	    return apihandle.setDiscover(objectName,disc);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }

    /**
     * Caught exceptions are only logged, so the caller gets no signal of failure. The
     * four-argument overload further down reports success as a boolean.
     */
    public void setManaged(String sessionID, String objectName, boolean isManaged) 
	throws RemoteException {
	try {
	    apihandle.setManaged(objectName,isManaged);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	}
    }

    /**
     * The result is null on a caught failure, which callers must tell apart from an empty Vector
     * that means no networks.
     */
    public Vector getNetworks(String sessionID) 
	throws RemoteException {
	try {
	    return apihandle.getNetworks();
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }

    public Vector getNodes(String sessionID) 
	throws RemoteException {
	try {
	    return apihandle.getNodes();
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    
    public Vector getInterfaces(String sessionID) 
	throws RemoteException {
	try {
	    return apihandle.getInterfaces();
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }

    /**
     * This call has no catch block, so any RemoteException or unchecked exception from the handle
     * goes straight back to the RMI caller.
     */
    public String getLocalNetworkAddrs(String sessionID)
    	throws RemoteException {
	return apihandle.getLocalNetworkAddrs();
    }


    public Vector getObjects(String sessionID,String objectName, Properties p) 
	throws RemoteException {
	try {
	    return apihandle.getObjects(objectName,p);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    
    /**
     * On failure this returns 0, the same value an empty database would give. The counts below
     * follow the same rule.
     */
    public int getNumObjects(String sessionID) 
	throws RemoteException {
	try {
	    return apihandle.getNumObjects();
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return 0;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return 0;
	}
    }
    
    public int getNumNetworks(String sessionID) 
	throws RemoteException {	
	try {
	    return apihandle.getNumNetworks();
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return 0;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return 0;
	}
    }
    
    public int getNumNodes(String sessionID) 
	throws RemoteException {
	try {
	    return apihandle.getNumNodes();
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return 0;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return 0;
	}
    }
    
    public int getNumInterfaces(String sessionID) 
	throws RemoteException {
	try {
	    return apihandle.getNumInterfaces();
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return 0;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return 0;
	}
    }
    
    /**
     * The result is null both when a caught exception occurs and whenever the handle itself
     * returns null for an unknown node.
     */
    public java.util.Properties getNodeProperties(String sessionID,java.lang.String nodename) 
	throws RemoteException {
	try {
	    return apihandle.getNodeProperties(nodename);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    
    public java.util.Vector getNodesOfNetwork(String sessionID,java.lang.String networkName) 
	throws RemoteException {
	try {
	    return apihandle.getNodesOfNetwork(networkName);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    
    public java.util.Vector getInterfacesOfNode(String sessionID,java.lang.String nodename) 
	throws RemoteException {
	try {
	    return apihandle.getInterfacesOfNode(nodename);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    
    public java.util.Vector getInterfacesOfNetwork(String sessionID,java.lang.String networkName) 
	throws RemoteException {
	try {
	    return apihandle.getInterfacesOfNetwork(networkName);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    
    public boolean addNodeToTopoDB(String sessionID,String nodename,String networkname) 
	throws RemoteException {
	try {
	    return apihandle.addNodeToTopoDB(nodename,networkname);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }
    
    /**
     * This overload adds an explicit IP address and SNMP port; the three-argument form above
     * leaves those to the handle.
     */
    public boolean addNodeToTopoDB(String sessionID,String nodename,String networkname, 
				   String ipAddress,	int snmpPort) throws RemoteException {
	try {
	    return apihandle.addNodeToTopoDB(nodename,networkname, ipAddress,snmpPort);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }
	
    /**
     * This form names one range string and a shared node name. The overload below takes explicit
     * addresses instead.
     */
    public boolean addNodesToTopoDB(String sessionID,String commonNodeName,String networkname,String iprange) 
	throws RemoteException {
	try {
	    return apihandle.addNodesToTopoDB(commonNodeName,networkname,iprange);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }
    
    public boolean addNodesToTopoDB(String sessionID,String[] IPAddress,String networkname) 
	throws RemoteException {
	try {
	    return apihandle.addNodesToTopoDB(IPAddress,networkname);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }
    
    public boolean removeNodeFromTopoDB(String sessionID,String Nodename) 
	throws RemoteException {	
	try {
	    return apihandle.removeNodeFromTopoDB(Nodename);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }
    
    public boolean removeNodesFromTopoDB(String sessionID,String[] names) 
	throws RemoteException {
	try {
	    return apihandle.removeNodesFromTopoDB(names);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }

    public java.util.Vector getGroupNames(String sessionID) 
	throws RemoteException {
	try {
	    return apihandle.getGroupNames();
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    
    public java.util.Vector getMembersOfGroup(String sessionID,java.lang.String groupname) 
	throws RemoteException {
	try {
	    return apihandle.getMembersOfGroup(groupname);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    
    
    /**
     * The replace flag is passed through unchanged; how it combines the new groups with existing
     * ones is decided by the handle.
     */
    public boolean setGroupsForMO(String sessionID,String mo, String[] groupnames, boolean replace) 
	throws RemoteException {
	try {
	    return apihandle.setGroupsForMO(mo,groupnames,replace);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }
     
    public String[] getGroupNamesOfMO(String sessionID,String mo_name) 
	throws RemoteException {
	try {
	    return apihandle.getGroupNamesOfMO(mo_name);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    
    /**
     * The np array is forwarded as is; a null or empty array is not checked here.
     */
    public boolean removeMOFromGroup(String sessionID,java.lang.String[]  np,java.lang.String groupname) 
	throws RemoteException {
	try {
	    return apihandle.removeMOFromGroup(np,groupname);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }
    
    public boolean setGroupForMembers(String sessionID,String[] np,String groupname)
	throws RemoteException {
	try {
	    return apihandle.setGroupForMembers(np,groupname);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }

// FOR DISCOVERY
    public boolean setAddressRangeToDiscover(String sessionID,String NetworkAddress,String mask,String start,String endds)
	throws RemoteException {
	try {
	    return apihandle.setAddressRangeToDiscover(NetworkAddress, mask, start, endds);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }

   /**
    * The argument order (network, mask, start, end) matches setAddressRangeToDiscover, so a range
    * can be removed with the same four values that added it.
    */
   public boolean removeAddressRangeToDiscover(String sessionID,String NetworkIP,String mask,String st, String end) 
	throws RemoteException {
	try {
	    return apihandle.removeAddressRangeToDiscover(NetworkIP, mask, st, end);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }   

    public boolean addNetwork(String sessionID,String networkname,String networkclass) 
	throws RemoteException {
	try {
	    return apihandle.addNetwork(networkname,networkclass);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }   

   /**
    * This and the following discovery-tuning calls have no catch block, so failures surface to the
    * caller as exceptions rather than as false.
    */
   public boolean changeDiscInterval(String sessionID,String type,
				     int numberofhours) 
	throws RemoteException {
       return apihandle.changeDiscInterval(type, numberofhours);
    }   

    
    public boolean changePingRetries(String sessionID,String type,
				     int numberofretries) 
	throws RemoteException {
	return apihandle.changePingRetries(type,numberofretries);
    }   

    public boolean changeSnmpRetries(String sessionID,String type,
				     int numberofretries) 
	throws RemoteException {
	return apihandle.changeSnmpRetries(type, numberofretries);
    }

    public boolean setDiscoveryParameters(String sessionID,java.util.Properties params)
	throws RemoteException {
	try {
	    return apihandle.setDiscoveryParameters(params);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }
    
    /**
     * Returns whatever Properties object the handle gives back, with no copy or filtering.
     */
    public java.util.Properties getDiscoveryParameters(String sessionID)
	throws RemoteException {
	    return apihandle.getDiscoveryParameters();
    }
    
    public boolean dontDiscoverNetwork(String sessionID,String NetworkIP,String NetworkMask) 
	throws RemoteException {

	return apihandle.dontDiscoverNetwork(NetworkIP, NetworkMask);
    }

    public boolean dontDiscoverNode(String sessionID,String nodeip,String nodemask) 
	throws RemoteException {
	return apihandle.dontDiscoverNode(nodeip, nodemask);
    }

    public Hashtable getSeedFileParameters(String sessionID) 
	throws RemoteException {
	return apihandle.getSeedFileParameters();
    }

    /**
     * Resolves the name first and then picks a delete strategy by object kind. An unknown name
     * returns false without attempting a delete. A Network always uses the one-argument delete. A
     * container with sub-query support uses the two-argument form and reports its own errors to
     * TOPOERR. Every other object also falls back to the one-argument delete.
     */
    public boolean deleteObjectAndSubElements(String sessionID, String objectName) 
	throws RemoteException {
	try {
	    ManagedObject mo = apihandle.getByName(objectName);
	    if (mo == null) {
		return false;
	    }
	    // Network is tested before the container test, so a Network that is also a container never
	    // takes the sub-query path.
	    if (mo instanceof Network) {
		return apihandle.deleteObjectAndSubElements(objectName);
	    } else if (mo instanceof ContainerInterface || mo.getIsContainer()) {
		    // Without sub-query support, containers fall through to the same one-argument delete
		    // used for plain objects.
		    if(NmsUtil.isSubQuerySupported()) {
			try {
			    // Failures here are caught by the inner handlers, logged to TOPOERR and printed,
			    // so they never reach the outer MAPERR handlers.
			    apihandle.deleteObjectAndSubElements(objectName, -1);
			} catch (NmsStorageException e) {
			    NmsLogMgr.TOPOERR.fail("Storage exception while doing deleteObjectAndSubElements : ", e);
			    e.printStackTrace();
			    return false;
			} catch (UserTransactionException e) {
			    NmsLogMgr.TOPOERR.fail("User Transaction Exception while doing deleteObjectAndSubElements :", e);
			    e.printStackTrace();
			    return false;
			}
			// The result is true whenever the two-argument call completes without one of the two
			// caught exceptions.
			return true;
		    }
		return apihandle.deleteObjectAndSubElements(objectName);
	    }
	    return apihandle.deleteObjectAndSubElements(objectName);
	    
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return false;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return false;
	}
    }
	
    
    /**
     * Unlike most methods here, this takes no sessionID. It returns null on a caught failure or
     * when the handle returns null.
     */
    public Properties getPropertiesOfObject(String objectName)
	throws RemoteException {
	
	try {
	    return apihandle.getPropertiesOfObject(objectName);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }
    

    public Vector getObjectNamesWithProps(Properties p) 
	throws RemoteException {

	try {
	    return apihandle.getObjectNamesWithProps(p);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }

    public Vector getCompleteList() 
	throws RemoteException {
	try {
	    return apihandle.getCompleteList();
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }

    /* Builds a Network, a Node or a plain ManagedObject depending on the "type" property */
    public String addObjectProperties(String sessionID,Properties p,boolean writeToSeed, 
			   boolean discoverStatus, boolean manageStatus) 
	throws RemoteException {
	

        // Only the type check reads the clone. The remove calls below strip name, writeToSeedFile
        // and IPType from p itself before p is handed to setProperties. If p has no type key,
        // getProperty returns null and equals throws a NullPointerException, which these catch
        // blocks do not handle, so it reaches the RMI caller.
        Properties temp = (Properties) p.clone();

	
	try {
	    if(temp.getProperty("type").equals("Network")){
	    
		    Network n = new Network();
        	    // The name is removed from p before setProperties so it is set only through
        	    // setName and is not also stored as an ordinary property.
        	    n.setName((String)p.remove("name"));
    	    
		    if(p.containsKey("writeToSeedFile")) {
			// The flag is moved under the bracketed key and removed from p, so setProperties at
			// the end does not copy it under its plain name as well.
			n.setUserProperty("<writeToSeedFile>", (String) p.remove("writeToSeedFile"));
		    }	
		    
		    n.setProperties(p);
		    // The writeToSeed argument, not the writeToSeedFile property, decides the seed-file
		    // write passed to addObject. The returned String is handed back to the caller.
		    return apihandle.addObject(n, writeToSeed);
	    }else if(temp.getProperty("type").equals("Node")){
		
	
		    Node n = new Node();
        	    n.setName((String)p.remove("name"));
    	    
		    if(p.containsKey("writeToSeedFile")) {
			n.setUserProperty("<writeToSeedFile>", (String) p.remove("writeToSeedFile"));
		    }
		
		    if(p.containsKey("IPType")) {
			// IPType is moved into a user property and out of p, like writeToSeedFile above. The
			// type key itself stays in p and is set with the rest.
			n.setUserProperty("IPType", (String) p.remove("IPType"));
		    }

		    n.setProperties(p);
		    // The handle takes manageStatus before discoverStatus, the reverse of this method's
		    // parameter order, so the two booleans must not be swapped here.
		    return apihandle.addNode(n, writeToSeed,manageStatus, discoverStatus);
	    }
	    else{

		// Any type other than Network or Node becomes a plain ManagedObject. This branch ignores
		// writeToSeed, discoverStatus and manageStatus.
		ManagedObject n = new ManagedObject();
            	n.setName((String)p.remove("name"));
   	 	n.setProperties(p);
    	   	apihandle.addObject(n);

		// This branch returns null after a successful add, the same value as the caught-exception
		// path, so callers cannot tell the two apart.
		return null;
	    }
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }	
    
    /**
     * The name is taken out of p so that the remaining entries are applied as properties; a
     * missing name returns false without touching the handle.
     */
    public boolean updateObjectProperties(String sessionID,Properties p) 
 	throws RemoteException {
    
	String name = (String)p.remove("name");
	ManagedObject n = null;
    		
	if (name != null) { 
    
	    try {
		// If getByName returns null, setProperties throws a NullPointerException. That falls into
		// the generic catch, is logged to TOPOERR, and the method returns false.
		n = apihandle.getByName(name); 
		n.setProperties(p); 
		return apihandle.updateObject(n);
	    } catch (AccessDeniedException ae) {
		ae.printStackTrace();
	    } catch (Exception e) {
		NmsLogMgr.TOPOERR.fail("Exception in ThinTopoAPIImpl",e); 
	    } 
	}
	 
	return false;
    }
    
    public boolean deleteObject(String sessionID,String name,boolean toSeed) 
	throws RemoteException {
	ManagedObject n = null;
	try {
	    // No null check is made on the lookup. Whatever deleteObject does with a missing object,
	    // any exception it throws is logged and turned into false.
	    n = apihandle.getByName(name);    
	    return apihandle.deleteObject(n,toSeed);

	} catch (Exception e) {
	    NmsLogMgr.TOPOERR.fail("Exception in ThinTopoAPIImpl",e); 
	    return false;
	} 
    }
        
    /**
     * The toSeed argument is not used. The result is true whenever no exception occurs, whatever
     * the handle calls did, and false for an unknown name or a caught exception.
     */
    public boolean setManaged(String sessionID,String name,boolean mstatus, String toSeed) 
	throws RemoteException {
	ManagedObject n = null;
	try {
	    n = apihandle.getByName(name);    
	    if(n == null) {

		    // A null throwable is passed because this is a lookup miss rather than an exception.
		    NmsLogMgr.TOPOERR.fail("No such object present for Managing.:"+name, null); 
		    return false;
	    }
	    if(n instanceof Network){
		    // The casts select the Network or Node overload of setManagedAll at compile time. Any
		    // other kind of object takes the by-name setManaged path below.
		    apihandle.setManagedAll((com.adventnet.nms.topodb.Network)n, mstatus);
	    } else if(n instanceof Node){
		    apihandle.setManagedAll((com.adventnet.nms.topodb.Node)n, mstatus);
	    } else {
		    apihandle.setManaged(name, mstatus);
	    }

	    return true;

	} catch (Exception e) {
	    NmsLogMgr.TOPOERR.fail("Exception in ThinTopoAPIImpl",e); 
	    return false;
	} 
    }

    public boolean removeUserProperty(String sessionID, String objectName,
				      String propertyName) throws RemoteException{


	try{
	    // The object is checked out, edited locally and then written back by updateObject. A null
	    // return from checkOut makes the next line throw, and the catch turns that into false.
	    ManagedObject n = apihandle.checkOut(objectName);
	    n.remove(propertyName);

	    // The two false flags are passed through unchanged; this method does not interpret them.
	    return apihandle.updateObject(n,false,false);
	    	
	}catch(Exception e){
	    NmsLogMgr.TOPOERR.fail("Problem in removing userProperty to "+objectName,e);
	    return false;
	}
    }

    public boolean addUserProperty(String sessionID, String objectName,
				   String key, String value) throws RemoteException{


	    try{
		// The key and value are not checked for null here; whatever setUserProperty or
		// updateObject throws is logged and returned as false.
		ManagedObject n = apihandle.checkOut(objectName); 
		n.setUserProperty(key,value);
		
		return apihandle.updateObject(n,false,false);
		
	    }catch(Exception e){
		NmsLogMgr.TOPOERR.fail("Problem in adding userProperty to "+objectName,e);
		return false;
	    }
    }

    public boolean refreshObject(String sessionID, String nodeName, Properties p) throws RemoteException{

	try{

	    // If the name resolves to something that is not a Node, the cast throws ClassCastException
	    // and the method returns false. A null lookup passes the cast and is handled by the check
	    // below.
	    Node n = (Node)apihandle.getByName(nodeName);
	
	    if(n == null) {
		    NmsLogMgr.TOPOERR.fail("No such object present for refreshing.:"+nodeName, null); 
		    return false;
	    }

	    // Only netmask and snmpport are taken from p; every other entry in p is ignored.
	    Properties prop = n.getProperties();

	    // Properties inherits Hashtable, so put rejects a null value. If p lacks netmask or
	    // snmpport, this throws a NullPointerException that the catch below turns into false.
	    prop.put("netmask",p.getProperty("netmask"));
	    prop.put("snmpport",p.getProperty("snmpport"));
    
	    n.setProperties(prop);

	    // The node now carries the merged properties from the steps above, and the handle's
	    // boolean result is returned unchanged.
	    return apihandle.refreshObject(n);
	}catch(Exception e){

	    NmsLogMgr.TOPOERR.fail("Exception in ThinTopoAPIImpl",e);
	    return false;

	}
    }
    
    public String [] getMOClassHierarchy( String sessionID, String className) throws RemoteException {
		
	try {
	    // The result is null on a caught failure, and otherwise whatever array the handle returns
	    // for the class name.
	    return apihandle.getMOClassHierarchy(className);
	}catch (NmsStorageException NSE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",NSE);
	    return null;
	}catch(UserTransactionException UTE) {
	    NmsLogMgr.MAPERR.fail("Exception in ThinTopoAPIImpl",UTE);
	    return null;
	}
    }	
    
	
    /*
     *@see com.adventnet.nms.topodb.TopoAPI#getMOHierarchyForClass(java.lang.String)
     */
    public String[] getMOHierarchyForClass(String sessionID, String className) throws RemoteException, ClassNotFoundException {
	   
		// There is no catch block here, so a ClassNotFoundException from the handle reaches the
		// RMI caller, as this method's throws clause declares.
		return apihandle.getMOHierarchyForClass(className);
	}
  
}
