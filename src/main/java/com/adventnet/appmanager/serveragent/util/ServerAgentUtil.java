/*
 * Manages the server-agent side of monitoring: it queues commands for agents, records agent
 * registrations and keys, stores the raw data agents push, and resolves hosts or resources to
 * their agents. Commands go into AM_SERVER_AGENT_ACTIONS as STATUS 0 rows keyed by agent key,
 * action type, child id and sub-action type. When the agent polls, processAgentPendingActions
 * hands them over and flips them to STATUS 1. Pushed data lands in AM_SERVER_AGENT_RAWDATA with a
 * status of 0 (unprocessed) or 1 (processed), and triggerAgentAppDC starts collector threads that
 * work on those rows. Host conversion, not-communicated handling and the app-to-agent mapping
 * (database plus AMCacheHandler) tie agents to existing monitors. Nearly every method catches its
 * exceptions, logs them, and returns an empty, null, false or -1 result instead of throwing.
 */
package com.adventnet.appmanager.serveragent.util;

import com.adventnet.appmanager.applog.util.ApplogUsage;
import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.AMAttributesDependencyAdder;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.discovery.HostDiscoveryHandler;
import com.adventnet.appmanager.server.framework.AMAutomaticPortChanger;
import com.adventnet.appmanager.server.framework.AMScriptProcess;
import com.adventnet.appmanager.server.framework.AM_KeyValueDataCollector;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.AMDataCollectionHandler;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.server.hostresources.util.HostUtil;
import com.adventnet.appmanager.serveragent.model.ActionDetailsPojo;
import com.adventnet.appmanager.serveragent.model.AgentBulkDataInfo;
import com.adventnet.appmanager.serveragent.model.AgentInfo;
import com.adventnet.appmanager.serveragent.model.MonitorHostInfo;
import com.adventnet.appmanager.util.AMLuceneIndexUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.adventnet.nms.appln.hostresource.datacollection.server.model.HostDetails;
import com.adventnet.nms.applnfw.datacollection.server.ApplnDataCollectionAPI;
import com.adventnet.nms.eventdb.Event;
import com.adventnet.nms.topodb.Node;
import com.adventnet.nms.topodb.TopoAPI;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.appmanager.util.UpdateIPUtil;
import com.me.apm.common.api.utils.APIDateTimeUtil;
import com.me.apm.server.audit.AuditUtil;
import com.site24x7.plus.server.util.enums.AgentOSType;
import com.site24x7.plus.server.util.enums.ServerAgentWMSActions;
import com.site24x7.plus.server.util.enums.SubAgentType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no instance fields, so callers create a fresh instance just to reach the instance methods
 * that queue actions (addAction, triggerAgentActions and the other trigger methods); everything
 * else is static.
 */
public class ServerAgentUtil {

	public static final Long AGENT_DUMMY_USERID = 1001L;
	/**
	 * Default agent polling period in seconds, which is 5 minutes. getPollInterval falls back to
	 * it, updateHostDetailsForAgentlessToAgent writes it into converted hosts, and getNextPollTime
	 * multiplies whatever interval it gets by 1000 to work in milliseconds.
	 */
	public static final int AGENT_POLL_INTERVAL_IN_SEC = 300;
	public static final int AGENT_OLD_DATA_BUFFER_IN_SEC = 60;
	/**
	 * Action-type strings that triggerAgentActions switches on. Matching is by string value, not
	 * constant name: CHANGE_AGENT_KEY holds "UPDATE_AGENT_KEY" and AGENT_RESTART holds
	 * "RESTART_SERVICE", so the value returned by ActionDetailsPojo.getActionType must equal these
	 * texts exactly.
	 */
	private static final String START_MONITORING = "START_MONITORING";
	/**
	 * Raw-data status codes. MISSING (-1) is never stored; getAgentRawDataState reports it when no
	 * row exists or the lookup fails. UNPROCESSED (0) is the stored pending state, and the literal
	 * 1 marks a processed row.
	 */
	public static final int AGENT_RAWDATA_MISSING=-1;
	public static final int AGENT_RAWDATA_UNPROCESSED = 0;
	private static final String STOP_MONITORING = "STOP_MONITORING";
	private static final String UPDATE_CONFIG = "UPDATE_CONFIG";
	private static final String CL_DPS = "CL_DPS";
	private static final String START_SERVICE = "START_SERVICE";
	private static final String STOP_SERVICE = "STOP_SERVICE";
	private static final String CHANGE_AGENT_KEY = "UPDATE_AGENT_KEY";
	private static final String DELETE_MONITORING = "DELETE_MONITORING";
	private static final String AGENT_UPGRADE = "AGENT_UPGRADE";
	private static final String FETCH_SERVER_INVENTORY = "FETCH_SERVER_INVENTORY";
	private static final String UNINSTALL_AGENT = "UNINSTALL_AGENT";
	private static final String AGENT_RESTART = "RESTART_SERVICE";
	private static final String SWITCH_PRIMARY_HOST = "SWITCH_PRIMARY_HOST";
	private static final String APPLOG_CONFIGURATION = "APPLOG_CONFIGURATION";
	private static final String TROUBLESHOOT_AGENT = "TROUBLESHOOT_AGENT";
	private static final String POLL_NOW = "POLL_NOW";
	private static final String ACTIVATE_APP_MONITORING = "ACTIVATE_APP_MONITORING";
	private static final String SUSPEND_APP_MONITORING = "SUSPEND_APP_MONITORING";
	private static final String DELETE_APP_MONITORING = "DELETE_APP_MONITORING";
	private static final String REDISCOVER_APPS = "REDISCOVER_APPS";

	private static final Pattern IPV4_LITERAL = Pattern.compile("^\\d{1,3}(\\.\\d{1,3}){3}$");

	/**
	 * Normalizes host/IP for agentinfo lookups. Trims whitespace, lowercases for
	 * case-insensitive matching (IPv6 hex digits and hostname case), and rejects
	 * null/empty input so callers don't interpolate "null" into search conditions.
	 *
	 * @param host host or IP from the request
	 * @return normalized non-empty host, or {@code null} if input is invalid
	 */
	public static String normalizeHost(String host) {
		// Trimming happens before lowercasing, so " Host.Example " becomes "host.example". The
		// validity check runs on the raw input, before trimming.
		return SecurityUtil.isValid(host) ? host.trim().toLowerCase() : null;
	}

	/**
	 * Computes the match values used when resolving a host/IP to an agent:
	 * the full normalized host/IP, and a short leftmost name label for IPv4 /
	 * colon-free hostnames (e.g. {@code ip-10-0-0-26.ec2.internal} → {@code ip-10-0-0-26}).
	 *
	 * @param host host or IP from the request
	 * @return array {@code { full, firstLabel, firstLabel + ".%" }}; all entries are {@code null}
	 *         when host is invalid
	 */
	public static String[] getHostMatchValues(String host) {
		// Normalises first, and re-checks validity on the normalised value so a null from
		// normalizeHost yields the all-null array instead of a NullPointerException.
		String hostLower = normalizeHost(host);
		if (!SecurityUtil.isValid(hostLower)) {
			return new String[] { null, null, null };
		}

		String shortHost = ServerAgentUtil.getShortHostName(hostLower);
		return new String[] { hostLower, shortHost, shortHost + ".%" };
	}

	/**
	 * Trims and lowercases again so the method works when called directly. Text containing a colon
	 * (IPv6) and IPv4 literals come back whole. Otherwise the text before the first dot is
	 * returned, so "db1.corp.local" gives "db1". A leading dot, as in ".local", gives dot == 0,
	 * and the whole string is returned. A null host throws NullPointerException at trim().
	 */
	public static String getShortHostName(String host) {
		String n = host.trim().toLowerCase();
		if (n.indexOf(':') != -1 || IPV4_LITERAL.matcher(n).matches()) {
			return n;
		}
		int dot = n.indexOf('.');
		return dot > 0 ? n.substring(0, dot) : n;
	}

