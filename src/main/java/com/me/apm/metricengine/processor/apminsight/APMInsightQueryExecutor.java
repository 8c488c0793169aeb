/*
 * Runs one query per requested metric against raw or archived storage and turns each result set
 * into a MetricDataEntry through the result transformer. The raw path resolves resource ids once
 * to partition-lookup ids and runs SQL text built by the query util. The archived path maps
 * transaction ids to MO ids and binds parameters into SQL from the archived query builder. Both
 * paths add exactly one entry per metadata entry, using an empty entry when a query cannot be
 * built or fails. Remote requests get a 10-second query timeout on each statement.
 */
package com.me.apm.metricengine.processor.apminsight;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.me.apm.metricengine.dto.MetricMetadata;
import com.me.apm.metricengine.dto.series.MetricDataEntry;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.enums.FetchMode;
import com.me.apm.metricengine.enums.ResourceGrouping;
import com.me.apm.metricengine.exception.MetricEngineErrorCode;
import com.me.apm.metricengine.exception.MetricEngineErrorContext;
import com.me.apm.metricengine.exception.MetricEngineException;
import com.me.apm.metricengine.executor.ResultSetTransformer;
import com.me.apm.metricengine.executor.archived.ArchivedQueryBuilder;
import com.me.apm.metricengine.processor.apminsight.enums.ResourceIdType;
import com.me.apm.metricengine.util.MetricEngineUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Executes APM Insight metric queries.
 *
 * Key responsibilities:
 *  - Resolves user-facing resourceIds to application IDs for partition lookup
 *  - Supports both RAW and ARCHIVED data paths
 *  - Builds consolidated or per-resource response based on the request's grouping
 */
public class APMInsightQueryExecutor {

    private final APMInsightQueryUtil       queryUtil            = new APMInsightQueryUtil();
    private final ArchivedQueryBuilder      archivedQueryBuilder = new ArchivedQueryBuilder();
    private final APMInsightResultTransformer resultTransformer    = new APMInsightResultTransformer();
    private final APMInsightEntityMapper     entityMapper         = new APMInsightEntityMapper();

    /**
     * Execute APM Insight query for all requested metrics.
     */
    public List<MetricDataEntry> execute(MetricSeriesRequest request,
                                         Map<Long, MetricMetadata> metadataMap,
                                         boolean isRaw,
                                         long bucket) throws MetricEngineException {
        // The caller decides raw versus archived; the same bucket is handed to either path.
        if (isRaw) {
            return executeRaw(request, metadataMap,bucket);
        } else {
            return executeArchived(request, metadataMap,bucket);
        }
    }

    private List<MetricDataEntry> executeRaw(MetricSeriesRequest request,
                                             Map<Long, MetricMetadata> metadataMap , long bucket)
            throws MetricEngineException {
        List<MetricDataEntry> data             = new ArrayList<>();
        // Only PER_RESOURCE asks for per-resource SQL; any other grouping, null included, builds
        // consolidated SQL.
        boolean               groupByResource  = request.getResourceGrouping() == ResourceGrouping.PER_RESOURCE;
        boolean               isTimeSeries     = request.getFetchMode() == FetchMode.TIME_SERIES;

        // Resolve partition IDs once — shared across all per-metric queries
        List<Long> partitionLookupIds = resolvePartitionIds(request);

        // Select column mapping once — applies to every metric in this request
        ResultSetTransformer.ColumnMapping rawMapping = isTimeSeries
                ? ResultSetTransformer.rawMapping()
                : ResultSetTransformer.rawAggregatedMapping();

        // Loop per metric — one SQL per metric
        for (Map.Entry<Long, MetricMetadata> entry : metadataMap.entrySet()) {
            // Read outside the try so both catch blocks can log it and still add an entry for this
            // metric.
            Long           metricId = entry.getKey();
            try {
                MetricMetadata metadata = entry.getValue();
                String sql = queryUtil.buildRawSQL(request, metadata, partitionLookupIds, isTimeSeries, groupByResource, bucket);

                // An empty entry is added instead of skipping, so the output keeps one entry per
                // metric.
                if (sql == null) {
                    // No query built — return empty for this metric
                    data.add(new MetricDataEntry(metricId, new ArrayList<>()));
                    continue;
                }

                // Query or transform failures come back wrapped as MetricEngineException and are
                // handled by the first catch.
                MetricDataEntry metricData = executeRawQuery(sql, metricId, request, rawMapping);
                data.add(metricData);

            } catch (MetricEngineException e) {
                AMLog.debug("APMInsightQueryExecutor::executeRaw::Query failed for metricId=" + metricId + ", skipping", e);
                e.printStackTrace();
                data.add(new MetricDataEntry(metricId, new ArrayList<>()));

            } catch (Exception e) {
                // Unchecked errors, for example from building the SQL, also end in an empty entry,
                // so one bad metric does not stop the others.
                AMLog.debug("APMInsightQueryExecutor::executeRaw::Unexpected error for metricId=" + metricId + ", skipping", e);
                e.printStackTrace();
                data.add(new MetricDataEntry(metricId, new ArrayList<>()));
            }
        }

        return data;
    }

