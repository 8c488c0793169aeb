package com.adventnet.nms.poll;

import com.adventnet.management.transaction.TransactionAPI;
import com.adventnet.management.transaction.UserTransactionException;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.store.relational.RelationalPollFilters;
import com.adventnet.nms.store.relational.RelationalPollingObject;
import com.adventnet.nms.store.relational.RelationalReportObject;
import com.adventnet.nms.store.relational.RelationalThresholdObject;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.XMLNode;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * The poll manager, the PollAPI of the server: keeps the PolledData in the poll store (comapi),
 * hands new and changed polls to the data collection scheduler and to the remote Pollers, stores
 * the collected values (StoreData -> saveData), checks them against the thresholds and tells the
 * registered observers. Policies, thresholds and filters go through the PollInitializer.
 */
public class PollMgr extends UnicastRemoteObject implements PollAPI
{
	static CommonPollAPI comapi = null;

	/** Tags of the columns of a policy's insert template (see PollInitializer.setInsertString). */
	static final int POLLID = 1;
	static final int TIME = 2;
	static final int VAL = 3;
	static final int OIDINDEX = 4;
	static final int VALUE = 5;

	/** Change types told to the PollUnitObservers. */
	static final int POLL_ADDED = 1;
	static final int POLL_MODIFIED = 2;
	static final int POLL_DELETED = 3;

	PollInitializer initializer = null;
	RelationalPollingObject relPollObj = null;
	RelationalThresholdObject relThreshObj = null;
	RelationalPollFilters relPollFlt = null;
	RelationalReportObject relReport = null;

	/** Insert templates of the policies, by policy name plus threshold name. */
	Hashtable insertHash = new Hashtable();

	/** Serialization mode: the PolledData names of each agent::period::protocol key. */
	Hashtable<String, Vector> snmppolls = new Hashtable<String, Vector>();

	private boolean useJDBC = true;
	private TransactionAPI transapi = null;
	private final Hashtable pollObservers = new Hashtable();
	private final Vector allPollObservers = new Vector();
	private final Hashtable agentObservers = new Hashtable();
	private final Vector unitObservers = new Vector();
	private final Hashtable pollers = new Hashtable();
	private final Hashtable locks = new Hashtable();
	private final Hashtable reportTasks = new Hashtable();
	private Timer reportTimer = null;
	private long lastId = -1;

	public PollMgr() throws RemoteException
	{
		super();
	}

	/** Opens the policy tables and the scheduler, reads the policies and starts collection. */
	void start(boolean useJDBC) throws Exception
	{
		this.useJDBC = useJDBC;
		if (Collector.porelapi != null)
			transapi = Collector.porelapi.relapi.getTransactionAPI();
		relPollObj = new RelationalPollingObject();
		relThreshObj = new RelationalThresholdObject();
		relPollFlt = new RelationalPollFilters();
		relReport = new RelationalReportObject();
		PolledData.setPollApi(this);
		RunPoll.useJDBC = useJDBC;
		RunPoll.comifc = comapi;
		StoreData.comapi = comapi;
		StoreData.decoder = getDataDecoder();
		RunPoll.decoder = StoreData.decoder;
		RunPoll.initializeScheduler();
		if (useJDBC) RunPoll.setQueryInterval(RunPoll.DATA_COLLECTION_QUERY_INTERVAL);
		initializer = new PollInitializer();
		setProviders();
		RunPoll.startScheduler();
	}

	private void setProviders()
	{
		Hashtable ph = initializer.getProviderHash();
		RunPoll.providerHash = (ph == null || ph.isEmpty()) ? null : ph;
	}

	private DataDecoder getDataDecoder()
	{
		String className = NmsUtil.loadInterfacesList().getProperty("dataDecoder");
		if (className == null) return null;
		try
		{
			return (DataDecoder) Class.forName(className.trim()).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail("Error in getting DataDecoder class " + e.getMessage(), e);
			return null;
		}
	}

	// ---- transactions of the poll store ----

	void begin()
	{
		begin(-1);
	}

	/** Starts a transaction; a timeout above 0 (milliseconds) bounds it. */
	void begin(int timeout)
	{
		if (transapi == null) return;
		try
		{
			if (timeout > 0) transapi.begin(timeout);
			else transapi.begin();
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Could not begin the transaction"), e);
		}
	}

	void commit()
	{
		if (transapi == null) return;
		try
		{
			transapi.commit();
		}
		catch (Exception e)
		{
			rollback(e.getMessage());
		}
	}

	private void commitOrFail() throws NmsPollException
	{
		if (transapi == null) return;
		try
		{
			transapi.commit();
		}
		catch (Exception e)
		{
			rollback(e.getMessage());
			throw pollException(NmsUtil.GetString("Could not commit the transaction"), e);
		}
	}

	void rollback(String reason)
	{
		if (transapi == null) return;
		try
		{
			if (reason == null) transapi.rollback();
			else transapi.rollback(reason);
		}
		catch (Exception e)
		{
		}
	}

	private static NmsPollException pollException(String msg, Exception e)
	{
		return new NmsPollException(msg + (e == null || e.getMessage() == null ? "" : " " + e.getMessage()), e);
	}

	// ---- PolledData ----

	public boolean isInitialized() throws RemoteException
	{
		return Collector.isInitialized;
	}

	public Vector getList() throws UserTransactionException, NmsPollException, RemoteException
	{
		return names(new Properties());
	}

	public Vector getCompleteList() throws UserTransactionException, NmsStorageException, RemoteException
	{
		return getObjectNamesWithProps(new Properties());
	}

	public Vector getObjectNamesWithProps(Properties match) throws UserTransactionException, NmsStorageException, RemoteException
	{
		Vector v = comapi.getObjectNamesWithProps(match);
		return v == null ? new Vector() : v;
	}

	/** The names of the PolledData whose properties match. */
	private Vector names(Properties match) throws UserTransactionException, NmsPollException
	{
		try
		{
			Vector v = comapi.getObjectNamesWithProps(match);
			return v == null ? new Vector() : v;
		}
		catch (NmsStorageException e)
		{
			throw pollException(NmsUtil.GetString("Problem in getting the PolledData names"), e);
		}
	}

