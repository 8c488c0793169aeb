/*
 * Holds the key names, step and formula names, HTTP and status values used by the dynamic monitor
 * configuration, and reads the monitor definitions from the application configuration directory
 * when the class loads. Static fields are set in declaration order. The resource path is computed
 * first. The authentication file, then the monitor index and each monitor file it lists, are
 * parsed into unmodifiable maps. The parent-to-child map is built from the monitor map, and the
 * static block sorts every monitor type into config-only, parent or resource groups joined with
 * pipes. Errors inside the two file loaders are logged and swallowed, so those maps can be partial
 * or empty. The two public lookup methods read the child map or delegate to the cloud
 * configuration service.
 */
package com.adventnet.cf.core.action.util;

import com.adventnet.cf.core.auth.CFAuthTypeTemplate;
import com.adventnet.cf.core.objects.CFMonitorType;
import com.adventnet.cf.platform.utility.AbstractUtilService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Dynamic Monitors framework related constants and maps
 */
public class CFConstants {
    // DYNAMIC_MONITORS JSON Constants
    public static final String DISCOVERY_ACTION = "DISCOVERY_ACTION";
    public static final String METADATA_ACTION = "METADATA_ACTION";
    public static final String DC_ACTION = "DC_ACTION";
    public static final String RESOURCE_TYPE_ACTION = "RESOURCE_TYPE_ACTION";
    public static final String TAG_ACTION = "TAG_ACTION";
    
    /**
     * Built with double-brace initialisation: an anonymous subclass's instance initialiser adds
     * the five action names, so membership can be tested with contains.
     */
    public static final Set<String> ACTION_TYPES = new HashSet<String>() {{
        add(DISCOVERY_ACTION);
        add(METADATA_ACTION);
        add(DC_ACTION);
        add(RESOURCE_TYPE_ACTION);
        add(TAG_ACTION);
    }};
    public static final String MONITOR_TYPE = "MONITOR_TYPE";
    public static final String AUTH_TYPES = "AUTH_TYPES";
    public static final long SECOND = 1000L;
    public static final String ALIBABA_MONITOR = "ALIBABACLOUD";
    public static final String HUAWEICLOUD = "HUAWEICLOUD";
    public static final String TENCENTCLOUD = "TENCENTCLOUD";
    /**
     * Alternation regex for a whole-string match: with String.matches, "ABC_VM" and "X_SERVER"
     * match, while "VM_X" does not, because each branch must end in its suffix.
     */
    public static final String SERVER_INTEGRATED_DMFW_MONITORTYPES = ".*_VM|.*_SERVER|.*_INSTANCE";

    public static final int VM_POWEROFF_EC = 90019;

    public static final int DMFW_TAG_ID = 9;

    public static final long CUSTOMMETRICS_DMF = 9;

    public static final int AMAZON_RESOURCE_REMOVED_EC = 90008;
    
    public static final int PACK_MONITOR_ALLOWED = 0;
    public static final int PACK_MONITOR_COUNT_ALLOWED = 1;
    public static final int PACK_MONITOR_TYPE_ALLOWED_ON_TRIAL = 2;
    
    public static final String REDIS_PLUS_CLUSTER = "pluscluster";

    public static final String REDIS_DMFW_LICENSE_INFO_PREFIX = "DMFW_LICENSE_INFO_";

