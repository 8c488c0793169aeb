/*
 * Describes how OpenSearch domains are discovered and polled over a JSON REST API. The constructor
 * fills the inherited settings, the list request takes every entry under DomainNames, and each
 * name is then substituted into the per-domain get path. Configuration metrics are JSONPath reads
 * from the DomainStatus object of the get response. The header map decides how a listed item
 * becomes a monitor's resource name, display name and arguments. No pagination entry is registered
 * here, unlike the other three service classes in this package.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.text.MessageFormat;
import java.util.Properties;

public class AmazonOpenSearchServiceConstants extends AmazonAPIConstants
{

    public AmazonOpenSearchServiceConstants()
    {
        // The service name "es" is the first argument of every request built by the two methods
        // below.
        serviceName = "es";
        useGlobalRegion = false;
        // {0} is a MessageFormat slot filled by getAPIRequestObjectForGetAPI, so for a domain
        // named logs the get path becomes /2021-01-01/opensearch/domain/logs.
        getAPIURI = "/2021-01-01/opensearch/domain/{0}";
        listAPIURI = "/2021-01-01/domain";
        // The second element matches the @Argument-AmazonOpenSearchServiceID header key below,
        // which ties the get parameter to the argument saved from the list.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonOpenSearchServiceID"};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Despite the field name this is a JSONPath, and [*] takes every element of the
        // DomainNames array as one listed item.
        xmlNodeName = "$.DomainNames[*]";
        responseType = "application/json";
        // Left empty, so no state metric and expected value are declared, whereas the RDS proxy
        // and Redshift classes set pairs such as Status and Available.
        stateMetricValues = new String[ ]{};
        // Each entry pairs a JSONPath into the get response with a second string that is either
        // empty or names a helper; several keys read one field with different helpers, e.g. the
        // ARN feeds DomainARN, AWSAccountId and Region.
        configurationMetrics.put("DomainName", new String[ ]{"$.DomainStatus.DomainName", ""});
        configurationMetrics.put("DomainId", new String[ ]{"$.DomainStatus.DomainId", ""});
        configurationMetrics.put("DomainARN", new String[ ]{"$.DomainStatus.ARN", ""});
        configurationMetrics.put("EngineVersion", new String[ ]{"$.DomainStatus.EngineVersion", ""});
        // Reads the same EngineVersion field as the entry above; only the helper name differs.
        configurationMetrics.put("EngineType", new String[ ]{"$.DomainStatus.EngineVersion", "deriveEngineType"});
        // The state is taken from the Processing flag rather than from a status string.
        configurationMetrics.put("DomainState", new String[ ]{"$.DomainStatus.Processing", "deriveOpenSearchDomainState"});
        configurationMetrics.put("Endpoint", new String[ ]{"$.DomainStatus.Endpoint", ""});
        configurationMetrics.put("CurrentSoftwareVersion", new String[ ]{"$.DomainStatus.ServiceSoftwareOptions.CurrentVersion", ""});
        configurationMetrics.put("AWSAccountId", new String[ ]{"$.DomainStatus.ARN", "getAccountIdFromArn"});
        configurationMetrics.put("InstanceType", new String[ ]{"$.DomainStatus.ClusterConfig.InstanceType", ""});
        configurationMetrics.put("InstanceCount", new String[ ]{"$.DomainStatus.ClusterConfig.InstanceCount", ""});
        configurationMetrics.put("DedicatedMasterEnabled", new String[ ]{"$.DomainStatus.ClusterConfig.DedicatedMasterEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("WarmEnabled", new String[ ]{"$.DomainStatus.ClusterConfig.WarmEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("MultiAZWithStandbyEnabled", new String[ ]{"$.DomainStatus.ClusterConfig.MultiAZWithStandbyEnabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("VolumeType", new String[ ]{"$.DomainStatus.EBSOptions.VolumeType", ""});
        configurationMetrics.put("VolumeSize", new String[ ]{"$.DomainStatus.EBSOptions.VolumeSize", ""});
        configurationMetrics.put("EncryptionAtRest", new String[ ]{"$.DomainStatus.EncryptionAtRestOptions.Enabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("NodeToNodeEncryption", new String[ ]{"$.DomainStatus.NodeToNodeEncryptionOptions.Enabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("CognitoAuthentication", new String[ ]{"$.DomainStatus.CognitoOptions.Enabled", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("AutomatedSnapshotStartHour", new String[ ]{"$.DomainStatus.SnapshotOptions.AutomatedSnapshotStartHour", ""});
        configurationMetrics.put("AvailabilityZones", new String[ ]{"$.DomainStatus.ClusterConfig.ZoneAwarenessConfig.AvailabilityZoneCount", ""});
        configurationMetrics.put("SecurityGroups", new String[ ]{"$.DomainStatus.VPCOptions.SecurityGroupIds", "getJSONArrayElements"});
        configurationMetrics.put("Subnets", new String[ ]{"$.DomainStatus.VPCOptions.SubnetIds", "getJSONArrayElements"});
        configurationMetrics.put("VPCId", new String[ ]{"$.DomainStatus.VPCOptions.VPCId", ""});
        configurationMetrics.put("Region", new String[ ]{"$.DomainStatus.ARN", "getRegionFromArn"});
        // Every header except REGION reads the DomainName field, so the resource name, display
        // name and get argument all carry the same value.
        monitorCONFHeaders.put("Resource Name", new Object[]{"DomainName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"DomainName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonOpenSearchServiceID", new Object[]{"DomainName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
    }

    public APIRequests getAPIRequestObjectForListAPI()
    {
        APIRequests apiRequestsList = new APIRequests(getServiceName(),"GET",this.getListApiUri(), null, queryParameters, this.getListApiUri());
        apiRequestsList.setResponseType(this.getResponseType());
        return apiRequestsList;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParams){
        // MessageFormat puts apiParams[0] into {0} and ignores any extra elements; a String goes
        // in unchanged, while a number would get locale grouping, e.g. 1234 as 1,234.
        String getURI = MessageFormat.format(this.getGetApiUri(), apiParams);
        // The domain is identified by the path, so queryParameters is passed as it is, unlike the
        // query-style RDS proxy and Redshift get requests.
        APIRequests apiRequestsGet = new APIRequests(getServiceName(),"GET",getURI, null, queryParameters, getURI);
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
        // No default region is given; null is returned whatever monitorInfo holds.
        return null;
    }
}
