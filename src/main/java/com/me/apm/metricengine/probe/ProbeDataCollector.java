/*
 * Splits a metric series request across remote probes and sends each probe its own set of
 * resources as a JSON POST on a shared, bounded thread pool. It waits under a per-probe and an
 * overall time cap, then merges whatever came back into one response. fetchRemoteSeriesData drives
 * the flow: it skips probes reported as shut down, starts one future per remaining probe through
 * dispatchToProbe, sorts the finished futures into responses and failure reasons, and passes both
 * to mergeSeriesResponses. Merging deduplicates metric and resource metadata by ID, turns failures
 * into probe errors, regroups data by metric ID and, for consolidated requests, collapses each
 * metric's resources into one entry through aggregate. groupResourcesByProbe builds the
 * probe-to-resources map that the fetch takes as input.
 */
package com.me.apm.metricengine.probe;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EEAPIRequest;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.me.apm.metricengine.dto.ProbeError;
import com.me.apm.metricengine.dto.series.DataPoint;
import com.me.apm.metricengine.dto.series.MetricDataEntry;
import com.me.apm.metricengine.dto.series.MetricInfo;
import com.me.apm.metricengine.dto.series.MetricSeriesRequest;
import com.me.apm.metricengine.dto.series.MetricSeriesResponse;
import com.me.apm.metricengine.dto.series.ResourceDataEntry;
import com.me.apm.metricengine.dto.series.ResourceInfo;
import com.me.apm.metricengine.dto.series.SeriesMetadata;
import com.me.apm.metricengine.enums.AggregationType;
import com.me.apm.metricengine.enums.FetchMode;
import com.me.apm.metricengine.enums.ResourceGrouping;
import com.me.apm.metricengine.exception.MetricEngineErrorCode;
import com.me.apm.metricengine.exception.MetricEngineErrorContext;
import com.me.apm.metricengine.exception.MetricEngineException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Dispatches MetricSeriesRequest to remote probes via HTTP.
 */
public class ProbeDataCollector {

    /**
     * One mapper is shared by every pool thread, both for writing probe requests and for reading
     * probe replies; a Jackson ObjectMapper may be shared across threads once it is configured.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private static final ThreadFactory PROBE_THREAD_FACTORY = new ThreadFactory() {
        // Gives each created thread a distinct, increasing suffix so dispatch threads can be told
        // apart in thread dumps and logs.
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MetricEngine-ProbeDispatch-" + counter.incrementAndGet());
            // Daemon threads do not keep the JVM alive if a probe call is still blocked at
            // shutdown.
            t.setDaemon(true);
            return t;
        }
    };

    /**
     * With a 60-slot queue, the pool grows past 15 threads only after the queue is full, up to 25.
     * With the default rejection policy, a task that arrives while 25 threads are busy and 60
     * tasks are waiting is rejected when it is submitted.
     */
    private static final ThreadPoolExecutor SHARED_EXECUTOR =
            new ThreadPoolExecutor(
                    15, 25, 60, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<>(60),
                    PROBE_THREAD_FACTORY
            );

