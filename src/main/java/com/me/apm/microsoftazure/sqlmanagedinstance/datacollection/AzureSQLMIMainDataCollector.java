/*
 * Collects monitoring data for one Azure SQL Managed Instance from the Azure management REST API
 * and returns it as newline-separated key=value text, with a pipe-delimited database table between
 * start and end markers. callMain drives the run: authentication, copying monitor properties into
 * fields, fetching the instance, writing its service details, listing its databases and, only when
 * both the instance state and the provisioning state are allowed, fetching performance metrics
 * through AzureFrameworkUtil. All steps share state through instance fields: the output builder,
 * the errorMessages set, availability, the auth fields and the encoded resource path.
 * validateSQLMIProperties must therefore run before any request, and getSQLManagedInstance before
 * getReplaceTagValues.
 */
package com.me.apm.microsoftazure.sqlmanagedinstance.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-run state lives in fields and output is never cleared, so each object serves a single
 * callMain call; a second call would append to the first run's text and errors.
 */
public class AzureSQLMIMainDataCollector implements CustomDCInf {

    /**
     * Stays "0" unless authentication fails, the instance API error helper supplies another value,
     * or the instance is not ready, in which case it becomes "1"; it is written as
     * script_availability.
     */
    private String availability = "0";
    private String monitorType = "AzureSQLManagedInstance";
    private String azureManagementAPIHost = "management.azure.com";
    private String azureAccountType = "AzureGlobal";
    /**
     * These "N.D" placeholders are written to the output whenever the real value cannot be read.
     */
    private String instanceName = "N.D";
    private String instanceID = "N.D";
    private String instanceState = "N.D";
    private String provisioningState = "N.D";
    private StringBuilder output = new StringBuilder();
    /**
     * Keyed by management host and filled in callMain before any request; the same map is passed
     * to every getResponse call.
     */
    private HashMap<String, Properties> proxyChecks = new HashMap();
    /**
     * A set, so identical messages from different steps collapse into one; getErrorMessage joins
     * them for the custom_dc_error_message line.
     */
    private Set<String> errorMessages = new HashSet();
    /**
     * Holds only the RequestHeaders entry, and only in non-OAuth mode; each request copies it into
     * its own apiProps.
     */
    private Properties accessToken = new Properties();
    /**
     * The -1 values stay until validateSQLMIProperties sets them; providerID is passed to every
     * request and to the framework keys.
     */
    private long resourceID = -1l, providerID = -1l, pollInterval = -1l;
    /**
     * Both readiness flags start false and are set only when the instance JSON has a properties
     * object, so a response without one blocks performance collection.
     */
    private boolean isOAuthMode = false, isInstanceReadyForDC = false, isProvisioningStatePassedForDC = false;
    private String subscriptionID = null, encodedInstanceID = null, resourceGroupName = null;
    private boolean retryEnabled = false;
    /**
     * Read when the object is built, with "Ready" passed as the default; compared with the
     * instance state by isPerformanceDataCollectionAllowed.
     */
    private final String allowedInstanceStatesForDC = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azuresqlmanagedinstance.up.instance.status.list", "Ready");
    /**
     * Same lookup for provisioning state, with "Succeeded" passed as the default.
     */
    private final String allowedProvisioningStatesForDC = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azuresqlmanagedinstance.up.provisioning.status.list", "Succeeded");
    

    @Override
    public Properties CheckAuthentication(Properties props) {
        // Delegates to the shared Azure helper with this monitor type fixed.
        return AzureResourcesUtil.DcCheckAuthentication(props, "AzureSQLManagedInstance");
    }

