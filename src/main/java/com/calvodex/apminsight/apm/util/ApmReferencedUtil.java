/*
 * Implements the collector's InsightUtil contract for the APM collector. It resolves the key an
 * agent presents (a raw instance id or an HK_ hash key) through cache and database lookups, and it
 * stores and reads slow-transaction trace JSON and thread-dump files under per-instance, per-date
 * directories. It also reads and writes application and agent configuration and reports monitor
 * state as 7 for maintenance, 5 for unmanaged and 0 for managed. The static initialiser loads the
 * known instance ids and the application map once per class load, and every instance shares them.
 * The constructor creates the working directories and loads the agent-version properties that the
 * later version and upgrade checks read.
 */
package com.calvodex.apminsight.apm.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionDetails;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.serveragent.util.SubAgentUtils;
import com.adventnet.appmanager.util.AMEncryption;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.APMInsightAPMConstants;
import com.adventnet.appmanager.util.AppManagerInetAddress;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseSyncUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.UserUtil;
import com.adventnet.iam.security.UploadedFileItem;
import com.adventnet.nms.util.NmsUtil;
import com.calvodex.apm.milestone.util.AMMilestoneUtil;
import com.calvodex.apminsight.apm.server.partition.APMInsightPartitioner;
import com.calvodex.apminsight.collector.operation.OperationContext;
import com.calvodex.apminsight.collector.operation.OperationHandler;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.FileUtil;
import com.calvodex.apminsight.common.util.HashCodeUtil;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.framework.common.ExecutorsUtil;
import com.calvodex.apminsight.framework.datamgmt.DataTableType;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.framework.partition.PartitionInfo;
import com.calvodex.apminsight.framework.partition.PartitionParams;
import com.calvodex.apminsight.framework.partition.Partitioner;
import com.calvodex.apminsight.framework.thread.ThreadLocalsPropagator;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.APMInsightConstants;
import com.calvodex.apminsight.server.APMInsightOperationHandler;
import com.calvodex.apminsight.server.DataConstants;
import com.calvodex.apminsight.server.RequestInfo;
import com.calvodex.apminsight.server.TimeWindow;
import com.calvodex.apminsight.server.dao.APMRequestAttribute;
import com.calvodex.apminsight.server.dao.AgentConfigInfo;
import com.calvodex.apminsight.server.dao.ApplicationConfig;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ComponentInfo;
import com.calvodex.apminsight.server.dao.InstanceInfo;
import com.calvodex.apminsight.server.dao.InstanceType;
import com.calvodex.apminsight.server.dao.ResourceLimit;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dao.ServerlessApplicationInfo;
import com.calvodex.apminsight.server.dao.TransactionConfigInfo;
import com.calvodex.apminsight.server.dataprocessor.ThreadDumpFileProcessor;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.apminsight.server.util.APMInsightUtil;
import com.calvodex.apminsight.server.util.InsightUtil;
import com.calvodex.apminsight.server.util.InsightUtilApi;
import com.calvodex.appmanager.util.RUMUtil;
import com.me.apm.server.audit.AuditUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

/**
 * Besides implementing InsightUtil, the class inherits the constants of APMInsightConstants, so
 * unqualified names such as TRACE_HOME, DEFAULT_TRACE_HOME, TRACE_DIR_FMT and COLLECTORNAME come
 * from the implemented interfaces and are not declared here.
 */
public class ApmReferencedUtil implements InsightUtil,APMInsightConstants {

    private static final String APMINSIGHT_DIR = "apminsight";
    public static final String FS = File.separator;
    /**
     * Directory paths here are relative, so they resolve against the process working directory,
     * for example apminsight/exports and apminsight/agent-config.
     */
    private static final String APMINSIGHT_EXPORTS_DIR = APMINSIGHT_DIR+FS+"exports";
    private static final String APMINSIGHT_AGENT_CONFIG_DIR = APMINSIGHT_DIR+FS+"agent-config";
    /**
     * This is only the base directory with a trailing separator, so creating it just makes sure
     * the apminsight directory itself exists.
     */
    private static final String APMINSIGHT_CUSTOM_INSTRUMENTATION_DIR = APMINSIGHT_DIR+FS;
    /**
     * Each of these plain static booleans is set after its task is scheduled for the first time,
     * so later calls on any instance do not add a second periodic task to the shared executor.
     */
    private static boolean isSwapperTaskScheduled = false;
    private static boolean isUserPartitionSwapperTaskScheduled = false;
    private static boolean isAPMSanityCheckTaskScheduled = false;
    /**
     * Holds resource ids already confirmed as APM instances. isApminsightMonitor reads it and
     * appends to it, and updateActiveInstances replaces the whole list.
     */
    private static List<Long> insightResIds = new ArrayList<>();
    /**
     * Maps application id to ApplicationInfo. The static initialiser replaces it with the database
     * result. The initial sizing is a capacity of 500, a load factor of 0.5 and a concurrency
     * level of 16.
     */
    public static Map<Long, ApplicationInfo> appsList = new ConcurrentHashMap<>(500, 0.5f, 16);
    /**
     * Filled by the constructor from the agent-versions file. If loading fails it stays empty, and
     * every lookup then falls back to its default of "-1".
     */
    public static Properties agentVersionProps = new Properties();
    public static final String APMINSIGHT_AGENTVERSIONS_FILE_PATH = APMINSIGHT_DIR + FS + "conf" + FS + "APMInsight-AgentVersions.properties";
    /**
     * Resolves to apminsight/apminsight-thread-dump/ with a trailing separator, so storeDumpFile
     * can append the date folder directly.
     */
    public static final String THREAD_DUMP_LOCATION = new StringBuilder("apminsight").append(FS).append("apminsight-thread-dump").append(FS).toString();
    /**
     * Prefix for analysed dump files, which are named analysed_thread_dump_<collectionTime>.tmp
     * next to the original dump.
     */
    public static final String ANALYSED_THREAD_DUMP = "analysed_thread_dump_";

