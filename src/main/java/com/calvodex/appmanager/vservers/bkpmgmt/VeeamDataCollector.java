/*
 * Collects backup-server and backup-job state from the REST API reached through VeeamUtil and
 * renders it as key=value lines plus two tab-and-pipe tables. callMain marks the call as data
 * collection and authenticates through CheckAuthentication, which reuses a live session cached per
 * resource ID or logs in again. It then writes script_availability and, on success, runs
 * collectDC. collectDC fetches the backup servers and pages regular and agent jobs into one array.
 * It adds each job's latest finished session, and parseData then groups the jobs by server,
 * appending tables and totals. Output builds up in instance fields that are never reset, while the
 * session cache is static and shared by all instances.
 */
package com.calvodex.appmanager.vservers.bkpmgmt;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.vservers.util.VeeamUtil;

import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class VeeamDataCollector implements CustomDCInf,DiscoveryInterface {

	/**
	 * Stays -1 until CheckAuthentication parses "resourceid"; it is also the sessionCache key, so
	 * requests without a resource ID share the -1 entry.
	 */
	private long resourceID = -1l;
	/**
	 * "0" unless a failed login reports the server as unavailable, then "1"; callMain writes it as
	 * script_availability.
	 */
	private String availability = "0";

	/**
	 * Set by CheckAuthentication and passed to every VeeamUtil.getDataFromVEM call, so the fetch
	 * methods only work after an authentication has run.
	 */
	HashMap<String, String> session = null;
	
	/**
	 * Totals filled by parseData and written by collectDC after the tables; HashMap iteration
	 * leaves their line order unspecified.
	 */
	HashMap<String, String> scalarData = new HashMap<String, String>();
	/**
	 * Output buffer returned by callMain; it is only ever appended to.
	 */
	StringBuilder confData = new StringBuilder();
	/**
	 * Set only when the servers response contains BackupServers; parseData writes the
	 * BackupServers table only when this is true, even if the table has no rows.
	 */
	boolean isBackupServersCollected = false;
	/**
	 * Set when any page of regular or agent jobs contains Entities; this gates the BackupJobs
	 * table.
	 */
	boolean isBackupJobsCollected = false;

	// Session Cache OUTSIDE methods
	private static Map<Long, HashMap<String, String>> sessionCache = Collections
			.synchronizedMap(new HashMap<Long, HashMap<String, String>>());

	@Override
	public Properties discover(Properties args) {
		// No isFromCallMain property reaches here, so discovery always logs in fresh and never
		// reads or writes the cache.
		return CheckAuthentication(args);
	}

	@Override
	public Properties CheckAuthentication(Properties args) {
		Properties authResult = new Properties();
		// Only callMain sets this to "true"; that choice decides cache use and which error message
		// key is used.
		boolean isFromCallMain = Boolean.parseBoolean(args.getProperty("isFromCallMain", "false"));
		try {
			// A non-numeric resourceid, or a missing or non-numeric Port below, throws
			// NumberFormatException, which the catch turns into a failed result.
			resourceID = Long.parseLong(args.getProperty("resourceid", "-1"));
			String host = args.getProperty("HostName");
			int port = Integer.parseInt(args.getProperty("Port"));
			String user = args.getProperty("username");
			String password = args.getProperty("password");

			AMLog.debug("VeeamDataCollector :: CheckAuthentication :: ResourceID:" + resourceID + " :: Host:" + host
					+ " :: Port:" + port + " :: User:" + user + " :: isFromCallMain:" + isFromCallMain);
			
			// Use cache for callMain path and if its alive
			HashMap<String, String> cachedSession = sessionCache.get(resourceID);
			// A cached session is reused only on the collection path, and only while
			// VeeamUtil.isSessionAlive accepts it; otherwise a new login follows.
			if (isFromCallMain && VeeamUtil.isSessionAlive(cachedSession)) {
				session = cachedSession;
				authResult.put("authentication", "passed");
			} else {
				session = VeeamUtil.login(host, port, user, password);
				
				if ("passed".equals(session.get("authentication"))) {
					if (isFromCallMain) {
						// Only sessions from collection runs are cached, keyed by resource ID, and
						// a later entry replaces an earlier one.
						sessionCache.put(resourceID, session);
					}
					authResult.put("authentication", "passed");
				} else {
					// Only an explicit "false" marks the server as down; other login failures
					// leave availability at "0".
					if ("false".equals(session.get("isServerAvailable"))) {
						availability = "1";
					}
					if (isFromCallMain) {
						// Drops the stale session so the next run does not try to reuse it.
						removeSessionFromCache(resourceID);
					}
					authResult.put("authentication", "failed");
					// Falls back to a generic localized message when the login result carries no
					// error text.
					authResult.put("error",
							session.getOrDefault("error", FormatUtil.getString("am.veeam.error.unknown_login_error")));
				}
			}
		} catch (Exception e) {
			AMLog.debug("VeeamDataCollector :: CheckAuthentication :: ResourceID:" + resourceID
					+ " :: Exception occurred during authentication. ExMsg: " + e.getMessage());
			e.printStackTrace();
			authResult.put("authentication", "failed");
			// The exception message is inserted into a data-collection or an authentication
			// message key, depending on the calling path.
			authResult.put("error", isFromCallMain
					? FormatUtil.getString("am.veeam.error.dc_failure", new String[] { e.getMessage() })
					: FormatUtil.getString("am.veeam.error.authentication_failure", new String[] { e.getMessage() }));
		}
		return authResult;
	}

	@Override
	public String callMain(Properties args) {
		try {
			
			// Mutates the caller's Properties so CheckAuthentication can tell a collection run
			// from discovery.
			args.put("isFromCallMain", "true");
			Properties authResult = CheckAuthentication(args);

			// Written before the authentication outcome is checked, so it is the first line on
			// both success and failure.
			confData.append("script_availability").append("=").append(availability).append("\n");

			if ("failed".equals(authResult.getProperty("authentication"))) {
				// On failure the output is availability, message and script_code=error, with no
				// tables or totals.
				String script_msg = authResult.getProperty("error");
				confData.append("script_message").append("=").append(script_msg).append("\n");
				confData.append("script_code").append("=").append("error").append("\n");
			} else {
				collectDC();
			}

			AMLog.debug("VeeamDataCollector :: callMain :: ResourceID:" + resourceID + " :: Data collection completed.");
		} catch (Exception e) {
			AMLog.debug("VeeamDataCollector :: callMain :: ResourceID:" + resourceID
					+ " :: Exception occurred during data collection. ExMsg: " + e.getMessage());
			e.printStackTrace();
		}
		// Any exception still returns whatever confData held by that point.
		return confData.toString();
	}

	

	public void collectDC() {
		HashMap<String, String> uuidVsName = getBackupServers();
		// Null means the servers response lacked BackupServers; jobs are then never fetched, and
		// scalarData stays empty.
		if (uuidVsName != null) {
			
			JSONArray jobs = new JSONArray();
			// Both calls append into the same array, so regular and agent jobs are processed
			// together.
			getBackupJobs(jobs);
			getAgentBackupJobs(jobs); 
			
			Map<String, Map<String, String>> jobsData = getJobSessionsInfo(jobs);

			parseData(uuidVsName, jobsData);
		}

		// Totals are emitted after the tables that parseData already appended.
		for (String key : scalarData.keySet()) {
			String value = scalarData.get(key);
			confData.append(key + "=" + value + "\n");
		}
	}

	/**
	 * Scans every job once per server, so jobs are grouped by server and only jobs whose
	 * BackupServerId matches a fetched server UUID appear or are counted.
	 */
	public void parseData(HashMap<String, String> uuidVsName, Map<String, Map<String, String>> jobsData) {

		StringBuilder jobsConfData = new StringBuilder();
		StringBuilder bkpSvrConfData = new StringBuilder();
		int totalScheduledJobs = 0;
		int totalSuccessJobs = 0;
		int totalWarningJobs = 0;
		int totalFailureJobs = 0;

		try {

			for (String uuid : uuidVsName.keySet()) {
				// Empty server UUIDs get neither a row nor any counted jobs.
				if (uuid.isEmpty()) {
					continue;
				}
				int scheduledJobs = 0;
				int successJobs = 0;
				int warningJobs = 0;
				int failureJobs = 0;
				String bkpServerName = uuidVsName.get(uuid);
				for (String jobUuid : jobsData.keySet()) {
					try {

						Map<String, String> job = jobsData.get(jobUuid);
						String jobBackupServerId = job.get("BackupServerId");
						if (jobBackupServerId == null || !jobBackupServerId.equals(uuid)) {
							continue;
						}
						String jobName = job.get("JobName");
						String type = job.get("JobType");
						String result = job.get("JobState");// Last run status
						String server = job.get("BackupServer");
						// An empty server name is shown as "N.D"; a null one throws before
						// counting, and the inner catch skips only that job.
						server = server.isEmpty() ? "N.D" : server;
						String duration = job.get("RunningDuration");
						String jobFailureReason = job.get("FailureReason");
						String retentionPolicy = job.get("RetentionPolicy");
						String lastRunTime = job.get("LastRunTime");
						String nextRunTime = job.get("NextRunTime");

						// Scheduled counts jobs with a configured schedule, whatever their last
						// result was.
						if ("true".equals(job.get("ScheduleConfigured"))) {
							scheduledJobs++;
						}
						// Results match case-insensitively, and other results land in no bucket:
						// results Success, Failed and None give success 1, failure 1 and warning
						// 0.
						if ("Failed".equalsIgnoreCase(result)) {
							failureJobs++;
						} else if ("Warning".equalsIgnoreCase(result)) {
							warningJobs++;
						} else if ("Success".equalsIgnoreCase(result)) {
							successJobs++;
						}
						// Column order must match the BackupJobs header; the name fills both the
						// display name and JobName columns.
						jobsConfData.append(jobUuid).append("\t|");
						jobsConfData.append(jobName).append("\t|");
						jobsConfData.append(jobName).append("\t|");
						jobsConfData.append(type).append("\t|");
						jobsConfData.append(server).append("\t|");
						jobsConfData.append(result).append("\t|");
						jobsConfData.append(duration).append("\t|");
						jobsConfData.append(jobFailureReason).append("\t|");
						jobsConfData.append(retentionPolicy).append("\t|");
						jobsConfData.append(lastRunTime).append("\t|");
						jobsConfData.append(nextRunTime).append("\n");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				totalScheduledJobs += scheduledJobs;
				totalFailureJobs += failureJobs;
				totalWarningJobs += warningJobs;
				totalSuccessJobs += successJobs;
				// Columns follow the BackupServers header, and the server name again fills two
				// columns.
				bkpSvrConfData.append(uuid).append("\t|");
				bkpSvrConfData.append(bkpServerName).append("\t|");
				bkpSvrConfData.append(bkpServerName).append("\t|");
				bkpSvrConfData.append(scheduledJobs).append("\t|");
				bkpSvrConfData.append(successJobs).append("\t|");
				bkpSvrConfData.append(warningJobs).append("\t|");
				bkpSvrConfData.append(failureJobs).append("\n");
			}

			
			// Totals are the sums of the per-server counts, so unmatched jobs are left out.
			scalarData.put("SuccessfulJobRuns", String.valueOf(totalSuccessJobs));
			scalarData.put("WarningsJobRuns", String.valueOf(totalWarningJobs));
			scalarData.put("FailedJobRuns", String.valueOf(totalFailureJobs));
			scalarData.put("ScheduledJobs", String.valueOf(totalScheduledJobs));

			if (isBackupServersCollected) {
				confData.append("<--table BackupServers starts-->\n");
				confData.append("UUID\t|display name\t|ServerName\t|ScheduledJobs\t|SuccessJobs\t|WarningJobs\t|FailureJobs\n");
				confData.append(bkpSvrConfData);
				confData.append("<--table BackupServers ends-->\n");
			}

			if (isBackupJobsCollected) {
				confData.append("<--table BackupJobs starts-->\n");
				confData.append("UUID\t|display name\t|JobName\t|Type\t|BackupServer\t|LastRunResult\t|Duration\t|FailureCause\t|RetentionPolicy\t|LastRunTime\t|NextRunTime\n");
				confData.append(jobsConfData);
				confData.append("<--table BackupJobs ends-->\n");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds one map per job, keyed by job UUID, with one REST call per job and another for Failed
	 * or Warning results. Jobs are left out when the UUID is empty, the server reference is
	 * missing, no session exists, or the latest session is not finished. A throw from getString
	 * ends the loop, and the jobs gathered so far are returned.
	 */
	public Map<String, Map<String, String>> getJobSessionsInfo(JSONArray jobs) {
		Map<String, Map<String, String>> jobsData = new HashMap<String, Map<String, String>>();
		try {

			for (int i = 0; i < jobs.length(); i++) {
				AMLog.debug("VeeamDataCollector :: getJobSessionsInfo :: ResourceID:" + resourceID + " :: Job i:" + i);
				Map<String, String> job = new HashMap<String, String>();
				JSONObject jobConfig = jobs.getJSONObject(i);
				String jobUuid = VeeamUtil.getUuidFromUidOrHref(jobConfig.getString("UID"));
				if (jobUuid.isEmpty()) {
					AMLog.debug(
							"VeeamDataCollector :: getJobSessionsInfo :: ResourceID:" + resourceID + " :: job uuid is empty");
					continue;
				}
				JSONObject backupServer = VeeamUtil.getReference(jobConfig, "BackupServerReference");
				if (backupServer == null) {
					AMLog.debug(
							"VeeamDataCollector :: getJobSessionsInfo :: ResourceID:" + resourceID + " :: backup server is null");
					continue;
				}
				job.put("JobName", VeeamUtil.getValue("Name", jobConfig));
				String jobType = VeeamUtil.getValue("JobType", jobConfig);
				job.put("JobType", jobType);
				job.put("Platform", VeeamUtil.getValue("Platform", jobConfig));
				job.put("ScheduleConfigured", VeeamUtil.getValue("ScheduleConfigured", jobConfig));
				job.put("ScheduleEnabled", VeeamUtil.getValue("ScheduleEnabled", jobConfig));
				job.put("BackupServer", VeeamUtil.getValue("Name", backupServer));
				String href = VeeamUtil.getValue("Href", backupServer);
				// The server ID comes from the reference's Href so it can match the UID-derived
				// keys of getBackupServers in parseData.
				String bkpServerID = VeeamUtil.getUuidFromUidOrHref(href);
				job.put("BackupServerId", bkpServerID);
				
				JSONObject backupSession = getLastBackupJobSession(jobUuid);
				if (backupSession == null) {
					AMLog.debug(
							"VeeamDataCollector :: getJobSessionsInfo :: ResourceID:" + resourceID + " :: backup session is null");
					continue;
				}

				String creationTimeUTC = VeeamUtil.getValue("CreationTimeUTC", backupSession);
				String endTimeUTC = VeeamUtil.getValue("EndTimeUTC", backupSession);
				String state = VeeamUtil.getValue("State", backupSession);

				// Only a latest session with both timestamps and state Stopped is used; a job
				// whose newest session is still running drops out entirely.
				if (creationTimeUTC.isEmpty() || endTimeUTC.isEmpty() || !"Stopped".equalsIgnoreCase(state)) {
					AMLog.debug(
							"VeeamDataCollector :: getJobSessionsInfo :: ResourceID:" + resourceID + " :: backup session is skipped");
					continue;
				}

				// The raw timestamp stays if parsing below fails.
				job.put("LastRunTime", creationTimeUTC);

				String nextRunTime = VeeamUtil.getValue("NextRun", jobConfig);
				job.put("NextRunTime", nextRunTime.isEmpty() ? "N.D" : nextRunTime);

				try {
					Instant apiStartInstant = Instant.parse(creationTimeUTC);
					long lastRunTime = apiStartInstant.toEpochMilli();

					Instant apiEndInstant = Instant.parse(endTimeUTC);
					long endTime = apiEndInstant.toEpochMilli();

					long duration = endTime - lastRunTime;
					// Integer division floors to whole minutes: a session of 179999 ms gives
					// 179999 / 60000 = 2. A zero or negative span gives "N.D".
					String minutes = duration > 0 ? String.valueOf(duration / (1000 * 60)) : "N.D";
					job.put("RunningDuration", minutes);

					// Times are shown in the JVM's default zone on a 12-hour clock with an AM/PM
					// marker.
					DateTimeFormatter formatter = DateTimeFormatter.ofPattern("MMM dd, yyyy hh:mm a").withZone(ZoneId.systemDefault());
					job.put("LastRunTime", formatter.format(apiStartInstant));
					if (!nextRunTime.isEmpty()) {
						Instant apiNextRunInstant = Instant.parse(nextRunTime);
						// The same catch covers this parse, so a malformed NextRun also resets
						// RunningDuration to "N.D".
						job.put("NextRunTime", formatter.format(apiNextRunInstant));
					}
				} catch (Exception e) {
					job.put("RunningDuration", "N.D");
					AMLog.debug("VeeamDataCollector :: getJobSessionsInfo :: ResourceID:" + resourceID + " :: Exception while calculating duration. ExMsg: " + e.getMessage() + " :: creationTimeUTC: " + creationTimeUTC + " :: endTimeUTC: " + endTimeUTC);
					e.printStackTrace();
				}

				String result = VeeamUtil.getValue("Result", backupSession);
				job.put("JobState", result);

				job.put("FailureReason", "N.D");
				// The reason is looked up only for Failed or Warning results, and it comes from
				// the first task session only.
				if ("Failed".equalsIgnoreCase(result) || "Warning".equalsIgnoreCase(result)) {
					String backupSessionUid = VeeamUtil.getUuidFromUidOrHref(backupSession.getString("UID"));

					AMLog.debug(
							"VeeamDataCollector :: getJobSessionsInfo :: ResourceID:" + resourceID + " :: bkp session uuid:" + backupSessionUid);
					JSONObject backupTaskSession = getBackupTaskSession(backupSessionUid);
					String reason = VeeamUtil.getValue("Reason", backupTaskSession);
					if (!reason.isEmpty()) {
						job.put("FailureReason", reason);
					}
				}

				JSONObject simpleRetentionPolicy = null;

				try {
					// Agent jobs keep the policy directly under JobInfo, while other jobs nest it
					// under BackupJobInfo; a missing path is logged and leaves "N.D".
					if ("AgentBackup".equals(jobType)) {
						simpleRetentionPolicy = jobConfig.getJSONObject("JobInfo").getJSONObject("SimpleRetentionPolicy");
					} else {
						simpleRetentionPolicy = jobConfig.getJSONObject("JobInfo").getJSONObject("BackupJobInfo")
								.getJSONObject("SimpleRetentionPolicy");
					}
				} catch (Exception e) {
					AMLog.debug(
							"VeeamDataCollector :: getJobSessionsInfo :: ResourceID:" + resourceID + " :: SimpleRetentionPolicy not found for job " + jobUuid);
				}
				job.put("RetentionPolicy", "N.D");
				if (simpleRetentionPolicy != null) {
					String retainLimitType = VeeamUtil.getValue("RetainLimitType", simpleRetentionPolicy);
					// For example, type "Days" with RetainDaysToKeep "14" gives "14 days"; any
					// type other than Days or Cycles keeps "N.D".
					if ("Days".equalsIgnoreCase(retainLimitType)) {
						job.put("RetentionPolicy", VeeamUtil.getValue("RetainDaysToKeep", simpleRetentionPolicy) + " days");
					} else if ("Cycles".equalsIgnoreCase(retainLimitType)) {
						job.put("RetentionPolicy", VeeamUtil.getValue("RetainCycles", simpleRetentionPolicy) + " cycles");
					}
				}
				// A repeated job UUID replaces the earlier entry.
				jobsData.put(jobUuid, job);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jobsData;
	}

	/**
	 * Returns the first entry of the session's BackupTaskSessions, or null when the list is absent
	 * or empty or the call throws.
	 */
	public JSONObject getBackupTaskSession(String sessionId) {
		JSONObject backupSession = null;
		try {
			JSONObject data = VeeamUtil.getDataFromVEM("/api/backupSessions/{session_id}?format=Entity".replace("{session_id}", sessionId), session);
			if (VeeamUtil.isValidJsonKey("BackupTaskSessions",data)) {
				JSONArray backupSessions = data.getJSONArray("BackupTaskSessions");
				if (backupSessions.length() > 0) {
					backupSession = backupSessions.getJSONObject(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return backupSession;
	}

	public JSONObject getLastBackupJobSession(String jobId) {
		JSONObject sessionInfo = null;
		try {
			// The query is sorted by CreationTime descending and filtered by job UID, so entry 0
			// is the newest session.
			JSONObject data = VeeamUtil.getDataFromVEM("/api/query?type=BackupJobSession&format=Entities&sortDesc=CreationTime&filter=JobUid=={job_id}".replace("{job_id}", jobId), session);
			if (VeeamUtil.isValidJsonKey("Entities",data)) {
				JSONArray backupSessions = data.getJSONObject("Entities").getJSONObject("BackupJobSessions").getJSONArray("BackupJobSessions");
				if (backupSessions.length() > 0) {
					sessionInfo = backupSessions.getJSONObject(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sessionInfo;
	}

	/**
	 * Follows PagingInfo next-page URIs for up to 100 pages, merging each page into the caller's
	 * array and returning it. If an exception occurs mid-way, the pages merged so far are kept.
	 */
	public JSONArray getBackupJobs(JSONArray result) {
		
		JSONObject data = null;
		try {
			int pageCount = 0;
			String pagedApiUrl = "/api/query?type=Job&format=Entities";

			while (pagedApiUrl != null && pageCount < 100) {
				pageCount++;
				data = VeeamUtil.getDataFromVEM(pagedApiUrl, session);

				if (VeeamUtil.isValidJsonKey("Entities",data)) {
					isBackupJobsCollected = true;
					JSONArray jobs = data.getJSONObject("Entities").getJSONObject("Jobs").getJSONArray("Jobs");
					VeeamUtil.mergeJSONArray(result, jobs);
				}

				// Cleared before reading PagingInfo, so a page without it ends the loop.
				pagedApiUrl = null;
				if (VeeamUtil.isValidJsonKey("PagingInfo",data)) {
					pagedApiUrl = VeeamUtil.fetchNextPageURI(data.getJSONObject("PagingInfo"));
					AMLog.debug("VeeamDataCollector :: getBackupJobs :: ResourceID:" + resourceID +" :: BKP JOBS:"+pagedApiUrl);
				} 
			}
			
			AMLog.debug("VeeamDataCollector :: getBackupJobs :: ResourceID:" + resourceID +" :: Total Backup Jobs fetched:"+result.length()+" :: Pages Fetched: "+pageCount);
		} catch (Exception e) {
			AMLog.debug("VeeamDataCollector :: getBackupJobs :: ResourceID:" + resourceID + " :: Exception occurred while fetching backup jobs. ExMsg: " + e.getMessage() + " :: data :: " + data);
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same paging as getBackupJobs, for agent jobs, and it appends to the same array.
	 */
	public JSONArray getAgentBackupJobs(JSONArray result) {
		JSONObject data = null;
		try {
			int pageCount = 0;
			String pagedApiUrl = "/api/query?type=AgentBackupJob&format=Entities";

			while (pagedApiUrl != null && pageCount < 100) {
				pageCount++;
				data = VeeamUtil.getDataFromVEM(pagedApiUrl, session);

				if (VeeamUtil.isValidJsonKey("Entities", data)) {
					isBackupJobsCollected = true;
					JSONArray jobs = data.getJSONObject("Entities").getJSONObject("AgentBackupJobs").getJSONArray("AgentBackupJobs");
					VeeamUtil.mergeJSONArray(result, jobs); 
				}

				pagedApiUrl = null;
				if (VeeamUtil.isValidJsonKey("PagingInfo", data)) {
					pagedApiUrl = VeeamUtil.fetchNextPageURI(data.getJSONObject("PagingInfo"));
				}
			}
			
			AMLog.debug("VeeamDataCollector :: getAgentBackupJobs :: ResourceID:" + resourceID + " :: Agent BKP JOBS fetched successfully. Count: " + result.length() + " :: Pages Fetched: " + pageCount);
		} catch (Exception e) {
			AMLog.debug("VeeamDataCollector :: getAgentBackupJobs :: ResourceID:" + resourceID + " :: Exception occurred while fetching agent backup jobs. ExMsg: " + e.getMessage() + " :: data :: " + data);
			e.printStackTrace();
		}
		return result;
	}

	public HashMap<String, String> getBackupServers() {
		
		// This call sits outside the try, so its exceptions reach callMain's catch.
		JSONObject data = VeeamUtil.getDataFromVEM("/api/backupServers?format=Entity",session);
		HashMap<String, String> uuidVsName = new HashMap<String, String>();
		try {
			if(!VeeamUtil.isValidJsonKey("BackupServers",data))
			{
				AMLog.debug("VeeamDataCollector :: getBackupServers :: ResourceID:" + resourceID + " :: BackupServers not exists in response  :: data :: " + data);
				// A missing key returns null rather than an empty map, which makes collectDC skip
				// jobs.
				return null;
			}
			isBackupServersCollected = true;
			JSONArray array = data.getJSONArray("BackupServers");
			for (int i = 0; i < array.length(); i++) {
				JSONObject backupServer = array.getJSONObject(i);
				try {
					// An entry without UID or Name is logged and skipped, and a repeated UUID
					// keeps the last name.
					String uuid = VeeamUtil.getUuidFromUidOrHref(backupServer.getString("UID"));
					String name = backupServer.getString("Name");
					uuidVsName.put(uuid, name);
				} catch (Exception e) {
					AMLog.debug("VeeamDataCollector :: getBackupServers :: ResourceID:" + resourceID + " :: Exception while iterating :: ExMsg " + e.getMessage() + " :: data :: " + backupServer);
				}
			}
			AMLog.debug("VeeamDataCollector :: getBackupServers :: ResourceID:" + resourceID + " :: BackupServers Count "+uuidVsName.size()+" :: uuidVsName ::"+uuidVsName);
			
		} catch (Exception e) {
			AMLog.debug("VeeamDataCollector :: getBackupServers :: ResourceID:" + resourceID + " :: Exception occurred :: ExMsg: " +e.getMessage()+" :: data :: "+data);
		}
		
		return uuidVsName;
	}

	

	/* ========= STATIC UTILITY METHODS (OUTSIDE callMain) ========= */

	public static void removeSessionFromCache(Long resourceId) {
		// Does nothing for a null or uncached ID; it is static so that any instance can evict a
		// shared entry.
		if (resourceId != null && sessionCache.containsKey(resourceId)) {
			AMLog.debug("VeeamDataCollector :: removeSessionFromCache :: ResourceID:" + resourceId + " :: Removing session from cache");
			sessionCache.remove(resourceId);
		}
	}

}
