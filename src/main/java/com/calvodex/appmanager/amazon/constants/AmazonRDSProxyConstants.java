/*
 * Describes how RDS proxies are discovered and polled through an XML query API, where list and get
 * both send DescribeDBProxies to path / and differ only in their query parameters. The list
 * response is split into one node per DBProxies member. The headers turn each node into a monitor
 * keyed by the proxy ARN and named by the proxy name. The Marker element is registered for
 * pagination. Get requests add the proxy name to the shared queryParameters map, so what a request
 * carries depends on the calls made earlier on the same instance.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.Properties;

public class AmazonRDSProxyConstants extends AmazonAPIConstants
{

    public AmazonRDSProxyConstants()
    {
        super();
        this.serviceName = "rds";
        useGlobalRegion = false;
        // Action and Version go into the shared query map from which both the list and the get
        // requests are built.
        this.queryParameters.put("Action", "DescribeDBProxies");
        this.queryParameters.put("Version", "2014-10-31");
        getAPIURI = "/";
        listAPIURI = "/";
        // The second element matches the @Argument-AmazonRDSProxyName header, so the get call
        // looks a proxy up by its name, not its ARN.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonRDSProxyName"};
        listAPIParsingType = AmazonCustomTypes.NODE_SET;
        xmlNodeName = "//DescribeDBProxiesResponse/DescribeDBProxiesResult/DBProxies/member";
        responseType = "text/xml";
        // Names Status as the state metric with Available as its expected value; Status is given
        // the changeFirstLetterToUpperCase helper below.
        stateMetricValues = new String[]{"Status", "Available"};
        // The leading // matches an element at any depth below the node the path is evaluated on.
        configurationMetrics.put("Status", new String[]{"//Status", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("ProxyEndpoint", new String[]{"//Endpoint", ""});
        configurationMetrics.put("EngineFamily", new String[]{"//EngineFamily", ""});
        configurationMetrics.put("CreatedTime", new String[]{"//CreatedDate", "convertZuluToLocalDate"});
        configurationMetrics.put("VpcId", new String[]{"//VpcId", ""});
        configurationMetrics.put("EndpointNetworkType", new String[]{"//EndpointNetworkType", ""});
        configurationMetrics.put("TargetConnectionNetworkType", new String[]{"//TargetConnectionNetworkType", ""});
        configurationMetrics.put("IdleClientTimeout", new String[]{"//IdleClientTimeout", ""});
        configurationMetrics.put("RequireTLS", new String[]{"//RequireTLS", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("DefaultAuthScheme", new String[]{"//DefaultAuthScheme", ""});
        configurationMetrics.put("DebugLogging", new String[]{"//DebugLogging", "setEnabledDisabledForBoolean"});
        monitorCONFHeaders.put("Resource Name", new Object[]{"//DBProxyArn", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"//DBProxyName", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonRDSProxyARN", new Object[]{"//DBProxyArn", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonRDSProxyName", new Object[]{"//DBProxyName", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        paginationDetails.put("Marker", "//DescribeDBProxiesResponse/DescribeDBProxiesResult/Marker");
    }

    public APIRequests getAPIRequestObjectForListAPI()
    {
        APIRequests apiRequestsList = new APIRequests(getServiceName(),"GET",this.getListApiUri(), null, queryParameters, this.getListApiUri());
        apiRequestsList.setResponseType(this.getResponseType());
        return apiRequestsList;
    }
    public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParams)
    {
        // A null apiParams[0] throws NullPointerException and an empty array throws
        // ArrayIndexOutOfBoundsException; the name stays in the shared map after the call until
        // the next get call overwrites the same key.
        queryParameters.put("DBProxyName",apiParams[0].toString());
        APIRequests apiRequestsGet = new APIRequests(getServiceName(),"GET",getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequestsGet.setResponseType(this.getResponseType());
        return apiRequestsGet;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType){
        // Every account type is accepted.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties monitorInfo){
        // No default region is given; null is returned for any monitorInfo.
        return null;
    }
}
