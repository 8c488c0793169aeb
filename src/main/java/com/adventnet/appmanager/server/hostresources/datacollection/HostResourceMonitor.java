package com.adventnet.appmanager.server.hostresources.datacollection;

import com.adventnet.appmanager.cam.CAMSNMPUtil;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.fault.AMActionExecuter;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.PerformancePollingUtil;
import com.adventnet.appmanager.server.hostresources.util.HostConfInfoGeneric;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.server.hostresources.util.ServerMOUtil;
import com.adventnet.appmanager.util.CronUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.nms.appln.hostresource.datacollection.server.HostResourceUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionInf;
import com.adventnet.nms.applnfw.datacollection.server.PerformDataCollectionIfc;
import com.adventnet.nms.applnfw.datacollection.server.model.ApplnData;
import com.adventnet.nms.applnfw.datacollection.server.model.CollectData;
import com.adventnet.snmp.beans.SnmpTarget;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The collector of the server monitors (the DCCLASS of their HOST CollectData, a HostDetails): each
 * poll reads the server's CPU, memory and disks and stores them with its availability and health,
 * and checks the processes configured on the server.
 * Also the server monitor helpers shared by the host collectors: attribute ids of a server type, the
 * child MOs of a server (network adapters, GPUs, ...), the process list parser, the alarm check that
 * decides whether the top processes go into an alarm message, and service actions run on the host.
 */
public class HostResourceMonitor implements ApplnDataCollectionInf
{
	/**
	 * Created eagerly, so getInstance never returns null and needs no locking.
	 */
	private static final HostResourceMonitor INSTANCE = new HostResourceMonitor();

	/** Server monitors whose collection is configured, by resource name. */
	public static final Hashtable alreadyconfigured = new Hashtable();

	/**
	 * Time of the last Disk IO Stats and Errpt collection of each server: their values are read
	 * as the change since then. Dropped when the data or the monitor is deleted.
	 */
	private static final Map<Integer, Long> DISK_IO_DC_TIME = new java.util.concurrent.ConcurrentHashMap<Integer, Long>();
	/**
	 * Keyed by resource id. A server with no entry has no earlier collection time to measure from.
	 */
	private static final Map<Integer, Long> ERRPT_TIME = new java.util.concurrent.ConcurrentHashMap<Integer, Long>();

	/**
	 * Removing an id that was never stored does nothing.
	 */
	public static void clearDiskIODCTimeCache(int resourceId)
	{
		DISK_IO_DC_TIME.remove(resourceId);
	}

	public static void clearErrptTimeCache(int resourceId)
	{
		ERRPT_TIME.remove(resourceId);
	}

	/** How many processes an alarm message names. */
	private static final int TOP_PROCESS_COUNT = 5;

	public static HostResourceMonitor getInstance()
	{
		return INSTANCE;
	}

	/** The categories of HostResource.xml a poll runs over telnet, SSH or WMI. */
	private static final String[] POLL_CATEGORIES = { "CPU Utilization", "Memory Utilization", "Disk Utilization" };//No I18N

	/** hrProcessorLoad, and the hrStorage columns type, description, allocation unit, size and used. */
	private static final String PROCESSOR_LOAD_OID = ".1.3.6.1.2.1.25.3.3.1.2";//No I18N
	/**
	 * The order fixes the row layout read in collectOverSnmp: [0] type, [1] description, [2]
	 * allocation unit, [3] size, [4] used.
	 */
	private static final String[] STORAGE_OIDS = { ".1.3.6.1.2.1.25.2.3.1.2", ".1.3.6.1.2.1.25.2.3.1.3", ".1.3.6.1.2.1.25.2.3.1.4", ".1.3.6.1.2.1.25.2.3.1.5", ".1.3.6.1.2.1.25.2.3.1.6" };//No I18N
	/**
	 * Written without the leading dot and matched with endsWith, so a type value with or without
	 * the dot matches.
	 */
	private static final String FIXED_DISK_TYPE = "1.3.6.1.2.1.25.2.1.4";//No I18N
	/** hrSWRunIndex, hrSWRunName and hrSWRunParameters, with hrSWRunPerfCPU (centiseconds used) and hrSWRunPerfMem (KB) of the same rows. */
	private static final String[] PROCESS_OIDS = { ".1.3.6.1.2.1.25.4.2.1.1", ".1.3.6.1.2.1.25.4.2.1.2", ".1.3.6.1.2.1.25.4.2.1.5", ".1.3.6.1.2.1.25.5.1.1.1", ".1.3.6.1.2.1.25.5.1.1.2" };//No I18N

	/** The CPU time each process of an SNMP server had used at the last poll, and when: its CPU % is the change since then. */
	private static final Map<Integer, Map<String, long[]>> PROCESS_CPU_TIME = new java.util.concurrent.ConcurrentHashMap<Integer, Map<String, long[]>>();

	/**
	 * xmlName is not read; the call only makes sure HostResourceUtil is set up before the first
	 * poll.
	 */
	public void initialize(String xmlName)
	{
		HostResourceUtil.getInstance();
	}

	/**
	 * One poll of a server: its CPU, memory and disks are read over its mode (SNMP through the host
	 * resources MIB, else the commands of its OS in HostResource.xml through the OS's protocol class)
	 * and stored with their thresholds applied, the configured processes are looked for in its
	 * process list, then its availability and health are stored; a server that
	 * can't be read is down, with the reason as the poll's message. No ApplnData is handed on.
	 */
	public ApplnData[] getCollectedData(CollectData data)
	{
		// data must be a HostDetails; any other CollectData fails here with a ClassCastException.
		HostDetails host = (HostDetails) data;
		String osType = host.getResourceType();
		// The id is looked up by resource name and type. A -1 from the lookup stays -1 after the
		// cast.
		int resourceId = (int) getresourceID(host.getResourceName(), osType);
		long start = System.currentTimeMillis();
		// The poll interval is in seconds. For example, 300 gives start + 300000 ms.
		long nextPoll = start + host.getPollInterval() * 1000L;
		// An unknown resource returns without storing anything or updating its error status.
		if (resourceId == -1)
		{
			return new ApplnData[0];
		}
		boolean maintenance = DataCollectionControllerUtil.underMaintenance(resourceId);
		// Maintenance is checked first and decides the message key. In either state no data is
		// read and availability is not updated.
		if (maintenance || DataCollectionControllerUtil.isUnManaged(String.valueOf(resourceId)))
		{
			Constants.updateErrors(resourceId, "information", maintenance ? "am.datacollection.maintenance" : "am.datacollection.unmanaged", start, nextPoll, -1, start);//No I18N
			return new ApplnData[0];
		}
		Properties hostProps = getHostProperties(resourceId, host);
		Map<String, Long> values = new HashMap<String, Long>();
		Map<String, long[]> disks = new java.util.LinkedHashMap<String, long[]>();
		// the processes configured on the server are looked for in the poll's own process list
		Vector configured = getConfiguredProcessForHost(resourceId);
		Vector processes = configured.isEmpty() ? null : new Vector();
		String error;
		try
		{
			// The mode is compared without case. Any other value, including a MODE missing after a
			// failed read of AM_HOSTINFO, goes over commands.
			error = "SNMP".equalsIgnoreCase(hostProps.getProperty("MODE")) ? collectOverSnmp(resourceId, hostProps, values, disks, processes) : collectOverCommands(hostProps, osType, values, disks, processes);//No I18N
		}
		catch (Exception e)
		{
			// String.valueOf keeps the error non-null even when the exception has no message, so
			// the poll is still marked down.
			error = String.valueOf(e.getMessage());
		}
		long collectionTime = System.currentTimeMillis();
		AMThresholdApplier apply = new AMThresholdApplier();
		// CPU, memory, disk and process data are stored only when the host was read. Availability
		// and health below are stored on every poll.
		if (error == null)
		{
			storeCpuAndMemory(resourceId, osType, values, collectionTime, apply);
			storeDisks(resourceId, host.getResourceName(), osType, disks, collectionTime, apply);
			checkProcessIsRunning(configured, processes, collectionTime, resourceId, host.getPollInterval(), -1, hostProps.getProperty("MODE"));
		}
		int availability = error == null ? 1 : 0;
		apply.applyThreshold(resourceId, getAttributeId("Availability", osType), availability, collectionTime, error == null ? FormatUtil.getString("am.datacollection.success") : error);//No I18N
		int health = FaultUtil.getHealthAfterRCA(resourceId, osType, collectionTime);
		// Health from the RCA is used when positive. Otherwise it is 5 when the host was read and
		// 1 when it was down.
		AMDataCollectionHandler.getInstance().insertAvailandHealth(resourceId, availability, health > 0 ? health : (error == null ? 5 : 1), collectionTime - start, collectionTime);
		Constants.updateErrors(resourceId, error == null ? "information" : "error", error == null ? "am.datacollection.success" : error, collectionTime, nextPoll, -1, collectionTime);//No I18N
		AMLog.serverOut("HostResourceMonitor : " + host.getResourceName() + " (" + osType + ", " + hostProps.getProperty("MODE") + ") : " + (error == null ? values + " disks " + disks.keySet() : "down : " + error));
		return new ApplnData[0];
	}

