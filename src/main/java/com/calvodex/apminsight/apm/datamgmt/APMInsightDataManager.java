/*
 * Purges aged APM monitoring data from disk and from the databases, and prunes resources and
 * records that no longer have a live owner. dropTraces removes date-named trace folders older than
 * the trace retention and then calls dropThreadDumpData for the thread-dump folders.
 * dropDataTables picks partition tables past their retention and drops them in batches of 100. It
 * then deletes their partition entries and runs cleanUpUnusedResources and cleanUpStrayRecords.
 * Retention windows come from global config values given in days, with fallback defaults when a
 * value is absent, and each method works out its own cutoff from the current clock.
 */
package com.calvodex.apminsight.apm.datamgmt;

import com.adventnet.appmanager.util.APMInsightAPMConstants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.datamgmt.DataManagementPolicy;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.Adapter;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.server.dao.ResourceLimit;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.datamgmt.AbstractDataManager;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

/**
 * Has no instance fields; cleanUpStrayRecords and its helpers are static and can run without an
 * instance.
 */
public class APMInsightDataManager extends AbstractDataManager {

    /**
     * Cap on how many record IDs getSampledIds prints, so a large batch of stray records does not
     * flood the log.
     */
    private static final int MAX_LOGGED_IDS = 20;
    /**
     * Grace window of 30 minutes: cleanUpStrayRecords never treats as stray a row whose guarding
     * managed object was created inside it, even if its related rows are not present yet.
     */
    private static final long STRAY_CLEANUP_GRACE_PERIOD_MILLIS = 30 * 60 * 1000L;

    public APMInsightDataManager(DataManagementPolicy dmPolicy) {
        super(dmPolicy);
    } 

