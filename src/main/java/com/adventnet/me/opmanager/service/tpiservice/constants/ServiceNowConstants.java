/*
 * Collects the fixed values a ServiceNow integration shares: Table API paths, versioned record
 * names, integer sync states, HTTP status codes, key-translation maps, device-type to CMDB class
 * maps, and the full source of JavaScript kept as Java strings for the instance. The business-rule
 * scripts each take the newest u_opmhostdetails row as the remote host and reach it through
 * OpmRestAPI_v1.postMethod, either directly or through the change-request update include. That
 * script include therefore has to exist on the instance before any rule that calls it runs.
 * Several members are non-final statics, so any code can replace them while the process runs.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every member is static and read through the class name. The class has only the implicit public
 * constructor, so creating an instance adds no state of its own.
 */
public class ServiceNowConstants {

    /**
     * Most element names below are built as base name + "_" + this value; for example,
     * "OpmRestAPI" becomes "OpmRestAPI_v1". The script bodies further down spell their own names
     * with a literal "_v1" (new OpmRestAPI_v1(), scriptName "OpManagerSync_v1"), and three names
     * append "v1" directly. Changing this value alone therefore renames records without renaming
     * the identifiers inside the scripts that refer to them.
     */
    public static final String SN_SCRIPT_VERSION = "v1";

    //API Endpoints URL

    public static final String SN_TABLE_API = "/api/now/table/";
    /**
     * Each path starts with the Table API prefix /api/now/table/ followed by one table name, and
     * it is relative to the instance base URL. This one addresses the incident table, whose fields
     * (number, close_notes, assigned_to, priority and others) the incident business rules below
     * read.
     */
    public static final String SN_REQUEST_API = "/api/now/table/incident";
    /**
     * SN_CMDB_API and SN_ASSET_ADD_API hold the same text, a path to the base cmdb_ci table.
     * Because the CMDB class tables extend cmdb_ci, a query on this base table also returns
     * records stored in its child classes, such as those named in CI_CLASS_MAP.
     */
    public static final String SN_CMDB_API = "/api/now/table/cmdb_ci";
    /**
     * sys_user holds user records. The user's name shown in note text by the scripts comes from
     * gs.getUserName(), not from this table.
     */
    public static final String SN_USER_API = "/api/now/table/sys_user";
    /**
     * Despite the constant's name, the path points at sys_user_role, the table of role
     * definitions. The per-user role assignments are in sys_user_has_role on the next line.
     */
    public static final String SN_ADMIN_API = "/api/now/table/sys_user_role";
    public static final String SN_USER_ROLE_API = "/api/now/table/sys_user_has_role";
    /**
     * sys_user_grmember links users to groups, one row per membership. sys_user_group (the next
     * line) holds the groups themselves.
     */
    public static final String SN_USER_GROUP_API = "/api/now/table/sys_user_grmember";
    public static final String SN_GROUP_API = "/api/now/table/sys_user_group";
    /**
     * The ticket-values script reads this table to find the group type named itil. It then keeps
     * groups whose type is empty or that itil type.
     */
    public static final String SN_GROUP_TYPE_API = "/api/now/table/sys_user_group_type";
    /**
     * sys_choice stores each choice-list value together with its label. The incident-activity rule
     * and the change-request add include query it to turn stored values into labels, or labels
     * into values.
     */
    public static final String SN_SYS_CHOICE_API = "/api/now/table/sys_choice";
    /**
     * sys_script holds business rules. The strings below written as executeRule(current, previous)
     * are bodies of that form, run with the record being saved as current and its earlier state as
     * previous.
     */
    public static final String SN_SYS_SCRIPT_API = "/api/now/table/sys_script";
    /**
     * sys_script_include holds reusable server classes. script_include_script and the two downtime
     * includes use the Class.create pattern these records expect, and the record's name must match
     * the class name declared inside the script.
     */
    public static final String SN_SYS_SCRIPT_INCLUDES_API = "/api/now/table/sys_script_include";
    /**
     * sys_dictionary holds field definitions and sys_db_object holds table definitions. The
     * scripts read custom columns such as u_opm_mo_name and u_change_request_synced_to_opmanager,
     * and those columns exist on the instance only when these tables define them.
     */
    public static final String SN_SYS_DICTIONARY_API = "/api/now/table/sys_dictionary";
    public static final String SN_SYS_DBOBJECT_API = "/api/now/table/sys_db_object";
    /**
     * Custom table that the scripts treat as the host registry. They read u_host, the encrypted
     * u_apikey, u_midservername and u_opm_version from it, and in most rules they take the row
     * with the newest sys_created_on.
     */
    public static final String SN_OPM_DETAILS_API = "/api/now/table/u_opmhostdetails";
    /**
     * sys_ws_definition holds scripted REST APIs and sys_ws_operation holds their operations. The
     * strings written as process(request, response), such as the ticket-values, connection-check
     * and instance-delete scripts, are operation bodies.
     */
    public static final String SN_SYS_WS_DEFINITION_API = "/api/now/table/sys_ws_definition";
    public static final String SN_SYS_WS_OPERATION_API = "/api/now/table/sys_ws_operation";
    /**
     * sys_ui_action holds form buttons and links, and the UI page on the next line is what they
     * open in a modal. The modal names used in actions_script and dt_sync_actions_script must
     * equal the page names stored there.
     */
    public static final String SN_SYS_UI_ACTION_API = "/api/now/table/sys_ui_action";
    public static final String SN_SYS_UI_PAGE_API = "/api/now/table/sys_ui_page";
    /**
     * content_css holds style sheets. action_css is written for the markup of the actions page, so
     * its class names (opmMenulList, workflowList, workflowListWrapper) must match that page.
     */
    public static final String SN_CONTENT_CSS_API = "/api/now/table/content_css";
    /**
     * ecc_agent lists MID servers. The REST helper calls setMIDServer only when the stored MID
     * server name is non-empty; otherwise the instance calls the host directly.
     */
    public static final String SN_MIDSERVER_API = "/api/now/table/ecc_agent";
    /**
     * sys_certificate stores certificates on the instance. The scripts in this class do not refer
     * to it.
     */
    public static final String SN_CERTIF_API = "/api/now/table/sys_certificate";
    public static final String SN_ASSET_ADD_API = "/api/now/table/cmdb_ci";
    /**
     * em_event is the Event Management event table. The events posted there are separate from the
     * incidents that the business rules sync.
     */
    public static final String SN_EVENTS_ADD_API = "/api/now/table/em_event";

    /**
     * Resolves to "OpmRestAPI_v1", the same text as the class declared in script_include_script
     * and constructed by the business rules. A script include only loads under its class name, so
     * the record name and the class identifier must stay equal.
     */
    public static final String SN_SCRIPT_INCLUDE_ELEMENT = "OpmRestAPI" + "_" + SN_SCRIPT_VERSION;
    /**
     * Resolves to "OpManagerSync_v1", the same text as the scriptName literal in
     * syncbusiness_rule_script. That rule sends only when scriptName.endsWith(u_opm_version), so
     * with a stored version of "v1" it sends and with "v2" it returns without a call.
     */
    public static final String SN_SCRIPT_ELEMENT = "OpManagerSync" + "_" + SN_SCRIPT_VERSION;
    /**
     * Resolves to "OpmActions_v1". The UI action body stored under it is actions_script.
     */
    public static final String SN_UI_ACTION_ELEMENT = "OpmActions" + "_" + SN_SCRIPT_VERSION;
    /**
     * Resolves to "OpmActionsPage_v1", which is exactly the page name that actions_script passes
     * to new GlideModal. Renaming one without the other makes the modal open an unknown page.
     */
    public static final String SN_UI_ACTION_PAGE_ELEMENT = "OpmActionsPage" + "_" + SN_SCRIPT_VERSION;
    public static final String SN_CONTENT_CSS_ELEMENT = "OpmActionsCSS" + "_" + SN_SCRIPT_VERSION;
    /**
     * Resolves to "OpManagerSyncActivity_v1", matching the scriptName inside
     * activitybusiness_rule_script, which the rule compares against the stored u_opm_version in
     * the same endsWith check.
     */
    public static final String SN_ALARM_SYNC_ACTIVITY_ELEMENT = "OpManagerSyncActivity" + "_" + SN_SCRIPT_VERSION;
    /**
     * Resolves to "OpManagerSyncNotes_v1", matching the scriptName inside
     * notebusiness_rule_script.
     */
    public static final String SN_ALARM_SYNC_NOTES_ELEMENT = "OpManagerSyncNotes" + "_" + SN_SCRIPT_VERSION;
    /**
     * Resolves to "OpManagerCIUpdate_v1". The matching cibusiness_rule_script logs this name on
     * failure but performs no version check.
     */
    public static final String SN_CI_UPDATE_ELEMENT = "OpManagerCIUpdate" + "_" + SN_SCRIPT_VERSION;
	/**
	 * Resolves to "NCM_DEVICE_SYNC_v1", the same text as the scriptName declared inside
	 * ncm_sync_sndevices_script.
	 */
	public static final String SN_NCM_DEVICE_UPDATE_ELEMENT = "NCM_DEVICE_SYNC" + "_" + SN_SCRIPT_VERSION;		
	
	/**
	 * Resolves to "OpManagerDTAddScript_v1". That is the class declared in
	 * add_dt_script_include_script and the processor name passed to new GlideAjax in
	 * dt_sync_actions_client_script, so all three must agree for the client call to reach
	 * executeDTAddRule.
	 */
	public static final String SN_ADD_DT_SCRIPT_INCLUDE_ELEMENT = "OpManagerDTAddScript" + "_" + SN_SCRIPT_VERSION;	
	/**
	 * Resolves to "OpManagerDTUpdateScript_v1". That is the class declared in
	 * dt_sync_update_script_include and constructed by the field, affected-CI and impacted-CI
	 * rules.
	 */
	public static final String SN_UPDATE_DT_SCRIPT_INCLUDE_ELEMENT = "OpManagerDTUpdateScript" + "_" + SN_SCRIPT_VERSION;	
	public static final String SN_DT_FIELDS_UPDATE_ELEMENT = "OpManagerUpdate_Fields_DTScript" + "_" + SN_SCRIPT_VERSION;	
	public static final String SN_AFFECTEDCI_UPDATE_ELEMENT = "OpManagerUpdate_AffectedCI_DTScript" + "_" + SN_SCRIPT_VERSION;	
	/**
	 * Appends "v1" without the underscore, so the result is
	 * "OpManagerUpdate_ImpactedCI_DTScriptv1". Unlike the names built from SN_SCRIPT_VERSION, it
	 * does not change when that constant changes.
	 */
	public static final String SN_IMPACTEDCI_UPDATE_ELEMENT = "OpManagerUpdate_ImpactedCI_DTScript" + "v1";	
	/**
	 * Also appends "v1" directly, giving "OpManagerDeleteDTScriptv1".
	 */
	public static final String SN_DELETE_DT_ELEMENT = "OpManagerDeleteDTScript" + "v1";	
	/**
	 * Resolves to "OpmDTSyncActionsPage_v1", the page name that dt_sync_actions_script opens in
	 * its GlideModal.
	 */
	public static final String SN_DT_SYNC_UI_ACTION_PAGE_ELEMENT = "OpmDTSyncActionsPage" + "_" + SN_SCRIPT_VERSION;
	public static final String SN_DT_SYNC_UI_ACTION_ELEMENT = "OpmDTSyncActions" + "_" + SN_SCRIPT_VERSION;
	/**
	 * Starts empty and is non-final, so any class can assign it and every reader sees the shared
	 * value. Nothing in this class reads or writes it after initialisation.
	 */
	public static String dt_sync_ci_class="";	
	/**
	 * Appends "v1" directly, giving "OpManagerCancelDTScriptv1"; the rule stored under it is
	 * dt_sync_cancelDT_script.
	 */
	public static final String SN_CANCEL_DT_ELEMENT = "OpManagerCancelDTScript" + "v1";

	/**
	 * A plain table name, with no /api/now/table/ prefix, unlike the paths above.
	 */
	public static final String ASSETSYNCTABLE = "TPIASSETSYNC";

    /**
     * The integers are distinct but do not increase with progress: 0 means not configured, 1 down,
     * 2 in progress and 7 all good. Each failed stage is its started value plus one (script
     * creation 3 → 4, asset sync 5 → 6), so code comparing states must test exact values, not
     * ranges.
     */
    public static final int SN_STATUS_DOWN = 1;
    public static final int SN_STATUS_NOT_CONFIGURED = 0;//Servicenow Not Configured
    public static final int SN_STATUS_IN_PROGRESS = 2;
    public static final int SN_STATUS_SCRIPT_CREATION_STARTED = 3; //Script Creation Started
    public static final int SN_STATUS_SCRIPT_CREATION_FAILED = 4; //Script Creation Failed
    public static final int SN_STATUS_ASSET_SYNC_STARTED = 5; //Asset Sync Started
    public static final int SN_STATUS_ASSET_SYNC_FAILED = 6; //Asset Sync Failed
    public static final int SN_STATUS_UP = 7; // All Good

    public static final int LIMIT = 50;	
    /**
     * Table API responses wrap returned records under the key "result" and failures under "error".
     * The downtime include scripts likewise treat a JSON body that has an "error" property as a
     * failed sync.
     */
    public static final String SN_RESULT = "result";
    public static final String SN_ERROR = "error";
    /**
     * Standard HTTP status codes. 401 means the credentials were rejected, 403 means they were
     * accepted but lack the needed role, and 404 means nothing was found at the path.
     */
    public static final int SN_UNAUTHORIZED_STATUS = 401;
    public static final int SN_FORBIDDEN_STATUS = 403;
    public static final int SN_NO_DATA_FOUND_STATUS = 404;
    /**
     * Creates, updates and deletes each report success with a different HTTP code: 201 Created for
     * an insert, 200 OK for an update, and 204 No Content for a delete. A 204 carries no body, so
     * a delete cannot be checked by parsing a "result" key.
     */
    public static final int SN_CREATE_SUCCESS_STATUS = 201;
    public static final int SN_UPDATE_SUCCESS_STATUS = 200;
    public static final int SN_DELETE_SUCCESS_STATUS = 204;
    /**
     * Nine property names held in a non-final, mutable array, so both the reference and its
     * elements can be replaced at runtime. Five of them (reopen, auto sync, reverse sync,
     * activities sync and MID server name) also appear as values in PROPSMAP.
     */
    public static String[] sn_config = new String[]{"ServiceNowReopenTicket", "ServiceNowAutoSync", "ServiceNowReverseSync","ServiceNowIncidentActivitiesSync", "ServiceNowConnectScriptURI", "ServiceNowMidServerName", "ServiceNowTicketAPI", "ServiceNowClearDataAPI", "ServiceNowConsentStatus"};
    /**
     * Twelve parameter names. reopenTicket, autoSync, reverseSync and incidentActivitiesSync are
     * keys of PROPSMAP. consentStatus is not a PROPSMAP key, even though sn_config lists
     * ServiceNowConsentStatus.
     */
    public static String[] sn_params = new String[]{"productName", "serverUrl", "userName", "password", "assetPermission", "userPermission", "incidentPermission", "reopenTicket", "autoSync", "reverseSync","incidentActivitiesSync","consentStatus"};
    /**
     * Nine strings read by position, with positions 0, 6, 7 and 8 all holding "5". The values are
     * text, not integers, so any arithmetic on them needs a parse first.
     */
    public static String[] sn_event_severity = new String[]{"5", "1", "2", "4", "3", "0", "5", "5", "5"};
    /**
     * The reference is final but the HashMap stays mutable, and a lookup of an unlisted category
     * returns null. Three of its four values differ from CI_CLASS_MAP for the same key: Server
     * maps to cmdb_ci_server instead of cmdb_ci_win_server, Router to cmdb_ci_router instead of
     * cmdb_ci_ip_router, and UCS to cmdb_ci_ucs_rack_unit instead of cmdb_ci_ucs_element.
     */
    public static final Map<String, String> SN_CMDB_CATEGORIES_API = new HashMap<String, String>();

