/*
 * Central store of shared constants and small factory methods for the APM Insight features: REST
 * path pieces, JSON and query keys, agent type names, file-system locations, agent package file
 * names, global-config and query keys, and raw table names. Paths that use System.getProperty and
 * the download-link map filled through FormatUtil.getString are computed once, when the class
 * initialises. An exception thrown there surfaces as ExceptionInInitializerError on first use. A
 * few static fields are shared mutable state: the concurrent add-monitor cache maps, a plain
 * HashMap of host details, the trace directory strings and a ScheduledFuture slot. Each of the
 * three methods builds a fresh collection on every call, so a caller can change its result without
 * affecting other callers.
 */
package com.adventnet.appmanager.util;

import com.calvodex.apminsight.framework.mo.APMDataTableType;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

import org.json.simple.JSONObject;

public class APMInsightAPMConstants {

	public static final String RESOURCEID = "RESOURCEID";
	public static final String SERVERSTATUS = "SERVERSTATUS";
	public static final String STATE = "STATE";
	/**
	 * The v2 and v3 bases end with a slash and the v3 fragments below start without one, so plain
	 * concatenation gives a single separator, e.g. /api/v3/apminsight/info/instances.
	 */
	public static final String APMINSIGHT_V2_URI = "/api/v2/apminsight/";
	public static final String APMINSIGHT_V3_URI = "/api/v3/apminsight/";
	public static final String APMINSIGHT_V3_INSTANCE_INFOURL = "info/instances";
	public static final String APMINSIGHT_V3_APPLICATION_INFOURL = "info/applications";
	public static final String APMINSIGHT_V3_CACHE_URL = "home/cache";
	/**
	 * Both base paths end with a slash and APMINSIGHT_METRACKER_PATH has no leading one, so
	 * joining them gives /apminsight/app/metracker/sync; TXN_EVENTS_SUMMARY_PATH does start with a
	 * slash.
	 */
	public static final String APMINSIGHT_BASE_PATH_INS = "/apminsight/ins/";
	public static final String APMINSIGHT_BASE_PATH_APP = "/apminsight/app/";
	public static final String APMINSIGHT_METRACKER_PATH = "metracker/sync";
	public static final String TXN_EVENTS_SUMMARY_PATH = "/txn/events/summary";

	/**
	 * These snake_case keys and the camelCase ones below are different strings: FIELD_START_TIME
	 * is start_time while START_TIME is startTime, so use the one that matches the payload being
	 * read or written.
	 */
	public static final String FIELD_START_TIME = "start_time";
	public static final String FIELD_END_TIME = "end_time";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_ID = "id";
	public static final String FIELD_TYPE = "type";
	public static final String FIELD_TYPE_NAME = "type_name";
	public static final String FIELD_EVENTS = "events";
	public static final String FIELD_STATUS = "status";
	public static final String FIELD_APPLICATION_ID = "applicationId";
	public static final String FIELD_APP_NAME = "appName";
	public static final String TIME_PERIOD = "timePeriod";
	public static final String START_TIME = "startTime";
	public static final String END_TIME = "endTime";
	public static final String IS_DETAILS = "isDetails";
	public static final String IS_KEY_TXN = "isKeyTxn";
	public static final String ERROR_TYPE = "errorType";
	public static final String AVG_RESPONSE_TIME = "avgrt";
	/**
	 * ERROR_PERCENT and ERROR_PERCENT_PARAM differ in case style (errorPercent against
	 * error_percent) and are not interchangeable.
	 */
	public static final String ERROR_PERCENT = "errorPercent";
	public static final String ERROR_PERCENT_PARAM = "error_percent";
	public static final String TXN_TYPE = "TXN";
	public static final String KEY_TXN_TYPE = "KTXN";
	public static final String ERR_TYPE = "ERR";
	/**
	 * The lower-case 4xx/5xx pair and the upper-case 4XX/5XX pair are distinct strings, and
	 * String.equals is case-sensitive, so a lookup with the wrong pair finds nothing.
	 */
	public static final String ERROR_4XX = "4xx";
	public static final String ERROR_5XX = "5xx";
	public static final String ERROR_KEY_4XX = "4XX";
	public static final String ERROR_KEY_5XX = "5XX";
	public static final String EXC = "EXC";
	public static final String RESPONSE_TXN_EVENTS = "txnEvents";
	public static final String RESPONSE_ERR_EVENTS = "errEvents";
	/**
	 * The string and int severity forms must stay in step: "1" with 1 for critical and "5" with 5
	 * for clear.
	 */
	public static final String SEVERITY_CRITICAL = "1";
	public static final String SEVERITY_CLEAR = "5";
	public static final int SEVERITY_CRITICAL_INT = 1;
	public static final int SEVERITY_CLEAR_INT = 5;
	/**
	 * Query pieces joined in order: path, "?", key, "=", value, then "&" before each further pair,
	 * e.g. path?a=1&b=2.
	 */
	public static final String QUERY_SEPARATOR = "?";
	public static final String PARAM_SEPARATOR = "&";
	public static final String EQUALS = "=";
	public static final String TRUE = "true";
	public static final String COMMA_SEPARATOR = ",";
	/**
	 * The agent type names are upper case, while GET_AGENT_ENVIRONMENTAL_PARAMETERS matches
	 * lower-case literals for every type except OTEL. Passing JAVA from here therefore yields no
	 * agent-specific entries there.
	 */
	public static final String JAVA = "JAVA";
	public static final String DOTNET = "DOTNET";
	public static final String NODEJS = "NODEJS";
	public static final String PHP = "PHP";
	public static final String RUBY = "RUBY";
	public static final String PYTHON = "PYTHON";
	public static final String OTEL = "OTEL";

