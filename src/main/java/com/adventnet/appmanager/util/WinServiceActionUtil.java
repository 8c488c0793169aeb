/*
 * Runs start, stop or restart actions on Windows services across WMI-monitored hosts, then mails
 * an HTML report of the outcome. triggerWinServiceAction reads the action's profile row and
 * collects the chosen services and the target hosts. It passes both maps to
 * WMIUtil.executeWinServiceAction, renders the per-host, per-service results through buildHtml and
 * sends the mail. Target hosts come from one of two places: the resource that raised an alarm,
 * resolved upward to its host by getHostDetails and getParentResourceDetails, or the action's
 * configured scope (every Windows WMI monitor, the associated monitors, or the Windows monitors
 * under associated groups). Resource maps key on a resource id and hold name, display name, user
 * name and decoded password; service maps key on a 1-based sequence and hold name and display
 * name.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.db.DBQueryUtil;
import com.adventnet.appmanager.dbcache.ConfMonitorConfiguration;
import com.adventnet.appmanager.fault.FaultUtil;
import com.adventnet.appmanager.jmx.JDK15Util;
import com.adventnet.appmanager.logging.AMLog;

import java.net.InetAddress;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Holds only static helpers with no shared state; each query method opens and closes its own
 * result set, and most of them print and swallow exceptions, so callers usually get null, empty or
 * default values instead.
 */
public class WinServiceActionUtil {

