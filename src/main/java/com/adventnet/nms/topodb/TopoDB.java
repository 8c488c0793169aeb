package com.adventnet.nms.topodb;

import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.poll.StatusPolling;
import com.adventnet.nms.severity.SeverityInfo;
import com.adventnet.nms.store.DBHashtable;
import com.adventnet.nms.store.DBVector;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.AccessDeniedException;
import com.adventnet.nms.util.DefaultLockableObject;
import com.adventnet.nms.util.LockableObject;
import com.adventnet.nms.util.NetWatchUtil;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.SnmpPing;
import com.adventnet.nms.util.TimeoutException;
import com.adventnet.nms.util.XMLNode;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Properties;
import java.util.Vector;

/**
 * The topology database (TopoAPI) that DBServer builds: adds, updates, deletes and queries the
 * managed objects through the store CommonTopoAPI (comapi), keeps the per-object locks (comlock),
 * and tells every change to the TopoObservers (through notifier), the TopoActionListeners, the
 * notification registry, the TopoSubscribers (through DBServer) and the fault module
 * (topo2FaultIfc). Change types are "Added", "Deleted", "Status Update", "Manage Update",
 * "Discover Update" and "Property Update".
 */
public class TopoDB extends UnicastRemoteObject implements TopoAPI
{
	/** Seconds a lock request waits by default; -1 takes no lock at all. */
	public static int LOCK_TIMEOUT = 2;
	/**
	 * newLock loads this by name when lockClassName is null.
	 */
	static final String DEFAULT_LOCK_CLASS = "com.adventnet.nms.util.DefaultLockableObject"; //NO I18N
	/**
	 * faultIfc makes this class when nmsInterfaces.conf names no topoToFault class.
	 */
	static final String EVENT_GENERATOR_CLASS = "com.adventnet.nms.eventdb.EventGenerator"; //NO I18N

	/**
	 * This may stay null. Every use checks it, and without it no watch, discovery or subscriber
	 * notice happens.
	 */
	public transient DBServer dbsvr = null;
	/** The status polls of the managed objects whose status poll is enabled (DBServer starts them). */
	public transient StatusPolling statusPolling = null;
	/**
	 * setDBConn must set this before setDBStore or any read or write.
	 */
	public transient CommonTopoAPI comapi = null;
	/** Class of the per-object locks (the LOCK_CLASS parameter); DefaultLockableObject when unset. */
	String lockClassName = null;
	/** Interface key by IP address; shared with comapi as its special key table. */
	public transient DBHashtable specialKeyTable = null;
	public transient boolean initialized = false;
	public transient SnmpPing sping = null;
	public transient TopoToFaultIfc topo2FaultIfc = null;
	/** The LockableObject of each locked object, by object key. */
	public transient Hashtable comlock = null;
	/** The last status (as a number string) of each object, by name; read by the "max" testers. */
	public transient Properties childrenStatus = null;
	/** The last status that changed; read by the "latest" testers. */
	public transient int childStatus;
	transient Notifier notifier = null;

	/**
	 * This stays null until setDBStore runs, and the bulk methods need it.
	 */
	private transient BulkOperationsHandler bulkHandler = null;
	/**
	 * Each observer maps to its ObserverLink, so unregister can find the link to take off the
	 * notifier.
	 */
	private transient Hashtable observers = null;
	private transient Vector actionListeners = null;
	/**
	 * The value is kept so a fault interface made later by faultIfc gets the current setting.
	 */
	private transient boolean suppressInfoEvents = false;

	public TopoDB() throws RemoteException
	{
		super();
	}

	public void setDBConn(CommonTopoAPI comapi)
	{
		this.comapi = comapi;
	}

	/** Creates what a new (or deserialized) instance holds only in memory. */
	public void initializeTransientFields()
	{
		// This must run before any other method, since the locks, changes, stores and
		// registrations all use these tables.
		comlock = new Hashtable();
		childrenStatus = new Properties();
		// Until some status changes, the "latest" testers read this special-purpose severity.
		childStatus = SeverityInfo.getInstance().getSpecialPurposeSeverity();
		specialKeyTable = new DBHashtable();
		observers = new Hashtable();
		actionListeners = new Vector();
		notifier = new Notifier(this);
		sping = new SnmpPing();
	}

	/** Builds the bulk add/delete handler over the store; the store must be set (setDBConn). */
	public void setDBStore()
	{
		// The handler gets the comapi current at this call, so setDBConn must come first.
		bulkHandler = new BulkOperationsHandler(this, comapi);
	}

	public int getLockTimeout()
	{
		return LOCK_TIMEOUT;
	}

	public boolean isInitialized() throws RemoteException
	{
		return initialized;
	}

	/** Every change is written to the database at once, so only the key table is left to save. */
	public void saveTopoDBState() throws RemoteException
	{
		specialKeyTable.saveState();
	}

	//--------------------------------------------------------------------------------
	// reads
	//--------------------------------------------------------------------------------