	/** The login of the server's HostDetails and its connection settings (AM_HOSTINFO), under the keys the protocol classes read. */
	private Properties getHostProperties(int resourceId, HostDetails host)
	{
		// The target address falls back to the resource name when none is set.
		String target = host.getTargetAddress() != null ? host.getTargetAddress() : host.getResourceName();
		Properties p = new Properties();
		// The same target is set under both keys because the protocol classes read one or the
		// other.
		p.setProperty("targetAddress", target);
		p.setProperty("HOST", target);
		p.setProperty("resourceName", host.getResourceName());
		p.setProperty("resourceType", host.getResourceType());
		p.setProperty("RESOURCEID", String.valueOf(resourceId));
		p.setProperty("userName", host.getUserName() == null ? "" : host.getUserName());
		p.setProperty("password", host.getPassword() == null ? "" : host.getPassword());
		// "$" is the default shell prompt when the host has none.
		p.setProperty("prompt", host.getPrompt() == null ? "$" : host.getPrompt());
		p.setProperty("loginPrompt", Constants.getTelnetLoginPrompt());
		p.setProperty("passwordPrompt", Constants.getTelnetPasswordPrompt());
		p.setProperty("MONITORTYPE", PerformancePollingUtil.getPerforamceResourceTypeForOS(host.getResourceType()));
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// The SNMP community is decoded inside the query and aliased to COMMUNITY.
			ps = AMConnectionPool.getPreparedStatement("select MODE, TELNETPORT, SNMPPORT, " + DBQueryUtil.decodeToString("SNMPCOMMUNITY") + " as COMMUNITY, SNMPVERSION, TIMEOUT from AM_HOSTINFO where RESOURCEID=?");//No I18N
			ps.setLong(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next())
			{
				// The order must match the select list. TELNETPORT is stored under "port", and
				// index 5 is TIMEOUT.
				String[] keys = { "MODE", "port", "SNMPPORT", "SNMPCOMMUNITY", "SNMPVERSION", "TIMEOUT" };//No I18N
				for (int i = 0; i < keys.length; i++)
				{
					String value = rs.getString(i + 1);
					// Null columns and a TIMEOUT of "-1" are not set, so those keys stay absent.
					if (value != null && !(i == 5 && value.equals("-1")))
					{
						p.setProperty(keys[i], value);
					}
				}
			}
		}
		catch (Exception e)
		{
			// On failure only the keys taken from HostDetails are set; MODE is absent, so the poll
			// goes over commands.
			AMLog.serverErr("HostResourceMonitor : getHostProperties : " + resourceId + " : " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return p;
	}

	/**
	 * Runs the poll's categories through the OS's protocol class and parses vmstat-, free- and
	 * df-style outputs, and adds the lines of the OS's process list to processes unless it is null;
	 * the reason when the host could not be read, else null.
	 */
	private String collectOverCommands(Properties hostProps, String osType, Map<String, Long> values, Map<String, long[]> disks, Vector processes)
	{
		PerformDataCollectionIfc protocol = HostResourceUtil.getInstance().getProtocolClass(osType);
		// A copy, so that adding "Process" below never changes POLL_CATEGORIES.
		Vector categories = new Vector(java.util.Arrays.asList(POLL_CATEGORIES));
		if (processes != null)
		{
			categories.add("Process");//No I18N
		}
		Map<String, String> catIdVsCmd = getCatIdVsCmdForThisHost(osType, categories);
		// With no protocol class, or no command for any category, the poll is down with the
		// protocolnull message.
		if (protocol == null || catIdVsCmd.isEmpty())
		{
			return FormatUtil.getString("am.servermonitor.protocolnull");//No I18N
		}
		Hashtable commands = new Hashtable();
		// The commands are keyed by their text, so two categories with the same command share one
		// run and one output.
		for (String cmd : catIdVsCmd.values())
		{
			commands.put(cmd, new Vector());
		}
		Hashtable output = protocol.doAndGetResult(hostProps, commands);
		// An "ErrorMsg" key in the output means the host could not be read, even when other
		// outputs came back.
		if (output == null || output.get("ErrorMsg") != null)
		{
			return output == null ? "No output" : String.valueOf(output.get("ErrorMsg"));//No I18N
		}
		// A category whose command or output is missing gives an empty list, so its values are
		// absent and stored as -1.
		parseCpu(lines(output.get(catIdVsCmd.get("CPU Utilization"))), values);
		parseMemory(lines(output.get(catIdVsCmd.get("Memory Utilization"))), values);
		if (processes != null)
		{
			processes.addAll(lines(output.get(catIdVsCmd.get("Process"))));//No I18N
		}
		for (String line : lines(output.get(catIdVsCmd.get("Disk Utilization"))))
		{
			// Filesystem, size, used and available (KB), capacity, mount point (which may hold spaces)
			String[] f = line.trim().split("\\s+", 6);
			// The split limit of 6 keeps a mount point with spaces in one field. The header and
			// zero-size filesystems fail the checks and are skipped. A repeated mount point
			// overwrites the earlier one.
			if (f.length == 6 && f[1].matches("\\d+") && f[2].matches("\\d+") && Long.parseLong(f[1]) > 0)
			{
				// KB to MB by integer division. For example, 20971520 KB gives 20480 MB, and 1023
				// KB gives 0.
				disks.put(f[5], new long[] { Long.parseLong(f[1]) / 1024, Long.parseLong(f[2]) / 1024 });
			}
		}
		return null;
	}

	private static List<String> lines(Object output)
	{
		List<String> lines = new ArrayList<String>();
		// Output that is not a Vector, null included, gives an empty list.
		if (output instanceof Vector)
		{
			for (Object line : (Vector) output)
			{
				lines.add(String.valueOf(line));
			}
		}
		return lines;
	}

	/** vmstat: the last sample under the header naming the columns (r b ... us sy id wa st). */
	private static void parseCpu(List<String> lines, Map<String, Long> values)
	{
		// The last header seen wins, and the last sample is kept. vmstat's first sample reports
		// averages since boot.
		List<String> header = null;
		String[] last = null;
		for (String line : lines)
		{
			String[] f = line.trim().split("\\s+");
			List<String> names = java.util.Arrays.asList(f);
			if (names.contains("id") && names.contains("us"))
			{
				header = names;
			}
			else if (header != null && f.length == header.size() && f[0].matches("\\d+"))
			{
				last = f;
			}
		}
		if (last == null)
		{
			return;
		}
		String[][] columns = { { "us", "USERTIME" }, { "sy", "SYSTEMTIME" }, { "id", "IDLETIME" }, { "wa", "WAITTIME" }, { "st", "STEALTIME" }, { "r", "RUNQUEUE" }, { "b", "BLOCKEDPROCESS" }, { "in", "INTRSPERSEC" } };//No I18N
		for (String[] c : columns)
		{
			if (header.contains(c[0]))
			{
				// A non-integer field throws here. The exception reaches getCollectedData and the
				// poll is marked down.
				values.put(c[1], Long.parseLong(last[header.indexOf(c[0])]));
			}
		}
		// IDLETIME is always set because a header needs "id" to be accepted. For example, id 93
		// gives CPUUTIL 7.
		values.put("CPUUTIL", 100 - values.get("IDLETIME"));
	}

	/** free: the Mem: and Swap: rows (KB) under the header total used free ... available. */
	private static void parseMemory(List<String> lines, Map<String, Long> values)
	{
		List<String> header = null;
		for (String line : lines)
		{
			String[] f = line.trim().split("\\s+");
			// The free header starts with "total"; data rows start with their label, such as
			// "Mem:".
			if (f.length > 2 && f[0].equals("total"))
			{
				header = java.util.Arrays.asList(f);
			}
			else if (header != null && (f[0].equals("Mem:") || f[0].equals("Swap:")) && f.length > 2)
			{
				long total = Long.parseLong(f[1]);
				long used = Long.parseLong(f[2]);
				if (f[0].equals("Mem:"))
				{
					// The +1 allows for the "Mem:" label in front of the data fields, so header
					// index 5 is field 6. With no available column, indexOf gives -1 + 1 = 0 and
					// the fallback applies.
					int available = header.indexOf("available") + 1;
					// Used memory is total minus available. For example, 16000000 KB with 12000000
					// KB available gives 4000000 KB used, which is 3906 MB and 25%.
					long free = available > 0 && available < f.length ? Long.parseLong(f[available]) : total - used;
					putMemory(values, total, total - free, free, true);
				}
				else
				{
					// Swap uses the used value as printed, and free is derived from it.
					putMemory(values, total, used, total - used, false);
				}
			}
		}
	}

	/** The used memory (MB and %) of the physical or swap memory, from KB. */
	private static void putMemory(Map<String, Long> values, long total, long used, long free, boolean physical)
	{
		// A total of 0 gives -1 for the percentage. AVAILMEMINPERC is then also -1 rather than
		// 101.
		long percent = total > 0 ? Math.round(used * 100.0 / total) : -1;
		values.put(physical ? "PHYMEMUTILMB" : "SWAPMEMUTILMB", used / 1024);
		values.put(physical ? "PHYMEMUTIL" : "SWAPMEMUTIL", percent);
		if (physical)
		{
			values.put("AVAILMEMINPERC", total > 0 ? 100 - percent : -1);
		}
	}

	/**
	 * The processor loads (hrProcessorLoad), the memory HostSnmpConfInfoCollector reads, the
	 * fixed disks of hrStorageTable, and unless processes is null the rows (name, CPU %, memory %,
	 * parameters) of the running software; the reason when the agent does not answer, else null.
	 */
	private String collectOverSnmp(int resourceId, Properties hostProps, Map<String, Long> values, Map<String, long[]> disks, Vector processes)
	{
		// A null from the collector means the agent did not answer, so the poll is down with a
		// timeout message.
		HashMap<String, Vector<String>> data = new HostSnmpConfInfoCollector().getData(hostProps);
		if (data == null)
		{
			return "SNMP : Request Timed Out to " + hostProps.getProperty("HOST");//No I18N
		}
		SnmpTarget target = CAMSNMPUtil.initializeSnmpTargetAsPerSNMPVersion(hostProps);
		target.setObjectID(PROCESSOR_LOAD_OID);
		// CPUUTIL is the average load of all processors, by integer division. For example, loads
		// 10 and 31 give 20.
		String[][] loads = target.snmpGetAllList();
		long sum = 0;
		int count = 0;
		for (int i = 0; loads != null && i < loads.length; i++)
		{
			if (loads[i][0] != null)
			{
				// A non-numeric load throws, which marks the whole poll down.
				sum += Long.parseLong(loads[i][0].trim());
				count++;
			}
		}
		if (count > 0)
		{
			values.put("CPUUTIL", sum / count);
		}
		// memAttrbs 0 and 1 are the physical total and available, 2 and 3 the swap pair. A missing
		// or unparseable value skips that memory.
		long[] physical = kb(data, 0, 1);
		long[] swap = kb(data, 2, 3);
		if (physical != null)
		{
			putMemory(values, physical[0], physical[0] - physical[1], physical[1], true);
		}
		if (swap != null)
		{
			putMemory(values, swap[0], swap[0] - swap[1], swap[1], false);
		}
		target.setObjectIDList(STORAGE_OIDS);
		String[][] storage = target.snmpGetAllList();
		for (int i = 0; storage != null && i < storage.length; i++)
		{
			String[] row = storage[i];
			// Only fixed disks with a size above 0 and with unit, size and used all present are
			// kept.
			if (row[0] != null && row[0].trim().endsWith(FIXED_DISK_TYPE) && row[2] != null && row[3] != null && row[4] != null && Long.parseLong(row[3].trim()) > 0)
			{
				// Only the first token of the allocation unit is used. For example, "4096 Bytes"
				// gives 4096.
				long unit = Long.parseLong(row[2].trim().split("\\s+")[0]);
				// Units times the unit size, divided by 1048576, gives MB. For example, 2621440
				// units of 4096 bytes gives 10240 MB.
				disks.put(row[1].trim(), new long[] { Long.parseLong(row[3].trim()) * unit / 1048576, Long.parseLong(row[4].trim()) * unit / 1048576 });
			}
		}
		if (processes != null)
		{
			target.setObjectIDList(PROCESS_OIDS);
			String[][] running = target.snmpGetAllList();
			// The previous sample is looked up by hrSWRunIndex (row[0]), not by name.
			Map<String, long[]> previous = PROCESS_CPU_TIME.get(resourceId);
			Map<String, long[]> cpuTimes = new HashMap<String, long[]>();
			long now = System.currentTimeMillis();
			for (int i = 0; running != null && i < running.length; i++)
			{
				String[] row = running[i];
				// Rows missing the index, name, CPU time or memory are skipped and add nothing to
				// processes.
				if (row[0] == null || row[1] == null || row[3] == null || row[4] == null)
				{
					continue;
				}
				// For example, 600 centiseconds more over 60000 ms gives 600 * 1000 / 60000 = 10%.
				// A count lower than the last one gives 0.
				long cpuTime = Long.parseLong(row[3].trim());
				long[] last = previous == null ? null : previous.get(row[0]);
				cpuTimes.put(row[0], new long[] { cpuTime, now });
				Vector process = new Vector();
				process.add(row[1].trim());
				// of one processor since the last poll (0 at the first); of the physical memory
				process.add(String.valueOf(last == null || now <= last[1] ? 0 : Math.max(0, cpuTime - last[0]) * 1000.0 / (now - last[1])));
				// hrSWRunPerfMem in KB over the physical total in KB. For example, 409600 of
				// 16384000 gives 2.5. With no physical total the value is 0.
				process.add(String.valueOf(physical == null || physical[0] <= 0 ? 0 : Long.parseLong(row[4].trim()) * 100.0 / physical[0]));
				process.add(row[2] == null ? "" : row[2].trim());
				processes.add(process);
			}
			// The map is replaced, not merged, so processes that are gone drop out by the next
			// poll.
			PROCESS_CPU_TIME.put(resourceId, cpuTimes);
		}
		return null;
	}

	/** The total and available KB that HostSnmpConfInfoCollector read under two memory attributes, or null. */
	private static long[] kb(HashMap<String, Vector<String>> data, int total, int available)
	{
		try
		{
			// A missing attribute, an empty vector or a non-numeric value all give null.
			return new long[] { Long.parseLong(data.get(HostConfInfoGeneric.memAttrbs[total]).get(0)), Long.parseLong(data.get(HostConfInfoGeneric.memAttrbs[available]).get(0)) };
		}
		catch (Exception e)
		{
			return null;
		}
	}

	/** A HostCpuMemDataCollected row (-1 for what the poll did not read) and the CPU and memory thresholds. */
	private void storeCpuAndMemory(int resourceId, String osType, Map<String, Long> values, long collectionTime, AMThresholdApplier apply)
	{
		// The order must match the table's columns, after the resource id: 17 placeholders in all,
		// with COLLECTIONTIME at index 5.
		String[] columns = { "PHYMEMUTILMB", "PHYMEMUTIL", "SWAPMEMUTILMB", "SWAPMEMUTIL", "CPUUTIL", "COLLECTIONTIME", "FREEPHYMEMMB", "RUNQUEUE", "BLOCKEDPROCESS", "USERTIME", "SYSTEMTIME", "WAITTIME", "IDLETIME", "INTRSPERSEC", "STEALTIME", "AVAILMEMINPERC" };//No I18N
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("insert into HostCpuMemDataCollected values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");//No I18N
			ps.setLong(1, resourceId);
			for (int i = 0; i < columns.length; i++)
			{
				Long value = i == 5 ? Long.valueOf(collectionTime) : values.get(columns[i]);
				// A value the poll did not read is stored as -1.
				ps.setLong(i + 2, value == null ? -1L : value.longValue());
			}
			ps.executeUpdate();
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : storeCpuAndMemory : " + resourceId + " : " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		String[][] attributes = { { "CPU Utilization", "CPUUTIL" }, { "Physical Memory Utilization", "PHYMEMUTIL" }, { "Swap Memory Utilization", "SWAPMEMUTIL" } };//No I18N
		for (String[] a : attributes)
		{
			// A threshold is applied only to a value the poll actually read.
			if (values.get(a[1]) != null)
			{
				apply.applyThreshold(resourceId, getAttributeId(a[0], osType), values.get(a[1]).longValue(), collectionTime);
			}
		}
	}

	/**
	 * A Disk MO ("name:DiskUtilization-mount point") with a HostDiskUtilDataCollected row for each disk
	 * ({total, used} MB), then the server's totals; disks no longer reported are removed.
	 */
	private void storeDisks(int resourceId, String resourceName, String osType, Map<String, long[]> disks, long collectionTime, AMThresholdApplier apply)
	{
		// With no disks read, nothing is stored and no disk MO is removed, so an empty df output
		// does not delete the disks.
		if (disks.isEmpty())
		{
			return;
		}
		Map<String, String> existing = getExistingDataInDB(resourceId, "Disk");//No I18N
		ArrayList reported = new ArrayList();
		long totalSize = 0;
		long totalUsed = 0;
		PreparedStatement ps = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("insert into HostDiskUtilDataCollected values(?,?,?,?,?,?,?,?)");//No I18N
			for (Map.Entry<String, long[]> disk : disks.entrySet())
			{
				String moName = resourceName + ":DiskUtilization-" + disk.getKey();//No I18N
				// Reported names leave out the "resourceName:" prefix, because checkForDisk strips
				// that prefix before comparing.
				reported.add("DiskUtilization-" + disk.getKey());//No I18N
				// A disk seen before keeps its MO; a new mount point gets a new MO.
				long diskId = existing.containsKey(moName) ? getresourceID(moName, "Disk") : ServerMOUtil.createMO(resourceId, osType, "Disk", moName, true);//No I18N
				long size = disk.getValue()[0];
				long used = disk.getValue()[1];
				totalSize += size;
				totalUsed += used;
				long[] row = diskRow(size, used);
				addDiskRow(ps, diskId, row, collectionTime, "");
				// These ids pair by index with diskRow: used %, used MB, free %, free MB.
				int[] ids = { 711, 712, 736, 737 };
				for (int i = 0; i < ids.length; i++)
				{
					apply.applyThreshold(diskId, ids[i], row[i], collectionTime);
				}
			}
			long[] total = diskRow(totalSize, totalUsed);
			// The totals row is stored under the server's own resource id.
			addDiskRow(ps, resourceId, total, collectionTime, "");
			// The batch runs once after all disks, so a failure in the loop stores none of the
			// rows. Removal below still runs.
			ps.executeBatch();
			String[] attributes = { "TotalDiskUtil", "TotalDiskUtilMB", "TotalFreeDiskUtil", "TotalFreeDiskUtilMB" };//No I18N
			for (int i = 0; i < attributes.length; i++)
			{
				apply.applyThreshold(resourceId, getAttributeId(attributes[i], osType), total[i], collectionTime);
			}
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : storeDisks : " + resourceId + " : " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(ps);
		}
		// Runs even after a storage error, with the names that were reported before the error.
		checkForDisk(resourceId, reported, resourceName, collectionTime, new StringBuffer(), osType, "Disk");//No I18N
	}

