/*
 * Collects Azure Logic App history from the Azure management REST API and renders it as
 * pipe-delimited text tables, each wrapped in start and end marker lines. The constructor reads
 * monitor settings from the given properties. fetchLogicAppTabularData then checks which history
 * components are enabled with polling intervals in range, and reports out-of-range ones through
 * the shared errorMessages set. For Standard apps it first lists workflows, tabulating enabled
 * unhealthy ones and keeping the names of every other enabled one; those names drive the
 * per-workflow trigger and run history queries that follow, while Consumption apps query the
 * single workflow named by the resource. Every REST call goes through fetchApiResponse, which
 * follows nextLink pages up to a record cap, and failures are logged and swallowed at each level,
 * so partial or empty tables are returned rather than exceptions.
 */
package com.me.apm.microsoftazure.logicapps.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.PathNotFoundException;
import com.me.apm.microsoftazure.resources.constants.AzureLogicAppConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Keeps the monitor's Azure coordinates and settings in fields filled by setMonitorProps, and
 * per-collection flags filled by isDCCEnabledAndWithinLimits, which the fetch methods read instead
 * of taking them as parameters.
 */
public class AzureLogicAppDataCollector {   
        /**
         * Default host; setMonitorProps replaces it with the host for the account type, and
         * fetchApiResponse sends every request path to this host.
         */
        private String azureManagementAPIHost = "management.azure.com";
        /**
         * "N.D" stays here if setMonitorProps fails before reading the resource ID; it is the same
         * placeholder getValue returns for missing JSON fields.
         */
        private String resourceName = "N.D";    
        /**
         * Proxy settings keyed by API host, filled in setMonitorProps and passed to every
         * CloudUtility.getResponse call.
         */
        private HashMap<String, Properties> proxyChecks = new HashMap<>();
        /**
         * Monitor poll interval in minutes; fetchHistoryData uses it as the look-back window when
         * no component-specific interval is set.
         */
        private long monitorPollInterval;
        private String monitorDisplayName;
        /**
         * Stays -1 until setMonitorProps parses it from the properties; it appears in every log
         * line and keys the polling-interval lookups.
         */
        private long resourceID = -1;
        private long providerID = -1;
        private String subscriptionID = null;
        private String resourceGroupName = null;
        private Properties props = null;
        private Properties accessToken = null;
        private boolean isOAuthMode = false;
        /**
         * Caller-owned set; isDCCEnabledAndWithinLimits adds a message to it when a history
         * component's interval is outside the allowed range.
         */
        private Set<String> errorMessages = null;
        /**
         * Names of enabled workflows that are not Unhealthy, appended by fetchWorkflowHistory and
         * iterated by fetchHistoryData. Workflow history must therefore be fetched first for
         * Standard apps to get any trigger or run rows. setMonitorProps assigns a fresh list here.
         */
        private List<String> workflowNames = Collections.synchronizedList(new ArrayList<>());
        private String monitorType = null;
        private boolean customDccAllowed = false;
        /**
         * Cap on history records per query across all pages; it is 250 until
         * fetchLogicAppTabularData overwrites it from global configuration.
         */
        private long fetchApiRecordsLimit = 250;
        /**
         * True only when monitorType equals "AzureLogicAppStandard" exactly; any other type is
         * handled as Consumption.
         */
        private boolean isStandard ; //Check the Monitor type either Logic App Standard or Consumption
        /**
         * Both flags start false and are set only in isDCCEnabledAndWithinLimits, where they
         * decide which history tables are built.
         */
        private boolean isTriggerHistoryEnabled = false;
        private boolean isRunHistoryEnabled = false;
    
        /**
         * Stores the inputs and then calls setMonitorProps. That call must come last because it
         * reads props, monitorType and isOAuthMode and, in OAuth mode, overwrites the providerID
         * just stored.
         */
        public AzureLogicAppDataCollector(Properties props, Properties accessToken, boolean isOAuthMode, long providerID, Set<String> errorMessages, String monitorType) {
            this.providerID = providerID;
            this.props = props;
            this.isOAuthMode = isOAuthMode;
            this.accessToken = accessToken;
            this.errorMessages = errorMessages;
            this.monitorType = monitorType;
            this.setMonitorProps();
        }
        
        /**
         * Fetches and formats the logic app's tabular data (workflow, trigger and run history).
         *
         * @return A string containing the formatted tables.
         */
    
