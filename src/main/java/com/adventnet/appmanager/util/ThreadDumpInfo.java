package com.adventnet.appmanager.util;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;

/**
 * Two thread dumps of this server taken INTERVAL_MS apart (threadInfoMap1 and threadInfoMap2,
 * thread id -> details), the threads of the second with the CPU and user time they used in
 * between (finalThreadList), the count of threads by state, and the count of monitors by type.
 * showThreadDump fills them.
 */
public class ThreadDumpInfo {

	private static final long INTERVAL_MS = 2000;

	private Map<String, HashMap<String, Object>> threadInfoMap1 = new LinkedHashMap<>();
	private Map<String, HashMap<String, Object>> threadInfoMap2 = new LinkedHashMap<>();
	private List<HashMap> finalThreadList = new ArrayList<>();
	private Map<String, Object> overallThreadInfo = new LinkedHashMap<>();
	private Map<String, Object> monitorCountInfo = new LinkedHashMap<>();

	public void showThreadDump() {
		ThreadMXBean mbean = ManagementFactory.getThreadMXBean();
		threadInfoMap1 = takeDump(mbean);
		try {
			Thread.sleep(INTERVAL_MS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		threadInfoMap2 = takeDump(mbean);
		finalThreadList = new ArrayList<>();
		Map<String, Integer> byState = new LinkedHashMap<>();
		for (HashMap<String, Object> info : threadInfoMap2.values()) {
			HashMap<String, Object> thread = new HashMap<>(info);
			HashMap<String, Object> before = threadInfoMap1.get(String.valueOf(info.get("threadId")));
			long userNanos = (Long) info.get("userNanos") - (before != null ? (Long) before.get("userNanos") : 0L);
			long cpuNanos = (Long) info.get("cpuNanos") - (before != null ? (Long) before.get("cpuNanos") : 0L);
			thread.put("elapsedUserTimeSec", String.format("%.3f", Math.max(0, userNanos) / 1e9));
			thread.put("elapsedCpuTimeSec", String.format("%.3f", Math.max(0, cpuNanos) / 1e9));
			thread.put("threadUserUsage", String.format("%.2f", Math.max(0, userNanos) / 1e6 * 100 / INTERVAL_MS));
			thread.put("threadCpuUsage", String.format(Locale.ROOT, "%.2f", Math.max(0, cpuNanos) / 1e6 * 100 / INTERVAL_MS));
			finalThreadList.add(thread);
			byState.merge(String.valueOf(info.get("threadState")), 1, Integer::sum);
		}
		finalThreadList.sort((a, b) -> Double.compare(Double.parseDouble((String) b.get("threadCpuUsage")), Double.parseDouble((String) a.get("threadCpuUsage"))));
		overallThreadInfo = new LinkedHashMap<>();
		overallThreadInfo.put("Total", mbean.getThreadCount());
		overallThreadInfo.put("Daemon", mbean.getDaemonThreadCount());
		overallThreadInfo.put("Peak", mbean.getPeakThreadCount());
		overallThreadInfo.putAll(byState);
		monitorCountInfo = countMonitors();
	}

	private static Map<String, HashMap<String, Object>> takeDump(ThreadMXBean mbean) {
		Map<String, HashMap<String, Object>> dump = new LinkedHashMap<>();
		boolean cpuTime = mbean.isThreadCpuTimeSupported() && mbean.isThreadCpuTimeEnabled();
		for (ThreadInfo ti : mbean.dumpAllThreads(true, true)) {
			HashMap<String, Object> info = new HashMap<>();
			long id = ti.getThreadId();
			long userNanos = cpuTime ? Math.max(0, mbean.getThreadUserTime(id)) : 0L;
			long cpuNanos = cpuTime ? Math.max(0, mbean.getThreadCpuTime(id)) : 0L;
			info.put("threadId", id);
			info.put("threadName", AMSecurityUtil.encodeHTML(ti.getThreadName()));
			info.put("threadState", ti.getThreadState().toString());
			info.put("userNanos", userNanos);
			info.put("cpuNanos", cpuNanos);
			info.put("threadUserTimeSec", String.format("%.3f", userNanos / 1e9));
			info.put("threadCpuTimeSec", String.format("%.3f", cpuNanos / 1e9));
			info.put("blockedCount", ti.getBlockedCount());
			info.put("waitedCount", ti.getWaitedCount());
			StringBuilder trace = new StringBuilder();
			if (ti.getLockName() != null) {
				trace.append(AMSecurityUtil.encodeHTML("waiting on " + ti.getLockName() + (ti.getLockOwnerName() != null ? " owned by " + ti.getLockOwnerName() : ""))).append("<br>");
			}
			for (StackTraceElement ste : ti.getStackTrace()) {
				trace.append("&nbsp;&nbsp;at ").append(AMSecurityUtil.encodeHTML(ste.toString())).append("<br>");
			}
			info.put("stackTrace", trace.toString());
			dump.put(String.valueOf(id), info);
		}
		return dump;
	}

	private static Map<String, Object> countMonitors() {
		Map<String, Object> counts = new LinkedHashMap<>();
		ResultSet rs = null;
		try {
			rs = AMConnectionPool.executeQueryStmt("select TYPE, count(*) from AM_ManagedObject where TYPE in " + Constants.resourceTypes + " group by TYPE order by TYPE");
			while (rs.next()) {
				counts.put(rs.getString(1), rs.getLong(2));
			}
		} catch (Exception e) {
			AMLog.debug("ThreadDumpInfo :: countMonitors :: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return counts;
	}

	public Map<String, HashMap<String, Object>> getThreadInfoMap1() {
		return threadInfoMap1;
	}

	public Map<String, HashMap<String, Object>> getThreadInfoMap2() {
		return threadInfoMap2;
	}

	public List<HashMap> getFinalThreadList() {
		return finalThreadList;
	}

	public Map<String, Object> getOverallThreadInfo() {
		return overallThreadInfo;
	}

	public Map<String, Object> getMonitorCountInfo() {
		return monitorCountInfo;
	}
}
