/*
 * Holds shared constants for the webhook and custom integration code: table and column names,
 * product and display names, relative API paths, HTTP method names, numeric result codes, and
 * lists that sort Freshdesk field names by value type. The only code that runs is static
 * initialization, which fills the product-to-display-name map once when the class loads. The
 * collections are ordinary mutable lists and maps, so a change made through any reference is seen
 * by every user of the class.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WebhookConstants {
	public static final String WEBHOOK_TABLE_NAME = "WebHookSettings";
	public static final String WEBHOOK_PROPS_TABLE_NAME = "WebHookProps";
	public static final String TPI_FRESHDESK_PRODUCTNAME = "TPI_FRESHDESK";
	public static final String TPI_FRESHDESK_DISPLAYNAME = "Freshdesk";
	public static final String TPI_PAGERDUTY_PRODUCTNAME = "TPI_PAGERDUTY";
	public static final String TPI_PAGERDUTY_DISPLAYNAME = "PagerDuty";
	public static final String TPI_JIRACLOUD_PRODUCTNAME = "TPI_JIRACLOUD";
	public static final String TPI_JIRACLOUD_DISPLAYNAME = "JiraCloud";
	public static final String TPI_PAGERDUTY_EVENT_V2_API = "https://events.pagerduty.com/v2/enqueue";
	/**
	 * Relative paths with no scheme, host or leading slash, so a caller has to put the account's
	 * base address in front before a request can be made.
	 */
	public static final String TPI_FRESHDESK_CONNECTIVITY_API = "api/v2/admin/ticket_fields";
	public static final String TPI_JIRACLOUD_CONNECTIVITY_API = "rest/api/3/myself";
	/**
	 * This is a template, not a finished path: the $url token is the same text as TPI_URL and $.id
	 * is a second token, so both must be replaced; replacing $.id with 10001 gives
	 * $url/rest/api/3/issue/10001/transitions before the base is filled in.
	 */
	public static final String TPI_JIRACLOUD_TRANSITIONS_API = "$url/rest/api/3/issue/$.id/transitions";
	/**
	 * This field is not final and is empty when the class loads, because the static block never
	 * touches it; whatever fills it shares one map across all callers.
	 */
	public static Map<String, String> jiraCloudCustomDateTime = new HashMap<>();
	public static final String GET_METHOD = "GET";
	public static final String POST_METHOD = "POST";
	public static final int TIMEOUT = 100;
	public static final long MAX_RESPONSE_SIZE = 5242880;
	public static final int WEBHOOK_RESPONSE_SIZE_EXCEEDED = 8003;
	/**
	 * These template type keys differ from the TPI_ product names above, so "CIT_Freshdesk" is not
	 * a key of PRODUCTNAME_VS_DISPLAYNAME.
	 */
	public static final String CUSTOM_INTEGRATION = "CustomIntegration";
	public static final String CIT_WHATSAPP = "CIT_WhatsApp";
	public static final String CIT_WHATSAPP_TWILIO = "CIT_WhatsApp_Twilio";
	public static final String CIT_FRESHDESK = "CIT_Freshdesk";
	public static final String CIT_PAGERDUTY = "CIT_PagerDuty";
	public static final String CIT_ZENDESK = "CIT_Zendesk";
	public static final String CIT_TELEGRAM = "CIT_Telegram";
	public static final String CIT_WEBEX = "CIT_Webex";
	public static final String CIT_MSTEAMS = "CIT_MSTeams";
	public static final String CIT_SLACK = "CIT_Slack";
	public static final String CIT_OPSGENIE = "CIT_Opsgenie";
	public static final String CIT_JIRACLOUD = "CIT_JiraCloud";
	public static final String CIT_TOPDESK = "CIT_TopDesk";
	public static final String CIT_TEAMDYNAMIX = "CIT_TeamDynamix";
	public static final String CIT_ZOHOCLIQ = "CIT_ZohoCliq";

	/**
	 * The result codes fall in two bands: 8000s for webhook configuration, transport, response and
	 * trigger failures, and 9000s for internal test-action and not-yet-configured states.
	 */
	public static final int WEBHOOK_CONFIGURATIONFAILURE = 8000;
	public static final int WEBHOOK_SSLEXCEPTIONCODE = 8001;
	public static final int WEBHOOK_IOEXCEPTIONCODE = 8002;
	public static final int WEBHOOK_THROWABLEEXCEPTIONCODE = 8002;
	public static final int WEBHOOK_FEATURENAMENOTAVAILABLE = 8010;
	public static final int WEBHOOK_ADDTRIGGERFAILURE = 8011;
	public static final int WEBHOOK_UPDATETRIGGERFAILURE = 8012;
	public static final int WEBHOOK_CLOSETRIGGERFAILURE = 8013;
	public static final int WEBHOOK_REOPENTRIGGERFAILURE = 8014;
	public static final int CITINTERNAL_TESTACTIONFAILURE = 9010;
	public static final int CITINTERNAL_YETTOCONFIGURE=9020;
	/**
	 * These are database table and column names kept as plain strings, so renaming a table means
	 * changing the value here.
	 */
	public static final String CUSTOM_INTEGRATION_TEMPLATE_TABLE = "CITemplate";
	public static final String CUSTOM_INTEGRATION_FEATURE_TABLE = "CITemplateFeatures";
	public static final String CUSTOM_INTEGRATION_FEATURE_TRIGGERS_TABLE = "CITemplateFeatureTriggers";
	public static final String CUSTOM_INTEGRATION_PROFILE_MAPPING_TABLE = "CITemplateVsActionProfileMapping";
	public static final String CUSTOM_INTEGRATION_NOTIFICATION_PROFILE_MAPPING = "NPCITemplateMapping";
	public static final String CUSTOM_INTEGRATION_ACTION_DETAILS_TABLE = "CITemplateActionDetails";
	public static final String CUSTOM_INTEGRATION_FIELDS_TABLE = "TPICustomFields";
	public static final String CUSTOM_INTEGRATION_NP_FIELDS_API_TABLE = "CITFieldsAPIList";
	public static final String CUSTOM_INTEGRATION_NP_FIELDS_API_MAP_TABLE = "CITFieldsAPIListMap";
	public static final String CIT_NP_FIELDS_API_MAP_SOURCE_COLUMN = "DEPENDENTAPIID";
	public static final String TEMPLATE_COLUMN = "TEMPLATEID";
	public static final String TEMPLATE_NAME_COLUMN = "TEMPLATENAME";
	public static final String FEATUREID_COLUMN = "FEATUREID";
	public static final String NOTIFICATION_PROFILE_FEATURE = "Notification Profile";
	/**
	 * Wrapping Arrays.asList in an ArrayList gives a resizable list, whereas the Arrays.asList
	 * view on its own rejects add and remove.
	 */
	public static final ArrayList<String> CI_TEMPLATE_FEATURES = new ArrayList<String>(
			Arrays.asList(NOTIFICATION_PROFILE_FEATURE));

	/**
	 * The map is declared before the static block below because static initializers run in textual
	 * order; placed after it, the map would still be null when the put calls run, and class
	 * loading would fail.
	 */
	public static final Map<String, String> PRODUCTNAME_VS_DISPLAYNAME = new HashMap<String, String>();


	public static final String ORDER_BY = "Orderby";
	public static final String RANGE = "range";
	public static final String INCIDENT ="INCIDENT";
	/**
	 * This is the placeholder token that opens TPI_JIRACLOUD_TRANSITIONS_API.
	 */
	public static final String TPI_URL="$url";

	static {
		// For example, "TPI_PAGERDUTY" maps to "PagerDuty", while any key outside these three, the
		// CIT_ names included, gets null from get.
		PRODUCTNAME_VS_DISPLAYNAME.put(TPI_FRESHDESK_PRODUCTNAME, TPI_FRESHDESK_DISPLAYNAME);
		PRODUCTNAME_VS_DISPLAYNAME.put(TPI_PAGERDUTY_PRODUCTNAME, TPI_PAGERDUTY_DISPLAYNAME);
		PRODUCTNAME_VS_DISPLAYNAME.put(TPI_JIRACLOUD_PRODUCTNAME, TPI_JIRACLOUD_DISPLAYNAME);
	}
	/**
	 * Freshdesk field names are grouped by the value type each list's name gives, matching
	 * TYPE_STRING, TYPE_BOOLEAN, TYPE_LONG and TYPE_FLOAT below; each listed name appears in only
	 * one of the four lists, and a name in none of them matches no type.
	 */
	public static final ArrayList<String> TPI_FRESHDESK_STRING_FIELDS = new ArrayList<String>(Arrays.asList("default_subject", "default_ticket_type", "default_description", "custom_date", "custom_dropdown"));
	public static final ArrayList<String> TPI_FRESHDESK_BOOLEAN_FIELDS = new ArrayList<String>(Arrays.asList("custom_checkbox"));
	public static final ArrayList<String> TPI_FRESHDESK_LONG_FIELDS = new ArrayList<String>(Arrays.asList("default_requester", "default_source", "default_status", "default_priority", "default_group", "default_agent", "custom_number", "default_product", "nested_field", "default_company"));
	public static final ArrayList<String> TPI_FRESHDESK_FLOAT_FIELDS = new ArrayList<String>(Arrays.asList("custom_decimal"));
	public static final String TYPE_LONG="Long";
	public static final String TYPE_BOOLEAN="Boolean";
	public static final String TYPE_STRING="String";
	public static final String TYPE_FLOAT="Float";

}
