/*
 * Runs automatic server discovery on its own thread. It fetches devices from Active Directory
 * through AutoDiscovery, queues each device with a usable type for server addition on a 15-thread
 * pool, and puts the domain controller on a second, 30-thread application pool, which is also
 * passed to each server task. It then may probe the network for MSSQL hosts on a third pool,
 * records a scan summary and tracker metrics, and schedules an admin notification for monitors
 * lacking credentials. Counters, status and the data-collection scheduler live in static fields
 * that later runs overwrite and that static getters expose. The pools are shut down and awaited in
 * order: servers, then applications, then MSSQL.
 */
package com.adventnet.appmanager.server.framework.rediscovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.Discovery;
import com.adventnet.appmanager.server.discovery.DiscoveryUtil;
import com.adventnet.appmanager.server.discovery.PerformRemoteDiscovery;
import com.adventnet.appmanager.server.discovery.PluginDiscoveryServerAdditionThread;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.mssql.discovery.SQLDiscovery;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.UserCreationUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.calvodex.itom.discovery.AutoDiscovery;
import com.calvodex.itom.discovery.DiscoveryConstants;
import com.calvodex.metrack.util.TrackerErrorUtil;
import com.calvodex.metrack.util.TrackerUtil;
import com.me.apm.notification.server.bean.InAppNotificationCode;
import com.me.apm.notification.server.bean.InAppNotificationDetails;
import com.me.apm.notification.server.util.InAppNotificationService;
import com.me.apm.notification.server.util.InAppNotificationUtil;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;

public class ItomDiscovery extends Thread
{
	/**
	 * Working directory of the process; both the discovery config path and LOG_DIRECTORY are built
	 * from it.
	 */
	private static String rootDir = System.getProperty("user.dir");
	/**
	 * Shared scheduler created in run and put into every MSSQL discovery task; it must be non-null
	 * before applicationSpecificDiscovery runs, because Properties.put rejects null values and
	 * each server would then fail in the per-server catch.
	 */
	private static Scheduler performDataCollection = null;

	// Auto Discovery Profile Fields
	private static String status = "Not started";

	//Metrack Fields
	private static int totalDeviceCount = 50;
	/**
	 * Size of the map returned by AutoDiscovery; zero makes updateStatusInMETrack scan the
	 * discovery log, and it also caps the application-pool wait in minutes.
	 */
	private static int deviceCountfromAD = 0;
	/**
	 * Copied from DeviceCount only after both pools have finished, so reads during a run see the
	 * previous run's value.
	 */
	private static int addedDeviceCount = 0;
	private static int failedDeviceCount = 0;
	private static int unknownDeviceCount = 0;
	/**
	 * Pool size for the application pool that is handed to every server-addition task.
	 */
	private static int threadCountForApplicationDiscovery = 30;
	/**
	 * Number of unique MSSQL hosts after removeDuplicates, not the number of instances reported.
	 */
	private static int totalMSSQLServersDiscovered = 0;

	public static int getTotalMSSQLServersDiscovered() {
		return totalMSSQLServersDiscovered;
	}

	/**
	 * Computed in run as the growth of the global application counter across the MSSQL step, e.g.
	 * 8 before and 11 after gives 3.
	 */
	private static int totalMSSQLAppAdded = 0;

	public static int getTotalMSSQLAppAdded() {
		return totalMSSQLAppAdded;
	}

	public static void setTotalMSSQLAppAdded(int totalMSSQLAppAdded) {
		ItomDiscovery.totalMSSQLAppAdded = totalMSSQLAppAdded;
	}

	/**
	 * Holds "DC_SUCCESS" until discoverMSSQLServers stores an error text; nothing in this class
	 * sets it back.
	 */
	private static String mssqlDcMsg = "DC_SUCCESS";

	public static String getMssqlDcMsg() {
		return mssqlDcMsg;
	}

	/**
	 * Requires rootDir to contain "\working"; otherwise lastIndexOf gives -1, substring throws and
	 * class initialization fails. The result is the parent of that folder plus "logs".
	 */
	private static final String LOG_DIRECTORY = rootDir.substring(0, rootDir.lastIndexOf("\\working"))
			+ File.separator + "logs" + File.separator;

