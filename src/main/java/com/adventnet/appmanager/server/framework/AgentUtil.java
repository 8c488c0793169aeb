/*
 * Coordinates the server side of remote EUM agents. It queues monitor runs for an agent in
 * AM_RBMAGENTSCHEDULE, hands the queued monitors to the agent as XML configuration, and turns the
 * XML reports the agent sends back into the line-based text that the script data collectors parse.
 * A schedule row starts as INITIATED when scheduleAgentMonitor inserts it, and getConfigurations
 * sets it to IN_PROGESS when it ships the configuration. The row is deleted when updateReport
 * handles the result, when the background EUMAgentThread finds it timed out, or when the agent
 * reports shutdown. Agent registration, status and downtime records live in AM_RBMAGENTDATA and
 * AM_EUMAGENT_DOWNTIMEDATA, and the shared resid_arguments map caches each monitor's arguments for
 * getProperties.
 */
package com.adventnet.appmanager.server.framework;

import com.adventnet.nms.util.XMLDataReader;
import com.adventnet.nms.util.XMLNode;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMAlertMailer;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.SmtpMailer;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.framework.datacollection.RBMMonitor;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ExtProdUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.RBMConstants;
import com.adventnet.appmanager.util.RealBrowserUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.appmanager.util.WEBAgentUtil;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.agent.schedulingframework.ScheduleManager;
import com.calvodex.eum.util.Encrypter;
import com.calvodex.eum.util.Util;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.htmlparser.util.Translate;
import org.w3c.dom.Element;

/* 
 * Contains the logic:
 * Apply Report
 * getXMLRequest
 * Scheduling of RBM in EUMAGENT
 * Updating of RBM Indatabase       
 */

public class AgentUtil
{
	/**
	 * Shared pool handle. Some calls go through this instance and others call the same static
	 * methods on the class directly.
	 */
	public static AMConnectionPool cp = AMConnectionPool.getInstance();

	/**
	 * Cache of monitor arguments keyed by resource id string. scheduleAgentMonitor fills it and
	 * getProperties reads it first, so a monitor scheduled once is answered without waiting for
	 * its collector. This class adds entries but never removes them, and the map is static, so
	 * every instance and thread shares it.
	 */
	public static HashMap resid_arguments = new HashMap();
	/**
	 * Renames report attribute keys before they are written out. The static block maps
	 * response_time to script_responsetime, and getConfBasedString and getConfBasedResultAsProps
	 * apply the mapping to every key they read.
	 */
	private static HashMap key_APPValue = new HashMap();

	/**
	 * Line separator placed after each output line in getResultString and getConfBasedString.
	 * getConfigurations declares a local of the same name for joining ids, which hides this field
	 * there.
	 */
	private String sep = "\n";
	/**
	 * Column delimiter used when a TABULAR or SCALAR element has no Delimeter attribute.
	 */
	private static String pipe = " | ";
	/**
	 * Section markers wrapped around each TABULAR block in getResultString. The placeholder is
	 * replaced by the element's tableName attribute, so tableName="RBMURL" produces the line
	 * "<--table RBMURL starts-->".
	 */
	private static String tableStart = "<--table TABLE_NAME starts-->";
	private static String tableEnd = "<--table TABLE_NAME ends-->";
	private static String childResourceStart = "<--childresource RESOURCE_NAME starts-->";
	private static String childResourceEnd = "<--childresource RESOURCE_NAME ends-->";
	/**
	 * Lazily created by getInstance; it stays null until the first call.
	 */
	private static AgentUtil agentUtil = null;
	/**
	 * Default of 60000 ms. scheduleAgentMonitor and checkForAgentMonitors declare locals with the
	 * same name, which hide this field inside those methods.
	 */
	public static long pollInterval = 60000L;
	// For ScheduleAgent thread
	public static ScheduleManager scheduler = null;
	/**
	 * The static block below overwrites this from apm.eum.buildnumber divided by 100 with integer
	 * division, so a build number of 15620 gives 156. checkAgentCompatibility compares an agent's
	 * major version against this value.
	 */
	public static int eumAppAgent = 1000; // Default App Side Agent Version
	/**
	 * Cache for the mail template. An empty value means it has not been loaded yet;
	 * getShutDownMailTpl fills it on first use.
	 */
	private static String htmlMailTpl = "";

	/**
	 * Poll interval in ms per agent id. Each checkForAgent pass refreshes it from POLLINTERVAL,
	 * and checkForAgentMonitors reads it to widen a monitor's timeout.
	 */
	public static HashMap<Long,Long> agentVSpollInt = new HashMap<Long,Long>();
	public static boolean isTestScriptAvailable = false;
	/**
	 * Runs once at class load. If conf/AboutEUM.properties exists relative to the working
	 * directory, eumAppAgent is derived from it. If the file is missing, or the build number is
	 * not numeric (the exception is printed), eumAppAgent keeps its default of 1000.
	 */
	static
	{
		File f = new File("." + File.separator + "conf" + File.separator + "AboutEUM.properties");
		if (f.exists())
		{
			AMLog.logEUMDebug("[AgentUtil] : AboutEUM.properties Exists");
			FileInputStream fis = null;
			Properties eumProp = new Properties();
			try
			{
				fis = new FileInputStream(f);
				eumProp.load(fis);
				if (eumProp.containsKey("apm.eum.buildnumber"))
				{
					// Integer division drops the last two digits of the build number, for example
					// 15620 becomes 156.
					eumAppAgent = Integer.parseInt("" + eumProp.getProperty("apm.eum.buildnumber")) / 100;
					AMLog.logEUMDebug("[AgentUtil] [ EUM AGENT BUILD NUMBER ::: " + eumAppAgent + "]");
				}
				fis.close();
			}
			catch (Exception exp)
			{
				exp.printStackTrace();
			}
		}
		else
		{
			AMLog.logEUMDebug("[AgentUtil] AboutEUM.properties does NOT Exists" + f.getPath());
		}
		// Runs whether or not the properties file was found, so the key rename is always in place
		// before any report is formatted.
		key_APPValue.put("response_time", "script_responsetime");
	}

