package com.me.apm.microsoftazure.resources.util;

import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import com.adventnet.appmanager.cloud.utils.CloudConstants;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.microsoftazure.resources.constants.AzureResourcesConstants;

/**
 * Helpers of the Microsoft Azure monitors: the Azure cloud of the account (global or China) and
 * its API hosts, authentication (an Azure AD service principal or a stored OAuth provider),
 * resource-ID parsing, the framework tag values, paging of list APIs and the error texts of a
 * failed call.
 */
public class AzureResourcesUtil {

    private static final String CHINA = "AzureChina";

    // ---------------------------------------------------------------- account type and hosts

    /** The monitor's Azure cloud: AccountType, AzureGlobal by default. */
    public static String getAzureAccountType(Properties props) {
        String type = props.getProperty("AccountType");
        return StringUtils.isBlank(type) ? "AzureGlobal" : type;
    }

    public static String getAzureManagementAPIHost(String accountType) {
        return CHINA.equalsIgnoreCase(accountType) ? "management.chinacloudapi.cn" : "management.azure.com";
    }

    public static String getAzureManagementAPIHost(Properties props) {
        return getAzureManagementAPIHost(getAzureAccountType(props));
    }

    private static String getAzureLoginHost(String accountType) {
        return CHINA.equalsIgnoreCase(accountType) ? "login.chinacloudapi.cn" : "login.microsoftonline.com";
    }

    public static String getAzureSQLDatabaseHost(String accountType) {
        return CHINA.equalsIgnoreCase(accountType) ? "database.chinacloudapi.cn" : "database.windows.net";
    }

    public static String getAzureStorageTableAPIHost(String accountType) {
        return CHINA.equalsIgnoreCase(accountType) ? "table.core.chinacloudapi.cn" : "table.core.windows.net";
    }

    /** The azure-cli command that selects the account's cloud. */
    public static String getAzureAKSAccountTypeCommand(String accountType) {
        return "cloud set --name " + (CHINA.equalsIgnoreCase(accountType) ? "AzureChinaCloud" : "AzureCloud");
    }

    /** Regions whose quotas are read for the account's cloud. */
    public static List<String> getAzureQuotaRegions(String accountType) {
        List<String> regions = new ArrayList<>();
        for (String region : AzureResourcesConstants.REGIONCODEANDNAME.keySet()) {
            if (CHINA.equalsIgnoreCase(accountType) == region.startsWith("china")) {
                regions.add(region);
            }
        }
        return regions;
    }

    /** The display name of a region code (e.g. eastus -> East US); the code when unknown. */
    public static String getAzureRegionalDisplayName(String region) {
        if (region == null) {
            return "N.D";
        }
        String key = region.replace(" ", "").toLowerCase();
        return AzureResourcesConstants.REGIONCODEANDNAME.has(key) ? AzureResourcesConstants.REGIONCODEANDNAME.get(key).getAsString() : region;
    }

    // ---------------------------------------------------------------- authentication

    /**
     * Checks the monitor's credentials. In OAuth mode (DiscoveryMode AzureOAuth) the stored
     * provider OAuthVal is used as it is; otherwise an access token is fetched for TenantID,
     * ClientID and AppKey. Answers authentication (passed/failed), error, isOAuthMode, providerId
     * and, outside OAuth mode, RequestHeaders.
     */
    public static Properties DcCheckAuthentication(Properties props, String resourceType) {
        Properties out = new Properties();
        boolean isOAuthMode = "AzureOAuth".equalsIgnoreCase(props.getProperty("DiscoveryMode"));
        long providerId = -1L;
        out.put("isOAuthMode", isOAuthMode);
        try {
            if (isOAuthMode) {
                providerId = Long.parseLong(String.valueOf(props.get("OAuthVal")));
                out.setProperty("authentication", "passed");
            } else {
                String token = getAccessToken(props, props.getProperty("resourceid"));
                if (StringUtils.isBlank(token)) {
                    out.setProperty("authentication", "failed");
                    out.setProperty("error", StringUtils.defaultIfBlank(props.getProperty("error"), "Unable to get the access token"));
                } else {
                    HashMap<String, String> headers = new HashMap<>();
                    headers.put("Authorization", "Bearer " + token);
                    out.put("RequestHeaders", headers);
                    out.setProperty("authentication", "passed");
                }
            }
        } catch (Exception e) {
            out.setProperty("authentication", "failed");
            out.setProperty("error", String.valueOf(e.getMessage()));
            AMLog.logCloudMonitorDebug("Azure::" + resourceType + "::ResID::" + props.getProperty("resourceid") + "::DcCheckAuthentication()::Error - " + e.getMessage());
        }
        out.put("providerId", providerId);
        return out;
    }

