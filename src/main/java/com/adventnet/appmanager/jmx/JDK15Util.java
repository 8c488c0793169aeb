package com.adventnet.appmanager.jmx;

import java.io.File;
import java.io.FileWriter;
import java.lang.management.LockInfo;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.MonitorInfo;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.adventnet.appmanager.vserver.VMUtil;
import com.sun.management.HotSpotDiagnosticMXBean;

/**
 * JMX helpers of the Java runtime monitors (JDK1.5 and later): the platform MBean names, the
 * connector to a monitored JVM, and the Java actions (AM_JREACTIONS: a thread dump, COUNT times
 * DELAY seconds apart; a heap dump; a garbage collection) run on the JVM the alert is about or on
 * the action's TARGET_RESID (a monitor, or every monitor of a group), with their mail.
 */
public class JDK15Util {

	public static final ObjectName RT_ONAME = name(ManagementFactory.RUNTIME_MXBEAN_NAME);
	public static final ObjectName OS_ONAME = name(ManagementFactory.OPERATING_SYSTEM_MXBEAN_NAME);
	public static final ObjectName COMP_ONAME = name(ManagementFactory.COMPILATION_MXBEAN_NAME);
	public static final ObjectName CL_ONAME = name(ManagementFactory.CLASS_LOADING_MXBEAN_NAME);
	public static final ObjectName THREAD_ONAME = name(ManagementFactory.THREAD_MXBEAN_NAME);
	public static final ObjectName MEM_ONAME = name(ManagementFactory.MEMORY_MXBEAN_NAME);

	private static final int THREAD_DUMP = 7;
	private static final int HEAP_DUMP = 8;