    static {
        // Runs once when the class loads. Any failure is only printed, which leaves insightResIds
        // empty and appsList as the initial empty map.
        try {
            Long[] resIDs = DBUtil.getResourceIdForType(new String[]{ResourceType.INSTANCE.getName()});
            // A null or empty id array keeps the empty list. Otherwise a mutable copy replaces it,
            // so later add calls work.
            if (resIDs != null && resIDs.length >0) {
                insightResIds = new ArrayList<>(Arrays.asList(resIDs));
            }
            appsList = APMInsightDBUtil.getAllApplicationInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the exports, trace, agent-config and base directories in that order, then loads the
     * version properties. Any exception in this sequence skips the remaining steps and lands in
     * one handler. That handler logs the failure against the trace directory, creates
     * DEFAULT_TRACE_HOME instead, and also logs that the properties file was not loaded.
     */
    public ApmReferencedUtil() {
        try {
            FileUtil.getInstance().createDirectory(APMINSIGHT_EXPORTS_DIR);
            FileUtil.getInstance().createDirectory(TRACE_HOME);
            FileUtil.getInstance().createDirectory(APMINSIGHT_AGENT_CONFIG_DIR);
            FileUtil.getInstance().createDirectory(APMINSIGHT_CUSTOM_INSTRUMENTATION_DIR);
            // agentVersionProps is static, so every new instance loads into the same Properties
            // object and overwrites keys that already exist.
            agentVersionProps.load(new FileInputStream(new File(APMINSIGHT_AGENTVERSIONS_FILE_PATH)));
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Exception while creating trace directory specified " + TRACE_HOME, e);
            APMInsightLogger.getLogger().log(Level.INFO, "Creating the default trace directory to store traces of slow transactions");
            try {
                FileUtil.getInstance().createDirectory(DEFAULT_TRACE_HOME);
            } catch (Exception e1) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while creating default trace directory specified " + DEFAULT_TRACE_HOME, e);
            }
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : Error in loading APMInsight-AgentVersions.properties");
        }
    }

    @Override
    public COLLECTORNAME getCollectorName() {
        return COLLECTORNAME.APM;
    }
    @Override
    public boolean checkOperatorPermission(HttpServletRequest request) throws Exception {
        return UserUtil.checkOperatorPermission(request);
    }
    @Override
    public Long[] getResourceIdsForTypes(String[] rTypes, String resourceIdsString) throws Exception {
        return DBUtil.getResourceIdForType(rTypes, resourceIdsString);
    }
    /**
     * Map keyed by resource id of nodes the database marks as unmanaged. It stays null until
     * updateUnManagedNodes first succeeds. getResourceIdsAsListForTypes also reads it when
     * filtering for status 5.
     */
    public static Map unManagedNodes = null;
    @Override
    public boolean isUnManaged(Long resourceId)
    {
        // An expired license makes every resource count as unmanaged, before any lookup is done.
        if (FreeEditionDetails.getFreeEditionDetails().isLicenseExpired()) {
            return true;
        }
        // The map is loaded lazily on the first call. After that, only an explicit
        // updateUnManagedNodes call refreshes it.
        if (unManagedNodes == null) {
            updateUnManagedNodes();
        }
        boolean isUnManaged = unManagedNodes.containsKey(resourceId);
        String threadName = Thread.currentThread().getName();
        // Only threads whose name starts with /arh/ but not /arh/connect get the extra maintenance
        // check. For example, a thread named /arh/data with maintenance value 0 for the id gives
        // true, while a /arh/connect thread relies on unManagedNodes alone.
        boolean isAPMiDC = threadName.startsWith("/arh/") && !threadName.startsWith("/arh/connect");
        if (!isUnManaged && isAPMiDC) {
            // getOrDefault returns -1 for ids that are not under maintenance, so only an explicit
            // value of 0 in the maintenance map makes the node unmanaged here.
            isUnManaged = (int) DBUtil.getApmMaintanenceNodes().getOrDefault(resourceId, -1) == 0;
        }
        return isUnManaged;
    }
    @Override
    public void updateUnManagedNodes() {
        String queryKey = "get.unmanaged.apminsight.nodes";
        try {
            String query = SQLQueryAPI.getSQLString(queryKey);
            unManagedNodes = SQLQueryAPI.getAsMapForColumnKey(query, 1, false, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to fetch un managed nodes", e);
        }
    }
    @Override
    public boolean isUnderMaintenance(Long resourceId) {
        return DBUtil.getApmMaintanenceNodes().containsKey(resourceId);
    }
    @Override
    public boolean isUnderScheduledMaintenance(Long resourceId) {
        return DBUtil.getApmMaintanenceNodes().containsKey(resourceId);
    }
    @Override
    public long getUserId() {
        return  getResourceIdRange();
    }
    @Override
    public String getMappedApmInsightUserName() {
        return "APMINSIGHT";
    }
    @Override
    public long getResourceIdRange() {
        return EnterpriseUtil.RANGE;
    }
    @Override
    public void insertParentChildMapper(Long parentId, Long childId) {
        DBUtil.insertParentChildMapper(parentId, childId);
    }

    @Override
    public void writeTraceDataIntoFile(long instanceId, long startTimeInMillis, long traceInfoKey, String traceAsJSON) throws Exception {
        Date date = new Date(startTimeInMillis);
        String dateDir = TRACE_DIR_FMT.format(date);
        writeTraceDataIntoFile(instanceId, dateDir, traceInfoKey, traceAsJSON);
    }
    @Override
    public void writeTraceDataIntoFile(long instanceId, String dateDir, long traceInfoKey, String traceAsJSON) throws Exception {
        String instanceDirName = APMInsightAPMConstants.ins_trace_home_prefix + instanceId;
        try {
            FileUtil.getInstance().createDirectory(instanceDirName); //No I18N
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "Unable to use user specifed directory, Using default trace directory" + e);
            instanceDirName = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX + instanceId;
        }
        String dateDirName = instanceDirName + File.separatorChar + dateDir;
        FileUtil.getInstance().createDirectory(dateDirName); //No I18N
        String traceFileName = dateDirName + File.separatorChar + traceInfoKey + ".json"; //No I18N
        FileUtil.getInstance().writeCharacterFile(traceFileName, traceAsJSON); //No I18N
    }
    @Override
    public String getStoredTraceInfo(long snapshotTime, long traceInfo, long instanceId) throws IOException {
        String traceFileName  = getTraceInfoLocation(snapshotTime, traceInfo, instanceId);
        APMInsightLogger.getClientLogger().log(Level.FINE, "trace info file = " + traceFileName); //No I18N
        return FileUtil.getInstance().readCharacterFile(traceFileName);
    }
    @Override
    public boolean deleteStoredTraceInfo(long snapshotTime, long traceInfo, long instanceId) {
        String traceFileName  = getTraceInfoLocation(snapshotTime, traceInfo, instanceId);
        File traceInfoFile = new File(traceFileName);
        try {
            if(!traceInfoFile.exists()){
                return false;
            }
            APMInsightLogger.getClientLogger().log(Level.INFO, "Deleting trace info file = " + traceFileName);
            traceInfoFile.delete();
            return true;
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to delete trace info file = "+traceFileName);
            return false;
        }
    }
    private String getTraceInfoLocation(long snapshotTime, long traceInfo, long instanceId){
        return getTraceInfoLocation(snapshotTime, String.valueOf(traceInfo),instanceId);
    }
    /**
     * Checks the configured prefix first. When the file is not there, or the check throws, it
     * returns the same relative path under the default prefix without checking that it exists
     * there. For example, instance 5 and trace 9 become <prefix>5/<date>/9.json.
     */
    private String getTraceInfoLocation(long snapshotTime,String traceInfo, long instanceId) {
        Date date = new Date(snapshotTime);
        String traceFilePathPrefix  = APMInsightAPMConstants.ins_trace_home_prefix; //No I18N
        String traceFilePath = "" + instanceId + File.separatorChar+ APMInsightConstants.TRACE_DIR_FMT.format(date) + File.separatorChar + traceInfo + ".json";
        File traceFile = new File(traceFilePathPrefix + traceFilePath);
        try {
            if(!traceFile.exists()){
                APMInsightLogger.getLogger().log(Level.WARNING, "User specified trace directory is not accesible, searching in default trace directory");
                traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
            }
        } catch (Exception e) {
            traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
        }
        return traceFilePathPrefix + traceFilePath;
    }
    //Scheduler API for InSight-RawData TableSwapper
    public void schedulePartitionTablesSwapperTask() {
        if(!isSwapperTaskScheduled) {
            ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(generateSafeRunnable("PartitionTablesSwapperTask",DefaultPartitionHandler.getRawDataTablesSwapperTask()), 0, 1 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
            isSwapperTaskScheduled = true;
        }
    }

    //Scheduler API for InSight-UserData TableSwapper
    @Deprecated
    public void scheduleUserPartitionTablesSwapperTask(){
    }

    @Override
    public Runnable generateSafeRunnable(String name,Runnable task){
        Runnable safeRunnable = () -> {
            try{
                APMInsightLogger.getLogger().warning("APMInsight "+name+" Started at "+System.currentTimeMillis());
                task.run();
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE,"[ApmReferencedUtil] : [generateSafeRunnable] Exception occured while executing the task ",e);
                e.printStackTrace();
            }
        };
        return safeRunnable;
    }    

    @Override
    public Partitioner getPartitioner(PartitionParams pParams)
    {
        return new APMInsightPartitioner(pParams);
    }

    @Override
    public String getUserApiKey(String userName) {
        return null;
    }
    /**
     * Set the first time a pooled connection is obtained and never reset, so later checks skip the
     * pool entirely. It is volatile so other threads see the change.
     */
    private static volatile boolean dbConnectionVerified = false;

    @Override
    public Long getInstanceIdFromMappedKey(String agentIdKey) {
        if (StringUtils.isEmptyString(agentIdKey)) {
            return -1L;
        }
        // Without the database the hash-key state of the instance cannot be checked, so the key is
        // rejected instead of the raw id being trusted.
        if (!isDbConnectionAvailable()) {
            APMInsightLogger.getClientLogger().log(Level.WARNING, "Rejecting instance_id key -- DB connection not available yet to verify ID-migration/hashkey state");
            return -1L;
        }
        if (agentIdKey.startsWith("HK_")) {
            return resolveInstanceIdFromHashKey(agentIdKey);
        }
        Long instanceId;
        try {
            instanceId = StringUtils.getAsLong(agentIdKey);
        } catch (Exception e) {
            return -1L;
        }
        if (instanceId == -1L) {
            return instanceId;
        }
        // The remap runs before the hash-key check, so the check looks at the migrated id and not
        // at the id the agent sent.
        instanceId = applyIdMigrationRemap(instanceId);
        try {
            // Once an instance has a hash key, presenting its raw numeric id is refused, which
            // forces agents to use the issued key.
            if (StringUtils.isEmptyString(fetchExistingHashKeyForInstance(instanceId))) {
                return instanceId;
            }
            APMInsightLogger.getClientLogger().log(Level.WARNING, "Rejected request presenting raw instance_id " + instanceId + " for an instance that already has a hashkey issued");
            return -1L;
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Rejecting instance_id " + instanceId + " -- hashkey state could not be verified", e);
            return -1L;
        }
    }

    /**
     * Remaps only when the global idmigration flag is true and the status query returns exactly
     * COMPLETED. For example, with mappings {100→2005}, id 100 becomes 2005 and id 101 stays 101.
     * Any failure logs the error and returns the id unchanged.
     */
    private Long applyIdMigrationRemap(Long instanceId) {
        if (!DBUtil.getGlobalConfigValueasBoolean("am.apminsight.instance.idmigration.enabled")) {
            return instanceId;
        }
        try {
            String idMigrationStatusQuery = SQLQueryAPI.getSQLString("get.idmigration.status");
            String idMigrationStatus = (String) SQLQueryAPI.getFirstValue(idMigrationStatusQuery, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            if (!"COMPLETED".equals(idMigrationStatus)) {
                return instanceId;
            }
            // The mappings are cached under a user-scoped key, so the raw-data database is queried
            // only when that cache entry is missing or empty.
            String cacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("INSID_VS_MIGRATIONID");
            Map<Long, Long> idMappings = APMInsightCacheAPI.getMap(cacheKey);
            // An empty database result is not cached, so while no mappings exist every call
            // repeats both queries.
            if (idMappings == null || idMappings.isEmpty()) {
                String query = SQLQueryAPI.getSQLString("get.idmigrated.mappings");
                APMInsightLogger.getClientLogger().log(Level.WARNING, "Fetching migrated ID mappings with query: " + query);
                idMappings = SQLQueryAPI.getAsMapForColumnKey(query, 1, true, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                if (idMappings != null && !idMappings.isEmpty()) {
                    APMInsightLogger.getClientLogger().log(Level.WARNING, "Migrated ID mappings retrieved: " + idMappings);
                    // The key is cleared before the fetched map is stored, so only the fetched
                    // mappings are left under it.
                    APMInsightCacheAPI.removeFromCache(cacheKey);
                    APMInsightCacheAPI.addToCache(cacheKey, idMappings);
                }
            }
            // Ids that are not in the mapping pass through unchanged.
            if (idMappings != null && idMappings.containsKey(instanceId)) {
                instanceId = StringUtils.getAsLong(idMappings.get(instanceId));
            }
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Error gathering migrated ID mappings for instance_id: " + e.getMessage(), e);
        }
        return instanceId;
    }

    @Override
    public String getMappedKeyForInstanceId(Long instanceId) {
        if (instanceId == null) {
            return "";
        }
        if (instanceId == -1L) {
            return instanceId.toString();
        }
        try {
            if (isResourceHashKeyExempt(instanceId)) {
                return instanceId.toString();
            }
            String existingHashKey = fetchExistingHashKeyForInstance(instanceId);
            if (!StringUtils.isEmptyString(existingHashKey)) {
                return existingHashKey;
            }
            // The exemption is cached for 60 seconds, so non-instance resources skip the
            // resource-type query on repeated calls and are checked again after expiry.
            if (!isApmInsightInstance(instanceId)) {
                cacheResourceAsHashKeyExempt(instanceId);
                return instanceId.toString();
            }
            // Only APM instances with no stored key reach key generation.
            return generateAndPersistHashKey(instanceId);
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Error resolving mapped key for instance_id: " + instanceId, e);
            return instanceId.toString();
        }
    }

    /**
     * Treats a missing query environment as no database. A connection from the pool proves
     * reachability and flips the sticky flag.
     */
    private boolean isDbConnectionAvailable() {
        if (dbConnectionVerified) {
            return true;
        }
        if (SQLQueryAPI.getQueryEnvironment() == null) {
            return false;
        }
        try {
            if (AMConnectionPool.getConnection() == null) {
                return false;
            }
            dbConnectionVerified = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Names the cache entry that maps a hash key back to its resource id.
     * generateAndPersistHashKey writes it, and resolveInstanceIdFromHashKey and
     * deleteHashKeysForResources read or evict it.
     */
    private static String getHashKeyVsResourceIdCacheKey(String hashKey) {
        return "APM_HASHKEY_VS_RESOURCEID_" + hashKey;
    }

    /**
     * Looks in the cache first, then in the database. Null or -1 returns null without a lookup.
     */
    private static String fetchExistingHashKeyForInstance(Long instanceId) throws Exception {
        if (instanceId == null || instanceId == -1L) {
            return null;
        }
        String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("APM_RESOURCE_HASHKEY", instanceId);
        String cachedHashKey = (String) APMInsightCacheAPI.getSimpleValue(cacheKey);
        if (!StringUtils.isEmptyString(cachedHashKey)) {
            return cachedHashKey;
        }
        String query = SQLQueryAPI.getSQLString("get.hashkey.for.resourceid", new Object[]{instanceId});
        String hashKey = (String) SQLQueryAPI.getFirstValue(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        // Only non-empty keys are cached, so an instance without a key costs a database query on
        // every call.
        if (!StringUtils.isEmptyString(hashKey)) {
            APMInsightCacheAPI.addToCache(cacheKey, hashKey);
        }
        return hashKey;
    }

    /**
     * The exempt marker expires after 60 seconds. After that, getMappedKeyForInstanceId checks the
     * resource type again.
     */
    private static void cacheResourceAsHashKeyExempt(Long instanceId) {
        String exemptKey = APMInsightCacheAPI.getCacheKeyWithId("APM_RESOURCE_HASHKEY_EXEMPT", instanceId);
        APMInsightCacheAPI.addToCache(exemptKey, Boolean.TRUE.toString());
        APMInsightCacheAPI.setExpire(exemptKey, 60);
    }

    /**
     * Throws when the resource type cannot be read. getMappedKeyForInstanceId then returns the raw
     * id without caching an exemption, so the next call checks again.
     */
    private static boolean isApmInsightInstance(Long instanceId) throws Exception {
        String resourceType = DBUtil.getResourceType(String.valueOf(instanceId));
        if (StringUtils.isEmptyString(resourceType)) {
            throw new Exception("Resource type unavailable for id " + instanceId);
        }
        return ResourceType.INSTANCE.getName().equals(resourceType);
    }

    private static boolean isResourceHashKeyExempt(Long instanceId) {
        return APMInsightCacheAPI.getSimpleValue(APMInsightCacheAPI.getCacheKeyWithId("APM_RESOURCE_HASHKEY_EXEMPT", instanceId)) != null;
    }

    /**
     * Creates "HK_" plus a random hex string and inserts it for the instance. On success both
     * directions are cached. If the insert fails, the key already stored for the instance is read
     * back, and if there is none the raw id string is returned.
     */
    private String generateAndPersistHashKey(Long instanceId) throws Exception {
        String hashKey = "HK_" + AMSecurityUtil.getRandomHexString(32);
        try {
            String query = SQLQueryAPI.getSQLString("insert.resource.hashkey", new Object[]{instanceId, hashKey});
            SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            // the insert failed, so fall back to whatever key is already stored for this instance
            APMInsightLogger.getClientLogger().log(Level.WARNING, "Insert of hashkey failed for instance_id: " + instanceId + ", re-reading stored key", e);
            String storedHashKey = fetchExistingHashKeyForInstance(instanceId);
            return StringUtils.isEmptyString(storedHashKey) ? instanceId.toString() : storedHashKey;
        }
        APMInsightCacheAPI.addToCache(APMInsightCacheAPI.getCacheKeyWithId("APM_RESOURCE_HASHKEY", instanceId), hashKey);
        APMInsightCacheAPI.addToCache(getHashKeyVsResourceIdCacheKey(hashKey), instanceId); // read back by resolveInstanceIdFromHashKey to avoid the db query
        return hashKey;
    }

    /**
     * A cache hit, including a cached -1 miss, returns at once. Otherwise the database is queried.
     * A found id is cached without expiry, a miss is cached as -1 for 60 seconds, and a query
     * error returns -1 without caching.
     */
    private Long resolveInstanceIdFromHashKey(String hashKey) {
        String cacheKey = getHashKeyVsResourceIdCacheKey(hashKey);
        Object cachedInstanceId = APMInsightCacheAPI.getSimpleValue(cacheKey);
        // getAsLong with default -1 turns an unreadable cached value into a rejection and not an
        // exception.
        if (cachedInstanceId != null) {
            return StringUtils.getAsLong(cachedInstanceId, -1L);
        }
        Long instanceId;
        try {
            String query = SQLQueryAPI.getSQLString("get.resourceid.for.hashkey", new Object[]{hashKey});
            instanceId = StringUtils.getAsLong(SQLQueryAPI.getFirstValue(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter()), -1L);
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Error resolving instance_id for hashkey", e);
            return -1L;
        }
        if (instanceId != -1L) {
            APMInsightCacheAPI.addToCache(cacheKey, instanceId);
            return instanceId;
        }
        // cache the miss only briefly, the hashkey may be stored later
        APMInsightCacheAPI.addToCache(cacheKey, instanceId);
        APMInsightCacheAPI.setExpire(cacheKey, 60);
        return instanceId;
    }

    /**
     * Snapshots each resource's hash key before deletion. deleteHashKeysForResources needs the key
     * to evict the reverse cache entry, and it cannot look the key up once the rows are gone, so
     * callers must run this first. Ids that parse to -1 are skipped, and lookup errors are logged
     * per id.
     */
    public static Map<Long, String> readHashKeysForResources(String[] resourceIds) {
        Map<Long, String> resourceVsHashKey = new HashMap<>();
        if (resourceIds == null || resourceIds.length == 0) {
            return resourceVsHashKey;
        }
        for (String resourceId : resourceIds) {
            Long instanceId = StringUtils.getAsLong(resourceId);
            if (instanceId == -1L) {
                continue;
            }
            try {
                String hashKey = fetchExistingHashKeyForInstance(instanceId);
                if (!StringUtils.isEmptyString(hashKey)) {
                    resourceVsHashKey.put(instanceId, hashKey);
                }
            } catch (Exception e) {
                APMInsightLogger.getClientLogger().log(Level.SEVERE, "Error reading hashkey to evict cache for resource: " + instanceId, e);
            }
        }
        return resourceVsHashKey;
    }

    /**
     * Evicts the reverse entry, the forward entry and the exempt marker for each valid id, then
     * removes all rows in one DELETE built from the CSV of ids. Ids that parse to -1 are skipped.
     * When none remain, no query runs.
     */
    public static void deleteHashKeysForResources(String[] resourceIds, Map<Long, String> hashKeysBeforeDelete) {
        if (resourceIds == null || resourceIds.length == 0) {
            return;
        }
        try {
            List<Long> idsToDelete = new ArrayList<>();
            for (String resourceId : resourceIds) {
                Long instanceId = StringUtils.getAsLong(resourceId);
                if (instanceId == -1L) {
                    continue;
                }
                idsToDelete.add(instanceId);
                // A null snapshot map is allowed, in which case only the forward and exempt cache
                // entries are evicted.
                String hashKey = hashKeysBeforeDelete == null ? null : hashKeysBeforeDelete.get(instanceId);
                if (!StringUtils.isEmptyString(hashKey)) {
                    APMInsightCacheAPI.removeFromCache(getHashKeyVsResourceIdCacheKey(hashKey));
                }
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("APM_RESOURCE_HASHKEY", instanceId));
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("APM_RESOURCE_HASHKEY_EXEMPT", instanceId));
            }
            if (idsToDelete.isEmpty()) {
                return;
            }
            String query = SQLQueryAPI.getSQLString("delete.table.dynamic", new Object[]{"apm_resource_hashkey", "RESOURCEID", StringUtils.getAsCSV(idsToDelete, false)}); //No I18N
            SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "Error deleting hashkeys for resources: " + Arrays.toString(resourceIds), e);
        }
    }

    @Override
    public int getRawDataRetentionPeriod() {

        try {
            return Integer.parseInt(DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod"));
        } catch (Exception e) {
            e.printStackTrace();
            return 10;
        }
    }

    @Override
    public Long getActualUserId() {
        return getUserId();
    }

    @Override
    public String getAPMInsightHome() {
        return NmsUtil.AIM_ROOT +"apminsight";
    }
    @Override
    public String convertHtmlToPDF(String content, String filename) throws Exception {
        return "";
    }

    @Override
    public InputStream getNewAgentInputStream(long agentIdLong, String agentType) {
        return null;
    }
    @Override
    public void addAutoMonitorGroupsTags(List<String> groupNameList, JSONObject tagNames, long applicationId) {
        APMInsightLogger.getLogger().log(Level.FINE, "Adding Auto Monitor Groups and Tags for Application ID: {0} , GroupList : {1} and tagNames: {2}", new Object[]{applicationId, groupNameList.toString(), tagNames.toJSONString()});
        if(applicationId > 0 && !groupNameList.isEmpty()) {
            Map<Long, String> allMonitorGroups = MGUtil.getAllMonitorGroups("admin");
            Vector<String> vc = new Vector<>();
            vc.add(String.valueOf(applicationId));
            for (String groupName : groupNameList) {
                boolean isMgExisits = allMonitorGroups.containsValue(groupName);
                if (isMgExisits) {
                    // Several groups can share a display name, and only the first match from the
                    // map's iteration order is used.
                    Optional<Long> MGIdOpt = allMonitorGroups.entrySet().stream().filter(entry -> Objects.equals(entry.getValue(), groupName)).map(Map.Entry::getKey).findFirst();
                    if (MGIdOpt.isPresent()) {
                        MGUtil.associateMonitor(MGIdOpt.get().intValue(), vc, false, true);
                    }
                }
            }
        }
    }
    @Override
    public void auditData(String resourceID, String resourceName, String url, String message, String jsonInput) {
        // The url must hold at least three comma-separated parts, because the third, trimmed, is
        // taken as the action name before the try block. Only the action "Agent update" is
        // audited.
        String auditActionName = url.split(",")[2].trim();
        if(auditActionName.equals("Agent update")) {
            try {
                Long instanceID = Long.parseLong(resourceID);
                ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceID);
                InstanceInfo iInfo = appInfo.getInstanceInfoById(instanceID);
                AuditUtil auditUtil = new AuditUtil();
                // Records audit code 254 with the instance's agent type name and the resource name
                // as message arguments, stamped with the current time.
                auditUtil.addChangestoAudit(254, instanceID, "apminsight.agent.manual.update.audit", new String[] {iInfo.getiType().name(),resourceName}, System.currentTimeMillis());
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE,"[ApmReferencedUtil] : [auditData] Exception occured while auditing data ",e);
            }
        }
    }
    @Override
    public void checkAndScheduleStrayEntriesRemovalTask(boolean forceReschedule) {

    }
    @Override
    public void checkAndSuspendHost(long hostId) {

    }

    @Override
    public void checkandUpdateEnv(long instanceId, String envName) {
        try {
            if(envName!=null) {
                String query = SQLQueryAPI.getSQLString("update.instance.hosttype", new Object[]{envName, instanceId});
                SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            }
        }catch(Exception e) {
            AMLog.debug("[ApmReferencedUtil] :: [checkandUpdateEnv] :: Exception While Updating the host type of an Instance. " + instanceId+ e.getMessage());
        }
    }
    @Override
    public void cleanCassandraThreadLocal() {

    }
    @Override
    public boolean deleteStoredTraceInfo(long instanceId, Map traceDetails) {
        long transactionId=StringUtils.getAsLong(traceDetails.get("transactionid"));
        long collectiontime =StringUtils.getAsLong(traceDetails.get("collectiontime"));
        StringBuilder strBld=new StringBuilder();
        strBld.append(instanceId).append("_").append(transactionId).append("_").append(collectiontime);
        String traceFileName  = getTraceInfoLocation(collectiontime,strBld.toString(),instanceId);
        File traceInfoFile = new File(traceFileName);
        try {
            if(traceInfoFile.exists()){
                APMInsightLogger.getClientLogger().log(Level.INFO, "Deleting trace info file = " + traceFileName);
                traceInfoFile.delete();
                return true;
            }
            return deleteStoredTraceInfo(collectiontime, StringUtils.getAsLong(traceDetails.get("traceInfo")), instanceId);
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to delete trace info file = "+traceFileName);
            return false;
        }
    }
    @Override
    public JSONArray getAPMGroupInfo(boolean includeAllGroups) {
        return null;
    }
    @Override
    public List<Long> getActiveCloudInstances(Long applicationId) {
        return null;
    }
    @Override
    public List<Long> getActiveHosts(long userId, List<Long> hostIds) throws Exception {
        return null;
    }
    @Override
    public List<Long> getActiveInstancesByHostId(long hostId) throws Exception {
        return null;
    }
    @Override
    public List<InstanceInfo> getAllActiveInstancesInfoByHostName(long userId, String hostName) {
        return null;
    }

    @Override
    public Map<Long, ApplicationInfo> getAllApplicationInfo(List<Long> applicationIdsToFetch) {
        APMInsightLogger.getLogger().log(Level.FINE, "Fetching info for all applications");
        Map<String, String> appInfoMapToCache = new ConcurrentHashMap<>(500, 0.5f, 16);
        Map<Long, ApplicationInfo> appInfoMap = new HashMap<>();
        try {
            List<Object[]> rows = null;
            Map instanceRows = null;
            // If either fetch fails, the error is logged and processing continues with whatever
            // was assigned before the failure.
            if (!applicationIdsToFetch.isEmpty()) {
                String sqlToFetch = SQLQueryAPI.getSQLString("get.allapplications.infos",new Object[]{StringUtils.getAsCSV(applicationIdsToFetch, false)});
                String sqlToFetchInstance = SQLQueryAPI.getSQLString("get.instance.byappid",new Object[]{StringUtils.getAsCSV(applicationIdsToFetch, false)});
                try {
                    APMInsightLogger.getLogger().log(Level.FINER, "Query to fetch infoMap for all applications is \n {0}", new String[]{sqlToFetch});
                    rows = (List<Object[]>) SQLQueryAPI.getAsListOfArray(sqlToFetch, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                    APMInsightLogger.getLogger().log(Level.FINER, "Query to fetch infoMap for all applications is \n {0}", new String[]{sqlToFetchInstance});
                    instanceRows = SQLQueryAPI.getAsMapForColumnKey(sqlToFetchInstance, 1, false, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                } catch (Exception ex) {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching all information details for all applications", ex);
                }
            }
            if (rows != null && rows.size() > 0) {
                for (Object[] row : rows) {
                    // Expected row layout: column 0 is the application id, 1 the name, 2 the
                    // instance id, 5 the port, and 7 a numeric value passed as a float. Columns 3,
                    // 4 and 6 are strings, and 8 to 10 are optional strings replaced by "" when
                    // null.
                    long id = StringUtils.getAsLong(row[0].toString());
                    ApplicationInfo appInfo = appInfoMap.get(id);
                    if (appInfo == null) {
                        String applicationName = row[1].toString();
                        appInfo = new ApplicationInfo(id, applicationName);
                    }
                    long instanceId = ((Number) row[2]).longValue();
                    int port = ((Number) row[5]).intValue();
                    // Runs one server-mapping query per instance row, and -1 means no server
                    // monitor is mapped.
                    Long serverId = getMappedServerMonitor(instanceId);
                    InstanceInfo iInfo = new InstanceInfo(instanceId, row[3].toString(), row[4].toString(), port, row[6].toString(), ((Number) row[7]).floatValue(), -1L, false, serverId, row[8] != null ? row[8].toString() : "", row[9] != null ? row[9].toString() : "", row[10] != null ? row[10].toString() : "");
                    iInfo.setApplicationId(appInfo.getApplicationId());
                    iInfo.setApplicationName(appInfo.getApplicationName());
                    // The instance's environment string comes from the second query keyed by
                    // instance id, and an id with no entry gives "".
                    Object envTypeObj = instanceRows.size() > 0 ? instanceRows.get(instanceId) : null;
                    String envType = envTypeObj != null ? envTypeObj.toString() : "";
                    // cloudType is set only for environments in the known list, while the cloud
                    // flag is set for any non-empty value. For example, an unknown environment "X"
                    // gives cloudType "" with cloudIns true.
                    iInfo.setCloudType(Arrays.stream(Constants.APMINSIGHT_ENVIRONMENTS).anyMatch(envType::equals) ? envType : "");
                    iInfo.setCloudIns(!StringUtils.isEmptyString(envType));
                    // An application enters the result only once addInstance returns true for one
                    // of its rows. Later rows with the same id reuse the object already in the
                    // map.
                    if (appInfo.addInstance(iInfo)) {
                        appInfoMap.put(id, appInfo);
                    }
                }
                for (Map.Entry<Long, ApplicationInfo> entry : appInfoMap.entrySet()) {
                    Long appId = entry.getKey();
                    ApplicationInfo appInfoEntry = entry.getValue();
                    String jsonStr = appInfoEntry.getDataAsJSONStringForCache();
                    appInfoMapToCache.put(String.valueOf(appId), jsonStr);
                    APMInsightCacheAPI.addToCache(APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_INFO_OBJECT", appId), jsonStr);
                }
            }
            // The aggregate map is cached even when empty, so readers of APPLICATION_INFO_MAP see
            // the result of this fetch.
            String appInfoCacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
            APMInsightCacheAPI.addToCache(appInfoCacheKey, appInfoMapToCache);
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching all information details for all applications : ", ex);
        }
        return appInfoMap;
    }
    @Override
    public List<Long> getAllDockerInstances() {
        return new ArrayList<>();
    }
    @Override
    public List<Long> getAllInstancesByHostId(long hostId) throws Exception {
        return null;
    }
    @Override
    public Set<String> getAllUniqueHosts(long userId) throws Exception {
        return null;
    }
    @Override
    public ApplicationConfig getAppConfig(long applicationId) {
        String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_CONFIG", applicationId);
        Map appConfigMap = APMInsightCacheAPI.getMap(cacheKey);
        ApplicationConfig appConfig = null;
        try {
            if (appConfigMap != null && appConfigMap.size() > 0) {
                return ApplicationConfig.parseCacheMap(appConfigMap);
            }
            appConfigMap = new JSONObject();
            String query = SQLQueryAPI.getSQLString("get.autoscale.settings", new Object[]{applicationId});
            String settings = (String) SQLQueryAPI.getFirstValue(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (settings != null) {
                JSONParser parser = new JSONParser();
                appConfigMap = (JSONObject) parser.parse(settings);
                appConfig = new ApplicationConfig(appConfigMap);
                APMInsightCacheAPI.addToCache(cacheKey, appConfig.getAsMapForCache());
            }
        } catch (Exception e) {
            AMLog.debug("[ApmReferencedUtil] :: [getAppConfig] :: Exception occured while fetching auto scale settings for the Application " + applicationId + e.getMessage());
        }
        return appConfig;
    }
    @Override
    public String getAssociatedTagNames(long resourceId) {
        return null;
    }
    @Override
    public String getDecryptedValue(Long instanceId, String encryptedText) {
        try {
            if (encryptedText == null) {
                return encryptedText;
            }
            return AMEncryption.decryptWithNewCypherInstance(encryptedText);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[APM Insight] Error while decrypting data for instance "+instanceId, e.getMessage());
            return encryptedText;
        }
    }
    @Override
    public String getEncryptedValue(Long instanceId, String plainText) {
        try {
            if (plainText == null || "".equals(plainText)) {
                return plainText;
            }
            return AMEncryption.encryptWithNewCypherInstance(plainText);
        } catch (Exception e) {
            e.printStackTrace();
            APMInsightLogger.getLogger().log(Level.SEVERE, "[APM Insight] Error while encrypting data for instance "+instanceId, e);
            return plainText;
        }
    }
    @Override
    public Long getHostIdByName(String hostName) throws Exception {
        return null;
    }
    @Override
    public Properties getHostLicenseDetails() {
        return null;
    }
    @Override
    public Object getIisDetails(RequestInfo requestInfo) {
        return null;
    }
    @Override
    public JSONObject getMappedRUMApplication(Long applicationId) {
        boolean isAPMApplication = ("APM-Insight-Application".equalsIgnoreCase(InsightUtilApi.getMonitorType(applicationId)));
        return getMappedRUMApplication(applicationId, isAPMApplication, false);
    }
    @Override
    public String getMonitorGroupNamesForAppId(long applicationId) {
        return null;
    }
    @Override
    public String getResourceName(long resourceId) throws Exception {
        String query = "SELECT DISPLAYNAME FROM AM_ManagedObject WHERE RESOURCEID=?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        String displayName = "";
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, resourceId);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                displayName = rs.getString("DISPLAYNAME");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return displayName;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        return displayName;
    }    
    @Override
    public String getServerNameForDocker(String dockerId) {
        return null;
    }
    @Override
    public String getStoredTraceInfo(long instanceId, Map traceDetails) throws IOException {
        long snapshotTime=StringUtils.getAsLong(traceDetails.get("COLLECTIONTIME"));
        long transactionId=StringUtils.getAsLong(traceDetails.get("TRANSACTIONID"));
        String traceFileName="";
        try {
            traceFileName=getTraceFileLocation(instanceId, snapshotTime, transactionId);
            if (traceFileName == null) {
                long traceInfoId=StringUtils.getAsLong(traceDetails.get("TRACEINFO"));
                // A TRACEINFO of 0 means there is no older key to fall back to, so this case is
                // logged as an exception naming the expected path.
                if (traceInfoId == 0l) {
                    String filePath = TRACE_DIR_FMT.format(new Date(snapshotTime)) + File.separator + instanceId + "_" + transactionId + "_" + snapshotTime + ".json";
                    throw new Exception("Trace file not present at : " + filePath + ", trace info :" + traceInfoId);
                }
                traceFileName = getTraceInfoLocation(snapshotTime, traceInfoId, instanceId);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception occured while fetching trace file",e);
        }
        APMInsightLogger.getClientLogger().log(Level.FINE, "trace info file = " + traceFileName);
        return FileUtil.getInstance().readCharacterFile(traceFileName);
    }
    /**
     * Builds <prefix><instanceId>/<date>/<instanceId>_<transactionId>_<snapshotTime>.json. It
     * returns null only when the file exists under neither the configured prefix nor the default
     * one. If the existence check throws, the default prefix is returned without further checks.
     */
    private String getTraceFileLocation(long instanceId, long snapshotTime, long transactionId) {
        String traceFilePath = "";
        String dateDir = TRACE_DIR_FMT.format(new Date(snapshotTime));
        String filePath = dateDir + File.separator + instanceId + "_" + transactionId + "_" + snapshotTime + ".json";
        // Doubles every backslash in the relative part. For example, a separator in
        // d\5_9_1000.json becomes d\\5_9_1000.json. Forward slashes are left alone.
        filePath = filePath.replaceAll("\\\\", "\\\\\\\\");
        String traceFilePathPrefix = APMInsightAPMConstants.ins_trace_home_prefix; //No I18N
        traceFilePath = "" + instanceId + File.separatorChar + filePath;
        File traceFile = new File(traceFilePathPrefix + traceFilePath);
        try {
            if (!traceFile.exists()) {
                traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
                File defTraceFile = new File(traceFilePathPrefix + traceFilePath);
                APMInsightLogger.getLogger().log(Level.WARNING, "Trace file is not present in the user specified location : " + APMInsightAPMConstants.ins_trace_home_prefix + traceFilePath + ", searching in default trace directory : "
                        + traceFilePathPrefix + traceFilePath);
                if (!defTraceFile.exists()) {
                    return null;
                }
            }
        } catch (Exception e) {
            traceFilePathPrefix = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX;
        }
        return traceFilePathPrefix + traceFilePath;
    }    
    @Override
    public String getUserEmailId() {
        return null;
    }
    @Override
    public ResourceLimit getUserResourceLimit() {
        ResourceLimit userResourceLimit = null;
        try
        {
            String webTxnLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.webtransactions.limit");
            String bgTxnLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.bgtransactions.limit");
            String dbOpnsLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.dboperations.limit");
            String compLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.components.limit");
            String excLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.exceptions.limit");
            String appParamLimitStr = DBUtil.getGlobalConfigValue("am.apminsight.appparameters.limit");
            String dataRetentionPeriodStr = DBUtil.getGlobalConfigValue("am.apminsight.rawdata.retentionperiod");
            //no I18N
            int webTxnLimit = webTxnLimitStr != null && !"".equals(webTxnLimitStr) ? Integer.parseInt(webTxnLimitStr) : 350;
            int bgTxnLimit = bgTxnLimitStr != null && !"".equals(bgTxnLimitStr) ? Integer.parseInt(bgTxnLimitStr) : 300;
            int dbOpnsLimit = dbOpnsLimitStr != null && !"".equals(dbOpnsLimitStr) ? Integer.parseInt(dbOpnsLimitStr) : 500;
            int compLimit = compLimitStr != null && !"".equals(compLimitStr) ? Integer.parseInt(compLimitStr) : 200;
            int excLimit = excLimitStr != null && !"".equals(excLimitStr) ? Integer.parseInt(excLimitStr) : 150;
            int appParamLimit = appParamLimitStr != null && !"".equals(appParamLimitStr) ? Integer.parseInt(appParamLimitStr) : 50;
            int dataRetentionPeriod = dataRetentionPeriodStr != null && !"".equals(dataRetentionPeriodStr) ? Integer.parseInt(dataRetentionPeriodStr) : InsightUtilApi.getRawDataRetentionPeriod();
            // Any NumberFormatException above discards all the values read. For example, a web
            // limit of "abc" makes the method return RES_DEFAULT_LIMIT even if the other keys are
            // valid.
            userResourceLimit = new ResourceLimit(webTxnLimit, bgTxnLimit, dbOpnsLimit, compLimit, excLimit, appParamLimit, dataRetentionPeriod, 100);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            AMLog.debug("ApmReferencedUtil :: getUserResourceLimit() :: Exception in fetching apm insight resource limits :: " + e.getMessage());
        }
        if (userResourceLimit != null)
        {
            return userResourceLimit;
        }

        return DataConstants.RES_DEFAULT_LIMIT;
    }
    @Override
    public String getZaaId(String key) {
        return Constants.getInsightKey().equals(key) ? "true" : "";
    }    
    @Override
    public void initializeThreadLocals(String apiKey) {
        if(!StringUtils.isEmptyString(apiKey)){
            ThreadLocalsPropagator.cleanAndSetUserApikey(apiKey);
        }
    }

    @Override
    public boolean isApminsightMonitor(long resourceId, ResourceType resType) throws Exception {
        try {
            if(insightResIds.contains(resourceId))
                return true;
            String type = DBUtil.getResourceType(String.valueOf(resourceId));
            if(!resType.getName().equals(type)) {
                return false;
            }
            insightResIds.add(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    public boolean isAutoScaleSupported(long applicationId,String encodedZAAId) {
        try {
            ApplicationConfig appConfig = getAppConfig(applicationId);
            return appConfig != null ? appConfig.isAutoScaleEnabled(): false;
        } catch (Exception e) {
            AMLog.debug("[ApmReferencedUtil] :: [isAutoScaleSupported] :: Exception while checking Autoscaling enabled for the Application "+applicationId+e.getMessage());
            e.printStackTrace();
            return false;
        }
    }

@Override
public boolean isCloudApp(long applicationId) {
    boolean isAutoscaleSupported = false;
    List insIds = null;
    try {
        String env_types = StringUtils.getAsCSV(Constants.APMINSIGHT_ENVIRONMENTS, true);
        String query = SQLQueryAPI.getSQLString("get.autoscalable.instances.byappid", new Object[] { env_types, applicationId });
        insIds = SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        if (insIds.size() > 0) {
            isAutoscaleSupported = true;
        }
    } catch (Exception e) {
        AMLog.debug("[ApmReferencedUtil] :: [isCloudApp] :: Exception while finding Autoscale supported instances for the Application " + applicationId + e.getMessage());
        e.printStackTrace();
    }
    return isAutoscaleSupported;
}
    @Override
    public boolean isMigrationInProgress() {
        return false;
    }
    @Override
    public Boolean isMonitorActive(Long resourceId) {
        return null;
    }

    @Override
    public Boolean isMonitorDeleted(Long resourceId) {
        try {
            String val=DBUtil.getResourceNameFromId(String.valueOf(resourceId));
            if(val!=null) {
                return false;
            }
        }catch(Exception e) {
            e.printStackTrace();
        }
        return true;
    }
    
    @Override
    public boolean isTraceUnderMaintenance() {
        return false;
    }
    @Override
    public void mapIISMonitor(RequestInfo requestInfo){

    }
    @Override
    public void markEvent(long instanceId, long applicationId, APMInsightUtil.APMEvent event) {

    }
    @Override
    public String readStoredDateFromFile(String filePath, String blockId, boolean isConfig) {
        try {
            return FileUtil.getInstance().readCharacterFile(filePath);
        } catch (IOException e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception occured while reading file filePath::"+filePath,e);
            return null;
        }
    }
    @Override
    public void removeConfigFile(String filePath) {

    }
    @Override
    public void setCassandraThreadLocal(Long userId) {

    }

    @Override
    public ApplicationConfig updateAppConfig(long applicationId, JSONObject newAppConfig) {
        ApplicationConfig appConfig = getAppConfig(applicationId);
        boolean autoscaleSupportedApp = isCloudApp(applicationId);
        try {
            // A request to turn autoScale on is dropped when the application has no cloud
            // instances, while autoScale false passes through. This mutates the caller's
            // JSONObject.
            if (!autoscaleSupportedApp && newAppConfig.containsKey("autoScale") && ((boolean) newAppConfig.get("autoScale"))) {
                newAppConfig.remove("autoScale");
            }
            boolean update = appConfig != null;
            if (update) {
                Map newAppConfigMap = appConfig.getUpdatedConfigMap(newAppConfig);
                appConfig = new ApplicationConfig(newAppConfigMap);
                // The update query takes an empty JSON first, then the config JSON, then the
                // application id in fourth position. The insert below takes the id first, so the
                // two parameter orders differ.
                Object[] params = new Object[]{new JSONObject().toJSONString(), appConfig.getAsJSON().toJSONString(), "", applicationId, ""};
                String query = SQLQueryAPI.getSQLString("update.application.details", params);
                SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            } else {
                appConfig = new ApplicationConfig(newAppConfig);
                Object[] params = new Object[]{applicationId, new JSONObject().toJSONString(), appConfig.getAsJSON().toJSONString(), "", ""};
                String query = SQLQueryAPI.getSQLString("add.application.details", params);
                SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            }
            String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_CONFIG", applicationId);
            APMInsightCacheAPI.addToCache(cacheKey, appConfig.getAsMapForCache());
        } catch (Exception e) {
            AMLog.debug("[ApmReferencedUtil] :: [updateAppConfig] :: Exception occured while enabling auto scale for the Application " + applicationId + e.getMessage());
        }
        return appConfig;
    }
    @Override
    public void updateHostLicense(long hostId, Long userId, boolean isLicensed) {

    }
    @Override
    public void updateInstanceNames(long instanceId,String instanceName, String host, String port) {
        try {
            String instanceNametoUpdate = host;
            instanceNametoUpdate = instanceNametoUpdate.replaceAll("[^a-zA-Z0-9.\\-:@_|\\\\/()+ ]", "");
            instanceNametoUpdate = instanceNametoUpdate + ":" + port;
            String queryName = "update.instance.hostdetails";
            Map<String,Object>  configParams = new HashMap<>();
            configParams.put("instancename", instanceNametoUpdate);
            configParams.put("host",host);
            configParams.put("port",port);
            configParams.put("resourceid",instanceId);
            SQLQueryAPI.executeUpdate(queryName, configParams, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            AMLog.logAPMIDebugMsg("Existing instanceName: " + instanceName + ", host: " + host + ", port: " + port);
            AMLog.logAPMIDebugMsg(" Updating instance name for resourceId: " + instanceId + " , with => " + instanceNametoUpdate);
            // Evicts the aggregate application map, the display-name cache and the whole
            // APPLICATION_INFO_OBJECT namespace, so the next reads rebuild names from the
            // database.
            String cacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
            APMInsightCacheAPI.removeFromCache(cacheKey);
            APMInsightCacheAPI.removeFromCache("MONITOR_DISPLAY_NAME_CACHE");
            APMInsightCacheAPI.removeFromCacheWithNS("APPLICATION_INFO_OBJECT");
            updateResourceDetailsForReuseCase(instanceId,host,port,instanceNametoUpdate);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"Exception While updating host names in url mapper table",e);
        }
    }
    /**
     * Applies only when the application and instance exist, autoscaling is enabled, resource-id
     * reuse is on, and the stored host equals the incoming host. The display name then becomes a
     * base name plus " (App Name: <application>)".
     */
    private void updateResourceDetailsForReuseCase(long instanceId, String host, String port,String instanceNametoUpdate) throws Exception {
        String actual_resourcename = host+":"+port;
        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(APMInsightDBUtil.getAppIdForInsId(instanceId));
        InstanceInfo iInfo = APMInsightDBUtil.getInstanceInfoForInsId(instanceId);
        //If app key reuse is enabled simply update the display name.
        if(appInfo != null && iInfo  != null && isAutoScaleSupported(iInfo.getApplicationId(),"") && DBUtil.getGlobalConfigValueasBoolean("am.apminsight.key.reuse.resourceid") && iInfo.getHost().equals(host)) {
            // Looks up the managed object row by host:port, the instance type name and the
            // instance id, so that a display name the user edited can be kept.
            String sql = SQLQueryAPI.getSQLString("get.mo.byname",  new Object[]{actual_resourcename, ResourceType.INSTANCE.getName(),instanceId});
            Map instanceData = new HashMap();
            SQLQueryAPI.fillFirstResultInMap(sql, instanceData, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            boolean userEdited = false;
            boolean isVMHost = false;
            String vmDisplayName = "";
            String dispNameToUpdate = "";
            boolean vmhostEnabled = DBUtil.getGlobalConfigValueasBoolean("am.apminsight.vmhost.enabled");
            // With vmhost enabled, a .NET instance that has a VM host uses <vmHost>:<port> as the
            // base name.
            if (iInfo.getiType().equals(InstanceType.DOTNET) && vmhostEnabled && iInfo.getVMHost() != null) {
                isVMHost = true;
                vmDisplayName = iInfo.getVMHost() + ":" + port;
                AMLog.logAPMIDebugMsg("Updating DisplayName for reuse resId with vmHost display name => " + vmDisplayName);
            }
            // An existing display name that does not contain host:port is taken as edited by the
            // user and wins over both generated forms. For example, existing name "Orders" with
            // application "Shop" becomes "Orders (App Name: Shop)".
            if(!instanceData.isEmpty() && !instanceData.get("DISPLAYNAME").toString().contains(actual_resourcename)) {
                dispNameToUpdate = instanceData.get("DISPLAYNAME").toString();
                userEdited = true;
                AMLog.logAPMIDebugMsg("Updating DisplayName for reuse resId with user edited existing display name => " + dispNameToUpdate);
            }
            String appNameSuffix = " (App Name: "+appInfo.getApplicationName()+")";
            String displayNameBase = userEdited ? dispNameToUpdate : (isVMHost ? vmDisplayName : actual_resourcename);
            String displayName = displayNameBase + appNameSuffix;
            AMLog.logAPMIDebugMsg("Updating DisplayName for reuse resId. Display name to Update => " + displayName);
            SQLQueryAPI.executeUpdate("update.mo.name",  new  Object[]{instanceNametoUpdate,displayName,instanceId}, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            String resourceUpdateQuery = SQLQueryAPI.getSQLString("update.mo.name",  new  Object[]{instanceNametoUpdate,displayName,instanceId});
            SQLQueryAPI.executeUpdate(resourceUpdateQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // On a managed server the same update SQL is also recorded with addUpdateQueryToFile.
            if(EnterpriseUtil.isManagedServer()){
                EnterpriseUtil.addUpdateQueryToFile(resourceUpdateQuery);
            }
        }
    }

    @Override
    public void writeConfigData(ApplicationInfo appInfo, Long instanceId, String queryName, AgentConfigInfo config) throws Exception {
        JSONObject configInfo = new JSONObject();
        long appId = appInfo.getApplicationId();
        // An instance id equal to the application id marks an application-wide config, written to
        // <appId>.json. Otherwise the file is <appId>_<instanceId>.json.
        boolean applyToAll = instanceId.equals(appId);
        JSONObject specific = new JSONObject();
        specific.put("agent_specific_info", APMInsightServerUtil.getAPMAgentSpecificInfo(config)); //No I18N
        String content = specific.toJSONString();
        String basePath = APMINSIGHT_AGENT_CONFIG_DIR + File.separator + appId;
        String filePath = applyToAll ? basePath+".json" : basePath+"_"+instanceId+".json"; //No I18N
        Hashtable fileInfo = writeDataIntoFile(filePath, content,true);
        if (fileInfo != null && fileInfo.containsKey("filePath") && fileInfo.containsKey("blockID")) {
            configInfo.putAll(fileInfo);
            config.setInCache(false);
        } else {
            config.setInCache(true);
        }
        Map configParams = config.getConfigAsMap();
        configParams.put("agent_specific_info", configInfo.toJSONString()); //No I18N
        configParams.put("resourceid", instanceId);
        SQLQueryAPI.executeUpdate(queryName, configParams, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
    }

    @Override
    public void writeConfigDataToMultiple(ApplicationInfo appInfo, Long[] instanceIds, String queryName, AgentConfigInfo config, boolean applyToAll) throws Exception {
        if (!applyToAll && instanceIds != null && instanceIds.length == 1) {
            writeConfigData(appInfo, instanceIds[0], queryName, config);
            return;
        }
        List<Long> resourceList = new ArrayList<>();
        long appId = appInfo.getApplicationId();
        if (applyToAll) {
            resourceList.add(appId);
        }
        resourceList.addAll((instanceIds != null && instanceIds.length > 0) ? Arrays.asList(instanceIds) : appInfo.getInstanceIdsAsList());
        for (Object obj : resourceList) {
            // Every element is a Long, so the cast unboxes it.
            long instanceId = (long) obj;
            writeConfigData(appInfo, instanceId, queryName, config);
        }
    }

    @Override
    public void writeTracesDataIntoFiles(long instanceId, Map<String, Map<String, String>> dateWiseTracesDataToStore, Map<String, Map<String, String>> metaMap) {
        try {
            String addSTQueryKey = APMDataTableType.TRACE_INFO.getInsertQueryName();
            StringBuilder adSTQueryBuilder = new StringBuilder();
            if (dateWiseTracesDataToStore != null && dateWiseTracesDataToStore.size() > 0) {
                for (Map.Entry<String, Map<String, String>> eachDateTraces : dateWiseTracesDataToStore.entrySet()) {
                    if (eachDateTraces.getValue() == null || eachDateTraces.getValue().size() <= 0) {
                        continue;
                    }
                    // The directory choice is made again for each date group, so a failure on the
                    // configured prefix only affects that group.
                    String instanceDirName = APMInsightAPMConstants.ins_trace_home_prefix + instanceId;
                    try {
                        FileUtil.getInstance().createDirectory(instanceDirName); // No I18N
                    } catch (Exception e) {
                        APMInsightLogger.getLogger().log(Level.WARNING, "Unable to use user specifed directory, Using default trace directory" + e);
                        instanceDirName = APMInsightConstants.DEFAULT_INS_TRACE_HOME_PREFIX + instanceId;
                    }
                    Map<String, String> traceFiles = eachDateTraces.getValue();
                    for (Map.Entry<String, String> file : traceFiles.entrySet()) {
                        try {
                            String dateDir = null;
                            String filePath = file.getKey();
                            // Backslashes are turned into slashes only to find the first segment,
                            // the date directory. A single-segment path leaves dateDir null.
                            String modifiedFilePath = filePath.replaceAll("\\\\", "/");
                            String[] filePathArr = modifiedFilePath.split("/");
                            if (filePathArr != null && filePathArr.length > 1) {
                                if (filePathArr[0] != null && !StringUtils.isEmptyString(filePathArr[0])) {
                                    dateDir = filePathArr[0];
                                }
                            }
                            // Both the full path and the date segment must resolve strictly inside
                            // the instance directory, otherwise the entry is logged and skipped.
                            if (!isPathInsideDirectory(instanceDirName, filePath) || (dateDir != null && !isPathInsideDirectory(instanceDirName, dateDir))) {
                                APMInsightLogger.getLogger().log(Level.WARNING, "Skipping trace file outside the instance trace directory : " + filePath);
                                continue;
                            }
                            String traceJSONString = file.getValue();
                            // The metadata row is appended before the file is written, so an entry
                            // whose write later fails still contributes its row.
                            if (metaMap.containsKey(filePath)) {
                                Map traceMetaData = metaMap.get(filePath);
                                if (traceMetaData != null && traceMetaData.containsKey("parameters")) {
                                    String rawString = String.valueOf(traceMetaData.get("parameters"));
                                    // Doubles single quotes in parameters because the value is
                                    // embedded as text in the SQL string. For example, it's
                                    // becomes it''s.
                                    String escapedString = rawString.replace("'", "''");
                                    traceMetaData.put("parameters", escapedString);
                                }
                                // The first row uses the full insert statement. Each later row
                                // appends only its values part after a comma, forming one
                                // multi-row insert.
                                if (adSTQueryBuilder.length() == 0) {
                                    adSTQueryBuilder.append(SQLQueryAPI.getSQLString(addSTQueryKey, traceMetaData));
                                } else {
                                    adSTQueryBuilder.append(',').append(SQLQueryAPI.getSQLString(addSTQueryKey + ".valuesonly", traceMetaData));
                                }
                            }
                            // The relative path from the key is written under the instance
                            // directory after its date directory is created.
                            String dateDirName = instanceDirName + File.separatorChar + dateDir;
                            FileUtil.getInstance().createDirectory(dateDirName); // No I18N
                            FileUtil.getInstance().writeCharacterFile(instanceDirName + File.separatorChar + filePath, traceJSONString); // No I18N
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // No statement runs when no entry had metadata.
            if (!StringUtils.isEmptyString(adSTQueryBuilder.toString())) {
                SQLQueryAPI.executeUpdate(adSTQueryBuilder.toString(), SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Compares canonical paths, which resolve .. and symbolic links. It requires the target to lie
     * strictly below the base, so the base itself fails because of the separator. For example,
     * base /t/42 with child ../43/x resolves to /t/43/x and returns false.
     */
    private static boolean isPathInsideDirectory(String baseDir, String childPath) throws IOException {
        String basePath = new File(baseDir).getCanonicalPath();
        String targetPath = new File(baseDir, childPath).getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    @Override
    public JSONObject getAPMGroupData(long groupId) {
        return null;
    }
    @Override
    public List<Properties> getCassandraData(Long userId, Integer page, Integer limit, List<Long> resourceIds, String sortBy,
            String order, String filter) {
        return null;
    }
    @Override
    public List<Properties> getGroupsData(long userId, int page, boolean includeAll, String sortBy, String order,
            List<Long> groupIds) {
        return null;
    }

    @Override
    public boolean getUserProperty(String cacheKey) {
        boolean isReuseEnabled = false;
        try
        {
            if (cacheKey.equalsIgnoreCase("APM_ACCOUNT_LEVEL_AUTOSCALING_ENABLED")) {
                isReuseEnabled = Boolean.valueOf(DBUtil.getGlobalConfigValue("am.apminsight.key.reuse.resourceid"));
            }
        }
        catch (Exception e) {
            AMLog.debug("[ApmReferencedUtil] :: [getUserProperty] :: Exception while fetching value for reuse resource Id option" +e.getMessage());
        }
        return isReuseEnabled;
    }
    @Override
    public Map<Long, ApplicationConfig> getAppConfigs(List<Long> resourceIds) {

        Map<Long, ApplicationConfig> appConfigs = new HashMap<>();
        if (resourceIds.size() == 0) {
            return appConfigs;
        }
        List<Long> cloneResIds = new ArrayList<>(resourceIds);
        try {
            // Works on a copy so that ids answered from cache can be removed without changing the
            // caller's list.
            for (Iterator iter = cloneResIds.iterator(); iter.hasNext(); ) {
                long applicationId = (Long) iter.next();
                String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_CONFIG", applicationId);
                Map appConfigMap = APMInsightCacheAPI.getMap(cacheKey);
                if (appConfigMap != null && appConfigMap.size() > 0) {
                    appConfigs.put(applicationId, ApplicationConfig.parseCacheMap(appConfigMap));
                    iter.remove();
                }
            }
            if (cloneResIds.size() == 0) {
                return appConfigs;
            }
            PreparedStatement ps = null;
            ResultSet rs = null;
            try {
                String resIdStr = cloneResIds.toString();
                // List.toString gives "[2, 3]", and stripping the brackets leaves "2, 3" for the
                // IN clause.
                resIdStr = resIdStr.substring(1, resIdStr.length() - 1);
                ps = AMConnectionPool.getConnection().prepareStatement("select * from apm_applicationdetails where RESOURCEID in (" + resIdStr + ")");
                rs = ps.executeQuery();
                while (rs.next()) {
                    String settings = rs.getString("SETTINGS");
                    long resourceId = rs.getLong("RESOURCEID");
                    // Rows without settings stay in cloneResIds and end up mapped to null.
                    if (settings != null && resourceIds.contains(resourceId)) {
                        JSONObject appConfigMap = new JSONObject();
                        JSONParser parser = new JSONParser();
                        appConfigMap = (JSONObject) parser.parse(settings);
                        ApplicationConfig appConfig = new ApplicationConfig(appConfigMap);
                        appConfigs.put(resourceId, appConfig);
                        cloneResIds.remove(Long.valueOf(resourceId));
                        String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_CONFIG", resourceId);
                        APMInsightCacheAPI.addToCache(cacheKey, appConfig.getAsMapForCache());
                    }
                }
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "[getAppConfig] Exception occured while retrieving app configuration information :", e);
            }
            finally {
                AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
            }
            if (!cloneResIds.isEmpty()) {
                ApplicationConfig appConfig = null;
                for (Object o : cloneResIds) {
                    long resId = (Long) o;
                    appConfigs.put(resId, appConfig);
                }
            }
        }catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[getAppConfig] Exception occured while retrieving app configuration information :", e);
        }
        return appConfigs;
    }
    @Override
    public Map<Long, JSONObject> getMappedRUMApplications(List<Long> applicationIds) {

        return null;
    }
    @Override
    public List<Long> getResourceIdsAsListForTypes(String[] rTypes)  throws Exception{
        // Status 0 applies no state filter.
        return getResourceIdsAsListForTypes(rTypes,0);
    }

    @Override
    public List<Long> getResourceIdsAsListForTypes(String[] rTypes, Integer monitorStatus) throws Exception {
        Long[] resIds = DBUtil.getResourceIdForType(rTypes,null);
        if (monitorStatus.equals(5)) {
            resIds = Arrays.stream(resIds).filter(unManagedNodes::containsKey).toArray(Long[]::new);
        } else if (monitorStatus.equals(7)){
            Map<Long, Integer> resId = DBUtil.getApmMaintanenceNodes();
            resIds = Arrays.stream(resIds).filter(resId::containsKey).toArray(Long[]::new);
        }
        return Arrays.asList(resIds);
    }

    @Override
    public Map<Long, Boolean> isCloudApps(Map<Long, ApplicationInfo> appInfoMapper) {
        List<Long> applicationIds = new ArrayList<>(appInfoMapper.keySet());
        Map<Long, Boolean> appIdCloudMapper = new HashMap<>();
        for(long appId: applicationIds){
            appIdCloudMapper.put(appId, false);
        }
        return appIdCloudMapper;
    }

    @Override
    public void checkAndCreateAPMAgentConfigProfileForExistingApplication(Long applicationId) {

    }
    @Override
    public boolean checkAndEnableApplogs() {
        return false;
    }
    @Override
    public boolean deleteAgentConfiguration(String resourceIds, String redisKey) {
        try {
            String selectQuery = SQLQueryAPI.getSQLString("get.agentspecificinfo.byresourceid", new Object[]{resourceIds});
            List<Object[]> fileDetailsList = SQLQueryAPI.getAsListOfArray(selectQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            Set<String> filesToDelete = new HashSet<>();
            Set<String> instrumentationFilesToDelete = new HashSet<>();
            // Column 0 is the agent-specific file descriptor JSON. Column 1 holds instrumentation
            // file info and may be null.
            for(Object[] eachObject: fileDetailsList) {
                JSONObject fileDetails = (JSONObject) new JSONParser().parse((String) eachObject[0]);
                String filePath = (String) fileDetails.get("filePath");
                if (!StringUtils.isEmptyString(filePath)) {
                    filesToDelete.add(filePath);
                }
                if (eachObject[1] != null) {
                    JSONObject instrumentationFileDetails = (JSONObject) new JSONParser().parse((String) eachObject[1]);
                    String instrFilePath = (String) instrumentationFileDetails.get("filePath");
                    if (!StringUtils.isEmptyString(instrFilePath)) {
                        instrumentationFilesToDelete.add(instrFilePath);
                    }
                }
            }
            for (String eachResourceId: resourceIds.split(",")) {
                APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId(redisKey, StringUtils.getAsLong(eachResourceId)));
            }
            // The rows must be deleted before the reference check. Otherwise the rows being
            // removed would still match and every file would look referenced.
            String deleteQuery = SQLQueryAPI.getSQLString("delete.apm_agentconfiginfo.byresourceid", new Object[]{resourceIds});
            SQLQueryAPI.executeUpdate(deleteQuery, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            // Only delete files that are no longer referenced by other resources
            for (String filePath : filesToDelete) {
                if (!isFileReferencedInColumn(filePath, "AGENT_SPECIFIC_INFO")) {
                    removeFile(filePath);
                } else {
                    AMLog.logAPMIDebugMsg("[ApmReferencedUtil] [deleteAgentConfiguration] Skipping file deletion, still referenced by other resources: " + filePath);
                }
            }
            for (String instrFilePath : instrumentationFilesToDelete) {
                if (!isFileReferencedInColumn(instrFilePath, "INSTRUMENTATION")) {
                    removeFile(instrFilePath);
                } else {
                    AMLog.logAPMIDebugMsg("[ApmReferencedUtil] [deleteAgentConfiguration] Skipping instrumentation file deletion, still referenced: " + instrFilePath);
                }
            }
            return true;
        } catch (Exception e) {
            AMLog.logAPMIDebugMsg("[ApmReferencedUtil] [deleteAgentConfiguration] Exception in deleting agent configuration. Error: " + e.getMessage());
            return false;
        }
    }
    /**
     * Passes the path to deleteDirectory and only logs an IOException, so deleteAgentConfiguration
     * still reports success.
     */
    private void removeFile(String filePath) {
        try {
            FileUtil.getInstance().deleteDirectory(filePath);
        } catch (IOException e) {
            AMLog.debug("[ApmReferencedUtil] : [removeFile] Exception occured while deleting filePath::" + filePath + e.getMessage());
        }
    }

    /**
     * Counts rows whose column contains the path as a literal substring. When no count row comes
     * back or the query fails it answers true, which keeps the file. columnName is concatenated
     * into the SQL, and the callers pass fixed column names.
     */
    private boolean isFileReferencedInColumn(String filePath, String columnName) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Escapes \ first, then % and _, so they match literally under ESCAPE '\'. For
            // example, a_b%c becomes the pattern %a\_b\%c%.
            String escaped = filePath.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            String likePattern = "%" + escaped + "%";
            ps = AMConnectionPool.getPreparedStatement("SELECT COUNT(*) FROM apm_agentconfiginfo WHERE " + columnName + " LIKE ? ESCAPE '\\'");
            ps.setString(1, likePattern);
            rs = ps.executeQuery();
            if (rs.next()) {
                return rs.getInt(1) > 0;
            }
            return true;
        } catch (Exception e) {
            AMLog.logAPMIDebugMsg("[ApmReferencedUtil] [isFileReferencedInColumn] Exception checking file reference in " + columnName + ": " + filePath + " :: " + e.getMessage());
            return true;
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
    }
    @Override
    public List<Long> getAllInstancesByHostName(String hostName) throws Exception {
        return null;
    }
    @Override
    public List<Long> getApplicationsAssociatedWithAPMAgentConfigProfile(Long apmAgentConfigProfileId) {
        return APMInsightAgentConfigProfileUtil.getAssociatedApplicationsList(apmAgentConfigProfileId);
    }
    @Override
    public Long getAssociatedAPMAgentConfigProfileId(Long monitorId) {
        return APMInsightAgentConfigProfileUtil.getAssociatedAPMAgentConfigProfileId(monitorId);
    }
    @Override
    public List<List<Properties>> getCassandraData(Long userId, Integer page, Integer limit, List<Long> resourceIds,
            String sortBy, String order) {

        return null;
    }
    @Override
    public long getHostIdByInstanceId(long instanceId) throws Exception {
        return 0;
    }
    @Override
    public JSONObject getMilestoneDetailsList(Long monitorId, Integer page, Long[] timePair, Long markerTime) {
        try {
            return APMInsightServerUtil.getMilestoneDetails(monitorId, timePair);
        }
        catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"Exception while fetching milestone list for - "+ monitorId, e);
            return new JSONObject();
        }
    }
    @Override
    public Integer getMonitorCurrentStatusFromRedis(Long resourceId) {
        return -1;
    }
    @Override
    public HashMap<Long, Long> getMonitorStatus(List<Long> ids) {
        HashMap<Long,Long> monitorStatuses=new HashMap<>();
        for (long id : ids){
            long monitorStatus = 0;
            monitorStatus = isUnderMaintenance(id) ? 7 : DataCollectionControllerUtil.isUnManaged(String.valueOf(id)) ? 5: 0;
            monitorStatuses.put(id,monitorStatus);
        }
        return monitorStatuses;
    }
    @Override
    public Long getNextMilestoneTime(Long monitorId, Long markerTime) {
        try {
            return AMMilestoneUtil.getNextMarkerTime(monitorId, markerTime);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"Exception while fetching milestone info for markertime- "+ markerTime, e);
            return null;
        }
    }
    @Override
    public boolean insertDataToAppLogs(String logType, JSONArray data) {
        return false;
    }
    @Override
    public boolean isDockerApp(long applicationId) throws Exception {
        return false;
    }
    @Override
    public boolean isZohoCorpUser() {
        return false;
    }
    @Override
    public void pushOneIndexExceptionEvent(String exceptionName, String message, Long applicationId, Long instanceId) throws Exception {

    }
    @Override
    public JSONArray queryDataFromAppLogs(String logType, Long[] timeWindow, String orderBy, String limit) {
        return null;
    }
    @Override
    public void updateMonitorStatusInCass(Long applicationId, Long resourceId, ResourceType resourceType, Long collectionTime, boolean isMetricsCaptured) {

    }
    @Override
    public void updateTracesDataIntoFiles(long instanceId, Map<String, String> tracesData) throws Exception {

    }
    @Override
    public void writeConfigData(Long agentConfigProfileId, String queryName, AgentConfigInfo config) throws Exception {
        JSONObject configInfo = new JSONObject();
        // write agentinfo into file
        JSONObject agentSpecificConfig = new JSONObject();
        agentSpecificConfig.put("agent_specific_info", APMInsightServerUtil.getAPMAgentSpecificInfo(config));

        String filePath = APMINSIGHT_AGENT_CONFIG_DIR + File.separator+"Profile-"+agentConfigProfileId+".json";
        Hashtable fileInfo = writeDataIntoFile(filePath, agentSpecificConfig.toJSONString(),true);

        if (fileInfo != null && fileInfo.containsKey("filePath") && fileInfo.containsKey("blockID")) {
            configInfo.putAll(fileInfo);
            config.setInCache(false);
        } else {
            config.setInCache(true);
        }
        Map<String, Object> configParams = config.getConfigAsMap();
        configParams.put("agent_specific_info", configInfo.toJSONString());
        configParams.put("resourceid", agentConfigProfileId);
        SQLQueryAPI.executeUpdate(queryName, configParams, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());

    }

    /**
     * Writes with no block id, which the overload stores as "".
     */
    public Hashtable writeDataIntoFile(String filePath, String content, boolean overwrite) {
        return writeDataIntoFile(filePath, content, null, overwrite);
    }
    /**
     * Returns a table with filePath and blockID on success, or null on failure. Callers treat null
     * as "flag the config as in cache".
     */
    public Hashtable writeDataIntoFile(String filePath, String content, String blockId, boolean overWrite) {
        Hashtable<Object, Object> fileInfo = null;
        try {
            // Any path whose text contains the user id gets the apminsight prefix. For example, if
            // the id were 1000000, x/1000000/y.json would be written to
            // apminsight/x/1000000/y.json. The prefixed path is what is reported back.
            if(filePath.contains(getActualUserId().toString())){                                            //No I18N
                filePath = APMINSIGHT_DIR +File.separator+ filePath;
            }
            FileUtil.getInstance().writeCharacterFile(filePath,content);
            fileInfo = new Hashtable<>();
            fileInfo.put("filePath", filePath);                                                             //No I18N
            fileInfo.put("blockID", blockId == null ? "" : blockId);
        } catch (Exception e) {
            AMLog.debug("[ApmReferencedUtil] : [writeDataIntoFile] Exception occured while writing data into file" + e.getMessage());
            e.printStackTrace();
        }
        return fileInfo;
    }

    @Override
    public void updateThreadProfileDetails(Long applicationId, Long instanceId, Long transactionId, Long collectionTime, String threadProfileFileName, String fileContent, String blockId) {
        try {
            Hashtable fileInfo = writeDataIntoFile(threadProfileFileName,fileContent,blockId, true);
            if(fileInfo != null && fileInfo.get("blockID") != null) {
                PartitionContext context = new PartitionContext(applicationId);
                context.setDataTableType(APMDataTableType.TRACE_INFO);
                context.setDataType(DataType.META);
                // The time window is [collectionTime, collectionTime], which points the query
                // constructor at the partition holding that single instant.
                APMInsightQueryConstructor qC = new APMInsightQueryConstructor(context,new Long[]{collectionTime,collectionTime});
                String updateQuery = qC.constructQuery("update.threadprofile.fileinfo", context, new Object[] {null,fileInfo.get("blockID"),instanceId, transactionId, collectionTime});
                SQLQueryAPI.executeUpdate(updateQuery,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"Exception while updating thread profile details for file path : "+threadProfileFileName, e);
        }
    }

    @Override
    public long getMappedServerMonitor(long instanceId) {
        long serverId = -1;
        try {
            String query = SQLQueryAPI.getSQLString("get.instance.serverid", new Object[]{instanceId});
            Object lcObj = SQLQueryAPI.getFirstValue(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            if(lcObj != null){
                serverId = StringUtils.getAsLong(lcObj.toString());
            }
        }catch (Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE,"[APMReferencedUtil] :: [getMappedServerMonitor] :: Exception while fetching server id for instanceId "+instanceId, e);
        }
        return serverId;
    }

    @Override
    public JSONArray queryDataFromAppLogs(String logType, Long[] timeWindow, String orderBy, String limit, String query) {
        return null;
    }
    @Override
    public Map<String, Double> getDataMapFromCasResult(RequestInfo requestInfo, String arg) {
        try {
            String queryKey = "";
            String attribute = "";
            String resultKey = "";
            // "apdex".toUpperCase() is "APDEX", and the comparison ignores case, so any casing of
            // apdex matches.
            if(arg.equalsIgnoreCase("apdex".toUpperCase())) {
                queryKey = "get.apdex.graphdata.byresid";
                attribute = "apdex";
                resultKey = "APDEX";
            }else if(arg.equalsIgnoreCase("RESPONSETIME")) {
                queryKey = "get.responsetime.graphdata.byresid";
                attribute = "time";
                resultKey = "Resp. Time";
            }else if(arg.equalsIgnoreCase("THROUGHPUT")) {
                queryKey = "get.throughput.graphdata.byresid";
                attribute = "time";
                resultKey = "THROUGHPUT";
            }else if (arg.equalsIgnoreCase("ERRORPERCENT") || arg.equalsIgnoreCase("ERRORCOUNT")) {
                List<Object[]> data = getExceptionRawData(requestInfo, "get.exc.graphdata.byexcid",false);
                return APMInsightServerUtil.loadDataSetToHashMapForTimeSeries(data, "EXCEPTION");

            }
            // The data table type depends on the resource type and attribute and is set on the
            // request's partition context before the query is built.
            DataTableType dtType = APMInsightServerUtil.getDataTableType(requestInfo.getResourceType(), attribute);
            requestInfo.getPartitionContext().setDataTableType(dtType);
            String query = APMInsightServerUtil.getQuery(queryKey, requestInfo, true);
            return APMInsightServerUtil.getResultAsMap(query, resultKey);
            }catch (Exception ex) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [getDataMapFromCasResult] Exception occured while fetching Graph Data for " + arg, ex);
            }
        return null;
    }

    @Override
    public List<Map<String, Double>> getDataMapListFromCasResult(RequestInfo requestInfo, String[] arg) {
        try {
            if(arg[0].equalsIgnoreCase("WARNINGCOUNT")) {
                List<Map<String, Double>> mapsList = new ArrayList<>();
                String queryKey = "get.excinfo.graphdata";
                String attribute = "apdex";
                DataTableType dtType = APMInsightServerUtil.getDataTableType(requestInfo.getResourceType(), attribute);
                requestInfo.getPartitionContext().setDataTableType(dtType);
                String query = APMInsightServerUtil.getQuery(queryKey, requestInfo,true);
                ArrayList<Object[]> dataSet = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                mapsList.add(APMInsightServerUtil.constrMap(dataSet, true, 0, 1));
                mapsList.add(APMInsightServerUtil.constrMap(dataSet, true, 0, 2));
                return mapsList;
            }else if(arg[0].equalsIgnoreCase("BYTESIN")){
                return null;
            }
            }catch (Exception ex) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [getDataMapListFromCasResult] Exception occured while fetching Graph Data for " + Arrays.toString(arg), ex);
        }
        return null;
    }

    /**
     * A request URL containing "rate" reads the apdex table for the request scope. Otherwise, when
     * the applogs_data custom value is true, the data comes from logs. Failing both, the exception
     * table for the resource type is used. The custom value must be a non-null Boolean on that
     * path.
     */
    public static List<Object[]> getExceptionRawData(RequestInfo rInfo, String queryKey,boolean fillable)
            throws Exception {
        DataTableType dtType = null;
        if (rInfo.getRequestUrl().contains("rate")) {
            dtType = APMInsightServerUtil.getDataTableType(rInfo.getScope(), "apdex");
        } else {
            if((Boolean) rInfo.getCustom("applogs_data")){
                return APMInsightServerUtil.getExceptionRawDataFromLogs(rInfo,rInfo.getResourceId());
            }
            dtType = APMInsightServerUtil.getDataTableType(rInfo.getResourceType(), "exc");
        }
        rInfo.getPartitionContext().setDataTableType(dtType);
        String sql = APMInsightServerUtil.getExceptionQuery(queryKey, rInfo);
        return SQLQueryAPI.getAsListOfFillableArray(sql, -1,fillable, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
    }

    @Override
    public boolean isValidMonitor(long monitorId) throws Exception {
        return false;
    }
    
    @Override
    public List<Long> getServerlessApplicationIds(){
        return new ArrayList<>();
    }
    @Override
    public String getZaaId(){
        return null;
    }

    @Override
    public JSONObject queryDataFromAppLogsWithMatchedCount(String logType, Long[] timeWindow, String orderBy, String limit, String query)
    {
        return null;
    }

    @Override
    public Long getIdFromMappedKey(String resourceId) {
        return  (DBUtil.isAgent(resourceId))? Long.parseLong(resourceId):-1;
    }

    @Override
    public String getMonitorType(Long applicationId){
        return DBUtil.getResourceType(String.valueOf(applicationId));
    }

    @Override
    public String getAPIKey(String zaaid) {

        return null;
    }

    @Override
    public Map<Long, ServerlessApplicationInfo> getAllServerlessApplicationInfo(List<Long> appIds) {
        return new ConcurrentHashMap<>();
    }

    @Override
    public boolean isAppLogsEnabled() {

        return false;
    }

    @Override
    public JSONObject writeKeyTxnConfigData(Long profileId, TransactionConfigInfo config) throws Exception {
        return new JSONObject();
    }

    @Override
    public JSONObject getTransactionConfiguration(Long profileId) {
        return new JSONObject();
    }

    @Override
    public float getCurrentAgentVersion(InstanceType iType) {
        String propName = iType.name().replace("_", ".").toLowerCase();
        return Float.valueOf(agentVersionProps.getProperty(propName, "-1"));
    }

    @Override
    public Map<Long, Object[]> getMonitorNameWithStatus(List<Long> urlIds) {
        Map<Long, Object[]> monitorInfoMap = new HashMap<>();
        if (urlIds == null || urlIds.isEmpty()) {
            return monitorInfoMap;
        }
        try {
            String query = SQLQueryAPI.getSQLString("select.secondary.mo.display.names.by.ids", new Object[]{StringUtils.getAsCSV(urlIds, false)});
            ArrayList<Object[]> rows = SQLQueryAPI.getAsListOfArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (rows != null) {
                for (Object[] row : rows) {
                    Long resourceId = ((Number) row[0]).longValue();
                    String displayName = row[1] != null ? String.valueOf(row[1]) : "";
                    // Compute status: 7 = Under Scheduled Maintenance, 5 = Unmanaged, 0 = Managed
                    long status = isUnderMaintenance(resourceId)
                            ? 7L
                            : (isUnManaged(resourceId) ? 5L : 0L);
                    monitorInfoMap.put(resourceId, new Object[]{ displayName, status });
                }
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception in getMonitorNameWithStatus for urlIds: " + urlIds, e);
        }
        return monitorInfoMap;
    }
    @Override
    public String getNewAgentDownloadUrl(long instanceId, String agentType, String osType, String cLib, String arch) {
        try {
            final String NEW_AGENT_URL = "/resources/";
            Properties amservProp = EnterpriseUtil.getAMServerProperties();
            String serverHost = amservProp.getProperty("am.appmanager.hostname"); //No I18N
            String serverPort = amservProp.getProperty("am.ssl.port"); //No I18N
            if (serverHost == null || serverHost.equals("") || serverPort == null || serverPort.equals("")) {
                return null;
            }
            // With upgrade-by-IP enabled, the local IP replaces the configured host name when one
            // is available.
            boolean isAutoUpgradeByAPMip = DBUtil.getGlobalConfigValueasBoolean("am.apminsight.autoupgrade.by.ip"); //No I18N
            if(isAutoUpgradeByAPMip){
                APMInsightLogger.getClientLogger().log(Level.INFO, "ApmReferencedUtil :: getNewAgentDownloadUrl :: isAutoUpgradeByAPMip enabled"); //No I18N
                String apmIp = AppManagerInetAddress.getInstance().getLocalIpAddress();
                if(apmIp != null){
                    serverHost = apmIp;
                    APMInsightLogger.getClientLogger().log(Level.INFO,"ApmReferencedUtil :: getNewAgentDownloadUrl :: IP updated from AppManagerInetAddress successfully. InstanceId => "+instanceId+" , AgentType => "+agentType); //No I18N
                }
            }
            StringBuilder newAgentInfo = new StringBuilder().append(String.format("https://%s:%s", serverHost, serverPort)).append(NEW_AGENT_URL);
            // Java matches ignoring case, while the .NET types DOTNET, x86, x64 and DOTNET_CORE
            // must match exactly.
            if(agentType.equalsIgnoreCase("Java")){
                newAgentInfo.append("apminsight-javaagent.zip");
            } else if(agentType.equals("DOTNET") || agentType.equals("x86") || agentType.equals("x64") || agentType.equals("DOTNET_CORE")){
                newAgentInfo.append("apminsight-dotnetagent.msi");
            }

            return newAgentInfo.toString();
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [getNewAgentDownloadUrl] Exception occured while getting new agent download url.", ex);
        }
        return null;
    }
    @Override
    public boolean isAgentUpdateAllowed(Long instanceId) {
        try {
            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfoForInsId(instanceId);
            InstanceInfo iInfo = appInfo.getInstanceInfoById(instanceId);
            // Built like getCurrentAgentVersion's key, with an upgrade. prefix, so DOTNET_CORE
            // reads upgrade.dotnet.core.
            final StringBuffer propName = new StringBuffer("upgrade.").append(iInfo.getiType().name().replace("_", ".").toLowerCase());
            float agentUpgradeSupportedVersion = Float.valueOf(agentVersionProps.getProperty(propName.toString(), "-1"));
            boolean agentFileCheck = APMInsightServerUtil.isAgentFileExists(iInfo.getiType().name());
            boolean agentCurrentVersionCheck = iInfo.getAgentVersion() < InstanceType.valueOf(iInfo.getiType().name()).getCurrentAgentVersion();
            boolean agentUpgradeSupportedCheck = (agentUpgradeSupportedVersion != -1 && iInfo.getAgentVersion() >= agentUpgradeSupportedVersion);
            return agentUpgradeSupportedCheck && agentCurrentVersionCheck && agentFileCheck;
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [isAgentUpdateAllowed] Exception occured while fetching instance info.", e);
        }
        return false;
    }

    @Override
    public Long getMonitorIdForComp(String group, String host) {
        return -1L;
    }

    public Map<String,Object> getTopBand(Long monId, TimeWindow tw, String timeUnitName, String truncType) {
        return new HashMap<>();
    }

    // Returns the server monitor ids mapped to the instances of the application
    public List<Long> getServerIdsForIns(Long applicationId){
        List<Long> serverList=new ArrayList<>();
        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(applicationId);
        try {
            if(appInfo != null){
                InstanceInfo [] insInfos= appInfo.getInstances();
                long serverId = -1;
                for(InstanceInfo insInfo:insInfos){
                    serverId = insInfo.getServerId();
                    if(serverId != -1 && !serverList.contains(serverId)){
                        serverList.add(serverId);
                    }
                }
            }
        }catch (Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE,"[APMReferencedUtil] :: [getServerIdsForIns] :: Exception while getting mapped server Ids", e);
        }
        return serverList;
    }


    @Override
    public Map<String,Object> getServerIdsForComp(Long componentID) {
        return new HashMap<>();
    }

    @Override
    public Map<Long, Properties> getServerDetailsForServerIds(List<Long> serverIds, TimeWindow tw, String zone, String tUnit) {
        return new HashMap<>();
    }

    @Override
    public boolean isHttpComponent(String componentType) {
        return false;
    }

    @Override
    public Map<String,Map<String,Object>> getServerMetricsForMappedComponents(Long serverId,List<Object[]> componentBaselines,int timeUnit) {
        return new HashMap<>();
    }

    @Override
    public JSONObject getServerDetailsForServerId(Long serverId) {
        return null;
    }

    @Override
    public String mapServerMonitor(long applicationId, long instanceId, String cloudId, boolean isDocker, String uuid, String fqdn, String serverKey) {
        String serverId = "";
        try {
            ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(applicationId);
            InstanceInfo iInfo = appInfo.getInstanceInfoById(instanceId);
            if(iInfo == null){
                APMInsightLogger.getLogger().log(Level.INFO,"[APMReferencedUtil] :: [mapServerMonitor] :: InstanceInfo is null to fetch server ID");
                return serverId;
            }
            String host = iInfo.getHost();
            String cloudType = iInfo.getCloudType();
            List<Object[]> instances = new ArrayList<>();
            instances.add(new Object[]{instanceId, applicationId, host, null, uuid, cloudId, fqdn, cloudType});
            APMInsightServerUtil.mapServerMonitors(instances);
        }catch (Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE,"[APMReferencedUtil] :: [mapServerMonitor] :: Exception while updating server id  for instance id ", e);
        }
        return serverId;
    }

    @Override
    public List<Long> getAzureIdsForIns(Long applicationId, String type) {
        ApplicationInfo appInfo = APMInsightDBUtil.getApplicationInfo(applicationId);
        List<Long> serverList = new ArrayList<>();
        if (appInfo == null || appInfo.getInstances() == null || appInfo.getInstances().length == 0) {
            APMInsightLogger.getLogger().log(Level.WARNING,"[APMReferencedUtil] :: [getAzureIdsForIns] :: No instances found for application ID: " + applicationId);
            return serverList;
        }
        try {
            InstanceInfo[] insInfos = appInfo.getInstances();
            for (InstanceInfo insInfo : insInfos) {
                if (isMatchingCloudType(insInfo, type)) {
                    serverList.add(insInfo.getServerId());
                }
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE,"[APMReferencedUtil] :: [getAzureIdsForIns] :: Exception while getting mapped Azure Monitor ID", e);
        }
        return serverList;
    }

    /**
     * AZURE matches any cloud type containing azure, ignoring case. VMWAREVM needs an exact match,
     * and any other type matches nothing.
     */
    private boolean isMatchingCloudType(InstanceInfo insInfo, String type) {
        if ("AZURE".equals(type)) {
            return insInfo.getCloudType().toLowerCase().contains("azure");
        } else if ("VMWAREVM".equals(type)) {
            return insInfo.getCloudType().equals("VMWAREVM");
        }
        return false;
    }

    @Override
    public Map<Long, Properties> getAzureDetailsForAzureIds(List<Long> azureIds, String type) {
        return new HashMap<>();
    }

    @Override
    public boolean isAPMInsightDataArchived() {
        if(DBUtil.hasGlobalConfigValue("apminsight.fetch.hourlydaily.table")) {
            boolean status = DBUtil.getGlobalConfigValueasBoolean("apminsight.fetch.hourlydaily.table");
            return status;
        }
        AMLog.debug("APMInsightReferencedutil :: isAPMInsightDataArchived :: Global Config Key is unavailable Retention time is available so skipping the data fetching from hourly and daily tables");
        return false;
    }

    @Override
    public boolean enableOtelLogs() throws Exception {
        return false;
    }

    @Override
    public Map<String, String> getExistingSerivceWithMonitor(Long userID) {
        return new HashMap<>();
    }

    @Override
    public Long getThresholdForOtel(Long monitorId) {
        return -1L;
    }

    @Override
    public String getAgentCheckSumUrl(String agentType, String osType, String cLib, String arch) {
        try {
            final String NEW_AGENT_URL = "/resources/";
            Properties amservProp = EnterpriseUtil.getAMServerProperties();
            String serverHost = amservProp.getProperty("am.appmanager.hostname"); //No I18N
            String serverPort = amservProp.getProperty("am.ssl.port"); //No I18N
            if (serverHost == null || serverHost.equals("") || serverPort == null || serverPort.equals("")) {
                return null;
            }
            
            boolean isAutoUpgradeByAPMip = DBUtil.getGlobalConfigValueasBoolean("am.apminsight.autoupgrade.by.ip"); //No I18N
            if(isAutoUpgradeByAPMip){
                APMInsightLogger.getClientLogger().log(Level.INFO, "ApmReferencedUtil :: getAgentCheckSumUrl :: isAutoUpgradeByAPMip enabled"); //No I18N
                String apmIp = AppManagerInetAddress.getInstance().getLocalIpAddress();
                if(apmIp != null){
                    serverHost = apmIp;
                    APMInsightLogger.getClientLogger().log(Level.INFO,"ApmReferencedUtil :: getAgentCheckSumUrl :: IP updated from AppManagerInetAddress in checkSum URL successfully. "+" AgentType => "+agentType);
                }
            }
            
            StringBuilder newAgentInfo = new StringBuilder().append(String.format("https://%s:%s", serverHost, serverPort)).append(NEW_AGENT_URL);
            if(agentType.equalsIgnoreCase("Java")){
                newAgentInfo.append("apminsight-javaagent.zip" + ".sha256");
            } else if(agentType.equals("DOTNET") || agentType.equals("x86") || agentType.equals("x64") || agentType.equals("DOTNET_CORE")){
                newAgentInfo.append("apminsight-dotnetagent.msi" + ".sha256");
            }

            return newAgentInfo.toString();
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [getAgentCheckSumUrl] Exception occured while getting new agent checksum file url.", ex);
        }
        return null;
    }

    @Override
    public boolean storeThreadDumpFile(HttpServletRequest request, Long applicationId, Long instanceId, String actionIdStr) {
        if(request.getAttribute("MULTIPART_FORM_REQUEST")!=null) {
            ArrayList<UploadedFileItem> files = AMSecurityUtil.getUploadedFilesList(request);
            APMInsightLogger.getLogger().log(Level.SEVERE,"FileList length"+files.size());
            for (UploadedFileItem dumpFile : files) {
                try {
                    String fieldName = dumpFile.getFieldName();
                    // A pTree field carries profiler data, not a dump, so it is handled separately
                    // and skipped here.
                    if(fieldName.equals("pTree")){
                        processProfiledTrace(dumpFile,instanceId);
                        continue;
                    }
                    String fileName = dumpFile.getFileName();
                    APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] [storeThreadDumpFile] Threadump collected file name is " + fileName);
                    // A name of the form thread_dump_<ms> with a four-character extension gives
                    // the collection time. For example, thread_dump_12345.txt gives 12345. Any
                    // other name uses the current time.
                    Long collectionTime = fileName.startsWith("thread_dump_") ?  StringUtils.getAsLong(fileName.substring("thread_dump_".length(), fileName.length()-4)) : System.currentTimeMillis();
                    File threadDumpFile = dumpFile.getUploadedFile();
                    storeDumpFile(collectionTime,applicationId, instanceId, threadDumpFile, fileName);
                }catch (Exception e){
                    APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [storeThreadDumpFile] Exception while writing thread dump file",e);
                }
            }
            return true;
        }
        return false;
    }
    /**
     * Copies the upload to <dump dir>/<date>/<instanceId>/<collectionTime>/<fileName> under the
     * working folder and runs the dump processor on the upload. It then inserts a TRACE_INFO meta
     * row that points at the copied file. Each stage logs its own failures.
     */
    private void storeDumpFile(Long collectionTime, Long applicationId, Long instanceId, File threadDumpFile, String fileName){

        try {
            // The trace-info key is a hash of instance id and collection time, so the same pair
            // always maps to the same key.
            long traceInfo = HashCodeUtil.generateHashCode(instanceId, collectionTime);
            Date date = new Date(collectionTime);
            String dateFolder = TRACE_DIR_FMT.format(date);
            String filePath = new StringBuilder(THREAD_DUMP_LOCATION).append(dateFolder).append(FS).append(instanceId).append(FS).append(collectionTime).toString();
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] [storeDumpFile] Thread dump location ", filePath);
            String dumpFilePath = new StringBuilder(filePath).append(FS).append(fileName).toString();
            // The destination is resolved through getSecureFile inside the APM working folder.
            File newThreadDumpFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, new StringBuilder(dumpFilePath).toString());
            try {
                // Create parent directories if they don't exist
                File f = new File(filePath);
                if (!f.exists()) {
                    f.mkdirs();
                }
                newThreadDumpFile.createNewFile();
            } catch (Exception ex) {
                throw new RuntimeException("[ApmReferencedUtil] : [storeDumpFile]Exception while creating directory " + filePath + " Check read write permisions for the directory.", ex);
            }
            // The copy must exist before the database row is inserted, because the row stores
            // dumpFilePath as the file's location.
            FileUtil.fileCopy(threadDumpFile, newThreadDumpFile);

            // get the on-demand reason from the profiler cache
            String reason = "";
            try {
                String cacheKey = APMInsightCacheAPI.getCacheKeyWithId("INSID_VS_PROFILER", instanceId);
                Map<String, String> profilerMap = APMInsightCacheAPI.getMap(cacheKey);
                if (profilerMap != null && profilerMap.containsKey("ondemand_reason")) {
                    reason = profilerMap.get("ondemand_reason");
                }
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.WARNING, "Exception while getting Thread Dump Reason from Cache",e);
            }
            // Runs synchronously on the calling thread, and the profiler's on-demand reason, or
            // "", is passed along.
            ThreadDumpFileProcessor tdfProcessor = new ThreadDumpFileProcessor(applicationId, instanceId, threadDumpFile, "-1", collectionTime,reason);
            tdfProcessor.run();
            String updateQuery = "";
            try {
                // The row goes into the current TRACE_INFO meta partition table of the
                // application.
                String tableName = DefaultPartitionHandler.getCurrentPartitionTable(APMDataTableType.TRACE_INFO, DataType.META, applicationId);
                String addQueryKey = com.calvodex.apminsight.server.dao.DataTableType.TRACE_INFO.getInsertQueryName();
                // The positional parameters are the table, -1, the instance, the collection time,
                // 0, the processor's meta parameters, the trace key, then fixed placeholders, with
                // the dump file path near the end.
                updateQuery = SQLQueryAPI.getSQLString(addQueryKey, new Object[]{tableName, -1, instanceId, collectionTime, 0, tdfProcessor.getMetaParameters(), traceInfo, 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, dumpFilePath, 1, 0, 0, 0, 0});
                SQLQueryAPI.executeUpdate(updateQuery,SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            } catch (Exception e){
                APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [storeDumpFile] Exception while executing the Query"+updateQuery, e);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [storeDumpFile] Exception while updating thread dump", e);
        }
    }
    /**
     * Reads the whole upload as one string, joining lines without newlines, and parses it as a
     * JSON array of the form [startTime, endTime, data, ...]. Any failure is logged as a warning
     * without the exception.
     */
    private void processProfiledTrace(UploadedFileItem dumpFile, Long instanceId) {
        BufferedReader reader = null;
        try {
            FileReader fileReader = new FileReader(dumpFile.getUploadedFile());
            reader = new BufferedReader(fileReader);
            StringBuilder pTreeContent = new StringBuilder();
            String fileLine;
            while ((fileLine = reader.readLine()) != null) {
                pTreeContent.append(fileLine);
            }
            Object payloadObj = new JSONParser().parse(pTreeContent.toString());

            List payload = (List) payloadObj;


            // More than two elements are needed. For example, [100, 200, {...}] builds a context
            // with start 100 and end 200 for the instance and passes element 2 on.
            if (payload.size() > 2) {
                long startTime = StringUtils.getAsLong(payload.get(0));
                long endTime = StringUtils.getAsLong(payload.get(1));
                OperationContext context = new OperationContext(startTime, endTime, instanceId);
                OperationHandler apmInsightOpnHandler = new APMInsightOperationHandler();
                apmInsightOpnHandler.handleProfilerData(payload.get(2), context, 2);
            } else {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [processProfiledTrace] No data reported by the agent");
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [processProfiledTrace] Exception while processing Profiled Trace");
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void pushMemleakToOneIndex(Long resourceId, Long oom_time, Long currentTime, Long componentName) {

    }
    @Override
    public String unescapeHTMLContent(String data){
        // Unescapes HTML 3.2 named entities and numeric character references with commons-lang3.
        return StringEscapeUtils.unescapeHtml3(data);
    }
    @Override
    public List<Long> getFilteredAppIdForFlowMap(JSONObject jsonObject) {
        return List.of();
    }
@Override
public Map getInstanceCountByState(List<ApplicationInfo> appInfoList) {
    Map<Long, Integer[]> appVsInsCount = new HashMap<>();
    if (appInfoList != null && !appInfoList.isEmpty()) {
        try {
            for (ApplicationInfo appInfo : appInfoList) {
                Integer suspendedMonitors = (int) Arrays.stream(appInfo.getInstanceIds()).filter(InsightUtilApi::isUnManaged).count();
                Integer activeMonitors = (int) Arrays.stream(appInfo.getInstanceIds()).filter(resId -> !InsightUtilApi.isUnManaged(resId)).count();
                Integer[] insCountArr = {activeMonitors, suspendedMonitors};
                appVsInsCount.put(appInfo.getApplicationId(), insCountArr);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception in fetching suspended and active instance count for APM applications.", e);
        }
    }
    return appVsInsCount;
}
    @Override
    public JSONArray queryDataFromAppLogs(String APIKey, Long[] range, String logQuriedRange, String actualQuery, Boolean isAllMonitor) {
        return new JSONArray();
    }
    @Override
    public void syncNewTableName(PartitionInfo partition) {
        if(DBUtil.getServerConfigValueasBoolean("am.lama.integ.enabled")) {
            String partitionTable = partition.getPartitionTable();
            if ((!partitionTable.startsWith("apm_ins_apdex_raw_")) && (!partitionTable.startsWith("apm_wt_raw_"))) {
                return;
            }
            try (PreparedStatement selectPs = AMConnectionPool.getPreparedStatement("SELECT APPLICATIONID FROM apm_lama_critical_apps");
                 ResultSet rs = selectPs.executeQuery()) {
                while (rs.next()) {
                    if (partitionTable.contains(rs.getString("APPLICATIONID"))) {
                        if (partitionTable.startsWith("apm_ins_apdex_raw_")) {
                            APMInsightLogger.getLogger().log(Level.WARNING, "[ApmReferencedUtil] :: [syncNewTableName] :: Creating Partition Table for Apdex " + partition.getPartitionTable());
                            EnterpriseSyncUtil.initializeSync("apm_ins_apdex_raw_", partition.getPartitionTable(), "COLLECTIONTIME", "PARENTID")
                                    .setLimit(1000).createTableInAdminServer().setQuickSyncMode().start();
                        } else if (partitionTable.startsWith("apm_wt_raw_")) {
                            APMInsightLogger.getLogger().log(Level.WARNING, "[ApmReferencedUtil] :: [syncNewTableName] :: Creating Partition Table for Transactions " + partition.getPartitionTable());
                            EnterpriseSyncUtil.initializeSync("apm_wt_raw_", partition.getPartitionTable(), "COLLECTIONTIME", "PARENTID")
                                    .setLimit(50000).createTableInAdminServer().setQuickSyncMode().start();
                        }
                        // On a managed server, it records an update that closes earlier open
                        // partitions of the same lookup. For example, start 5000 and lookup L set
                        // ENDTIME 5000 on L's rows with STARTTIME below 5000 and ENDTIME '-1'.
                        if (EnterpriseUtil.isManagedServer()) {
                            String lookUpKey = partition.getLookupInfo();
                            long startTime = partition.getStartTime();
                            String query = "UPDATE apm_partitioninfo SET ENDTIME=? WHERE LOOKUPINFO=? AND STARTTIME<? AND ENDTIME=" + "'-1'";
                            EnterpriseUtil.addUpdateQueryToFile(query, new String[]{String.valueOf(startTime), lookUpKey, String.valueOf(startTime)}, new String[]{"long", "string", "long"});
                        }
                    }
                }
            } catch (Exception ex) {
                AMLog.debug("ApmReferencedUtil :: syncNewTableName :: Lama's Critical Application list fetch failure. Exception Message :: " + ex.getMessage());
                ex.printStackTrace();
            }
        }
    }
    /**
     * Replaces the cached instance id list. A null result keeps the old list, while an empty array
     * clears it.
     */
    public static void updateActiveInstances(){
        try {
            Long[] resIDs = DBUtil.getResourceIdForType(new String[]{ResourceType.INSTANCE.getName()});
            if(resIDs != null){
                insightResIds = new ArrayList<>(Arrays.asList(resIDs));
            }
        } catch (Exception e) {
            e.printStackTrace();
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] :: updateActiveInstances :: Error in updating Active Instance Id list(insightResIds)");
        }
    }
    @Override
    public String getServiceCurrentVersion() {
        // Returns the service version property, or "-1" when it is absent.
        return agentVersionProps.getProperty("service", "-1");
    }

    /**
     * Only rTypes, appIds, resIdVsType and showInstancePortMap are used, and resourceIds,
     * resIdVsTags and status are ignored.
     */
    public void getUserSpecificApplicationsProperties(String[] rTypes, List<Long> resourceIds,List<Long> appIds, Map<Long, Integer> resIdVsType, Map<Long, List<String>> resIdVsTags, Map<Long, Boolean> showInstancePortMap, int status) {
        getUserSpecificApplicationsProperties(rTypes,appIds, resIdVsType,showInstancePortMap);
    }

    /**
     * Needs an API key in the thread-local, set by initializeThreadLocals. An empty or invalid key
     * returns without touching the output collections. Otherwise it fills appIds, the status per
     * id and the port-display flags.
     */
    private void getUserSpecificApplicationsProperties(String[] rTypes,List<Long> appIds, Map<Long, Integer> resIdVsType,Map<Long, Boolean> showInstancePortMap) {
        String apiKey = (String) ThreadLocalsPropagator.userApiKey.get();
        if (StringUtils.isEmptyString(apiKey)) {
            APMInsightLogger.getLogger().log(Level.WARNING, "[ApmReferencedUtil] :: [getUserSpecificApplicationsProperties] Empty API Key!");
            return;
        } else if (!UserUtil.validateAPIKey(apiKey)) {
            APMInsightLogger.getLogger().log(Level.WARNING, "[ApmReferencedUtil] :: [getUserSpecificApplicationsProperties] Incorrect API Key provided");
            return;
        }
        try {
            List<Long> userSpecificIds;
            for (String monitorType : rTypes) {
                userSpecificIds = null;
                // Privileged-key users get only the resources their key can access, with any type
                // other than INSTANCE treated as APPLICATION. Other users get every id of the
                // INSTANCE and APPLICATION types they ask for.
                if(Constants.isPrivilegedUserFromAPIKey(apiKey)){
                    ResourceType resourceType = monitorType.equals(ResourceType.INSTANCE.getName()) ? ResourceType.INSTANCE:ResourceType.APPLICATION;
                    userSpecificIds = APMInsightSecurityUtil.getUserAccessibleAPMIResources(apiKey, resourceType);
                    if(userSpecificIds!=null && !userSpecificIds.isEmpty()){
                        appIds.addAll(userSpecificIds);
                    }
                }else{
                    if(ResourceType.INSTANCE.getName().equals(monitorType) || ResourceType.APPLICATION.getName().equals(monitorType)){
                        Long[] allIds = DBUtil.getResourceIdForType(new String[]{monitorType});
                        appIds.addAll(Arrays.asList(allIds));
                    }
                }
            }
            // Unmanaged (5) is checked before maintenance (7), and anything else is 0.
            for(Long appId: appIds) {
                Integer status = DataCollectionControllerUtil.isUnManaged(String.valueOf(appId)) ? 5
                        : (isUnderMaintenance(appId) ? 7 : 0);
                resIdVsType.put(appId, status);
            }
            if(!appIds.isEmpty()) {
                Map<Long, Boolean> portMap = APMInsightDBUtil.getShowInstancePortNumberForResIds(appIds);
                showInstancePortMap.putAll(portMap);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.WARNING, "[ApmReferencedUtil] :: [getUserSpecificApplicationsProperties] Unable to find the user specific apminsight instance ids", e);
        }
    }

    /**
     * Returns "" when injection is not allowed, no RUM application is mapped, or the lookup fails.
     */
    public String getMappedRumScript(Long parentMonitorId){
        String rumScript = "";
        try {
            if(APMInsightServerUtil.isRumInjectionAllowed(parentMonitorId, false)) {
                JSONObject obj = APMInsightServerUtil.getMappedRUMApplication(parentMonitorId);
                if (obj != null && !obj.isEmpty()) {
                    Long rumAppKey = (Long) obj.get("resourceid");
                    // toIntExact throws when the key exceeds the int range, and the catch below
                    // turns that into an empty script.
                    rumScript = RUMUtil.fetchRUMScript(Math.toIntExact(rumAppKey));
                } else {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] :: [getMappedRumScript] :: Rum Application details not available ");

                }
            }else{
                APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] :: [getMappedRumScript] :: Rum Injection not allowed in client for "+parentMonitorId);
            }
        }catch (Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] :: [getMappedRumScript] :: Exception while creating/getting RUM Monitor for monitorId "+parentMonitorId, e);
        }
        return rumScript;
    }
    @Override
    public JSONObject updateInstanceConfig(long applicationId, JSONObject newInstanceConfig) {
        return new JSONObject();
    }

    @Override
    public JSONObject getInstanceConfig(long instanceId) {
        return new JSONObject();
    }
    @Override
    public Map<Long, Integer[]> getInstanceCountByStateFromAppIds(List<Long> appIds) {
        Map<Long, Integer[]> appVsInsCount = new HashMap<>();
        if (appIds != null && !appIds.isEmpty()) {
            try {
                for (Long appId : appIds) {
                    Long[] instanceIds = APMInsightDBUtil.getInstanceIdsForAppId(appId);
                    Integer suspendedMonitors = (int) Arrays.stream(instanceIds).filter(InsightUtilApi::isUnManaged).count();
                    Integer activeMonitors = (int) Arrays.stream(instanceIds).filter(resId -> !InsightUtilApi.isUnManaged(resId)).count();
                    Integer[] insCountArr = {activeMonitors, suspendedMonitors};
                    appVsInsCount.put(appId, insCountArr);
                }
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception in fetching suspended and active instance count for APM applications.", e);
            }
        }
        return appVsInsCount;
    }
    @Override
    public void pushNewComponentEventToOneIndex(ComponentInfo compInfo, Long agentId, Long resourceId, long collectionTime) {

    }
    @Override
    public JSONObject storeAnalysedThreadDumpFile(RequestInfo rInfo, Object[] dumpRow) {
        JSONObject analysedThreadDump = new JSONObject();
        if (dumpRow == null || dumpRow.length < 5) {
            APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] Insufficient dumpRow data");
            return analysedThreadDump;
        }
        try {
            // Expected row shape: index 0 is the collection time (Long), 1 the instance id (Long),
            // 2 the block id (String), and 4 the stored dump path (String). Index 3 is not read.
            if (!(dumpRow[0] instanceof Long) || !(dumpRow[1] instanceof Long) || !(dumpRow[2] instanceof String) || !(dumpRow[4] instanceof String)) {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] Invalid dumpRow value types");
                return analysedThreadDump;
            }

            Long collectionTime = (Long) dumpRow[0];
            Long instanceId = (Long) dumpRow[1];
            String blockId = (String) dumpRow[2];
            String threadDumpFilepath = (String) dumpRow[4];

            if (threadDumpFilepath.isEmpty() || collectionTime <= 0 || instanceId <= 0) {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] Invalid dumpRow values");
                return analysedThreadDump;
            }

            // Relative paths without .. are required before any file access.
            if (threadDumpFilepath.contains("..") || threadDumpFilepath.startsWith("/") || threadDumpFilepath.startsWith("\\")) {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] Path traversal or absolute path detected, access denied");
                return analysedThreadDump;
            }
            // The canonical working-folder path is the boundary that both the read and the write
            // path must fall strictly under.
            String allowedBase = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, "", false).getCanonicalPath();
            File readSecureFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, threadDumpFilepath, true);
            String canonicalReadPath = readSecureFile.getCanonicalPath();
            if (!canonicalReadPath.startsWith(allowedBase + File.separator)) {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] Read path outside allowed boundary, access denied");
                return analysedThreadDump;
            }

            String threadDump = readStoredDateFromFile(threadDumpFilepath, blockId, false);
            if (threadDump == null) {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] Thread dump content is null");
                return analysedThreadDump;
            }

            // Parse the thread dump through ThreadDumpParser, which is looked up reflectively
            analysedThreadDump = invokeThreadDumpParser(rInfo, threadDump);

            if (analysedThreadDump == null) {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] ThreadDumpParser returned null result");
                return new JSONObject();
            }

            // The analysed file sits in the dump's own directory. For example, .../42/99/td.txt
            // with time 99 gives .../42/99/analysed_thread_dump_99.tmp.
            String modifiedLastPart = ANALYSED_THREAD_DUMP + collectionTime + ".tmp";
            Path originalPath = Paths.get(threadDumpFilepath);
            Path parentPath = originalPath.getParent();
            if (parentPath == null) {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] Thread dump file path has no parent directory");
                return analysedThreadDump;
            }
            Path newFilePath = parentPath.resolve(modifiedLastPart);

            String filePath = newFilePath.toString();
            File newThreadDumpFile = AMSecurityUtil.getSecureFile(AMSecurityUtil.AMFolders.APM_WORKING_FOLDER, filePath);
            String canonicalWritePath = newThreadDumpFile.getCanonicalPath();
            if (!canonicalWritePath.startsWith(allowedBase + File.separator)) {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] Write path outside allowed boundary, access denied");
                return analysedThreadDump;
            }

            // The file path goes into the database only after the write succeeded.
            boolean writeSuccess = writeAnalysedThreadDumpToFile(newThreadDumpFile, analysedThreadDump);
            if (writeSuccess) {
                updateAnalysedThreadDumpInDB(rInfo, filePath, instanceId, collectionTime);
            } else {
                APMInsightLogger.getLogger().warning("[ApmReferencedUtil] : [storeAnalysedThreadDumpFile] Skipping DB update due to file write failure");
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while analysing thread dump", e);
        }
        return analysedThreadDump;
    }

    // Cached constructor and MethodHandle for ThreadDumpParser
    private static volatile MethodHandle threadDumpParseHandle = null;
    /**
     * The constructor is assigned before the volatile handle inside the lock. Readers test only
     * the handle, so once they see it as non-null the constructor is visible too.
     */
    private static volatile java.lang.reflect.Constructor<?> threadDumpParserCtor = null;

    /**
     * Invokes ThreadDumpParser.parse(RequestInfo, String) via cached MethodHandle.
     */
    private JSONObject invokeThreadDumpParser(RequestInfo rInfo, String threadDump) {
        // The parser class is loaded through the context class loader and looked up once, with
        // double-checked locking. A new parser instance is created per call, and any Throwable
        // becomes a RuntimeException that storeAnalysedThreadDumpFile catches and logs.
        try {
            if (threadDumpParseHandle == null) {
                synchronized (ApmReferencedUtil.class) {
                    if (threadDumpParseHandle == null) {
                        ClassLoader cl = Thread.currentThread().getContextClassLoader();
                        Class<?> parserClass = Class.forName("com.me.apminsight.client.api.parser.ThreadDumpParser", true, cl);
                        threadDumpParserCtor = parserClass.getDeclaredConstructor();
                        MethodType mt = MethodType.methodType(JSONObject.class, RequestInfo.class, String.class);
                        threadDumpParseHandle = MethodHandles.lookup().findVirtual(parserClass, "parse", mt);
                    }
                }
            }
            Object parser = threadDumpParserCtor.newInstance();
            return (JSONObject) threadDumpParseHandle.invoke(parser, rInfo, threadDump);
        } catch (Throwable t) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] : [invokeThreadDumpParser] Failed to invoke ThreadDumpParser", t);
            throw new RuntimeException("Failed to invoke ThreadDumpParser", t);
        }
    }

    /**
     * Creates missing parent directories and returns false if that fails. createNewFile does not
     * fail when the file already exists, so the write proceeds either way. Any exception returns
     * false.
     */
    private boolean writeAnalysedThreadDumpToFile(File newThreadDumpFile, JSONObject analysedThreadDump) {
        try {
            File parentDir = newThreadDumpFile.getParentFile();
            if (parentDir != null && !parentDir.exists()) {
                if (!parentDir.mkdirs()) {
                    APMInsightLogger.getLogger().warning("[ApmReferencedUtil] [writeAnalysedThreadDumpToFile] Failed to create parent directories");
                    return false;
                }
            }
            newThreadDumpFile.createNewFile();
            FileUtil.getInstance().writeCharacterFile(newThreadDumpFile, analysedThreadDump.toJSONString());
            return true;
        } catch (Exception ex) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] [writeAnalysedThreadDumpToFile] Failed to write analysed thread dump file", ex);
            return false;
        }
    }

    /**
     * Sets the request's partition context to TRACE_INFO meta, and the caller's RequestInfo keeps
     * that change. The update then targets the partition holding the collection time. Failures are
     * only logged.
     */
    private void updateAnalysedThreadDumpInDB(RequestInfo rInfo, String filePath, Long instanceId, Long collectionTime) {
        try {
            PartitionContext context = rInfo.getPartitionContext();
            context.setDataTableType(APMDataTableType.TRACE_INFO);
            context.setDataType(DataType.META);
            Long[] time = new Long[]{collectionTime, collectionTime};
            APMInsightQueryConstructor qC = new APMInsightQueryConstructor(APMDataTableType.TRACE_INFO.getLookupInfo(DataType.META, rInfo.getApplicationId()), time);
            String updateQuery = qC.constructQuery("store.analysedthreaddump.file.byins", context, new Object[]{null, filePath, instanceId, collectionTime});
            SQLQueryAPI.executeUpdate(updateQuery, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while updating analysed thread dump's filepath to db", e);
        }
    }

    @Override
    public boolean insertTxnDataToAppLogs(String logType, JSONArray metricData) {
        return false;
    }

    @Override
    public JSONObject getMappedRUMApplication(Long applicationId, boolean isAPMApplication, boolean isRumInjectionAllowed) {
        try {
            if (isAPMApplication) {
                if (APMInsightServerUtil.isRumInjectionAllowed(applicationId, isRumInjectionAllowed)) {
                    return APMInsightServerUtil.getMappedRUMApplication(applicationId);
                } else {
                    APMInsightLogger.getLogger().log(Level.SEVERE, "RumInjection setting in client is disabled for "+applicationId);
                }
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] :: [getMappedRUMApplication] :: Exception occured while fetching mapped RUM.");
        }
        return new JSONObject();
    }
    @Override
    public List<Long> getAutoSuspendedInstanceListFromDB(){
        return getAutoSuspendedInstanceListFromDB(-1L);
    }

    public Long getMonitorGrpIdForFlowMapBasedOnMaxCount() {
        return -1L;
    }


    /**
     * Lists applications in the unmanaged nodes table whose is_manual_state_change flag is 0. A
     * query failure returns an empty list.
     */
    public List<Long> getAutoSuspendedApplicationListFromDB(){
        List<Long> appIdList = new ArrayList<>();
        String query = "select resourceid from apm_applications INNER JOIN am_unmanagednodes ON apm_applications.resourceid = am_unmanagednodes.resid where is_manual_state_change=0";
        try{
            appIdList = SQLQueryAPI.getAsList(query,1,SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        }catch(Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE,"[APMReferencedUtil] :: [getAutoSuspendedApplicationListFromDB] :: Exception While fetching auto suspended Applications from DB ",e);
        }
        return appIdList;
    }

    @Override
    public Map<Long, String> getHostNameForDockerInstances(List<Long> instanceIds) {
        return null;
    }

    @Override
    public List<Long> getInstanceListByTimeWindow(Object[] args, Long[] timeWindow) {
        return null;
    }

    @Override
    public void removeServerMapping(Long instanceId) {
        try {
            long appId = APMInsightDBUtil.getAppIdForInsId(instanceId);
            SQLQueryAPI.executeUpdate("update.instance.serverid", new Object[]{"", instanceId},SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            String appInfoCacheKey = APMInsightCacheAPI.getCacheKeyWithUserId("APPLICATION_INFO_MAP");
            APMInsightCacheAPI.removeFromMap(appInfoCacheKey,appId);
            APMInsightCacheAPI.removeFromCache(APMInsightCacheAPI.getCacheKeyWithId("APPLICATION_INFO_OBJECT",appId));
        }catch (Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE,"[APMReferencedUtil] :: [removeServerMapping] :: Exception While removing server mapping for the instance "+instanceId,e);
        }
    }

    @Override
    public String getAgentUpdateKbUrl(InstanceInfo instance) {
        return "";
    }

    @Override
    public void getAllAppIdsWithKeyTxn(List<Long> appIds) {
        try {
            String query = "SELECT DISTINCT APPLICATION_ID FROM apm_keytransactions";
            List<Long> result = SQLQueryAPI.getAsList(query, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (result != null) {
                appIds.addAll(result);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching all application ids with key transactions in getAllAppIdsWithKeyTxn", e);
        }
    }
    @Override
    public void getAppIdVsKeyTransactionIdsForAppIds(List<Long> appIds, Map<Long, Set<Long>> appIdVsKeyTxnIds, Set<Long> keyTransactionIds, Boolean isAllMonitors, String pattern) {
        try {
            queryAndPopulateKeyTxnMap(appIds, appIdVsKeyTxnIds, keyTransactionIds, isAllMonitors, true);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching key transaction ids in getAppIdVsKeyTransactionIdsForAppIds for appIds: " + appIds, e);
        }
    }
    @Override
    public void getAppIdVsKeyTransactionIdsForTxnIds(List<Long> txnIds, Map<Long, Set<Long>> appIdVsKeyTxnIds, Set<Long> keyTransactionIds, Boolean isAllMonitors, String pattern) {
        try {
            queryAndPopulateKeyTxnMap(txnIds, appIdVsKeyTxnIds, keyTransactionIds, isAllMonitors, false);
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while fetching key transaction ids in getAppIdVsKeyTransactionIdsForTxnIds for txnIds: " + txnIds, e);
        }
    }
    /**
     * Queries in batches of up to 4000 ids so the IN list stays bounded. For example, 9000 ids run
     * as 0–3999, 4000–7999 and 8000–8999. With fetchAll, one query without a WHERE clause runs and
     * the ids are ignored.
     */
    private void queryAndPopulateKeyTxnMap(List<Long> ids, Map<Long, Set<Long>> appIdVsKeyTxnIds, Set<Long> keyTransactionIds, Boolean isAllMonitors, boolean filterByAppId) {
        int batchSize = 4000;
        int start = 0;
        boolean fetchAll = Boolean.TRUE.equals(isAllMonitors);
        do {
            try {
                StringBuilder query = new StringBuilder();
                query.append("SELECT RESOURCE_ID, APPLICATION_ID FROM apm_keytransactions");
                if (!fetchAll) {
                    int batchEnd = Math.min(start + batchSize, ids.size());
                    List<Long> batch = ids.subList(start, batchEnd);
                    String whereCol = filterByAppId ? "APPLICATION_ID" : "TRANSACTION_ID";
                    query.append(" WHERE ").append(whereCol).append(" IN (");
                    for (int i = 0; i < batch.size(); i++) {
                        if (i > 0) query.append(",");
                        query.append(batch.get(i));
                    }
                    query.append(")");
                }
                ArrayList<Object[]> rows = SQLQueryAPI.getAsListOfArray(query.toString(), SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
                if (rows != null) {
                    for (Object[] row : rows) {
                        Long resourceId = ((Number) row[0]).longValue();
                        Long appId = ((Number) row[1]).longValue();
                        // Results accumulate into the caller's collections: each application's set
                        // of key-transaction ids plus one flat set of all of them.
                        Set<Long> keyTxnIds = appIdVsKeyTxnIds.computeIfAbsent(appId, k -> new HashSet<>());
                        keyTxnIds.add(resourceId);
                        keyTransactionIds.add(resourceId);
                    }
                }
            } catch (SQLException e) {
                // A SQLException abandons the remaining batches, while other exceptions skip only
                // the current batch.
                APMInsightLogger.getLogger().log(Level.SEVERE, "SQLException in queryAndPopulateKeyTxnMap, filterByAppId=" + filterByAppId + ", start=" + start + ", aborting batch loop.", e);
                break;
            } catch (Exception e) {
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception in queryAndPopulateKeyTxnMap, filterByAppId=" + filterByAppId + ", start=" + start, e);
            }
            if (fetchAll) break;
            start += batchSize;
        } while(start < ids.size());
    }
    @Override
    public List<Long> getAutoSuspendedInstanceListFromDB(Long applicationId) {
        List<Long> autoSuspendedInstances = new ArrayList<>();
        try {
            String fetchAutoSuspendedInstanceQuery = SQLQueryAPI.getSQLString("get.autosuspended.instances");
            // A positive application id restricts the query to that application. Zero or less
            // lists across all applications.
            if (applicationId > 0L) {
                fetchAutoSuspendedInstanceQuery = SQLQueryAPI.getSQLString("get.autosuspended.instances.byapp",new Object[]{applicationId});
            }
            APMInsightLogger.getLogger().log(Level.INFO, "[APMReferencedUtil] :: [getAutoSuspendedInstanceListFromDB] :: Query used to fetch Auto suspended instances list", fetchAutoSuspendedInstanceQuery);
            autoSuspendedInstances = SQLQueryAPI.getAsList(fetchAutoSuspendedInstanceQuery, 1, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[APMReferencedUtil] :: [getAutoSuspendedInstanceListFromDB] :: Exception While fetching Auto Suspended Instances List", e);
        }
        return autoSuspendedInstances;
    }
    @Override
    public Long getAutoSuspendedInstanceForActivation(Long applicationId, Long hostId) {
        String communicatingInsCacheKey = APMInsightCacheAPI.getCacheKeyWithId("APM_COMMUNICATING_AUTOSUSPENDED_INSTANCES", applicationId);
        Map<String, String> communicatingInsCacheValue = APMInsightCacheAPI.getMap(communicatingInsCacheKey);
        try {
            StringBuilder condition = new StringBuilder();
            if (communicatingInsCacheValue != null && !communicatingInsCacheValue.isEmpty()) {
                String keysCsv = StringUtils.getAsCSV(communicatingInsCacheValue.keySet().toArray(new String[0]), false);
                condition.append("AND apm_instances_ext.RESOURCEID NOT IN (").append(keysCsv).append(")");
            }
            // Use StringBuilder to construct query with SQL condition instead of prepared statement
            String query = SQLQueryAPI.getSQLString("get.noncommunicating.autosuspend.instances", new Object[]{applicationId, condition.toString()});
            APMInsightLogger.getLogger().log(Level.INFO, "[APMReferencedUtil] :: [getAutoSuspendedInstanceForActivation] :: Query used to fetch first Auto suspended instance", query);
            Long autoSuspendedInstance = (Long) SQLQueryAPI.getFirstValue(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (autoSuspendedInstance != null)
                return autoSuspendedInstance;
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[APMReferencedUtil] :: [getAutoSuspendedInstanceForActivation] :: Exception while fetching first Auto Suspended Instance", e);
        }
        return -1L;
    }

    @Override
    public List<Long> getMonitorGroupsIdsAssociatedToMonitors(List<Long> monitors) {
        return new ArrayList<>();
    }
    @Override
    public JSONObject getMonitorsCountForAllStatus(List<Long> resourceIds) {
        return new JSONObject();
    }
    @Override
    public List<Long> getResourceIdsForStatus(int status, List<Long> resourceIds) {
        return new ArrayList<>(resourceIds);
    }
    @Override
    public List<Long> getResourceIdsWithName(String[] rTypes, String resourceIds, String pattern, Boolean excludeServlerless) throws Exception {
        return new ArrayList<>();
    }
    @Override
    public Boolean isAllMonitors() {
        return false;
    }
    @Override
    public boolean isTraceBlockedForUser(Long userId){
        return false;
    }
    @Override
    public boolean isTraceUnderMaintenanceForUser(Long userId){
        return false;
    }
    @Override
    public void storeAppStartTimeInAppLog(Long appStartTime, Map appInfo, Map iInfo) {

    }
    @Override
    public JSONObject getProfileIdForApplication(long applicationId) {
        try {
            Long profileId = getAssociatedAPMAgentConfigProfileId(applicationId);
            JSONObject profile = APMInsightAgentConfigProfileUtil.getAPMAgentConfigurationProfileById(profileId);
            return profile;
        }catch (Exception e){
            APMInsightLogger.getLogger().log(Level.SEVERE, "[APMReferencedUtil] :: [getProfileIdForApplication] :: Exception While fetching agent configuration profile for the application " + applicationId, e);
        }
        return new JSONObject();
    }
    @Override
    public boolean updateOneAgentVersionForServerMonitor(String agentKey, float agentVersion, String logRotatorPath) {
        return false;
    }
    @Override
    public List<Map<String, Object>> getIISApplicationDetails() {
        return Collections.emptyList();
    }
    @Override
    public void mapAllServerMonitorsForAPMInstances(Long userId) {
        List<Object[]> instanceRows = null;
        APMInsightLogger.getLogger().log(Level.INFO, "[APMReferencedUtil] :: [mapAllServerMonitorsForAPMInstances] :: Server Mapping process started for APMInsight Instances");
        try {
            APMInsightServerUtil.validateAndRemoveServerMapping();
            String sqlToFetch = SQLQueryAPI.getSQLString("get.allinstances.servermapping");
            instanceRows = SQLQueryAPI.getAsListOfArray(sqlToFetch, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (instanceRows != null && !instanceRows.isEmpty()) {
                APMInsightLogger.getClientLogger().log(Level.FINE, "There are " + instanceRows.size() + " unmapped APM Instances");
                APMInsightServerUtil.mapServerMonitors(instanceRows);
            } else {
                APMInsightLogger.getClientLogger().log(Level.FINE, "There are no active unmapped APM Instances");
            }
            APMInsightLogger.getLogger().log(Level.INFO, "[APMReferencedUtil] :: [mapAllServerMonitorsForAPMInstances] :: Server Mapping process Ended for APMInsight Instances");
        } catch (Exception e) {
            APMInsightLogger.getClientLogger().log(Level.SEVERE, "[APMReferencedUtil] :: [mapAllServerMonitorsForAPMInstances]:: Error while mapping Server Monitors to APM Instances ",e);
        }
    }
    @Override
    public void scheduleAPMSanityCheckTask() {
        // The first run starts immediately, then the task repeats every 86,400,000 ms (24 hours),
        // wrapped so that a failing run does not stop later ones.
        if(!isAPMSanityCheckTaskScheduled) {
            ExecutorsUtil.getSingleThreadScheduledExecutor().scheduleAtFixedRate(generateSafeRunnable("APMSanityCheckTask",DefaultPartitionHandler.getAPMSanityCheckTask()), 0, 24 * 60 * 60 * 1000, TimeUnit.MILLISECONDS);
            isAPMSanityCheckTaskScheduled = true;
            APMInsightLogger.getLogger().log(Level.INFO, "[APMReferencedUtil] :: [scheduleAPMSanityCheckTask] :: APMSanityCheckTask scheduled.");
        } else {
            APMInsightLogger.getLogger().log(Level.INFO, "[APMReferencedUtil] :: [scheduleAPMSanityCheckTask] :: APMSanityCheckTask not scheduled as it is already running.");
        }
    }

    @Override
    public void updateConnectInfo(Long instanceId, boolean isDocker, String cloudId, String uuid, String fqdn, String serverKey, String processID, String processrules, String hostOS, String autoProfilerVersion) {
        PreparedStatement updateQuery = null;
        try {
            // Fetch existing values to avoid unnecessary updates
            String queryKey = SQLQueryAPI.getSQLString("get.connect.details", new Object[]{instanceId});
            Object[] connectDetails = SQLQueryAPI.getFirstResultAsArray(queryKey, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            if (connectDetails != null) {
                String existingCloudId = connectDetails[0] != null ? (String) connectDetails[0] : "";
                String existingUuid = connectDetails[1] != null ? (String) connectDetails[1] : "";
                String existingFqdn = connectDetails[2] != null ? (String) connectDetails[2] : "";
                
                // Check if any value has changed, if not, skip update
                if (Objects.equals(existingCloudId, cloudId) && Objects.equals(existingUuid, uuid) && Objects.equals(existingFqdn, fqdn)) {
                    APMInsightLogger.getLogger().log(Level.INFO, "[ApmReferencedUtil] :: [updateConnectInfo] :: No update required for instance: " + instanceId);
                    return;
                }
            }
            // Only non-null arguments become columns. processID and processrules must also be
            // non-empty.
            Map<String,Object> columnValueMap = new HashMap<>();
            if(cloudId != null){
                columnValueMap.put("CLOUD_ID",cloudId);
            }
            if(uuid != null){
                columnValueMap.put("UUID",uuid);
            }
            if(fqdn != null){
                columnValueMap.put("FQDN",fqdn);
            }
            if(serverKey != null){
                // An empty serverKey is stored as -1, and a non-numeric one throws
                // NumberFormatException, which is logged.
                columnValueMap.put("SERVER_KEY", StringUtils.isEmptyString(serverKey) ? -1L : Long.parseLong(serverKey));
            }
            if(processID != null && !StringUtils.isEmptyString(processID)){
                columnValueMap.put("PROCESS_UID",processID);
            }
            if(processrules != null && !StringUtils.isEmptyString(processrules)){
                columnValueMap.put("PROCESS_RULE_NAME",processrules);
            }

            if (!columnValueMap.isEmpty()) {
                // Column order follows the HashMap iteration, and parameters are added in that
                // same pass, so placeholders and values stay aligned. For example, CLOUD_ID and
                // UUID give UPDATE apm_instances SET CLOUD_ID = ?, UUID = ? WHERE RESOURCEID = ?.
                StringBuilder query = new StringBuilder("UPDATE apm_instances SET ");                
                List<Object> params = new ArrayList<>();
                columnValueMap.forEach((column, value) -> {
                    // One parameter is added per column, so an empty params list means this is the
                    // first column and takes no leading comma.
                    if (!params.isEmpty()) {
                        query.append(", ");
                    }
                    query.append(column).append(" = ?");
                    params.add(value);
                });
                query.append(" WHERE RESOURCEID = ?");
                params.add(instanceId);
                updateQuery = AMConnectionPool.getPreparedStatement(query.toString());                

                // Bind the parameters
                for (int i = 0; i < params.size(); i++) {
                    updateQuery.setObject(i + 1, params.get(i));
                }
                // Execute the update query
                AMConnectionPool.executeUpdateStmt(updateQuery);
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "[ApmReferencedUtil] :: [updateConnectInfo] :: Exception occurred while updating instance details: " + instanceId, e);
        } finally {
            AMConnectionPool.closePreparedStatement(updateQuery);
        }
    }
    @Override
    public void setCustomUserIdentifierForAccessLogs(HttpServletRequest request, long agentIdLong) {

    }

    @Override
    public JSONObject getApplogsScriptResponseData(RequestInfo requestInfo, String platform, String query, String range, String size, String sortField, long[] duration, int[] pageRange, int[] experience, String paginateStart, String paginateSize, String sortOrder, String termsField, String customPercentile) {
        return new JSONObject();
    }

    @Override
    public JSONObject getApplogsScriptResponseData(RequestInfo requestInfo, String platform, String query, String range, String size, String sortField, long[] duration, int[] pageRange, int[] experience, String paginateStart, String paginateSize, String sortOrder, String termsField, String customPercentile, Map<String,String> paramsMap) {
        return new JSONObject();
    }

    @Override
    public int getWebmonClusterId() {
        return 0;
    }

    @Override
    public String getCustomPercentile() {
        return "";
    }
    @Override
    public List<APMRequestAttribute> getRequestAttributesForApplication(Long applicationId, Long userId)
    {
        return new ArrayList<>();
    }

    @Override
    public org.json.JSONObject getIISInsightEnabledApplications(String clusterName, boolean b) {
        return null;
    }

    @Override
    public org.json.JSONObject mapIISServer(String appName, String serverIp, Map<String, Object> agentDetailsMap) {
        return null;
    }

    @Override
    public void notifyADDM(Long applicationId) {

    }

    @Override
    public Map<String, String> getMappingForMonitorGroupNameVsId() {
        return new HashMap<>();
    }

    @Override
    public Map<String, Map<String, String>> getMappingForTagIdVsName() {
        return new HashMap<>();
    }

    @Override
    public void mapDownstreamDependencyForApplication(Long aLong, Long aLong1) {

    }

    @Override
    public Long[] getSasRangeForSite24x7User() {
        return new Long[0];
    }
    @Override
    public Boolean isAllTracesEnabledForUser(Long userId) {
        return false;
    }

    @Override
    public JSONObject getAgentDetailsForProfiler(String os,String arch,String distribution){
        JSONObject root = new JSONObject();
        final String java = "apminsight/java/apminsight-javaagent.zip";
        final String python = "apminsight/python/{OS}{LIBC}{ARCH}/apm_insight_agent_python.zip";
        final String nodejs = "apminsight/nodejs/{OS}{LIBC}{ARCH}/apm_insight_agent_nodejs.zip";
        final String dotnetFramework = "apminsight/dotnet/calvodex-apminsight-dotnetagent.zip";
        final String dotnetCore = "apminsight/dotnetcore/calvodex-apminsight-dotnetcoreagent.zip";
        final String dataExporter = "apminsight/exporter/{OS}{LIBC}{ARCH}/AppManagerDataExporter.zip";
        final String ebpfAgent = "apminsight/ebpf/apminsight-ebpf-agent.zip";

        // Any OS other than windows, ignoring case, is treated as linux.
        String osType = os.equalsIgnoreCase("windows") ? "windows" : "linux";
        if (!APMInsightServerUtil.isAPMInsightFSOAgentEnabled()){
            APMInsightLogger.getLogger().log(Level.WARNING,"[ApmReferencedUtil] [getAgentDetailsForProfiler] - " +
                    "Sending empty JSON in the response Since feature is disabled");
            return root;
        }

        APMInsightLogger.getLogger().log(Level.FINE,"[ApmReferencedUtil] [getAgentDetailsForProfiler] - " +
                "Incoming details are OS: "+os+", arch: "+arch+", distribution: "+distribution );
        // Windows always uses 386. The python path uses this value too, while the data exporter
        // keeps the raw arch.
        String nodejsArch = os.equalsIgnoreCase("windows") ? "386" : arch;
        // Fills the {LIBC} placeholder. For example, os Linux and arch amd64 give
        // apminsight/python/linux/glibc/amd64/apm_insight_agent_python.zip, and windows gives
        // apminsight/python/windows/386/apm_insight_agent_python.zip.
        String prefix = os.equalsIgnoreCase("windows") ? "/" : "/glibc/";

        JSONObject java1 = createAgentInfo( "INSIGHT_JAVA",java);

        JSONObject python1 = createAgentInfo("INSIGHT_PYTHON",
            python.replace("{OS}", osType)
                .replace("{ARCH}", nodejsArch)
                .replace("{LIBC}", prefix));

        JSONObject nodejs1 = createAgentInfo( "INSIGHT_NODEJS",
            nodejs.replace("{OS}", osType)
                .replace("{ARCH}", nodejsArch)
                .replace("{LIBC}", prefix));

        JSONObject dotnetcore = createAgentInfo("INSIGHT_DOTNET_CORE",dotnetCore);

        JSONObject dataexporter = createAgentInfo("INSIGHT_DATAEXPORTER",
            dataExporter.replace("{OS}", osType)
                .replace("{ARCH}", arch)
                .replace("{LIBC}", prefix));

        JSONObject dotnetframework = createAgentInfo("INSIGHT_DOTNET",dotnetFramework);

        JSONObject ebpf = createAgentInfo( "EBPF", ebpfAgent);

        JSONObject agents = new JSONObject();
        agents.put("JAVA",java1);
        agents.put("PYTHON",python1);
        agents.put("NODEJS",nodejs1);
        // The DOTNET key carries the .NET Core agent, and the framework agent goes under
        // DOTNET_FRAMEWORK.
        agents.put("DOTNET",dotnetcore);
        agents.put("DOTNET_FRAMEWORK",dotnetframework);
        agents.put("DATA_EXPORTER", dataexporter);
        agents.put("EBPF",ebpf);
        root.put("apm_agents_download_info",agents);

        APMInsightLogger.getLogger().log(Level.WARNING,"[ApmReferencedUtil] :: [getAgentDetailsForProfiler] :: " +
                "Agent URLs for profiler fetched successfully: "+root);
        return root;
    }
    /**
     * Places both paths under /resources/FSO/latest/, with the checksum path ending in .sha256.
     */
    private static JSONObject createAgentInfo( String agentType, String relativePath) {
        String resourcesPhasePath = "/resources/FSO/latest";
        String version;
        try {
            // An IOException reading the version becomes a RuntimeException, which propagates out
            // of getAgentDetailsForProfiler.
            version = SubAgentUtils.getAgentProperties(agentType);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        JSONObject agentInfo = new JSONObject();
        agentInfo.put("agent_version", version);
        agentInfo.put("agent_download_path", resourcesPhasePath + "/" + relativePath);
        agentInfo.put("agent_checksum_path",  resourcesPhasePath +"/"+ relativePath + ".sha256" );
        return agentInfo;
    }
}
