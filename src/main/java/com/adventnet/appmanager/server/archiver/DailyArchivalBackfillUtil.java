/*
 * Builds, once per installation, a work list in AM_DAILY_ARCHIVAL_BACKFILL naming the attributes
 * whose daily (DURATION 2) rows are missing, together with the time range to rebuild. The list
 * covers report-enabled attributes of secondary managed object types. populateBackfillTable is the
 * only entry point. It finds these attributes, groups them by archive table, drops any attribute
 * that already has daily rows, and asks each table for its oldest hourly (DURATION 1) row. It then
 * inserts one row per table in a single batch. A global config flag records completion, so later
 * calls return at once; any exception is logged before the flag is set, so the next call tries
 * again.
 */
package com.adventnet.appmanager.server.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.nms.util.NmsUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class DailyArchivalBackfillUtil {

    /**
     * New rows are always inserted with ISCOMPLETED 0; this class never reads or changes that
     * column afterwards.
     */
    public static final String BACKFILL_TABLE = "AM_DAILY_ARCHIVAL_BACKFILL";

    private static final String LOG_PREFIX = "DailyArchivalBackfillUtil :: ";
    /**
     * Once this key holds true, populateBackfillTable skips all discovery and database work on
     * later calls.
     */
    private static final String BACKFILL_POPULATED_KEY = "am.backfill.daily.data.key";

    /**
     * Rows are sorted by table and then by id, so the LinkedHashMap built from them keeps tables
     * in that order and each id set starts out ascending.
     */
    private static final String DISCOVERY_QUERY =
            "SELECT att.ATTRIBUTEID, ext.ARCHIVEDDATA_TABLENAME "
            + "FROM AM_ATTRIBUTES att "
            + "INNER JOIN AM_ATTRIBUTES_EXT ext ON att.ATTRIBUTEID = ext.ATTRIBUTEID "
            + "AND att.RESOURCETYPE IN (SELECT DISTINCT TYPE FROM AM_Secondary_ManagedObject) "
            + "AND ext.ISARCHIVEING = 1 "
            + "ORDER BY ext.ARCHIVEDDATA_TABLENAME, att.ATTRIBUTEID";

    private static final String COUNT_QUERY = "SELECT COUNT(*) FROM " + BACKFILL_TABLE;

    private static final String INSERT_QUERY = "INSERT INTO " + BACKFILL_TABLE
            + " (TABLENAME, ATTRIBUTEIDS, STARTTIME, ENDTIME, ISCOMPLETED)"
            + " VALUES (?, ?, ?, ?, 0)";

    private DailyArchivalBackfillUtil() {
    }

    public static void populateBackfillTable() {
        try {
            // A fresh start has no archived history to backfill, so it sets the flag without
            // scanning.
            if (NmsUtil.isFreshStart()) {
                markPopulated();
                return;
            }
            if (DBUtil.getGlobalConfigValueasBoolean(BACKFILL_POPULATED_KEY)) {
                return;
            }
            // Rows already present mean an earlier run inserted but did not record the flag;
            // setting the flag here stops a second, duplicate set of rows.
            if (isPopulated()) {
                AMLog.debug(LOG_PREFIX + "populateBackfillTable :: " + BACKFILL_TABLE + " already has entries, skipping population");
                markPopulated();
                return;
            }

            Map<String, Set<Long>> discovered = discoverSecondaryArchiveAttributes();
            if (discovered.isEmpty()) {
                AMLog.info(LOG_PREFIX + "populateBackfillTable :: No report enabled attributes found for secondary MO types, nothing to backfill");
                markPopulated();
                return;
            }

            // One cutoff is shared by every table, so each inserted row carries the same end time.
            long endTime = getYesterdayEndTime();
            List<BackfillEntry> entries = new ArrayList<BackfillEntry>();
            int skipped = 0;

            for (Map.Entry<String, Set<Long>> tableEntry : discovered.entrySet()) {
                // The name is checked against the table-name pattern before it is concatenated
                // into SQL by the helpers; a null result skips the table and counts it.
                String tableName = AMSecurityUtil.matchTableNamePattern(tableEntry.getKey());
                if (tableName == null) {
                    AMLog.info(LOG_PREFIX + "populateBackfillTable :: Skipping invalid archive table name [" + tableEntry.getKey() + "]");
                    skipped++;
                    continue;
                }
                Set<Long> pendingAttributes = removeAttributesWithDailyData(tableName, tableEntry.getValue(), endTime);
                if (pendingAttributes.isEmpty()) {
                    AMLog.debug(LOG_PREFIX + "populateBackfillTable :: Skipping " + tableName + ", daily data before " + endTime + " already exists for all " + tableEntry.getValue().size() + " attribute(s)");
                    skipped++;
                    continue;
                }
                long startTime = getOldestHourlyTime(tableName, pendingAttributes);
                // A result of 0 means the query returned no row or a NULL minimum, that is, no
                // hourly data for the pending attributes.
                if (startTime <= 0) {
                    AMLog.debug(LOG_PREFIX + "populateBackfillTable :: Skipping " + tableName + ", no hourly data for attributes " + pendingAttributes);
                    skipped++;
                    continue;
                }
                // This happens, for example, when every hourly row is from today, which is after
                // yesterday's 23:00 cutoff.
                if (endTime < startTime) {
                    AMLog.debug(LOG_PREFIX + "populateBackfillTable :: Skipping " + tableName + ", oldest hourly data (" + startTime + ") is newer than backfill end time (" + endTime + ")");
                    skipped++;
                    continue;
                }
                entries.add(new BackfillEntry(tableName, joinIds(pendingAttributes), startTime, endTime));
            }

            if (entries.isEmpty()) {
                AMLog.info(LOG_PREFIX + "populateBackfillTable :: " + discovered.size() + " archive table(s) found, none need backfill");
                markPopulated();
                return;
            }

            insertEntries(entries);
            AMLog.info(LOG_PREFIX + "populateBackfillTable :: Tables found : " + discovered.size() + ", skipped : " + skipped + ", inserted : " + entries.size() + ", end time : " + endTime);
            for (BackfillEntry entry : entries) {
                AMLog.debug(LOG_PREFIX + "populateBackfillTable :: " + entry);
            }
            // The flag is written only after the batch insert succeeds, so a failed insert leaves
            // it unset for a retry.
            markPopulated();
        } catch (Exception e) {
            AMLog.info(LOG_PREFIX + "populateBackfillTable :: Exception while populating " + BACKFILL_TABLE + " : " + e.getMessage());
            e.printStackTrace();
        }
    }

    private static void markPopulated() throws Exception {
        DBUtil.insertOrUpdateGlobalConfigValue(BACKFILL_POPULATED_KEY, "true");
    }

    /**
     * Returns true when the backfill table holds at least one row; an empty result set counts as
     * unpopulated.
     */
    private static boolean isPopulated() throws Exception {
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(COUNT_QUERY);
            return rs.next() && rs.getLong(1) > 0;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Maps each trimmed archive table name to the ids archived into it. Attributes with a null or
     * blank table name are dropped, and the TreeSet removes duplicate ids and keeps them in
     * ascending order.
     */
    private static Map<String, Set<Long>> discoverSecondaryArchiveAttributes() throws Exception {
        Map<String, Set<Long>> result = new LinkedHashMap<String, Set<Long>>();
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(DISCOVERY_QUERY);
            while (rs.next()) {
                long attributeId = rs.getLong("ATTRIBUTEID");
                String tableName = rs.getString("ARCHIVEDDATA_TABLENAME");
                if (tableName == null || tableName.trim().isEmpty()) {
                    AMLog.debug(LOG_PREFIX + "discoverSecondaryArchiveAttributes :: Attribute " + attributeId + " has no archive table, ignoring");
                    continue;
                }
                tableName = tableName.trim();
                Set<Long> ids = result.get(tableName);
                if (ids == null) {
                    ids = new TreeSet<Long>();
                    result.put(tableName, ids);
                }
                ids.add(attributeId);
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return result;
    }

    private static Set<Long> removeAttributesWithDailyData(String tableName, Set<Long> attributeIds, long endTime) throws Exception {
        // The caller's set is copied, so the set stored in the discovery map is never changed.
        Set<Long> pending = new TreeSet<Long>(attributeIds);
        // For example, with ids {5,7,9}, if attribute 7 has a DURATION 2 row before endTime, the
        // result is {5,9}.
        String query = "SELECT DISTINCT ATTRIBUTEID FROM " + tableName
                + " WHERE DURATION = 2 AND ARCHIVEDTIME < " + endTime
                + " AND ATTRIBUTEID IN (" + joinIds(attributeIds) + ")";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                pending.remove(rs.getLong(1));
            }
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return pending;
    }

    private static long getOldestHourlyTime(String tableName, Set<Long> attributeIds) throws Exception {
        // A single minimum is taken across all pending attributes, so the start time covers
        // whichever attribute has the oldest hourly data.
        String query = "SELECT MIN(ARCHIVEDTIME) FROM " + tableName
                + " WHERE DURATION = 1 AND ATTRIBUTEID IN (" + joinIds(attributeIds) + ")";
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if (!rs.next()) {
                return 0;
            }
            long minTime = rs.getLong(1);
            return rs.wasNull() ? 0 : minTime;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * Returns 23:00:00.000 of the previous day in the JVM default time zone, not midnight. A call
     * at 08:30 therefore yields the previous day at 23:00.
     */
    static long getYesterdayEndTime() {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.add(java.util.Calendar.DATE, -1);
        cal.set(java.util.Calendar.HOUR_OF_DAY, 23);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        cal.set(java.util.Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * All entries go through one prepared statement and are sent in a single executeBatch.
     */
    private static void insertEntries(List<BackfillEntry> entries) throws Exception {
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(INSERT_QUERY);
            for (BackfillEntry entry : entries) {
                ps.setString(1, entry.tableName);
                ps.setString(2, entry.attributeIds);
                ps.setLong(3, entry.startTime);
                ps.setLong(4, entry.endTime);
                ps.addBatch();
            }
            ps.executeBatch();
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    /**
     * Joins ids with commas and no spaces, in the set's iteration order; {3,10,42} becomes
     * "3,10,42", ready for the IN lists above.
     */
    static String joinIds(Set<Long> ids) {
        StringBuilder sb = new StringBuilder();
        java.util.Iterator<Long> it = ids.iterator();
        while (it.hasNext()) {
            sb.append(it.next());
            if (it.hasNext()) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * Holds the values for one backfill row; toString is used only for the per-entry debug log.
     */
    private static final class BackfillEntry {
        final String tableName;
        final String attributeIds;
        final long startTime;
        final long endTime;

        BackfillEntry(String tableName, String attributeIds, long startTime, long endTime) {
            this.tableName = tableName;
            this.attributeIds = attributeIds;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        @Override
        public String toString() {
            return tableName + " attributes [" + attributeIds + "] start " + startTime + " end " + endTime;
        }
    }
}
