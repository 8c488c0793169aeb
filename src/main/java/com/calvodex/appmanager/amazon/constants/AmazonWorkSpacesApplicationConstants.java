/*
 * Defines how fleets of the appstream service are discovered and polled, plus the follow-up calls
 * that enrich each fleet. The constructor fills inherited request settings and metric maps, and
 * private builders supply extra scalar calls and one user table. Discovery posts an empty
 * DescribeFleets and pages with NextToken. Polling posts DescribeFleets for one fleet name and
 * reads $.Fleets[0]. Later payloads read values that earlier results store in the configuration
 * metrics: ImageName feeds DescribeImages, and AssociatedStackName feeds DescribeStacks and
 * DescribeSessions. Every request is a POST to "/", and the operation is picked by the
 * x-amz-target header that getMonitorHeaders builds.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmazonWorkSpacesApplicationConstants extends AmazonAPIConstants {
    /**
     * Each construction builds fresh metric maps and calls every private builder once, so each
     * instance holds its own lambdas and maps.
     */
    public AmazonWorkSpacesApplicationConstants() {
        serviceName = "appstream";
        useGlobalRegion = false;
        getAPIURI = "/";
        listAPIURI = "/";
        // The fleet-name key listed here is the same monitor property that the stack and session
        // payloads read with getProperty.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, "AmazonWorkSpacesApplicationFleetName"};
        listAPIParsingType = AmazonCustomTypes.LIST_JSON_OBJECTS;
        // Each element of the Fleets array becomes one discovered fleet when the list response is
        // parsed as JSON objects.
        xmlNodeName = "$.Fleets[*]";
        responseType = "application/x-amz-json-1.1";
        stateMetricValues = new String[]{"State", "RUNNING"};
        // The paths use index 0 because the get request names exactly one fleet. The second
        // element names a post-processing step, and empty means the raw value is kept.
        configurationMetrics.put("FleetDisplayName", new String[]{"$.Fleets[0].DisplayName", ""});
        configurationMetrics.put("State", new String[]{"$.Fleets[0].State", ""});
        configurationMetrics.put("FleetCreatedTime", new String[]{"$.Fleets[0].CreatedTime", "convertJsTimestampToDate"});
        // This value is read back by the DescribeImages payload in getImagesConfig, so the image
        // call depends on this path resolving.
        configurationMetrics.put("ImageName", new String[]{"$.Fleets[0].ImageName", ""});
        configurationMetrics.put("Description", new String[]{"$.Fleets[0].Description", "trimStringToColumnLimit"});
        configurationMetrics.put("FleetType", new String[]{"$.Fleets[0].FleetType", ""});
        configurationMetrics.put("InstanceType", new String[]{"$.Fleets[0].InstanceType", ""});
        configurationMetrics.put("DisconnectTimeout", new String[]{"$.Fleets[0].DisconnectTimeoutInSeconds", ""});
        configurationMetrics.put("IdleDisconnectTimeout", new String[]{"$.Fleets[0].IdleDisconnectTimeoutInSeconds", ""});
        configurationMetrics.put("MaxSessionsPerInstance", new String[]{"$.Fleets[0].MaxSessionsPerInstance", ""});
        configurationMetrics.put("MaxConcurrentSessions", new String[]{"$.Fleets[0].MaxConcurrentSessions", ""});
        configurationMetrics.put("MaximumSessionDuration", new String[]{"$.Fleets[0].MaxUserDurationInSeconds", ""});
        configurationMetrics.put("IamRole", new String[]{"$.Fleets[0].IamRoleArn", ""});
        configurationMetrics.put("DirectoryName", new String[]{"$.Fleets[0].DomainJoinInfo.DirectoryName", ""});
        configurationMetrics.put("InternetAccess", new String[]{"$.Fleets[0].EnableDefaultInternetAccess", "setEnabledDisabledForBoolean"});
        // Resource Name, Display Name and the fleet-name argument are all taken from the fleet's
        // Name, so a fleet is polled under the name it is shown with. The region argument comes
        // from the region type, not from the JSON.
        monitorCONFHeaders.put("Resource Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AmazonWorkSpacesApplicationFleetName", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});
        monitorCONFHeaders.put("@Argument-AmazonWorkSpacesApplicationFleetArn", new Object[]{"Arn", AmazonCustomTypes.JSON_PATH});
        // The stack configuration call produces AssociatedStackName, and both
        // getStackDetailsScalar and getSessionMetrics read it. It is therefore added ahead of
        // them.
        additionalScalarAPIs.add(getImagesConfig());
        additionalScalarAPIs.add(getStackConfiguration());
        additionalScalarAPIs.add(getStackDetailsScalar());
        additionalScalarAPIs.add(getSessionMetrics());
        tabularMetrics.put("UserPoolDetails", getUserDetails());
        // List pagination takes the next token from $.NextToken of each DescribeFleets response.
        paginationDetails.put("NextToken", "$.NextToken");
    }

    /**
     * The empty JSON payload sets no Names filter, so the call describes every fleet in the
     * region, and pages follow through NextToken.
     */
    public APIRequests getAPIRequestObjectForListAPI() {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("DescribeFleets"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        apiRequests.setPayload(new JSONObject());
        return apiRequests;
    }

        /**
         * Builds the user-pool table. Rows come from $.Users[*] of DescribeUsers, are keyed by
         * UserEmail and are fetched in pages of 50 up to a configured cap.
         */
        private AmazonTabularAPIConstants getUserDetails() {
         //Get max table records
        int maxRecords = getMaxTableRecords("am.aws.wsapplications.userpool.users.count", 500, 1, 5000);
        //get metrics 
        Map<String, String[]> userHeaderValues = new LinkedHashMap<>();
        // The UserEmail column is filled from the UserName field and is the table's primary
        // column.
        userHeaderValues.put("UserEmail", new String[] {"$.UserName", ""});
        userHeaderValues.put("UserPoolAuthenticationType", new String[] {"$.AuthenticationType", ""});
        userHeaderValues.put("UserPoolFirstName", new String[] {"$.FirstName", ""});
        userHeaderValues.put("UserPoolLastName", new String[] {"$.LastName", ""});
        userHeaderValues.put("UserPoolEnabled", new String[] {"$.Enabled", "setEnabledDisabledForBoolean"});
        userHeaderValues.put("UserPoolSendEmailNotification", new String[] {"$.SendEmailNotification", "setEnabledDisabledForBoolean"});
        userHeaderValues.put("UserPoolStatus", new String[] {"$.Status", ""});
        // Prepare UserDetails configuration
		AmazonTabularAPIConstants userData = new AmazonTabularAPIConstants();
        userData.setSource(AmazonCustomTypes.LIST_API);
        userData.setListAPIServiceName(getServiceName());
        userData.setListAPIMethodName("POST");
        userData.setListAPIURI(getGetApiUri());
        userData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        userData.setSourceNodeName("$.Users[*]");
        userData.setHeadersForListAPI(getMonitorHeaders("DescribeUsers"));
        // The payload ignores both arguments. Every page asks only for USERPOOL users, 50 at a
        // time, and NextToken is replaced into this payload for later pages.
        userData.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("AuthenticationType", "USERPOOL");
            payload.put("MaxResults", 50);                      
            return payload;
        });
        // The table headers are the key set of the LinkedHashMap, so columns keep the insertion
        // order above.
        userData.setTableValuesConfig(userHeaderValues);
        userData.setTableHeaders(userHeaderValues.keySet());        
        userData.setPrimaryColumn("UserEmail");
        userData.setMethodToFilterRows("filterWorkSpacesApplicationUserPoolUsers");
        userData.setPaginationParamName("NextToken");
        userData.setPaginationValueXPath("$.NextToken");
        userData.setPaginationDetails("ReplaceInPayload");
        userData.setMaxTableRecords(maxRecords);        

		// Returning true skips the user table. The predicate skips only when the UserPools
		// component is not enabled for the monitor's resource id.
		userData.setSkipTabularAPIData(objects -> {
            try {
                // Anything other than exactly two arguments (monitor properties, then
                // configuration metrics) is not treated as a skip, so the call still runs.
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Properties monitorProps = (Properties) objects[0];
                return !AWSUtil.isDcComponentEnabled(monitorProps, "UserPools", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AmazonWorkSpacesApplication::skipTabularAPIData::Error" + e.getMessage());
                return false;
            }
		});
		return userData;
    }
    
    /**
     * Describes the fleet's image by the ImageName gathered from DescribeFleets and reads fields
     * of the first image returned.
     */
    private AmazonScalarAPIConstants getImagesConfig() {
        Map<String, String[]> metricsConfig = new LinkedHashMap<>();
        metricsConfig.put("ImageDisplayName", new String[]{"$.Images[0].DisplayName", ""});
        metricsConfig.put("ImageDescription", new String[]{"$.Images[0].Description", "trimStringToColumnLimit"});
        metricsConfig.put("ImagePlatform", new String[]{"$.Images[0].Platform", ""});
        metricsConfig.put("ImageBuilderName", new String[]{"$.Images[0].ImageBuilderName", ""});
        metricsConfig.put("ImageCreatedTime", new String[]{"$.Images[0].CreatedTime", "convertJsTimestampToDate"});
        metricsConfig.put("ImageVisibility", new String[]{"$.Images[0].Visibility", ""});
        metricsConfig.put("ImageAllowFleet", new String[]{"$.Images[0].ImagePermissions.allowFleet", "setEnabledDisabledForBoolean"});
        metricsConfig.put("ImageState", new String[]{"$.Images[0].State", ""});
        metricsConfig.put("ImageStateCode", new String[]{"$.Images[0].StateChangeReason.Code", ""});
        metricsConfig.put("ImageStateMessage", new String[]{"$.Images[0].StateChangeReason.Message", ""});
        // The wildcard yields an array of application names, which getJSONArrayElements turns into
        // one value.
        metricsConfig.put("ImageApplications", new String[]{"$.Images[0].Applications[*].Name", "getJSONArrayElements"});
        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName(getServiceName());
        config.setApiURI("/");
        config.setHttpMethod("POST");
        config.setApiHeaders(getMonitorHeaders("DescribeImages"));
        // The single-element Names array is taken from the configuration metrics gathered so far,
        // not from monitor properties.
        config.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            JSONArray names = new JSONArray();
            names.put(configMetrics.get("ImageName"));
            payload.put("Names", names);
            return payload;
        } );
        config.setMetricsConfig(metricsConfig);
        return config;
    }
    
    /**
     * Describes the stack found by getStackConfiguration and reads its display fields, storage
     * connectors and user-setting permissions.
     */
    private AmazonScalarAPIConstants getStackDetailsScalar() {
        Map<String, String[]> metricsConfig = new LinkedHashMap<>();
        metricsConfig.put("StackDisplayName", new String[]{"$.Stacks[0].DisplayName", ""});
        metricsConfig.put("FeedbackURL", new String[]{"$.Stacks[0].FeedbackURL", ""});
        metricsConfig.put("RedirectURL", new String[]{"$.Stacks[0].RedirectURL", ""});
        // EmbedHostDomains is a JSON array, so it goes through getJSONArrayElements like the
        // endpoint list.
        metricsConfig.put("EmbeddedHostDomains", new String[]{"$.Stacks[0].EmbedHostDomains", "getJSONArrayElements"});
        metricsConfig.put("StackCreatedTime", new String[]{"$.Stacks[0].CreatedTime", "convertJsTimestampToDate"});
        metricsConfig.put("EndpointList", new String[]{"$.Stacks[0].AccessEndpoints[*].EndpointType", "getJSONArrayElements"});
        // Filter expressions return an array even for one match, so the first element is taken.
        // For example, a stack with one HOMEFOLDERS connector gives that connector's
        // ResourceIdentifier, and a stack with none gives an empty array.
        metricsConfig.put("HomeFoldersResourceIdentifier", new String[]{"$.Stacks[0].StorageConnectors[?(@.ConnectorType=='HOMEFOLDERS')].ResourceIdentifier", "getFirstElementFromJSONArray"});
        metricsConfig.put("GoogleDriveResourceIdentifier", new String[]{"$.Stacks[0].StorageConnectors[?(@.ConnectorType=='GOOGLE_DRIVE')].ResourceIdentifier", "getFirstElementFromJSONArray"});
        metricsConfig.put("OneDriveResourceIdentifier", new String[]{"$.Stacks[0].StorageConnectors[?(@.ConnectorType=='ONE_DRIVE')].ResourceIdentifier", "getFirstElementFromJSONArray"});
        // Each user-setting metric selects the Permission of the entry whose Action matches. An
        // action absent from the stack yields an empty filter result.
        metricsConfig.put("ClipboardCopyFromLocalDevice", new String[]{"$.Stacks[0].UserSettings[?(@.Action=='CLIPBOARD_COPY_FROM_LOCAL_DEVICE')].Permission", "getFirstElementFromJSONArray"});
        metricsConfig.put("ClipboardCopyToLocalDevice", new String[]{"$.Stacks[0].UserSettings[?(@.Action=='CLIPBOARD_COPY_TO_LOCAL_DEVICE')].Permission", "getFirstElementFromJSONArray"});
        metricsConfig.put("FileUpload", new String[]{"$.Stacks[0].UserSettings[?(@.Action=='FILE_UPLOAD')].Permission", "getFirstElementFromJSONArray"});
        metricsConfig.put("FileDownload", new String[]{"$.Stacks[0].UserSettings[?(@.Action=='FILE_DOWNLOAD')].Permission", "getFirstElementFromJSONArray"});
        metricsConfig.put("PrintingToLocalDevice", new String[]{"$.Stacks[0].UserSettings[?(@.Action=='PRINTING_TO_LOCAL_DEVICE')].Permission", "getFirstElementFromJSONArray"});
        metricsConfig.put("DomainPasswordSignin", new String[]{"$.Stacks[0].UserSettings[?(@.Action=='DOMAIN_PASSWORD_SIGNIN')].Permission", "getFirstElementFromJSONArray"});
        metricsConfig.put("DomainSmartCardSignin", new String[]{"$.Stacks[0].UserSettings[?(@.Action=='DOMAIN_SMART_CARD_SIGNIN')].Permission", "getFirstElementFromJSONArray"});
        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName(getServiceName());
        config.setApiURI("/");
        config.setHttpMethod("POST");
        config.setApiHeaders(getMonitorHeaders("DescribeStacks"));
        config.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            JSONArray names = new JSONArray();
            String stackName = configMetrics.get("AssociatedStackName");
            // A JSONArray holding null would not serialize as a name, so a null name is not put.
            if (stackName != null && !stackName.isEmpty()) {
                names.put(stackName);
            }
            payload.put("Names", names);
            return payload;
        });
        config.setMetricsConfig(metricsConfig);
        // When no stack name was resolved (null, empty or "N.D"), the call is skipped: an empty
        // "Names" would describe every stack in the region.
        config.setSkipAPIPredicate(objects -> {
            if (objects == null || objects.length != 2) {
                return false;
            }
            // The second argument is the configuration-metrics map. "N.D" is treated like an empty
            // value, so an unresolved stack name suppresses the call.
            Object stackName = ((Map<?, ?>) objects[1]).get("AssociatedStackName");
            return stackName == null || "".equals(stackName) || "N.D".equals(stackName);
        });
        return config;
    }
    
    /**
     * Lists the stacks associated with the fleet named in the monitor properties and stores the
     * first name as AssociatedStackName.
     */
    private AmazonScalarAPIConstants getStackConfiguration() {
        Map<String, String[]> metricsConfig = new LinkedHashMap<>();
        // Only index 0 is read, so when a fleet has several associated stacks, the stack and
        // session calls use only the first.
        metricsConfig.put("AssociatedStackName", new String[]{"$.Names[0]", ""});
        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName(getServiceName());
        config.setApiURI("/");
        config.setHttpMethod("POST");
        config.setApiHeaders(getMonitorHeaders("ListAssociatedStacks"));
        config.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("FleetName", monitorProps.getProperty("AmazonWorkSpacesApplicationFleetName"));            
            return payload;
        } );
        config.setMetricsConfig(metricsConfig);
        return config;
    }

    /**
     * Builds the poll request for one fleet. object[0] becomes the only entry of Names, so the
     * array must have at least one element.
     */
    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeFleets"), queryParameters, getGetApiUri());
        apiRequests.setResponseType(getResponseType());
        JSONObject payload = new JSONObject();
        JSONArray names = new JSONArray();
        // Because Names always holds exactly one entry, the response is one fleet, which is why
        // the configuration paths read $.Fleets[0].
        names.put(object[0]);
        payload.put("Names", names);
        apiRequests.setPayload(payload);
        return apiRequests;
    }
    
    /**
     * Counts sessions of the fleet and its associated stack, split by authentication type and by
     * state or connection state.
     */
    private AmazonScalarAPIConstants getSessionMetrics() {
        Map<String, String[]> metricsConfig = new LinkedHashMap<>();
        // Each filter result is counted with getJSONArraySize. For example, an ACTIVE, CONNECTED
        // SAML session adds one to ActiveSessionCountSAML and one to ConnectedUserCountSAML,
        // because the active and connected groups overlap.
        metricsConfig.put("ActiveSessionCountAPI", new String[]{"$.Sessions[?(@.AuthenticationType=='API' && @.State=='ACTIVE')]", "getJSONArraySize"});
        metricsConfig.put("ActiveSessionCountSAML", new String[]{"$.Sessions[?(@.AuthenticationType=='SAML' && @.State=='ACTIVE')]", "getJSONArraySize"});
        metricsConfig.put("ActiveSessionCountUserPool", new String[]{"$.Sessions[?(@.AuthenticationType=='USERPOOL' && @.State=='ACTIVE')]", "getJSONArraySize"});
        metricsConfig.put("ActiveSessionCountAWSAD", new String[]{"$.Sessions[?(@.AuthenticationType=='AWS_AD' && @.State=='ACTIVE')]", "getJSONArraySize"});
        metricsConfig.put("ExpiredSessionCountAPI", new String[]{"$.Sessions[?(@.AuthenticationType=='API' && @.State=='EXPIRED')]", "getJSONArraySize"});
        metricsConfig.put("ExpiredSessionCountSAML", new String[]{"$.Sessions[?(@.AuthenticationType=='SAML' && @.State=='EXPIRED')]", "getJSONArraySize"});
        metricsConfig.put("ExpiredSessionCountUserPool", new String[]{"$.Sessions[?(@.AuthenticationType=='USERPOOL' && @.State=='EXPIRED')]", "getJSONArraySize"});
        metricsConfig.put("ExpiredSessionCountAWSAD", new String[]{"$.Sessions[?(@.AuthenticationType=='AWS_AD' && @.State=='EXPIRED')]", "getJSONArraySize"});
        metricsConfig.put("ConnectedUserCountAPI", new String[]{"$.Sessions[?(@.AuthenticationType=='API' && @.ConnectionState=='CONNECTED')]", "getJSONArraySize"});
        metricsConfig.put("ConnectedUserCountSAML", new String[]{"$.Sessions[?(@.AuthenticationType=='SAML' && @.ConnectionState=='CONNECTED')]", "getJSONArraySize"});
        metricsConfig.put("ConnectedUserCountUserPool", new String[]{"$.Sessions[?(@.AuthenticationType=='USERPOOL' && @.ConnectionState=='CONNECTED')]", "getJSONArraySize"});
        metricsConfig.put("ConnectedUserCountAWSAD", new String[]{"$.Sessions[?(@.AuthenticationType=='AWS_AD' && @.ConnectionState=='CONNECTED')]", "getJSONArraySize"});
        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName(getServiceName());
        config.setApiURI("/");
        config.setHttpMethod("POST");
        config.setApiHeaders(getMonitorHeaders("DescribeSessions"));
        config.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("FleetName", monitorProps.getProperty("AmazonWorkSpacesApplicationFleetName"));
            // The stack name comes from the configuration metrics that getStackConfiguration
            // filled. Unlike getStackDetailsScalar, this call has no skip check for a missing
            // stack name.
            payload.put("StackName", configMetrics.get("AssociatedStackName"));
            // At 50 sessions per page and at most 20 pagination calls, up to 1000 sessions are
            // requested per poll.
            payload.put("Limit", 50);
            return payload;
        } );
        config.setMetricsConfig(metricsConfig);
        config.setPaginationParamName("NextToken");
        config.setPaginationValueXPath("$.NextToken");
        config.setPaginationDetails("ReplaceInPayload");
        config.setMaxPaginationCalls(20);
        // All twelve session keys are passed as aggregated metrics, which is needed because the
        // counts are built from several pages.
        config.setAggregatedMetrics(metricsConfig.keySet().toArray(new String[0]));
        // The session call is skipped only when the SessionMetrics component is disabled for the
        // resource. Bad arguments or errors let it run.
        config.setSkipAPIPredicate(objects -> {
            try {
                if (objects == null || objects.length != 2) {
                    return false;
                }
                Properties monitorProps = (Properties) objects[0];
                return !AWSUtil.isDcComponentEnabled(monitorProps, "SessionMetrics", AMSecurityUtil.parseInt(monitorProps.getProperty("resourceid"), false));
            } catch (Exception e) {
                AMLog.logCloudMonitorDebug("AmazonWorkSpacesApplicationConstants::skipAPIPredicate::Error" + e.getMessage());
                return false;
            }
        });
        return config;
    }

    /**
     * Reads an integer limit from global config, using defaultLimit as the value cached when the
     * key is absent. For example, "8000" with bounds 1..5000 gives 500, and "abc" throws, is
     * logged and also gives 500.
     */
    private static Integer getMaxTableRecords(String gcKey, int defaultLimit, int lowerbound, int upperbound) {
        Integer maxRecords = defaultLimit;
		try {
			String maxRecordsConfig = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit));
			maxRecords = Integer.parseInt(maxRecordsConfig);
			// Both bounds are inclusive, so 1 and 5000 are kept as they are.
			if (maxRecords<lowerbound || maxRecords>upperbound) {
				maxRecords = defaultLimit;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AMLog.logCloudMonitorDebug("AmazonWorkSpacesApplicationConstants::getMaxTableRecords()::Invalid max records value in global config for key " + gcKey + ". Using default value: " + defaultLimit);
		}
		return maxRecords;
	}

    /**
     * Builds the JSON protocol headers. The TreeMap keeps header names sorted.
     */
    private static SortedMap<String, String> getMonitorHeaders(String operation) {
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        // The operation picks the action. For example, "DescribeFleets" gives
        // "PhotonAdminProxyService.DescribeFleets".
        headers.put("x-amz-target", "PhotonAdminProxyService." + operation);
        return headers;
    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {
        // Every account type is accepted.
        return true;
    }

    @Override
    public String getDefaultRegion(Properties props) {
        // No default region is given. With useGlobalRegion false, the region comes from each
        // monitor's REGION argument instead.
        return null;
    }
}
