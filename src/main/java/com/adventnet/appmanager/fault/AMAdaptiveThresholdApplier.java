/*
 * Stores, reads and evaluates adaptive threshold settings held in the AM_ADAPTIVECONFIG table, and
 * decides whether a polled value violates a limit derived from archived history. The insert,
 * update and delete methods write a row and then refresh the AMCacheHandler entry for that ID. The
 * profile checks, getArchivedDataFromDB and checkForBaselineThresholdMatches read the
 * configuration from that cache rather than from the table. Baseline profiles turn BASEWEEK into a
 * week window, take either a 95th percentile of same-hour values or an averaged archived value
 * from it, and pass that baseline to checkForThresholdMatch. Custom-expression profiles are split
 * by getExpressions and getExpandOp, and each part is valued through CustomExpressionUtil. The
 * static fields archivedData and dataUsedForViolation are shared by every caller and keep only the
 * value from the most recent evaluation.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.dbcache.AMAttributesCache;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMRegexUtil;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AttributeReportUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.CustomExpressionUtil;
import com.adventnet.appmanager.util.ReportDataUtilities;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.me.apm.server.audit.AuditUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the class is used only as a set of helpers, and the two public static
 * doubles act as shared output slots for the evaluation methods.
 */
public class AMAdaptiveThresholdApplier {
	/**
		*  Constants for threshold type
	*/
	public static final int  THRESHOLD_STANDARD = 0;
	public static final int  THRESHOLD_ADAPTIVE = 1;

	/**
	 * Values of the "adaptiveType" input; insertAdaptive turns AUTOMATIC into the machine-learning
	 * base type no matter what base type was requested.
	 */
	public static final int ADAPTIVETYPE_AUTOMATIC = 0;
	public static final int ADAPTIVETYPE_MANUAL = 1;
	/**
	 * Values stored in the BASETYPE column. BASELINE reuses 0 like ADAPTIVETYPE_AUTOMATIC, but the
	 * two describe different fields and are never compared with each other.
	 */
	public static final int ADAPTIVETYPE_BASELINE = 0;
	public static final int ADAPTIVETYPE_CUSTOM_EXPRESSION = 1;
	public static final int ADAPTIVETYPE_MACHINE_LEARNING = 2;
	/**
	 * BASEWEEK value meaning "use the week before now", resolved by getPreviousWeekDetails each
	 * time a baseline is computed rather than stored as a fixed week.
	 */
	public static final String ADAPTIVETYPE_PREVIOUSWEEK = "Previous Week";
	/**
	 * Separates week, month and year in a stored BASEWEEK such as "2-3-yyyy". For machine-learning
	 * rows, insertAdaptive stores the bare delimiter as BASEWEEK.
	 */
	public static final String WEEKDELIMITER = "-";
	/**
	 * Values of the percentage flag read by checkForThresholdMatch: 1 means the threshold is a
	 * percentage of the baseline, and 0 means it is an absolute offset.
	 */
	public static final int ADAPTIVE_PERCENTSELECT = 1;
	public static final int ADAPTIVE_PERCENTUNSELECT = 0;
	/**
	 * Each -1 sentinel marks the matching limit as turned off. Every check that uses these values
	 * tests for the sentinel before it compares anything.
	 */
	public static final long SUPPRESS_LIMIT_DISABLED = -1;
	public static final long STATIC_THRESHOLD_DISABLED = -1;
	public static final int BASELINE_PERCENTILE_DISABLED = -1;
	/**
	 * The only percentile that parseBaselinePercentile accepts; any other non-sentinel value is
	 * stored and read back as disabled.
	 */
	public static final int BASELINE_PERCENTILE_95 = 95;
	/**
	 * The fewest same-hour samples the percentile path needs across the seven-day window. With
	 * fewer, it returns NaN and the caller falls back to the plain archived average.
	 */
	public static final int PERCENTILE_MIN_SAMPLES = 4;
	/**
	 * Key written into the caller-supplied flags map: 1 when the 95th-percentile baseline was
	 * used, 0 when the average was used or no baseline was computed.
	 */
	public static final String USED_PERCENTILE_BASELINE = "usedPercentileBaseline";
	/**
	 * Baseline from the last evaluation. doesThresholdMatchforCustomAdap and
	 * checkForBaselineThresholdMatches reset it to 0 and then overwrite it, so a reader sees only
	 * the most recent call's value.
	 */
	public static double archivedData = 0.0d;
	/**
	 * Effective limit from the last leaf comparison in checkForThresholdMatch: the shifted limit
	 * for GT, GE, LT and LE, and the raw baseline for EQ and NE.
	 */
	public static double dataUsedForViolation = 0.0d;

	/**
	 * Null or empty input falls back to the default without calling the parser, so a missing form
	 * field becomes the -1 disabled sentinel.
	 */
	private static long parseLongOrDefault(String s, long defaultValue) {
		if (s == null || s.isEmpty()) {
			return defaultValue;
		}

		// A null result from the parser is also mapped to the default, so text the parser rejects
		// gives the same result as a missing value.
		Long value = AMSecurityUtil.parseLong(s);
		return value != null ? value : defaultValue;
	}

	/**
	 * Compares only when both limits are enabled. For example, suppress 50 with static 40 throws,
	 * suppress 40 with static 40 also throws because equal values are rejected, and suppress 30
	 * with static 40 passes. Insert and both update paths call this before they touch the table.
	 */
	public static void validateSuppressAndStatic(long suppressLimit, long staticThreshold) {
		if (suppressLimit != SUPPRESS_LIMIT_DISABLED && staticThreshold != STATIC_THRESHOLD_DISABLED && suppressLimit >= staticThreshold) {
			throw new IllegalArgumentException("Suppress Limit must be less than Static Threshold");
		}
	}

	/**
	 * The comparison is strict: a value of 10 with a limit of 10 is not below it. A disabled limit
	 * never suppresses.
	 */
	public static boolean isBelowSuppressLimit(long valueForValidation, long suppressLimit) {
		if (suppressLimit == SUPPRESS_LIMIT_DISABLED) {
			return false;
		}
		return valueForValidation < suppressLimit;
	}

	/**
	 * Strict comparison; a disabled static threshold never fires.
	 */
	public static boolean isAboveStaticThreshold(long valueForValidation, long staticThreshold) {
		if (staticThreshold == STATIC_THRESHOLD_DISABLED) {
			return false;
		}
		return valueForValidation > staticThreshold;
	}

	/**
	 * Null parser output and any value other than -1 or 95 collapse to -1. For example, "90" is
	 * logged and stored as disabled, while "95" is kept.
	 */
	private static int parseBaselinePercentile(String baselinePercentileStr, Integer thresholdID) {
		Integer percentile = AMSecurityUtil.parseInt(baselinePercentileStr, false);
		int baselinePercentile = percentile != null ? percentile : BASELINE_PERCENTILE_DISABLED;
		if (baselinePercentile != BASELINE_PERCENTILE_DISABLED && baselinePercentile != 95) {
			AMLog.debug("AMAdaptiveThresholdApplier :: parseBaselinePercentile() :: ID=" + thresholdID +
					" :: unsupported baselinePercentile=" + baselinePercentileStr + " defaulted to disabled(-1)");
			return BASELINE_PERCENTILE_DISABLED;
		}
		return baselinePercentile;
	}

