/*
 * Collects metrics for one Azure Recovery Services vault from the Azure management REST API and
 * returns them as plain text: key=value lines, then a pipe-delimited BackupJobs table between
 * start and end markers. The constructor reads the monitor properties once into instance fields:
 * resource ID, API host, proxy settings, subscription, vault path and poll interval. Every later
 * request reuses these fields. fetchRecoveryServiceVaultMetrics queries the usage,
 * replication-health and backup-jobs endpoints in that order and joins their text. API failures
 * add localized messages to the caller's shared errorMessages set; other exceptions are logged and
 * that section contributes whatever text it had built.
 */
package com.me.apm.microsoftazure.recoveryservicevaults.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.jayway.jsonpath.JsonPath;
import com.me.apm.microsoftazure.resources.constants.AzureRecoveryServiceVaultConstants;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AzureRecoveryServiceVaultDataCollector {

    /**
     * Default host; setMonitorProps replaces it with the host returned for the account type.
     */
    private String azureManagementAPIHost = "management.azure.com";		//No I18N
    /**
     * "N.D" is the placeholder used throughout the output for any missing or unreadable value.
     */
    private String resourceName = "N.D", azureResourceID = "N.D";		//No I18N
    /**
     * Keyed by API host; filled once in setMonitorProps and passed to every request.
     */
    private HashMap<String, Properties> proxyChecks = new HashMap<>();

    /**
     * pollInterval becomes the backup-job lookback window when the differential polling interval
     * for BackupJobs is 0.
     */
    private long resourceID = -1L, providerID = -1L, pollInterval = -1L;

    private String subscriptionID = null, resourceGroupName = null;
    private Properties props = null, accessToken = null;
    private boolean isOAuthMode = false;
    /**
     * Owned by the caller; this class only adds messages to it.
     */
    private Set<String> errorMessages = null;

    /**
     * setMonitorProps runs last because it reads props and isOAuthMode, and in OAuth mode it
     * overwrites the providerID assigned here.
     */
    public AzureRecoveryServiceVaultDataCollector(Properties props, Properties accessToken, boolean isOAuthMode, long providerID, Set<String> errorMessages) {
        this.providerID = providerID;
        this.props = props;
        this.isOAuthMode = isOAuthMode;
        this.accessToken = accessToken;
        this.errorMessages = errorMessages;
        setMonitorProps();
    }


    /**
     * If an exception occurs, returns whatever sections were appended before it.
     */
    public String fetchRecoveryServiceVaultMetrics() {
        StringBuilder toReturn = new StringBuilder();
        try {

            // The same apiProps object is passed to all three requests, and the error and
            // errorResponse keys checked after a failed call are read from it.
            Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
            apiProps.put("urlRetry", AzureResourcesUtil.checkIfRetryEnabled(props));

            // Usage values have square brackets stripped; replication-health values keep them.
            toReturn.append(getVaultScalarMetrics(apiProps, azureResourceID + "/usages?api-version=2023-04-01", AzureRecoveryServiceVaultConstants.getVaultUsageMetricsMap(), true));
            toReturn.append(getVaultScalarMetrics(apiProps, azureResourceID + "/replicationVaultHealth?api-version=2023-04-01", AzureRecoveryServiceVaultConstants.getSiteRecoveryMetricsMap(), false));

            toReturn.append(getBackupJobs(apiProps));
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" +resourceID+ "::fetchRecoveryServiceVaultMetrics()::Monitorname=" + props.getProperty("displayname") + "::Error fetching vault data::Error - " + e.getMessage());
        }
        return toReturn.toString();
    }

    /**
     * For each output key, evaluates the mapped JSON path against the response, writing "N.D" when
     * the path yields null. Lines follow the map's keySet iteration order. When the response is
     * null and apiProps carries no error text, the result is an empty string and nothing is
     * reported.
     */
    private String getVaultScalarMetrics(Properties apiProps, String urlPath, Map<String,String> metricsMapping, boolean removeSquareBrackets) {
        StringBuilder toReturn = new StringBuilder();
        try {
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", urlPath, isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);

            if(response != null) {
                for(String key : metricsMapping.keySet()) {
                    Object list = AzureResourcesUtil.getValueFromJSONPath(response,metricsMapping.get(key));
                    String value = list == null ? "N.D" : String.valueOf(list);
                    // replace removes every bracket, so a result such as [3,4] becomes 3,4, not
                    // just a single unwrapped value.
                    value = !removeSquareBrackets ? value : value.replace("[","").replace("]","");
                    toReturn.append(key).append("=").append(value).append("\n");
                }
            } else {
                //getting error response of the vault API
                if(StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                    String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID,resourceName, resourceGroupName, subscriptionID, azureResourceID, "AzureRecoveryServiceVault");
                    this.errorMessages.add(FormatUtil.getString("am.azure.dc.vault.usages.failed", new String[]{errorMsg}));
                    AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::getVaultScalarMetrics()::Error getting vault usages::Error - " + errorMsg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::getVaultScalarMetrics()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error getting vault usages::Error - " + e.getMessage());
        }
        return toReturn.toString();
    }

    /**
     * Emits the BackupJobs table only when that data-collection component is enabled for this
     * resource; otherwise returns an empty string.
     */
    private String getBackupJobs(Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        // Tracks whether the start marker was written, so the end marker is appended after the try
        // block even if an exception occurs partway through.
        boolean includeEndsHeader = false;
        try {
            boolean backupJobsEnabled = CloudUtility.isDcComponentEnabled(this.props, "BackupJobs", (int) resourceID, "AzureRecoveryServiceVault");
            if(backupJobsEnabled) {
                // Lookback window in minutes. A positive global config value wins, capped at 1440:
                // config 3000 gives 1440, config 60 gives 60. Otherwise the differential interval
                // applies: 0 uses the monitor poll interval, 1 to 1440 is used as is, and a
                // negative or larger value gives 1440.
                long timeStampDurationInMins = 240L;
                String dcIntervalConfigValue = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.rsv.backup.jobs.dc.interval.mins", "");
                // A null or non-positive result falls through to the differential polling
                // interval.
                Long configuredInterval = AMSecurityUtil.parseLong(dcIntervalConfigValue, false);
                if(configuredInterval != null && configuredInterval > 0L) {
                    timeStampDurationInMins = (configuredInterval > 1440L) ? 1440L : configuredInterval;
                } else {
                    long dccBackupJobsPollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceID), "BackupJobs");
                    if(dccBackupJobsPollInterval == 0L) {
                        timeStampDurationInMins = pollInterval;
                    } else if(dccBackupJobsPollInterval >= 0L && dccBackupJobsPollInterval <= 1440L) {
                        timeStampDurationInMins = dccBackupJobsPollInterval;
                    } else {
                        timeStampDurationInMins = 1440L;
                    }
                }

                // The column order in this header must match the append order of each row below.
                toReturn.append("<--table BackupJobs starts-->").append("\n");
                toReturn.append("BackupJobWorkloadName|BackupJobOperation|BackupJobStatus|BackupJobType|BackupJobStartTime|BackupJobEndTime|BackupJobTotalDuration|BackupJobName|BackupJobNameAndActivityId").append("\n");
                includeEndsHeader = true;

                //fetching backup jobs response
                String apiFilter = getStartAndEndTimeFilter(timeStampDurationInMins);
                String response = CloudUtility.getResponse(azureManagementAPIHost, "G", azureResourceID + "/backupJobs?api-version=2023-04-01" + apiFilter, isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);

                if(StringUtils.isNotBlank(response)) {
                    JSONObject jsonObject = new JSONObject(response);
                    // Besides the first response, the array helper is passed the same host, auth
                    // mode, provider and proxy settings.
                    JSONArray backupJobsArray = AzureResourcesUtil.getJSONArrayOfResourcesFromRequest(jsonObject, apiProps, azureManagementAPIHost, isOAuthMode, providerID, proxyChecks, resourceID);
                    // The sorted jobs are rewrapped as {"value":[...]} so the $.value.[*] path can
                    // read them. If sorting failed, the response is "" and JsonPath.read throws;
                    // the outer catch then leaves only the table header.
                    response = sortResponseBasedOnState(backupJobsArray);
                    String query = "$.value.[*]";
                    List<Map<String, Object>> backupJobsList = JsonPath.read(response, query);

                    // The limit is applied after sorting, so higher-priority states such as Failed
                    // are kept first. A missing or non-numeric config value makes parseInt throw,
                    // and the outer catch leaves a header-only table.
                    int topResponses = Integer.parseInt(DBUtil.getServerConfigValue("am.azure.rsv.top.jobs.responses"));
                    backupJobsList = backupJobsList.stream().limit(topResponses).collect(Collectors.toList());

                    for(Map<String,Object> backupJob :backupJobsList) {
                        Object propertiesObj = backupJob.get("properties");
                        // Jobs whose properties value is not a map are skipped silently.
                        Map<String,Object> properties = propertiesObj instanceof Map ? (Map<String, Object>) propertiesObj : null;

                        if (properties != null) {
                            //fetching individual keys from properties
                            String workloadName = getStringValue(properties, "entityFriendlyName");
                            String operation = getStringValue(properties, "operation");
                            String status = getStringValue(properties, "status");
                            String jobType = getStringValue(properties, "jobType");
                            String startTime = getStringValue(properties, "startTime");
                            String endTime = getStringValue(properties, "endTime");
                            String activityID = getStringValue(properties, "activityId");
                            String backupName = getStringValue(backupJob, "name");
                            // Combines name and activity ID when both exist: "abc" and "x1" give
                            // "abc_x1". If only the name exists it is used alone; otherwise the
                            // activity ID is used, which may itself be "N.D".
                            String backupNameAndActivityID = !"N.D".equalsIgnoreCase(backupName) ? (!"N.D".equalsIgnoreCase(activityID) ? backupName + "_" + activityID : backupName) : activityID;

                            // Duration is computed in whole minutes from the raw zulu strings, so
                            // it must run before the local-date conversion below. A -1 result is
                            // shown as "N.D".
                            String duration = (!startTime.equalsIgnoreCase("N.D") && !endTime.equalsIgnoreCase("N.D")) ? String.valueOf(CloudUtility.calculateDifferenceInMinsForZuluDate(startTime, endTime)) : "N.D";
                            duration = duration.equals("-1") ? "N.D" : duration;
                            startTime = getLocalDateString(startTime);
                            endTime = getLocalDateString(endTime);


                            // Rows without a workload name, job type or combined identifier are
                            // dropped, because these fields identify the row.
                            if (!"N.D".equalsIgnoreCase(workloadName) && !"N.D".equalsIgnoreCase(jobType) && !"N.D".equalsIgnoreCase(backupNameAndActivityID)) {
                                // Job types are shown through the display-name map, falling back
                                // to the raw type when no mapping exists.
                                toReturn.append(workloadName).append("|").append(operation).append("|").append(status)
                                        .append("|").append(AzureRecoveryServiceVaultConstants.BACKUPJOBS_DISPLAYNAMES.getOrDefault(jobType, jobType))
                                        .append("|").append(startTime).append("|").append(endTime).append("|")
                                        .append(duration).append("|").append(backupName).append("|")
                                        .append(backupNameAndActivityID).append("\n");
                            }
                        }
                    }
                } else {
                    //getting error of backupJobs in API response
                    if(StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
                        String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID,resourceName, resourceGroupName, subscriptionID, azureResourceID, "AzureRecoveryServiceVault");
                        this.errorMessages.add(FormatUtil.getString("am.azure.dc.vault.backup.jobs.failed", new String[]{errorMsg}));
                        AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::getBackupJobs()::Error getting backup jobs::Error - " + errorMsg);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::getBackupJobs()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error fetching backup jobs::Error - " + e.getMessage());
        }
        if(includeEndsHeader) {
            toReturn.append("<--table BackupJobs ends-->").append("\n").append("\n");
        }
        return toReturn.toString();
    }

    /**
     * Returns "N.D" for a null map, a missing key, a null value or an empty string; non-string
     * values go through toString.
     */
    private String getStringValue(Map<String,Object> data, String key) {
        try {
            Object value = data != null ? data.get(key) : null;
            return value != null && StringUtils.isNotEmpty(value.toString()) ? value.toString() : "N.D";
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::getStringValue()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error getting value for key=" + key + "::Error - " + e.getMessage());
        }
        return "N.D";
    }

    /**
     * "N.D" passes through unchanged. Converted dates are rendered with Date.toString, which uses
     * the JVM's default time zone.
     */
    private String getLocalDateString(String zuluTime) {
        try {
            Date date = !"N.D".equalsIgnoreCase(zuluTime) ? CloudUtility.convertZuluToLocalDate(zuluTime) : null;
            return date != null ? date.toString() : "N.D";
        } catch(Exception e) {
            AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::getLocalDateString()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error converting zuluTime=" + zuluTime + "::Error - " + e.getMessage());
        }
        return "N.D";
    }

    /**
     * Returns the jobs as a JSON object string with a "value" array ordered by status priority, or
     * "" if any step fails.
     */
    private String sortResponseBasedOnState(JSONArray jobsArray) {
        String response = "";
        try {
            // Convert JSONArray to List<JSONObject> to enable sorting
            List<JSONObject> jobsList = IntStream.range(0, jobsArray.length())
                    .mapToObj(i -> {
                        try {
                            return jobsArray.getJSONObject(i);
                        } catch (JSONException e) {
                            AMLog.logCloudMonitorInfo("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::sortResponseBasedOnState()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error converting Jobs JSONArray to List for sorting based on status::Error - " + e.getMessage());
                            return null;
                        }
                    })
                    .filter(Objects::nonNull)
                    .collect(Collectors.toList());

            // Implement the sorting logic with proper prioritization
            Comparator<JSONObject> jobComparator = Comparator.comparing(job -> {
                try {
                    String state = job.getJSONObject("properties").getString("status");
                    if("Failed".equalsIgnoreCase(state)) {
                        return 0; // Critical state
                    } else if("InProgress".equalsIgnoreCase(state)) {
                        return 1;
                    } else if("Cancelled".equalsIgnoreCase(state)) {
                        return 3;
                    } else if("CompletedWithWarnings".equalsIgnoreCase(state)) {
                        return 4;
                    } else if ("Completed".equalsIgnoreCase(state)) {
                        return 5;
                    } else {
                        return 2; // All other states
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::sortResponseBasedOnState()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error sorting jobs by state::Error - " + e.getMessage());
                }
                return 1;
            });

            // Sort jobs list using the comparator
            List<JSONObject> sortedJobsList = jobsList.stream()
                    .sorted(jobComparator)
                    .collect(Collectors.toList());

            // Convert sorted List<JSONObject> back to JSONArray
            JSONArray sortedJobsArray = new JSONArray(sortedJobsList);

            // Wrapped under "value" to match the shape that getBackupJobs reads with JSON path.
            JSONObject backupJobs = new JSONObject();
            backupJobs.put("value", sortedJobsArray);
            response = backupJobs.toString();
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::sortResponseBasedOnState()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error sorting jobs by state::Error - " + e.getMessage());
        }
        return response;
    }

    /**
     * Builds an OData time filter for the window ending now, in UTC and on a 12-hour clock with
     * AM/PM. With a 60-minute window at 14:30 UTC, the start is "... 01:30:00 PM" and the end is
     * "... 02:30:00 PM". On failure it returns "", and the request is sent without a time filter.
     */
    private String getStartAndEndTimeFilter(long timeStampDurationInMins) {
        String filter = "";
        try {
            //Format and filter start and end time in UTC
            DateTimeFormatter UTC_FORMATTER = DateTimeFormatter.ofPattern("yyyy-MM-dd hh:mm:ss a", Locale.ENGLISH).withZone(ZoneId.of("UTC")); //No I18N
            Instant endTime = Instant.now();
            String formattedStartTime = UTC_FORMATTER.format(endTime.minus(Duration.ofMinutes(timeStampDurationInMins)));
            String formattedEndTime = UTC_FORMATTER.format(endTime);
            filter = "&$filter=startTime eq '" + formattedStartTime + "' and endTime eq '" + formattedEndTime + "'";
        } catch(Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::getStartAndEndTimeFilter()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error setting time filter::Error - " + e.getMessage());
        }
        return filter;
    }

    /**
     * Fields are set in sequence, so an exception leaves every later field at its default while
     * earlier ones keep their values. The host is resolved before the proxy check because that
     * check is keyed by the host.
     */
    private void setMonitorProps() {
        try {
            this.resourceID = AzureResourcesUtil.parseResourceID(props);
            String azureAccountType = AzureResourcesUtil.getAzureAccountType(props);
            this.azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
            // Only the resolved management host gets a proxy entry; every request in this class
            // goes to that host.
            this.proxyChecks.put(this.azureManagementAPIHost, ProxyUtil.proxyCheck(this.azureManagementAPIHost));
            this.subscriptionID = props.getProperty("SubscriptionID");
            this.azureResourceID = props.getProperty("AzureRecoveryServiceVaultID");
            // A missing or non-numeric value, including a negative one because isNumeric rejects a
            // minus sign, falls back to 5 minutes.
            this.pollInterval = StringUtils.isNumeric(props.getProperty("pollintervalinmin")) ? Long.parseLong(props.getProperty("pollintervalinmin")) : 5L;

            // The resource group and vault name are parsed from the vault's Azure resource path,
            // not read from props.
            Properties resourceProps = AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
            this.resourceGroupName = resourceProps.getProperty("ResourceGroupName");
            this.resourceName = resourceProps.getProperty("ResourceName");
            if (isOAuthMode) {
                // The cast requires props to hold a Long under providerId; any other type throws,
                // and the catch below leaves the constructor's providerID in place.
                this.providerID = (long) props.get("providerId");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureRecoveryServiceVault::ResID::" + resourceID + "::setMonitorProps()::SubscriptionID=" + subscriptionID + "::Monitorname=" + props.getProperty("displayname") + "::Error setting vault data from props::Error - " + e.getMessage());
        }
    }

}
