/*
 * Defines how AWS Organizations is monitored: which requests are sent, which values are read from
 * the JSON replies and which tables are filled for each organization node. Nodes are found by
 * AWSOrganizationsDiscoveryUtil through customDiscover, and each node is either the root or an
 * organizational unit (OU). The get request reads the node type and node id from its resolved
 * arguments and chooses DescribeOrganizationalUnit or DescribeOrganization. Four paged list tables
 * cover accounts, child OUs, service control policies and delegated administrators, each capped by
 * a global-config limit. The ListRoots lookup and the delegated-administrator table run only for
 * ROOT nodes.
 */
package com.calvodex.appmanager.amazon.constants;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.calvodex.appmanager.amazon.requests.APIRequests;
import com.calvodex.appmanager.amazon.util.AWSOrganizationsDiscoveryUtil;
import com.calvodex.appmanager.amazon.util.AWSUtil;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONObject;

public class AWSOrganizationsConstants extends AmazonAPIConstants {

    private static final String SERVICE_NAME = "organizations";
    /**
     * Each operation name is appended to this prefix to build the x-amz-target header, which
     * selects the operation, because every request posts to the same "/" URI.
     */
    private static final String TARGET_PREFIX = "AWSOrganizationsV20161128.";

    private static final String ARG_ORGANIZATION_NODE_ID = "OrganizationNodeId";
    private static final String ARG_NODE_TYPE = "NodeType";

    private static final String NODE_TYPE_ROOT = "ROOT";
    private static final String NODE_TYPE_OU = "OU";

