/*
 * Converts a metric query's result set into one MetricDataEntry, as time series or as aggregated
 * values depending on the fetch mode. Time-series rows are grouped by resource id, rows without a
 * value are dropped, and points are sorted by timestamp. They are then merged into one entry with
 * a null id or kept as one entry per resource. Aggregated output has one entry per row, with the
 * value and an empty point list. A non-empty MO-to-transaction map rewrites resource ids in
 * per-resource output; ids missing from it stay as read.
 */
package com.me.apm.metricengine.processor.apminsight;

import com.me.apm.metricengine.dto.series.DataPoint;
import com.me.apm.metricengine.dto.series.MetricDataEntry;
import com.me.apm.metricengine.dto.series.ResourceDataEntry;
import com.me.apm.metricengine.enums.FetchMode;
import com.me.apm.metricengine.enums.ResourceGrouping;
import com.me.apm.metricengine.executor.ResultSetTransformer;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APMInsightResultTransformer {

    /** Transforms without any MO_ID to transaction ID remapping. */
    public MetricDataEntry transform(ResultSet rs, Long metricId, FetchMode fetchMode,
            ResourceGrouping grouping, ResultSetTransformer.ColumnMapping mapping) throws Exception {
        // An empty map turns off remapping in both transform paths.
        return transform(rs, metricId, fetchMode, grouping, mapping, Collections.emptyMap());
    }

    public MetricDataEntry transform(ResultSet rs, Long metricId, FetchMode fetchMode,
            ResourceGrouping grouping, ResultSetTransformer.ColumnMapping mapping,
            Map<Long, Long> moIdToTxnId) throws Exception {
        // Any fetch mode other than TIME_SERIES, null included, is treated as aggregated.
        if (fetchMode == FetchMode.TIME_SERIES) {
            return transformToTimeSeries(rs, metricId, grouping, mapping, moIdToTxnId);
        }
        return transformToAggregatedValues(rs, metricId, grouping, mapping, moIdToTxnId);
    }

    private MetricDataEntry transformToTimeSeries(ResultSet rs, Long metricId,
                                                  ResourceGrouping grouping, ResultSetTransformer.ColumnMapping mapping,
                                                  Map<Long, Long> moIdToTxnId) throws Exception {
        Map<Long, List<DataPoint>> pointsByResource = new HashMap<>();

        while (rs.next()) {
            Long   resourceId = readResourceId(rs, mapping);
            long   timestamp  = rs.getLong(mapping.getTimeColumn());
            Double value      = readValue(rs, mapping);

            // Rows whose value is SQL NULL or cannot be read are dropped from the series.
            if (value == null) continue;

            // A missing resource id is grouped under 0, so it shares a group with a real id 0, and
            // both come out with a null id below.
            long effectiveResId = resourceId != null ? resourceId : 0L;
            pointsByResource
                .computeIfAbsent(effectiveResId, k -> new ArrayList<>())
                .add(new DataPoint(timestamp, value));
        }

        List<ResourceDataEntry> resources = new ArrayList<>();

        if (grouping == ResourceGrouping.CONSOLIDATED) {
            List<DataPoint> allPoints = new ArrayList<>();
            pointsByResource.values().forEach(allPoints::addAll);
            // Points from different resources are all kept; if resources 7 and 9 both have a point
            // at 100, the merged series holds two points at 100.
            allPoints.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
            resources.add(new ResourceDataEntry(null, allPoints, null));
        }
        else {
            // HashMap iteration, so the order of per-resource entries is not fixed.
            for (Map.Entry<Long, List<DataPoint>> entry : pointsByResource.entrySet()) {
                List<DataPoint> points = entry.getValue();
                points.sort((a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
                Long rawId  = entry.getKey() == 0L ? null : entry.getKey();
                // With map {5: 12}, key 5 is reported as 12, while key 8 stays 8.
                Long resId  = (rawId != null && !moIdToTxnId.isEmpty()) ? moIdToTxnId.getOrDefault(rawId, rawId) : rawId;
                resources.add(new ResourceDataEntry(resId, points, null));
            }
        }

        return new MetricDataEntry(metricId, resources);
    }

    private MetricDataEntry transformToAggregatedValues(ResultSet rs, Long metricId,
                                                        ResourceGrouping grouping,
                                                        ResultSetTransformer.ColumnMapping mapping,
                                                        Map<Long, Long> moIdToTxnId) throws Exception {
        List<ResourceDataEntry> resources   = new ArrayList<>();
        boolean                 perResource = (grouping == ResourceGrouping.PER_RESOURCE);

        while (rs.next()) {
            Double value = null;
            try {
                double v = rs.getDouble("VALUE");
                // Unlike the time-series path, a NULL value is kept as an entry with a null value;
                // the row is skipped only when reading throws.
                if (!rs.wasNull()) value = v;
            } catch (Exception e) {
                continue;
            }

            Long resourceId = null;
            if (perResource) {
                try {
                    String resCol = mapping.getResourceColumn();
                    if (resCol != null) {
                        long id = rs.getLong(resCol);
                        if (!rs.wasNull()) {
                            resourceId = !moIdToTxnId.isEmpty() ? moIdToTxnId.getOrDefault(id, id) : id;
                        }
                    }
                } catch (Exception ignored) {}
            }

            resources.add(new ResourceDataEntry(resourceId, new ArrayList<>(), value));
        }

        return new MetricDataEntry(metricId, resources);
    }

    private Long readResourceId(ResultSet rs, ResultSetTransformer.ColumnMapping mapping) {
        // With no resource column, every row falls into the 0 group in the time-series path.
        if (mapping.getResourceColumn() == null) return null;
        try {
            long id = rs.getLong(mapping.getResourceColumn());
            return rs.wasNull() ? null : id;
        } catch (Exception e) {
            return null;
        }
    }

    private Double readValue(ResultSet rs, ResultSetTransformer.ColumnMapping mapping) {
        try {
            double val;
            if (mapping.isReadValueByName() && mapping.getValueColumn() != null) {
                val = rs.getDouble(mapping.getValueColumn());
            } else {
                // Without a name-based read, the value comes from the second column by position.
                val = rs.getDouble(2);
            }
            return rs.wasNull() ? null : val;
        } catch (Exception e) {
            return null;
        }
    }
}
