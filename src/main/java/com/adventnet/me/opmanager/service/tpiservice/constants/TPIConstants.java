/*
 * Holds process-wide static state and fixed values for the integration service: table and product
 * names, numeric error codes, and lookup maps that turn short error keys into localized messages.
 * Loading the class runs the static initializer. It builds the default conf handler and fills the
 * SDP field-key maps in SDPConstants, the feature-tracking map and the function datatype map. The
 * localized message maps stay empty until initializeI18Keys runs, which setI18NUtil triggers right
 * after it swaps the message source. The XML document builder, stream handler, debug logger,
 * report interface and OPM variables are plain static slots that start null and must be set before
 * anything reads them.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import com.adventnet.me.opmanager.service.tpiservice.Report.TPIReportInterface;
import com.adventnet.me.opmanager.service.tpiservice.conf.CommonConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.conf.DefaultCommonConfHandler;
import com.adventnet.me.opmanager.service.tpiservice.conf.ObjectInputStreamHandler;
import com.adventnet.me.opmanager.service.tpiservice.i18n.DefaultI18NUtil;
import com.adventnet.me.opmanager.service.tpiservice.i18n.I18NUtil;
import com.adventnet.me.opmanager.service.tpiservice.logging.DebugLogger;
import com.adventnet.me.opmanager.service.tpiservice.util.TPIOPMVariables;

import java.io.IOException;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;

/**
 * Every member is static, so the class acts as a single shared registry: a value stored through a
 * setter is what every later getter call returns, whoever made it.
 */
public class TPIConstants {

    /**
     * Stays null until setXmlDocumentBuilder stores one, so getXmlDocumentBuilder returns null
     * before that.
     */
    private static DocumentBuilder xmlDocumentBuilder; 
    /**
     * Stays null until setObjectInputStreamHandler runs; the getter and setter names differ from
     * the field name but use this same slot.
     */
    private static ObjectInputStreamHandler streamHandler;
    /**
     * Starts null and is only replaced through setDebugLogger, so getDebugLogger returns null
     * until a logger is supplied.
     */
    private static DebugLogger debugLogger;
    /**
     * The constant names are the enum names, so SupportedProducts.valueOf needs an exact,
     * case-sensitive match such as "OpManager"; "opmanager" would throw IllegalArgumentException.
     */
    public enum SupportedProducts
    {
        OpManager,
        AppManager,
        OpUtils,
        NFA,
        NCM,
        FWA
    }
    /**
     * Both flags default to false and change only through setIsCachingEnabled and
     * setServiceStarted; the class itself never flips them.
     */
    private static boolean isCachingEnabled = false;
    private static boolean isServiceStarted = false;
    /**
     * Null until setTpiReportInterface is called; getTpiReportInterface hands back whatever was
     * last stored.
     */
    private static TPIReportInterface tpiReportInterface; 
    /**
     * Backs getOpmVariables and setOpmVariables despite the different spelling; it starts null.
     */
    private static TPIOPMVariables tpiopmVariables;
    /**
     * These mutable join values are separate from the fixed LEFT_JOIN (1) and INNER_JOIN (2)
     * constants further down. They start at 0 and hold whatever setLeftJoin and setInnerJoin last
     * stored.
     */
    private static int leftJoin;
    private static int innerJoin;
    
    /**
     * Returns 0 until setLeftJoin has stored another value.
     */
    public static int getLeftJoin() {
		return leftJoin;
	}

	public static void setLeftJoin(int leftJoin) {
		TPIConstants.leftJoin = leftJoin;
	}

    /**
     * Returns 0 until setInnerJoin has stored another value.
     */
    public static int getInnerJoin() {
		return innerJoin;
	}

	public static void setInnerJoin(int innerJoin) {
		TPIConstants.innerJoin = innerJoin;
	}

    public static TPIOPMVariables getOpmVariables() {
		return tpiopmVariables;
	}

    public static void setOpmVariables(TPIOPMVariables tpiopmVariables) {
		TPIConstants.tpiopmVariables = tpiopmVariables;
	}

    public static DocumentBuilder getXmlDocumentBuilder() {
		return xmlDocumentBuilder;
	}

    public static void setXmlDocumentBuilder(DocumentBuilder xmlDocumentBuilder) {
		TPIConstants.xmlDocumentBuilder = xmlDocumentBuilder;
	}

    public static ObjectInputStreamHandler getObjectInputStreamHandler() {
		return streamHandler;
	}

    public static void setObjectInputStreamHandler(ObjectInputStreamHandler streamHandler) {
		TPIConstants.streamHandler = streamHandler;
	}

    /**
     * This declaration must stay above SDPOD_RESOLUTION_CODE. Static fields initialize in source
     * order, so if it moved below, i18NUtil would still be null when the next constant calls
     * getString. Class loading would then fail with ExceptionInInitializerError.
     */
    private static I18NUtil i18NUtil = new DefaultI18NUtil();
    /**
     * Resolved once, at class load, through the default message source. Because the field is
     * final, a later setI18NUtil does not change this text, unlike the maps that initializeI18Keys
     * refills.
     */
    public static final String SDPOD_RESOLUTION_CODE = i18NUtil.getString("webclient.tpi.sdpod.ticketclosed");
    /**
     * Assigned in the static block. If the default handler's constructor throws IOException, it
     * stays null until setCommonConfHandler supplies a handler.
     */
    private static CommonConfHandler commonConfHandler;
    public static final String PSEUDO_TOKEN = "CC31CB189CE767D87923F54CA5FAEC6C12EE842496";
    public static final String AO_PSEUDO_TOKEN = "CC31**********************************2496";
    public static final String MASKED_TOKEN = "****************************************";
    public static final String TPI_TABLE_NAME = "TPISettings";
    public static final String TPI_PROPS_TABLE_NAME = "TPIProps";
    public static final String SLACK_PRODUCT_NAME = "SLACK";
    public static final String SN_PRODUCT_NAME = "SERVICENOW";
    public static final String TPI_SERVICEMAP_TABLE_NAME = "TPIServiceMapping";
    public static final String TPI_RELATIONSHIP_TABLE = "TPIRelationship";
    /**
     * The standard OAuth 2.0 grant type value for the authorization-code flow.
     */
    public static final String TPI_OAUTH_AUTHORIZATION_TYPE = "authorization_code";
    public static final String TPI_OAUTH_TABLE = "OAuthProviderDetails";
    public static final String TPI_OAUTH_MAPPING_TABLE = "TPIOAuthMapping";
    public static final String ANSIBLE_PRODUCT_NAME = "Ansible";
    public static final String APM_PRODUCT_NAME = "AppManager";
    public static final String APM_OAUTH_TABLE = "AM_OAUTHPROVIDER";
    public static final String APM_OAUTH_PROVIDERID = "PROVIDERID";
    public static final String APM_OAUTH_ACCESSTOKEN = "ACCESSTOKEN";

    
    
