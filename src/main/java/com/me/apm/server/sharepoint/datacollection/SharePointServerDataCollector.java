/*
 * Collects health and performance data for one SharePoint server monitor, either through WMI
 * queries or through PowerShell scripts, and turns it into the key=value lines and tables the
 * monitoring framework reads back. callMain drives each poll: it may first detect and store the
 * installed version, then runs CheckAuthentication, then either calls the per-metric WMI getters
 * or runs the PowerShell scripts through getSPEnhancements. Failures from every step are gathered
 * in errorMap by checkAndInsertError and rendered once at the end by formatErrorMessage. In farm
 * mode the PowerShell path also discovers farm servers and creates a monitor group and server
 * monitors as needed.
 */
package com.me.apm.server.sharepoint.datacollection;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.dao.AMManagedObject;
import com.adventnet.appmanager.server.discovery.CreateNewMo;
import com.adventnet.appmanager.server.framework.AgentUtil;
import com.adventnet.appmanager.server.framework.CustomDCInf;
import com.adventnet.appmanager.server.framework.DiscoveryInterface;
import com.adventnet.appmanager.server.framework.NewMonitorUtil;
import com.adventnet.appmanager.server.framework.datacollection.DataCollectionControllerUtil;
import com.adventnet.appmanager.server.framework.datacollection.WMIDataCollector;
import com.adventnet.appmanager.util.AMSecurityUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.DifferentialPollingUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.MGUtil;
import com.adventnet.appmanager.util.ParentChildRelationalUtil;
import com.adventnet.appmanager.util.WMIUtil;
import com.calvodex.eum.ping.datacollection.PingDataCollector;
import com.me.apm.server.powershell.util.PowershellErrorHandler;
import com.me.apm.server.powershell.util.PowershellUtil;
import com.me.apm.server.sharepoint.constants.SPConstants;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.StringJoiner;
import java.util.Vector;

/**
 * Implements both the custom data collection contract (CheckAuthentication, callMain) and the
 * discovery contract (discover). Instance fields carry state from one step of a poll to the next,
 * so appVersion and errorMap are only meaningful on the instance that also runs callMain.
 */
public class SharePointServerDataCollector implements CustomDCInf, DiscoveryInterface {


    /**
     * Shared by all instances: maps a monitor's resource ID to the time its farm was last
     * discovered, so getSPEnhancements can run the farm discovery script at most once per
     * configured interval for each monitor. Entries are only added or replaced in this class.
     */
    public static HashMap<String, LocalDateTime> farmDiscoveryTime = new HashMap<>();
    /**
     * Resource ID of the monitor being handled, used in log lines; CheckAuthentication and
     * callMain overwrite it from the 'resourceid' property.
     */
    String resourceID = "";
    /**
     * Major version detected by CheckAuthentication ('12', '14', '15' or '16'), or '-1' when
     * nothing was detected. getPSOutput passes it to SPAttributes.ps1, so it only holds a detected
     * value once CheckAuthentication has reached its version check on this instance.
     */
    String appVersion = "-1";
    /**
     * Errors of the current poll: the key is the error text and the value is a comma-separated
     * list of the group names that hit it. checkAndInsertError only adds to it and
     * formatErrorMessage reads it.
     */
    HashMap<String, String> errorMap = new HashMap<>();

