/*
 * Configures queries against the Elastic File System service over plain GET requests with XML
 * responses. The constructor maps XPaths in a DescribeFileSystems response to configuration
 * values, monitor headers and a lifecycle state check, and registers a mount-target table. List
 * and get share the same versioned URI; the get request narrows it by adding a FileSystemId query
 * parameter. The mount-target table names its file system through a placeholder that shares its
 * name with the FileSystemId configuration value.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

public class AmazonElasticFileSystemConstants extends AmazonAPIConstants {

    public AmazonElasticFileSystemConstants() {
        serviceName = "elasticfilesystem";
        useGlobalRegion = false;
        getAPIURI = "/2015-02-01/file-systems";
        listAPIURI = "/2015-02-01/file-systems";
        // Only the first parameter is read; getAPIRequestObjectForGetAPI sends it as the
        // FileSystemId query parameter.
        getAPIParams = new Object[] {AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
		listAPIParsingType = AmazonCustomTypes.NODE_SET;
		// XPath selecting each file system node in a list response.
		xmlNodeName = "/DescribeFileSystemsResponse/FileSystems/member";

        // Pairs a configurationMetrics key with its expected value. Available is capitalized like
        // the output that the LifeCycleState entry's changeFirstLetterToUpperCase conversion is
        // named for.
        stateMetricValues = new String[] {"LifeCycleState", "Available"};
        
        // Each path starts at the response root and reads the member node, which the get request
        // narrows to one file system. The second entry names a conversion, blank for none.
        configurationMetrics.put("LifeCycleState", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/LifeCycleState", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("SizeInIA", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/SizeInBytes/ValueInIA", ""});
        configurationMetrics.put("SizeInArchive", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/SizeInBytes/ValueInArchive", ""});
        configurationMetrics.put("SizeInStandard", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/SizeInBytes/ValueInStandard", ""});
        configurationMetrics.put("TotalSize", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/SizeInBytes/Value", ""});
        configurationMetrics.put("CreationTime", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/CreationTime", "convertZuluToLocalDate"});
		configurationMetrics.put("ReplicationOverwriteProtection", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/FileSystemProtection/ReplicationOverwriteProtection", "capitalizeFirstLetterAndRestToLower"});
        configurationMetrics.put("Encrypted", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/Encrypted", "setEnabledDisabledForBoolean"});
        configurationMetrics.put("CreationToken", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/CreationToken", ""});
        configurationMetrics.put("PerformanceMode", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/PerformanceMode", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("ThroughputMode", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/ThroughputMode", "changeFirstLetterToUpperCase"});
        configurationMetrics.put("FileSystemName", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/Name", ""});
        configurationMetrics.put("KmsKeyId", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/KmsKeyId", ""});
		configurationMetrics.put("NumberOfMountTargets", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/NumberOfMountTargets", ""});
		configurationMetrics.put("AvailabilityZoneId", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/AvailabilityZoneId", ""});
		configurationMetrics.put("AvailabilityZoneName", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/AvailabilityZoneName", ""});
		configurationMetrics.put("FileSystemId", new String[] {"/DescribeFileSystemsResponse/FileSystems/member/FileSystemId", ""});

        // Monitor headers use bare element names evaluated per listed member. FileSystemArn
        // supplies both Resource Name and the ARN argument, while FileSystemId is the display
        // name.
        monitorCONFHeaders.put("Resource Name", new Object[] {"FileSystemArn", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("Display Name", new Object[] {"FileSystemId", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-AmazonElasticFileSystemARN", new Object[] {"FileSystemArn", AmazonCustomTypes.XML_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION", AmazonCustomTypes.REGION});

		// The list response carries its continuation value in NextMarker, paired here with the
		// Marker parameter name.
		paginationDetails.put("Marker", "/DescribeFileSystemsResponse/NextMarker");

		tabularMetrics.put("MountTargets", getMountTargets());
    }

	public APIRequests getAPIRequestObjectForListAPI() {
        // Passes no headers and no payload, so the GET carries only the URI and queryParameters.
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getListApiUri(), null, queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] fileSystemID) {
        // Writes into the instance's queryParameters map, which the list builder also passes to
        // APIRequests. Calling toString throws NullPointerException for a null element, and an
        // empty array fails at index 0.
        queryParameters.put("FileSystemId", fileSystemID[0].toString());
        APIRequests apiRequests = new APIRequests(getServiceName(), "GET", getGetApiUri(), null, queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        return apiRequests;
    }

	private static AmazonTabularAPIConstants getMountTargets() {

		// Insertion order fixes the column order, since keySet becomes the table headers.
		Map<String, String[]> mountTargetHeaderValues = new LinkedHashMap<>();

		mountTargetHeaderValues.put("MountTargetId", new String[] { "MountTargetId", ""});
		mountTargetHeaderValues.put("IpAddress", new String[] { "IpAddress", ""});
		mountTargetHeaderValues.put("NetworkInterfaceId", new String[] { "NetworkInterfaceId", ""});
		mountTargetHeaderValues.put("SubnetId", new String[] { "SubnetId", ""});
		// The column is named MountTargetState but reads each mount target's LifeCycleState
		// element.
		mountTargetHeaderValues.put("MountTargetState", new String[] { "LifeCycleState", "changeFirstLetterToUpperCase"});
		mountTargetHeaderValues.put("VpcId", new String[] { "VpcId", ""});
		mountTargetHeaderValues.put("AvailabilityZoneName", new String[] { "AvailabilityZoneName", ""});


		AmazonTabularAPIConstants mountTargets = new AmazonTabularAPIConstants();
		mountTargets.setSource(AmazonCustomTypes.LIST_API);
		mountTargets.setListAPIServiceName("elasticfilesystem");
		// Mount targets come from a separate URI under the same API version as the file system
		// calls.
		mountTargets.setListAPIURI("/2015-02-01/mount-targets");
		// The value is a placeholder in braces, named like the FileSystemId configuration value
		// defined in the constructor.
		mountTargets.getQueryParamsForListAPI().put("FileSystemId", "{FileSystemId}");
		mountTargets.setPaginationParamName("Marker");
		// Paging mirrors the file system list: a Marker parameter, with NextMarker read from the
		// response.
		mountTargets.setPaginationValueXPath("/DescribeMountTargetsResponse/NextMarker");
		mountTargets.setSourceParsingType(AmazonCustomTypes.NODE_SET);
		mountTargets.setSourceNodeName("/DescribeMountTargetsResponse/MountTargets/member");
		mountTargets.setTableValuesConfig(mountTargetHeaderValues);
		// MountTargetId is also the first column in the map above.
		mountTargets.setPrimaryColumn("MountTargetId");
		mountTargets.setTableHeaders(mountTargetHeaderValues.keySet());

		return mountTargets;
	}

	@Override
	public boolean isServiceSupportedForAccountType(String accountType) {
		// Accepts every account type, null included.
		return true;
	}

	@Override
	public String getDefaultRegion(Properties props) {
        // Gives no default region for any properties passed in.
        return null;
    }

}