    /**
     * The error codes fall into ranges. The 5xxx codes are general and connection failures and the
     * 6xxx codes are common service failures. The 7xxx codes are per-integration families spaced
     * by ten: Slack 7010, SDP 7020, ServiceNow 7030, SDP OD 7040, webhook 7050, Jira 7070, Teams
     * 7080 and PagerDuty 7090.
     */
    public static final int GENERAL_ERROR_CODE = 5000;
    public static final int TPI_CONN_ERROR_CODE = 5404;
    public static final int TPI_COMMON_ERROR_CODE = 6000;
    public static final int TPI_IO_ERROR_CODE = 6001;
    public static final int TPI_DB_ERROR_CODE = 6020;
    public static final int TPI_URISYNTAX_ERROR_CODE = 6003;
    /**
     * Lower and upper bounds of the HTTP 2xx success range; for example, status 204 lies between
     * 200 and 299, while 302 falls outside.
     */
    public static final int SUCCESS_RESPONSE_FROM = 200;
    public static final int SUCCESS_RESPONSE_TO = 299;
    public static final int SDP_COMMON_ERROR_CODE = 7020;
    public static final int SN_COMMON_ERROR_CODE = 7030;
    public static final int SDP_OD_COMMON_ERROR_CODE = 7040;
    public static final int SDP_OD_REQUEST_NOT_FOUND = 1991;
    public static final int SDP_OD_REQUEST_UPDATE_ERROR = 9911;
    public static final int SLACK_COMMON_ERROR_CODE = 7010;
    public static final int WEBHOOK_COMMON_ERROR_CODE = 7050;
    public static final int JIRA_COMMON_ERROR_CODE = 7070;
    public static final int MS_TEAMS_ERROR_CODE = 7080;
    public static final int PD_COMMON_ERROR_CODE = 7090;
    /**
     * Standard HTTP status values: 200 is OK and 201 is Created.
     */
    public static final int TPI_HTTP_PAGE_OK = 200;
    public static final int TPI_HTTP_CREATE_SUCCESS = 201;
    public static final int SDP_MSP_NO_CONFIG = 1234;
    public static final int TPI_CISYNC_REPORT_ERROR_CODE=3979;
    public static final int SDPMSP_ACCOUNT_SITE_VALIDATION_ERROR_CODE = 14940;
    /**
     * Held as a fully qualified name string rather than a class reference, so the compiler does
     * not catch a rename or move of that class.
     */
    public static final String TPI_CONF_HANDLER_CLASS = "com.adventnet.me.opmanager.service.tpiservice.opmimplementation.OPMConfHandler";
    /**
     * These map references are final, but their contents are mutable. They are created empty and
     * filled by initializeI18Keys, keyed by short error keys or by HTTP status strings such as
     * "404".
     */
    public static final Map<String, String> SLACK_ERROR_CODES = new HashMap<> ();
    public static final Map<String, String> SDP_ERROR_CODES = new HashMap<> ();
    public static final Map<String, String> SDPOD_ERROR_CODES = new HashMap<> ();
    public static final Map<String, String> WEBHOOK_ERROR_CODES = new HashMap<> ();
    public static final Map<String, String> CIT_TEMPLATE_ERROR_CODES = new HashMap<> ();
    public static final Map<String, String> CIT_INTERNAL_ERROR_CODES = new HashMap<> ();
    public static final Map<String, String> JIRA_ERROR_CODES = new HashMap<> ();
    public static final Map<String, String> TPI_ERROR_CODES = new HashMap<> ();
    public static final Map<String, String> SDP_MSP_ERROR_CODES = new HashMap<> ();
    public static final Map<String, String> SDP_MSP_INFO_CODE = new HashMap<> ();
    /**
     * Concatenated in order, the two fragments give
     * "/apiclient/ember/index.jsp#/Alarms/Alarm/Details/".
     */
    public static final String OPM_CLIENT_BASE_LINK = "/apiclient/ember/index.jsp#";
    public static final String OPM_CLIENT_ALARMS_LINK = "/Alarms/Alarm/Details/";
    public static final Map<String, String> SN_ERROR_CODES = new HashMap<> ();
    public static final String TPI_ACTION_SERVLET = "/servlets/TPIActionServlet";
    public static final String L2DEVICE_TABLE_NAME = "TPILayer2DeviceMapping";
    public static final String OPM_RELATIONSHIP_TYPES_TABLE = "OPMRelationshipTypes";
    public static final String TPI_RELATIONSHIP_TYPE_TABLE = "TPIRelationshipTypeMapping";
    public static final String TPI_RELATIONSHIP_SYNC_TABLE = "TPIRelationshipSync";
    /**
     * Labels for where a relationship came from: layer-2 discovery or an uplink.
     */
    public static final String TPI_RELATIONSHIP_SOURCE_L2 = "LAYER2";
    public static final String TPI_RELATIONSHIP_SOURCE_UPLINK = "UPLINK";
    public static final int COMPARATOR_EQUAL = 0;
    public static final String OPERATION_OR = "or"; 
    public static final String OPERATION_AND = "and";
    public static final int LEFT_JOIN = 1;
    public static final int INNER_JOIN = 2;
    /**
     * Created empty and filled only by initializeI18Keys, like the other message maps.
     */
    public static final Map<String, String> MS_TEAMS_CODES = new HashMap<> ();
    public static final Map<String, String> PD_ERROR_CODES = new HashMap<> ();
    /**
     * Report captions filled by initializeI18Keys; the ERROR_MESSAGE entry carries a trailing "|".
     */
    public static final Map<String, String> NOTIFICATION_REPORT = new HashMap<> ();
    public static final String TPI_CISYNC_REPORT_TABLE ="TPICISYNCREPORT";
    public static final String OPM_MANAGEDOBJECT_TABLE = "MANAGEDOBJECT";
    public static final int COMPARATOR_IN = 8;
    /**
     * Filled by initializeI18Keys with the captions and result texts for CI sync reports.
     */
    public static final Map<String, String> TPI_CISYNC_REPORT = new HashMap<> ();
    public static final int COMPARATOR_NOT_EQUAL = 1;
    /**
     * Filled in the static block, so unlike the message maps it is ready once the class loads.
     * Lookups are case-sensitive, so "SLACK" and "CIT_Slack" are separate entries.
     */
    public static final Map<String, String> TPI_ME_TRACK_MAPPING = new HashMap<>();
    public static final String CUSTOM_FIELDS_TABLE = "TPICustomFields";
    public static final String TPI_CR_DT_MAP = "TPI_CR_DT_MAP";
    /**
     * Neither final nor initialized here, so it reads null until some caller assigns a list.
     */
    public static List<String> proxyExcludedHosts;
    /**
     * Maps a function name to a java.sql.Types code. Only "BIGINT" is registered, so get returns
     * null for any other name.
     */
    public static final Map<String,Integer> FUNCTION_COLUMN_DATATYPE = new HashMap<String, Integer>();


