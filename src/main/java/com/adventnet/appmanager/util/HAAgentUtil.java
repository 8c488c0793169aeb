/*
 * Registers a high-availability agent and answers the agent's queries about this server.
 * registerAgent stores the agent's id, host and port, then returns a JSON string with the install
 * path, a registration flag and, when set, the service system property. getPerformanceData reports
 * JVM heap usage as a percentage. The static lookups read AM_MAS_HAAGENTS by MAS id, either to
 * fetch that agent's connection details or only to test whether a row exists.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;

import java.io.File;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for managing High Availability Agents.
 * Provides methods for agent registration, JVM performance data and agent
 * details lookup for managed servers (MAS).
 */
public class HAAgentUtil {

	/**
	 * id and port must be decimal integers. A parse or database failure is rethrown as an
	 * SQLException carrying only the message, and the statement is closed in finally on every
	 * path.
	 */
	public String registerAgent(String id, String host, String port) throws JSONException, SQLException {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("insert into AM_HIGHAVAILABILITYAGENT_CONFIG values (?,?,?)");
			ps.setInt(1, Integer.parseInt(id));
			ps.setString(2, host);
			ps.setInt(3, Integer.parseInt(port));
			AMConnectionPool.executeUpdateStmt(ps);
			if (EnterpriseUtil.isManagedServer()) {
				// host goes into a quoted SQL literal, so single quotes are doubled
				String escapedHost = host == null ? null : host.replace("'", "''");
				// On a managed server, the same row, prefixed with the distributed start resource
				// id, is written as SQL text through addUpdateQueryToFile rather than executed
				// here.
				EnterpriseUtil.addUpdateQueryToFile("insert into  AM_MAS_HAAGENTS values (" + EnterpriseUtil.getDistributedStartResourceId() + "," + id + "," + "'" + escapedHost + "'" + "," + port + ")");
			}
			return getAPMInfo();
		} catch (Exception e) {
			throw new SQLException(e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	private String getAPMInfo() throws JSONException, SQLException {
		JSONObject toReturn = new JSONObject();
		toReturn.put("path", getApplicationInstallationPath());
		// isRegistered is the string "true", not a JSON boolean.
		toReturn.put("isRegistered", "true");
		String isService = System.getProperty("am.server.service");

		if (isService != null) {
			toReturn.put("isService", isService);
		}
		AMLog.debug("Registering APMAgent : APMInfo " + toReturn);
		return toReturn.toString();
	}

	/**
	 * Both OS branches return the same value: the parent directory of the absolute AIM root. For
	 * example, a root of /opt/app/aim gives /opt/app.
	 */
	public String getApplicationInstallationPath() {

		if (System.getProperty("os.name").startsWith("Windows") || System.getProperty("os.name").startsWith("windows")) {

			File win_path = new File(PureUtils.rootDir + "\\setEnv.bat");
			return new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
		} else {
			File f = new File(PureUtils.rootDir + "/setEnv.sh");
			return new File(NmsUtil.getAIM_ROOT()).getAbsoluteFile().getParentFile().getAbsolutePath();
		}
	}

	private String getJVMInfo() throws JSONException {
		JSONObject toReturn = new JSONObject();
		Runtime heap = Runtime.getRuntime();
		long total = heap.totalMemory();
		// Total and free are cut to whole megabytes before the subtraction. For example, total 512
		// MB and free 128 MB give used 384 and 384*100/512 = 75.
		total = total / (1024 * 1024);
		long free = heap.freeMemory();
		free = free / (1024 * 1024);
		long used = (total - free);
		int usedPercent = (int) ((used * 100) / total);
		toReturn.put("used", usedPercent);
		return toReturn.toString();
	}

	public String getPerformanceData() throws JSONException {
		JSONObject toReturn = new JSONObject();
		// getJVMInfo returns a string, so JVMInfo is nested as a JSON-encoded string, not as an
		// object.
		toReturn.put("JVMInfo", getJVMInfo());
		return toReturn.toString();
	}

	/**
	 * Returns null for a non-numeric id, a missing row or an SQL error. Columns are read by
	 * position (agent id, host, port), and only the first matching row is used.
	 */
	public static Properties getHAAgentDetails(String masId) {
		int masIDInt = 0;
		try {
			masIDInt = Integer.parseInt(masId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		Properties toReturn = new Properties();
		int serverIndex = EnterpriseUtil.getManagedServerIndex(masIDInt);
		ResultSet result = null;
		try {

			String query = "select * from AM_MAS_HAAGENTS WHERE MASID=" + masIDInt;
			result = AMConnectionPool.executeQueryStmt(query);
			if (result.next()) {
				toReturn.put("AGENTID", String.valueOf(result.getInt(2)));
				toReturn.put("HOST", result.getString(3));
				toReturn.put("PORT", String.valueOf(result.getInt(4)));
				toReturn.put("APIKEY", EnterpriseUtil.getAPIKeyForMAS(serverIndex + ""));
				return toReturn;
			}
			return null;
		} catch (SQLException e) {
			e.printStackTrace();
			return null;
		} finally {
			AMConnectionPool.closeStatement(result);
		}
	}

	/**
	 * Returns true when at least one row matches; any exception yields false.
	 */
	public static boolean isAgentInstalledInMAS(int masId) {
		String query = "select * from AM_MAS_HAAGENTS where MASID=" + masId;
		AMLog.audit("Agent Query : " + query);
		ResultSet result = null;
		try {
			result = AMConnectionPool.executeQueryStmt("select * from AM_MAS_HAAGENTS where MASID=" + masId);
			if (!result.next()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			AMConnectionPool.closeStatement(result);
		}
	}
}