    static {
        // Lets even the 15 core threads exit after 60 idle seconds, so the pool shrinks to no
        // threads between bursts of requests.
        SHARED_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * Fetch series data from remote probes via HTTP in parallel.
     */
    public MetricSeriesResponse fetchRemoteSeriesData(
            MetricSeriesRequest request,
            Map<Integer, Set<Long>> remoteProbeResourceMap) throws MetricEngineException {

        long startTime = System.currentTimeMillis();
        AMLog.debug("ProbeDataCollector::fetchRemoteSeriesData::Start - Probes: " + remoteProbeResourceMap.size());

        // Track probe futures with timeout and create timeout-wrapped futures for each probe
        Map<Integer, CompletableFuture<MetricSeriesResponse>> probeFutures = new ConcurrentHashMap<>();
        // Maps each probe ID to a readable failure reason. It is filled before dispatch for
        // shut-down probes and after the wait for failed futures, and it ends up as the probe
        // errors in the merged metadata.
        Map<Integer, String> failedProbes = new HashMap<>();

        // Get probe availability status
        Map<Long, String> probeAvailabilityStatus = EnterpriseUtil.getProbeServerStatus();

        // Create futures for all probes with individual timeout wrappers
        for (Map.Entry<Integer, Set<Long>> entry : remoteProbeResourceMap.entrySet()) {
            Integer probeId = entry.getKey();
            Set<Long> probeResources = entry.getValue();

            // Check probe availability
            String probeStatusStr = probeAvailabilityStatus.getOrDefault(
                    Long.parseLong(String.valueOf(probeId * EnterpriseUtil.RANGE)),
                    "Shutdown"
            );

            // Bypass failed probes
            if ("Shutdown".equals(probeStatusStr)) {
                AMLog.debug("ProbeDataCollector::Probe " + probeId + " is shutdown -- skipping");
                // A skipped probe gets no future, so it appears only as a failure and contributes
                // no data.
                failedProbes.put(probeId, "Probe is shutdown");
                continue;
            }

            AMLog.debug("ProbeDataCollector::Dispatching to probe " + probeId +
                    " - Resources: " + probeResources.size());

            // Dispatch to probe with 18s individual timeout
            CompletableFuture<MetricSeriesResponse> cf = dispatchToProbe(request, probeId, probeResources);
            // orTimeout completes the future with a TimeoutException after 18 seconds without
            // stopping the task on the pool. The HTTP call's own 15-second timeout normally fires
            // first, inside this window.
            cf = cf.orTimeout(18, TimeUnit.SECONDS);
            probeFutures.put(probeId, cf);
        }

        // Collect results from all probes.
        // Per-probe futures have their own 18s timeout; a global 20s orchestration timeout caps the total wait.
        List<MetricSeriesResponse> allResponses = new ArrayList<>();

        try {
            // allOf finishes only when every probe future has finished. With no futures, because
            // every probe was skipped or the map was empty, it is already complete and the wait
            // below returns at once.
            CompletableFuture<Void> allOf = CompletableFuture.allOf(
                    probeFutures.values().toArray(new CompletableFuture[0])
            );
            // If any probe failed, the wait throws ExecutionException, but only after all futures
            // are done. Both that exception and a 20-second timeout are only logged, because each
            // outcome is read from its own future below.
            allOf.get(20, TimeUnit.SECONDS);
        } catch (java.util.concurrent.TimeoutException e) {
            AMLog.debug("ProbeDataCollector::Orchestration timeout after 20 seconds");
        } catch (Exception e) {
            AMLog.debug("ProbeDataCollector::Error waiting for probes: " + e.getMessage());
        }

        // Cancel any unfinished probe futures
        for (CompletableFuture<MetricSeriesResponse> cf : probeFutures.values()) {
            if (!cf.isDone()) {
                // Forcing a TimeoutException makes every future done before results are read.
                // Later, cf.get() reports TimeoutException as the cause, so these probes are
                // recorded with the same timed-out message as those that hit the 18-second cap.
                // Once the future is completed, the cancel that follows has no effect on it.
                cf.completeExceptionally(new java.util.concurrent.TimeoutException("Orchestration timeout"));
                cf.cancel(true);
            }
        }

        // Collect results from all futures
        for (Map.Entry<Integer, CompletableFuture<MetricSeriesResponse>> entry : probeFutures.entrySet()) {
            Integer probeId = entry.getKey();
            CompletableFuture<MetricSeriesResponse> cf = entry.getValue();

            // A cancelled future also counts as completed exceptionally, so it is handled as a
            // failure and not read here.
            if (cf.isDone() && !cf.isCompletedExceptionally()) {
                // Probe completed successfully
                MetricSeriesResponse response = cf.getNow(null);
                // A probe whose future yields null adds no data but is not recorded as a failure
                // either.
                if (response != null) {
                    allResponses.add(response);
                }
            } else if (cf.isCompletedExceptionally()) {
                // Probe failed
                try {
                    // get() throws ExecutionException with the original throwable as its cause.
                    // The cause is the MetricEngineException from dispatchToProbe or a
                    // TimeoutException from orTimeout or the forced completion above.
                    cf.get(); // Will throw to get the cause
                } catch (Exception ex) {
                    Throwable cause = ex.getCause();
                    if (cause instanceof java.util.concurrent.TimeoutException) {
                        failedProbes.put(probeId, "Timed out after 18 seconds");
                    } else {
                        // For example, a probe whose request failed is recorded as "Error: "
                        // followed by the message of the wrapping MetricEngineException. When
                        // there is no cause, as for a CancellationException, the outer message is
                        // used instead.
                        failedProbes.put(probeId, "Error: " + (cause != null ? cause.getMessage() : ex.getMessage()));
                    }
                }
            } else {
                // Orchestration timeout - probe never completed within the 20s global cap
                failedProbes.put(probeId, "Timed out (orchestration cap)");
                cf.cancel(true);
            }
        }

        AMLog.debug("ProbeDataCollector::Merging " + allResponses.size() + " responses, " + failedProbes.size() + " failures");

        // Merge responses from all probes
        MetricSeriesResponse mergedResponse = mergeSeriesResponses(allResponses, failedProbes, request);

        long elapsed = System.currentTimeMillis() - startTime;
        AMLog.debug("ProbeDataCollector::fetchRemoteSeriesData::Complete - " +
                allResponses.size() + " succeeded, " + failedProbes.size() + " failed, " + elapsed + "ms elapsed");

        return mergedResponse;
    }

    /**
     * Group resource IDs by their probe/server ID
     */
    public static Map<Integer, Set<Long>> groupResourcesByProbe(List<Long> resourceIds) {
        // Duplicate resource IDs land in the same HashSet once. An empty input list gives an empty
        // map, which fetchRemoteSeriesData handles by merging nothing.
        Map<Integer, Set<Long>> probeResourceMap = new HashMap<>();

        for (Long resourceId : resourceIds) {
            // getManagedServerIndex takes an int, so each long resource ID is narrowed with
            // intValue before the probe index is looked up.
            int probeId = EnterpriseUtil.getManagedServerIndex(resourceId.intValue());
            probeResourceMap.computeIfAbsent(probeId, k -> new HashSet<>()).add(resourceId);
        }

        return probeResourceMap;
    }

    /**
     * Dispatch metric request to a single probe via HTTP (EEAPIRequest)
     */
    private CompletableFuture<MetricSeriesResponse> dispatchToProbe(
            MetricSeriesRequest request,
            Integer probeId,
            Set<Long> probeResources) {

        // The task runs on SHARED_EXECUTOR, not on the common pool. Throwing MetricEngineException
        // from inside the supplier compiles only because it is unchecked. Any exception, including
        // the ones thrown inside this try, is rewrapped by the catch below, so callers always see
        // ME_PROBE_REMOTE_FETCH_FAILED with the first error as its cause.
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Look up the MAS server ID map for the probe
                java.util.HashMap masIdMap = EnterpriseUtil.getMASIdfromServerID(probeId);
                // The MAS map is keyed by the probe ID and yields the database server ID used to
                // look up connection details.
                if (masIdMap == null || masIdMap.isEmpty()) {
                    throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_PROBE_NOT_FOUND)
                            .setInfo("className", "ProbeDataCollector")
                            .setInfo("probeId", probeId)
                            .setInfo("reason", "Probe " + probeId + " not found in AM_MAS_SERVER"));
                }

