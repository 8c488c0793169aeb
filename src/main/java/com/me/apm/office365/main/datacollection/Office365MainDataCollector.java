/*
 * Collects tenant health, license, user, directory sync and usage report data from the Graph API
 * and formats it as text for the monitoring framework. CheckAuthentication validates the app
 * credentials and gets an access token. When PowerShell is enabled it also runs a connectivity
 * script, and it returns a pass or fail with a message. callMain runs that check first, because
 * the request headers it stores in the incoming properties are what getGraphAPIData later sends.
 * Each private collector appends its own block of key=value lines or tables. They add problems to
 * the shared errorMsg and accessDeniedList fields, which callMain turns into the error lines at
 * the end of its output.
 */
package com.me.apm.office365.main.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.AppManagerUtil;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.StringReader;
import java.time.Instant;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as both the discovery hook and the data collection hook, so the same credential check
 * runs when a monitor is added or edited and again before every collection. Instance state is
 * written during a call and read back by callMain, so one instance should not run two collections
 * at the same time.
 */
public class Office365MainDataCollector implements CustomDCInf, DiscoveryInterface {

    /**
     * Shared helper obtained in the constructor; it builds service health output, turns API
     * responses into output or errors, and formats missing values.
     */
    private Office365Util o365Util = null;
    /**
     * Collects every error message raised during a collection; the "<br>" separator puts each
     * message on its own line when the text is shown as HTML.
     */
    private StringJoiner errorMsg = new StringJoiner("<br>");
    /**
     * Maps a Graph permission name to the localized names of the UI groups that cannot be filled
     * without it; callMain uses both in the permission denied message.
     */
    private static HashMap<String, String> accessDeniedMap = new HashMap<>();
    /**
     * Permission names that calls reported as denied; the helper utility adds to it, and later
     * calls check it to skip requests that would fail for the same reason.
     */
    private List<String> accessDeniedList = new ArrayList<>();
    /**
     * Resource id of the monitor being processed, set at the start of CheckAuthentication and
     * callMain and used in log lines and component lookups.
     */
    String resId = null;
    /**
     * Latest report date seen across the CSV usage reports; each report call passes it through
     * Office365Util.getRecentDate, and the result is written as ReportCollectedDate.
     */
    private LocalDate reportDate = null;

    static {
        // The keys are the permission scopes behind each feature; Organization.Read.All covers two
        // UI groups, so its value joins both labels with a comma.
        accessDeniedMap.put("Reports.Read.All", FormatUtil.getString("am.ms365.usagestats.access.denied"));
        accessDeniedMap.put("Organization.Read.All", FormatUtil.getString("am.webclient.office365.group.licensedetails") + ", " + FormatUtil.getString("am.ms365.directorysync.name"));
        accessDeniedMap.put("User.Read.All", FormatUtil.getString("am.webclient.mssql.userDetails.tableheading"));
        accessDeniedMap.put("Application.Read.All", FormatUtil.getString("am.webclient.cloudapps.group.clientsecretexpirydetails"));
    }

    public Office365MainDataCollector() {
        o365Util = Office365Util.getInstance();
    }