    static {
        // Static initialisers run once, in textual order, when the class is initialised, so both
        // maps are filled before any other class can read them.
        SN_CMDB_CATEGORIES_API.put("Server", "cmdb_ci_server");
        SN_CMDB_CATEGORIES_API.put("Router", "cmdb_ci_router");
        SN_CMDB_CATEGORIES_API.put("Printer", "cmdb_ci_printer");
        SN_CMDB_CATEGORIES_API.put("UCS", "cmdb_ci_ucs_rack_unit");
    }

    /**
     * Translates short request keys to stored property names. For example, get("syncSNOWDT")
     * yields "ServiceNowDowntimeSchedulerSync", while isSNOWSyncInitiated maps to itself. A key
     * not put here yields null from the HashMap.
     */
    public static final Map<String, String> PROPSMAP = new HashMap<String, String>();

    static {
        PROPSMAP.put("reopenTicket", "ServiceNowReopenTicket");
        PROPSMAP.put("autoSync", "ServiceNowAutoSync");
        PROPSMAP.put("reverseSync", "ServiceNowReverseSync");
        PROPSMAP.put("incidentActivitiesSync","ServiceNowIncidentActivitiesSync");
        PROPSMAP.put("midServerName", "ServiceNowMidServerName");
        // eventPreference is the only key whose property name does not share its wording: it maps
        // to ServiceNowEventEnabled.
        PROPSMAP.put("eventPreference", "ServiceNowEventEnabled"); // events preference
        PROPSMAP.put("isSNOWSyncInitiated", "isSNOWSyncInitiated");
        PROPSMAP.put("syncSNOWDT","ServiceNowDowntimeSchedulerSync");
    }

        public static String script_include_script = "var OpmRestAPI_v1 = Class.create();\r\n" +
            "OpmRestAPI_v1.prototype = {\r\n" +
            "    initialize: function() {},\r\n" +
            "    getMethod: function(opminstance_id, callURL, callData) {\r\n" +
            "        var opmData = new GlideRecord('u_opmhostdetails');\r\n" +
            "        opmData.query('sys_id', opminstance_id);\r\n" +
            "        var hosturl = \"\";\r\n" +
            "        var apikey = \"\";\r\n" +
            "        var midservername = \"\";\r\n" +
            "        while (opmData.next()) {\r\n" +
            "            hosturl = opmData.u_host;\r\n" +
            "            apikey = opmData.u_apikey;\r\n" +
            "            midservername = opmData.u_midservername;\r\n" +
            "        }\r\n" +
            "        var dataList = [];\r\n" +
            "        for (i = 0; i < callData.length; i++) {\r\n" +
            "            dataList.push(callData[i].key + \"=\" + callData[i].value);\r\n" +
            "        }\r\n" +
            "        var endpoint = hosturl + callURL + \"?\" + dataList.join(\"&\");\r\n" +
            "        var rm = new sn_ws.RESTMessageV2();\r\n" +
            "        if (midservername !== undefined && midservername !== \"\") {\r\n" +
            "            rm.setMIDServer(midservername);\r\n" +
            "        }\r\n" +
            "        var encr = new GlideEncrypter();\r\n" +
            "        var decryptedKey = encr.decrypt(apikey);\r\n" +
            "        rm.setHttpMethod(\"GET\");\r\n" +
            "        rm.setRequestHeader(\"Content-type\", \"application/json\");\r\n" +
            "        rm.setRequestHeader(\"TPI_SERVICENOW\", decryptedKey);\r\n" +
            "        rm.setEndpoint(endpoint);\r\n" +
            "        return rm;\r\n" +
            "    },\r\n" +
            "    postMethod: function(opminstance_id, callURL, callData) {\r\n" +
            "        var opmData = new GlideRecord('u_opmhostdetails');\r\n" +
            "        opmData.query('sys_id', opminstance_id);\r\n" +
            "        var hosturl = \"\";\r\n" +
            "        var apikey = \"\";\r\n" +
            "        var midservername = \"\";\r\n" +
            "        while (opmData.next()) {\r\n" +
            "            hosturl = opmData.u_host;\r\n" +
            "            apikey = opmData.u_apikey;\r\n" +
            "            midservername = opmData.u_midservername;\r\n" +
            "        }\r\n" +
            "        var dataList = [];\r\n" +
            "        for (i = 0; i < callData.length; i++) {\r\n" +
            "            dataList.push(callData[i].key + \"=\" + callData[i].value);\r\n" +
            "        }\r\n" +
            "        var body = dataList.join(\"&\");\r\n" +
            "        var endpoint = hosturl + callURL;\r\n" +
            "        var rm = new sn_ws.RESTMessageV2();\r\n" +
            "        var encr = new GlideEncrypter();\r\n" +
            "        var decryptedKey = encr.decrypt(apikey);\r\n" +
            "        if (midservername !== undefined && midservername !== \"\") {\r\n" +
            "            rm.setMIDServer(midservername);\r\n" +
            "        }\r\n" +
            "        rm.setHttpMethod(\"POST\");\r\n" +
            "        rm.setRequestHeader(\"Content-type\", \"application/x-www-form-urlencoded\");\r\n" +
            "        rm.setRequestHeader(\"TPI_SERVICENOW\", decryptedKey);\r\n" +
            "        rm.setRequestBody(body);\r\n" +
            "        rm.setEndpoint(endpoint);\r\n" +
            "        return rm;\r\n" +
            "    },\r\n" +
            "    type: 'OpmRestAPI_v1'\r\n" +
            "};";
		
		
    /**
     * Scripted REST operation that returns one JSON object of four arrays: incident category
     * choices, task priority choices, groups whose type is empty or the itil type (ordered by
     * name), and the sys_id and name of every cmdb_ci row, read with no filter or limit. toObject
     * copies only the listed fields as display values. It catches errors per property, so a field
     * that cannot be read is simply left out of that object rather than failing the response.
     */
    public static String ticketvalues_script = "(function process(/*RESTAPIRequest*/ request, /*RESTAPIResponse*/ response) {\r\n"
            + "	var wholeData = {categoryDetails:[],priorityDetails:[],groupDetails:[],itemDetails:[]};\r\n" + "	var categoryData = new GlideRecord('sys_choice');\r\n"
            + "	categoryData.addQuery('name','incident');\r\n" + "	categoryData.addQuery('element','category');\r\n" + "	categoryData.query();\r\n"
            + "	while(categoryData.next()){\r\n" + "		wholeData.categoryDetails.push(toObject(categoryData,['value','label']));\r\n" + "	}\r\n"
            + "	var priorityData = new GlideRecord('sys_choice');\r\n" + "	priorityData.addQuery('element','priority');\r\n" + "	priorityData.addQuery('name','task');\r\n"
            + "	priorityData.query();\r\n" + "	while(priorityData.next()){\r\n" + "		wholeData.priorityDetails.push(toObject(priorityData,['value','label']));\r\n" + "	}\r\n"
            + "	\r\n" + "	var itilID = new GlideRecord('sys_user_group_type');\r\n" + "	itilID.addQuery('name','itil');\r\n" + "	itilID.query();\r\n"
            + "	var itilStore = {};\r\n" + "	while(itilID.next()){\r\n" + "		itilStore=toObject(itilID,['sys_id']);\r\n" + "	}\r\n" + "	gs.info(itilStore.sys_id);\r\n"
            + "	var groupData = new GlideRecord('sys_user_group');\r\n" + "	groupData.addQuery(\"type=null^ORtype=\"+itilStore.sys_id+\"^ORDERBYname\");\r\n" + "	groupData.query();\r\n"
            + "	while(groupData.next()){\r\n" + "		wholeData.groupDetails.push(toObject(groupData,['sys_id','name']));\r\n" + "	}\r\n"
            + "	var itemData = new GlideRecord('cmdb_ci');\r\n" + "	itemData.query();\r\n" + "	while(itemData.next()){\r\n"
            + "		wholeData.itemDetails.push(toObject(itemData,['sys_id','name']));\r\n" + "	}\r\n" + "	response.setBody(wholeData);\r\n" + "})(request, response);\r\n" + "\r\n"
            + "function toObject(recordToPackage,displayFields) {\r\n" + "	var packageToSend = {};\r\n" + "	for (var property in recordToPackage) {\r\n" + "		try {\r\n"
            + "			if(displayFields.indexOf(property)!=-1){\r\n" + "				packageToSend[property] = recordToPackage[property].getDisplayValue();	\r\n" + "			}\r\n"
            + "		}\r\n" + "		catch(err){}\r\n" + "	}\r\n" + "	return packageToSend;\r\n" + "}";
		
	public static String check_opm_script = "(function process(/*RESTAPIRequest*/ request, /*RESTAPIResponse*/ response) {\r\n" +
        "	var queryParams = request.queryParams;\r\n" +
        "	var endpoint = \"\";\r\n" +
        "	if(queryParams.hostUrl!==undefined && queryParams.hostUrl!==\"\"){\r\n" +
        "		endpoint = queryParams.hostUrl + \"tpi/api/json/admin/checkOpmConnectionFromServiceNow\";\r\n" +
        "	}\r\n" +
        "	else{\r\n" +
        "		endpoint = queryParams.protocol + \"://\" + queryParams.host + \":\" + queryParams.port + \"/tpi/api/json/admin/checkOpmConnectionFromServiceNow\";\r\n" +
        "	}\r\n" +
        "	var rm = new sn_ws.RESTMessageV2();\r\n" +
        "	rm.setHttpMethod('GET');\r\n" +
        "	rm.setEndpoint(endpoint);\r\n" +
        "	rm.setRequestHeader(\"Content-type\", \"application/json\");\r\n" +
        "    rm.setRequestHeader(\"TPI_SERVICENOW\", queryParams.apikey);\r\n" +
        "	if(queryParams.midserverName!==undefined && queryParams.midserverName!==''){rm.setMIDServer(queryParams.midserverName);}\r\n" +
        "	response = rm.execute();\r\n" +
        "	gs.info(\"CheckOpManager Scripted REST API Response :: \" + \" host :: \" + queryParams.host + \" :: Response :: \" + response.getBody());\r\n" +
        "    return response.getBody();\r\n" +
        "})(request, response);";

    /**
     * Business rule that forwards field changes on a CI record. GlideScriptRecordUtil returns the
     * changed field names and new values as Java lists, and j2js converts them so they can be
     * paired by index. For example, a changed name and serial give
     * [{name:"new"},{serial_number:"x"},{sys_id:"..."}], and the sys_id entry is appended last.
     * The whole array is sent as one JSON string under the key "result". Any exception is caught
     * and logged, so a failed call does not throw out of the rule.
     */
    public static String cibusiness_rule_script = "(function executeRule(current, previous){\r\n" +
            "	try{\r\n" +
            "		var hostDetails = new GlideRecord('u_opmhostdetails');\r\n" +
            "		hostDetails.orderByDesc('sys_created_on');\r\n" +
            "		hostDetails.setLimit(1);\r\n" +
            "		hostDetails.query();\r\n" +
            "\r\n" +
            "		if(hostDetails.next()){\r\n" +
            "			var opmInstanceId = hostDetails.sys_id;\r\n" +
            "			var callData = [];\r\n" +
            "			var restApi = new OpmRestAPI_v1();\r\n" +
            "\r\n" +
            "			var gr = GlideScriptRecordUtil.get(current);\r\n" +
            "			var changedFields = gr.getChangedFields();\r\n" +
            "			var changedValues = gr.getChanges();\r\n" +
            "			gs.include('j2js');\r\n" +
            "			changedFields = j2js(changedFields);\r\n" +
            "			changedValues = j2js(changedValues);\r\n" +
            "			for(var i=0;i<changedValues.length; i++){\r\n" +
            "				var obj = {};\r\n" +
            "				obj[changedFields[i]] = changedValues[i];\r\n" +
            "				callData.push(obj);\r\n" +
            "			}\r\n" +
            "			var newObj = {};\r\n" +
            "			newObj['sys_id'] = current.getUniqueValue();\r\n" +
            "\r\n" +
            "\r\n" +
            "			callData.push(newObj);\r\n" +
            "\r\n" +
            "			var returnData = [{\"key\":\"result\", \"value\": JSON.stringify(callData)}];\r\n" +
            "\r\n" +
            "			var rm = restApi.postMethod(opmInstanceId, 'api/json/admin/syncCIChangeswithOpManager',returnData);\r\n" +
            "\r\n" +
            "			gs.info(\"Before making rest call \"+ JSON.stringify(returnData));\r\n" +
            "			\r\n" +
            "			var response = rm.execute();   	\r\n" +
            "			var httpStatus = response.getStatusCode();\r\n" +
            "			gs.info(\"OpManagerCiSync Business Rule Execution status code \"+ httpStatus);	\r\n" +
            "		}\r\n" +
            "	}catch(Exception){\r\n" +
            "		gs.info(\"Error in script OpManagerCIUpdate \"+ Exception);\r\n" +
            "	}\r\n" +
            "})\r\n" +
            "(current, previous);";

