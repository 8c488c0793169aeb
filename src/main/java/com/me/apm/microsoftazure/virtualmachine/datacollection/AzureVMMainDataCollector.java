/*
 * Collects one poll of Azure virtual machine data and returns it as newline-separated key=value
 * text. The text also holds a DiskSpace table between start and end markers and always ends with
 * script_availability. CheckAuthentication rejects unsupported settings before handing over to
 * AzureResourcesUtil. callMain drives each poll: it authenticates, fetches the VM through the
 * management API and passes the response to collectConfigMetrics, which fills instance fields such
 * as vmStatus, osType, the IP addresses, the disk table and the diagnostics extension. The guest
 * OS, Azure Monitor, Monitor Agent and Diagnostic Agent collectors run only after that, read those
 * fields and add their failures to dcErrors, which callMain joins into the final error message.
 */
package com.me.apm.microsoftazure.virtualmachine.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;
import com.me.apm.microsoftazure.resources.util.AzureConfigurationMetricsFormatterUtil;
import com.me.apm.microsoftazure.resources.util.AzureFrameworkUtil;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;
import com.me.apm.microsoftazure.virtualmachine.Utility.AzureVMPerfMetricsUtil;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-poll results live in instance fields rather than being passed between methods, so every
 * collector below depends on callMain having run collectConfigMetrics first in the same poll.
 */
public class AzureVMMainDataCollector implements CustomDCInf {

	/**
	 * Set from the resourceid property in callMain and parsed as a number for the DC component
	 * checks and the API error message, so a non-numeric value ends in the surrounding catch
	 * blocks.
	 */
	String resourceId = null;
	String subscriptionId = null;
	String vmName = null;
	String resourceGrpName = null;
	String vmResourceId = null;
	/**
	 * Last status code in the instanceView statuses that starts with ProvisioningState; callMain
	 * uses it only to choose the deleting message.
	 */
	String provisioningState = null;
	/**
	 * Last status code in the instanceView statuses that starts with PowerState; callMain sets it
	 * to "-" or DELETED on VM GET errors, and it decides whether metrics are fetched at all.
	 */
	String vmStatus = null;
	/**
	 * Taken from the public IP resource that the first IP configuration points to;
	 * getGuestOSmetrics uses it when ConnectionType is PublicIP.
	 */
	String publicIP = null;
	/**
	 * Taken from the first IP configuration of the first network interface; it is the default
	 * connection address for guest OS counters.
	 */
	String privateIP = null;
	/**
	 * Read from storageProfile.osDisk.osType; it chooses between Windows and Linux handling in
	 * every collector below.
	 */
	String osType = null;

	/**
	 * One name|sizeGB row per disk, appended by collectConfigMetrics and copied by callMain under
	 * the DiskName|DiskSize header.
	 */
	StringBuilder diskSpaceTable = new StringBuilder();
	boolean isOAuthMode;
	/**
	 * Read from OAuthVal only in OAuth mode; otherwise it stays -1 and the request headers from
	 * the authentication result are used instead.
	 */
	long providerId = -1;
	Properties virtualMachineProps = new Properties(); //Properties that can be shared between various DC components
	/**
	 * Proxy settings keyed by host name, filled for the management host in callMain and passed to
	 * every getResponse call and to the storage key lookup.
	 */
	HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
	/**
	 * Parsed VM GET response, set by collectConfigMetrics.
	 */
	JSONObject virtualMachine = null;
	/**
	 * First entry of the VM resources whose name matches one of three diagnostics extension names;
	 * it stays null when none matches, and getDiagnosticAgentMetrics then reports the agent as not
	 * enabled.
	 */
	JSONObject diagnosticsExtension = null;
	/**
	 * Messages added by the sub-collectors; callMain joins them with <br> into
	 * custom_dc_error_message, and only on the path where metrics were collected.
	 */
	ArrayList<String> dcErrors = new ArrayList<String>();
	/**
	 * Replaced in callMain from the monitor properties before any API call uses it.
	 */
	private String azureManagementAPIHost = "management.azure.com";
	private String azureAccountType = "AzureGlobal";
	/**
	 * Replaced in callMain from the AgentType property, whose fallback is AzureMonitorAgent for
	 * AzureGlobal accounts and DiagnosticAgent for any other account type.
	 */
	private String agentType = "AzureMonitorAgent";
	/**
	 * Read once when the instance is created, with PowerState/running as the default; callMain
	 * passes it with vmStatus to isPerformanceDataCollectionAllowed to decide whether any metrics
	 * are fetched.
	 */
	private final String allowedStatesForDC = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azurevirtualmachine.up.status.list", "PowerState/running");

	/**
	 * Runs two local checks before any remote validation and returns their failure directly, with
	 * authentication=failed and an error text. When both checks fail, the guest OS message
	 * replaces the agent type message because it is assigned later. Otherwise the result of
	 * AzureResourcesUtil.DcCheckAuthentication is returned unchanged.
	 */
	@Override
	/*
	 * Validates if you can connect to Azure
	 */
	public Properties CheckAuthentication(Properties p) {
		String authenticated = "";
		String errMsg = "";
		Properties authresult = new Properties();

		// Azure Monitor Agent as AgentType, compared ignoring case, is refused for every account
		// type other than AzureGlobal.
		azureAccountType = AzureResourcesUtil.getAzureAccountType(p);

		if (!"AzureGlobal".equals(azureAccountType) && "AzureMonitorAgent".equalsIgnoreCase(p.getProperty("AgentType"))) {
			AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + p.getProperty("resourceid") + "::CheckAuthentication():: Agent Type cannot be selected as 'Azure Monitor Agent' for Azure Gov Cloud & Azure China Cloud as it is not supported.");
			authenticated = "failed"; //No I18N
			errMsg = FormatUtil.getString("am.azure.vm.monitoragent.govcloud.notsupported");
		}