    /**
     * An Azure AD token (client credentials) for the management API of the account's cloud; on
     * failure null, with the reason in props "error".
     */
    public static String getAccessToken(Properties props, String resourceId) {
        String accountType = getAzureAccountType(props);
        String loginHost = getAzureLoginHost(accountType);
        HashMap<String, String> form = new HashMap<>();
        form.put("grant_type", "client_credentials");
        form.put("client_id", props.getProperty("ClientID"));
        form.put("client_secret", props.getProperty("AppKey"));
        form.put("scope", "https://" + getAzureManagementAPIHost(accountType) + "/.default");
        HashMap<String, Properties> proxyChecks = new HashMap<>();
        proxyChecks.put(loginHost, ProxyUtil.proxyCheck(loginHost));
        Properties apiProps = new Properties();
        String response = CloudUtility.getResponse(loginHost, "P", "/" + props.getProperty("TenantID") + "/oauth2/v2.0/token",
                false, -1L, proxyChecks, form, false, apiProps, true);
        if (response != null) {
            try {
                return new JSONObject(response).getString("access_token");
            } catch (Exception e) {
                props.setProperty("error", "Invalid token response: " + e.getMessage());
                return null;
            }
        }
        props.setProperty("error", apiProps.getProperty("error", "Unable to get the access token"));
        AMLog.logCloudMonitorDebug("Azure::ResID::" + resourceId + "::getAccessToken()::Error - " + props.getProperty("error"));
        return null;
    }

    /**
     * Request settings for a call: the token headers (outside OAuth mode), whether to keep the
     * error body and whether to read the response headers.
     */
    public static Properties toGetAPIErrorResponse(boolean isOAuthMode, Properties accessToken, boolean toCheckResponseIfError, boolean isResponseHeadersEnabled) {
        Properties apiProps = new Properties();
        apiProps.put("toCheckResponseIfError", toCheckResponseIfError);
        apiProps.put("isResponseHeadersEnabled", isResponseHeadersEnabled);
        if (!isOAuthMode && accessToken != null && accessToken.get("RequestHeaders") != null) {
            apiProps.put("RequestHeaders", accessToken.get("RequestHeaders"));
        }
        return apiProps;
    }

    /** Whether failed calls are retried once (am.azure.url.retry, default true). */
    public static boolean checkIfRetryEnabled(Properties props) {
        String value = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.url.retry", "true");
        return !"false".equalsIgnoreCase(value);
    }

    /** What to do when the Azure resource is gone: DeletedResourceAction, Alert by default. */
    public static String checkActionOnDeletedResource(Properties props) {
        String action = props.getProperty("DeletedResourceAction");
        return StringUtils.isBlank(action) ? "Alert" : action;
    }

    // ---------------------------------------------------------------- resource ids

    public static int parseResourceID(Properties props) {
        String id = props.getProperty("resourceid");
        return StringUtils.isNumeric(id) ? Integer.parseInt(id) : -1;
    }

    /** The text of id between after and before (to the end when before is absent); "" when after is absent. */
    public static String getResourceName(String id, String after, String before) {
        if (id == null) {
            return "";
        }
        int start = StringUtils.indexOfIgnoreCase(id, after);
        if (start < 0) {
            return "";
        }
        start += after.length();
        int end = StringUtils.isEmpty(before) ? -1 : StringUtils.indexOfIgnoreCase(id, before, start);
        return end < 0 ? id.substring(start) : id.substring(start, end);
    }

