/*
 * Writes periodic diagnostic snapshots of APM Insight state to the debug log. initialise schedules
 * two repeating jobs: a daily one that dumps the JSON data of every cached application along with
 * the license flags, and a weekly one that queries hourly data point counts per application from
 * the raw apdex tables. Both jobs load the application map from APMInsightDBUtil and build one
 * large string. They then split it into pieces of at most 49900 characters before logging, so each
 * log call gets a bounded message. Each run is stamped with the time in the machine's default
 * zone.
 */
package com.calvodex.apminsight.apm.datamgmt;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.appmanager.plugin.PluginUtil;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.simple.JSONObject;

public class APMInsightDebugLogger {
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();
  /**
   * The trailing z prints the short zone name, so logged times show which zone the server runs in.
   */
  private static final DateTimeFormatter DATE_TIME_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss z");

  public static void initialise() {
    AMLog.logAPMIDebugMsg("APMInsightDebugLogger.initialise() - initialiser started");

    LocalDateTime now = LocalDateTime.now();
    // The daily run is fixed at 02:45:00 local time, and tomorrow's slot is used once that time
    // has passed. For example, at 03:10 the delay is about 23h35m. At exactly 02:45:00.000 the
    // comparison is zero and the first run starts at once.
    LocalDateTime nextDailyRun = now.withHour(2).withMinute(45).withSecond(0).withNano(0);
    if (now.compareTo(nextDailyRun) > 0) {
      nextDailyRun = nextDailyRun.plusDays(1);
    }
    long initialDailyDelay = ChronoUnit.MILLIS.between(now, nextDailyRun);

    // The period is a fixed 86,400,000 ms, so later runs follow elapsed time rather than the
    // wall-clock hour.
    ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(APMInsightDebugLogger::logDailyData, initialDailyDelay, TimeUnit.DAYS.toMillis(1), TimeUnit.MILLISECONDS);

    // TemporalAdjusters.next always moves to a strictly later Sunday, so on a Sunday this targets
    // the following week's 15:00. The first delay therefore ranges from about 15 hours (late
    // Saturday) to about seven days and 15 hours (early Sunday).
    LocalDateTime nextSundayRun = now.with(TemporalAdjusters.next(DayOfWeek.SUNDAY)).withHour(15).withMinute(0).withSecond(0).withNano(0);
    long initialWeeklyDelay = ChronoUnit.MILLIS.between(now, nextSundayRun);

    ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(APMInsightDebugLogger::logWeeklyData, initialWeeklyDelay, TimeUnit.DAYS.toMillis(7), TimeUnit.MILLISECONDS);
  }

  /**
   * Always returns true. Exceptions are caught and printed so none escapes the scheduled task,
   * since an exception thrown from a fixed-rate task suppresses its later runs.
   */
  public static boolean logDailyData() {
    try {
      AMLog.logAPMIDebugMsg("APMInsightDebugLogger.logDailyData() - started at " + getCurrentTimeWithMachineTimezone());
      Map<Long, ApplicationInfo> appInfoCache = APMInsightDBUtil.getAllApplicationInfo();

      Map dataMap = getDataMap(appInfoCache);
      // Values in dataMap are already JSON text, so Jackson writes them as escaped strings inside
      // an outer object keyed by application key.
      String appInfoCacheStr = OBJECT_MAPPER.writeValueAsString(dataMap);
      // Long dumps become several log entries of at most 49900 characters each, logged in order.
      List<String> chunks = splitStringBySize(appInfoCacheStr, 49900);
      for (String chunk : chunks) {
        AMLog.logAPMIDebugMsg("ApplicationInfo Cache: \n " + chunk);
      }

      JSONObject licenseInfoObj = getLicenseInfo();
      AMLog.logAPMIDebugMsg("APMInsight License Information: \n " + licenseInfoObj.toJSONString());
    } catch (Exception e) {
      AMLog.logAPMIDebugMsg("APMInsightDebugLogger.logDailyData() - Exception occurred");
      e.printStackTrace();
    }
    return true;
  }

  private static JSONObject getLicenseInfo() {
    JSONObject licenseInfoObj = new JSONObject();
    FreeEditionDetails fd = FreeEditionDetails.getFreeEditionDetails();
    licenseInfoObj.put("JAVA", fd.isApmInsightJavaEnabled());
    licenseInfoObj.put("DOTNET", fd.isApmInsightDotnetEnabled());
    licenseInfoObj.put("PHP", fd.isApmInsightPHPEnabled());
    licenseInfoObj.put("NODEJS", fd.isApmInsightNodeJSEnabled());
    licenseInfoObj.put("PYTHON", fd.isApmInsightPythonEnabled());
    licenseInfoObj.put("OTEL", fd.isApmInsightOtelEnabled());
    // Adding monitors is reported as allowed only when both the data collection controller check
    // and the plugin check for APM-Insight-Instance pass.
    boolean isaddMonitorAllowed = DataCollectionControllerUtil.isallowed() && PluginUtil.isallowedForOPMPlus("APM-Insight-Instance");
    licenseInfoObj.put("isaddMonitorAllowed", isaddMonitorAllowed);
    return licenseInfoObj;
  }

