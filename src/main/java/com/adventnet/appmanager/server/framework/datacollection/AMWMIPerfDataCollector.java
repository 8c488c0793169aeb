package com.adventnet.appmanager.server.framework.datacollection;

import com.adventnet.appmanager.cam.CAMServerUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.fault.AMRCAnalyser;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Data collection of a "Generic WMI" monitor (run by AM_KeyValueDataCollector with the input of
 * getWMIInput): for every WMI class and group instance configured, one WQL query on the host
 * ("select attributes from class [where instance condition]"); the values go to
 * AM_CAM_NUMERIC_DATA or AM_CAM_STRING_DATA like those of the other custom application monitors,
 * their thresholds are applied, each group's health is worked out, and the monitor's availability
 * (attribute 7101) is up when the host answered.
 */
public class AMWMIPerfDataCollector implements AMMonitorInf {

	private static final int AVAILABILITY_ID = 7101;

	public HashMap getData(HashMap arguments) {
		HashMap result = new HashMap();
		long collectiontime = System.currentTimeMillis();
		int resourceid = Integer.parseInt(String.valueOf(arguments.get("resourceid")));
		int pollinterval = 300;
		try {
			pollinterval = Integer.parseInt(String.valueOf(arguments.get("pollinterval")).trim());
		} catch (Exception e) {
			// the default poll interval
		}
		Properties host = (Properties) arguments.get("hostuserdetails");
		Properties props = new Properties();
		props.setProperty("HostName", host.getProperty("hostname", ""));
		props.setProperty("UserName", host.getProperty("username", ""));
		props.setProperty("Password", host.getProperty("password", ""));
		Hashtable wmidata = (Hashtable) arguments.get("wmidata");
		Hashtable classes = (Hashtable) wmidata.get("classes");
		Hashtable healthids = (Hashtable) wmidata.get("healthids");
		Hashtable instances = (Hashtable) wmidata.get("instances");

		WMIDataCollector wmi = new WMIDataCollector();
		List infoForFault = new ArrayList();
		List healthGroups = new ArrayList();
		boolean answered = false;
		String error = null;
		for (Enumeration c = classes.keys(); c.hasMoreElements();) {
			String className = (String) c.nextElement();
			Hashtable groups = (Hashtable) classes.get(className);
			for (Enumeration g = groups.keys(); g.hasMoreElements();) {
				String groupId = (String) g.nextElement();
				Hashtable attributes = (Hashtable) groups.get(groupId);
				// attribute name -> attribute id, so each output line reads "id=value"
				Hashtable byName = new Hashtable();
				StringBuilder select = new StringBuilder();
				for (Enumeration a = attributes.keys(); a.hasMoreElements();) {
					String attributeId = (String) a.nextElement();
					String name = (String) attributes.get(attributeId);
					byName.put(name, attributeId);
					select.append(select.length() == 0 ? "" : ",").append(name);
				}
				String condition = instances == null ? null : (String) instances.get(groupId);
				String query = "select " + select + " from " + className //No I18N
						+ (condition != null && !condition.trim().isEmpty() && !"null".equals(condition) ? " where " + condition : ""); //No I18N
				HashMap output = wmi.getValuesForList(query, props, byName);
				if (output.get("ErrorMsg") != null || output.get("ErrorBuff") != null) {
					error = String.valueOf(output.get("ErrorMsg") != null ? output.get("ErrorMsg") : output.get("ErrorBuff"));
					AMLog.debug("AMWMIPerfDataCollector : " + resourceid + " : " + query + " : " + error); //No I18N
					continue;
				}
				answered = true;
				store(resourceid, collectiontime, (String) output.get("toappend"), infoForFault);
				if (healthids != null && healthids.get(groupId) != null) {
					healthGroups.add(groupId);
				}
			}
		}
		if (!infoForFault.isEmpty()) {
			CAMServerUtil.notifyFaultModule(infoForFault);
		}
		for (int i = 0; i < healthGroups.size(); i++) {
			String groupId = (String) healthGroups.get(i);
			new AMRCAnalyser().applyRCA(Long.parseLong(groupId), Integer.parseInt((String) healthids.get(groupId)), collectiontime);
		}
		int availability = answered ? 1 : 0;
		String message = answered ? "" : (error != null ? error : "am.datacollection.failure"); //No I18N
		new AMThresholdApplier().applyThreshold(resourceid, AVAILABILITY_ID, availability, collectiontime, message);
		int health = -1;
		int healthId = getHealthId();
		if (healthId != -1) {
			health = new AMRCAnalyser().applyRCA(resourceid, healthId, collectiontime);
		}
		if (health == -1) {
			health = answered ? 5 : 1;
		}
		insertMOData(resourceid, availability, health, collectiontime);
		Constants.updateErrors(resourceid, answered ? "information" : "error", answered ? "am.datacollection.success" : message, //No I18N
				collectiontime, collectiontime + pollinterval * 1000L, -1, collectiontime);
		result.put("availability", String.valueOf(availability));
		result.put("health", String.valueOf(health));
		return result;
	}