    /** ResourceGroupName and ResourceName (the last segment) of an Azure resource id. */
    public static Properties getResourceNameAndResourceGroupNameFromAzureResourceID(String azureResourceID) {
        Properties props = new Properties();
        if (StringUtils.isNotBlank(azureResourceID)) {
            props.setProperty("ResourceGroupName", getResourceName(azureResourceID, "/resourceGroups/", "/"));
            props.setProperty("ResourceName", azureResourceID.substring(azureResourceID.lastIndexOf('/') + 1));
        }
        return props;
    }

    /** The parent resource's name: the segment two before the last of the resource id. */
    public static String getParentServiceNameFromAzureResourceID(String azureResourceID) {
        String[] parts = azureResourceID.split("/");
        return parts.length >= 3 ? parts[parts.length - 3] : "";
    }

    // ---------------------------------------------------------------- framework tags

    /** The metrics time grain of a poll window: PT1M up to 30 minutes, PT5M below an hour, else PT1H. */
    public static String getTimeInterval(long pollMinutes) {
        if (pollMinutes <= 30L) {
            return "PT1M";
        }
        return pollMinutes < 60L ? "PT5M" : "PT1H";
    }

    /** ##AzureResourceID## (the encoded id), ##interval## and ##timespan## (one poll back from now). */
    public static HashMap<String, String> getReplaceTagValues(String azureResourceID, long pollInterval, long resourceId, String monitorType) {
        HashMap<String, String> tags = new HashMap<>();
        tags.put("##AzureResourceID##", encodeResourceID(azureResourceID));
        Date now = new Date();
        String start = CloudConstants.SDFWITHOUTMILLISEONDS.format(new Date(now.getTime() - TimeUnit.MINUTES.toMillis(pollInterval)));
        String until = CloudConstants.SDFWITHOUTMILLISEONDS.format(now);
        tags.put("##interval##", getTimeInterval(pollInterval));
        tags.put("##timespan##", start + "/" + until);
        AMLog.logCloudMonitorInfo("Azure::" + monitorType + "::ResID::" + resourceId + "::getReplaceTagValues()::" + tags);
        return tags;
    }

    private static String encodeResourceID(String azureResourceID) {
        if (azureResourceID == null) {
            return "";
        }
        List<String> parts = new ArrayList<>();
        for (String part : azureResourceID.split("/", -1)) {
            parts.add(EnterpriseUtil.encodeString(part).replaceAll("\\+", "%20"));
        }
        return String.join("/", parts);
    }

    /** The keys AzureFrameworkUtil reads: filePath, providerId, MonitorType, AzureAccountType, resourceId. */
    public static HashMap<String, String> getFrameworkKeys(String filePath, long providerId, String monitorType, String accountType, long resourceId) {
        HashMap<String, String> keys = new HashMap<>();
        keys.put("filePath", filePath);
        keys.put("providerId", String.valueOf(providerId));
        keys.put("MonitorType", monitorType);
        keys.put("AzureAccountType", accountType);
        keys.put("resourceId", String.valueOf(resourceId));
        return keys;
    }

    /** The group names other than groupName, comma-separated. */
    public static String getNotSupportedGroupNames(List<String> groupNames, String groupName) {
        List<String> others = new ArrayList<>();
        for (String name : groupNames) {
            if (!name.equals(groupName)) {
                others.add(name);
            }
        }
        return String.join(",", others);
    }

    /** Adds the group ids to NotSupportedGroupIDsInCurrentPoll. */
    public static void updatePropsWithNotSupportedGroupIDs(Properties props, String groupIds) {
        String current = props.getProperty("NotSupportedGroupIDsInCurrentPoll");
        props.setProperty("NotSupportedGroupIDsInCurrentPoll", StringUtils.isBlank(current) ? groupIds : current + "," + groupIds);
    }

