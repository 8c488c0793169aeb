/*
 * Configures the monitor that lists and reads DocumentDB clusters through the rds
 * DescribeDBClusters query API, all by filling fields inherited from AmazonAPIConstants. The list
 * request adds an engine filter of docdb, and the get request adds one cluster identifier. Both
 * write into the shared queryParameters map before wrapping it in an APIRequests. Each DBCluster
 * node of the XML response is mapped by XPath to configuration metrics and conf headers, and a
 * type function decides per node which monitor type, if any, it becomes.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

/**
 * This Class contain the listapi,getapi,getApiParams and configuration details for 
 * documentDB monitor type - AmazonDocumentDBCluster
 *
 */
public class AmazonDocumentDBClusterConstants extends AmazonAPIConstants{

	public AmazonDocumentDBClusterConstants() {
		this.serviceName = "rds";
		this.useGlobalRegion = false;
		// Action and Version go into every request, because both request builders send the whole
		// queryParameters map.
		this.queryParameters.put("Action", "DescribeDBClusters");
		this.queryParameters.put("Version", "2014-10-31");

		this.getAPIURI = "/";
		this.listAPIURI = "/";
		// The second element matches the suffix of the @Argument-AmazonDocumentDBClusterIdentifier
		// conf header set below.
		this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AmazonDocumentDBClusterIdentifier"};
		this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
		this.xmlNodeName = "/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster";
		this.responseType = "text/xml";

		// Pairs ClusterStatus with the value Available; since ClusterStatus passes through
		// changeFirstLetterToUpperCase, a raw status of available would read Available and match.
		this.stateMetricValues = new String[]{"ClusterStatus","Available"};
		// Each entry is an absolute XPath into the response plus the name of a conversion step, so
		// booleans, lists and timestamps each get their own step.
		this.configurationMetrics.put("ClusterStatus" , new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/Status","changeFirstLetterToUpperCase"});
		this.configurationMetrics.put("DeletionProtection", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/DeletionProtection","setEnabledDisabledForBoolean"});
		this.configurationMetrics.put("StorageEncrypted", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/StorageEncrypted","setEnabledDisabledForBoolean"});
		this.configurationMetrics.put("MultiAZ", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/MultiAZ","setEnabledDisabledForBoolean"});
		this.configurationMetrics.put("Endpoint", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/Endpoint",""});
		this.configurationMetrics.put("ReaderEndpoint", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/ReaderEndpoint",""});
		this.configurationMetrics.put("Engine", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/Engine",""});
		this.configurationMetrics.put("EngineVersion", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/EngineVersion",""});
		this.configurationMetrics.put("MasterUsername", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/MasterUsername",""});
		// Several AvailabilityZone elements can match, hence the list conversion;
		// VPCSecurityGroups below is handled the same way.
		this.configurationMetrics.put("AvailabilityZones", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/AvailabilityZones/AvailabilityZone","listToCommaSeparatedString"});
		this.configurationMetrics.put("DBSubnetGroup", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/DBSubnetGroup",""});
		this.configurationMetrics.put("BackupRetentionPeriod", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/BackupRetentionPeriod",""});
		this.configurationMetrics.put("PreferredBackupWindow", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/PreferredBackupWindow",""});
		this.configurationMetrics.put("PreferredMaintenanceWindow", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/PreferredMaintenanceWindow",""});
		this.configurationMetrics.put("KmsKeyId", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/KmsKeyId",""});
		this.configurationMetrics.put("Port", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/Port", ""});
		this.configurationMetrics.put("EarliestRestorableTime", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/EarliestRestorableTime","convertZuluToLocalDate"});
		this.configurationMetrics.put("LatestRestorableTime", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/LatestRestorableTime","convertZuluToLocalDate"});
		this.configurationMetrics.put("VPCSecurityGroups", new String[]{"/DescribeDBClustersResponse/DescribeDBClustersResult/DBClusters/DBCluster/VpcSecurityGroups/VpcSecurityGroupMembership/VpcSecurityGroupId","listToCommaSeparatedString"});

		//Headers in the .conf files
		this.monitorCONFHeaders.put("Resource Name", new Object[]{"DBClusterIdentifier",AmazonCustomTypes.XML_PATH});
		this.monitorCONFHeaders.put("Display Name", new Object[]{"DBClusterIdentifier",AmazonCustomTypes.XML_PATH});
		// Resource Name, Display Name and this argument all resolve the same DBClusterIdentifier
		// element.
		this.monitorCONFHeaders.put("@Argument-AmazonDocumentDBClusterIdentifier", new Object[]{"DBClusterIdentifier",AmazonCustomTypes.XML_PATH});
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION",AmazonCustomTypes.REGION});

		// The Marker element of each response is read through this path for paging.
		paginationDetails.put("Marker", "/DescribeDBClustersResponse/DescribeDBClustersResult/Marker");

		// Chooses a type per listed node from its Engine value. For example, docdb or a blank
		// engine yields AmazonDocumentDBCluster, while neptune or rds yields null. The second
		// argument is unused.
		this.biFunction = (awsProperties,nodeTwo)->{
			String engine  = AWSUtil.getValueForXMLPath(awsProperties, "Engine");
			if(StringUtils.isNotBlank(engine) && (engine.equals("neptune") || engine.equals("rds"))){
				return null;
			}
			return "AmazonDocumentDBCluster";
		};
	}

	/**
	 * The argument is ignored, so every account type is accepted.
	 */
	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	/**
	 * Gives no default region for any input, unlike the global-cluster constants, which defer to
	 * AWSUtil.
	 */
	@Override
	public String getDefaultRegion(Properties awsProperties) {
		return null;
	}
	
	/**
	 * The engine filter keeps only docdb clusters in the result. These filter entries stay in
	 * queryParameters after this returns, so a get request built later from the same object sends
	 * them too.
	 */
	public APIRequests getAPIRequestObjectForListAPI(){
		queryParameters.put("Filters.Filter.1.Name","engine");
		queryParameters.put("Filters.Filter.1.Values.Value.1","docdb");
		APIRequests requests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
		requests.setResponseType(getResponseType());
		return requests;
	}
	
	/**
	 * getApiParams must be non-null with a non-null first element, or the access or toString
	 * throws. Repeated calls overwrite the single DBClusterIdentifier entry rather than adding
	 * another.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] getApiParams){
		queryParameters.put("DBClusterIdentifier",getApiParams[0].toString());
		APIRequests requests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
		requests.setResponseType(getResponseType());
		return requests;		
	}
}
