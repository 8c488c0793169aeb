package com.adventnet.appmanager.server.discovery;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.credentialManager.CredentialManagerUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMScriptDataCollector;
import com.adventnet.appmanager.server.framework.statuspoll.ApplicationStatusPoller;
import com.adventnet.appmanager.server.hostresources.datacollection.WindowsPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.CLIPerformDataCollectionIfcImpl;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.management.scheduler.Scheduler;
import com.adventnet.nms.applnfw.discovery.server.model.InetService;
import com.adventnet.nms.applnfw.statuspoll.server.StatusPollXmlParser;
import com.adventnet.nms.topodb.IpAddress;
import com.adventnet.nms.topodb.ManagedObject;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.appmanager.vservers.poll.vmware.VMWareSessionHandler;
import com.vmware.vim25.DynamicProperty;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.VimPortType;
import com.vmware.vim25.mo.HostSystem;
import com.vmware.vim25.mo.InventoryNavigator;
import com.vmware.vim25.mo.ManagedEntity;
import com.vmware.vim25.mo.ServerConnection;
import com.vmware.vim25.mo.ServiceInstance;
import com.vmware.vim25.mo.VirtualMachine;
import com.vmware.vim25.mo.util.MorUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.URL;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Network, server and application discovery helpers: the discovery profile (DISCOVERYINFO and
 * DISCOVERYSCANDETAILS), the devices and services found by a run (DISCOVEREDDEVICESINFO,
 * DISCOVEREDSERVICESINFO), the credentials tried on a device, the application ports a profile
 * looks for, and the VMware inventory that a vCenter/ESX discovery adds.
 */
public class DiscoveryUtil extends AMScriptDataCollector
{
	private static final String AUTO_DISCOVERY_FILE = "conf" + File.separator + "AutoDiscovery.properties";//No I18N

	/** Settings of automatic (standalone and ADDM promotion) discovery: conf/AutoDiscovery.properties. */
	public static final Properties AUTO_DISCOVERY_PROPS = loadAutoDiscoveryProps();

	private static final String DEVICES_JSON_DIR = "discovery";//No I18N

	/** Running discoveries by id, and the schedulers each started. */
	private static final Map<Long, Map> INSTANCE_MAP = new ConcurrentHashMap<Long, Map>();
	private static final Map<Long, List<Scheduler>> SCHEDULERS = new ConcurrentHashMap<Long, List<Scheduler>>();

	/** vCenter inventory element (folder, cluster, datacenter) uuid to the resource id created for it. */
	private final Hashtable uuidVsChild = new Hashtable();

	/** SNMP credentials among the last ones read by getCredentialDetailsAsListOfProperties. */
	private final List<Properties> snmpCredList = new ArrayList<Properties>();

	private final CreateNewMo createNewMo = new CreateNewMo();

