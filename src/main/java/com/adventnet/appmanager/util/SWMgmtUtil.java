/*
 * Tracks and drives software upgrades across cooperating servers, keeping one SWDetails row per
 * server id with its running version, target version, checksum and download, upgrade and sync
 * states. Version data is fetched over HTTPS as a key=value index and then a JSON document, cached
 * in static Properties, and compared with the local build number from About.properties or the
 * masRunningVersion cache. doSWDownloadCheck runs an external download script and marks the row
 * COMPLETED or FAILED by comparing a SHA-256 checksum, while doSWUpgradeCheck runs the upgrade
 * script and shuts the server down. Server identity comes from AM_SERVERID_IP and BEFailOver
 * lookups by local host address, and most reads go through getSingleDataFromDB with typed
 * parameter maps. Patch status and audit rows in the emergency patch tables are updated as
 * upgrades complete, fail or wait.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.AMErrorPage;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.admin.ShutDownAPIImpl;
import com.adventnet.nms.admin.ShutDownException;
import com.calvodex.eum.url.httpclient.HTTPRequest;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.calvodex.eum.util.URLDatacollectorUtil;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;
import org.json.JSONObject;
import org.tanukisoftware.wrapper.WrapperManager;
import org.tanukisoftware.wrapper.WrapperProcess;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Holds only static members and static mutable state, so every caller in the JVM shares the cached
 * version sets, the download timer and the upgrade-in-progress flag.
 */
public final class SWMgmtUtil {
	/**
	 * Cached build number of this process; when non-empty, getRunningBuildNumber returns it
	 * without reading About.properties. updateSWDetailsInMas and checkForLatestVersion fill it,
	 * and several methods prefer it over a fresh read.
	 */
	public static String masRunningVersion = "";
	
	/**
	 * Properties of the latest compatible version fetched from the website.
	 */
	private static Properties compatibleLatestVersionProps = null;
	/**
	 * Properties of the latest version fetched from the website.
	 */
	private static Properties latestVersionProps = null;
	
	/**
	 * Process working directory; used as the base for conf/buildInfo.properties in
	 * writeDownMASSWInfo.
	 */
	private static String home = System.getProperty("user.dir");
	/**
	 * Root directory from the webnms.rootdir property, where doSWUpgradeCheck creates its marker
	 * file; null when the property is unset.
	 */
	public static String nmshome = System.getProperty("webnms.rootdir");
	
	/**
	 * Epoch milliseconds at which doSWDownloadCheck first saw an IN_PROGRESS status; 0 means no
	 * timer is running. It is one static value shared by every server id passed in.
	 */
	private static long download_start_time = 0;
	/**
	 * 15 * 60 * 1000 = 900000 ms, compared with the time elapsed since download_start_time.
	 */
	private static long download_timeout = 15 * 60 * 1000; // 15 minutes
	
	/**
	 * HTTPS prefixes that isAllowedDownloadUrl accepts for a package location before
	 * doSWDownloadCheck starts the download script.
	 */
	private static final List<String> ALLOWED_DOWNLOAD_DOMAINS = Arrays.asList(
	  "https://www.updates-vendor.example",
	  "https://www.updates-vendor-cn.example",
	  "https://www.updates-vendor-jp.example",
	  "https://archives.updates-vendor.example",
	  "https://download.updates-vendor.example",
	  "https://downloads.parent-corp.example",
	  "https://forum.updates-vendor.example"
	);
	
	/**
	 * Table names spliced into the SQL text of updatePatchStatus and addEntryToAuditTable.
	 */
	public static final String AM_EMERGENCY_PATCH_DETAILS_TABLE = "AM_EMERGENCY_PATCH_DETAILS";
	public static final String AM_EMERGENCY_PATCH_AUDIT_TABLE = "AM_EMERGENCY_PATCH_AUDIT";
	
	/**
	 * Values written to the STATUS column of the patch details table by updatePatchStatus; only
	 * the completed value also marks the PPM applied and empties the patches folder.
	 */
	public static final String PATCH_STATUS_UPGRADE_FAILED = "Upgrade Failed";
    public static final String PATCH_STATUS_UPGRADE_COMPLETED = "Upgrade Completed";
    public static final String PATCH_STATUS_UPGRADE_IN_PROGRESS = "Upgrade In Progress";
	
	/**
	 * Same user.dir value as home; base of the script paths and the working directory of the
	 * started download and upgrade processes.
	 */
	private static final String WORKING_DIR = System.getProperty("user.dir");
	
	/**
	 * Shared by the patch status and audit methods; deleteDirectoryContents looks up the same
	 * named logger itself.
	 */
	private static Logger logger = Logger.getLogger("DeltaAgent");
	
	/**
	 * Sets the compatible latest version properties
	 * @param props The properties containing compatible latest version info
	 */
	public static void setCompatibleLatestVersionProps(Properties props)
	{
		AMLog.logUpgradeInfo("setCompatibleLatestVersionProps = " + props);
		// Replaces the cached reference; the getters read whatever object was set last, and null
		// makes getCompatibleLatestVersionFromWebSite fall back to 0.
		compatibleLatestVersionProps = props;
	}
	
	/**
	 * Sets the latest version properties
	 * @param props The properties containing latest version info
	 */
	public static void setLatestVersionProps(Properties props)
	{
		AMLog.logUpgradeInfo("setLatestVersionProps = " + props);
		// getLatestVersionFromWebSite reads this reference; null makes it return 0.
		latestVersionProps = props;
	}
	
	/**
	 * Adds an SWDetails row for each AM_MAS_SERVER id that has none yet, copying the admin
	 * server's checksum, package name and sync status but with running version 0, download STARTED
	 * and upgrade NONE.
	 */
	public static void populateMASSWDetails() { 
		ArrayList masIds = getSWDetailsRequiredMasIds();
		Properties defaultProps = prepareAdminServerSWDetails();
		defaultProps.setProperty("runningVersion","0");
		defaultProps.setProperty("downloadStatus","STARTED");
		defaultProps.setProperty("upgradeStatus","NONE");
		for(Object instanceMasId: masIds) {
			String masID = (String) instanceMasId;
			// One Properties object is reused; serverId is overwritten on each pass, and
			// insertSWDetails reads it before the next pass changes it.
			defaultProps.setProperty("serverId",masID);
			SWMgmtUtil.insertSWDetails(defaultProps);	
		}
	}

	/**
	 * Makes sure server id 1 has a row for the current build; when such a row already exists
	 * nothing else runs.
	 */
	public static void populateAdminServerSWDetails() { 
		String version = SWMgmtUtil.getRunningBuildNumber();
		if( SWMgmtUtil.isAdminServerRunningWith(version) ) {
			// Admin server exists.
			return;
		}
		// Any older row for server 1 is removed first so the insert below does not sit beside a
		// row of a previous build.
		SWMgmtUtil.cleanupAdminServerSWDetails();
		SWMgmtUtil.insertSWDetails(SWMgmtUtil.prepareAdminServerSWDetails(version));
		// Once the admin row is refreshed, stuck upgrade history entries for this build are closed
		// out.
		PPMUpgradeHistoryUtil.completeStuckUpgrades(version);
		// Rows of managed ids 1000 and up that still run an older build are reset so their
		// download can restart; with version 17100, a row running 17000 gets UPGRADESTATUS NONE
		// and DOWNLOADSTATUS STARTED.
		String updateSWQuery = "update SWDetails set UPGRADESTATUS='NONE', DOWNLOADSTATUS='STARTED' where RUNNINGVERSION < " + Integer.parseInt(version) +" AND SERVERID>=1000";
		AMLog.logUpgradeInfo("populateAdminServerSWDetails | updateSWQuery : "+updateSWQuery);
		updateSWDetails(updateSWQuery);
	}
	
	/**
	 * Uses the running build number for every version field.
	 */
	public static Properties prepareAdminServerSWDetails() {
		return prepareAdminServerSWDetails(null);
	}
	
	/**
	 * Builds the row for admin id 1 with running and new version equal, so no upgrade is pending;
	 * checksum, package name and sync status come from the local patches folder and global config
	 * for that version.
	 */
	public static Properties prepareAdminServerSWDetails(String version) {
		Properties adminSWDetails = new Properties();
		if(version == null) {
			version = SWMgmtUtil.getRunningBuildNumber();
		}
		String checkSum = SWMgmtUtil.getCheckSum(version);
		String packageName =SWMgmtUtil.getPackageName(version);
		String synchStatus = SWMgmtUtil.getSynchStatus(version);
		
		adminSWDetails.setProperty("serverId", "1");
		adminSWDetails.setProperty("runningVersion", version);
		adminSWDetails.setProperty("newVersion", version);
		adminSWDetails.setProperty("checkSum", checkSum );
		adminSWDetails.setProperty("downloadStatus", "NONE");
		adminSWDetails.setProperty("upgradeStatus", "NONE");
		adminSWDetails.setProperty("packageName", packageName);
		adminSWDetails.setProperty("synchStatus", synchStatus );
		return adminSWDetails;	
	}
	
