package com.adventnet.nms.fe.topo;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.db.JdbcAPIImpl;
import com.adventnet.nms.db.RelationalIfcImpl;
import com.adventnet.nms.db.SQLTopoUtility;
import com.adventnet.nms.db.SQLUtility;
import com.adventnet.nms.db.util.SQLQueryGenerator;
import com.adventnet.nms.fe.common.BEFailOverEvent;
import com.adventnet.nms.fe.common.BEFailOverListener;
import com.adventnet.nms.startnms.NmsMainFE;
import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.topodb.DBServer;
import com.adventnet.nms.topodb.ExtendedTopoListener;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Network;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.topodb.TopoActionListener;
import com.adventnet.nms.topodb.TopoListener;
import com.adventnet.nms.topodb.TopoNotificationEvent;
import com.adventnet.nms.topodb.TopoNotificationFilter;
import com.adventnet.nms.topodb.TopoNotificationRegistryIfc;
import com.adventnet.nms.topodb.TopoObserver;
import com.adventnet.nms.topodb.TopoSubscriber;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.NmsException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.nms.util.PureServerUtilsFE;
import com.adventnet.nms.util.ShutDownObserver;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.nms.util.XMLNode;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

public class TopoAPIProxyImpl extends UnicastRemoteObject implements TopoAPI,
    TopoObserver, BEFailOverListener, ShutDownObserver, ExtendedTopoListener, 
	TopoActionListener {

    private TopoAPI topoapi = null;
    private transient Vector listOfObserver;
    private transient Vector listOfTALs;
    private transient Vector listOfListener;
    private TopoAPIDataFetcher fetcher = null;

    public TopoAPIProxyImpl() throws RemoteException {
	// In a single JVM the proxy talks to the local topology database directly. Otherwise it looks
	// up the back-end stub.
	if (!NmsMainFE.singleJVM) {
	    try {
		topoapi =((TopoAPI) PureServerUtilsFE.lookupBEAPI("TopoAPI"));
	    }catch (Exception e){
		// A failed lookup only logs. topoapi then stays null and delegated calls fail until a
		// fail-over lookup succeeds.
		NmsLogMgr.TOPOERR.fail(
		    "Problem in getting TopoAPI in TopoAPIProxyImpl "+e,null);
	    }
	    try {
		// The result is discarded, so this lookup has no effect on the proxy's state.
		TopoNotificationRegistryIfc topoNotificationRegistryIfc = 
		    (TopoNotificationRegistryIfc) PureServerUtilsFE.
		    lookupBEAPI("TopoNotificationRegistry");
	    } catch (Exception exp) {
		// a failed lookup is ignored
	    }
	} else {
	    topoapi = DBServer.topodb;
	}
	// The lists must exist before the proxy registers itself for fail-over and shutdown, since
	// both callbacks read them.
	listOfObserver = new Vector();
	listOfListener = new Vector();
	listOfTALs = new Vector();
	PureServerUtilsFE.clientSocketFE.registerBEFailOverListener(this);
	PureServerUtils.registerForShutDown(this);

	// Count, group and membership queries go through the fetcher against the front end's own
	// database connection rather than through topoapi.
	Connection conn = NmsUtil.relapi.getConnection();
	SQLUtility tempSQL = new SQLTopoUtility(conn);
	tempSQL.setJdbcAPI(JdbcAPIImpl.getAPI());
	RelationalIfcImpl queryGen = 
	    new RelationalIfcImpl(JdbcAPIImpl.getAPI());
	SQLQueryGenerator sqlQueryGen = 
	    new SQLQueryGenerator(conn,
				  "TopoDB",
				  "ManagedObject",
				  "TOPOUSERPROPS",
				  queryGen);
	// getInstance receives this constructor's connection and query objects; whether a later
	// instance replaces them depends on TopoAPIDataFetcher.
	fetcher = TopoAPIDataFetcher.getInstance(sqlQueryGen, tempSQL);
    }

//*********************************************************************//
//TopoAPI Implimentation - Start
//********************************************************************//

    /**
     *Will checkout ManagedObject for a given key. It will wait as
     *long as it has been locked
     *@param key the ManagedObject key that requires to be locked
     */
     
    public ManagedObject checkOut(String key)throws RemoteException,TimeoutException,
	NmsStorageException,UserTransactionException{
	// Each write-side call first passes through backUpInProcess_Session before delegating.
	// Read-only calls below skip it.
	PureServerUtils.backUpInProcess_Session();
        return topoapi.checkOut(key);
    }

    /**
     *Will checkOut the ManagedObject for a given key
     *@param key the ManagedObject key tht requires to be locked
     *@param timeout the time to wait for the object to be locked
     */
     
    public ManagedObject checkOut(String key, int timeout)throws 
	RemoteException,TimeoutException,NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.checkOut(key, timeout);
    }

    /**
     *Will checkOut the ManagedObject for a given key if it is 
     *available i.e if it has not been locked by any one else
     *@param key the ManagedObject key tht requires to be locked
     */
     
    public ManagedObject checkOutIfAvailable(String key)throws RemoteException,TimeoutException,
	NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.checkOutIfAvailable(key);
    }

    /**
     *Will add teh ManagedObject specified
     *@param mObject the ManagedObject to be added
     */
     
    public boolean addObject(ManagedObject mObject)throws RemoteException,NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.addObject(mObject);
    }

    /**
     *Will add the ManagedObject specified
     *@param mObject the ManagedObject to be added
     *@param keyExists if the key is already generated for this ManagedObject
     */
     
    public String addObject(ManagedObject mObject, boolean keyExists)throws RemoteException,
	NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.addObject(mObject, keyExists);
    }

    /**
     *Will add the node to TopoDB only if it does not exist already
     *Will add the interface to the TopoDB only if theIP does not exist already
     *@param mObject the ManagedObject to be added
     *@param keyExists if the key is already generated for this ManagedObject
     *@param checkDup a Dup check done if is true
     */
    public String addObject(ManagedObject mObject, boolean keyExists, boolean checkDup)
	throws RemoteException, NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.addObject(mObject, keyExists, checkDup);
    }

    /**
     *to add a node in TopoDB if it does not exist 
     *@param node the ManagedObject fo the node
     */
     
    public boolean addNode(ManagedObject node)throws RemoteException,
	NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.addNode(node);
    }

    /**
     *Used to add the node in TopoDB
     *@param node ManagedObject of the node to beadded
     *@param keyExists if the key is already generated for this node
     *@param checkDup a dup check done if this is true
     */
     
    public String addNode(ManagedObject node, boolean keyExists, boolean checkDup)
	throws RemoteException,NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
	return topoapi.addNode(node, keyExists, checkDup);
    }

    /**
     *Used to add a node in TopoDB
     *@param node ManagedObject of the node to beadded
     *@param keyExists if the key is already generated for this node
     *@param checkDup a dup check done if this is true
     *@param execMode a bulk exeMode is this is true
     */
     
    public String addNode(ManagedObject node, boolean keyExists, boolean checkDup, boolean execMode)throws RemoteException,
	NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
	return topoapi.addNode(node, keyExists, checkDup, execMode);
    }

    /**
     *Used to add a node in TopoDB
     *@param obj ManagedObject of the node to be added
     *@param available whether the node answered when it was found
     *@param showEvents whether the addition raises events
     *@param discover whether the node is to be discovered further
     *@param isChildNode whether the node is added as a child of another object
     */

    public String addNode(ManagedObject obj, boolean available, boolean showEvents, boolean discover, boolean isChildNode)
	throws RemoteException,NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
	return topoapi.addNode(obj, available, showEvents, discover, isChildNode);
    }

    /**
     *Used refresh the ManagedObject the TopoDB
     *does not write in to the DB
     *@param mObj the ManagedObject to be refreshed
     */
     
    public boolean refreshObject(ManagedObject mObj)throws RemoteException,NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.refreshObject(mObj);
    }

    /**
     *Used to delete the ManagedObject from the TopoDB
     *@param mObject ManagedObject to be deleted
     */
       
    public boolean deleteObject(ManagedObject mObject)throws RemoteException,NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.deleteObject(mObject);
    }

    /**
     *Used to delete the ManagedObject from the TopoDB or refreh it from the TopoDB
     *@param mObject ManagedObject to be deleted
     *@param checkDep If this is true will check for the dependencies and delete
     *else will refresh the stale object
     */
     
    public boolean deleteObject(ManagedObject mObject, boolean checkDep) throws RemoteException,NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.deleteObject(mObject, checkDep);
    }

    /**
     *Used to delete the ManagedObject from the TopoDB or refreh it from the TopoDB
     *@param mObject ManagedObject to be deleted
     *@param checkDep If this is true will check for the dependencies and delete
     *else will refresh the stale object
     *@param override If this is true deletion is done irrespective of access rights
     */
     
    public boolean deleteObject(ManagedObject mObject, boolean checkDep,
	boolean override) throws RemoteException, AccessDeniedException,
				 NmsStorageException,UserTransactionException {
	PureServerUtils.backUpInProcess_Session();
        return topoapi.deleteObject(mObject, checkDep, override);
    }

    /**
     *to chwck if the TopoDB is fully initialized
     */
     
    public boolean isInitialized() throws RemoteException{
        // Plain delegation with no session check. Like every delegated call, it depends on topoapi
        // being set.
        return(topoapi.isInitialized());
    }

    /**
     *To get the ManagedObject using its name
     *@param name the name of teh ManagedObject
     */
     
    public ManagedObject getByName(String name)throws RemoteException,
    NmsStorageException,UserTransactionException{
        return(topoapi.getByName(name));
    }

    /**
     *To get the node using its name
     *@param key the name of the node
     */
     
    public Node getNode(String key) throws RemoteException, 
	NmsStorageException,UserTransactionException{
        return(topoapi.getNode(key));
    }

    /**
     *To get the interface of a node
     *@param key the key of the interface 
     */
     
    public IpAddress getInterface(String key) throws RemoteException, 
	NmsStorageException,UserTransactionException{
        return(topoapi.getInterface(key));
    }


    /**
     *To get the key of the interface with the given ip address
     *@param ip the ip address of the interface 
     */
     
    public String getInterfaceObjectKey(String ip) throws RemoteException, 
	NmsStorageException,UserTransactionException{
        return(topoapi.getInterfaceObjectKey(ip));
    }

    /**
     *To get the Name of the node that has the give ip address associatiated to it
     *@param ip the ip address of the node
     */
    public String getNodeNameByIP(String ip) throws RemoteException, 
	NmsStorageException,UserTransactionException{
        return(topoapi.getNodeNameByIP(ip));
    }

    /**
     *To get netwwork using its name
     *@param key the key of teh  network to be got
     */
     
    public Network getNet(String key) throws RemoteException, 
	NmsStorageException,UserTransactionException{
        return(topoapi.getNet(key));
    }
    
    /**
     *To get localNetworkAddresses that is set as command line option
     */
     
    public String getLocalNetworkAddrs() throws RemoteException{
        return(topoapi.getLocalNetworkAddrs());
    } 

    /**
     *To update a ManagedObject into the TopoDB
     *@param mObject the ManagedObject to be updated
     */
     
   
    public boolean updateObject(ManagedObject mObject) throws RemoteException, AccessDeniedException,
	NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.updateObject(mObject);
    }

    /**
     *To update a ManagedObject into the TopoDB
     *@param mObject the ManagedObject to be updated
     *@param override If this is true update is done irrespective of access rights
     */
     
    public boolean updateObject(ManagedObject mObject, boolean override) throws RemoteException, AccessDeniedException,
	NmsStorageException,UserTransactionException {
	PureServerUtils.backUpInProcess_Session();
	return topoapi.updateObject(mObject, override);
	
    }

    /**
     *To update a ManagedObject into the TopoDB
     *@param mObject the ManagedObject to be updated
     *@param override If this is true update is done irrespective of access rights
     *@param execMode the Statement will be added as batch if this is true
     */
     
    public boolean updateObject(ManagedObject mObject, boolean override,
			    boolean execMode) throws RemoteException,
	AccessDeniedException, NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
	return topoapi.updateObject(mObject, override, execMode);
	
    }

    /**
     *To update the status of the ManagedObject in the TopoDB
     *@param key the key of the mObject to be updated
     *@param status the satus that needs to be set
     */
     
    public boolean updateStatus(String key, int status)throws RemoteException,
	NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return(topoapi.updateStatus(key, status));
    }

    /**
     *To update the discover value of a ManagedObject in the TopoDB
     *@param key the key of the mObject 
     *@param dis the value to be set for discover
     */

    public boolean setDiscover(String key, boolean dis)throws RemoteException,
	NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return(topoapi.setDiscover(key, dis));
    }

    /**
     *To change the state of managed and refresh the modtime from the db 
     *@param key the key of the mObject
     *@param managed if this is manged or not
     */
     
    public void setManaged(String key, boolean managed)throws RemoteException,
    NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        topoapi.setManaged(key, managed);
    }

    /**
     *To set the node and all it's interfaces as managed or unmanaged
     *@param n the Node whose state is to changed
     *@param state to set if it is true or false
     */
     
    public void setManagedAll(Node n, boolean state) throws RemoteException,
	NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
	topoapi.setManagedAll(n, state);
    }

    /**
     *To set the network and all it's interfaces as managed or unmanege
     *@param net the Network whose state is to changed
     *@param managed to be set as true or false
     */
     
    public void setManagedAll(Network net, boolean managed) throws RemoteException,
    NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
         topoapi.setManagedAll(net, managed);
    }

    /**
     *To get all networks in the TopoDB
     */
     
    public Vector getNetworks()throws RemoteException,NmsStorageException,UserTransactionException{
        return(topoapi.getNetworks());
    }

    /**
     *To get all Nodes in the TopoDB
     */
     
    public Vector getNodes()throws RemoteException,NmsStorageException,UserTransactionException{
        return(topoapi.getNodes());
    }

    /**
     *To get all ManagedObjects in the TopoDB
     */
     
    public Vector getList()throws RemoteException,NmsStorageException,UserTransactionException{
        return(topoapi.getList());
    }
    
    /**
     *To get all the interfaces in the TopoDB
     */
     
    public Vector getInterfaces()throws RemoteException,NmsStorageException,UserTransactionException{
        return(topoapi.getInterfaces());
    }

    /**
     *To register for receiving events on ManagedObject changes
     *@param obsvr The observer that needs to be registered
     */
     
    public boolean register(TopoObserver obsvr)throws RemoteException{
	PureServerUtils.backUpInProcess_Session();
	boolean status = false;
	if (obsvr != null){
	    // The proxy registers itself with the back end once, when the first observer arrives, and
	    // then fans each event out to its local list. Later observers are only added locally.
	    if ( listOfObserver.size() == 0 ){
		try{
		    status = topoapi.register((TopoObserver)this);
		    System.out.println("TopoAPIProxy REGISTERED For updates");
		}catch (Exception excp){
		    excp.printStackTrace();
		    // If registering the proxy with the back end fails, the observer is not added, so a
		    // later call still sees an empty list and tries the back end again.
		    return status;
		}
	    }
	    // A duplicate observer is not added twice, and status stays false for it unless this call
	    // also registered the proxy.
	    if(!listOfObserver.contains(obsvr)){
		listOfObserver.addElement(obsvr);
		status = true;
	    }
	}
	return(status);
    }

    /**
     *To register for receiving events on ManagedObject changes
     *@param mtal The TopoActionListerner that needs to be registered
     */
     
    public boolean register(TopoActionListener mtal)throws RemoteException{
	PureServerUtils.backUpInProcess_Session();
	boolean status = false;
	if (mtal != null){
	    // Same single back-end registration as for TopoObserver, but against its own list, so
	    // observers and action listeners are registered with the back end separately.
	    if ( listOfTALs.size() == 0 ){
		try {
		    status = topoapi.register((TopoActionListener)this);
		    System.out.println("TopoAPIProxy REGISTERED as TopoActionListener For updates");
		} catch (Exception excp) {
		    excp.printStackTrace();
		    return status;
		}
	    }
	    if(!listOfTALs.contains(mtal)){
		listOfTALs.addElement(mtal);
		status = true;
	    }
	}
	return(status);
    }

    /**
     *To do a satus poll on the specified mObject
     *@param key the key of mObject for which status pooling is done
     */
    public void doStatusPoll(String key) throws RemoteException, 
	NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        topoapi.doStatusPoll(key);
    }

    /**
     *To save the TopoDB state
     */
     
    public void saveTopoDBState() throws RemoteException{
        topoapi.saveTopoDBState();
    }
    
    /**
     *To lock a mObject with the specified type
     *@param mObject The Object that needs to be locked
     *@param lockType Type of the lock
     *@param timeout waiting time for locking the object
     */

    public ManagedObject lock(ManagedObject mObject, int lockType, int timeout) throws RemoteException, TimeoutException{
    	return(topoapi.lock(mObject, lockType, timeout));
    }

    /**
     *To unlock the locked mObject
     *@param mObject the object that needs ot be unlocked
     */
     
    public void unlock(ManagedObject mObject)throws RemoteException{
        topoapi.unlock(mObject);
    }

    /**
     *To check if the required user has permission to write to the mObject
     *@param mObject the mObject for which permission is required
     */
   
    public boolean checkWritePermission(ManagedObject mObject)throws RemoteException{
        return(topoapi.checkWritePermission(mObject));
    }

    /**
     *To get the current Lock type on that object
     *@param mObject the mObject for which the lock type is required
     */
     
    public int getCurrentLockType(ManagedObject mObject)throws RemoteException{
        return(topoapi.getCurrentLockType(mObject));
    }

    /**
     *To clear existing lock onan object
     *@param key the key of the mObject on which the lock is cleared
     *@param lockType the type of the lock
     */
    public void clearLockForObject(String key, int lockType) throws RemoteException{
        topoapi.clearLockForObject(key, lockType);
    }

    /**
     *To get the objects whose properties match those that are specified
     *@param names the names of the mObject that required
     *@param props the properties that are required
     */
    public Vector getObjects(String names, Properties props)throws RemoteException,
	NmsStorageException,UserTransactionException{
        return(topoapi.getObjects(names, props));
    }

    /**
     * Changes the back end's transaction mode directly. The proxy keeps no record of it, so after
     * a fail-over the new back end does not inherit the setting.
     */
    public boolean setAutoCommit(boolean transCtrlFlag) throws RemoteException, SQLException{

	return(topoapi.setAutoCommit(transCtrlFlag));
	
    }

    /**
     *To get all properties of the specified object
     *@param key the keys of the mObject to be bot
     */
     
    public Properties getPropertiesOfObject(String key)throws RemoteException,
	NmsStorageException,UserTransactionException{
        return(topoapi.getPropertiesOfObject(key));
    }

    /**
     *To get objects with the specified properties
     *@param props the properties that are required
     */
     
    public Vector getObjectNamesWithProps(Properties props) throws RemoteException,
	NmsStorageException,UserTransactionException{
        return(topoapi.getObjectNamesWithProps(props));
    }
    
    /**
     *To get objects with the specified props
     *@param props the properties that are required
     *@param clause And or Or Clause (And or OrClause)
     */
     
    public Vector getObjectNamesWithProps(Properties props, boolean
					      clause ) throws RemoteException,
	NmsStorageException,UserTransactionException{
        return(topoapi.getObjectNamesWithProps(props,clause));
    }

    /*
     * to get complete list of mObject from TopoDB
     */
     
    public Vector getCompleteList()throws RemoteException,NmsStorageException,UserTransactionException{
	return(topoapi.getCompleteList());
    }

    /**
     *To do a satatus poll on selected objects
     *@param properties the properties to get objects on which a statu 
     * poll should be done
     */
     
    public void pollStatus(Properties properties) throws RemoteException,
    NmsStorageException,UserTransactionException{
	PureServerUtils.backUpInProcess_Session();	
        topoapi.pollStatus(properties);
    }
    /**
     *To get the db objects of the TopoDB
     */
     
    public DBVector getDbObjects()throws RemoteException{
        return(topoapi.getDbObjects());
    }
    