		// os.name belongs to the JVM running this code, not to the VM; guest OS counters are
		// allowed only when it starts with Windows or windows. Example: a Linux host with
		// EnableGuestOS=yes fails here even with valid credentials.
		String os = System.getProperty("os.name"); //No I18N
		if ("YES".equalsIgnoreCase(p.getProperty("EnableGuestOS")) && !os.startsWith("Windows") && !os.startsWith("windows")) { //No I18N
			AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + p.getProperty("resourceid") + "::CheckAuthentication():: Enable Guest OS is given for LINUX platform. This is not supported"); //No I18N
			authenticated = "failed"; //No I18N
			errMsg = FormatUtil.getString("am.webclient.azure.virtualmachine.guestOS.Linux.build");
		} else if ("YES".equalsIgnoreCase(p.getProperty("EnableGuestOS")) && (StringUtils.isBlank(p.getProperty("UserName")) || StringUtils.isBlank(p.getProperty("Password")) || "-".equals(p.getProperty("UserName")) || "-".equals(p.getProperty("Password")))) {
			// Credentials count as missing when blank or equal to the placeholder "-"; this branch
			// is reached only on a Windows host.
			AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + p.getProperty("resourceid") + "::CheckAuthentication():: Guest OS monitoring cannot be enabled as UserName or Password is empty"); //No I18N
			authenticated = "failed"; //No I18N
			errMsg = FormatUtil.getString("am.webclient.azure.virtualmachine.guestOS.UserName.Password.Empty");
		}

		if ("failed".equals(authenticated)) {
			authresult.setProperty("authentication", authenticated);
			authresult.setProperty("error", errMsg);
			return authresult;
		}

		return AzureResourcesUtil.DcCheckAuthentication(p, "AzureVirtualMachine");
	}

	/**
	 * Every path ends by writing script_availability, where 0 marks the VM up and 1 marks it down.
	 * Errors are tracked in three locals, scriptCode, availability and custom_dc_error_message,
	 * which the tail of the method turns into output keys. Any exception inside the try, including
	 * a missing or non-numeric pollintervalinmin, is reported with the generic exception message
	 * and availability 1.
	 */
	@Override
	/*
	 * Main Data collection  - collects various metrics and store the results
	 */
	public String callMain(Properties props) {

		StringBuilder output = new StringBuilder();
		resourceId = props.getProperty("resourceid");
		subscriptionId = props.getProperty("SubscriptionID");
		String availability = "0";
		String custom_dc_error_message = null;
		String scriptCode = "information";
		try {
			// Authentication runs again on every poll, and in non-OAuth mode its RequestHeaders
			// are reused for all later API calls.
			Properties authProperties = AzureResourcesUtil.DcCheckAuthentication(props, "AzureVirtualMachine");
			if ("passed".equalsIgnoreCase(authProperties.getProperty("authentication"))) { //Authentication check successful

				vmName = props.getProperty("VMName");
				resourceGrpName = props.getProperty("ResourceGroupName");
				vmResourceId = props.getProperty("VMResourceID");

				int pollInterval = Integer.parseInt(props.getProperty("pollintervalinmin")); //Polling interval configured

				String discoveryMode = props.getProperty("DiscoveryMode");
				// OAuth mode applies only when DiscoveryMode equals AzureOAuth ignoring case; a
				// missing DiscoveryMode means header-based access.
				isOAuthMode = (discoveryMode == null || !"AzureOAuth".equalsIgnoreCase(discoveryMode)) ? false : true;
				azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(props);
				azureAccountType = AzureResourcesUtil.getAzureAccountType(props);

				if (isOAuthMode) {
					// OAuthVal must hold a numeric string; otherwise Long.valueOf throws and the
					// catch block below reports the poll as failed.
					providerId = Long.valueOf((String) props.get("OAuthVal"));
				} else {
					virtualMachineProps.put("RequestHeaders", authProperties.get("RequestHeaders"));
				}

				// These flags travel with virtualMachineProps into each getResponse call; after a
				// call the same object holds the error, errorResponse and responseCode keys that
				// the branches below read.
				virtualMachineProps.put("toCheckResponseIfError", true);
				virtualMachineProps.put("urlRetry", AzureResourcesUtil.checkIfRetryEnabled(props));
				virtualMachineProps.put("isResponseHeadersEnabled", true);

				// The proxy lookup runs once per poll and only for the management host.
				proxyChecks.put(azureManagementAPIHost, ProxyUtil.proxyCheck(azureManagementAPIHost));

				// Both names refer to the same Properties object as virtualMachineProps, so group
				// ID exclusions and errors written by one collector are visible to the others.
				Properties azureMonitorProps = virtualMachineProps;
				Properties diagnosticMonitorProps = virtualMachineProps;
				if (!StringUtils.isBlank(vmResourceId) && !StringUtils.isBlank(vmName)) {
					// Expanding instanceView makes the response carry the status codes from which
					// collectConfigMetrics derives vmStatus and provisioningState.
					String vmResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("{0}?$expand=instanceView&api-version=2022-11-01", vmResourceId), isOAuthMode, providerId, proxyChecks, null, false, virtualMachineProps, true);
					if (!StringUtils.isBlank(vmResponse)) {
						// Config metrics are appended before the status check, so they are
						// reported even for a stopped VM; this call also sets the fields every
						// later branch reads.
						output.append(collectConfigMetrics(props, vmResponse));

						if (StringUtils.isBlank(vmStatus)) {
							// VM status missing from the VM GET API response
							scriptCode = "error";
							availability = "1";
							custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.noVMstatus");
						} else if (!AzureFrameworkUtil.isPerformanceDataCollectionAllowed(allowedStatesForDC, vmStatus)) {
							/*
							Metrics are fetched only when the VM is in an allowed state.
							For other states, an error message indicating the state is added
							*/
							scriptCode = "error";
							availability = "1";
							// The deleting case tests provisioningState, while the others test
							// vmStatus. Example: vmStatus PowerState/stopped with an ordinary
							// provisioning state reaches the last branch, which puts
							// PowerState/stopped into the unknownStatus message.
							if ("PowerState/starting".equalsIgnoreCase(vmStatus)) {
								custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageSuccess.startingVM");
							} else if ("ProvisioningState/deleting".equalsIgnoreCase(provisioningState)) {
								custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deletingVM");
							} else if ("PowerState/deallocating".equalsIgnoreCase(vmStatus)) {
								custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deallocatingVM");
							} else if ("PowerState/deallocated".equalsIgnoreCase(vmStatus)) {
								custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageFailure.deallocatedVM");
							} else {
								custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.unknownStatus", new String[] {vmStatus});
							}
						} else {
							// Disk related metrics
							output.append("<--table DiskSpace starts-->\n");
							// The table and its header are written even when diskSpaceTable is
							// empty, for example when the response had no osDisk.
							output.append("DiskName\t|DiskSize\n");
							output.append(diskSpaceTable.toString());
							output.append("<--table DiskSpace ends-->\n");

							// Disk Counters collected via Guest OS Monitoring
							output.append(getGuestOSmetrics(props));

							// Disk, CPU and other host level metrics collection using Azure Monitor/Azure Monitor Agent or Diagnostics Agent
							agentType = props.getProperty("AgentType", ("AzureGlobal".equals(azureAccountType)) ? "AzureMonitorAgent" : "DiagnosticAgent");
							// Azure Monitor metrics are collected for every agent type; the
							// agent-specific call below adds its own metrics on top.
							output.append(getAzureMonitorOrMonitorAgentMetrics(props, pollInterval, azureMonitorProps, "AzureMonitorMetrics"));
							if ("AzureMonitorAgent".equalsIgnoreCase(agentType)) {
								//check if AMA is available and its state is Succeeded
								String agent = osType.equals("Windows") ? "AzureMonitorWindowsAgent" : "AzureMonitorLinuxAgent";
								// A JSONPath filter returns a list, so the value arrives as a
								// bracketed, quoted array and is stripped before comparing with
								// Succeeded; a missing extension leaves N.D and takes the error
								// branch.
								Object agentProvisioningStateObj = AzureResourcesUtil.getValueFromJSONPath(vmResponse, "$.resources.[?(@.name == '" + agent + "')].properties.provisioningState");
								String agentProvisioningState = "N.D";
								if (agentProvisioningStateObj != null) {
									AzureConfigurationMetricsFormatterUtil configFormatterUtil = new AzureConfigurationMetricsFormatterUtil(String.valueOf(agentProvisioningStateObj), null);
									agentProvisioningState = configFormatterUtil.removeSquareBracketsAndQuotes();
								}
								if ("Succeeded".equals(agentProvisioningState)) {
									output.append(getAzureMonitorOrMonitorAgentMetrics(props, pollInterval, azureMonitorProps, "AzureMonitorAgentMetrics"));
								} else {
									AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::callMain:: Unable to fetch Azure Monitor Agent metrics. Azure Monitor Agent is not installed or its status is not 'Succeeded'.");
									dcErrors.add(FormatUtil.getString("am.azure.vm.am.agent.error", new String[] {FormatUtil.getString("am.azure.vm.customdcerrormessage.enable.ama") }));
								}
							} else if ("DiagnosticAgent".equalsIgnoreCase(agentType)) {
								output.append(getDiagnosticAgentMetrics(diagnosticMonitorProps));
							}
							// Errors are joined only here, on the collection path; every other
							// branch sets custom_dc_error_message directly.
							if (dcErrors.size() > 0) {
								/*
								Any errors occurred while getting Azure Monitor/Azure Mon Agent/Diagnostic Agent/Guest OS metrics are
								joined into the custom_dc_error_message field
								*/
								custom_dc_error_message = String.join("<br>", dcErrors);
							}
						}
					} else if (StringUtils.isBlank(virtualMachineProps.getProperty("error")) && StringUtils.isBlank(virtualMachineProps.getProperty("errorResponse"))) { //api gives no response. using this error instead
						// An empty body with no error keys means the API gave no response at all;
						// VMStatus is still written as "-" so the status attribute gets a value.
						output.append("VMStatus" + "=" + "-").append("\n");
						scriptCode = "error";
						availability = "1";
						custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.unableToConnect", new String[] {FormatUtil.getString("am.webclient.azure.virtualmachine.noApiResponse") });
					} else { //API error
						// The deleted-resource action is stored in the props before
						// setAPIErrorMessage receives them, and availability is then read back
						// from the same props.
						virtualMachineProps.setProperty("DeletedResourceAction", AzureResourcesUtil.checkActionOnDeletedResource(props));
						vmStatus = "-";
						scriptCode = "error";
						custom_dc_error_message = AzureResourcesUtil.setAPIErrorMessage(virtualMachineProps, Long.valueOf(resourceId), vmName, resourceGrpName, subscriptionId, vmResourceId, "AzureVirtualMachine");
						availability = virtualMachineProps.getProperty("availability");
						String code = virtualMachineProps.getProperty("responseCode");
						// Example: responseCode ResourceGroupNotFound marks the VM DELETED and
						// sets availability to 0, unless the configured action is Alert, in which
						// case the availability read from the props stands.
						if (StringUtils.isNotBlank(code) && ("ResourceNotFound".equalsIgnoreCase(code) || "NotFound".equalsIgnoreCase(code)
								|| "ResourceGroupNotFound".equalsIgnoreCase(code))) {// resource & resource group not found error - resource deleted

							vmStatus = "DELETED";
							// Setting UP only if it is not explicitly configured to raise Alert about this specific error.
							if (!"Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(props))) {
								availability = "0";
							}
						} else {
							// API authentication failure, error other than resource & resource group not found error
							HashMap<String, String> parsedError = AzureResourcesUtil.getErrorCodeAndMessageFromResponse(virtualMachineProps.getProperty("errorResponse"));
							if (parsedError.containsKey("Message")) {
								custom_dc_error_message = parsedError.get("Message");
							}
						}
						AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::callMain:: Error in fetching Azure VM GET API. Error : " + custom_dc_error_message); //No I18N

						output.append("VMStatus" + "=" + vmStatus).append("\n");

						// The message is wrapped only after logging, so the log holds the bare
						// message.
						custom_dc_error_message = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] {custom_dc_error_message});
					}
				} else {
					//VM resource ID/VM name is blank
					scriptCode = "error";
					availability = "1";
					custom_dc_error_message = FormatUtil.getString("am.webclient.azure.virtualmachine.noVMResourceID");
				}
			} else { //Check Authetication failed
				AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::callMain:: Check Authetication Failed. Check Auth Props : " + authProperties); //No I18N
				scriptCode = "error";
				availability = "1";
				custom_dc_error_message = FormatUtil.getString("am.webclient.azure.datacollection.failed", new String[] {authProperties.getProperty("error")});
			}
		} catch (Exception e) {
			// Any exception that escapes the steps above becomes a generic collection failure with
			// availability 1.
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::callMain()::Error during data collection::Error - " + e.getMessage());
			scriptCode = "error";
			availability = "1";
			custom_dc_error_message = FormatUtil.getString("am.webclient.office365.error.ExceptionInDC");
		}

		// Example: a deleted VM whose action is not Alert has availability 0 and vmStatus DELETED,
		// so it gets the error code and message keys but neither script_message nor script_health.
		if (!StringUtils.isBlank(custom_dc_error_message)) { //error in data collection
			/*
			1. When the resource is down, custom_dc_error_message is also written as script_message.
			2. Otherwise, on errors, script_health is set with the message so that the collected metrics are still listed.
			*/
			if ("PowerState/starting".equalsIgnoreCase(vmStatus)) {
				// For a starting VM the code comes from scriptCode; for every other state the
				// literal error is written.
				output.append("custom_dc_error_code" + "=" + scriptCode).append("\n");
			} else {
				output.append("custom_dc_error_code" + "=" + "error").append("\n");
			}
			output.append("custom_dc_error_message" + "=" + custom_dc_error_message).append("\n");
			// With availability 1 the message goes to script_message. Otherwise scriptCode error
			// marks health instead, so collected metrics still show next to the problem. A
			// dcErrors message on the collection path leaves scriptCode as information, so neither
			// key is written and only custom_dc_error_message carries it.
			if ("1".equals(availability)) {
				output.append("script_message" + "=" + custom_dc_error_message).append("\n");
			} else if ("error".equals(scriptCode) && (!"DELETED".equals(vmStatus) || "Alert".equalsIgnoreCase(AzureResourcesUtil.checkActionOnDeletedResource(props)))) {
				output.append("script_health" + "=" + "1").append("\n");
				output.append("script_health_message" + "=" + custom_dc_error_message).append("\n");
			}
		}

		output.append("script_availability" + "=" + availability).append("\n");
		return output.toString();
	}

	/**
	 * <p>
	 * Returns all Azure Virtual Machines configuration related metrics. Includes VM's Status, ID, Size, Location, OS Type, VM Image, Network Interface details, Virtual Network details,  Network Security Group details etc.
	 * </p>
	 * 
	 * @param vmResponse VM GET API response content
	 * @return  String Azure Virtual Machine configuration related metrics
	 */
	public String collectConfigMetrics(Properties props, String vmResponse) {

		// Parses the VM response it is given and then makes up to two more GETs in order: the
		// first network interface, then the public IP that interface points to. Each step sits in
		// its own try block, so a failure in a later call still leaves the earlier fields in the
		// output. Besides returning text, it sets osType, vmStatus, provisioningState, privateIP,
		// publicIP, virtualMachine, diagnosticsExtension and diskSpaceTable for the later
		// collectors.
		StringBuilder toReturn = new StringBuilder();

		String name = ""; //No I18N
		String location = ""; //No I18N
		String computerName = ""; //No I18N

		String vmId = ""; //No I18N
		String vmSize = ""; //No I18N
		// Values that start as N.D are written as they are, while the empty-string defaults are
		// shown as "-" in the output.
		String vmUniqueId = "N.D"; //No I18N
		String publisher = ""; //No I18N
		String sku = ""; //No I18N

		String netInterfaceName = ""; //No I18N
		String netInterfaceID = ""; //No I18N
		String publicIPAddressID = ""; //No I18N
		String macAddress = ""; //No I18N
		String netSecurityGroupID = ""; //No I18N
		String vnetID = "N.D";
		String vmCreatedTime = "N.D";
		String fqdn = "N.D";

		try {
			// Full responses are logged only at log level 4.
			if (AMLog.getLogLevel() == 4) {
				AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::collectConfigMetrics:: VM GET API full response : " + vmResponse);
			}
			virtualMachine = new JSONObject(vmResponse);
			if (virtualMachine != null) {
				name = virtualMachine.optString("name");
				vmId = virtualMachine.optString("id");
				location = AzureResourcesUtil.getAzureRegionalDisplayName(virtualMachine.optString("location"));

				// properties
				JSONObject vmProperties = virtualMachine.optJSONObject("properties");
				if (vmProperties != null) {
					vmUniqueId = vmProperties.optString("vmId", "N.D");

					// hardware profile - VM Size
					JSONObject hardwareProfile = vmProperties.optJSONObject("hardwareProfile");
					if (hardwareProfile != null) {
						vmSize = hardwareProfile.optString("vmSize");
					}

					// storage profile - VM Image, Disk name and disk size
					JSONObject storageProfile = vmProperties.optJSONObject("storageProfile");
					if (storageProfile != null) {
						JSONObject imageRef = storageProfile.optJSONObject("imageReference");
						if (imageRef != null) {
							publisher = imageRef.optString("publisher");
							sku = imageRef.optString("sku");
						}
						JSONObject osDisk = storageProfile.optJSONObject("osDisk");
						if (osDisk != null) {
							osType = osDisk.optString("osType");
							// The OS disk row comes first, then one row per data disk in array
							// order; a missing diskSizeGB leaves an empty size field.
							diskSpaceTable.append(osDisk.optString("name") + "|" + osDisk.optString("diskSizeGB") + "\n");
						}
						JSONArray dataDisks = storageProfile.optJSONArray("dataDisks");
						if (dataDisks != null) {
							for (int i = 0; i < dataDisks.length(); i++) {
								JSONObject eachDataDisk = dataDisks.optJSONObject(i);
								if (eachDataDisk != null) {
									diskSpaceTable.append(eachDataDisk.optString("name") + "|" + eachDataDisk.optString("diskSizeGB") + "\n");
								}
							}
						}
					}

					// os profile - Computer name
					JSONObject osProfile = vmProperties.optJSONObject("osProfile");
					if (osProfile != null) {
						computerName = osProfile.optString("computerName");
					}

					// network profile - Network interface id
					JSONObject netProfile = vmProperties.optJSONObject("networkProfile");
					if (netProfile != null) {
						JSONArray netInt = netProfile.optJSONArray("networkInterfaces");
						// Only the first network interface is followed; any further interfaces are
						// ignored.
						if ((netInt != null) && (netInt.length() > 0)) {
							JSONObject firstNetInt = netInt.optJSONObject(0);
							if (firstNetInt != null) {
								netInterfaceID = firstNetInt.optString("id");
							}
						}
					}

					JSONObject instanceView = vmProperties.optJSONObject("instanceView"); //No I18N
					if (instanceView != null) {
						JSONArray statuses = instanceView.optJSONArray("statuses"); //No I18N
						if (statuses != null) {
							// Status codes are classified by prefix, and when several codes share
							// a prefix the last one wins. Example: codes
							// ProvisioningState/succeeded and PowerState/running set
							// provisioningState and vmStatus to those two values.
							for (int i = 0; i < statuses.length(); i++) {
								JSONObject eachStatus = statuses.optJSONObject(i);
								if (eachStatus != null) {
									String state = eachStatus.optString("code"); //No I18N
									if (state.startsWith("ProvisioningState")) {
										provisioningState = state;
									} else if (state.startsWith("PowerState")) {
										vmStatus = state;
									}
								}
							}
						}
					}
				}
				// timeCreated is converted from Zulu form to a local Date string; if the
				// conversion returns null, the raw value is kept.
				if (vmProperties != null && StringUtils.isNotBlank(vmProperties.optString("timeCreated"))) {
					vmCreatedTime = vmProperties.optString("timeCreated");
					Date date = CloudUtility.convertZuluToLocalDate(vmCreatedTime);
					if (date != null) {
						vmCreatedTime = date.toString();
					}
				}
				// The first resource whose name matches IaaSDiagnostics,
				// Microsoft.Insights.VMDiagnosticsSettings or LinuxDiagnostic, ignoring case, is
				// kept for getDiagnosticAgentMetrics.
				JSONArray vmResourceList = virtualMachine.optJSONArray("resources");
				if (vmResourceList != null) {
					for (int i = 0; i < vmResourceList.length(); i++) {
						JSONObject vmResource = vmResourceList.optJSONObject(i);
						if (vmResource != null) {
							String vmResourceName = vmResource.optString("name");
							if (vmResourceName.equalsIgnoreCase("IaaSDiagnostics") || vmResourceName.equalsIgnoreCase("Microsoft.Insights.VMDiagnosticsSettings") || vmResourceName.equalsIgnoreCase("LinuxDiagnostic")) {
								diagnosticsExtension = vmResource;
								break;
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		/*
		 * Separate API call to get the details of the VM's first network interface
		 * Network Interface GET API call
		 * 1. Network interface name
		 * 2. Private IP Address
		 * 3. Public IP Address ID
		 * 4. Subnet ID
		 * 5. Network Security Group ID
		*/
		try {
			// The interface call is skipped when no interface id was found, leaving all network
			// fields at their defaults.
			if (!StringUtils.isBlank(netInterfaceID)) {
				String netIntResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("{0}?api-version=2020-11-01", netInterfaceID), isOAuthMode, providerId, proxyChecks, null, false, virtualMachineProps, true);
				if (AMLog.getLogLevel() == 4) {
					AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::collectConfigMetrics:: Network Interface GET API full response : " + netIntResponse);
				}
				if (!StringUtils.isBlank(netIntResponse)) {
					JSONObject netInterface = new JSONObject(netIntResponse);
					if (netInterface != null) {
						netInterfaceName = netInterface.optString("name");

						JSONObject netInterfaceProps = netInterface.optJSONObject("properties");
						if (netInterfaceProps != null) {
							JSONArray ipConfigurations = netInterfaceProps.optJSONArray("ipConfigurations");
							if ((ipConfigurations != null) && (ipConfigurations.length() > 0)) {
								JSONObject firstIpConfiguration = ipConfigurations.optJSONObject(0);
								if (firstIpConfiguration != null) {
									JSONObject firstIpConfigurationProps = firstIpConfiguration.optJSONObject("properties");
									if (firstIpConfigurationProps != null) {
										privateIP = firstIpConfigurationProps.optString("privateIPAddress");
										JSONObject publicIPAddress = firstIpConfigurationProps.optJSONObject("publicIPAddress");
										if (publicIPAddress != null) {
											publicIPAddressID = publicIPAddress.optString("id");
										}
										// subnet
										JSONObject subnet = firstIpConfigurationProps.optJSONObject("subnet");
										// getString throws when the subnet has no id, and so does
										// substring when the id lacks /subnets/; the catch then
										// skips macAddress and the security group. Example:
										// /x/virtualNetworks/vn/subnets/sn gives vnetID
										// /x/virtualNetworks/vn.
										String subnetID = (subnet != null) ? subnet.getString("id") : "N.D";
										vnetID = subnetID.equalsIgnoreCase("N.D") ? "N.D" : subnetID.substring(0, subnetID.indexOf("/subnets/"));
									}
								}
							}
							macAddress = netInterfaceProps.optString("macAddress");
							JSONObject networkSecurityGroup = netInterfaceProps.optJSONObject("networkSecurityGroup");
							if (networkSecurityGroup != null) {
								netSecurityGroupID = networkSecurityGroup.optString("id");
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		/* Separate API call to get VM's public IP address
		 * Public IP Address GET API
		 * 1. Public IP Address
		*/

		try {
			// This call depends on publicIPAddressID from the interface call, so it runs only when
			// the first IP configuration named a public IP.
			if (!StringUtils.isBlank(publicIPAddressID)) {
				String publicIPAddressResponse = CloudUtility.getResponse(azureManagementAPIHost, "G", MessageFormat.format("{0}?api-version=2020-11-01", publicIPAddressID), isOAuthMode, providerId, proxyChecks, null, false, virtualMachineProps, true);
				if (AMLog.getLogLevel() == 4) {
					AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::collectConfigMetrics:: Public IP Address GET API full response : " + publicIPAddressResponse);
				}
				if (!StringUtils.isBlank(publicIPAddressResponse)) {
					JSONObject publicIPAddressObj = new JSONObject(publicIPAddressResponse);
					if (publicIPAddressObj != null) {
						JSONObject publicIPAddressProps = publicIPAddressObj.optJSONObject("properties");
						if (publicIPAddressProps != null) {
							publicIP = publicIPAddressProps.optString("ipAddress");
							JSONObject publicIPAddressIPDNSSettings = publicIPAddressProps.optJSONObject("dnsSettings");
							if (publicIPAddressIPDNSSettings != null) {
								fqdn = publicIPAddressIPDNSSettings.optString("fqdn");
								// For a Windows VM with a DNS name and no HostName property, the
								// fqdn is stored as HostName through updateAMArgumentsTable; a
								// resource id of -1 from parseResourceID skips the update.
								if (StringUtils.equalsIgnoreCase("Windows", osType) && StringUtils.isNotBlank(fqdn) && StringUtils.isBlank(props.getProperty("HostName"))) {
									long resourceid = AzureResourcesUtil.parseResourceID(props);
									if(resourceid != -1) {
										NewMonitorUtil.updateAMArgumentsTable("AzureVirtualMachine", "HostName", fqdn, resourceid);
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Properties of VM
		try {
			// Blank values are printed as "-", so every key appears in the output whatever the
			// responses held.
			toReturn.append("VMStatus" + "=" + (!StringUtils.isBlank(vmStatus) ? vmStatus : "-")).append("\n");
			toReturn.append("ResourceName" + "=" + (!"".equals(name) ? name : "-")).append("\n");
			toReturn.append("ResourceId" + "=" + (!"".equals(vmId) ? vmId : "-")).append("\n");
			toReturn.append("ResourceGroupName" + "=" + (!StringUtils.isBlank(resourceGrpName) ? resourceGrpName : "-")).append("\n");
			toReturn.append("VMID" + "=" + vmUniqueId).append("\n");
			toReturn.append("VMSize" + "=" + (!"".equals(vmSize) ? vmSize : "-")).append("\n");
			toReturn.append("Location" + "=" + (!"".equals(location) ? location : "-")).append("\n");
			toReturn.append("ComputerName" + "=" + (!"".equals(computerName) ? computerName : "-")).append("\n");
			toReturn.append("IP" + "=" + (!StringUtils.isBlank(publicIP) ? publicIP : "-")).append("\n");
			toReturn.append("OSType" + "=" + (!StringUtils.isBlank(osType) ? osType : "-")).append("\n");
			toReturn.append("VMImage" + "=" + (!"".equals(publisher) ? publisher : "-") + " " + (!"".equals(sku) ? sku : "-")).append("\n");
			toReturn.append("NetInterfaceName" + "=" + (!"".equals(netInterfaceName) ? netInterfaceName : "-")).append("\n");
			toReturn.append("NetInterfaceID" + "=" + (!"".equals(netInterfaceID) ? netInterfaceID : "-")).append("\n");
			toReturn.append("PrivateIP" + "=" + (!"".equals(privateIP) ? privateIP : "-")).append("\n");
			toReturn.append("MACAddress" + "=" + (!"".equals(macAddress) ? macAddress : "-")).append("\n");
			toReturn.append("NetSecurityGroupID" + "=" + (!"".equals(netSecurityGroupID) ? netSecurityGroupID : "-")).append("\n");
			// Example: Standard_B2s gives true, Standard_D2s_v3 gives false, and an empty size
			// gives false.
			toReturn.append("IsBSeriesVM" + "=" + (!"".equals(vmSize) ? String.valueOf(vmSize.contains("Standard_B")) : "false")).append("\n");
			toReturn.append("VMVirtualNetworkID" + "=" + vnetID).append("\n");
			toReturn.append("VMCreatedTime" + "=" + vmCreatedTime).append("\n");
			toReturn.append("DNSName" + "=" + (StringUtils.isNotBlank(fqdn) ? fqdn : "N.D")).append("\n");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toReturn.toString();
	}

	/**
	 * <p>
	 * Collects Guest OS counters for Windows VMs, on which it is enabled.
	 * </p>
	 * 
	 * @param props Azure Virtual Machine Monitor Properties
	 * @return  String VM Guest OS percetnage counters
	 */
	public String getGuestOSmetrics(Properties props) {
		// Runs only for Windows VMs whose EnableGuestOS equals Yes exactly, compared
		// case-sensitively. The address for the chosen connection type must be known; otherwise
		// one message goes to dcErrors and an empty string is returned.
		String toReturn = "";
		if (!StringUtils.isBlank(osType) && "Windows".equalsIgnoreCase(osType) && props.getProperty("EnableGuestOS").equals("Yes")) {

			// ConnectionType defaults to PrivateIP, and an unrecognized value falls through to the
			// private IP in the assignment below.
			String connectionType = props.getProperty("ConnectionType", "PrivateIP");
			if (StringUtils.equalsIgnoreCase(connectionType, "PublicIP") && StringUtils.isBlank(publicIP)) { //No I18N
				dcErrors.add(FormatUtil.getString("am.webclient.azure.virtualmachine.noPublicIP", new String[] {FormatUtil.getString("Public IP Address") }) + " " + FormatUtil.getString("am.webclient.azure.virtualmachine.disable.PublicIP")); //No I18N
			} else if (StringUtils.equalsIgnoreCase(connectionType, "PrivateIP") && StringUtils.isBlank(privateIP)) { //No I18N

				dcErrors.add(FormatUtil.getString("am.webclient.azure.virtualmachine.noPublicIP", new String[] {FormatUtil.getString("Private IP Address") }));
			} else if (StringUtils.equalsIgnoreCase(connectionType, "Hostname") && StringUtils.isBlank(props.getProperty("HostName"))) {
				dcErrors.add(FormatUtil.getString("am.azure.vm.guest.os.empty.fqdn"));
			} else {

				boolean getServices = false;
				String addedServices = ""; //No I18N

				try {
					// Names of services already added under this resource are joined with commas;
					// GetServices is true only when at least one exists, and a lookup failure
					// leaves the list empty and the flag false.
					List<String> resourceNamesList = CloudUtility.getDisplayNamesBasedOnTypeAndResourceId(resourceId, "AzureVirtualMachine_AzureVMServices_ROW"); //No I18N
					addedServices = resourceNamesList.isEmpty() ? "" : String.join(",", resourceNamesList); //No I18N
					getServices = !resourceNamesList.isEmpty();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The address is stored under the key publicIP whatever the connection type, which
				// changes the caller's props object.
				if (StringUtils.equalsIgnoreCase(connectionType, "PublicIP")) { //No I18N
					props.setProperty("publicIP", publicIP);
				} else if (StringUtils.equalsIgnoreCase(connectionType, "Hostname")) {
					props.setProperty("publicIP", props.getProperty("HostName"));
				} else {
					props.setProperty("publicIP", privateIP);
				}

				props.setProperty("alreadyAddedServices", addedServices); //No I18N
				props.setProperty("GetServices", String.valueOf(getServices)); //No I18N
				props.setProperty("fromDC", "true"); //No I18N
				// The props now carry the address, the service list and the flags into
				// getAzureVMCountersScriptOutput, whose text is returned as it is.
				toReturn = AzureVMPerfMetricsUtil.getAzureVMCountersScriptOutput(props);
			}
		}
		return toReturn;
	}

	/**
	 * <p>
	 * Collects VM metrics using Azure Monitor (Windows/Linux VMs) / Azure Monitor Agent (Windows/Linux VMs) API with start time of current timestamp - polling interval configured and end time as current timestamp.
	 * </p>
	 * 
	 * @param props Azure Virtual Machine Monitor Properties
	 * @param pollInterval interval set by the user
	 * @param azureMonitorProps Azure Monitor Properties
	 * @param azureMonitorOrAgentMetrics whether Azure Monitor metrics or Azure Monitor Agent metrics are fetched
	 * @return  String VM Metrics
	 */
	public String getAzureMonitorOrMonitorAgentMetrics(Properties props, int pollInterval, Properties azureMonitorProps, String azureMonitorOrAgentMetrics) {

		// Builds tag substitutions and keys for AzureFrameworkUtil.getData, whose framework XML is
		// chosen by azureMonitorOrAgentMetrics; a value other than the two known names sets
		// neither MonitorType nor filePath.
		StringBuilder toReturn = new StringBuilder();
		try {
			HashMap<String, String> replaceTagValues = new HashMap<String, String>();
			HashMap<String, String> keys = new HashMap<String, String>();
			replaceTagValues.put("##AzureResourceID##", vmResourceId);

			// Metrics data preparation for API call
			Date now = new Date();
			String interval = null;
			// The window is never shorter than 10 minutes. Examples: pollInterval 5 covers the
			// last 10 minutes at PT1M, 20 covers 20 minutes at PT5M, and 60 covers 60 minutes at
			// PT15M.
			String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval <= 10 ? 10L : pollInterval)));
			String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);

			// Time grain: 1 minute for polling intervals up to 10 minutes,
			// 5 minutes for polling intervals up to 30 minutes, 15 minutes otherwise
			if (pollInterval <= 10) {
				interval = "PT1M";
			} else if (pollInterval <= 30) {
				interval = "PT5M";
			} else {
				interval = "PT15M";
			}

			// The two formatted instants joined by a slash replace ##timespan## in the framework
			// requests.
			String timeSpan = start + "/" + until;
			replaceTagValues.put("##interval##", interval);
			replaceTagValues.put("##timespan##", timeSpan);
			keys.put("providerId", String.valueOf(providerId)); //No I18N
			if ("AzureMonitorMetrics".equalsIgnoreCase(azureMonitorOrAgentMetrics)) { //Fetching Azure Monitor metrics
				keys.put("MonitorType", "AzureVirtualMachine"); //No I18N
				keys.put("filePath", AzureResourcesConstants.FRAMEWORK_XML_AZUREVIRTUALMACHINE); //No I18N

				// resourceId is parsed with Integer.parseInt here; a disabled component adds its
				// group IDs to the shared props so that getData leaves those groups out.
				boolean latencyAndQueueDepthDCCEnabled = CloudUtility.isDcComponentEnabled(props, "LatencyAndQueueDepth", Integer.parseInt(resourceId), "AzureVirtualMachine"); //No I18N
				boolean premiumAndTempDiskDCCEnabled = CloudUtility.isDcComponentEnabled(props, "PremiumAndTempDisks", Integer.parseInt(resourceId), "AzureVirtualMachine"); //No I18N

				if (!latencyAndQueueDepthDCCEnabled) {
					AzureResourcesUtil.updatePropsWithNotSupportedGroupIDs(azureMonitorProps, "AzureVMHostLevelMetrics4,AzureVMHostLevelMetrics5");
				}
				if (!premiumAndTempDiskDCCEnabled) {
					AzureResourcesUtil.updatePropsWithNotSupportedGroupIDs(azureMonitorProps, "AzureVMHostLevelMetrics6");
				}
			} else if ("AzureMonitorAgentMetrics".equalsIgnoreCase(azureMonitorOrAgentMetrics)) { //Fetching Azure Monitor Agent metrics
				keys.put("MonitorType", "AzureVirtualMachineMonitorAgent"); //No I18N
				keys.put("filePath", AzureResourcesConstants.FRAMEWORK_XML_AZUREVM_MONITOR_AGENT); //No I18N
				// Only the group for the other OS is excluded; any osType other than Windows
				// excludes the Windows group.
				if ("Windows".equalsIgnoreCase(osType)) {
					azureMonitorProps.put("NotSupportedGroupIDsInCurrentPoll", "AzureVMMonitorAgentLinuxMetrics"); //No I18N
				} else {
					azureMonitorProps.put("NotSupportedGroupIDsInCurrentPoll", "AzureVMMonitorAgentWindowsMetrics"); //No I18N
				}
			}
			keys.put("status", "RUNNING"); //No I18N
			keys.put("AzureAccountType", azureAccountType); //No I18N

			AzureFrameworkUtil azFWUtil = AzureFrameworkUtil.getInstance();
			// The scalar map is requested only in the two cases that read it afterwards: Agent
			// metrics on Windows and Monitor metrics on Linux.
			if (("AzureMonitorAgentMetrics".equalsIgnoreCase(azureMonitorOrAgentMetrics) && "Windows".equalsIgnoreCase(osType)) || ("AzureMonitorMetrics".equalsIgnoreCase(azureMonitorOrAgentMetrics) && "Linux".equalsIgnoreCase(osType))) {
				azFWUtil.setIsScalarMetricsMapNeeded(true);
			}
			toReturn.append(azFWUtil.getData(azureMonitorProps, resourceId, replaceTagValues, keys));

			// Windows VMs: memory utilization percentage = committed bytes / (committed bytes + available bytes) * 100
			// Linux VMs: memory utilization percentage = 100 - % available memory
			if ("AzureMonitorAgentMetrics".equalsIgnoreCase(azureMonitorOrAgentMetrics) && "Windows".equalsIgnoreCase(osType)) { //if calling Azure Monitor Agent metrics and VM type is Windows
				HashMap<String, String> performanceData = azFWUtil.getScalarMapWithData();
				// Both values must exist and be neither "-" nor N.D. Example: committed 3000 MB
				// and available 1000 MB give 3000/4000*100 = 75 utilization, and 25 is written as
				// LINUXPercentAvailableMemory; otherwise both keys get N.D.
				if (performanceData != null && performanceData.containsKey("CommittedBytesMB") && performanceData.containsKey("AvailableBytesMB") && !"-".equals(performanceData.get("CommittedBytesMB")) && !"N.D".equals(performanceData.get("CommittedBytesMB")) && !"-".equals(performanceData.get("AvailableBytesMB")) && !"N.D".equals(performanceData.get("AvailableBytesMB"))) {
					Double committedBytes = Double.parseDouble(performanceData.get("CommittedBytesMB"));
					Double availableBytes = Double.parseDouble(performanceData.get("AvailableBytesMB"));
					Double memoryUtilization = (committedBytes / (committedBytes + availableBytes)) * 100;
					toReturn.append("PhysicalMemoryUtilization" + "=" + memoryUtilization).append("\n");
					toReturn.append("LINUXPercentAvailableMemory" + "=" + (100 - memoryUtilization)).append("\n");
				} else {
					toReturn.append("PhysicalMemoryUtilization" + "=" + "N.D").append("\n");
					toReturn.append("LINUXPercentAvailableMemory" + "=" + "N.D").append("\n");
				}
			} else if ("AzureMonitorMetrics".equalsIgnoreCase(azureMonitorOrAgentMetrics) && "Linux".equalsIgnoreCase(osType)) { //if calling Azure Monitor metrics and VM type is Linux
				HashMap<String, String> performanceData = azFWUtil.getScalarMapWithData();
				// Example: 40 percent available memory gives a utilization of 60.
				if ("Linux".equalsIgnoreCase(osType) && performanceData != null && performanceData.containsKey("LINUXPercentAvailableMemory") && !"-".equals(performanceData.get("LINUXPercentAvailableMemory")) && !"N.D".equals(performanceData.get("LINUXPercentAvailableMemory"))) {
					Double percentAvailableMemory = Double.parseDouble(performanceData.get("LINUXPercentAvailableMemory"));
					toReturn.append("PhysicalMemoryUtilization" + "=" + (100 - percentAvailableMemory)).append("\n");
					toReturn.append("LINUXPercentAvailableMemory" + "=" + percentAvailableMemory).append("\n");
				} else {
					toReturn.append("PhysicalMemoryUtilization" + "=" + "N.D").append("\n");
					toReturn.append("LINUXPercentAvailableMemory" + "=" + "N.D").append("\n");
				}
			}

			// The Message parsed from errorResponse wins, then its Code wrapped in the
			// unableToConnect text, and failing both the raw error property is used; each call
			// adds at most one entry to dcErrors.
			if (!StringUtils.isBlank(azureMonitorProps.getProperty("error")) || !StringUtils.isBlank(azureMonitorProps.getProperty("errorResponse"))) {
				String azureMonError = azureMonitorProps.getProperty("error");
				AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getAzureMonitorOrMonitorAgentMetrics():: Error in fetching Azure Monitor metrics or Azure Monitor Agent metrics. Error : " + azureMonError); //No I18N
				if (!StringUtils.isBlank(azureMonitorProps.getProperty("errorResponse"))) {
					String errorResponse = azureMonitorProps.getProperty("errorResponse"); //No I18N
					AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getAzureMonitorOrMonitorAgentMetrics():: Error in fetching Azure Monitor metrics or Azure Monitor Agent metrics. Error Response : " + errorResponse); //No I18N
					try {
						HashMap<String, String> parsedError = AzureResourcesUtil.getErrorCodeAndMessageFromResponse(errorResponse);
						if (parsedError.containsKey("Message")) {
							azureMonError = parsedError.get("Message");
						} else if (parsedError.containsKey("Code")) {
							azureMonError = FormatUtil.getString("am.webclient.azure.virtualmachine.unableToConnect", new String[] {parsedError.get("Code") });
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				dcErrors.add(FormatUtil.getString("am.webclient.azure.virtualmachine.azure.monitor.error", new String[] {azureMonError })); // Azure Monitor error occurred while collecting VM metrics
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getAzureMonitorOrMonitorAgentMetrics():: Error collecting Azure Monitor metrics or Azure Monitor Agent metrics. Exception : " + e.getMessage());//No I18N
		}
		return toReturn.toString();
	}

	/**
	 * <p>
	 * Collects VM metrics using Diagnostic Agent API after retrieving the Diagnostic Storage Account Access Key
	 * </p>
	 * 
	 * @param diagnosticMonitorProps Diagnostic Agent Monitor Properties
	 * @return  String VM Diagnostic metrics
	 */
	public String getDiagnosticAgentMetrics(Properties diagnosticMonitorProps) {

		// Runs a chain of checks on diagnosticsExtension: provisioningState must be Succeeded,
		// settings must name a StorageAccount, and a storage key must be obtained. Each failed
		// step adds one dcErrors message and leaves the returned text empty.
		StringBuilder toReturn = new StringBuilder();
		// The VM resource id is the default lookup id for the metric tables; for non-Windows VMs
		// the ladCfg settings can supply their own resourceId.
		String vmResIdInTable = vmResourceId;
		if (diagnosticsExtension != null) {
			try {
				JSONObject diagProperties = diagnosticsExtension.optJSONObject("properties");
				if (diagProperties != null) {

					String agentProvisioningState = diagProperties.optString("provisioningState");
					if ("Succeeded".equalsIgnoreCase(agentProvisioningState)) {
						JSONObject publicSettings = diagProperties.optJSONObject("settings");
						if (publicSettings != null && !"".equals(publicSettings.optString("StorageAccount"))) {

							String agentStorageAccount = publicSettings.optString("StorageAccount");
							AzureVMPerfMetricsUtil vmPerfUtil = new AzureVMPerfMetricsUtil();
							// The key lookup receives the shared props, so when it returns no key
							// its errorResponse is parsed in the else branch below.
							String storageAccKey = vmPerfUtil.getStorageAccountForVM(subscriptionId, resourceId, diagnosticMonitorProps, isOAuthMode, providerId, proxyChecks, azureManagementAPIHost, agentStorageAccount);

							if (StringUtils.isNotBlank(storageAccKey)) {
								try {
									if (!"Windows".equalsIgnoreCase(osType)) {
										JSONObject linuxDiagProps = publicSettings.optJSONObject("ladCfg");
										if (linuxDiagProps != null) {
											JSONObject diagnosticMonitorConfiguration = linuxDiagProps.optJSONObject("diagnosticMonitorConfiguration");
											if (diagnosticMonitorConfiguration != null) {
												JSONObject metricsProps = diagnosticMonitorConfiguration.optJSONObject("metrics");
												if (metricsProps != null) {
													String resIDFromAgentProps = metricsProps.optString("resourceId");
													if (!"".equals(resIDFromAgentProps)) {
														vmResIdInTable = resIDFromAgentProps;
													}
												}
											}
										}

									}
								} catch (Exception e) {
									e.printStackTrace();
									AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticAgentMetrics:: Error in fetching Diagnostic Agent metrics. Exception in getting the VM resource id from Diag properties for Linux VMs");
								}

								// A separate Properties object carries the storage credentials and
								// the retry flag, so storage errors are read from it rather than
								// from virtualMachineProps.
								Properties storageAccProps = new Properties();
								storageAccProps.setProperty("StorageAccount", agentStorageAccount);
								storageAccProps.setProperty("StorageKey1", storageAccKey);
								storageAccProps.put("urlRetry", virtualMachineProps.get("urlRetry"));
								storageAccProps.put("isResponseHeadersEnabled", true);

								Hashtable<String, Double> perfMetrics = vmPerfUtil.getDiagnosticMetrics(resourceId, storageAccProps, vmName, vmResIdInTable, osType, azureAccountType);
								if (perfMetrics != null && !perfMetrics.isEmpty()) {
									toReturn.append(AzureResourcesUtil.hashToString(perfMetrics));
									// Example: committed 6000 and available 2000 give
									// 6000/8000*100 = 75; non-Windows VMs or missing counters get
									// N.D.
									if ("Windows".equalsIgnoreCase(osType) && perfMetrics.containsKey("CommittedBytesMB") && perfMetrics.containsKey("AvailableBytesMB")) {
										Double memoryUtilization = (perfMetrics.get("CommittedBytesMB") / (perfMetrics.get("CommittedBytesMB") + perfMetrics.get("AvailableBytesMB"))) * 100;
										toReturn.append("PhysicalMemoryUtilization" + "=" + memoryUtilization).append("\n");
									} else {
										toReturn.append("PhysicalMemoryUtilization" + "=" + "N.D").append("\n");
									}

								} else if (storageAccProps.getProperty("error") != null) {
									AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticAgentMetrics:: Error in fetching Diagnostic Agent metrics. Error : " + storageAccProps.getProperty("error")); //No I18N
									dcErrors.add(FormatUtil.getString("am.webclient.azure.virtualmachine.diag.agent.error", new String[] {storageAccProps.getProperty("error") }));
								}
							} else {
								AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticAgentMetrics:: Error in fetching Diagnostic Agent metrics. Storage Account Key is empty.  Sorage Account: " + agentStorageAccount); //No I18N
								String error = "";
								HashMap<String, String> parsedError = AzureResourcesUtil.getErrorCodeAndMessageFromResponse(diagnosticMonitorProps.getProperty("errorResponse"));
								if (parsedError.containsKey("Message")) {
									error = parsedError.get("Message");
								}
								// An authorization failure text is replaced with the localized
								// no-permission message before being added after the empty-key
								// text.
								if (error.contains("does not have authorization to perform action")) {
									error = FormatUtil.getString("am.webclient.azure.virtualmachine.storage.account.no.permission");
								}
								dcErrors.add(FormatUtil.getString("am.webclient.azure.virtualmachine.diag.agent.error", new String[] {FormatUtil.getString("am.webclient.azure.virtualmachine.storage.account.key.empty") + error }));
							}
						} else {
							AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticAgentMetrics:: Error in fetching Diagnostic Agent metrics. Diaganostic agent settings not present in VM GET API .  Diag Extension: " + diagnosticsExtension); //No I18N
							dcErrors.add(FormatUtil.getString("am.webclient.azure.virtualmachine.diag.agent.error", new String[] {FormatUtil.getString("am.webclient.azure.virtualmachine.storage.account.name.empty") }));
						}

					} else {
						AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticAgentMetrics:: Error in fetching Diagnostic Agent metrics. Diaganostic agent state not succeeded :: Diag Extension State: " + agentProvisioningState); //No I18N
						// An empty provisioning state is reported as Unknown.
						dcErrors.add(FormatUtil.getString("am.webclient.azure.virtualmachine.diag.agent.not.succeeded", new String[] {"".equals(agentProvisioningState) ? "Unknown" : agentProvisioningState }));
					}
				} else {
					AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticAgentMetrics:: Error in fetching Diagnostic Agent metrics. Diaganostic agent properties not present in VM GET API :: Diag Extension: " + diagnosticsExtension); //No I18N
					dcErrors.add(FormatUtil.getString("am.webclient.azure.virtualmachine.diag.agent.not.succeeded", new String[] {"Unknown" }));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			AMLog.logCloudMonitorDebug("Azure::AzureVirtualMachine::ResID::" + resourceId + "::getDiagnosticAgentMetrics:: Error in fetching Diagnostic Agent metrics. Diagnostic Agent is not enabled. Diaganostic agent properties not present in VM GET API"); //No I18N
			// The error for a missing diagnostics extension can be turned off through a global
			// config flag; the log line above is written in either case.
			if (!DBUtil.getGlobalConfigValueasBoolean("am.azure.vm.suppress.diag.agent.disabled.error")) {
				dcErrors.add(FormatUtil.getString("am.webclient.azure.virtualmachine.diag.agent.error", new String[] {FormatUtil.getString("am.webclient.azure.virtualmachine.customDCErrorMessageSuccess.runningVM.enableDiag") }));
			}
		}
		return toReturn.toString();
	}
}
