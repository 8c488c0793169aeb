/*
 * Configures the monitor that lists and reads DocumentDB global clusters through the rds
 * DescribeGlobalClusters query API, using the same inherited fields and shared queryParameters
 * pattern as the cluster constants. Each GlobalClusterMember node directly under GlobalClusters
 * becomes one resource whose metrics and conf headers are read by XPath. The region is taken from
 * the writer member's ARN. Two tabular metrics, for the source member and for the secondary
 * members, are filled by named custom methods. monitorUtilClassName names the helper class that
 * does the per-region fetching.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * This class contains all the constants and configs for DocumentDBGlobalCluster monitor type
 *
 */
public class AmazonDocumentDBGlobalClustersConstants extends AmazonAPIConstants{

	public AmazonDocumentDBGlobalClustersConstants() {
		this.serviceName = "rds";
		// Unlike the cluster constants, the global region flag is set, and getDefaultRegion below
		// defers to AWSUtil instead of returning null.
		this.useGlobalRegion = true;
		this.queryParameters.put("Action", "DescribeGlobalClusters");
		this.queryParameters.put("Version", "2014-10-31");

		this.getAPIURI = "/";
		this.listAPIURI = "/";
		this.getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT,"AmazonDocumentDBGlobalClustersGlobalClusterId"};
		this.listAPIParsingType = AmazonCustomTypes.NODE_SET;
		this.xmlNodeName = "/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember";
		this.responseType = "text/xml";

		// As with clusters, the status is compared with Available only after its first letter is
		// upper-cased.
		this.stateMetricValues = new String[]{"ClusterStatus","Available"};
		this.configurationMetrics.put("ClusterStatus" , new String[]{"/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/Status","changeFirstLetterToUpperCase"});
		// The identifier column is filled from the GlobalClusterIdentifier element.
		this.configurationMetrics.put("GlobalClusterIdentifier", new String[]{"/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/GlobalClusterIdentifier",""});
		this.configurationMetrics.put("GlobalClusterResourceId", new String[]{"/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/GlobalClusterResourceId",""});
		this.configurationMetrics.put("DeletionProtection", new String[]{"/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/DeletionProtection","setEnabledDisabledForBoolean"});
		this.configurationMetrics.put("Engine", new String[]{"/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/Engine",""});
		this.configurationMetrics.put("EngineVersion", new String[]{"/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/EngineVersion",""});
		this.configurationMetrics.put("StorageEncrypted", new String[]{"/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/StorageEncrypted","setEnabledDisabledForBoolean"});
		this.configurationMetrics.put("StorageEncryptionType", new String[]{"/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/GlobalClusters/GlobalClusterMember/StorageEncryptionType",""});
		//Headers in the .conf files
		this.monitorCONFHeaders.put("Resource Name", new Object[]{"GlobalClusterIdentifier",AmazonCustomTypes.XML_PATH});
		this.monitorCONFHeaders.put("Display Name", new Object[]{"GlobalClusterIdentifier",AmazonCustomTypes.XML_PATH});
		this.monitorCONFHeaders.put("@Argument-AmazonDocumentDBGlobalClustersGlobalClusterId", new Object[]{"GlobalClusterIdentifier",AmazonCustomTypes.XML_PATH});
		// The region comes from the DBClusterArn of the member whose IsWriter is true, and the
		// third element names getRegionFromArn as the step applied to that ARN. If no member has
		// IsWriter true, the path matches nothing.
		this.monitorCONFHeaders.put("@Argument-REGION", new Object[]{"//GlobalClusterMembers/GlobalClusterMember[IsWriter='true']/DBClusterArn",AmazonCustomTypes.XML_PATH,"getRegionFromArn"});
		
		//Tabular Metrics Collection
		tabularMetrics.put("SourceMembers", getGlobalClusterMembersSourceMetrics());
		// Both tables are built once here by the private helpers below and stored under their
		// table names.
		tabularMetrics.put("SecondaryMembers", getGlobalClusterMembersSecondaryMetrics());
		
		paginationDetails.put("Marker", "/DescribeGlobalClustersResponse/DescribeGlobalClustersResult/Marker");

