/*
 * Holds shared Prometheus settings: HTTP API paths, mode, action and auth names, and static
 * registries. The registries map monitor types to collector classes, discovery queries and
 * definition files, and list which types are supported or Prometheus-only. They start empty apart
 * from one collector class for Tomcat-server, are filled through the set methods and read through
 * the getters. MonitorModeSwitchHandler checks the supported and Prometheus-only lists before it
 * switches. The class also builds monitor names and cache keys from a job, instance and endpoint,
 * turns collection error keys into display messages, tests for a local host and names integration
 * threads.
 */
package com.me.apm.core.prometheus;

import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.iam.security.SecurityUtil;
import com.me.apm.core.prometheus.model.Prometheus;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.util.InetAddressUtils;

public class PromUtils {
	
	public static final String API_VERSION= "v1";
	public static final String QUERY_API_ENDPOINT= "/api/"+API_VERSION+"/query";
	public static final String TARGETS_ENDPOINT= "/api/"+API_VERSION+"/targets";
	public static final String QUERY_API_PARAM= "query";
	/**
	 * Evaluates to /api/v1/query?query= so that a PromQL expression can be appended directly; the
	 * readiness path below appends up.
	 */
	public static final String API_SUB_URL= QUERY_API_ENDPOINT+"?"+QUERY_API_PARAM+"=";
	
	public static final String READINESS_CHECK_API_ENDPOINT= QUERY_API_ENDPOINT+"?"+QUERY_API_PARAM+"=up";
	
	/**
	 * Maps monitor type to collector class name; a type with no entry falls back to the framework
	 * collector in getPrometheusDCClass.
	 */
	private static Map<String,String> monTypeVsdcclass=new HashMap<>();

	private static Map<String,String> monTypeVsDiscoveryQuery=new HashMap<>();

	private static Map<String,String> monTypeVsPromethusFile=new HashMap<>();

	/**
	 * A plain list with no duplicate check, so registering a type twice adds it twice.
	 */
	private static List<String> promethusSupportedTypes=new ArrayList<>();



	private static List<Map<String,String>> promethusSupportedTypesForUI=new ArrayList<>();
	
	public static final String PROMETHEUS_DISCOVERY_SCHEDULER_NAME = "PrometheusDiscovery";
	public static final int PROMETHEUS_DISCOVERY_SCHEDULER_MAX_THREADS = 1;
	public static final String EXPOSED_API_DC_MODE = "API";
	public static final String SSH_DC_MODE = "SSH";
	public static final String DISCOVERY_ACTION = "DISCOVERY";
	public static final String POLLING_ACTION = "POLLING";
	
	public static final String NO_AUTH = "none";
	public static final String BASIC_AUTH = "basic";
	public static final String SA_TOKEN_AUTH = "saToken";
	
	public static final String APM_QUERY_FILTER = "APM_QUERY_FILTER";
	public static final String APM_FILTER = "apm_filter";
	public static final String CHECKAUTH_QUERY = "CHECKAUTH_QUERY";
	
	
	public static final String DATE = "DATE";
	public static final String BYTES = "BYTES";
	public static final String UPTIME = "UPTIME";
	public static final String DAYS = "DAYS";

	private static List<String> prometheusOnlyMonitorTypes = new ArrayList<>();



	/**
	 * Each call appends to the list; isPrometheusOnlyMonitorType treats null as not
	 * Prometheus-only.
	 */
	public static void setPrometheusOnlyMonitorType(String monitorType){

		prometheusOnlyMonitorTypes.add(monitorType);
	}

	public static boolean isPrometheusOnlyMonitorType(String resourceType){
		return resourceType != null && prometheusOnlyMonitorTypes.contains(resourceType);
	}
	
	    static {
		monTypeVsdcclass.put("Tomcat-server", "com.me.apm.core.prometheus.datacollection.tomcat.TomcatPromDataCollector");
	}
	
	public static String getPrometheusDCClass(String monitortype) {
		return monTypeVsdcclass.getOrDefault(monitortype, "com.me.apm.core.prometheus.datacollection.framework.PrometheusFrameworkDataCollector");
	}

	public static void setDiscoveryPromQLQuery(String monitortype, String promQLQuery){
		// putIfAbsent keeps the first query registered for a type and ignores later calls for the
		// same type; setMonTypeVsPromethusFile works the same way.
		monTypeVsDiscoveryQuery.putIfAbsent(monitortype,promQLQuery);
	}
	public static String getDiscoveryPromQLQuery(String monitortype){
		return monTypeVsDiscoveryQuery.get(monitortype);
	}

	public static void setMonTypeVsPromethusFile(String monitortype, String prometheusFileName){
		monTypeVsPromethusFile.putIfAbsent(monitortype,prometheusFileName);
	}

	public static String getMonTypeVsPromethusFile(String monitortype){
		// With no registered name, type Foo maps to Prometheus_Foo.xml.
		return monTypeVsPromethusFile.getOrDefault(monitortype,"Prometheus_" + monitortype + ".xml");
	}