    public static final String DISCOVERY_QUEUE_TOPIC = "DYNAMIC_MONITORS_DISCOVERY_TOPIC";
    public static final String EMPTY_STRING = "";
    // BASIC STEP CONSTANTS
    public static final String FLOW_ORDER = "flow_order";
    public static final String ENABLED_RESOURCES = "enabled_resources";
    public static final String CLOUD_SETTINGS = "CLOUD_SETTINGS";
    public static final String ERROR_RESPONSE_KEY = "error_response_key";
    // HTTP STEP Constants
    public static final String REQUEST = "request";
    public static final String API = "api";
    public static final String PATH = "path";
    public static final String API_REQUEST_METHOD = "api_request_method";
    public static final String REQUEST_PARAMS = "request_params";
    public static final String REQUEST_HEADERS = "request_headers";
    public static final String RESPONSE_PARAMS = "response_params";
    public static final String PAGINATION_PARAMS = "pagination_params";
    // COMMON PARSING ATTRIBUTES
    public static final String INPUT_PARAMS = "input_params";
    public static final String ADD_SIGNATURE_TO_REQUEST = "add_signature";
    public static final String OUTPUT_PARAMS = "output_params";
    public static final String METRIC_KEY = "metric_key";
    public static final String UNIT_KEY = "unit_key";
    public static final String DATA_KEY = "data_key";
    public static final String CRITERIA = "criteria";
    public static final String PARSER_KEY = "parser_key";
    public static final String RESPONSE = "response";
    public static final String VALUES = "values";
    public static final String VALUE = "value";
    public static final String FILTER = "filter";
    public static final String END_TIME_CT = "end_time_ct";
    // END of COMMON PARSING PARAMS.
    public static final String DISCOVERY_COUNT = "new_resources_count";
    public static final String ASSOCIATED_RESOURCES = "ASSOCIATED_RESOURCES";
    public static final String JSON_PROPERTIES = "JSON_PROPERTIES";
    // pagination attributes
    public static final String PAGINATION_TYPE = "pagination_type";
    public static final String COUNT_PAGINATION_TYPE = "Count";
    public static final String OFFSET_PAGINATION_TYPE = "Offset";
    public static final String TOKEN_PAGINATION_TYPE = "Token";
    public static final String NONE_PAGINATION_TYPE = "None";

    public static final String PAGINATION_REQUEST_KEY = "request_key";
    public static final String PAGINATION_RESPONSE_KEY = "response_key";
    public static final String PAGINATION_PAGE_SIZE_KEY = "page_size_key";
    public static final String PAGE_SIZE = "page_size";
    // steps related attributes;
    public static final String STEP_TYPE = "step_type";
    public static final String HTTP_STEP_TYPE = "HTTP_STEP";
    public static final String PARSING_STEP_TYPE = "PARSING";
    public static final String DB_QUERY_STEP_TYPE = "DB_QUERY";
    public static final String APPLOGS_STEP_TYPE = "APPLOGS_STEP";
    public static final String APPLOGS_LOGTYPE_INIT_STEP_TYPE = "APPLOGS_LOGTYPE_INIT";
    public static final String BATCH_METRICS_STEP_TYPE = "BATCH_METRICS";
    public static final String FILTER_ARRAY_STEP_TYPE = "FILTER_ARRAY_STEP";

    public static final String PARSING_TYPE = "parsing_type";

    public static final String DISCOVERY_PARSING_TYPE = "DISCOVERY";
    public static final String META_DATA_PARSING_TYPE = "META_DATA";
    public static final String STATUS_PARSING_TYPE = "STATUS";
    public static final String DC_PARSING_TYPE = "DC";
    public static final String RESOURCE_PARSING_TYPE = "RESOURCE_TYPE";
  
    /**
     * Same text as RESOURCE_PARSING_TYPE, so a comparison against either constant accepts the same
     * input.
     */
    public static final String RESOURCE_TYPE_PARSING_TYPE = "RESOURCE_TYPE";
    public static final String TAG_PARSING_TYPE = "TAG";

