/*
 * Collects configuration and performance data for one Azure storage account and returns it as
 * newline-separated key=value text for the custom data collection framework. CheckAuthentication
 * checks an edit: the group and account name must match those inside the resource ID, the
 * credentials must authenticate, and the account must be fetchable. callMain authenticates,
 * validates the monitor properties, fetches the account from the management API, then appends
 * configuration lines and per-service metric lines built from framework files. The steps share
 * instance fields, so order matters: getStorageAccount builds the encoded path the metric queries
 * use, and getConfigurationMetrics sets the account tier and blob/file choice that
 * getPerformanceMetrics reads.
 */
package com.me.apm.microsoftazure.storageaccounts.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Fields change only where a step assigns them. So storageAccountType and
 * showPremiumBlobsOrFilesMetrics keep an earlier call's value when a later response gives no new
 * one.
 */
public class AzureStorageDataCollector implements CustomDCInf {

	/**
	 * Messages added by any step and later joined with "<br>" into the error output. Nothing in
	 * this class clears the list, so it accumulates for the life of the instance.
	 */
	private List<String> errorMessages = new ArrayList<String>();
	private long resourceID = -1;
	private long providerID = -1;
	/**
	 * Minutes; -1 until validateStorageAccountProperties sets it. getPerformanceMetrics later
	 * overwrites it with the window length used for query timespans and for scaling ingress and
	 * egress.
	 */
	private long pollInterval = -1;
	/**
	 * When false, the request headers returned by authentication are stored in accessToken and
	 * copied into the options of every API call.
	 */
	private boolean isOAuthMode = false;

	private String subscriptionID = null;
	private String storageID = null;
	/**
	 * Built by getStorageAccount and reused as the ##AzureResourceID## tag in metric queries, so
	 * metric collection depends on that call having run first.
	 */
	private String encodedStorageID = null;
	private String storageStatus = null;
	private String resourceGroupName = null;
	private String storageAccName = null;
	/**
	 * "0" is reported as up and "1" as down. callMain writes it as script_availability.
	 */
	private String availability = "0";

	/**
	 * callMain replaces this with RESOURCETYPE. The value "AzurePremiumStorageAccount" makes
	 * validation read the names out of the resource ID.
	 */
	private String monitorType = "AzureStorageAccount";
	
	/**
	 * Holds "RequestHeaders" only in non-OAuth mode.
	 */
	private Properties accessToken = new Properties();
	private String azureManagementAPIHost = "management.azure.com";
	private String azureAccountType = "AzureGlobal";

	/**
	 * Set from the sku tier in getConfigurationMetrics. "Premium", matched case-insensitively,
	 * selects the premium output keys and metric files.
	 */
	private String storageAccountType = "Standard";
	/**
	 * One of "both", "blobs" or "files". It decides which premium services are queried and which
	 * capacity group is skipped.
	 */
	private String showPremiumBlobsOrFilesMetrics = "both";

	/**
	 * Passed to every API call as the "urlRetry" option.
	 */
	private boolean retryEnabled=false;

