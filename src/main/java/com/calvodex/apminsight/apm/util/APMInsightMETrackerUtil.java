/*
 * Tracks usage of milestone features by keeping four access counters in a shared cache map and
 * periodically adding them to the METRACK_APMINSIGHT table, together with a fresh count of
 * milestones read from AM_MILESTONES. Callers read the counters with getMETrackerCounters, raise
 * them, and store them back with updateMETrackerCache. updateMETrackerInfo copies the cached
 * counters, adds the milestone count, runs an additive update, then drops the cache map so the
 * next interval starts from zero. On a managed server whose admin server is running, the same
 * increments are queued for the admin side's probe columns. scheduleMETrackerTask starts an hourly
 * job that runs the handler's tracker task.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.apminsight.apm.server.APMInsightHandler;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.server.APMInsightCacheAPI;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class APMInsightMETrackerUtil {

    /**
     * Keeps scheduleMETrackerTask from registering the hourly job twice; it becomes true only
     * after scheduling returns.
     */
    private static boolean isMETrackerTaskScheduled = false;

    /**
     * Snapshot of the four counters; when built by getMETrackerCounters, each absent counter is 0
     * rather than null.
     */
    public static class METrackerCounters{
        public Integer milestone_tab_count;
        public Integer compare_view_access_count;
        public Integer milestone_creation_access_count;
        public Integer milestone_view_access_count;

        METrackerCounters(Integer tab_count, Integer compare_view_access_count, Integer milestone_creation_access_count, Integer milestone_view_access_count){
            this.milestone_tab_count = tab_count;
            this.compare_view_access_count = compare_view_access_count;
            this.milestone_creation_access_count = milestone_creation_access_count;
            this.milestone_view_access_count = milestone_view_access_count;
        }
    }

    /**
     * Steps run in order: read, update, clear cache, sync. Any exception is logged at debug level
     * and skips the remaining steps, so a failed update leaves the cache intact and its counts are
     * added on a later run.
     */
    public static void updateMETrackerInfo() {
        PreparedStatement ps = null;
        try {
            Map<String, Integer> meTrackerData = getDetailsFromDBAndCache();
            ps = AMConnectionPool.getPreparedStatement(UPDATE_METRACK_QUERY);
            // MILESTONE_COUNT is overwritten, while the other four values are added to the stored
            // columns: a cached tab count of 3 over a stored 10 gives 13.
            ps.setLong(1, meTrackerData.getOrDefault("milestone_count", 0));
            ps.setLong(2, meTrackerData.getOrDefault("APMINSIGHT_METRACKER_MILESTONE_TAB_COUNT", 0));
            ps.setLong(3, meTrackerData.getOrDefault("APMINSIGHT_METRACKER_MILESTONE_CREATION_COUNT", 0));
            ps.setLong(4, meTrackerData.getOrDefault("APMINSIGHT_METRACKER_COMPARE_VIEW_COUNT", 0));
            ps.setLong(5, meTrackerData.getOrDefault("APMINSIGHT_METRACKER_MILESTONE_VIEW_COUNT", 0));
            AMConnectionPool.executeUpdateStmt(ps);

            // Removing the map after the additive update keeps the same increments from being
            // added again on the next run.
            APMInsightCacheAPI.removeFromCache("APMINSIGHT_METRACKER_CACHE_MAP");
            if (EnterpriseUtil.isManagedServer() && EnterpriseUtil.isAdminServerRunning()) {
                syncMETrackertoAdmin(meTrackerData);
            }
        }catch (Exception e){
            AMLog.debug("APMInsightMETrackerUtil :: updateMETrackerInfo :: Error occurred while inserting METracker details in database", e);
        } finally {
            AMConnectionPool.closePreparedStatement(ps);
        }
    }

    //Methods to retrieve METracker details from database and cache
    public static Map<String, Integer> getDetailsFromDBAndCache(){
        Map<String, Integer> meTrackerCache = getMETrackerCacheMap();
        // Copying keeps milestone_count out of the shared cache map; a missing map yields an empty
        // copy, so every counter falls back to 0.
        Map<String, Integer> meTrackerData = meTrackerCache == null ? new HashMap<>() : new HashMap<>(meTrackerCache);
        meTrackerData.put("milestone_count", fetchMilestoneCount());
        return meTrackerData;
    }

    /**
     * Counts only milestones whose MARKERTIME is not -1.
     */
    private static final String FETCH_MILESTONE_COUNT_QUERY = "SELECT COUNT(*) AS total_count FROM AM_MILESTONES WHERE MARKERTIME <> -1";
    /**
     * Returns 0 when no row comes back or the query fails, and that 0 then overwrites
     * MILESTONE_COUNT.
     */
    private static int fetchMilestoneCount() {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(FETCH_MILESTONE_COUNT_QUERY);
            rs = ps.executeQuery();
            return rs.next() ? rs.getInt("total_count") : 0;
        } catch (Exception ex) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Exception while fetching milestone count from DB", ex);
            return 0;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }

    public static Map<String, Integer> getMETrackerCacheMap(){
        return APMInsightCacheAPI.getMap("APMINSIGHT_METRACKER_CACHE_MAP");
    }

    /**
     * A null map is replaced by an empty one, so each missing key reads as 0.
     */
    public static METrackerCounters getMETrackerCounters(Map<String, Integer> meTrackerCache){
        if(meTrackerCache == null){
            meTrackerCache = new ConcurrentHashMap<>();
        }

        Integer tab_count = meTrackerCache.getOrDefault("APMINSIGHT_METRACKER_MILESTONE_TAB_COUNT", 0);
        Integer compare_view_access_count = meTrackerCache.getOrDefault("APMINSIGHT_METRACKER_COMPARE_VIEW_COUNT", 0);
        Integer milestone_creation_access_count = meTrackerCache.getOrDefault("APMINSIGHT_METRACKER_MILESTONE_CREATION_COUNT", 0);
        Integer milestone_view_access_count = meTrackerCache.getOrDefault("APMINSIGHT_METRACKER_MILESTONE_VIEW_COUNT", 0);
        return new METrackerCounters(tab_count, compare_view_access_count, milestone_creation_access_count, milestone_view_access_count);
    }

    /**
     * Stores absolute values rather than increments, so callers pass the already-raised totals
     * from getMETrackerCounters. When no cached map exists, a new ConcurrentHashMap is used, and a
     * null argument there throws NullPointerException.
     */
    public static void updateMETrackerCache(Integer tab_count, Integer compare_view_access_count, Integer milestone_creation_access_count, Integer milestone_view_access_count){
        Map<String, Integer> meTrackerCache = getMETrackerCacheMap();
        if(meTrackerCache == null){
            meTrackerCache = new ConcurrentHashMap<>();
        }

        meTrackerCache.put("APMINSIGHT_METRACKER_MILESTONE_TAB_COUNT", tab_count);
        meTrackerCache.put("APMINSIGHT_METRACKER_COMPARE_VIEW_COUNT", compare_view_access_count);
        meTrackerCache.put("APMINSIGHT_METRACKER_MILESTONE_VIEW_COUNT", milestone_view_access_count);
        meTrackerCache.put("APMINSIGHT_METRACKER_MILESTONE_CREATION_COUNT", milestone_creation_access_count);
        APMInsightCacheAPI.addToCache("APMINSIGHT_METRACKER_CACHE_MAP", meTrackerCache);
    }

    /**
     * Has no WHERE clause, so every row of METRACK_APMINSIGHT is updated.
     */
    private static final String UPDATE_METRACK_QUERY = "UPDATE METRACK_APMINSIGHT SET MILESTONE_COUNT = ?, MILESTONE_TAB_ACCESS_COUNT = MILESTONE_TAB_ACCESS_COUNT + ?, " +
            "MILESTONE_CREATION_ACCESS_COUNT = MILESTONE_CREATION_ACCESS_COUNT + ?, COMPARE_VIEW_ACCESS_COUNT = COMPARE_VIEW_ACCESS_COUNT + ?, " +
            "MILESTONE_VIEW_ACCESS_COUNT = MILESTONE_VIEW_ACCESS_COUNT + ?";
    /**
     * Hands the probe-column update to EnterpriseUtil.addUpdateQueryToFile instead of running it
     * here. Parameters are passed as strings typed "long", in the order tab, creation, compare
     * view, milestone view, matching the placeholders. Failures are logged at debug level and
     * ignored.
     */
    public static void syncMETrackertoAdmin(Map<String, Integer> responseObject){
        try{
            String updateQuery = "UPDATE METRACK_APMINSIGHT SET MILESTONE_TAB_ACCESS_COUNT_PROBE = MILESTONE_TAB_ACCESS_COUNT_PROBE + ?, " +
                    "MILESTONE_CREATION_ACCESS_COUNT_PROBE = MILESTONE_CREATION_ACCESS_COUNT_PROBE + ?, COMPARE_VIEW_ACCESS_COUNT_PROBE = COMPARE_VIEW_ACCESS_COUNT_PROBE + ?, " +
                    "MILESTONE_VIEW_ACCESS_COUNT_PROBE = MILESTONE_VIEW_ACCESS_COUNT_PROBE + ?";
            String[] params = {
                    String.valueOf(responseObject.getOrDefault("APMINSIGHT_METRACKER_MILESTONE_TAB_COUNT", 0)),
                    String.valueOf(responseObject.getOrDefault("APMINSIGHT_METRACKER_MILESTONE_CREATION_COUNT", 0)),
                    String.valueOf(responseObject.getOrDefault("APMINSIGHT_METRACKER_COMPARE_VIEW_COUNT", 0)),
                    String.valueOf(responseObject.getOrDefault("APMINSIGHT_METRACKER_MILESTONE_VIEW_COUNT", 0))
            };

            String[] dataType = {"long", "long", "long", "long"};
            EnterpriseUtil.addUpdateQueryToFile(updateQuery, params, dataType);
        } catch (Exception ex) {
            AMLog.debug("APMInsightMETrackerUtil :: syncMETrackertoAdmin :: Error occurred while updating METracker details in admin database", ex);
        }
    }

    /**
     * The first run starts immediately, then repeats every 3,600,000 ms. Exceptions are caught
     * inside the job because an exception escaping a scheduleAtFixedRate task stops all later
     * runs.
     */
    public static void scheduleMETrackerTask() {
        if(!isMETrackerTaskScheduled){
            ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(() -> {
                        try {
                            APMInsightLogger.getLogger().warning("APMInsight METrackerTask Started");
                            APMInsightHandler.getAPMInsightMETrackerTask().run();
                        } catch (Exception ex) {
                            APMInsightLogger.getLogger().log(Level.SEVERE, "[APMInsightMETrackerUtil] : [scheduleMETrackerTask] Exception occurred while executing the task", ex);
                        }
                    }, 0,
                    TimeUnit.HOURS.toMillis(1L), TimeUnit.MILLISECONDS);

            // Set after scheduling, so a throw from the executor leaves the flag false and a later
            // call can retry.
            isMETrackerTaskScheduled = true;
        }
    }
}
