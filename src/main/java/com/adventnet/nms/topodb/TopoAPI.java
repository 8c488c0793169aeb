/*
 * Declares the remote operations on a topology store of managed objects, nodes, networks and
 * interfaces. They check out and lock objects, add, update and delete them, query them by name or
 * by properties, manage groups, register observers, listeners and filters, and tune discovery and
 * polling. Every method declares RemoteException, and most data operations also declare
 * NmsStorageException and UserTransactionException, so callers handle a remote failure and a
 * storage or transaction failure separately. The only state the interface defines is six int
 * severity constants.
 */
package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.CommonAPI;
import com.adventnet.nms.util.TimeoutException;

import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

/**
 * Provides methods for managing the TopoDB database.
 *
 */
public interface TopoAPI extends CommonAPI {

    // for severities
    public static final int CRITICAL = 1;
    /**
     * The severity codes are consecutive ints, from CRITICAL at 1 through CLEAR at 5, with UNKNOWN
     * last at 6.
     */
    public static final int MAJOR = 2;
    public static final int MINOR = 3;
    public static final int WARNING = 4;
    public static final int CLEAR = 5;
    public static final int UNKNOWN = 6;

    /**
     * Unlike the add and query methods, the checkOut variants declare TimeoutException. The second
     * form takes a lock type as an int whose values are not defined here.
     */
    public ManagedObject checkOut(String name) throws RemoteException, TimeoutException, NmsStorageException, UserTransactionException;
    public ManagedObject checkOut(String name, int locktype) throws RemoteException, TimeoutException, NmsStorageException, UserTransactionException;
    public ManagedObject checkOutIfAvailable(String name) throws RemoteException, TimeoutException, NmsStorageException, UserTransactionException;

    /**
     * The one-argument addObject returns boolean, while the forms with doRefresh or isAvailable
     * return a String, so callers of the flagged forms check a String rather than a success flag.
     */
    public boolean addObject(ManagedObject mo) throws RemoteException, NmsStorageException, UserTransactionException;
    public String addObject(ManagedObject mo, boolean doRefresh) throws RemoteException, NmsStorageException, UserTransactionException;
    public String addObject(ManagedObject mo, boolean doRefresh, boolean isAvailable) throws RemoteException, NmsStorageException, UserTransactionException;
    /**
     * Each addNode overload adds one more boolean (available, showEvents, discover, then
     * isChildNode). The single-argument form returns boolean and the rest return String.
     */
    public boolean addNode(ManagedObject obj) throws RemoteException, NmsStorageException, UserTransactionException;
    public String addNode(ManagedObject obj, boolean available, boolean showEvents) throws RemoteException, NmsStorageException, UserTransactionException;
    public String addNode(ManagedObject obj, boolean avail, boolean showEvents, boolean discover) throws RemoteException, NmsStorageException,UserTransactionException;
    public String addNode(ManagedObject obj, boolean available, boolean showEvents, boolean discover,boolean isChildNode) throws RemoteException, NmsStorageException, UserTransactionException;
    public boolean refreshObject(ManagedObject mo) throws RemoteException, NmsStorageException, UserTransactionException;
    public boolean deleteObject(ManagedObject mo) throws RemoteException, NmsStorageException, UserTransactionException;
    public boolean deleteObject(ManagedObject mo,boolean doDeleteTopo) throws RemoteException, NmsStorageException, UserTransactionException;
    /**
     * Only this deleteObject form declares AccessDeniedException, so only callers using
     * forceFullyDelete must handle a permission refusal.
     */
    public boolean deleteObject(ManagedObject mo,boolean doDeleteTopo,boolean forceFullyDelete) throws RemoteException, NmsStorageException, UserTransactionException,AccessDeniedException;
    /**
     * Declares only RemoteException, so callers can test readiness without handling storage or
     * transaction failures.
     */
    public boolean isInitialized() throws RemoteException;
    /**
     * These lookups take a name string and return the typed object (ManagedObject, Node, IpAddress
     * or Network). getInterfaceObjectKey and getNodeNameByIP return only a String.
     */
    public ManagedObject getByName(String name) throws RemoteException, NmsStorageException, UserTransactionException;
    public Node getNode(String name) throws RemoteException, NmsStorageException, UserTransactionException;
    public IpAddress getInterface(String name) throws RemoteException, NmsStorageException, UserTransactionException;
    public String getInterfaceObjectKey(String address) throws RemoteException, NmsStorageException, UserTransactionException;
    public String getNodeNameByIP(String name) throws RemoteException, NmsStorageException, UserTransactionException;
    public Network getNet(String name) throws RemoteException, NmsStorageException, UserTransactionException;
    /**
     * All three updateObject overloads declare AccessDeniedException along with the storage and
     * transaction exceptions.
     */
    public boolean updateObject(ManagedObject obj) throws RemoteException, AccessDeniedException,NmsStorageException,UserTransactionException;

    public boolean updateObject(ManagedObject obj, boolean doPersist) throws RemoteException, AccessDeniedException,NmsStorageException,UserTransactionException;