	/**
	 * Only checks that the cache holds a non-empty entry for the ID; the base type is not looked
	 * at.
	 */
	public static boolean isAdaptiveProfile(Integer thresholdID) {
		HashMap<String, String> appliedAdaptiveDetails = AMCacheHandler
				.getAdaptiveDetailsFromCache(thresholdID);
		return (appliedAdaptiveDetails != null && appliedAdaptiveDetails.size() > 0);
	}

	/**
	 * Integer.parseInt throws NumberFormatException if a cached entry has no BASETYPE, so a
	 * non-empty entry is expected to carry that key.
	 */
	public static boolean isCustomExpAdaptiveProfile(Integer thresholdID) {
		boolean toReturn = false;
		HashMap<String, String> appliedAdaptiveDetails = AMCacheHandler
				.getAdaptiveDetailsFromCache(thresholdID);
		if (appliedAdaptiveDetails != null && appliedAdaptiveDetails.size() > 0) {
			toReturn = (AMAdaptiveThresholdApplier.ADAPTIVETYPE_CUSTOM_EXPRESSION == Integer
					.parseInt(appliedAdaptiveDetails.get("BASETYPE")));
		}
		return toReturn;
	}

	public static boolean isAdaptiveMLProfile(Integer thresholdID) {
		boolean toReturn = false;
		HashMap<String, String> appliedAdaptiveDetails = AMCacheHandler
				.getAdaptiveDetailsFromCache(thresholdID);
		if (appliedAdaptiveDetails != null && appliedAdaptiveDetails.size() > 0) {
			toReturn = (AMAdaptiveThresholdApplier.ADAPTIVETYPE_MACHINE_LEARNING == Integer
					.parseInt(appliedAdaptiveDetails.get("BASETYPE")));
		}
		return toReturn;
	}

	/**
	 * Same cache lookup as the two methods above, but it returns directly and so needs no result
	 * variable.
	 */
	public static boolean isAdaptiveBaselineProfile(Integer thresholdID) {
		HashMap<String, String> appliedAdaptiveDetails = AMCacheHandler
				.getAdaptiveDetailsFromCache(thresholdID);
		if (appliedAdaptiveDetails != null && appliedAdaptiveDetails.size() > 0) {
			return (AMAdaptiveThresholdApplier.ADAPTIVETYPE_BASELINE == Integer
					.parseInt(appliedAdaptiveDetails.get("BASETYPE")));
		}
		return false;
	}

	/**
	 * The caller must supply "adaptiveType" and "adaptiveBaseformulaType" as integers. Any
	 * failure, including the suppress/static validation, is logged and rethrown, and the statement
	 * is still closed.
	 */
	public static void insertAdaptive(HashMap<String, String> thresholdMap,
			Integer thresholdID) throws Exception {
		PreparedStatement insertAdaptivePS = null;
		String percentage = null;
		try {
			int adaptiveType = Integer.parseInt(thresholdMap.get("adaptiveType"));
			int baseFormulaType = Integer.parseInt(thresholdMap.get("adaptiveBaseformulaType"));
			// Automatic mode always stores the machine-learning base type, which overrides the
			// submitted formula type.
			if (adaptiveType == ADAPTIVETYPE_AUTOMATIC) {
				baseFormulaType = ADAPTIVETYPE_MACHINE_LEARNING;
			}

			String criticalThreshold = null;
			String warningThreshold = null;
			String infoThreshold = null;

			// Custom-expression rows store a fixed label as BASEWEEK, and baseline rows replace
			// this value below. Only machine-learning rows keep the bare delimiter.
			String baseWeek = baseFormulaType == 1 ? "Custom Expression" : WEEKDELIMITER;
			JSONObject jObj;
			String[] severity = new String[] { "critical", "warning", "info" };
			// For each severity, condition and value come from keys such as
			// "criticalthresholdcondition" and "criticalthresholdvalue". For example, "GT" and
			// "80" become a JSON object with CONDITION_1=GT and VALUE_1=80.
			if (baseFormulaType == ADAPTIVETYPE_CUSTOM_EXPRESSION) {
				for (int i = 0; i < severity.length; i++) {
					String severityType = severity[i];
					jObj = new JSONObject();
					jObj.put("CONDITION_1", thresholdMap.get(severity[i] + "thresholdcondition"));
					jObj.put("VALUE_1", thresholdMap.get(severity[i] + "thresholdvalue"));
					// The second leg and its joiner are added only when "secondary<severity>exist"
					// is exactly "true"; any other value leaves a single-condition object.
					if(thresholdMap.get("secondary" +severity[i]+ "exist") != null  && "true".equals(thresholdMap.get("secondary" +severity[i]+ "exist"))){
						jObj.put("JOINER", thresholdMap.get(severity[i] + "conditionjoiner"));
						jObj.put("CONDITION_2", thresholdMap.get("secondary" +severity[i]+ "thresholdcondition"));
						jObj.put("VALUE_2", thresholdMap.get("secondary" +severity[i]+ "thresholdvalue"));
					}
					switch (severityType) {
						case "critical":
							criticalThreshold = jObj.toString();
							break;
						case "warning":
							warningThreshold = jObj.toString();
							break;
						case "info":
							infoThreshold = jObj.toString();
							break;
					}
				}
			} else if (baseFormulaType == ADAPTIVETYPE_BASELINE) {
				// Only baseline rows take a week and a percentage from the input. Other types keep
				// percentage null, and so store 0 below.
				baseWeek = thresholdMap.get("adaptiveBaseWeek");
				percentage = thresholdMap.get("adaptiveHigherPercentage");
			}

			int percentageValue = 0;
			if (percentage != null) {
				percentageValue = Integer.parseInt(percentage);
			}

			long suppressLimit = parseLongOrDefault(thresholdMap.get("suppressLimit"), SUPPRESS_LIMIT_DISABLED);
			long staticThreshold = parseLongOrDefault(thresholdMap.get("staticThreshold"), STATIC_THRESHOLD_DISABLED);
			validateSuppressAndStatic(suppressLimit, staticThreshold);

			// The percentile column is -1 for every non-baseline row, whatever the input holds.
			int baselinePercentile = BASELINE_PERCENTILE_DISABLED;
			if (baseFormulaType == ADAPTIVETYPE_BASELINE) {
				baselinePercentile = parseBaselinePercentile(thresholdMap.get("baselinePercentile"), thresholdID);
			}

			insertAdaptivePS = AMConnectionPool
					.getPreparedStatement("INSERT INTO AM_ADAPTIVECONFIG (ID,BASETYPE,BASEWEEK,PERCENTAGE,CRITICALTHRESHOLDVALUE_CE,WARNINGTHRESHOLDVALUE_CE,INFOTHRESHOLDVALUE_CE,SUPPRESSLIMIT,STATICTHRESHOLD,BASELINEPERCENTILE) VALUES(?,?,?,?,?,?,?,?,?,?)");
			insertAdaptivePS.setInt(1, thresholdID);
			insertAdaptivePS.setInt(2, baseFormulaType);
			insertAdaptivePS.setString(3, baseWeek);
			insertAdaptivePS.setInt(4, percentageValue);
			insertAdaptivePS.setString(5, criticalThreshold);
			insertAdaptivePS.setString(6, warningThreshold);
			insertAdaptivePS.setString(7, infoThreshold);
			insertAdaptivePS.setLong(8, suppressLimit);
			insertAdaptivePS.setLong(9, staticThreshold);
			insertAdaptivePS.setInt(10, baselinePercentile);
			AMConnectionPool.executeUpdateStmt(insertAdaptivePS);
			AMLog.debug("AMAdaptiveThresholdApplier :: insertAdaptive() :: ID=" + thresholdID +
					" :: Successfully added entry for adaptive threshold");
			// The cache is loaded only after the insert succeeds, so profile checks do not see a
			// row that failed to be written.
			AMCacheHandler.addAdaptiveDetailsIntoCache(thresholdID);
		} catch (Exception e) {
			AMLog.debug("AMAdaptiveThresholdApplier :: insertAdaptive() :: ID="+thresholdID+
					" :: Exception occurred while inserting entry :: "+e.getMessage());
			throw e;
		} finally {
			AMConnectionPool.closePreparedStatement(insertAdaptivePS);
		}
		return;
	}