	public Properties getPropertiesOfObject(String key) throws UserTransactionException, NmsStorageException, RemoteException
	{
		try
		{
			PolledData pd = getPolledData(key);
			return pd == null ? null : pd.getProperties();
		}
		catch (NmsPollException e)
		{
			throw new NmsStorageException(e.getMessage(), e);
		}
	}

	public PolledData getPolledData(String key) throws UserTransactionException, NmsPollException, RemoteException
	{
		if (key == null) return null;
		try
		{
			return (PolledData) comapi.getObject(key);
		}
		catch (NmsStorageException e)
		{
			throw pollException(NmsUtil.GetString("Problem in getting the PolledData ") + key, e);
		}
	}

	/** True when the poll store holds a PolledData of the key. */
	boolean alreadyContains(String key)
	{
		try
		{
			return comapi.getObject(key) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/** The number of PolledData in the store. */
	long getCount()
	{
		try
		{
			return names(new Properties()).size();
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	private synchronized long nextId()
	{
		if (lastId < 0)
			lastId = comapi.getMaxId();
		return ++lastId;
	}

	public void addPoll(PolledData pd) throws RemoteException, UserTransactionException, NmsPollException
	{
		addPoll(pd, true);
	}

	public void addPoll(PolledData pd, boolean notify) throws RemoteException, UserTransactionException, NmsPollException
	{
		addPoll(pd, notify, true);
	}

	/**
	 * Stores the new PolledData (its next poll one period from now unless set) and schedules it;
	 * with notify, the unit observers are told.
	 */
	void addPoll(PolledData pd, boolean notify, boolean inTransaction) throws UserTransactionException, NmsPollException
	{
		if (pd == null || pd.getName() == null || pd.getAgent() == null || pd.getOid() == null)
			throw new NmsPollException(NmsUtil.GetString("PolledData needs a name, an agent and an OID"), null);
		if (alreadyContains(pd.getKey()))
			throw new NmsPollException(NmsUtil.GetString("PolledData already exists: ") + pd.getKey(), null);
		if (pd.getTimeVal() <= 0)
			pd.setTimeVal(System.currentTimeMillis() + pd.getPeriod() * 1000L);
		if (pd.getId() <= 0)
			pd.setId(nextId());
		if (inTransaction) begin(-1);
		try
		{
			comapi.addObject(pd);
			if (inTransaction) commitOrFail();
		}
		catch (NmsStorageException e)
		{
			if (inTransaction) rollback(e.getMessage());
			throw pollException(NmsUtil.GetString("Problem in adding the PolledData ") + pd.getKey(), e);
		}
		catch (UserTransactionException e)
		{
			if (inTransaction) rollback(e.getMessage());
			throw e;
		}
		schedule(pd);
		informPoller(pd, "add");
		if (notify) notifyUnitObservers(POLL_ADDED, pd);
	}

	private void schedule(PolledData pd)
	{
		if (!pd.getActive()) return;
		if (useJDBC)
		{
			RunPoll.notifySchedulerAboutNewPoll(pd.getTimeVal());
			return;
		}
		String key = pd.getAgent() + "::" + pd.getPeriod() + "::" + pd.getProtocol();
		synchronized (snmppolls)
		{
			Vector v = snmppolls.get(key);
			if (v == null)
			{
				v = new Vector();
				snmppolls.put(key, v);
				RunPoll.newSchedule(key, pd.getPeriod() * 1000L);
			}
			if (!v.contains(pd.getKey())) v.addElement(pd.getKey());
		}
	}

	private void unschedule(PolledData pd)
	{
		if (useJDBC) return;
		String key = pd.getAgent() + "::" + pd.getPeriod() + "::" + pd.getProtocol();
		synchronized (snmppolls)
		{
			Vector v = snmppolls.get(key);
			if (v != null)
			{
				v.removeElement(pd.getKey());
				if (v.isEmpty()) snmppolls.remove(key);
			}
		}
	}

	public void addPolledData(PolledData pd, boolean notify) throws RemoteException, UserTransactionException, NmsPollException
	{
		addPoll(pd, notify, true);
	}

	public void addPolledDataForMO(ManagedObject mo) throws RemoteException, NmsPollException, UserTransactionException
	{
		try
		{
			initializer.addThePollForObject(mo);
		}
		catch (NmsPollException | UserTransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw pollException(NmsUtil.GetString("Problem in adding the polls of ") + (mo == null ? null : mo.getKey()), e);
		}
	}

	/** Adds many PolledData in one transaction and tells the unit observers once. */
	void addBulkPolledData(Vector pds) throws NmsPollException
	{
		if (pds == null || pds.isEmpty()) return;
		Vector added = new Vector();
		begin(-1);
		try
		{
			for (Enumeration e = pds.elements(); e.hasMoreElements();)
			{
				PolledData pd = (PolledData) e.nextElement();
				if (alreadyContains(pd.getKey())) continue;
				addPoll(pd, false, false);
				added.addElement(pd);
			}
			commitOrFail();
		}
		catch (Exception e)
		{
			rollback(e.getMessage());
			for (Enumeration a = added.elements(); a.hasMoreElements();)
			{
				PolledData pd = (PolledData) a.nextElement();
				unschedule(pd);
				RemotePoller rp = getPoller(pd);
				if (rp == null) continue;
				try
				{
					rp.updatePollerAboutDeletion(pd.getKey());
				}
				catch (RemoteException re)
				{
					pollerUnreachable(pd.getPollerName(), re);
				}
			}
			throw pollException(NmsUtil.GetString("Problem in adding the PolledData"), e);
		}
		Vector changes = new Vector();
		for (Enumeration e = added.elements(); e.hasMoreElements();)
		{
			changes.addElement(Integer.valueOf(POLL_ADDED));
			changes.addElement(e.nextElement());
		}
		notifyUnitObservers(changes);
	}

	public void deletePoll(String key) throws UserTransactionException, NmsPollException, RemoteException
	{
		removePoll(key);
	}

	public boolean removePoll(String key) throws NmsPollException, UserTransactionException, RemoteException
	{
		PolledData pd = getPolledData(key);
		if (pd == null) return false;
		return removePoll(pd, true);
	}

	/** Deletes the PolledData from the store, the scheduler and its Poller; drop tells the unit observers. */
	public boolean removePoll(PolledData pd, boolean drop) throws RemoteException, NmsPollException, UserTransactionException
	{
		if (pd == null) return false;
		begin(-1);
		try
		{
			comapi.deleteObject(pd);
			commitOrFail();
		}
		catch (NmsStorageException e)
		{
			rollback(e.getMessage());
			throw pollException(NmsUtil.GetString("Problem in deleting the PolledData ") + pd.getKey(), e);
		}
		catch (UserTransactionException e)
		{
			rollback(e.getMessage());
			throw e;
		}
		unschedule(pd);
		locks.remove(pd.getKey());
		RemotePoller rp = getPoller(pd);
		if (rp != null)
		{
			try
			{
				rp.updatePollerAboutDeletion(pd.getKey());
			}
			catch (RemoteException e)
			{
				pollerUnreachable(pd.getPollerName(), e);
			}
		}
		if (drop) notifyUnitObservers(POLL_DELETED, pd);
		return true;
	}

	/** Removes the polls of the ManagedObject of the key. */
	void deletePollForMO(String moKey)
	{
		Properties p = new Properties();
		p.put("parentObj", moKey);
		try
		{
			for (Enumeration e = names(p).elements(); e.hasMoreElements();)
				removePoll((String) e.nextElement());
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in deleting the polls of ") + moKey, e);
		}
	}

	/** Deletes the PolledData the query selects (a bulk deletion of ManagedObjects) and tells the unit observers. */
	void bulkDelete(String parentObjKey, String sqlQuery, XMLNode propsNode) throws NmsStorageException, UserTransactionException
	{
		begin(-1);
		try
		{
			comapi.bulkDelete(sqlQuery, parentObjKey);
			commit();
		}
		catch (NmsStorageException | UserTransactionException e)
		{
			rollback(e.getMessage());
			throw e;
		}
		if (propsNode != null)
		{
			for (Enumeration e = unitObservers.elements(); e.hasMoreElements();)
			{
				PollUnitObserver po = (PollUnitObserver) e.nextElement();
				try
				{
					po.update(propsNode);
				}
				catch (Exception ex)
				{
					unitObservers.removeElement(po);
				}
			}
		}
	}

	public void modifyPoll(PolledData pd) throws RemoteException, NmsPollException, UserTransactionException
	{
		modifyPoll(pd, true);
	}

	public void modifyPoll(PolledData pd, boolean notify) throws RemoteException, NmsPollException, UserTransactionException
	{
		if (pd == null) return;
		PolledData old = getPolledData(pd.getKey());
		if (old == null)
			throw new NmsPollException(NmsUtil.GetString("No such PolledData: ") + pd.getKey(), null);
		begin(-1);
		try
		{
			comapi.updateObject(pd);
			commitOrFail();
		}
		catch (NmsStorageException e)
		{
			rollback(e.getMessage());
			throw pollException(NmsUtil.GetString("Problem in modifying the PolledData ") + pd.getKey(), e);
		}
		catch (UserTransactionException e)
		{
			rollback(e.getMessage());
			throw e;
		}
		unschedule(old);
		schedule(pd);
		informPoller(pd, "modify");
		if (notify) notifyUnitObservers(POLL_MODIFIED, pd);
	}

	public void updateNumericTypeOfPd(String key, int type) throws UserTransactionException, NmsPollException, RemoteException
	{
		PolledData pd = getPolledData(key);
		if (pd == null) return;
		pd.setNumericType(type);
		modifyPoll(pd, false);
	}

	private boolean setActiveForAgent(String agent, boolean active) throws UserTransactionException, NmsPollException, RemoteException
	{
		Vector names = getPollsForAgent(agent);
		for (Enumeration e = names.elements(); e.hasMoreElements();)
		{
			PolledData pd = getPolledData((String) e.nextElement());
			if (pd == null || pd.getActive() == active) continue;
			pd.setActive(active);
			if (active) pd.setTimeVal(System.currentTimeMillis() + pd.getPeriod() * 1000L);
			modifyPoll(pd, true);
		}
		return names.size() > 0;
	}

	public boolean suspendAllPollsForAgent(String agent) throws UserTransactionException, NmsPollException, RemoteException
	{
		return setActiveForAgent(agent, false);
	}

	public boolean resumeAllPollsForAgent(String agent) throws UserTransactionException, NmsPollException, RemoteException
	{
		return setActiveForAgent(agent, true);
	}

	/** Suspends (status false) or resumes the polls of the ManagedObject. */
	void changeTheStatusForPollObject(ManagedObject mo, Properties moProps, boolean status)
	{
		Properties p = new Properties();
		p.put("parentObj", mo.getKey());
		try
		{
			for (Enumeration e = names(p).elements(); e.hasMoreElements();)
			{
				PolledData pd = getPolledData((String) e.nextElement());
				if (pd == null || pd.getActive() == status) continue;
				pd.setActive(status);
				if (status) pd.setTimeVal(System.currentTimeMillis() + pd.getPeriod() * 1000L);
				modifyPoll(pd, true);
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in changing the poll status of ") + mo.getKey(), e);
		}
	}

	public Vector getPollsForAgent(String agent) throws UserTransactionException, NmsPollException, RemoteException
	{
		Properties p = new Properties();
		p.put("agent", agent == null ? "" : agent.toLowerCase());
		return names(p);
	}

	public Vector getObjects(String type, Properties props) throws UserTransactionException, NmsPollException, RemoteException
	{
		try
		{
			return comapi.getObjects(type, props);
		}
		catch (NmsStorageException e)
		{
			throw pollException(NmsUtil.GetString("Problem in getting the objects"), e);
		}
	}

	public boolean setAutoCommit(boolean flag) throws RemoteException, SQLException
	{
		return comapi.setAutoCommit(flag);
	}

	public int getNumPollObjects() throws UserTransactionException, NmsPollException, RemoteException
	{
		return (int) getCount();
	}

	public Vector getPolledDataForNode(String node) throws UserTransactionException, NmsPollException, RemoteException
	{
		Properties p = new Properties();
		p.put("parentObj", node);
		Vector names = names(p);
		Vector pds = new Vector();
		for (Enumeration e = names.elements(); e.hasMoreElements();)
		{
			PolledData pd = getPolledData((String) e.nextElement());
			if (pd != null) pds.addElement(pd);
		}
		return pds;
	}

	public Vector getPolledDataForNodes(String[] nodes) throws UserTransactionException, NmsPollException, RemoteException
	{
		Vector pds = new Vector();
		if (nodes != null)
			for (int i = 0; i < nodes.length; i++)
				pds.addAll(getPolledDataForNode(nodes[i]));
		return pds;
	}

	/** The PolledData of the ManagedObjects whose property has the value (type: the ManagedObject class, or null). */
	public Vector getPolledDataForNodes(String type, String property, String value) throws RemoteException, NmsPollException, UserTransactionException
	{
		return getPolledDataForNodes(getNodes(type, property, value));
	}

	public Vector getPolledDataForGroup(String group) throws UserTransactionException, RemoteException, NmsPollException
	{
		Properties p = new Properties();
		p.put("groupName", group);
		Vector names = names(p);
		Vector pds = new Vector();
		for (Enumeration e = names.elements(); e.hasMoreElements();)
		{
			PolledData pd = getPolledData((String) e.nextElement());
			if (pd != null) pds.addElement(pd);
		}
		return pds;
	}

	private String[] getNodes(String type, String property, String value)
	{
		Properties match = new Properties();
		if (type != null && !type.equals("")) match.put("type", type);
		if (property != null && value != null) match.put(property, value);
		try
		{
			com.adventnet.nms.topodb.TopoAPI topo = (com.adventnet.nms.topodb.TopoAPI) NmsUtil.getAPI("TopoAPI");
			Vector v = topo == null ? new Vector() : topo.getObjectNamesWithProps(match);
			return (String[]) v.toArray(new String[v.size()]);
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in getting the nodes"), e);
			return new String[0];
		}
	}

	/** Adds a copy of the PolledData, named after it, for the ManagedObject. */
	public boolean setPolledDataForNode(String node, PolledData pd) throws RemoteException, NmsPollException, UserTransactionException
	{
		if (node == null || pd == null) return false;
		ManagedObject mo = PollUtil.getPollToTopoIfc().getManagedObject(node);
		if (mo == null) return false;
		PolledData copy = (PolledData) pd.clone();
		copy.setParentObj(node);
		Object ip = mo.getProperties().get("ipAddress");
		copy.setAgent(ip != null ? ip.toString().toLowerCase() : node.toLowerCase());
		copy.setDnsName(node.toLowerCase());
		copy.setId(0);
		copy.setTimeVal(0);
		if (alreadyContains(copy.getKey())) return false;
		addPoll(copy, true, true);
		return true;
	}

	public boolean setPolledDataForNodes(String[] nodes, PolledData pd) throws UserTransactionException, NmsPollException, RemoteException
	{
		boolean any = false;
		if (nodes != null)
			for (int i = 0; i < nodes.length; i++)
				any |= setPolledDataForNode(nodes[i], pd);
		return any;
	}

	public boolean setPolledDataForNodes(String type, String property, String value, PolledData pd) throws RemoteException, NmsPollException, UserTransactionException
	{
		return setPolledDataForNodes(getNodes(type, property, value), pd);
	}

	public boolean setPolledDataForGroup(String group, PolledData pd) throws RemoteException, NmsPollException, UserTransactionException
	{
		return setPolledDataForNodes(null, "groupName", group, pd);
	}

	/** Removes the PolledData of the name from the ManagedObject. */
	public boolean removePolledDataForNode(String node, String pdName) throws UserTransactionException, NmsPollException, RemoteException
	{
		boolean any = false;
		for (Enumeration e = getPolledDataForNode(node).elements(); e.hasMoreElements();)
		{
			PolledData pd = (PolledData) e.nextElement();
			if (pd.getName().equals(pdName)) any |= removePoll(pd, true);
		}
		return any;
	}

	public boolean removePolledDataForNodes(String[] nodes, String pdName) throws RemoteException, NmsPollException, UserTransactionException
	{
		boolean any = false;
		if (nodes != null)
			for (int i = 0; i < nodes.length; i++)
				any |= removePolledDataForNode(nodes[i], pdName);
		return any;
	}

	public boolean removePolledDataForNodes(String type, String property, String value, String pdName) throws RemoteException, NmsPollException, UserTransactionException
	{
		return removePolledDataForNodes(getNodes(type, property, value), pdName);
	}

	public boolean removePolledDataForGroup(String group, String pdName) throws RemoteException, NmsPollException, UserTransactionException
	{
		return removePolledDataForNodes(null, "groupName", group, pdName);
	}

	/** True when the ManagedObject has a PolledData of the name. */
	public boolean getPolledDataConsistent(String node, String pdName) throws RemoteException, UserTransactionException, NmsPollException
	{
		for (Enumeration e = getPolledDataForNode(node).elements(); e.hasMoreElements();)
			if (((PolledData) e.nextElement()).getName().equals(pdName)) return true;
		return false;
	}

	// ---- collected data ----

	/** Stores a collection run: the last values, the threshold checks, the stats rows; then tells the observers. */
	void saveData(CollectedInfo info)
	{
		Vector keys = info.getKeys();
		if (keys == null) return;
		long time = info.getTime();
		begin(-1);
		try
		{
			for (Enumeration e = keys.elements(); e.hasMoreElements();)
			{
				String key = (String) e.nextElement();
				PolledData pd = info.getPolledData(key);
				Vector instances = info.getInstances(key);
				if (info.getErrorMessage(key) != null)
				{
					// a timeout (e.g. a wrong community), an error status or an unreadable value
					NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Could not collect data from ") + pd.getAgent() + " : " + pd.getOid() + " : " + info.getErrorMessage(key), 2);
				}
				if (instances == null)
				{
					pd.updateCurrentSaveCount();
					pd.setLastTimeValue(time);
					comapi.updateLastValues(pd);
					continue;
				}
				for (Enumeration i = instances.elements(); i.hasMoreElements();)
				{
					String instance = (String) i.nextElement();
					Object value = info.getValue(key, instance);
					saveValue(time, value, instance, pd, info);
				}
				comapi.updateLastValues(pd);
			}
			commit();
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail("Exception saving the data " + e.getMessage(), e);
			rollback(e.getMessage());
		}
		notifyPollObservers(info);
	}

	private void saveValue(long time, Object value, String instance, PolledData pd, CollectedInfo info) throws Exception
	{
		boolean numeric = value instanceof Long;
		long lval = numeric ? ((Long) value).longValue() : -1;
		String sval = numeric ? null : String.valueOf(value);
		String oldInstance = pd.getInstance();
		if (!"-1".equals(instance)) pd.setInstance(instance);
		if (numeric)
			pd.checkAgainstThresholds(time, lval);
		else
		{
			if ("STATSDATA%".equals(pd.getStatsDataTableName()))
				pd.setStatsDataTableName("STRINGDATA%");
			pd.checkAgainstThresholds(time, sval);
		}
		pd.setInstance(oldInstance);
		pd.updateCurrentSaveCount();
		pd.setLastTimeValue(time);
		if ((pd.getSave() && pd.getCurrentSaveCount() + 1 == pd.getSavePollCount()) || (pd.getSaveOnThreshold() && pd.getSavePollCount() == -1))
		{
			String insert = (String) insertHash.get(pd.getPolicyName() + pd.getName());
			if (numeric)
				comapi.saveData(time, lval, pd.getId(), instance, pd.getStatsDataTableName(), insert, false);
			else
				comapi.saveData(time, sval, pd.getId(), instance, pd.getStatsDataTableName(), insert, false);
		}
	}

	private void notifyPollObservers(CollectedInfo info)
	{
		for (Enumeration e = info.getKeys().elements(); e.hasMoreElements();)
		{
			String key = (String) e.nextElement();
			Vector obs = (Vector) pollObservers.get(key);
			if (obs == null) continue;
			Vector inst = info.getInstances(key);
			Object value = info.getValue(key, inst == null || inst.isEmpty() ? "-1" : (String) inst.elementAt(0));
			if (value == null) continue;
			for (Object o : obs.toArray())
			{
				PollObserver po = (PollObserver) o;
				try
				{
					if (value instanceof Long) po.dataUpdate(key, info.getTime(), ((Long) value).longValue());
					else po.dataUpdate(key, info.getTime(), value.toString());
				}
				catch (Exception ex)
				{
					obs.removeElement(po);
				}
			}
		}
		Vector targets = new Vector(allPollObservers);
		Vector ag = (Vector) agentObservers.get(info.getAgent() == null ? "" : info.getAgent());
		if (ag != null) targets.addAll(ag);
		for (Enumeration e = targets.elements(); e.hasMoreElements();)
		{
			PollObserver po = (PollObserver) e.nextElement();
			try
			{
				po.dataUpdate(info);
			}
			catch (Exception ex)
			{
				allPollObservers.removeElement(po);
				if (ag != null) ag.removeElement(po);
			}
		}
	}

	private static void addTo(Hashtable table, String key, Object o)
	{
		synchronized (table)
		{
			Vector v = (Vector) table.get(key);
			if (v == null)
			{
				v = new Vector();
				table.put(key, v);
			}
			if (!v.contains(o)) v.addElement(o);
		}
	}

	private static void removeFrom(Hashtable table, String key, Object o)
	{
		synchronized (table)
		{
			Vector v = (Vector) table.get(key);
			if (v == null) return;
			v.removeElement(o);
			if (v.isEmpty()) table.remove(key);
		}
	}

	public void registerForData(String key, PollObserver po) throws RemoteException
	{
		if (key != null && po != null) addTo(pollObservers, key, po);
	}

	public void deregisterForData(String key, PollObserver po) throws RemoteException
	{
		if (key != null) removeFrom(pollObservers, key, po);
	}

	public void registerForAllData(PollObserver po) throws RemoteException
	{
		if (po != null && !allPollObservers.contains(po)) allPollObservers.addElement(po);
	}

	public void deregisterForAllData(PollObserver po) throws RemoteException
	{
		allPollObservers.removeElement(po);
	}

	public void registerForDataFromAgent(String agent, PollObserver po) throws RemoteException
	{
		if (agent != null && po != null) addTo(agentObservers, agent, po);
	}

	public void deregisterForDataFromAgent(String agent, PollObserver po) throws RemoteException
	{
		if (agent != null) removeFrom(agentObservers, agent, po);
	}

	private PolledData needPolledData(String key) throws UserTransactionException, NmsPollException, RemoteException
	{
		PolledData pd = getPolledData(key);
		if (pd == null)
			throw new NmsPollException(NmsUtil.GetString("No such PolledData: ") + key, null);
		return pd;
	}

	/** The stored values {long[] times, long[] values} of the instance between the times. */
	private Vector getData(PolledData pd, String instance, long start, long end) throws UserTransactionException, NmsPollException
	{
		String inst = (instance == null || instance.equals("")) ? "-1" : instance;
		RemotePoller rp = getPoller(pd);
		try
		{
			if (rp != null) return rp.getData(inst, pd, start, end);
			return comapi.getData(pd.getId(), inst, start, end, pd.getStatsDataTableName());
		}
		catch (NmsStorageException | RemoteException e)
		{
			throw pollException(NmsUtil.GetString("Problem in getting the collected data of ") + pd.getKey(), e);
		}
	}

	private Vector getData(PolledData pd, String instance, Date day) throws UserTransactionException, NmsPollException
	{
		String inst = (instance == null || instance.equals("")) ? "-1" : instance;
		RemotePoller rp = getPoller(pd);
		try
		{
			if (rp != null) return rp.getData(inst, pd, day);
			return comapi.getData(pd.getId(), inst, day, pd.getStatsDataTableName());
		}
		catch (NmsStorageException | RemoteException e)
		{
			throw pollException(NmsUtil.GetString("Problem in getting the collected data of ") + pd.getKey(), e);
		}
	}

	private static CollectedData toCollectedData(Vector v)
	{
		if (v == null) return null;
		try
		{
			return new CollectedData(v);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/** The values of the PolledData since the start, a date in the server's default format or milliseconds. */
	public Vector getCollectedData(String key, String start) throws UserTransactionException, NmsPollException, RemoteException
	{
		long from;
		try
		{
			from = Long.parseLong(start.trim());
		}
		catch (Exception e)
		{
			try
			{
				from = DateFormat.getDateTimeInstance().parse(start).getTime();
			}
			catch (Exception pe)
			{
				throw new NmsPollException(NmsUtil.GetString("Invalid start time: ") + start, pe);
			}
		}
		return getCollectedData(key, from);
	}

	public CollectedData getCollectedData(String key, Date day) throws UserTransactionException, NmsPollException, RemoteException
	{
		return toCollectedData(getData(needPolledData(key), "-1", day));
	}

	public Vector getCollectedData(String key, long start, long end) throws UserTransactionException, NmsPollException, RemoteException
	{
		return getData(needPolledData(key), "-1", start, end);
	}

	public Vector getCollectedData(String key, long start) throws UserTransactionException, NmsPollException, RemoteException
	{
		return getCollectedData(key, start, System.currentTimeMillis());
	}

	public CollectedData getCollectedData(String instance, String key, Date day) throws UserTransactionException, NmsPollException, RemoteException
	{
		return toCollectedData(getData(needPolledData(key), instance, day));
	}

	public CollectedData getCollectedData(String instance, String key, long start) throws UserTransactionException, NmsPollException, RemoteException
	{
		return getCollectedData(instance, key, start, System.currentTimeMillis());
	}

	public CollectedData getCollectedData(String instance, String key, long start, long end) throws UserTransactionException, NmsPollException, RemoteException
	{
		return toCollectedData(getData(needPolledData(key), instance, start, end));
	}

	public CollectedData getCollectedValues(String key, long start, long end) throws UserTransactionException, NmsPollException, RemoteException
	{
		return toCollectedData(getCollectedData(key, start, end));
	}

	public CollectedData getCollectedValues(String key, long start) throws UserTransactionException, NmsPollException, RemoteException
	{
		return toCollectedData(getCollectedData(key, start));
	}

	public Vector getInstances(MultiplePolledData mpd) throws UserTransactionException, NmsPollException, RemoteException
	{
		if (mpd == null) return null;
		RemotePoller rp = getPoller(mpd);
		try
		{
			if (rp != null) return rp.getInstances(mpd);
			return comapi.getInstances(mpd.getId(), mpd.getStatsDataTableName());
		}
		catch (NmsStorageException e)
		{
			throw pollException(NmsUtil.GetString("Exception in getting the instances of MultiplePolledData ") + mpd.getKey(), e);
		}
	}

	/** The stats table names that the pollers create and write to, as the server's poll store keeps them. */
	public Vector getTableNames() throws RemoteException
	{
		if (comapi != null && comapi.comtorel != null) return comapi.comtorel.getStatsTableNames();
		Vector names = new Vector();
		names.addElement("STATSDATA%");
		names.addElement("STRINGDATA%");
		return names;
	}

	// ---- scheduler ----

	public void restart() throws RemoteException
	{
		stopDataPoll();
		startDataPoll();
	}

	public void stopAll() throws RemoteException
	{
		stopDataPoll();
		if (reportTimer != null) reportTimer.cancel();
	}

	public void savePollState() throws RemoteException
	{
		comapi.saveShutDownTime(new Date());
	}

	public boolean startDataPoll() throws RemoteException
	{
		RunPoll.initializeScheduler();
		RunPoll.startScheduler();
		return true;
	}

	public boolean stopDataPoll() throws RemoteException
	{
		return RunPoll.stopScheduler();
	}

	/** A poll period changed: a shorter one than the query interval makes the scheduler query as often. */
	void updateDataCollectionQueryInterval(long periodSecs, boolean force)
	{
		long ms = periodSecs * 1000L;
		if (force || (ms > 0 && ms < RunPoll.DATA_COLLECTION_QUERY_INTERVAL))
		{
			RunPoll.DATA_COLLECTION_QUERY_INTERVAL = ms;
			if (useJDBC) RunPoll.setQueryInterval(ms);
		}
	}

	public void setDebugMode(boolean flag) throws RemoteException
	{
		DataCollectionConstants.DEBUGGING_MODE = flag;
	}

	// ---- remote pollers ----

	private RemotePoller getPoller(PolledData pd)
	{
		String name = pd.getPollerName();
		return (name == null || name.equals("")) ? null : (RemotePoller) pollers.get(name);
	}

	private void pollerUnreachable(String name, Exception e)
	{
		NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Poller not reachable, removed: ") + name, e);
		pollers.remove(name);
	}

	private void informPoller(PolledData pd, String op)
	{
		RemotePoller rp = getPoller(pd);
		if (rp == null) return;
		try
		{
			rp.updatePollerAboutPoll(pd, op);
		}
		catch (RemoteException e)
		{
			pollerUnreachable(pd.getPollerName(), e);
		}
	}

	/** The PolledData this server collects itself: those of no registered Poller. */
	Vector checkForPollerForPd(Vector pds)
	{
		Vector local = new Vector();
		for (Enumeration e = pds.elements(); e.hasMoreElements();)
		{
			PolledData pd = (PolledData) e.nextElement();
			if (pd != null && getPoller(pd) == null) local.addElement(pd);
		}
		return local;
	}

	public boolean registerPoller(RemotePoller rp, String name) throws RemoteException
	{
		if (rp == null || name == null) return false;
		pollers.put(name, rp);
		Hashtable ph = initializer.getProviderHash();
		Hashtable classes = new Hashtable();
		if (ph != null)
		for (Enumeration e = ph.keys(); e.hasMoreElements();)
		{
			Object k = e.nextElement();
			classes.put(k, ph.get(k).getClass().getName());
		}
		rp.updatePollerWithProviderHash(classes);
		rp.updateAboutInsertHash(insertHash);
		rp.updateAboutThresholdObjects(PollInitializer.getAllThresholdObjects());
		rp.updateAboutPollingPolicies(ThresholdUtil.policyOidThreshHash);
		return true;
	}

	public Vector fetchPollerSpecificPolldata(String pollerName) throws RemoteException
	{
		Properties p = new Properties();
		p.put("pollerName", pollerName);
		Vector pds = new Vector();
		try
		{
			for (Enumeration e = names(p).elements(); e.hasMoreElements();)
			{
				PolledData pd = getPolledData((String) e.nextElement());
				if (pd != null) pds.addElement(pd);
			}
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in getting the PolledData of the poller ") + pollerName, e);
		}
		return pds;
	}

	public Vector getActivePollers() throws RemoteException
	{
		return new Vector(pollers.keySet());
	}

	public boolean isPollerActive(String name) throws RemoteException
	{
		RemotePoller rp = (name == null) ? null : (RemotePoller) pollers.get(name);
		if (rp == null) return false;
		try
		{
			rp.getName();
			return true;
		}
		catch (RemoteException e)
		{
			pollerUnreachable(name, e);
			return false;
		}
	}

	public void shutDownPoller(String name) throws RemoteException
	{
		RemotePoller rp = (name == null) ? null : (RemotePoller) pollers.remove(name);
		if (rp != null) rp.shutDown();
	}

	public void shutDownAllPollers() throws RemoteException
	{
		for (Object name : new Vector(pollers.keySet()))
		{
			try
			{
				shutDownPoller((String) name);
			}
			catch (RemoteException e)
			{
				NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Could not shut down the poller ") + name, e);
			}
		}
	}

	void intimatePollerAboutPolicyDeletion(String policyName)
	{
		for (Object name : new Vector(pollers.keySet()))
		{
			try
			{
				((RemotePoller) pollers.get(name)).removePolicyFromHash(policyName);
			}
			catch (Exception e)
			{
				pollerUnreachable((String) name, e);
			}
		}
	}

	void updatePollerAboutPollingPolicies(Hashtable policies)
	{
		for (Object name : new Vector(pollers.keySet()))
		{
			try
			{
				((RemotePoller) pollers.get(name)).updateAboutPollingPolicies(policies);
			}
			catch (Exception e)
			{
				pollerUnreachable((String) name, e);
			}
		}
	}

	void updatePollerAboutThresholdObjects(Vector thresholds)
	{
		for (Object name : new Vector(pollers.keySet()))
		{
			try
			{
				((RemotePoller) pollers.get(name)).updateAboutThresholdObjects(thresholds);
			}
			catch (Exception e)
			{
				pollerUnreachable((String) name, e);
			}
		}
	}

	// ---- thresholds, policies, filters, providers ----

	public boolean addThresholdObject(ThresholdObject to) throws UserTransactionException, NmsPollException, RemoteException
	{
		if (to == null) return false;
		return initializer.checkAndAddThresholdObject(to.getProperties(), true);
	}

	public boolean modifyThresholdObject(ThresholdObject to) throws UserTransactionException, NmsPollException, RemoteException
	{
		return initializer.modifyThresholdObject(to);
	}

	public boolean deleteThresholdObject(String name) throws UserTransactionException, NmsPollException, RemoteException
	{
		return initializer.deleteThresholdObject(name);
	}

	public Vector getAllThresholdObjects() throws RemoteException
	{
		return new Vector(PollInitializer.getAllThresholdObjects());
	}

	public Hashtable getThreshHashOfOid() throws RemoteException
	{
		return ThresholdUtil.policyOidThreshHash;
	}

	private static NmsPollException wrap(Exception e)
	{
		return (e instanceof NmsPollException) ? (NmsPollException) e : new NmsPollException(e.getMessage(), e);
	}

	public void addPollingObject(PollingObject po, boolean addPolls) throws UserTransactionException, NmsPollException, RemoteException
	{
		try
		{
			initializer.addPollingObject(po, addPolls, true);
		}
		catch (UserTransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
		notifyUnitObservers(POLL_ADDED, po);
	}

	public void modifyPollingObject(PollingObject po, boolean modPolls) throws UserTransactionException, NmsPollException, RemoteException
	{
		try
		{
			initializer.modifyPollingObject(po, modPolls);
		}
		catch (UserTransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
		notifyUnitObservers(POLL_MODIFIED, po);
	}

	public void modifyPropForPollingObject(String name, Properties props, boolean modPolls) throws UserTransactionException, NmsPollException, RemoteException
	{
		try
		{
			initializer.modifyPropForPollingObject(name, props, modPolls);
		}
		catch (UserTransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
	}

	public void deletePropForPollingObject(String name, String column) throws UserTransactionException, NmsPollException, RemoteException
	{
		try
		{
			initializer.deletePropForPollingObject(name, column);
		}
		catch (UserTransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
	}

	public void deletePollingObject(String name) throws UserTransactionException, NmsPollException, RemoteException
	{
		PollingObject po = getPollingObject(name);
		try
		{
			initializer.deletePollingObject(name);
		}
		catch (UserTransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
		if (po != null) notifyUnitObservers(POLL_DELETED, po);
	}

	public PollingObject getPollingObject(String name) throws RemoteException, NmsPollException
	{
		for (Enumeration e = getPollingObjects().elements(); e.hasMoreElements();)
		{
			PollingObject po = (PollingObject) e.nextElement();
			if (po.getName().equals(name)) return po;
		}
		return null;
	}

	public Vector getPollingObjects() throws RemoteException, NmsPollException
	{
		try
		{
			return initializer.getPollingObjects();
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
	}

	public void setPollingObjectStatus(String name, boolean status) throws UserTransactionException, NmsPollException, RemoteException
	{
		try
		{
			initializer.setPollingObjectStatus(name, status);
		}
		catch (UserTransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
	}

	public boolean getPollingObjectStatus(String name) throws RemoteException, NmsPollException
	{
		return initializer.getPollingObjectStatus(name);
	}

	public void addPollFilter(String className) throws UserTransactionException, NmsPollException
	{
		try
		{
			initializer.addPollFilter(className);
		}
		catch (UserTransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
	}

	public void deletePollFilter(String className) throws UserTransactionException, NmsPollException
	{
		try
		{
			initializer.deletePollFilter(className);
		}
		catch (UserTransactionException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw wrap(e);
		}
	}

	public void addProtocolProvider(String protocol, ProtocolProvider provider) throws UserTransactionException, NmsPollException, RemoteException
	{
		initializer.addProvider(protocol, provider);
		setProviders();
	}

	public void deleteProtocolProvider(String protocol) throws UserTransactionException, NmsPollException, RemoteException
	{
		initializer.deleteProvider(protocol);
		setProviders();
	}

	// ---- reports ----

	public void addReport(ReportObject rep) throws UserTransactionException, NmsPollException, RemoteException
	{
		try
		{
			relReport.addReportObject(rep);
		}
		catch (NmsStorageException e)
		{
			throw pollException("", e);
		}
	}

	public void deleteReport(String name) throws UserTransactionException, NmsPollException, RemoteException
	{
		TimerTask t = (TimerTask) reportTasks.remove(name);
		if (t != null) t.cancel();
		try
		{
			relReport.deleteReportObject(name);
		}
		catch (NmsStorageException e)
		{
			throw pollException("", e);
		}
	}

	/** Runs the report class (a Runnable) every interval milliseconds, the first time one interval from now. */
	public synchronized void scheduleReport(final String name, long interval) throws UserTransactionException, NmsPollException, RemoteException
	{
		if (name == null || interval <= 0)
			throw new NmsPollException(NmsUtil.GetString("Invalid report schedule for ") + name, null);
		final Runnable report;
		try
		{
			report = (Runnable) Class.forName(name).getDeclaredConstructor().newInstance();
		}
		catch (Exception e)
		{
			throw pollException(NmsUtil.GetString("Cannot instantiate the report class ") + name, e);
		}
		if (reportTimer == null) reportTimer = new Timer("PollReports", true);
		TimerTask old = (TimerTask) reportTasks.remove(name);
		if (old != null) old.cancel();
		TimerTask task = new TimerTask()
		{
			public void run()
			{
				try
				{
					report.run();
					comapi.saveReportLastRunTime(new Date());
				}
				catch (Exception e)
				{
					NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Problem in running the report ") + name, e);
				}
			}
		};
		reportTasks.put(name, task);
		reportTimer.scheduleAtFixedRate(task, interval, interval);
	}

	// ---- unit observers ----

	public void register(PollUnitObserver puo) throws RemoteException, NmsPollException
	{
		if (puo != null && !unitObservers.contains(puo)) unitObservers.addElement(puo);
	}

	public void deRegister(PollUnitObserver puo) throws RemoteException, NmsPollException
	{
		unitObservers.removeElement(puo);
	}

	private void notifyUnitObservers(int type, Object o)
	{
		for (Object x : unitObservers.toArray())
		{
			PollUnitObserver puo = (PollUnitObserver) x;
			try
			{
				if (o instanceof PolledData) puo.update(type, (PolledData) o);
				else puo.update(type, (PollingObject) o);
			}
			catch (Exception e)
			{
				unitObservers.removeElement(puo);
			}
		}
	}

	private void notifyUnitObservers(Vector changes)
	{
		if (changes.isEmpty()) return;
		for (Object x : unitObservers.toArray())
		{
			PollUnitObserver puo = (PollUnitObserver) x;
			try
			{
				puo.update(changes);
			}
			catch (Exception e)
			{
				unitObservers.removeElement(puo);
			}
		}
	}

	// ---- schema ----

	public void addCreateSchema(String schemaName, String table) throws UserTransactionException, NmsStorageException, RemoteException
	{
		comapi.addCreateSchema(schemaName, table);
	}

	public String getCreateSchema(String schemaName) throws RemoteException
	{
		return comapi.getCreateSchema(schemaName);
	}

	public void createTable(String table) throws UserTransactionException, NmsStorageException, RemoteException
	{
		comapi.createTable(table);
	}

	// ---- locks ----

	public PolledData checkOut(String name) throws UserTransactionException, NmsPollException, RemoteException
	{
		return checkOut(name, 2);
	}

	/** The PolledData, locked for writing (mode 2) or reading (1) by the calling thread. */
	public PolledData checkOut(String name, int mode) throws UserTransactionException, NmsPollException, RemoteException
	{
		PolledData pd = needPolledData(name);
		return lock(pd, mode, mode);
	}

	/** As checkOut, but null when another holder has the PolledData locked. */
	public PolledData checkOutIfAvailable(String name) throws UserTransactionException, NmsPollException, RemoteException
	{
		synchronized (locks)
		{
			Object[] l = (Object[]) locks.get(name);
			if (l != null && l[0] != Thread.currentThread()) return null;
			return checkOut(name);
		}
	}

	public PolledData lock(PolledData pd, int readOrWrite, int permission) throws RemoteException, NmsPollException
	{
		if (pd == null) return null;
		synchronized (locks)
		{
			Object[] l = (Object[]) locks.get(pd.getKey());
			if (l != null && l[0] != Thread.currentThread() && (((Integer) l[1]).intValue() == 2 || readOrWrite == 2))
				throw new NmsPollException(NmsUtil.GetString("PolledData is locked: ") + pd.getKey(), null);
			int readers = 1;
			if (l != null && readOrWrite == 1 && ((Integer) l[1]).intValue() == 1)
				readers = ((Integer) l[2]).intValue() + (l[0] == Thread.currentThread() ? 0 : 1);
			locks.put(pd.getKey(), new Object[] { Thread.currentThread(), Integer.valueOf(readOrWrite), Integer.valueOf(readers) });
			pd.setLockId(Thread.currentThread().getName());
		}
		return pd;
	}

	public void unlock(PolledData pd) throws RemoteException, NmsPollException
	{
		if (pd == null) return;
		synchronized (locks)
		{
			Object[] l = (Object[]) locks.get(pd.getKey());
			int readers = (l == null) ? 0 : ((Integer) l[2]).intValue();
			if (readers > 1) locks.put(pd.getKey(), new Object[] { l[0], l[1], Integer.valueOf(readers - 1) });
			else locks.remove(pd.getKey());
		}
		pd.setLockId(null);
	}

	public boolean checkWritePermission(PolledData pd) throws RemoteException, NmsPollException
	{
		Object[] l = (pd == null) ? null : (Object[]) locks.get(pd.getKey());
		return l == null || (l[0] == Thread.currentThread() && ((Integer) l[1]).intValue() == 2);
	}

	/** 0 when not locked, 1 for a read lock, 2 for a write lock. */
	public int getCurrentLockType(PolledData pd) throws RemoteException, NmsPollException
	{
		Object[] l = (pd == null) ? null : (Object[]) locks.get(pd.getKey());
		return l == null ? 0 : ((Integer) l[1]).intValue();
	}

	public void clearLockForObject(String name, int permission) throws UserTransactionException, NmsPollException, RemoteException
	{
		if (name != null) locks.remove(name);
	}
}
