/*
 * Holds the fixed values and the shared, changeable state for talking to a service desk server
 * over HTTP. The values are endpoint paths for an older `/sdpapi` style and a newer `/api/v3` and
 * `/api/cmdb` style, operation names, table names, error message text and numeric version
 * thresholds. Static blocks fill several lookup maps when the class loads: property-name pairs,
 * and device category names mapped to fully qualified class names held as strings. The non-final
 * static fields lower down act as process-wide settings. Any code that loads this class reads and
 * writes the same copies.
 */
package com.adventnet.me.opmanager.service.tpiservice.constants;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SDPConstants 
{
	/**
	 * Created empty, and nothing in this class adds to it, so any entries must be put there from
	 * elsewhere at run time.
	 */
	public static final Map<String,String> SDP_ERROR_CODES = new HashMap<String,String>();
	
	public static final String SDP_PRODUCT_NAME = "SDPRESTAPI";
	
	public static final String SDP_MSP_PRODUCT_NAME = "SDPMSPRESTAPI";
	
	public static final String SDP_SERVLET = "SDPSERVLETAPI";
	
	public static final String SDP_ASSET_TABLE_NAME = "AssetidMoidMap";
	
	/**
	 * Ends in a slash, so appending an id gives a path such as `/sdpapi/request/123` with no extra
	 * separator needed.
	 */
	public static final String SDP_REQUEST_API = "/sdpapi/request/";
	
	public static final String SDP_MSP_OLD_API = "/sdpapiold/request/";
		
	public static final String SDP_ASSET_API = "/api/cmdb/ci/";
	
	public static final String SDP_RELATIONSHIP_API = "/api/cmdb/cirelationships";
	
	public static final String SDP_ALL_ASSET = "/api/cmdb/ci/list/all";
	
	/**
	 * Operation names for the older API style, unlike the `/api/v3` entries nearby, which are
	 * paths.
	 */
	public static final String SDP_ADD_REQUEST = "ADD_REQUEST";
	
	public static final String SDP_EDIT_REQUEST = "EDIT_REQUEST";
	
	public static final String SDP_ADD_V3_REQUEST = "/api/v3/requests";
	
	/**
	 * Holds the same string as `SDP_EDIT_REQUEST`, so the two constants are interchangeable in any
	 * equality check.
	 */
	public static final String SDP_UPDATE_REQUEST = "EDIT_REQUEST";
	
	public static final String SDP_DELETE_REQUEST   = "DELETE_REQUEST";
	
	public static final String SDP_CLOSE_REQUEST = "CLOSE_REQUEST";
	
	/**
	 * A relative suffix beginning with a slash; on its own it names no resource until joined after
	 * a longer path.
	 */
	public static final String SDP_V3CLOSE_REQUEST = "/close";
	
	public static final String SDP_V3NOTES = "/notes";
	
	public static final String SDP_TECHNICIAN_V3API = "/api/v3/technicians";
	
	public static final String SDP_TECHNICIAN_API = "/sdpapi/technician/";
	
	public static final String SDP_MSP_TECHNICIAN_API = "/sdpapi/admin/technician/";
		
	public static final String SDP_RST_JVM = "Restart JVM";
	
	public static final String SDP_MSP_COMMON_DETAIL = "details";
	
	public static final String SDP_MSP_WORKORDERID = "workorderid";
	
	public static final String SDP_DETAIL = "Details";
	
	public static final String SDP_WORKORDERID = "WORKORDERID";
	
	public static final String SDP_ADD_CI = "add";
	
	public static final String SDP_UPDATE_CI = "update";
	
	public static final String SDP_DELETE_CI = "delete";
	
	/**
	 * Also a bare suffix like `SDP_V3CLOSE_REQUEST` and `SDP_V3NOTES`, with no base path of its
	 * own.
	 */
	public static final String DELETE_REQ = "/move_to_trash";
	
	public static final String SDP_GET_ALL = "GET_ALL";
	
	/**
	 * Same value as `GET_METHOD`, so either constant matches the string "GET".
	 */
	public static final String SDP_GET = "GET";
	
	public static final String SDP_READ = "read";
	
	public static final String SDP_CATEGORY_API = "/sdpapi/admin/category";
	
	public static final String SDP_SUBCATEGORY_API = "/sdpapi/admin/subcategory/category/";
	
	public static final String SDP_MSPSUBCATEGORY_API = "/sdpapi/admin/subcategory/";
	
	public static final String SDP_ITEM_API = "/sdpapi/admin/item/subcategory/";
	
	public static final String SDP_GET_ALL_STATUS = "/api/v3/statuses";
	
	public static final String BUILD_INFO = "/api/v3/app_resources/build_info";
	
	public static final String MSP_BUILD_INFO = "/sdpapi/hello";
		
	/**
	 * Each of these three arrays holds an id column name followed by a name column name, always in
	 * that order. The reference is final but the elements can still be overwritten.
	 */
	public static final String[] SDP_MSP_TECHDETAIL = {"TECHNICIANID","TECHNICIANNAME"};
	
	public static final String[] SDP_MSP_COMMONDETAIL = {"ID","NAME"};
	
	public static final String[] SDP_MSP_GROUPSDETAIL = {"GROUPID","GROUPNAME"}; 
		
	public static final String SDP_MSP_GROUPS_API = "/sdpapi/admin/techgroup/";
	
	/**
	 * The standard media type for HTML-form encoded bodies, where fields are sent as `key=value`
	 * pairs joined by `&`.
	 */
	public static final String SDP_CONTENT_TYPE = "application/x-www-form-urlencoded";
		
	public static final String SDP_GROUPS_API = "/sdpapi/admin/supportgroup";
	
	public static final String SDP_GROUPS_V3API = "/api/v3/support_groups";
		
	public static final String SDP_PRIORITY_API = "/sdpapi/admin/priority";
	
	public static final String SDP_MSPITEM_API = "/sdpapi/admin/item"; 
	
	public static final String SDP_MSPSTATUS_API = "/sdpapi/admin/status";
		
	/**
	 * These three cache keys are used whole, while the three below end in an underscore and act as
	 * prefixes.
	 */
	public static final String SDP_CACHE_CATEGORY = "CATEGORY";
	
	public static final String SDP_CACHE_PRIORITY = "PRIORITY";
	
	public static final String SDP_CACHE_GROUP = "GROUP";
	
	/**
	 * A prefix: concatenating an id gives a per-parent key, for example `SDP_CACHE_SUBCATEGORY +
	 * "42"` yields `SUBCATEGORY_42`.
	 */
	public static final String SDP_CACHE_SUBCATEGORY = "SUBCATEGORY_";
		
	public static final String SDP_CACHE_ITEM = "ITEM_";
	
	public static final String SDP_CACHE_TECHNICIAN = "TECHNICIAN_";
	
	public static final String SDP_DEFAULT_REQUESTER = "administrator";
	
	public static final String RELATIONSHIPTYPE = "Connected to";
	
	public static final String RELATIONSHIP_TABLE_NAME = "SDPRELATIONSHIP";
	
	public static final String GET_METHOD = "GET";
	
	public static final String POST_METHOD = "POST";
	
	public static final String METHOD_ERROR_MSG = "No operation name specified in request. Invalid request.";
	
	public static final String INVALID_REQUEST_ID_ERR = "Invalid requestID in given URL";
	
	public static final String V3_CI_API = "/api/v3/cis/";
	
	public static final String CI_RELATIONSHIP = "/ci_relationships";
	
	public static final String GET_RELATIONSHIP_TYPES = "/api/v3/relationship_types";
		
	/**
	 * These six maps start empty and no static block here fills them.
	 */
	public static final Map<String,String> SDP_TECH_KEY = new HashMap<String,String>();
	
	public static final Map<String,String> SDP_PRIORITY_KEY = new HashMap<String,String>();
	
	public static final Map<String,String> SDP_ITEM_KEY = new HashMap<String,String>();  
	
	public static final Map<String,String> SDP_CATEGORY_KEY = new HashMap<String,String>();
	
	public static final Map<String,String> SDP_SUBCATEGORY_KEY = new HashMap<String,String>();
	
	public static final Map<String,String> SDP_GROUPS_KEY = new HashMap<String,String>();
		
	/**
	 * Neither this array nor `msp` below is final, so the reference can be replaced. `sdp` has
	 * seven entries and includes `AutoSync`. `msp` has eight: it drops `AutoSync` and adds the
	 * account and site names.
	 */
	public static String[] sdp = {"productName","host","port","protocol","TechnicianKey","AutoSync","ticketType"};
	
	public static String [] msp = {"productName","host","port","protocol","TechnicianKey","ticketType","mspAccountName","mspSiteName"};
	
	/**
	 * Unlike the two arrays above, this one has no `productName` and adds
	 * `customerAccountMapping`.
	 */
	public static String [] sdpMspParams = {"host","port","protocol","TechnicianKey","ticketType","customerAccountMapping"};
	
	public static final String OPM_SDP_MSP_CUSTOMER_MAP = "OPMSDPMSPCustomerAccountMapping";
	
	public static final String OPM_MSP_PROBE_SITE_MAP = "OPMSDPMSPProbeSiteMapping";
	
	public static final String OPM_SDPMSP_TICKET_TABLE = "ProcessTicket";
	
	public static final String OPM_SDP_MSP_NP_MAP = "OPMSDPMSPLogTicket";
	
	public static final String OPM_SDP_TICKET_TABLE = "NewProcessTicket";
	
	public static final String SDP_ACCOUNT_NOT_FOUND = "Account with the specified name not found";
	
	/**
	 * A sentence fragment starting mid-phrase, so it can only match as a substring of a longer
	 * message, never by whole-string equality.
	 */
	public static final String SDP_SITE_NOT_FOUND = "is not found in the account";
	
	public static final String SDP_TECH_KEY_FAILED = "API key received is not associated to any technician. Authentication failed.";
	
	/**
	 * Kept as an `int`, unlike the string messages around it.
	 */
	public static final int SDP_TECH_KEY_ERROR_CODE = 4003;
	
	public static final String MANDATORY_FIELDS_ERROR_MESSAGE = "Please fill the mandatory fields";

	public static final String VERSION_UPGRADE_WARNING = "Please upgrade Servicedesk Plus to version 11.0 or above ";
		
	public static final String SDP_USERNAME_DETAILS = "/api/v3/technicians/loggedin_user_details";
	
	/**
	 * Plain `long` thresholds, whereas `SDP_V3_VERSION` and the other `Long` constants further
	 * down are boxed.
	 */
	public static final long SDP_MSP_V3_VERSION = 10600;
	
	public static final long SDP_MSP_V3_VERSION_14 = 14000;
	
	public static final long SDP_MSP_ACCOUNT_V3_API = 14200;
	
	public static final String SDP_ASSOCIATED_APPLICATIONS = "/api/v3/associated_applications";
	
	public static final String SDP_INCIDENT_TEMPLATES = "/api/v3/request_templates";
	
	/**
	 * These four start as null and stay null until some caller assigns them.
	 */
	public static String statusChangeComment;
	
	public static String resolutionNotes;
	
	public static String closureComment;
	
	public static String closureCode;
	
	public static final String SDP_RELATIONSHIP_V3_API = "/api/v3/IntegrationRelationshipServlet";
	
	/**
	 * The `Arrays.asList` result is copied into a new `ArrayList`, so this list supports add and
	 * remove even though the reference is final.
	 */
	public static final ArrayList<String> OPM_DEFAULT_CATEGORIES = new ArrayList<String>(Arrays.asList("Server","Router","Switch","Desktop","Firewall","DomainController",
				"LoadBalancer","WANAccelerator","Wireless","UPS","Printer","Unknown","Storage","PDU","UCS","RAID","FCSwitch","TapeLibrary","WirelessLANController","WirelessAccessPoint",
				"IPMI","MerakiController","MerakiSecurity","MerakiSwitch","MerakiRadio","MerakiVision","MerakiCellularGateway","SDN","IoT"));

	/**
	 * Each map below sits just before the static block that fills it. Java runs static
	 * initializers in source order, so a block placed above its map's declaration either fails to
	 * compile or has its entries discarded when the initializer then creates a fresh map.
	 */
	public static final Map<String,String> SDP_PROPS_MAP = new HashMap<String,String>();
	
	static
	{
		// Most entries map a name to itself. Three rename: `ReopenTicket` to `ticketType`,
		// `SDPOPExcludedCategories` to `excludedCategories`, and `ReopenTicketDays` to
		// `reopenTickets`.
		SDP_PROPS_MAP.put("ReopenTicket", "ticketType");
		SDP_PROPS_MAP.put("AutoSync", "AutoSync");
		SDP_PROPS_MAP.put("futureSync", "futureSync");
		SDP_PROPS_MAP.put("deleteCIAuto", "deleteCIAuto");
		SDP_PROPS_MAP.put("SDPRelationshipSync", "SDPRelationshipSync");
		SDP_PROPS_MAP.put("SDPOPRequestTemplate", "SDPOPRequestTemplate");
		SDP_PROPS_MAP.put("SDPOPExcludedCategories", "excludedCategories");
		SDP_PROPS_MAP.put("SDPOPCommentsEnabled", "SDPOPCommentsEnabled");
		SDP_PROPS_MAP.put("SDPOPStatusChangeComment", "SDPOPStatusChangeComment");
		SDP_PROPS_MAP.put("SDPOPClosureComment", "SDPOPClosureComment");
		SDP_PROPS_MAP.put("ReopenTicketDays", "reopenTickets");
		SDP_PROPS_MAP.put("SDPOPResolutionNotes","SDPOPResolutionNotes");
	}
			
	/**
	 * Holds five of the pairs in `SDP_PROPS_MAP`, with identical keys and values, and none of the
	 * comment, template, relationship or excluded-category keys.
	 */
	public static final Map<String,String> SDP_MSP_OPM_MSP_PROPS = new HashMap<String,String>();
	static
	{
		SDP_MSP_OPM_MSP_PROPS.put("ReopenTicket", "ticketType");
		SDP_MSP_OPM_MSP_PROPS.put("AutoSync", "AutoSync");
		SDP_MSP_OPM_MSP_PROPS.put("futureSync", "futureSync");
		SDP_MSP_OPM_MSP_PROPS.put("deleteCIAuto", "deleteCIAuto");
		SDP_MSP_OPM_MSP_PROPS.put("ReopenTicketDays", "reopenTickets");		
	}
	
	public static final Map<String,String> MSP_PROPS_MAP = new HashMap<String,String>();
	
	static
	{
		// All three entries map a name to itself.
		MSP_PROPS_MAP.put("mspAccountName","mspAccountName");
		MSP_PROPS_MAP.put("mspSiteName","mspSiteName");
		MSP_PROPS_MAP.put("accountId","accountId");
	}
	
	/**
	 * Class names are stored as strings, so the compiler does not check them. Moving or renaming
	 * one of those classes leaves a stale name here with no build error.
	 */
	public static final Map<String,String> CATEGORY_CLASS_MAP = new HashMap<String,String>();
	static
	{
		CATEGORY_CLASS_MAP.put("Server", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPServerCategory");
		CATEGORY_CLASS_MAP.put("Router", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPRouterCategory");
		CATEGORY_CLASS_MAP.put("Switch", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPSwitchCategory");
		CATEGORY_CLASS_MAP.put("Workstation", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPWorkstationCategory");
		CATEGORY_CLASS_MAP.put("Firewall", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPFirewallCategory");
		CATEGORY_CLASS_MAP.put("UPS", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPUPSCategory");
		CATEGORY_CLASS_MAP.put("Printer", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPPrinterCategory");
		// `Unknown` here and `OtherDefaultCategory` in `CUSTOM_CATEGORY_CLASS_MAP` name the same
		// class.
		CATEGORY_CLASS_MAP.put("Unknown", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPOtherCategory");
		CATEGORY_CLASS_MAP.put("DomainController", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPDomainControllerCategory");
		// Neither `Layer2Devices` nor `Workstation` appears in `OPM_DEFAULT_CATEGORIES`, which
		// lists `Desktop` instead.
		CATEGORY_CLASS_MAP.put("Layer2Devices", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPLayer2Category");
	}
		
	public static final Map<String,String> CUSTOM_CATEGORY_CLASS_MAP = new HashMap<String,String>();
	static
	{
		CUSTOM_CATEGORY_CLASS_MAP.put("Wireless", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPWirelessCategory");
		CUSTOM_CATEGORY_CLASS_MAP.put("Storage", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPStorageCategory");
		CUSTOM_CATEGORY_CLASS_MAP.put("LoadBalancer", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPLoadBalancerCategory");
		CUSTOM_CATEGORY_CLASS_MAP.put("OtherDefaultCategory", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.assetcategory.SDPOtherCategory");
	}
	
	/**
	 * Uses the same ten keys as `CATEGORY_CLASS_MAP`, so a key added to one map has no counterpart
	 * in the other unless it is added there too.
	 */
	public static final Map<String,String> ASSET_CLASS_MAP = new HashMap<String,String>();
	static
	{
		ASSET_CLASS_MAP.put("Server", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetServer");
		ASSET_CLASS_MAP.put("Router", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetRouter");
		ASSET_CLASS_MAP.put("Firewall", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetFirewall");
		ASSET_CLASS_MAP.put("Switch", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetSwitch");
		ASSET_CLASS_MAP.put("UPS", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetUPS");
		ASSET_CLASS_MAP.put("Workstation", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetWorkstation");
		ASSET_CLASS_MAP.put("Printer", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetPrinter");
		// `Unknown` and the custom `OtherDefaultCategory` both map to `SDPAssetOthers`.
		ASSET_CLASS_MAP.put("Unknown", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetOthers");
		ASSET_CLASS_MAP.put("DomainController", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPDomainController");
		ASSET_CLASS_MAP.put("Layer2Devices", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPLayer2Device");
		
	}
	/**
	 * Shares its four keys with `CUSTOM_CATEGORY_CLASS_MAP`.
	 */
	public static final Map<String,String> CUSTOM_ASSET_CLASS_MAP = new HashMap<String,String>();
	static
	{
		CUSTOM_ASSET_CLASS_MAP.put("Wireless", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetWireless");
		CUSTOM_ASSET_CLASS_MAP.put("Storage", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetStorage");
		CUSTOM_ASSET_CLASS_MAP.put("LoadBalancer", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetLoadBalancer");
		CUSTOM_ASSET_CLASS_MAP.put("OtherDefaultCategory", "com.adventnet.me.opmanager.service.tpiservice.model.sdp.asset.SDPAssetOthers");
	}
	
	public static final String SDP_ALL_CI_TYPE_LIST="/api/cmdb/citype/list";
	
	/**
	 * Contains the literal token `TYPE`, which has to be replaced with a real type name before the
	 * path is usable.
	 */
	public static final String SDP_GET_CI_FIELDS = "/api/cmdb/citype/TYPE";
	
	public static final String SDP_ADD_CI_ATTRIBUTES = "/api/cmdb/citypeattributes";
	
	public static final String SDP_ADD_CI_TYPE = "/api/cmdb/citype";
	
	/**
	 * Ends with `ciId=`, so a CI id is appended straight after it.
	 */
	public static final String ASSET_URL = "/ViewCIDetails.do?ciId=";
	
	public static final String SDP_MSP_GET_ALL_ACCOUNTS = "/sdpapi/admin/account";
	
	public static final String SDP_MSP_GET_ALL_SITES = "/sdpapi/admin/site/";
		
	public static final String SDP_V3_CATEGORIES = "/api/v3/categories";
	
	/**
	 * The placeholder here uses an underscore (`{category_id}`), while the one in `SDP_V3_ITEMS`
	 * uses a hyphen (`{subcategory-id}`). A replace call must use each token exactly as written.
	 */
	public static final String SDP_V3_SUBCATEGORIES = "/api/v3/categories/{category_id}/subcategories";
	
	public static final String SDP_V3_ITEMS = "/api/v3/subcategories/{subcategory-id}/items";
	
	public static final String SDP_V3_PRIORITY = "/api/v3/priorities";
	
	public static final String SDP_MSP_V3_ACCOUNT = "/api/v3/accounts";
	
	public static final String SDP_MSP_V3_SITE = "/api/v3/sites";
	
	/**
	 * Boxed `Long`, unlike the `long` thresholds above and the `int` `SDP_CIID_BASED_VERSION`
	 * below.
	 */
	public static final Long SDP_V3_VERSION = 13000L;
	
	/**
	 * These flags are plain, non-final statics with the defaults shown. A change made by one
	 * caller is seen by every other caller of this class.
	 */
	public static boolean isSDPAdminApiV3 = false;
	
	public static boolean isLatestSDPMSP = false;
	
	public static boolean isLatestSDPMSP_14 = false;
	
	public static boolean isSDPMSPAccountAPIV3 = false;
	
	public static boolean isSDPMSPGroupsAPIV3 = false;
	
	public static boolean isOPMMSPCentral = false;
	
	/**
	 * Non-final, with this text as its starting value until reassigned.
	 */
	public static String templateName = "Default Request";
	
	/**
	 * Non-final, so the whole map can be swapped out as well as edited.
	 */
	public static Map<String,String> sdpCustomkeymap = new HashMap<String,String>();

	public static final Long SDP_GROUP_V3_VERSION = 14500L;
	
	public static final Long SDP_MSP_GROUP_V3_VERSION = 14850L;
	
	public static boolean isCIIDUpdateEnabled = false;
	
	public static boolean sdpmsp_update_notes = true;
	
	public static boolean sdp_update_product_name = false;
	
	public static final Long SDP_APICLIENT_HEADER_VERSION = 14700L;
	
	/**
	 * Starts null. Unboxing it, for example in `sdpVersion >= SDP_V3_VERSION`, throws
	 * `NullPointerException` until a value is assigned.
	 */
	public static Long sdpVersion=null;
	
	public static boolean isSDPOPNPFieldsCacheEnabled = true;
	
	public static boolean isGroupDefaultSettingsEnabled = false;
	
	public static boolean isSDPCMDBApiV3 = false;
	
	public static boolean isCISyncedAsAsset = false;
	
	/**
	 * Both start as an empty string rather than null, so calling string methods on them works
	 * before assignment.
	 */
	public static String sdpCIProbName = "";
	
	public static String refererURL = "";
	
	public static final String SDPOP_PLUGIN_KEY = "TPI_SDPOP";
	
	public static final String SDPOP_V3_CISYNC_API = "/api/v3/IntegrationRuleServlet";
	
	/**
	 * An `int`, while the other version thresholds are `long` or `Long`.
	 */
	public static final int SDP_CIID_BASED_VERSION = 14506;
	
	/**
	 * The literal `CIID` in the query has to be replaced with an actual id to form a working link.
	 */
	public static final String V3_ASSET_URL = "/ui/asset?module=asset_assets&entity_id=CIID&mode=details";
	
	/**
	 * Ends with `ciid=`, so the id is appended directly, unlike `V3_ASSET_URL`, where a token is
	 * replaced mid-string.
	 */
	public static final String V3_CI_URL = "/ui/cmdb_module?ci_type=cmdb&mode=details&ciid=";
}
