/*
 * Holds shared constants for Azure Logic App monitoring: a status list, numeric limits,
 * pipe-delimited table markers and headers, display literals, and REST path templates. Consumption
 * and Standard variants come in pairs. The Standard table headers carry one extra workflow-name
 * column. The Standard URIs route through the site's host runtime, while Consumption URIs address
 * the workflow directly. The URI templates are String.format patterns whose %s slots are filled in
 * order. Each table has a start marker, a header and an end marker, all ending in a newline.
 */
package com.me.apm.microsoftazure.resources.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Constants for Azure Logic Apps monitoring and DCC integration.
 * Contains API versions, monitoring limits, status definitions, and DCC metadata.
 */
public class AzureLogicAppConstants {

	/**
	 * Wraps Arrays.asList in an ArrayList, so this shared static list of seven statuses is
	 * mutable, and any change made through it is seen by every user of the class.
	 */
	public static final List<String> ALLOWED_STATUSES = new ArrayList<>(Arrays.asList("Failed", "Aborted", "Cancelled", "Faulted", "Ignored", "Suspended","TimedOut"));
	/**
	 * Paired bounds of one range, 60 up to 1440, kept as int while the two limits below are long.
	 */
	public static final int LOGIC_APP_DCC_MIN_LIMIT = 60;
	public static final int LOGIC_APP_DCC_MAX_LIMIT = 1440;
	public static final long WORKFLOW_HISTORY_LIMIT = 1000;
	public static final long UNIQUE_TRIGGERS_LIMIT = 10;

	public static final String AZURE_LOGIC_APP_STANDARD = "AzureLogicAppStandard";
	public static final String CONSUMPTION_RESOURCE_ID = "AzureLogicAppConsumptionID";
	public static final String STANDARD_RESOURCE_ID = "AzureLogicAppStandardID";
	/**
	 * Each table block is fenced by a start and an end marker, and both end in a newline, so
	 * whatever follows starts on its own line.
	 */
	public static final String WORKFLOW_HISTORY_TABLE_STARTS = "<--table WorkflowHistory starts-->\n";
	public static final String WORKFLOW_HISTORY_TABLE_ENDS = "<--table WorkflowHistory ends-->\n";//No I18N
	/**
	 * Column names are pipe-separated with a trailing pipe after the last one, giving four columns
	 * here.
	 */
	public static final String WORKFLOW_HISTORY_TABLE_HEADER = "WorkflowName|WorkflowKind|WorkflowState|WorkflowHealthState|\n";
	public static final String TRIGGER_HISTORY_TABLE_STARTS = "<--table TriggerHistory starts-->\n";
	/**
	 * Eight columns for Consumption; the Standard header below repeats them and appends
	 * TriggerHistoryWorkFlowName as a ninth, so a Standard row needs one more field.
	 */
	public static final String TRIGGER_HISTORY_CONSUMPTION_TABLE_HEADER = "TriggerHistoryIdentifier|TriggerHistoryStatus|TriggerHistoryStartTime|TriggerHistoryEndTime|TriggerHistoryDuration|TriggerHistoryFired|TriggerHistoryRunIdentifier|TriggerHistoryName|\n";
	public static final String TRIGGER_HISTORY_STANDARD_TABLE_HEADER = "TriggerHistoryIdentifier|TriggerHistoryStatus|TriggerHistoryStartTime|TriggerHistoryEndTime|TriggerHistoryDuration|TriggerHistoryFired|TriggerHistoryRunIdentifier|TriggerHistoryName|TriggerHistoryWorkFlowName|\n";
	public static final String TRIGGER_HISTORY_TABLE_ENDS = "<--table TriggerHistory ends-->\n";
	public static final String RUN_HISTORY_TABLE_STARTS = "<--table RunHistory starts-->\n";
	/**
	 * Seven columns for Consumption; the Standard variant appends RunHistoryWorkFlowName as an
	 * eighth.
	 */
	public static final String RUN_HISTORY_CONSUMPTION_TABLE_HEADER = "RunHistoryIdentifier|RunHistoryStatus|RunHistoryStartTime|RunHistoryEndTime|RunHistoryDuration|RunHistoryTriggerIdentifier|RunHistoryTriggerName|\n";
	public static final String RUN_HISTORY_STANDARD_TABLE_HEADER = "RunHistoryIdentifier|RunHistoryStatus|RunHistoryStartTime|RunHistoryEndTime|RunHistoryDuration|RunHistoryTriggerIdentifier|RunHistoryTriggerName|RunHistoryWorkFlowName|\n";
	public static final String RUN_HISTORY_TABLE_ENDS = "<--table RunHistory ends-->\n";


	public static final String DCC_TRIGGER_HISTORY = "TriggerHistory";
	public static final String DCC_RUN_HISTORY = "RunHistory";
	public static final String ENABLED = "Enabled";
	public static final String UNHEALTHY = "Unhealthy";
	public static final String FIRED_YES = "Yes";
	public static final String FIRED_NO = "No";

	/**
	 * Positional %s template for String.format taking three arguments in order: subscription,
	 * resource group and site name.
	 */
	public static final String AZURE_LOGIC_APP_STANDARD_WORKFLOW_HISTORY_URI = "/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Web/sites/%s/workflows?api-version=2024-04-01";
	/**
	 * Four slots: subscription, resource group, site and workflow.
	 */
	public static final String AZURE_LOGIC_APP_STANDARD_TRIGGER_LIST_URI = "/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Web/sites/%s/hostruntime/runtime/webhooks/workflow/api/management/workflows/%s/triggers?api-version=2024-04-01";
	/**
	 * Seven slots: subscription, resource group, site, workflow, trigger, status and start time.
	 * The status lands inside single quotes while the start time is inserted bare, and results
	 * come newest first with at most 250 per request.
	 */
	public static final String AZURE_LOGIC_APP_STANDARD_TRIGGER_HISTORY_URI = "/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Web/sites/%s/hostruntime/runtime/webhooks/workflow/api/management/workflows/%s/triggers/%s/histories?api-version=2024-04-01&$filter=status eq '%s' and startTime ge %s &$orderby=startTime desc&$top=250";
	/**
	 * Six slots, the same as the trigger-history template but without the trigger segment.
	 */
	public static final String AZURE_LOGIC_APP_STANDARD_RUN_HISTORY_URI = "/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Web/sites/%s/hostruntime/runtime/webhooks/workflow/api/management/workflows/%s/runs?api-version=2024-04-01&$filter=status eq '%s' and startTime ge %s &$orderby=startTime desc&$top=250";
	/**
	 * Consumption paths address the workflow directly under the Logic provider with no site
	 * segment, so this one needs three slots.
	 */
	public static final String AZURE_LOGIC_APP_CONSUMPTION_TRIGGER_LIST_URI = "/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Logic/workflows/%s/triggers?api-version=2016-06-01";
	/**
	 * Six slots: subscription, resource group, workflow, trigger, status and start time.
	 */
	public static final String AZURE_LOGIC_APP_CONSUMPTION_TRIGGER_HISTORY_URI = "/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Logic/workflows/%s/triggers/%s/histories?api-version=2016-06-01&$filter=status eq '%s' and startTime ge %s &$orderby=startTime desc&$top=250";
	/**
	 * Five slots: subscription, resource group, workflow, status and start time.
	 */
	public static final String AZURE_LOGIC_APP_CONSUMPTION_RUN_HISTORY_URI = "/subscriptions/%s/resourceGroups/%s/providers/Microsoft.Logic/workflows/%s/runs?api-version=2016-06-01&$filter=status eq '%s' and startTime ge %s &$orderby=startTime desc&$top=250";

}
