/*
 * Answers a metric series request by loading metadata for the requested metric ids and asking the
 * series handler whether raw data covers the start–end range. Archived ranges, and any request on
 * a server that is not the admin server, are answered from the local database through the query
 * executor. Raw ranges on the admin server are split by probe: probe id 0 resources are queried
 * locally and all other probes go through one collector call. Failures are recorded per probe id
 * and handed to the merge, and the call throws only when no source returned a response.
 */
package com.me.apm.metricengine.processor.apminsight;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.me.apm.metricengine.dto.MetricMetadata;
import com.me.apm.metricengine.dto.series.MetricDataEntry;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.exception.MetricEngineErrorCode;
import com.me.apm.metricengine.exception.MetricEngineErrorContext;
import com.me.apm.metricengine.exception.MetricEngineException;
import com.me.apm.metricengine.handler.MetricSeriesHandler;
import com.me.apm.metricengine.probe.ProbeDataCollector;
import com.me.apm.metricengine.processor.SeriesProcessor;
import com.me.apm.metricengine.util.MetricEngineUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class APMInsightProcessor implements SeriesProcessor {

    /**
     * Poll step in milliseconds, 60,000, passed to the bucket computation for every local query.
     */
    private static final long APM_INSIGHT_POLL_INTERVAL = 60 * 1000L; // 1-minute

    private final MetricSeriesHandler   seriesHandler      = new MetricSeriesHandler();
    private final APMInsightQueryExecutor queryExecutor     = new APMInsightQueryExecutor();
    private final ProbeDataCollector   probeDataCollector = new ProbeDataCollector();

    @Override
    public MetricSeriesResponse fetchSeries(MetricSeriesRequest request) throws MetricEngineException {

        AMLog.debug("APMInsightProcessor::fetchSeries::resourceType=" + request.getResourceType()
                + " metricIds=" + request.getMetricIds()
                + " resourceIds=" + request.getResourceIds().size());

        // Metadata is fetched once here and reused by every sub-query, so a split request does not
        // reload it per probe.
        Map<Long, MetricMetadata> metadataMap = seriesHandler.fetchMetaData(request.getMetricIds());
        // The raw-or-archived choice depends only on the request's start and end times.
        boolean isRaw = seriesHandler.isRawDataAvailable(request.getStartTime(), request.getEndTime());

        // Only raw data on the admin server takes the probe path; everything else, including raw
        // data on other servers, stays local.
        if(isRaw && EnterpriseUtil.isAdminServer()) {
            return fetchDataFromProbes(request, metadataMap);
        } else {
            return fetchDataLocally(request, metadataMap, isRaw);
        }
    }

    private MetricSeriesResponse fetchDataLocally(MetricSeriesRequest request, Map<Long, MetricMetadata> metadataMap, boolean isRaw) throws MetricEngineException {
        // The bucket is computed from the request actually passed in, so the central sub-request
        // in the probe path gets its own value.
        long bucket = MetricEngineUtil.computeBucketIfTimeSeries(request, APM_INSIGHT_POLL_INTERVAL);
        List<MetricDataEntry> data = queryExecutor.execute(request, metadataMap, isRaw, bucket);
        return seriesHandler.assembleResponse(data, metadataMap, request);
    }

    private MetricSeriesResponse fetchDataFromProbes(MetricSeriesRequest request, Map<Long,MetricMetadata> metadataMap) throws MetricEngineException {
        AMLog.debug("APMInsightProcessor::fetchDataFromProbes::Splitting resources");
        // Step 1: Split resourceIds by probe
        Map<Integer, Set<Long>> remoteProbeMap = ProbeDataCollector.groupResourcesByProbe(request.getResourceIds());

        // Step 2: Resources under probe id 0 belong to the central server
        Set<Long> centralResources = remoteProbeMap.remove(0);

        // Step 3: Query central DB, then remote probes
        List<MetricSeriesResponse> allResponses = new ArrayList<>();
        // Keyed by probe id, with 0 standing for the central server; the messages reach both the
        // merge and the all-failed exception.
        Map<Integer, String> failedProbes = new HashMap<>();

        // 3a: Central query
        if (centralResources != null && !centralResources.isEmpty()) {
            try {
                // Builds a request limited to the central resource ids, keeping the original
                // resource type.
                MetricSeriesRequest centralRequest = request.cloneWith(request.getResourceType(), new ArrayList<>(centralResources));
                // Raw is passed as true because this path is reached only after raw data was
                // detected.
                MetricSeriesResponse localResponse = fetchDataLocally(centralRequest, metadataMap,true);
                allResponses.add(localResponse);
            } catch (MetricEngineException e) {
                AMLog.debug("APMInsightProcessor::Central query failed: " + e.getMessage());
                failedProbes.put(0, "Central query failed: " + e.getMessage());
            }
        }

        // 3b: Remote probes
        if (!remoteProbeMap.isEmpty()) {
            try {
                // All remote probes are fetched in one call with the original request, so one
                // failure marks every remote probe as failed below.
                MetricSeriesResponse remoteResponse = probeDataCollector.fetchRemoteSeriesData(request, remoteProbeMap);
                allResponses.add(remoteResponse);
            } catch (MetricEngineException e) {
                AMLog.debug("APMInsightProcessor::Remote probe fetch failed: " + e.getMessage());
                for (Integer probeId : remoteProbeMap.keySet()) {
                    failedProbes.put(probeId, "Remote fetch failed: " + e.getMessage());
                }
            }
        }

        // Step 4: If ALL failed, throw
        if (allResponses.isEmpty()) {
            // Also reached when there were no resources at all: no central set and an empty probe
            // map leave both lists empty, so it throws with an empty failure map "{}".
            throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_QUERY_EXECUTION_FAILED)
                    .setInfo("className", "APMInsightProcessor")
                    .setInfo("operation", "fetchDataFromProbes")
                    .setInfo("reason", "All data sources failed: " + failedProbes));
        }

        // Step 5: Merge all successful results
        return probeDataCollector.mergeSeriesResponses(allResponses, failedProbes, request);
    }
}
