package com.calvodex.apminsight.server.metric.archiver;

import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.util.logging.Level;

/**
 * Contract for metric-type-specific archival strategies.
 *
 * Each implementation knows how to aggregate, map to secondary resources,
 * and write archived rows for one metric type.
 */
public interface ReportArchiver {

    /**
     * Archives one time bucket for one metric.
     *
     * @param rawTableName base data table
     * @param attributeID unique metric attribute id
     * @param attributeColumnName column in rawTableName to aggregate
     * @param resourceColumnName resource column in rawTableName
     * @param startTime start of window, inclusive
     * @param endTime end of window, exclusive
     * @param archiveTableName target archived table
     * @param isSecondaryMO false for primary managed objects
     */
    boolean archive(
            String rawTableName,
            String attributeID,
            String attributeColumnName,
            String resourceColumnName,
            long startTime,
            long endTime,
            String archiveTableName,
            boolean isSecondaryMO);

    /**
     * Archives one time bucket for one metric, honouring an optional source-row filter.
     *
     * {@code filterPredicate} is SQL that narrows the raw rows the metric is computed
     * over. It is spliced verbatim into the raw-data {@code WHERE} clause, so it must
     * be a trusted literal rather than user input.
     *
     * Only archivers that override this method can apply a row filter. When a filter
     * is given, this default skips the metric and logs a warning; otherwise it
     * delegates to the unfiltered archive.
     */
    default boolean archive(
            String rawTableName,
            String attributeID,
            String attributeColumnName,
            String resourceColumnName,
            long startTime,
            long endTime,
            String archiveTableName,
            boolean isSecondaryMO,
            String filterPredicate) {
        // A blank or whitespace-only predicate is treated as no filter and falls through to the
        // unfiltered archive.
        if (filterPredicate != null && !filterPredicate.trim().isEmpty()) {
            APMInsightLogger.getLogger().log(Level.WARNING,
                "{0} cannot apply a row filter, so attrId={1} is not archived for this window. Its metric declares the predicate [{2}]. Override the filter-aware archive() in this archiver, or register the metric against one that implements it.",
                new Object[] {getClass().getSimpleName(), attributeID, filterPredicate});
            // Returning false here keeps a filtered metric from being archived over all rows,
            // which would store totals that were never narrowed by its predicate.
            return false;
        }
        // Archivers that override only the eight-argument method reach it through this path. An
        // implementation that overrides neither method would call itself in a loop.
        return archive(rawTableName, attributeID, attributeColumnName, resourceColumnName, startTime, endTime, archiveTableName, isSecondaryMO);
    }
}