	/**
	 * Returns the live list, not a copy, so callers see later registrations.
	 */
	public static List<String> getPromethusSupportedTypes() {
		return promethusSupportedTypes;
	}
	public static void setPromethusSupportedTypes(String monitortype) {
		promethusSupportedTypes.add(monitortype);
	}

	public static List<Map<String,String>> getPromethusSupportedTypesForUI() {
		return promethusSupportedTypesForUI;
	}

	public static void setPromethusSupportedTypesForUI(Map<String,String> supportMonitorTypes) {
		promethusSupportedTypesForUI.add(supportMonitorTypes);
	}
	
	/**
	 * Starts from the job and appends the instance and the endpoint, each after an underscore,
	 * only when SecurityUtil.isValid accepts it. For example, job node, instance host:9100 and
	 * endpoint metrics give node_host:9100_metrics.
	 */
	public static String getMONameOfJobInstance(String job, String instance, String endpoint) {
		StringBuilder moName =new StringBuilder(job);
		if(SecurityUtil.isValid(instance)) {
			moName.append("_").append(instance);
		}
		if(SecurityUtil.isValid(endpoint)) {
			moName.append("_").append(endpoint);
		}
		return moName.toString();
	}
	/**
	 * Adds the apm filter the same way, so node_host:9100_metrics with filter f1 becomes
	 * node_host:9100_metrics_f1, giving one job instance a separate key per filter.
	 */
	public static String getSpecificMonitorCacheKey(String job, String instance, String endpoint, String apmfilter) {
		StringBuilder key =new StringBuilder(getMONameOfJobInstance(job, instance, endpoint));
		if(SecurityUtil.isValid(apmfilter)) {
			key.append("_").append(apmfilter);
		}
		return key.toString();
	}

	/**
	 * dcErrorKey must not be null, because a switch on a null String throws NullPointerException.
	 * Connection failures and statuses 404 and 400 share one message naming the API host, and the
	 * SSH messages use the SSH host. Any key not listed is looked up as a message key itself.
	 * prometheus is read only by the cases that insert a host or server URL.
	 */
	public static String getAddonAdditonErrorMessage(String dcErrorKey,Prometheus prometheus)
	{
		switch (dcErrorKey)
		{
			case "am.addon.prometheus.dc.api.connection.failed":
			case "am.addon.prometheus.dc.api.status.404":
			case "am.addon.prometheus.dc.api.status.400":
				return FormatUtil.getString("am.webclient.prometheus.addition.api.conn.failed", new String[]{prometheus.getApiParams().getHost()});
			case "am.addon.prometheus.dc.api.status.401":
				return FormatUtil.getString("am.webclient.prometheus.addition.api.err.401");
			case "am.addon.prometheus.dc.api.status.615":
				return FormatUtil.getString("am.webclient.prometheus.addition.api.err.615", new String[]{prometheus.getApiParams().getHost()});
			case "am.addon.prometheus.dc.ssh.localapi.connection.failed":
				return FormatUtil.getString("am.webclient.prometheus.addition.ssh.localapi.conn.failed", new String[]{prometheus.getServerUrl(), prometheus.getSshParams().getSshHost()});
			case "am.addon.prometheus.dc.ssh.connection.timeout":
				return FormatUtil.getString("am.webclient.prometheus.addition.ssh.conn.timeout");
			case "am.addon.prometheus.dc.ssh.connection.refused":
				return FormatUtil.getString("am.webclient.prometheus.addition.ssh.conn.failed", new String[]{prometheus.getSshParams().getSshHost()});
			case "am.addon.prometheus.dc.ssh.invalid.logincredentials":
				return FormatUtil.getString("am.webclient.prometheus.addition.ssh.login.failed");
			case "am.webclient.jdk15.unknownhosterror.text":
				return FormatUtil.getString("am.webclient.jdk15.unknownhosterror.text", new String[]{prometheus.getSshParams().getSshHost()});
			case "am.addon.prometheus.dc.api.status.403":
				return FormatUtil.getString("am.addon.prometheus.dc.api.status.403");
			case "am.addon.prometheus.dc.unexpectederror":
				return FormatUtil.getString("am.addon.prometheus.dc.unexpectederror", new String[]{prometheus.getApiParams().getHost()});
			default:
				return FormatUtil.getString(dcErrorKey);
		}
	}

	public static boolean isLocalhost(String host) {
		if(host == null) {
			return false;
		}
		if ("localhost".equals(host.toLowerCase())) {
			return true;
		}
		if(InetAddressUtils.isIPv4Address(host)) {
			return host.startsWith("127");
		}
		return false;
	}

	/**
	 * Appends #integ-, the integration id, another # and the time in 12-hour form with an AM/PM
	 * marker to the calling thread's name, for example worker#integ-5#03:07:09PM. A new
	 * SimpleDateFormat is created on each call.
	 */
	public static String getThreadNameForIntegration(long prometheusId) {
		DateFormat dateFormat = new SimpleDateFormat("hh:mm:ssa");
		return new StringBuilder(Thread.currentThread()
										.getName()).append("#")
										.append("integ-")
										.append(prometheusId)
										.append("#")
										.append(dateFormat.format(new Date()))
										.toString();
	}
}
