package com.adventnet.nms.poll;

import com.adventnet.nms.store.relational.PollToRelationalAPI;
import com.adventnet.nms.util.NmsLogMgr;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtilsBE;
import com.adventnet.nms.util.RunProcessInterface;
import java.util.Date;

/**
 * The data collection (poll) module: opens the poll store, starts the poll manager (PollAPI),
 * whose PollInitializer reads Polling.conf, Threshold.conf and Polling.filters and adds the polls
 * of the ManagedObjects, then starts the data collection scheduler.
 * Arguments (name value pairs; a missing one is read from serverparameters.conf):
 * POLL_JDBC, DATA_COLLECTION_QUERY_INTERVAL (ms), DATA_COLLECTION_STARTUP_DELAY (s),
 * STATUS_POLL_DELAY (s), SNMP_TIMEOUT (s), DATA_COLLECTION_SNMP_RETRIES, ENABLE_SECURITY,
 * ENABLE_ACTIVE, POLLING_POLICY_CUSTOMIZER, DEBUG.
 */
public class Collector implements RunProcessInterface
{
	public static transient PollMgr pollmgr = null;
	static transient CommonPollAPI comapi = null;
	public static transient PollToRelationalAPI porelapi = null;

	/** False while the module starts and after it stops: collections in flight then drop their results. */
	public static volatile boolean isInitialized = false;
	static long DATA_COLLECTION_STARTUP_DELAY = 0;
	static int STATUS_POLL_DELAY = -1;
	static String POLLING_POLICY_CUSTOMIZER = null;
	static boolean enableActive = false;
	/** The date of the poll store's current per-day stats tables. */
	public static Date currentDate = new Date();

	private static boolean useJDBC = true;
	private static int snmpTimeout = 5;
	private static int snmpRetries = 0;

	static void setInitialized(boolean b)
	{
		isInitialized = b;
	}

	public boolean isInitialized()
	{
		return isInitialized;
	}

	/**
	 * Looks the name up, ignoring case, among name value pairs of the arguments. A name in the
	 * last place has no value and is not matched. A name not given is read through
	 * NmsUtil.getParameter.
	 */
	private static String getArg(String[] args, String name)
	{
		if (args != null)
		{
			for (int i = 0; i + 1 < args.length; i++)
			{
				if (name.equalsIgnoreCase(args[i]))
					return args[i + 1];
			}
		}
		return NmsUtil.getParameter(name);
	}

	public void callMain(String[] args)
	{
		NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Main called : Collector"), 3);
		String s = getArg(args, "POLL_JDBC");
		// JDBC is on unless the argument is "false" in any case. A missing argument also means
		// JDBC.
		useJDBC = (s == null) || !s.equalsIgnoreCase("false");
		// One try covers all the numeric arguments. A bad number skips the ones after it, which
		// keep their defaults, while the ones already parsed stay set.
		try
		{
			s = getArg(args, "DATA_COLLECTION_QUERY_INTERVAL");
			if (s != null) RunPoll.DATA_COLLECTION_QUERY_INTERVAL = Long.parseLong(s.trim());
			s = getArg(args, "DATA_COLLECTION_STARTUP_DELAY");
			if (s != null) DATA_COLLECTION_STARTUP_DELAY = Long.parseLong(s.trim());
			s = getArg(args, "STATUS_POLL_DELAY");
			if (s != null) STATUS_POLL_DELAY = Integer.parseInt(s.trim());
			s = getArg(args, "SNMP_TIMEOUT");
			if (s != null) snmpTimeout = Integer.parseInt(s.trim());
			s = getArg(args, "DATA_COLLECTION_SNMP_RETRIES");
			// A negative retry count is ignored and the default of 0 is kept.
			if (s != null && Integer.parseInt(s.trim()) >= 0) snmpRetries = Integer.parseInt(s.trim());
		}
		catch (NumberFormatException e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Invalid integer argument:") + e.getMessage(), e);
		}
		s = getArg(args, "ENABLE_SECURITY");
		// Security is only turned off by "false"; when the argument is missing, PollUtil keeps its
		// own setting.
		if (s != null) PollUtil.enableSecurity = !s.equalsIgnoreCase("false");
		s = getArg(args, "ENABLE_ACTIVE");
		// Active is only turned on by "true"; any other value or none turns it off.
		enableActive = (s != null) && s.equalsIgnoreCase("true");
		s = getArg(args, "POLLING_POLICY_CUSTOMIZER");
		if (s != null && !s.equalsIgnoreCase("NULL")) POLLING_POLICY_CUSTOMIZER = s;
		s = getArg(args, "DEBUG");
		DataCollectionConstants.DEBUGGING_MODE = (s != null) && s.equalsIgnoreCase("true");
		run();
	}

	public void run()
	{
		try
		{
			// The poll store must exist before PollMgr.start, which reads porelapi and
			// PollMgr.comapi.
			comapi = new CommonPollAPI(useJDBC);
			// one connection pool for the store, the policy tables and the poll manager's transactions
			if (useJDBC)
				porelapi = comapi.comtorel.commonRel;
			PollMgr.comapi = comapi;
			comapi.createStatsDataTable();
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Error in initializing the relational classes of the Poll module; data collection is not started"), e);
			// Returns with isInitialized still false, so nothing treats the module as started.
			return;
		}
		// These are copied before the poll manager starts the scheduler, so the first requests
		// already use them.
		DataCollectionConstants.SNMP_TIMEOUT = snmpTimeout;
		DataCollectionConstants.snmpRetries = snmpRetries;
		ThresholdUtil.SNMP_TIMEOUT = snmpTimeout;
		ThresholdUtil.pfIfc = PollUtil.getPollToFaultIfc();
		try
		{
			pollmgr = new PollMgr();
			NmsUtil.setAPI("PollAPI", pollmgr);
			if (PureServerUtilsBE.rmiBind)
				NmsUtil.bindObjectInRegistry(pollmgr, "PollAPI", true);
			pollmgr.start(useJDBC);
		}
		catch (Exception e)
		{
			NmsLogMgr.POLLERR.fail(NmsUtil.GetString("Error in starting the Poll module"), e);
			return;
		}
		// Set only when pollmgr.start returned; either failure above leaves it false.
		isInitialized = true;
		NmsLogMgr.POLLUSER.log(NmsUtil.GetString("Module POLL (BE) Initialised."), 3);
	}

	public void shutDown()
	{
		// Cleared before stopping, so collections still in flight drop their results. A
		// RemoteException from stopAll is ignored.
		isInitialized = false;
		if (pollmgr != null)
		{
			try
			{
				pollmgr.stopAll();
			}
			catch (java.rmi.RemoteException e)
			{
			}
		}
	}

	public static void main(String[] args)
	{
		new Collector().callMain(args);
	}
}
