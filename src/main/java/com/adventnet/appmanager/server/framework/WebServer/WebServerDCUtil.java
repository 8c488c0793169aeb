package com.adventnet.appmanager.server.framework.WebServer;

import com.adventnet.appmanager.logging.AMLog;

import java.util.Properties;

/**
 * Shared by the collectors of Apache based web servers (IBM HTTP Server, Oracle HTTP Server):
 * parses the mod_status page ("Name: value" lines, machine-readable with "?auto" or the HTML page
 * stripped of its tags) and appends the values of each attribute group to the collector's output
 * as "Name=value" lines, the name without its spaces.
 */
public class WebServerDCUtil {

	/**
	 * These are the names as the machine-readable page writes them. Spaces are dropped in the
	 * output, so "Total Accesses" is written as TotalAccesses=value.
	 */
	private static final String[] SERVER_ATTRIBUTES = {"ServerUptimeSeconds", "Uptime", "ParentServerConfigGeneration", "ParentServerMPMGeneration"}; //No I18N
	private static final String[] SERVER_LOAD_ATTRIBUTES = {"Load1", "Load5", "Load15", "CPULoad", "CPUUser", "CPUSystem", "CPUChildrenUser", "CPUChildrenSystem"}; //No I18N
	private static final String[] REQUEST_ATTRIBUTES = {"Total Accesses", "Total kBytes", "Total Duration", "ReqPerSec", "BytesPerSec", "BytesPerReq", "DurationPerReq"}; //No I18N
	private static final String[] USAGE_ATTRIBUTES = {"BusyWorkers", "IdleWorkers", "Processes", "Stopping", "ConnsTotal", "ConnsAsyncWriting", "ConnsAsyncKeepAlive", "ConnsAsyncClosing"}; //No I18N
	private static final String[] CACHE_ATTRIBUTES = {"CacheType", "CacheSharedMemory", "CacheCurrentEntries", "CacheSubcaches", "CacheIndexesPerSubcaches", "CacheIndexUsage", "CacheUsage", "CacheStoreCount", "CacheReplaceCount", "CacheExpireCount", "CacheDiscardCount", "CacheRetrieveHitCount", "CacheRetrieveMissCount", "CacheRemoveHitCount", "CacheRemoveMissCount"}; //No I18N
	// the server details, as the machine-readable page and the HTML page name them
	private static final String[][] SERVER_DETAILS = {
		{"ServerVersion", "Server Version"}, {"ServerMPM", "Server MPM"}, {"Server Built", "Server Built"}, //No I18N
		{"RestartTime", "Restart Time"}, {"ServerUptime", "Server uptime"}}; //No I18N

	private final long resourceId;
	private final String hostName;
	private final String serverType;

	public WebServerDCUtil(long resourceId, String hostName, String serverType) {
		this.resourceId = resourceId;
		this.hostName = hostName;
		this.serverType = serverType;
	}

	/**
	 * Every "Name: value" line of the status page; the first value of a name wins.
	 */
	public Properties parseServerOutput(String output) {
		Properties details = new Properties();
		if (output == null) {
			return details;
		}
		// Splits on both \n and \r\n line ends.
		for (String line : output.split("\\r?\\n")) {
			// Only the first colon splits, so a value holding colons such as 12:30:05 stays whole.
			// Lines without a colon, or starting with one, are skipped.
			int colon = line.indexOf(':');
			if (colon <= 0) {
				continue;
			}
			String name = line.substring(0, colon).trim();
			String value = line.substring(colon + 1).trim();
			// A name repeated further down the page keeps its first value.
			if (!name.isEmpty() && !details.containsKey(name)) {
				details.setProperty(name, value);
			}
		}
		return details;
	}

	private void append(StringBuffer data, Properties details, String[] names) {
		for (String name : names) {
			// A null details or a missing name appends nothing.
			String value = details == null ? null : details.getProperty(name);
			if (value != null) {
				data.append(name.replace(" ", "")).append("=").append(value).append("\n");
			}
		}
	}

	public void getServerAttributeDetails(StringBuffer data, Properties details) {
		append(data, details, SERVER_ATTRIBUTES);
	}

	public void getServerLoadDetails(StringBuffer data, Properties details) {
		append(data, details, SERVER_LOAD_ATTRIBUTES);
	}

	public void getRequestAttributeDetails(StringBuffer data, Properties details) {
		append(data, details, REQUEST_ATTRIBUTES);
	}

	public void getUsageAttributeDetails(StringBuffer data, Properties details) {
		append(data, details, USAGE_ATTRIBUTES);
	}

	public void getCacheDetails(StringBuffer data, Properties details) {
		append(data, details, CACHE_ATTRIBUTES);
	}

	/**
	 * Version, MPM, build, restart time and uptime, from either form of the status page.
	 */
	public void getServerDetails(StringBuffer data, Properties details) {
		// With null details nothing is appended and nothing is logged.
		if (details == null) {
			return;
		}
		for (String[] names : SERVER_DETAILS) {
			// The machine-readable name is tried first, then the HTML one. Either way the output
			// key is the first name without spaces, so "Server Built" gives ServerBuilt=.
			String value = details.getProperty(names[0]);
			if (value == null) {
				value = details.getProperty(names[1]);
			}
			if (value != null) {
				data.append(names[0].replace(" ", "")).append("=").append(value).append("\n");
			}
		}
		AMLog.debug("WebServerDCUtil :: " + serverType + " :: ResourceID:" + resourceId + " :: HostName:" + hostName + " :: server details collected"); //No I18N
	}
}
