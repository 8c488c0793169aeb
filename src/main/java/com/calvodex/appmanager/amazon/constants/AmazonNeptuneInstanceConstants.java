/*
 * Describes to a generic AWS collector how to discover and poll Neptune database instances through
 * the RDS query API. The constructor fills inherited fields: the shared queryParameters map with
 * the DescribeDBInstances action, XPath mappings from instance fields to configuration metrics,
 * the discovered-resource columns, the pagination marker, an event table and a filter that accepts
 * only nodes whose Engine is neptune. The list and get request builders add entries to that same
 * queryParameters map before creating an APIRequests, so entries put by one call remain for later
 * requests built from this object.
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

public class AmazonNeptuneInstanceConstants extends AmazonAPIConstants {

    public AmazonNeptuneInstanceConstants() {
        serviceName = "rds";
        useGlobalRegion = false;

        queryParameters.put("Action", "DescribeDBInstances");
        queryParameters.put("Version", "2014-10-31");

        getAPIURI = "/";
        listAPIURI = "/";

        // AmazonNeptuneInstanceIdentifier links three places: this argument list, the @Argument-
        // column in monitorCONFHeaders that fills it from DBInstanceIdentifier, and the #-prefixed
        // SourceIdentifier of the event query.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonNeptuneInstanceIdentifier"};
        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // Each DBInstance element is one node of the node set, so a page listing four instances
        // yields four nodes.
        xmlNodeName = "/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance";
        responseType= "text/xml";
        //Status Metric
        stateMetricValues = new String[]{"DBInstanceState", "Available"};

        //Configuration Metric Tab
        configurationMetrics.put("DBInstanceState", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceStatus", "changeFirstLetterToUpperCase"});
        // Each entry maps a metric key to an absolute XPath into the DescribeDBInstances response
        // and the name of a conversion, with an empty string where none is named. All six boolean
        // fields name setEnabledDisabledForBoolean, and the status entry names
        // changeFirstLetterToUpperCase, matching the capitalised Available in stateMetricValues.
        configurationMetrics.put("MultiAZDeployment", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/MultiAZ", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("StorageEncrypted", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/StorageEncrypted", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("IAMAuth", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/IAMDatabaseAuthenticationEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("AutoMinorVersionUpgrade", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/AutoMinorVersionUpgrade", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("CopyTagsToSnapshot", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/CopyTagsToSnapshot", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("DBInstanceClass", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceClass", ""});
        configurationMetrics.put("DBEngineName", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Engine", ""});
        configurationMetrics.put("EngineVersion", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/EngineVersion", ""});
        configurationMetrics.put("MasterUserName", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/MasterUsername", ""});
        // An instance sits in one zone, so unlike the cluster mapping this path names no list
        // conversion.
        configurationMetrics.put("AvailabilityZone", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/AvailabilityZone", ""});
        configurationMetrics.put("ClusterIdentifier", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBClusterIdentifier", ""});
        // Address, HostedZoneId and Port are all read from inside the nested Endpoint element
        // rather than directly under DBInstance.
        configurationMetrics.put("EndpointAddress", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Endpoint/Address", ""});
        configurationMetrics.put("DbiResourceId", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DbiResourceId", ""});
        configurationMetrics.put("DBInstanceARN", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBInstanceArn", ""});
        configurationMetrics.put("HostedZoneId", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Endpoint/HostedZoneId", ""});
        configurationMetrics.put("LicenseModel", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/LicenseModel", ""});
        // Only DBParameterGroupName is read from each DBParameterGroup, and no list conversion is
        // named, so the result depends on how the collector treats more than one match.
        configurationMetrics.put("DBParameterGroup", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBParameterGroups/DBParameterGroup/DBParameterGroupName", ""});
        configurationMetrics.put("VPCID", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBSubnetGroup/VpcId", ""});
        configurationMetrics.put("SubnetGroupName", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBSubnetGroup/DBSubnetGroupName", ""});
        // Subnet identifiers sit two levels below DBSubnetGroup, one per Subnet element;
        // listToCommaSeparatedString joins them, so three subnets give three values in one string.
        configurationMetrics.put("SubnetIds", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/DBSubnetGroup/Subnets/Subnet/SubnetIdentifier", "listToCommaSeparatedString"});
        configurationMetrics.put("VPCSecurityGroups", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/VpcSecurityGroups/VpcSecurityGroupMembership/VpcSecurityGroupId", "listToCommaSeparatedString"});
        configurationMetrics.put("KMSKeyId", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/KmsKeyId", ""});
        // Creation and restorable times name convertZuluToLocalDate.
        configurationMetrics.put("DBInstanceCreatedTime", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/InstanceCreateTime", "convertZuluToLocalDate"});
        configurationMetrics.put("PreferredBackupWindow", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PreferredBackupWindow", ""});
        configurationMetrics.put("LatestRestorableTime", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/LatestRestorableTime", "convertZuluToLocalDate"});
        configurationMetrics.put("PreferredMaintenanceWindow", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PreferredMaintenanceWindow", ""});
        configurationMetrics.put("StorageType", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/StorageType", ""});
        // Each member element is one enabled log export; the list conversion joins them into one
        // value.
        configurationMetrics.put("EnabledCloudwatchLogs", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/EnabledCloudwatchLogsExports/member", "listToCommaSeparatedString"});
        configurationMetrics.put("BackupRetentionPeriod", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/BackupRetentionPeriod", ""});
        configurationMetrics.put("AllocatedStorage", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/AllocatedStorage", ""});
        configurationMetrics.put("EndpointPort", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/Endpoint/Port", ""});
        configurationMetrics.put("PromotionTier", new String[]{"/DescribeDBInstancesResponse/DescribeDBInstancesResult/DBInstances/DBInstance/PromotionTier", ""});
        //monitorList
        monitorCONFHeaders.put("Resource Name", new Object[]{"DBInstanceIdentifier", AmazonCustomTypes.XML_PATH});
        // Resource Name, Display Name and the identifier argument all read DBInstanceIdentifier
        // from the node.
        monitorCONFHeaders.put("Display Name", new Object[]{"DBInstanceIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonNeptuneInstanceIdentifier", new Object[]{"DBInstanceIdentifier", AmazonCustomTypes.XML_PATH});
        // The REGION argument takes its value from the REGION type instead of an XML path.
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Marker sits at the result level of the list response and is used to page through
        // instances.
        paginationDetails.put("Marker", "/DescribeDBInstancesResponse/DescribeDBInstancesResult/Marker");
        // The event table is built once by getEventDetails and stored under EventDetails.
        tabularMetrics.put("EventDetails", getEventDetails());

        // Function to check whether the service is applicable for each node
        biFunction = (response, props) -> {
            // Runs for each node of the list response; only an Engine exactly equal to neptune
            // maps the node to AmazonNeptuneInstance, so mysql or a missing Engine gives null.
            // isNotBlank keeps equals from being called on a null value.
            String engine = AWSUtil.getValueForXMLPath(response,"Engine");
            if(StringUtils.isNotBlank(engine) && engine.equals("neptune")){
                return "AmazonNeptuneInstance";
            }
            return null;
        };
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type is accepted; the argument is not read.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties jarProperties) {
        // Returns null for any properties, so this class supplies no default region.
        return null;
    }

    /**
     * Adds a neptune engine filter to the shared queryParameters so DescribeDBInstances returns
     * only Neptune instances; the two filter entries stay in the map afterwards. Both URIs are /,
     * because the action is a query parameter.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        queryParameters.put("Filters.Filter.1.Name", "engine");
        queryParameters.put("Filters.Filter.1.Values.Value.1", "neptune");
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    /**
     * Puts the first argument, the instance identifier, into the shared queryParameters; a later
     * call overwrites the same key, and filter entries from an earlier list call are still
     * present. argument must hold at least one non-null element.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] argument) {
        queryParameters.put("DBInstanceIdentifier", argument[0].toString());
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    /**
     * Builds the per-instance event table from a separate DescribeEvents query. The TreeMap keeps
     * parameters sorted by key; the LinkedHashMap fixes the column order EventDate,
     * EventCategories, EventMessage for both the value config and the headers taken from its
     * keySet.
     */
    private AmazonTabularAPIConstants getEventDetails() {
        SortedMap<String, String> eventQueryParameters = new TreeMap<String, String>();
        eventQueryParameters.put("Action", "DescribeEvents");
        eventQueryParameters.put("Version", "2014-10-31");
        // db-instance restricts events to instances, where the cluster class asks for db-cluster.
        eventQueryParameters.put("SourceType", "db-instance");
        eventQueryParameters.put("SourceIdentifier", "#AmazonNeptuneInstanceIdentifier");
        // MaxRecords comes from the global setting am.aws.neptune.instance.events.max, read
        // through DBUtil with 50 as the default; the cluster class reads a separate key.
        eventQueryParameters.put("MaxRecords", DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.neptune.instance.events.max","50"));
        // StartTime and SourceIdentifier hold placeholder tokens rather than literal values.
        eventQueryParameters.put("StartTime", "%SetEventsCustomStartTime%");
        Map<String, String[]> eventValues = new LinkedHashMap<String, String[]>();
        eventValues.put("EventDate", new String[]{"Date", "convertZuluToLocalDate"});
        eventValues.put("EventCategories", new String[]{"//EventCategory", "getEventCategories"});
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
        eventsData.setAllowDuplicateMOs(true);
        // EventDate is the primary column of each event row.
        eventsData.setPrimaryColumn("EventDate");
        return eventsData;
    }
}