	/**
	 * An SQLException is only logged, not rethrown. In that case the cache entry is not removed,
	 * because the removal comes after execute inside the try.
	 */
	public static void deleteAdaptive(Integer thresholdID) {
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool
				.getConnection()
				.prepareStatement("DELETE FROM AM_ADAPTIVECONFIG WHERE ID=?");
			ps.setInt(1, thresholdID);
			ps.execute();
			AMCacheHandler.removeAdaptiveDetailsFromCache(thresholdID);
			AMLog.debug("AMAdaptiveThresholdApplier:"
					+ "Successfully deleted entry for adaptive threshold from AM_AdaptiveConfig which has ID ==> "
					+ thresholdID);
		} catch (SQLException e) {
			AMLog.debug("AMAdaptiveThresholdApplier:"
					+ "SQLException occurred while Deleting entry for Adaptive ID ==> "
					+ thresholdID + " ==> Error Message : " + e.getMessage());
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return;
	}

	/**
	 * The keys "thresholdID", "baseType" and "percentage" must parse as integers, or the exception
	 * is logged and rethrown. The custom-expression values are written exactly as given.
	 */
	public static void updateAdaptive(HashMap<String, String> updateInput) throws Exception {
		PreparedStatement ps = null;
		try {
			String displayName = updateInput.get("displayName");
			int thresholdID = Integer.parseInt(updateInput.get("thresholdID"));
			int baseFormulaType = Integer.parseInt(updateInput.get("baseType"));
			String baseWeek = updateInput.get("baseWeek");
			int percentage = Integer.parseInt(updateInput.get("percentage"));
			String criticalValue = updateInput.get("criticalValue");
			String warningValue = updateInput.get("warningValue");
			String infoValue = updateInput.get("infoValue");

			long suppressLimit = parseLongOrDefault(updateInput.get("suppressLimit"), SUPPRESS_LIMIT_DISABLED);
			long staticThreshold = parseLongOrDefault(updateInput.get("staticThreshold"), STATIC_THRESHOLD_DISABLED);
			validateSuppressAndStatic(suppressLimit, staticThreshold);

			// The percentile column is rewritten only for baseline rows that carry a non-blank
			// "baselinePercentile". Otherwise the shorter statement leaves the stored value as it
			// was.
			boolean updateBaselinePercentile = false;
			int baselinePercentile = BASELINE_PERCENTILE_DISABLED;
			if (baseFormulaType == ADAPTIVETYPE_BASELINE) {
				String baselinePercentileParam = updateInput.get("baselinePercentile");
				// Preserve existing value if parameter not provided
				if (baselinePercentileParam != null && !baselinePercentileParam.trim().isEmpty()) {
					baselinePercentile = parseBaselinePercentile(baselinePercentileParam, thresholdID);
					updateBaselinePercentile = true;
				}
			}

			// The two statements differ only in the BASELINEPERCENTILE placeholder, which moves
			// the ID from position 10 to position 9; the parameter binding below must follow the
			// same choice.
			String updateQuery = updateBaselinePercentile
				? "UPDATE AM_ADAPTIVECONFIG SET BASETYPE=?,BASEWEEK=?,PERCENTAGE=?,CRITICALTHRESHOLDVALUE_CE=?,WARNINGTHRESHOLDVALUE_CE=?,INFOTHRESHOLDVALUE_CE=?,SUPPRESSLIMIT=?,STATICTHRESHOLD=?,BASELINEPERCENTILE=? WHERE ID=?"
				: "UPDATE AM_ADAPTIVECONFIG SET BASETYPE=?,BASEWEEK=?,PERCENTAGE=?,CRITICALTHRESHOLDVALUE_CE=?,WARNINGTHRESHOLDVALUE_CE=?,INFOTHRESHOLDVALUE_CE=?,SUPPRESSLIMIT=?,STATICTHRESHOLD=? WHERE ID=?";
			ps = AMConnectionPool.getPreparedStatement(updateQuery);
			ps.setInt(1, baseFormulaType);
			ps.setString(2, baseWeek);
			ps.setInt(3, percentage);
			ps.setString(4, criticalValue);
			ps.setString(5, warningValue);
			ps.setString(6, infoValue);
			ps.setLong(7, suppressLimit);
			ps.setLong(8, staticThreshold);
			if (updateBaselinePercentile) {
				ps.setInt(9, baselinePercentile);
				ps.setInt(10, thresholdID);
			} else {
				ps.setInt(9, thresholdID);
			}
			AMConnectionPool.executeUpdateStmt(ps);
			// Remove then add reloads the cache from the updated row, so later evaluations use the
			// new limits.
			AMCacheHandler.removeAdaptiveDetailsFromCache(thresholdID);
			AMCacheHandler.addAdaptiveDetailsIntoCache(thresholdID);
			AMLog.debug("AMAdaptiveThresholdApplier :: updateAdaptive() :: ID=" + thresholdID +
					" :: Successfully updated adaptive entry :: critical=" + criticalValue +
					", warning=" + warningValue + ", clear=" + infoValue);
	
			// The audit entry is written only after the update and cache refresh succeed, because
			// any earlier exception skips it.
			AuditUtil au = new AuditUtil();
			au.addChangestoAudit(144, thresholdID, "am.webclient.threshold.audit.edit", new String[] {displayName}, System.currentTimeMillis());
		} catch (Exception e) {
			AMLog.debug("AMAdaptiveThresholdApplier :: updateAdaptive() :: ID=" +
					updateInput.get("thresholdID") +
					" :: Exception occurred while updating entry :: " + e.getMessage());
			throw e;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
		return;
	}

	/**
	 * Null or empty strings map to -1, so calling this with neither value turns both limits off.
	 * The cache is refreshed after the write, as in updateAdaptive.
	 */
	public static void updateSuppressAndStatic(int thresholdID, String suppressLimitStr, String staticThresholdStr) throws Exception {
		PreparedStatement ps = null;
		try {
			long suppressVal = parseLongOrDefault(suppressLimitStr, SUPPRESS_LIMIT_DISABLED);
			long staticVal = parseLongOrDefault(staticThresholdStr, STATIC_THRESHOLD_DISABLED);
			validateSuppressAndStatic(suppressVal, staticVal);

			ps = AMConnectionPool.getPreparedStatement("UPDATE AM_ADAPTIVECONFIG SET SUPPRESSLIMIT=?,STATICTHRESHOLD=? WHERE ID=?");
			ps.setLong(1, suppressVal);
			ps.setLong(2, staticVal);
			ps.setInt(3, thresholdID);
			AMConnectionPool.executeUpdateStmt(ps);
			AMCacheHandler.removeAdaptiveDetailsFromCache(thresholdID);
			AMCacheHandler.addAdaptiveDetailsIntoCache(thresholdID);
			AMLog.debug("AMAdaptiveThresholdApplier :: updateSuppressAndStatic() :: ID=" + thresholdID +
					" :: suppressLimit=" + suppressVal + " staticThreshold=" + staticVal);
		} catch (Exception e) {
			AMLog.debug("AMAdaptiveThresholdApplier :: updateSuppressAndStatic() :: ID=" + thresholdID +
					" :: Exception :: " + e.getMessage());
			throw e;
		} finally {
			AMConnectionPool.closePreparedStatement(ps);
		}
	}

	/**
	 * A value of "-1" means the condition holds a compound expression to split, and it must
	 * contain OR or AND, or the missing "joiner" entry throws. For example, condition "GT10ORLT5"
	 * gives CONDITION_1=GT, VALUE_1=10, JOINER=OR, CONDITION_2=LT, VALUE_2=5. Any other value
	 * yields a single-leg object.
	 */
	public static String formJsonString(String condition, String value)
			throws JSONException {

		String joiner = null;
		ArrayList<String> expOperator = new ArrayList<String>();
		ArrayList<String> expValues = new ArrayList<String>();
		String[] thresholdCondition = new String[2];
		String[] thresholdValue = new String[2];

		if ("-1".equals(value)) {
			HashMap<String, ArrayList<String>> splittedExpresion = getExpressions(condition);
			expOperator = splittedExpresion.get("operators");
			expValues = splittedExpresion.get("expressions");
			joiner = splittedExpresion.get("joiner").get(0);
			thresholdCondition[0] = expOperator.get(0);
			thresholdValue[0] = expValues.get(0);
			thresholdCondition[1] = expOperator.get(1);
			thresholdValue[1] = expValues.get(1);
		} else{
			thresholdCondition[0] = condition;
			thresholdValue[0] = value;
		}

		JSONObject jObj = new JSONObject();
		jObj.put("CONDITION_1", thresholdCondition[0].trim());
		jObj.put("VALUE_1", thresholdValue[0].trim());
		if (joiner != null) {
			jObj.put("JOINER", joiner);
			jObj.put("CONDITION_2", thresholdCondition[1].trim());
			jObj.put("VALUE_2", thresholdValue[1].trim());
		}

		return jObj.toString();
	}

	/**
	 * Requires a cached configuration for the ID, because a null map fails on the first get. Only
	 * BASETYPE 0 computes a value; every other base type returns 0.0, which callers treat as "no
	 * baseline".
	 */
	public static double getArchivedDataFromDB(Integer thresholdID,
			long resourceID, int attributeID, Map<String, Long> baselineFlags) throws ParseException, SQLException {
		HashMap<String, String> adaptiveDetails = new HashMap<String, String>();
		String archivedTableName = null;
		String baseWeek = null;
		int week = 0;
		int month = -1;
		int year = 0;
		double retrivedData = 0.0d;
		boolean usedPercentile = false;

		adaptiveDetails = AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);
		archivedTableName = AMAttributesCache.getArchivedTableMap(attributeID);
		
		// The stored week uses a 1-based month, which is shifted to the 0-based Calendar month
		// below. The "Previous Week" path already gets a 0-based month from Calendar.
		if (ADAPTIVETYPE_PREVIOUSWEEK.equals(adaptiveDetails.get("BASEWEEK"))) {
			ArrayList<Integer> WeekMonthYear = getPreviousWeekDetails();
			week = WeekMonthYear.get(0);
			month = WeekMonthYear.get(1);
			year = WeekMonthYear.get(2);
		}else{		// if week number is specific
			baseWeek = adaptiveDetails.get("BASEWEEK");	// Week - month - year format
			String[] baseWeekSplit = baseWeek.split(AMAdaptiveThresholdApplier.WEEKDELIMITER);
			week = Integer.parseInt(baseWeekSplit[0]);
			month = Integer.parseInt(baseWeekSplit[1])-1;
			year = Integer.parseInt(baseWeekSplit[2]);
		}
		// Start and end of the baseline week, seven days apart. The helper at 398 maps that week
		// to query times: index 0 is the hour, 1 and 2 the start and end, and 3 the day of week,
		// as the schedule keys show.
		long[] timeList = returnStartTimeForMonth(week, month, year);
		long WeekStartMillis = timeList[0];
		long WeekEndMillis = timeList[1];
		long[] timestoquery = ReportDataUtilities.getTimeForComparisonValues(WeekStartMillis, WeekEndMillis);
		Map<String, Object> schedule = new HashMap<String, Object>();
		schedule.put("ID", thresholdID);
		schedule.put("TABLENAME", archivedTableName);
		schedule.put("HOUR", timestoquery[0]);
		schedule.put("STARTTIME", timestoquery[1]);
		schedule.put("ENDTIME", timestoquery[2]);
		schedule.put("DAYOFWEEK", timestoquery[3]);
		schedule.put("ENTITY", resourceID + "_" + attributeID);
		if (ADAPTIVETYPE_BASELINE == Integer.parseInt(adaptiveDetails.get("BASETYPE"))) {
			int baselinePercentile = parseBaselinePercentile(adaptiveDetails.get("BASELINEPERCENTILE"), thresholdID);
			// The percentile path uses the target hour from the comparison times. NaN means too
			// few samples, a failed table-name check or an exception, and then the matching-hour
			// average is used instead.
			if (baselinePercentile == BASELINE_PERCENTILE_95) {
				int targetHour = (int) timestoquery[0];
				retrivedData = getPercentileArchivedData(archivedTableName, attributeID, resourceID, WeekStartMillis, targetHour);
				if (Double.isNaN(retrivedData)) {
					AMLog.info("AMAdaptiveThresholdApplier:Percentile baseline could not be computed (insufficient hourly data) for AttributeID ==>" + attributeID +
							" and ResourceID =>" + resourceID + " :: falling back to matching-hour average");
					retrivedData = getArchivedData(schedule, attributeID, resourceID);
				} else {
					usedPercentile = true;
				}
			} else {
				retrivedData = getArchivedData(schedule, attributeID, resourceID);
			}
		}
		// The flags map is optional. checkForBaselineThresholdMatches passes its own input map
		// here, so the flag ends up in the caller's map.
		if (baselineFlags != null) {
			baselineFlags.put(USED_PERCENTILE_BASELINE, usedPercentile ? 1L : 0L);
		}
		AMLog.info("AMAdaptiveThresholdApplier:ArchivedData for AttributeID ==>" + attributeID + "and ResourceID =>" + resourceID + "is======>" + retrivedData);
		return retrivedData;
	}

