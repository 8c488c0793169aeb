/*
 * Holds the shared lookup data for Amazon monitors that go through a common framework: fixed
 * string keys, an error-type header name, the list of monitor type names that use the framework,
 * and a map from each type name to the text that marks its resource as deleted. Everything is
 * static, and the private constructor blocks instances. One static initializer fills the two lists
 * and the map once, when the class is first initialized. The same monitor type name is the link
 * across all three collections, so renaming or adding a type means changing it in each place where
 * it appears.
 */
package com.calvodex.appmanager.amazon.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonFrameworkConstants {

	//Framework constants
	private AmazonFrameworkConstants()
    {
    }
	/**
	 * These are compile-time constants, so Java copies their values into every class that
	 * references them; changing one requires recompiling those callers, or they keep the old
	 * string.
	 */
	public static final String REGION = "REGION";
	public static final String IS_XML_RESPONSE = "isXMLResponse";
	public static final String IS_JSON_RESPONSE = "isJSONResponse";
	public static final String RESPONSE_KEY = "response";
	public static final String ERROR_RESPONSE = "errorResponse";
	public static final String ERROR_CODE = "errorCode";
	/**
	 * CODE and MESSAGE start with capitals while the keys above start lower-case; string equality
	 * and HashMap lookups are case-sensitive, so each spelling must be kept exactly as written.
	 */
	public static final String CODE = "Code";
	public static final String MESSAGE = "Message";
	public static final String ACCESS_DENIED = "AccessDenied";
	/**
	 * final fixes only the reference: the ArrayList stays modifiable and is empty until the static
	 * block runs. contains on it is a linear scan using equals, and a name added twice would stay
	 * in the list twice.
	 */
	public static final List<String> FRAMEWORK_MONITORS = new ArrayList<>();
	/**
	 * Maps a monitor type name to its deletion marker. A HashMap keeps one value per key, so a
	 * second put for the same name silently replaces the first, and get for a name with no entry
	 * returns null.
	 */
	public static final Map<String,String> RESOURCE_DELETED_CODES = new HashMap<>();
	/**
	 * AWS services send the error type in this response header. HTTP header names are
	 * case-insensitive by the HTTP standard, so a lookup with this lower-case form against a
	 * case-sensitive map only finds the header if it was stored in lower case.
	 */
	public static final String AWS_ERROR_TYPE_HEADER = "x-amzn-errortype";
	/**
	 * Filled below with five Bedrock AgentCore type names, each of which also appears in
	 * FRAMEWORK_MONITORS and as a key in RESOURCE_DELETED_CODES.
	 */
	public static final List<String> ERROR_TYPE_IN_HEADER_MONITORS = new ArrayList<>();

	//Populate monitors which use the framework
	static {
		// Field initializers and static blocks run in textual order, so the collections declared
		// above already exist when these calls run. Moving those declarations below this block
		// would not compile, because the block would then use them by simple name before their
		// declaration. Class initialization also finishes this block before any other thread can
		// read the collections through the class. Iteration follows this insertion order.
		FRAMEWORK_MONITORS.add("AmazonCloudWatchLogs");
		FRAMEWORK_MONITORS.add("AmazonCognitoAppClient");
		FRAMEWORK_MONITORS.add("AmazonCognitoIdentityPool");
		FRAMEWORK_MONITORS.add("AmazonCognitoUserPool");
		FRAMEWORK_MONITORS.add("AmazonDataLifecycleManager");
		FRAMEWORK_MONITORS.add("AmazonECRPublicRepository");
		FRAMEWORK_MONITORS.add("AmazonElastiCacheServerless");
		FRAMEWORK_MONITORS.add("AmazonEMR");
		FRAMEWORK_MONITORS.add("AmazonGuardDuty");
		FRAMEWORK_MONITORS.add("AmazonInspector");
		FRAMEWORK_MONITORS.add("AmazonKinesisVideoStream");
		FRAMEWORK_MONITORS.add("AmazonOpenSearchService");
		FRAMEWORK_MONITORS.add("AmazonSecretsManagerRegional");
		FRAMEWORK_MONITORS.add("AmazonWorkSpacesApplication");
		FRAMEWORK_MONITORS.add("AWSAppSync");
		FRAMEWORK_MONITORS.add("AWSBatchQueue");
		FRAMEWORK_MONITORS.add("AWSOrganizations");
		FRAMEWORK_MONITORS.add("AWSCertificateManager");
		FRAMEWORK_MONITORS.add("AWSSystemsManager");
		FRAMEWORK_MONITORS.add("AWSBackup");
		FRAMEWORK_MONITORS.add("AWSBackupVault");
		FRAMEWORK_MONITORS.add("AWSElasticDisasterRecovery");
		FRAMEWORK_MONITORS.add("AWSDRSSourceServer");
		FRAMEWORK_MONITORS.add("AWSDRSRecoveryInstance");
		FRAMEWORK_MONITORS.add("AmazonRDSProxy");
		FRAMEWORK_MONITORS.add("AmazonDocumentDBCluster");
		FRAMEWORK_MONITORS.add("AmazonDocumentDBGlobalClusters");
		FRAMEWORK_MONITORS.add("AmazonDocumentDBInstance");
		FRAMEWORK_MONITORS.add("AmazonWorkspaces");
		FRAMEWORK_MONITORS.add("AmazonVPC");
		FRAMEWORK_MONITORS.add("AmazonMSKCluster");
		FRAMEWORK_MONITORS.add("AmazonRedshift");
		FRAMEWORK_MONITORS.add("AmazonSimpleEmailService");
		FRAMEWORK_MONITORS.add("AmazonVPCLattice");
		FRAMEWORK_MONITORS.add("AmazonRoute53Resolver");
		FRAMEWORK_MONITORS.add("AWSNetworkFirewall");
		FRAMEWORK_MONITORS.add("AWSElasticIP");
		FRAMEWORK_MONITORS.add("AmazonElasticBlockStore");
		FRAMEWORK_MONITORS.add("AmazonDirectConnectVirtualInterface");
		FRAMEWORK_MONITORS.add("AWSPrivateLinkEndpointService");
		FRAMEWORK_MONITORS.add("AWSPrivateLinkEndpoint");
		FRAMEWORK_MONITORS.add("AmazonTransitGateway");
		FRAMEWORK_MONITORS.add("AmazonClientVPN");
		FRAMEWORK_MONITORS.add("AWSSiteToSiteVPN");
		FRAMEWORK_MONITORS.add("AWSStepFunction");
		FRAMEWORK_MONITORS.add("AmazonRabbitMQ");
		FRAMEWORK_MONITORS.add("AmazonActiveMQ");
		FRAMEWORK_MONITORS.add("AmazonDMSReplicationTask");
		FRAMEWORK_MONITORS.add("AmazonDMSReplicationInstance");
		FRAMEWORK_MONITORS.add("AmazonSecretsManager");
		FRAMEWORK_MONITORS.add("AmazonStorageGatewayFileShares");
		FRAMEWORK_MONITORS.add("AmazonStorageGatewayVolumes");
		FRAMEWORK_MONITORS.add("AmazonStorageGateway");
		FRAMEWORK_MONITORS.add("AmazonCloudHSM");
		FRAMEWORK_MONITORS.add("AmazonKeyManagementService");
		FRAMEWORK_MONITORS.add("AmazonFileTransferFamily");
		FRAMEWORK_MONITORS.add("AmazonWebApplicationFirewall");
		FRAMEWORK_MONITORS.add("AmazonDirectConnect");
		FRAMEWORK_MONITORS.add("AmazonAPIGatewayWebSocketAPI");
		FRAMEWORK_MONITORS.add("AmazonElasticContainerRegistry");
		FRAMEWORK_MONITORS.add("AmazonAPIGatewayHTTPAPI");
		FRAMEWORK_MONITORS.add("AmazonAPIGatewayRESTAPI");
		FRAMEWORK_MONITORS.add("AmazonFSxFileCache");
		FRAMEWORK_MONITORS.add("AmazonFSxFileSystem");
		FRAMEWORK_MONITORS.add("AmazonRoute53HealthChecks");
		FRAMEWORK_MONITORS.add("AmazonVpcNatGateway");
		FRAMEWORK_MONITORS.add("AmazonGatewayLoadBalancer");
		FRAMEWORK_MONITORS.add("AmazonCloudFront");
		FRAMEWORK_MONITORS.add("AmazonEC2AutoScaling");
		FRAMEWORK_MONITORS.add("AmazonKinesisDataStreams");
		FRAMEWORK_MONITORS.add("AmazonElasticFileSystem");
		FRAMEWORK_MONITORS.add("AmazonLightsailInstance");
		FRAMEWORK_MONITORS.add("AmazonLightsailDatabase");
		FRAMEWORK_MONITORS.add("AmazonLightsailLoadBalancer");
		FRAMEWORK_MONITORS.add("AWSGlueCrawler");
		FRAMEWORK_MONITORS.add("AWSGlueJob");
		FRAMEWORK_MONITORS.add("AmazonNeptuneCluster");
		FRAMEWORK_MONITORS.add("AmazonNeptuneInstance");
		FRAMEWORK_MONITORS.add("AmazonElastiCacheRedis");
		FRAMEWORK_MONITORS.add("AmazonBedrock");
		FRAMEWORK_MONITORS.add("AmazonBedrockAgents");
		FRAMEWORK_MONITORS.add("AmazonBedrockAgentCoreRuntime");
		FRAMEWORK_MONITORS.add("AmazonBedrockAgentCoreMemory");
		FRAMEWORK_MONITORS.add("AmazonBedrockAgentCoreHarness");
		FRAMEWORK_MONITORS.add("AmazonBedrockAgentCoreGateway");
		FRAMEWORK_MONITORS.add("AmazonBedrockAgentCorePolicyEngine");
		FRAMEWORK_MONITORS.add("AmazonDataFirehose");
		FRAMEWORK_MONITORS.add("AWSHealthEvents");
		FRAMEWORK_MONITORS.add("AWSTrustedAdvisor");
		// These last ten names have no Amazon or AWS prefix, unlike the rest. Lookups compare
		// exact strings, so any code that names these types must use exactly these spellings.
		FRAMEWORK_MONITORS.add("SimpleQueueService");
		FRAMEWORK_MONITORS.add("Lambda");
		FRAMEWORK_MONITORS.add("ApplicationLoadBalancer");
		FRAMEWORK_MONITORS.add("NetworkLoadBalancer");
		FRAMEWORK_MONITORS.add("RDSInstance");
		FRAMEWORK_MONITORS.add("ElasticBeanstalk");
		FRAMEWORK_MONITORS.add("DynamoDB");
		FRAMEWORK_MONITORS.add("ElasticContainerService");
		FRAMEWORK_MONITORS.add("ElasticKubernetesService");
		FRAMEWORK_MONITORS.add("EC2Instance");


		//Error codes or message fragments that indicate the resource was deleted, per monitor type
		RESOURCE_DELETED_CODES.put("AmazonCloudWatchLogs","EmptyResponse");
		// Values mix error code names, such as ResourceNotFoundException, with fragments of
		// human-readable messages, such as the one for the ECR public repository. Fragments depend
		// on the exact wording the service returns.
		RESOURCE_DELETED_CODES.put("AmazonCognitoAppClient","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonCognitoIdentityPool","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonCognitoUserPool","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonDataLifecycleManager","ResourceNotFound");
		// The public and private ECR repository entries share this fragment, so a change in that
		// message wording affects both types.
		RESOURCE_DELETED_CODES.put("AmazonECRPublicRepository","does not exist in the registry");
		RESOURCE_DELETED_CODES.put("AmazonElastiCacheServerless","ServerlessCacheNotFoundFault");
		// The same value, EmptyResponse, is shared by many types here instead of a
		// service-specific error name; every copy must be spelled identically.
		RESOURCE_DELETED_CODES.put("AmazonEMR","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonGuardDuty","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonInspector","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonKinesisVideoStream","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonOpenSearchService","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonSecretsManagerRegional","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonWorkSpacesApplication","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AWSAppSync","API not found");
		RESOURCE_DELETED_CODES.put("AWSBatchQueue","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AWSOrganizations","OrganizationalUnitNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonVPC","InvalidVpcID.NotFound");
		RESOURCE_DELETED_CODES.put("AWSCertificateManager","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AWSSystemsManager","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AWSBackup","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AWSBackupVault","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AWSElasticDisasterRecovery","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AWSDRSSourceServer","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AWSDRSRecoveryInstance","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonRDSProxy","DBProxyNotFoundFault");
		RESOURCE_DELETED_CODES.put("AmazonDocumentDBCluster","DBClusterNotFoundFault");
		RESOURCE_DELETED_CODES.put("AmazonDocumentDBGlobalClusters","GlobalClusterNotFoundFault");
		RESOURCE_DELETED_CODES.put("AmazonDocumentDBInstance","DBInstanceNotFound");
		RESOURCE_DELETED_CODES.put("AmazonWorkspaces","EmptyResponse");
		// The apostrophe here is the typographic U+2019 character, not ASCII; a plain string
		// comparison will not match a message that uses the ASCII apostrophe.
		RESOURCE_DELETED_CODES.put("AmazonMSKCluster","The requested resource doesn’t exist.");
		RESOURCE_DELETED_CODES.put("AmazonRedshift","ClusterNotFound");
		RESOURCE_DELETED_CODES.put("AmazonSimpleEmailService","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonVPCLattice","cannot be found");
		RESOURCE_DELETED_CODES.put("AmazonRoute53Resolver","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AWSNetworkFirewall","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AWSElasticIP","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonElasticBlockStore","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonDirectConnectVirtualInterface","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AWSPrivateLinkEndpointService","InvalidServiceName");
		RESOURCE_DELETED_CODES.put("AWSPrivateLinkEndpoint","InvalidVpcEndpointId.NotFound");
		RESOURCE_DELETED_CODES.put("AmazonTransitGateway","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonClientVPN","InvalidClientVpnEndpointId.NotFound");
		RESOURCE_DELETED_CODES.put("AWSSiteToSiteVPN","InvalidVpnConnectionID.NotFound");
		RESOURCE_DELETED_CODES.put("AWSStepFunction","StateMachineDoesNotExist");
		// RabbitMQ and ActiveMQ share one fragment, as do the three API Gateway types further
		// down.
		RESOURCE_DELETED_CODES.put("AmazonRabbitMQ","Cannot find broker ID");
		RESOURCE_DELETED_CODES.put("AmazonActiveMQ","Cannot find broker ID");
		RESOURCE_DELETED_CODES.put("AmazonDMSReplicationTask","ResourceNotFoundFault");
		RESOURCE_DELETED_CODES.put("AmazonDMSReplicationInstance","ResourceNotFoundFault");
		RESOURCE_DELETED_CODES.put("AmazonSecretsManager","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonStorageGatewayFileShares","FileShareNotFound");
		RESOURCE_DELETED_CODES.put("AmazonStorageGatewayVolumes","VolumeNotFound");
		RESOURCE_DELETED_CODES.put("AmazonStorageGateway","GatewayNotFound");
		RESOURCE_DELETED_CODES.put("AmazonCloudHSM","EmptyResponse");
		// NotFoundException is a substring of ResourceNotFoundException, so any substring test
		// with this value also succeeds on that longer code; the same holds for the Lightsail
		// entries.
		RESOURCE_DELETED_CODES.put("AmazonKeyManagementService","NotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonFileTransferFamily","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonWebApplicationFirewall","WAFNonexistentItemException");
		RESOURCE_DELETED_CODES.put("AmazonDirectConnect","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonAPIGatewayWebSocketAPI","Invalid API identifier");
		RESOURCE_DELETED_CODES.put("AmazonElasticContainerRegistry","does not exist in the registry");
		RESOURCE_DELETED_CODES.put("AmazonAPIGatewayHTTPAPI","Invalid API identifier");
		RESOURCE_DELETED_CODES.put("AmazonAPIGatewayRESTAPI","Invalid API identifier");
		RESOURCE_DELETED_CODES.put("AmazonFSxFileCache","FileCacheNotFound");
		RESOURCE_DELETED_CODES.put("AmazonFSxFileSystem","FileSystemNotFound");
		RESOURCE_DELETED_CODES.put("AmazonRoute53HealthChecks","NoSuchHealthCheck");
		RESOURCE_DELETED_CODES.put("AmazonVpcNatGateway","NatGatewayNotFound");
		RESOURCE_DELETED_CODES.put("AmazonCloudFront","NoSuchDistribution");
		RESOURCE_DELETED_CODES.put("AmazonEC2AutoScaling","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AmazonKinesisDataStreams","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonElasticFileSystem","FileSystemNotFound");
		RESOURCE_DELETED_CODES.put("AmazonLightsailInstance","NotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonLightsailDatabase","NotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonLightsailLoadBalancer","NotFoundException");
		RESOURCE_DELETED_CODES.put("AWSGlueCrawler","EntityNotFoundException");
		RESOURCE_DELETED_CODES.put("AWSGlueJob","EntityNotFoundException");
		RESOURCE_DELETED_CODES.put("AmazonNeptuneCluster","DBClusterNotFoundFault");
		RESOURCE_DELETED_CODES.put("AmazonNeptuneInstance","DBInstanceNotFound");
		RESOURCE_DELETED_CODES.put("AmazonElastiCacheRedis","CacheClusterNotFound");
		RESOURCE_DELETED_CODES.put("AmazonBedrock","EmptyResponse");
		// From here on, several values hold more than one fragment joined by a pipe character, and
		// this one also uses the typographic apostrophe. A fragment that itself contained a pipe
		// would make the value ambiguous to split.
		RESOURCE_DELETED_CODES.put("AmazonBedrockAgents","ResourceNotFoundException|doesn’t exist");
		RESOURCE_DELETED_CODES.put("AmazonBedrockAgentCoreRuntime","ResourceNotFoundException|not found");
		RESOURCE_DELETED_CODES.put("AmazonBedrockAgentCoreMemory","ResourceNotFoundException|not found");
		RESOURCE_DELETED_CODES.put("AmazonBedrockAgentCoreHarness","ResourceNotFoundException|not found");
		// As a substring, "t exist" occurs in both "doesn't exist" and "doesn’t exist", so this
		// entry covers either apostrophe; for example, "Gateway doesn’t exist" contains it.
		RESOURCE_DELETED_CODES.put("AmazonBedrockAgentCoreGateway","ResourceNotFoundException|not found|t exist");
		RESOURCE_DELETED_CODES.put("AmazonBedrockAgentCorePolicyEngine","ResourceNotFoundException|not found");
		RESOURCE_DELETED_CODES.put("AmazonDataFirehose","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("AWSHealthEvents","EmptyResponse");
		RESOURCE_DELETED_CODES.put("AWSTrustedAdvisor","EmptyResponse");
		// A HashMap does not keep insertion order, so placing this entry away from the matching
		// list position has no effect on lookups.
		RESOURCE_DELETED_CODES.put("AmazonGatewayLoadBalancer","LoadBalancerNotFound");
		RESOURCE_DELETED_CODES.put("ApplicationLoadBalancer","LoadBalancerNotFound");
		RESOURCE_DELETED_CODES.put("NetworkLoadBalancer","LoadBalancerNotFound");
		RESOURCE_DELETED_CODES.put("SimpleQueueService","QueueDoesNotExist");
		RESOURCE_DELETED_CODES.put("Lambda","Function not found");
		RESOURCE_DELETED_CODES.put("RDSInstance","EmptyResponse");
		RESOURCE_DELETED_CODES.put("ElasticBeanstalk","EmptyResponse");
		RESOURCE_DELETED_CODES.put("DynamoDB","ResourceNotFoundException");
		RESOURCE_DELETED_CODES.put("ElasticContainerService","EmptyResponse");
		// The fragment ends at the colon, before any cluster name, so it can only match the fixed
		// prefix of the message and not one that names a particular cluster.
		RESOURCE_DELETED_CODES.put("ElasticKubernetesService","No cluster found for name:");
		RESOURCE_DELETED_CODES.put("EC2Instance","EmptyResponse");


		//Bedrock AgentCore
		ERROR_TYPE_IN_HEADER_MONITORS.add("AmazonBedrockAgentCoreRuntime");
		// Together with the add just above, these five names must match the AgentCore entries in
		// both collections above character for character. Each of the five also has a pipe-joined
		// value in RESOURCE_DELETED_CODES.
		ERROR_TYPE_IN_HEADER_MONITORS.add("AmazonBedrockAgentCoreMemory");
		ERROR_TYPE_IN_HEADER_MONITORS.add("AmazonBedrockAgentCoreHarness");
		ERROR_TYPE_IN_HEADER_MONITORS.add("AmazonBedrockAgentCoreGateway");
		ERROR_TYPE_IN_HEADER_MONITORS.add("AmazonBedrockAgentCorePolicyEngine");
	}
}