    /**
     * Business rule that asks the host to clear the linked alarm when an incident is resolved. It
     * sends only if u_opm_version is non-null and is a suffix of "OpManagerSync_v1", so "v1" or
     * "_v1" pass and "v2" does not. The notes text is URI-encoded because postMethod joins values
     * raw. When the short description matches the CVE pattern and contains the fixed vulnerability
     * phrase, non-interactive sessions return early. Otherwise the description is split on '_':
     * "CVE-1234-56789_hostA_x" sends CVEID "CVE-1234-56789" and IpAddress "hostA", and with fewer
     * than three parts neither key is sent.
     */
    public static String syncbusiness_rule_script = "(function executeRule(current, previous){\r\n" +
            "	try{\r\n" +
            "		var scriptName = \"OpManagerSync_v1\";\r\n" +
            "		var hostDetails = new GlideRecord('u_opmhostdetails');\r\n" +
            "		hostDetails.orderByDesc('sys_created_on');\r\n" +
            "        hostDetails.setLimit(1);\r\n" +
            "		hostDetails.query();\r\n" +
            "        if(hostDetails.next()){\r\n" +
            "			var opmInstanceId = hostDetails.sys_id;\r\n" +
            "			var version = hostDetails.getValue('u_opm_version');\r\n" +
            "			if(version != null && scriptName.endsWith(version)){\r\n" +
            "			\r\n" +
            "			var notes = \"ServiceNow Incident : \" + current.number + \" Resolved with resolve comments : \" + current.close_notes +\" || Resolved By:\" + gs.getUserName();\r\n" +
            "\r\n" +
            "			var callData = [\r\n" +
            "					{\"key\":\"serviceNowTicketId\",\"value\":current.sys_id},\r\n" +
            "					{\"key\":\"opmInstanceId\",\"value\":opmInstanceId},\r\n" +
            "					{\"key\":\"notes\",\"value\":encodeURI(notes)},\r\n" +
            "					{\"key\":\"operation\",\"value\":\"clearAlarm\"}\r\n" +
            "				];\r\n" +
            "				var shortDes = current.short_description;\r\n" +
            "				if(shortDes && shortDes.match(/^(CVE|cve)-(\\d{4})-(\\d{4,5}).*/) && shortDes.contains(\"vulnerability detected from NCM\")){\r\n" +
            "					if(!gs.isInteractive()){\r\n" +
            "						return;\r\n" +
            "					}\r\n" +
            "					var vuln_res = shortDes.split('_');\r\n" +
            "					if(vuln_res && vuln_res.length > 2){\r\n" +
            "						callData.push({\"key\":\"CVEID\",\"value\":vuln_res[0]});\r\n" +
            "						callData.push({\"key\":\"IpAddress\",\"value\":vuln_res[1]});\r\n" +
            "					}\r\n" +
            "				}\r\n" +
            "				var restApi = new OpmRestAPI_v1();\r\n" +
            "				var rm = restApi.postMethod(opmInstanceId, 'tpi/api/json/admin/syncServiceNowWithOpManager', callData);\r\n" +
            "				var response =rm.execute();\r\n" +
            "				var httpStatus = response.getStatusCode();\r\n" +
            "			\r\n" +
            "				gs.info(\"OpManagerSync Response for incident :: \" + current.number + \" :: Status :: \" + httpStatus + \" :: \" + response.getBody());\r\n" +
            "				gs.info(\"OpManagerSync Business Rule Execution Completed Successfully for incident :: \" + current.number);	\r\n" +
            "			}\r\n" +
            "        }\r\n" +
            "	}\r\n" +
            "	catch(ex) {\r\n" +
            "		gs.info(\"Error in OpManagerSync Business Rule Execution for incident :: \" + current.number + \" :: \" + ex);\r\n" +
            "	}\r\n" +
            "})(current, previous);";

    /**
     * Business rule that mirrors incident field changes as notes, after the same version check
     * used with scriptName "OpManagerSyncActivity_v1". Each changed tracked field adds one line.
     * Impact, state and priority translate stored values to labels through sys_choice, and a value
     * with no choice row leaves an empty label. The impact and incident_state lookups match on
     * element and value only, while priority also requires name=task. A change of priority from
     * value A to value B, for example, adds "Priority changed from '<label A>' to '<label B>'". If
     * no tracked field changed, the notes hold only the incident number, and the addNotes call is
     * still sent.
     */
    public static String activitybusiness_rule_script = "(function executeRule(current, previous){\r\n" +
            "	try{\r\n" +
            "		var scriptName = \"OpManagerSyncActivity_v1\";\r\n" +
            "		var hostDetails = new GlideRecord('u_opmhostdetails');\r\n" +
            "        hostDetails.orderByDesc('sys_created_on');\r\n" +
            "        hostDetails.setLimit(1);\r\n" +
            "        hostDetails.query();\r\n" +
            "        if(hostDetails.next()){\r\n" +
            "\r\n" +
            "        	var opmInstanceId = hostDetails.sys_id;\r\n" +
            "        	var version = hostDetails.getValue('u_opm_version');\r\n" +
            "        	if(version != null && scriptName.endsWith(version)){\r\n" +
            "        		gs.info(\"OpManagerSyncActivity Business Rule Execution starts for incident :: \" + current.number);\r\n" +
            "					var notes = \"ServiceNow Incident : \" + current.number;\r\n" +
            "					if(current.assigned_to.changes()) {\r\n" +
            "\r\n" +
            "						notes = notes + \"\\n Assigned To changed from '\" + previous.assigned_to.name + \"' to '\" + current.assigned_to.name + \"' Assigned by:\"+gs.getUserName()+\" \" ;\r\n" +
            "					}\r\n" +
            "					if(current.cmdb_ci.changes()) {\r\n" +
            "						notes = notes + \"\\n Configuration Item changed from'\" + previous.cmdb_ci.name + \"' to '\" + current.cmdb_ci.name + \"' Changed by:\"+gs.getUserName()+\"\" ;\r\n" +
            "					}\r\n" +
            "					if(current.impact.changes()) {\r\n" +
            "						var previousImpact = '';\r\n" +
            "						var grPrevious = new GlideRecord('sys_choice');\r\n" +
            "						grPrevious.addEncodedQuery(\"element=impact^value=\"+previous.impact);\r\n" +
            "						grPrevious.query();\r\n" +
            "						if(grPrevious.next()) {\r\n" +
            "							previousImpact = grPrevious.getValue('label');\r\n" +
            "						}\r\n" +
            "						var currentImpact = '';\r\n" +
            "						var grCurrent = new GlideRecord('sys_choice');\r\n" +
            "\r\n" +
            "						grCurrent.addEncodedQuery(\"element=impact^value=\"+current.impact);\r\n" +
            "						grCurrent.query();\r\n" +
            "						if(grCurrent.next()) {\r\n" +
            "							currentImpact = grCurrent.getValue('label');\r\n" +
            "						}\r\n" +
            "						notes = notes + \"\\n Impact changed from '\" + previousImpact + \"' to '\" + currentImpact + \"' Changed by:\"+gs.getUserName()+\"\" ;\r\n" +
            "					}\r\n" +
            "					if(current.incident_state.changes()) {\r\n" +
            "\r\n" +
            "						var previousState = '';\r\n" +
            "						var grPrevious1 = new GlideRecord('sys_choice');\r\n" +
            "						grPrevious1.addEncodedQuery(\"element=incident_state^value=\"+previous.incident_state);\r\n" +
            "						grPrevious1.query();\r\n" +
            "						if(grPrevious1.next()) {\r\n" +
            "							previousState = grPrevious1.getValue('label');\r\n" +
            "						}\r\n" +
            "						var currentState = '';\r\n" +
            "						var grCurrent1 = new GlideRecord('sys_choice');\r\n" +
            "						grCurrent1.addEncodedQuery(\"element=incident_state^value=\"+current.incident_state);\r\n" +
            "						grCurrent1.query();\r\n" +
            "						if(grCurrent1.next()) {\r\n" +
            "							currentState = grCurrent1.getValue('label');\r\n" +
            "						}\r\n" +
            "						notes = notes + \"\\n Incident State changed from '\" + previousState + \"' to '\" + currentState + \"' Changed by:\"+gs.getUserName()+\"\" ;\r\n" +
            "					}\r\n" +
            "					if(current.opened_by.changes()) {\r\n" +
            "						notes = notes + \"\\n Opened By changed from '\" + previous.opened_by.name + \"' to '\" + current.opened_by.name + \"' Changed by:\"+gs.getUserName()+\"\" ;\r\n" +
            "					}\r\n" +
            "					if(current.priority.changes()) {\r\n" +
            "						var previousPriority = '';\r\n" +
            "					\r\n" +
            "						var grPrevious2 = new GlideRecord('sys_choice');\r\n" +
            "						grPrevious2.addEncodedQuery(\"element=priority^name=task^value=\"+previous.priority);\r\n" +
            "			\r\n" +
            "						grPrevious2.query();\r\n" +
            "						if(grPrevious2.next()) {\r\n" +
            "							previousPriority = grPrevious2.getValue('label');\r\n" +
            "						}\r\n" +
            "\r\n" +
            "\r\n" +
            "						var currentPriority = '';\r\n" +
            "						var grCurrent2 = new\r\n" +
            " 						GlideRecord('sys_choice');\r\n" +
            "						grCurrent2.addEncodedQuery(\"element=priority^name=task^value=\"+current.priority);\r\n" +
            "						grCurrent2.query();\r\n" +
            "						if(grCurrent2.next()) {\r\n" +
            "							currentPriority= grCurrent2.getValue('label');\r\n" +
            "						}\r\n" +
            "						notes = notes + \"\\n Priority changed from '\" + previousPriority + \"' to '\" + currentPriority + \"' Changed by:\"+gs.getUserName()+\"\" ;\r\n" +
            "					}\r\n" +
            "\r\n" +
            "					if(current.close_code.changes()) {\r\n" +
            "						notes = notes + \"\\n Resolution Code changed from '\" + previous.close_code + \"' to '\" + current.close_code + \"' Changed by: \"+gs.getUserName()+\"\" ;\r\n" +
            "					}\r\n" +
            "\r\n" +
            "\r\n" +
            "\r\n" +
            "				var restApi = new OpmRestAPI_v1();\r\n" +
            "				var callData = [\r\n" +
            "					{\"key\":\"serviceNowTicketId\",\"value\":current.sys_id},\r\n" +
            "					{\"key\":\"opmInstanceId\",\"value\":opmInstanceId},\r\n" +
            "					{\"key\":\"operation\",\"value\":\"addNotes\"},\r\n" +
            "					{\"key\":\"notes\",\"value\":encodeURI(notes)}\r\n" +
            "				];\r\n" +
            "				var rm = restApi.postMethod(opmInstanceId,'tpi/api/json/admin/syncServiceNowWithOpManager',callData);\r\n" +
            "				var response = rm.execute();\r\n" +
            "				var httpStatus = response.getStatusCode();\r\n" +
            "	\r\n" +
            "				gs.info(\"OpManagerSyncActivity Response for incident :: \" + current.number +\" :: Status :: \" + httpStatus + \" :: \" + response.getBody());\r\n" +
            "			\r\n" +
            "				gs.info(\"OpManagerSyncActivity Business Rule Execution Completed Successfully for incident :: \" + current.number);	\r\n" +
            "        	}\r\n" +
            "        }\r\n" +
            "	}catch(ex) {\r\n" +
            "		gs.info(\"Error in OpManagerSyncActivity Business Rule Execution for incident:: \" + current.number + \" :: \" + ex);\r\n" +
            "	}\r\n" +
            "})(current, previous);";

    /**
     * Business rule on a journal-style record that carries element_id and value. It first loads
     * the incident whose sys_id equals element_id and does nothing if none exists, so entries on
     * other tables send nothing. It then applies the same version check, with scriptName
     * "OpManagerSyncNotes_v1", and posts addNotes. The ticket id comes from element_id rather than
     * the current record, and the entry text is appended after the incident number before URI
     * encoding.
     */
    public static String notebusiness_rule_script = "(function executeRule(current, previous) {\r\n" +
            "    try {\r\n" +
            "        var incidentNumber = '';\r\n" +
            "        var gr = new GlideRecord('incident');\r\n" +
            "        gr.addEncodedQuery(\"sys_id=\" + current.element_id);\r\n" +
            "        gr.query();\r\n" +
            "        if (gr.next()) {\r\n" +
			"			var scriptName =\"OpManagerSyncNotes_v1\";\r\n" +
            "            var hostDetails = new GlideRecord('u_opmhostdetails');\r\n" +
            "            hostDetails.orderByDesc('sys_created_on');\r\n" +
            "            hostDetails.setLimit(1);\r\n" +
            "            hostDetails.query();\r\n" +
            "            if (hostDetails.next()) {\r\n" +
			"				var opmInstanceId = hostDetails.sys_id;\r\n" +
            "                var version = hostDetails.getValue('u_opm_version');\r\n" +
            "                if (version != null && scriptName.endsWith(version)) {\r\n" +
			"					incidentNumber = gr.getValue('number');\r\n" +
            "                    var notes = \"ServiceNow Incident : \" + incidentNumber;\r\n" +
            "                    notes = notes + \" \\n Work Notes / Comments added : \" + current.value;\r\n" +
            "                    \r\n" +
			"					var restApi = new OpmRestAPI_v1();\r\n" +
			"					var callData = [{\r\n" +
			"						\"key\":\"serviceNowTicketId\", \"value\":current.element_id},{\"key\":\"opmInstanceId\", \"value\":opmInstanceId},{\"key\":\"operation\", \"value\":\"addNotes\"},{\"key\":\"notes\", \"value\":encodeURI(notes)}\r\n" +
			"					];\r\n" +
            "                    var rm = restApi.postMethod(opmInstanceId, 'tpi/api/json/admin/syncServiceNowWithOpManager', callData);\r\n" +
            "                    var response = rm.execute();\r\n" +
            "                    var httpStatus = response.getStatusCode();\r\n" +
            "                    gs.info(\"OpManagerSyncNotes Response for incident :: \" + incidentNumber + \" :: Status :: \" + httpStatus + \" :: \" + response.getBody());\r\n" +
            "                    gs.info(\"OpManagerSyncNotes Business Rule Execution Completed Successfully for incident :: \" + current.number);\r\n" +
            "                }\r\n" +
            "            }\r\n" +
            "        }\r\n" +
            "    }	catch(ex) {\r\n" +
            "	\r\n" +
            "	gs.info(\"Error in OpManagerSyncNotes Business Rule Execution for incident :: \" + current.number + \" :: \" + ex);\r\n" +
            "	}\r\n" +
            "})(current, previous);";
	
	/**
	 * Scripted REST operation that removes the host row whose sys_id equals the instanceID query
	 * parameter. For each match it re-queries by that sys_id and deletes the record, setting the
	 * body to {result:true}. When no row matches, the loop does not run and no body is set. An
	 * exception sets {result:false}.
	 */
	public static String delete_instance_script =  "(function process(/*RESTAPIRequest*/ request, /*RESTAPIResponse*/ response) {\r\n"+
            "	try{\r\n" +
            "		var queryParams = request.queryParams;\r\n" +
            "		var opmData = new GlideRecord('u_opmhostdetails');\r\n" +
            "		opmData.addQuery('sys_id',queryParams.instanceID);\r\n" +
            "		opmData.query();\r\n" +
            "		while(opmData.next()){			\r\n" +
            "		//Delete from OPM host details table\r\n" +
            "			var gr = new GlideRecord('u_opmhostdetails');\r\n" +
            "			gr.addQuery('sys_id',opmData.sys_id); //to delete one record\r\n" +
            "			gr.query();\r\n" +
            "			gr.next();\r\n" +
            "			gr.deleteRecord();\r\n" +
            "			\r\n" +
            "			response.setBody({result:true});\r\n" +
            "		}\r\n" +
            "	}\r\n" +
            "	catch(err){\r\n" +
            "		response.setBody({result:false});\r\n" +
            "	}\r\n" +
            "})(request, response);";
	