    public static final String FORMULA = "formula";
    public static final String SEPARATOR = "separtor";
    public static final String DERIVE_METHOD = "derive_method";
    public static final String DERIVE_METHOD_CONCAT = "CONCAT";
    public static final String DERIVE_METHOD_MATCH_STRING = "MATCH_STRING";
    public static final String DERIVE_METHOD_AVERAGE = "AVERAGE";
    public static final String FORMULA_METHOD_URL_ENCODE = "URL_ENCODE";
    public static final String FORMULA_METHOD_ENCODE_ONLY_DATA = "ENCODE_ONLY_DATA";
    public static final String FORMULA_METHOD_KEYVAL = "KEYVAL";
    public static final String FORMULA_METHOD_PRINT = "PRINT";
    public static final String FORMULA_METHOD_SHA256HEX = "sha256Hex";
    public static final String FORMULA_METHOD_GET_VAL_FROM_JSON_OBJ = "GET_VAL_FROM_JSONOBJ";
    public static final String FORMULA_METHOD_GET_VAL_FROM_OBJ_ARR = "GET_VAL_FROM_OBJARR";
    public static final String FORMULA_METHOD_GET_VAL_FROM_2D_JSON_ARR = "GET_VAL_FROM_2D_JSONARR";
    public static final String FORMULA_METHOD_GET_POLL_MAP_FROM_2D_JSONARR = "GET_POLL_MAP_FROM_2D_JSONARR";
    public static final String FORMULA_METHOD_ARRAY_LENGTH = "ARRAY_LENGTH";
    public static final String FORMULA_METHOD_GET_SINGLETON_CT_MAP = "GET_SINGLETON_CT_MAP";
    public static final String FORMULA_METHOD_GET_FILTERED_ARRAY_BY_TIMEWINDOW = "GET_START_END_WINDOW";
    public static final String FORMULA_METHOD_SPLIT = "SPLIT";
    public static final String FORMULA_METHOD_MAP = "MAP";
    public static final String FORMULA_METHOD_MAP_KEYS = "MAP_KEYS";
    public static final String FORMULA_METHOD_TRANSFORM = "TRANSFORM";
    public static final String FORMULA_METHOD_GENERATE_SIGNATURE = "GENERATE_SIGNATURE";
 
    public static final String CHAIN_STEPS = "chain_steps";

    // Signature format types
    public static final String FORMAT_TYPE_TENCENT = "tencent";
    public static final String FORMAT_TYPE_HUAWEI = "huawei";
    /**
     * Both lists hold the uppercase cloud names, for example "TENCENTCLOUD", not the lowercase
     * format values above, so a lookup must pass the cloud name; wrapping Arrays.asList in an
     * ArrayList gives a list that can grow.
     */
    public static final ArrayList<String> FORMAT_TYPE_HEADER_BASED = new ArrayList<>(Arrays.asList(TENCENTCLOUD,
            HUAWEICLOUD));
    public static final ArrayList<String> FORMAT_TYPE_REQUEST_PARAM_BASED = new ArrayList<>(
            Arrays.asList(ALIBABA_MONITOR));

    public static final String FORMAT_TYPE_ALIABABA_ECS_TYPES = "alibabacloud_eni";
    public static final String SIGNATURE_KEY = "signature_key";

    public static final String AUTH_CREDS = "auth_creds";
    public static final String SOURCE_AUTH_TYPE_OBJECT = "AUTH_TYPE_OBJECT";
    public static final String SOURCE_MONITOR_TYPE_METRICS = "METRICS_FROM_XML";
    public static final String SOURCE_IP_PARAMS_METRIC = "INPUT_JSON";

    public static final String SOURCE_IP_PARAMS_ARR = "INPUT_JSON_ARR";
    public static final String SOURCE_CUSTOM_METRICS_LIST = "CUSTOM_METRICS_LIST";
    public static final String SOURCE = "source";
    public static final String SOURCE_IP_OP_PARAMS = "INPUT_OUTPUT_PARAMS";
    public static final String SOURCE_EXTRACT_KEYS = "EXTRACT_KEYS";
    public static final String EXTRACT_MAPPINGS = "mappings";
    public static final String SOURCE_VALUE = "hardcoded_value_passed";

    public static final String DISCOVERY_PARSING = "DISCOVERY_PARSING";
    public static final String DISCOVERY = "DISCOVERY";
    public static final String COPY_KEYS = "copy_keys";

    public static final String ACTION_TYPE = "action_type";
    public static final String UNIQUEID = "UNIQUEID";
    public static final String UNIQUE_ID = "unique_id";
    public static final String UNIQUE_ID_KEY = "unique_id_key";
    public static final String REPLACE = "replace";
    public static final String DISPLAY_NAME = "display_name";
    public static final String DISPLAY_NAME_KEY = "display_name_key";
    public static final String GROUPING_KEY = "grouping_key";
    public static final String GROUPING_FILTERS = "grouping_filters";

    public static final int DISCOVERY_BATCH_SIZE = 100;