	private static ObjectName name(String name) {
		try {
			return new ObjectName(name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Whether the JVM keeps class metadata in Metaspace (HotSpot/OpenJDK since Java 8) rather than
	 * in a PermGen pool; IBM J9 JVMs have neither.
	 */
	public static boolean GetIsMetaspaceAsBoolean(String vendor, String jvmType) {
		String v = vendor != null ? vendor : "";
		String t = jvmType != null ? jvmType : "";
		return !(v.contains("IBM") || t.contains("J9") || t.contains("JRockit"));
	}

	/**
	 * A connector to the JVM: the given JMX service URL, else the RMI registry at host:port with the
	 * JNDI name (jmxrmi by default); with a user name, its credentials.
	 */
	public static JMXConnector getJMXConnector(String host, int port, String userName, String password, String jndiName, String jmxUrl) throws Exception {
		String url;
		if (jmxUrl != null && !jmxUrl.trim().isEmpty() && !"null".equalsIgnoreCase(jmxUrl.trim())) {
			url = jmxUrl.trim();
		} else {
			String jndi = jndiName == null || jndiName.trim().isEmpty() || "null".equalsIgnoreCase(jndiName.trim()) ? "jmxrmi" : jndiName.trim();
			url = "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + (jndi.startsWith("/") ? jndi : "/" + jndi);
		}
		Map<String, Object> env = new HashMap<>();
		if (userName != null && !userName.isEmpty()) {
			env.put(JMXConnector.CREDENTIALS, new String[] { userName, password != null ? password : "" });
		}
		return JMXConnectorFactory.connect(new JMXServiceURL(url), env);
	}

	/**
	 * A connector to the JVM of the monitor, with the credentials and JNDI name (DATABASENAME) kept for it in
	 * AM_RESOURCECONFIG and the JMX URL of AM_MX4J_EXT_INFO, as ScheduleJDK15DataCollection stores them.
	 */
	public static JMXConnector getJMXConnector(String host, int port, int resourceID) throws Exception {
		String userName = null;
		String password = null;
		String jndiName = null;
		String jmxUrl = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT rc.USERNAME, " + DBQueryUtil.decodeBytes("rc.PASSWORD") + " AS PASSWORD, rc.DATABASENAME, mx.JMXURL FROM AM_RESOURCECONFIG rc LEFT JOIN AM_MX4J_EXT_INFO mx ON mx.RESOURCEID=rc.RESOURCEID WHERE rc.RESOURCEID=?");
			ps.setInt(1, resourceID);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				userName = rs.getString("USERNAME");
				byte[] pwd = rs.getBytes("PASSWORD");
				password = pwd != null ? new String(pwd) : null;
				jndiName = rs.getString("DATABASENAME");
				jmxUrl = rs.getString("JMXURL");
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return getJMXConnector(host, port, userName, password, jndiName, jmxUrl);
	}

	/** Deletes the dump files kept for the monitor (files named after its resource id) in the folder. */
	public static void deleteDumpFiles(long resourceId, AMSecurityUtil.AMFolders folder) {
		File[] files = new File(folder.getLocation()).listFiles((dir, fileName) -> fileName.startsWith(resourceId + "_"));
		if (files != null) {
			for (File file : files) {
				if (!file.delete()) {
					AMLog.debug("JDK15Util.deleteDumpFiles : cannot delete " + file);
				}
			}
		}
	}

	/** Appends "id," for every monitor under the group, down every sub group. */
	public static void getAllChildsinTree(StringBuilder childIds, String resourceId) {
		PreparedStatement ps = null;
		ResultSet rs = null;
		List<String> subGroups = new ArrayList<>();
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT PCM.CHILDID, MO.TYPE FROM AM_PARENTCHILDMAPPER PCM, AM_ManagedObject MO WHERE PCM.CHILDID=MO.RESOURCEID AND PCM.PARENTID=?");
			ps.setLong(1, Long.parseLong(resourceId.trim()));
			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				String child = rs.getString(1);
				if ("HAI".equals(rs.getString(2))) {
					subGroups.add(child);
				} else {
					childIds.append(child).append(',');
				}
			}
		} catch (Exception e) {
			AMLog.debug("JDK15Util.getAllChildsinTree(" + resourceId + ") : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		for (String subGroup : subGroups) {
			getAllChildsinTree(childIds, subGroup);
		}
	}

	/** The template of the mails of the test actions. */
	public static String getTestEmailActionTemplate() {
		return VMUtil.getTestEmailActionTemplate();
	}

	/** Sends the test mail of the Java action through its mail action; "success" is "true" when sent. */
	public static HashMap sendThreadDumpMail(int actionId) {
		String[] details = VMUtil.getActionDetails(actionId);
		if (details[4] == null) {
			HashMap result = new HashMap();
			result.put("success", "false");
			return result;
		}
		return VMUtil.sendTestEmail(details[4], details[5]);
	}

	/** Sends the mail of a thread profile action: the action's mail with the profile in its HTML. */
	public static void sendThreadProfileEmail(Hashtable additionalInfo, long collectionTime) throws Exception {
		sendMail(additionalInfo, (String) additionalInfo.get("mess"), (String) additionalInfo.get("htmlMess"), null);
	}

	private static void sendMail(Hashtable info, String message, String htmlMessage, ArrayList files) throws Exception {
		String from = (String) info.get("fromAddress");
		String to = (String) info.get("toAddress");
		if (from == null || to == null) {
			AMLog.logActionInfo("JDK15Util : no mail settings for the action " + info.get("name"));
			return;
		}
		SmtpEMailer mailer = new SmtpEMailer(from, to, (String) info.getOrDefault("ccAddress", ""), (String) info.getOrDefault("subject", ""));
		mailer.setModule(String.valueOf(info.getOrDefault("initiatedBy", "Java Action")));
		int format = info.get("mailformat") instanceof Integer ? (Integer) info.get("mailformat") : 0;
		mailer.sendMessage(message != null ? message : "", null, true, htmlMessage != null ? htmlMessage : message, format, null, files);
		mailer.close();
	}

	/**
	 * Runs the Java action (its TYPE: 7 thread dump, 8 heap dump, 9 garbage collection) on each
	 * target JVM and mails the result. The action is found by its name; the targets are its
	 * TARGET_RESID or, when that is 0, the alert's monitor (replacevalues.entityId).
	 */
	public void triggerThreadDump(Hashtable additionalInfo) {
		int type = Integer.parseInt(String.valueOf(additionalInfo.get("TYPE")));
		int delaySeconds = 0;
		int count = 1;
		String target = "0";
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT JRE.DELAY, JRE.COUNT, JRE.TARGET_RESID FROM AM_JREACTIONS JRE, AM_ACTIONPROFILE AP WHERE JRE.ID=AP.ID AND AP.NAME=?");
			ps.setString(1, String.valueOf(additionalInfo.get("name")));
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				delaySeconds = rs.getInt(1);
				count = Math.max(1, rs.getInt(2));
				target = rs.getString(3) != null ? rs.getString(3) : "0";
			}
		} catch (Exception e) {
			AMLog.logActionInfo("JDK15Util : cannot read the action " + additionalInfo.get("name") + " : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		if ("0".equals(target.trim()) && additionalInfo.get("replacevalues") instanceof Map) {
			target = String.valueOf(((Map) additionalInfo.get("replacevalues")).get("entityId"));
		}
		StringBuilder targets = new StringBuilder(target + ",");
		getAllChildsinTree(targets, target);
		StringBuilder report = new StringBuilder();
		ArrayList<String> files = new ArrayList<>();
		for (String resId : targets.toString().split(",")) {
			if (resId.trim().isEmpty() || "null".equals(resId.trim()) || "0".equals(resId.trim())) {
				continue;
			}
			try {
				report.append(runOnJVM(Integer.parseInt(resId.trim()), type, count, delaySeconds, files)).append('\n');
			} catch (Exception e) {
				report.append("Error ").append(resId).append(" : ").append(e.getMessage()).append('\n');
				AMLog.logActionInfo("JDK15Util : the Java action failed on " + resId + " : " + e.getMessage());
			}
		}
		try {
			String mess = additionalInfo.get("mess") != null ? additionalInfo.get("mess") + "\n" + report : report.toString();
			String html = additionalInfo.get("htmlMess") != null ? additionalInfo.get("htmlMess") + "<pre>" + AMSecurityUtil.encodeHTML(report.toString()) + "</pre>" : "<pre>" + AMSecurityUtil.encodeHTML(report.toString()) + "</pre>";
			sendMail(additionalInfo, mess, html, type == THREAD_DUMP ? files : null);
		} catch (Exception e) {
			AMLog.logActionInfo("JDK15Util : cannot send the mail of the Java action " + additionalInfo.get("name") + " : " + e.getMessage());
		}
	}

	/** Host and port of the monitor's JVM (its InetService row). */
	private static String[] getHostAndPort(int resourceId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT InetService.TARGETADDRESS, InetService.PORTNO FROM InetService, AM_ManagedObject WHERE AM_ManagedObject.RESOURCENAME=InetService.NAME AND AM_ManagedObject.RESOURCEID=?");
			ps.setInt(1, resourceId);
			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return new String[] { rs.getString(1), rs.getString(2) };
			}
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		throw new IllegalArgumentException("no JVM address for the resource " + resourceId);
	}

