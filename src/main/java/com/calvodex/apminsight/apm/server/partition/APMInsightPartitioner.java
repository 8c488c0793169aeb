/*
 * Finds database partition tables for JVM metric data through the apm_partitioninfo table and
 * records new partitions there. getAllAvailableUserPartitions returns the open partition of each
 * JVM table and granularity for the calling user. It serves these from a per-user cache of JSON
 * strings when the cache holds all four raw entries, and otherwise reads the table and refills the
 * cache. getPartitionTablesForAllApps maps each requested application id to the partition tables
 * that overlap a time window. addPartitionEntry inserts a new row left open with an end time of
 * -1.
 */
package com.calvodex.apminsight.apm.server.partition;

import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.framework.partition.PartitionInfo;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.JSONConverter;
import com.calvodex.apminsight.server.db.DefaultPartitioner;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

public class APMInsightPartitioner extends DefaultPartitioner {

    public APMInsightPartitioner(PartitionParams params) {
        super(params);
    }

    public Map<String, PartitionInfo> getAllAvailableUserPartitions(){

        // The key carries the user id, so each user has a separate cached map from lookup info to
        // PartitionInfo JSON.
        String cacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("AVAILABLE_USER_PARTITION_MAP"); //NO I18N
        Map<String,String> partitionCacheMap = APMInsightCacheAPI.getMap(cacheKey);
        long userId = InsightUtilApi.getActualUserId();
        // The cache is used only when the RAW lookups of all four JVM tables are present. HOURLY
        // and DAILY keys are not required, since the cache stores whatever open rows the query
        // found.
        if(partitionCacheMap!=null && partitionCacheMap.containsKey(APMDataTableType.JVM_METRIC_DATA.getLookupInfo(DataType.RAW,userId))
                && partitionCacheMap.containsKey(APMDataTableType.JVM_MEMORY_METRIC_DATA.getLookupInfo(DataType.RAW,userId))
                && partitionCacheMap.containsKey(APMDataTableType.JVM_DLT_DATA.getLookupInfo(DataType.RAW,userId))
                && partitionCacheMap.containsKey(APMDataTableType.JVM_GC_DATA.getLookupInfo(DataType.RAW,userId))) {
            // A cached entry that cannot be converted back makes parsing throw, so control falls
            // through to the database read instead of returning part of the map.
            try {
                return parsePartitionCacheMap(partitionCacheMap);
            }catch (Exception e){
                APMInsightLogger.logStackTrace(Level.SEVERE,e.getStackTrace());
            }
        }
        // Twelve lookups: the four JVM tables at RAW, HOURLY and DAILY granularity.
        List<String> lookupInfoList = new ArrayList<>();
        lookupInfoList.add(APMDataTableType.JVM_METRIC_DATA.getLookupInfo(DataType.RAW, userId));
        lookupInfoList.add(APMDataTableType.JVM_MEMORY_METRIC_DATA.getLookupInfo(DataType.RAW, userId));
        lookupInfoList.add(APMDataTableType.JVM_DLT_DATA.getLookupInfo(DataType.RAW, userId));
        lookupInfoList.add(APMDataTableType.JVM_GC_DATA.getLookupInfo(DataType.RAW, userId));
        lookupInfoList.add(APMDataTableType.JVM_METRIC_DATA.getLookupInfo(DataType.HOURLY, userId));
        lookupInfoList.add(APMDataTableType.JVM_MEMORY_METRIC_DATA.getLookupInfo(DataType.HOURLY, userId));
        lookupInfoList.add(APMDataTableType.JVM_DLT_DATA.getLookupInfo(DataType.HOURLY, userId));
        lookupInfoList.add(APMDataTableType.JVM_GC_DATA.getLookupInfo(DataType.HOURLY, userId));
        lookupInfoList.add(APMDataTableType.JVM_METRIC_DATA.getLookupInfo(DataType.DAILY, userId));
        lookupInfoList.add(APMDataTableType.JVM_MEMORY_METRIC_DATA.getLookupInfo(DataType.DAILY, userId));
        lookupInfoList.add(APMDataTableType.JVM_DLT_DATA.getLookupInfo(DataType.DAILY, userId));
        lookupInfoList.add(APMDataTableType.JVM_GC_DATA.getLookupInfo(DataType.DAILY, userId));

        // Joins the lookups with ',' so that, inside the quotes and parentheses of the query, they
        // form an IN list. For example, a, b, c becomes a','b','c and then ('a','b','c').
        StringBuilder strBuild = new StringBuilder();
        for( int i = 0; i < lookupInfoList.size(); i++ )
        {
            if (i > 0) {
                strBuild.append("','");
            }
            strBuild.append(lookupInfoList.get( i ));
        }

        // ENDTIME=-1 selects open partitions; -1 is the end time addPartitionEntry writes for a
        // partition that has not ended.
        String query = "select LOOKUPINFO, PARTITIONEDTABLE, STARTTIME from apm_partitioninfo where LOOKUPINFO IN ('" + strBuild.toString() + "') and ENDTIME=-1";
        Map<String, PartitionInfo> avlPartitionMap = new ConcurrentHashMap<>();
        // A fresh map replaces the cached one, so the cache is rebuilt from the query alone.
        partitionCacheMap = new ConcurrentHashMap<>();

        try {
            List<Object[]> resultList = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (resultList != null) {
                for (Object[] row : resultList) {
                    String lookupInfo = (String) row[0];
                    PartitionInfo info = new PartitionInfo(lookupInfo, userId);
                    info.setId(userId);
                    info.setPartitionTable((String) row[1]);
                    info.setStartTime(((Number) row[2]).longValue());
                    avlPartitionMap.put(lookupInfo, info);
                    // The cache stores the JSON form of each PartitionInfo, which
                    // parsePartitionCacheMap converts back on a later call.
                    partitionCacheMap.put(lookupInfo,info.getDataAsJSON().toJSONString());
                }
            }
            // Nothing is cached when no open partitions exist, so the next call queries again.
            // Otherwise the entry gets an expiry of 3*60*60 = 10800.
            if(!avlPartitionMap.isEmpty()){
                APMInsightCacheAPI.addToCache(cacheKey, partitionCacheMap);
                APMInsightCacheAPI.setExpire(cacheKey, 3*60*60);
            }
        } catch (Exception e) {
            // On a failure the method returns whatever rows were read before the error, possibly
            // none, and those may not have been cached.
            APMInsightLogger.getLogger().log(Level.SEVERE, "getAllAvailableUserPartitions :: Error fetching user partitions for userId: " + userId, e);
        }
        return avlPartitionMap;
    }