    static {

    	// The catch only logs the failure, so class loading still completes and commonConfHandler
    	// stays null.
    	try {
			commonConfHandler = new DefaultCommonConfHandler ();
		} catch (IOException e) {
			// the conf handler is not available here, so log under this class's name
			Logger.getLogger(TPIConstants.class.getName()).severe(e.getMessage());
		}

        //SDP field key mapping
        SDPConstants.SDP_PRIORITY_KEY.put("ID","priorityid");
        // The static block writes into maps owned by SDPConstants, so those maps hold these
        // entries only once TPIConstants has been loaded. Each pair maps a logical key to an SDP
        // field name; for example, ID maps to priorityid.
        SDPConstants.SDP_PRIORITY_KEY.put("NAME","priorityname");
        SDPConstants.SDP_ITEM_KEY.put("ID","itemid");
        SDPConstants.SDP_ITEM_KEY.put("NAME","name");
        SDPConstants.SDP_CATEGORY_KEY.put("ID","categoryid");
        SDPConstants.SDP_CATEGORY_KEY.put("NAME","categoryname");
        SDPConstants.SDP_SUBCATEGORY_KEY.put("ID","subcategoryid");
        // Items and subcategories both map NAME to the same field name, "name".
        SDPConstants.SDP_SUBCATEGORY_KEY.put("NAME","name");
        // Groups use GROUPID and GROUPNAME as keys rather than ID and NAME, so lookups in this map
        // must use those keys.
        SDPConstants.SDP_GROUPS_KEY.put("GROUPID","groupid");
        SDPConstants.SDP_GROUPS_KEY.put("GROUPNAME","groupname");
        
    //ME Track mapping
        TPI_ME_TRACK_MAPPING.put("SLACK", "SLACK_FEATURE");
        // Each put maps an integration key to its feature-tracking name. Many CIT_ keys map to
        // themselves, but a key missing from the map makes get return null rather than the key
        // itself.
        TPI_ME_TRACK_MAPPING.put("SDPRESTAPI", "SDPRESTAPI_FEATURE");
        TPI_ME_TRACK_MAPPING.put("SDPMSPRESTAPI", "SDPMSPRESTAPI_FEATURE");
        TPI_ME_TRACK_MAPPING.put("SDPOD", "SDPOD_FEATURE");
        TPI_ME_TRACK_MAPPING.put("SERVICENOW", "SERVICENOW_FEATURE");
        TPI_ME_TRACK_MAPPING.put("JIRA", "JIRA_FEATURE");
        TPI_ME_TRACK_MAPPING.put("AlarmsOne", "ALARMS_ONE_FEATURE");
        TPI_ME_TRACK_MAPPING.put("SDPRelationshipSync", "SDP_RELATIONSHIP_FEATURE");
        TPI_ME_TRACK_MAPPING.put("SDPODRelationshipSync", "SDPOD_RELATIONSHIP_FEATURE");
        TPI_ME_TRACK_MAPPING.put("MSTeams", "MS_TEAMS_FEATURE");
        TPI_ME_TRACK_MAPPING.put("CustomIntegration", "CUSTOM_INTEGRATION_FEATURE");
        TPI_ME_TRACK_MAPPING.put("TPI_FRESHDESK", "CIT_FRESHDESK");
        TPI_ME_TRACK_MAPPING.put("TPI_PAGERDUTY", "PAGERDUTY_FEATURE");
        TPI_ME_TRACK_MAPPING.put("TPI_JIRACLOUD", "JIRACLOUD_FEATURE");
        TPI_ME_TRACK_MAPPING.put("CIT_WhatsApp", "CIT_WhatsApp");
        TPI_ME_TRACK_MAPPING.put("CIT_WhatsApp_Twilio", "CIT_WhatsApp_Twilio");
        TPI_ME_TRACK_MAPPING.put("CIT_Freshdesk", "CIT_Freshdesk");
        TPI_ME_TRACK_MAPPING.put("CIT_PagerDuty", "CIT_PagerDuty");
        TPI_ME_TRACK_MAPPING.put("CIT_Zendesk", "CIT_Zendesk");
        TPI_ME_TRACK_MAPPING.put("CIT_Telegram", "CIT_Telegram");
        TPI_ME_TRACK_MAPPING.put("CIT_Webex", "CIT_Webex");
        TPI_ME_TRACK_MAPPING.put("CIT_MSTeams", "CIT_MSTeams");
        TPI_ME_TRACK_MAPPING.put("CIT_Slack", "CIT_Slack");
        TPI_ME_TRACK_MAPPING.put("CIT_Opsgenie", "CIT_Opsgenie");
        TPI_ME_TRACK_MAPPING.put("CIT_JiraCloud", "CIT_JiraCloud");
        TPI_ME_TRACK_MAPPING.put("LOG360", "LOG360_FEATURE");
        // Keys and values can differ completely, as here, and keys mix upper-case, camel-case and
        // prefixed spellings, so callers must pass the exact key.
        TPI_ME_TRACK_MAPPING.put("SNOWDTSync", "ServiceNow_DowntimeSchedulerSync");
        TPI_ME_TRACK_MAPPING.put("CIT_TopDesk", "CIT_TopDesk");
        TPI_ME_TRACK_MAPPING.put("TPI_SPLUNK", "TPI_SPLUNK_FEATURE");
        TPI_ME_TRACK_MAPPING.put("TPI_SIEM", "TPI_SIEM_FEATURE");   
        //TPI FunctionName Vs Column Datatype
        FUNCTION_COLUMN_DATATYPE.put("BIGINT", Types.BIGINT);
    }

	/**
	 * Returns the current message source: the default one created at class load, or the last one
	 * passed to setI18NUtil.
	 */
	public static I18NUtil getI18NUtil() {
		return i18NUtil;
	}

	/**
	 * Swaps the message source and then refills every message map at once. Because put overwrites
	 * by key, each listed key gets the new text, and no key is ever removed.
	 */
	public static void setI18NUtil(I18NUtil i18NUtil) {
		TPIConstants.i18NUtil = i18NUtil;
		// Without this call, the maps would keep texts from the previous source, or stay empty if
		// they had never been filled.
		initializeI18Keys();
	}