//*********************************************************************//
//TopoAPI Implimentation - End
//*********************************************************************//
    /**
     * Drops the device from the back end's topology cache.
     */
    public void deleteNodeFromCache(String deviceName) throws RemoteException, NmsStorageException, UserTransactionException{
       topoapi.deleteNodeFromCache(deviceName);
    }

    public  int getNumObjects() throws RemoteException{
       // The count and group queries from here on read through the fetcher, not the back end, so
       // they reflect the front end's database view.
       return fetcher.getNumObjects();
    }

    public  int getNumNetworks() throws RemoteException{
       return fetcher.getNumNetworks();
    }

    public  int getNumNodes() throws RemoteException{
       return fetcher.getNumNodes();
    }

    public  int getNumInterfaces() throws RemoteException{
	return fetcher.getNumInterfaces();
    }

    public  Vector getGroupNames() throws RemoteException{
       return fetcher.getGroupNames();
    }

    public  Vector getMembersOfGroup(String groupName) throws RemoteException{
       return fetcher.getMembersOfGroup(groupName);
    }

    public Properties getNodeProperties(
					String objectName) throws RemoteException, NmsStorageException,
	UserTransactionException{
	// Unlike the neighbouring queries, node properties still come from the back end.
	return topoapi.getNodeProperties(objectName);
    }

    public  Vector getNodesOfNetwork(String networkName) throws RemoteException{
       return fetcher.getNodesOfNetwork(networkName);
    }

    public  Vector getInterfacesOfNode(String nodeName) throws RemoteException{
       return fetcher.getInterfacesOfNode(nodeName);
    }

    public  Vector getInterfacesOfNetwork(String networkName) throws RemoteException{
       return fetcher.getInterfacesOfNetwork(networkName);
    }

    public  boolean addNodeToTopoDB(String nodeName, String groupName) 
	throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
	return topoapi.addNodeToTopoDB(nodeName, groupName);
    }
    
    public  boolean addNodeToTopoDB(String nodeName, String ipAddr, 
				    String groupName, int pollInterval) 
	    throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
	return topoapi.addNodeToTopoDB(nodeName, ipAddr, groupName, pollInterval);
    }

    public  boolean addNodesToTopoDB(String nodeName, String ipAddr, 
				    String groupName) 
	    throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
	return topoapi.addNodesToTopoDB(nodeName, ipAddr, groupName);
    }

    public  boolean addNodesToTopoDB(String nodeNames[], String groupName) 
	   throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
         return topoapi.addNodesToTopoDB(nodeNames, groupName);
    }

    public  boolean removeNodeFromTopoDB(String name) 
	  throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
         return topoapi.removeNodeFromTopoDB(name);
    }
    
    public  boolean removeNodesFromTopoDB(String nodeNames[]) 
	throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
         return topoapi.removeNodesFromTopoDB(nodeNames);
    }

    public boolean setGroupsForMO( String nodeName , String groupNames[] , boolean isGroup) 
	throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
         return topoapi.setGroupsForMO(nodeName, groupNames, isGroup);
    } 

    public  String[] getGroupNamesOfMO(String name) 
	throws RemoteException{
       return fetcher.getGroupNamesOfMO(name);
    }

    public boolean removeMOFromGroup(String nodeNames[] , String 
				     groupName ) throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
         return topoapi.removeMOFromGroup(nodeNames,groupName);
    }

    public boolean setGroupForMembers(String groupNames[] , String groupName) throws RemoteException, NmsStorageException, UserTransactionException
    {
	PureServerUtils.backUpInProcess_Session();
        return topoapi.setGroupForMembers(groupNames,groupName);
    }

    public boolean setAddressRangeToDiscover(String routerName,  String beginAddress,  String endAddress,  String subNetMask) throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.setAddressRangeToDiscover( routerName,   beginAddress,   endAddress,   subNetMask);
    }

    public boolean removeAddressRangeToDiscover( String routerName,  String beginAddress,  String endAddress,  String subNetMask) throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return  topoapi.removeAddressRangeToDiscover(routerName,  beginAddress,   endAddress,   subNetMask);
    }

    public boolean addNetwork(String netIp,String subNetmask) throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.addNetwork(netIp,subNetmask);
    }

    /**
     * These discovery-tuning calls skip backUpInProcess_Session, unlike setDiscoveryParameters.
     */
    public boolean changePollInterval(String routerName,int pollInterval)  throws RemoteException {
        return topoapi.changePollInterval(routerName,pollInterval);
    }

    public boolean changeDiscInterval(String routerName,int discInterval)  throws RemoteException {
        return topoapi.changeDiscInterval(routerName,discInterval);
    }

    public boolean changePingRetries(String routerName,int pingRetries)  throws RemoteException {
        return topoapi.changePingRetries(routerName,pingRetries);
    }

    public boolean changeSnmpRetries(String routerName,int snmpRetries)  throws RemoteException {
        return topoapi.changeSnmpRetries(routerName,snmpRetries);
    }

    public boolean dontDiscoverNetwork(String routerName,String ipAddress)  throws RemoteException {
        return topoapi.dontDiscoverNetwork(routerName,ipAddress);
    }

    public boolean dontDiscoverNode(String routerName,String ipAddress) throws RemoteException{
        return topoapi.dontDiscoverNode(routerName,ipAddress);
    }

    public boolean setDiscoveryParameters(Properties processedData)throws RemoteException, NmsStorageException, UserTransactionException{
	PureServerUtils.backUpInProcess_Session();
        return topoapi.setDiscoveryParameters(processedData);
    }

    public Properties getDiscoveryParameters()throws RemoteException{
        return topoapi.getDiscoveryParameters();
    }

    public Hashtable getSeedFileParameters()throws RemoteException{
        return topoapi.getSeedFileParameters();
    }

    public void setDisTopoLoggingMode(boolean mode)throws RemoteException
    {
        topoapi.setDisTopoLoggingMode(mode);
    }

    public void clearRouterBusyFlag()  throws RemoteException 
    {
        topoapi.clearRouterBusyFlag();
    }

     /**
      * Subscribers are registered with the back end directly and are not tracked here, so they are
      * not re-registered after a fail-over.
      */
     public boolean registerTopoSubscriber( TopoSubscriber topoSubscriber , String id )  throws RemoteException 
     {
	 return topoapi.registerTopoSubscriber(topoSubscriber, id );
     }
     
     public boolean deregisterTopoSubscriber( TopoSubscriber topoSubscriber )  throws RemoteException
     {
	 return topoapi.deregisterTopoSubscriber(topoSubscriber);
     }

    public void addTopoListener(TopoListener topoListener) throws RemoteException{
        if (topoListener != null){
            // Unlike register, a failed back-end call is only printed and the listener is still
            // added locally. The next addTopoListener then skips the back end, because the list is
            // no longer empty.
            if ( listOfListener.size() == 0 ){
                try {
		    topoapi.addTopoListener((TopoListener)this);
		    System.out.println("TopoAPIProxy REGISTERED For Bulkdelete from FE");
                } catch (Exception excp) {
                    excp.printStackTrace();       
                }
            }
            if(!listOfListener.contains(topoListener)){
                listOfListener.addElement( topoListener );
            }
        }
    }

    public void removeTopoListener(TopoListener topoListener) throws RemoteException{
        if (topoListener != null){
            listOfListener.remove( topoListener );
            // The back-end registration is dropped only once the last local TopoListener is gone.
            if ( listOfListener.size() == 0 ){
                topoapi.removeTopoListener((TopoListener)this);
            }
        }
    }

    public boolean deleteObjectAndSubElements(String moName) throws RemoteException, NmsStorageException, UserTransactionException
    {
	return topoapi.deleteObjectAndSubElements(moName);
    }
