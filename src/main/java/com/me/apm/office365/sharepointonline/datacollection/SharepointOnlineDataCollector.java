/*
 * Collects SharePoint Online monitoring data for one resource and returns it as newline-separated
 * key=value lines plus pipe-delimited tables wrapped in start and end markers. callMain
 * authenticates through Office365Util, then gathers service health, endpoint response times and,
 * when enabled, usage reports from Microsoft Graph report endpoints. It also optionally gathers
 * per-site details, either from a PowerShell script or from a Graph CSV report. The private
 * fetchers each download one CSV report, parse it with CloudCSVUtil and return formatted text,
 * while reporting problems through the shared errorMsg joiner and moving the shared reportDate
 * forward. After collection, callMain turns the accumulated errors into monitor error lines and
 * ends with a script_availability line.
 */
package com.me.apm.office365.sharepointonline.datacollection;

import com.adventnet.appmanager.cloud.utils.CloudCSVUtil;
import com.adventnet.appmanager.cloud.utils.CloudUtility;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.me.apm.office365.constants.Office365Constants;
import com.me.apm.office365.util.Office365Util;
import com.me.apm.server.powershell.util.PowershellUtil;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;

/**
 * Acts both as the discovery hook, which only checks credentials, and as the per-poll collector;
 * the fields below are written during callMain and read by every helper, so calls on the same
 * instance share errorMsg, reportDate and resId.
 */
public class SharepointOnlineDataCollector implements CustomDCInf, DiscoveryInterface {
    /**
     * Instance obtained from getInstance in the constructor and used below for authentication,
     * service health, endpoint timing and response wrapping calls.
     */
    Office365Util o365Util = null;
    /**
     * Gathers every user-facing error text of a run, joined with <br>; helpers add to it directly,
     * and callMain reads its length at the end to decide whether error lines are written. The
     * no-connectivity branch replaces it with a fresh joiner.
     */
    StringJoiner errorMsg = new StringJoiner("<br>");
    /**
     * Latest report date seen; each usage-report fetcher passes the current value and its parsed
     * CSV to Office365Util.getRecentDate and stores the result, and getGraphAPIData prints it as
     * ReportCollectedDate. It stays null until a report has been parsed.
     */
    private LocalDate reportDate = null;
    /**
     * Resource id string from the current callMain props, used to tag log lines and passed to the
     * service health call.
     */
    String resId = null;

    public SharepointOnlineDataCollector() {
        this.o365Util = Office365Util.getInstance();
    }

    @Override
    public Properties discover(Properties prop) {
        // Discovery collects no data; it returns the authentication check result unchanged.
        Properties toreturn = CheckAuthentication(prop);
        return toreturn;
    }

    @Override
    public Properties CheckAuthentication(Properties props) { return o365Util.authCheck(props, "SharepointOnline"); }

