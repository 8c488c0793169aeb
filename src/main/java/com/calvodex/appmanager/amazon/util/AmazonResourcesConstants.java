/*
 * Collects the shared constants that Amazon monitoring code uses. These include comma-separated
 * service and monitor-type lists, region arrays and defaults, property keys, the start and end
 * markers and header rows that frame tab-pipe text tables, SQL text, kubectl and AWS CLI argument
 * templates, and numeric thresholds. Every member is static, and initialization runs in textual
 * order: one static block builds discoveryAttributes, another fills LIGHTSAIL_MONITORS, region
 * display names are fetched from CloudConstants, and five thresholds are read from global
 * configuration with built-in fallbacks. Templates containing %s need String.format arguments in
 * placeholder order.
 */
package com.calvodex.appmanager.amazon.util;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.CloudConstants;
import com.adventnet.appmanager.util.DBUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

/**
 * Holds no instance state: callers read the static members directly, and initializing the class
 * runs the configuration and database reads further down.
 */
public class AmazonResourcesConstants {


    public static final String AMAZON_TYPE = "Amazon";
    /**
     * Entries are short service codes, several of which match the *SERVICE constants below (EC2,
     * RDS, ALB, BEANSTALK, DYNAMODB, ECS, EKS, LAMBDA, NLB, S3, SNS, SQS). Callers must split on
     * commas to get individual codes.
     */
    public static final String AMAZON_SUPPORTEDSERVICES = "AmazonBedrockAgentCoreRuntime,AmazonBedrockAgentCoreMemory,AmazonBedrockAgentCoreHarness,AmazonBedrockAgentCoreGateway,AmazonBedrockAgentCorePolicyEngine,AWSBatchQueue,AmazonOpenSearchService,AmazonGuardDuty,AmazonCloudWatchLogs,AmazonDataLifecycleManager,AmazonInspector,AWSOrganizations,AWSAppSync,AmazonWorkSpacesApplication,AmazonElastiCacheServerless,AmazonSecretsManagerRegional,AmazonCognitoIdentityPool,AmazonCognitoUserPool,AmazonCognitoAppClient,AmazonEMR,AmazonECRPublicRepository,AmazonKinesisVideoStream,AmazonElasticBlockStore,AmazonEC2AutoScaling,AmazonKinesisDataStreams,AmazonBedrock,AmazonBedrockAgents,AmazonLightsailInstance,AmazonLightsailDatabase,AmazonLightsailLoadBalancer,AWSGlueCrawler,AWSGlueJob,AmazonNeptuneCluster,AmazonNeptuneInstance,AmazonRDSProxy,AWSDRSSourceServer,AWSDRSRecoveryInstance,AWSBackup,AWSBackupVault,AWSElasticDisasterRecovery,ALB,BEANSTALK,AWSCertificateManager,AWSSystemsManager,AmazonDocumentDBCluster,AmazonDocumentDBGlobalClusters,AmazonDocumentDBInstance,AmazonVPC,AmazonMSKCluster,AmazonRedshift,AmazonSimpleEmailService,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSElasticIP,AmazonDirectConnectVirtualInterface,AWSStepFunction,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonFSxFileSystem,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,AmazonWorkspaces,AmazonElastiCacheRedis,AmazonDataFirehose,AWSHealthEvents,AWSTrustedAdvisor,DYNAMODB,EC2,ECS,EKS,LAMBDA,NLB,RDS,S3,SNS,SQS";
    /**
     * Both codes here also appear in AMAZON_SUPPORTEDSERVICES, so membership in this list marks a
     * subset of supported services rather than extra ones.
     */
    public static final String AMAZON_OLDSERVICES = "S3,SNS";
    /**
     * Monitor-type names, not service codes: the same resources appear here under the names held
     * by the monitor-type constants below (EC2Instance, RDSInstance, ApplicationLoadBalancer,
     * ElasticBeanstalk and so on). The static block below derives discoveryAttributes from this
     * string.
     */
    public static final String AMAZON_SUPPORTEDMONITORTYPES = "AmazonBedrockAgentCoreRuntime,AmazonBedrockAgentCoreMemory,AmazonBedrockAgentCoreHarness,AmazonBedrockAgentCoreGateway,AmazonBedrockAgentCorePolicyEngine,AmazonOpenSearchService,AmazonGuardDuty,AmazonCloudWatchLogs,AmazonDataLifecycleManager,AmazonInspector,AWSOrganizations,AWSAppSync,AmazonWorkSpacesApplication,AmazonElastiCacheServerless,AmazonSecretsManagerRegional,AmazonCognitoIdentityPool,AmazonCognitoUserPool,AmazonCognitoAppClient,AmazonEMR,AmazonECRPublicRepository,AmazonKinesisVideoStream,AmazonElasticBlockStore,AmazonEC2AutoScaling,AmazonKinesisDataStreams,AmazonBedrock,AmazonBedrockAgents,AmazonLightsailInstance,AmazonLightsailDatabase,AmazonLightsailLoadBalancer,AWSGlueCrawler,AWSGlueJob,AmazonNeptuneCluster,AmazonNeptuneInstance,AmazonRDSProxy,AWSDRSSourceServer,AWSDRSRecoveryInstance,AWSBackup,AWSBackupVault,AWSElasticDisasterRecovery,AWSCertificateManager,AWSSystemsManager,AmazonDocumentDBCluster,AmazonDocumentDBGlobalClusters,AmazonDocumentDBInstance,AmazonVPC,AmazonMSKCluster,AmazonRedshift,AmazonSimpleEmailService,AmazonVPCLattice,AmazonRoute53Resolver,AWSNetworkFirewall,AWSStepFunction,AWSElasticIP,AmazonDirectConnectVirtualInterface,AmazonClientVPN,AWSSiteToSiteVPN,AWSPrivateLinkEndpointService,AWSPrivateLinkEndpoint,AmazonTransitGateway,ApplicationLoadBalancer,ElasticBeanstalk,AmazonRabbitMQ,AmazonActiveMQ,AmazonDMSReplicationTask,AmazonDMSReplicationInstance,AmazonSecretsManager,AmazonStorageGatewayFileShares,AmazonStorageGatewayVolumes,AmazonStorageGateway,AmazonCloudHSM,AmazonKeyManagementService,AmazonWebApplicationFirewall,AmazonFileTransferFamily,AmazonAPIGatewayWebSocketAPI,AmazonDirectConnect,AmazonElasticContainerRegistry,AmazonGatewayLoadBalancer,AmazonVpcNatGateway,AmazonAPIGatewayHTTPAPI,AmazonAPIGatewayRESTAPI,AmazonFSxFileCache,AmazonFSxFileSystem,AmazonCloudFront,AmazonRoute53HealthChecks,AmazonElasticFileSystem,AmazonWorkspaces,AmazonElastiCacheRedis,AmazonDataFirehose,AWSHealthEvents,AWSTrustedAdvisor,DynamoDB,EC2Instance,ElasticContainerService,ElasticKubernetesService,Lambda,NetworkLoadBalancer,RDSInstance,S3,SimpleNotificationService,SimpleQueueService";
    /**
     * Matched by name against monitor types, so entries must be spelled exactly as in
     * AMAZON_SUPPORTEDMONITORTYPES; splitting on commas gives one array element per listed entry.
     */
    public static final String AMAZON_NO_CONFIG_TYPES = "AmazonGuardDuty,AmazonSecretsManagerRegional,AmazonGuardDuty,AmazonCloudWatchLogs,AmazonInspector,AmazonBedrock,AmazonSimpleEmailService,AWSBackup,AWSElasticDisasterRecovery,AWSTrustedAdvisor";
    public static final String AMAZONSERVICES = "AmazonServices";