	/**
	 * Can return null when the default handler failed to construct and no handler has been set
	 * since.
	 */
	public static CommonConfHandler getCommonConfHandler() {
		return commonConfHandler;
	}

	/**
	 * Replaces the handler built in the static block for every later caller.
	 */
	public static void setCommonConfHandler(CommonConfHandler commonConfHandler) {
		TPIConstants.commonConfHandler = commonConfHandler;
	}

    /**
     * Replaces the shared logger; every later getDebugLogger call sees the new instance.
     */
    public static void setDebugLogger(DebugLogger customDebugLoggger) {
        TPIConstants.debugLogger = customDebugLoggger;
    }

    public static DebugLogger getDebugLogger() {
        return TPIConstants.debugLogger;
    }

    public static void setIsCachingEnabled(boolean isCachingEnabled) {
        TPIConstants.isCachingEnabled = isCachingEnabled;
    }

    /**
     * Returns false until setIsCachingEnabled(true) has been called.
     */
    public static boolean isCachingEnabled() {
        return isCachingEnabled;
    }

    public static void setTpiReportInterface(TPIReportInterface tpiReportInterface) {
        TPIConstants.tpiReportInterface = tpiReportInterface;
    }

    /**
     * Returns null until a report interface has been set.
     */
    public static TPIReportInterface getTpiReportInterface() {
        return tpiReportInterface;
    }

