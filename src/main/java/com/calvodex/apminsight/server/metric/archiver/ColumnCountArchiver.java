package com.calvodex.apminsight.server.metric.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightReportsUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.server.metric.core.SecondaryScope;

import java.sql.ResultSet;
import java.util.logging.Level;

/**
 * Archives a count or value column using MIN, MAX, and SUM aggregation.
 *
 * For secondary managed objects the raw table is joined to the mapping table of
 * the attribute's {@link SecondaryScope}, and rows are grouped by that table's
 * resource column, so data is aggregated per secondary resource.
 * For primary metrics the resource column is read directly from the base table.
 *
 * One archived row is written per resource, per time bucket. Buckets with no
 * data are skipped.
 *
 * Aggregation details
 * MIN_VAL : smallest value seen in the bucket
 * MAX_VAL : largest value seen in the bucket
 * TOTAL_VAL : sum of all raw rows
 * ROW_COUNT : number of raw rows aggregated
 */
public class ColumnCountArchiver implements ReportArchiver {

    @Override
    public boolean archive(
            String tableName,
            String attrId,
            String colName,
            String resourceCol,
            long start,
            long end,
            String archiveTable,
            boolean isSecondaryMO) {
        return archive(tableName, attrId, colName, resourceCol, start, end, archiveTable, isSecondaryMO, null);
    }

    @Override
    public boolean archive(
            String tableName,
            String attrId,
            String colName,
            String resourceCol,
            long start,
            long end,
            String archiveTable,
            boolean isSecondaryMO,
            String filterPredicate) {
        // Every name spliced into the SQL below passes through these pattern checks first; a null
        // from any of them ends the call before a query is built, so only names that matched reach
        // the statement text.
        String table = AMSecurityUtil.matchTableNamePattern(tableName);
        String resCol = AMSecurityUtil.matchColumnNamePattern(resourceCol);
        String countCol = AMSecurityUtil.matchColumnNamePattern(colName);
        if (table == null || resCol == null || countCol == null) {
            APMInsightLogger.getLogger().log(Level.WARNING, "ColumnCountArchiver: invalid table or column name, skipping attrId=" + attrId);
            return false;
        }
        ResultSet rs = null;
        try {
            // Resolve the secondary scope from the attribute id; if that fails, fall back
            // to the only scope defined, and skip the metric when there is more than one.
            SecondaryScope scope = isSecondaryMO ? SecondaryScope.forAttribute(attrId) : null;
            if (isSecondaryMO && scope == null) {
                scope = SecondaryScope.soleScope();
                if (scope == null) {
                    APMInsightLogger.getLogger().log(Level.WARNING,
                        "ColumnCountArchiver: attrId={0} is flagged secondary but its RESOURCETYPE matches no known SecondaryScope, and more than one exists, so the managed object mapping cannot be guessed. Not archived.",
                        attrId);
                    return false;
                }
                APMInsightLogger.getLogger().log(Level.WARNING,
                    "ColumnCountArchiver: could not resolve the secondary scope of attrId={0} from its RESOURCETYPE; falling back to {1}, the only one defined.",
                    new Object[] {attrId, scope});
            }
            // The projection, join and grouping column must come from the same source: with a
            // scope all three name the mapping table's resource column, without one all three use
            // the base table's column.
            String dimc = scope != null
                ? SecondaryScopeJoin.selectResourceCol(scope)  // mapping-table-qualified resource key AS RESOURCEID
                : resCol; // primary path -- base table's column
            String join = scope != null ? SecondaryScopeJoin.joinClause(table, resCol, scope) : "";
            String groupBy = scope != null ? SecondaryScopeJoin.groupByCol(scope) : resCol;
            String query = "SELECT " + dimc
                + ", MIN(" + countCol + ") AS MIN_VAL"
                + ", MAX(" + countCol + ") AS MAX_VAL"
                + ", SUM(" + countCol + ") AS TOTAL_VAL"
                + ", COUNT(*) AS ROW_COUNT"
                + " FROM " + table + join
                + " WHERE COLLECTIONTIME >= " + start
                + " AND COLLECTIONTIME < " + end + rowFilter(filterPredicate)
                + " GROUP BY " + groupBy;
            // Start is inclusive and end is exclusive, so a row collected exactly at end goes into
            // the next bucket and is never counted twice.
            rs = AMConnectionPool.executeQueryStmt(query);
            // Each result row is one resource for this bucket; a bucket with no raw rows gives no
            // result rows and nothing is written.
            while (rs != null && rs.next()) {
                long rowCount = rs.getLong("ROW_COUNT");
                if (rowCount <= 0) {
                    continue; // defensive: GROUP BY should not produce zero-count rows
                }
                long totalAggr = rs.getLong("TOTAL_VAL");
                // getLong returns 0 for SQL NULL, so a bucket whose values are all NULL is
                // archived with MIN, MAX and TOTAL of 0 and a non-zero ROW_COUNT.
                Object minAggr = rs.getLong("MIN_VAL");
                Object maxAggr = rs.getLong("MAX_VAL");
                // The secondary path reads the RESOURCEID alias from the projection; the primary
                // path reads the base column by its validated name.
                long secondaryRes = isSecondaryMO ? rs.getLong("RESOURCEID") : rs.getLong(resCol);
                // The archived row is stamped with end, the exclusive bound, not with start.
                APMInsightReportsUtil.insertArchivedData(table, archiveTable, attrId, colName, end, minAggr, maxAggr, totalAggr, rowCount, secondaryRes);
            }
            // Returning true also covers a window that produced no rows.
            return true;
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "ColumnCountArchiver archive error attrId=" + attrId, e);
            return false;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
    }

    /**
     * {@code AND (predicate)}: empty when the hint carries no filter, and wrapped in
     * parentheses so a compound predicate such as {@code A = x OR B = y} cannot detach
     * itself from the window clauses around it by re-associating precedence.
     */
    private static String rowFilter(final String filterPredicate) {
        // A blank or whitespace-only predicate counts as no filter, matching the check in the
        // interface default.
        return filterPredicate == null || filterPredicate.trim().isEmpty()
            ? ""
            : " AND (" + filterPredicate.trim() + ")";
    }
}
