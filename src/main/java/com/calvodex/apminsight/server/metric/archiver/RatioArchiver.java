package com.calvodex.apminsight.server.metric.archiver;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightReportsUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.server.metric.core.SecondaryScope;

import java.sql.ResultSet;
import java.util.logging.Level;

/**
 * Archives a ratio metric from a numerator and a denominator column.
 *
 * The archived row keeps SUM(numerator) and SUM(denominator) across all rows in
 * the window, together with the rounded MIN and MAX of the per-row ratio.
 *
 * For percentage metrics the numerator is scaled by 100; for average metrics
 * it is used as is.
 *
 * Resource-ID mapping:
 * For secondary metrics the raw table is joined to the scope's mapping table,
 * as in ColumnCountArchiver. For primary metrics the join is skipped and
 * grouping is done directly on the resource column.
 *
 * Factory methods:
 * Use RatioArchiver.percentage(numeratorCol, denominatorCol) for 0 to 100 metrics.
 * Use RatioArchiver.average(numeratorCol, denominatorCol) for ratio metrics.
 */
public class RatioArchiver implements ReportArchiver {

    private final String numeratorCol;
    private final String denominatorCol;
    /**
     * Multiplier applied both to each per-row ratio and to the archived numerator sum: 100 for
     * percentages, 1 for averages.
     */
    private final int scale;

    private RatioArchiver(String numeratorCol, String denominatorCol, int scale) {
        this.numeratorCol = numeratorCol;
        this.denominatorCol = denominatorCol;
        this.scale = scale;
    }

    /**
     * Creates a RatioArchiver for 0 to 100 percentage metrics (scale 100).
     */
    public static RatioArchiver percentage(String numeratorCol, String denominatorCol) {
        return new RatioArchiver(numeratorCol, denominatorCol, 100);
    }

    /**
     * Creates a RatioArchiver for raw ratio average metrics (scale 1).
     */
    public static RatioArchiver average(String numeratorCol, String denominatorCol) {
        return new RatioArchiver(numeratorCol, denominatorCol, 1);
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
        // Column names fixed at construction are validated here on every call, so a bad name fails
        // each archive instead of failing at construction.
        String table = AMSecurityUtil.matchTableNamePattern(tableName);
        String resCol = AMSecurityUtil.matchColumnNamePattern(resourceCol);
        String num = AMSecurityUtil.matchColumnNamePattern(numeratorCol);
        String den = AMSecurityUtil.matchColumnNamePattern(denominatorCol);
        if (table == null || resCol == null || num == null || den == null) {
            APMInsightLogger.getLogger().log(Level.WARNING, "RatioArchiver: invalid table or column name, skipping attrId=" + attrId);
            return false;
        }
        ResultSet rs = null;
        try {
            // See ColumnCountArchiver: resolve the scope from the attribute id, falling back
            // to the only scope defined.
            SecondaryScope scope = isSecondaryMO ? SecondaryScope.forAttribute(attrId) : null;
            if (isSecondaryMO && scope == null) {
                scope = SecondaryScope.soleScope();
                if (scope == null) {
                    APMInsightLogger.getLogger().log(Level.WARNING,
                        "RatioArchiver: attrId={0} is flagged secondary but its RESOURCETYPE matches no known SecondaryScope, and more than one exists, so the managed object mapping cannot be guessed. Not archived.",
                        attrId);
                    return false;
                }
                APMInsightLogger.getLogger().log(Level.WARNING,
                    "RatioArchiver: could not resolve the secondary scope of attrId={0} from its RESOURCETYPE; falling back to {1}, the only one defined.",
                    new Object[] {attrId, scope});
            }
            String dimc = scope != null
                ? SecondaryScopeJoin.selectResourceCol(scope)  // mapping-table-qualified resource key AS RESOURCEID
                : resCol; // primary path -- base table's column
            String join = scope != null ? SecondaryScopeJoin.joinClause(table, resCol, scope) : "";
            String groupBy = scope != null ? SecondaryScopeJoin.groupByCol(scope) : resCol;
            // Per-row ratio for MIN/MAX, guarded against a zero denominator
            String minMaxExpr = "CASE WHEN " + den + " = 0 THEN NULL ELSE (" + num + " * " + scale + ".0) / " + den + " END";
            // MIN and MAX come from per-row ratios, while the stored totals are the column sums,
            // so the bucket ratio is NUM_SUM over DEN_SUM and not an average of row ratios.
            String query = "SELECT " + dimc
                + ", SUM(" + num + ") AS NUM_SUM"
                + ", SUM(" + den + ") AS DEN_SUM"
                + ", ROUND(MIN(" + minMaxExpr + "), 0) AS MIN_RATIO"
                + ", ROUND(MAX(" + minMaxExpr + "), 0) AS MAX_RATIO"
                + " FROM " + table + join
                + " WHERE COLLECTIONTIME >= " + start
                + " AND COLLECTIONTIME < " + end + rowFilter(filterPredicate)
                + " GROUP BY " + groupBy;
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs != null && rs.next()) {
                long denSum = rs.getLong("DEN_SUM");
                // A group whose denominators sum to zero or less is skipped entirely, even if its
                // numerator sum is not zero, because no ratio can be formed from it.
                if (denSum <= 0) {
                    continue; // skip empty buckets
                }
                // The scale is applied to the sum after the query; with percentage, NUM_SUM 30 and
                // DEN_SUM 120 store 3000 and 120, which reads back as 25 percent. Multiplying in
                // long can overflow when the sums are very large.
                long numSum = rs.getLong("NUM_SUM") * scale;
                // ROUND(..., 0) in the query means these are whole-number ratios, and getLong
                // keeps them as longs.
                Object minRatio = rs.getLong("MIN_RATIO");
                Object maxRatio = rs.getLong("MAX_RATIO");
                long secondaryRes = isSecondaryMO ? rs.getLong("RESOURCEID") : rs.getLong(resCol);
                // The scaled numerator sum and the denominator sum take the total and row-count
                // positions that ColumnCountArchiver fills with SUM and COUNT.
                APMInsightReportsUtil.insertArchivedData(table, archiveTable, attrId, colName, end, minRatio, maxRatio, numSum, denSum, secondaryRes);
            }
            return true;
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "RatioArchiver archive error attrId=" + attrId, e);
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
        return filterPredicate == null || filterPredicate.trim().isEmpty()
            ? ""
            : " AND (" + filterPredicate.trim() + ")";
    }
}