	 /**
	  * Client function for the incident form button. It opens a 400-pixel-wide modal that renders
	  * the UI page "OpmActionsPage_v1", the same text SN_UI_ACTION_PAGE_ELEMENT produces, so
	  * renaming that page requires changing this literal as well.
	  */
	 public static String actions_script = "function showUIOPM(){\r\n" +
            "	var d = new GlideModal('OpmActionsPage_v1',false);\r\n" +
            "	d.setTitle('OpManager Actions');\r\n" +
            "	d.setWidth(400);\r\n" +
            "	d.render();\r\n" +
            "}";
			
			
	 /**
	  * Styles the actions modal. It removes the modal body padding, separates menu items with a
	  * border, draws a '>' marker at the right of each item, and shades items on hover. The
	  * workflow wrapper is 300 pixels high with a 30-pixel header and a scrolling list 256 pixels
	  * high placed 35 pixels down, so 35 + 256 = 291 keeps the list inside the wrapper.
	  */
	 public static String action_css = ".modal-body{padding:0px!important;}\r\n" +
            ".opmMenulList{margin-bottom:0px!important;}\r\n" +
            ".opmMenulList li, ul.workflowList li{padding: 13px;border-bottom: 1px solid #e0e0e0;cursor:pointer;}\r\n" +
            ".opmMenulList li:before, ul.workflowList li:before{content: '>';position: absolute;right: 23px;font-size: 18px;color: darkgrey;margin-top: -4px;}\r\n" +
            ".opmMenulList li:hover, ul.workflowList li:hover{background-color: #ececec;}\r\n" +
            ".workflowListWrapper{position: relative;height: 300px;}\r\n" +
            ".backButton{position: absolute;left: 10px;top: 8px;cursor: pointer;text-decoration: underline;}\r\n" +
            ".workflowListWrapper header{width: 100%;position: absolute;height: 30px;top: 5px;font-size: 16px;text-align: center;border-bottom: 1px solid #dadada;}\r\n" +
            "ul.workflowList{margin-top: 35px;position: absolute;height: 256px;width: 100%;overflow: auto;}";
	
	
	 
	/**
	 * Client script whose globals cache data between clicks on the actions page. Each goto
	 * function loads the incident's u_opm_* fields when mo_name is empty, then the host row when
	 * apikey is empty, and opens a new tab. The order matters because getOpmData queries by the
	 * opminstance_id that getIncidentData fills. The device and remote-desktop links use mo_name,
	 * with the remote desktop fixed at 1440 by 766, and the alarm link uses alarm_id. An incident
	 * with an empty mo_name is re-queried on every click.
	 */
	public static String actions_client_script = "var hostname = '';\r\n"+
	"var port = '';\r\n" +
	"var protocol = '';\r\n" +
	"var apikey = '';\r\n" +
	"var mo_name = '';\r\n"+ 
	"var alarm_id = '';\r\n"+
	"var opminstance_id = '';\r\n"+
	"function getOpmData(){\r\n"+
	"	var opmData = new GlideRecord('u_opmhostdetails');\r\n"+
	"	opmData.query('sys_id',opminstance_id);\r\n"+
	"	while(opmData.next()){\r\n"+
	"		hostname = opmData.u_host;\r\n"+
	"		apikey = opmData.u_apikey;\r\n"+
	"	}\r\n"+
	"}\r\n"+
	"function gotoDeviceSnapshot()\r\n"+
	"{\r\n"+
	"	if(mo_name==''){\r\n"+
	"		getIncidentData();\r\n"+
	"	}\r\n"+
	"	if(apikey==''){\r\n"+
	"		getOpmData();\r\n"+
	"	}	window.open(hostname+'apiclient/ember/index.jsp#/Inventory/Snapshot/MonitoringDevice/'+mo_name,'_blank');\r\n" +
	"}\r\n"+
	"function gotoRemoteDesktop(){\r\n"+
	"	if(mo_name==''){\r\n"+
	"	getIncidentData();\r\n"+
	"	}\r\n"+
	"	if(apikey==''){\r\n"+
	"	getOpmData();\r\n"+
	"	}   window.open(hostname+'apiclient/ember/rdpdirect.jsp?server='+mo_name+'&width=1440&height=766','_blank');\r\n"+
	"	}\r\n"+
	"function gotoAlarmSnapshot()\r\n"+
	"{\r\n"+
	"	if(mo_name==''){\r\n"+
	"		getIncidentData();\r\n"+
	"	}\r\n"+
	"	if(apikey==''){\r\n"+
	"		getOpmData();\r\n"+
	"	}	window.open(hostname+'apiclient/ember/index.jsp#/Alarms/Alarm/Details/'+alarm_id,'_blank');\r\n" +
	"}\r\n"+
	"function getIncidentData(){\r\n"+
	"	var incident_table = new GlideRecord('incident');\r\n"+
	"	incident_table.query('sys_id', g_form.getUniqueValue());\r\n"+
	"	while(incident_table.next()){\r\n"+
	"		mo_name = incident_table.u_opm_mo_name;\r\n"+
	"		alarm_id = incident_table.u_opm_alarm_id;\r\n"+
	"		opminstance_id = incident_table.u_opm_instance_id;\r\n"+
	"	}\r\n"+
	"}\r\n"+
	"\r\n"+
	"// function getWorkflowList(){\r\n"+
	"// 	if(mo_name==''){\r\n"+
	"// 		getIncidentData();\r\n"+
	"// 	}\r\n"+
	"// 	if(apikey==''){\r\n"+
	"// 		getOpmData();\r\n"+
	"// 	}\r\n"+
	"// 	var ga = new GlideAjax('OpmWorkflowList');\r\n"+
	"// 	ga.addParam('sysparm_name', 'getWorkflowList');\r\n"+
	"// 	ga.addParam('sysparm_protocol', protocol);\r\n"+
	"// 	ga.addParam('sysparm_hostname', hostname);\r\n"+
	"// 	ga.addParam('sysparm_port', port);\r\n"+
	"// 	ga.addParam('sysparm_apikey', apikey);\r\n"+
	"// 	ga.getXML(loadWorkflowListUI);\r\n"+
	"// }\r\n"+
	"// function loadWorkflowListUI(rData){\r\n"+
	"// 	var jsonData = rData.responseXML.documentElement.getAttribute(\"answer\");\r\n"+
	"// 	jsonData = jsonData.evalJSON();\r\n"+
	"// 	document.getElementsByClassName('opmMenulList')[0].setAttribute(\"style\", \"display:none\");;\r\n"+
	"// 	document.getElementsByClassName('workflowListWrapper')[0].setAttribute(\"style\", \"display:block\");;\r\n"+
	"// 	for(var i=0;i<jsonData.length;i++){\r\n"+
	"// 		console.log(jsonData[i]);\r\n"+
	"// 		var liElement = document.createElement(\"li\");\r\n"+
	"// 		var liText = document.createTextNode(jsonData[i].name);\r\n"+
	"// 		liElement.appendChild(liText);\r\n"+
	"// 		liElement.setAttribute('onclick','executeWorkflow('+jsonData[i].rbID+')');\r\n"+
	"// 		document.getElementsByClassName('workflowList')[0].appendChild(liElement);  \r\n"+
	"// 	}\r\n"+
	"// }\r\n"+
	"// function executeWorkflow(wfID){\r\n"+
	"// 	var ga = new GlideAjax('OpmWorkflowTrigger');\r\n"+
	"// 	ga.addParam('sysparm_name', 'triggerWorkflow');\r\n"+
	"// 	ga.addParam('sysparm_protocol', protocol);\r\n"+
	"// 	ga.addParam('sysparm_hostname', hostname);\r\n"+
	"// 	ga.addParam('sysparm_port', port);\r\n"+
	"// 	ga.addParam('sysparm_apikey', apikey);\r\n"+
	"// 	ga.addParam('sysparm_wfID', wfID);\r\n"+
	"// 	ga.addParam('sysparm_alarmid', alarm_id);\r\n"+
	"// 	ga.getXML(showWorkflowTriggerResponse);\r\n"+
	"// }\r\n"+
	"// function showWorkflowTriggerResponse(rData){\r\n"+
	"// 	var jsonData = rData.responseXML.documentElement.getAttribute(\"answer\");\r\n"+
	"// 	jsonData = jsonData.evalJSON();\r\n"+
	"// 	console.log(jsonData);\r\n"+
	"// 	alert(jsonData.result.message);\r\n"+
	"// }";
		
	/**
	 * Business rule that pushes a CI's asset details to the NCM device sync endpoint. It takes the
	 * newest host row, then re-reads the cmdb_ci row by current.sys_id with a limit of 1. It posts
	 * only when that row exists and a host id was found, so an empty host table sends nothing. The
	 * values are sent raw; assigned_to is a reference, so its string value is the user's sys_id
	 * rather than a name.
	 */
	public static String ncm_sync_sndevices_script = "(function executeRule(current, previous){\r\n" + 
		"	try{\r\n" + 
		"	var scriptName = \"NCM_DEVICE_SYNC_v1\";\r\n" + 
		"var opmInstanceId  = '';\r\n" + 
		"var opmDetails = new GlideRecord('u_opmhostdetails');\r\n" + 
		"opmDetails.orderByDesc('sys_created_on');\r\n" + 
		"opmDetails.setLimit(1);\r\n" + 
		"opmDetails.query();\r\n" + 
		"if(opmDetails.next()){\r\n" + 
		"	opmInstanceId = opmDetails.sys_id;\r\n" + 
		"}\r\n" + 
		"var deviceDet = new GlideRecord('cmdb_ci');\r\n" + 
		"deviceDet.addQuery('sys_id', current.sys_id);\r\n" + 
		"deviceDet.setLimit(1);\r\n" + 
		"deviceDet.query();\r\n" + 
		"if(deviceDet.next() && opmInstanceId !== ''){\r\n" + 
		"	var callData = [\r\n" + 
		"	{\"key\":\"opmInstanceId\",\"value\":opmInstanceId},\r\n" + 
		"{\"key\":\"resourceName\",\"value\":deviceDet.name},\r\n" + 
		"{\"key\":\"assetTag\",\"value\":deviceDet.asset_tag},\r\n" + 
		"{\"key\":\"assignedTo\",\"value\":deviceDet.assigned_to},\r\n" + 
		"{\"key\":\"category\",\"value\":deviceDet.category}\r\n" + 
		"	];\r\n" + 
		"var restApi = new OpmRestAPI_v1();\r\n" + 
		"var request = restApi.postMethod(opmInstanceId, 'tpi/api/json/ncmdevice/syncServiceNowWithNCM', callData);\r\n" + 
		"	var response =request.execute();\r\n" + 
		"var httpStatus = response.getStatusCode();\r\n" + 
		"gs.info(\"OpManagerSync Response for NCM DEVICE UPDATE ::  Status :: \" + httpStatus + \" :: \" + response.getBody());\r\n" + 
		"}\r\n" + 
		"}\r\n" + 
		"catch(ex) {\r\n" + 
		"gs.info(\"Error in OpManagerSync Business Rule Execution for NCM DEVICE UPDATE :: \" + ex);\r\n" + 
		"}\r\n" + 
		"})(current, previous);";
	