    public static int getMaxThreadCount() {
        String value = DBUtil.getGlobalConfigOrUpdateDefaultValueToCache("am.azure.framework.max.threads", "5");
        return StringUtils.isNumeric(value) && Integer.parseInt(value) > 0 ? Integer.parseInt(value) : 5;
    }

    // ---------------------------------------------------------------- paging

    /**
     * The value array of a list response and of every nextLink page after it.
     */
    public static JSONArray getJSONArrayOfResourcesFromRequest(JSONObject first, Properties apiProps, String host, boolean isOAuthMode,
            long providerId, HashMap<String, Properties> proxyChecks, long resourceId) {
        JSONArray all = new JSONArray();
        JSONObject page = first;
        while (page != null) {
            JSONArray values = page.optJSONArray("value");
            for (int i = 0; values != null && i < values.length(); i++) {
                all.put(values.get(i));
            }
            String next = relativeLink(page.optString("nextLink", null));
            page = null;
            if (next != null) {
                String response = CloudUtility.getResponse(host, "G", next, isOAuthMode, providerId, proxyChecks, null, true, apiProps, true);
                page = StringUtils.isBlank(response) ? null : new JSONObject(response);
            }
        }
        return all;
    }

    /**
     * The rows of a query response (value) and of the following pages, up to limit rows. A POST
     * query pages with continuationToken in the request body, a GET with nextLink.
     */
    public static JSONArray getCompleteResponse(JSONObject first, Properties apiProps, String host, boolean isOAuthMode, long providerId,
            HashMap<String, Properties> proxyChecks, long resourceId, String urlPath, Integer limit, int pages, JSONObject requestBody) {
        JSONArray all = new JSONArray();
        JSONObject page = first;
        int fetched = 0;
        while (page != null && (limit == null || all.length() < limit) && (pages < 0 || fetched < pages)) {
            JSONArray values = page.optJSONArray("value");
            for (int i = 0; values != null && i < values.length() && (limit == null || all.length() < limit); i++) {
                all.put(values.get(i));
            }
            fetched++;
            String response = null;
            String token = page.optString("continuationToken", null);
            String next = relativeLink(page.optString("nextLink", null));
            if (StringUtils.isNotBlank(token) && requestBody != null) {
                JSONObject body = new JSONObject(requestBody.toString());
                body.put("continuationToken", token);
                response = CloudUtility.getResponse(host, "P", urlPath, isOAuthMode, providerId, proxyChecks, body, false, apiProps, true);
            } else if (next != null) {
                response = CloudUtility.getResponse(host, "G", next, isOAuthMode, providerId, proxyChecks, null, true, apiProps, true);
            }
            page = StringUtils.isBlank(response) ? null : new JSONObject(response);
        }
        AMLog.logCloudMonitorInfo("Azure::ResID::" + resourceId + "::getCompleteResponse()::" + all.length() + " rows in " + fetched + " pages");
        return all;
    }

    private static String relativeLink(String link) {
        if (StringUtils.isBlank(link)) {
            return null;
        }
        int at = link.indexOf("/subscriptions");
        return at >= 0 ? link.substring(at) : link;
    }

    // ---------------------------------------------------------------- JSON and CONF

    public static Object getValueFromJSONPath(Object json, String path) {
        return CloudUtility.getValueFromJSONPath(json, path);
    }

    public static Object getValueFromJSONPath(String json, String path) {
        return CloudUtility.getValueFromJSONPath(json, path);
    }

    public static Object getValueFromJSONPath(Map<String, Object> json, String path) {
        return CloudUtility.getValueFromJSONPath((Object) json, path);
    }

