/*
 * Queries every live probe server concurrently for the monitor IDs that match a set of attribute
 * filter conditions, then merges the answers per attribute. dispatchToProbes reads probe status,
 * derives probe IDs and submits one dispatchToProbe task per probe on a shared bounded pool. Each
 * task resolves its probe's host and SSL port, POSTs the conditions as JSON and parses the
 * returned map. Each future has its own timeout, the caller waits on all of them under a longer
 * overall deadline, and a probe that fails or runs late adds nothing to the result.
 */
package com.me.apm.metricengine.probe;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.EEAPIRequest;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.calvodex.eum.url.httpclient.HTTPResponse;
import com.me.apm.metricengine.dto.AttributeFilterCondition;
import com.me.apm.metricengine.dto.AttributeFilterRequest;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class AttributeFilterProbeCollector {

    /**
     * Relative path POSTed to each probe; the host and port come from that probe's server record
     * in dispatchToProbe.
     */
    private static final String PROBE_RESOLVE_ENDPOINT = "/api/v3/metricengine/filter";

    // Probe HTTP call timeout (seconds)
    private static final int PROBE_HTTP_TIMEOUT_SECONDS = 15;

    // CompletableFuture orTimeout, enforced per probe future before orchestration
    private static final int PROBE_FUTURE_TIMEOUT_SECONDS = 18;

    // Orchestration-level deadline for allOf().get() -- hard cap on total collection time
    private static final int PROBE_ORCHESTRATION_TIMEOUT_SECONDS = 20;

    /**
     * ThreadPoolExecutor adds threads beyond the 10 core ones only once the 40-slot queue is full,
     * so up to 20 tasks run and 40 wait across all callers; a further submission is rejected with
     * RejectedExecutionException by the default abort policy, and supplyAsync throws it straight
     * out of dispatchToProbes.
     */
    private static final int PROBE_CORE_POOL_SIZE = 10;
    private static final int PROBE_MAX_POOL_SIZE = 20;
    private static final int PROBE_QUEUE_CAPACITY = 40;
    private static final int PROBE_KEEP_ALIVE_SECONDS = 60;

    /**
     * One mapper both serializes requests and parses probe responses; a configured ObjectMapper is
     * thread-safe, so the pool threads share it.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    // --- Dedicated Thread Pool for Probe Orchestration ---
    private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "MetricEngine-AttrFilter-Dispatch-" + counter.incrementAndGet());
            // Daemon threads, so a probe call still in flight never keeps the JVM alive at
            // shutdown.
            t.setDaemon(true);
            return t;
        }
    };
    private static final ThreadPoolExecutor SHARED_EXECUTOR = new ThreadPoolExecutor(
            PROBE_CORE_POOL_SIZE,
            PROBE_MAX_POOL_SIZE,
            PROBE_KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
            new LinkedBlockingQueue<>(PROBE_QUEUE_CAPACITY),
            THREAD_FACTORY
    );

    static {
        // Lets even the 10 core threads exit after 60 idle seconds, so the pool holds no threads
        // between filter requests.
        SHARED_EXECUTOR.allowCoreThreadTimeOut(true);
    }

    /**
     * Dispatches filter requests to all probe servers
     *
     * @param conditions List of filter conditions
     * @return Map of attributeId to combined set of MAS IDs from all probes
     */
    public static Map<Long, Set<Long>> dispatchToProbes(List<AttributeFilterCondition> conditions) {

        // Pre-seeds an empty set per requested attribute, so each condition's attribute is in the
        // result even when no probe answers; a duplicate attribute ID just puts another empty set.
        Map<Long, Set<Long>> mergedResult = new HashMap<>();
        for (AttributeFilterCondition condition : conditions) {
            mergedResult.put(condition.getAttributeId(), new HashSet<>());
        }

        AttributeFilterRequest request = new AttributeFilterRequest();
        request.setConditions(conditions);

        Map<Long, String> probeAvailabilityStatus = EnterpriseUtil.getProbeServerStatus();
        Map<Integer, CompletableFuture<Map<Long, Set<Long>>>> probeFutures = new ConcurrentHashMap<>();
        Map<Integer, String> failedProbes = new HashMap<>();
        Set<Integer> probeIds = new HashSet<>();
        for (Map.Entry<Long, String> entry : probeAvailabilityStatus.entrySet()) {
            long masResourceId = entry.getKey();
            // Integer division maps a resource ID to its probe: any ID below RANGE gives 0, which
            // is skipped as not a probe, and several resource IDs in one RANGE block give the same
            // probe, which the set collapses to a single dispatch.
            int probeId = (int) (masResourceId / EnterpriseUtil.RANGE);
            if (probeId == 0) { // Not a probe, Skipping
                continue;
            }
            if ("Shutdown".equals(entry.getValue())) {
                AMLog.debug("AttributeFilterProbeCollector::dispatchToProbes::Probe " + probeId + " is shutdown -- skipping");
                // failedProbes only feeds the count in the final log line; it is not returned.
                failedProbes.put(probeId, "Probe is shutdown");
                continue;
            }
            probeIds.add(probeId);
        }

        // Dispatch every probe concurrently on SHARED_EXECUTOR
        for (int probeId : probeIds) {
            CompletableFuture<Map<Long, Set<Long>>> cf = dispatchToProbe(request, probeId);
            // After 18 s the future fails with TimeoutException; that is below the 20 s overall
            // wait, so a slow probe is normally recorded as "Timed out" before the orchestration
            // deadline is reached.
            cf = cf.orTimeout(PROBE_FUTURE_TIMEOUT_SECONDS, TimeUnit.SECONDS);
            probeFutures.put(probeId, cf);
        }

        // Wait for all probes with a hard orchestration-level timeout
        try {
            CompletableFuture<Void> allOf = CompletableFuture.allOf(
                    probeFutures.values().toArray(new CompletableFuture[0])
            );
            // If any probe failed, allOf completes exceptionally and get throws
            // ExecutionException; it is only logged, because results are read per future below.
            // With no probes, allOf is already complete and returns at once.
            allOf.get(PROBE_ORCHESTRATION_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
            AMLog.debug("AttributeFilterProbeCollector::dispatchToProbes::Orchestration timeout after " + PROBE_ORCHESTRATION_TIMEOUT_SECONDS + " seconds");
        } catch (Exception e) {
            AMLog.debug("AttributeFilterProbeCollector::dispatchToProbes::Error waiting for probes: " + e.getMessage());
        }

        // Handle incomplete or timed-out futures
        for (CompletableFuture<Map<Long, Set<Long>>> cf : probeFutures.values()) {
            if (!cf.isDone()) {
                // Forces a late future into the exceptional state so the collection loop records
                // it as "Timed out"; neither this nor cancel stops the running task, since
                // CompletableFuture ignores mayInterruptIfRunning and the HTTP call runs until its
                // own 15 s timeout.
                cf.completeExceptionally(new TimeoutException("Orchestration timeout"));
                cf.cancel(true);
            }
        }

        // Collect results from completed futures and record failures
        for (Map.Entry<Integer, CompletableFuture<Map<Long, Set<Long>>>> entry : probeFutures.entrySet()) {
            int probeId = entry.getKey();
            CompletableFuture<Map<Long, Set<Long>>> cf = entry.getValue();
            if (cf.isDone() && !cf.isCompletedExceptionally()) {
                Map<Long, Set<Long>> probeResult = cf.getNow(null);
                // Merge results: combine sets from all probes
                if (probeResult != null) {
                    for (Map.Entry<Long, Set<Long>> idEntry : probeResult.entrySet()) {
                        // Sets from several probes are unioned, so a monitor ID reported twice
                        // appears once; computeIfAbsent also admits attribute IDs a probe returns
                        // that were not requested.
                        mergedResult
                                .computeIfAbsent(idEntry.getKey(), k -> new HashSet<>())
                                .addAll(idEntry.getValue());
                    }
                }
            } else if (cf.isCompletedExceptionally()) {
                try {
                    cf.get(); // Re-get to capture exception reason
                } catch (Exception ex) {
                    Throwable cause = ex.getCause();
                    // get wraps the failure in ExecutionException: a TimeoutException cause comes
                    // from orTimeout or the forced completion above, while a dispatch error's
                    // cause is the RuntimeException built in dispatchToProbe. A cancelled future
                    // makes get throw CancellationException, which is not wrapped, so its own
                    // message is used.
                    failedProbes.put(probeId, cause instanceof TimeoutException
                            ? "Timed out"
                            : "Error: " + (cause != null ? cause.getMessage() : ex.getMessage()));
                }
            }
        }

        AMLog.debug("AttributeFilterProbeCollector::dispatchToProbes::Completed - " + probeFutures.size()
                + " probes dispatched, " + failedProbes.size() + " failed");
        return mergedResult;
    }

    /**
     * Dispatch filter request to a single probe.
     * Failures are surfaced as exceptions and collected by the caller.
     *
     * @param request The filter request
     * @param probeId The probe server ID
     * @return CompletableFuture containing the probe's filter response
     */
    private static CompletableFuture<Map<Long, Set<Long>>> dispatchToProbe(AttributeFilterRequest request, int probeId) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                // Looks up the probe's database server ID keyed by the probe ID itself; the (int)
                // cast needs the stored value to be an Integer.
                HashMap masIdMap = EnterpriseUtil.getMASIdfromServerID(probeId);
                if (masIdMap == null || masIdMap.isEmpty()) {
                    throw new RuntimeException("Probe " + probeId + " not found in AM_MAS_SERVER");
                }
                int dbServerId = (int) masIdMap.get(probeId);
                List probeList = EnterpriseUtil.getDistributedServers(dbServerId);
                if (probeList == null || probeList.isEmpty()) {
                    throw new RuntimeException("Probe " + probeId + " (DB ID: " + dbServerId + ") not found");
                }
                // Only the first distributed-server entry is used; a missing or non-numeric
                // SSLPORT makes parseInt throw, and the catch below wraps that failure.
                Hashtable probeDetails = (Hashtable) probeList.get(0);
                String serverId = String.valueOf(probeId);
                String host = (String) probeDetails.get("HOST");
                String sslPort = (String) probeDetails.get("SSLPORT");

                EEAPIRequest apiRequest = new EEAPIRequest();
                apiRequest.setUrl(PROBE_RESOLVE_ENDPOINT);
                apiRequest.setMethod("POST");
                apiRequest.setTimeout(PROBE_HTTP_TIMEOUT_SECONDS);
                apiRequest.setServerId(serverId);
                apiRequest.setHost(host);
                apiRequest.setPort(Integer.parseInt(sslPort));
                apiRequest.setRequestType(2);
                apiRequest.setSyncKey(Constants.getSyncKeyMap(serverId));
                apiRequest.setContentType("application/json");
                apiRequest.setPayload(OBJECT_MAPPER.writeValueAsString(request));
                HTTPResponse httpResponse = EnterpriseUtil.performEERequest(apiRequest);

                // Parse response: { "data": { attributeId: [masIds], attributeId2: [masIds], ... } }
                Map<String, Object> responseMap = OBJECT_MAPPER.readValue(
                        httpResponse.getResponse(),
                        new TypeReference<Map<String, Object>>() {}
                );
                Object data = responseMap.get("data");
                Map<Long, Set<Long>> result;
                // The probe may wrap the map in a list, in which case only the first element is
                // used and an empty list throws IndexOutOfBoundsException. Jackson turns string
                // keys and numeric arrays into Long keys and Set<Long> values, e.g.
                // {"7":[101,102]} becomes 7 -> {101, 102}; a missing data field converts to null,
                // which the merge step skips.
                if (data instanceof List) {
                    result = OBJECT_MAPPER.convertValue(
                            ((List<?>) data).get(0),
                            new TypeReference<Map<Long, Set<Long>>>() {}
                    );
                } else {
                    result = OBJECT_MAPPER.convertValue(
                            data,
                            new TypeReference<Map<Long, Set<Long>>>() {}
                    );
                }

                AMLog.debug("AttributeFilterProbeCollector::dispatchToProbe::Received response from probe " + probeId);
                return result;
            } catch (Exception e) {
                // Every failure, including those thrown above, is rewrapped with the probe ID in
                // its message; supplyAsync then completes the future exceptionally with it, and
                // the caller records it.
                throw new RuntimeException("Failed to dispatch to probe " + probeId + ": " + e.getMessage(), e);
            }
        }, SHARED_EXECUTOR);
    }
}