	/**
	 * Client-callable processor reached through GlideAjax that runs validate → fetchLinkedCIs →
	 * syncWithOpManager → handleApiResponse and answers with the string "true" or "false".
	 * Validation requires the Scheduled state value read from sys_choice, the mandatory fields,
	 * differing start and end minutes, and a start after now. Linked CIs are the union of task_ci
	 * and task_cmdb_ci_service rows, filtered by sys_class_name; an empty result stops the sync
	 * with a message. The description is cut to 250 characters and the display times to 16.
	 * Success on a response with no error in JSON or XML sets u_change_request_synced_to_opmanager
	 * on the change request.
	 */
	public static String add_dt_script_include_script = "var OpManagerDTAddScript_v1 = Class.create();\n" +
			"OpManagerDTAddScript_v1.prototype = Object.extendsObject(AbstractAjaxProcessor, {\n" +
			"	executeDTAddRule: function () {\n" +
			"		try {\n" +
			"			gs.info(\"SNOWDTSync|addDT|executeDTAddRule starts\");\n" +
			"			var hostName = this.getParameter('sysparm_hostName');\n" +
			"			var currentJson = this.getParameter('sysparm_current_change');\n" +
			"			var opminstance_id = this.getParameter('sysparm_opminstance_id');\n" +
			"			var current = JSON.parse(currentJson);\n" +
			"			gs.info(\"SNOWDTSync|addDT|executeDTAddRule|hostname:\" + this.maskValue(hostName) + \"; CR Details:\" + currentJson + \"; opmId:\" + this.maskValue(opminstance_id));\n" +
			"			if (!this.validateInputs(current, hostName, opminstance_id)) {\n" +
			"				return \"false\";\n" +
			"			}\n" +
			"			var ciIdList = this.fetchLinkedCIs(current.sys_id);\n" +
			"			if (ciIdList.length === 0) {\n" +
			"				gs.addErrorMessage(\"Sync to PRODUCTNAME is not possible as the Change Request is not linked to any supported Configuration Items.\");\n" +
			"				return \"false\";\n" +
			"			}\n" +
			"			return this.syncWithOpManager(current, hostName, opminstance_id, ciIdList);\n" +
			"		} catch (ex) {\n" +
			"			gs.error(\"SNOWDTSync|addDT|executeDTAddRule|Error: \" + ex);\n" +
			"			gs.addErrorMessage(\"Failed to sync the Change Request to PRODUCTNAME due to an error.\");\n" +
			"			return \"false\";\n" +
			"		}\n" +
			"	},\n" +
			"	validateInputs: function (current, hostName, opminstance_id) {\n" +
			"		gs.info(\"SNOWDTSync|addDT|validateInputs starts: curr:\" + current + \";host:\" + this.maskValue(hostName) + \";opmid:\" + this.maskValue(opminstance_id));\n" +
			"		if (JSUtil.nil(current) || JSUtil.nil(opminstance_id) || JSUtil.nil(hostName)) {\n" +
			"			gs.addErrorMessage(\"Failed to sync Change Request: \" + current.number + \" to PRODUCTNAME due to an error.\");\n" +
			"			return false;\n" +
			"		}\n" +
			"		gs.info(\"SNOWDTSync|addDT|validateInputs|desc:\" + current.short_description + \";str_DT:\" + current.start_date + \";end_dt:\" + current.end_date + \";state:\" + current.state);\n" +
			"			var scheduledStateValue = this.getScheduledStateValue();\n" +
			"			if (current.state != scheduledStateValue) {\n" +
			"				gs.addInfoMessage(\"Change Request with \\\"Scheduled\\\" state will only be synced with PRODUCTNAME\");\n" +
			"				gs.info(\"SNOWDTSync|addDT|validateInputs|Change Request is not in Scheduled state. Skipping execution.\");\n" +
			"				return false;\n" +
			"			}\n" +
			"		if (JSUtil.nil(current.short_description) || JSUtil.nil(current.start_date) || JSUtil.nil(current.end_date) || JSUtil.nil(current.sys_id)) {\n" +
			"			gs.addErrorMessage(\"Change Request not synced to PRODUCTNAME. Mandatory fields (Short Description, Planned Start Date, or Planned End Date) are empty.\");\n" +
			"			return false;\n" +
			"		}\n" +
			"		var startDateMs = Math.floor(new GlideDateTime(current.start_date).getNumericValue()/1000/60)*60;\n" +
			"		var endDateMs = Math.floor(new GlideDateTime(current.end_date).getNumericValue()/1000/60)*60;\n" +
			"		var currentDateMs = Math.floor(new GlideDateTime().getNumericValue()/1000/60)*60;\n" +
			"		gs.info(\"SNOWDTSync|addDT|validateInputs startDateMs:\" + startDateMs+\"; endDateMs: \"+endDateMs+\"; currentDateMs: \"+currentDateMs);\n" +
			"		if(startDateMs == endDateMs){\n" +
			"			gs.addErrorMessage(\"Change Request not synced to PRODUCTNAME. The Planned Start Date must be earlier than the Planned End Date.\");\n" +
			"			return false;\n" +
			"		}\n" +
			"		else if (startDateMs <= currentDateMs){\n" +
			"			gs.addErrorMessage(\"Change Request not synced to PRODUCTNAME. The Planned Start Date must be set to a future date.\");\n" +
			"			return false;\n" +
			"		}\n" +
			"		return true;\n" +
			"	},\n" +
			"	fetchLinkedCIs: function (changeSysId) {\n" +
			"		gs.info(\"SNOWDTSync|addDT|fetchLinkedCIs starts: CRID:\" + changeSysId);\n" +
			"		var allowedCiClasses = [ALLOWED_CI_CLASS];\n" +
			"		var ciIdList = [];\n" +
			"		var taskCiGr = new GlideRecord('task_ci');\n" +
			"		taskCiGr.addQuery('task', changeSysId);\n" +
			"		taskCiGr.query();\n" +
			"		while (taskCiGr.next()) {\n" +
			"			ciIdList.push(taskCiGr.ci_item.toString());\n" +
			"		}\n" +
			"		gs.info(\"SNOWDTSync|addDT|fetchLinkedCIs|Affected CIs:\" + ciIdList);\n" +
			"		var taskCMDBCiGr = new GlideRecord('task_cmdb_ci_service');\n" +
			"		taskCMDBCiGr.addQuery('task', changeSysId);\n" +
			"		taskCMDBCiGr.query();\n" +
			"		while (taskCMDBCiGr.next()) {\n" +
			"			ciIdList.push(taskCMDBCiGr.cmdb_ci_service.toString());\n" +
			"		}\n" +
			"		gs.info(\"SNOWDTSync|addDT|fetchLinkedCIs|Affected & Impacted CIs:\" + ciIdList);\n" +
			"		var filteredCiList = [];\n" +
			"		var gr = new GlideRecord('cmdb_ci');\n" +
			"		gr.addQuery('sys_id', 'IN', ciIdList);\n" +
			"		gr.addQuery('sys_class_name', 'IN', allowedCiClasses);\n" +
			"		gr.query();\n" +
			"		while (gr.next()) {\n" +
			"			filteredCiList.push(gr.sys_id.toString());\n" +
			"		}\n" +
			"		gs.info(\"SNOWDTSync|addDT|fetchLinkedCIs|Filtered CIs:\" + filteredCiList);\n" +
			"		return filteredCiList;\n" +
			"	},\n" +
			"	syncWithOpManager: function (current, hostName, opminstance_id, ciIdList) {\n" +
			"		try {\n" +
			"			gs.info(\"SNOWDTSync|addDT|syncWithOpManager starts\");\n" +
			"			opminstance_id=String(opminstance_id);\n" +
			"			var uniqueScheduleName = \"ServiceNow_\" + current.number;\n" +
			"			var startDate = new GlideDateTime(current.start_date);\n" +
			"			var userTimezoneId = startDate.getUserTimeZone().getID();\n" +
			"			var startDateDisplayValue = startDate.getDisplayValue().substring(0,16);\n" +
			"			var endDateDisplayValue = new GlideDateTime(current.end_date).getDisplayValue().substring(0,16);\n" +
			"			gs.info(\"SNOWDTSync|addDT|syncWithOpManager: Display value of start date:\"+startDateDisplayValue+\"; end date: \"+endDateDisplayValue);\n" +
			"			var shortDescription = current.short_description;\n" +
			"			if (shortDescription.length > 250) {\n" +
			"				shortDescription = shortDescription.substring(0, 250);\n" +
			"				gs.info(\"SNOWDTSync|addDT|syncWithOpManager|Short description trimmed to 250 characters\");\n" +
			"			}\n" +
			"			var callData = [\n" +
			"				{ \"key\": \"opmInstanceId\", \"value\": opminstance_id },\n" +
			"				{ \"key\": \"serviceNowTicketId\", \"value\": current.sys_id },\n" +
			"				{ \"key\": \"scheduleName\", \"value\": uniqueScheduleName },\n" +
			"				{ \"key\": \"status\", \"value\": \"Enabled\" },\n" +
			"				{ \"key\": \"scheduleDesc\", \"value\": shortDescription },\n" +
			"				{ \"key\": \"recurrence\", \"value\": \"OnceOnly\" },\n" +
			"				{ \"key\": \"selectDevicesMethod\", \"value\": \"Device\" },\n" +
			"				{ \"key\": \"once_startat\", \"value\": startDateDisplayValue },\n" +
			"				{ \"key\": \"once_endat\", \"value\": endDateDisplayValue },\n" +
			"				{ \"key\": \"selectedDevices\", \"value\": ciIdList.join(',') },\n" +
			"				{ \"key\": \"operation\", \"value\": \"syncDT\" },\n" +
			"				{ \"key\": \"DToperation\", \"value\": \"add\" },\n" +
			"				{ \"key\": \"tpiTool\", \"value\": \"SNOW\" },\n" +
			"				{ \"key\": \"timeZone\", \"value\": userTimezoneId }\n" +
			"			];\n" +
			"			gs.info(\"SNOWDTSync|addDT|syncWithOpManager|callData:: serviceNowTicketId:\" + current.sys_id+\", scheduleName: \"+uniqueScheduleName+\", scheduleDesc: \"+shortDescription+\", once_startat: \"+startDateDisplayValue+\", once_endat:\"+endDateDisplayValue+\", timezone:\"+userTimezoneId+\", selectedDevices:\"+ciIdList.join(','));\n" +
			"			var restApi = new OpmRestAPI_v1();\n" +
			"			var request = restApi.postMethod(opminstance_id, 'tpi/api/json/admin/syncServiceNowWithOpManager', callData);\n" +
			"			var response = request.execute();\n" +
			"		} catch (ex) {\n" +
			"			gs.error(\"SNOWDTSync|addDT|syncWithOpManager: Error: \" + ex);\n" +
			"			throw ex;\n" +
			"		}\n" +
			"		return this.handleApiResponse(response, current, uniqueScheduleName, hostName);\n" +
			"	},\n" +
			"	handleApiResponse: function (response, current, uniqueScheduleName, hostName) {\n" +
			"		try {\n" +
			"			gs.info(\"SNOWDTSync|addDT|handleApiResponse starts| response:\" + response + \";CR:\" + current.number);\n" +
			"			if (JSUtil.nil(response) || JSUtil.nil(response.getBody())) {\n" +
			"				gs.addErrorMessage(\"Error while syncing CR: \" + current.number + \" to PRODUCTNAME.  Check your connection.\");\n" +
			"				return \"false\";\n" +
			"			}\n" +
			"			var responseBody = response.getBody();\n" +
			"			gs.info(\"SNOWDTSync|addDT|handleApiResponse response body:\" + response.getBody());\n" +
			"			if (responseBody.trim().startsWith(\"{\")) {\n" +
			"				var responseObject = JSON.parse(responseBody);\n" +
			"				if (responseObject.hasOwnProperty(\"error\")) {\n" +
			"					gs.addErrorMessage(\"Error while syncing Change Request: \" + current.number + \" to PRODUCTNAME.Error:\" + responseObject.error.message);\n" +
			"					return \"false\";\n" +
			"				}\n" +
			"			} else if (responseBody.startsWith(\"<?xml\") || responseBody.startsWith(\"<\")) {\n" +
			"				var xmlDoc = new XMLDocument2();\n" +
			"				xmlDoc.parseXML(responseBody);\n" +
			"				var errorMessage = xmlDoc.getNodeText(\"//error/message\");\n" +
			"				if (errorMessage && errorMessage.toLowerCase().includes(\"authtoken\")) {\n" +
			"					gs.addErrorMessage(\"Error while syncing Change Request: \" + current.number + \" to PRODUCTNAME. Kindly check whether ServiceNow is configured in PRODUCTNAME :: \" + maskValue(hostName));\n" +
			"					return \"false\";\n" +
			"				} else {\n" +
			"					gs.addErrorMessage(\"Error while syncing Change Request: \" + current.number + \" to PRODUCTNAME. Error Message:: \" + errorMessage);\n" +
			"					return \"false\";\n" +
			"				}\n" +
			"			}\n" +
			"		} catch (ex) {\n" +
			"			gs.error(\"SNOWDTSync|addDT|handleApiResponse: Error: \" + ex);\n" +
			"			throw ex;\n" +
			"		}\n" +
			"		gs.addInfoMessage(\"Successfully synced Change Request: \" + current.number + \" as an PRODUCTNAME downtime scheduler: \" + uniqueScheduleName);\n" +
			"		var grChangeRequest = new GlideRecord('change_request');\n" +
			"		if (grChangeRequest.get(current.sys_id)) {\n" +
			"			grChangeRequest.u_change_request_synced_to_opmanager = true;\n" +
			"			grChangeRequest.update();\n" +
			"			gs.info(\"SNOWDTSync|addDT|updated u_change_request_synced_to_opmanager\"+current.u_change_request_synced_to_opmanager+\"; CR: \" + current.number);\n" +
			"		}\n" +
			"		return \"true\";\n" +
			"	},\n" +
			"	getScheduledStateValue: function () {\n" +
			"		gs.info(\"SNOWDTSync|addDT|getScheduledStateValue starts\");\n" +
			"		var scheduledStateValue = '';\n" +
			"		var grChoice = new GlideRecord('sys_choice');\n" +
			"		grChoice.addQuery('name', 'change_request');\n" +
			"		grChoice.addQuery('element', 'state');\n" +
			"		grChoice.addQuery('label', 'Scheduled');\n" +
			"		grChoice.query();\n" +
			"		if (grChoice.next()) {\n" +
			"			scheduledStateValue = grChoice.value;\n" +
			"			gs.info(\"SNOWDTSync|addDT|getScheduledStateValue|Scheduled state value: \" + scheduledStateValue);\n" +
			"		} else {\n" +
			"			gs.error(\"SNOWDTSync|addDT|getScheduledStateValue|Scheduled state value not found.\");\n" +
			"		}\n" +
			"		return scheduledStateValue;\n" +
			"	},\n" +
			"	maskValue: function (value) {\n" +
			"		if (JSUtil.nil(value)) return \"null\";\n" +
			"		value=String(value);\n" +
			"		var visiblePart = value.length <= 10 ? \"*\" : value.substring(0, 5) + \"****\" + value.substring(value.length - 5);\n" +
			"		return visiblePart;\n" +
			"	},\n" +
			"	type: 'OpManagerDTAddScript_v1'\n" +
			"});";
			
	
	/**
	 * Same flow as the add processor, but it receives a GlideRecord and reads through getValue. It
	 * skips the Scheduled-state check and does not stop on an empty CI list; then it reports that
	 * the remote schedule was deleted. An on_hold value of "1" sends status Disabled. Times are
	 * compared in whole minutes: floor(ms/1000/60)*60 turns 90,500 ms into floor(1.508) × 60 = 60,
	 * so the "Ms" variables hold seconds truncated to the minute. Its maskValue shows "*" for
	 * values of 10 characters or fewer, and the first five, "****" and the last five otherwise.
	 */
	public static String dt_sync_update_script_include = "var OpManagerDTUpdateScript_v1 = Class.create();\n" +
			"OpManagerDTUpdateScript_v1.prototype = Object.extendsObject(AbstractAjaxProcessor, {\n" +
			"	executeDTUpdateRule: function (current,opminstance_id,hostName) {\n" +
			"		try {\n" +
			"			gs.info(\"SNOWDTSync|updateDT|executeDTUpdateRule starts\");\n" +
			"			gs.info(\"SNOWDTSync|updateDT|executeDTUpdateRule|hostname:\" + this.maskValue(hostName) + \"; CR No:\" + current.getValue('number') + \"; opmId:\" + this.maskValue(opminstance_id));\n" +
			"			if (!this.validateInputs(current, hostName, opminstance_id)) {\n" +
			"				return \"false\";\n" +
			"			}\n" +
			"			var ciIdList = this.fetchLinkedCIs(current.getValue('sys_id'));\n" +
			"			return this.syncWithOpManager(current, hostName, opminstance_id, ciIdList);\n" +
			"		} catch (ex) {\n" +
			"			gs.error(\"SNOWDTSync|updateDT|executeDTUpdateRule|Error: \" + ex);\n" +
			"			gs.addErrorMessage(\"Failed to sync the Change Request to PRODUCTNAME due to an error.\");\n" +
			"			return \"false\";\n" +
			"		}\n" +
			"	},\n" +
			"	validateInputs: function (current, hostName, opminstance_id) {\n" +
			"		gs.info(\"SNOWDTSync|updateDT|validateInputs starts: curr:\" + current + \";host:\" + this.maskValue(hostName) + \";opmid:\" + this.maskValue(opminstance_id));\n" +
			"		if (JSUtil.nil(current) || JSUtil.nil(opminstance_id) || JSUtil.nil(hostName)) {\n" +
			"			gs.addErrorMessage(\"Failed to sync Change Request: \" + current.getValue('number') + \" to PRODUCTNAME due to an error.\");\n" +
			"			return false;\n" +
			"		}\n" +
			"		gs.info(\"SNOWDTSync|updateDT|validateInputs desc:\" + current.getDisplayValue('short_description') + \";str_DT:\" + current.getDisplayValue('start_date') + \";end_dt:\" + current.getDisplayValue('end_date'));\n" +
			"		if (JSUtil.nil(current.getValue('short_description')) || JSUtil.nil(current.getValue('start_date')) || JSUtil.nil(current.getValue('end_date')) || JSUtil.nil(current.getValue('sys_id'))) {\n" +
			"			gs.addErrorMessage(\"Change Request not synced to PRODUCTNAME. Mandatory fields (Short Description, Planned Start Date, or Planned End Date) are empty.\");\n" +
			"			return false;\n" +
			"		}\n" +
			"		var startDateMs = Math.floor(new GlideDateTime(current.getValue('start_date')).getNumericValue()/1000/60)*60;\n" +
			"		var endDateMs = Math.floor(new GlideDateTime(current.getValue('end_date')).getNumericValue()/1000/60)*60;\n" +
			"		var currentDateMs = Math.floor(new GlideDateTime().getNumericValue()/1000/60)*60;\n" +
			"		gs.info(\"SNOWDTSync|updateDT|validateInputs startDateMs:\" + startDateMs+\"; endDateMs: \"+endDateMs+\"; currentDateMs: \"+currentDateMs);\n" +
			"		if(startDateMs == endDateMs){\n" +
			"			gs.addErrorMessage(\"Change Request not synced to PRODUCTNAME. The Planned Start Date must be earlier than the Planned End Date.\");\n" +
			"			return false;\n" +
			"		}\n" +
			"		else if (startDateMs <= currentDateMs){\n" +
			"			gs.addErrorMessage(\"Change Request not synced to PRODUCTNAME. The Planned Start Date must be set to a future date.\");\n" +
			"			return false;\n" +
			"		}\n" +
			"		return true;\n" +
			"	},\n" +
			"	fetchLinkedCIs: function (changeSysId) {\n" +
			"		gs.info(\"SNOWDTSync|updateDT|fetchLinkedCIs starts: CRID:\" + changeSysId);\n" +
			"		var allowedCiClasses = [ALLOWED_CI_CLASS];\n" +
			"		var ciIdList = [];\n" +
			"		var taskCiGr = new GlideRecord('task_ci');\n" +
			"		taskCiGr.addQuery('task', changeSysId);\n" +
			"		taskCiGr.query();\n" +
			"		while (taskCiGr.next()) {\n" +
			"			ciIdList.push(taskCiGr.ci_item.toString());\n" +
			"		}\n" +
			"		gs.info(\"SNOWDTSync|updateDT|fetchLinkedCIs| Affected CIs:\" + ciIdList);\n" +
			"		var taskCMDBCiGr = new GlideRecord('task_cmdb_ci_service');\n" +
			"		taskCMDBCiGr.addQuery('task', changeSysId);\n" +
			"		taskCMDBCiGr.query();\n" +
			"		while (taskCMDBCiGr.next()) {\n" +
			"			ciIdList.push(taskCMDBCiGr.cmdb_ci_service.toString());\n" +
			"		}\n" +
			"		gs.info(\"SNOWDTSync|updateDT|fetchLinkedCIs|Affected & Impacted CIs:\" + ciIdList);\n" +
			"		var filteredCiList = [];\n" +
			"		var gr = new GlideRecord('cmdb_ci');\n" +
			"		gr.addQuery('sys_id', 'IN', ciIdList);\n" +
			"		gr.addQuery('sys_class_name', 'IN', allowedCiClasses);\n" +
			"		gr.query();\n" +
			"		while (gr.next()) {\n" +
			"			filteredCiList.push(gr.sys_id.toString());\n" +
			"		}\n" +
			"		gs.info(\"SNOWDTSync|updateDT|fetchLinkedCIs|Filtered CIs:\" + filteredCiList);\n" +
			"		return filteredCiList;\n" +
			"	},\n" +
			"	syncWithOpManager: function (current, hostName, opminstance_id, ciIdList) {\n" +
			"		try {\n" +
			"			gs.info(\"SNOWDTSync|updateDT|syncWithOpManager starts\");\n" +
			"			var uniqueScheduleName = \"ServiceNow_\" + current.getValue('number');\n" +
			"			gs.info(\"SNOWDTSync|updateDT|syncWithOpManager| Display value of start_date:\"+current.getDisplayValue('start_date')+\"; end_date: \"+current.getDisplayValue('end_date')+\"UTC value: start_date:\"+current.getValue('start_date')+\"; end_date:\"+current.getValue('end_date'));\n" +
			"			var startDate = new GlideDateTime(current.getValue('start_date'));\n" +
			"			var userTimezoneId = startDate.getUserTimeZone().getID();\n" +
			"			var startDateDisplayValue = startDate.getDisplayValue().substring(0,16);\n" +
			"			var endDateDisplayValue = new GlideDateTime(current.getValue('end_date')).getDisplayValue().substring(0,16);\n" +
			"			var shortDescription = current.getValue('short_description');\n" +
			"			if (shortDescription.length > 250) {\n" +
			"				shortDescription = shortDescription.substring(0, 250);\n" +
			"				gs.info(\"SNOWDTSync|updateDT|syncWithOpManager|Short description trimmed to 250 characters\");\n" +
			"			}\n" +
			"			opminstance_id=String(opminstance_id);\n" +
			"		 var status = \"Enabled\";\n" +
			"			gs.info(\"SNOWDTSync|updateDT|syncWithOpManager|on_hold field value:\"+current.getValue('on_hold'));\n" +
			"			if (!JSUtil.nil(current.getValue('on_hold')) && current.getValue('on_hold')===\"1\") {\n" +
			"				status = \"Disabled\";\n" +
			"			}\n" +
			"			var callData = [\n" +
			"				{ \"key\": \"opmInstanceId\", \"value\": opminstance_id },\n" +
			"				{ \"key\": \"serviceNowTicketId\", \"value\": current.getValue('sys_id') },\n" +
			"				{ \"key\": \"scheduleName\", \"value\": uniqueScheduleName },\n" +
			"				{ \"key\": \"status\", \"value\": status },\n" +
			"				{ \"key\": \"scheduleDesc\", \"value\": shortDescription },\n" +
			"				{ \"key\": \"recurrence\", \"value\": \"OnceOnly\" },\n" +
			"				{ \"key\": \"selectDevicesMethod\", \"value\": \"Device\" },\n" +
			"				{ \"key\": \"once_startat\", \"value\": startDateDisplayValue },\n" +
			"				{ \"key\": \"once_endat\", \"value\": endDateDisplayValue },\n" +
			"				{ \"key\": \"selectedDevices\", \"value\": ciIdList.join(',') },\n" +
			"				{ \"key\": \"operation\", \"value\": \"syncDT\" },\n" +
			"				{ \"key\": \"DToperation\", \"value\": \"update\" },\n" +
			"				{ \"key\": \"tpiTool\", \"value\": \"SNOW\" },\n" +
			"				{ \"key\": \"timeZone\", \"value\": userTimezoneId}];\n" +
			"			gs.info(\"SNOWDTSync|addDT|syncWithOpManager|callData:: serviceNowTicketId:\" + current.getValue('sys_id')+\", scheduleName: \"+uniqueScheduleName+\", scheduleDesc: \"+shortDescription+\", once_startat: \"+startDateDisplayValue+\", once_endat:\"+endDateDisplayValue+\", timeZone:\"+userTimezoneId+\", selectedDevices:\"+ciIdList.join(',')+\", Status:\"+status);\n" +
			"			var restApi = new OpmRestAPI_v1();\n" +
			"			var request = restApi.postMethod(opminstance_id, 'tpi/api/json/admin/syncServiceNowWithOpManager', callData);\n" +
			"			var response = request.execute();\n" +
			"		} catch (ex) {\n" +
			"			gs.error(\"SNOWDTSync|updateDT|syncWithOpManager: Error: \" + ex);\n" +
			"			throw ex;\n" +
			"		}\n" +
			"		return this.handleApiResponse(response, current, uniqueScheduleName, hostName,ciIdList);\n" +
			"	},\n" +
			"	handleApiResponse: function (response, current, uniqueScheduleName, hostName,ciIdList) {\n" +
			"		try {\n" +
			"			gs.info(\"SNOWDTSync|updateDT|handleApiResponse starts| response:\" + response + \";CR:\" + current.getValue('number'));\n" +
			"			if (JSUtil.nil(response) || JSUtil.nil(response.getBody())) {\n" +
			"				gs.addErrorMessage(\"Error while syncing CR: \" + current.getValue('number') + \" to PRODUCTNAME. Check your connection.\");\n" +
			"				return \"false\";\n" +
			"			}\n" +
			"			var responseBody = response.getBody();\n" +
			"			gs.info(\"SNOWDTSync|updateDT|handleApiResponse response body:\" + response.getBody());\n" +
			"			if (responseBody.trim().startsWith(\"{\")) {\n" +
			"				var responseObject = JSON.parse(responseBody);\n" +
			"				if (responseObject.hasOwnProperty(\"error\")) {\n" +
			"					gs.addErrorMessage(\"Error while syncing Change Request: \" + current.getValue('number') + \" to PRODUCTNAME.Error:\" + responseObject.error.message);\n" +
			"					return \"false\";\n" +
			"				}\n" +
			"			} else if (responseBody.startsWith(\"<?xml\") || responseBody.startsWith(\"<\")) {\n" +
			"				var xmlDoc = new XMLDocument2();\n" +
			"				xmlDoc.parseXML(responseBody);\n" +
			"				var errorMessage = xmlDoc.getNodeText(\"//error/message\");\n" +
			"				if (errorMessage && errorMessage.toLowerCase().includes(\"authtoken\")) {\n" +
			"					gs.addErrorMessage(\"Error while syncing Change Request: \" + current.getValue('number') + \" to PRODUCTNAME. Kindly check whether ServiceNow is configured in PRODUCTNAME :: \" + maskValue(hostName));\n" +
			"					return \"false\";\n" +
			"				} else {\n" +
			"					gs.addErrorMessage(\"Error while syncing Change Request: \" + current.getValue('number') + \" to PRODUCTNAME. Error Message:: \" + errorMessage);\n" +
			"					return \"false\";\n" +
			"				}\n" +
			"			}\n" +
			"		} catch (ex) {\n" +
			"			gs.error(\"SNOWDTSync|updateDT|handleApiResponse: Error: \" + ex);\n" +
			"			throw ex;\n" +
			"		}\n" +
			"		if(ciIdList.length === 0){\n" +
			"			gs.addInfoMessage(\"As no supported Configuration Items were provided, Change Request: \" + current.getValue('number') + \" synced as an PRODUCTNAME downtime scheduler: \" + uniqueScheduleName+\" has been deleted in PRODUCTNAME\");\n" +
			"		}\n" +
			"		else{\n" +
			"			gs.addInfoMessage(\"Successfully synced Change Request: \" + current.getValue('number') + \" as an PRODUCTNAME downtime scheduler: \" + uniqueScheduleName);\n" +
			"			}\n" +
			"		return \"true\";\n" +
			"	},\n" +
			"	maskValue: function (value) {\n" +
			"		if (JSUtil.nil(value)) return \"null\";\n" +
			"		value=String(value);\n" +
			"		var visiblePart = value.length <= 10 ? \"*\" : value.substring(0, 5) + \"****\" + value.substring(value.length - 5);\n" +
			"		return visiblePart;\n" +
			"	},\n" +
			"	type: 'OpManagerDTUpdateScript_v1'\n" +
			"});";
			
