package com.me.apm.server.exchange.util;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The VBScript (WMI) mode of the Exchange Server monitor: runs one WQL query through wmiget.vbs and turns the
 * rows into "SECTION_Attribute=value" lines. Counters read from the Win32_PerfRawData classes are cumulative;
 * their "per second" / "per minute" attributes are turned into rates from the previous poll's raw values,
 * which are kept per resource between polls.
 */
public class ExchangeMonitorVBSUtil {

	/** Raw values of the last poll: resource id to (section attribute to {value, time in ms}). */
	private static final Map<String, HashMap<String, long[]>> previousRawValues = new ConcurrentHashMap<>();
	/** Sections whose query read already formatted counters (Win32_PerfFormattedData), so no rate is computed. */
	private static final Set<String> formattedSections = ConcurrentHashMap.newKeySet();

	private final WMIDataCollector wmi = new WMIDataCollector();

	/**
	 * Runs the query on the host; one Properties per returned instance, keyed by its Name (or its row number
	 * when the query does not return Name). A failure gives one entry "ErrorMsg" whose Properties hold ErrorMsg.
	 */
	public Hashtable getData(String key, String host, String username, String password, String wmiquery) {
		// Marked on every query, so a section whose query switches between formatted and raw data
		// follows the latest one.
		if (wmiquery.toLowerCase().contains("win32_perfformatteddata")) {
			formattedSections.add(section(key));
		} else {
			formattedSections.remove(section(key));
		}
		Hashtable<String, Vector> commands = new Hashtable<>();
		commands.put(wmiquery, new Vector());
		Hashtable output = wmi.executeCommands(host, username, password, commands, new Vector(), "wmiget.vbs");
		Hashtable<String, Properties> rows = new Hashtable<>();
		Object error = output.get("ErrorMsg");
		if (error != null) {
			Properties errorRow = new Properties();
			errorRow.setProperty("ErrorMsg", String.valueOf(error));
			rows.put("ErrorMsg", errorRow);
			return rows;
		}
		Vector lines = (Vector) output.get(wmiquery);
		// Index 2 holds the column header and rows start at index 3; with 3 lines or fewer there
		// are no rows.
		if (lines != null && lines.size() > 3) {
			String header = (String) lines.get(2);
			for (int i = 3; i < lines.size(); i++) {
				Properties row = wmi.convertToPropsWithTab(header, (String) lines.get(i), true);
				String name = row.getProperty("Name");
				// Rows without Name are keyed "row" plus their line index, such as "row3", so they
				// do not overwrite one another.
				rows.put(name != null ? name : "row" + i, row);
			}
		}
		return rows;
	}

	/** The raw values kept from the resource's last poll (empty before its first poll). */
	public static HashMap getPreviousData(String resourceId) {
		HashMap<String, long[]> previous = resourceId == null ? null : previousRawValues.get(resourceId);
		// A new map is returned, but the long[] arrays in it are the stored ones.
		return previous == null ? new HashMap() : new HashMap(previous);
	}

	/** One "attribute=value" line per property. */
	public static String getConfOutput(Properties output) {
		StringBuilder conf = new StringBuilder();
		for (String name : output.stringPropertyNames()) {
			conf.append(name).append("=").append(output.getProperty(name).trim()).append("\n");
		}
		return conf.toString();
	}

	/** Prefixes each attribute with its section (the key without its "#n" suffix): "SECTION_Attribute=value". */
	public static String getConfFormattedOutput(String confOutput, String key) {
		StringBuilder formatted = new StringBuilder();
		String prefix = section(key) + "_";
		StringTokenizer lines = new StringTokenizer(confOutput, "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			// Lines with no '=' or starting with '=' are dropped.
			if (line.indexOf('=') > 0) {
				formatted.append(prefix).append(line).append("\n");
			}
		}
		return formatted.toString();
	}

