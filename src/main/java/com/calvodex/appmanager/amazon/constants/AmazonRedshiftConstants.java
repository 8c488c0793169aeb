/*
 * Describes how Redshift clusters are discovered and polled through an XML query API. List and get
 * both send DescribeClusters to path /, and the get request also adds a ClusterIdentifier query
 * parameter. Configuration metrics are absolute XPaths from the response root down to the Cluster
 * element. The headers use the ClusterIdentifier of each listed node as resource name, display
 * name and argument, and the Marker element is registered for pagination. A NodeDetails table,
 * built by getRedshiftNodeMetrics, takes its rows from a custom method, not from a response path,
 * and uses NodeID as its primary column.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class AmazonRedshiftConstants extends AmazonAPIConstants
{

    public AmazonRedshiftConstants()
    {
        super();
        serviceName = "redshift";
        useGlobalRegion = false;
        // Action and Version sit in the shared query map that both request builders use.
        queryParameters.put("Action", "DescribeClusters");
        queryParameters.put("Version", "2012-12-01");
        getAPIURI = "/";
        listAPIURI = "/";
        // The second element matches the @Argument-AmazonRedshiftID header below, which is filled
        // from ClusterIdentifier.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonRedshiftID"};
        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // Every configuration path below repeats this absolute prefix instead of using relative //
        // paths as the RDS proxy class does.
        xmlNodeName = "/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster";
        responseType = "text/xml";
        // ClusterStatus is given the changeFirstLetterToUpperCase helper below, which matches the
        // capitalised Available here.
        stateMetricValues = new String[ ]{"ClusterStatus", "Available"};
        configurationMetrics.put("VpcId", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/VpcId", ""});
        configurationMetrics.put("DatabaseName", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/DBName", ""});
        configurationMetrics.put("AllowVersionUpgrade", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/AllowVersionUpgrade", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("ClusterStatus", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/ClusterStatus", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("ClusterSubnetGroupName", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/ClusterSubnetGroupName", ""});
        configurationMetrics.put("ClusterAvailabilityStatus", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/ClusterAvailabilityStatus", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("ClusterVersion", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/ClusterVersion", ""});
        configurationMetrics.put("AvailabilityZone", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/AvailabilityZone", ""});
        // The metric name differs from its source: the next maintenance window start time is
        // turned into a day count by convertDateToAge.
        configurationMetrics.put("NextScheduleInDays", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/NextMaintenanceWindowStartTime", "convertDateToAge"});
        configurationMetrics.put("PubliclyAccessible", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/PubliclyAccessible", "setYesNoForBoolean"});
        configurationMetrics.put("NumberOfNodes", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/NumberOfNodes", ""});
        configurationMetrics.put("EndpointAddress", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/Endpoint/Address", ""});
        // This path and ParameterApplyStatus go through ClusterParameterGroup, so a cluster with
        // several parameter groups matches more than one node.
        configurationMetrics.put("ParameterGroupName", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/ClusterParameterGroups/ClusterParameterGroup/ParameterGroupName", ""});
        configurationMetrics.put("NodeType", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/NodeType", ""});
        configurationMetrics.put("ClusterCreationTime", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/ClusterCreateTime", "convertZuluToLocalDate"});
        configurationMetrics.put("EndpointPort", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/Endpoint/Port", ""});
        configurationMetrics.put("AutomatedSnapshotRetentionPeriod", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/AutomatedSnapshotRetentionPeriod", ""});
        configurationMetrics.put("Encryption", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/Encrypted", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("ParameterApplyStatus", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/ClusterParameterGroups/ClusterParameterGroup/ParameterApplyStatus", ""});
        // The source value is in megabytes and goes through convertMBtoGB.
        configurationMetrics.put("TotalStorageCapacity", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/TotalStorageCapacityInMegaBytes", "convertMBtoGB"});
        configurationMetrics.put("PreferredMaintenanceWindow", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/PreferredMaintenanceWindow", ""});
        configurationMetrics.put("MasterUsername", new String[ ]{"/DescribeClustersResponse/DescribeClustersResult/Clusters/Cluster/MasterUsername", ""});

        // ClusterIdentifier has no leading slash, so unlike the absolute metric paths above it is
        // a relative XPath.
        monitorCONFHeaders.put("Resource Name", new Object[]{"ClusterIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"ClusterIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonRedshiftID", new Object[]{"ClusterIdentifier", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The node table is built once per constructed object and stored under NodeDetails.
        tabularMetrics.put("NodeDetails",getRedshiftNodeMetrics());
        // Note that this Marker path sits directly under the Result element, like the RDS proxy
        // pagination path.
        paginationDetails.put("Marker", "/DescribeClustersResponse/DescribeClustersResult/Marker");
    }

    public APIRequests getAPIRequestObjectForListAPI()
    {
        APIRequests apiRequestsList = new APIRequests(getServiceName(), "GET", this.getListApiUri(), null, queryParameters, this.getListApiUri());
        apiRequestsList.setResponseType(this.getResponseType());
        return apiRequestsList;
    }
    public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParams)
    {
        // A null apiParams[0] throws NullPointerException and an empty array throws
        // ArrayIndexOutOfBoundsException; the identifier stays in the shared map after the call
        // until the next get call overwrites the same key.
        queryParameters.put("ClusterIdentifier", apiParams[0].toString());
        APIRequests apiRequestsGet = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequestsGet.setResponseType(this.getResponseType());
        return apiRequestsGet;
    }

    /**
     * Only NodeID has a value config in the map, {"MO", ""}; the other ten columns are added to
     * the header set alone.
     */
    public AmazonTabularAPIConstants getRedshiftNodeMetrics(){
        Map<String, String[]> clusterNodePerformanceValues = new LinkedHashMap<>();
        clusterNodePerformanceValues.put("NodeID", new String[]{"MO", ""});
        // Copying the keys into a LinkedHashSet keeps NodeID as the first header and the added
        // columns in insertion order, for 11 headers in all.
        Set<String> headerKeySet = new LinkedHashSet<>(clusterNodePerformanceValues.keySet());
        headerKeySet.add("NodeCPUUtilization");
        headerKeySet.add("NodePercentageDiskSpaceUsed");
        headerKeySet.add("NodeReadThroughput");
        headerKeySet.add("NodeWriteThroughput");
        headerKeySet.add("NodeNetworkTransmitThroughput");
        headerKeySet.add("NodeNetworkReceiveThroughput");
        headerKeySet.add("NodeReadIOPS");
        headerKeySet.add("NodeWriteIOPS");
        headerKeySet.add("NodeReadLatency");
        headerKeySet.add("NodeWriteLatency");
        AmazonTabularAPIConstants nodeMetricsData = new AmazonTabularAPIConstants( );
        // With the source set to CUSTOM, the table is paired with the method name on the next line
        // instead of an API path.
        nodeMetricsData.setSource(AmazonCustomTypes.CUSTOM);
        nodeMetricsData.setSourceCustomMethodName("getRedshiftClusterNodes");
        nodeMetricsData.setTableValuesConfig(clusterNodePerformanceValues);
        nodeMetricsData.setTableHeaders(headerKeySet);
        // NodeID is the first header, the primary column and the only key with a value config.
        nodeMetricsData.setPrimaryColumn("NodeID");
        // Enables the table's fetchCloudWatchData flag, set only here among the classes shown.
        nodeMetricsData.fetchCloudWatchData(true);
        return nodeMetricsData;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType){
        return true;
    }

    @Override
    public String getDefaultRegion(Properties monitorInfo){
        return null;
    }
}
