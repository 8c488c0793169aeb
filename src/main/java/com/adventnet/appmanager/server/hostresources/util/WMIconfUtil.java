package com.adventnet.appmanager.server.hostresources.util;

import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMUptimeCorrectionUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.me.apm.eventlog.util.EventLogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WMI data collection of the monitor types described by a WMI configuration file (conf/WMIConfigurations,
 * loaded into AMAttributesCache by EventLogUtil.mapScalarandTabularattributes): runs the classes' queries on
 * the host through wmiQueryExecuter.vbs, which answers in JSON ({class name: [[{property: value}], ...]}),
 * and turns that JSON into the monitors' conf output (attribute=value lines and &lt;--table ID starts--&gt;
 * tables).
 */
public class WMIconfUtil {
	private static final String QUERY_SCRIPT = "wmiQueryExecuter.vbs";
	private final WMIUtil wmiUtil = new WMIUtil();

	/**
	 * Runs the queries of every class configured for props' monitorType. The result holds "Output" (the
	 * script's JSON) or "ErrorMsg".
	 */
	public HashMap<String, String> collectWMIData(Properties props) {
		HashMap<String, String> result = new HashMap<>();
		String monType = props.getProperty("monitorType");
		HashMap<String, HashMap<String, String>> classes = AMAttributesCache.getWMIQueryClassDetails(monType);
		if (classes == null || classes.isEmpty()) {
			result.put("ErrorMsg", "No WMI configuration loaded for " + monType);
			return result;
		}
		HashMap conditions = AMAttributesCache.getWMIClassConditions(monType);
		StringBuilder queries = new StringBuilder();
		for (HashMap<String, String> details : classes.values()) {
			String properties = details.get("Classproperty");
			// Classproperty is a bracketed list, e.g. "[Name, FreeSpace]" becomes
			// "Name,FreeSpace"; a missing or shorter value selects "*".
			properties = properties == null || properties.length() < 2 ? "*" : properties.substring(1, properties.length() - 1).replace(" ", "");
			String className = details.get("Classname");
			String condition = conditions == null ? null : (String) conditions.get(className);
			StringBuilder query = new StringBuilder("select ").append(properties).append(" from ").append(className);
			if (condition != null && !condition.isEmpty()) {
				query.append(" where ").append(condition);
			}
			if (queries.length() > 0) {
				queries.append("##");
			}
			// Each class becomes "namespace|class|altclass|query", and classes are joined by "##",
			// e.g. "root\cimv2|Win32_X|null|select * from Win32_X"; a missing AltClassname is
			// written as "null".
			queries.append(details.get("Namespace")).append("|").append(className).append("|")
					.append(details.get("AltClassname")).append("|").append(query);
		}
		// Double quotes become single quotes so the whole list stays one quoted argument to the
		// script.
		String arguments = "\"" + queries.toString().replace("\"", "'") + "\"";
		props.setProperty("Arguments passed", arguments);
		Vector args = new Vector();
		args.add(arguments);
		// The Kerberos flag goes only as a second argument after the queries.
		if ("true".equalsIgnoreCase(props.getProperty("kerberos_status"))) {
			args.add("true");
		}
		String output = wmiUtil.execute(props.getProperty("HostName"), props.getProperty("UserName"),
				props.getProperty("Password"), QUERY_SCRIPT, args, getTimeout(props));
		if (output == null || output.trim().isEmpty()) {
			result.put("ErrorMsg", "No output from " + QUERY_SCRIPT + " for " + props.getProperty("HostName"));
		} else if (output.trim().startsWith("{")) {
			result.put("Output", output.trim());
		} else {
			result.put("ErrorMsg", output.trim());
		}
		return result;
	}

