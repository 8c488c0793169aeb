package com.calvodex.apminsight.server.tasks;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.JSONConverter;
import com.calvodex.apminsight.server.dao.KeyTransactionInfo;
import com.calvodex.apminsight.server.dao.TransactionInfo;
import com.calvodex.apminsight.server.dao.TransactionType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.APMTransactionGroupDataAggregator;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Background task that aggregates HTTP_GROUP / BGT_GROUP transaction data for
 * every application.
 *
 * <h3>How it works</h3>
 * <ol>
 *   <li>Every 5 minutes, iterate all applications.</li>
 *   <li>For each app, load the key-transaction info entries.</li>
 *   <li>If the linked transaction is HTTP_GROUP or BGT_GROUP, build a time window
 *       [lastCt - 1 min, now] and run {@link APMTransactionGroupDataAggregator}.</li>
 *   <li>Update the last-CT cursor in {@code APMInsightCacheAPI} using key {@code GROUP_TXN_LAST_CT}
 *       combined with the group id.</li>
 * </ol>
 *
 * <h3>Scheduling</h3>
 * A guard ({@code isScheduled}) prevents double-scheduling.
 */
public class GroupTxnAggregatorTask implements Runnable {

    /**
     * Period of the fixed-rate schedule and also the look-back used when a group has no cached
     * cursor yet.
     */
    private static final long   INTERVAL_MS        = 5 * 60 * 1000L;
    /**
     * Each window restarts one minute before the previous end, so the minute at the boundary is
     * aggregated twice rather than skipped.
     */
    private static final long   OVERLAP_MS         = 60 * 1000L;
    private static final long   MINUTE_MS          = 60 * 1000L;
    private static final String GROUP_TXN_LAST_CT  = "GROUP_TXN_LAST_CT";

    // volatile so the flag is visible across threads without explicit synchronization
    // in the common fast-path
    private static volatile boolean isScheduled = false;

    // ── Public API ────────────────────────────────────────────────────────────

    /**
     * Schedules the task if not already scheduled.
     * <p>
     * Safe to call multiple times -- double-scheduling is prevented by the
     * {@code isScheduled} guard.
     */
    public static void scheduleIfNeeded() {
    	   	
        // Double-checked lock: the unsynchronized read skips the lock once scheduled, and the
        // second check inside the lock stops two racing callers from both scheduling.
        if (!isScheduled) {
            synchronized (GroupTxnAggregatorTask.class) {
                if (!isScheduled) {
                    ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(
                            safeRunnable(new GroupTxnAggregatorTask()),
                            INTERVAL_MS,
                            INTERVAL_MS,
                            TimeUnit.MILLISECONDS
                    );
                    // Set only after scheduleAtFixedRate returns, so if scheduling throws, a later
                    // call can try again.
                    isScheduled = true;
                    APMInsightLogger.getLogger().log(Level.INFO,
                            "[GroupTxnAggregatorTask] :: [scheduleIfNeeded] :: GroupTxnAggregatorTask scheduled.");
                }
            }
        } else {
            APMInsightLogger.getLogger().log(Level.INFO,
                    "[GroupTxnAggregatorTask] :: [scheduleIfNeeded] :: GroupTxnAggregatorTask already scheduled, skipping.");
        }    
        
    }

