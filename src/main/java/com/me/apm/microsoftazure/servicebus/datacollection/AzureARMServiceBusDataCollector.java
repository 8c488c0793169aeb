/*
 * Collects monitoring data for one Azure Service Bus namespace through the Azure Resource Manager
 * REST API and returns it as newline-separated key=value lines plus pipe-delimited tables.
 * callMain checks authentication and fetches the namespace resource, then writes its details. When
 * the namespace status is in the allowed list, it also gathers namespace metrics through the
 * shared framework, then per-topic and per-queue metrics. The namespace fetch stores the tier,
 * status and resource id in instance fields that later steps read, so the order of calls inside
 * callMain matters. Failures along the way become error-message and availability lines instead of
 * exceptions.
 */
package com.me.apm.microsoftazure.servicebus.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.google.gson.Gson;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-run state lives in instance fields that callMain sets and the private helpers read, so one
 * instance holds one namespace's state at a time.
 */
public class AzureARMServiceBusDataCollector implements CustomDCInf{

	/**
	 * Proxy settings keyed by host name, rebuilt in callMain for the management host and handed to
	 * every HTTP request this class makes.
	 */
	private HashMap<String,Properties> proxyChecks = new HashMap<String,Properties>();
	/**
	 * Non-fatal problems from metric, topic and queue collection; callMain only logs them and does
	 * not add them to its returned text.
	 */
	private List<String> errorMessages = new ArrayList<String>();
	private long resourceId = -1;
	private String resourceGrpName = null;
	private String namespace = null;
	private String subscriptionId = null;
	/**
	 * Unencoded resource path, used for API error messages; on a successful namespace fetch it is
	 * replaced by the id from the response.
	 */
	private String namespaceResId = null;
	/**
	 * URL-encoded namespace path that prefixes every request: the namespace GET, the topic and
	 * queue lists, and the metric queries.
	 */
	private String encodedNamespaceResId = null;
	/**
	 * Read from the namespace response; a basic or standard tier makes getPerformanceData skip the
	 * namespace resource metrics group.
	 */
	private String tier = null;
	/**
	 * Read from the namespace response and checked against allowedStatesForDC before any
	 * performance data is collected.
	 */
	private String namespaceStatus = null;
	private boolean isOAuthMode = false;
	private long providerId = -1;
	/**
	 * Minutes between polls; it sets the metric time window, the metric grain and the divisor for
	 * the derived rate values.
	 */
	private int pollInterval = 10;//default
	private String azureManagementAPIHost = "management.azure.com";//No I18N
	private String azureAccountType = "AzureGlobal";//No I18N
	private boolean retryEnabled = false;
	/**
	 * Comma-free lookup of the global config value, read once when the collector is constructed;
	 * "Active" is the default written when none exists.
	 */
	private final String allowedStatesForDC = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azurearmservicebus.up.status.list","Active");//No I18N
	
	@Override
	public Properties CheckAuthentication(Properties p) {
		// Delegates to the shared Azure authentication check under this monitor type name.
		return AzureResourcesUtil.DcCheckAuthentication(p, "AzureARMServiceBus");//No I18N
	}