    /**
     * Resolves user-facing resourceIds to partition-key IDs.
     *
     * <p>Transaction and instance resources are mapped to their application IDs;
     * other resource types are used as they are.
     *
     * @param request the request whose resourceIds need resolution
     * @return list of partition-key IDs, or null if resolution failed
     */
    private List<Long> resolvePartitionIds(MetricSeriesRequest request) {
        String       resourceType = request.getResourceType();
        List<Long> resourceIds  = request.getResourceIds();
        try {
            if ("APM-Insight-Transaction".equals(resourceType)) {
                return entityMapper.mapToApplicationIds(resourceIds, ResourceIdType.TRANSACTION);
            }
            if ("APM-Insight-Instance".equals(resourceType)) {
                return entityMapper.mapToApplicationIds(resourceIds, ResourceIdType.INSTANCE);
            }
            // Other resource types use the request's own id list unchanged.
            return resourceIds;
        } catch (Exception e) {
            AMLog.debug("APMInsightQueryExecutor::resolvePartitionIds::Failed to resolve partition IDs for " + resourceType, e);
            // On a mapping failure null is returned, and that null is what buildRawSQL receives
            // for every metric.
            return null;
        }
    }

    private List<MetricDataEntry> executeArchived(MetricSeriesRequest request,
                                                  Map<Long, MetricMetadata> metadataMap , long bucket)
            throws MetricEngineException {
        List<MetricDataEntry> data     = new ArrayList<>();
        // Computed once from the request and bucket, then bound as an int parameter into every
        // archived statement.
        int         duration = MetricEngineUtil.resolveArchiveDuration(request,bucket);
        List<Long> archivedResIds;
        Map<Long, Long> moIdToTxnId;
        if ("APM-Insight-Transaction".equals(request.getResourceType())) {
            // Maps each requested transaction id to its MO id; ids without a mapping are absent.
            Map<Long, Long> txnToMoId = entityMapper.buildKeyTxnMapping(request.getResourceIds());
            // With no mapped ids, no query runs and every metric gets an empty entry.
            if (txnToMoId.isEmpty()) {
                // No valid mapping — return empty data for all metrics
                for (Long metricId : metadataMap.keySet()) {
                    data.add(new MetricDataEntry(metricId, new ArrayList<>()));
                }
                return data;
            }
            archivedResIds = new ArrayList<>(txnToMoId.size());
            moIdToTxnId = new HashMap<>(txnToMoId.size() * 2);
            // Walking the request list keeps its order and drops unmapped ids; if transactions 11
            // and 12 both map to MO 5, the ids bound are [5, 5] and results for 5 are reported as
            // 12.
            for (Long txnId : request.getResourceIds()) {
                Long moId = txnToMoId.get(txnId);
                if (moId != null) {
                    archivedResIds.add(moId);
                    moIdToTxnId.put(moId, txnId);
                }
            }
        } else {
            // Other types query by the request ids directly, and the empty map leaves the ids in
            // the results as read.
            archivedResIds = new ArrayList<>(request.getResourceIds());
            moIdToTxnId = Collections.emptyMap();
        }

        for (Map.Entry<Long, MetricMetadata> entry : metadataMap.entrySet()) {
            Long           metricId = entry.getKey();

            try {
                MetricMetadata metadata = entry.getValue();

                // Metrics without archive data get an empty entry without preparing a statement.
                if (!metadata.hasArchiveData()) {
                    data.add(new MetricDataEntry(metricId, new ArrayList<>()));
                    continue;
                }

                PreparedStatement ps = buildArchivedPreparedStatement(request, metadata, duration, archivedResIds);
                // The finally closes the statement whether the query succeeds or throws.
                try {
                    data.add(executeArchivedQuery(ps, metricId, request, moIdToTxnId));
                } finally {
                    AMConnectionPool.closePreparedStatement(ps);
                }
            }
            catch (MetricEngineException e) {
                AMLog.debug("APMInsightQueryExecutor::executeArchived::Query failed for metricId="+ metricId +", skipping", e);
                e.printStackTrace();
                data.add(new MetricDataEntry(metricId, new ArrayList<>()));
            }
            catch (Exception e) {
                AMLog.debug("APMInsightQueryExecutor::executeArchived::Unexpected error for metricId="+ metricId +", skipping", e);
                e.printStackTrace();
                data.add(new MetricDataEntry(metricId, new ArrayList<>()));
            }
        }

        return data;
    }