    public boolean updateObject(ManagedObject obj, boolean doSaveState, boolean doPersist) throws RemoteException, AccessDeniedException,NmsStorageException,UserTransactionException;

    /**
     * Here doPersist is an int, while setDiscover and setManaged take a boolean of the same name.
     */
    public boolean updateStatus(String name, int doPersist) throws RemoteException, NmsStorageException, UserTransactionException;
    public boolean setDiscover(String name, boolean doPersist) throws RemoteException, NmsStorageException, UserTransactionException;
    public void setManaged(String name, boolean doPersist) throws RemoteException, NmsStorageException, UserTransactionException;
    /**
     * setManagedAll is overloaded on Node and Network, so the static type of the argument picks
     * which one runs.
     */
    public void setManagedAll(Node name, boolean value) throws RemoteException, NmsStorageException, UserTransactionException;
    public void setManagedAll(Network name, boolean value)  throws RemoteException, NmsStorageException, UserTransactionException;

    /**
     * These return raw Vectors. The element type is not stated in the signature, so callers must
     * cast.
     */
    public Vector getNetworks() throws RemoteException, NmsStorageException, UserTransactionException;
    public Vector getNodes() throws RemoteException, NmsStorageException, UserTransactionException;
    public Vector getList() throws RemoteException, NmsStorageException, UserTransactionException;
    public Vector getInterfaces() throws RemoteException, NmsStorageException, UserTransactionException;

    public String getLocalNetworkAddrs() throws RemoteException;

    /**
     * Registration is overloaded for TopoObserver and TopoActionListener, and each register has a
     * matching unregister that returns boolean.
     */
    public boolean register(TopoObserver topoObserver) throws RemoteException;
    public boolean unregister(TopoObserver topoObserver) throws RemoteException;
    public boolean register(TopoActionListener topoAL) throws RemoteException;
    public boolean unregister(TopoActionListener topoAL) throws RemoteException;

    public void doStatusPoll(String ipaddress) throws RemoteException, NmsStorageException, UserTransactionException;
    public void saveTopoDBState() throws RemoteException;

    /**
     * lock takes a lock type and a timeout as ints, returns a ManagedObject and may throw
     * TimeoutException. unlock takes the object, while clearLockForObject takes its key string and
     * a lock type.
     */
    public ManagedObject lock(ManagedObject mo, int locktype, int timeout) throws RemoteException, TimeoutException;
    public void unlock(ManagedObject mo) throws RemoteException;
    public boolean checkWritePermission(ManagedObject mo) throws RemoteException;

    public int getCurrentLockType(ManagedObject mo) throws RemoteException;
    public void clearLockForObject(String oKey,int lockType) throws RemoteException;
    /**
     * A second overload with an isForNA flag is declared further down.
     */
    public Vector getObjectNamesWithProps(Properties props) 
	throws RemoteException, NmsStorageException, UserTransactionException;
    public Vector getObjects(String objectType, Properties props) 
    throws RemoteException, NmsStorageException, UserTransactionException;
    public void pollStatus(Properties props) 
	throws RemoteException, NmsStorageException, UserTransactionException;
    public DBVector getDbObjects() 
	throws RemoteException;
    /**
     * The only method that declares SQLException.
     */
    public boolean setAutoCommit(boolean commit) 
	throws RemoteException, SQLException;

    /**
     * Methods in an interface are implicitly public, so these count methods have the same access
     * as the others.
     */
    int getNumObjects() throws RemoteException, NmsStorageException, UserTransactionException;
    int getNumNetworks() throws RemoteException, NmsStorageException, UserTransactionException;
    int getNumNodes() throws RemoteException, NmsStorageException, UserTransactionException;
    int getNumInterfaces() throws RemoteException, NmsStorageException, UserTransactionException;

    public Properties getNodeProperties(String nodeName) 
	throws RemoteException, NmsStorageException, UserTransactionException;

    public Vector getNodesOfNetwork(String netAddr) throws RemoteException, NmsStorageException, UserTransactionException;

    public Vector getInterfacesOfNode(String nodeName) throws RemoteException, NmsStorageException, UserTransactionException;
    
    public Vector getInterfacesOfNetwork(String netAddr) throws RemoteException, NmsStorageException, UserTransactionException;
    /**
     * The four-argument overload adds a group name and an int service type to the name and type.
     */
    public boolean addNodeToTopoDB(String nodeName,String nodeType) throws RemoteException, NmsStorageException, UserTransactionException;

    public boolean addNodeToTopoDB(String nodeName, String nodeType, String groupName, int serviceType) throws RemoteException, NmsStorageException, UserTransactionException;

    /**
     * One overload takes a single node name with a props string, the other an array of node names.
     * Both take a type string.
     */
    public boolean addNodesToTopoDB(String nodeName,String props, String type) 
	throws RemoteException, NmsStorageException, UserTransactionException;

    public boolean addNodesToTopoDB(String[] nodes, String type) 
	throws RemoteException, NmsStorageException, UserTransactionException;

    public boolean removeNodeFromTopoDB(String name) throws RemoteException, NmsStorageException, UserTransactionException;

