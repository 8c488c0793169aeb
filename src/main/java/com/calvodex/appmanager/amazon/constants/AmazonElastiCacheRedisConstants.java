/*
 * Describes how ElastiCache clusters are listed, fetched and read through the XML
 * DescribeCacheClusters query API. The constructor fills the inherited maps: query parameters,
 * metric XPaths paired with converter names, monitor header sources and the pagination marker. A
 * filter function keeps only clusters whose engine is Redis. The list and get requests share one
 * query map: the get request adds CacheClusterId and the list request removes it before use.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class AmazonElastiCacheRedisConstants extends AmazonAPIConstants {

    public AmazonElastiCacheRedisConstants()
    {
        serviceName = "elasticache";
        useGlobalRegion = false;

        // Action and Version go into every request built from this map. Without ShowCacheNodeInfo
        // the response leaves out CacheNodes, so the EndpointAddress and EndpointPort paths below
        // would find nothing.
        queryParameters.put("Action", "DescribeCacheClusters");
        queryParameters.put("Version", "2015-02-02");
        queryParameters.put("ShowCacheNodeInfo", "true");

        getAPIURI = "/";
        listAPIURI = "/";

        // The argument name here is the same one the "@Argument-AmazonElastiCacheRedisClusterId"
        // header below fills from CacheClusterId.
        getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonElastiCacheRedisClusterId"};

        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        // Each CacheCluster node under this path is parsed as one entry of the list result.
        xmlNodeName = "/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster";

        responseType = "text/xml";

        // Pairs the CacheState metric with "Available". CacheState uses the first-letter
        // upper-case converter, so a raw status of "available" becomes "Available" and can match
        // this value.
        stateMetricValues = new String[] {"CacheState", "Available"};

        // Each entry maps a metric name to {XPath into the describe response, converter name}. An
        // empty second element names no converter.
        configurationMetrics.put("CacheState", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/CacheClusterStatus", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("CacheName", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/CacheClusterId", ""});
        configurationMetrics.put("CacheEngineName", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/Engine", ""});
        configurationMetrics.put("CacheInstanceType", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/CacheNodeType", ""});
        configurationMetrics.put("CacheCreatedTime", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/CacheClusterCreateTime", "convertZuluToLocalDate"});
        configurationMetrics.put("EngineVersion", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/EngineVersion", ""});
        // A cluster with several cache nodes has several CacheNode elements, so this path and the
        // port path below can match more than one Endpoint.
        configurationMetrics.put("EndpointAddress", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/CacheNodes/CacheNode/Endpoint/Address", ""});
        configurationMetrics.put("EndpointPort", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/CacheNodes/CacheNode/Endpoint/Port", ""});
        configurationMetrics.put("AvailabilityZone", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/PreferredAvailabilityZone", ""});
        configurationMetrics.put("ReplicationGroupId", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/ReplicationGroupId", ""});
        configurationMetrics.put("PreferredMaintenanceWindow", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/PreferredMaintenanceWindow", ""});
        // One SecurityGroupId node exists per attached group, which is why this path is paired
        // with the list converter rather than an empty one.
        configurationMetrics.put("SecurityGroup", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/SecurityGroups/member/SecurityGroupId", "listToCommaSeparatedString"});
        configurationMetrics.put("ParameterGroup", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/CacheParameterGroup/CacheParameterGroupName", ""});
        configurationMetrics.put("SubnetGroup", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/CacheSubnetGroupName", ""});

        // These three fields come back as boolean text and share the enabled/disabled converter.
        configurationMetrics.put("TransitEncryptionEnabled", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/TransitEncryptionEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("AtRestEncryptionEnabled", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/AtRestEncryptionEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("AutoMinorVersionUpgrade", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/AutoMinorVersionUpgrade", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("SnapshotRetentionLimit", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/SnapshotRetentionLimit", ""});
        configurationMetrics.put("SnapshotWindow", new String[] {"/DescribeCacheClustersResponse/DescribeCacheClustersResult/CacheClusters/CacheCluster/SnapshotWindow", ""});

        // Each header maps to {element name, source type}. Resource Name, Display Name and the
        // cluster-id argument all read CacheClusterId, while REGION is taken from the region type
        // instead of the XML.
        monitorCONFHeaders.put("Resource Name", new Object[] {"CacheClusterId", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[] {"CacheClusterId", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonElastiCacheRedisClusterId", new Object[] {"CacheClusterId", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION", AmazonCustomTypes.REGION});

        // The key is the query parameter name for the next page, and the value is the XPath where
        // the response carries it.
        paginationDetails.put("Marker", "/DescribeCacheClustersResponse/DescribeCacheClustersResult/Marker");

        // DescribeCacheClusters returns clusters of every engine. For each cluster's XML, an
        // Engine of "redis" in any case, such as "Redis", yields "AmazonElastiCacheRedis". A blank
        // Engine or another engine, such as "memcached", yields null.
        biFunction = (xmlResponse, prop) ->
        {
            String clusterEngine = AWSUtil.getValueForXMLPath(xmlResponse, "Engine");
            if (StringUtils.isNotBlank(clusterEngine) && clusterEngine.equalsIgnoreCase("redis")) {
                return "AmazonElastiCacheRedis";
            }
            return null;
        };
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // A cluster id left by an earlier get request would narrow the list to that one cluster.
        queryParameters.remove("CacheClusterId");
        // The list URI is passed both as the request path and as the last constructor argument.
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        // This writes into the shared query map; the list request removes the id again before it
        // is built. A new call overwrites the previous id rather than adding a second one.
        queryParameters.put("CacheClusterId", object[0].toString());
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    /**
     * Every account type is accepted.
     */
    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    /**
     * No default region is supplied, whatever the properties hold.
     */
    @Override
    public String getDefaultRegion(Properties prop) {
        return null;
    }
}
