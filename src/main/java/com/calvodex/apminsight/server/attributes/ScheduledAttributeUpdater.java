/*
 * Runs a recurring job that recomputes availability over a sliding time window, either for every
 * application or for one chosen application. On every maxExecutionCount-th run it also aggregates
 * raw rows into archive tables and applies thresholds to averaged metrics of instances,
 * applications and key transactions. init builds a single-thread scheduler that fires the shared
 * ScheduledAttributeUpdate task; run loads the applications, calls runAppDataAggregatorTask on
 * threshold runs, then sends each application through updateAttributesOfApplication. Metric rows
 * from getAverage and the metric registry go into a map under names such as "instanceResult", and
 * applyThresholds turns each value into a pattern-match or threshold call. The cycle counter, the
 * attribute-id memo and the last-aggregated time in the cache API are shared by every task
 * instance.
 */
package com.calvodex.apminsight.server.attributes;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.AMCacheHandler;
import com.adventnet.appmanager.fault.AMThresholdApplier;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.server.archiver.APMInsightDataArchival;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.apminsight.apm.util.APMInsightServerUtil;
import com.calvodex.apminsight.common.logging.APMInsightLogger;
import com.calvodex.apminsight.common.util.StringUtils;
import com.calvodex.apminsight.common.util.Utils;
import com.calvodex.apminsight.framework.datamgmt.DataType;
import com.calvodex.apminsight.framework.db.SQLQueryAPI;
import com.calvodex.apminsight.framework.mo.APMDataTableType;
import com.calvodex.apminsight.server.APMInsightCacheAPI;
import com.calvodex.apminsight.server.dao.ApplicationInfo;
import com.calvodex.apminsight.server.dao.ResourceType;
import com.calvodex.apminsight.server.dao.TransactionInfo;
import com.calvodex.apminsight.server.dao.TransactionType;
import com.calvodex.apminsight.server.db.APMInsightDBUtil;
import com.calvodex.apminsight.server.db.APMInsightQueryConstructor;
import com.calvodex.apminsight.server.db.DefaultPartitionHandler;
import com.calvodex.apminsight.server.db.PartitionContext;
import com.calvodex.apminsight.server.metric.core.MetricDefinition;
import com.calvodex.apminsight.server.metric.core.MetricRegistry;
import com.calvodex.apminsight.server.util.InsightUtilApi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

public class ScheduledAttributeUpdater {

    /**
     * Set to true by init once the scheduler has started; it stays false when init returns early
     * on an admin server.
     */
    public static boolean isRunning = false;
    /**
     * Attribute Update interval in mills.
     */
    public static long attributeScheduledUpdateInterval = 1000l * 60;
    /**
     * Length of the run cycle: aggregation and thresholds happen only on the run where
     * executionCount equals this value, and it also sets the window length in minutes. init
     * overwrites the default 5 from the global config "attribute.update.timeinterval".
     */
    public static int maxExecutionCount = 5;
    /**
     * Window length in milliseconds, maxExecutionCount minutes; with the default 5 this is 5 * 60
     * * 1000 = 300000. The static initializer computes it once and init recomputes it after
     * reading the config, so the two values must change together.
     */
    public static long attributeScheduledUpdatedDuration = maxExecutionCount * 60 * 1000;
    /**
     * Lazily created singleton that init hands to the scheduler; per-application tasks from the
     * overloaded getter are separate objects.
     */
    private static ScheduledAttributeUpdate scheduledAttributeUpdateTask;
    /**
     * Position in the cycle, from 1 to maxExecutionCount; it is static, so every
     * ScheduledAttributeUpdate instance, per-application ones included, reads and advances the
     * same counter.
     */
    private static int executionCount = 1;
    /**
     * Fallback for maxExecutionCount when the config value is absent, blank or not an integer.
     */
    private static final int MAX_EXECUTION_COUNT = 5;
    /**
     * Cache-key prefix; combined with an application id it holds the end of the last aggregated
     * span, which getTimePair reads as the start of the next span.
     */
    private static final String APPDATA_LAST_AGGREGATED_TIME = "APPDATA_LAST_AGGREGATED_TIME";
    /**
     * Memo from "attributeName_resourceTypeName" to the attribute resource id. applyThresholds
     * fills it on first lookup, and this class never clears it.
     */
    private static final Map<String, Long> ATTRIBUTEID_VS_RESOURCEID = new HashMap<>();
    /**
     * Builds the GC select query and the GC totals that getGCQueries merges.
     */
    static APMInsightDataArchival insightDataArchival = new APMInsightDataArchival();
    /**
     * Attributes whose alerts clearAlertForEmptyData may clear when an instance or application has
     * no raw data in the window.
     */
    private static final Set<Attribute> INSTANCE_ATTRIBUTES = EnumSet.of(
            Attribute.APDEX, Attribute.SATISFIED, Attribute.TOLERATING, Attribute.FRUSTRATED,
            Attribute.THROUGHPUT, Attribute.COUNT, Attribute.ERRORCOUNT, Attribute.WARNINGCOUNT,
            Attribute.FATALCOUNT, Attribute.RESPONSE_TIME, Attribute.EXCEPTIONCOUNT,
            Attribute.SATISFIED_COUNT, Attribute.TOLERATING_COUNT, Attribute.FRUSTRATED_COUNT
    );