	/**
	 * Returns Properties with "authentication" set to "passed" or "failed", plus "error" holding
	 * the joined messages whenever any were collected.
	 */
	@Override
	public Properties CheckAuthentication(Properties props) {
		Properties authresult = new Properties();
		String authenticated = "passed";
		try {
			resourceID=AzureResourcesUtil.parseResourceID(props);
			subscriptionID = props.getProperty("SubscriptionID");
			resourceGroupName = props.getProperty("StorageResourceGroupName");
			storageAccName = props.getProperty("StorageAccName");
			storageID = props.getProperty("StorageResourceID");

			// Pulls the group name and account name out of the resource ID using these delimiters,
			// for the match check below.
			String rgName = AzureResourcesUtil.getResourceName(storageID, "/resourceGroups/", "/providers/");
			String name = AzureResourcesUtil.getResourceName(storageID, "/storageAccounts/", "");

			// Edits are rejected unless the resource group and account name match the ones inside
			// StorageResourceID. A null group or name throws, and the catch then returns
			// "failed".
			if(resourceGroupName.equals(rgName) && storageAccName.equals(name)){
				
				retryEnabled= AzureResourcesUtil.checkIfRetryEnabled(props);
				azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(props);
				azureAccountType = AzureResourcesUtil.getAzureAccountType(props);
				AMLog.logCloudMonitorInfo("Azure::AzureStorageAccount::ResID::"+resourceID+"::CheckAuthentication()::::Successfully obtained discover arguments");
				
				Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(props, monitorType);
				
				if ("passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) { 				// Authentication passed for the provided inputs

					// Both casts throw if the key is absent, since unboxing null fails. The catch
					// then reports "failed".
					isOAuthMode = (boolean) checkAuthProps.get("isOAuthMode");
					providerID = (long) checkAuthProps.get("providerId");
					
					if(!isOAuthMode) {
						accessToken.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
					}
					
					// Fetching the account proves these credentials can read this resource. On
					// null, getStorageAccount has already added its own reason to errorMessages.
					JSONObject account = getStorageAccount(props);
					
					if (account == null) {

						authenticated = "failed";
						// The wrapper joins the messages already in the list and is then added to
						// it, so the returned error holds both the inner reason and this wrapper.
						errorMessages.add(FormatUtil.getString("am.webclient.azure.discovery.failed", new String[] { String.join("<br>", errorMessages) }));
						AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::CheckAuthentication()::::Null value returned for the storage account, So unable to retrieve with given credentials.");

					}
				} 
				else {

					authenticated = "failed";
					errorMessages.add(checkAuthProps.getProperty("error"));
					AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::CheckAuthentication()::::Authentication failed for the given client credentails.");

				}
			}
			else{

				authenticated = "failed";
				errorMessages.add(FormatUtil.getString("am.azure.storage.account.edit.monitor.resources.errormsg"));// Resource group or account name does not match the storage resource ID
				
			}
			if (errorMessages != null && !errorMessages.isEmpty()) {
				
				authresult.setProperty("error", String.join("<br>", errorMessages));
				
			}
		} 
		catch (Exception e) {
			// An exception leaves "error" unset unless it was set before the throw.
			authenticated = "failed";
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::CheckAuthentication()::Error - "+ e.getMessage());
		}

		authresult.setProperty("authentication", authenticated);
		return authresult;

	}