    public static final String METHOD = "method";
    public static final String KEY = "key";
    public static final String QUESTION_MARK = "?";
    public static final String AMPERSAND = "&";
    public static final String UTF_8_ENCODING = "UTF-8";
    public static final String EQUALS = "=";
    public static final String DEFAULT = "default";
    public static final String GET_REQUEST = "GET";
    public static final String PUT_REQUEST = "PUT";
    public static final String POST_REQUEST = "POST";
    public static final String DELETE_REQUEST = "DELETE";
    public static final int STATUS_SUCCESS = 200;
    public static final int ACCEPTED_SUCCESS = 202;

    /**
     * Pipe-separated regex alternatives; matched as a whole string, "COLLECTIONTIME" matches but
     * "COLLECTIONTIME2" does not.
     */
    public static final String SKIP_COL_NAMES = "URLID|COLLECTIONTIME|AVAILABILITY|REASON";

    // Time stamp related Constants
    public static final String STEP = "step";
    /**
     * The Z is quoted, so SimpleDateFormat prints a literal Z and does not shift the time; the
     * formatter's own time zone decides the hour, so it must be set to UTC for the suffix to hold.
     */
    public static final String ISO8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    public static final String GENERATE_TIME_STAMP_METHOD = "GENERATE_TIME_STAMP";

    public static final String GENERATE_HUAWEI_DATE_METHOD = "GENERATE_HUAWEI_DATE";
    public static final String GENERATE_RANDOM_UUID_METHOD = "GENERATE_RANDOM_UUID";
    public static final String GENERATE_UNIX_TIMESTAMP_METHOD = "GENERATE_UNIX_TIMESTAMP";
    public static final String GENERATE_TC_DATE_METHOD = "GENERATE_TC_DATE";

    public static final String FORMAT = "format";
    public static final String ISO_8601_FORMAT = "ISO_8601";
    public static final String UNIX_TIMESTAMP_FORMAT = "UNIX";

    public static final String CT_FILTER = "ct_filter";
    public static final String CT_FORMAT = "ct_format";
    public static final String START_TIME = "start_time";
    public static final String END_TIME = "end_time";
    /**
     * Same text as COUNT_PAGINATION_TYPE.
     */
    public static final String COUNT_META_DATA_TYPE = "Count";

    public static final String CUSTOM_KEYS = "custom_keys";

    public static final String CONDITION = "condition";
    public static final String INPUT_STEPS = "input_steps";
    public static final String LOGTYPE = "logtype";
    public static final String LOGTYPES = "logtypes";
    public static final String SOURCE_KEY = "source_key";

    // Batch metrics related constants
    public static final String BATCH_ZERO_METRICS_ON_EMPTY_INPUT = "zero_metrics_on_empty_input";
    public static final String BOOTSTRAP_ACTION = "BOOTSTRAP_ACTION";
    public static final String CONFIG_ONLY_PARENT = "CONFIG_ONLY_PARENT";
    public static final String BATCH_COMPOUND_CHECKS = "compound_checks";
    public static final String BATCH_MATCH_CONTAINS = "CONTAINS";
    public static final String BOOTSTRAP_PARSING_TYPE = "BOOTSTRAP";
    public static final String DYNAMIC_EVENTS = "dynamic_events";
    public static final String BATCH_ARRAY_KEY = "array_key";
    public static final String BATCH_NESTED_ARRAY_KEY = "nested_array_key";
    public static final String BATCH_METRICS_CONFIG = "metrics";
    public static final String BATCH_NESTED_METRICS_CONFIG = "nested_metrics";
    public static final String BATCH_COUNTS = "counts";
    public static final String BATCH_FIELD_CHECKS = "field_checks";
    public static final String BATCH_MATCH_EQUALS = "EQUALS";
    public static final String BATCH_MATCH_NOT_EQUALS = "NOT_EQUALS";
    public static final String TIME_WINDOW_FILTER = "time_window_filter";
    public static final String TIME_FIELD = "time_field";
    public static final String PATH_GROUPS = "path_groups";

    // APPLOGS RELATED CONSTANTS
    public static final String CF_APPLOGS_INIT_REDIS_KEY = "cf_applogs_lt_init_";

    public static final String REGION = "REGION";
    public static final String ERRORCODES = "ERRORCODES";
    public static final String REASON_KEY = "reason_key";
    public static final String ERRORCODE_KEY = "error_code";
    public static final String STATUS_ERRORCODES = "STATUS_ERRORCODES";