    /**
     * Starts the periodic job unless this server is the admin server. It reads the cycle length,
     * derives the window duration, then schedules the shared task with equal initial delay and
     * period, 60000 ms by default, so the first run happens one interval after init.
     */
    public static void init() {
        if (EnterpriseUtil.isAdminServer()) {
            APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater :: Skipping init due to Central server");
            return;
        }
        // Example: "3" gives maxExecutionCount 3 and a 180000 ms window; null, "  " or "abc" fall
        // back to 5 and 300000 ms. The value is trimmed before parsing.
        String configValue = DBUtil.getGlobalConfigValue("attribute.update.timeinterval");
        try {
            // Use the configured value if present, otherwise fall back to the default.
            maxExecutionCount = (configValue != null && !configValue.trim().isEmpty())
                    ? Integer.valueOf(configValue.trim())
                    : MAX_EXECUTION_COUNT;
        } catch (NumberFormatException nfe) {
            maxExecutionCount = MAX_EXECUTION_COUNT;
            APMInsightLogger.getLogger().log(Level.WARNING, "Invalid value for {0}: ''{1}'', defaulting to {2}",
                    new Object[]{"attribute.update.timeinterval", configValue, maxExecutionCount});
        }
        // Must follow the parse so that the window matches the cycle length just read.
        attributeScheduledUpdatedDuration = maxExecutionCount * 60 * 1000;
        ScheduledExecutorService sExecutorService = Executors.newSingleThreadScheduledExecutor();
        // With a single thread, runs never overlap; a run that outlasts the period delays the next
        // one instead of running beside it. Per the executor contract, an exception escaping run
        // stops later executions.
        sExecutorService.scheduleAtFixedRate(getAttributeUpdaterTask(), attributeScheduledUpdateInterval, attributeScheduledUpdateInterval, TimeUnit.MILLISECONDS);
        isRunning = true;
        APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater will start in {0} ms. Will work recursively for {1} ms",
                new Object[]{attributeScheduledUpdateInterval, attributeScheduledUpdateInterval});
    }

    /**
     * Returns the same task object on each call and creates it on first use; init schedules this
     * instance.
     */
    public static ScheduledAttributeUpdate getAttributeUpdaterTask() {
        if (scheduledAttributeUpdateTask == null) {
            scheduledAttributeUpdateTask = new ScheduledAttributeUpdate();
        }
        return scheduledAttributeUpdateTask;
    }

    /**
     * Creates a fresh task limited to one application. Its run still advances the shared
     * executionCount, and on a threshold run it aggregates data for that application alone.
     */
    public static ScheduledAttributeUpdate getAttributeUpdaterTask(Long appId) {
        ScheduledAttributeUpdate appSpecificAttributeUpdateTask = new ScheduledAttributeUpdate(appId);
        return appSpecificAttributeUpdateTask;
    }


    /**
     * Runnable for one pass: availability for each instance and application and, on the threshold
     * run of the cycle, aggregation and threshold checks. A null appId means all applications.
     */
    public static class ScheduledAttributeUpdate implements Runnable {

        private static final String CLZ_NAME = "ScheduledAttributeUpdate";
        private Long appId = null;

        public ScheduledAttributeUpdate() {

        }

        public ScheduledAttributeUpdate(Long appId) {
            this.appId = appId;
        }


        /**
         * Order matters: the threshold flag is read before executionCount advances, aggregation on
         * threshold runs comes before the per-application updates, and the counter wraps to 1
         * after passing maxExecutionCount. With max 5, runs 1 to 4 only update availability and
         * run 5 also aggregates and applies thresholds.
         */
        @Override
        public void run() {

            boolean canApplyAttrThreshold = executionCount == maxExecutionCount;
            long[] timeWindow = getTimeWindow();
            APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Schedule work started with Timewindow [{1} : {2} and its executed count {3}]",
                    new Object[]{CLZ_NAME, timeWindow[0], timeWindow[1], executionCount});
            APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Does Schedule work can apply threshold for attributes -  {1}]",
                    new Object[]{CLZ_NAME, canApplyAttrThreshold});
            // A single application id gives a one-entry map; entries with a null value are skipped
            // below and in runAppDataAggregatorTask.
            Map<Long, ApplicationInfo> allApplications = new HashMap<>();
            if (appId != null) {
                allApplications.put(appId, APMInsightDBUtil.getApplicationInfo(appId));
            } else {
                allApplications = APMInsightDBUtil.getAllApplicationInfo();
            }


            if (canApplyAttrThreshold) {
                runAppDataAggregatorTask(allApplications);
            }

            for (Map.Entry<Long, ApplicationInfo> eachApplication : allApplications.entrySet()) {
                if (eachApplication.getValue() != null) {
                    ApplicationInfo applicationInfo = eachApplication.getValue();
                    updateAttributesOfApplication(applicationInfo, timeWindow, canApplyAttrThreshold);
                }
            }

            // Example with max 5: the counter goes from 5 to 6, exceeds 5 and resets to 1.
            executionCount++;
            if (executionCount > maxExecutionCount) {
                executionCount = 1;
            }
        }

        /**
         * The window is [now - attributeScheduledUpdatedDuration, now]; at the default 300000 ms,
         * a run at t = 1000000 gives {700000, 1000000}.
         */
        private long[] getTimeWindow() {
            long timeWindowEnd = System.currentTimeMillis();
            long timeWindowStart = timeWindowEnd - attributeScheduledUpdatedDuration;
            return new long[]{timeWindowStart, timeWindowEnd};
        }

        /**
         * Entry point for updating one application outside the schedule. It takes a fresh window
         * and applies thresholds only when the shared counter equals maxExecutionCount - 1, for
         * example 4 when the cycle length is 5.
         */
        public void updateAttributesOfApplication(ApplicationInfo applicationInfo) {
            long[] timeWindow = getTimeWindow();
            updateAttributesOfApplication(applicationInfo, timeWindow, executionCount == maxExecutionCount - 1);
        }

        /**
         * Skips the whole application while it is under maintenance. Otherwise each instance is
         * classified: unmanaged instances only add to the not-available count, instances under
         * maintenance are ignored, and the rest get a fresh availability check plus
         * health-attribute handling. The application state comes from those results and is written
         * only when it differs from the stored one. Application and key-transaction thresholds
         * follow only on threshold runs, and only while the application is AVAILABLE.
         */
        private void updateAttributesOfApplication(ApplicationInfo applicationInfo, long[] timeWindow,
                                                   boolean canApplyAttrThreshold) {

            //If the application is under maintenance mode, just return
            if (InsightUtilApi.isUnderMaintenance(applicationInfo.getApplicationId())) {
                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Application {1} is under maintenance! Hence RCA cannot be applied.",
                        new Object[]{CLZ_NAME, applicationInfo.getApplicationId()});
                return;
            }
            APMInsightLogger.getLogger().log(Level.INFO, "Updating attributes of the application :: {0}", applicationInfo.getApplicationId());
            // Fetch the old availability state of the APPLICATION
            AvailabilityState oldAppAvailabilityState = AttributeAndThresholdAPI.getAvailability(applicationInfo.getApplicationId(), ResourceType.APPLICATION);
            APMInsightLogger.getLogger().log(Level.FINE, "Old availability state of the application :: {0} is {1}", new Object[]{applicationInfo.getApplicationId(), oldAppAvailabilityState.name()});
            // Starts optimistic; only instances handled in the no-health-attribute branch can
            // lower it before the post-loop rules apply.
            AvailabilityState latestAppAvailabilityState = AvailabilityState.AVAILABLE;
            // Sum of getNumericalForm over instances that went through the no-health-attribute
            // branch; a positive sum turns NOTAVAILABLE into TROUBLE after the loop.
            int instanceStateCount = 0;
            // Counts unmanaged instances that are auto-suspended or already NOTAVAILABLE, plus
            // checked instances whose new state is NOTAVAILABLE. When it equals the instance
            // count, the application is forced to NOTAVAILABLE.
            int instanceNotAvalCount = 0;
            //For each instance, check the availiabilty state, and apply threshold of health dependent attributes
            for (Long instanceResId : applicationInfo.getInstanceIds()) {
                if (InsightUtilApi.isUnManaged(instanceResId)) {
                    /*
                     * The instance is unmanaged. Count it as not available if it was auto-suspended or already not available.
                     */
                    AvailabilityState oldInsAvailabilityState = AttributeAndThresholdAPI.getAvailability(instanceResId, ResourceType.INSTANCE);
                    // The auto-suspend flag is read from a per-user cache map keyed by instance
                    // id; only the exact string "true" counts.
                    String cacheValue = APMInsightCacheAPI.getMapValue(APMInsightCacheAPI.getCacheKeyWithUserId("APM_AUTOSUSPENDED_INSTANCES"),String.valueOf(instanceResId));
                    if((!StringUtils.isEmptyString(cacheValue) && cacheValue.equals("true")) || oldInsAvailabilityState.equals(AvailabilityState.NOTAVAILABLE)){
                         instanceNotAvalCount++;
                    }
                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Instance {1} is unmanaged! hence RCA cannot be applied.",
                            new Object[]{CLZ_NAME, instanceResId});
                } else if (InsightUtilApi.isUnderMaintenance(instanceResId)) { //Check if the instance is under maintenance.
                    /*The instance is underMaintenance. Just skip it */
                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Instance {1} is undermaintenance! hence RCA cannot be applied.",
                            new Object[]{CLZ_NAME, instanceResId});
                } else {
                    // Check the instance status for the CURRENT TIME WINDOW and if health attributes exists, apply thresholds on attributes
                    AvailabilityState latestInsAvailabilityState = AttributeAndThresholdAPI.checkAndUpdateAvailability(ResourceType.INSTANCE, instanceResId, timeWindow[0], timeWindow[1]);
                    // When health attributes exist, the instance's availability does not feed
                    // latestAppAvailabilityState; it only affects instanceNotAvalCount below.
                    if (AttributeAndThresholdAPI.hasHealthAttribute()) {
                        // Averages are fetched and thresholds applied only on the threshold run
                        // and only for an instance that is AVAILABLE now. A failure is logged, and
                        // the health update below still runs.
                        if (canApplyAttrThreshold && latestInsAvailabilityState.equals(AvailabilityState.AVAILABLE)) {
                            try {
                                getAvgAndApplyThreshold(instanceResId, applicationInfo.getApplicationId(), Attribute.getHealthDependentAttributes(), timeWindow[0], timeWindow[1]);
                            } catch (Exception e) {
                                APMInsightLogger.getLogger().log(Level.SEVERE, "Unable to update health for ApmInsight Instance :: " + instanceResId, e);
                            }
                        }
                        // Update health attributes using dependandent attributes' thresholds
                        AttributeAndThresholdAPI.updateHealthAttr(ResourceType.INSTANCE, instanceResId, timeWindow[1]);
                    } else {
                        // Any instance that is not AVAILABLE marks the application NOTAVAILABLE,
                        // while an AVAILABLE one leaves the value unchanged, so one failing
                        // instance is enough.
                        latestAppAvailabilityState = !latestInsAvailabilityState.equals(AvailabilityState.AVAILABLE) ? AvailabilityState.NOTAVAILABLE : latestAppAvailabilityState;
                        instanceStateCount += latestInsAvailabilityState.getNumericalForm();
                    }
                    if (latestInsAvailabilityState.equals(AvailabilityState.NOTAVAILABLE)) {
                        instanceNotAvalCount++;
                    }
                }
            }
            // Example: two instances without health attributes, one of them NOTAVAILABLE. The
            // application is NOTAVAILABLE after the loop and becomes TROUBLE instead if the summed
            // numerical forms are positive.
            if (latestAppAvailabilityState.equals(AvailabilityState.NOTAVAILABLE) && instanceStateCount > 0) {
                latestAppAvailabilityState = AvailabilityState.TROUBLE;
            }
            // Overrides the TROUBLE rule when every instance was counted as not available: 3
            // instances with instanceNotAvalCount 3 give NOTAVAILABLE. Instances under maintenance
            // add nothing to the count, and if getInstanceCount reports 0 with nothing counted,
            // the equality also holds.
            if (applicationInfo.getInstanceCount() == instanceNotAvalCount) {
                latestAppAvailabilityState = AvailabilityState.NOTAVAILABLE;
            }
            // The stored state is rewritten only when it differs, so a steady state produces no
            // write here.
            if (!latestAppAvailabilityState.equals(oldAppAvailabilityState)) {
                // Update the availability attribute of the APPLICATION
                AttributeAndThresholdAPI.updateAvailabilityAttr(ResourceType.APPLICATION, applicationInfo.getApplicationId(), latestAppAvailabilityState, timeWindow[1]);
            }

            //Apply thresholds on application and key transaction attributes.
            try {
                // Key-transaction thresholds run after the application's own. An exception in the
                // application step skips the transaction step for this run, and the application
                // health update below still follows.
                if(canApplyAttrThreshold && latestAppAvailabilityState.equals(AvailabilityState.AVAILABLE)) {
                    getAppAvgAndApplyThreshold(applicationInfo.getApplicationId(), Attribute.getHealthDependentAttributes(), timeWindow[0], timeWindow[1]);
                    checkAndApplyTransactionThreshold(applicationInfo.getApplicationId(), Attribute.getTxnHealthDependentAttributes(), timeWindow[0], timeWindow[1]);
                }
            } catch (Exception e) {
                e.printStackTrace();
                APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while doing getAppAvgAndApplyThreshold :: ", new Object[]{e.getMessage()});

            }

            // Update health attributes using dependandent attributes' thresholds
            AttributeAndThresholdAPI.updateHealthAttr(ResourceType.APPLICATION, applicationInfo.getApplicationId(), timeWindow[1]);

            APMInsightLogger.getLogger().log(Level.FINE, "Latest availability state of the application :: {0} is {1}", new Object[]{applicationInfo.getApplicationId(), latestAppAvailabilityState.name()});
        }

        /**
         * For each key transaction of the application, resolves the underlying transaction, picks
         * the data table by transaction type, reads one aggregate row for [t1, t2], splits it into
         * apdex, response-time and exception parts and applies thresholds, then refreshes the
         * transaction's health. A failure in one key transaction is logged and the loop moves on.
         */
        private void checkAndApplyTransactionThreshold(long applicationId, Attribute[] healthDependentAttributes, long t1, long t2) {

            // Rejects a non-positive application id and an empty or reversed window, for example
            // t1 == t2.
            if (applicationId <= 0 || t1 >= t2) {
                APMInsightLogger.getClientLogger().log(Level.WARNING, "Invalid parameters for checkAndApplyTransactionThreshold: applicationId={0}, t1={1}, t2={2}",
                        new Object[]{applicationId, t1, t2});
                return;
            }
            PartitionContext pContext = new PartitionContext(applicationId);
            // Keys of this map are key-transaction ids as strings; the values are not used here.
            Map<String, String> keyTxnInfoMap = APMInsightDBUtil.getAllKeyTxnInfoByApp(applicationId);
            long[] timeWindow = new long[]{t1, t2};
            // A boxed copy, because the query constructor takes a Long array.
            Long[] timeWindowAsLong = Arrays.stream(timeWindow).boxed().toArray(Long[]::new);

            if (keyTxnInfoMap.isEmpty()) {
                APMInsightLogger.getClientLogger().log(Level.FINE, "No key transactions found for application ID: {0}", applicationId);
                return;
            }

            List<String> keyTxnIdList = new ArrayList<>(keyTxnInfoMap.keySet());

            for (String keyTxnId : keyTxnIdList) {
                try {
                    Long txnId = APMInsightDBUtil.getTxnIdForKeyTxnMon(StringUtils.getAsLong(keyTxnId));
                    if (txnId == null) {
                        APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to get transaction ID for key transaction: {0}", keyTxnId);
                        continue;
                    }

                    TransactionInfo txnInfo = APMInsightDBUtil.getTxnInfoById(txnId, applicationId);
                    if (txnInfo == null) {
                        APMInsightLogger.getClientLogger().log(Level.WARNING, "Unable to get transaction info for transaction ID: {0}", txnId);
                        continue;
                    }

                    String txnType = txnInfo.getType();
                    // Only HTTP and HTTP_GROUP use the apdex tables; any other type, null
                    // included, falls through to the background-transaction tables.
                    boolean isHttpTransaction = TransactionType.HTTP.name().equals(txnType);
                    boolean isHttpGroup = TransactionType.HTTP_GROUP.name().equals(txnType);
                    boolean isBgtGroup = TransactionType.BGT_GROUP.name().equals(txnType);

                    APMDataTableType dTableType;
                    String queryKey;
                    if (isHttpTransaction || isHttpGroup) {
                        dTableType = isHttpGroup ? APMDataTableType.WT_GROUP_APDEX_DATA : APMDataTableType.WT_APDEX_DATA;
                        queryKey = "get.apdexrtvalues.byid.for.app";
                    } else {
                        dTableType = isBgtGroup ? APMDataTableType.BGT_GROUP_TIME_DATA : APMDataTableType.BGT_TIME_DATA;
                        queryKey = "get.bgrtvalues.byid.for.app";
                    }

                    // The context must carry the table type before getLookupInfo and
                    // constructQuery use it. The same context object is reused across key
                    // transactions, so each iteration sets it again.
                    pContext.setDataTableType(dTableType);
                    String lookupInfo = pContext.getDataTableType().getLookupInfo(DataType.RAW, applicationId);
                    APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, timeWindowAsLong);
                    
                    // Index of the null table-name placeholder in queryParams: 3 for the apdex
                    // query, which has three leading literal 5 values, and 1 for the background
                    // query, which has one.
                    int tableNameIndex = 1;
                    String idColumnName = dTableType.getIdColumnName();
                    Object[] queryParams;
                    
                    if (isHttpTransaction || isHttpGroup) {
                        // The trailing values are the id column, the transaction id and the window
                        // bounds, and they must stay in the order the named query expects.
                        queryParams = new Object[]{5, 5, 5, null, idColumnName, txnId, t1, t2};
                        tableNameIndex = 3;
                    } else {
                        queryParams = new Object[]{5, null, idColumnName, txnId, t1, t2};
                    }

                    Object[] apdex_rt_values = null;
                    try {
                        String query = qC.constructQuery(queryKey, pContext, queryParams, tableNameIndex);
                        APMInsightLogger.getClientLogger().log(Level.FINE, "Query to fetch attribute values for resource {0} is {1}", new String[]{txnId.toString(), query});
                        // Reads the first result row through the raw-data adapter; a null result
                        // means no row, and the key transaction is skipped.
                        apdex_rt_values = SQLQueryAPI.getFirstResultAsArray(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                    } catch (Exception e) {
                        APMInsightLogger.getClientLogger().log(Level.SEVERE, "Exception while fetching attribute values for resource " + txnId, e);
                        continue;
                    }

                    if (apdex_rt_values == null) {
                        APMInsightLogger.getClientLogger().log(Level.FINE, "No attribute values found for transaction: {0}", txnId);
                        continue;
                    }

                    // An empty map, from a row shorter than seven columns or with all slices null,
                    // skips both threshold application and the health update.
                    Map<String, Object> apdexRTData = processTransactionMetrics(apdex_rt_values);
                    if (apdexRTData != null && !apdexRTData.isEmpty()) {
                        try {
                            // The key-transaction id is the threshold resource, while txnId is
                            // passed along for framework fetchers that read by transaction.
                            applyTransactionThresholds(Long.parseLong(keyTxnId), apdexRTData, healthDependentAttributes, t2, applicationId, txnId, t1);
                        } catch (Exception e) {
                            APMInsightLogger.getClientLogger().log(Level.WARNING,
                                    "Error applying thresholds for transaction {0} (txnId={1}) in window [{2} : {3}]: {4}",
                                    new Object[]{keyTxnId, txnId, t1, t2, e.getMessage()});
                        }
                        // Runs even when applyTransactionThresholds threw, since that exception is
                        // caught just above.
                        AttributeAndThresholdAPI.updateHealthAttr(ResourceType.TRANSACTION, txnId, timeWindow[1]);
                    } else {
                        APMInsightLogger.getClientLogger().log(Level.INFO,
                                "No processed metrics for transaction {0} (txnId={1}) in window [{2} : {3}]; skipping threshold application and health update",
                                new Object[]{keyTxnId, txnId, t1, t2});
                    }
                } catch (Exception e) {
                    APMInsightLogger.getClientLogger().log(Level.SEVERE, "Error processing key transaction " + keyTxnId, e);
                }
            }
        }

        /**
         * Splits one result row by its length. Twelve or more columns give three slices at offsets
         * 0, 4 and 10, for apdex, response time and exceptions; seven to eleven columns give only
         * a response-time slice from offset 0; fewer give an empty map. A slice whose values are
         * all null is left out, so callers test for keys rather than assume them.
         */
        private Map<String, Object> processTransactionMetrics(Object[] apdex_rt_values) {
            Map<String, Object> apdexRTData = new HashMap<>();
            
            if (apdex_rt_values.length >= 12) {
                Object[] apdex_values = Utils.spliceArray(apdex_rt_values, 0, 4);
                Object[] rt_values = Utils.spliceArray(apdex_rt_values, 4, 6);
                Object[] exception_values = Utils.spliceArray(apdex_rt_values, 10, 2);
                
                if (!StringUtils.areAllNulls(apdex_values)) {
                    ApdexAttributeInfo apdex = new ApdexAttributeInfo(apdex_values);
                    apdexRTData.put("apdex_data", apdex);
                }
                if (!StringUtils.areAllNulls(rt_values)) {
                    RTAttributeInfo rt = new RTAttributeInfo(rt_values);
                    apdexRTData.put("response_time_data", rt);
                }
                if (!StringUtils.areAllNulls(exception_values)) {
                    ExceptionAttributeInfo excInfo = new ExceptionAttributeInfo(exception_values);
                    apdexRTData.put("exception_info", excInfo);
                }
            } else if (apdex_rt_values.length >= 7) {
                Object[] rt_values = Utils.spliceArray(apdex_rt_values, 0, 6);
                if (!StringUtils.areAllNulls(rt_values)) {
                    RTAttributeInfo rt = new RTAttributeInfo(rt_values);
                    apdexRTData.put("response_time_data", rt);
                }
            }
            return apdexRTData;
        }

        /**
         * Looks up the threshold configuration of each attribute under "keyTxnId_attrId" and skips
         * unconfigured ones. Known attributes map to a getter on the parsed slices; an absent
         * slice yields null, and the apply helpers then do nothing. Other attributes go to a
         * secondary-scoped metric definition whose fetcher reads by txnId. Each attribute has its
         * own try, so one failure does not stop the rest.
         */
        private void applyTransactionThresholds(Long keyTxnId, Map<String, Object> metricsData, Attribute[] healthDependentAttributes, long endTime, long applicationId, Long txnId, long startTime) throws Exception {
            APMInsightLogger.getClientLogger().log(Level.FINE, "Applied thresholds for transaction {0} at timestamp {1}", new Object[]{keyTxnId, endTime});
            ApdexAttributeInfo apdexInfo = (ApdexAttributeInfo) metricsData.get("apdex_data");
            RTAttributeInfo rtInfo = (RTAttributeInfo) metricsData.get("response_time_data");
            ExceptionAttributeInfo excInfo = (ExceptionAttributeInfo) metricsData.get("exception_info");

            // Passed unchanged to every apply call; nothing in this method assigns it.
            String textToAppend = "";
            // Per-call cache of fetcher results keyed by fetch key, so attributes that share a
            // fetcher query the store once per key transaction.
            Map<String, Object[]> fetchedByKey = new HashMap<>();
            for (Attribute attribute : healthDependentAttributes) {
                try {
                    // Attribute resource ids are resolved on every call here, not through
                    // ATTRIBUTEID_VS_RESOURCEID.
                    long attrId = AttributeAndThresholdAPI.getAttributeResId(attribute, ResourceType.TRANSACTION);
                    String entity = keyTxnId + "_" + attrId;
                    HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(entity);

                    if (thresholdInfo == null) {
                        APMInsightLogger.getLogger().log(Level.FINE,
                                "[{0}]: Skipping threshold application for {1}[{2}] attribute [{3}] - no threshold configured",
                                new Object[]{CLZ_NAME, ResourceType.KEY_TRANSACTION.name(), keyTxnId, attribute.getDisplayName()});
                        continue;
                    }

                    if (Attribute.APDEX.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, apdexInfo != null ? apdexInfo.getApdex() : null, endTime, textToAppend);
                    } else if (Attribute.SATISFIED.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, apdexInfo != null ? apdexInfo.getSatisfied() : null, endTime, textToAppend);
                    } else if (Attribute.TOLERATING.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, apdexInfo != null ? apdexInfo.getTolerating() : null, endTime, textToAppend);
                    } else if (Attribute.FRUSTRATED.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, apdexInfo != null ? apdexInfo.getFrustrated() : null, endTime, textToAppend);
                    } else if (Attribute.SATISFIED_COUNT.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, apdexInfo != null ? apdexInfo.getSatisfiedCount() : null, endTime, textToAppend);
                    } else if (Attribute.TOLERATING_COUNT.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, apdexInfo != null ? apdexInfo.getToleratingCount() : null, endTime, textToAppend);
                    } else if (Attribute.FRUSTRATED_COUNT.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, apdexInfo != null ? apdexInfo.getFrustratedCount() : null, endTime, textToAppend);
                    } else if (Attribute.THROUGHPUT.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, rtInfo != null ? rtInfo.getThroughPut() : null, endTime, textToAppend);
                    } else if (Attribute.COUNT.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, rtInfo != null ? rtInfo.getRequestCount() : null, endTime, textToAppend);
                    }else if (Attribute.ERRORRATE.equals(attribute)) {
                        // ERRORRATE reads getErrorCount while ERRORCOUNT below reads getErrCount;
                        // the two getters are distinct.
                        applyPatternIfPresent(keyTxnId, attrId, rtInfo != null ? rtInfo.getErrorCount() : null, endTime, textToAppend);
                    } else if (Attribute.ERRORCOUNT.equals(attribute)) {
                        applyPatternIfPresent(keyTxnId, attrId, rtInfo != null ? rtInfo.getErrCount() : null, endTime, textToAppend);
                    } else if (Attribute.RESPONSE_TIME.equals(attribute)) {
                        // Response time goes through applyThreshold as a Double, unlike the
                        // others, which reach the pattern matcher as strings.
                        applyThresholdIfPresent(keyTxnId, attrId, rtInfo != null ? rtInfo.getResponseTime() : null, endTime);
                    } else if (Attribute.EXCEPTIONCOUNT.equals(attribute)) {
                        // Exception count is warnings plus fatals, for example 3 + 2 = 5. It stays
                        // null, so nothing is applied, when the exception slice was absent.
                        Long exceptions = null;
                        if (excInfo != null) {
                            exceptions = excInfo.getWarningCount() + excInfo.getFatalCount();
                        }
                        applyPatternIfPresent(keyTxnId, attrId, exceptions, endTime, textToAppend);
                    } else {
                        // Framework fallback: secondary-scoped metrics evaluated against txnId
                        MetricDefinition frameworkDef = MetricRegistry.findByName(attribute.getName());
                        // Needs a registered definition that is secondary-scoped and has a
                        // fetcher; otherwise the attribute is passed over without a log entry.
                        if (frameworkDef != null && frameworkDef.isSecondaryScoped()
                                && frameworkDef.getFetcher() != null && txnId != null) {
                            String fetchKey = frameworkDef.getFetcher().getFetchKey();
                            Object[] result;
                            // A null fetch key disables the cache, so such a definition fetches
                            // again for each attribute.
                            if (fetchKey != null && fetchedByKey.containsKey(fetchKey)) {
                                result = fetchedByKey.get(fetchKey);
                            } else {
                                result = frameworkDef.getFetcher().fetch(txnId, applicationId, frameworkDef.getName(), startTime, endTime);
                                if (fetchKey != null) {
                                    fetchedByKey.put(fetchKey, result);
                                }
                            }
                            frameworkDef.getFetcher().dispatch(result, attribute, keyTxnId, attrId, endTime, textToAppend);
                        }
                    }
                } catch (Exception ex) {
                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Error while applying Threshold for {1}[{2}] attribute [{3}]",
                            new Object[]{CLZ_NAME, ResourceType.TRANSACTION.name(), keyTxnId, attribute.getDisplayName()});
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Converts the value with String.valueOf before pattern matching and does nothing for
         * null, which is how absent slices are skipped.
         */
        private static void applyPatternIfPresent(Long resId, long attrId, Object value, long endTime, String textToAppend) throws Exception {
            if (value != null) {
                AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(value), endTime, textToAppend);
            }
        }

        /**
         * Same null guard, but keeps the numeric value for applyThreshold.
         */
        private static void applyThresholdIfPresent(Long resId, long attrId, Double value, long endTime) throws Exception {
            if (value != null) {
                AttributeAndThresholdAPI.applyThreshold(resId, attrId, value, endTime);
            }
        }

        /**
         * Applies thresholds for one instance or application from the rows pre-fetched into
         * completeAvgData. Each attribute with a configured threshold is matched against the
         * source it reads: the instance row, JVM row, error-code row, GC row, heap-memory row, the
         * recent-instance query or a framework fetch key. Returns true once any attribute got past
         * the threshold lookup and through its handling without an exception, even when the
         * instance row was absent.
         */
        private boolean applyThresholds(Long resId, Long applicationResId, Attribute[] attributes, long startTime, long endTime, Map<String, Object[]> completeAvgData, ResourceType resourceType) {
            boolean rawDataAvailable = false;
            ApdexAttributeInfo apdexInfo = null;
            RTAttributeInfo rtInfo = null;
            ExceptionAttributeInfo excInfo = null;
            // Indexes 0-3 of this row feed ApdexAttributeInfo, 4-9 feed RTAttributeInfo and 10-11
            // feed ExceptionAttributeInfo, as the constructors below show.
            Object[] instanceResult = completeAvgData.get("instanceResult");
            Object[] jvmResult = completeAvgData.get("jvmResult");
            Object[] errorCodeData = completeAvgData.get("errorCodeResult");
            Object[] jvmGcResult = completeAvgData.get("jvmGcResult");
            Object[] jvmMemory = completeAvgData.get("jvmMemory");
            if (instanceResult != null) {
                apdexInfo = new ApdexAttributeInfo(StringUtils.getAsDouble(instanceResult[0]),
                        StringUtils.getAsDouble(instanceResult[1]),
                        StringUtils.getAsDouble(instanceResult[2]),
                        StringUtils.getAsDouble(instanceResult[3])
                );
                // Index 9 and indexes 10-11 default to 0 when null; the other values pass through
                // getAsDouble or getAsLong as they are.
                rtInfo = new RTAttributeInfo(StringUtils.getAsDouble(instanceResult[4]),
                        StringUtils.getAsLong(instanceResult[5]),
                        StringUtils.getAsLong(instanceResult[6]),
                        StringUtils.getAsDouble(instanceResult[7]),
                        StringUtils.getAsLong(instanceResult[8]),
                        instanceResult[9] !=null ? StringUtils.getAsLong(instanceResult[9]) : 0l

                );
                excInfo = new ExceptionAttributeInfo(
                        instanceResult[10] != null ? StringUtils.getAsLong(instanceResult[10]) : 0l,
                        instanceResult[11] != null ? StringUtils.getAsLong(instanceResult[11]) : 0l
                );
            } else {
                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: No raw data available for {1}[{2}] attributes",
                        new Object[]{CLZ_NAME, resourceType.name(), resId});
            }
            if (jvmResult == null) {
                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: No raw data available for {1}[{2}] JVM attributes",
                        new Object[]{CLZ_NAME, resourceType.name(), resId});
            }

            // Read once per call and handed to clearAlertForEmptyData for each attribute that has
            // no instance row.
            boolean clearAlertsEnabled = DBUtil.getGlobalConfigValueasBoolean("am.apminsight.nodata.clear.alert.enabled");
            // Starts empty but is replaced by the instance-creation message in the MONITORERROR
            // branch, after which each later attribute in this loop receives that text.
            String textToAppend = "";
            for (Attribute attribute : attributes) {
                try {
                    // The key is the attribute name, an underscore and the resource type name;
                    // each key's id is looked up once and then served from the static map.
                    String attrIdKey = attribute.getName()+"_"+resourceType.getName();
                    long attrId = -1;

                    if (ATTRIBUTEID_VS_RESOURCEID.containsKey(attrIdKey)) {
                        attrId = ATTRIBUTEID_VS_RESOURCEID.get(attrIdKey);
                    } else {
                        attrId = AttributeAndThresholdAPI.getAttributeResId(attribute, resourceType);
                        ATTRIBUTEID_VS_RESOURCEID.put(attrIdKey, attrId);
                    }

                    // Threshold configuration is keyed "resId_attrId", for example resource 1001
                    // and attribute 42 give "1001_42"; the same string names the alert entity when
                    // clearing.
                    String entity = resId + "_" + attrId;
                    HashMap<String, String> thresholdInfo = AMCacheHandler.getThresholdConfiguration(entity);

                    if (thresholdInfo == null) {
                        APMInsightLogger.getLogger().log(Level.FINE, "[{0}]: Skipping threshold application for {1}[{2}] attribute [{3}] - no threshold configured",
                                new Object[]{CLZ_NAME, resourceType.name(), resId, attribute.getDisplayName()});
                        continue;
                    }

                    // With no instance row, none of the apdex, response-time or exception
                    // attributes get a value; instead COUNT may be set to 0 and alerts may be
                    // cleared.
                    if (instanceResult != null) {
                        if (Attribute.APDEX.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(apdexInfo.getApdex()), endTime, textToAppend);
                        } else if (Attribute.SATISFIED.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(apdexInfo.getSatisfied()), endTime, textToAppend);
                        } else if (Attribute.TOLERATING.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(apdexInfo.getTolerating()), endTime, textToAppend);
                        } else if (Attribute.FRUSTRATED.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(apdexInfo.getFrustrated()), endTime, textToAppend);
                        } else if (Attribute.THROUGHPUT.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(rtInfo.getThroughPut()), endTime, textToAppend);
                        } else if (Attribute.COUNT.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(rtInfo.getRequestCount()), endTime, textToAppend);
                        } else if (Attribute.ERRORCOUNT.equals(attribute)) {
                            // ERRORCOUNT can be gated by request volume. The defaults are 80 for
                            // the error threshold and 10 for the minimum request count, and config
                            // strings that are absent or not integers fall back to them.
                            boolean isErrorRateThresholdCheckEnabled = DBUtil.getGlobalConfigValueasBoolean("am.apminsight.errorcount.threshold.dependent");
                            Integer errorThresholdValue = parseIntegerOrDefault(DBUtil.getGlobalConfigValue("am.apminsight.errcount.threshold.dpndnt.value"), 80);
                            Integer requestCountThreshold = parseIntegerOrDefault(DBUtil.getGlobalConfigValue("am.apminsight.errcount.threshold.dpndnt.req.count"), 10);

                            double currentErrorCount = rtInfo.getErrorCount();
                            double currentRequestCount = rtInfo.getRequestCount();
                            boolean isCurrentErrRateBelowErrThreshold = currentErrorCount < errorThresholdValue;
                            // The value is applied when the gate is off, when errors are below the
                            // threshold, or when errors reach it with enough requests; only errors
                            // at or above the threshold with too few requests are skipped. With
                            // the defaults, 90 errors and 4 requests are skipped, 90 errors and 12
                            // requests are applied, and 30 errors are applied at any request
                            // count.
                            if (!isErrorRateThresholdCheckEnabled || isCurrentErrRateBelowErrThreshold ||
                                currentErrorCount >= errorThresholdValue && currentRequestCount >= requestCountThreshold ) {
                                AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(currentErrorCount), endTime, textToAppend);
                            } else if(currentErrorCount >= errorThresholdValue && currentRequestCount < requestCountThreshold) {
                                APMInsightLogger.getLogger().log(Level.WARNING,
                                    "[{0}]: Threshold skipped for {1}[{2}] attribute [{3}] due to custom config => errorRate [{4}], reqCount [{5}] ",
                                    new Object[]{CLZ_NAME, resourceType.name(), resId, attribute.getDisplayName(), currentErrorCount, currentRequestCount});
                            }
                        } else if (Attribute.WARNINGCOUNT.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(excInfo.getWarningCount()), endTime, textToAppend);
                        } else if (Attribute.FATALCOUNT.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(excInfo.getFatalCount()), endTime, textToAppend);
                        } else if (Attribute.RESPONSE_TIME.equals(attribute)) {
                            AttributeAndThresholdAPI.applyThreshold(resId, attrId, rtInfo.getResponseTime(), endTime);
                        } else if (Attribute.EXCEPTIONCOUNT.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(excInfo.getWarningCount() + excInfo.getFatalCount()), endTime, textToAppend);
                        }
                    } else {
                        // When the request-threshold config is on, the pattern matcher receives
                        // "0" for COUNT in a window without data.
                        if ((DBUtil.getGlobalConfigValueasBoolean("am.apminsight.request.threshold.enable")) && Attribute.COUNT.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(0), endTime, textToAppend);
                        }
                        clearAlertForEmptyData(clearAlertsEnabled, applicationResId, attrId, attribute, INSTANCE_ATTRIBUTES, entity);
                    }
                    // JVM rows are checked independently of the instance row, and each attribute
                    // checks a minimum row length before its index is read.
                    if (jvmResult != null) {
                        if (jvmResult.length > 0 && Attribute.CPUUTIL.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmResult[0]), endTime, textToAppend);
                        } else if (jvmResult.length > 1 && Attribute.RUNTIMETOTALMEMORY.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmResult[1]), endTime, textToAppend);
                        } else if (jvmResult.length > 2 && Attribute.RUNTIMEFREEMEMORY.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmResult[2]), endTime, textToAppend);
                        } else if (jvmResult.length > 3 && Attribute.JITTIME.equals(attribute)) {
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmResult[3]), endTime, textToAppend);
                        } else if (jvmResult.length > 2 && Attribute.RUNTIMEMEMORYUSAGE.equals(attribute)) {
                            // Used memory percent is (total - free) / total * 100, rounded to two
                            // decimals: total 200 and free 50 give 75.0, total 3 and free 1 give
                            // 66.67. A zero total applies nothing.
                            double totalMemory = Double.parseDouble(jvmResult[1].toString());
                            double freeMemory = Double.parseDouble(jvmResult[2].toString());
                            if (totalMemory != 0.0) {
                                double usedMemoryPercentage = (double) Math.round((((totalMemory - freeMemory) / totalMemory) * 100.0) * 100) / 100;
                                APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater for attribute ==> " + attribute + " and value is " + usedMemoryPercentage);
                                AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(usedMemoryPercentage), endTime, textToAppend);
                            }

                        } else if (jvmResult.length > 4 && Attribute.LIVETHREADCOUNT.equals(attribute)) {
                            APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater for attribute ==> " + attribute + " and value is " + jvmResult[4]);
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmResult[4]), endTime, textToAppend);
                        }
                    }
                    // Indexes 0 and 1 of the error-code row feed the 4xx and 5xx attributes, and
                    // ERRORCOUNTVALUE applies their sum.
                    if (errorCodeData != null) {
                        if (errorCodeData.length > 0 && Attribute.ERROR_COUNT_4xx.equals(attribute)) {
                            APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater for attribute ==> " + attribute + " and value is " + errorCodeData[0]);
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(errorCodeData[0]), endTime, textToAppend);
                        } else if (errorCodeData.length > 1 && Attribute.ERROR_COUNT_5xx.equals(attribute)) {
                            APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater for attribute ==> " + attribute + " and value is " + errorCodeData[1]);
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(errorCodeData[1]), endTime, textToAppend);
                        } else if (errorCodeData.length > 1 && Attribute.ERRORCOUNTVALUE.equals(attribute)) {
                            // The sum is assigned only after both values parse, so if either fails
                            // it stays 0 and 0 is still applied.
                            long sum = 0;
                            try {
                                APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater for attribute ==> " + attribute + " and value is " + sum);
                                sum = Long.parseLong(errorCodeData[0].toString()) + Long.parseLong(errorCodeData[1].toString());
                            } catch (Exception e) {

                            }
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(sum), endTime, textToAppend);
                        }
                    }
                    if (jvmGcResult != null) {
                        if (jvmGcResult.length > 0 && Attribute.GCCOUNT.equals(attribute)) {
                            APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater for attribute ==> " + attribute + " and value is " + jvmGcResult[0]);
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmGcResult[0]), endTime, textToAppend);
                        } else if (jvmGcResult.length > 1 && Attribute.GCTIME.equals(attribute)) {
                            APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater for attribute ==> " + attribute + " and value is " + jvmGcResult[1]);
                            AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(jvmGcResult[1]), endTime, textToAppend);
                        }
                    }
                    // Heap usage is jvmMemory[1] divided by jvmMemory[0], times 100, rounded to
                    // two decimals: values 400 and 100 give 25.0. Parse errors and a non-positive
                    // first value are logged and apply nothing; the array must hold two elements
                    // once the first is read.
                    if (jvmMemory != null && jvmMemory.length > 0 && Attribute.HEAPMEMORYUSAGE.equals(attribute)) {
                        APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater for attribute ==> " + attribute + " and value is " + jvmMemory[0]);
                        if (jvmMemory[0] != null && jvmMemory[1] != null) {
                            try {
                                double totalMemory = Double.parseDouble(jvmMemory[0].toString());
                                double freeMemory = Double.parseDouble(jvmMemory[1].toString());
                                if (totalMemory > 0) {
                                    double usedMemoryPercentage = (double) Math.round((freeMemory / totalMemory) * 100 * 100) / 100;
                                    APMInsightLogger.getLogger().log(Level.INFO, "ScheduledAttributeUpdater for attribute ==> " + attribute + " and value is " + usedMemoryPercentage);
                                    AttributeAndThresholdAPI.applyPatternMatcher(resId, attrId, String.valueOf(usedMemoryPercentage), endTime, textToAppend);
                                } else {
                                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: totalMemory is zero for attribute [{1}]",
                                            new Object[]{CLZ_NAME, attribute});
                                }
                            } catch (Exception e) {
                                APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Exception while calculating heap memory usage for attribute [{1}]",
                                        new Object[]{CLZ_NAME, attribute});
                            }

                        } else {
                            APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: jvmMemory[0] or jvmMemory[1] is null for attribute [{1}]",
                                    new Object[]{CLZ_NAME, attribute});
                        }

                    }
                    // Only for applications, and only while the cached config flag is on: lists
                    // the instances created in [startTime, endTime].
                    if (resourceType.equals(ResourceType.APPLICATION) 
                            && Attribute.MONITORERROR.equals(attribute)
                            && DBUtil.getGlobalConfigValueasBooleanFromCache("am.apminsight.inscreation.alert.enabled")) {
                        String recentInstances = SQLQueryAPI.getSQLString("get.recent.ins.count", new Object[]{applicationResId, applicationResId, startTime, endTime});
                        APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Recent Instance Creation fetch query: [{1}]", new Object[]{CLZ_NAME, recentInstances});
                        List<String> recentInstancesQuery = SQLQueryAPI.getAsListOfString(recentInstances, 1, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
                        APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Recently created Instance list: [{1}]", new Object[]{CLZ_NAME, recentInstancesQuery != null ? recentInstancesQuery.toString() : recentInstancesQuery});
                        AMThresholdApplier amThresholdApplier = new AMThresholdApplier();
                        // A non-empty list applies value 1 with a message naming the instances; an
                        // empty list applies 5 with the current text. Both calls use
                        // AMThresholdApplier directly with ids cast to int.
                        if (recentInstancesQuery.size() > 0) {
                            textToAppend = FormatUtil.getString("am.apminsight.instance.creation.alert.message", new String[]{StringUtils.getAsCSV(recentInstancesQuery, false)});
                            amThresholdApplier.applyThreshold(applicationResId.intValue(), (int) attrId, 1L, endTime, textToAppend);
                            APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Error attribute - {1} RCA applied message: [{2}]", new Object[]{CLZ_NAME, attrId, textToAppend});
                        } else {
                            amThresholdApplier.applyThreshold(applicationResId.intValue(), (int) attrId, 5L, endTime, textToAppend);
                        }
                    }

                    // Framework fallback: dispatch primary-scoped metrics not covered above
                    MetricDefinition frameworkDef = MetricRegistry.findByName(attribute.getName());
                    // Primary-scoped registry metrics read their row from completeAvgData under
                    // the fetcher's fetch key, which fetchFrameworkMetrics or one of the five
                    // fixed keys filled earlier.
                    if (frameworkDef != null && frameworkDef.isPrimaryScoped() && frameworkDef.getFetcher() != null) {
                        String fetchKey = frameworkDef.getFetcher().getFetchKey();
                        Object[] frameworkResult = completeAvgData.get(fetchKey);
                        if (frameworkResult != null) {
                            frameworkDef.getFetcher().dispatch(frameworkResult, attribute, resId, attrId, endTime, textToAppend);
                        } else {
                            APMInsightLogger.getLogger().log(Level.FINE,
                                    "MetricFramework: no result for fetchKey={0} attribute={1}", new Object[]{fetchKey, attribute.getName()});
                        }
                    }

                    // Reached after each successful attribute, whether or not a value was applied.
                    rawDataAvailable = true;

                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Threshold applied for {1}[{2}] attribute [{3}]",
                            new Object[]{CLZ_NAME, resourceType.name(), resId, attribute.getDisplayName()});
                } catch (Exception ex) {
                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Error while applying Threshold for {1}[{2}] attribute [{3}]",
                            new Object[]{CLZ_NAME, resourceType.name(), resId, attribute.getDisplayName()});
                    ex.printStackTrace();
                }
            }
            return rawDataAvailable;
        }

        /**
         * Keys already filled by getAvgAndApplyThreshold and getAppAvgAndApplyThreshold;
         * fetchFrameworkMetrics leaves them alone, so registry metrics with these keys reuse those
         * rows.
         */
        private static final java.util.Set<String> PREFETCHED_KEYS = java.util.Collections.unmodifiableSet(
                new java.util.HashSet<>(java.util.Arrays.asList(
                        "instanceResult", "errorCodeResult", "jvmResult", "jvmGcResult", "jvmMemory")));

        /**
         * Fetches each primary registry metric that has a fetcher, once per fetch key, and stores
         * the row in completeAvgData. It skips JVM-table metrics for non-Java resources and keys
         * already present. A failed fetch is logged and leaves the key absent, which
         * applyThresholds then logs at FINE.
         */
        private void fetchFrameworkMetrics(Map<String, Object[]> completeAvgData, Long resId, Long applicationResId,
                long startTime, long endTime, boolean isJava) {
            for (MetricDefinition def : MetricRegistry.getPrimaryMetrics()) {
                if (def.getFetcher() == null || (!isJava && readsJvmTable(def))) {
                    continue;
                }
                String fetchKey = def.getFetcher().getFetchKey();
                if (!PREFETCHED_KEYS.contains(fetchKey) && !completeAvgData.containsKey(fetchKey)) {
                    try {
                        Object[] result = def.getFetcher().fetch(resId, applicationResId, def.getName(), startTime, endTime);
                        completeAvgData.put(fetchKey, result);
                    } catch (Exception e) {
                        APMInsightLogger.getLogger().log(Level.WARNING,
                                "MetricFramework fetch failed metric=" + def.getName(), e);
                    }
                }
            }
        }

        /**
         * True for metrics backed by any of the three JVM tables, which fetchFrameworkMetrics
         * skips for non-Java resources.
         */
        private static boolean readsJvmTable(MetricDefinition def) {
            com.calvodex.apminsight.framework.mo.APMDataTableType table = def.getTableType();
            return table == com.calvodex.apminsight.framework.mo.APMDataTableType.JVM_METRIC_DATA
                    || table == com.calvodex.apminsight.framework.mo.APMDataTableType.JVM_GC_DATA
                    || table == com.calvodex.apminsight.framework.mo.APMDataTableType.JVM_MEMORY_METRIC_DATA;
        }

        /*Fetches the instance averages for the given time window and applies thresholds on the given attributes*/
        private boolean getAvgAndApplyThreshold(Long instanceResId, Long applicationResId, Attribute[] attributes, long startTime, long endTime) throws Exception {
            // Fills the fixed keys first so that fetchFrameworkMetrics does not fetch them again;
            // JVM keys are filled only when the instance type is Java.
            Map<String, Object[]> completeAvgData = new HashMap();
            completeAvgData.put("instanceResult", getAverage(instanceResId, applicationResId, "Instance", startTime, endTime, ResourceType.INSTANCE));
            completeAvgData.put("errorCodeResult", getAverage(instanceResId, applicationResId, "errorcount", startTime, endTime, ResourceType.INSTANCE));
            if (APMInsightDBUtil.getInstanceInfoForInsId(instanceResId).getiType().isJava()) {
                completeAvgData.put("jvmResult", getAverage(instanceResId, applicationResId, "JVM_METRIC", startTime, endTime, ResourceType.INSTANCE));
                completeAvgData.put("jvmGcResult", getAverage(instanceResId, applicationResId, "jvmGC", startTime, endTime, ResourceType.INSTANCE));
                completeAvgData.put("jvmMemory", getAverage(instanceResId, applicationResId, "jvmMemory", startTime, endTime, ResourceType.INSTANCE));
            }

            // Passes the same Java flag, so JVM-table registry metrics are skipped for non-Java
            // instances just like the fixed JVM keys above.
            fetchFrameworkMetrics(completeAvgData, instanceResId, applicationResId, startTime, endTime,
                    APMInsightDBUtil.getInstanceInfoForInsId(instanceResId).getiType().isJava());

            return applyThresholds(instanceResId, applicationResId, attributes, startTime, endTime, completeAvgData, ResourceType.INSTANCE);
        }

        /**
         * Application-level counterpart: the application id serves as both the resource and the
         * partition owner, and the same keys are filled before applyThresholds.
         */
        private boolean getAppAvgAndApplyThreshold(Long applicationResId, Attribute[] attributes, long startTime, long endTime) throws Exception {
            Map<String, Object[]> completeAvgData = new HashMap();

            completeAvgData.put("instanceResult", getAverage(applicationResId, applicationResId, "Instance", startTime, endTime, ResourceType.APPLICATION));
            completeAvgData.put("errorCodeResult", getAverage(applicationResId, applicationResId, "errorcount", startTime, endTime, ResourceType.APPLICATION));
            // An application counts as Java when its first instance is non-null and of a Java
            // type; a missing application, an empty instance array or a null first instance give
            // false.
            boolean isJavaApp = Optional.ofNullable(APMInsightDBUtil.getApplicationInfo(applicationResId))
                    .map(info -> info.getInstances())
                    .filter(instances -> instances.length > 0 && instances[0] != null)
                    .map(instances -> instances[0].getiType())
                    .map(iType -> iType.isJava())
                    .orElse(false);
            if (isJavaApp) {
                completeAvgData.put("jvmResult", getAverage(applicationResId, applicationResId, "JVM_METRIC", startTime, endTime, ResourceType.APPLICATION));
                completeAvgData.put("jvmGcResult", getAverage(applicationResId, applicationResId, "jvmGC", startTime, endTime, ResourceType.APPLICATION));
                completeAvgData.put("jvmMemory", getAverage(applicationResId, applicationResId, "jvmMemory", startTime, endTime, ResourceType.APPLICATION));
            }

            fetchFrameworkMetrics(completeAvgData, applicationResId, applicationResId, startTime, endTime, isJavaApp);

            return applyThresholds(applicationResId, applicationResId, attributes, startTime, endTime, completeAvgData, ResourceType.APPLICATION);
        }

        /**
         * Builds the named query for queryType over the window and returns the first row from the
         * default adapter. Unknown queryType strings are looked up in the metric registry and
         * fetched directly; with no definition or no fetcher, the method returns null without
         * querying.
         */
        private static Object[] getAverage(Long resId, Long applicationId, String queryType, long startTime, long endTime, ResourceType resourceType) throws Exception {
            Object[] averageValue = null;
            PartitionContext pContext = new PartitionContext(applicationId);
            String query;

            if ("Instance".equals(queryType)) {
                pContext.setDataTableType(APMDataTableType.INS_APDEX_DATA);
                String lookupInfo = pContext.getDataTableType().getLookupInfo(DataType.RAW, pContext.getApplicationId());
                APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, new Long[]{startTime, endTime});
                String queryName = "get.apdexrtvalues.byid";

                // Window length in whole seconds, filled into the first three placeholders; the
                // default 300000 ms window gives 300.
                int timeInterval = (int) ((endTime - startTime) / 1000);

                Object[] queryParams = {
                        timeInterval,
                        timeInterval,
                        timeInterval,
                        null,                   // Placeholder for TABLE_NAME
                        pContext.getDataTableType().getIdColumnName(),       // COLUMN
                        resId,                  // ID_VALUE
                        applicationId,          // FETCHMON_CLAUSE_VALUE
                        startTime,              // TIME_FILTER_CLAUSE
                        endTime
                };

                // 3 is the index of the null table-name placeholder in queryParams.
                query = qC.constructQuery(queryName, pContext, queryParams, 3);


            } else if ("errorcount".equals(queryType)) {
                pContext.setDataTableType(APMDataTableType.ERRORS_RAW);

                String lookupInfo = pContext.getDataTableType().getLookupInfo(DataType.RAW, pContext.getApplicationId());
                APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, new Long[]{startTime, endTime});
                String queryName = "get.apminsight.errorcode.split.count";
                // Here the table-name placeholder is the first element, so the overload without an
                // index is used.
                Object[] queryParams = {null, resId, startTime, endTime};
                query = qC.constructQuery(queryName, pContext, queryParams);
            } else if ("JVM_METRIC".equals(queryType)) {
                pContext.setDataTableType(APMDataTableType.JVM_METRIC_DATA);
                String lookupInfo = pContext.getDataTableType().getLookupInfo(DataType.RAW, pContext.getApplicationId());
                APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, new Long[]{startTime, endTime});
                String queryName = "get.apminsight.jvm.metric.data";
                Object[] queryParams = {null, "instanceid", resId, startTime, endTime};
                query = qC.constructQuery(queryName, pContext, queryParams);
            } else if ("jvmGC".equals(queryType)) {
                pContext.setDataTableType(APMDataTableType.JVM_GC_DATA);
                String lookupInfo = pContext.getDataTableType().getLookupInfo(DataType.RAW, pContext.getApplicationId());
                APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, new Long[]{startTime, endTime});
                String queryName = "get.app.jvm.gc.byct";
                Object[] queryParams = {null, startTime, endTime, "instanceid", resId};
                query = qC.constructQuery(queryName, pContext, queryParams);
            } else if ("jvmMemory".equals(queryType)) {
                pContext.setDataTableType(APMDataTableType.JVM_MEMORY_METRIC_DATA);
                String lookupInfo = pContext.getDataTableType().getLookupInfo(DataType.RAW, pContext.getApplicationId());
                APMInsightQueryConstructor qC = new APMInsightQueryConstructor(lookupInfo, new Long[]{startTime, endTime});
                String queryName = "get.ins.jvm.heap.memory.byct";
                Object[] queryParams = {null, startTime, endTime, "instanceid", resId};
                query = qC.constructQuery(queryName, pContext, queryParams);
            } else {
                MetricDefinition frameworkDef = MetricRegistry.findByName(queryType);
                if (frameworkDef != null && frameworkDef.getFetcher() != null) {
                    try {
                        return frameworkDef.getFetcher().fetch(resId, applicationId, queryType, startTime, endTime);
                    } catch (Exception e) {
                        APMInsightLogger.getLogger().log(Level.WARNING,
                                "MetricFramework fetch error for queryType=" + queryType, e);
                        return null;
                    }
                }
                return null;
            }
            // This path reads through the default adapter, while the key-transaction path uses the
            // raw-data adapter.
            averageValue = SQLQueryAPI.getFirstResultAsArray(query, SQLQueryAPI.getQueryEnvironment().getDefaultAdapter());
            return averageValue;
        }

        /**
         * Clears the latest alert of an entity that has no data, but only when the feature flag is
         * on, the attribute is in targetAttributes, and the latest event's severity is 4 or 1. A
         * missing event or severity counts as 0 and leaves the alert untouched. The clear message
         * names the attribute's display string and the application's display names.
         */
        private static void clearAlertForEmptyData(boolean clearAlertsEnabled, long applicationResId, long attrId,
                                                   Attribute attribute, Set<Attribute> targetAttributes, String entity) {
            if (clearAlertsEnabled && targetAttributes.contains(attribute)) {
                APMInsightLogger.getLogger().log(Level.FINE,
                        "[{0}]: Clear alert on no data is enabled and attribute is in target set for applicationResId: {1}, attrId: {2}",
                        new Object[]{CLZ_NAME, applicationResId, attrId});
                HashMap<String, String> latestEvent = FaultUtil.getLatestEvent(entity);
                int currentSeverity = 0;
                if (latestEvent != null && latestEvent.get("SEVERITY") != null) {
                    currentSeverity = Integer.parseInt(latestEvent.get("SEVERITY"));
                }
                // Only these two severity values count as non-clear; any other value, 0 included,
                // skips clearing.
                boolean isEventNonClear = (4 == currentSeverity) || (1 == currentSeverity);
                APMInsightLogger.getLogger().log(Level.FINE, "[{0}]: Latest event severity for entity {1}: {2}, isEventNonClear: {3}",
                        new Object[]{CLZ_NAME, entity, currentSeverity, isEventNonClear});
                if (isEventNonClear) {
                    APMInsightLogger.getLogger().log(Level.INFO, "[{0}]: Clearing alert for entity: {1}",
                            new Object[]{CLZ_NAME, entity});
                    FaultUtil.clearAlert(entity, true, "",
                            FormatUtil.getString("am.apminsight.nodata.clear.alert.message", new Object[]{FormatUtil.getString(attribute.getDisplayName()), APMInsightServerUtil.getAPMiDisplayNames(applicationResId)}));
                }
            }
        }

    }

    /**
     * For each non-null application, aggregates the span from its last aggregated time to now into
     * the instance apdex, error and background-transaction archives. Java applications also get
     * the JVM metric, memory and GC archives. The span end is then stored as the next start. Each
     * aggregateData call catches its own exceptions, so a failing table stops neither the others
     * nor the cache update.
     */
    public static void runAppDataAggregatorTask(Map<Long, ApplicationInfo> allApplications) {
        for (Map.Entry<Long, ApplicationInfo> eachApplication : allApplications.entrySet()) {
            if (eachApplication.getValue() != null) {
                long appId = eachApplication.getValue().getApplicationId();
                Long[] timePair = getTimePair(appId);
                aggregateData(appId, APMDataTableType.INS_APDEX_DATA, "add.archived.ins.apdex.data", timePair);
                aggregateData(appId, APMDataTableType.ERRORS_RAW, "add.archived.errors.data", timePair);
                aggregateData(appId, APMDataTableType.BGT_TIME_DATA, "add.archived.bgt.data", timePair);
                boolean isJavaApp = Optional.ofNullable(APMInsightDBUtil.getApplicationInfo(appId))
                        .map(info -> info.getInstances())
                        .filter(instances -> instances.length > 0 && instances[0] != null)
                        .map(instances -> instances[0].getiType())
                        .map(iType -> iType.isJava())
                        .orElse(false);
                if (isJavaApp) {
                    aggregateData(appId, APMDataTableType.JVM_METRIC_DATA, "add.archived.jvm.metrics.data", timePair);
                    aggregateData(appId, APMDataTableType.JVM_MEMORY_METRIC_DATA, "add.archived.jvm.memory.metrics.data", timePair);
                    aggregateGCData(appId, timePair);
                }
                // The next run starts from this end time whether or not every table succeeded.
                APMInsightCacheAPI.addToCache(APMInsightCacheAPI.getCacheKeyWithId(APPDATA_LAST_AGGREGATED_TIME, appId), timePair[1]);
            }
        }
    }

    /**
     * GC data is merged in Java rather than by one SQL statement: getGCQueries builds batched
     * inserts for the current raw partition, which run outside a transaction. Exceptions are
     * logged and swallowed.
     */
    public static void aggregateGCData(long appId, Long[] timePair) {
        try {
            PartitionContext context = new PartitionContext(appId);
            context.setDataTableType(APMDataTableType.JVM_GC_DATA);
            context.setDataType(DataType.RAW);
            String tableName = DefaultPartitionHandler.getCurrentPartitionTable(APMDataTableType.JVM_GC_DATA, DataType.RAW, appId);
            List<String> queries = getGCQueries(tableName, context, timePair);
            APMInsightLogger.getLogger().log(Level.INFO, "JVM GC Aggregation Queries for appId :: "+appId+" are : "+queries);
            if (!queries.isEmpty()) {
                SQLQueryAPI.executeUpdateSQLsInNONTxn(queries, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
            }
        } catch (Exception e) {
            APMInsightLogger.getLogger().log(Level.SEVERE, "Exception while archiving JVM GC data for appId :: "+appId, e);
        }
    }

    /**
     * Adds the integer at index in a merged GC row to the value at the same index in the row
     * already stored for that key. An unparsable value in the merged row counts as 0, and a null
     * or absent existing value counts as 0: 3 and 4 give 7, and 3 with a shorter existing row
     * gives 3.
     */
    static int checkAndaddGCData(Object[] completeData, Object[] existingData, int index) {
        int value1 = AMSecurityUtil.parseInt(completeData[index].toString(), false) == null ? 0 : AMSecurityUtil.parseInt(completeData[index].toString(), false);
        int value2 = existingData.length > index && existingData[index] != null ? AMSecurityUtil.parseInt(existingData[index].toString(), false) : 0;
        return value1 + value2;
    }

    /**
     * Reads the GC rows for the span and merges each with its totals under a key built from
     * columns 3, 1 and 2. Rows that share a key have their counts summed, and the merged rows
     * become multi-row insert statements of at most 500 rows each. An empty result gives an empty
     * list, which aggregateGCData skips.
     */
    public static List<String> getGCQueries(String tableName, PartitionContext context, Long[] timePair) throws Exception {
        List<String> queriesList = new ArrayList<>();
        StringBuilder insertQueryBuilder = new StringBuilder();

        String selectQuery = insightDataArchival.constructSelectQuery(context.clone(), timePair);
        List<Object[]> gcResult = SQLQueryAPI.getAsListOfArray(selectQuery, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
        if (gcResult != null && gcResult.size() > 0) {
            // Totals are keyed like the rows below; a row without totals is merged with {0, 0}.
            Map<String, Object[]> gcTotalData = insightDataArchival.getGCTotalData(context.clone(), timePair);
            String queryName = "add.gc.data";
            Map<String,Object[]> gcDataMap = new HashMap<>();
            Object[] newData = new Object[5];
            for (Object[] eachRow : gcResult) {
                // Rows with equal values in columns 3, 1 and 2 collapse into one entry.
                String key = eachRow[3] + "_" + eachRow[1] + "_" + eachRow[2];
                Object[] completeData = Utils.mergeArrays(eachRow, gcTotalData.containsKey(key) ? gcTotalData.get(key) : new Object[]{0,0} );
                // For a repeated key, a fresh row is built from the current row's columns 1-3,
                // with indexes 4-7 summed against the stored row. The first occurrence is stored
                // as the merged row, with column 0 overwritten by column 1.
                if (gcDataMap.containsKey(key)) {
                    Object[] existingData = gcDataMap.get(key);
                    newData = new Object[(completeData.length > 50) ? 50 : completeData.length];
                    newData[0] = eachRow[1];
                    newData[1] = eachRow[1];
                    newData[2] = eachRow[2];
                    newData[3] = eachRow[3];

                    newData[4] = checkAndaddGCData(completeData, existingData, 4);
                    newData[5] = checkAndaddGCData(completeData, existingData, 5);

                    newData[6] = checkAndaddGCData(completeData, existingData, 6);
                    newData[7] = checkAndaddGCData(completeData, existingData, 7);
                    gcDataMap.put(key, newData);
                } else {
                    completeData[0] = completeData[1];
                    gcDataMap.put(key, completeData);
                }
            }
            // The first row of a batch uses "add.gc.data" with the table name prepended; later
            // rows use "add.gc.data.valuesonly" and are joined with ", ". Example: 1200 merged
            // rows give three statements of 500, 500 and 200 rows.
            int count = 0;
            for(Map.Entry<String,Object[]> entry: gcDataMap.entrySet()) {
                Object[] eachRow = entry.getValue();
                // Flushes the full batch and resets the query name, so the next row starts a new
                // statement with the table prefix.
                if (count >= 500) {
                    queriesList.add(insertQueryBuilder.toString());
                    insertQueryBuilder.setLength(0);
                    queryName = "add.gc.data";
                    count = 0;
                }
                if (insertQueryBuilder.length() == 0) {
                    insertQueryBuilder.append(SQLQueryAPI.getSQLString(queryName, Utils.mergeArrays(new Object[]{tableName}, eachRow)));
                    queryName = new StringBuilder(queryName).append(".valuesonly").toString();
                    count++;
                    continue;
                }
                insertQueryBuilder.append(", ").append(SQLQueryAPI.getSQLString(queryName, eachRow));
                count++;
            }
            // Adds the last partial batch; it is skipped only when no row was appended.
            if (insertQueryBuilder.length() > 0) {

                queriesList.add(insertQueryBuilder.toString());
            }
        }
        return queriesList;
    }

    /**
     * Builds a select over the raw table for the span and wraps it in the insert named by
     * queryKey, targeting the application's current partition table. Any exception is logged at
     * INFO with the table type and swallowed.
     */
    private static void aggregateData(long appId, APMDataTableType dataTableType, String queryKey,Long[] timePair) {
        try{
            PartitionContext context = new PartitionContext(appId);
            context.setDataTableType(dataTableType);
            context.setDataType(DataType.RAW);
            String queryForTable = constructAggregatorQuery(context, timePair);
            APMInsightLogger.getLogger().log(Level.INFO, " ScheduledAttributeUpdater : Aggregation Query for appId: [{0}] : Datatable Type [{1}] is [{2}]",new Object[] {appId,dataTableType,queryForTable});
            String tableName = DefaultPartitionHandler.getCurrentPartitionTable(context.getDataTableType(), context.getDataType(), context.getApplicationId());
            String query = SQLQueryAPI.getSQLString(queryKey, new Object[]{tableName, queryForTable});
            SQLQueryAPI.executeUpdate(query, SQLQueryAPI.getQueryEnvironment().getRawDataDBAdapter());
        } catch (Exception ex){
            APMInsightLogger.getLogger().log(Level.INFO, " ScheduledAttributeUpdater : Exception in aggregating data for appId: [{0}] : Datatable Type [{1}] , {2}",new Object[] {appId,dataTableType,ex});
        }
    }

    /**
     * Span for aggregation, running from the cached last aggregated time to now. When the cached
     * value reads as -1, the start is five minutes back instead: with now at 1000000, the span is
     * 700000 to 1000000. A stored 1000000 read at 1300000 gives 1000000 to 1300000. The calendar
     * round trip leaves the values unchanged.
     */
    private static Long[] getTimePair(Long applicationId) {
        long currentTime = System.currentTimeMillis();
        Long[] timePair = new Long[2];
        Calendar cal = new GregorianCalendar();
        long lastDCTime = StringUtils.getAsLong(APMInsightCacheAPI.getSimpleValue(APMInsightCacheAPI.getCacheKeyWithId(APPDATA_LAST_AGGREGATED_TIME, applicationId)));
        if (lastDCTime == -1) {
            cal.setTimeInMillis(currentTime - TimeUnit.MINUTES.toMillis(5));
        } else {
            cal.setTimeInMillis(lastDCTime);
        }
        timePair[0] = cal.getTimeInMillis();
        cal.setTimeInMillis(currentTime);
        timePair[1] = cal.getTimeInMillis();
        return timePair;
    }

    /**
     * Picks the named aggregation query for the context's table and database and fills its
     * parameters. The name is "aggregate." plus the table abbreviation with underscores turned
     * into dots, then ".data.pgsql" on PostgreSQL or ".data.mssql" otherwise; an abbreviation
     * "a_b" gives "aggregate.a.b.data.pgsql". Error and background-transaction tables also take
     * the application id as their first parameter.
     */
    private static String constructAggregatorQuery(PartitionContext context, Long[] timePair) throws Exception {

        String queryName;
        String dateformat = "minute";
        // Callers set RAW, so this keeps RAW; only a DAILY context would move to HOURLY.
        context.setDataType(context.getDataType().equals(DataType.DAILY) ? DataType.HOURLY : DataType.RAW);
        Object[] queryParams;
        if (!context.getDataTableType().equals(APMDataTableType.ERRORS_RAW) && !context.getDataTableType().equals(APMDataTableType.BGT_TIME_DATA)) {

            if( DBQueryUtil.isPgsql()) {
                // PostgreSQL queries receive the "minute" date format twice, around the table
                // placeholder and the window bounds.
                queryName = "aggregate." + context.getDataTableType().getAbbr().replace("_", ".") + ".data.pgsql";
                queryParams = new Object[]{
                        dateformat,         // Placeholder for DATE_FORMAT
                        null,                // Placeholder for TABLENAME
                        timePair[0],        // Placeholder for current timePair[0]
                        timePair[1],        // Placeholder for current timePair[1]
                        dateformat          //   DATE_FORMAT
                };
            }else {
                 // Non-PostgreSQL queries bucket by attributeScheduledUpdateInterval in
                 // milliseconds, 60000 by default, which fills four slots.
                 long timeGap = attributeScheduledUpdateInterval;

                queryName = "aggregate." + context.getDataTableType().getAbbr().replace("_", ".") + ".data.mssql";
                queryParams = new Object[]{
                        timeGap,    // Placeholder for EPOCH_MS
                        timeGap,    // Placeholder for EPOCH_MS
                        null,       // Placeholder for TABLENAME
                        timePair[0], // Placeholder for current timePair[0]
                        timePair[1],  // Placeholder for current timePair[1]
                         timeGap,    // Placeholder for EPOCH_MS
                         timeGap    // Placeholder for EPOCH_MS
                };
            }
        } else {
            if (DBQueryUtil.isPgsql()) {

                queryName = "aggregate." + context.getDataTableType().getAbbr().replace("_", ".") + ".data.pgsql";

                queryParams = new Object[]{
                        context.getApplicationId(),
                        dateformat,                 // ${DATE_FORMAT}
                        null,                       // Placeholder for ${TABLENAME}
                        timePair[0],                // Placeholder for startTime
                        timePair[1],                // Placeholder for endTime
                        dateformat                  // ${DATE_FORMAT}
                };

            } else {

                long timeGap = attributeScheduledUpdateInterval;

                queryName = "aggregate." + context.getDataTableType().getAbbr().replace("_", ".") + ".data.mssql";

                queryParams = new Object[]{
                        context.getApplicationId(),
                        timeGap,    // Placeholder for EPOCH_MS
                        timeGap,    // Placeholder for EPOCH_MS
                        null,       // Placeholder for TABLENAME
                        timePair[0], // Placeholder for startTime
                        timePair[1],  // Placeholder for endTime
                        timeGap,    // Placeholder for EPOCH_MS
                        timeGap    // Placeholder for EPOCH_MS
                };
            }
        }
        // Built from the context and span; every branch passes 1 as the table-name index.
        APMInsightQueryConstructor qC = new APMInsightQueryConstructor(context, timePair);
        return qC.constructQuery(queryName, context, queryParams, 1);

    }

    /**
     * Returns defaultValue for null or unparsable input; the value is not trimmed, so " 80" also
     * falls back to the default.
     */
    private static Integer parseIntegerOrDefault(String value, Integer defaultValue) {
        try {
            return value != null ? Integer.valueOf(value) : defaultValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
