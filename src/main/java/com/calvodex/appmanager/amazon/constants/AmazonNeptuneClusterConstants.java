/*
 * Describes to a generic AWS collector how to discover and poll Neptune database clusters through
 * the RDS query API. The constructor fills inherited fields: the shared queryParameters map with
 * the DescribeDBClusters action, XPath mappings from response fields to configuration metrics, the
 * columns used to list discovered clusters, the pagination marker path, an event table, and a
 * filter that keeps only nodes whose Engine is neptune. The two request builders add entries to
 * that same queryParameters map before creating an APIRequests, so whatever they put stays in the
 * map for later requests built from this object.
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

public class AmazonNeptuneClusterConstants extends AmazonAPIConstants {

    public AmazonNeptuneClusterConstants() {
        serviceName = "rds";
        useGlobalRegion = false;

        queryParameters.put("Action", "DescribeDBClusters");
        queryParameters.put("Version", "2014-10-31");

        getAPIURI = "/";
        listAPIURI = "/";

        // The second element is the argument name; the same name reappears as the @Argument-
        // column in monitorCONFHeaders and as the #-prefixed SourceIdentifier in the event query,
        // which ties the discovered cluster identifier to the per-cluster requests.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonNeptuneClusterIdentifier"};
        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // Each DBCluster element in a DescribeDBClusters response is one node of the node set, so
        // a page listing three clusters yields three nodes.
        xmlNodeName = "/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster";
        responseType= "text/xml";
        //Status Metric
        stateMetricValues = new String[]{"ClusterStatus", "Available"};

        //Configuration Metric Tab
        configurationMetrics.put("ClusterStatus", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/Status", "changeFirstLetterToUpperCase"});
        // Each entry maps a metric key to a pair: an absolute XPath into the DescribeDBClusters
        // response and the name of a value conversion, with an empty string where none is named.
        // Every boolean field in this map names setEnabledDisabledForBoolean, and the status entry
        // names changeFirstLetterToUpperCase, matching the capitalised Available in
        // stateMetricValues.
        configurationMetrics.put("DeletionProtection", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/DeletionProtection", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("StorageEncrypted", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/StorageEncrypted", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("MultiAZDeployment", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/MultiAZ", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("IAMAuthenticationEnabled", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/IAMDatabaseAuthenticationEnabled", "setEnabledDisabledForBoolean"});
        // Endpoints are single text values, so no conversion is named for them.
        configurationMetrics.put("ClusterEndpoint", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/Endpoint", ""});
        configurationMetrics.put("ReaderEndPoint", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/ReaderEndpoint", ""});
        configurationMetrics.put("DBEngineName", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/Engine", ""});
        configurationMetrics.put("EngineVersion", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/EngineVersion", ""});
        configurationMetrics.put("MasterUserName", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/MasterUsername", ""});
        // This path matches one element per zone, which is why listToCommaSeparatedString is
        // named; a cluster spread over three zones gives three matched nodes.
        configurationMetrics.put("AvailabilityZone", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/AvailabilityZones/AvailabilityZone", "listToCommaSeparatedString"});
        configurationMetrics.put("DBSubnetGroup", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/DBSubnetGroup", ""});
        configurationMetrics.put("PreferredBackupWindow", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/PreferredBackupWindow", ""});
        configurationMetrics.put("PreferredMaintenanceWindow", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/PreferredMaintenanceWindow", ""});
        configurationMetrics.put("KMSKeyId", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/KmsKeyId", ""});
        // Timestamps in the response name convertZuluToLocalDate, as do the two restorable times
        // further down.
        configurationMetrics.put("ClusterCreatedTime", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/ClusterCreateTime", "convertZuluToLocalDate"});
        configurationMetrics.put("ClusterParameterGroup", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/DBClusterParameterGroup", ""});
        configurationMetrics.put("ClusterResourceId", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/DbClusterResourceId", ""});
        configurationMetrics.put("HostedZoneId", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/HostedZoneId", ""});
        configurationMetrics.put("EarliestRestorableTime", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/EarliestRestorableTime", "convertZuluToLocalDate"});
        configurationMetrics.put("LatestRestorableTime", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/LatestRestorableTime", "convertZuluToLocalDate"});
        // The path descends through the membership wrapper to the id element, so each security
        // group contributes one matched node; AssociatedRoles below works the same way with
        // RoleArn.
        configurationMetrics.put("VPCSecurityGroups", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/VpcSecurityGroups/VpcSecurityGroupMembership/VpcSecurityGroupId", "listToCommaSeparatedString"});
        configurationMetrics.put("AssociatedRoles", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/AssociatedRoles/DBClusterRole/RoleArn", "listToCommaSeparatedString"});
        configurationMetrics.put("ClusterARN", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/DBClusterArn", ""});
        configurationMetrics.put("BackupRetentionPeriod", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/BackupRetentionPeriod", ""});
        configurationMetrics.put("AllocatedStorage", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/AllocatedStorage", ""});
        configurationMetrics.put("Port", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/Port", ""});
        // Unlike the other entries this is an XPath count() expression, so it yields a number
        // rather than a node value: a cluster with three DBClusterMember elements gives 3.
        configurationMetrics.put("InstanceCount", new String[]{"count(/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/DBClusterMembers/DBClusterMember)", ""});
        //monitorList
        monitorCONFHeaders.put("Resource Name", new Object[]{"DBClusterIdentifier", AmazonCustomTypes.XML_PATH});
        // Each header maps to a source and its type; Resource Name, Display Name and the
        // identifier argument all read DBClusterIdentifier from the node.
        monitorCONFHeaders.put("Display Name", new Object[]{"DBClusterIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonNeptuneClusterIdentifier", new Object[]{"DBClusterIdentifier", AmazonCustomTypes.XML_PATH});
        // The REGION argument takes its value from the REGION type instead of an XML path.
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Marker is read at the result level of the list response, outside the DBCluster elements,
        // and is used to page through results.
        paginationDetails.put("Marker", "/DescribeDBClustersResponse/DescribeDBClustersResult/Marker");
        // The event table is built once here by getEventDetails and stored under EventDetails.
        tabularMetrics.put("EventDetails", getEventDetails());

        // Function to check whether the service is applicable for each node
        biFunction = (response, props) -> {
            // Runs for each node of the list response; only an Engine exactly equal to neptune
            // maps the node to AmazonNeptuneCluster, and any other or missing engine gives null,
            // so aurora-postgresql yields null. isNotBlank keeps equals from being called on a
            // null value.
            String engine = AWSUtil.getValueForXMLPath(response,"Engine");
            if(StringUtils.isNotBlank(engine) && engine.equals("neptune")){
                return "AmazonNeptuneCluster";
            }
            return null;
        };
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type is accepted; the parameter is not read.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties jarProperties) {
        // Returns null whatever the properties hold, so this class supplies no default region.
        return null;
    }

    /**
     * Adds a neptune engine filter to the shared queryParameters so the DescribeDBClusters list
     * call returns only Neptune clusters; the two filter entries stay in the map after the call.
     * Both URIs are /, because the action travels as a query parameter.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        queryParameters.put("Filters.Filter.1.Name", "engine");
        queryParameters.put("Filters.Filter.1.Values.Value.1", "neptune");
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    /**
     * Puts the first argument, the cluster identifier, into the shared queryParameters; a second
     * call overwrites the same key, and filter entries from an earlier list call are still
     * present. argument must hold at least one non-null element.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] argument) {
        queryParameters.put("DBClusterIdentifier", argument[0].toString());
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    /**
     * Builds the per-cluster event table from a separate DescribeEvents query. The TreeMap keeps
     * parameters sorted by key, and the LinkedHashMap keeps the column order EventDate,
     * EventCategories, EventMessage for both the value config and the headers taken from its
     * keySet.
     */
    private AmazonTabularAPIConstants getEventDetails() {
        SortedMap<String, String> eventQueryParameters = new TreeMap<String, String>();
        eventQueryParameters.put("Action", "DescribeEvents");
        eventQueryParameters.put("Version", "2014-10-31");
        eventQueryParameters.put("SourceType", "db-cluster");
        eventQueryParameters.put("SourceIdentifier", "#AmazonNeptuneClusterIdentifier");
        // MaxRecords comes from the global setting am.aws.neptune.cluster.events.max, read through
        // DBUtil with 50 as the default.
        eventQueryParameters.put("MaxRecords", DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.neptune.cluster.events.max","50"));
        // StartTime and SourceIdentifier hold placeholder tokens rather than literal values; the #
        // token uses the same argument name as getAPIParams.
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
