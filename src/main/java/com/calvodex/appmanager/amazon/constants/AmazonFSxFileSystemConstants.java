/*
 * Builds the request and parsing settings for monitoring Amazon FSx file systems over a JSON
 * protocol, where each request is a POST to "/" whose x-amz-target header names the operation and
 * whose body is a JSON object. The constructor fills the inherited fields, the configuration
 * metric paths and the monitor.conf headers, and registers three tables built by the static
 * helpers. The list request sends an empty body and reads every entry under FileSystems. The get
 * request asks for a single file system id, so every configuration path reads index 0 of the
 * reply. Each table request filters on the FileSystemId value taken from the configuration map it
 * is given.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  Constants for Amazon FSx File System Monitors.
 */
public class AmazonFSxFileSystemConstants extends AmazonAPIConstants{

	/**
	 * Sets the inherited fields that the request and parsing code reads; xmlNodeName holds a JSON
	 * path rather than an XML node name, which matches the application/json response type.
	 */
	public AmazonFSxFileSystemConstants() {
	    this.serviceName = "fsx";
	    this.useGlobalRegion = false;
	    this.getAPIURI = "/";
	    this.listAPIURI = "/";
	    this.responseType = "application/json";
	    this.getAPIParams = new Object[]{AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
	    this.listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
	    this.xmlNodeName = "$.FileSystems[*]";

	    // Monitor availability state
	    stateMetricValues = new String[]{"FileSystemState", "AVAILABLE"};


	    // Monitor Configuration Metrics
	    this.configurationMetrics.put("FileSystemId", new String[]{"$.FileSystems[0].FileSystemId",""});
	    // stateMetricValues above names this key together with AVAILABLE, so renaming the key here
	    // must be matched there.
	    this.configurationMetrics.put("FileSystemState", new String[]{"$.FileSystems[0].Lifecycle",""});
	    this.configurationMetrics.put("FileSystemType", new String[]{"$.FileSystems[0].FileSystemType",""});
	    this.configurationMetrics.put("StorageCapacity", new String[]{"$.FileSystems[0].StorageCapacity",""});
	    this.configurationMetrics.put("StorageType", new String[]{"$.FileSystems[0].StorageType",""});
	    this.configurationMetrics.put("VpcId", new String[]{"$.FileSystems[0].VpcId",""});
        // SubnetIds and the two IpAddresses entries point at JSON arrays, which is why they carry
        // listToCommaSeparatedString as their second element instead of an empty string.
        this.configurationMetrics.put("SubnetIds", new String[]{"$.FileSystems[0].SubnetIds","listToCommaSeparatedString"});
	    this.configurationMetrics.put("KMSKeyARN", new String[]{"$.FileSystems[0].KmsKeyId",""});
	    this.configurationMetrics.put("DNSName", new String[]{"$.FileSystems[0].DNSName",""});
	    this.configurationMetrics.put("CreationTime", new String[]{"$.FileSystems[0].CreationTime","convertJsTimestampToDate"});
	    // The * wildcard matches any child object of the file system, so DeploymentType is found
	    // in whichever configuration block carries it; a wildcard path yields a list, which is why
	    // these entries are paired with removeSquareBrackets.
	    this.configurationMetrics.put("DeploymentType", new String[]{"$.FileSystems[0].*.DeploymentType","removeSquareBrackets"});
	    this.configurationMetrics.put("ThroughputCapacity", new String[]{"$.FileSystems[0].*.ThroughputCapacity","removeSquareBrackets"});
	    this.configurationMetrics.put("WeeklyMaintenanceStartTime", new String[]{"$.FileSystems[0].*.WeeklyMaintenanceStartTime","removeSquareBrackets"});
	    this.configurationMetrics.put("AutomaticBackupRetentionDays", new String[]{"$.FileSystems[0].*.AutomaticBackupRetentionDays","removeSquareBrackets"});
	    this.configurationMetrics.put("DailyAutomaticBackupStartTime", new String[]{"$.FileSystems[0].*.DailyAutomaticBackupStartTime","removeSquareBrackets"});
	    this.configurationMetrics.put("PreferredSubnetId", new String[]{"$.FileSystems[0].*.PreferredSubnetId","removeSquareBrackets"});
	    // Each of these paths names one type-specific block, so on a file system of another type
	    // that block is absent and the path matches nothing.
	    this.configurationMetrics.put("ActiveDirectoryId", new String[]{"$.FileSystems[0].WindowsConfiguration.ActiveDirectoryId",""});
	    this.configurationMetrics.put("RemoteAdministrationEndpoint", new String[]{"$.FileSystems[0].WindowsConfiguration.RemoteAdministrationEndpoint",""});
		// Reads the same DNSName field as the DNSName metric, but with a different second element,
		// so one response field feeds two metrics.
		this.configurationMetrics.put("DomainName", new String[]{"$.FileSystems[0].DNSName", "deriveDomainNameForFSxWindows"});
		this.configurationMetrics.put("MountName", new String[]{"$.FileSystems[0].LustreConfiguration.MountName",""});
		this.configurationMetrics.put("HAPairs", new String[]{"$.FileSystems[0].OntapConfiguration.HAPairs",""});
		this.configurationMetrics.put("ThroughputCapacityPerHAPair", new String[]{"$.FileSystems[0].OntapConfiguration.ThroughputCapacityPerHAPair",""});
		// Endpoints nests one level deeper, Intercluster and Management each holding their own
		// DNSName and IpAddresses.
		this.configurationMetrics.put("InterclusterDNSName", new String[]{"$.FileSystems[0].OntapConfiguration.Endpoints.Intercluster.DNSName",""});
		this.configurationMetrics.put("InterclusterIpAddresses", new String[]{"$.FileSystems[0].OntapConfiguration.Endpoints.Intercluster.IpAddresses","listToCommaSeparatedString"});
		this.configurationMetrics.put("ManagementDNSName", new String[]{"$.FileSystems[0].OntapConfiguration.Endpoints.Management.DNSName",""});
		this.configurationMetrics.put("ManagementIpAddresses", new String[]{"$.FileSystems[0].OntapConfiguration.Endpoints.Management.IpAddresses","listToCommaSeparatedString"});
	    
	    // Monitor.CONF Headers
	    monitorCONFHeaders.put("Resource Name", new Object[]{"ResourceARN", AmazonCustomTypes.JSON_PATH});
	    // The filter picks the Value of the tag whose Key is exactly Name, so a file system
	    // without such a tag has no match here.
	    monitorCONFHeaders.put("Display Name", new Object[]{"$.Tags[?(@.Key=='Name')].Value", AmazonCustomTypes.JSON_PATH});
	    // The ARN serves as both the resource name and the monitor argument, so the two always
	    // hold the same value.
	    monitorCONFHeaders.put("@Argument-AmazonFSxFileSystemARN", new Object[]{"ResourceARN", AmazonCustomTypes.JSON_PATH});
	    monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

		// Pagination details
	    paginationDetails.put("NextToken","$.NextToken");
	    // Pairs the token path in the reply with the flag string "true"; the same token name is
	    // set on every table below.
	    paginationDetails.put("ReplaceInPayload","true");

		// Volumes Data
		tabularMetrics.put("Volumes", getVolumesData());

		// StorageVirtualMachines Data
		tabularMetrics.put("StorageVirtualMachines", getStorageVirtualMachinesData());

	    // Tables are keyed by name in tabularMetrics, so each key must stay unique or a later put
	    // replaces the earlier table.
	    tabularMetrics.put("Backups", getBackupsData());

	    // Monitor Util
	    monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonFSxFileSystemUtil";
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Calling equals on the literal makes a null account type return false; only the exact,
		// case-sensitive value AwsGlobal returns true.
		return "AwsGlobal".equals(accountType);
	}

	@Override
	public String getDefaultRegion(Properties props) {
		// No default region is derived, whatever the properties hold.
		return null;
	}

	public APIRequests getAPIRequestObjectForListAPI(){
		APIRequests apiRequests = new APIRequests(getServiceName(),"POST", getListApiUri(), getMonitorHeaders("DescribeFileSystems"), queryParameters, getListApiUri());
		apiRequests.setResponseType(getResponseType());
		// The body is an empty object with no filter, so DescribeFileSystems is asked for all file
		// systems the request can reach.
		apiRequests.setPayload(new JSONObject());
		return apiRequests;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] apiParams){
		APIRequests apiRequests = new APIRequests(getServiceName(),"POST", getGetApiUri(), getMonitorHeaders("DescribeFileSystems"), queryParameters, getGetApiUri());
		apiRequests.setResponseType(getResponseType());
		JSONObject payload = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// apiParams must have at least one element, otherwise indexing throws; an id argument
		// becomes the body {"FileSystemIds":[id]}.
		jsonArray.put(apiParams[0]);
		payload.put("FileSystemIds", jsonArray);
		apiRequests.setPayload(payload);
		return apiRequests;
	}

