/*
 * Reads relationships between monitored resources from the application database and returns each
 * kind as a map from one resource ID to the IDs related to it. Each public method runs its SQL
 * through AMConnectionPool, groups rows by their first ID column, and closes the result set and
 * statement in a finally block. The methods share no state, and each call builds a new map.
 * getConfApplicationsRunningOnHost does the most work. It first indexes SYS-group servers by FQDN,
 * IP and host name, then attaches other monitors to a server whose names match theirs. On an admin
 * server it uses getManagedServerHostDetails to replace loopback names with a managed server's
 * host. Most methods log failures and rethrow them, but getMacAddressForServers,
 * getManagedServerHostDetails and getRelationshipsFromAPMInsightServiceMap log and return whatever
 * they gathered.
 */
package com.me.apm.rdb;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.comm.CommDBUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EnterpriseUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class RelationshipDAO {

	/**
	 * Links discovered services to discovered devices by equal IP address. It keeps only devices
	 * whose managed object has a HOST_CONF_NET child with a latest AM_HOST_CONFIG_INFO row for
	 * attribute 10125, the same attribute SERVER_MAC_QUERY reads.
	 */
	private static final String APPS_ON_SERVERS_QUERY = "SELECT " + "dev.RESOURCEID as SERVER_RESID "
			+ ",app.SERVICE_RESID, app.IPADDRESS, app.SERVICENAME FROM " + "DISCOVEREDSERVICESINFO app" + " JOIN "
			+ "DISCOVEREDDEVICESINFO dev on dev.IPADDRESS=app.IPADDRESS where dev.RESOURCEID IN "
			+ "(SELECT distinct mo.resourceid FROM AM_ManagedObject MO JOIN AM_PARENTCHILDMAPPER PCM ON "
			+ "PCM.PARENTID = MO.RESOURCEID JOIN (SELECT distinct dev.RESOURCEID FROM DISCOVEREDSERVICESINFO app JOIN "
			+ "DISCOVEREDDEVICESINFO dev on dev.IPADDRESS=app.IPADDRESS) DDI ON DDI.RESOURCEID = MO.RESOURCEID JOIN "
			+ "(select RESOURCEID, CONFVALUE from AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID= 10125 AND LATEST = 1) "
			+ "AS HCI ON HCI.RESOURCEID = PCM.CHILDID join AM_ManagedObject cmo on cmo.resourceid=pcm.childid "
			+ "and cmo.type='HOST_CONF_NET')";

	/**
	 * Excludes pairs where either side is -1 and pairs that link an app to itself. DISTINCT keeps
	 * each source/destination pair once.
	 */
	private static final String APPS_TO_APPS_QUERY = "SELECT DISTINCT SOURCEAPPID, DESTINATIONAPPID FROM ADMDISCOVERYINFO "
			+ "WHERE SOURCEAPPID != '-1' AND DESTINATIONAPPID != '-1' " + "and SOURCEAPPID!=DESTINATIONAPPID";

	/**
	 * Returns one row per HOST_CONF_NET child that has a latest config value, so a resource with
	 * several such children yields several rows.
	 */
	private static final String SERVER_MAC_QUERY = "SELECT mo.resourceid, confvalue FROM AM_ManagedObject "
			+ "MO JOIN AM_PARENTCHILDMAPPER PCM ON PCM.PARENTID = MO.RESOURCEID JOIN "
			+ "(select RESOURCEID, CONFVALUE from AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID= 10125 AND LATEST = 1) AS HCI "
			+ "ON HCI.RESOURCEID = PCM.CHILDID join AM_ManagedObject cmo on cmo.resourceid=pcm.childid "
			+ "and cmo.type='HOST_CONF_NET'";

	/**
	 * Drops any dependent-monitor pair that AM_EUM_PARENTCHILD_MAPPING already records in either
	 * direction.
	 */
	private static final String DEPENDENT_DEVICES_QUERY = "SELECT dm.PARENTID, dm.CHILDID FROM AM_DEPENDENTMONITOR dm "
			+ "WHERE NOT EXISTS (SELECT 1 FROM AM_EUM_PARENTCHILD_MAPPING e WHERE (e.PARENTID = dm.PARENTID AND e.CHILDID = dm.CHILDID) "
			+ "OR (e.PARENTID = dm.CHILDID AND e.CHILDID = dm.PARENTID));";

	/**
	 * Keeps only pairs where both ends have a managed resource type other than HAI and the child
	 * never appears as a child in AM_EUM_PARENTCHILD_MAPPING.
	 */
	private static final String PCM_QUERY = "SELECT pcm.PARENTID, pcm.CHILDID FROM AM_PARENTCHILDMAPPER pcm "
			+ "WHERE pcm.PARENTID IN (SELECT RESOURCEID FROM AM_ManagedObject WHERE TYPE IN (SELECT RESOURCETYPE "
			+ "FROM AM_ManagedResourceType WHERE RESOURCETYPE != 'HAI')) AND pcm.CHILDID IN (SELECT RESOURCEID "
			+ "FROM AM_ManagedObject WHERE TYPE IN (SELECT RESOURCETYPE FROM AM_ManagedResourceType WHERE RESOURCETYPE != "
			+ "'HAI')) AND pcm.CHILDID NOT IN (SELECT DISTINCT CHILDID FROM AM_EUM_PARENTCHILD_MAPPING)";

	/**
	 * The first branch inner-joins AM_RESOLVED_HOSTS, so it only yields monitors with resolved
	 * names. The second branch takes SYS resources that have a HOST_CONF_NET child and left-joins
	 * the names, so those columns may be null. The ORDER BY puts SYS rows first, and
	 * getConfApplicationsRunningOnHost depends on that to index every server before it matches any
	 * other row.
	 */
	private static final String SERVERS_RUNNING_APPS_QUERY = "SELECT * FROM (SELECT mo.RESOURCEID, rh.HOSTNAME, rh.IPADDRESS, rh.FQDN, rh.ISLOOPBACK, mrt.RESOURCEGROUP "
			+ "FROM AM_ManagedObject mo JOIN AM_RESOLVED_HOSTS rh ON rh.RESOURCEID = mo.RESOURCEID JOIN "
			+ "AM_ManagedResourceType mrt ON mrt.RESOURCETYPE = mo.TYPE JOIN AM_MONITOR_TYPES mt ON mt.TYPENAME = mrt.RESOURCETYPE "
			+ "WHERE mo.RESOURCEID NOT IN (SELECT DISTINCT CHILDID FROM AM_EUM_PARENTCHILD_MAPPING) "
			+ "UNION  SELECT mo.RESOURCEID, rh.HOSTNAME, rh.IPADDRESS, rh.FQDN, rh.ISLOOPBACK, mrt.RESOURCEGROUP "
			+ "FROM AM_ManagedObject mo LEFT JOIN AM_RESOLVED_HOSTS rh ON rh.RESOURCEID = mo.RESOURCEID JOIN "
			+ "AM_ManagedResourceType mrt ON mrt.RESOURCETYPE = mo.TYPE JOIN AM_PARENTCHILDMAPPER PCM ON PCM.PARENTID = mo.RESOURCEID JOIN "
			+ "(select RESOURCEID, CONFVALUE from AM_HOST_CONFIG_INFO WHERE ATTRIBUTEID= 10125 AND LATEST = 1) AS HCI ON HCI.RESOURCEID = PCM.CHILDID join "
			+ "AM_ManagedObject cmo on cmo.resourceid=pcm.childid and cmo.type='HOST_CONF_NET' WHERE mrt.RESOURCEGROUP IN ('SYS')) AS COMBINED_RESULTS "
			+ "ORDER BY CASE WHEN RESOURCEGROUP = 'SYS' THEN 0 ELSE 1 END, RESOURCEGROUP";
	
	/**
	 * Lists the open partition tables (ENDTIME = -1) whose lookup info starts with
	 * apm_components_raw, for applications present in apm_componentsinfo.
	 */
	private static final String APM_INSIGHT_SERVICEMAP_RAWDATA_TABLE = "SELECT PARTITIONEDTABLE FROM apm_partitioninfo "
			+ "WHERE LOOKUPINFO LIKE 'apm_components_raw%' AND ENDTIME=-1 AND APPLICATIONID IN (SELECT APPLICATIONID FROM apm_componentsinfo)";

	/**
	 * Maps each server resource ID to the service resource IDs discovered on its IP. Lists keep
	 * query order and are not de-duplicated. Failures are logged and rethrown, and the finally
	 * block still closes the statement.
	 */
	public static Map<Long, List<Long>> getAppsOnServersMapping() throws Exception {

		Map<Long, List<Long>> appsOnServersMapping = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = AMConnectionPool.getPreparedStatement(APPS_ON_SERVERS_QUERY);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {

				long serverResID = rs.getLong("SERVER_RESID");
				long appResID = rs.getLong("SERVICE_RESID");

				// A server's first row creates its list and later rows append to it, so only
				// servers with at least one row appear as keys.
				if (appsOnServersMapping.containsKey(serverResID)) {
					appsOnServersMapping.get(serverResID).add(appResID);
				} else {

					List<Long> appResIDs = new ArrayList<>();
					appResIDs.add(appResID);

					appsOnServersMapping.put(serverResID, appResIDs);
				}
			}

		} catch (SQLException e) {

			e.printStackTrace();
			AMLog.logAddOnIntegration("RelationshipDAO :: getAppsOnServersMapping() :: "
					+ "SQL Exception occurred while fetching Apps on Servers mapping. Error message : " + e.getMessage());

			throw e;
		} catch (Exception e) {

			e.printStackTrace();
			AMLog.logAddOnIntegration("RelationshipDAO :: getAppsOnServersMapping() :: "
					+ "Exception occurred while fetching Apps on Servers mapping. Error message : " + e.getMessage());

			throw e;
		} finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return appsOnServersMapping;
	}

	/**
	 * Maps each source app ID to its destination app IDs. Because the query is DISTINCT, a
	 * destination appears at most once in a source's list.
	 */
	public static Map<Long, List<Long>> getAppsToAppsMapping() throws Exception {

		Map<Long, List<Long>> appsToAppsMapping = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = AMConnectionPool.getPreparedStatement(APPS_TO_APPS_QUERY);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {

				long sourceAppID = rs.getLong("SOURCEAPPID");
				long destinationAppID = rs.getLong("DESTINATIONAPPID");

				if (appsToAppsMapping.containsKey(sourceAppID)) {
					appsToAppsMapping.get(sourceAppID).add(destinationAppID);
				} else {

					List<Long> destinationAppIDs = new ArrayList<>();
					destinationAppIDs.add(destinationAppID);

					appsToAppsMapping.put(sourceAppID, destinationAppIDs);
				}
			}
		} catch (SQLException e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getAppsToAppsMapping() :: "
					+ "SQL Exception occurred while fetching Apps to Apps mapping. Error message : " + e.getMessage());
			e.printStackTrace();

			throw e;
		} catch (Exception e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getAppsToAppsMapping() :: "
					+ "Exception occurred while fetching Apps to Apps mapping. Error message : " + e.getMessage());
			e.printStackTrace();

			throw e;
		} finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return appsToAppsMapping;
	}

	/**
	 * Never throws. If the query or a row fails, the error is logged and the servers read so far
	 * are returned.
	 */
	public static Map<Long, Set<String>> getMacAddressForServers() {

		Map<Long, Set<String>> serverVsMacAddress = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = AMConnectionPool.getPreparedStatement(SERVER_MAC_QUERY);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {

				long serverResID = rs.getLong("RESOURCEID");
				String macAddress = rs.getString("CONFVALUE");

				// Null and the "-" placeholder are skipped before formatting, because
				// convertMacAddress would throw NullPointerException on null. Formatted values go
				// into a Set, so spellings such as "aa-bb" and "AA:BB" collapse into one entry.
				if (macAddress != null && !"-".equals(macAddress)) {

					macAddress = convertMacAddress(macAddress);

					if (serverVsMacAddress.containsKey(serverResID)) {
						serverVsMacAddress.get(serverResID).add(macAddress);
					} else {

						Set<String> macAddresses = new HashSet<>();
						macAddresses.add(macAddress);

						serverVsMacAddress.put(serverResID, macAddresses);
					}
				}
			}
		} catch (SQLException e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getMacAddressForServers() :: "
					+ "SQL Exception occurred while fetching Mac Address for Servers. Error message : " + e.getMessage());
			e.printStackTrace();

		} catch (Exception e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getMacAddressForServers() :: "
					+ "Exception occurred while fetching Mac Address for Servers. Error message : " + e.getMessage());
			e.printStackTrace();

		} finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return serverVsMacAddress;
	}

	/**
	 * Strips every character that is not a hex digit, writes the rest in pairs separated by
	 * colons, and upper-cases the result. For example, "00-1a-2B-3c-4d-5e" cleans to
	 * "001a2B3c4d5e" and returns "00:1A:2B:3C:4D:5E". An odd length leaves a final single digit
	 * ("abc" gives "AB:C"), empty input gives "", and null throws.
	 */
	public static String convertMacAddress(String macaddress) {

		String cleanedMacAddress = macaddress.replaceAll("[^a-fA-F0-9]", "");

		StringBuilder formattedMacAddress = new StringBuilder();

		for (int i = 0; i < cleanedMacAddress.length(); i += 2) {
			formattedMacAddress.append(cleanedMacAddress.substring(i, Math.min(i + 2, cleanedMacAddress.length())));
			// A colon is written only when at least one more digit follows. For 12 digits the last
			// pass has i = 10, and 10 < 10 is false, so no trailing colon is added.
			if (i < cleanedMacAddress.length() - 2) {
				formattedMacAddress.append(":");
			}
		}

		return formattedMacAddress.toString().toUpperCase();
	}

	/**
	 * Maps each parent to its dependent children without de-duplicating. Failures are logged and
	 * rethrown.
	 */
	public static Map<Long, List<Long>> getRelationshipsFromDependentDevices() throws Exception {

		Map<Long, List<Long>> dependentDevicesRelationships = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = AMConnectionPool.getPreparedStatement(DEPENDENT_DEVICES_QUERY);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {

				long parentID = rs.getLong("PARENTID");
				long childID = rs.getLong("CHILDID");

				if (dependentDevicesRelationships.containsKey(parentID)) {
					dependentDevicesRelationships.get(parentID).add(childID);
				} else {

					List<Long> childIDs = new ArrayList<>();
					childIDs.add(childID);

					dependentDevicesRelationships.put(parentID, childIDs);
				}
			}
		} catch (SQLException e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getRelationshipsFromDependentDevices() :: "
					+ "SQL Exception occurred while fetching relationships from Dependent Devices. Error message : "
					+ e.getMessage());
			e.printStackTrace();

		throw e;
		} catch (Exception e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getRelationshipsFromDependentDevices() :: "
					+ "Exception occurred while fetching relationships from Dependent Devices. Error message : "
					+ e.getMessage());
			e.printStackTrace();

		throw e;
		} finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return dependentDevicesRelationships;
	}

	/**
	 * Keys of the result are SYS server resource IDs, and values are the monitors matched to that
	 * server. A first pass matches by resolved names and a second pass matches by collection
	 * target address.
	 */
	public static Map<Long, List<Long>> getConfApplicationsRunningOnHost() throws Exception {

		Map<Long, List<Long>> serversRunningApps = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = AMConnectionPool.getPreparedStatement(SERVERS_RUNNING_APPS_QUERY);
			rs = AMConnectionPool.executeQuery(ps);

			// These lookup maps are filled only from SYS rows. A later server with the same name
			// overwrites an earlier one, so the last one read wins.
			Map<String, Long> fqdnVsResID = new HashMap<>();
			Map<String, Long> ipVsResID = new HashMap<>();
			Map<String, Long> hostNameVsResID = new HashMap<>();

			// The local host's identity replaces localhost or loopback names of non-SYS monitors
			// further down.
			String localHostName = AppManagerInetAddress.getInstance().getLocalHostName();
			String localHostFqdn = AppManagerInetAddress.getInstance().getLocalCanonicalHostName();
			String localHostIp = AppManagerInetAddress.getInstance().getLocalIpAddress();
			String loopBackIp = InetAddress.getLoopbackAddress().getHostAddress();
			// Stays null unless this is an admin server. Both reads below are guarded by the same
			// isAdminServer check.
			Map<Long, List> allocatedIdVsHostname = null;
			if (com.adventnet.appmanager.util.EnterpriseUtil.isAdminServer()) {
				allocatedIdVsHostname = getManagedServerHostDetails();
			}

			while (rs.next()) {

				String fqdn = rs.getString("FQDN");
				String ipAddr = rs.getString("IPADDRESS");
				String hostName = rs.getString("HOSTNAME");
				long resId = rs.getLong("RESOURCEID");
				boolean isLoopBack = rs.getBoolean("ISLOOPBACK");
				String resourceGroup = rs.getString("RESOURCEGROUP");

				Properties resolvedDetails = new Properties();
				// When any name is missing, all names are resolved again by resource ID. Otherwise
				// resolvedDetails stays empty and its getProperty calls return null.
				if (fqdn == null || ipAddr == null || hostName == null) {
					AMLog.logAddOnIntegration("RelationshipDAO :: getServersRunningApps() :: "
							+ "FQDN, IP Address or Host Name is not available in AM_RESOLVED_HOSTS for Resource ID : "
							+ resId);
					resolvedDetails = AppManagerInetAddress.getInstance().getHostDetailsByResourceID(resId, true);
				}
				// For a loopback ID above EnterpriseUtil.RANGE, getAllotedRange gives the range
				// start that keys allocatedIdVsHostname. The names then become that managed
				// server's host, and the IP becomes its resolved address, or the host again if
				// resolution failed. A non-numeric range makes parseLong throw, and the outer
				// catch rethrows that.
				if (com.adventnet.appmanager.util.EnterpriseUtil.isAdminServer() && resId > com.adventnet.appmanager.util.EnterpriseUtil.RANGE && isLoopBack) {
					Long masStartRange = Long.parseLong(com.adventnet.appmanager.util.EnterpriseUtil.getAllotedRange(String.valueOf(resId)));
					if (allocatedIdVsHostname.containsKey(masStartRange)) {
						fqdn = hostName = (String) allocatedIdVsHostname.get(masStartRange).get(0);
						if (allocatedIdVsHostname.get(masStartRange).size() > 1) {
							ipAddr = (String) allocatedIdVsHostname.get(masStartRange).get(1);
						}
						else {
							ipAddr = hostName;
						}
					}
				}

				// SYS rows only feed the indexes and are never matched themselves.
				if ("SYS".equals(resourceGroup)) {

					if (fqdn != null) {
						fqdnVsResID.put(fqdn, resId);
					}
					if (ipAddr != null) {
						ipVsResID.put(ipAddr, resId);
					}
					if (hostName != null) {
						hostNameVsResID.put(hostName, resId);
					}
					// Resolved names are added as extra keys alongside any names the row already
					// had.
					if (fqdn == null || ipAddr == null || hostName == null) {
						if (resolvedDetails.size() > 0) {
							fqdnVsResID.put(resolvedDetails.getProperty("FQDN"), resId);
							ipVsResID.put(resolvedDetails.getProperty("IPADDRESS"), resId);
							hostNameVsResID.put(resolvedDetails.getProperty("HOSTNAME"), resId);
						}
					}
				} else {

					// Only missing names are filled in, so names from AM_RESOLVED_HOSTS always
					// take priority.
					if (fqdn == null) {
						fqdn = resolvedDetails.getProperty("FQDN");
					}
					if (ipAddr == null) {
						ipAddr = resolvedDetails.getProperty("IPADDRESS");
					}
					if (hostName == null) {
						hostName = resolvedDetails.getProperty("HOSTNAME");
					}
					// A monitor pointing at "localhost" or the loopback IP takes this machine's
					// names, unless a SYS server is itself indexed under the loopback IP or
					// "localhost". For example, with hostName "localhost" and no server indexed
					// that way, all three names become the local host's, so the monitor attaches
					// to the server for this machine.
					if (("localhost".equals(hostName) || (loopBackIp != null && loopBackIp.equals(ipAddr))) && 
							(!(loopBackIp != null && ipVsResID.containsKey(loopBackIp)) 
									&& !hostNameVsResID.containsKey("localhost"))) {
						fqdn = localHostFqdn;
						ipAddr = localHostIp;
						hostName = localHostName;
					}

					// Tries FQDN, then IP, then host name, and stops at the first hit. Each row
					// therefore attaches to at most one server, and a row with no match is
					// dropped.
					if (fqdn != null && fqdnVsResID.containsKey(fqdn)) {

						if (serversRunningApps.containsKey(fqdnVsResID.get(fqdn))) {
							serversRunningApps.get(fqdnVsResID.get(fqdn)).add(resId);
						} else {

							List<Long> appResIDs = new ArrayList<>();
							appResIDs.add(resId);

							serversRunningApps.put(fqdnVsResID.get(fqdn), appResIDs);
						}
					} else if (ipAddr != null && ipVsResID.containsKey(ipAddr)) {

						if (serversRunningApps.containsKey(ipVsResID.get(ipAddr))) {
							serversRunningApps.get(ipVsResID.get(ipAddr)).add(resId);
						} else {

							List<Long> appResIDs = new ArrayList<>();
							appResIDs.add(resId);

							serversRunningApps.put(ipVsResID.get(ipAddr), appResIDs);
						}
					} else if (hostName != null && hostNameVsResID.containsKey(hostName)) {

						if (serversRunningApps.containsKey(hostNameVsResID.get(hostName))) {
							serversRunningApps.get(hostNameVsResID.get(hostName)).add(resId);
						} else {

							List<Long> appResIDs = new ArrayList<>();
							appResIDs.add(resId);

							serversRunningApps.put(hostNameVsResID.get(hostName), appResIDs);
						}
					}
				}
			}
			
			// Closes the first statement before rs is reused for the second query, which would
			// otherwise leave it open.
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);

			// Pairs monitors whose type is in Constants.resourceTypes with their CollectData
			// TARGETADDRESS. This query runs as a plain statement.
			String queryToIncludeNonConfMonitors = "select AM_ManagedObject.RESOURCEID, CollectData.TARGETADDRESS from InetService, AM_ManagedObject , CollectData, AM_ManagedResourceType "
					+ "where InetService.NAME=CollectData.RESOURCENAME and AM_ManagedObject.RESOURCENAME = InetService.NAME AND   AM_ManagedObject.Type in "+Constants.resourceTypes+" AND AM_ManagedResourceType.RESOURCETYPE = AM_ManagedObject.TYPE";
			rs = AMConnectionPool.executeQueryStmt(queryToIncludeNonConfMonitors);

			while (rs.next()) {
				long resId = rs.getLong("RESOURCEID");
				String parentNode = rs.getString("TARGETADDRESS");
				// On an admin server, a target that resolves to loopback is replaced with the
				// managed server's IP, or its host when no IP was resolved. A resolution failure
				// is logged and the original address is kept.
				if (com.adventnet.appmanager.util.EnterpriseUtil.isAdminServer() && resId > com.adventnet.appmanager.util.EnterpriseUtil.RANGE) {
					try {
						InetAddress inetAddress = InetAddress.getByName(parentNode);
						if (inetAddress.isLoopbackAddress()) {
							Long masStartRange = Long.parseLong(com.adventnet.appmanager.util.EnterpriseUtil.getAllotedRange(String.valueOf(resId)));
							if (allocatedIdVsHostname.containsKey(masStartRange)) {
								if (allocatedIdVsHostname.get(masStartRange).size() > 1) {
									parentNode = (String) allocatedIdVsHostname.get(masStartRange).get(1);
								}
								else {
									parentNode = (String) allocatedIdVsHostname.get(masStartRange).get(0);
								}
							}
						}
					} catch (UnknownHostException | SecurityException uhe) {
						AMLog.logAddOnIntegration("RelationshipDAO :: getServersRunningApps() :: "
								+ "Unable to do host check for the resourceId : " + resId);
					} 
				}
				if (parentNode != null) {

					// The target is a single address that could be an IP, an FQDN or a host name,
					// so all three indexes are tried, IP first. Nothing checks whether the ID was
					// already added in the first pass.
					if (ipVsResID.containsKey(parentNode)) {

						if (serversRunningApps.containsKey(ipVsResID.get(parentNode))) {
							serversRunningApps.get(ipVsResID.get(parentNode)).add(resId);
						} else {

							List<Long> appResIDs = new ArrayList<>();
							appResIDs.add(resId);

							serversRunningApps.put(ipVsResID.get(parentNode), appResIDs);
						}
					} else if (fqdnVsResID.containsKey(parentNode)) {

						if (serversRunningApps.containsKey(fqdnVsResID.get(parentNode))) {
							serversRunningApps.get(fqdnVsResID.get(parentNode)).add(resId);
						} else {

							List<Long> appResIDs = new ArrayList<>();
							appResIDs.add(resId);

							serversRunningApps.put(fqdnVsResID.get(parentNode), appResIDs);
						}
					} else if (hostNameVsResID.containsKey(parentNode)) {

						if (serversRunningApps.containsKey(hostNameVsResID.get(parentNode))) {
							serversRunningApps.get(hostNameVsResID.get(parentNode)).add(resId);
						} else {

							List<Long> appResIDs = new ArrayList<>();
							appResIDs.add(resId);

							serversRunningApps.put(hostNameVsResID.get(parentNode), appResIDs);
						}
					}
				}

			}
		} catch (SQLException e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getServersRunningApps() :: "
					+ "SQL Exception occurred while fetching Servers running Apps. Error message : " + e.getMessage());
			e.printStackTrace();
		throw e;
		} catch (Exception e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getServersRunningApps() :: "
					+ "Exception occurred while fetching Servers running Apps. Error message : " + e.getMessage());
			e.printStackTrace();
		throw e;
		} finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return serversRunningApps;
	}

	/**
	 * Maps each parent to its children from AM_PARENTCHILDMAPPER without de-duplicating. Failures
	 * are logged and rethrown.
	 */
	public static Map<Long, List<Long>> getRelationshipsFromParentChildMapper() throws Exception {

		Map<Long, List<Long>> parentChildRelationships = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {

			ps = AMConnectionPool.getPreparedStatement(PCM_QUERY);
			rs = AMConnectionPool.executeQuery(ps);

			while (rs.next()) {

				long parentID = rs.getLong("PARENTID");
				long childID = rs.getLong("CHILDID");

				if (parentChildRelationships.containsKey(parentID)) {
					parentChildRelationships.get(parentID).add(childID);
				} else {

					List<Long> childIDs = new ArrayList<>();
					childIDs.add(childID);

					parentChildRelationships.put(parentID, childIDs);
				}
			}
		} catch (SQLException e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getRelationshipsFromParentChildMapper() :: "
					+ "SQL Exception occurred while fetching relationships from Parent Child Mapper. Error message : "
					+ e.getMessage());
			e.printStackTrace();

		throw e;
		} catch (Exception e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getRelationshipsFromParentChildMapper() :: "
					+ "Exception occurred while fetching relationships from Parent Child Mapper. Error message : "
					+ e.getMessage());
			e.printStackTrace();

		throw e;
		} finally {

			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return parentChildRelationships;
	}

	/**
	 * Keys each distributed server by its ALLOTED_GLOBAL_RANGE. The list holds the host at index 0
	 * and, when resolution succeeds, its IP at index 1, which is why callers test size() > 1. Any
	 * other exception ends the loop and returns the servers read so far.
	 */
	public static Map<Long, List> getManagedServerHostDetails() {
		Map<Long, List> allocatedIdVsHostname = new HashMap<>();
		try {
			List managedServerDetails = CommDBUtil.getDistributedServers();
			for (int i = 0; i < managedServerDetails.size(); i++) {
				Map serverDetails = (Map) managedServerDetails.get(i);
				long allocatedId = Long.parseLong(serverDetails.get("ALLOTED_GLOBAL_RANGE").toString());
				String hostName = serverDetails.get("HOST").toString();
				List<String> hostDetails = new ArrayList<String>();
				hostDetails.add(hostName);
				try {
					InetAddress inetAddress = InetAddress.getByName(hostName);
					hostDetails.add(inetAddress.getHostAddress());
				} catch (UnknownHostException | SecurityException uhe) {
					AMLog.logAddOnIntegration("RelationshipDAO :: getManagedServerHostDetails() :: "
							+ "Unable to resolve the host/Ip for the MAS : " + allocatedId);
				}
				allocatedIdVsHostname.put(allocatedId, hostDetails);
			}
		} catch (Exception e) {
			AMLog.logAddOnIntegration("RelationshipDAO :: getManagedServerHostDetails() :: "
					+ "Exception occurred while fetching Managed Server Host Details. Error message : "
					+ e.getMessage());
			e.printStackTrace();
		}
		return allocatedIdVsHostname;
	}
	
	/**
	 * Maps each APM instance ID to the database or cache component IDs seen in the last six hours,
	 * reading every open raw-data partition. Errors are logged and whatever was gathered is
	 * returned.
	 */
	public static Map<Long, List<Long>> getRelationshipsFromAPMInsightServiceMap() {

		Map<Long, List<Long>> apmInsightServiceMapRelationships = new HashMap<>();

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			List<String> rawDataTables = new ArrayList<>();
			try {
				// Table names are collected and the result set is closed first, because rs is
				// reused for each per-table query.
				rs = AMConnectionPool.executeQueryStmt(APM_INSIGHT_SERVICEMAP_RAWDATA_TABLE);
				while (rs.next()) {
					String tableName = rs.getString("PARTITIONEDTABLE");
					rawDataTables.add(tableName);
				}
			} finally {
				AMConnectionPool.closeResultSet(rs);
			}

			for (String rawDataTable : rawDataTables) {
				// 6 * 60 * 60 * 1000 is 21,600,000 ms, which fits in an int without overflow. It
				// is recomputed for each table, so later tables get a slightly later cutoff.
				long lastSixHoursMillis = System.currentTimeMillis() - (6 * 60 * 60 * 1000);

				// The table name is concatenated after passing through
				// AMSecurityUtil.matchTableNamePattern, because JDBC cannot bind an identifier.
				// The cutoff time is bound as a parameter.
				String query = "SELECT DISTINCT RT.INSTANCEID, RT.COMPONENTID from "+ AMSecurityUtil.matchTableNamePattern(rawDataTable) +" RT JOIN apm_componentsinfo CI ON RT.COMPONENTID = CI.COMPONENTID where CI.COMPONENTNAME IN ('IBMDB2', 'PGSQL', 'JDBC', 'SYBASE', 'ORACLE', 'MSSQL', 'MYSQL', 'MEMCACHED', 'REDIS', 'CASSANDRA', 'INFORMIX') and RT.COLLECTIONTIME > ? and CI.PORT > 0";

				try {
					ps = AMConnectionPool.getPreparedStatement(query);
					ps.setLong(1, lastSixHoursMillis);
					rs = AMConnectionPool.executeQuery(ps);

					// DISTINCT applies within one table only, so the same pair found in two
					// partitions is appended twice.
					while (rs.next()) {
						long instanceID = rs.getLong("INSTANCEID");
						long componentID = rs.getLong("COMPONENTID");

						if (apmInsightServiceMapRelationships.containsKey(instanceID)) {
							apmInsightServiceMapRelationships.get(instanceID).add(componentID);
						} else {
							List<Long> componentIDs = new ArrayList<>();
							componentIDs.add(componentID);

							apmInsightServiceMapRelationships.put(instanceID, componentIDs);
						}
					}
				} finally {
					// An exception on one table skips the remaining tables, and the outer catch
					// returns the relationships collected up to that point.
					AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
				}
			}
		} catch (SQLException e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getRelationshipsFromAPMInsightServiceMap() :: "
					+ "SQL Exception occurred while fetching relationships from APM Insight Service Map. Error message : "
					+ e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {

			AMLog.logAddOnIntegration("RelationshipDAO :: getRelationshipsFromAPMInsightServiceMap() :: "
					+ "Exception occurred while fetching relationships from APM Insight Service Map. Error message : "
					+ e.getMessage());
			e.printStackTrace();
		}

		return apmInsightServiceMapRelationships;
	}
}