    public boolean removeNodesFromTopoDB(String[] nodeNames) throws RemoteException, NmsStorageException, UserTransactionException;

    public Vector getGroupNames() throws RemoteException, NmsStorageException, UserTransactionException;

    public Vector getMembersOfGroup(String groupName) throws RemoteException, NmsStorageException, UserTransactionException;

    public boolean setGroupsForMO(String nodeName,String[] groupNames,boolean removeExistingGroups) throws RemoteException, NmsStorageException, UserTransactionException;

    public String[] getGroupNamesOfMO(String nodeName) throws RemoteException, NmsStorageException, UserTransactionException;

    /**
     * Takes many node names but a single group, while setGroupForMembers below has the same shape
     * for adding members to a group.
     */
    public boolean removeMOFromGroup(String[] nodeName, String groupName)
	throws RemoteException, NmsStorageException, UserTransactionException;

    public boolean setGroupForMembers(String[] nodeNames,String groupName) 
	throws RemoteException, NmsStorageException, UserTransactionException;

    /**
     * The set and remove range methods share one parameter list: start and end address, licName
     * and groupName.
     */
    public boolean setAddressRangeToDiscover(String startAddress, String endAddress, String licName, String groupName) throws RemoteException, NmsStorageException, UserTransactionException;

    public boolean removeAddressRangeToDiscover(String startAddress, String endAddress, String licName, String groupName) throws RemoteException, NmsStorageException, UserTransactionException;

    public boolean addNetwork(String addr, String netMask) throws RemoteException, NmsStorageException, UserTransactionException;

    //discovery APIs
    public boolean changePollInterval(String licName,int interval) throws RemoteException;

    /**
     * The interval and retry setters each take licName and an int, and declare only
     * RemoteException.
     */
    public boolean changeDiscInterval(String licName,int interval) throws RemoteException;

    public boolean changePingRetries(String licName,int retries) throws RemoteException;

    public boolean changeSnmpRetries(String licName,int retries) throws RemoteException;

    /**
     * Unlike the getter below, setting discovery parameters also declares storage and transaction
     * exceptions.
     */
    public boolean setDiscoveryParameters(Properties props) throws RemoteException, NmsStorageException, UserTransactionException;

    public Properties getDiscoveryParameters() throws RemoteException;

    public boolean dontDiscoverNetwork(String networkAddress, String netMask) throws RemoteException;

    public boolean dontDiscoverNode(String licName,String ipAddress) throws RemoteException;

    public Hashtable getSeedFileParameters() throws RemoteException;

    public void setDisTopoLoggingMode(boolean doLog) throws RemoteException;

    public void clearRouterBusyFlag() throws RemoteException;

    /**
     * Subscribers register with an extra message string and return boolean, while addTopoListener
     * and removeTopoListener return void.
     */
    public boolean registerTopoSubscriber(TopoSubscriber s, String msg) throws RemoteException;
    public boolean deregisterTopoSubscriber(TopoSubscriber s) throws RemoteException;

    public void addTopoListener(TopoListener l) throws RemoteException;
    public void removeTopoListener(TopoListener l) throws RemoteException;   
    /**
     * This form takes a key and returns boolean; the overload with a depth int further down
     * returns void.
     */
    public boolean deleteObjectAndSubElements(String mo) 
	throws RemoteException, NmsStorageException, UserTransactionException;

    public Vector getObjectNamesWithProps(Properties props, boolean isForNA) 
	throws RemoteException, NmsStorageException, UserTransactionException;
    public void suppressInfoEvents(boolean doSuppress) throws RemoteException;
    public boolean registerNotificationFilter(TopoNotificationFilter tnf) throws RemoteException;
    public boolean unregisterNotificationFilter(TopoNotificationFilter tnf) throws RemoteException;
    public boolean isManagedObjectPresent(String oKey) 
	throws RemoteException, NmsStorageException, UserTransactionException;

    /**
     * One takes an object key, the other a class name; only the class-name form declares
     * ClassNotFoundException.
     */
    public String[] getMOClassHierarchy(String oKey) throws RemoteException, NmsStorageException, UserTransactionException;
    public String[] getMOHierarchyForClass(String className) throws RemoteException, ClassNotFoundException;
    public String[] getLockedObjectKeys() throws RemoteException;
    
    /**
     * deleteObjects selects objects by type and properties; the overload below adds a depth int.
     */
    public void deleteObjects(String objType, Properties props) throws RemoteException, NmsStorageException, UserTransactionException;
    public void addObjects(String firstUnloadedFile,Vector allSecondaryGroups) throws RemoteException, NmsStorageException, UserTransactionException;

    public void deleteObjectAndSubElements(String oKey,int depth) throws RemoteException, NmsStorageException, UserTransactionException;
    public void deleteObjects(String objType, Properties props,int depth) throws RemoteException, NmsStorageException, UserTransactionException;
	/**
	 * Takes a device name and returns nothing, so callers get no result to check.
	 */
	public void deleteNodeFromCache(String deviceName) throws RemoteException, NmsStorageException,UserTransactionException;
}