    @Override
    public String callMain(Properties props) {
        StringBuilder output = new StringBuilder();
        // Stored on the instance so the helpers can tag their log lines; it must parse as a long
        // for the component checks below.
        resId = props.getProperty("resourceid");
        // Stays 0 unless authentication fails, in which case it becomes 1 and a script_message
        // line is also written.
        String scriptAvailability = "0";
        // Chooses how errors are reported at the end: true sends a monitor error with the message
        // (code 1), false sends code 5 with no message.
        boolean affectMonitorError = false;
        int timeout = Integer.parseInt(props.getProperty("Timeout"));

        // A missing property defaults to False, and any text other than true (ignoring case) also
        // gives false, so the Graph path is used for site details unless PowerShell is explicitly
        // enabled.
        boolean usePowerShell = Boolean.valueOf(props.getProperty("IsPowerShellEnabled","False"));
        // Two independent switches: SHAREPOINTSITES gates the per-site table, SPOUSAGESTATS gates
        // the usage report section inside getGraphAPIData and the wording of the permission-denied
        // message.
        boolean collectSiteStats = CloudUtility.isDcComponentEnabled(props, "SHAREPOINTSITES", Long.parseLong(resId), "SharepointOnline");
        boolean collectUsageMetrics = CloudUtility.isDcComponentEnabled(props, "SPOUSAGESTATS", Long.parseLong(resId), "SharepointOnline");

        String tenantName = props.getProperty("Office365TenantName");
        String username = props.getProperty("Office365Useremail");
        String password = props.getProperty("Office365Password");

        // The Office 365 credentials are copied under the generic HostName, UserName and Password
        // keys of the same props object, which is later passed to authCheck and to the PowerShell
        // runner.
        props.setProperty("HostName", tenantName);
        props.setProperty("UserName",username);
        props.setProperty("Password",password);

        // Passed to every getOutputOrSetErrorFromResponse call; a Reports.Read.All entry skips the
        // later report calls and produces the permission-denied message after the try block.
        List<String> accessDeniedList = new ArrayList<>();
        // Proxy settings keyed by host; only graph.microsoft.com is filled, and the map is passed
        // to every Graph request.
        HashMap<String, Properties> proxyChecks = new HashMap<>();

        try
        {
            // Create token
            Properties checkAuth = o365Util.authCheck(props, "SharepointOnline");
            // The authentication value is compared with the localized resource text for passed, so
            // any other value, including a missing one, takes the failure branch.
            if(FormatUtil.getString("passed").equals(checkAuth.getProperty("authentication"))) {

                Properties apiProps = new Properties();
                // The proxy lookup happens once per run, and only after authentication has passed.
                proxyChecks.put("graph.microsoft.com", ProxyUtil.proxyCheck("graph.microsoft.com"));

                // Carried in apiProps into every Graph request and every response wrapper call
                // below.
                apiProps.put("toCheckResponseIfError", true);
                //	To fetch download report  (getSharePointSiteUsageDetail()) details with Authorization header
                apiProps.put("RequestHeaders", props.get("RequestHeaders"));


                // Service health, endpoint response times and usage reports from Graph API
                output.append(getGraphAPIData(apiProps, proxyChecks, props, accessDeniedList, collectUsageMetrics));

                // For getting last content modified date and total resources used of each sub-site
                if(collectSiteStats)
                {
                    // Caps how many site rows are emitted. Example: a blank config value gives
                    // 100, 250 stays 250, and 8000 is clamped to 5000; a non-numeric value makes
                    // parseInt throw, the exception is only printed, and the fallback 100 is kept.
                    int sitesLimit = 100; //Fallback value
                    try {
                        String sitesListString = DBUtil.getGlobalConfigValue("am.ms365.spo.sites.limit");
                        sitesLimit = Integer.parseInt(StringUtils.isBlank(sitesListString)?String.valueOf(sitesLimit):sitesListString);
                        sitesLimit = sitesLimit > 5000 ? 5000 : sitesLimit;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // The PowerShell path needs the flag plus non-blank tenant, user and password;
                    // otherwise the Graph report path below is used even when the flag is set.
                    if(usePowerShell && StringUtils.isNoneBlank(tenantName,username,password))
                    {
                        // Runs the script with the sites limit as a string argument and the poll
                        // timeout; its text is used as ready-made output lines, optionally
                        // followed by an error block between <--ErrorStarts--> and
                        // <--ErrorEnds-->.
                        String spOutput = PowershellUtil.getPSOutputWithPb(props, "SharepointOnlineMetrics.ps1", Boolean.valueOf(false), String.valueOf(sitesLimit), true, "", timeout);
                        AMLog.logCloudMonitorInfo("SharepointOnline::callMain()::" + resId + "::Tenant=" + tenantName + "::SharepointOnlineMetrics.ps1 output::" + spOutput);

                        if (!(spOutput == null || spOutput.trim().equals("")))
                        {
                            // The error text starts 17 characters after the start marker, which is
                            // the marker's own length. Example:
                            // 'a=1\n<--ErrorStarts-->boom<--ErrorEnds-->' adds 'boom' to errorMsg
                            // and keeps 'a=1\n' as output.
                            if (spOutput.indexOf("<--ErrorStarts-->") != -1) {
                                errorMsg.add(spOutput.substring(spOutput.indexOf("<--ErrorStarts-->") + 17, spOutput.indexOf("<--ErrorEnds-->")));
                                affectMonitorError = true;
                                spOutput = spOutput.substring(0, spOutput.indexOf("<--ErrorStarts-->"));
                                // Connection failures are reported as a single no-connectivity message
                                if (errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.spo.connectionfailed")) >= 0 ||
                                        errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.connectionfailed")) >= 0) {
                                    // Replacing the joiner drops every message gathered so far in
                                    // this run, including service health or Graph errors, so only
                                    // the no-connectivity text remains.
                                    errorMsg = new StringJoiner("<br>");
                                    errorMsg.add(FormatUtil.getString("am.webclient.ps.ms365.no.connectivity"));
                                }
                            }
                            // Whatever came before the error marker is still published, so partial
                            // script results survive a script error.
                            if(StringUtils.isNotBlank(spOutput)) {
                                output.append(spOutput).append("\n");
                            }
                        }
                        else
                        {
                            // An empty or whitespace-only script result is treated as an error
                            // that affects the monitor.
                            affectMonitorError = true;
                            errorMsg.add(FormatUtil.getString("am.webclient.office365.error.NoOutputForScript"));
                        }
                    }
                    else
                    {
                        // Skipped when a Reports.Read.All denial was already recorded by the
                        // usage-report calls in getGraphAPIData.
                        if (!accessDeniedList.contains("Reports.Read.All"))
                        {
                            // The formatted site table is passed through
                            // getOutputOrSetErrorFromResponse together with errorMsg and
                            // accessDeniedList, which are both checked again after the try block.
                            String sharePointSiteDetails = o365Util.getOutputOrSetErrorFromResponse(getSiteDetailsViaGraphAPI(apiProps, proxyChecks, sitesLimit), apiProps, "getSiteDetailsViaGraphAPI", resId, errorMsg, accessDeniedList);
                            if(StringUtils.isNotBlank(sharePointSiteDetails))
                                output.append(sharePointSiteDetails);
                        }
                    }
                }
            }
            else
            {
                // Authentication failure: no data is collected, script_availability becomes 1, and
                // the auth error text, when present, becomes the error message.
                scriptAvailability = "1";
                if(StringUtils.isNotBlank(checkAuth.getProperty("error")))
                {
                    errorMsg.add(checkAuth.getProperty("error"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // An exception stops the remaining collection, but output gathered so far is kept and
            // the generic exception message is added.
            errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
            AMLog.logCloudMonitorDebug("SharepointOnline::callMain()::" + resId + "::Error in data collection. Tenant="+tenantName+"::Error - "+ex.getMessage());
        }

        if (accessDeniedList.contains("Reports.Read.All")) {
            /*
             * Monitor Status will be misconfigured in case of access denied error
             */
            affectMonitorError = true;
            // Lists the UI sections that lost data because of the denial, only for the components
            // that were enabled; with both enabled, the message names usage stats and site details
            // joined by ', '.
            List<String> tempList = new ArrayList<String>(){{
                if(collectUsageMetrics){
                    add(FormatUtil.getString("am.ms365.usagestats.access.denied"));
                }
                if(collectSiteStats){
                    add(FormatUtil.getString("am.webclient.office365.table.spsites.details"));
                }
            }};
            errorMsg.add(FormatUtil.getString("am.office365.permission.denied", new String[]{"Reports.Read.All", String.join(", ", tempList)}));
        }

        // A non-blank SharepointOnline entry in the shared endpoints parsing-error table is shown
        // as a message listing those line numbers; on its own it does not change
        // affectMonitorError.
        if(StringUtils.isNotBlank(Office365Constants.endpointsParsingErrorLineNumbers.optString("SharepointOnline"))){
            errorMsg.add(FormatUtil.getString("am.ms365.endpoints.error.line.numbers",
                    new String[]{Office365Constants.endpointsParsingErrorLineNumbers.optString("SharepointOnline")}));
        }

        // Service health invalid-argument or access-denied messages found in the collected text
        // force the monitor-error form; getGraphAPIData, where they come from, cannot set this
        // local flag itself.
        if(errorMsg.toString().indexOf(FormatUtil.getString("am.webclient.ps.servicehealth.invalidarguments")) >=0 ||
                errorMsg.toString().indexOf(FormatUtil.getString("am.microsoft.365.service.health.api.access.denied")) >=0){
            affectMonitorError = true;
        }

        // Any recorded message yields a monitor error line, an error code line and the prefixed
        // message with the knowledge-base text; affectMonitorError picks which monitor error line
        // is used.
        if(errorMsg != null && errorMsg.length() > 0)
        {
            // Example: with messages A and B recorded, the text is the failure prefix followed by
            // A<br>B.
            String errorMessage = FormatUtil.getString("am.data.collection.failed.prefix")+errorMsg.toString();
            if(affectMonitorError){
                output.append(CloudUtility.getMonitorErrorMessage(1, errorMessage)).append("\n");
            }
            else{
                output.append(CloudUtility.getMonitorErrorMessage(5,null)).append("\n");
            }
            output.append("custom_dc_error_code").append("=").append("error").append("\n");
            output.append("custom_dc_error_message").append("=").append(errorMessage).append(" ").append(FormatUtil.getString("am.webclient.office365.kb")).append("\n");
        }
        // After an authentication failure, the same prefixed message is repeated as
        // script_message.
        if(scriptAvailability.equals("1"))
        {
            output.append("script_message").append("=").append(FormatUtil.getString("am.data.collection.failed.prefix")+errorMsg.toString()).append("\n");
        }
        // Appended last, after any data and error lines; it stays 0 even when parts of the
        // collection failed after a successful authentication.
        output.append("script_availability").append("=").append(scriptAvailability).append("\n");
        return output.toString();
    }

    /**
     * Collects the Graph-based sections in a fixed order: service health, endpoint response times,
     * then, when usage metrics are enabled, five usage reports and the ReportCollectedDate line.
     * Each section's text is appended only when it is not blank; errors go to the shared errorMsg
     * and denials to accessDeniedList. An exception stops the remaining sections, but the text
     * built so far is returned.
     */
    private String getGraphAPIData(Properties apiProps, HashMap<String, Properties> proxyChecks, Properties props, List<String> accessDeniedList, boolean collectUsageMetrics) {
        StringBuilder output = new StringBuilder();
        try {

            // Service overview
            String apiString = "/v1.0/admin/serviceAnnouncement/healthOverviews?$expand=issues&$filter=id%20eq%20%27SharePoint%27";

            // The result map carries the formatted health text under output and any failure text
            // under errorMsg; both are read independently, so partial data and an error can
            // coexist.
            HashMap<String, String> serviceHealthData = o365Util.getServiceHealthData("Sharepoint Online", resId, apiString, proxyChecks, apiProps);

            if(StringUtils.isNotBlank(serviceHealthData.get("output")))
            {
                output.append(serviceHealthData.get("output"));
            }
            String serviceHealthError = serviceHealthData.get("errorMsg");
            if(StringUtils.isNotBlank(serviceHealthError))
            {
                errorMsg.add(serviceHealthError);
            }

            // Endpoint timings are appended directly, and errorMsg is handed over so that call can
            // record its own errors.
            output.append(o365Util.getResponseTimeForEndpoints("SharepointOnline",Office365Constants.sharepointOnlineEndpoints,errorMsg));

            if(collectUsageMetrics)
            {
                // Unique licensed users per file activity type
                String uniqueLicensedUsersForFiles = o365Util.getOutputOrSetErrorFromResponse(getUniqueLicensedUsersOfFiles(proxyChecks, apiProps), apiProps, "getUniqueLicensedUsersOfFiles", resId, errorMsg, accessDeniedList);
                if (StringUtils.isNotBlank(uniqueLicensedUsersForFiles))
                {
                    output.append(uniqueLicensedUsersForFiles);
                }

                // Activity, file, site and storage usage reports
                if (!accessDeniedList.contains("Reports.Read.All"))
                {
                    String activeUsersOfFiles = o365Util.getOutputOrSetErrorFromResponse(getActiveUsersOfFiles(proxyChecks, apiProps), apiProps, "getActiveUsersOfFiles", resId, errorMsg, accessDeniedList);
                    if (StringUtils.isNotBlank(activeUsersOfFiles)) {
                        output.append(activeUsersOfFiles);
                    }

                    String fileUsage = o365Util.getOutputOrSetErrorFromResponse(getFileUsageCounts(proxyChecks, apiProps), apiProps, "getFileUsageCounts", resId, errorMsg, accessDeniedList);
                    if (StringUtils.isNotBlank(fileUsage)) {
                        output.append(fileUsage);
                    }

                    String sitesUsage = o365Util.getOutputOrSetErrorFromResponse(getSitesUsageCounts(proxyChecks, apiProps), apiProps, "getSitesUsageCounts", resId, errorMsg, accessDeniedList);
                    if (StringUtils.isNotBlank(sitesUsage)) {
                        output.append(sitesUsage);
                    }

                    String sitesStorageUsage = o365Util.getOutputOrSetErrorFromResponse(getSitesStorageUsage(proxyChecks, apiProps), apiProps, "getSitesStorageUsage", resId, errorMsg, accessDeniedList);
                    if (StringUtils.isNotBlank(sitesStorageUsage)) {
                        output.append(sitesStorageUsage);
                    }
                }

                // Written whenever usage metrics are enabled, even if every report failed;
                // reportDate then keeps whatever value it already held, and
                // returnNoDataIfApplicable decides the text shown.
                output.append("ReportCollectedDate").append("=")
                        .append(o365Util.returnNoDataIfApplicable(CloudUtility.convertLocalDateToMediumFormat(reportDate))).append("\n");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMsg.add(FormatUtil.getString("am.webclient.office365.error.ExceptionInDC"));
            AMLog.logCloudMonitorDebug("SharepointOnline::callMain()::" + resId + "::Error in data collection::Error - "+ex.getMessage());
        }
        return output.toString();
    }

    /**
     * Builds the SharepointOnlineSites table from the 7-day site usage detail CSV, keeping at most
     * sitesLimit rows ordered by storage used, and always appends an empty SharepointOnlineApps
     * table after it. The table markers and header row are emitted even when the request or
     * parsing fails, so the caller always receives both tables.
     */
    private String getSiteDetailsViaGraphAPI(Properties apiProps, HashMap<String, Properties> proxyChecks, int sitesLimit){

        StringBuilder toReturn = new StringBuilder();
        toReturn.append("<--table SharepointOnlineSites starts-->").append("\n");
        // Seventeen pipe-separated columns; each data row must supply them in this order, which is
        // why the index list and the special handling string below are arranged as they are.
        toReturn.append("LastContentModifiedDate|Status|StorageUsed|StorageQuota|SiteURL|StorageFree|WebsCount|ResourceFree|ResourceQuota|ResourceUsed|StorageFreePercentage|StorageUsedPercentage|LockState|TotalFileCount|ActiveFileCount|PageViewCount|VisitedPageCount").append("\n");
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        try {
            // Single GET of the CSV report for the last 7 days; a null response leaves only the
            // empty table markers and header.
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getSharePointSiteUsageDetail(period='D7')", false, -1, proxyChecks, null, false, apiProps);
            if (response != null) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if(csvUtil.parseCSV()){

                    List<String> header = csvUtil.getHeaderList();
                    if(header != null) {
                        // Column positions are looked up by header name, so the CSV column order
                        // does not matter; a missing header gives -1.
                        int siteIDIndex = header.indexOf("Site Id");
                        int siteURLIndex = header.indexOf("Site URL");
                        int lastModifiedIndex = header.indexOf("Last Activity Date");
                        int statusIndex = header.indexOf("Is Deleted");
                        int storageUsedIndex = header.indexOf("Storage Used (Byte)");
                        int storageQuotaIndex = header.indexOf("Storage Allocated (Byte)");
                        int totalFileIndex = header.indexOf("File Count");
                        int activeFileIndex = header.indexOf("Active File Count");
                        int pageViewIndex = header.indexOf("Page View Count");
                        int visitedPageIndex = header.indexOf("Visited Page Count");

                        // Orders rows by storage used in descending numeric order, with a blank
                        // value placed ahead of any number. Example: used values 3, blank and 10
                        // end up as blank, 10, 3, and the sitesLimit cut keeps the first rows of
                        // this order.
                        Comparator<String[]> comparator = new Comparator<String[]>() {
                            @Override
                            public int compare(String[] array1, String[] array2) {
                                String v1 = array1[storageUsedIndex];
                                String v2 = array2[storageUsedIndex];

                                if (StringUtils.isBlank(v1) && StringUtils.isBlank(v2)) {
                                    return 0;
                                }
                                if (StringUtils.isBlank(v1)) {
                                    return -1;
                                }
                                if (StringUtils.isBlank(v2)) {
                                    return 1;
                                }

                                return Long.valueOf(v2).compareTo(Long.valueOf(v1));
                            }
                        };
                        csvUtil.sortRecords(comparator);

                        // Per-cell formatter given the source column index and raw value: blank
                        // becomes N.D, Is Deleted becomes Active for false (any case) and Deleted
                        // for any other text, the storage columns become GB, and everything else
                        // passes through.
                        BiFunction<Integer, String, String> biFunction = (index, value) -> {
                            if (StringUtils.isBlank(value)) {
                                value = "N.D";
                            }
                            else {
                                if (index == statusIndex){
                                    if("false".equalsIgnoreCase(value))
                                        return "Active";
                                    else
                                        return "Deleted";
                                }
                                else if (index == storageQuotaIndex || index == storageUsedIndex) {
                                    /*
                                        Storage sizes are converted from bytes to GB (2^30 bytes).
                                     */
                                    Double d = (Double.parseDouble(value) / 1073741824);
                                    // Example: 1610612736 bytes is 1.5 GB and prints as 1.5;
                                    // 5368709120 prints as 5 because #.## drops trailing zeros and
                                    // keeps at most two decimals.
                                    return new DecimalFormat("#.##").format(d);
                                }
                            }
                            return value;
                        };

                        // Produces, in one string, the nine fields for the SiteURL through
                        // LockState header columns: the site URL, or the site id when the URL is
                        // blank, then free storage, then fixed placeholders.
                        Function<String[], String> specialHandlingFunction = (row) -> {
                            StringBuilder toReturnSpecialHandling = new StringBuilder();
                            if(StringUtils.isNotBlank(row[siteURLIndex])) {
                                toReturnSpecialHandling.append(row[siteURLIndex]).append("|");
                            }
                            else {
                                toReturnSpecialHandling.append(row[siteIDIndex]).append("|");
                            }
                            // Free storage is quota minus used, in GB. Example: a quota of
                            // 10737418240 and usage of 2684354560 bytes give 10 - 2.5 = 7.5.
                            // Without both values it is N.D. In both cases WebsCount, the three
                            // Resource columns and LockState are N.D, and both percentage columns
                            // are '-'.
                            if(StringUtils.isNotBlank(row[storageUsedIndex]) && StringUtils.isNotBlank(row[storageQuotaIndex]))
                            {
                                Double used = Double.parseDouble(row[storageUsedIndex]) / 1073741824;
                                Double total = Double.parseDouble(row[storageQuotaIndex]) / 1073741824;
                                toReturnSpecialHandling.append(new DecimalFormat("#.##").format((total - used))).append("|")
                                        .append("N.D").append("|")
                                        .append("N.D").append("|")
                                        .append("N.D").append("|")
                                        .append("N.D").append("|")
                                        .append("-").append("|")
                                        .append("-").append("|")
                                        .append("N.D");
                            }
                            else{
                                toReturnSpecialHandling.append("N.D").append("|")
                                        .append("N.D").append("|")
                                        .append("N.D").append("|")
                                        .append("N.D").append("|")
                                        .append("N.D").append("|")
                                        .append("-").append("|")
                                        .append("-").append("|")
                                        .append("N.D");
                            }
                            return toReturnSpecialHandling.toString();
                        };

                        // Registered before getCONFFormattedRowsForTabularData, which is the call
                        // that renders the rows.
                        csvUtil.setSpecialHandling(specialHandlingFunction);
                        // The index arguments follow the header order: the four columns before
                        // SiteURL, then -1 where the special handling block sits, then the four
                        // count columns; sitesLimit caps the row count.
                        String confOutput = csvUtil.getCONFFormattedRowsForTabularData(sitesLimit, biFunction, lastModifiedIndex, statusIndex, storageUsedIndex, storageQuotaIndex, -1, totalFileIndex, activeFileIndex, pageViewIndex, visitedPageIndex);
                        if (StringUtils.isNotBlank(confOutput)) {
                            toReturn.append(confOutput).append("\n");
                        }
                    }
                    else {
                        AMLog.logCloudMonitorDebug("SharepointOnline::getSiteDetailsViaGraphAPI()::" + resId + "::Null value for CSV header for Site Details (getSharePointSiteUsageDetail(period='D7')).");
                    }
                }
                else{
                    // A CSV that fails to parse is reported under this method's UI group, whereas
                    // a null header is only logged.
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{Office365Util.methodAndUIGroups.get("getSiteDetailsViaGraphAPI"), FormatUtil.getString("am.ms365.api.parsing.exception")}));
                    AMLog.logCloudMonitorDebug("SharepointOnline::getSiteDetailsViaGraphAPI()::" + resId + "::Unable to parse CSV for Site Details (getSharePointSiteUsageDetail(period='D7')).");
                }
            }
            else{
                AMLog.logCloudMonitorDebug("SharepointOnline::getSiteDetailsViaGraphAPI()::" + resId + "::Null response for getSharePointSiteUsageDetail(period='D7') API.");
            }
        } catch (Exception ex) {
            // Unlike the usage-report fetchers, an exception here also adds a user-visible parsing
            // error, and the raw response is written to the log.
            errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{Office365Util.methodAndUIGroups.get("getSiteDetailsViaGraphAPI"), FormatUtil.getString("am.ms365.api.parsing.exception")}));
            ex.printStackTrace();
            AMLog.logCloudMonitorDebug("SharepointOnline::getSiteDetailsViaGraphAPI()::" + resId + "::Error parsing site CSV details::Error - "+ex.getMessage() + "::Response=\n" + response);
        }
        toReturn.append("<--table SharepointOnlineSites ends-->").append("\n");

        // The apps table carries only its header row; no application data is collected here.
        toReturn.append("<--table SharepointOnlineApps starts-->\n" +
                "ProductID | ApplicationName | Source | InstallErrors | RuntimeErrors | UpgradeErrors\n" +
                "<--table SharepointOnlineApps ends-->\n");

        // Reached on every path, since exceptions are caught above.
        csvUtil.closeCSVParser();
        return toReturn.toString();
    }

    /**
     * Reads the 7-day activity file counts CSV and turns four activity columns into licensed-user
     * metrics through a column-to-key map. A blank response or an exception is only logged, while
     * a parse failure adds an error; the parser is closed in finally.
     */
    private String getUniqueLicensedUsersOfFiles(HashMap<String, Properties> proxyChecks, Properties apiProps){

        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getSharePointActivityFileCounts(period='D7')", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if(csvUtil.parseCSV()){

                    // Keys are the CSV column headers and values are the metric names written to
                    // the output; returnConfFormattedScalarValuesForMetrics receives both the
                    // parsed CSV and this map.
                    HashMap<String, String> metricsMap = new HashMap<String, String>() {
                        {
                            put("Viewed Or Edited", "LicensedUsersViewedOrEdited");
                            put("Synced", "LicensedUsersSynced");
                            put("Shared Internally", "LicensedUsersSharedInternally");
                            put("Shared Externally", "LicensedUsersSharedExternally");
                        }
                    };

                    String output = o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil, metricsMap);
                    if (StringUtils.isNotBlank(output)) {
                        toReturn.append(output);
                    }

                    // Updates the shared reportDate from this report's CSV, so ReportCollectedDate
                    // reflects getRecentDate applied across every parsed report.
                    reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
                }
                else{
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{Office365Util.methodAndUIGroups.get("getUniqueLicensedUsersOfFiles"), FormatUtil.getString("am.ms365.api.parsing.exception")}));
                    AMLog.logCloudMonitorDebug("SharepointOnline::getUniqueLicensedUsersOfFiles()::" + resId + "::Unable to parse CSV response for unique licensed users of files.");
                }
            }
            else{
                AMLog.logCloudMonitorDebug("SharepointOnline::getUniqueLicensedUsersOfFiles()::" + resId + "::Null response for getSharePointActivityFileCounts API.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logCloudMonitorDebug("SharepointOnline::getUniqueLicensedUsersOfFiles()::" + resId + "::Error parsing getSharePointActivityFileCounts API::Error - "+ex.getMessage());
        } finally {
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }
    /**
     * Same flow as getUniqueLicensedUsersOfFiles, but for the activity user counts report, writing
     * ActiveUsers-prefixed metric names from the same four activity columns.
     */
    private String getActiveUsersOfFiles(HashMap<String, Properties> proxyChecks, Properties apiProps){

        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getSharePointActivityUserCounts(period='D7')", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if(csvUtil.parseCSV()){
                    HashMap<String, String> metricsMap = new HashMap<String, String>() {
                        {
                            put("Viewed Or Edited", "ActiveUsersViewedOrEdited");
                            put("Synced", "ActiveUsersSynced");
                            put("Shared Internally", "ActiveUsersSharedInternally");
                            put("Shared Externally", "ActiveUsersSharedExternally");
                        }
                    };

                    String output = o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil, metricsMap);
                    if (StringUtils.isNotBlank(output)) {
                        toReturn.append(output);
                    }

                    reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
                }
                else{
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{Office365Util.methodAndUIGroups.get("getActiveUsersOfFiles"), FormatUtil.getString("am.ms365.api.parsing.exception")}));
                    AMLog.logCloudMonitorDebug("SharepointOnline::getActiveUsersOfFiles()::" + resId + "::Unable to parse CSV response for active users of files.");
                }
            }
            else{
                AMLog.logCloudMonitorDebug("SharepointOnline::getActiveUsersOfFiles()::" + resId + "::Null response for getSharePointActivityUserCounts API.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logCloudMonitorDebug("SharepointOnline::getActiveUsersOfFiles()::" + resId + "::Error parsing getSharePointActivityUserCounts API::Error - "+ex.getMessage());
        } finally {
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }

    /**
     * Derives total, active and inactive file counts from the site usage file counts report. All
     * three start as N.D, so a blank response, a parse failure or an exception emits nothing,
     * while a parsed CSV without a Total value emits three N.D lines.
     */
    private String getFileUsageCounts(HashMap<String, Properties> proxyChecks, Properties apiProps){

        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        String totalFiles = "N.D";
        String activeFiles = "N.D";
        String inactiveFiles = "N.D";

        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getSharePointSiteUsageFileCounts(period='D7')", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if(csvUtil.parseCSV()){

                    List<String> headers = csvUtil.getHeaderList();
                    int siteTypeIndex = headers.indexOf("Site Type");
                    // True for rows whose Site Type is present and is not All, ignoring case; if
                    // the column is missing, it is false for every row. filterRowsInCSV applies it
                    // before the first Total and Active values are read, so it decides which row
                    // supplies them.
                    Predicate<String[]> filterSiteTypeAll = (row) -> {
                        if (siteTypeIndex != -1 && !StringUtils.isBlank(row[siteTypeIndex]) && !"all".equalsIgnoreCase(row[siteTypeIndex])) {
                            return true;
                        }
                        return false;
                    };
                    csvUtil.filterRowsInCSV(filterSiteTypeAll);

                    String total = csvUtil.getFirstValueForColumn("Total");
                    if(StringUtils.isNotBlank(total)){
                        totalFiles = total;
                        // Worked cases: Total 0 gives 0 active and 0 inactive without reading
                        // Active; Total 120 with Active 45 gives 75 inactive; Total 120 with a
                        // blank Active gives 0 active and 120 inactive. Non-numeric values make
                        // parseLong throw, which is only logged, and no lines are written.
                        if("0".equals(totalFiles)){
                            activeFiles = "0";
                            inactiveFiles = "0";
                        }
                        else{
                            String active = csvUtil.getFirstValueForColumn("Active");
                            if(StringUtils.isBlank(active)){
                                activeFiles = "0";
                                inactiveFiles = total;
                            }
                            else{
                                activeFiles = active;
                                inactiveFiles = String.valueOf(Long.parseLong(totalFiles) - Long.parseLong(activeFiles));
                            }
                        }
                    }

                    // The date is refreshed before the three lines are written, as in the other
                    // report fetchers.
                    reportDate = Office365Util.getRecentDate(reportDate, csvUtil);

                    toReturn.append("FileUsageTotal").append("=").append(totalFiles).append("\n");
                    toReturn.append("FileUsageActive").append("=").append(activeFiles).append("\n");
                    toReturn.append("FileUsageInactive").append("=").append(inactiveFiles).append("\n");
                }
                else{
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{Office365Util.methodAndUIGroups.get("getFileUsageCounts"), FormatUtil.getString("am.ms365.api.parsing.exception")}));
                    AMLog.logCloudMonitorDebug("SharepointOnline::getFileUsageCounts()::" + resId + "::Unable to parse CSV response for file usage counts.");
                }
            }
            else{
                AMLog.logCloudMonitorDebug("SharepointOnline::getFileUsageCounts()::" + resId + "::Null response for getSharePointSiteUsageFileCounts API.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logCloudMonitorDebug("SharepointOnline::getFileUsageCounts()::" + resId + "::Error parsing getSharePointSiteUsageFileCounts API::Error - "+ex.getMessage() + "::Response=\n" + response);
        } finally {
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }

    /**
     * Same derivation as getFileUsageCounts, applied to the site counts report and writing
     * SitesUsageTotal, SitesUsageActive and SitesUsageInactive.
     */
    private String getSitesUsageCounts(HashMap<String, Properties> proxyChecks, Properties apiProps){

        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        String totalSites = "N.D";
        String activeSites = "N.D";
        String inactiveSites = "N.D";

        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getSharePointSiteUsageSiteCounts(period='D7')", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if(csvUtil.parseCSV()){

                    List<String> headers = csvUtil.getHeaderList();
                    int siteTypeIndex = headers.indexOf("Site Type");
                    Predicate<String[]> filterSiteTypeAll = (row) -> {
                        if (siteTypeIndex != -1 && !StringUtils.isBlank(row[siteTypeIndex]) && !"all".equalsIgnoreCase(row[siteTypeIndex])) {
                            return true;
                        }
                        return false;
                    };
                    csvUtil.filterRowsInCSV(filterSiteTypeAll);

                    String total = csvUtil.getFirstValueForColumn("Total");
                    if(StringUtils.isNotBlank(total)){
                        totalSites = total;
                        if("0".equals(totalSites)){
                            activeSites = "0";
                            inactiveSites = "0";
                        }
                        else{
                            String active = csvUtil.getFirstValueForColumn("Active");
                            if(StringUtils.isBlank(active)){
                                activeSites = "0";
                                inactiveSites = total;
                            }
                            else{
                                activeSites = active;
                                // Example: Total 40 and Active 31 give 9 inactive sites.
                                inactiveSites = String.valueOf(Long.parseLong(totalSites) - Long.parseLong(activeSites));
                            }
                        }
                    }

                    reportDate = Office365Util.getRecentDate(reportDate, csvUtil);

                    toReturn.append("SitesUsageTotal").append("=").append(totalSites).append("\n");
                    toReturn.append("SitesUsageActive").append("=").append(activeSites).append("\n");
                    toReturn.append("SitesUsageInactive").append("=").append(inactiveSites).append("\n");
                }
                else{
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{Office365Util.methodAndUIGroups.get("getSitesUsageCounts"), FormatUtil.getString("am.ms365.api.parsing.exception")}));
                    AMLog.logCloudMonitorDebug("SharepointOnline::getSitesUsageCounts()::" + resId + "::Unable to parse CSV response for sites usage counts.");
                }
            }
            else{
                AMLog.logCloudMonitorDebug("SharepointOnline::getSitesUsageCounts()::" + resId + "::Null response for getSharePointSiteUsageSiteCounts API.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logCloudMonitorDebug("SharepointOnline::getSitesUsageCounts()::" + resId + "::Error parsing getSharePointSiteUsageSiteCounts API::Error - "+ex.getMessage() + "::Response=\n" + response);
        } finally {
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }

    /**
     * Reads the site usage storage report, applies the same Site Type predicate, and maps the
     * Storage Used (Byte) column to the SitesStorageUsage metric; as in the other fetchers, a
     * parse failure adds an error while a blank response or an exception is only logged.
     */
    private String getSitesStorageUsage(HashMap<String, Properties> proxyChecks, Properties apiProps){

        StringBuilder toReturn = new StringBuilder();
        CloudCSVUtil csvUtil = new CloudCSVUtil();
        String response = null;
        try {
            response = CloudUtility.getResponse("graph.microsoft.com", "G", "/v1.0/reports/getSharePointSiteUsageStorage(period='D7')", false, -1, proxyChecks, null, false, apiProps);
            if (StringUtils.isNotBlank(response)) {
                csvUtil.initializeCSVReaderForString(new StringReader(response));
                if(csvUtil.parseCSV()){
                    List<String> headers = csvUtil.getHeaderList();
                    int siteTypeIndex = headers.indexOf("Site Type");

                    Predicate<String[]> filterSiteTypeAll = (row) -> {
                        if (siteTypeIndex != -1 && !StringUtils.isBlank(row[siteTypeIndex]) && !"all".equalsIgnoreCase(row[siteTypeIndex])) {
                            return true;
                        }
                        return false;
                    };
                    csvUtil.filterRowsInCSV(filterSiteTypeAll);

                    HashMap<String, String> metricsMap = new HashMap<String, String>() {
                        {
                            put("Storage Used (Byte)", "SitesStorageUsage");
                        }
                    };

                    String output = o365Util.returnConfFormattedScalarValuesForMetrics(csvUtil, metricsMap);
                    if (StringUtils.isNotBlank(output)) {
                        toReturn.append(output);
                    }

                    reportDate = Office365Util.getRecentDate(reportDate, csvUtil);
                }
                else{
                    errorMsg.add(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[]{Office365Util.methodAndUIGroups.get("getSitesStorageUsage"), FormatUtil.getString("am.ms365.api.parsing.exception")}));
                    AMLog.logCloudMonitorDebug("SharepointOnline::getSitesStorageUsage()::" + resId + "::Unable to parse CSV response for sites storage usage.");
                }
            }
            else{
                AMLog.logCloudMonitorDebug("SharepointOnline::getSitesStorageUsage()::" + resId + "::Null response for getSharePointSiteUsageStorage API.");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            AMLog.logCloudMonitorDebug("SharepointOnline::getSitesStorageUsage()::" + resId + "::Error parsing getSharePointSiteUsageStorage API::Error - "+ex.getMessage() + "::Response=\n" + response);
        } finally {
            // Runs in finally, so the parser is released whether parsing succeeds or throws.
            csvUtil.closeCSVParser();
        }
        return toReturn.toString();
    }
}
