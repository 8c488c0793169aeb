/*
 * Finds the monitors a Prometheus server can offer for each selected monitor type.
 * discoverMonitors first calls discoverTargets, which reads the server's active targets and maps
 * each job to a scrape URL, moving a local host onto the integration's host. Then, for each type,
 * it runs that type's discovery PromQL query, plus service and namespace queries for Kubernetes
 * and OpenShift. parseDiscoveryResult turns the result rows whose job has a scrape URL into
 * PrometheusMonitor objects. Types whose parse gives null are left out of the returned map, and an
 * exception for any type ends the whole run with a PrometheusException.
 */
package com.me.apm.core.prometheus.discovery;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.me.apm.core.prometheus.PromUtils;
import com.me.apm.core.prometheus.PrometheusErrorCode;
import com.me.apm.core.prometheus.PrometheusException;
import com.me.apm.core.prometheus.PrometheusMetricUtil;
import com.me.apm.core.prometheus.datacollection.PrometheusMonitorDC;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URIBuilder;

public class PrometheusDiscoveryExecutor {

	public static Map<String, List<PrometheusMonitor>> discoverMonitors(Prometheus prometheus) {
		
		List<PrometheusMonitor> monitors = null;
		PrometheusMonitorDC dcExecutor = null;
		HashMap<String, PrometheusQueryResult> dcResult = null;
		Map<String, List<PrometheusMonitor>> motypeVsMonitors = new HashMap<>();
		// Fetched once and shared by every type. If it is empty, parseDiscoveryResult returns null
		// for each type, so every type lands in errMonitorTypesList and the map comes back empty.
		Map<String, String> jobVsScrapeUrl=discoverTargets(prometheus);
		List<String> errMonitorTypesList = new ArrayList<>();
		
		dcExecutor = prometheus.getDCExecutorInstance();
		String apmFilter = prometheus.getCustomLabel();

		String getdefaultService = DBUtil.getGlobalConfigValue("am.prometheus.kubernetes.service.discovery");
		// The configured value is used only if SecurityUtil accepts it; otherwise the regex falls
		// back to the kubelet and kubernetes services.
		getdefaultService = SecurityUtil.isValid(getdefaultService) ? getdefaultService : "kubelet|kubernetes";
		StringBuffer serviceQuery = new StringBuffer();
		// With the fallback this builds sum by (job, instance, endpoint, service)
		// (kube_service_info{service=~'kubelet|kubernetes'}): one row per job that exposes a
		// matching service.
		serviceQuery.append("sum by (job, instance, endpoint, service) (kube_service_info{service=~'")
				.append(getdefaultService).append("'})");
		// Counts openshift-* namespaces per instance. isValidContainerMonitor uses whether this is
		// empty to tell an OpenShift cluster from a plain Kubernetes one.
		String namespaceQuery="count(kube_namespace_created{namespace=~'openshift-.*'}) by (instance)";


		for(String monitortype : prometheus.getSelectedTypes()) {
			try {

				Map<String, String> queries = new HashMap<>();
				String discoveryQuery = PromUtils.getDiscoveryPromQLQuery(monitortype);
				// The literal apm_filter in the stored query becomes the integration's custom
				// label name. The Tomcat-server query then groups by job, instance, endpoint and
				// that label, so parseDiscoveryResult can read the label back.
				discoveryQuery = discoveryQuery.replace("apm_filter", apmFilter);
				queries.put("DISCOVERY", discoveryQuery);

				// for Kubernetes or OpenShift, add service and namespace discovery as well

				if (("Kubernetes".equalsIgnoreCase(monitortype)) || (("OpenShift").equalsIgnoreCase(monitortype))) {
					queries.put("SERVICEDISCOVERY", serviceQuery.toString());
					queries.put("NAMESPACEDISCOVERY",namespaceQuery);
				}

				// Results come back under the same keys as the queries; the two container keys
				// exist only for Kubernetes and OpenShift, and are null otherwise.
				dcResult = dcExecutor.getData(queries); // dcResult contains query-result mapping
				monitors=parseDiscoveryResult(prometheus.getPrometheusId(), monitortype, dcResult.get("DISCOVERY"), 
						dcResult.getOrDefault("SERVICEDISCOVERY",null), dcResult.getOrDefault("NAMESPACEDISCOVERY",null), jobVsScrapeUrl, apmFilter);
				// Null means a non-200 response, no known targets, or no JSON body. An empty list
				// means the query worked but found nothing, and it is still stored under the type.
				if(monitors == null) {
					errMonitorTypesList.add(monitortype);
					continue;
				}
				motypeVsMonitors.put(monitortype, monitors);
			} catch (Exception e) {
				e.printStackTrace();
				// One failing type stops the loop, so results already gathered for earlier types
				// are dropped along with it.
				throw new PrometheusException(PrometheusErrorCode.PROMETHEUS_DISCOVERY_ERROR
						.setInfo("methodName", "PrometheusDiscoveryExecutor::discoverMonitors")
						.setInfo("PrometheusId", prometheus.getPrometheusId()), e);
			}
		}
		// Logged on every run, even when the list is empty.
		AMLog.debug("[Prometheus] Discovery not happened properly for types : "+errMonitorTypesList);

		return motypeVsMonitors;
	}