	public ManagedObject getByName(String name) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return (ManagedObject)comapi.getObject(name);
	}

	public Node getNode(String name) throws RemoteException, NmsStorageException, UserTransactionException
	{
		ManagedObject mo = getByName(name);
		// The result is null both when nothing has the name and when the object is not a Node.
		return (mo instanceof Node) ? (Node)mo : null;
	}

	public Network getNet(String name) throws RemoteException, NmsStorageException, UserTransactionException
	{
		ManagedObject mo = getByName(name);
		return (mo instanceof Network) ? (Network)mo : null;
	}

	/** The interface of that name, or of that IP address. */
	public IpAddress getInterface(String name) throws RemoteException, NmsStorageException, UserTransactionException
	{
		ManagedObject mo = getByName(name);
		// When no interface has this name, the name is taken as an IP address and its interface
		// key is looked up.
		if (!(mo instanceof IpAddress))
		{
			String key = getInterfaceObjectKey(name);
			mo = (key == null) ? null : getByName(key);
		}
		return (mo instanceof IpAddress) ? (IpAddress)mo : null;
	}

	/** The key of the interface with the address: as recorded when it was added, else "IF-" + address. */
	public String getInterfaceObjectKey(String address) throws RemoteException, NmsStorageException, UserTransactionException
	{
		String key = (String)specialKeyTable.get(address);
		if (key == null && isManagedObjectPresent("IF-" + address)) //NO I18N
		{
			key = "IF-" + address; //NO I18N
		}
		return key;
	}

	public String getNodeNameByIP(String ipAddress) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.getNodeNameByIP(ipAddress);
	}

	/** The owner name of the object (the second part of its key), or null. */
	public String getOwnerKey(String name) throws RemoteException, NmsStorageException, UserTransactionException
	{
		ManagedObject mo = getByName(name);
		return (mo == null) ? null : mo.getOwnerName();
	}

	public boolean isManagedObjectPresent(String oKey) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.isManagedObjectPresent(oKey);
	}

	public Properties getPropertiesOfObject(String key) throws UserTransactionException, NmsStorageException, RemoteException
	{
		ManagedObject mo = getByName(key);
		return (mo == null) ? null : mo.getProperties();
	}

	public Properties getNodeProperties(String nodeName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return getPropertiesOfObject(nodeName);
	}

	public Vector getObjectNamesWithProps(Properties props) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.getObjectNamesWithProps(props);
	}

	/**
	 * isForNA has no effect; the result equals the one-argument form.
	 */
	public Vector getObjectNamesWithProps(Properties props, boolean isForNA) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return getObjectNamesWithProps(props);
	}

	public Vector getObjects(String objectType, Properties props) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.getObjects(objectType, props);
	}

	/**
	 * This returns the names of objects whose property holds the string "true", e.g. isNode=true.
	 */
	private Vector keysWith(String property) throws RemoteException, NmsStorageException, UserTransactionException
	{
		Properties p = new Properties();
		p.put(property, "true"); //NO I18N
		return getObjectNamesWithProps(p);
	}

	public Vector getCompleteList() throws UserTransactionException, NmsStorageException, RemoteException
	{
		// Empty properties match every object.
		return getObjectNamesWithProps(new Properties());
	}

	public Vector getList() throws RemoteException, NmsStorageException, UserTransactionException
	{
		return getCompleteList();
	}

	public Vector getNetworks() throws RemoteException, NmsStorageException, UserTransactionException
	{
		return keysWith("isNetwork"); //NO I18N
	}

	public Vector getNodes() throws RemoteException, NmsStorageException, UserTransactionException
	{
		return keysWith("isNode"); //NO I18N
	}

	public Vector getInterfaces() throws RemoteException, NmsStorageException, UserTransactionException
	{
		return keysWith("isInterface"); //NO I18N
	}

	public Vector getGroupNames() throws RemoteException, NmsStorageException, UserTransactionException
	{
		return keysWith("isGroup"); //NO I18N
	}

	public int getNumObjects() throws RemoteException, NmsStorageException, UserTransactionException
	{
		return getCompleteList().size();
	}

	public int getNumNetworks() throws RemoteException, NmsStorageException, UserTransactionException
	{
		return getNetworks().size();
	}

	public int getNumNodes() throws RemoteException, NmsStorageException, UserTransactionException
	{
		return getNodes().size();
	}

	public int getNumInterfaces() throws RemoteException, NmsStorageException, UserTransactionException
	{
		return getInterfaces().size();
	}

	public Vector getNodesOfNetwork(String netAddr) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.getNodesOfNetwork(netAddr);
	}

	public Vector getInterfacesOfNode(String nodeName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.getInterfacesOfNode(nodeName);
	}

	public Vector getInterfacesOfNetwork(String netAddr) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.getInterfacesOfNetwork(netAddr);
	}

	public String[] getMOClassHierarchy(String oKey) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.getMOClassHierarchy(oKey);
	}

	public String[] getMOHierarchyForClass(String className) throws RemoteException, ClassNotFoundException
	{
		return comapi.comtorel.getMOHierarchyForClass(className);
	}

	/** The names of the networks of the topology, as the list of watched networks discovery takes. */
	public DBVector getDbObjects() throws RemoteException
	{
		// The list is built fresh on each call. A failure while reading is only logged and leaves
		// the list empty or partial.
		DBVector watchers = new DBVector("NETWATCHERS", "VALUESTRING", true, null, false); //NO I18N
		try
		{
			for (Enumeration e = getNetworks().elements(); e.hasMoreElements();)
			{
				watchers.addElement((String)e.nextElement());
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot read the networks of the topology"), e);
		}
		return watchers;
	}

	public String getLocalNetworkAddrs() throws RemoteException
	{
		return DBServer.api.getLocalNetworkAddrs();
	}

	public boolean setAutoCommit(boolean commit) throws RemoteException, SQLException
	{
		// This sets auto-commit on the connection relapi returns. The result is true on every
		// return; a failure comes as SQLException.
		comapi.comtorel.relapi.getConnection().setAutoCommit(commit);
		return true;
	}

	//--------------------------------------------------------------------------------
	// adds
	//--------------------------------------------------------------------------------

	public boolean addObject(ManagedObject mo) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// The result is true only for a fresh add. An object already stored gives null here, since
		// doRefresh is false.
		return addObject(mo, false, false) != null;
	}

	public String addObject(ManagedObject mo, boolean doRefresh) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return addObject(mo, doRefresh, false);
	}

	/**
	 * Adds the object and returns the message "Successfully Added to Database" (as its callers
	 * test for it). An object already stored is written over when doRefresh is set, and its key
	 * returned (else null); isAvailable marks it as answering, with the clear status.
	 */
	public String addObject(ManagedObject mo, boolean doRefresh, boolean isAvailable) throws RemoteException, NmsStorageException, UserTransactionException
	{
		if (mo == null)
		{
			return null;
		}
		// The status is set before the existence check, so a refresh also writes the clear status.
		if (isAvailable)
		{
			mo.setStatus(SeverityInfo.getInstance().getClear());
		}
		if (getByName(mo.getKey()) != null)
		{
			// refreshObject writes mo over the stored copy and tells a change typed by what
			// differs.
			return (doRefresh && refreshObject(mo)) ? mo.getKey() : null;
		}
		store(mo, true);
		return NmsUtil.GetString("Successfully Added to Database"); //NO I18N
	}

	/** Writes a new object, records its address and status, and tells of it (showEvents: also as an event). */
	private void store(ManagedObject mo, boolean showEvents) throws NmsStorageException, UserTransactionException
	{
		// The object is written first; the key table, status map, poll and notices that follow all
		// describe a stored object.
		comapi.addObject(mo);
		if (mo instanceof IpAddress && ((IpAddress)mo).getIpAddress() != null)
		{
			// This lets getInterfaceObjectKey find the key by address. A later interface with the
			// same address replaces the entry.
			specialKeyTable.put(((IpAddress)mo).getIpAddress(), mo.getKey());
		}
		// The status is kept as a decimal string for the "max" testers.
		childrenStatus.setProperty(mo.getName(), String.valueOf(mo.getStatus()));
		if (statusPolling != null && mo.getStatusPollEnabled())
		{
			statusPolling.addTheStatusPoll(mo, false, false);
		}
		// The change is always told; showEvents controls only the fault event.
		fireChange("Added", null, mo); //NO I18N
		if (showEvents)
		{
			genEvent("Added to Database", mo); //NO I18N
		}
	}

	public boolean addNode(ManagedObject obj) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// The defaults are a clear status, events on, an unknown network is watched, and not a
		// child node.
		return addNode(obj, true, true, true, false) != null;
	}

	public String addNode(ManagedObject obj, boolean available, boolean showEvents) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return addNode(obj, available, showEvents, true, false);
	}

	public String addNode(ManagedObject obj, boolean avail, boolean showEvents, boolean discover) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return addNode(obj, avail, showEvents, discover, false);
	}

	/**
	 * Adds a node with the interface of its address (named "IF-" + address) and lists both in the
	 * node's network. When the network is not in the topology and discover is set, the network is
	 * watched (which adds it). Returns the node's key, or null when it is stored already.
	 * isChildNode is taken as given: the node is added the same way.
	 */
	public String addNode(ManagedObject obj, boolean available, boolean showEvents, boolean discover, boolean isChildNode) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// The result is null both for a null object and for one already stored; callers cannot
		// tell these apart.
		if (obj == null || getByName(obj.getKey()) != null)
		{
			return null;
		}
		if (available)
		{
			obj.setStatus(SeverityInfo.getInstance().getClear());
		}
		// Objects that are not nodes, and nodes without an address, are stored alone with no
		// interface or network entry.
		if (!(obj instanceof Node) || ((Node)obj).getIpAddress() == null)
		{
			store(obj, showEvents);
			return obj.getKey();
		}
		Node node = (Node)obj;
		String ip = node.getIpAddress();
		// The network is the node's first parent network, or else it is derived from the address,
		// mask and domain.
		String netName = node.getParentNets().isEmpty() ? NetWatchUtil.getNetAddr(ip, node.getNetmask(), node.getDomainName())
			: (String)node.getParentNets().elementAt(0);
		// The node's address list must hold its primary address before the node is stored.
		if (!node.getIpaddrs().contains(ip))
		{
			node.getIpaddrs().addElement(ip);
		}
		// The node is stored before its interface, which names it as parent node.
		store(node, showEvents);

		// An SnmpNode gets an SnmpInterface; any other node gets a plain IpAddress.
		IpAddress ifc = (node instanceof SnmpNode) ? new SnmpInterface(ip, node.getNetmask(), node.getDomainName()) : new IpAddress();
		ifc.setName("IF-" + ip); //NO I18N
		ifc.setIpAddress(ip);
		ifc.setNetmask(node.getNetmask());
		ifc.setDomainName(node.getDomainName());
		ifc.setIsInterface(true);
		ifc.setCommunity(node.getCommunity());
		ifc.setSnmpport(node.getSnmpport());
		ifc.setManaged(node.getManaged());
		ifc.setStatus(node.getStatus());
		ifc.setOwnerName(node.getOwnerName());
		ifc.setParentNode(node.getName());
		ifc.setParentNet(netName);
		// An interface already stored under this key is left unchanged, parent included.
		if (getByName(ifc.getKey()) == null)
		{
			store(ifc, showEvents);
		}

		Network net = getNet(netName);
		if (net != null)
		{
			// The network is cloned before the change so the Property Update carries the old
			// lists.
			Network old = (Network)net.clone();
			if (!net.getNodes().contains(node.getName()))
			{
				net.getNodes().addElement(node.getName());
			}
			if (!net.getIpaddrs().contains(ip))
			{
				net.getIpaddrs().addElement(ip);
			}
			// The network is written and the change told even when neither list changed.
			comapi.updateObject(net);
			fireChange("Property Update", old, net); //NO I18N
		}
		else if (discover && dbsvr != null)
		{
			// The watch starts with the node's address as its only known address.
			Vector ips = new Vector();
			ips.addElement(ip);
			dbsvr.startNetWatch(netName, node.getNetmask(), ips, node.getDomainName());
		}
		return node.getKey();
	}

	/** Adds a node by name (resolved to its address) with the given type, in the group if one is given. */
	public boolean addNodeToTopoDB(String nodeName, String nodeType) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return addNodeToTopoDB(nodeName, nodeType, null, 0);
	}

	/** serviceType is taken as given: the node is added the same way for every service type. */
	public boolean addNodeToTopoDB(String nodeName, String nodeType, String groupName, int serviceType) throws RemoteException, NmsStorageException, UserTransactionException
	{
		SnmpNode node = newNode(nodeName, nodeType);
		// This fails when the name is missing, already stored, unresolvable, or the add fails.
		// Discover is off, so an unknown network is not watched.
		if (node == null || addNode(node, true, true, false, false) == null)
		{
			return false;
		}
		if (groupName != null)
		{
			// The group is added while the node's existing groups are kept.
			setGroupsForMO(node.getKey(), new String[] { groupName }, false);
		}
		return true;
	}

	/** props holds further properties of the node in key=value lines. */
	public boolean addNodesToTopoDB(String nodeName, String props, String type) throws RemoteException, NmsStorageException, UserTransactionException
	{
		SnmpNode node = newNode(nodeName, type);
		if (node == null)
		{
			return false;
		}
		if (props != null)
		{
			Properties p = new Properties();
			try
			{
				// The text uses Properties syntax: key=value lines, # comments and backslash
				// escapes.
				p.load(new StringReader(props));
			}
			catch (IOException ioe)
			{
				// When the text cannot be read, nothing is added.
				return false;
			}
			node.setProperties(p);
		}
		return addNode(node, true, true, false, false) != null;
	}

	public boolean addNodesToTopoDB(String[] nodes, String type) throws RemoteException, NmsStorageException, UserTransactionException
	{
		boolean all = true;
		// A null array gives true.
		for (int i = 0; nodes != null && i < nodes.length; i++)
		{
			// The loop goes on after a failure; the result is false if any one add failed.
			all &= addNodeToTopoDB(nodes[i], type);
		}
		return all;
	}

	/** A new SnmpNode named nodeName at its address, or null when it is stored already or cannot be resolved. */
	private SnmpNode newNode(String nodeName, String nodeType) throws RemoteException, NmsStorageException, UserTransactionException
	{
		if (nodeName == null || isManagedObjectPresent(nodeName))
		{
			return null;
		}
		String ip;
		try
		{
			// The name may be a host name or a literal address; resolving it may wait on DNS.
			ip = InetAddress.getByName(nodeName.trim()).getHostAddress();
		}
		catch (IOException uhe)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot resolve the node ") + nodeName, null);
			return null;
		}
		SnmpNode node = new SnmpNode(ip, NetWatchUtil.getDefaultNetMask(ip), null);
		node.setName(nodeName.trim());
		node.setManaged(true);
		if (nodeType != null)
		{
			node.setType(nodeType);
		}
		return node;
	}

	/** Adds a network and starts watching it; false when it is stored already. */
	public boolean addNetwork(String addr, String netMask) throws RemoteException, NmsStorageException, UserTransactionException
	{
		if (addr == null || getByName(addr) != null)
		{
			return false;
		}
		Network net = new Network(addr, netMask);
		net.setName(addr);
		net.setManaged(true);
		// addObject tells "Added" and raises its event before the watch starts.
		addObject(net);
		if (dbsvr != null)
		{
			// The watch starts with no known addresses.
			dbsvr.startNetWatch(addr, netMask, new Vector(), null);
		}
		return true;
	}

	public void addObjects(String className, Vector objects) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// setDBStore must have run first, since the handler is made there.
		bulkHandler.addObjects(className, objects);
	}

	/** Drops the cached copy of an object written by the bulk handler, and records its address. */
	void updateDBCache(ManagedObject mo) throws NmsStorageException, UserTransactionException
	{
		comapi.deleteTheObjectFromCache(mo.getKey());
		if (mo instanceof IpAddress && ((IpAddress)mo).getIpAddress() != null)
		{
			// This is the same address record store makes, so bulk-added interfaces are found by
			// address too.
			specialKeyTable.put(((IpAddress)mo).getIpAddress(), mo.getKey());
		}
	}

	//--------------------------------------------------------------------------------
	// updates
	//--------------------------------------------------------------------------------

	public boolean updateObject(ManagedObject obj) throws RemoteException, AccessDeniedException, NmsStorageException, UserTransactionException
	{
		// By default observers are told and the change is written to the store.
		return updateObject(obj, true, true);
	}

	public boolean updateObject(ManagedObject obj, boolean doPersist) throws RemoteException, AccessDeniedException, NmsStorageException, UserTransactionException
	{
		return updateObject(obj, true, doPersist);
	}

	/**
	 * Replaces the stored object; false when it is not stored. Another holder's lock refuses the
	 * update. doPersist false changes the cached copy only; doSaveState false tells nobody.
	 */
	public boolean updateObject(ManagedObject obj, boolean doSaveState, boolean doPersist) throws RemoteException, AccessDeniedException, NmsStorageException, UserTransactionException
	{
		if (obj == null)
		{
			return false;
		}
		// The lock check runs before the existence check. An object locked by someone else is
		// refused even if it turns out not to be stored.
		if (!mayWrite(obj))
		{
			throw new AccessDeniedException(NmsUtil.GetString("No write permission. Get the write lock before updating the object.")); //NO I18N
		}
		ManagedObject old = getByName(obj.getKey());
		if (old == null)
		{
			return false;
		}
		// In memory only, just the properties reach the cached copy and nothing is written to the
		// store.
		if (doPersist)
		{
			comapi.updateObject(obj);
		}
		else
		{
			comapi.updateObjectInMemoryOnly(obj.getKey(), obj.getProperties());
		}
		// The status map is updated even when nobody is told of the change.
		if (old.getStatus() != obj.getStatus())
		{
			recordStatus(obj);
		}
		if (doSaveState)
		{
			fireChange(changeType(old, obj), old, obj);
		}
		return true;
	}

	/** Writes the given object over the stored one; false when it is not stored. */
	public boolean refreshObject(ManagedObject mo) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// Unlike updateObject, no lock is checked here.
		ManagedObject old = (mo == null) ? null : getByName(mo.getKey());
		if (old == null)
		{
			return false;
		}
		comapi.updateObject(mo);
		fireChange(changeType(old, mo), old, mo);
		return true;
	}

	/** Locks the object, sets the properties on it and stores it; keepLock false unlocks it again. */
	public ManagedObject lockAndUpdateObjectProp(String key, Properties props, boolean keepLock) throws RemoteException, TimeoutException, AccessDeniedException, NmsStorageException, UserTransactionException
	{
		// This uses lock type 3 and the default timeout, and throws TimeoutException when the lock
		// is not had in time.
		ManagedObject mo = checkOut(key);
		if (mo == null)
		{
			return null;
		}
		try
		{
			// updateObject passes its lock check because mo carries the lock id from checkOut.
			mo.setProperties(props);
			updateObject(mo);
		}
		finally
		{
			// The lock is released even when the update throws, unless keepLock is set. With
			// keepLock the caller must unlock mo later.
			if (!keepLock)
			{
				unlock(mo);
			}
		}
		return mo;
	}

	/**
	 * Only the first difference names the change: status, then managed, then the status-poll flag.
	 * Anything else is a property update.
	 */
	private static String changeType(ManagedObject old, ManagedObject now)
	{
		if (old.getStatus() != now.getStatus())
		{
			return "Status Update"; //NO I18N
		}
		if (old.getManaged() != now.getManaged())
		{
			return "Manage Update"; //NO I18N
		}
		if (old.getStatusPollEnabled() != now.getStatusPollEnabled())
		{
			return "StatusPollEnabled Update"; //NO I18N
		}
		return "Property Update"; //NO I18N
	}

	/** Sets the status of the object (e.g. from its alarms) and tells of the change. */
	public boolean updateStatus(String name, int status) throws RemoteException, NmsStorageException, UserTransactionException
	{
		ManagedObject mo = getByName(name);
		if (mo == null)
		{
			return false;
		}
		// With the same status nothing is stored and no change is told, but the result is still
		// true.
		if (mo.getStatus() != status)
		{
			// The clone is taken before the change so observers get the old status.
			ManagedObject old = (ManagedObject)mo.clone();
			mo.setStatus(status);
			mo.setStatusChangeTime(System.currentTimeMillis());
			storeStatus(old, mo);
		}
		return true;
	}

	/**
	 * The order is store, then record for the testers, then tell, so listeners that read back see
	 * the new status.
	 */
	private void storeStatus(ManagedObject old, ManagedObject mo) throws NmsStorageException, UserTransactionException
	{
		comapi.updateStatus(mo);
		recordStatus(mo);
		fireChange("Status Update", old, mo); //NO I18N
	}

	private void recordStatus(ManagedObject mo)
	{
		childrenStatus.setProperty(mo.getName(), String.valueOf(mo.getStatus()));
		// This holds the status that changed last on any object, not per object.
		childStatus = mo.getStatus();
	}

	/** Turns discovery of a network on or off; false for an object that is no network. */
	public boolean setDiscover(String name, boolean doPersist) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// Here doPersist is the discover on or off value.
		Network net = getNet(name);
		if (net == null)
		{
			return false;
		}
		Network old = (Network)net.clone();
		net.setDiscover(doPersist);
		comapi.updateObject(net);
		fireChange("Discover Update", old, net); //NO I18N
		if (dbsvr != null)
		{
			if (doPersist)
			{
				// Discovery restarts with no known addresses.
				dbsvr.startDiscovery(net.getName(), net.getNetmask(), new Vector(), net.getDomainName());
			}
			else
			{
				dbsvr.stopDiscovery(net.getName());
			}
		}
		return true;
	}

	public void setManaged(String name, boolean doPersist) throws RemoteException, NmsStorageException, UserTransactionException
	{
		ManagedObject mo = getByName(name);
		// When the value does not change, nothing is written or told.
		if (mo == null || mo.getManaged() == doPersist)
		{
			return;
		}
		ManagedObject old = (ManagedObject)mo.clone();
		mo.setManaged(doPersist);
		comapi.updateObject(mo);
		// Polls follow the managed state only for objects with status polling enabled.
		if (statusPolling != null && mo.getStatusPollEnabled())
		{
			statusPolling.changeTheStatusForPollObjects(mo, doPersist);
		}
		fireChange("Manage Update", old, mo); //NO I18N
	}

	/** Manages or unmanages the node and its interfaces. */
	public void setManagedAll(Node name, boolean value) throws RemoteException, NmsStorageException, UserTransactionException
	{
		setManaged(name.getKey(), value);
		setManagedEach(getInterfacesOfNode(name.getKey()), value);
	}

	/** Manages or unmanages the network, its nodes and their interfaces. */
	public void setManagedAll(Network name, boolean value) throws RemoteException, NmsStorageException, UserTransactionException
	{
		setManaged(name.getKey(), value);
		Vector nodes = getNodesOfNetwork(name.getKey());
		// Keys that no longer resolve to a Node are skipped.
		for (int i = 0; nodes != null && i < nodes.size(); i++)
		{
			Node node = getNode((String)nodes.elementAt(i));
			if (node != null)
			{
				setManagedAll(node, value);
			}
		}
	}

	private void setManagedEach(Vector keys, boolean value) throws RemoteException, NmsStorageException, UserTransactionException
	{
		for (int i = 0; keys != null && i < keys.size(); i++)
		{
			setManaged((String)keys.elementAt(i), value);
		}
	}

	//--------------------------------------------------------------------------------
	// deletes
	//--------------------------------------------------------------------------------

	public boolean deleteObject(ManagedObject mo) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return deleteObject(mo, false);
	}

	/**
	 * Deletes the object; doDeleteTopo also deletes what it holds (a node's interfaces, a
	 * network's nodes). A deleted network is no longer watched.
	 */
	public boolean deleteObject(ManagedObject mo, boolean doDeleteTopo) throws RemoteException, NmsStorageException, UserTransactionException
	{
		if (mo == null || getByName(mo.getKey()) == null)
		{
			return false;
		}
		if (doDeleteTopo)
		{
			// Held objects are deleted first and depth-first, each with doDeleteTopo set: a
			// network's nodes, then each node's interfaces.
			Vector held = (mo instanceof Network) ? getNodesOfNetwork(mo.getKey())
				: (mo instanceof Node) ? getInterfacesOfNode(mo.getKey()) : null;
			for (int i = 0; held != null && i < held.size(); i++)
			{
				// A held key that is no longer stored reads as null, so that delete returns false
				// and is skipped.
				deleteObject(getByName((String)held.elementAt(i)), true);
			}
		}
		// The watch stops before the network leaves the store.
		if (mo instanceof Network && dbsvr != null)
		{
			dbsvr.stopNetWatch(mo.getName(), false);
		}
		comapi.deleteObject(mo);
		if (statusPolling != null)
		{
			statusPolling.deleteStatusPollForObject(mo);
		}
		if (mo instanceof IpAddress && ((IpAddress)mo).getIpAddress() != null)
		{
			specialKeyTable.remove(((IpAddress)mo).getIpAddress());
		}
		childrenStatus.remove(mo.getName());
		// The lock entry is dropped even while held; a later unlock by the holder finds no lock.
		comlock.remove(mo.getKey());
		fireChange("Deleted", mo, null); //NO I18N
		// A fault event is raised on every delete, unlike store, where showEvents decides.
		genEvent("Deleted from Database", mo); //NO I18N
		return true;
	}

	/** Without forceFullyDelete, another holder's lock refuses the delete. */
	public boolean deleteObject(ManagedObject mo, boolean doDeleteTopo, boolean forceFullyDelete) throws RemoteException, NmsStorageException, UserTransactionException, AccessDeniedException
	{
		// A null mo goes on to deleteObject, which returns false.
		if (mo != null && !forceFullyDelete && !mayWrite(mo))
		{
			throw new AccessDeniedException(NmsUtil.GetString("No write permission. Get the write lock before deleting the object.")); //NO I18N
		}
		return deleteObject(mo, doDeleteTopo);
	}

	public boolean removeNodeFromTopoDB(String name) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// Everything the object holds is deleted too, whatever its type.
		return deleteObject(getByName(name), true);
	}

	public boolean removeNodesFromTopoDB(String[] nodeNames) throws RemoteException, NmsStorageException, UserTransactionException
	{
		boolean all = true;
		for (int i = 0; nodeNames != null && i < nodeNames.length; i++)
		{
			all &= removeNodeFromTopoDB(nodeNames[i]);
		}
		return all;
	}

	public boolean deleteObjectAndSubElements(String mo) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return bulkHandler.deleteObjectAndSubElements(getByName(mo));
	}

	public void deleteObjectAndSubElements(String oKey, int depth) throws RemoteException, NmsStorageException, UserTransactionException
	{
		bulkHandler.deleteObjectAndSubElements(oKey, depth);
	}

	public void deleteObjects(String objType, Properties props) throws RemoteException, NmsStorageException, UserTransactionException
	{
		bulkHandler.deleteObjects(objType, props);
	}

	public void deleteObjects(String objType, Properties props, int depth) throws RemoteException, NmsStorageException, UserTransactionException
	{
		bulkHandler.deleteObjects(objType, props, depth);
	}

	public void deleteNodeFromCache(String deviceName) throws NmsStorageException, UserTransactionException
	{
		comapi.deleteTheObjectFromCache(deviceName);
	}

	/** A DHCP address moved to another device: the node that had it goes, with its interfaces. */
	public void doDHCPCleanup(SnmpInterface si) throws RemoteException, NmsStorageException, UserTransactionException
	{
		ManagedObject stored = getByName(si.getKey());
		// For a stored interface with a parent node, the whole node goes. Otherwise only the
		// stored object goes, or nothing when it is not stored.
		if (stored instanceof IpAddress && ((IpAddress)stored).getParentNode() != null)
		{
			deleteObject(getByName(((IpAddress)stored).getParentNode()), true);
		}
		else
		{
			deleteObject(stored, false);
		}
	}

	//--------------------------------------------------------------------------------
	// groups
	//--------------------------------------------------------------------------------

	public Vector getMembersOfGroup(String groupName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.getMembersOfGroup(groupName);
	}

	public boolean setGroupsForMO(String nodeName, String[] groupNames, boolean removeExistingGroups) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// The flag is inverted, so a true value passed on keeps the existing groups.
		return comapi.comtorel.setGroupsForMO(comapi, nodeName, groupNames, !removeExistingGroups);
	}

	public String[] getGroupNamesOfMO(String nodeName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.getGroupNamesOfMO(nodeName);
	}

	public boolean removeMOFromGroup(String[] nodeName, String groupName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.removeMOFromGroup(comapi, nodeName, groupName);
	}

	public boolean setGroupForMembers(String[] nodeNames, String groupName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		return comapi.comtorel.setGroupForMembers(comapi, nodeNames, groupName);
	}

	//--------------------------------------------------------------------------------
	// status polls and events
	//--------------------------------------------------------------------------------

	/** Polls the object of that name (or the node of that address), a node after its interfaces. */
	public void doStatusPoll(String ipaddress) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// The object is looked up first by name, then the address is taken to find the node name.
		ManagedObject mo = getByName(ipaddress);
		if (mo == null)
		{
			String nodeName = getNodeNameByIP(ipaddress);
			mo = (nodeName == null) ? null : getByName(nodeName);
		}
		if (mo == null)
		{
			return;
		}
		// A node's interfaces are polled before the node itself.
		if (mo instanceof Node)
		{
			Vector ips = ((Node)mo).getIpaddrs();
			for (int i = 0; ips != null && i < ips.size(); i++)
			{
				// getInterface accepts an address and finds the interface through the key table.
				IpAddress ifc = getInterface((String)ips.elementAt(i));
				if (ifc != null)
				{
					ifc.pollStatus();
				}
			}
		}
		mo.pollStatus();
	}

	public void pollStatus(Properties props) throws RemoteException, NmsStorageException, UserTransactionException
	{
		Vector keys = getObjectNamesWithProps(props);
		for (int i = 0; keys != null && i < keys.size(); i++)
		{
			ManagedObject mo = getByName((String)keys.elementAt(i));
			if (mo != null)
			{
				mo.pollStatus();
			}
		}
	}

	/**
	 * Raises the event of a change in the fault module. A "Status Update" (the object's status
	 * changed in a poll) is first stored and told to the observers.
	 */
	public void genEvent(String eventName, ManagedObject mo)
	{
		if (mo == null)
		{
			return;
		}
		if ("Status Update".equals(eventName)) //NO I18N
		{
			try
			{
				// When the object is not stored, mo itself is passed as both old and new.
				ManagedObject old = getByName(mo.getKey());
				storeStatus(old != null ? old : mo, mo);
			}
			catch (Exception e)
			{
				// A storage failure is only logged; the fault event is still raised below.
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot store the status of ") + mo.getKey(), e);
			}
		}
		// Other event names go straight to the fault module.
		TopoToFaultIfc fault = faultIfc();
		if (fault != null)
		{
			fault.genEvent(eventName, mo);
		}
	}

	/** The fault module's side, made on first use: the topoToFault class of nmsInterfaces.conf, else EventGenerator. */
	private synchronized TopoToFaultIfc faultIfc()
	{
		// While creation keeps failing this stays null, so each call tries again and events are
		// not raised until it succeeds.
		if (topo2FaultIfc == null)
		{
			try
			{
				// The class is named by the trimmed topoToFault value and must have a no-argument
				// constructor that can be called.
				topo2FaultIfc = (TopoToFaultIfc)Class.forName(NmsUtil.loadInterfacesList().getProperty("topoToFault", EVENT_GENERATOR_CLASS).trim()).getDeclaredConstructor().newInstance(); //NO I18N
				// The setting is handed on because suppressInfoEvents may have been called before
				// this object existed.
				topo2FaultIfc.suppressInfoEvents(suppressInfoEvents);
			}
			catch (Exception e)
			{
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot create the topology event generator"), e);
			}
		}
		return topo2FaultIfc;
	}

	public void suppressInfoEvents(boolean doSuppress) throws RemoteException
	{
		suppressInfoEvents = doSuppress;
		// When no fault interface exists yet, faultIfc passes the kept value on at creation.
		if (topo2FaultIfc != null)
		{
			topo2FaultIfc.suppressInfoEvents(doSuppress);
		}
	}

	/** Tells a change to the observers, action listeners, notification filters and subscribers. */
	private void fireChange(String type, ManagedObject oldMo, ManagedObject newMo)
	{
		// For "Deleted" newMo is null, so the old object is the one sent.
		ManagedObject mo = (newMo != null) ? newMo : oldMo;
		notifier.notify(type, mo);
		TopoNotificationEvent event = new TopoNotificationEvent(type, oldMo, newMo);
		// The listeners are copied to an array, so a failing one can be removed inside the loop.
		// Registrations made during the loop take effect from the next change.
		Object[] listeners = actionListeners.toArray();
		for (int i = 0; i < listeners.length; i++)
		{
			try
			{
				((TopoActionListener)listeners[i]).update(event);
			}
			catch (Exception e)
			{
				// A listener that throws is removed and receives no further changes.
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Removing a TopoActionListener that failed"), e);
				actionListeners.removeElement(listeners[i]);
			}
		}
		if (DBServer.notreg != null)
		{
			DBServer.notreg.notify(event);
		}
		if (dbsvr != null)
		{
			dbsvr.notifyTopoSubscribers(type, mo);
		}
	}

	//--------------------------------------------------------------------------------
	// observers, listeners, subscribers
	//--------------------------------------------------------------------------------

	/** Hands the notifier's [change type, object or key] pairs on to one TopoObserver. */
	private static class ObserverLink implements Observer
	{
		private final TopoObserver observer;

		ObserverLink(TopoObserver observer)
		{
			this.observer = observer;
		}

		public void update(Observable notifier, Object arg)
		{
			// arg is a two-element Vector holding the change type and then either the object or
			// its key string.
			Vector v = (Vector)arg;
			try
			{
				if (v.elementAt(1) instanceof ManagedObject)
				{
					observer.update((String)v.elementAt(0), (ManagedObject)v.elementAt(1));
				}
				else
				{
					observer.update((String)v.elementAt(0), (String)v.elementAt(1));
				}
			}
			catch (RemoteException re)
			{
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Removing a TopoObserver that cannot be reached"), re);
				// Only a RemoteException removes the observer; other exceptions pass on to the
				// notifier.
				notifier.deleteObserver(this);
			}
		}
	}

	public boolean register(TopoObserver topoObserver) throws RemoteException
	{
		// Each observer is registered once, keyed by its equals and hashCode; null or a repeat
		// registration gives false.
		if (topoObserver == null || observers.containsKey(topoObserver))
		{
			return false;
		}
		ObserverLink link = new ObserverLink(topoObserver);
		observers.put(topoObserver, link);
		notifier.addObserver(link);
		return true;
	}

	public boolean unregister(TopoObserver topoObserver) throws RemoteException
	{
		ObserverLink link = (topoObserver == null) ? null : (ObserverLink)observers.remove(topoObserver);
		if (link == null)
		{
			return false;
		}
		notifier.deleteObserver(link);
		return true;
	}

	public boolean register(TopoActionListener topoAL) throws RemoteException
	{
		if (topoAL == null || actionListeners.contains(topoAL))
		{
			return false;
		}
		actionListeners.addElement(topoAL);
		return true;
	}

	public boolean unregister(TopoActionListener topoAL) throws RemoteException
	{
		// The result is false when the listener was not registered.
		return actionListeners.removeElement(topoAL);
	}

	public boolean registerTopoSubscriber(TopoSubscriber s, String msg) throws RemoteException
	{
		// The result is false when there is no DBServer.
		return dbsvr != null && dbsvr.addTopoSubscriber(s, msg);
	}

	public boolean deregisterTopoSubscriber(TopoSubscriber s) throws RemoteException
	{
		return dbsvr != null && dbsvr.removeTopoSubscriber(s);
	}

	public void addTopoListener(TopoListener l) throws RemoteException
	{
		comapi.addTopoListener(l);
	}

	public void removeTopoListener(TopoListener l) throws RemoteException
	{
		comapi.removeTopoListener(l);
	}

	/** The notification registry; one made now (DBServer starts it later) when there is none yet. */
	private static synchronized TopoNotificationRegistry registry()
	{
		if (DBServer.notreg != null)
		{
			return DBServer.notreg;
		}
		TopoNotificationRegistry reg = (TopoNotificationRegistry)NmsUtil.getAPI("TopoNotificationRegistry"); //NO I18N
		if (reg == null)
		{
			reg = new TopoNotificationRegistry();
			NmsUtil.setAPI("TopoNotificationRegistry", reg); //NO I18N
		}
		return reg;
	}

	public boolean registerNotificationFilter(TopoNotificationFilter tnf) throws RemoteException
	{
		return registry().registerNotificationFilter(tnf);
	}

	public boolean unregisterNotificationFilter(TopoNotificationFilter tnf) throws RemoteException
	{
		return registry().unregisterNotificationFilter(tnf);
	}

	//--------------------------------------------------------------------------------
	// locks
	//--------------------------------------------------------------------------------

	public ManagedObject checkOut(String name) throws RemoteException, TimeoutException, NmsStorageException, UserTransactionException
	{
		return checkOut(name, 3);
	}

	public ManagedObject checkOut(String name, int locktype) throws RemoteException, TimeoutException, NmsStorageException, UserTransactionException
	{
		return checkOut(name, locktype, LOCK_TIMEOUT);
	}

	/** Takes the lock only if no one holds it; a TimeoutException tells that someone does. */
	public ManagedObject checkOutIfAvailable(String name) throws RemoteException, TimeoutException, NmsStorageException, UserTransactionException
	{
		// A timeout of 0 means the request does not wait.
		return checkOut(name, 3, 0);
	}

	/** Locks the object and reads it; null (and no lock) when it is not stored. */
	private ManagedObject checkOut(String name, int locktype, int timeout) throws RemoteException, TimeoutException, NmsStorageException, UserTransactionException
	{
		// The read comes before locking, so an object that is not stored never gets a lock entry.
		ManagedObject mo = getByName(name);
		if (mo == null)
		{
			return null;
		}
		Object lockId = lock(mo, locktype, timeout).getLockId();
		// The object is read again after locking because it may have changed or been deleted
		// during the wait. The caller gets the copy as it stood when the lock was taken.
		ManagedObject current = getByName(name);
		if (current == null)
		{
			// mo carries the lock id that lock() set, so it is the one to unlock with.
			unlock(mo);
			return null;
		}
		// The lock id moves to the fresh copy. The caller must pass that copy to updateObject and
		// unlock.
		current.setLockId(lockId);
		return current;
	}

	/**
	 * Waits up to timeout seconds for the lock of the object and returns it holding the lock id.
	 * A timeout of -1 takes no lock.
	 */
	public ManagedObject lock(ManagedObject mo, int locktype, int timeout) throws RemoteException, TimeoutException
	{
		// With -1, mo is returned as given and no lock id is set on it.
		if (mo == null || timeout == -1)
		{
			return mo;
		}
		String key = mo.getKey();
		while (true)
		{
			LockableObject lock;
			// The lookup and the creation run together under comlock, so two requests for the same
			// key always share one lock object.
			synchronized (comlock)
			{
				lock = (LockableObject)comlock.get(key);
				if (lock == null)
				{
					lock = newLock();
					comlock.put(key, lock);
				}
			}
			// The wait happens outside the comlock monitor, so unlocks and lock requests for other
			// keys are not held up while this request waits.
			Object lockId = lock.lock(locktype, timeout);
			synchronized (comlock)
			{
				// The lock is still the one in the table, so no unlock dropped it during the wait.
				// If it was dropped, a newer lock object may guard the key and this one guards
				// nothing, so the request goes round again.
				if (comlock.get(key) == lock)
				{
					mo.setLockId(lockId);
					return mo;
				}
			}
			// the lock was released and dropped while this request waited: take the current one
			lock.unlock(lockId);
		}
	}

	private LockableObject newLock()
	{
		String cls = (lockClassName != null) ? lockClassName : DEFAULT_LOCK_CLASS;
		try
		{
			return (LockableObject)Class.forName(cls).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Cannot create the lock class ") + cls, e);
			// If creation fails, the default lock is used and the failure is logged each time a
			// lock is made.
			return new DefaultLockableObject();
		}
	}

	public void unlock(ManagedObject mo) throws RemoteException
	{
		if (mo == null)
		{
			return;
		}
		synchronized (comlock)
		{
			LockableObject lock = (LockableObject)comlock.get(mo.getKey());
			if (lock != null)
			{
				lock.unlock(mo.getLockId());
				// The entry leaves the table once the lock is free, so the table holds only keys
				// that are locked. This is why lock() checks that its lock is still the one in the
				// table.
				if (!lock.isAnyLockPresent())
				{
					comlock.remove(mo.getKey());
				}
			}
		}
		// The lock id is cleared even when no lock was found.
		mo.setLockId(null);
	}

	/** True when mo holds the lock of its object. */
	public boolean checkWritePermission(ManagedObject mo) throws RemoteException
	{
		// Unlike mayWrite, an object with no lock entry gives no write permission here.
		LockableObject lock = (LockableObject)comlock.get(mo.getKey());
		return lock != null && lock.checkWritePermission(mo.getLockId());
	}

	/** An object nobody holds may be written; a held one only by its holder. */
	private boolean mayWrite(ManagedObject mo)
	{
		LockableObject lock = (LockableObject)comlock.get(mo.getKey());
		// A write is allowed when there is no lock or the lock is free. Otherwise only the holder
		// of the lock id may write.
		return lock == null || !lock.isAnyLockPresent() || lock.checkWritePermission(mo.getLockId());
	}

	public int getCurrentLockType(ManagedObject mo) throws RemoteException
	{
		LockableObject lock = (LockableObject)comlock.get(mo.getKey());
		// The result is -1 when the key has no lock object.
		return (lock == null) ? -1 : lock.getCurrentLockType(mo.getLockId());
	}

	public void clearLockForObject(String oKey, int lockType) throws RemoteException
	{
		synchronized (comlock)
		{
			LockableObject lock = (LockableObject)comlock.get(oKey);
			if (lock != null)
			{
				// The lock is cleared by type, whoever holds it.
				lock.clearLock(lockType);
				if (!lock.isAnyLockPresent())
				{
					comlock.remove(oKey);
				}
			}
		}
	}

	public String[] getLockedObjectKeys() throws RemoteException
	{
		synchronized (comlock)
		{
			// The keys are copied under the lock, so the array is a stable snapshot.
			return (String[])comlock.keySet().toArray(new String[comlock.size()]);
		}
	}

	//--------------------------------------------------------------------------------
	// discovery
	//--------------------------------------------------------------------------------

	public boolean changePollInterval(String licName, int interval) throws RemoteException
	{
		return DBServer.api.changePollInterval(licName, interval);
	}

	public boolean changeDiscInterval(String licName, int interval) throws RemoteException
	{
		return DBServer.api.changeDiscInterval(licName, interval);
	}

	public boolean changePingRetries(String licName, int retries) throws RemoteException
	{
		return DBServer.api.changePingRetries(licName, retries);
	}

	public boolean changeSnmpRetries(String licName, int retries) throws RemoteException
	{
		return DBServer.api.changeSnmpRetries(licName, retries);
	}

	public boolean setDiscoveryParameters(Properties props) throws RemoteException, NmsStorageException, UserTransactionException
	{
		// The watched networks are taken from the current topology.
		return DBServer.api.setDiscoveryParameters(getDbObjects(), props);
	}

	/** The discovery parameters of one section of the seed file. */
	public boolean setDiscoveryParameters(XMLNode node) throws RemoteException
	{
		return DBServer.api.setDiscoveryParameters(getDbObjects(), node);
	}

	public Properties getDiscoveryParameters() throws RemoteException
	{
		return DBServer.api.getDiscoveryParameters();
	}

	public boolean dontDiscoverNetwork(String networkAddress, String netMask) throws RemoteException
	{
		return DBServer.api.dontDiscoverNetwork(networkAddress, netMask);
	}

	public boolean dontDiscoverNode(String nodeAddress, String nodeMask) throws RemoteException
	{
		return DBServer.api.dontDiscoverNode(nodeAddress, nodeMask);
	}

	public Hashtable getSeedFileParameters() throws RemoteException
	{
		return DBServer.api.getSeedFileParameters();
	}

	public void setDisTopoLoggingMode(boolean doLog) throws RemoteException
	{
		DBServer.api.setDisTopoLoggingMode(doLog);
	}

	/** Discovery in this server keeps no busy mark on routers, so there is nothing to clear. */
	public void clearRouterBusyFlag() throws RemoteException
	{
	}

	/** Adds the range start-end to the ranges discovered in the network licName; groupName is not kept. */
	public boolean setAddressRangeToDiscover(String startAddress, String endAddress, String licName, String groupName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		DiscoveryAPI api = DBServer.api;
		// The start and end vectors run in parallel per licName: range i is starts[i] to ends[i].
		Vector starts = (Vector)api.getStartval().get(licName);
		Vector ends = (Vector)api.getEndval().get(licName);
		// If either vector is missing, both are replaced with new empty vectors.
		if (starts == null || ends == null)
		{
			starts = new Vector();
			ends = new Vector();
			api.getStartval().put(licName, starts);
			api.getEndval().put(licName, ends);
		}
		// Only an exact repeat of the same two strings is refused; overlapping ranges are
		// accepted.
		if (rangeIndex(starts, ends, startAddress, endAddress) != -1)
		{
			return false;
		}
		starts.addElement(startAddress);
		ends.addElement(endAddress);
		// The seed info is saved after each change.
		api.dumpAllSeedInfo();
		return true;
	}

	public boolean removeAddressRangeToDiscover(String startAddress, String endAddress, String licName, String groupName) throws RemoteException, NmsStorageException, UserTransactionException
	{
		DiscoveryAPI api = DBServer.api;
		Vector starts = (Vector)api.getStartval().get(licName);
		Vector ends = (Vector)api.getEndval().get(licName);
		int i = (starts == null || ends == null) ? -1 : rangeIndex(starts, ends, startAddress, endAddress);
		if (i == -1)
		{
			return false;
		}
		starts.removeElementAt(i);
		ends.removeElementAt(i);
		api.dumpAllSeedInfo();
		return true;
	}

	private static int rangeIndex(Vector starts, Vector ends, String start, String end)
	{
		// The search stops at the end of the shorter vector.
		for (int i = 0; i < starts.size() && i < ends.size(); i++)
		{
			if (starts.elementAt(i).equals(start) && ends.elementAt(i).equals(end))
			{
				return i;
			}
		}
		return -1;
	}
}