	/**
	 * Business rule on a change request that re-sends it as an update, but only when
	 * u_change_request_synced_to_opmanager is true, which the add processor sets after a
	 * successful first sync. It takes the newest host row and hands the record, the host id and
	 * u_host to OpManagerDTUpdateScript_v1.executeDTUpdateRule. Its local maskValue returns "****"
	 * for short values; a 12-character value "abcdefghijkl" becomes "abcde****hijkl".
	 */
	public static String dt_sync_field_update_script = "(function executeRule(current, previous) {\n" +
			"	function maskValue(value) {\n" +
			"		if (JSUtil.nil(value)) return \"null\";\n" +
			"		var str = String(value);\n" +
			"		if (str.length <= 10) return \"****\";\n" +
			"		return str.substring(0, 5) + \"****\" + str.substring(str.length - 5);\n" +
			"	}\n\r" +
			"		try {\n\r" +
			"			gs.info(\"SNOWDTSync|updateDTFields - BR|Debug|starts \");\n\r" +
			"			gs.info(\"SNOWDTSync|updateDTFields - BR|Debug|CR No:\"+current.number+\"change request synced to opm: \" + current.u_change_request_synced_to_opmanager);\n\r" +
			"			if (!JSUtil.nil(current.u_change_request_synced_to_opmanager) && current.u_change_request_synced_to_opmanager == true) {\n\r" +
			"				var opminstance_id = '';\n\r" +
			"				var host = '';\n\r" +
			"				var opmDetails = new GlideRecord('u_opmhostdetails');\n\r" +
			"				opmDetails.orderByDesc('sys_created_on');\n\r" +
			"				opmDetails.setLimit(1);\n\r" +
			"				opmDetails.query();\n\r" +
			"				if (opmDetails.next()) {\n\r" +
			"					opminstance_id = opmDetails.sys_id;\n\r" +
			"					hostname = opmDetails.u_host;\n\r" +
			"					gs.info(\"SNOWDTSync|updateDTFields - BR|Debug|OPMID:\" + maskValue(opminstance_id) + \"; hostName: \" + maskValue(hostname));\n\r" +
			"					if (opminstance_id !== '' && hostname != '') {\n\r" +
			"						var restApi = new OpManagerDTUpdateScript_v1();\n\r" +
			"						var response = restApi.executeDTUpdateRule(current,opminstance_id,hostname);\n\r" +
			"						gs.info(\"SNOWDTSync|updateDTFields - BR|Debug|OPM details: Response: \"+response);\n\r" +
			"					}\n\r" +
			"				}\n\r" +
			"			}\n\r" +
			"			else {\n\r" +
			"				gs.error(\"SNOWDTSync|updateDTFields - BR|Debug|CR not synced to OPM, so CR will not be updated in OPM.\");\n\r" +
			"			}\n\r" +
			"		} catch (ex) {\n\r" +
			"			gs.addErrorMessage(\"Error while updating Change Request to PRODUCTNAME. Kindly refer logs for more information.\");\n\r" +
			"			gs.error(\"SNOWDTSync|updateDTFields - BR|Debug| Error while updating CR to OPM. Error:: \" + ex);\n\r" +
			"		}\n\r" +
			"	})(current, previous);";
	
	/**
	 * Business rule on a task-to-CI link row. current.task holds the change request sys_id; if
	 * that change request exists and carries the synced flag, the whole change request is passed
	 * to executeDTUpdateRule. That call re-reads every linked CI, so the device list sent reflects
	 * the links visible when the rule runs. A task id with no change_request row only logs.
	 */
	public static String dt_sync_affectedCI_update_script = "(function executeRule(current, previous) {\n" +
			"	function maskValue(value) {\n" +
			"		if (JSUtil.nil(value)) return \"null\";\n" +
			"		var str = String(value);\n" +
			"		if (str.length <= 10) return \"****\";\n" +
			"		return str.substring(0, 5) + \"****\" + str.substring(str.length - 5);\n" +
			"	}\n\r" +
			"		try {\n\r" +
			"			gs.info(\"SNOWDTSync| updateDTAffectedCI | Debug |starts \");\n\r" +
			"			var changeRequest = current.task;\n\r" +
			"			gs.info(\"SNOWDTSync|updateDTAffectedCI - BR| Debug |changeRequest: \" + changeRequest);\n\r" +
			"			if (!JSUtil.nil(changeRequest)) {\n\r" +
			"				var grChange = new GlideRecord(\"change_request\");\n\r" +
			"				if (grChange.get(changeRequest)) {\n\r" +
			"					gs.info(\"SNOWDTSync| updateDTAffectedCI | Debug |change request synced to opm: \" + grChange.u_change_request_synced_to_opmanager);\n\r" +
			"					if (!JSUtil.nil(grChange.u_change_request_synced_to_opmanager) && grChange.u_change_request_synced_to_opmanager == true) {\n\r" +
			"						var opminstance_id = '';\n\r" +
			"						var host = '';\n\r" +
			"						var opmDetails = new GlideRecord('u_opmhostdetails');\n\r" +
			"						opmDetails.orderByDesc('sys_created_on');\n\r" +
			"						opmDetails.setLimit(1);\n\r" +
			"						opmDetails.query();\n\r" + 
			"						if (opmDetails.next()) {\n\r" +
			"							opminstance_id = opmDetails.sys_id;\n\r" +
			"							hostname = opmDetails.u_host;\n\r" +
			"							gs.info(\"SNOWDTSync| updateDTAffectedCI | Debug |OPM details: instanceID:\" + maskValue(opminstance_id) + \"; hostName: \" + maskValue(hostname));\n\r" +
			"							if (opminstance_id !== '' && hostname != '') {\n\r" +
			"								var restApi = new OpManagerDTUpdateScript_v1();\n\r" +
			"								var response = restApi.executeDTUpdateRule(grChange, opminstance_id, hostname);\n\r" +
			"								gs.info(\"SNOWDTSync| updateDTAffectedCI | Debug |OPM details:CR No: \"+grChange.number+\" :: Response: \" + response);\n\r" +
			"							}\n\r" +
			"						}\n\r" +
			"					}\n\r" +
			"					else {\n\r" +
			"						gs.error(\"SNOWDTSync| updateDTAffectedCI | Debug |CR not synced to OPM, so CR will not be updated in OPM.\");\n\r" +
			"					}\n\r" +
			"				} else {\n\r" +
			"					gs.info(\"SNOWDTSync| updateDTAffectedCI | Debug |change sys_id from task table is not found in change request table.\");\n\r" +
			"				}\n\r" +
			"			}\n\r" +
			"		} catch (ex) {\n\r" +
			"			gs.addErrorMessage(\"Error while updating Change Request to PRODUCTNAME. Error Message :: \" + ex);\n\r" +
			"			gs.error(\"SNOWDTSync| updateDTAffectedCI | Debug | Error Occured while updating Change Request to PRODUCTNAME. Error Message :: \" + ex);\n\r" +
			"		}\n\r" +
			"	})(current, previous);";
			