	/**
	 * Platform separator: "/" on Unix-like systems and "\" on Windows.
	 */
	public static final String FS = File.separator;
	/**
	 * user.dir is read once, at class initialisation, so a later change to that property does not
	 * reach this or any path derived from it below.
	 */
	public static final String APM_WORKING_DIR = System.getProperty("user.dir");
	/**
	 * BASIC_AGENT_TYPES holds the seven base types; ALL_AGENT_TYPES holds eleven, adding the
	 * DOTNET and PHP sub-variants.
	 */
	public static final String[] BASIC_AGENT_TYPES = { "JAVA", "DOTNET", "NODEJS", "PHP", "RUBY", "PYTHON", "OTEL" };
	public static final String[] ALL_AGENT_TYPES = { "JAVA", "DOTNET", "DOTNET_SERVICE", "DOTNET_DESKTOP", "DOTNET_CORE",
			"RUBY", "PHP", "PHP_WINDOWS", "NODEJS", "PYTHON", "OTEL" };
	public static final String APM_RESOURCE_FOLDER = System.getProperty("user.dir") + FS + "resources" + FS;
	public static final String APMINSIGHT_RESOURCES_AGENT_FOLDER = APM_RESOURCE_FOLDER + FS + "apminsight" + FS;
	/**
	 * Ends with a separator, so APMINSIGHT_PROFILER_RULES_FOLDER appends rules directly and
	 * becomes <user.dir>/apminsight/rules/ with a trailing separator.
	 */
	public static final String APMINSIGHT_BASE_FOLDER = System.getProperty("user.dir") + File.separator + "apminsight"
			+ File.separator;
	public static final String APMINSIGHT_PROFILER_RULES_FOLDER = APMINSIGHT_BASE_FOLDER + "rules" + File.separator;
	public static final String APMINSIGHT_ADDMONITOR_DRAFT_FOLDER = APMINSIGHT_BASE_FOLDER + File.separator
			+ "draft-details";
	/**
	 * Together with the prefix and extension below, rule files carry names of the form
	 * auto_profiler_rule_*.json.
	 */
	public static final String APM_AUTO_PROFILER_CONSTANTS_FILE = "apm_auto_profiler_constants.json";
	public static final String APM_AUTO_PROFILER_RULE_FILE_PREFIX = "auto_profiler_rule_";
	public static final String APM_AUTO_PROFILER_RULE_FILE_EXT = ".json";
	public static final String APMINSIGHT_AUTOSCALE_RETENTION_PERIOD_HOURS = "apminsight.isautoscale.rentention.by.hour";
	public static final String APMINSIGHT_AUTOSCALE_RETENTION_PERIOD = "am.apminsight.autounmanage.retentionperiod";
	/**
	 * Static fields initialise in textual order. Because the draft folder path is not a
	 * compile-time constant, moving this line above its declaration would be an illegal forward
	 * reference.
	 */
	public static final String[] DEFAULT_FOLDERS_LIST = new String[] { APMINSIGHT_ADDMONITOR_DRAFT_FOLDER };
	/**
	 * Both zip names also appear as values in AGENT_FILE_NAMES under JAVA_8 and JAVA_7, so a
	 * rename must be made in both places.
	 */
	public static final String[] JAVA_AGENTS_LIST = new String[] { "apminsight-javaagent_v16530.zip",
			"apminsight-javaagent.zip" };
	public static final String AGENTCONFIG_STANDARDIZE_MEMORY_POOLS = "standardize.memory.pools";
	public static final String APMINSIGHT_AGENTCONFIG_STANDARDIZE_MEMORY_POOLS = "am.apminsight.standardize.memory.pools";
	public static final String APMINSIGHT_MANAGE_UNMANAGE_SCHEDULER_TIME = "am.apminsight.manage.unmanage.scheduler.time";
	/**
	 * 5 * 60 * 1000 = 300000 milliseconds, five minutes. The int product fits before it widens to
	 * long.
	 */
	public static final long APMINSIGHT_MANAGE_COMMUNICATION_TIME = 5 * 60 * 1000;
	/**
	 * Each of the two .zip packages and the .msi is followed by its .sha256 checksum file;
	 * InstallOtelCollector.zip is the only entry without one.
	 */
	public static final String[] OTEL_AGENTS_LIST = new String[] { "AppManagerOtelCollector_amd64.zip",
			"AppManagerOtelCollector_amd64.zip.sha256", "AppManagerOtelCollector_arm64.zip",
			"AppManagerOtelCollector_arm64.zip.sha256", "InstallOtelCollector.zip", "AppManagerOtelCollector_amd64.msi",
			"AppManagerOtelCollector_amd64.msi.sha256" };

