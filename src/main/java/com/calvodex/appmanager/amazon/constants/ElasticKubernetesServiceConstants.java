/*
 * Configures how eks clusters are monitored, held as data in fields of a shared base class. The
 * constructor fills the inherited fields and maps with URI templates, JSON paths, monitor-creation
 * headers and two table definitions, and the request methods turn these into APIRequests objects.
 * Clusters are found through the list URI, and each one is then fetched through the get URI with
 * its name filled in. Both table definitions read the cluster name back from the __ClusterName
 * configuration value to list node groups and Fargate profiles, then send one describe request for
 * each listed name.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class ElasticKubernetesServiceConstants extends AmazonAPIConstants {

    public ElasticKubernetesServiceConstants() {
        serviceName = "eks";
        useGlobalRegion = false;
        responseType = "application/json";
        getAPIURI = "/clusters/{0}";
        listAPIURI = "/clusters";
        // The values that feed {0} of getAPIURI: the monitor's primary argument, then
        // EKSClusterName.
        getAPIParams = new Object[] {AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "EKSClusterName"};
        listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_LIST;
        xmlNodeName = "$.clusters[*]";
        // A pair of metric name and expected value; "Status" is read from $.cluster.status below.
        stateMetricValues = new String[] {"Status", "ACTIVE"};

        // Each entry pairs a JSON path into the get response with a second slot; here it is empty,
        // and elsewhere it names a conversion method such as convertJsTimestampToDate.
        configurationMetrics.put("Status", new String[]{"$.cluster.status", ""});
        configurationMetrics.put("ClusterEndpoint", new String[]{"$.cluster.endpoint", ""});
        configurationMetrics.put("ClusterARN", new String[]{"$.cluster.arn", ""});
        // Both table definitions name this key in setListAPIReplaceValues, so renaming it breaks
        // their {0} substitution.
        configurationMetrics.put("__ClusterName", new String[]{"$.cluster.name", ""});

        // Only this header has a third element, the method name getEKSResourceName, after its path
        // and type.
        monitorCONFHeaders.put("Resource Name", new Object[] { "$.value", AmazonCustomTypes.JSON_PATH, "getEKSResourceName" });
        monitorCONFHeaders.put("Display Name", new Object[] { "$.value", AmazonCustomTypes.JSON_PATH });
        monitorCONFHeaders.put("@Argument-EKSClusterName", new Object[] { "$.value", AmazonCustomTypes.JSON_PATH });
        monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION });
        monitorCONFHeaders.put("@Argument-timeout", new Object[] { "30", AmazonCustomTypes.CONSTANT });
        monitorCONFHeaders.put("@Argument-allowEdit", new Object[] { "true", AmazonCustomTypes.CONSTANT });

        // The nextToken page parameter is taken from $.nextToken in each list response.
        paginationDetails.put("nextToken", "$.nextToken");

        tabularMetrics.put("Node Group Details", getNodeGroupsData());
        tabularMetrics.put("Fargate Profile Details", getFargateProfiles());

        monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonEKSUtil";
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    public APIRequests getAPIRequestObjectForListAPI() {
        // The list URI is passed both as the request path and as the last argument, together with
        // the inherited headers and query parameters.
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), requestHeaders, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        String uriTemplate = getAPIURI;
        // The formatted path is written into the shared getAPIURI field so that getGetApiUri()
        // returns it; for object {"prod"} the request path becomes "/clusters/prod". MessageFormat
        // treats single quotes as quoting, so a name containing one is not copied verbatim.
        getAPIURI = MessageFormat.format(uriTemplate, object);

        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), requestHeaders, queryParameters, getGetApiUri());
        // Puts the template back so the next call formats "/clusters/{0}" again rather than an
        // already filled path.
        getAPIURI = uriTemplate;
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public AmazonTabularAPIConstants getNodeGroupsData() {
        // LinkedHashMap keeps insertion order, so the keySet passed to setTableHeaders lists the
        // columns in the order they are put here.
        Map<String, String[]> nodeGroupHeaderValues = new LinkedHashMap<>();
        nodeGroupHeaderValues.put("NodeGroupName", new String[] {"$.nodegroup.nodegroupName", ""});
        nodeGroupHeaderValues.put("NGCreatedAt", new String[] {"$.nodegroup.createdAt", "convertJsTimestampToDate"});
        nodeGroupHeaderValues.put("NGStatus", new String[] {"$.nodegroup.status", ""});
        nodeGroupHeaderValues.put("NGKubernetesVersion", new String[] {"$.nodegroup.version", ""});
        nodeGroupHeaderValues.put("NGReleaseVersion", new String[] {"$.nodegroup.releaseVersion", ""});
        nodeGroupHeaderValues.put("NGInstanceTypes", new String[] {"$.nodegroup.instanceTypes", "getJSONArrayElements"});
        nodeGroupHeaderValues.put("NGMinSize", new String[] {"$.nodegroup.scalingConfig.minSize", ""});
        nodeGroupHeaderValues.put("NGMaxSize", new String[] {"$.nodegroup.scalingConfig.maxSize", ""});
        nodeGroupHeaderValues.put("NGDesiredSize", new String[] {"$.nodegroup.scalingConfig.desiredSize", ""});

        AmazonTabularAPIConstants nodeGroupsData = new AmazonTabularAPIConstants();
        nodeGroupsData.setSource(AmazonCustomTypes.LIST_API);
        nodeGroupsData.setListAPIResponseType("application/json");
        nodeGroupsData.setListAPIServiceName("eks");
        // {0} is filled from the __ClusterName value; cluster "prod" gives
        // "/clusters/prod/node-groups".
        nodeGroupsData.setListAPIURI("/clusters/{0}/node-groups");
        nodeGroupsData.setListAPIReplaceValues("__ClusterName");
        // Each name under $.nodegroups[*] leads to a call to describeNodeGroup, the method named
        // by setDescribeAPIMethodName below.
        nodeGroupsData.setSourceParsingType(AmazonCustomTypes.DESCRIBE_EACH_RESOURCE_FROM_LIST_JSON);
        nodeGroupsData.setSourceNodeName("$.nodegroups[*]");
        nodeGroupsData.setPrimaryColumn("NodeGroupName");
        nodeGroupsData.setTableValuesConfig(nodeGroupHeaderValues);
        nodeGroupsData.setTableHeaders(nodeGroupHeaderValues.keySet());
        nodeGroupsData.setDescribeAPIMethodName("describeNodeGroup");

        return nodeGroupsData;
    }

    public APIRequests describeNodeGroup(Object[] objects) {
        // objects[0] must be a String and objects[1] a Properties; other types throw
        // ClassCastException, and an array shorter than two throws ArrayIndexOutOfBoundsException.
        String nodeGroupName = (String) objects[0];
        java.util.Properties monitorProps = (java.util.Properties) objects[1];
        // The cluster comes from the EKSClusterName property, not from __ClusterName; with "ng1"
        // and "prod" the path is "/clusters/prod/node-groups/ng1", and a missing property puts
        // "null" into the path.
        String apiURL = "/clusters/" + monitorProps.getProperty("EKSClusterName") + "/node-groups/" + nodeGroupName;
        // Unlike the list request, this passes null headers and query parameters and sets no
        // response type.
        return new APIRequests(getServiceName(), "GET", apiURL, null, null, apiURL);
    }

    public AmazonTabularAPIConstants getFargateProfiles() {
        Map<String, String[]> fargateProfileHeaderValues = new LinkedHashMap<>();
        fargateProfileHeaderValues.put("FargateProfileName", new String[] {"$.fargateProfile.fargateProfileName", ""});
        fargateProfileHeaderValues.put("FPCreatedAt", new String[] {"$.fargateProfile.createdAt", "convertJsTimestampToDate"});
        fargateProfileHeaderValues.put("FPStatus", new String[] {"$.fargateProfile.status", ""});
        fargateProfileHeaderValues.put("FPSubnets", new String[] {"$.fargateProfile.subnets", "getJSONArrayElements"});

        AmazonTabularAPIConstants fargateProfiles = new AmazonTabularAPIConstants();
        fargateProfiles.setSource(AmazonCustomTypes.LIST_API);
        fargateProfiles.setListAPIResponseType("application/json");
        fargateProfiles.setListAPIServiceName("eks");
        fargateProfiles.setListAPIURI("/clusters/{0}/fargate-profiles");
        fargateProfiles.setListAPIReplaceValues("__ClusterName");
        fargateProfiles.setSourceParsingType(AmazonCustomTypes.DESCRIBE_EACH_RESOURCE_FROM_LIST_JSON);
        // Profile names are read from $.fargateProfileNames[*], a different array key from the
        // node-group table.
        fargateProfiles.setSourceNodeName("$.fargateProfileNames[*]");
        fargateProfiles.setPrimaryColumn("FargateProfileName");
        fargateProfiles.setTableValuesConfig(fargateProfileHeaderValues);
        fargateProfiles.setTableHeaders(fargateProfileHeaderValues.keySet());
        fargateProfiles.setDescribeAPIMethodName("describeFargateProfile");

        return fargateProfiles;
    }

    public APIRequests describeFargateProfile(Object[] objects) {
        String fargateProfileName = (String) objects[0];
        java.util.Properties monitorProps = (java.util.Properties) objects[1];
        // Built like describeNodeGroup; "fp1" in cluster "prod" gives
        // "/clusters/prod/fargate-profiles/fp1".
        String apiURL = "/clusters/" + monitorProps.getProperty("EKSClusterName") + "/fargate-profiles/" + fargateProfileName;
        return new APIRequests(getServiceName(), "GET", apiURL, null, null, apiURL);
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }
}