	/**
	 * Same flow as the affected-CI rule, applied to impacted-service link rows. The two differ
	 * only in their log and message text, so a logic change in one usually needs the same change
	 * in the other.
	 */
	public static String dt_sync_impactedCI_update_script = "(function executeRule(current, previous) {\n" +
			"	function maskValue(value) {\n" +
			"		if (JSUtil.nil(value)) return \"null\";\n" +
			"		var str = String(value);\n" +
			"		if (str.length <= 10) return \"****\";\n" +
			"		return str.substring(0, 5) + \"****\" + str.substring(str.length - 5);\n" +
			"	}\n\r" +
			"		try {\n\r" +
			"			gs.info(\"SNOWDTSync|updateDTImpactedCI - BR|Debug|starts \");\n\r" +
			"			var changeRequest = current.task;\n\r" +
			"			gs.info(\"SNOWDTSync|updateDTImpactedCI - BR|Debug|changeRequest: \" + changeRequest);\n\r" +
			"			if (!JSUtil.nil(changeRequest)) {\n\r" +
			"				var grChange = new GlideRecord(\"change_request\");\n\r" +
			"				if (grChange.get(changeRequest)) {\n\r" +
			"					gs.info(\"SNOWDTSync|updateDTImpactedCI - BR|Debug|change request synced to opm: \" + grChange.u_change_request_synced_to_opmanager);\n\r" +
			"					if (!JSUtil.nil(grChange.u_change_request_synced_to_opmanager) && grChange.u_change_request_synced_to_opmanager == true) {\n\r" +
			"						var opminstance_id = '';\n\r" +
			"						var host = '';\n\r" +
			"						var opmDetails = new GlideRecord('u_opmhostdetails');\n\r" +
			"						opmDetails.orderByDesc('sys_created_on');\n\r" +
			"						opmDetails.setLimit(1);\n\r" +
			"						opmDetails.query();\n\r" +
			"						if (opmDetails.next()) {\n\r" +
			"							opminstance_id = opmDetails.sys_id;\n\r" +
			"							hostname = opmDetails.u_host;\n\r" +
			"							gs.info(\"SNOWDTSync|updateDTImpactedCI - BR|Debug|OPMID:\" + maskValue(opminstance_id) + \"; hostName: \" + maskValue(hostname));\n\r" +
			"							if (opminstance_id !== '' && hostname != '') {\n\r" +
			"								var restApi = new OpManagerDTUpdateScript_v1();\n\r" +
			"								var response = restApi.executeDTUpdateRule(grChange, opminstance_id, hostname);\n\r" +
			"								gs.info(\"SNOWDTSync|updateDTImpactedCI - BR|Debug|CR No: \"+grChange.number+\" :: Response: \" + response);\n\r" +
			"							}\n\r" +
			"						}\n\r" +
			"					}\n\r" +
			"					else {\n\r" +
			"						gs.error(\"SNOWDTSync|updateDTImpactedCI - BR| Debug |CR not synced to OPM, so CR will not be updated in OPM.\");\n\r" +
			"					}\n\r" +
			"				} else {\n\r" +
			"					gs.info(\"SNOWDTSync|updateDTImpactedCI - BR| Debug |change sys_id from task table is not found in change request table.\");\n\r" +
			"				}\n\r" +
			"			}\n\r" +
			"		} catch (ex) {\n\r" +
			"			gs.addErrorMessage(\"Error while updating Change Request to PRODUCTNAME. Error Message :: \" + ex);\n\r" +
			"			gs.error(\"SNOWDTSync|updateDTImpactedCI - BR| Debug | Error Occured while updating CR to OPM. Error:: \" + ex);\n\r" +
			"		}\n\r" +
			"	})(current, previous);";
			
	/**
	 * Business rule that removes the remote downtime schedule of a synced change request. It
	 * rebuilds the schedule name as "ServiceNow_" + number, exactly as the add and update scripts
	 * do, so CHG0001 targets "ServiceNow_CHG0001". A JSON body, whether object or array, counts as
	 * failed only if it has an "error" key. An XML body shows its error message, with a separate
	 * hint when the message mentions an authtoken. An empty body or a null response gives a
	 * connection or generic error message.
	 */
	public static String dt_sync_deleteDT_script = "(function executeRule(current, previous) {\n" +
			"	function maskValue(value) {\n" +
			"		if (JSUtil.nil(value)) return \"null\";\n" +
			"		var str = String(value);\n" +
			"		if (str.length <= 10) return \"****\";\n" +
			"		return str.substring(0, 5) + \"****\" + str.substring(str.length - 5);\n" +
			"	}\n\r" +
			"		try {\n\r" +
			"			gs.info(\"SNOWDTSync| Delete CR | Debug |starts \");\n\r" +
			"			if (!JSUtil.nil(current.u_change_request_synced_to_opmanager)) {\n\r" +
			"				if (current.u_change_request_synced_to_opmanager == true) {\n\r" +
			"					gs.info(\"SNOWDTSync|  Delete CR | Debug | CR already synced with OpManager. So proceeding with delete call.\");\n\r" +
			"					var opmInstanceId = '';\n\r" +
			"					var host = '';\n\r" +
			"					var opmDetails = new GlideRecord('u_opmhostdetails');\n\r" +
			"					opmDetails.orderByDesc('sys_created_on');\n\r" +
			"					opmDetails.setLimit(1);\n\r" +
			"					opmDetails.query();\n\r" +
			"					if (opmDetails.next()) {\n\r" +
			"						opmInstanceId = opmDetails.sys_id;\n\r" +
			"						host = opmDetails.u_host;\n\r" +
			"						gs.info(\"SNOWDTSync| Delete CR | Debug |OPMID:\" + maskValue(opmInstanceId) + \"; hostName: \" + maskValue(host)+\"; CR NO: \"+current.number);\n\r" +
			"						if (opmInstanceId !== '') {\n\r" +
			"							var uniqueScheduleName = \"ServiceNow_\" + current.number;\n" +
			"						gs.info(\"SNOWDTSync| Delete CR | Debug |scheduleName:\" +uniqueScheduleName);\n\r" +
			"							var callData = [\n\r" +
			"								{ \"key\": \"opmInstanceId\", \"value\": opmInstanceId },\n\r" +
			"								{ \"key\": \"serviceNowTicketId\", \"value\": current.sys_id },\n\r" +
			"								{ \"key\": \"scheduleName\", \"value\": uniqueScheduleName },\n\r" +
			"								{ \"key\": \"operation\", \"value\": \"syncDT\" },\n\r" +
			"								{ \"key\": \"DToperation\", \"value\": \"delete\" },\n\r" +
			"								{ \"key\": \"tpiTool\", \"value\": \"SNOW\" }\n\r" +
			"							];\n\r" +
			"							var restApi = new OpmRestAPI_v1();\n\r" +
			"							var request = restApi.postMethod(opmInstanceId, 'tpi/api/json/admin/syncServiceNowWithOpManager', callData);\n\r" +
			"							var response = request.execute();\n\r" +
			"							gs.info(\"SNOWDTSync| Delete CR | Debug |Response from OPM: \" + response);\n\r" +
			"							if (!JSUtil.nil(response)) {\n\r" +
			"								var responseBody = response.getBody();\n\r" +
			"								gs.info(\"SNOWDTSync| Delete CR | Debug |Response Body: \" + responseBody);\n\r" +
			"								if (!JSUtil.nil(responseBody)) {\n\r" +
			"									if (responseBody.trim().startsWith(\"{\") || responseBody.trim().startsWith(\"[\")) {\n\r" +
			"										var responseObject = JSON.parse(responseBody);\n\r" +
			"										if (responseObject.hasOwnProperty(\"error\")) {\n\r" +
			"											if (responseObject.error.hasOwnProperty(\"message\")) {\n\r" +
			"												error = responseObject.error.message;\n\r" +
			"											}\n\r" +
			"											gs.addErrorMessage(\"Error while deleting Change Request: \" + current.number + \" from PRODUCTNAME. Error Message:: \" + error);\n\r" +
			"											gs.error(\"SNOWDTSync| Delete CR | Debug |Error in  Deleting CR: \" + current.number + \". Error:: \" + error);\n\r" +
			"										}\n\r" +
			"										else {\n\r" +
			"											gs.addInfoMessage(\"Successfully deleted Change Request: \" + current.number + \" from PRODUCTNAME. DownTime Scheduler Name: \" + uniqueScheduleName);\n\r" +
			"											gs.info(\"SNOWDTSync| Delete CR | Debug |CR: \" + current.number + \" has been successfully deleted in OPM\");\n\r" +
			"										}\n\r" +
			"									}\n\r" +
			"									else if (responseBody.trim().startsWith(\"<?xml\") || responseBody.trim().startsWith(\"<\")) {\n\r" +
			"										var xmlDoc = new XMLDocument2();\n\r" +
			"										xmlDoc.parseXML(responseBody);\n\r" +
			"										var errorMessage = xmlDoc.getNodeText(\"//error/message\");\n\r" +
			"										if (errorMessage && errorMessage.toLowerCase().includes(\"authtoken\")) {\n\r" +
			"											gs.addErrorMessage(\"Error while deleting Change Request: \" + current.number + \" from PRODUCTNAME. Kindly check whether ServiceNow is configured in PRODUCTNAME :: \" + maskValue(host));\n\r" +
			"											gs.error(\"SNOWDTSync| Delete CR | Debug |Error  while Deleting CR: \" + current.number + \". Kindly check whether ServiceNow is configured in PRODUCTNAME :: \" + maskValue(host));\n\r" +
			"										} else {\n\r" +
			"											gs.addErrorMessage(\"Error while deleting Change Request: \" + current.number + \" from PRODUCTNAME. Error Message:: \" + errorMessage);\n\r" +
			"											gs.error(\"SNOWDTSync| Delete CR | Debug |Error while Deleting CR: \" + current.number + \". Error Message:: \" + errorMessage);\n\r" +
			"										}\n\r" +
			"									}\n\r" +
			"								}\n\r" +
			"								else {\n\r" +
			"									gs.addErrorMessage(\"Error while syncing CR: \" + current.number + \" from PRODUCTNAME. Check your connection.\");\n\r" +
			"									gs.error(\"SNOWDTSync| Delete CR | Debug |Error occurred while syncing CR: \" + current.number + \" from OPM. Check connectivity.\");\n\r" +
			"								}\n\r" +
			"							}\n\r" +
			"							else {\n\r" +
			"								gs.addErrorMessage(\"Error while deleting Change Request: \" + current.number + \" to PRODUCTNAME. Kindly refer logs for more information\");\n\r" +
			"								gs.error(\"SNOWDTSync| Delete CR | Debug |Error Occured while Deleting CR: \" + current.number + \" from OPM. response null or empty\");\n\r" +
			"							}\n\r" +
			"						}\n\r" +
			"					}\n\r" +
			"				}else {\n" +
			"				gs.error(\"SNOWDTSync| Delete CR|Debug|CR not synced to OPM, so CR will not be deleted in OPM.\");\n" +
			"			}\n" +
			"		}\n" +
			"	} catch (ex) {\n\r" +
			"			gs.error(\"SNOWDTSync|Delete CR|Error: \" + ex);\n\r" +
			"			gs.addErrorMessage(\"Error while deleting Change Request in PRODUCTNAME.\");\n\r" +
			"		}\n\r" +
			"	})(current, previous);";
			
	/**
	 * Client function for the change-request button. It opens a 400-pixel-wide modal titled
	 * "Monitoring Tool Actions" that renders "OpmDTSyncActionsPage_v1", matching
	 * SN_DT_SYNC_UI_ACTION_PAGE_ELEMENT.
	 */
	public static String dt_sync_actions_script = "function showUIOPMDT(){\r\n" +
			"	var d = new GlideModal('OpmDTSyncActionsPage_v1',false);\r\n" +
			"	d.setTitle('Monitoring Tool Actions');\r\n" +
			"	d.setWidth(400);\r\n" +
			"	d.render();\r\n" +
			"}";

	/**
	 * Client script for the change-request sync page. syncSNOWCRAsOPMDT fills the cached change
	 * request and newest host row only while they are empty, and calls the server only if both
	 * were found. The selected fields are serialised to JSON because the add processor JSON-parses
	 * sysparm_current_change. The three sysparm_ names must equal the names its getParameter calls
	 * read. The answer callback only closes the dialog whatever the answer is; the success and
	 * error messages come from the server side.
	 */
	public static String dt_sync_actions_client_script = "var hostname = '';\n\r"+
	"	var apikey = '';\n\r" +
	"	var opminstance_id = '';\n\r" +
	"	var change_number = '';\n\r" +
	"	var change_sys_id = '';\n\r" + 
	"	var current;\n\r" + 
	"	function getChangeRequestData(){\n\r" +
	"		var change_table = new GlideRecord('change_request');\n\r" +
	"		change_table.query('sys_id', g_form.getUniqueValue());\n\r" +
	"		if (change_table.next()) {\n\r" +
	"			change_number=change_table.number;\n\r" +
	"			change_sys_id=change_table.sys_id;\n\r" + 
	"			current=change_table;\n\r" + 
	"		}\n\r" + 
	"	}\n\r" + 
	"	function getOpmData() {\n\r" +
	"		var opmData = new GlideRecord('u_opmhostdetails');\n\r" +
	"		opmData.orderByDesc('sys_created_on');\n\r" +
	"		opmData.setLimit(1);\n\r" +
	"		opmData.query();\n\r" +
	"		if (opmData.next()) {\n\r" +
	"			hostname = opmData.u_host;\n\r" +
	"			apikey = opmData.u_apikey;\n\r" +
	"			opminstance_id = opmData.sys_id;\n\r" +
	"		}\n\r" +
	"	}\n\r" +
	"	function syncSNOWCRAsOPMDT() {\n\r" +
	"		if (change_sys_id == '') {\n\r" +
	"			getChangeRequestData();\n\r" +
	"		}\n\r" +
	"		if (opminstance_id == '') {\n\r" +
	"			getOpmData();\n\r" +
	"		}\n\r" +
	"		if(change_sys_id!='' && opminstance_id!=''){\n\r" +
	"			executeSyncSNOWCRAsOPMDT();\n\r" +
	"		}\n\r" +
	"	}\n\r" +
	"	function executeSyncSNOWCRAsOPMDT() {\n\r" +
	"		var currentData = JSON.stringify({\n\r" +
	"			sys_id: change_sys_id,\n\r" +
	"			number: change_number,\n\r" +
	"			short_description: current.getValue('short_description'),\n\r" +
	"			start_date: current.getValue('start_date'),\n\r" +
	"			end_date: current.getValue('end_date'),\n\r" +
	"			u_change_request_synced_to_opmanager: current.getValue('u_change_request_synced_to_opmanager'),\n\r" +
	"			cmdb_ci: current.getValue('cmdb_ci'),\n\r" +
	"			state: current.getValue('state')\n\r" +
	"			 });\n\r" +
	"		var ga = new GlideAjax('OpManagerDTAddScript_v1');\n\r" +
	"		ga.addParam('sysparm_name', 'executeDTAddRule');\n\r" +
	"		ga.addParam('sysparm_current_change', currentData);\n\r" +
	"		ga.addParam('sysparm_opminstance_id', opminstance_id);\n\r" +
	"		ga.addParam('sysparm_hostName', hostname);\n\r" +
	"		ga.getXMLAnswer(function (response) {\n\r" +
	"			var dialog = GlideDialogWindow.get();\n\r" +
	"			if (dialog) {\n\r" +
	"				dialog.destroy(); // Close the modal\n\r" +
	"			}\n\r" +
	"		});\n\r" +
	"	}\n\r" +
	"	";
	
