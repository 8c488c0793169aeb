/*
 * Configures monitoring of Oracle Cloud service gateways from the iaas API. Gateways are listed
 * per compartment and fetched by OCID, and AVAILABLE is the expected LifecycleState. Seven
 * configuration metrics are read from the GET response, and monitors are auto-created with ID,
 * region and compartment arguments.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

public class OracleCloudServiceGatewayConstants extends OracleCloudFWConstants {

    public OracleCloudServiceGatewayConstants() {
        // Discovery
        serviceHostPrefix = "iaas.";
        // serviceHostSuffix is not assigned here, unlike in the NoSQL and PostgreSQL types, so the
        // value set by the base class stays in effect.
        listAPIPath = "/20160918/serviceGateways?compartmentId={0}";
        getAPIPath = "/20160918/serviceGateways/{0}";

        // Availability check
        stateMetricValues = new String[] {"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "AVAILABLE"};

        configurationMetrics.put("LifecycleState", new String[] {"$.lifecycleState", ""});
        configurationMetrics.put("BlockTraffic", new String[] {"$.blockTraffic", "setYesNoForBoolean"});
        configurationMetrics.put("RouteTableId", new String[] {"$.routeTableId", ""});
        // The [*] wildcard collects serviceName from every entry of services, and joinList turns
        // that list into one value.
        configurationMetrics.put("ServicesEnabled", new String[] {"$.services[*].serviceName", "joinList"});
        configurationMetrics.put("CompartmentOCID", new String[] {"$.compartmentId", ""});
        configurationMetrics.put("VcnId", new String[] {"$.vcnId", ""});
        configurationMetrics.put("TimeCreated", new String[] {"$.timeCreated", "parseDate"});

        // Tag replacements
        replaceTagMappings.put("##serviceGatewayOCID##", "id");
        replaceTagMappings.put("##compartmentOCID##", "compartmentId");

        // Auto-created monitor params
        monitorCONFHeaders.put("Resource Name", new Object[] {"id", "JSON_PATH"});
        monitorCONFHeaders.put("Display Name", new Object[] {"displayName", "JSON_PATH"});
        monitorCONFHeaders.put("@Argument-OracleCloudServiceGatewayID", new Object[] {"id", "JSON_PATH"});
        monitorCONFHeaders.put("@Argument-Region", new Object[] {"REGION", "REGION"});
        monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] {"COMPARTMENT", "COMPARTMENT"});
    }
}