    @Override
    public String callMain(Properties monitorProps) {
        // Empty means no specific message yet; at the end a blank value falls back to the messages
        // collected in errorMessages.
        String errorMessage = "";
        resourceID = AzureResourcesUtil.parseResourceID(monitorProps);
        // The host must be resolved before the proxy check on the next lines, because proxyChecks
        // is keyed by it.
        azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(monitorProps);
        azureAccountType = AzureResourcesUtil.getAzureAccountType(monitorProps);
        proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
        retryEnabled = AzureResourcesUtil.checkIfRetryEnabled(monitorProps);
        try {
            Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(monitorProps, monitorType);
            // A missing authentication property makes equalsIgnoreCase return false, so it is
            // handled as a failure.
            if (!"passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) {
                // On authentication failure only script_message is written, not monitorError, and
                // availability is marked as down.
                availability = "1";
                errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{checkAuthProps.getProperty("error")});
                output.append("script_message").append("=").append(errorMessage).append("\n");
                AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::callMain()::Authentication failed::Error - " + errorMessage);
            } else {
                AMLog.logCloudMonitorInfo("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::callMain()::Authentication passed.");
                // Validation copies subscription, group, name, ID, poll interval and auth mode
                // into fields that every later request builds on.
                if (!validateSQLMIProperties(monitorProps, checkAuthProps)) {
                    errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
                    // Error lines use the form monitorError=1##message.
                    output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                    AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::callMain()::Invalid input args for SubscriptionID::" + subscriptionID + "::Error - " + errorMessage);
                } else {
                    // Written before the instance fetch so the group name is reported even when
                    // that fetch fails.
                    output.append("ResourceGroupName").append("=").append(resourceGroupName).append("\n");
                    JSONObject instance = getSQLManagedInstance(monitorProps);
                    if (instance == null) {
                        errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{getErrorMessage()});
                        // getSQLManagedInstance may have changed availability and set responseCode
                        // in monitorProps. If availability is "1" the message goes out as
                        // script_message; otherwise a monitorError line is written unless the
                        // resource was not found and the deleted-resource action is not Alert.
                        // Example: responseCode NotFound with a non-Alert action gives
                        // availability "0", no monitorError line, and only the
                        // custom_dc_error_message lines at the end.
                        if ("1".equalsIgnoreCase(availability)) {
                            output.append("script_message").append("=").append(errorMessage).append("\n");
                        } else if (!"NotFound".equals(monitorProps.getProperty("responseCode")) || "Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(monitorProps))) {
                            output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
                        }
                        AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::callMain()::Obtained null value for the instance object, thus unable to get instance details via rest API::Error - " + errorMessage);
                    } else {
                        // getServiceAPIMetrics sets both readiness flags, so it must run before
                        // the check below; the database table is collected even when the instance
                        // turns out not ready.
                        getServiceAPIMetrics(instance);
                        getSQLMIDatabases();
                        if (!isInstanceReadyForDC || !isProvisioningStatePassedForDC) {
                            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::callMain()::Unable to perform DC::InstanceState=" + instanceState + "::ProvisioningState=" + provisioningState);
                            availability = "1";
                            // The provisioning message is the default; when the instance state
                            // also fails, the instance-state message replaces it, so only one
                            // cause is reported.
                            String availDownMessage = FormatUtil.getString("am.azure.sql.mi.provisioning.state.not.succeeded", new String[]{provisioningState});
                            if (!isInstanceReadyForDC) {
                                availDownMessage = FormatUtil.getString("am.azure.sql.mi.state.not.ready", new String[]{instanceState});
                            }
                            errorMessage = FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg", new String[]{availDownMessage});
                            output.append("script_availability").append("=").append(availability).append("\n");
                            output.append("script_message").append("=").append(errorMessage).append("\n");
                            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
                            output.append("custom_dc_error_code").append("=").append("error").append("\n");
                            // Returns early, skipping the shared tail and the performance fetch,
                            // which is why availability and the error lines are written here
                            // directly.
                            return output.toString();
                        }
                        getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZURESQLMANAGEDINSTANCE);
                        // monitorError=5 with an empty message is appended after the performance
                        // data on the success path, even if getPerformanceData recorded errors.
                        output.append("monitorError").append("=").append(5).append("##").append("\n");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the steps above, such as a failed ResourceGroupName append or
            // metric fetch, ends here; availability keeps whatever value it had reached.
            errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[]{FormatUtil.getString("am.azure.sql.mi.instance.main.exception", new String[]{e.getMessage()})});
            output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::callMain()::Authentication failure or network issue for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
        }
        // This tail runs on every path except the not-ready early return.
        output.append("script_availability").append("=").append(availability).append("\n");
        // When no step set a message of its own, the collected API errors are used, so a
        // successful run can still report errors from the database or metrics calls.
        if (StringUtils.isBlank(errorMessage)) {
            errorMessage = getErrorMessage();
        }
        if (!StringUtils.isBlank(errorMessage)) {
            output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
            output.append("custom_dc_error_code").append("=").append("error").append("\n");
        }
        return output.toString();
    }

    private boolean validateSQLMIProperties(Properties monitorProps, Properties checkAuthProps) {
        try {
            subscriptionID = monitorProps.getProperty("SubscriptionID");
            resourceGroupName = monitorProps.getProperty("ResourceGroupName");
            instanceName = monitorProps.getProperty("InstanceName");
            instanceID = monitorProps.getProperty("InstanceID");
            // A numeric value is parsed, so "15" gives 15; a blank, null or non-numeric value such
            // as "abc" gives 60. A digit string too large for int throws and leads to the false
            // return.
            pollInterval = StringUtils.isNumeric(monitorProps.getProperty("pollintervalinmin")) ? Integer.parseInt(monitorProps.getProperty("pollintervalinmin")) : 60l;
            // Unboxing casts: a missing isOAuthMode or providerId entry, or one of another type,
            // throws and makes validation return false.
            isOAuthMode = (boolean) checkAuthProps.get("isOAuthMode");
            providerID = (long) checkAuthProps.get("providerId");
            if (isOAuthMode == false) {
                // In non-OAuth mode the prepared request headers are kept for every later API
                // call.
                accessToken.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
            }
            // All four identifiers must be non-blank for collection to go ahead.
            if (!(StringUtils.isBlank(subscriptionID) || StringUtils.isBlank(resourceGroupName) || StringUtils.isBlank(instanceName) || StringUtils.isBlank(instanceID) || pollInterval == -1)) {
                return true;
            }
            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::validateSQLMIProperties()::Authentication failed for provided inputs.");
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::validateSQLMIProperties()::Authentication failed for provided inputs::Error - " + e.getMessage());
        }
        return false;
    }

    private JSONObject getSQLManagedInstance(Properties props) {
        JSONObject instance = null;
        Properties apiProps = new Properties();
        // apiProps works both ways: these flags go into getResponse, and afterwards its error,
        // errorResponse, responseCode and availability entries are read back.
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if (isOAuthMode == false) {
            apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }
        try {
            // The path is kept in encodedInstanceID because getReplaceTagValues reuses it as the
            // metrics resource ID; the group and instance names pass through encodeString while
            // the subscription ID is inserted as is.
            encodedInstanceID = MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Sql/managedInstances/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(instanceName));
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedInstanceID + "?api-version=2021-08-01-preview", isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
            if(!StringUtils.isBlank(response)) {
                // A malformed body makes the JSONObject constructor throw, and the catch records
                // the generic instance-null message.
                instance = new JSONObject(response);
                // The full response is logged only at log level 4.
                if (AMLog.getLogLevel() == 4) {
                    AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getSQLManagedInstance()::Response received from Azure SQL Managed Instance::Response::" + response);
                }
            }
            // Checked even when a body was parsed, so an error can be recorded while a non-null
            // instance is still returned.
            if (!StringUtils.isBlank(apiProps.getProperty("error")) || !StringUtils.isBlank(apiProps.getProperty("errorResponse"))) {
                String errorMsg;
                apiProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
                errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, instanceName, resourceGroupName, subscriptionID, instanceID, monitorType);
                // Availability is taken from what the error helper left in apiProps.
                availability = apiProps.getProperty("availability");
                String code = apiProps.getProperty("responseCode");
                // The three not-found codes are reduced to "NotFound" in the caller's properties,
                // which callMain reads to decide whether to write a monitorError line.
                if (StringUtils.isNotBlank(code) && ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || "ResourceGroupNotFound".equalsIgnoreCase(code))) {
                    props.setProperty("responseCode", "NotFound");
                    // Unless the deleted-resource action is Alert, availability is reset to "0",
                    // so a missing resource is not reported as down.
                    if (!"Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(props))) {
                        availability = "0";
                    }
                }
                errorMessages.add(errorMsg);
                AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getSQLManagedInstance()::Error invoking Managed Instance API::Error - " + errorMsg);
            }
            else {
                // A blank body with no error entries still leaves a message explaining why no
                // instance was returned.
                if(instance == null) {
                    errorMessages.add(FormatUtil.getString("am.azure.sql.mi.instance.api.service.null"));
                    AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getSQLManagedInstance()::Null response for managed instance.");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessages.add(FormatUtil.getString("am.azure.sql.mi.instance.api.service.null"));
            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getSQLManagedInstance()::Error invoking Managed Instance API::Error - " + e.getMessage());
        }
        return instance;
    }

    private void getServiceAPIMetrics(JSONObject instance) {
        // Defaults let every key below be written even when the JSON lacks a field or parsing
        // throws.
        String instanceFQDN = "N.D", instancePoolID = "N.D", instanceLocation = "N.D", minimalTLSVersion = "N.D";
        long vcoreCount = -1l, storageSizeInGB = -1l;
        String tier = "N.D";
        try {
            // Getting location details
            instanceLocation = AzureResourcesUtil.getAzureRegionalDisplayName(instance.optString("location"));

            JSONObject properties = instance.optJSONObject("properties");
            JSONObject sku = instance.optJSONObject("sku");
            if(sku != null) {
                // optString without a default gives "" rather than "N.D" when sku has no tier;
                // instanceState below behaves the same way when state is missing.
                tier = sku.optString("tier");
            }
            if(properties != null) {
                // Managed Instance Provisioning State
                provisioningState = properties.optString("provisioningState", "N.D");
                instancePoolID = properties.optString("instancePoolId", "N.D");
                // The readiness flags are computed here and nowhere else; if properties is absent
                // both stay false and callMain stops before performance collection.
                isProvisioningStatePassedForDC = AzureFrameworkUtil.isPerformanceDataCollectionAllowed(allowedProvisioningStatesForDC, provisioningState);
                // Managed Instance FQDN
                instanceFQDN = properties.optString("fullyQualifiedDomainName", "N.D");
                // Managed Instance State
                instanceState = properties.optString("state");
                isInstanceReadyForDC = AzureFrameworkUtil.isPerformanceDataCollectionAllowed(allowedInstanceStatesForDC, instanceState);
                // Instance VCore Count
                vcoreCount = properties.optLong("vCores", -1);
                // Instance Storage Size In GB
                storageSizeInGB = properties.optLong("storageSizeInGB", -1);
                // TLS Version
                minimalTLSVersion = properties.optString("minimalTlsVersion", "N.D");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getServiceAPIMetrics()::Error obtaining service API metrics::Error - " + e.getMessage());
        }
        // Written after the try, so values read before an exception are still reported and the
        // rest keep their defaults; these keys are the field names in callMain's returned text.
        output.append("InstanceName").append("=").append(instanceName).append("\n");
        output.append("InstanceState").append("=").append(instanceState).append("\n");
        output.append("ProvisioningState").append("=").append(provisioningState).append("\n");
        output.append("InstanceID").append("=").append(instanceID).append("\n");
        output.append("FQDN").append("=").append(instanceFQDN).append("\n");
        output.append("InstancePoolID").append("=").append(instancePoolID).append("\n");
        output.append("InstanceTier").append("=").append(tier).append("\n");
        output.append("InstanceLocation").append("=").append(instanceLocation).append("\n");
        output.append("TLSVersion").append("=").append(minimalTLSVersion).append("\n");
        output.append("InstanceStorageSizeInGB").append("=").append(storageSizeInGB).append("\n");
        output.append("VirtualCoreCount").append("=").append(vcoreCount).append("\n");
    }

    private void getSQLMIDatabases() {
        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if(isOAuthMode == false) {
            apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }
        // The start marker and header are written before the request and the end marker after the
        // catch, so the table is present but empty when the call fails; the header's column order
        // must match the row built below.
        output.append("<--table SQLMIDatabase starts-->\n")
                .append("DBName|DBStatus|DBPrimaryLocation|DBSecondaryLocation|DBCreationDate|DBEarliestRestoreDate\n");
        try {
            String encodedSQLMIDatabaseID = MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Sql/managedInstances/{2}/databases", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(instanceName));
            String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedSQLMIDatabaseID + "?api-version=2021-08-01-preview", isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
            if(!StringUtils.isBlank(response)) {
                try {
                    JSONObject sqlMIDbResponse = new JSONObject(response);
                    if (sqlMIDbResponse != null) {
                        // A response without a value array adds no rows.
                        JSONArray sqlMIDbList = sqlMIDbResponse.optJSONArray("value");
                        if (sqlMIDbList != null) {
                            for (int i = 0; i < sqlMIDbList.length(); i++) {
                                // Each entry has its own try, so one entry that is not an object
                                // or fails to parse is logged and skipped without losing the
                                // others.
                                try {
                                    JSONObject sqlMIDb = (JSONObject) sqlMIDbList.get(i);
                                    if(sqlMIDb != null) {
                                        String name = sqlMIDb.optString("name", "N.D");
                                        String id = sqlMIDb.optString("id", "N.D");
                                        String location = sqlMIDb.optString("location", "N.D");
                                        JSONObject properties = sqlMIDb.optJSONObject("properties");
                                        String status = "N.D", secondaryLocation = "N.D", creationTime = "N.D", earliestRestoreTime = "N.D";
                                        Date creationDate = null, earliestRestoreDate = null;
                                        if(properties != null) {
                                            status = properties.optString("status", "N.D");
                                            // Without a default these become "" when missing; if
                                            // conversion returns null the raw string is written
                                            // instead of a Date.
                                            creationTime = properties.optString("creationDate");
                                            earliestRestoreTime = properties.optString("earliestRestorePoint");
                                            creationDate = CloudUtility.convertZuluToLocalDate(creationTime);
                                            earliestRestoreDate = CloudUtility.convertZuluToLocalDate(earliestRestoreTime);
                                            secondaryLocation = properties.optString("defaultSecondaryLocation", "N.D");
                                        }
                                        // Entries with a blank name or id are dropped; id is used
                                        // only for this filter.
                                        if (!StringUtils.isBlank(name) && !StringUtils.isBlank(id)) {
                                            // Cells are separated by tab then pipe, while the
                                            // header uses a bare pipe.
                                            output.append(name).append("\t|").append(status).append("\t|")
                                                    .append(location).append("\t|").append(secondaryLocation).append("\t|")
                                                    .append(creationDate != null ? creationDate.toString() : creationTime).append("\t|").append(earliestRestoreDate != null ? earliestRestoreDate.toString() : earliestRestoreTime).append("\n");
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getSQLMIDatabases()::Error parsing SQL MI Database list response::Error - " + e.getMessage());
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getSQLMIDatabases()::Error getting SQL MI Databases via REST API::Error - " + e.getMessage());
                }
            }
            else {
                AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getSQLMIDatabases()::Unable to obtain database list from SQL MI list API.");
            }
            // The error check comes after parsing, so rows already appended stay in the table
            // while the error is still recorded.
            if (!StringUtils.isBlank(apiProps.getProperty("error")) || !StringUtils.isBlank(apiProps.getProperty("errorResponse"))) {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, instanceName, resourceGroupName, subscriptionID, instanceID, monitorType);
                errorMessages.add(errorMsg);
                AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getSQLMIDatabases()::Error invoking SQL MI Database list API::Error - " + errorMsg);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessages.add(FormatUtil.getString("am.azure.sql.mi.instance.db.api.service.null"));
            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getSQLMIDatabases()::Error invoking SQL MI Database list API::Error - " + e.getMessage());
        }
        output.append("<--table SQLMIDatabase ends-->\n");
    }

    private void getPerformanceData(String filePath) {
        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", true);
        apiProps.put("urlRetry", retryEnabled);
        apiProps.put("isResponseHeadersEnabled", true);
        if(isOAuthMode == false) {
            apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }
        try {
            // The tag map supplies the resource path, time grain and timespan; the key map
            // supplies provider, file path, monitor type and account type to the framework.
            HashMap<String, String> replaceTagValues = getReplaceTagValues();
            HashMap<String, String> keys = getFrameworkKeys(filePath);
            // Whatever getData returns is appended straight to the output; its errors come back
            // through apiProps.
            output
                .append(AzureFrameworkUtil.getInstance().getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys));
            if (!StringUtils.isBlank(apiProps.getProperty("error")) || !StringUtils.isBlank(apiProps.getProperty("errorResponse"))) {
                String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, instanceName, resourceGroupName, subscriptionID, instanceID, monitorType);
                // API errors are wrapped in the performance error message before being added to
                // the shared set.
                errorMessages.add(FormatUtil.getString("am.azure.aks.performance.errormessage", new String[]{errorMsg}));
                AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getPerformanceData()::Error invoking SQL MI Azure Monitor metrics::Error - " + errorMsg);
            }
            else {
                if(StringUtils.isBlank(output)) {
                    AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getPerformanceData()::No performance data collected.");
                }
            }
        } catch (Exception e) {
            // An exception here is only logged and adds nothing to errorMessages, so callMain
            // still writes monitorError=5.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getPerformanceData()::Error invoking SQL MI Azure Monitor metrics::Error - " + e.getMessage());
        }
    }

    private HashMap<String, String> getReplaceTagValues() {
        String interval = null;
        String timespan;
        String start;
        String until;
        HashMap<String, String> replaceTagValues = null;
        try {
            replaceTagValues = new HashMap<>();
            // encodedInstanceID is set by getSQLManagedInstance, which has already returned a
            // non-null instance before callMain gets here.
            replaceTagValues.put("##AzureResourceID##", encodedInstanceID);

            Date now = new Date();
            // The window reaches back pollInterval minutes from now; with a 15 minute poll, start
            // is 15 minutes before until.
            start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval)));
            until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
            // Time grain by poll interval: up to 30 minutes gives PT1M, 31 to 59 gives PT5M, 60 or
            // more gives PT1H. Example: 45 gives PT5M. The three branches cover every value, so
            // interval is never left null.
            if (pollInterval <= 30l) {
                interval = "PT1M";
            } else if (pollInterval < 60l) {
                interval = "PT5M";
            } else if (pollInterval >= 60l) {
                interval = "PT1H";
            }
            // The timespan is the two formatted times joined by a slash.
            timespan = start + "/" + until;
            replaceTagValues.put("##interval##", interval);
            replaceTagValues.put("##timespan##", timespan);
            AMLog.logCloudMonitorInfo("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getReplaceTagValues()::::time grain=" + interval + "::timespan=" + timespan);
        } catch (Exception e) {
            // The map is created before anything can throw, so on failure a non-null map missing
            // some tags is returned.
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getReplaceTagValues()::Error framing replace tag values for framework XML::Error - " + e.getMessage());
        }
        return replaceTagValues;
    }

    private HashMap<String, String> getFrameworkKeys(String filePath) {
        HashMap<String, String> keys = new HashMap<>();
        try {
            // providerId becomes "-1" if validation never set it.
            keys.put("providerId", String.valueOf(providerID));
            keys.put("filePath", filePath);
            keys.put("MonitorType", monitorType);
            // The status value is fixed as RUNNING for every call.
            keys.put("status", "RUNNING");
            keys.put("AzureAccountType", azureAccountType);
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Azure::AzureSQLManagedInstance::ResID::" + resourceID + "::getFrameworkKeys()::Error framing key values for framework XML::Error - " + e.getMessage());
        }
        return keys;
    }

    private String getErrorMessage() {
        String errorMessage = "";
        if (errorMessages != null && !errorMessages.isEmpty()) {
            // HashSet order is not defined, so the order of joined messages can differ between
            // runs; with no messages the result is "".
            errorMessage = String.join("<br>", errorMessages);
        }
        return errorMessage;
    }

}