//*********************************************************************//

    /**
     *to deregister the registered obsevers
     *@param obs the observer whos registration needs to ve removed
     */
     
    public boolean unregister(TopoObserver obs)throws RemoteException{
	PureServerUtils.backUpInProcess_Session();
	boolean status = false;
	if (obs != null ){
	    // The proxy stays registered with the back end while any local observer remains. Removing
	    // the last one unregisters it, and status then reflects that call, not the local removal.
	    status = listOfObserver.remove(obs);
	    // This also runs when the observer was not in a list that was already empty, so the back
	    // end sees an extra unregister call.
	    if ( listOfObserver.size() == 0 ){
		status = topoapi.unregister((TopoObserver)this);
	    }
	}
	return (status);
    }

    /**
     *to deregister the registered TopoActionListener
     *@param mtal the observer whos registration needs to ve removed
     */
     
    public boolean unregister(TopoActionListener mtal)throws RemoteException{
	PureServerUtils.backUpInProcess_Session();
	boolean status = false;
	if (mtal != null){
	    status = listOfTALs.remove(mtal);
	    if ( listOfTALs.size() == 0 ){
		status = topoapi.unregister((TopoActionListener)this);
	    }
	}
	return (status);
    }

    /**
     *To suppress Info events in the TopoDB
     *@param sup Is this is true supresses all Info events
     */
     
    public void suppressInfoEvents(boolean sup) throws RemoteException{
        topoapi.suppressInfoEvents(sup);
    }

   /**
    * Checks if a ManagedObject is present in TopoDB or not
    **/
          
    public boolean isManagedObjectPresent(String moName) throws RemoteException, NmsStorageException,
    UserTransactionException{
	return topoapi.isManagedObjectPresent(moName);
    }

   /**
    * Registers passed filter in TopoDB
    **/
	
    public boolean registerNotificationFilter(TopoNotificationFilter tnf) throws RemoteException{
	// Filters go straight to the back end and are not tracked here, so they are not restored after
	// a fail-over.
	return topoapi.registerNotificationFilter(tnf);
    }
	
   /**
    * Unregisters TopoNotiicationFilter from TopoDB
    **/
	
    public boolean unregisterNotificationFilter(TopoNotificationFilter tnf) throws RemoteException{
	return topoapi.unregisterNotificationFilter(tnf);
    }

    /**
     * returns hierarchy of a given managedObjectName 
     */
	
    public String[] getMOClassHierarchy(String moName) throws RemoteException, NmsStorageException,
    UserTransactionException{
	return topoapi.getMOClassHierarchy(moName);
    }

    /**
     * returns hierarchy of a given classname 
     */

    public String[] getMOHierarchyForClass(String className) throws  RemoteException, ClassNotFoundException{
	return topoapi.getMOHierarchyForClass(className);
    }

   //Observer Intefarce Implimentation Start

    /**
     *Will be notified from the TopoDB via registered observers
     *@param key the key of the object that has changed
     *@param value the type of an change made -create.delete or update
     */
     
    public void update(String key, String value) throws RemoteException{
	// Each observer gets its own try, so one failing or unreachable client does not stop delivery
	// to the rest. Failures are only printed.
	Enumeration enumerate = listOfObserver.elements();
	while (enumerate.hasMoreElements()){
	    try {
		TopoObserver tobj = (TopoObserver)enumerate.nextElement();
		tobj.update(key, value);
	    } catch (Exception excp){
		excp.printStackTrace();
	    }
	}
    }
    
    /**
     *Will be notified form the TopoDB via registered observers
     *@param key the key of the ManagedObject that has changed
     *@param obj The object that has been changed
     */
     
    public void update(String key, ManagedObject obj)throws RemoteException{
	Enumeration enumerate = listOfObserver.elements();
	while (enumerate.hasMoreElements()){
	    try {
		TopoObserver tobj = (TopoObserver)enumerate.nextElement();
		tobj.update(key, obj);
	    } catch (Exception excp){
		excp.printStackTrace();
	    }
	}
    }

    /**
     *For notifying the registered TopoActionListener with the events
     *@param tnEvent the event which contains the changed ManagedObject
     *and the appropriate messages
     */

    public void update(TopoNotificationEvent tnEvent){
        // Same per-listener isolation as the observer fan-out, so one failing action listener does
        // not block the others.
        Enumeration enumerate = listOfTALs.elements();
	while (enumerate.hasMoreElements()){
	    try {
		TopoActionListener tal = 
		    (TopoActionListener)enumerate.nextElement();
		tal.update(tnEvent);
	    } catch (Exception excp){
		excp.printStackTrace();
	    }
	}
    }

   //Observer Intefarce Implimentation End
    
    //Delete objects - Start

    public boolean deleteObject(XMLNode delObj) throws RemoteException, NmsException{
	boolean status = false;
	Enumeration enumerate = listOfListener.elements();
	while (enumerate.hasMoreElements()){
	    try {
		TopoListener tobj = (TopoListener)enumerate.nextElement();
		// status is overwritten on each pass, so the result is that of the last listener that
		// returned without throwing. It is false when no listener is registered or all of them
		// threw.
		status = tobj.deleteObject(delObj);
	    } catch (Exception excp){
		excp.printStackTrace();
	    }
	}
	return(status);
    }
    //Delte objects - End

