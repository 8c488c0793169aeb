// Stand-in for the maker's EUM library (com.calvodex.eum): the Hadoop NameNode collector, over its /jmx JSON servlet (HttpClient 5).
package com.calvodex.eum.hadoop.datacollection;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import com.calvodex.eum.util.RestUtil;

/** The NameNode web port (default 9870) serves MBeans as JSON under /jmx?qry=. */
public class HadoopEUMDataCollector {
	private static final String FS = "/jmx?qry=Hadoop:service=NameNode,name=FSNamesystem";
	/** The columns of each table (the beans have many more attributes, which vary with the version). */
	private static final Map<String, String[]> TABLES = Map.of(
			"FSNamesystem_beans", new String[] { "name", "modelerType", "CapacityTotal", "CapacityUsed", "CapacityRemaining", "BlocksTotal", "FilesTotal", "MissingBlocks",
					"UnderReplicatedBlocks", "CorruptBlocks", "PendingReplicationBlocks", "TotalLoad", "NumLiveDataNodes", "NumDeadDataNodes" },
			"NameNodeInfo_beans", new String[] { "name", "Version", "Total", "Used", "Free", "PercentUsed", "PercentRemaining", "Threads" },
			"JvmMetrics_beans", new String[] { "name", "MemHeapUsedM", "MemHeapCommittedM", "MemHeapMaxM", "MemNonHeapUsedM", "GcCount", "GcTimeMillis", "ThreadsRunnable",
					"ThreadsBlocked", "ThreadsWaiting" });

	public Properties checkAuthentication(Properties props) {
		return RestUtil.checkAuthentication(props, 9870, FS);
	}

	/** FSNamesystem, NameNodeInfo and JVM figures; each "beans" array becomes a table. */
	public HashMap startDatacollection(Properties props) {
		return RestUtil.collectJSON(props, 9870, new String[] { FS, "/jmx?qry=Hadoop:service=NameNode,name=NameNodeInfo", "/jmx?qry=Hadoop:service=NameNode,name=JvmMetrics" },
				new String[] { "FSNamesystem", "NameNodeInfo", "JvmMetrics" }, TABLES);
	}
}