	/**
	 * Stores the "id=value" lines of one query: a number as numeric data, anything else as text;
	 * an attribute the host did not give ("-") is left out.
	 */
	private void store(int resourceid, long collectiontime, String lines, List infoForFault) {
		if (lines == null) {
			return;
		}
		PreparedStatement psNumeric = null;
		PreparedStatement psString = null;
		try {
			psNumeric = AMConnectionPool.getPreparedStatement("insert into AM_CAM_NUMERIC_DATA values (?,?,?,?)"); //No I18N
			psString = AMConnectionPool.getPreparedStatement("insert into AM_CAM_STRING_DATA values (?,?,?)"); //No I18N
			StringTokenizer tokens = new StringTokenizer(lines, "\n");
			while (tokens.hasMoreTokens()) {
				String line = tokens.nextToken();
				int eq = line.indexOf('=');
				if (eq <= 0) {
					continue;
				}
				String attributeId = line.substring(0, eq).trim();
				String value = line.substring(eq + 1).trim();
				if (value.equals("-")) {
					continue;
				}
				String type;
				try {
					long number = Math.round(Double.parseDouble(value));
					psNumeric.setInt(1, Integer.parseInt(attributeId));
					psNumeric.setLong(2, collectiontime);
					psNumeric.setLong(3, number);
					psNumeric.setLong(4, number);
					psNumeric.addBatch();
					value = String.valueOf(number);
					type = "0";
				} catch (NumberFormatException notNumber) {
					psString.setInt(1, Integer.parseInt(attributeId));
					psString.setLong(2, collectiontime);
					psString.setString(3, value);
					psString.addBatch();
					type = "1";
				}
				List row = new ArrayList();
				row.add(attributeId);
				row.add(value);
				row.add(type);
				row.add(String.valueOf(resourceid));
				row.add(String.valueOf(collectiontime));
				infoForFault.add(row);
			}
			psNumeric.executeBatch();
			psString.executeBatch();
		} catch (Exception e) {
			AMLog.debug("AMWMIPerfDataCollector : storing the data of " + resourceid + " failed : " + e.getMessage()); //No I18N
		} finally {
			AMConnectionPool.closePreparedStatement(psNumeric);
			AMConnectionPool.closePreparedStatement(psString);
		}
	}

	// the health attribute (type 2) of the Generic WMI type; -1 when there is none
	private static int getHealthId() {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and TYPE=2"); //No I18N
			ps.setString(1, "Generic WMI"); //No I18N
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getInt(1);
			}
		} catch (Exception e) {
			AMLog.debug("AMWMIPerfDataCollector : " + e.getMessage()); //No I18N
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}

	private static void insertMOData(int resourceid, int availability, int health, long collectiontime) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("insert into AM_ManagedObjectData values (?,?,?,?,?)"); //No I18N
			ps.setLong(1, resourceid);
			ps.setLong(2, availability);
			ps.setLong(3, health);
			ps.setLong(4, -1L);
			ps.setLong(5, collectiontime);
			ps.executeUpdate();
		} catch (Exception e) {
			AMLog.debug("AMWMIPerfDataCollector : " + e.getMessage()); //No I18N
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}
}