    /**
     * Kept as strings so the leading zeros in "00123" survive a comparison with codes read as
     * text; as an integer it would become 123.
     */
    public static final String API_QUOTA_EXCEEDED = "00123";
    public static final String API_NOT_FOUND = "404";
    public static final String INVALID_API_REQUEST = "11500";
    public static final String RESOURCE_NOT_FOUND_IN_CLOUD_PORTAL = "11404";

    // HTTP Connection related constants
    public static final Properties HTTP_CONNECTION_PROPS = new Properties() {
        {
            // The value is a Boolean, not a String, so Properties.getProperty returns null for
            // this key and it has to be read with get.
            put("encodeRequestParams", Boolean.valueOf(false));
        }
    };

    /**
     * Contains checks are case-sensitive, so spellings such as "active" and "ACTIVE" are listed
     * separately, and any other casing falls in neither set.
     */
    public static final Set<String> UP_STATES = new HashSet<String>() {
        {
            add("Pending");
            add("Running");
            add("Starting");
            add("new");
            add("active");
            add("ACTIVE");
            add("enabled");
        }
    };

    /**
     * No string here also appears in UP_STATES, so a raw state can map to at most one code in
     * STATUS_MAP.
     */
    public static final Set<String> DOWN_STATES = new HashSet<String>() {
        {
            add("Stopping");
            add("Stopped");
            add("off");
            add("archive");
            add("deleting");
            add("error");
            add("errored");
            add("ERROR");
            add("CANCELED");
            add("disabled");
            add("deleted");
        }
    };

    /**
     * Maps a status code string to the raw states that produce it, so "Stopped" is found under "0"
     * and "Running" under "1"; the entries point at the same set objects defined above.
     */
    public static final Map<String, Set<String>> STATUS_MAP = new HashMap<String, Set<String>>() {
        {
            put("0", CFConstants.DOWN_STATES);
            put("1", CFConstants.UP_STATES);
        }
    };

    /**
     * Two-level lookup keyed first by a field name; only "STATUS" is present, so
     * get("STATUS").get("1") yields UP_STATES and any other field name gives null.
     */
    public static final Map<String, Map<String, Set<String>>> MATCH_STRING_MAP = new HashMap<String, Map<String, Set<String>>>() {
        {
            put("STATUS", CFConstants.STATUS_MAP);
        }
    };

    /**
     * Non-greedy capture between dollar signs: in "a/$region$/$id$" a Matcher finds "region" and
     * then "id", rather than one match spanning "region$/$id".
     */
    public static final String DYNAMIC_PARAM_REGEX = "\\$(.*?)\\$";
    /**
     * Same non-greedy capture for braces: "{A}-{B}" yields "A" and then "B".
     */
    public static final String DYNAMIC_FORMULA_REGEX = "\\{(.*?)\\}";

    public static final String AUTH_JSON_FILE = "auth_types.json";
    public static final String RESOURCE_JSON_FILE = "dynamic_monitors.json";

    /**
     * Assigned during class initialisation, before the maps below. A failure in the config service
     * here is outside the loaders' try blocks and would stop class initialisation.
     */
    public static final String DYNAMIC_MONITORS_RESOURCE_PATH = getDynamicMonitorsResourcePath();

    /**
     * The result ends with a separator, that is the conf home plus "dynamic_monitors" plus a
     * separator, so callers append file names such as AUTH_JSON_FILE directly.
     */
    private static String getDynamicMonitorsResourcePath() {
        return AbstractUtilService.config().getAppConfHome() + File.separator + "dynamic_monitors" + File.separator;
    }

    /**
     * Authentication type definitions loaded from external file at startup,
     * keyed by authentication type ID
     */
    public static final Map<Integer, CFAuthTypeTemplate> AUTH_TYPE_MAP = Collections.unmodifiableMap(loadAuthenticationTypes());
    /**
     * Monitor type definitions loaded from external files at startup,
     * keyed by monitor type
     */
    public static final Map<String, CFMonitorType> RESOURCE_TYPE_MAP = Collections
            .unmodifiableMap(loadDynamicMonitorTypes());