	/**
	 * Shared by the get, list and all three table requests, which differ only in the operation
	 * appended to the target prefix; the TreeMap keeps keys sorted, so content-type comes before
	 * x-amz-target.
	 */
	private static SortedMap<String,String> getMonitorHeaders(String requestFor){
		SortedMap<String, String> headers = new TreeMap<>();
		headers.put("content-type", "application/x-amz-json-1.1");
		headers.put("x-amz-target", "AWSSimbaAPIService_v20180301." + requestFor);
		return headers;
	}

	/**
	 * Get the Volume Data for FSx File System
	 */
	private static AmazonTabularAPIConstants getVolumesData(){
		// Insertion order becomes column order; each value pairs a field path within one Volumes
		// entry with an empty string or a named second step.
		Map<String,String[]> tableValues = new LinkedHashMap<>();
		tableValues.put("VolumeName",new String[]{"Name",""});
		tableValues.put("VolumeId",new String[]{"VolumeId",""});
		tableValues.put("VolumeType",new String[]{"VolumeType",""});
		tableValues.put("VolumeLifecycle",new String[]{"Lifecycle",""});
		// Unlike the plain field names above, these two use full JSON paths into the nested
		// OpenZFSConfiguration object of each volume.
		tableValues.put("__CopyStrategy",new String[]{"$.OpenZFSConfiguration.OriginSnapshot.CopyStrategy",""});
		tableValues.put("__CompressionType",new String[]{"$.OpenZFSConfiguration.DataCompressionType",""});

		// Copies the keys in the same order, so headers and value configuration stay aligned.
		Set<String> headers = new LinkedHashSet<>(tableValues.keySet());

		AmazonTabularAPIConstants amazonTabularAPIConstants = new AmazonTabularAPIConstants();
		amazonTabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
		amazonTabularAPIConstants.setListAPIServiceName("fsx");
		amazonTabularAPIConstants.setListAPIURI("/");
		amazonTabularAPIConstants.setListAPIMethodName("POST");
		amazonTabularAPIConstants.setHeadersForListAPI(getMonitorHeaders("DescribeVolumes"));
		BiFunction<Map<String,String>, Properties, Object> volumesPayloadFunction = (configMetrics, monitorProps) -> {

			JSONObject payload = new JSONObject();
			JSONArray filters = new JSONArray();
			JSONObject resourceFilter = new JSONObject();
			resourceFilter.put("Name", "file-system-id");
			// The filter value comes from the FileSystemId configuration metric, so renaming that
			// key breaks every table filter in this class.
			resourceFilter.put("Values", (new JSONArray()).put(configMetrics.get("FileSystemId")));
			filters.put(resourceFilter);
			payload.put("Filters", filters);

			return payload;
		};
		amazonTabularAPIConstants.setPayloadBiFunction(volumesPayloadFunction);
		amazonTabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		amazonTabularAPIConstants.setSourceNodeName("$.Volumes[*]");
		amazonTabularAPIConstants.setTableValuesConfig(tableValues);
		amazonTabularAPIConstants.setTableHeaders(headers);
		// VolumeId identifies a row; it is one of the column keys defined above.
		amazonTabularAPIConstants.setPrimaryColumn("VolumeId");
		// Uses the same NextToken path as the file system list, since DescribeVolumes returns its
		// token at the top level.
		amazonTabularAPIConstants.setPaginationParamName("NextToken");
		amazonTabularAPIConstants.setPaginationValueXPath("$.NextToken");
		amazonTabularAPIConstants.setPaginationDetails("ReplaceInPayload");
		amazonTabularAPIConstants.fetchCloudWatchData(false);

		return amazonTabularAPIConstants;
	}

