/*
 * Collects Microsoft Teams monitoring data for one tenant and returns it as newline-separated
 * key=value text. callMain first runs an authentication check. If it passes, callMain gathers
 * service health, endpoint response times and the team count, then, when the usage component is
 * enabled, up to four Graph CSV usage reports. Each fetcher's text passes through
 * getOutputOrSetErrorFromResponse, which can record denied permission names in a list that later
 * decides error handling and skips the remaining reports. Two instance fields are shared by the
 * methods: errorMsg collects error text, and reportDate is advanced by every successfully parsed
 * report and emitted as CollectedDate.
 */
package com.me.apm.office365.msteams.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;

import java.io.StringReader;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

/**
 * Data collector plugged in through CustomDCInf; callMain is the collection entry point and the
 * private get methods are only reached from it.
 */
public class MicrosoftTeamsDataCollector implements CustomDCInf {
    /**
     * Shared helper set once in the constructor; used for auth checks, response checking and
     * formatting report rows into output lines.
     */
    Office365Util o365Util = null;
    /**
     * Error texts joined with "<br>"; callMain and getTeamsUserActivityCounts add to it, and
     * callMain may swap it for a fresh joiner holding only a connectivity message.
     */
    StringJoiner errorMsg = new StringJoiner("<br>");
    /**
     * Starts null; each parsed CSV report passes it to getRecentDate together with the report, and
     * callMain prints the result as CollectedDate.
     */
    private LocalDate reportDate = null;

    public MicrosoftTeamsDataCollector() {
        o365Util = Office365Util.getInstance();
    }

    @Override
    public Properties CheckAuthentication(Properties props) {
        // Uses the same service name, "MicrosoftTeams", as the check at the start of callMain.
        return o365Util.authCheck(props, "MicrosoftTeams");
    }