    private MetricDataEntry executeRawQuery(String sql, Long metricId, MetricSeriesRequest request,
                                            ResultSetTransformer.ColumnMapping mapping) throws MetricEngineException {
        PreparedStatement ps = null;
        ResultSet rs = null;

        try {
            // The SQL text is run as built, with no parameters bound here.
            ps = AMConnectionPool.getPreparedStatement(sql);

            // Only remote requests get the 10-second timeout; local ones keep the driver default.
            if (request.isRemoteRequest()) {
                ps.setQueryTimeout(10);
            }

            rs = AMConnectionPool.executeQuery(ps);
            // This overload does no id remapping, so raw results keep the ids stored in the rows.
            return resultTransformer.transform(rs, metricId, request.getFetchMode(), request.getResourceGrouping(), mapping);
        }
        catch (Exception e) {
            // Any failure, transformer errors included, is wrapped with the metric id; the finally
            // closes the result set and statement on both paths.
            throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_QUERY_EXECUTION_FAILED)
                    .setInfo("className", "APMInsightQueryExecutor")
                    .setInfo("operation", "executeRawQuery")
                    .setInfo("metricId", metricId)
                    .setInfo("reason", e.getMessage()), e);
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private MetricDataEntry executeArchivedQuery(PreparedStatement ps, Long metricId, MetricSeriesRequest request,
                                                 Map<Long, Long> moIdToTxnId) throws MetricEngineException {
        ResultSet rs = null;
        try {
            if (request.isRemoteRequest()) {
                ps.setQueryTimeout(10);
            }

            rs = AMConnectionPool.executeQuery(ps);
            // Passing the map lets MO ids read from archived rows be reported as the caller's
            // transaction ids.
            return resultTransformer.transform(rs, metricId, request.getFetchMode(), request.getResourceGrouping(),
                    ResultSetTransformer.archivedMapping(), moIdToTxnId);
        }
        catch (Exception e) {
            throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_QUERY_EXECUTION_FAILED)
                    .setInfo("className", "APMInsightQueryExecutor")
                    .setInfo("operation", "executeArchivedQuery")
                    .setInfo("metricId", metricId)
                    .setInfo("reason", e.getMessage()), e);
        }
        finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    private PreparedStatement buildArchivedPreparedStatement(MetricSeriesRequest request, MetricMetadata metadata,
                                                             int duration, List<Long> archivedResIds)
            throws MetricEngineException {
        String sql = null;
        try {
            // The builder is given how many resource ids will be bound.
            sql = archivedQueryBuilder.buildQuery(request, metadata, archivedResIds.size());
            PreparedStatement ps = AMConnectionPool.getPreparedStatement(sql);

            // Bind order is metric id, each resource id, duration, start, end; with 3 resources
            // that is indexes 1, 2–4, 5, 6 and 7, and it must match the builder's placeholder
            // order.
            int paramIndex = 1;
            ps.setLong(paramIndex++, metadata.getMetricId());

            for (Long resId : archivedResIds) {
                ps.setLong(paramIndex++, resId);
            }

            ps.setInt(paramIndex++, duration);
            ps.setLong(paramIndex++, request.getStartTime());
            ps.setLong(paramIndex,   request.getEndTime());

            return ps;
        }
        catch (Exception e) {
            // The sql value in the context is still null when the builder itself threw.
            throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_QUERY_EXECUTION_FAILED)
                    .setInfo("className", "APMInsightQueryExecutor")
                    .setInfo("operation", "buildArchivedPreparedStatement")
                    .setInfo("metricId", metadata.getMetricId())
                    .setInfo("sql", sql)
                    .setInfo("resourceIds", request.getResourceIds())
                    .setInfo("archivedResIds", archivedResIds)
                    .setInfo("duration", duration)
                    .setInfo("startTime", request.getStartTime())
                    .setInfo("endTime", request.getEndTime())
                    .setInfo("reason", e.getMessage()), e);
        }
    }

}
