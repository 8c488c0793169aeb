/*
 * Describes how RabbitMQ brokers are discovered and polled on the Amazon MQ REST API. The broker
 * list is filtered to RabbitMQ entries, each broker's ARN becomes its monitor key, and a
 * per-broker get request reads configuration values from the JSON body. The constructor also
 * registers one extra scalar call, built by getMQConfigurationScalarData, whose only parameter is
 * written as {ConfigurationID}, the key of a metric read from the get response. List pages are
 * linked through nextToken.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class AmazonRabbitMQConstants extends AmazonAPIConstants
{

    public AmazonRabbitMQConstants()
    {
        serviceName = "mq";
        useGlobalRegion = false;

        getAPIURI = "/v1/brokers/{0}";
        listAPIURI = "/v1/brokers";
        // A single parameter fills {0} in getAPIURI, and unlike the other services it is not tied
        // to a named argument key.
        getAPIParams = new Object[]{AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // A JSONPath filter keeps only summaries whose engineType equals RabbitMQ, so brokers of
        // other engines in the same list response are left out.
        xmlNodeName = "$.brokerSummaries[?(@.engineType=='RabbitMQ')]";
        responseType = "application/json";
        // Declares State as the state metric and RUNNING as its expected value; State is read
        // below with no helper.
        stateMetricValues = new String[ ]{"State", "RUNNING"};

        configurationMetrics.put("State", new String[ ]{"$.brokerState", ""});
        configurationMetrics.put("__CwBrokerName", new String[ ]{"$.brokerName", ""});
        configurationMetrics.put("BrokerId", new String[ ]{"$.brokerId", ""});
        // The key ConfigurationID is the name the scalar call's {ConfigurationID} parameter refers
        // to, so the two must be renamed together.
        configurationMetrics.put("ConfigurationID", new String[ ]{"$.configurations.current.id", ""});
        configurationMetrics.put("DeploymentMode", new String[ ]{"$.deploymentMode", ""});
        configurationMetrics.put("EngineType", new String[ ]{"$.engineType", ""});
        configurationMetrics.put("EngineVersion", new String[ ]{"$.engineVersion", ""});
        configurationMetrics.put("BrokerInstanceType", new String[ ]{"$.hostInstanceType", ""});
        configurationMetrics.put("SecurityGroups", new String[ ]{"$.securityGroups", "getJSONArrayElements"});
        configurationMetrics.put("Subnets", new String[ ]{"$.subnetIds", "getJSONArrayElements"});
        configurationMetrics.put("GeneralLog", new String[ ]{"$.logs.general", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("AuditLog", new String[ ]{"$.logs.audit", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("PublicAccessibility", new String[ ]{"$.publiclyAccessible", "setYesNoForBoolean"});
        configurationMetrics.put("AutoMinorVersionUpgrade", new String[ ]{"$.autoMinorVersionUpgrade", "setYesNoForBoolean"});
        configurationMetrics.put("AwsOwnedKey", new String[ ]{"$.encryptionOptions.useAwsOwnedKey", "setYesNoForBoolean"});
        configurationMetrics.put("CreationDate", new String[ ]{"$.created", "convertZuluToLocalDate"});
        configurationMetrics.put("MaintenanceWindow", new String[ ]{"$.maintenanceWindowStartTime", "getMQMaintenanceWindow"});
        configurationMetrics.put("StorageType", new String[ ]{"$.storageType", "convertStringToUppercase"});
        // Only the first broker instance is read, so for a deployment with several instances the
        // console URL and the endpoints come from index 0 alone.
        configurationMetrics.put("ConsoleURL", new String[ ]{"$.brokerInstances[0].consoleURL", ""});
        configurationMetrics.put("Endpoints", new String[ ]{"$.brokerInstances[0].endpoints", "getJSONArrayElements"});

        monitorCONFHeaders.put("Resource Name", new Object[]{"brokerArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"brokerName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonRabbitMQARN", new Object[]{"brokerArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // Built once per constructed object; the constructor is the only caller shown.
        additionalScalarAPIs.add(getMQConfigurationScalarData());
        paginationDetails.put("nextToken", "$.nextToken");

    }
    public APIRequests getAPIRequestObjectForListAPI()
    {
        APIRequests apiRequestsList = new APIRequests(getServiceName(),"GET",this.getListApiUri(), null, queryParameters, this.getListApiUri());
        apiRequestsList.setResponseType(this.getResponseType());
        return apiRequestsList;
    }
    public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParams)
    {
        String getURI = MessageFormat.format(this.getGetApiUri(), apiParams);
        APIRequests apiRequestsGet = new APIRequests(getServiceName(),"GET",getURI, null, queryParameters, getURI);
        apiRequestsGet.setResponseType(this.getResponseType());
        return apiRequestsGet;
    }

    /**
     * Returns a new object on every call; its HashMap keeps no fixed metric order, unlike the
     * LinkedHashMap in the Redshift node table.
     */
    public AmazonScalarAPIConstants getMQConfigurationScalarData()
    {
        AmazonScalarAPIConstants configurationDetails;
        Map<String, String[ ]> configMetric = new HashMap<>( );
        configMetric.put("ConfigurationName", new String[ ]{"$.name", ""});
        configMetric.put("ConfigurationRevision", new String[ ]{"$.latestRevision.description", "trimStringToColumnLimit"});
        configurationDetails = new AmazonScalarAPIConstants( );
        configurationDetails.setServiceName("mq");
        // The {0} slot of this path is paired with the parameter {ConfigurationID}, which names
        // the metric read from $.configurations.current.id.
        configurationDetails.setApiURI("/v1/configurations/{0}");
        configurationDetails.setApiParams(new Object[ ]{"{ConfigurationID}"});
        configurationDetails.setHttpMethod("GET");
        configurationDetails.setMetricsConfig(configMetric);
        return configurationDetails;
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
