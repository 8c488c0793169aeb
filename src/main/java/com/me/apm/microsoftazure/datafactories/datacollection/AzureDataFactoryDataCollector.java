/*
 * Collects pipeline-run and trigger-run statistics for one monitored Azure Data Factory and turns
 * them into pipe-delimited text tables, each followed by a success-rate line. The constructor
 * stores its inputs and then calls setMonitorProps, which fills the fields every request relies
 * on: resource path, management host, proxy map, poll interval and, in OAuth mode, the provider
 * id. fetchRunStatistics builds one set of API properties and passes it to
 * getRunStatisticsAPIResponse, first for PipelineRuns and then for TriggerRuns. Each call checks
 * that its component is enabled, derives a time window, builds the query body, sends it, trims the
 * result to a configured limit and hands it to the matching parser. Failures are logged, and API
 * errors are added to the caller's error set, so each step returns an empty or partial string
 * instead of throwing.
 */
package com.me.apm.microsoftazure.datafactories.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MathUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.Predicate;
import com.me.apm.microsoftazure.resources.util.AzureResourcesUtil;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AzureDataFactoryDataCollector 
{
	/**
	 * Default host only; setMonitorProps replaces it with the host returned for the account type
	 * before any request is sent.
	 */
	private String azureManagementAPIHost = "management.azure.com";
	/**
	 * The "N.D" marker stands for a missing value here and in every output column below.
	 */
	private String resourceName = "N.D";
	private String azureResourceID = "N.D";
	/**
	 * Proxy settings keyed by management host; setMonitorProps adds one entry, and the map is
	 * passed to every request.
	 */
	private HashMap<String, Properties> proxyChecks = new HashMap<>();
	/**
	 * monitorPollInterval is in minutes and defaults to 5 in setMonitorProps; it is the fallback
	 * query window when the component has no interval of its own.
	 */
	private long monitorPollInterval, resourceID = -1L, providerID = -1L;
	private String monitorDisplayName, subscriptionID=null, resourceGroupName = null;
	/**
	 * props is the monitor configuration read by setMonitorProps and by the component-enabled
	 * check; accessToken is used only to build the API properties.
	 */
	private Properties props = null, accessToken = null;
	private boolean isOAuthMode = false;
	/**
	 * Set owned by the caller; run-statistics API failures are added to it as formatted messages.
	 */
	private Set<String> errorMessages = null;

	/**
	 * Fields must be assigned before setMonitorProps runs, because it reads props and isOAuthMode;
	 * in OAuth mode the providerID argument is then replaced by the value in props.
	 */
	public AzureDataFactoryDataCollector(Properties props, Properties accessToken, boolean isOAuthMode, long providerID, Set<String> errorMessages) {
		super();
		this.providerID = providerID;
		this.props = props;
		this.isOAuthMode = isOAuthMode;
		this.accessToken = accessToken;
		this.errorMessages = errorMessages;
		setMonitorProps();
	}

	/**
	 * Fetches the run statistics of Pipelines (PipelineRuns) and Triggers (TriggerRuns)
	 * associated with the monitored DataFactory.
	 *
	 * <p>
	 * The method dispatches sequential API requests against the Azure Management REST endpoint 
	 * to retrieve execution metrics of the DataFactory.
	 * Specifically targets:
	 * <ul>
	 * <li><b>PipelineRuns</b> - Pipeline execution metadata and success/failure status</li>
	 * <li><b>TriggerRuns</b> - Trigger execution metadata, delays, and derived trigger success rates</li>
	 * </ul>
	 * </p>
	 *
	 * @return The parsed run statistics wrapped in table delimiters (<code>&lt;--table ... starts--&gt;</code>).
	 */
	public String fetchRunStatistics() 
	{
	    StringBuilder toReturn = new StringBuilder();
	    
	    try {

	        // The same apiProps object is handed to both component calls, and each call reads its
	        // "error" and "errorResponse" entries after a blank response.
	        Properties apiProps = AzureResourcesUtil.toGetAPIErrorResponse(isOAuthMode, accessToken, true, true);
	        // Adds the retry flag read from the monitor props to the shared API properties.
	        apiProps.put("urlRetry", AzureResourcesUtil.checkIfRetryEnabled(props));
	        
	        // Pipeline output always comes before trigger output; a disabled or failed component
	        // adds an empty string, so the other section still appears.
	        toReturn.append(getRunStatisticsAPIResponse(apiProps, "PipelineRuns"));
	        toReturn.append(getRunStatisticsAPIResponse(apiProps, "TriggerRuns"));
	        
	    } catch (Exception e) {
	        // Whatever was appended before the exception is still returned.
	        AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+"fetchRunStatistics()::"+
	        		"MonitorName::"+this.monitorDisplayName+"::"+"Error fetching run statistics::"+"Error - "+e.getMessage());
	        
	        e.printStackTrace();
	    }
	    
	    return toReturn.toString();
	}

	/**
	 * Dispatches an API call against the passed data collection component category (Pipelines or Triggers).
	 * Manages request body construction, error validation, limit parsing bounds, and delegation to 
	 * downstream textual transformation methods.
	 *
	 * @param apiProps Base API metadata, timeout settings, and validation wrappers.
	 * @param dcComponent The data collection component target: <code>PipelineRuns</code> or <code>TriggerRuns</code>.
	 * @return The stringified data collection metrics, or an empty string if no data is identified.
	 */
	public String getRunStatisticsAPIResponse(Properties apiProps, String dcComponent) 
	{
	    StringBuilder toReturn = new StringBuilder();
	    
	    try 
	    {
	        // A disabled component returns an empty string without sending any request.
	        boolean isDCComponentEnabled = CloudUtility.isDcComponentEnabled(props, dcComponent, (int)resourceID, "AzureDataFactory");
	        if(!isDCComponentEnabled) {
	            return toReturn.toString();
	        }
	        
	        // Interval set for this component alone; getStampDurationInMins maps 0, negative and
	        // over-1440 values to a usable window.
	        long dccPollInterval = DifferentialPollingUtil.getPollingIntervalForId(String.valueOf(resourceID), dcComponent);
	        
	        // For example, a component interval of 0 on a monitor polled every 5 minutes gives a
	        // 5-minute window, so only runs updated in the last 5 minutes are asked for.
	        long timeStampDurationInMins = getStampDurationInMins(dccPollInterval);
	        
	        JSONObject requestBody = this.getRequestBody(timeStampDurationInMins, dcComponent);
	        // The data factory's resource id is used directly as the URL path, with the query
	        // endpoint for the component appended.
	        String urlPath = azureResourceID + 
	                ("PipelineRuns".equalsIgnoreCase(dcComponent) ? "/queryPipelineRuns?api-version=2018-06-01" : 
	                "/queryTriggerRuns?api-version=2018-06-01");
	        
	        // A blank response is treated as a failure, and the details are then looked up in
	        // apiProps.
	        String response = CloudUtility.getResponse(azureManagementAPIHost, "P", urlPath, isOAuthMode, providerID, 
	                proxyChecks, requestBody, false, apiProps, true);
	        
	        if(StringUtils.isNotBlank(response)) 
	        {
	            String limitKey = "PipelineRuns".equalsIgnoreCase(dcComponent) ? 
	                    "am.azure.df.pipeline.runs.limit" : "am.azure.df.trigger.runs.limit";
	            
	            // The row limit comes from a server config key for each component; a value outside
	            // 50 to 500, or one that does not parse, falls back to 200 rather than being
	            // clamped. For example, 1000 gives 200 and 40 gives 200.
	            Integer recordLimit = AMSecurityUtil.parseInt(DBUtil.getServerConfigValue(limitKey), false);
	            recordLimit = 
	                    recordLimit != null && (recordLimit >= 50 && recordLimit <= 500) ? recordLimit : 200;
	            
	            // The first response page and the same body, path and limit go to
	            // getCompleteResponse, whose returned array is what the parsers read.
	            JSONObject jsonObject = new JSONObject(response);
	            JSONArray resultArray = AzureResourcesUtil.getCompleteResponse(jsonObject, apiProps, azureManagementAPIHost, 
	                    isOAuthMode, providerID, proxyChecks, resourceID, urlPath, recordLimit, -1, requestBody);
	            
	            // The limit is also passed to the parser, which trims the rows again before
	            // building the table.
	            toReturn.append("PipelineRuns".equalsIgnoreCase(dcComponent) ?
	                    parsePipelineRunStatisticsResponse(resultArray, recordLimit) : 
	                    parseTriggerRunStatisticsResponse(resultArray, recordLimit));
	        }
	        else if (StringUtils.isNotBlank(apiProps.getProperty("error")) || 
	                StringUtils.isNotBlank(apiProps.getProperty("errorResponse"))) 
	        {
	            String errorMsg = AzureResourcesUtil.setAPIErrorMessage(apiProps, resourceID, resourceName, resourceGroupName, 
	                    subscriptionID, azureResourceID, "AzureDataFactory");
	            // The localized message wraps the detailed error text, and it goes to the caller's
	            // set, so the failure is reported without stopping the trigger call.
	            errorMessages.add(FormatUtil.getString("am.azure.df.run.statistics.failed", new String[] {errorMsg}));
	            
	            AMLog.logCloudMonitorDebug("Azure::"+"AzureDataFactory::"+"ResID::"+resourceID+"::"+"getRunStatisticsAPIResponse()::"+
	                    "Error occurred while getting run statistics for data factory::Error::"+errorMsg);
	        }
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+"getRunStatisticsAPIResponse()::"+
	                "MonitorName::"+this.monitorDisplayName+"::"+"Error getting run statistics API response::"+"Error - "+e.getMessage());
	        
	        e.printStackTrace();
	    }
	    
	    return toReturn.toString();
	}

	/**
	 * Parses an array of pipeline runs and formats them into text.
	 * Tracks total executions, converts running durations to seconds, and accumulates status metrics.
	 */
	@SuppressWarnings("unchecked")
	private String parsePipelineRunStatisticsResponse(JSONArray pipelineRuns, int recordLimit) 
	{
	    // The header is written first, but the null and empty checks below return "" and drop the
	    // whole section, including the end marker and rate line.
	    StringBuilder parsedOutput = new StringBuilder();
	    parsedOutput
	    .append("<--table PipelineRuns starts-->\n")
	    .append("PipelineRunID")
	    .append("|")
	    .append("PipelineName")
	    .append("|")
	    .append("PipelineRunStatus")
	    .append("|")
	    .append("PipelineRunStartTime")
	    .append("|")
	    .append("PipelineRunEndTime")
	    .append("|")
	    .append("PipelineRunDuration")
	    .append("|")
	    .append("PipelineTriggeredByID")
	    .append("|")
	    .append("PipelineTriggeredByName")
	    .append("|")
	    .append("\n");

	    // Both counters stay 0 if the list cannot be read, and the rate line is then computed from
	    // 0 of 0.
	    int totalPipeLineRuns = 0, succeededPipeLineRuns = 0;
	    
	    try {
	        if(pipelineRuns == null) {
	            AMLog.logCloudMonitorInfo("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                    "parsePipelineRunStatisticsResponse()::"+"Pipeline runs array is null");
	            return "";
	        }
	        
	        try {
	            // The JsonPath multi-property query gives one map per run holding just these keys,
	            // so every other field of the response is ignored.
	            String query = "$.[*].['runId', 'pipelineName', 'status', 'runStart', 'runEnd', " +
	                    "'durationInMs', 'invokedBy']";
	                
	            List<Map<String, Object>> pipelineRunsList = (List<Map<String, Object>>)JsonPath.read(pipelineRuns.toString(), query);
	            
	            if(pipelineRunsList == null || pipelineRunsList.isEmpty()) {
	                AMLog.logCloudMonitorInfo("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                        "parsePipelineRunStatisticsResponse()::"+"No pipeline runs data found to parse");
	                return "";
	            }
	            
	            // Only the first recordLimit runs are kept; the request sorts by RunStart
	            // descending, so these are the newest. For example, 320 runs with a limit of 200
	            // give 200 rows and a total of 200, so the success rate covers only the kept runs.
	            totalPipeLineRuns = pipelineRunsList.size();
	            pipelineRunsList = 
	                    totalPipeLineRuns > recordLimit ? pipelineRunsList.subList(0, recordLimit) : pipelineRunsList;
	            totalPipeLineRuns = pipelineRunsList.size();
	            
	            for(Map<String, Object> obj : pipelineRunsList) 
	            {
	                try {
	                    
	                    // Each field falls back to "N.D" when it is absent, null or empty.
	                    String runId = obj.get("runId") != null && StringUtils.isNotEmpty(obj.get("runId").toString()) ? 
	                            obj.get("runId").toString() : "N.D";
	                            
	                    String pipelineName = obj.get("pipelineName") != null && StringUtils.isNotEmpty(obj.get("pipelineName").toString()) ? 
	                            obj.get("pipelineName").toString() : "N.D";
	                            
	                    String status = obj.get("status") != null && StringUtils.isNotEmpty(obj.get("status").toString()) ? 
	                            obj.get("status").toString() : "N.D";
	                    // Success is counted before the runId check below, so a succeeded run with
	                    // no runId raises the rate even though it writes no row.
	                    if("Succeeded".equalsIgnoreCase(status)) {
	                        succeededPipeLineRuns++;
	                    }
	                    
	                    String runStart = obj.get("runStart") != null && StringUtils.isNotEmpty(obj.get("runStart").toString()) ? 
	                            obj.get("runStart").toString() : "N.D";
	                            
	                    String runEnd = obj.get("runEnd") != null && StringUtils.isNotEmpty(obj.get("runEnd").toString()) ? 
	                            obj.get("runEnd").toString() : "N.D";
	                            
	                    // Zulu timestamps are converted to local Date objects and written in
	                    // Date.toString form; a missing value stays "N.D".
	                    Date startDate = !"N.D".equalsIgnoreCase(runStart) ? CloudUtility.convertZuluToLocalDate(runStart) : null;
	                    runStart = startDate != null ? startDate.toString() : "N.D";
	                    
	                    Date endDate = !"N.D".equalsIgnoreCase(runEnd) ? CloudUtility.convertZuluToLocalDate(runEnd) : null;
	                    runEnd = endDate != null ? endDate.toString() : "N.D";
	                    
	                    String durationInMs = obj.get("durationInMs") != null && StringUtils.isNotEmpty(obj.get("durationInMs").toString()) ? 
	                            obj.get("durationInMs").toString() : "N.D";
	                    // Integer division truncates, so 12345 ms becomes 12 seconds; a
	                    // non-numeric value throws, and the per-run catch skips that row.
	                    String durationInSeconds = !durationInMs.equalsIgnoreCase("N.D") ? String.valueOf(Long.parseLong(durationInMs)/1000) : "N.D";
	                    
	                    // invokedBy is rebuilt as a JSONObject from its string form so that
	                    // optString can return "N.D" for a missing id or name.
	                    JSONObject invokedByObj = obj.get("invokedBy") != null && StringUtils.isNotEmpty(obj.get("invokedBy").toString()) ? 
	                            new JSONObject(obj.get("invokedBy").toString()) : null;
	                    String invokeByName = "N.D", invokeById = "N.D";
	                    
	                    if(invokedByObj != null) {
	                        invokeById = invokedByObj.optString("id", "N.D");
	                        invokeByName = invokedByObj.optString("name", "N.D");
	                    }
	                    
	                    // Rows are written only for runs that have an id, although the total above
	                    // still counts runs without one.
	                    if(!"N.D".equalsIgnoreCase(runId)) {
	                        parsedOutput
	                        .append(runId)
	                        .append("|")
	                        .append(pipelineName)
	                        .append("|")
	                        .append(status)
	                        .append("|")
	                        .append(runStart)
	                        .append("|")
	                        .append(runEnd)
	                        .append("|")
	                        .append(durationInSeconds)
	                        .append("|")
	                        .append(invokeById)
	                        .append("|")
	                        .append(invokeByName)
	                        .append("|")
	                        .append("\n");
	                    }
	                } catch (Exception e) {
	                    // A failure while reading one run is logged and the loop goes on with the
	                    // next run; any success already counted for that run remains.
	                    AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                            "parsePipelineRunStatisticsResponse()::"+"Error processing pipeline run" +"::Error - "+e.getMessage());
	                    e.printStackTrace();
	                }
	            }
	        } catch (Exception e) {
	            AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                    "parsePipelineRunStatisticsResponse()::"+"Error processing pipeline list" +"::Error - "+e.getMessage());
	            e.printStackTrace();
	        }
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+"parsePipelineRunStatisticsResponse()::"+
	                "MonitorName::"+this.monitorDisplayName+"::"+"Error parsing pipeline statistics::"+"Error - "+e.getMessage());
	        
	        e.printStackTrace();
	    }
	    
	    // The end marker and rate line are appended even after a caught error, so the rows
	    // collected so far still form a closed table.
	    parsedOutput.append("<--table PipelineRuns ends-->\n");
	    
	    // Succeeded runs as a percentage of the kept runs; for example, 150 succeeded out of 200
	    // gives 75.0.
	    double pipelineSuccessRate = MathUtil.calculatePercentage(succeededPipeLineRuns, totalPipeLineRuns);
	    parsedOutput
	    .append("PipelineSuccessRate")
	    .append("=")
	    .append(pipelineSuccessRate)
	    .append("\n");
	    
	    return parsedOutput.toString();
	}

	/**
	 * Parses an array of trigger runs and converts them into structured string metrics.
	 * Calculates trigger success rates out of total dispatched triggers.
	 */
	@SuppressWarnings("unchecked")
	private String parseTriggerRunStatisticsResponse(JSONArray triggerRuns, int recordLimit) 
	{
	    // Same structure as the pipeline table, but with trigger columns; a null or empty input
	    // again drops the whole section.
	    StringBuilder parsedOutput = new StringBuilder();
	    
	    parsedOutput
	    .append("<--table TriggerRuns starts-->\n")
	    .append("TriggerRunID")
	    .append("|")
	    .append("TriggerName")
	    .append("|")
	    .append("TriggerType")
	    .append("|")
	    .append("TriggerRunStatus")
	    .append("|")
	    .append("TriggerRunScheduleTime")
	    .append("|")
	    .append("TriggerRunTriggeredTime")
	    .append("|")
	    .append("TriggerRunDelay")
	    .append("|")
	    .append("TriggerRunPipelines")
	    .append("|")
	    .append("\n");

	    int totalTriggerRuns = 0, succeededTriggerRuns = 0;
	    
	    try {
	        if(triggerRuns == null) {
	            AMLog.logCloudMonitorInfo("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                    "parseTriggerRunStatisticsResponse()::"+"Trigger runs array is null");
	            return "";
	        }
	        
	        try {
	            // properties and triggeredPipelines are nested objects and come back as maps,
	            // which the casts below depend on.
	            String query = "$.[*].['triggerRunId', 'triggerName', 'triggerType', 'status', 'properties', " +
	                    "'triggeredPipelines']";
	                
	            List<Map<String, Object>> triggerRunsList = (List<Map<String, Object>>)JsonPath.read(triggerRuns.toString(), query);
	            
	            if(triggerRunsList == null || triggerRunsList.isEmpty()) {
	                AMLog.logCloudMonitorInfo("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                        "parseTriggerRunStatisticsResponse()::"+"No trigger runs data found");
	                return "";
	            }
	            
	            // Trimmed to recordLimit exactly as for pipeline runs; the request sorts by
	            // TriggerRunTimestamp descending, so the newest runs are kept.
	            totalTriggerRuns = triggerRunsList.size();
	            triggerRunsList = 
	                    totalTriggerRuns > recordLimit ? triggerRunsList.subList(0, recordLimit) : triggerRunsList;
	            totalTriggerRuns = triggerRunsList.size();
	            
	            for(Map<String, Object> obj : triggerRunsList) 
	            {
	                try {
	                    String triggerRunId = obj.get("triggerRunId") != null && StringUtils.isNotEmpty(obj.get("triggerRunId").toString()) ? 
	                            obj.get("triggerRunId").toString() : "N.D";
	                    String triggerName = obj.get("triggerName") != null && StringUtils.isNotEmpty(obj.get("triggerName").toString()) ? 
	                            obj.get("triggerName").toString() : "N.D";
	                    String triggerType = obj.get("triggerType") != null && StringUtils.isNotEmpty(obj.get("triggerType").toString()) ? 
	                            obj.get("triggerType").toString() : "N.D";
	                    String status = obj.get("status") != null && StringUtils.isNotEmpty(obj.get("status").toString()) ? 
	                            obj.get("status").toString() : "N.D";
	                    
	                    // Counted before the id check, as in the pipeline parser.
	                    if("Succeeded".equalsIgnoreCase(status)) {
	                        succeededTriggerRuns++;
	                    }
	                    
	                    // A properties value that is not a map throws on the cast, and the per-run
	                    // catch skips that trigger run.
	                    Map<String, Object> properties = obj.get("properties") != null && StringUtils.isNotEmpty(obj.get("properties").toString()) ? 
	                            (Map<String, Object>)obj.get("properties") : null;
	                    
	                    String scheduleTime = "N.D", triggeredTime = "N.D";
	                    // The delay stays 0 when either time is missing, so a 0 in the output can
	                    // mean no delay or unknown times.
	                    long runDelayInSec = 0;
	                    
	                    if(properties != null) 
	                    {
	                        // Both times are read in MM/dd/yyyy HH:mm:ss form and rewritten as ISO
	                        // zulu strings, which is the form the delay helper and the local-date
	                        // conversion take.
	                        scheduleTime = properties.getOrDefault("ScheduleTime", "N.D").toString();
	                        scheduleTime = !"N.D".equalsIgnoreCase(scheduleTime) ? 
	                                CloudUtility.convertTimeFormat(scheduleTime, 
	                                        "MM/dd/yyyy HH:mm:ss", 
	                                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") : "N.D";
	                        triggeredTime = properties.getOrDefault("TriggerTime", "N.D").toString();
	                        triggeredTime = !"N.D".equalsIgnoreCase(triggeredTime) ? 
	                                CloudUtility.convertTimeFormat(triggeredTime, 
	                                        "MM/dd/yyyy HH:mm:ss", 
	                                        "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") : "N.D";
	                        
	                        // The delay is computed from the zulu strings before they are
	                        // overwritten with local Date text below; moving this after those
	                        // lines would pass it the wrong format.
	                        if(!"N.D".equalsIgnoreCase(scheduleTime) && !"N.D".equalsIgnoreCase(triggeredTime)) {
	                            runDelayInSec = 
	                                    CloudUtility.calculateDifferenceInSecondsForZuluDate(triggeredTime, scheduleTime);
	                        }
	                        
	                        // After the delay is taken, the times are replaced with their local
	                        // Date.toString form for output.
	                        Date scheduleDate = !"N.D".equalsIgnoreCase(scheduleTime) ? 
	                                CloudUtility.convertZuluToLocalDate(scheduleTime) : null;
	                        scheduleTime = scheduleDate != null ? scheduleDate.toString() : "N.D";
	                        
	                        Date triggeredDate = !"N.D".equalsIgnoreCase(triggeredTime) ? 
	                                CloudUtility.convertZuluToLocalDate(triggeredTime) : null;
	                        triggeredTime = triggeredDate != null ? triggeredDate.toString() : "N.D";
	                    }
	                    
	                    // The pipelines column holds the number of entries in the
	                    // triggeredPipelines map, or 0 when it is absent or empty.
	                    Map<String, Object> triggeredPipelines = obj.get("triggeredPipelines") != null && 
	                            StringUtils.isNotEmpty(obj.get("triggeredPipelines").toString()) ? 
	                                    (Map<String, Object>)obj.get("triggeredPipelines") : null;
	                    int pipelinesTriggeredCount = triggeredPipelines != null ? triggeredPipelines.size() : 0;
	                    
	                    // Rows are written only for runs that have a trigger run id.
	                    if(!"N.D".equalsIgnoreCase(triggerRunId)) {
	                        parsedOutput
	                        .append(triggerRunId)
	                        .append("|")
	                        .append(triggerName)
	                        .append("|")
	                        .append(triggerType)
	                        .append("|")
	                        .append(status)
	                        .append("|")
	                        .append(scheduleTime)
	                        .append("|")
	                        .append(triggeredTime)
	                        .append("|")
	                        .append(runDelayInSec)
	                        .append("|")
	                        .append(pipelinesTriggeredCount)
	                        .append("|")
	                        .append("\n");
	                    }
	                    
	                } catch (Exception e) {
	                    // A per-run failure skips only that row, and later runs are still read.
	                    AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                            "parseTriggerRunStatisticsResponse()::"+"Error processing trigger run" +"::Error - "+e.getMessage());
	                    e.printStackTrace();
	                }
	            }
	        } catch (Exception e) {
	            AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                    "parseTriggerRunStatisticsResponse()::"+"Error processing trigger list" +"::Error - "+e.getMessage());
	            e.printStackTrace();
	        }
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+"parseTriggerRunStatisticsResponse()::"+
	                "MonitorName::"+this.monitorDisplayName+"::"+"Error parsing trigger statistics::"+"Error - "+e.getMessage());
	        e.printStackTrace();
	    }
	    
	    parsedOutput.append("<--table TriggerRuns ends-->\n");
	    
	    // Succeeded trigger runs as a percentage of the kept trigger runs.
	    double triggerSuccessRate = MathUtil.calculatePercentage(succeededTriggerRuns, totalTriggerRuns);
	    parsedOutput
	    .append("TriggerSuccessRate")
	    .append("=")
	    .append(triggerSuccessRate)
	    .append("\n");
	    
	    return parsedOutput.toString();
	}

	/**
	 * Builds the run query request body with the zulu time boundaries and the descending sort order.
	 */
	private JSONObject getRequestBody(long timeStampDurationInMins, String dcComponent) 
	{
	    JSONObject requestBody = new JSONObject();
	    
	    try {
	        // The window ends now and starts timeStampDurationInMins earlier; with 5 minutes it
	        // covers the last 5 minutes up to this instant.
	        Instant currentTimeInstant = Instant.now();
	        String currentTime = currentTimeInstant.toString();
	        
	        Instant pastTime = currentTimeInstant.minus(Duration.ofMinutes(timeStampDurationInMins));
	        
	        try {
	            // lastUpdatedAfter and lastUpdatedBefore bound the window, so runs outside it are
	            // not returned.
	            requestBody.put("lastUpdatedAfter", pastTime);
	            requestBody.put("lastUpdatedBefore", currentTime);
	            
	            List<JSONObject> orderByList = new ArrayList<>();
	            JSONObject orderByObj = new JSONObject();
	            // The sort key depends on the component, and descending order puts the newest runs
	            // first, which the recordLimit trimming in the parsers relies on.
	            orderByObj.put("orderBy", "PipelineRuns".equalsIgnoreCase(dcComponent) ? 
	                    "RunStart" : "TriggerRunTimestamp");
	            orderByObj.put("order", "DESC");
	            
	            orderByList.add(orderByObj);
	            requestBody.put("orderBy", orderByList);
	            
	            // An empty filters list adds no filtering beyond the time window.
	            requestBody.put("filters", new ArrayList<>());
	        } catch (Exception e) {
	            AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                    "getRequestBody()::"+"MonitorName::"+this.monitorDisplayName+"::"+"Error creating request body::"+"Error - "+e.getMessage());
	            e.printStackTrace();
	            // Resets to an empty body, so a partly built body is never sent.
	            requestBody = new JSONObject();
	        }
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+"getRequestBody()::"+
	                "MonitorName::"+this.monitorDisplayName+"::"+"Error creating request body::"+"Error - "+e.getMessage());
	        
	        e.printStackTrace();
	    }
	    
	    return requestBody;
	}

	/**
	 * Safely resolves the timestamp duration interval constraint based on DCC configurations.
	 * Guards against negative or huge unbounded values by falling back to safe default durations (1440 minutes).
	 */
	private long getStampDurationInMins(long dccPollInterval) 
	{
	    // Examples: 30 gives 30; 0 with a monitor interval of 5 gives 5; 0 with a monitor interval
	    // of 2000 gives 1440; -1 or 2000 gives 1440.
	    long timeStampDurationInMins = dccPollInterval;
	    
	    try {
	        // 0 means the component has no interval of its own, so the monitor's interval is used
	        // if it lies in 1 to 1440.
	        if(dccPollInterval == 0L) {
	            timeStampDurationInMins = monitorPollInterval > 0 && monitorPollInterval <= 1440 ? monitorPollInterval : 1440;
	        }
	        else if(dccPollInterval < 0L || dccPollInterval > 1440L) {
	            timeStampDurationInMins = 1440;
	        }
	    } catch (Exception e) {
	        AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+
	                "getStampDurationInMins()::"+"MonitorName::"+this.monitorDisplayName+"::"+"Error calculating timestamp duration in minutes from DCC configuration::"+"Error - "+e.getMessage());
	        
	        e.printStackTrace();
	        timeStampDurationInMins = 1440;
	    }
	    
	    return timeStampDurationInMins;
	}

	/**
	 * Reads the monitor, subscription, resource, poll interval and proxy properties 
	 * into the collector fields.
	 */
	private void setMonitorProps() 
	{
		try {
			// If any step below throws, the remaining fields keep their defaults, such as the
			// "N.D" resource path or the default host.
			this.resourceID = AzureResourcesUtil.parseResourceID(props);
			this.subscriptionID = props.getProperty("SubscriptionID");
			this.monitorDisplayName = props.getProperty("displayname");
			String azureAccountType = AzureResourcesUtil.getAzureAccountType(props);
			// The data factory's resource id is also the base of every query URL, and the resource
			// group and name are derived from it.
			this.azureResourceID = props.getProperty("AzureDataFactoryID");
			Properties resourceProps = AzureResourcesUtil.getResourceNameAndResourceGroupNameFromAzureResourceID(azureResourceID);
			this.resourceGroupName = resourceProps.getProperty("ResourceGroupName");
			this.resourceName = resourceProps.getProperty("ResourceName");
			// A missing or non-numeric interval, such as "1.5", gives 5 minutes.
			this.monitorPollInterval = StringUtils.isNumeric(props.getProperty("pollintervalinmin")) ? Long.parseLong(props.getProperty("pollintervalinmin")) : 5;
			this.azureManagementAPIHost = AzureResourcesUtil.getAzureManagementAPIHost(azureAccountType);
			// The proxy entry is stored under the resolved host, because requests look it up with
			// that key.
			this.proxyChecks.put(this.azureManagementAPIHost, ProxyUtil.proxyCheck("management.azure.com"));
			if(this.isOAuthMode) {
				// In OAuth mode, providerId must be stored in props as a Long; any other type
				// throws on the cast, and the exception is logged by the catch below.
				this.providerID = (Long) props.get("providerId"); 
			}
		} catch (Exception e) {
			AMLog.logCloudMonitorDebug("Microsoft Azure::"+"AzureDataFactory::"+"ResID::"+this.resourceID+"::"+"setMonitorProps()::"+
					"Monitorname="+this.monitorDisplayName+"::"+"Error setting data factory info from props::"+"Error - "+e.getMessage());

			e.printStackTrace();
		}
	}
}