//BEFailOverListener Implementation -Start

    public void preBEFailOverNotification(BEFailOverEvent be){
    }
    
    /**
     * Runs once the front end has switched to a new back end host. The new stub is looked up
     * first, because every re-registration below goes through it.
     */
    public void postBEFailOverNotification(BEFailOverEvent be){
	String host = be.getNewBEHost();
	try{
	    NmsLogMgr.TOPOUSER.log("Inside TopoAPIProxy: Reconnecting to host: "+ host, 4);
	    // The old stub points at the failed back end, so every later delegated call depends on
	    // this lookup. On failure the method returns early and no re-registration is tried.
	    topoapi =((TopoAPI) PureServerUtilsFE.lookupBEAPI("TopoAPI"));
	    NmsLogMgr.TOPOUSER.log(" TopoAPI : " + topoapi, 4);
	}catch (Exception e){
	    NmsLogMgr.TOPOERR.fail(
		"Reconnect Failed : Problem in getting "+
		"TopoAPI in TopoAPIProxyImpl " + e,null);
	    return;
	}
	// Reattach to the new back end only for the kinds of client that are still registered here;
	// the local lists survive a fail-over, so clients need not register again.
	if (listOfObserver.size() > 0){
	    try {
		// Each kind is re-registered separately, so a failure for one does not stop the others. A
		// failure is only logged and is not retried.
		if ( topoapi.register((TopoObserver)this) ){
		    NmsLogMgr.TOPOUSER.log("BEFailOver Operation : TopoAPIProxy REGISTERED for updates", 4);
		}
	    } catch (Exception excp) {
		NmsLogMgr.TOPOERR.fail("BEFailOver Operation Failed. TopoAPIProxy could not be registered for updates", excp);
	    }
	}
	if ( listOfTALs.size() > 0 ){
	    try {
		if ( topoapi.register((TopoActionListener)this) ){
		    NmsLogMgr.TOPOUSER.log("BEFailOver Operation : TopoAPIProxy REGISTERED for updates", 4);
                }
            } catch (Exception excp) {
                NmsLogMgr.TOPOERR.fail("BEFailOver Operation Failed. TopoAPIProxy could not be registered for updates", excp);
            }
        }
        // Bulk-delete listeners are restored the same way, but the boolean result is not available
        // here.
        if ( listOfListener.size() > 0 ){
            try {
                topoapi.addTopoListener((TopoListener)this);
            } catch (Exception excp) {
                NmsLogMgr.TOPOERR.fail("BEFailOver Operation Failed. TopoAPIProxy could not be registered as TopoListener from FE ", excp);
            }
        }
    }