    public static final String EC2SERVICE = "EC2";
    public static final String RDSSERVICE = "RDS";
    public static final String S3SERVICE = "S3";
    public static final String SNSSERVICE = "SNS";
    public static final String DYNAMODBSERVICE = "DYNAMODB";
    public static final String ALBSERVICE = "ALB";
    public static final String NLBSERVICE = "NLB";
    public static final String SQSSERVICE = "SQS";
    public static final String LAMBDASERVICE = "LAMBDA";
    public static final String ELASTICBEANSTALKSERVICE = "BEANSTALK";
    public static final String ECS = "ECS";
    public static final String EKS = "EKS";
    /**
     * Suffix appended to each monitor type to form its discovery attribute key.
     */
    public static final String MONITOR_TYPE_NAME = "_Name";
    /**
     * Public, non-final and mutable. Any code that adds to it or reassigns it changes what every
     * other reader sees.
     */
    public static List<String> discoveryAttributes = new ArrayList<>();
    static {
        // Splits the monitor-type list on commas and appends "_Name" to each entry, so
        // "EC2Instance" becomes "EC2Instance_Name". The list keeps the string's order. This block
        // must stay below the declaration of discoveryAttributes, because static initializers run
        // top to bottom and the list has to exist before add is called.
        for (String monitorType : AMAZON_SUPPORTEDMONITORTYPES.split(",")) {
            discoveryAttributes.add(monitorType + MONITOR_TYPE_NAME);
        }
    }