    /**
     * Returns 1 only when JDK15Util.sendThreadDumpMail reports the string "true" under "success";
     * any other value, a missing key or an exception gives 0.
     */
    public static int sendTestMail(int actionId) {
        boolean success = false;
        try {
            HashMap result = JDK15Util.sendThreadDumpMail(actionId);
            String mailsent = (String) result.get("success");
            if (mailsent != null && mailsent.equals("true")) {
                success = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        if (success) {
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns a status code: 1 by default, 2 when no target resource was found, 3 when the WMI
     * call returned nothing, and 0 when the mail status reports "false", which overrides 2 and 3.
     * If an exception escapes the outer try, the method returns whatever code was set before it
     * was thrown.
     */
    public static int triggerWinServiceAction(int actionId, Hashtable additionalInfo, Hashtable replaceDollarResult, HttpServletRequest request) {

        int result = 1;
        try {
            String actionName = "";
            // These defaults stay in force when the profile query finds no row: scope "1" (all
            // Windows monitors) and action "301", which maps to Start below.
            String applyto = "1";
            String action = "301";
            String performAction = "Start";
            String htmlMessage = "";
            StringBuffer queryBuff = new StringBuffer();
            Map<String, String[]> selectedServices = null;
            Map<String, String[]> selectedResources = null;
            Map<String, Map<String, String>> actionResults = null;
            // A non-empty additionalInfo marks a call from the action executor with alarm context;
            // a null or empty table marks a test run, which changes how targets are chosen and how
            // the mail is sent.
            boolean frmActionExec = additionalInfo != null && additionalInfo.size() > 0;
            WMIUtil datacol = new WMIUtil();
            // Joins the action profile with its JRE action row on the same ID; only the first
            // matching row is read, giving the display name, the action code and the target scope.
            queryBuff.append("select PROF.NAME,PROF.TYPE as ACTION,JRE.TYPE from AM_ACTIONPROFILE PROF,AM_JREACTIONS JRE where PROF.ID=");
            queryBuff.append("JRE.ID");
            queryBuff.append(" and ");
            queryBuff.append("PROF.ID=");
            queryBuff.append(actionId);
            ResultSet rs = null;
            try {
                rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
                if (rs.next()) {
                    actionName = rs.getString("NAME");
                    action = rs.getString("ACTION");
                    applyto = rs.getString("TYPE");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }

            // Maps the action code to the verb passed to WMI: "302" gives Stop, "303" gives
            // Restart, and any other code, including the default "301", keeps Start.
            if (action.equals("302")) {
                performAction = "Stop";
            } else if (action.equals("303")) {
                performAction = "Restart";
            }

            AMLog.debug("Windows Service Action: Action Id: " + actionId + "    performAction: " + performAction + "    ApplyTo: " + applyto + "    From ActionExecuter: " + frmActionExec);

            selectedServices = getSelectedWinServices(actionId);
            AMLog.debug("Windows Service Action: Action Id: " + actionId + "   selected windows services for an action: " + selectedServices);
            // In an alarm run with scope "1", the target is narrowed to the single host behind the
            // alarmed resource instead of every Windows monitor. All other combinations use the
            // configured scope.
            if (frmActionExec && applyto.equals("1")) {
                HashMap details = (HashMap) (additionalInfo.get("replacevalues"));
                if (details != null && details.size() > 0) {
                    String resourceId = (String) details.get("resId");
                    String resourceType = (String) details.get("MONITORTYPE");
                    try {
                        // MONITORTYPE can carry a prefix joined by " --> "; only the part after it
                        // is kept, so "A --> B" becomes "B". A value with nothing after the
                        // separator throws, which is caught so the raw value is used.
                        if (resourceType != null && resourceType.contains(" --> ")) {
                            resourceType = resourceType.split(" --> ")[1];
                        }
                    } catch (Exception ee) {
                        ee.printStackTrace();
                    }
                    // The returned map holds at most one host, keyed by its resource id or by
                    // "LOCALHOST".
                    selectedResources = getHostDetails(resourceId, resourceType);
                }
            } else {
                selectedResources = getSelectedResources(actionId, applyto, request);
            }
            AMLog.debug("Windows Service Action: Action Id: " + actionId + "   selected windows monitors for an action: " + selectedResources);

            // Code 2 skips the WMI call but still falls through, so buildHtml renders the
            // no-resource message and the mail is still sent.
            if (selectedResources == null || selectedResources.isEmpty()) {
                result = 2;
            }

            if (result != 2) {
                AMLog.debug("Windows Service Action: Action Id: " + actionId + "   calling execWindowsServiceAction() method in WMIUtil " + selectedResources);

                // The result is read by buildHtml as resource id to (service sequence key to
                // result code), so its keys must match those in selectedResources and
                // selectedServices.
                actionResults = datacol.executeWinServiceAction(actionId, performAction, selectedResources, selectedServices);
                if (actionResults == null || actionResults.size() == 0) {
                    AMLog.debug("Windows Service Action: Action Id: " + actionId + "   response from execWindowsServiceAction() is " + actionResults);
                    result = 3;
                }
            }

            // The report is built for every outcome, including codes 2 and 3, so the mail always
            // carries a results table or an explanatory row.
            htmlMessage = buildHtml(actionName, action, frmActionExec, actionResults, selectedResources, selectedServices);

            HashMap<String, String> status = null;
            // For alarm runs, dollar tags in the caller's message and subject are filled from
            // replaceDollarResult. The results table is then placed at ~WINSERVICE_ACTION_RESULTS~
            // and ~MAIN_HEADING~ is blanked. additionalInfo is updated in place, so the caller
            // sees the final message, subject and initiator.
            if (frmActionExec) {
                String message = (String) additionalInfo.get("htmlMess");
                String subject = (String) additionalInfo.get("subject");
                if (replaceDollarResult != null && replaceDollarResult.get("replacevalues") != null) {
                    message = FaultUtil.replaceAllDollarTags(message, (HashMap) replaceDollarResult.get("replacevalues"));
                    subject = FaultUtil.replaceAllDollarTags(subject, (HashMap) replaceDollarResult.get("replacevalues"));
                }
                htmlMessage = FormatUtil.findReplace(message, "~WINSERVICE_ACTION_RESULTS~", htmlMessage);
                htmlMessage = FormatUtil.findReplace(htmlMessage, "~MAIN_HEADING~", "");
                additionalInfo.put("htmlMess", htmlMessage);
                additionalInfo.put("subject", subject);
                additionalInfo.put("initiatedBy", "Windows Service Action");
                additionalInfo.put("actionName", actionName + " [ " + actionId + " ]");
                status = MailToSendUtil.sendEMail(additionalInfo);

            } else {
                // Test runs mail the standalone report built from the template, with a subject
                // prefixed to mark it as a test.
                status = MailToSendUtil.sendEMail(actionId, htmlMessage, "Windows Service Test Action: " + actionName);
                AMLog.debug("Windows Service Action: Action Id: " + actionId + "   Action Results: " + status);
            }
            // Only an explicit "false" changes the code; a null status or any other value keeps
            // the earlier result.
            if (status != null) {
                String success = status.get("success");
                if (success != null && success.equals("false")) {
                    result = 0;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Fills the mail template with localized labels and one table row per resource and service
     * pair. The first row of each resource shows the resource display name, with its internal name
     * as tooltip; later rows of the same resource show a blank cell. The last row of every
     * resource except the final one gets a white bottom border. Example: resources R1 with
     * services S1 and S2, and R2 with S3, give rows R1/S1 plain, blank/S2 bordered, R2/S3 plain.
     * Any exception returns whatever text was built so far, possibly empty.
     */
    private static String buildHtml(String actionName, String action, boolean fromActionExec, Map<String, Map<String, String>> actionResults, Map<String, String[]> selectedResources, Map<String, String[]> selectedServices) {
        String htmlMessage = "";
        try {
            String customizedAction = "";
            // Any code other than the three known ones leaves the action type label empty.
            if (action.equals("301")) {
                customizedAction = FormatUtil.getString("am.windowsservices.action.start");
            } else if (action.equals("302")) {
                customizedAction = FormatUtil.getString("am.windowsservices.action.stop");
            } else if (action.equals("303")) {
                customizedAction = FormatUtil.getString("am.windowsservices.action.restart");
            }
            // The path is relative to the process working directory, so the template resolves only
            // when the server runs from its installation root.
            String filePath = "./conf/ManualVMActionTestingMail.html";
            htmlMessage = FormatUtil.getContentsAsString(filePath);
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~TOP_HEADING~", FormatUtil.getString("am.webclient.common.action.email.details"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.webclient.common.action.name"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_TYPE_LABEL~", FormatUtil.getString("am.windowsservices.action.type"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_NAME_VALUE~", actionName);
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_TYPE_VALUE~", customizedAction);
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_NAME_LABEL~", FormatUtil.getString("am.webclient.common.hostname.text"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_ACTION_LABEL~", FormatUtil.getString("am.webclient.hostResource.servers.servicename"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_RESULT_LABEL~", FormatUtil.getString("am.webclient.common.action.email.result"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~VM_ACTION_MESSAGE_LABEL~", "&nbsp;");
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~product name~", OEMUtil.getOEMString("product.name"));

            String htmlActionResult = "";
            String fontStyle = "<font face='verdana, helvetica, arial' size='2'>";
            String closeFontStyle = "</font>";
            String resourceName, resourceDispName;
            if (selectedResources != null && !selectedResources.isEmpty()) {
                if (actionResults != null && !actionResults.isEmpty()) {

                    int res = 0;
                    boolean firstTD;
                    String message = "";
                    String resultCode = "";
                    String servId, resId;
                    String[] arr_res, arr_serv;
                    Map<String, String> serviceStatus;
                    int serv;
                    // Return-code descriptions are loaded once per report and shared by all rows.
                    Map<String, String> descAllStatusCode = getDescriptionForAllCode();
                    Iterator<String> itr_message = actionResults.keySet().iterator();
                    while (itr_message.hasNext()) {
                        // The counter advances before the empty-result check, so skipped resources
                        // still count toward the "not last resource" test used for borders.
                        res++;
                        resId = itr_message.next();
                        serviceStatus = actionResults.get(resId);
                        // A resource that reported no service results gets no rows at all.
                        if (serviceStatus == null || serviceStatus.size() == 0) {
                            continue;
                        }
                        // Every key of actionResults is expected in selectedResources; element 0
                        // is the resource name and element 1 its display name.
                        arr_res = selectedResources.get(resId);
                        resourceName = arr_res[0];
                        resourceDispName = arr_res[1];
                        serv = 0;
                        firstTD = true;
                        Iterator<String> itr_service = serviceStatus.keySet().iterator();
                        while (itr_service.hasNext()) {
                            serv++;
                            servId = itr_service.next();
                            message="";
                            resultCode = serviceStatus.get(servId);
                            
                            // A result prefixed "#ERROR#" carries its own text after the
                            // seven-character prefix, so "#ERROR#Access denied" shows "Access
                            // denied". Any other value is a code looked up in AM_WMI_RETURNCODE
                            // descriptions. Either way the text then goes through
                            // FormatUtil.getString, like the label keys.
                            if (resultCode.startsWith("#ERROR#")){
                                message = resultCode.substring(7);
                            } else {
                                message = descAllStatusCode.get(resultCode);
                            }
                            
                            // Service keys in the results must be the sequence numbers produced by
                            // getSelectedWinServices.
                            arr_serv = selectedServices.get(servId);
                            String sname = arr_serv[0];
                            String sdispname = arr_serv[1];
                            AMLog.debug("Windows Service Action: Action Name: " + actionName + "    resource: " + resourceDispName + "   service: " + sdispname + "   result: " + message);
                            htmlActionResult = htmlActionResult + "<tr>";
                            if (firstTD) {
                                firstTD = false;
                                // This border condition means the row is the resource's last
                                // service and more resources follow, so a separating line is drawn
                                // under this resource's group.
                                if (serv == serviceStatus.size() && res < actionResults.size()) {
                                    htmlActionResult = htmlActionResult + "<td width=\"25%\"" + " " + " style=\"border-bottom:1px solid #fff;\" title=\"" + resourceName + "\">" + fontStyle + resourceDispName + closeFontStyle + "</td>";
                                } else {
                                    htmlActionResult = htmlActionResult + "<td width=\"25%\"" + " title=\"" + resourceName + "\">" + fontStyle + resourceDispName + closeFontStyle + "</td>";
                                }
                            } else {
                                if (serv == serviceStatus.size() && res < actionResults.size()) {
                                    htmlActionResult = htmlActionResult + "<td width=\"25%\" style=\"border-bottom:1px solid #fff;\">&nbsp;</td>";
                                } else {
                                    htmlActionResult = htmlActionResult + "<td width=\"25%\">&nbsp;</td>";
                                }
                            }
                            
                            if (serv == serviceStatus.size() && res < actionResults.size()) {
                                htmlActionResult = htmlActionResult + "<td width=\"25%\" title=\""+sname+"\"" + " style=\"border-bottom:1px solid #fff;\">" + fontStyle + sdispname + closeFontStyle + "</td>";
                                htmlActionResult = htmlActionResult + "<td width=\"20%\" style=\"border-bottom:1px solid #fff;\" colspan=\"2\">" + fontStyle + FormatUtil.getString(message) + closeFontStyle + "</td>";
                                htmlActionResult = htmlActionResult + "</tr>";
                            } else {
                                htmlActionResult = htmlActionResult + "<td width=\"25%\" title=\""+sname +"\">" + fontStyle + sdispname + closeFontStyle + "</td>";
                                htmlActionResult = htmlActionResult + "<td width=\"20%\" colspan=\"2\">" + fontStyle + FormatUtil.getString(message) + closeFontStyle + "</td>";
                                htmlActionResult = htmlActionResult + "</tr>";
                            }
                        }
                    }
                } else {
                    // Resources were found but WMI returned no results, which matches status code
                    // 3 in the caller.
                    htmlActionResult = htmlActionResult + " <tr><td colspan='3'>" + fontStyle;
                    htmlActionResult = htmlActionResult + FormatUtil.getString("am.windowsservices.action.email.noresponse.text");
                    htmlActionResult = htmlActionResult + closeFontStyle + "</td></tr>";
                }
            } else {
                // No target resource was found, which matches status code 2 in the caller.
                htmlActionResult = htmlActionResult + "<tr><td colspan='3'>" + fontStyle;
                htmlActionResult = htmlActionResult + FormatUtil.getString("am.windowsservices.action.email.noresource.text");
                htmlActionResult = htmlActionResult + closeFontStyle + "</td></tr>";
            }
            htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTIONS_RESULTS~", htmlActionResult);
            // Alarm mails use the caller's own template, so the report-by footer is blanked. Test
            // mails get a footer linking back to this server, using https with ssl.port when SSL
            // is enabled and http with webserver.port otherwise.
            if (fromActionExec) {
                htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_REPORT_BY~", "");
            } else {
                StringBuffer reportBy = new StringBuffer();
                String host = Constants.getAppHostName();
                String port = System.getProperty("webserver.port");
                String sslPort = System.getProperty("ssl.port");

                reportBy.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"2\" width=\"100%\">");
                reportBy.append("<tr><td><p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");
                reportBy.append(FormatUtil.getString("am.webclient.managermail.reportby.text"));
                reportBy.append(" : ");
                reportBy.append("<a href=\"");
                if (EnterpriseUtil.isSslEnabled) {
                    reportBy.append("https://");
                    reportBy.append(host);
                    reportBy.append(":");
                    reportBy.append(sslPort);
                    reportBy.append("\">");
                } else {
                    reportBy.append("http://");
                    reportBy.append(host);
                    reportBy.append(":");
                    reportBy.append(port);
                    reportBy.append("\">");
                }
                reportBy.append(OEMUtil.getOEMString("product.name"));
                reportBy.append("</a></b></font></td></tr></table>");
                htmlMessage = FormatUtil.findReplace(htmlMessage, "~ACTION_REPORT_BY~", reportBy.toString());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return htmlMessage;
    }

    /**
     * Loads the services chosen for an action in table row order. Keys are "1", "2", "3" and so
     * on, and a LinkedHashMap keeps that order. Returns null, not an empty map, when there are no
     * rows or the query fails.
     */
    public static Map<String, String[]> getSelectedWinServices(int actionId) {

        ResultSet rs = null;
        Map<String, String[]> selectedServices = null;
        StringBuffer queryBuff = new StringBuffer();
        queryBuff.append("select SERVICE_NAME,SERVICE_DISPNAME from AM_WINSERVICEACTION_SERVICE_SELECTED ");
        queryBuff.append(" where ID=");
        queryBuff.append(actionId);
        try {
            int count = 1;
            rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
            while (rs.next()) {
                if (selectedServices == null) {
                    selectedServices = new LinkedHashMap<String, String[]>();
                }
                String sname = rs.getString(1);
                String sdisp = rs.getString(2);
                String[] service = {sname, sdisp};
                selectedServices.put(String.valueOf(count), service);
                count++;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return selectedServices;
    }

    /**
     * Integer.parseInt runs outside any catch, so a non-numeric id throws NumberFormatException to
     * the caller.
     */
    public static Map<String, String[]> getSelectedWinServices(String actionId) {

        int id = Integer.parseInt(actionId);
        Map<String, String[]> hmap = getSelectedWinServices(id);
        return hmap;
    }

    /**
     * Integer.parseInt runs outside any catch, so a non-numeric id throws NumberFormatException to
     * the caller.
     */
    public static Map<String, String[]> getSelectedResources(String actionId, String type, HttpServletRequest request) {

        int id = Integer.parseInt(actionId);
        Map<String, String[]> resources = getSelectedResources(id, type, request);
        return resources;
    }

    /**
     * Scope "1" selects every Windows WMI monitor, "2" the monitors associated with the action,
     * and any other value the Windows monitors inside the action's associated groups. A null type
     * throws NullPointerException.
     */
    public static Map<String, String[]> getSelectedResources(int actionId, String type, HttpServletRequest request) {
        Map<String, String[]> resources = null;
        if (type.equals("1")) {
            resources = getAllWindowsMonitors(request);
        } else if (type.equals("2")) {
            resources = getAssociatedMonitors(actionId, request);
        } else {
            resources = getAssociatedGroupMonitors(actionId);
        }
        return resources;
    }

    /**
     * Lists every Windows-subgroup monitor polled in WMI mode, except types Windows95 and
     * WindowsNT_Server, joined to HostDetails by resource name for credentials and ordered by
     * display name. The password is decoded inside the SQL through DBQueryUtil.decode with
     * Constants.ENCODEKEY. Returns null when nothing matches or the query fails.
     */
    public static Map<String, String[]> getAllWindowsMonitors(HttpServletRequest request) {

        ResultSet rs = null;
        Map<String, String[]> resources = null;
        String privilegeCondition = "";
        // With no request, no user restriction applies. When Constants.isPrivilegedUser is true,
        // the query is limited to the user's resource ids through EnterpriseUtil.getCondition.
        if (request != null && (Constants.isPrivilegedUser(request))) {
            Vector resids = Constants.getResourceIdentity(request.getRemoteUser());
            String resIdsStr = resids.toString();
            AMSecurityUtil.parseLongArray(resIdsStr.substring(1, resIdsStr.length() - 1));
            privilegeCondition = " and " + EnterpriseUtil.getCondition("amo.RESOURCEID", resids);
        }
        try {
            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,host.USERNAME,");
            queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
            queryBuff.append("AS PASSWORD FROM AM_ManagedObject amo, AM_ManagedResourceType amrt,");
            queryBuff.append("AM_HOSTINFO ami,HostDetails host where ami.RESOURCEID=amo.RESOURCEID and amo.TYPE=amrt.RESOURCETYPE ");
            queryBuff.append("and amrt.SUBGROUP='Windows'  and amrt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') ");
            queryBuff.append("and ami.MODE='WMI' and amo.RESOURCENAME=host.RESOURCENAME ");
            queryBuff.append(privilegeCondition);
            queryBuff.append(" order by amo.DISPLAYNAME");
            rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
            while (rs.next()) {
                if (resources == null) {
                    resources = new LinkedHashMap<String, String[]>();
                }
                // The array order (name, display name, user name, password) is the layout every
                // consumer of these resource maps reads; a repeated resource id keeps only the
                // last row.
                String[] server = {rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)};
                resources.put(rs.getString(1), server);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return resources;
    }

    /**
     * Returns the monitors linked to this action in AM_ACTION_ASSOCIATED_RESOURCES that also have
     * a HostDetails row, ordered by display name. Unlike getAllWindowsMonitors, this query adds no
     * Windows-subgroup or WMI-mode filter. It returns null when nothing matches.
     */
    public static Map<String, String[]> getAssociatedMonitors(int actionId, HttpServletRequest request) {

        ResultSet rs = null;
        Map<String, String[]> resources = null;
        String privilegeCondition = "";
        // Applies the same per-user resource restriction as getAllWindowsMonitors when a request
        // from such a user is given.
        if (request != null && (Constants.isPrivilegedUser(request))) {
            Vector resids = Constants.getResourceIdentity(request.getRemoteUser());
            String resIdsStr = resids.toString();
            AMSecurityUtil.parseLongArray(resIdsStr.substring(1, resIdsStr.length() - 1));
            privilegeCondition = " and " + EnterpriseUtil.getCondition("amo.RESOURCEID", resids);
        }
        try {
            StringBuffer queryBuff = new StringBuffer();
            queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");
            queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
            queryBuff.append("AS PASSWORD FROM AM_ManagedObject amo,AM_ACTION_ASSOCIATED_RESOURCES awr,HostDetails host ");
            queryBuff.append("where amo.RESOURCEID=awr.RESOURCEID and awr.ID=");
            queryBuff.append(actionId);
            queryBuff.append(" and amo.RESOURCENAME=host.RESOURCENAME");
            queryBuff.append(privilegeCondition);
            queryBuff.append(" order by amo.DISPLAYNAME");
            rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
            while (rs.next()) {
                if (resources == null) {
                    resources = new LinkedHashMap<String, String[]>();
                }
                String[] server = {rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)};
                resources.put(rs.getString(1), server);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return resources;
    }

    /**
     * Works in two passes. It first reads the group ids linked to the action, then expands each
     * group through JDK15Util.getAllChildsinTree into one comma-separated id list. That list is
     * queried for Windows-subgroup WMI monitors with credentials, excluding Windows95 and
     * WindowsNT_Server.
     */
    public static Map<String, String[]> getAssociatedGroupMonitors(int actionId) {

        Map<String, String[]> resources = null;
        try {
            // The same variable serves both queries; each use is closed in its own finally block
            // before the next begins.
            ResultSet rs = null;
            ArrayList<String> mgrpIds = new ArrayList<String>();
            String query = "select RESOURCEID from AM_ACTION_ASSOCIATED_RESOURCES awr where awr.ID=" + actionId;
            try {
                rs = AMConnectionPool.executeQueryStmt(query);
                while (rs.next()) {
                    String resId = rs.getString(1);
                    mgrpIds.add(resId);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }

            StringBuilder childIds = new StringBuilder();
            for (int i = 0; i < mgrpIds.size(); i++) {
                String resId = mgrpIds.get(i);
                JDK15Util.getAllChildsinTree(childIds, resId);
            }
            // Trims a trailing comma, so "5,7,9," becomes "5,7,9". With no groups the builder is
            // empty, both sides equal -1, and deleteCharAt(-1) throws
            // StringIndexOutOfBoundsException; the outer catch then makes the method return null.
            if ((childIds.lastIndexOf(",")) == (childIds.length() - 1)) {
                childIds.deleteCharAt(childIds.length() - 1);
            }
            try {
                StringBuffer queryBuff = new StringBuffer();
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,host.USERNAME,");
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,AM_ManagedResourceType amrt,");
                queryBuff.append("AM_HOSTINFO amhi,HostDetails host");
                queryBuff.append(" WHERE amo.RESOURCEID in (");
                queryBuff.append(childIds);
                queryBuff.append(") and amo.TYPE=amrt.RESOURCETYPE and amrt.SUBGROUP='Windows' ");
                queryBuff.append(" and amrt.RESOURCETYPE NOT IN ('Windows95','WindowsNT_Server') and amo.RESOURCEID=amhi.RESOURCEID ");
                queryBuff.append("and amhi.MODE='WMI' and host.RESOURCENAME=amo.RESOURCENAME order by amo.DISPLAYNAME");

                rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
                while (rs.next()) {
                    if (resources == null) {
                        resources = new LinkedHashMap<String, String[]>();
                    }
                    String[] server = {rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5)};
                    resources.put(rs.getString(1), server);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                AMConnectionPool.closeStatement(rs);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return resources;
    }

    /**
     * Maps each WMI return code to its description from AM_WMI_RETURNCODE. The map is created
     * before the query, so a failure returns an empty map rather than null.
     */
    public static Map<String, String> getDescriptionForAllCode() {

        ResultSet rs = null;
        Map<String, String> codeDesc = null;
        try {
            codeDesc = new HashMap<String, String>();
            String query = "select RETURNCODE,DESCRIPTION from AM_WMI_RETURNCODE";
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                codeDesc.put(rs.getString(1), rs.getString(2));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return codeDesc;
    }

    /**
     * Finds the Windows host, with credentials, behind an alarmed resource. It normalizes the id,
     * climbs to the monitor-level parent when needed, and picks a lookup query by resource type.
     * The result holds at most one entry, keyed by the host's id or by "LOCALHOST". It returns
     * null if an exception occurs before the map is created, and an empty map when the query finds
     * no row.
     */
    public static Map<String, String[]> getHostDetails(String resourceId, String resourceType) {

        ResultSet rs = null;
        Map<String, String[]> details = null;
        try {
            int condition = 1; // 1-normal resource, 2-file/directory, 3-script monitor
            boolean localhost = false;
            // Normalizes the id by parsing it as a long, so " 0042 " becomes "42"; a non-numeric
            // id throws and is caught, giving null.
            resourceId = String.valueOf(Long.parseLong(resourceId.trim()));
            AMLog.debug("Windows Service Action: Get Host Details for Auto select mode -> Resource Id: " + resourceId + " -> Resource type: " + resourceType);
            boolean isParentResource = DBUtil.isMonitorLevelResource(resourceType);
            if (!isParentResource) {
                String[] parentResDetails = getParentResourceDetails(resourceId, resourceType);
                // The id and type are replaced only when a monitor-level parent was found;
                // otherwise the original resource is used as is.
                if (parentResDetails != null && parentResDetails.length == 2) {
                    resourceId = parentResDetails[0];
                    resourceType = parentResDetails[1];
                }
            }
            AMLog.debug("Windows Service Action: Get Host Details for Auto select mode -> Host Resource Id: " + resourceId + " -> Host Resource type: " + resourceType);

            // The type is wrapped in single quotes before searching Constants.serverTypes, so a
            // short type name cannot match inside a longer quoted entry.
            String type = "'" + resourceType + "'";
            StringBuffer queryBuff = new StringBuffer();
            List<String> confTypesList = ConfMonitorConfiguration.getInstance().getConfSupportedMonTypes();
            if (Constants.serverTypes.indexOf(type) != -1) {
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,HostDetails.USERNAME,");
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,AM_HOSTINFO amhi,HostDetails WHERE ");
                queryBuff.append("amo.RESOURCEID=amhi.RESOURCEID AND amhi.MODE='WMI' AND amo.RESOURCEID=");
                queryBuff.append(resourceId);
                queryBuff.append(" AND amo.TYPE NOT IN ('Windows95','WindowsNT_Server') AND HostDetails.RESOURCENAME=amo.RESOURCENAME");
            } else if (resourceType.equals("UrlMonitor") || resourceType.equals("UrlSeq")) {
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,HostDetails.USERNAME,");
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,AM_PARENTCHILDMAPPER ampcm,AM_HOSTINFO amhi,HostDetails WHERE ");
                queryBuff.append("ampcm.PARENTID=amo.RESOURCEID AND ampcm.CHILDID=");
                queryBuff.append(resourceId);
                queryBuff.append(" AND amo.TYPE NOT IN ('HAI','Windows95','WindowsNT_Server') AND amo.RESOURCEID=amhi.RESOURCEID AND amhi.MODE='WMI' AND HostDetails.RESOURCENAME=amo.RESOURCENAME");
            } else if (confTypesList.contains(resourceType)) {
                String hostName = ConfMonitorConfiguration.getInstance().getConfMonitorHostName(resourceType, resourceId);
                if (hostName != null && hostName.length() > 0) {
                    hostName = getQualifiedHostName(hostName);
                    queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,USERNAME,");
                    queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                    queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,HostDetails where HostDetails.RESOURCENAME=amo.RESOURCENAME AND amo.RESOURCENAME='");
                    queryBuff.append(hostName.replace("'", "''"));
                    queryBuff.append("'");
                }
            } else if (resourceType.equalsIgnoreCase("file") || resourceType.equalsIgnoreCase("directory")) {

                ResultSet rs1 = null;
                try {
                    rs1 = AMConnectionPool.executeQueryStmt("select SERVERSITE from AM_FILEDIR WHERE RESOURCEID =" + resourceId);
                    if (rs1.next()) {
                        String serversite = rs1.getString("SERVERSITE");
                        if (serversite != null && "1".equals(serversite)) {
                            localhost = true;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    AMConnectionPool.closeResultSet(rs1);
                }
                if (!localhost) {
                    queryBuff.append("SELECT SCRIPTID,HOSTNAME,HOSTNAME AS DISPLAYNAME,USERNAME,");
                    queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                    queryBuff.append(" AS PASSWORD FROM AM_SCRIPTHOST_MAPPER,AM_SCRIPTHOSTDETAILS WHERE ");
                    queryBuff.append("AM_SCRIPTHOSTDETAILS.ID=AM_SCRIPTHOST_MAPPER.HOSTID and SCRIPTID=");
                    queryBuff.append(resourceId);
                    // Script-host rows whose MODE is null are accepted along with WMI rows.
                    queryBuff.append(" AND (MODE IS NULL OR MODE='WMI') ");
                    queryBuff.append("UNION SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,HostDetails.USERNAME,");
                    queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                    queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,AM_HOSTINFO amhi,HostDetails,AM_SCRIPTHOST_MAPPER shm WHERE ");
                    queryBuff.append("amo.RESOURCEID=amhi.RESOURCEID AND amhi.MODE='WMI' AND amo.RESOURCEID=shm.HOSTID and shm.SCRIPTID=");
                    queryBuff.append(resourceId);
                    queryBuff.append(" AND amo.TYPE NOT IN ('Windows95','WindowsNT_Server') AND HostDetails.RESOURCENAME=amo.RESOURCENAME");
                }
                condition = 2;
            } else if (resourceType.equalsIgnoreCase("Generic WMI")) {
                queryBuff.append("SELECT RESOURCEID,HOSTNAME,HOSTNAME AS DISPLAYNAME,USERNAME,");
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                queryBuff.append(" AS PASSWORD FROM AM_CAM_WMI_EXT_INFO,AM_SCRIPTHOSTDETAILS WHERE AM_CAM_WMI_EXT_INFO.HOSTID=AM_SCRIPTHOSTDETAILS.ID AND MODE='WMI' AND ");
                queryBuff.append("AM_CAM_WMI_EXT_INFO.RESOURCEID=");
                queryBuff.append(resourceId);
            } else if (resourceType.equalsIgnoreCase("SNMP") || resourceType.equalsIgnoreCase("WEB-server")) {
                queryBuff.append("SELECT amo1.RESOURCEID,amo1.RESOURCENAME,amo1.DISPLAYNAME,HostDetails.USERNAME,");
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo1,AM_HOSTINFO,HostDetails WHERE ");
                queryBuff.append("amo1.RESOURCENAME=(SELECT TARGETNAME FROM InetService,AM_ManagedObject amo2 WHERE ");
                queryBuff.append("InetService.NAME=amo2.RESOURCENAME AND amo2.RESOURCEID=");
                queryBuff.append(resourceId);
                queryBuff.append(")");
                queryBuff.append("AND AM_HOSTINFO.RESOURCEID=amo1.RESOURCEID AND MODE='WMI' AND HostDetails.RESOURCENAME=amo1.RESOURCENAME");
            } else if (resourceType.equalsIgnoreCase("Script Monitor")) {
                queryBuff.append("SELECT ARGUEMENTS FROM AM_ScriptArgs WHERE RESOURCEID=");
                queryBuff.append(resourceId);
                queryBuff.append(" AND SERVERSITE=1");
                condition = 3;
                localhost = true;
            } else if (resourceType.equalsIgnoreCase("JMX1.2-MX4J-RMI")) {
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,hdetails.USERNAME,");
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                queryBuff.append(" AS PASSWORD FROM AM_ManagedObject amo,HostDetails hdetails,AM_HOSTINFO hinfo WHERE amo.RESOURCENAME=hdetails.RESOURCENAME AND hdetails.RESOURCENAME=");
                queryBuff.append("(select TARGETNAME from InetService inet,AM_ManagedObject amo where inet.NAME=amo.RESOURCENAME and amo.RESOURCEID=");
                queryBuff.append(resourceId);
                queryBuff.append(") and hinfo.RESOURCEID=amo.RESOURCEID AND hinfo.MODE='WMI'");
            } else {
                queryBuff.append("SELECT amo.RESOURCEID,amo.RESOURCENAME,amo.DISPLAYNAME,HostDetails.USERNAME,");
                queryBuff.append(DBQueryUtil.decode(Constants.ENCODEKEY, "PASSWORD"));
                queryBuff.append("AS PASSWORD FROM AM_ManagedObject amo,HostDetails WHERE amo.RESOURCENAME=(select RESOURCENAME from CollectData where ");
                queryBuff.append("TARGETADDRESS=(select TARGETADDRESS from CollectData where RESOURCENAME=(select RESOURCENAME from AM_ManagedObject ");
                queryBuff.append("where RESOURCEID=");
                queryBuff.append(resourceId);
                queryBuff.append(")) and COMPONENTNAME='HOST') and amo.TYPE NOT IN ('HAI','Windows95','WindowsNT_Server') AND HostDetails.RESOURCENAME=amo.RESOURCENAME");
            }

            AMLog.debug("Windows Service Action: Resource Id: " + resourceId + "   Host Resource find query: " + queryBuff);
            details = new HashMap<String, String[]>();
            String[] arr = new String[4];

            // The local entry is filled only when this JVM runs on Windows: the canonical local
            // host name serves as both name and display name, with empty credentials. On other
            // systems the array stays all null but is still stored under "LOCALHOST".
            if (localhost) {
                String os = System.getProperty("os.name").toLowerCase();
                if (os.indexOf("windows") != -1) {
                    arr[0] = InetAddress.getLocalHost().getCanonicalHostName();
                    arr[1] = arr[0];
                    arr[2] = "";
                    arr[3] = "";
                }
                details.put("LOCALHOST", arr);
            } else {
                rs = AMConnectionPool.executeQueryStmt(queryBuff.toString());
                // Only the first row is used, so a query matching several hosts yields just one.
                if (rs.next()) {
                    String resId = rs.getString(1);
                    arr[0] = rs.getString(2);
                    arr[1] = rs.getString(3);
                    arr[2] = rs.getString(4);
                    arr[3] = rs.getString(5);
                    details.put(resId, arr);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return details;
    }

    /**
     * Walks up AM_PARENTCHILDMAPPER recursively, skipping HAI parents, until it reaches a
     * monitor-level type, and returns that parent's {id, type}. It returns null when a resource
     * has no such parent. The id is parsed outside the try, so a non-numeric id throws
     * NumberFormatException to the caller.
     */
    public static String[] getParentResourceDetails(String resourceId, String resourceType) {

        ResultSet rs = null;
        String[] parentResDetails = null;
        boolean isParentResource = false;
        long resourceIdLong = Long.parseLong(resourceId);
        try {
            String qry = "SELECT RESOURCEID,TYPE FROM AM_ManagedObject,AM_PARENTCHILDMAPPER where PARENTID=RESOURCEID and CHILDID=" + resourceIdLong + " and AM_ManagedObject.TYPE!='HAI'";
            // Resources that support a second level get the query extended through
            // AMSecondaryManagedObjectUtil, so parents from that source are found too.
            if (AMSecondaryManagedObjectUtil.isSecondLevelSupportedMO(resourceIdLong)) {
                qry = AMSecondaryManagedObjectUtil.generateQueryWithSecondaryUnion(qry, true);
            }
            rs = AMConnectionPool.executeQueryStmt(qry);
            // Only the first parent row is followed; each step recurses with the parent's own id
            // and type.
            if (rs.next()) {
                String resId = rs.getString("RESOURCEID");
                String type = rs.getString("TYPE");
                isParentResource = DBUtil.isMonitorLevelResource(type);
                if (isParentResource) {
                    parentResDetails = new String[2];
                    parentResDetails[0] = resId;
                    parentResDetails[1] = type;
                } else {
                    parentResDetails = getParentResourceDetails(resId, type);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            AMConnectionPool.closeStatement(rs);
        }
        return parentResDetails;
    }

    /**
     * Resolves a host name to its canonical fully qualified form through DNS. If resolution fails,
     * the input is returned unchanged.
     */
    public static String getQualifiedHostName(String hostName) {
        String qualHostName = hostName;
        try {
            InetAddress inetAddr = InetAddress.getByName(hostName);
            qualHostName = inetAddr.getCanonicalHostName();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return qualHostName;
    }
}
