/*
 * Sums garbage-collection counts and times for one JVM instance over a time window, split into
 * young and old generations, for four threshold attributes. fetch() queries every raw JVM GC
 * partition covering the window grouped by collector name, classifies each name and adds it to a
 * bucket, and hands names that fit neither to reportUnknown, which keeps one static set shared by
 * all callers. Each dispatch() call then reads one slot of the returned array, chosen by
 * attribute, and sends it to the pattern matcher.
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
import com.calvodex.apminsight.server.metric.core.GcGenerations;

import java.sql.ResultSet;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;

/**
 * Sums JVM GC collection counts and times by generation. Classification goes through GcGenerations; a gcname that
 * fits neither generation is written to the server log once.
 *
 * Only the raw tables are scanned.
 */
public class JvmGcGenerationFetcher implements ThresholdFetcher {

    /**
     * Slot order of fetch()'s result; resolveValue must use the same positions.
     */
    private static final int IDX_YOUNG_COUNT = 0;
    private static final int IDX_YOUNG_TIME = 1;
    private static final int IDX_OLD_COUNT = 2;
    private static final int IDX_OLD_TIME = 3;

    /**
     * gcnames already reported. Per process, so it resets on restart. Capped at MAX_REPORTED_UNKNOWN entries so it
     * cannot grow without bound.
     */
    private static final Set<String> REPORTED_UNKNOWN = new HashSet<String>();
    /**
     * Once 64 names are stored, further unknown names are not logged at all, not even once.
     */
    private static final int MAX_REPORTED_UNKNOWN = 64;

    @Override
    public String getFetchKey() {
        return "jvmGcGenerationResult";
    }

    @Override
    public Object[] fetch(Long resId, Long applicationId, String queryType, long startTime, long endTime) throws Exception {
        // applicationId picks the partitions; resId is matched against the instanceid column.
        if (resId == null || applicationId == null) {
            return null;
        }

        String[] tables = DefaultPartitionHandler.getTables(APMDataTableType.JVM_GC_DATA, DataType.RAW, applicationId.longValue(), startTime, endTime);
        if (tables == null || tables.length == 0) {
            return null;
        }

        long youngCount = 0;
        long youngTime = 0;
        long oldCount = 0;
        long oldTime = 0;
        boolean any = false;

        for (String rawTable : tables) {
            String table = AMSecurityUtil.matchTableNamePattern(rawTable);
            if (table == null) {
                // The guard rejected the table name. Log and skip it rather than crash.
                APMInsightLogger.getLogger().log(Level.WARNING, "JvmGcGenerationFetcher: skipping partition with an unexpected name: " + rawTable);
                continue;
            }
            ResultSet rs = null;
            try {
                // GROUP BY yields one row per collector name per partition; the same name in
                // several partitions is added once per partition, so the totals cover the whole
                // window. Both time bounds are inclusive.
                String query = "SELECT gcname, SUM(objcollectioncount) AS GC_COUNT, SUM(objcollectiontime) AS GC_TIME"
                    + " FROM " + table
                    + " WHERE instanceid = " + resId.longValue()
                    + " AND collectiontime >= " + startTime
                    + " AND collectiontime <= " + endTime
                    + " GROUP BY gcname";
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs != null && rs.next()) {
                    String name = rs.getString("gcname");
                    long c = rs.getLong("GC_COUNT");
                    long t = rs.getLong("GC_TIME");
                    // A poll that returned rows counts as data even when every row is then skipped, so this is set
                    // before classification.
                    any = true;
                    // Excluded names are counted in neither bucket.
                    String upper = GcGenerations.upper(name);
                    // upper() turns a null name into an empty string, which matches no list, so a
                    // null gcname ends in reportUnknown as "(null)".
                    if (GcGenerations.isExcluded(upper)) {
                        continue;
                    }
                    // isYoung is tested first and isOld rejects young matches too, so a name
                    // matching both lists counts as young only. Examples: "PS Scavenge" contains
                    // SCAVENGE and is young, "PS MarkSweep" contains MARKSWEEP and is old, and "G1
                    // Concurrent GC" is excluded before either test.
                    if (GcGenerations.isYoung(upper)) {
                        youngCount += c;
                        youngTime += t;
                    }
                    else if (GcGenerations.isOld(upper)) {
                        oldCount += c;
                        oldTime += t;
                    }
                    else {
                        reportUnknown(name);
                    }
                }
            } catch (Exception e) {
                // A partition that cannot be queried is skipped; the others still count.
                APMInsightLogger.getLogger().log(Level.FINE, "JvmGcGenerationFetcher: skipping partition " + table, e);
            } finally {
                AMConnectionPool.closeResultSet(rs);
            }
        }
        // When rows came back but every one was excluded or unknown, the result is four zeros
        // rather than null, so dispatch still writes zero values.
        return any ? new Object[]{Long.valueOf(youngCount), Long.valueOf(youngTime), Long.valueOf(oldCount), Long.valueOf(oldTime)} : null;
    }

    /**
     * Logs an unclassified collector name, once per process. A null name is logged as "(null)".
     */
    private static void reportUnknown(String name) {
        String key = name == null ? "(null)" : name;
        // The size check and add() share one lock, and add() returns false for a name already
        // present, so two threads cannot both log the same name; the log call itself runs outside
        // the lock.
        synchronized (REPORTED_UNKNOWN) {
            if (REPORTED_UNKNOWN.size() >= MAX_REPORTED_UNKNOWN || !REPORTED_UNKNOWN.add(key)) {
                return;
            }
        }
        APMInsightLogger.getLogger().log(Level.INFO,
            "JvmGcGenerationFetcher: gcname [{0}] has no young/old split, so it is not counted in either metric."
                + " Non-generational collectors such as Shenandoah and OpenJ9 partial gc are expected here; see GcGenerations.", new Object[]{key});
    }

    @Override
    public boolean handles(Attribute attribute) {
        return Attribute.YOUNG_GC_COUNT.equals(attribute)
                || Attribute.YOUNG_GC_TIME.equals(attribute)
                || Attribute.OLD_GC_COUNT.equals(attribute)
                || Attribute.OLD_GC_TIME.equals(attribute);
    }

    @Override
    public void dispatch(Object[] result, Attribute attribute, Long resId, long attrId, long endTime, String textToAppend) {
        // A null result, a short array or a null slot all send nothing; exceptions from the
        // pattern matcher are logged at WARNING and not rethrown.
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
                    "JvmGcGenerationFetcher dispatch error attribute=" + attribute, e);
        }
    }

    private String resolveValue(Object[] result, Attribute attribute) {
        if (Attribute.YOUNG_GC_COUNT.equals(attribute)) {
            return at(result, IDX_YOUNG_COUNT);
        }
        else if (Attribute.YOUNG_GC_TIME.equals(attribute)) {
            return at(result, IDX_YOUNG_TIME);
        }
        else if (Attribute.OLD_GC_COUNT.equals(attribute)) {
            return at(result, IDX_OLD_COUNT);
        }
        else if (Attribute.OLD_GC_TIME.equals(attribute)) {
            return at(result, IDX_OLD_TIME);
        }
        // Null for attributes that handles() rejects, which makes dispatch return without a write.
        return null;
    }

    private String at(Object[] result, int idx) {
        if (result.length > idx && result[idx] != null) {
            return String.valueOf(result[idx]);
        }
        return null;
    }
}