    /**
     * Tests whether the configured credentials reach the host and whether the installed SharePoint
     * major version matches the configured Version. Returns Properties with 'authentication' set
     * to 'passed' or 'failed' and an 'error' message on failure; when the connection step itself
     * fails without an early return, it also sets 'availability' to '1' if the host does not
     * answer the Windows availability check and '0' if it does. As a side effect it sets
     * resourceID and appVersion.
     */
    @Override
    public Properties CheckAuthentication(Properties props) {
        Properties authresult = new Properties();
        String availmess = null;
        boolean authentication = false;
        resourceID = props.getProperty("resourceid");
        try {
            String host = props.getProperty("HostName");
            String username = props.getProperty("UserName");
            String password = props.getProperty("Password");
            // PowerShell mode defaults to off when the property is absent; Boolean.parseBoolean
            // accepts 'true' in any letter case, so 'True' and 'true' both enable it.
            boolean isPowershellEnabled = Boolean.parseBoolean(props.getProperty("Powershell", "False"));
            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Check Authentication initiated :: HostName : " + host + " :: UserName : " + username + " :: Powershell : " + isPowershellEnabled);

            if (!isPowershellEnabled) {
                // WMI mode only needs a query that a reachable Windows host answers; the processor
                // total counter serves as a connectivity and credential probe, and its values are
                // not used.
                WMIDataCollector wl = new WMIDataCollector();
                String wmiquery = "Select * from Win32_PerfRawData_PerfOS_Processor where Name='_Total'";
                Properties output = wl.getData(host, username, password, wmiquery, new Vector(), "wmiget.vbs");
                // ErrorMsg carries a connection-level WMI error; its parsed text is matched
                // against the localized RPC and authentication phrases so the user sees a
                // SharePoint-specific hint, and any other text is wrapped in the generic
                // connection-failed message.
                if (output.get("ErrorMsg") != null) {
                    String errorMsg = WMIUtil.parseWMIErrorMessages((String) output.get("ErrorMsg"));
                    
                    if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text"))) {
                        availmess = FormatUtil.getString("am.webclient.sharepoint.rpcerror.text");
                    } else if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
                        availmess = FormatUtil.getString("am.webclient.sharepoint.accessdenied.text");
                    } else {
                        availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorMsg});
                    }
                } else if (output.get("ErrorBuff") != null) {
                    // ErrorBuff holds other error output from the WMI script; it is reported
                    // unchanged inside the connection-failed message.
                    String errorBuff = (String) output.get("ErrorBuff");
                    availmess = FormatUtil.getString("am.webclient.exchange.wmi.connectionfailedmsg", new String[]{errorBuff});
                } else {
                    authentication = true;
                }
            } else {
                int timeout = 0;
                try {
                    timeout = Integer.parseInt(props.getProperty("Timeout"));
                } catch (Exception e) {
                    e.printStackTrace();
                    AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Invalid timeout value in check authentication : " + props.getProperty("Timeout"));
                }
                // A timeout that is missing or not a number stays 0, and anything under 120
                // seconds fails at once without contacting the host. Example: 'Timeout' of '90' or
                // 'abc' both return failed with the invalid-timeout message, and neither the
                // availability nor the version check runs.
                if (timeout < 120) {
                    authresult.setProperty("authentication", FormatUtil.getString("failed"));
                    authresult.setProperty("error", FormatUtil.getString("am.powershell.invalid.timeout"));
                    return authresult;
                }

                // CredSSP is used only for the exact value 'Yes'; any other value passes an empty
                // auth mode. addFarmMonitors and getPSOutput apply the same rule.
                String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";
                // SPType defaults to 'SPServer'; only 'Farm' in any letter case makes this a farm
                // check, which changes the first script argument and enables the server-count
                // check further down.
                boolean farmtype = props.getProperty("SPType", "SPServer").equalsIgnoreCase("Farm");
                AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: PowerShell Check Authentication :: Auth Mode : " + authMode + " :: SPFarm : " + farmtype);

                List<String[]> outputFromScript = null;
                try {
                    // Script arguments are positional: first the target type ('FarmType' for a
                    // farm monitor, 'Server' otherwise), then the escaped auth mode.
                    ArrayList<String> psArgs = new ArrayList<>();
                    if(farmtype){
                        psArgs.add("FarmType");
                    }else{
                        psArgs.add("Server");
                    }
                    psArgs.add(WMIUtil.escapePSArgs(authMode));
                    // After the call, the parsed CSV rows are read from props under 'Raw CSV
                    // Output'; when the returned text contains the error markers, that text takes
                    // precedence and the rows are not read.
                    String psUtilOutput = PowershellUtil.getPSOutputWithPb(props, "TestConnectivity.ps1", true, psArgs, "", timeout, "OutputfromCSV");
                    if (psUtilOutput.contains("<--ErrorStarts-->")) {
                        // 17 is the length of '<--ErrorStarts-->', so the substring is exactly the
                        // text between the two markers, to which a troubleshooting hint is added.
                        availmess = psUtilOutput.substring(psUtilOutput.indexOf("<--ErrorStarts-->") + 17, psUtilOutput.indexOf("<--ErrorEnds-->")) + " " + FormatUtil.getString("am.webclient.sharepoint.ps.check.auth.troubleshooting");
                    } else if (props.get("Raw CSV Output") != null) {
                        outputFromScript = (List<String[]>) props.get("Raw CSV Output");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    availmess = e.getMessage();
                }
                
                
                // No rows means the script produced nothing usable. A message already captured
                // (marker text or exception message) is kept; only when there is none does the
                // generic no-data text apply. This return skips the availability and version
                // checks below.
                if (outputFromScript == null || outputFromScript.isEmpty()) {
                    AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: No data is collected for basic connectivity script.");
                    if (availmess == null || availmess.isEmpty()) {
                        availmess = FormatUtil.getString("am.sharepoint.check.auth.no.data");
                    }
                    authresult.setProperty("authentication", "failed");
                    authresult.setProperty("error", availmess);
                    return authresult;
                }

                List<String[]> allRecords = outputFromScript;

                
                // Only the first cell of the first row is inspected; it is either a
                // connection-failure text or a space-separated status line.
                String msg = allRecords.get(0)[0];
                AMLog.info("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Script Output: " + msg);
                // For a failed connection test, CredSSP prerequisite errors get a dedicated hint,
                // but only when CredSSP was requested; every other failure has the fixed prefix
                // removed and any remaining reason is shown.
                if (msg.contains("Error: Test connection with remote server failed")) {
                    if (authMode.contains("CredSSP")
                            && (msg.contains("CredSSP authentication is currently disabled in the client configuration")
                            || msg.contains("A computer policy does not allow the delegation of the user credentials to the target computer"))) {
                        availmess = FormatUtil.getString("am.powershell.pserror.common.health.msg") + " " + FormatUtil.getString("am.webclient.credssp.enabled.without.prerequisites");
                    } else {
                        // An empty remainder after removing the prefix means the script gave no
                        // reason, so the generic PowerShell error is used instead.
                        msg = msg.replace("Error: Test connection with remote server failed", "").trim();
                        if (msg.isEmpty()) {
                            availmess = FormatUtil.getString("am.powershell.pserror.common");
                        } else {
                            // Long reasons are cut: a 400-character reason is shown as its first
                            // 150 characters followed by '...'.
                            availmess = FormatUtil.getString("am.powershell.pserror.common.reason", new String[]{(msg.length() > 150 ? msg.substring(0, 150) + "..." : msg)});
                        }
                    }
                } else {
                    // Expected status format is "<code> <x>" or "<code> <x> <serverCount>". A
                    // non-numeric code throws here, reaches the outer catch, and leaves
                    // authentication failed with a generic exception message.
                    String[] output = msg.split(" ");
                    // A status line with fewer than two space-separated fields is reported as the
                    // generic PowerShell error.
                    if (output.length >= 2) {
                        int errcode = Integer.parseInt(output[0]);
                        // serverCount stays -1 unless a third field is present and numeric; an
                        // unparsable third field is only printed and does not fail the check.
                        int serverCount = -1;
                        try {
                            if (output.length == 3) {
                                serverCount = Integer.parseInt(output[2]);
                            }

                        } catch (NumberFormatException nfe) {
                            nfe.printStackTrace();
                        }
                        // Codes 0, 1 and 5 each map to a specific failure message; any other code
                        // leaves availmess null and counts as success. Example: '2 x' passes,
                        // while '1 x' fails with the code-one message.
                        if (errcode == 0) {
                            availmess = FormatUtil.getString("am.powershell.pserrormsg");
                        } else if (errcode == 1) {
                            availmess = FormatUtil.getString("am.powershell.psErrorOne");
                        } else if (errcode == 5) {
                            availmess = FormatUtil.getString("am.powershell.psErrorFive");
                        }
                        // For a farm monitor a reported server count of 0 or 1 overrides the code
                        // result. Example: '2 x 1' on a farm monitor fails with the
                        // single-server-farm message even though code 2 alone would pass; on a
                        // single server monitor it passes.
                        if (farmtype && serverCount != -1 && serverCount <= 1) {
                            availmess = FormatUtil.getString("am.powershell.psSingleServerFarm");
                        }
                        if (availmess == null) {
                            authentication = true;
                        }
                    } else {
                        availmess = FormatUtil.getString("am.powershell.pserror.common");
                    }
                }
            }
            // Once connectivity passes, the version is detected without any database write, and
            // through WMI in both modes because checkVersion always goes through a WMI query; the
            // result is kept in appVersion for later script arguments.
            if (authentication) {
                appVersion = checkVersion(props, true);
                // Accepted pairs of configured Version and detected major version: 2016, 2019 or
                // SE with 16; 2013 with 15; 2010 with 14; 2007 with 12. Example: Version '2013' on
                // a host reporting 16 fails with the version error, while '-1' (nothing detected)
                // fails with the no-SharePoint error.
                if (((props.getProperty("Version", "null").equals("2016") || props.getProperty("Version", "null").equals("2019") || props.getProperty("Version", "null").equals("SE")) && appVersion.equalsIgnoreCase("16")) || ((props.getProperty("Version", "null").equals("2013") && appVersion.equalsIgnoreCase("15")) || (props.getProperty("Version", "null").equals("2010") && appVersion.equalsIgnoreCase("14")) || (props.getProperty("Version", "null").equals("2007") && appVersion.equalsIgnoreCase("12")))) {
                    authentication = true;
                } else if (appVersion.equals("-1")) {
                    authentication = false;
                    availmess = FormatUtil.getString("am.sharepoint.noSharePointError");
                } else {
                    authentication = false;
                    availmess = FormatUtil.getString("am.sharepoint.versionError");
                }
            } else {
                // Only a failed connection step reaches here. The host is probed separately so
                // callMain can tell an unreachable host ('availability' 1) from a reachable one
                // with bad credentials or setup ('0').
                if (!WMIUtil.checkWindowsServerAvailability(host, resourceID)) {
                    availmess = FormatUtil.getString("am.webclient.msdynamics.crm.pingfailed", new String[]{host});
                    authresult.setProperty("availability", "1");
                } else {
                    authresult.setProperty("availability", "0");
                }
            }
        } catch (Exception e) {
            // Any unexpected exception leaves authentication false; with no message captured, the
            // generic data-collection exception text becomes the error below.
            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Exception during Check Authentication :: Error : " + e.getMessage());
            e.printStackTrace();
        }
        authresult.setProperty("authentication", authentication ? "passed" : "failed");
        if (!authentication) {
            authresult.setProperty("error", availmess != null ? availmess : FormatUtil.getString("am.webclient.common.dc.exception"));
        }
        AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Check Authentication Result : " + authresult);
        return authresult;
    }

    /**
     * Runs one poll and returns newline-separated key=value output plus tables. Order matters: an
     * optional stored version check, a guard for monitors without credentials, CheckAuthentication
     * (which also sets appVersion), then WMI or PowerShell collection, and last the error summary
     * built from errorMap. Errors from single groups do not stop collection; they are recorded and
     * reported together at the end.
     */
    @Override
    public String callMain(Properties props) {
        boolean isPowerShellEnabled = false;
        StringBuilder toReturn = new StringBuilder();
        try {
            resourceID = props.getProperty("resourceid");
            // A missing Version is read as the text 'null', which matches none of the version
            // branches below.
            String version = props.getProperty("Version", "null");
            isPowerShellEnabled = Boolean.parseBoolean(props.getProperty("Powershell", "False"));
            // A missing 'dcstarted' property counts as 1, which takes the early not-configured
            // return below.
            int dcStarted = Integer.parseInt(props.getProperty("dcstarted", "1"));
            String updatedVersion = props.getProperty("versionUpdated");
            // Version detection is written to the database only while 'versionUpdated' is 'false';
            // checkVersion stores it as True. Its result is only logged here, and the Version used
            // for the rest of this poll still comes from props.
            if (updatedVersion.equalsIgnoreCase("false")) {
                String versionNumber = checkVersion(props, false);
                if (!versionNumber.equals("-1")) {
                    AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Version checked and updated :: Version after update : " + versionNumber);
                }
            }
            // 2019 and SE share the 2016 collection logic. The value is rewritten both locally and
            // in props after checkVersion has compared the configured value and before
            // CheckAuthentication and getSelectedServices read it; getSelectedServices, for
            // example, only reads SP2016Services when Version is exactly '2016'.
            if("2019".equals(version) || "SE".equals(version)) {
                props.setProperty("Version", "2016");
                version = "2016";
            }
            
            // Monitors with dcstarted 1 (the log describes farm-discovered monitors not yet given
            // credentials) report a not-configured message and availability 0 and skip all
            // collection, including the error summary.
            if (dcStarted == 1) {
                toReturn.append("custom_dc_error_message=").append(FormatUtil.getString("am.sharepoint.credentialsNotConfigured.text")).append("\n");
                toReturn.append("script_availability").append("=").append("0").append("\n");
                AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Data Collection stopped for monitors discovered from SharePoint Farm but not yet updated with credentials :: HostName : " + props.getProperty("HostName"));
                return toReturn.toString();
            }
            
            String availability = "0";
            Properties checkAuth = CheckAuthentication(props);
            // A failed check ends the poll early. When the host did not answer ('availability' 1)
            // the output carries availability 1 and monitorError 5 with the message in
            // script_message; otherwise monitorError 1 carries the message. Both forms also emit
            // custom_dc_error_message and custom_dc_error_code.
            if ("failed".equals(checkAuth.getProperty("authentication"))) {
                if ("1".equals(checkAuth.getProperty("availability"))) {
                    availability = "1";
                    toReturn.append("script_message").append("=").append(checkAuth.getProperty("error")).append("\n");
                    toReturn.append("monitorError").append("=").append(5).append("##").append("\n");
                } else {
                    toReturn.append("monitorError").append("=").append(1).append("##").append(checkAuth.getProperty("error")).append("\n");
                }
                toReturn.append("custom_dc_error_message").append("=").append(checkAuth.getProperty("error")).append("\n");
                toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
                toReturn.append("script_availability").append("=").append(availability).append("\n");
                return toReturn.toString();
            }
            // Availability 0 is written as soon as authentication passes, before any data is
            // collected.
            toReturn.append("script_availability").append("=").append(availability).append("\n");
            // WMI mode: getSelectedServices without DC component filtering returns the raw
            // comma-separated service list, which the contains checks below test by substring.
            if (!isPowerShellEnabled) {
                String selectedServices = getSelectedServices(props, false);

                // These four groups are collected only for 2007. Each getter returns a map holding
                // either 'toappend' (ready output text) or 'ErrorMsg'; errors are filed under a
                // metric key that checkAndInsertError maps to a group name.
                if ("2007".equals(version)) {
                    HashMap<String, String> searchIndexerStats = getSearchIndexerStats(props);
                    if (searchIndexerStats.get("ErrorMsg") == null) {
                        toReturn.append(searchIndexerStats.get("toappend")).append("\n");
                    } else {
                        checkAndInsertError(searchIndexerStats.get("ErrorMsg"), "searchIndexerStats");
                    }
                    HashMap<String, String> searchArchivalPluginStats = getSearchArchivalPluginStats(props);
                    if (searchArchivalPluginStats.get("ErrorMsg") == null) {
                        toReturn.append(searchArchivalPluginStats.get("toappend")).append("\n");
                    } else {
                        checkAndInsertError(searchArchivalPluginStats.get("ErrorMsg"), "searchArchivalPluginStats");
                    }
                    HashMap<String, String> excelWebAccess = getExcelWebAccess(props);
                    if (excelWebAccess.get("ErrorMsg") == null) {
                        toReturn.append(excelWebAccess.get("toappend")).append("\n");
                    } else {
                        checkAndInsertError(excelWebAccess.get("ErrorMsg"), "excelWebAccess");
                    }
                    HashMap<String, String> documentconversions = getDocumentConversions(props);
                    if (documentconversions.get("ErrorMsg") == null) {
                        toReturn.append(documentconversions.get("toappend")).append("\n");
                    } else {
                        checkAndInsertError(documentconversions.get("ErrorMsg"), "documentconversions");
                    }
                }

                // 2019 and SE have already become 2016 above, so this covers every version
                // CheckAuthentication accepts; any other Version value yields only the
                // availability line and the error summary.
                if ("2007".equals(version) || "2010".equals(version) || "2013".equals(version) || "2016".equals(version)) {
                    toReturn.append("\n");
                    toReturn.append(getSharePointServerServices(props));
                    toReturn.append("\n");
                    // Gatherer counters are collected when either SearchServices or
                    // OfficeSearchGatherer appears in the selected list.
                    if (selectedServices.contains("SearchServices") || selectedServices.contains("OfficeSearchGatherer")) {
                        HashMap<String, String> officesearchGathererStats = getOfficeSearchGathererStas(props);
                        if (officesearchGathererStats.get("ErrorMsg") == null) {
                            toReturn.append(officesearchGathererStats.get("toappend")).append("\n");
                        } else {
                            checkAndInsertError(officesearchGathererStats.get("ErrorMsg"), "officesearchGathererStats");
                        }
                    }
                    // For 2016 with SearchServices, the query processor counters are collected and
                    // the Excel getters are skipped; in every other case the Excel getters run
                    // when ExcelServices is selected.
                    if ("2016".equals(version) && selectedServices.contains("SearchServices")) {
                        HashMap<String, String> searchQueryProcessorStats = getSearchQueryProcessorStats(props);
                        if (searchQueryProcessorStats.get("ErrorMsg") == null) {
                            toReturn.append(searchQueryProcessorStats.get("toappend")).append("\n");
                        } else {
                            checkAndInsertError(searchQueryProcessorStats.get("ErrorMsg"), "searchQueryProcessorStats");
                        }
                    } else if (selectedServices.contains("ExcelServices")) {
                        HashMap<String, String> excelCalculationServicesStas = getExcelCalculationServicesStas(props);
                        if (excelCalculationServicesStas.get("ErrorMsg") == null) {
                            toReturn.append(excelCalculationServicesStas.get("toappend")).append("\n");
                        } else {
                            checkAndInsertError(excelCalculationServicesStas.get("ErrorMsg"), "excelCalculationServicesStas");
                        }
                        HashMap<String, String> excelServicesWebFrontEndStas = getExcelServicesWebFrontEndStas(props);
                        if (excelServicesWebFrontEndStas.get("ErrorMsg") == null) {
                            toReturn.append(excelServicesWebFrontEndStas.get("toappend")).append("\n");
                        } else {
                            checkAndInsertError(excelServicesWebFrontEndStas.get("ErrorMsg"), "excelServicesWebFrontEndStas");
                        }
                    }
                    // Schema plugin counters are collected only for 2007 and 2010.
                    if ("2007".equals(version) || "2010".equals(version)) {
                        HashMap<String, String> SearchSchemaPluginStats = getSearchSchemaPluginStats(props);
                        if (SearchSchemaPluginStats.get("ErrorMsg") == null) {
                            toReturn.append(SearchSchemaPluginStats.get("toappend")).append("\n");
                        } else {
                            checkAndInsertError(SearchSchemaPluginStats.get("ErrorMsg"), "SearchSchemaPluginStats");
                        }
                    }
                    // Memory, publishing cache, ASP and CPU counters are collected for every
                    // version in this branch, whatever services are selected.
                    HashMap<String, String> memorystats = getMemoryStats(props);
                    if (memorystats.get("ErrorMsg") == null) {
                        toReturn.append(memorystats.get("toappend")).append("\n");
                    } else {
                        checkAndInsertError(memorystats.get("ErrorMsg"), "memorystats");
                    }
                    HashMap<String, String> publishingCaheStats = getPublishingCaheStats(props);
                    if (publishingCaheStats.get("ErrorMsg") == null) {
                        toReturn.append(publishingCaheStats.get("toappend")).append("\n");
                    } else {
                        checkAndInsertError(publishingCaheStats.get("ErrorMsg"), "publishingCaheStats");
                    }
                    HashMap<String, String> aspStats = getAspStats(props);
                    if (aspStats.get("ErrorMsg") == null) {
                        toReturn.append(aspStats.get("toappend")).append("\n");
                    } else {
                        checkAndInsertError(aspStats.get("ErrorMsg"), "aspStats");
                    }
                    HashMap<String, String> cpuStats = getCPUStats(props);
                    if (cpuStats.get("ErrorMsg") == null) {
                        toReturn.append(cpuStats.get("toappend")).append("\n");
                    } else {
                        checkAndInsertError(cpuStats.get("ErrorMsg"), "cpuStats");
                    }

                    // Access, InfoPath and Visio groups depend on the selected-service list; the
                    // Visio check looks for the exact text 'VisioWebAccess Services', including
                    // the space.
                    if (selectedServices.contains("AccessServices")) {
                        HashMap<String, String> accessDataServicesApplicationServerStats = getAccessDataServicesApplicationServerStats(props);
                        if (accessDataServicesApplicationServerStats.get("ErrorMsg") == null) {
                            toReturn.append(accessDataServicesApplicationServerStats.get("toappend")).append("\n");
                        } else {
                            checkAndInsertError(accessDataServicesApplicationServerStats.get("ErrorMsg"), "accessDataServicesApplicationServerStats");
                        }
                        HashMap<String, String> accessServicesDataAccessLayerStats = getAccessServicesDataAccessLayerStats(props);
                        if (accessServicesDataAccessLayerStats.get("ErrorMsg") == null) {
                            toReturn.append(accessServicesDataAccessLayerStats.get("toappend")).append("\n");
                        } else {
                            checkAndInsertError(accessServicesDataAccessLayerStats.get("ErrorMsg"), "accessServicesDataAccessLayerStats");
                        }
                    }
                    if (selectedServices.contains("InfoPathServices")) {
                        HashMap<String, String> infoPathServicesStats = getInfoPathServicesStats(props);
                        if (infoPathServicesStats.get("ErrorMsg") == null) {
                            toReturn.append(infoPathServicesStats.get("toappend")).append("\n");
                        } else {
                            checkAndInsertError(infoPathServicesStats.get("ErrorMsg"), "infoPathServicesStats");
                        }
                    }
                    if (selectedServices.contains("VisioWebAccess Services")) {
                        HashMap<String, String> visioWebAccessServicesStats = getVisioWebAccessServicesStats(props);
                        if (visioWebAccessServicesStats.get("ErrorMsg") == null) {
                            toReturn.append(visioWebAccessServicesStats.get("toappend")).append("\n");
                        } else {
                            checkAndInsertError(visioWebAccessServicesStats.get("ErrorMsg"), "visioWebAccessServicesStats");
                        }
                    }
                }
            } else {
                isPowerShellEnabled = true;
                toReturn.append("\n");
                // All PowerShell data, including farm discovery when due, comes from
                // getSPEnhancements.
                toReturn.append(getSPEnhancements(props));
            }
            toReturn.append("\n");
        } catch (Exception ex) {
            // An exception anywhere above is only printed; the error summary below still runs on
            // whatever errorMap holds, and the output built so far is returned.
            ex.printStackTrace();
        }
        // With errors, monitorError 1 and the custom error lines carry the combined message;
        // without errors a bare 'monitorError=5##' is appended with no trailing newline.
        String errMsg = formatErrorMessage(props, isPowerShellEnabled);
        if (!errMsg.isEmpty()) {
            toReturn.append("monitorError").append("=").append(1).append("##").append(errMsg).append("\n");
            toReturn.append("custom_dc_error_code").append("=").append("error").append("\n");
            toReturn.append("custom_dc_error_message").append("=").append(errMsg).append("\n");
        } else {
            toReturn.append("monitorError").append("=").append(5).append("##");
        }
        return toReturn.toString();
    }

    /**
     * Reads the installed SharePoint version over WMI from Win32_Product and returns its major
     * version ('12', '14', '15' or '16'), or '-1' when nothing matches. With isCheckVersionOnly
     * false and a version found, it also rewrites this monitor's row in AM_ARGS_<baseId> so
     * Version, service lists, Powershell, SPType and versionUpdated fit the detected release, then
     * calls DifferentialPollingUtil.updateUIElementsStatusForId for the monitor with 'ARGUMENT'.
     */
    public String checkVersion(Properties props, boolean isCheckVersionOnly) {
        String version = "-1";
        ArrayList<String> query = new ArrayList<>();
        query.add("select Version from Win32_Product where Name like '%Microsoft Sharepoint Server%'");
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("Version", FormatUtil.getString("Version"));
        HashMap<String, String> output = getDataFromClasses(query, props, attributes);
        // fullVersion keeps the whole returned text for the build-number checks on major version
        // 16 below.
        String spVersion = output.get("toappend");
        String fullVersion = spVersion;
        try {
            // The major version is the text between the first '=' and the first '.'. Example: for
            // 'Version=16.0.10' it is '16'. A null text, or one without a '.', throws and becomes
            // '0', which matches none of the known majors and leaves -1.
            spVersion = spVersion.substring(spVersion.indexOf("=") + 1, spVersion.indexOf("."));
        } catch (Exception exc) {
            spVersion = "0";
            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: " + exc.getMessage() + " :: SharePointServer not installed");
        }
        if (spVersion.equalsIgnoreCase("12") || spVersion.equalsIgnoreCase("14") || spVersion.equalsIgnoreCase("15") || spVersion.equalsIgnoreCase("16")) {
            version = spVersion;
        }
        if (isCheckVersionOnly) {
            return version;
        }
        if (!version.equals("-1")) {
            // The update is built as a SQL string: column names go through
            // DBQueryUtil.escapeDBColumn, literal values through SPConstants.escapeConstant and
            // the resource ID through AMSecurityUtil.parseLongtoStr.
            int baseId = NewMonitorUtil.getBaseId("OfficeSharePointServer");
            String resourceId = AMSecurityUtil.parseLongtoStr(props.getProperty("resourceid"));
            String colVersion = DBQueryUtil.escapeDBColumn("Version");
            String colService = DBQueryUtil.escapeDBColumn("Service");
            String colServices = DBQueryUtil.escapeDBColumn("Services");
            String colSP2016Services = DBQueryUtil.escapeDBColumn("SP2016Services");
            String colPowershell = DBQueryUtil.escapeDBColumn("Powershell");
            String colSPType = DBQueryUtil.escapeDBColumn("SPType");
            String colVersionUpdated = DBQueryUtil.escapeDBColumn("versionUpdated");
            String psEnabled = props.getProperty("Powershell");
            // Only 'True' in any letter case keeps PowerShell enabled in the stored row; any other
            // value is stored as False.
            if (psEnabled.equalsIgnoreCase("True")) {
                psEnabled = SPConstants.escapeConstant("True");
            } else {
                psEnabled = SPConstants.escapeConstant("False");
            }
            // Default statement: the detected major here is one of 12, 14, 15 or 16 and the other
            // three replace it below, so this full 2007 rewrite is used only for major 12, and it
            // runs even when Version is already 2007.
            String qry = "update AM_ARGS_" + baseId + " set " + colVersion + "=" + SPConstants.escapeConstant("2007") + ", " + colService + "='ExcelServices,DocumentConversions,OfficeSearchGatherer', " + colPowershell + "=" + psEnabled + ", " + colServices + "=" + SPConstants.escapeConstant("False") + ", " + colSP2016Services + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + "  WHERE RESOURCEID=" + resourceId;
            // For each newer major, a monitor whose Version already matches only gets
            // versionUpdated set; a mismatch rewrites Version and the service list for that
            // release and sets the other releases' service columns to False.
            if (version.trim().equals("16")) {
                if (props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2019") || props.getProperty("Version", "null").equalsIgnoreCase("SE")) {
                    qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                } else {
                    // Major version 16 is shared by 2016, 2019 and Subscription Edition; the build number tells them apart
                    if (fullVersion.contains("16.0.4") || fullVersion.contains("16.0.5")) {
                        // Example: a full version text containing '16.0.4' or '16.0.5' is stored
                        // as 2016, one containing '16.0.10' as 2019, and any other 16 build as SE.
                        qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersion + "=" + SPConstants.escapeConstant("2016") + ", " + colSP2016Services + "='SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,SearchServices', " + colPowershell + "=" + psEnabled + ", " + colService + "=" + SPConstants.escapeConstant("False") + ", " + colServices + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                    } else if (fullVersion.contains("16.0.10")) {
                        qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersion + "=" + SPConstants.escapeConstant("2019") + ", " + colSP2016Services + "='SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,SearchServices', " + colPowershell + "=" + psEnabled + ", " + colService + "=" + SPConstants.escapeConstant("False") + ", " + colServices + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                    } else {
                        qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersion + "=" + SPConstants.escapeConstant("SE") + ", " + colSP2016Services + "='SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,SearchServices', " + colPowershell + "=" + psEnabled + ", " + colService + "=" + SPConstants.escapeConstant("False") + ", " + colServices + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                    }
                }
            } else if (version.trim().equals("14")) {
                if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
                    qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                } else {
                    qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersion + "=" + SPConstants.escapeConstant("2010") + ", " + colServices + "='SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,ExcelServices,OfficeSearchGatherer', " + colPowershell + "=" + psEnabled + ", " + colService + "=" + SPConstants.escapeConstant("False") + ", " + colSP2016Services + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                }
            } else if (version.trim().equals("15")) {
                if (props.getProperty("Version", "null").equalsIgnoreCase("2013")) {
                    qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                } else {
                    qry = "UPDATE AM_ARGS_" + baseId + " SET " + colVersion + "=" + SPConstants.escapeConstant("2013") + ", " + colServices + "='SharepointServices,WebApplication,ContentDB,TimerJobs,AccessServices,InfoPathServices,VisioWebAccess Services,ExcelServices,OfficeSearchGatherer', " + colPowershell + "=" + psEnabled + ", " + colService + "=" + SPConstants.escapeConstant("False") + ", " + colSP2016Services + "=" + SPConstants.escapeConstant("False") + ", " + colSPType + "=" + SPConstants.escapeConstant("SPServer") + ", " + colVersionUpdated + "=" + SPConstants.escapeConstant("True") + " WHERE RESOURCEID=" + resourceId;
                }
            }
            // A failed update is only printed; the UI status call below and the returned version
            // are unaffected.
            try {
                AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: checkVersion :: Update query after applying PPM --> " + qry);
                AMConnectionPool.executeUpdateStmt(qry);
            } catch (Exception exc) {
                exc.printStackTrace();
            }
            DifferentialPollingUtil.updateUIElementsStatusForId(resourceId, "OfficeSharePointServer", null, "ARGUMENT");
        } else {
            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Version cannot be detected. Exiting checkVersion() function.");
        }
        return version;
    }

    /**
     * Collects all PowerShell-mode output: farm discovery first when due, then the tabular
     * SPMaster.ps1 results, then the scalar SPAttributes.ps1 results, joined by newlines. The
     * timeout defaults to 300 seconds when absent.
     */
    public String getSPEnhancements(Properties props) {
        int timeout = Integer.parseInt(props.getProperty("Timeout", "300"));
        StringBuilder spdata = new StringBuilder();
        // Farm discovery runs only for monitors whose SPType is 'Farm' in any letter case.
        if (props.getProperty("SPType").equalsIgnoreCase("Farm")) {
            try {
                String discoveryInterval = DBUtil.getServerConfigValue("am.sharepoint.farm.discovery.interval");
                LocalDateTime lastDiscoveredTime = farmDiscoveryTime.get(props.getProperty("resourceid"));
                // Discovery is due when this monitor has no recorded time or the last run plus the
                // configured interval in hours is already past. Example: interval '24' and a last
                // run at 08:00 mean the first poll after 08:00 the next day discovers again. The
                // time is recorded only after addFarmMonitors returns, so if it throws, the next
                // poll tries again.
                if (lastDiscoveredTime == null || (lastDiscoveredTime.plusHours(Long.parseLong(discoveryInterval))).isBefore(LocalDateTime.now())) {
                    AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + ":: SharePoint Farm Discovery initiated during this poll :: Next Discovery after " + discoveryInterval + " hours");
                    // addFarmMonitors returns a 'SERVERID=...' line when this monitor's host
                    // appears among the farm's servers, and that line becomes part of the poll
                    // output.
                    spdata.append(addFarmMonitors(props, "SharePointFarmDiscovery.ps1", timeout));
                    spdata.append("\n");
                    farmDiscoveryTime.put(props.getProperty("resourceid"), LocalDateTime.now());
                }
            } catch (Exception e) {
                e.printStackTrace();
                AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Exception occurred during Farm Discovery: " + e.getMessage());
            }
        }
        spdata.append(getPSOutput(props, "SPMaster.ps1", timeout));
        spdata.append("\n");
        spdata.append(getPSOutput(props, "SPAttributes.ps1", timeout));
        return spdata.toString();
    }

    /**
     * Runs the farm discovery script and reconciles its result with the database: finds or creates
     * a monitor group for the farm (the farm ID serves as its resource name), adds this monitor to
     * it, and for each other farm server not yet known by its server ID either links an existing
     * monitor with the same name or creates a new server monitor, recording the server ID under
     * configuration attribute 15755. Returns 'SERVERID=<id>' plus a newline for the server named
     * like this monitor's host, otherwise an empty string.
     */
    public String addFarmMonitors(Properties props, String fileName, int timeout) {
        String toReturn = "";
        boolean farmAlreadyExists = false;
        HashMap<String, Object> farmDetails = new HashMap<>();
        String resourceId = props.getProperty("resourceid");
        String host = props.getProperty("HostName");
        String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";

        List<String[]> outputFromScript = null;
        AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + fileName + " :: Timeout : " + timeout);
        try {
            // The discovery script gets at least 120 seconds whatever the configured timeout.
            timeout = Math.max(timeout, 120);
            ArrayList<String> psArgs = new ArrayList<>();
            psArgs.add(WMIUtil.escapePSArgs(authMode));
            // The returned text is not kept, so error markers are not inspected here; only the CSV
            // rows left in props under 'Raw CSV Output' are used.
            PowershellUtil.getPSOutputWithPb(props, fileName, false, psArgs, "", timeout, "OutputfromCSV");
            if (props.get("Raw CSV Output") != null) {
                outputFromScript = (List<String[]>) props.get("Raw CSV Output");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (outputFromScript != null) {
            ArrayList<HashMap<String, String>> serverList = new ArrayList<>();
            for (String[] row : outputFromScript) {
                // Rows are of three kinds: FarmName or FarmId lines, error-stream lines, and
                // server rows whose first three cells are name, display name and server ID.
                if (row.length >= 1) {
                    String farmData = null;
                    if (row[0].indexOf("FarmName") != -1 || row[0].indexOf("FarmId") != -1) {
                        try {
                            // The value sits between '= ' and the character before the last '-'.
                            // Example: for 'FarmName = Prod Farm - x' the start index lands on 'P'
                            // and the end index is the space before the dash, giving 'Prod Farm'.
                            // A row that does not fit leaves farmData null and is skipped.
                            farmData = row[0].substring(row[0].indexOf("=") + 2, row[0].lastIndexOf("-") - 1);
                        } catch (Exception e) {
                        }
                        if (row[0].indexOf("FarmName") != -1 && farmData != null) {
                            farmDetails.put("FarmName", farmData);
                            continue;
                        }
                        if (row[0].indexOf("FarmId") != -1 && farmData != null) {
                            farmDetails.put("FarmId", farmData);
                        }
                    } else {
                        // Error-stream rows are joined and logged only when they hold more than
                        // the bare marker; they never become servers and do not stop discovery.
                        if (row[0].contains("<--ErrorStream->")) {
                            String errorMessage = "";
                            for (String line : row) {
                                errorMessage = errorMessage + line;
                            }
                            if (errorMessage.length() > "<--ErrorStream->".length()) {
                                AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: PowerShell Script : " + fileName + " :: ErrorStream :: " + errorMessage);
                            }
                            continue;
                        }
                        HashMap<String, String> serverDetails = new HashMap<>();
                        serverDetails.put("Name", row[0]);
                        serverDetails.put("DisplayName", row[1]);
                        serverDetails.put("ServerId", row[2]);
                        serverList.add(serverDetails);
                    }
                }
            }
            farmDetails.put("servers", serverList);
            // serverIDFromDB holds every server ID already recorded for any monitor, so a server
            // known anywhere is skipped below.
            ArrayList<String> serverIDFromDB = getSPServerListFromDB();
            // The farm group is looked up by using the farm ID as a resource name; when found, its
            // current children are collected so this monitor is not associated twice.
            String farmId = DBUtil.getResourceIdForResourceName((String) farmDetails.get("FarmId"));
            Vector<String> monitorsInMG = new Vector<>();
            if (farmId != null) {
                farmAlreadyExists = true;
                ParentChildRelationalUtil.getAllChildMapper(monitorsInMG, farmId);
            }
            Vector<String> vec = new Vector<>();
            try {
                // A new group needs a farm ID; it gets the farm name as display name and the farm
                // ID as resource name, and this monitor becomes its first member.
                if (!farmAlreadyExists && (String) farmDetails.get("FarmId") != null) {
                    AMManagedObject ammo = MGUtil.createManagedApplication((String) farmDetails.get("FarmName"), (String) farmDetails.get("FarmId"), "Monitor Group for Sharepoint Farm", null, null, null, false, 1);
                    farmId = ammo.getRESOURCEID() + "";
                    vec.add(resourceId);
                    MGUtil.associateMonitor(Integer.parseInt(farmId), vec, false, true);
                    AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: New SharePoint Farm has been added with resourceid :" + farmId);
                } else if (!monitorsInMG.contains(resourceId)) {
                    vec.add(resourceId);
                    MGUtil.associateMonitor(Integer.parseInt(farmId), vec, false, true);
                }
                // vec is reused to collect the other servers' resource IDs, which are associated
                // with the farm group in one call after the loop.
                vec.clear();
                ArrayList<HashMap<String, String>> allServers = (ArrayList<HashMap<String, String>>) farmDetails.get("servers");
                for (HashMap<String, String> currServer : allServers) {
                    int pollInterval = 300;
                    // The row for this monitor's own host (compared ignoring case) only records
                    // its server ID when not yet stored and sets the returned SERVERID line; no
                    // monitor is created or linked for it here.
                    if (host.equalsIgnoreCase(currServer.get("Name"))) {
                        if (!serverIDFromDB.contains(currServer.get("ServerId"))) {
                            HashMap<Integer, String> confDetails = new HashMap<>();
                            confDetails.put(15755, currServer.get("ServerId"));
                            long currentTime = System.currentTimeMillis();
                            NewMonitorUtil.insertConfigurationDetails(confDetails, Integer.parseInt(resourceId), currentTime, false);
                        }
                        toReturn = "SERVERID=" + currServer.get("ServerId") + "\n";
                        continue;
                    }
                    // A server whose ID is already stored for some monitor is left as it is.
                    if (serverIDFromDB.contains(currServer.get("ServerId"))) {
                        continue;
                    }
                    // A monitor whose resource name matches the server name (looked up with the
                    // extra true flag) is reused: its server ID is recorded and it joins the
                    // group.
                    String serverResourceId = DBUtil.getResourceIdForResourceName(currServer.get("Name"), true);
                    if (serverResourceId != null) {
                        HashMap<Integer, String> confDetails = new HashMap<>();
                        confDetails.put(15755, currServer.get("ServerId"));
                        long currentTime = System.currentTimeMillis();
                        NewMonitorUtil.insertConfigurationDetails(confDetails, Integer.parseInt(serverResourceId), currentTime, false);
                        vec.add(serverResourceId);
                    } else {
                        // Otherwise a new server monitor is created from the
                        // OfficeSharePointServer type definition with blank credentials, SPType
                        // SPServer, a 300-second poll interval and an authentication result set to
                        // passed rather than taken from a CheckAuthentication run. Without a type
                        // definition the server is skipped.
                        Properties resourceProps = NewMonitorUtil.getClass("OfficeSharePointServer");
                        if (resourceProps != null) {
                            String amCreated = resourceProps.getProperty("amcreated");
                            String dcClass = resourceProps.getProperty("dcclass");
                            String dcType = resourceProps.getProperty("dctype");
                            String baseType = resourceProps.getProperty("basetype");
                            int baseId = Integer.parseInt(Constants.getTypeId("OfficeSharePointServer"));
                            String displayName = currServer.get("DisplayName");
                            boolean dcSuccess = false;
                            Properties argsProps = new Properties();
                            argsProps.setProperty("HostName",  currServer.get("Name"));
                            argsProps.setProperty("UserName", "");
                            argsProps.setProperty("Password", "");
                            argsProps.setProperty("allowEdit", "true");
                            argsProps.setProperty("SPType", "SPServer");
                            Properties authResult = new Properties();
                            authResult.put("authentication", "passed");
                            ArrayList args = NewMonitorUtil.getArgsforConfMon("OfficeSharePointServer");
                            CreateNewMo info = new CreateNewMo();
                            int newSPServerID = info.createMo(displayName, "OfficeSharePointServer", pollInterval, baseId, baseType, amCreated, dcClass, dcType, dcSuccess, argsProps, authResult, null, (String[]) null, args, false, -1, -1, 1);
                            vec.add(newSPServerID + "");
                            HashMap<Integer, String> confDetails = new HashMap<>();
                            confDetails.put(15755, currServer.get("ServerId"));
                            long currentTime = System.currentTimeMillis();
                            NewMonitorUtil.insertConfigurationDetails(confDetails, newSPServerID, currentTime, false);
                            try {
                                // The new ID is passed to
                                // DataCollectionControllerUtil.updateUnManageMonitors; a failure
                                // there is printed and does not stop the loop.
                                DataCollectionControllerUtil.updateUnManageMonitors(new String[0], String.valueOf(newSPServerID));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: New SharePoint Server is added in Farm" + farmId + " with resourceid :" + newSPServerID);
                        }
                    }
                }
                // Only servers linked or created in this run are associated with the group.
                if (!vec.isEmpty()) {
                    MGUtil.associateMonitor(Integer.parseInt(farmId), vec, false, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: PowerShell Script : " + fileName + " :: No Server is discovered in Farm as no data is collected.");
        }
        return toReturn;
    }

    /**
     * Returns the CONFVALUE of every row with attribute 15755 across all resources, which
     * addFarmMonitors treats as the set of farm server IDs already assigned. On an SQL error the
     * rows read so far are returned; the result set is closed in both cases.
     */
    private ArrayList<String> getSPServerListFromDB() {
        ArrayList<String> toRet = new ArrayList<>();
        ResultSet rs = null;
        String query = "SELECT CONFVALUE FROM AM_CONFIGURATION_INFO WHERE ATTRIBUTEID='15755'";
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                toRet.add(rs.getString(1));
            }
        } catch (SQLException sqe) {
            sqe.printStackTrace();
            return toRet;
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return toRet;
    }

    /**
     * Returns the configured service list for the monitor's version: SP2016Services when Version
     * is '2016' in any letter case, otherwise Services. With checkDCComponents false the raw value
     * is returned and may be null. With true, only SharepointServices, WebApplication, ContentDB
     * and TimerJobs survive, each when it appears in the list (substring match) and is enabled in
     * the DCComponents Properties. Example: 'SharepointServices,ContentDB,TimerJobs' with
     * CONTENTDB false gives 'SharepointServices,TimerJobs'; with no DCComponents the result is an
     * empty string.
     */
    public String getSelectedServices(Properties props, boolean checkDCComponents) {
        StringJoiner selectedServices = new StringJoiner(",");
        String services;
        if (props.getProperty("Version", "null").equalsIgnoreCase("2016")) {
            services = props.getProperty("SP2016Services");
        } else {
            services = props.getProperty("Services");
        }
        if (!checkDCComponents) {
            return services;
        }
        Properties dcComponents = (Properties) props.get("DCComponents");
        if (dcComponents != null) {
            if (services.contains("SharepointServices") && ((Boolean) dcComponents.get("SHAREPOINTSERVICES"))) {
                selectedServices.add("SharepointServices");
            }
            if (services.contains("WebApplication") && ((Boolean) dcComponents.get("WEBAPPLICATION"))) {
                selectedServices.add("WebApplication");
            }
            if (services.contains("ContentDB") && ((Boolean) dcComponents.get("CONTENTDB"))) {
                selectedServices.add("ContentDB");
            }
            if (services.contains("TimerJobs") && ((Boolean) dcComponents.get("TIMERJOBS"))) {
                selectedServices.add("TimerJobs");
            }
        }
        return selectedServices.toString();
    }

    /**
     * Runs one collection script and turns its CSV rows into framework text. SPMaster.ps1 yields
     * tables framed by '<--table ... starts-->' and '... ends-->' lines with tab-and-pipe
     * separated cells; any other script yields name=value lines per group. Script-level errors,
     * missing data and per-group error streams are filed in errorMap under AllTabularMetrics,
     * AllScalarMetrics or the group name, and an empty or partial text is returned.
     */
    public String getPSOutput(Properties props, String filename, int timeout) {
        AMLog.info("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: Timeout : " + timeout);
        StringBuilder toReturn = new StringBuilder();
        // Scripts always get at least 120 seconds. Example: a configured 60 becomes 120, while 300
        // stays 300.
        timeout = Math.max(timeout, 120);
        try {
            List<String[]> Allrecords = null;
            ArrayList<String> psArgs = new ArrayList<>();
            // SPMaster.ps1 receives the DC-component filtered service list and the auth mode;
            // other scripts receive the unfiltered list and appVersion, which is '-1' unless
            // CheckAuthentication ran its version check on this instance.
            if ("SPMaster.ps1".equals(filename)) {
                psArgs.add(WMIUtil.escapePSArgs(getSelectedServices(props, true)));
                String authMode = props.getProperty("CredSSP") != null && props.getProperty("CredSSP").equals("Yes") ? "CredSSP" : "";
                psArgs.add(WMIUtil.escapePSArgs(authMode));
                AMLog.info("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: Auth Mode : " + authMode);
            } else {
                psArgs.add(WMIUtil.escapePSArgs(getSelectedServices(props, false)));
                psArgs.add(WMIUtil.escapePSArgs(appVersion));
            }
            String psUtilOutput = PowershellUtil.getPSOutputWithPb(props, filename, false, psArgs, "", timeout, "OutputfromCSV");
            AMLog.info("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: PSUtil Output : " + psUtilOutput);
            if (psUtilOutput.contains("<--ErrorStarts-->")) {
                // Text between the error markers (17 is the length of '<--ErrorStarts-->')
                // replaces all data from this script: it is filed under AllTabularMetrics or
                // AllScalarMetrics and an empty text is returned.
                String errorMsg = psUtilOutput.substring(psUtilOutput.indexOf("<--ErrorStarts-->") + 17, psUtilOutput.indexOf("<--ErrorEnds-->"));
                if ("SPMaster.ps1".equals(filename)) {
                    checkAndInsertError(errorMsg, "AllTabularMetrics");
                } else {
                    checkAndInsertError(errorMsg, "AllScalarMetrics");
                }
                return toReturn.toString();
            } else if (props.get("Raw CSV Output") != null) {
                Allrecords = (List<String[]>) props.get("Raw CSV Output");
            }
            if (Allrecords == null || Allrecords.isEmpty()) {
                String errorMsg = FormatUtil.getString("am.powershell.no.data.from.script");
                if ("SPMaster.ps1".equals(filename)) {
                    checkAndInsertError(errorMsg, "AllTabularMetrics");
                } else {
                    checkAndInsertError(errorMsg, "AllScalarMetrics");
                }
                AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: No data is collected through PowerShell script");
                return toReturn.toString();
            }
            // primary_col_chk holds the first-cell values seen since the last '*******' separator,
            // and a row whose first cell repeats one of them or is empty is dropped. tablename is
            // the marker line of the table being built.
            ArrayList<String> primary_col_chk = new ArrayList<>();
            String tablename = "";
            if ("SPMaster.ps1".equals(filename)) {
                for (String[] row : Allrecords) {
                    StringBuilder toappend = new StringBuilder();
                    if (row.length < 1) {
                        continue;
                    }
                    int row_value_cnt = 0;
                    // A '*******' separator closes the current table. The newline count from the
                    // table's marker to the end of the buffer is the marker line, the header line
                    // and one per data row, so 2 or fewer means no data rows. Example: '<--table X
                    // starts-->\nName\t|Status\n' counts 2, so the table is removed from the
                    // buffer and a no-data error is filed for 'X'.
                    if (row[0].equals("*******")) {
                        if (tablename.contains("starts-->")) {
                            String tableData = toReturn.substring(toReturn.indexOf(tablename));
                            int rowsCount = tableData.length() - tableData.replace("\n", "").length();
                            if (rowsCount <= 2) {
                                // 8 is the length of '<--table', so the group name is the trimmed
                                // text between it and 'starts-->'.
                                String groupName = tablename.substring(tablename.indexOf("<--table") + 8, tablename.indexOf("starts-->")).trim();
                                AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: No data from PowerShell Script for table :: " + groupName);
                                checkAndInsertError(FormatUtil.getString("am.sharepoint.no.data.for.table"), groupName);
                                toReturn.replace(toReturn.indexOf(tablename), toReturn.length(), "");
                                tablename = "";
                                continue;
                            }
                            toReturn.append(tablename.replace("starts-->", "ends-->")).append("\n");
                        }
                        primary_col_chk.clear();
                        continue;
                    }


                    // A new marker row: if it ends the open table and that table has no data rows,
                    // the table is dropped with a no-data error, except the failed timer jobs
                    // table, which is kept even when empty. In all other cases the marker is
                    // copied to the output and becomes the current tablename.
                    if (row[0].contains("<--table")) {
                        if (tablename.contains("starts-->") && row[0].contains("ends-->")) {
                            String tableData = toReturn.substring(toReturn.indexOf(tablename));
                            int rowsCount = tableData.length() - tableData.replace("\n", "").length();
                            if (rowsCount <= 2) {
                                String groupName = tablename.substring(tablename.indexOf("<--table") + 8, tablename.indexOf("starts-->")).trim();
                                AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: No data from PowerShell Script for table :: " + groupName);
                                if (!groupName.contains("SharePoint Failed Timer Jobs")) {
                                    checkAndInsertError(FormatUtil.getString("am.sharepoint.no.data.for.table"), groupName);
                                    toReturn.replace(toReturn.indexOf(tablename), toReturn.length(), "");
                                    tablename = "";
                                    continue;
                                }
                            }
                        }
                        toReturn.append(row[0]).append("\n");
                        tablename = row[0];
                        continue;
                    } else if (row[0].contains("<--ErrorStream->")) {
                        // Error-stream cells are joined; content beyond the marker is an error for
                        // the group named between '->' and ':::', or for 'Performance Metrics'
                        // when there is no ':::'. Example: '<--ErrorStream->GroupA:::Access
                        // denied' files 'Access denied', after PowershellErrorHandler has
                        // rewritten it, under GroupA.
                        String errorMessage = "";
                        for (String line : row) {
                            errorMessage = errorMessage + line;
                        }
                        if (errorMessage.length() > "<--ErrorStream->".length()) {
                            String groupName = "Performance Metrics";
                            if (errorMessage.contains(":::")) {
                                groupName = errorMessage.substring(errorMessage.indexOf("->") + 2, errorMessage.indexOf(":::"));
                                errorMessage = errorMessage.substring(errorMessage.indexOf(":::") + 3);
                            } else {
                                errorMessage = errorMessage.substring(errorMessage.indexOf("->") + 2);
                            }
                            errorMessage = PowershellErrorHandler.getErrorDescriptionSolution(errorMessage);
                            checkAndInsertError(errorMessage, groupName);
                            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: ErrorStream : " + errorMessage);
                        }
                        continue;
                    } else if (!row[0].contains("RemoteSessionFailed")) {
                        // Data rows: each cell is stripped of newlines and trimmed, and
                        // row_value_cnt records that the first cell has been checked.
                        int cellindex = 0;
                        for (String cellvalue : row) {
                            cellindex++;
                            cellvalue = cellvalue.replaceAll("\n", "").trim();
                            // The duplicate and empty checks apply only to the first cell; later
                            // cells are never compared with primary_col_chk.
                            if ((primary_col_chk.contains(cellvalue) || cellvalue.isEmpty()) && row_value_cnt == 0) {
                                break;
                            }
                            if (row_value_cnt == 0) {
                                primary_col_chk.add(cellvalue);
                                row_value_cnt++;
                            }
                            if (!cellvalue.isEmpty()) {
                                // Strip "SP...=" prefixes from the cell value
                                if (cellvalue.contains("SP") && cellvalue.contains("=")) {
                                    // Each pass removes the first 'SP' up to the next '='.
                                    // Example: 'SPServer=Running' becomes 'Running', and the next
                                    // pass finds no 'SP' and stops. When an 'SP' has no '=' after
                                    // it, the text is left unchanged and the loop runs to its
                                    // length bound.
                                    for (int cnt = 0; cnt <= cellvalue.length(); cnt++) {
                                        int start = cellvalue.indexOf("SP");
                                        int end = start == -1 ? -1 : cellvalue.indexOf("=", start);
                                        if (end != -1) {
                                            cellvalue = cellvalue.substring(0, start) + cellvalue.substring(end + 1);
                                            cnt = end;
                                        } else if (start == -1) {
                                            break;
                                        }
                                    }
                                }
                                // In the service tables the first cell is a service name that is
                                // replaced by its display label. Matches are tested in order, so
                                // the specific names must stay ahead of the generic 'Search' and
                                // 'Admin' checks. Example: 'OSearch' reaches the 'Search' branch
                                // and gets the server search label, while 'SPAdmin' falls through
                                // to the 'Admin' label.
                                if ((tablename.contains("Share Point Server Services") || tablename.contains("SharePoint System Services")) && cellindex == 1) {
                                    if (cellvalue.contains("Timer")) {
                                        toappend.append(FormatUtil.getString("Windows SharePoint Services Timer")).append("\t|");
                                    } else if (cellvalue.contains("DCLauncher")) {
                                        toappend.append(FormatUtil.getString("Office Document Conversions Launcher service")).append("\t|");
                                    } else if (cellvalue.contains("Trace")) {
                                        toappend.append(FormatUtil.getString("Windows SharePoint Services Tracing")).append("\t|");
                                    } else if (cellvalue.contains("DCLoadBalancer")) {
                                        toappend.append(FormatUtil.getString("Office Document Conversions Load Balancer Service")).append("\t|");
                                    } else if (cellvalue.contains("FIMService")) {
                                        toappend.append(FormatUtil.getString("Forefront Identify Manager Service")).append("\t|");
                                    } else if (cellvalue.contains("FIMSynchronizationService")) {
                                        toappend.append(FormatUtil.getString("Forefront Identify Manager Synchronization Service")).append("\t|");
                                    } else if (cellvalue.contains("IISADMIN")) {
                                        toappend.append(FormatUtil.getString("IIS Admin Service")).append("\t|");
                                    } else if (cellvalue.contains("SPInsights")) {
                                        toappend.append(FormatUtil.getString("SharePoint Insights")).append("\t|");
                                    } else if (cellvalue.contains("SPSearchHostController")) {
                                        toappend.append(FormatUtil.getString("SharePoint Search Host Controller")).append("\t|");
                                    } else if (cellvalue.contains("W3SVC")) {
                                        toappend.append(FormatUtil.getString("World Wide Web Publishing Service")).append("\t|");
                                    } else if (cellvalue.toLowerCase().contains("hostcontrollerservice")) {
                                        toappend.append(FormatUtil.getString("SharePoint Search Host Controller")).append("\t|");
                                    } else if (cellvalue.contains("Search")) {
                                        if (cellvalue.contains("OSearch")) {
                                            toappend.append(FormatUtil.getString("Windows SharePoint Server Search")).append("\t|");
                                        } else {
                                            toappend.append(FormatUtil.getString("Windows SharePoint Services Search")).append("\t|");
                                        }
                                    } else if (cellvalue.contains("SPWriter")) {
                                        toappend.append("Windows SharePoint Services Writer\t|");
                                    } else if (cellvalue.contains("Admin")) {
                                        toappend.append("Windows SharePoint Services Admin\t|");
                                    } else if (cellvalue.contains("UserCode")) {
                                        toappend.append("Windows SharePoint Services UserCode\t|");
                                    } else {
                                        toappend.append(cellvalue).append("\t|");
                                    }
                                } else if (!(cellindex != row.length || cellindex == 1 || (!tablename.contains("Share Point Server Services") && !tablename.contains("SP Server Services") && !tablename.contains("SharePoint System Services") && !tablename.contains("SharePoint Farm Server Services") && !tablename.contains("SharePoint Web Applications") && !tablename.contains("SharePoint Content Databases")))) {
                                    // Status column followed by its availability value
                                    if (cellvalue.equalsIgnoreCase("Online")) {
                                        // This branch takes the last cell of a row with more than
                                        // one cell in one of the six listed status tables and
                                        // writes the status followed by an availability column:
                                        // Online and Running give 1, Offline and Stopped 0,
                                        // Disabled -1; any other value writes nothing.
                                        toappend.append(cellvalue).append("\t|1\t|");
                                    } else if (cellvalue.equalsIgnoreCase("Running")) {
                                        toappend.append(cellvalue).append("\t|1\t|");
                                    } else if (cellvalue.equalsIgnoreCase("Offline")) {
                                        toappend.append(cellvalue).append("\t|0\t|");
                                    } else if (cellvalue.equalsIgnoreCase("Disabled")) {
                                        toappend.append(cellvalue).append("\t|-1\t|");
                                    } else if (cellvalue.equalsIgnoreCase("Stopped")) {
                                        toappend.append(cellvalue).append("\t|0\t|");
                                    }
                                } else if (cellindex == row.length && cellindex != 1 && (cellvalue.equalsIgnoreCase("Online") || cellvalue.equalsIgnoreCase("Offline") || cellvalue.equalsIgnoreCase("Disabled") || cellvalue.equalsIgnoreCase("Stopped") || cellvalue.equalsIgnoreCase("Running"))) {
                                    // For other tables a last status cell is replaced by its
                                    // availability alone: Online gives 1, Offline and Disabled 0.
                                    if (cellvalue.equalsIgnoreCase("Online")) {
                                        toappend.append("1\t|");
                                    } else if (cellvalue.equalsIgnoreCase("Offline")) {
                                        toappend.append("0\t|");
                                    } else if (cellvalue.equalsIgnoreCase("Disabled")) {
                                        toappend.append("0\t|");
                                    }
                                } else if (!cellvalue.isEmpty()) {
                                    toappend.append(cellvalue).append("\t|");
                                }
                            } else {
                                // An empty cell becomes '-|' so the column position is kept.
                                toappend.append("-|");
                            }
                        }
                        if (toappend.length() > 0) {
                            // The trailing '|' is cut off before the row is written. Example:
                            // 'A\t|B\t|' is written as 'A\t|B\t', and 'A\t|-|' as 'A\t|-'.
                            toReturn.append(toappend, 0, toappend.lastIndexOf("|")).append("\n");
                        }
                        continue;
                    } else {
                        // A RemoteSessionFailed row ends table parsing: the handler's message, or
                        // the localized remote-session text when that message still names
                        // RemoteSessionFailed, is filed under AllTabularMetrics.
                        String errorMessage = PowershellErrorHandler.getErrorDescriptionSolution(row[0]);
                        if (errorMessage.contains("RemoteSessionFailed")) {
                            checkAndInsertError(FormatUtil.getString("am.webclient.exchange.ps.remotesession.failed"), "AllTabularMetrics");
                        } else {
                            checkAndInsertError(errorMessage, "AllTabularMetrics");
                        }
                        AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: Remote Session failed in PowerShell Script :: Error Message : " + row[0]);
                        break;
                    }
                }
                // A table still open after the last row gets its end marker.
                if (tablename.contains("starts-->")) {
                    toReturn.append(tablename.replace("starts-->", "ends-->")).append("\n");
                }
            } else {
                // Scalar scripts: a 'Group:::<name>' row names the group, the next row holds
                // column names, the following rows the values, and '*******' writes one
                // 'column=value' line per column. Example: columns 'A,B' and values '1,2' produce
                // 'A=1' and 'B=2'.
                StringBuilder toappend = new StringBuilder();
                int row_count = 0;
                String groupName = "";
                ArrayList<String> columns = new ArrayList<>();
                ArrayList<String> values = new ArrayList<>();
                for (String[] row : Allrecords) {
                    // A RemoteSessionFailed row stops parsing; groups already written stay in the
                    // output.
                    if (row[0].contains("RemoteSessionFailed")) {
                        checkAndInsertError(FormatUtil.getString("am.webclient.exchange.ps.remotesession.failed"), "AllScalarMetrics");
                        AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: Remote Session failed in PowerShell Script :: Error Message : " + row[0]);
                        break;
                    }
                    if (row[0].contains("<--ErrorStream->")) {
                        String errorMessage = "";
                        for (String line : row) {
                            errorMessage = errorMessage + line;
                        }
                        if (errorMessage.length() > "<--ErrorStream->".length()) {
                            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: ErrorStream : " + errorMessage);
                        }
                        continue;
                    }
                    if (row[0].contains("Group:::")) {
                        groupName = row[0].substring(row[0].indexOf(":::") + 3);
                        continue;
                    }
                    if (row[0].equals("*******")) {
                        // A separator with no column row means the group produced nothing, so a
                        // no-data error is filed under its name.
                        if (columns.isEmpty()) {
                            checkAndInsertError(FormatUtil.getString("am.wmi.no.data.no.class.error.msg"), groupName);
                            groupName = "";
                            continue;
                        }
                        // A null value is written as 'N.D', and values beyond the number of
                        // columns are ignored.
                        for (int i = 0; i < columns.size(); i++) {
                            if (values.get(i) != null && columns.get(i) != null) {
                                toappend.append(columns.get(i)).append("=").append(values.get(i)).append("\n");
                            } else if (columns.get(i) != null && values.get(i) == null) {
                                toappend.append(columns.get(i)).append("=").append("N.D").append("\n");
                            }
                        }
                        toReturn.append(toappend);
                        columns.clear();
                        values.clear();
                        toappend = new StringBuilder();
                        row_count = 0;
                        groupName = "";
                        continue;
                    }
                    if (row.length >= 1) {
                        // First row of a group holds the column names, the next one the values
                        if (row_count == 0) {
                            for (String cellvalue : row) {
                                columns.add(cellvalue.replaceAll("\n", ""));
                            }
                            row_count++;
                            continue;
                        }
                        for (String cellvalue : row) {
                            values.add(cellvalue.replaceAll("\n", ""));
                        }
                        row_count++;
                    }
                }
            }
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException is logged as an invalid environment variable value; like
            // any other exception it leaves the text built so far as the result.
            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: scriptToExecute : " + filename + " :: getPSOutput() :: Exception :: java.lang.IllegalArgumentException: Invalid environment variable value");
            Thread.dumpStack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return toReturn.toString();
    }

    /**
     * WMI-mode services table: lists a fixed set of service names for the configured version and
     * marks each Running (1) or Stopped (0) by whether it appears among the host's running
     * services. Output uses the same table markers and tab-and-pipe layout as the PowerShell
     * tables. On a WMI error it files the error under SharePointServerServices and returns an
     * empty string; an exception returns the text built so far.
     */
    public String getSharePointServerServices(Properties props) {
        StringBuilder serviceTable = new StringBuilder();
        try {
            serviceTable.append("<--table Share Point Server Services starts-->\n");
            serviceTable.append("Service Name\t|Status\t|custom_row_availability\n");
            String  host = props.getProperty("HostName");
            String username = props.getProperty("UserName");
            String password = props.getProperty("Password");
            // Keys are service names on the host and values the display labels. Hashtable key
            // order is not defined, so the row order of the table is not fixed.
            Hashtable<String, String> serviceslist = new Hashtable<String, String>();
            serviceslist.put("SPTimer",FormatUtil.getString("Windows SharePoint Services Timer"));
            serviceslist.put("SPTrace",FormatUtil.getString("Windows SharePoint Services Tracing"));
            serviceslist.put("DCLauncher",FormatUtil.getString("Office Document Conversions Launcher service"));
            serviceslist.put("DCLoadBalancer",FormatUtil.getString("Office Document Conversions Load Balancer Service"));
            serviceslist.put("OSearch",FormatUtil.getString("Windows SharePoint Server Search"));
            serviceslist.put("SPAdmin",FormatUtil.getString("Windows SharePoint Services Admin"));
            serviceslist.put("SPUserCode",FormatUtil.getString("Windows SharePoint Services UserCode"));
            serviceslist.put("SPWriter",FormatUtil.getString("Windows SharePoint Services Writer"));
            // Version-specific services: 2016 adds the search host controller and insights
            // services, while 2013, 2010 and 2007 add the older search, FIM and host controller
            // services. Any other Version value gets only the common entries.
            if (props.getProperty("Version", "null").equals("2016")){
                serviceslist.put("SPSearchHostController",FormatUtil.getString("SharePoint Search Host Controller"));
                serviceslist.put("SPInsights",FormatUtil.getString("SharePoint Insights"));
            }
            if (props.getProperty("Version", "null").equals("2013") || props.getProperty("Version", "null").equals("2010") || props.getProperty("Version", "null").equals("2007"))
            {
            	serviceslist.put("SPSearch",FormatUtil.getString("Windows SharePoint Services Search"));
            	serviceslist.put("FIMService",FormatUtil.getString("Forefront Identity Manager Service"));
            	serviceslist.put("FIMSynchronizationService",FormatUtil.getString("Forefront Identity Manager Synchronization Service"));
            	serviceslist.put("hostcontrollerservice",FormatUtil.getString("SharePoint Search Host Controller"));
            }
            serviceslist.put("IISADMIN",FormatUtil.getString("IIS Admin Service"));
            serviceslist.put("W3SVC",FormatUtil.getString("World Wide Web Publishing Service"));
            
            WMIDataCollector wl = new WMIDataCollector();
            Hashtable services = new Hashtable();
            // One WMI query fetches the names of all running services; its result Vector is looked
            // up afterwards under the same query text as key.
            services.put("Select Name from Win32_Service WHERE State = 'Running'",new Vector());
            Hashtable runningservices = wl.executeCommands(host, username, password, services, new Vector(), "wmiget.vbs");
    	    String error = (String) runningservices.get("ErrorMsg");
    	    // RPC and access-denied errors are replaced by SharePoint-specific text; either kind
    	    // of error drops the whole table.
    	    if (error != null && !error.isEmpty()) {
    	        error = WMIUtil.parseWMIErrorMessages(error);
    	        if (error.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text"))) {
                    error = FormatUtil.getString("am.webclient.sharepoint.dc.rpcerror");
                } else if (error.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
                    error = FormatUtil.getString("am.webclient.sharepoint.dc.accessdenied");
                }
            	checkAndInsertError(error, "SharePointServerServices");
    	    	return "";
            } else {
                error = (String) runningservices.get("ErrorBuff");
                if (error != null && !error.isEmpty()) {
                	checkAndInsertError(error, "SharePointServerServices");
                    return "";
                }
            }
            Vector servicesvector = (Vector) runningservices.get("Select Name from Win32_Service WHERE State = 'Running'");
            Enumeration serviceNames = serviceslist.keys();
            while (serviceNames.hasMoreElements()) {
            	String servicename = (String) serviceNames.nextElement();
            	boolean sericerunning = false;
            	for (int i=0;i<servicesvector.size();i++)
            	{
            		String servicename_fromhost = ((String)servicesvector.get(i)).trim();
            		// A service counts as running when a running name equals the key ignoring
            		// case, starts with the key (case-sensitive), or, for hostcontrollerservice,
            		// equals SPSearchHostController. Example: key 'OSearch' matches a running
            		// 'OSearch15'.
            		if (servicename_fromhost.equalsIgnoreCase(servicename) || servicename_fromhost.startsWith(servicename) || (servicename.equals("hostcontrollerservice") && servicename_fromhost.equalsIgnoreCase("SPSearchHostController"))) {
            			sericerunning = true;
                        break;
                    }
            	}
            	if(sericerunning) {
            		serviceTable.append(serviceslist.get(servicename)).append("\t|Running\t|1");
            		serviceTable.append("\n");
                }
            	else
            	{
            		serviceTable.append(serviceslist.get(servicename)).append("\t|Stopped\t|0");
            		serviceTable.append("\n");
            	}
            }
            serviceTable.append("<--table Share Point Server Services ends-->\n");
        }catch(Exception ex){
            ex.printStackTrace();
        }
        return serviceTable.toString();
    }

    /**
     * Search gatherer counters by version. Old and new property names map to the same label
     * (DelayedDocuments and DocumentsDelayed, IdleThreads and ThreadsIdle), so one attribute table
     * serves every class. 2007 lists two classes, tried in order by getDataFromClasses; 2010, 2013
     * and 2016 get one; any other version gets none and so the no-queries error.
     */
    public HashMap<String, String> getOfficeSearchGathererStas(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("DelayedDocuments", FormatUtil.getString("Delayed Documents"));
        attributes.put("DocumentsDelayed", FormatUtil.getString("Delayed Documents"));
        attributes.put("DocumentsDelayedRetry", FormatUtil.getString("Documents Delayed Retry"));
        attributes.put("Reasontobackoff", FormatUtil.getString("Reason To Back Off"));
        attributes.put("ActiveQueueLength", FormatUtil.getString("Active Queue Length"));
        attributes.put("ServerObjects", FormatUtil.getString("ServerObjects"));
        attributes.put("IdleThreads", FormatUtil.getString("Idle Threads"));
        attributes.put("ThreadsIdle", FormatUtil.getString("Idle Threads"));
        attributes.put("ThreadsAccessingNetwork", FormatUtil.getString("Threads Accessing Network"));
        attributes.put("ThreadsInPlugins", FormatUtil.getString("Threads In Plugins"));
        ArrayList<String> queries = new ArrayList<>();
        if (props.getProperty("Version", "null").equalsIgnoreCase("2007")) {
            String gatherer = "select IdleThreads,DelayedDocuments,DocumentsDelayedRetry,Reasontobackoff,ActiveQueueLength,ServerObjects,ServerObjectsCreated,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchGatherer";
            queries.add(gatherer);
            gatherer = "select IdleThreads,DelayedDocuments,ActiveQueueLength,ServerObjects,ServerObjectsCreated,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchGatherer";
            queries.add(gatherer);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
            String gatherer = "select ThreadsIdle,DocumentsDelayed,ServerObjects,ThreadsAccessingNetwork,ThreadsInPlugins,DocumentsDelayedRetry from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchGathererProjects";
            queries.add(gatherer);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2016")) {
            String gatherer = "select ThreadsIdle,DocumentsDelayed,ServerObjects,ThreadsAccessingNetwork,ThreadsInPlugins from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SearchGathererSharePointServerSearch";
            queries.add(gatherer);
        }
        return getDataFromClasses(queries, props, attributes);
    }
    
    /**
     * Excel calculation counters: 2007 tries two class names in order, 2010 and 2013 use one, and
     * 2013 leaves out the rendered-charts counter. Any other version builds no query and gets the
     * 'No Queries Available' error.
     */
    public HashMap<String, String> getExcelCalculationServicesStas(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("ActiveRequests", FormatUtil.getString("Calc_Active Requests"));
        attributes.put("RequestsReceivedPerSecond", FormatUtil.getString("Requests Received Per Sec"));
        attributes.put("RequestsWithErrorsPerSecond", FormatUtil.getString("Requests With Errors Per Sec"));
        attributes.put("CachedChartsRequestedPersec", FormatUtil.getString("Cached Charts Requested Per Sec"));
        attributes.put("RenderedChartsRequestedPersec", FormatUtil.getString("Rendered Charts Requested Per Sec"));
        attributes.put("ActiveSessions", FormatUtil.getString("Active Sessions"));
        attributes.put("SessionsPerSecond", FormatUtil.getString("Sessions Per Second"));
        ArrayList<String> queries = new ArrayList<>();
        if (props.getProperty("Version", "null").equalsIgnoreCase("2007")) {
            String gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelCalculationServices";
            queries.add(gatherer);
            gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices";
            queries.add(gatherer);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
            String gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,RenderedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices";
            queries.add(gatherer);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2013")) {
            String gatherer = "select ActiveRequests,RequestsReceivedPerSecond,RequestsWithErrorsPerSecond,CachedChartsRequestedPersec,ActiveSessions,SessionsPerSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelCalculationServices";
            queries.add(gatherer);
        }
        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * Excel web front-end counters: the 'Web_' and 'Calc_' prefixes keep the two ActiveRequests
     * labels distinct. 2007 tries two classes, 2010 and 2013 one.
     */
    public HashMap<String, String> getExcelServicesWebFrontEndStas(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("ActiveRequests", FormatUtil.getString("Web_Active Requests"));
        attributes.put("Requestspersecond", FormatUtil.getString("Requests Per Second"));
        ArrayList<String> queries = new ArrayList<>();
        if (props.getProperty("Version", "null").equalsIgnoreCase("2007")) {
            String gatherer = "select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelServicesWebFrontEnd";
            queries.add(gatherer);
            gatherer = "select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelServicesApplicationWebFrontEnd";
            queries.add(gatherer);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010") || props.getProperty("Version", "null").equalsIgnoreCase("2013")) {
            String gatherer = "select ActiveRequests,Requestspersecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_ExcelServicesApplicationWebFrontEnd";
            queries.add(gatherer);
        }
        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * Excel Web Access counters from a single class; callMain calls this only for 2007.
     */
    public HashMap<String, String> getExcelWebAccess(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("ExcelWebAccessRequestTime", FormatUtil.getString("Excel Web Access Request Time"));
        attributes.put("ChartImageRequestsperSecond", FormatUtil.getString("Chart Image Requests per Second"));
        attributes.put("AverageChartImageRequestTime", FormatUtil.getString("Average Chart Image Request Time"));
        ArrayList<String> queries = new ArrayList<>();
        String gatherer = "select ExcelWebAccessRequestTime,ChartImageRequestsperSecond,AverageChartImageRequestTime from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_ExcelWebAccess";
        queries.add(gatherer);
        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * Document conversion counters from a single class; callMain calls this only for 2007.
     */
    public HashMap<String, String> getDocumentConversions(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("IncomingEMailMessagesProcessed", FormatUtil.getString("Incoming EMail Messages Processed"));
        attributes.put("PendingConversions", FormatUtil.getString("Pending Conversions"));
        ArrayList<String> queries = new ArrayList<>();
        String gatherer = "select IncomingEMailMessagesProcessed,PendingConversions from Win32_PerfFormattedData_WindowsSharePointServicesPerformanceMonitoring_DocumentConversions";
        queries.add(gatherer);
        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * Memory counters. Unlike the getters that go through getDataFromClasses, this calls
     * WMIDataCollector.getValuesForList directly, so a failure comes back with the collector's own
     * ErrorMsg, without the RPC or access-denied mapping and DataError handling of
     * getDataFromClasses.
     */
    public HashMap<String, String> getMemoryStats(Properties props){
        WMIDataCollector wl = new WMIDataCollector();
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("AvailableMBytes", FormatUtil.getString("Free Memory in MB"));
        attributes.put("PageFaultsPersec", FormatUtil.getString("Page Faults Per Sec"));
        attributes.put("PercentCommittedBytesInUse", FormatUtil.getString("% Committed Bytes In Use"));
        ArrayList<String> queries = new ArrayList<>();
        String gatherer = "select AvailableMBytes,PageFaultsPersec,PercentCommittedBytesInUse from Win32_PerfFormattedData_PerfOS_Memory";
        queries.add(gatherer);
        return wl.getValuesForList(gatherer, props, attributes);
    }

    /**
     * ASP counters from a single class through getDataFromClasses, for every version.
     */
    public HashMap<String, String> getAspStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("ErrorsPerSec", FormatUtil.getString("Errors/sec"));
        attributes.put("RequestsQueued", FormatUtil.getString("Requests Queued"));
        attributes.put("RequestsRejected", FormatUtil.getString("Requests Rejected"));
        attributes.put("RequestsPerSec", FormatUtil.getString("Requests/sec"));
        attributes.put("SessionsCurrent", FormatUtil.getString("Current Sessions"));
        attributes.put("TransactionsPerSec", FormatUtil.getString("Transactions/sec"));
        attributes.put("TransactionsPending", FormatUtil.getString("Pending Transactions"));
        ArrayList<String> queries = new ArrayList<>();
        String gatherer = "select ErrorsPerSec,RequestsQueued,RequestsRejected,RequestsPerSec,SessionsCurrent,TransactionsPerSec,TransactionsPending from Win32_PerfFormattedData_ASP_ActiveServerPages";
        queries.add(gatherer);
        return getDataFromClasses(queries, props, attributes);

    }

    /**
     * Processor time, fetched directly like getMemoryStats and so without the error mapping of
     * getDataFromClasses.
     */
    public HashMap<String, String> getCPUStats(Properties props){
        WMIDataCollector wl = new WMIDataCollector();
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("PercentProcessorTime", FormatUtil.getString("% Processor Time"));
        String gatherer = "select PercentProcessorTime from Win32_PerfFormattedData_PerfOS_Processor";
        return wl.getValuesForList(gatherer, props, attributes);
    }

    /**
     * Table-style getter: 'tablename' is set in props, which is passed to getTableValuesForList,
     * and attrsInOrder fixes the column order. Because props is shared, each table getter sets
     * tablename just before its own query. Two class names are tried in order.
     */
    public HashMap<String, String> getSearchIndexerStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("Name", FormatUtil.getString("Name"));
        attributes.put("QueriesFailed", FormatUtil.getString("Failed Queries"));
        attributes.put("QueriesSucceeded", FormatUtil.getString("Succeeded Queries"));
        attributes.put("Queries", FormatUtil.getString("Queries"));
        attributes.put("DocumentsFiltered", FormatUtil.getString("Documents Filtered"));
        attributes.put("IndexSize", FormatUtil.getString("Index Size"));
        ArrayList<String> attrsInOrder = new ArrayList<>();
        attrsInOrder.add("Name");
        attrsInOrder.add("Queries");
        attrsInOrder.add("QueriesFailed");
        attrsInOrder.add("QueriesSucceeded");
        attrsInOrder.add("DocumentsFiltered");
        attrsInOrder.add("IndexSize");
        props.setProperty("tablename", "Office Server Search Indexer Catalogs");
        ArrayList<String> queries = new ArrayList<>();
        String wmiquery = "select Name,Queries,QueriesFailed,QueriesSucceeded,DocumentsFiltered,IndexSize from Win32_PerfFormattedData_OSSIndex_OfficeServerSearchIndexerCatalogs";
        queries.add(wmiquery);
        wmiquery = "select Name,Queries,QueriesFailed,QueriesSucceeded,DocumentsFiltered,IndexSize from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchIndexerPlugin";
        queries.add(wmiquery);
        return getDataFromClasses(queries, props, attributes, attrsInOrder);

    }

    /**
     * Archival plugin table; four class names are tried in order and the first that returns data
     * without an error is used.
     */
    public HashMap<String, String> getSearchArchivalPluginStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("Name", FormatUtil.getString("Name"));
        attributes.put("Activedocsinfirstqueue", FormatUtil.getString("Active Docs in First Queue"));
        attributes.put("Totaldocsinfirstqueue", FormatUtil.getString("Total Docs in First Queue"));
        attributes.put("Activedocsinsecondqueue", FormatUtil.getString("Active Docs in Second Queue"));
        attributes.put("Totaldocsinsecondqueue", FormatUtil.getString("Total Docs in Second Queue"));
        attributes.put("TotalDocuments", FormatUtil.getString("Total Documents"));
        attributes.put("Errordocuments", FormatUtil.getString("Error Documents"));
        attributes.put("ActiveQueue", FormatUtil.getString("Active Queue"));
        attributes.put("BulkInsertSessions", FormatUtil.getString("Bulk Insert Sessions"));
        ArrayList<String> attrsInOrder = new ArrayList<>();
        attrsInOrder.add("Name");
        attrsInOrder.add("Activedocsinfirstqueue");
        attrsInOrder.add("Totaldocsinfirstqueue");
        attrsInOrder.add("Activedocsinsecondqueue");
        attrsInOrder.add("Totaldocsinsecondqueue");
        attrsInOrder.add("TotalDocuments");
        attrsInOrder.add("Errordocuments");
        attrsInOrder.add("ActiveQueue");
        attrsInOrder.add("BulkInsertSessions");
        props.setProperty("tablename", "Office Search Archival Plugin");
        ArrayList<String> queries = new ArrayList<>();
        String wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_WSSArpi_SharePointSearchArchivalPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_OSSArpi_OfficeServerSearchArchivalPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Activedocsinfirstqueue,Totaldocsinfirstqueue,Activedocsinsecondqueue,Totaldocsinsecondqueue,TotalDocuments,Errordocuments,Retrieddocuments,ActiveQueue,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchArchivalPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,QueuesAvailable,QueuesCommitting,QueuesFiltering,QueuesWaiting,TotalDocuments,Retrieddocuments,Blockeddocuments,BulkInsertSessions from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchArchivalPlugin";
        queries.add(wmiquery);
        return getDataFromClasses(queries, props, attributes, attrsInOrder);
    }

    /**
     * Schema plugin table; four class names are tried in order, and the last one selects no
     * Errordocuments column.
     */
    public HashMap<String, String> getSearchSchemaPluginStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("Name", FormatUtil.getString("Name"));
        attributes.put("Aliasesloaded", FormatUtil.getString("Aliases Loaded"));
        attributes.put("AliasesMapped", FormatUtil.getString("Aliases Mapped"));
        attributes.put("Duplicatealiases", FormatUtil.getString("Duplicate Aliases"));
        attributes.put("Errordocuments", FormatUtil.getString("Error Documents"));
        attributes.put("Refreshcount", FormatUtil.getString("Refresh Count"));
        attributes.put("TotalDocuments", FormatUtil.getString("Total Documents"));
        attributes.put("Totalpropertiesprocessed", FormatUtil.getString("Total Properties Processed"));
        ArrayList<String> attrsInOrder = new ArrayList<>();
        attrsInOrder.add("Name");
        attrsInOrder.add("Aliasesloaded");
        attrsInOrder.add("AliasesMapped");
        attrsInOrder.add("Duplicatealiases");
        attrsInOrder.add("Errordocuments");
        attrsInOrder.add("Refreshcount");
        attrsInOrder.add("TotalDocuments");
        attrsInOrder.add("Totalpropertiesprocessed");
        props.setProperty("tablename", "Office Search Schema Plugin");
        ArrayList<String> queries = new ArrayList<>();
        String wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_OSSMatrixpi_OfficeServerSearchSchemaPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_WSSMatrixpi_SharePointSearchSchemaPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Errordocuments,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_OSSGatherer_OfficeServerSearchSchemaPlugin";
        queries.add(wmiquery);
        wmiquery = "select Name,Aliasesloaded,AliasesMapped,Duplicatealiases,Refreshcount,TotalDocuments,Totalpropertiesprocessed  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_OSSSearchSchemaPlugin";
        queries.add(wmiquery);
        return getDataFromClasses(queries, props, attributes, attrsInOrder);

    }

    /**
     * Publishing cache table: 2007 tries two classes; 2010, 2013 and 2016 use one.
     */
    public HashMap<String, String> getPublishingCaheStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("Name", FormatUtil.getString("Name"));
        attributes.put("Publishingcachehitratio", FormatUtil.getString("Publishing Cache Hit Ratio"));
        attributes.put("Totalobjectdiscards", FormatUtil.getString("Total Object Discards"));
        attributes.put("PublishingcachehitsPersec", FormatUtil.getString("Publishing Cache Hits / sec"));
        attributes.put("PublishingcachemissesPersec", FormatUtil.getString("Publishing Cache Misses / sec"));
        attributes.put("PublishingcacheflushesPersecond", FormatUtil.getString("Publishing Cache Flushes / sec"));
        ArrayList<String> attrsInOrder = new ArrayList<>();
        attrsInOrder.add("Name");
        attrsInOrder.add("Publishingcachehitratio");
        attrsInOrder.add("Totalobjectdiscards");
        attrsInOrder.add("PublishingcachehitsPersec");
        attrsInOrder.add("PublishingcachemissesPersec");
        attrsInOrder.add("PublishingcacheflushesPersecond");
        props.setProperty("tablename", "Web Content Management-Publishing Cache");
        ArrayList<String> queries = new ArrayList<>();
        if (props.getProperty("Version", "null").equalsIgnoreCase("2007")) {
            String wmiquery = "select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_OfficeServerPerformanceMonitoring_SharePointPublishingCache";
            queries.add(wmiquery);
            wmiquery = "select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SharePointPublishingCache";
            queries.add(wmiquery);
        } else if ((props.getProperty("Version", "null").equalsIgnoreCase("2010") || props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2016"))) {
            String wmiquery = "select Name,Publishingcachehitratio,Totalobjectdiscards,PublishingcachehitsPersec,PublishingcachemissesPersec,PublishingcacheflushesPersecond  from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SharePointPublishingCache";
            queries.add(wmiquery);
        }

        return getDataFromClasses(queries, props, attributes, attrsInOrder);
    }

    /**
     * Access data services counters for 2010, 2013 and 2016; any other version gets the no-queries
     * error.
     */
    public HashMap<String, String> getAccessDataServicesApplicationServerStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("ActiveRequests", FormatUtil.getString("AccessServicesAccessDataServices_ActiveRequests"));
        attributes.put("ActiveSessions", FormatUtil.getString("AccessServicesAccessDataServices_ActiveSessions"));
        attributes.put("AvgRequestProcessingTime", FormatUtil.getString("AccessServicesAccessDataServices_AvgRequestProcessingTime"));
        ArrayList<String> queries = new ArrayList<>();
        if ((props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2010"))) {
            String wmiquery = "select ActiveRequests,ActiveSessions,AvgRequestProcessingTime from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_AccessServicesAccessDataServices";
            queries.add(wmiquery);
        }

        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * 2013 and 2016 read the class with '2010' in its name, while 2010 reads the class without it.
     */
    public HashMap<String, String> getAccessServicesDataAccessLayerStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("AvgDataFetchDuration", FormatUtil.getString("AvgDataFetchDuration"));
        attributes.put("AvgDeleteDuration", FormatUtil.getString("AvgDeleteDuration"));
        attributes.put("AvgInsertDuration", FormatUtil.getString("AvgInsertDuration"));
        attributes.put("AvgUpdateDuration", FormatUtil.getString("AvgUpdateDuration"));
        attributes.put("FailedInsertRequestsPersec", FormatUtil.getString("FailedInsertRequestsPersec"));
        attributes.put("FailedDeleteRequestsPersec", FormatUtil.getString("FailedDeleteRequestsPersec"));
        attributes.put("GetDataRequestsPersec", FormatUtil.getString("GetDataRequestsPersec"));
        attributes.put("DeleteRequestsPersec", FormatUtil.getString("DeleteRequestsPersec"));
        attributes.put("InsertRequestsPersec", FormatUtil.getString("InsertRequestsPersec"));
        attributes.put("UpdateRequestsPersec", FormatUtil.getString("UpdateRequestsPersec"));
        ArrayList<String> queries = new ArrayList<>();
        if ((props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2013"))) {
            String wmiquery = "select AvgDataFetchDuration,AvgDeleteDuration,AvgInsertDuration,AvgUpdateDuration,FailedInsertRequestsPersec,FailedDeleteRequestsPersec,GetDataRequestsPersec,DeleteRequestsPersec,InsertRequestsPersec,UpdateRequestsPersec from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_AccessServices2010DataAccessLayer";
            queries.add(wmiquery);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
            String wmiquery = "select AvgDataFetchDuration,AvgDeleteDuration,AvgInsertDuration,AvgUpdateDuration,FailedInsertRequestsPersec,FailedDeleteRequestsPersec,GetDataRequestsPersec,DeleteRequestsPersec,InsertRequestsPersec,UpdateRequestsPersec from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_AccessServicesDataAccessLayer";
            queries.add(wmiquery);

        }

        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * Visio web access counters for 2010, 2013 and 2016; any other version gets the no-queries
     * error.
     */
    public HashMap<String, String> getVisioWebAccessServicesStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("RequestProcessingTime", FormatUtil.getString("RequestProcessingTime"));
        attributes.put("RequestsReceivedperSecond", FormatUtil.getString("RequestsReceivedperSecond"));
        attributes.put("RequestswithErrorsperSecond", FormatUtil.getString("RequestswithErrorsperSecond"));
        ArrayList<String> queries = new ArrayList<>();
        if ((props.getProperty("Version", "null").equalsIgnoreCase("2016") || props.getProperty("Version", "null").equalsIgnoreCase("2013") || props.getProperty("Version", "null").equalsIgnoreCase("2010"))) {
            String wmiquery = "select RequestProcessingTime,RequestsReceivedperSecond,RequestswithErrorsperSecond from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_VisioServerVisioWebAccess";
            queries.add(wmiquery);
        }

        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * InfoPath counters: the class name ends in 16 for 2016, 15 for 2013 and 14 for 2010.
     */
    public HashMap<String, String> getInfoPathServicesStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("AvgSessionDuration", FormatUtil.getString("AvgSessionDuration"));
        attributes.put("DataConnectionSubmitFailureRate", FormatUtil.getString("DataConnectionSubmitFailureRate"));
        attributes.put("SessionCompletedRate", FormatUtil.getString("SessionCompletedRate"));
        attributes.put("TransactionsCompletedRate", FormatUtil.getString("TransactionsCompletedRate"));
        ArrayList<String> queries = new ArrayList<>();
        if ((props.getProperty("Version", "null").equalsIgnoreCase("2016"))) {
            String wmiquery = "select AvgSessionDuration,DataConnectionSubmitFailureRate,SessionCompletedRate,TransactionsCompletedRate from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_InfoPathFormsServices16";
            queries.add(wmiquery);
        }
        else if ((props.getProperty("Version", "null").equalsIgnoreCase("2013"))) {
            String wmiquery = "select AvgSessionDuration,DataConnectionSubmitFailureRate,SessionCompletedRate,TransactionsCompletedRate from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_InfoPathFormsServices15";
            queries.add(wmiquery);
        } else if (props.getProperty("Version", "null").equalsIgnoreCase("2010")) {
            String wmiquery = "select AvgSessionDuration,DataConnectionSubmitFailureRate,SessionCompletedRate,TransactionsCompletedRate from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_InfoPathFormsServices14";
            queries.add(wmiquery);
        }


        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * Search query processor failure counters, queried only for 2016.
     */
    public HashMap<String, String> getSearchQueryProcessorStats(Properties props){
        Hashtable<String, String> attributes = new Hashtable<String, String>();
        attributes.put("QueryClientFailures", FormatUtil.getString("QueryClientFailures"));
        attributes.put("QueryConsecutiveFailures", FormatUtil.getString("QueryConsecutiveFailures"));
        attributes.put("QueryDirectProbeFailures", FormatUtil.getString("QueryDirectProbeFailures"));
        attributes.put("QueryLoadBalancerErrors", FormatUtil.getString("QueryLoadBalancerErrors"));
        attributes.put("QueryLoadBalancerRetries", FormatUtil.getString("QueryLoadBalancerRetries"));
        attributes.put("QueryNetworkFailures", FormatUtil.getString("QueryNetworkFailures"));
        attributes.put("QueryServerFailures", FormatUtil.getString("QueryServerFailures"));

        ArrayList<String> queries = new ArrayList<>();
        if ((props.getProperty("Version", "null").equalsIgnoreCase("2016"))) {
            String wmiquery = "select QueryClientFailures,QueryConsecutiveFailures,QueryDirectProbeFailures,QueryLoadBalancerErrors,QueryLoadBalancerRetries,QueryNetworkFailures,QueryServerFailures from Win32_PerfFormattedData_MicrosoftWindowsSharePointSharePointServer_SearchQueryProcessorSharePointServerSearch";
            queries.add(wmiquery);
        }
        return getDataFromClasses(queries, props, attributes);
    }

    /**
     * Overload for single-value counters: with no column order, getValuesForList is used.
     */
    private HashMap<String, String> getDataFromClasses(ArrayList<String> queries, Properties props, Hashtable<String, String> attributes) {
        return getDataFromClasses(queries, props, attributes, null);
    }

    /**
     * Runs the queries in order until one succeeds and returns its map. A result counts as failed
     * when it holds ErrorMsg, ErrorBuff or DataError; each failure is turned into ErrorMsg (RPC
     * and access-denied text replaced, ErrorBuff copied, DataError changed to the no-data message)
     * and the next query is tried. If all fail, the last query's map is returned. Example: for
     * 2007 gatherer stats a DataError from the first class leads to the second, and if that also
     * fails its error is what the caller sees.
     */
    private HashMap<String, String> getDataFromClasses(ArrayList<String> queries, Properties props, Hashtable<String, String> attributes, ArrayList<String> attrsInOrder) {
        HashMap<String, String> toReturn = new HashMap<>();
        try {
            WMIDataCollector wl = new WMIDataCollector();
            // An empty list, as built by a getter for a version it does not cover, returns 'No
            // Queries Available'.
            if (queries.size() > 0) {
                // Queries are tried in order; the first one without an error wins
                for (int i = 0; i < queries.size(); i++) {
                    if (attrsInOrder != null) {
                        toReturn = wl.getTableValuesForList(queries.get(i), props, attributes, attrsInOrder);
                        AMLog.info("SharePointServerDataCollector :: ResourceId :: " + resourceID + "### Query Executed : " + queries.get(i) + " \n output of above query: " + toReturn.size() + " :" + toReturn);
                    } else {
                        toReturn = wl.getValuesForList(queries.get(i), props, attributes);
                        AMLog.info("SharePointServerDataCollector :: ResourceId :: " + resourceID + "$$$ Query Executed : " + queries.get(i) + " \n output of above query: " + toReturn.size() + " :" + toReturn);
                    }
                    if (toReturn.get("ErrorMsg") == null && toReturn.get("ErrorBuff") == null && toReturn.get("DataError") == null) {
                        AMLog.info("SharePointServerDataCollector :: ResourceId :: " + resourceID + "^^^Query Executed : " + queries.get(i) + " \n output of above query: " + toReturn.size() + " :" + toReturn);
                        return toReturn;
                    } else if (toReturn.get("ErrorMsg") != null) {
                        String errorMsg = WMIUtil.parseWMIErrorMessages(toReturn.get("ErrorMsg"));
                        if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.rpccheck.text"))) {
                            toReturn.put("ErrorMsg", FormatUtil.getString("am.webclient.sharepoint.dc.rpcerror"));
                        } else if (errorMsg.contains(FormatUtil.getString("am.webclient.discovery.host.authentication.text"))) {
                            toReturn.put("ErrorMsg", FormatUtil.getString("am.webclient.sharepoint.dc.accessdenied"));
                        } else{
                        	toReturn.put("ErrorMsg", errorMsg);
                        }
                    } else if (toReturn.get("ErrorBuff") != null) {
                        String errorBuff = toReturn.get("ErrorBuff");
                        toReturn.put("ErrorMsg", errorBuff);
                    } else if (toReturn.get("DataError") != null) {
                        toReturn.put("ErrorMsg", FormatUtil.getString("am.wmi.no.data.no.class.error.msg"));
                    }
                }
            }else {
            	toReturn.put("ErrorMsg", "No Queries Available");
            	return toReturn;
            }
        } catch (Exception exc) {
        	// An exception mid-loop sets the generic data-collection text as ErrorMsg on whatever
        	// map was current.
        	toReturn.put("ErrorMsg", FormatUtil.getString("am.webclient.common.dc.exception"));
            AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: Exception occurred during WMI data collection of Queries : " + queries + " :: Error Message : " + exc.getMessage());
        }
        return toReturn;
    }

    /**
     * Discovery is a ping-based check; when the result's availability is '1', default arguments
     * for a new monitor are added: WMI mode, single server type, editable, version not yet
     * updated, a 300-second timeout and Version 'SE'. The 'versionUpdated' of 'false' makes the
     * first callMain run checkVersion and store the detected version.
     */
    @Override
    public Properties discover(Properties config) {
        HashMap discoveryResult = new PingDataCollector().discover(config);
        Properties toreturn = AgentUtil.getInstance().getDiscoveryResultAsProps(discoveryResult);
        if (toreturn.getProperty("availability").equals("1")) {
        	toreturn.setProperty("Powershell", "False");
        	toreturn.setProperty("SPType", "SPServer");
        	toreturn.setProperty("allowEdit", "true");
        	toreturn.setProperty("versionUpdated", "false");
        	toreturn.setProperty("Timeout","300");
        	toreturn.setProperty("Version","SE");
        }
        return toreturn;
    }

	/**
	 * Records one error for one group. Every 'Error : ' is removed first, so the same error with
	 * and without it is merged. The metric key is mapped to a display group through
	 * SPConstants.groupNameE2nMappping (the key itself when unmapped) and localized. Example:
	 * 'Access denied' filed for cpuStats and then for aspStats stores both group names joined by
	 * ', '.
	 */
	public void checkAndInsertError(String error, String metric) {
		
		if(error.contains("Error : "))
		{
			error = error.replace("Error : ", "");
		}
		
		String groupName = FormatUtil.getString(SPConstants.groupNameE2nMappping.getOrDefault(metric,metric));
		
		if(errorMap.containsKey(error))
		{
			String value = errorMap.get(error);
			// The test is a substring check on the joined names, so a group whose name is part of
			// an already listed name is not added again.
			if(!value.contains(groupName))
			{
				value+= ", " + groupName;
				errorMap.put(error, value);
			}
		}
		else
			errorMap.put(error, groupName);
	}
	
	 /**
	  * Turns errorMap into one message of '<br>'-terminated lines, each built from the common
	  * error prefix with the group list and the error, followed by a troubleshooting hint chosen
	  * by error type and collection mode. Returns an empty string when nothing is reported, which
	  * callMain turns into monitorError 5. Lines follow HashMap key order, so their order is not
	  * fixed.
	  */
	 public String formatErrorMessage(Properties props,boolean isPowerShellEnabled){
	        StringBuilder errMsg =  new StringBuilder();
	        if(isPowerShellEnabled && !errorMap.isEmpty()){
	        	for(String error:errorMap.keySet())
	        	{
	        		// PowerShell mode: no-data errors (missing class or empty table) are reported
	        		// only when the server setting am.sharepoint.server.alert.no.data is true and
	        		// otherwise just logged; timeouts get the timeout hint, CredSSP prerequisite
	        		// errors no extra hint, and all other errors the PowerShell no-data hint.
	        		if(error.contains(FormatUtil.getString("am.wmi.no.data.no.class.error.msg")) || error.contains(FormatUtil.getString("am.sharepoint.no.data.for.table")))
	        		{
	        			if(Boolean.parseBoolean(DBUtil.getServerConfigValue("am.sharepoint.server.alert.no.data")))
		        		{
	        				if(error.contains(FormatUtil.getString("am.wmi.no.data.no.class.error.msg")))
	        					errMsg.append(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { errorMap.get(error), error })).append(" ").append(FormatUtil.getString("am.webclient.sharepoint.ps.no.data.troubleshooting")).append("<br>");
	        				else
	        					errMsg.append(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { errorMap.get(error), error })).append(" ").append(FormatUtil.getString("am.webclient.sharepoint.ps.master.no.data.troubleshooting")).append("<br>");
		        		}
		        		else
		        			AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: No data collected for these groups==> " + errorMap.get(error));
	        		}
	        		else if(error.contains(FormatUtil.getString("am.webclient.ps.timeoutexceeded"))){
	        			errMsg.append(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { errorMap.get(error), error })).append(" ").append(FormatUtil.getString("am.webclient.sharepoint.timeout.troubleshooting")).append("<br>");
	        		}
	        		else if(error.contains(FormatUtil.getString("am.webclient.credssp.enabled.without.prerequisites")))
	        			errMsg.append(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { errorMap.get(error), error })).append("<br>");
		        	else
	        			errMsg.append(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { errorMap.get(error), error })).append(" ").append(FormatUtil.getString("am.webclient.sharepoint.ps.no.data.troubleshooting")).append("<br>");
	        	}

	        }else if(!isPowerShellEnabled && !errorMap.isEmpty()){
	        	for(String error:errorMap.keySet())
	        	{
	        		// WMI mode: the missing-class error is only logged unless the same server
	        		// setting is true; every reported error gets the WMI troubleshooting hint.
	        		if(error.contains(FormatUtil.getString("am.wmi.no.data.no.class.error.msg")) && !Boolean.parseBoolean(DBUtil.getServerConfigValue("am.sharepoint.server.alert.no.data")))
	        		{
	        			AMLog.debug("SharePointServerDataCollector :: ResourceId :: " + resourceID + " :: No data collected for these groups==> " + errorMap.get(error));
	        		}
	        		else if(error.contains(FormatUtil.getString("am.wmi.no.data.no.class.error.msg")))
		        		errMsg.append(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { errorMap.get(error), error })).append(" ").append(FormatUtil.getString("am.webclient.sharepoint.wmi.no.data.troubleshooting")).append("<br>");
		        	else
	        			errMsg.append(FormatUtil.getString("am.ms365.data.collection.common.error.prefix", new String[] { errorMap.get(error), error })).append(" ").append(FormatUtil.getString("am.webclient.sharepoint.wmi.no.data.troubleshooting")).append("<br>");
	        	}
	        	
	        }
	        return errMsg.toString();
	    }
	
}