                // Extract DB server ID from the map
                int dbServerId = (Integer) masIdMap.get(probeId);

                // Get distributed server details using DB server ID
                java.util.List probeList = EnterpriseUtil.getDistributedServers(dbServerId);
                if (probeList == null || probeList.isEmpty()) {
                    throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_PROBE_NOT_FOUND)
                            .setInfo("className", "ProbeDataCollector")
                            .setInfo("probeId", probeId)
                            .setInfo("dbServerId", dbServerId)
                            .setInfo("reason", "Probe " + probeId + " (DB ID: " + dbServerId + ") not found"));
                }

                // First entry holds the probe's connection details
                java.util.Hashtable probeDetails = (java.util.Hashtable) probeList.get(0);
                // The probe ID in text form serves as both the request's server ID and the key for
                // its sync key.
                String serverId = String.valueOf(probeId);
                String host = (String) probeDetails.get("HOST");
                // The port is held as a string and parsed further down. A missing or non-numeric
                // value throws there and becomes a remote fetch failure.
                String sslPort = (String) probeDetails.get("SSLPORT");

                AMLog.debug("ProbeDataCollector::dispatchToProbe::Probe " + probeId +
                        " - Host: " + host + ", Port: " + sslPort);

                // Create request with probe-specific resources
                MetricSeriesRequest probeRequest = request.cloneWith(
                        request.getResourceType(), new ArrayList<>(probeResources));
                probeRequest.setRemoteRequest(true);

                // Build EEAPIRequest
                EEAPIRequest apiRequest = new EEAPIRequest();
                apiRequest.setUrl("/api/v3/metricengine/fetch");
                apiRequest.setMethod("POST");
                // 15 seconds keeps the HTTP call inside the 18-second per-probe future timeout and
                // the 20-second overall wait.
                apiRequest.setTimeout(15);  // 15 seconds
                apiRequest.setServerId(serverId);
                apiRequest.setHost(host);
                apiRequest.setPort(Integer.parseInt(sslPort));
                apiRequest.setRequestType(2);
                apiRequest.setSyncKey(Constants.getSyncKeyMap(serverId));
                apiRequest.setContentType("application/json");
                apiRequest.setPayload(OBJECT_MAPPER.writeValueAsString(probeRequest).toString());

                // Execute HTTP request
                HTTPResponse httpResponse = EnterpriseUtil.performEERequest(apiRequest);

                // Parse response and take the first entry of its data list
                Map<String, Object> responseMap = OBJECT_MAPPER.readValue(
                        httpResponse.getResponse(),
                        new TypeReference<Map<String, Object>>() {});

                // The reply must be a JSON object whose "data" array holds the series response as
                // its first element. A missing key or an empty array throws, and the catch below
                // turns that into a remote fetch failure.
                List<?> dataList = (List<?>) responseMap.get("data");
                MetricSeriesResponse metricResponse = OBJECT_MAPPER.convertValue(
                        dataList.get(0), MetricSeriesResponse.class);

                AMLog.debug("ProbeDataCollector::dispatchToProbe::Received response from probe " + probeId);

                return metricResponse;

            } catch (Exception ex) {
                throw new MetricEngineException(new MetricEngineErrorContext(MetricEngineErrorCode.ME_PROBE_REMOTE_FETCH_FAILED)
                        .setInfo("className", "ProbeDataCollector")
                        .setInfo("operation", "dispatchToProbe")
                        .setInfo("probeId", probeId)
                        .setInfo("reason", ex.getMessage()), ex);
            }

        }, SHARED_EXECUTOR);
    }

    /**
     * Merge SeriesMetadata and data entries from multiple probe responses
     */
    public MetricSeriesResponse mergeSeriesResponses(
            List<MetricSeriesResponse> allResponses,
            Map<Integer, String> failedProbes,
            MetricSeriesRequest request) {

        AMLog.debug("ProbeDataCollector::mergeSeriesResponses::Merging " + allResponses.size() + " responses");

        // A lone, fully successful reply is returned unchanged, skipping deduplication and
        // consolidation. With no replies and no failures, the code below still builds a response
        // with empty metric, resource and data lists.
        if (allResponses.size() == 1 && failedProbes.isEmpty()) {
            return allResponses.get(0);
        }

        MetricSeriesResponse merged = new MetricSeriesResponse();

        // 1. Merge metadata (metrics + resources)
        List<MetricInfo> allMetrics = new ArrayList<>();
        List<ResourceInfo> allResources = new ArrayList<>();
        Set<Long> seenMetricIds = new HashSet<>();
        Set<Long> seenResourceIds = new HashSet<>();

        for (MetricSeriesResponse response : allResponses) {
            if (response != null && response.getMetadata() != null) {
                SeriesMetadata meta = response.getMetadata();

                // Add unique metrics
                if (meta.getMetrics() != null) {
                    for (MetricInfo mi : meta.getMetrics()) {
                        // Set.add returns false for an ID already seen, so the first reply listing
                        // a metric supplies its MetricInfo. The order of replies follows the
                        // iteration order of the futures map, which is not fixed.
                        if (seenMetricIds.add(mi.getMetricId())) {
                            allMetrics.add(mi);
                        }
                    }
                }

                // Add unique resources
                if (meta.getResources() != null) {
                    for (ResourceInfo ri : meta.getResources()) {
                        if (seenResourceIds.add(ri.getResourceId())) {
                            allResources.add(ri);
                        }
                    }
                }
            }
        }

        // Convert failedProbes Map to List<ProbeError>
        List<ProbeError> probeErrors = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : failedProbes.entrySet()) {
            probeErrors.add(new ProbeError(entry.getKey(), entry.getValue()));
        }

        // When no probe failed, the error list is passed as null, not as an empty list.
        merged.setMetadata(new SeriesMetadata(allMetrics, allResources,
                probeErrors.isEmpty() ? null : probeErrors));

        // 2. Merge data entries grouped by metric ID
        Map<Long, List<MetricDataEntry>> dataByMetric = new LinkedHashMap<>();

        // The LinkedHashMap keeps metrics in the order they are first seen across replies, and
        // each metric gathers the entries from every probe that returned it.
        for (MetricSeriesResponse response : allResponses) {
            if (response != null && response.getData() != null) {
                for (MetricDataEntry entry : response.getData()) {
                    dataByMetric.computeIfAbsent(entry.getMetricId(), k -> new ArrayList<>()).add(entry);
                }
            }
        }

        // 3. For each metric, merge entries from all probes
        List<MetricDataEntry> mergedData = new ArrayList<>();
        boolean isTimeSeries = request.getFetchMode() == FetchMode.TIME_SERIES;
        boolean isConsolidated = request.getResourceGrouping() == ResourceGrouping.CONSOLIDATED;

        for (Map.Entry<Long, List<MetricDataEntry>> entry : dataByMetric.entrySet()) {
            Long metricId = entry.getKey();
            List<MetricDataEntry> entries = entry.getValue();

            List<ResourceDataEntry> allResourceEntries = new ArrayList<>();
            for (MetricDataEntry mde : entries) {
                if (mde.getResources() != null) {
                    allResourceEntries.addAll(mde.getResources());
                }
            }

            // Apply consolidation if needed
            if (isConsolidated && allResourceEntries.size() > 1) {
                // Consolidation runs only when a metric has more than one resource entry; a single
                // entry is kept exactly as the probe sent it.
                if (isTimeSeries) {
                    allResourceEntries = consolidateTimeSeriesEntries(allResourceEntries, request.getAggregation());
                } else {
                    allResourceEntries = consolidateAggregatedEntries(allResourceEntries, request.getAggregation());
                }
            }

            // Without consolidation, resource entries from all probes are simply concatenated
            // under the metric.
            mergedData.add(new MetricDataEntry(metricId, allResourceEntries));
        }

        merged.setData(mergedData);

        AMLog.debug("ProbeDataCollector::mergeSeriesResponses::Merged " + mergedData.size() +
                " metric entries, " + failedProbes.size() + " failed probes");

        return merged;
    }

    /**
     * Buckets points from all resources by exact timestamp in a TreeMap, so the merged series
     * comes out in ascending time order, and reduces each bucket with aggregate. For example,
     * resource A with (100, 2.0) and (160, 4.0) and resource B with (100, 6.0) give (100, 4.0) and
     * (160, 4.0) under AVERAGE. Points whose timestamps differ even slightly stay in separate
     * buckets. One entry carrying the merged points is returned in place of all the resources.
     */
    private List<ResourceDataEntry> consolidateTimeSeriesEntries(
            List<ResourceDataEntry> entries,
            AggregationType aggregation) {

        Map<Long, List<Double>> pointsByTimestamp = new TreeMap<>();

        for (ResourceDataEntry entry : entries) {
            if (entry.getPoints() != null) {
                for (DataPoint point : entry.getPoints()) {
                    pointsByTimestamp.computeIfAbsent(point.getTimestamp(), k -> new ArrayList<>())
                            .add(point.getValue());
                }
            }
        }

        List<DataPoint> mergedPoints = new ArrayList<>();
        for (Map.Entry<Long, List<Double>> entry : pointsByTimestamp.entrySet()) {
            double aggregatedValue = aggregate(entry.getValue(), aggregation);
            mergedPoints.add(new DataPoint(entry.getKey(), aggregatedValue));
        }

        return Collections.singletonList(new ResourceDataEntry(null, mergedPoints, null));
    }

    /**
     * Entries without an aggregated value are left out. The remaining values are reduced together:
     * for example, 3.0 and 9.0 give 9.0 under MAXIMUM and 6.0 under AVERAGE, an unweighted mean of
     * each resource's value. If every value is missing, the result is 0.0. The single returned
     * entry has an empty point list.
     */
    private List<ResourceDataEntry> consolidateAggregatedEntries(
            List<ResourceDataEntry> entries,
            AggregationType aggregation) {

        List<Double> values = new ArrayList<>();
        for (ResourceDataEntry entry : entries) {
            if (entry.getAggregatedValue() != null) {
                values.add(entry.getAggregatedValue());
            }
        }

        double result = aggregate(values, aggregation);
        return Collections.singletonList(new ResourceDataEntry(null, new ArrayList<>(), result));
    }

    /**
     * Returns 0.0 for a null or empty list, so the orElse fallbacks below are never reached. A
     * null aggregation is treated as AVERAGE, and any aggregation type other than MINIMUM or
     * MAXIMUM is averaged through the default branch.
     */
    private double aggregate(List<Double> values, AggregationType aggregation) {
        if (values == null || values.isEmpty()) {
            return 0.0;
        }

        if (aggregation == null) {
            aggregation = AggregationType.AVERAGE;
        }

        switch (aggregation) {
            case MINIMUM:
                return values.stream().mapToDouble(Double::doubleValue).min().orElse(0.0);
            case MAXIMUM:
                return values.stream().mapToDouble(Double::doubleValue).max().orElse(0.0);
            case AVERAGE:
            default:
                return values.stream().mapToDouble(Double::doubleValue).average().orElse(0.0);
        }
    }
}
