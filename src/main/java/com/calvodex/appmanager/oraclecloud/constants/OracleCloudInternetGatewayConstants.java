/*
 * Configures monitoring of Oracle Cloud internet gateways on the iaas host. Gateways are listed by
 * compartment id and fetched by gateway id. The constructor fills JSONPath configuration metrics,
 * tag replacements and monitor CONF columns, and sets no parent, tabular, terminal-state or data
 * collection settings.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

public class OracleCloudInternetGatewayConstants extends OracleCloudFWConstants {
	
	public OracleCloudInternetGatewayConstants() {
		
		// Default host properties
		this.serviceHostPrefix = "iaas.";
		
		// API Paths
		this.listAPIPath = "/20160918/internetGateways?compartmentId={0}";
		this.getAPIPath = "/20160918/internetGateways/{0}";
		
		// Resource State Metrics
		this.stateMetricValues = new String[] { "LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "AVAILABLE" };

		// Configuration related constants
		this.configurationMetrics.put("LifecycleState", new String[] { "$." + "lifecycleState", "" });
		// isEnabled is passed through setYesNoForBoolean, and TimeCreated through parseDate. The
		// other metrics name no step.
		this.configurationMetrics.put("IsEnabled", new String[] { "$." + "isEnabled", "setYesNoForBoolean" });
		this.configurationMetrics.put("VcnId", new String[] { "$." + "vcnId", "" });
		this.configurationMetrics.put("CompartmentOCID", new String[] { "$." + "compartmentId", "" });
		this.configurationMetrics.put("TimeCreated", new String[] { "$." + "timeCreated", "parseDate" });

		// Replace Tags
		this.replaceTagMappings.put("##internetGatewayOCID##", "id");
		this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");
		
		// Monitor CONF Creation
		this.monitorCONFHeaders.put("Resource Name", new Object[] {"id", "JSON_PATH"});
		this.monitorCONFHeaders.put("Display Name", new Object[] {"displayName", "JSON_PATH"});
		this.monitorCONFHeaders.put("@Argument-OracleCloudInternetGatewayID", new Object[] {"id", "JSON_PATH"});
		this.monitorCONFHeaders.put("@Argument-Region", new Object[] {"REGION", "REGION"});
		this.monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] {"COMPARTMENT", "COMPARTMENT"});
	}
}