	/**
	 * Any exception escaping the steps below is only printed, which leaves status at "started" and
	 * skips the summary and metrics.
	 */
	public void run()
	{
		try
		{
			long startTime = System.currentTimeMillis();
			AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery started ");
			// DiscoveryConstants is configured and initialized before AutoDiscovery is
			// constructed, so the discovery library sees the XML builder, config path and log
			// path.
			DocumentBuilder dBuilder = SecurityUtil.getDocumentBuilder();
			DiscoveryConstants.setXmlDocumentBuilder(dBuilder);
			DiscoveryConstants.setConfFP(rootDir + File.separator + "conf" + File.separator + "itomdiscovery");
			DiscoveryConstants.setLoggerFP(LOG_DIRECTORY);
			DiscoveryConstants.initiateProperties();
			status = "started";
			AutoDiscovery autoDiscovery = new AutoDiscovery();
			// Only the map values are used; each is a Properties whose DeviceType decides whether
			// and how the device is queued.
			Map<String, Properties> deviceMap = autoDiscovery.permformADDiscovery();

			deviceCountfromAD = deviceMap.size();
			AMLog.logDiscoveryInfo("Auto Discovery : Device count returned from ItomDiscoveryUtil : " + deviceCountfromAD);

			// This profile id goes into every server task and into the final scan-summary update.
			long discoveryID = DiscoveryUtil.createAutoDiscoveryProfile();

			int threadCount = 15;
			ExecutorService executorService = Executors.newFixedThreadPool(threadCount);
			// One DeviceCount, capped at totalDeviceCount (50), is shared by all server tasks and
			// by this loop for unknown counts and the stop check.
			DeviceCount deviceCount = new DeviceCount(totalDeviceCount);
			ExecutorService executorSeviceForApplicationDiscovery = Executors.newFixedThreadPool(threadCountForApplicationDiscovery);
			// The timestamp suffix gives each run its own scheduler name.
			performDataCollection = Scheduler.createScheduler("AutoDiscoveryDataCollection_" + System.currentTimeMillis(), 15);
			performDataCollection.start();
			DiscoveryUtil discUtil = new DiscoveryUtil();



			for (Map.Entry entry : deviceMap.entrySet())
			{
				Properties adDetails = (Properties) entry.getValue();
				String type = adDetails.getProperty("DeviceType");

				// A null or "unknown" DeviceType is counted as unknown and skipped. A Windows type
				// is mapped through the WMI conversion and queued with the mapped type, but if the
				// mapping is "unknown" the device is dropped without being counted. Every other
				// type is queued unchanged.
				if (type != null && !type.equalsIgnoreCase("unknown"))
				{
					if (type.toLowerCase().contains("windows"))
					{
						String deviceTypeSupportedByAPM = discUtil.convertWindowsTypeToAPMSupportedType("WMI", type);
						AMLog.logDiscoveryInfo("Auto Discovery : Discovered Device details : " + adDetails + ", APM type : " + deviceTypeSupportedByAPM);
						if (!deviceTypeSupportedByAPM.equalsIgnoreCase("unknown"))
						{
							adDetails.setProperty("DeviceType", deviceTypeSupportedByAPM);
							executorService.execute(new ADServerAdditionThread(adDetails, deviceCount, discoveryID, executorSeviceForApplicationDiscovery, performDataCollection));
						}
					}
					else
					{
						executorService.execute(new ADServerAdditionThread(adDetails, deviceCount, discoveryID, executorSeviceForApplicationDiscovery, performDataCollection));
					}
				}
				else
				{
					deviceCount.incrementUnknownDeviceCount();
					AMLog.logDiscoveryInfo("Auto Discovery : Server's device type is unknown hence not added. Server details : " + adDetails);
				}

				// A false result ends the loop early, leaving later entries of the map
				// unprocessed.
				if(!deviceCount.checkAddedAndTotalDeviceCount())
				{
					AMLog.logDiscoveryInfo("Auto Discovery : " + deviceCount.getTotalDeviceCount() + " devices are already added, hence comming out of auto discovery");
					break;
				}
			}

			// Server tasks receive the application pool, so that pool is shut down only after this
			// one ends. Each wait is capped at 60 minutes, after which shutdownNow interrupts
			// running tasks.
			executorService.shutdown();
			try
			{
				if (!executorService.awaitTermination(60, TimeUnit.MINUTES))
				{
					AMLog.logDiscoveryInfo("Auto Discovery : Server discovery timeout ");
					executorService.shutdownNow();
				}
			}
			catch (InterruptedException e)
			{
				AMLog.logDiscoveryInfo("Auto Discovery : Server discovery timeout ");
				executorService.shutdownNow();
			}
			//Application discovery

			try{
				// The primary domain controller is queued as an ActiveDirectory application with
				// port -1; a failure here is printed so the rest of the run continues.
				Properties props = new Properties();
				String primaryDomainController = DiscoveryUtil.getPrimaryDomainController();
				props.setProperty("IPADDRESS", primaryDomainController);
				props.setProperty("PORT", "-1");
				props.setProperty("TYPE", "ActiveDirectory");
				props.put("discInstance", new Discovery());
				props.setProperty("credentialListAsString", "");
				props.setProperty("addedTrough", "knownFromNetstat");
				props.setProperty("isMonitorProcessBased", "true");
				props.put("continueAfterAppDiscovery", false);
				props.setProperty("discoveryType","AutoDiscovery");

				executorSeviceForApplicationDiscovery.execute(new PerformRemoteDiscovery(props));
			}catch (Exception e) {
				e.printStackTrace();
			}
			// The wait is one minute per AD device, capped at 60: 12 devices wait 12 minutes, 200
			// wait 60, and 0 devices do not wait before shutdownNow.
			int timeout=Math.min(deviceCountfromAD, 60);
			executorSeviceForApplicationDiscovery.shutdown();
			try
			{
				if (!executorSeviceForApplicationDiscovery.awaitTermination(timeout, TimeUnit.MINUTES))
				{
					AMLog.logDiscoveryInfo("Auto Discovery : Application discovery timeout ");
					executorSeviceForApplicationDiscovery.shutdownNow();
				}
			}
			catch (InterruptedException e)
			{
				AMLog.logDiscoveryInfo("Auto Discovery : Application discovery timeout ");
				executorSeviceForApplicationDiscovery.shutdownNow();
			}

			// Application discovery
			Properties prop = discUtil.getDefaultPortDetails();
			// Snapshot of the global application counter; the MSSQL step runs only while it is
			// below the plugin-discovery cap.
			int totalAppAddedinAD = PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded();
			if (totalAppAddedinAD < AMAutomaticPortChanger.getTotalServerToAddForPluginDiscovery()) {
				AMLog.logDiscoveryInfo("Application specific discovery starts!!");
				applicationSpecificDiscovery(prop, "" + discoveryID);
			}
			totalMSSQLAppAdded = PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded() - totalAppAddedinAD;
			// Application discovery complete

			addedDeviceCount = deviceCount.getAddedDeviceCount();
			failedDeviceCount = deviceCount.getFailedDeviceCount();
			unknownDeviceCount = deviceCount.getUnknownDeviceCount();

			// When any server was added, a time 7 days ahead (604,800,000 ms) is stored in global
			// config before scheduling, because the scheduler reads the time back from there.
			if(addedDeviceCount > 0)
			{
				status = "completed";
				long scheduledTime = System.currentTimeMillis() + (7 * 24 * 60 * 60 * 1000L);
				DBUtil.insertIntoGlobalConfig("notifyTimeToAddCredentialForAutoDiscoveredMonitors", String.valueOf(scheduledTime));
				scheduleNotificationToUpdateCredentialForAutoDiscovered();
			}
			else
			{
				// With no servers added, no credential notification is scheduled.
				status = "ZeroServers";
			}

			long endTime = System.currentTimeMillis();
			discUtil.updateEndTimeAndScanSummaryForDiscoveryProfile(endTime,addedDeviceCount, PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded(), discoveryID);
			updateStatusInMETrack(startTime, endTime);
			AMLog.logDiscoveryInfo("Auto Discovery : Auto Discovery Ended within " + (endTime - startTime));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Schedule notification to add credentials for monitors added via Auto Discovery that do
	 * not have credentials.
	 */
	public static void scheduleNotificationToUpdateCredentialForAutoDiscovered() {
		// The time comes from global config rather than a parameter, so the method does nothing
		// unless a value is stored. Null is caught by the second test, and an unparsable value
		// throws NumberFormatException, which is printed.
		try {
			String scheduleValue = DBUtil.getGlobalConfigValue("notifyTimeToAddCredentialForAutoDiscoveredMonitors");
			long scheduledTime = 0;
			if("".equals(scheduleValue) || scheduleValue == null || scheduleValue.trim().isEmpty())
			{
				return;
			}
			else
			{
				scheduledTime = Long.parseLong(scheduleValue);
			}
			AMLog.logDiscoveryInfo("Notification to update credentials for monitors added via Auto Discovery is scheduled at " + scheduleValue);
			ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            // A past time gives zero delay, so the task runs at once; e.g. a time 2 hours ahead
            // gives 7,200,000 ms.
            long delay = scheduledTime > System.currentTimeMillis() ? scheduledTime - System.currentTimeMillis() : 0;
            // Each call creates its own single-thread executor, which the task shuts down as its
            // last step; the config key is deleted first, so a later call without a new time
            // returns early.
            scheduledExecutorService.schedule(() -> {
				AMLog.logDiscoveryInfo("Sending notification to update credentials for monitors added via Auto Discovery in Standalone.");
				// Counts managed objects that have DCSTARTED = 1, the auto-discovery description
				// and no row in AM_UnManagedNodes.
				String query = "select count(*) as COUNT from AM_ManagedObject mo LEFT JOIN AM_UnManagedNodes un on mo.RESOURCEID = un.RESID where un.RESID is null and DCSTARTED = 1 and DESCRIPTION = 'Added via Automatic server discovery'";

				int monitorCount =  DBUtil.getCount(query);
				// Only the ADMIN role is notified, and only when such monitors exist; the key is
				// deleted either way.
				if (monitorCount > 0) {
					List<String> userRoles = new ArrayList<String>();
					String title = FormatUtil.getString("am.webclient.inapp.notification.autodiscovery.nocredential.title");
					String imagePath = "/images/console_warning.gif";
					userRoles.add(UserCreationUtil.ROLES.ADMIN.name());

					InAppNotificationDetails notificationDetails = new InAppNotificationDetails();
					notificationDetails.setTitle(title);
					notificationDetails.setContent(FormatUtil.getString("am.webclient.inapp.notification.autodiscovery.nocredential.content", new String[]{String.valueOf(monitorCount)}));
					notificationDetails.setImagePath(imagePath);
					notificationDetails.setUrl("/showresource.do?method=showResourceTypesAll&showmanage=unauthenticated&group=All");

					InAppNotificationService.notifyAPM(InAppNotificationCode.AUTODISCOVERED_NO_CREDENTIALS, InAppNotificationUtil.InAppNotificationTemplate.BASIC, InAppNotificationUtil.InAppNotificationCategory.GENERAL, notificationDetails, userRoles);
				}
				AMLog.logDiscoveryInfo("Successful Notification sent to update credentials for Auto discovered monitors: " + monitorCount);
				DBUtil.deleteGlobalConfigValue("notifyTimeToAddCredentialForAutoDiscoveredMonitors");
				scheduledExecutorService.shutdown();
		}, delay, TimeUnit.MILLISECONDS);
		} catch(Exception ex) {
			ex.printStackTrace();
		}
	}


	/**
	 * Builds an error text only for failure cases, but always writes the count, time and SQL
	 * metrics under "ADDM".
	 */
	private void updateStatusInMETrack(long startTime, long endTime)
	{
		StringBuilder statusMsg = new StringBuilder();
		// With zero AD devices the cause is read from the discovery log. Every "FetchAllComputers
		// ->" line lacking "AD Binding successful" appends one message, so several failing lines
		// give several messages.
		if (deviceCountfromAD == 0) {
			String filepath = LOG_DIRECTORY + "itomdiscoveryout.log";
			try (Stream<String> str = Files.lines(Paths.get(filepath))) {
				str.filter(s -> s.contains("FetchAllComputers ->")).forEach(s -> {
					String msg = StringUtils.substringAfter(s, "FetchAllComputers ->");
					if (msg.indexOf("AD Binding successful") == -1) {
						if (msg.indexOf("ExecuteADSearch failed") != -1) {
							statusMsg.append("AD Auto Discovery: Error with AD Search.\n");
						} else if (msg.indexOf("Error while initiating JNI constants") != -1) {
							statusMsg.append("AD Auto Discovery: Error while initiating JNI constants.\n");
						} else {
							statusMsg.append("AD Auto Discovery: AD binding failed.\n");
						}
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (addedDeviceCount == 0) {
			statusMsg.append("AD Auto Discovery: No monitors added via AD Auto Discovery. Devices fetched from AD: ").append(deviceCountfromAD).append(". Not pingable devices:").append(failedDeviceCount).append(". Unknown devices:").append(unknownDeviceCount).append(".Added Devices:" + addedDeviceCount);
		}
		// Any stored MSSQL error text is appended regardless of the AD outcome.
		if (!mssqlDcMsg.equals("DC_SUCCESS")) statusMsg.append("SQLAutoDiscovery :" + mssqlDcMsg);
		// An empty builder means nothing failed, so no error row is written.
		if(!"".equals(statusMsg.toString()))
		{
			TrackerErrorUtil.insertErrorLogDetails(statusMsg.toString(), "ADDM");
		}
		TrackerUtil.insertMetrackDetails("AutoDiscoveredServers", String.valueOf(addedDeviceCount), "ADDM");
		TrackerUtil.insertMetrackDetails("AutoDiscoveredApps", String.valueOf(PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded()),"ADDM");
		TrackerUtil.insertMetrackDetails("TotalAutoDiscoveredMonitors", String.valueOf(addedDeviceCount + PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded()),"ADDM");
		TrackerUtil.insertMetrackDetails("AutoDiscoveryStartTime",TrackerUtil.convertToMETrackerTimestamp(startTime),"ADDM");
		TrackerUtil.insertMetrackDetails("AutoDiscoveryEndTime",TrackerUtil.convertToMETrackerTimestamp(endTime),"ADDM");
		TrackerUtil.insertMetrackDetails("TimeTakenForAutoDiscovery",String.valueOf(TrackerUtil.getTimeDifferenceInSeconds(startTime,endTime)),"ADDM");
		TrackerUtil.insertMetrackDetails("TotalSQLServersDiscovered",String.valueOf(String.valueOf(totalMSSQLServersDiscovered)),"ADDM");
		TrackerUtil.insertMetrackDetails("MonitorsAddedViaSQLDiscovery",String.valueOf(String.valueOf(totalMSSQLAppAdded)),"ADDM");
	}

	/**
	 * Values are "Not started", "started", "completed" or "ZeroServers".
	 */
	public static String getStatus()
	{
		return status;
	}

	/**
	 * Method to remove duplicates from the server list- multiple instances of same MSSQL host
	 *  return - Non-duplicate array of servers
	 */
	private static String[] removeDuplicates(String[] list) {
		// Keeps only the host part before a backslash and compares trimmed, case-sensitive text,
		// e.g. "HOST1\SQLEXPRESS", "HOST1", " host2 " gives ["HOST1", "host2"].
		ArrayList<String> resultList = new ArrayList<>();
		try {
			for (int i = 0; i < list.length; i++) {
				String server = list[i];
				if (server.contains("\\"))
					server = server.substring(0, server.indexOf("\\"));
				if (!resultList.contains(server.trim()))
					resultList.add(server.trim());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// An empty result, from empty input or an exception on the first element, returns the
		// original array instead.
		if (resultList.size() == 0)
			return list;
		else
			return resultList.toArray(new String[resultList.size()]);
	}

	public static void applicationSpecificDiscovery(Properties prop, String discoveryID)
	{
		// Runs only when MSSQL is in the configured application order and auto-discovery type is
		// "enable".
		if (AMAutomaticPortChanger.getOrderOfApplicationsToBeAdded().contains("MSSQL-DB-server") && AMAutomaticPortChanger.getAutoDiscoveryType().equals("enable")) {
			// The MSSQL ports come from the default port details and are reused as the port list
			// for every host.
			String ports = prop.getProperty("MSSQL-DB-server");
			String[] servers = discoverMSSQLServers(ports, discoveryID);
			servers = removeDuplicates(servers); //removing duplicates from servers array
			// Set to zero when no hosts are found, so the tracker metric reflects this run.
			totalMSSQLServersDiscovered = servers.length;
			AMLog.logDiscoveryInfo("MSSQL Discovery : Unique servers list : " + Arrays.toString(servers));
			if (servers.length > 0) {
				performApplicationSpecificDiscovery(servers, ports, "MSSQL-DB-server", discoveryID);
			}
		}
	}

	private static String[] discoverMSSQLServers(String ports, String discoveryID) {
		AMLog.logDiscoveryInfo("DiscoverMSSQLServers");
		// Stays empty on error, exception or empty output, which makes the caller skip discovery.
		String[] servers = new String[0];
		try {
			SQLDiscovery sqlDiscovery = new SQLDiscovery();
			String sqlServers = sqlDiscovery.getSQLServers();
			AMLog.logDiscoveryInfo("Discovery : Output from MsSQL Network Discovery : " + sqlServers);
			if (sqlServers != null) {
				// On an error marker, the text from "Return Code" up to the second-to-last
				// character is stored as the MSSQL message and no hosts are returned.
				if (sqlServers.contains("SQL_ERROR")) {
					String errorMsg = "";
					if (sqlServers.indexOf("Return Code") != -1) {
						errorMsg = sqlServers.substring(sqlServers.indexOf("Return Code"), sqlServers.length() - 1);
					}
					AMLog.logDiscoveryInfo("SQLDiscovery : Error msg : " + errorMsg);
					mssqlDcMsg = errorMsg;
				} else if (sqlServers.indexOf("Server={") != -1 && sqlServers.indexOf("}") != -1) {
					sqlServers = sqlServers.substring(sqlServers.indexOf("Server={") + 8, sqlServers.indexOf("}"));
					AMLog.logDiscoveryInfo("Discovery : Automatically discovered MsSQL Servers in Network : " + sqlServers);
				}
			}
			if (sqlServers != null && sqlServers.length() > 0 && !sqlServers.contains("SQL_ERROR")) {
				servers = sqlServers.split(",");
			}
		} catch (Exception e) {
			AMLog.logDiscoveryInfo("Discovery : Error in MsSQL Network Discovery. Error Message : " + e.getMessage());
			mssqlDcMsg = e.getMessage();
			e.printStackTrace();
		}
		return servers;
	}

	private static void performApplicationSpecificDiscovery(String[] servers, String ports, String type, String discoveryID) {

		ExecutorService executorSevice = null;
		// The remaining budget sets the pool size: even r gives (r-1)/2, odd r gives r/2, so 10
		// gives 4, 7 gives 3, and 1 or 2 give 0, raised to 1.
		int remainingApplicationCount = AMAutomaticPortChanger.getTotalServerToAddForPluginDiscovery() - PluginDiscoveryServerAdditionThread.getTotalApplicationsAdded();
		if (remainingApplicationCount > 0) {
			int threadCountApp = (remainingApplicationCount % 2 == 0) ? (remainingApplicationCount - 1) / 2 : remainingApplicationCount / 2;
			threadCountApp = (threadCountApp > 0) ? threadCountApp : 1;
			executorSevice = Executors.newFixedThreadPool(threadCountApp);
			for (int i = 0; i < servers.length; i++) {
				try {
					// The global application cap is checked before each host, so hosts after the
					// cap is reached are not queued.
					if (!PluginDiscoveryServerAdditionThread.checkForApplicationAddition()) {
						AMLog.logDiscoveryInfo("Application specific Discovery : Maximum application addition count exceeded -> exited  in performApplicationSpecificDiscovery");
						break;
					}
					// Each name is resolved by DNS; an unknown host throws, is logged and only
					// that host is skipped.
					String ipAddress = InetAddress.getByName(servers[i]).getHostAddress();
					AMLog.logDiscoveryInfo("performApplicationSpecificDiscovery : " + i + ". IP= " + ipAddress + " ,Hostname= " + servers[i]);
					// The comma-separated ports are wrapped in brackets to parse as a JSON array,
					// e.g. "1433,1434" becomes [1433,1434].
					JSONArray portsJsonArray = new JSONArray("[" + ports + "]");
					Properties props = new Properties();
					props.setProperty("IPADDRESS", ipAddress);
					props.put("PORTCOLLECTION", portsJsonArray);
					props.setProperty("TYPE", type);
					props.put("discInstance", PluginDiscoveryServerAdditionThread.getDisc());
					props.setProperty("discoveryID", discoveryID);
					props.setProperty("credentialListAsString", "");
					props.put("performDataCollection", performDataCollection);
					props.setProperty("resourceID", "-1");
					props.setProperty("addedTrough", "UnknownDevices");
					props.put("continueAfterAppDiscovery", true);
					props.put("from", "auto discovery");
					props.put("appSpecific", "MSSQL_discovery");
					executorSevice.execute(new PerformRemoteDiscovery(props));
				} catch (Exception e) {
					AMLog.logDiscoveryInfo("Exception in performApplicationSpecificDiscovery : " + e);
					e.printStackTrace();
				}
			}
		} else {
			return;
		}

		try
		{
			// The wait is one minute per host, capped at 60, as in run's application wait.
			int timeout=Math.min(servers.length, 60);
			executorSevice.shutdown();
			try
			{
				if (!executorSevice.awaitTermination(timeout, TimeUnit.MINUTES))
				{
					AMLog.logDiscoveryInfo("Application specific auto discovery : Application discovery timeout ");
					executorSevice.shutdownNow();
				}
			}
			catch (InterruptedException e)
			{
				AMLog.logDiscoveryInfo("Application specific auto discovery : Application discovery timeout ");
				executorSevice.shutdownNow();
			}
			}catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Lets callers outside run supply the scheduler that applicationSpecificDiscovery puts into
	 * its tasks.
	 */
	public static void setPerformDataCollection(Scheduler sch) {
		performDataCollection = sch;
	}
}
