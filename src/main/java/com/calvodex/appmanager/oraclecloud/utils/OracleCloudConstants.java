/*
 * Gathers the shared constants of the Oracle Cloud monitoring code: status and lifecycle words,
 * property and JSON keys, pieces of OCI endpoint host names, monitor type names, marker lines for
 * child-resource and table blocks, and REST path templates with ##name## placeholders. Beyond
 * plain values it holds two date formats fixed to GMT and a read-only list of monitor types paired
 * with localized display names. Class initialisation does real work: Java runs static initialisers
 * in textual order, so the static block further down fills the display-name map and sets both
 * formats' zone after the fields above it exist.
 */
package com.calvodex.appmanager.oraclecloud.utils;

import com.adventnet.appmanager.util.FormatUtil;
import com.google.gson.JsonObject;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class OracleCloudConstants {

    public static final String AUTHENTICATION = "authentication";

    /**
     * Lowercase "passed" and "failed" differ from the uppercase SUCCESS and FAILURE values below,
     * so they are not interchangeable in case-sensitive comparisons.
     */
    public static final String PASSED = "passed";

    public static final String FAILED = "failed";

    public static final String CUSTOM_DC_ERROR = "error";

    /**
     * The lifecycle and state words from here to READY are uppercase, so plain string equality
     * against them is case-sensitive unless a caller uses equalsIgnoreCase.
     */
    public static final String ACTIVE = "ACTIVE";

    public static final String TERMINATED = "TERMINATED";

    public static final String DELETED = "DELETED";

    public static final String RUNNING = "RUNNING";

    public static final String STOPPED = "STOPPED";

    public static final String SUCCESS = "SUCCESS";

    public static final String FAILURE = "FAILURE";

    public static final String STARTING = "STARTING";

    public static final String STOPING = "STOPING";

    public static final String ATTACHED = "ATTACHED";

    public static final String READY = "READY";

    public static final String ORACLE_CLOUD_ERROR_MESSAGE = "oracle_cloud_error_message";

    /**
     * SimpleDateFormat is not thread-safe, so this shared instance formats and parses under its
     * own lock.
     */
    public static final DateFormat SIMPLEDATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'") {
        // DateFormat's format(Date) and parse(String) delegate to these two overloads, so locking
        // just them also covers the common convenience calls on this shared instance.
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        // Returns null rather than throwing when the text does not match; parse(String) turns that
        // null into a ParseException.
        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };

    /**
     * Same pattern without the fractional seconds, and its zone is also set to GMT in the static
     * block. In both patterns the quoted 'Z' is a literal character, not a zone field, so parsing
     * never reads an offset from the text.
     */
    public static final SimpleDateFormat SIMPLEDATEFORMATWITHOUTMILLISEONDS = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");

    public static final String COMPUTE = "Compute";

    public static final String STORAGE = "Storage";

    public static final String DATABASESERVICE = "Database";

    public static final String REMOVE = "Remove";

    public static final String UNMANAGE = "Unmanage";

    public static final String ALERT="Alert";

    public static final String STOP = "Stop";

    public static final String SCALAR = "SCALAR";

    public static final String TABULAR = "TABULAR";

    public static final String METHODTYPE = "MethodType";

    public static final String URLPATH = "URLPATH";

    public static final String MAPPINGNAME = "MAPPINGNAME";

    public static final String ID = "ID";

    public static final String GROUP = "GROUP";

    public static final String REPLACETAGS = "REPLACETAGS";

    public static final String PROPERTY = "PROPERTY";

    public static final String TABULARREPLACETAGS = "TABULARREPLACETAGS";

    public static final String TABLETYPE = "TABLETYPE";

    public static final String TOCONCAT = "TOCONCAT";

    public static final String CHECKPROPERTY = "checkProperty";

    public static final String SCALARPROPS = "scalarProps";

    public static final String STATISTIC = "STATISTIC";

    public static final String NAMESPACE = "NAMESPACE";

    public static final String METRICNAME = "metricName";

    public static final String PRIMARYKEY = "PRIMARYKEY";

    public static final String NAME = "NAME";

    public static final String DECIMAL = "DECIMAL";

    public static final String COUNT = "COUNT";

    public static final String SIZE = "size";

    public static final String YES = "YES";

    public static final String HEADERS = "headers";

    public static final String RECORDS = "records";

    /**
     * "not found" with a space is a different string from NOTFOUNDMESSAGECODE, whose value is
     * "NotFound".
     */
    public static final String NOTFOUND = "not found";

    public static final String SCALARREPLACETAGS = "SCALARREPLACETAGS";

    public static final String ORACLECLOUD = "OracleCloud";

    public static final String COMPARTMENTNAME = "CompartmentName";
    public static final String BUCKETNOTFOUND = "BucketNotFound";
    public static final String CONFIGKEY = "configKey";

    public static final String TENANCYOCID = "TenancyOCID";
    public static final String USERID = "UserID";
    public static final String ORACLESERVICES = "OracleServices";
    public static final String PEMFILEPATH = "PEMFilePath";
    public static final String FINGERPRINT = "Fingerprint";
    public static final String COMPARTMENTOCID = "CompartmentOCID";
    public static final String METRICKEY = "metricKey";
    public static final String FILENAME = "FILENAME";
    /**
     * Holds the same zone id that the static block passes literally to TimeZone.getTimeZone.
     */
    public static final String GMT = "GMT";
    public static final String NOEXTENSION = "No Extension";
    public static final String MONITORTYPE = "MonitorType";
    public static final String NOTFOUNDMESSAGECODE = "NotFound";
    public static final String HTMLBREAK = "<br>";
    public static final String AVAILABLE = "AVAILABLE";

    public static final String PROVISIONED = "PROVISIONED";

    public static final String INSTANCEID = "instanceId";

    public static final String CONNECTIONTIME = "ConnectionTime";

    public static final String OBJECTSTORAGENAMESPACE = "ObjectStorageNamespace";

    // Configuration Properties
    public static final String REGION = "Region";
    public static final String HOMEREGION = "HomeRegion";
    public static final String COMPARTMENTSTOMONITOR = "CompartmentsToMonitor";
    public static final String REGIONSTOMONITOR = "RegionsToMonitor";
    public static final String STOPDISCOVERY = "StopDiscovery";
    public static final String SERVICESTONOTDISCOVER = "ServicesToNotDiscover";
    public static final String ACTIONONTERMINATEDRESOURCES = "ActionOnTerminatedResources";

    /**
     * Each service prefix ends in a dot, and each domain suffix below begins with one. HTTPS, a
     * prefix, a region identifier and a suffix therefore concatenate into a host URL without extra
     * separators.
     */
    public static final String IDENTITY = "identity.";
    public static final String IAAS = "iaas.";
    public static final String FUNCTIONS = "functions.";
    public static final String OBJECTSTORAGE = "objectstorage.";
    public static final String FILESTORAGE = "filestorage.";
    public static final String DATABASE = "database.";
    public static final String KMS = "kms.";
    public static final String MYSQL = "mysql.";
    public static final String NOSQL="nosql.";
    public static final String NETWORKLOADBALANCER="network-load-balancer-api.";
    public static final String POSTGRESQL="postgresql.";
    public static final String APIGATEWAY="apigateway.";
    public static final String TELEMETRY="telemetry.";
    public static final String HTTPS = "https://";
    public static final String COM = ".oraclecloud.com";
    public static final String OCPCOM=".ocp.oraclecloud.com";
    public static final String OCICOM=".oci.oraclecloud.com";
    public static final String ACCESSLEVEL = "accessLevel";
    public static final String ACCESSIBLE = "ACCESSIBLE";
    public static final String COMPARTMENTIDINSUBTREE = "compartmentIdInSubtree";
    public static final String COMPARTMENTID = "compartmentId";
    public static final String SORTBY = "sortBy";
    public static final String DISPLAYNAME = "DISPLAYNAME";
    public static final int ONLYCOMPARTMENTBASEDTHREADCOUNT = 2;
    public static final int MAXTHREADCOUNT = 10;
    public static final int SIXTY = 60;
    public static final int FIFTEEN = 15;
    public static final int THIRTY = 30;

    // OCI monitors
    public static final String ORACLECLOUDINSTANCE = "OracleCloudInstance";
    public static final String ORACLECLOUDSTORAGE = "OracleCloudStorage";
    public static final String ORACLECLOUDAUTONOMOUSDATABASE = "OracleCloudAutonomousDatabase";
    public static final String ORACLE_CLOUD_LOAD_BALANCER = "OracleCloudLoadBalancer";

    /**
     * Holds three of the four monitor type names above; ORACLE_CLOUD_LOAD_BALANCER is not among
     * them.
     */
    public static final String[] SERVICESTOCHECK = {
            ORACLECLOUDINSTANCE,
            ORACLECLOUDSTORAGE,
            ORACLECLOUDAUTONOMOUSDATABASE
    };

    /**
     * The first two values are camel-case property names. opc-next-page is the lowercase header
     * that OCI list responses use to carry the token for the following page.
     */
    public static final String RESPONSE_HEADERS_ENABLED = "isResponseHeadersEnabled";
    public static final String RESPONSE_HEADERS_KEY = "responseHeaders";
    public static final String RESPONSE_HEADER_NEXT_PAGE = "opc-next-page";
    /**
     * JSON lookups by key are case-sensitive, so "id", "lifecycleState" and "items" must match the
     * response field names exactly as spelled.
     */
    public static final String JSON_FIELD_ID = "id";
    public static final String JSON_FIELD_LIFECYCLE_STATE = "lifecycleState";
    public static final String JSON_FIELD_ITEMS = "items";
    public static final String CONF_SOURCE_REGION = "REGION";
    public static final String CONF_SOURCE_COMPARTMENT = "COMPARTMENT";
    public static final String CONF_SOURCE_JSON_PATH = "JSON_PATH";
    // Prefix for JSON_PATH that starts with "$parent." — extracts json path prefix from parent level
    public static final String PARENT_JSON_PATH_PREFIX = "$parent.";
    public static final String CONF_SOURCE_PARENT_ID="PARENT_ID";
    public static final String PARENT_RESOURCE_ID_ARG="ParentResourceID";
    public static final String TABULAR_REPLACE_SELF_OCID="SELF_OCID";
    public static final String TABULAR_SOURCE_LIST_API="LIST_API";
    public static final String TABULAR_SOURCE_GET_API="GET_API";
    /**
     * Ends in a dot so a simple class name can be appended directly. Appending a monitor type and
     * then FW_CONSTANTS_SUFFIX yields a name such as
     * com.calvodex.appmanager.oraclecloud.constants.OracleCloudVaultConstants.
     */
    public static final String FW_CONSTANTS_PACKAGE = "com.calvodex.appmanager.oraclecloud.constants.";
    public static final String FW_CONSTANTS_SUFFIX = "Constants";
    /**
     * The double-brace initialiser builds an anonymous ArrayList subclass, filled in its instance
     * initialiser and then wrapped, so add, remove or set on the exposed list throw
     * UnsupportedOperationException. It holds 21 monitor types in the order listed, and each has a
     * matching key in FW_MONITOR_TYPES_DISPLAY_NAME.
     */
    public static final List<String> FW_MONITOR_TYPES = Collections.unmodifiableList(new ArrayList<String>() {{
        add("OracleCloudApplication"); add("OracleCloudFunction");
        add("OracleCloudNATGateway"); add("OracleCloudInternetGateway"); add("OracleCloudServiceGateway");
        add("OracleCloudSiteToSiteVPN"); add("OracleCloudDynamicRoutingGateway"); add("OracleCloudVault");
        add("OracleCloudContainerDatabase"); add("OracleCloudDatabaseSystem"); add("OracleCloudMySQLDatabaseSystem");
        add("OracleCloudNoSQLDatabase"); add("OracleCloudNetworkLoadBalancer");
        add("OracleCloudCrossConnectGroup"); add("OracleCloudVirtualCircuit");
        add("OracleCloudFileSystem"); add("OracleCloudMountTarget");
        add("OracleCloudPostgreSQLDatabaseSystem"); add("OracleCloudPostgreSQLNode");add("OracleCloudAPIGateway");add("OracleCloudAPIDeployment");
    }});
    /**
     * Final only in its reference: the JsonObject stays mutable and starts empty, gaining its 21
     * entries when the static block below runs during class initialisation.
     */
    public static final JsonObject FW_MONITOR_TYPES_DISPLAY_NAME = new JsonObject();
    static {
        // Each FormatUtil lookup runs once while the class is initialised, so the stored display
        // names are whatever it returned at that moment. The keys are spelled exactly as in
        // FW_MONITOR_TYPES.
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudApplication", FormatUtil.getString("am.oci.application.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudFunction", FormatUtil.getString("am.oci.function.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudNATGateway", FormatUtil.getString("am.oci.natgateway.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudInternetGateway", FormatUtil.getString("am.oci.internetgateway.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudServiceGateway", FormatUtil.getString("am.oci.servicegateway.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudSiteToSiteVPN", FormatUtil.getString("am.oci.sitetositevpn.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudDynamicRoutingGateway", FormatUtil.getString("am.oci.drg.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudVault", FormatUtil.getString("am.oci.vault.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudContainerDatabase", FormatUtil.getString("am.oci.containerdatabase.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudDatabaseSystem", FormatUtil.getString("am.oci.databasesystem.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudMySQLDatabaseSystem", FormatUtil.getString("am.oci.mysqldatabase.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudNoSQLDatabase", FormatUtil.getString("am.oci.nosqldatabase.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudNetworkLoadBalancer", FormatUtil.getString("am.oci.networkloadbalancer.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudCrossConnectGroup", FormatUtil.getString("am.oci.crossconnectgroup.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudVirtualCircuit", FormatUtil.getString("am.oci.virtualcircuit.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudFileSystem", FormatUtil.getString("am.oci.filesystem.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudMountTarget", FormatUtil.getString("am.oci.mounttarget.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudPostgreSQLDatabaseSystem", FormatUtil.getString("am.oci.postgresqldatabase.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudPostgreSQLNode", FormatUtil.getString("am.oci.postgresqlnode.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudAPIGateway", FormatUtil.getString("am.oci.apigateway.display.name"));
        FW_MONITOR_TYPES_DISPLAY_NAME.addProperty("OracleCloudAPIDeployment", FormatUtil.getString("am.oci.apideployment.display.name"));

        // Both formats are declared earlier in the class, so their initialisers have already run
        // when these lines execute. Pinning them to GMT makes the literal Z in the pattern line up
        // with UTC. Without it they would use the JVM default zone and shift every formatted or
        // parsed time by that zone's offset.
        SIMPLEDATEFORMAT.setTimeZone(TimeZone.getTimeZone("GMT"));
        SIMPLEDATEFORMATWITHOUTMILLISEONDS.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public static final int OCIINSTANCESTARTAUDITID=210;
    public static final int OCIINSTANCESTOPAUDITID=211;

    public static final int OCIDATABASESTARTAUDITID=238;
    public static final int OCIDATABASESTOPAUDITID=239;

    public static final String INSTANCETABLESTARTS = "<--childresource OracleCloudInstance starts-->\n";
    public static final String INSTANCETABLEENDS = "<--childresource OracleCloudInstance ends-->\n";
    public static final String INSTANCETABLECOLUMNS = "Resource Name|Display Name|@Argument-VMInstanceID|@Argument-Region|@Argument-CompartmentName\n";

    public static final String OBJECTSTORAGETABLESTARTS = "<--childresource OracleCloudStorage starts-->\n";
    public static final String OBJECTSTORAGETABLEENDS = "<--childresource OracleCloudStorage ends-->\n";
    /**
     * Six columns, the last adding the namespace argument.
     */
    public static final String OBJECTSTORAGETABLECOLUMNS = "Resource Name|Display Name|@Argument-BucketName|@Argument-Region|@Argument-CompartmentName|@Argument-Namespace\n";

    public static final String TOPOBJECTDETAILSTABLESTARTS = "<--table Top Object Details starts-->\n";
    public static final String TOPOBJECTDETAILSTABLEENDS = "<--table Top Object Details ends-->\n";
    public static final String TOPOBJECTDETAILSTABLECOLUMNS = "TopObjectNameBySize|TopObjectSize|TopObjectTimeCreatedBySize\n";

    public static final String RECENTLYUPLOADEDOBJECTDETAILSTABLESTARTS = "<--table Recently Uploaded Object Details starts-->\n";
    public static final String RECENTLYUPLOADEDOBJECTDETAILSTABLEENDS = "<--table Recently Uploaded Object Details ends-->\n";
    public static final String RECENTLYUPLOADEDOBJECTDETAILSTABLECOLUMNS = "RecentUploadedObjectName|RecentUploadedObjectSize|RecentUploadedObjectTimeCreated\n";

    public static final String CATEGORYWISEOBJECTDETAILSTABLESTARTS = "<--table Category Wise Object Details starts-->\n";
    public static final String CATEGORYWISEOBJECTDETAILSTABLEENDS = "<--table Category Wise Object Details ends-->\n";
    public static final String CATEGORYWISEOBJECTDETAILSTABLECOLUMNS = "CategoryWiseObjectType|CategoryWiseObjectCount|CategoryWiseObjectSize\n";

    public static final String AUTONOMOUSDATABASETABLESTARTS = "<--childresource OracleCloudAutonomousDatabase starts-->\n";
    public static final String AUTONOMOUSDATABASETABLEENDS = "<--childresource OracleCloudAutonomousDatabase ends-->\n";
    /**
     * Eleven columns, the widest header here.
     */
    public static final String AUTONOMOUSDATABASETABLECOLUMNS = "Resource Name|Display Name|@Argument-DatabaseOCID|@Argument-Region|@Argument-CompartmentName|@Argument-WalletFilePath|@Argument-TNSAlias|@Argument-DBUserName|@Argument-DBPassword|@Argument-timeout|@Argument-allowEdit\n";

    public static final String LOAD_BALANCER_TABLE_STARTS = "<--childresource OracleCloudLoadBalancer starts-->\n";
    public static final String LOAD_BALANCER_TABLE_ENDS = "<--childresource OracleCloudLoadBalancer ends-->\n";
    /**
     * Five columns, laid out like the instance header, with the load balancer OCID argument in
     * third place.
     */
    public static final String LOAD_BALANCER_TABLE_COLUMNS = "Resource Name|Display Name|@Argument-OracleCloudLoadBalancerOCID|@Argument-Region|@Argument-CompartmentName\n";

    /**
     * The ##name## tokens are placeholders to substitute before use; with namespace ns and bucket
     * b1 the path becomes /n/ns/b/b1?fields=approximateCount,approximateSize. The fields query
     * parameter names the properties requested.
     */
    public static final String GETBUCKETURL = "/n/##namespace##/b/##bucketName##?fields=approximateCount,approximateSize";
    /**
     * Addresses the objects of the same bucket, asking for each object's size and creation time,
     * and shares both placeholders with GETBUCKETURL.
     */
    public static final String LISTOBJECTSURL = "/n/##namespace##/b/##bucketName##/o?fields=size,timeCreated";
    public static final String GETAUTONOMOUSDATABASEURL = "/20160918/autonomousDatabases/##DatabaseOCID##";
    public static final String GET_LOAD_BALANCER_URL = "/20170115/loadBalancers/##OracleCloudLoadBalancerOCID##";
    public static final String GET_LOAD_BALANCER_HEALTH_URL = "/20170115/loadBalancers/##OracleCloudLoadBalancerOCID##/health";
    /**
     * Built with File.separator and starting from ".", so it resolves against the process working
     * directory, giving ./conf/OracleCloudConfigurations/AutonomousDatabaseQueries.xml on
     * Unix-like systems.
     */
    public static final String AUTONOMOUSDATABASEQUERIESFILEPATH = "."+ java.io.File.separator+ "conf"+java.io.File.separator+ "OracleCloudConfigurations"+java.io.File.separator+"AutonomousDatabaseQueries.xml";
}