	/**
	 * Business rule for a cancelled change request. It follows the delete rule step for step and
	 * also sends DToperation "delete" with the name "ServiceNow_" + number, so cancelling and
	 * deleting a synced change request both remove the remote schedule. Change requests without
	 * the synced flag only log.
	 */
	public static String dt_sync_cancelDT_script = "(function executeRule(current, previous) {\n" +
			"	function maskValue(value) {\n" +
			"		if (JSUtil.nil(value)) return \"null\";\n" +
			"		var str = String(value);\n" +
			"		if (str.length <= 10) return \"****\";\n" +
			"		return str.substring(0, 5) + \"****\" + str.substring(str.length - 5);\n" +
			"	}\n\r" +
			"		try {\n\r" +
			"			gs.info(\"SNOWDTSync| Cancel CR | Debug |starts \");\n\r" +
			"			if (!JSUtil.nil(current.u_change_request_synced_to_opmanager)) {\n\r" +
			"				if (current.u_change_request_synced_to_opmanager == true) {\n\r" +
			"					gs.info(\"SNOWDTSync|  Cancel CR | Debug | CR already synced with OpManager. So proceeding with delete call.\");\n\r" +
			"					var opmInstanceId = '';\n\r" +
			"					var host = '';\n\r" +
			"					var opmDetails = new GlideRecord('u_opmhostdetails');\n\r" +
			"					opmDetails.orderByDesc('sys_created_on');\n\r" +
			"					opmDetails.setLimit(1);\n\r" +
			"					opmDetails.query();\n\r" +
			"					if (opmDetails.next()) {\n\r" +
			"						opmInstanceId = opmDetails.sys_id;\n\r" +
			"						host = opmDetails.u_host;\n\r" +
			"						gs.info(\"SNOWDTSync| Cancel CR | Debug |OPMID:\" + maskValue(opmInstanceId) + \"; hostName: \" + maskValue(host)+\"; CR NO: \"+current.number);\n\r" +
			"						if (opmInstanceId !== '') {\n\r" +
			"							var uniqueScheduleName = \"ServiceNow_\" + current.number;\n" +
			"						gs.info(\"SNOWDTSync| Cancel CR | Debug |scheduleName:\" +uniqueScheduleName);\n\r" +
			"							var callData = [\n\r" +
			"								{ \"key\": \"opmInstanceId\", \"value\": opmInstanceId },\n\r" +
			"								{ \"key\": \"serviceNowTicketId\", \"value\": current.sys_id },\n\r" +
			"								{ \"key\": \"scheduleName\", \"value\": uniqueScheduleName },\n\r" +
			"								{ \"key\": \"operation\", \"value\": \"syncDT\" },\n\r" +
			"								{ \"key\": \"DToperation\", \"value\": \"delete\" },\n\r" +
			"								{ \"key\": \"tpiTool\", \"value\": \"SNOW\" }\n\r" +
			"							];\n\r" +
			"							var restApi = new OpmRestAPI_v1();\n\r" +
			"							var request = restApi.postMethod(opmInstanceId, 'tpi/api/json/admin/syncServiceNowWithOpManager', callData);\n\r" +
			"							var response = request.execute();\n\r" +
			"							gs.info(\"SNOWDTSync| Cancel CR | Debug |Response from OPM: \" + response);\n\r" +
			"							if (!JSUtil.nil(response)) {\n\r" +
			"								var responseBody = response.getBody();\n\r" +
			"								gs.info(\"SNOWDTSync| Cancel CR | Debug |Response Body: \" + responseBody);\n\r" +
			"								if (!JSUtil.nil(responseBody)) {\n\r" +
			"									if (responseBody.trim().startsWith(\"{\") || responseBody.trim().startsWith(\"[\")) {\n\r" +
			"										var responseObject = JSON.parse(responseBody);\n\r" +
			"										if (responseObject.hasOwnProperty(\"error\")) {\n\r" +
			"											if (responseObject.error.hasOwnProperty(\"message\")) {\n\r" +
			"												error = responseObject.error.message;\n\r" +
			"											}\n\r" +
			"											gs.addErrorMessage(\"Error while deleting Change Request: \" + current.number + \" from PRODUCTNAME. Error Message:: \" + error);\n\r" +
			"											gs.error(\"SNOWDTSync| Cancel CR | Debug |Error in  Deleting CR: \" + current.number + \". Error:: \" + error);\n\r" +
			"										}\n\r" +
			"										else {\n\r" +
			"											gs.addInfoMessage(\"Successfully deleted Change Request: \" + current.number + \" from PRODUCTNAME. DownTime Scheduler Name: \" + uniqueScheduleName);\n\r" +
			"											gs.info(\"SNOWDTSync| Cancel CR | Debug |CR: \" + current.number + \" has been successfully deleted in OPM\");\n\r" +
			"										}\n\r" +
			"									}\n\r" +
			"									else if (responseBody.trim().startsWith(\"<?xml\") || responseBody.trim().startsWith(\"<\")) {\n\r" +
			"										var xmlDoc = new XMLDocument2();\n\r" +
			"										xmlDoc.parseXML(responseBody);\n\r" +
			"										var errorMessage = xmlDoc.getNodeText(\"//error/message\");\n\r" +
			"										if (errorMessage && errorMessage.toLowerCase().includes(\"authtoken\")) {\n\r" +
			"											gs.addErrorMessage(\"Error while deleting Change Request: \" + current.number + \" from PRODUCTNAME. Kindly check whether ServiceNow is configured in PRODUCTNAME :: \" + maskValue(host));\n\r" +
			"											gs.error(\"SNOWDTSync| Cancel CR | Debug |Error  while Deleting CR: \" + current.number + \". Kindly check whether ServiceNow is configured in PRODUCTNAME :: \" + maskValue(host));\n\r" +
			"										} else {\n\r" +
			"											gs.addErrorMessage(\"Error while deleting Change Request: \" + current.number + \" from PRODUCTNAME. Error Message:: \" + errorMessage);\n\r" +
			"											gs.error(\"SNOWDTSync| Cancel CR | Debug |Error while Deleting CR: \" + current.number + \". Error Message:: \" + errorMessage);\n\r" +
			"										}\n\r" +
			"									}\n\r" +
			"								}\n\r" +
			"								else {\n\r" +
			"									gs.addErrorMessage(\"Error while syncing CR: \" + current.number + \" from PRODUCTNAME. Check your connection.\");\n\r" +
			"									gs.error(\"SNOWDTSync| Cancel CR | Debug |Error occurred while syncing CR: \" + current.number + \" from OPM. Check connectivity.\");\n\r" +
			"								}\n\r" +
			"							}\n\r" +
			"							else {\n\r" +
			"								gs.addErrorMessage(\"Error while deleting Change Request: \" + current.number + \" to PRODUCTNAME. Kindly refer logs for more information\");\n\r" +
			"								gs.error(\"SNOWDTSync| Cancel CR | Debug |Error Occured while Deleting CR: \" + current.number + \" from OPM. response null or empty\");\n\r" +
			"							}\n\r" +
			"						}\n\r" +
			"					}\n\r" +
			"				}else {\n" +
			"				gs.error(\"SNOWDTSync| Cancel CR|Debug|CR not synced to OPM, so CR will not be deleted in OPM.\");\n" +
			"			}\n" +
			"		}\n" +
			"	} catch (ex) {\n\r" +
			"			gs.error(\"SNOWDTSync|Cancel CR|Error: \" + ex);\n\r" +
			"			gs.addErrorMessage(\"Error while deleting Change Request in PRODUCTNAME.\");\n\r" +
			"		}\n\r" +
			"	})(current, previous);";

    /**
     * Name of the Table API query parameter that carries an encoded query, such as
     * sysparm_query=active=true^nameSTARTSWITHa, where '^' joins the conditions.
     */
    public static final String QUERY_KEY = "sysparm_query";
    /**
     * Ten device-type strings; List.contains matches them exactly and is case-sensitive, so
     * "vmware-vm" is not found. Eight of them are also keys of CI_CLASS_MAP; Xen-Host and Xen-VM
     * are not, so looking those two up in the map returns null.
     */
    public static final List<String> VIRTUAL_TYPES = new ArrayList<>();

    static {
        // ArrayList keeps insertion order. The reference is final, but entries can still be added
        // or removed at runtime.
        VIRTUAL_TYPES.add("Nutanix-Cluster");
        VIRTUAL_TYPES.add("Nutanix-Host");
        VIRTUAL_TYPES.add("Nutanix-VM");
        VIRTUAL_TYPES.add("HyperV-Host");
        VIRTUAL_TYPES.add("HyperV-VM");
        VIRTUAL_TYPES.add("Xen-Host");
        VIRTUAL_TYPES.add("Xen-VM");
        VIRTUAL_TYPES.add("VMware-Host");
        VIRTUAL_TYPES.add("VMware-vCenter");
        VIRTUAL_TYPES.add("VMware-VM");
    }

    /**
     * Maps device types to CMDB class tables, and an unlisted type returns null. The mapping
     * cannot be reversed safely because WirelessLANController and Wireless both map to
     * cmdb_ci_netgear. The values are class names, not API paths; appending one to SN_TABLE_API
     * gives a path such as /api/now/table/cmdb_ci_ip_router.
     */
    public static final Map<String, String> CI_CLASS_MAP = new HashMap<>();

    static {
        // Plain "Server" resolves to the Windows server class. The generic server and the Linux
        // server classes are reached through General_Server and Server_Linux.
        CI_CLASS_MAP.put("Server", "cmdb_ci_win_server");
        CI_CLASS_MAP.put("General_Server", "cmdb_ci_server");
        CI_CLASS_MAP.put("Server_Linux", "cmdb_ci_linux_server");
        CI_CLASS_MAP.put("Desktop", "cmdb_ci_pc_hardware");
        CI_CLASS_MAP.put("Router", "cmdb_ci_ip_router");
        CI_CLASS_MAP.put("Switch", "cmdb_ci_ip_switch");
        CI_CLASS_MAP.put("Firewall", "cmdb_ci_ip_firewall");
        CI_CLASS_MAP.put("Printer", "cmdb_ci_printer");
        CI_CLASS_MAP.put("DomainController", "cmdb_ci_ad_controller");
        CI_CLASS_MAP.put("UPS", "cmdb_ci_ups");
        CI_CLASS_MAP.put("UCS", "cmdb_ci_ucs_element");
        CI_CLASS_MAP.put("FCSwitch", "cmdb_ci_storage_switch");
        CI_CLASS_MAP.put("WirelessAccessPoint", "cmdb_ci_wap_network");
        // Shares its value with WirelessLANController, so both device types land in one class.
        CI_CLASS_MAP.put("WirelessLANController", "cmdb_ci_netgear");
        CI_CLASS_MAP.put("Wireless", "cmdb_ci_netgear");

        // These three VMware keys and the Nutanix and Hyper-V keys below all repeat entries of
        // VIRTUAL_TYPES, so a virtual type found there can be mapped here, except for the two Xen
        // types.
        CI_CLASS_MAP.put("VMware-vCenter", "cmdb_ci_vcenter");
        CI_CLASS_MAP.put("VMware-Host", "cmdb_ci_esx_server");
        CI_CLASS_MAP.put("VMware-VM", "cmdb_ci_vmware_instance");

        CI_CLASS_MAP.put("Nutanix-Cluster", "cmdb_ci_nutanix_cluster");
        CI_CLASS_MAP.put("Nutanix-Host", "cmdb_ci_nutanix_host");
        CI_CLASS_MAP.put("Nutanix-VM", "cmdb_ci_nutanix_vm_instance");

        CI_CLASS_MAP.put("HyperV-Host", "cmdb_ci_hyper_v_server");
        CI_CLASS_MAP.put("HyperV-VM", "cmdb_ci_hyper_v_instance");

        CI_CLASS_MAP.put("LoadBalancer", "cmdb_ci_lb");
        CI_CLASS_MAP.put("PDU", "cmdb_ci_pdu");
        CI_CLASS_MAP.put("RAID", "cmdb_ci_raid");
        CI_CLASS_MAP.put("Storage", "cmdb_ci_storage_device");
        CI_CLASS_MAP.put("WANAccelerator", "cmdb_ci_wan_accel_network");
        CI_CLASS_MAP.put("TapeLibrary", "cmdb_ci_msd");
        // The fallback key maps to cmdb_ci itself, the base table that every class above extends.
        CI_CLASS_MAP.put("General", "cmdb_ci");
    }
    /**
     * The same text as the request header under which the embedded scripts send the API key, so a
     * change here does not follow into those scripts.
     */
    public static final String SNOW_PLUGIN_KEY = "TPI_SERVICENOW";
    /**
     * A name prefix ending in '_', so whatever is appended follows the underscore directly.
     */
    public static final String SN_CONNECT_SCRIPT_NAME = "opmanager_connect_script_";
    /**
     * These table names equal the last path segment of the matching *_API constants above. For
     * example, SYS_WS_DEF_TABLE equals the tail of SN_SYS_WS_DEFINITION_API, so the two have to be
     * kept in step.
     */
    public static final String SYS_WS_DEF_TABLE = "sys_ws_definition";
    public static final String SYS_WS_OPER_TABLE = "sys_ws_operation";
    public static final String SYS_SCRIPT_INCL_TABLE = "sys_script_include";
    public static final String SYS_SCRIPT_TABLE = "sys_script";
    public static final String SYS_UI_ACTION_TABLE = "sys_ui_action";
    public static final String SYS_UI_PAGE_TABLE = "sys_ui_page";
    public static final String SYS_CONTENT_CSS_TABLE = "content_css";
    /**
     * The same table every embedded script reads for host URL, key, MID server and version.
     */
    public static final String SYS_U_OPM_DETAILS_TABLE = "u_opmhostdetails";
    public static final String SN_CMDB_TABLE = "cmdb_ci";
    /**
     * The table the downtime scripts read and update, including the
     * u_change_request_synced_to_opmanager flag they test.
     */
    public static final String SN_CHANGE_REQUEST_TABLE = "change_request";
    /**
     * Starts null and is non-final; until something assigns it, concatenating it into a query
     * string yields the text "null".
     */
    public static String snow_np_grp_Query = null;
    /**
     * Non-final default, so any code can replace the shared value at runtime and later readers see
     * the new one.
     */
    public static String opm_rebrand_productName = "OpManager";

    /**
     * Both fields stay null until assigned, so code that reads them must handle null first, since
     * snowFields.length would throw.
     */
    public static String[] snowFields;
    public static String snowSubcategory;
}