    /**
     * Deletes per-date trace folders that fall before the trace retention cutoff, then runs
     * thread-dump cleanup. The layout has two levels: trace home holds one folder per instance,
     * and each of those holds folders whose names parse with TRACE_DIR_FMT.
     */
    public void dropTraces()
    {
        // -1 marks "not configured". It stays -1 when the config value is null, empty or not a
        // number (the parse error is logged), and the default below then applies.
        long retentionTimeMillis = -1L;
        try {
            String tracesRetentionStr = DBUtil.getGlobalConfigValue ("am.apminsight.traces.retentionperiod");
            if(tracesRetentionStr != null && !"".equals(tracesRetentionStr)) {
                int tracesRetentionDays = Integer.parseInt(tracesRetentionStr);
                // Days to milliseconds, e.g. 7 days gives 7 × 86,400,000 = 604,800,000 ms.
                retentionTimeMillis = tracesRetentionDays * 24 * 60 * 60 * 1000L;
            }
        }
        catch(Exception e)
        {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: Exception occurred while cleaning up traces :: ",e);
        }
        // default retention of 10 days
        if(retentionTimeMillis == -1L)
            retentionTimeMillis = 864000000L;

        long currentTime = System.currentTimeMillis();
        // Example: with 10-day retention and the clock at midnight of day 20, any folder whose
        // parsed date is before midnight of day 10 qualifies. The test below is strict, so a
        // folder dated exactly at the cutoff is kept.
        long deleteBeforeMillis = currentTime - retentionTimeMillis;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        APMInsightLogger.getLogger().log(Level.INFO,"APMInsight Cleanup :: Traces :: Cleanup initiated. Deleting Traces older than  :: "+dateFormat.format(new Date(deleteBeforeMillis)));

        File traceDir = new File(APMInsightAPMConstants.trace_home);
        // listFiles returns null when the path is missing or is not a directory; the empty array
        // lets the loop run zero times.
        File[] instanceFoldersToDelete = traceDir.listFiles();
        if (instanceFoldersToDelete == null)
            instanceFoldersToDelete = new File[0];
        List<File> dateDirsToDelete= new LinkedList<>();

        for(File instanceDir : instanceFoldersToDelete) {
            if(instanceDir.isDirectory()) {
                // The filter keeps only names that parse as a date earlier than the cutoff. A name
                // that fails to parse is logged and left on disk.
                File[] dateDirectoriesToDelete = instanceDir.listFiles(new FilenameFilter() {
                    public boolean accept(File dir, String name) {
                        try {
                            Date dateDir = APMInsightConstants.TRACE_DIR_FMT.parse(name);
                            return dateDir.getTime() < deleteBeforeMillis;
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup ::  Exception occurred while checking trace entries to delete for date :: "+name,ex);
                            return false;
                        }
                    }
                });
                dateDirsToDelete.addAll(Arrays.asList(dateDirectoriesToDelete));
            }
        }

        APMInsightLogger.getLogger().log(Level.WARNING,"APMInsight Cleanup :: Traces :: File list planning to delete are :: ",dateDirsToDelete.toString());
        // Database trace entries are dropped only when at least one folder qualifies, and before
        // any folder is removed. Each folder deletion has its own try, so one failure does not
        // stop the rest.
        if(dateDirsToDelete.size()>0)
        {
            dropTracesInfoFromDB();
            for (File dateDirToDelete : dateDirsToDelete) {
                try {
                    FileUtil.getInstance();
                    FileUtil.deleteDirectory(dateDirToDelete);
                } catch (Exception ex) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: Exception occured while deleting entries for traces of date :: " + dateDirToDelete, ex);
                }
            }
        }
        APMInsightLogger.getLogger().log(Level.WARNING,"APMInsight Cleanup :: Traces :: Cleanup completed. Deleted Traces older than :: "+dateFormat.format(new Date(deleteBeforeMillis))+
                " :: Time taken for cleanup :: " + (System.currentTimeMillis() - currentTime) + "ms");
        // Thread-dump cleanup runs on every call, whether or not any trace folder was deleted.
        dropThreadDumpData();
    }



    /**
     * Removes date-named folders under apminsight-thread-dump inside trace_dir_home that are older
     * than the raw-data retention. It reads the same config key as getTablesToPurge but falls back
     * to 10 days here instead of 30.
     */
    public void dropThreadDumpData(){
        long retentionTimeMillis = -1L;
        try {
            String threadDumpRetentionStr = DBUtil.getGlobalConfigValue ("am.apminsight.rawdata.retentionperiod");
            if(threadDumpRetentionStr != null && !"".equals(threadDumpRetentionStr)) {
                int threadDumpRetentionDays = Integer.parseInt(threadDumpRetentionStr);
                retentionTimeMillis = threadDumpRetentionDays * 24 * 60 * 60 * 1000L;
            }
        }
        catch(Exception e)
        {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: Exception occurred while cleaning up thread dumps :: ",e);
        }
        // default retention of 10 days
        if(retentionTimeMillis == -1L)
            retentionTimeMillis = 864000000L;

        long currentTime = System.currentTimeMillis();
        long deleteBeforeMillis = currentTime - retentionTimeMillis;
        DateTimeFormatter dateFormat = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss");
        // Turns the cutoff into local time in the JVM default zone for the log lines only; the
        // folder test below compares epoch millis directly.
        String deletionTime = Instant.ofEpochMilli(deleteBeforeMillis).atZone(ZoneId.systemDefault()).toLocalDateTime().format(dateFormat);
        APMInsightLogger.getLogger().log(Level.WARNING,"APMInsight Cleanup :: Thread Dump :: Cleanup initiated. Deleting Thread Dump files older than  :: " + deletionTime);

        File dumpDir = new File(APMInsightAPMConstants.trace_dir_home + File.separatorChar + "apminsight-thread-dump");
        List<File> dateDirsToDelete = new LinkedList<>();

        // If the dump directory is missing, nothing is listed and only the start and completion
        // lines are logged.
        if (dumpDir.isDirectory()) {
            // Same rule as for traces: names that do not parse are kept, and dates strictly before
            // the cutoff are removed.
            File[] dateDirectoriesToDelete = dumpDir.listFiles(new FilenameFilter(){
                public boolean accept(File dir, String name) {
                    try {
                        Date dateDir = APMInsightConstants.TRACE_DIR_FMT.parse(name);
                        return dateDir.getTime() < deleteBeforeMillis;
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: Exception occurred while checking thread dump entries to delete for date :: "+name,ex);
                        return false;
                    }
                }
            });
            dateDirsToDelete.addAll(Arrays.asList(dateDirectoriesToDelete));
        }

        if(dateDirsToDelete.size()>0) {
            for (File dateDirToDelete : dateDirsToDelete) {
                try {
                    FileUtil.deleteDirectory(dateDirToDelete);
                } catch (Exception ex) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: Exception occured while deleting entries for thread dump of date :: " + dateDirToDelete, ex);
                }
            }
        }

        APMInsightLogger.getLogger().log(Level.WARNING,"APMInsight Cleanup :: Thread Dump :: Cleanup completed. Deleted Thread Dump files older than :: "+deletionTime+
                " :: Time taken for cleanup :: " + (System.currentTimeMillis() - currentTime) + "ms");
    }

    /**
     * Drops the partition tables past retention, then deletes their partition entries, then runs
     * resource pruning and stray-record cleanup. The last two run even when no table qualifies,
     * each in its own try.
     */
    public void dropDataTables() {

        long startTime = System.currentTimeMillis();
        String[] tablesToPurge = getTablesToPurge();
        if (tablesToPurge != null && tablesToPurge.length > 0) {
            try {
                // Tables are dropped 100 at a time, e.g. 250 names give batches [0,100), [100,200)
                // and [200,250). An exception from any batch ends the loop.
                int batchSize = 100;
                for(int i=0; i<tablesToPurge.length; i+=batchSize) {
                    int end = Math.min(i+batchSize, tablesToPurge.length);
                    String[] batchTables = Arrays.copyOfRange(tablesToPurge, i, end);
                    dropData(batchTables);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after the batch loop for the whole list, whether or not every batch completed.
            dropTablesMetaData(tablesToPurge);
        }

        try {
            cleanUpUnusedResources();
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: dropDataTables() :: Exception occurred while cleaning up unused resources :: "+e.getMessage());
        }

        try {
            cleanUpStrayRecords();
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: dropDataTables() :: Exception occurred while cleaning up stray records :: "+e.getMessage());
        }
        // The reported time covers table drops, resource pruning and stray-record cleanup
        // together.
        APMInsightLogger.getLogger().log(Level.WARNING,"APMInsight Cleanup :: Raw data :: Cleanup completed :: Time taken for cleanup :: " + (System.currentTimeMillis()-startTime) + "ms");
    }

    /**
     * For each limitable resource type, finds applications whose usage of that type has reached
     * the configured fraction of the user's limit. It then deletes that type's resources that
     * showed no use in the raw-data retention window. Nothing runs when no application resources
     * exist.
     */
    private void cleanUpUnusedResources(){
        try{
            Long[] appIds = DBUtil.getResourceIdForType(new String[]{ResourceType.APPLICATION.getName()},null);
            if(appIds != null && appIds.length > 0){
                ResourceLimit resLimit = InsightUtilApi.getUserResourceLimit();
                ResourceType[] resourceTypes = ResourceLimit.getLimitableResources();
                for (ResourceType resType : resourceTypes) {
                    // The threshold config is a percentage, e.g. "80" becomes 0.80, and an empty
                    // value means 0.90. It is read again for each resource type.
                    Double exhaustThreshold = (DBUtil.getGlobalConfigValue ("am.apminsight.mocleanup.threshold").isEmpty()) ? 0.90 : (Double.parseDouble(DBUtil.getGlobalConfigValue ("am.apminsight.mocleanup.threshold")))/100;
                    APMInsightLogger.getLogger().log(Level.INFO,"APMInsight Cleanup :: cleanUpUnusedResources :: Configured Threshold is :: "+ exhaustThreshold);
                    List limitExceededApps = getLimitExhaustedApps(appIds, resType, resType.getResourceLimit(resLimit),exhaustThreshold);
                    APMInsightLogger.getLogger().log(Level.INFO,"APMInsight Cleanup :: cleanUpUnusedResources ::Resource " + resType.getShortName().toLowerCase() + " planned to remove are :: " + limitExceededApps);


                    if(limitExceededApps != null && !limitExceededApps.isEmpty()){
                        removeInactiveResources(limitExceededApps, resType);
                    }
                }
            }

        } catch(Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: cleanUpUnusedResources :: Exception occurred during obtaining limitable resources :: ",e);
        }
    }

    /**
     * Scales the limit by the threshold and truncates toward zero, e.g. limit 500 at 0.90 gives
     * 450, and limit 7 at 0.90 gives 6 (6.3 truncated).
     */
    private List getLimitExhaustedApps(Long[] appIds, ResourceType resType, Integer limit,Double exhaustThresold) {
        return getLimitExhaustedApps(appIds, resType, (int) (limit * exhaustThresold));
    }

    /**
     * Fills the named query "get.apps.by.<shortname>.usage" with the application IDs as an
     * unquoted CSV and the scaled limit. It runs the query on the raw-data adapter and returns its
     * first column. If anything throws it returns null, which the caller handles the same as an
     * empty list.
     */
    private List getLimitExhaustedApps(Long[] appIds, ResourceType resType, Integer limit) {
        List<Long> limitExceededApps = null;
        try {
            String queryName = "get.apps.by." + resType.getShortName().toLowerCase() + ".usage";

            Object[] queryParams = {StringUtils.getAsCSV(appIds, false), limit};
            String query = SQLQueryAPI.getSQLString(queryName, queryParams);
            limitExceededApps = SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            APMInsightLogger.getLogger().log(Level.INFO,"APMInsight Cleanup :: Limit Exceeded Apps :: the following apps resource " + resType.getShortName().toLowerCase() + " exceeded the configured limit so data cleanup will be started for those :: ", limitExceededApps);

        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: getLimitExhaustedApps :: Exception while checking " + resType + " limit exceeded applications", e.getMessage());
        }
        return limitExceededApps;
    }

    /**
     * For each application, compares the full set of its resources of this type with the ones seen
     * in raw usage data and removes the difference. An error for one application is logged and the
     * loop goes on to the next.
     */
    private void removeInactiveResources(List appIds,ResourceType resType) {
        for (Object eachAppId : appIds) {
            try {
                Long applicationId = StringUtils.getAsLong(eachAppId);
                // Components are read through the component-info lookup; every other type uses its
                // own meta map. The map keys are the resource IDs compared below.
                Map<String, String> metaMap = !resType.equals(ResourceType.COMPONENT) ? resType.getMetaInfoMap(applicationId) : APMInsightDBUtil.getComponentsInfoByApp(applicationId, "APPLICATION_COMP_LIST_ID_VS_OBJECT");

                if (metaMap != null && metaMap.size() > 0) {
                    // Applications without instances are skipped, because the usage query is
                    // scoped by instance IDs.
                    Long[] insIds = APMInsightDBUtil.getInstanceIdsForAppId(applicationId);
                    if(insIds != null && insIds.length > 0){
                        long userId = InsightUtilApi.getActualUserId();
                        String timePeriodStr = DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod");
                        // Days of usage history to look back over; 30 when unset.
                        int timePeriod =  (timePeriodStr == null || timePeriodStr.isEmpty()) ? 30 : Integer.parseInt(timePeriodStr);
                        String fetchResUsageQuery = getResourceUsageQuery(userId, applicationId, resType, StringUtils.getAsCSV(insIds, false),timePeriod);
                        if (fetchResUsageQuery != null && !"".equals(fetchResUsageQuery)) {
                            List<String> activeResList = SQLQueryAPI.getAsListOfString(fetchResUsageQuery, 1, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                            Set<String> completeResList = metaMap.keySet();
                            // keySet is a view of metaMap, so removeAll also drops those entries
                            // from the map. When the usage list is empty nothing is subtracted and
                            // every resource in the map counts as inactive, e.g. 12 known
                            // resources and no usage rows means all 12 are removed.
                            if(completeResList.size()>0 && activeResList.size()>0){
                                completeResList.removeAll(activeResList);
                            }
                            if(completeResList.size() > 0){
                                APMInsightLogger.getLogger().log(Level.WARNING, "APMInsight Cleanup :: {0} Resources of type {1} has been identified for removal in {2}", new Object[]{completeResList.size(), resType, applicationId.toString()});
                                removeSubResources(userId, applicationId, resType, completeResList);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: removeInactiveResources :: Exception occurred while fetching resources to delete for applicationID :: "+eachAppId + " :: ResourceType :: " + resType + " :: Exception :: ", e);
            }
        }
    }

    /**
     * Deletes the given resource IDs of one application with the named query
     * "delete.<shortname>.by_id" on the raw-data adapter, then clears that type's cache keys for
     * the application. If the delete throws, the cache step is skipped and the error is logged.
     */
    private void removeSubResources(long userId, Long applicationId, ResourceType resType, Set<String> resIds) {
        try {
            String resourceShortName = resType.getShortName().toLowerCase();
            String removeQueryName = "delete." + resourceShortName + ".by_id";
            String removeResSql = SQLQueryAPI.getSQLString(removeQueryName, new Object[]{applicationId, StringUtils.getAsCSV(resIds.toArray(), false)});
            SQLQueryAPI.executeUpdate(removeResSql, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            resType.removeRelevantCacheKeys(applicationId);
        } catch(Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: removeSubResources :: Unable to remove Resourcetype :: " + resType.getName() + " for ApplicationID :: " + applicationId, e);
        }
    }

    /**
     * Builds, but does not run, a query for resources of this type that show usage between
     * timePeriod days ago and now. The data table comes from getDataTableType with metric "usage".
     * Its lookup info for raw data, resolved for the application through a partition context,
     * feeds the query constructor.
     */
    public String getResourceUsageQuery(long userId, long applicationId, ResourceType rType, Object parentIdParam,int timePeriod) {
        String queryToReturn = "";
        try {
            // Background transactions use the "txn" query prefix; every other type uses its
            // lower-cased short name.
            String resourcePrefix = rType.equals(ResourceType.BG_TRANSACTION) ? "txn" : rType.getShortName().toLowerCase();
            String queryName = "get." + resourcePrefix + ".resource.usage";
            long curTime = System.currentTimeMillis();
            // Example: timePeriod 30 reaches back 30 × 86,400,000 = 2,592,000,000 ms from now.
            long startTime = curTime - (timePeriod * 24 * 3600 * 1000L);
            Object[] queryParams = new Object[]{null, parentIdParam, startTime, curTime};

            DataTableType dtType = getDataTableType(rType, "usage");
            PartitionContext context = new PartitionContext(userId, applicationId);
            context.setDataTableType(dtType);

            String lookupInfo = dtType.getLookupInfo(DataType.RAW, context.getApplicationId());
            Long[] time = {startTime, curTime};
            APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, time);
            // On any failure the empty string is returned, and removeInactiveResources then skips
            // that application.
            queryToReturn = qC.constructQuery(queryName, context, queryParams, 0);
            APMInsightLogger.getLogger().info("APMInsightDataManager :: getResourceUsageQuery :: " + queryToReturn);
        } catch(Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: getResourceUsageQuery :: Unable to fetch Resource Usage Query for Resourcetype :: " + rType.getName() + " for ApplicationID :: " + applicationId, e);
        }
        return queryToReturn;
    }

    /**
     * Maps a resource type to the data table its usage is read from. The type checks come first;
     * the metric only chooses between the two fallbacks. With "usage", as passed in this file, any
     * unmatched type gives INS_APDEX_DATA, and only "db" in any case gives INS_DB_TIME_DATA.
     */
    public static DataTableType getDataTableType(ResourceType rType, String metric) {
        if(rType.equals(ResourceType.BG_TRANSACTION))
            return APMDataTableType.BGT_TIME_DATA;
        else if(rType.equals(ResourceType.TRANSACTION) || rType.equals(ResourceType.TRACE))
            return APMDataTableType.WT_APDEX_DATA;
        else if(rType.equals(ResourceType.DBOPERATION))
            return APMDataTableType.DBO_TIME_DATA;
        else if(rType.equals(ResourceType.EXCEPTION) || rType.equals(ResourceType.HTTP))
            return APMDataTableType.ERRORS_RAW;
        else if(rType.equals(ResourceType.COMPONENT))
            return APMDataTableType.COMPONENTDETAILS_DATA;
        else if(rType.equals(ResourceType.APPPARAM) || rType.equals(ResourceType.APPPARAMVIEW))
            return APMDataTableType.INS_PARAM_DATA;
        else if(metric.equalsIgnoreCase("db"))
            return APMDataTableType.INS_DB_TIME_DATA;
        else
            return APMDataTableType.INS_APDEX_DATA;
    }

    /**
     * Deletes the partition bookkeeping rows for the purged tables with the named query
     * "delete.partition.bytable", passing the names as a quoted CSV. It runs on the default
     * adapter, while the tables were listed through the raw-data adapter.
     */
    private void dropTablesMetaData(String[] tablesToPurge) {
        try {
            String dropPartitionEntriesQuery = SQLQueryAPI.getSQLString("delete.partition.bytable",
                    new Object[]{StringUtils.getAsCSV(tablesToPurge,true)});
            APMInsightLogger.getLogger().info("APMInsight Cleanup :: dropTablesMetaData :: Delete partition table entries, query ::"+dropPartitionEntriesQuery);
            SQLQueryAPI.executeUpdate(dropPartitionEntriesQuery,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

        }catch(Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"DATA CLEANUP Exception occured while purging tables");
            e.printStackTrace();
        }
    }

    /**
     * Collects partition tables to drop. Each row from "get.old.partitions.all" is sorted by
     * granularity and kept when its column-4 time is at or before that granularity's cutoff.
     * Column 2 holds the table name and column 1 the lookup info. Tables from the two
     * stray-partition queries are then appended with no time check.
     */
    private String[] getTablesToPurge() {
        ArrayList<String> tableNames = new ArrayList<>();
        long currentTime = System.currentTimeMillis();
        String rawRetentionStr = DBUtil.getGlobalConfigValue ("am.apminsight.rawdata.retentionperiod");
        // Defaults apply when unset: 30 days for raw data and 10 for traces.
        int rawRetentionDays = (rawRetentionStr != null && !rawRetentionStr.isEmpty()) ? Integer.parseInt(rawRetentionStr) : 30;
        long rawRetentionPeriod = rawRetentionDays * 24 * 60 * 60 * 1000L;
        String traceRetentionStr = DBUtil.getGlobalConfigValue ("am.apminsight.traces.retentionperiod");
        int traceRetentionDays = (traceRetentionStr != null && !traceRetentionStr.isEmpty()) ? Integer.parseInt(traceRetentionStr) : 10;
        long traceRetentionPeriod = traceRetentionDays * 24 * 60 * 60 * 1000L;
        
        // Hourly and daily tables are kept at least 30 days: raw retention 7 gives 30, and raw
        // retention 60 gives 60.
        long hourlyDailyRetentionPeriod = Math.max(rawRetentionDays, 30) * 24 * 60 * 60 * 1000L;
        
        String[] tableNamesToReturn;
        String Query = null;
        try
            {
              Query = SQLQueryAPI.getSQLString("get.old.partitions.all");
            List<Object[]> allTableValues=SQLQueryAPI.getAsListOfArray(Query,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            long endTimeToPurge=0L;
            for (Object[] obj : allTableValues){

                String LookupInfo=obj[1].toString();
                // The second-to-last underscore-separated token of the lookup info names the
                // granularity: "raw", "hr", "dly" or "meta". A row with any other token is never
                // purged by age.
                String[] TablepartitionInfo=LookupInfo.split("_");
                if(TablepartitionInfo[(TablepartitionInfo.length - 2)].equals("raw"))
                {
                    endTimeToPurge=currentTime - rawRetentionPeriod;
                    // The test is inclusive, so a table whose time equals the cutoff is purged.
                    if(Long.parseLong(obj[4].toString())<=endTimeToPurge)
                    {
                        tableNames.add(obj[2].toString());
                    }
                }
                else if(TablepartitionInfo[(TablepartitionInfo.length - 2)].equals("hr"))
                {
                    endTimeToPurge=currentTime-hourlyDailyRetentionPeriod;
                    if(Long.parseLong(obj[4].toString())<=endTimeToPurge)
                    {
                         tableNames.add(obj[2].toString());
                    } 
                }
                else if(TablepartitionInfo[(TablepartitionInfo.length - 2)].equals("dly"))
                {
                    
                    endTimeToPurge=currentTime-hourlyDailyRetentionPeriod;
                    if(Long.parseLong(obj[4].toString())<=endTimeToPurge)
                    {
        				tableNames.add(obj[2].toString());
                    }  
                }
                else if(TablepartitionInfo[(TablepartitionInfo.length - 2)].equals("meta"))
                {
                    // Meta partitions follow the trace retention, not the raw one.
                    endTimeToPurge=currentTime-traceRetentionPeriod;
                    if(Long.parseLong(obj[4].toString())<=endTimeToPurge)
                    {
                        tableNames.add(obj[2].toString());
                    }  
                }                              
            }     
    APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: tablesToPurge before Stray Inclusion:: "+tableNames.toString());    

    String getStrayParititionsQuery = SQLQueryAPI.getSQLString("get.stray.partitions");
    APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: getStrayParititionsQuery :: "+ getStrayParititionsQuery); 
    // Stray partition names are appended as returned and are not de-duplicated against the
    // age-based list.
    List<String> strayParititions = SQLQueryAPI.getAsListOfString(getStrayParititionsQuery,1,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
    APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: strayParititions :: "+strayParititions.toString());
    if (!strayParititions.isEmpty())
    tableNames.addAll(strayParititions);

    String getStrayParititionsEntriesQuery = SQLQueryAPI.getSQLString("get.stray.partition.entries");
    APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: getStrayParititionsEntriesQuery :: "+ getStrayParititionsEntriesQuery); 
    List<String> strayParititionEntries = SQLQueryAPI.getAsListOfString(getStrayParititionsEntriesQuery,1,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
    APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: strayParititionEntries :: "+strayParititionEntries.toString());
    if (!strayParititionEntries.isEmpty())
    tableNames.addAll(strayParititionEntries);

    APMInsightLogger.getLogger().log(Level.WARNING,"APMInsightDataManager :: getTablesToPurge :: tablesToPurge After Stray Inclusion:: "+tableNames.toString());

     // On success returns the collected names. On any exception, such as a failing query or an
     // unparsable time, it returns an empty array so nothing is dropped that run, though the
     // closing log line may still list names gathered before the failure.
     tableNamesToReturn = tableNames.isEmpty() ? new String[]{} : tableNames.toArray(new String[tableNames.size()]);
                
            } 
         
    catch(Exception e)
            {
               tableNamesToReturn = new String[]{};
                APMInsightLogger.getLogger().log(Level.SEVERE,"APMInsight Cleanup :: getTablesToPurge :: Exception occured while purging tables : ",e);
            } 

        APMInsightLogger.getLogger().log(Level.INFO,"APMInsightDataManager :: getTablesToPurge :: Tables List going to purge are " + tableNames.toString());
        return tableNamesToReturn;
    }

    /**
     * Deletes rows in the APM tables and AM_ManagedObject that have lost their counterpart, in a
     * fixed order where later steps see earlier results. Orphaned instances go first, the apps
     * they leave without instances follow, and then those apps' managed objects. Most steps spare
     * rows whose guarding managed object was created at or after createdBefore. The two
     * managed-object steps instead require a null or older creation time.
     */
    public static void cleanUpStrayRecords() {
        // The whole cleanup is skipped on the admin server.
        if(EnterpriseUtil.isAdminServer()){
            APMInsightLogger.getLogger().log(Level.INFO,"APMInsight Cleanup :: cleanUpStrayRecords :: Skipping stray records cleanup on Central/Admin server");
            return;
        }
        long startTime = System.currentTimeMillis();
        int totalDeleted = 0;

        // Example: at 12:00 the cutoff is 11:30, so a resource created at 11:45 is protected in
        // this run and can be removed in a later one.
        long createdBefore = startTime - STRAY_CLEANUP_GRACE_PERIOD_MILLIS;


        // Instances with no managed object of their own, unless their application's managed object
        // is recent.
        totalDeleted += executeStrayCleanupQuery(
                "SELECT i.RESOURCEID FROM apm_instances i WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject m WHERE m.RESOURCEID = i.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = i.APPLICATIONID AND am.CREATIONTIME >= " + createdBefore + ")",
                "DELETE FROM apm_instances WHERE NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID = apm_instances.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = apm_instances.APPLICATIONID AND am.CREATIONTIME >= " + createdBefore + ")",
                "apm_instances (orphaned instances without AM_ManagedObject)");

        // Instances whose application ID matches no APM-Insight-Application managed object; rows
        // with a null application ID are excluded.
        totalDeleted += executeStrayCleanupQuery(
                "SELECT i.RESOURCEID FROM apm_instances i WHERE i.APPLICATIONID IS NOT NULL "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject m WHERE m.RESOURCEID = i.APPLICATIONID AND m.TYPE = 'APM-Insight-Application') "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = i.RESOURCEID AND am.CREATIONTIME >= " + createdBefore + ")",
                "DELETE FROM apm_instances WHERE APPLICATIONID IS NOT NULL "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject WHERE AM_ManagedObject.RESOURCEID = apm_instances.APPLICATIONID AND AM_ManagedObject.TYPE = 'APM-Insight-Application') "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = apm_instances.RESOURCEID AND am.CREATIONTIME >= " + createdBefore + ")",
                "apm_instances (instances of applications with no application managed object)");

        // Applications left with no instance rows, including any emptied by the two steps above.
        totalDeleted += executeStrayCleanupQuery(
                "SELECT a.RESOURCEID FROM apm_applications a WHERE NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.APPLICATIONID = a.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = a.RESOURCEID AND am.CREATIONTIME >= " + createdBefore + ")",
                "DELETE FROM apm_applications WHERE NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.APPLICATIONID = apm_applications.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = apm_applications.RESOURCEID AND am.CREATIONTIME >= " + createdBefore + ")",
                "apm_applications (orphaned apps without instances)");

        // Application managed objects with no instance rows; a null creation time counts as old.
        totalDeleted += executeStrayCleanupQuery(
                "SELECT m.RESOURCEID FROM AM_ManagedObject m WHERE m.TYPE = 'APM-Insight-Application' AND (m.CREATIONTIME IS NULL OR m.CREATIONTIME < " + createdBefore + ") "
                        + "AND NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.APPLICATIONID = m.RESOURCEID)",
                "DELETE FROM AM_ManagedObject WHERE TYPE = 'APM-Insight-Application' AND (CREATIONTIME IS NULL OR CREATIONTIME < " + createdBefore + ") "
                        + "AND NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.APPLICATIONID = AM_ManagedObject.RESOURCEID)",
                "AM_ManagedObject (orphaned APM-Insight-Application)");

        // Instance managed objects with no matching apm_instances row.
        totalDeleted += executeStrayCleanupQuery(
                "SELECT m.RESOURCEID FROM AM_ManagedObject m WHERE m.TYPE = 'APM-Insight-Instance' AND (m.CREATIONTIME IS NULL OR m.CREATIONTIME < " + createdBefore + ") "
                        + "AND NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.RESOURCEID = m.RESOURCEID)",
                "DELETE FROM AM_ManagedObject WHERE TYPE = 'APM-Insight-Instance' AND (CREATIONTIME IS NULL OR CREATIONTIME < " + createdBefore + ") "
                        + "AND NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.RESOURCEID = AM_ManagedObject.RESOURCEID)",
                "AM_ManagedObject (orphaned APM-Insight-Instance)");

        // Extension rows whose instance row is gone.
        totalDeleted += executeStrayCleanupQuery(
                "SELECT e.RESOURCEID FROM apm_instances_ext e WHERE NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.RESOURCEID = e.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = e.RESOURCEID AND am.CREATIONTIME >= " + createdBefore + ")",
                "DELETE FROM apm_instances_ext WHERE NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.RESOURCEID = apm_instances_ext.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = apm_instances_ext.RESOURCEID AND am.CREATIONTIME >= " + createdBefore + ")",
                "apm_instances_ext (orphaned extension records)");

        // Only agent config IDs above 10000000 are considered, and only those tied to neither an
        // instance nor an application.
        totalDeleted += executeStrayCleanupQuery(
                "SELECT ac.RESOURCEID FROM apm_agentconfiginfo ac WHERE ac.RESOURCEID > 10000000 "
                        + "AND NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.RESOURCEID = ac.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM apm_instances i WHERE i.APPLICATIONID = ac.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = ac.RESOURCEID AND am.CREATIONTIME >= " + createdBefore + ")",
                "DELETE FROM apm_agentconfiginfo WHERE RESOURCEID > 10000000 "
                        + "AND NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.RESOURCEID = apm_agentconfiginfo.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM apm_instances WHERE apm_instances.APPLICATIONID = apm_agentconfiginfo.RESOURCEID) "
                        + "AND NOT EXISTS (SELECT 1 FROM AM_ManagedObject am WHERE am.RESOURCEID = apm_agentconfiginfo.RESOURCEID AND am.CREATIONTIME >= " + createdBefore + ")",
                "apm_agentconfiginfo (orphaned agent config records)");

        long timeTaken = System.currentTimeMillis() - startTime;
        // The cache refresh runs only when at least one row was deleted. A failure there is logged
        // as a warning and does not change the reported count.
        if (totalDeleted == 0) {
            APMInsightLogger.getLogger().log(Level.INFO, "APMInsight Cleanup :: cleanUpStrayRecords :: No stray records found :: Time taken :: {0}ms", timeTaken);
            return;
        }

        try {
            APMInsightServerUtil.updateAppInsCacheAfterMonDeletion();
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "APMInsight Cleanup :: cleanUpStrayRecords :: Exception while refreshing Application & Instance cache :: ", e);
        }

        APMInsightLogger.getLogger().log(Level.WARNING, "APMInsight Cleanup :: cleanUpStrayRecords :: Removed {0} stray record(s) :: Time taken :: {1}ms", new Object[]{totalDeleted, timeTaken});
    }

    /**
     * E.g. 25 IDs print the first 20 followed by "... and 5 more"; 20 or fewer print in full.
     */
    private static String getSampledIds(List<String> ids) {
        if (ids.size() <= MAX_LOGGED_IDS) return ids.toString();
        return ids.subList(0, MAX_LOGGED_IDS) + " ... and " + (ids.size() - MAX_LOGGED_IDS) + " more";
    }

    /**
     * Runs one cleanup step on the default adapter. The select lists the affected IDs for logging
     * and decides whether the delete runs; the delete repeats the same conditions as its own
     * statement. Returns the delete count, or 0 when the lookup yields null or nothing, when the
     * update reports a negative count, or on any exception.
     */
    private static int executeStrayCleanupQuery(String selectQuery, String deleteQuery, String description) {
        try {
            Adapter adapter = SQLQueryAPI.getQueryEnvironment().getDefaultAdapter();

            List<String> strayRecords = SQLQueryAPI.getAsListOfString(selectQuery, 1, adapter);
            if (strayRecords == null) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: cleanUpStrayRecords :: Lookup failed for {0} :: Step skipped", description);
                return 0;
            }
            if (strayRecords.isEmpty()) {
                return 0;
            }

            int deletedCount = SQLQueryAPI.executeUpdate(deleteQuery, adapter);
            if (deletedCount < 0) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: cleanUpStrayRecords :: Delete failed for {0} :: {1} stray record(s) remain :: {2}",
                        new Object[]{description, strayRecords.size(), getSampledIds(strayRecords)});
                return 0;
            }

            APMInsightLogger.getLogger().log(Level.WARNING, "APMInsight Cleanup :: cleanUpStrayRecords :: Removed {0} of {1} stray record(s) from {2} :: {3}",
                    new Object[]{deletedCount, strayRecords.size(), description, getSampledIds(strayRecords)});
            return deletedCount;

        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "APMInsight Cleanup :: cleanUpStrayRecords :: Exception while cleaning up stray records from " + description + " :: ", e);
            return 0;
        }
    }
}