	/**
	 * Get the Storage Virtual Machines Data for FSx File System
	 */
	private static AmazonTabularAPIConstants getStorageVirtualMachinesData(){
		Map<String,String[]> tableValues = new LinkedHashMap<>();
		tableValues.put("SvmName",new String[]{"Name",""});
		tableValues.put("SvmId",new String[]{"StorageVirtualMachineId",""});
		tableValues.put("SvmLifecycle",new String[]{"Lifecycle",""});
		tableValues.put("SvmSubtype",new String[]{"Subtype",""});
		tableValues.put("SvmRootVolumeSecurityStyle",new String[]{"RootVolumeSecurityStyle",""});
		tableValues.put("SvmUUID",new String[]{"UUID",""});

		Set<String> headers = new LinkedHashSet<>(tableValues.keySet());

		AmazonTabularAPIConstants amazonTabularAPIConstants = new AmazonTabularAPIConstants();
		amazonTabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
		amazonTabularAPIConstants.setListAPIServiceName("fsx");
		amazonTabularAPIConstants.setListAPIURI("/");
		amazonTabularAPIConstants.setListAPIMethodName("POST");
		// Built the same way as the volume table, differing only in operation, row array, columns
		// and the SvmId primary column.
		amazonTabularAPIConstants.setHeadersForListAPI(getMonitorHeaders("DescribeStorageVirtualMachines"));
		BiFunction<Map<String,String>, Properties, Object> svmPayloadFunction = (configMetrics, monitorProps) -> {

			JSONObject payload = new JSONObject();
			JSONArray filters = new JSONArray();
			JSONObject resourceFilter = new JSONObject();
			resourceFilter.put("Name", "file-system-id");
			resourceFilter.put("Values", (new JSONArray()).put(configMetrics.get("FileSystemId")));
			filters.put(resourceFilter);
			payload.put("Filters", filters);

			return payload;
		};
		amazonTabularAPIConstants.setPayloadBiFunction(svmPayloadFunction);
		amazonTabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		amazonTabularAPIConstants.setSourceNodeName("$.StorageVirtualMachines[*]");
		amazonTabularAPIConstants.setTableValuesConfig(tableValues);
		amazonTabularAPIConstants.setTableHeaders(headers);
		amazonTabularAPIConstants.setPrimaryColumn("SvmId");
		amazonTabularAPIConstants.setPaginationParamName("NextToken");
		amazonTabularAPIConstants.setPaginationValueXPath("$.NextToken");
		amazonTabularAPIConstants.setPaginationDetails("ReplaceInPayload");
		amazonTabularAPIConstants.fetchCloudWatchData(false);

		return amazonTabularAPIConstants;
	}

