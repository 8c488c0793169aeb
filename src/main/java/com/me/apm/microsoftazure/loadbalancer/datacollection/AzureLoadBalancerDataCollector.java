/*
 * Collects configuration and performance data for one Azure load balancer and returns it as text:
 * key=value lines plus pipe-delimited tables framed by "<--table X starts-->" and "<--table X
 * ends-->" markers. callMain runs a fixed sequence: authenticate, copy monitor properties into
 * fields, fetch the load balancer resource from the management API, frame the frontend IP and
 * backend pool tables, then, if the provisioning state allows it, discover frontend and backend IP
 * dimension values and fetch Azure Monitor metrics for the balancer and for each IP. Each step
 * reads fields filled by an earlier one (names, encodedLoadBalancerID, the IP maps and sets), so
 * the order cannot change. Each step catches its own failures and adds a message to errorMessages,
 * which callMain joins into the custom DC error lines at the end.
 */
package com.me.apm.microsoftazure.loadbalancer.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.MessageFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AzureLoadBalancerDataCollector implements CustomDCInf {
	
	//Availability flag indicating whether for this load balancer, availability is down(1) or up(0)
	private String availability = "0";
	
	//Monitor type
	private String monitorType = "AzureLoadBalancer";
	
	//Azure management API host
	private String azureManagementAPIHost = "management.azure.com";
	
	//Azure account type(Azure Global, Azure US Government, Azure Germany, Azure China)
	private String azureAccountType = "AzureGlobal";
	
	//Load balancer name and ID
	private String loadBalancerName = "N.D";
	/**
	 * Written into error messages and checked by validateMonitorProperties. The "N.D" default is
	 * replaced only when the monitor properties supply a value.
	 */
	private String loadBalancerID = "N.D";
	/**
	 * Set by getServiceAPIMetrics from the API response and then tested against allowedStatesForDC
	 * in callMain. It keeps "N.D" if the response has no provisioningState.
	 */
	private String provisioningState = "N.D";
	
	//Performance and configuration data output
	private StringBuilder output = new StringBuilder();
	
	//Stores proxy settings
	private HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	
	//Stores error messages
	private Set<String> errorMessages = new HashSet<String>();
	
	//Stores access token and request headers
	private Properties accessToken = new Properties();
	
	//Variables to store resource ID, provider ID, poll interval
	private long resourceID = -1, providerID = -1, pollInterval = -1;
	
	//Boolean to decide oauth mode
	private boolean isOAuthMode = false;
	
	//Variable to store subscription ID
	private String subscriptionID = null;
	
	//Variable to store encoded load balancer ID
	private String encodedLoadBalancerID = null;
	
	//Variable to store resource group name
	private String resourceGroupName = null;
	
	//Maps to store Frontend IP addresses, IP prefix and Backend IP addresses
	private Map<String, String> frontendIPAddressMap = new HashMap<String, String>();
	/**
	 * Maps a public IP prefix in CIDR form to the frontend configuration name.
	 * findIfIPMatchWithinIPPrefixRange scans it to name frontend IPs that the metrics API reports
	 * but that have no direct entry in frontendIPAddressMap.
	 */
	private Map<String, String> frontendIPPrefixMap = new HashMap<String, String>();
	/**
	 * Frontend IP values reported by the metrics dimension listing. Each value becomes one row of
	 * the FrontendIPAddress table.
	 */
	private Set<String> frontendIPAddressList = new HashSet<String>();
	/**
	 * Backend IP values reported by the metrics dimension listing. Each value becomes one row of
	 * the BackendIPAddress table.
	 */
	private Set<String> backendIPAddressList = new HashSet<String>();
	/**
	 * Keyed by backend IP. Each value is a JSON object with vmName and vmStatus, filled from the
	 * database by getVMResourceNameAndStatus.
	 */
	private Map<String, JSONObject> backendIPAddressNameAndStatusMap = new HashMap<String, JSONObject>();
	/**
	 * Maps a backend IP to its virtual network ID. The keys and values become the two IN-list
	 * parameter sets of the database query in getVMResourceNameAndStatus.
	 */
	private Map<String, String> virtualNetworkMap = new HashMap<String, String>();
	
	/**
	 * Passed as "urlRetry" with every API call made by this class.
	 */
	private boolean retryEnabled = false;
	
	/**
	 * Read once, when the instance is created, from global configuration, with "Succeeded" as the
	 * default. The parsing of the value is left to
	 * AzureFrameworkUtil.isPerformanceDataCollectionAllowed.
	 */
	private final String allowedStatesForDC = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azureloadbalancer.up.status.list","Succeeded");
	
	
	/**
	 * To authenticate Azure Load Balancer service
	 */
	public Properties CheckAuthentication(Properties props) {
		// Uses the same helper and monitor type that callMain uses for its own authentication
		// check; callMain does not call this method.
		return AzureResourcesUtil.DcCheckAuthentication(props, "AzureLoadBalancer");
	}
	
	
	/**
	 * Every branch appends to the shared output builder, and the returned string is the whole
	 * builder. Only the provisioning-state branch returns early; all other paths fall through to
	 * the common availability and error lines at the end.
	 */
	public String callMain(Properties monitorProps) {
		
		//Variable to store error message
		String errorMessage = "";
		
		//To store resource ID of profile
		resourceID = AzureResourcesUtil.parseResourceID(monitorProps);
		
		//To store azure management API host
		azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(monitorProps);
		
		//To store azure account type
		azureAccountType = AzureResourcesUtil.getAzureAccountType(monitorProps);
		
		//API Proxy determination
		proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));
		
		//To set Retry mechanism enabled
		retryEnabled = AzureResourcesUtil.checkIfRetryEnabled(monitorProps);
		
		// Any exception thrown by the helpers, including network and host failures, ends up in the
		// catch below as a monitorError=1 entry.
		try {
			
			//Checking for authentication
			Properties checkAuthProps = AzureResourcesUtil.DcCheckAuthentication(monitorProps, monitorType);
			
			//Checking for authentication failure
			if (!"passed".equalsIgnoreCase(checkAuthProps.getProperty("authentication"))) {
				
				// When authentication fails, the monitor is marked down and no management API call
				// is made. The message is also repeated through custom_dc_error_message at the
				// end.
				availability = "1";
				errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] { checkAuthProps.getProperty("error") });
				output.append("script_message").append("=").append(errorMessage).append("\n");
				AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::callMain()::Authentication failed::Error - " + errorMessage);
			}
			
			//Authentication success
			else {
				
				AMLog.logCloudMonitorInfo("Azure::AzureLoadBalancer::ResID::" + resourceID + "::callMain()::Authentication passed.");
				
				//Validating monitor properties
				if (!validateMonitorProperties(monitorProps, checkAuthProps)) {
					
					// Invalid or missing inputs produce a monitorError line, but availability
					// stays at its current value, so the monitor is not marked down.
					errorMessage = FormatUtil.getString("am.webclient.amazon.main.customdc.invalidargs");
					output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
					AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::callMain()::Invalid input args for SubscriptionID::" + subscriptionID + "::Error - " + errorMessage);
				}
				else {
					
					// Written before the API call, so the resource group appears in the output
					// even when the fetch fails.
					output.append("ResourceGroupName").append("=").append(resourceGroupName).append("\n");
					
					//Load balancer REST API
					JSONObject loadBalancer = getLoadBalancer(monitorProps);
				
					//If load balancer API fails
					if (loadBalancer == null) {
						
						// The message comes from the entries that getLoadBalancer added to
						// errorMessages.
						errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed",new String[] { getErrorMessage() });
						
						//If availability is down, then set the availability down message
						if ("1".equalsIgnoreCase(availability)) {
							// Availability was set by getLoadBalancer from the API error
							// properties, so this branch applies only when that call reported the
							// resource as down.
							output.append("script_message").append("=").append(errorMessage).append("\n");
						}
						
						//If availability is up, set it as a monitor error unless the resource is not found and the action on deleted resource is not alert
						else if (!"NotFound".equals(monitorProps.getProperty("responseCode")) || "Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(monitorProps))) {
							// getLoadBalancer sets responseCode to "NotFound" in monitorProps for
							// a missing resource. If the deleted-resource action is not "Alert",
							// neither line is written, and only the trailing custom_dc_error lines
							// carry the message.
							output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
						}
						
						AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::callMain()::Null instance object from REST API::Error - " + errorMessage);
					}
					
					//Load balancer REST API success
					else {
						
						//Framing data for load balancer Service API
						getServiceAPIMetrics(loadBalancer);
						
						// Depends on provisioningState, which getServiceAPIMetrics has just set,
						// so the two calls must stay in this order.
						boolean isPerformanceDataCollectionAllowed = AzureFrameworkUtil.isPerformanceDataCollectionAllowed(allowedStatesForDC, provisioningState);
						
						if(!isPerformanceDataCollectionAllowed) {
							AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::callMain()::Unable to perform DC::ProvisioningState=" + provisioningState);
							availability = "1";
							String availDownMessage = FormatUtil.getString("am.azure.lb.provisioning.state.not.succeeded",new String[] { provisioningState });
							errorMessage = FormatUtil.getString("am.amazon.rds.authfailed.customdcmsg",new String[] { availDownMessage });
							// This branch returns before the common tail, so it writes
							// script_availability and the error lines itself. The configuration
							// tables framed above stay in the output.
							output.append("script_availability").append("=").append(availability).append("\n");
							output.append("script_message").append("=").append(errorMessage).append("\n");
							output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
							output.append("custom_dc_error_code").append("=").append("error").append("\n");
							return output.toString();
						}
						
						//Listing all the dimensions(Frontend IP addresses, backend IP addresses) for the given load balancer
						initToGetListOfDimensions();
				
						//Azure Monitor metrics
						initPerformanceMetricsDataCollection();
						
						//Nullify monitor error
						output.append("monitorError").append("=").append(5).append("##").append("\n");
					}
				}
			}
		} 
		
		//Catch block for handling UnknownHost and connect exceptions
		catch (Exception e) { 
			// The exception message is wrapped in two localized templates. The monitor is flagged
			// with a monitorError entry rather than marked down.
			e.printStackTrace();
			errorMessage = FormatUtil.getString("am.webclient.azure.datacollection.failed",new String[] { FormatUtil.getString("am.azure.lb.main.exception",new String[] { e.getMessage() }) });
			output.append("monitorError").append("=").append(1).append("##").append(errorMessage).append("\n");
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::callMain()::Authentication failure or network issue for SubscriptionID::" + subscriptionID + "::Error - " + e.getMessage());
		}
		
		// Every path except the provisioning-state return reaches this line, so exactly one
		// script_availability line is written per call on those paths.
		output.append("script_availability").append("=").append(availability).append("\n");
		
		// If no main error was set, any partial failures recorded by the dimension or metric calls
		// are still reported, so a successful poll can carry a custom_dc_error_message.
		if(StringUtils.isBlank(errorMessage)) {
			errorMessage = getErrorMessage();
		}
		
		if(StringUtils.isNotBlank(errorMessage)) {
			output.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");
			output.append("custom_dc_error_code").append("=").append("error").append("\n");
		}
		
		return output.toString();
	}
	
	
	/**
	 * To validate the properties of monitor
	 * @param monitorProps
	 * @param checkAuthProps
	 * @return 
	 */
	private boolean validateMonitorProperties(Properties monitorProps, Properties checkAuthProps) {
		
		try {
			
			// These values are stored in fields because every later request and log line uses
			// them.
			subscriptionID = monitorProps.getProperty("SubscriptionID");
			resourceGroupName = monitorProps.getProperty("ResourceGroupName");
			loadBalancerName = monitorProps.getProperty("LoadBalancerName");
			loadBalancerID = monitorProps.getProperty("LoadBalancerID");
			
			//Poll interval
			pollInterval = StringUtils.isNumeric(monitorProps.getProperty("pollintervalinmin")) ? Integer.parseInt(monitorProps.getProperty("pollintervalinmin")) : 60;
			
			// If either key is absent, unboxing the null value throws, and validation fails
			// through the catch.
			isOAuthMode = (Boolean) checkAuthProps.get("isOAuthMode");
			providerID = (Long) checkAuthProps.get("providerId");
			
			//If api key, set headers in accessToken properties
			if (!isOAuthMode) {
				// In API-key mode, the request headers from the authentication result are kept
				// here and copied into the properties of every later API call.
				accessToken.put("RequestHeaders", checkAuthProps.get("RequestHeaders"));
			}
			
			//Validating load balancer properties
			if (StringUtils.isNotBlank(subscriptionID) && StringUtils.isNotBlank(resourceGroupName) && StringUtils.isNotBlank(loadBalancerName) && StringUtils.isNotBlank(loadBalancerID) && pollInterval != -1) {
				return true;
			}
			else {
				AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::validateMonitorProperties()::Authentication failed for provided inputs.");
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::validateMonitorProperties()::Authentication failed for provided inputs::Error - " + e.getMessage());
		}
		
		return false;
	}
	
	
	/**
	 * This method invokes Azure Management REST API and gets the Load Balancer instance
	 * @param props 
	 * @return
	 */
	private JSONObject getLoadBalancer(Properties props) {
		
		// Stays null if the response body is blank or cannot be parsed.
		JSONObject loadBalancer = null;
		Properties apiProps = new Properties();
		
		//To check if there is any error in response
		apiProps.put("toCheckResponseIfError", true);
		
		//To check if retry enabled or not
		apiProps.put("urlRetry", retryEnabled);
		
		//To enable response headers
		apiProps.put("isResponseHeadersEnabled", true);
		
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		
		try{
			
			// The resource group and balancer name are URL-encoded, but the subscription ID is
			// not. The result is stored in a field because it is the base path for the dimension
			// and metric requests and the value of ##AzureResourceID##.
			encodedLoadBalancerID = MessageFormat.format("/subscriptions/{0}/resourcegroups/{1}/providers/Microsoft.Network/loadBalancers/{2}", subscriptionID, EnterpriseUtil.encodeString(resourceGroupName), EnterpriseUtil.encodeString(loadBalancerName));
			// The $expand list asks the API to inline the backend IP configurations and the public
			// IP and prefix objects that getServiceAPIMetrics reads. Without it, those nested
			// properties would not be in the response.
			String response = CloudUtility.getResponse(azureManagementAPIHost, "G", encodedLoadBalancerID + "?api-version=2022-01-01&$expand=backendAddressPools/backendIPConfigurations,frontendIpConfigurations/publicIpAddress,frontendIpConfigurations/publicIPPrefix", isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
			
			// A JSON parse failure throws into the catch below, which records a generic
			// null-service message.
			if (StringUtils.isNotBlank(response)) {
				loadBalancer = new JSONObject(response);
			}
			
			//Checking if response has error
			if(StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
				
				// setAPIErrorMessage receives the deleted-resource action through apiProps so that
				// its message can reflect it.
				apiProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
				String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, loadBalancerName, resourceGroupName, subscriptionID, loadBalancerID, monitorType);
				
				//Setting availability from API response
				availability = apiProps.getProperty("availability");
				
				//If the resource is not found and the action on deleted resource is not alert, keep availability up
				String code = apiProps.getProperty("responseCode");
				// All three not-found codes are stored as "NotFound" in the monitor properties,
				// which callMain checks to decide whether to suppress the monitorError line.
				if(StringUtils.isNotBlank(code) && ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code) || "ResourceGroupNotFound".equalsIgnoreCase(code))) {
					props.setProperty("responseCode", "NotFound");
					if(!"Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(props))) {
						availability = "0";
					}
				}
				
				// Collected here and joined later by getErrorMessage.
				errorMessages.add(errorMsg);
				AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getLoadBalancer()::Error invoking load balancer rest API::Error - " + errorMsg);
			}
			else if(loadBalancer == null) {
				// Covers a blank body that came with no error properties.
				errorMessages.add(FormatUtil.getString("am.azure.lb.api.service.null"));
				AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getLoadBalancer()::Null response for load balancer.");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			errorMessages.add(FormatUtil.getString("am.azure.lb.api.service.null"));
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getLoadBalancer()::Error invoking load balancer REST API::Error - " + e.getMessage());
		}
		
		return loadBalancer;
	}
	
	
	/**
	 * This method consumes load balancer instance object and frames configuration data
	 * @param loadBalancer
	 */
	private void getServiceAPIMetrics(JSONObject loadBalancer) {
		
		// These defaults are what the four summary lines show when the response, its sku object or
		// a parse step is missing.
		String location = "N.D", skuName = "N.D", tier = "N.D";
		
		try{
			
			if(loadBalancer != null) {
				
				// The raw location code is converted to a display name by the shared helper.
				location = AzureResourcesUtil.getAzureRegionalDisplayName(loadBalancer.optString("location"));
				JSONObject sku = loadBalancer.optJSONObject("sku");
				JSONObject loadBalancerproperties = loadBalancer.optJSONObject("properties");
				
				if(sku != null) {
					skuName = sku.optString("name", "N.D");
					tier = sku.optString("tier", "N.D");
				}
				
				if(loadBalancerproperties != null) {
					
					// Setting the field here is what makes the provisioning check in callMain
					// possible.
					provisioningState = loadBalancerproperties.optString("provisioningState", "N.D");
					
					//Getting frontend IP configurations details
					output.append("<--table FrontendIPConfigurations starts-->").append("\n");
					output.append("FrontendIPConfigurationName|FrontendIPConfigurationIPAddress|FrontendIPConfigurationProvisioningState|PrivateIPAllocationMethod").append("\n");
					
					try{
						
						JSONArray frontendIPConfigurations = loadBalancerproperties.optJSONArray("frontendIPConfigurations");
						
						if(frontendIPConfigurations != null) {
							
							for(int i=0; i<frontendIPConfigurations.length(); i++) {
								
								String fronendIPName = "N.D", fronendIPProvisioningState = "N.D", fronendIPAddress = "N.D", fronendIPPrivateIPAllocationMethod = "N.D";
								
								JSONObject frontendIP = frontendIPConfigurations.optJSONObject(i), frontendIPProp = null;
								
								if(frontendIP != null) {
									fronendIPName = frontendIP.optString("name", "N.D");
									frontendIPProp = frontendIP.optJSONObject("properties");
								}
								
								if(frontendIPProp != null) {
									
									fronendIPProvisioningState = frontendIPProp.optString("provisioningState", "N.D");
									fronendIPAddress = frontendIPProp.optString("privateIPAddress", "N.D");
									
									if("N.D".equalsIgnoreCase(fronendIPAddress)) {
										
										JSONObject publicIPAddress = frontendIPProp.optJSONObject("publicIPAddress");
										
										if(publicIPAddress != null) {
											JSONObject publicIPAddressProp = publicIPAddress.optJSONObject("properties");
											if(publicIPAddressProp != null) {
												fronendIPAddress = publicIPAddressProp.optString("ipAddress", "N.D");
											}
										}
										JSONObject publicIPPrefix = frontendIPProp.optJSONObject("publicIPPrefix");
										
										if(publicIPPrefix != null) {
											
											JSONObject publicIPPrefixProp = publicIPPrefix.optJSONObject("properties");
											
											if(publicIPPrefixProp != null) {
												fronendIPAddress = publicIPPrefixProp.optString("ipPrefix", "N.D");
												
												if(StringUtils.isNotBlank(fronendIPAddress) && !fronendIPAddress.equalsIgnoreCase("N.D")) {
													// Only real prefixes are stored, keyed by the CIDR
													// string, for the later range match.
													frontendIPPrefixMap.put(fronendIPAddress, fronendIPName);
												}
											}
										}
									}
									
									// Values containing "/" are prefixes, not single addresses, so
									// only plain IPs get a direct name mapping here.
									if(StringUtils.isNotBlank(fronendIPAddress) && !fronendIPAddress.equalsIgnoreCase("N.D") && !fronendIPAddress.contains("/")) {
										frontendIPAddressMap.put(fronendIPAddress,fronendIPName);
									}
									
									fronendIPPrivateIPAllocationMethod = frontendIPProp.optString("privateIPAllocationMethod", "N.D");
								}
								
								// A row is written even when the configuration object is null,
								// with "N.D" in its columns.
								output.append(fronendIPName).append("|").append(fronendIPAddress).append("|").append(fronendIPProvisioningState).append("|").append(fronendIPPrivateIPAllocationMethod).append("\n");
							}
						}
					}
					catch(Exception e) {
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getServiceAPIMetrics()::Error framing frontend IP config tabular data::Error - " + e.getMessage());
					}
					
					output.append("<--table FrontendIPConfigurations ends-->").append("\n");
					
					//Fetching backend address pool details
					output.append("<--table BackendAddressPool starts-->").append("\n");
					output.append("BackendAddressPoolNameWithIPAddress|BackendAddressPoolName|BackendAddressPoolProvisioningState|BackendAddressIPAddress|BackendAddressName|BackendAddressStatus|BackendAddressInboundNatRuleName|BackendAddressFrontendPort|BackendAddressBackendPort").append("\n");
					
					try{
						
						JSONArray backendAddressPools = loadBalancerproperties.optJSONArray("backendAddressPools");
						
						if(backendAddressPools != null) {
							
							// Keyed by pool name plus "_" plus IP. Two addresses with the same IP
							// in one pool collapse into one row. Rows follow HashMap order, not
							// the order of the API response.
							Map<String, Map<String, String>> backendpoolMap = new HashMap<String, Map<String, String>>();
							
							for(int i=0; i<backendAddressPools.length(); i++) {
								
								String backendAddressPoolName = "N.D", backendAddressPoolProvisioningState = "N.D", backendIPAddress = "N.D", inboundNatRuleName = "N.D"; 
								long inboundNatRuleFrontendPort = -1, inboundNatRuleBackendPort = -1;
								
								JSONObject backendAddressPool = backendAddressPools.optJSONObject(i), backendAddressPoolProp = null;
								
								if(backendAddressPool != null) {
									backendAddressPoolName = backendAddressPool.optString("name", "N.D");
									backendAddressPoolProp = backendAddressPool.optJSONObject("properties");
								}
								
								if(backendAddressPoolProp != null) {
									
									backendAddressPoolProvisioningState = backendAddressPoolProp.optString("provisioningState", "N.D");
									
									JSONArray backendAddresses = backendAddressPoolProp.optJSONArray("loadBalancerBackendAddresses");
									
									if(backendAddresses != null) {
										
										for(int j=0; j<backendAddresses.length(); j++) {
											
											// A non-object entry gives null and is skipped without
											// stopping the loop.
											JSONObject backendAddress = (backendAddresses.optJSONObject(j)), backendAddressProp = backendAddress != null ? backendAddress.optJSONObject("properties") : null;
											
											if(backendAddressProp != null) {
												
												// The direct ipAddress is used first. If it is
												// missing, the address and network are taken from
												// the NIC IP configuration below.
												backendIPAddress = backendAddressProp.optString("ipAddress", "N.D");
												JSONObject virtualNetwork = backendAddressProp.optJSONObject("virtualNetwork");
												String virtualID = virtualNetwork != null ? virtualNetwork.optString("id", "N.D") : "N.D";
												
												if("N.D".equalsIgnoreCase(backendIPAddress)) {
													
													JSONObject backendAddressNIC = backendAddressProp.optJSONObject("networkInterfaceIPConfiguration");
													if(backendAddressNIC != null) {
														JSONObject backendAddressNICProp = backendAddressNIC.optJSONObject("properties");
														if(backendAddressNICProp != null) {
															backendIPAddress = backendAddressNICProp.optString("privateIPAddress", "N.D");
															JSONObject subnet = backendAddressNICProp.optJSONObject("subnet");
															String subnetID = subnet != null ? subnet.optString("id", "N.D") : "N.D";
															// The subnet ID is cut at "/subnets/". For example,
															// ".../virtualNetworks/vn1/subnets/s1" becomes
															// ".../virtualNetworks/vn1".
															virtualID =  subnetID.equalsIgnoreCase("N.D") ? "N.D" : subnetID.substring(0, subnetID.indexOf("/subnets/"));
														}
													}
												}
												
												// Only fully known pairs go into the database lookup
												// map.
												if(!"N.D".equalsIgnoreCase(backendIPAddress) && !"N.D".equalsIgnoreCase(virtualID)) {
													virtualNetworkMap.put(backendIPAddress, virtualID);
												}
												
												// Reset for each address, so one address's NAT
												// values do not carry into the next.
												inboundNatRuleName = "N.D"; inboundNatRuleFrontendPort = -1; inboundNatRuleBackendPort = -1;
												JSONArray inboundNatRulesPortMapping = backendAddressProp.optJSONArray("inboundNatRulesPortMapping");
												
												if(inboundNatRulesPortMapping != null) {
													
													// When several mappings are present, the fields of
													// the last non-null one are kept.
													for(int k=0; k<inboundNatRulesPortMapping.length(); k++) {
														
														JSONObject inboundNatRule = inboundNatRulesPortMapping.optJSONObject(k);
														
														if(inboundNatRule != null) {
															inboundNatRuleName = inboundNatRule.optString("inboundNatRuleName", "N.D");
															inboundNatRuleFrontendPort = inboundNatRule.optLong("frontendPort", -1);
															inboundNatRuleBackendPort = inboundNatRule.optLong("backendPort", -1);
														}
													}
												}
												// The map keys are the exact header names, because
												// the framing loop below reads columns by header
												// name.
												Map<String, String> backendPoolData = new HashMap<String, String>();
												backendPoolData.put("BackendAddressPoolName", backendAddressPoolName);
												backendPoolData.put("BackendAddressPoolNameWithIPAddress", backendAddressPoolName + "_" + backendIPAddress);
												backendPoolData.put("BackendAddressPoolProvisioningState", backendAddressPoolProvisioningState);
												backendPoolData.put("BackendAddressIPAddress", backendIPAddress);
												backendPoolData.put("BackendAddressInboundNatRuleName", inboundNatRuleName);
												backendPoolData.put("BackendAddressFrontendPort", String.valueOf(inboundNatRuleFrontendPort));
												backendPoolData.put("BackendAddressBackendPort", String.valueOf(inboundNatRuleBackendPort));
												
												// A later address with the same pool and IP replaces
												// the earlier entry.
												backendpoolMap.put(backendAddressPoolName + "_" + backendIPAddress, backendPoolData);
											}
										}
									}
								}
							}
							
							//Framing tabular data for backend address pool using the collected backend address pool metrics
							try{
								
								//Obtaining the resource name and resource status for the obtained backend IP address through Database operation
								getVMResourceNameAndStatus();
								
								//framing data
								for(Entry<String, Map<String, String>> backendPoolDataMap : backendpoolMap.entrySet()) {
									
									// The IP is the key into backendIPAddressNameAndStatusMap for
									// the name and status columns.
									Map<String, String> backendPoolData = backendPoolDataMap.getValue();
									String backendIPAddress = backendPoolData.get("BackendAddressIPAddress");
									
									// This must stay identical to the header string appended above
									// so that values line up with the header.
									String[] tableHeaders = "BackendAddressPoolNameWithIPAddress|BackendAddressPoolName|BackendAddressPoolProvisioningState|BackendAddressIPAddress|BackendAddressName|BackendAddressStatus|BackendAddressInboundNatRuleName|BackendAddressFrontendPort|BackendAddressBackendPort".split("\\|");
									for(int i=0; i<tableHeaders.length; i++) {
										
										String vmName = "N.D", vmStatus = "N.D";
										
										String columnName = tableHeaders[i];
										String delimeter = "|";
										
										// The last column ends the row with a newline instead of a
										// pipe.
										if(i == tableHeaders.length-1) {
											delimeter = "\n";
										}
										
										if(columnName.equals("BackendAddressName") || columnName.equals("BackendAddressStatus")) {
											
											if(!backendIPAddressNameAndStatusMap.isEmpty()) {
												
												// Backends with no database match keep "N.D" for
												// name and status.
												JSONObject vmNameAndStatus = backendIPAddressNameAndStatusMap.get(backendIPAddress);
												
												if(vmNameAndStatus != null) {
													vmName = vmNameAndStatus.optString("vmName", "N.D");
													vmStatus = vmNameAndStatus.optString("vmStatus", "N.D");
												}
											}
											
											output.append(columnName.equals("BackendAddressName") ? vmName : vmStatus).append(delimeter);
										}
										else {
											// A header with no matching map key would print
											// "null".
											output.append(backendPoolData.get(columnName)).append(delimeter);
										}
									}
								}
							}
							catch(Exception e) {
								e.printStackTrace();
								AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getServiceAPIMetrics()::Error framing backendpool IP config tabular data::Error - " + e.getMessage());
							}
						}
					}
					catch(Exception e) {
						e.printStackTrace();
						AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getServiceAPIMetrics()::Error parsing backendpool IP config tabular data::Error - " + e.getMessage());
					}
					
					// Appended even after a parsing failure, so the start and end markers always
					// come in pairs.
					output.append("<--table BackendAddressPool ends-->").append("\n");
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getServiceAPIMetrics()::Error getting service API metrics::Error - " + e.getMessage());
		}
		
		// These summary lines are written after the tables in every case, including failures.
		output.append("LoadBalancerLocation=").append(location).append("\n");
		output.append("SKU=").append(skuName).append("\n");
		output.append("Tier=").append(tier).append("\n");
		output.append("ProvisioningState=").append(provisioningState).append("\n");
	}
	
	
	/**
	 * Initialization method to list all the dimensions values(Frontend IP Address and backend IP Address) for collecting Azure Monitor metrics
	 */
	private void initToGetListOfDimensions() {
		
		// The two listings ask for different metric names because each dimension is exposed on a
		// different set of metrics. Both responses are parsed into the same shared sets.
		try{
			
			//Listing values of FrontendIPAddress
			getListOfAllDimensionsValues("VipAvailability,DipAvailability,ByteCount,PacketCount,SYNCount,SnatConnectionCount,AllocatedSnatPorts,UsedSnatPorts", "FrontendIPAddress");
			
			//Listing values of BackendIPAddress
			getListOfAllDimensionsValues("DipAvailability,SnatConnectionCount,AllocatedSnatPorts,UsedSnatPorts", "BackendIPAddress");
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::initToGetListOfDimensions()::Error framing dimensions (Frontend and Backend IP Address) list for Azure Monitor metrics::Error - " + e.getMessage());
		}
	}
	
	
	/**
	 * To get the list of dimensions(Frontend and Backend IP Address) values configured for performance data collection
	 * @param metricNameList
	 * @param filterName
	 */
	private void getListOfAllDimensionsValues(String metricNameList, String filterName) {
		
		// The same response-check properties are used as in getLoadBalancer.
		Properties apiProps = new Properties();
		
		//To check if there is any error in response
		apiProps.put("toCheckResponseIfError", true);
		
		//To check if retry enabled or not
		apiProps.put("urlRetry", retryEnabled);
		
		//To enable response headers
		apiProps.put("isResponseHeadersEnabled", true);
		
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		
		try{
			
			// Provides the timespan and interval from pollInterval, so the listing covers the same
			// window as the metric requests.
			HashMap<String, String> replaceTagValues = getReplaceTagValues();
			
			// The filter "<dimension> eq '*'" is URL-encoded and asks for one timeseries per value
			// of that dimension. The metadata values of those series are the IP addresses that
			// parseListOfAllDimensions collects.
			String ipAddressDetails = "/providers/microsoft.insights/metrics?api-version=2018-01-01&timespan=" + replaceTagValues.get("##timespan##") + "&interval=" + replaceTagValues.get("##interval##") + "&metricnamespace=Microsoft.Network/loadBalancers&aggregation=Average&metricnames=" + metricNameList + "&$filter=" + EnterpriseUtil.encodeString(filterName + " eq '*'");
			String urlPath = encodedLoadBalancerID + ipAddressDetails;
			
			String response = CloudUtility.getResponse(azureManagementAPIHost, "G", urlPath, isOAuthMode, providerID, proxyChecks, null, false, apiProps, true);
			
			if(StringUtils.isNotBlank(response)) {
				// The response is parsed before the error check, so any values it contains are
				// used even if an error is also recorded.
				parseListOfAllDimensions(response);
			}
			
			//Checking if response has error
			if(StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
				
				String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, loadBalancerName, resourceGroupName, subscriptionID, loadBalancerID, monitorType);
				
				// The message names which listing failed, frontend or backend, using localized
				// labels.
				errorMessages.add(FormatUtil.getString("am.azure.lb.ipstatistics.errormessage",new String[] { "FrontendIPAddress".equals(filterName) ? FormatUtil.getString("am.azure.lb.display.frontend.ipaddress") : FormatUtil.getString("am.azure.lb.display.backend.ipaddress"), errorMsg }));
				AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getListOfAllDimensionsValues()::Error invoking List API(dimensions(Frontend and Backend IP Address))::Error - " + errorMsg);
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getListOfAllDimensionsValues()::Error getting dimensions list (Frontend and Backend IP Address) for Azure Monitor metrics::Error - " + e.getMessage());
		}
	}
	
	
	/**
	 * To parse the list of dimensions API response for Frontend and Backend IP Address
	 * @param response
	 */
	private void parseListOfAllDimensions(String response) {
		
		try {
			
			// A malformed body throws JSONException, which the outer catch logs. Nothing is added
			// to the sets in that case.
			JSONObject jsonResponse = new JSONObject(response);
			
			if(jsonResponse != null) {
				
				JSONArray valueList = jsonResponse.optJSONArray("value");
				
				if(valueList != null) {
					
					for(int i=0; i<valueList.length(); i++) {
						
						try {
							
							// A non-object entry throws ClassCastException. Each nested level has
							// its own try, so one bad entry skips only itself.
							JSONObject value = (JSONObject) valueList.get(i);
							
							if(value != null) {
								
								JSONArray timeseriesList = value.optJSONArray("timeseries");
								
								if(timeseriesList != null) {
									
									for(int j=0; j<timeseriesList.length(); j++) {
										
										try {
											
											JSONObject timeseries = (JSONObject) timeseriesList.get(j);
											
											if(timeseries != null) {
												
												JSONArray metadataList = timeseries.optJSONArray("metadatavalues");
												
												if(metadataList != null) {
													
													for(int k=0; k<metadataList.length(); k++) {
														
														try {
															
															JSONObject metadata = (JSONObject) metadataList.get(k);
															
															if(metadata != null) {
																
																// The dimension name is inside a nested "name"
																// object's "value". A missing name gives "" and the
																// entry is skipped.
																JSONObject metadataName = (JSONObject) metadata.opt("name");
																String metaName = metadataName != null ? metadataName.optString("value") : "";
																
																if(StringUtils.isNotBlank(metaName)) {
																	
																	String metaValue = metadata.optString("value");
																	
																	if("FrontendIPAddress".equalsIgnoreCase(metaName)) {
																		// Frontend IPs without a direct name mapping are
																		// checked against the stored prefixes, which may add
																		// a name to frontendIPAddressMap. The IP is added to
																		// the set in either case.
																		if(!frontendIPAddressMap.containsKey(metaValue)) {
																			findIfIPMatchWithinIPPrefixRange(metaValue);
																		}
																		frontendIPAddressList.add(metaValue);
																	}
																	else if("BackendIPAddress".equalsIgnoreCase(metaName)) {
																		// Backend IPs are only collected. Their names come
																		// from the database step instead.
																		backendIPAddressList.add(metaValue);
																	}
																}
															}
														}
														catch(Exception e) {
															e.printStackTrace();
															AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::parseListOfAllDimensions()::Error parsing metadata::Error - " + e.getMessage());
														}
													}
												}
											}	
										}
										catch(Exception e) {
											e.printStackTrace();
											AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::parseListOfAllDimensions()::Error parsing timeseries::Error - " + e.getMessage());
										}
									}
								}
							}
						}
						catch(Exception e) {
							e.printStackTrace();
							AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::parseListOfAllDimensions()::Error parsing value::Error - " + e.getMessage());
						}
					}
				}
			}
		}
		catch (JSONException e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::parseListOfAllDimensions()::::Exception occurred for the response::Error - " + e.getMessage());
		}
	}
	
	
	/**
	 * To find if the given IP address is matching with any of the IP prefix range
	 * @param ipAddress
	 */
	private void findIfIPMatchWithinIPPrefixRange(String ipAddress) {
		
		try {
		
		//Collecting first 3 octets from IP Address
		String ipAddressFirstHalf = ipAddress.substring(0, ipAddress.lastIndexOf("."));
		String ipAddressSecondHalf = ipAddress.substring(ipAddress.lastIndexOf(".") + 1, ipAddress.length());
		
			//Converting the last octet three digit string to integer type
		int lastAddress = Integer.parseInt(ipAddressSecondHalf);
		
		if(!frontendIPPrefixMap.isEmpty()) {
			
			for(Entry<String, String> ipPrefixMap : frontendIPPrefixMap.entrySet()) {
				
				String ipPrefixName = ipPrefixMap.getValue(), ipPrefix = ipPrefixMap.getKey();
				
				if(StringUtils.isNotBlank(ipPrefixName) && StringUtils.isNotBlank(ipPrefix)) {
					
					//Collecting the IP address and prefix range separately
					String[] ipPrefixSplit = ipPrefix.split("/");
					
					//Collecting the IP Prefix last octet value
					int ipPrefixlastAddress = Integer.parseInt(ipPrefixSplit[0].substring(ipPrefixSplit[0].lastIndexOf(".") + 1, ipPrefixSplit[0].length()));
					// A key without "/" throws an ArrayIndexOutOfBoundsException here, which ends
					// the whole search through the catch.
					int prefixRange = Integer.parseInt(ipPrefixSplit[1]);
					
					// A plain substring test: the first three octets of the address must appear
					// somewhere in the prefix string.
					if(ipPrefix.contains(ipAddressFirstHalf)) {
						
						//Matching if the IP address range falls within the configured IP prefix
						if(prefixRange >= 24 && prefixRange <= 31 ) {
							if(lastAddress >= ipPrefixlastAddress && lastAddress <= (ipPrefixlastAddress + AzureResourcesConstants.getLoadBalancerIPPrefixRange(prefixRange))) {
								frontendIPAddressMap.put(ipAddress, ipPrefixName);
								// The first matching prefix names the address, and the search
								// stops there.
								break;
							}
						}
					}
				}
			}
		}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::findIfIPMatchWithinIPPrefixRange()::::Exception occurred while checking if the given IP::" + ipAddress + " is matching with any of the prefix range::Error - " + e.getMessage());
		}
	}
	
	
	/**
	 * This method collects Azure Monitor metrics
	 */
	private void initPerformanceMetricsDataCollection() {
		
		// Runs in a fixed order: balancer-level data is appended as raw lines, then the frontend
		// table, then the backend table. Only the frontend call passes true, which selects the
		// FrontendIPAddress table.
		try {
			
			//Collects performance data at Load balancer level metrics
			getAzureMonitorMetrics(null, "LBLevelMetrics", "", false);
			
			//Collects performance data at front end IP address level metrics
			getAzureMonitorMetrics(frontendIPAddressList, "FrontendIPAddressLevelMetrics", "##FrontendIPAddress##", true);
			
			//Collects performance data at back end IP address level metrics
			getAzureMonitorMetrics(backendIPAddressList, "BackendIPAddressLevelMetrics", "##BackendIPAddress##", false);
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::initPerformanceMetricsDataCollection()::Error initiating performance metrics collection::Error - " + e.getMessage());
		}
	}
	
	
	/**
	 * This method collects Azure Monitor metrics
	 * @param filterList
	 * @param groupName
	 * @param filterName
	 * @param isFrontendIPAddress
	 */
	private void getAzureMonitorMetrics(Set<String> filterList, String groupName, String filterName, boolean isFrontendIPAddress) {
		
		StringBuilder confOutput = new StringBuilder(); 
		
		try{
			
			//If filter list is null, then it's a Load Balancer level metrics
			if(filterList == null) {
				// A null list marks the balancer-level group. Its data is appended as returned by
				// the framework, without table markers.
				output.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZURELOADBALANCER, groupName, false, "", ""));
			}
			
			//Frontend and backend Ip address level metrics
			else {
				
				// The table start, end and header lines are always written, so an empty set still
				// produces a table with headers only.
				String tableName = isFrontendIPAddress ? "FrontendIPAddress" : "BackendIPAddress"; 
				String tableHeaders = getTableHeaders(tableName);
				output.append("<--table " + tableName + " starts-->").append("\n");
				output.append(tableHeaders).append("\n");
				
				//Collects Azure Monitor metrics for each items in filter list
				if(!filterList.isEmpty()) {
					for(String filterValue: filterList) {
						// One metrics request per IP. The filter tag, for example
						// "##FrontendIPAddress##", is replaced with that IP.
						confOutput.append(getPerformanceData(AzureResourcesConstants.FRAMEWORK_XML_AZURELOADBALANCER, groupName, true, filterName, filterValue));
					}
				}
				// The rows are buffered and then added between the table markers.
				output.append(confOutput.toString());
				output.append("<--table " + tableName + " ends-->").append("\n");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getAzureMonitorMetrics()::Error collecting Azure Monitor performance metrics::Error - " + e.getMessage());
		}
	}
	 
	
	/**
	 * This method invokes Azure Metrics API and collects performance metrics
	 * @param filePath - Azure Mapping XML
	 * @param groupName - Azure Mapping XML group name
	 * @param isFilter - Boolean flag for string type dimensions
	 * @param filterName - Filter parameter name
	 * @param filterValue - Filter parameter value
	 * @return
	 */
	private String getPerformanceData(String filePath, String groupName, boolean isFilter, String filterName, String filterValue) {
		
		// This local builder hides the output field. The method returns its text and lets the
		// caller decide where to append it.
		StringBuilder output = new StringBuilder();
		Properties apiProps = new Properties();
		
		//To check if there is any error in response
		apiProps.put("toCheckResponseIfError", true);
		
		//To check if retry enabled or not
		apiProps.put("urlRetry", retryEnabled);
		
		//To enable response headers
		apiProps.put("isResponseHeadersEnabled", true);
		
		if (!isOAuthMode) {
			apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
		}
		
		//To get the list of group names that are not supported for collecting performance metrics for the given dimension
		apiProps.put("NotSupportedGroupIDsInCurrentPoll", getNotSupportedGroupNames(groupName));
		
		try{
			
			HashMap<String, String> replaceTagValues = getReplaceTagValues();
			HashMap<String, String> keys = getFrameworkKeys(filePath);
			
			if(isFilter) {
				replaceTagValues.put(filterName, filterValue);
			}
			
			AzureFrameworkUtil azUtil = AzureFrameworkUtil.getInstance();
			// Asks the framework to also keep a scalar map, which the filtered path reads below.
			azUtil.setIsScalarMetricsMapNeeded(true);
			
			if(!isFilter) {
				// Balancer-level data uses the framework's formatted string as it is.
				output.append(azUtil.getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys));
			}
			else {
				// In the filtered path, the formatted string is discarded. The scalar map is read
				// instead and turned into a single table row.
				azUtil.getData(apiProps, String.valueOf(resourceID), replaceTagValues, keys);
				HashMap<String, String> performanceData = azUtil.getScalarMapWithData();
				output.append(getEachTabularRowEntry(performanceData, filterName, filterValue));
			}
			
			//Checking if response has error
			if(StringUtils.isNotBlank(apiProps.getProperty("error")) || StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) {
				
				String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, loadBalancerName, resourceGroupName, subscriptionID, loadBalancerID, monitorType);
				errorMessages.add(FormatUtil.getString("am.azure.aks.performance.errormessage", new String[] { errorMsg }));
				AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getPerformanceData()::Error invoking Azure Monitor metrics::Error - " + errorMsg);
			}
			
			//If no performance data is collected
			else if(StringUtils.isBlank(output)) {
				AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getPerformanceData()::::No performance data collected");
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getPerformanceData()::Error invoking Azure Monitor metrics::Error - " + e.getMessage());
		}
		
		return output.toString();
	}
	
	
	/**
	 * To frame the dynamic replace tag values to invoke Azure REST API
	 * @return
	 */
	private HashMap<String, String> getReplaceTagValues() {
		
		String interval = null;
		HashMap<String, String> replaceTagValues = null;
		
		try{
			
			replaceTagValues = new HashMap<String, String>();
			// The encoded resource path becomes the ##AzureResourceID## tag.
			replaceTagValues.put("##AzureResourceID##", encodedLoadBalancerID);
			
			//Preparing interval and timespan values
			Date now = new Date();
			// The window ends now and starts pollInterval minutes earlier. For example, a poll
			// interval of 5 gives a window from five minutes ago until now.
			String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval)));
			String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);

			//Time grain based on poll interval
			if (pollInterval <= 30) {
				interval = "PT1M";
			}
			else if (pollInterval < 60) {
				interval = "PT5M";
			}
			else if (pollInterval >= 60) {
				interval = "PT1H";
			}
			
			String timespan = start + "/" + until;
			replaceTagValues.put("##interval##", interval);
			replaceTagValues.put("##timespan##", timespan);
			// This fixed API version is the ##version## tag used by framework requests.
			replaceTagValues.put("##version##", "2018-01-01");
			
			AMLog.logCloudMonitorInfo("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getReplaceTagValues()::::time grain=" + interval + "::timespan=" + timespan);
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getReplaceTagValues()::Error framing replace tag values for framework XML::Error - " + e.getMessage());
		}
		
		return replaceTagValues;
	}
	
	
	/**
	 * To frame optional data for Azure Monitor REST API
	 * @param filePath
	 * @return
	 */
	private HashMap<String, String> getFrameworkKeys(String filePath) {
		
		HashMap<String, String> keys = new HashMap<String, String>();
		
		try{
			// These keys tell the framework which provider, mapping file, monitor type and account
			// type to use for the request.
			keys.put("providerId", String.valueOf(providerID));
			keys.put("filePath", filePath);
			keys.put("MonitorType", monitorType);
			keys.put("status", "RUNNING");
			keys.put("AzureAccountType", azureAccountType);
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getFrameworkKeys()::Error framing key values for framework XML::Error - " + e.getMessage());
		}
		
		return keys;
	}
	
	
	/**
	 * To get the table headers for front end or back end ip address table
	 * @param filterName
	 * @return
	 */
	private String getTableHeaders(String filterName) {
		
		// Matching uses contains, so both "FrontendIPAddress" and the tag "##FrontendIPAddress##"
		// select the frontend headers. Any other value selects the backend headers.
		return filterName.contains("FrontendIPAddress") ? 
				"FrontendIPAddress|FrontendIPAddressName|FrontendIPAddressTotalByteCount|FrontendIPAddressDataPathAvailability|FrontendIPAddressHealthProbeStatus|FrontendIPAddressTotalPacketCount|FrontendIPAddressTotalSNATConnectionCount|FrontendIPAddressSuccessfulSNATConnectionCount|FrontendIPAddressPendingSNATConnectionCount|FrontendIPAddressFailedSNATConnectionCount|FrontendIPAddressTotalSYNCount|FrontendIPAddressTotalUsedSNATPorts" :
				"BackendIPAddress|BackendIPAddressHealthProbeStatus|BackendIPAddressTotalSNATConnectionCount|BackendIPAddressSuccessfulSNATConnectionCount|BackendIPAddressPendingSNATConnectionCount|BackendIPAddressFailedSNATConnectionCount|BackendIPAddressTotalUsedSNATPorts";
	}
	
	
	/**
	 * To frame each row of data
	 * @param performanceData
	 * @param filterName
	 * @param filterValue
	 * @return
	 */
	private String getEachTabularRowEntry(HashMap<String, String> performanceData, String filterName, String filterValue) {
		
		StringBuilder output = new StringBuilder();
		
		try{
			
			String tableHeaders = getTableHeaders(filterName);
			
			String tableHeadersList[] = tableHeaders.split("\\|");
			int length  = tableHeadersList.length;
			// Holds the index of the next header to fill from performanceData. It stays -1 only if
			// filterName matches neither branch.
			int counter = -1;
			
			//First column holds front end or back end IP address
			output.append(filterValue).append("|");
			
			//Front end case
			if(filterName.contains("FrontendIPAddress")) {
				
				//Second column holds frontend IP address name
				String frontendIPName = !frontendIPAddressMap.isEmpty() ? frontendIPAddressMap.get(filterValue) : "N.D"; 
				// Prefix-matched IPs get their names from the map. Unmapped IPs show "N.D".
				output.append(StringUtils.isNotBlank(frontendIPName) ? frontendIPName : "N.D").append("|");
				// The IP and its name already fill the first two columns, so metric values start
				// at header index 2.
				counter = 2;
			}
			
			//Backend IP address name
			else if(filterName.contains("BackendIPAddress")) {
				// For backend rows only the IP column is written, so values start at index 1.
				counter = 1;
			}
			
			if(tableHeadersList != null) {
				// The loop fills one column per remaining header. For example, the 7 backend
				// headers give the IP plus 6 values, and the last value ends with a newline.
				while(counter < length) {
					
					String delimeter = "|";
					
					if(counter == length-1) {
						delimeter = "\n";
					}
					
					String column = tableHeadersList[counter++];
					// A metric missing from the scalar map shows "N.D", so each row keeps the full
					// column count.
					output.append(!performanceData.isEmpty() && performanceData.get(column) != null ? performanceData.get(column) :"N.D").append(delimeter);
				}
			}
		}
		catch(Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getEachTabularRowEntry()::::Exception occurred while framing tabular entry::Error - " + e.getMessage());
		}
		
		return output.toString();
	}
	
	
	/**
	 * To obtain the vm resource name and status based on Backend IP address configured on Azure Load balancer
	 */
	private void getVMResourceNameAndStatus() {
		
		// With no IP-to-network pairs there is nothing to look up, and the backend name and status
		// columns stay "N.D".
		if(!virtualNetworkMap.isEmpty()) {
			
			ResultSet rs = null;
			PreparedStatement preparedStmt = null;
			String vmName = null, vmStatus = null;
			int counter = 1;
			
			String tempColumn = "CF.CONFVALUE", tempColumn1 = "CF1.CONFVALUE";
			
			// On MSSQL, CONFVALUE is cast to varchar so it can be compared in the IN lists.
			if(DBQueryUtil.isMssql()) {
				tempColumn = "CAST (CF.CONFVALUE AS varchar(500))";
				tempColumn1 = "CAST (CF1.CONFVALUE AS varchar(500))";
			}
			
			try {
				
				//Consolidated query for ip address, vm name, vm status
				String query = "SELECT CF.CONFVALUE AS IPADDRESS, CF1.CONFVALUE AS VNETID,CF2.CONFVALUE, CF2.ATTRIBUTEID, CF.RESOURCEID FROM AM_CONFIGURATION_INFO CF INNER JOIN AM_CONFIGURATION_INFO CF1 ON CF.RESOURCEID = CF1.RESOURCEID AND "+tempColumn1+" " + DBQueryUtil.getInPreparedStmt(virtualNetworkMap.size()) + " AND CF1.ATTRIBUTEID=63404 AND CF1.LATEST=1 AND "+tempColumn+" " + DBQueryUtil.getInPreparedStmt(virtualNetworkMap.size()) + " AND CF.ATTRIBUTEID=63073 AND CF.LATEST=1 INNER JOIN AM_CONFIGURATION_INFO CF2 ON CF1.RESOURCEID = CF2.RESOURCEID AND CF2.ATTRIBUTEID IN (63144,63099) AND CF2.LATEST=1 ORDER BY CF.RESOURCEID";
				
				// The query joins AM_CONFIGURATION_INFO to itself. CF rows give the IP, CF1 rows
				// filter by network ID, and CF2 rows give the name and status values for the same
				// resource. Both IN lists have virtualNetworkMap.size() placeholders, with the
				// network list first.
				preparedStmt = AMConnectionPool.getPreparedStatement(query);
				
				for(Entry<String, String> entry : virtualNetworkMap.entrySet()) {
					// Network IDs are bound first, to match the CF1 IN list, which comes first in
					// the query text.
					preparedStmt.setString(counter++, entry.getValue().trim());
				}
				for(Entry<String, String> entry : virtualNetworkMap.entrySet()) {
					// IPs are bound next, for the CF IN list. Both loops walk the same map, so the
					// counter ends at twice its size plus one.
					preparedStmt.setString(counter++, entry.getKey().trim());
				}
				
				rs = AMConnectionPool.executeQuery(preparedStmt);
				
				while(rs.next()) {
					
					// Rows with ATTRIBUTEID 63144 fill vmName and rows with 63099 fill vmStatus.
					// The two variables are declared outside the loop so that a resource's
					// separate name and status rows, ordered by RESOURCEID, combine into one
					// entry.
					int attributeid = rs.getInt("ATTRIBUTEID");
					if(attributeid == 63144) {
						vmName = rs.getString("CONFVALUE");
					} else if(attributeid == 63099) {
						vmStatus = rs.getString("CONFVALUE");
					}
					String ipAddress = rs.getString("IPADDRESS");
					
					// An entry is written only once a name, a status and an IP are all present. A
					// later row for the same IP replaces it.
					if(StringUtils.isNotBlank(vmName) && StringUtils.isNotBlank(vmStatus) && StringUtils.isNotBlank(ipAddress)) {
						
						JSONObject vmNameAndStatus = new JSONObject();
						vmNameAndStatus.put("vmName", vmName);
						vmNameAndStatus.put("vmStatus", vmStatus);
						backendIPAddressNameAndStatusMap.put(ipAddress, vmNameAndStatus);
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
				AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getVMResourceNameAndStatus()::::Exception occurred while getting the vm resource name::Error - " + e.getMessage());
			}
			finally{
	            // The result set and statement are closed whether the query succeeded or not.
	            AMConnectionPool.closeResultSetandPrepStmt(rs, preparedStmt);
	        }
		}
		else {
			// Only logged. The backend table is still written, with "N.D" names.
			AMLog.logCloudMonitorDebug("Azure::AzureLoadBalancer::ResID::" + resourceID + "::getVMResourceNameAndStatus()::::obtained Backend IP Address Set is empty");
		}
	}
	
	
	/**
	 * To mention group names to be collected for each poll
	 * @param groupName
	 * @return
	 */
	private String getNotSupportedGroupNames(String groupName) {
		
		// An unrecognised group name leaves this empty, so the framework is given no exclusions.
		StringBuilder notSupportedGroupNamesList = new StringBuilder();
		
		//If groupName is LBLevelMetrics
		if(groupName.equals("LBLevelMetrics")) {
			// For each level, the exclusion list is the group names of the other two levels,
			// joined by commas.
			notSupportedGroupNamesList.append(String.join(",", AzureResourcesConstants.LOADBALANCER_FRAMEWORKGROUPNAMES_FRONTENDIP_LEVEL)).append(",");
			notSupportedGroupNamesList.append(String.join(",", AzureResourcesConstants.LOADBALANCER_FRAMEWORKGROUPNAMES_BACKENDIP_LEVEL));
		}
		
		//If groupName is FrontendIPAddressLevelMetrics
		else if(groupName.equals("FrontendIPAddressLevelMetrics")) {
			notSupportedGroupNamesList.append(String.join(",", AzureResourcesConstants.LOADBALANCER_FRAMEWORKGROUPNAMES_LB_LEVEL)).append(",");
			notSupportedGroupNamesList.append(String.join(",", AzureResourcesConstants.LOADBALANCER_FRAMEWORKGROUPNAMES_BACKENDIP_LEVEL));
		}
		
		//If groupName is BackendIPAddressLevelMetrics
		else if(groupName.equals("BackendIPAddressLevelMetrics")) {
			notSupportedGroupNamesList.append(String.join(",", AzureResourcesConstants.LOADBALANCER_FRAMEWORKGROUPNAMES_LB_LEVEL)).append(",");
			notSupportedGroupNamesList.append(String.join(",", AzureResourcesConstants.LOADBALANCER_FRAMEWORKGROUPNAMES_FRONTENDIP_LEVEL));
		}
		
		return notSupportedGroupNamesList.toString();
	}
	
	
	/**
	 * This method returns the error message for the customDC
	 * @return errorMessage
	 */
	private String getErrorMessage() {
		
		// Blank when nothing failed, which callMain uses to decide whether to write the error
		// lines.
		String errorMessage = "";
		
		if(errorMessages != null && !errorMessages.isEmpty()) {
			// Joined with HTML line breaks. The set removes duplicate messages, and the order of
			// the joined messages is not fixed.
			errorMessage = String.join("<br>", errorMessages);
		}
		
		return errorMessage;
	}
}
