/*
 * Configures queries against the container registry service. The constructor fills inherited
 * tables that map JSONPaths in a DescribeRepositories response to configuration values and monitor
 * headers, and registers a per-repository image table. Both request builders post to the same root
 * URI with the same target header. The list request sends an empty JSON body, while the get
 * request names one repository. The image table builds its DescribeImages body from the
 * RepositoryName configuration value, so that entry below feeds the table's requests.
 */
package com.calvodex.appmanager.amazon.constants;

import com.calvodex.appmanager.amazon.requests.APIRequests;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonElasticContainerRegistryConstants extends AmazonAPIConstants {

	public AmazonElasticContainerRegistryConstants() {
		serviceName = "ecr";
		useGlobalRegion = false;
		getAPIURI = "/";
		listAPIURI = "/";
		responseType = "application/json";
		// Only the first parameter is read by getAPIRequestObjectForGetAPI, which places it in the
		// repositoryNames array.
		getAPIParams = new Object[] {AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
		listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
		// Selects every element of the repositories array in a list response.
		xmlNodeName = "$.repositories[*]";

		// Empty, so repositories get no state metric and expected value, unlike the file system
		// and file cache classes.
		stateMetricValues = new String[0];

		// Each entry pairs a JSONPath with a conversion name, left blank when none applies. Index
		// 0 is enough because the get request asks for exactly one repository, so the response
		// array holds a single element.
		configurationMetrics.put("RepositoryName", new String[] {"$.repositories[0].repositoryName", ""});
		configurationMetrics.put("RepositoryUri", new String[] {"$.repositories[0].repositoryUri", ""});
		configurationMetrics.put("RepositoryArn", new String[] {"$.repositories[0].repositoryArn", ""});
		configurationMetrics.put("ScanOnPush", new String[] {"$.repositories[0].imageScanningConfiguration.scanOnPush", "setEnabledDisabledForBoolean"});
		configurationMetrics.put("ImageTagMutability", new String[] {"$.repositories[0].imageTagMutability", ""});
		configurationMetrics.put("RegistryId", new String[] {"$.repositories[0].registryId", ""});
		configurationMetrics.put("CreatedTime", new String[] {"$.repositories[0].createdAt", "convertJsTimestampToDate"});
		configurationMetrics.put("EncryptionType", new String[] {"$.repositories[0].encryptionConfiguration.encryptionType", ""});

		// These paths are bare field names within each listed repository element rather than full
		// JSONPaths. Resource Name and the ARN argument both read repositoryArn.
		monitorCONFHeaders.put("Resource Name", new Object[] {"repositoryArn", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("Display Name", new Object[] {"repositoryName", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AmazonElasticContainerRegistryARN", new Object[] {"repositoryArn", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-AmazonElasticContainerRegistryName", new Object[] {"repositoryName", AmazonCustomTypes.JSON_PATH});
		monitorCONFHeaders.put("@Argument-REGION", new Object[] {"REGION", AmazonCustomTypes.REGION});

		tabularMetrics.put("ImageDetails", getRepositoryImagesDetails());
		// The token key matches the response field name. ReplaceInPayload accompanies it, fitting
		// requests whose parameters travel in a JSON body as they do here.
		paginationDetails.put("nextToken", "$.nextToken");
		paginationDetails.put("ReplaceInPayload", "true");
	}

	private static AmazonTabularAPIConstants getRepositoryImagesDetails() {

		// LinkedHashMap keeps insertion order, so the keySet passed as table headers lists columns
		// in the order written below, starting with the ImageDigest primary column.
		Map<String, String[]> repositoryImagesHeaderValues = new LinkedHashMap<>();

		repositoryImagesHeaderValues.put("ImageDigest", new String[] {"imageDigest", ""});
		repositoryImagesHeaderValues.put("ImageSize", new String[] {"imageSizeInBytes", ""});
		// Paths are relative to each imageDetails element; nested fields use dots, as in
		// imageScanStatus.status.
		repositoryImagesHeaderValues.put("ImageAge", new String[] {"imagePushedAt", "convertDateToAge"});
		repositoryImagesHeaderValues.put("ImageLastPullTime", new String[] {"lastRecordedPullTime", "convertZuluToLocalDate"});
		repositoryImagesHeaderValues.put("ImageScanStatus", new String[] {"imageScanStatus.status", "changeFirstLetterToUpperCase"});
		repositoryImagesHeaderValues.put("ImageScanStatusReason", new String[] {"imageScanStatus.description", ""});
		repositoryImagesHeaderValues.put("ImageScanCompletionTime", new String[] {"imageScanFindingsSummary.imageScanCompletedAt", "convertZuluToLocalDate"});
		repositoryImagesHeaderValues.put("ImageVulnerabilitySourceUpdationTime", new String[] {"imageScanFindingsSummary.vulnerabilitySourceUpdatedAt", "convertZuluToLocalDate"});
		repositoryImagesHeaderValues.put("ImageScanCriticalSeverity", new String[] {"imageScanFindingsSummary.findingSeverityCounts.CRITICAL", ""});
		repositoryImagesHeaderValues.put("ImageScanHighSeverity", new String[] {"imageScanFindingsSummary.findingSeverityCounts.HIGH", ""});
		repositoryImagesHeaderValues.put("ImageScanMediumSeverity", new String[] {"imageScanFindingsSummary.findingSeverityCounts.MEDIUM", ""});
		repositoryImagesHeaderValues.put("ImageScanInformationalSeverity", new String[] {"imageScanFindingsSummary.findingSeverityCounts.INFORMATIONAL", ""});
		repositoryImagesHeaderValues.put("ImageScanLowSeverity", new String[] {"imageScanFindingsSummary.findingSeverityCounts.LOW", ""});
		repositoryImagesHeaderValues.put("ImageScanUndefinedSeverity", new String[] {"imageScanFindingsSummary.findingSeverityCounts.UNDEFINED", ""});


		// TreeMap orders headers by key, so Content-Type comes before x-amz-target. Only the
		// target differs from the repository headers, switching the call to DescribeImages.
		SortedMap<String, String> headers = new TreeMap<>();
		headers.put("Content-Type", "application/x-amz-json-1.1");
		headers.put("x-amz-target", "AmazonEC2ContainerRegistry_V20150921.DescribeImages");

		// Builds the body for each image request from the configuration attributes. With
		// RepositoryName set to web, the body is {"repositoryName":"web"}. If the attribute is
		// missing, org.json's put with a null value leaves the body as {}.
		final BiFunction<Map<String, String>, Properties, Object> biFunction = (configAttribute, monitorProps) -> {
			JSONObject payload = new JSONObject();
			payload.put("repositoryName", configAttribute.get("RepositoryName"));
			return payload;
		};

		AmazonTabularAPIConstants repositoryImagesData = new AmazonTabularAPIConstants();
		repositoryImagesData.setSource(AmazonCustomTypes.LIST_API);
		repositoryImagesData.setListAPIURI("/");
		repositoryImagesData.setListAPIServiceName("ecr");
		repositoryImagesData.setListAPIMethodName("POST");
		repositoryImagesData.setSourceNodeName("$.imageDetails[*]");
		repositoryImagesData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
		repositoryImagesData.setHeadersForListAPI(headers);
		repositoryImagesData.setPayloadBiFunction(biFunction);
		// Same token name and path as the repository listing, applied to the image pages.
		repositoryImagesData.setPaginationParamName("nextToken");
		repositoryImagesData.setPaginationValueXPath("$.nextToken");
		repositoryImagesData.setPaginationDetails("ReplaceInPayload");
		repositoryImagesData.setTableValuesConfig(repositoryImagesHeaderValues);
		repositoryImagesData.setTableHeaders(repositoryImagesHeaderValues.keySet());
		repositoryImagesData.setPrimaryColumn("ImageDigest");

		return repositoryImagesData;
	}

	public APIRequests getAPIRequestObjectForListAPI() {
		// An empty JSON body asks DescribeRepositories for all repositories.
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders(), queryParameters, getListApiUri());
		apiRequests.setResponseType(getResponseType());
		apiRequests.setPayload(new JSONObject());
		return apiRequests;
	}

	public APIRequests getAPIRequestObjectForGetAPI(Object[] repositoryARNOrName) {
		APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders(), queryParameters, getGetApiUri());
		apiRequests.setResponseType(getResponseType());
		JSONObject payload = new JSONObject();
		JSONArray repositoryNames = new JSONArray();
		// Only element 0 is sent; an empty array throws ArrayIndexOutOfBoundsException, and extra
		// elements are ignored.
		repositoryNames.put(repositoryARNOrName[0]);
		payload.put("repositoryNames", repositoryNames);
		apiRequests.setPayload(payload);
		return apiRequests;
	}

	/**
	 * Builds a new TreeMap on each call, so every request gets its own header map; both builders
	 * use it.
	 */
	private static SortedMap<String, String> getMonitorHeaders() {
		SortedMap<String, String> headers = new TreeMap<>();
		headers.put("Content-Type", "application/x-amz-json-1.1");
		headers.put("x-amz-target", "AmazonEC2ContainerRegistry_V20150921.DescribeRepositories");
		return headers;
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
