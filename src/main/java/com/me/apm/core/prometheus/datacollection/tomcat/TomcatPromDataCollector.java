/*
 * Collects Tomcat and JVM metrics for one monitor from a Prometheus server and renders them as
 * key=value lines and pipe-delimited tables in one text buffer. CheckAuthentication resolves the
 * monitor and its server, builds the label filter and probes tomcat_info. It also stores the
 * filter, job, instance, type and query executor in fields that callMain relies on afterwards, so
 * it must run first; callMain calls it itself. callMain then sends eleven PromQL queries in one
 * getData call, and append walks the results in a fixed order, each section reading its own entry
 * from the shared result map and writing into the shared buffer.
 */
package com.me.apm.core.prometheus.datacollection.tomcat;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.me.apm.core.common.api.CoreAPIFactory;
import com.me.apm.core.prometheus.PrometheusManagerAPI;
import com.me.apm.core.prometheus.PrometheusMetricUtil;
import com.me.apm.core.prometheus.datacollection.PrometheusConfDCInf;
import com.me.apm.core.prometheus.datacollection.PrometheusMonitorDC;
import com.me.apm.core.prometheus.model.Prometheus;
import com.me.apm.core.prometheus.model.PrometheusMonitor;
import com.me.apm.core.prometheus.model.PrometheusQueryResult;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class TomcatPromDataCollector implements PrometheusConfDCInf {

	/**
	 * These keys name each query in the map sent to the executor, look up its result afterwards,
	 * and are what emptyMetrics records for sections that came back failed or empty.
	 */
	public static final String TOMCAT_CONFIGS = "TOMCAT_CONFIGS";
	public static final String TOMCAT_REQ_DETAILS = "TOMCAT_REQ_DETAILS";
	public static final String JVM_CONFIGS = "JVM_CONFIGS";
	public static final String JVM_THREAD_DETAILS = "JVM_THREAD_DETAILS";
	public static final String JVM_HEAP_DETAILS = "JVM_HEAP_DETAILS";
	public static final String TOMCAT_REQ_PROCESSOR_DETAILS = "TOMCAT_REQ_PROCESSOR_DETAILS";
	public static final String JVM_GC_DETAILS = "JVM_GC_DETAILS";
	public static final String JDBC_DETAILS = "JDBC_DETAILS";
	public static final String TOMCAT_THREAD_DETAILS = "TOMCAT_THREAD_DETAILS";
	public static final String JVM_MEMORY_DETAILS = "JVM_MEMORY_DETAILS";
	public static final String TOMCAT_WEBAPP_DETAILS = "TOMCAT_WEBAPP_DETAILS";

	
	private String host;
	private String instance;
	private String endpoint = null;
	private String monitortype;
	private String job;
	private String filter;
	/**
	 * Output buffer shared by callMain and every section method; it is created once per instance
	 * and only appended to, so a second callMain on the same instance adds to what the first
	 * wrote.
	 */
	private StringBuilder data = new StringBuilder();
	/**
	 * Keys whose response was not HTTP 200 or had no result; rebuilt in each callMain run that
	 * passes authentication, and only written to the debug log.
	 */
	private List<String> emptyMetrics;
    /**
     * Scratch holder reused by every section, each overwriting it with its own entry from
     * dcResult.
     */
    private PrometheusQueryResult queryResult = null;
    /**
     * Holds only the probe result after CheckAuthentication and the full eleven-query batch after
     * callMain.
     */
    private Map<String, PrometheusQueryResult> dcResult = null;
	/**
	 * Set by CheckAuthentication from the Prometheus model and reused by callMain for the main
	 * batch, so callMain depends on that call having reached this point.
	 */
	private PrometheusMonitorDC dcExecutor;
	/**
	 * callMain stores script_availability here as "1" when authentication fails and "0" otherwise.
	 */
	private HashMap<String, String> monitorStateProps = new HashMap();
	
	public HashMap<String, String> getMonitorStateProperties() {
		return monitorStateProps;
	}

	/**
	 * Returns authentication, error and availability. HTTP 200 with an empty result means no
	 * tomcat_info series matches the filter: failed, availability 1 and a not-found message. Any
	 * other response code gives failed with the executor's error text but leaves availability at
	 * 0. An exception gives failed with error still "0".
	 */
	public Properties CheckAuthentication(Properties props) {
		String availmess = "0";
		String authentication = "passed";
		int availability = Integer.parseInt("0");
		try {
			
			// A missing or non-numeric resourceid throws here and ends in the catch as a failed
			// result.
			long resourceid = Long.valueOf(props.getProperty("resourceid"));
        	PrometheusManagerAPI promManager = CoreAPIFactory.getPrometheusManagerAPI();
        	PrometheusMonitor monitor = promManager.getMonitor(resourceid);
            Prometheus prometheus = promManager.getPrometheus(monitor.getPrometheusId());
            host = prometheus.getApiParams().getHost();
            monitortype = monitor.getType();
            job = monitor.getJob();
    		instance = monitor.getInstance();
    		endpoint = monitor.getEndpoint();
    		String apmfilter = monitor.getApmfilter();
    		// The filter is built from job, instance, endpoint and the apm filter, then its
    		// literal apm_filter text is replaced by the server's custom label.
    		filter = PrometheusMetricUtil.getQueryFilter(job, instance, endpoint, apmfilter);
    		filter = filter.replace("apm_filter", prometheus.getCustomLabel());
	
    		Map<String, String> queries = new HashMap();
			// The probe only checks that some tomcat_info series matches; its labels are not read
			// here.
			queries.put("TOMCAT_CHECKAUTH_QUERY", "tomcat_info{" + filter + "}");
        	dcExecutor = prometheus.getDCExecutorInstance();
			dcResult = dcExecutor.getData(queries);
			queryResult = dcResult.get("TOMCAT_CHECKAUTH_QUERY");
			int responseCode = queryResult.getResponseCode();

			if (responseCode == HttpURLConnection.HTTP_OK) {
				JsonObject jsonResp = queryResult.getJsonResponse();
				if(PrometheusMetricUtil.isEmptyResult(jsonResp)){
					availmess = FormatUtil.getString("am.addon.prometheus.dc.discovery.mo.notfound", new String[] {monitortype, job, instance});
					authentication = "failed";
					availability = Integer.parseInt("1");
				}
			} else {
				authentication = "failed";
				availmess = queryResult.getI18nErrorMsg();
			}
			AMLog.debug("TomcatPromDataCollector :: CheckAuth for filter "+ filter+" :: PromId:"+prometheus.getPrometheusId()+" :: DCMode:"+prometheus.getDcMode()+" :: Host:"+host+" :: AuthResult:"+authentication);
		} catch (Exception e) {
			authentication = "failed";
			AMLog.debug("TomcatPromDataCollector :: Exception in CheckAuth for filter "+filter+" :: Message:"+e.getMessage());
			e.printStackTrace();
		}
		Properties authresult = new Properties();
		authresult.setProperty("authentication", authentication);
		authresult.setProperty("error", availmess);
		authresult.setProperty("availability", String.valueOf(availability));
		return authresult;
	}
		
	/**
	 * Returns the buffer as text. On failed authentication it writes the script error block and
	 * returns early, skipping the batch; otherwise it writes the up message and runs every
	 * section. Exceptions are logged, and whatever was already appended is still returned.
	 */
	public String callMain(Properties props) {
			try {
				Properties authProps = CheckAuthentication(props);
				
				if ((authProps.getProperty("authentication") != null) && ("failed".equalsIgnoreCase(authProps.getProperty("authentication")))) {
					// Availability is passed through from CheckAuthentication, so a non-200 probe
					// writes script_availability=0 next to script_code=error, while
					// monitorStateProps gets "1" in every failure case.
					data.append("script_availability=" + authProps.getProperty("availability") + "\n");
					data.append("script_message=" + authProps.getProperty("error") + "\n");
					data.append("script_code=error\n");
					data.append("custom_dc_error_message=" + authProps.getProperty("error") + "\n");
					data.append("custom_dc_error_code=error\n");
					data.append("script_health=1\n");
					data.append("script_health_message=" + authProps.getProperty("error") + "\n");
					monitorStateProps.put("script_availability", "1");
					return data.toString();
				} else {
					String availmess = FormatUtil.getString("am.addon.prometheus.dc.monitor.up", new String[] {monitortype, job, instance});
					data.append("script_availability=0\n");
					data.append("script_message=" + availmess + "\n");
					monitorStateProps.put("script_availability", "0");
				}
				
				emptyMetrics = new ArrayList();
				
				Map<String, String> queries = new HashMap();
				queries.put(TOMCAT_CONFIGS, "tomcat_info{" + filter + "}");
				// Summing by __name__ and job folds all request processors into one series per
				// metric name, so the section reads a single row; the per-processor view comes
				// from TOMCAT_REQ_PROCESSOR_DETAILS.
				queries.put(TOMCAT_REQ_DETAILS, "sum by (__name__,job) ({" + filter + ",__name__=~\"tomcat_requestprocessor_.*\"})");
				queries.put(JVM_CONFIGS, "jvm_info{" + filter + "}");
				// jvm_threads_state is excluded so per-state series stay out of the thread row.
				queries.put(JVM_THREAD_DETAILS, "{" + filter + ",__name__!=\"jvm_threads_state\",__name__=~\"jvm_threads_.*|jvm_classes_.*\"}");
				// Restricting to area heap means the committed and used values read by the heap
				// block come from the heap area only.
				queries.put(JVM_HEAP_DETAILS, "{" + filter + ",__name__=~\"jvm_memory_bytes_committed|jvm_memory_bytes_used\",area=\"heap\"}");
				queries.put(TOMCAT_REQ_PROCESSOR_DETAILS, "{" + filter + ",__name__=~\"tomcat_requestprocessor_.*\"}");
				queries.put(JVM_GC_DETAILS, "{" + filter + ",__name__=~\"jvm_gc_.*\"}");
				// label_join adds a primary label made of pool and context joined by an
				// underscore; the JDBC section keys its rows on it.
				queries.put(JDBC_DETAILS, "label_join({" + filter + ",__name__=~\"tomcat_jdbc_connections_active_total|tomcat_jdbc_connections_idle_total|tomcat_jdbc_connections_max\"},\"primary\",\"_\",\"pool\",\"context\")");
				queries.put(TOMCAT_THREAD_DETAILS, "{" + filter + ",__name__=~\"tomcat_threads_.*\"}");
				queries.put(JVM_MEMORY_DETAILS, "{" + filter + ",__name__=~\"jvm_memory_pool_bytes_used|jvm_memory_pool_bytes_committed|jvm_memory_pool_bytes_max\"}");
				// Histogram bucket series are excluded from the per-context merge, where each
				// would only overwrite the one read before it.
				queries.put(TOMCAT_WEBAPP_DETAILS, "{" + filter + ",__name__=~\"servlet_.*|tomcat_session_.*|tomcat_context_state_started\",__name__!=\"servlet_request_seconds_bucket\"}");
				// Reuses the executor captured by CheckAuthentication for all eleven queries at
				// once.
				dcResult = dcExecutor.getData(queries);
				append();
				AMLog.debug("TomcatPromDataCollector :: DC completed for "+ filter+":: EmptyMetrics="+emptyMetrics.toString());
				
			} catch (Exception e) {
				AMLog.debug("TomcatPromDataCollector : callMain() : Exception :: " + e.getMessage());
				e.printStackTrace();
			}
			return data.toString();
	}

	/**
	 * The call order fixes the order of lines and tables in data. Each section catches its own
	 * exceptions, so an error in one still lets the later ones run.
	 */
	private void append() {

		try {
			getTomcatConfigs();
			getTomcatRequestDetails();
			getJVMConfigs();
			getJVMDetails();
			getRequestProcessorDetails();
			getGcDetails();
			getJdbcDetails();
			getThreadDetails();
			getMemoryDetails();
			getWebAppDetails();
		}
		catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Writes Tomcat_Version from the first tomcat_info series. A non-200 or empty result records
	 * the key and returns before anything is appended.
	 */
	private void getTomcatConfigs() {
		StringBuilder sb = new StringBuilder();
		try {
			queryResult = dcResult.get(TOMCAT_CONFIGS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
        	if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
        		emptyMetrics.add(TOMCAT_CONFIGS);
        		return;
        	}
        	// Only the first series' labels are used; a missing version label prints as null.
        	Map<String, String> labels = (Map) PrometheusMetricUtil.getLables(metricObject).get(0);
			sb.append("Tomcat_Version=" + labels.get("version") + "\n");

		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getTomcatConfigs() : Exception :: " + e.getMessage());
			e.printStackTrace();
		}
        data.append(sb.toString());
	}
	
	/**
	 * Writes the job-wide request totals. The row for this monitor's job is used; a missing row or
	 * metric throws during parsing, which is logged, and the empty builder is appended.
	 */
	private void getTomcatRequestDetails() {

		StringBuilder sb = new StringBuilder();

		try {

			queryResult = dcResult.get(TOMCAT_REQ_DETAILS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
			if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
				emptyMetrics.add(TOMCAT_REQ_DETAILS);
				return;
			}
        	Map<String, Map<String, String>> table = PrometheusMetricUtil.convertToTable(metricObject, "job");
        	Map<String, String> row = null;
        	row = table.get(job);
			int totalReqs = Integer.parseInt(row.get("tomcat_requestprocessor_request_count_total"));
			// Seconds become milliseconds, e.g. 2.5 becomes 2500.0.
			double totalProcessingTime = Double.parseDouble(row.get("tomcat_requestprocessor_time_seconds"))*1000;
			long totalBytesSent = Long.parseLong(row.get("tomcat_requestprocessor_sent_bytes"));
			long errReqCount = Long.parseLong(row.get("tomcat_requestprocessor_error_count_total"));
			// Successes are total minus errors, e.g. 120 requests with 8 errors gives 112.
			long successCount = totalReqs - errReqCount;
			sb.append("Total_Requests=" + totalReqs + "\n");
			sb.append("Total_Processing_Time=" + totalProcessingTime + "\n");
			sb.append("Total_Bytes_Send=" + totalBytesSent + "\n");
			sb.append("ErrorCount=" + errReqCount + "\n");
			sb.append("SuccessCount=" + successCount + "\n");
			sb.append("Average_Requests_Per_Minute=0\n");
			sb.append("Average_Bytes_Per_Second=0\n");
			sb.append("Average_Processing_Time=0\n");
			sb.append("Processing_Time=0\n");
			sb.append("Requests_Count=0\n");
			sb.append("Successful_Requests=0\n");
			sb.append("Errors=0\n");

			table.clear();

		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getTomcatRequestDetails() : TOMCAT_REQ_DETAILS : Exception :: " + e.getMessage());
			e.printStackTrace();
		}
		data.append(sb.toString());
	}
	
	/**
	 * Writes JVM_Version and JVM_Vendor from the first jvm_info series' labels, with the same
	 * early return as the Tomcat version.
	 */
	private void getJVMConfigs() {
		StringBuilder sb = new StringBuilder();
		try {
			queryResult = dcResult.get(JVM_CONFIGS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
        	if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
        		emptyMetrics.add(JVM_CONFIGS);
        		return;
        	}
        	Map<String, String> labels = (Map) PrometheusMetricUtil.getLables(metricObject).get(0);
			sb.append("JVM_Version=" + labels.get("version") + "\n");
			sb.append("JVM_Vendor=" + labels.get("vendor") + "\n");

		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getJVMConfigs() : Exception :: " + e.getMessage());
			e.printStackTrace();
		}
        data.append(sb.toString());
	}
	
	/**
	 * Writes two blocks, thread and class counters then heap bytes, appended separately. A failure
	 * in the heap block keeps the thread lines, while a non-200 or empty thread result returns
	 * before the heap block runs.
	 */
	private void getJVMDetails() {
		StringBuilder sb = new StringBuilder();
		try {
			queryResult = dcResult.get(JVM_THREAD_DETAILS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
        	if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
        		emptyMetrics.add(JVM_THREAD_DETAILS);
        		return;
        	}
        	Map<String, Map<String, String>> table = PrometheusMetricUtil.convertToTable(metricObject, "job");
        	Map<String, String> row = null;
        	row = table.get(job);
			// Values are copied as returned; a metric missing from the row prints as null.
			sb.append("ThreadCount=" + row.get("jvm_threads_current")  + "\n");
			sb.append("TotalStartedThreadCount=" + row.get("jvm_threads_started_total") + "\n");
			sb.append("DaemonThreadCount=" + row.get("jvm_threads_daemon") + "\n");
			sb.append("StuckThreadCount=" + row.get("jvm_threads_deadlocked") + "\n");
			sb.append("UnloadedClassCount=" + row.get("jvm_classes_unloaded_total") + "\n");
			sb.append("LoadedClassCount=" + row.get("jvm_classes_loaded")  + "\n");
			sb.append("TotalLoadedClassCount=" + row.get("jvm_classes_loaded_total") + "\n");
			table.clear();

		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getJVMDetails() : JVM_THREAD_DETAILS : Exception :: " + e.getMessage());
			e.printStackTrace();
		}
		data.append(sb.toString());

		// Memory usage
		sb = new StringBuilder();
		try {
			queryResult = dcResult.get(JVM_HEAP_DETAILS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
        	if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
        		emptyMetrics.add(JVM_HEAP_DETAILS);
        		// An empty heap result returns before the builder is appended, so no heap lines
        		// appear.
        		return;
        	}
        	Map<String, Map<String, String>> table = PrometheusMetricUtil.convertToTable(metricObject, "job");
			Map<String, String> row = table.get(job);
			long total = Long.parseLong(row.get("jvm_memory_bytes_committed"));
			long used = Long.parseLong(row.get("jvm_memory_bytes_used"));
			// Free is committed minus used, e.g. 512000000 committed and 300000000 used gives
			// 212000000.
			long free = total - used;
			sb.append("Total_Bytes=" + total + "\n");
			sb.append("Used_Bytes=" + used + "\n");
			sb.append("Free_Bytes=" + free + "\n");
			sb.append("Total_Memory=0\n");
			sb.append("Used_Memory=0\n");
			sb.append("Free_Memory=0\n");

		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getJVMDetails() : JVM_HEAP_DETAILS : Exception :: " + e.getMessage());
			e.printStackTrace();
		}
		data.append(sb.toString());
	}
	
	/**
	 * Builds the WEB table with one line per request processor, keyed by its name label. The start
	 * marker is only in sb, so the early return on a failed or empty result appends nothing; after
	 * an exception the header and rows built so far are kept and the end marker closes the table.
	 */
	private void getRequestProcessorDetails() {

		StringBuilder sb = new StringBuilder();
		try {
			sb.append("<--table WEB starts-->\n");
			queryResult = dcResult.get(TOMCAT_REQ_PROCESSOR_DETAILS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
        	if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
        		emptyMetrics.add(TOMCAT_REQ_PROCESSOR_DETAILS);
        		return;
        	}
        	Map<String, Map<String, String>> table = PrometheusMetricUtil.convertToTable(metricObject, "name");
        	Map<String, String> row = null;
			sb.append("Name | RequestCount | ErrorCount | ProcessingTime | BytesSent | BytesReceived | BytesSentPerSec | BytesReceivedPerSec | RequestCountDiff | ErrorCountDiff | ProcessingTimeDiff | SuccessfulRequestsPercentage | FailedRequestsPercentage |\n");
			for(String name : table.keySet()) {
				row = table.get(name);
				// Processing time in milliseconds, e.g. 0.75 seconds gives 750.0; the other
				// counters are copied unconverted.
				double totalProcessingTime = Double.parseDouble(row.get("tomcat_requestprocessor_time_seconds"))*1000;
				sb.append(name + " | " + row.get("tomcat_requestprocessor_request_count_total") + " | " + row.get("tomcat_requestprocessor_error_count_total") + " | " + totalProcessingTime + " | " + row.get("tomcat_requestprocessor_sent_bytes") + " | " + row.get("tomcat_requestprocessor_received_bytes") + " | 0 | 0 | 0 | 0 | 0 | 0 | 0 |\n");
			}

		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getRequestProcessorDetails() : Exception :: " + e.getMessage());
			e.printStackTrace();
		}

		sb.append("<--table WEB ends-->\n");
		data.append(sb.toString());

	}
	
	/**
	 * GCINFO table with one row per gc label; count and total collection seconds are copied
	 * unconverted. The early return behaves as in the WEB table.
	 */
	private void getGcDetails() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("<--table GCINFO starts-->\n");
			queryResult = dcResult.get(JVM_GC_DETAILS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
        	if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
        		emptyMetrics.add(JVM_GC_DETAILS);
        		return;
        	}
        	Map<String, Map<String, String>> table = PrometheusMetricUtil.convertToTable(metricObject, "gc");
        	Map<String, String> row = null;
			sb.append("Name | CollectionCount | GcCollectionTime | CollectionCountRate | GcCollectionTimeRate |\n");
			for(String name : table.keySet()) {
				row = table.get(name);
				sb.append(name + " | " + row.get("jvm_gc_collection_seconds_count") + " | " + row.get("jvm_gc_collection_seconds_sum") + " | 0 | 0 |\n");
			}

		} catch (Exception e) {
			 AMLog.debug("TomcatPromDataCollector : getGcDetails() : Exception :: " + e.getMessage());
			e.printStackTrace();
		}

		sb.append("<--table GCINFO ends-->\n");
		data.append(sb.toString());
	}
	
	/**
	 * JDBC table keyed by the joined primary label, one row per pool and context pair.
	 */
	private void getJdbcDetails() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("<--table JDBC starts-->\n");
			queryResult = dcResult.get(JDBC_DETAILS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
        	if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
        		emptyMetrics.add(JDBC_DETAILS);
        		return;
        	}
        	Map<String, Map<String, String>> table = PrometheusMetricUtil.convertToTable(metricObject, "primary");
        	Map<String, String[]> parts = new HashMap<>();
        	// Second pass over the raw result so each primary value can be mapped back to the pool
        	// and context labels it was joined from; when several series share a primary, the last
        	// one read is kept.
        	JsonArray metrics = metricObject.getAsJsonObject("data").getAsJsonArray("result");
        	for (int i = 0; i < metrics.size(); i++) {
        		JsonObject labelObj = ((JsonObject) metrics.get(i)).getAsJsonObject("metric");
        		parts.put(labelObj.get("primary").getAsString(), new String[] {getLabel(labelObj, "pool"), getLabel(labelObj, "context")});
        	}
        	Map<String, String> row = null;
			sb.append("Name | DataSource | Context | ActiveConnections | IdleConnections | MaxActive | MaxIdle | PercentageActive | PercentageIdle |\n");
			for(String name : table.keySet()) {
				row = table.get(name);
				// The data source and context are taken from the pool and context labels of the
				// series; for example "mypool_/app" gives data source "mypool" and context "/app".
				String[] arr = parts.get(name);
				String dataSource = arr[0];
				String context = arr[1];
				// Each value goes through Integer.parseInt, so a missing metric or a non-integer
				// string throws and ends the table at the rows already written.
				int active = Integer.parseInt(row.get("tomcat_jdbc_connections_active_total"));
				int idle = Integer.parseInt(row.get("tomcat_jdbc_connections_idle_total"));
				int max = Integer.parseInt(row.get("tomcat_jdbc_connections_max"));
				// MaxIdle is filled with max minus active, e.g. max 20 and active 5 gives 15.
				int maxIdle = max - active;
				sb.append(name + " | " + dataSource + " | " + context + " | " + active + " | " + idle + " | " + max + " | " + maxIdle + " | 0 | 0 |\n");
			}

		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getJdbcDetails() : Exception :: " + e.getMessage());
			e.printStackTrace();
		}

		sb.append("<--table JDBC ends-->\n");
		data.append(sb.toString());

	}
	
	/**
	 * Returns the label's string value, or an empty string when it is absent or JSON null, so a
	 * series without a context still fills its column.
	 */
	private static String getLabel(JsonObject labels, String key) {
		return (labels.has(key) && !labels.get(key).isJsonNull()) ? labels.get(key).getAsString() : "";
	}
	
	/**
	 * Thread table keyed by the name label. The start marker is added before the try, but the
	 * early return still skips the append, so a failed or empty result writes no table.
	 */
	private void getThreadDetails() {
		StringBuilder sb = new StringBuilder();

		sb.append("<--table Thread starts-->\n");
		try {
			queryResult = dcResult.get(TOMCAT_THREAD_DETAILS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
        	if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
        		emptyMetrics.add(TOMCAT_THREAD_DETAILS);
        		return;
        	}
        	Map<String, Map<String, String>> table = PrometheusMetricUtil.convertToTable(metricObject, "name");
        	Map<String, String> row = null;
			sb.append("Name | Current_Threads | Maximum_Threads | Busy_Threads | PercentageUsed | PercentageFree |\n");
			for(String name : table.keySet()) {
				row = table.get(name);
				// Total, max and active thread counts are copied as returned; a missing one prints
				// as null.
				sb.append(name + " | " + row.get("tomcat_threads_total") + " | " + row.get("tomcat_threads_max") + " | " + row.get("tomcat_threads_active_total") + " | 0 | 0 |\n");
			}
		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getThreadDetails() : Exception :: " + e.getMessage());
			e.printStackTrace();
		}

		sb.append("<--table Thread ends-->\n");
		data.append(sb.toString());

	}
	
	/**
	 * MemoryUsage table with one row per JVM memory pool, keyed by the pool label.
	 */
	private void getMemoryDetails() {
		StringBuilder sb = new StringBuilder();
		try {
			sb.append("<--table MemoryUsage starts-->\n");
			queryResult = dcResult.get(JVM_MEMORY_DETAILS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
        	if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
        		emptyMetrics.add(JVM_MEMORY_DETAILS);
        		return;
        	}
        	Map<String, Map<String, String>> table = PrometheusMetricUtil.convertToTable(metricObject, "pool");
        	Map<String, String> row = null;
			sb.append("Name | Type | BytesUsed | BytesFree | BytesCommitted | MaximumBytes | HeapUsed | HeapFree | Committed | Maximum | UsedPer | FreePer |\n");
			for(String name : table.keySet()) {
				row = table.get(name);
				long used = Long.parseLong(row.get("jvm_memory_pool_bytes_used"));
				long committed = Long.parseLong(row.get("jvm_memory_pool_bytes_committed"));
				long max = Long.parseLong(row.get("jvm_memory_pool_bytes_max"));
				// a max of -1 means the pool has no defined limit
				long free = -1;
				// With a defined max, free is max minus used, e.g. max 1000 and used 400 gives
				// 600; otherwise BytesFree shows a dash.
				if(max > -1) {
					free = max - used;
				}
				String freebytes = (free == -1)? "-": String.valueOf(free);
				sb.append(name + " | - | " + used + " | " + freebytes + " | " + committed + " | " + max +" | 0 | 0 | 0 | 0 | 0 | 0 |\n");
			}
		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getMemoryDetails() : Exception :: " + e.getMessage());
			e.printStackTrace();
		}

		sb.append("<--table MemoryUsage ends-->\n");
		data.append(sb.toString());
	}
	
	/**
	 * WEBAPP table with one row per context label. The rows are built by merging the raw series
	 * here rather than through convertToTable, because several servlets and status codes share one
	 * context.
	 */
	private void getWebAppDetails() {
		StringBuilder sb = new StringBuilder();
		sb.append("<--table WEBAPP starts-->\n");
		try {
			queryResult = dcResult.get(TOMCAT_WEBAPP_DETAILS);
			int responseCode = queryResult.getResponseCode();
			JsonObject metricObject = queryResult.getJsonResponse();
			if (responseCode != HttpURLConnection.HTTP_OK || PrometheusMetricUtil.isEmptyResult(metricObject)) {
				emptyMetrics.add(TOMCAT_WEBAPP_DETAILS);
				return;
			}
			JsonArray metrics = metricObject.getAsJsonObject("data")
					.getAsJsonArray("result");
			String primaryColumn = "context";
			Map<String, Map<String, String>> table = new HashMap<>();
			Map<String, String> row = null;
			// merge the per-servlet series of each context into one row
			for (int i = 0; i < metrics.size(); i++) {
				JsonObject metricObj = (JsonObject) metrics.get(i);
				String name = metricObj.getAsJsonObject("metric").get("__name__").getAsString();
				// A series with no context label, or below no status label, makes the get return
				// null and the chained call throw; the catch then keeps the start marker and the
				// end marker closes the partial table.
				String primary = metricObj.getAsJsonObject("metric").get(primaryColumn).getAsString();
				JsonArray valueObj = metricObj.getAsJsonArray("value");
				String value = valueObj.get(1).getAsString();
				row = table.get(primary);
				if (row == null) {
					row = new HashMap<>();
				}
				// Request seconds sum and count and response status totals are added up across a
				// context's series; e.g. status 200 with 50 and status 404 with 3 give a total of
				// 53 and a failed count of 3. Any other metric seen twice for a context keeps the
				// last value.
				if (row.containsKey(name)) {
					String val = row.get(name);
					if ("servlet_request_seconds_sum".equals(name)) {
						double temp = Double.parseDouble(val) + Double.parseDouble(value);
						row.put(name, String.valueOf(temp));
					} else if ("servlet_request_seconds_count".equals(name)) {
						long temp = Long.parseLong(val) + Long.parseLong(value);
						row.put(name, String.valueOf(temp));
					} else if ("servlet_response_status_total".equals(name)) {
						long temp = Long.parseLong(val) + Long.parseLong(value);
						row.put(name, String.valueOf(temp));
						int status = metricObj.getAsJsonObject("metric").get("status").getAsInt();
						if (status >= 400) {
							String failedSum = row.getOrDefault("servlet_response_status_total_failed", "0");
							long totalFailed = Long.parseLong(failedSum) + Long.parseLong(value);
							row.put("servlet_response_status_total_failed", String.valueOf(totalFailed));
						}
					} else {
						row.put(name, value);
					}
				} else {
					row.put(name, value);
					// The first series of a metric seeds the failed count only when its status is
					// 400 or above.
					if ("servlet_response_status_total".equals(name) && metricObj.getAsJsonObject("metric").get("status").getAsInt() >= 400) {
						row.put("servlet_response_status_total_failed", value);
					}
				}
				table.put(primary, row);
			}
			sb.append("Context | Status | Total_Processing_Time | Total_Requests | Total_Failed_Requests | Processing_Time | Request_Count | Failed_Requests | Successful_Requests | Average_Response_Time | Requests_Per_Minute | Average_Bytes_Per_Second | No_of_Open_Sessions | Expired_Sessions | Rejected_Sessions | No_of_Expired_Sessions | No_of_Rejected_Sessions |\n");
			for (String name : table.keySet()) {
				row = table.get(name);
				// STARTED only when the started metric's value is exactly the string "1".
				String status = "1".equals(row.get("tomcat_context_state_started"))? "STARTED" : "-";
				// The sum is converted to milliseconds and truncated by the long cast below, e.g.
				// 1.2345 seconds gives 1234.
				double totalProcessingTime = Double.parseDouble(row.getOrDefault("servlet_request_seconds_sum", "0")) * 1000;
				// Metrics missing for a context are written as "0" rather than null.
				String totalReqs = row.getOrDefault("servlet_request_seconds_count", "0");
				String failedReqs = row.getOrDefault("servlet_response_status_total_failed", "0");
				String openSessions = row.getOrDefault("tomcat_session_active_total", "0");
				String expSessions = row.getOrDefault("tomcat_session_expired_total", "0");
				String rejectedSessions = row.getOrDefault("tomcat_session_rejected_total", "0");
				sb.append(name + " | " + status + " | " + (long) totalProcessingTime + " | " + totalReqs + " | " + failedReqs
						+ " | 0 | 0 | 0 | 0 | 0 | 0 | 0 | " + openSessions + " | 0 | 0 | " + expSessions + " | " + rejectedSessions + " |\n");
			}
		} catch (Exception e) {
			AMLog.debug("TomcatPromDataCollector : getMemoryDetails() : Exception :: " + e.getMessage());
			e.printStackTrace();
		}
		sb.append("<--table WEBAPP ends-->\n");
		data.append(sb.toString());
	}
	
}
