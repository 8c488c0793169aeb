/*
 * Configures monitoring of Oracle Cloud Functions on the functions host. Functions are listed by
 * applicationId rather than by compartment. For that reason the constructor also sets parent keys:
 * OracleCloudApplication resources are listed by compartment on the same host, and id is named as
 * the parent's identifying field. It also fills JSONPath configuration metrics, monitor CONF
 * columns and tag replacements. It sets no terminal states, tabular metrics or data collection
 * groups.
 */
package com.calvodex.appmanager.oraclecloud.constants;

import com.adventnet.appmanager.util.FormatUtil;

public class OracleCloudFunctionConstants extends OracleCloudFWConstants {

	public OracleCloudFunctionConstants() {
		
		// Default host properties
		this.serviceHostPrefix = "functions.";
		
		// API Paths
		this.listAPIPath = "/20181201/functions?applicationId={0}";
		this.getAPIPath = "/20181201/functions/{0}";
		
		// Resource State Metrics
		this.stateMetricValues = new String[] { "LifecycleState", FormatUtil.getString("am.webclient.oraclecloud.virtualmachine.lifecyclestate"), "ACTIVE" };

		// Configuration related constants
		this.configurationMetrics.put("LifecycleState", new String[] { "$." + "lifecycleState", "" });
		this.configurationMetrics.put("CompartmentOCID", new String[] { "$." + "compartmentId", "" });
		this.configurationMetrics.put("MemoryInMBs", new String[] { "$." + "memoryInMBs", "" });
		this.configurationMetrics.put("TimeoutInSeconds", new String[] { "$." + "timeoutInSeconds", "" });
		this.configurationMetrics.put("Image", new String[] { "$." + "image", "" });
		this.configurationMetrics.put("ImageDigest", new String[] { "$." + "imageDigest", "" });
		this.configurationMetrics.put("InvokeEndpoint", new String[] { "$." + "invokeEndpoint", "" });
		// Nested fields use dotted paths, e.g. $.sourceDetails.pbfListingId. SuccessDestination
		// and FailureDestination each read only the kind field of their object.
		this.configurationMetrics.put("PbfListingId", new String[] { "$." + "sourceDetails" + "." + "pbfListingId", "" });
		this.configurationMetrics.put("ProvisionedConcurrencyCount", new String[] { "$." + "provisionedConcurrencyConfig" + "." + "count", "" });
		this.configurationMetrics.put("DetachedModeTimeoutInSeconds", new String[] { "$." + "detachedModeTimeoutInSeconds", "" });
		this.configurationMetrics.put("SuccessDestination", new String[] { "$." + "successDestination" + "." + "kind", "" });
		this.configurationMetrics.put("FailureDestination", new String[] { "$." + "failureDestination" + "." + "kind", "" });
		this.configurationMetrics.put("TimeCreated", new String[] { "$." + "timeCreated", "parseDate" });
		this.configurationMetrics.put("TimeUpdated", new String[] { "$." + "timeUpdated", "parseDate" });
		
		// Monitor Generation
		this.monitorCONFHeaders.put("Resource Name", new Object[] {"id", "JSON_PATH"});
		this.monitorCONFHeaders.put("Display Name", new Object[] {"displayName", "JSON_PATH"});
		this.monitorCONFHeaders.put("@Argument-OracleCloudFunctionID", new Object[] {"id", "JSON_PATH"});
		this.monitorCONFHeaders.put("@Argument-Region", new Object[] {"REGION", "REGION"});
		this.monitorCONFHeaders.put("@Argument-CompartmentName", new Object[] {"COMPARTMENT", "COMPARTMENT"});
		// This argument is the one extra CONF column compared with the other resource types shown.
		// It reads the function's applicationId field.
		this.monitorCONFHeaders.put("@Argument-ApplicationOCID", new Object[] { "applicationId", "JSON_PATH"});
				
		// Tags
		this.replaceTagMappings.put("##functionOCID##", "id");
		this.replaceTagMappings.put("##compartmentOCID##", "compartmentId");
		
		// Parent resource keys
		this.parentFWType = "OracleCloudApplication";
		this.parentResourceIdField = "id";
		// The parent list call uses the same functions. prefix as the function calls, with the
		// inherited .oraclecloud.com suffix.
		this.parentServiceHostPrefix = "functions.";
		this.parentListAPIPath = "/20181201/applications?compartmentId={0}";
	}
}
