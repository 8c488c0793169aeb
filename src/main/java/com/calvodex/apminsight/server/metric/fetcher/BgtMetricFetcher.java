/*
 * Aggregates BGT timing rows for one resource over a time window and splits the result into four
 * threshold attributes. fetch() asks the partition handler for the raw BGT tables covering the
 * window, sums each partition's application-level rows, and returns average response time, maximum
 * response time, request count and error count, in that order. dispatch() then picks one of those
 * slots by attribute and hands its text to the pattern matcher.
 */
package com.calvodex.apminsight.server.metric.fetcher;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.attributes.Attribute;
import com.calvodex.apminsight.server.attributes.AttributeAndThresholdAPI;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;

import java.sql.ResultSet;
import java.util.logging.Level;

public class BgtMetricFetcher implements ThresholdFetcher {

    /**
     * Slot positions in the array fetch() builds; resolveValue reads by the same positions, so the
     * two must change together.
     */
    private static final int IDX_AVG_RESPONSE_TIME = 0;
    private static final int IDX_MAX_RESPONSE_TIME = 1;
    private static final int IDX_COUNT = 2;
    private static final int IDX_ERROR_COUNT = 3;

    @Override
    public String getFetchKey() {
        return "bgtResult";
    }

    @Override
    public Object[] fetch(Long resId, Long applicationId, String queryType, long startTime, long endTime) throws Exception {
        // Both ids are needed: applicationId selects the partitions and resId filters the rows.
        if (resId == null || applicationId == null) {
            return null;
        }

        String[] tables = DefaultPartitionHandler.getTables(APMDataTableType.BGT_TIME_DATA, DataType.RAW, applicationId.longValue(), startTime, endTime);
        if (tables == null || tables.length == 0) {
            return null;
        }

        // Kept as long sums across partitions so the average can be weighted once at the end.
        long totalResponseTime = 0;
        long totalCount = 0;
        long totalErrorCount = 0;
        long maxResponseTime = 0;
        boolean any = false;

        for (String rawTable : tables) {
            String table = AMSecurityUtil.matchTableNamePattern(rawTable);
            if (table == null) {
                // The guard rejected the table name. Log and skip it rather than crash.
                APMInsightLogger.getLogger().log(Level.WARNING, "BgtMetricFetcher: skipping partition with an unexpected name: " + rawTable);
                continue;
            }
            // Sums over all event types of the application-level rows (transactionid = 0) in this partition.
            ResultSet rs = null;
            try {
                // Both time bounds are inclusive, so a row at exactly endTime counts; the
                // aggregates come back as one row, and getLong reads SQL NULL as 0 when no row
                // matches.
                String query = "SELECT SUM(responsetime) AS RT_SUM, MAX(maxresponsetime) AS RT_MAX, SUM(count) AS REQ_COUNT, SUM(errorcount) AS ERR_COUNT"
                    + " FROM " + table
                    + " WHERE parentid = " + resId.longValue()
                    + " AND transactionid = 0"
                    + " AND collectiontime >= " + startTime
                    + " AND collectiontime <= " + endTime;
                rs = AMConnectionPool.executeQueryStmt(query);
                if (rs != null && rs.next()) {
                    long c = rs.getLong("REQ_COUNT");
                    // A partition with no requests adds nothing, not even its error count, and
                    // does not mark the result as found.
                    if (c > 0) {
                        totalResponseTime += rs.getLong("RT_SUM");
                        totalCount += c;
                        totalErrorCount += rs.getLong("ERR_COUNT");
                        long m = rs.getLong("RT_MAX");
                        if (m > maxResponseTime) {
                            maxResponseTime = m;
                        }
                        any = true;
                    }
                }
            } catch (Exception e) {
                // A partition that cannot be queried is skipped; the others still count.
                APMInsightLogger.getLogger().log(Level.FINE, "BgtMetricFetcher: skipping partition " + table, e);
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }

        // Null rather than zeros when no partition had requests, so dispatch writes nothing for an
        // idle window.
        if (!any) {
            return null;
        }
        // Average is weighted by request count; max is the straight maximum across partitions.
        long avgResponseTime = totalCount > 0 ? Math.round((double) totalResponseTime / (double) totalCount) : 0L;
        // Example: partitions with RT_SUM 3000 over 10 requests and 1000 over 30 give 4000 / 40 =
        // 100, and maxima 800 and 500 give 800. Math.round rounds halves up, so 1001 / 2 gives
        // 501. The values are autoboxed as Long.
        return new Object[]{avgResponseTime, maxResponseTime, totalCount, totalErrorCount};
    }

    @Override
    public boolean handles(Attribute attribute) {
        return Attribute.BGT_RESPONSE_TIME.equals(attribute)
                || Attribute.BGT_MAX_RESPONSE_TIME.equals(attribute)
                || Attribute.BGT_COUNT.equals(attribute)
                || Attribute.BGT_ERROR_COUNT.equals(attribute);
    }

    @Override
    public void dispatch(Object[] result, Attribute attribute, Long resId, long attrId, long endTime, String textToAppend) {
        // Each slot is sent as String.valueOf text; a short array or null slot makes at() return
        // null so nothing is sent, and any exception is logged at WARNING instead of thrown.
        if (result == null) {
            return;
        }
        try {
            String value = resolveValue(result, attribute);
            if (value == null) {
                return;
            }
            APMInsightLogger.getLogger().log(Level.FINE, "MetricFramework dispatch attribute={0} value={1}",
                    new Object[]{attribute, value});
            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, value, endTime, textToAppend);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING,
                    "BgtMetricFetcher dispatch error attribute=" + attribute, e);
        }
    }

    private String resolveValue(Object[] result, Attribute attribute) {
        if (Attribute.BGT_RESPONSE_TIME.equals(attribute)) {
            return at(result, IDX_AVG_RESPONSE_TIME);
        }
        else if (Attribute.BGT_MAX_RESPONSE_TIME.equals(attribute)) {
            return at(result, IDX_MAX_RESPONSE_TIME);
        }
        else if (Attribute.BGT_COUNT.equals(attribute)) {
            return at(result, IDX_COUNT);
        }
        else if (Attribute.BGT_ERROR_COUNT.equals(attribute)) {
            return at(result, IDX_ERROR_COUNT);
        }
        return null;
    }

    private String at(Object[] result, int idx) {
        if (result.length > idx && result[idx] != null) {
            return String.valueOf(result[idx]);
        }
        return null;
    }
}
