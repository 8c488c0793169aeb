/*
 * Describes how lifecycle policies are monitored through the dlm REST API. A GET on /policies
 * lists policies, and a GET on /policies/{id} fetches one, with the id placed in the path. The
 * single-policy response feeds both the configurationMetrics paths and a table of at most four
 * schedules taken from the Policy.PolicyDetails.Schedules array. PolicyState equal to ENABLED is
 * the state value.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AmazonDataLifecycleManagerConstants extends AmazonAPIConstants 
{
	/**
	 * Base path of the schedule array. The table appends [*] to walk each schedule, while the
	 * configuration entries below spell the same path out literally.
	 */
	private static final String SCHEDULES_PATH="$.Policy.PolicyDetails.Schedules";
	/**
	 * Row cap passed to setMaxTableRecords, so a policy with six schedules shows only four rows.
	 */
	private static final int MAX_SCHEDULE_ROWS=4;
	
	public AmazonDataLifecycleManagerConstants()
	{
		super();
		serviceName="dlm";
		useGlobalRegion=false;
		getAPIURI="/policies/{0}";
		listAPIURI="/policies";
		// DLMPolicyID is the only argument the get request uses. DLMPolicyType is collected by a
		// header below but is not part of these parameters.
		getAPIParams= new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "DLMPolicyID"};
		listAPIParsingType=AmazonCustomTypes.LIST_JSON_OBJECTS;
		xmlNodeName="$.Policies[*]";
		responseType="application/json";
		stateMetricValues=new String[] {"PolicyState","ENABLED"};
		
		configurationMetrics.put("DLMPolicyID", new String[] { "$.Policy.PolicyId", "" });
		configurationMetrics.put("PolicyName", new String[] { "$.Policy.Tags.Name", "" });
		configurationMetrics.put("Description", new String[] { "$.Policy.Description", "trimStringToColumnLimit" });
		configurationMetrics.put("PolicyState", new String[] { "$.Policy.State", "" });
		configurationMetrics.put("PolicyStatusMessage", new String[] { "$.Policy.StatusMessage", "trimStringToColumnLimit" });
		configurationMetrics.put("ExecutionRole", new String[] { "$.Policy.ExecutionRoleArn", "" });
		configurationMetrics.put("CreationDate", new String[] { "$.Policy.DateCreated", "convertZuluToLocalDate" });
		configurationMetrics.put("ModifiedDate", new String[] { "$.Policy.DateModified", "convertZuluToLocalDate" });
		configurationMetrics.put("DefaultPolicy", new String[] { "$.Policy.DefaultPolicy", "setEnabledDisabledForBoolean" });
		configurationMetrics.put("ExtendDeletion", new String[] { "$.Policy.PolicyDetails.ExtendDeletion", "setEnabledDisabledForBoolean" });
		configurationMetrics.put("ResourceTypes",new String[] { "$.Policy.PolicyDetails.ResourceTypes", "listToCommaSeparatedString" });
		configurationMetrics.put("TargetTags", new String[] { "$.Policy.PolicyDetails.TargetTags", "getDLMTargetTags" });
		// This entry and the four after PolicyType all read the whole Schedules array, each
		// through a different converter, so one array yields a count plus several summary values.
		configurationMetrics.put("Schedules", new String[] { "$.Policy.PolicyDetails.Schedules", "getJSONArraySize" });
		configurationMetrics.put("PolicyType", new String[] { "$.Policy.PolicyDetails.PolicyType", "" });
		configurationMetrics.put("CrossRegionCopy", new String[] { "$.Policy.PolicyDetails.Schedules", "getDLMCrossRegionCopyState" });
		configurationMetrics.put("SnapshotArchival", new String[] { "$.Policy.PolicyDetails.Schedules", "getDLMArchivalState" });
		configurationMetrics.put("ScriptExecution", new String[] { "$.Policy.PolicyDetails.Schedules", "getDLMScriptExecutionState" });
		configurationMetrics.put("VSSBackup", new String[] { "$.Policy.PolicyDetails.Schedules", "getDLMVSSBackupState" });
		
		// Built by a static helper that reads no instance state, so calling it from the
		// constructor is independent of field order.
		tabularMetrics.put("PolicyScheduleDetails", getPolicyScheduleDetails());
		
		monitorCONFHeaders.put("Resource Name",	new Object[] { "PolicyId",AmazonCustomTypes.JSON_PATH });
		// The only header with a third element: a converter name applied to the PolicyId value.
		monitorCONFHeaders.put("Display Name",	new Object[] { "PolicyId",AmazonCustomTypes.JSON_PATH,"getDLMPolicyDisplayName" });
		monitorCONFHeaders.put("@Argument-DLMPolicyID",	new Object[] { "PolicyId",AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-DLMPolicyType",	new Object[] { "PolicyType",AmazonCustomTypes.JSON_PATH });
		monitorCONFHeaders.put("@Argument-REGION",	new Object[] { "REGION",AmazonCustomTypes.REGION });
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}


	@Override
	public String getDefaultRegion(Properties props) {
		return null;
	}


	public APIRequests getAPIRequestObjectForListAPI() {
		
		// Sends no headers and no body; the list call is a plain GET on /policies.
		APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
		apiRequests.setResponseType(getResponseType());
		
		return apiRequests;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
		
		// MessageFormat substitutes object[0] into {0}, so policy-0abc gives
		// /policies/policy-0abc. Any further array elements are ignored, and a numeric argument
		// would be locale-formatted, for example 1234 as 1,234.
		String getURI = MessageFormat.format(getGetApiUri(), object);
		APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getURI, null, queryParameters, getURI);
		apiRequests.setResponseType(getResponseType());
		
		return apiRequests;
	}
	
	/**
	 * Defines one row per schedule in the get response. Column paths such as $.Name are relative
	 * to each schedule element. The LinkedHashMap keeps insertion order, so the header set copied
	 * from its keys lists the columns in the order written. ScheduleName is the primary column.
	 */
	private static AmazonTabularAPIConstants getPolicyScheduleDetails() 
	{
		Map<String,String[]> tableValues=new LinkedHashMap<>();

		tableValues.put("ScheduleName",new String[] {"$.Name", ""});
		tableValues.put("ScheduleCreationFrequency",new String[] {"$.CreateRule", "getDLMScheduleFrequency"});
		// Only the first entry of Times is shown, even when a rule lists several.
		tableValues.put("ScheduleCreationTime",new String[] {"$.CreateRule.Times[0]", ""});
		tableValues.put("ScheduleRetentionPeriod",new String[] {"$.RetainRule", "getDLMRetentionPeriod"});
		tableValues.put("ScheduleCopyTagsFromSource",new String[] {"$.CopyTags", "setEnabledDisabledForBoolean"});
		// Both columns read CrossRegionCopyRules: this one through a state converter, the next
		// through a targets converter.
		tableValues.put("ScheduleCrossRegionCopy",new String[] {"$.CrossRegionCopyRules", "getDLMCrossRegionCopyState"});
		tableValues.put("ScheduleCrossRegionCopyTargets", new String[] {"$.CrossRegionCopyRules", "getDLMCrossRegionCopyTargets"});
		Set<String> headers=new LinkedHashSet<>(tableValues.keySet());
		
		AmazonTabularAPIConstants tableConfig=new AmazonTabularAPIConstants();
		tableConfig.setSource(AmazonCustomTypes.GET_API);
		tableConfig.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		tableConfig.setSourceNodeName(SCHEDULES_PATH+"[*]");
		tableConfig.setTableValuesConfig(tableValues);
		tableConfig.setTableHeaders(headers);
		tableConfig.setPrimaryColumn("ScheduleName");
		tableConfig.setMaxTableRecords(MAX_SCHEDULE_ROWS);

		return tableConfig;
	}

}