	/**
	 * Builds the poll output: configuration lines, then performance lines, then any error lines,
	 * and script_availability always last.
	 */
	@Override
	public String callMain(Properties monitorProps) {

		StringBuilder output = new StringBuilder();
		String errorMessage = "";
		
		// These settings are re-read from the monitor properties on every poll, and monitorType
		// falls back to "AzureStorageAccount".
		resourceID=AzureResourcesUtil.parseResourceID(monitorProps);
		azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(monitorProps);
		azureAccountType = AzureResourcesUtil.getAzureAccountType(monitorProps);
		monitorType = monitorProps.getProperty("RESOURCETYPE","AzureStorageAccount");
		retryEnabled = AzureResourcesUtil.checkIfRetryEnabled(monitorProps);
		try{
			
			Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(monitorProps, monitorType);
			
			if ("passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) { // Authenticated the given user credentials
				
				AMLog.logCloudMonitorInfo("Azure::AzureStorageAccount::ResID::"+resourceID+"::callMain()::::Authentication Passed for the given client credentials.");

				// Validation also fills subscriptionID, the names, pollInterval and the credential
				// fields that getStorageAccount and the metric calls read.
				if (validateStorageAccountProperties(monitorProps, checkAuthProps)) { 		// Storage Account properties validation

					JSONObject storageAcc = getStorageAccount(monitorProps);

					if (storageAcc != null) {

						// Must run before the performance step, because it sets storageAccountType
						// and showPremiumBlobsOrFilesMetrics, which decide which metric files are
						// queried.
						output.append(getConfigurationMetrics(storageAcc));				// Retrieving the storage account information
						output.append(getPerformanceMetrics(monitorProps));				// Retrieving the Performance Data

					} else {

						// Wraps the reasons getStorageAccount recorded. Availability stays as that
						// call left it.
						errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] { String.join("<br>", errorMessages) });

					}
				} else {

					errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");

				}
				// Messages from the configuration or performance steps are reported only when
				// there is no primary error. The data lines already appended stay in the output.
				if (StringUtils.isBlank(errorMessage)) {

					if (errorMessages != null && !errorMessages.isEmpty()) {						// Errors collected during data collection

						errorMessage = String.join("<br>", errorMessages);

					}
				}

			} else { 							// Error in authenticating the user credentials

				// Availability "1" means down. Only a failed authentication, an exception here, or an
				// API error whose availability getStorageAccount keeps, produces it.
				availability = "1";
				errorMessage = checkAuthProps.getProperty("error");
				AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::callMain()::::Authentication failed for the given client credentails.");

			}

		}
		catch(Exception e){

			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::callMain()::Authentication failure or network issue for SubscriptionID::"+ subscriptionID +"::Error - "+ e.getMessage());
			availability = "1";
			errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] { e.getMessage() });

		}

		// Error lines follow the data lines, and custom_dc_error_code is always "error".
		if (!StringUtils.isBlank(errorMessage)) {

			output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
			output.append("custom_dc_error_code").append("=").append("error").append("\n");

		}

		// script_message is written only when the monitor is reported down, and repeats the error
		// text.
		if ("1".equalsIgnoreCase(availability)) {

			output.append("script_message").append("=").append(errorMessage).append("\n");

		}
		output.append("script_availability").append("=").append(availability).append("\n");

		return output.toString();

	}


	/****
	 * Validate the properties given for the storage account
	 *
	 * @param monitorProps : Properties associated with the storage account monitor
	 */
	private boolean validateStorageAccountProperties(Properties monitorProps, Properties checkAuthProps) {

		// Reads the monitor inputs into fields and returns false on any missing value or
		// exception, which callMain reports as invalid arguments.
		try {
			subscriptionID = monitorProps.getProperty("SubscriptionID");
			storageID = monitorProps.getProperty("StorageResourceID");
			
			// Premium monitors take the group and account name from the resource ID. Other types
			// take them from separate properties.
			if("AzurePremiumStorageAccount".equals(monitorType)) {
				Properties props=AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(storageID);
				resourceGroupName = props.getProperty("ResourceGroupName");
				storageAccName = props.getProperty("ResourceName");
			}
			else {
				resourceGroupName = monitorProps.getProperty("StorageResourceGroupName");
				storageAccName = monitorProps.getProperty("StorageAccName");
			}

			// A value made only of digits is parsed. Anything else, including a missing value or a
			// sign, falls back to 60. A digit string too long for int throws and returns false.
			pollInterval = (StringUtils.isNumeric(monitorProps.getProperty("pollintervalinmin")) ? Integer.parseInt(monitorProps.getProperty("pollintervalinmin"))
					: 60L);			// Getting the poll interval
			
			// These casts throw if authentication did not supply the keys, which lands in the
			// catch and returns false.
			isOAuthMode = (boolean) checkAuthProps.get("isOAuthMode");
			providerID = (long) checkAuthProps.get("providerId");
		
			if(!isOAuthMode) {
				accessToken.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
			}

			if (StringUtils.isBlank(subscriptionID) || StringUtils.isBlank(resourceGroupName) || StringUtils.isBlank(storageAccName) || StringUtils.isBlank(storageID)
					|| ((pollInterval) == -1)) {

				return false;

			}
		} 
		catch (Exception e) {

			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::validateStorageAccountProperties()::::Authentication failed for the provided inputs.");
			return false;

		}
		return true;

	}

	/**
	 * GETs the account JSON. After the call the code reads "error", "errorResponse",
	 * "availability" and "responseCode" back from apiProps, so that object carries request options
	 * in and the outcome out.
	 */
	private JSONObject getStorageAccount(Properties props) {
		
		JSONObject storageAcc = null;
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		
		if(!isOAuthMode) {
		apiProps.put("RequestHeaders",accessToken.get("RequestHeaders"));
		}

		try {
			
			// Maps the management host to its proxy settings for the request.
			HashMap<String, Properties> proxyChecks = new HashMap<>();
			proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
			
			// Only the group and account name are encoded. The result is kept in encodedStorageID
			// for the metric queries.
			encodedStorageID = MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.Storage/storageAccounts/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(storageAccName));
			String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedStorageID + "?api-version=2021-01-01", isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);

			if (!StringUtils.isBlank(response)) {
				
				// A body that is not a JSON object throws here. The catch records the generic
				// message and null is returned.
				storageAcc = new JSONObject(response);
				if(AMLog.getLogLevel() == 4) {
					AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getStorageAccount()::::Obtained response from the azure::Response::"+response);

				}
			}
			
			
			// No error reported and no body counts as a failure with the generic message.
			if (StringUtils.isBlank(apiProps.getProperty("error")) && StringUtils.isBlank(apiProps.getProperty("errorResponse"))) {
				
				if(storageAcc == null) { 
					errorMessages.add(FormatUtil.getString("am.webclient.azure.storage.account.errormessage"));
					AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getStorageAccount()::::Null value obtained for the storage account for the given credentials");
				}
			}
			else {
				
				String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, storageAccName, resourceGroupName, subscriptionID, storageID, monitorType);
				// Availability is taken from what the API call reported.
				availability = apiProps.getProperty("availability");
				
				String code= apiProps.getProperty("responseCode");
				
				// A not-found response code marks the monitor up rather than down unless the
				// deleted-resource action is "Alert". The error message is still recorded below.
				if(!"Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(props)) && StringUtils.isNotBlank(code)
						&& ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || "ResourceGroupNotFound".equalsIgnoreCase(code))) {

					availability="0";
				}
				
				errorMessages.add(errorMsg);
				AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getStorageAccount()::::Error while invoking Storage Account API::Error::"+ errorMsg);
				
			}
		} 
		
		catch (Exception e) {
			e.printStackTrace();
			errorMessages.add(FormatUtil.getString("am.webclient.azure.storage.account.errormessage"));
			AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getStorageAccount()::Error invoking Storage Account API::Error - "+ e.getMessage());

		}
		return storageAcc;

	}

	/****
	 * Configuration tab metrics and framing the same for showing it on UI and for storing data in database
	 *
	 * @param storageAcc : Storage account information
	 */
	private String getConfigurationMetrics(JSONObject storageAcc) {

		// Writes the configuration fields. Any field that is blank or missing is shown as "-".
		StringBuilder output = new StringBuilder();
		String secondaryStatus = null;
		String location = null;
		String provStatus = null;
		String standard = null;
		JSONObject primaryEndPoints = null;
		String accountKind = null;

		if (storageID != null && storageAcc != null) {

			try {
				// The name from the response replaces storageAccName, and the group is re-derived
				// from storageID.
				storageAccName = storageAcc.optString("name");
				resourceGroupName = AzureResourcesUtil.getResourceName(storageID, "/resourceGroups/", "/providers/");
				location = AzureResourcesUtil.getAzureRegionalDisplayName(storageAcc.optString("location"));

				JSONObject sku = storageAcc.optJSONObject("sku");
				JSONObject properties = storageAcc.optJSONObject("properties");
				accountKind = storageAcc.optString("kind");

				if (sku != null) {
					standard = sku.optString("name");
					// A missing sku leaves storageAccountType as it was: "Standard" initially, or
					// a previous call's value.
					storageAccountType = sku.optString("tier");
				}
				if (properties != null) {

					provStatus = properties.optString("provisioningState");
					storageStatus = properties.optString("statusOfPrimary");
					primaryEndPoints = properties.optJSONObject("primaryEndpoints");

				}

				// Secondary status is read only for geo-redundant SKUs. If properties was absent
				// this throws, and the catch adds the configuration error message.
				if ("Standard_RAGRS".equalsIgnoreCase(standard) || "Standard_GRS".equalsIgnoreCase(standard)) {

					secondaryStatus = properties.optString("statusOfSecondary");
				}

			} catch (Exception e) {

				e.printStackTrace();
				errorMessages.add(FormatUtil.getString("am.webclient.azure.storage.custom.dcerrormessagefailure.conftabmetrics"));
				AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getConfigurationMetrics()::Error accessing storage account::Error - "+ e.getMessage());

			}
		}

		// Premium and standard accounts use different key names. The premium set has no secondary
		// status line but adds BlobsOrFilesTab.
		if (storageAccountType.equalsIgnoreCase("Premium")) {

			output.append("Status=").append(StringUtils.isNotBlank(storageStatus) ? storageStatus : "-").append("\n");
			output.append("PremiumStorageName=").append(StringUtils.isNotBlank(storageAccName) ? storageAccName : "-").append("\n");
			output.append("ResourceGroupName=").append(StringUtils.isNotBlank(resourceGroupName) ? resourceGroupName : "-").append("\n");
			output.append("Location=").append(StringUtils.isNotBlank(location) ? location : "-").append("\n");
			output.append("ProvisioningState=").append(StringUtils.isNotBlank(provStatus) ? provStatus : "-").append("\n");
			output.append("ReplicationType=").append(StringUtils.isNotBlank(standard) ? standard : "-").append("\n");

			// Must run before the next line, because it sets the field that line writes.
			getValueToShowBlobsOrFilesTab(primaryEndPoints, accountKind);
			output.append("BlobsOrFilesTab=").append(showPremiumBlobsOrFilesMetrics).append("\n");

		} else {

			output.append("StorageAccStatus=").append(StringUtils.isNotBlank(storageStatus) ? storageStatus : "-").append("\n");
			output.append("AzureStorageAccName=").append(StringUtils.isNotBlank(storageAccName) ? storageAccName : "-").append("\n");
			output.append("StorageAccResourceGroupName=").append(StringUtils.isNotBlank(resourceGroupName) ? resourceGroupName : "-").append("\n");
			output.append("StorageAccLocation=").append(StringUtils.isNotBlank(location) ? location : "-").append("\n");
			output.append("StorageProvisioningState=").append(StringUtils.isNotBlank(provStatus) ? provStatus : "-").append("\n");
			output.append("StorageAccStatusSecondary=").append(StringUtils.isNotBlank(secondaryStatus) ? secondaryStatus : "-").append("\n");
			output.append("StorageReplicationType=").append(StringUtils.isNotBlank(standard) ? standard : "-").append("\n");

		}
		AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getConfigurationMetrics()::Retrieved Configuration metrics for Azure "+ storageAccountType +" Storage Account");
		return output.toString();

	}

	
	/**
	 * Sets the blob/file choice. If only a blob endpoint is present it picks "blobs", and if only
	 * a file endpoint is present it picks "files". Otherwise it goes by kind: FileStorage picks
	 * "files", BlobStorage or BlockBlobStorage pick "blobs". In every other case, for example both
	 * endpoints with kind StorageV2, the field keeps its current value.
	 */
	private void getValueToShowBlobsOrFilesTab(JSONObject primaryEndPoints, String accountKind) {
		
		if (primaryEndPoints != null && StringUtils.isNotBlank(primaryEndPoints.optString("blob")) && StringUtils.isBlank(primaryEndPoints.optString("file"))) {

			showPremiumBlobsOrFilesMetrics = "blobs";

		} else if (primaryEndPoints != null && StringUtils.isNotBlank(primaryEndPoints.optString("file")) && StringUtils.isBlank(primaryEndPoints.optString("blob"))) {

			showPremiumBlobsOrFilesMetrics = "files";

		} else if (StringUtils.isNotBlank(accountKind)) {
			
			if (accountKind.equalsIgnoreCase("FileStorage")) {
				
				showPremiumBlobsOrFilesMetrics = "files";
				
			} else if (accountKind.equalsIgnoreCase("BlobStorage") || accountKind.equalsIgnoreCase("BlockBlobStorage")) {
				
				showPremiumBlobsOrFilesMetrics = "blobs";
				
			}
		}
		
	}

	
	/****
	 * Performance data collection for the standard and premium storage accounts
	 *
	 * @param monitorProps : Properties associated with the storage account monitor
	 */
	private String getPerformanceMetrics(Properties monitorProps) {

		// Appends metric lines per service. Service metrics go through formatMetricValues;
		// capacity metrics are appended as returned.
		StringBuilder output = new StringBuilder();

		try {

			// Keeps the configured interval, because pollInterval is raised here and later
			// overwritten for capacity metrics.
			long monitorPollingInterval = pollInterval;
			pollInterval = (pollInterval <= 5) ? 5 : pollInterval;				// Poll intervals shorter than 5 minutes are raised to 5

			if (storageAccountType.equalsIgnoreCase("Premium")) { 				// Premium Account Performance Metrics
				
				if (showPremiumBlobsOrFilesMetrics.equalsIgnoreCase("blobs") || showPremiumBlobsOrFilesMetrics.equalsIgnoreCase("both")) {
					
					output.append(formatMetricValues(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREPREMIUMSTORAGEBLOBSERVICE, "PremiumBlob")));		// Premium Blob Storage
					
				}
				
				if (showPremiumBlobsOrFilesMetrics.equalsIgnoreCase("files") || showPremiumBlobsOrFilesMetrics.equalsIgnoreCase("both")) {
					
					output.append(formatMetricValues(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREPREMIUMSTORAGEFILESERVICE, "PremiumFile")));		// Premium File Storage
					
				}
				
				// Capacity metrics are collected only when that component is enabled for this
				// monitor.
				boolean isCapacityMetricsMonitorEnabled = CloudUtility.isDcComponentEnabled( monitorProps, "CapacityMetrics", (int)resourceID, monitorType);
				if (isCapacityMetricsMonitorEnabled) {

					// The capacity check runs in this order. An interval of 1 to 59, any other
					// negative value except -1, or 0 with a monitor interval under 60 adds an
					// error. An interval of 60 or more is used, raised to at least 120. With 0 the
					// monitor's interval is used instead, also at least 120. With -1 nothing is
					// collected and no message is added. Examples: own 0 with monitor 90 gives
					// 120, own 180 stays 180, own 30 is an error.
					pollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceID), "CapacityMetrics");
					if (!(pollInterval != -1 && ((pollInterval != 0 && pollInterval < 60) || (pollInterval == 0 && monitorPollingInterval < 60)))) {

						if(pollInterval >= 60 || (pollInterval == 0 && monitorPollingInterval >= 60)) {
							
							if(pollInterval >= 60) {																			// Capacity metrics own polling interval, at least 120 minutes
							
								pollInterval = (pollInterval <= 120) ? 120 : pollInterval;
							}
							else if (pollInterval == 0 && monitorPollingInterval >= 60) { 									// Otherwise the monitor's polling interval, at least 120 minutes
								
								pollInterval = (monitorPollingInterval <= 120) ? 120 : monitorPollingInterval; 												
							
							}
					
							// The literal service type here lets
							// getNotSupportedGroupNamesForPremium skip the capacity group this
							// account does not use.
							output.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZUREPREMIUMSTORAGECAPACITYMETRICS, "AzurePremiumStorageAccount"));

						}
					} else { 															// Capacity metrics need a polling interval of at least 60 minutes

						errorMessages.add(FormatUtil.getString("am.webclient.azure.premium.storage.capacitymetrics.pollinterval.error"));
					}
				}
			} 
			else {																				// Standard Storage Account Performance Metrics
			
				// Each standard service is queried with the raised interval, at least 5 minutes,
				// and its ingress and egress totals are scaled to hourly values.
				output.append(formatMetricValues(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZURESTORAGEBLOBSERVICE, "Blob")));				// Performance data collection for Blobs
				
				output.append(formatMetricValues(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZURESTORAGETABLESERVICE, "Table")));				// Performance data collection for Tables
				
				output.append(formatMetricValues(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZURESTORAGEFILESERVICE, "File")));				// Performance data collection for Files
				
				output.append(formatMetricValues(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZURESTORAGEQUEUESERVICE, "Queue")));				// Performance data collection for Queue
				
				boolean isCapacityMetricsMonitorEnabled = CloudUtility.isDcComponentEnabled( monitorProps, "CapacityMetrics", (int)resourceID, monitorType);
				if (isCapacityMetricsMonitorEnabled) {

					pollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceID),"CapacityMetrics");
					if (!(pollInterval != -1 && ((pollInterval != 0 && pollInterval < 60) || (pollInterval == 0 && monitorPollingInterval < 60)))) {

						if(pollInterval >= 60|| (pollInterval == 0 && monitorPollingInterval >= 60)) {
							if(pollInterval >= 60) {
							pollInterval = (pollInterval <= 120) ? 120 : pollInterval;	// At least 120 minutes
							}
							else if (pollInterval == 0 && monitorPollingInterval >= 60) {
								pollInterval = (monitorPollingInterval <= 120) ? 120 : monitorPollingInterval;
							}
							// Passes monitorType as the service type, so the premium
							// group-skipping check does not apply to this call.
							output.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZURESTORAGECAPACITYMETRICS, monitorType));
						}
					} else {
					
						errorMessages.add(FormatUtil.getString("am.webclient.azure.storage.capacitymetrics.pollinterval.error"));
					}
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getPerformanceMetrics()::Error during performance data collection::Error - "+ e.getMessage());

		}
		AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getPerformanceMetrics()::Retrieved Performance metrics for Azure "+ storageAccountType +" Storage Account");
		return output.toString();

	}

	/**
	 * Runs one framework file for one service and returns its output text, recording a message
	 * when the output is empty or the API reported an error.
	 */
	private String getPerformanceData(String filePath, String serviceType) {

		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		apiProps.put("toCheckResponseIfError", true);
		apiProps.put("urlRetry", retryEnabled);
		apiProps.put("isResponseHeadersEnabled", true);
		
		if(!isOAuthMode) {
		apiProps.put("RequestHeaders",accessToken.get("RequestHeaders"));
		}
		
		// Must run before getData, because it may add the option that tells the framework which
		// group to skip.
		getNotSupportedGroupNamesForPremium(apiProps, serviceType);
		

		try {
			
			HashMap<String, String> replaceTagValues = getReplaceTagValues();
			HashMap<String, String> keys = getFrameworkKeys(filePath, serviceType);
			AzureFrameworkUtil azFWUtil = AzureFrameworkUtil.getInstance();
			// The interval is set on the shared instance right before getData, so the query uses
			// the current window.
			azFWUtil.setPollInterval(pollInterval);
			output.append(azFWUtil.getData(apiProps, String.valueOf(resourceID),replaceTagValues, keys));

			if (StringUtils.isBlank(apiProps.getProperty("error")) && StringUtils.isBlank(apiProps.getProperty("errorResponse"))) {

				if(StringUtils.isBlank(output)) {
					// The message names the service that returned nothing.
					errorMessages.add(FormatUtil.getString("am.webclient.azure.storage.custom.dcerrormessagefailure.perfmetrics", new String[] { serviceType }));
					AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getPerformanceData()::::No performance data collected for the SERVICE::"+ serviceType);
				}
			}
			else {
				
				// The API error is wrapped with the service type, so each failing service adds its
				// own message.
				String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, storageAccName, resourceGroupName, subscriptionID, storageID, monitorType);
				errorMessages.add(FormatUtil.getString("am.webclient.azure.storage.performance.errormessage", new String[] { serviceType, errorMsg}));
				AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getPerformanceData()::::Error while invoking Storage Account Metric List API::Error::"+ errorMsg);

			}
			
		} catch (Exception e) {

			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getPerformanceData()::Error invoking Storage Account Metric List API::Error - "+ e.getMessage());

		}
		
		return output.toString();

	}

	/**
	 * Only the premium capacity call matches here. The choice "both" adds no skip option.
	 */
	private void getNotSupportedGroupNamesForPremium(Properties apiProps, String serviceType) {
		// Skip the capacity group that does not match the premium account's blob/file endpoints
		if(storageAccountType.equals("Premium") && serviceType.equals("AzurePremiumStorageAccount")) {
			
			if(showPremiumBlobsOrFilesMetrics.equalsIgnoreCase("blobs")) {
				
				apiProps.put("NotSupportedGroupIDsInCurrentPoll","FILECAPACITY");
			
			}else if(showPremiumBlobsOrFilesMetrics.equalsIgnoreCase("files")) {
				
				apiProps.put("NotSupportedGroupIDsInCurrentPoll","BLOBCAPACITY");
			}
		}

	}

	/**
	 * Fills the framework tags: the encoded resource path, a timespan ending now and reaching back
	 * pollInterval minutes, and a time grain chosen by window length. Windows up to 10 minutes use
	 * PT1M, up to 30 use PT5M, under 60 use PT15M, and longer ones use PT1H. Example: a 120 minute
	 * window gives PT1H over the last two hours.
	 */
	private HashMap<String, String> getReplaceTagValues() {

		String interval = null;
		HashMap<String, String> replaceTagValues = null;
		
		try {
			
			replaceTagValues = new HashMap<String, String>();

			// Null if getStorageAccount has not run on this instance.
			replaceTagValues.put("##AzureResourceID##", encodedStorageID);

			Date now = new Date();
			String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval)));			// Creating time stamp range parameters
			String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);

			if (pollInterval <= 10) {

				interval = "PT1M";

			} else if (pollInterval <= 30) {

				interval = "PT5M";

			} else if (pollInterval < 60) { 

				interval = "PT15M";

			} 
			else if (pollInterval >= 60) {

				interval = "PT1H";

			}
			String timespan = start + "/" + until;
			replaceTagValues.put("##interval##", interval);
			replaceTagValues.put("##timespan##", timespan);
			
			AMLog.logCloudMonitorInfo("Azure::AzureStorageAccount::ResID::"+resourceID+"::getReplaceTagValues()::::time grain="+ interval +"::timespan="+ timespan);
			
		} 
		catch (Exception e) {
			
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getReplaceTagValues()::Error framing replace tag values for framework XML::Error - "+ e.getMessage());

		}
		return replaceTagValues;

	}


	/**
	 * Builds the keys the framework uses to pick the provider, the file, the monitor type and the
	 * account type. MonitorType here is the service type passed in.
	 */
	private HashMap<String, String> getFrameworkKeys(String filePath, String sevriceType) {
		
		HashMap<String, String> keys = new HashMap<>();
		
		try {
			
			keys.put("providerId", String.valueOf(providerID));
			keys.put("filePath", filePath);
			keys.put("MonitorType", sevriceType);
			keys.put("status", "RUNNING");
			keys.put("AzureAccountType", azureAccountType);

		} 
		catch (Exception e) {
			
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::getFrameworkKeys()::Error framing key values for framework XML::Error - "+ e.getMessage());

		}
		
		return keys;

	}


	/**
	 * Rewrites the first TotalIngress line and the first TotalEgress line so each shows a per-hour
	 * rate. All other lines are returned unchanged.
	 */
	private String formatMetricValues(String inputString) {
		
		try {
			
			if(!StringUtils.isBlank(inputString)) {
				
				String[] splitString = inputString.split("\n");
				double currentIngressValue = -1.0, currentEgressValue = -1.0;
				boolean isIngress = false, isEgress = false;

				for (String metric : splitString) {

					try {
						
						// Checked at the start of each pass, so the loop stops on the line after
						// both totals have been seen.
						if (isIngress && isEgress) {									// Both values already handled, no need to iterate further
							
							return inputString;
							
						}
						
						// The flag is set before parsing. A "-" or "N.D" value, or a value that
						// fails to parse and is caught below, therefore leaves that total
						// unscaled, and later ingress lines are ignored.
						if (!isIngress && metric.contains("TotalIngress=")) {
							
							isIngress = true;
							String current = AzureResourcesUtil.getResourceName(metric, "TotalIngress=", "");

							if (!("-".equals(current) || "N.D".equals(current))) {
								currentIngressValue = Double.parseDouble(current);
							} 
							else {
								continue;
							}
							
							// pollInterval is at least 5 here because of the raise in
							// getPerformanceMetrics, so the division cannot be by zero.
							if (currentIngressValue > 0) { 								// Scale the total over the poll interval to an hourly value

								double newIngressValue = (currentIngressValue / pollInterval) * 60.0;
								// The whole matching line is rewritten, using the value text as
								// printed. Example: 300 over a 5 minute window gives
								// (300 / 5) * 60 = 3600.0 per hour.
								inputString = inputString.replaceFirst("(?m)^" + Pattern.quote(metric) + "$", Matcher.quoteReplacement(metric.replace("TotalIngress=" + current, "TotalIngress=" + String.valueOf(newIngressValue))));
							
							}

						} 
						else if (!isEgress && metric.contains("TotalEgress=")) {
							
							// Egress follows the same rule: the flag is set first, so only the
							// first egress line is ever considered.
							isEgress = true;
							String current = AzureResourcesUtil.getResourceName(metric, "TotalEgress=", "");

							if (!("-".equals(current) || "N.D".equals(current))) {
								currentEgressValue = Double.parseDouble(current);
							} 
							else {
								continue;
							}

							if (currentEgressValue > 0) {

								double newEgressValue = (currentEgressValue / pollInterval) * 60.0;
								// Same rule as for ingress: the whole matching line is rewritten,
								// and only values above zero are scaled.
								inputString = inputString.replaceFirst("(?m)^" + Pattern.quote(metric) + "$", Matcher.quoteReplacement(metric.replace("TotalEgress=" + current, "TotalEgress=" + String.valueOf(newEgressValue))));
							
							}

						}

					} 
					catch (Exception e) {
					
						// A failure on one line is logged and the loop moves on to the next line.
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("Azure::AzureStorageAccount::ResID::"+resourceID+"::formatMetricValues()::Error formatting metric values::Error - "+ e.getMessage());

					}
				}
			}
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
		// Returns the text with whatever rewrites succeeded, or the input unchanged when it is
		// blank.
		return inputString;

	}

}