	/** Used %, used MB, free % and free MB of a disk of size MB. */
	private static long[] diskRow(long size, long used)
	{
		// For example, size 500 and used 123 give 24.6, rounded to 25, so the row is [25, 123, 75,
		// 377]. A size of 0 gives 0% used.
		long usedPercent = size > 0 ? Math.round(used * 100.0 / size) : 0;
		return new long[] { usedPercent, used, 100 - usedPercent, size - used };
	}

	private static void addDiskRow(PreparedStatement ps, long id, long[] row, long collectionTime, String type) throws Exception
	{
		// The column order is id, used MB, used %, free MB, free %, time, total MB (used + free),
		// type.
		ps.setLong(1, id);
		ps.setLong(2, row[1]);
		ps.setLong(3, row[0]);
		ps.setLong(4, row[3]);
		ps.setLong(5, row[2]);
		ps.setLong(6, collectionTime);
		ps.setLong(7, row[1] + row[3]);
		ps.setString(8, type);
		ps.addBatch();
	}

	/**
	 * Id of the attribute named attribute of the server type resourceType, from the attributes
	 * cache or else from AM_ATTRIBUTES; -1 when the type has no such attribute.
	 */
	public int getAttributeId(String attribute, String resourceType)
	{
		// The cache is tried first; the database is read only when the cache has no id.
		String id = AMAttributesCache.getAttributeId(attribute, resourceType);
		if (id != null)
		{
			return Integer.parseInt(id);
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select ATTRIBUTEID from AM_ATTRIBUTES where RESOURCETYPE=? and ATTRIBUTE=?");//No I18N
			ps.setString(1, resourceType);
			ps.setString(2, attribute);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next())
			{
				return rs.getInt("ATTRIBUTEID");
			}
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : getAttributeId : " + attribute + " of " + resourceType + " : " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}

	/** Resource id of the MO moName of type type, or -1. */
	public long getresourceID(String moName, String type)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("select RESOURCEID from AM_ManagedObject where RESOURCENAME=? and TYPE=?");//No I18N
			ps.setString(1, moName);
			ps.setString(2, type);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next())
			{
				return rs.getLong("RESOURCEID");
			}
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : getresourceID : " + moName + " : " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}