  public static boolean logWeeklyData() {
    try {
      AMLog.logAPMIDebugMsg("APMInsightDebugLogger.logWeeklyData() - started at " + getCurrentTimeWithMachineTimezone());
      Map<Long, ApplicationInfo> appInfoCache = APMInsightDBUtil.getAllApplicationInfo();
      String resultStr = getHourlyDataPointCount(appInfoCache);
      List<String> chunks = splitStringBySize(resultStr, 49900);
      for (String chunk : chunks) {
        AMLog.logAPMIDebugMsg(chunk);
      }
    } catch (Exception e) {
      AMLog.logAPMIDebugMsg("APMInsightDebugLogger.logWeeklyData() - Exception occurred");
      e.printStackTrace();
    }
    return true;
  }

  /**
   * Runs one query per cached application against its raw apdex data and concatenates every
   * returned row into a single report string. An empty cache yields only the header line.
   */
  private static String getHourlyDataPointCount(Map<Long, ApplicationInfo> appInfoCache) throws Exception {
    ArrayList<Object[]> dataPoints = new ArrayList<>();
    for (Map.Entry<Long, ApplicationInfo> eachApplication : appInfoCache.entrySet()) {
      ApplicationInfo applicationInfo = eachApplication.getValue();
      long appId = applicationInfo.getApplicationId();
      PartitionContext context = new PartitionContext(appId);
      context.setDataTableType(APMDataTableType.INS_APDEX_DATA);
      context.setDataType(DataType.RAW);
      Object[] queryParams = new Object[]{null};
      String queryKey;
      // Any database other than PostgreSQL falls through to the MSSQL query text.
      if (DBQueryUtil.isPgsql()) {
        queryKey = "get.hourly.datapoints.pgsql";
      } else {
        queryKey = "get.hourly.datapoints.mssql";
      }
      APMInsightQueryConstructor qC = new APMInsightQueryConstructor(context, null);
      String queryForTable = qC.constructQuery(queryKey, context, queryParams);

      String[] tables = DefaultPartitionHandler.getTables(context);

      // Only the first partition table returned by the handler is queried, with the constructed
      // fragment inserted into the outer SQL template.
      String query = SQLQueryAPI.getSQLString(queryKey, new Object[]{tables[0], queryForTable});
      dataPoints.addAll(SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter()));

    }
    StringBuilder resultStr = new StringBuilder();
    resultStr.append("APMInsightDebugLogger.logWeeklyData() - data points as on " + getCurrentTimeWithMachineTimezone());
    for (Object[] dataPointArray : dataPoints) {
      // Each row contributes its first three columns separated by spaces, one row per line, so
      // every row needs at least three non-null columns.
      resultStr.append("\n").append(dataPointArray[0].toString()).append(" ").append(dataPointArray[1].toString()).append(" ").append(dataPointArray[2].toString());
    }
    return resultStr.toString();
  }

  public static String getCurrentTimeWithMachineTimezone() {

    // Formats the current instant in the JVM default zone, using the class-wide pattern.
    ZonedDateTime currentTime = ZonedDateTime.ofInstant(Instant.now(), ZoneId.systemDefault());

    return currentTime.format(DATE_TIME_FORMATTER);
  }

  /**
   * Maps each application key to its JSON text, so Jackson only has to serialize strings. A
   * HashMap is used, so entry order in the output is not preserved.
   */
  public static Map getDataMap(Map<Long, ApplicationInfo> appInfoCache) {
    Map<Long, String> newAppInfoCache = new HashMap<>();
    for (Map.Entry<Long, ApplicationInfo> entry : appInfoCache.entrySet()) {
      ApplicationInfo appInfo = entry.getValue();
      String dataAsJSONStringForCache = appInfo.getDataAsJSON().toString();
      newAppInfoCache.put(entry.getKey(), dataAsJSONStringForCache);
    }
    return newAppInfoCache;
  }

  /**
   * Cuts by char count. A 100,000-char string with size 49900 gives pieces of 49900, 49900 and
   * 200. A string at or under the size, including an empty one, is returned as a single piece.
   */
  private static List<String> splitStringBySize(String str, int size) {
    List<String> chunks = new ArrayList<>();
    int length = str.length();

    if(length > size) {
      for (int i = 0; i < length; i += size) {
        chunks.add(str.substring(i, Math.min(length, i + size)));
      }
    } else {
      chunks.add(str);
    }
    return chunks;
  }
}