	/** The thread as ThreadInfo.toString() writes it, but with its whole stack instead of the first eight frames. */
	private static String formatThread(ThreadInfo info) {
		StringBuilder sb = new StringBuilder("\"" + info.getThreadName() + "\"" + (info.isDaemon() ? " daemon" : "") + " prio=" + info.getPriority() + " Id=" + info.getThreadId() + " " + info.getThreadState());
		if (info.getLockName() != null) {
			sb.append(" on ").append(info.getLockName());
		}
		if (info.getLockOwnerName() != null) {
			sb.append(" owned by \"").append(info.getLockOwnerName()).append("\" Id=").append(info.getLockOwnerId());
		}
		if (info.isSuspended()) {
			sb.append(" (suspended)");
		}
		if (info.isInNative()) {
			sb.append(" (in native)");
		}
		sb.append('\n');
		StackTraceElement[] stack = info.getStackTrace();
		MonitorInfo[] monitors = info.getLockedMonitors();
		for (int i = 0; i < stack.length; i++) {
			sb.append("\tat ").append(stack[i]).append('\n');
			if (i == 0 && info.getLockInfo() != null) {
				sb.append(info.getThreadState() == Thread.State.BLOCKED ? "\t-  blocked on " : "\t-  waiting on ").append(info.getLockInfo()).append('\n');
			}
			for (MonitorInfo monitor : monitors) {
				if (monitor.getLockedStackDepth() == i) {
					sb.append("\t-  locked ").append(monitor).append('\n');
				}
			}
		}
		LockInfo[] locks = info.getLockedSynchronizers();
		if (locks.length > 0) {
			sb.append("\n\tNumber of locked synchronizers = ").append(locks.length).append('\n');
			for (LockInfo lock : locks) {
				sb.append("\t- ").append(lock).append('\n');
			}
		}
		return sb.append('\n').toString();
	}

	private static String runOnJVM(int resourceId, int type, int count, int delaySeconds, ArrayList<String> files) throws Exception {
		String[] hostPort = getHostAndPort(resourceId);
		JMXConnector connector = getJMXConnector(hostPort[0], Integer.parseInt(hostPort[1].trim()), resourceId);
		try {
			MBeanServerConnection server = connector.getMBeanServerConnection();
			if (type == THREAD_DUMP) {
				ThreadMXBean threads = ManagementFactory.newPlatformMXBeanProxy(server, ManagementFactory.THREAD_MXBEAN_NAME, ThreadMXBean.class);
				File dir = new File(AMSecurityUtil.AMFolders.JREMONITOR_THREADUMP_FOLDER.getLocation());
				dir.mkdirs();
				for (int i = 0; i < count; i++) {
					if (i > 0) {
						Thread.sleep(delaySeconds * 1000L);
					}
					File file = new File(dir, resourceId + "_" + System.currentTimeMillis() + ".txt");
					try (FileWriter out = new FileWriter(file)) {
						for (ThreadInfo info : threads.dumpAllThreads(true, true)) {
							out.write(formatThread(info));
						}
					}
					files.add(file.getAbsolutePath());
				}
				return hostPort[0] + ":" + hostPort[1] + " : " + count + " thread dump(s)";
			}
			if (type == HEAP_DUMP) {
				HotSpotDiagnosticMXBean diag = ManagementFactory.newPlatformMXBeanProxy(server, "com.sun.management:type=HotSpotDiagnostic", HotSpotDiagnosticMXBean.class);
				String path = "heapdump_" + resourceId + "_" + System.currentTimeMillis() + ".hprof";
				diag.dumpHeap(path, true);
				return hostPort[0] + ":" + hostPort[1] + " : heap dump " + path + " (in the monitored JVM's working folder)";
			}
			MemoryMXBean memory = ManagementFactory.newPlatformMXBeanProxy(server, ManagementFactory.MEMORY_MXBEAN_NAME, MemoryMXBean.class);
			memory.gc();
			return hostPort[0] + ":" + hostPort[1] + " : garbage collection done";
		} finally {
			connector.close();
		}
	}
}