    @Override
    public String callMain(Properties props) {
        StringBuilder output = new StringBuilder();
        // "0" is the default; it becomes "1" when authentication fails or when a connectivity
        // error is found in errorMsg.
        String resId = props.getProperty("resourceid"), scriptAvailability = "0";
        String tenantName = props.getProperty("Office365TenantName");
        // Filled by getOutputOrSetErrorFromResponse with permission names such as
        // "Reports.Read.All"; read both inside the try and again after it.
        List<String> accessDeniedList = new ArrayList<>();
        try {
            // Proxy settings keyed by host; only graph.microsoft.com is added, and the same map
            // goes to every request.
            HashMap<String,Properties> proxyChecks = new HashMap<>();
            Properties checkAuth = o365Util.authCheck(props, "MicrosoftTeams");
            if (FormatUtil.getString("passed").equals(checkAuth.getProperty("authentication"))) {
                Properties apiProps = new Properties();
                proxyChecks.put("graph.microsoft.com",ProxyUtil.proxyCheck("graph.microsoft.com"));
                // The same apiProps object is passed to each fetcher and then to
                // getOutputOrSetErrorFromResponse, so anything the request leaves in it can be
                // seen when that response is checked.
                apiProps.put("toCheckResponseIfError", true);
                apiProps.put("RequestHeaders", props.get("RequestHeaders"));

                /**
                 * Response Time - MS Graph API, Teams Endpoints
                 */
                String apiString = "/v1.0/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id%20eq%20%27microsoftteams%27%20or%20id%20eq%20%27Lync%27";
                // The filter limits health overviews to the two service ids in apiString; the
                // returned map carries formatted text under "output" and any error under
                // "errorMsg".
                HashMap<String,String> serviceHealthData = o365Util.getServiceHealthData("Microsoft Teams",resId,apiString,proxyChecks, apiProps);
                if(StringUtils.isNotBlank(serviceHealthData.get("output"))){
                    output.append(serviceHealthData.get("output"));
                }
                String serviceHealthError = serviceHealthData.get("errorMsg");
                if(StringUtils.isNotBlank(serviceHealthError)){
                    errorMsg.add(serviceHealthError);
                }


                // The endpoint helper writes its own errors straight into errorMsg and returns
                // only the metric text.
                output.append(o365Util.getResponseTimeForEndpoints("MSTeams",Office365Constants.msteamsEndpoints,errorMsg));


                // Java evaluates getTeamsCount before the outer call, so the Graph request has
                // finished before its result is checked for errors and denied permissions.
                String teamsCount = o365Util.getOutputOrSetErrorFromResponse(getTeamsCount(apiProps,proxyChecks,resId),apiProps, "getTeamsCount", resId, errorMsg,accessDeniedList);
                if(StringUtils.isNotBlank(teamsCount)){
                    output.append(teamsCount);
                }

                // Long.parseLong throws NumberFormatException if resourceid is missing or not
                // numeric; the catch below turns that into the generic data-collection error.
                if (CloudUtility.isDcComponentEnabled(props, "MSTeamsUsageDATA", Long.parseLong(resId), "MicrosoftTeams")) {
                    /**
                     * Daily Teams Activity Counts
                     */
                    String teamsUserActivityCounts = o365Util.getOutputOrSetErrorFromResponse(getTeamsUserActivityCounts(apiProps,proxyChecks, resId),apiProps, "getTeamsUserActivityCounts", resId, errorMsg,accessDeniedList);
                    if(StringUtils.isNotBlank(teamsUserActivityCounts)){
                        output.append(teamsUserActivityCounts);
                    }
                    /**
                     * Daily Teams Unique Users Count
                     */
                    if(!accessDeniedList.contains("Reports.Read.All")) {
                        String teamUserActivityUsers = o365Util.getOutputOrSetErrorFromResponse(getTeamsUserActivityUserCounts(apiProps, proxyChecks, resId), apiProps, "getTeamsUserActivityUserCounts", resId, errorMsg, accessDeniedList);
                        if (StringUtils.isNotBlank(teamUserActivityUsers)) {
                            output.append(teamUserActivityUsers);
                        }
                        /**
                         * Monthly Teams Unique Users Count
                         */
                        String monthlyTeamActivityUsers = o365Util.getOutputOrSetErrorFromResponse(getMonthlyTeamsActivityUsersCount(apiProps, proxyChecks, resId), apiProps, "getMonthlyTeamsActivityUsersCount", resId, errorMsg, accessDeniedList);
                        if (StringUtils.isNotBlank(monthlyTeamActivityUsers)) {
                            output.append(monthlyTeamActivityUsers);
                        }
                        /**
                         * Daily Teams Device Users Count
                         */
                        String teamsDeviceUsers = o365Util.getOutputOrSetErrorFromResponse(getTeamsDeviceUsersCount(apiProps, proxyChecks, resId), apiProps, "getTeamsDeviceUsersCount", resId, errorMsg, accessDeniedList);
                        if (StringUtils.isNotBlank(teamsDeviceUsers)) {
                            output.append(teamsDeviceUsers);
                        }
                    }
                    // Adding CollectedDate to Output
                    output.append("CollectedDate").append("=").append(o365Util.returnNoDataIfApplicable(o365Util.returnNoDataIfApplicable(CloudUtility.convertLocalDateToMediumFormat(reportDate)))).append("\n");
                }
            } else {
                // A failed authentication skips all collection; only the auth error text, if any,
                // is kept for the messages below.
                scriptAvailability = "1";
                if (StringUtils.isNotBlank(checkAuth.getProperty("error")))
                    errorMsg.add(checkAuth.getProperty("error"));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions from any step inside the try end collection at that point; text already
            // appended to output is still returned.
            errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
            AMLog.logCloudMonitorDebug("MicrosoftTeams::callMain()::" + resId + "::Error in data collection. Tenant="+tenantName+"::Error - " + e.getMessage());
        }
        // Permission messages are added after the try, so they appear even when an exception cut
        // collection short.
        if(accessDeniedList.contains("Reports.Read.All")){
            errorMsg.add(FormatUtil.getString("am.office365.permission.denied", new String[]{"Reports.Read.All", FormatUtil.getString("am.webclient.msteams.dcc.usage.statistics")}));
        }
        if(accessDeniedList.contains("Team.ReadBasic.All")){
            errorMsg.add(FormatUtil.getString("am.office365.permission.denied", new String[]{"Team.ReadBasic.All", FormatUtil.getString("am.ms365.teams.total.teams.count")}));
        }
        // optString returns an empty string when no entry exists for "MicrosoftTeams", so nothing
        // is added in that case.
        if(StringUtils.isNotBlank(Office365Constants.endpointsParsingErrorLineNumbers.optString("MicrosoftTeams"))){
            errorMsg.add(FormatUtil.getString("am.ms365.endpoints.error.line.numbers", new String[]{Office365Constants.endpointsParsingErrorLineNumbers.optString("MicrosoftTeams")}));
        }
        // Sorts the collected errors into three outcomes, checked in order: a connectivity
        // failure, a permission or argument problem, or any other error.
        if ((errorMsg != null) && (errorMsg.length() > 0)) {
            // Built before the connectivity branch may replace errorMsg, so
            // custom_dc_error_message keeps the full error list while script_message shows only
            // the connectivity text.
            String errorMessage = FormatUtil.getString("am.data.collection.failed.prefix") + errorMsg.toString();

            // indexOf checks whether the localized connectivity text appears anywhere in the
            // joined errors, not whether it is a whole entry.
            if(errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.msteams.connectionfailed")) > -1 ||
                    errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed")) > -1) {

                scriptAvailability = "1";
                errorMsg = new StringJoiner("<br>");
                // Example: errors "A<br>connection failed" become just the no-connectivity
                // message, and script_availability is reported as 1.
                errorMsg.add(FormatUtil.getString("am.webclient.ps.ms365.no.connectivity"));

            } else if(accessDeniedList.contains("Reports.Read.All")
                    || accessDeniedList.contains("Team.ReadBasic.All")
                    || errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")) > -1
                    || errorMsg.toString().indexOf(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied")) > -1) {
                // Status 1 carries the full message; used when a permission was denied or service
                // health reported invalid arguments or denied access.
                output.append(CloudUtility.getMonitorErrorMessage(1, errorMessage)).append("\n");
            } else {
                // Every other error gets status 5 with no message text attached here; the details
                // still go out in custom_dc_error_message.
                output.append(CloudUtility.getMonitorErrorMessage(5, null)).append("\n");
            }

            output.append("custom_dc_error_code").append("=").append("error").append("\n");
            // The knowledge-base text is appended directly after the error list on the same line.
            output.append("custom_dc_error_message").append("=").append(errorMessage).append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
        }
        if (scriptAvailability.equals("1")) {
            // Reached on failed authentication or a connectivity failure; uses errorMsg as it
            // stands after any replacement above.
            output.append("script_message").append("=").append(FormatUtil.getString("am.data.collection.failed.prefix") + errorMsg.toString()).append("\n");
        }

        // Always written last, on every path, including after an exception.
        output.append("script_availability").append("=").append(scriptAvailability).append("\n");
        return output.toString();
    }

    private String getTeamsCount(Properties apiProps,HashMap<String,Properties> proxyChecks,String resId){
        long teamsCount=-1l;
        String response = null;
        try {
            response = CloudUtility.getResponse("graph.microsoft.com",
                    "G",
                    "/beta/teams?$select=id,displayName&$count=true&$top=1",
                    false, -1, proxyChecks,
                    null, false,
                    apiProps);
            if (StringUtils.isNotBlank(response)) {
                JSONObject responseObject = new JSONObject(response);
                // optString gives an empty string when the field is absent and turns a numeric
                // value into text, so both cases are handled before parseLong.
                String count = responseObject.optString("@odata.count");
                if(StringUtils.isNotBlank(count)){
                    teamsCount=Long.parseLong(count);
                }
            }else{
                // A blank response only logs here; the caller's getOutputOrSetErrorFromResponse is
                // what records any error or denied permission.
                AMLog.logCloudMonitorDebug("MicrosoftTeams::getTeamsCount()::"+resId+"::Null response for Teams Count API (/beta/teams).");
            }
        }catch(Exception e){
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("MicrosoftTeams::getTeamsCount()::"+resId+"::Error parsing teams count::Error - "+e.getMessage()+"::Response=\n"+response);
        }
        return "TotalTeamsCount="+o365Util.returnNoDataIfApplicable(teamsCount)+"\n";
    }
    /**
     *	This function will return the monthly unique teams users count
     * @param apiProps - Properties
     * @param proxyChecks - Necessary params required for proxy
     * @param resId - Resource id for monitor
     */
    private String getMonthlyTeamsActivityUsersCount(Properties apiProps,HashMap<String,Properties> proxyChecks,String resId){
        // Calls the 30-day device usage distribution report and returns one line per mapped device
        // column, or an empty string on a null response, a failed parse or an exception.
        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;

        try {
            response = CloudUtility.getResponse("graph.microsoft.com",
                    "G",
                    "/v1.0/reports/getTeamsDeviceUsageDistributionUserCounts(period='D30')",
                    false, -1, proxyChecks,
                    null, false,
                    apiProps);
            // Only null is rejected here, unlike getTeamsUserActivityCounts, which also rejects
            // blank text; a failed parse is only logged and is not added to errorMsg.
            if (response != null) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    // Keys are CSV column headers in the report, and values are the metric names
                    // written to output; a column missing from the CSV simply has nothing to map.
                    HashMap<String, String> metricsMap = new HashMap<String, String>() {
                        {
                            put("Web", "MonthlyWeb");
                            put("Android Phone", "MonthlyAndroidPhone");
                            put("iOS", "MonthlyIOS");
                            put("Mac", "MonthlyMac");
                            put("Windows", "MonthlyWindows");
                            put("Chrome OS","MonthlyChromeOS");
                            put("Linux", "MonthlyLinux");
                        }
                    };
                    String output = o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil, metricsMap);
                    if (StringUtils.isNotBlank(output)) {
                        toReturn.append(output);
                    }
                    // Reached only after a successful parse, so failed reports never change the
                    // shared CollectedDate.
                    reportDate = Office365Util.getRecentDate(reportDate,csvUtil);
                } else {
                    AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getMonthlyTeamsActivityUsersCount()" + "::" + resId + "::Unable to parse CSV for monthly activity users count (getTeamsDeviceUsageUserCounts(period='D30').");
                }
            } else {
                AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getMonthlyTeamsActivityUsersCount()" + "::" + resId + "::Null response for getTeamsDeviceUsageUserCounts(period='D30') API.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getMonthlyTeamsActivityUsersCount()" + "::" + resId + "::Error parsing monthly device users::Error - " + e.getMessage() + "::Response=\n" + response);
        } finally {
            // In finally, so the parser is closed on success, on a failed parse and on an
            // exception alike.
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }
    /**
     *	This function will return the daily device users count
     * @param apiProps - Properties
     * @param proxyChecks - Necessary params required for proxy
     * @param resId - Resource id for monitor
     */
    private String getTeamsDeviceUsersCount(Properties apiProps,HashMap<String,Properties> proxyChecks,String resId){
        // Same flow as the monthly method, but it reads the 7-day per-user device report and
        // writes Daily-prefixed metric names.
        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;

        try {
            response = CloudUtility.getResponse("graph.microsoft.com",
                    "G",
                    "/v1.0/reports/getTeamsDeviceUsageUserCounts(period='D7')",
                    false, -1, proxyChecks,
                    null, false,
                    apiProps);
            if (response != null) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    // Column headers match the monthly map, so both reports feed parallel metric
                    // sets that differ only in prefix.
                    HashMap<String, String> metricsMap = new HashMap<String, String>() {
                        {
                            put("Web", "DailyWeb");
                            put("Android Phone", "DailyAndroidPhone");
                            put("iOS", "DailyIOS");
                            put("Mac", "DailyMac");
                            put("Windows", "DailyWindows");
                            put("Chrome OS","DailyChromeOS");
                            put("Linux", "DailyLinux");
                        }
                    };
                    String output = o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil, metricsMap);
                    if (StringUtils.isNotBlank(output)) {
                        toReturn.append(output);
                    }
                    reportDate = Office365Util.getRecentDate(reportDate,csvUtil);
                } else {
                    AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getTeamsDeviceUsersCount()" + "::" + resId + "::Unable to parse CSV for device users count (getTeamsDeviceUsageUserCounts(period='D7')).");
                }
            } else {
                AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getTeamsDeviceUsersCount()" + "::" + resId + "::Null response for getTeamsDeviceUsageUserCounts(period='D7') API.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getTeamsDeviceUsersCount()" + "::" + resId + "::Error parsing daily device users::Error - " + e.getMessage() + "::Response=\n" + response);
        } finally {
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }

    /**
     *	This function will return the daily unique users count per activity type
     * @param apiProps - Properties
     * @param proxyChecks - Necessary params required for proxy
     * @param resId - Resource id for monitor
     */
    private String getTeamsUserActivityUserCounts(Properties apiProps, HashMap<String, Properties> proxyChecks, String resId) {
        // Reads the 7-day user-count report per activity type, giving how many users took part in
        // each activity rather than how many actions there were.
        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        try {
            response = CloudUtility.getResponse("graph.microsoft.com",
                    "G",
                    "/v1.0/reports/getTeamsUserActivityUserCounts(period='D7')",
                    false, -1, proxyChecks,
                    null, false,
                    apiProps);

            if (response != null) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    // Same four activity columns as getTeamsUserActivityCounts, but mapped to
                    // UsersCount names, so each column name yields two distinct metrics across the
                    // two reports.
                    HashMap<String, String> metricsMap = new HashMap<String, String>() {
                        {
                            put("Team Chat Messages", "TeamChatUsersCount");
                            put("Private Chat Messages", "PrivateChatUsersCount");
                            put("Calls", "CallsUsersCount");
                            put("Meetings", "MeetingsUsersCount");
                        }
                    };
                    String output = o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil, metricsMap);
                    if (StringUtils.isNotBlank(output)) {
                        toReturn.append(output);
                    }
                    reportDate = Office365Util.getRecentDate(reportDate,csvUtil);
                } else {
                    AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getTeamsUserActivityUserCounts()" + "::" + resId + "::Unable to parse CSV for activity user counts getTeamsUserActivityUserCounts(period='D7').");
                }
            } else {
                AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getTeamsUserActivityUserCounts()" + "::" + resId + "::Null response for getTeamsUserActivityUserCounts(period='D7') API.");
            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getTeamsUserActivityUserCounts()" + "::" + resId + "::Error parsing activity user counts::Error - " + e.getMessage() + "::Response=\n" + response);
        } finally {
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }

