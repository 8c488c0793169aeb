/*
 * Describes provisioned MSK clusters through the kafka service's REST paths. Discovery sends a GET
 * to /api/v2/clusters filtered to PROVISIONED clusters and pages on nextToken. Each element of
 * clusterInfoList yields the ARN and name. The per-cluster GET puts the URL-encoded ARN into the
 * path, and the constructor maps fields of the clusterInfo response to configuration metrics.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.Properties;

public class AmazonMSKClusterConstants extends AmazonAPIConstants{

	public AmazonMSKClusterConstants()
	{
		serviceName = "kafka";
		this.useGlobalRegion = false;
		// The get builder fills {0} with MessageFormat, using the encoded ARN.
		this.getAPIURI = "/api/v2/clusters/{0}";
		this.listAPIURI = "/api/v2/clusters";
		// A single ARN parameter; the get builder casts apiParams[0] to String.
		this.getAPIParams = new Object[]{AmazonCustomTypes.ARN};
		this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		this.xmlNodeName = "$.clusterInfoList[*]";
		this.responseType = "application/json";
		
		stateMetricValues = new String[]{"ClusterState","ACTIVE"};
		
		configurationMetrics.put("ClusterState", new String[]{"$.clusterInfo.state",""});
		configurationMetrics.put("KafkaVersion", new String[]{"$.clusterInfo.provisioned.currentBrokerSoftwareInfo.kafkaVersion",""});
		configurationMetrics.put("NumberOfBrokerNodes", new String[]{"$.clusterInfo.provisioned.numberOfBrokerNodes",""});
		configurationMetrics.put("ClusterType", new String[]{"$.clusterInfo.clusterType",""});
		configurationMetrics.put("BrokerSize", new String[]{"$.clusterInfo.provisioned.brokerNodeGroupInfo.instanceType",""});
		configurationMetrics.put("UserActionStatus", new String[]{"$.clusterInfo.provisioned.customerActionStatus",""});
		configurationMetrics.put("CreationTime", new String[]{"$.clusterInfo.creationTime","convertZuluToLocalDate"});
		configurationMetrics.put("EnhancedMonitoring", new String[]{"$.clusterInfo.provisioned.enhancedMonitoring",""});
		// MetadataMode and BrokerType reuse the kafkaVersion and instanceType paths, so one
		// response field feeds two metrics through different steps.
		configurationMetrics.put("MetadataMode", new String[]{"$.clusterInfo.provisioned.currentBrokerSoftwareInfo.kafkaVersion","getMSKMetadataMode"});
		configurationMetrics.put("BrokerType", new String[]{"$.clusterInfo.provisioned.brokerNodeGroupInfo.instanceType","getMSKBrokerType"});
		configurationMetrics.put("UnauthenticatedAccess", new String[]{"$.clusterInfo.provisioned.clientAuthentication.unauthenticated.enabled","setEnabledDisabledForBoolean"});
		configurationMetrics.put("IsTLSEnabled", new String[]{"$.clusterInfo.provisioned.clientAuthentication.tls.enabled","setEnabledDisabledForBoolean"});
		configurationMetrics.put("IsIAMEnabled", new String[]{"$.clusterInfo.provisioned.clientAuthentication.sasl.iam.enabled","setEnabledDisabledForBoolean"});
		configurationMetrics.put("IsSCRAMEnabled", new String[]{"$.clusterInfo.provisioned.clientAuthentication.sasl.scram.enabled","setEnabledDisabledForBoolean"});
		configurationMetrics.put("EncryptionKey", new String[]{"$.clusterInfo.provisioned.encryptionInfo.encryptionAtRest.dataVolumeKMSKeyId",""});
		configurationMetrics.put("EBSStorageVolume", new String[]{"$.clusterInfo.provisioned.brokerNodeGroupInfo.storageInfo.ebsStorageInfo.volumeSize",""});
		configurationMetrics.put("ProvisionedStorageThroughput", new String[]{"$.clusterInfo.provisioned.brokerNodeGroupInfo.storageInfo.ebsStorageInfo.provisionedThroughput.volumeThroughput","trimStringToColumnLimit"});
		configurationMetrics.put("ClientSubnets", new String[]{"$.clusterInfo.provisioned.brokerNodeGroupInfo.clientSubnets","listToCommaSeparatedString"});
		configurationMetrics.put("PublicAccess", new String[]{"$.clusterInfo.provisioned.brokerNodeGroupInfo.connectivityInfo.publicAccess.type","capitalizeFirstLetterAndRestToLower"});
		
		// clusterArn fills both Resource Name and the ARN argument that later becomes the get
		// request's parameter.
		monitorCONFHeaders.put("Resource Name",new Object[] {"clusterArn", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("Display Name",new Object[] {"clusterName", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AmazonMSKClusterARN",new Object[] {"clusterArn", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-REGION",new Object[] {"REGION",AmazonCustomTypes.REGION});	
		
		// Each page's nextToken value is sent as the nextToken parameter for the following page.
		paginationDetails.put("nextToken", "$.nextToken");
	}
	
	/**
	 * The filter is written into the inherited queryParameters map, so the entry stays there.
	 * Later requests built from that map, including the get request, carry it as well. Calling
	 * this again overwrites the same key rather than adding a second one.
	 */
	public APIRequests getAPIRequestObjectForListAPI()
	{
		queryParameters.put("clusterTypeFilter","PROVISIONED");
		// Passing null headers adds no request-specific headers.
		APIRequests listRequest = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
		listRequest.setResponseType(getResponseType());
		
		return listRequest;
	}

	/**
	 * Builds the GET for one cluster. A null or non-String apiParams[0] throws inside the try, so
	 * it is caught.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParams)
	{
		String getURI = null;	
		try
		{
			String arn = (String) apiParams[ 0 ];
			// URLEncoder escapes ':' and '/', so the whole ARN stays one path segment; for
			// example, arn:aws:kafka becomes arn%3Aaws%3Akafka.
			String encodedARN = URLEncoder.encode(arn, "UTF-8");	
			
			// URLEncoder encodes spaces as '+', the path needs '%20'
			encodedARN = encodedARN.replace("+", "%20"); 
			
			// With the example above, the result is /api/v2/clusters/arn%3Aaws%3Akafka followed by
			// the rest of the encoded ARN.
			getURI = MessageFormat.format(getAPIURI, encodedARN);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonMonitor::MSK::getAPIRequestObjectForGetAPI()::Error encoding ARN. Error - " + ex.getMessage());
		}
		
		// If encoding failed, getURI is still null here, and the request is created with that null
		// URI.
		APIRequests getRequest = new APIRequests(getServiceName(), "GET", getURI, null, queryParameters, getURI);
		getRequest.setResponseType(getResponseType());
		
		return getRequest;
	}

	/**
	 * Every account type, null included, is reported as supported.
	 */
	@Override
	public boolean isServiceSupportedForAccountType(String accountType)
	{
		return true;
	}

	@Override
	public String getDefaultRegion(Properties dataProperties)
	{
		return null;
	}
}