		// Because the class is given as a string, renaming or moving that class is not caught by
		// the compiler.
		this.monitorUtilClassName = "com.calvodex.appmanager.amazon.util.DocumentDBGlobalClustersMonitorUtil";
	}
	
	/**
	 * Same docdb engine filter as the cluster list call. The filter entries remain in
	 * queryParameters afterwards and go out with any later get request from this object.
	 */
	public APIRequests getAPIRequestObjectForListAPI(){
		queryParameters.put("Filters.Filter.1.Name","engine");
		queryParameters.put("Filters.Filter.1.Values.Value.1","docdb");
		APIRequests requests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
		requests.setResponseType(getResponseType());
		return requests;
	}
	
	/**
	 * getApiParams needs a non-null first element; its text becomes the GlobalClusterIdentifier
	 * parameter, replacing any earlier value in the shared map.
	 */
	public APIRequests getAPIRequestObjectForGetAPI(Object[] getApiParams){
		queryParameters.put("GlobalClusterIdentifier",getApiParams[0].toString());
		APIRequests requests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
		requests.setResponseType(getResponseType());
		return requests;		
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		return true;
	}

	@Override
	public String getDefaultRegion(Properties awsProperties) {
		return AWSUtil.getDefaultRegion(awsProperties);
	}
	
	/**
	 * Builds the source-member table, keyed by SecondaryRegion. GlobalClusterReplicationLag is a
	 * header with no value config, and CloudWatch fetching is switched on for this table.
	 */
	private AmazonTabularAPIConstants getGlobalClusterMembersSourceMetrics(){
		Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
		tableValuesConfig.put("SecondaryRegion", new String[]{"MO",""});
		tableValuesConfig.put("SecondaryRegionName", new String[]{"regionWiseNames",""});
		tableValuesConfig.put("DBClusterIdentifier", new String[]{"getSourceClusterIdentifier",""});
		
		// The LinkedHashSet keeps insertion order, so the columns run SecondaryRegion,
		// SecondaryRegionName, DBClusterIdentifier, then GlobalClusterReplicationLag.
		Set<String> headers = new LinkedHashSet<String>(tableValuesConfig.keySet());
		headers.add("GlobalClusterReplicationLag");
		
		AmazonTabularAPIConstants tabularMetrics = new AmazonTabularAPIConstants();
		tabularMetrics.setSource(AmazonCustomTypes.CUSTOM);
		tabularMetrics.setSourceCustomMethodName("getDocDBGlobalClusterSourceRegions");
		tabularMetrics.setTableValuesConfig(tableValuesConfig);
		tabularMetrics.setTableHeaders(headers);
		tabularMetrics.setPrimaryColumn("SecondaryRegion");
		tabularMetrics.fetchCloudWatchData(true);
		
		return tabularMetrics;
	}
	
	/**
	 * Builds the secondary-member table. Its rows are keyed by the __SourceRegionTemp column,
	 * which is set from the same MO source that the source table uses for SecondaryRegion.
	 */
	private AmazonTabularAPIConstants getGlobalClusterMembersSecondaryMetrics(){
		Map<String, String[]> tableValuesConfig = new LinkedHashMap<>();
		tableValuesConfig.put("__SourceRegionTemp", new String[]{"MO",""});
		// The three visible source columns each come from their own named value source rather than
		// from an XPath.
		tableValuesConfig.put("SourceRegion", new String[]{"getSourceRegion",""});
		tableValuesConfig.put("SourceRegionName", new String[]{"getSourceRegionName",""});
		tableValuesConfig.put("SourceDBClusterIdentifier", new String[]{"getDocDBClusterIdentifierForSourceRegion",""});
		
		// Header order is the four config keys as inserted, followed by the two metric columns
		// added next.
		Set<String> headers = new LinkedHashSet<String>(tableValuesConfig.keySet());
		// These two headers have no value config, and CloudWatch fetching is off for this table:
		// the monitor util class fetches them in each secondary member's own region.
		headers.add("GlobalClusterReplicatedWriteIO");
		headers.add("GlobalClusterDataTransferBytes");
		
		AmazonTabularAPIConstants tabularMetrics = new AmazonTabularAPIConstants();
		tabularMetrics.setSource(AmazonCustomTypes.CUSTOM);
		tabularMetrics.setSourceCustomMethodName("getDocDBGlobalClusterSecondaryRegions");
		tabularMetrics.setTableValuesConfig(tableValuesConfig);
		tabularMetrics.setTableHeaders(headers);
		tabularMetrics.setPrimaryColumn("__SourceRegionTemp");
		tabularMetrics.fetchCloudWatchData(false);
		
		return tabularMetrics;
	}
}
