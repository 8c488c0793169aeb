/*
 * Describes how to monitor one OCI API Gateway by filling the inherited fields of
 * OracleCloudFWConstants in the constructor, in the same way as the deployment constants. It sets
 * the gateway host and paths, configuration attribute mappings, five data collection groups,
 * placeholder tags and monitor headers. A Deployments table is built from a second list call whose
 * URI placeholders are filled from two of this gateway's own configuration metrics, so the table
 * depends on those metric keys existing.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

public class OracleCloudAPIGatewayConstants extends OracleCloudFWConstants{
    
    /**
     * Every collection touched here is inherited and must already exist, because the constructor
     * only calls put and add on it.
     */
    public OracleCloudAPIGatewayConstants() {
        this.serviceHostPrefix = "apigateway.";
        this.serviceHostSuffix = ".oci.oraclecloud.com";
        // The {0} takes a compartment identifier. The same /20190501 prefix is reused by the
        // Deployments table URI further down.
        this.listAPIPath = "/20190501/gateways?compartmentId={0}";
        this.getAPIPath = "/20190501/gateways/{0}";
        this.stateMetricValues = new String[] { "LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE" };
        // This is a fixed-size list from Arrays.asList, so more terminal states need a new list.
        this.terminalStates = Arrays.asList("DELETED");
        
        // The first element is a JSONPath expression into the gateway JSON and the second is a
        // conversion name, empty where the value is used directly.
        configurationMetrics.put("LifecycleState", new String[] { "$.lifecycleState", "" });
        configurationMetrics.put("APIGatewayOCID", new String[] { "$.id", "" });
        configurationMetrics.put("CompartmentOCID", new String[] { "$.compartmentId", "" });
        configurationMetrics.put("Hostname", new String[] { "$.hostname", "" });
        configurationMetrics.put("EndpointType", new String[] { "$.endpointType", "" });
        configurationMetrics.put("LifecycleDetails", new String[] { "$.lifecycleDetails", "" });
        configurationMetrics.put("SubnetOCID", new String[] { "$.subnetId", "" });
        configurationMetrics.put("CertificateOCID", new String[] { "$.certificateId", "" });
        // networkSecurityGroupIds is an array, so joinList is applied to it.
        configurationMetrics.put("NetworkSecurityGroupOCIDs", new String[] { "$.networkSecurityGroupIds", "joinList"});
        configurationMetrics.put("IPMode", new String[] { "$.ipMode", "" });
        // The [*] wildcard collects the ipAddress field from every element of ipAddresses, so a
        // gateway with two addresses yields two values that joinList combines.
        configurationMetrics.put("IPAddresses", new String[] { "$.ipAddresses[*].ipAddress", "joinList"});
        configurationMetrics.put("ResponseCacheType", new String[] { "$.responseCacheDetails.type", ""});
        // Only the two timestamps use parseDate.
        configurationMetrics.put("TimeCreated", new String[] { "$.timeCreated", "parseDate"});
        configurationMetrics.put("TimeUpdated", new String[] { "$.timeUpdated", "parseDate"});
        
        // Group names and their metric group lists are registered in pairs. The numbered suffixes
        // run 1 to 5, 1 to 8, 1 to 11, 1 to 16 and 1 to 4 for method, status, backend, latency and
        // response cache.
        dcComponentGroupNames.add(DCC_METHOD_STATISTICS);
        dcComponentMetricGroups.put(DCC_METHOD_STATISTICS,
                Arrays.asList("OracleCloudAPIGatewayMethodStatistics1", "OracleCloudAPIGatewayMethodStatistics2", "OracleCloudAPIGatewayMethodStatistics3", "OracleCloudAPIGatewayMethodStatistics4", "OracleCloudAPIGatewayMethodStatistics5"));        
        
        dcComponentGroupNames.add(DCC_STATUS_STATISTICS);
        dcComponentMetricGroups.put(DCC_STATUS_STATISTICS,
                Arrays.asList("OracleCloudAPIGatewayStatusStatistics1", "OracleCloudAPIGatewayStatusStatistics2", "OracleCloudAPIGatewayStatusStatistics3", "OracleCloudAPIGatewayStatusStatistics4", "OracleCloudAPIGatewayStatusStatistics5", "OracleCloudAPIGatewayStatusStatistics6", "OracleCloudAPIGatewayStatusStatistics7", "OracleCloudAPIGatewayStatusStatistics8"));
        
        dcComponentGroupNames.add(DCC_BACKEND_STATISTICS);
        dcComponentMetricGroups.put(DCC_BACKEND_STATISTICS,
                Arrays.asList("OracleCloudAPIGatewayBackendStatistics1", "OracleCloudAPIGatewayBackendStatistics2", "OracleCloudAPIGatewayBackendStatistics3", "OracleCloudAPIGatewayBackendStatistics4", "OracleCloudAPIGatewayBackendStatistics5", "OracleCloudAPIGatewayBackendStatistics6", "OracleCloudAPIGatewayBackendStatistics7", "OracleCloudAPIGatewayBackendStatistics8", "OracleCloudAPIGatewayBackendStatistics9", "OracleCloudAPIGatewayBackendStatistics10", "OracleCloudAPIGatewayBackendStatistics11"));        
        
        dcComponentGroupNames.add(DCC_LATENCY_STATISTICS);
        dcComponentMetricGroups.put(DCC_LATENCY_STATISTICS,
                Arrays.asList("OracleCloudAPIGatewayLatencyStatistics1", "OracleCloudAPIGatewayLatencyStatistics2", "OracleCloudAPIGatewayLatencyStatistics3", "OracleCloudAPIGatewayLatencyStatistics4", "OracleCloudAPIGatewayLatencyStatistics5", "OracleCloudAPIGatewayLatencyStatistics6", "OracleCloudAPIGatewayLatencyStatistics7", "OracleCloudAPIGatewayLatencyStatistics8", "OracleCloudAPIGatewayLatencyStatistics9", "OracleCloudAPIGatewayLatencyStatistics10", "OracleCloudAPIGatewayLatencyStatistics11", "OracleCloudAPIGatewayLatencyStatistics12", "OracleCloudAPIGatewayLatencyStatistics13", "OracleCloudAPIGatewayLatencyStatistics14", "OracleCloudAPIGatewayLatencyStatistics15", "OracleCloudAPIGatewayLatencyStatistics16"));
        
        dcComponentGroupNames.add(DCC_RESPONSE_CACHE_STATISTICS);
        dcComponentMetricGroups.put(DCC_RESPONSE_CACHE_STATISTICS,
                Arrays.asList("OracleCloudAPIGatewayResponseCacheStatistics1", "OracleCloudAPIGatewayResponseCacheStatistics2", "OracleCloudAPIGatewayResponseCacheStatistics3", "OracleCloudAPIGatewayResponseCacheStatistics4"));
        
        // The gateway tag and the compartment tag take their values from the id and compartmentId
        // fields.
        this.replaceTagMappings.put("##apiGatewayOCID##", "id");
        this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");
        
        // Both Resource Name and the gateway ID argument read id, while Region and CompartmentName
        // use their own source kinds instead of a JSON field.
        this.monitorCONFHeaders.put("Resource Name", new Object[] { "id", "JSON_PATH" });
        this.monitorCONFHeaders.put("Display Name", new Object[] { "displayName", "JSON_PATH" });
        this.monitorCONFHeaders.put("@Argument-OracleCloudAPIGatewayID", new Object[] { "id", "JSON_PATH" });
        this.monitorCONFHeaders.put("@Argument-Region", new Object[] { "REGION", "REGION" });
        this.monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] { "COMPARTMENT", "COMPARTMENT" });
        
        // The Deployments table is not read from this gateway's own response. It issues a separate
        // LIST_API call and reads its rows from the items node.
        OracleCloudFWTabularConstants deploymentsTable = new OracleCloudFWTabularConstants();
        deploymentsTable.setTableName("Deployments");
        deploymentsTable.setSource("LIST_API");
        deploymentsTable.setListAPIURI("/20190501/deployments?compartmentId={0}&gatewayId={1}");
        // CompartmentOCID and APIGatewayOCID are keys registered in configurationMetrics above and
        // are listed in the same order as {0} and {1} in the URI. Renaming either metric or
        // reordering these values changes the query that is sent.
        deploymentsTable.setListAPIReplaceValues("CompartmentOCID","APIGatewayOCID");
        deploymentsTable.setSourceNodeName("items");
        deploymentsTable.setPrimaryColumn("DeploymentOCID");
        
        // LinkedHashMap fixes the column order as inserted, and each column reads a bare field
        // name from one list item.
        Map<String, String[]> deploymentCols = new LinkedHashMap<>();
        deploymentCols.put("DeploymentOCID", new String [] {"id", ""});
        deploymentCols.put("DeploymentName", new String [] {"displayName", ""});
        deploymentCols.put("DeploymentPathPrefix", new String [] {"pathPrefix", ""});
        deploymentCols.put("DeploymentEndpoint", new String [] {"endpoint", ""});
        deploymentCols.put("DeploymentState", new String [] {"lifecycleState", ""});
        deploymentCols.put("DeploymentLifecycleDetails", new String [] {"lifecycleDetails", ""});
        // The creation and last-update columns use parseDate, matching the TimeCreated and
        // TimeUpdated configuration metrics.
        deploymentCols.put("DeploymentCreationDate", new String [] {"timeCreated", "parseDate"});
        deploymentCols.put("DeploymentLastUpdated", new String [] {"timeUpdated", "parseDate"});
        deploymentsTable.setTableValuesConfig(deploymentCols);
        
        tabularMetrics.put("Deployments", deploymentsTable);
    }
    
    /**
     * These are compile-time constants, so they are usable in the constructor although declared
     * after it.
     */
    public static final String DCC_METHOD_STATISTICS = "OracleCloudAPIGatewayMethodStatistics";
    public static final String DCC_STATUS_STATISTICS = "OracleCloudAPIGatewayStatusStatistics";
    public static final String DCC_BACKEND_STATISTICS = "OracleCloudAPIGatewayBackendStatistics";
    public static final String DCC_LATENCY_STATISTICS = "OracleCloudAPIGatewayLatencyStatistics";
    public static final String DCC_RESPONSE_CACHE_STATISTICS = "OracleCloudAPIGatewayResponseCacheStatistics";
}