//BEFailOverListener Implementation -End
    
//ShutDownObserver Impl - start
    
    /**
     *Invoked when server is shutting down
     */

    public void shutDown(){
	if (listOfObserver.size()!= 0){
	    // The local lists are cleared before the back end is told, so the size check just below
	    // always passes. A failure to unregister leaves the lists empty anyway.
	    listOfObserver.removeAllElements();
	    if (listOfObserver.size() == 0){
		try {
		    topoapi.unregister((TopoObserver)this);
		} catch (RemoteException re){
		    re.printStackTrace();
		}
	    }
	}
	if (listOfTALs.size()!= 0){
            listOfTALs.removeAllElements();
            if (listOfTALs.size() == 0){
                try {
                    topoapi.unregister((TopoActionListener)this);
                } catch (RemoteException re){
                    re.printStackTrace();
                }
            }
        }
	if (listOfListener.size()!= 0){
	    listOfListener.removeAllElements();
	    if (listOfListener.size() == 0){
		try {
		    topoapi.removeTopoListener((TopoListener)this);
		} catch (RemoteException re){
		    re.printStackTrace();
		}
	    }
	}
	// This is logged even when one of the unregister calls above threw.
	NmsLogMgr.TOPOUSER.log("TopoAPIProxy Observer Successfully deregistred from BE ..",3);
    }