	/**
	 * The caller must pass a 0-based month. The stored week number is set one lower before the
	 * remaining fields are applied. The end time adds 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms to
	 * the start.
	 */
	public static long[] returnStartTimeForMonth(int week, int month, int year) {
		long[] startEndTime = new long[2];
		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.WEEK_OF_MONTH, week - 1);
		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.YEAR, year);
		cal.set(Calendar.DAY_OF_WEEK, 0);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 7);
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		startEndTime[0] = cal.getTimeInMillis();
		startEndTime[1] = startEndTime[0] + 7*24*60*60*1000l;	// +7days in milli seconds
		return startEndTime;
	}
		
	/**
	 * Returns 0.0 when the table name fails validation or no row matches, and callers read 0.0 as
	 * "no baseline". The local archivedData shadows the static field, so the shared value is left
	 * unchanged here.
	 */
	private static double getArchivedData(Map<String, Object> schedule,
			int attributeID, long resourceID) throws SQLException {
		ResultSet set = null;

		double archivedData = 0.0d;

		try {
			String archivedTableName = AMSecurityUtil.matchTableNamePattern(
					schedule.get("TABLENAME").toString());
			if (archivedTableName == null) {
				AMLog.debug("AMAdaptiveThresholdApplier :: getArchivedData() :: attributeID="
						+ attributeID + ", resourceID=" + resourceID +
						" :: archived table name failed validation :: skipping");
				return archivedData;
			}
			long starttime = (Long) schedule.get("STARTTIME");
			// The window covers 1,000,000 ms (about 16.7 minutes) ending at STARTTIME. Each row's
			// TOTAL/TOTALCOUNT is rounded to two places, and only the first returned row is used.
			// The IDs are numeric, and the table name was checked above.
			String getArchivedDataQuery = "SELECT ROUND((TOTAL*1.0/TOTALCOUNT),2) AS AVG FROM "
					+ archivedTableName
					+ " WHERE ATTRIBUTEID="
					+ attributeID
					+ " AND RESID="
					+ resourceID
					+ " AND ARCHIVEDTIME >="
					+ (starttime - 1000000l)
					+ " and ARCHIVEDTIME <=" + starttime;
			AMLog.info("getArchivedDataQuery ==>" + getArchivedDataQuery
					+ "for following resourceid and attributeid resp =>"
					+ attributeID + "  ,  " + resourceID);
			AMConnectionPool.getInstance();
			set = AMConnectionPool.executeQueryStmt(getArchivedDataQuery);
			if (set.next()) {
				archivedData = set.getDouble("AVG");
			}
		} catch (SQLException e) {
			AMLog.debug("AMAdaptiveThresholdApplier:"
					+ "Exception occurred while getting archived Data for attributeID => "
					+ attributeID + ":Error Message =>" + e.getMessage());
			throw e;
		} finally {
			AMConnectionPool.closeStatement(set);
		}
		return archivedData;
	}

	/**
	 * Collects one hourly value per day of the baseline week, from up to seven rows. If fewer than
	 * four come back, or anything fails, it returns NaN rather than throwing, so the caller can
	 * always fall back.
	 */
	private static double getPercentileArchivedData(String archivedTableName, int attributeID, long resourceID, long weekStartMillis, int targetHour) {
		PreparedStatement ps = null;
		ResultSet set = null;
		List<Float> sameHourValues = new ArrayList<Float>();
		try {
			archivedTableName = AMSecurityUtil.matchTableNamePattern(archivedTableName);
			if (archivedTableName == null) {
				AMLog.debug("AMAdaptiveThresholdApplier :: getPercentileArchivedData() :: attributeID=" + attributeID +
						", resourceID=" + resourceID + " :: archived table name failed validation :: falling back");
				return Double.NaN;
			}
			long[][] hourWindows = new long[7][2];
			StringBuilder query = new StringBuilder("SELECT ROUND((TOTAL*1.0/TOTALCOUNT),2) AS AVG FROM ")
					.append(archivedTableName)
					.append(" WHERE ATTRIBUTEID=? AND RESID=? AND DURATION=1 AND (");
			java.util.Calendar cal = java.util.Calendar.getInstance();
			// Each window is [targetHour:00, targetHour+1:00) on one of the seven days after the
			// week start. For example, targetHour 14 gives seven 14:00–15:00 ranges, which become
			// seven ORed ranges in the query.
			for (int day = 0; day < 7; day++) {
				cal.setTimeInMillis(weekStartMillis);
				// Calendar days are added and the hour is then set explicitly, so every window
				// starts at the same local clock hour.
				cal.add(java.util.Calendar.DAY_OF_YEAR, day);
				cal.set(java.util.Calendar.HOUR_OF_DAY, targetHour);
				cal.set(java.util.Calendar.MINUTE, 0);
				cal.set(java.util.Calendar.SECOND, 0);
				cal.set(java.util.Calendar.MILLISECOND, 0);
				hourWindows[day][0] = cal.getTimeInMillis();
				cal.add(java.util.Calendar.HOUR_OF_DAY, 1);
				hourWindows[day][1] = cal.getTimeInMillis();
				if (day > 0) {
					query.append(" OR ");
				}
				query.append("(ARCHIVEDTIME >= ? AND ARCHIVEDTIME < ?)");
			}
			query.append(")");
			ps = AMConnectionPool.getPreparedStatement(query.toString());
			// Placeholder order must match the query: attribute, resource, then a start and end
			// for each day, which is 2 + 14 = 16 parameters in all.
			ps.setInt(1, attributeID);
			ps.setLong(2, resourceID);
			int paramIndex = 3;
			for (int day = 0; day < 7; day++) {
				ps.setLong(paramIndex++, hourWindows[day][0]);
				ps.setLong(paramIndex++, hourWindows[day][1]);
			}
			set = AMConnectionPool.executeQuery(ps);
			while (set.next()) {
				// Values are narrowed to float because the percentile helper takes a list of
				// Float.
				sameHourValues.add((float) set.getDouble("AVG"));
			}
			if (sameHourValues.size() < PERCENTILE_MIN_SAMPLES) {
				AMLog.debug("AMAdaptiveThresholdApplier :: getPercentileArchivedData() :: attributeID=" + attributeID +
						", resourceID=" + resourceID + ", hour=" + targetHour + " :: only " + sameHourValues.size() +
						" sample(s) in baseline week (minimum " + PERCENTILE_MIN_SAMPLES + ")");
				return Double.NaN;
			}
			double percentileValue = AttributeReportUtil.get95thPercentileInterpolated(sameHourValues);
			AMLog.debug("AMAdaptiveThresholdApplier :: getPercentileArchivedData() :: attributeID=" + attributeID +
					", resourceID=" + resourceID + ", hour=" + targetHour + " :: samples=" + sameHourValues +
					" :: P95=" + percentileValue);
			return percentileValue;
		} catch (Exception e) {
			AMLog.debug("AMAdaptiveThresholdApplier :: getPercentileArchivedData() :: Exception for attributeID => " +
					attributeID + " :: " + e.getMessage());
			return Double.NaN;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
	}
	
	/**
	 * With percentage flag 1 the limit is a share of the baseline. For example, baseline 200,
	 * threshold 10 and flag 1 give a limit of 20, so GT compares against 220 and value 230
	 * matches. EQ and NE ignore the limit and compare against the baseline itself. An unknown
	 * condition returns false and leaves dataUsedForViolation unchanged.
	 */
	public static boolean checkForThresholdMatch(double valueForValidation, 
			String condition, long thresholdValue, 
													double retrivedData, int percentage) {
		double limit;
		if (percentage == ADAPTIVE_PERCENTSELECT) {
			// Percentage value
			limit = (retrivedData * thresholdValue) / 100d;
		} else {
			limit = thresholdValue;
		}
		
		String clonedCondition = condition;
		// A compound code such as "GT10ORLT5" is routed to the SECONDARY case. clonedCondition
		// keeps the original text so its groups can be extracted there.
		if (AMRegexUtil.matches("(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?)((OR|AND)(GT|LT|EQ|NE|LE|GE)([\\-\\+]{0,1}[0-9]+(.[0-9]+)?))+",condition)){
			condition = "SECONDARY";
		}
		
		switch (condition) {
		case "EQ":
			dataUsedForViolation = retrivedData;
			if(retrivedData == valueForValidation){
				return true;
			}
			break;
			
		case "NE":
			dataUsedForViolation = retrivedData;
			if(retrivedData != valueForValidation){
				return true;
			}
			break;

		case "GT":
			limit = retrivedData + limit;
			dataUsedForViolation = limit;
			if (valueForValidation > limit) {
				return true;
			}
			break;

		// LT and LE move the limit below the baseline; GT and GE move it above.
		case "LT":
			limit = retrivedData - limit;
			dataUsedForViolation = limit;
			if (valueForValidation < limit) {
				return true;
			}
			break;

		case "LE":
			limit = retrivedData - limit;
			dataUsedForViolation = limit;
			if (valueForValidation <= limit) {
				return true;
			}
			break;
			
		case "GE":
			limit = retrivedData + limit;
			dataUsedForViolation = limit;
			if (valueForValidation >= limit) {
				return true;
			}
			break;
			
		// The groups at indexes 0, 1, 4, 5 and 6 give the first operator, first threshold, joiner,
		// second operator and second threshold. Fewer than seven groups means no match.
		case "SECONDARY":
			List<String> matchingGroups = AMRegexUtil.getThresholdGroups(clonedCondition);
			if(!(matchingGroups.size() > 6)){
				return false;
			}
			String condition1 = matchingGroups.get(0);
			long threshold1 = Long.parseLong(matchingGroups.get(1));
			String conditionmatcher = matchingGroups.get(4);
			String condition2 = matchingGroups.get(5);
			long threshold2 = Long.parseLong(matchingGroups.get(6));
			
			// Each leg is checked by a recursive call with the same baseline and percentage flag,
			// and each call overwrites dataUsedForViolation with its own limit. OR stops at the
			// first leg that matches; AND needs both legs to match.
			if("OR".equalsIgnoreCase(conditionmatcher)){
				if(checkForThresholdMatch(valueForValidation, condition1, threshold1, retrivedData, percentage)){
					return true;
				}
				if(checkForThresholdMatch(valueForValidation, condition2, threshold2, retrivedData, percentage)){
					return true;
				}
			}else if("AND".equalsIgnoreCase(conditionmatcher)){
				if(checkForThresholdMatch(valueForValidation, condition1, threshold1, retrivedData, percentage)){
					if(checkForThresholdMatch(valueForValidation, condition2, threshold2, retrivedData, percentage)){
						return true;
					}
				}else{
					return false;
				}
			}
			break;
		}
		return false;
	}
	
	/**
	 * Each leg's value is either a numeric literal or the result of evaluating an expression over
	 * archived data. Every comparison passes threshold 0 and percentage 0, so the limit is the
	 * value itself; for example, GT with a leg value of 50 matches a polled value of 60.
	 */
	public static boolean doesThresholdMatchforCustomAdap(
			long valueForValidation,
			long resourceID, int attributeID, String thresholdValue) {

		List currentExps = null;
		String Attributeid = null;
		String resid = null;
		String archivedTableName = null;
		ArrayList alert = new ArrayList();
		boolean state = false;
		HashMap<String, ArrayList<String>> expmap = getExpressions(thresholdValue);
		ArrayList<String> exps = expmap.get("expressions");
		ArrayList<String> ops = expmap.get("operators");
		String joiner=null;
		// Expressions with no OR or AND have no joiner entry, so joiner stays null and the final
		// check becomes "any leg matched".
		if(expmap.containsKey("joiner")){
			joiner =expmap.get("joiner").get(0);
		}
		
		archivedData=0.0d;
		archivedTableName = AMAttributesCache.getArchivedTableMap(attributeID);
		Attributeid = String.valueOf(attributeID);
		resid = String.valueOf(resourceID);
		for (int i = 0; i < exps.size(); i++) {
			currentExps = CustomExpressionUtil.getAllExpressionsForQuery(exps.get(i).toString());
			if (Constants.isIntegerNumber(currentExps.get(0).toString())) {
				archivedData = Integer.parseInt(currentExps.get(0).toString());
			} else if (Constants.isFloat(currentExps.get(0).toString())) {
				archivedData = Double.parseDouble(currentExps.get(0)
						.toString());
			} else {
				archivedData = CustomExpressionUtil
						.returnFinalExpressionforAdaptive(currentExps, resid,
								Attributeid, archivedTableName, exps.get(i)
										.toString());
			}
			// A leg that evaluates to exactly 0.0 stops the whole evaluation with false, even
			// under an OR joiner, and the static archivedData is left at 0.
			if (archivedData == 0.0d) {
				return false;
			}
			AMLog.info("AMAdaptiveThresholdApplier:"
					+ "Archived data for expression =>" + thresholdValue
					+ " and attributeID " + attributeID + " and resourceid "
					+ resourceID + " is ->" + archivedData);
			alert.add(checkForThresholdMatch(valueForValidation, ops
					.get(i).toString(), 0, archivedData, 0));
		}
		// OR matches when any leg matched, and AND matches only when none failed. The last branch
		// covers a single leg with no joiner.
		if("OR".equals(joiner) && alert.contains(true) ){
			state =  true;
		} else if("AND".equals(joiner)){
			if( alert.contains(false) ){
				state =  false;
			} else {
				state =  true;
			}
		} else if(alert.contains(true)){
			state =  true;
		}
		return state;
	}
		
	/**
	 * The split uses plain substring tests with OR checked first, so a string containing both
	 * joiners is split only on OR. For example, "GT10ANDLT5" gives operators [GT, LT], expressions
	 * ["10", "5"] and joiner [AND]. Without a joiner the map has no "joiner" key.
	 */
	public static HashMap<String, ArrayList<String>> getExpressions(String thresholdValue) {

		HashMap<String, ArrayList<String>> map = new HashMap<String, ArrayList<String>>();
		ArrayList<String> expressions = new ArrayList<String>();
		ArrayList<String> operators = new ArrayList<String>();
		ArrayList<String> joiner = new ArrayList<String>();
		String[] expressionWithOperator = new String[2];
		String[] expressionWithOperatorArray = new String[2];
		
		if (thresholdValue.contains("OR")) {
			joiner.add("OR");
			expressionWithOperator = thresholdValue.split("OR");
			for (int i = 0; i < expressionWithOperator.length; i++) {
				expressionWithOperatorArray = getExpandOp(expressionWithOperator[i]);
				// If getExpandOp finds no operator it returns nulls, and trim then throws, so
				// every part must contain a recognised operator.
				operators.add(expressionWithOperatorArray[0].trim());
				expressions.add(expressionWithOperatorArray[1].trim());
			}
			map.put("operators", operators);
			map.put("expressions", expressions);
			map.put("joiner", joiner);
		} else if (thresholdValue.contains("AND")) {
			joiner.add("AND");
			expressionWithOperator = thresholdValue.split("AND");
			for (int i = 0; i < expressionWithOperator.length; i++) {
				expressionWithOperatorArray = getExpandOp(expressionWithOperator[i]);
				operators.add(expressionWithOperatorArray[0].trim());
				expressions.add(expressionWithOperatorArray[1].trim());
			}
			map.put("operators", operators);
			map.put("expressions", expressions);
			map.put("joiner", joiner);
		} else {
				expressionWithOperatorArray = getExpandOp(thresholdValue);
				operators.add(expressionWithOperatorArray[0].trim());
				expressions.add(expressionWithOperatorArray[1].trim());
				map.put("operators", operators);
				map.put("expressions", expressions);
		}
		return map;
	}
	
	/**
	 * Word codes are tried first, then symbol operators override them when present. The
	 * two-character symbols are checked before "<", ">" and "=", so "<=30" gives LE rather than
	 * LT. The value is the text after the first occurrence of the operator, for example "<= 30"
	 * gives LE and " 30".
	 */
	public static String[] getExpandOp(String stringExp) {
		String[] expsOP = new String[2];
		if(stringExp.contains("LE") || stringExp.contains("GE")
				|| stringExp.contains("LT") || stringExp.contains("GT")
					|| stringExp.contains("NE") || stringExp.contains("EQ")){
			expsOP = getSplittedExpression(stringExp);
		} 
		if (stringExp.contains("<=")) {
			expsOP[0] = "LE";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("<=") + 2), stringExp.length());
		} else if (stringExp.contains(">=")) {
			expsOP[0] = "GE";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf(">=") + 2), stringExp.length());
		} else if (stringExp.contains("<")) {
			expsOP[0] = "LT";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("<") + 1), stringExp.length());
		} else if (stringExp.contains(">")) {
			expsOP[0] = "GT";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf(">") + 1), stringExp.length());
		}else if (stringExp.contains("!=")) {
			expsOP[0] = "NE";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("!=") + 2), stringExp.length());
		}else if (stringExp.contains("=")) {
			expsOP[0] = "EQ";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("=")+ 1), stringExp.length());
		}
		return expsOP;
	}
	
	/**
	 * The first code found in the order LE, GE, LT, GT, NE, EQ wins, and the value is everything
	 * after its first occurrence. For example, "GE80" gives GE and "80".
	 */
	private static String[] getSplittedExpression(String stringExp){
		String[] expsOP = new String[2];
		
		if (stringExp.contains("LE")) {
			expsOP[0] = "LE";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("LE") + 2), stringExp.length());
		} else if (stringExp.contains("GE")) {
			expsOP[0] = "GE";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("GE") + 2), stringExp.length());
		} else if (stringExp.contains("LT")){
			expsOP[0] = "LT";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("LT") + 2), stringExp.length());
		} else if (stringExp.contains("GT")){
			expsOP[0] = "GT";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("GT") + 2), stringExp.length());
		} else if (stringExp.contains("NE")) {
			expsOP[0] = "NE";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("NE") + 2), stringExp.length());
		} else if (stringExp.contains("EQ")) {
			expsOP[0] = "EQ";
			expsOP[1] = (String) stringExp.subSequence((stringExp.indexOf("EQ") + 2), stringExp.length());
		}
		return expsOP;
	}
	
	/**
	 * The map must hold "thresholdID", "resourceID" and "attributeID". A missing ID or attribute
	 * fails on unboxing before the try, so that exception reaches the caller. After the try
	 * starts, any exception gives false, and the percentile flag is written back into this same
	 * map.
	 */
	public static boolean checkForBaselineThresholdMatches(HashMap<String, Long> applyThresholdDetails, long valueForValidation, String clearCondition, long clearThreshold){
		String ID = "thresholdID";
		String RESID = "resourceID";
		String ATTRID = "attributeID";

		Long resourceID = applyThresholdDetails.get(RESID);
		Integer attrID = applyThresholdDetails.get(ATTRID).intValue();
		Integer thresholdID = applyThresholdDetails.get(ID).intValue(); 

		try {
			archivedData = 0.0d;
			
			HashMap<String, String> adaptiveDetailsList = AMCacheHandler.getAdaptiveDetailsFromCache(thresholdID);
			int adaptivePercentage = Integer.parseInt(adaptiveDetailsList.get("PERCENTAGE"));
			// The baseline is also saved in the static archivedData for callers to read. A
			// baseline of 0.0 means no usable history, and then nothing is reported as a match.
			double baseline = getArchivedDataFromDB(thresholdID, resourceID, attrID, applyThresholdDetails);
			archivedData = baseline;
			if(baseline == 0.0d){
				return false;
			}
			boolean thresholdMatched = checkForThresholdMatch(valueForValidation, clearCondition, clearThreshold, baseline, adaptivePercentage);
			AMLog.info("AMAdaptiveThresholdApplier:"
					+ "Threshold configuration matched for following values ==> "
					+ "showPollData-" + valueForValidation + ", "
					+ "threshold ID-" + thresholdID + ", "
					+ "archived data-" + baseline + " and "
					+ "Threshold matched state ==>" + thresholdMatched);

			if(baseline!=0.0d){	
				if(thresholdMatched){
					return true;
				}
			}
			
		} catch(Exception e){
			AMLog.debug("AMAdaptiveThresholdApplier:Parse Exception occured while converting string to date format for thresholdID =>"+thresholdID+" : Error Message =>"+e.getMessage());
			return false;
		} 
		return false;
	}
	
	/**
	 * Returns week, month (0-based) and year for the week before today. Usually this is the
	 * current week-of-month minus one in the current month. When going back seven days crosses
	 * into the previous month, that earlier date's week and month are used instead. For example,
	 * current week 1 gives 0, and the date seven days earlier (week 4 or 5) wins.
	 */
	public static ArrayList<Integer> getPreviousWeekDetails() {
		ArrayList<Integer> WeekMonthYear = new ArrayList<Integer>();
		int week = 0;
		int month = 0;
		int year = 0;
		int weekCount;
		int weekCountAfterAdded;

		Calendar calendar = Calendar.getInstance();
		weekCount = calendar.get(Calendar.WEEK_OF_MONTH)-1;
		month = calendar.get(Calendar.MONTH);
		calendar.add(Calendar.DATE, - 7);
		weekCountAfterAdded = calendar.get(Calendar.WEEK_OF_MONTH);
		week = weekCount;
		if (weekCount < weekCountAfterAdded) {
			month = calendar.get(Calendar.MONTH);
			week = weekCountAfterAdded;
		}
		// The year comes from the date seven days back, so a shift across a year boundary picks
		// the earlier year.
		year = calendar.get(Calendar.YEAR);

		WeekMonthYear.add(week);
		WeekMonthYear.add(month);
		WeekMonthYear.add(year);
		return WeekMonthYear;
	}
	
	/**
	 * Reads the table directly, not the cache. An ID with no row, or any exception, gives an empty
	 * map, because the map is replaced only after a row is built.
	 */
	public static HashMap<String, String> getAdaptiveConfigDetails (Integer thresholdID) {
		ResultSet set = null;
		PreparedStatement ps = null;
		HashMap<String, String> detailsList = new HashMap<String, String>();
		AMLog.info("Looking for adaptive threshold details --> " + thresholdID);
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT BASETYPE,BASEWEEK,PERCENTAGE,CRITICALTHRESHOLDVALUE_CE,WARNINGTHRESHOLDVALUE_CE,INFOTHRESHOLDVALUE_CE,SUPPRESSLIMIT,STATICTHRESHOLD,BASELINEPERCENTILE FROM AM_ADAPTIVECONFIG WHERE ID=?");
			ps.setInt(1, thresholdID);
			set = ps.executeQuery();
			if (set.next()) {
				detailsList = buildAdaptiveConfigDetails(set);
			}
		} catch (Exception e) {
			AMLog.debug("AMAdaptiveThresholdApplier :: getAdaptiveConfigDetails() :: ID=" +
					thresholdID + " :: Exception while retrieving configuration details :: " + e.getMessage());
			e.printStackTrace();
			return detailsList;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return detailsList;
	}

	/**
	 * Returns a map keyed by row ID. A row that fails to build is logged and skipped, and a
	 * failure in the query itself returns the rows gathered so far.
	 */
	public static HashMap<Integer, HashMap<String, String>> getAllAdaptiveConfigDetails() {
		HashMap<Integer, HashMap<String, String>> adaptiveDetails = new HashMap<>();
		ResultSet set = null;
		PreparedStatement ps = null;
		try {
			ps = AMConnectionPool.getPreparedStatement("SELECT ID,BASETYPE,BASEWEEK,PERCENTAGE,CRITICALTHRESHOLDVALUE_CE,WARNINGTHRESHOLDVALUE_CE,INFOTHRESHOLDVALUE_CE,SUPPRESSLIMIT,STATICTHRESHOLD,BASELINEPERCENTILE FROM AM_ADAPTIVECONFIG");
			set = AMConnectionPool.executeQuery(ps);
			while (set.next()) {
				try {
					adaptiveDetails.put(set.getInt("ID"), buildAdaptiveConfigDetails(set));
				} catch (Exception e) {
					AMLog.debug("AMAdaptiveThresholdApplier :: getAllAdaptiveConfigDetails() :: " +
							"Error while building adaptive config details :: " + e.getMessage());
				}
			}
		} catch (Exception e) {
			AMLog.debug("AMAdaptiveThresholdApplier :: getAllAdaptiveConfigDetails() :: " +
					"Exception while retrieving configuration details :: " + e.getMessage());
			e.printStackTrace();
			return adaptiveDetails;
		} finally {
			AMConnectionPool.closeResultSetandPrepStmt(set, ps);
		}
		return adaptiveDetails;
	}

	/**
	 * Scalar columns are copied as strings. For BASETYPE "1", each severity's stored JSON is
	 * turned back into condition text such as ">80OR<5" under "critical", "warning" or "info",
	 * which getExpressions and getExpandOp can split again. A null JSON column makes trim throw,
	 * and that exception goes to the caller.
	 */
	private static HashMap<String, String> buildAdaptiveConfigDetails(ResultSet set) throws Exception {
		HashMap<String, String> detailsList = new HashMap<>();
		String[] severity = new String[] { "critical", "warning", "info" };
		detailsList.put("BASETYPE", set.getString("BASETYPE"));
		detailsList.put("BASEWEEK", set.getString("BASEWEEK"));
		detailsList.put("PERCENTAGE", set.getString("PERCENTAGE"));
		detailsList.put("SUPPRESSLIMIT", set.getString("SUPPRESSLIMIT"));
		detailsList.put("STATICTHRESHOLD", set.getString("STATICTHRESHOLD"));
		detailsList.put("BASELINEPERCENTILE", set.getString("BASELINEPERCENTILE"));
		String[] THRESHOLDVALUE_CE = new String[3];
		if ("1".equals(set.getString("BASETYPE"))) {
			THRESHOLDVALUE_CE[0] = set.getString("CRITICALTHRESHOLDVALUE_CE");
			THRESHOLDVALUE_CE[1] = set.getString("WARNINGTHRESHOLDVALUE_CE");
			THRESHOLDVALUE_CE[2] = set.getString("INFOTHRESHOLDVALUE_CE");
			JsonParser parser = new JsonParser();
			for (int i = 0; i < 3; i++) {
				StringBuilder thValue = new StringBuilder();
				JsonElement element = parser.parse(THRESHOLDVALUE_CE[i].trim());
				JsonObject criteriaObj = element.getAsJsonObject();
				thValue.append(getConditionOperator(criteriaObj.get("CONDITION_1").getAsString()))
						.append(criteriaObj.get("VALUE_1").getAsString().trim());
				if (criteriaObj.has("JOINER")) {
					thValue.append(criteriaObj.get("JOINER").getAsString());
				}
				if (criteriaObj.has("CONDITION_2")) {
					thValue.append(getConditionOperator(criteriaObj.get("CONDITION_2").getAsString()));
				}
				if (criteriaObj.has("VALUE_2")) {
					thValue.append(criteriaObj.get("VALUE_2").getAsString().trim());
				}
				detailsList.put(severity[i], thValue.toString());
			}
		}
		return detailsList;
	}

	/**
	 * Converts a two-letter code to its symbol, for example "LE" to "<="; any other text is
	 * returned unchanged.
	 */
	public static String getConditionOperator(String operator) {
		switch (operator) {
			case "LT": operator = "<"; break;
			case "GT": operator = ">"; break;
			case "EQ": operator = "="; break;
			case "LE": operator = "<="; break;
			case "GE": operator = ">="; break;
			case "NE": operator = "!="; break;
		}
		return operator;
	}
}
