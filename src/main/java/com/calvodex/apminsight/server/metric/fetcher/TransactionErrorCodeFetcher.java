/*
 * Turns one transaction's error-code rows into two threshold values. fetch runs one aggregate
 * query per ERRORS_RAW partition covering the window and adds each partition's 4xx and 5xx sums
 * and row counts into shared totals before dividing. The rounded averages sit at IDX_4XX and
 * IDX_5XX; dispatch maps the attribute to its slot, turns the number into a string and passes it
 * to applyPatternMatcher. Partitions with unmatched names or missing tables are skipped; other
 * query failures are logged and the remaining partitions still count.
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
import com.calvodex.apminsight.server.metric.archiver.SecondaryScopeJoin;

import java.sql.ResultSet;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Fetcher for the transaction-grain 4xx/5xx error-code counters.
 *
 * <p>Reads the transaction's error-code rows from the {@code ERRORS_RAW} partitions covering the
 * window and returns the average count per row for 4xx and 5xx, which {@link #dispatch} applies
 * for {@link Attribute#ERROR_COUNT_4xx} and {@link Attribute#ERROR_COUNT_5xx}.
 */
public class TransactionErrorCodeFetcher implements ThresholdFetcher {

    /**
     * Slots in the array fetch returns: slot 0 holds the 4xx average, slot 1 the 5xx average.
     */
    private static final int IDX_4XX = 0;
    private static final int IDX_5XX = 1;

    @Override
    public String getFetchKey() {
        return "txnErrorCodeResult";
    }

    @Override
    public Object[] fetch(Long resId, Long applicationId, String queryType, long startTime, long endTime) throws Exception {
        // Without both ids there is nothing to query; the null result makes dispatch return at
        // once.
        if (resId == null || applicationId == null) {
            return null;
        }
        String[] tables = DefaultPartitionHandler.getTables(APMDataTableType.ERRORS_RAW, DataType.RAW, applicationId, startTime, endTime);
        if(tables == null || tables.length == 0) {
            return null;
        }

        // Totals run across all partitions, so the average is weighted by row count rather than
        // averaged per partition; queried records that at least one partition returned a row.
        long total4xx = 0, total5xx = 0, points4xx = 0, points5xx = 0; boolean queried = false;
        for (String rawTable : tables) {
            String table = AMSecurityUtil.matchTableNamePattern(rawTable);
            if (table == null) {
                APMInsightLogger.getLogger().log(Level.WARNING,
                        "TransactionErrorCodeFetcher: skipping partition with an unexpected name: " + rawTable);
                continue;
            }
            ResultSet rs = null;
            try {
                // One query per partition: the 4xx and 5xx sums and row counts in a single pass.
                String query = "SELECT COALESCE(SUM(CASE WHEN EXCEPTIONID >= 400 AND EXCEPTIONID < 500 THEN COUNT ELSE 0 END), 0) AS S4XX, " +
                        "COUNT(CASE WHEN EXCEPTIONID >= 400 AND EXCEPTIONID < 500 THEN 1 ELSE NULL END) AS N4XX, " +
                        "COALESCE(SUM(CASE WHEN EXCEPTIONID >= 500 AND EXCEPTIONID < 600 THEN COUNT ELSE 0 END), 0) AS S5XX, " +
                        "COUNT(CASE WHEN EXCEPTIONID >= 500 AND EXCEPTIONID < 600 THEN 1 ELSE NULL END) AS N5XX " +
                        "FROM " + table + " WHERE ISERRORCODE = 1 AND TRANSACTIONID = " + resId + " " + SecondaryScopeJoin.instanceOnlyPredicate(table) + " AND COLLECTIONTIME >= " + startTime + " AND COLLECTIONTIME <= " + endTime;
                rs = AMConnectionPool.executeQueryStmt(query);
                // A SELECT of only aggregates returns one row even when nothing matches, with
                // COALESCE turning the empty sums into 0 and the counts at 0.
                if(rs != null && rs.next()){
                    total4xx += rs.getLong("S4XX");
                    points4xx += rs.getLong("N4XX");
                    total5xx += rs.getLong("S5XX");
                    points5xx += rs.getLong("N5XX");
                    queried = true;
                }
            } catch(Exception e) {
                // The continue still runs the finally block, so the result set is closed before
                // the next partition.
                if(isMissingTable(e)) {
                    APMInsightLogger.getLogger().log(Level.FINE, "TransactionErrorCodeFetcher: skipping absent partition " + table, e);
                    continue;
                }
                APMInsightLogger.getLogger().log(Level.WARNING, "TransactionErrorCodeFetcher: query failed on " + table + "; this transaction's 4xx/5xx value is incomplete for this window", e);
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        // Also null when every partition failed or was skipped, or when rows came back but none
        // had an exception id in the 400-499 or 500-599 range.
        if(!queried || (points4xx == 0 && points5xx == 0)) {
            return null; // nothing read in any partition => nothing to dispatch
        }
        // Example: partition A gives S4XX 8 over N4XX 2 and partition B gives 4 over 1, so 12 / 3
        // = 4.0 rounds to 4; a total of 7 over 2 gives 3.5, which rounds to 4. A range with no
        // rows yields 0 while the other has data.
        return new Object[]{
                points4xx == 0 ? 0L : Math.round(total4xx / (double) points4xx),
                points5xx == 0 ? 0L : Math.round(total5xx / (double) points5xx)
        };
    }

    // A partition table may not exist; recognised by common missing-table messages through the cause chain.
    private static boolean isMissingTable(Exception e) {
        // Walks from the exception through each cause; lower-casing with Locale.ENGLISH keeps the
        // match independent of the platform's default locale.
        for (Throwable t = e; t != null; t = t.getCause()) {
            String m = t.getMessage();
            if (m != null) {
                m = m.toLowerCase(Locale.ENGLISH);
                if (m.contains("does not exist") || m.contains("doesn't exist")
                        || m.contains("invalid object name") || m.contains("no such table")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void dispatch(Object[] result, Attribute attribute, Long resId, long attrId, long endTime, String textToAppend) {
        if (result == null) {
            return;
        }
        try {
            String value = resolveValue(result, attribute);
            // Null when the attribute is neither 4xx nor 5xx, or the slot is absent or null;
            // nothing is applied then.
            if(value == null) return;
            APMInsightLogger.getLogger().log(Level.FINE, "MetricFramework txn dispatch attribute={0} txn={1} value={2}",
                    new Object[]{attribute, resId, value});
            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, value, endTime, textToAppend);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING,
                    "TransactionErrorCodeFetcher dispatch error attribute=" + attribute, e);
        }
    }

    @Override
    public boolean handles(Attribute attribute) {
        return Attribute.ERROR_COUNT_4xx.equals(attribute) || Attribute.ERROR_COUNT_5xx.equals(attribute);
    }

    private String resolveValue(Object[] result, Attribute attribute) {
        if (Attribute.ERROR_COUNT_4xx.equals(attribute)) return at(result, IDX_4XX);
        if (Attribute.ERROR_COUNT_5xx.equals(attribute)) return at(result, IDX_5XX);
        return null;
    }

    private String at(Object[] result, int idx) {
        // Bounds and null checks make a short or partly filled array give null instead of
        // throwing; a Long 4 becomes "4".
        return result.length > idx && result[idx] != null ? String.valueOf(result[idx]) : null;
    }
}
