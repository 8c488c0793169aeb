/*
 * Describes how Amazon MQ brokers running the ActiveMQ engine are collected. The constructor fills
 * the inherited AmazonAPIConstants fields: the list and get URIs, JSONPath rules for the
 * configuration metrics and monitor headers, one extra scalar API and one tabular API. The list
 * response is narrowed to ActiveMQ broker summaries and paged by nextToken. Each broker's get call
 * fills the configuration metrics, and the scalar configuration call refers back to the
 * ConfigurationId value among them. The two request builders turn the URIs into GET APIRequests
 * that carry the JSON response type.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class AmazonActiveMQConstants extends AmazonAPIConstants{

	
	public AmazonActiveMQConstants(){
		
		
		this.serviceName = "mq"; /* No I18N */
		this.useGlobalRegion = false;
		this.getAPIURI = "/v1/brokers/{0}"; /* No I18N */
		this.listAPIURI = "/v1/brokers"; /* No I18N */
		// Holds one parameter, which fills the single {0} in getAPIURI when
		// getAPIRequestObjectForGetAPI formats it.
		this.getAPIParams = new Object[]{AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
		this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// A JSONPath filter that keeps only the brokerSummaries entries whose engineType is
		// exactly ActiveMQ, so brokers of any other engine in the list response are dropped.
		this.xmlNodeName = "$.brokerSummaries[?(@.engineType=='ActiveMQ')]"; /* No I18N */
		this.responseType = "application/json"; //NO I18N
		
		// Pairs the State metric, read below from $.brokerState, with the value RUNNING.
		this.stateMetricValues = new String[] { "State", "RUNNING" };
		
		// Each entry pairs a JSONPath into the get-broker response with a second string naming a
		// handler; that string is empty for entries with no handler.
		this.configurationMetrics.put("State", new String[] { "$.brokerState", "" }); /* No I18N */
		this.configurationMetrics.put("BrokerName", new String[] { "$.brokerName", "" }); /* No I18N */
		this.configurationMetrics.put("SecurityGroups", new String[] { "$.securityGroups", "getJSONArrayElements" }); /* No I18N */
		this.configurationMetrics.put("SubnetIds", new String[] { "$.subnetIds", "getJSONArrayElements" }); /* No I18N */
		this.configurationMetrics.put("GeneralLog", new String[] { "$.logs.general", "setEnabledDisabledForBoolean" }); /* No I18N */
		this.configurationMetrics.put("AuditLog", new String[] { "$.logs.audit", "setEnabledDisabledForBoolean" }); /* No I18N */
		this.configurationMetrics.put("PublicAccessibility", new String[] { "$.publiclyAccessible", "setYesNoForBoolean" }); /* No I18N */
		this.configurationMetrics.put("AutoMinorVersionUpgrade", new String[] { "$.autoMinorVersionUpgrade", "setYesNoForBoolean" }); /* No I18N */
		this.configurationMetrics.put("AwsOwnedKey", new String[] { "$.encryptionOptions.useAwsOwnedKey", "setYesNoForBoolean" }); /* No I18N */
		this.configurationMetrics.put("CreationDate", new String[] { "$.created", "convertZuluToLocalDate" }); /* No I18N */
		this.configurationMetrics.put("MaintenanceWindow", new String[] { "$.maintenanceWindowStartTime", "getMQMaintenanceWindow" }); /* No I18N */
		this.configurationMetrics.put("StorageType", new String[] { "$.storageType", "convertStringToUppercase" }); /* No I18N */
		this.configurationMetrics.put("BrokerId", new String[] { "$.brokerId", "" }); /* No I18N */
		this.configurationMetrics.put("ConfigurationId", new String[] { "$.configurations.current.id", "" }); /* No I18N */
		this.configurationMetrics.put("DeploymentMode", new String[] { "$.deploymentMode", "" }); /* No I18N */
		this.configurationMetrics.put("EngineType", new String[] { "$.engineType", "" }); /* No I18N */
		this.configurationMetrics.put("EngineVersion", new String[] { "$.engineVersion", "" }); /* No I18N */
		this.configurationMetrics.put("BrokerInstanceType", new String[] { "$.hostInstanceType", "" }); /* No I18N */
		// These three read the current replication fields, so they reflect the replication
		// setup in effect, not a pending one.
		this.configurationMetrics.put("DataReplicationMode", new String[] { "$.dataReplicationMode", "" }); /* No I18N */
		this.configurationMetrics.put("DataReplicationRole", new String[] { "$.dataReplicationMetadata.dataReplicationRole", "" }); /* No I18N */
		this.configurationMetrics.put("DataReplicationBroker", new String[] { "$.dataReplicationMetadata.dataReplicationCounterpart.brokerId", "" }); /* No I18N */
		// The six endpoint metrics read the same $.brokerInstances array with the same handler
		// name, and only their metric keys differ.
		this.configurationMetrics.put("ActiveMQWebConsole", new String[] { "$.brokerInstances", "getMqEndpoints" }); /* No I18N */
		this.configurationMetrics.put("OpenWireEndpoint", new String[] { "$.brokerInstances", "getMqEndpoints" }); /* No I18N */
		this.configurationMetrics.put("AmqpEndpoint", new String[] { "$.brokerInstances", "getMqEndpoints" }); /* No I18N */
		this.configurationMetrics.put("StompEndpoint", new String[] { "$.brokerInstances", "getMqEndpoints" }); /* No I18N */
		this.configurationMetrics.put("MqttEndpoint", new String[] { "$.brokerInstances", "getMqEndpoints" }); /* No I18N */
		this.configurationMetrics.put("WssEndpoint", new String[] { "$.brokerInstances", "getMqEndpoints" }); /* No I18N */
		
		// Paths here are bare field names without the $. prefix used in configurationMetrics, and
		// brokerArn feeds both the resource name and the ARN argument.
		this.monitorCONFHeaders.put("Resource Name", new Object[] { "brokerArn", AmazonCustomTypes.JSON_PATH }); /* No I18N */
		this.monitorCONFHeaders.put("Display Name", new Object[] { "brokerName", AmazonCustomTypes.JSON_PATH }); /* No I18N */
		this.monitorCONFHeaders.put("DeploymentMode", new Object[] { "deploymentMode", AmazonCustomTypes.JSON_PATH }); /* No I18N */
		this.monitorCONFHeaders.put("@Argument-AmazonActiveMQARN", new Object[] { "brokerArn", AmazonCustomTypes.JSON_PATH }); /* No I18N */
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[] { "REGION", AmazonCustomTypes.REGION }); /* No I18N */
		this.monitorCONFHeaders.put("@Argument-CloudWatchBrokerName", new Object[] { "", AmazonCustomTypes.JSON_PATH }); /* No I18N */
	
		// The scalar and tabular definitions are built once per instance and stored, so later
		// changes to those builder methods only take effect in new instances.
		this.additionalScalarAPIs.add(this.getMQConfigurationScalarData());
		this.tabularMetrics.put("UserDetails", this.getUserDetails()); //No I18N
		this.paginationDetails.put("nextToken", "$.nextToken"); //No I18N
	
	}
	
	public APIRequests getAPIRequestObjectForListAPI() {
		
		// The list URI serves both as the request path and as the final constructor argument, and
		// it has no placeholders to format.
		APIRequests apiRequests = new APIRequests(this.getServiceName(), "GET", this.getListApiUri(), null, this.queryParameters, this.getListApiUri());
		apiRequests.setResponseType(this.getResponseType());
		return apiRequests;
	}
	
	public APIRequests getAPIRequestObjectForGetAPI(Object[] actualParams) {
		// MessageFormat replaces {0} with actualParams[0]; for example, {"b-1234"} gives
		// /v1/brokers/b-1234, while a Number argument would be locale-formatted, for instance 1234
		// as 1,234.
		String actualURI = MessageFormat.format(this.getGetApiUri(), actualParams);
		APIRequests apiRequests = new APIRequests(this.getServiceName(), "GET", actualURI, null, this.queryParameters, actualURI);
		apiRequests.setResponseType(this.getResponseType());
		return apiRequests;
	}
	
	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		
		// Returns true for every accountType, including null.
		return true;
	}
	
	@Override
	public String getDefaultRegion(Properties requestTypeDetails) {	
		// Returns null whatever properties are passed.
		return null;
	}
	
	public AmazonScalarAPIConstants getMQConfigurationScalarData(){
		
		// A HashMap is enough here because nothing reads this map's key order, unlike the
		// LinkedHashMap in getUserDetails.
		Map<String, String[]> configMetric = new HashMap<String, String[]>();
		configMetric.put("ConfigurationName", new String[] { "$.name", "" }); 
		configMetric.put("ConfigurationDescription", new String[] { "$.latestRevision.description", "trimStringToColumnLimit" });
		
		AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
		config.setServiceName("mq"); 
		config.setApiURI("/v1/configurations/{0}"); 
		// The braced name matches the ConfigurationId key defined in the constructor's
		// configurationMetrics.
		config.setApiParams(new Object[]{"{ConfigurationId}"});
		config.setHttpMethod("GET");
		config.setMetricsConfig(configMetric);
		return config;
	}
	
	public AmazonTabularAPIConstants getUserDetails() {
		Map<String, String[]> userHeaderValues = new LinkedHashMap<String, String[]>();
		userHeaderValues.put("Username", new String[] { "username", "" }); //No i18n
		userHeaderValues.put("PendingChange", new String[] { "pendingChange", "" }); //No i18n

		
		AmazonTabularAPIConstants brokerUsersData = new AmazonTabularAPIConstants();
		brokerUsersData.setSource(AmazonCustomTypes.GET_API);
		brokerUsersData.setListAPIURI("/"); //No i18n
		brokerUsersData.setListAPIServiceName("mq"); //No i18n
		brokerUsersData.setListAPIMethodName("GET"); //No i18n
		// Selects each element of the users array, so each user becomes one table row.
		brokerUsersData.setSourceNodeName("$.users[*]"); //No i18n
		brokerUsersData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		brokerUsersData.setTableValuesConfig(userHeaderValues);
		// The keys of the LinkedHashMap keep insertion order, so the column order is Username,
		// then PendingChange.
		brokerUsersData.setTableHeaders(userHeaderValues.keySet());
		brokerUsersData.setPaginationParamName("nextToken"); //No i18n
		brokerUsersData.setPaginationValueXPath("$.nextToken"); //No i18n
		brokerUsersData.setPaginationDetails("ReplaceInPayload"); //No i18n
		// Username identifies each row and must stay one of the keys in userHeaderValues.
		brokerUsersData.setPrimaryColumn("Username"); //No i18n

		return brokerUsersData;
	}
	
}