	/**
	 * Get the Backups Data for FSx File System
	 */
	private static AmazonTabularAPIConstants getBackupsData(){
		Map<String,String[]> tableValues = new LinkedHashMap<>();
		tableValues.put("BackupId",new String[]{"BackupId",""});
		tableValues.put("BackupType",new String[]{"Type",""});
		tableValues.put("BackupLifecycle",new String[]{"Lifecycle",""});
		// Backup creation time uses the same conversion name as the file system CreationTime
		// metric.
		tableValues.put("BackupTime",new String[]{"CreationTime", "convertJsTimestampToDate"});
		tableValues.put("BackupProgress",new String[]{"ProgressPercent",""});
		
		Set<String> headers = new LinkedHashSet<>(tableValues.keySet());

		AmazonTabularAPIConstants amazonTabularAPIConstants = new AmazonTabularAPIConstants();
		amazonTabularAPIConstants.setSource(AmazonCustomTypes.LIST_API);
		amazonTabularAPIConstants.setListAPIServiceName("fsx");
		amazonTabularAPIConstants.setListAPIURI("/");
		amazonTabularAPIConstants.setListAPIMethodName("POST");
		amazonTabularAPIConstants.setHeadersForListAPI(getMonitorHeaders("DescribeBackups"));
		BiFunction<Map<String,String>, Properties, Object> backupsPayloadFunction = (configMetrics, monitorProps) -> {
			JSONObject payload = new JSONObject();

			JSONArray filters = new JSONArray();
			JSONObject resourceFilter = new JSONObject();
			resourceFilter.put("Name", "file-system-id");
			resourceFilter.put("Values", (new JSONArray()).put(configMetrics.get("FileSystemId")));
			filters.put(resourceFilter);
			payload.put("Filters", filters);

			// The page size comes from the global setting am.aws.fsx.file.system.backups.max,
			// which defaults to 50; it is read each time a payload is built.
			int maxResults = AMSecurityUtil.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.aws.fsx.file.system.backups.max", "50"), false);

			payload.put("MaxResults", maxResults);

			return payload;
		};
				
		amazonTabularAPIConstants.setPayloadBiFunction(backupsPayloadFunction);
		amazonTabularAPIConstants.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		amazonTabularAPIConstants.setSourceNodeName("$.Backups[*]");
		amazonTabularAPIConstants.setTableValuesConfig(tableValues);
		amazonTabularAPIConstants.setTableHeaders(headers);
		amazonTabularAPIConstants.setPrimaryColumn("BackupId");
		amazonTabularAPIConstants.setPaginationParamName("NextToken");
		amazonTabularAPIConstants.setPaginationValueXPath("$.NextToken");
		amazonTabularAPIConstants.setPaginationDetails("ReplaceInPayload");
		// At the default page size of 50, 500 records correspond to ten full pages.
		amazonTabularAPIConstants.setMaxTableRecords(500);
		amazonTabularAPIConstants.fetchCloudWatchData(false);
		return amazonTabularAPIConstants;
	}
	
}