//Shut Down Observer Impl - end
    public String[] getLockedObjectKeys() throws RemoteException{
	return topoapi.getLockedObjectKeys();
    }

    //ExtendedTopoListener implementation

    public boolean addObjects(Vector objectsVector) throws RemoteException, NmsException{
	boolean status = false;
	Enumeration enumerate = listOfListener.elements();
	while (enumerate.hasMoreElements()){
	    try {
		TopoListener tobj = (TopoListener)enumerate.nextElement();
		// Only listeners that also implement ExtendedTopoListener take part. The result is the
		// last such listener's answer, or false if there are none.
		if (tobj instanceof ExtendedTopoListener){
		    status = ((ExtendedTopoListener)tobj).addObjects(objectsVector);
		}
	    } catch (Exception excp){
		excp.printStackTrace();
	    }
	}
	return(status);
    }

    /**
     * These ExtendedTopoListener overloads delegate to the back end, unlike addObjects(Vector),
     * which fans out to local listeners.
     */
    public void deleteObjects(String MOName, Properties properties) throws 
	RemoteException, NmsStorageException, UserTransactionException{
	topoapi.deleteObjects(MOName, properties);
    }
    

    public void addObjects(String moname, Vector objectVector) throws 
	RemoteException, NmsStorageException, UserTransactionException{
	topoapi.addObjects(moname, objectVector);
    }

    public void deleteObjectAndSubElements(String moName, int modifiedTime) 
	throws RemoteException, NmsStorageException, UserTransactionException{
	topoapi.deleteObjectAndSubElements(moName, modifiedTime);
    }

    public void deleteObjects(String MOName, Properties properties, int time)
	throws RemoteException, NmsStorageException, UserTransactionException{
	topoapi.deleteObjects(MOName, properties, time);
    }
    
}
