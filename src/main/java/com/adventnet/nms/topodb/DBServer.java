/*
 * Starts the topology back end: callMain reads startup settings from server parameters into static
 * fields, then runs run on the same thread. run builds the storage layer, the TopoDB published as
 * "TopoAPI", the subscriber list server, the discovery filter list and a DiscoveryAPI with one
 * discovery client. It then waits until every module in NmsUtil.runProcessModules reports it is
 * initialized, sets up the notification registry and status polling, and initializes discovery.
 * The remaining methods start, stop and resume per-network NetWatcher threads through the shared
 * DiscoveryAPI, forward subscriber calls to the list server, and tear things down in shutDown.
 */
package com.adventnet.nms.topodb;

import com.adventnet.management.log.SystemUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.netwatch.DiscoveryAPI;
import com.adventnet.nms.netwatch.DiscoveryClient;
import com.adventnet.nms.netwatch.NetWatcher;
import com.adventnet.nms.poll.StatusPolling;
import com.adventnet.nms.store.NmsStorageException;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.nms.util.RunProcessInterface;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TooManyListenersException;
import java.util.Vector;

public class DBServer implements Runnable,RunProcessInterface
{
    public static Hashtable userTesters = new Hashtable();
    /**
     * Set only by run; getDB hands it to the TopoDB as its connection, so run must build it first.
     */
    public static transient CommonTopoAPI
    comapi = null;
	public static boolean manage_other_networks = false;
	public static boolean discover_other_networks = false;
    public static boolean discover_bc_resp_ips = false;
    public static String enableSPForRelations = "NONE";
    public static boolean stop_bc_for_networks = false;
    public static boolean user_discovery_only = false;
/**
 * Returned by isInitialized to modules that wait on this one; set true when setup ends, both on
 * success and in run's outer catch.
 */
static private boolean initialized = false;
static private boolean useJDBC = true;
/**
 * Stays 0 when TOPO_OBJECTS_IN_MEMORY is absent or not an integer, and is passed unchanged to the
 * CommonTopoAPI constructor.
 */
static transient int MANAGED_OBJECTS_IN_MEMORY;
static transient String lockClass ;
static transient boolean createOwnerNameTable = false;
static transient boolean suppressInfoEvents = false;
static transient boolean enableParentSP = false;
/**
 * Default of 2 is copied into TopoDB.LOCK_TIMEOUT by run; values below -1 are rejected in
 * callMain.
 */
static private int lockTimeout = 2;

public void callMain(String args[])
{	
	NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Main called : DBServer"), 3 );
    String argArray[] = { "TOPO_OBJECTS_IN_MEMORY", "LOCK_CLASS" ,"LOCK_TIMEOUT", "TOPO_JDBC", "MANAGE_OTHER_NETWORKS" , "CREATE_OWNERNAME_TABLE","SUPPRESS_INFO_EVENTS" , "ENABLE_SP_FOR_IFC_PARENTS", "DISCOVER_OTHER_NETWORKS", "DISCOVER_BC_RESP_IPS", "STOP_BC_FOR_NETWORKS", "ENABLE_SP_FOR_MO_RELATIONS", "USER_DISCOVERY_ONLY" };
    // Every slot starts null, so each setting below is looked up by name with NmsUtil.getParameter
    // before it is tested.
    String argVals[] = { null , null ,null ,
                               null,null,null,null,null,null,null,null,null,null};
	 
	try
    {
        if (argVals[0] == null)
            argVals[0] = NmsUtil.getParameter("TOPO_OBJECTS_IN_MEMORY");
        // A non-numeric value makes parseInt throw; the catch logs it and the field keeps its
        // earlier value.
        if (argVals[0] != null)
        MANAGED_OBJECTS_IN_MEMORY = Integer.parseInt(argVals[0]);
    }
    catch (Exception e)
    {
	NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Invalid integer argument:")+e, 2);
    }
	
	try
    {
        if (argVals[1] == null)
            argVals[1] = NmsUtil.getParameter("LOCK_CLASS");
        if (argVals[1] != null)
        lockClass = argVals[1];
    }
    catch (Exception e)
    {
	NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Invalid integer argument:")+e, 2);
    }
    
    try
    {
        if (argVals[2] != null)
        {
            lockTimeout = Integer.parseInt(argVals[2]);
            // -1 and any larger value are kept; -5, for example, is logged and replaced by 2.
            if (lockTimeout < -1)
            {
                NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Invalid integer value for LOCK_TIMEOUT:" + lockTimeout), 2);
                lockTimeout = 2;
            }
        }
    }
    catch (Exception e)
    {
        NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Invalid integer argument:") + e, 2);
    }
	
    // TOPO_JDBC is read into argVals[3]; only the exact lowercase "false" turns useJDBC off.
    if (argVals[3] == null)
            argVals[3] = NmsUtil.getParameter("TOPO_JDBC");
    if (argVals[3] != null && argVals[3].equals("false"))
            useJDBC = false;
    if (argVals[4] == null)
            argVals[4] = NmsUtil.getParameter("MANAGE_OTHER_NETWORKS");
    // Only the exact string "true" sets these flags; any other value, or none, leaves them as they
    // were, and nothing here sets them back to false.
    if (argVals[4] != null && argVals[4].equals("true"))
            manage_other_networks = true;
	if (argVals[5] == null)
            argVals[5] = NmsUtil.getParameter("CREATE_OWNERNAME_TABLE");
	if (argVals[5] != null && argVals[5].equals("true"))
			createOwnerNameTable = true;
	if (argVals[6] == null)
            argVals[6] = NmsUtil.getParameter("SUPPRESS_INFO_EVENTS");
	if (argVals[6] != null && argVals[6].equals("true"))
			suppressInfoEvents = true;
	if (argVals[7] == null)
            argVals[7] = NmsUtil.getParameter("ENABLE_SP_FOR_IFC_PARENTS");
	if (argVals[7] != null && argVals[7].equals("true"))
			enableParentSP = true;
	if (argVals[8] == null)
            argVals[8] = NmsUtil.getParameter("DISCOVER_OTHER_NETWORKS");
	if (argVals[8] != null && argVals[8].equals("true"))
			discover_other_networks = true;
	if (argVals[9] == null)
            argVals[9] = NmsUtil.getParameter("DISCOVER_BC_RESP_IPS");
	if (argVals[9] != null && argVals[9].equals("true"))
			discover_bc_resp_ips = true;
	if (argVals[10] == null)
            argVals[10] = NmsUtil.getParameter("STOP_BC_FOR_NETWORKS");
	if (argVals[10] != null && argVals[10].equals("true"))
			stop_bc_for_networks = true;
	// Any value other than exactly "MAX" or "LATEST", null included, leaves the mode at "NONE".
	if((argVals[11] != null) && (argVals[11].equals("MAX")))
			 enableSPForRelations = "MAX";
	else if((argVals[11] != null) && (argVals[11].equals("LATEST")))
			enableSPForRelations = "LATEST";
	else
			enableSPForRelations = "NONE";
	if (argVals[12] == null)
            argVals[12] = NmsUtil.getParameter("USER_DISCOVERY_ONLY");
	if (argVals[12] != null && argVals[12].equals("true"))
			user_discovery_only = true;
	
	// run executes on the caller's thread, so callMain returns only after the whole startup,
	// including the wait for other modules, is done.
	run();
}

public boolean isInitialized()
{
	return initialized;
}


public static void main(String arg[])
{
    DBServer ds = new DBServer();
	ds.callMain(arg);
}

Hashtable netwatchers = new Hashtable();
public static TopoDB topodb = null;
public static FoundFilterList filterList;
/**
 * Static, so the netwatch methods of any DBServer instance share this one DiscoveryAPI created in
 * run.
 */
static DiscoveryAPI api;
public static transient TopoNotificationRegistry notreg = null;
private transient ListServerMain lsMain = null;
    public void run() 
    {
    
        try {
            if (useJDBC)
                comapi = new CommonTopoAPI(
                        MANAGED_OBJECTS_IN_MEMORY, true);
            else
                comapi = new CommonTopoAPI(
                        MANAGED_OBJECTS_IN_MEMORY, false);
        } catch (NmsStorageException nse) {
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("TopoAPI err: ") + nse.getMessage(), nse);
			SystemUtil.cout.println();
			SystemUtil.cout.println();
			SystemUtil.cout.println(
				NmsUtil.GetString("Error in initializing relational classes in Topology Module. Please refer the log files for more details"));
	        NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Error in initializing relational classes in Topology Module."), nse);
			SystemUtil.cout.println();
			SystemUtil.cout.println(NmsUtil.GetString("Aborting Server Startup ..."));
	        NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Aborting Server Startup ..."), nse);
			try
			{
				// abortServer is asked to stop the server; a failure there is only printed.
				ShutDownAPIImpl.getInstance().abortServer();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
        }
        try {
            topodb = getDB();
            topodb.dbsvr = this;
            NmsUtil.setAPI("TopoAPI",topodb);
			// Set before setDBStore so the store is configured with the timeout read from
			// LOCK_TIMEOUT.
			TopoDB.LOCK_TIMEOUT = lockTimeout;
            topodb.setDBStore();
            // The storage layer shares the special key table that the new TopoDB holds.
            comapi.specialTable = topodb.specialKeyTable;
			lsMain = new ListServerMain();
			filterList = new FoundFilterList(PureUtils.rootDir + "/conf/discovery.filters"); //NO I18N
			api = new DiscoveryAPI();          
            api.discover_bc_resp_ips = discover_bc_resp_ips;
            api.stopBroadcast = stop_bc_for_networks;
			DiscoveryClient dc = new DiscoveryClientImpl();
			try
			{
				// If the API already has its limit of listeners, the failure is logged and startup
				// continues without this client.
				api.addDiscoveryClient(dc);
			}
			catch(TooManyListenersException tml)
			{
				NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in adding discovery client"),tml);
			}

       		// Marked initialized before waiting on other modules, so modules that in turn wait on
       		// this one can see it ready and the waits do not block each other.
       		initialized = true;
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Module TOPO (BE) Initialised."), 3);
            // wait until all the other modules have been initialized
            while(true)
            {
				// Until the module framework reports startup, the loop polls every 100 ms.
				if(NmsUtil.webNMSModulesStarted)
				{
                	boolean notComplete = false;
                	Enumeration e = NmsUtil.runProcessModules.keys();
                	// The scan stops at the first module not yet initialized, sleeps one second
                	// and restarts from the first key; the outer loop ends only after a full pass
                	// finds all of them ready.
                	while(e.hasMoreElements())
                	{
                    	String key = (String)e.nextElement();
                    	RunProcessInterface rpi = (RunProcessInterface)NmsUtil.runProcessModules.get(key);
                    	if(!rpi.isInitialized())
                    	{
                        	notComplete = true;
                        	try
                        	{
                            	Thread.sleep(1000);
                        	}
                        	catch(Exception ee)
                        	{
                        	}
                        	break;
                    	}
                	}//while
                	if(!notComplete) 
					{
                    	break;
					}
				}
				else
				{
					try
					{
						Thread.sleep(100);
					}
					catch(Exception ee)
					{
					}
				}
            }//while
			// A registry already registered under "TopoNotificationRegistry" is reused; otherwise
			// a new one is created, and initialize is called in both cases.
			notreg =  (TopoNotificationRegistry)NmsUtil.getAPI("TopoNotificationRegistry");
			if(notreg==null)
					notreg = new TopoNotificationRegistry();
			notreg.initialize();
			// status polls of the stored objects (on a warm start) and of those added from now on
			topodb.statusPolling = new StatusPolling(topodb);

		// True when the database already holds managed objects; otherwise initializeDB sets it
		// true after starting discovery.
		topodb.initialized = comapi.isAnyManagedObjectPresent();
        if(topodb.initialized)
        {
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Starting netwatch for the networks in database ")+new Date(), 1);
			Vector ipv6InterfacesList = new Vector();

			/*The init() of DiscoveryAPI should be called before the ipv6Discovery is started. */
			api.init();
			// An empty list is passed, so no IPv6 interfaces are supplied here.
			api.initIPV6Discovery(ipv6InterfacesList);
        }
        else 
        {
            initializeDB();
         }
         
		}
		catch(Exception e)
        {
			//above messages are already being logged. so, logging here only for the cause e.
			NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("TopoAPI err: ") + e.getMessage(), 2);
            NmsLogMgr.TOPOERR.fail("", e);
			// Set even on failure so modules waiting on isInitialized are not held back.
			initialized = true;
        }
        
    }

    /**
     * Starts discovery when no managed objects are stored yet, in the same init order as run's
     * other branch, then marks the TopoDB initialized.
     */
    void initializeDB()
    {
		NmsLogMgr.TOPOUSER.log(NmsUtil.GetString("Initializing Managed Objects database from seed file"), 3);
		api.init();
		api.initIPV6Discovery(new Vector());
		DiscoveryAPI.println(NmsUtil.GetString("Discovery module initialised"));
		topodb.initialized = true;
    }
	
    /**
     * Passes a null discovered set on to the fuller overload.
     */
    synchronized void startNetWatch(String net, String netmask, Vector ipList,String domainName)
    {
       startNetWatch(net, netmask, ipList, null, domainName);
    }
    
    /**
     * Passes true as the network-addition status flag.
     */
    synchronized void startNetWatch(String net, String netmask, Vector ipList,
        Vector discoveredIPSet, String domainName)
    {
       startNetWatch(net, netmask, ipList, discoveredIPSet, true, domainName);
    }

    /**
     * Synchronized so two callers for the same network cannot both pass the existing-watcher check
     * and start two watchers.
     */
    synchronized void startNetWatch(String net, String netmask, Vector ipList, Vector discoveredIPSet, boolean bool, String domainName)
    {
	// Addresses containing ':' are treated as IPv6 and return without starting anything.
	if (net.contains(":")) {
		// For now not doing anything for the IPv6 address
		return;
	}
	
	boolean discover = true;
	try
	{
	    String discoverValue  = api.getDiscoveryParameters().getProperty("DISCOVER");
	    // Boolean.valueOf is true only for "true" in any letter case; a missing property yields
	    // false and no watcher starts, while an exception during the lookup leaves discover true.
	    discover = Boolean.valueOf(discoverValue).booleanValue();
	}
	catch(RemoteException re)
	{
	    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in getting discovery parameters"),re);
	}
	catch(Exception e)
	{
	    NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in getting discovery parameters"),e);
	}
	if(discover == false)
	{
	    return;
	}
	// A watcher already registered for this network is left as it is, so repeated calls are
	// harmless.
	NetWatcher nwReused = api.getNetWatcher(net);
	if(nwReused != null)
	{
	    return;
	}
	    NetWatcher nw = new NetWatcher( api, net , netmask, domainName);
            // The flag is set before init and start so the watcher has it from its first run.
            nw.networkAdditionStatusFlag = bool;
	    nw.init(ipList, discoveredIPSet);
	    nw.start();
    }

    /**
     * Stops the network's watcher and removes it from the DiscoveryAPI, so a later startNetWatch
     * or startDiscovery builds a fresh one.
     */
    void stopNetWatch(String net, boolean changeDiscoveryStatus)
    {
	if (net.contains(":")) {
		// For now not doing anything for the IPv6 address
		return;
	}
	
	NetWatcher remNw = api.getNetWatcher(net);
	if(remNw == null)
	{
	    return;
	}
	remNw.stop();
	api.removeNetWatcher(remNw);
	// When asked, the watcher's client is told discovery stopped part way; a missing client is
	// skipped and a RemoteException is only logged.
	if(changeDiscoveryStatus)
	{
	    try
	    {
		if(remNw.getNetWatcherClient()!=null)
		{
		    remNw.getNetWatcherClient().discoveryStoppedInBetween(remNw);
		}
	    }
	    catch(RemoteException rex)
	    {
		NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in updating discoveryStatus for network"),rex);
	    }
	}
	
    }
    /**
     * Stops the watcher but leaves it registered, so startDiscovery can restart the same object.
     */
    void stopDiscovery(String net)
    {
	if (net.contains(":")) {
		// For now not doing anything for the IPv6 address
		return;
	}
	
	NetWatcher remNw = api.getNetWatcher(net);
	if(remNw == null)
	{
	    return;
	}
	remNw.stop();
    }
    /**
     * Restarts a registered watcher in place, or creates one through startNetWatch with a null
     * discovered set when none exists.
     */
    void startDiscovery(String net, String mask, Vector known,String domainName)
    {
	if (net.contains(":")) {
		// For now not doing anything for the IPv6 address
		return;
	}
	NetWatcher remNw = api.getNetWatcher(net);
	if(remNw == null)
	{
	    startNetWatch(net, mask, known, domainName);
	}
	else
	{
	    remNw.start();
	}
    }

    /**
     * The lock class name is set before the connection, and transient fields are set up last, once
     * the connection is in place.
     */
    TopoDB getDB() throws java.rmi.RemoteException
    {
	TopoDB db = new TopoDB();
	db.lockClassName = lockClass;
	db.setDBConn(comapi);
	db.initializeTransientFields();
	return db;
    }

	void error(Exception e)
	{
		NmsLogMgr.TOPOERR.log(NmsUtil.GetString("DBServer Error: ") + e, 2);
        NmsLogMgr.TOPOERR.fail("", e);
	}

	 /**
	  * Clears initialized first so waiting modules see the topology module as down; a failure
	  * saving state is logged and cleanup still runs.
	  */
	 public void shutDown()
	 {
		try
		{
			initialized = false;
			topodb.saveTopoDBState();
		}
		catch(RemoteException e)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in saveTopoDBState: ") + e, null);	
		}
		try
		{
			api.cleanUp();
			topodb.sping.cleanUp();
			NmsUtil.unbindObjectFromRegistry("TopoAPI");
			topodb.topo2FaultIfc = null;
			// Waits for the notification thread to end before shutDown returns.
			notreg.notifyRegThread.join();
		}
		catch(Exception e)
		{
			NmsLogMgr.TOPOERR.fail(NmsUtil.GetString("Exception in unbinding TopoAPI : ") + e, null);
		}
	 }

         /**
          * Delegates to the list server created in run and returns its result.
          */
         boolean addTopoSubscriber(TopoSubscriber toposbs, String containerObjectName) throws RemoteException
         {
		  boolean status = false;
		  status = lsMain.addTopoSubscriber(toposbs, containerObjectName);
		  return (status);
         }

         public boolean removeTopoSubscriber(TopoSubscriber toposbs) throws RemoteException
         {
		  boolean status = false;
		  status = lsMain.removeTopoSubscriber(toposbs);
		  return (status);
         }

         /** Hands a topology change on to the subscribers of the containers that hold the object. */
         void notifyTopoSubscribers(String notType, ManagedObject obj)
         {
		  // The list server exists only after run has created it; before that, notifications are
		  // dropped.
		  if (lsMain != null)
		  {
		      lsMain.notifySubscribers(notType, obj);
		  }
         }

}