	/**
	 * Returns null when the query or target list gives nothing to match against, an empty list
	 * when the result has no rows, and otherwise one monitor per accepted row. An exception after
	 * the list is created returns whatever was built so far.
	 */
	private static List<PrometheusMonitor> parseDiscoveryResult(long prometheusId, String monitorType, PrometheusQueryResult queryResult, PrometheusQueryResult serviceQueryResult, PrometheusQueryResult namespaceQueryResult, Map<String, String> scrapeUrls, String apmFilter) {
		
		List<PrometheusMonitor> discoveredMonitors = null;

		int responseCode = queryResult.getResponseCode();
		if(responseCode != 200 || scrapeUrls.size() == 0)
			return null;
		
		try {

			JsonObject metricObject = queryResult.getJsonResponse();
			if(metricObject == null) {
				return discoveredMonitors;
			}
			discoveredMonitors = new ArrayList<>();
			if(PrometheusMetricUtil.isEmptyResult(metricObject)) {
				return discoveredMonitors;
			}
			
			// Rows follow the Prometheus query API shape: data.result holds objects whose metric
			// object carries the grouped labels.
			JsonArray jobs = metricObject.getAsJsonObject("data").getAsJsonArray("result");

			for (int i = 0; i < jobs.size(); i++) {
				try {

					JsonObject scrapeJobObj = (JsonObject) jobs.get(i);
					JsonObject metric = scrapeJobObj.getAsJsonObject("metric");

					// Rows with no job label, or whose job had no active target, are skipped
					// without notice.
					if (metric.has("job")) {
						if(scrapeUrls.containsKey(metric.get("job").getAsString())) {
							String job =metric.get("job").getAsString();
							if(("Kubernetes".equalsIgnoreCase(monitorType)) || (("OpenShift").equalsIgnoreCase(monitorType))) {
								// For container types a row is also dropped unless the job's
								// service and namespace results match that type.
								if(!isValidContainerMonitor(monitorType, job, serviceQueryResult, namespaceQueryResult)) {
									continue;
								}
							}
							String scrapeUrl=scrapeUrls.get(job);
							PrometheusMonitor monitor = new PrometheusMonitor();     
							monitor.setPrometheusId(prometheusId); 
							monitor.setJob(job);
							if (metric.has("instance")) {
								monitor.setInstance(metric.get("instance").getAsString());
							}
							if (metric.has("endpoint")) {
								monitor.setEndpoint(metric.get("endpoint").getAsString());
							}
							// Copies the value of the label named by the custom label, when the
							// row has it, so monitors that differ only in that label stay
							// distinct.
							if(metric.has(apmFilter)) {
								monitor.setApmfilter(metric.get(apmFilter).getAsString());
							}
							monitor.setType(monitorType);
							monitor.setScrapeUrl(scrapeUrl);
							discoveredMonitors.add(monitor);
						}

					}
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return discoveredMonitors;
	}

	/**
	 * Decides whether a job belongs to Kubernetes or to OpenShift. If the service result matches
	 * the job, Kubernetes is accepted only when the namespace result is empty, and OpenShift only
	 * when it is not. For example, job kubelet on a cluster with openshift-* namespaces gives
	 * false for Kubernetes and true for OpenShift. OpenShift is also accepted when the service
	 * result is empty.
	 */
	private static Boolean isValidContainerMonitor(String monitorType, String jobName, PrometheusQueryResult serviceQueryResult, PrometheusQueryResult namespaceQueryResult) {
		try {

		if (SecurityUtil.isValid(serviceQueryResult)) {
			int responseCode = serviceQueryResult.getResponseCode();
			if (responseCode == 200) {
				JsonObject metricObject = serviceQueryResult.getJsonResponse();
				Boolean isEmptyResult = PrometheusMetricUtil.isEmptyResult(metricObject);
				// isEmptyResult is true here, so this returns true.
				if (("OpenShift".equalsIgnoreCase(monitorType)) && isEmptyResult) {
					return isEmptyResult;

				} else if (!isEmptyResult) {
					JsonArray jobs = metricObject.getAsJsonObject("data").getAsJsonArray("result");
					for (int i = 0; i < jobs.size(); i++) {
						try {
							JsonObject scrapeJobObj = (JsonObject) jobs.get(i);
							JsonObject metric = scrapeJobObj.getAsJsonObject("metric");
							String job = metric.get("job").getAsString();
							// The first row whose job matches, ignoring case, decides the answer;
							// later rows are not looked at.
							if (jobName.equalsIgnoreCase(job)) {
								JsonObject object = namespaceQueryResult.getJsonResponse();
								if ((("Kubernetes".equalsIgnoreCase(monitorType))
										&& PrometheusMetricUtil.isEmptyResult(object))
										|| (("OpenShift").equalsIgnoreCase(monitorType) && !(PrometheusMetricUtil.isEmptyResult(object)))) {
									return true;

								} else {
									return false;

								}
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
					}

				}
			}
		}
		} catch(Exception e) {
			e.printStackTrace();
		}
		// Reached when the service result is missing, not 200, has no matching job, or is empty
		// for Kubernetes. Then Kubernetes is rejected and OpenShift is accepted.
		return !("Kubernetes".equalsIgnoreCase(monitorType))? true : false;

		}

	/**
	 * Calls the targets endpoint with an empty query and maps each active target's job label to
	 * its scrape URL. When several targets share a job, the last one read wins, so one URL is kept
	 * per job. A non-200 response or a failure returns whatever was mapped so far, possibly
	 * nothing.
	 */
	public static Map<String, String> discoverTargets(Prometheus prometheus) {
		
		PrometheusMonitorDC dcExecutor = null;
		HashMap<String, PrometheusQueryResult> dcResult = null;
		Map<String, String> jobinstanceVsScrapeUrl = new HashMap<>();

		try {
			Map<String, String> queries = new HashMap<>();
			queries.put("TARGETS", "");
			dcExecutor = prometheus.getDCExecutorInstance();
			dcResult = dcExecutor.getData(queries, "/api/v1/targets");
			PrometheusQueryResult queryResult = dcResult.get("TARGETS");
			int responseCode = queryResult.getResponseCode();
			if (responseCode != 200)
				return jobinstanceVsScrapeUrl;
			
			JsonObject jsonResp = queryResult.getJsonResponse();
			JsonObject data = jsonResp.getAsJsonObject("data");
			JsonArray targets = data.getAsJsonArray("activeTargets");

			for (JsonElement target : targets) {
				try {
					
					String scrapeUrl = getGlobalScrapeUrl(target.getAsJsonObject(), prometheus.getApiParams().getHost());
					JsonObject labels = (JsonObject) target.getAsJsonObject().get("labels");
					String job = labels.get("job").getAsString();
					jobinstanceVsScrapeUrl.put(job, scrapeUrl);
				}catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		}catch(Exception e) {
			e.printStackTrace();
		}

		return jobinstanceVsScrapeUrl;
	}

	/**
	 * Keeps the target's scrape URL unless PromUtils calls its host local. In that case only the
	 * host is swapped for the Prometheus host, so a localhost URL on port 8080 with path /metrics
	 * keeps its scheme, port and path but points at that host.
	 */
	public static String getGlobalScrapeUrl(JsonObject target, String prometheusHost) throws MalformedURLException, URISyntaxException {

		String scrapeUrl = null;

		scrapeUrl = target.get("scrapeUrl").getAsString();
		URL url = new URL(scrapeUrl);
		String host = url.getHost();
		if (PromUtils.isLocalhost(host)) {
			return new URIBuilder(URI.create(url.toString())).setHost(prometheusHost).build().toString();
		}
		return scrapeUrl;
	}
}
