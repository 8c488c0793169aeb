/*
 * Counts API requests per caller identifier in fixed windows of one second or one minute,
 * following each caller's time unit, and sleeps the calling thread once a window's count reaches
 * the limit. Trackers live in a static map keyed by monitor type, and each tracker holds
 * per-identifier counts and window starts. enforceRateLimit is the entry point: it applies the
 * limit, then purges stale identifiers at most once every three seconds.
 */
package com.adventnet.appmanager.cloud.utils;

import com.adventnet.appmanager.logging.AMLog;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

public class CloudAPIRateLimiter {
    /**
     * Identifiers whose last window began more than 2 seconds before a cleanup are dropped along
     * with their counts.
     */
    private static final long CLEANUP_THRESHOLD_SECONDS = 2;
    private static final long CLEANUP_FREQUENCY_SECONDS = 3;
    private static final ConcurrentHashMap<String, CloudAPIRateLimiterPojo> RATE_LIMIT_TRACKERS = new ConcurrentHashMap<>();
    private static final AtomicLong LAST_CLEANUP_TIME = new AtomicLong(0);

    private static final long MILLIS_IN_SECOND = 1000;
    private static final long MILLIS_IN_MINUTE = 60000;


    /**
     * The pojo must carry a limiter, that is, be built with the one-argument constructor;
     * otherwise the first call dereferences null.
     */
    public static void enforceRateLimit(CloudAPIRateLimiterPojo rateLimitObj) {
        CloudAPIRateLimiterInterface cloudApiRateLimiterObj = rateLimitObj.getApiRateLimiterObj();
        String uniqueApiRequestIdentifier = cloudApiRateLimiterObj.getUniqueApiRequestIdentifier();
        boolean isTimeoutUnitInSeconds = "seconds".equals(cloudApiRateLimiterObj.getTimeUnit());
        applyRateLimiting(cloudApiRateLimiterObj, uniqueApiRequestIdentifier, isTimeoutUnitInSeconds);
        cleanupStaleEntries();
    }

    private static void applyRateLimiting(CloudAPIRateLimiterInterface cloudApiRateLimiterObj, String uniqueApiRequestIdentifier, boolean isTimeoutUnitInSeconds) {
        long maxRequests = cloudApiRateLimiterObj.getRequestLimit();
        long delayTime = cloudApiRateLimiterObj.getDelaySeconds();
        AtomicBoolean shouldDelay = new AtomicBoolean(false);
        long currentTime = isTimeoutUnitInSeconds ? System.currentTimeMillis() / MILLIS_IN_SECOND : System.currentTimeMillis() / MILLIS_IN_MINUTE;
        // computeIfAbsent gives concurrent callers of the same monitor type the same tracker.
        CloudAPIRateLimiterPojo tracker = RATE_LIMIT_TRACKERS.computeIfAbsent(cloudApiRateLimiterObj.getMonitorType(), k -> new CloudAPIRateLimiterPojo());
        // Locking the tracker keeps the window check, count reset and time update together for all
        // threads sharing that monitor type.
        synchronized (tracker) {
            // Trace with limit 20: the first call in a new window resets the count to 1, and later
            // calls raise it to 19. The next call sees 19 + 1 >= 20, keeps 19 and is delayed, so
            // 19 calls per window pass without waiting.
            tracker.getRequestCount(uniqueApiRequestIdentifier).updateAndGet(requestCount -> {
                if (currentTime > tracker.getLastRequestTime(uniqueApiRequestIdentifier)) {
                    tracker.resetRequestCount(uniqueApiRequestIdentifier);
                    tracker.setLastRequestTime(uniqueApiRequestIdentifier, currentTime);
                    return 1;
                } else if (requestCount + 1 >= maxRequests) {
                    shouldDelay.set(true);
                    return requestCount;
                }
                return requestCount + 1;
            });
        }
        // The sleep happens outside the lock so other threads are not blocked. After waiting, the
        // request proceeds without being counted or rechecked.
        if (shouldDelay.get()) {
            delayRequest(uniqueApiRequestIdentifier, delayTime, isTimeoutUnitInSeconds);
        }
    }

    private static void delayRequest(String uniqueApiRequestKey, long delayTime, boolean isTimeoutUnitInSeconds) {
        // Example: a delay of 3 gives 3000 ms in seconds mode and 180000 ms in minutes mode.
        long delayMillis = delayTime * (isTimeoutUnitInSeconds ? MILLIS_IN_SECOND : MILLIS_IN_MINUTE);
        try {
            AMLog.logCloudMonitorDebug("CloudAPIRateLimiter::delayRequest():: Delaying request for key: " + uniqueApiRequestKey + " for " + delayTime + " " + (isTimeoutUnitInSeconds ? "seconds" : "minutes") + ".");
            // If the sleep is interrupted the error is logged and the method returns, so the
            // request goes ahead early.
            Thread.sleep(delayMillis);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("CloudAPIRateLimiter::delayRequest()::Error delaying request for key: " + uniqueApiRequestKey + "::Error - " + e.getMessage());
        }
    }

    private static void cleanupStaleEntries() {
        long currentTime = System.currentTimeMillis() / MILLIS_IN_SECOND;
        long lastCleanupTime = LAST_CLEANUP_TIME.get();
        // The read and the later set are separate steps, so two threads may both clean up; each
        // repeats the same removal.
        if (currentTime - lastCleanupTime >= CLEANUP_FREQUENCY_SECONDS) {
            RATE_LIMIT_TRACKERS.values().forEach(tracker -> tracker.cleanupStaleEntries(currentTime, CLEANUP_THRESHOLD_SECONDS));
            LAST_CLEANUP_TIME.set(currentTime);
        }
    }
}