	/**
	 * Maps case-insensitive patterns over OS descriptions to display names, where (.*) lets any
	 * text sit between "Windows" and the version token. The map is a HashMap, so iteration order
	 * is unspecified. Several patterns can match one string: for example, "Windows Server 2012"
	 * satisfies both the 2012 and the 12 patterns, and both give "Windows 2012".
	 */
	public static final Map<Pattern, String> OS_TYPE_MAP = new HashMap<>(); 
	static{
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2000", Pattern.CASE_INSENSITIVE), "Windows 2000");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2003", Pattern.CASE_INSENSITIVE), "Windows 2003");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)XP", Pattern.CASE_INSENSITIVE), "Windows XP");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)Vista", Pattern.CASE_INSENSITIVE), "Windows Vista");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)7", Pattern.CASE_INSENSITIVE), "Windows 7");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2008", Pattern.CASE_INSENSITIVE), "Windows 2008");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)8", Pattern.CASE_INSENSITIVE), "Windows 8");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)10", Pattern.CASE_INSENSITIVE), "Windows 10");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2012", Pattern.CASE_INSENSITIVE), "Windows 2012");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2016", Pattern.CASE_INSENSITIVE), "Windows 2016");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2019", Pattern.CASE_INSENSITIVE), "Windows 2019");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)11", Pattern.CASE_INSENSITIVE), "Windows 11");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)12", Pattern.CASE_INSENSITIVE), "Windows 2012");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2022", Pattern.CASE_INSENSITIVE), "Windows 2022");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)2025", Pattern.CASE_INSENSITIVE), "Windows 2025");
		OS_TYPE_MAP.put(Pattern.compile("Windows(.*)NT", Pattern.CASE_INSENSITIVE), "Windows NT");
	}
	
	/**
	 * Per-OS lists of attribute names that agent-based monitors do not report, keyed by resource
	 * type ("Linux" or "Windows") plus an "Error" entry. clearAgentUnsupportedMetricsAlerts looks
	 * names up with exact List.contains, so each entry must equal the attribute name stored in
	 * AM_ATTRIBUTES.ATTRIBUTE exactly.
	 */
	public static final HashMap<String, List<String>> LINUX_NOT_SUPPORTED = new HashMap<>();
	public static final HashMap<String, List<String>> WINDOWS_NOT_SUPPORTED = new HashMap<>();
	
	static{
		LINUX_NOT_SUPPORTED.put("Linux", Arrays.asList("ResponseTime", "Thread Count", "Zombie Process Count",
				"Major page faults", "Time Difference", "Free RAM", "Available memory", "Free swap memory",
				"Total used memory percentage", "Total used memory", "Active memory", "Active anonymous memory",
				"Active files memory", "Anonymous huge pages memory", "Anonymous pages memory", "Cached memory",
				"Commit limit memory", "Committed memory", "Unevictable memory", "Unreclaimable memory", "NTP Status",
				"Stratum Level", "NTP Time correct to within", "State TIME_WAIT", "State FIN_WAIT1,State FIN_WAIT2",
				"State LISTEN", "State ESTABLISHED", "Mail Queue Length", "TotalReadsPerSecond",
				"TotalWritesPerSecond", "TotalPercentDiskTime", "TotalAvgDiskQueueLength", "TotalTransfersPerSecond",
				"TotalAvgDiskLatency", "TotalReadWaitTime", "TotalWriteWaitTime"));
		LINUX_NOT_SUPPORTED.put("Error", Arrays.asList("Error"));
		
		WINDOWS_NOT_SUPPORTED.put("Windows", Arrays.asList("ResponseTime","Time Difference", "RunQueue", "UserTime",
				"SystemTime", "WaitTime", "IntrsPerSec", "Swap Memory Utilization", "PageReads", "PageWrites", "Pages",
				"Active", "Established", "Failure", "Passive", "Reset", "Total Pages", "Document Size", "Waiting Time",
				"Status", "EventLogRuleMatched", "TotalTransfersPerSecond", "TotalReadsPerSecond",
				"TotalWritesPerSecond", "TotalPercentDiskTime", "TotalAvgDiskQueueLength"));
		WINDOWS_NOT_SUPPORTED.put("Error", Arrays.asList("Error"));
		
	}

	/**
	 * Queues the action with auditing on; the overload below does all the work.
	 */
	public void addAction(ActionDetailsPojo actionInfo, HashMap<String, Object> additionalParams) {
		addAction(actionInfo, additionalParams, true);
	}

	/**
	 * Replaces any queued row for the same (agent key, action type, child id, sub-action type)
	 * tuple with a fresh pending row carrying the action's JSON payload, then optionally writes an
	 * audit entry. Because of the delete-then-insert, at most one row per tuple normally exists,
	 * and processAgentPendingActions later marks rows delivered by that same tuple.
	 * additionalParams is passed only to the generic JSON builder; the special action types build
	 * their payloads from the pojo alone.
	 */
	public void addAction(ActionDetailsPojo actionInfo, HashMap<String, Object> additionalParams, boolean isAuditRequired) {
		PreparedStatement ps = null, delPs = null;
		String actionType = actionInfo.getActionType();
		JSONObject jsonData = null;
		try {
			String delQuery = "DELETE FROM AM_SERVER_AGENT_ACTIONS where AGENTKEY=? and ACTION_TYPE=? and CHILD_ID=? and SUB_ACTION_TYPE=?";
			delPs = AMConnectionPool.getPreparedStatement(delQuery);
			delPs.setLong(1, actionInfo.getResourceId());
			delPs.setString(2, actionType);
			delPs.setLong(3, actionInfo.getChildId());
			delPs.setString(4, actionInfo.getSubType());
			// The delete runs before the payload is built. If building the JSON or the insert
			// throws, the older pending row is already gone and no row replaces it; the failure is
			// only logged.
			AMConnectionPool.executeUpdateStmt(delPs);

			if (actionType.equals(CHANGE_AGENT_KEY)) {
				actionInfo.getAction();
				// An agent-key change is sent as a payload built from the old and new keys, both
				// as strings, with 0L as the second argument. That lets the agent move from its
				// previous identity to the new one.
				jsonData = ServerAgentWMSActions.getAgentKeyUpdateAction(String.valueOf(actionInfo.getOldResourceId()),
						0L, String.valueOf(actionInfo.getResourceId()));
			} else if (actionInfo.getActionType().equals(ServerAgentWMSActions.FSO_AGENT_UPGRADE.getRequestType())) {
				jsonData = ServerAgentWMSActions.getConsolidatedFSOUpgradeAction(String.valueOf(actionInfo.getResourceId()), 0L);
			} else if (actionInfo.getActionType().equals(ServerAgentWMSActions.FSO_AGENT_ACTIONS.getRequestType())) {
				// Sub-agent actions pick their payload builder by sub-agent type: APM Insight gets
				// one JSON shape, and every other sub-agent type gets the applog builder. A null
				// sub-agent type throws here and is caught below.
				if(actionInfo.getSubAgentType().equals(SubAgentType.APM_INSIGHT_FSAGENT)) {
					jsonData = SubAgentUtils.getJSONForAPMInsightAgentAction(actionInfo);
				}
				else {
					jsonData = SubAgentUtils.getJSONForApplogAgentAction(actionInfo);
				}
			}else {
				// All remaining action types delegate to the action enum's own JSON builder with
				// the agent key and caller parameters. If getAction() is null, the resulting
				// NullPointerException is caught by the handler below.
				jsonData = actionInfo.getAction().getActionJSON(String.valueOf(actionInfo.getResourceId()), 0L,
						additionalParams);
			} 

			// STATUS is hard-coded to 0 (pending) and LASTUPDATEDTIME records the queue time in
			// epoch milliseconds. ACTION_PROCESSING_TYPE decides which poll picks the row up;
			// AGENT_UPGRADE sets it to 1.
			String insert = "INSERT INTO AM_SERVER_AGENT_ACTIONS (AGENTKEY,ACTION_TYPE,REQUEST_JSON,STATUS,LASTUPDATEDTIME,CHILD_ID,ACTION_PROCESSING_TYPE, SUB_ACTION_TYPE) values (? , ? , ? , 0,?,?,?,?)";
			ps = AMConnectionPool.getPreparedStatement(insert);
			ps.setLong(1, actionInfo.getResourceId());
			ps.setString(2, actionType);
			ps.setString(3, jsonData.toString());
			ps.setLong(4, System.currentTimeMillis());
			ps.setLong(5, actionInfo.getChildId());
			ps.setInt(6, actionInfo.getActionProcessingType());
			ps.setString(7, actionInfo.getSubType());
			AMConnectionPool.executeUpdateStmt(ps);

			// Audit code 315 is used when the action targets a child resource, and its arguments
			// include the child's display name; code 316 records only the agent and action type.
			// Callers such as SWITCH_PRIMARY_HOST, TROUBLESHOOT_AGENT and POLL_NOW pass false and
			// leave no audit entry.
			if(isAuditRequired) {
				if (actionInfo.getChildId() > 0) { 
					new AuditUtil().addChangestoAudit(315,
							0L,
							"am.auditlog.operation.agent.actions,am.auditlog.operation.agent.actions.childId",
							new String[] {
									AuditUtil.getDisplayNameAndTypeForResId(String.valueOf(actionInfo.getResourceId())),
									actionType,
									AuditUtil.getDisplayNameAndTypeForResId(
											String.valueOf(actionInfo.getChildId())) },
							System.currentTimeMillis());
				} else {
					new AuditUtil().addChangestoAudit(316,
							0L, "am.auditlog.operation.agent.actions",
							new String[] {
									AuditUtil.getDisplayNameAndTypeForResId(String.valueOf(actionInfo.getResourceId())),
									actionType },
							System.currentTimeMillis());
				}
			}
		}

		catch (Exception e) {
			// Errors are logged but not rethrown, so a caller of addAction cannot tell whether the
			// action was queued.
			AMLog.serverAgentErr("Error occurred while adding action for this resourceId " + actionInfo.getResourceId() + " actionType " + actionType, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
			AMConnectionPool.closePreparedStatement(delPs);
		}
	}

	/**
	 * Returns true only when a row exists for the agent and action type and the first row returned
	 * still has STATUS 0, meaning it has not yet been handed to the agent. The result is false
	 * when no row exists, when the action was already delivered (STATUS 1), or on any error. With
	 * several child ids for the same type, only whichever row the database returns first (there is
	 * no ORDER BY) is checked.
	 */
	public static Boolean checkSpecificActionStatus(String actionType, long resourceId) {
		Boolean actionStatus = false;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String actionQuery = "select ID , REQUEST_JSON , STATUS from AM_SERVER_AGENT_ACTIONS where AGENTKEY=? and ACTION_TYPE=? ";
			ps = AMConnectionPool.getPreparedStatement(actionQuery);
			ps.setLong(1, resourceId);
			ps.setString(2, actionType);

			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				actionStatus = rs.getInt("STATUS") == 0;
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while checking action status for this resourceId " + resourceId + " actionType " + actionType, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return actionStatus;
	}

	/**
	 * Called when an agent polls. It gathers every pending row for that agent and processing type
	 * in ID order into a JSON array of request payloads, marks each as delivered in one batch, and
	 * returns the array as text. It returns null when nothing is pending. processRequestType
	 * separates normal actions (0) from upgrade actions (1), so each kind is delivered only
	 * through the matching poll.
	 */
	public static String processAgentPendingActions(long resourceId, int processRequestType) {

		JSONArray listOfActions = new JSONArray();
		PreparedStatement ps = null, psStmt = null;
		boolean deleteMonitoring = false;
		ResultSet rs = null;
		try {
			String actionQuery = "select ID , REQUEST_JSON, ACTION_TYPE, STATUS,CHILD_ID,SUB_ACTION_TYPE from AM_SERVER_AGENT_ACTIONS where AGENTKEY=? and STATUS='0' and ACTION_PROCESSING_TYPE=? ORDER BY ID ASC ";
			ps = AMConnectionPool.getPreparedStatement(actionQuery);
			ps.setLong(1, resourceId);
			ps.setInt(2, processRequestType);

			rs = AMConnectionPool.executeQuery(ps);
			while (rs.next()) {
				// The update statement is prepared lazily, so a poll with no pending rows never
				// creates it, and the null check before executeBatch below depends on that.
				if (psStmt == null) {
					psStmt = AMConnectionPool.getPreparedStatement(
							"Update AM_SERVER_AGENT_ACTIONS set STATUS='1' ,LASTUPDATEDTIME=? where AGENTKEY=? and ACTION_TYPE=? and CHILD_ID=? and SUB_ACTION_TYPE=?");
				}
				// Malformed REQUEST_JSON throws here and jumps to the catch. Actions collected up
				// to that point are still returned, but the batch never runs, so those rows stay
				// at STATUS 0 and are sent again on the next poll.
				JSONObject obj = new JSONObject(rs.getString("REQUEST_JSON"));
				listOfActions.put(obj);
				psStmt.setLong(1, System.currentTimeMillis());
				psStmt.setLong(2, resourceId);
				String actionType = rs.getString("ACTION_TYPE");
				psStmt.setString(3, actionType);
				psStmt.setLong(4, rs.getLong("CHILD_ID"));
				psStmt.setString(5, rs.getString("SUB_ACTION_TYPE"));
				// The delivered-update matches by the tuple that addAction keys on, not by ID, so
				// any row sharing that tuple is flipped too.
				psStmt.addBatch();
				if (actionType.equals(ServerAgentWMSActions.DELETE_MONITORING.name())) {
					deleteMonitoring = true;
				}
			}
			if (psStmt != null) {
				psStmt.executeBatch();
				psStmt.clearBatch();
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while processing agent pending actions for this resourceId " + resourceId, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
			AMConnectionPool.closePreparedStatement(psStmt);
		}

		// Null, rather than an empty JSON array, is the agreed "nothing to do" answer for the
		// poll.
		if (listOfActions.isEmpty()) {
			return null;
		}

		// Agent cleanup runs only after the delete action has been collected into the returned
		// list and the statements are closed, so the agent still receives DELETE_MONITORING even
		// though removeAgentData deletes the agent's rows, including its action rows.
		if (deleteMonitoring) {
			AMLog.serverAgent("DELETING AGENT INFO ::  resourceId " + resourceId);
			ServerAgentUtil.removeAgentData(String.valueOf(resourceId));
		}

		AMLog.serverAgent("getAllPendingActionsForSpecificAgent agent resourceId " + resourceId + " jsonArray "
				+ listOfActions.toString());
		return listOfActions.toString();
	}

	/**
	 * Marks every row of the listed action types for this agent as delivered, across all child ids
	 * and sub-types, and stamps them with the caller's time instead of the current time. The IN
	 * list is built by DBUtil from the string values.
	 */
	public static void updateAgentResponseForSpecificAction(long resourceId, List<String> actionType,
			long lastUpdatedTime) {
		PreparedStatement ps = null;
		try {
			String actionQuery = "Update AM_SERVER_AGENT_ACTIONS set STATUS='1' ,LASTUPDATEDTIME=? where AGENTKEY=? and ACTION_TYPE IN "
					+ DBUtil.getInConditonQueryfromList(actionType);
			ps = AMConnectionPool.getPreparedStatement(actionQuery);
			ps.setLong(1, lastUpdatedTime);
			ps.setLong(2, resourceId);
			AMConnectionPool.executeUpdateStmt(ps);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating agent response for this resourceId " + resourceId, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}

	}

	/**
	 * Removes a queued action of a different type that shares this action's agent, child id and
	 * sub-type. triggerAgentActions uses it to cancel an opposite pending command, such as a STOP
	 * left behind before a START is queued.
	 */
	public static void deleteActionBasedOnType(ActionDetailsPojo actionInfo, ServerAgentWMSActions action) {
		PreparedStatement delPs = null;
		try {
			String delQuery = "DELETE FROM AM_SERVER_AGENT_ACTIONS where AGENTKEY=? and ACTION_TYPE=? and CHILD_ID=? and SUB_ACTION_TYPE=?";
			delPs = AMConnectionPool.getPreparedStatement(delQuery);
			delPs.setLong(1, actionInfo.getResourceId());
			delPs.setString(2, action.getRequestType());
			delPs.setLong(3, actionInfo.getChildId());
			delPs.setString(4, actionInfo.getSubType());
			AMConnectionPool.executeUpdateStmt(delPs);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while deleting action for this resourceId " + actionInfo.getResourceId() + " actionType " + action.getRequestType(), e);
		} finally {
			AMConnectionPool.closePreparedStatement(delPs);
		}
	}

	/**
	 * When the dedicated agent port is disabled, agents are pointed at the server's SSL port from
	 * the server properties; otherwise the agent port chosen by the port changer is used.
	 */
	public static String getServerAgentPort() {
		return AMAutomaticPortChanger.isDisableServerAgentPort()
				? EnterpriseUtil.getAMServerProperties().getProperty("am.ssl.port")
				: AMAutomaticPortChanger.getServerAgentPort();
	}
	
	/**
	 * Entry point for queuing agent commands: it checks that the target talks to an agent, cancels
	 * any conflicting pending action, fills in per-type parameters, queues the action through
	 * addAction, and for monitoring state changes also updates the app monitors hosted on the
	 * agent. All exceptions are logged, not thrown.
	 */
	public void triggerAgentActions(ActionDetailsPojo actionInfo) {

		long resourceID = actionInfo.getResourceId();
		String actionType = actionInfo.getActionType();
		try {
			// Proceeds when the resource is itself an agent host, or when the cache maps it to an
			// agent key greater than -1; anything else is skipped with a log line.
			if (!DBUtil.isAgent(String.valueOf(resourceID))
					&& AMCacheHandler.getAgentKeyForResourceIdFromCache(resourceID) <= -1L) {
				AMLog.serverAgent("ServerAgentUtil :: triggerAgentActions :: Skipping action " + actionType
						+ " for resourceId " + resourceID + " :: Not an agent monitor.");
				return;
			}
			HashMap<String, Object> additionalParamsRequired = new HashMap<>();
			String[] appMonitors = null;
			// App monitors mapped to this agent are looked up only for the three actions that
			// change their managed state.
			if (START_MONITORING.equals(actionType) || STOP_MONITORING.equals(actionType)
					|| DELETE_MONITORING.equals(actionType)) {
				appMonitors = getResourceIdsForAgentKeyAsArray(resourceID);
			}
			switch (actionType) {
			case START_MONITORING:
				// Drop a pending opposite action before queuing this one
				deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.STOP_MONITORING);
				addAction(actionInfo, null);
				// The agent's hosted app monitors follow the server's state, so starting
				// monitoring also manages them, with an empty second argument.
				if (!ArrayUtils.isEmpty(appMonitors)) {
					DataCollectionControllerUtil.updateManageMonitors(appMonitors, "");
				}
				break;
			case STOP_MONITORING:
				// Cancels a pending START before queuing STOP, so an agent that has not polled in
				// between gets only the latest instruction.
				deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.START_MONITORING);
				addAction(actionInfo, null);
				if (!ArrayUtils.isEmpty(appMonitors)) {
					DataCollectionControllerUtil.updateUnManageMonitors(appMonitors, "");
				}
				break;
			case UPDATE_CONFIG:
				// UPDATE_CONFIG tells the JSON builder, through a "true" flag under its own
				// request-type key, to include configuration.
				additionalParamsRequired.put(ServerAgentWMSActions.UPDATE_CONFIG.getRequestType(), "true");
				addAction(actionInfo, additionalParamsRequired);
				break;
			case CL_DPS:
				addAction(actionInfo, null);
				break;
			case CHANGE_AGENT_KEY:
				addAction(actionInfo, null);
				break;
			case DELETE_MONITORING:
				// After queuing the delete, every hosted app monitor is unmanaged and its mapping
				// row and cache entry are dropped. The agent's own rows are removed later, when
				// processAgentPendingActions hands over DELETE_MONITORING.
				addAction(actionInfo, null);
				if (!ArrayUtils.isEmpty(appMonitors)) { 
				DataCollectionControllerUtil.updateUnManageMonitors(appMonitors, "");
				for (String appResourceId : appMonitors) {
					deleteServerAgentAppMapping(Long.parseLong(appResourceId));
				}
				}
				break;
			case START_SERVICE:
				// Service actions name the monitor "<resourceId>_<serviceName>", so resource 12345
				// with service "sshd" gives "12345_sshd". The opposite pending service action is
				// cancelled first.
				additionalParamsRequired.put("MONITOR_NAME",
						String.valueOf(resourceID) + "_" + actionInfo.getServiceName());
				additionalParamsRequired.put("SERVICE_NAME", actionInfo.getServiceName());
				deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.STOP_SERVICE);
				addAction(actionInfo, additionalParamsRequired);
				break;
			case STOP_SERVICE:
				additionalParamsRequired.put("MONITOR_NAME",
						String.valueOf(resourceID) + "_" + actionInfo.getServiceName());
				additionalParamsRequired.put("SERVICE_NAME", actionInfo.getServiceName());
				deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.START_SERVICE);
				addAction(actionInfo, additionalParamsRequired);
				break;
			case AGENT_UPGRADE:
				// Processing type 1 routes the upgrade to the separate poll that calls
				// processAgentPendingActions with 1, instead of the normal action poll.
				actionInfo.setActionProcessingType(1);
				addAction(actionInfo, null);
				break;
			case FETCH_SERVER_INVENTORY:
				addAction(actionInfo, null);
				break;
			case UNINSTALL_AGENT:
				addAction(actionInfo, null);
				break;
			case AGENT_RESTART:
				// Restart uses the same MONITOR_NAME and SERVICE_NAME parameters as the service
				// start and stop actions.
				additionalParamsRequired.put("MONITOR_NAME", String.valueOf(resourceID) + "_" +  actionInfo.getServiceName());
				additionalParamsRequired.put("SERVICE_NAME",  actionInfo.getServiceName());
				deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.AGENT_RESTART);
				addAction(actionInfo, additionalParamsRequired);
				break;
			case SWITCH_PRIMARY_HOST:
				// The new primary host is built as an https URL from the application host name and
				// the port getServerAgentPort returns; this action is not audited.
				String primaryHost = "https://" + Constants.getAppHostName() + ":"
						+ getServerAgentPort();
				additionalParamsRequired.put("primary_host", primaryHost);
				addAction(actionInfo, additionalParamsRequired, false);
				break;
			case TROUBLESHOOT_AGENT:
				// Troubleshooting requests a log bundle for the last seven days; the parameters
				// come from the helper below, and the action is not audited.
				loadAdditionalParamsForTroubleshootAgentAction(additionalParamsRequired);
				addAction(actionInfo, additionalParamsRequired, false);
				break;
			case POLL_NOW:
				additionalParamsRequired.put("MONITOR_TYPE", "SERVER");
				addAction(actionInfo, additionalParamsRequired, false);
				break;
			case ACTIVATE_APP_MONITORING:
				// Activate and suspend cancel each other and pass through the caller's parameters.
				// A null parameter map fails in putAll, and the failure is caught below.
				deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.SUSPEND_APP_MONITORING);
				additionalParamsRequired.putAll(actionInfo.getAdditionalParams());
				addAction(actionInfo, additionalParamsRequired);
				break;
			case SUSPEND_APP_MONITORING:
				deleteActionBasedOnType(actionInfo, ServerAgentWMSActions.ACTIVATE_APP_MONITORING);
				additionalParamsRequired.putAll(actionInfo.getAdditionalParams());
				addAction(actionInfo, additionalParamsRequired);
				break;
			case REDISCOVER_APPS:
				addAction(actionInfo, null);
				break;
			// Unrecognised types are logged and nothing is queued.
			default:
				AMLog.serverAgent("Getting unknown actions for this resourceId " + resourceID + " actionType "
						+ actionInfo.getActionType());
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Exception occurred while processing agent action for this resourceId " + resourceID
					+ " actionType " + actionInfo.getActionType(), e);
		}
	}

	/**
	 * Fills the log-collection request: all log types, a zip size of "10", push enabled with
	 * interval "10", no specific file, and a time window in epoch seconds. For example, with now
	 * at 1,700,000,000 the window starts at 1,699,395,200, which is 604,800 seconds (seven days)
	 * earlier.
	 */
	private void loadAdditionalParamsForTroubleshootAgentAction(HashMap<String, Object> additionalParamsRequired) {
		additionalParamsRequired.put("ACTION", "LOGS");
		additionalParamsRequired.put("LOG_TYPE", "ALL");
		additionalParamsRequired.put("ZIP_SIZE", "10");

		Instant now = Instant.now();
		Instant beforeSevenDays = now.minus(7, ChronoUnit.DAYS);
		long epochSecondBeforeSevenDays = beforeSevenDays.getEpochSecond();
		additionalParamsRequired.put("START_TIME", String.valueOf(epochSecondBeforeSevenDays));

		long currentEpochSecond = now.getEpochSecond();
		additionalParamsRequired.put("END_TIME", String.valueOf(currentEpochSecond));

		additionalParamsRequired.put("FILE_NAME", "");
		
		additionalParamsRequired.put("PP", "true");
		additionalParamsRequired.put("PUSH_INTERVAL", "10");
	}

	/**
	 * Only APPLOG_CONFIGURATION is supported, and only for agent resources. Its request data is
	 * passed straight through as the action parameters. If that data is not a HashMap, the cast
	 * throws ClassCastException, which is logged.
	 */
	public void triggerApplogActions(ActionDetailsPojo actionInfo) {
		try {
			if (!DBUtil.isAgent(String.valueOf(actionInfo.getResourceId()))) {
				return;
			}
			String actionType = actionInfo.getActionType();
			HashMap<String, Object> additionalParamsRequired = new HashMap<>();
			switch (actionType) {
			case APPLOG_CONFIGURATION:
				addAction(actionInfo, (HashMap<String, Object>) actionInfo.getRequestData());
				break;
			default:
				AMLog.serverAgent("Getting unknown actions for this resourceId " + actionInfo.getResourceId()
						+ " actionType " + actionInfo.getActionType());
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Exception occurred while processing applog action for this resourceId "
					+ actionInfo.getResourceId() + " actionType " + actionInfo.getActionType(), e);
		}
	}


	/**
	 * Queues a sub-agent lifecycle command. Each of the six accepted values is queued the same
	 * way, because the payload is chosen in addAction by sub-agent type. Unlike the other trigger
	 * methods, an unknown value throws IllegalArgumentException to the caller, and a null value
	 * throws NullPointerException from the string switch. Non-agent resources return silently.
	 */
	public void triggerSubagentActions(ActionDetailsPojo actionInfo) {
		if (!DBUtil.isAgent(String.valueOf(actionInfo.getResourceId()))) {
			return;
		}
		String actionType = actionInfo.getFsoActionType();
		HashMap<String, Object> additionalParamsRequired = new HashMap<>();
		switch (actionType) {
		case "install":
			addAction(actionInfo, null);
			break;
		case "uninstall":
			addAction(actionInfo, null);
			break;
		case "disable":
			addAction(actionInfo, null);
			break;
		case "enable":
			addAction(actionInfo, null);
			break;
		case "restart":
			addAction(actionInfo, null);
			break;
		case "upgrade":
			addAction(actionInfo, null);
			break;
		default:
			throw new IllegalArgumentException("Unknown action type: " + actionType);
		}
	}

	/**
	 * Queues a consolidated sub-agent upgrade with processing type 0, so it is delivered on the
	 * agent's normal poll, and it is audited.
	 */
	public void triggerFSOAgentUpgradeAction(Long  agentKey) throws Exception {
		ActionDetailsPojo adP = new ActionDetailsPojo();
		adP.setResourceId(agentKey);
		adP.setActionType(ServerAgentWMSActions.FSO_AGENT_UPGRADE.getRequestType());
		adP.setActionProcessingType(0);

		addAction(adP,null);
	}

	/**
	 * Registers a newly installed agent: it inserts its info row with STATUS 1 (communicating),
	 * then generates its key pair, then records in startup properties that an agent has been
	 * deployed. If the info insert throws, the later two steps are skipped. A creation time of
	 * zero or less is replaced by the current time.
	 */
	public static void addAgentInfo(AgentInfo agentInfo) {
		PreparedStatement prepstmt = null;
		try {
			String insertQuery = "insert into AM_SERVER_AGENT_INFO(AGENTKEY,RESOURCE_TYPE, HOSTNAME, IPADDRESS ,VERSION , LASTUPDATEDTIME, STATUS , OS_ARCH, CREATION_TIME) values (?,?,?,?,?,?,1,?,?)";

			long creationTime = agentInfo.getCreationTime() > 0 ? agentInfo.getCreationTime()
					: System.currentTimeMillis();
			prepstmt = AMConnectionPool.getPreparedStatement(insertQuery);
			prepstmt.setLong(1, agentInfo.getAgentKey());
			prepstmt.setString(2, agentInfo.getResourceType());
			prepstmt.setString(3, agentInfo.getHostName());
			prepstmt.setString(4, agentInfo.getIpaddress());
			prepstmt.setString(5, agentInfo.getVersion());
			prepstmt.setLong(6, agentInfo.getLastUpdatedTime());
			prepstmt.setString(7, agentInfo.getOsArch());
			prepstmt.setLong(8, creationTime);
			AMConnectionPool.executeUpdateStmt(prepstmt);
			
			insertAgentKey(agentInfo);
			
			updateAgentDeployStatus();
		} catch (Exception e) {
			AMLog.serverAgentErr("ServerAgentUtil : addAgentInfo : Error while adding agent details : " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closePreparedStatement(prepstmt);
		}
	}
	
	/**
	 * Generates a 32-character alphanumeric session key and a 32-character secret key and stores
	 * them through the database-side encode wrapper around each placeholder. getAgentInfo reads
	 * them back through decodeToString.
	 */
	private static void insertAgentKey(AgentInfo agentInfo) {
		PreparedStatement prepstmt = null;
		try {
			String insertQuery = "INSERT into AM_SERVER_AGENT_KEY_INFO(AGENTKEY, SESSIONKEY, SECRETKEY) values (?, "+DBQueryUtil.encode("?")+", "+DBQueryUtil.encode("?")+")";
			String sessionKey = AMSecurityUtil.getAlphaNumericValue(32);
			String secretKey = AMSecurityUtil.getAlphaNumericValue(32);

			prepstmt = AMConnectionPool.getPreparedStatement(insertQuery);
			prepstmt.setLong(1, agentInfo.getAgentKey());
			prepstmt.setString(2, sessionKey);
			prepstmt.setString(3, secretKey);

			AMConnectionPool.executeUpdateStmt(prepstmt);
		} catch (Exception e) {
			AMLog.serverAgentErr("ServerAgentUtil : insertAgentKey : Error while adding agent key : " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closePreparedStatement(prepstmt);
		}
	}

	/**
	 * Removes only the AM_SERVER_AGENT_INFO row; raw data, actions, mappings and keys stay in
	 * their tables. removeAgentData clears all of them.
	 */
	public static void deleteAgentDetails(long resourceId) {
		PreparedStatement prepstmt = null;
		try {
			String insertQuery = "delete from AM_SERVER_AGENT_INFO where AGENTKEY=?";
			prepstmt = AMConnectionPool.getPreparedStatement(insertQuery);
			prepstmt.setLong(1, resourceId);

			AMConnectionPool.executeUpdateStmt(prepstmt);
			AMLog.serverAgent("Agent details have been deleted for this resourceId : " + resourceId);
		} catch (Exception e) {
			AMLog.serverAgentErr("ServerAgentUtil : deleteAgentDetails : Error while deleting agent details : " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closePreparedStatement(prepstmt);
		}
	}

	/**
	 * Sets AGENT_DEPLOYED_STATUS=true in the startup properties file the first time an agent
	 * registers. A missing property counts as false. Once the flag is true the file is not
	 * rewritten; otherwise the whole property set is stored back with an empty header comment.
	 */
	private static void updateAgentDeployStatus() {
	    try {
	        Properties startupProps = new Properties();
	        startupProps.load(new FileInputStream(AMAutomaticPortChanger.STARTUP_PROPERTIES));
	        boolean isAgentDeployed = startupProps.getProperty("AGENT_DEPLOYED_STATUS") != null ? Boolean.parseBoolean(startupProps.getProperty("AGENT_DEPLOYED_STATUS")) : false;
	        if(!isAgentDeployed) {
	        	
	        startupProps.setProperty("AGENT_DEPLOYED_STATUS","true");
	        try (FileOutputStream fos = new FileOutputStream(AMAutomaticPortChanger.STARTUP_PROPERTIES)) {
                startupProps.store(fos, "");
			} catch (IOException e) {
				AMLog.serverAgentErr("ServerAgentUtil : updateAgentDeployDetails : Error while updating properties : "+e.getMessage(),e);
				AMLog.serverAgentErr("ServerAgentUtil : Error occurred while updating agent deploy status in startup properties file", e);
			}
		}
		} catch (Exception e) {
		    AMLog.logApplogAgentErr("ServerAgentUtil : updateAgentDeployDetails : Error while loading properties : "+e.getMessage(),e);
		}
	}

	/**
	 * Heartbeat update that leaves INSTALLATION_PATH untouched.
	 */
	public static void updateLastCommunicationTimeForAgent(long agenkey, String version, int status) {
		updateLastCommunicationTimeForAgent(agenkey, version, status, null);
	}

	/**
	 * Records the agent's version, status and heartbeat time. When a path is given, an extra
	 * column shifts the agent key placeholder from position 4 to position 5.
	 */
	public static void updateLastCommunicationTimeForAgent(long agenkey, String version, int status, String path) {
		PreparedStatement prepstmt = null;
		try {
			String updateAgentDetails = "update AM_SERVER_AGENT_INFO Set VERSION=? , LASTUPDATEDTIME= ?, STATUS=? where AGENTKEY= ?";
			if(path!=null) {
				updateAgentDetails = "update AM_SERVER_AGENT_INFO Set VERSION=? , LASTUPDATEDTIME= ?, STATUS=?, INSTALLATION_PATH=? where AGENTKEY= ?";
			}
			prepstmt = AMConnectionPool.getPreparedStatement(updateAgentDetails);
			
			prepstmt.setString(1, version);
			prepstmt.setLong(2, System.currentTimeMillis());
			prepstmt.setInt(3, status);
			if(path!=null){
				prepstmt.setString(4, path);
				prepstmt.setLong(5, agenkey);
			}
			else {
					prepstmt.setLong(4, agenkey);
			}
			
			AMConnectionPool.executeUpdateStmt(prepstmt);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating last communication time for this resourceId " + agenkey, e);
		} finally {
			AMConnectionPool.closePreparedStatement(prepstmt);
		}
	}

	public static AgentInfo getAgentInfo(long agentKey) {
		return getAgentInfo(agentKey, false, null);
	}

	/**
	 * Runs in three modes. Without keys, it reads the info row by agent key. With keys and no
	 * session key, it LEFT JOINs the key table by agent key, so the keys come back null if the key
	 * row is missing. With a session key, it finds the agent whose decoded SESSIONKEY matches and
	 * ignores agentKey. The result is null when no row matches or on error.
	 */
	public static AgentInfo getAgentInfo(long agentKey, boolean keyRequired, String sessionKey) {
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		AgentInfo agentInfo = null;
		try {
			String select = "";
			if (keyRequired) {
					if (sessionKey == null) {
						select = "SELECT INFO.AGENTKEY,RESOURCE_TYPE,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS,"+DBQueryUtil.decodeToString("SESSIONKEY")+" as SESSIONKEY, "+DBQueryUtil.decodeToString("SECRETKEY")+" as SECRETKEY, OS_ARCH from AM_SERVER_AGENT_INFO INFO "
									+ "\tLEFT JOIN AM_SERVER_AGENT_KEY_INFO KEY_INFO ON INFO.AGENTKEY = KEY_INFO.AGENTKEY WHERE INFO.AGENTKEY = ? ";
					}
					else {
						// The session-key lookup decodes the stored column in SQL and compares it
						// with the plain value, taking the first matching row.
						select = "SELECT INFO.AGENTKEY,RESOURCE_TYPE,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS,"+DBQueryUtil.decodeToString("SESSIONKEY")+" as SESSIONKEY, "+DBQueryUtil.decodeToString("SECRETKEY")+" as SECRETKEY, OS_ARCH from AM_SERVER_AGENT_INFO INFO "
									+ "\tLEFT JOIN AM_SERVER_AGENT_KEY_INFO KEY_INFO ON INFO.AGENTKEY = KEY_INFO.AGENTKEY WHERE "+DBQueryUtil.decodeToString("SESSIONKEY")+"= ? ";
					}
			}
			else{
					select = "SELECT AGENTKEY,RESOURCE_TYPE,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS, OS_ARCH from AM_SERVER_AGENT_INFO where AGENTKEY=?";
			}
			prepstmt = AMConnectionPool.getPreparedStatement(select);
			if (keyRequired) {
					if (sessionKey == null) {
						prepstmt.setLong(1, agentKey);
					}
					else {
						prepstmt.setString(1, sessionKey);
					}
			}
			else{
					prepstmt.setLong(1, agentKey);
			}
			rs = AMConnectionPool.executeQuery(prepstmt);
			if (rs.next()) {
				agentInfo = new AgentInfo();
				agentInfo.setAgentKey(rs.getLong("AGENTKEY"));
				agentInfo.setHostName(rs.getString("HOSTNAME"));
				agentInfo.setIpaddress(rs.getString("IPADDRESS"));
				agentInfo.setVersion(rs.getString("VERSION"));
				agentInfo.setResourceType(rs.getString("RESOURCE_TYPE"));
				agentInfo.setStatus(rs.getInt("STATUS"));
				agentInfo.setOsArch(rs.getString("OS_ARCH"));
				if(keyRequired) {
					agentInfo.setSessionKey(rs.getString("SESSIONKEY"));
					agentInfo.setSecretKey(rs.getString("SECRETKEY"));
				}
				AMLog.serverAgent("Fetched agent info for resourceId " + agentInfo.getAgentKey());
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while getting agent info for this resourceId " + agentKey, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
		}
		return agentInfo;
	}

	/**
	 * Returns the hostname, or "" when the agent row is missing or the query fails.
	 */
	public static String getAgentName(long agentKey) {
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		String agentName = "";
		try {
			String select = "SELECT RESOURCE_TYPE,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS from AM_SERVER_AGENT_INFO where AGENTKEY=?";
			prepstmt = AMConnectionPool.getPreparedStatement(select);
			prepstmt.setLong(1, agentKey);
			rs = AMConnectionPool.executeQuery(prepstmt);
			if (rs.next()) {
				agentName = rs.getString("HOSTNAME");
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while getting agent name for this resourceId " + agentKey, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
		}
		return agentName;
	}

	/**
	 * Returns three states: true if a row exists, false if none, and null if the query fails, so
	 * callers must handle null before unboxing.
	 */
	public static Boolean isAgentInfoPresentInTable(long agentKey) {
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		try {
			String select = "SELECT HOSTNAME from AM_SERVER_AGENT_INFO where AGENTKEY=?";
			prepstmt = AMConnectionPool.getPreparedStatement(select);
			prepstmt.setLong(1, agentKey);
			rs = AMConnectionPool.executeQuery(prepstmt);
			if (rs.next()) {
				return true;
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Within isAgentInfoPresentInTable method. Error occurred while getting agent name for this resourceId "+agentKey, e);
			return null;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
		}
		return false;
	}
	
	/**
	 * Loads every registered agent with its heartbeat time and status. An error part-way through
	 * returns the agents read so far.
	 */
	public static List<AgentInfo> getAllAgentInfo() {
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		List<AgentInfo> agentInfoList = new ArrayList<>();
		AgentInfo agentInfo = null;
		try {
			String select = "SELECT AGENTKEY,HOSTNAME,IPADDRESS,VERSION,LASTUPDATEDTIME, STATUS from AM_SERVER_AGENT_INFO";
			prepstmt = AMConnectionPool.getPreparedStatement(select);
			rs = AMConnectionPool.executeQuery(prepstmt);
			while (rs.next()) {
				agentInfo = new AgentInfo();
				agentInfo.setAgentKey(rs.getLong("AGENTKEY"));
				agentInfo.setHostName(rs.getString("HOSTNAME"));
				agentInfo.setIpaddress(rs.getString("IPADDRESS"));
				agentInfo.setVersion(rs.getString("VERSION"));
				agentInfo.setLastUpdatedTime(rs.getLong("LASTUPDATEDTIME"));
				agentInfo.setStatus(rs.getInt("STATUS"));
				agentInfoList.add(agentInfo);
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while getting all agent info", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
		}
		return agentInfoList;
	}

	/**
	 * Marks agents as not communicating (STATUS 0) when they are still STATUS 1 but their last
	 * heartbeat is older than threshold minutes; for example, threshold 15 gives a cutoff 900,000
	 * ms before now. The multiplication is done in int, so threshold must stay below 35,792 for
	 * the result to stay positive.
	 */
	public static AgentInfo checkAndUpdateAgentStatus(int threshold) {
		PreparedStatement prepstmt = null;
		PreparedStatement updateStmt = null;
		ResultSet rs = null;
		AgentInfo agentInfo = null;
		try {
			long prevTime =  System.currentTimeMillis() - (threshold * 60 * 1000);
			
			String select = "SELECT AGENTKEY from AM_SERVER_AGENT_INFO where LASTUPDATEDTIME < ?  and STATUS = 1";
			prepstmt = AMConnectionPool.getPreparedStatement(select);
			prepstmt.setLong(1, prevTime);				
			rs = AMConnectionPool.executeQuery(prepstmt);
			Set<Long> resourceIdList = new HashSet<>();
			while (rs.next()) {
				resourceIdList.add(rs.getLong("AGENTKEY"));
			}
			if (!resourceIdList.isEmpty()) {
				String query = "UPDATE AM_SERVER_AGENT_INFO SET STATUS=0 WHERE AGENTKEY "+DBQueryUtil.getInPreparedStmt(resourceIdList.size());
				updateStmt = AMConnectionPool.getPreparedStatement(query);
				int i = 1;
				for (Long resourceId : resourceIdList) {
					updateStmt.setLong(i++,resourceId);
					// Each stale agent is reported through agentNotCommunicated before the status
					// UPDATE runs, using the current time as downtime and the heartbeat still
					// stored in the row. An exception from that call jumps to the catch, and the
					// status UPDATE for the whole set is skipped.
					agentNotCommunicated(resourceId, System.currentTimeMillis(), getAgentLastUpdatedTime(resourceId));
				}
				AMConnectionPool.executeUpdateStmt(updateStmt);
				AMLog.serverAgent("Changed agent status to Not Communicated for the resource IDs -"+resourceIdList);
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while checking and updating agent status", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
			AMConnectionPool.closePreparedStatement(updateStmt);
		}
		return agentInfo;
	}

    /**
     * Finds an existing monitor for a registering agent. It looks for an agent row by exact
     * hostname, then by exact IP. On a hit whose stored hostname or IP differs, it renames the
     * resource to the new IP through UpdateIPUtil. Without an agent row, it looks for an agentless
     * monitor by hostname, then by IP, which returns -1 when neither exists. The result is null if
     * an error occurs before any id is found.
     */
    public static Long isMonitorAdded(String hostName, String ipaddress) {
        PreparedStatement prepstmt = null;
        ResultSet rs = null;
        Long resourceId = null;
        try {
            String selectQuery = "select AGENTKEY,HOSTNAME,IPADDRESS from AM_SERVER_AGENT_INFO where HOSTNAME=? ";
            prepstmt = AMConnectionPool.getPreparedStatement(selectQuery);
            prepstmt.setString(1, hostName);
            rs = AMConnectionPool.executeQuery(prepstmt);
            boolean isEntryPresent = rs != null && rs.next();
			if (!isEntryPresent) {
				// The first statement is closed before its variables are reused for the IP lookup;
				// the finally block closes whichever pair is current.
				AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
				AMLog.serverAgent("Hostname not found, checking with IP address: " + ipaddress + " HostName: " + hostName);
				selectQuery = "select AGENTKEY,HOSTNAME,IPADDRESS from AM_SERVER_AGENT_INFO where IPADDRESS=? ";
				prepstmt = AMConnectionPool.getPreparedStatement(selectQuery);
				prepstmt.setString(1, ipaddress);

				rs = AMConnectionPool.executeQuery(prepstmt);
            	isEntryPresent = rs != null && rs.next();
			}
            if (isEntryPresent) {
            	String prevHostName = rs.getString("HOSTNAME");
            	String prevIpaddress = rs.getString("IPADDRESS");
            	resourceId = rs.getLong("AGENTKEY");
				if(!prevHostName.equals(hostName) || !prevIpaddress.equals(ipaddress)){
					// Requests a combined host-and-IP replacement applied to all monitors of this
					// resource, with the incoming IP as its new name.
					HashMap<String, Boolean> paramsMap = new HashMap<String, Boolean>();
					paramsMap.put("replaceHostIP", true);
					paramsMap.put("replaceHost", false);
					paramsMap.put("replaceIP", false);
					paramsMap.put("updateAllMonitors", true);
					JSONObject jsonobj =new JSONObject();
					jsonobj.put("resourceId", resourceId);
					jsonobj.put("newResourceName_"+resourceId,ipaddress);
					List<String> resIdList = new ArrayList<String>();
					resIdList.add(String.valueOf(resourceId));
					UpdateIPUtil.updateIPInDBAndNmsCache(resIdList,paramsMap,jsonobj);
				}
            }
			else {
				// -1 is the not-found result from the agentless lookup; the IP is tried only when
				// the hostname gave nothing.
				resourceId = checkIfMonitorAlreadyAddedAsAgentless(hostName);
				if(resourceId == -1) {
					resourceId = checkIfMonitorAlreadyAddedAsAgentless(ipaddress);
				}
			}

        } catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while checking if monitor is added", e);
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
        }
        return resourceId;
    }

	/**
	 * Resolves an identifier to an existing agentless monitor id. If the topology knows the
	 * identifier as an IP, its node name is used instead. It returns -1 when no node exists or any
	 * call throws.
	 */
	private static long checkIfMonitorAlreadyAddedAsAgentless(String identifier) {
		try {
			TopoAPI tapi = (TopoAPI) NmsUtil.getAPI("TopoAPI");
			String hostName = tapi.getNodeNameByIP(identifier);
			identifier = hostName!=null ? hostName :  identifier;
			Node nodeObj = tapi.getNode(identifier);
			if(nodeObj ==null){
				return -1;
			}
			long id = new HostDiscoveryHandler().getAMMID(nodeObj.getName(), nodeObj.getType());
			return id;
		} catch (Exception e) {
            AMLog.serverAgentErr("Error occurred while checking if monitor is added as agentless", e);
			return -1;
		}
	}

	/**
	 * Stores one agent payload for later processing and answers "SUCCESS" or "FAILED".
	 * storeMessageAndTriggerDC compares against the exact "SUCCESS" text. Null or blank JSON is
	 * rejected without touching the database. CREATION_TIME is the server's clock, while
	 * COLLECTION_TIME is the caller's value, and the pair (RESOURCEID, COLLECTION_TIME) is how the
	 * other raw-data methods find the row.
	 */
	public static String insertAgentRawData(String jsonObj, long resourceId, long collectionTime){
	    if (jsonObj == null || jsonObj.trim().isEmpty()) {
	        AMLog.serverAgent("Invalid JSON data for resourceId: " + resourceId);
	        return "FAILED";
	    }

	    PreparedStatement pstmt = null;
	    String response = "SUCCESS";
	    try {
	        String insertQuery = "INSERT INTO AM_SERVER_AGENT_RAWDATA (RESOURCEID, RAW_DATA, CREATION_TIME, COLLECTION_TIME) VALUES (?, ?, ?, ?)";
	        pstmt = AMConnectionPool.getPreparedStatement(insertQuery);
	        pstmt.setLong(1, resourceId);
	        pstmt.setString(2, jsonObj);
	        pstmt.setLong(3, System.currentTimeMillis());
	        pstmt.setLong(4, collectionTime);

	        AMConnectionPool.executeUpdateStmt(pstmt);
	        AMLog.serverAgentInfo("Successfully inserted raw data for resourceId: " + resourceId + ", collectionTime: " + collectionTime );
	    } catch (Exception e) {
	        AMLog.serverAgent("Error inserting agent raw data for resourceId: " + resourceId + ", collectionTime: " + collectionTime + ". Error: " + e.getMessage());
			response = "FAILED";
	    } finally {
	        AMConnectionPool.closePreparedStatement(pstmt);
	    }
	    return response;
	}

	/**
	 * Returns the newest collection time for the resource in the global date format, or "" on
	 * error. With no rows, MAX yields SQL NULL, which getLong reads as 0, so 0 is what gets
	 * formatted.
	 */
	public static String getLastDcServerAgentTime(long resourceId) {
		PreparedStatement pstmt = null;
	    ResultSet rs = null;
	    String latestServerAgentTime = "";
		try {
			String selectQuery = "SELECT MAX(COLLECTION_TIME) FROM AM_SERVER_AGENT_RAWDATA WHERE RESOURCEID = ?";
			pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
			pstmt.setLong(1, resourceId);

			rs=AMConnectionPool.executeQuery(pstmt);

			if (rs.next()) {
				latestServerAgentTime = APIDateTimeUtil.getTimeInGlobalFormat(rs.getLong(1));
			}
			AMLog.serverAgent("getLastDcServerAgentTime latestServerAgentTime " + latestServerAgentTime);
		} catch (Exception e) {
			AMLog.serverAgent("Error while fetching getLastDcServerAgentTime for resourceId: " + resourceId + ". Error: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,pstmt);
		}

	    return latestServerAgentTime;
	}
	
	/**
	 * Loads the JSON body of one unprocessed payload. It returns null when no row matches, when
	 * the row is already processed, when RAW_DATA is not valid JSON, or on a database error.
	 */
	public static AgentBulkDataInfo fetchUnprocessedAgentData(long resourceId, long collectionTime) {
		PreparedStatement pstmt = null;
	    ResultSet rs=null;
	    AgentBulkDataInfo agent = null;
		try {
			String selectQuery = "Select RAW_DATA from AM_SERVER_AGENT_RAWDATA where RESOURCEID=? and COLLECTION_TIME=? and STATUS=" + AGENT_RAWDATA_UNPROCESSED;
			pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
			pstmt.setLong(1, resourceId);
			pstmt.setLong(2, collectionTime);
			rs = AMConnectionPool.executeQuery(pstmt);

			if (rs.next()) {
				agent = new AgentBulkDataInfo();
				agent.setResourceId(resourceId);
				agent.setJsonData(new JSONObject(rs.getString("RAW_DATA")));
				agent.setCollectionTime(collectionTime);
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while fetching unprocessed agent data for this resourceId " +  resourceId, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
		}
	    return agent;
	}

	/**
	 * Deletes the payload for that collection time whatever its status.
	 */
	public static void deleteAgentData(long resourceId, long collectionTime){
		PreparedStatement pstmt = null;
		try {
			String selectQuery = "DELETE FROM AM_SERVER_AGENT_RAWDATA where RESOURCEID=? and COLLECTION_TIME=?";
			pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
			pstmt.setLong(1, resourceId);
			pstmt.setLong(2, collectionTime);
			AMConnectionPool.executeUpdateStmt(pstmt);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while deleting agent data for this resourceId " +  resourceId, e);
		} finally {
			AMConnectionPool.closePreparedStatement(pstmt);
		}
	}

	/**
	 * Sets the processing status of one payload; the readers in this class treat 1 as processed
	 * and 0 as pending.
	 */
	public static void updateStatusForAgentRawData(long resourceId, long collectionTime, int status) {
		PreparedStatement pstmt = null;
		try {
			String updateQuery = "UPDATE AM_SERVER_AGENT_RAWDATA SET STATUS=? WHERE RESOURCEID=? and COLLECTION_TIME=?";
			pstmt = AMConnectionPool.getPreparedStatement(updateQuery);
			pstmt.setInt(1, status);
			pstmt.setLong(2, resourceId);
			pstmt.setLong(3, collectionTime);

			AMConnectionPool.executeUpdateStmt(pstmt);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating status for agent raw data for this resourceId " +  resourceId, e);
		} finally {
			AMConnectionPool.closePreparedStatement(pstmt);
		}
	}

	/**
	 * Returns stored payloads newest first, without filtering on status. A positive limit wraps
	 * the query in the database-specific top-N form; zero or a negative value returns every row.
	 */
	public static List<AgentBulkDataInfo> getBulkAgentData(int limit) {
		List<AgentBulkDataInfo> dataList = new ArrayList<>();
		PreparedStatement pstmt = null;
	    ResultSet rs=null;
		try {
			String baseQuery = "SELECT RESOURCEID, RAW_DATA, COLLECTION_TIME FROM AM_SERVER_AGENT_RAWDATA ORDER BY COLLECTION_TIME DESC";
			String selectQuery = limit > 0
			    ? DBQueryUtil.getTopNValues(baseQuery, String.valueOf(limit))
			    : baseQuery;
			pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
			rs = AMConnectionPool.executeQuery(pstmt);

			while (rs.next()) {
				AgentBulkDataInfo agent = new AgentBulkDataInfo();
				agent.setResourceId(rs.getLong("RESOURCEID"));
				agent.setJsonData(new JSONObject(rs.getString("RAW_DATA")));
				agent.setCollectionTime(rs.getLong("COLLECTION_TIME"));

				dataList.add(agent);
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while fetching bulk agent data", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
		}
	    return dataList;
	}
	
	/**
	 * Lists only the keys (resource id, collection time) of unprocessed payloads, without the
	 * JSON, so each body can be loaded later through fetchUnprocessedAgentData.
	 */
	public static List<AgentBulkDataInfo> getRawData() {
		List<AgentBulkDataInfo> dataList = new ArrayList<>();
		PreparedStatement pstmt = null;
	    ResultSet rs=null;
		try {
			String selectQuery = "Select RESOURCEID ,COLLECTION_TIME from AM_SERVER_AGENT_RAWDATA where STATUS=" + AGENT_RAWDATA_UNPROCESSED;
			pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
			rs = AMConnectionPool.executeQuery(pstmt);

			while (rs.next()) {
				AgentBulkDataInfo agent = new AgentBulkDataInfo();
				agent.setResourceId(rs.getLong("RESOURCEID"));
				agent.setCollectionTime(rs.getLong("COLLECTION_TIME"));

				dataList.add(agent);
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while fetching raw data", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
		}
	    return dataList;
	}


	/**
	 * Immutable result of getAgentRawDataState. The private constructor means only that method
	 * creates instances.
	 */
	public static class AgentRawDataState {
		private final int status;
		private final long collectionTime;

		private AgentRawDataState(int status, long collectionTime) {
			this.status = status;
			this.collectionTime = collectionTime;
		}

		public int getStatus() {
			return status;
		}

		public long getCollectionTime() {
			return collectionTime;
		}
	}

	/**
	 * Returns the raw data state for the given resource and collection time.
	 * Returns {@link ServerAgentUtil#AGENT_RAWDATA_MISSING} when no row exists or the lookup
	 * fails, 1 when the data is already processed, or
	 * {@link ServerAgentUtil#AGENT_RAWDATA_UNPROCESSED} when data is present but not yet processed.
	 */
	public static AgentRawDataState getAgentRawDataState(long resourceId, long collectionTime) {
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String selectQuery = "Select STATUS, COLLECTION_TIME from AM_SERVER_AGENT_RAWDATA where RESOURCEID=? and COLLECTION_TIME=?";
			pstmt = AMConnectionPool.getPreparedStatement(selectQuery);
			pstmt.setLong(1, resourceId);
			pstmt.setLong(2, collectionTime);
			rs = AMConnectionPool.executeQuery(pstmt);

			if (rs.next()) {
				// Any stored status other than 1 is reported as unprocessed; a stored 2, for
				// example, comes back as 0.
				int status = (rs.getInt("STATUS") == 1) ? 1 : AGENT_RAWDATA_UNPROCESSED;
				return new AgentRawDataState(status, rs.getLong("COLLECTION_TIME"));
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("ServerAgentUtil :: getAgentRawDataState :: could not determine raw data state for this resourceId " + resourceId + " collectionTime " + collectionTime, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
		}
		// A missing row and a failed lookup both give status -1 with collection time -1, so
		// callers cannot tell the two apart.
		return new AgentRawDataState(AGENT_RAWDATA_MISSING, -1L);
	}

	/**
	 * Resolves the agent key reporting the given host/IP along with the agent's status
	 * in a single query. When more than one agent matches, no agent is returned.
	 * <p>
	 * Input is trimmed and lowercased so whitespace or case differences still match the
	 * same agent. Matches on full host/IP, leftmost name label (ip-10-0-0-26 from
	 * ip-10-0-0-26.ec2.internal), and any hostname starting with that label followed by a dot.
	 *
	 * @param host host or IP reported by the DC request
	 * @return map of agentKey -&gt; status for the single matching agent (empty if none or ambiguous)
	 */
	public static Map<Long, Integer> getAgentKeyAndStatusByHost(String host) {
		// Runs one query with four parameters: two equality checks on the hostname (full value and
		// short label), a LIKE on "label.%", and equality of the IP with the full value. Both
		// sides are lowercased. For example, a request for "ip-10-0-0-26" finds a stored
		// "ip-10-0-0-26.ec2.internal" through the LIKE. An IP is compared with IPADDRESS only as
		// the full value.
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		Map<Long, Integer> result = new HashMap<>();
		if (!SecurityUtil.isValid(host)) {
			AMLog.serverAgent("ServerAgentUtil :: getAgentKeyAndStatusByHost() :: host is null or empty, no agent resolved");
			return result;
		}
		try {
			String[] hostMatch = getHostMatchValues(host);
			String selectQuery = "SELECT AGENTKEY, STATUS FROM AM_SERVER_AGENT_INFO"
					+ " WHERE LOWER(HOSTNAME) = ? OR LOWER(HOSTNAME) = ? OR LOWER(HOSTNAME) LIKE ? OR LOWER(IPADDRESS) = ?";
			prepstmt = AMConnectionPool.getPreparedStatement(selectQuery);
			prepstmt.setString(1, hostMatch[0]);
			prepstmt.setString(2, hostMatch[1]);
			prepstmt.setString(3, hostMatch[2]);
			prepstmt.setString(4, hostMatch[0]);
			rs = AMConnectionPool.executeQuery(prepstmt);
			if (rs != null && rs.next()) {
				long agentKey = rs.getLong("AGENTKEY");
				int status = rs.getInt("STATUS");
				// A second next() checks whether the match is unique; if a second row exists, the
				// map stays empty and only the first two keys appear in the log.
				if (!rs.next()) {
					result.put(agentKey, status);
				} else {
					AMLog.serverAgentErr("ServerAgentUtil :: getAgentKeyAndStatusByHost() :: more than one agent claims host " + host
							+ ", resolving to none instead of choosing between agentKey " + agentKey + " and " + rs.getLong("AGENTKEY"), null);
				}
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("ServerAgentUtil :: getAgentKeyAndStatusByHost() :: Error while fetching agent info for host: " + host, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
		}
		return result;
	}


	/**
	 * Computes a SHA-256 digest of an upgrade file as lowercase hex, 64 characters, despite the
	 * md5 variable name. "Linux" in any case selects the Linux upgrade folder, and every other
	 * value selects the Windows one. The file is resolved through AMSecurityUtil within that
	 * folder. The result is "" when the file does not exist or reading fails. A null osType throws
	 * before the try block, so the exception reaches the caller.
	 */
	public static String getFileChecksum(String filename, String folderPath, String osType) {
		MessageDigest md5Digest;
		StringBuilder checkSum = new StringBuilder();

		FileInputStream fis = null;
		AMSecurityUtil.AMFolders folderToCheck = osType.equalsIgnoreCase("Linux") ? AMSecurityUtil.AMFolders.LINUX_SERVER_AGENT_UPGRADE : AMSecurityUtil.AMFolders.WINDOWS_SERVER_AGENT_UPGRADE;
		try {
			md5Digest = MessageDigest.getInstance("SHA-256");
			File inputFile = AMSecurityUtil.getSecureFile(folderToCheck,folderPath + File.separator+filename,true);

			if (inputFile.exists()) {
				fis = new FileInputStream(inputFile);
				// Using MessageDigest update() method to provide input
				byte[] byteArray = new byte[1024];
				int bytesCount = 0;

				while ((bytesCount = fis.read(byteArray)) != -1) {
					md5Digest.update(byteArray, 0, bytesCount);
				}

				byte[] bytes = md5Digest.digest();

				for (int i = 0; i < bytes.length; i++) {
					// Each byte becomes two zero-padded hex digits: (b & 0xff) + 0x100 lies
					// between 256 and 511, so it always prints as three hex digits, and the
					// leading "1" is dropped. Byte 0x0A gives 266, which prints as "10a" and
					// becomes "0a".
					checkSum.append(Integer.toString((bytes[i] & 0xff) + 0x100, 16).substring(1));
				}
			}

		} catch (Exception e) {
			AMLog.serverAgentErr("Exception occurred while calculating checksum for this filename " + filename + " message " + e.getMessage(), e);
		} finally {
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (Exception e) {
			}
		}
		return checkSum.toString();
	}

	/**
	 * Builds host info from the resource's target address and type, with "-" for either value if
	 * absent.
	 */
	public static MonitorHostInfo getMonitorInfo(long resourceId) {
		MonitorHostInfo hostInfo = new MonitorHostInfo();
		hostInfo.setResourceId(resourceId);
		Properties prop = DBUtil.getResourceNameandType(hostInfo.getResourceId());
		String resourceName = prop.getOrDefault("targetAddress","-").toString();
		String resType = prop.getOrDefault("type","-").toString();
		hostInfo.setResourceType(resType);
		hostInfo.setResourceName(resourceName);
		return hostInfo;
	}

	/**
	 * Gives an agent-based host its AM_HOSTINFO row. The mode is WMI when osType contains
	 * "Windows" (case-sensitive) and SSH otherwise, with fixed ports 22 and 161, timeout 60 and
	 * empty credentials. The row is also mirrored to the admin server through the update-query
	 * file. The method then marks the agent flag in cache and sets DCSTARTED=2 on
	 * AM_ManagedObject, also mirrored. A null osType throws and is logged.
	 */
	public static void updateAgentDetailsInHostInfoTable(long resourceId, String osType) {
		PreparedStatement prepStmt = null,stmt = null;
		try {
			String mode = "SSH";
			if (osType.contains("Windows")) {
				mode = "WMI";
			}
			String insertQryToAdmin = "INSERT INTO AM_HOSTINFO (RESOURCEID, MODE, TELNETPORT, SNMPPORT, SNMPVERSION, USERNAME, CONTEXTNAME, SECURITYLEVEL, AUTHPROTOCOL, PRIVPROTOCOL, TIMEOUT, ISKERBEROS, ISAGENT) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
			String insQ = "INSERT INTO AM_HOSTINFO (RESOURCEID, MODE, TELNETPORT, SNMPPORT, SNMPCOMMUNITY, SNMPVERSION, USERNAME, CONTEXTNAME, SECURITYLEVEL, AUTHPROTOCOL, AUTHPASSWORD, PRIVPROTOCOL, PRIVPASSWORD, TIMEOUT, ISKERBEROS, ISAGENT) VALUES (?, ?, ?, ?, "+DBQueryUtil.encode("?")+", ?, ?, ?, ?, ?, "+DBQueryUtil.encodetoBytes("?")+", ?, "+DBQueryUtil.encodetoBytes("?")+", ?, ?, ?)";
			prepStmt = AMConnectionPool.getPreparedStatement(insQ);
			prepStmt.setLong(1, resourceId);
			prepStmt.setString(2, mode);
			prepStmt.setLong(3,22L);
			prepStmt.setLong(4,161L);
			prepStmt.setString(5,"");
			prepStmt.setString(6,"");
			prepStmt.setString(7,"");
			prepStmt.setString(8,"");
			prepStmt.setString(9,"");
			prepStmt.setString(10,"");
			prepStmt.setString(12,"");
			prepStmt.setInt(14,60);
			// The two database types bind differently. PostgreSQL takes byte arrays for the
			// encoded password columns and shorts 0 and 1 for ISKERBEROS and ISAGENT, while MSSQL
			// takes strings and booleans. The insert is executed only in these two branches.
			if (DBQueryUtil.isPgsql()) {
				prepStmt.setBytes(11, "".getBytes());
				prepStmt.setBytes(13, "".getBytes());
				prepStmt.setShort(15, new Integer(0).shortValue());
				prepStmt.setShort(16, new Integer(1).shortValue());
				AMConnectionPool.executeUpdateStmt(prepStmt);
			} else if (DBQueryUtil.isMssql()) {
				prepStmt.setString(11, "");
				prepStmt.setString(13, "");
				prepStmt.setBoolean(15, false);
				prepStmt.setBoolean(16, true);
				AMConnectionPool.executeUpdateStmt(prepStmt);
			}
			
			DBUtil.updateIsAgentCache(String.valueOf(resourceId),true);
			
			// The admin copy uses the shorter column list without community and passwords: 13
			// values whose type names tell the file replayer how to bind each one. The flag types
			// follow the same short/boolean split as above.
			if (DBQueryUtil.isAdminPgsql()) {
				EnterpriseUtil.addUpdateQueryToFile(insertQryToAdmin, new String[]{Long.toString(resourceId),mode ,"22","161","","","","","","","60","0","1"},
						new String[]{"long","string","long","long","string","string","string","string","string","string","int","short", "short"});
			} else if (DBQueryUtil.isAdminMssql()) {
				EnterpriseUtil.addUpdateQueryToFile(insertQryToAdmin, new String[]{Long.toString(resourceId),mode ,"22","161","","","","","","","60","0","1"},
						new String[]{"long","string","long","long","string","string","string","string","string","string","int","boolean", "boolean"});
			}
			String updatequery1 = "update AM_ManagedObject set DCSTARTED=2 where RESOURCEID=?";
			stmt = AMConnectionPool.getPreparedStatement(updatequery1);
			stmt.setLong(1,resourceId);
			AMConnectionPool.executeUpdateStmt(stmt);
			EnterpriseUtil.addUpdateQueryToFile(updatequery1, new String[]{String.valueOf(resourceId)},
							new String[]{"long"});
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating agent details in host info table for this resourceId " + resourceId, e);
		} finally {
			AMConnectionPool.closePreparedStatement(prepStmt);
			AMConnectionPool.closePreparedStatement(stmt);
		}
	}

	/**
	 * Turns an existing host into an agent host: it sets ISAGENT=1, updates the agent flag cache,
	 * mirrors the update to the admin file, and then stops agentless scheduling through the Node
	 * overload below.
	 */
	public static void updateHostInfoForExistingMonitor(long resourceId, Node node) {
		PreparedStatement prepStmt = null;
		try {
			String updateQuery = "update AM_HOSTINFO set ISAGENT=? where RESOURCEID=? ";
			prepStmt = AMConnectionPool.getPreparedStatement(updateQuery);
			prepStmt.setInt(1, 1);
			prepStmt.setLong(2, resourceId);
			AMConnectionPool.executeUpdateStmt(prepStmt);
			
			DBUtil.updateIsAgentCache(String.valueOf(resourceId),true);
			
			EnterpriseUtil.addUpdateQueryToFile(updateQuery,
					new String[] { Integer.toString(1), Long.toString(resourceId) }, new String[] { "long", "int", "boolean", "string" });
			AMLog.serverAgent("ServerAgentUtil :: Monitor AM_HOSTINFO info updated for this resourceId " + resourceId
					+ " Type " + node.getType());
			updateHostInfoForExistingMonitor(node, resourceId);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating host info for this resourceId " + resourceId, e);
		} finally {
			AMConnectionPool.closePreparedStatement(prepStmt);	
		}
	}

	/**
	 * Marks logs as enabled and the applog status as 1 for the agent, and mirrors the update to
	 * the admin file.
	 */
	public static void updateLogEnabledStatus(long agentId) {
		PreparedStatement ps = null;
		try {
			String updateQuery = "update AM_SERVER_AGENT_INFO set IS_LOGS_ENABLED=?, APPLOG_STATUS=? where AGENTKEY=? ";
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setInt(1, 1);
			ps.setInt(2, 1);
			ps.setLong(3, agentId);
			AMConnectionPool.executeUpdateStmt(ps);

			EnterpriseUtil.addUpdateQueryToFile(updateQuery,
					new String[] { Integer.toString(1), Integer.toString(1), Long.toString(agentId) }, new String[] { "int", "int", "long" });
			AMLog.serverAgent("ServerAgentUtil :: Monitor AM_SERVER_AGENT_INFO info updated for this resourceId " + agentId + " for Log Monitor installion");
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating applog installation status info for this resourceId " + agentId, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Sets only the applog status to the given value, mirrored to the admin file.
	 */
	public static void updateLogStatus(long agentId, int status) {
		PreparedStatement ps = null;
		try {
			String updateQuery = "update AM_SERVER_AGENT_INFO set APPLOG_STATUS=? where AGENTKEY=? ";
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setInt(1, status);
			ps.setLong(2, agentId);
			AMConnectionPool.executeUpdateStmt(ps);

			EnterpriseUtil.addUpdateQueryToFile(updateQuery,
					new String[] { Integer.toString(status), Long.toString(agentId) }, new String[] { "int", "long" });
			AMLog.serverAgent("ServerAgentUtil :: Monitor AM_SERVER_AGENT_INFO info updated for this resourceId " + agentId + " for Log Monitor installion");
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating applog installation status info for this resourceId " + agentId, e);
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * Deactivates the HOST data-collection entry for the node's name so agentless polling stops;
	 * if no entry exists, it does nothing.
	 */
	public static void updateHostInfoForExistingMonitor(Node obj, long resourceId) {
		ApplnDataCollectionAPI api = null;
		HostDetails host = null;
		try {
			api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
			host = (HostDetails) api.getCollectData(obj.getName(), "HOST");
			if (host != null) {
				host.setActive(false);
				api.updateCollectData(host);
				AMLog.serverAgent("ServerAgentUtil :: Monitor agentless scheduling is stopped for this resourceId " + resourceId
						+ " Type " + obj.getType());
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating host info for this resourceId " + resourceId, e);
		}
	}

	/**
	 * Converting back to agentless is done by queuing DELETE_MONITORING. triggerAgentActions then
	 * unmanages the agent's apps and drops their mappings, and the agent's own rows are removed
	 * once the agent picks the action up.
	 */
	public static void changeMonitorsToAgentless(long resourceId) {
		try {
			ActionDetailsPojo action = ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.DELETE_MONITORING)
					.setResourceId(resourceId).build();
			new ServerAgentUtil().triggerAgentActions(action);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while changing monitors to agentless for this resourceId " + resourceId, e);
		}
	}

	/**
	 * Deletes everything tied to one or more agents given as comma-separated keys, for example
	 * "101, 102". For each key that parses after trimming, every mapped app monitor is deleted and
	 * its cache mapping removed. The batch deletes from the agent tables run only if every piece
	 * parsed. If any piece is non-numeric, the app monitors of the numeric keys are already gone
	 * but all seven agent tables stay untouched, and an empty batch is executed.
	 */
	public static void removeAgentData(String resourceids) {
		List<String> batchquerylist = new ArrayList<>();
		boolean numbericResourceID = true;
		try { 
			for (String agentKeyValue : resourceids.split(",")) {
				try {
					String[] appResourceIds = ServerAgentUtil.getResourceIdsForAgentKeyAsArray(Long.parseLong(agentKeyValue.trim()));
					for (String appResourceId : appResourceIds) {
						String resourceType = DBUtil.getResourceType(appResourceId);
						DataCollectionDBUtil.deleteMonitor(new String[] { appResourceId }, new Properties(),resourceType);
						AMCacheHandler.removeServerAgentAppMapping(Long.parseLong(appResourceId));
					}
				} catch (NumberFormatException nfe) {
					numbericResourceID = false;
					AMLog.serverAgent("ServerAgentUtil :: removeAgentData :: skipping non numeric agent key '"
							+ agentKeyValue + "' in " + resourceids);
				}
			}
			if(numbericResourceID) {
			// The original comma-separated text goes into each IN clause unchanged; the spaces in
			// "101, 102" are accepted by SQL, and the numeric check above ensures every piece is
			// an integer.
			batchquerylist.add("delete from AM_SERVER_AGENT_RAWDATA where RESOURCEID in (" + resourceids + ")");
			batchquerylist.add("delete from AM_SERVER_AGENT_APP_MAPPING where AGENTKEY in (" + resourceids + ")");
			batchquerylist.add("delete from AM_SERVER_AGENT_INFO where AGENTKEY in (" + resourceids + ")");
			batchquerylist.add("delete from AM_SERVER_AGENT_ACTIONS where AGENTKEY in (" + resourceids + ")");
			batchquerylist.add("delete from AM_SERVER_AGENT_DISCOVERY_INFO where AGENTKEY in (" + resourceids + ")");
			batchquerylist.add("delete from AM_SERVER_AGENT_REQUEST_DATA where AGENTKEY in (" + resourceids + ")");
			batchquerylist.add("delete from AM_SERVER_AGENT_KEY_INFO where AGENTKEY in (" + resourceids + ")");			}
			AMBatchStmtExecutor.executeBatch(batchquerylist);			
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while removing agent data for this resourceId " + resourceids, e);
		}
	}

	/**
	 * Returns the stored heartbeat in epoch milliseconds, or null when the agent row is missing or
	 * the query fails.
	 */
	public static Long getAgentLastUpdatedTime(Long agentKey) {
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		Long lastUpdatedTime = null;
		try {
			String select = "SELECT LASTUPDATEDTIME from AM_SERVER_AGENT_INFO where AGENTKEY=?";
			prepstmt = AMConnectionPool.getPreparedStatement(select);
			prepstmt.setLong(1, agentKey);
			rs = AMConnectionPool.executeQuery(prepstmt);
			if(rs.next()) {
				lastUpdatedTime = rs.getLong("LASTUPDATEDTIME");
			}} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while getting agent last updated time for this resourceId " + agentKey, e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
		}
		return lastUpdatedTime;
	}

	/**
	 * Logs one push request from the agent, with its receipt time, data-collection time, status,
	 * processing time and size in KB. The later updates find the row by agent key and DCTIME, so
	 * the same dcTime must be reused.
	 */
	public static void addFileCollectorRequestEntry(long agentKey, String status, long requestReceivedTime, long dcTime, int size, int timeTaken) {
		PreparedStatement prepstmt = null;
		try {
			String insert = "INSERT INTO AM_SERVER_AGENT_REQUEST_DATA ( AGENTKEY, CREATEDTIME,DCTIME,STATUS,REQUEST_PROCESSING_TIME,DATA_SIZE_KB) values (?,?,?,?,?,?)";
			prepstmt = AMConnectionPool.getPreparedStatement(insert);
			prepstmt.setLong(1, agentKey);
			prepstmt.setLong(2, requestReceivedTime);
			prepstmt.setLong(3, dcTime);
			prepstmt.setString(4, status);
			prepstmt.setLong(5, timeTaken);
			prepstmt.setInt(6, size);
			AMConnectionPool.executeUpdateStmt(prepstmt);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while adding file collector request entry for this resourceId " + agentKey, e);
		} finally {
			AMConnectionPool.closePreparedStatement(prepstmt);
		}
	}

	/**
	 * Adds the data-collection processing time and type to the request row logged by
	 * addFileCollectorRequestEntry with the same agent key and dcTime.
	 */
	public static void updateDCProcessTime(long agentKey,long dcTime, long timeTaken, String processingType){
		PreparedStatement prepstmt = null;
		try {    
			String update = "UPDATE AM_SERVER_AGENT_REQUEST_DATA SET DC_PROCESSING_TIME=? , PROCESSING_TYPE=? WHERE AGENTKEY=? and DCTIME=?";
			prepstmt = AMConnectionPool.getPreparedStatement(update);
			prepstmt.setLong(1, timeTaken);
			prepstmt.setString(2, processingType);
			prepstmt.setLong(3, agentKey);
			prepstmt.setLong(4, dcTime);

			AMConnectionPool.executeUpdateStmt(prepstmt);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating DC process time for this resourceId " + agentKey, e);
		} finally {
			AMConnectionPool.closePreparedStatement(prepstmt);
		}
	}
	
	/**
	 * Same row lookup as updateDCProcessTime, but changes only the processing type.
	 */
	public static void updateDCProcessType(long agentKey,long dcTime, String processingType){
		PreparedStatement prepstmt = null;
		try {    
			String update = "UPDATE AM_SERVER_AGENT_REQUEST_DATA SET PROCESSING_TYPE=? WHERE AGENTKEY=? and DCTIME=?";
			prepstmt = AMConnectionPool.getPreparedStatement(update);
			prepstmt.setString(1, processingType);
			prepstmt.setLong(2, agentKey);
			prepstmt.setLong(3, dcTime);
			AMConnectionPool.executeUpdateStmt(prepstmt);
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while updating DC process type for this resourceId " + agentKey, e);
		} finally {
			AMConnectionPool.closePreparedStatement(prepstmt);
		}
	}

	/**
	 * Raises the down state for an agent that stopped sending heartbeats. It skips everything if
	 * suppress-monitoring covers the window from downtime to the next poll. Otherwise it fires the
	 * "Agent Error" threshold with value 1, stores availability and health (after RCA) at
	 * downtime, and records an error message carrying the last heartbeat time. Exceptions are not
	 * caught here; an unknown attribute id, for example, fails at parseInt and propagates to the
	 * caller.
	 */
	public static void agentNotCommunicated(long resourceId,  long downtime, Long lastUpdatedTime) {
		long nextPollTime = getNextPollTime(resourceId);
		if(HostUtil.checkMonitorUnderSuppressMonitoring(resourceId,downtime,nextPollTime)){
			AMLog.serverAgent("ServerAgentUtil :: agentNotCommunicated - Suppress Monitoring is enabled for resourceId: "+resourceId);
			return;
		}
		Properties resourceDetails = DBUtil.getResourceNameandType(resourceId);
		String osType = (String)resourceDetails.get("type"); 
		String errorMessage = FormatUtil.getString("am.webclient.agent.communication.failed.message", new String[]{FormatUtil.formatDT(String.valueOf(lastUpdatedTime))});

		AMThresholdApplier thresholdApplier = new AMThresholdApplier();
        thresholdApplier.applyThreshold((int)resourceId, Integer.parseInt(AMAttributesCache.getAttributeId("Agent Error", osType)), 1L, downtime, errorMessage );

		int health = FaultUtil.getHealthAfterRCA(resourceId, osType, downtime);
		AMDataCollectionHandler.getInstance().insertAvailandHealth((int) resourceId, 1, health, -1L, downtime);

		Constants.updateErrors((int) resourceId, "error", errorMessage, downtime, nextPollTime, -1, downtime);

		AMLog.serverAgent("ServerAgentUtil :: agentNotCommunicated for :" + resourceId + " Time : " + downtime);
	}

	/**
	 * Returns the host's collection interval in seconds, looked up by its target address. The
	 * 300-second default is used when no host entry exists or the lookup fails.
	 */
	public static int getPollInterval(long resourceId) {
        int pollInterval = AGENT_POLL_INTERVAL_IN_SEC;
		try {
            Properties prop = com.adventnet.appmanager.util.DBUtil.getResourceNameandType(resourceId);
            String resourceName = prop.getOrDefault("targetAddress","-").toString();
            HostDetails Host1=HostUtil.getHostInfo(resourceName);  
            if(Host1 == null){
                return pollInterval;
            }
            pollInterval = Host1.getPollInterval();
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while getting poll interval for this resourceId " + resourceId, e);
		}
		return pollInterval;
	}

	/**
	 * Runs only when the BEFailOver table has more than one server. It then queues
	 * FETCH_FAILOVER_CONFIG for every registered agent through triggerAgentActions, so each agent
	 * refetches its failover server list.
	 */
	public static void triggerFailOverActionsForAllAgents() {
		try {
			long serverCount =  DBQueryUtil.getCountValue("SELECT COUNT(HOSTADDRESS) FROM BEFailOver");
			AMLog.serverAgent("ServerAgentUtil :: triggerFailOverActionsForAllAgents serverCount : " + serverCount);
			if(serverCount > 1) { 
				List<AgentInfo> agentInfo = ServerAgentUtil.getAllAgentInfo();
				for (AgentInfo agent : agentInfo) {
					ActionDetailsPojo action = ActionDetailsPojo.builder().setAction(ServerAgentWMSActions.FETCH_FAILOVER_CONFIG).setResourceId(agent.getAgentKey()).build();
					new ServerAgentUtil().triggerAgentActions(action);
				}
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while triggering failover actions for all agents", e);
		}
	}

	/**
	 * Lists every non-null failover host address; an error returns whatever was read before it.
	 */
	public static List<String> getFailoverHosts() {
		List<String> failoverList = new ArrayList<String>();
		ResultSet rs = null;
		try {
			String select = "SELECT HOSTADDRESS FROM BEFailOver";
			rs = AMConnectionPool.executeQueryStmt(select);
			while (rs.next()) {
				String ipaddress = rs.getString("HOSTADDRESS");
				if(ipaddress != null) {
					failoverList.add(ipaddress);
				}
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while getting failover hosts", e);
		} finally {
			AMConnectionPool.closeResultSet(rs);
		}
		return failoverList;
	}
	
	/**
	 * Converts an agentless "node" monitor (case-insensitive type check) into the given agent
	 * monitor type. It retypes ManagedObject, CollectData (also set inactive) and
	 * AM_ManagedObject, then resets host collection details, inserts the agent host info row,
	 * deletes existing alerts, rebuilds dependent attributes by deleting and then re-adding them,
	 * and clears downtime data. It returns false for non-node types or on any exception. The steps
	 * are not transactional, so a failure part-way leaves the earlier updates in place.
	 */
	public static boolean updateExistingUnknownMonitorToAgent(Long resourceId, String monType) {
		PreparedStatement pstmtManagedObject = null, pstmtCollectData = null, pstmtAMManagedObject = null;
		try {
			Properties prop = DBUtil.getResourceNameandType(resourceId);
			String resourceName = prop.getOrDefault("targetAddress", "-").toString();
			String resType = prop.getOrDefault("type", "-").toString();
			if(!resType.equalsIgnoreCase("node")) {
				return false;
			}
			String updateManagedObjectQuery = "update ManagedObject set TYPE= ? where name=? ";
			String updateCollectdataQuery = "update CollectData set RESOURCETYPE= ? , ACTIVE='false' where RESOURCENAME=? ";
			String updateAm_ManagedObjectQuery = "update AM_ManagedObject set TYPE= ? where RESOURCEID=? ";
			pstmtManagedObject = AMConnectionPool.getPreparedStatement(updateManagedObjectQuery);
			pstmtManagedObject.setString(1, monType);
			pstmtManagedObject.setString(2, resourceName);
			AMConnectionPool.executeUpdateStmt(pstmtManagedObject);

			pstmtCollectData = AMConnectionPool.getPreparedStatement(updateCollectdataQuery);
			pstmtCollectData.setString(1, monType);
			pstmtCollectData.setString(2, resourceName);
			AMConnectionPool.executeUpdateStmt(pstmtCollectData);

			pstmtAMManagedObject = AMConnectionPool.getPreparedStatement(updateAm_ManagedObjectQuery);
			pstmtAMManagedObject.setString(1, monType);
			pstmtAMManagedObject.setLong(2, resourceId);
			AMConnectionPool.executeUpdateStmt(pstmtAMManagedObject);
			AMLog.serverAgent("ServerAgentUtil :: Monitor type updated for this resourceId " + resourceId + " Type "
					+ monType);

			updateHostDetailsForAgentlessToAgent(resourceName, monType, true);
			updateAgentDetailsInHostInfoTable(resourceId, monType);
			FaultUtil.deleteAlertsForResource(resourceId.toString());
			AMAttributesDependencyAdder adder = new AMAttributesDependencyAdder();
			adder.deleteInterDependantAttributes(resourceId.intValue());
			adder.addInterDependentAttributes(resourceId.intValue());
			HostUtil.deleteMODowntimeData(resourceId);
			return true;
		} catch (Exception e) {
			AMLog.serverAgentErr("ServerAgentUtil :: updateExistingUnknownMonitorToAgent " + e.getMessage(), e);
			return false;
		} finally {
			AMConnectionPool.closePreparedStatement(pstmtManagedObject);
			AMConnectionPool.closePreparedStatement(pstmtCollectData);
			AMConnectionPool.closePreparedStatement(pstmtAMManagedObject);
		}
	}

	/**
	 * Clears open alerts (severity 1 or 4, attribute types other than 1 and 2) on this resource
	 * whose attribute is in the not-supported list for its OS, by sending a severity-5 clear event
	 * per attribute. resourceType "Linux" selects the Linux list, and any other value selects the
	 * Windows list. A null RESOURCETYPE in a row throws at contains() and aborts the rest.
	 */
	public static void clearAgentUnsupportedMetricsAlerts(Long resourceId, String resourceType) {
		PreparedStatement psAlert = null;
		ResultSet rs = null;
		try {
			ArrayList resIdList = com.adventnet.appmanager.util.DBUtil.getChildIdsFromParentChildMapper(resourceId.intValue());
			resIdList.add(resourceId.toString());
			String alertClearQuery = "select ATTRIBUTEID,TYPE,DISPLAYNAME,ATTRIBUTE,RESOURCETYPE from AM_ATTRIBUTES INNER JOIN Alert ON cast(Alert.category as bigint)=AM_ATTRIBUTES.ATTRIBUTEID Where Alert.source="
					+ resourceId + " and Alert.severity in (1,4) and AM_ATTRIBUTES.type NOT IN (1,2)";
			psAlert = AMConnectionPool.getPreparedStatement(alertClearQuery);
			rs = AMConnectionPool.executeQuery(psAlert);
			HashMap<Integer, List<Object>> attrList = new HashMap<>();
			HashMap<String, List<String>> notSupportedAttributeList = "Linux".equals(resourceType) ? LINUX_NOT_SUPPORTED : WINDOWS_NOT_SUPPORTED;
			while (rs.next()) {
				int attrId = rs.getInt("ATTRIBUTEID");
				int attributeType = rs.getInt("TYPE");
				String attributeDisplayName = rs.getString("DISPLAYNAME");
				String attributeName = rs.getString("ATTRIBUTE");
				String attributeResourceType = rs.getString("RESOURCETYPE");
				// Every Windows variant is reduced to the "Windows" key of the lists:
				// "Windows2019" becomes "Windows", while "Linux" stays as it is.
				attributeResourceType = attributeResourceType.contains("Windows") ? "Windows" : attributeResourceType;
				if(SecurityUtil.isValid(attributeResourceType) && SecurityUtil.isValid(attributeName) && SecurityUtil.isValid(attributeDisplayName) && SecurityUtil.isValid(attributeType)) {
					if(notSupportedAttributeList.containsKey(attributeResourceType) && notSupportedAttributeList.get(attributeResourceType).contains(attributeName)) {
						ArrayList<Object> attrDetails = new ArrayList<>();
						attrDetails.add(attributeType);
						attrDetails.add(attributeDisplayName);
						// The map is keyed by attribute id, so several alerts on the same
						// attribute produce a single clear event.
						attrList.put(attrId, attrDetails);
					}
				}
			}
			if(!attrList.isEmpty()) {
			String displayName = DBUtil.getDisplaynameforResourceID(String.valueOf(resourceId));
			for (Map.Entry<Integer, List<Object>> entry : attrList.entrySet()) {
				int attrId = entry.getKey();
				List<Object> attributeDetails = entry.getValue();
				int type = (int) attributeDetails.get(0);
				String name = (String) attributeDetails.get(1);
				Properties eventProp = new Properties();
				Event event = new Event();
				eventProp.put("node", "");
				eventProp.put("source", "" + resourceId);
				eventProp.put("category", "" + attrId);
				eventProp.put("groupName", FaultUtil.getEventGroup(resourceType, type));
				// The entity "resourceId_attrId", for example "10000123_708", together with
				// category and source identifies which alert the clear event resolves.
				eventProp.put("entity", resourceId + "_" + attrId);
				eventProp.put("time", String.valueOf(System.currentTimeMillis()));
				eventProp.put("severity", String.valueOf(5));
				eventProp.put("text" , FormatUtil.getString("am.webclient.server.agent.fault.alert.clear", new String[] { FormatUtil.getString(name),displayName}));
				event.setProperties(eventProp);
				FaultUtil.addEvent(event, type, resourceType);
				}
			}

		} catch (Exception e) {
			AMLog.serverAgentErr("ServerAgentUtil :: clearAgentUnsupportedMetricsAlerts " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, psAlert);
		}
	}

	/**
	 * Retrieves hostnames for multiple agent keys in a single query.
	 * This is the bulk version of getAgentName() that fetches hostnames for multiple agents.
	 * If an agent doesn't have a hostname, the agent key is used as fallback.
	 * 
	 * @param agentKeys List of agent keys to fetch hostnames for
	 * @return Map of Agent Key (String) to Hostname (String). If hostname is not found, agent key is used as hostname.
	 */
	public static Map<String, String> getHostNamesForAgents(List<String> agentKeys) {
		Map<String, String> agentHostNames = new HashMap<>();

		if (agentKeys == null || agentKeys.isEmpty()) {
			return agentHostNames;
		}

		// Parse agent keys, skipping non-numeric ones
		List<Long> validAgentKeys = new ArrayList<>();
		for (String agentKey : agentKeys) {
			try {
				// Keys are trimmed before parsing; entries that are not numbers are logged and
				// skipped. A null entry throws NullPointerException at trim(), which this catch
				// does not handle.
				validAgentKeys.add(Long.parseLong(agentKey.trim()));
			} catch (NumberFormatException e) {
				AMLog.serverAgentErr("Invalid agent key in bulk hostname retrieval: " + agentKey, e);
			}
		}

		if (validAgentKeys.isEmpty()) {
			return agentHostNames;
		}

		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			// Query to fetch hostnames for multiple agents
			String placeholders = DBQueryUtil.getInPreparedStmt(validAgentKeys.size());
			String query = "SELECT AGENTKEY, HOSTNAME FROM AM_SERVER_AGENT_INFO WHERE AGENTKEY " + placeholders;
			AMLog.serverAgentInfo("APMAgentsService :: getHostNamesForAgents : Query to fetch hostnames: " + query);
			ps = AMConnectionPool.getPreparedStatement(query);

			// Set parameters for the IN clause
			for (int i = 0; i < validAgentKeys.size(); i++) {
				ps.setLong(i + 1, validAgentKeys.get(i));
			}

			rs = ps.executeQuery();

			// Process results and build the hostname map
			while (rs.next()) {
				// Map keys are rebuilt from the stored long, so an input of " 0101" comes back
				// under "101". Agents with no row are absent from the map; the fallback below
				// applies only to a row whose HOSTNAME is null.
				String agentKey = String.valueOf(rs.getLong("AGENTKEY"));
				String hostName = rs.getString("HOSTNAME");
				// If hostname is not found, use agent key as fallback
				agentHostNames.put(agentKey, (hostName != null) ? hostName : agentKey);
			}
			AMLog.serverAgentInfo("Retrieved hostnames for " + agentHostNames.size() + " agents");
		} catch (Exception e) {
			AMLog.serverAgentErr("Error while fetching hostnames for multiple agents", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}

		return agentHostNames;
	}

	/**
	 * Builds the log-monitoring status for the UI. The flags come from the MAX over the applog
	 * details table; when a flag is not set there, it falls back to counting installed applog
	 * sub-agents or configured profile mappings. The map also carries the add-on flag, the last
	 * index time and a usage warning. Keys are added only when they apply, so at most one of the
	 * two usage keys is present.
	 */
	public static Map<String, Object> getApplogInfo() {
		PreparedStatement prepstmt = null;
		ResultSet rs = null;
		boolean isLogProfileConfigured = false;
		boolean agentExists = false;
		Map<String, Object> agentDetails = new HashMap<String, Object>();
		try {
			String applogQuery;
			if (DBQueryUtil.isPgsql()) {
				// PostgreSQL casts the boolean columns with ::int and other databases use CAST(...
				// AS INT), so MAX gives 1 when any row has the flag set.
				applogQuery = "SELECT MAX(IS_APPLOG_ENABLED::int) AS IS_APPLOG_ENABLED, MAX(IS_APPLOG_PROFILE_CONFIGURED::int) AS IS_APPLOG_PROFILE_CONFIGURED FROM AM_APPLOG_MAS_DETAILS";
			} else {
				applogQuery = "SELECT MAX(CAST(IS_APPLOG_ENABLED AS INT)) AS IS_APPLOG_ENABLED, MAX(CAST(IS_APPLOG_PROFILE_CONFIGURED AS INT)) AS IS_APPLOG_PROFILE_CONFIGURED FROM AM_APPLOG_MAS_DETAILS";
			}
			prepstmt = AMConnectionPool.getPreparedStatement(applogQuery);
			rs = AMConnectionPool.executeQuery(prepstmt);
			if (rs.next()) {
				agentExists = rs.getInt("IS_APPLOG_ENABLED") == 1;
				isLogProfileConfigured = rs.getInt("IS_APPLOG_PROFILE_CONFIGURED") == 1;
			}
			// The first statement is closed early and nulled so the finally block does not close
			// it a second time.
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
			rs = null;
			prepstmt = null;
			if (!agentExists) {
				// The lambda AutoCloseable returns the statement to the pool. Try-with-resources
				// closes it before srcRs, in reverse declaration order.
				try (ResultSet srcRs = AMConnectionPool.executeQueryStmt("SELECT COUNT(*) FROM am_server_subagents WHERE TYPE = 'APPLOGS_FSAGENT' AND STATE = 'INSTALLED'"); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(srcRs)) {
					agentExists = srcRs.next() && srcRs.getInt(1) > 0;
				}
			}
			if (!isLogProfileConfigured) {
				try (ResultSet srcRs = AMConnectionPool.executeQueryStmt("SELECT COUNT(PROFILE_ID) FROM WM_APPLOG_PROFILE_MAPPER"); AutoCloseable giveBack = () -> AMConnectionPool.closeStatement(srcRs)) {
					isLogProfileConfigured = srcRs.next() && srcRs.getInt(1) > 0;
				}
			}

			agentDetails.put("isApplogAddonEnabled", FreeEditionDetails.getFreeEditionDetails().isApplogEnabled());
			agentDetails.put("agentConfigured", agentExists);
			agentDetails.put("isLogProfileConfigured", isLogProfileConfigured);
			agentDetails.put("lastIndexedTime", AMLuceneIndexUtil.getLastIndexedTime());

			long totalUsage = 0;
			// The admin server computes total usage directly, while other servers read the cached
			// figure.
			if(EnterpriseUtil.isAdminServer()) {
			    totalUsage = ApplogUsage.getTotalApplogsUsage();
			} else {
			    totalUsage = ApplogUsage.getTotalLogUsageFromCache();
			}
			double logUsedPercent = ApplogUsage.getPercentage(totalUsage, ApplogUsage.getApplogsMaxUsageInBytes(), 3);
			AMLog.logApplogAgentInfo("Total applog usage in bytes: " + totalUsage + ", Max allowed usage in bytes: " + ApplogUsage.getApplogsMaxUsageInBytes() + ", Used percentage: " + logUsedPercent);

			// Usage is compared with the maximum as a percentage: 850 of 1000 bytes is 85%, which
			// sets only usageExceeded80Percent, and 1000 or more sets only usageReached100Percent.
			if(logUsedPercent >= 100){
				agentDetails.put("usageReached100Percent", true);
			}else if(logUsedPercent >= 80){
				agentDetails.put("usageExceeded80Percent", true);
			}
		} catch (Exception e) {
			AMLog.logApplogAgentErr("Error occurred while checking if applog is enabled", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, prepstmt);
		}
		return agentDetails;
	}

	/**
	 * Answers whether the display name is already taken by another profile. It is false when the
	 * name is unused, or when it belongs to the profile being edited (same id, not 0). Id 0 stands
	 * for a new profile, so any match counts as taken. Only the first row is checked, and an error
	 * returns false.
	 */
	public static boolean checkApplogProfileDisplayNameExists(long profileId, String displayName){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "SELECT PROFILE_ID FROM WM_APP_LOGTYPE_PROFILE WHERE DISPLAYNAME=?";
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, displayName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				long profileIdFromDB = rs.getLong("PROFILE_ID");
				if(profileId == profileIdFromDB && profileId!=0){
					return false;
				} else {
					return true;
				}
			}
		} catch (Exception e){
			AMLog.serverAgentErr("Error occurred while checking applog profile display name existence", e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return false;
	}

	/**
	 * Same rule as the profile check, for log-type display names: a match on the same non-zero id
	 * is not a conflict, and id 0 conflicts with any match.
	 */
	public static boolean checkLogtypeDisplayNameExists(long logId, String displayName){
		PreparedStatement ps = null;
		ResultSet rs = null;
		String query = "SELECT LOGTYPE_ID FROM WM_APP_LOGTYPE_CONFIG WHERE DISPLAYNAME = ?";
		try{
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setString(1, displayName);
			rs = AMConnectionPool.executeQuery(ps);
			if(rs.next()){
				long logTypeId = rs.getLong("LOGTYPE_ID");
				if(logId == logTypeId && logId != 0){
					return false;
				} else {
					return true;
				}
			}

		} catch (Exception e){
			AMLog.serverAgentErr("Error occurred while checking applog type display name existence", e);

		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs,ps);
		}
		return false;
	}

	/**
	 * Checks if the agent is a Windows agent based on resource type.
	 * 
	 * <p>Uses case-insensitive comparison to handle inconsistent casing
	 * in resource type data (e.g., "Windows2019" vs "WINDOWS2016").
	 * 
	 * @param resourceType The resource type string (e.g., "Windows2019", "Linux").
	 * @return true if resourceType starts with "windows" (case-insensitive), false otherwise.
	 */
	public static boolean isWindowsAgent(String resourceType) {
		// A null resource type is not Windows.
		return resourceType != null && resourceType.toLowerCase().startsWith("windows");
	}

	/**
	 * Formats a Site24x7 Agent version string by adding dots between digits.
	 * 
	 * <p>Supports 4-digit and 5-digit version formats.
	 * For example: "2211" becomes "22.1.1", "38999" becomes "38.9.99".
	 * 
	 * @param version The version string without dots (e.g., "2211", "38999").
	 * @return Formatted version string with dots (e.g., "22.1.1", "38.9.99").
	 *         If version is null, empty, already formatted, or non-numeric, returns as-is.
	 */
	public static String formatVersion(String version) {
		// The dot check runs before trimming, so " 22.1 " comes back untouched with its spaces,
		// while " 2211 " is trimmed and becomes "22.1.1". Lengths other than 4 or 5, such as
		// "221", come back trimmed but unformatted.
		if (version == null || version.trim().isEmpty()) {
			return version;
		}
		
		// If already contains dots, return as-is
		if (version.contains(".")) {
			return version;
		}
		
		version = version.trim();
		
		// Validate that the string contains only digits
		if (!version.matches("\\d+")) {
			return version;
		}
		
		int length = version.length();
		StringBuilder formattedVersion = new StringBuilder();
		
		if (length == 4) {
			// 4-digit version: 2211 -> 22.1.1
			formattedVersion.append(version.substring(0, 2))
							.append(".")
							.append(version.substring(2, 3))
							.append(".")
							.append(version.substring(3, 4));
		} else if (length == 5) {
			// 5-digit version: 38999 -> 38.9.99
			formattedVersion.append(version.substring(0, 2))
							.append(".")
							.append(version.substring(2, 3))
							.append(".")
							.append(version.substring(3, 5));
		} else {
			// Unsupported length, return as-is
			return version;
		}
		
		return formattedVersion.toString();
	}

	/**
	 * Determines if an upgrade is available for the specified sub-agent on a given agent.
	 * 
	 * <p>This method compares the current version of the installed sub-agent with
	 * the latest version available in the property file. If the current version
	 * is older than the latest version, it indicates that an upgrade is available.
	 * 
	 * @param agentKey The unique identifier of the agent to check upgrade availability for.
	 * @param agentType The type of sub-agent.
	 * @param currentVersion The current version of the sub-agent installed on the agent.
	 * @param agentOSType The OS type of the agent.
	 * @return true if an upgrade is available (latest version is higher than current version),
	 *         false if no upgrade is available or if version comparison fails.
	 */
	public static boolean isUpgradeAvailable(Long agentKey, SubAgentType agentType, String currentVersion, AgentOSType agentOSType) {
		// Builds the property key "<OS>_<module>", for example WINDOWS_AGENT_ plus the module
		// name, choosing the OS from the agent's stored resource type rather than the agentOSType
		// argument. The result is true only when both versions are known and isVersionBehind says
		// current is older. A missing agent makes getResourceType throw, which is caught and
		// answered with false.
		try {
			String latestVersion = null;
			AgentInfo agentInfo = getAgentInfo(agentKey);
			String osType = agentInfo.getResourceType().toLowerCase().startsWith("windows")? AgentOSType.WINDOWS_AGENT.name() : AgentOSType.LINUX_AGENT.name();
			if (agentType == null) {
				AMLog.serverAgentInfo("Agent Type is null for agentKey: " + agentKey);
				return false;
			}

			latestVersion = getLatestVersionFromPropertyFile(osType+ "_" 
					+ agentType.getModuleName());

			if (latestVersion == null || currentVersion == null) {
				AMLog.serverAgentInfo("Version comparison failed - latestVersion: " + latestVersion + 
						", currentVersion: " + currentVersion);
				return false;
			}

			boolean upgradeAvailable = isVersionBehind(latestVersion, currentVersion);

			AMLog.serverAgentInfo("Upgrade check for " + agentType.getModuleName() + " - " +
					"Current: " + currentVersion + ", Latest: " + latestVersion + 
					", Upgrade Available: " + upgradeAvailable);

			return upgradeAvailable;

		} catch (Exception e) {
			AMLog.serverAgentErr("Exception during upgrade availability check for " + 
					agentType.getModuleName(), e);
			return false;
		}
	}

	/**
	 * Retrieves the latest version from the property file for a specified sub-agent.
	 * 
	 * <p>This method reads the version.properties file located in the AMSecurityUtil 
	 * FSO_RESOURCES/latest directory and extracts the version value for the given sub-agent name.
	 * 
	 * @param subAgentName The property key of the sub-agent for which to retrieve the latest version.
	 * @return The latest version string for the sub-agent, or null if:
	 *         - The property file doesn't exist
	 *         - The sub-agent property is not found in the file
	 *         - An error occurs while reading the file
	 */
	private static String getLatestVersionFromPropertyFile(String subAgentName) {
		// Reads FSO_RESOURCES/latest/version.properties each time it is called, so a file replaced
		// on disk takes effect at the next check. Values are trimmed, and a blank value counts as
		// absent.
		Properties properties = null;
		FileInputStream fis = null;
		try {
			String propertyFilePath = AMSecurityUtil.AMFolders.FSO_RESOURCES.getCanonicalPath()
					+ File.separator + "latest" + File.separator + "version.properties";
			File propertyFile = new File(propertyFilePath);
			if (!propertyFile.exists()) {
				AMLog.serverAgentInfo("Property file not found at: " + propertyFilePath);
				return null;
			}
			properties = new Properties();
			fis = new FileInputStream(propertyFile);
			properties.load(fis);
			String version = properties.getProperty(subAgentName);
			if (version != null && !version.trim().isEmpty()) {
				AMLog.serverAgentInfo("Retrieved version for " + subAgentName + ": " + version);
				return version.trim();
			}

			AMLog.serverAgentInfo("No version property found for: " + subAgentName);
			return null;
		} catch (Exception e) {
			AMLog.serverAgentErr("Error reading version from property file for " + subAgentName, e);
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					AMLog.serverAgentErr("Error closing property file stream", e);
				}
			}
		}
	}

	/**
	 * Returns the next expected poll in epoch milliseconds. For example, a last poll at 1,000,000,
	 * an interval of 300 s and now at 1,200,000 give 1,300,000, because that is still ahead of
	 * now. If last poll plus interval is already past (including when no last poll exists and 0
	 * comes back), the result is now plus the interval. An exception leaves it at now.
	 */
	public static long getNextPollTime(long resourceId) {
		long nextPollTime = System.currentTimeMillis();
		try {
			long lastPollTime = DBUtil.getMonitorLastDataCollectionTime((int) resourceId);
			long pollInterval = getPollInterval(resourceId);
			if(lastPollTime  + pollInterval * 1000L > nextPollTime) {
				nextPollTime = lastPollTime  + pollInterval * 1000L; 
			}else {
				nextPollTime = nextPollTime + pollInterval * 1000L;
				AMLog.serverAgent("Unable to fetch last poll time from AM_ManagedObjectData or Polling Interval from CollectData for resourceId "+resourceId);
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("Error occurred while calculating next poll time for this resourceId " + resourceId, e);
		}
		return nextPollTime;
	}

	/**
	 * Compares two version strings to determine if the current version is behind the latest version.
	 * 
	 * <p>Both versions are first formatted using {@link #formatVersion(String)} before comparison.
	 * The comparison splits versions by dots and compares each numeric part from left to right:
	 * - Versions with more parts: The missing parts are treated as 0 (e.g., "82.1" becomes "82.1.0")
	 * - Numeric comparison: Each part is compared as a number, not alphabetically
	 * - Larger version numbers indicate more recent/higher versions
	 * If either version has a non-numeric part, the versions are only compared for equality.
	 * 
	 * <p>Examples of comparison:
	 * - "82.1.0" vs "82.1.0" → false (same version)
	 * - "82.1" vs "82.2" → true (82.1.0 < 82.2.0)
	 * - "82.10" vs "82.9" → false (82.10 > 82.9, numeric comparison)
	 * 
	 * @param latestVersion The latest available version (can be in old format like "2211" or new format like "22.1.1").
	 * @param currentVersion The currently installed version (can be in old format like "2211" or new format like "22.1.1").
	 * @return true if currentVersion is numerically behind latestVersion, false if they're equal or current is newer.
	 */
	public static boolean isVersionBehind(String latestVersion, String currentVersion) {
		if (latestVersion == null || currentVersion == null || 
			latestVersion.trim().isEmpty() || currentVersion.trim().isEmpty()) {
			return false;
		}
		
		// Format both versions to ensure consistent comparison for old and new formats
		latestVersion = latestVersion.trim();
		currentVersion = currentVersion.trim();
		
		// Formatting makes old and new version styles comparable: "2211" and "22.1.1" both parse
		// to [22, 1, 1].
		latestVersion = formatVersion(latestVersion);
		currentVersion = formatVersion(currentVersion);
		
		long[] latestParts = parseVersionParts(latestVersion);
		long[] currentParts = parseVersionParts(currentVersion);

		if (latestParts == null || currentParts == null) {
			// Non-numeric parts fall back to a plain string comparison, so any difference counts
			// as behind; "22.1.beta" against "22.1.1" returns true whichever one is newer.
			return !latestVersion.equals(currentVersion);
		}

		// Shorter versions are padded with zeros, so "82.1" and "82.1.0" compare equal. The first
		// differing part decides the result: latest "22.1.10" against current "2211" ([22, 1, 1])
		// is behind, because 1 < 10.
		int length = Math.max(latestParts.length, currentParts.length);
		for (int i = 0; i < length; i++) {
			long latestPart = (i < latestParts.length) ? latestParts[i] : 0;
			long currentPart = (i < currentParts.length) ? currentParts[i] : 0;

			if (latestPart != currentPart) {
				return currentPart < latestPart;
			}
		}
		return false;
	}

	// Parts longer than 18 digits are rejected so they always fit in a long
	private static long[] parseVersionParts(String version) {
		// An empty middle part, as in "22..1", fails the digit check and returns null.
		// String.split drops trailing empty strings, so "22.1." parses as [22, 1].
		String[] parts = version.split("\\.");
		long[] values = new long[parts.length];
		for (int i = 0; i < parts.length; i++) {
			if (!parts[i].matches("\\d{1,18}")) {
				return null;
			}
			values[i] = Long.parseLong(parts[i]);
		}
		return values;
	}

	/**
	 * This method will check if the agent key is migrated from old to new agent
	 * @param resourceId
	 * @return returns the previous key using which the agent was providing the information before restore, or -1
	 */
	public static long checkIfAgentKeyIsMigrated(long resourceId) {
		// Looks up the key the agent used before a restore: the first MigrationID mapped to this
		// resource id.
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String query = "select MigrationID from NEW_SERVERID_MAPPING where RESOURCEID=?";
			ps = AMConnectionPool.getPreparedStatement(query);
			ps.setLong(1, resourceId);

			rs = AMConnectionPool.executeQuery(ps);
			if (rs.next()) {
				return rs.getLong("MigrationID");
			}
		} catch (Exception e) {
			AMLog.serverAgentErr("ServerAgentUtil :: checkIfAgentKeyIsMigrated " + e.getMessage(), e);
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
		}
		return -1;
	}
	
	/**
	 * Queues the profiler action with default parameters, only for agent resources.
	 */
	public void triggerAutoprofilerAction(ActionDetailsPojo actionInfo) {
	    if (!DBUtil.isAgent(String.valueOf(actionInfo.getResourceId()))) {
	        return;
	    }
	    addAction(actionInfo, null);
	}

	/**
	 * Waits for the host's collection entry to appear, polling up to 10 times with a 200 ms sleep
	 * after every attempt, successful ones included, so it takes between 0.2 and about 2 seconds.
	 * A found host gets the agent poll interval (when requested), the category for its new type,
	 * and is set inactive so agentless polling stops. Interrupts and API failures propagate to the
	 * caller.
	 */
	public static void updateHostDetailsForAgentlessToAgent(String resourceName, String resourceType, boolean setPollInterval) throws Exception {
		ApplnDataCollectionAPI api = (ApplnDataCollectionAPI) NmsUtil.getAPI("ApplnDataCollectionAPI");
		HostDetails host = null;
		int i = 0;
		while (host == null && i < 10) {
			host = (HostDetails) api.getCollectData(resourceName, "HOST");
			i++;
			Thread.sleep(200);
		}
		if (host != null) {
			AMLog.serverAgent("ServerAgentUtil :: updateHostDetailsForAgentlessToAgent - Fetched HostDetails for resourceName: " + resourceName +  ", Attempts: " + i);
			if (setPollInterval) {
				host.setPollInterval(AGENT_POLL_INTERVAL_IN_SEC);	
			}
			host.setCategory(HostUtil.getCategoryForResourceType(resourceType,null));
			host.setActive(false);
			api.updateCollectData(host);

		} else {
			AMLog.serverAgent("ServerAgentUtil :: updateHostDetailsForAgentlessToAgent - Unable to fetch HostDetails for resource: " + resourceName);
		}
	}
	
	public static Map<Long, Object[]> getAllAgentActionDetails() {
		String query = null;
		try {
			// A failure to load the named SQL is thrown as RuntimeException, while a failure to
			// run it returns an empty map.
			query = SQLQueryAPI.getSQLString("select.all.agent.action.details", new Object[0]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		try {
			List<Object[]> result = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());

			Map<Long, Object[]> actionDetailsMap = new HashMap<>();

			// Rows are keyed by their first column read as an agent key; a later row with the same
			// key replaces an earlier one.
			for (Object[] row : result) {
				Long agentKey = Long.valueOf(String.valueOf(row[0]));
				actionDetailsMap.put(agentKey, row);
			}
			return actionDetailsMap;
		} catch (Exception e) {
			AMLog.serverAgentErr("Failed to fetch agent action details — returning empty map", e);
			return new HashMap<>();
		}
	}

	/**
	 * Gates actions on the agent's plain-numeric version. "downloadlogs" needs at least 22200 and
	 * "pollnow_linux" at least 22401, with the action name matched case-insensitively. A missing
	 * agent, a dotted version such as "22.4.1", or any other action name gives false.
	 */
	public static boolean isAgentActionSupportedInCurrentAgentVersion(long agentKey, String agentAction) {

		AgentInfo info = getAgentInfo(agentKey);
		if (info == null) {
			return false;
		}

		String agentVersion = info.getVersion();
		switch (agentAction.toLowerCase()) {
			case "downloadlogs":
				if (isValidNumber(agentVersion) && Integer.parseInt(agentVersion) >= 22200L) {
					return true;
				}
				break;
			case "pollnow_linux":
				if (isValidNumber(agentVersion) && Integer.parseInt(agentVersion) >= 22401L) {
					return true;
				}
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Long.parseLong accepts a leading sign, so "-5" and "+7" both count as valid numbers.
	 */
	public static boolean isValidNumber(String number) {
		try {
			if (!SecurityUtil.isValid(number)) {
				return false;
			}
			Long.parseLong(number);
			return true;
		} catch (Exception ex) {
			return false;
		}
	}

	/**
	 * Inserts a new mapping entry for server agent and app resource ID.
	 * 
	 * @param resourceId The app resource ID
	 * @param agentKey The server agent key
	 */
	public static void insertServerAgentAppMapping(long resourceId, long agentKey) {
		PreparedStatement pstmt = null;
		try {
			String insertQuery = "INSERT INTO AM_SERVER_AGENT_APP_MAPPING (RESOURCEID, AGENTKEY) VALUES (?, ?)";
			pstmt = AMConnectionPool.getPreparedStatement(insertQuery);
			pstmt.setLong(1, resourceId);
			pstmt.setLong(2, agentKey);
			AMConnectionPool.executeUpdateStmt(pstmt);
            // The cache is updated only after the insert succeeds, since a failed insert jumps to
            // the catch.
            AMCacheHandler.addServerAgentAppMapping(resourceId, agentKey);
			AMLog.serverAgentInfo("Successfully inserted app mapping for resourceId: " + resourceId + ", agentKey: " + agentKey);
		} catch (Exception e) {
			AMLog.serverAgent("Error inserting server agent app mapping for resourceId: " + resourceId + ", agentKey: " + agentKey + ". Error: " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(pstmt);
		}
	}

	/**
	 * Retrieves all resource IDs (apps) mapped to a specific agent key as an array.
	 * 
	 * @param agentKey The agent key to lookup
	 * @return Array containing all app resource IDs mapped to this agent key as strings.
	 * 		   Returns empty array if no mappings found.
	 */
	public static String[] getResourceIdsForAgentKeyAsArray(long agentKey) {
		// Uses the mapping cache when it is loaded and the table otherwise. The result is never
		// null: an unknown agent or a query error gives an empty array.
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List<String> resourceIds = new ArrayList<>();
        if(AMCacheHandler.isServerAgentAppMappingCacheLoaded()) {
            for (Long cachedResourceId : AMCacheHandler.getResourceIdsForAgentKeyFromCache(agentKey)) {
                resourceIds.add(String.valueOf(cachedResourceId));
            }
            return resourceIds.toArray(new String[0]);
        }
		try {
			String query = "SELECT RESOURCEID FROM AM_SERVER_AGENT_APP_MAPPING WHERE AGENTKEY = ?";
			pstmt = AMConnectionPool.getPreparedStatement(query);
			pstmt.setLong(1, agentKey);
			rs = AMConnectionPool.executeQuery(pstmt);
			while (rs.next()) {
				resourceIds.add(String.valueOf(rs.getLong("RESOURCEID")));
			}
            
		} catch (Exception e) {
			AMLog.serverAgent("Error fetching resource IDs as array for agentKey: " + agentKey + ". Error: " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, pstmt);
		}
		return resourceIds.toArray(new String[0]);
	}

    /**
     * Deletes a mapping entry for a specific resource ID.
     * 
     * @param resourceId The app resource ID to delete
     */
    public static void deleteServerAgentAppMapping(long resourceId) {
        PreparedStatement pstmt = null;
        try {
            String deleteQuery = "DELETE FROM AM_SERVER_AGENT_APP_MAPPING WHERE RESOURCEID = ?";
            pstmt = AMConnectionPool.getPreparedStatement(deleteQuery);
            pstmt.setLong(1, resourceId);
            AMConnectionPool.executeUpdateStmt(pstmt);
            AMLog.serverAgentInfo("Successfully deleted app mapping for resourceId: " + resourceId);
            // The cache entry is removed only after the database delete succeeds.
            AMCacheHandler.removeServerAgentAppMapping(resourceId);
        } catch (Exception e) {
            AMLog.serverAgent("Error deleting server agent app mapping for resourceId: " + resourceId + ". Error: " + e.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(pstmt);
        }
    }

    /**
     * Stores message and triggers data collection for all mapped apps of an agent.
     * 
     * @param agentKey The server agent key
     * @param message The message to store and process
     */
    public static void storeMessageAndTriggerDCForAgent(long agentKey, String message) {
        // Sends the same message to every app monitor mapped to the agent, each through its own
        // stored payload and collector thread.
        String[] resourceIds = getResourceIdsForAgentKeyAsArray(agentKey);
        
        if (resourceIds == null || resourceIds.length == 0) {
            AMLog.serverAgent("ServerAgentUtil :: storeMessageAndTriggerDCForAgent :: No mapped apps found for agentKey: " + agentKey);
            return;
        }
        
        AMLog.serverAgent("ServerAgentUtil :: storeMessageAndTriggerDCForAgent :: Found " + resourceIds.length + " mapped apps for agentKey: " + agentKey);
        
        for (String resourceId : resourceIds) {
            storeMessageAndTriggerDC(resourceId, message);
        }
    }

    /**
     * Stores agent raw data and triggers DC for a specific resource.
     * 
     * @param resourceId The target resource ID
     * @param message The message to store and process
     */
    public static void storeMessageAndTriggerDC(String resourceId, String message) {
        // Turns a message into a payload {"error": message, "mid": resourceId}, stores it with the
        // current time as collection time, and starts collection with that same time, so the
        // collector can find the row by (resourceId, dcTime). If the resource's name or type is
        // missing, collection is not started and the stored row stays unprocessed. A non-numeric
        // resourceId throws NumberFormatException, which is logged.
        try {
            long dcTime = System.currentTimeMillis();
            JSONObject jsonData = new JSONObject();
            jsonData.put("error", message);
            jsonData.put("mid", resourceId);
            
            String dcJson = jsonData.toString();
            
            AMLog.serverAgent("ServerAgentUtil :: storeMessageAndTriggerDC :: Storing message for resourceId: " + resourceId);
            
            String response = ServerAgentUtil.insertAgentRawData(dcJson, Long.parseLong(resourceId), dcTime);
            if (!"SUCCESS".equals(response)) {
                AMLog.serverAgent("ServerAgentUtil :: storeMessageAndTriggerDC :: Failed to store data for resourceId: " + resourceId);
                return;
            }
            AMLog.serverAgent("ServerAgentUtil :: storeMessageAndTriggerDC :: Successfully stored data for resourceId: " + resourceId);
            Properties resourceDetails = DBUtil.getResourceNameandType(Long.parseLong(resourceId));
            String resourceName = resourceDetails.getProperty("targetAddress", "");
            String resourceType = resourceDetails.getProperty("type", "");
            
            if (resourceName.isEmpty() || resourceType.isEmpty()) {
                AMLog.serverAgent("ServerAgentUtil :: storeMessageAndTriggerDC :: Resource details not found for resourceId: " + resourceId);
                return;
            }

            triggerAgentAppDC(resourceId, resourceName, resourceType, dcTime);
            
        } catch (Exception e) {
            AMLog.serverAgentErr("ServerAgentUtil :: storeMessageAndTriggerDC :: Error processing for resourceId: " + resourceId, e);
        }
    }

    /**
     * Triggers data collection thread for mapped application.
     */
    public static void triggerAgentAppDC(String resourceId, String resourceName, String resourceType, long dcTime) {
        // Starts one collection run for an app monitor. Type metadata comes from the configuration
        // cache, or from NewMonitorUtil when the type is not cached. The collector is flagged as
        // agent-fed with its dcTime, then registered in AMScriptProcess.resid_instance under the
        // resource id, replacing any earlier instance there. It runs on a new, unpooled thread
        // named, for example, "ServerAgent_AppDC_10000055_1700000000000".
        String baseType = "Script Monitor";
        HashMap<String, String> typeDetails = ConfMonitorConfiguration.getInstance().getMonitorTypeDetails(resourceType);
        int baseid;
        String amcreated;
        String dcclass;
        String dctype;
        if(typeDetails != null){
            baseid = Integer.parseInt(typeDetails.get("TYPEID"));
            amcreated = typeDetails.get("AMCREATED");
            dcclass = typeDetails.get("DCCLASS");
            dctype = typeDetails.get("DCTYPE");
        } else {
            baseid = NewMonitorUtil.getBaseId(resourceType);
            Properties typeProps = NewMonitorUtil.getClass(resourceType);
            amcreated = typeProps.getProperty("amcreated");
            dcclass = typeProps.getProperty("dcclass");
            dctype = typeProps.getProperty("dctype");
        }
        Properties p = DataCollectionControllerUtil.getAttributeProps(resourceType);
        
        AM_KeyValueDataCollector amkv = new AM_KeyValueDataCollector(
            resourceId, resourceName, resourceType, baseType, baseid, p, 
            amcreated, dcclass, dctype, 2);
        amkv.setServerAgentMon(true);
        amkv.setServerAgentDcTime(dcTime);
        AMScriptProcess.resid_instance.put(resourceId, amkv);
        
        Thread dcThread = new Thread(amkv, "ServerAgent_AppDC_" + resourceId + "_" + dcTime);
        dcThread.start();
        
        AMLog.serverAgent("ServerAgentUtil :: triggerAgentAppDC :: Triggered DC thread for resourceId: " + resourceId + 
                         ", resourceName: " + resourceName + ", resourceType: " + resourceType);
    }


    /**
     * Triggers a specific action on the server agent that hosts the given application monitor,
     * if the monitor is a server-agent-based application type.
     *
     * @param resid  The resource ID of the application monitor
     * @param action The specific WMS action to be executed (e.g., START_MONITORING, UPDATE_CONFIG)
     */
    public static void triggerServerAgentAppAction(String resid, ServerAgentWMSActions action) {
        // Forwards an action on an app monitor to the agent that hosts it. This happens only when
        // the monitor type is an agent application type and the cache maps it to an agent key
        // above -1. The agent receives the monitor id as "mid" and the mapped agent-side type as
        // "mtype". Failures, including a non-numeric resid, are logged only at debug level.
        try {
            long agentKey = -1;
            long resIdLong = Long.parseLong(resid);
            String monType = DBUtil.getTypeName(resIdLong);

            if(Constants.SERVERAGENT_APPLICATION_MONITOR_TYPES.contains(monType)) { 
                agentKey = AMCacheHandler.getAgentKeyForResourceIdFromCache(resIdLong);
                if(agentKey > -1) {
                    Map<String, Object> additionalParams = new HashMap<>();
                    additionalParams.put("mid", resid);
                    additionalParams.put("mtype", Constants.SERVERAGENT_APP_CONF_TO_AGENT_TYPE_MAP.get(monType));

                    ActionDetailsPojo actionPojo = ActionDetailsPojo.builder()
                            .setAction(action)
                            .setResourceId(agentKey)
                            .setAdditionalParams(additionalParams)
                            .build();
               
                    ServerAgentUtil serverAgentUtil = new ServerAgentUtil();
                    serverAgentUtil.triggerAgentActions(actionPojo);
                }
            } 
        } catch(Exception e) {
            AMLog.debug("ServerAgentUtil :: triggerServerAgentAppAction() :: Error for resid: " + resid + " action: " + action + " :: " + e.getMessage());
        }
    }
}