    public static final String AMAZONTYPE = "Amazon";

    public static final String EC2INSTANCE = "EC2Instance";
    public static final String RDSINTANCE = "RDSInstance";
    public static final String DYNAMODB = "DynamoDB";
    public static final String APPLICATIONLOADBALANCER = "ApplicationLoadBalancer";
    public static final String NETWORKLOADBALANCER = "NetworkLoadBalancer";
    public static final String SQSMONITORTYPE = "SimpleQueueService";
    public static final String LAMBDATYPE = "Lambda";
    public static final String ELASTICBEANSTALKMONITORTYPE = "ElasticBeanstalk";
    /**
     * Follows the pattern "Amazon_" + table name + "_ROW", where the table name is the one inside
     * S3TABLESTARTS ("S3 Buckets").
     */
    public static final String S3BUCKETMOTYPE = "Amazon_S3 Buckets_ROW";
    /**
     * Same pattern as the S3 value, built from the "Topic wise metrics" table named in
     * SNSTOPICDATASTARTS.
     */
    public static final String SNSBUCKETMOTYPE = "Amazon_Topic wise metrics_ROW";
    public static final String ECSMONITORTYPE = "ElasticContainerService";
    public static final String EKSMONITORTYPE = "ElasticKubernetesService";

    /**
     * A tab followed by a pipe, the same string as SEPARATORWITHTAB. The pipe is a regex
     * metacharacter, so String.split with this value unquoted matches either a tab or the empty
     * string. Use Pattern.quote or a literal split to break rows into columns.
     */
    public static final String CONFTABLECOLUMNDELIMITER = "\t|";
    public static final String CONFTABLETABSPACE = "\t";
    public static final String HTMLBREAK = "<br>";



    /**
     * Placeholder written in place of a value that has no data.
     */
    public static final String NO_DATA = "-";
    public static final String TIMEOUT = "timeout";
    public static final String MONITORERROR = "monitorError";
    public static final String MONITORERROR_DELIMITER = "##";
    /**
     * Three distinct integer severity codes (1, 4 and 5). Compare them by value; they are not
     * contiguous, so code must not assume a range between them.
     */
    public static final int MONITORERROR_CRITICAL=1;
    public static final int MONITORERROR_WARNING=4;
    public static final int MONITORERROR_CLEAR=5;


    /**
     * Every element has the form area-direction-number. The array is public and non-final, so
     * assigning to an element changes it for every caller.
     */
    public static String[] globalRegions = new String[] {"us-east-1", "us-east-2", "us-west-1", "us-west-2", "ca-central-1", "eu-west-1", "eu-west-2", "eu-west-3", "eu-central-1", "eu-north-1", "ap-south-1", "ap-northeast-1", "ap-northeast-2", "ap-southeast-1", "ap-southeast-2", "sa-east-1", "ap-east-1", "ap-northeast-3", "me-south-1", "af-south-1", "eu-south-1","ap-southeast-3", "ap-south-2", "eu-central-2", "eu-south-2", "me-central-1", "ap-southeast-4", "il-central-1", "ap-southeast-5", "ap-southeast-7","ca-west-1", "mx-central-1", "ap-east-2", "ap-southeast-6"};
    ;
    /**
     * Its default, cn-north-1, is the second element of this array.
     */
    public static String[] chinaRegions = new String[] {"cn-northwest-1", "cn-north-1"};
    ;
    /**
     * Its default, us-gov-east-1, is the first element of this array.
     */
    public static String[] awsGovCloudRegions = new String[] {"us-gov-east-1", "us-gov-west-1"};
    ;

    /**
     * Each of the three defaults below is a member of its matching region array above.
     */
    public static String defaultChinaRegion = "cn-north-1";
    public static String defaultGovCloudRegion = "us-gov-east-1";
    public static String defaultGlobalRegion = "us-east-1";