	/**
	 * Removes the admin row; SQL errors are only printed, so callers continue regardless.
	 */
	public static void cleanupAdminServerSWDetails() {
		String deleteAdminServerDetailsQry = "delete from SWDetails where SERVERID=1";
		try {
			AMConnectionPool.executeUpdateStmt(deleteAdminServerDetailsQry);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	} 
	
	
	// MAS ids not yet present in SWDetails table.
	public static ArrayList getSWDetailsRequiredMasIds() {
		ResultSet rs = null;
		ArrayList masIds = new ArrayList();
		try {
			String masIDQuery = "select ID from AM_MAS_SERVER where ID not in (select SERVERID from SWDetails)";
			rs = AMConnectionPool.executeQueryStmt(masIDQuery);
			// Ids are read as ints and returned as strings, the form insertSWDetails parses back;
			// on any error the ids read so far are returned.
			while (rs.next()) {
				Integer masId = rs.getInt(1);
				masIds.add(masId.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			AMConnectionPool.closeStatement(rs);
		}
		return masIds;
	}
	
	/**
	 * If the NEWVERSION recorded for this server's id matches the build now running, the upgrade
	 * is marked done and the patch status set to completed; otherwise any download still
	 * IN_PROGRESS for this id is marked FAILED.
	 */
	public static void updateSWDetailsInMas() {
		AMLog.logUpgradeInfo(Thread.currentThread().getStackTrace()[1].getMethodName());
		// getRunningBuildNumber returns the cache when it is set, so this reads About.properties
		// only while masRunningVersion is empty.
		masRunningVersion = SWMgmtUtil.getRunningBuildNumber();
		// getNewVersion returns null when there is no row, which makes this comparison false and
		// leads to the FAILED branch.
		if (masRunningVersion.equals(SWMgmtUtil.getNewVersion())) {
			// SYNCHSTATUS is set to ENABLED here but is left alone in the standby variant below.
			String updateSWQuery = "update SWDetails set UPGRADESTATUS='COMPLETED', SYNCHSTATUS='ENABLED',  DOWNLOADSTATUS='COMPLETED', RUNNINGVERSION= " + Integer.parseInt(masRunningVersion) + " WHERE SERVERID ="+getServerID();
			AMLog.logUpgradeInfo(updateSWQuery);
			updateSWDetails(updateSWQuery);
			
			// update Patch Status
			updatePatchStatus(Long.parseLong(masRunningVersion), PATCH_STATUS_UPGRADE_COMPLETED);
		} else {

			String updateDWSQuery = "update SWDetails set  DOWNLOADSTATUS='FAILED' WHERE DOWNLOADSTATUS='IN_PROGRESS' and SERVERID =" + getServerID();
			AMLog.logUpgradeInfo(updateDWSQuery);
			updateSWDetails(updateDWSQuery);
		}
	}
	
	/**
	 * Same check as updateSWDetailsInMas for a standby server, except it neither caches the
	 * running version nor touches SYNCHSTATUS.
	 */
	public static void updateSWDetailsInStandbyServer() {
		AMLog.logUpgradeInfo(Thread.currentThread().getStackTrace()[1].getMethodName());
		String runningVersion = SWMgmtUtil.getRunningBuildNumber();
		if (runningVersion.equals(SWMgmtUtil.getNewVersion())) {
			
			String updateSWQuery = "update SWDetails set UPGRADESTATUS='COMPLETED', DOWNLOADSTATUS='COMPLETED', RUNNINGVERSION= " + Integer.parseInt(runningVersion) + " WHERE SERVERID ="+getServerID();
			AMLog.logUpgradeInfo(updateSWQuery);
			updateSWDetails(updateSWQuery);
			
			//Update Patch Status
			updatePatchStatus(Long.parseLong(runningVersion), PATCH_STATUS_UPGRADE_COMPLETED); 
			
		} else {
			String updateDWSQuery = "update SWDetails set  DOWNLOADSTATUS='FAILED' WHERE DOWNLOADSTATUS='IN_PROGRESS' and SERVERID =" + getServerID();
			AMLog.logUpgradeInfo(updateDWSQuery);
			updateSWDetails(updateDWSQuery);
		}
	}
	
	/**
	 * Looks up the role stored for this host's address; returns null when no row matches, and an
	 * empty address is still queried when the local host cannot be resolved.
	 */
	public static String getServerRole(){
		String serverRole = "";
		String hostAddress = "";
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
			String serverRoleQry = "select  SERVERROLE from AM_SERVERID_IP where HOSTADDRESS=?";
			AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
			AMLog.logUpgradeDebug(serverRoleQry);
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap = new HashMap<>();
			psQueryMap.put("S", hostAddress);
			linkedlist.add(psQueryMap);
			serverRole = getSingleDataFromDB(serverRoleQry,linkedlist);
		
		return serverRole;
	}
	
	/**
	 * Resolves this server's id: an unmanaged server registered as STANDBY for this host and port
	 * gets an id derived from its co-located peer, otherwise the id stored for this host's address
	 * is used, with 101 for an unmanaged server without a row and 0 for a managed one.
	 */
	public static int getServerID(){
		int serverID  = 0;
		String hostAddress = "";
		try {
			hostAddress = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e1) {
			e1.printStackTrace();
		}
		// If this non-managed server is registered as STANDBY in BEFailOver for this host and port,
		// return the co-located peer id derived from the AM_SERVERID_IP entry of this host.
		try {
			if (!com.adventnet.appmanager.util.EnterpriseUtil.isManagedServer()) {
				// The SSL port is preferred; the plain web server port is used only when ssl.port
				// is unset or empty.
				String localWebPort = System.getProperty("ssl.port");
				if (localWebPort == null || localWebPort.isEmpty()) {
					localWebPort = System.getProperty("webserver.port");
				}
				if (hostAddress != null && !hostAddress.isEmpty() && localWebPort != null && !localWebPort.isEmpty()) {
					LinkedList<Map<String, String>> beParams = new LinkedList<Map<String, String>>();
					Map<String, String> beHost = new HashMap<>();
					beHost.put("S", hostAddress);
					beParams.add(beHost);
					Map<String, String> bePort = new HashMap<>();
					bePort.put("I", localWebPort);
					beParams.add(bePort);
					// Host and port must both match the BEFailOver row; the port is bound as an
					// int, so a non-numeric port ends in a null role and no derived id.
					String beRole = getSingleDataFromDB("select SERVERROLE from BEFailOver where HOSTADDRESS=? and WEBSERVERPORT=?", beParams);
					if ("STANDBY".equalsIgnoreCase(beRole)) {
						LinkedList<Map<String, String>> idParams = new LinkedList<Map<String, String>>();
						Map<String, String> idHost = new HashMap<>();
						idHost.put("S", hostAddress);
						idParams.add(idHost);
						String baseIdStr = getSingleDataFromDB("select SERVERID from AM_SERVERID_IP where HOSTADDRESS=?", idParams);
						int baseId = 0;
						try {
							// A missing or non-numeric SERVERID counts as 0, which skips the
							// derived id.
							baseId = (baseIdStr != null) ? Integer.parseInt(baseIdStr.trim()) : 0;
						}
						catch (NumberFormatException ignore) {
							baseId = 0;
						}
						if (baseId > 0) {
							// Moves the base id across the 100 boundary by 99: base 2 gives 101,
							// base 101 gives 2, and a base of exactly 100 gives 199.
							int standbyId = (baseId > 100) ? (baseId - 99) : (baseId + 99);
							AMLog.logUpgradeDebug("getServerID :: co-located STANDBY resolved = " + standbyId);
							return standbyId;
						}
					}
				}
			}
		}
		catch (Exception roleEx) {
			// never block SWDetails resolution due to the role check
			AMLog.logUpgradeDebug("getServerID :: co-located standby resolution skipped: " + roleEx.getMessage());
		}
			String serverIdQry = "select  SERVERID  from AM_SERVERID_IP where HOSTADDRESS=?";
			AMLog.logUpgradeDebug(Thread.currentThread().getStackTrace()[1].getMethodName());
			AMLog.logUpgradeDebug(serverIdQry);
			try {
				LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
				Map<String, String> psQueryMap = new HashMap<>();
				psQueryMap.put("S", hostAddress);
				linkedlist.add(psQueryMap);
				// Null or non-numeric data makes parseInt throw, which is taken as id 0.
				serverID = Integer.parseInt(getSingleDataFromDB(serverIdQry,linkedlist));
			} catch (Exception ex) {
				serverID = 0;
			}
			// No entry for this host: an admin or professional server running as standby.
			if(serverID==0 && !EnterpriseUtil.isManagedServer()) {
				// An unmanaged server with no AM_SERVERID_IP row is given 101.
				serverID = 101;
				AMLog.logUpgradeDebug("ADMIN or PROF Server which is running as standby and asking for its ID = "+serverID+".");
			}
		return serverID;
	}

	public static int getPeerServerID(){
		return HAMgmtUtil.getPeerServerID();
	}
	
	
	/**
	 * Inserts one SWDetails row from the properties; nothing is written when serverId is missing
	 * or the package name contains quick_fix.
	 */
	public static void insertSWDetails(Properties props) {
		
		String serverId = props.getProperty("serverId");
		PreparedStatement ps = null; // executing the query
		String swDetailsQry = "";
		String packageName = props.getProperty("packageName","NONE");
		
		if(serverId != null && !packageName.contains("quick_fix")) {
			
			String runningVersion = props.getProperty("runningVersion","NONE");
			String newVersion = props.getProperty("newVersion","NONE");
			// Defaults fill absent keys; running and new version must still parse as ints for the
			// insert below.
			String checkSum = props.getProperty("checkSum","abcdefgh" );
			String downloadStatus = props.getProperty("downloadStatus","NONE");
			String upgradeStatus = props.getProperty("upgradeStatus","NONE");
			
			String synchStatus = props.getProperty("synchStatus","ENABLED");
			// backupRequired is false by default.
			String backupRequired = props.getProperty("backupRequired","false");
			
			// This concatenated text is only logged; the row itself is written through the
			// prepared statement below.
			swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values ('"+serverId+"','"+runningVersion+"','"+newVersion+"','"+checkSum+"','"+downloadStatus+"','"+upgradeStatus+"','"+packageName+"','"+synchStatus+"','"+backupRequired+"')";
			try {
				AMLog.logUpgradeDebug("SWDetailas insert Query == " + swDetailsQry);
				
	 			ps = AMConnectionPool.getConnection().prepareStatement("insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values (?,?,?,?,?,?,?,?,?)");
	 			ps.setInt(1,Integer.parseInt(serverId));
	 			ps.setInt(2, Integer.parseInt(runningVersion));
	 			ps.setInt(3, Integer.parseInt(newVersion));
	 			ps.setString(4, checkSum );
	 			ps.setString(5, downloadStatus);
	 			ps.setString(6, upgradeStatus);
	 			ps.setString(7, packageName);
	 			ps.setString(8, synchStatus);
	 			ps.setString(9, backupRequired);
	 			// SQL failures are printed and not rethrown, so callers cannot tell whether the
	 			// row was written.
	 			ps.execute();
			} catch (SQLException e) {
				e.printStackTrace();
			}finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
		
		}
	}

	
	/**
	 * True only when server 1 has a row whose RUNNINGVERSION equals the given version; a
	 * non-numeric version fails binding inside getSingleDataFromDB and yields false.
	 */
	public static boolean isAdminServerRunningWith(String version) {
		boolean toRet = false;
		String selectRVQry = "select RUNNINGVERSION from SWDetails where SERVERID=? and RUNNINGVERSION=?";
		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
		Map<String, String> psQueryMap1 = new HashMap<>();
		psQueryMap1.put("I", "1");
		Map<String, String> psQueryMap2 = new HashMap<>();
		psQueryMap2.put("I", version);
		linkedlist.add(psQueryMap1);
		linkedlist.add(psQueryMap2);
		
		String versionInDB = getSingleDataFromDB(selectRVQry,linkedlist);
		if(versionInDB != null) {
			toRet = true;
		}
		return toRet;
	}
	
	
	 /**
	  * Target version recorded for this server's id, as resolved by getServerID; null when no row
	  * exists.
	  */
	 public static String getNewVersion() {
			String selectRVQry = "select NEWVERSION from SWDetails where SERVERID=?";
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap = new HashMap<>();
			psQueryMap.put("I", String.valueOf(SWMgmtUtil.getServerID()));
			linkedlist.add(psQueryMap);
			String versionInDB = getSingleDataFromDB(selectRVQry,linkedlist);
			return versionInDB;
	 }
	 
	 /**
	  * A missing row is reported as NONE rather than null.
	  */
	 public static String getDownloadStatus(String serverID) {
			String selectRVQry = "select  DOWNLOADSTATUS  from SWDetails where SERVERID=?";
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap = new HashMap<>();
			psQueryMap.put("I",serverID);
			linkedlist.add(psQueryMap);
			String downloadStatus = getSingleDataFromDB(selectRVQry,linkedlist);
			if(downloadStatus == null){
				downloadStatus ="NONE";
			}
			return downloadStatus;
	 }
	 
	 /**
	  * Returns NEWVERSION for the id, or null when there is no row.
	  */
	 public static String getDownloadedVersion(String serverID) {
			String selectRVQry = "select  NEWVERSION  from SWDetails where SERVERID=?";
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap = new HashMap<>();
			psQueryMap.put("I",serverID);
			linkedlist.add(psQueryMap);
			String downloadVersion = getSingleDataFromDB(selectRVQry,linkedlist);
			return downloadVersion;
	 }

	/**
	 * @return PPM package name from the web server
	 */	 
	public static String getLatestPkgNameFromWebSite() {
		// compatibleLatestVersionProps is dereferenced without a check, so checkForLatestVersion
		// or setCompatibleLatestVersionProps must have run first; the same holds for the next two
		// getters.
		return compatibleLatestVersionProps.getProperty("Package_Name");
	}

	/**
	 * @return Checksum value obtained from the web server
	 */		
	public static String getchkSumFromWebSite() {
		// Reads the Checksum_Value key of the cached compatible version set.
		return compatibleLatestVersionProps.getProperty("Checksum_Value");
	}

	/**
	 * @return PPM package location from the web server
	 */			
	public static String getPkgLocationWebSite() {
		// Reads the Package_Location key of the cached compatible version set.
		return compatibleLatestVersionProps.getProperty("Package_Location");
	}


	/**
	 * Fetches details for one given build: reads the key=value index, substitutes the version into
	 * its compatibleLatestVersion URL, fetches that URL and flattens one JSON entry into the
	 * returned properties. Any failure returns whatever was collected, often an empty Properties.
	 */
	public static Properties populateVersionProps(String version) {
		Properties props = new Properties();
		
		String url = "";
		
		long lDateTime = new Date().getTime();
		// Default index location, replaced when the easy_upgrade_test_url global config holds a
		// non-empty value.
		String urlIntermediate = "https://www.updates-vendor.example/products/applications_manager/source/apmAutoUpgrade.properties";
		try{
			String easyUpgradeTestUrl = DBUtil.getGlobalConfigValue("easy_upgrade_test_url");
			AMLog.debug("populateVersionProps | easyUpgradeTestUrl "+easyUpgradeTestUrl);
			if(easyUpgradeTestUrl != null && !easyUpgradeTestUrl.isEmpty()){
				urlIntermediate = easyUpgradeTestUrl;
			}
		}catch(Exception e){
			AMLog.debug("populateVersionProps | Exception in reading easy_upgrade_test_url value from DB | Exception :"+e.getMessage());
		}
		
		// The current epoch millis is appended as a query parameter, so each request URL differs
		// from the last.
		urlIntermediate = urlIntermediate + "?timeStamp="+lDateTime;
		 
		Properties responseProps = null;
		try
		{
			URL urlObj = new URL(urlIntermediate);
			// The request always targets port 443 of the URL's host, whatever port the URL names;
			// getFile keeps both the path and the query string.
			HTTPRequest request = new HTTPRequest(urlObj.getHost(), 443,true);
			request.setUrlpath(urlObj.getFile());
			request.setFormSubmissionData("G");
			String dcHost = urlObj.getHost();
			// Proxy settings are applied only when ProxyUtil reports that this host needs one.
			if(ProxyUtil.isProxyRequired(dcHost)){
				request.setProxyProps(ProxyUtil.getProxyProps());
			}
			HTTPResponse response = new URLDatacollectorUtil().getResponse(request);
			// Only connectivity failures become an exception; other error codes fall through to
			// the response code check.
			if(response.getErrorCode() !=0){
				if(EnterpriseConnectionUtil.isConnectivityFalure(response.getErrorCode())){
					throw new ConnectException("Connection failed with message '"+response.getErrorMsg()+"'");
				}
			}
			int respCode = response.getResponseCode();
			AMLog.debug("populateVersionProps | urlIntermediate "+urlIntermediate +" response code "+respCode);
			
			if (respCode == HttpURLConnection.HTTP_OK) { 
										
				InputStream is = response.getInputStream();
				responseProps = new Properties();
				InputStreamReader reader = new InputStreamReader(is);
				BufferedReader in = new BufferedReader(reader);
	
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					// Each line is split at its first equals sign, so a=b=c gives key a and value
					// b=c.
					String[] parts = inputLine.split("=", 2);
					String key = parts[0];
					String value = parts[1];
					// Only the quoted form, including its double quotes, is replaced: with version
					// 17100, x"+param1+"y becomes x17100y.
					if(value.contains("+param1+"))
					{
						value = value.replace("\"+param1+\"", version);
					}
					responseProps.put(key, value);
				}
				in.close();
			}
			
			// responseProps stays null unless the index returned 200, in which case reading it
			// here throws into the outer catch and the empty props are returned.
			url = responseProps.getProperty("compatibleLatestVersion");
			try {
				
				URL versionUrl = new URL(url);
			dcHost = versionUrl.getHost();
			HTTPRequest versionRequest = new HTTPRequest(versionUrl.getHost(), 443,true);
			versionRequest.setFormSubmissionData("G");
			
			versionRequest.setUrlpath(versionUrl.getFile());
			if(ProxyUtil.isProxyRequired(dcHost)){
				versionRequest.setProxyProps(ProxyUtil.getProxyProps());
			}
			HTTPResponse versionResponse = new URLDatacollectorUtil().getResponse(versionRequest);
			if(versionResponse.getErrorCode() !=0){
				if(EnterpriseConnectionUtil.isConnectivityFalure(versionResponse.getErrorCode())){
					throw new ConnectException("Connection failed with message '"+versionResponse.getErrorMsg()+"'");
				}
			}
			InputStream is = versionResponse.getInputStream();
			BufferedReader bufRead = new BufferedReader(new InputStreamReader(is));
			String line = null;
			String jSonStr = "";
			// Only the last line of the body is kept, so only a JSON document on the final line is
			// parsed.
			while ((line = bufRead.readLine()) != null) {
				jSonStr = line;
			}
			
			AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps [AMDistribution] url: "+url+"  : HTTP Response Code : "+versionResponse.getResponseCode());
				
				JSONObject jsonObj = new JSONObject(jSonStr);
				if(jsonObj.length()>0){
					// Takes the value under the second name returned by JSONObject.getNames and
					// strips square brackets, so a one-element array such as [{"k":"v"}] becomes
					// {"k":"v"} and parses as an object.
					String key[] = JSONObject.getNames(jsonObj);
					String values = jsonObj.get(key[1]).toString();
					values = values.replace("[", "");
					values = values.replace("]", "");
					
					JSONObject jsonObjTrimmed = new JSONObject(values);
					// Each entry is copied with a trimmed key and its value as text.
					for(String key1 : JSONObject.getNames(jsonObjTrimmed)) {
						props.setProperty(key1.trim(),jsonObjTrimmed.get(key1).toString());
					}
				} 
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			AMLog.logUpgradeDebug("[EU - OnDemand Request] populateVersionProps [AMDistribution] props:" + props);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}
	
	
	/**
	 * Same two-step fetch as populateVersionProps, but the running build fills the placeholder and
	 * the flag picks the compatibleLatestVersion or latestVersion URL from the index.
	 */
	public static Properties populateLatestVersionProps(boolean checkForCompatibility) {
		Properties props = new Properties();
		String runningVersion = getRunningBuildNumber();
		
		long lDateTime = new Date().getTime();
		String urlIntermediate = "https://www.updates-vendor.example/products/applications_manager/source/apmAutoUpgrade.properties";
		try {
			String easyUpgradeTestUrl = DBUtil.getGlobalConfigValue("easy_upgrade_test_url");
			AMLog.debug("populateLatestVersionProps | easyUpgradeTestUrl "+easyUpgradeTestUrl);
			if(easyUpgradeTestUrl != null && !easyUpgradeTestUrl.isEmpty()){
				urlIntermediate = easyUpgradeTestUrl;
			}
		} catch (Exception e) {
			AMLog.debug("populateLatestVersionProps | Exception in reading easy_upgrade_test_url value from DB | Exception :"+e.getMessage());
		}
		urlIntermediate = urlIntermediate + "?timeStamp="+lDateTime;
		
		Properties responseProps = null;
		try
		{
			URL urlObj = new URL(urlIntermediate);
			String dcHost = urlObj.getHost();
			HTTPRequest request = new HTTPRequest(urlObj.getHost(), 443,true);
			request.setUrlpath(urlObj.getFile());
			request.setFormSubmissionData("G");
			if(ProxyUtil.isProxyRequired(dcHost)){
				request.setProxyProps(ProxyUtil.getProxyProps());
			}
			HTTPResponse response = new URLDatacollectorUtil().getResponse(request);
			if(response.getErrorCode() !=0){
				if(EnterpriseConnectionUtil.isConnectivityFalure(response.getErrorCode())){
					throw new ConnectException("Connection failed with message '"+response.getErrorMsg()+"'");
				}
			}
			int respCode = response.getResponseCode();
			AMLog.debug("populateLatestVersionProps | urlIntermediate "+urlIntermediate +" response code "+respCode);
			
			if (respCode == HttpURLConnection.HTTP_OK) { //Check if response is HTTP 200
										
				InputStream is = response.getInputStream();
				responseProps = new Properties();
				InputStreamReader reader = new InputStreamReader(is);
				BufferedReader in = new BufferedReader(reader);
	
				String inputLine;
				while ((inputLine = in.readLine()) != null) {
					String[] parts = inputLine.split("=", 2);
					String key = parts[0];
					String value = parts[1];
					if(value.contains("+param1+"))
					{
						value = value.replace("\"+param1+\"", runningVersion);
					}
					responseProps.put(key, value);
				}
				in.close();
			}
			String url = "";
			// The flag only selects which index key supplies the second URL; parsing is the same
			// either way.
			if(checkForCompatibility) {
				url = responseProps.getProperty("compatibleLatestVersion"); 
			} else {
				url = responseProps.getProperty("latestVersion");
			}
			
			try {
				
				URL versionUrl = new URL(url);
				dcHost = versionUrl.getHost();
				HTTPRequest versionRequest = new HTTPRequest(versionUrl.getHost(), 443,true);
				versionRequest.setFormSubmissionData("G");
				
				versionRequest.setUrlpath(versionUrl.getFile());
				if(ProxyUtil.isProxyRequired(dcHost)){
					versionRequest.setProxyProps(ProxyUtil.getProxyProps());
				}
				HTTPResponse versionResponse = new URLDatacollectorUtil().getResponse(versionRequest);
				if(versionResponse.getErrorCode() !=0){
					if(EnterpriseConnectionUtil.isConnectivityFalure(versionResponse.getErrorCode())){
						throw new ConnectException("Connection failed with message '"+versionResponse.getErrorMsg()+"'");
					}
				}
				InputStream is = versionResponse.getInputStream();
				BufferedReader bufRead = new BufferedReader(new InputStreamReader(is));
				String line = null;
				String jSonStr = "";
				while ((line = bufRead.readLine()) != null) {
					jSonStr = line;
				}
				
				AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps [AMDistribution] url: "+url+"  : HTTP Response Code : "+versionResponse.getResponseCode());
				
					JSONObject jsonObj = new JSONObject(jSonStr);
					if(jsonObj.length()>0 && !jSonStr.equals("")){
						String key[] = JSONObject.getNames(jsonObj);
						String values = jsonObj.get(key[1]).toString();
						values = values.replace("[", "");
						values = values.replace("]", "");
						// A stripped value of length 0, as from an empty array, leaves props empty
						// instead of being parsed.
						if(values.length()>0){
							JSONObject jsonObjTrimmed = new JSONObject(values);
							for(String key1 : JSONObject.getNames(jsonObjTrimmed)) {
								props.setProperty(key1.trim(),jsonObjTrimmed.get(key1).toString());
							}
						}
					} 
				} catch (Exception ex) {
					// Failures of the second request are only logged, and props are returned as
					// collected so far.
					AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps Exception : "+ex.getMessage());
				}
				AMLog.logUpgradeDebug("[EU - OnDemand Request] populateLatestVersionProps [AMDistribution] props:" + props);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return props;
	}
	
	/**
	 * Refreshes both cached version sets from the website; when the compatible version is new, it
	 * mails a notice once per version and, on an unmanaged server with easyUpgrade enabled, starts
	 * a download recorded under server id 2.
	 */
	public static void checkForLatestVersion() {
		try {
			Properties compatibleLatestVersionProps = populateLatestVersionProps(true);
			setCompatibleLatestVersionProps(compatibleLatestVersionProps);

			Properties latestVersionProps = populateLatestVersionProps(false);
			setLatestVersionProps(latestVersionProps);
			
			AMLog.logUpgradeDebug("[EU - OnDemand Request] getCompatibleLatestVersionFromWebSite [AMDistribution]" + getCompatibleLatestVersionFromWebSite());
			AMLog.logUpgradeDebug("[EU - OnDemand Request] getLatestVersionFromWebSite [AMDistribution] " + getLatestVersionFromWebSite());
			
			String versionInWebSite = getCompatibleLatestVersionFromWebSite(); // Compatible Latest Version will be fetched always.
			String runningVersion = getRunningBuildNumber();
			// Server 2's NEWVERSION counts as already downloaded, so the same version is not
			// fetched again.
			String downloadedVersion = getDownloadedVersion("2");
			masRunningVersion = runningVersion;
			
			// Nothing more happens when the site gave no version (empty or 0) or offers the
			// running or already downloaded build.
			if(versionInWebSite.equals("") || versionInWebSite.equals(runningVersion) || versionInWebSite.equals(downloadedVersion) || versionInWebSite.equals("0")) {
				return ;
			}
			else {
				int checkId = -10;
				String reason = FormatUtil.getString("am.latestversion.messages")+" "+versionInWebSite;
				// SWVersion_Notification remembers the last version mailed; a mail goes out only
				// when it is absent or different, and the stored value is inserted or updated
				// first.
				String versionInDB = DBUtil.getGlobalConfigValue("SWVersion_Notification");
				if(versionInDB != null && !"".equals(versionInDB)) {
					if(!versionInDB.equals(versionInWebSite)) {
						DBUtil.updateGlobalConfigValue("SWVersion_Notification" , versionInWebSite);
						Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
					}
				}
				else {
					DBUtil.insertIntoGlobalConfig("SWVersion_Notification", versionInWebSite);
					Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
				}
				
				String downloadStatus = "STARTED";
				String newVersion = versionInWebSite;
				String chkSum 	  = SWMgmtUtil.getchkSumFromWebSite();
				String newPkgname = SWMgmtUtil.getLatestPkgNameFromWebSite();
				String webSiteLocation = getPkgLocationWebSite();
				// The new download row starts with sync DISABLED.
				String synchStatus = "DISABLED";
				
				// Server id 2 is used both for this download row and for the downloaded-version
				// check above.
				String serverID = "2";
				if(!EnterpriseUtil.isManagedServer()){
					if(DBUtil.getGlobalConfigValueasBoolean("easyUpgrade")) {
						SWMgmtUtil.doSWDownloadCheck(downloadStatus, newVersion, chkSum, newPkgname, webSiteLocation, synchStatus, serverID);
					} 
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Method to get the build number of the latest compatible version fetched from the website
	 * @return Latest Compatible build number
	 */
	public static String getCompatibleLatestVersionFromWebSite() {
		String buildNumber = "0";
		if( compatibleLatestVersionProps != null ) {
			buildNumber = compatibleLatestVersionProps.getProperty("Current_Build_Number", "0");
		}				
		return buildNumber;
	}
	
	/**
	 * Method to get the build number of the latest version fetched from the website
	 * @return Latest build number
	 */
	public static String getLatestVersionFromWebSite() {
		String buildNumber = "0";
		if( latestVersionProps != null ) {
			buildNumber = latestVersionProps.getProperty("Current_Build_Number", "0");
		}				
		return buildNumber;
	}
	
	/**
	 * Method that returns the build number of the current product
	 * @return Returns the build number of the current product
	 */
	public static String getRunningBuildNumber() {
		// Returns the cache whenever it is set; a value read from the file below is not stored in
		// the cache.
		if(! (masRunningVersion == null || "".equals(masRunningVersion) ))
			return masRunningVersion;
		
		String buildNumber = "0";
		Properties p = null;
		
		System.getProperty("webnms.rootdir");
		FileInputStream fis = null;
		try {
			// About.properties is resolved against the process working directory, one level up in
			// conf.
			File aboutpropsFile = new File(".." + File.separator + "conf" + File.separator + "About.properties");
			p = new Properties();
			fis = new FileInputStream(aboutpropsFile);
			p.load(fis);
			// An absent key yields null, while a read failure leaves the default 0.
			buildNumber = p.getProperty("product.build.number");
		}catch(Exception exp) {
			exp.printStackTrace();
		}finally {
			if(fis != null){
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return buildNumber;
	}
	
	/**
	 * Returns the stored checksum of the version's package, computing and saving it the first
	 * time; empty string when neither works.
	 */
	public static String getCheckSum(String version) {
		String toRet = "";
		
		// Relative to the working folder: for version 17100 this is
		// patches/17100/17100_chksum.txt.
		String ppmLocation = "patches" + File.separator + version;
		String checksumFileName = ppmLocation + File.separator + version + "_chksum.txt";
		File chkFile = null;
		try {
			chkFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, checksumFileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (chkFile != null && chkFile.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(chkFile)));
				// Only the first line of the checksum file is used.
				String checkSum = br.readLine();
				toRet = checkSum;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			File ppmDir = null;
			try {
				ppmDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, ppmLocation);
			} catch (Exception e) {
				e.printStackTrace();
			}
			File[] file = null; //Gets the children of the directory.
			if(ppmDir.isDirectory() && (file = ppmDir.listFiles()).length > 0){
				// The first .ppm in listing order is resolved by name under the patches folder and
				// hashed, and the hex digest is written to the checksum file so later calls read
				// it instead.
				File[] files = ppmDir.listFiles((dir, name) -> name.toLowerCase().endsWith(".ppm"));
				BufferedWriter bw = null;
				try {
					File ppmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCHES_FOLDER, version + File.separator + files[0].getName());
					String chkSum = fileChecksum(ppmFile);
					bw = new BufferedWriter(new FileWriter(chkFile));
					bw.write(chkSum);
					toRet = chkSum;

				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (bw != null) {
						try {
							bw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return toRet;
	}
	
	
    /**
     * Returns the SHA-256 hex digest of the file, 64 lowercase hex characters, or an empty string
     * if it cannot be read.
     */
    public static String fileChecksum(File file) {
        InputStream fis = null;
        String checkSum = "";
        try {
            fis = new FileInputStream(file);
            checkSum = DigestUtils.sha256Hex(fis);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            AMLog.debug("[EC_UPGRADE] SWMgmtUtil :: fileChecksum() :: file path :: " + file + " :: Exception : " + ex.getMessage());
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return checkSum;
    }
    
    /**
     * Returns the name of a .ppm file in the version's patches folder; with several, the one
     * listed last wins, and an empty string when there is none.
     */
    public static String getPackageName(String version) {
		String pkgName = "" ;
		String ppmLocation = "patches" + File.separator + version ;
		try {
			File ppmDir = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, ppmLocation);
			if (ppmDir.isDirectory()) {
				File[] file = ppmDir.listFiles();
				int size = file.length;
				for(int i = 0; i < size; i++){
					File ppmFile = file[i];
					String ppmName = ppmFile.getName();
					if(ppmName.endsWith(".ppm")){
						pkgName = ppmName;
					}
				}
			}
			AMLog.logUpgradeDebug("[EC_UPGRADE] getPackageName = " + pkgName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pkgName;
	}
    
    /**
     * Reads global config key synch_build_<version>, for example synch_build_17100, falling back
     * to ENABLED when unset, empty or unreadable.
     */
    public static String getSynchStatus(String version) {
		String synchStatus = "ENABLED";
		String globalConfigKey = "synch_build_"+version;
		try {
			String dbStatus = DBUtil.getGlobalConfigValue(globalConfigKey);
			if(dbStatus != null && !dbStatus.equals("")) {
				synchStatus = dbStatus;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return synchStatus;
	}
    
    /**
     * Acts on the given status for serverID: STARTED registers a new download, runs the download
     * script and grades the result, IN_PROGRESS enforces the 15 minute timeout, and COMPLETED
     * rebuilds the row when its version differs from centralVersion. Every exception ends in the
     * final catch, which only prints it.
     */
    public static void doSWDownloadCheck(String status, String centralVersion, String centralChkSum, String centralPkgName, String webSiteLocation,String synchStatus,String serverID) {
		String homeDir = System.getProperty("webnms.rootdir");
    	// Where the script is told to place the PPM, under the process working directory.
    	String ppmname_with_location = WORKING_DIR + File.separator + "patches" + File.separator + centralVersion + File.separator + centralPkgName;
    	// Folder the PPM path must resolve inside before the script may run.
    	File ppmFileFolder = new File(homeDir + File.separator + "patches");
    	PreparedStatement psQuery = null;
    	try {
 		if("STARTED".equals(status)) {
    		
    		String preDownloadStatusQry = "select DOWNLOADSTATUS from SWDetails where SERVERID=? and NEWVERSION=?";
    		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
    		Map<String, String> psQueryMap1 = new LinkedHashMap<>();
    		psQueryMap1.put("I", serverID);
    		Map<String, String> psQueryMap2 = new LinkedHashMap<>();
    		psQueryMap2.put("I", centralVersion);
    		linkedlist.add(psQueryMap1);
    		linkedlist.add(psQueryMap2);
    		
			String preDownloadStatus = getSingleDataFromDB(preDownloadStatusQry,linkedlist);
    		// A row for this id and version already IN_PROGRESS or COMPLETED stops here, so
    		// repeated calls do not start a second download.
    		if(preDownloadStatus !=null && !preDownloadStatus.equals("") && preDownloadStatus.equals("IN_PROGRESS")) {
    			// Do not initiate DOWNLOAD PROCESS
    			AMLog.logUpgradeInfo("[DOWNLOAD]Download is already in progress. Check whether synch is happening properly");
	   			return;
    		} else if (preDownloadStatus !=null && !preDownloadStatus.equals("") && preDownloadStatus.equals("COMPLETED")) {
    			// Do not initiate DOWNLOAD PROCESS
    			AMLog.logUpgradeInfo("[DOWNLOAD]Download was already completed for version :"+centralVersion);
	   			return;
    		}
    		String runningVersion = "";
    		int serverIdInt = Integer.parseInt(serverID);
    		// Managed ids 1000 and up keep their own recorded running version; other ids, or a
    		// probe without a row, use the local build.
    		if(serverIdInt >= 1000){
    			// MAS probe: take runningVersion from its own SWDetails row
    			String probeVersionQry = "select RUNNINGVERSION from SWDetails where SERVERID=?";
    			LinkedList<Map<String, String>> rvLinkedList = new LinkedList<Map<String, String>>();
    			Map<String, String> rvMap = new LinkedHashMap<>();
    			rvMap.put("I", serverID);
    			rvLinkedList.add(rvMap);
    			String existingVersion = getSingleDataFromDB(probeVersionQry, rvLinkedList);
    			if(existingVersion != null && !existingVersion.isEmpty()) {
    				runningVersion = existingVersion;
    			}
    		}
    		if(runningVersion.isEmpty()) {
    			if(! (masRunningVersion == null || "".equalsIgnoreCase(masRunningVersion)) ) {
        			runningVersion = masRunningVersion; 
        		}
        		else{
        			runningVersion = getRunningBuildNumber();
        		}
    		}
 			
			// The row is replaced rather than updated, so it reflects only the new download:
			// IN_PROGRESS, checksum UNKNOWN, upgrade NONE.
			String cleanupSWDetails = "delete from SWDetails where SERVERID="+serverIdInt;
			updateSWDetails(cleanupSWDetails);
 			
 			String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values (?,?,?,'UNKNOWN','IN_PROGRESS','NONE',?,?,'false')";
 			try {
 				psQuery = AMConnectionPool.getPreparedStatement(swDetailsQry);
 				psQuery.setInt(1, Integer.parseInt(serverID));
 	 			psQuery.setInt(2, Integer.parseInt(runningVersion));
 	 			psQuery.setInt(3, Integer.parseInt(centralVersion));
 	 			psQuery.setString(4, centralPkgName);
 	 			psQuery.setString(5, synchStatus);
 	 			psQuery.executeUpdate();
 			} finally {
 				AMConnectionPool.closePreparedStatement(psQuery);
 			}
 			
 			// update the host address of this serverID
 			updateServeridIP(Integer.valueOf(serverID), null);
 			
 			try{
 			 String ppmLocation = homeDir + File.separator + "patches" + File.separator + Integer.parseInt(centralVersion);
			 File pkgDir = new File(ppmLocation); 
 			
			 pkgDir.delete();
			 }catch (Exception e){
				 AMLog.logUpgradeErr("SWMgmtUtil || doSWDownloadCheck || Problem in deleting the ppm file",e);
 			}
				
			// With no location given, the package location for centralVersion is looked up from
			// the website, defaulting to NONE.
			if (webSiteLocation == null || webSiteLocation.equals("")) {
				Properties versionProps = populateVersionProps(centralVersion);
				webSiteLocation = versionProps.getProperty("Package_Location", "NONE");

				// This case comes if the product have performed manual upgrade. 
				// website values not reliable now, so download check should be triggered from Admin server itself.
				if (EnterpriseUtil.isManagedServer() && centralVersion != null && !centralVersion.equalsIgnoreCase(versionProps.getProperty("Current_Build_Number"))){
					AMLog.logUpgradeDebug("SWMgmtUtil | doSWDownloadCheck | Admin server build version :" + centralVersion + " is not matching with version from website : " + versionProps.getProperty("Current_Build_Number") + " This suggests that the Admin server might have undergone a manual upgrade. Therefore, we'll proceed by directly downloading ppm from the Admin server instead of the website.");
					webSiteLocation = "NONE";
				}
			}
			String os = System.getProperty("os.name");
			String[] commandPath = null;
			String downloadPath = "";
			List<String> scriptArgs = new ArrayList<String>();

			// cmd.exe under SystemRoot on Windows and /bin/sh elsewhere; the script path and
			// arguments are appended later.
			if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
				// Windows OS.
				commandPath = new String[] { System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe" };	
			} else {
				// Linux & Mac OS.
				commandPath = new String[] { "/bin/sh" };
			}

			// The file server defaults to the admin server host and port over https; current admin
			// props, when present, override all three values, and a standby then takes the active
			// server's values instead.
			String fileServerHost = EnterpriseUtil.getAdminServerHost();
            String fileServerPort = EnterpriseUtil.getAdminServerPort();
            String fileServerProtocol = "https";

            Properties currentAdminProps = EnterpriseUtil.getCurrentAdminServerProps();

            // If adminServerProps is available, use it to override the fallback values
            if (!currentAdminProps.isEmpty()) {
                fileServerHost = currentAdminProps.getProperty("admin_host");
                fileServerPort = currentAdminProps.getProperty("admin_port");
                fileServerProtocol = currentAdminProps.getProperty("admin_protocol");
            }
			// A standby downloads from the active server.
			if (HAMgmtUtil.isCurrentStandby()) {
				Map<String, String> swProps = HAMgmtUtil.getActiveHostProps();
                fileServerHost = swProps.get("host");
                fileServerPort = swProps.get("port");
                fileServerProtocol = swProps.get("protocol"); 
			}
			
			// Windows needs /C before the relative batch path; other systems get the absolute
			// shell script path.
			if (os != null && os.trim().toLowerCase().indexOf("windows") != -1) {
				scriptArgs.add("/C");
				downloadPath = "bin" + File.separator + "download.bat";							
			} else {
				downloadPath = WORKING_DIR + File.separator + "bin" + File.separator + "download.sh";		
			}
			
			// Positional arguments: script, package location, file server host, port, protocol and
			// canonical PPM path, followed by the six role-specific slots and then the optional
			// proxy settings.
			scriptArgs.add(downloadPath);	
			scriptArgs.add(webSiteLocation);	
			scriptArgs.add(fileServerHost);	
			scriptArgs.add(fileServerPort);	
			scriptArgs.add(fileServerProtocol);	
			String ppmFileCanonicalPath = new File(ppmname_with_location).getCanonicalPath();
			AMLog.logUpgradeDebug("SWMgmtUtil | doSWDownloadCheck | PPM File Location : " + ppmname_with_location);
			scriptArgs.add(ppmFileCanonicalPath);
			
			boolean isCurrentStandby = HAMgmtUtil.isCurrentStandby();
			String syncKey = null;
			// Servers that are neither admin server nor professional edition, and any current
			// standby, pass true plus a key, an index, the keystore and instance config paths and
			// a final flag; a standby uses the failover key with index -1 and true, another server
			// the encoded sync key with its managed index and false.
			if((!EnterpriseUtil.isAdminServer() && !EnterpriseUtil.isProfEdition()) || isCurrentStandby) {
				scriptArgs.add("true");
				if( isCurrentStandby ) {
					syncKey = AMSecurityUtil.getFailoverKey();
					scriptArgs.add(syncKey);
					scriptArgs.add(String.valueOf("-1"));
					scriptArgs.add(Constants.CALVODEX_KEY_STORE);
					scriptArgs.add(Constants.UM_INSTANCE_CONF);
					scriptArgs.add("true");
					
				} else {
					// secondary servers
					syncKey = EnterpriseUtil.encodeString(Constants.getSyncKey());
 					scriptArgs.add(syncKey);
					scriptArgs.add(String.valueOf(EnterpriseUtil.getManagedServerIndex()));
					scriptArgs.add(Constants.CALVODEX_KEY_STORE);
					scriptArgs.add(Constants.UM_INSTANCE_CONF);
					scriptArgs.add("false");
 				}
			} else {
				// Admin and professional servers fill the same six slots with false and NONE, so
				// later arguments keep their positions.
				scriptArgs.add("false");
				scriptArgs.add("NONE");	
				scriptArgs.add("NONE");	
				scriptArgs.add("NONE");	
				scriptArgs.add("NONE");
				scriptArgs.add("false");
			}
			
			String proxyEnabled = "false";
			try {
				proxyEnabled = DBUtil.getGlobalConfigValue("useproxy");
			} catch (Exception e) {
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in getting useproxy. Hence proceed with No Proxy. ", e);
			} 
			String proxyPwd = null;
			// The four proxy values are appended only when useproxy is true and this server is not
			// the current standby.
			if("true".equals(proxyEnabled) && !HAMgmtUtil.isCurrentStandby()) {
				Properties props = ProxyUtil.getProxyProps();
		    	String proxyHost = props.getProperty("host");
		    	String proxyPort = props.getProperty("port");
		    	String proxyUserName = props.getProperty("username");
		    	proxyPwd = props.getProperty("password");
			    scriptArgs.add(proxyHost);		
				scriptArgs.add(proxyPort);			
				scriptArgs.add(proxyUserName);		
				scriptArgs.add(proxyPwd);
		    }
			Process downloadProcess = null;
			ProcessBuilder pb = null;
			try {
				// The port must parse as a number unless it is N.A; a failure lands in the generic
				// catch below and no process starts.
				if(! "N.A".equals(fileServerPort)){
					AMSecurityUtil.parseLong(fileServerPort);
				}
				
				String ppmFile = ppmname_with_location;
				ppmFileCanonicalPath = new File(ppmFile).getCanonicalPath();
				AMLog.logUpgradeDebug("[SWMgmtUtil] :: ppmFileCanonicalPath " + ppmFileCanonicalPath);
				
				boolean isValidDownloadArgs = false;
				isValidDownloadArgs = DBUtil.hasGlobalConfigValue("easy_upgrade_test_url");
				// Validation passes whenever the easy_upgrade_test_url key exists in global
				// config; otherwise the location must be NONE or an allowed prefix, the protocol
				// https, and the PPM path inside the patches folder.
				isValidDownloadArgs = isValidDownloadArgs || ("NONE".equalsIgnoreCase(webSiteLocation) || isAllowedDownloadUrl(webSiteLocation)) && "https".equals(fileServerProtocol) && ppmFileCanonicalPath.startsWith(ppmFileFolder.getCanonicalPath());
				
				AMLog.logUpgradeDebug("[SWMgmtUtil] ::" + "isValidDownloadArgs = " + isValidDownloadArgs);
				
				if(isValidDownloadArgs) {
					pb = new ProcessBuilder(commandPath);
					pb.directory(new File(WORKING_DIR));
					if(scriptArgs != null) {
						pb.command().addAll(scriptArgs);	
					}
					// Secrets are masked before the command line is logged.
					String pbCommands = String.join("++", pb.command());
					// Every occurrence of the sync key and of a non-empty proxy password in the
					// joined command is replaced by a label before logging.
					pbCommands = ((syncKey != null) ? (pbCommands.replace(syncKey, "SYNCKEY")) : pbCommands);
					pbCommands = ((proxyPwd != null && !proxyPwd.isEmpty()) ? (pbCommands.replace(proxyPwd, "PROXYPWD")) : pbCommands);
					AMLog.logUpgradeDebug("[SWMgmtUtil] :: Before constructing the pb commands : " + pbCommands);
					AMLog.logUpgradeDebug("[SWMgmtUtil] :: Executing the pb commands : " + pbCommands);
					
					downloadProcess = pb.start();
				} else {
					AMLog.logUpgradeDebug("SWMgmtUtil | doSWDownloadCheck | Arguments security validation failed hence DOWNLOAD PROCESS will throw exception after it started and won't complete");
				}
			} catch (IOException e) {
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in executing download.bat script ", e);
			} catch (Exception e) {
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in executing download.bat script because of Invaild Arguments : Port -"+fileServerPort, e);
			}
			InputStream is = null;
			InputStream es = null;
			try {
				AMLog.logUpgradeDebug("[SWMgmtUtil] Download PROCESS Started\n\n");
				is = downloadProcess.getInputStream();
				es = downloadProcess.getErrorStream();	
				// Both streams are drained on their own threads so the child does not block on a
				// full pipe while waitFor waits.
				ReaderThread inpThread = new ReaderThread(is);
				ReaderThread errThread = new ReaderThread(es);
				inpThread.start();	
				errThread.start();
				downloadProcess.waitFor();
				AMLog.logUpgradeDebug("\n\n[SWMgmtUtil] Download PROCESS Completed");
			} catch (InterruptedException e1) {
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in reading download.bat  script output/error ", e1);
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.failed.messages")+" "+centralVersion;
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);		
			}catch(Exception e2) {
				AMLog.logUpgradeErr("[SWMgmtUtil] Problem in downloading PPM ", e2);
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.failed.messages")+" "+centralVersion;
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
			}
			
			String updateSWQuery = "";
			// The outcome is decided by the file on disk, not by the script's exit status: its
			// SHA-256 must equal the expected checksum and the keystore must load.
			File ppmFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.PATCHES_FOLDER, centralVersion + File.separator + centralPkgName);
			String latestChkSum = fileChecksum(ppmFile);
            // the keystore must be valid before the download is marked completed
            boolean isValidKeystore = SWMgmtUtil.isValidKeystore();
			
			// Both branches store the computed checksum and send a mail; the row becomes COMPLETED
			// on success and FAILED otherwise.
			if (centralChkSum.equals(latestChkSum) && isValidKeystore) {
				try{
					updateSWQuery = "update SWDetails set DOWNLOADSTATUS='COMPLETED', CHECKSUM=? where SERVERID=?";
					psQuery = AMConnectionPool.getPreparedStatement(updateSWQuery);
	 				psQuery.setString(1, latestChkSum);
	 				psQuery.setInt(2, Integer.parseInt(serverID));
	 	 			psQuery.executeUpdate();
				}finally {
					AMConnectionPool.closePreparedStatement(psQuery);
				}
				AMLog.logUpgradeDebug(FormatUtil.getString("am.download.success.messages")+" "+centralVersion);
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.success.messages")+" "+centralVersion;
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
			} else {
				updateSWQuery = "update SWDetails set DOWNLOADSTATUS='FAILED', CHECKSUM=? where SERVERID=?";
				try {
					psQuery = AMConnectionPool.getPreparedStatement(updateSWQuery);
					psQuery.setString(1, latestChkSum);
	 				psQuery.setInt(2, Integer.parseInt(serverID));
	 	 			psQuery.executeUpdate();
				}finally {
					AMConnectionPool.closePreparedStatement(psQuery);
				}
				AMLog.logUpgradeDebug("isValidKeystore :: " + isValidKeystore);
				AMLog.logUpgradeDebug(FormatUtil.getString("am.download.failed.checksum.message", new Object[] { centralVersion, latestChkSum, ppmname_with_location, centralChkSum }));
				int checkId = -10;
				String reason = FormatUtil.getString("am.download.failed.checksum.message", new Object[] { centralVersion, latestChkSum, ppmname_with_location, centralChkSum });
				Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
			}
		}
		
		// The first IN_PROGRESS call starts the timer; a later call more than 900000 ms after it
		// marks this host's in-progress row FAILED and clears the timer, so a start at 0 and a
		// call at 960000 fail it. The row is chosen by getServerID, not by the serverID argument.
		if("IN_PROGRESS".equals(status)) {
			if(download_start_time ==0){
				download_start_time = System.currentTimeMillis();
			} 
			else if(System.currentTimeMillis() - download_start_time > download_timeout) {
				// timeout happened.. lets mark it as FAILED.
				String updateDWSQuery = "update SWDetails set  DOWNLOADSTATUS='FAILED' WHERE DOWNLOADSTATUS='IN_PROGRESS' and SERVERID =" + getServerID();
				AMLog.logUpgradeInfo(updateDWSQuery);
				updateSWDetails(updateDWSQuery);
				download_start_time = 0;
			}
		}
		
		// Reset the SWDetails row of this serverID when its new version differs from the central version.
		if("COMPLETED".equals(status)) {
			String getDownloadedVersion = "select NEWVERSION from SWDetails  where SERVERID=?";
			LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
			Map<String, String> psQueryMap = new LinkedHashMap<>();
			psQueryMap.put("I", serverID);
			linkedlist.add(psQueryMap);
			// A row still naming another version is rebuilt for centralVersion with download and
			// upgrade NONE, and the equivalent UPDATE is also written with addUpdateQueryToFile.
			String downloadedVersion = getSingleDataFromDB(getDownloadedVersion,linkedlist);
			if(downloadedVersion !=null &&!downloadedVersion.equals(centralVersion)) {
				String cleanupSWDetails = "delete from SWDetails where SERVERID="+Integer.parseInt(serverID);
				updateSWDetails(cleanupSWDetails);
				
				String runningVersion = "";
				if(! (masRunningVersion == null || "".equalsIgnoreCase(masRunningVersion)) ) {
	    			runningVersion = masRunningVersion; 
	    		}
	    		else{
	    			runningVersion = getRunningBuildNumber();
	    		}
	 			String swDetailsQry = "insert into SWDetails (SERVERID, RUNNINGVERSION, NEWVERSION, CHECKSUM, DOWNLOADSTATUS, UPGRADESTATUS, PACKAGENAME, SYNCHSTATUS, BACKUPREQUIRED) values (?,?,?,'UNKNOWN','NONE','NONE',?,?,'false')";
	 			try {
	 				psQuery = AMConnectionPool.getPreparedStatement(swDetailsQry);
	 				psQuery.setInt(1, Integer.parseInt(serverID));
	 	 			psQuery.setInt(2, Integer.parseInt(runningVersion));
	 	 			psQuery.setInt(3, Integer.parseInt(centralVersion));
	 	 			psQuery.setString(4, centralPkgName);
	 	 			psQuery.setString(5, synchStatus);
	 	 			psQuery.executeUpdate();
	 			} finally {
	 				AMConnectionPool.closePreparedStatement(psQuery);
	 			}
				
				String updateSql = "update SWDetails SET RUNNINGVERSION="+Integer.parseInt(runningVersion)+",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+Integer.parseInt(centralVersion)+"' where SERVERID="+Integer.parseInt(serverID);
				EnterpriseUtil.addUpdateQueryToFile(updateSql);
				AMLog.logUpgradeDebug("Download status in Central is shown as COMPLETED, But Probe New Version and Centrals' running version are different. Hence resetting the Probe values using query "+updateSql);
			} 
		}
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
	}
    
    /**
     * Points the AM_SERVERID_IP row of serverID at the given address, or at this host's address
     * when null; no row is created if none exists.
     */
    public static void updateServeridIP(int serverID, String ipAddress) {
		AMLog.logUpgradeDebug("updateServeridIP : serverid :" + serverID + " ipaddress " + ipAddress);
    	PreparedStatement ps = null;
		try {
			String hostAddress = "";
			if (ipAddress == null) {
				try {
					hostAddress = InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
			} else {
				hostAddress = ipAddress;
			}
			String query = "update AM_SERVERID_IP set HOSTADDRESS=? where SERVERID=?";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setString(1, hostAddress);
			ps.setInt(2, serverID);
			ps.executeUpdate();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
    
    /**
     * Replaces any row for serverID with one holding the address (this host's when null) and the
     * role, returning serverID unchanged even when the insert fails.
     */
    public static Integer insertServeridIP(int serverID, String serverRole, String ipAddress) {
		AMLog.logUpgradeDebug("insertServeridIP : serverid :" + serverID + " ipaddress " + ipAddress+ " serverRole "+serverRole);
		PreparedStatement ps = null;
		try {
			String hostAddress = "";
			if (ipAddress == null) {
				try {
					hostAddress = InetAddress.getLocalHost().getHostAddress();
				} catch (UnknownHostException e1) {
					e1.printStackTrace();
				}
			} else {
				hostAddress = ipAddress;
			}
			
			try {
				String cleanupServerIdIP = "delete from AM_SERVERID_IP where SERVERID=?";
				ps = AMConnectionPool.getConnection().prepareStatement(cleanupServerIdIP);
				ps.setInt(1, serverID);
				ps.executeUpdate();
			} catch (Exception ex) {
				ex.printStackTrace();
			}finally {
				AMConnectionPool.closePreparedStatement(ps);
			}
			
			String query = "insert into AM_SERVERID_IP (SERVERID,HOSTADDRESS,SERVERROLE) values (?,?,?)";
			ps = AMConnectionPool.getConnection().prepareStatement(query);
			ps.setInt(1, serverID);
			ps.setString(2, hostAddress);
			ps.setString(3, serverRole);
			ps.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		}finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		AMLog.logUpgradeDebug("insertServeridIP : return serverid :" + serverID);
		return serverID;
	}
    
	/**
	 * Set just before the upgrade script is prepared and cleared only when no process starts; read
	 * at the top of doSWUpgradeCheck.
	 */
	private static Boolean isUpgradeInProgress = false;

	/**
	 * Synchronized, so only one upgrade check runs at a time; the isUpgradeInProgress flag also
	 * turns away later calls once a launch has begun. The flag goes back to false only when the
	 * upgrade script could not be started; after a started launch every later call returns at the
	 * check below.
	 */
	public static synchronized void doSWUpgradeCheck(String status, String centralVersion, String centralChkSum, String centralPkgName, String synchStatus,String serverID, boolean backupRequired) {
		if (isUpgradeInProgress) {
			AMLog.logUpgradeDebug("doSWUpgradeCheck :: Upgrade check already in progress, skipping this invocation for SERVERID=" + serverID);
			return;
		}
		int serverIDInt;
		long centralVersionNum;
		try {
			// A non-numeric serverID aborts the check.
			serverIDInt = Integer.parseInt(serverID);
			centralVersionNum = 0;
		} catch (Exception e) {
			e.printStackTrace(); return;
		}
		try {
			// A non-numeric version becomes 0 and is rejected below.
			centralVersionNum = Long.parseLong(centralVersion);
		} catch (Exception ignore) {
			centralVersionNum = 0;
		}
		// An invalid centralVersion must not reach the SWDetails update path.
		if(centralVersionNum <= 0) {
			AMLog.logUpgradeDebug("doSWUpgradeCheck :: Skipping — invalid centralVersion '" + centralVersion + "' for SERVERID=" + serverIDInt + " (would wipe SWDetails)");
			return;
		}
		String homeDir = System.getProperty("webnms.rootdir");
    	// Relative to the working directory, for example patches/17100/ followed by the package
    	// name.
    	String ppmname_with_location = "patches" + File.separator + centralVersion + File.separator + centralPkgName;
		File ppmFileFolder = new File(homeDir + File.separator + "patches");
		File ppmFile = new File(ppmname_with_location);
		// Without the package the row is reset to the running build with download and upgrade
		// NONE, the same SQL is queued with addUpdateQueryToFile, the patch is marked Upgrade
		// Failed and a mail is sent.
		if(!ppmFile.exists()){
			String runningVersion = "";
			if(! (masRunningVersion == null || "".equalsIgnoreCase(masRunningVersion)) ) {
    			runningVersion = masRunningVersion; 
    		}
    		else{
    			runningVersion = getRunningBuildNumber();
    		}
			String updateSql = "update SWDetails SET RUNNINGVERSION="+Integer.parseInt(runningVersion)+",DOWNLOADSTATUS='NONE',UPGRADESTATUS='NONE',CHECKSUM='UNKNOWN',NEWVERSION='"+Integer.parseInt(centralVersion)+"' where SERVERID="+serverIDInt;
			SWMgmtUtil.updateSWDetails(updateSql);
			EnterpriseUtil.addUpdateQueryToFile(updateSql);
			SWMgmtUtil.updatePatchStatus(Long.parseLong(centralVersion), PATCH_STATUS_UPGRADE_FAILED);
			AMLog.logUpgradeDebug("[UPGRADE] Following Package is not available in working/patches folder "+ppmname_with_location);
			int checkId = -10;
			String reason = FormatUtil.getString("am.upgrade.failed.ppm.messages");
			Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
			return;
		}

		// In failover mode the standby upgrades first: an active server whose standby is not yet
		// on centralVersion records STARTED for itself and its peer and waits.
		if( !HAMgmtUtil.isStandbyUpgraded(centralVersion)  && HAMgmtUtil.isCurrentActive()) {
			int peerServerID = SWMgmtUtil.getPeerServerID();
			String runningVersion = "";
			if( (! (masRunningVersion == null || "".equalsIgnoreCase(masRunningVersion)) ) ) {
    			runningVersion = masRunningVersion; 
    		}
    		else{
    			runningVersion = getRunningBuildNumber();
    		}
			
			// If the standby's upgrade is already recorded as started, the active returns without
			// touching any rows.
			if(HAMgmtUtil.isStandbyUpgradeInitiated(centralVersion)) {
				AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] SBY Upgrade already updated as STARTED in DB.. Now SBY might be in the process of upgrading.. So till it upgraded to latest Active just return");
				return;
			}
			
			// Text form of the update below, with quotes doubled, written to the update query file
			// after the prepared statement runs.
			String updateSqlLog = "update SWDetails SET RUNNINGVERSION="+Integer.parseInt(runningVersion)+",DOWNLOADSTATUS='COMPLETED',UPGRADESTATUS='STARTED',NEWVERSION='"+Integer.parseInt(centralVersion)+"',CHECKSUM='"+toSqlLiteral(centralChkSum)+"',PACKAGENAME='"+toSqlLiteral(centralPkgName)+"' "
					+ "where SERVERID in ("+serverIDInt+","+peerServerID+")";
			PreparedStatement psUpdateSql = null;
			try {
				String updatePs = "update SWDetails SET RUNNINGVERSION=?,DOWNLOADSTATUS='COMPLETED',UPGRADESTATUS='STARTED',NEWVERSION=?,CHECKSUM=?,PACKAGENAME=? "
						+ "where SERVERID in (?,?)";
				psUpdateSql = AMConnectionPool.getPreparedStatement(updatePs);
				psUpdateSql.setInt(1, Integer.parseInt(runningVersion));
				psUpdateSql.setInt(2, Integer.parseInt(centralVersion));
				psUpdateSql.setString(3, centralChkSum);
				psUpdateSql.setString(4, centralPkgName);
				psUpdateSql.setInt(5, serverIDInt);
				psUpdateSql.setInt(6, peerServerID);
				AMConnectionPool.executeUpdateStmt(psUpdateSql);
			} catch (Exception e) {
				e.printStackTrace();
			}finally {
				AMConnectionPool.closePreparedStatement(psUpdateSql);
			}
			EnterpriseUtil.addUpdateQueryToFile(updateSqlLog);
			SWMgmtUtil.updatePatchStatus(Long.parseLong(centralVersion), PATCH_STATUS_UPGRADE_IN_PROGRESS);
			AMLog.logUpgradeDebug("[UPGRADE] Since the system is in Failover Mode. Standby Upgradation should happen first. Please check why standby Upgrade is not happening for version "+ centralVersion);
			int checkId = -10;
			String reason = FormatUtil.getString("am.upgrade.failed.standby.messages");
			Constants.sendMonitorErrorMail(reason, checkId, null, null, reason);
			// Only a live failover server makes the active wait; if it is down the active goes on
			// to upgrade itself.
			if( HAMgmtUtil.isFailoverServerAlive() ) {
				AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] Failover is  alive. Hence upgrade will happen for Active server once SBY upgraded to Latest");
				return;
			} else {
				AMLog.logUpgradeDebug("[CONCURRENT_UPGRADE] Current Active Server upgrade is starting now");
			}
		}
		// Set before the wrapper-service path, which leaves it true because that path ends the JVM
		// through restartService.
		isUpgradeInProgress = true;
		// Windows is detected by the os.name prefix, capitalized or not.
		boolean isWindows = System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows");
		String[] commandPath = null;
		if (isWindows) {
			commandPath = new String[] { System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe" };
		} else {
			commandPath = new String[] { "/bin/sh" };
		}

		List<String> scriptArgs = new ArrayList<String>();
		String easyUpgradeBat = "";
		if (isWindows) {
			easyUpgradeBat = "bin" + File.separator + "APMEasyUpgrade.bat";
			scriptArgs.add("/C");
		} else {
			easyUpgradeBat = WORKING_DIR + File.separator + "bin" + File.separator + "APMEasyUpgrade.sh";
		}
		scriptArgs.add(easyUpgradeBat);
		// On Windows the relative PPM path is passed; elsewhere its canonical path, or nothing
		// when canonicalization fails.
		if (isWindows) {
			scriptArgs.add(ppmname_with_location);
		} else {
			try {
				scriptArgs.add(new File(ppmname_with_location).getCanonicalPath());
			} catch (IOException e) {
				AMLog.logUpgradeDebug("SWMgmtUtil | doSWUpgradeCheck | PPM File Location Error : " + e.getMessage());
				e.printStackTrace();
			}
		}
		AMLog.logUpgradeDebug("SWMgmtUtil | doSWUpgradeCheck | PPM File Location : " + ppmname_with_location);
		
		try{
			// An empty marker file is created under nmshome before the script starts; an existing
			// file is left as it is.
			File f = new File(nmshome + File.separator + "EC_Upgrade_Key.properties");
			f.createNewFile();
			AMLog.logUpgradeDebug("[UPGRADE]Upgrade cmd ================ EC_Upgrade_Key.properties file is created");
		}catch(Exception e){
			e.printStackTrace();	
			AMLog.logUpgradeDebug("[UPGRADE]- Error while creating the file EC_Upgrade_Key.properties | Error :"+e.getMessage());
		}
		Process upgradeProcess = null;
		WrapperProcess p = null; //Wrapper Service
		InputStream is = null;
		InputStream es = null;
		
		boolean isLinuxWrapperService = false;
		// Service mode applies only off Windows, with am.server.wrapper set to true and the JVM
		// launched as a wrapper service.
		if (!isWindows && "true".equals(System.getProperty("am.server.wrapper")) && (WrapperManager.isLaunchedAsService())) {
			isLinuxWrapperService = true;
		}

		AMLog.logUpgradeDebug("[UPGRADE] isLinuxWrapperService : " + isLinuxWrapperService);
		if(isLinuxWrapperService) {  
			// The wrapper path hands over the PPM path through working/ppmname.txt and restarts
			// instead of running the script; restartService(false) ends the JVM with exit code
			// 100, or 110 on pgsql.
			File file = new File(homeDir + File.separator + ".." + File.separator + "working" + File.separator + "ppmname.txt");			
			AMLog.logUpgradeDebug("SWMgmtUtil :: ppmname_with_location for LinuxWrapperService easy upgrade :: " + ppmname_with_location + ", ppmname.txt : " + file.getAbsolutePath());
			
			try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
				output.write(ppmname_with_location);
			} catch (IOException e) {
				e.printStackTrace();
			}

			// Execute the restartService, only for linux wrapper service instances.
			AMLog.logUpgradeDebug("SWMgmtUtil :: Restarting Linux wrapper service.");
			SWMgmtUtil.restartService(false);
			return;
		}

		try 
		{
			// The version must parse as a number before it is passed to the script.
			AMSecurityUtil.parseLong(centralVersion);
			// The canonical path is compared with the canonical patches folder, so relative
			// segments cannot place the PPM outside it.
			String ppmFileCanonicalPath = new File(ppmname_with_location).getCanonicalPath();
			// The PPM must resolve inside the patches folder.
			if(ppmFileCanonicalPath.startsWith(ppmFileFolder.getCanonicalPath())) {
				ProcessBuilder pb = new ProcessBuilder(commandPath);
				pb.directory(new File(WORKING_DIR));
				if(scriptArgs != null) {
					pb.command().addAll(scriptArgs);	
				}
				upgradeProcess = pb.start(); 
			}
			else {
					AMLog.logUpgradeDebug("SWMgmtUtil | doSWUpgradeCheck | Arguments security validation failed hence DOWNLOAD PROCESS will throw exception after it started and won't complete");
			}
		} catch (IOException e) {
			AMLog.logUpgradeErr("[UPGRADE] Problem in executing Upgrade Process script ", e);
		} catch (Exception e) {
			AMLog.logUpgradeErr("[UPGRADE] Problem in executing Upgrade Process script because of Invaild Arguments : Central Version -"+centralVersion, e);
		}
		
		// No process means no shutdown: the flag is cleared so a later call can try again.
		if (upgradeProcess == null) {
			AMLog.logUpgradeDebug("[UPGRADE] Upgrade Process was not started, hence Applications Manager will not be shut down");
			isUpgradeInProgress = false;
			return;
		}
		try {
			AMLog.logUpgradeDebug("Shuting Down Applications Manager through the shutDownNMSServer");
			AMErrorPage.writeShutdownInfoAction("Shutting Down Applications Manager through EasyUpgradeCheck"); //NO I18N
			// The server is shut down after the script starts; the script's streams are then
			// drained and the call waits for it to finish.
			ShutDownAPIImpl.getInstance().shutDownNMSServer(true);
			AMLog.logUpgradeDebug("[UPGRADE] waitFor Started\n\n");
			if(isLinuxWrapperService && p != null) {
				is = p.getInputStream();
				es = p.getErrorStream();
			} else {
				is = upgradeProcess.getInputStream();
				es = upgradeProcess.getErrorStream();
			}
			ReaderThread inpThread = new ReaderThread(is);
			ReaderThread errThread = new ReaderThread(es);
			inpThread.start();	
			errThread.start();
			upgradeProcess.waitFor();
			AMLog.logUpgradeDebug("\n\n[UPGRADE] waitFor Completed");
		} catch (InterruptedException e1) {
			AMLog.logUpgradeErr("[UPGRADE] Problem in reading Upgrade Process output/error ", e1);
		} catch (RuntimeException e) {
			e.printStackTrace();
			AMLog.logUpgradeErr("[UPGRADE] Problem in shutdown the Applications Manager ", e);
		} catch (Exception e)
		{
			e.printStackTrace();
			AMLog.logUpgradeErr("[UPGRADE] Problem in Upgrading the Applications Manager ", e);
		}
	}

	

	/**
	 * Runs a raw SQL statement; SQL errors are printed and not rethrown.
	 */
	public static void updateSWDetails(String query) {
		try {
			AMConnectionPool.executeUpdateStmt(query);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	
	public static void restartService() {
		restartService(false);
	}
	
	/**
	 * Windows runs bin/APMRestart.bat under the root dir through cmd /C, passing renameLogs, and
	 * waits for it. Other systems write an exit code to logs/exitcode.txt and end the JVM with
	 * that code.
	 */
	public static void restartService(Boolean renameLogs) {
		boolean iswindows = System.getProperty("os.name").toLowerCase().contains("windows");
		String[] commandPath = null;
		if (iswindows) {
			commandPath = new String[] { System.getenv("SystemRoot") + File.separator + "System32" + File.separator + "cmd.exe" };
		} else {
			commandPath = new String[] { "/bin/sh" };
		}
		List<String> scriptArgs = new ArrayList<String>();
		AMLog.debug("SWMgmtUtil :: restartService :: Restarting the Applications Manager :: Rename Logs value :: " + renameLogs);

		String restartBat = "";
		if (iswindows) {
			restartBat = "\"" + new File(System.getProperty("webnms.rootdir") + File.separator + "bin" + File.separator + "APMRestart.bat").getAbsolutePath() + "\"";
			scriptArgs.add("/C");
			scriptArgs.add(restartBat);
			scriptArgs.add("" + renameLogs);
			Process shutDownProcess = null;
			try {
				ProcessBuilder pb = new ProcessBuilder(commandPath);
				if (scriptArgs != null) {
					pb.command().addAll(scriptArgs);
				}
				shutDownProcess = pb.start();
				shutDownProcess.waitFor();
			} catch (Exception e) {
				AMLog.debug("SWMgmtUtil :: restartService :: OS Type :: windows :: Exception while Restarting the Applications Manager :: " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			try {
				// Exit codes: 100 plain, 200 with renamed logs, 110 on pgsql, 210 on pgsql with
				// renamed logs; for example pgsql with renameLogs true gives 210.
				int exitCode = 100;
				String dbtype = System.getProperty("am.dbserver.type");
				
				if ("pgsql".equalsIgnoreCase(dbtype) && !renameLogs) {
					exitCode = 110;
				} else if ("pgsql".equalsIgnoreCase(dbtype) && renameLogs) {
					exitCode = 210;
				} else if (renameLogs) {
					exitCode = 200;
				}
				// The code is written to the file first, since System.exit does not return.
				SWMgmtUtil.writeExitCode(exitCode);
				System.exit(exitCode);
			} catch (Exception ex) {
				AMLog.debug("SWMgmtUtil :: restartService :: OS Type :: Linux/MacOS :: Exception while Restarting the Applications Manager :: " + ex.getMessage());
				ex.printStackTrace();
			}
		}
	}
	
	private static void writeExitCode(int exitCode) { 
	    String homeDir = System.getProperty("webnms.rootdir"); 
	    // The file is one level above the root dir, in logs, and is overwritten on each call.
	    File file = new File(homeDir + File.separator + ".." + File.separator + "logs" +File.separator + "exitcode.txt"); 
	    try (BufferedWriter output = new BufferedWriter(new FileWriter(file))) {
	        output.write(String.valueOf(exitCode)); 
	        AMLog.debug("SWMgmtUtil :: writeExitCode :: OS Type :: Linux/MacOS :: " + exitCode);
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	}
	
	/**
	 * True when the site's latest build is non-zero and greater than the running build; site 17200
	 * over running 17100 gives true, and 0 gives false.
	 */
	public static boolean showLatestVersion() {
		boolean toRet = false;
		int versionInWebSite = Integer.parseInt(SWMgmtUtil.getLatestVersionFromWebSite());
		int runningVersion = Integer.parseInt(SWMgmtUtil.getRunningBuildNumber());
		if(versionInWebSite !=0 && versionInWebSite > runningVersion) {
			toRet = true;
		}
		return toRet;
	}
	/**
	 * Same test with the compatible build, always false on a managed server.
	 */
	public static boolean showCompatibleLatestVersion() {
		boolean toRet = false;
		int versionInWebSite = Integer.parseInt(SWMgmtUtil.getCompatibleLatestVersionFromWebSite());
		int runningVersion = Integer.parseInt(SWMgmtUtil.getRunningBuildNumber());
		if(EnterpriseUtil.isManagedServer() == false && versionInWebSite !=0 && versionInWebSite > runningVersion) {
			toRet = true;
		}
		return toRet;
	}
	
	
	/**
	 * Writes this server's SERVERID=RUNNINGVERSION pair, for example 2=17100, to
	 * conf/buildInfo.properties under the working dir, replacing the file; with no row the file
	 * holds only the header lines.
	 */
	public static void writeDownMASSWInfo() {
		FileOutputStream fos = null;
		ResultSet rs1 = null;
		
		try {
			String buildInfoFile = home + File.separator + "conf" + File.separator + "buildInfo.properties";
			String masSWQuery = "Select SERVERID,RUNNINGVERSION from SWDetails where SERVERID=" + SWMgmtUtil.getServerID();
			Properties swVersionProps = new Properties();
			rs1 = AMConnectionPool.executeQueryStmt(masSWQuery);
			while (rs1.next()) {
				String serverid = rs1.getString(1);
				String runningVersion = rs1.getString(2);
				swVersionProps.setProperty(serverid, runningVersion);
			}
			
			fos = new FileOutputStream(new File(buildInfoFile));
			swVersionProps.store(fos, "SWVersions");
			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				AMConnectionPool.closeStatement(rs1);
				if (fos!= null) {
					fos.close();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}	
	
	
	/**
	 * Resolves the message key through FormatUtil and mails the text as both reason fields with
	 * check id -10.
	 */
	public static void sendMailToAdmin(String message) {
		int chkId = -10;
		String rsn = FormatUtil.getString(message);
		Constants.sendMonitorErrorMail(rsn, chkId, null, null, rsn);
	}
	
	
	public static String getSingleDataFromDB(String query, LinkedList<Map<String, String>> queryMap){
		String data = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		int i = 1;
		try {
			ps = AMConnectionPool.getPreparedStatement(query);
			if(queryMap != null){
				for(int j=0;j<queryMap.size();j++){
					Map<String,String> myMap = queryMap.get(j);
					for(Map.Entry<String,String> entrySet : myMap.entrySet()){
						if(entrySet.getKey().equalsIgnoreCase("I")){
							ps.setInt(i, Integer.parseInt(entrySet.getValue()));
						}else if(entrySet.getKey().equalsIgnoreCase("S")){
							ps.setString(i, entrySet.getValue());
						}else if(entrySet.getKey().equalsIgnoreCase("L")){
							ps.setLong(i, Long.parseLong(entrySet.getValue()));
						}else if(entrySet.getKey().equalsIgnoreCase("B")){
							ps.setBoolean(i, Boolean.parseBoolean(entrySet.getValue()));
						}
						// The index advances for every entry, unknown keys included, so positions
						// follow list order; a map with several entries binds several parameters
						// in its own iteration order.
						i++;
					}
				}
			}
			rs = ps.executeQuery();	
			if (rs.next()) {
				data = rs.getString(1);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeStatement(rs);
			AMConnectionPool.closePreparedStatement(ps);
		}
		return data;
	}
	
	public static void enableorDisableEasyUpgrade(boolean value) {
		AppManagerUtil.enableorDisableGlobalConfigSetting("easyUpgrade", value);
	}
	
	/**
	 * Copies the PPM named in ../Patch/specs.xml into patches/<build> under the root dir when that
	 * build is not older than the running one.
	 */
	public static void copyPPMFileToPatchesFolder() {
	
		long runningVersion = Long.parseLong(SWMgmtUtil.getRunningBuildNumber());
		long buildNoInPatchFolder = 0;
		String packageName = null;
		String specsXML = ".." + File.separator + "Patch" + File.separator + "specs.xml";
		
		File f = new File(specsXML);
		AMLog.debug("copyPPMFileToPatchesFolder : runningVersion "+runningVersion);
		if(f.exists() && !f.isDirectory()) {
			DocumentBuilder builder = null;
			File oldWebFileName = null;
			try {
				oldWebFileName = new File(specsXML.trim());
				AMLog.debug(oldWebFileName);
				builder = SecurityUtil.getDocumentBuilder();
				
				AMLog.debug(builder);
				Document root = builder.parse(oldWebFileName);
				if(root!=null){
					// When several VERSION elements exist, the last one is used.
					Node discoveryNode = root.getElementsByTagName("VERSION").item(root.getElementsByTagName("VERSION").getLength()-1);
				if (discoveryNode != null) {
					NamedNodeMap attributeList = discoveryNode.getAttributes();
					// The build is the third space-separated word of Description, so a Description
					// of "a b 17200" gives 17200.
					buildNoInPatchFolder = Long.parseLong(attributeList.getNamedItem("Description").getNodeValue().split(" ")[2]);
					packageName = attributeList.getNamedItem("PatchName").getNodeValue();
				
					AMLog.debug("copyPPMFileToPatchesFolder : buildNoInPatchFolder "+buildNoInPatchFolder+"runningVersion "+runningVersion+ " package name "+packageName);
				
					// Equal builds are copied too, so the running build's own package is placed if
					// absent.
					if(buildNoInPatchFolder >= runningVersion) {
						String homeDir = System.getProperty("webnms.rootdir");
						String ppmLocation = homeDir + File.separator + "patches" + File.separator + buildNoInPatchFolder;
						String sourcePPMFile = ".." + File.separator + "Patch" + File.separator + packageName;
						File ppm = new File(ppmLocation);
						if (!ppm.exists()) {
							ppm.mkdir();
						}
						// Copying needs the folder to resolve under <root>/patches and the source
						// name not to contain quick_fix.
						if(ppm.getCanonicalPath().startsWith(System.getProperty("webnms.rootdir")+File.separator+"patches") && !sourcePPMFile.contains("quick_fix")) {
							FileUtils.copyFileToDirectory(new File(sourcePPMFile), ppm);
							AMLog.debug("copyPPMFileToPatchesFolder :successfully copied the latest ppm file - "+ packageName);
						}
					}
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
				AMLog.debug("copyPPMFileToPatchesFolder : buildNoInPatchFolder "+buildNoInPatchFolder+"runningVersion "+runningVersion+ " package name "+packageName+ " Error "+e.getMessage());
			}
		}
	}
	
	/**
	 * Returns 0 when the server has no row or the value does not parse.
	 */
	public static long getRunningVersion(int serverId){
		long managedRunningVersion = 0 ;
		String query = "select RUNNINGVERSION from SWDetails where SERVERID=?";
		LinkedList<Map<String, String>> linkedlist = new LinkedList<Map<String, String>>();
		Map<String, String> psQueryMap = new LinkedHashMap<>();
		psQueryMap.put("I", String.valueOf(serverId));
		linkedlist.add(psQueryMap);
		try{
			String runningVersion = SWMgmtUtil.getSingleDataFromDB(query,linkedlist);
			if(runningVersion == null || runningVersion.isEmpty()){
				return 0;
			} else {
				managedRunningVersion = Long.parseLong(runningVersion);
			}
		} catch(Exception e){
			AMLog.debug("Error while fetching the running version of the Managed Server : " + e.getMessage());
			e.printStackTrace();
		}
        return managedRunningVersion;
    }

    /**
     * Validates that calvodex.keystore and um_instance.config exist, are not empty,
     * and that the keystore loads with the password from um_instance.config.
     */
	public static boolean isValidKeystore() {
		try {
            File keystoreFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.USER_HOME_CONF, "calvodex.keystore");
            File umConfigFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.USER_HOME_CONF, "um_instance.config");
            
            // Both files must exist and be non-empty; otherwise their paths, existence and lengths
            // are logged and false returned.
            if (keystoreFile.exists() && umConfigFile.exists() && keystoreFile.length() != 0 && umConfigFile.length() != 0) {
                try (FileInputStream fis = new FileInputStream(keystoreFile)) {
                    com.adventnet.tools.update.installer.InstanceConfig instanceConfig = com.adventnet.tools.update.installer.InstanceConfig.read(umConfigFile.getCanonicalPath());
                    if (instanceConfig == null) {
                        return false;
                    }
                    String keystorePassword = instanceConfig.getKeyStorePassword();
                    if (keystorePassword == null || keystorePassword.isEmpty()) {
                        AMLog.debug("isValidKeystore : Keystore password is null or empty in um_instance.config");
                        return false;
                    }
                    KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
                    // load throws when the stream is not a keystore of the default type or the
                    // password does not match, and the inner catch then returns false.
                    keystore.load(fis, keystorePassword.toCharArray());
                    return true;
                } catch (Exception e) {
                    AMLog.debug("isValidKeystore : Exception while loading the keystore file : " + e.getMessage());
                    return false;
                }
            }
            AMLog.debug("isValidKeystore : calvodex.keystore or um_instance.config is missing or empty. keystoreFile=["
                    + keystoreFile.getAbsolutePath() + "] exists=" + keystoreFile.exists() + " length=" + keystoreFile.length()
                    + " | umConfigFile=[" + umConfigFile.getAbsolutePath() + "] exists=" + umConfigFile.exists() + " length=" + umConfigFile.length());
            return false;
		} catch(Exception e) {
            AMLog.debug("isValidKeystore : Exception while validating keystore : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Doubles each single quote, a'b becoming a''b, for SQL text that is only written to the
	 * update query file.
	 */
	private static String toSqlLiteral(String value) {
	  return value == null ? null : value.replace("'", "''");
	}

	/**
	 * A permitted prefix followed by /pkg.ppm passes, while the same prefix followed by
	 * .other.example fails, because the next character must be a slash.
	 */
	private static boolean isAllowedDownloadUrl(String url) {
	  // the allowed host must end right after the prefix
	  return url != null && 
	         ALLOWED_DOWNLOAD_DOMAINS.stream()
	           .anyMatch(domain -> url.equals(domain) || url.startsWith(domain + "/"));
	}

	/**
     * Updates the status of a patch in the DB
     * @param patchVersion the patch build version
     * @param status The status to be updated
     */
    public static void updatePatchStatus(long patchVersion, String status)
    {
        logger.log(Level.INFO, "SWMgmtUtil.updatePatchStatus() :: Going to update patch status to '"+status+"' for patch version : "+patchVersion);
        PreparedStatement ps = null;
        ResultSet rs = null;
        // Completion also sets IS_PPM_APPLIED, which moves the version to the third parameter.
        boolean isUpgradeCompleted = PATCH_STATUS_UPGRADE_COMPLETED.equalsIgnoreCase(status);

        String query = isUpgradeCompleted
            ? "UPDATE " + AM_EMERGENCY_PATCH_DETAILS_TABLE + " SET STATUS = ?, IS_PPM_APPLIED = ? WHERE PATCH_VERSION = ?"
            : "UPDATE " + AM_EMERGENCY_PATCH_DETAILS_TABLE + " SET STATUS = ? WHERE PATCH_VERSION = ?";

        try
        {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setString(1, status);

            if (isUpgradeCompleted) {
                ps.setBoolean(2, true);
                ps.setLong(3, patchVersion);
            } else {
                ps.setLong(2, patchVersion);
            }

            int modifiedRows = AMConnectionPool.executeUpdateStmt(ps);

            // Only when some row changed is its PATCH_ID looked up and an audit entry written.
            if(modifiedRows > 0){
                AMLog.debug("SWMgmtUtil.updatePatchStatus() :: Patch status updated successfully");

                String selectQuery = "SELECT PATCH_ID FROM " + AM_EMERGENCY_PATCH_DETAILS_TABLE + " WHERE PATCH_VERSION = ?";
                ps = AMConnectionPool.getPreparedStatement(selectQuery);
                ps.setLong(1, patchVersion);
                rs = AMConnectionPool.executeQuery(ps);
                if(rs.next()) {
                    long patchID = rs.getLong("PATCH_ID");
                    addEntryToAuditTable(patchID, "Status Update", "Patch (Version "+patchVersion+") status updated to "+status);
                }
            }

            // On completion the patches folder one level above the root dir is emptied, whether or
            // not a row matched.
            if( isUpgradeCompleted ) {
                deleteDirectoryContents(new File(System.getProperty("webnms.rootdir") + File.separator + ".." + File.separator + "patches"));
            }
        }
        catch(Exception e)
        {
            // Errors are logged and swallowed; callers get no signal of failure.
            logger.log(Level.SEVERE, "SWMgmtUtil.updatePatchStatus() :: Exception while updating patch status in DB. " + e.getMessage());
            return;
        }finally{
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    
    /**
     * Inserts an entry into the audit table for patch operations
     * @param patchID The patch ID (nullable for operations without patch context)
     * @param operation The operation performed (e.g., "Status Update")
     * @param message Additional details about the operation
     */
    public synchronized static boolean addEntryToAuditTable(Long patchID, String operation, String message)
    {
    	// Managed servers write no audit rows and report false.
    	if (com.adventnet.appmanager.util.EnterpriseUtil.isManagedServer()) {
    	    logger.log(Level.INFO, "SWMgmtUtil.addEntryToAuditTable() :: Skipping audit for secondary server or probe server.");
    	    return false;
    	}

    	boolean isSuccess = false;
        PreparedStatement ps = null;
        String username = MyThreadLocal.getUserName();
        
        logger.log(Level.INFO,"SWMgmtUtil.addEntryToAuditTable() :: username= "+username+" :: patchID="+patchID+" :: operation="+operation+" :: message= "+message);
        
        try
        {
            String insertQuery = "INSERT INTO " + AM_EMERGENCY_PATCH_AUDIT_TABLE + "(USERNAME, PATCH_ID, OPERATION, MESSAGE, TIME) VALUES (?, ?, ?, ?, ?)";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            
            // Set username (manual or system)
            ps.setString(1, (username != null) && !username.isEmpty() ? username : "System Operation");
            
            // Handle Long patchID
            boolean hasPatchID = (patchID != null) && (patchID != -1);
            // A null or -1 id is stored as SQL NULL of type BIGINT; any other value is stored as
            // given.
            if(hasPatchID){
            	ps.setLong(2, patchID);
            } else{
           	 	ps.setNull(2, Types.BIGINT);
            }
            
            ps.setString(3, operation);
            ps.setString(4, message);
            // TIME holds epoch milliseconds.
            ps.setLong(5, System.currentTimeMillis());
            
            int rows = AMConnectionPool.executeUpdateStmt(ps);
            // Success means at least one row was inserted.
            isSuccess = rows > 0;
            logger.log(Level.INFO, "SWMgmtUtil.addEntryToAuditTable() :: Audit added successfully for " + operation);
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "SWMgmtUtil.addEntryToAuditTable() :: Exception while inserting audit entry : " + e.getMessage());
            e.printStackTrace();
        }
        finally
        {
            AMConnectionPool.closePreparedStatement(ps);
        }
        return isSuccess;
    }
    
    /**
     * Deletes the contents of a directory
     * @param directory The directory whose contents are to be deleted
     */
    private static void deleteDirectoryContents(File directory)
	{
    	// Empties the directory depth first, deleting each subdirectory after its contents; the
    	// directory itself is kept, and failed deletes are logged without stopping the loop.
    	Logger logger = Logger.getLogger("DeltaAgent");
		try {
	        if (!directory.exists() || !directory.isDirectory()) {
	            logger.log(Level.INFO, "SWMgmtUtil.deleteDirectoryContents() :: Patches directory does not exist or is not a directory: " + directory.getAbsolutePath());
	            return;
	        }

	        File[] entries = directory.listFiles();
	        if (entries == null) {
	            logger.log(Level.INFO, "SWMgmtUtil.deleteDirectoryContents() :: Unable to list files in directory: " + directory.getAbsolutePath());
	            return;
	        }

	        for (File entry : entries) {
	            if (entry.isDirectory()) {
	                deleteDirectoryContents(entry);
	                if (!entry.delete()) {
		                logger.log(Level.INFO, "SWMgmtUtil.deleteDirectoryContents() :: Failed to delete directory: " + entry.getAbsolutePath());
	                }
	            } else {
	                if (!entry.delete()) {
		                logger.log(Level.INFO, "SWMgmtUtil.deleteDirectoryContents() :: Failed to delete file: " + entry.getAbsolutePath());
	                }
	            }
	        }
		} catch (Exception e) {
			logger.log(Level.SEVERE, "SWMgmtUtil.deleteDirectoryContents() :: Exception while deleting directory contents: " + e.getMessage());
			e.printStackTrace();
		}
	}
}