	private static Properties loadAutoDiscoveryProps()
	{
		Properties props = new Properties();
		File file = new File(AUTO_DISCOVERY_FILE);
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				props.load(in);
			}
			catch (Exception e)
			{
				AMLog.logDiscoveryInfo("DiscoveryUtil : unable to read " + file + " : " + e.getMessage());
			}
		}
		return props;
	}

	public static boolean isStandaloneAutoDiscoveryEnabled()
	{
		return "enable".equalsIgnoreCase(AUTO_DISCOVERY_PROPS.getProperty("STANDALONE_AUTO_DISCOVERY")) && !EnterpriseUtil.isAdminServer();//No I18N
	}

	// ------------------------------------------------------------------ small helpers

	private static void close(ResultSet rs, PreparedStatement ps)
	{
		AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
	}

	private static List<Map<String, String>> query(String sql, Object... params)
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement(sql);
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			rs = AMConnectionPool.executeQuery(ps);
			int cols = rs.getMetaData().getColumnCount();
			while (rs.next())
			{
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int c = 1; c <= cols; c++)
				{
					row.put(rs.getMetaData().getColumnLabel(c).toUpperCase(), rs.getString(c));
				}
				rows.add(row);
			}
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : query failed : " + sql + " : " + e.getMessage());
		}
		finally
		{
			close(rs, ps);
		}
		return rows;
	}

	private static int update(String sql, Object... params)
	{
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement(sql);
			for (int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : update failed : " + sql + " : " + e.getMessage());
			return -1;
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	static String first(String sql, Object... params)
	{
		List<Map<String, String>> rows = query(sql, params);
		return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
	}

	// ------------------------------------------------------------------ discovery profile

	/** The DISCOVERYDETAILS JSON of a discovery profile (empty when there is none). */
	public JSONObject getDiscoveryDetailsJSON(long discoveryID)
	{
		String details = first("select DISCOVERYDETAILS from DISCOVERYINFO where DISCOVERYID=?", discoveryID);//No I18N
		try
		{
			return details == null ? new JSONObject() : new JSONObject(details);
		}
		catch (JSONException e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : bad DISCOVERYDETAILS of " + discoveryID + " : " + e.getMessage());
			return new JSONObject();
		}
	}

	private void saveDiscoveryDetails(long discoveryID, JSONObject details)
	{
		update("update DISCOVERYINFO set DISCOVERYDETAILS=? where DISCOVERYID=?", details.toString(), discoveryID);//No I18N
	}

	public String getNetMaskFromDiscoveryID(long discoveryID)
	{
		return getDiscoveryDetailsJSON(discoveryID).optString("netmask", "255.255.255.0");//No I18N
	}

	/** Application type to the comma-separated ports the profile looks for. */
	public Properties getPortsForThisDiscoveryID(String discoveryID)
	{
		Properties ports = new Properties();
		JSONObject portDetails = getDiscoveryDetailsJSON(Long.parseLong(discoveryID)).optJSONObject("portDetails");//No I18N
		if (portDetails != null)
		{
			for (Iterator it = portDetails.keys(); it.hasNext();)
			{
				String type = (String) it.next();
				Object value = portDetails.opt(type);
				if (value instanceof JSONArray)
				{
					StringBuilder sb = new StringBuilder();
					for (int i = 0; i < ((JSONArray) value).length(); i++)
					{
						sb.append(i > 0 ? "," : "").append(((JSONArray) value).opt(i));
					}
					value = sb.toString();
				}
				ports.setProperty(type, String.valueOf(value));
			}
		}
		return ports;
	}

	/**
	 * The ports of every application type that automatic (remote application) discovery looks
	 * for: the "portDetails" JSON of AUTO_DISCOVERY_PROPS, shaped like a profile's portDetails.
	 */
	public Properties getDefaultPortDetails()
	{
		Properties ports = new Properties();
		try
		{
			JSONObject portDetails = new JSONObject(AUTO_DISCOVERY_PROPS.getProperty("portDetails", "{}"));//No I18N
			for (Iterator it = portDetails.keys(); it.hasNext();)
			{
				String type = (String) it.next();
				ports.setProperty(type, portDetails.get(type).toString().replaceAll("[\\[\\]\"]", ""));
			}
		}
		catch (JSONException e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : getDefaultPortDetails : " + e.getMessage());
		}
		return ports;
	}

	/** Starts the scan row of a run: a new run gets a row, a rediscovery or edit restarts it. */
	public void handleDiscoveryScanDetailsTable(long discoveryID, String discoveryCateg)
	{
		long now = System.currentTimeMillis();
		if (update("update DISCOVERYSCANDETAILS set STARTTIME=?, ENDTIME=-1, SCANSUMMARY=? where DISCOVERYID=?", now, FormatUtil.getString("am.webclient.discovery.inprogress"), discoveryID) <= 0)//No I18N
		{
			update("insert into DISCOVERYSCANDETAILS (DISCOVERYID, STARTTIME, ENDTIME, SCANSUMMARY, SCHEDULETIME) values (?,?,-1,?,-1)", discoveryID, now, FormatUtil.getString("am.webclient.discovery.inprogress"));//No I18N
		}
		AMLog.logDiscoveryInfo("DiscoveryUtil : discoveryId " + discoveryID + " (" + discoveryCateg + ") scan started");
	}

	public void updateScheduleDetails(long discoveryID, JSONObject scheduleDetails)
	{
		try
		{
			JSONObject details = getDiscoveryDetailsJSON(discoveryID);
			details.put("scheduleDetails", scheduleDetails);//No I18N
			saveDiscoveryDetails(discoveryID, details);
		}
		catch (JSONException e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : updateScheduleDetails " + discoveryID + " : " + e.getMessage());
		}
	}

	public void updateScheduleDiscoveryTime(long discoveryID, long nextScheduleTime)
	{
		update("update DISCOVERYSCANDETAILS set SCHEDULETIME=? where DISCOVERYID=?", nextScheduleTime, discoveryID);//No I18N
	}

	/**
	 * Next run time of a schedule: scheduleType "daily" (hour, minute), "weekly" (days as
	 * Calendar day numbers, hour, minute) or "interval" (interval in minutes after now).
	 */
	public long scheduleTimeGeneration(JSONObject scheduleDetails)
	{
		String type = scheduleDetails.optString("scheduleType", "disabled");//No I18N
		Calendar now = Calendar.getInstance();
		if ("interval".equalsIgnoreCase(type) || "hourly".equalsIgnoreCase(type))//No I18N
		{
			return now.getTimeInMillis() + scheduleDetails.optLong("interval", 60) * 60000L;//No I18N
		}
		Calendar next = (Calendar) now.clone();
		next.set(Calendar.HOUR_OF_DAY, scheduleDetails.optInt("hour", 0));//No I18N
		next.set(Calendar.MINUTE, scheduleDetails.optInt("minute", 0));//No I18N
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		JSONArray days = scheduleDetails.optJSONArray("days");//No I18N
		for (int i = 0; i < 8; i++)
		{
			boolean dayOk = !"weekly".equalsIgnoreCase(type) || days == null || containsDay(days, next.get(Calendar.DAY_OF_WEEK));//No I18N
			if (dayOk && next.after(now))
			{
				return next.getTimeInMillis();
			}
			next.add(Calendar.DAY_OF_MONTH, 1);
		}
		return -1;
	}

	private static boolean containsDay(JSONArray days, int day)
	{
		for (int i = 0; i < days.length(); i++)
		{
			if (days.optInt(i, -1) == day)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * A schedule sent by the Admin Server carries its next run as "scheduledTime"; the hour and
	 * minute (and weekday for weekly runs) are read back from it.
	 */
	public JSONObject getScheduleTimeDetailsFromScheduledTime(JSONObject scheduleDetails)
	{
		long scheduled = scheduleDetails.optLong("scheduledTime", -1);//No I18N
		if (scheduled > 0)
		{
			try
			{
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(scheduled);
				scheduleDetails.put("hour", cal.get(Calendar.HOUR_OF_DAY));//No I18N
				scheduleDetails.put("minute", cal.get(Calendar.MINUTE));//No I18N
				if ("weekly".equalsIgnoreCase(scheduleDetails.optString("scheduleType")) && !scheduleDetails.has("days"))//No I18N
				{
					scheduleDetails.put("days", new JSONArray().put(cal.get(Calendar.DAY_OF_WEEK)));//No I18N
				}
			}
			catch (JSONException e)
			{
				AMLog.logDiscoveryInfo("DiscoveryUtil : getScheduleTimeDetailsFromScheduledTime : " + e.getMessage());
			}
		}
		return scheduleDetails;
	}

	public void setInstanceMap(long discoveryID, Map discDetails)
	{
		INSTANCE_MAP.put(discoveryID, discDetails);
	}

	public static Map getInstanceMap(long discoveryID)
	{
		return INSTANCE_MAP.get(discoveryID);
	}

	public void clearIDFromInstanceMap(long discoveryID)
	{
		INSTANCE_MAP.remove(discoveryID);
	}

	public void setSchedulersForDiscoveryId(Map<Long, List<Scheduler>> scheduleMap)
	{
		SCHEDULERS.putAll(scheduleMap);
	}

	/** Stops the schedulers a finished run started. */
	public void clearSchedulersForDiscoveryId(long discoveryID)
	{
		List<Scheduler> schedulers = SCHEDULERS.remove(discoveryID);
		if (schedulers != null)
		{
			for (Scheduler s : schedulers)
			{
				if (s != null)
				{
					s.stopThis();
				}
			}
		}
	}

	/** Creates the profile that automatic discovery adds its devices under; returns its id. */
	public static long createAutoDiscoveryProfile()
	{
		long id = System.currentTimeMillis();
		try
		{
			JSONObject details = new JSONObject().put("discoveryName", "Auto Discovery").put("discoveryType", "AutoDiscovery").put("discoveryCateg", "new");//No I18N
			update("insert into DISCOVERYINFO (DISCOVERYID, DISCOVERYDETAILS) values (?,?)", id, details.toString());//No I18N
			update("insert into DISCOVERYSCANDETAILS (DISCOVERYID, STARTTIME, ENDTIME, SCANSUMMARY, SCHEDULETIME) values (?,?,-1,?,-1)", id, id, "");//No I18N
		}
		catch (JSONException e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : createAutoDiscoveryProfile : " + e.getMessage());
		}
		return id;
	}

	public Long getOrCreateAutoDiscoveryProfileID()
	{
		for (Map<String, String> row : query("select DISCOVERYID, DISCOVERYDETAILS from DISCOVERYINFO"))//No I18N
		{
			if (row.get("DISCOVERYDETAILS") != null && row.get("DISCOVERYDETAILS").contains("\"AutoDiscovery\""))//No I18N
			{
				return Long.valueOf(row.get("DISCOVERYID"));
			}
		}
		return createAutoDiscoveryProfile();
	}

	public void updateEndTimeAndScanSummaryForDiscoveryProfile(long endTime, int addedDeviceCount, int addedApplications, long discoveryID)
	{
		String summary = FormatUtil.getString("am.webclient.discovery.completed.devcount.applications.addedcount", new String[] { String.valueOf(addedDeviceCount), String.valueOf(addedApplications) });//No I18N
		update("update DISCOVERYSCANDETAILS set ENDTIME=?, SCANSUMMARY=? where DISCOVERYID=?", endTime, summary, discoveryID);//No I18N
	}

	/** The primary domain controller of the domain of this machine (LOGONSERVER), or null. */
	public static String getPrimaryDomainController()
	{
		String logonServer = System.getenv("LOGONSERVER");//No I18N
		return logonServer == null ? null : logonServer.replace("\\", "");
	}

	// ------------------------------------------------------------------ discovered devices and services

	/** Adds the IPs of a run to DISCOVEREDDEVICESINFO with status "none" (not yet probed). */
	public void populateDiscoveredDevicesInfo(long discoveryID, List<String> ipAddresses)
	{
		for (String ip : ipAddresses)
		{
			if (first("select IPADDRESS from DISCOVEREDDEVICESINFO where DISCOVERYID=? and IPADDRESS=?", discoveryID, ip) == null)//No I18N
			{
				update("insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME,APP_DISCOVERY_MODE) values (?,?,?,-1,'none','',?,0)", discoveryID, ip, ip, System.currentTimeMillis());//No I18N
			}
		}
	}

	/** Adds one discovered device (ipAddress, discoveryID, devName, status, imgPath, resourceID, app_discovery_mode). */
	public void insertDiscoveredDevicesInfo(Properties props)
	{
		long discoveryID = Long.parseLong(props.getProperty("discoveryID"));
		String ip = props.getProperty("ipAddress");
		update("delete from DISCOVEREDDEVICESINFO where DISCOVERYID=? and IPADDRESS=?", discoveryID, ip);//No I18N
		update("insert into DISCOVEREDDEVICESINFO (DISCOVERYID,IPADDRESS,DEVICENAME,RESOURCEID,STATUS,IMAGEPATH,MODTIME,APP_DISCOVERY_MODE) values (?,?,?,?,?,?,?,?)", discoveryID, ip,//No I18N
				props.getProperty("devName", ip), Long.parseLong(props.getProperty("resourceID", "-1")), props.getProperty("status", "Added"), props.getProperty("imgPath", ""),//No I18N
				System.currentTimeMillis(), Integer.parseInt(props.getProperty("app_discovery_mode", "0")));//No I18N
	}

	/** Updates the status (and, when given, name, image and resource id) of a discovered device. */
	public void updateDiscoveredDevicesInfo(Properties props)
	{
		long discoveryID = Long.parseLong(props.getProperty("discoveryID"));
		String ip = props.getProperty("ipAddress");
		if (first("select IPADDRESS from DISCOVEREDDEVICESINFO where DISCOVERYID=? and IPADDRESS=?", discoveryID, ip) == null)//No I18N
		{
			insertDiscoveredDevicesInfo(props);
			return;
		}
		update("update DISCOVEREDDEVICESINFO set STATUS=?, MODTIME=? where DISCOVERYID=? and IPADDRESS=?", props.getProperty("status"), System.currentTimeMillis(), discoveryID, ip);//No I18N
		if (props.getProperty("devName") != null)
		{
			update("update DISCOVEREDDEVICESINFO set DEVICENAME=? where DISCOVERYID=? and IPADDRESS=?", props.getProperty("devName"), discoveryID, ip);//No I18N
		}
		if (props.getProperty("imgPath") != null)
		{
			update("update DISCOVEREDDEVICESINFO set IMAGEPATH=? where DISCOVERYID=? and IPADDRESS=?", props.getProperty("imgPath"), discoveryID, ip);//No I18N
		}
		if (props.getProperty("resourceID") != null)
		{
			update("update DISCOVEREDDEVICESINFO set RESOURCEID=? where DISCOVERYID=? and IPADDRESS=?", Long.parseLong(props.getProperty("resourceID")), discoveryID, ip);//No I18N
		}
		if (props.getProperty("app_discovery_mode") != null)
		{
			update("update DISCOVEREDDEVICESINFO set APP_DISCOVERY_MODE=? where DISCOVERYID=? and IPADDRESS=?", Integer.parseInt(props.getProperty("app_discovery_mode")), discoveryID, ip);//No I18N
		}
	}

	/** IP to its row (DEVICENAME, RESOURCEID, STATUS, IMAGEPATH) for the devices of a profile. */
	public Map<String, Map<String, String>> getDevicesListForDiscoveryId(long discoveryID)
	{
		Map<String, Map<String, String>> devices = new HashMap<String, Map<String, String>>();
		for (Map<String, String> row : query("select IPADDRESS, DEVICENAME, RESOURCEID, STATUS, IMAGEPATH from DISCOVEREDDEVICESINFO where DISCOVERYID=?", discoveryID))//No I18N
		{
			devices.put(row.get("IPADDRESS"), row);
		}
		return devices;
	}

	/** Drops the devices (and their services) of a profile whose IPs are no longer in its range. */
	public void removeOldDiscoveredIPS(long discoveryID, List<String> devicesList)
	{
		for (String ip : getDevicesListForDiscoveryId(discoveryID).keySet())
		{
			if (!devicesList.contains(ip))
			{
				update("delete from DISCOVEREDSERVICESINFO where DISCOVERYID=? and IPADDRESS=?", discoveryID, ip);//No I18N
				update("delete from DISCOVEREDDEVICESINFO where DISCOVERYID=? and IPADDRESS=?", discoveryID, ip);//No I18N
			}
		}
	}

	/** Records a service (serviceName, resourceID, ipAddress, discoveryID) found on a device. */
	public void populateDiscoveredServicesInfo(Properties props)
	{
		long resid = Long.parseLong(props.getProperty("resourceID", "-1"));
		if (resid == -1)
		{
			update("delete from DISCOVEREDSERVICESINFO where SERVICE_RESID=-1 and IPADDRESS=? and SERVICENAME=?", props.getProperty("ipAddress"), props.getProperty("serviceName"));//No I18N
		}
		else
		{
			update("delete from DISCOVEREDSERVICESINFO where SERVICE_RESID=? and IPADDRESS=?", resid, props.getProperty("ipAddress"));//No I18N
		}
		update("insert into DISCOVEREDSERVICESINFO (DISCOVERYID, IPADDRESS, SERVICENAME, SERVICE_RESID) values (?,?,?,?)", Long.parseLong(props.getProperty("discoveryID", "-1")),//No I18N
				props.getProperty("ipAddress"), props.getProperty("serviceName"), resid);
	}

	/**
	 * Applications already monitored on ipAddress that remote discovery would otherwise look
	 * for again: records each as a service of this run.
	 */
	public void addingRemainingAlreadyAddedDevicesToServiceInfo(String ipAddress, long discoveryID, Properties hostapplns)
	{
		for (Object value : hostapplns.values())
		{
			String[] spec = getResourceSpecs(String.valueOf(value));
			if (spec != null)
			{
				Properties props = new Properties();
				props.setProperty("resourceID", spec[0]);
				props.setProperty("serviceName", spec[1]);
				props.setProperty("ipAddress", ipAddress);
				props.setProperty("discoveryID", String.valueOf(discoveryID));
				populateDiscoveredServicesInfo(props);
			}
		}
	}

	/**
	 * Removes from the comma-separated ports those where an application already runs on the host
	 * (hostapplns: port to "resourceid_type"); returns what is left.
	 */
	public String removingAlreadyAddedApplicationFromRemoteDiscovery(String ports, String ipAddress, long discoveryID, Properties hostapplns)
	{
		StringBuilder left = new StringBuilder();
		for (String port : ports.split(","))
		{
			port = port.trim();
			if (port.length() > 0 && !hostapplns.containsKey(port))
			{
				left.append(left.length() > 0 ? "," : "").append(port);
			}
		}
		return left.toString();
	}

	/** "resourceid_type" as stored by ADMUtil.getAllPorts, split into {resourceid, type}. */
	public String[] getResourceSpecs(String spec)
	{
		if (spec == null || spec.indexOf('_') == -1)
		{
			return null;
		}
		int idx = spec.indexOf('_');
		return new String[] { spec.substring(0, idx), spec.substring(idx + 1) };
	}

	/** Server monitors by IP: RESOURCENAME, TYPE, RESOURCEID, DISPLAYNAME. */
	public Map<String, Map<String, String>> getAlreadyAddedMonitorDetails()
	{
		Map<String, Map<String, String>> monitors = new HashMap<String, Map<String, String>>();
		for (Map<String, String> row : query("select t.IPADDRESS, mo.RESOURCENAME, mo.TYPE, mo.RESOURCEID, mo.DISPLAYNAME from AM_ManagedObject mo join TopoObject t on t.NAME=mo.RESOURCENAME where mo.TYPE in " + Constants.serverTypes))//No I18N
		{
			monitors.put(row.get("IPADDRESS"), row);
		}
		return monitors;
	}

	public Map<String, String> getAlreadyAddedServerMonitorDetails(String ipAddress)
	{
		return getAlreadyAddedMonitorDetails().get(ipAddress);
	}

	/** For a server monitor: resId, credType (WMI, SSH, TELNET or SNMP) and port. */
	public Map getDeviceDetails(String deviceName, String type)
	{
		Map details = new HashMap();
		String resId = first("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?", deviceName, type);//No I18N
		details.put("resId", resId == null ? "-1" : resId);
		Properties cred = getCredentialForResourceID(resId == null ? "-1" : resId);
		String mode = cred.getProperty("MODE", type.toLowerCase().indexOf("windows") != -1 ? "WMI" : "SSH");//No I18N
		details.put("credType", mode);
		details.put("port", cred.getProperty("port", "SSH".equalsIgnoreCase(mode) ? "22" : "TELNET".equalsIgnoreCase(mode) ? "23" : "SNMP".equalsIgnoreCase(mode) ? "161" : "-1"));//No I18N
		return details;
	}

	public String getResourceTypeForDeviceName(String deviceName)
	{
		String type = first("select TYPE from AM_ManagedObject where RESOURCENAME=? and TYPE in " + Constants.serverTypes, deviceName);//No I18N
		return type == null ? "Unknown" : type;//No I18N
	}

	/**
	 * The credential manager entry mapped to a monitor (credentialID and its rows); empty when the
	 * monitor keeps its own credential.
	 */
	public Properties getCredentialForResourceID(String resourceID)
	{
		Properties props = new Properties();
		String credentialID = first("select CREDENTIALID from CREDENTIALTORESOURCEMAPPING where RESOURCEID=?", Long.parseLong(resourceID));//No I18N
		if (credentialID != null)
		{
			props.putAll(CredentialManagerUtil.getInstance().rowNameVsValue(Long.parseLong(credentialID)));
			props.setProperty("credentialID", credentialID);
			return props;
		}
		return props;
	}

	// ------------------------------------------------------------------ credentials

	private static final String PS_CMD = "echo PS_CMD_OP_ST;ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";//No I18N
	private static final String SUDO_PS_CMD = "echo PS_CMD_OP_ST;sudo ps -eo ppid,pid,comm,command | cat;echo PS_CMD_OP_END";//No I18N
	private static final String NETSTAT_CMD = "echo NETSTAT_CMD_OP_ST;netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END";//No I18N
	private static final String SUDO_NETSTAT_CMD = "echo NETSTAT_CMD_OP_ST;sudo netstat -anp | grep -v - | grep -v unix;echo NETSTAT_CMD_OP_END";//No I18N
	private static final String UNAME_CMD = "echo UNAME_CMD_OP_ST;uname -s;echo UNAME_CMD_OP_END";//No I18N
	private static final String SUDO_UNAME_CMD = "echo UNAME_CMD_OP_ST;sudo uname -s;echo UNAME_CMD_OP_END";//No I18N

	/**
	 * Reads the credentials of the statement (CREDENTIALID, NAME, TYPE, CREDENTIALVALUES) into one
	 * Properties each (rows by name, plus credentialID, CREDENTIALTYPE and the port of portsMap
	 * for that type). SNMP credentials are also kept for getSnmpCredListWithProperties.
	 */
	public ArrayList getCredentialDetailsAsListOfProperties(PreparedStatement ps, JSONObject portsMap)
	{
		ArrayList credList = new ArrayList();
		snmpCredList.clear();
		ResultSet rs = null;
		try
		{
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				long credentialID = rs.getLong("CREDENTIALID");
				String type = rs.getString("TYPE");
				Properties props = CredentialManagerUtil.getInstance().rowNameVsValue(credentialID);
				props.setProperty("credentialID", String.valueOf(credentialID));
				// the SNMP response handler reads the id under the statement's column name
				props.setProperty("CREDENTIALID", String.valueOf(credentialID));
				props.setProperty("credentialName", rs.getString("NAME"));
				props.setProperty("CREDENTIALTYPE", type);
				if (portsMap != null && portsMap.has(type))
				{
					props.setProperty("port", portsMap.optString(type));
				}
				credList.add(props);
				if (type != null && type.toUpperCase().startsWith("SNMP"))//No I18N
				{
					// the SNMP response handler takes the agent's port under PORT
					props.setProperty("PORT", props.getProperty("port", "161"));//No I18N
					snmpCredList.add(props);
				}
			}
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : getCredentialDetailsAsListOfProperties : " + e.getMessage());
		}
		finally
		{
			close(rs, ps);
		}
		return credList;
	}

	public ArrayList getSnmpCredListWithProperties()
	{
		return new ArrayList(snmpCredList);
	}

	/** The rows of a credential manager entry, with its id. */
	public Properties extractCLIcredentials(String credentialID)
	{
		Properties props = CredentialManagerUtil.getInstance().rowNameVsValue(Long.parseLong(credentialID));
		props.setProperty("credentialID", credentialID);
		return props;
	}

	/** Brings SNMP credential rows to the keys the host collector reads. */
	public void formatSNMPProps(Properties props)
	{
		copyKey(props, "snmpCommunityString", "SNMPCOMMUNITY");//No I18N
		copyKey(props, "snmpCommunityString", "snmpCommunity");//No I18N
		copyKey(props, "snmpUserName", "SNMPUSERNAME");//No I18N
		copyKey(props, "snmpContextName", "SNMPCONTEXTNAME");//No I18N
		copyKey(props, "snmpSecurityLevel", "SNMPSECURITYLEVEL");//No I18N
		copyKey(props, "snmpAuthProtocol", "SNMPAUTHPROTOCOL");//No I18N
		copyKey(props, "snmpAuthPassword", "SNMPAUTHPASSWORD");//No I18N
		copyKey(props, "snmpPrivProtocol", "SNMPPRIVPROTOCOL");//No I18N
		copyKey(props, "snmpPrivPassword", "SNMPPRIVPASSWORD");//No I18N
		copyKey(props, "snmpVersion", "SNMPVERSION");//No I18N
		copyKey(props, "snmpPort", "SNMPPORT");//No I18N
		copyKey(props, "port", "SNMPPORT");//No I18N
	}

	private static void copyKey(Properties props, String from, String to)
	{
		if (props.getProperty(from) != null && props.getProperty(to) == null)
		{
			props.setProperty(to, props.getProperty(from));
		}
	}

	/** The credentials to try: the given one, or those of the comma-separated credListStr. */
	private List<Properties> credentialsToTry(Properties argsProp, Properties given)
	{
		List<Properties> creds = new ArrayList<Properties>();
		if (given != null)
		{
			creds.add(given);
			return creds;
		}
		String list = argsProp.getProperty("credListStr", "");//No I18N
		for (String id : list.split("\\s*,\\s*"))
		{
			if (id.matches("\\d+"))
			{
				Properties p = extractCLIcredentials(id);
				String type = first("select TYPE from CREDENTIALMANAGER where CREDENTIALID=?", Long.parseLong(id));//No I18N
				if (type != null)
				{
					p.setProperty("CREDENTIALTYPE", type);
				}
				creds.add(p);
			}
		}
		return creds;
	}

	private static String user(Properties cred)
	{
		return cred.getProperty("username", cred.getProperty("userName", cred.getProperty("USERNAME", "")));//No I18N
	}

	private static String password(Properties cred)
	{
		return cred.getProperty("password", cred.getProperty("PASSWORD", ""));//No I18N
	}

	public Properties checkCLICredentials(Properties argsProp)
	{
		return checkCLICredentials(argsProp, null);
	}

	/**
	 * Logs in over SSH or Telnet with each credential in turn and reads uname, netstat and the
	 * process list. On the first credential that passes, returns isCLIPassed=true with netstat
	 * (text), pscommand (lines), actualOS, type (the OS it passed as), MODE, port (also as TELNETPORT)
	 * and the credential; else isCLIPassed=false
	 * and ErrorMsg.
	 */
	public Properties checkCLICredentials(Properties argsProp, Properties existingCred)
	{
		Properties result = new Properties();
		result.setProperty("isCLIPassed", "false");
		String ip = argsProp.getProperty("ipAddress");
		JSONObject portsMap = argsProp.get("portsMap") instanceof JSONObject ? (JSONObject) argsProp.get("portsMap") : new JSONObject();//No I18N
		for (Properties cred : credentialsToTry(argsProp, existingCred))
		{
			String type = cred.getProperty("CREDENTIALTYPE", "SSH").toUpperCase();//No I18N
			if (type.indexOf("SSH") == -1 && type.indexOf("TELNET") == -1)//No I18N
			{
				continue;
			}
			String mode = type.indexOf("TELNET") != -1 ? "TELNET" : "SSH";//No I18N
			String port = cred.getProperty("port", portsMap.optString(mode, "TELNET".equals(mode) ? "23" : "22"));//No I18N
			Properties objProps = new Properties();
			objProps.putAll(cred);
			objProps.setProperty("targetAddress", ip);
			objProps.setProperty("userName", user(cred));
			objProps.setProperty("password", password(cred));
			objProps.setProperty("MODE", mode);
			objProps.setProperty("port", port);
			objProps.setProperty("prompt", cred.getProperty("prompt", "$"));//No I18N
			objProps.setProperty("os", argsProp.getProperty("deviceType", "Linux"));//No I18N
			objProps.setProperty("MONITORTYPE", argsProp.getProperty("deviceType", "Linux"));//No I18N
			objProps.setProperty("sudoCmdCheck", "true");//No I18N
			objProps.setProperty("sudoCmds", SUDO_NETSTAT_CMD + "#" + SUDO_PS_CMD + "#" + SUDO_UNAME_CMD);
			objProps.setProperty("nonSudoCmds", NETSTAT_CMD + "#" + PS_CMD + "#" + UNAME_CMD);
			Hashtable cmds = new Hashtable();
			cmds.put("sudo uname -s", new Vector());//No I18N
			CLIPerformDataCollectionIfcImpl cliDC = new CLIPerformDataCollectionIfcImpl();
			cliDC.initialize(objProps);
			Hashtable out = cliDC.doAndGetResult(objProps, cmds);
			if (out != null && "passed".equals(out.get("authentication")))//No I18N
			{
				result.putAll(objProps);
				result.setProperty("isCLIPassed", "true");
				result.setProperty("type", objProps.getProperty("os"));
				result.setProperty("TELNETPORT", port);
				result.setProperty("credentialID", cred.getProperty("credentialID", "-1"));
				result.setProperty("netstat", join((Vector) out.get("netstat")));//No I18N
				result.put("pscommand", out.get("pscommand") == null ? new Vector() : out.get("pscommand"));//No I18N
				if (out.get("actualOS") != null)
				{
					result.setProperty("actualOS", String.valueOf(out.get("actualOS")));
				}
				return result;
			}
			if (out != null && out.get("ErrorMsg") != null)
			{
				result.setProperty("ErrorMsg", String.valueOf(out.get("ErrorMsg")));
			}
		}
		return result;
	}

	private static String join(Vector lines)
	{
		StringBuilder sb = new StringBuilder();
		if (lines != null)
		{
			for (Object line : lines)
			{
				sb.append(line).append('\n');
			}
		}
		return sb.toString();
	}

	public Properties checkWMICredentials(Properties argsProp)
	{
		return checkWMICredentials(argsProp, null);
	}

	/**
	 * Runs the netstat and process queries over WMI with each credential in turn. On the first
	 * that passes, returns isWMIPassed=true with netstat, pscommand and the credential; else
	 * isWMIPassed=false and errMsg.
	 */
	public Properties checkWMICredentials(Properties argsProp, Properties existingCred)
	{
		Properties result = new Properties();
		result.setProperty("isWMIPassed", "false");
		String ip = argsProp.getProperty("ipAddress");
		for (Properties cred : credentialsToTry(argsProp, existingCred))
		{
			String type = cred.getProperty("CREDENTIALTYPE", "WMI");//No I18N
			if (existingCred == null && type.toUpperCase().indexOf("WMI") == -1 && type.toUpperCase().indexOf("WINDOWS") == -1)//No I18N
			{
				continue;
			}
			Properties objProps = new Properties();
			objProps.setProperty("targetAddress", ip);
			objProps.setProperty("userName", user(cred));
			objProps.setProperty("password", password(cred));
			Hashtable cmds = new Hashtable();
			cmds.put("netstat", new Vector());//No I18N
			cmds.put("pscommand", new Vector());//No I18N
			Hashtable out = new WindowsPerformDataCollectionIfcImpl().doAndGetResult(objProps, cmds);
			if (out != null && out.get("ErrorMsg") == null && out.get("netstat") != null)
			{
				result.putAll(cred);
				result.setProperty("isWMIPassed", "true");
				result.setProperty("MODE", "WMI");//No I18N
				result.setProperty("userName", user(cred));
				result.setProperty("password", password(cred));
				result.setProperty("credentialID", cred.getProperty("credentialID", "-1"));
				Object netstat = out.get("netstat");//No I18N
				result.setProperty("netstat", netstat instanceof Vector ? join((Vector) netstat) : String.valueOf(netstat));
				result.put("pscommand", out.get("pscommand") instanceof Vector ? out.get("pscommand") : new Vector());//No I18N
				return result;
			}
			if (out != null && out.get("ErrorMsg") != null)
			{
				result.setProperty("errMsg", String.valueOf(out.get("ErrorMsg")));
			}
		}
		return result;
	}

	/**
	 * Credentials of the port discovery of one application type (e.g. KVM): null when the profile
	 * does not look for that type, else the credential properties with the type's port.
	 */
	public Properties setAuthPropsForDiscovery(Properties portDetails, Properties credProps, long resourceID, String type)
	{
		if (portDetails == null || portDetails.getProperty(type) == null)
		{
			return null;
		}
		Properties props = new Properties();
		props.putAll(credProps);
		props.setProperty("type", type);
		props.setProperty("port", portDetails.getProperty(type).split(",")[0].trim());
		props.setProperty("resourceID", String.valueOf(resourceID));
		props.setProperty("HostName", credProps.getProperty("ipAddress", ""));
		return props;
	}

	// ------------------------------------------------------------------ network

	public boolean pingTest(String ipAddress)
	{
		try
		{
			return InetAddress.getByName(ipAddress).isReachable(Integer.getInteger("am.discovery.ping.timeout", 3000));//No I18N
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * The name of the topology's node of that address, else the address: a node is named by its
	 * address (TopoObject.setAddress), and the handlers find its monitor by this name.
	 */
	public String getDeviceName(String ipAddress)
	{
		try
		{
			String name = ((TopoAPI) NmsUtil.getAPI("TopoAPI")).getNodeNameByIP(ipAddress);//No I18N
			return name != null ? name : ipAddress;
		}
		catch (Exception e)
		{
			return ipAddress;
		}
	}

	public String getIp(String hostName)
	{
		try
		{
			return InetAddress.getByName(hostName).getHostAddress();
		}
		catch (Exception e)
		{
			return hostName;
		}
	}

	// ------------------------------------------------------------------ ports and processes

	/** The distinct types of processTypes (process id to {type, ...}) as a JSON array text. */
	public static String listOfProcessRunning(JSONObject processTypes)
	{
		JSONArray types = new JSONArray();
		List<String> seen = new ArrayList<String>();
		for (Iterator it = processTypes.keys(); it.hasNext();)
		{
			JSONObject process = processTypes.optJSONObject((String) it.next());
			String type = process == null ? null : process.optString("type", null);//No I18N
			if (type != null && !seen.contains(type))
			{
				seen.add(type);
				types.put(type);
			}
		}
		return types.toString();
	}

	/** Keeps only the application types found among the running processes. */
	public static Properties filterPortDetails(Properties portDetails, ArrayList<String> runningTypes)
	{
		Properties filtered = new Properties();
		for (String type : portDetails.stringPropertyNames())
		{
			if (runningTypes.contains(type))
			{
				filtered.setProperty(type, portDetails.getProperty(type));
			}
		}
		return filtered;
	}

	/**
	 * Keeps the application types among the unknown processes, each with the listening ports that
	 * no known process owns added to its configured ports.
	 */
	public static Properties filterPortDetailsBasedOnUnknownPorts(Properties portDetails, HashSet<String> unknownProcess, JSONArray unknownPorts)
	{
		Properties filtered = new Properties();
		for (String type : portDetails.stringPropertyNames())
		{
			if (!unknownProcess.contains(type))
			{
				continue;
			}
			StringBuilder ports = new StringBuilder(portDetails.getProperty(type));
			for (int i = 0; i < unknownPorts.length(); i++)
			{
				String port = unknownPorts.optString(i);
				if (!("," + ports + ",").contains("," + port + ","))
				{
					ports.append(ports.length() > 0 ? "," : "").append(port);
				}
			}
			filtered.setProperty(type, ports.toString());
		}
		return filtered;
	}

	/** The running process types that no known (listening) process accounts for. */
	public HashSet<String> getUnknownProcess(JSONObject knownPorts, List<String> processList)
	{
		HashSet<String> known = new HashSet<String>();
		for (Iterator it = knownPorts.keys(); it.hasNext();)
		{
			JSONObject process = knownPorts.optJSONObject((String) it.next());
			if (process != null)
			{
				known.add(process.optString("type"));//No I18N
			}
		}
		HashSet<String> unknown = new HashSet<String>();
		for (String process : processList)
		{
			if (process.length() > 0 && !known.contains(process))
			{
				unknown.add(process);
			}
		}
		return unknown;
	}

	/** Puts the ports the user configured for a type (comma-separated) before the found ones. */
	public JSONArray givePriorityToUserConfiguredPorts(String portsGivenByUser, JSONArray ports)
	{
		JSONArray ordered = new JSONArray();
		List<String> added = new ArrayList<String>();
		if (portsGivenByUser != null)
		{
			for (String p : portsGivenByUser.split(","))
			{
				p = p.trim();
				for (int i = 0; i < ports.length(); i++)
				{
					if (p.equals(ports.optString(i)) && !added.contains(p))
					{
						added.add(p);
						ordered.put(p);
					}
				}
			}
		}
		for (int i = 0; i < ports.length(); i++)
		{
			if (!added.contains(ports.optString(i)))
			{
				added.add(ports.optString(i));
				ordered.put(ports.opt(i));
			}
		}
		return ordered;
	}

	/** The monitor type (AM_ManagedResourceType) that a discovered application type names. */
	public String getResourceTypeAsPerReqFormat(String type)
	{
		String resourceType = first("select RESOURCETYPE from AM_ManagedResourceType where upper(RESOURCETYPE)=? or upper(SHORTNAME)=? or upper(DISPLAYNAME)=?", type.toUpperCase(), type.toUpperCase(), type.toUpperCase());//No I18N
		return resourceType == null ? type : resourceType;
	}

	/** A Windows type name (as WMI reports it, e.g. "Windows Server 2019") as a monitor type. */
	public String convertWindowsTypeToAPMSupportedType(String mode, String type)
	{
		if (type == null)
		{
			return null;
		}
		String[][] versions = { { "2025", "Windows 2025" }, { "2022", "Windows 2022" }, { "2019", "Windows 2019" }, { "2016", "Windows 2016" }, { "2012", "Windows 2012" },//No I18N
				{ "2008", "Windows 2008" }, { "2003", "Windows 2003" }, { "2000", "Windows 2000" }, { "11", "Windows 11" }, { "10", "Windows 10" }, { "8", "Windows 8" },//No I18N
				{ "7", "Windows 7" }, { "Vista", "Windows Vista" }, { "XP", "WindowsXP" } };//No I18N
		for (String[] v : versions)
		{
			if (type.indexOf("Windows") != -1 && type.matches(".*\\b" + v[0] + "\\b.*"))//No I18N
			{
				return v[1];
			}
		}
		return type;
	}

	/**
	 * The rows of getProcessRunningDetails as ADMUtil.PROCESS_SNMP_PATTERN reads a process: "index,name,path", its
	 * path followed by its parameters (its command line).
	 */
	public Vector convert2DArrayToVector(String[][] rows)
	{
		Vector lines = new Vector();
		for (String[] row : rows)
		{
			lines.add(row[0] + "," + row[1] + "," + (row[2] + " " + row[3]).trim());
		}
		return lines;
	}

	/**
	 * The running processes of an SNMP device (HOST, port, credentialID) from its
	 * hrSWRunTable: one row of {index, name, path, parameters} each; null when it cannot be read.
	 */
	public String[][] getProcessRunningDetails(Properties props)
	{
		try
		{
			Properties snmp = extractCLIcredentials(props.getProperty("credentialID"));
			formatSNMPProps(snmp);
			String host = props.getProperty("HOST");
			int port = Integer.parseInt(props.getProperty("port", "161"));//No I18N
			String community = snmp.getProperty("SNMPCOMMUNITY", "public");//No I18N
			org.snmp4j.CommunityTarget target = new org.snmp4j.CommunityTarget(new org.snmp4j.smi.UdpAddress(InetAddress.getByName(host), port), new org.snmp4j.smi.OctetString(community));
			target.setVersion("v1".equalsIgnoreCase(snmp.getProperty("SNMPVERSION")) ? org.snmp4j.mp.SnmpConstants.version1 : org.snmp4j.mp.SnmpConstants.version2c);//No I18N
			target.setTimeout(5000);
			target.setRetries(1);
			org.snmp4j.Snmp session = new org.snmp4j.Snmp(new org.snmp4j.transport.DefaultUdpTransportMapping());
			try
			{
				session.listen();
				org.snmp4j.util.TableUtils table = new org.snmp4j.util.TableUtils(session, new org.snmp4j.util.DefaultPDUFactory());
				org.snmp4j.smi.OID[] cols = { new org.snmp4j.smi.OID("1.3.6.1.2.1.25.4.2.1.1"), new org.snmp4j.smi.OID("1.3.6.1.2.1.25.4.2.1.2"),//No I18N
						new org.snmp4j.smi.OID("1.3.6.1.2.1.25.4.2.1.4"), new org.snmp4j.smi.OID("1.3.6.1.2.1.25.4.2.1.5") };//No I18N
				List<String[]> rows = new ArrayList<String[]>();
				for (Object o : table.getTable(target, cols, null, null))
				{
					org.snmp4j.util.TableEvent ev = (org.snmp4j.util.TableEvent) o;
					if (ev.isError() || ev.getColumns() == null)
					{
						continue;
					}
					String[] row = new String[cols.length];
					for (int i = 0; i < cols.length; i++)
					{
						row[i] = ev.getColumns()[i] == null ? "" : ev.getColumns()[i].getVariable().toString();
					}
					rows.add(row);
				}
				return rows.isEmpty() ? null : rows.toArray(new String[0][]);
			}
			finally
			{
				session.close();
			}
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : getProcessRunningDetails " + props.getProperty("HOST") + " : " + e.getMessage());
			return null;
		}
	}

	/**
	 * Starts a remote (port probing) discovery of each application type of portDetails on the
	 * device of props (a port discovery's properties: ipAddress, remoteSchedule, dcScheduler, ...).
	 */
	public static void startRemoteDiscovery(Properties portDetails, Properties props)
	{
		Scheduler remoteSchedule = (Scheduler) props.get("remoteSchedule");//No I18N
		DiscoveryUtil discUtil = props.get("discUtil") instanceof DiscoveryUtil ? (DiscoveryUtil) props.get("discUtil") : new DiscoveryUtil();//No I18N
		for (String key : portDetails.stringPropertyNames())
		{
			try
			{
				Properties p = new Properties();
				p.setProperty("IPADDRESS", props.getProperty("ipAddress"));
				p.put("PORTCOLLECTION", new JSONArray("[" + portDetails.getProperty(key) + "]"));
				p.setProperty("TYPE", discUtil.getResourceTypeAsPerReqFormat(key));
				p.setProperty("discoveryID", props.getProperty("discoveryID"));
				p.setProperty("resourceID", props.getProperty("resourceID", "-1"));
				p.setProperty("credentialListAsString", props.getProperty("credentialListAsString", ""));
				p.setProperty("addedTrough", props.getProperty("addedTrough", "knownFromNetstat"));//No I18N
				p.put("continueAfterAppDiscovery", Boolean.TRUE);
				p.put("portDetails", portDetails);
				if (props.get("discInstance") != null)
				{
					p.put("discInstance", props.get("discInstance"));
				}
				if (props.get("dcScheduler") != null)
				{
					p.put("performDataCollection", props.get("dcScheduler"));
				}
				if (props.get("from") != null)
				{
					p.put("from", props.get("from"));
				}
				PerformRemoteDiscovery task = new PerformRemoteDiscovery(p);
				if (remoteSchedule != null)
				{
					remoteSchedule.scheduleTask(task, System.currentTimeMillis());
				}
				else
				{
					task.run();
				}
			}
			catch (JSONException e)
			{
				AMLog.logDiscoveryInfo("DiscoveryUtil : startRemoteDiscovery " + key + " : " + e.getMessage());
			}
		}
	}

	// ------------------------------------------------------------------ monitors found by discovery

	/** Sets the description of a monitor a discovery added; true when the row was updated. */
	public static boolean updateDescriptionForAM_ManagedObjectTable(long resourceID, String description)
	{
		return update("update AM_ManagedObject set DESCRIPTION=? where RESOURCEID=?", description, resourceID) > 0;//No I18N
	}

	public static void addAuditForPluginDiscoveredMonitors(long resourceID, String displayName, String type, String messageKey)
	{
		AMLog.audit(FormatUtil.getString(messageKey, new String[] { displayName, type }) + " [" + resourceID + "]");
	}

	/** The AM_MONITOR_TYPES row of a type: baseId, delimiter, amCreated, dcType, dcClass, baseType. */
	public Map getBaseTypeDetailsForHost(String type)
	{
		Map details = new HashMap();
		List<Map<String, String>> rows = query("SELECT TYPEID, OPDELIMITER, AMCREATED, DCTYPE, DCCLASS, BASETYPE FROM AM_MONITOR_TYPES WHERE TYPENAME=?", type);//No I18N
		if (!rows.isEmpty())
		{
			Map<String, String> row = rows.get(0);
			details.put("baseId", Integer.parseInt(row.get("TYPEID")));
			details.put("delimiter", row.get("OPDELIMITER"));
			details.put("amCreated", row.get("AMCREATED"));
			details.put("dcType", row.get("DCTYPE"));
			details.put("dcClass", row.get("DCCLASS"));
			details.put("baseType", row.get("BASETYPE"));
		}
		return details;
	}

	/** The monitor of type on host:port, when one exists: its resource id, else -1. */
	private long findApplication(String host, String port, String type)
	{
		String id = first("select mo.RESOURCEID from AM_ManagedObject mo join InetService s on s.NAME=mo.RESOURCENAME where s.TARGETADDRESS=? and s.PORTNO=? and mo.TYPE=?", host, Integer.parseInt(port), type);//No I18N
		if (id == null)
		{
			id = first("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?", host + "_" + port, type);//No I18N
		}
		return id == null ? -1 : Long.parseLong(id);
	}

	public boolean checkApplicationsAlreadyPresent(String host, String port, String type, Properties extraProps)
	{
		return findApplication(host, port, type) != -1;
	}

	/**
	 * Adds the application type found on host:port as a monitor (named type-host, or type-host_port
	 * when another of the type on host has that name) unless one exists; returns resourceID (-1
	 * when it could not be added).
	 */
	public Properties addMonitorToAPM(String host, String port, String type, Properties extraProps)
	{
		Properties result = new Properties();
		long existing = findApplication(host, port, type);
		if (existing != -1)
		{
			result.setProperty("resourceID", String.valueOf(existing));
			result.setProperty("isAlreadyPresent", "true");
			return result;
		}
		Map base = getBaseTypeDetailsForHost(type);
		Properties args = new Properties();
		if (extraProps != null)
		{
			args.putAll(extraProps);
		}
		args.setProperty("HostName", host);
		args.setProperty("Port", port);
		args.setProperty("resourcename", host + "_" + port);
		String name = type + "-" + host;
		if (first("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?", name, type) != null)//No I18N
		{
			name = name + "_" + port;
		}
		int resourceID = -1;
		try
		{
			resourceID = createNewMo.createMo(name, type, 300, base.isEmpty() ? -1 : (Integer) base.get("baseId"),//No I18N
					base.isEmpty() ? type : (String) base.get("baseType"), base.isEmpty() ? "" : (String) base.get("amCreated"),
					base.isEmpty() ? "" : (String) base.get("dcClass"), base.isEmpty() ? "" : (String) base.get("dcType"), true, args, null, null, (String[]) null, null, false, -1, -1);
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : addMonitorToAPM " + type + " " + host + ":" + port + " : " + e.getMessage());
		}
		// a type with no collector that a status test polls (WEB-server) is polled by the topology
		if (resourceID != -1 && (base.get("dcClass") == null || "".equals(base.get("dcClass"))) && StatusPollXmlParser.getInstance().getTestProperties(type) != null)
		{
			addStatusPolledService(first("select RESOURCENAME from AM_ManagedObject where RESOURCEID=?", resourceID), host, port, type);//No I18N
		}
		result.setProperty("resourceID", String.valueOf(resourceID));
		result.setProperty("isPingTestPassed", String.valueOf(resourceID != -1));
		return result;
	}

	/**
	 * Adds the service host:port of a monitor to the topology as CAMServerDBUtil.addMO does, with
	 * its status poll on: ApplicationStatusPoller runs the type's status test each poll interval.
	 */
	private void addStatusPolledService(String name, String host, String port, String type)
	{
		InetService mo = new InetService();
		mo.setName(name);
		mo.setStatus(5);
		mo.setTester("usertest");//No I18N
		mo.setUClass(ApplicationStatusPoller.class.getName());
		mo.setStatusPollEnabled(true);
		mo.setClassname("InetService");//No I18N
		Properties moProps = new Properties();
		moProps.setProperty("interfaceName", host);//No I18N
		moProps.setProperty("targetName", host);//No I18N
		moProps.setProperty("targetAddress", host);//No I18N
		moProps.setProperty("displayName", name);//No I18N
		moProps.setProperty("type", type);//No I18N
		moProps.setProperty("pollInterval", "10");//No I18N
		mo.setPortNo(Integer.parseInt(port));
		mo.setProperties(moProps);
		try
		{
			((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(mo);//No I18N
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : addStatusPolledService " + name + " : " + e.getMessage());//No I18N
		}
	}

	/** Adds a monitor of a type found by its process (no port): the type's default port is used. */
	public static Properties addProcessBasedMonitor(String host, String type)
	{
		DiscoveryUtil util = new DiscoveryUtil();
		Properties props = new Properties();
		props.setProperty("isMonitorProcessBased", "true");
		Properties result = util.addMonitorToAPM(host, "-1", type, props);
		result.setProperty("isPingTestPassed", String.valueOf(util.pingTest(host)));
		return result;
	}

	/** Adds a preconfigured monitor (e.g. MSSQL) found on a host that is not monitored itself. */
	public Properties toAddPreConfmonitorsWithoutServer(String host, String type, String port, Properties extraProps)
	{
		return addMonitorToAPM(host, port, type, extraProps);
	}

	/** Data collection properties of a server monitor added by discovery, from its node. */
	public Properties getDcProps(Node node, String deviceName)
	{
		Properties props = new Properties();
		if (node == null)
		{
			return props;
		}
		props.putAll(node.getProperties());
		// the host's address and names, as ScheduleHostDataCollection reads them
		props.setProperty("HOST", node.getIpAddress());
		props.setProperty("name", node.getName());
		props.setProperty("DISPLAYNAME", node.getDisplayName());
		return completeDcProps(props, node.getName(), deviceName);
	}

	/** Data collection properties of an already monitored server, by its display name. */
	public Properties getDcProps(String displayName, String deviceName)
	{
		String resourceName = first("select RESOURCENAME from AM_ManagedObject where DISPLAYNAME=? and TYPE in " + Constants.serverTypes, displayName);//No I18N
		return completeDcProps(new Properties(), resourceName == null ? deviceName : resourceName, deviceName);
	}

	private Properties completeDcProps(Properties props, String resourceName, String deviceName)
	{
		List<Map<String, String>> rows = query("select RESOURCEID, TYPE, DISPLAYNAME from AM_ManagedObject where RESOURCENAME=?", resourceName);//No I18N
		props.setProperty("resourceName", resourceName);
		props.setProperty("HostName", deviceName);
		props.setProperty("dcClassName", "com.adventnet.appmanager.server.hostresources.datacollection.ScheduleHostDataCollection");//No I18N
		if (!rows.isEmpty())
		{
			props.setProperty("resourceID", rows.get(0).get("RESOURCEID"));
			props.setProperty("monitorResourceId", rows.get(0).get("RESOURCEID"));
			props.setProperty("resourceType", rows.get(0).get("TYPE"));
			props.setProperty("displayName", rows.get(0).get("DISPLAYNAME"));
		}
		return props;
	}

	public Properties getPropertiesAsRequiredForHostDataCollection(Node node, long resourceID)
	{
		Properties props = getDcProps(node, node.getName());
		props.setProperty("resourceID", String.valueOf(resourceID));
		props.setProperty("MODE", "SNMP");//No I18N
		// the monitor, its OS and agent port, as ScheduleHostDataCollection reads them
		props.setProperty("id", String.valueOf(resourceID));
		props.setProperty("os", node.getType());
		props.setProperty("SNMPPORT", String.valueOf(node.getSnmpport()));
		return props;
	}

	/** Data collection properties of an application found by discovery, with its credentials. */
	public Properties getDcPropsForApplications(Properties props, String credentialListAsString)
	{
		Properties dc = new Properties();
		for (String key : props.stringPropertyNames())
		{
			dc.setProperty(key, props.getProperty(key));
		}
		dc.setProperty("credentialListAsString", credentialListAsString == null ? "" : credentialListAsString);
		String resourceID = props.getProperty("monitorResourceId");
		if (resourceID != null)
		{
			List<Map<String, String>> rows = query("select RESOURCENAME, TYPE, DISPLAYNAME from AM_ManagedObject where RESOURCEID=?", Long.parseLong(resourceID));//No I18N
			if (!rows.isEmpty())
			{
				dc.setProperty("resourceName", rows.get(0).get("RESOURCENAME"));
				dc.setProperty("resourceType", rows.get(0).get("TYPE"));
				dc.setProperty("displayName", rows.get(0).get("DISPLAYNAME"));
				Map base = getBaseTypeDetailsForHost(rows.get(0).get("TYPE"));
				if (base.get("dcClass") != null)
				{
					dc.setProperty("dcClassName", (String) base.get("dcClass"));
				}
			}
		}
		return dc;
	}

	/** As getDcPropsForApplications, with the username and password of the host. */
	public Properties getDcPropsForApplicationsWithoutCredentialManager(Properties props, String credentialListAsString, Map<String, String> hostCredentials)
	{
		Properties dc = getDcPropsForApplications(props, credentialListAsString);
		dc.setProperty("username", hostCredentials.get("username"));
		dc.setProperty("password", hostCredentials.get("password"));
		return dc;
	}

	/**
	 * Adds to the topology the interface of a device that is added without SNMP (so that the
	 * device has an address before its data collection runs).
	 */
	public void addDefaultInterface(String deviceName, String ipAddress, String netmask)
	{
		try
		{
			IpAddress ifc = new IpAddress();
			ifc.setName("IF-" + ipAddress);//No I18N
			ifc.setIpAddress(ipAddress);
			ifc.setNetmask(netmask);
			ifc.setIsInterface(true);
			ifc.setParentNode(deviceName);
			// null when the interface is in the topology already
			((TopoAPI) NmsUtil.getAPI("TopoAPI")).addObject(ifc, false, false);//No I18N
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : addDefaultInterface : " + ipAddress + " : " + e.getMessage());//No I18N
		}
	}

	public void deleteDefaultInterface(String deviceName)
	{
		for (Map<String, String> row : query("select NAME from IpAddress where PARENTNODE=? and NAME like 'IF-%'", deviceName))//No I18N
		{
			try
			{
				TopoAPI topoAPI = (TopoAPI) NmsUtil.getAPI("TopoAPI");//No I18N
				ManagedObject ifc = topoAPI.getByName(row.get("NAME"));//No I18N
				if (ifc != null)
				{
					topoAPI.deleteObject(ifc);
				}
			}
			catch (Exception e)
			{
				AMLog.logDiscoveryInfo("DiscoveryUtil : deleteDefaultInterface : " + deviceName + " : " + e.getMessage());//No I18N
			}
		}
	}

	/**
	 * Unlinks deleted monitors from the application dependency map and from the discovered
	 * services, so that the map no longer points at them.
	 */
	public void deleteMonitorsFromDependencyMapAndUpdateMap(String[] resourceIDs)
	{
		if (resourceIDs == null)
		{
			return;
		}
		for (String id : resourceIDs)
		{
			try
			{
				long resid = Long.parseLong(id.trim());
				update("update ADMDISCOVERYINFO set SOURCEAPPID=-1 where SOURCEAPPID=?", resid);//No I18N
				update("update ADMDISCOVERYINFO set DESTINATIONAPPID=-1 where DESTINATIONAPPID=?", resid);//No I18N
				update("delete from DISCOVEREDSERVICESINFO where SERVICE_RESID=?", resid);//No I18N
				update("update DISCOVEREDDEVICESINFO set RESOURCEID=-1, STATUS='none' where RESOURCEID=?", resid);//No I18N
			}
			catch (NumberFormatException e)
			{
				AMLog.logDiscoveryInfo("DiscoveryUtil : deleteMonitorsFromDependencyMapAndUpdateMap : bad id " + id);
			}
		}
	}

	/** Fills the destination application of each connection from the source side of the same endpoint. */
	public void updateDestAppId()
	{
		update("update ADMDISCOVERYINFO set DESTINATIONAPPID=(select max(s.SOURCEAPPID) from ADMDISCOVERYINFO s where s.SOURCEIP=ADMDISCOVERYINFO.DESTINATIONIP and s.SOURCEPORT=ADMDISCOVERYINFO.DESTINATIONPORT and s.SOURCEAPPID != -1) "//No I18N
				+ "where DESTINATIONAPPID=-1 and exists (select 1 from ADMDISCOVERYINFO s where s.SOURCEIP=ADMDISCOVERYINFO.DESTINATIONIP and s.SOURCEPORT=ADMDISCOVERYINFO.DESTINATIONPORT and s.SOURCEAPPID != -1)");//No I18N
	}

	// ------------------------------------------------------------------ VMware (vCenter / ESX) discovery

	/** Monitor group types of the vCenter inventory: the vCenter, a datacenter, a cluster. */
	private static final int VCENTER_GROUP = 3;
	private static final int DATACENTER_GROUP = 1009;
	private static final int CLUSTER_GROUP = 1010;

	public VimPortType getVimService(String host, String port, String userName, String password, String sslVersion, boolean createNewConn) throws Exception
	{
		return VMWareSessionHandler.getInstance().getVimService(host, port, userName, password, sslVersion, createNewConn);
	}

	/** Logs in to the vCenter or ESX of params (HostName, Port, UserName, Password, sslVersion). */
	public static Properties checkVCAuthentication(Properties params)
	{
		Properties result = new Properties();
		try
		{
			VimPortType service = new DiscoveryUtil().getVimService(params.getProperty("HostName"), params.getProperty("Port"), params.getProperty("UserName"), params.getProperty("Password"), params.getProperty("sslVersion"), true);
			result.setProperty("authentication", service != null ? "passed" : "failed");//No I18N
			if (service == null)
			{
				result.setProperty("error", FormatUtil.getString("am.webclient.vcenter.connection.failed"));//No I18N
			}
		}
		catch (Exception e)
		{
			result.setProperty("authentication", "failed");//No I18N
			result.setProperty("error", String.valueOf(e.getMessage()));
		}
		return result;
	}

	private static ServiceInstance serviceInstance(String host) throws Exception
	{
		ServerConnection sc = VMWareSessionHandler.getInstance().getServerConnection(host);
		if (sc == null)
		{
			throw new Exception("No session to " + host);//No I18N
		}
		return new ServiceInstance(sc);
	}

	/**
	 * The inventory of a vCenter (after a login through getVimService): datacenters, clusters
	 * and hosts, by type, each with TYPE, NAME, UUID (hosts: their hardware uuid, others: their
	 * reference), PARENT (the reference of the nearest datacenter or cluster) and PARENTTYPE.
	 */
	public LinkedHashMap<String, ArrayList<HashMap<String, String>>> getESXHosts(String host, String port, String userName, String password, String sslVersion) throws Exception
	{
		getVimService(host, port, userName, password, sslVersion, false);
		ServiceInstance si = serviceInstance(host);
		LinkedHashMap<String, ArrayList<HashMap<String, String>>> inventory = new LinkedHashMap<String, ArrayList<HashMap<String, String>>>();
		for (String type : new String[] { "Datacenter", "ClusterComputeResource", "HostSystem" })//No I18N
		{
			ArrayList<HashMap<String, String>> elements = new ArrayList<HashMap<String, String>>();
			ManagedEntity[] entities = new InventoryNavigator(si.getRootFolder()).searchManagedEntities(type);
			for (int i = 0; entities != null && i < entities.length; i++)
			{
				ManagedEntity e = entities[i];
				HashMap<String, String> element = new HashMap<String, String>();
				element.put("TYPE", type);
				element.put("NAME", e.getName());
				String uuid = e.getMOR().getVal();
				if (e instanceof HostSystem && ((HostSystem) e).getHardware() != null)
				{
					uuid = ((HostSystem) e).getHardware().getSystemInfo().getUuid();
				}
				element.put("UUID", uuid);
				ManagedEntity parent = e.getParent();
				while (parent != null && !"Datacenter".equals(parent.getMOR().getType()) && !"ClusterComputeResource".equals(parent.getMOR().getType()))//No I18N
				{
					parent = parent.getParent();
				}
				element.put("PARENT", parent == null ? "" : parent.getMOR().getVal());
				element.put("PARENTTYPE", parent == null ? "" : parent.getMOR().getType());
				elements.add(element);
			}
			inventory.put(type, elements);
		}
		return inventory;
	}

	public Hashtable getUuidVsChild()
	{
		return uuidVsChild;
	}

	/** The id of a vCenter monitor group already made for this vCenter host and name, or null. */
	public String isExistHAI(String displayName, String host)
	{
		return first("select h.HAID from AM_HOLISTICAPPLICATION h join AM_ManagedObject mo on mo.RESOURCEID=h.HAID join AM_VCENTER_ARGS va on va.RESID=h.HAID where mo.DISPLAYNAME=? and va.HOSTNAME=? and h.GROUPTYPE=?", displayName, host, VCENTER_GROUP);//No I18N
	}

	/** Creates the monitor group that holds the inventory of a vCenter; returns its id. */
	public int createVCenterHAI(String displayName, String description, boolean isADDM) throws Exception
	{
		com.adventnet.appmanager.server.dao.AMManagedObject mo = com.adventnet.appmanager.util.MGUtil.createManagedApplication(displayName, null, description, "", null, null, false, VCENTER_GROUP, isADDM);
		return mo == null ? -1 : mo.getRESOURCEID();
	}

	/**
	 * Creates the sub group of a datacenter or cluster of the inventory under its parent (the
	 * group of its PARENT when made, else the vCenter group) and remembers it by uuid.
	 */
	public Hashtable handleParentElementTypes(int vchaid, String displayName, Hashtable parentIDs, HashMap<String, String> element, boolean isADDM)
	{
		String type = element.get("TYPE");
		Object parent = uuidVsChild.get(element.get("PARENT"));
		HashMap group = new HashMap();
		group.put("name", element.get("NAME"));
		group.put("description", displayName + " : " + element.get("NAME"));
		group.put("haid", String.valueOf(parent != null ? parent : vchaid));
		group.put("resourcename", element.get("UUID"));
		group.put("subGroupType", String.valueOf("ClusterComputeResource".equals(type) ? CLUSTER_GROUP : DATACENTER_GROUP));//No I18N
		int subhaid = com.adventnet.appmanager.util.MGUtil.createSubGroup(group);
		if (subhaid != -1)
		{
			uuidVsChild.put(element.get("UUID"), subhaid);
			parentIDs.put(element.get("UUID"), subhaid);
		}
		return parentIDs;
	}

	/** Adds an ESX host as a monitor of type hostType; returns its resource id. */
	public int addESXHost(String hostName, String hostType, boolean isADDM)
	{
		return com.adventnet.appmanager.server.framework.NewMonitorUtil.mocreate(hostName, hostName, hostType, -1, 2);
	}

	public int updateManagedApplicationResources(String applicationName, String displayName, String[] resources, String pollInterval, Vector forUpdate) throws java.sql.SQLException
	{
		return createNewMo.updateManagedApplicationResources(applicationName, displayName, resources, pollInterval, forUpdate);
	}

	/** Forgets the VMs of an ESX host that were marked not to be discovered. */
	public void deleteEsxDoNotDiscoverVMS(int esxResId, int baseId)
	{
		update("delete from AM_DONOT_DISCOVER_VMS where PARENTID=?", esxResId);//No I18N
	}

	/** The script arguments row of an ESX host: its name and poll interval in seconds. */
	public void insertHostDetailsInAMScriptArgsTable(int resourceID, String hostName, int pollInterval)
	{
		update("delete from AM_ScriptArgs where resourceid=?", resourceID);//No I18N
		update("insert into AM_ScriptArgs(resourceid,scriptname,arguements,opfile,opdelimiter,timeout,mode,displayname,pollinterval,serversite,executiondirectory,serverpath) values (?,?,'','','=','120','',?,?,'','','')",//No I18N
				resourceID, hostName, hostName, pollInterval);
	}

	/**
	 * The connection arguments of a VMware resource (host, port, user, password, SSL version) in
	 * its type's argument table; flag 2 marks those found by discovery, 0 those added directly.
	 */
	public static void insertArgumentsforResource(String host, String port, String userName, String password, String sslVersion, int resourceID, int baseID, int flag)
	{
		ArrayList args = new ArrayList();
		Properties argsProps = new Properties();
		argsProps.setProperty("HostName", host);
		argsProps.setProperty("Port", port);
		argsProps.setProperty("UserName", userName);
		argsProps.setProperty("Password", password);
		argsProps.setProperty("sslVersion", sslVersion == null ? "" : sslVersion);
		argsProps.setProperty("discoveryFlag", String.valueOf(flag));
		for (String name : new String[] { "HostName", "Port", "UserName", "Password", "sslVersion" })//No I18N
		{
			args.add(name);
		}
		new CreateNewMo().insertArgumentsforResource(args, resourceID, baseID, argsProps, flag != 0);
	}

	/** Adds the attributes of typeName that depend on others to a new resource. */
	public void addDependentAttributesForESXType(String typeName, int resourceID)
	{
		new com.adventnet.appmanager.fault.AMAttributesDependencyAdder().addInterDependentAttributes(resourceID);
	}

	/** Stores the discovery arguments of a vCenter group (AM_VCENTER_ARGS). */
	public void insertingVCenterArgs(Properties args)
	{
		try
		{
			com.calvodex.appmanager.vservers.vmware.VMWareDAO.insertVcenterDiscoverArgs(Integer.parseInt(args.getProperty("vchaid")), args.getProperty("vHost"), Integer.parseInt(args.getProperty("vPort")),
					args.getProperty("userName"), args.getProperty("password"), Integer.parseInt(args.getProperty("poll_interval")));
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : insertingVCenterArgs : " + e.getMessage());
		}
	}

	/** Schedules the data collection of a vCenter group (the vCenter poller of the group). */
	public void scheduleDCForVCenterHAI(int vchaid, String displayName)
	{
		HashMap props = new HashMap();
		props.put("resourceid", String.valueOf(vchaid));
		props.put("displayname", displayName);
		com.calvodex.appmanager.vservers.vmware.AMVCenterPoller poller = new com.calvodex.appmanager.vservers.vmware.AMVCenterPoller();
		poller.setResID(String.valueOf(vchaid));
		poller.initiateDC(props);
	}

	/** Schedules the data collection of an ESX host added by discovery. */
	public void scheduleDCForHost(Map<String, String> hostDetails, boolean isADDM)
	{
		Properties props = new Properties();
		props.putAll(hostDetails);
		props.setProperty("resourceID", hostDetails.get("resourceid"));
		props.setProperty("dcClassName", hostDetails.get("dcClass") == null ? "" : hostDetails.get("dcClass"));
		new PerformDataCollection(props).run();
	}

	/** The properties (entityProps "HostSystem" list) of the ESX host named hostName. */
	public ObjectContent[] getObjectContentFromVIWebService(VimPortType service, String host, String hostName, Map entityProps, boolean isESXAPI) throws Exception
	{
		ManagedEntity hostSystem = com.calvodex.appmanager.vservers.vmware.VMWareAPIUtil.getMORByName(host, hostName, "HostSystem");//No I18N
		if (hostSystem == null || service == null)
		{
			return null;
		}
		List props = entityProps != null && entityProps.get("HostSystem") != null ? (List) entityProps.get("HostSystem") : new ArrayList();//No I18N
		if (!props.contains("vm"))//No I18N
		{
			props = new ArrayList(props);
			props.add("vm");//No I18N
		}
		PropertySpec propSpec = new PropertySpec();
		propSpec.setType("HostSystem");//No I18N
		propSpec.setPathSet((String[]) props.toArray(new String[0]));
		ObjectSpec objSpec = new ObjectSpec();
		objSpec.setObj(hostSystem.getMOR());
		PropertyFilterSpec filter = new PropertyFilterSpec();
		filter.setPropSet(new PropertySpec[] { propSpec });
		filter.setObjectSet(new ObjectSpec[] { objSpec });
		return service.retrieveProperties(com.calvodex.appmanager.vservers.vmware.VMWareAPIUtil.getPropCollectorRef(host), new PropertyFilterSpec[] { filter });
	}

	/** The properties of an object content as "type.property" (lower case) to value. */
	public Map getObjectProps(ObjectContent oc)
	{
		Map props = new HashMap();
		String type = oc.getObj().getType().toLowerCase();
		DynamicProperty[] dps = oc.getPropSet();
		for (int i = 0; dps != null && i < dps.length; i++)
		{
			props.put(type + "." + dps[i].getName().toLowerCase(), dps[i].getVal());
		}
		return props;
	}

	/** The virtual machines of "hostsystem.vm". */
	public ManagedEntity[] getVMMOs(Map objectProps, String host)
	{
		Object vms = objectProps.get("hostsystem.vm");//No I18N
		ManagedObjectReference[] mors = vms instanceof com.vmware.vim25.ArrayOfManagedObjectReference ? ((com.vmware.vim25.ArrayOfManagedObjectReference) vms).getManagedObjectReference()
				: vms instanceof ManagedObjectReference[] ? (ManagedObjectReference[]) vms : new ManagedObjectReference[0];
		try
		{
			return MorUtil.createManagedEntities(VMWareSessionHandler.getInstance().getServerConnection(host), mors);
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : getVMMOs " + host + " : " + e.getMessage());
			return new ManagedEntity[0];
		}
	}

	/**
	 * The VMs of a host: vmCount, VMList (names), per name {VMUUID, ipAddress, deviceType} and
	 * outputCommand (the VMs as child resource lines for parseAndAddChildResource).
	 */
	public Map getVMDetails(ManagedEntity[] vms)
	{
		Map details = new HashMap();
		List<String> names = new ArrayList<String>();
		StringBuilder out = new StringBuilder("<-- childresource \"VirtualMachine\" starts -->\nResource Name|Display Name\n");//No I18N
		for (int i = 0; vms != null && i < vms.length; i++)
		{
			if (!(vms[i] instanceof VirtualMachine) || ((VirtualMachine) vms[i]).getConfig() == null)
			{
				continue;
			}
			VirtualMachine vm = (VirtualMachine) vms[i];
			Map vmDet = new HashMap();
			String uuid = vm.getConfig().getUuid();
			vmDet.put("VMUUID", uuid);
			vmDet.put("ipAddress", vm.getGuest() == null || vm.getGuest().getIpAddress() == null ? "" : vm.getGuest().getIpAddress());
			String guest = vm.getConfig().getGuestFullName() == null ? "" : vm.getConfig().getGuestFullName();
			vmDet.put("deviceType", guest.toLowerCase().indexOf("windows") != -1 ? convertWindowsTypeToAPMSupportedType("WMI", guest) : guest.toLowerCase().indexOf("linux") != -1 ? "Linux" : guest);//No I18N
			details.put(vm.getName(), vmDet);
			names.add(vm.getName());
			out.append(uuid).append('|').append(vm.getName()).append('\n');
		}
		out.append("<-- childresource \"VirtualMachine\" ends -->");//No I18N
		details.put("vmCount", names.size());
		details.put("VMList", names);
		details.put("outputCommand", out.toString());
		return details;
	}

	/**
	 * Records a VM that a discovery added or found (vmResId, monitorName, deviceDisplayName,
	 * esxHostName, ipAddress, discoveryID) as a device of the run and a service of its ESX host.
	 */
	public void insertVMEntriesForADDM(Map vmMap)
	{
		Object discoveryID = vmMap.get("discoveryID");
		String ip = vmMap.get("ipAddress") == null ? "" : String.valueOf(vmMap.get("ipAddress"));
		if (discoveryID == null || ip.length() == 0)
		{
			return;
		}
		Properties dev = new Properties();
		dev.setProperty("discoveryID", String.valueOf(discoveryID));
		dev.setProperty("ipAddress", ip);
		dev.setProperty("devName", String.valueOf(vmMap.get("deviceDisplayName")));
		dev.setProperty("resourceID", String.valueOf(vmMap.get("vmResId")));
		dev.setProperty("status", "Added");//No I18N
		updateDiscoveredDevicesInfo(dev);
		String esxIp = getIp(String.valueOf(vmMap.get("esxHostName")));
		Properties service = new Properties();
		service.setProperty("discoveryID", String.valueOf(discoveryID));
		service.setProperty("ipAddress", esxIp);
		service.setProperty("serviceName", "VirtualMachine");//No I18N
		service.setProperty("resourceID", String.valueOf(vmMap.get("vmResId")));
		populateDiscoveredServicesInfo(service);
	}

	/** Child resources of a script-style discovery output (here: the VMs of an ESX host). */
	@Override
	public void parseAndAddChildResource(StringTokenizer confoutput, String currentline, HashMap parentdescmap, Properties discProps)
	{
		super.parseAndAddChildResource(confoutput, currentline, parentdescmap, discProps);
	}

	// ------------------------------------------------------------------ end of a run: summary, report, cache

	/**
	 * Drops the connections of this profile that the run did not see again (recorded before the
	 * run started) and returns the run's start time under the discovery id.
	 */
	public Properties compareConnectionDetails(long discoveryID, long endTime, String discoveryName)
	{
		Properties toRet = new Properties();
		String start = first("select STARTTIME from DISCOVERYSCANDETAILS where DISCOVERYID=?", discoveryID);//No I18N
		long startTime = start == null ? endTime : Long.parseLong(start);
		int removed = update("delete from ADMDISCOVERYINFO where DISCOVERYID=? and DISCOVERYSTARTTIME<?", discoveryID, startTime);//No I18N
		AMLog.logDiscoveryInfo("DiscoveryUtil : " + discoveryName + " (" + discoveryID + ") : " + removed + " connections not seen again removed");
		toRet.put(discoveryID, startTime);
		return toRet;
	}

	/** For a virtual discovery: ESX host name to the VMs (services) found on it. */
	public Map<String, List> getEsxVmServicesMap(Map<String, String> vmIPVsEsxName, Map<String, List> vmDiscMap, Map<String, List<String>> parentVsChild)
	{
		for (Map.Entry<String, String> e : vmIPVsEsxName.entrySet())
		{
			List vms = vmDiscMap.get(e.getValue());
			if (vms == null)
			{
				vms = new ArrayList();
				vmDiscMap.put(e.getValue(), vms);
			}
			List<String> services = parentVsChild.get(e.getKey());
			String entry = e.getKey() + (services == null || services.isEmpty() ? "" : " " + services);
			if (!vms.contains(entry))
			{
				vms.add(entry);
			}
		}
		return vmDiscMap;
	}

	/**
	 * The device table of the report: tableHeaders (Device and each service found),
	 * tableElements (device to the services, as "Yes"/"-" per header) and imgMap (service icons).
	 */
	public Map getElementsForTableView(Map argMap)
	{
		Map<String, List<String>> devices = (Map<String, List<String>>) argMap.get("discoveredDevicesMap");
		List<String> headers = new ArrayList<String>();
		headers.add(FormatUtil.getString("am.webclient.common.device.text"));//No I18N
		for (List<String> services : devices.values())
		{
			for (Object s : services)
			{
				if (!headers.contains(String.valueOf(s)))
				{
					headers.add(String.valueOf(s));
				}
			}
		}
		LinkedHashMap elements = new LinkedHashMap();
		for (Map.Entry<String, List<String>> device : devices.entrySet())
		{
			List<String> row = new ArrayList<String>();
			for (int i = 1; i < headers.size(); i++)
			{
				row.add(device.getValue().contains(headers.get(i)) ? "Yes" : "-");//No I18N
			}
			elements.put(device.getKey(), row);
		}
		Map<String, String> imgMap = new HashMap<String, String>();
		for (Map<String, String> r : query("select RESOURCETYPE, IMAGEPATH from AM_ManagedResourceType"))//No I18N
		{
			if (headers.contains(r.get("RESOURCETYPE")))
			{
				imgMap.put(r.get("RESOURCETYPE"), r.get("IMAGEPATH"));
			}
		}
		Map toReturn = new HashMap();
		toReturn.put("tableHeaders", headers);
		toReturn.put("tableElements", elements);
		toReturn.put("imgMap", imgMap);
		return toReturn;
	}

	/** Device (name) to the applications found on it in this profile, comma-separated. */
	public Map<String, String> getApplicationsServerMapForPdf(long discoveryID)
	{
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (Map<String, String> row : query("select dev.DEVICENAME, serv.SERVICENAME from DISCOVEREDDEVICESINFO dev join DISCOVEREDSERVICESINFO serv on dev.IPADDRESS=serv.IPADDRESS where dev.DISCOVERYID=?", discoveryID))//No I18N
		{
			String old = map.get(row.get("DEVICENAME"));
			map.put(row.get("DEVICENAME"), old == null ? row.get("SERVICENAME") : old + ", " + row.get("SERVICENAME"));
		}
		return map;
	}

	/** Writes the discovery report (devices, services, times) as a PDF; returns its path. */
	public String generatePDFForRediscovery(Map devDetails) throws Exception
	{
		File dir = new File("reports");//No I18N
		dir.mkdirs();
		File pdf = new File(dir, "Discovery_" + String.valueOf(devDetails.get("discoveryName")).replaceAll("[^A-Za-z0-9_-]", "_") + "_" + System.currentTimeMillis() + ".pdf");//No I18N
		com.lowagie.text.Document doc = new com.lowagie.text.Document();
		com.lowagie.text.pdf.PdfWriter.getInstance(doc, new java.io.FileOutputStream(pdf));
		doc.open();
		doc.add(new com.lowagie.text.Paragraph(String.valueOf(devDetails.get("discoveryName"))));
		Map times = (Map) devDetails.get("discoveryTimeMap");
		if (times != null)
		{
			doc.add(new com.lowagie.text.Paragraph(new java.util.Date((Long) times.get("STARTTIME")) + " - " + new java.util.Date((Long) times.get("ENDTIME"))));
		}
		doc.add(new com.lowagie.text.Paragraph(FormatUtil.getString("am.webclient.discovery.added.devices.count", new String[] { String.valueOf(devDetails.get("noOfAddedDevices")) })//No I18N
				+ " / " + FormatUtil.getString("am.webclient.discovery.added.applications.count", new String[] { String.valueOf(devDetails.get("noOfAddedApplications")) })));//No I18N
		List headers = (List) devDetails.get("tableHeaders");
		LinkedHashMap elements = (LinkedHashMap) devDetails.get("tableElements");
		if (headers != null && elements != null && !headers.isEmpty())
		{
			com.lowagie.text.pdf.PdfPTable table = new com.lowagie.text.pdf.PdfPTable(headers.size());
			for (Object h : headers)
			{
				table.addCell(String.valueOf(h));
			}
			for (Object e : elements.entrySet())
			{
				Map.Entry entry = (Map.Entry) e;
				table.addCell(String.valueOf(entry.getKey()));
				for (Object v : (List) entry.getValue())
				{
					table.addCell(String.valueOf(v));
				}
			}
			doc.add(table);
		}
		doc.close();
		return pdf.getAbsolutePath();
	}

	/** Mails the report to the admin user's mail address. */
	public void sendMailToAdminUser(String filePath)
	{
		String to = first("select EMAILID from AM_UserPasswordTable where USERNAME='admin'");//No I18N
		if (to == null || to.trim().length() == 0)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : sendMailToAdminUser : admin has no mail address, report kept at " + filePath);
			return;
		}
		try
		{
			Hashtable result = new Hashtable();
			Properties mail = new Properties();
			mail.setProperty("TOADDRESS", to);
			mail.setProperty("SUBJECT", FormatUtil.getString("am.webclient.discovery.report.mail.subject"));//No I18N
			mail.setProperty("MESSAGE", FormatUtil.getString("am.webclient.discovery.report.mail.message"));//No I18N
			mail.setProperty("ATTACHMENT", filePath);
			com.adventnet.appmanager.util.AMMailAction.sendMail(result, mail, false, new Hashtable(), -1);
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : sendMailToAdminUser : " + e.getMessage());
		}
	}

	static File devicesJSON(long discoveryID)
	{
		return new File(DEVICES_JSON_DIR + File.separator + "DevicesInfo_" + discoveryID + ".json");//No I18N
	}

	/** Keeps the devices found with device selection on, for the user to pick from. */
	public void writeDataToJSONFile(long discoveryID, JSONObject serverDetailsCache)
	{
		File file = devicesJSON(discoveryID);
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file))
		{
			w.write(serverDetailsCache.toString());
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : writeDataToJSONFile " + discoveryID + " : " + e.getMessage());
		}
	}

	public void deleteDiscoveredDevicesJSON(long discoveryID)
	{
		File file = devicesJSON(discoveryID);
		if (file.exists() && !file.delete())
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : unable to delete " + file);
		}
	}

	/** Appends the IPs an ADDM run could not discover to the discovery debug file. */
	public void writeAddmDebugDataToFile(Long discoveryID, JSONArray failedIps)
	{
		File file = new File(DEVICES_JSON_DIR + File.separator + "ADDMFailedIPs_" + discoveryID + ".json");//No I18N
		file.getParentFile().mkdirs();
		try (FileWriter w = new FileWriter(file, true))
		{
			w.write(failedIps.toString());
			w.write('\n');
		}
		catch (Exception e)
		{
			AMLog.logDiscoveryInfo("DiscoveryUtil : writeAddmDebugDataToFile " + discoveryID + " : " + e.getMessage());
		}
	}

	// ------------------------------------------------------------------ ADDM promotion

	/** Schedules the next ADDM promotion run (ADDM_PROMOTION_INTERVAL hours, default 24). */
	public void updateADDMScheduler()
	{
		long hours = Long.parseLong(AUTO_DISCOVERY_PROPS.getProperty("ADDM_PROMOTION_INTERVAL", "24"));//No I18N
		Scheduler scheduler = Scheduler.getScheduler("ADDMPromotion");//No I18N
		if (scheduler == null)
		{
			scheduler = Scheduler.createScheduler("ADDMPromotion", 1);//No I18N
			scheduler.start();
		}
		scheduler.scheduleTask(new ADDMPromotionUtil(), System.currentTimeMillis() + hours * 3600000L);
	}

	/** The server monitors whose applications ADDM promotion discovers. */
	public List<Long> getServerResourceIds()
	{
		List<Long> ids = new ArrayList<Long>();
		for (Map<String, String> row : query("select RESOURCEID from AM_ManagedObject where TYPE in " + Constants.serverTypes))//No I18N
		{
			ids.add(Long.valueOf(row.get("RESOURCEID")));
		}
		return ids;
	}

	/** Keeps the applications found on a server (type, port) as services of the auto discovery profile. */
	public void storeDiscoveredApplications(List<HashMap<String, String>> applications, Long resourceID)
	{
		Long profile = getOrCreateAutoDiscoveryProfileID();
		String ip = first("select t.IPADDRESS from TopoObject t join AM_ManagedObject mo on mo.RESOURCENAME=t.NAME where mo.RESOURCEID=?", resourceID);//No I18N
		for (HashMap<String, String> app : applications)
		{
			String type = app.get("type") != null ? app.get("type") : app.get("TYPE");//No I18N
			String port = app.get("port") != null ? app.get("port") : app.get("PORT");//No I18N
			Properties props = new Properties();
			props.setProperty("discoveryID", String.valueOf(profile));
			props.setProperty("ipAddress", ip == null ? String.valueOf(resourceID) : ip);
			props.setProperty("serviceName", type + (port == null ? "" : ":" + port));
			props.setProperty("resourceID", "-1");
			populateDiscoveredServicesInfo(props);
		}
	}

	public void deleteStoredDiscoveredApplications()
	{
		update("delete from DISCOVEREDSERVICESINFO where DISCOVERYID=? and SERVICE_RESID=-1", getOrCreateAutoDiscoveryProfileID());//No I18N
	}

	// ------------------------------------------------------------------ managed servers

	/** HOST, PORT (SSL port when set) and APIKEY of a managed server. */
	public Map<String, String> getMasDetailsForURL(int masID)
	{
		Map<String, String> details = new HashMap<String, String>();
		List<Map<String, String>> rows = query("select HOST, PORT, SSLPORT from AM_MAS_SERVER where (ALLOTED_GLOBAL_RANGE/10000000)=?", masID);//No I18N
		if (!rows.isEmpty())
		{
			details.put("HOST", rows.get(0).get("HOST"));
			String ssl = rows.get(0).get("SSLPORT");
			details.put("PORT", ssl != null && !"-1".equals(ssl) && ssl.length() > 0 ? ssl : rows.get(0).get("PORT"));
		}
		details.put("APIKEY", first("select " + DBQueryUtil.decodeToString("APIKEY") + " AS APIKEY from AM_MAS_SERVER_EXT where SERVERID=?", masID));//No I18N
		return details;
	}

	/** The managed server URL that adds the devices a user selected from a discovery. */
	public String frameURLForAddingDevicesInVMDiscovery(String host, String port)
	{
		return "https://" + host + ":" + port + "/AppManager/json/AddDiscoveredDevices";//No I18N
	}
}