    public AWSOrganizationsConstants() {

        serviceName = SERVICE_NAME;
        // Organizations is handled as a global service, so requests are not built per region.
        useGlobalRegion = true;
        useCustomDiscovery = true;

        getAPIURI = "/";
        listAPIURI = "/";
        // Two primary-argument slots are paired with NodeType and OrganizationNodeId. Their
        // resolved values reach getAPIRequestObjectForGetAPI, which recognises each value by its
        // content and not by its position.
        getAPIParams = new Object[]{AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, ARG_NODE_TYPE, AmazonCustomTypes.MONITOR_PRIMARY_ARGUMENT, ARG_ORGANIZATION_NODE_ID};

        listAPIParsingType = AmazonCustomTypes.JSON_ARRAY_OR_JSON_OBJECT;
        xmlNodeName = "$.Organization";

        responseType = "application/x-amz-json-1.1";

        stateMetricValues = new String[]{};

        // Each entry is a JSON path into the get response plus an optional formatter name.
        // MasterAccount and FeatureSet entries match DescribeOrganization replies, and
        // OrganizationalUnitName matches DescribeOrganizationalUnit replies.
        configurationMetrics.put("MasterAccountId", new String[]{"$.Organization.MasterAccountId", ""});
        configurationMetrics.put("MasterAccountEmail", new String[]{"$.Organization.MasterAccountEmail", ""});
        configurationMetrics.put("FeatureSet", new String[]{"$.Organization.FeatureSet", ""});
        configurationMetrics.put("OrganizationalUnitName", new String[]{"$.OrganizationalUnit.Name", ""});
        // These entries have an empty path, so their value comes from the named method rather than
        // from the response body.
        configurationMetrics.put("NodeType", new String[]{"", "getNodeTypeFromArgs"});
        configurationMetrics.put("ParentNodeId", new String[]{"", "getParentNodeIdFromArgs"});


        // Maps fields of each discovered node JSON onto monitor columns and arguments. The node's
        // Id is both the resource name and the OrganizationNodeId argument, and its Type becomes
        // NodeType.
        monitorCONFHeaders.put("Resource Name", new Object[]{"Id", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("Display Name", new Object[]{"Name", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-" + ARG_ORGANIZATION_NODE_ID, new Object[]{"Id", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-" + ARG_NODE_TYPE, new Object[]{"Type", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AWSOrganizationsId", new Object[]{"OrganizationId", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-AWSOrganizationsArn", new Object[]{"Arn", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-ParentNodeId", new Object[]{"ParentId", AmazonCustomTypes.JSON_PATH});
        monitorCONFHeaders.put("@Argument-REGION", new Object[]{"REGION", AmazonCustomTypes.REGION});

        // The ListRoots call is attached as an extra scalar API. Its skip predicate limits it to
        // ROOT nodes.
        additionalScalarAPIs.add(getRootDetails());

        monitorUtilClassName = "com.calvodex.appmanager.amazon.util.AWSOrganizationsUtil";

        // Table names are the keys. Each value carries its own operation header, payload and
        // paging setup.
        tabularMetrics.put("AccountDetails", getAccountDetails());
        tabularMetrics.put("OrganizationalUnitDetails", getOrganizationalUnitDetails());
        tabularMetrics.put("ServiceControlPolicyDetails", getServiceControlPolicyDetails());
        tabularMetrics.put("DelegatedAdministratorDetails", getDelegatedAdministratorDetails());

    }

    public APIRequests getAPIRequestObjectForListAPI() {

        // Listing uses the DescribeOrganization operation, posted as JSON 1.1 to "/".
        APIRequests apiRequests = new APIRequests(getServiceName(), "POST", getListApiUri(), getMonitorHeaders("DescribeOrganization"), queryParameters, getListApiUri());
        apiRequests.setResponseType(getResponseType());
        // DescribeOrganization takes no input, so the body is an empty JSON object.
        apiRequests.setPayload(new JSONObject());
        return apiRequests;

    }

    public APIRequests getAPIRequestObjectForGetAPI(Object[] object) {

        String nodeType = "";
        String organizationNodeId = "";

        // A null array leaves both values empty, which falls through to the DescribeOrganization
        // branch.
        if (object != null) {
            for (Object resolvedValue : object) {

                // Null values become "" so the checks below never throw. Later matches overwrite
                // earlier ones.
                String token = resolvedValue == null ? "" : resolvedValue.toString();

                // The exact strings "ROOT" and "OU" give the type. Values starting with "ou-" or
                // "r-" give the node id. For example, {"OU", "ou-ab12-cd34"} leads to
                // DescribeOrganizationalUnit with OrganizationalUnitId "ou-ab12-cd34".
                if (NODE_TYPE_ROOT.equals(token) || NODE_TYPE_OU.equals(token)) {
                    nodeType = token;
                } else if (token.startsWith("ou-") || token.startsWith("r-")) {
                    organizationNodeId = token;
                }
            }
        }

        APIRequests apiRequests;
        // Only OU nodes need per-node input. ROOT, and any type that was not recognised, use the
        // organization-wide description.
        if (NODE_TYPE_OU.equals(nodeType)) {

            apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeOrganizationalUnit"), queryParameters, getGetApiUri());
            apiRequests.setPayload(new JSONObject().put("OrganizationalUnitId", organizationNodeId));

        } else {

            apiRequests = new APIRequests(getServiceName(), "POST", getGetApiUri(), getMonitorHeaders("DescribeOrganization"), queryParameters, getGetApiUri());
            apiRequests.setPayload(new JSONObject());
        }

        apiRequests.setResponseType(getResponseType());
        return apiRequests;

    }

    private static SortedMap<String, String> getMonitorHeaders(String operation) {

        // TreeMap keeps the header names sorted. A new map is built on each call, so no caller
        // shares another's headers.
        SortedMap<String, String> headers = new TreeMap<>();
        headers.put("Content-Type", "application/x-amz-json-1.1");
        headers.put("x-amz-target", TARGET_PREFIX + operation);
        return headers;

    }

    private static boolean isNodeType(Object[] predicateArgs, String nodeType) {

        // True only when the first argument is a Properties object whose NodeType property equals
        // nodeType. A null or empty array, or a first element of another type, gives false, so the
        // skip predicates that negate this result skip the call.
        return predicateArgs != null &&
            predicateArgs.length > 0 &&
            predicateArgs[0] instanceof Properties &&
            nodeType.equals(((Properties) predicateArgs[0]).getProperty(ARG_NODE_TYPE));

    }

    private AmazonScalarAPIConstants getRootDetails() {

        Map<String, String[]> metricsConfig = new LinkedHashMap();
        // Only the first root in the Roots array is read into RootId.
        metricsConfig.put("RootId", new String[]{"$.Roots[0].Id", ""});

        AmazonScalarAPIConstants config = new AmazonScalarAPIConstants();
        config.setServiceName(this.getServiceName());
        config.setApiURI("/");
        config.setHttpMethod("POST");
        config.setApiHeaders(getMonitorHeaders("ListRoots"));
        config.setPayload(new JSONObject().toString());
        config.setMetricsConfig(metricsConfig);
        // The call is skipped unless the monitored node is ROOT.
        config.setSkipAPIPredicate(predicateArgs -> !isNodeType(predicateArgs, NODE_TYPE_ROOT));
        return config;

    }

    private AmazonTabularAPIConstants getAccountDetails() {

        // Global-config key, default 500, allowed range 1 to 1000.
        int maxRecords = getMaxTableRecords("am.aws.organizations.accounts.maxrecords.count", 500, 1, 1000);

        Map<String, String[]> accountHeaderValues = new LinkedHashMap();
        accountHeaderValues.put("AccountName", new String[]{"$.Name", ""});
        accountHeaderValues.put("AccountId", new String[]{"$.Id", ""});
        accountHeaderValues.put("AccountArn", new String[]{"$.Arn", ""});
        accountHeaderValues.put("AccountEmail", new String[]{"$.Email", ""});
        accountHeaderValues.put("AccountState", new String[]{"$.State", ""});
        accountHeaderValues.put("JoinedMethod", new String[]{"$.JoinedMethod", ""});
        // The same timestamp fills two columns: one passed through the named date formatter, and
        // one raw value kept under "__JoinedEpoch".
        accountHeaderValues.put("JoinedTime", new String[]{"$.JoinedTimestamp", "convertJsTimestampToDate"});
        accountHeaderValues.put("__JoinedEpoch", new String[]{"$.JoinedTimestamp", ""});

        AmazonTabularAPIConstants accountData = new AmazonTabularAPIConstants();
        accountData.setSource(AmazonCustomTypes.LIST_API);
        accountData.setListAPIServiceName(getServiceName());
        accountData.setListAPIMethodName("POST");
        accountData.setListAPIURI(getGetApiUri());
        accountData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        accountData.setSourceNodeName("$.Accounts[*]");
        accountData.setHeadersForListAPI(getMonitorHeaders("ListAccountsForParent"));
        // The payload is built per monitor, so each node lists only its direct child accounts.
        // Pages hold up to 20 items.
        accountData.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("ParentId", monitorProps.getProperty(ARG_ORGANIZATION_NODE_ID));
            payload.put("MaxResults", 20);
            return payload;
        });
        accountData.setTableValuesConfig(accountHeaderValues);
        accountData.setTableHeaders(accountHeaderValues.keySet());
        accountData.setPrimaryColumn("AccountArn");
        // The NextToken read from each reply is put into the next payload until no token comes
        // back or the max record count is reached.
        accountData.setPaginationParamName("NextToken");
        accountData.setPaginationValueXPath("$.NextToken");
        accountData.setPaginationDetails("ReplaceInPayload");
        accountData.setMaxTableRecords(maxRecords);
        return accountData;

    }

    private AmazonTabularAPIConstants getOrganizationalUnitDetails() {

        // OUs allow a larger cap: default 2000, range 1 to 5000.
        int maxRecords = getMaxTableRecords("am.aws.organizations.ou.maxrecords.count", 2000, 1, 5000);

        Map<String, String[]> ouHeaderValues = new LinkedHashMap();
        ouHeaderValues.put("NestedOrganizationalUnitName", new String[]{"$.Name", ""});
        ouHeaderValues.put("NestedOrganizationalUnitId", new String[]{"$.Id", ""});

        AmazonTabularAPIConstants ouData = new AmazonTabularAPIConstants();
        ouData.setSource(AmazonCustomTypes.LIST_API);
        ouData.setListAPIServiceName(getServiceName());
        ouData.setListAPIMethodName("POST");
        ouData.setListAPIURI(getGetApiUri());
        ouData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        ouData.setSourceNodeName("$.OrganizationalUnits[*]");
        ouData.setHeadersForListAPI(getMonitorHeaders("ListOrganizationalUnitsForParent"));
        ouData.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("ParentId", monitorProps.getProperty(ARG_ORGANIZATION_NODE_ID));
            payload.put("MaxResults", 20);
            return payload;
        });
        ouData.setTableValuesConfig(ouHeaderValues);
        ouData.setTableHeaders(ouHeaderValues.keySet());
        ouData.setPrimaryColumn("NestedOrganizationalUnitId");
        ouData.setPaginationParamName("NextToken");
        ouData.setPaginationValueXPath("$.NextToken");
        ouData.setPaginationDetails("ReplaceInPayload");
        ouData.setMaxTableRecords(maxRecords);
        return ouData;

    }

    private AmazonTabularAPIConstants getServiceControlPolicyDetails() {

        // Policies have the smallest cap: default 50, range 1 to 100.
        int maxRecords = getMaxTableRecords("am.aws.organizations.scps.maxrecords.count", 50, 1, 100);

        Map<String, String[]> policyHeaderValues = new LinkedHashMap();
        policyHeaderValues.put("PolicyName", new String[]{"$.Name", ""});
        policyHeaderValues.put("PolicyId", new String[]{"$.Id", ""});
        policyHeaderValues.put("PolicyArn", new String[]{"$.Arn", ""});
        policyHeaderValues.put("PolicyDescription", new String[]{"$.Description", ""});
        policyHeaderValues.put("AWSManagedPolicy", new String[]{"$.AwsManaged", "setYesNoForBoolean"});

        AmazonTabularAPIConstants policyData = new AmazonTabularAPIConstants();
        policyData.setSource(AmazonCustomTypes.LIST_API);
        policyData.setListAPIServiceName(getServiceName());
        policyData.setListAPIMethodName("POST");
        policyData.setListAPIURI(getGetApiUri());
        policyData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        policyData.setSourceNodeName("$.Policies[*]");
        policyData.setHeadersForListAPI(getMonitorHeaders("ListPoliciesForTarget"));
        // TargetId is the node id, and the filter limits results to service control policies.
        // Unlike the other tables, no MaxResults is set.
        policyData.setPayloadBiFunction((configMetrics, monitorProps) -> {
            JSONObject payload = new JSONObject();
            payload.put("TargetId", monitorProps.getProperty(ARG_ORGANIZATION_NODE_ID));
            payload.put("Filter", "SERVICE_CONTROL_POLICY");
            return payload;
        });
        policyData.setTableValuesConfig(policyHeaderValues);
        policyData.setTableHeaders(policyHeaderValues.keySet());
        policyData.setPrimaryColumn("PolicyId");
        policyData.setPaginationParamName("NextToken");
        policyData.setPaginationValueXPath("$.NextToken");
        policyData.setPaginationDetails("ReplaceInPayload");
        policyData.setMaxTableRecords(maxRecords);
        return policyData;

    }

    private AmazonTabularAPIConstants getDelegatedAdministratorDetails() {

        // Default 500, range 1 to 1000.
        int maxRecords = getMaxTableRecords("am.aws.organizations.dadmin.maxrecords.count", 500, 1, 1000);

        Map<String, String[]> adminHeaderValues = new LinkedHashMap();
        adminHeaderValues.put("DelegatedAdminName", new String[]{"$.Name", ""});
        adminHeaderValues.put("DelegatedAdminId", new String[]{"$.Id", ""});
        adminHeaderValues.put("DelegatedAdminEmail", new String[]{"$.Email", ""});
        adminHeaderValues.put("DelegatedAdminStatus", new String[]{"$.Status", ""});

        AmazonTabularAPIConstants adminData = new AmazonTabularAPIConstants();
        adminData.setSource(AmazonCustomTypes.LIST_API);
        adminData.setListAPIServiceName(getServiceName());
        adminData.setListAPIMethodName("POST");
        adminData.setListAPIURI(getGetApiUri());
        adminData.setSourceParsingType(AmazonCustomTypes.LIST_JSON_OBJECTS);
        adminData.setSourceNodeName("$.DelegatedAdministrators[*]");
        adminData.setHeadersForListAPI(getMonitorHeaders("ListDelegatedAdministrators"));
        // A fixed empty payload, because the list is organization-wide and does not depend on the
        // node.
        adminData.setPayload(new JSONObject().toString());
        adminData.setTableValuesConfig(adminHeaderValues);
        adminData.setTableHeaders(adminHeaderValues.keySet());
        adminData.setPrimaryColumn("DelegatedAdminId");
        adminData.setPaginationParamName("NextToken");
        adminData.setPaginationValueXPath("$.NextToken");
        adminData.setPaginationDetails("ReplaceInPayload");
        // This keeps the table to the ROOT node, so the organization-wide list is not repeated on
        // every OU.
        adminData.setSkipTabularAPIData(predicateArgs -> !isNodeType(predicateArgs, NODE_TYPE_ROOT));
        adminData.setMaxTableRecords(maxRecords);
        return adminData;

    }

    private static Integer getMaxTableRecords(String gcKey, int defaultLimit, int lowerbound, int upperbound) {

        // The default is assigned first, so a parse failure still returns it.
        Integer maxRecords = defaultLimit;

        try {

            // The default is passed along with the key as the fallback value of the global-config
            // lookup. A value that is not a number throws NumberFormatException here.
            maxRecords = Integer.parseInt(DBUtil.getGlobalConfigOrUpdateDefaultValueToCache(gcKey, String.valueOf(defaultLimit)));
            // Out-of-range values fall back to the default rather than being clamped: "1500" for
            // accounts (range 1 to 1000) gives 500, and "0" also gives 500.
            maxRecords = maxRecords >= lowerbound && maxRecords <= upperbound ? maxRecords : defaultLimit;

        } catch (Exception e) {

            e.printStackTrace();
            AMLog.logCloudMonitorDebug("AWSOrganizationsConstants::getMaxTableRecords()::Invalid max records value in global config for key " + gcKey + ". Using default value: " + defaultLimit);
        }
        return maxRecords;

    }

    @Override
    public List<JSONObject> customDiscover(Properties props, String region) {

        // Discovery walks organization nodes through the util instead of parsing the list API
        // response.
        return new AWSOrganizationsDiscoveryUtil().discoverOrganizationNodes(props, region);

    }

    @Override
    public boolean isServiceSupportedForAccountType(String accountType) {

        // Only the "AwsGovCloud" account type is refused. Any other value, including null, is
        // accepted.
        return !"AwsGovCloud".equals(accountType);

    }

    @Override
    public String getDefaultRegion(Properties props) {
        return AWSUtil.getDefaultRegion(props);
    }
}
