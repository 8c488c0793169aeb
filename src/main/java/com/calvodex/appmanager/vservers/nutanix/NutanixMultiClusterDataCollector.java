/*
 * Collects data for a Nutanix endpoint that reports several clusters. It checks credentials
 * against a clusters request, turns each cluster in the JSON reply into a child-resource row, can
 * unmanage or delete children that no longer appear, and then appends status lines in key=value
 * form. callMain drives the sequence: CheckAuthentication, then discoverNutanixClusterMonitor,
 * then manageDeletedResources, then the status lines, all writing into one shared builder.
 * CheckAuthentication stores the host, port and discovery filter in fields that discovery reads
 * later, so it must run first on the same instance. When v4 mode is on, both entry points hand the
 * work to the v4 collector.
 */
package com.calvodex.appmanager.vservers.nutanix;

import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionDBUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.calvodex.appmanager.vservers.nutanix.v4.NutanixV4MultiClusterCollector;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.server.audit.AuditUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class NutanixMultiClusterDataCollector implements CustomDCInf, DiscoveryInterface {

	/**
	 * Set by CheckAuthentication; every child row reuses this port, and the log lines read both
	 * values.
	 */
	private String hostName;
	private int port;
	/**
	 * Assigned only in callMain, so when discover runs alone the logs show the default 0.
	 */
	private long resourceId;
	/**
	 * Set to true only after a 200 reply and a regex that passes validation.
	 */
	private boolean isDiscoveryFilterEnabled = false;
	/**
	 * Output buffer, recreated at the start of each non-v4 callMain; discovery appends the child
	 * block to it before the status lines are added.
	 */
	private StringBuilder nutanixMultiClusterData;
	/**
	 * Built only when AdvancedSettings is true and DiscoveryFilterRegex is a valid string.
	 */
	private DiscoveryFilters discoveryFilter = null;
	
	@Override
	public String callMain(Properties props) {

		// Delegate to v4 mode when enabled
		if (NutanixUtil.isV4Mode(props)) {
			return new NutanixV4MultiClusterCollector().callMain(props);
		}

		Instant startTime = Instant.now();
		nutanixMultiClusterData = new StringBuilder();
		// resourceid must be present and numeric; the parse is outside any try, so a bad value
		// escapes callMain.
		resourceId = Long.parseLong(props.getProperty("resourceid"));
		
		// Besides returning the result, this call fills hostName, port and the filter fields that
		// discovery needs.
		Properties authProps = CheckAuthentication(props);
		// On failure only error lines are returned and no child block is written.
		// script_availability comes from the check: 0 for a 401 reply, 1 for a rejected regex,
		// other failing codes or an exception.
		if (SecurityUtil.isValid(authProps.getProperty("authentication")) && "failed".equalsIgnoreCase(authProps.getProperty("authentication"))) {
			String availmess = authProps.getProperty("error");
			nutanixMultiClusterData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
			nutanixMultiClusterData.append("script_message").append("=").append(availmess).append("\n");
			nutanixMultiClusterData.append("script_code").append("=").append("error").append("\n");
			nutanixMultiClusterData.append("custom_dc_error_message").append("=").append(availmess).append("\n");
			nutanixMultiClusterData.append("custom_dc_error_code").append("=").append("error").append("\n");
			nutanixMultiClusterData.append("script_health").append("=").append(1).append("\n"); // Critical
			nutanixMultiClusterData.append("script_health_message").append("=").append(availmess).append("\n");
			return nutanixMultiClusterData.toString();
		}
		
		AMLog.debug("NutanixMultiClusterDataCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: DataCollection Started.");
		
		// ClusterDCResponse is set only on a 200 reply.
		ArrayList<String> availableChildResourceName = discoverNutanixClusterMonitor(props, authProps.getProperty("ClusterDCResponse"));
		// Deleted-resource handling compares existing children against the names just discovered.
		// It is skipped when discovery could not read the response (null list).
		if (availableChildResourceName != null) {
			manageDeletedResources(props, availableChildResourceName);
		}
		
		// Response time is the round-trip time in milliseconds of the clusters request made during
		// the check.
		nutanixMultiClusterData.append("script_responsetime").append("=").append(authProps.getProperty("script_responsetime")).append("\n");
		nutanixMultiClusterData.append("script_availability").append("=").append(authProps.getProperty("script_availability")).append("\n");
		nutanixMultiClusterData.append("script_message").append("=").append(FormatUtil.getString("am.webclient.nutanix.cluster.running")).append("\n");
		
		Duration timeElapsed = Duration.between(startTime, Instant.now());
		AMLog.debug("NutanixMultiClusterDataCollector :: callMain() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: DataCollection Completed :: " + timeElapsed.toMillis() + "ms");
		
		return nutanixMultiClusterData.toString();
	}
	
	@Override
	public Properties discover(Properties config) {
		// Discovery runs the same connection and filter check that polling uses.
		return CheckAuthentication(config);
	}
	
	@Override
	public Properties CheckAuthentication(Properties props) {

		// Delegate to v4 mode when enabled
		if (NutanixUtil.isV4Mode(props)) {
			return new NutanixV4MultiClusterCollector().checkAuthentication(props);
		}

		// Failure defaults: if the try block throws at any point, these values (failed, generic
		// error message, availability 1) are what gets returned.
		String authentication = "failed", availmess = FormatUtil.getString("eum.dc.errorcode.7006");
		Integer availability = Integer.parseInt("1");
		Properties authResult = new Properties();
		
		try {
			hostName = props.getProperty("HostName");
			// A missing or non-numeric Port throws here, and the outer catch then returns the
			// failure defaults.
			port = Integer.parseInt(props.getProperty("Port"));
			
			URLDatacollectorUtil urlDC = new URLDatacollectorUtil();
			urlDC.setFormSubmissionData("G");
			urlDC.setHeaders(NutanixUtil.headerValue("Basic " + NutanixUtil.encodePassword(props.getProperty("UserName"), props.getProperty("Password"))));
			urlDC.setResponseType("J");
			Properties proxyProperty = ProxyUtil.proxyCheck(hostName);
	        
			// The retry delay is changed only during polling (resourceid present) and when the
			// global value exists. Example: a 5-minute poll gives 300 s; a configured "60" is
			// used, while "600" falls back to "30" because it is not below the interval.
			if(props.containsKey("resourceid") && DBUtil.hasGlobalConfigValue("am.nutanix.retry.delay.value") && SecurityUtil.isValid(DBUtil.getGlobalConfigValue("am.nutanix.retry.delay.value"))) {
				try {
					long pollingIntervalInSec = Long.parseLong(props.getProperty("pollintervalinmin")) * 60;
					String retryDelay = DBUtil.getGlobalConfigValue("am.nutanix.retry.delay.value");
					if(pollingIntervalInSec > Long.parseLong(retryDelay)) {
						urlDC.setRetryDelay(retryDelay);
					}else {
						urlDC.setRetryDelay("30");
					}
				}catch (Exception e) {
					// A missing or non-numeric pollintervalinmin, or a non-numeric configured
					// delay, lands here.
					AMLog.debug("NutanixMultiClusterDataCollector :: CheckAuthentication() :: Setting retry delay to 30 seconds due to exception. Error message: "+e.getMessage());
					urlDC.setRetryDelay("30");
				}
			}
	        // A proxy is used only when proxyCheck returns a non-empty set of properties.
	        Boolean isProxyRequired = SecurityUtil.isValid(proxyProperty) && !proxyProperty.isEmpty();
	        long dcStartTime = System.currentTimeMillis();
			HashMap<String, Object> apiResponse = urlDC.getData(hostName, port, true, null, null, NutanixUtil.buildUrl(2, "clusters/"), isProxyRequired, proxyProperty);
	        long dcEndTime = System.currentTimeMillis();
	        authResult.setProperty("script_responsetime", String.valueOf(dcEndTime - dcStartTime));
	        // The code arrives as a string; if it is absent, parseInt throws and the outer catch
	        // applies the failure defaults.
	        int responseCode = Integer.parseInt((String) apiResponse.get("responsecode"));
	        if (responseCode == 200) {
				authentication = "passed";
				availmess = FormatUtil.getString("am.vm.discovery.errormsg.authpassed");
				availability = Integer.parseInt("0");
	        	authResult.setProperty("ClusterDCResponse", (String) apiResponse.get("htmlresponse"));
	        	AMLog.info("NutanixMultiClusterDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: ClusterDCResponse: " + (String) apiResponse.get("htmlresponse"));

	    		boolean advancedSettings = Boolean.parseBoolean(props.getProperty("AdvancedSettings"));
				String discoveryFilterRegex = props.getProperty("DiscoveryFilterRegex");
				// The filter is checked only after a 200 reply. An invalid regex turns a working
				// connection into a failure with availability 1, so callMain reports the regex
				// error instead of collecting data.
				if (advancedSettings && SecurityUtil.isValid(discoveryFilterRegex)) {
					discoveryFilter = new DiscoveryFilters(discoveryFilterRegex, NutanixUtil.DISCOVERY_ATTRIBUTES);
					Properties prop = discoveryFilter.isValidRegexPattern();
					String status = prop.getProperty("Status");
					if ("failed".equalsIgnoreCase(status)) {
						authentication = "failed";
						availmess = prop.getProperty("ErrorMessage");
						availability = Integer.parseInt("1");
					} else {
						isDiscoveryFilterEnabled = true;
					}
				}
	        }else if (responseCode == 401) {
	            availmess = FormatUtil.getString("eum.dc.openstack.errorcode.401");
	            availability = Integer.parseInt("0");
	        } else {
	            // Other codes take the message key from the response's error field and format it
	            // with the host name.
	            availmess = FormatUtil.getString((String) apiResponse.get("error"), new String[]{hostName});
	        }
	        
	        if("passed".equalsIgnoreCase(authentication)) {
	        	AMLog.debug("NutanixMultiClusterDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Connection Established.");
	        }else {
	        	AMLog.debug("NutanixMultiClusterDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Unable to connect to Perform Data Collection. Error Message: " + availmess);
	        }
		}catch (Exception e) {
			AMLog.debug("NutanixMultiClusterDataCollector :: CheckAuthentication() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception while performing Check Authentication. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		// These three properties are written on every path, including after an exception.
		authResult.setProperty("authentication", authentication);
		authResult.setProperty("error", availmess);
		authResult.setProperty("script_availability", String.valueOf(availability));
		return authResult;
	}
	
	/**
	 * Writes the child block: a header row naming the columns, then one row per accepted cluster.
	 * Returns the resource names it emitted, or null when the response is invalid or its top level
	 * cannot be parsed.
	 */
	private ArrayList<String> discoverNutanixClusterMonitor(final Properties props, final String clusterDCResponse) {
		ArrayList<String> availableChildResourceName = new ArrayList<>();
		// Tells a fully read entity list, even an empty one, apart from a failed parse, so
		// callMain skips deleted-resource handling instead of treating every child as gone.
		boolean parsed = false;
		nutanixMultiClusterData.append("<--childresource Nutanix starts-->\n");
		try {
			nutanixMultiClusterData.append("Resource Name").append("|");
			nutanixMultiClusterData.append("Display Name").append("|");
			nutanixMultiClusterData.append("@Argument-HostName").append("|");
			nutanixMultiClusterData.append("@Argument-Port").append("|");
			nutanixMultiClusterData.append("@Argument-CredentialDetails").append("|");
			nutanixMultiClusterData.append("@Argument-cmValue").append("|");
			nutanixMultiClusterData.append("@Argument-UserName").append("|");
			nutanixMultiClusterData.append("@Argument-Password").append("|");
			nutanixMultiClusterData.append("@Argument-AddVMS").append("|");
			nutanixMultiClusterData.append("@Argument-allowEdit").append("\n");
			
			// An empty response yields an empty child block and no name list.
			if (!SecurityUtil.isValid(clusterDCResponse)) {
				AMLog.debug("NutanixMultiClusterDataCollector :: discoverNutanixClusterMonitor() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Invalid ClusterDCResponse.");
				return null;
			}
			JSONObject jo = new JSONObject(clusterDCResponse);
			// A missing "entities" array throws into the outer catch and the method returns null.
			JSONArray ja = jo.getJSONArray("entities");
			for (int i = 0; i < ja.length(); i++) {
				// Per-entity try: a malformed entity is logged and skipped, and the remaining
				// entities are still emitted.
				try {
					StringBuilder clusterDetails = new StringBuilder();
					JSONObject entities = ja.getJSONObject(i);
					String clusterName = entities.getString("name");
					// The filter is tested only against the cluster name, under the
					// NUTANIX_CLUSTERNAME attribute.
					if (isDiscoveryFilterEnabled) {
						HashMap<String, String> attributeValues = new HashMap<String, String>();
						attributeValues.put("NUTANIX_CLUSTERNAME", clusterName);
						if (!discoveryFilter.doesDiscoveryPatternMatches("NUTANIX", attributeValues)) {
							AMLog.debug("NutanixMultiClusterDataCollector :: discoverNutanixCLusterMonitor() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Skipping the Cluster: " + clusterName + " as it doesn't match the Discovery Filter criteria.");
							continue;
						}
					}
					// A cluster without an external IP address gets no row and is not added to the
					// name list.
					if(entities.has("cluster_external_ipaddress")) {
						// The external IP serves as both resource name and HostName argument.
						// Fields are separated by tab and pipe in header order: name, display
						// name, host, port, "nocm", -1, user name, password, AddVMS, then
						// allowEdit true.
						String resourceName = entities.getString("cluster_external_ipaddress");
						clusterDetails.append(resourceName).append("\t|");
						clusterDetails.append(clusterName).append("\t|");
						clusterDetails.append(resourceName).append("\t|");
						clusterDetails.append(port).append("\t|");
						clusterDetails.append("nocm").append("\t|").append("-1").append("\t|");
						clusterDetails.append(props.getProperty("UserName")).append("\t|");
						clusterDetails.append(props.getProperty("Password")).append("\t|");
						clusterDetails.append(props.getProperty("AddVMS")).append("\t|");
						clusterDetails.append("true").append("\n");
						nutanixMultiClusterData.append(clusterDetails);
						availableChildResourceName.add(resourceName);
					}
				} catch (Exception ex) {
					AMLog.debug("NutanixDataCollector :: discoverNutanixCLusterMonitor() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception in parsing specific Host Details :: Row Number: " + i + " :: ErrorMessage: " + ex.getMessage());
					ex.printStackTrace();
				}
			}
			// Reached even when every entity was filtered out or failed on its own, so an empty
			// list can be returned.
			parsed = true;
		} catch (Exception e) {
			AMLog.debug("NutanixMultiClusterDataCollector :: discoverNutanixCLusterMonitor() :: ResourceID: " + resourceId + " :: HostName: " + hostName + " :: Exception occurred while in appending Cluster Details. Error Message: " + e.getMessage());
			e.printStackTrace();
		}
		nutanixMultiClusterData.append("<--childresource Nutanix ends-->\n");
		return parsed ? availableChildResourceName : null;
	}
	
	/**
	 * Acts only when AdvancedSettings is true and DeletedResourceAction is Unmanage or Delete, in
	 * any case. Otherwise it does nothing.
	 */
	private void manageDeletedResources(final Properties props, final ArrayList<String> availableChildResourceName) {
		try {
			boolean advancedSettings = Boolean.parseBoolean(props.getProperty("AdvancedSettings"));
			String deletedResourceAction = props.getProperty("DeletedResourceAction");
			if ( advancedSettings && ("Unmanage".equalsIgnoreCase(deletedResourceAction) || "Delete".equalsIgnoreCase(deletedResourceAction))) {
				
				// Display names of the parent and of the removed children become the arguments of
				// the audit message.
				String monitorDetails  = DBQueryUtil.getDisplayNameFromIds(String.valueOf(resourceId));
				// Finds the existing Nutanix children of this resource whose names are not in the
				// discovered list.
				ArrayList<String> deletedResourceIdList = NutanixUtil.getDeletedChildResourceIds(resourceId, "Nutanix", availableChildResourceName);
				String deletedMonitorDetails = DBQueryUtil.getDisplayNameFromIds(String.join(", ", deletedResourceIdList));
				
				if (deletedResourceIdList != null && !deletedResourceIdList.isEmpty()) {
					String[] deletedResources = deletedResourceIdList.toArray(new String[0]);
					// Unmanage stops monitoring the children and records audit entry 140; Delete
					// removes them and records audit entry 139.
					if ("Unmanage".equalsIgnoreCase(deletedResourceAction)) {
							DataCollectionControllerUtil.updateUnManageMonitors(
									deletedResources, 
									null
							);
							AMLog.debug("NutanixMultiClusterDataCollector :: manageDeletedResources() :: ResourceID : " + resourceId + " :: Unmanaged the following resources : " + Arrays.toString(deletedResources));
							new AuditUtil().addChangestoAudit(
									140, 
									resourceId, 
									"am.webclient.nutanix.audit.onUnmanaged", 
									new String[]{ monitorDetails , deletedMonitorDetails },  
									System.currentTimeMillis()
							);
					} else {
						DataCollectionDBUtil.deleteMonitor(
								deletedResources,
								new Properties(),
								"Nutanix"
						);
						AMLog.debug("NutanixMultiClusterDataCollector :: manageDeletedResources() :: ResourceID : " + resourceId + " :: Deleted the following resources : " + Arrays.toString(deletedResources));
						new AuditUtil().addChangestoAudit(
								139, 
								resourceId,
								"am.webclient.nutanix.audit.onDeletion", 
								new String[]{ monitorDetails , deletedMonitorDetails },  
								System.currentTimeMillis()
						); 
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are logged and swallowed, so a failed cleanup does not change the data
			// that callMain returns.
			AMLog.debug("NutanixMultiClusterDataCollector :: manageDeletedResources() :: ResourceID : " + resourceId + " :: Exception while performing Delete / UnMange the deleted resource. Error Message : " + e.getMessage());
			e.printStackTrace();
		}
	}
}
