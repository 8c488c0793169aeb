/*
 * Gathers helper routines for web monitoring agents of two modules, RUM and EUM. They check agent
 * versions against per-monitor minimums, look up and write agent rows, turn numeric status codes
 * into labels, and issue and check time-based one-time tokens. They also build agent download
 * links and install-script values. Most members are static and go straight to the connection pool;
 * only getAgentCount uses the agentType set by the constructor. getIncompatibleAgentsForMonitor
 * reads versions from the database and passes each to isAgentCompatibleForMonitor, so both apply
 * the same version rule.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.APMMultiFactorAuthUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.AttributesGlobalCache;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.IPHandler;
import com.calvodex.appmanager.download.ExternalDownload;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WEBAgentUtil {

	public static final String ADMIN_MAPPING_FAILED = "AGENT MAPPING NOT ALLOWED TO ENTERPRISE ADMIN";
	public static final String INVALID_KEY = "INVALID KEY";
	public static final String INCOMPATIBLE_VERSION = "INCOMPATIBLE VERSION";
	public static final String INCOMPATIBLE_EDITION = "INCOMPATIBLE EDITION";
	public static final String LICENSE_ERROR		= "ADDON NOT PRESENT License Error";
	public static final String LICENSE_LIMIT_EXCEED_ERROR = "ALLOWED AGENT COUNT EXCEEDED";
	public static final String AGENT_HIGHER_VERSION = "AGENTVERSION_HIGHER";
	public static final String AGENT_MAPPING_FAILED = "AGENT MAPPING FAILED";
	public static final String AGENT_NOT_FOUND 		= "AGENT NOT FOUND";
	public static final String INTERAL_ERROR 		= "INTERNAL ERROR";
	public static final int    AGENT_UP             = 0;
	public static final int    AGENT_DOWN           = 1;
	public static final int    AGENT_MAIL_SENT      = 2;
	public static final String AGENT_RESULT         = "RESULT";
	public static final String AGENT_DATA           = "DATA";
	public static final String AGENT_ID             = "AGENTID";
	public static final String AGENT_MESSAGE 		= "MESSAGE";
	public static final String COLLECT_METRACK_DATA = "COLLECTMETRACKDATA";
	public static final String DATA_METRICS_LIMIT 	= "METRICSLIMIT";
	public static final String SUCCESSFUL = "SUCCESSFUL";
	public static final String FAILED = "FAILED";

	public static final String IS_MOBILEAPM_MONITOR_PRESENT = "isMobileAPMMonitorPresent";
	public static final String RUM_COLLECT_USAGE_STATISTICS = "rumUsageStatistics";
	public static final String EUM_COLLECT_USAGE_STATISTICS = "eumUsageStatistics";

	/**
	 * Filled on the first call to getEUMMonitorsAvailabilityIDs and returned as is afterward,
	 * because later calls see a non-null set and skip the fill.
	 */
	private static HashSet<Long> eumAvailabilityIDs = null;

	/**
	 * Table names accepted by isAgentPresentinDB and getMaxAgentID. Any other name makes them
	 * return their default without querying, which matters because the name is joined into the SQL
	 * text.
	 */
	private static List<String> agentTables = new ArrayList<>(Arrays.asList("AM_RBMAGENTDATA", "EUMAGENT_METRACKDATA", "AM_RUMAGENTDATA", "RUMAGENT_METRACKDATA"));

	private static final String ARCHIVES_LINK = "https://archives.vendor.example/applications_manager/param1/";

	/**
	 * Maps a monitor type to the lowest agent version it supports, as {major, minor}; types absent
	 * from the map have no requirement.
	 */
	private static final Map<String, int[]> MONITOR_MIN_AGENT_VERSION = new HashMap<>();
	static {
		MONITOR_MIN_AGENT_VERSION.put("ISPLatency", new int[]{22, 21});
	}

	/**
	 * Compares only the first two dot-separated numbers of the version. With minimum 22.21, '23.0'
	 * passes on major, '22.21.5' passes because major is equal and minor 21 >= 21, and '22.20'
	 * fails. A null or blank version, a version with no dot, or a non-numeric part is reported as
	 * incompatible; the last two throw inside the try.
	 */
	public static boolean isAgentCompatibleForMonitor(String monitorType, String agentVersion) {
		int[] minVersion = MONITOR_MIN_AGENT_VERSION.get(monitorType);
		if (minVersion == null) {
			return true;
		}
		if (agentVersion == null || agentVersion.trim().isEmpty()) {
			return false;
		}
		try {
			String[] parts = agentVersion.trim().split("\\.");
			int major = Integer.parseInt(parts[0]);
			int minor = Integer.parseInt(parts[1]);
			if (major > minVersion[0]) {
				return true;
			}
			if (major == minVersion[0] && minor >= minVersion[1]) {
				return true;
			}
			return false;
		} catch (Exception e) {
			AMLog.debug("WEBAgentUtil :: isAgentCompatibleForMonitor() :: Failed to parse agent version: " + agentVersion);
			return false;
		}
	}

	/**
	 * Gives the minimum as 'major.minor', for example '22.21' for ISPLatency, or null when the
	 * type has no minimum.
	 */
	public static String getMinAgentVersionForMonitor(String monitorType) {
		int[] minVersion = MONITOR_MIN_AGENT_VERSION.get(monitorType);
		return minVersion == null ? null : minVersion[0] + "." + minVersion[1];
	}

	/**
	 * Returns the IDs of the given agents whose stored version fails the monitor's minimum. Agents
	 * with no row in AM_RBMAGENTDATA are not reported. Any error, such as a non-numeric ID, is
	 * logged and ends the lookup with whatever was collected so far, so an empty list can mean all
	 * agents are compatible or that the lookup failed.
	 */
	public static List<String> getIncompatibleAgentsForMonitor(String monitorType, String[] agentIds) {
		List<String> incompatible = new ArrayList<>();
		if (agentIds == null || agentIds.length == 0 || !MONITOR_MIN_AGENT_VERSION.containsKey(monitorType)) {
			return incompatible;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// Builds one placeholder per ID, so three IDs give '?,?,?' and the values are bound
			// instead of spliced into the SQL.
			StringBuilder inClause = new StringBuilder("?");
			for (int i = 1; i < agentIds.length; i++) {
				inClause.append(",?");
			}
			ps = AMConnectionPool.getPreparedStatement("SELECT AGENTID, AGENTVERSION FROM AM_RBMAGENTDATA WHERE AGENTID IN (" + inClause + ")");
			for (int i = 0; i < agentIds.length; i++) {
				ps.setLong(i + 1, Long.parseLong(agentIds[i].trim()));
			}
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String version = rs.getString("AGENTVERSION");
				if (!isAgentCompatibleForMonitor(monitorType, version)) {
					incompatible.add(rs.getString("AGENTID"));
				}
			}
		} catch (Exception e) {
			AMLog.debug("WEBAgentUtil :: getIncompatibleAgentsForMonitor() :: Error querying agent versions :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return incompatible;
	}

	/**
	 * Read by getAgentCount: 'RUM' selects the RUM list query, and any other value, including
	 * null, selects the EUM one.
	 */
	public String agentType;
	
	public WEBAgentUtil(String agentType){
		this.agentType = agentType;		
	}

	/**
	 * Counts the rows returned by the module's agent list query.
	 */
	public int getAgentCount() {
		String query = RUM.AGENT_LIST_QUERY.getValue();
		if(!"RUM".equals(agentType)) {
			query = EUM.AGENT_LIST_QUERY.getValue();
		}
		return DBUtil.getRows(query).size();
	}
	
	/**
	 * Returns true when a row with the agent ID exists in the named table. It returns false if the
	 * table is not in agentTables, if the ID is not numeric, or if the query fails.
	 */
	public static boolean isAgentPresentinDB(String agentId, String tableName) {
		boolean toReturn = false;
		if(agentTables.contains(tableName)) {
			PreparedStatement ps = null;
	        ResultSet rs = null;
	        try {
	        	ps = AMConnectionPool.getPreparedStatement("SELECT AGENTID FROM " + tableName + " WHERE AGENTID=?");
	        	ps.setLong(1, Long.parseLong(agentId));
	        	rs = AMConnectionPool.executeQuery(ps);
	        	if(rs.next()) {
	        		toReturn = true;
	        	}
	        }catch (Exception e) {
	        	AMLog.debug("WEBAgentUtil :: isAgentPresentinDB() :: Exception occured while checking whether agent is present. Error Message: " + e.getMessage());
				e.printStackTrace();
			}finally{
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}		
		return toReturn;
	}
	
		
	/**
	 * Binds each params entry, trimmed, using the type named by the matching datatypes entry.
	 * 'long', 'int' and 'boolean' (any case) use typed setters, and anything else is bound as a
	 * string. Boolean.valueOf binds anything other than 'true' as false. Both arrays must match
	 * the placeholders in count and order. Errors are logged and not thrown, including a
	 * non-numeric value for a numeric type, and in that case the statement is not run.
	 */
	public static void updateOrInsertQuery(String query, String[] params, String[] datatypes){
		AMLog.debug("WEBAgentUtil :: updateOrInsertQuery() :: Going to execute query :: "+query);
		PreparedStatement ps = null;
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			
			int index = 1;
			for(int i=0;i<params.length;i++) {
				String value = params[i].trim();
				String datatype = datatypes[i].toLowerCase().trim();
				
				switch(datatype) {
					case "long":
						ps.setLong(index++,Long.valueOf(value));
						break;
					case "int":
						ps.setInt(index++,Integer.valueOf(value));
						break;
					case "boolean":
						ps.setBoolean(index++,Boolean.valueOf(value));
						break;
					default:
						ps.setString(index++, value);
						break;
				}
			}
			AMConnectionPool.executeUpdateStmt(ps);
		}catch (Exception e) {
			AMLog.debug("WEBAgentUtil :: updateOrInsertQuery() :: Exception occured. Error Message: " + e.getMessage());
			e.printStackTrace();
		}finally{
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
	
	/**
	 * Codes 0, 1 and 2 map through the AGENT_* constants and 3 maps to Disabled. Any other code,
	 * such as -1, reads as Running.
	 */
	public static String getAgentStatus(int status) {
		String toReturn = "Running";
		switch (status) {
		  case AGENT_UP:
			toReturn = "Running";
		    break;
		  case AGENT_DOWN:
			  	toReturn = "Down";
			    break;
		  case AGENT_MAIL_SENT:
			  	toReturn = "Down and notified user";
			    break;
		  case 3:
			  toReturn = "Disabled";
			    break;
		  default:
			  toReturn = "Running";
		}
		return toReturn;
	}
	/**
	 * Returns one above the value stored under agentKey in global config. If that is empty, it
	 * uses the table's highest AGENTID, and if that is empty too, the distributed start resource
	 * ID; a table maximum of 41 gives 42. Returns -1 when the table is not in agentTables or the
	 * value does not parse as an int.
	 */
	public static int getMaxAgentID(String agentKey, String tableName) {
		int id = -1;
	    if(agentTables.contains(tableName)) {
			String maxId = DBUtil.getGlobalConfigValue(agentKey);
			try {
				if(StringUtils.isEmpty(maxId)) {
					maxId = DBUtil.getSingleDataFromDB("SELECT MAX(AGENTID) AS AGENTID FROM "+tableName);
					if(StringUtils.isEmpty(maxId)) {
						maxId = EnterpriseUtil.getDistributedStartResourceId();
					}
				}
				id = Integer.parseInt(maxId) + 1;
			}catch(Exception ex) {
				AMLog.debug("WEBAgentUtil :: getMaxAgentID() :: Exception occured while getting maxId! :: Message :: " + ex.getMessage());
				ex.printStackTrace();
			}
	    	}
		return id;
	}
	
	/**
	 * Collects the availability attribute ID of every EUM resource type from the global attribute
	 * cache.
	 */
	public static HashSet<Long> getEUMMonitorsAvailabilityIDs() {
	    if(eumAvailabilityIDs == null) {
	    	eumAvailabilityIDs = new  HashSet<>();
	    	try {
	    		List<String> resourceTypesEUMList = Constants.resourceTypesEUMList;
	    		for(String resourceType : resourceTypesEUMList) {
	    			long availabilityId = AttributesGlobalCache.getAvailabilityId(resourceType);
					eumAvailabilityIDs.add(availabilityId);
	    		}
	    	}catch(Exception ex) {
	    		AMLog.debug("WEBAgentUtil :: getEUMMonitorsAvailabilityIDs() :: Exception occured while getting Availability IDs :: Error :: "+ex.getMessage());
	    		ex.printStackTrace();
	    	}
	    }
		return eumAvailabilityIDs;
	}

	/**
	 * On a valid token, returns status 'success' with the API key; otherwise returns status
	 * 'failed' with a message code. Checks run in order: empty token, missing key, admin server,
	 * then token validation. An exception during validation leaves the message as INTERNAL_ERROR.
	 */
	public static JSONObject fetchAPIKeyUsingOtp(String token, String apiKey, String module) throws JSONException {
		JSONObject result = new JSONObject();
		String message = "INTERNAL_ERROR";
		try {
			if(StringUtils.isEmpty(token)) {
				message = "EMPTY_TOKEN";
				AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: Empty token provided.");
			}else if (StringUtils.isEmpty(apiKey)) {
				message = "KEY_NOT_GENERATED";
				AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: API is not generated.");
			}else if (EnterpriseUtil.isAdminServer()) {
				message = "BAD_REQUEST";
				AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: Request not supported in admin server.");
			}else {
				// Managed servers validate against the module-prefixed sync key, others against the API key
				String secretKey = apiKey;
				if(EnterpriseUtil.isManagedServer()) {
					secretKey = module + Constants.getSyncKey();
				}
				// 8-hour validity window, 6-digit code
				boolean validToken = APMMultiFactorAuthUtil.validateTOTP(token, secretKey, 28800, 6);
				if (validToken) {
					result.put("status","success");
					result.put("apiKey", apiKey);
					return result;
				}
				message = "INVALID_TOKEN";
				AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: Token provided is invalid.");
			}
		} catch (Exception e) {
			AMLog.debug("WEBAgentUtil :: fetchAPIKeyUsingOtp() :: Failed to fetch the API key :: Error :: "+e.getMessage());
		}
		result.put("status","failed");
		result.put("message", message);
		return result;
	}
	
	/**
	 * Fixed RUM values: the agent list query, the installer base name, the properties URL read by
	 * getAgentDownloadLink, and the archive version put into archive links.
	 */
	public enum RUM{
		AGENT_LIST_QUERY("SELECT * FROM AM_RUMAGENTDATA"),
		BINARY_NAME("DEM_Collector_64bit_GA"),
		ME_LINK("https://www.vendor.example/products/applications_manager/source/rumagentSilentInstallation.properties"),
		ARCHIVES_VERSION("182600");
		private final String value;
		RUM(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}
	/**
	 * The same fixed values for EUM; its list query keeps only rows whose AGENTID modulo 10000000
	 * is above zero.
	 */
	public enum EUM {
		AGENT_LIST_QUERY("SELECT * FROM AM_RBMAGENTDATA WHERE (AGENTID % 10000000) > 0"),
		BINARY_NAME("EUM_Agent_64bit"),
		ME_LINK("https://www.vendor.example/products/applications_manager/source/eumagentSilentInstallation.properties"),
		ARCHIVES_VERSION("16790");
		private final String value;
		EUM(String value) {
			this.value = value;
		}
		public String getValue() {
			return value;
		}
	}	
	
	/**
	 * Starts from the fixed archive link, then fetches link properties from the module's ME_LINK.
	 * If any come back, it queries the compatibleVersion URL, or the replacement URL when that
	 * config flag is on, with param1 and param2 set to this build number and the OS. A
	 * Package_Location in the reply is used as the link; otherwise the archive link is rebuilt on
	 * baseDownloadUrl. The chosen link is added to the returned properties under
	 * agent-download-link.
	 */
	public static Properties getAgentDownloadLink(String module,String osType) throws JSONException {
		String agentDownloadLink = getArchivesDownloadLink(module,ARCHIVES_LINK,osType);
		String meLink = "RUM".equals(module)?RUM.ME_LINK.getValue():EUM.ME_LINK.getValue();
		Properties externalLinks = ExternalDownload.getDownloadLinksFromME(meLink);
		if(!externalLinks.isEmpty()) {
			String creatorAPI = externalLinks.getProperty("compatibleVersion");
			if(DBUtil.getGlobalConfigValueasBoolean("am.rum.use.test.silent.installation.link")) {
				creatorAPI = "https://creator.zoho.in/publishapi/v2/sampleowner/apm/report/Test_RUM_Agent_silent_installation_Report?privatelink=YOUR_PRIVATE_LINK&APM_Version=param1&zc_ownername=sampleowner&raw=true&APM_Version_op=22&sortBy=APM_Version:false&limit=1&Operating_system=param2&Operating_system_op=18";
			}
			String buildNumber = AppManagerUtil.getAPMBuildNumber();
			JSONObject downloadObj = ExternalDownload.getDownloadLinkFromCreator(creatorAPI, new String[]{"param1","param2"}, new String[]{buildNumber,osType});
			if(downloadObj != null && downloadObj.has("Package_Location")) {
				agentDownloadLink = downloadObj.getString("Package_Location");
			}else {
				agentDownloadLink = getArchivesDownloadLink(module,externalLinks.getProperty("baseDownloadUrl"),osType);
			}
		}
		AMLog.debug("WEBAgentUtil :: getAgentDownloadLink() :: Agent download link :: "+agentDownloadLink);
		externalLinks.setProperty("agent-download-link", agentDownloadLink);
		return externalLinks;
	}
	
	/**
	 * Replaces every 'param1' in the link with the module's archive version, then appends the
	 * installer name. The '.exe' suffix is added only when osType is exactly 'windows', and every
	 * other value gets '.bin', so 'Windows' gets '.bin'.
	 */
	private static String getArchivesDownloadLink(String module, String link, String osType) {
		String version,binaryName; 
		if("RUM".equals(module)) {
			version = RUM.ARCHIVES_VERSION.getValue();
			binaryName = RUM.BINARY_NAME.getValue();
		}else {
			version = EUM.ARCHIVES_VERSION.getValue();
			binaryName = EUM.BINARY_NAME.getValue();
		}
		link = link.replaceAll("param1",version);
		StringBuilder archivesLink = new StringBuilder(link);
		archivesLink.append(binaryName);
		if("windows".equals(osType)) {
			archivesLink.append(".exe");
		}else {
			archivesLink.append(".bin");
		}
		return archivesLink.toString();
	}
	
	/**
	 * Builds the HOST_NAME, SSL_PORT and OTP_TOKEN values for an agent install script. The token
	 * is signed with the module's API key by default. On an admin server it uses the module name
	 * plus masId's sync key instead, and on a managed server the module name plus the local sync
	 * key, the same key fetchAPIKeyUsingOtp checks there.
	 */
	public static Map<String,String> getInstallScriptProperties(String module, int masId) throws Exception{
		Map<String,String> replacementMap = new HashMap<>();
		String host = Constants.getAppHostName().toLowerCase();
		String sslPort = IPHandler.getAMServerProperties().getProperty("am.ssl.port");
		String secretKey = "RUM".equals(module)?Constants.getRUMAPIKey():Constants.getEUMAPIKey();
		// Enterprise setups sign the token with the module-prefixed sync key
		if(EnterpriseUtil.isAdminServer) {
			secretKey = module+Constants.getSyncKeyMap(String.valueOf(masId));
		} else if(EnterpriseUtil.isManagedServer) {
			secretKey = module+Constants.getSyncKey();
		}
		String token = APMMultiFactorAuthUtil.generateTOTP(secretKey, 28800);
		// A positive masId swaps in that managed server's stored host and SSL port. Zero or less
		// keeps the local lowercased host name and am.ssl.port.
		if(masId > 0) {
			Properties masDetails = EnterpriseUtil.getManagedServerProperties(""+(masId*EnterpriseUtil.RANGE),false);
			host = masDetails.getProperty("HOST");
			sslPort = masDetails.getProperty("SSLPORT");
		}
		replacementMap.put("HOST_NAME", host);
		replacementMap.put("SSL_PORT", sslPort);
		replacementMap.put("OTP_TOKEN", token);
		return replacementMap;
	}

	/**
	 * Verifies that all given monitor resource IDs are associated with the given EUM agent.
	 */
	public static boolean isMonitorsMappedToEUMAgent(long agentId, List<Long> resourceIds) {
		// A null or empty list counts as fully mapped.
		if(resourceIds == null || resourceIds.isEmpty()) {
			return true;
		}
		// Duplicates are removed first, so [7, 7, 9] needs two matches, not three, for the count
		// comparison to pass.
		Set<Long> distinctIds = new HashSet<>(resourceIds);
		int mappedCount = getMonitorsMappedToEUMAgent(agentId, distinctIds).size();
		if(mappedCount != distinctIds.size()) {
			AMLog.debug("WEBAgentUtil :: isMonitorsMappedToEUMAgent() :: Monitors not mapped to agent :: " + agentId + " :: matched " + mappedCount + " of " + distinctIds.size());
			return false;
		}
		return true;
	}

	/**
	 * Returns the subset of resourceIds mapped to the given EUM agent.
	 * A query failure for a batch is logged and that batch is treated as unmapped (fail-closed).
	 */
	public static Set<Long> getMonitorsMappedToEUMAgent(long agentId, Set<Long> resourceIds) {
		Set<Long> mapped = new HashSet<>();
		if(resourceIds == null || resourceIds.isEmpty()) {
			return mapped;
		}
		// IDs are queried in chunks of 500 placeholders, so 1200 IDs run as batches of 500, 500
		// and 200.
		List<Long> ids = new ArrayList<>(resourceIds);
		final int BATCH = 500;
		for(int start = 0; start < ids.size(); start += BATCH) {
			List<Long> batch = ids.subList(start, Math.min(start+BATCH, ids.size()));
			PreparedStatement ps = null;
			ResultSet rs = null;
			try {
				ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID FROM AM_RESOURCE_AGENT_MAPPING WHERE AGENTID=? AND RESOURCEID IN (" + DBQueryUtil.getQuestionMarkForIN(batch.size()) + ")");
				ps.setLong(1, agentId);
				// Resource IDs bind from index 2 because index 1 holds the agent ID.
				DBQueryUtil.setLongListInPrepStmt(ps, batch, 2);
				rs = AMConnectionPool.executeQuery(ps);
				while(rs.next()) {
					mapped.add(rs.getLong(1));
				}
			} catch(Exception e) {
				AMLog.info("WEBAgentUtil :: getMonitorsMappedToEUMAgent() :: Exception while fetching EUM agent mapping for agent :: " + agentId + " :: monitors in this batch will be treated as unmapped", e);
			} finally {
				AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			}
		}
		return mapped;
	}
}
