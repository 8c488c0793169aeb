/*
 * Configures region-based monitoring of EC2 Elastic IP addresses from the XML DescribeAddresses
 * query API. The constructor sets the inherited settings, three count metrics and one address
 * table. getAPIRequestObjectForGetAPI builds the GET request that feeds them. hasResourcesInRegion
 * reuses that request to check whether a region has any addresses, and records access-denied
 * services in the caller's set.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AWSElasticIPConstants extends AmazonAPIConstants {

    public AWSElasticIPConstants() {
        serviceName = "ec2";
        useGlobalRegion = false;
        getAPIURI = "/";
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AWSElasticIPName"};
        isRegionBasedMonitor = true;
        regionMonitorDisplayNamePrefix = FormatUtil.getString("am.aws.elastic.ip.fullname");
        responseType = "text/xml";
        stateMetricValues = new String[]{"", ""};

        // XPath counts over the address items: with three items, two of which have an
        // associationId, Total is 3, Attached 2 and Unattached 1, so Attached plus Unattached
        // always equals Total.
        configurationMetrics.put("TotalElasticIPs", new String[]{"count(DescribeAddressesResponse/addressesSet/item)", ""});
        configurationMetrics.put("AttachedElasticIPs", new String[]{"count(DescribeAddressesResponse/addressesSet/item[associationId])", ""});
        configurationMetrics.put("UnattachedElasticIPs", new String[]{"count(DescribeAddressesResponse/addressesSet/item[not(associationId)])", ""});

        // The naming fields point at DescribeRegionsResponse paths, while the REGION argument is
        // filled through the REGION type.
        monitorCONFHeaders.put("Resource Name", new Object[]{"/DescribeRegionsResponse/regionInfo/regionName", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"/DescribeRegionsResponse/regionInfo/regionName", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AWSElasticIPName", new Object[]{"/DescribeRegionsResponse/regionInfo/regionName", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        tabularMetrics.put("ElasticIPAddressDetails", getElasticIpAddressDetails());
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        return true;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] obj) {
        // Writes into the inherited queryParameters map, so every call leaves Action and Version
        // set on that shared map, and repeated calls overwrite the same two keys.
        queryParameters.put("Action", "DescribeAddresses");
        queryParameters.put("Version", "2016-11-15");
        // No headers are passed, and the request goes to getGetApiUri, which the constructor sets
        // to /.
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    /**
     * Builds the address table: each addressesSet item element becomes one row keyed by PublicIP,
     * and each column reads the named child element of that item.
     */
    private static AmazonTabularAPIConstants getElasticIpAddressDetails() {
        Map<String, String[]> elasticIpAddressValues = new LinkedHashMap<>();
        elasticIpAddressValues.put("PublicIP", new String[]{"publicIp", ""});
        elasticIpAddressValues.put("AllocationID", new String[]{"allocationId", ""});
        elasticIpAddressValues.put("Domain", new String[]{"domain", ""});
        elasticIpAddressValues.put("InstanceID", new String[]{"instanceId", ""});
        elasticIpAddressValues.put("AssociationID", new String[]{"associationId", ""});
        // Reads associationId just as AssociationID does, but it is the only column with a
        // non-empty second entry, isElasticIPAttached.
        elasticIpAddressValues.put("ElasticIPAttachmentStatus", new String[]{"associationId", "isElasticIPAttached"});
        elasticIpAddressValues.put("NetworkInterfaceID", new String[]{"networkInterfaceId", ""});
        elasticIpAddressValues.put("PrivateIP", new String[]{"privateIpAddress", ""});
        elasticIpAddressValues.put("PublicIPv4Pool", new String[]{"publicIpv4Pool", ""});
        elasticIpAddressValues.put("NetworkBorderGroup", new String[]{"networkBorderGroup", ""});

        AmazonTabularAPIConstants elasticIpAddresses = new AmazonTabularAPIConstants();
        elasticIpAddresses.setSource(AmazonCustomTypes.GET_API);
        elasticIpAddresses.setSourceParsingType(AmazonCustomTypes.NODE_SET);
        elasticIpAddresses.setSourceNodeName("DescribeAddressesResponse/addressesSet/item");

        elasticIpAddresses.setTableValuesConfig(elasticIpAddressValues);
        // keySet is a view of the LinkedHashMap, so the headers keep the insertion order of the
        // columns.
        elasticIpAddresses.setTableHeaders(elasticIpAddressValues.keySet());
        elasticIpAddresses.setPrimaryColumn("PublicIP");
        return elasticIpAddresses;
    }

    @Override
    public boolean hasResourcesInRegion(String region, String service, Properties props, Set<String> accessDeniedServices) {
        // resourceid only feeds the debug log.
        String resourceId = props.getProperty("resourceid");
        try {
            // Reuses the same DescribeAddresses request that the monitor collects its data with,
            // sent to this region.
            Properties apiResponse = AWSUtil.getResponseForAPI(getAPIRequestObjectForGetAPI(new String[]{region}), region, props);
            // Without a response body the region counts as empty, and an AccessDenied code also
            // adds the service to the caller's set.
            if (!apiResponse.containsKey("response")) {
                if ("AccessDenied".equals(apiResponse.get("Code"))) {
                    accessDeniedServices.add(service);
                }
                return false;
            }

            String responseXML = apiResponse.getProperty("response");

            Document xmlDoc = APIRequests.getResponseAsXML(responseXML);
            // getElementsByTagName matches at any depth, so the first addressesSet found is used
            // and any item inside it, nested or not, counts.
            NodeList addressSets = xmlDoc.getElementsByTagName("addressesSet");
            if (addressSets != null && addressSets.getLength() > 0) {
                Element addressSetsElement = (Element) addressSets.item(0);
                NodeList itemNodes = addressSetsElement.getElementsByTagName("item");
                return itemNodes != null && itemNodes.getLength() > 0;
            }
            return false;
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("AWSElasticIPConstants::hasElasticIPsInRegion()::ResID:" + resourceId + "::" + "Error checking region for Elastic IPs. Region=" + region + ";Error - " + e.getMessage());
        }
        return false;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        return null;
    }
}