    /**
     * The values at the JSON paths of configMap (column -> path) read from data; as one table row
     * ("\t|" after each value) when isTabular, else as column=value lines. "N.D" for a missing value.
     */
    public static String parseAndFormatMetricsDataToCONFFormat(Map<String, String> configMap, Object data, boolean isTabular, long resourceId, String monitorType) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, String> column : configMap.entrySet()) {
            Object value = CloudUtility.getValueFromJSONPath(data, column.getValue());
            String text = value == null || StringUtils.isBlank(String.valueOf(value)) ? "N.D" : String.valueOf(value);
            if (isTabular) {
                out.append(text).append("\t|");
            } else {
                out.append(column.getKey()).append("=").append(text).append("\n");
            }
        }
        return out.toString();
    }

    /** key=value lines of the metrics. */
    public static String hashToString(Hashtable<String, Double> metrics) {
        StringBuilder out = new StringBuilder();
        for (Map.Entry<String, Double> e : metrics.entrySet()) {
            out.append(e.getKey()).append("=").append(e.getValue()).append("\n");
        }
        return out.toString();
    }

    /** Age in days from a start time (as CloudUtility.dateFormat writes it, or Zulu) to now; -1 when it cannot be read. */
    public static long calculateAge(String startTime, long resourceId) {
        Date start = CloudUtility.convertZuluToLocalDate(startTime);
        if (start == null) {
            try {
                start = new java.text.SimpleDateFormat("MMM d, yyyy h:mm:ss a").parse(startTime);
            } catch (Exception e) {
                return -1;
            }
        }
        return Duration.between(start.toInstant(), Instant.now()).toDays();
    }

    /** Connection monitor test result (1 Pass, 2 Fail, 3 Warning) as text. */
    public static String getConnectionMonitorStatus(String value) {
        switch (StringUtils.defaultString(value).trim()) {
            case "1":
            case "1.0":
                return "Pass";
            case "2":
            case "2.0":
                return "Fail";
            case "3":
            case "3.0":
                return "Warning";
            default:
                return "N.D";
        }
    }

    // ---------------------------------------------------------------- errors

    /** The messages joined with ", ". */
    public static String getErrorMessage(Set<String> messages) {
        return String.join(", ", messages);
    }

    /** Code and Message of an Azure error body {"error":{"code","message"}}. */
    public static HashMap<String, String> getErrorCodeAndMessageFromResponse(String response) {
        HashMap<String, String> out = new HashMap<>();
        try {
            JSONObject body = new JSONObject(response);
            JSONObject error = body.has("error") ? body.optJSONObject("error") : body;
            if (error != null) {
                if (error.has("code")) {
                    out.put("Code", error.optString("code"));
                }
                if (error.has("message")) {
                    out.put("Message", error.optString("message"));
                }
            }
        } catch (Exception e) {
            // not a JSON error body
        }
        return out;
    }

    /**
     * The message of a failed call (the Azure error message, else the error) with the resource
     * it was made for; logged with the monitor type.
     */
    public static String setAPIErrorMessage(Properties apiProps, long resourceId, String resourceName, String resourceGroupName,
            String subscriptionId, String azureResourceId, String monitorType) {
        String message = apiProps.getProperty("error", "");
        String errorResponse = apiProps.getProperty("errorResponse");
        if (StringUtils.isNotBlank(errorResponse)) {
            HashMap<String, String> parsed = getErrorCodeAndMessageFromResponse(errorResponse);
            if (parsed.containsKey("Message")) {
                message = parsed.get("Message");
            }
        }
        if ("429".equals(apiProps.getProperty("responseCode"))) {
            message = "Too many requests. " + message;
        }
        AMLog.logCloudMonitorDebug("Azure::" + monitorType + "::ResID::" + resourceId + "::SubscriptionID=" + subscriptionId
                + "::ResourceGroup=" + resourceGroupName + "::Resource=" + resourceName + "::" + azureResourceId + "::Error - " + message);
        return message;
    }

    public static String setAPIErrorMessage(Properties apiProps, Long resourceId, String resourceName, String resourceGroupName,
            String subscriptionId, String azureResourceId, String monitorType) {
        return setAPIErrorMessage(apiProps, resourceId == null ? -1L : resourceId.longValue(), resourceName, resourceGroupName, subscriptionId, azureResourceId, monitorType);
    }
}