	/**
	 * Fills each message map by resolving resource keys through whatever i18NUtil holds at call
	 * time. It is public, so it can run without setI18NUtil; in that case it resolves through the
	 * default source from class load. Calling it more than once only overwrites existing entries
	 * with freshly resolved text.
	 */
	public static void initializeI18Keys() {
		// Webhook keys cover exception kinds plus the HTTP statuses "400" to "405" as strings.
		// Another status, such as "500", has no entry, and get returns null.
		WEBHOOK_ERROR_CODES.put("invoke_failed", i18NUtil.getString("webclient.tpi.webhook.invokefailed"));
		WEBHOOK_ERROR_CODES.put("ssl_Exception", i18NUtil.getString("webclient.tpi.webhook.invokefailed.ssl_Exception"));
		WEBHOOK_ERROR_CODES.put("io_Exception", i18NUtil.getString("webclient.tpi.webhook.invokefailed.io_Exception"));
		WEBHOOK_ERROR_CODES.put("uri_Exception", i18NUtil.getString("webclient.tpi.webhook.invokefailed.uri_Exception"));
		WEBHOOK_ERROR_CODES.put("400", i18NUtil.getString("webclient.tpi.webhook.invokefailed.badRequest"));
		WEBHOOK_ERROR_CODES.put("401", i18NUtil.getString("webclient.tpi.webhook.invokefailed.unauthorized"));
		WEBHOOK_ERROR_CODES.put("403", i18NUtil.getString("webclient.tpi.webhook.invokefailed.unauthenticated"));
		WEBHOOK_ERROR_CODES.put("404", i18NUtil.getString("webclient.tpi.webhook.invokefailed.invalidurl"));
		WEBHOOK_ERROR_CODES.put("405", i18NUtil.getString("webclient.tpi.webhook.invokefailed.invalidmethod"));
		WEBHOOK_ERROR_CODES.put("response_size_exceeded",
				i18NUtil.getString("webclient.tpi.webhook.invokefailed.response_size_exceeded"));
		// Template-level keys for custom integrations include both a failure and a success text.
		CIT_TEMPLATE_ERROR_CODES.put("triggerfailed", i18NUtil.getString("webclient.opm.tpi.cit.triggerfailed"));
		CIT_TEMPLATE_ERROR_CODES.put("gen_error", i18NUtil.getString("webclient.general.error"));
		CIT_TEMPLATE_ERROR_CODES.put("success", i18NUtil.getString("jsp.commonstr.Success"));
		CIT_TEMPLATE_ERROR_CODES.put("triggerfailed", i18NUtil.getString("webclient.opm.tpi.cit.triggerfailed"));
		CIT_TEMPLATE_ERROR_CODES.put("triggerfailed", i18NUtil.getString("webclient.opm.tpi.cit.triggerfailed"));
		// This map has the same shape as the webhook map, with internal message texts. It also has
		// extra keys for an invalid PagerDuty routing key and connection problems.
		CIT_INTERNAL_ERROR_CODES.put("con_err", i18NUtil.getString("webclient.cit.internal.error"));
		CIT_INTERNAL_ERROR_CODES.put("ssl_Exception",
				i18NUtil.getString("webclient.cit.internal.invokefailed.ssl_Exception"));
		CIT_INTERNAL_ERROR_CODES.put("io_Exception",
				i18NUtil.getString("webclient.cit.internal.invokefailed.io_Exception"));
		CIT_INTERNAL_ERROR_CODES.put("uri_Exception",
				i18NUtil.getString("webclient.cit.internal.invokefailed.invalidurl"));
		CIT_INTERNAL_ERROR_CODES.put("400", i18NUtil.getString("webclient.cit.internal.invokefailed.badRequest"));
		CIT_INTERNAL_ERROR_CODES.put("401", i18NUtil.getString("webclient.cit.internal.invokefailed.unauthorized"));
		CIT_INTERNAL_ERROR_CODES.put("403", i18NUtil.getString("webclient.cit.internal.invokefailed.unauthenticated"));
		CIT_INTERNAL_ERROR_CODES.put("404", i18NUtil.getString("webclient.cit.internal.invokefailed.invalidurl"));
		CIT_INTERNAL_ERROR_CODES.put("405", i18NUtil.getString("webclient.cit.internal.invokefailed.invalidmethod"));
		CIT_INTERNAL_ERROR_CODES.put("invalid_routekey",
				i18NUtil.getString("webclient.cit.internal.invokefailed.TPI_PAGERDUTY.invalidroutekey"));
		CIT_INTERNAL_ERROR_CODES.put("connection_Issue",i18NUtil.getString("webclient.cit.internal.connectionissue"));
		// Slack keys include Slack Web API error strings such as not_authed and invalid_auth,
		// alongside internal keys like gen_err and slack_db_error.
		SLACK_ERROR_CODES.put("gen_err",i18NUtil.getString ("webclient.tpi.server.internalerror"));
		SLACK_ERROR_CODES.put("connection_err",i18NUtil.getString("webclient.tpi.slack.connectionerr"));
		SLACK_ERROR_CODES.put("slack_db_error",i18NUtil.getString ("webclient.tpi.slack.dberror"));        
		SLACK_ERROR_CODES.put("not_authed",i18NUtil.getString ("webclient.tpi.slack.noauthtoken"));
		SLACK_ERROR_CODES.put("invalid_auth",i18NUtil.getString ("webclient.tpi.slack.invalidauth"));
		SLACK_ERROR_CODES.put("account_inactive",i18NUtil.getString ("webclient.tpi.slack.inactiveaccount"));
		SLACK_ERROR_CODES.put("token_revoked",i18NUtil.getString ("webclient.tpi.slack.tokenrevoked"));
		SLACK_ERROR_CODES.put("no_permission",i18NUtil.getString ("webclient.tpi.slack.nopermission"));
		SLACK_ERROR_CODES.put("org_login_required",i18NUtil.getString ("webclient.tpi.slack.orgloginrequired"));
		SLACK_ERROR_CODES.put("missing_scope",i18NUtil.getString ("webclient.tpi.slack.missingscope"));
		SLACK_ERROR_CODES.put("message_failed",i18NUtil.getString ("webclient.tpi.slack.messagefailed"));
		SLACK_ERROR_CODES.put("posting_to_general_channel_denied",i18NUtil.getString ("webclient.tpi.slack.generalchannelrestricted"));
		SLACK_ERROR_CODES.put("invalid_channel",i18NUtil.getString ("webclient.tpi.slack.invalidchannel"));
		SLACK_ERROR_CODES.put("invalid_arguments",i18NUtil.getString ("webclient.tpi.slack.invalidarguments"));
		SLACK_ERROR_CODES.put("fatal_error",i18NUtil.getString ("webclient.tpi.slack.fatalerror"));
		SLACK_ERROR_CODES.put("request_timeout",i18NUtil.getString ("webclient.tpi.slack.requesttimeout"));
		SLACK_ERROR_CODES.put("team_added_to_org",i18NUtil.getString ("webclient.tpi.slack.teamaddedtoorg"));
		SLACK_ERROR_CODES.put("code_already_used",i18NUtil.getString ("webclient.tpi.slack.codealreadyused"));
		SLACK_ERROR_CODES.put("invalid_client_id",i18NUtil.getString ("webclient.tpi.slack.invalidclientid"));
		SLACK_ERROR_CODES.put("bad_client_secret",i18NUtil.getString ("webclient.tpi.slack.badclientsecret"));
		SLACK_ERROR_CODES.put("invalid_code",i18NUtil.getString ("webclient.tpi.slack.invalidcode"));
		SLACK_ERROR_CODES.put("bad_redirect_uri",i18NUtil.getString ("webclient.tpi.slack.badredirection"));
		SLACK_ERROR_CODES.put("cannot_open_im",i18NUtil.getString ("webclient.tpi.slack.cannotopenim"));
		SLACK_ERROR_CODES.put("user_not_found",i18NUtil.getString ("webclient.tpi.slack.usernotfound"));
		SLACK_ERROR_CODES.put("user_not_visible",i18NUtil.getString ("webclient.tpi.slack.userrestriction"));
		SLACK_ERROR_CODES.put("user_disabled",i18NUtil.getString ("webclient.tpi.slack.userdisabled"));
		// The keys from here to the end of the Slack block name internal operations such as
		// fetching channels or users, revoking, and updating preferences.
		SLACK_ERROR_CODES.put("fetch_channels_failed",i18NUtil.getString("webclient.tpi.slack.channelsfailed"));
		SLACK_ERROR_CODES.put("fetch_users_failed",i18NUtil.getString("webclient.tpi.slack.usersfailed"));
		SLACK_ERROR_CODES.put("revoke_failed",i18NUtil.getString("webclient.tpi.slack.revokefailed"));
		SLACK_ERROR_CODES.put("get_team_id_failed", i18NUtil.getString("webclient.tpi.slack.teamidfailed"));
		SLACK_ERROR_CODES.put("update_channels_failed", i18NUtil.getString("webclient.tpi.slack.channelpreffailed"));   
		SLACK_ERROR_CODES.put("update_app_notify", i18NUtil.getString("webclient.tpi.slack.updateslackappnotify"));
		//SDP Key value pair
		SDP_ERROR_CODES.put("update_failure", i18NUtil.getString("webclient.tpi.sdp.failure"));
		// gen_err and sdp_db_error resolve the same resource keys as the Slack entries, so both
		// integrations show the same texts for these cases.
		SDP_ERROR_CODES.put("gen_err", i18NUtil.getString("webclient.tpi.server.internalerror"));
		SDP_ERROR_CODES.put("sdp_db_error", i18NUtil.getString("webclient.tpi.slack.dberror"));
		SDP_ERROR_CODES.put("invalid_key", i18NUtil.getString("webclient.tpi.sdp.invalidkey"));
		SDP_ERROR_CODES.put("reset_failed", i18NUtil.getString("weblcient.tpi.sdp.rstfailure"));
		SDP_ERROR_CODES.put("connection_err", i18NUtil.getString("webclient.tpi.sdp.connectionerr"));
		// ssl_err and connection_err share one resource key, so an SSL failure shows the same text
		// as a connection failure.
		SDP_ERROR_CODES.put("ssl_err", i18NUtil.getString("webclient.tpi.sdp.connectionerr"));     
		// Numeric SDP response codes are stored as the strings "3000" to "3027". A lookup must
		// pass the code as a String, because an Integer key such as 3005 would never match.
		SDP_ERROR_CODES.put("3000", i18NUtil.getString("webclient.tpi.sdp.norowstomodify"));
		SDP_ERROR_CODES.put("3001", i18NUtil.getString("webclient.tpi.sdp.unknown"));
		SDP_ERROR_CODES.put("3002", i18NUtil.getString("webclient.tpi.sdp.partiallyadded"));
		SDP_ERROR_CODES.put("3003", i18NUtil.getString("webclient.tpi.sdp.noxmldata"));
		SDP_ERROR_CODES.put("3004", i18NUtil.getString("webclient.tpi.sdp.invalidformat"));
		SDP_ERROR_CODES.put("3005", i18NUtil.getString("weblient.tpi.sdp.nokey"));
		SDP_ERROR_CODES.put("3006", i18NUtil.getString("webclient.tpi.sdp.invalidoperation"));
		SDP_ERROR_CODES.put("3007", i18NUtil.getString("webclient.tpi.sdp.unabletoauth"));
		SDP_ERROR_CODES.put("3008", i18NUtil.getString("webclient.tpi.sdp.keyexpired"));
		SDP_ERROR_CODES.put("3009", i18NUtil.getString("webclient.tpi.sdp.authfaied"));
		SDP_ERROR_CODES.put("3010", i18NUtil.getString("webclient.tpi.sdp.invaludurl"));
		SDP_ERROR_CODES.put("3011", i18NUtil.getString("webclient.tpi.sdp.maximumrows"));
		SDP_ERROR_CODES.put("3012", i18NUtil.getString("webclient.tpi.sdp.emptyxml"));
		SDP_ERROR_CODES.put("3013", i18NUtil.getString("webclient.tpi.sdp.cannotperformdelete"));
		SDP_ERROR_CODES.put("3014", i18NUtil.getString("webclient.tpi.sdp.invalidopformat"));
		SDP_ERROR_CODES.put("3015", i18NUtil.getString("webclient.tpi.sdp.noaccess"));
		SDP_ERROR_CODES.put("3016", i18NUtil.getString("webclient.tpi.sdp.unabletooperate"));
		SDP_ERROR_CODES.put("3017", i18NUtil.getString("webclient.tpi.sdp.disabledapi"));
		SDP_ERROR_CODES.put("3018", i18NUtil.getString("webclient.tpi.sdp.norowtodelete"));
		SDP_ERROR_CODES.put("3019", i18NUtil.getString("webclient.tpi.sdp.norowtoupdate"));
		SDP_ERROR_CODES.put("3020", i18NUtil.getString("webclient.tpi.sdp.invaliddata"));
		SDP_ERROR_CODES.put("3021", i18NUtil.getString("webclient.tpi.sdp.mandatoryfield"));
		SDP_ERROR_CODES.put("3022", i18NUtil.getString("webclient.tpi.sdp.cannotalter"));
		SDP_ERROR_CODES.put("3023", i18NUtil.getString("webclient.tpi.sdp.sqlerror"));
		SDP_ERROR_CODES.put("3024", i18NUtil.getString("webclient.tpi.sdp.duplicaterecord"));
		SDP_ERROR_CODES.put("3025", i18NUtil.getString("webclient.tpi.sdp.invalidcolumns"));
		SDP_ERROR_CODES.put("3026", i18NUtil.getString("webclient.tpi.sdp.syntaxerror"));
		SDP_ERROR_CODES.put("3027", i18NUtil.getString("webclient.tpi.sdp.notsupportedoperation"));
		// Non-numeric SDP keys for an API version warning and account or site validation.
		SDP_ERROR_CODES.put("v1_support_ended", i18NUtil.getString("webclient.tpi.sdp.upgradewarningmsp"));
		SDP_ERROR_CODES.put("account_site_validation", i18NUtil.getString("webclient.tpi.sdpmsp.accountsitevalidation"));
		//SDPOD key value pair
		SDPOD_ERROR_CODES.put("invalid_granttoken", i18NUtil.getString("webclient.tpi.server.invalidgranttoken"));
		// SDP On-Demand keys cover grant-token setup, portal selection and request add, update and
		// reopen failures.
		SDPOD_ERROR_CODES.put("connection_err", i18NUtil.getString("webclient.tpi.sdpod.connectionerr")); 
		SDPOD_ERROR_CODES.put("error_fetching_values", i18NUtil.getString("webclient.server.sdpod.ticketdetailsfailed"));
		SDPOD_ERROR_CODES.put("addrequest_failed", i18NUtil.getString("webclient.sdpod.addreqfailed"));
		SDPOD_ERROR_CODES.put("alterrequest_failed", i18NUtil.getString("webclient.sdpod.updatereqfailed"));
		SDPOD_ERROR_CODES.put("reopenrequest_failed", i18NUtil.getString("webclient.sdpod.reopenfail"));
		SDPOD_ERROR_CODES.put("error_processing_request", i18NUtil.getString("webclient.sdpod.errorprocessing"));
		SDPOD_ERROR_CODES.put("check_req_validity_failed", i18NUtil.getString("webclient.sdpod.validityfailed"));
		SDPOD_ERROR_CODES.put("configure_sdpod", i18NUtil.getString("webclient.sdpod.configuresdpod"));
		SDPOD_ERROR_CODES.put("configure_sdpod_portals", i18NUtil.getString("webclient.sdpod.configuresdpodportals"));
		SDPOD_ERROR_CODES.put("select_portals", i18NUtil.getString("webclient.sdpod.selectportals"));
		SDPOD_ERROR_CODES.put("error_setting_grant_token", i18NUtil.getString("webclient.sdpod.setgranttokenfailed"));
		SDPOD_ERROR_CODES.put("failed_updating_ticket_details", i18NUtil.getString("webclient.sdpod.fieldsupdatefail"));
		SDPOD_ERROR_CODES.put("getting_details_failed", i18NUtil.getString("webclient.sdpod.fetchdetailsfail"));
		SDPOD_ERROR_CODES.put("getting_portals_failed", i18NUtil.getString("webclient.sdpod.portalfail"));
	    //ServiceNow error keys
		SN_ERROR_CODES.put("gen_err", i18NUtil.getString("webclient.tpi.server.internalerror"));
		// ServiceNow keys span connection checks, script creation, asset sync, ticket operations
		// and custom fields.
		SN_ERROR_CODES.put("connection_fail", i18NUtil.getString("webclient.tpi.servicenow.wrongurl"));
		SN_ERROR_CODES.put("not_admin", i18NUtil.getString("weblient.server.servicenow.userrolemessage"));
		SN_ERROR_CODES.put("connection_script_creation_failed", i18NUtil.getString("webclient.server.servicenow.checkscriptfailed"));
		SN_ERROR_CODES.put("rest_script_creation_failed", i18NUtil.getString("webclient.server.servicenow.restscriptfailed"));
		SN_ERROR_CODES.put("add_or_update_script_failed", i18NUtil.getString("webclient.server.servicenow.addorupdatescriptfailed"));
		SN_ERROR_CODES.put("addScript_failed", i18NUtil.getString("webclient.server.servicenow.addscriptfailed")); 
		SN_ERROR_CODES.put("update_script", i18NUtil.getString("webclient.server.servicenow.updatesciptfailed")); 
		SN_ERROR_CODES.put("error_scripted_restapi", i18NUtil.getString("webclient.server.servicenow.restapiscriptfailed"));
		SN_ERROR_CODES.put("revconnection_fail", i18NUtil.getString("weblient.server.servicenow.unabletoconopm"));
		SN_ERROR_CODES.put("midserver_failed", i18NUtil.getString("weblient.server.servicenow.midserverlistfailed"));
		SN_ERROR_CODES.put("key_updation_failed", i18NUtil.getString("webclient.server.servicenow.apikeyfailed"));
		SN_ERROR_CODES.put("error_getting_ticket_fields", i18NUtil.getString("webclient.server.servicenow.failedticketfields")); 
		SN_ERROR_CODES.put("error_getting_subcategory", i18NUtil.getString("webclient.server.servicenow.errorsubcat"));
		SN_ERROR_CODES.put("error_getting_tech", i18NUtil.getString("webclient.server.servicenow.errortech"));
		SN_ERROR_CODES.put("error_adding_opminstance", i18NUtil.getString("webclient.server.servicenow.addinstance"));
		SN_ERROR_CODES.put("error_updating_opminstance", i18NUtil.getString("webclient.server.servicenow.updateinstance"));
		SN_ERROR_CODES.put("error_updating_sncolumn", i18NUtil.getString("webclient.server.servicenow.sncolumnupdate"));
		SN_ERROR_CODES.put("error_adding_sncolumn", i18NUtil.getString("webclient.server.servicenow.sncolumnadd"));
		SN_ERROR_CODES.put("error_creating_detailstable", i18NUtil.getString("webclient.server.servicenow.detailstable"));
		SN_ERROR_CODES.put("error_del_asset", i18NUtil.getString("weblient.server.servicenow.deleteassetfail"));
		SN_ERROR_CODES.put("error_update_asset", i18NUtil.getString("weblient.server.servicenow.updateassetfail"));
		SN_ERROR_CODES.put("error_add_asset", i18NUtil.getString("weblient.server.servicenow.addassetfail"));
		SN_ERROR_CODES.put("admin_sys_id_failed", i18NUtil.getString("webclient.server.servicenow.adminsysidfail"));
		SN_ERROR_CODES.put("user_sys_id_failed", i18NUtil.getString("webclient.server.servicenow.usersysidfailed"));
		SN_ERROR_CODES.put("error_close_request", i18NUtil.getString("weblient.server.servicenow.logticketclosefail"));
		SN_ERROR_CODES.put("error_update_request", i18NUtil.getString("webclient.server.servicenow.errupdaterequest"));
		SN_ERROR_CODES.put("error_add_request", i18NUtil.getString("weblient.server.servicenow.logticketfail"));
		SN_ERROR_CODES.put("connection_err", i18NUtil.getString("webclient.server.servicenow.cantconnect"));
		SN_ERROR_CODES.put("asset_revupdate_failed", i18NUtil.getString("webclient.server.servicenow.revupdatefailed"));
		SN_ERROR_CODES.put("error_asset_sysid", i18NUtil.getString("webclient.server.servicenow.errorassetsysid"));
		SN_ERROR_CODES.put("add_record_failed", i18NUtil.getString("webclient.server.servicenow.addrecordfailed"));
		SN_ERROR_CODES.put("update_record_failed", i18NUtil.getString("webclient.server.servicenow.updaterecordfailed"));
		SN_ERROR_CODES.put("error_query_table", i18NUtil.getString("webclient.server.servicenow.errorquerytable"));
		SN_ERROR_CODES.put("rev_conn_unable", i18NUtil.getString("webclient.server.servicenow.revconnunabletocheck"));
		SN_ERROR_CODES.put("error_checking_script", i18NUtil.getString("webclient.server.servicenow.checkingscriptfailed"));
		// The update and fetch failures for custom fields resolve the same resource key, so they
		// show identical text.
		SN_ERROR_CODES.put("custom_fields_update_failure", i18NUtil.getString("webclient.tpi.snow.customfieldsfailure"));
		SN_ERROR_CODES.put("custom_fields_fetch_failure", i18NUtil.getString("webclient.tpi.snow.customfieldsfailure"));
		//JIRA Codes
		JIRA_ERROR_CODES.put("gen_err",i18NUtil.getString ("webclient.tpi.server.internalerror"));
		JIRA_ERROR_CODES.put("connection_err",i18NUtil.getString("webclient.tpi.jira.cannotconnect"));
		JIRA_ERROR_CODES.put("invalid_request",i18NUtil.getString("webclient.tpi.jira.invalidrequest"));
		JIRA_ERROR_CODES.put("invalid_auth",i18NUtil.getString("webclient.tpi.jira.invalidauth"));
		JIRA_ERROR_CODES.put("message_failed",i18NUtil.getString("webclient.tpi.jira.messagefailed"));
		JIRA_ERROR_CODES.put("comment_failed",i18NUtil.getString("webclient.tpi.jira.commentfailed"));
		JIRA_ERROR_CODES.put("set_status_failed",i18NUtil.getString ("webclient.tpi.jira.setstatusfailed"));
		JIRA_ERROR_CODES.put("no_access",i18NUtil.getString ("webclient.tpi.jira.noaccess"));
		//Common constants across error
		TPI_ERROR_CODES.put("connection_err", i18NUtil.getString("webclient.tpi.server.connectionerr"));
		TPI_ERROR_CODES.put("common_db_error", i18NUtil.getString("webclient.tpi.slack.dberror"));
		TPI_ERROR_CODES.put("unexpected_error", i18NUtil.getString("webclient.sdp.unexpected.response"));
		TPI_ERROR_CODES.put("internal_error", i18NUtil.getString("webclient.tpi.server.internalerror"));
		TPI_ERROR_CODES.put("IO_Exception", i18NUtil.getString("webclient.tpi.server.ioexception"));
		TPI_ERROR_CODES.put("URISyntax_Exception", i18NUtil.getString("wwebclient.tpi.server.urisyntaxexception"));
		TPI_ERROR_CODES.put("UnsupportedEncoding_Exception", i18NUtil.getString("webclient.tpi.server.unsupportedencodingexception")); 
		TPI_ERROR_CODES.put("SSL_Exception", i18NUtil.getString("webclient.sdp.sslcertificate.exception"));
		TPI_ERROR_CODES.put("SDPIO_Exception", i18NUtil.getString("webclient.sdp.ioexception.msg"));
		TPI_ERROR_CODES.put("request_update_failed", i18NUtil.getString("webclient.tpi.updatereqfailed"));
		//SDP MSP error codes
		SDP_MSP_ERROR_CODES.put("accountsite_fetch_failure", i18NUtil.getString("webclient.tpi.sdpmsp.accountfetchfailure"));
		SDP_MSP_ERROR_CODES.put("mapping_removal_failure", i18NUtil.getString("webclient.tpi.sdpmsp.removemapfail"));
		SDP_MSP_ERROR_CODES.put("customerprobe_fetch_failure", i18NUtil.getString("webclient.msp.customer.fetchfail"));
		SDP_MSP_ERROR_CODES.put("mapping_fetch_failure", i18NUtil.getString("webclient.tpi.sdpmsp.fetchmapfail"));
		SDP_MSP_ERROR_CODES.put("mapping_update_failure", i18NUtil.getString("webclient.tpi.sdpmsp.updatemapfail"));
		SDP_MSP_ERROR_CODES.put("accountsite_fetchfail_checkconnection", i18NUtil.getString("webclient.tpi.sdpmsp.connectioncheck"));
		SDP_MSP_ERROR_CODES.put("serverdetails_fetch_fail", i18NUtil.getString("webclient.tpi.sdpmsp.detailsfetchfail"));
		// Resolves the same resource key as customerprobe_fetch_failure, so both show one text.
		SDP_MSP_ERROR_CODES.put("cutomermap_fetch_failed", i18NUtil.getString("webclient.msp.customer.fetchfail")); 
		SDP_MSP_ERROR_CODES.put("ticket_fields_fetch_fail", i18NUtil.getString("webclient.tpi.sdp.ticketfieldsfailure"));
		SDP_MSP_ERROR_CODES.put("error_fetching_accounts", i18NUtil.getString("webclient.sdpmsp.accounts.error")); 
		SDP_MSP_ERROR_CODES.put("error_fetching_sites", i18NUtil.getString("webclient.sdpmsp.sites.error")); 
		SDP_MSP_ERROR_CODES.put("contact_sdpmsp_support", i18NUtil.getString("webclient.sdpmsp.sdpmspsupport")); 
		//SDP MSP informational codes
		SDP_MSP_INFO_CODE.put("auto_message", i18NUtil.getString("webclient.tpi.sdpmsp.automessage"));
		//MS Teams codes
		MS_TEAMS_CODES.put("config_success", i18NUtil.getString("webclient.tpi.teams.configsuccess"));
		// The Teams map holds both success and failure texts, so a lookup result alone does not
		// show which outcome occurred.
		MS_TEAMS_CODES.put("authentication_failure", i18NUtil.getString("webclient.tpi.teams.authfailed"));
		MS_TEAMS_CODES.put("teams_fetch_failure", i18NUtil.getString("webclient.tpi.teams.teamslistfailed"));
		MS_TEAMS_CODES.put("channels_fetch_failure", i18NUtil.getString("webclient.tpi.teams.channelslistfailed"));
		MS_TEAMS_CODES.put("configuration_failure", i18NUtil.getString("webclient.tpi.teams.configurationfailure"));
		MS_TEAMS_CODES.put("configuration_fetch_failure", i18NUtil.getString("webclient.tpi.teams.configfetchfailure"));
		MS_TEAMS_CODES.put("reset_failed", i18NUtil.getString("webclient.tpi.teams.resetfailed"));
		MS_TEAMS_CODES.put("reset_success", i18NUtil.getString("webclient.tpi.teams.resetsuccess"));
		MS_TEAMS_CODES.put("channels_update_success", i18NUtil.getString("webclient.tpi.teams.channelsupdatedone"));
		MS_TEAMS_CODES.put("channels_update_failure", i18NUtil.getString("webclient.tpi.teams.channelsupdatefail"));
		MS_TEAMS_CODES.put("config_status_failed", i18NUtil.getString("webclient.tpi.teams.statusfailed"));
		// Reuses the Slack message-failure resource key, so a failed Teams message shows the same
		// text as a failed Slack message.
		MS_TEAMS_CODES.put("send_message_failure", i18NUtil.getString("webclient.tpi.slack.messagefailed"));
		//PagerDuty 
		PD_ERROR_CODES.put("unexpected_error", i18NUtil.getString("webclient.pagerduty.unexpected.response"));
		//Reports
		NOTIFICATION_REPORT.put("CLEAR_ACTION", i18NUtil.getString("act.Clear"));
		// Captions for notification reports, covering the clear action and generic success and
		// error texts.
		NOTIFICATION_REPORT.put("CLEAR_ACTION_SUCCESS", i18NUtil.getString("UpdatedSuccessFully"));
		NOTIFICATION_REPORT.put("SUCCESS_MESSAGE", i18NUtil.getString("widget.status.success"));
		// A "|" is appended after resolving, so a resolved "Error" is stored as "Error|". If
		// getString returned null, string concatenation would store "null|".
		NOTIFICATION_REPORT.put("ERROR_MESSAGE", i18NUtil.getString("jsp.SyslogConfig.ERROR") + "|");
		//CI Sync Reports
		TPI_CISYNC_REPORT.put("success", i18NUtil.getString("webclient.ipsla.reoprts.Success"));
		// CI sync report texts cover action names (add, update, delete), their success variants,
		// and failure reasons.
		TPI_CISYNC_REPORT.put("error", i18NUtil.getString("webclient.general.error"));
		TPI_CISYNC_REPORT.put("add", i18NUtil.getString("webclient.dashboards.add"));
		TPI_CISYNC_REPORT.put("update", i18NUtil.getString("jsp.commonstr.Update"));
		TPI_CISYNC_REPORT.put("delete", i18NUtil.getString("webclient.dashboards.delete"));
		TPI_CISYNC_REPORT.put("add_success", i18NUtil.getString("webclient.fault.alarm.notes.success"));
		TPI_CISYNC_REPORT.put("update_success", i18NUtil.getString("webclient.qcw.community.success"));
		TPI_CISYNC_REPORT.put("delete_success", i18NUtil.getString("webclient.qcw.del.success"));
		TPI_CISYNC_REPORT.put("failed", i18NUtil.getString("webclient.inventory.router.backupfailed"));
		TPI_CISYNC_REPORT.put("ci_not_present", i18NUtil.getString("webclient.cisyncreport.deleteci.failed"));
		TPI_CISYNC_REPORT.put("updateci_failed_empty_ciname", i18NUtil.getString("webclient.cisyncreport.updateci.failed.msg"));
		TPI_CISYNC_REPORT.put("cmdbreports_io_exe", i18NUtil.getString("webclient.cisyncreport.ioexception.msg"));
		TPI_CISYNC_REPORT.put("synced", i18NUtil.getString("webclient.cisyncreport.cisynced"));
		TPI_CISYNC_REPORT.put("sync_success", i18NUtil.getString("webclient.cisyncreport.cisynced.success"));
	}

	/**
	 * Returns false until setServiceStarted(true) has been called.
	 */
	public static boolean isServiceStarted() {
		return isServiceStarted;
	}

	/**
	 * The only way to change the started flag; it is a plain static field with no further checks.
	 */
	public static void setServiceStarted(boolean isServiceStarted) {
		TPIConstants.isServiceStarted = isServiceStarted;
	}
}
