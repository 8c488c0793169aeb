/*
 * Throttles requests per key by keeping the time of each allowed request in a Guava cache whose
 * entries expire two minutes after they are written.
 */
package com.calvodex.apminsight.apm.addmonitor;

import com.adventnet.appmanager.logging.AMLog;
import com.google.common.cache.Cache;
import com.google.common.cache.CacheBuilder;
import com.calvodex.apminsight.common.logging.APMInsightLogger;

import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class ConnectionRequestManager {

    /**
     * Entries disappear two minutes after they are written; the explicit time check below enforces
     * the same window even if eviction has not happened yet.
     */
    private static final Cache<String, Long> REQUEST_CACHE = CacheBuilder.newBuilder()
        .expireAfterWrite(2L, TimeUnit.MINUTES)
        .build();

    // Allows at most one request per key within two minutes
    public static boolean allowRequest(String mainKey) {
        
        long currentTime = System.currentTimeMillis();

        // Locking on the class makes the read, check and write one step, so two concurrent calls
        // with the same key cannot both be allowed. Example: a call allowed at t is followed by
        // rejections until t+120 s. Rejected calls do not refresh the stored time. Any exception
        // denies the request.
        synchronized (ConnectionRequestManager.class) {
            try {
                Long lastRequestTime = REQUEST_CACHE.getIfPresent(mainKey);

                if (lastRequestTime != null && currentTime - lastRequestTime < TimeUnit.MINUTES.toMillis(2L)) {
                    AMLog.logAPMIDebugMsg("Request rejected for cacheKey: " + mainKey);
                    return false;
                }

                REQUEST_CACHE.put(mainKey, currentTime);
                AMLog.logAPMIDebugMsg("Request allowed for cacheKey: " + mainKey);
                return true;

            } catch (Exception ex) {
                APMInsightLogger.getLogger().log(Level.SEVERE,
                        "[ApmInsightMOManager] Exception in allowRequest method for cacheKey: " + mainKey, ex);
                return false;
            }
        }
    }
}
