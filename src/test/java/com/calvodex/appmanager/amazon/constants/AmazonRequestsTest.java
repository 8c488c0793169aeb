package com.calvodex.appmanager.amazon.constants;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;
import com.calvodex.appmanager.amazon.util.AmazonResourcesConstants;
import com.calvodex.appmanager.amazon.util.AmazonDiscoveryUtil;
import com.calvodex.appmanager.amazon.util.ErrorBuilder;
import com.calvodex.eum.DiscoveryFilters.framework.DiscoveryFilters;

class AmazonRequestsTest
{
    @Test
    void fileShareDiscoveryAsksForTheNextPage()
    {
        AmazonStorageGatewayFileSharesConstants constants = new AmazonStorageGatewayFileSharesConstants();
        APIRequests list = constants.getAPIRequestObjectForListAPI();
        JSONObject firstPage = new JSONObject("{\"FileShareInfoList\":[{\"FileShareARN\":\"arn:share-1\"}],\"NextMarker\":\"page-2\"}");
        assertTrue(AmazonDiscoveryUtil.hasNextPageInJSONResponse(constants, firstPage, list));
        assertEquals("page-2", ((JSONObject) list.getPayload()).getString("Marker"));
    }

    @Test
    void cachedVolumeIsDescribedByTheCachedCall() throws Exception
    {
        APIRequests get = new AmazonStorageGatewayVolumesConstants().getAPIRequestObjectForGetAPI(new Object[] {"arn:vol-1", "CACHED iSCSI"});
        Field headers = APIRequests.class.getDeclaredField("requestHeaders");
        headers.setAccessible(true);
        assertEquals("StorageGateway_20130630.DescribeCachediSCSIVolumes", ((Map<?, ?>) headers.get(get)).get("x-amz-target"));
    }

    @Test
    void hsmClusterRequestIsFilteredToTheMonitoredCluster()
    {
        APIRequests get = new AmazonCloudHSMConstants().getAPIRequestObjectForGetAPI(new Object[] {"cluster-1"});
        assertEquals("[\"cluster-1\"]", ((JSONObject) get.getPayload()).getJSONObject("Filters").getJSONArray("clusterIds").toString());
    }

    @Test
    void redshiftDiscoveryAsksForTheNextPage() throws Exception
    {
        AmazonRedshiftConstants constants = new AmazonRedshiftConstants();
        APIRequests list = constants.getAPIRequestObjectForListAPI();
        String firstPage = "<DescribeClustersResponse><DescribeClustersResult><Marker>page-2</Marker><Clusters><Cluster>"
            + "<ClusterIdentifier>cluster-1</ClusterIdentifier></Cluster></Clusters></DescribeClustersResult></DescribeClustersResponse>";
        assertTrue(AmazonDiscoveryUtil.hasNextPageInXMLResponse(constants, APIRequests.getResponseAsXML(firstPage), list));
        assertEquals("page-2", list.getQueryParameters().get("Marker"));
    }

    @Test
    void transitGatewayListAfterAGetListsEveryGateway()
    {
        AmazonTransitGatewayConstants constants = new AmazonTransitGatewayConstants();
        constants.getAPIRequestObjectForGetAPI(new Object[] {"tgw-1"});
        assertFalse(constants.getAPIRequestObjectForListAPI().getQueryParameters().containsKey("TransitGatewayIds.1"));
    }

    @Test
    void ecsServiceWithAnArnWithoutClusterIsDescribed()
    {
        Properties props = new Properties();
        props.setProperty("ClusterName", "prod");
        APIRequests describe = new ElasticContainerServiceConstants().describeService(new Object[] {new JSONArray().put("arn:aws:ecs:us-east-1:123456789012:service/web"), props});
        assertEquals("[\"web\"]", ((JSONObject) describe.getPayload()).getJSONArray("services").toString());
    }

    @Test
    void customErrorReachesTheErrorText()
    {
        ErrorBuilder errors = new ErrorBuilder("AWSBackup", 1);
        errors.addError(ErrorBuilder.CUSTOM_ERROR, null, "Invalid value for Backup Jobs");
        assertTrue(errors.getErrorString().contains("Invalid value for Backup Jobs"));
    }

    @Test
    void keyWithoutCustomKeyStoreDescribesNoStore()
    {
        AmazonScalarAPIConstants describeStores = new AmazonKeyManagementServiceConstants().getAdditionalScalarAPIs().get(1);
        assertTrue(describeStores.getSkipAPIPredicate().test(new Object[] {new Properties(), Map.of("CustomKeyStoreId", "N.D")}));
    }

    @Test
    void fleetWithoutStackDescribesNoStack()
    {
        AmazonScalarAPIConstants describeStacks = new AmazonWorkSpacesApplicationConstants().getAdditionalScalarAPIs().get(2);
        assertTrue(describeStacks.getSkipAPIPredicate().test(new Object[] {new Properties(), Map.of("AssociatedStackName", "N.D")}));
    }

    @Test
    void beanstalkNameFilterIsApplied()
    {
        String regex = "ElasticBeanstalk_Name=prod-.*";
        DiscoveryFilters filters = new DiscoveryFilters(regex, AmazonResourcesConstants.discoveryAttributes);
        assertEquals("passed", filters.isValidRegexPattern().getProperty("Status"));
        assertFalse(AWSUtil.checkMonitorNameWithRegex(regex, "test-env", "ElasticBeanstalk", filters));
    }
}