    /**
     *	This function will return the daily activity counts per activity type
     * @param apiProps - Properties
     * @param proxyChecks - Necessary params required for proxy
     * @param resId - Resource id for monitor
     */
    private String getTeamsUserActivityCounts(Properties apiProps, HashMap<String, Properties> proxyChecks, String resId) {
        // Reads the 7-day activity-count report; it is the only fetcher here that adds a parse
        // failure to errorMsg and that rejects blank as well as null responses.
        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        try {
            response = CloudUtility.getResponse("graph.microsoft.com",
                    "G",
                    "/v1.0/reports/getTeamsUserActivityCounts(period='D7')",
                    false, -1, proxyChecks,
                    null, false,
                    apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if (csvUtil.parseCSV()) {
                    HashMap<String, String> metricsMap = new HashMap<String, String>() {
                        {
                            put("Team Chat Messages", "TeamChatActivityCount");
                            put("Private Chat Messages", "PrivateChatActivityCount");
                            put("Calls", "CallsActivityCount");
                            put("Meetings", "MeetingsActivityCount");
                        }
                    };
                    String output = o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil, metricsMap);
                    if (StringUtils.isNotBlank(output)) {
                        toReturn.append(output);
                    }
                    reportDate = Office365Util.getRecentDate(reportDate,csvUtil);
                } else {
                    // The UI group name is looked up by method name in methodAndUIGroups, so
                    // renaming this method requires renaming that key too.
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{Office365Util.methodAndUIGroups.get("getTeamsUserActivityCounts"),FormatUtil.getString("am.ms365.api.parsing.exception")}));
                    AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getTeamsUserActivityCounts()" + "::" + resId + "::Unable to parse CSV for activity counts (getTeamsUserActivityCounts(period='D7').");
                }
            } else {
                // A blank response only logs here; the caller's response check decides whether it
                // counts as an error or a denied permission.
                AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getTeamsUserActivityCounts()" + "::" + resId + "::Null response for getTeamsUserActivityCounts(period='D7') API.");

            }
        } catch (Exception e) {
            e.printStackTrace();
            AMLog.logCloudMonitorDebug("MicrosoftTeams::" + "getTeamsUserActivityCounts()" + "::" + resId + "::Error parsing activity counts::Error - " + e.getMessage() + "::Response=\n" + response);
        } finally {
            // Closed in finally for every path, so a parser is never left open across collection
            // runs.
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }
}
