package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

/**
 * Describes an Oracle Cloud NAT gateway: the host prefix, the list and get paths, the lifecycle
 * state metric, a short set of JSON-path configuration metrics, and the tag and monitor header
 * mappings, all set in the constructor.
 */
public class OracleCloudNATGatewayConstants extends OracleCloudFWConstants {

    public OracleCloudNATGatewayConstants() {
        this.serviceHostPrefix = "iaas.";
        this.listAPIPath = "/20160918/natGateways?compartmentId={0}";
        this.getAPIPath = "/20160918/natGateways/{0}";
        // Here the literal in the state triple is AVAILABLE rather than ACTIVE, and no terminal
        // states are set in this class.
        this.stateMetricValues = new String[]{"LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "AVAILABLE"};

        // Configuration Metrics
        this.configurationMetrics.put("CompartmentOCID", new String[]{"$.compartmentId", ""});
        this.configurationMetrics.put("LifecycleState", new String[]{"$.lifecycleState", ""});
        this.configurationMetrics.put("NatIP", new String[]{"$.natIp", ""});
        this.configurationMetrics.put("PublicIpId", new String[]{"$.publicIpId", ""});
        this.configurationMetrics.put("RouteTableId", new String[]{"$.routeTableId", ""});
        this.configurationMetrics.put("VcnId", new String[]{"$.vcnId", ""});
        this.configurationMetrics.put("TimeCreated", new String[]{"$.timeCreated", "parseDate"});
        // blockTraffic uses setYesNoForBoolean, not the enabled/disabled transform.
        this.configurationMetrics.put("TrafficBlocked", new String[]{"$.blockTraffic", "setYesNoForBoolean"});

        // TAG replacements
        this.replaceTagMappings.put("##natGatewayOCID##", "id");
        this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");

        // Monitor CONF headers
        this.monitorCONFHeaders.put("Resource Name", new Object[]{"id", "JSON_PATH"});
        this.monitorCONFHeaders.put("Display Name", new Object[]{"displayName", "JSON_PATH"});
        // The gateway ID argument and Resource Name are both read from id.
        this.monitorCONFHeaders.put("@Argument-OracleCloudNATGatewayID", new Object[]{"id", "JSON_PATH"});
        this.monitorCONFHeaders.put("@Argument-Region", new Object[]{"REGION", "REGION"});
        this.monitorCONFHeaders.put("@Argument-CompartmentName", new Object[]{"COMPARTMENT", "COMPARTMENT"});
    }
}