    /**
     * Must stay below RESOURCE_TYPE_MAP. Its loader reads that field, which would still be null if
     * this declaration moved above it, and the keySet call would throw during class
     * initialisation.
     */
    public static final Map<String, HashSet<String>> RESOURCE_CHILD_TYPE_MAP = Collections
    .unmodifiableMap(loadDynamicMonitorChildTypes());

    /**
     * Pipe-separated lists of dynamic monitor types
     */
    public static final String CONFIG_ONLY_DYNAMIC_MONITORS;
    /**
     * These blank finals are assigned exactly once, in the static block below.
     */
    public static final String PARENT_DYNAMIC_MONITORS;
    public static final String RESOURCE_DYNAMIC_MONITORS;
    public static final String DYNAMIC_MONITORS;
    
    static {
    	// Depends on RESOURCE_TYPE_MAP already being loaded, so it must stay below it. Each
    	// monitor type lands in exactly one set: config-only takes precedence, then parent when it
    	// enables any resource types, otherwise resource.
    	HashSet<String> parent = new HashSet<>();
    	HashSet<String> child = new HashSet<>();
    	HashSet<String> configOnly = new HashSet<>();
    	for(String monitorType : RESOURCE_TYPE_MAP.keySet()) {
    		CFMonitorType cfMonitorType = RESOURCE_TYPE_MAP.get(monitorType);
    		if(cfMonitorType.isConfigOnlyParent()) {
    			configOnly.add(monitorType);
    		}else if (!cfMonitorType.getEnabledResourceTypes().isEmpty()) {
			    parent.add(monitorType);
		    } else {
			    child.add(monitorType);
		    }
    	}
    	// String.join on an empty set gives "", and the order inside each group follows HashSet
    	// iteration, not file order.
    	CONFIG_ONLY_DYNAMIC_MONITORS = String.join("|", configOnly);
    	PARENT_DYNAMIC_MONITORS = String.join("|", parent);
    	RESOURCE_DYNAMIC_MONITORS = String.join("|", child);
    	// Separators are added even for empty groups: with no config-only types, parent {A} and
    	// resource {B} the result is "|A|B", and with no types at all it is "||".
    	DYNAMIC_MONITORS = CONFIG_ONLY_DYNAMIC_MONITORS + "|" + PARENT_DYNAMIC_MONITORS + "|" + RESOURCE_DYNAMIC_MONITORS;
    }