	@Override
	public String callMain(Properties args) {
		StringBuilder toReturn = new StringBuilder();
		resourceId = AzureResourcesUtil.parseResourceID(args);
		subscriptionId = args.getProperty("SubscriptionID");//No I18N
		retryEnabled = AzureResourcesUtil.checkIfRetryEnabled(args);
		String availability = "0";
		String errorMessage = null;
		try {
			// Must run before getPerformanceData, which uses pollInterval for the window, grain
			// and rate division.
			getMonitorPollInterval(args);
            Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(args, "AzureARMServiceBus");//No I18N
            if ("passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) {//No I18N
            	AMLog.logCloudMonitorInfo("Azure::AzureARMServiceBus::ResID::"+resourceId+"::callMain()::DC check authentication is passed. subscriptionId="+subscriptionId+"::pollInterval="+pollInterval);//No I18N
            	namespace = args.getProperty("Namespace");//No I18N
            	resourceGrpName = args.getProperty("ResourceGroupName");//No I18N
            	azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(args);
        		azureAccountType = AzureResourcesUtil.getAzureAccountType(args);
            	// Written before the namespace and group are validated, so it appears even when
            	// the invalid-arguments message is returned.
            	toReturn.append("Namespace-ResourceGroup").append("=").append(resourceGrpName).append("\n");//No I18N
        		if (!StringUtils.isBlank(namespace) && !StringUtils.isBlank(resourceGrpName)) {
        			// Both casts unbox values from the auth result; if either key is absent the
        			// resulting exception lands in the outer catch, which sets availability to
        			// "1".
        			isOAuthMode = (boolean)checkAuthProps.get("isOAuthMode");//No I18N
        			providerId = (long) checkAuthProps.get("providerId");//No I18N
        			Properties serviceBusProps = new Properties();//HTTPMethods properties
        			// This Properties object is both request options and an output channel:
        			// getResponse leaves "error", "errorResponse" and "responseCode" in it, and
        			// the branches below read them back.
        			serviceBusProps.put("toCheckResponseIfError", true);
        			serviceBusProps.put("urlRetry", retryEnabled);//No I18N
        			serviceBusProps.put("isResponseHeadersEnabled", true);
        			// In OAuth mode no request headers come from the auth result.
        			if(!isOAuthMode){
        				serviceBusProps.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));//No I18N
        				
        			}
        			proxyChecks = new HashMap<String,Properties>();
        			proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
        			// Group and namespace are URL-encoded because they become path segments; the
        			// subscription id is inserted as given.
        			encodedNamespaceResId = MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}",subscriptionId,
        					EnterpriseUtil.encodeString(resourceGrpName),
        					EnterpriseUtil.encodeString(namespace));//No I18N
        			String response = CloudUtility.getResponse(azureManagementAPIHost,"G", encodedNamespaceResId+"?api-version=2017-04-01",isOAuthMode, providerId, proxyChecks, null, false, serviceBusProps, true);//No I18N
        			if(!StringUtils.isBlank(response)){
        				// Must come before the state check, because it fills namespaceStatus and
        				// tier, which the check and getPerformanceData depend on.
        				toReturn.append(setServiceBusDetailsInCONFFormat(response));
						// Performance data is fetched only for allowed states; otherwise the
						// namespace details are still returned, but availability becomes "1" with
						// an inactive-state message.
						if(AzureFrameworkUtil.isPerformanceDataCollectionAllowed(allowedStatesForDC, namespaceStatus)){
	    		           	toReturn.append(getPerformanceData(providerId, serviceBusProps, isOAuthMode));
	    	            }else{
	    	            	availability = "1";
							errorMessage = FormatUtil.getString("am.azure.arm.namespace.inactive.state",new String[]{namespace, namespaceStatus});
	    	            }
        				AMLog.logCloudMonitorDebug("Azure::AzureARMServiceBus::ResID::"+resourceId+"::callMain()::::Data collection completed::NamespaceName::"+namespace+"::SUBSCRIPTIONID::"+subscriptionId+"Errors::"+ (errorMessages.isEmpty() ? "-" : String.join("\n",errorMessages)));//No I18N
        			}else if(StringUtils.isBlank(serviceBusProps.getProperty("error")) && StringUtils.isBlank(serviceBusProps.getProperty("errorResponse"))){//No I18N
        				errorMessage = FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg",new String[]{FormatUtil.getString("am.azure.arm.namespace.api.nodata")});//No I18N
        				availability = "1";
        				}else{
        				// setAPIErrorMessage reads this action from the props and writes its own
        				// "availability" into them, which is read on the next lines.
        				serviceBusProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(args));//No I18N
        				namespaceResId = MessageFormat.format("/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.ServiceBus/namespaces/{2}",subscriptionId,resourceGrpName,namespace);//No I18N
	            		String serviceAPIError = AzureResourcesUtil.setAPIErrorMessage(serviceBusProps, resourceId, namespace, resourceGrpName, subscriptionId, namespaceResId, "AzureARMServiceBus");//No I18N
	           			availability = serviceBusProps.getProperty("availability");//No I18N
        				String code = serviceBusProps.getProperty("responseCode");//No I18N
        				// A not-found code (resource, group or generic) forces availability back
        				// to "0" unless the deleted-resource action is "Alert".
        				if(!"Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(args)) && StringUtils.isNotBlank(code) && ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || "ResourceGroupNotFound".equalsIgnoreCase(code))){//No I18N
        					availability = "0";
        				}
        				errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed",new String[]{serviceAPIError});
        			}
        		}else{
        			errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");//No I18N
        		}
            }else{
            		availability = "1";
            		errorMessage = checkAuthProps.getProperty("error");//No I18N
            		AMLog.logCloudMonitorDebug("Azure::AzureARMServiceBus::ResID::"+resourceId+"::callMain()::DC check authentication is failed::Error="+errorMessage);//No I18N
                }
		}catch (Exception e) {
		AMLog.logCloudMonitorDebug("Azure::AzureARMServiceBus::ResID::"+resourceId+"::callMain()::::Error while performing data collection::NamespaceName::"+namespace+"::SUBSCRIPTIONID:::"+subscriptionId+"\nException::"+e.getMessage());//No I18N
		e.printStackTrace();
		availability = "1";
		errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed",new String[]{e.getMessage()});
		}
		// An error message emits the error code and message keys; script_message is added only
		// when availability is "1", so a not-found namespace with availability "0" carries no
		// script_message.
		if(errorMessage != null){
			toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");//No I18N
    		toReturn.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");//No I18N
    		if("1".equals(availability)){
        		toReturn.append("script_message").append("=").append(errorMessage).append("\n");//No I18N
        	}
		}
		// script_availability is always written last, even when an exception cut collection short,
		// in which case it is "1".
		toReturn.append("script_availability").append("=").append(availability).append("\n");//No I18N
		return toReturn.toString();
	}
	
	/**
	 * Builds namespace-level metrics through the framework XML for this monitor type, adds the
	 * derived rate lines, then appends the topic table and the queue table, in that order. Any
	 * exception is swallowed, and the text built so far is returned.
	 */
	private String getPerformanceData(long providerId, Properties serviceBusProps, boolean isOAuthMode){
		StringBuffer toReturn = new StringBuffer();
		String interval = null;
		HashMap<String,String> replaceTagValues = null;
		try {
			replaceTagValues = new HashMap<String,String>();
			replaceTagValues.put("##AzureResourceID##", encodedNamespaceResId); //No I18N
			Date now = new Date();
			// The look-back window is never shorter than 10 minutes: pollInterval 5 gives now
			// minus 10 minutes, and pollInterval 20 gives now minus 20 minutes.
			String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval <= 10? 10 : pollInterval)));
			String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
			// Grain grows with the poll interval: up to 10 gives PT1M, 11 to 30 gives PT5M, and
			// above 30 gives PT15M; pollInterval 20 therefore queries a 20-minute window at PT5M.
			if(pollInterval <= 10){ 
				interval = "PT1M"; //No I18N
			}else if(pollInterval <= 30){
				interval = "PT5M"; //No I18N
			}else{
				interval = "PT15M"; //No I18N
			}
			String timespan = start+"/"+until; //No I18N
			replaceTagValues.put("##interval##", interval); //No I18N
			replaceTagValues.put("##timespan##", timespan); //No I18N
			HashMap<String, String> keys = new HashMap<String, String>();
			keys.put("providerId", String.valueOf(providerId)); //No I18N
			keys.put("filePath", AzureResourcesConstants.FRAMEWORK_XML_AZUREARMSERVICEBUS); //No I18N
			keys.put("MonitorType", "AzureARMServiceBus"); //No I18N
			keys.put("status", "RUNNING"); //No I18N
			keys.put("AzureAccountType", azureAccountType); //No I18N
			// For basic or standard tiers, the NamespaceResourceMetrics group is named as not
			// supported in the props passed to getData.
			if(tier != null && ("basic".equalsIgnoreCase(tier) || "standard".equalsIgnoreCase(tier))){ //No I18N
				serviceBusProps.put("NotSupportedGroupIDsInCurrentPoll", "NamespaceResourceMetrics"); //No I18N
			}
        	// The framework output passes through parseToCalculateDerivedMetrics so each message
        	// or request count line is followed by its per-minute rate line.
        	toReturn.append(parseToCalculateDerivedMetrics(AzureFrameworkUtil.getInstance().getData(serviceBusProps, String.valueOf(resourceId), replaceTagValues, keys)));
        	if(!StringUtils.isBlank(serviceBusProps.getProperty("error"))){ //No I18N
        		errorMessages.add(FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[] { serviceBusProps.getProperty("error")})); //No I18N
            }
        	// The same props object goes to both calls, so an error left by the topic requests can
        	// still be present when the queue code reads it.
        	toReturn.append(getTopics(isOAuthMode, providerId, serviceBusProps, interval, timespan));
        	toReturn.append(getQueues(isOAuthMode, providerId, serviceBusProps, interval, timespan));
		}catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn.toString();
	}
	
	/**
	 * Parses the namespace GET response and writes seven Namespace-* lines. As side effects it
	 * sets the namespaceResId, tier and namespaceStatus fields. Keys missing from the response
	 * leave their local values null, which are written as the text "null".
	 */
	private String setServiceBusDetailsInCONFFormat(String serviceBusResponse){
		StringBuilder serviceBusData = new StringBuilder();
		String region = null;
		String serviceEndpoint = null;
		String creationTime = null;
		String updatedTime = null;
		try {
			// A parse failure is caught below; the seven lines are still written with whatever had
			// been set before the failure.
			AzureARMServiceBusNamespaceBean	busNamespace = new Gson().fromJson(serviceBusResponse, AzureARMServiceBusNamespaceBean.class);
			if(busNamespace != null){
				region = AzureResourcesUtil.getAzureRegionalDisplayName(busNamespace.getLocation());
				namespaceResId = busNamespace.getId();
				// Tier falls back to "-" when the sku is missing, empty or has no tier entry.
				tier = ((busNamespace.getSku()!=null && !busNamespace.getSku().isEmpty() && busNamespace.getSku().get("tier") != null) ? (String) busNamespace.getSku().get("tier") : "-"); //No I18N
				if(busNamespace.getProperties()!=null && !busNamespace.getProperties().isEmpty()){
					if(busNamespace.getProperties().containsKey("status")){ //No I18N
						namespaceStatus = (busNamespace.getProperties().get("status") != null ? (String) busNamespace.getProperties().get("status")  : "-"); //No I18N
					}
					if (busNamespace.getProperties().containsKey("serviceBusEndpoint")) {
						serviceEndpoint = (busNamespace.getProperties().get("serviceBusEndpoint") != null ? (String) busNamespace.getProperties().get("serviceBusEndpoint")  : "-");
					}
					if (busNamespace.getProperties().containsKey("createdAt")) {
						creationTime = getDateInReadableFormat((String) busNamespace.getProperties().get("createdAt"));
					}
					if (busNamespace.getProperties().containsKey("updatedAt")) {
						updatedTime = getDateInReadableFormat((String) busNamespace.getProperties().get("updatedAt"));
					}
				}
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureARMServiceBus::ResID::"+resourceId+"::setServiceBusDetailsInCONFFormat()::::Error while parsing the service bus response::NamespaceName::"+namespace+"::Response::" + serviceBusResponse + "\nException::"+e.getMessage()); //No I18N
			e.printStackTrace();
		}
		// These lines are written outside the try, so callMain always receives the full set of
		// namespace keys.
		serviceBusData.append("Namespace-Region").append("=").append(region).append("\n"); //No I18N
		serviceBusData.append("Namespace-ResourceId").append("=").append(namespaceResId).append("\n"); //No I18N
		serviceBusData.append("Namespace-Tier").append("=").append(tier).append("\n"); //No I18N
		serviceBusData.append("Namespace-Status").append("=").append(namespaceStatus).append("\n"); //No I18N
		serviceBusData.append("Namespace-ServiceBusEndpoint").append("=").append(serviceEndpoint).append("\n"); //No I18N
		serviceBusData.append("Namespace-CreatedTime").append("=").append(creationTime).append("\n"); //No I18N
		serviceBusData.append("Namespace-UpdatedTime").append("=").append(updatedTime).append("\n"); //No I18N
		return serviceBusData.toString();
	}
	
	/**
	 * Copies each non-empty line of the framework output and follows matching lines with a rate
	 * line. Matching is by substring and checked in order, so a line containing both
	 * IncomingMessages and OutgoingMessages gets only IncomingMessagesRate.
	 */
	private String parseToCalculateDerivedMetrics(String output){
		StringBuilder toReturn = new StringBuilder();
        StringTokenizer newLiner = new StringTokenizer(output, "\n");
    	while(newLiner.hasMoreTokens()){
        	String line = newLiner.nextToken();
        	if(!StringUtils.isEmpty(line)){
        		toReturn.append(line).append("\n");
	        	// Example: "IncomingMessages=120" with pollInterval 10 yields
	        	// "IncomingMessagesRate=12.0".
	        	if(line.contains("IncomingMessages")){ //No I18N
	        		toReturn.append("IncomingMessagesRate").append("=").append(getDerivedValue(line)).append("\n"); //No I18N
	        	}else if(line.contains("OutgoingMessages")){ //No I18N
	        		toReturn.append("OutgoingMessagesRate").append("=").append(getDerivedValue(line)).append("\n"); //No I18N
	        	}else if(line.contains("IncomingRequests")){ //No I18N
	        		toReturn.append("IncomingRequestsRate").append("=").append(getDerivedValue(line)).append("\n"); //No I18N
	        	}
        	}
        }
		return toReturn.toString();
	}
	
	/**
	 * A missing, empty or non-digit value gives 10. An all-digit value too large for an int makes
	 * parseInt throw, and then pollInterval keeps its current value.
	 */
	private void getMonitorPollInterval(Properties monitorArgs) {
		try {
			pollInterval = StringUtils.isNumeric(monitorArgs.getProperty("pollintervalinmin"))? Integer.parseInt(monitorArgs.getProperty("pollintervalinmin")) : 10; // default
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Converts an ISO Zulu timestamp to a local Date string; blank input, or a value the converter
	 * returns null for, is returned unchanged.
	 */
	private String getDateInReadableFormat(String time){
		if(!StringUtils.isBlank(time)){
			Date date = CloudUtility.convertZuluToLocalDate(time);
			if(date != null){
				time = date.toString();
			}
		}
		return time;
	}
	
	/**
	 * Returns the value after the last "=" divided by pollInterval, or -1 when there is no "=",
	 * the value is empty or "-", or it does not parse as a number.
	 */
	private double getDerivedValue(String outputLine){
		double value = -1;
		try {
			// lastIndexOf keeps only the text after the final "=", so "a=b=30" yields "30".
			String rawAttValue = outputLine.contains("=") ? outputLine.substring(outputLine.lastIndexOf("=") + 1) : "";
			if(!StringUtils.isEmpty(rawAttValue) && !"-".equals(rawAttValue)){
				value = Double.parseDouble(rawAttValue) / pollInterval;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Lists the namespace's queues and writes a "Queue Metrics" pipe table with one row per queue,
	 * followed by QueueCount. If the list response is blank, nothing is written, neither the table
	 * nor the count.
	 */
	private String getQueues(boolean isOAuthMode, long providerId, Properties serviceBusProps, String interval, String timespan){
		StringBuffer queueDetails = new StringBuffer();
		try {
			int queueCount = 0;
			// Failure details from this request are left in serviceBusProps, which the inner catch
			// reads for its message.
			String queueResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("{0}/queues?api-version=2017-04-01",encodedNamespaceResId), isOAuthMode, providerId, proxyChecks,null,false, serviceBusProps, true); //No I18N
			if(!StringUtils.isBlank(queueResponse)){
				JSONObject jsonObject = null;
				// The header column order must match the row append order below, column for
				// column.
				queueDetails.append("<--table ").append("Queue Metrics").append(" starts-->").append("\n") //No I18N
				.append("Queue-Name").append("|").append("Queue-Status").append("|") //No I18N
				.append("Queue-maxSizeMB").append("|").append("Queue-usedSizeMB").append("|") //No I18N
				.append("Queue-freeSizeMB").append("|") //No I18N
				.append("Queue-MessageCount").append("|").append("Queue-ActiveMessageCount").append("|") //No I18N
				.append("Queue-DeadLetterMessageCount").append("|").append("Queue-TransferMessageCount").append("|") //No I18N
				.append("Queue-TransferDeadLetterMessageCount").append("|") //No I18N
				.append("Queue-IncomingRequests").append("|").append("Queue-SuccessfulRequests").append("|") //No I18N
				.append("Queue-ThrottledRequests").append("|") //No I18N
				.append("Queue-IncomingMessages").append("|").append("Queue-OutgoingMessages").append("|") //No I18N
				.append("Queue-ScheduledMessages").append("|") //No I18N
				.append("Queue-UserErrors").append("|") //No I18N
				.append("Queue-ServerErrors") //No I18N
				.append("\n");
				try {
					jsonObject = new JSONObject(queueResponse);
					if(jsonObject != null && jsonObject.has("value") && jsonObject.getJSONArray("value").length() > 0){ //No I18N
						JSONArray value = jsonObject.getJSONArray("value"); //No I18N
						// QueueCount is the length of the returned array, including entries that
						// are later skipped for lacking a name or properties.
						queueCount = value.length();
						for (int i = 0; i < value.length(); i++) {
							JSONObject queueObject = value.getJSONObject(i);
							if(queueObject != null){
								String name = queueObject.has("name") ? queueObject.getString("name") : null;
								if(name != null && queueObject.has("properties") && queueObject.getJSONObject("properties") != null){ //No I18N
									JSONObject queueProps = queueObject.getJSONObject("properties"); //No I18N
									double maxSizeMB = queueProps.has("maxSizeInMegabytes") ? queueProps.getDouble("maxSizeInMegabytes") : 0;
									// Bytes are converted to megabytes: a sizeInBytes of 5242880
									// is 5.0 MB, and with a maxSizeInMegabytes of 1024 the free
									// size is 1019.0.
									double usedSizeMB = queueProps.has("sizeInBytes") ? queueProps.getDouble("sizeInBytes")/(1024*1024) : 0;
									double freeSizeMB = maxSizeMB - usedSizeMB;
									String messageCount = queueProps.has("messageCount") ? queueProps.getString("messageCount") : "-";
									String status = queueProps.has("status") ? queueProps.getString("status") : null;
									int activeMessageCount = 0, deadLetterMessageCount = 0, transferMessageCount = 0, transferDeadLetterMessageCount = 0;
									// getInt throws when any of the four counts is missing, which
									// abandons the remaining rows; the table end and QueueCount
									// are still written after the inner catch.
									if(queueProps.has("countDetails") && queueProps.getJSONObject("countDetails") != null){ //No I18N
										JSONObject countDetails = queueProps.getJSONObject("countDetails"); //No I18N
										activeMessageCount = countDetails.getInt("activeMessageCount");
										deadLetterMessageCount = countDetails.getInt("deadLetterMessageCount");
										transferMessageCount = countDetails.getInt("transferMessageCount");
										transferDeadLetterMessageCount = countDetails.getInt("transferDeadLetterMessageCount");
									}
									// The Azure Monitor URL template is filled in this order:
									// resource path, grain, namespace type, metric name list,
									// timespan and entity name. Every value except the already
									// encoded path is URL-encoded.
									String urlPath = MessageFormat.format(AzureResourcesConstants.URL_AZUREMONITOR, encodedNamespaceResId,
											EnterpriseUtil.encodeString(interval), 
											EnterpriseUtil.encodeString("Microsoft.ServiceBus/namespaces"), //No I18N
											EnterpriseUtil.encodeString("IncomingMessages,IncomingRequests,OutgoingMessages,ScheduledMessages,ServerErrors,SuccessfulRequests,ThrottledRequests,UserErrors"), //No I18N
											EnterpriseUtil.encodeString(timespan), EnterpriseUtil.encodeString(name));
									// Each queue costs one more metric request; a metric absent
									// from the map is written as "-", while one present without
									// enough data points is written as -1.0.
									Map<String, Double> queueMetricsMap = getEntityMetrics(name, isOAuthMode, providerId, urlPath, serviceBusProps);
									queueDetails.append(name).append("|").append(status).append("|")
									.append(maxSizeMB).append("|").append(usedSizeMB).append("|").append(freeSizeMB).append("|")
									.append(messageCount).append("|").append(activeMessageCount).append("|").append(deadLetterMessageCount).append("|")
									.append(transferMessageCount).append("|").append(transferDeadLetterMessageCount).append("|")
									.append(queueMetricsMap.containsKey("IncomingRequests") ? queueMetricsMap.get("IncomingRequests") : "-").append("|") //No I18N
									.append(queueMetricsMap.containsKey("SuccessfulRequests") ? queueMetricsMap.get("SuccessfulRequests") : "-").append("|") //No I18N
									.append(queueMetricsMap.containsKey("ThrottledRequests") ? queueMetricsMap.get("ThrottledRequests") : "-").append("|") //No I18N
									.append(queueMetricsMap.containsKey("IncomingMessages") ? queueMetricsMap.get("IncomingMessages") : "-").append("|") //No I18N
									.append(queueMetricsMap.containsKey("OutgoingMessages") ? queueMetricsMap.get("OutgoingMessages") : "-").append("|") //No I18N
									.append(queueMetricsMap.containsKey("ScheduledMessages") ? queueMetricsMap.get("ScheduledMessages") : "-").append("|") //No I18N
									.append(queueMetricsMap.containsKey("UserErrors") ? queueMetricsMap.get("UserErrors") : "-").append("|") //No I18N
									.append(queueMetricsMap.containsKey("ServerErrors") ? queueMetricsMap.get("ServerErrors") : "-").append("\n"); //No I18N
								}
							}
						}
					}
				} catch (Exception e) {
					// A parse or row failure is recorded but does not stop the table end and count
					// lines from being written.
					errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.topics.discovery.failed", new String[] { serviceBusProps.getProperty("error")})); //No I18N
					e.printStackTrace();
				}
				// Closing marker and count come after the inner try, so a partially filled table
				// is still closed.
				queueDetails.append("<--table ").append("Queue Metrics").append(" ends-->").append("\n"); //No I18N
				queueDetails.append("QueueCount").append("=").append(queueCount).append("\n"); //No I18N
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureARMServiceBus::ResID::"+resourceId+"::getQueues()::::Error while fetching the queue details::NamespaceName::"+namespace+"\nException::"+e.getMessage()); //No I18N
			e.printStackTrace();
			errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.topics.discovery.failed", new String[] { e.getMessage()}));
		}
		return queueDetails.toString();
	}
	
	/**
	 * Same flow as getQueues for topics, except that a subscription count replaces the message
	 * count column. It also records an error when the topic list comes back blank, and in that
	 * case writes no table or TopicCount.
	 */
	private String getTopics(boolean isOAuthMode, long providerId, Properties serviceBusProps, String interval, String timespan){
		StringBuffer topicDetails = new StringBuffer();
		try {
			int topicCount = 0;
			String topicsResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("{0}/topics?api-version=2017-04-01",encodedNamespaceResId), isOAuthMode, providerId, proxyChecks,null,false, serviceBusProps, true); //No I18N
			if(!StringUtils.isBlank(topicsResponse)){
				JSONObject jsonObject = null;
				topicDetails.append("<--table ").append("Topic Metrics").append(" starts-->").append("\n") //No I18N
				.append("Topic-Name").append("|").append("Topic-Status").append("|") //No I18N
				.append("Topic-maxSizeMB").append("|").append("Topic-usedSizeMB").append("|") //No I18N
				.append("Topic-freeSizeMB").append("|").append("Topic-SubscriptionCount").append("|") //No I18N
				.append("Topic-ActiveMessageCount").append("|") //No I18N
				.append("Topic-DeadLetterMessageCount").append("|").append("Topic-TransferMessageCount").append("|") //No I18N
				.append("Topic-TransferDeadLetterMessageCount").append("|") //No I18N
				.append("Topic-IncomingRequests").append("|").append("Topic-SuccessfulRequests").append("|") //No I18N
				.append("Topic-ThrottledRequests").append("|") //No I18N
				.append("Topic-IncomingMessages").append("|").append("Topic-OutgoingMessages").append("|") //No I18N
				.append("Topic-ScheduledMessages").append("|") //No I18N
				.append("Topic-UserErrors").append("|") //No I18N
				.append("Topic-ServerErrors") //No I18N
				.append("\n");
				try {
					jsonObject = new JSONObject(topicsResponse);
					if(jsonObject != null && jsonObject.has("value") && jsonObject.getJSONArray("value").length() > 0){ //No I18N
						JSONArray value = jsonObject.getJSONArray("value"); //No I18N
						// TopicCount counts every array entry, including ones skipped for lacking
						// a name or properties.
						topicCount = value.length();
						for (int i = 0; i < value.length(); i++) {
							JSONObject topicObject = value.getJSONObject(i);
							if(topicObject != null){
								String name = topicObject.has("name") ? topicObject.getString("name") : null;
								if(name != null && topicObject.has("properties") && topicObject.getJSONObject("properties") != null){ //No I18N
									JSONObject topicProps = topicObject.getJSONObject("properties"); //No I18N
									// Missing subscriptionCount is written as "-", while missing
									// size fields fall back to 0.
									String subscriptionCount = topicProps.has("subscriptionCount") ? topicProps.getString("subscriptionCount") : "-";
									double maxSizeMB = topicProps.has("maxSizeInMegabytes") ? topicProps.getDouble("maxSizeInMegabytes") : 0;
									double usedSizeMB = topicProps.has("sizeInBytes") ? topicProps.getDouble("sizeInBytes")/(1024*1024) : 0;
									double freeSizeMB = maxSizeMB - usedSizeMB;
									String status = topicProps.has("status") ? topicProps.getString("status") : null;
									int activeMessageCount = 0, deadLetterMessageCount = 0, transferMessageCount = 0, transferDeadLetterMessageCount = 0;
									// As with queues, any missing countDetails field throws and
									// ends row building for the remaining topics.
									if(topicProps.has("countDetails") && topicProps.getJSONObject("countDetails") != null){ //No I18N
										JSONObject countDetails = topicProps.getJSONObject("countDetails"); //No I18N
										activeMessageCount = countDetails.getInt("activeMessageCount");
										deadLetterMessageCount = countDetails.getInt("deadLetterMessageCount");
										transferMessageCount = countDetails.getInt("transferMessageCount");
										transferDeadLetterMessageCount = countDetails.getInt("transferDeadLetterMessageCount");
									}
									String urlPath = MessageFormat.format(AzureResourcesConstants.URL_AZUREMONITOR, encodedNamespaceResId,
											EnterpriseUtil.encodeString(interval), 
											EnterpriseUtil.encodeString("Microsoft.ServiceBus/namespaces"), //No I18N
											EnterpriseUtil.encodeString("IncomingMessages,IncomingRequests,OutgoingMessages,ScheduledMessages,ServerErrors,SuccessfulRequests,ThrottledRequests,UserErrors"), //No I18N
											EnterpriseUtil.encodeString(timespan), EnterpriseUtil.encodeString(name));
									// The metric list and URL are the same as for queues; only the
									// entity name in the final argument differs per row.
									Map<String, Double> topicMetricsMap = getEntityMetrics(name, isOAuthMode, providerId, urlPath, serviceBusProps);
									topicDetails.append(name).append("|").append(status).append("|")
									.append(maxSizeMB).append("|").append(usedSizeMB).append("|").append(freeSizeMB).append("|")
									.append(subscriptionCount).append("|")
									.append(activeMessageCount).append("|").append(deadLetterMessageCount).append("|")
									.append(transferMessageCount).append("|").append(transferDeadLetterMessageCount).append("|")
									.append(topicMetricsMap.containsKey("IncomingRequests") ? topicMetricsMap.get("IncomingRequests") : "-").append("|") //No I18N
									.append(topicMetricsMap.containsKey("SuccessfulRequests") ? topicMetricsMap.get("SuccessfulRequests") : "-").append("|") //No I18N
									.append(topicMetricsMap.containsKey("ThrottledRequests") ? topicMetricsMap.get("ThrottledRequests") : "-").append("|") //No I18N
									.append(topicMetricsMap.containsKey("IncomingMessages") ? topicMetricsMap.get("IncomingMessages") : "-").append("|") //No I18N
									.append(topicMetricsMap.containsKey("OutgoingMessages") ? topicMetricsMap.get("OutgoingMessages") : "-").append("|") //No I18N
									.append(topicMetricsMap.containsKey("ScheduledMessages") ? topicMetricsMap.get("ScheduledMessages") : "-").append("|") //No I18N
									.append(topicMetricsMap.containsKey("UserErrors") ? topicMetricsMap.get("UserErrors") : "-").append("|") //No I18N
									.append(topicMetricsMap.containsKey("ServerErrors") ? topicMetricsMap.get("ServerErrors") : "-").append("\n"); //No I18N
								}
							}
						}
					}
				} catch (Exception e) {
					errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.topics.discovery.failed", new String[] { serviceBusProps.getProperty("error")})); //No I18N
					e.printStackTrace();
				}
				// Marker and count follow the inner try, so the table is closed even when a row
				// failed.
				topicDetails.append("<--table ").append("Topic Metrics").append(" ends-->").append("\n"); //No I18N
				topicDetails.append("TopicCount").append("=").append(topicCount).append("\n"); //No I18N
			}else{
				errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.topics.discovery.failed", new String[] { serviceBusProps.getProperty("error")})); //No I18N
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Azure::AzureARMServiceBus::ResID::"+resourceId+"::getTopics()::::Error while fetching the topic details::NamespaceName::"+namespace+"\nException::"+e.getMessage()); //No I18N
			e.printStackTrace();
			errorMessages.add(FormatUtil.getString("am.webclient.azure.servicebus.topics.discovery.failed", new String[] { e.getMessage()}));
		}
		return topicDetails.toString();
	}
	
	/**
	 * Fetches one Azure Monitor metrics response and maps each metric name to a single value. A
	 * blank response or any top-level failure returns an empty map; a failure on one metric skips
	 * only that metric.
	 */
	public Map<String, Double> getEntityMetrics(String entityName, boolean isOAuth, long providerId, String urlPath, Properties props){
		Map<String,Double> metricValues = new HashMap<String,Double>();
		try {
			String response = CloudUtility.getResponse(azureManagementAPIHost, "G", urlPath, isOAuth, providerId, proxyChecks,null,false,props, true); //No I18N
			if(!StringUtils.isBlank(response)){
				JSONObject metricsJsonObject = new JSONObject(response);
				if(metricsJsonObject != null && metricsJsonObject.has("value") && metricsJsonObject.getJSONArray("value") != null && metricsJsonObject.getJSONArray("value").length()>0){ //No I18N
					JSONArray metricList = metricsJsonObject.getJSONArray("value"); //No I18N
					for (int i = 0; i < metricList.length(); i++) {
						try {
						JSONObject metric = metricList.getJSONObject(i);
						// Only metrics with a name object carrying a value are recorded; others
						// leave no key, so callers write "-" for them.
						if(metric.has("name") && metric.getJSONObject("name") != null && metric.getJSONObject("name").has("value")){
							String metricName = metric.getJSONObject("name").getString("value");
							if (!StringUtils.isBlank(metricName)) {
								double value = -1.0;
								String statistic = "total"; //No I18N
								// Names listed in ENTITYMETRICS_WITHAVERAGESTATISTICS are reduced
								// by average, and all others by total.
								if(Arrays.asList(AzureResourcesConstants.ENTITYMETRICS_WITHAVERAGESTATISTICS).contains(metricName)){
									statistic = "average"; //No I18N
								}
								if(metric.has("timeseries") && metric.getJSONArray("timeseries") != null && metric.getJSONArray("timeseries").length() > 0){ //No I18N
									JSONObject dataObject = metric.getJSONArray("timeseries").getJSONObject(0); //No I18N
									// Only the first time series is read, and it needs at least
									// two data points; with fewer, the metric is stored as -1.0.
									if(dataObject != null && dataObject.has("data") && !dataObject.isNull("data") && dataObject.getJSONArray("data").length()>1){ //No I18N
										JSONArray data = dataObject.getJSONArray("data"); //No I18N
										// Math.round returns a long, so the stored value is a
										// whole number such as 37.0.
										value = Math.round(AzureFrameworkUtil.getActualValueFromDataPoints(statistic, data, false));
									}
								}
								metricValues.put(metricName, value);
              				}
						}
						} catch (Exception e) {
							// Catching per metric keeps the values already collected and moves on
							// to the next entry.
							e.printStackTrace();
						}
					}
				}
            }
        } catch (Exception e1) {
        	// Returns whatever was collected before the failure, which may be an empty map.
        	e1.printStackTrace();
        }
	return metricValues;
	}
}
