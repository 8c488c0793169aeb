/*
 * Describes how DocumentDB instances are discovered and read through the RDS DescribeDBInstances
 * query API and parsed from its XML reply. The constructor fills inherited settings: query
 * parameters, XPath mappings for configuration values, header mappings for discovered monitors,
 * the pagination marker path and an events table built from DescribeEvents. The list and get
 * request builders both write into the same queryParameters map, so keys set by one call stay
 * there for later calls unless removed. A lambda returns a monitor type name only when the parsed
 * engine is docdb.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.lang3.StringUtils;

public class AmazonDocumentDBInstanceConstants extends AmazonAPIConstants {
    public AmazonDocumentDBInstanceConstants() {
        serviceName = "rds";
        useGlobalRegion = false;

        // Action and Version live in the shared map, so both the list request and the get request
        // send them.
        queryParameters.put("Action", "DescribeDBInstances");
        queryParameters.put("Version", "2014-10-31");

        getAPIURI = "/";
        listAPIURI = "/";

        // The get request builder reads only element 0 of the array it receives, and uses it as
        // the instance identifier.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonDocumentDBInstanceIdentifier"};

        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        xmlNodeName = "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance";
        responseType = "text/xml";

        // Pairs the InstanceStatus configuration key with the value "available". InstanceStatus is
        // extracted below with the changeFirstLetterToUpperCase formatter.
        stateMetricValues = new String[]{"InstanceStatus", "available"};

        // Each entry pairs an XPath into the DescribeDBInstances reply with the name of a
        // formatter for the extracted text. The formatter name is an empty string where none is
        // listed.
        configurationMetrics.put("InstanceStatus", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceStatus", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("AvailabilityZone", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/AvailabilityZone", ""});
        configurationMetrics.put("DBSubnetGroupName", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBSubnetGroup/DBSubnetGroupName", ""});
        configurationMetrics.put("DBSubnetGroupStatus", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBSubnetGroup/SubnetGroupStatus", ""});
        configurationMetrics.put("Endpoint", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Endpoint/Address", ""});
        configurationMetrics.put("Engine", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Engine", ""});
        configurationMetrics.put("EngineVersion", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/EngineVersion", ""});
        configurationMetrics.put("KmsKeyId", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/KmsKeyId", ""});
        configurationMetrics.put("StorageEncrypted", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/StorageEncrypted", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("LatestRestorableTime", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/LatestRestorableTime", "convertZuluToLocalDate"});
        configurationMetrics.put("MasterUsername", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/MasterUsername", ""});
        configurationMetrics.put("MultiAZ", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/MultiAZ", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("BackupRetentionPeriod", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/BackupRetentionPeriod", ""});
        configurationMetrics.put("PreferredBackupWindow", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PreferredBackupWindow", ""});
        configurationMetrics.put("PreferredMaintenanceWindow", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PreferredMaintenanceWindow", ""});
        // One instance can belong to several VPC security groups, so this path may match more than
        // one id, and listToCommaSeparatedString is named for it.
        configurationMetrics.put("VPCSecurityGroups", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/VpcSecurityGroups/VpcSecurityGroupMembership/VpcSecurityGroupId", "listToCommaSeparatedString"});
        configurationMetrics.put("InstanceClass", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceClass", ""});
        configurationMetrics.put("PromotionTier", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PromotionTier", ""});
        configurationMetrics.put("Port", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Endpoint/Port", ""});
        configurationMetrics.put("DBClusterIdentifier", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBClusterIdentifier", ""});

        // Each header takes its value from a response field read by XML path. The region header
        // below is the one exception and uses the REGION source type.
        monitorCONFHeaders.put("Resource Name", new Object[]{"DBInstanceIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"DBInstanceIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonDocumentDBInstanceIdentifier", new Object[]{"DBInstanceIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // XPath of the Marker element in the reply, recorded as this API's pagination detail.
        paginationDetails.put("Marker", "/DescribeDBInstancesResponse/DescribeDBInstancesResult/Marker");

        tabularMetrics.put("EventDetails", getEventDetails());

        // Only instances running the docdb engine are treated as DocumentDB instances
        biFunction = (response, props) -> {
            String engine = AWSUtil.getValueForXMLPath(response, "Engine");
            // isNotBlank guards against a missing Engine value. Any other engine, for example an
            // RDS instance reporting "mysql", makes the lambda return null.
            if(StringUtils.isNotBlank(engine) && engine.equals("docdb")) {
                return "AmazonDocumentDBInstance";
            }
            return null;
        };
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // RDS filter syntax: filter 1 is named "engine" and its first value is "docdb", so only
        // DocumentDB instances are listed. These keys stay in the shared map afterwards.
        queryParameters.put("Filters.Filter.1.Name","engine");
        queryParameters.put("Filters.Filter.1.Values.Value.1","docdb");
        // Clears any identifier left by an earlier get request, which would otherwise narrow the
        // list to that single instance.
        queryParameters.remove("DBInstanceIdentifier");
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        // object[0] must be non-null, or toString throws. The value overwrites any identifier
        // already in the shared map.
        queryParameters.put("DBInstanceIdentifier", object[0].toString());
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Returns true for every account type.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties properties) {
        // Returns null whatever properties are passed.
        return null;
    }

    /**
     * Builds the configuration for the EventDetails table, which reads rows from a separate
     * DescribeEvents list call against the rds service.
     */
    private AmazonTabularAPIConstants getEventDetails() {

        // A TreeMap holds the event parameters in sorted key order.
        SortedMap<String, String> eventQueryParameters = new TreeMap<>();
        eventQueryParameters.put("Action", "DescribeEvents");
        eventQueryParameters.put("Version", "2014-10-31");
        eventQueryParameters.put("SourceType", "db-instance");
        // "#displayname" and "%SetEventsCustomStartTime%" are put into the map as literal strings;
        // nothing in this method substitutes them.
        eventQueryParameters.put("SourceIdentifier", "#displayname");
        // The row limit is read from global configuration under this key, with "50" supplied as
        // the default value.
        eventQueryParameters.put("MaxRecords", DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.ddb.instance.events.max", "50"));
        eventQueryParameters.put("StartTime", "%SetEventsCustomStartTime%");

        // Insertion order matters because the same keySet becomes the table headers below, in the
        // order EventDate through EventMessage.
        Map<String, String[]> eventValues = new LinkedHashMap<>();
        eventValues.put("EventDate", new String[]{"Date", "convertZuluToLocalDate"});
        // "//EventCategory" matches every category element under an event, and getEventCategories
        // is the formatter named for that match.
        eventValues.put("EventCategories", new String[]{"//EventCategory", "getEventCategories"});
        eventValues.put("EventSourceType", new String[]{"SourceType", ""});
        eventValues.put("EventSourceIdentifier", new String[]{"SourceIdentifier", ""});
        eventValues.put("EventMessage", new String[]{"Message", "trimStringToColumnLimit"});

        AmazonTabularAPIConstants eventsData = new AmazonTabularAPIConstants();

        eventsData.setSource(AmazonCustomTypes.LIST_API);
        eventsData.setListAPIServiceName("rds");
        eventsData.setListAPIURI("/");
        eventsData.setQueryParamsForListAPI(eventQueryParameters);
        eventsData.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        eventsData.setSourceNodeName("/DescribeEventsResponse/DescribeEventsResult/Events/Event");
        eventsData.setTableValuesConfig(eventValues);
        eventsData.setTableHeaders(eventValues.keySet());
        // Duplicate monitored objects are allowed for this table, and EventDate is set as its
        // primary column.
        eventsData.setAllowDuplicateMOs(true);
        eventsData.setPrimaryColumn("EventDate");

        return eventsData;
    }
}