    /**
     * Loads authentication type definitions from {@value #AUTH_JSON_FILE} file
     *
     * @return Map of authentication type IDs to their templates
     */
    private static Map<Integer, CFAuthTypeTemplate> loadAuthenticationTypes() {
        // Reads the whole file into one string, then builds one template per top-level key. If the
        // file is missing or unreadable, the exception is logged below and the empty map is
        // returned.
        Map<Integer, CFAuthTypeTemplate> map = new HashMap<>();
        final String path = getDynamicMonitorsResourcePath();
        try {
            File file = new File(path + AUTH_JSON_FILE);
            StringBuilder sb = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(System.lineSeparator());
                }
            }
            JSONObject json = new JSONObject(sb.toString());
            if (json != null && !json.isEmpty()) {
                Iterator<String> keys = json.keySet().iterator();
                while (keys.hasNext()) {
                    String authType = keys.next();
                    // Keys must be decimal integers, so "3" becomes map key 3. A non-numeric key
                    // throws NumberFormatException, which leaves the loop: entries already put
                    // remain and keys not yet visited are not loaded.
                    int authTypeInt = Integer.parseInt(authType);
                    // optJSONObject with a default passes an empty object to the template when the
                    // value is not a JSON object.
                    map.put(authTypeInt,
                            new CFAuthTypeTemplate(authTypeInt, json.optJSONObject(authType, new JSONObject())));
                }
            }
        } catch (Exception e) {
            CFLogger.log(Level.SEVERE, "Exception in loadAuthenticationTypes", e);
        }
        return map;
    }
    
    /**
	 * Loads monitor type definitions listed in the {@value #RESOURCE_JSON_FILE} index file
	 *
	 * @return Map of monitor types to their definitions
	 */
    private static Map<String, CFMonitorType> loadDynamicMonitorTypes() {
        // Works in two stages. The index file maps each monitor type to an object whose "filename"
        // names its definition file, and each named file is then parsed into a CFMonitorType under
        // the same key.
        Map<String, CFMonitorType> map = new HashMap<>();
        final String path = getDynamicMonitorsResourcePath();
        try {
        	/** Loading from mt index json */
        	JSONObject index = new JSONObject();
        	// A missing index file throws FileNotFoundException, which is caught by the outer
        	// handler, so the empty map is returned.
        	File indexFile = new File(path + RESOURCE_JSON_FILE);
        	try (BufferedReader reader = new BufferedReader(new FileReader(indexFile))) {
        		StringBuilder sb = new StringBuilder();
	            String line;
	            while ((line = reader.readLine()) != null) {
	                sb.append(line).append(System.lineSeparator());
	            }
        		index = new JSONObject(sb.toString());
        	}
        	for(String monitorType : index.keySet()) {
        		// An entry that is not an object becomes an empty object, has an empty filename,
        		// and is skipped by the check below.
        		JSONObject entry = index.optJSONObject(monitorType, new JSONObject());
        		String filename = entry.optString("filename", "");
        		if(filename.isEmpty()) {
        			continue;
        		}
        		/** Checking for monitor definition file in dynamic monitors resource dir */
        	    File mtFile = new File(path + filename);
        	    // 5 * 1024 * 1024 is 5,242,880 bytes; larger files are logged and skipped.
        	    // File.length returns 0 for a missing file, so such a file passes this check and
        	    // fails when opened below.
        	    if (mtFile.length() > 5 * 1024 * 1024) {
        	        CFLogger.log(Level.SEVERE, "Monitor type file too large: " + filename);
        	        continue; 
        	    }
        		// An exception from any one definition file is caught only by the outer handler.
        		// This covers a missing or unreadable file, invalid JSON, or an error from the
        		// CFMonitorType constructor. It ends the whole loop, so types later in iteration
        		// order are not loaded.
        		try(BufferedReader reader = new BufferedReader(new FileReader(mtFile))) {
            		StringBuilder sb = new StringBuilder();
    	            String line;
    	            while ((line = reader.readLine()) != null) {
    	                sb.append(line).append(System.lineSeparator());
    	            }
    	            JSONObject mtJson = new JSONObject(sb.toString());
    	            // A definition file holding just {} adds no entry, so that type is absent from
    	            // the map.
    	            if (!mtJson.isEmpty()) {
                        map.put(monitorType, new CFMonitorType(mtJson));
                    }
            	}
        	}
        } catch (Exception e) {
            CFLogger.log(Level.SEVERE, "Exception in loadDynamicMonitorTypes", e);
        }
        return map;
    }

    /**
     * Maps each monitor type to a new HashSet built from its enabled resource types; a type that
     * enables none maps to an empty set.
     */
    private static Map<String, HashSet<String>> loadDynamicMonitorChildTypes() {
        Map<String, HashSet<String>> map = new HashMap<>();
        for (String monitorType : RESOURCE_TYPE_MAP.keySet()) {
            map.put(monitorType, new HashSet<String>(RESOURCE_TYPE_MAP.get(monitorType).getEnabledResourceTypes()));
        }
        return map;
    }

    /**
     * Scans every parent in turn and returns the first one whose set contains the resource type.
     * If several parents contain it, which one wins depends on HashMap iteration order. If none
     * contains it, the input is returned unchanged, so an unknown "X" gives back "X".
     */
    public static String getParentTypeForResourceType(String resourceType) {
        for (String parentType : RESOURCE_CHILD_TYPE_MAP.keySet()) {
            if (RESOURCE_CHILD_TYPE_MAP.get(parentType).contains(resourceType)) {
                return parentType;
            }
        }
        return resourceType;
    }

    /**
     * Delegates to the cloud configuration service on every call; nothing is cached here, and the
     * result for an unknown cloud type is whatever that service returns.
     */
    public static HashMap<String, String> getErrorCodes(String cloudtype) {
        return AbstractUtilService.cloudConfig().getCloudErrorCodes(cloudtype);
    }
}