    /**
     * Fetched once when the class initializes. If CloudConstants throws here, the class fails with
     * ExceptionInInitializerError and every later use fails with NoClassDefFoundError.
     */
    public static HashMap<String, String> regionWiseCodeAndNames = CloudConstants.getAwsRegionDisplayNames();

    /**
     * AWSREGIONPROP ("REGION") and REGIONPROP ("SQSRegion") are different keys, so a region stored
     * under one is not found under the other.
     */
    public static final String AWSREGIONPROP = "REGION";
    public static final String REGIONPROP = "SQSRegion";
    public static final String AWSACCESSKEY = "accessKey";
    /**
     * The secret access key is stored under the property name "Password", not under a name
     * containing "secret".
     */
    public static final String AWSSECRETACCESSKEY = "Password";
    public static final String AWSACCOUNTID = "AwsAccountId";
    public static final String ACCOUNT_TYPE = "AccountType";
    public static final String DCCOMPONENT = "DCComponents";
    public static final String RESOURCEIDPROP = "resourceid";
    public static final String POLLINTERVALPROP = "pollintervalinmin";
    public static final String AUTHENTICATIONPROP = "authentication";
    public static final String AUTHPASSEDPROP = "passed";
    public static final String AUTHFAILEDPROP = "failed";
    public static final String STREAMENABLED = "ENABLED";
    public static final String STREAMDISABLED = "DISABLED";
    public static final String STREAMACTIVE = "ACTIVE";

    public static final String SERVICEINSTANCEID = "INSTANCEID";

    public static final String SNSTOPICDATASTARTS = "<--table Topic wise metrics starts-->\n";
    /**
     * Eight columns separated by tab-pipe and ending in a newline, so the header can be
     * concatenated directly after SNSTOPICDATASTARTS and followed by data rows.
     */
    public static final String SNSTOPICDATAHEADERS = "TopicARN\t|TopicName\t|TopicRegion\t|MsgPublishedPerTopic\t|NotificationsDeliveredPerTopic\t|NotificationsFailedPerTopic\t|PublishSizePerTopic\t|SubscriptionCount\n";
    public static final String SNSTOPICDATAENDS = "<--table Topic wise metrics ends-->\n";
    public static final String SNSREGIONDATASTARTS = "<--table Region wise metrics starts-->\n";
    /**
     * Seven columns in the same tab-pipe format, framed by the region-wise start and end markers.
     */
    public static final String SNSREGIONDATAHEADERS = "Region\t|NumOfTopicsPerRegion\t|MsgPublishedPerRegion\t|NotificationsDeliveredPerRegion\t|NotificationsFailedPerRegion\t|PublishSizePerRegion\t|SMSMonthToDateUSDPerRegion\n";
    public static final String SNSREGIONDATAENDS = "<--table Region wise metrics ends-->\n";

    /****************** DynamoDB Constants start***********************/
    public static final String DDBACCOUNTTABLESTARTS = "<--table DynamoDB Account Limits starts-->\n";
    /**
     * Columns here are separated by a bare pipe, not by the tab-pipe pair used in the other header
     * rows, so a reader of this table must split on "|" alone.
     */
    public static final String DDBACCOUNTTABLEHEADERS = "DdbRegion|DdbRegionName|RegionMaxReadCU|RegionMaxWriteCU|RegionProvisionedReadCU|RegionProvisionedWriteCU|TableReadMaximumLimit|TableWriteMaximumLimit\n";
    public static final String DDBACCOUNTTABLEENDS = "<--table DynamoDB Account Limits ends-->\n";
    /*******************DynamoDB Constants end************************/

    /************************AWS Billing Constants Start**************************/
    public static final String AWSBILLINGDCCOMPONENT = "AWSBilling";
    /**
     * The start marker, header and end marker each end in a newline, so a table is built by
     * appending the start, the header, one line per row and the end in that order.
     */
    public static final String MTDSERVICESTTABLESTARTS = "<--table Month-to-Date Spend by Service starts-->\n";
    public static final String MTDSERVICESTTABLEHEADERS = "AWSService\t|MTDCostByService\n";
    public static final String MTDSERVICESTTABLEENDS = "<--table Month-to-Date Spend by Service ends-->\n";
    /**
     * Date pattern with a four-digit year and a two-digit month and day, separated by dashes. MM
     * means month here; lowercase mm would mean minutes.
     */
    public static final String AWSBILLINGDATEFORMAT = "yyyy-MM-dd";
    /************************AWS Billing Constants End**************************/

