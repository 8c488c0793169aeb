/*
 * Describes how public ECR repositories are discovered and polled through the ecr-public JSON API.
 * The constructor fills inherited settings: the list request posts DescribeRepositories with an
 * empty payload, and each element of $.repositories[*] becomes one resource. The get request posts
 * DescribeRepositories for one name, and configuration values are read from the first repository
 * returned. An image table built by getRepositoryImagesDetails posts DescribeImages for each
 * repository, and every request carries the headers from getMonitorHeaders.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.function.BiFunction;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonECRPublicRepositoryConstants extends AmazonAPIConstants
{
    public AmazonECRPublicRepositoryConstants()
    {
        serviceName = "ecr-public";
        useGlobalRegion = true;
        getAPIURI = "/";
        listAPIURI = "/";
        responseType = "application/json";
        getAPIParams = new Object[]{AmazonCustomTypes.RESOURCE_NAME_FROM_ARN};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        xmlNodeName = "$.repositories[*]";

        stateMetricValues = new String[]{};

        // Each value pairs a JSON path with a converter name, where an empty name keeps the raw
        // value. The paths use index 0 because the get request asks for exactly one repository
        // name.
        configurationMetrics.put("__RepositoryName", new String[]{"$.repositories[0].repositoryName", ""});
        configurationMetrics.put("RepositoryUri", new String[]{"$.repositories[0].repositoryUri", ""});
        configurationMetrics.put("RegistryId", new String[]{"$.repositories[0].registryId", ""});
        configurationMetrics.put("CreatedTime", new String[]{"$.repositories[0].createdAt", "convertJsTimestampToDate"});

        // Header values are field names looked up in each listed repository object, except REGION,
        // which is typed as a region value rather than a JSON path.
        monitorCONFHeaders.put("Resource Name", new Object[]{"repositoryArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"repositoryName", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonECRPublicRepositoryARN", new Object[]{"repositoryArn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        tabularMetrics.put("ImageDetails", getRepositoryImagesDetails());

        // The list response's nextToken is placed back into the request payload rather than the
        // query string to fetch the next page.
        paginationDetails.put("nextToken", "$.nextToken");
        paginationDetails.put("ReplaceInPayload", "true");

        monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AmazonECRPublicRepositoryUtil";
    }

    private static AmazonTabularAPIConstants getRepositoryImagesDetails()
    {
        // The limit comes from the global config key and falls back to 5000 when the value is
        // unparsable or outside 1000 to 10000.
        int maxRecords = getMaxTableRecords("am.aws.ecr.public.repository.maxrecords", 5000, 1000, 10000);

        Map<String, String[]> repositoryImagesHeaderValues = new LinkedHashMap<String, String[]>();
        repositoryImagesHeaderValues.put("ImageDigest", new String[]{ "imageDigest", "" });
        repositoryImagesHeaderValues.put("ImageSize", new String[]{ "imageSizeInBytes", "" });
        // The same imagePushedAt field feeds three columns: a day count, a formatted date and the
        // raw epoch value.
        repositoryImagesHeaderValues.put("ImageAge", new String[]{ "imagePushedAt", "calculateDaysFromJsTimestamp" });
        repositoryImagesHeaderValues.put("ImagePushedTime", new String[]{ "imagePushedAt", "convertJsTimestampToDate" });
        repositoryImagesHeaderValues.put("ArtifactType", new String[]{ "artifactMediaType", "" });
        repositoryImagesHeaderValues.put("ImageTags", new String[]{ "imageTags", "getJSONArrayElements" });
        repositoryImagesHeaderValues.put("ImageTagsCount", new String[]{ "imageTags", "getJSONArraySize" });
        repositoryImagesHeaderValues.put("__ImagePushedEpoch", new String[]{ "imagePushedAt", "" });

        SortedMap<String, String> headers = getMonitorHeaders("DescribeImages");
        // Builds the DescribeImages body for one repository from the "__RepositoryName" value, the
        // key of the configuration metric defined in the constructor.
        BiFunction<Map<String, String>, Properties, Object> biFunction = (configAttribute, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("repositoryName", configAttribute.get("__RepositoryName"));
            // Asks for up to 1000 images per page, and later pages are fetched through nextToken
            // until the table limit is reached.
            payload.put("maxResults", 1000);
            return payload;
        };

        AmazonTabularAPIConstants repositoryImagesData = new AmazonTabularAPIConstants();
        repositoryImagesData.setSource(AmazonCustomTypes.LIST_API);
        repositoryImagesData.setListAPIURI("/");
        repositoryImagesData.setListAPIServiceName("ecr-public");
        repositoryImagesData.setListAPIMethodName("POST");
        repositoryImagesData.setSourceNodeName("$.imageDetails[*]");
        repositoryImagesData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);

        repositoryImagesData.setHeadersForListAPI(headers);
        repositoryImagesData.setPayloadBiFunction(biFunction);
        repositoryImagesData.setPaginationParamName("nextToken");
        repositoryImagesData.setPaginationValueXPath("$.nextToken");
        repositoryImagesData.setPaginationDetails("ReplaceInPayload");

        repositoryImagesData.setMaxTableRecords(maxRecords);
        repositoryImagesData.setTableValuesConfig(repositoryImagesHeaderValues);
        // The column order follows the LinkedHashMap insertion order above, so reordering the puts
        // reorders the table.
        repositoryImagesData.setTableHeaders(repositoryImagesHeaderValues.keySet());
        // ImageDigest is the key that identifies each image row.
        repositoryImagesData.setPrimaryColumn("ImageDigest");
        return repositoryImagesData;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType)
    {
        // Comparing on the literal makes a null account type return false instead of throwing.
        return "AwsGlobal".equals(accountType);
    }

    public APIRequests getAPIRequestObjectForListAPI()
    {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("DescribeRepositories"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        // An empty JSON object is sent so the first page lists all repositories, and pagination
        // later adds nextToken to this payload.
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object)
    {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeRepositories"), queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        JSONArray repositoryNames = new JSONArray();
        // Only object[0] is sent, and an empty array throws ArrayIndexOutOfBoundsException.
        repositoryNames.put(object[0]);
        payload.put("repositoryNames", repositoryNames);
        apiRequests.setPayload(payload);
        return apiRequests;
    }

    private static SortedMap<String, String> getMonitorHeaders(String apiName)
    {
        // The TreeMap keeps headers in key order, so Content-Type comes before x-amz-target
        // because uppercase letters sort first.
        SortedMap<String, String> headers = new TreeMap<String, String>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        // The apiName is appended to a fixed target prefix, giving values such as
        // SpencerFrontendService.DescribeImages.
        headers.put("x-amz-target", "SpencerFrontendService."+apiName);
        return headers;
    }

    private static Integer getMaxTableRecords(String gcKey, int defaultLimit, int lowerbound, int upperbound)
    {
        Integer maxRecords = defaultLimit;
        try {
            maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
            // For example, a stored value of 20000 is outside 1000 to 10000 and yields 5000. A
            // value of "abc" throws during parsing, and the catch leaves the initial 5000 in
            // place.
            maxRecords = (maxRecords>=lowerbound && maxRecords <=upperbound ) ? maxRecords : defaultLimit;
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AmazonECRPublicRepositoryConstants::getMaxTableRecords()::Invalid max records value in global config for key "+gcKey + ". Using default value: "+defaultLimit);
        }
        return maxRecords;
    }

    @Override
    public String getDefaultRegion(final Properties resourceConfig)
    {
        // Region resolution is delegated entirely to AWSUtil using the resource's properties.
        return AWSUtil.getDefaultRegion(resourceConfig);
    }
}