    /**
     * Converts each cached JSON string back to a PartitionInfo. A null conversion throws, so the
     * caller discards the whole cached map.
     */
    private static Map<String, PartitionInfo> parsePartitionCacheMap(Map<String, String> partitionCacheMap) throws Exception {

        Map<String, PartitionInfo> avlPartitionMap = new ConcurrentHashMap<>();
        for(String key : partitionCacheMap.keySet()) {
            String partitionInfoStr = partitionCacheMap.get(key);
            PartitionInfo partitionInfo = (PartitionInfo) JSONConverter.getDataAsObject(partitionInfoStr, PartitionInfo.class);
            if(partitionInfo == null){
                throw new RuntimeException();
            }
            avlPartitionMap.put(key, partitionInfo);
        }

        return avlPartitionMap;
    }

    /**
     * The time range of the first PartitionInfo is the window for every lookup in the list. A null
     * or empty list gives an empty map with no entry per application.
     */
    public Map<Long,List<String>> getPartitionTablesForAllApps(List<PartitionInfo> partInfos, List<Long> applicationIds){
        StringBuilder lookUps=new StringBuilder();
        Map<Long,List<String>> appIdVsTables = new HashMap<>();
        if(partInfos!=null && !partInfos.isEmpty()) {
            PartitionInfo info = partInfos.get(0);
            for(PartitionInfo partInfo : partInfos) {
                // Each lookup gets a trailing ',' that is cut off below. For lookups x and y the
                // builder holds x','y',' and dropping the last three characters leaves x','y.
                lookUps.append(partInfo.getLookupInfo()).append("','");
            }
            if(partInfos.size()>0 && lookUps.toString().length()>1) {
                String lookUpString = lookUps.toString().substring(0, lookUps.toString().length() - 3);
                StringBuilder userId = new StringBuilder("_").append(InsightUtilApi.getActualUserId());
                try{
                    // Selects partitions that overlap the window: they started no later than its
                    // end and are either still open (-1) or ended no earlier than its start.
                    // Ordering by STARTTIME keeps each application's table list in time order.
                    String query = "select LOOKUPINFO,PARTITIONEDTABLE,STARTTIME,ENDTIME from apm_partitioninfo where LOOKUPINFO in ('" + lookUpString
                            + "') and STARTTIME<=" + info.getEndTime() + " and (ENDTIME=-1 or ENDTIME>=" + info.getStartTime() + ") order by STARTTIME";
                    List<Object[]> resultList = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    if (resultList != null) {
                        for (Object[] row : resultList) {
                            String lookupInfo = (String) row[0];
                            try {
                                // Lookups ending in _ plus the user id are skipped;
                                // addPartitionEntry stores the user id when the application id is
                                // 0. For other rows, the text after the last underscore is read as
                                // the application id, so a lookup ending in _42 yields 42.
                                if (!lookupInfo.endsWith(String.valueOf(userId))) {
                                    int index = lookupInfo.lastIndexOf("_");
                                    if (index != -1 && index + 1 < lookupInfo.length()) {
                                        String appId = lookupInfo.substring(index + 1);
                                        // A non-numeric suffix throws NumberFormatException, which
                                        // the inner catch logs, so only that row is skipped.
                                        long applicationId = Long.parseLong(appId);
                                        // Rows for applications that were not requested are
                                        // ignored.
                                        if (applicationIds.contains(applicationId)) {
                                            List<String> partitions = appIdVsTables.get(applicationId);
                                            if (partitions == null) {
                                                partitions = new ArrayList<>();
                                            }
                                            partitions.add((String) row[1]);
                                            appIdVsTables.put(applicationId, partitions);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                APMInsightLogger.logStackTrace(Level.SEVERE, e.getStackTrace());
                            }
                        }
                    }
                }catch (Exception e) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "Error fetching partition tables for applications", e);
                }
                try{
                    // Every requested application gets an entry, an empty list when no partition
                    // overlapped the window, so callers can look up any requested id.
                    for(Long appId : applicationIds){
                        if(!appIdVsTables.containsKey(appId)) {
                            appIdVsTables.put(appId,new ArrayList<String>());
                        }
                    }
                }catch (Exception e){ APMInsightLogger.logStackTrace(Level.SEVERE,e.getStackTrace());}
            }
            return appIdVsTables;
        }
        return appIdVsTables;
    }

    /**
     * Inserts an open partition row with end time -1 and RAW type. The last value is the
     * application id, or the current user id when the application id is 0.
     */
    public void addPartitionEntry(PartitionInfo partitionInfo) throws Exception {
        SQLQueryAPI.executeUpdate("insert.partitioninfo", new Object[]{partitionInfo.getLookupInfo(),
                partitionInfo.getPartitionTable(), partitionInfo.getStartTime(), -1, DataType.RAW.getType(), "",
                partitionInfo.getApplicationId() == 0 ? InsightUtilApi.getActualUserId() : partitionInfo.getApplicationId()}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }
}
