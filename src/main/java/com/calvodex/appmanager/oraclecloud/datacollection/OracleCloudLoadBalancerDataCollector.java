/*
 * Collects one poll of monitor data for an Oracle Cloud Infrastructure load balancer and returns
 * it as newline-separated key=value text. callMain checks authentication, builds the region's API
 * and telemetry hosts with their proxy settings, signs requests and fetches the load balancer.
 * Only when the load balancer is ACTIVE does it go on to fetch health, build the backend-set and
 * listener tables and pass them with tag substitutions to OCIFrameworkUtil.getData. Health parsing
 * fills the shared backendSetHealth map that the backend-set rows read, and the table builders
 * fill backendSetNames and listenerNames that the tag map reads, so these calls must run in that
 * order. Every path ends with script_availability: 0 for an ACTIVE load balancer or for a
 * terminated one set to Stop, otherwise 1.
 */
package com.calvodex.appmanager.oraclecloud.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.calvodex.appmanager.oraclecloud.beans.LoadBalancer;
import com.calvodex.appmanager.oraclecloud.beans.LoadBalancerHealth;
import com.calvodex.appmanager.oraclecloud.beans.RequestInfo;
import com.calvodex.appmanager.oraclecloud.utils.OCIFrameworkUtil;
import com.calvodex.appmanager.oraclecloud.utils.OracleCloudUtil;
import com.calvodex.appmanager.oraclecloud.utils.RequestSigner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;

/**
 * Data collection code for Oracle Cloud - Load Balancer resource type
 */