    /**
     * Returns true if at least one HTTP_GROUP or BGT_GROUP transaction exists in
     * {@code apm_webtransactions}.
     */
    public static boolean hasAnyGroupTxn() {
    	
        // Any database failure reports false, so callers cannot tell "no groups" from "check
        // failed".
        try {
            String query = DBQueryUtil.isPgsql()
                    ? "SELECT TRANSACTIONID FROM apm_webtransactions WHERE type IN ('HTTP_GROUP','BGT_GROUP') LIMIT 1"
                    : "SELECT TOP 1 TRANSACTIONID FROM apm_webtransactions WHERE type IN ('HTTP_GROUP','BGT_GROUP')";
            return SQLQueryAPI.getFirstValue(query,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter()) != null;
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,
                    "[GroupTxnAggregatorTask] :: [hasAnyGroupTxn] :: "
                    + "Exception while checking for group transactions.", e);
            return false;
        }
        
    }

    // ── Task entry point ──────────────────────────────────────────────────────

    /**
     * Main execution loop.
     * Iterates every application and aggregates any HTTP_GROUP / BGT_GROUP key
     * transactions. Per-app exceptions are caught and logged individually so one
     * failing app never blocks others.
     */
    @Override
    public void run() {

        // A null or empty list ends the run early; the next tick retries.
        List<Long> appIds = InsightUtilApi.getAllApplicationIds();


        if (appIds == null || appIds.isEmpty()) {
            APMInsightLogger.getLogger().log(Level.INFO,
                    "[GroupTxnAggregatorTask] :: [run] :: No applications found, skipping aggregation run.");
            return;
        }
        
        APMInsightLogger.getLogger().log(Level.INFO,
        		"[GroupTxnAggregatorTask] :: [run] :: Starting aggregation run for " + appIds.size() + " application(s).");

        // Each application is wrapped separately so an exception in one does not stop the rest of
        // the loop.
        for (Long applicationId : appIds) {
            try {
                processApplication(applicationId);
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE,
                        "[GroupTxnAggregatorTask] :: [run] :: Exception while processing applicationId: "
                        + applicationId, e);
            }
        }
        
        APMInsightLogger.getLogger().log(Level.INFO,
		             "[GroupTxnAggregatorTask] :: [run] :: Aggregation run complete.");

        
    }

    // ── Per-application processing ────────────────────────────────────────────

    private void processApplication(Long applicationId) {
    	
        Map<String, String> keyTxnInfoMap = APMInsightDBUtil.getAllKeyTxnInfoByApp(applicationId);
        
        // A null map from getAllKeyTxnInfoByApp would throw here; run() catches it and logs it for
        // this application.
        if (keyTxnInfoMap.isEmpty()) return;

        for (Map.Entry<String, String> entry : keyTxnInfoMap.entrySet()) {
        	
            // Parsed outside the try so the catch below can log the group id.
            Long groupId = StringUtils.getAsLong(entry.getKey());

            try {
            	
                KeyTransactionInfo keyTxnInfo = (KeyTransactionInfo) JSONConverter.getDataAsObject(entry.getValue(), KeyTransactionInfo.class);
                if (keyTxnInfo == null) continue;

                TransactionInfo txnInfo = APMInsightDBUtil.getTxnInfoById(keyTxnInfo.getTransactionId(), applicationId);
                if (txnInfo == null) continue;

                String txnType = txnInfo.getType();
                // Only HTTP_GROUP and BGT_GROUP transactions are aggregated; all other types are
                // skipped without touching the cursor.
                if (!TransactionType.HTTP_GROUP.name().equals(txnType)
                        && !TransactionType.BGT_GROUP.name().equals(txnType)) {
                    continue;
                }

                Long[] tw = resolveTimeWindow(groupId);
                // Both ends are floored to the minute, so two runs in the same minute can give an
                // empty window. Example: a cursor of 10:05 gives a start of 10:04. If it is still
                // 10:04:30, the end floors to 10:04 and this group is skipped.
                if (tw[0] >= tw[1]) {
                    APMInsightLogger.getLogger().log(Level.INFO,
                            "[GroupTxnAggregatorTask] :: [processApplication] :: "
                            + "Time window not advanced for groupId: " + groupId + ", skipping.");
                    continue;
                }

                new APMTransactionGroupDataAggregator(applicationId, groupId, tw, txnInfo).handleTxnGroupData();

                APMInsightLogger.getLogger().log(Level.INFO,
                        "[GroupTxnAggregatorTask] :: [processApplication] :: Aggregated groupId: "
                        + groupId + " (" + txnType + ") for applicationId: " + applicationId
                        + ", tw: [" + tw[0] + ", " + tw[1] + "]");

                // The cursor advances only after handleTxnGroupData returns. An exception leaves
                // the old cursor, and the next run covers the same range again.
                APMInsightCacheAPI.addToCache(APMInsightCacheAPI.getCacheKeyWithId(GROUP_TXN_LAST_CT, groupId), tw[1]);

            } catch (Exception e) {            	
                APMInsightLogger.getLogger().log(Level.SEVERE,
                        "[GroupTxnAggregatorTask] :: [processApplication] :: "
                        + "Exception for groupId: " + groupId, e);
            }
        }
    }

    // ── Time window ───────────────────────────────────────────────────────────

    /**
     * Returns [startCt, endCt] for the next aggregation window for {@code groupId}.
     * <p>
     * endCt = current wall-clock time floored to the minute.
     * startCt = last completed CT minus 1 minute (overlap guard), or (now - 5min)
     * when no last CT is cached, floored to the minute.
     */
    private static Long[] resolveTimeWindow(Long groupId) {
    	
        long now = System.currentTimeMillis();

        String cacheKey = APMInsightCacheAPI.getCacheKeyWithId(GROUP_TXN_LAST_CT, groupId);
        Object cached   = APMInsightCacheAPI.getSimpleValue(cacheKey);
        // A missing cache entry must come out here as zero or less to fall back to the default
        // window.
        long lastCt     = StringUtils.getAsLong(cached);

        // Example with an interval of 300000 and an overlap of 60000: a first run at 10:07:42
        // gives the window [10:02, 10:07]. A cached cursor of 10:07 gives a next start of 10:06.
        long start = (lastCt <= 0L) ? (now - INTERVAL_MS) : (lastCt - OVERLAP_MS);
        long end   = now;

        return new Long[]{ (start / MINUTE_MS) * MINUTE_MS, (end / MINUTE_MS) * MINUTE_MS };
        
    }

    // ── Safety wrapper ────────────────────────────────────────────────────────

    /** Wraps {@code delegate} so ScheduledExecutorService never cancels the schedule. */
    private static Runnable safeRunnable(Runnable delegate) {
    	
        // An exception escaping a scheduleAtFixedRate task cancels all later runs, so it is logged
        // here instead. Errors are not caught and would still end the schedule.
        return () -> {
            try {
                delegate.run();
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE,
                        "[GroupTxnAggregatorTask] :: Uncaught exception in scheduled run.", e);
            }
        };
        
    }
}