        public String fetchLogicAppTabularData() {
            StringBuilder toReturn = new StringBuilder();
            try {
                // One apiProps object is built per collection and reused for every request below,
                // with the retry setting from the monitor properties added under urlRetry.
                Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode,accessToken,true,true) ;
                apiProps.put("urlRetry",AzureResourcesUtil.checkIfRetryEnabled(props));
                // When neither history component is enabled and in range, nothing is fetched at
                // all, not even the workflow table, and an empty string is returned.
                if(isDCCEnabledAndWithinLimits()){
                    // A non-numeric config value makes parseLong throw before anything is
                    // appended, so the catch below returns an empty string.
                    this.fetchApiRecordsLimit = Long.parseLong(DBUtil.getGlobalConfigValue("am.azure.logic.app.history.fetch.records.limit")); 
                    // Workflow history runs first because it fills workflowNames, which the
                    // Standard trigger and run queries iterate; Consumption apps skip it and have
                    // no workflow table.
                    if(isStandard){
                        toReturn.append(fetchWorkflowHistory(apiProps));
                    }
                    if(isTriggerHistoryEnabled){
                        toReturn.append(fetchHistoryData(apiProps, true)) ;
                    }
                    if(isRunHistoryEnabled){
                        toReturn.append(fetchHistoryData(apiProps, false)) ;
                    }
                } 
            } catch (Exception e) {
                // The called methods catch their own errors and return whole tables, so anything
                // caught here leaves already-appended tables intact and later ones absent.
                e.printStackTrace();    
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"fetchLogicAppTabularData()::Error fetching tabular data::Error - " + e.getMessage());
            }
            return toReturn.toString();
        }

        /**
         * Trigger and Run history are fetched only if their data collection components are enabled
         * and their polling intervals are within the allowed DCC limits (or custom DCC is allowed).
         * @return true if its enabled and within the valid DCC limit
         */
        private Boolean isDCCEnabledAndWithinLimits(){
            // A component counts as configured when CloudUtility reports it enabled for this
            // resource and monitor type; its interval is checked only then.
            boolean isTriggerHistoryConfigured = CloudUtility.isDcComponentEnabled(props, "TriggerHistory",resourceID,monitorType);
            boolean isRunHistoryConfigured = CloudUtility.isDcComponentEnabled(props, "RunHistory",resourceID,monitorType);
            
            if(!isTriggerHistoryConfigured && !isRunHistoryConfigured){
                return false;
            } 
            // Read on every call; when true, any interval passes the range check below.
            customDccAllowed = DBUtil.getGlobalConfigValueasBoolean("am.azure.logic.app.history.custom.dcc.allowed");
            boolean isTriggerIntervalOutsideLimits = false , isRunIntervalOutsideLimits = false;

            if (isTriggerHistoryConfigured) {
                // With custom DCC not allowed, an interval of 30 leaves trigger history off and
                // marks it out of range, while 60 and 1440 are both accepted since the bounds are
                // inclusive. The value is later used as minutes in getStartTimeFromDuration.
                long dccPollingInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceID), "TriggerHistory");
                this.isTriggerHistoryEnabled = (dccPollingInterval >= 60 && dccPollingInterval <= 1440) || customDccAllowed;
                isTriggerIntervalOutsideLimits = !isTriggerHistoryEnabled;
            }

            if (isRunHistoryConfigured) {
                long dccPollingInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceID), "RunHistory");
                this.isRunHistoryEnabled = (dccPollingInterval >= 60 && dccPollingInterval <= 1440) || customDccAllowed;
                isRunIntervalOutsideLimits = !isRunHistoryEnabled;
            }


            // Picks the label for the message: both tables, trigger only, or run only. For
            // example, trigger at 30 and run at 120 name only trigger history, and the method
            // still returns true because run history is enabled.
            if (isTriggerIntervalOutsideLimits || isRunIntervalOutsideLimits) {
                String stoppedTables = isTriggerIntervalOutsideLimits && isRunIntervalOutsideLimits
                    ? FormatUtil.getString("am.azure.logic.apps.trigger.and.run.history")
                    : isTriggerIntervalOutsideLimits 
                        ? FormatUtil.getString("am.azure.logic.app.trigger.history")
                        : FormatUtil.getString("am.azure.logic.app.run.history");
        
            this.errorMessages.add(FormatUtil.getString("am.azure.logic.apps.history.beyond.limit.error.msg",new String[]{stoppedTables,monitorType}));
            }
            
            // True when at least one component is both configured and passes the interval check.
            return this.isTriggerHistoryEnabled || this.isRunHistoryEnabled;
        }

        /**
         * Fetches the workflows of the app, formats the enabled unhealthy ones and
         * collects the names of the enabled healthy ones for history collection.
         *
         * @param apiProps Properties containing API configuration.
         * @return A string containing formatted workflow history details.
         */

        private String fetchWorkflowHistory(Properties apiProps) {
            StringBuilder workflowHistoryData = new StringBuilder();
    
            // The table opens with a marker line and a header whose columns, like every row, end
            // with a trailing pipe.
            workflowHistoryData.append("<--table WorkflowHistory starts-->\n");
            workflowHistoryData.append("WorkflowName|WorkflowKind|WorkflowState|WorkflowHealthState|\n");
    
            try {
                // Lists workflows under the Microsoft.Web site of a Standard app, capped at 1000
                // entries across pages.
                String workflowHistoryURI = String.format("/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Web/sites/%s/workflows?api-version=2024-04-01",
                        subscriptionID, resourceGroupName, resourceName);
               
                List<Map<String, Object>> workflows = fetchApiResponse(workflowHistoryURI, apiProps, 1000);
                for (Map<String, Object> workflow : workflows) {
                    // Each workflow has its own try, so one malformed entry is logged and skipped
                    // without losing the rest.
                    try {
                        String workflowHealthState = this.getValue(workflow, "$.properties.health.state");
                        String workflowState = getValue(workflow, "$.properties.flowState");
                        // Workflows that are not Enabled are dropped entirely. Enabled Unhealthy
                        // ones get a row here, and enabled ones in any other health state,
                        // including a missing one read as "N.D", are kept for history collection
                        // instead.
                        if("Enabled".equalsIgnoreCase(workflowState)){
                            if ("Unhealthy".equalsIgnoreCase(workflowHealthState)) {
                                workflowHistoryData.append(formatWorkflowHistory(workflow));
                                
                            }
                            else{
                                String workflowName = this.getValue(workflow, "$.name");
                                // Keeps the text after the last slash, so "app1/orders" becomes
                                // "orders". With no slash, lastIndexOf gives -1 and the whole name
                                // is kept, so a missing name stays "N.D" and is rejected below.
                                workflowName = workflowName.substring(workflowName.lastIndexOf("/") + 1);
                                if(StringUtils.isNotBlank(workflowName) && !"N.D".equals(workflowName)){
                                    this.workflowNames.add(workflowName);
                                }
                            }
                        } 
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"fetchWorkflowHistory()::Error fetching workflow data::Error - " + e.getMessage());
                    }
                }
    
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"fetchWorkflowHistory()::Error fetching workflow history data::Error - " + e.getMessage());
            }
    
            // The end marker is appended even after a failure, so the table is always closed.
            workflowHistoryData.append("<--table WorkflowHistory ends-->\n");
            return workflowHistoryData.toString();
        }

        /**
         * Extracts and formats workflow history details.
         *
         * @param workflow Map containing workflow details.
         * @return A formatted string with workflow details.
         */

        private String formatWorkflowHistory(Map<String, Object> workflow) {
            try {
                String workflowName = getValue(workflow, "$.name");
                // Same last-segment trimming as in fetchWorkflowHistory; a blank result yields
                // null instead of a row.
                workflowName = workflowName.substring(workflowName.lastIndexOf("/") + 1);
                if(!StringUtils.isNotBlank(workflowName)){
                    return null;
                }
                String workflowKind = getValue(workflow, "$.kind");
                String workflowState = getValue(workflow, "$.properties.flowState");
                String workflowHealthState = getValue(workflow,"$.properties.health.state");
                // Row columns follow the header order (name, kind, state, health), each "N.D" when
                // absent.
                return String.join("|",workflowName,workflowKind,workflowState,workflowHealthState) + "|\n";
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppStandardDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"formatWorkflowHistory()::Error formatting workflow history::Error - " + e.getMessage());
                return null;
            }
        }

        /**
         * Fetches trigger and run history data from the API.
         *
         * @param apiProps Properties containing API configuration.
         * @param isTriggerHistory Determines whether to fetch trigger history (`true`) or run history (`false`).
         * @return A formatted string containing history records.
         */

        private String fetchHistoryData(Properties apiProps, boolean isTriggerHistory) {
            StringBuilder historyData = new StringBuilder();
            // Standard tables carry an extra trailing workflow-name column because histories are
            // gathered per workflow; Consumption rows have one fewer column.
            String tableStart = isTriggerHistory ? "<--table TriggerHistory starts-->\n" : "<--table RunHistory starts-->\n";
            String tableHeader = isStandard
                ? (isTriggerHistory
                    ? "TriggerHistoryIdentifier|TriggerHistoryStatus|TriggerHistoryStartTime|TriggerHistoryEndTime|TriggerHistoryDuration|TriggerHistoryFired|TriggerHistoryRunIdentifier|TriggerHistoryName|TriggerHistoryWorkFlowName|\n"
                    : "RunHistoryIdentifier|RunHistoryStatus|RunHistoryStartTime|RunHistoryEndTime|RunHistoryDuration|RunHistoryTriggerIdentifier|RunHistoryTriggerName|RunHistoryWorkFlowName|\n")
                : (isTriggerHistory
                    ? "TriggerHistoryIdentifier|TriggerHistoryStatus|TriggerHistoryStartTime|TriggerHistoryEndTime|TriggerHistoryDuration|TriggerHistoryFired|TriggerHistoryRunIdentifier|TriggerHistoryName|\n"
                    : "RunHistoryIdentifier|RunHistoryStatus|RunHistoryStartTime|RunHistoryEndTime|RunHistoryDuration|RunHistoryTriggerIdentifier|RunHistoryTriggerName|\n");

            historyData.append(tableStart).append(tableHeader);

            try {
                // Component-specific interval in minutes; 0 falls back to the monitor poll
                // interval, which is 5 when pollintervalinmin was not numeric.
                long dccPollingInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(this.resourceID), isTriggerHistory ? "TriggerHistory" : "RunHistory");
                if(dccPollingInterval == 0){
                    dccPollingInterval = monitorPollInterval;
                }
                List<String> statuses = fetchValidStatuses(isTriggerHistory);
                // For Standard apps each workflow is queried once per status, so 3 workflows and 2
                // statuses make 6 trigger-list or run queries. Consumption apps pass a null
                // workflow name because their URIs use the resource name.
                if (isStandard) {
                    for (String workflowName : workflowNames) {
                        for (String status : statuses) {
                            if (isTriggerHistory) {
                                fetchAndStoreTriggerHistory(apiProps, historyData, workflowName, status, dccPollingInterval);
                            } else {
                                fetchAndStoreRunHistory(apiProps, historyData, workflowName, status, dccPollingInterval);
                            }
                        }
                    }
                } else {
                    for (String status : statuses) {
                        if (isTriggerHistory) {
                            fetchAndStoreTriggerHistory(apiProps, historyData, null, status, dccPollingInterval);
                        } else {
                            fetchAndStoreRunHistory(apiProps, historyData, null, status, dccPollingInterval);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug(
                        "Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +
                        "fetchHistoryData()::Error fetching history data::Error - " + e.getMessage());
            }

            // The closing marker is appended even when collection failed, so an empty table still
            // has both markers.
            historyData.append(isTriggerHistory ? "<--table TriggerHistory ends-->\n" : "<--table RunHistory ends-->\n");

            return historyData.toString();
        }

        /**
         * Fetches and appends trigger history data for a given workflow and status.
         *
         * @param apiProps            Properties containing API authentication and configuration details.
         * @param triggerHistoryData  StringBuilder to accumulate trigger history data.
         * @param workflowName        Name of the workflow.
         * @param status              Status of the trigger history (e.g., "Failed", "Succeeded").
         * @param dccPollingInterval  Polling interval for differential data collection.
         */

        private void fetchAndStoreTriggerHistory(Properties apiProps, StringBuilder triggerHistoryData, String workflowName, String status, long dccPollingInterval) {
            try {
                // Standard triggers come from the site's workflow runtime management API for the
                // named workflow; Consumption triggers come from the Microsoft.Logic workflow
                // itself.
                String triggerListURI = isStandard
                    ? String.format("/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Web/sites/%s/hostruntime/runtime/webhooks/workflow/api/management/workflows/%s/triggers?api-version=2024-04-01",
                            subscriptionID, resourceGroupName, resourceName, workflowName)
                    : String.format("/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Logic/workflows/%s/triggers?api-version=2016-06-01",
                            subscriptionID, resourceGroupName, resourceName);

                // At most 10 triggers are read per workflow, across all pages.
                List<Map<String, Object>> triggers = fetchApiResponse(triggerListURI, apiProps,10);
                for (Map<String, Object> trigger : triggers) {
                    // Per-trigger try, so a failing trigger's histories are skipped while the
                    // remaining triggers are still processed.
                    try {
                        String triggerName = getValue(trigger, "$.name");
                        // The query keeps only histories with the given status that started within
                        // the last polling interval, newest first, 250 per page;
                        // fetchApiRecordsLimit then caps the total across pages.
                        String triggerHistoryURI = isStandard
                            ? String.format("/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Web/sites/%s/hostruntime/runtime/webhooks/workflow/api/management/workflows/%s/triggers/%s/histories?api-version=2024-04-01&$filter=status eq '%s' and startTime ge %s &$orderby=startTime desc&$top=250",
                                    subscriptionID, resourceGroupName, resourceName, workflowName, triggerName, status,getStartTimeFromDuration(dccPollingInterval))
                            : String.format("/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Logic/workflows/%s/triggers/%s/histories?api-version=2016-06-01&$filter=status eq '%s' and startTime ge %s &$orderby=startTime desc&$top=250", 
                                subscriptionID,resourceGroupName, resourceName,triggerName, status, getStartTimeFromDuration(dccPollingInterval));

                        List<Map<String, Object>> triggerHistoryList = fetchApiResponse(triggerHistoryURI, apiProps, this.fetchApiRecordsLimit);
                        for (Map<String, Object> obj : triggerHistoryList) {
                            String triggerHistory = formatTriggerHistory(obj, triggerName, workflowName, isStandard);
                            // Rows that failed formatting come back null and are left out.
                            if (triggerHistory != null) {
                                triggerHistoryData.append(triggerHistory);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"fetchAndStoreTriggerHistory()::Error fetching trigger history data::Error - " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"fetchAndStoreTriggerHistory()::Error fetching trigger list data::Error - " + e.getMessage());
            }
        }

        /**
         * Fetches and appends run history data for a given workflow and status.
         *
         * @param apiProps            Properties containing API authentication and configuration details.
         * @param runHistoryData      StringBuilder to accumulate run history data.
         * @param workflowName        Name of the workflow.
         * @param status              Status of the run history (e.g., "Failed", "Succeeded").
         * @param dccPollingInterval  Polling interval for differential data collection.
         */
        private void fetchAndStoreRunHistory(Properties apiProps, StringBuilder runHistoryData, String workflowName, String status, long dccPollingInterval) {
            try {
                
                // Run queries are made per workflow and status without listing triggers first.
                // They use the same status, start-time, ordering and page-size filters as the
                // trigger histories.
                String runHistoryURI = isStandard
                    ? String.format("/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Web/sites/%s/hostruntime/runtime/webhooks/workflow/api/management/workflows/%s/runs?api-version=2024-04-01&$filter=status eq '%s' and startTime ge %s &$orderby=startTime desc&$top=250",
                            subscriptionID, resourceGroupName, resourceName, workflowName, status,getStartTimeFromDuration(dccPollingInterval) )
                    : String.format("/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Logic/workflows/%s/runs?api-version=2016-06-01&$filter=status eq '%s' and startTime ge %s &$orderby=startTime desc&$top=250", subscriptionID,resourceGroupName, resourceName, status,getStartTimeFromDuration(dccPollingInterval));

                List<Map<String, Object>> runHistoryList = fetchApiResponse(runHistoryURI, apiProps, this.fetchApiRecordsLimit);
                for (Map<String, Object> obj : runHistoryList) {
                    String runHistory = formatRunHistory(obj, workflowName);
                    if (runHistory != null) {
                        runHistoryData.append(runHistory);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"fetchAndStoreRunHistory()::Error fetching run history data::Error - " + e.getMessage());
            }
        }

        /**
         * Extracts and formats trigger history details.
         *
         * @param obj              Map containing trigger history details.
         * @param triggerName      Name of the trigger.
         * @param workflowName     Name of the associated workflow.
         * @param isStandard       Whether the monitor is a Logic App Standard.
         *
         * @return Formatted trigger history string.
         */

        private String formatTriggerHistory(Map<String, Object> obj, String triggerName, String workflowName, boolean isStandard) {
            try {
                String triggerHistoryIdentifier = getValue(obj, "$.name");
                String startTime = getValue(obj, "$.properties.startTime");
                String endTime = getValue(obj, "$.properties.endTime");
                // Start and end show as "N.D" when missing or blank, or when conversion to local
                // time yields null; otherwise the converted value's string form is used.
                String triggerHistoryStartTime = StringUtils.isNotBlank(startTime) && !startTime.equals("N.D") ? (CloudUtility.convertZuluToLocalDate(startTime) != null ? CloudUtility.convertZuluToLocalDate(startTime).toString() : "N.D") : "N.D";
                String triggerHistoryEndTime = StringUtils.isNotBlank(endTime) && !endTime.equals("N.D") ? (CloudUtility.convertZuluToLocalDate(endTime) != null ? CloudUtility.convertZuluToLocalDate(endTime).toString() : "N.D") : "N.D";
                String triggerHistoryStatus = getValue(obj, "$.properties.status");
                // Duration is computed from the raw Zulu strings, not from the converted local
                // times.
                String triggerHistoryDuration = String.valueOf(CloudUtility.calculateDifferenceInSecondsForZuluDate(startTime, endTime));
                // getValue turns a boolean true into "true"; false, missing or any other value
                // shows as No.
                String triggerHistoryFired = "true".equalsIgnoreCase(getValue(obj, "$.properties.fired")) ? "Yes" : "No"; 
                // Standard histories carry the run reference as an id path, Consumption ones as a
                // run name. The parameter isStandard shadows the field and is passed the field's
                // value.
                String triggerHistoryRunIdentifier = isStandard ? getValue(obj, "$.properties.run.id") : getValue(obj, "$.properties.run.name");

                if(isStandard){
                    // Reduces the run id path to its last segment; a missing id stays "N.D" since
                    // it has no slash.
                    triggerHistoryRunIdentifier = triggerHistoryRunIdentifier.substring(triggerHistoryRunIdentifier.lastIndexOf("/") + 1);
                    return String.join("|", triggerHistoryIdentifier,triggerHistoryStatus,triggerHistoryStartTime,triggerHistoryEndTime,triggerHistoryDuration,triggerHistoryFired,triggerHistoryRunIdentifier,triggerName,workflowName) + "|\n";
                }
                else{
                    return String.join("|", triggerHistoryIdentifier,triggerHistoryStatus,triggerHistoryStartTime,triggerHistoryEndTime,triggerHistoryDuration,triggerHistoryFired,triggerHistoryRunIdentifier,triggerName) + "|\n";
                }

            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"formatTriggerHistory()::Error formatting trigger history data::Error - " + e.getMessage());
                return null;
            }
        }

        /**
         * Extracts and formats run history details.
         *
         * @param obj              Map containing run history details.
         * @param workflowName     Name of the associated workflow.
         *
         * @return Formatted run history string.
         */

        private String formatRunHistory(Map<String, Object> obj, String workflowName) {
            try {
                String runHistoryIdentifier = getValue(obj, "$.name");
                String startTime = getValue(obj, "$.properties.startTime");
                String endTime =  getValue(obj, "$.properties.endTime");
                String runHistoryStartTime = StringUtils.isNotBlank(startTime) && !startTime.equals("N.D") ? (CloudUtility.convertZuluToLocalDate(startTime) != null ? CloudUtility.convertZuluToLocalDate(startTime).toString() : "N.D") : "N.D";
                String runHistoryEndTime =  StringUtils.isNotBlank(endTime) && !endTime.equals("N.D") ? (CloudUtility.convertZuluToLocalDate(endTime) != null ? CloudUtility.convertZuluToLocalDate(endTime).toString() : "N.D") : "N.D";
                String runHistoryStatus = getValue(obj, "$.properties.status");
                // Duration comes from the raw start and end strings, as for trigger rows.
                String runHistoryDuration = String.valueOf(CloudUtility.calculateDifferenceInSecondsForZuluDate(startTime, endTime));
                String runHistoryTriggerName = getValue(obj, "$.properties.trigger.name");
                // Trigger name and origin history name are read from the run's trigger section,
                // each "N.D" when absent.
                String runHistoryTriggerIdentifier = getValue(obj, "$.properties.trigger.originHistoryName");
                // Uses the field isStandard, so the column count matches the header chosen in
                // fetchHistoryData.
                if(isStandard){
                    return String.join("|", runHistoryIdentifier,runHistoryStatus,runHistoryStartTime,runHistoryEndTime,runHistoryDuration,runHistoryTriggerIdentifier,runHistoryTriggerName,workflowName) + "|\n";
                }
                else{
                    return String.join("|", runHistoryIdentifier,runHistoryStatus,runHistoryStartTime,runHistoryEndTime,runHistoryDuration,runHistoryTriggerIdentifier,runHistoryTriggerName) + "|\n";
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"formatRunHistory()::Error formatting run history data::Error - " + e.getMessage());
                return null;
            }
        }

        /**
         * Extracts a value from a JSON-like structure using a JSONPath expression.
         *
         * @param map      The data map containing the JSON-like structure.
         * @param jsonPath The JSONPath expression used to extract the desired value.
         * @return         The extracted value as a String, or "N.D" if not found.
         */

        private String getValue(Map<String, Object> map, String jsonPath) {
            try {
                // JsonPath reads the already parsed map directly. A null result and any failure,
                // including a path that does not exist, both give "N.D". Non-string values such as
                // numbers or booleans come back through toString.
                Object result = JsonPath.read(map, jsonPath);
                return result != null ? result.toString() : "N.D";
            } catch (Exception e) {
                return "N.D";
            }
        }

        /**
         * Retrieves valid statuses for trigger or run history based on configuration settings.
         *
         * @param isTriggerHistory Indicates whether the statuses are for trigger history (`true`) or run history (`false`).
         * @return A list of valid status strings.
         */

        private List<String> fetchValidStatuses(boolean isTriggerHistory) {
            try {
                String statusConfigKey = null;
                // Configuration keys differ per app kind and per history type, giving four
                // separate status lists.
                if(isStandard){
                    statusConfigKey = isTriggerHistory
                    ? "am.azure.logic.app.std.trigger.history.statuses"
                    : "am.azure.logic.app.std.run.history.statuses";
                }
                else{
                    statusConfigKey = isTriggerHistory
                    ? "am.azure.logic.app.con.trigger.history.statuses"
                    : "am.azure.logic.app.con.run.history.statuses";
                }
        
                String statusesFromDB = DBUtil.getGlobalConfigValue(statusConfigKey);
                // A blank value, or exactly "Failed" in any case, short-circuits to a single
                // Failed query.
                if (StringUtils.isBlank(statusesFromDB) || "Failed".equalsIgnoreCase(statusesFromDB)) {
                    return Collections.singletonList("Failed");
                }
                Set<String> allowedStatuses = new HashSet<>(AzureLogicAppConstants.ALLOWED_STATUSES);
                
                // Splits on commas, trims, and keeps entries matching an allowed status
                // case-insensitively, with the configured spelling preserved. For example, "
                // Succeeded , Bogus" gives ["Succeeded"] if Succeeded is in ALLOWED_STATUSES and
                // Bogus is not.
                List<String> statusList = Arrays.stream(statusesFromDB.split(","))
                        .map(String::trim)
                        .filter(status -> allowedStatuses.stream().anyMatch(allowed -> allowed.equalsIgnoreCase(status))) 
                        .collect(Collectors.toList());
        
                // If nothing survives the filter, Failed is queried; with the error path also
                // returning Failed, every call yields at least one status. Duplicates in the
                // configuration are kept.
                return statusList.isEmpty() ? Collections.singletonList("Failed") : statusList;
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"fetchValidStatuses()::Error fetching filtered statuses::Error - " + e.getMessage());
                return Collections.singletonList("Failed");
            }
        }
    
        /**
         * Calculates the start time of a given duration ago i.e the last DCC polled interval.
         *
         * @param dccPollingInterval Duration in minutes to subtract from the current time.
         * @return A formatted start time string in ISO-8601 format,compatible with Azure APIs, or null if an error occurs.
         */

        private String getStartTimeFromDuration(long dccPollingInterval) {
            try {
                // The interval is taken as minutes. With 60, a call at 10:00 UTC returns the
                // instant for 09:00 UTC of that day in ISO-8601 form ending in Z, which the
                // history filters compare against startTime.
                Duration duration = Duration.ofMinutes(dccPollingInterval);
                Instant startTime = Instant.now().minus(duration);
                return startTime.toString();
            } catch (Exception e) {
                // An interval too large for Duration or Instant makes these calls throw, and null
                // is returned.
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"getStartTimeFromDuration()::Error calculating start time::Error - " + e.getMessage());
                return null;
            }
        }

        // Follows nextLink pages until no more pages remain or historyLimit records have been collected.
        private List<Map<String, Object>> fetchApiResponse(String uri, Properties apiProps, long historyLimit) {
            List<Map<String, Object>> historyData = new ArrayList<>();
            try {
                // remainingLimit counts down from historyLimit; the loop also ends when no next
                // page path remains.
                long remainingLimit = historyLimit;
                String nextLink = uri;
        
                while (StringUtils.isNotBlank(nextLink) && remainingLimit > 0) {
                    // The first pass requests uri itself; later passes request the relative path
                    // cut from the previous nextLink, with the host supplied separately.
                    String response = CloudUtility.getResponse(azureManagementAPIHost,"G",nextLink,isOAuthMode,providerID,proxyChecks,null,true ,apiProps,true);
                    // A blank response ends paging and returns the records gathered so far.
                    if (!StringUtils.isNotBlank(response)) {
                        return historyData;
                    }
                    try {
                        List<Map<String, Object>> data = JsonPath.read(response, "$.value");
                        if (data != null && !data.isEmpty()) {
                            // With a limit of 250, a page of 100 leaves 150; a following page of
                            // 200 then contributes only its first 150 and stops the loop. The int
                            // cast holds because remainingLimit is below the page size here.
                            if (data.size() > remainingLimit) {
                                historyData.addAll(data.subList(0, (int) remainingLimit));
                                remainingLimit = 0;
                            } else {
                                historyData.addAll(data);
                                remainingLimit -= data.size();
                            }
                        }
                    } catch (Exception e) {
                        // A page without a readable value array is logged, yet its nextLink is
                        // still followed.
                        AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::fetchApiResponse()::ResID::" +resourceID+ "::Monitorname=" + monitorDisplayName + "::Error fetching API response::Error - " + e.getMessage());
                    }
                    try {
                        nextLink = JsonPath.read(response, "$.nextLink");
                        // Absolute nextLink URLs are cut to the part starting at /subscriptions so
                        // they fit the host-plus-path call; a link without that segment ends
                        // paging.
                        nextLink = StringUtils.isNotBlank(nextLink) ? (nextLink.contains("/subscriptions") ? nextLink.substring(nextLink.indexOf("/subscriptions")) : null) : null;
                    } catch (Exception e) {
                        nextLink = null;
                        // A missing nextLink marks the normal last page, so only other errors are
                        // logged.
                        if (!(e instanceof PathNotFoundException)) {
                            AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::fetchApiResponse()::ResID::" +resourceID+ "::Monitorname=" + monitorDisplayName + "::Error processing nextLink::Error - " + e.getMessage());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::fetchApiResponse()::Error during API call::Error - " + e.getMessage());
            }
            return historyData;
        }
             
    
        private void setMonitorProps() {
            try{
                // Starts a fresh list of workflow names for this instance.
                workflowNames=new ArrayList<>();
                // A null monitorType throws here, and the catch leaves every remaining field at
                // its default.
                isStandard = this.monitorType.equals("AzureLogicAppStandard");
                this.resourceID = AzureResourcesUtil.parseResourceID(props);
                this.subscriptionID = props.getProperty("SubscriptionID");
                this.monitorDisplayName = props.getProperty("displayname");
                String azureAccountType = AzureResourcesUtil.getAzureAccountType(props);
                // The full Azure resource ID is read from the property for the app kind and split
                // into resource group and resource name for the request paths.
                String azureResourceID = props.getProperty(isStandard ? "AzureLogicAppStandardID" : "AzureLogicAppConsumptionID");
                Properties resourceProps = AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
                this.resourceGroupName = resourceProps.getProperty("ResourceGroupName");
                this.resourceName = resourceProps.getProperty("ResourceName");
                // An absent or non-numeric poll interval falls back to 5 minutes; isNumeric also
                // rejects blanks and negative numbers.
                this.monitorPollInterval = StringUtils.isNumeric(props.getProperty("pollintervalinmin")) ? Long.parseLong(props.getProperty("pollintervalinmin")) : 5L;
                azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
                proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck("management.azure.com"));
                // In OAuth mode the provider id in the properties replaces the constructor
                // argument; it must be stored as a Long, or the cast throws into the catch below.
                if (this.isOAuthMode) this.providerID = ((Long) props.get("providerId")).longValue();
            } catch (Exception e) {
                // A failure part-way leaves earlier fields set and later ones at their defaults,
                // such as resourceName "N.D".
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Microsoft Azure::AzureLogicAppDataCollector::ResID::" + resourceID + "::MonitorName::" + monitorDisplayName + "::" +"setMonitorProps()::Monitorname="+this.monitorDisplayName+"::Error setting logic app data from props::Error - " + e.getMessage());
            }
        }
    
}
