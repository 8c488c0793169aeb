/*
 * Serves two roles: tracker and request carrier. CloudAPIRateLimiter creates one instance per
 * monitor type with the no-argument constructor as a tracker, holding per-identifier request
 * counts and window starts in concurrent maps. Callers build instances with a limiter to pass it
 * into enforceRateLimit, so each role uses a different set of fields.
 */
package com.adventnet.appmanager.cloud.utils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class CloudAPIRateLimiterPojo {

    private String monitorType;
    CloudAPIRateLimiterInterface apiRateLimiterObj = null;
    private final ConcurrentHashMap<String, AtomicInteger> requestCounts = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, AtomicLong> lastRequestTimes = new ConcurrentHashMap<>();

    public  CloudAPIRateLimiterPojo() {

    }
    public  CloudAPIRateLimiterPojo(CloudAPIRateLimiterInterface apiRateLimiterObj) {
        this.monitorType = apiRateLimiterObj.getMonitorType();
        this.apiRateLimiterObj = apiRateLimiterObj;
    }

    public CloudAPIRateLimiterInterface getApiRateLimiterObj(){
        return this.apiRateLimiterObj;
    }

    public String getMonitorType(){
        return this.monitorType;
    }

    public AtomicInteger getRequestCount(String key) {
        // A new identifier starts at a count of 1.
        return requestCounts.computeIfAbsent(key, k -> new AtomicInteger(1));
    }

    public long getLastRequestTime(String key) {
        // A missing key reads as 0 without being stored, so an identifier's first request always
        // counts as a new window.
        return lastRequestTimes.getOrDefault(key, new AtomicLong(0)).get();
    }

    public void setLastRequestTime(String key, long time) {
        lastRequestTimes.computeIfAbsent(key, k -> new AtomicLong()).set(time);
    }

    public void resetRequestCount(String key) {
        requestCounts.put(key, new AtomicInteger(1));
    }

    /**
     * Example: with currentTime 100 and maxAge 2, an entry at 97 is stale (3 > 2) and is removed
     * with its count, while one at 98 stays. Counts that have no time entry are never removed
     * here.
     */
    public void cleanupStaleEntries(long currentTime, long maxAge) {
        lastRequestTimes.entrySet().removeIf(entry -> {
            boolean isStale = (currentTime - entry.getValue().get()) > maxAge;
            if (isStale) {
                requestCounts.remove(entry.getKey());
            }
            return isStale;
        });
    }

}
