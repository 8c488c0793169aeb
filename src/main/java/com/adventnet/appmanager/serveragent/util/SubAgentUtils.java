/*
 * Works out where the installers and checksum files for a server agent's app-log and APM Insight
 * auto-profiler sub-agents live, picking an architecture label from the host's OS architecture
 * string. It also builds and dispatches the requests that install, upgrade or control those
 * sub-agents. Trigger methods fill an ActionDetailsPojo and hand it to ServerAgentUtil, while the
 * getJSONFor methods turn such a pojo's action type into a JSON request. Sub-agent rows in
 * am_server_subagents are read and updated here. The version.properties contents are cached in a
 * volatile snapshot that is reloaded when the file's modification time or length changes.
 */
package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.serveragent.model.ActionDetailsPojo;
import com.adventnet.appmanager.serveragent.model.AgentInfo;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightAPMConstants;
import com.site24x7.plus.server.util.dto.AgentChecksumObject;
import com.site24x7.plus.server.util.enums.FSOManagerActionTypes;
import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;
import com.site24x7.plus.server.util.enums.SubAgentType;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class SubAgentUtils {
    
    /**
     * URL prefix, relative to the server root, that every installer URL built here starts with.
     */
    public static final String FSO_LATEST_BASE_URL = "/resources/FSO/latest/";
    /**
     * Filesystem counterpart of the applogs URL folder, resolved once at class load from the
     * user.dir system property.
     */
    public static final String APPLOG_BASE_PATH = System.getProperty("user.dir") + File.separator + "resources" + File.separator + "FSO" + File.separator + "latest" + File.separator + "applogs";
    public static final String FS = File.separator;
    public static final String SUBAGENT_RESOURCE_WINDOWS = "windows";
    public static final String SUBAGENT_RESOURCE_LINUX = "linux";
    public static final String INSIGHT_PROFILER_NAME = "apminsight";
    public static final String PROFILER_PATH = "auto-profiler";

	/**
	 * Maps an OS architecture string to the label used in app-log installer file names. The ARM
	 * test runs before the "32" test, so "aarch32" gives "arm", not "x86_32". Null or empty input
	 * gives "linux64", as does anything matching neither test, e.g. "x86_64" or "amd64".
	 */
	public static String determineArchitecture(String osArch) { 
        if (StringUtils.isEmpty(osArch)) {
            return "linux64";
        }
		// Lowercased first so values such as "AArch64" or "ARM64" still match the lowercase
		// substrings below.
		osArch = osArch.toLowerCase();

        if (osArch.contains("arm") || osArch.contains("aarch")) {
            return "arm";
        }
        if (osArch.contains("32") || osArch.contains("i386")) {
            return "x86_32";
        }        
        return "linux64";
    }
	
	/**
	 * Same matching order as determineArchitecture, but with the labels used in APM Insight
	 * auto-profiler paths. For example, "aarch64" gives "arm64", "i386" gives "386", and "x86_64"
	 * or an empty value gives "amd64".
	 */
	public static String determineInsightArchitecture(String str) {
        if (StringUtils.isEmpty(str)) {
            return "amd64";
        }
        if (str.toLowerCase().contains("arm") || str.toLowerCase().contains("aarch")) {
            return "arm64";
        }
        if (str.toLowerCase().contains("32") || str.toLowerCase().contains("i386")) {
            return "386";
        }        
        return "amd64";
    }
	
	
    /**
     * Returns {installerURL, checksumFilePath}: the URL is relative to FSO_LATEST_BASE_URL, and
     * the checksum path is on the local filesystem. Both entries stay null when subAgentType
     * equals neither module name. A host counts as Windows when its resource type starts with
     * "windows", and app-log installers for Windows always use the "windows64" label. Example: a
     * Linux agent reporting "aarch64" for applogs gets
     * "/resources/FSO/latest/applogs/linux/applog_arm.zip".
     */
    public static String[] getsubAgentAgentInstallerDetails(long agentKey, String subAgentType) {
        AgentInfo agentInfo = ServerAgentUtil.getAgentInfo(agentKey);
        
        boolean isWindows = agentInfo.getResourceType().toLowerCase().startsWith(SUBAGENT_RESOURCE_WINDOWS);
        String architecture = isWindows ? "windows64" : determineArchitecture(agentInfo.getOsArch());
        String checksumFilePath = null;
        String installerURL = null;

        if (subAgentType.equals(SubAgentType.APPLOGS_FSAGENT.getModuleName())) {
            if (isWindows) {
                checksumFilePath = APPLOG_BASE_PATH + File.separator + SUBAGENT_RESOURCE_WINDOWS + File.separator + "applog_" + architecture + ".zip.sha256";
                installerURL = FSO_LATEST_BASE_URL + "applogs/" + SUBAGENT_RESOURCE_WINDOWS + "/applog_" + architecture + ".zip";
            } else {
                checksumFilePath = APPLOG_BASE_PATH + File.separator + SUBAGENT_RESOURCE_LINUX + File.separator + "applog_" + architecture + ".zip.sha256";
                installerURL = FSO_LATEST_BASE_URL + "applogs/" + SUBAGENT_RESOURCE_LINUX + "/applog_" + architecture + ".zip";
            }
        } else if (subAgentType.equals(SubAgentType.APM_INSIGHT_FSAGENT.getModuleName())) {
        	// APM Insight replaces the label with its own naming. The Windows branch ignores it
        	// and uses one zip for every architecture. Example: Linux "x86_64" gets
        	// ".../apminsight/auto-profiler/linux/amd64/apminsight-auto-profiler-install.sh".
        	architecture = determineInsightArchitecture(agentInfo.getOsArch());
        	if (isWindows) {
                checksumFilePath = APMInsightAPMConstants.INSIGHT_BASE_PATH + File.separator + SUBAGENT_RESOURCE_WINDOWS + File.separator + "apm-auto-profiler.zip.sha256";
                installerURL = FSO_LATEST_BASE_URL + "apminsight/auto-profiler/windows/apm-auto-profiler.zip";
            } else {
                checksumFilePath = APMInsightAPMConstants.INSIGHT_BASE_PATH + File.separator + SUBAGENT_RESOURCE_LINUX + File.separator + architecture + "/apminsight-auto-profiler-install.sh.sha256";
                installerURL = FSO_LATEST_BASE_URL + "apminsight/auto-profiler/linux/" + architecture + "/apminsight-auto-profiler-install.sh";
            }
        }
        return new String[]{installerURL, checksumFilePath};
    }

    /**
     * Reads every line, trims it and joins the lines with no separator, so a checksum split across
     * lines comes back as one string. An empty file yields "". A blank path throws
     * IllegalArgumentException and a missing file throws IOException.
     */
    public static String getCheckSumFromFile(String filePath) throws IOException {
        if (filePath == null || filePath.trim().isEmpty()) {
            throw new IllegalArgumentException("filePath must not be null or empty");
        }

        File file = new File(filePath);
        if (!file.exists()) {
            throw new IOException("Invalid filePath: file does not exist, is not a file, or cannot be read");
        }

        StringBuilder checksum = new StringBuilder();
        try (BufferedReader reader = new BufferedReader(new FileReader(filePath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                checksum.append(line.trim());
            }
        }
        return checksum.toString();
    }
    
     /**
      * Queues an FSO agent action for the app-log sub-agent through
      * ServerAgentUtil.triggerSubagentActions. A checksum object is attached only when both
      * filePath and checksum are non-null, so actions that need no download can pass nulls.
      */
     public static void triggerApplogAgentAction(Long agentKey, String actionType , String filePath , String checksum  ) throws Exception{
        ServerAgentUtil sa = new ServerAgentUtil();
        ActionDetailsPojo adP = new ActionDetailsPojo();
        adP.setSubAgentType(SubAgentType.APPLOGS_FSAGENT);
        adP.setResourceId(agentKey);
        adP.setActionType(ServerAgentWMSActions.FSO_AGENT_ACTIONS.getRequestType());
        adP.setFsoActionType(actionType);
        adP.setActionProcessingType(0);
        if(filePath !=null && checksum !=null ){
            AgentChecksumObject agentChecksumObject = new AgentChecksumObject(SubAgentType.APPLOGS_FSAGENT.getModuleName());
            agentChecksumObject.setFilePath(filePath);
            agentChecksumObject.setChecksum(checksum);
            adP.setAgentCheckSum(agentChecksumObject);
        }
        sa.triggerSubagentActions(adP);
         
    }
     /**
      * Chooses the JSON builder from the action type string. UNINSTALL, DISABLE, ENABLE, START,
      * STOP and RESTART go to the service manager request, UPGRADE goes to the upgrade request
      * with the pojo's checksum object, and any other value falls through to the install request.
      * The action type must be non-null, because equals is called on it. The resource id is sent
      * as its decimal string, and 0L is passed as the last argument in every branch.
      */
     public static JSONObject getJSONForApplogAgentAction(ActionDetailsPojo actionInfo) throws Exception {
         JSONObject jsonData = null;
         if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.UNINSTALL.getAction())) {
             actionInfo.getAction();
             jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.UNINSTALL, String.valueOf(actionInfo.getResourceId()), 0L);
         } else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.DISABLE.getAction())) {
             actionInfo.getAction();
             jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.DISABLE, String.valueOf(actionInfo.getResourceId()), 0L);
         }  else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.ENABLE.getAction())) {
            actionInfo.getAction();
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.ENABLE, String.valueOf(actionInfo.getResourceId()), 0L);
        } else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.START.getAction())) {
            actionInfo.getAction();
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.START, String.valueOf(actionInfo.getResourceId()), 0L);
        } else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.STOP.getAction())) {
            actionInfo.getAction();
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.STOP, String.valueOf(actionInfo.getResourceId()), 0L);
        } else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.RESTART.getAction())) {
            actionInfo.getAction();
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APPLOGS_FSAGENT, FSOManagerActionTypes.RESTART, String.valueOf(actionInfo.getResourceId()), 0L);
        }  else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.UPGRADE.getAction())) {
             actionInfo.getAction();
             jsonData = ServerAgentWMSActions.getFSOAgentUpgradeAction(SubAgentType.APPLOGS_FSAGENT, String.valueOf(actionInfo.getResourceId()), actionInfo.getAgentCheckSum(), 0L);
         }  else {
             actionInfo.getAction();
             jsonData = ServerAgentWMSActions.getFSOAgentInstallAction(SubAgentType.APPLOGS_FSAGENT, String.valueOf(actionInfo.getResourceId()), actionInfo.getAgentCheckSum(), 0L);

         }
         return jsonData;
     }

     
     /**
      * Same action-type mapping as getJSONForApplogAgentAction, but every request targets the APM
      * Insight sub-agent. Any unrecognised action type likewise becomes an install request.
      */
     public static JSONObject getJSONForAPMInsightAgentAction(ActionDetailsPojo actionInfo) throws Exception {
         JSONObject jsonData=null;
         if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.UNINSTALL.getAction())) {
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.UNINSTALL, String.valueOf(actionInfo.getResourceId()), 0L);
        } else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.DISABLE.getAction())) {
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.DISABLE, String.valueOf(actionInfo.getResourceId()), 0L);
        }  else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.ENABLE.getAction())) {
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.ENABLE, String.valueOf(actionInfo.getResourceId()), 0L);
        } else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.START.getAction())) {
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.START, String.valueOf(actionInfo.getResourceId()), 0L);
        } else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.STOP.getAction())) {
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.STOP, String.valueOf(actionInfo.getResourceId()), 0L);
        } else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.RESTART.getAction())) {
            jsonData = ServerAgentWMSActions.getFSOAgentServiceManagerActions(SubAgentType.APM_INSIGHT_FSAGENT, FSOManagerActionTypes.RESTART, String.valueOf(actionInfo.getResourceId()), 0L);
        }  else if (actionInfo.getFsoActionType().equals(FSOManagerActionTypes.UPGRADE.getAction())) {
            jsonData = ServerAgentWMSActions.getFSOAgentUpgradeAction(SubAgentType.APM_INSIGHT_FSAGENT, String.valueOf(actionInfo.getResourceId()), actionInfo.getAgentCheckSum(), 0L);
        }  else {
            jsonData = ServerAgentWMSActions.getFSOAgentInstallAction(SubAgentType.APM_INSIGHT_FSAGENT, String.valueOf(actionInfo.getResourceId()), actionInfo.getAgentCheckSum(), 0L);

        }
         return jsonData;
    }
     
    /**
     * Sets the time on the rows matching both the parent agent id and the sub-agent type. If no
     * row matches, nothing changes. Failures are logged rather than thrown, so callers cannot tell
     * whether the update happened. The statement is closed in finally on both paths.
     */
    public static void updateSubAgentLastCommunicationTime(long agentId, long lastCommunicationTime, String subAgentType) {
        PreparedStatement ps = null;
        try {
        	String insertQuery = "update am_server_subagents SET LASTCOMMUNICATIONTIME = ? where PARENTID = ? AND TYPE= ?";
            ps=AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setLong(1, lastCommunicationTime);
            ps.setLong(2, agentId);
            ps.setString(3, subAgentType);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error updating applog last communicated time",e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }
    
	/**
	 * Builds the same kind of pojo as triggerApplogAgentAction, with the same rule for attaching
	 * the checksum, but for the APM Insight sub-agent. It is dispatched through
	 * triggerAutoprofilerAction instead of triggerSubagentActions.
	 */
	public static void triggerAutoProfilerAgentAction(Long agentKey, String actionType, String filePath,
			String checksum) throws Exception {
		ServerAgentUtil sa = new ServerAgentUtil();
		ActionDetailsPojo adP = new ActionDetailsPojo();
		adP.setResourceId(agentKey);
		adP.setActionType(ServerAgentWMSActions.FSO_AGENT_ACTIONS.getRequestType());
		adP.setFsoActionType(actionType);
		adP.setActionProcessingType(0);
		adP.setSubAgentType(SubAgentType.APM_INSIGHT_FSAGENT);
		if (filePath != null && checksum != null) {
			AgentChecksumObject agentChecksumObject = new AgentChecksumObject(SubAgentType.APM_INSIGHT_FSAGENT.getModuleName());
			agentChecksumObject.setFilePath(filePath);
			agentChecksumObject.setChecksum(checksum);
			adP.setAgentCheckSum(agentChecksumObject);
		}
		sa.triggerAutoprofilerAction(adP);
	}

	/**
	 * Builds the same URLs as the APM Insight branch of getsubAgentAgentInstallerDetails, starting
	 * from "/resources/FSO/latest/apminsight/auto-profiler/". osType must be non-null. Example:
	 * "Windows 2019" gives that base plus "windows/apm-auto-profiler.zip" whatever the
	 * architecture.
	 */
	public static String getProfilerUrlForUpgrade(String osType, String osArch) {
		String basePath = FSO_LATEST_BASE_URL + INSIGHT_PROFILER_NAME + "/" + PROFILER_PATH + "/";
		if (osType.toLowerCase().startsWith("windows")) {
			return basePath + "windows/apm-auto-profiler.zip";
		} else {
			String arch = determineInsightArchitecture(osArch);
			AMLog.debug("SubAgentUtils getProfilerUrlForUpgrade Linux Auto Profiler Arch : " + arch);
			String url = basePath + "linux/" + arch + "/apminsight-auto-profiler-install.sh";
			AMLog.debug("SubAgentUtils getProfilerUrlForUpgrade Linux Auto Profiler URL : " + url);
			return url;

		}
	}

	/**
	 * Looks up the agent's resource type and architecture, then delegates so the upgrade URL
	 * follows the same layout as the installer URL.
	 */
	public static String getAutoProfilerBinaryForAgent(Long agentKey) {
		AgentInfo ai = ServerAgentUtil.getAgentInfo(agentKey);
		return getProfilerUrlForUpgrade(ai.getResourceType(), ai.getOsArch());
	}
	
	/**
	 * Volatile so a snapshot published by one thread is visible to others. A snapshot never
	 * changes after construction, so a reader needs only one consistent reference.
	 */
	private static volatile AgentVersionSnapshot agentVersionSnapshot;
	public static String getAgentProperties(String agentType) throws IOException {
		// When the file is absent, File.lastModified and File.length both return 0. The first load
		// then fails in Files.newInputStream with an IOException.
		File f = new File(AMSecurityUtil.AMFolders.FSO_RESOURCES.getCanonicalPath() + File.separator + "latest" + File.separator + "version.properties");
		long lastModified = f.lastModified();
		long length = f.length();
		// The volatile field is read once into a local, so the staleness check and the property
		// lookup use the same snapshot even if another thread replaces it in between.
		AgentVersionSnapshot snapshot = agentVersionSnapshot;
		// Reload only when the properties file has changed since the last read
		if (snapshot == null || snapshot.lastModified != lastModified || snapshot.length != length) {
			Properties props = new Properties();
			try (InputStream in = Files.newInputStream(f.toPath())) {
				props.load(in);
			}
			// Concurrent callers may each reload the file, and whichever assignment lands last
			// stays cached.
			snapshot = new AgentVersionSnapshot(props, lastModified, length);
			agentVersionSnapshot = snapshot;
		}
		// Returns null when agentType is not a key in the properties file.
		return snapshot.props.getProperty(agentType);
	}

	/**
	 * Forces the next getAgentProperties call to reread the file even when its modification time
	 * and length are unchanged.
	 */
	public static void clearAgentVersionCache() {
		agentVersionSnapshot = null;
	}

	/**
	 * Pairs the loaded properties with the file's modification time and length at load time, which
	 * getAgentProperties compares to decide whether to reload.
	 */
	private static final class AgentVersionSnapshot {
		private final Properties props;
		private final long lastModified;
		private final long length;

		private AgentVersionSnapshot(Properties props, long lastModified, long length) {
			this.props = props;
			this.lastModified = lastModified;
			this.length = length;
		}
	}

	/**
	 * Returns a map with the keys subAgentType, version, state and lastcommunicationtime when a
	 * matching row exists; each value may be null if the column is null. If several rows match,
	 * only the first is used. No row, or any failure (which is logged), gives an empty map rather
	 * than an exception.
	 */
	public static Map<String, String> getSubAgentDetails(long serverKey, SubAgentType subAgentType) {
        Map<String, String> details = new HashMap<>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            String query = "SELECT TYPE, VERSION, STATE, LASTCOMMUNICATIONTIME FROM am_server_subagents WHERE PARENTID = ? AND TYPE = ?";
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, serverKey);
            ps.setString(2, subAgentType.getModuleName());
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                details.put("subAgentType", rs.getString("TYPE"));
                details.put("version", rs.getString("VERSION"));
                details.put("state", rs.getString("STATE"));
                details.put("lastcommunicationtime", rs.getString("LASTCOMMUNICATIONTIME"));
            }
        } catch (Exception e) {
            AMLog.logApplogAgentErr("Error fetching subagent details for serverKey: " + serverKey,e);
        } finally {
            // Result set and statement are closed together here, whether the query succeeded or
            // failed.
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return details;
    }
}