    public static final String FIFO = "FIFO";
    /**
     * SQS queue types: FIFO queues versus standard queues.
     */
    public static final String STANDARD = "Standard";

    public static final String FUNCTIONNAME = "FUNCTION";
    /**
     * Takes two bind parameters in order, the parent resource id and the child type. It returns
     * the id and name of each child mapped to that parent.
     */
    public static final String PARENTCHILDMOQUERY = "select RESOURCEID, RESOURCENAME from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE=?";

    /********************** ElasticBeanstalk Constants Start**********************/
    public static final String PARENTCHILDMOQUERYFORMULTIPLESERVICES = "select RESOURCEID, RESOURCENAME, TYPE from AM_ManagedObject join AM_PARENTCHILDMAPPER on AM_ManagedObject.RESOURCEID=AM_PARENTCHILDMAPPER.CHILDID where AM_PARENTCHILDMAPPER.PARENTID=? and TYPE";
    public static final String ELASTICBEANSTALKEVENTS = "ElasticBeanstalkEvents";
    public static final String SEPARATORWITHTAB = "\t|";

/****************** ElasticBeanstalk Constants end***********************/

/*S3 Starts*/
    public static final String NUMBEROFS3BUCKETSMETRIC = "NumOfS3Buckets";
    public static final String S3STORAGEDCC = "S3BucketTABLEDATA";
    public static final String S3REQUESTDCC = "S3BucketREQUESTDATA";
    public static final String S3TABLESTARTS = "<--table S3 Buckets starts-->\n";
    /**
     * Sixteen column names, tab-pipe separated, framed by S3TABLESTARTS and S3TABLEENDS.
     */
    public static final String S3TABLEHEADERS = "BucketName\t|Creation Time\t|Bucket Size\t|Bucket Location\t|Virtual Folders\t|Number of Objects\t|GetRequests\t|PutRequests\t|AllRequests\t|AllRequestsRate\t|4xxErrors\t|5xxErrors\t|BytesDownloaded\t|BytesUploaded\t|TotalRequestLatency\t|FirstByteLatency\t\n";
    public static final String S3TABLEENDS = "<--table S3 Buckets ends-->\n";

    /*S3 Ends*/

    /*ECS Starts*/
    public static final String RESOURCETYPE = "RESOURCETYPE";
    public static final String NUMBEROFECSCLUSTERS = "NumberOfECSClusters";
    public static final String CLUSTERNAME = "ClusterName";
    public static final String NUMBEROFEC2INSTANCES = "NumOfEc2Instances";

    /*Advanced Settings*/
    public static final String ADVANCEDSETTINGS = "AdvancedSettings";

    /*Stop Discovery*/
    public static final String STOPDISCOVERY = "StopDiscovery";

    /*DeletedResourceAction*/
    public static final String DELETEDRESOURCEACTION = "DeletedResourceAction";

    /*NameFilterRegex*/
    public static final String NAMEFILTERREGEX = "NameFilterRegex";

    /**
     * Matches any resource name, including the empty string, so it lets every resource through the
     * name filter.
     */
    public static final String DEFAULTREGEX = ".*";

    public static final String AWSGLOBAL = "AwsGlobal";
    public static final String AWSCHINA = "AwsChina";
    public static final String AWSGOVCLOUD = "AwsGovCloud";

    public static final String ALLREGIONS = "All-Regions";

    public static final String EKSCLUSTERNAME = "EKSClusterName";

    public static final String KUBE_SET_PROXY_CMD = "config set clusters.%s.proxy-url %s";

    /**
     * The kubectl commands below are argument strings only, with no executable name. Each requests
     * JSON output except the describe and top commands, which return plain text.
     */
    public static final String KUBE_VERSION_CMD = "version -o json";
    public static final String KUBE_NAMESPACE_CMD = "get namespaces -o json";
    public static final String KUBE_NODE_CMD = "get nodes -o json";
    public static final String KUBE_PODS_CMD = "get pods -o json --all-namespaces";
    public static final String KUBE_SERVICE_CMD = "get services -o json --all-namespaces";
    public static final String KUBE_DEPLOYMENT_CMD = "get deployments -o json --all-namespaces";
    public static final String KUBE_PV_CMD = "get persistentvolumes -o json --all-namespaces";
    public static final String KUBE_PVC_CMD = "get persistentvolumeclaims -o json --all-namespaces";
    public static final String KUBE_NODE_DESCRIBE_CMD = "describe nodes";