    /**
     * Discovery does no work of its own; it returns the same authentication and error properties
     * that the credential check produces.
     */
    @Override
    public Properties discover(Properties config) {
        Properties toreturn = CheckAuthentication(config);
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        resId = props.getProperty("resourceid");
        String tenantName = props.getProperty("Office365TenantName");
        String username = props.getProperty("Office365Useremail");
        String password = props.getProperty("Office365Password");
        String services = props.getProperty("Office365Services");
        // Comma-separated global list of services that must not use PowerShell even when the
        // monitor enables it; blank means no service is exempt.
        String powerShellServices = DBUtil.getGlobalConfigValue("am.ms365.powershell.services.exempt");
        String usePowerShell = props.getProperty("UsePowerShell");
        String tenantID = props.getProperty("TenantID");
        String clientID = props.getProperty("ClientID");
        String clientSecret = props.getProperty("ClientSecret");
        Properties authresult = new Properties();
        String availmess = FormatUtil.getString("Authentication Passed");
        String authentication = FormatUtil.getString("passed");
        String powerShellOutput = "";
        // Parsed without throwing, so a missing or non-numeric timeout gives null rather than an
        // exception.
        Long timeout = AMSecurityUtil.parseLong(props.getProperty("Timeout"), false);
        // PowerShell runs are given at least 120 seconds; 119 or an empty timeout fails the check
        // here, but the code goes on, and a later stage may still replace the message.
        if ("true".equalsIgnoreCase(usePowerShell) && (timeout == null || timeout < 120)) {
            authentication = FormatUtil.getString("failed");
            availmess = FormatUtil.getString("am.powershell.invalid.timeout");
        }
        try {
            // isNoneBlank is false when any of the three app credentials is blank, so all three
            // are needed before a token is requested.
            if (!StringUtils.isNoneBlank(tenantID, clientID, clientSecret)) {
                authentication = FormatUtil.getString("failed");
                // Blank app credentials combined with a full set of PowerShell user credentials
                // point to a monitor that still has only the older login data, so it gets a
                // separate message from the one for plain missing arguments.
                if (StringUtils.isNoneBlank(usePowerShell, username, password)) {
                    availmess = FormatUtil.getString("am.ms365.alert.rest.api.migration.ppm");
                } else {
                    availmess = FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments");
                }
            } else {
                // A token failure comes back as the access_token_error property rather than as an
                // exception, so its text becomes the failure message.
                Properties apiProps = CloudUtility.getAccessTokenProps(props);
                if (StringUtils.isNotBlank(apiProps.getProperty("access_token_error"))) {
                    authentication = FormatUtil.getString("failed");
                    availmess = apiProps.getProperty("access_token_error");
                } else {
                    // Copying the headers into the caller's props is what lets getGraphAPIData
                    // send authenticated requests later in the same callMain run.
                    props.put("RequestHeaders", apiProps.get("RequestHeaders"));
                }
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Office365::CheckAuthentication()::" + resId + "::Error for tenantID="
                    + tenantID + "::Error - " + e.getMessage());
            e.printStackTrace();
        }
        // The PowerShell stage runs only when all three clauses are false: either there is no
        // resource id or the call comes from an edit, PowerShell is enabled, and tenant, user and
        // password are all set. Otherwise this first branch runs. For example, a scheduled
        // collection of an existing monitor that is not being edited always takes this first
        // branch.
        if (resId != null && !"true".equals(props.getProperty("FromEditMonitor")) || !"true".equalsIgnoreCase(usePowerShell) || !StringUtils.isNoneBlank(tenantName, username, password)) {
            // On a successful edit that does not use PowerShell, every child monitor is switched
            // to IsPowerShellEnabled=False so their own collection stops using it.
            if (FormatUtil.getString("passed").equalsIgnoreCase(authentication) && resId != null && "true".equals(props.getProperty("FromEditMonitor"))) {
                Long resourceID = AMSecurityUtil.parseLong(resId, false);
                if (resourceID != null) {
                    Vector<Long> parentIDVector = new Vector<>();
                    parentIDVector.add(resourceID);
                    // The true flag is passed through unchanged to DBUtil.getChildMonitors; the
                    // ids returned are the ones whose argument is updated.
                    Vector<String> childResourceIDs = DBUtil.getChildMonitors(parentIDVector, true);
                    Office365Util.updateArgForChildMonitors(childResourceIDs,"IsPowerShellEnabled", "False", "");
                }
            }
        } else {
            try {
                // The connectivity script is run only on Windows; on other systems the check fails
                // with a dedicated message.
                if (!AppManagerUtil.isWindows()) {
                    authentication = FormatUtil.getString("failed");
                    availmess = FormatUtil.getString("am.office365.linux.message.powershell");
                } else {
                    // The PowerShell helper reads the tenant and login from these generic keys, so
                    // they are copied over from the monitor's own property names.
                    props.setProperty("HostName", tenantName);
                    props.setProperty("UserName", username);
                    props.setProperty("Password", password);
                    StringJoiner servicesPowerShell= new StringJoiner(",");
                    // A service goes to the script only if the monitor selected it and it is not
                    // on the exempt list. For example, services "ExchangeOnline,SharepointOnline"
                    // with exempt "SharepointOnline" sends just "ExchangeOnline".
                    if (services.contains("ExchangeOnline") && (StringUtils.isBlank(powerShellServices) || !powerShellServices.contains("ExchangeOnline"))) {
                        servicesPowerShell.add("ExchangeOnline");
                    }
                    if (services.contains("SharepointOnline") && (StringUtils.isBlank(powerShellServices) || !powerShellServices.contains("SharepointOnline"))) {
                        servicesPowerShell.add("SharepointOnline");
                    }
                    // When every selected service is exempt the joiner is empty and no script is
                    // run, so authentication keeps the result of the earlier stages.
                    if(StringUtils.isNotBlank(servicesPowerShell.toString())) {
                        powerShellOutput = PowershellUtil.getPSOutputWithPb(props, "Office365CheckConnectivity.ps1", false, servicesPowerShell.toString(), true,"", timeout.intValue());
                        if (powerShellOutput != null && !powerShellOutput.isEmpty()) {
                            // The script reports failure inline; any output containing "Error :"
                            // is treated as failed, whatever else it holds.
                            if (powerShellOutput.contains("Error :")) {
                                authentication = FormatUtil.getString("failed");
                                // Takes the text between the <--ErrorStarts--> and <--ErrorEnds-->
                                // markers and removes the "Error : " prefix. If a marker is
                                // absent, substring throws, the catch below logs it, and the check
                                // stays failed with the earlier message.
                                availmess = powerShellOutput.substring(powerShellOutput.indexOf("<--ErrorStarts-->") + "<--ErrorStarts-->".length(), powerShellOutput.indexOf("<--ErrorEnds-->")).replace("Error : ", "");
                            }
                        } else {
                            authentication = FormatUtil.getString("failed");
                            // Empty script output is a failure as well; the auth failed text is
                            // appended to whatever message is already held rather than replacing
                            // it.
                            availmess += FormatUtil.getString("am.webclient.office365.authfailed");
                        }
                        // Every PowerShell failure gets the prerequisites and knowledge base
                        // pointers appended, so the user is shown how to set up the script
                        // environment.
                        if ("failed".equalsIgnoreCase(authentication)) {
                            availmess += " " + FormatUtil.getString("am.webclient.office365.prerequisites") + " " + FormatUtil.getString("am.webclient.office365.kb");
                        }
                    }

                    // Same child update as the non-PowerShell branch, but it sets True and passes
                    // the exempt list so the helper can tell which children should keep PowerShell
                    // off.
                    if (FormatUtil.getString("passed").equalsIgnoreCase(authentication) && resId != null && "true".equals(props.getProperty("FromEditMonitor"))) {
                        Long resourceID = AMSecurityUtil.parseLong(resId, false);
                        if (resourceID != null) {
                            Vector<Long> parentIDVector = new Vector<>();
                            parentIDVector.add(resourceID);
                            Vector<String> childResourceIDs = DBUtil.getChildMonitors(parentIDVector, true);
                            Office365Util.updateArgForChildMonitors(childResourceIDs, "IsPowerShellEnabled", "True", powerShellServices);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.logCloudMonitorDebug("Office365::CheckAuthentication()::" + resId + "::Error for tenant="
                        + tenantName + "::Error - " + e.getMessage());
            }
        }
        // Callers read only these two keys: "authentication" holds the localized passed or failed
        // word and "error" the message, which is the success text when the check passed.
        authresult.setProperty("authentication", authentication);
        authresult.setProperty("error", availmess);
        AMLog.logCloudMonitorDebug("Office365::CheckAuthentication()::" + resId + "::tenantID=" + tenantID + "::" + authresult);
        return authresult;
    }

    @Override
    public String callMain(Properties props) {
        StringBuilder output = new StringBuilder();
        resId = props.getProperty("resourceid");
        // "0" marks a run whose credential check passed; it is set to "1" only when the check
        // fails, and script_message is then added to the output.
        String scriptAvailability = "0";
        int timeout = Integer.parseInt(props.getProperty("Timeout"));
        String tenantName = props.getProperty("Office365TenantName");
        String services = props.getProperty("Office365Services");
        String tenantID = props.getProperty("TenantID");
        Properties checkAuthProps = CheckAuthentication(props);
        // The credential check runs first in every collection, both to stop on bad credentials and
        // to put RequestHeaders into props for the Graph calls.
        if (FormatUtil.getString("passed").equals(checkAuthProps.getProperty("authentication"))) {
            try {
                output.append(getGraphAPIData(props, tenantID));
                String powerShellServices = DBUtil.getGlobalConfigValue("am.ms365.powershell.services.exempt");
                String usePowerShell = props.getProperty("UsePowerShell");
                // Each known service that appears in the selected services string gets a child
                // resource block with a header row and one data row. For example, ExchangeOnline
                // on tenant T with a timeout of 300 and PowerShell allowed gives the row
                // "Name-T|Name-T|300|true|True", where Name is the mapped common name.
                for (String service : Office365Constants.SERVICES) {
                    if (services.contains(service)) {
                        output.append("<--childresource ").append(service).append(" starts-->").append("\n");
                        output.append("Resource Name|Display Name|@Argument-Timeout|@Argument-allowEdit");
                        // Teams children have no IsPowerShellEnabled column, so the header and the
                        // data row must both skip it to keep the columns lined up.
                        if(!"MicrosoftTeams".equals(service)) {
                            output.append("|@Argument-IsPowerShellEnabled");
                        }
                        output.append("\n");
                        output.append(Office365Constants.servicesCommonNameMapping.get(service)).append("-").append(tenantName).append("|").append(Office365Constants.servicesCommonNameMapping.get(service)).append("-").append(tenantName).append("|").append(String.valueOf(timeout)).append("|").append("true");
                        if(!"MicrosoftTeams".equals(service)) {
                            // True only when the monitor enables PowerShell and this service is
                            // not on the exempt list; this matches the rule CheckAuthentication
                            // uses to choose the script's services.
                            output.append("|").append("true".equalsIgnoreCase(usePowerShell) && (StringUtils.isBlank(powerShellServices) || !powerShellServices.contains(service))? "True" : "False");
                        }
                        output.append("\n");
                        output.append("<--childresource ").append(service).append(" ends-->").append("\n");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
                AMLog.logCloudMonitorDebug("Office365::callMain()::" + resId + "::Error in data collection. Tenant="
                        + tenantName + "::Error - " + e.getMessage());
            }
        } else {
            // On a failed check no data is collected; the failure text is carried into errorMsg so
            // it reaches the error lines below.
            scriptAvailability = "1";
            if (StringUtils.isNotBlank(checkAuthProps.getProperty("error"))) {
                errorMsg.add(checkAuthProps.getProperty("error"));
            }
        }
        // Each denied permission produces a message naming the permission and the UI groups it
        // blocks, looked up in the static map.
        for (String permission : accessDeniedList) {
            errorMsg.add(FormatUtil.getString("am.office365.permission.denied", new String[] { permission, accessDeniedMap.get(permission) }));
        }
        // Reports line numbers that could not be parsed when the endpoint list for "Office365" was
        // loaded, so the user can find the bad entries.
        if (StringUtils.isNotBlank(Office365Constants.endpointsParsingErrorLineNumbers.optString("Office365"))) {
            errorMsg.add(FormatUtil.getString("am.ms365.endpoints.error.line.numbers", new String[] { Office365Constants.endpointsParsingErrorLineNumbers.optString("Office365") }));
        }
        if (errorMsg != null && errorMsg.length() > 0) {
            String errorMessage = FormatUtil.getString("am.data.collection.failed.prefix") + errorMsg.toString();
            // The error code depends on the kind of problem. Denied permissions, invalid
            // arguments, the credential migration case and service health access denied are shown
            // through code 1 with the full message. Any other error uses code 5 with no message
            // and is shown only through the custom_dc_error lines.
            if (accessDeniedList.isEmpty() && errorMessage.indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")) < 0
                    && errorMessage.indexOf(FormatUtil.getString("am.ms365.alert.rest.api.migration.ppm")) < 0 && errorMessage.indexOf(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied")) < 0) {
                output.append(CloudUtility.getMonitorErrorMessage(5, null)).append("\n");
            } else {
                output.append(CloudUtility.getMonitorErrorMessage(1, errorMessage)).append("\n");
            }
            // These two lines are written whenever any error was recorded, whichever monitor error
            // code was chosen above.
            output.append("custom_dc_error_code").append("=").append("error").append("\n");
            output.append("custom_dc_error_message").append("=").append(errorMessage).append(" ").append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
        } else {
            output.append(CloudUtility.getMonitorErrorMessage(5, null)).append("\n");
        }
        if (scriptAvailability.equals("1")) {
            // The script message repeats the collected errors with the failure prefix, and it is
            // only present when the credential check failed.
            output.append("script_message").append("=").append(FormatUtil.getString("am.data.collection.failed.prefix") + errorMsg.toString()).append("\n");
        }
        output.append("script_availability").append("=").append(scriptAvailability).append("\n");
        return output.toString();
    }

    /**
     * Runs the Graph requests in a fixed order and joins their text. Some requests depend on
     * earlier ones: a permission that an earlier response put into accessDeniedList makes later
     * requests that need it be skipped. Any exception stops the remaining requests and adds one
     * generic collection error, and the output gathered so far is still returned.
     */
    private String getGraphAPIData(Properties props, String tenantID) {
        StringBuilder output = new StringBuilder();
        try {
            Properties apiProps = new Properties();
            // This apiProps object is shared by all the requests below, so header changes made by
            // one request, such as the one getUserCounts adds, also apply to every later request.
            apiProps.put("toCheckResponseIfError", true);
            // The map stored by CheckAuthentication is put here, not a copy, so changes made
            // through apiProps also reach the map held in props.
            apiProps.put("RequestHeaders", props.get("RequestHeaders"));
            HashMap<String, Properties> proxyChecks = new HashMap<>();
            // The proxy setting is looked up once for the Graph host and reused for every request
            // in this run.
            proxyChecks.put("graph.microsoft.com", ProxyUtil.proxyCheck("graph.microsoft.com"));
            // Long.parseLong throws on a null or non-numeric resId; the catch below then records a
            // collection error and no Graph data is returned.
            boolean collectUsageMetrics = CloudUtility.isDcComponentEnabled(props, "MS365USAGESTATS", Long.parseLong(resId), "Office365");
            // The filter leaves out four service ids (Exchange, SharePoint, microsoftteams and
            // Lync), so those are not part of the tenant level health overview.
            HashMap<String, String> serviceHealthData = o365Util.getServiceHealthData("MS365", resId, "/v1.0/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id%20ne%20%27Exchange%27%20and%20id%20ne%20%27SharePoint%27%20and%20id%20ne%20%27microsoftteams%27%20and%20id%20ne%20%27Lync%27", proxyChecks, apiProps);
            if (StringUtils.isNotBlank(serviceHealthData.get("output"))) {
                output.append(serviceHealthData.get("output"));
            }
            if (StringUtils.isNotBlank(serviceHealthData.get("errorMsg"))) {
                errorMsg.add(serviceHealthData.get("errorMsg"));
            }
            // Endpoint response times are collected without a token; the helper appends its own
            // errors straight to errorMsg.
            output.append(o365Util.getResponseTimeForEndpoints("Office365", Office365Constants.office365Endpoints, errorMsg));
            // The license request runs before the directory sync check, so a denied
            // Organization.Read.All recorded from its response makes the directory sync request be
            // skipped.
            String subscribedLicenseDetails = o365Util.getOutputOrSetErrorFromResponse(getSubscribedLicenseDetails(proxyChecks, apiProps), apiProps, "getSubscribedLicenseDetails", resId, errorMsg, accessDeniedList);
            if (StringUtils.isNotBlank(subscribedLicenseDetails)) {
                output.append(subscribedLicenseDetails);
            }
            // The client secret expiry output is always appended; errors and the denied permission
            // are read back from props by the helper method.
            output.append(discoverClientSecretExpiryDetails(props));
            String userCounts = o365Util.getOutputOrSetErrorFromResponse(getUserCounts(proxyChecks, apiProps), apiProps, "getUserCounts", resId, errorMsg, accessDeniedList);
            if (StringUtils.isNotBlank(userCounts)) {
                output.append(userCounts);
            }
            // Directory sync needs both its component to be enabled and the organization
            // permission not to be already denied.
            if (CloudUtility.isDcComponentEnabled(props, "MS365DirectorySync", Long.parseLong(resId), "Office365") && !accessDeniedList.contains("Organization.Read.All")) {
                String directorySyncDetails = o365Util.getOutputOrSetErrorFromResponse(getDirectorySyncDetails(proxyChecks, apiProps), apiProps, "getDirectorySyncDetails", resId, errorMsg, accessDeniedList);
                if (StringUtils.isNotBlank(directorySyncDetails)) {
                    output.append(directorySyncDetails);
                }
            }
            // Usage reports are collected only when the usage stats component is enabled;
            // ReportCollectedDate is also written only in that case.
            if (collectUsageMetrics) {
                // The service user count request runs first among the report calls, so a denial it
                // records for Reports.Read.All skips the five report requests that follow.
                String serviceUserCountDetails = o365Util.getOutputOrSetErrorFromResponse(getServiceUserCounts(proxyChecks, apiProps), apiProps, "getServiceUserCounts", resId, errorMsg, this.accessDeniedList);
                if (StringUtils.isNotBlank(serviceUserCountDetails)) {
                    output.append(serviceUserCountDetails);
                }
                if (!accessDeniedList.contains("Reports.Read.All")) {
                    String office365ActivationDetails = o365Util.getOutputOrSetErrorFromResponse(getOffice365ActivationDetails(proxyChecks, apiProps), apiProps, "getOffice365ActivationDetails", resId, errorMsg, this.accessDeniedList);
                    if (StringUtils.isNotBlank(office365ActivationDetails)) {
                        output.append(office365ActivationDetails);
                    }
                    String office365SubscriptionActivatedUsers = o365Util.getOutputOrSetErrorFromResponse(getSubscriptionActivationUsers(proxyChecks, apiProps), apiProps, "getSubscriptionActivationUsers", resId, errorMsg, this.accessDeniedList);
                    if (StringUtils.isNotBlank(office365SubscriptionActivatedUsers)) {
                        output.append(office365SubscriptionActivatedUsers);
                    }
                    String appsActiveUsers = o365Util.getOutputOrSetErrorFromResponse(getActiveApplicationUsers(proxyChecks, apiProps), apiProps, "getActiveApplicationUsers", resId, errorMsg, this.accessDeniedList);
                    if (StringUtils.isNotBlank(appsActiveUsers)) {
                        output.append(appsActiveUsers);
                    }
                    String appsActiveUsersForPlatforms = o365Util.getOutputOrSetErrorFromResponse(getActiveApplicationUsersAcrossPlatforms(proxyChecks, apiProps), apiProps, "getActiveApplicationUsersAcrossPlatforms", resId, errorMsg, this.accessDeniedList);
                    if (StringUtils.isNotBlank(appsActiveUsersForPlatforms)) {
                        output.append(appsActiveUsersForPlatforms);
                    }
                    String groupsUsersDetails = o365Util.getOutputOrSetErrorFromResponse(getGroupsUsersDetails(proxyChecks, apiProps), apiProps, "getGroupsUsersDetails", resId, errorMsg, this.accessDeniedList);
                    if (StringUtils.isNotBlank(groupsUsersDetails)) {
                        output.append(groupsUsersDetails);
                    }
                }
                // Written after all report calls, so it holds the latest date any of them
                // produced, or the helper's no data text when reportDate is still null.
                output.append("ReportCollectedDate").append("=").append(o365Util.returnNoDataIfApplicable(CloudUtility.convertLocalDateToMediumFormat(reportDate))).append("\n");
            }
        } catch (Exception e) {
            errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
            AMLog.logCloudMonitorDebug("Office365::callMain()::" + resId + "::Error in Graph API data collection. TenantID="
                    + tenantID + "::Error - " + e.getMessage());
            e.printStackTrace();
        }
        return output.toString();
    }

    /**
     * Delegates to CloudUtility and then reads status keys the call leaves in props. A
     * CSE_ERROR_MESSAGE becomes a collection error. When both CSE_MONITOR_ERRORS and
     * CSE_MONITOR_ERROR_CODE are present, the application permission is recorded as denied, so
     * callMain names it in the permission message.
     */
    private String discoverClientSecretExpiryDetails(Properties props) {
        String output = CloudUtility.getClientSecretExpiryDetails(props);
        if (props.getProperty("CSE_ERROR_MESSAGE") != null) {errorMsg.add(props.getProperty("CSE_ERROR_MESSAGE"));}
        if (props.getProperty("CSE_MONITOR_ERRORS") != null && props.getProperty("CSE_MONITOR_ERROR_CODE") != null) {accessDeniedList.add("Application.Read.All");}
        return output;
    }

    /**
     * Reads the seven day service user counts CSV and writes one table row per service, plus the
     * tenant-wide active and inactive totals as scalars. Every count starts at -1 and is written
     * through returnNoDataIfApplicable, so a value that was not parsed still produces its row.
     */
    private String getServiceUserCounts(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table Office365ServiceUsersDetails starts-->").append("\n");
        toReturn.append("Office365ServiceName|ServiceActiveUsers|ServiceInActiveUsers").append("\n");
        long office365ActiveUsers = -1;
        long office365InActiveUsers = -1;
        long exchangeOnlineActiveUsers = -1;
        long exchangeOnlineInActiveUsers = -1;
        long teamsActiveUsers = -1;
        long teamsInActiveUsers = -1;
        long oneDriveActiveUsers = -1;
        long oneDriveInActiveUsers = -1;
        long sharePointOnlineActiveUsers = -1;
        long sharePointOnlineInActiveUsers = -1;
        long sfbActiveUsers = -1;
        long sfbInActiveUsers = -1;
        long yammerActiveUsers = -1;
        long yammerInActiveUsers = -1;
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        try {
            // The D7 period asks for the seven day window; only the first CSV record is used
            // below.
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getOffice365ServicesUserCounts(period='D7')", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    List<String> header = csvUtil.getHeaderList();
                    List<String[]> records = csvUtil.getRecords(0, -1);
                    // Both a header and at least one record are needed; otherwise nothing is
                    // parsed and every count stays -1 without any error being added.
                    if (header != null && header.size() > 0 && records.size() > 0) {
                        // Columns are found by their exact header text. If one is missing, indexOf
                        // gives -1 and the record access throws; the catch then logs it, counts
                        // read before that keep their values and the rest stay -1.
                        int office365ActiveIndex = header.indexOf("Office 365 Active");
                        int office365InActiveIndex = header.indexOf("Office 365 Inactive");
                        int exchangeOnlineActiveIndex = header.indexOf("Exchange Active");
                        int exchangeOnlineInActiveIndex = header.indexOf("Exchange Inactive");
                        int teamsActiveIndex = header.indexOf("Teams Active");
                        int teamsInActiveIndex = header.indexOf("Teams Inactive");
                        int oneDriveActiveIndex = header.indexOf("OneDrive Active");
                        int oneDriveInActiveIndex = header.indexOf("OneDrive Inactive");
                        int sharePointOnlineActiveIndex = header.indexOf("SharePoint Active");
                        int sharePointOnlineInActiveIndex = header.indexOf("SharePoint Inactive");
                        int sfbActiveIndex = header.indexOf("Skype For Business Active");
                        int sfbInActiveIndex = header.indexOf("Skype For Business Inactive");
                        int yammerActiveIndex = header.indexOf("Yammer Active");
                        int yammerInActiveIndex = header.indexOf("Yammer Inactive");
                        String[] record = records.get(0);
                        // A blank cell leaves that count at -1; a non-numeric cell makes
                        // Long.parseLong throw into the same catch.
                        if (StringUtils.isNotBlank(record[exchangeOnlineActiveIndex])) {
                            exchangeOnlineActiveUsers = Long.parseLong(record[exchangeOnlineActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[exchangeOnlineInActiveIndex])) {
                            exchangeOnlineInActiveUsers = Long.parseLong(record[exchangeOnlineInActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[teamsActiveIndex])) {
                            teamsActiveUsers = Long.parseLong(record[teamsActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[teamsInActiveIndex])) {
                            teamsInActiveUsers = Long.parseLong(record[teamsInActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[oneDriveActiveIndex])) {
                            oneDriveActiveUsers = Long.parseLong(record[oneDriveActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[oneDriveInActiveIndex])) {
                            oneDriveInActiveUsers = Long.parseLong(record[oneDriveInActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[sharePointOnlineActiveIndex])) {
                            sharePointOnlineActiveUsers = Long.parseLong(record[sharePointOnlineActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[sharePointOnlineInActiveIndex])) {
                            sharePointOnlineInActiveUsers = Long.parseLong(record[sharePointOnlineInActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[sfbActiveIndex])) {
                            sfbActiveUsers = Long.parseLong(record[sfbActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[sfbInActiveIndex])) {
                            sfbInActiveUsers = Long.parseLong(record[sfbInActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[yammerActiveIndex])) {
                            yammerActiveUsers = Long.parseLong(record[yammerActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[yammerInActiveIndex])) {
                            yammerInActiveUsers = Long.parseLong(record[yammerInActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[office365ActiveIndex])) {
                            office365ActiveUsers = Long.parseLong(record[office365ActiveIndex]);
                        }
                        if (StringUtils.isNotBlank(record[office365InActiveIndex])) {
                            office365InActiveUsers = Long.parseLong(record[office365InActiveIndex]);
                        }
                        // Only a successfully parsed report updates the shared report date.
                        reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
                    }
                } else {
                    // Only a CSV that cannot be parsed is reported to the user; an empty response
                    // is just logged.
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { Office365Util.methodAndUIGroups.get("getServiceUserCounts"), FormatUtil.getString("am.ms365.api.parsing.exception") }));
                    AMLog.logCloudMonitorDebug("Office365::getServiceUserCounts()::" + resId + "::Unable to parse CSV for user count details (getOffice365ServicesUserCounts(period='D7')).");
                }
            } else {
                AMLog.logCloudMonitorDebug("Office365::getServiceUserCounts()::" + resId + "::Null response for getOffice365ServicesUserCounts (period='D7') API.");
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Office365::getServiceUserCounts()::" + resId + "::Error getting service user counts::Error - " + e.getMessage() + "::Response=\n" + response);
            e.printStackTrace();
        } finally {
            // Runs whether the request succeeded, failed or threw, so the parser is closed on
            // every path.
            csvUtil.closeCSVParser();
        }
        // Rows always come in this fixed service order, whatever the column order in the CSV.
        toReturn.append("Exchange Online").append("|").append(o365Util.returnNoDataIfApplicable(exchangeOnlineActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(exchangeOnlineInActiveUsers)).append("\n");
        toReturn.append("Microsoft Teams").append("|").append(o365Util.returnNoDataIfApplicable(teamsActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(teamsInActiveUsers)).append("\n");
        toReturn.append("OneDrive").append("|").append(o365Util.returnNoDataIfApplicable(oneDriveActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(oneDriveInActiveUsers)).append("\n");
        toReturn.append("Sharepoint Online").append("|").append(o365Util.returnNoDataIfApplicable(sharePointOnlineActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(sharePointOnlineInActiveUsers)).append("\n");
        toReturn.append("Skype For Business").append("|").append(o365Util.returnNoDataIfApplicable(sfbActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(sfbInActiveUsers)).append("\n");
        toReturn.append("Yammer").append("|").append(o365Util.returnNoDataIfApplicable(yammerActiveUsers)).append("|").append(o365Util.returnNoDataIfApplicable(yammerInActiveUsers)).append("\n");
        toReturn.append("<--table Office365ServiceUsersDetails ends-->").append("\n");
        toReturn.append("Office365Active").append("=").append(o365Util.returnNoDataIfApplicable(office365ActiveUsers)).append("\n");
        toReturn.append("Office365Inactive").append("=").append(o365Util.returnNoDataIfApplicable(office365InActiveUsers)).append("\n");
        return toReturn.toString();
    }

    /**
     * Turns each subscribed SKU from the JSON "value" array into one table row with prepaid,
     * consumed, unassigned, over-consumed and status values. Each element is parsed in its own
     * try, so one malformed element adds an error but the loop carries on with the rest.
     */
    private String getSubscribedLicenseDetails(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table Office365LicenseDetails starts-->").append("\n");
        toReturn.append("LicenseName|TotalLicenses|ConsumedLicenseCount|UnassignedLicenseCount|InvalidLicenseCount|WarningUnitsCount|LockedOutUnitsCount|SuspendedUnitsCount|LicenseStatus").append("\n");
        String response = null;
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/subscribedSkus?$select=capabilityStatus,consumedUnits,id,skuId,skuPartNumber,prepaidUnits", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                JSONObject responseObject = new JSONObject(response);
                JSONArray licenseArray = responseObject.optJSONArray("value");
                if (licenseArray != null) {
                    for (int index = 0; index < licenseArray.length(); index++) {
                        String licenseName = null;
                        String capabilityStatus = null;
                        // -1 stands for a value not present in the response. invalid starts at 0
                        // instead, so a SKU whose consumption is within its limit reports zero
                        // over-consumption.
                        int total = -1;
                        int consumed = -1;
                        int unAssigned = -1;
                        int warning = -1;
                        int suspended = -1;
                        int locked = -1;
                        int invalid = 0;
                        try {
                            JSONObject licenseObject = licenseArray.optJSONObject(index);
                            if (licenseObject != null) {
                                // optString gives an empty string when skuPartNumber is absent,
                                // and such an element produces no row below.
                                licenseName = licenseObject.optString("skuPartNumber");
                                capabilityStatus = licenseObject.optString("capabilityStatus");
                                consumed = licenseObject.optInt("consumedUnits", -1);
                                JSONObject prepaidUnits = licenseObject.optJSONObject("prepaidUnits");
                                if (prepaidUnits != null) {
                                    total = prepaidUnits.optInt("enabled", -1);
                                    warning = prepaidUnits.optInt("warning", -1);
                                    suspended = prepaidUnits.optInt("suspended", -1);
                                    locked = prepaidUnits.optInt("lockedOut", -1);
                                    // Consumption above the enabled count is split off as invalid.
                                    // For example, enabled 25 and consumed 30 give invalid 5,
                                    // consumed 25 and unassigned 0. Enabled 25 and consumed 20
                                    // give unassigned 5 and invalid 0.
                                    if (consumed != -1 && total != -1) {
                                        if (consumed > total) {
                                            invalid = consumed - total;
                                            consumed = total;
                                        }
                                        unAssigned = total - consumed;
                                    }
                                }
                            }
                        } catch (Exception e) {
                            errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { Office365Util.methodAndUIGroups.get("getSubscribedLicenseDetails"), FormatUtil.getString("am.ms365.api.parsing.exception") }));
                            AMLog.logCloudMonitorDebug("Office365::getSubscribedLicenseDetails()::" + resId + "::Error parsing license objects::Error - " + e.getMessage());
                            e.printStackTrace();
                        }
                        // A row is written only when a name was read. An element that threw after
                        // its name was set still gets a row, with the values read up to that
                        // point.
                        if (StringUtils.isNotBlank(licenseName)) {
                            toReturn.append(licenseName).append("|").append(o365Util.returnNoDataIfApplicable(total)).append("|").append(o365Util.returnNoDataIfApplicable(consumed)).append("|").append(o365Util.returnNoDataIfApplicable(unAssigned)).append("|").append(o365Util.returnNoDataIfApplicable(invalid)).append("|").append(o365Util.returnNoDataIfApplicable(warning)).append("|").append(o365Util.returnNoDataIfApplicable(locked)).append("|").append(o365Util.returnNoDataIfApplicable(suspended)).append("|").append(o365Util.returnNoDataIfApplicable(capabilityStatus)).append("\n");
                        }
                    }
                } else {
                    AMLog.logCloudMonitorDebug("Office365::getSubscribedLicenseDetails()::" + resId + "::Null 'value' field in /v1.0/subscribedSkus API response.");
                }
            } else {
                AMLog.logCloudMonitorDebug("Office365::getSubscribedLicenseDetails()::" + resId + "::Null response for /v1.0/subscribedSkus API.");
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Office365::getSubscribedLicenseDetails()::" + resId + "::Error getting license details::Error - " + e.getMessage() + "::Response=\n" + response);
            e.printStackTrace();
        }
        toReturn.append("<--table Office365LicenseDetails ends-->").append("\n");
        return toReturn.toString();
    }

    private String getOffice365ActivationDetails(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table Office365DeviceActivations starts-->").append("\n");
        toReturn.append("ActivationProductType|ActivationWindows|ActivationMac|ActivationAndroid|ActivationIOS").append("\n");
        String response = null;
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getOffice365ActivationCounts", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    List<String> header = csvUtil.getHeaderList();
                    if (header != null && header.size() > 0 && csvUtil.getRecordsSize() > 0) {
                        int productTypeIndex = header.indexOf("Product Type");
                        int windowsIndex = header.indexOf("Windows");
                        int macIndex = header.indexOf("Mac");
                        int androidIndex = header.indexOf("Android");
                        int iosIndex = header.indexOf("iOS");
                        String confOutput = csvUtil.getCONFFormattedRowsForTabularData(-1, null, productTypeIndex, windowsIndex, macIndex, androidIndex, iosIndex);
                        if (StringUtils.isNotBlank(confOutput)) {
                            toReturn.append(confOutput).append("\n");
                        }
                        reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
                    } else {
                        AMLog.logCloudMonitorDebug("Office365::getOffice365ActivationDetails()::" + resId + "::Empty header/records for getOffice365ActivationCounts API.");
                    }
                } else {
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { Office365Util.methodAndUIGroups.get("getOffice365ActivationDetails"), FormatUtil.getString("am.ms365.api.parsing.exception") }));
                    AMLog.logCloudMonitorDebug("Office365::getOffice365ActivationDetails()::" + resId + "::Unable to parse CSV for activation details.");
                }
            } else {
                AMLog.logCloudMonitorDebug("Office365::getOffice365ActivationDetails()::" + resId + "::Null response for /reports/getOffice365ActivationCounts API.");
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Office365::getOffice365ActivationDetails()::" + resId + "::Error getting activation details::Error - " + e.getMessage() + "::Response=\n" + response);
            e.printStackTrace();
        } finally {
            csvUtil.closeCSVParser();
        }
        toReturn.append("<--table Office365DeviceActivations ends-->").append("\n");
        return toReturn.toString();
    }

    /**
     * Makes two count requests, total users and users with no assigned licenses, and derives
     * licensed users as their difference. For example, 120 total and 20 unlicensed give 100
     * licensed. If either count is missing, licensed stays -1 and is written as no data.
     */
    private String getUserCounts(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        int totalUsers = -1;
        int licensedUsers = -1;
        int unLicensedUsers = -1;
        String response = null;
        try {
            // The headers map is changed in place, so ConsistencyLevel=eventual stays on it for
            // every later request in the run. The $count queries need it, and the cast fails with
            // an exception if the stored object is not a HashMap.
            HashMap<String, String> requestHeaders = (HashMap) apiProps.get("RequestHeaders");
            requestHeaders.put("ConsistencyLevel", "eventual");
            apiProps.put("RequestHeaders", requestHeaders);
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/users/$count", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                // The $count endpoints return a bare number as plain text rather than JSON, so the
                // body is parsed directly; a non-numeric body throws into the catch.
                totalUsers = Integer.parseInt(response);
            } else {
                AMLog.logCloudMonitorDebug("Office365::getUserCounts()::" + resId + "::Null response from users/$count API.");
            }
            // The filter counts users whose assignedLicenses collection is empty, that is users
            // with no license.
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/users/$count?$filter=assignedLicenses/$count%20eq%200", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                unLicensedUsers = Integer.parseInt(response);
            } else {
                AMLog.logCloudMonitorDebug("Office365::getUserCounts()::" + resId + "::Null response from '/users/$count?$filter=assignedLicenses/$count eq 0' API.");
            }
            if (totalUsers != -1 && unLicensedUsers != -1) {
                licensedUsers = totalUsers - unLicensedUsers;
            }
        } catch (Exception e) {
            AMLog.logCloudMonitorDebug("Office365::getUserCounts()::" + resId + "::Error getting user count::Error - " + e.getMessage() + "::Response=\n" + response);
            e.printStackTrace();
        }
        // All three keys are always written, with the no data value for any count left at -1.
        toReturn.append("TotalUserCount").append("=").append(o365Util.returnNoDataIfApplicable(totalUsers)).append("\n");
        toReturn.append("UnlicensedUserCount").append("=").append(o365Util.returnNoDataIfApplicable(unLicensedUsers)).append("\n");
        toReturn.append("LicensedUserCount").append("=").append(o365Util.returnNoDataIfApplicable(licensedUsers)).append("\n");
        return toReturn.toString();
    }

    /**
     * Reads the first organization entry from the beta endpoint to give the sync status, the last
     * directory and password sync times with minutes elapsed since each, and the verified domain
     * count. An exception adds a parsing error, and every key is still written, holding whatever
     * values were set before the failure.
     */
    private String getDirectorySyncDetails(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        String directorySyncStatus = null;
        String lastDirectorySyncTime = null;
        String lastPasswordSyncTime = null;
        long minutesSinceLastDirectorySync = -1;
        long minutesSinceLastPasswordSync = -1;
        int verifiedDomainsCount = -1;
        String response = null;
        // The current time is taken once before the request, so both elapsed-minute values are
        // measured against the same instant.
        String currentTimeInZulu = Instant.now().toString();
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G","/beta/organization?$select=onPremisesSyncEnabled,onPremisesLastSyncDateTime,onPremisesLastPasswordSyncDateTime,verifiedDomains", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                JSONArray organizationArray = (new JSONObject(response)).optJSONArray("value");
                JSONObject organization = organizationArray != null ? organizationArray.optJSONObject(0) : null;
                if (organization != null) {
                    // isNull is true both for a missing key and for JSON null, and either case is
                    // reported as Not Configured, kept apart from an explicit false.
                    if (organization.isNull("onPremisesSyncEnabled")) {
                        directorySyncStatus = "Not Configured";
                    } else if (organization.optBoolean("onPremisesSyncEnabled")) {
                        directorySyncStatus = "Enabled";
                    } else {
                        directorySyncStatus = "Disabled";
                    }
                    String lastDirectorySyncZulu = organization.optString("onPremisesLastSyncDateTime");
                    if (StringUtils.isNotBlank(lastDirectorySyncZulu)) {
                        // The local time string and the elapsed minutes are computed separately,
                        // so a date that cannot be converted to local time can still give a minute
                        // count.
                        Date convertedDate = CloudUtility.convertZuluToLocalDate(lastDirectorySyncZulu);
                        if (convertedDate != null) {
                            lastDirectorySyncTime = convertedDate.toString();
                        }
                        minutesSinceLastDirectorySync = CloudUtility.calculateDifferenceInMinsForZuluDate(lastDirectorySyncZulu, currentTimeInZulu);
                    }
                    String lastPasswordSyncZulu = organization.optString("onPremisesLastPasswordSyncDateTime");
                    if (StringUtils.isNotBlank(lastPasswordSyncZulu)) {
                        Date convertedDate = CloudUtility.convertZuluToLocalDate(lastPasswordSyncZulu);
                        if (convertedDate != null) {
                            lastPasswordSyncTime = convertedDate.toString();
                        }
                        minutesSinceLastPasswordSync = CloudUtility.calculateDifferenceInMinsForZuluDate(lastPasswordSyncZulu, currentTimeInZulu);
                    }
                    JSONArray verifiedDomains = organization.optJSONArray("verifiedDomains");
                    // Only the number of verified domains is kept, not their names.
                    if (verifiedDomains != null) {verifiedDomainsCount = verifiedDomains.length();}
                } else {
                    AMLog.logCloudMonitorDebug("Office365::getDirectorySyncDetails()::" + resId + "::Empty 'value' field in /beta/organization API response.");
                }
            } else {
                AMLog.logCloudMonitorDebug("Office365::getDirectorySyncDetails()::" + resId + "::Null response for /beta/organization API.");
            }
        } catch (Exception e) {
            errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { Office365Util.methodAndUIGroups.get("getDirectorySyncDetails"), FormatUtil.getString("am.ms365.api.parsing.exception") }));
            AMLog.logCloudMonitorDebug("Office365::getDirectorySyncDetails()::" + resId + "::Error getting directory sync details::Error - " + e.getMessage() + "::Response=\n" + response);
            e.printStackTrace();
        }
        toReturn.append("DirectorySyncStatus").append("=").append(o365Util.returnNoDataIfApplicable(directorySyncStatus)).append("\n");
        toReturn.append("LastDirectorySyncTime").append("=").append(o365Util.returnNoDataIfApplicable(lastDirectorySyncTime)).append("\n");
        toReturn.append("MinutesSinceLastDirectorySync").append("=").append(o365Util.returnNoDataIfApplicable(minutesSinceLastDirectorySync)).append("\n");
        toReturn.append("LastPasswordSyncTime").append("=").append(o365Util.returnNoDataIfApplicable(lastPasswordSyncTime)).append("\n");
        toReturn.append("MinutesSinceLastPasswordSync").append("=").append(o365Util.returnNoDataIfApplicable(minutesSinceLastPasswordSync)).append("\n");
        toReturn.append("VerifiedDomainsCount").append("=").append(o365Util.returnNoDataIfApplicable(verifiedDomainsCount)).append("\n");
        return toReturn.toString();
    }


    /**
     * Reads the subscription activation user counts report and copies the product type, assigned,
     * activated and shared computer activation columns as table rows. Unlike the activation counts
     * method, an empty header or an empty record list is not logged; the table is returned with
     * only its header line.
     */
    private String getSubscriptionActivationUsers(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table Office365SubscriptionActivatedUsers starts-->").append("\n");
        toReturn.append("Office365SubscriptionName|SubscriptionsAssigned|SubscriptionsActivated|SubscriptionsSharedComputerActivation").append("\n");
        String response = null;
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getOffice365ActivationsUserCounts", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    List<String> header = csvUtil.getHeaderList();
                    if (header != null && header.size() > 0 && csvUtil.getRecordsSize() > 0) {
                        int productTypeIndex = header.indexOf("Product Type");
                        int assignedIndex = header.indexOf("Assigned");
                        int activatedIndex = header.indexOf("Activated");
                        int sharedComputerActivationIndex = header.indexOf("Shared Computer Activation");
                        // -1 and null are passed through unchanged to the CSV helper before the
                        // column indices, in the same way as in getOffice365ActivationDetails.
                        String confOutput = csvUtil.getCONFFormattedRowsForTabularData(-1, null, productTypeIndex, assignedIndex, activatedIndex, sharedComputerActivationIndex);
                        if (StringUtils.isNotBlank(confOutput)) {
                            toReturn.append(confOutput).append("\n");
                        }
                        reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
                    }
                } else {
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { Office365Util.methodAndUIGroups.get("getSubscriptionActivationUsers"), FormatUtil.getString("am.ms365.api.parsing.exception") }));
                    AMLog.logCloudMonitorDebug("Office365::getSubscriptionActivationUsers()::" + resId + "::Unable to parse CSV for subscription activation details.");
                }
            } else {
                AMLog.logCloudMonitorDebug("Office365::getSubscriptionActivationUsers()::" + resId + "::Null response for getOffice365ActivationsUserCounts API.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Office365::getSubscriptionActivationUsers()::" + resId + "::Error parsing subscription details getOffice365ActivationsUserCounts API::Error - " + e.getMessage() + "::Response=\n" + response);
        } finally {
            csvUtil.closeCSVParser();
        }
        toReturn.append("<--table Office365SubscriptionActivatedUsers ends-->").append("\n");
        return toReturn.toString();
    }

    /**
     * Turns the seven day app user counts CSV into one scalar per app. The map pairs each CSV
     * column name with the output key that the helper writes. Parsing failures add a user-visible
     * error, while empty responses and exceptions are only logged, and in those cases nothing is
     * returned.
     */
    private String getActiveApplicationUsers(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getM365AppUserCounts(period='D7')?$format=text/csv", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    // Built with an anonymous subclass and an instance initializer, so the map is
                    // filled as it is created.
                    HashMap<String, String> metricsMap = new HashMap<String, String>() {
                        {
                            put("Outlook", "OutlookActiveUsers");
                            put("Word", "WordActiveUsers");
                            put("Excel", "ExcelActiveUsers");
                            put("PowerPoint", "PowerPointActiveUsers");
                            put("OneNote", "OneNoteActiveUsers");
                            put("Teams", "TeamsActiveUsers");
                        }
                    };
                    String output = o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil, metricsMap);
                    if (StringUtils.isNotBlank(output)) {
                        toReturn.append(output);
                    }
                    // The report date is updated even when the helper returned no output for the
                    // listed metrics.
                    reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
                } else {
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { Office365Util.methodAndUIGroups.get("getActiveApplicationUsers"), FormatUtil.getString("am.ms365.api.parsing.exception") }));
                    AMLog.logCloudMonitorDebug("Office365::getActiveApplicationUsers()::" + resId + "::Unable to parse CSV for active app users.");
                }
            } else {
                AMLog.logCloudMonitorDebug("Office365::getActiveApplicationUsers()::" + resId + "::Null response for getActiveApplicationUsers(period='D7')  API.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Office365::getActiveApplicationUsers()::" + resId + "::Error parsing getM365AppUserCounts API::Error - " + e.getMessage() + "::Response=\n" + response);
        } finally {
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }

    /**
     * Same flow as getActiveApplicationUsers, for the platform report: each CSV column (Windows,
     * Mac, Mobile, Web) becomes a scalar under the paired output key.
     */
    private String getActiveApplicationUsersAcrossPlatforms(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getM365AppPlatformUserCounts(period='D7')?$format=text/csv", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    HashMap<String, String> metricsMap = new HashMap<String, String>() {
                        {
                            put("Windows", "WindowsAppsActiveUsers");
                            put("Mac", "MacAppsActiveUsers");
                            put("Mobile", "MobileAppsActiveUsers");
                            put("Web", "WebAppsActiveUsers");
                        }
                    };
                    String output = o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil, metricsMap);
                    if (StringUtils.isNotBlank(output)) {
                        toReturn.append(output);
                    }
                    reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
                } else {
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { Office365Util.methodAndUIGroups.get("getActiveApplicationUsersAcrossPlatforms"), FormatUtil.getString("am.ms365.api.parsing.exception") }));
                    AMLog.logCloudMonitorDebug("Office365::getActiveApplicationUsersAcrossPlatforms()::" + resId + "::Unable to parse CSV for app users across platforms.");
                }
            } else {
                AMLog.logCloudMonitorDebug("Office365::getActiveApplicationUsersAcrossPlatforms()::" + resId + "::Null response for getM365AppPlatformUserCounts(period='D7') API.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Office365::getActiveApplicationUsersAcrossPlatforms()::" + resId + "::Error parsing getM365AppPlatformUserCounts API::Error - " + e.getMessage() + "::Response=\n" + response);
        } finally {
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }

    /**
     * Reads total and active group counts from the seven day groups activity CSV and derives the
     * inactive count. The three values start as the literal "N.D" and keep it when the Total
     * column is blank. For example, total 10 with active 3 gives inactive 7; total "0" gives 0 and
     * 0 without reading Active.
     */
    private String getGroupsUsersDetails(HashMap<String, Properties> proxyChecks, Properties apiProps) {
        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        String totalGroups = "N.D";
        String activeGroups = "N.D";
        String inactiveGroups = "N.D";
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getOffice365GroupsActivityGroupCounts(period='D7')", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    String total = csvUtil.getFirstValueForColumn("Total");
                    if (StringUtils.isNotBlank(total)) {
                        totalGroups = total;
                        if ("0".equals(totalGroups)) {
                            activeGroups = "0";
                            inactiveGroups = "0";
                        } else {
                            String active = csvUtil.getFirstValueForColumn("Active");
                            // A blank Active cell with a non-zero total is taken to mean no active
                            // groups, so every group counts as inactive.
                            if (StringUtils.isBlank(active)) {
                                activeGroups = "0";
                                inactiveGroups = total;
                            } else {
                                activeGroups = active;
                                // Non-numeric values make Long.parseLong throw. The output lines
                                // below are inside the same try, so the exception leaves this
                                // method with no group keys at all.
                                inactiveGroups = String.valueOf(Long.parseLong(totalGroups) - Long.parseLong(activeGroups));
                            }
                        }
                    }
                    // The report date is updated before the three keys are appended, and for every
                    // parsed CSV, including one whose Total is blank.
                    reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
                    toReturn.append("GroupsTotal").append("=").append(totalGroups).append("\n");
                    toReturn.append("GroupsActive").append("=").append(activeGroups).append("\n");
                    toReturn.append("GroupsInActive").append("=").append(inactiveGroups).append("\n");
                } else {
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { Office365Util.methodAndUIGroups.get("getGroupsUsersDetails"), FormatUtil.getString("am.ms365.api.parsing.exception") }));
                    AMLog.logCloudMonitorDebug("Office365::getGroupsUsersDetails()::" + resId + "::Unable to parse CSV for group user details.");
                }
            } else {
                AMLog.logCloudMonitorDebug("Office365::getGroupsUsersDetails()::" + resId + "::Null response for getOffice365GroupsActivityGroupCounts(period='D7') API.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("Office365::getGroupsUsersDetails()::" + resId + "::Error parsing getOffice365GroupsActivityGroupCounts API::Error - " + e.getMessage() + "::Response=\n" + response);
        } finally {
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }
}
