/*
 * Defines the settings for reading an Azure Data Factory. These are the resource path template and
 * API query string, configuration mappings, one metric group, the provisioning-state check, and
 * the text framing and URL suffixes for the pipeline-run and trigger-run tables. Each table is
 * framed by a start marker, a pipe-separated header and an end marker.
 */
package com.me.apm.microsoftazure.resources.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AzureDataFactoryConstants {
	
	public static final String API_VERSION = "?api-version=2018-06-01";
	public static final String GET_API = "/subscriptions/{0}/resourceGroups/{1}/providers/Microsoft.DataFactory/factories/{2}";
	
	public static String getAPIVersion() {
		return API_VERSION;
	}
	
	public static String getAPI() {
		return GET_API;
	}
	
	/**
	 * Keys here carry no resource prefix. Each value is a JSONPath expression, then a conversion
	 * name or an empty string, then "false".
	 */
	public static Map<String,String[]> getConfigMetricMapping() {
		Map<String,String[]> CONFIG_METRIC_MAPPING = new HashMap<>();
		CONFIG_METRIC_MAPPING.put("Location",new String[] { "$.location", "convertToRegionalDisplayName", "false" });
		CONFIG_METRIC_MAPPING.put("ProvisioningState",new String[] { "$.properties.provisioningState", "", "false" });
		CONFIG_METRIC_MAPPING.put("CreationTime",new String[] { "$.properties.createTime", "convertZuluToLocalDate", "false" });
		CONFIG_METRIC_MAPPING.put("PublicNetworkAccess",new String[] { "$.properties.publicNetworkAccess", "", "false" });
		return CONFIG_METRIC_MAPPING;
	}
	
	public static final List<String> FRAMEWORK_GROUP_NAMES = Collections.singletonList("AzureDataFactoryPlatformMetrics1");

	public static List<String> getFrameworkGroupNames() {
		return FRAMEWORK_GROUP_NAMES;
	}
	
	/**
	 * Returns a new array on each call: the ProvisioningState key, a label from FormatUtil, and
	 * the expected value.
	 */
	public static String[] getStateMetricValueDetails() {
		return new String[] {"ProvisioningState",FormatUtil.getString("am.webclient.azure.storage.provisioningstate"),"Succeeded"};
	}
	public static final List<String> DCC_COMPONENTS_GROUP_NAMES = new ArrayList<>();
	public static List<String> getDCCComponentsGroupNames(){
		return DCC_COMPONENTS_GROUP_NAMES;
	}
	public static final String DCC_PIPELINERUNS="PipelineRuns";
	public static final String DCC_TRIGGERRUNS="TriggerRuns";
	public static final String PIPELINERUNS_TABLE_STARTS="<--table PipelineRuns starts-->\n";
	/**
	 * Holds eight pipe-separated column names, each followed by '|' including the last, and the
	 * line ends with a newline.
	 */
	public static final String PIPELINERUNS_TABLE_HEADER="PipelineRunID|PipelineName|PipelineRunStatus|PipelineRunStartTime|PipelineRunEndTime|PipelineRunDuration|PipelineTriggeredByID|PipelineTriggeredByName|\n";
	public static final String PIPELINERUNS_TABLE_ENDS="<--table PipelineRuns ends-->\n";
	public static final String TRIGGERRUNS_TABLE_STARTS="<--table TriggerRuns starts-->\n";
	public static final String TRIGGERRUNS_TABLE_HEADER="TriggerRunID|TriggerName|TriggerType|TriggerRunStatus|TriggerRunScheduleTime|TriggerRunTriggeredTime|TriggerRunDelay|TriggerRunPipelines|\n";
	public static final String TRIGGERRUNS_TABLE_ENDS="<--table TriggerRuns ends-->\n";
	/**
	 * Appends API_VERSION directly, so the result is /queryPipelineRuns followed by the
	 * ?api-version query string. It starts with '/' and carries no resource path of its own.
	 */
	public static final String URL_PIPELINERUNS = "/queryPipelineRuns"+API_VERSION;
	public static final String URL_TRIGGERRUNS = "/queryTriggerRuns"+API_VERSION;
}