    /**
     * AWS CLI arguments: the region comes first, then the cluster name. For example, "us-east-1"
     * and "prod" give "eks --region us-east-1 update-kubeconfig --name prod".
     */
    public static final String KUBE_CONFIG_CMD = "eks --region %s update-kubeconfig --name %s";

    public static final String NUMBEROFEKSCLUSTERS = "NumberOfEKSClusters";

    /**
     * Contains MONITORERROR_DELIMITER ("##") as a prefix, so text joined with "###" cannot be
     * split cleanly on "##".
     */
    public static final String TRIPLEHASH = "###";

    public static final String KUBE_TOP_POD_CMD = "top pod --all-namespaces";
    /**
     * The single placeholder takes a node name, which makes this a raw API GET of that node's
     * kubelet stats summary through the API server proxy.
     */
    public static final String KUBE_NODE_STATS_SUMMARY_CMD = "get --raw /api/v1/nodes/%s/proxy/stats/summary";


    public static final String NODEALLOCATABLE = "nodeallocatable";
    public static final String PODLIMITS = "podlimits";
    public static final String PODREQUESTS = "podrequests";

    /**
     * Fully qualified class-name template. The placeholder takes a prefix; for example,
     * "EC2Instance" gives com.calvodex.appmanager.amazon.constants.EC2InstanceConstants.
     */
    public static final String FRAMEWORKCONSTANTSFILE = "com.calvodex.appmanager.amazon.constants.%sConstants";

    /**
     * The reference is final, but the list itself is a mutable ArrayList. Its three entries, added
     * by the block below, all appear in AMAZON_SUPPORTEDMONITORTYPES.
     */
    public static final List<String> LIGHTSAIL_MONITORS = new ArrayList<>();
    static {
        LIGHTSAIL_MONITORS.add("AmazonLightsailInstance");
        LIGHTSAIL_MONITORS.add("AmazonLightsailDatabase");
        LIGHTSAIL_MONITORS.add("AmazonLightsailLoadBalancer");
    }

    /**
     * These four values describe an EC2 Query API DescribeRegions request: the action and API
     * version go in the request parameters, the request path is the root, and "ec2" is the service
     * it is addressed to.
     */
    public static final String DESCRIBE_REGIONS_ACTION = "DescribeRegions";

    public static final String DESCRIBE_REGIONS_VERSION = "2016-11-15";

    public static final String DESCRIBE_REGIONS_URI = "/";

    public static final String EC2_SERVICE_NAME = "ec2";

    /**
     * Read once when the class initializes. The global config value for the key is parsed by
     * AMSecurityUtil.parseInt; if that returns null, Optional falls back to 50. Being static
     * final, the field does not see later config changes. If the database call throws, class
     * initialization fails.
     */
    public static final Integer AWS_AUTOSCALING_EC2_THRESHOLD = Optional.ofNullable(AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.ec2.autoscaling.threshold", "50"), false)).orElse(50);

    /**
     * Same read-once pattern, with 50 as the fallback when parsing yields null.
     */
    public static final Integer AWS_DELETED_RESOURCE_THRESHOLD = Optional.ofNullable(AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.deleted.resource.threshold", "50"), false)).orElse(50);

    /**
     * Same pattern with a fallback of 2000. It pairs with the maximum below, whose fallback is
     * 5000.
     */
    public static final Integer AWS_UNMANAGED_MIN_THRESHOLD = Optional.ofNullable(AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.unmanage.min.threshold", "2000"), false)).orElse(2000);

    /**
     * Same pattern with a fallback of 5000.
     */
    public static final Integer AWS_UNMANAGED_MAX_THRESHOLD = Optional.ofNullable(AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.unmanage.max.threshold", "5000"), false)).orElse(5000);

    /**
     * Same pattern, with a fallback of 3600 seconds, which is one hour.
     */
    public static final Integer AWS_ASSUME_ROLE_DURATION_SECONDS = Optional.ofNullable(AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.assume.role.duration.seconds", "3600"), false)).orElse(3600);

    public static final long AWS_APM_ACCOUNT_ID = 921734158253L ;
}