	/** Runs a JSON-answering script on the host; an answer that is no JSON comes back as {"ErrorMsg": text}. */
	public JSONObject executeAndGetJSONData(String host, String userName, String password, String command, Vector args, String scriptName) {
		// The command goes before the other arguments; the timeout here is fixed at 300, not read
		// from props.
		Vector scriptArgs = new Vector();
		if (command != null) {
			scriptArgs.add(command);
		}
		if (args != null) {
			scriptArgs.addAll(args);
		}
		String output = wmiUtil.execute(host, userName, password, scriptName, scriptArgs, 300);
		JSONObject json = new JSONObject();
		try {
			if (output != null && output.trim().startsWith("{")) {
				return new JSONObject(output.trim());
			}
			json.put("ErrorMsg", output == null ? "No output from " + scriptName : output.trim());
		} catch (Exception e) {
			// Output that starts with "{" but does not parse also comes back as ErrorMsg, with the
			// parser's message.
			json.put("ErrorMsg", e.getMessage());
		}
		return json;
	}

	public String jsontoConfData(JSONObject wmiOutput, String monType, Properties props) {
		return jsontoConfData(wmiOutput, monType, props, true);
	}

	/**
	 * Scalar classes give one "attribute=value" line per configured attribute (first row only); tabular
	 * classes give a table named by the class ID whose header is the attribute names joined by " | ".
	 * Values are converted through the configured VALUE mappings. With skipDuplicateRows, a row whose first
	 * column repeats an earlier one is left out.
	 */
	public String jsontoConfData(JSONObject wmiOutput, String monType, Properties props, boolean skipDuplicateRows) {
		StringBuilder conf = new StringBuilder();
		HashMap<String, HashMap<String, String>> classes = AMAttributesCache.getWMIQueryClassDetails(monType);
		if (classes == null || wmiOutput == null) {
			return "";
		}
		HashMap<String, HashMap<String, String>> conversions = AMAttributesCache.getWMIPropValueConversion(monType);
		for (Map.Entry<String, HashMap<String, String>> entry : classes.entrySet()) {
			String classId = entry.getKey();
			HashMap<String, String> details = entry.getValue();
			JSONArray rows = wmiOutput.optJSONArray(details.get("Classname"));
			// The alternate class name is tried only when the main name has no array in the
			// output.
			if (rows == null && details.get("AltClassname") != null) {
				rows = wmiOutput.optJSONArray(details.get("AltClassname"));
			}
			ArrayList<String> columns = AMAttributesCache.getWMIClassAttributes(monType, classId);
			// A class without rows or configured attributes is skipped entirely, so no empty table
			// is written for it.
			if (rows == null || columns == null || columns.isEmpty()) {
				continue;
			}
			String[] wmiProperties = splitList(details.get("Classproperty"));
			if ("SCALAR".equalsIgnoreCase(details.get("Group"))) {
				JSONObject row = rowAt(rows, 0);
				// Scalar values missing from the row are left out, not written as empty.
				for (int i = 0; row != null && i < columns.size(); i++) {
					// Configured attributes and Classproperty are matched by position, so both
					// lists must stay in the same order.
					String value = value(row, columns.get(i), i < wmiProperties.length ? wmiProperties[i] : null);
					if (value != null) {
						conf.append(columns.get(i)).append("=").append(convert(conversions, classId, columns.get(i), value)).append("\n");
					}
				}
			} else {
				conf.append("<--table ").append(classId).append(" starts-->\n");
				conf.append(String.join(" | ", columns)).append("\n");
				List<String> firstColumns = new ArrayList<>();
				for (int r = 0; r < rows.length(); r++) {
					JSONObject row = rowAt(rows, r);
					if (row == null) {
						continue;
					}
					StringBuilder line = new StringBuilder();
					for (int i = 0; i < columns.size(); i++) {
						String value = value(row, columns.get(i), i < wmiProperties.length ? wmiProperties[i] : null);
						// Tabular cells missing from the row become "-" so every line keeps the
						// header's column count.
						value = value == null ? "-" : convert(conversions, classId, columns.get(i), value);
						if (i == 0) {
							// The duplicate check uses the converted first value, and a skipped
							// row adds nothing to the output.
							if (skipDuplicateRows && firstColumns.contains(value)) {
								line = null;
								break;
							}
							firstColumns.add(value);
						} else {
							line.append(" | ");
						}
						line.append(value);
					}
					if (line != null) {
						conf.append(line).append("\n");
					}
				}
				conf.append("<--table ").append(classId).append(" ends-->\n");
			}
		}
		return conf.toString();
	}

