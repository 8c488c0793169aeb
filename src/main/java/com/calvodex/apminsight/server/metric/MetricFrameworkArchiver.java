package com.calvodex.apminsight.server.metric;

import com.adventnet.appmanager.util.APMInsightDerivedArchiver;
import com.calvodex.apminsight.server.metric.core.MetricDefinition;
import com.calvodex.apminsight.server.metric.core.MetricRegistry;

/**
 * The generic {@link APMInsightDerivedArchiver} implementation: a thin dispatcher that
 * carries no per-metric knowledge of its own.
 *
 * <p>On each call it looks the requested attribute up in {@link MetricRegistry} and hands
 * everything to that definition's archiver, together with the definition's filter predicate.
 * An unknown or non-numeric attribute id is not archived.
 */
public class MetricFrameworkArchiver implements APMInsightDerivedArchiver {

    @Override
    public boolean archive(String rawTableName, String attributeID, String attributeColumnName,
                           String resourceColumnName, long startTime, long endTime,
                           String archiveTableName, boolean isSecondaryMO) {
        MetricDefinition def = findById(attributeID);
        // When a definition has no archiver it also gets false, just like an unknown id.
        if (def == null || def.getArchiver() == null) {  // the guard: an unknown id does nothing
            return false;
        }
        // The filter predicate is passed as null when the definition has no strategy, so the
        // archiver has to accept a null filter.
        return def.getArchiver().archive(rawTableName, attributeID, attributeColumnName,
                resourceColumnName, startTime, endTime, archiveTableName, isSecondaryMO,
                def.getStrategy() == null ? null : def.getStrategy().getFilterPredicate());
    }

    private static MetricDefinition findById(String attributeID) {
        if (attributeID == null) {
            return null;
        }
        try {
            // The id is trimmed before parsing, so surrounding whitespace still matches; an empty
            // or non-numeric id is treated as unknown.
            return MetricRegistry.findById(Integer.parseInt(attributeID.trim()));
        }
        catch (NumberFormatException nfe) {
            return null;
        }
    }
}
