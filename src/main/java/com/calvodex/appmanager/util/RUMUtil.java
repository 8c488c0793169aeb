/*
 * Provides the shared helpers for real user monitoring (RUM). It stores and looks up per-monitor
 * keys and agent settings, registers and tracks RUM agents, and meters page-view usage across the
 * admin and managed servers. It also builds the browser snippet and multi-table aggregate queries,
 * and hands out IDs for the raw data tables. Class loading runs a static block that loads known
 * agent IDs, reads the retention setting, truncates the raw tables when a RUM monitor exists and
 * seeds the raw-table ID counters, so these steps finish before any method runs. Two concurrent
 * maps hold shared state: agent ID to the resource IDs waiting for that agent, and raw table name
 * to the last ID handed out. Most database helpers catch and log their exceptions and return a
 * fallback such as -1, 0, "0" or an empty collection instead of throwing.
 */
package com.calvodex.appmanager.util;

import com.adventnet.appmanager.db.AMBatchStmtExecutor;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DemoUtil;
import com.adventnet.appmanager.util.EEAPIRequest;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MonitorUtil;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Multimap;
import com.calvodex.eum.url.httpclient.HTTPResponse;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class RUMUtil {

    /**
     * Days of raw data to keep. The static block overwrites it from the global config and falls
     * back to 7 when the value is missing, non-numeric or outside 1 to 30.
     */
    public static int noOfDaysToRetainData = 7;

    /**
     * Maps each RUM agent ID to the resource IDs recorded for it since getRUMKeyNodes last drained
     * it. addAgentIdInNode and checkAndRegisterAgent create the empty entries, and
     * mapMonitorToAgent only writes mappings for agents present here.
     */
    private static ConcurrentHashMap<Long, HashSet<Integer>> rumKeyNodes = new ConcurrentHashMap<>();
    /**
     * Holds, per raw table name, the last ID handed out by getRUMRawTableUniqueId.
     * addRUMRawTableIDs seeds each table with the start of this server's range.
     */
    private static ConcurrentHashMap<String, Long> rumRawTableIDs = new ConcurrentHashMap<>();
    
    /**
     * Width of the ID block each managed server owns in the raw tables: server index 3 owns
     * 30,000,000,000 up to but not including 40,000,000,000.
     */
    public static final Long RUM_TABLE_RESOURCEID_RANGE = 10000000000L;
    
    /**
     * addRUMRawTableIDs and cleanupRUMRawTables spell these table names again as literals, so a
     * rename has to be made in all three places.
     */
    public static final String TABLE_USER_SESSION = "AM_RUM_USER_SESSION_DATA_RAW";
    public static final String TABLE_TRANSACTIONS = "AM_RUM_TRANSACTION_DATA_RAW";
    public static final String TABLE_ERRORTRACE = "AM_RUM_ERRORTRACE_DATA";
    public static final String TABLE_RESOURCE = "AM_RUM_RESOURCE_DATA";
    public static final String TABLE_AJAXCALLS = "AM_RUM_AJACXALLS_DATA";

    public static long evalUserPageViewsLimit = 1000000L;

    /**
     * Database quote character wrapped around column names such as RUMKey, ISAPMIRUM, USERID and
     * BROWSER when building SQL. It stays null until the static block sets it.
     */
    public static String sc = null;

    /**
     * Shared two-decimal format used by both calculateThroughput overloads and
     * getGeoMapColorBandStops. Values are formatted to text and parsed back to round them.
     */
    private static DecimalFormat df = null;

    /**
     * Quoted RUMKey column, used in the args-table UPDATE and in the DELETE subqueries of
     * resetPageViewsUsedQuota.
     */
    private static String rumKeyColumnName = null;
    /**
     * Cached RUM type ID that completes the AM_ARGS_ table name. getRUMTypeId reloads it when
     * empty.
     */
    private static String typeID = null;

    private static String isAPMIrumcolumnName = null;

    /**
     * The snippet only runs where window.performance timing and navigation exist. It makes
     * window.apmr a function that queues its arguments and appends an async script tag whose src
     * is s+k, the agent URL followed by the key. It also chains any existing window.onerror so
     * each uncaught error is queued as a captureException call. fetchRUMScript replaces
     * agentprotocol, agenthost, agentport and $RUMKEY.
     */
    public static final String RUM_SCRIPT = "<script type=\"text/javascript\">\n" +
            "(function(w,d,s,r,k,h,m){\n" +
            "\tif(w.performance && w.performance.timing && w.performance.navigation) {\n" +
            "\t\tw[r] = w[r] || function(){(w[r].q = w[r].q || []).push(arguments)};\n" +
            "\t\th=d.createElement('script');h.async=true;h.setAttribute('src',s+k);\n" +
            "\t\td.getElementsByTagName('head')[0].appendChild(h);\n" +
            "\t\t(m = window.onerror),(window.onerror = function (b, c, d, f, g) {\n" +
            "\t\tm && m(b, c, d, f, g),g || (g = new Error(b)),(w[r].q = w[r].q || []).push([\"captureException\",g]);})\n" +
            "\t}\n" +
            "})(window,document,'agentprotocol://agenthost:agentport/RUMScript.js?appKey=','apmr','$RUMKEY');\n" +
            "</script>\n";

    static {
        // Runs first, so each stored agent already has an empty pending set when later calls add
        // resource IDs for it.
        addAgentIdInNode();
        try {
            RUMUtil.noOfDaysToRetainData = Integer.parseInt(DBUtil.getGlobalConfigValue("am.rum.nomo.data.retention.days"));
            if (RUMUtil.noOfDaysToRetainData < 1 || RUMUtil.noOfDaysToRetainData > 30) {
                RUMUtil.noOfDaysToRetainData = 7;
            }
        } catch (Exception ex) {
            // A missing or non-numeric setting makes parseInt throw, and that also lands on the
            // default of 7.
            RUMUtil.noOfDaysToRetainData = 7;
        }
        // Truncates the raw tables when a RUM monitor exists and then seeds the ID counters, so
        // raw-table IDs restart at the range start after each class load.
        addRUMRawTableIDs();
        evalUserPageViewsLimit = 1000000L;

        // Must be loaded before the two quoted column names below are built from it.
        sc = DBQueryUtil.getSpecialCharToAppend();

        df = new DecimalFormat("0.00");

        rumKeyColumnName = RUMUtil.sc + "RUMKey" + RUMUtil.sc;
        // Loaded eagerly here; getRUMTypeId retries the lookup if this came back empty.
        typeID = Constants.getTypeId("RUM");

        isAPMIrumcolumnName = RUMUtil.sc + "ISAPMIRUM" + RUMUtil.sc;
    }

    /**
     * Returns the cached type ID and asks Constants again only while the cache is null or empty,
     * so a failed lookup at class load is retried on each call.
     */
    public static String getRUMTypeId() {
        if (StringUtils.isEmpty(typeID)) {
            typeID = Constants.getTypeId("RUM");
        }
        return typeID;
    }

    /**
     * The key is 32 random alphanumeric characters followed by the decimal resource ID, so
     * resource 10000123 gives a 40-character key. The trailing ID is what the LIKE join in
     * getPageViewDetails matches on.
     */
    public static String generateRUMKey(int resourceID) {
        AMLog.rumDebug("RUMUtil :: generateRUMKey :: Generating RUM Key for resource id :: " + resourceID);
        String randomKey = AMSecurityUtil.getAlphaNumericValue(32);
        return randomKey + resourceID;
    }

    /**
     * Writes the key into the RUMKey column of the resource's row in the RUM args table, then
     * records the resource against its agent. A failure is logged and not rethrown, so callers get
     * no signal that the key was not stored.
     */
    public static void mapRUMKeyToResource(int resourceID, String rumKey) {
        AMLog.rumDebug("RUMUtil :: mapRUMKeyToResource :: Mapping RUM Key : " + rumKey + " to resource ID : " + resourceID);
        PreparedStatement ps = null;
        try {
            String insertQuery = "UPDATE AM_ARGS_" + getRUMTypeId() + " SET " + rumKeyColumnName + "=? WHERE RESOURCEID=?";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setString(1, rumKey);
            ps.setInt(2, resourceID);
            AMConnectionPool.executeUpdateStmt(ps);
            // Runs only after the UPDATE returns, so the agent's pending set is fed only resources
            // whose key write did not throw.
            addRUMKeyNode(resourceID);
        } catch (Exception e) {
            AMLog.rumDebug("RUMUtil :: mapRUMKeyToResource :: Exception while mapping RUM Key : " + rumKey + " to resource ID: " + resourceID);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Collects what the browser snippet needs: rumKey (default "-1"), websiteURL and, when the
     * monitor has an agent, the agent host, protocol and port. A website URL starting with "https"
     * selects protocol https and the agent's SSLPORT; any other URL selects http and PORT.
     */
    public static Properties getAgentProperitesOfResource(int resourceId) {
        Properties agentProperties = new Properties();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            Properties argsValues = DBUtil.getArgColumnValue("RUM", new String[]{"rumAgent", "RUMKey", "websiteURL"}, resourceId);
            String rumAgent = argsValues.getProperty("rumAgent");
            String monitorKey = argsValues.getProperty("RUMKey", "-1");
            agentProperties.put("rumKey", monitorKey);
            // Properties rejects null values, so a missing websiteURL throws here. The catch logs
            // it, and the result holds only rumKey.
            agentProperties.put("websiteURL", argsValues.getProperty("websiteURL"));
            boolean httpsSite = argsValues.getProperty("websiteURL").startsWith("https");
            // With no agent set, host, protocol and port stay unset and fetchRUMScript keeps its
            // placeholders.
            if (StringUtils.isNotEmpty(rumAgent)) {
                ps = AMConnectionPool.getPreparedStatement("SELECT AGENTNAME,PORT,SSLPORT FROM AM_RUMAGENTDATA WHERE AGENTID=?");
                ps.setLong(1, Long.parseLong(rumAgent));
                rs = AMConnectionPool.executeQuery(ps);
                // An agent ID with no row leaves host, protocol and port unset as well.
                if (rs.next()) {
                    agentProperties.put("host", rs.getString("AGENTNAME"));
                    if (httpsSite) {
                        agentProperties.put("protocol", "https");
                        agentProperties.put("port", String.valueOf(rs.getInt("SSLPORT")));
                    } else {
                        agentProperties.put("protocol", "http");
                        agentProperties.put("port", String.valueOf(rs.getInt("PORT")));
                    }
                }
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMUtil :: getRUMKeyForResource :: Exception while getting RUM agent properties for resource :: ID :" + resourceId);
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return agentProperties;
    }

    /**
     * Gives the percentage rounded to at most two decimals without grouping: 3 of 8 gives "37.5"
     * and 1 of 3 gives "33.33". A totalUsers of zero returns "0" instead of dividing.
     */
    public static String calculatePercentage(long userexperience, long totalUsers) {
        if (totalUsers == 0)
            return "0";
        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);
        nf.setGroupingUsed(false);
        return nf.format(((float) userexperience / (float) totalUsers) * 100f);
    }

    /**
     * Gives requests per minute between two epoch-millisecond times, rounded to two decimals
     * through df; count "300" over 600,000 ms is 300/10 = 30.0. The minute count is truncated, so
     * a positive count over a span under one minute divides to infinity. That result fails to
     * parse back, so the method returns 0, as it does for a non-numeric count.
     */
    public static double calculateThroughput(String count, long startTime, long endTime) {
        try {
            long count1 = Long.parseLong(count);
            long timeDifferenceInMinutes = (endTime - startTime) / 1000 / 60;
            return Double.parseDouble(df.format(((double) count1 / (double) timeDifferenceInMinutes)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Appends one [time, value] pair to result as a two-element row.
     */
    public static void addRowData(JSONArray result, Object collectionTime, Object value) {
        JSONArray row = new JSONArray();
        row.put(collectionTime);
        row.put(value);
        result.put(row);
    }

    /**
     * Cached page-view total; -1 means not yet computed, which makes getPageViewsCount fill it on
     * a non-admin server.
     */
    private static long pageViewsCountInCache = -1;

    /**
     * On the admin server it re-sums every MAS row on each call and caches the sum. Elsewhere it
     * computes the total once through updatePageViewsCountInCache and returns the cached value
     * until that method runs again. If the admin query fails, the previous cached value, possibly
     * -1, is returned.
     */
    public static long getPageViewsCount() {
        if (EnterpriseUtil.isAdminServer()) {
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt("SELECT SUM(PAGEVIEWS) AS PAGEVIEWS FROM AM_RUM_MAS_DETAILS");
                if (rs.next()) {
                    pageViewsCountInCache = rs.getLong("PAGEVIEWS");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        } else if (pageViewsCountInCache == -1) {
            updatePageViewsCountInCache();
        }
        return pageViewsCountInCache;
    }

    /**
     * Rebuilds the cache on a non-admin server from the sum of all per-monitor counts. On a
     * managed server it also queues this server's sum for the admin server and adds the other
     * servers' total stored in AM_RUM_SERVER_DETAILS. Monitors summing to 500 and a stored total
     * of 1,200 give a cache of 1,700. A failed query leaves its part at 0, and the cache is still
     * overwritten.
     */
    public static void updatePageViewsCountInCache() {
        if (EnterpriseUtil.isAdminServer()) {
            return;
        }
        long pageViews = 0;
        long noOfMonitors = 0;
        ResultSet set = null;
        // To get page views count of this server
        try {
            // COUNT(PAGEVIEWS) counts monitor rows with a non-null count. With no rows, SUM is
            // NULL and getLong reads 0.
            set = AMConnectionPool.executeQueryStmt("SELECT COUNT(PAGEVIEWS) AS MONITORS, SUM(PAGEVIEWS) AS PAGEVIEWS FROM AM_RUM_MONITOR_DETAILS");
            if (set.next()) {
                pageViews = set.getLong("PAGEVIEWS");
                noOfMonitors = set.getLong("MONITORS");
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: updatePageViewsCountInCache() :: Failed to update page views count :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        //To update this server page views count
        if (EnterpriseUtil.isManagedServer()) {
            // The admin copy is updated only when at least one monitor row exists, so a server
            // with no monitors does not push a zero.
            if (noOfMonitors > 0) {
                // The server's MAS row is keyed by its distributed start resource ID, the same
                // value getTotalPageViewsCountFromAdminServer sends as serverId.
                String query = "UPDATE AM_RUM_MAS_DETAILS SET PAGEVIEWS=" + pageViews + " WHERE SERVERID=" + EnterpriseUtil.getDistributedStartResourceId();
                EnterpriseUtil.addUpdateQueryToFile(query);
            }
            //Get total page views count of other MAS
            ResultSet set1 = null;
            try {
                set1 = AMConnectionPool.executeQueryStmt("SELECT PAGEVIEWSCOUNT FROM AM_RUM_SERVER_DETAILS");
                if (set1.next()) {
                    // Only the first row is read; updateCountAndResetTime inserts a row only when
                    // the table is empty.
                    pageViews += set1.getLong("PAGEVIEWSCOUNT");
                }
            } catch (Exception ex) {
                AMLog.rumDebug("RUMUtil :: updatePageViewsCountInCache() :: Failed to get total page views count of other MAS :: Message :: " + ex.getMessage());
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(set1);
            }
        }
        pageViewsCountInCache = pageViews;
    }

    /**
     * Inserts the monitor key with a zero count into the two-column monitor table. A failed insert
     * is logged and not rethrown.
     */
    public static void registerMonitor(String monitorKey) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RUM_MONITOR_DETAILS VALUES(?,0)");
            ps.setString(1, monitorKey);
            AMConnectionPool.executeUpdateStmt(ps);
            AMLog.rumDebug("RUMUtil :: registerMonitor() :: RUM Monitor registered for License :: " + monitorKey);
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: registerMonitor() :: RUM Monitor License registration failed :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Adds pageViews to the stored count for the key by reading, adding and writing back. An
     * unknown key is registered with 0 first, so the UPDATE then stores just the new amount:
     * stored 40 plus 10 writes 50, while a new key writes 10.
     */
    public static void updateMonitorPageViews(String monitorAPIKey, long pageViews) {
        ResultSet rs = null;
        PreparedStatement ps1 = null;
        PreparedStatement ps2 = null;
        try {
            ps1 = AMConnectionPool.getPreparedStatement("SELECT PAGEVIEWS FROM AM_RUM_MONITOR_DETAILS WHERE MONITORAPIKEY=?");
            ps1.setString(1, monitorAPIKey);
            rs = AMConnectionPool.executeQuery(ps1);
            if (rs.next()) {
                pageViews += rs.getLong("PAGEVIEWS");
            } else {
                registerMonitor(monitorAPIKey);
            }
            ps2 = AMConnectionPool.getPreparedStatement("UPDATE AM_RUM_MONITOR_DETAILS SET PAGEVIEWS=? WHERE MONITORAPIKEY=?");
            ps2.setLong(1, pageViews);
            ps2.setString(2, monitorAPIKey);
            AMConnectionPool.executeUpdateStmt(ps2);
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: updateMonitorPageViews() :: Exception :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps1);
            AMConnectionPool.closePreparedStatement(ps2);
        }
    }

    /**
     * Creates the server-details row when the table is empty, with page-view count 0, update time
     * now, reset time at the start of this month and two null columns. It does nothing when a row
     * already exists.
     */
    public static void updateCountAndResetTime() {
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            String query = "SELECT * FROM AM_RUM_SERVER_DETAILS";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (!rs.next()) {
                query = "INSERT INTO AM_RUM_SERVER_DETAILS VALUES(?,?,?,?,?)";
                ps = AMConnectionPool.getPreparedStatement(query);
                ps.setLong(1, 0);
                ps.setLong(2, System.currentTimeMillis());
                ps.setLong(3, getMonthStartTime(false));
                ps.setString(4, null);
                ps.setString(5, null);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: updateCountAndResetTime() :: Exception :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Returns midnight on the first day of the current month in the default time zone, or of the
     * next month when nextMonth is true.
     */
    public static long getMonthStartTime(boolean nextMonth) {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.clear(Calendar.MINUTE);
        cal.clear(Calendar.SECOND);
        cal.clear(Calendar.MILLISECOND);
        cal.set(Calendar.DATE, 1);
        if (nextMonth) {
            // Calendar.add rolls months over years, so a December date with nextMonth gives
            // January 1 of the following year.
            cal.add(Calendar.MONTH, 1);
        }
        return cal.getTimeInMillis();
    }

    /**
     * Starts a new monthly quota. The admin server zeroes only MAS rows whose reset time is before
     * this month's start and stamps them with it, so later calls in the same month change nothing
     * there. A non-admin server zeroes every monitor count, queues a zeroed MAS row for itself,
     * and prunes monitor rows by key against the RUM args table and then the Mobile APM args
     * table. Both kinds of server then zero the server-details count and set its reset time.
     */
    public static void resetPageViewsUsedQuota() {
        try {
            String query;
            long monthStartTime = RUMUtil.getMonthStartTime(false);
            if (EnterpriseUtil.isAdminServer()) {
                String query1 = "UPDATE AM_RUM_MAS_DETAILS SET PAGEVIEWS=0,RESETTIME=" + monthStartTime + " WHERE RESETTIME<" + monthStartTime;
                AMConnectionPool.executeUpdateStmt(query1);
            } else {
                query = "UPDATE AM_RUM_MONITOR_DETAILS SET PAGEVIEWS=0";
                AMConnectionPool.executeUpdateStmt(query);
                query = "UPDATE AM_RUM_MAS_DETAILS SET PAGEVIEWS=0,RESETTIME=" + monthStartTime + " WHERE SERVERID=" + EnterpriseUtil.getDistributedStartResourceId();
                EnterpriseUtil.addUpdateQueryToFile(query);
                query = "DELETE FROM AM_RUM_MONITOR_DETAILS WHERE MONITORAPIKEY NOT IN (SELECT " + rumKeyColumnName + " FROM AM_ARGS_" + RUMUtil.getRUMTypeId() + ")";
                AMConnectionPool.executeUpdateStmt(query);
                query = "DELETE FROM AM_RUM_MONITOR_DETAILS WHERE MONITORAPIKEY NOT IN (SELECT " + rumKeyColumnName + " FROM AM_ARGS_" + MobileAPMUtil.getMobileAPMTypeID() + ")";
                AMConnectionPool.executeUpdateStmt(query);
            }
            // All statements share one try block, so a failure in an earlier step skips this final
            // reset.
            query = "UPDATE AM_RUM_SERVER_DETAILS SET PAGEVIEWSCOUNT=0,RESETTIME=" + monthStartTime;
            AMConnectionPool.executeUpdateStmt(query);
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: resetPageViewsUsedQuota() :: Failed to reset used quota :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
    }

    /**
     * Upper-cases in the default locale; null and "" come back unchanged.
     */
    public static String convertToUpperCase(String toConvert) {
        if (!StringUtils.isEmpty(toConvert)) {
            toConvert = toConvert.toUpperCase();
        }
        return toConvert;
    }

    /**
     * URL-decodes as UTF-8, turning both "+" and "%20" into a space. A malformed escape such as a
     * lone "%" throws, and the input is returned undecoded.
     */
    public static String decodeString(String stringToDecode) {
        try {
            return URLDecoder.decode(stringToDecode, StandardCharsets.UTF_8.name());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringToDecode;
    }

    /**
     * Treats null, "" and the literal text "null" as empty; that text is what concatenating a null
     * produces.
     */
    public static boolean isEmpty(String data) {
        if (data == null || "".equals(data) || "null".equals(data)) {
            return true;
        }
        return false;
    }

    /**
     * Returns 0.0 for the empty forms above. Any other text is parsed directly, and a non-numeric
     * value throws NumberFormatException to the caller.
     */
    public static double getStringAsDouble(String toConvert) {
        if (!RUMUtil.isEmpty(toConvert)) {
            return Double.parseDouble(toConvert);
        }
        return 0.0d;
    }

    /**
     * Periodicity "16" selects one day in milliseconds; every other value, including null, selects
     * one hour.
     */
    public static long getInterval(String periodicity) {
        if ("16".equals(periodicity)) {
            return 86400000L;
        }
        return 3600000L;
    }

    /**
     * Same per-minute rounding as the time-based overload, but the span comes from the
     * periodicity: 1,440 minutes for "16" and 60 otherwise. "3000" with "16" gives 3000/1440 ≈
     * 2.0833, returned as 2.08. A non-numeric count returns 0.
     */
    public static double calculateThroughput(String count, String periodicity) {
        try {
            long count1 = Long.parseLong(count);
            long timeDifferenceInMinutes = 60L;
            if ("16".equals(periodicity)) {
                timeDifferenceInMinutes = 60 * 24L;
            }
            return Double.parseDouble(df.format(((double) count1 / (double) timeDifferenceInMinutes)));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Reads columnName from the first row only. An empty list, a missing column, a null value
     * (which concatenation turns into "null") or stored text "null" all yield "0".
     */
    public static String getScalarData(ArrayList<HashMap> list, String columnName) {
        if (list.size() > 0) {
            HashMap map = list.get(0);
            if (map.containsKey(columnName)) {
                String value = map.get(columnName) + "";
                if (!StringUtils.isEmpty(value) && !value.equals("null")) {
                    return value;
                }
            }
        }
        return "0";
    }

    /**
     * Stores the bounds as Long objects, so callers must read them with get;
     * Properties.getProperty returns null for non-String values.
     */
    public static Properties getTimeInProperty(long startTime, long endTime) {
        Properties p = new Properties();
        p.put("STARTTIME", startTime);
        p.put("ENDTIME", endTime);
        return p;
    }

    /**
     * A missing key yields "0", but a key present with a null value yields "null" through
     * String.valueOf.
     */
    public static String getProperty(HashMap map, String key) {
        if (map.containsKey(key)) {
            return String.valueOf(map.get(key));
        }
        return "0";
    }

    /**
     * True when at least one resource of type RUM exists.
     */
    public static boolean isRUMMonitorPresent() {
        boolean monitorPresent = false;
        ArrayList<String> resType = new ArrayList<String>();
        resType.add("RUM");
        if (DBUtil.getResIdsOfGivenResTypes(resType).size() > 0) {
            monitorPresent = true;
        }
        return monitorPresent;
    }

    /**
     * The Vector created on the first line is replaced by the one DBUtil returns.
     */
    public static Vector getRUMResources() {
        Vector resources = new Vector();
        ArrayList<String> resType = new ArrayList<String>();
        resType.add("RUM");
        resources = DBUtil.getResIdsOfGivenResTypes(resType);
        return resources;
    }

    /**
     * Sums page views of every MAS except serverId. If no other rows exist, SUM is NULL and
     * getLong reads 0; -1 comes back when the query fails or serverId is not numeric, since
     * parseLong then throws into the catch.
     */
    public static long getMASPageViewsCount(String serverId) {
        ResultSet set = null;
        long pageViews = -1;
        try {
            String query = "SELECT SUM(PAGEVIEWS) AS PAGEVIEWS FROM AM_RUM_MAS_DETAILS WHERE SERVERID!=" + Long.parseLong(serverId);
            set = AMConnectionPool.executeQueryStmt(query);
            if (set.next()) {
                pageViews = set.getLong("PAGEVIEWS");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
        return pageViews;
    }

    /**
     * Runs on a managed server only when a RUM monitor exists, the admin server is reported
     * running and a sync key is set. It POSTs this server's start resource ID to the admin service
     * and stores the returned pageViewsCount with the current time in the server-details table.
     * updatePageViewsCountInCache later adds that stored value to the local sum. A non-200 reply
     * keeps count at -1, so nothing is written, and a missing or non-numeric field throws into the
     * catch.
     */
    public static void getTotalPageViewsCountFromAdminServer() {
        if (!RUMUtil.isRUMMonitorPresent()) {
            return;
        }
        if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning() && Constants.getSyncKey() != null) {
            AMLog.rumInfo("RUMUtil :: getTotalPageViewsCountFromAdminServer() :: Going to fetch page views count from admin");
            try {
                String requestUri = "/AppManager/json/ApmAdminServices/getRUMTotalPageViewsCount";
                EEAPIRequest request = new EEAPIRequest();
                request.setHost(EnterpriseUtil.getAdminServerHost());
                request.setPort(Integer.parseInt(EnterpriseUtil.getAdminServerPort()));
                request.setServerId(String.valueOf(EnterpriseUtil.getManagedServerIndex()));
                request.setSyncKey(Constants.getSyncKey());
                request.setUrl(requestUri);
                request.setMethod("POST");
                request.setFailover(true);
                request.setContentType("application/x-www-form-urlencoded");
                Multimap<String, String> formData = ArrayListMultimap.create();
                formData.put("serverId", EnterpriseUtil.getDistributedStartResourceId());
                request.setPayload(formData);
                HTTPResponse response = EnterpriseUtil.performEERequest(request);
                long count = -1L;
                if (response.getResponseCode() == 200) {
                    JSONObject json = new JSONObject(response.getResponse());
                    count = json.getLong("pageViewsCount");
                }
                if (count != -1) {
                    // The UPDATE has no WHERE clause, so it writes every server-details row.
                    String updateQuery = "UPDATE AM_RUM_SERVER_DETAILS SET PAGEVIEWSCOUNT=" + count + ",UPDATETIME=" + System.currentTimeMillis();
                    AMConnectionPool.executeUpdateStmt(updateQuery);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                AMLog.rumDebug("RUMUtil :: getTotalPageViewsCountFromAdminServer() :: Error in getting page views count value from admin server :: Message :: " + ex.getMessage());
            }
        }
    }

    /**
     * Looks up the agent by the agentName parameter and returns its ID, or -1 when nothing was
     * registered or the lookup failed. With updateAgent true, a new agent is inserted and a known
     * one fully updated. With updateAgent false, a new name is not inserted and returns -1, while
     * a known agent only has its status and update time refreshed.
     */
    public static int checkAndRegisterAgent(HttpServletRequest request, boolean updateAgent) {
        int id = -1;
        ResultSet set = null;
        PreparedStatement stmt = null;
        try {
            String agentName = request.getParameter("agentName");
            String query = "SELECT AGENTID FROM AM_RUMAGENTDATA WHERE AGENTNAME=?";
            stmt = AMConnectionPool.getPreparedStatement(query);
            stmt.setString(1, agentName);
            set = AMConnectionPool.executeQuery(stmt);
            PreparedStatement ps = null;
            try {
                String agentIp = agentName;
                String agentPort = "7070";
                String agentSSLPort = "7443";
                String agentProtocol = "http";
                int geoAPIEnabled = 0;
                if (updateAgent) {
                    // IP defaults to the agent name and the ports to 7070 and 7443. A request
                    // value replaces them only when present, and for ports only when
                    // Constants.isIntegerNumber accepts it.
                    agentIp = StringUtils.isNotEmpty(request.getParameter("agentIP")) ? request.getParameter("agentIP") : agentIp;
                    agentPort = Constants.isIntegerNumber(request.getParameter("agentPort")) ? request.getParameter("agentPort") : agentPort;
                    agentSSLPort = Constants.isIntegerNumber(request.getParameter("agentSSLPort")) ? request.getParameter("agentSSLPort") : agentSSLPort;
                    // Protocol and the geo flag are taken from the request as sent, with no
                    // default applied.
                    agentProtocol = request.getParameter("agentProtocol");
                    // Boolean.parseBoolean ignores case, so only "true" in any casing sets the
                    // flag to 1.
                    geoAPIEnabled = Boolean.parseBoolean(request.getParameter("geoAPIEnabled")) ? 1 : 0;
                }
                if (!set.next()) {
                    //Add ID
                    id = WEBAgentUtil.getMaxAgentID("maxOfRUMAgentId", "AM_RUMAGENTDATA");
                    if (id != -1 && updateAgent) {
                        long creationTime = System.currentTimeMillis();
                        query = "INSERT INTO AM_RUMAGENTDATA (AGENTID,AGENTNAME,AGENTIP,PORT,AGENTVERSION,DISPLAYNAME,CREATIONTIME,LASTUPDATEDTIME,STATUS,AGENTPROTOCOL,GEOAPIUSED,SSLPORT) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setInt(1, id);
                        ps.setString(2, agentName);
                        ps.setString(3, agentIp);
                        ps.setInt(4, Integer.parseInt(agentPort));
                        ps.setString(5, request.getParameter("version"));
                        ps.setString(6, agentName);
                        ps.setLong(7, creationTime);
                        ps.setLong(8, creationTime);
                        ps.setInt(9, 0);
                        ps.setString(10, agentProtocol);
                        ps.setInt(11, geoAPIEnabled);
                        ps.setInt(12, Integer.parseInt(agentSSLPort));
                        // Empty pending sets are created here in both this class and
                        // MobileAPMUtil, so mapMonitorToAgent and addRUMKeyNode accept the new
                        // agent at once.
                        RUMUtil.rumKeyNodes.put((long) id, new HashSet<Integer>());
                        MobileAPMUtil.updateMobileKeyNodes(id, new HashSet<Integer>());
                        AMConnectionPool.executeUpdateStmt(ps);
                        // Stores the new ID under maxOfRUMAgentId, the same key passed to
                        // getMaxAgentID above.
                        DBUtil.insertOrUpdateGlobalConfigValue("maxOfRUMAgentId", String.valueOf(id));
                    } else {
                        id = -1;
                    }
                } else {
                    id = set.getInt(1);
                    if (updateAgent) {
                        query = "UPDATE AM_RUMAGENTDATA SET AGENTIP=?,AGENTVERSION=?,LASTUPDATEDTIME=?,STATUS=?,PORT=?,AGENTPROTOCOL=?,GEOAPIUSED=?,SSLPORT=? WHERE AGENTID=?";
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setString(1, agentIp);
                        ps.setString(2, request.getParameter("version"));
                        ps.setLong(3, System.currentTimeMillis());
                        // Status 0 is what checkRUMAgentStatus treats as running; the insert above
                        // writes 0 as well.
                        ps.setInt(4, 0);
                        ps.setInt(5, Integer.parseInt(agentPort));
                        ps.setString(6, agentProtocol);
                        ps.setInt(7, geoAPIEnabled);
                        ps.setInt(8, Integer.parseInt(agentSSLPort));
                        ps.setInt(9, id);
                        AMConnectionPool.executeUpdateStmt(ps);
                        if (EnterpriseUtil.isManagedServer()) {
                            // Values follow the placeholder order of the UPDATE above, except that
                            // the replicated statement carries -1 in place of the local
                            // LASTUPDATEDTIME. dataType gives each value's type.
                            String[] params = {agentIp, request.getParameter("version"), "-1", String.valueOf(0), agentPort, agentProtocol, String.valueOf(geoAPIEnabled), agentSSLPort, String.valueOf(id)};
                            String[] dataType = {"string", "string", "long", "int", "int", "string", "int", "int", "int"};
                            EnterpriseUtil.addUpdateQueryToFile(query, params, dataType);
                        }
                    } else {
                        // This branch takes the ID from the agentId request parameter instead of
                        // the row found by name. If that parameter is missing or non-numeric,
                        // parseInt throws, the inner catch logs it, and the ID found by name is
                        // returned.
                        id = Integer.parseInt(request.getParameter("agentId"));
                        query = "UPDATE AM_RUMAGENTDATA SET STATUS=?,LASTUPDATEDTIME=? WHERE AGENTID=?";
                        ps = AMConnectionPool.getPreparedStatement(query);
                        ps.setInt(1, 0);
                        ps.setLong(2, System.currentTimeMillis());
                        ps.setInt(3, id);
                        AMConnectionPool.executeUpdateStmt(ps);
                        if (EnterpriseUtil.isManagedServer()) {
                            String[] params = {String.valueOf(0), String.valueOf(System.currentTimeMillis()), String.valueOf(id)};
                            String[] dataType = {"int", "long", "int"};
                            EnterpriseUtil.addUpdateQueryToFile(query, params, dataType);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The inner finally closes the write statement; the outer finally closes the
                // lookup statement and its result set.
                AMConnectionPool.closePreparedStatement(ps);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(set, stmt);
        }
        return id;
    }

    /**
     * Registers every MAS whose ALLOTED_GLOBAL_RANGE has no row yet in AM_RUM_MAS_DETAILS, so
     * repeated runs add only servers not seen before.
     */
    public static void checkAndRegisterMASForRUMLicensing() {
        ResultSet rs = null;
        try {
            String query = "SELECT SERVERNAME, ALLOTED_GLOBAL_RANGE FROM AM_MAS_SERVER WHERE ALLOTED_GLOBAL_RANGE NOT IN (SELECT SERVERID FROM AM_RUM_MAS_DETAILS)";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                registerMASForRUMLicensing(rs.getString("ALLOTED_GLOBAL_RANGE"), rs.getString("SERVERNAME"));
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMUtil :: checkAndRegisterMASForRUMLicensing() :: Failed! :: Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Inserts the MAS with zero page views, this month's start as reset time and two null columns.
     * A non-numeric serverid or a failed insert is only logged.
     */
    public static void registerMASForRUMLicensing(String serverid, String servername) {
        AMLog.rumDebug("RUMUtil :: registerMASForRUMLicensing() :: Going to register MAS :: " + serverid + " :: Name :: " + servername);
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("INSERT INTO AM_RUM_MAS_DETAILS VALUES(?,?,?,?,?)");
            ps.setLong(1, Long.parseLong(serverid));
            ps.setLong(2, 0L);
            ps.setLong(3, RUMUtil.getMonthStartTime(false));
            ps.setString(4, null);
            ps.setString(5, null);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: registerMASForRUMLicensing() :: Failed! :: Message :: " + ex.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Truncates an epoch-millisecond time to local midnight of the same day, so 14:35:20.500
     * becomes 00:00:00.000.
     */
    public static long getDayStartTime(long startTime) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startTime);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        Date date = calendar.getTime();
        startTime = date.getTime();
        return startTime;
    }

    /**
     * Builds rows for a page-view table. On the admin server each row is [server link, or the
     * server ID with a Deleted label, then the formatted count]. Elsewhere each row is [monitor
     * name, or its key with a Deleted label, then a type label, then the formatted count]. Counts
     * use the default-locale format with grouping, so 1234567 becomes "1,234,567" in an English
     * locale, and the HTML attributes use backslash-escaped quotes.
     */
    public static JSONArray getPageViewDetails() {
        ResultSet rs = null;
        NumberFormat nf = NumberFormat.getInstance();
        JSONArray pageViewsList = new JSONArray();
        Properties masProperties = new Properties();
        if (EnterpriseUtil.isAdminServer()) {
            try {
                String query = "SELECT SERVERID,PAGEVIEWS FROM AM_RUM_MAS_DETAILS";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    long masID = rs.getLong("SERVERID");
                    long masPageViews = rs.getLong("PAGEVIEWS");
                    String pageViews_Formatted = nf.format(masPageViews);
                    pageViews_Formatted.replaceAll(",", "\\,");
                    String dispName = Long.toString(masID) + " <span style=\\\"color:red;font-weight:bold;\\\"> (Deleted)</span>";
                    // Null properties mean the server is no longer known, leaving the Deleted
                    // label with the bare ID.
                    masProperties = EnterpriseUtil.getManagedServerProperties(Long.toString(masID));
                    if (masProperties != null) {
                        String masName = masProperties.getProperty("DISPLAYNAME");
                        String host = masProperties.getProperty("HOST");
                        String port = masProperties.getProperty("SSLPORT");
                        String url = "https://" + host + ":" + port;
                        if (DemoUtil.isDemoSetup()) {
                            // In a demo setup the link comes from a global config key built from
                            // the server ID divided by 10,000,000, instead of from host and SSL
                            // port.
                            url = "https://" + DBUtil.getGlobalConfigValueFromCache("am.ee.demo.url.mas." + (masID / 10000000L));
                        }
                        dispName = "<a style=\\\"color:blue;text-decoration: underline;\\\" href=\\\"" + url + "/common/serverinfo.do?pageViews=true\\\" target=\\\"_blank\\\">" + masName + "</a>";
                    }
                    JSONArray row = new JSONArray();
                    row.put(dispName);
                    row.put(pageViews_Formatted);
                    pageViewsList.put(row);
                }
            } catch (Exception e) {
                AMLog.rumDebug("RUMUtil  ::  getPageViewDetails()  ::  Error while getting pageviews data  ::  " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        } else {
            try {
                // Each monitor key is joined to the managed object whose RESOURCEID it ends with,
                // matching how generateRUMKey appends the ID. The LEFT JOIN returns a null name
                // and type for keys with no RUM or MobileAPM object.
                String query = "SELECT RM.MONITORAPIKEY,RM.PAGEVIEWS,MO.TYPE,MO.DISPLAYNAME FROM AM_RUM_MONITOR_DETAILS AS RM LEFT JOIN AM_ManagedObject AS MO ON MONITORAPIKEY LIKE CONCAT('%',RESOURCEID) AND MO.TYPE IN ('RUM','MobileAPM')";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    // The key and the display name are HTML-encoded before they are placed in
                    // markup.
                    String rumKey = AMSecurityUtil.encodeHTML(rs.getString("MONITORAPIKEY"));
                    Long pageViews = rs.getLong("PAGEVIEWS");
                    String pageViews_Formatted = nf.format(pageViews);
                    pageViews_Formatted.replaceAll(",", "\\,");
                    JSONArray row = new JSONArray();
                    String displayName = rs.getString("DISPLAYNAME");
                    if (displayName == null) {
                        displayName = rumKey + " <span style=\\\"color:red;font-weight:bold;\\\"> (Deleted)</span>";
                    } else {
                        displayName = AMSecurityUtil.encodeHTML(displayName);
                    }
                    row.put(displayName);
                    String type = rs.getString("TYPE");
                    // A null type means no object matched; RUM and other matched types get
                    // localized labels.
                    if (type == null) {
                        type = "-";
                    } else if ("RUM".equalsIgnoreCase(type)) {
                        type = FormatUtil.getString("Real User Monitor");
                    } else {
                        type = FormatUtil.getString("am.webclient.mobile.apm.monitor");
                    }
                    row.put(type);
                    row.put(pageViews_Formatted);
                    pageViewsList.put(row);
                }
            } catch (Exception e) {
                AMLog.rumDebug("RUMUtil  ::  getPageViewDetails()  ::  Error while getting pageviews data  ::  " + e.getMessage());
                e.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        return pageViewsList;
    }

    /**
     * Called from the static block. It gives every stored agent an empty pending set here and in
     * MobileAPMUtil, so mapMonitorToAgent accepts those agents.
     */
    private static void addAgentIdInNode() {
        ResultSet set = null;
        try {
            set = AMConnectionPool.executeQueryStmt("SELECT AGENTID FROM AM_RUMAGENTDATA");
            while (set.next()) {
                RUMUtil.rumKeyNodes.put(set.getLong("AGENTID"), new HashSet<Integer>());
                MobileAPMUtil.updateMobileKeyNodes(set.getLong("AGENTID"), new HashSet<Integer>());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(set);
        }
    }

    /**
     * Finds the monitor's agent from its args and adds the resource ID to that agent's pending
     * set, creating the set if needed. Monitors whose agent ID is not positive are skipped.
     */
    public static void addRUMKeyNode(int resourceId) {
        long agentId = RUMUtil.getRUMAgentId(resourceId);
        if (agentId > 0) {
            if (!RUMUtil.rumKeyNodes.containsKey(agentId)) {
                RUMUtil.rumKeyNodes.put(agentId, new HashSet<Integer>());
            }
            HashSet<Integer> set = rumKeyNodes.get(agentId);
            set.add(resourceId);
        }
    }

    /**
     * Returns the agent's pending resource IDs and replaces them with a fresh empty set, so each
     * recorded ID is handed out once. An agent with no entry returns null and gets an empty set
     * from then on.
     */
    public static HashSet<Integer> getRUMKeyNodes(long agentId) {
        HashSet<Integer> toUpdate = RUMUtil.rumKeyNodes.get(agentId);
        RUMUtil.rumKeyNodes.put(agentId, new HashSet<Integer>());
        return toUpdate;
    }

    /**
     * Runs the given query and maps each row's agent name (second column) to its ID (first
     * column), after a leading placeholder entry whose key is a text key mapped to "-1". On the
     * admin server the rows are ignored and only the placeholder remains. On other servers an
     * empty result swaps the placeholder for "No Agents" mapped to "-1". Two agents with the same
     * name keep only the later ID.
     */
    public static LinkedHashMap getRUMAgentsListAsLinkedHashMap(String queryToExecute) {
        LinkedHashMap rumAgentMap = new LinkedHashMap();
        try {
            ArrayList<ArrayList> results = DBUtil.getRows(queryToExecute);
            rumAgentMap.put("am.webclient.rbm.selectagent.text", "-1");
            if (!EnterpriseUtil.isAdminServer()) {
                for (int i = 0; i < results.size(); i++) {
                    ArrayList row = results.get(i);
                    int agentId = Integer.parseInt((String) row.get(0));
                    String agentName = (String) row.get(1);
                    rumAgentMap.put(agentName, String.valueOf(agentId));
                }
                if (rumAgentMap.size() == 1) {
                    rumAgentMap.remove("am.webclient.rbm.selectagent.text");
                    rumAgentMap.put("No Agents", "-1");
                }
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: getRUMAgentsListAsLinkedHashMap() :: Exception while getting RUM Agent list :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
        return rumAgentMap;
    }

    /**
     * Checks only the first row returned: true when its AGENTID is positive, false for an empty
     * table or a query error.
     */
    public static boolean isAgentMapped() {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT AGENTID FROM AM_RUMAGENTDATA");
            if (rs.next()) {
                if (rs.getLong("AGENTID") > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: isAgentMapped() :: Exception while checking agent mapping status :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return false;
    }

    /**
     * Inserts the resource-to-agent row only for agents present in the in-memory map. An unknown
     * or non-numeric agentId writes nothing.
     */
    public static void mapMonitorToAgent(int resourceid, String agentId) {
        PreparedStatement ps = null;
        try {
            long id = Long.parseLong(agentId);
            if (RUMUtil.rumKeyNodes.containsKey(id)) {
                ps = AMConnectionPool.getPreparedStatement("INSERT INTO RUMAGENT_MONITOR_MAPPER VALUES (?,?)");
                ps.setLong(1, resourceid);
                ps.setLong(2, id);
                AMConnectionPool.executeUpdateStmt(ps);
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMUtil :: mapMonitorToAgent() :: Exception while mapping monitor to agent :: Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Counts, per agent, the mapped resources whose managed object has type RUM; agents with none
     * are absent from the map.
     */
    public static HashMap<Long, Integer> getRUMAgentMonitorMapping() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        HashMap<Long, Integer> agentMonitorMap = new HashMap<Long, Integer>();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT rm.AGENTID, COUNT(rm.RESOURCEID) AS COUNT FROM RUMAGENT_MONITOR_MAPPER rm JOIN AM_ManagedObject mo ON rm.RESOURCEID=mo.RESOURCEID WHERE mo.TYPE='RUM' GROUP BY rm.AGENTID");
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                agentMonitorMap.put(rs.getLong("AGENTID"), rs.getInt("COUNT"));
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMUtil :: getRUMAgentMonitorMapping() :: Exception while getting monitor count :: Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return agentMonitorMap;
    }

    /**
     * Finds the agent through the RUM args for type RUM and through MobileAPMUtil for any other
     * type, then reads its GEOAPIUSED flag. It returns true only when the stored value is 1; no
     * agent, an unknown agent or a query error give false.
     */
    public static boolean checkIfGeoLocationAPIEnabled(int resourceid, String type) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        int geoAPIEnabled = 0;
        try {
            long agentId = -1;
            if ("RUM".equalsIgnoreCase(type)) {
                agentId = RUMUtil.getRUMAgentId(resourceid);
            } else {
                agentId = MobileAPMUtil.getRUMAgentIdForMobileAPM(resourceid);
            }
            if (agentId > 0) {
                ps = AMConnectionPool.getPreparedStatement("SELECT GEOAPIUSED FROM AM_RUMAGENTDATA WHERE AGENTID=?");
                ps.setLong(1, agentId);
                rs = AMConnectionPool.executeQuery(ps);
                if (rs.next()) {
                    geoAPIEnabled = rs.getInt("GEOAPIUSED");
                }
            }
        } catch (Exception e) {
            AMLog.rumDebug("RUMUtil :: checkIfGeoLocationAPIEnabled() :: Exception while checking geo location API details :: Message :: " + e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return geoAPIEnabled == 1;
    }

    /**
     * Reads the rumAgent args column; a missing or non-numeric value gives -1.
     */
    private static long getRUMAgentId(long resourceId) {
        Properties argsValues = DBUtil.getArgColumnValue("RUM", new String[]{"rumAgent"}, resourceId);
        long agentId = -1;
        try {
            agentId = Long.parseLong(argsValues.getProperty("rumAgent"));
        } catch (Exception ex) {
            agentId = -1;
        }
        return agentId;
    }

    /**
     * True only for a positive agent ID.
     */
    public static boolean checkIfAgentMapped(long resourceId) {
        return RUMUtil.getRUMAgentId(resourceId) > 0;
    }

    /**
     * Week of year for the current time in the default locale. That locale's first-day and
     * minimal-days rules decide the number, so a late-December date can report week 1. Clearing
     * minutes and seconds does not change the week.
     */
    public static int getCurrentWeekNumber() {
        int week = 1;
        try {
            Date date = new Date();
            Calendar cldr = Calendar.getInstance();
            cldr.setTime(date);
            cldr.set(Calendar.SECOND,0);
            cldr.set(Calendar.MILLISECOND,0);
            cldr.set(Calendar.MINUTE,0);
            week = cldr.get(Calendar.WEEK_OF_YEAR);
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: getCurrentWeekNumber() :: Exception while getting current week number :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        }
        return week;
    }

    /**
     * Adds processedCount to the current week's entry in the JSON text of REQUESTPROCESSEDDATA, so
     * {"week 5":100} plus 20 in week 5 stores {"week 5":120}. The result is written locally and
     * queued for this server's MAS row. Nothing happens when the server-details row is absent.
     * synchronized keeps two callers in this JVM from reading the same old value.
     */
    public synchronized static void addWeeklyRequestProcessedCount(long processedCount) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT REQUESTPROCESSEDDATA FROM AM_RUM_SERVER_DETAILS");
            if (rs.next()) {
                String weeklyData = rs.getString("REQUESTPROCESSEDDATA");
                if (StringUtils.isEmpty(weeklyData)) {
                    weeklyData = "{}";
                }
                JSONObject weeklyDataObj = new JSONObject(weeklyData);
                long noOfWeeks = weeklyDataObj.length();
                int currentWeek = getCurrentWeekNumber();
                // More stored keys than the current week number is taken as a wrap of the week
                // count. The object is rebuilt with zeros for weeks 1 through the current week, so
                // 52 stored weeks read in week 2 leave only "week 1" and "week 2" at 0.
                if (noOfWeeks > currentWeek) {
                    weeklyDataObj = new JSONObject();
                    for (int week = 1; week <= currentWeek; week++) {
                        weeklyDataObj.put("week " + week, 0);
                    }
                }
                long weeklyConsumption = 0;
                try {
                    // A week not yet present throws JSONException, caught here, so counting starts
                    // from 0.
                    weeklyConsumption = weeklyDataObj.getLong("week " + currentWeek);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                weeklyDataObj.put("week " + currentWeek, weeklyConsumption + processedCount);
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_RUM_SERVER_DETAILS SET REQUESTPROCESSEDDATA=?");
                ps.setString(1, weeklyDataObj.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                // The JSON text is placed between single quotes in the queued statement for the
                // server's MAS row.
                EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_RUM_MAS_DETAILS SET REQUESTPROCESSEDDATA='" + weeklyDataObj.toString() + "' WHERE SERVERID=" + EnterpriseUtil.getDistributedStartResourceId());
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: addWeeklyRequestProcessedCount() :: Exception while adding processed count :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Same weekly bookkeeping as addWeeklyRequestProcessedCount, applied to REQUESTDROPPEDDATA and
     * the drop count. Both methods lock on the class, so they also exclude each other.
     */
    public synchronized static void addWeeklyDataDropCount(long dropCount) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt("SELECT REQUESTDROPPEDDATA FROM AM_RUM_SERVER_DETAILS");
            if (rs.next()) {
                String weeklyData = rs.getString("REQUESTDROPPEDDATA");
                if (StringUtils.isEmpty(weeklyData)) {
                    weeklyData = "{}";
                }
                JSONObject weeklyDataObj = new JSONObject(weeklyData);
                long noOfWeeks = weeklyDataObj.length();
                int currentWeek = getCurrentWeekNumber();
                if (noOfWeeks > currentWeek) {
                    weeklyDataObj = new JSONObject();
                    for (int week = 1; week <= currentWeek; week++) {
                        weeklyDataObj.put("week " + week, 0);
                    }
                }
                long weeklyConsumption = 0;
                try {
                    weeklyConsumption = weeklyDataObj.getLong("week " + currentWeek);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                weeklyDataObj.put("week " + currentWeek, weeklyConsumption + dropCount);
                ps = AMConnectionPool.getPreparedStatement("UPDATE AM_RUM_SERVER_DETAILS SET REQUESTDROPPEDDATA=?");
                ps.setString(1, weeklyDataObj.toString());
                AMConnectionPool.executeUpdateStmt(ps);
                EnterpriseUtil.addUpdateQueryToFile("UPDATE AM_RUM_MAS_DETAILS SET REQUESTDROPPEDDATA='" + weeklyDataObj.toString() + "' WHERE SERVERID=" + EnterpriseUtil.getDistributedStartResourceId());
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: addWeeklyDataDropCount() :: Exception while adding drop count :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    /**
     * Returns true, meaning down, unless the agent's STATUS is 0; an unknown agent or a query
     * error also count as down.
     */
    public static boolean checkRUMAgentStatus(long agentId) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        boolean agentDown = true;
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT STATUS FROM AM_RUMAGENTDATA WHERE AGENTID=?");
            ps.setLong(1, agentId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                if (0 == rs.getInt("STATUS")) {
                    agentDown = false;
                }
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: checkRUMAgentStatus :: Exception while checking agent status :: Message :: " + ex.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return agentDown;
    }

    /**
     * Removes every agent-mapping row of the resource; errors are only logged.
     */
    public static void deleteAgentToMonitorMapping(long resid) {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement("DELETE FROM RUMAGENT_MONITOR_MAPPER WHERE RESOURCEID=?");
            ps.setLong(1, resid);
            AMConnectionPool.executeUpdateStmt(ps);
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: deleteAgentToMonitorMapping :: Exception while deleting entry from agent to monitor mapper table :: Resource id :: " + resid + " :: Message :: " + ex.getMessage());
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Reset time from the server-details row, or -1 when there is no row or the query fails.
     */
    public static long getLastResetTime() {
        long resetTime = -1;
        ResultSet rs = null;
        try {
            String query = "SELECT RESETTIME FROM AM_RUM_SERVER_DETAILS";
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                resetTime = rs.getLong("RESETTIME");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return resetTime;
    }

    /**
     * Returns two origins per agent, so name rum1 with ports 7070 and 7443 gives the http origin
     * on 7070 and the https origin on 7443. A null port column reads as 0.
     */
    public static List<String> getRUMAgentDomains() {
        List<String> domainList = new ArrayList<String>();
        StringBuilder query = new StringBuilder();
        query.append("SELECT AGENTNAME, PORT, SSLPORT FROM AM_RUMAGENTDATA");
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query.toString());
            rs = AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                String agentName = rs.getString("AGENTNAME");
                int port = rs.getInt("PORT");
                int sslPort = rs.getInt("SSLPORT");
                String httpDomain = "http://" + agentName + ":" + port;
                String httpsDomain = "https://" + agentName + ":" + sslPort;
                domainList.add(httpDomain);
                domainList.add(httpsDomain);
            }
        } catch (Exception ex) {
            AMLog.rumDebug("RUMMonitorDAO :: getRUMAgentDomains() :: Exception occurred while getting the agent domains :: Message :: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return domainList;
    }

    /**
     * Counts user IDs, or distinct user IDs when isUnique, in the user-session tables that cover
     * the window, with both bounds exclusive, and returns the total under "count". DISTINCT
     * applies within each table before the outer SUM adds the per-table counts. No matching tables
     * give 0 at once; a failed query leaves "count" absent.
     */
    public static Map getUsersCount(long resourceId, boolean isUnique, long startTime, long endTime) {
        String query;
        ResultSet resultSet = null;
        Map totalUsers = new HashMap();
        String USERID = RUMUtil.sc + "USERID" + RUMUtil.sc;
        long count = 0;
        ArrayList tableList = getTableToFetchData("USERSESSION", startTime, endTime);
        if ((tableList != null) && (!tableList.isEmpty())) {
            String columns = " COUNT(" + USERID + ") AS COUNT ";
            String whereCondition = " WHERE RESOURCEID=" + resourceId + " AND COLLECTIONTIME<" + endTime + " AND COLLECTIONTIME>" + startTime;
            if (isUnique) {
                columns = " COUNT(DISTINCT " + USERID + ") AS COUNT ";
            }
            query = getCompleteQuery(tableList, columns, whereCondition);
            // Two tables give: SELECT sum(COUNT) as COUNT from (SELECT COUNT(...) FROM t1 WHERE
            // ... UNION ALL SELECT COUNT(...) FROM t2 WHERE ...) AS RESULT.
            query = "SELECT sum(COUNT) as COUNT from (" + query + ") AS RESULT";
            AMLog.rumInfo("[ApplicationDashboardUtil] :: getRUMMonitorUsersCount() :: Query to get Total Users within given time period :: " + query);
        } else {
            totalUsers.put("count", 0);
            return totalUsers;
        }
        try {
            resultSet = AMConnectionPool.executeQueryStmt(query);
            if (resultSet.next()) {
                count = resultSet.getLong("COUNT");
            }
            totalUsers.put("count", count);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(resultSet);
        }
        return totalUsers;
    }

    /**
     * Groups JS-error rows by browser in each table, re-sums per browser across tables and keeps
     * the browser with the highest total; on a tie the first row read wins. No tables give an
     * empty map, and no error rows give browser_name "" with count 0.
     */
    public static Map getBrowserWithMostError(long resourceId, long startTime, long endTime) {
        ResultSet resultSet = null;
        Map browserWithMostError = new HashMap();
        String BROWSER = RUMUtil.sc + "BROWSER" + RUMUtil.sc;
        ArrayList tableList = getTableToFetchData("JSERRORS", startTime, endTime);
        if ((tableList != null) && (!tableList.isEmpty())) {
            String columns = BROWSER + ",COUNT(*) AS COUNT ";
            // GROUP BY rides on the WHERE text, so each per-table SELECT is grouped before UNION
            // ALL and the outer query groups again.
            String whereCondition = " WHERE RESOURCEID=" + resourceId + " AND COLLECTIONTIME<" + endTime + " and COLLECTIONTIME>" + startTime + " GROUP BY " + BROWSER;
            String query = getCompleteQuery(tableList, columns, whereCondition);
            query = "SELECT " + BROWSER + ",sum(COUNT) as COUNT from (" + query + ") AS RESULT GROUP BY " + BROWSER;
            AMLog.rumInfo(resourceId + " :: [ApplicationDashboardUtil] :: getBrowserWithMostError() :: Query to fetch browser with most error :: " + query);
            try {
                String browserName = "";
                long errorCount = 0;
                resultSet = AMConnectionPool.executeQueryStmt(query);
                while (resultSet.next()) {
                    // Only a count above the best so far replaces it, so a browser whose total is
                    // zero is never chosen.
                    if (resultSet.getLong("COUNT") > errorCount) {
                        errorCount = resultSet.getLong("COUNT");
                        browserName = resultSet.getString("BROWSER");
                    }
                }
                browserWithMostError.put("browser_name", browserName);
                browserWithMostError.put("count", errorCount);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeResultSet(resultSet);
            }
        }
        return browserWithMostError;
    }

    /**
     * Asks MonitorUtil for the RUM tables covering the window and returns the list under the last
     * prefix iterated; with several prefixes, the earlier lists are dropped. A failure returns the
     * empty list.
     */
    public static ArrayList getTableToFetchData(String tableName, long startTime, long endTime) {
        ArrayList tableList = new ArrayList<>();
        try {
            String tablePrefix;
            HashMap tableMap = MonitorUtil.getInstance().getTables("RUM", tableName, startTime, endTime);
            Iterator prefixes = tableMap.keySet().iterator();
            AMLog.rumInfo(tableName + " :: [ApplicationDashboardUtil] :: getTableToFetchData() :: Map that contains the details of the table mappings :: " + tableMap.toString());
            while (prefixes.hasNext()) {
                tablePrefix = (String) prefixes.next();
                tableList = (ArrayList) tableMap.get(tablePrefix);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tableList;
    }

    /**
     * One SELECT is built per table, joined with UNION ALL. An empty list returns "", so callers check
     * the list before building.
     */
    public static String getCompleteQuery(ArrayList tableList, String columns, String whereCondition) {
        StringBuilder query = new StringBuilder();
        Iterator tableListIterator = tableList.iterator();
        String tableName;
        try {
            while (tableListIterator.hasNext()) {
                tableName = AMSecurityUtil.matchTableNamePattern((String) tableListIterator.next());
                if (query.length() > 0) {
                    query.append(" UNION ALL ");
                }
                query.append("SELECT " + columns + " FROM " + tableName + whereCondition);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return query.toString();
    }

    /**
     * Fills the snippet with the monitor's agent protocol, host, port and key. For protocol https,
     * host h and port 8443, the src prefix becomes https, h and 8443 followed by
     * RUMScript.js?appKey=, and the key is appended in the browser. A value missing from
     * getAgentProperitesOfResource leaves its placeholder, and a missing key becomes "".
     */
    public static String fetchRUMScript(int resourceID) {
        String script = "";
        try {
            Properties agentProperties = RUMUtil.getAgentProperitesOfResource(resourceID);
            script = RUM_SCRIPT.replace("agentprotocol", agentProperties.getProperty("protocol", "agentprotocol")).replace("agenthost", agentProperties.getProperty("host", "agenthost")).replace("agentport", agentProperties.getProperty("port", "agentport")).replace("$RUMKEY", agentProperties.getProperty("rumKey", ""));
        } catch (Exception ex) {
            AMLog.rumDebug("RUMUtil :: fetchRUMScript() :: Exception while fetching RUM Script :: Message :: " + ex.getMessage());
        }
        return script;
    }

    /**
     * Sets the ISAPMIRUM flag of the given RUM monitor to true.
     */
    public static void updateIsAPMICreatedRUM(int resourceID) {
        PreparedStatement ps = null;
        try {
            String insertQuery = "UPDATE AM_ARGS_" + getRUMTypeId() + " SET " + isAPMIrumcolumnName + "=? WHERE RESOURCEID=?";
            ps = AMConnectionPool.getPreparedStatement(insertQuery);
            ps.setString(1, "true");
            ps.setInt(2, resourceID);
            AMConnectionPool.executeUpdateStmt(ps);
            // Also records the monitor under its agent, as mapRUMKeyToResource does after storing
            // a key.
            addRUMKeyNode(resourceID);
        } catch (Exception e) {
            AMLog.rumDebug("RUMUtil :: updateIsAPMICreatedRUM :: Error occurred while updating the ISAPMIRUM flag for resource ID: " + resourceID + e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Reads ISAPMIRUM from the args; only "true" in any casing gives true, and a missing value
     * gives false.
     */
    public static boolean isAPMICreatedRUMMonitor(int resourceId) {
        boolean isAPMICreatedRUM = false;
        Properties result = DBUtil.getArgColumnValue("RUM", new String[]{"ISAPMIRUM"}, resourceId);
        try {
            isAPMICreatedRUM = Boolean.parseBoolean(result.getProperty("ISAPMIRUM", "false"));
        } catch (Exception e) {
            AMLog.rumDebug("RUMUtil :: isAPMICreatedRUMMonitor :: Exception while fetching  ISAPMIRUM flag for resource ID : " + resourceId + e);
        }
        return isAPMICreatedRUM;
    }

	/**
	 * Returns six evenly spaced colour stops from 0 to maxValue, each rounded to two decimals:
	 * maxValue 100 gives 0, 20, 40, 60, 80, 100. A maxValue of 0 is treated as 1, giving 0, 0.2
	 * and so on up to 1.0, so the stops never collapse to one value.
	 */
	public static JSONArray getGeoMapColorBandStops(long maxValue){
		maxValue = maxValue == 0 ? 1L : maxValue;
		JSONArray stops = new JSONArray();
		float interval = maxValue/5F;
		float temp = 0;
		stops.put(Float.valueOf(df.format(temp)));
		for (int i = 0; i < 5; i++) {
			temp = temp + interval;
			stops.put(Float.valueOf(df.format(temp)));
		}
		return stops;
	}

    /**
     * True when collectionTime lies outside the half-open slot from timeSlot up to timeSlot +
     * interval. With slot 1000 and interval 60, 1000 and 1059 are inside and 1060 is outside.
     */
    public static boolean ctNotPresentInTimeSlot(long collectionTime,long timeSlot,long interval) {
		if (collectionTime>=timeSlot && collectionTime<(timeSlot+interval)){
			return false;
		}
    	return true;
	}

    /**
     * Called from the static block. It truncates the raw tables when a RUM monitor exists, then
     * seeds all five raw-table counters with this server's range start.
     */
    private static void addRUMRawTableIDs() {
        cleanupRUMRawTables();
        // Managed server index 2 starts at 20,000,000,000.
        long startResourceIdRange = RUM_TABLE_RESOURCEID_RANGE * EnterpriseUtil.getManagedServerIndex();
        try {
            rumRawTableIDs.put("AM_RUM_ERRORTRACE_DATA", startResourceIdRange);
            rumRawTableIDs.put("AM_RUM_USER_SESSION_DATA_RAW", startResourceIdRange);
            rumRawTableIDs.put("AM_RUM_RESOURCE_DATA", startResourceIdRange);
            rumRawTableIDs.put("AM_RUM_TRANSACTION_DATA_RAW", startResourceIdRange);
            rumRawTableIDs.put("AM_RUM_AJACXALLS_DATA", startResourceIdRange);
        } catch (Exception e) {
            AMLog.debug("RUMUtil :: addRUMRawTableIDs() :: Exception occurred while adding Mobile APM Raw Table IDs. Error Message: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Hands out the next ID for a table within this server's block through
     * ConcurrentHashMap.compute, which runs atomically per key, so concurrent callers get distinct
     * values until the counter wraps. The first call after seeding returns start + 1, and after
     * end - 1 the counter goes back to start. For index 1 the first ID is 10,000,000,001, and
     * 19,999,999,999 is followed by 10,000,000,000. A table name never seeded returns start on its
     * first call.
     */
    public static long getRUMRawTableUniqueId(String tableName) {
        long startResourceIdRange = RUM_TABLE_RESOURCEID_RANGE * EnterpriseUtil.getManagedServerIndex();
        long endResourceIdRange = startResourceIdRange + RUM_TABLE_RESOURCEID_RANGE;
        try {
            Long newId = rumRawTableIDs.compute(tableName, (key, currentId) -> {
                if (currentId != null && currentId < endResourceIdRange - 1) {
                    return currentId + 1;
                } else {
                    return startResourceIdRange;
                }
            });
            return newId;
        } catch (Exception e) {
            AMLog.debug("RUMUtil :: getRUMRawTableUniqueId() :: Exception occurred while fetching ID for table " + tableName + ". Error Message: " + e.getMessage());
            e.printStackTrace();
        }
        return startResourceIdRange;
    }

    /**
     * Truncates the raw data tables if a RUM monitor is present.
     */
    public static void cleanupRUMRawTables() {
        if (RUMUtil.isRUMMonitorPresent()) {
            try {
                ArrayList todelete = new ArrayList();
                todelete.add("TRUNCATE TABLE AM_RUM_ERRORTRACE_DATA");
                todelete.add("TRUNCATE TABLE AM_RUM_USER_SESSION_DATA_RAW");
                todelete.add("TRUNCATE TABLE AM_RUM_TRANSACTION_DATA_RAW");
                todelete.add("TRUNCATE TABLE AM_RUM_AJACXALLS_DATA");
                todelete.add("TRUNCATE TABLE AM_RUM_RESOURCE_DATA");
                // The five TRUNCATE statements run as one batch. A failure is only logged, and the
                // static block goes on to seed the counters.
                AMBatchStmtExecutor.executeBatch(todelete);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AMLog.rumDebug("RUMUtil :: cleanupRUMRawTables() :: RUM monitor not Present..");
        }
    }
}