public class OracleCloudLoadBalancerDataCollector implements
		CustomDCInf {

	/**
	 * Shared singleton that builds signers and request descriptors, sends API calls and parses
	 * dates for every method here.
	 */
	private OracleCloudUtil cloudUtil = OracleCloudUtil.getInstance();

	/**
	 * Used only in log messages. It is set from the "resourceid" property once authentication
	 * passes, so an exception thrown before that point logs the value from an earlier poll, or 0.
	 */
	private long resourceId;
	
	/**
	 * Comma-joined backend set names that replace the ##backendSetNames## tag. It starts empty and
	 * is overwritten only when the load balancer has at least one backend set.
	 */
	private String backendSetNames = "";
	/**
	 * Comma-joined listener names that replace the ##listenerNames## tag. Like backendSetNames, it
	 * is overwritten only when at least one listener exists.
	 */
	private String listenerNames = "";
	
	/**
	 * Maps a backend set name to "Warning", "Critical" or "Unknown". It is cleared and refilled
	 * from the health response on each poll.
	 */
	private HashMap<String, String> backendSetHealth = new HashMap<String, String>();

	/**
	 * Delegates to OracleCloudUtil. callMain reads the "authentication" property of the result,
	 * where "passed" allows collection, and otherwise reports its "error" property.
	 */
	public Properties CheckAuthentication(Properties properties) {
		
		return OracleCloudUtil.getInstance().CheckAuthentication(properties);
	}

	/**
	 * Builds the whole poll result. Each failure branch appends one custom_dc_error_message line
	 * instead of throwing, and the catch block turns any exception into a connection-failed
	 * message, so the caller always gets a string that ends with script_availability.
	 */
	public String callMain(Properties properties) {

		// Starts as unavailable (1); only the ACTIVE branch and the terminated-with-Stop branch
		// set it to 0.
		int availability = 1;
		String status = null;
		StringBuilder monitorData = new StringBuilder();

		Properties authProperties = this.CheckAuthentication(properties);

		try {
			if ("passed".equals(authProperties.getProperty("authentication"))) {

				// Throws NumberFormatException if "resourceid" is missing or not numeric; the
				// outer catch reports that as a connection failure.
				this.resourceId = Long.parseLong(properties.getProperty("resourceid"));

				String region = properties.getProperty("Region");
				String loadBalancerOCID = properties.getProperty("OracleCloudLoadBalancerOCID");
				String compartmentName = properties.getProperty("CompartmentName");
				
				// All three values are required; an empty or missing one skips every API call and
				// reports invalid entries.
				if (!StringUtils.isEmpty(loadBalancerOCID) && !StringUtils.isEmpty(region) && !StringUtils.isEmpty(compartmentName)) {

					// Region endpoints follow a fixed pattern, so region "us-ashburn-1" gives
					// "iaas.us-ashburn-1.oraclecloud.com" here and
					// "telemetry.us-ashburn-1.oraclecloud.com" below.
					String loadBalancerHost = "iaas.".concat(region).concat(".oraclecloud.com");

					String telemetryHost = "telemetry.".concat(region).concat(".oraclecloud.com");

					// The proxy settings are keyed by host, so each request can look up the
					// settings for the host it targets.
					HashMap<String, Properties> proxyChecks = new HashMap<String, Properties>();
					proxyChecks.put(loadBalancerHost, com.adventnet.appmanager.util.ProxyUtil.proxyCheck(loadBalancerHost));
					proxyChecks.put(telemetryHost, com.adventnet.appmanager.util.ProxyUtil.proxyCheck(telemetryHost));
					
					monitorData.append("CompartmentName").append("=").append(compartmentName).append("\n");
					monitorData.append("Region").append("=").append(region).append("\n");

					RequestSigner signer = cloudUtil.getRequestSigner(properties);
					
					// A null signer means the request could not be signed; the reason is read from
					// the "error" property.
					if (signer != null) {
						
						/*
						 * <------------------ Getting LB information --------->
						 */

						LoadBalancer loadBalancer = getLoadBalancerInformation(properties, signer, loadBalancerHost, proxyChecks, loadBalancerOCID);
						
						// A null load balancer means the lookup failed. The else branch reads the
						// reason from the "error" and "oracle_cloud_error_message" properties.
						if (loadBalancer != null) {
							
							status = loadBalancer.getLifecycleState();
							if ("ACTIVE".equals(status)) {

								availability = 0;
								// ACTIVE is reported as RUNNING. Any other lifecycle state skips
								// health and metrics and is named in the error message.
								status = "RUNNING";

								monitorData.append(setLoadBalancerDetailsInCONFFormat(loadBalancer));
								
								/*
								 * <------------------ Getting Monitor Data --------->
								 */

								HashMap<String, String> replaceTagValues = new HashMap<String, String>();
								// These tags are replaced by OCIFrameworkUtil.getData, presumably
								// in request templates defined for OracleCloudLoadBalancer.xml.
								// The compartment OCID comes from the load balancer response, not
								// from the configured compartment name.
								replaceTagValues.put("##OracleCloudLoadBalancerOCID##", loadBalancerOCID);
								replaceTagValues.put("##compartmentOCID##", loadBalancer.getCompartmentId());

								HashMap<String, String> keys = new HashMap<String, String>();
								keys.put("MonitorType", "OracleCloudLoadBalancer");
								keys.put("FILENAME", "OracleCloudLoadBalancer.xml");
								keys.put("pollinterval", properties.getProperty("pollintervalinmin"));

								// Publishes the RUNNING status through properties for the calls
								// that receive properties after this line.
								properties.setProperty("status", status);
								
								// Must run before getBackendSetsInformation, because the health
								// parsing below refills backendSetHealth, which the backend set
								// rows read.
								LoadBalancerHealth loadBalancerHealth = getLoadBalancerHealthInformation(properties, signer, loadBalancerHost, proxyChecks, loadBalancerOCID);
								monitorData.append(setLoadBalancerHealthDetailsInCONFFormat(loadBalancerHealth));
								
								HashMap<String, HashMap<String, Object>> configurationTabularData = new HashMap<String,HashMap<String, Object>>();
								configurationTabularData.put("BackendSets", getBackendSetsInformation(loadBalancer));
								configurationTabularData.put("Listeners", getListenersInformation(loadBalancer));
								
								HashMap<String, Object> configMap = new HashMap<String,Object>();
								configMap.put("configurationTabularData", configurationTabularData);
								
								/*
								 * Should be above the getData
								 */
								replaceTagValues.put("##backendSetNames##", backendSetNames);
								// Both name fields were just set by getBackendSetsInformation and
								// getListenersInformation. If the load balancer had none of
								// either, the field keeps its earlier value, which is empty on the
								// first poll.
								replaceTagValues.put("##listenerNames##", listenerNames);
								
								monitorData.append(OCIFrameworkUtil.getInstance().getData(properties, replaceTagValues, loadBalancerHost, proxyChecks, signer, telemetryHost, keys, configMap));


								// getData, or one of the earlier API calls, leaves a failure
								// reason in the "error" property. The lines already gathered are
								// still reported, and the error is added beside them.
								if (properties.getProperty("error") != null) {
									monitorData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.oraclecloud.perf.dataCollection.failed", new String[] { properties.getProperty("error") })).append("\n");
								}

							} else {
								
								// Load balancer is not active: report its lifecycle state in the error message
								monitorData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.oraclecloud.loadbalancer.state.down.dcmsg",new String[] { status })).append("\n");
								
							}
							
						} else {
							
							String errorMessage = properties.getProperty("error");
							
							// "NotFound" marks a load balancer that no longer exists, and the
							// message is replaced by a terminated-resource text. With
							// ActionOnTerminatedResources set to "Stop", the monitor is marked
							// available with an information code and script_health 5, which keeps
							// it out of the down state.
							if ("NotFound".equals(properties.getProperty("oracle_cloud_error_message"))) {
								
								errorMessage = FormatUtil.getString("am.webclient.oraclecloud.customdc.terminated.loadbalancer");
								String actionOnTerminatedResources = properties.getProperty("ActionOnTerminatedResources");
								if ("Stop".equals(actionOnTerminatedResources)) {
									availability = 0;
									monitorData.append("custom_dc_error_code").append("=").append("information").append("\n");
									monitorData.append("script_health").append("=").append(5).append("\n");
									monitorData.append("script_health_message").append("=").append(FormatUtil.getString("am.webclient.oci.stop.alerts.enabled")).append("\n");
								}
								
							}
								
							// For failures other than NotFound this is the raw "error" property,
							// which may be null and would then be written as the text "null".
							monitorData.append("custom_dc_error_message").append("=").append(errorMessage).append("\n");

						}					
						
					} else {						
						// The signing failure reason from "error" fills the placeholder in the
						// localized message.
						monitorData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.oraclecloud.compute.request.notsigned", new String[] { properties.getProperty("error") })).append("\n");
						
					}
					

				} else {
					monitorData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.webclient.oci.invalid.entries")).append("\n");
				}
			} else {

				// Authentication failure text is passed through unchanged.
				monitorData.append("custom_dc_error_message").append("=").append(authProperties.getProperty("error")).append("\n");
			}

		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::LoadBalancer["+ resourceId +"]::callMain()::Error in data collection::Error - "+ e.getMessage());

			// Resets availability in case the exception came after it was set to 0 in the ACTIVE
			// branch.
			availability = 1;
			e.printStackTrace();
			monitorData.append("custom_dc_error_message").append("=").append(FormatUtil.getString("am.oraclecloud.connection.failed.msg", new String[] { (e.getMessage()) })).append("\n");
		}

		// Appended on every path, including after an exception, so the result always ends with the
		// availability line.
		monitorData.append("script_availability").append("=").append(availability).append("\n");

		return monitorData.toString();
	}
	
	/**
	 * Issues a signed "G" request to the load balancer endpoint and casts the parsed response to
	 * LoadBalancer. For OCID "abc" the path becomes "/20170115/loadBalancers/abc". The method
	 * returns null when getAPIResponse does, which callMain treats as a failed lookup.
	 */
	private LoadBalancer getLoadBalancerInformation(Properties properties, RequestSigner signer, String loadBalancerHost, HashMap<String, Properties> proxyChecks, String loadBalancerOCID) {
		
		String urlPath = "/20170115/loadBalancers/##OracleCloudLoadBalancerOCID##";
		urlPath = urlPath.replace("##OracleCloudLoadBalancerOCID##", loadBalancerOCID);
		
		RequestInfo requestInfo = cloudUtil.getRequestInfo(LoadBalancer.class.getName(), loadBalancerHost, proxyChecks, null, "G", signer, urlPath);
		LoadBalancer loadBalancer = (LoadBalancer) cloudUtil.getAPIResponse(properties, requestInfo, false, false);
		
		return loadBalancer;
	}
	
	/**
	 * Same request pattern as getLoadBalancerInformation, with "/health" added to the path, and
	 * the response is parsed as LoadBalancerHealth. A null result is passed on unchanged to
	 * setLoadBalancerHealthDetailsInCONFFormat.
	 */
	private LoadBalancerHealth getLoadBalancerHealthInformation(Properties properties, RequestSigner signer, String loadBalancerHost, HashMap<String, Properties> proxyChecks, String loadBalancerOCID) {
		
		String urlPath = "/20170115/loadBalancers/##OracleCloudLoadBalancerOCID##/health";
		urlPath = urlPath.replace("##OracleCloudLoadBalancerOCID##", loadBalancerOCID);
		
		RequestInfo requestInfo = cloudUtil.getRequestInfo(LoadBalancerHealth.class.getName(), loadBalancerHost, proxyChecks, null, "G", signer, urlPath);
		LoadBalancerHealth loadBalancerHealth = (LoadBalancerHealth) cloudUtil.getAPIResponse(properties, requestInfo, false, false);
		
		return loadBalancerHealth;
	}
	
	/**
	 * Formats the static load balancer attributes as key=value lines. An exception stops
	 * formatting at the failing field but keeps the lines already appended, so a partial block can
	 * be returned.
	 */
	private String setLoadBalancerDetailsInCONFFormat(LoadBalancer loadBalancer) {
		
		StringBuilder loadBalancerData = new StringBuilder();
		try {
			
			loadBalancerData.append("CompartmentId").append("=").append(loadBalancer.getCompartmentId()).append("\n");
			loadBalancerData.append("LifecycleState").append("=").append(loadBalancer.getLifecycleState()).append("\n");

			loadBalancerData.append("TimeCreated").append("=").append(cloudUtil.parseDate(loadBalancer.getTimeCreated())).append("\n");
			loadBalancerData.append("ShapeName").append("=").append(loadBalancer.getShapeName()).append("\n");

			loadBalancerData.append("VisibilityType").append("=").append(loadBalancer.isPrivate() ? FormatUtil.getString("am.webclient.oraclecloud.loadbalancer.private") : FormatUtil.getString("am.webclient.oraclecloud.loadbalancer.public")).append("\n");
			loadBalancerData.append("DeleteProtectionStatus").append("=").append(loadBalancer.isDeleteProtectionEnabled() ? FormatUtil.getString("Enabled") : FormatUtil.getString("Disabled")).append("\n");
			
			// Only the first IP address of the load balancer is reported
			LoadBalancer.IpAddress ipAddress = loadBalancer.getIpAddresses().get(0);
			
			// Guards only against a null first element. A null or empty address list throws before
			// this check, is caught below, and the IpAddress line is then omitted.
			if (ipAddress != null) {
				loadBalancerData.append("IpAddress").append("=").append(ipAddress.getIpAddress()).append(" (").append(ipAddress.isPublic() ? FormatUtil.getString("am.webclient.oraclecloud.loadbalancer.public") : FormatUtil.getString("am.webclient.oraclecloud.loadbalancer.private")).append(")").append("\n");	
			}
			
		} catch (Exception e) {
			
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::LoadBalancer["+ resourceId +"]::setLoadBalancerDetailsInCONFFormat()::Error setting LB details in CONF format::Error - "+ e.getMessage());
			e.printStackTrace();
		}
		
		return loadBalancerData.toString();
	}
	
	/**
	 * Clears and refills backendSetHealth, then formats the overall status, the backend set count
	 * and the percentage in each bad state. If loadBalancerHealth is null, the exception is thrown
	 * just after the clear, so the result is an empty string and every backend set row later shows
	 * Healthy.
	 */
	private String setLoadBalancerHealthDetailsInCONFFormat(LoadBalancerHealth loadBalancerHealth) {
		
		StringBuilder loadBalancerHealthData = new StringBuilder();
		try {
			this.backendSetHealth.clear();
			
			loadBalancerHealthData.append("HealthStatus").append("=").append(loadBalancerHealth.getStatus()).append("\n");
			
			int totalBackendSetCount = loadBalancerHealth.getTotalBackendSetCount();
			loadBalancerHealthData.append("TotalBackendSets").append("=").append(totalBackendSetCount).append("\n");
			
			// A missing name list counts as zero, and the loops below are skipped for it.
			int waringBackendSetCount = loadBalancerHealth.getWarningStateBackendSetNames() != null ? loadBalancerHealth.getWarningStateBackendSetNames().size() : 0;
			int criticalBackendSetCount = loadBalancerHealth.getCriticalStateBackendSetNames() != null ? loadBalancerHealth.getCriticalStateBackendSetNames().size() : 0;			
			int unknownBackendSetCount = loadBalancerHealth.getUnknownStateBackendSetNames() != null ? loadBalancerHealth.getUnknownStateBackendSetNames().size() : 0;
			
			double warningBackendSetPercent = CloudUtility.calculateUsagePercentage(waringBackendSetCount, totalBackendSetCount);
			double criticalBackendSetPercent = CloudUtility.calculateUsagePercentage(criticalBackendSetCount, totalBackendSetCount);
			double unknownBackendSetPercent = CloudUtility.calculateUsagePercentage(unknownBackendSetCount, totalBackendSetCount);
			
			// A result of -1 from calculateUsagePercentage is reported as "N.D" instead of a
			// number.
			loadBalancerHealthData.append("WarningBackendSetPercent").append("=").append(warningBackendSetPercent != -1 ? warningBackendSetPercent : "N.D").append("\n");
			loadBalancerHealthData.append("CriticalBackendSetPercent").append("=").append(criticalBackendSetPercent != -1 ? criticalBackendSetPercent : "N.D").append("\n");
			loadBalancerHealthData.append("UnknownBackendSetPercent").append("=").append(unknownBackendSetPercent != -1 ? unknownBackendSetPercent : "N.D").append("\n");
			
			// The loops run in the order Warning, Critical, Unknown, so a set listed in more than
			// one state keeps the last one; a set in both the warning and unknown lists ends as
			// "Unknown".
			if (waringBackendSetCount > 0) {
				for (String backendSetName : loadBalancerHealth.getWarningStateBackendSetNames()) {
					this.backendSetHealth.put(backendSetName, "Warning");
				}
			}
			
			if (criticalBackendSetCount > 0) {
				for (String backendSetName : loadBalancerHealth.getCriticalStateBackendSetNames()) {
					this.backendSetHealth.put(backendSetName, "Critical");
				}
			}
			
			if (unknownBackendSetCount > 0) {
				for (String backendSetName : loadBalancerHealth.getUnknownStateBackendSetNames()) {
					this.backendSetHealth.put(backendSetName, "Unknown");
				}
			}
			
		} catch (Exception e) {
			
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::LoadBalancer["+ resourceId +"]::setLoadBalancerHealthDetailsInCONFFormat()::Error setting LB health in CONF format::Error - "+ e.getMessage());
			e.printStackTrace();
		}
		
		return loadBalancerHealthData.toString();
	}
	
	/**
	 * Builds the BackendSets table as headers plus one row per backend set, keyed by set name, and
	 * records the set names in backendSetNames. On an exception the rows built so far are kept,
	 * but backendSetNames is not updated.
	 */
	private HashMap<String, Object> getBackendSetsInformation(LoadBalancer loadBalancer) {
		
		HashMap<String, Object> backendSets = new HashMap<String, Object>();
		
		ArrayList<String> headers = new ArrayList<String>();
		headers.add("BackendSetName");
		headers.add("BackendSetPolicy");
		headers.add("BackendMaxConnections");
		headers.add("BackendSetHealth");
		headers.add("DrainCount");
		headers.add("DrainPercent");
		
		HashMap<String, HashMap<String, String>> records =  new HashMap<String, HashMap<String,String>>();
		
		try {

			Map<String, LoadBalancer.BackendSet> backendSetsArray = loadBalancer.getBackendSets();
			
			if (backendSetsArray != null && !backendSetsArray.isEmpty()) {
				
				StringJoiner backendSetNames = new StringJoiner(",");
				
				for (Map.Entry<String, LoadBalancer.BackendSet> entry : backendSetsArray.entrySet()) {
					
					LoadBalancer.BackendSet backendSet = entry.getValue();
					
					backendSetNames.add(backendSet.getName());
					
					HashMap<String, String> backendSetData = new HashMap<String, String>();
					backendSetData.put("BackendSetName", backendSet.getName());
					backendSetData.put("BackendSetPolicy", backendSet.getPolicy());
					backendSetData.put("BackendMaxConnections", String.valueOf(backendSet.getBackendMaxConnections()));
					// Sets missing from the health map are reported as "Healthy", so this depends
					// on the health parsing having run first in the same poll.
					backendSetData.put("BackendSetHealth", this.backendSetHealth.getOrDefault(backendSet.getName(), "Healthy"));
					
					List<LoadBalancer.Backend> backends = backendSet.getBackends();
					if (backends != null && !backends.isEmpty()) {
						
						int totalBackends = backends.size();
						int drainCount = 0;
						
						for (LoadBalancer.Backend backend : backends) {
							if (backend.isDrain()) {
								drainCount++;
							}
						}
						backendSetData.put("DrainCount", String.valueOf(drainCount));
						// Drain percentage over all backends in the set, so 1 draining backend out
						// of 4 gives calculateUsagePercentage(1, 4). A result of -1 is stored as
						// "N.D".
						double drainPercent = CloudUtility.calculateUsagePercentage(drainCount, totalBackends);
						backendSetData.put("DrainPercent", String.valueOf(drainPercent != -1 ? drainPercent : "N.D"));
					} else {
						// A set with no backends has no drain figures, so both cells are "N.D".
						backendSetData.put("DrainCount", "N.D");
						backendSetData.put("DrainPercent","N.D");
					}
					
					records.put(backendSet.getName(), backendSetData);
				}
				
				this.backendSetNames=backendSetNames.toString();
			}

		} catch (Exception e) {
			
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::LoadBalancer["+ resourceId +"]::getBackendSetsInformation()::Error getting backend sets::Error - "+ e.getMessage());
			e.printStackTrace();
		}
		
		backendSets.put("headers", headers);
		backendSets.put("records", records);
		// Each table map carries the headers list, the records map and this flag, which callMain
		// passes to getData under configurationTabularData.
		backendSets.put("TOCONCAT", "YES");
		return backendSets;
	}
	
	/**
	 * Builds the Listeners table in the same shape as the backend set table, with one row per
	 * listener keyed by its name, and records the listener names in listenerNames.
	 */
	private HashMap<String, Object> getListenersInformation(LoadBalancer loadBalancer) {
		
		HashMap<String, Object> listeners = new HashMap<String, Object>();
		
		ArrayList<String> headers = new ArrayList<String>();
		headers.add("ListenerName");
		headers.add("DefaultBackendSetName");
		headers.add("ListenerProtocol");
		headers.add("UseSSL");
		headers.add("ListenerPort");
		
		HashMap<String, HashMap<String, String>> records =  new HashMap<String, HashMap<String,String>>();
		
		try {

			Map<String, LoadBalancer.Listener> listenersArray = loadBalancer.getListeners();
			
			if (listenersArray != null && !listenersArray.isEmpty()) {
					
				StringJoiner listenerNames = new StringJoiner(",");
				
				for (Map.Entry<String, LoadBalancer.Listener> entry : listenersArray.entrySet()) {
					
					LoadBalancer.Listener listener = entry.getValue();
					
					listenerNames.add(listener.getName());
					
					HashMap<String, String> listenerData = new HashMap<String, String>();
					listenerData.put("ListenerName", listener.getName());
					listenerData.put("DefaultBackendSetName", listener.getDefaultBackendSetName());
					listenerData.put("ListenerProtocol", listener.getProtocol());
					
					LoadBalancer.SslConfiguration sslConfiguration = listener.getSslConfiguration();
					// Any SSL configuration object, whatever its content, marks the listener as
					// using SSL.
					if (sslConfiguration != null) {
						listenerData.put("UseSSL", "Yes"); 
					} else {
						listenerData.put("UseSSL", "No");
					}
					
					listenerData.put("ListenerPort", String.valueOf(listener.getPort()));
				
					records.put(listener.getName(), listenerData);
				}
				
				this.listenerNames=listenerNames.toString();
			}

		} catch (Exception e) {
			
			AMLog.logCloudMonitorDebug("OracleCloudInfrastructureMonitor::LoadBalancer["+ resourceId +"]::getListenersInformation()::Error getting listeners::Error - "+ e.getMessage());
			e.printStackTrace();
		}
		
		listeners.put("headers", headers);
		listeners.put("records", records);
		listeners.put("TOCONCAT", "YES");
		return listeners;
	}
}