	/**
	 * Filled by an instance initialiser of an anonymous HashMap subclass, which is why it declares
	 * its own serialVersionUID. It has only JAVA, DOTNET and OTEL keys, so get returns null for
	 * any other agent type. It stores references to the arrays declared above, which must already
	 * be initialised in textual order.
	 */
	public static final Map<String, String[]> AGENT_COMPLETE_FILE_LIST = new HashMap<String, String[]>() {
		static final long serialVersionUID = 1L;
		{
			put(JAVA, JAVA_AGENTS_LIST);
			put(DOTNET, new String[] { "apminsight-dotnetagent.msi" });
			put(OTEL, OTEL_AGENTS_LIST);
		}
	};

	/**
	 * Keys are an agent type plus a qualifier, e.g. OTEL_ plus amd64. The OTEL qualifiers (amd64,
	 * arm64, linux, windows, amd64_sha, arm64_sha) are exactly the keys of
	 * OTEL_AGENT_DOWNLOAD_LINKS, and JAVA_8/JAVA_7 match the 8/7 keys of
	 * JAVA_AGENT_DOWNLOAD_LINKS.
	 */
	public static final Map<String, String> AGENT_FILE_NAMES = new HashMap<String, String>() {
		static final long serialVersionUID = 1L;
		{
			put("JAVA_7", "apminsight-javaagent.zip");
			put("JAVA_8", "apminsight-javaagent_v16530.zip");
			put("DOTNET", "apminsight-dotnetagent.msi");
			put("OTEL_amd64", "AppManagerOtelCollector_amd64.zip");
			put("OTEL_arm64", "AppManagerOtelCollector_arm64.zip");
			put("OTEL_linux", "InstallOtelCollector.zip");
			put("OTEL_windows", "AppManagerOtelCollector_amd64.msi");
			put("OTEL_amd64_sha", "AppManagerOtelCollector_amd64.zip.sha256");
			put("OTEL_arm64_sha", "AppManagerOtelCollector_arm64.zip.sha256");
		}
	};
	/**
	 * Keyed by the bare numbers 8 and 7. The file name at the end of each value matches
	 * AGENT_FILE_NAMES under JAVA_8 and JAVA_7 respectively.
	 */
	public static final Map<String, String> JAVA_AGENT_DOWNLOAD_LINKS = new HashMap<String, String>() {
		static final long serialVersionUID = 1L;
		{
			put("8", "https://www.calvodex.com/products/applications_manager/54974026/apminsight-javaagent_v16530.zip");
			put("7", "https://archives.calvodex.com/applications_manager/16430/apminsight-javaagent.zip");
		}
	};
	/**
	 * Values come from FormatUtil.getString while the class initialises, so they are fixed for the
	 * life of the loaded class. A failure in that call fails the whole class's initialisation.
	 */
	public static final Map<String, String> OTEL_AGENT_DOWNLOAD_LINKS = new HashMap<String, String>() {
		static final long serialVersionUID = 1L;
		{
			put("linux", FormatUtil.getString("apminsight.addmonitor.otel.script.download.link"));
			put("windows", FormatUtil.getString("apminsight.addmonitor.otel.windows.download.link"));
			put("amd64", FormatUtil.getString("apminsight.addmonitor.otel.glibcx64.download.link"));
			put("arm64", FormatUtil.getString("apminsight.addmonitor.otel.arm64.download.link"));
			put("amd64_sha", FormatUtil.getString("apminsight.addmonitor.otel.glibcx64sha.download.link"));
			put("arm64_sha", FormatUtil.getString("apminsight.addmonitor.otel.arm64sha.download.link"));
		}
	};
	/**
	 * A single string, unlike the Java and OTEL counterparts, which are maps keyed by variant.
	 */
	public static final String DOTNET_AGENT_DOWNLOAD_LINKS = "https://www.calvodex.com/products/applications_manager/54974026/apminsight-dotnetagent.msi";
	/**
	 * 24 * 60 * 60 * 1000 = 86400000. This is a boxed Long and unboxes when used in arithmetic;
	 * DAYSINMILLIS below holds the same value as a primitive long.
	 */
	public static final Long ONE_DAY_IN_MILLISECONDS = 86400000L;