	/** The network adapter MOs of the server: resource name to display name. */
	public static Map<String, String> getNetworkAdapterInDB(int resourceId)
	{
		return getExistingDataInDB(resourceId, "NetAdapter");//No I18N
	}

	/** The child MOs of type moType of the server: resource name to display name. */
	public static Map<String, String> getExistingDataInDB(int resourceId, String moType)
	{
		Map<String, String> existing = new HashMap<String, String>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			// Children are found through the parent-child mapping and filtered by MO type.
			ps = AMConnectionPool.getPreparedStatement("select mo.RESOURCENAME, mo.DISPLAYNAME from AM_ManagedObject mo join AM_PARENTCHILDMAPPER pc on pc.CHILDID=mo.RESOURCEID where pc.PARENTID=? and mo.TYPE=?");//No I18N
			ps.setInt(1, resourceId);
			ps.setString(2, moType);
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next())
			{
				// Duplicate resource names collapse into one entry, and the last display name
				// wins.
				existing.put(rs.getString("RESOURCENAME"), rs.getString("DISPLAYNAME"));
			}
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : getExistingDataInDB : " + resourceId + " " + moType + " : " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return existing;
	}

	/**
	 * Marks the child MOs of a server that went into maintenance, so that their own collection
	 * skips them until the server leaves it.
	 */
	public void addChildResourcesToMaintenanceCache(int resourceId)
	{
		try
		{
			for (String childId : DBUtil.getChildIdsFromParentChildMapper((long) resourceId))
			{
				// The check keeps a child from being added twice when maintenance starts again.
				if (!AMAttributesCache.resourcesGoneIntoMaintenance.contains(childId))
				{
					AMAttributesCache.resourcesGoneIntoMaintenance.add(childId);
				}
			}
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : addChildResourcesToMaintenanceCache : " + resourceId + " : " + e.getMessage());
		}
	}

	/**
	 * Parses process list output into rows of [name, cpu %, memory %, arguments]. SNMP rows come
	 * already split and are kept. Text lines read "name cpu mem args..."; a header line (one whose
	 * cpu column is not a number) and blank lines are skipped. The rows are added to parsed, which
	 * is returned.
	 */
	public Vector parseVector(Vector output, Vector parsed, String osType, String mode)
	{
		if (output == null)
		{
			return parsed;
		}
		for (Object line : output)
		{
			// Rows that are already Vectors are passed through without checking their size or
			// content.
			if (line instanceof Vector)
			{
				parsed.add(line);
				continue;
			}
			if (line == null || line.toString().trim().length() == 0)
			{
				continue;
			}
			StringTokenizer tokens = new StringTokenizer(line.toString().trim());
			// Lines with fewer than three tokens cannot hold name, CPU and memory, so they are
			// skipped.
			if (tokens.countTokens() < 3)
			{
				continue;
			}
			String name = tokens.nextToken();
			String cpu = tokens.nextToken();
			String mem = tokens.nextToken();
			try
			{
				// A header such as "COMMAND %CPU %MEM" fails to parse here and is skipped.
				Double.parseDouble(cpu);
				Double.parseDouble(mem);
			}
			catch (NumberFormatException e)
			{
				continue;
			}
			StringBuilder args = new StringBuilder();
			while (tokens.hasMoreTokens())
			{
				// Arguments are rejoined with single spaces, so runs of spaces in the original
				// line collapse.
				args.append(args.length() > 0 ? " " : "").append(tokens.nextToken());
			}
			Vector row = new Vector();
			row.add(name);
			row.add(cpu);
			row.add(mem);
			row.add(args.toString());
			parsed.add(row);
		}
		return parsed;
	}

	/**
	 * True when value crosses the critical or warning threshold of thresholdInfo and that severity
	 * differs from the last event of the attribute, that is when an alarm is about to be raised.
	 */
	public boolean checkAlert(int resourceId, int attributeId, long value, HashMap<String, String> thresholdInfo)
	{
		if (thresholdInfo == null || thresholdInfo.isEmpty())
		{
			return false;
		}
		try
		{
			AMThresholdApplier apply = new AMThresholdApplier();
			// 5 means no threshold crossed. Critical is checked first, so a value crossing both
			// counts as critical (1).
			int severity = 5;
			// A missing threshold value makes parseLong throw; that is caught below and gives
			// false.
			if (apply.doesThresholdMatch(value, thresholdInfo.get("CRITICALTHRESHOLDCONDITION"), Long.parseLong(thresholdInfo.get("CRITICALTHRESHOLDVALUE"))))//No I18N
			{
				severity = 1;
			}
			else if (apply.doesThresholdMatch(value, thresholdInfo.get("WARNINGTHRESHOLDCONDITION"), Long.parseLong(thresholdInfo.get("WARNINGTHRESHOLDVALUE"))))//No I18N
			{
				severity = 4;
			}
			if (severity == 5)
			{
				return false;
			}
			HashMap<String, String> latest = FaultUtil.getLatestEvent(resourceId + "_" + attributeId);
			// With no earlier event, previous is -1, so any crossing counts as new.
			int previous = latest != null && latest.get("SEVERITY") != null ? Integer.parseInt(latest.get("SEVERITY")) : -1;//No I18N
			return previous != severity;
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : checkAlert : " + resourceId + "_" + attributeId + " : " + e.getMessage());
			return false;
		}
	}

	/**
	 * The top processes of parsed rows ([name, cpu, mem, args]) for an alarm message: by memory
	 * when byMemory, else by CPU.
	 */
	public String getProcess(Properties hostProps, int resourceId, Vector processes, boolean byMemory, boolean withArgs, String osType, boolean isAgent, boolean isBulk, String mode)
	{
		if (processes == null || processes.isEmpty())
		{
			return "";
		}
		// Column 1 holds CPU % and column 2 memory %; rows too short for the column are dropped.
		final int column = byMemory ? 2 : 1;
		List<Vector> rows = new ArrayList<Vector>();
		for (Object row : processes)
		{
			if (row instanceof Vector && ((Vector) row).size() > column)
			{
				rows.add((Vector) row);
			}
		}
		// Sorted in descending order. Values that are not numbers sort as -1, after all real ones.
		Collections.sort(rows, (a, b) -> Double.compare(toDouble(b.get(column)), toDouble(a.get(column))));
		StringBuilder top = new StringBuilder();
		for (int i = 0; i < rows.size() && i < TOP_PROCESS_COUNT; i++)
		{
			Vector row = rows.get(i);
			top.append(i > 0 ? ", " : "").append(row.get(0));
			if (withArgs && row.size() > 3 && row.get(3) != null && row.get(3).toString().length() > 0)
			{
				top.append(" [").append(row.get(3)).append("]");
			}
			// The value is printed as stored. For example: "java [-jar app.jar] (12.5%)".
			top.append(" (").append(row.get(column)).append("%)");
		}
		return top.toString();
	}

	private static double toDouble(Object value)
	{
		try
		{
			return Double.parseDouble(String.valueOf(value));
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}

	/**
	 * Runs a service action ("Services Start", "Services Stop" or "Services Restart") on the
	 * services named in services (separated by spaces) of a Unix host reached through hostProps;
	 * true when the commands ended with exit code 0.
	 */
	public boolean executeCommand(String osType, String action, Properties hostProps, String services)
	{
		// "restart" is checked before "stop"; any action naming neither runs "start".
		String verb = action.toLowerCase().indexOf("restart") != -1 ? "restart" : action.toLowerCase().indexOf("stop") != -1 ? "stop" : "start";//No I18N
		StringBuilder cmd = new StringBuilder();
		for (String service : services.trim().split("\\s+"))
		{
			if (service.length() > 0)
			{
				// Quotes are removed from the name and it is wrapped in single quotes, so each
				// name stays one shell word. For example, "httpd sshd" gives service 'httpd'
				// restart && service 'sshd' restart, and && stops at the first failure.
				cmd.append(cmd.length() > 0 ? " && " : "").append("service '").append(service.replace("'", "")).append("' ").append(verb);//No I18N
			}
		}
		if (cmd.length() == 0)
		{
			return false;
		}
		try
		{
			Hashtable out = AMActionExecuter.executeRemoteAction(hostProps, "", cmd.toString(), "", new Hashtable(), 60);
			AMLog.serverOut("HostResourceMonitor : executeCommand : " + osType + " : " + cmd + " : " + out);
			// Success is read from the "echo $?" entry of the output; only an exit code of "0"
			// counts.
			return out != null && "0".equals(String.valueOf(out.get("echo $?")).trim());//No I18N
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : executeCommand : " + cmd + " : " + e.getMessage());
			return false;
		}
	}

	/**
	 * Removes the disk MOs of a server that the last poll no longer reported (disks holds the
	 * MO names, e.g. "DiskUtilization-/var", of the disks it did report).
	 */
	public void checkForDisk(int resourceId, ArrayList disks, String resourceName, long collectionTime, StringBuffer errorMsg, String resourceType, String moType)
	{
		ArrayList<Object> removed = new ArrayList<Object>();
		for (Map.Entry<String, String> mo : getExistingDataInDB(resourceId, moType).entrySet())
		{
			// The "resourceName:" prefix is stripped so the names compare with the reported list.
			String name = mo.getKey().startsWith(resourceName + ":") ? mo.getKey().substring(resourceName.length() + 1) : mo.getKey();
			if (!disks.contains(name))
			{
				long id = getresourceID(mo.getKey(), moType);
				if (id != -1)
				{
					// The removed list holds pairs: an id, then its display name.
					removed.add((int) id);
					removed.add(mo.getValue());
				}
			}
		}
		if (!removed.isEmpty())
		{
			HostUtil.deleteMODetails(resourceId, removed, true, moType, PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType), errorMsg);
		}
	}

	/**
	 * Stores the uptime (days:hours:minutes:seconds) of a server; a restart found by the caller
	 * is logged with the monitor's name and mode.
	 */
	public void insertUptimeAndRestartAlert(String uptime, int resourceId, long collectionTime, boolean isRestarted, String resourceName, String mode, String resourceType, int pollInterval, boolean applyThreshold)
	{
		DBUtil.insertServerUptimeVal(resourceId, uptime, collectionTime);
		// The uptime is stored on every call; the restart is logged only when both flags are true.
		if (isRestarted && applyThreshold)
		{
			AMLog.serverOut("HOSTRESOURCE :: " + resourceName + " (" + resourceType + ", " + mode + ") was restarted; uptime now " + uptime);
		}
	}

	/**
	 * Network adapters of a server ([adapter name, name, status, notEnabled] each): creates the
	 * MO of each new adapter and removes those no longer reported.
	 */
	public void getNetworkAdapter(List<List<String>> adapters, int resourceId, Properties hostProps, long collectionTime, StringBuffer errorMsg, boolean applyThreshold)
	{
		// Each key falls back to a second key and then to the empty string.
		String resourceName = hostProps.getProperty("resourceName", hostProps.getProperty("RESOURCENAME", ""));
		String resourceType = hostProps.getProperty("OSTYPE", hostProps.getProperty("resourceType", ""));
		Map<String, String> existing = getNetworkAdapterInDB(resourceId);
		for (List<String> adapter : adapters)
		{
			// A disabled adapter is skipped. Its MO stays in existing and is therefore removed
			// below.
			if ("true".equalsIgnoreCase(adapter.get(3)))
			{
				continue;
			}
			String moName = resourceName + ":NetAdapter-" + adapter.get(0);
			// Removing from existing marks the adapter as seen; what remains afterwards is no
			// longer reported.
			if (existing.remove(moName) == null)
			{
				ServerMOUtil.createMO(resourceId, resourceType, "NetAdapter", moName, adapter.get(1), true);
			}
		}
		ArrayList<Object> removed = new ArrayList<Object>();
		for (Map.Entry<String, String> mo : existing.entrySet())
		{
			long id = getresourceID(mo.getKey(), "NetAdapter");
			if (id != -1)
			{
				removed.add((int) id);
				removed.add(mo.getValue());
			}
		}
		if (!removed.isEmpty())
		{
			HostUtil.deleteMODetails(resourceId, removed, true, "NetworkAdapter", PerformancePollingUtil.getPerforamceResourceTypeForOS(resourceType), errorMsg == null ? new StringBuffer() : errorMsg);
		}
	}

	/**
	 * Counts the missed runs of the cron jobs of a server: a job whose last scheduled run (plus
	 * its waiting time in minutes) has passed without a record of it is one run short.
	 */
	public void checkCronAvailabilty(List<Map<String, String>> crons, int resourceId, long collectionTime, String osType, boolean applyThreshold)
	{
		for (Map<String, String> cron : crons)
		{
			try
			{
				int cronId = Integer.parseInt(cron.get("CRONID"));
				String lastRun = cron.get("LASTRUNTIME");
				if (lastRun == null || lastRun.length() == 0)
				{
					continue;
				}
				long lastRunMillis = CronUtil.convertDateToMilliseconds(lastRun);
				// The waiting time is in minutes. For example, 5 gives 300000 ms.
				long wait = Long.parseLong(cron.get("JOBWAITINGTIME") == null ? "0" : cron.get("JOBWAITINGTIME")) * 60000L;
				// The run is not yet overdue, so the missed count is left as it is.
				if (collectionTime < lastRunMillis + wait)
				{
					continue;
				}
				int missed = Integer.parseInt(cron.get("MISSEDRUNS") == null ? "0" : cron.get("MISSEDRUNS"));
				// A recorded run resets the count to 0; otherwise it goes up by one.
				int nowMissed = CronUtil.isCronExecuted(lastRunMillis, cronId, false) ? 0 : missed + 1;
				// The count is written only when it changed.
				if (nowMissed != missed)
				{
					CronUtil.updateCronMissedCount(cronId, nowMissed);
				}
			}
			catch (Exception e)
			{
				AMLog.serverErr("HostResourceMonitor : checkCronAvailabilty : " + resourceId + " : " + cron + " : " + e.getMessage());
			}
		}
	}

	/**
	 * Whether the server's NTP state comes from chrony: its last NTP row carries the NTP source names, which
	 * only the "NTP Sources-Chrony" command (chronyc) fills in.
	 */
	public static boolean isChronySupported(int resourceId)
	{
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT NTPSOURCENAMES FROM AM_HOSTNTPDATACOLLECTED WHERE RESOURCEID=? ORDER BY COLLECTIONTIME DESC");
			// One row with descending time, so only the latest NTP row decides.
			ps.setMaxRows(1);
			ps.setLong(1, resourceId);
			rs = ps.executeQuery();
			// A server with no NTP row gives false.
			return rs.next() && rs.getString(1) != null;
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : isChronySupported : " + resourceId + " : " + e.getMessage());
			return false;
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
	}

	/** The commands of the OS for the given categories only: category id to command. */
	public Map<String, String> getCatIdVsCmdForThisHost(String osType, Vector categories)
	{
		Map<String, String> catIdVsCmd = new HashMap<String, String>();
		Properties all = HostResourceUtil.getInstance().getCategoryIdVsCmdForOs(osType);
		if (all == null)
		{
			return catIdVsCmd;
		}
		// Only categories the OS defines are returned. A category with no command is simply
		// absent, not mapped to null.
		for (Object category : categories)
		{
			String cmd = all.getProperty(String.valueOf(category));
			if (cmd != null)
			{
				catIdVsCmd.put(String.valueOf(category), cmd);
			}
		}
		return catIdVsCmd;
	}

	/**
	 * The processes monitored on the server (AM_HOST_PROCESS_INFO), one Properties each with RESOURCEID,
	 * DISPLAYNAME, PROCESSNAME, COMMAND and MATCHCRITERIA.
	 */
	public Vector getConfiguredProcessForHost(int resourceId)
	{
		Vector configured = new Vector();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,DISPLAYNAME,PROCESSNAME,COMMAND,MATCHCRITERIA FROM AM_HOST_PROCESS_INFO WHERE PARENTID=?");
			ps.setInt(1, resourceId);
			rs = ps.executeQuery();
			while (rs.next())
			{
				Properties process = new Properties();
				process.setProperty("RESOURCEID", String.valueOf(rs.getLong("RESOURCEID")));
				// A null name is stored as the text "null", since Properties cannot hold null.
				process.setProperty("DISPLAYNAME", String.valueOf(rs.getString("DISPLAYNAME")));
				process.setProperty("PROCESSNAME", String.valueOf(rs.getString("PROCESSNAME")));
				process.setProperty("COMMAND", rs.getString("COMMAND") == null ? "" : rs.getString("COMMAND"));
				process.setProperty("MATCHCRITERIA", rs.getString("MATCHCRITERIA") == null ? "" : rs.getString("MATCHCRITERIA"));
				configured.add(process);
			}
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : getConfiguredProcessForHost : " + resourceId + " : " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return configured;
	}

	/** The output of the OS's "Process" command run on the host (empty when it has none or it failed). */
	public Vector getRunningProcessInHost(HostDetails host)
	{
		Properties hostProps = host.getProperties();
		String osType = hostProps.getProperty("resourceType");
		Map<String, String> catIdVsCmd = getCatIdVsCmdForThisHost(osType, new Vector(Collections.singletonList("Process")));
		String processCmd = catIdVsCmd.get("Process");
		PerformDataCollectionIfc protocol = HostResourceUtil.getInstance().getProtocolClass(osType);
		if (processCmd == null || protocol == null)
		{
			return new Vector();
		}
		Hashtable<String, Vector> cmdVsOutput = new Hashtable<String, Vector>();
		cmdVsOutput.put(processCmd, new Vector());
		// MONITORTYPE is put into the Properties that getProperties returned, before the command
		// runs.
		hostProps.put("MONITORTYPE", PerformancePollingUtil.getPerforamceResourceTypeForOS(osType));
		Hashtable outputs = protocol.doAndGetResult(hostProps, cmdVsOutput);
		Object output = outputs == null ? null : outputs.get(processCmd);
		return output instanceof Vector ? (Vector) output : new Vector();
	}

	/**
	 * Matches the configured processes against the process list output (rows of name, cpu %, memory %,
	 * arguments): a process runs when a row has its name (with or without ".exe") and, when it has a command,
	 * arguments holding that command (equal to it with MATCHCRITERIA "exact"). Stores instances, CPU and memory
	 * of the running ones (AM_HOST_PROCESS_INSTANCE, AM_HOST_PROCESS_CPUMEM) and applies the availability (715),
	 * instance (717), CPU (718) and memory (719) thresholds, then the health RCA (716). uptime is stored with the
	 * instances when known (-1 stores 0).
	 */
	public void checkProcessIsRunning(Vector configured, Vector processOutput, long dcTime, int resourceId, int pollInterval, long uptime, String mode)
	{
		if (configured == null || configured.isEmpty())
		{
			return;
		}
		// Lines that are not rows are parsed into [name, cpu, mem, args]; rows that are already
		// Vectors, as from SNMP, are kept as they are.
		Vector rows = parseVector(processOutput, new Vector(), null, mode);
		AMThresholdApplier apply = new AMThresholdApplier();
		PreparedStatement instanceStmt = null;
		PreparedStatement cpuMemStmt = null;
		try
		{
			instanceStmt = AMConnectionPool.getPreparedStatement("insert into AM_HOST_PROCESS_INSTANCE values(?,?,?,?)");
			cpuMemStmt = AMConnectionPool.getPreparedStatement("insert into AM_HOST_PROCESS_CPUMEM(RESOURCEID, PCPU ,PMEM, DCTIME) values(?,?,?,?)");
			for (Object o : configured)
			{
				Properties process = (Properties) o;
				int processId = Integer.parseInt(process.getProperty("RESOURCEID"));
				String name = process.getProperty("PROCESSNAME", "");
				String command = process.getProperty("COMMAND", "").trim();
				boolean exact = "exact".equalsIgnoreCase(process.getProperty("MATCHCRITERIA"));
				int instances = 0;
				double cpu = 0;
				double mem = 0;
				for (Object r : rows)
				{
					Vector row = (Vector) r;
					String rowName = String.valueOf(row.get(0));
					// The match ignores case and a ".exe" on either side. For example, "java"
					// matches "java.exe" and "JAVA.EXE" matches "java".
					boolean nameMatches = rowName.equalsIgnoreCase(name) || rowName.equalsIgnoreCase(name + ".exe") || (rowName + ".exe").equalsIgnoreCase(name);
					String args = row.size() > 3 ? String.valueOf(row.get(3)).trim() : "";
					// With no command, any arguments match. With "exact" the arguments must equal
					// the command; otherwise they must contain it.
					boolean commandMatches = command.isEmpty() || (exact ? args.equals(command) : args.contains(command));
					if (nameMatches && commandMatches)
					{
						instances++;
						// CPU and memory are summed over all matching instances. For example, rows
						// at 1.5 and 2.0 give 3.5.
						cpu += Double.parseDouble(String.valueOf(row.get(1)));
						mem += Double.parseDouble(String.valueOf(row.get(2)));
					}
				}
				// Instances, CPU and memory are stored only for a running process. Availability
				// and RCA below run for every configured process.
				if (instances > 0)
				{
					instanceStmt.setLong(1, processId);
					instanceStmt.setInt(2, instances);
					instanceStmt.setLong(3, dcTime);
					// An unknown uptime of -1 is stored as 0.
					instanceStmt.setLong(4, Math.max(0L, uptime));
					instanceStmt.executeUpdate();
					cpuMemStmt.setLong(1, processId);
					cpuMemStmt.setDouble(2, cpu);
					cpuMemStmt.setDouble(3, mem);
					cpuMemStmt.setLong(4, dcTime);
					cpuMemStmt.executeUpdate();
					apply.applyThreshold(processId, 717, instances, dcTime);
					apply.applyThreshold(processId, 718, cpu, dcTime);
					apply.applyThreshold(processId, 719, mem, dcTime);
				}
				apply.applyThreshold(processId, 715, instances > 0 ? 1L : 0L, dcTime, FormatUtil.getString(instances > 0 ? "am.webclient.hostResource.servers.process.running" : "am.webclient.hostResource.servers.process.notrunning"));
				new com.adventnet.appmanager.fault.AMRCAnalyser().applyRCA(processId, 716, dcTime);
			}
			AMLog.debug("HostResourceMonitor : checkProcessIsRunning : " + resourceId + " : " + configured.size() + " processes checked, poll interval " + pollInterval);
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : checkProcessIsRunning : " + resourceId + " : " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closePreparedStatement(instanceStmt);
			AMConnectionPool.closePreparedStatement(cpuMemStmt);
		}
	}

	/**
	 * The Windows services monitored on the server (its "Service" children), one Vector each of resource id,
	 * service name and display name. Only WMI mode reads services.
	 */
	public Vector getConfiguredServicesForHost(String resourceId, String mode, Properties hostProps)
	{
		Vector configured = new Vector();
		// A null mode is read like WMI; any other mode returns no services.
		if (mode != null && !"WMI".equalsIgnoreCase(mode))
		{
			return configured;
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try
		{
			ps = AMConnectionPool.getPreparedStatement("SELECT RESOURCEID,RESOURCENAME,DISPLAYNAME FROM AM_ManagedObject,AM_PARENTCHILDMAPPER WHERE RESOURCEID=CHILDID AND TYPE='Service' AND PARENTID=?");
			ps.setLong(1, Long.parseLong(resourceId));
			rs = ps.executeQuery();
			while (rs.next())
			{
				Vector service = new Vector();
				service.add(String.valueOf(rs.getLong(1)));
				service.add(rs.getString(2));
				service.add(rs.getString(3));
				configured.add(service);
			}
		}
		catch (Exception e)
		{
			AMLog.serverErr("HostResourceMonitor : getConfiguredServicesForHost : " + resourceId + " : " + e.getMessage());
		}
		finally
		{
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return configured;
	}

	/**
	 * The services of the Windows host over WMI (Win32_Service): a first row ["Data Collection Successful"]
	 * and then one row of name, display name and state per service; or a single row ["Error # message"]. With
	 * runningOnly, stopped services are left out.
	 */
	public Vector<Vector<String>> getAllServicesInHost(HostDetails host, long resourceId, boolean runningOnly)
	{
		Vector<Vector<String>> services = new Vector<Vector<String>>();
		String query = "select Name,DisplayName,State from Win32_Service";
		Hashtable<String, Vector> commands = new Hashtable<String, Vector>();
		commands.put(query, new Vector());
		Hashtable output = new WMIDataCollector().executeCommands(host.getTargetAddress() != null ? host.getTargetAddress() : host.getResourceName(),
				host.getUserName(), host.getPassword(), commands, new Vector(), "wmiget.vbs");
		// A missing output is treated the same as an error reply.
		Object error = output == null ? "No output" : output.get("ErrorMsg");
		if (error != null)
		{
			services.add(new Vector<String>(Collections.singletonList("Error # " + error)));
			return services;
		}
		services.add(new Vector<String>(Collections.singletonList("Data Collection Successful")));
		Vector lines = (Vector) output.get(query);
		if (lines != null && lines.size() > 3)
		{
			WMIDataCollector wmi = new WMIDataCollector();
			String header = (String) lines.get(2);
			for (int i = 3; i < lines.size(); i++)
			{
				Properties row = wmi.convertToPropsWithTab(header, (String) lines.get(i), true);
				String state = row.getProperty("State", "");
				if (runningOnly && !"Running".equalsIgnoreCase(state))
				{
					continue;
				}
				Vector<String> service = new Vector<String>();
				service.add(row.getProperty("Name", ""));
				service.add(row.getProperty("DisplayName", ""));
				service.add(state);
				services.add(service);
			}
		}
		// The count leaves out the status row at index 0.
		AMLog.debug("HostResourceMonitor : getAllServicesInHost : " + resourceId + " : " + (services.size() - 1) + " services");
		return services;
	}

	/**
	 * Applies the availability (731) of each configured service: 1 when the host lists it (by name or display
	 * name) in the Running state, 0 otherwise.
	 */
	public void checkServicesIsRunning(int resourceId, Vector configured, Vector running, long dcTime)
	{
		AMThresholdApplier apply = new AMThresholdApplier();
		for (Object c : configured)
		{
			Vector service = (Vector) c;
			String name = String.valueOf(service.get(1));
			String state = null;
			for (Object r : running)
			{
				Vector row = (Vector) r;
				// The configured name is compared with both the service name and the display name,
				// ignoring case. The first matching row wins.
				if (row.size() >= 3 && (name.equalsIgnoreCase(String.valueOf(row.get(0))) || name.equalsIgnoreCase(String.valueOf(row.get(1)))))
				{
					state = String.valueOf(row.get(2));
					break;
				}
			}
			try
			{
				int serviceId = Integer.parseInt(String.valueOf(service.get(0)));
				// A service the host did not list has a null state and counts as down (0).
				boolean up = "Running".equalsIgnoreCase(state);
				apply.applyThreshold(serviceId, 731, up ? 1L : 0L, dcTime);
			}
			catch (Exception e)
			{
				AMLog.serverErr("HostResourceMonitor : checkServicesIsRunning : " + resourceId + " : " + name + " : " + e.getMessage());
			}
		}
	}
}