	public AgentUtil()
	{
		AMLog.logEUMDebug("[AgentUtil] Constructor for AgentUtil");
	}
	/**
	 * Starts a one-thread scheduler named EUM_AgentThread and queues the first EUMAgentThread run
	 * for the current time. Each run then re-queues itself a minute later. Nothing is started on
	 * the enterprise admin server. The local scheduler here hides the static field of the same
	 * name.
	 */
	public void startEUMAgentThread()
	{
		if (!EnterpriseUtil.isAdminServer())
		{
			try
			{
				AMLog.logEUMDebug("AgentUtil :: startEUMAgentThread() :: Creating Scheduler for EUMAgent Thread.");
				// Must be created before the EUMAgentThread below, because that thread's
				// constructor looks up this scheduler by the same name.
				Scheduler scheduler = Scheduler.createScheduler("EUM_AgentThread", 1);
				scheduler.start();
				scheduler.scheduleTask(new EUMAgentThread(), System.currentTimeMillis());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Synchronized so that concurrent first callers share one instance instead of each creating
	 * their own.
	 */
	public static synchronized AgentUtil getInstance()
	{
		if (agentUtil == null)
		{
			agentUtil = new AgentUtil();
		}
		return agentUtil;
	}

	/**
	 * Returns a monitor's argument Properties. It checks three sources in order: the
	 * resid_arguments cache; the live AM_KeyValueDataCollector for the resource, where it takes
	 * the script input's arguements entry and merges the whole input map into it; and the
	 * RBMMonitor registered for the resource. If neither live source exists yet, the loop sleeps 5
	 * seconds and tries again, so the caller waits until one of them is registered. Values found
	 * this way are not written into the cache.
	 */
	public Properties getProperties(String resid)
	{
		Properties arguement = null;
		try
		{
			if (resid_arguments != null && resid_arguments.containsKey(resid))
			{
				return (Properties) resid_arguments.get(resid);
			}
			// Exits only through the two breaks below. An exception from either lookup leaves the
			// loop through the outer catch and returns null.
			while (arguement == null)
			{
				AMLog.logEUMDebug("[Agent Util ] [Getting Data in Startup ]");
				// Collectors are keyed by the String form of the id, the same form used for the
				// cache key.
				AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resid));
				if (amkvdc != null)
				{
					HashMap temp = amkvdc.getScriptInput();
					arguement = (Properties) temp.get("arguements");
					// Copies every script input entry, including the arguements entry itself, into
					// the Properties object, so callers can read keys from both levels in one
					// place.
					arguement.putAll(temp);
					break;
				}
				// RBMMonitor's map is keyed by the same string form, built here by concatenating
				// with an empty string.
				RBMMonitor rbm = (RBMMonitor) RBMMonitor.rIdVsScheduler.get("" + resid);
				if (rbm != null)
				{
					arguement = rbm.getInputData();
					break;
				}
				try
				{
					Thread.sleep(5000);
					AMLog.logEUMInfo("Infinit Loopppppppppppppppppppppppppppppppppp.............");
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Only the keys are logged, the values may hold credentials
		AMLog.logEUMInfo("[AgentUtil] : getProperties() called with arguement : " + (arguement != null ? arguement.keySet() : null));
		return arguement;
	}

	/**
	 * Queues one run of a monitor on its agent by inserting an INITIATED row into
	 * AM_RBMAGENTSCHEDULE; getConfigurations later picks that row up. The agent id comes from the
	 * arguments or, if absent, from AM_RESOURCE_AGENT_MAPPING. The row time is the dctime
	 * argument, or the current time when dctime cannot be read. An existing INITIATED or
	 * IN_PROGESS row is replaced only when it is stale.
	 */
	public void scheduleAgentMonitor(Properties arg)
	{
		ResultSet rs = null, schRs = null;
		String agentid = "", query = "", resid = "";
		long collectionTime = System.currentTimeMillis();
		try
		{
			// The resource id is normalised to a long string before it is used as the cache key
			// and in SQL.
			resid = AMSecurityUtil.parseLongtoStr("" + arg.get("resourceid"), false);

			AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() : Scheduling For Agent with resourceid : " + resid);

			// The arguments are cached before any agent check. A run that is skipped below still
			// updates the arguments that getProperties returns.
			resid_arguments.put(resid, arg);
			if (arg.containsKey("agentid"))
			{
				agentid = AMSecurityUtil.parseLongtoStr("" + arg.get("agentid"), false);
			}
			else
			{
				// Only the first mapped agent is used when a resource has several mapping rows.
				query = "select AGENTID from AM_RESOURCE_AGENT_MAPPING where RESOURCEID=" + resid;
				rs = AMConnectionPool.executeQueryStmt(query);
				if (rs.next())
				{
					agentid = "" + rs.getLong(1);
				}
			}
			// A missing or non-numeric dctime throws here, after the cache and agent id are
			// already set, so collectionTime keeps the current time taken at the start.
			collectionTime = Long.parseLong("" + arg.get("dctime"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(rs);
		}
		// An agent at status 3, or at -1 (no agent row or a failed lookup), receives no new runs.
		// An unparsable agentid throws; the exception is printed and scheduling carries on.
		try
		{
			// No need to push the monitors for Disabled and Miss happened Agents.
			if ((getAgentStatus(Long.parseLong(agentid)) == 3) || (getAgentStatus(Long.parseLong(agentid)) == -1))
			{
				return;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		String status = "";
		Long lastPolledTime = 0L;
		try
		{
			// Only the first row for this resource and agent is examined; its STATUS and TIME
			// decide between a fresh insert and a stale-row check.
			query = "select STATUS,TIME from AM_RBMAGENTSCHEDULE where RESOURCEID=" + resid + " and AGENTID=" + agentid;
			schRs = AMConnectionPool.executeQueryStmt(query);
			if (schRs.next())
			{
				status = "" + schRs.getString(1);
				lastPolledTime = schRs.getLong("TIME");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(schRs);
		}
		// When there is no row, status stays empty and takes this branch, as does a row with any
		// other status. In both cases a new INITIATED row is inserted.
		if (!status.equalsIgnoreCase("IN_PROGESS") && !status.equalsIgnoreCase("INITIATED"))
		{
			query = "insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,TIME,STATUS) values(" + resid + "," + agentid + "," + collectionTime + ",'INITIATED')";
			try
			{
				AMConnectionPool.executeUpdateStmt(query);
			}
			catch (SQLException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() : monitor already in status : " + status + " for AGENTID=" + agentid + " and RESOURCEID=" + resid);

			// Both arguments must be numeric seconds here. This parse sits outside any try, so a
			// bad value throws to the caller.
			Long pollInterval = Long.parseLong(String.valueOf(arg.get("pollinterval")));
			Long timeout = Long.parseLong(String.valueOf(arg.get("timeout")));
			// A run counts as stale when its row is older than twice (pollinterval + timeout)
			// seconds. For example, pollinterval 300 and timeout 60 give 720000 ms, so a row last
			// touched 13 minutes ago is deleted and re-inserted as INITIATED with the new time.
			if (System.currentTimeMillis() - lastPolledTime > 2L * (pollInterval + timeout) * 1000)
			{
				AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() called to clear the invalid schedule for " + "AGENTID=" + agentid + " and RESOURCEID=" + resid);

				try
				{
					AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where " + "AGENTID=" + agentid + " and RESOURCEID=" + resid);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
				query = "insert into AM_RBMAGENTSCHEDULE (RESOURCEID,AGENTID,TIME,STATUS) values(" + resid + "," + agentid + "," + collectionTime + ",'INITIATED')";
				try
				{
					AMConnectionPool.executeUpdateStmt(query);
				}
				catch (SQLException e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() : [ Polling of " + resid + " in Agent " + agentid + " is already in progress. So Skipping the Current Polling ]");
			}
		}

		AMLog.logEUMDebug("[AgentUtil] : scheduleAgentMonitor() : Scheduling done for Agent with resourceid : " + resid + " and agentid : " + agentid);
	}

	/**
	 * Returns true only when the resource's schedule row is INITIATED or IN_PROGESS and is no
	 * older than 2 × (pollinterval + timeout) seconds. A stale, missing or differently-statused
	 * row, or any exception, gives false. Only the first row for the resource is read, whatever
	 * agent it belongs to.
	 */
	public boolean checkForEUMMonitorsReschedule(int resourceID, String resouceType)
	{
		ResultSet rs = null;
		try
		{
			String query = "select STATUS,TIME from AM_RBMAGENTSCHEDULE where RESOURCEID=" + resourceID;
			String status = "";
			long lastPolledTime = -1;
			rs = AMConnectionPool.executeQueryStmt(query);
			if (rs.next())
			{
				status = "" + rs.getString(1);
				lastPolledTime = rs.getLong("TIME");
			}
			// Status comparison ignores case, matching the checks in scheduleAgentMonitor; the
			// stored spelling is IN_PROGESS.
			if (status.equalsIgnoreCase("IN_PROGESS") || status.equalsIgnoreCase("INITIATED"))
			{
				AMLog.logEUMDebug("[AgentUtil] : checkForEUMMonitorsReschedule() : monitor already in status : " + status + " for RESOURCEID=" + resourceID);

				// This may wait in getProperties until the resource's collector or RBM monitor is
				// registered.
				Properties args = getProperties("" + resourceID);
				Long pollInterval = Long.parseLong(String.valueOf(args.get("pollinterval")));
				Long timeout = Long.parseLong(String.valueOf(args.get("timeout")));
				// The same staleness rule as scheduleAgentMonitor. With pollinterval 600 and
				// timeout 120, a row older than 1440000 ms gives false.
				if (System.currentTimeMillis() - lastPolledTime > 2L * (pollInterval + timeout) * 1000)
				{
					return false;
				}
				else
				{
					return true;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return false;
	}	
	/**
	 * Makes sure a monitor has a collection pending. If AM_RBMAGENTSCHEDULE already holds any row
	 * for the resource, whatever its status, nothing is done. Otherwise the resource's key-value
	 * collector is rescheduled. When the try did not manage to schedule, including after a query
	 * failure, the finally block tries the same reschedule once more.
	 */
	public static void checkAndScheduleEUMMonitor(String resourceid)
	{
		AMLog.logRBMDebug("AgentUtil :: checkAndScheduleEUMMonitor() :: Scheduling DC for resourceid = "+resourceid);
		boolean isDcScheduled = false;
		// A null or empty id returns after logging, without running the query.
		if (resourceid == null || "".equals(resourceid))
		{
			return;
		}
		// The id is passed through AMSecurityUtil.parseLong before it is placed in the SQL text.
		String query = "select STATUS from AM_RBMAGENTSCHEDULE where RESOURCEID= "+AMSecurityUtil.parseLong(resourceid);
			ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt(query);
			// A row of any status (INITIATED, IN_PROGESS or DELETED) counts as already scheduled.
			if (rs.next())
			{
				AMLog.logRBMDebug("AgentUtil :: checkAndScheduleEUMMonitor() :: DC already scheduled for resourceid = "+resourceid+" .Skipping the schedule.");
				isDcScheduled = true;
			}
			else
			{
				AMLog.logRBMDebug("AgentUtil :: checkAndScheduleEUMMonitor() :: DC not scheduled and scheduling it here :: resourceid = "+resourceid);
				/* Reschedule with a 5 minute poll interval */
				AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(resourceid);
				if (amkvdc != null)
				{
					amkvdc.reSchedule("300");	
					isDcScheduled = true;
				}
				else
				{
					AMLog.logRBMDebug("AgentUtil :: checkAndScheduleEUMMonitor() :: Error While getting keyvalue object :: resourceid = "+resourceid);
				}
			}
		}
		catch(Exception ex)
		{
			AMLog.logRBMDebug("AgentUtil :: checkAndScheduleEUMMonitor() :: Exception while scheduling EUM monitor : Exception Message = "+ex.getMessage());
			ex.printStackTrace();
		}
		finally
		{
			// Runs after both the success path and the exception path, so a failed query still
			// gets a reschedule attempt.
			if(!isDcScheduled){
				AMLog.logRBMDebug("AgentUtil :: checkAndScheduleEUMMonitor() :: Finally :: DC not scheduled and scheduling it here :: resourceid = "+resourceid);
				AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector)AMScriptProcess.resid_instance.get(resourceid);
				if (amkvdc != null)
				{
					amkvdc.reSchedule("300");
				}
				else
				{
					AMLog.logRBMDebug("AgentUtil :: checkAndScheduleEUMMonitor() :: Error While getting keyvalue object :: resourceid = "+resourceid);
				}
			}
			AMConnectionPool.closeResultSet(rs);
		}
	}
	/**
	 * For each key that has a space after its first character, adds a copy with the spaces
	 * replaced by underscores. For example, "page size" also appears as "page_size" with the same
	 * value, and the original key stays. Values of the copies are stringified. The copies are
	 * gathered in a separate table and merged after the scan, and the same table is modified and
	 * returned.
	 */
	public Hashtable getFormattedKeys(Hashtable prop)
	{
		try
		{
			Hashtable temp = new Hashtable();
			Enumeration en = prop.keys();
			while (en.hasMoreElements())
			{
				String key = "" + en.nextElement();
				// indexOf(" ") > 0 skips keys whose first character is a space; such keys are left
				// unconverted.
				if (key.indexOf(" ") > 0)
				{
					String val = "" + prop.get(key);
					key = key.replaceAll(" ", "_");
					temp.put(key, val);
				}
			}
			// Underscored copies overwrite any keys already in the table under those names.
			prop.putAll(temp);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return prop;
	}

	/**
	 * Builds the <UC> element that tells an agent to run one monitor. The UC attributes come from
	 * the arguments with fallbacks: ut/UT and ct/CT default to now, browserType to 1, deviceType
	 * to the desktop-medium constant, and timeout to 600 (otherwise timeout divided by 1000). With
	 * withConfig, every argument is also written as an attribute of a nested <URL> element. On an
	 * exception, whatever has been built so far is returned, which is empty unless the URL part
	 * was finished.
	 */
	public String getXMLRequest(Properties arg, boolean withConfig)
	{
		String reportxml = "";
		try
		{
			java.util.Set set = arg.keySet();
			java.util.Iterator itr = set.iterator();
			String key = "";
			String resid = "" + arg.get("resourceid");
			String type = "" + arg.get("type");
			// Normalises the monitor type sent to the agent. A type starting with DNS becomes DNS,
			// one starting with Telnet becomes PORT, and ISPLatency becomes ISP. MAIL-server keeps
			// its name but marks authentication.
			if (type.startsWith("DNS"))
			{
				type = "DNS";
			}
			else if (type.startsWith("Telnet"))
			{
				type = "PORT";
			}
			else if ("MAIL-server".equalsIgnoreCase(type))
			{
				// String.valueOf turns a missing entry into the text "null" instead of throwing.
				String user = String.valueOf(arg.get("userName"));
				String pass = String.valueOf(arg.get("password"));
				if (!StringUtils.isEmpty(user) && !StringUtils.isEmpty(pass))
				{
					// Writes into the caller's Properties, so the flag stays in that object after
					// the call.
					arg.put("authRequired", "true");
				}
			}
			else if ("ISPLatency".equalsIgnoreCase(type))
			{
				type = "ISP";
			}
			// Without withConfig, only the UC element with its attributes is produced, and no
			// argument values are sent.
			if (withConfig)
			{
				reportxml = "<URL";
				while (itr.hasNext())
				{
					// Each key becomes an attribute name: resourceid is renamed mid, and spaces
					// become underscores. So resourceid=10000012 is sent as mid="10000012".
					key = (String) itr.next();
					String value = "" + arg.get(key);
					if (key.equalsIgnoreCase("resourceid"))
					{
						key = "mid";
					}
					if (key.indexOf(" ") > 0)
					{
						key = key.replaceAll(" ", "_");
					}
					// A non-empty totpkey is AES-encrypted before it is placed in the XML, so the
					// request carries it in encrypted form.
					if (key.equalsIgnoreCase("totpkey") && !"".equals(value))
					{
						Encrypter encrypter = new Encrypter("AES","YOUR_TOTP_ENCRYPTION_KEY");
						value = encrypter.encrypt(value);
					}
					// Values are escaped through replaceXMLSpecialChars so that quotes or
					// ampersands in an argument cannot end the attribute early.
					reportxml = reportxml + " " + key + "=" + "\"" + replaceXMLSpecialChars(value) + "\"";

				}
				reportxml = reportxml + " > </URL>";
			}
			String ut;
			// Lower-case keys win over upper-case ones when both are present.
			if(arg.containsKey("ut"))
			{
				ut = "" + arg.get("ut");
			}
			else if(arg.containsKey("UT"))
			{
				ut = "" + arg.get("UT");
			}
			else
			{
				ut = "" + System.currentTimeMillis();
			}
			String ct;
			if(arg.containsKey("ct"))
			{
				ct = "" + arg.get("ct");
			}
			else if(arg.containsKey("CT"))
			{
				ct = "" + arg.get("CT");
			}
			else
			{
				ct = "" + System.currentTimeMillis();
			}
			// Browser type 1 is the default. updateReport and getConfigurations treat types 1, 2,
			// 3 and 4 differently.
			String bt = "1";
			if(arg.containsKey("browserType"))
			{
				bt = "" + arg.get("browserType");
			}
            // When the arguments carry no deviceType, the desktop-medium constant from
            // RBMConstants is sent.
            String deviceType = RBMConstants.RBM_DEVICE_TYPES.RBM_DEVICE_TYPES_DESKTOP_MEDIUM.getDeviceType();
            if(arg.containsKey("deviceType"))
            {
                deviceType = "" + arg.get("deviceType");
            }
			String tout = "600";
			if(arg.containsKey("timeout"))
			{
				// The timeout value is divided by 1000 with integer division, so 90500 becomes 90.
				// A non-numeric timeout throws and the method returns the partial string.
				tout = "" + Integer.parseInt(("" + arg.get("timeout"))) / 1000;
			}

			// The URL element built above, if any, becomes the only child of UC.
			reportxml = "<UC mid=\"" + resid + "\" mt=\"" + type + "\" ut=\"" + ut + "\" ct=\"" + ct + "\" bt=\"" + bt + "\" deviceType=\"" + deviceType + "\" dctimeout=\"" + tout + "\">" + reportxml + "</UC>";
		}
		catch (Exception e)
		{
			// Only the keys are logged, the values may hold credentials
			AMLog.logEUMDebug("[AgentUtil] : getXMLRequest() : Problem in forming the Request XML : " + " Parameters : " + (arg != null ? arg.keySet() : null));
			e.printStackTrace();
		}
		return reportxml;
	}

	/**
	 * Escapes the five XML special characters, but only when at least one is present. & is
	 * replaced first so that the entities added by the later replacements are not escaped again;
	 * a<b&c becomes a&lt;b&amp;c. A null value throws inside the try, and null is returned after
	 * the exception is printed.
	 */
	public String replaceXMLSpecialChars(String val)
	{
		try
		{
			// The pattern matches a whole string containing none of the five characters, so a
			// failed match means at least one must be escaped.
			Pattern p = Pattern.compile("[^\"&<>']*");
			Matcher m = p.matcher(val);
			m.matches();

			if (!m.matches())
			{
				val = val.replaceAll("&", "&amp;");
				val = val.replaceAll("<", "&lt;");
				val = val.replaceAll(">", "&gt;");
				val = val.replaceAll("\"", "&quot;");
				val = val.replaceAll("'", "&#039;");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return val;
	}

	/**
	 * Rebuilds the report of a browser type 3 monitor from an agent at version 10.0.0 (see
	 * updateReport) into the <APP><DC> form. The pageprop attribute is URL-decoded and parsed, and
	 * each child element of its root counts as one step, whose url and response_time become a row
	 * of an RBMURL table. transactionTime is the sum of the step times and script_responsetime is
	 * their integer mean, so steps of 1200 and 800 give 2000 and 1000.
	 */
	public String alterReport(Hashtable rep, String resourceid)
	{
		Long transactionTime = 0l;
		String rep_str = (String) rep.get("pageprop");
		long collectionTime = System.currentTimeMillis();
		// A missing availability is read as 1. Only availability 1 is written as
		// script_availability 0; any other value is written as 1.
		int availability = rep.get("availability") == null ? 1 : (Integer)rep.get("availability");

		StringBuffer xmlResponse = new StringBuffer("<?xml version=\"1.0\" standalone=\"no\"?><APP>");
		xmlResponse.append("\n<DC mid=\"" + resourceid + "\" ");
		xmlResponse.append("locid=\"-1\" ");
		xmlResponse.append("ct=\"" + collectionTime + "\" ");
		// locid is fixed at -1 and bt at 3 for every rebuilt report.
		xmlResponse.append("script_availability=\"" + (availability == 1 ? 0 : 1) + "\" ");
		XMLDataReader x = null;
		try
		{
			// pageprop arrives URL-encoded, so it is decoded before XML parsing.
			rep_str = URLDecoder.decode(rep_str, "UTF-8");
			x = new XMLDataReader(new ByteArrayInputStream(rep_str.getBytes()));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		XMLNode node = x.getRootNode();
		Vector windows = node.getChildNodes();
		StringBuffer stepStr = new StringBuffer("");
		for (int i = 0; i < windows.size(); i++)
		{
			XMLNode win = (XMLNode) windows.get(i);
			Hashtable win_prop = win.getAttributeList();
			stepStr.append(getStepString(win_prop, collectionTime));
			// Every step must carry a numeric response_time; parseLong throws on a missing one.
			transactionTime += Long.parseLong((String) win_prop.get("response_time"));
		}
		xmlResponse.append("transactionTime=\"" + transactionTime + "\" ");
		// Integer division. Three steps totalling 1000 give 333.
		xmlResponse.append("script_responsetime=\"" + transactionTime / windows.size() + "\" ");
		xmlResponse.append("bt=\"3\" >");
		xmlResponse.append("<TABULAR tableName=\"RBMURL\"><Row><Value>stepName</Value><Value>stepTransactionTime</Value></Row>");
		xmlResponse.append(stepStr);
		xmlResponse.append("</TABULAR>");
		xmlResponse.append("</DC>");
		xmlResponse.append("</APP>");
		return xmlResponse.toString();
	}

	/**
	 * Builds one <Row> holding the step's url (XML-escaped through Util.escapeXML) and its
	 * response_time. If either read fails, the row is still closed, with whatever values were
	 * added.
	 */
	private static String getStepString(Hashtable props, long colTime)
	{
		String stepStr_check = "<Row>";
		try
		{
			String resName = (String) props.get("url");
			String respTime = (String) props.get("response_time");
			stepStr_check += "<Value>" + Util.escapeXML(resName) + "</Value>";
			stepStr_check += "<Value>" + respTime + "</Value>";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		stepStr_check += "</Row>";
		return stepStr_check;
	}

	/**
	 * Prefers mid over resourceid, matching getXMLRequest, which sends resourceid as mid. Returns
	 * an empty string when neither key is present.
	 */
	private static String getReportedResId(Hashtable prop)
	{
		if (prop.containsKey("mid"))
		{
			return prop.get("mid") + "";
		}
		else if (prop.containsKey("resourceid"))
		{
			return prop.get("resourceid") + "";
		}
		return "";
	}

	/**
	 * Consumes an agent's report. It first stamps the agent's LASTUPDATEDTIME, then parses the XML
	 * and treats each child element as the result for one monitor. Test-play results are stored
	 * for the named script and get no further processing. For any other element, the id must be
	 * among the monitors WEBAgentUtil returns as mapped to this agent; its XML is extracted,
	 * converted to collector text by getResultString, and fed to the resource's
	 * AMScriptDataCollector. After each such monitor, the collector is rescheduled and the
	 * IN_PROGESS schedule row is deleted.
	 */
	public void updateReport(String agentID, String xmlStr)
	{
		try
		{
			AMLog.logEUMDebug("***************[AgentUtil ] [UpdateReportttttttttttttttttt ]*****************" + "\n" + xmlStr + "\n*************************************");
			// The contact time is written before the empty check below, so an empty report still
			// counts as contact from the agent.
			String upQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=" + System.currentTimeMillis() + " where AGENTID=" + Long.parseLong(agentID);
			AMConnectionPool.executeUpdateStmt(upQuery);
			EnterpriseUtil.addUpdateQueryToFile(upQuery);
			
			// An empty report returns here, after the contact time has been updated.
			if (StringUtils.isEmpty(xmlStr)) {
				AMLog.logEUMDebug("[AgentUtil] [UpdateReport] :: Report XML is empty :: Hence returning back!");
				return;
			}
			
			XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
			XMLNode node = x.getRootNode();
			Vector cNodes = node.getChildNodes();
			// The first pass collects every id so the mapping check is a single lookup for the
			// whole report. nodeIds keeps each id at its element's index, with null for ids that
			// do not parse, so the second pass can match by position.
			Long[] nodeIds = new Long[cNodes.size()];
			Set<Long> reportedIds = new HashSet<>();
			for (int i = 0; i < cNodes.size(); i++) {
				nodeIds[i] = AMSecurityUtil.parseLong(getReportedResId(((XMLNode) cNodes.elementAt(i)).getAttributeList()),false);
				if(nodeIds[i] != null){
					reportedIds.add(nodeIds[i]);
				}
			}
			// Returns the subset of reported ids mapped to this agent; an id outside this set is
			// skipped in the second pass.
			Set<Long> mappedIds = WEBAgentUtil.getMonitorsMappedToEUMAgent(Long.parseLong(agentID),reportedIds);
			for (int i = 0; i < cNodes.size(); i++)
			{
				String resid = "";
				AM_KeyValueDataCollector amkvdc = null;
				Properties args = null;
				String collectionTime = "";
				String resourcetype ="";
				try
				{
					XMLNode cNode = (XMLNode) cNodes.elementAt(i);
					Hashtable prop = cNode.getAttributeList();
					collectionTime = prop.get("ct")+"";
					resid = getReportedResId(prop);
					// Test playback results bypass the mapping check and the collectors. The node
					// XML is stored for the script and the test script table is marked complete
					// for this agent.
					if("true".equalsIgnoreCase((String)prop.get("testPlay")))
					{
						String scriptName = (String)prop.get("scriptName");
						String xmlString = new RealBrowserUtil().getNodeAsString(xmlStr,resid);
						RealBrowserUtil.setScriptResult(scriptName, xmlString);
						Properties props = new Properties();
						props.setProperty("scriptName",scriptName);
						props.setProperty("status","complete");
						props.setProperty("agentId",agentID);
						try
						{
							new RealBrowserUtil().updateTestScriptTable(props);
						}
						catch(Exception e){ e.printStackTrace(); }
						continue;
					}
					// Ids that did not parse, and monitors not mapped to this agent, are skipped.
					// args stays null, so the finally block neither reschedules nor deletes a
					// schedule row for them.
					if(nodeIds[i] == null || !mappedIds.contains(nodeIds[i])){
						AMLog.logEUMDebug("[AgentUtil] [UpdateReport] :: Monitor : "+resid+" is invalid or not mapped to agent : "+agentID+" :: Skipping node");
						continue;
					}
					try{
						// This may wait inside getProperties until the monitor's collector or RBM
						// monitor exists.
						args = getProperties("" + resid);
					}catch(Exception e1){ e1.printStackTrace(); }
					String type = "" + args.get("type");
					AMLog.logEUMDebug("[ AgentUtil ] [ UpdateReport ] [Conf based Monitor] type : "+type);
					AMLog.logEUMDebug("[ AgentUtil ] [ UpdateReport ] [Conf based Monitor] resid_instance : "+AMScriptDataCollector.resid_instance.get(resid));
					AMScriptDataCollector amsdc = (AMScriptDataCollector) AMScriptDataCollector.resid_instance.get(resid);
					// Waits one minute at a time until the script collector for this resource is
					// registered; the node is not processed before that.
					while (amsdc == null)
					{
						amsdc = (AMScriptDataCollector) AMScriptDataCollector.resid_instance.get(resid);
						try
						{
							AMLog.logEUMDebug("[Agent Util - Update Report ][ No AMScriptDataCollector Instnace ][ Waiting..]");
							Thread.sleep(60000); // Wait for 1 minute
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
					String xmlString = "";

					// RBM reports get error codes translated for Selenium first. Browser type 3
					// may need the report rebuilt, and other RBM browsers may carry performance
					// metrics to save.
					if("RBM".equalsIgnoreCase(type))
					{
						RealBrowserUtil rbmUtil = new RealBrowserUtil();
						rbmUtil.handleErrorCodesForSelenium(prop);
						// browserType must be present in the arguments for RBM monitors; toString
						// is called on it directly.
						if("3".equals(args.get("browserType").toString()))
						{
							// Only agents reporting version 10.0.0 have their report rebuilt by
							// alterReport. Other agents' XML is used as it is.
							if("10.0.0".equals(getAgentVersion(agentID))) {
								xmlStr = alterReport(prop,resid);
							}
							xmlString = rbmUtil.getNodeAsString(xmlStr,resid);
						}
						else 
						{
							xmlString = rbmUtil.getNodeAsString(xmlStr,resid);
							// The metrics are the text of a PERFORMANCE element in the node XML,
							// empty when there is none.
							String perfStr = getPerformanceMetrics(xmlString);
							if (StringUtils.isNotEmpty(perfStr)) 
							{
								try {
									SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yyyy_HH_mm");
									// The file name is the collection time in dd_MM_yyyy_HH_mm
									// form, so two reports within the same minute write to the
									// same file name.
									String fileName = sdf.format(new Date(Long.parseLong(collectionTime)));
									String monName = DBUtil.getResourceNameFromId(resid);

									// The folder path is the monitor's script path, then the
									// monitor's display name, then Perf_Metrics.
									String fileLocation = RealBrowserUtil.getScriptPathForResource(resid, true) + File.separator + monName + File.separator + "Perf_Metrics";
									File agentFolder = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS, fileLocation, true);
									String perMetricsDir = new File(RealBrowserUtil.getScriptLocation()).getCanonicalPath();
									// The canonical path must start with the script location. A
									// monitor name that resolves outside it is logged, and no file
									// is written.
									if (agentFolder.getCanonicalPath().startsWith(perMetricsDir))
									{
										if (!agentFolder.exists()) {
											agentFolder.mkdirs();
										}
										String path = fileLocation + File.separator + fileName + ".json";
										FileWriter file = new FileWriter(AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.RBM_WEBSCRIPTS, path, true));
										file.write(perfStr);
										file.flush();
										file.close();
									} else {
										AMLog.logEUMDebug("[AgentUtil] [UpdateReport]: Invalid Performance Metrics folder path: " + fileLocation);
									}

								} catch (Exception e) {
									AMLog.logEUMDebug("[AgentUtil] [UpdateReport] [ Problem in JSON file creation ]");
									e.printStackTrace();
								}
							} else {
								AMLog.logEUMDebug("[AgentUtil] [UpdateReport] [RBM] : Performance Metrics not present.");
							}
						}
					}
					else
					{
						xmlString = new RealBrowserUtil().getNodeAsString(xmlStr,resid);
					}
					// getResultString reads the node XML from the xmlResponse key, the same shape
					// a local collection result uses.
					HashMap<String, String> outputMap = new HashMap<String, String>();
					outputMap.put("xmlResponse", xmlString);
					StringBuffer output = new StringBuffer(getResultString(outputMap));
					AMLog.logEUMInfo("[AgentUtil ] [UpdateReport ] Conf Based Output : \n" + output);
					// The collector's argumentsMap holds the parsing context left by its own run,
					// and each value is read by the key shown. All of them must be present,
					// because the numeric ones are parsed directly.
					HashMap toreturn = (HashMap) amsdc.argumentsMap.get("toreturn");
					StringBuffer sbf = (StringBuffer) amsdc.argumentsMap.get("sbf");
					// Only the first character of the stored delimiter is used.
					char delimiter = (String.valueOf(amsdc.argumentsMap.get("delimiter"))).charAt(0);
					int baseid = Integer.parseInt("" + amsdc.argumentsMap.get("baseid"));
					int resourceid = Integer.parseInt("" + amsdc.argumentsMap.get("resourceid"));
					Properties oldmos = (Properties) amsdc.argumentsMap.get("oldmos");
					resourcetype = "" + amsdc.argumentsMap.get("resourcetype");
					String opfile = "" + amsdc.argumentsMap.get("opfile");
					String amcreated = "" + amsdc.argumentsMap.get("amcreated");
					Properties oldmos_resid = (Properties) amsdc.argumentsMap.get("oldmos_resid");
					Properties oldmos_type = (Properties) amsdc.argumentsMap.get("oldmos_type");

					// Parsing must come before updateResponse, which writes out what
					// parseInsertOutput collected into the holders taken from argumentsMap.
					amsdc.parseInsertOutput(output.toString(), toreturn, sbf, delimiter, baseid, resourceid, oldmos, resourcetype);
					// The null argument and the false flag are passed as they stand; their meaning
					// lies in AMScriptDataCollector.
					amsdc.updateResponse(opfile, delimiter, resourceid, null, resourcetype, baseid, oldmos, amcreated, oldmos_resid, false, oldmos_type);

					// Taken last, so amkvdc is non-null only when the whole node was processed.
					// rescheduleDC receives whatever was found.
					amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(resid +"");
				}
				catch( Exception e )
				{		
					AMLog.logEUMDebug("[AgentUtil] [UpdateReport] [ Propblem in UpdateReport ]");
					e.printStackTrace();
				}
				finally
				{
					// Skipped nodes have no monitor arguments to reschedule with
					if (args != null)
					{
						// This writes into the same Properties that getProperties returned, which
						// can be the cached object, so these values stay there for later calls.
						args.setProperty("collectionTime",collectionTime);
						args.setProperty("resourceType",resourcetype);
						rescheduleDC(amkvdc,resid,args);
						// Only the IN_PROGESS row for this agent and resource is deleted; an
						// INITIATED row queued in the meantime is kept.
						cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID=" + Long.parseLong(agentID) + " and RESOURCEID=" + Long.parseLong(resid) + " and STATUS='IN_PROGESS'");
					}
				}
			}
		}
		catch (Exception e)
		{
			AMLog.logEUMDebug("[AgentUtil] [UpdateReport] [ Propblem in UpdateReport ]");
			e.printStackTrace();
		}
	}

	/**
	 * Picks the next collection time for a monitor after a report. For an RBM monitor with
	 * am.rbm.datacollection.fixedTimeInterval on, the next run is pinned to collectionTime +
	 * pollinterval seconds when that moment is no more than a minute in the past; otherwise it
	 * falls back to a 60 second interval. Every other monitor is rescheduled at its own interval,
	 * with an absolute time of now plus that interval only when
	 * am.datacollection.fixedTimeInterval is on, and 0 otherwise.
	 */
	private void rescheduleDC(AM_KeyValueDataCollector amkvdc,String resid,Properties args) {
		String pollingInterval = "60";
		Long datacollectiontime = 0L;
		// Read before the try so the exception path below can use it too.
		boolean confFixedTimeInterval = DBUtil.getServerConfigValueasBoolean("am.datacollection.fixedTimeInterval");
		try{
			String collectionTime = args.getProperty("collectionTime");
			String resourceType =  args.getProperty("resourceType");
			// Example: a collectionTime of 1000000 ms and pollinterval 600 give 1600000 ms. With
			// now at 1650000 the first branch pins the run at 1600000; with now at 1700000 the
			// second branch applies.
			long rbmNextPollTime = Long.parseLong(collectionTime) + ((Long.parseLong("" + args.get("pollinterval"))) * 1000);
			boolean useRBMFixedTimeInterval = DBUtil.getGlobalConfigValueasBoolean("am.rbm.datacollection.fixedTimeInterval");
			pollingInterval = String.valueOf(args.get("pollinterval"));
			// The threshold is one minute in the past, so a pinned time up to 60 seconds late is
			// still used.
			if(useRBMFixedTimeInterval && "RBM".equals(resourceType) && rbmNextPollTime > (System.currentTimeMillis() - (60 * 1000))){
				amkvdc.reSchedule(""+args.get("pollinterval"),rbmNextPollTime);
				AMLog.logEUMDebug("AgentUtil :: rescheduleDC() :: Next DC for resid = "+resid+" is Scheduled at "+rbmNextPollTime);
			}
			else if(useRBMFixedTimeInterval && "RBM".equals(resourceType) && System.currentTimeMillis() >= rbmNextPollTime){
				pollingInterval = "60";
				datacollectiontime = confFixedTimeInterval ? (System.currentTimeMillis() + 1 * (60 * 1000) ): 0L;
				amkvdc.reSchedule(pollingInterval,datacollectiontime);
				AMLog.logEUMDebug("AgentUtil :: rescheduleDC() :: ELSE IF Next DC for resid = "+resid+" pollingInterval = "+pollingInterval+" datacollectiontime = "+datacollectiontime);
			}
			else{
				// With the general fixed-interval setting off, 0 is passed as the time.
				datacollectiontime = confFixedTimeInterval ? (System.currentTimeMillis() + (Long.parseLong(pollingInterval) * 1000)): 0L ;
				amkvdc.reSchedule(pollingInterval,datacollectiontime);
				AMLog.logEUMDebug("AgentUtil :: rescheduleDC() :: ELSE Next DC for resid = "+resid+" pollingInterval = "+pollingInterval+" datacollectiontime = "+datacollectiontime);
			}
			
		}catch(Exception e){
			// On an exception, the run is rescheduled with whichever interval was read so far (60,
			// or the monitor's pollinterval) and, if fixed intervals are on, a time one minute
			// ahead.
			e.printStackTrace();
			datacollectiontime = confFixedTimeInterval ? (System.currentTimeMillis() + 1 * (60 * 1000)): 0L;
		   	amkvdc.reSchedule(pollingInterval,datacollectiontime);
		   	AMLog.logEUMDebug("AgentUtil :: scheduleDC() :: Exception occurred while rescheduling the DC for resourceId = "+resid+" DC scheduled with pollingInterval");
		}
	}
	/**
	 * Returns the text of the first PERFORMANCE child of the root element. Returns an empty string
	 * when there is none or when the XML does not parse.
	 */
	private String getPerformanceMetrics(String xmlString) {
		try {
			xmlString = ExtProdUtil.sanitizeXmlChars(xmlString);
			XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlString.getBytes()));
			XMLNode node = x.getRootNode();
			Vector<XMLNode> tableNodes = node.getChildNodes();
			for (XMLNode tableNode : tableNodes)
			{
				String nodeName = tableNode.getNodeName();
				if (nodeName.equals("PERFORMANCE")) {
					return tableNode.getNodeValue();
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		}
		return "";
	}

	/**
	 * Returns AGENTVERSION for the agent, or null when no row exists or the lookup fails.
	 * Surrounding spaces are trimmed from the id before parsing.
	 */
	public String getAgentVersion(String agentID)
	{
		ResultSet rs = null;
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select AGENTVERSION from AM_RBMAGENTDATA where AGENTID=?");
			ps.setLong(1, Long.parseLong(agentID.trim()));
			rs = ps.executeQuery();
			if (rs.next())
			{
				return rs.getString("AGENTVERSION");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return null;
	}
	/**
	 * Returns the agent's STATUS, or -1 when no row exists or the lookup fails. Callers treat -1
	 * the same way as status 3 and skip the agent.
	 */
	public static int getAgentStatus(long agentID)
	{
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQueryStmt("select STATUS from AM_RBMAGENTDATA where AGENTID=" + agentID);
			if (rs.next())
			{
				return rs.getInt("STATUS");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		return -1;
	}

	public String getResultString(HashMap prop)
	{
		return getResultString(prop, null, null);
	}

	/**
	 * Converts a result into the line-based text the script collectors parse. First come key=value
	 * lines from the attributes of the first <DC> element (built by getConfBasedString). Each
	 * TABULAR child becomes a block between start and end markers, with one delimiter-joined line
	 * per row. Each SCALAR child adds a name, the delimiter and a value per entry. Without an
	 * xmlResponse entry, the map itself is written as key=value lines.
	 */
	public String getResultString(HashMap prop, DiscoveryFilters filterObj, HashMap<String, String> filterProps)
	{
		StringBuffer output = new StringBuffer();
		try
		{
			AMLog.info("***************[AgentUtil ] [Local DC RESULT Parsing ]*****************" + "\n" + prop + "\n*************************************");

			// Local and agent results share this path. Both put their XML under xmlResponse.
			if (prop.containsKey("xmlResponse"))
			{
				String xmlStr = "" + prop.get("xmlResponse");
				xmlStr = ExtProdUtil.sanitizeXmlChars(xmlStr);
				// A bare <DC> without an <APP> wrapper is cut from its first <DC and wrapped, so
				// the reader always sees APP as the root.
				if (xmlStr.indexOf("<APP>")== -1) {
					xmlStr = "<APP>" + xmlStr.substring(xmlStr.indexOf("<DC")) + "</APP>";					
				}
				xmlStr = xmlStr.replaceAll("&", "&amp;");
				AMLog.debug("[AgentUtil] xmlStr : " + xmlStr);
				XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
				XMLNode node = x.getRootNode();
				Vector<XMLNode> cNodes = node.getChildNodes();

				try
				{
					// Only the first child of APP is read. Further DC elements in the same string
					// are ignored here.
					XMLNode cNode = cNodes.elementAt(0);
					Hashtable props = cNode.getAttributeList();
					Vector<XMLNode> tableNodes = cNode.getChildNodes();
					output = getConfBasedString(props);
					for (XMLNode tableNode : tableNodes)
					{
						String nodeName = tableNode.getNodeName();
						if (nodeName.equals("TABULAR"))
						{
							// Type defaults to Table. childresource uses the resource markers, and
							// any other type gets no markers at all. The Delimeter attribute name
							// is spelled this way in the XML.
							String type = (String) tableNode.getAttribute("Type");
							if (type == null)
							{
								type = "Table";
							}
							String delimeter = (String) tableNode.getAttribute("Delimeter");
							if (delimeter == null)
							{
								delimeter = pipe;
							}
							// With tableName="RBMURL" this writes "<--table RBMURL starts-->"
							// followed by sep.
							if (type.equalsIgnoreCase("Table"))
							{
								output.append(Util.findReplace(tableStart, "TABLE_NAME", (String) tableNode.getAttribute("tableName")));
							}
							else if (type.equalsIgnoreCase("childresource"))
							{
								output.append(Util.findReplace(childResourceStart, "RESOURCE_NAME", (String) tableNode.getAttribute("tableName")));
							}
							output.append(sep);

							Vector<XMLNode> rowNodes = tableNode.getChildNodes();
							// Rows that fail the discovery filter are removed from rowNodes in
							// place before output; the header row is always kept.
							filterRows(filterObj, filterProps, rowNodes, (String) tableNode.getAttribute("tableName"));
							for (XMLNode rNode : rowNodes)
							{
								Vector<XMLNode> valueNodes = rNode.getChildNodes();
								for (XMLNode vNode : valueNodes)
								{
									String nodeValue = vNode.getNodeValue();
									// Values carrying one of these markers are split on #, and the
									// parts after the marker are HTML-encoded into a localized
									// message. For example, "failedAvailableKeyWord#Welcome"
									// becomes the contentNotAvailable text with Welcome in it. The
									// identifier variants use two parts.
									if (nodeValue.indexOf("failedAvailableKeyWord") != -1)
									{
										String[] msg = nodeValue.split("#");
										output.append(FormatUtil.getString("am.selenium.contentNotAvailable", new String[] { AMSecurityUtil.encodeHTML(msg[1]) }));
									}
									else if (nodeValue.indexOf("failedUnavailableKeyWord") != -1)
									{
										String[] msg = nodeValue.split("#");
										output.append(FormatUtil.getString("am.selenium.contentAvailable", new String[] { AMSecurityUtil.encodeHTML(msg[1]) }));
									}
									else if (nodeValue.indexOf("failedAvailableIdentifierKeyWord") != -1)
									{
										String[] msg = nodeValue.split("#");
										output.append(FormatUtil.getString("am.selenium.contentNotAvailable.for.element", new String[] { AMSecurityUtil.encodeHTML(msg[1]), AMSecurityUtil.encodeHTML(msg[2]) }));
									}
									else if (nodeValue.indexOf("failedUnavailableIdentifierKeyWord") != -1)
									{
										String[] msg = nodeValue.split("#");
										output.append(FormatUtil.getString("am.selenium.contentAvailable.for.element", new String[] { AMSecurityUtil.encodeHTML(msg[1]), AMSecurityUtil.encodeHTML(msg[2]) }));
									}
									else if (nodeValue.indexOf("identifierForAssertTextError") != -1)
									{
										String[] msg = nodeValue.split("#");
										output.append(FormatUtil.getString("am.selenium.contentCheck.elementNotAvailable", new String[] { AMSecurityUtil.encodeHTML(msg[1]) }));
									}
									else
									{
										output.append(vNode.getNodeValue());
									}
									output.append(delimeter);
								}
								// Removes the last character of the delimiter that follows the
								// row's final value. With a one-character delimiter, this removes
								// it completely.
								output.deleteCharAt(output.length() - 1);
								output.append(sep);
							}
							if (type.equalsIgnoreCase("Table"))
							{
								output.append(Util.findReplace(tableEnd, "TABLE_NAME", (String) tableNode.getAttribute("tableName")));
							}
							else if (type.equalsIgnoreCase("childresource"))
							{
								output.append(Util.findReplace(childResourceEnd, "RESOURCE_NAME", (String) tableNode.getAttribute("tableName")));
							}
							output.append(sep);
						}
						else if (nodeName.equals("SCALAR"))
						{
							String delimeter = (String) tableNode.getAttribute("Delimeter");
							if (delimeter == null)
							{
								delimeter = pipe;
							}
							// SCALAR entries carry Name and Value attributes. Each entry is
							// written as name, delimiter, value, followed by sep.
							Vector<XMLNode> nodeList = tableNode.getChildNodes();
							for (XMLNode scalarNode : nodeList)
							{
								String key = (String) scalarNode.getAttribute("Name");
								String value = (String) scalarNode.getAttribute("Value");
								output.append(key + delimeter + value);
								if (node != nodeList.lastElement())
								{
									output.append(sep);
								}
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				// Without XML, the map is copied into a Hashtable so that getConfBasedString can
				// format it directly.
				Hashtable temp = new Hashtable();
				temp.putAll(prop);
				output = getConfBasedString(temp);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return output.toString();
	}

	/**
	 * Takes the same input shapes as getResultString, but returns only the attributes of the first
	 * DC element (or the map itself) as Properties. Keys are renamed and custom_dc_error_message
	 * is localized; tables are not read.
	 */
	public Properties getDiscoveryResultAsProps(HashMap discoveryResult)
	{
		Properties toreturn = new Properties();
		try
		{
			if (discoveryResult.containsKey("xmlResponse"))
			{
				String xmlStr = "" + discoveryResult.get("xmlResponse");
				// Wraps unconditionally. An xmlResponse without <DC makes substring throw, the
				// exception is printed, and an empty Properties is returned.
				xmlStr = "<APP>" + xmlStr.substring(xmlStr.indexOf("<DC")) + "</APP>";
				xmlStr = xmlStr.replaceAll("&", "&amp;");
				XMLDataReader x = new XMLDataReader(new ByteArrayInputStream(xmlStr.getBytes()));
				XMLNode node = x.getRootNode();
				Vector<XMLNode> cNodes = node.getChildNodes();

				try
				{
					XMLNode cNode = cNodes.elementAt(0);
					Hashtable ht = cNode.getAttributeList();
					toreturn = getConfBasedResultAsProps(ht);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			else
			{
				Hashtable temp = new Hashtable();
				temp.putAll(discoveryResult);
				toreturn = getConfBasedResultAsProps(temp);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return toreturn;
	}

	/**
	 * Writes each entry as key=value plus sep, after renaming keys through key_APPValue. The
	 * health message entries are not written as they come; they are folded into a single
	 * script_health_message line appended last, and that line is written even when it is empty.
	 * script_hmessage_list is split on the delimiter given in script_hmessage_list_delimiter, and
	 * each part is decoded, localized and followed by <br>.
	 */
	public StringBuffer getConfBasedString(Hashtable prop)
	{
		StringBuffer output = new StringBuffer();
		try
		{
			String message_delimiter = "";
			String finalmessage = "";
			// The delimiter is read before the scan because the enumeration order of a Hashtable
			// may reach the list before its delimiter.
			if (prop.containsKey("script_hmessage_list_delimiter"))
			{
				message_delimiter = (String) prop.get("script_hmessage_list_delimiter");
			}
			Enumeration e = prop.keys();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				// Values must be Strings. Any other type throws a ClassCastException, and the
				// output built so far is returned without the health line.
				String val = (String) prop.get(key);
				if (key_APPValue.containsKey(key))
				{
					key = (String) key_APPValue.get(key);
				}
				if (key.equals("script_message") || key.equals("custom_dc_error_message") || key.equals("script_health_message"))
				{
					val = Translate.decode(val);
					// Messages carrying these keys are kept as they are (the HTTP error keys, such as
					// the ".common.http.errormsg" ones and Nginx's ".common.http.error", are filled
					// with the response code by their collectors); all others are treated as
					// resource keys and localized.
					if(val != null && val.indexOf("am.webclient.discovery.informix.hostporterror") == -1 && val.indexOf("am.webclient.urlmonitor.proxymessage") == -1 && val.indexOf("am.webclient.discovery.nginx.error0") == -1 && !val.contains("common.http.error")){
						// Values not matching the excluded keys are treated as resource keys and
						// replaced by their localized text.
						val = FormatUtil.getString(val);
					}
					// When both a health message and a message list are present, their order in
					// the combined text follows the enumeration order of the table.
					if(key.equals("script_health_message")){
						finalmessage += val;
					}
				}
				// With an empty delimiter the list is not split, and it is also left out of the
				// output by the check below.
				if (key.equals("script_hmessage_list") && !"".equals(message_delimiter))
				{
					StringTokenizer st = new StringTokenizer(val, message_delimiter);
					while (st.hasMoreTokens())
					{
						String msg = st.nextToken();
						msg = Translate.decode(msg);
						msg = FormatUtil.getString(msg);
						finalmessage += msg + "<br>";
					}
				}

				// These three keys only feed the combined health message, so they are not written
				// as separate lines.
				if (!key.equals("script_hmessage_list") && !key.equals("script_hmessage_list_delimiter") && !key.equals("script_health_message"))
				{
					output.append(key + "=" + val + sep);
				}
			}
			// With a list "a;b" and delimiter ";", this writes script_health_message= followed by
			// the localized a and b, each followed by <br>.
			output.append("script_health_message=" + finalmessage + sep);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * Copies every attribute into Properties, renaming keys through key_APPValue and decoding and
	 * localizing only custom_dc_error_message. Values must be Strings; on an exception, the
	 * entries copied so far are returned.
	 */
	private Properties getConfBasedResultAsProps(Hashtable ht)
	{
		Properties toreturn = new Properties();
		try
		{
			Enumeration e = ht.keys();
			while (e.hasMoreElements())
			{
				String key = (String) e.nextElement();
				String val = (String) ht.get(key);
				if (key_APPValue.containsKey(key))
				{
					key = (String) key_APPValue.get(key);
				}
				// Only this key is localized here. script_message is copied as it is.
				if (key.equals("custom_dc_error_message"))
				{
					val = Translate.decode(val);
					val = FormatUtil.getString(val);
				}
				toreturn.put(key, val);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return toreturn;
	}
	//this is to check if there is an agent with status = 10
	public static boolean isRBMUpgradeNeeded()
	{
		// Returns true when at least one row matches and false on any failure.
		ResultSet rst_agent = null;
		try
		{
			rst_agent = cp.executeQueryStmt("select * from AM_RBMAGENTDATA where STATUS=10");
			if (rst_agent.next()) {
				return true;	
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		} 
		finally
		{
			AMConnectionPool.closeStatement(rst_agent);
		}
		
		return false;
	}
	/**
	 * Handles an agent's registration or check-in and answers with an <APP><AGENT
	 * METHOD="UPDATEAGENT" .../></APP> document. Request parameters are defaulted: port 9999, poll
	 * interval 60000, and "-" for missing texts. The agent is matched first by name among ids
	 * above the distributed start id, then by host name plus IP. A match is updated; otherwise a
	 * new row is inserted under the next id when the license count allows. Once the license allows
	 * the add-on, an existing agent is updated whatever the agent count, and a successful answer
	 * carries the FILE key and IV values plus runtime flags.
	 */
	public static String updateAgent(HttpServletRequest request)
	{
		
		ResultSet rst_agent = null;
		String result = "";
		String agentName = request.getParameter("agentname");
		String dispName = agentName;
		String agentHostName = agentName;
		if(dispName!=null && dispName.contains("#IP-")){
			agentHostName=dispName.split("#IP-")[0];
			dispName=dispName.replace("#IP-", "(")+")";
		}
		
		String agentIp = request.getParameter("agentip");
		int agentPort = -1;
		// A missing port parameter becomes 9999, and so does a non-numeric one, after it is
		// logged.
		if (request.getParameter("agentport") == null)
		{
			agentPort = 9999;
		}
		else
		{
			String agentPortStr="";
			try
			{
				agentPortStr=request.getParameter("agentport");
				agentPort = Integer.parseInt(agentPortStr);
			}
			catch (Exception e)
			{
				AMLog.logEUMDebug("[AgentUtil] : updateAgent() : Invalid agent port value: "+agentPortStr);
				e.printStackTrace();
				agentPort = 9999;
			}
		}
		int status = 0;
		// Only the presence of the parameter counts. Any value, even "0", stores status 1, and a
		// missing parameter stores 0. The status is used only for a newly inserted row.
		if (request.getParameter("status") == null)
		{
			status = 0;
		}
		else
		{
			status = 1;
		}
		String toolbarversion = request.getParameter("toolbarversion");
		if (toolbarversion == null)
		{
			toolbarversion = "-";
		}
		String agentversion = request.getParameter("agentversion");
		if (agentversion == null)
		{
			agentversion = "-";
		}
		// Agent Build Number is included additionaly
		String agentBuildNo = request.getParameter("agentbuildnumber");
		if (agentBuildNo == null)
		{
			agentBuildNo = "-";
		}
		String agentdesc = request.getParameter("agentdescription");
		if (agentdesc == null)
		{
			agentdesc = "-";
		}
		String mailid = request.getParameter("mailid");

		if (mailid == null)
		{
			mailid = "";
		}
		// The build number is appended to the description, so two missing values give "-, Build
		// Number - -".
		agentdesc += ", Build Number - " + agentBuildNo;

		// Used both for POLLINTERVAL in the row and as pi in checkForAgent's down test, where an
		// agent silent for more than twice this value counts as down.
		long pollInt = 60000L;
		String pollStr = request.getParameter("pollinterval");
		if (pollStr != null)
		{
			try
			{
				pollInt = Long.parseLong(pollStr);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				pollInt = 60000L;
			}
		}
		int id = 10000000;
		String startResourceid = "10000000";
		try
		{
			// This start id + 1 value is replaced in the license branch by the matched id or the
			// next agent id.
			startResourceid = EnterpriseUtil.getDistributedStartResourceId();
			id = Integer.parseInt(startResourceid) + 1;
			AMLog.logEUMDebug("[AgentUtil] : updateAgent() : Start Resource ID :: " + id);
		}
		catch (Exception e)
		{
			AMLog.logEUMDebug("[AgentUtil] : updateAgent() : Exception in Getting Start ID for Distributed RESOURCEID -AGENTID: ");
			e.printStackTrace();
		}

		/* Browser Support info */
		boolean isEdgeSupported = false;
		boolean isFirefoxSupported = false;
		boolean isChromeSupported = false;
		String supportedBrowsers = "firefox:true,edge:false,chrome:false";
		/* Updation of EUM Multi Browser support info only if it is available in payload from Agent*/
		if (request.getParameter("isEdgeSupported") != null)
		{
			// Browser flags are taken only when isEdgeSupported is sent. In that case Firefox
			// defaults to false unless isFirefoxSupported is also sent; otherwise the fixed
			// default string, with Firefox true, is stored.
			isEdgeSupported = Boolean.parseBoolean(request.getParameter("isEdgeSupported"));
			if (request.getParameter("isFirefoxSupported") != null)
			{
				isFirefoxSupported  = Boolean.parseBoolean(request.getParameter("isFirefoxSupported"));
			}
			if (request.getParameter("isChromeSupported") != null)
			{
				isChromeSupported = Boolean.parseBoolean(request.getParameter("isChromeSupported"));
			}
			supportedBrowsers = ("firefox:"+isFirefoxSupported+",edge:"+isEdgeSupported+",chrome:"+isChromeSupported).toLowerCase();
		}
		
		String downLoadPPM = "";
		int ver = 0;
		// ver 1 (agent older than the server) only adds a hint to the answer. ver 2 (agent newer)
		// makes the request fail below, with the hint.
		if (!agentversion.equalsIgnoreCase("-"))
		{
			ver = checkAgentCompatibility(agentversion);
			if (ver == 1)
			{
				downLoadPPM = "SHOWUPDATEAGENTMESSAGE=\"AGENTVERSION_LOWER\"";
			}
			else if (ver == 2)
			{
				downLoadPPM = "UPDATEAGENT=\"AGENTVERSION_HIGHER\"";
			}
		}
		boolean alreadyExist = false;
		boolean ipDiffers= false;
		// The FILE and FILEIV values are read once and included unchanged in every successful
		// answer.
		String key = Constants.getValueFromDBPoll("FILE");
		String iv = Constants.getValueFromDBPoll("FILEIV");
		String useRunTime = DBUtil.getGlobalConfigValueasBoolean("am.script.process.invocationmode.runtime") ? "true" : "false";
		String collectMetrackData = ((DBUtil.getGlobalConfigValueasBoolean("usagestatistics") && DBUtil.getGlobalConfigValueasBoolean("eumUsageStatistics"))+"");
		String apmBuildNo = AppManagerUtil.getAPMBuildNumber();
		result = "";
		ResultSet set = null;
		PreparedStatement stmt = null;
		PreparedStatement insertStmt = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		PreparedStatement updateStmt = null;
		try{
			// Both the name and the IP parameters are required. Without either, the answer is the
			// AGENT NAME AGENTIP NULL failure and nothing is written.
			if (agentName != null && agentIp != null)
			{
				if (EnterpriseUtil.isAdminServer())
				{
					result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"AGENT MAPPING NOT ALLOWED TO ENTERPRISE ADMIN\"></AGENT>";
				}
				else if (ver == 2)
				{
					result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" " + downLoadPPM + "></AGENT>";
				}
				else if (FreeEditionDetails.getFreeEditionDetails().isEUMAllowed())
				{
					// The name lookup only looks at ids above the distributed start id, so agents
					// registered under a lower range are not matched by name.
					String selectQuery = "select AGENTID from AM_RBMAGENTDATA where AGENTNAME=? and AGENTID>?";
					stmt = AMConnectionPool.getPreparedStatement(selectQuery);
					stmt.setString(1, agentName);
					stmt.setLong(2, Long.parseLong(EnterpriseUtil.getDistributedStartResourceId()));
					set = stmt.executeQuery();
					String query= "select AGENTID from AM_RBMAGENTDATA where AGENTNAME=? and AGENTIP=?";
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setString(1, agentHostName);
					ps.setString(2, agentIp);
					rs = ps.executeQuery();
					// A name match takes precedence; ipDiffers then decides whether AGENTIP is
					// rewritten. A host-and-IP match leaves the stored IP as it is.
					if (set.next())
					{
						id = set.getInt(1);
						alreadyExist = true;
						ipDiffers = isSameAgentWithDiffIp(id,agentIp);
					}else if(rs.next()){
						id = rs.getInt(1);
						alreadyExist = true;
					}
					else
					{
						// A new agent takes the next id derived from the maxOfEUMAgentId setting;
						// after the insert, that setting is updated with the new id.
						id = WEBAgentUtil.getMaxAgentID("maxOfEUMAgentId", "AM_RBMAGENTDATA");
					}
					// upQuery mirrors the prepared update for EnterpriseUtil.addUpdateQueryToFile
					// and the debug log; the database write itself goes through the prepared
					// statement.
					String upQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=" + System.currentTimeMillis() + ",POLLINTERVAL=" + pollInt + ",STATUS=0,TOOLBARVERSION='" + DBQueryUtil.addEscapeSequence(toolbarversion) + "' ,PORT='" + agentPort + "' , AGENTVERSION='" + DBQueryUtil.addEscapeSequence(agentversion) + "', DESCRIPTION='" + DBQueryUtil.addEscapeSequence(agentdesc) + "',EMAILID='" + DBQueryUtil.addEscapeSequence(mailid) + "' ,SUPPORTEDBROWSERS='" + supportedBrowsers + "' where AGENTID=" + id;
					String updateQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=?,POLLINTERVAL=?,STATUS=0,TOOLBARVERSION=? ,PORT=? , AGENTVERSION=?, DESCRIPTION=?,EMAILID=?,SUPPORTEDBROWSERS=? where AGENTID=?";
					// When the name matched but the stored IP differs, the update also rewrites
					// AGENTIP. This shifts the id to parameter 10, as handled below.
					if (ipDiffers) {
						result = "SUCCESS";
						upQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=" + System.currentTimeMillis() + ",POLLINTERVAL=" + pollInt + ",STATUS=0,TOOLBARVERSION='" + DBQueryUtil.addEscapeSequence(toolbarversion) + "' ,PORT='" + agentPort + "' , AGENTVERSION='" + DBQueryUtil.addEscapeSequence(agentversion) + "', DESCRIPTION='" + DBQueryUtil.addEscapeSequence(agentdesc) + "',EMAILID='" + DBQueryUtil.addEscapeSequence(mailid) + "', SUPPORTEDBROWSERS='" + supportedBrowsers + "', AGENTIP='"+DBQueryUtil.addEscapeSequence(agentIp)+"' where AGENTID=" + id;
						updateQuery = "update AM_RBMAGENTDATA set LASTUPDATEDTIME=?,POLLINTERVAL=?,STATUS=0,TOOLBARVERSION=? ,PORT=? , AGENTVERSION=?, DESCRIPTION=?,EMAILID=?,SUPPORTEDBROWSERS=?,AGENTIP=? where AGENTID=?";
						AMLog.logEUMDebug("[AgentUtil] : updateAgent() called for ipDiffers");
					}
					updateStmt = AMConnectionPool.getPreparedStatement(updateQuery);
					updateStmt.setLong(1, System.currentTimeMillis());
					updateStmt.setLong(2, pollInt);
					updateStmt.setString(3, toolbarversion);
					updateStmt.setInt(4, agentPort);
					updateStmt.setString(5, agentversion);
					updateStmt.setString(6, agentdesc);
					updateStmt.setString(7, mailid);
					updateStmt.setString(8, supportedBrowsers);
					// Parameter positions depend on which update text was chosen above; the two
					// branches must stay in step with the two query strings.
					if (ipDiffers) {
						updateStmt.setString(9, agentIp);
						updateStmt.setInt(10, id);
					}else{
						updateStmt.setInt(9, id);
					}

					// Used only for the debug log; the insert goes through the prepared statement
					// below.
					String inQuery = "insert into AM_RBMAGENTDATA (AGENTID,AGENTNAME,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,PORT," + "DISPLAYNAME,POLLINTERVAL,LASTUPDATEDTIME,DESCRIPTION,CREATIONTIME,EMAILID,SUPPORTEDBROWSERS) values(" + id + ",'" + agentName + "','" + agentIp + "'," + status + ",'" + toolbarversion + "'" + ",'" + agentversion + "','" + agentPort + "','" + dispName + "'," + pollInt + "," + System.currentTimeMillis() + ", '" + agentdesc + "'," + System.currentTimeMillis() + ",'" + mailid + "')";
					String insertQuery = "insert into AM_RBMAGENTDATA (AGENTID,AGENTNAME,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,PORT,DISPLAYNAME,POLLINTERVAL,LASTUPDATEDTIME,DESCRIPTION,CREATIONTIME,EMAILID,SUPPORTEDBROWSERS) values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
					insertStmt = AMConnectionPool.getPreparedStatement(insertQuery);
					insertStmt.setInt(1, id);
					insertStmt.setString(2, agentName);
					insertStmt.setString(3, agentIp);
					insertStmt.setInt(4, status);
					insertStmt.setString(5, toolbarversion);
					insertStmt.setString(6, agentversion);
					insertStmt.setInt(7, agentPort);
					insertStmt.setString(8, dispName);
					insertStmt.setLong(9, pollInt);
					insertStmt.setLong(10, System.currentTimeMillis());
					insertStmt.setString(11, agentdesc);
					insertStmt.setLong(12, System.currentTimeMillis());
					insertStmt.setString(13, mailid);
					insertStmt.setString(14, supportedBrowsers);
					
					AMLog.logEUMDebug("[AgentUtil] updateAgent() : UPQUERY : " + upQuery);
					AMLog.logEUMDebug("[AgentUtil] updateAgent() : INQUERY : " + inQuery);

					// An allowed count of -1 means no limit: new agents are inserted without a
					// count check. Otherwise, with 5 allowed and 5 present, a new agent gets
					// ALLOWED AGENT COUNT EXCEEDED while a known agent is still updated.
					int rbmagentallowedcount = FreeEditionDetails.getFreeEditionDetails().getNumberOfEUMPermitted();
					int rbmagentcount = DBUtil.getTotalEUMAgentCount();
					// User type T takes its own branch: an existing agent is updated, and a new
					// one is inserted only while the count is below the allowed number.
					if (FreeEditionDetails.getFreeEditionDetails().getUserType() != null && FreeEditionDetails.getFreeEditionDetails().getUserType().equals("T"))
					{
						if (alreadyExist)
						{
							AMConnectionPool.executeUpdateStmt(updateStmt);
							EnterpriseUtil.addUpdateQueryToFile(upQuery);
							checkAndUpdateAgentDowntime("" + id);
							result += "<AGENT METHOD=\"UPDATEAGENT\" " + downLoadPPM + " RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\""+key+"\" IV=\""+iv+"\" useRunTime=\""+useRunTime+"\" COLLECTMETRACKDATA=\""+collectMetrackData+"\" APMBUILDNO=\""+apmBuildNo+"\"></AGENT>";
						}
						else if (rbmagentcount < rbmagentallowedcount)
						{
							// Stores the inserted id under maxOfEUMAgentId, the key passed to
							// WEBAgentUtil.getMaxAgentID above, so the next new agent gets a later
							// id.
							insertStmt.executeUpdate();
							DBUtil.insertOrUpdateGlobalConfigValue("maxOfEUMAgentId", String.valueOf(id));
							result += "<AGENT METHOD=\"UPDATEAGENT\" " + downLoadPPM + " RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\""+key+"\" IV=\""+iv+"\" useRunTime=\""+useRunTime+"\" COLLECTMETRACKDATA=\""+collectMetrackData+"\" APMBUILDNO=\""+apmBuildNo+"\"></AGENT>";
						}
						else
						{
							result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"ALLOWED AGENT COUNT EXCEEDED\" allowedAgentCount=\"" + rbmagentallowedcount + "\"></AGENT>";
						}
					}
					else if (rbmagentallowedcount == -1)
					{
						// Check-in from a known agent also closes its open downtime record through
						// checkAndUpdateAgentDowntime.
						if(alreadyExist)
						{
							AMConnectionPool.executeUpdateStmt(updateStmt);
							EnterpriseUtil.addUpdateQueryToFile(upQuery);
							checkAndUpdateAgentDowntime("" + id);
						}
						else
						{
							AMConnectionPool.executeUpdateStmt(insertStmt);
							DBUtil.insertOrUpdateGlobalConfigValue("maxOfEUMAgentId", String.valueOf(id));
						}
						result += "<AGENT METHOD=\"UPDATEAGENT\" " + downLoadPPM + " RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\""+key+"\" IV=\""+iv+"\" useRunTime=\""+useRunTime+"\" COLLECTMETRACKDATA=\""+collectMetrackData+"\" APMBUILDNO=\""+apmBuildNo+"\"></AGENT>";
					}
					else
					{
						// At or above the limit, only agents already registered may check in.
						if (rbmagentcount >= rbmagentallowedcount)
						{
							if (alreadyExist)
							{
								AMConnectionPool.executeUpdateStmt(updateStmt);
								EnterpriseUtil.addUpdateQueryToFile(upQuery);
								result += "<AGENT METHOD=\"UPDATEAGENT\" " + downLoadPPM + " RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\""+key+"\" IV=\""+iv+"\" useRunTime=\""+useRunTime+"\" COLLECTMETRACKDATA=\""+collectMetrackData+"\" APMBUILDNO=\""+apmBuildNo+"\"></AGENT>";
								checkAndUpdateAgentDowntime("" + id);
							}
							else
							{
								result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"ALLOWED AGENT COUNT EXCEEDED\" allowedAgentCount=\"" + rbmagentallowedcount + "\"></AGENT>";
							}
						}
						else
						{
							if(alreadyExist)
							{
								AMConnectionPool.executeUpdateStmt(updateStmt);
								EnterpriseUtil.addUpdateQueryToFile(upQuery);
								checkAndUpdateAgentDowntime("" + id);
							}
							else
							{
								AMConnectionPool.executeUpdateStmt(insertStmt);	
								DBUtil.insertOrUpdateGlobalConfigValue("maxOfEUMAgentId", String.valueOf(id));
							}
							result += "<AGENT METHOD=\"UPDATEAGENT\" " + downLoadPPM + " RESULT=\"SUCESSFULL\" AGENTID=\"" + id + "\" KEY=\""+key+"\" IV=\""+iv+"\" useRunTime=\""+useRunTime+"\" COLLECTMETRACKDATA=\""+collectMetrackData+"\" APMBUILDNO=\""+apmBuildNo+"\"></AGENT>";
						}				
					}
				}
				else
				{
					result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"ADDON NOT PRESENT License Error\"></AGENT>";
				}
			}
			else
			{
				result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"AGENT NAME AGENTIP NULL\"></AGENT>";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.logEUMDebug("[AgentUtil] : updateAgent() : Exception in updating the Agent Details");
			result += "<AGENT METHOD=\"UPDATEAGENT\" RESULT=\"FAILED\" ERROR=\"AGENT MAPPING FAILED\"></AGENT>";
		}finally{
			AMConnectionPool.closeStatement(rst_agent);
			AMConnectionPool.closeResultSet(set);
			AMConnectionPool.closePreparedStatement(stmt);
			AMConnectionPool.closePreparedStatement(insertStmt);
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closePreparedStatement(updateStmt);
		}
		// Every outcome, including failures, is wrapped in the same APP envelope.
		result = "<?xml version=\"1.0\" standalone=\"no\"?><APP>" + result + "</APP>";
		return result;
	}

	/**
	 * Sets the agent's STATUS and LASTUPDATEDTIME. A non-zero status opens a downtime record with
	 * the reason, unless one is already open; status 0 closes the open record. Returns false only
	 * when something throws.
	 */
	public static boolean updateAgentStatus(Long agentId, int status, String reason)
	{
		PreparedStatement ps = null;
		try
		{
			long curTime = System.currentTimeMillis();
			ps = AMConnectionPool.getPreparedStatement("update AM_RBMAGENTDATA set STATUS=?,LASTUPDATEDTIME=? where AGENTID=?");
			ps.setInt(1, status);
			ps.setLong(2, curTime);
			ps.setLong(3, agentId);
			ps.execute();

			// The downtime change is made after the status write; the enterprise update file then
			// receives a text copy of the same update.
			if (status != 0)
			{
				updateAgentDownData("" + agentId, reason);
			}
			else
			{
				checkAndUpdateAgentDowntime("" + agentId);
			}
			String upQuery = "update AM_RBMAGENTDATA set STATUS=" + status + ",LASTUPDATEDTIME='" + curTime + "' where AGENTID=" + agentId;
			EnterpriseUtil.addUpdateQueryToFile(upQuery);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
		return true;
	}

	/**
	 * Marks an agent at status 0 as status 1, opens a downtime record, and reschedules its
	 * in-progress runs. An agent already at another status is left alone. If no row exists, the
	 * status read stays 0 and these steps still run. The answer is Success unless something
	 * throws.
	 */
	public static String setAgentDownStatus(String agentid)
	{
		ResultSet rst = null;
		try
		{
			Long agentid_long = Long.parseLong(agentid);
			AMLog.logEUMDebug("[Agentutil] : setAgentDownStatus() : Agent ID : " + agentid + "]");
			AMConnectionPool.getInstance();
			rst = AMConnectionPool.executeQueryStmt("select STATUS from AM_RBMAGENTDATA where AGENTID=" + agentid_long);
			int status = 0;
			if (rst.next())
			{
				status = rst.getInt(1);
			}
			// Only a change from 0 is recorded, so repeated shutdown notices do not open more
			// downtime records.
			if (status == 0)
			{
				String upQuery = "update AM_RBMAGENTDATA set STATUS=1 where AGENTID=" + agentid_long;
				AMConnectionPool.executeUpdateStmt(upQuery);
				EnterpriseUtil.addUpdateQueryToFile(upQuery);
				String reason = "Shutdown notification from Agent";
				updateAgentDownData(agentid, reason);
				// Must run after the status change so that the agent's running monitors are handed
				// back to their collectors.
				deleteDCInProgress(agentid);
			}
			else
			{
				AMLog.logEUMDebug("[AgentUtil] : setAgentDownStatus() :  Agent id: " + agentid + " already down ]");
			}

			return "<?xml version=\"1.0\" standalone=\"no\"?><APP><AGENT METHOD=\"REMOVEAGENT\" RESULT=\"Success\"></AGENT></APP>";
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return "<?xml version=\"1.0\" standalone=\"no\"?><APP><AGENT METHOD=\"REMOVEAGENT\" RESULT=\"FAILED\"></AGENT></APP>";
		}finally{
			AMConnectionPool.closeResultSet(rst);
		}
	}
	
	/**
	 * Reschedules each monitor whose run on this agent was IN_PROGESS, with a 300 second interval,
	 * then deletes those schedule rows. A missing collector throws inside the loop and ends it;
	 * the delete in the second block still runs.
	 */
	public static void deleteDCInProgress(String agentid){
		AMLog.logEUMInfo("Deleting the entries in AM_RBMAGENTSCHEDULE for all those monitors whose DC is under progress since the EUM Agent is shut down.");
		PreparedStatement ps = null;
		ResultSet rs = null;
		try{
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_RBMAGENTSCHEDULE where AGENTID=? and STATUS='IN_PROGESS'");
			ps.setInt(1, Integer.parseInt(agentid));
			rs = ps.executeQuery();
			while(rs.next()){
				Long resid = rs.getLong("RESOURCEID");
				AMLog.logEUMDebug("AgentUtil :: deleteDCInProgress() :: Rescheduling DC for Resid = "+resid);
				AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resid));
				// 300 matches the value used by checkAndScheduleEUMMonitor for a collector that
				// has to restart.
				amkvdc.reSchedule("300");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		// The delete runs in its own try so that a failure in the reschedule loop does not leave
		// the rows in place.
		try{
			ps = AMConnectionPool.getPreparedStatement("delete from AM_RBMAGENTSCHEDULE where AGENTID=? and STATUS='IN_PROGESS'");
			ps.setInt(1, Integer.parseInt(agentid));
			ps.executeUpdate();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Names the most recently modified file in ./eumpatch, compared by lastModified. With an equal
	 * time, the file listed first is kept. A missing or empty folder gives ERROR_NO_PPM_EXISTS,
	 * and an exception returns an empty string.
	 */
	public static String getAgentPPM()
	{
		String result = "";
		try
		{
			String fileName = "";
			File f = new File("." + File.separator + "eumpatch");
			if (f.exists())
			{
				File[] fileList = f.listFiles();
				long lastModifiedDate = 0;
				// listFiles returns null when the path is not a directory. That throws here and is
				// printed, and the method returns an empty result.
				for (int i = 0; i < fileList.length; i++)
				{
					if (lastModifiedDate < fileList[i].lastModified())
					{
						fileName = fileList[i].getName();
						lastModifiedDate = fileList[i].lastModified();
					}
				}
			}
			// fileName stays empty only when no file was found or every file reported a modified
			// time of 0.
			if (fileName.equals(""))
			{
				result = "<AGENT METHOD=\"DOWNLOADAGENTFILE\" RESULT=\"ERROR_NO_PPM_EXISTS\" ></AGENT>";
			}
			else
			{
				result = "<AGENT METHOD=\"DOWNLOADAGENTFILE\" RESULT=\"SUCCESSFULL\" PPMFILENAME=\"" + fileName + "\"></AGENT>";
			}

			result = "<?xml version=\"1.0\" standalone=\"no\"?><APP>" + result + "</APP>";
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Compares the number before the first dot of the agent version with eumAppAgent. It returns 1
	 * when the agent's number is lower, 0 when equal and 2 when higher. With eumAppAgent 156,
	 * "155.2" gives 1 and "157" gives 2. A null or unparsable version, such as "-", gives 0.
	 */
	public static int checkAgentCompatibility(String agentVersion)
	{
		try
		{
			// Only the major part is compared; minor parts are ignored, so "156.9" counts as equal
			// to 156.
			int version = Integer.parseInt(agentVersion.split("\\.")[0]);
			// Agent is Older
			if (eumAppAgent > version)
			{
				return 1;
			}
			// Agent Version is Same
			else if (eumAppAgent >= version)
			{
				return 0;
			}
			// Agent Version is Higher 
			else
			{
				return 2;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Closes every open downtime record of the agent (UPTIME 0) by setting UPTIME to now. An agent
	 * with no open record is left unchanged.
	 */
	public static void checkAndUpdateAgentDowntime(String agentid)
	{
		try
		{
			AMConnectionPool.getInstance();
			Long agentid_long = Long.parseLong(agentid);
			// The id is parsed before use, so a non-numeric id throws and nothing is written.
			String upQuery = "update AM_EUMAGENT_DOWNTIMEDATA set UPTIME=" + System.currentTimeMillis() + " where AGENTID=" + agentid_long + " and UPTIME=0";
			AMConnectionPool.executeUpdateStmt(upQuery);
			EnterpriseUtil.addUpdateQueryToFile(upQuery);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds the answer to an agent's poll and marks what it sends as IN_PROGESS. Three groups are
	 * read from AM_RBMAGENTSCHEDULE. INITIATED monitors with no row in the RBM arguments table are
	 * all sent. RBM monitors of browser type 1 or 2 are capped at am.rbm.max.dc.count and, when a
	 * cap is set, sent only if none is already IN_PROGESS; DELETED rows go out in a DELETENODES
	 * element. At most one type 4 monitor, the oldest INITIATED, is sent when none is running. A
	 * pending test playback is appended, DELETED rows are removed, and every resource sent gets
	 * STATUS IN_PROGESS and TIME now.
	 */
	public String getConfigurations(String agentId_String, boolean withConfig)
	{
		String collectMetrackData = ((DBUtil.getGlobalConfigValueasBoolean("usagestatistics") && DBUtil.getGlobalConfigValueasBoolean("eumUsageStatistics"))+"");
		String xmlout = "";
		ResultSet rst = null, rst1 = null, rbmSet = null, rbmSet1 = null, rbmSet2 = null;
		PreparedStatement stmt = null, stmt1 = null, rbmStmt = null, rbmStmt1 = null, rbmStmt2 = null;
		int maxRbmMonitorDCCount = -1;
		try
		{
			// -1 means no cap. A non-numeric setting is printed and also leaves -1.
			if (DBUtil.hasGlobalConfigValue("am.rbm.max.dc.count"))
			{
				maxRbmMonitorDCCount = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rbm.max.dc.count"));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		try
		{
			Integer agentid = Integer.parseInt(agentId_String);
			StringBuilder delMonIds= new StringBuilder("");
			String query = "", resid = "", resids = "", sep = "";

			// A poll counts as contact, so any open downtime record of the agent is closed first.
			checkAndUpdateAgentDowntime(agentId_String);
			// Non-RBM monitors are recognised by having no row in the RBM arguments table.
			query = "select RESOURCEID,TIME,STATUS,SCRIPT from AM_RBMAGENTSCHEDULE where RESOURCEID NOT IN (select RESOURCEID from " + Constants.getRbmArgsTableName() + ") and AGENTID=? and STATUS='INITIATED'";
			stmt = AMConnectionPool.getPreparedStatement(query);
			stmt.setInt(1, agentid);
			rst = stmt.executeQuery();
			while (rst.next())
			{
				try
				{
					resid = "" + rst.getInt(1);
					int resourceid =  rst.getInt(1);
					Properties arg = getProperties(resid);
					if (arg != null)
					{
						String monType = DBUtil.getTypeName(resourceid);
						// The monitor's current health severity is sent with its configuration,
						// and ct carries the time stored in the schedule row.
						String currentStatus = NewMonitorUtil.getHealthSeverity(resourceid,monType);
						arg.setProperty("currentStatus",currentStatus);
						arg.setProperty("ct", String.valueOf(rst.getLong(2)));
						xmlout += getXMLRequest(arg, withConfig);
						resids += sep + resid;
						sep = ",";
					}
					else
					{
						AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : Configuration for Monitor : " + resid + " not available . So the Config not sent to Agent. ]");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}

			}
			// Looks for a browser type 1 or 2 run already IN_PROGESS on this agent. Its result
			// decides whether more of that type are sent in this poll.
			query = "select AM_RBMAGENTSCHEDULE.RESOURCEID from AM_RBMAGENTSCHEDULE," + Constants.getRbmArgsTableName() + " where AM_RBMAGENTSCHEDULE.RESOURCEID=" + Constants.getRbmArgsTableName() + ".RESOURCEID and AGENTID=? and " + DBQueryUtil.escapeDBColumn("browserType") + " IN ('1','2') and STATUS='IN_PROGESS'";
			stmt1 = AMConnectionPool.getPreparedStatement(query);
			stmt1.setInt(1, agentid);
			rst1 = stmt1.executeQuery();

			// With a cap configured, a running type 1 or 2 monitor blocks sending more of them in
			// this poll. With no cap (-1), they are sent regardless.
			if (maxRbmMonitorDCCount == -1 || rst1 == null || !rst1.next())
			{
				query = "select AM_RBMAGENTSCHEDULE.RESOURCEID,TIME,STATUS,SCRIPT," + DBQueryUtil.escapeDBColumn("browserType") + " from AM_RBMAGENTSCHEDULE," + Constants.getRbmArgsTableName() + " where AM_RBMAGENTSCHEDULE.RESOURCEID=" + Constants.getRbmArgsTableName() + ".RESOURCEID and AGENTID=? and (STATUS='DELETED' or (" + DBQueryUtil.escapeDBColumn("browserType") + " IN ('1','2') and STATUS='INITIATED'))";
				rbmStmt = AMConnectionPool.getPreparedStatement(query);
				rbmStmt.setInt(1, agentid);
				rbmSet = AMConnectionPool.executeQuery(rbmStmt);
				int count = 0;
				// count grows only for non-DELETED rows, so DELETED rows do not use up the cap.
				// With cap 2 and rows INITIATED, DELETED, INITIATED, INITIATED, the first two
				// INITIATED rows and the DELETED one are handled.
				while (rbmSet.next() && (maxRbmMonitorDCCount == -1 || count < maxRbmMonitorDCCount))
				{
					try
					{
						resid = "" + rbmSet.getInt(1);
						if ("DELETED".equals(rbmSet.getString(3)))
						{
							// The SCRIPT values of DELETED rows are joined with #SEP#, including
							// after the last one, so two rows give "a#SEP#b#SEP#".
							delMonIds.append(rbmSet.getString(4));
							delMonIds.append("#SEP#");
						}
						else
						{
							int resourceid = rbmSet.getInt(1);
							Properties arg = getProperties("" + resid);
							if (arg != null)
							{
								String monType = DBUtil.getTypeName(resourceid);
								String currentStatus = NewMonitorUtil.getHealthSeverity(resourceid,monType);
								// An empty health severity is sent as 5.
								if(StringUtils.isEmpty(currentStatus)) {
									currentStatus = "5";
								}
								arg.setProperty("currentStatus",currentStatus);
								arg.setProperty("ct", String.valueOf(rbmSet.getLong(2)));
								xmlout += getXMLRequest(arg, withConfig);
								resids += sep + resid;
								sep = ",";
							}
							else
							{
								AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : Configuration for Monitor : " + resid + " not available . So the Config not sent to Agent. ]");
							}
							count++;
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				// This branch is reached only when a cap is set and a type 1 or 2 monitor is
				// already running; it only logs those ids.
				if (rst1 != null)
				{
					StringBuilder monitorResidInProgress = new StringBuilder();
					while (rst1.next())
					{
						monitorResidInProgress.append(rst1.getInt(1)).append(", ");
					}
					AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : There is already a monitor under datacollection. ResId= " + monitorResidInProgress.toString());
				}
			}
			// Type 4 monitors are sent one at a time: a running one blocks the next.
			query = "select AM_RBMAGENTSCHEDULE.RESOURCEID from AM_RBMAGENTSCHEDULE," + Constants.getRbmArgsTableName() + " where AM_RBMAGENTSCHEDULE.RESOURCEID=" + Constants.getRbmArgsTableName() + ".RESOURCEID and AGENTID=? and " + DBQueryUtil.escapeDBColumn("browserType") + "='4' and STATUS='IN_PROGESS'";
			rbmStmt1 = AMConnectionPool.getPreparedStatement(query);
			rbmStmt1.setInt(1, agentid);
			rbmSet1 = AMConnectionPool.executeQuery(rbmStmt1);
			if (rbmSet1 != null && rbmSet1.next())
			{
				AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : There is already a monitor under datacollection. ResId= " + rbmSet1.getInt(1));
			}
			else
			{
				// Sorted by TIME, and only the first row is used, so the oldest queued type 4 run
				// goes first.
				query = "select AM_RBMAGENTSCHEDULE.RESOURCEID,TIME,STATUS,SCRIPT," + DBQueryUtil.escapeDBColumn("browserType") + " from AM_RBMAGENTSCHEDULE," + Constants.getRbmArgsTableName() + " where AM_RBMAGENTSCHEDULE.RESOURCEID=" + Constants.getRbmArgsTableName() + ".RESOURCEID and AGENTID=? and " + DBQueryUtil.escapeDBColumn("browserType") + "='4' and STATUS='INITIATED' ORDER BY TIME ASC";
				rbmStmt2 = AMConnectionPool.getPreparedStatement(query);
				rbmStmt2.setInt(1, agentid);
				rbmSet2 = AMConnectionPool.executeQuery(rbmStmt2);
				if (rbmSet2.next())
				{
					try
					{
						resid = "" + rbmSet2.getInt(1);
						int resourceid = rbmSet2.getInt(1);
						Properties arg = getProperties("" + resid);
						if (arg != null)
						{
							String monType = DBUtil.getTypeName(resourceid);
							String currentStatus = NewMonitorUtil.getHealthSeverity(resourceid,monType);
							if(StringUtils.isEmpty(currentStatus))
							{
								currentStatus = "5";
							}
							arg.setProperty("currentStatus",currentStatus);
							arg.setProperty("ct", String.valueOf(rbmSet2.getLong(2)));
							xmlout += getXMLRequest(arg, withConfig);
							resids += sep + resid;
							sep = ",";
						}
						else
						{
							AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : Edge Based - Configuration for Monitor : " + resid + " not available . So the Config not sent to Agent.");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			// DELETENODES goes out only when at least one DELETED row was collected in this poll.
			String delMonIdsStr = delMonIds.toString();
			if(!"".equals(delMonIdsStr)){
					xmlout += "<DELETENODES names='" + delMonIdsStr + "'></DELETENODES>";
			}
			try
			{
				// DELETED rows for this agent are removed once the poll has been answered.
				AMConnectionPool.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where AGENTID=" + agentid + " and STATUS='DELETED'");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}

				// A pending test playback for this agent is sent with its full configuration, and
				// its id is not added to the IN_PROGESS update.
				Properties props = new RealBrowserUtil().getTestPlayBackData(agentId_String);
				if (props != null)
				{
					String xmlResponse = getXMLRequest(props, true);
					
					if(xmlResponse != null)
					{
						xmlout += xmlResponse;
					}
				}
			// "-1" keeps the IN list non-empty when nothing was sent.
			if (resids.length() <= 0)
			{
				resids = "-1";
			}
			// Marks by RESOURCEID alone, so a resource's schedule rows under any agent become
			// IN_PROGESS with the current time.
			cp.executeUpdateStmt("update AM_RBMAGENTSCHEDULE set STATUS='IN_PROGESS',TIME=" + System.currentTimeMillis() + " where RESOURCEID IN(" + resids + ")");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally{
			AMConnectionPool.closeResultSetandPrepStmt(rst, stmt);
			AMConnectionPool.closeResultSetandPrepStmt(rst1, stmt1);
			AMConnectionPool.closeResultSetandPrepStmt(rbmSet, rbmStmt);
			AMConnectionPool.closeResultSetandPrepStmt(rbmSet1, rbmStmt1);
			AMConnectionPool.closeResultSetandPrepStmt(rbmSet2, rbmStmt2);
		}
		// COLLECTMETRACKDATA is "true" only when both usage statistics settings are on.
		xmlout = "<?xml version=\"1.0\" standalone=\"no\"?>       <APP COLLECTMETRACKDATA=\"" + collectMetrackData + "\">" + xmlout + "</APP>";
		AMLog.logEUMDebug("[AgentUtil] : getConfigurations() ---------------------------Without Config to Agent -" + agentId_String + " --------------------------------------------");
		AMLog.logEUMDebug("" +xmlout);
		AMLog.logEUMDebug("----------------------------------------------------------------------------------------------------------------");
		return xmlout;
	}

	/**
	 * Sends the full configuration for an explicit comma-separated list of resource ids. Entries
	 * of -1 and entries that do not parse as numbers are skipped. It reads no schedule rows and
	 * changes no status; agentid is only logged.
	 */
	public String getConfigurations(String agentid, String resids)
	{
		String xmlout = "";
		try
		{
			String resid = "";
			String[] rsids = resids.split(",");
			for (int i = 0; i < rsids.length; i++)
			{
				try
				{
					resid = rsids[i].trim();
					// Surrounding spaces are trimmed first, so "12, 13" gives 12 and 13.
					if (!resid.equals("-1") && AMSecurityUtil.parseLong(resid,false) !=null)
					{
						Properties arg = getProperties("" + resid);
						if (arg != null)
						{
							xmlout += getXMLRequest(arg, true);
						}
						else
						{
							AMLog.logEUMDebug("[AgentUtil] : getConfigurations() : Configuration for Monitor : " + resid + " not available . So the Config not sent to Agent.");
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// The envelope here carries no COLLECTMETRACKDATA attribute, unlike the poll answer.
			xmlout = "<?xml version=\"1.0\" standalone=\"no\"?>       <APP> " + xmlout + "</APP>";
			AMLog.logEUMDebug("[AgentUtil] : getConfigurations() -------With Config to Agent -" + agentid + " -------------");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return xmlout;
	}

	/**
	 * Sets the agent to status 0 with the current contact time, unless its status is 3 or it has
	 * no row (-1). It does not close any open downtime record.
	 */
	public static void updateLastUpdateTime(String agentid)
	{
		try
		{
			Long agentId_long = Long.parseLong(agentid);
			int agentStatus = getAgentStatus(agentId_long);
			// getAgentStatus returns -1 both for a missing row and for a failed lookup, so no
			// update is made in either case.
			if ((agentStatus != 3) && (agentStatus != -1))
			{
				String upQuery = "update AM_RBMAGENTDATA set STATUS=0,LASTUPDATEDTIME=" + System.currentTimeMillis() + " where AGENTID=" + agentId_long;
				AMConnectionPool.getInstance();
				AMConnectionPool.executeUpdateStmt(upQuery);
				EnterpriseUtil.addUpdateQueryToFile(upQuery);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Thread to check the status of the EUM agents and of their scheduled monitors
	public class EUMAgentThread implements Runnable
	{

		/**
		 * Looked up by name in the constructor, so startEUMAgentThread must have created the
		 * scheduler before this object is built.
		 */
		private Scheduler scheduler = null;
		/**
		 * Ids, as strings, of the agents found down in the current pass. checkForAgentMonitors
		 * uses it to suppress timeout mails for monitors on those agents.
		 */
		ArrayList downAgents = new ArrayList();

		public EUMAgentThread()
		{
			scheduler = Scheduler.getScheduler("EUM_AgentThread");
			AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : EUMAgentThread() : EUMAgentThread to Check the Agent Status");
		}

		public void run()
		{
			// Agents are checked first because checkForAgentMonitors reads the downAgents list
			// that checkForAgent fills.
			checkForAgent();
			checkForAgentMonitors();
			// The next run is queued a minute after this one ends, so runs do not overlap. Both
			// checks catch their own exceptions, so an exception in them does not stop the next
			// run from being queued.
			scheduler.scheduleTask(this, (System.currentTimeMillis() + 60000L));
		}

		/**
		 * Scans agents above the distributed start id. An agent not at status 3 counts as down
		 * when its last contact is older than twice its poll interval or its status is 1; with
		 * POLLINTERVAL 60000, that means more than 120000 ms of silence. For a down agent not yet
		 * at status 2, a status 0 agent gets a downtime record, then a mail is tried when
		 * EUMAgentDownAlert is on; a sent mail sets status 2, and anything else sets 1. With
		 * EUMAgentAvailabilityDependency on, each managed child monitor of a down agent that is
		 * not under maintenance gets availability 0 and root cause analysis.
		 */
		public void checkForAgent()
		{
			// The list is cleared and replaced at the start of every pass, so it holds only the
			// agents found down in this pass.
			downAgents.clear();
			downAgents = new ArrayList();
			ResultSet rs = null;
			PreparedStatement ps = null;
			boolean agentIncompatible = false;
			String keyForEUMAgentIncompatabilityNotification = "am.inapp.notification.eumageent.incompatible";
			try
			{
				AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : Check For Agent Status - Start");
				String query = "select * from AM_RBMAGENTDATA where AGENTID > ?";
				ps = AMConnectionPool.getPreparedStatement(query);
				// Ids at or below the distributed start id are not checked.
				ps.setLong(1, AMSecurityUtil.parseLong(EnterpriseUtil.getDistributedStartResourceId(),false));
				rs = AMConnectionPool.executeQuery(ps);
				long curTime = System.currentTimeMillis();
				while (rs.next())
				{
					try
					{
						long agentid = rs.getLong("AGENTID");
						long lupt = rs.getLong("LASTUPDATEDTIME");
						long pi = rs.getLong("POLLINTERVAL");
						// Refreshed on every pass, including for agents that are up, so
						// checkForAgentMonitors uses the latest interval.
						AgentUtil.agentVSpollInt.put(agentid, pi);
						int status = rs.getInt("STATUS");
						String agentVersion = rs.getString("AGENTVERSION");
						// Any agent whose major version is not equal to the server's raises the
						// notification; showInAppNotification itself makes sure it is raised once.
						if(AgentUtil.checkAgentCompatibility(agentVersion) != 0)
						{
							showInAppNotification();
							agentIncompatible = true;
						}
						AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : agentVSpollInt - " + agentVSpollInt);
						AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : curTime-lupt is " + (curTime-lupt) + " >  2*pi = " + (2*pi));
						// Status 3 agents are never treated as down here, whatever their last
						// contact time.
						if (status != 3 && ((curTime - lupt) > 2 * pi || status == 1))
						{
							downAgents.add("" + agentid);
							AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : Agent Id : " + agentid + " is Down ");
							// Status 2 marks an agent already reported by mail, so each down spell
							// is mailed once.
							if (status != 2)
							{
								if (status == 0)
								{
									String reason = "No Request from Agent.Timedout.";
									updateAgentDownData("" + agentid, reason);
								}
								// If the mail cannot be sent, or the alert setting is off, status
								// 1 is written. Such an agent is seen as down again on the next
								// pass, and the mail is tried again.
								if (DBUtil.getGlobalConfigValueasBoolean("EUMAgentDownAlert") &&sendMailNotification("" + agentid))
								{
									String upQuery = "update AM_RBMAGENTDATA set STATUS=2 where AGENTID=" + agentid;
									AMConnectionPool.executeUpdateStmt(upQuery);
									EnterpriseUtil.addUpdateQueryToFile(upQuery);
									status = 2;
								}
								else
								{
									String upQuery = "update AM_RBMAGENTDATA set STATUS=1 where AGENTID=" + agentid;
									AMConnectionPool.executeUpdateStmt(upQuery);
									EnterpriseUtil.addUpdateQueryToFile(upQuery);
									status = 1;
								}
							}
							// This runs on every pass while the agent stays down, not only when it
							// first goes down.
							if (DBUtil.getGlobalConfigValueasBoolean("EUMAgentAvailabilityDependency"))
							{
								AMThresholdApplier thresholdobj = new AMThresholdApplier();
								List<String> resIds = new ArrayList<String>();

								String[] agentName = {getAgentName((int) agentid)};
								boolean onlyChildMonitors = Boolean.TRUE;
								// Only child monitors receive the availability change; parent
								// monitors are not passed to the threshold applier.
								resIds = getMonitorsAssociatedToAgent(agentid, onlyChildMonitors);

								for (int i = 0; i < resIds.size(); i++)
								{
									try
									{
									String resType= DBUtil.getResourceType(resIds.get(i));

									int availabilityid = Integer.parseInt(AMAttributesCache.getAvailabilityId(resType));
									int healthid = Integer.parseInt(AMAttributesCache.getHealthId(resType));
									int resourceId = Integer.parseInt(resIds.get(i));

									// Unmanaged monitors and monitors under maintenance are
									// skipped, so their availability is not changed.
									if(!DataCollectionControllerUtil.isUnManaged(resIds.get(i)) && !DataCollectionControllerUtil.underMaintenance(resourceId, availabilityid, System.currentTimeMillis())){

											thresholdobj.applyThreshold(resourceId, availabilityid, Long.parseLong("0"), curTime, FormatUtil.getString("am.webclient.eum.agentdown", agentName));

											new AMRCAnalyser().applyRCA(resourceId, healthid, curTime);
											AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : Making the monitor down. ResID= " + resIds.get(i) + " with the error message= " + FormatUtil.getString("am.webclient.eum.agentdown", agentName));
										}
									}
									catch (Exception e)
									{
										AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : Exception while making the monitor down. ResID= " + resIds.get(i) + " | Exception= " + e.getMessage());
										e.printStackTrace();
									}
								}
							}
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				// When no agent is incompatible any more, the marker is removed, so a later
				// incompatibility raises a new notification.
				if(!agentIncompatible && DBUtil.hasGlobalConfigValue(keyForEUMAgentIncompatabilityNotification))
				{
					DBUtil.deleteGlobalConfigValue(keyForEUMAgentIncompatabilityNotification);
				}
				AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgent() : Check For Agent Status END");
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}finally{
				try {
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Raises the incompatible-agent notification for admin and enterprise admin roles once,
		 * guarded by a global config key. The notify result is stored under that key even when it
		 * is false, so a failed notification is not retried until checkForAgent removes the key.
		 */
		public void showInAppNotification()
		{
			String keyForEUMAgentIncompatabilityNotification = "am.inapp.notification.eumageent.incompatible";
			try
			{
				// The key's presence alone blocks a repeat, whatever value it holds.
				if(!DBUtil.hasGlobalConfigValue(keyForEUMAgentIncompatabilityNotification))
				{
					List<String> userRoles = new ArrayList<String>();
					userRoles.add(UserCreationUtil.ROLES.ADMIN.name());
					userRoles.add(UserCreationUtil.ROLES.ENTERPRISEADMIN.name());

					// InAppNotification Code
					InAppNotificationCode notificationCode = InAppNotificationCode.EUMAGENT_INCOMPATIBILITY_NOTIFICATION;

					// InAppNotification Details
					InAppNotificationDetails monitorLimitNotification = new InAppNotificationDetails();
					// Title and content are resource keys, not literal text.
					monitorLimitNotification.setTitle("am.webclient.eumagents.text");
					monitorLimitNotification.setContent("am.webclient.eumdashboard.incompatible.agents.message");
					monitorLimitNotification.setUrl("https://downloads.example/eum-agent-download.html");
					monitorLimitNotification.setImagePath("/images/icon_upgrade.svg");

					Boolean notificationStatus = false;

					// InAppNotification Trigger
					notificationStatus = InAppNotificationService.notifyAPM(notificationCode, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.GENERAL, monitorLimitNotification, userRoles, 0L);

					// Storing the key right after notifying is what keeps later passes from
					// notifying again.
					DBUtil.checkAndInsertGlobalConfigValue(keyForEUMAgentIncompatabilityNotification, String.valueOf(notificationStatus));
				}
			}
			catch (Exception ex)
			{
				AMLog.logEUMDebug("AgentUtil :: EUMAgentThread : showInAppNotification() :: Exception while showing inApp notification : message = " + ex.getMessage());
				ex.printStackTrace();
			}
		}
		/**
		 * For each IN_PROGESS schedule row older than its allowed time, this may mail about the
		 * timeout, then reschedules the monitor at its poll interval and deletes the row. The
		 * allowed time is the monitor timeout plus twice the agent's poll interval. RBM monitors
		 * use their timeout seconds plus 480 seconds, others their t argument in seconds, and 5
		 * minutes when the value is unset. For example, an RBM timeout of 120 with a 60000 ms
		 * agent interval gives 600000 + 120000 = 720000 ms.
		 */
		public void checkForAgentMonitors()
		{
			ResultSet rs = null;
			try
			{
				AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : Check FOR AGENT MONITORS");
				String query = "select * from AM_RBMAGENTSCHEDULE";
				AMConnectionPool.getInstance();
				rs = AMConnectionPool.executeQueryStmt(query);
				long curTime = System.currentTimeMillis();
				// Reassigned for every row below, so the starting value here only matters as a
				// default.
				long timeout = 5 * 60 * 1000;
				long timeOutforMail = timeout;
				while (rs.next())
				{
					try
					{
						long agentid = rs.getLong("AGENTID");
						long resid = rs.getLong("RESOURCEID");
						long lupt = rs.getLong("TIME");
						String status = rs.getString("STATUS");
						// Called for every schedule row, including INITIATED ones, and may wait
						// until the monitor's collector or RBM monitor exists.
						Properties args = getProperties("" + resid);
						AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : resid - " + resid);
						String type = "" + args.get("type");
						// RBM monitors keep their timeout under timeout; every other type uses the
						// key t.
						String timeOutVar ="t";
						if(type.equalsIgnoreCase("RBM")){
							timeOutVar = "timeout";
						}
						String pollInterval = "" + args.get("pollinterval");
						long agentPollInt = 60000L;
						try 
						{
							if(agentVSpollInt.get(agentid) != null) 
							{
								agentPollInt = agentVSpollInt.get(agentid);
							}
						}
						catch (Exception e) 
						{
							AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : resid - " + resid + " AID " + agentid + " - Error in getting agent's poll interval. So set the default 1Min as poll interval");
						}
						// A missing or blank timeout means 5 minutes, plus the agent margin.
						if (args.get(timeOutVar) == null || args.get(timeOutVar).toString().trim().equals("")) 
						{
							timeout = 5 * 60 * 1000; // timeout of 5Mins if specific timeout is not set
							timeOutforMail = timeout;
							timeout = timeout + 2l * agentPollInt;
						}
						else
						{
							if(type.equalsIgnoreCase("RBM")){
								// timeOutforMail keeps the value before the agent margin is added,
								// so the mail reports the monitor's own limit.
								timeOutforMail = timeout = (Long.parseLong("" + args.get(timeOutVar)) + 480L) * 1000L;
							}
							else{
								timeOutforMail = timeout = Long.parseLong("" + args.get(timeOutVar)) * 1000;
							}
							// Twice the agent's poll interval is added so that one or two missed
							// agent polls do not count as a monitor timeout.
							timeout = timeout + 2l * agentPollInt;
						}
						AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : resid - " + resid + " : timeOutforMail is ==>" + timeOutforMail + "  timeout ==>" + timeout + " for MONITOR ==>" + getDisplayNameofMO((""+resid)) );
						AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : RESID : " + resid + " AGENT= " + agentid + " status: " + status + " time : " + (curTime - lupt) + " - " + timeout + " =" + (curTime-lupt-timeout));
						// Only IN_PROGESS rows can time out. INITIATED rows wait for the agent to
						// collect them.
						if (status != null && status.equalsIgnoreCase("IN_PROGESS") && ((curTime - lupt) > timeout))
						{
							// No timeout mail is sent for monitors on an agent already found down
							// in this pass, but the reschedule and the delete below still happen.
							if (!downAgents.contains("" + agentid))
							{
								// The admin address is loaded on demand when it is not set yet.
								if (Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.trim().length() < 1)
								{
									Constants.initAdminEmailID();
								}
								if (Constants.ADMIN_EMAIL_ADDRESS != null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1)
								{
									String message = "[ Execution time for the Monitor - " + resid + " exceeded the Timeout . So Clearing the schedule data to agent , mail sent to admin and rescheduled ]";
									AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : Timeout " + " message : " + message);
									String agentNameQuery = "select DISPLAYNAME,AGENTIP from AM_RBMAGENTDATA where AGENTID="+ agentid;
									ResultSet agentNameRs = AMConnectionPool.executeQueryStmt(agentNameQuery);
									try
									{
										int availabilityid = Integer.parseInt(AMAttributesCache.getAvailabilityId(type));
										if(!DataCollectionControllerUtil.isUnManaged(String.valueOf(resid)) && !DataCollectionControllerUtil.underMaintenance((int)resid, availabilityid, System.currentTimeMillis()))
										{
											while(agentNameRs.next())
											{
												String dispName = getDisplayNameofMO((""+resid));
												// One mail is sent per agent row returned; the
												// agent's display name and IP go into the template.
												sendShutDownNotificationMail(getAgentFromMailID(""+agentid), getAgentToMailID("" + agentid) ,FormatUtil.getString("am.webclient.eum.timeout.mailheader"),FormatUtil.getString("am.webclient.eum.timeout.reason",new String[]{dispName,agentNameRs.getString("DISPLAYNAME")}),FormatUtil.getString("am.webclient.eum.timeouterror.mailcontent",new String[]{dispName,AMAlertMailer.format(timeOutforMail)}),FormatUtil.getString("am.webclient.eum.timeouterror.mailsubject",new String[]{dispName}),agentNameRs.getString("DISPLAYNAME"),agentNameRs.getString("AGENTIP"));
											}
										}
										else
										{
											AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : resid - : "+resid+" : Monitor is under maintenance or unmanaged : Skipping the Email..");
										}
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
									finally
									{
										AMConnectionPool.closeStatement(agentNameRs);
									}
								}
								else
								{
									AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : Admin Email id not Configured : Mail Notification Not done");
								}
							}
							AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : pollInterval to  reschedule ==>" + pollInterval);
							// Rescheduled at the monitor's own poll interval. A missing collector
							// throws, and the row is then not deleted in this pass.
							AM_KeyValueDataCollector amkvdc = (AM_KeyValueDataCollector) AMScriptProcess.resid_instance.get(String.valueOf(resid));
							amkvdc.reSchedule(pollInterval);
							AMLog.logEUMDebug("[AgentUtil] : [EUMAgentThread] : checkForAgentMonitors() : delete from AM_RBMAGENTSCHEDULE where RESOURCEID=" + resid + " and STATUS='IN_PROGESS'");
							// Deletes by resource only, so IN_PROGESS rows for this resource under
							// any agent are removed.
							cp.executeUpdateStmt("delete from AM_RBMAGENTSCHEDULE where RESOURCEID=" + resid + " and STATUS='IN_PROGESS'");
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeStatement(rs);
			}
		}
	}

	/**
	 * Returns the admin address, if set, followed by the agent's EMAILID, joined by a comma. A
	 * non-numeric id returns an empty string without a query.
	 */
	public static String getAgentToMailID(String agentId)
	{
		String mailids = "";
		ResultSet rs = null;

		long agentID = -1;
		try
		{
			agentID = Long.parseLong(agentId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.logEUMDebug("[AgentUtil] : getAgentToMailID() : Invalid agent id: " + agentId);
			return mailids;
		}

		if (Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.length() < 1)
		{
			Constants.initAdminEmailID();
		}
		// An address of a single character is ignored, the same length rule used by the other mail
		// helpers.
		if (Constants.ADMIN_EMAIL_ADDRESS != null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1)
		{
			mailids = Constants.ADMIN_EMAIL_ADDRESS;
		}
		try
		{
			rs = AMConnectionPool.executeQueryStmt("select EMAILID from AM_RBMAGENTDATA where AGENTID=" + agentID);
			// When the admin address is empty, the agent's own address is used alone, without a
			// leading comma.
			if (rs.next())
			{
				if (mailids.equals(""))
				{
					mailids += rs.getString(1);
				}
				else
				{
					mailids += "," + rs.getString(1);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		AMLog.logEUMDebug("[AgentUtil] : getAgentToMailID() : Agent Notify Mail IDs : " + mailids);
		return mailids;
	}

	/**
	 * Returns the admin address when it is longer than one character; otherwise a fixed no-reply
	 * sender is used. The agent id plays no part in the result.
	 */
	public static String getAgentFromMailID(String agentId)
	{
		String mailids = "";
		if (Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.length() < 1)
		{
			Constants.initAdminEmailID();
		}

		if (Constants.ADMIN_EMAIL_ADDRESS != null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1)
		{
			mailids = Constants.ADMIN_EMAIL_ADDRESS;
		}
		else
		{
			mailids = "noreply@domain.com";
		}
		return mailids;
	}

	/**
	 * Mails the admin that an agent has shut down, sending from Constants.EMAIL_ADDRESS to the
	 * admin address (or back to the sender when no admin address is set). Returns true once the
	 * mail call returns without throwing. A non-numeric id, a missing sender, or any error gives
	 * false, which checkForAgent takes as a reason to write status 1 instead of 2.
	 */
	public static boolean sendMailNotification(String agentID)
	{
		long agentID_long = -1;
		try
		{
			agentID_long = Long.parseLong(agentID);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			AMLog.logEUMDebug("[AgentUtil] : sendMailNotification() : Invalid agent id: " + agentID);
			return false;
		}
		ResultSet rs = null;
		if (Constants.ADMIN_EMAIL_ADDRESS == null || Constants.ADMIN_EMAIL_ADDRESS.trim().length() < 1)
		{
			Constants.initAdminEmailID();
		}
		// Without a sender address no mail is tried, and the method falls through to return false.
		String fromId = Constants.EMAIL_ADDRESS;
		String toId = (Constants.ADMIN_EMAIL_ADDRESS != null && Constants.ADMIN_EMAIL_ADDRESS.length() > 1) ? Constants.ADMIN_EMAIL_ADDRESS : fromId;
		AMLog.logEUMDebug("[AgentUtil] : sendMailNotification() :: Sending Mail Notification for Agent :: " + agentID + " :: From :: " + fromId + " :: To :: " + toId);
		if (fromId != null && fromId.length() > 1)
		{
			try
			{
				rs = AMConnectionPool.executeQueryStmt("select AGENTID,AGENTIP,STATUS,TOOLBARVERSION,AGENTVERSION,DISPLAYNAME from AM_RBMAGENTDATA where AGENTID="
						+ agentID_long);
				String agtIP = "";
				String agtDP = "";

				try
				{
					if (rs.next())
					{
						agentID = "" + rs.getInt(1);
						agtIP = rs.getString(2);
						agtDP = rs.getString(6);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeStatement(rs);
				}
				
				// The agent's display name and IP come from its row. If no row exists, both stay
				// empty in the mail.
				sendShutDownNotificationMail(fromId, toId, FormatUtil.getString("eum.notification.header"), FormatUtil.getString("eum.agent.shutdown.reason", new String[]{agtDP}), "", FormatUtil.getString("eum.shutdown.notify"), agtDP, agtIP);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}finally{
				try {
					AMConnectionPool.closeStatement(rs);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Reached only after the mail call returned normally.
			return true;
		}
		AMLog.logEUMDebug("[AgentUtil] : sendMailNotification() : Admin Mail ID not found. So Skip sending mail to Admin.");
		return false;
	}

	/**
	 * Opens a downtime record only when the agent has none open (UPTIME 0). It inserts a reason
	 * row under the next REASONID, then a downtime row pointing to it, with DOWNTIME set to now.
	 * If the reason insert fails with a message equal to "duplicate key", it is retried once with
	 * REASONID + 1.
	 */
	private static void updateAgentDownData(String agentid, String reason)
	{
		ResultSet rs = null;
		boolean updateDB = true;
		try
		{
			Long agentId_long = Long.parseLong(agentid);
			String query = "select RELATIONSHIPID from AM_EUMAGENT_DOWNTIMEDATA where AGENTID=" + agentId_long + " and UPTIME=0";

			rs = AMConnectionPool.executeQueryStmt(query);
			// Any open row clears the flag, so repeated down detections do not stack records while
			// the agent stays down.
			while (rs.next())
			{
				updateDB = false;
			}
			// Both ids are taken before either insert, so the downtime row refers to the reason id
			// that was actually inserted, including after the retry.
			if (updateDB)
			{
				int reasonID = DBQueryUtil.getIncrementedID("REASONID", "AM_DOWNTIMEREASON");
				long relID = DBQueryUtil.getLongIncrementedID("AM_EUMAGENT_DOWNTIMEDATA", "RELATIONSHIPID");
				try
				{
					AMConnectionPool.executeUpdateStmt("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION)" + " values (" + reasonID + ",'" + reason + "','" + reason + "')");
				}
				catch (Exception e)
				{
					// The comparison is against the whole message in lower case. Any other failure
					// is dropped silently, and the downtime insert is still tried with the
					// original reason id.
					if (e.getMessage().toLowerCase().equals("duplicate key"))
					{
						AMLog.logEUMDebug("[AgentUtil] : updateAgentDownData() : duplicate reasonid exception. incrementing the reasonid");
						reasonID += 1;
						AMConnectionPool.executeUpdateStmt("insert into AM_DOWNTIMEREASON (REASONID,SHORT_DESCRIPTION,LONG_DESCRIPTION)" + " values (" + reasonID + ",'" + reason + "','" + reason + "')");
					}
				}
				try
				{
					AMConnectionPool.executeUpdateStmt("insert into AM_EUMAGENT_DOWNTIMEDATA (RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,REASONID) VALUES(" + relID
							+ "," + agentId_long + "," + System.currentTimeMillis() + ",0," + reasonID + ")");
				}
				catch (Exception e)
				{
					if (e.getMessage().toLowerCase().equals("duplicate key"))
					{
						AMLog.logEUMDebug("[AgentUtil] : updateAgentDownData() : duplicate agentid exception. incrementing the agentid");
						agentId_long += 1;
						AMConnectionPool.executeUpdateStmt("insert into AM_EUMAGENT_DOWNTIMEDATA (RELATIONSHIPID,AGENTID,DOWNTIME,UPTIME,REASONID) VALUES(" + relID
								+ "," + agentId_long + "," + System.currentTimeMillis() + ",0," + reasonID + ")");
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
	}

	/**
	 * Loads the mail template from webnms.rootdir/conf/AgentMailTemplate.html on first use and
	 * caches it. If the file is missing or unreadable, the fixed error text is cached in its
	 * place; because that text is not empty, the file is not read again.
	 */
	private static String getShutDownMailTpl()
	{
		// The cache is static, so every mail in the process shares one copy of the template.
		if (htmlMailTpl == null || htmlMailTpl.equals(""))
		{
			StringBuilder sb = new StringBuilder(System.getProperty("webnms.rootdir"));
			sb.append(File.separator).append("conf").append(File.separator).append("AgentMailTemplate.html");
			if (new File(sb.toString()).exists())
			{
				try
				{
					htmlMailTpl = FormatUtil.getContentsAsString(sb.toString());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					htmlMailTpl = "error in sending mail";
				}
			}
			else
			{
				htmlMailTpl = "error in sending mail";
			}
		}
		return htmlMailTpl;
	}

	/**
	 * Fills the ~name~ placeholders of the cached template using FormatUtil.findReplace and sends
	 * the result as a message through SmtpMailer. A null or blank header becomes the default
	 * header text and a blank reason becomes "-". Failures propagate to the caller.
	 */
	public static void sendShutDownNotificationMail(String fromMailId, String toMailIds, String topHeader,String reasonMsg, String myTableVal, String mailSubject, String agentDispName, String agentIp) throws Exception
	{
		String toSend = getShutDownMailTpl();
		if (topHeader == null || topHeader.trim().equals(""))
		{
			topHeader = FormatUtil.getString("eum.notification.defheadertext");
		}
		if (reasonMsg == null || reasonMsg.trim().equals(""))
		{
			reasonMsg = "-";
		}
		if (myTableVal == null)
		{
			myTableVal = "";
		}
		if (mailSubject == null)
		{
			mailSubject = "";
		}

		// The LinkedHashMap keeps insertion order, so placeholders are replaced in the order
		// getNotificationTemplateMap adds them.
		LinkedHashMap<String, String> templateMap = getNotificationTemplateMap(topHeader, reasonMsg, myTableVal, agentDispName, agentIp);
		Iterator<String> itr = templateMap.keySet().iterator();
		while (itr.hasNext())
		{
			String key = itr.next();
			String value = templateMap.get(key);
			toSend = FormatUtil.findReplace(toSend, key, value);
		}
		// The empty third argument is passed as it stands; toMailIds may hold several
		// comma-separated addresses.
		SmtpMailer mailer = new SmtpMailer(fromMailId, toMailIds, "", mailSubject);
		mailer.sendMessage(null, "Success", true, toSend, 2, null, null);
	}

	/**
	 * Maps each ~name~ placeholder in the template to its text. Labels come from resource keys,
	 * and values come from the arguments, the current time and the product name. A null agent name
	 * is replaced by this host's name and address, with fixed loopback defaults when the lookup
	 * fails.
	 */
	public static LinkedHashMap<String, String> getNotificationTemplateMap(String topHeader, String reasonMsg, String myTableVal, String agentDispName, String agentIp)
	{
		LinkedHashMap<String, String> templateMap = new LinkedHashMap<String, String>();
		DateFormat formatter = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss a z");

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		String currentTime = formatter.format(calendar.getTime());
		// Only the name is checked. A given name with a null IP keeps the null IP.
		if (agentDispName == null)
		{
			agentDispName = "localhost";
			agentIp = "127.0.0.1";
			try
			{
				agentDispName = InetAddress.getLocalHost().getHostName();
				agentIp = InetAddress.getLocalHost().getHostAddress();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		// Order matters: placeholders are replaced one after another, so a value that contains a
		// later placeholder would be replaced again.
		templateMap.put("~topheading~", topHeader);
		templateMap.put("~AgentName~", FormatUtil.getString("eum.notification.agentname"));
		templateMap.put("~source~", agentDispName);
		templateMap.put("~AgentIp~", FormatUtil.getString("eum.notification.agentip"));
		templateMap.put("~AgentIpVal~", agentIp);
		templateMap.put("~Reason~", FormatUtil.getString("eum.notification.reason"));
		templateMap.put("~attribute~", reasonMsg);
		templateMap.put("~Time~", FormatUtil.getString("eum.notification.time"));
		templateMap.put("~date~", currentTime);
		templateMap.put("~mytable~", myTableVal);

		templateMap.put("~addinfo~", FormatUtil.getString("eum.notification.additionalinfo"));
		String prodName = FormatUtil.getString("product.name");
		String defMsg = FormatUtil.getString("eum.notification.defaultmessage", new String[]{prodName});
		templateMap.put("~userinfo~", defMsg);
		templateMap.put("~reportby~", FormatUtil.getString("eum.notification.reportby"));
		templateMap.put("~product name~", prodName);

		return templateMap;
	}

	/**
	 * Returns the monitor's display name, or null when the id does not parse, no row exists, or
	 * the query fails.
	 */
	public static String getDisplayNameofMO(String resId){
		ResultSet rs= null;
		PreparedStatement ps = null;
		String displayName=null;
		Long resIdLong = AMSecurityUtil.parseLong(resId, false);
		if (resIdLong == null)
		{
			return displayName;
		}
		String query= "select DISPLAYNAME from AM_ManagedObject where RESOURCEID=?";
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resIdLong);
			rs = ps.executeQuery();
			// RESOURCEID is expected to be unique; if several rows matched, the last one read
			// would win.
			while(rs.next()){
				displayName = rs.getString("DISPLAYNAME");
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return displayName;
	}
	/**
	 * Deletes the agent's monitors first and, only if that succeeded, removes its rows from five
	 * tables in one batch, recording each delete for the enterprise file. Returns false when
	 * monitor deletion fails or the batch throws.
	 */
	public static boolean deleteAgent(Long agentId){
		boolean toreturn = true;
		Statement todelete = null;
		try{
			boolean deleteMonitors=false;
			// Monitor deletion must come first, because it reads AM_RESOURCE_AGENT_MAPPING, which
			// the batch below clears.
			deleteMonitors=deleteMonitorsAssociated(agentId);
			if(deleteMonitors){
				// The statement comes from a connection of the shared pool; it is closed in the
				// finally block below.
				todelete = cp.getConnection().createStatement();
				todelete.addBatch("delete from AM_RBMAGENTDATA where AGENTID=" +agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMAGENTDATA where AGENTID=" +agentId);
				todelete.addBatch("delete from EUMAGENT_METRACKDATA where AGENTID=" +agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from EUMAGENT_METRACKDATA where AGENTID=" +agentId);
				todelete.addBatch("delete from AM_RBMAGENTSCHEDULE where AGENTID=" +agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RBMAGENTSCHEDULE where AGENTID=" +agentId);
				todelete.addBatch("delete from AM_RESOURCE_AGENT_MAPPING where AGENTID=" +agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_RESOURCE_AGENT_MAPPING where AGENTID=" +agentId);
				todelete.addBatch("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID=" +agentId);
				EnterpriseUtil.addUpdateQueryToFile("delete from AM_EUMAGENT_DOWNTIMEDATA where AGENTID=" +agentId);
				// All five deletes run in a single executeBatch call.
				todelete.executeBatch();
				todelete.clearBatch();
			} else{ toreturn = false;}

		}catch(Exception e){
			e.printStackTrace();
			toreturn = false;
		}finally{
			try {
				todelete.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return toreturn;
	}


	/**
	 * Finds the agent's child monitors through the agent mapping and the parent-child mapping,
	 * deletes them grouped by type, then deletes each parent that has no child outside this
	 * agent's set. For example, a parent with one child on this agent and one on another keeps its
	 * parent, and only the first child is deleted. Returns true when no exception occurred,
	 * including when the agent has no monitors.
	 */
	public static boolean deleteMonitorsAssociated(Long agentId){
		boolean flag = false;
		AMConnectionPool.getInstance();
		ResultSet rs = null;
		ArrayList monitorList = new ArrayList();
		HashMap resTypeVsres = new HashMap();
		String type = null;
		ArrayList parentList = new ArrayList();
		ArrayList childList =new ArrayList();
		HashMap parentVsType = new HashMap();

		try{
			// TYPE comes from the managed object joined on the agent-mapped resource, which is the
			// child, so each parent is later deleted with its child's type.
			String query = "select CHILDID,PARENTID,TYPE from AM_RESOURCE_AGENT_MAPPING agent,AM_EUM_PARENTCHILD_MAPPING eum,AM_ManagedObject man where agent.RESOURCEID=eum.CHILDID and man.RESOURCEID =agent.RESOURCEID and agent.AGENTID="+agentId;
			rs = cp.executeQueryStmt(query);
			while(rs.next()){
				type = rs.getString("TYPE");
				if(resTypeVsres.containsKey(type)){
					monitorList = (ArrayList)resTypeVsres.get(type);
					monitorList.add(rs.getString("CHILDID"));
				}else{
					monitorList = new ArrayList();
					monitorList.add(rs.getString("CHILDID"));
					resTypeVsres.put(type,monitorList);
				}
				parentList.add(rs.getLong("PARENTID"));
				childList.add(rs.getLong("CHILDID"));
				parentVsType.put(rs.getLong("PARENTID"), type);
			}
			if(!resTypeVsres.isEmpty()){
				Set dataset = resTypeVsres.keySet();
				Iterator it = dataset.iterator();
				ArrayList parentWithOtherChild =new ArrayList();
				// Finds parents that still have children not in this agent's child list; those
				// parents are kept.
				query="select PARENTID from AM_EUM_PARENTCHILD_MAPPING where "+Constants.getCondition("PARENTID",(new Vector(parentList)))+" and "+Constants.getNotCondition("CHILDID",(new Vector(childList)));
				ResultSet rs1 = null;
				try{
					rs1=cp.executeQueryStmt(query);
					while(rs1.next()){
						parentWithOtherChild.add(rs1.getLong("PARENTID"));
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					AMConnectionPool.closeStatement(rs1);
				}
				// Monitors of the same type are deleted in one deleteMonitor call.
				while(it.hasNext()){
					type = (String)it.next();
					monitorList = (ArrayList)resTypeVsres.get(type);
					Properties p = new Properties();
					String[] resourceids = new String[monitorList.size()];
					monitorList.toArray(resourceids);
					DataCollectionDBUtil.deleteMonitor(resourceids, p,type);
				}
				// A parent appears once per child, so a parent with several children on this agent
				// is tried once per child.
				Iterator parents = parentList.iterator();
				while(parents.hasNext()){
					long parentid = (Long)parents.next();
					if(!parentWithOtherChild.contains(parentid)){
						Properties p = new Properties();
						String[] id = new String[1];
						id[0] = String.valueOf(parentid);
						type = (String)parentVsType.get(parentid);
						DataCollectionDBUtil.deleteMonitor(id, p,type);
					}
				}
			}

		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			AMConnectionPool.closeStatement(rs);
		}
		flag=true;
		return flag;
	}
	/**
	 * Returns true when the stored IP differs from the request, compared ignoring case. It also
	 * returns true when the agent has no row or the query fails.
	 */
	private static boolean isSameAgentWithDiffIp(int id,String agentIpFromRequest)
	{
		boolean ipDiffers = true;
		ResultSet agentRs=null;
		try
		{
			agentRs = AMConnectionPool.executeQueryStmt("select AGENTIP from AM_RBMAGENTDATA where AGENTID=" + id);
			if(agentRs.next()){
				if (agentIpFromRequest.equalsIgnoreCase(agentRs.getString(1))) 
				{
					ipDiffers = false;
				}
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeStatement(agentRs);
		}
		return ipDiffers;
	}
	/**
	 * Returns the agent's AGENTNAME, or null when no row exists. SQL errors are rethrown to the
	 * caller after the statement is closed.
	 */
	public static String getAgentName(int agentId) throws SQLException
	{
		ResultSet result = null;
		try
		{
			result = cp.executeQueryStmt("select AGENTNAME from AM_RBMAGENTDATA where AGENTID=" + agentId);

			if (!result.next())
				return null;
			else
				return result.getString("AGENTNAME");
		}
		catch (SQLException se)
		{
			throw se;
		}
		finally
		{
			AMConnectionPool.closeStatement(result);
		}
	}

	public String getSeleniumScript(String resourceid) throws IOException, FileNotFoundException
	{
		return new RealBrowserUtil().getSeleniumScript(resourceid);
	}

	public void saveImageInDisk(HttpServletRequest request)
	{
		try
		{
			new RealBrowserUtil().saveImageInDisk(request);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
		}
	}
	/**
	 * Returns parents and children alike; see the overload.
	 */
	public static List<String> getMonitorsAssociatedToAgent(long agentId){
		return getMonitorsAssociatedToAgent(agentId, false);
	}

	/**
	 * Lists the child ids of the agent's monitors and, unless onlyChildMonitors is set, the
	 * parents all of whose children belong to this agent. Parents are listed first. If a query
	 * fails, the lists collected so far are still returned.
	 */
	public static List<String> getMonitorsAssociatedToAgent(long agentId , boolean onlyChildMonitors) {
			
		List<String> resIds = new ArrayList<String>();
		ResultSet rs = null;
		List<String> parentList = new ArrayList<String>();
		List<String> childList = new ArrayList<String>();
		try{
			String query = "select CHILDID,PARENTID,TYPE from AM_RESOURCE_AGENT_MAPPING agent,AM_EUM_PARENTCHILD_MAPPING eum,AM_ManagedObject man where agent.RESOURCEID=eum.CHILDID and man.RESOURCEID =agent.RESOURCEID and agent.AGENTID="+agentId;
			rs = cp.executeQueryStmt(query);
			while (rs.next())
			{
				parentList.add(String.valueOf(rs.getInt("PARENTID")));
				childList.add(String.valueOf(rs.getInt("CHILDID")));
			}
			// Closed before the second query reuses the same variable; the finally block closes
			// the second result set.
			AMConnectionPool.closeResultSet(rs);
			// Each returned row is a parent that has a child outside this agent's set. One
			// occurrence of it is removed from parentList per row.
			query="select PARENTID from AM_EUM_PARENTCHILD_MAPPING where "+Constants.getCondition("PARENTID",(new Vector(parentList)))+" and "+Constants.getNotCondition("CHILDID",(new Vector(childList)));
			rs = cp.executeQueryStmt(query);
			while(rs.next()){
				parentList.remove(rs.getString("PARENTID"));
			}

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			AMConnectionPool.closeResultSet(rs);
		}
		// checkForAgent uses the child-only form when it changes monitor availability.
		if(onlyChildMonitors){
			resIds.addAll(childList);
		}
		else{
			resIds.addAll(parentList);
			resIds.addAll(childList);
		}
		return resIds;
	}

	/**
	 * Generates "EUM" followed by 32 characters from AMSecurityUtil.getAlphaNumericValue and
	 * stores it AES-encrypted in DBPOLL under the EUM key. The in-memory copy is updated only
	 * after the write succeeds. Returns an empty string on failure.
	 */
	public static String regenerateEUMAPIKey()
	{
		String key = "";
		try{
			String EUMAPIKey = "EUM".concat(AMSecurityUtil.getAlphaNumericValue(32));
			// The encryption is done by the SQL expression DBQueryUtil builds, so the key is
			// encrypted by the database.
			String query = "UPDATE DBPOLL SET VALUESTRING = " + DBQueryUtil.AES_ENCRYPT("'" + EUMAPIKey + "'", "'"+Constants.ENCODEKEY+"'") + "WHERE KEYSTRING='EUM'";
			AMConnectionPool.executeUpdateStmt(query);
			Constants.setEUMAPIKey(EUMAPIKey);
			key = EUMAPIKey;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return key;
	}

	/**
	 * An exact, case-sensitive match against the current in-memory key; null is rejected.
	 */
	public static boolean isValidAPIKey(String key){
		boolean isValidKey = false;
		if(key != null && key.equals(Constants.getEUMAPIKey())){
			isValidKey = true;
		}
		return isValidKey;
	}
	
	/**
	 * Serializes the element to a string, or returns an empty string for null or on a transform
	 * error.
	 */
	public static String convertXMLElementToString(Element xmlEle)
	{
		String toReturn = "";
		if(xmlEle != null)
		{
			try
			{
				// The transformer comes from AMSecurityUtil rather than being created directly.
				Transformer transformer = AMSecurityUtil.getSecureTransformer();
				DOMSource source = new DOMSource(xmlEle);
				StreamResult result =  new StreamResult(new StringWriter());
				transformer.transform(source, result);
				toReturn = result.getWriter().toString();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return toReturn;
	}
	
	/**
	 *
	 * @param filter instance of the DiscoveryFilters class
	 * @param filterProps contains required properties to do filtering
	 * @param rowNodes table rows; the first row is the header and is never filtered
	 * @param moType table name used to look up the filter properties
	 */
	private void filterRows(DiscoveryFilters filter, HashMap<String, String> filterProps, Vector<XMLNode> rowNodes, String moType)
	{
		// Any missing argument leaves the rows unchanged, which is how getResultString's
		// unfiltered overload passes through.
		if(filter == null || filterProps == null || rowNodes == null || moType == null)
		{
			return;
		}
		// Settings are looked up under <moType>_Filter_Type, _Filter_Attributes and
		// _Filter_Column_Index. If any of them is missing, no filtering happens.
		final String filterType = filterProps.get(moType + "_Filter_Type");
		final String filterAttributes = filterProps.get(moType + "_Filter_Attributes");
		final String filterColumns = filterProps.get(moType + "_Filter_Column_Index");
		
		if(filterType == null || filterAttributes == null || filterColumns == null)
		{
			return;
		}
		
		AMLog.info("AgentUtil :: filterRows :: moType = "+moType+" :: filterType = "+filterType+" :: filterAttributes = "+filterAttributes+" :: filterColumns = "+filterColumns);
		
		try
		{
			// Attributes and column indexes are paired by position. Attributes "name,port" with
			// columns "0,2" read each row's first and third values into name and port.
			String[] filterAttrsArr = filterAttributes.split(",");
			String[] filterColumnsArr = filterColumns.split(",");
			
			// Reused for every row. Each row overwrites the same keys, so no value carries over
			// from an earlier row.
			final HashMap<String, String> attributeValues = new HashMap<String, String>();
			
			Iterator<XMLNode> iter = rowNodes.iterator();
			// The first row is the header and is skipped, so it always survives filtering.
			if(iter.hasNext())
			{
				iter.next();
			}
			
			while(iter.hasNext())
			{
				XMLNode rNode = iter.next();
				Vector<XMLNode> valueNodes = rNode.getChildNodes();
				for(int i = 0; i < filterAttrsArr.length; i++)
				{
					// A column index beyond the row's values throws; the catch below ends
					// filtering, and the rows removed so far stay removed.
					attributeValues.put(filterAttrsArr[i], String.valueOf(valueNodes.get(Integer.parseInt(filterColumnsArr[i])).getNodeValue()));
				}
				// Rows that do not match the pattern are removed through the iterator, which
				// permits removal during the scan and changes the caller's rowNodes directly.
				if(!filter.doesDiscoveryPatternMatches(filterType, attributeValues))
				{
					AMLog.info("AgentUtil :: filterRows :: failed attributeValues = "+attributeValues);
					iter.remove();
				}
			}
		}
		catch(Exception e)
		{
			AMLog.debug("AgentUtil :: filterRows :: Exception Occurred :: ExMsg : "+e.getMessage());
			e.printStackTrace();
		}
	}
}