	/**
	 * Builds a new LinkedHashMap on each call, so iteration follows insertion order:
	 * agent-specific entries first, then the exporter entries. Literals sit on the left of equals,
	 * so a null agentType matches no branch and gives either an empty map or only the exporter
	 * entries. For example, ("ruby", "1") returns rubyVersion followed by the five exporter keys,
	 * six entries in all.
	 */
	public static Map<String, String> GET_AGENT_ENVIRONMENTAL_PARAMETERS(String agentType, String serviceVersion) {
		Map<String, String> AGENT_ENVIRONMENTAL_PARAMETERS = new LinkedHashMap<>();
		if ("java".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "Agent Install Path");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OS Arch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OS Version");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("javaVersion", "Java Version");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("appserver", "Application Server");
		} else if ("dotnet".equals(agentType) || "dotnet_core".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("dotNetVersion", ".NET version");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("iis_app_path", "iis.application.path");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("iis_app_pool", "iis.application.pool");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("server_monitor_key", "server.monitor.key");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("process_uid", "process.uid");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("process_rule_name", "process.monitoring.rule.name");
		} else if ("ruby".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("rubyVersion", "Ruby Version");
		} else if ("nodejs".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("nodeJsVersion", "NODEJS version");
		} else if ("php".equals(agentType) || "php_windows".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "installPath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("phpVersion", "php_version");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("actualHostName", "MachineName");
		} else if ("python".equals(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("agentInstallPath", "AgentInstallPath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("os", "OS");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osArch", "OSArch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("osVersion", "OSVersion");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("pythonVersion", "Python version");
		} else if ("otel".equalsIgnoreCase(agentType)) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("otel_collector_installpath", "otelcollector.install.path");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("otel_collector_logpath", "log.path");
		}
		// Null or empty serviceVersion skips the exporter entries. ("otel", "") returns two
		// entries and ("otel", "2") returns seven. None of the exporter keys clash with agent
		// keys, so nothing is overwritten.
		if (serviceVersion != null && !serviceVersion.isEmpty()) {
			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_installpath", "exporter_installpath");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_ostype", "exporter_ostype");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_osarch", "exporter_osarch");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_hostname", "exporter_hostname");
			AGENT_ENVIRONMENTAL_PARAMETERS.put("exporter_logpath", "exporter.log.path");
		}
		return AGENT_ENVIRONMENTAL_PARAMETERS;
	}

	/**
	 * ordinal() and compareTo follow declaration order, DEBUG 0 through OFF 5, with CRITICAL
	 * ranking below ERROR. Reordering the constants changes any such comparison.
	 */
	public static enum LogLevel {
		DEBUG, INFO, WARNING, CRITICAL, ERROR, OFF
	}

	/**
	 * Defaults to apminsight when the property is absent. trace_home and ins_trace_home_prefix are
	 * derived once from it, so reassigning this field later leaves them unchanged; on Unix with
	 * the default, the prefix is apminsight/traces/I-.
	 */
	public static String trace_dir_home = System.getProperty("apminsight.tracesdir", "apminsight");
	public static String trace_home = trace_dir_home + File.separatorChar + "traces";
	public static String ins_trace_home_prefix = trace_home + File.separatorChar + "I-";
	/**
	 * Null until some caller stores a scheduled task, so readers must handle null.
	 */
	public static ScheduledFuture<?> logRevertTask = null;
	public static final String ENABLE_AUTOSCALE_BYDEFAULT = "apminsight.isautoscale.enabled";
	public static final String ENABLE_ZEROREQ_SUPPORT = "am.apminsight.request.threshold.enable";
	public static final String USER_PREFERENCE_GCKEY = "am.apminsight.home.user-pref";
	public static final String APMINSIGHT_LOG_LEVEL = "apminsight.log.level";
	public static final String APMINSIGHT_INS_CREATION_ALERT_ENABLED = "am.apminsight.inscreation.alert.enabled";
	public static final String APMINSIGHT_INS_CREATION_ALERT_MESSAGE = "am.apminsight.instance.creation.alert.message";
	public static final String APMINSIGHT_NODATA_CLEAR_ALERT_ENABLED = "am.apminsight.nodata.clear.alert.enabled";
	public static final String APMINSIGHT_NODATA_CLEAR_ALERT_MESSAGE = "am.apminsight.nodata.clear.alert.message";
	public static final String GC_SERVER_TIMEZONE_KEY = "ServerTimeZone";
	public static final String GC_TIMEZONE_PREFERENCE_KEY = "am.product.timezone.preference";
	public static final String TIMEZONE_PREFERENCE_CLIENT = "client";
	public static final String APP_NAME_PREFIX = " (App Name: ";
	/**
	 * Shared and starts empty; final fixes only the reference, not the contents.
	 */
	public static final Map<String, String> MISMATCHED_HOST_DETAILS = new HashMap<>();
	public static final String INSID_VS_MIGRATIONID = "INSID_VS_MIGRATIONID";
	public static final String APMINSIGHT_INS_IDMIGRATION_ENABLED = "am.apminsight.instance.idmigration.enabled";

	public static final String APM_RESOURCE_HASHKEY_TABLE = "apm_resource_hashkey";
	public static final String APM_RESOURCE_HASHKEY_PREFIX = "HK_";
	public static final String APM_RESOURCE_HASHKEY_CACHE_PREFIX = "APM_RESOURCE_HASHKEY";
	public static final String APM_HASHKEY_VS_RESOURCEID_CACHE_PREFIX = "APM_HASHKEY_VS_RESOURCEID";
	public static final String APM_RESOURCE_HASHKEY_EXEMPT_CACHE_PREFIX = "APM_RESOURCE_HASHKEY_EXEMPT";
	/**
	 * Sixty seconds, in seconds rather than milliseconds.
	 */
	public static final int APM_HASHKEY_NEGATIVE_CACHE_EXPIRY_SECS = 60; // 1 min

	/**
	 * Retention units are string codes: "1" means hours and "0" means days.
	 */
	public static final String RETENTION_UNIT_HOURS = "1";
	public static final String RETENTION_UNIT_DAYS = "0";

	/**
	 * Returns a new object on each call. groupTypeView is read from global config through DBUtil
	 * on every call, so it reflects the current value rather than one cached at load.
	 */
	public static JSONObject defaultUserPref() {
		JSONObject userPref = new JSONObject();
		userPref.put("defaultRefreshTime", "20");
		userPref.put("dataTypeView", "table");
		userPref.put("groupTypeView", DBUtil.getGlobalConfigValue("APMINSIGHTVIEW"));
		return userPref;
	}

	/**
	 * Keys repeat the RAW_TABLE_* and APM_ERRORS_RAW strings declared below; a table name not
	 * listed here gets null from get.
	 */
	public static final Map<String, APMDataTableType> PARTITIONINFO_DATATYPEMAP = new HashMap<String, APMDataTableType>() {
		{
			put("apm_ins_apdex_raw", APMDataTableType.INS_APDEX_DATA);
			put("apm_jvm_metrics_raw", APMDataTableType.JVM_METRIC_DATA);
			put("apm_errors_raw", APMDataTableType.ERRORS_RAW);
			put("apm_jvm_gc_raw", APMDataTableType.JVM_GC_DATA);
			put("apm_jvm_memory_metrics_raw", APMDataTableType.JVM_MEMORY_METRIC_DATA);
			put("apm_wt_raw", APMDataTableType.WT_APDEX_DATA);
			put("apm_bgt_raw", APMDataTableType.BGT_TIME_DATA);
			put("apm_wt_group_raw", APMDataTableType.WT_GROUP_APDEX_DATA);
			put("apm_bgt_group_raw", APMDataTableType.BGT_GROUP_TIME_DATA);
		}
	};

	/**
	 * 60 * 60 * 1000 = 3600000. DAYSINMILLIS multiplies by this long, so its arithmetic is long
	 * and gives 86400000; an int product of milliseconds would overflow past about 24.8 days.
	 */
	public static final long HOURSINMILLIS = 60 * 60 * 1000;
	public static final long DAYSINMILLIS = 24 * HOURSINMILLIS;
	public static final String APMINSIGHT_AUTOSCALE_CLEANUP_SCHEDULER_NAME = "APMInsight_DataCleanUp";

	public static final String RAW_TABLE_WT = "apm_wt_raw";
	public static final String RAW_TABLE_BGT = "apm_bgt_raw";
	public static final String RAW_TABLE_WT_GROUP = "apm_wt_group_raw";
	public static final String RAW_TABLE_BGT_GROUP = "apm_bgt_group_raw";
	/**
	 * Ends with a separator, so INSIGHT_BASE_PATH becomes .../FSO/latest/apminsight/auto-profiler
	 * with no trailing separator.
	 */
	public static final String INSIGHT_FSO_DIR = System.getProperty("user.dir") + File.separator + "resources"
			+ File.separator + "FSO" + File.separator + "latest" + File.separator + "apminsight" + File.separator;
	public static final String INSIGHT_BASE_PATH = INSIGHT_FSO_DIR + "auto-profiler";
	public static final String KUBERNETES_PODSNAME_ATTRIBUTEID = "79551";
	public static final String DOCKER_CONTAINER = "Docker Container";
	public static final String VIRTUALMACHINE = "VirtualMachine";
	public static final String VMWAREVM = "VMWAREVM";
	public static final String AZURE = "AZURE";
	public static final String QUERY_FETCH_INSTANCE_SERVERID = "get.instance.serverid";
	public static final String QUERY_UPDATE_SERVERID = "update.instance.serverid";
	public static final String QUERY_FETCH_TABLENAME = "get.tablename.byattributeid";
	public static final String QUERY_FETCH_RESOURCES_BYTABLENAME = "get.resources.bytablename";
	public static final String QUERY_FETCH_SERVER_RESOURCES = "get.server.monitor.resources";
	public static final String QUERY_FETCH_RESOURCES_MANAGEDOBEJCT = "get.server.details.by.resourceids";
	public static final String AZURE_COLUMN_NAME = "VMName";
	public static final String KUBERNETES_COLUMN_NAME = "PodsName";
	public static final String AZUREVIRTUALMACHINE = "AzureVirtualMachine";
	public static final String EC2INSTANCE = "EC2Instance";
	public static final String DOCKER = "Docker";
	public static final String ARGS_PREFIX = "AM_ARGS_";
	public static final String KUBERNETES = "KUBERNETES";
	public static final String APMSANITYCHECKTASK = "APMSanityCheckTask";

	public static final String USERPARTITIONSWAPPERTASK = "UserPartitionTablesSwapperTask";
	public static final String PARTITIONTABLESSWAPPERTASK = "PartitionTablesSwapperTask";
	public static final String QUERY_FETCH_APDEX_GRAPH = "get.apdex.graphdata.byresid";
	public static final String APM_KEY_TRANSACTION = "APM-Key-Transaction";
	public static final String APDEX_DATA = "apdex_data";
	public static final String RESPONSE_TIME_DATA = "response_time_data";
	public static final String EXCEPTION_INFO = "exception_info";

	public static final String APPLICATION_NAME = "APPLICATION_NAME";

	public static final int RCA_RULE_ANY_CONDITION = 1; // Require any of the rule condition to be true

	public static final String KEY_ACTION = "action";
	public static final String KEY_TXN_ID = "txnid";
	public static final String KEY_IS_GROUP = "isGroup";
	public static final String KEY_TRANSACTIONS_NAME = "transactionsName";

	public static final String ACTION_FAV = "fav";
	public static final String ACTION_UNFAV = "unfav";
	public static final String ACTION_CONFIGURE = "configure";
	public static final String ACTION_ADD_BUSINESS_TXN = "addBusinessTxn";
	public static final String QUERY_FETCH_MAPPEDRUM_RESOURCEID = "get.mappedrum.resourceid";

	public static final String AUTOSCALE_AUDITLOG_ENABLED = "apminsight.autoscaling.audit.enabled";
	public static final String AUTOSCALE_AUDITLOG_DISABLED = "apminsight.autoscaling.audit.disabled";
	public static final String RUMINJECTION_AUDITLOG_ENABLED = "apminsight.ruminjection.allowed.audit.enabled";
	public static final String RUMINJECTION_AUDITLOG_DISABLED = "apminsight.ruminjection.allowed.audit.disabled";
	public static final String RUMMONITOR_CREATION_INAPM = "apminsight.rummonitor.creation.inapm";

	/**
	 * As floats these compare numerically, not part by part: Float.parseFloat("6.10") is 6.1,
	 * which is less than 6.4f.
	 */
	public static final float AUTO_RUM_SUPPORTED_PHP_VERSION = 4.4f;
	public static final float AUTO_RUM_SUPPORTED_JAVA_VERSION = 6.4f;
	public static final float AUTO_RUM_SUPPORTED_DOTNET_VERSION = 7.1f;
	public static final String GET_EXCEPTION_COUNT_BY_TIME_RANGE = "get.exception.count.by.time.range";
	public static final String GET_EXCEPTION_DETAILS_BY_TRANSACTION_SPLIT = "get.exception.detail.by.transaction";
	public static final String GET_HTTP_ERROR_DETAIL_BY_TRANSACTION = "get.http.error.detail.by.transaction";
	public static final String APMINSIGHT_METRACKER_CACHE_MAP = "APMINSIGHT_METRACKER_CACHE_MAP";
	public static final String MILESTONE_COUNT = "milestone_count";

	public static final String APMINSIGHT_METRACKER_COMPARE_VIEW_ACCESS_COUNT = "APMINSIGHT_METRACKER_COMPARE_VIEW_COUNT";
	public static final String APMINSIGHT_METRACKER_MILESTONE_VIEW_ACCESS_COUNT = "APMINSIGHT_METRACKER_MILESTONE_VIEW_COUNT";
	public static final String APMINSIGHT_METRACKER_MILESTONE_CREATION_COUNT = "APMINSIGHT_METRACKER_MILESTONE_CREATION_COUNT";
	public static final String APMINSIGHT_METRACKER_MILESTONE_TAB_COUNT = "APMINSIGHT_METRACKER_MILESTONE_TAB_COUNT";

	public static final String APMINSIGHT_METRACKERTASK = "APMInsight METrackerTask";
	public static final String APMINSIGHT_FSO_AGENT_ENABLE = "am.apminsight.autoprofiler.enabled";
	public static final String APMINSIGHT_FSO_PROFILER_SCHEMA_UPDATED = "am.apminsight.profiler.schema.updated";

	/**
	 * A mutable ArrayList of five action names; contains is case-sensitive, so Install does not
	 * match install.
	 */
	public static final ArrayList<String> APMINSIGHT_FSO_SUPPORTED_ACTIONS = new ArrayList<String>(
			Arrays.asList("install", "uninstall", "manage", "unmanage", "upgrade"));
	public static final String APM_ERRORS_RAW = "apm_errors_raw";
	public static final String APM_JVM_MEMORY_METRICS_RAW = "apm_jvm_memory_metrics_raw";
	/**
	 * HTTP_STATUS_4XX_MIN + HTTP_STATUS_RANGE equals HTTP_STATUS_5XX_MIN, and 5XX_MIN + RANGE
	 * equals 6XX_MIN, so each class is a half-open range of 100 codes; 404 lies in [400, 500) and
	 * 503 in [500, 600).
	 */
	public static final int HTTP_STATUS_4XX_MIN = 400;
	public static final int HTTP_STATUS_5XX_MIN = 500;
	public static final int HTTP_STATUS_6XX_MIN = 600;
	public static final int HTTP_STATUS_RANGE = 100;

	public static final String ATTRIBUTE_SCHEDULED_UPDATE_INTERVAL = "attribute.update.timeinterval";

	public static final String APMINSIGHT_JVMMIGRATIONTASK = "APMInsight JVM Table Migration";
	public static final String QUERY_DROP_TABLES = "drop.table";
	public static final String QUERY_FETCH_JVM_OLD_TABLES = "get.jvm.oldtables";
	public static final String QUERY_FETCH_JVM_NEW_TABLES = "get.jvm.newtables";
	public static final String QUERY_MIGRATE_JVM_DATA = "insert.jvm.data";
	public static final String PII_AGENT_CONFIG_RESTRICTED = "apminsight.pii.agent.config.restricted";

	/**
	 * Builds new Properties on each call, mapping seven agent keys to resource paths. DOTNET and
	 * DOTNET_CORE share one msi. All values are Strings, so getProperty returns them; it returns
	 * null for a key not listed, e.g. RUBY.
	 */
	public static Properties getAutoUpgradeSupportedAgents() {
		Properties autoUpgradeSupportedAgents = new Properties();
		autoUpgradeSupportedAgents.put("JAVA", "/resources/apminsight-javaagent.zip");
		autoUpgradeSupportedAgents.put("PHP", "/resources/agent_php.zip");
		autoUpgradeSupportedAgents.put("PHP_WINDOWS", "/resources/agent_php.msi");
		autoUpgradeSupportedAgents.put("PHP_ALPINE", "/resources/agent_php_alpine.zip");
		autoUpgradeSupportedAgents.put("PHP_ARM", "/resources/agent_php_arm.zip");
		autoUpgradeSupportedAgents.put("DOTNET", "/resources/apminsight-dotnetagent.msi");
		autoUpgradeSupportedAgents.put("DOTNET_CORE", "/resources/apminsight-dotnetagent.msi");
		return autoUpgradeSupportedAgents;
	}

	//@formatter:off
	public static String[] unUsedJsfilesToBeRemoved =  new String[]{
			"apminsight-action-events.js",
			"apminsight-event-handler.js",
			"apminsight-globals.js",
			"apminsight-hash-handler.js",
			"apminsight.js",
			"ie-fix.js",
			"jquery.datetimepicker.js",
			"jquery.htmlClean.min.js",
			"jquery.tablesorter.min.js",
			"jquery.tablesorter.pager.min.js"
		};
	//@formatter:on

	public static final Map<String, List<String>> ADDMONITOR_SCRIPT_EXEC_CACHE_MAP_START = new ConcurrentHashMap<>();
	/**
	 * ConcurrentHashMap rejects null keys and values with NullPointerException, so entries must be
	 * non-null on insert.
	 */
	public static final Map<String, List<String>> ADDMONITOR_SCRIPT_EXEC_CACHE_MAP_END = new ConcurrentHashMap<>();
	public static final Map<String, Map<String, String>> ADDMONITOR_MONITOR_ADD_CACHE_MAP = new ConcurrentHashMap<>();
	public static final String MONITOR_DISPLAY_NAME_CACHE = "MONITOR_DISPLAY_NAME_CACHE";
	
	public static final String APMINSIGHT_DEFAULT_MONITOR = "am.diagnostics.apminsight";
	/**
	 * APMINSIGHT_DEFAULT_MONITOR_PROFILE_KEY names where the profile is stored, while this
	 * constant is the profile value itself; the two are different strings.
	 */
	public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE = "SelfMonitor-CustomProfile-JAVA";
	public static final String APMINSIGHT_DEFAULT_MONITOR_PROFILE_KEY = "APMINSIGHT_SELFMONITOR_PROFILE";
	public static final String APMINSIGHT_DIRECTORY = "apminsight";
	public static final String SELF_MONITOR = "self-monitor";
	public static final String APMINSIGHT_CONF_FILE = "apminsight.conf";
	public static final String APMINSIGHT_INFO_FILE = "apminsight.info";
	public static final String APMINSIGHT_DEF_MON_NAME = "APM Default Monitor";
	public static final String APM_HOST = "apm.host";
	public static final String AGENT_SERVER_PORT = "agent.server.port";
	public static final String INSIDS_VS_APPIDS = "INSIDS_VS_APPIDS";
}
