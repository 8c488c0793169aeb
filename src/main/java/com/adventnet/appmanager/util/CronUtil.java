/*
 * Reads cron job definitions and their latest monitor data from the database and works out cron
 * run times for display and for checking jobs. Run times come from parsing five-field UNIX cron
 * expressions with the cron-utils library; the last, before-last and next runs are formatted as
 * minute-precision strings in DATE_FORMAT. getDifferenceBetweenTwoDay, convertDateToMilliseconds
 * and getMinBetWeenstartPingToCurrentTime parse those same strings back, and
 * convertDateToAnotherZoneDate reformats them for a cron's own zone. Every method catches its own
 * exceptions, logs them, and returns a fallback value (null, empty, 0, -1 or false) instead of
 * throwing. Each query closes its ResultSet and PreparedStatement through AMConnectionPool in a
 * finally block.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.cronutils.model.CronType;
import com.cronutils.model.definition.CronDefinition;
import com.cronutils.model.definition.CronDefinitionBuilder;
import com.cronutils.model.time.ExecutionTime;
import com.cronutils.parser.CronParser;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TimeZone;

public class CronUtil {

	/**
	 * Carries no zone and no seconds, so every derived difference has whole-minute precision.
	 * Strings formatted by DateTimeFormatter and parsed by SimpleDateFormat both take month names
	 * from the default locale, which keeps the round trip consistent.
	 */
	private static final String DATE_FORMAT = "MMM dd yyyy HH:mm";
	/**
	 * Display-only 12-hour form, used only by convertDateToAnotherZoneDate; its output has a comma
	 * and an AM/PM marker, so DATE_FORMAT cannot parse it back.
	 */
	private static final String DATE_FORMAT_AM_PM = "MMM dd, yyyy hh:mm a";
	private static final String MINUTES = "minutes";
	/**
	 * Only this value, compared case-insensitively, selects seconds; any other unit string,
	 * including MINUTES, gives minutes.
	 */
	private static final String SECONDS = "seconds";
	
	public static final int UNIX_SERVER_ADD_CRON = 220;
	public static final int UNIX_SERVER_UPDATE_CRON = 221;
	public static final int UNIX_SERVER_DELETE_CRON = 222;
	public static final String CRON_JOB_APIKEY_TAG = "<ADMIN_API_KEY>";	
        public static final String CRON_KEY = "CronKey";

	/**
	 * Loads cron rows in one of three modes: all crons when getAllCrons is set (the ids are then
	 * ignored), one cron by cronId when resourceid is -1, otherwise every cron of that resource.
	 * The join with AM_ManagedObject drops crons whose resource has no managed-object row. A
	 * non-numeric cronId or a database error is logged, and the list built so far is returned,
	 * which is empty if the query never ran.
	 */
	public static List<Map<String, String>> getConfiguredCron(String cronId, int resourceid, boolean getAllCrons) {
		ResultSet rs = null;
		PreparedStatement psCronQuery = null;
		List<Map<String, String>> cronMapList = new ArrayList<Map<String, String>>();
		try {
			if (getAllCrons) {
				psCronQuery = AMConnectionPool.getPreparedStatement("SELECT HCJ.RESOURCEID,CRONID,HCJ.DISPLAYNAME,CRONEXPRESSION,CRONJOBDETAILS,TIMEZONE,JOBWAITINGTIME,MISSEDRUNS,TYPE from AM_HOST_CRONJOB_INFO HCJ,AM_ManagedObject AMO WHERE AMO.RESOURCEID=HCJ.RESOURCEID");
			} else {
				if (resourceid == -1) {
					psCronQuery = AMConnectionPool.getPreparedStatement("SELECT HCJ.RESOURCEID,CRONID,HCJ.DISPLAYNAME,CRONEXPRESSION,CRONJOBDETAILS,TIMEZONE,JOBWAITINGTIME,MISSEDRUNS,TYPE from AM_HOST_CRONJOB_INFO HCJ,AM_ManagedObject AMO WHERE AMO.RESOURCEID=HCJ.RESOURCEID AND CRONID=?");
					psCronQuery.setInt(1, Integer.parseInt(cronId));
				} else {
					psCronQuery = AMConnectionPool.getPreparedStatement("SELECT HCJ.RESOURCEID,CRONID,HCJ.DISPLAYNAME,CRONEXPRESSION,CRONJOBDETAILS,TIMEZONE,JOBWAITINGTIME,MISSEDRUNS,TYPE from AM_HOST_CRONJOB_INFO HCJ,AM_ManagedObject AMO WHERE AMO.RESOURCEID=HCJ.RESOURCEID AND HCJ.RESOURCEID=?");
					psCronQuery.setInt(1, resourceid);
				}
			}
			rs = psCronQuery.executeQuery();
			HashMap<String, String> cronMap = null;
			while (rs.next()) {
				cronMap = new HashMap<String, String>();
				cronMap.put("PARENTID", rs.getString("RESOURCEID"));
				cronMap.put("CRONID", rs.getString("CRONID"));
				cronMap.put("DISPLAYNAME", rs.getString("DISPLAYNAME"));
				// Each backslash is doubled, so a\b becomes a\\b. The undoubled column value is
				// what gets parsed for run times below.
				cronMap.put("CRONEXPRESSION", CronUtil.findReplace(rs.getString("CRONEXPRESSION"), "\\", "\\\\"));
				cronMap.put("CRONJOBDETAILS", CronUtil.findReplace(rs.getString("CRONJOBDETAILS"), "\\", "\\\\"));
				cronMap.put("TIMEZONE", rs.getString("TIMEZONE"));
				cronMap.put("JOBWAITINGTIME", rs.getString("JOBWAITINGTIME"));
				// Called without the zone, so last runs are computed in the server's default zone,
				// not the cron's TIMEZONE column. If parsing fails this returns null and the run
				// times below are left null.
				Map<String, String> execDetails = getLastAndNextRunTimeFromCronExpression(rs.getString("CRONEXPRESSION"), rs.getString("TIMEZONE"), false);
				cronMap.put("LASTRUNTIME", execDetails != null ? execDetails.get("lastRunTime") : null);
				cronMap.put("BEFORELASTRUNTIME", execDetails != null ? execDetails.get("beforeLastRunTime") : null);
				cronMap.put("MISSEDRUNS", rs.getString("MISSEDRUNS"));
				cronMap.put("TYPE", rs.getString("TYPE"));
				cronMapList.add(cronMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getConfiguredCron | resourceid :" + resourceid + " cronId :" + cronId + " Error : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}
		return cronMapList;
	}

	/**
	 * Replaces every occurrence of find, scanning left to right and never rescanning inserted
	 * text. With find "\" and replace "\\" the input a\b is cut at index 1: des becomes "a" then
	 * "a\\", str becomes "b", and the result is a\\b. Returns null if any argument is null.
	 */
	public static String findReplace(String str, String find, String replace) {
		if (str == null || find == null || replace == null) {
			return null;
		}
		String des = new String();
		while (str.indexOf(find) != -1) {
			des = des + str.substring(0, str.indexOf(find));
			des = des + replace;
			str = str.substring(str.indexOf(find) + find.length());
		}
		des = des + str;
		return des;
	}

	/**
	 * Returns the current time as a DATE_FORMAT string, in the given zone or the server's default
	 * zone; cronId is used only in the log message. Returns null if formatting throws.
	 */
	public static String getCurrentDateTimeForZone(String timeZoneAbbrev, boolean isZoneDateNeeded, String cronId) {
		String result = null;
		try {
			if (isZoneDateNeeded) {
				// TimeZone.getTimeZone falls back to GMT for an unknown id, so a bad abbreviation
				// yields GMT time rather than an error.
				ZonedDateTime now = ZonedDateTime.now(TimeZone.getTimeZone(timeZoneAbbrev).toZoneId());
				result = java.time.format.DateTimeFormatter.ofPattern(DATE_FORMAT).format(now);
			} else {
				ZonedDateTime now = ZonedDateTime.now();
				result = java.time.format.DateTimeFormatter.ofPattern(DATE_FORMAT).format(now);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getCurrentDateTimeForZone | timeZoneAbbrev :" + timeZoneAbbrev + " cronId :" + cronId + " Error : " + e.getMessage());
		}

		return result;
	}

	/**
	 * Builds a map with lastRunTime, nextRunTime and beforeLastRunTime for the expression,
	 * measured from now in the given zone or in the server zone. Returns null when the zone id or
	 * the expression is invalid, or when any execution is absent, because Optional.get then throws
	 * and the map is never created.
	 */
	public static Map<String, String> getLastAndNextRunTimeFromCronExpression(String cronExpression, String timeZone, boolean isZoneNeeded) {
		String nextRunTime = "";
		String lastRunTime = "";
		String beforeLastRunTime = "";
		Map<String, String> resultMap = null;
		try {
			ZonedDateTime now = null;
			if (isZoneNeeded) {
				// ZoneId.of throws for an unknown id rather than falling back, which leaves the
				// result null.
				now = ZonedDateTime.now(ZoneId.of(timeZone));
			} else {
				now = ZonedDateTime.now();
			}
			CronDefinition cronDefinition = CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX);
			CronParser parser = new CronParser(cronDefinition);
			// parses a cron expression using the UNIX format
			ExecutionTime executionTime = ExecutionTime.forCron(parser.parse(cronExpression));
			Optional<ZonedDateTime> nextExecution = executionTime.nextExecution(now);
			Optional<ZonedDateTime> lastExecution = executionTime.lastExecution(now);
			Optional<ZonedDateTime> beforeLastExecution = executionTime.lastExecution(lastExecution.get());
			nextRunTime = java.time.format.DateTimeFormatter.ofPattern(DATE_FORMAT).format(nextExecution.get());
			lastRunTime = java.time.format.DateTimeFormatter.ofPattern(DATE_FORMAT).format(lastExecution.get());
                        beforeLastRunTime = java.time.format.DateTimeFormatter.ofPattern(DATE_FORMAT).format(beforeLastExecution.get());
			resultMap = new HashMap<String, String>();
			resultMap.put("lastRunTime", lastRunTime);
			resultMap.put("nextRunTime", nextRunTime);
			resultMap.put("beforeLastRunTime",beforeLastRunTime);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getLastAndNextRunTimeFromCronExpression | cronExpression :" + cronExpression + " timeZone :" + timeZone + " isZoneNeeded : " + isZoneNeeded
					+ " Error : " + e.getMessage());
		}
		return resultMap;
	}

	/**
	 * Parses two DATE_FORMAT strings in the default zone and returns whole seconds or minutes from
	 * start to end. From 10:00 to 10:15 the gap is 900000 ms, giving 15 minutes or 900 seconds.
	 * Parse errors or a null unit return 0.
	 */
	public static int getDifferenceBetweenTwoDay(String startPing, String endPing, String minOrSec) {
		int diff = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			Date startPingObj = sdf.parse(startPing);
			Date endPingObj = sdf.parse(endPing);
			long diffs = endPingObj.getTime() - startPingObj.getTime();
			// An end earlier than the start is clamped to 0 instead of being returned negative.
			if (diffs < 0) {
				return 0;
			}
			if (minOrSec.equalsIgnoreCase(SECONDS)) {
				diff = (int) (diffs / 1000);
			} else {
				diff = (int) (diffs / (60 * 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getDifferenceBetweenTwoDay | startPing :" + startPing + " endPing :" + endPing + " minOrSec : " + minOrSec + " Error : " + e.getMessage());
		}
		return diff;
	}

	/**
	 * Parses in the server's default zone; a null or unparsable string gives 0.
	 */
	public static long convertDateToMilliseconds(String lastRunTime) {
		Long millis = (long) 0.0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			Date date = sdf.parse(lastRunTime);
			millis = date.getTime();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | convertDateToMilliseconds | lastRunTime :" + lastRunTime + "  Error : " + e.getMessage());
		}
		return millis;
	}

	/**
	 * Returns the crons of one resource keyed by CRONID; the LinkedHashMap keeps the query's
	 * display-name order. An exception on any row ends the loop, so rows added before it are
	 * returned and later ones are dropped.
	 */
	public static LinkedHashMap<String, HashMap<String, Object>> getAllCronForHost(String resourceid, String userName) {
		ResultSet rs = null;
		PreparedStatement psCronQuery = null;
		LinkedHashMap<String, HashMap<String, Object>> toreturn = new LinkedHashMap<String, HashMap<String, Object>>();
		try {

			// The left outer join attaches a monitor row with a non-null status whose collection
			// time matches a per-cron maximum. Crons with no such row still appear, with their
			// monitor columns null.
			psCronQuery = AMConnectionPool.getPreparedStatement("SELECT AM_HOST_CRONJOB_INFO.CRONID,DISPLAYNAME,CRONEXPRESSION,CRONJOBDETAILS,STARTPINGTIME,ENDPINGTIME,JOBWAITINGTIME,STATUS,COLLECTIONTIME,TIMEZONE,EXITCODE,ELAPSEDTIME,MISSEDRUNS FROM AM_HOST_CRONJOB_INFO  LEFT OUTER JOIN "
					+ "AM_HOST_CRONJOB_MONITOR_DATA ON AM_HOST_CRONJOB_INFO.CRONID=AM_HOST_CRONJOB_MONITOR_DATA.CRONID AND AM_HOST_CRONJOB_MONITOR_DATA.COLLECTIONTIME IN (SELECT MAX(COLLECTIONTIME) FROM AM_HOST_CRONJOB_MONITOR_DATA WHERE STATUS IS NOT NULL GROUP BY CRONID)"
					+ " AND STATUS IS NOT NULL" + " WHERE AM_HOST_CRONJOB_INFO.RESOURCEID =? ORDER BY DISPLAYNAME ASC");
			psCronQuery.setInt(1, Integer.parseInt(resourceid));
			rs = psCronQuery.executeQuery();
			while (rs.next()) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("CRONID", rs.getString(1));
				map.put("DISPLAYNAME", rs.getString(2));
				map.put("CRONEXPRESSION", rs.getString(3));
				// Job details are included only for ADMIN and DELEGATEDADMIN roles, with the api
				// key in them passed through getDecryptedCronCurl; for other roles the key is
				// absent from the map.
				if ("ADMIN".equals(DBUtil.getUserRole(userName)) || "DELEGATEDADMIN".equals(DBUtil.getUserRole(userName))) {
					String cronCurlDetails = rs.getString(4);
                                        cronCurlDetails = getDecryptedCronCurl(cronCurlDetails);
					map.put("CRONJOBDETAILS", cronCurlDetails);
				}
				// Ping times are stored in DATE_FORMAT, and a null ping stays null after
				// conversion.
				map.put("STARTPINGTIME", convertDateToAnotherZoneDate(rs.getString(5), rs.getString(10)));
				map.put("ENDPINGTIME", convertDateToAnotherZoneDate(rs.getString(6), rs.getString(10)));
				map.put("JOBWAITINGTIME", rs.getString(7));
				map.put("STATUS", rs.getString(8));
				map.put("COLLECTIONTIME", rs.getString(9));
				map.put("TIMEZONE", rs.getString(10));
				// The next run is computed in the server zone and then reformatted in the cron's
				// TIMEZONE. If the expression does not parse, the null map makes this line throw,
				// which stops the loop.
				map.put("NEXTRUNTIME", convertDateToAnotherZoneDate(getLastAndNextRunTimeFromCronExpression(rs.getString(3), rs.getString(10), false).get("nextRunTime"), rs.getString(10)));
				map.put("EXITCODE", rs.getString(11));
				// While a job is Running or ExceedJobTime, its elapsed time is counted live in
				// minutes from the raw start ping; other statuses use the stored ELAPSEDTIME.
				if("Running".equalsIgnoreCase(rs.getString("STATUS")) || "ExceedJobTime".equalsIgnoreCase(rs.getString("STATUS"))){
					map.put("ELAPSEDTIME", String.valueOf(getMinBetWeenstartPingToCurrentTime(rs.getString(5), MINUTES)));
				} else {
					map.put("ELAPSEDTIME", rs.getString(12));
				}
				map.put("MISSEDRUNS", rs.getString(13));
				toreturn.put(rs.getString(1), map);
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getConfiguredCronForHost | resourceid :" + resourceid + "  Error : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}
		return toreturn;
	}

	/**
	 * Time elapsed from the given start ping date until now, in minutes or seconds
	 *
	 * @param startPingDate
	 * @return int
	 */
	public static int getMinBetWeenstartPingToCurrentTime(String startPingDate, String minOrSec) {
		int diff = 0;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
			// Both instants are epoch millis, and the start is parsed in the server's default
			// zone. A start at 10:00 read at 10:20 gives 20 minutes or 1200 seconds.
			long currentTime = new Date().getTime();
			Date startPingObj = sdf.parse(startPingDate);
			long diffs = currentTime - startPingObj.getTime();
			if (diffs < 0) {
				return 0;
			}
			if (minOrSec.equalsIgnoreCase(SECONDS)) {
				diff = (int) (diffs / 1000);
			} else {
				diff = (int) (diffs / (60 * 1000));
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getMinBetWeenstartPingToCurrentTime | startPingDate :" + startPingDate + " minOrSec : " + minOrSec + " diff : " + diff + " Error : " + e.getMessage());
		}
		return diff;
	}

	/**
	 * Overwrites MISSEDRUNS for the cron. An unknown cronId updates no rows and raises no error.
	 */
	public static void updateCronMissedCount(int cronId, int missedCount) {
		PreparedStatement psCronUpdateQuery = null;
		try {
			psCronUpdateQuery = AMConnectionPool.getPreparedStatement("update AM_HOST_CRONJOB_INFO set MISSEDRUNS=? where CRONID=?");
			psCronUpdateQuery.setInt(1, missedCount);
			psCronUpdateQuery.setInt(2, cronId);
			psCronUpdateQuery.execute();
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | updateCronMissedCount | cronId :" + cronId + " missedCount : " + missedCount + " Error : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(psCronUpdateQuery);
		}
	}

	public static boolean isCronEntryAvailable(int cronId, boolean cronEntryCheck) {
		// Passing -1 as the time is harmless because the entry-check query never binds it.
		return isCronExecuted(-1, cronId, cronEntryCheck);
	}

	/**
	 * Counts monitor rows for the cron, either any row at all (cronEntryCheck) or rows collected
	 * at or after lastRunTimeInMillis. Returns true for a count above zero, and false on no rows
	 * or on error.
	 */
	public static boolean isCronExecuted(long lastRunTimeInMillis, int cronId, boolean cronEntryCheck) {
		ResultSet rs = null;
		PreparedStatement psCronQuery = null;
		int i = 0;
		boolean isCronExecuted = false;
		try {
			if (cronEntryCheck) {
				psCronQuery = AMConnectionPool.getPreparedStatement("select COUNT(ID) AS COUNT from AM_HOST_CRONJOB_MONITOR_DATA where CRONID =?");
				psCronQuery.setInt(1, cronId);
			} else {
				psCronQuery = AMConnectionPool.getPreparedStatement("select COUNT(ID) AS COUNT from AM_HOST_CRONJOB_MONITOR_DATA where CRONID =? and COLLECTIONTIME >= ?");
				psCronQuery.setInt(1, cronId);
				psCronQuery.setLong(2, lastRunTimeInMillis);
			}
			rs = psCronQuery.executeQuery();
			if (rs.next()) {
				i = rs.getInt("COUNT");
				if (i > 0) {
					isCronExecuted = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | isCronExecuted | cronId :" + cronId + " lastRunTimeInMillis : " + lastRunTimeInMillis + " cronEntryCheck " + cronEntryCheck + " Error : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}
		return isCronExecuted;
	}

	/**
	 * this is to change one time zone date to another time zone date
	 *
	 * @param dateString
	 * @param timeZone
	 * @return date in given timezone
	 */
	public static String convertDateToAnotherZoneDate(String dateString, String timeZone) {
		// Parses a DATE_FORMAT string in the server's default zone and prints the same instant in
		// timeZone in DATE_FORMAT_AM_PM. For example, 10:00 on a UTC server becomes 03:30 PM for
		// Asia/Kolkata. A null or unparsable input is returned unchanged, and an unknown zone
		// formats in GMT.
		String toReturn = dateString;
		try {
			if (dateString != null) {
				SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(sdf.parse(dateString));
				SimpleDateFormat sdff = new SimpleDateFormat(DATE_FORMAT_AM_PM);
				sdff.setTimeZone(TimeZone.getTimeZone(timeZone));
				toReturn = sdff.format(calendar.getTime());
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | isCronExecuted | dateString :" + dateString + " timeZone : " + timeZone + " Error : " + e.getMessage());
		}
		return toReturn;
	}

	/**
	 * this is to get the last polled time for the resource
	 *
	 * @param resID
	 * @return last polled time if its polled earlier
	 */
	public static long getLastPolledTime(String resID) {
		ResultSet rs = null;
		long retVal = -1;
		PreparedStatement psCronQuery = null;
		try {
			psCronQuery = AMConnectionPool.getPreparedStatement("select MAX(COLLECTIONTIME) from AM_ManagedObjectData where RESID=?");
			psCronQuery.setInt(1, Integer.parseInt(resID));
			rs = psCronQuery.executeQuery();
			if (rs.next()) {
				// MAX over no rows is SQL NULL, which getLong reads as 0, so a resource never
				// polled keeps -1.
				if (rs.getLong(1) > 0) {
					retVal = rs.getLong(1);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSet(rs);
			AMConnectionPool.closePreparedStatement(psCronQuery);
		}
		return retVal;
	}

	public static int checkCronIntervalTime(String cronExp, String cronTimeZone, String minOrsec) {
		int diff = 0;
		try {
			Map<String, String> resultMap = CronUtil.getLastAndNextRunTimeFromCronExpression(cronExp, cronTimeZone, false);
			String lastRunTime = resultMap.get("lastRunTime");
			String nextRunTime = resultMap.get("nextRunTime");
			diff = CronUtil.getDifferenceBetweenTwoDay(lastRunTime, nextRunTime, minOrsec);
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("CronUtil | checkCronIntervalTime | cronExp :" + cronExp + " cronTimeZone :" + cronTimeZone + " minOrsec : " + minOrsec + " Error :" + ex.getMessage());
		}
		return diff;
	}

	/**
	 * this is to check cronexp is valid or not
	 *
	 * @param cronExp
	 * @return
	 */
	public static Boolean isValidCronExpression(String cronExp) {
		// Validity means the five-field UNIX definition accepts the expression; the time zone and
		// whether any execution exists are not checked.
		Boolean isValid = true;
		try {
			CronParser CronParser = new CronParser(CronDefinitionBuilder.instanceDefinitionFor(CronType.UNIX));
			CronParser.parse(cronExp);
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | isValidCronExpression | cronExp :" + cronExp + " Error :" + e.getMessage());
			isValid = false;
		}
		return isValid;
	}

	/**
	 * True when jobWaitingTime is at most the cron's interval in minutes. With a 15-minute
	 * interval, a wait of 10 is true and a wait of 20 is false. If the interval cannot be computed
	 * it is 0, so only a wait of 0 or less is true.
	 */
	public static boolean checkJobTimeOut(String cronExpression, String cronTimeZone, int jobWaitingTime) {
		int diff = 0;
		boolean ret = false;
		try {
			diff = checkCronIntervalTime(cronExpression, cronTimeZone, MINUTES);
			if (jobWaitingTime <= diff) {
				ret = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			AMLog.debug("CronUtil | checkJobTimeOut | cronExp :" + cronExpression + " cronTimeZone : " + cronTimeZone + " jobWaitingTime :" + jobWaitingTime + " Error :" + ex.getMessage());
		}
		return ret;
	}

	public static Map getDisplaynameforResourceID(String cronIds) {
		ResultSet set = null;
		PreparedStatement psCronQuery = null;
		// Maps CRONID to DISPLAYNAME. Ids with no row are absent, and a non-numeric id or a null
		// argument leaves the map empty.
		Map<String, String> map = new HashMap<String, String>(1);
		try {
			// one bind parameter per comma separated cron id
			String[] ids = cronIds.split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int index = 0; index < ids.length; index++) {
				placeholders.append(index == 0 ? "?" : ",?");
			}
			String query = "SELECT CRONID,DISPLAYNAME from AM_HOST_CRONJOB_INFO WHERE CRONID in (" + placeholders + ")";
			psCronQuery = AMConnectionPool.getPreparedStatement(query);
			for (int index = 0; index < ids.length; index++) {
				// Each id is trimmed before parsing, so "3, 7" binds 3 and 7.
				psCronQuery.setLong(index + 1, Long.parseLong(ids[index].trim()));
			}
			set = psCronQuery.executeQuery();
			while (set.next()) {
				map.put(set.getString("CRONID"), set.getString("DISPLAYNAME"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, psCronQuery);
		}
		return map;
	}
	
	
	/**
	 * Returns the stored CRONJOBDETAILS text as is, with no api-key decryption, or null when no
	 * row matches or the query fails.
	 */
	public static String getCronJobDetailsForCronId(long cronId) {
		String cronExpression = null;
		ResultSet rs = null;
		PreparedStatement psCronQuery = null;
		try {
			psCronQuery = AMConnectionPool.getPreparedStatement("SELECT CRONJOBDETAILS FROM AM_HOST_CRONJOB_INFO WHERE CRONID=?");
			psCronQuery.setLong(1, cronId);
			rs = psCronQuery.executeQuery();
			if (rs.next()) {
				cronExpression = rs.getString("CRONJOBDETAILS");
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.debug("CronUtil | getCronJobDetailsForCronId | cronId :" + cronId + " Error : " + e.getMessage());
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(rs, psCronQuery);
		}
		return cronExpression;
	}
        
        /**
         * Replaces the encrypted api key inside the job details with its AES-CBC decryption. When
         * either marker is missing, the input is null, or decryption throws, the result is the
         * empty string.
         */
        public static String getDecryptedCronCurl(String cronCurlDetails) {
        
                String cronCurlDetailsWithDecryptedApiKey = "";                
                try {
                    if(cronCurlDetails.contains("apikey=") && cronCurlDetails.contains("&cronid")){
                        // The offset 7 is the length of "apikey=", so the key spans from after
                        // that marker up to the first "&cronid"; for "apikey=XYZ&cronid=5" the key
                        // is XYZ. If "&cronid" occurs before "apikey=", substring throws and the
                        // empty string is returned.
                        String encryptedKey = cronCurlDetails.substring(cronCurlDetails.indexOf("apikey=") + 7, cronCurlDetails.indexOf("&cronid"));
                        String plainKey = AMEncryption.decrypt_AES_CBC("Framework", encryptedKey);                        
                        // replace treats encryptedKey and plainKey as literal text, so characters
                        // such as '+', '$' or '\' are matched and inserted as they are.
                        cronCurlDetailsWithDecryptedApiKey = cronCurlDetails.replace(encryptedKey, plainKey);
                    }                    
                } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.debug("CronUtil | getDecrptedApiKey | Exception while decrypting cron api key | Error : "+e.getMessage());
                }
                return cronCurlDetailsWithDecryptedApiKey;                
        }
}