	/**
	 * Reads the Windows event logs of the monitor's host for the event log rules mapped to it and matches them
	 * (EventLogUtil.matchEventLogs stores the matches and raises the rule alarms). intervalInSec 0 takes the
	 * last 300 seconds.
	 */
	public void getEventLogs(Properties props, int intervalInSec) {
		try {
			// A missing or non-numeric resourceid throws here, and the catch below logs it only at
			// debug level, so no events are read.
			int resourceId = Integer.parseInt(props.getProperty("resourceid"));
			String monType = props.getProperty("monitorType");
			long dcStartTime = System.currentTimeMillis();
			ArrayList matchedRuleProps = AMAttributesCache.getMatchedRulesNew(resourceId, monType);
			HashMap mappedRules = (HashMap) matchedRuleProps.get(0);
			HashMap ruleCounts = (HashMap) matchedRuleProps.get(1);
			// The last collection time and this start time are appended after the two rule maps;
			// matchEventLogs receives the list in this order.
			matchedRuleProps.add(Long.valueOf(AMUptimeCorrectionUtil.getLastDCTimeForHost(resourceId)));
			matchedRuleProps.add(Long.valueOf(dcStartTime));
			if (ruleCounts.isEmpty()) {
				return;
			}
			Properties hostProps = new Properties();
			hostProps.setProperty("targetAddress", props.getProperty("HostName"));
			hostProps.setProperty("resourceType", monType);
			hostProps.setProperty("userName", props.getProperty("UserName", ""));
			hostProps.setProperty("password", props.getProperty("Password", ""));
			if (props.getProperty("kerberos_status") != null) {
				hostProps.setProperty("kerberos_status", props.getProperty("kerberos_status"));
			}
			EventLogUtil eventLogUtil = new EventLogUtil();
			List events = eventLogUtil.getEventsAsList(hostProps, intervalInSec > 0 ? intervalInSec : 300, mappedRules);
			if (events != null && !events.isEmpty()) {
				eventLogUtil.matchEventLogs(events, matchedRuleProps, resourceId, dcStartTime, monType);
			}
		} catch (Exception e) {
			AMLog.debug("WMIconfUtil :: getEventLogs :: resourceid " + props.getProperty("resourceid") + " :: " + e);
		}
	}

	private static int getTimeout(Properties props) {
		try {
			// An absent or non-numeric Timeout gives 300.
			return Integer.parseInt(props.getProperty("Timeout", "300"));
		} catch (NumberFormatException e) {
			return 300;
		}
	}

	private static String[] splitList(String list) {
		if (list == null || list.length() < 2) {
			return new String[0];
		}
		// Example: "[Name, Size]" gives {"Name", "Size"}; the first and last characters are
		// dropped whatever they are.
		String[] items = list.substring(1, list.length() - 1).split(",");
		for (int i = 0; i < items.length; i++) {
			items[i] = items[i].trim();
		}
		return items;
	}

	/** A row is a one-element array holding the object (or the object itself). */
	private static JSONObject rowAt(JSONArray rows, int index) {
		JSONArray wrapped = rows.optJSONArray(index);
		return wrapped != null ? wrapped.optJSONObject(0) : rows.optJSONObject(index);
	}

	private static String value(JSONObject row, String mappingName, String wmiProperty) {
		// The configured attribute name wins over the WMI property name when the row has both.
		if (row.has(mappingName)) {
			return String.valueOf(row.get(mappingName));
		}
		return wmiProperty != null && row.has(wmiProperty) ? String.valueOf(row.get(wmiProperty)) : null;
	}

	private static String convert(HashMap<String, HashMap<String, String>> conversions, String classId, String column, String value) {
		// Mappings are keyed "classId_column"; a value with no mapping passes through unchanged.
		HashMap<String, String> map = conversions == null ? null : conversions.get(classId + "_" + column);
		return map != null && map.containsKey(value) ? map.get(value) : value;
	}
}