	/**
	 * Turns the cumulative "Persec"/"Permin" counters of a raw-data section into rates over the time since
	 * the previous poll. On the resource's first poll, and for a counter that went back (a restart), no rate
	 * can be worked out and the line is left out. Other values pass unchanged.
	 */
	public static String formatRawValues(String formattedOutput, Properties props, String key, Boolean isFirstDataCollection) {
		String resourceId = props.getProperty("resourceid");
		boolean raw = !formattedSections.contains(section(key));
		// A null resourceid becomes the key "null", so all such calls share one entry.
		HashMap<String, long[]> previous = previousRawValues.computeIfAbsent(String.valueOf(resourceId), id -> new HashMap<>());
		long now = System.currentTimeMillis();
		StringBuilder result = new StringBuilder();
		StringTokenizer lines = new StringTokenizer(formattedOutput, "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			int eq = line.indexOf('=');
			String name = eq > 0 ? line.substring(0, eq) : line;
			String lower = name.toLowerCase();
			boolean perSec = lower.endsWith("persec");
			boolean perMin = lower.endsWith("permin");
			if (!raw || eq <= 0 || !(perSec || perMin)) {
				result.append(line).append("\n");
				continue;
			}
			long value;
			try {
				value = Long.parseLong(line.substring(eq + 1).trim());
			} catch (NumberFormatException e) {
				result.append(line).append("\n");
				continue;
			}
			long[] last;
			// The per-resource map is a plain HashMap, so each put is done under its lock.
			synchronized (previous) {
				last = previous.put(name, new long[] { value, now });
			}
			// The new value is stored before these checks, so a skipped line still sets the base
			// for the next poll.
			if (Boolean.TRUE.equals(isFirstDataCollection) || last == null || value < last[0] || now <= last[1]) {
				continue;
			}
			double seconds = (now - last[1]) / 1000.0;
			// From 1000 to 1600 over 30 s: as Persec 600 / 30 = 20; as Permin 600 / 0.5 min =
			// 1200.
			double rate = (value - last[0]) / (perSec ? seconds : seconds / 60.0);
			// Rounded to two decimals, e.g. 12.345 gives 12.35.
			result.append(name).append("=").append(Math.round(rate * 100) / 100.0).append("\n");
		}
		return result.toString();
	}

	/**
	 * For the MEMORYUTILIZATION section (free and total memory in KB from Win32_OperatingSystem): adds the
	 * used memory in MB and the used percentage.
	 */
	public static String CalculatevalueforCounters(String formattedOutput) {
		long free = -1;
		long total = -1;
		String prefix = "";
		StringTokenizer lines = new StringTokenizer(formattedOutput, "\n");
		while (lines.hasMoreTokens()) {
			String line = lines.nextToken();
			int eq = line.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			String name = line.substring(0, eq);
			try {
				if (name.endsWith("FreePhysicalMemory")) {
					free = Long.parseLong(line.substring(eq + 1).trim());
					// The prefix is taken from the free memory line, so both added lines share its
					// section.
					prefix = name.substring(0, name.length() - "FreePhysicalMemory".length());
				} else if (name.endsWith("TotalVisibleMemorySize")) {
					total = Long.parseLong(line.substring(eq + 1).trim());
				}
			} catch (NumberFormatException e) {
				AMLog.debug("ExchangeMonitorVBSUtil :: CalculatevalueforCounters :: " + line + " :: " + e.getMessage());
			}
		}
		// Without both values, or with total 0, the output passes unchanged and no division by
		// zero occurs.
		if (free < 0 || total <= 0) {
			return formattedOutput;
		}
		long used = total - free;
		// Total 8388608 KB, free 2097152 KB: used 6291456 KB, that is 6144 MB and 75.0 percent.
		return formattedOutput + prefix + "UsedMemoryMB=" + (used / 1024) + "\n"
				+ prefix + "MemoryUtilization=" + Math.round(used * 10000.0 / total) / 100.0 + "\n";
	}

	/** The section a query key belongs to: "ASPNET#2" and "ASPNET" are one section. */
	private static String section(String key) {
		int hash = key.indexOf('#');
		return hash == -1 ? key : key.substring(0, hash);
	}
}
