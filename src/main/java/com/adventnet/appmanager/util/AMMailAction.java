/*
 * Stores and reads e-mail notification actions, and sends the mails that report an action's
 * result. sendNotificationEmail is the usual entry point. It reads the success and error
 * mail-action ids kept per action in AM_EXECUTE_ACTION_STATUS, picks one by outcome and calls
 * sendMail. sendMail loads that mail action's settings with getMailProperties and builds the HTML
 * body through getEMailTemplate, getActionType and addActionResultTable. The save, get and delete
 * notification methods manage those id rows, where an id of 0 means no mail, matching the "None"
 * entry that getAllEmailIds lists first. Other helpers create default e-mail actions, check OAuth
 * provider use by mail settings, and build audit parameters for the mail server settings.
 */
package com.adventnet.appmanager.util;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.debug.DebugStorageFramework;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.calvodex.appmanager.util.DelegatedUserRoleUtil;

import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.joor.Reflect;

public class AMMailAction {
    /**
     * Action-type codes compared with the parsed "actiontype" entry of a result table; codes 3 and
     * 37 get the program-style result layout, any other code is treated as a REST API action.
     */
    private static final int EXECPROGRAM_ACTION = 3;
    private static final int ANSIBLE_ACTION = 37;
    private static final int REST_API_ACTION = 501;
    
    /**
     * Builds a name for a new e-mail action by adding "_Action" and, if needed, a count suffix.
     * For "Disk" with two profiles whose names start with "Disk_Action", it returns
     * "Disk_Action2"; with none it returns "Disk_Action". The count covers every name with that
     * prefix, so the suffix follows how many such names exist, not the highest suffix in use.
     */
    public static String generateDisplayNameForEmailAction(String displayName) throws Exception{
        String query = "SELECT COUNT(*) FROM AM_ACTIONPROFILE WHERE NAME LIKE ?";
        displayName = displayName+"_Action";
        ResultSet rs = null;
        PreparedStatement ps = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            // The trailing "%" makes the LIKE match any name that starts with the built name,
            // including ones that already carry a numeric suffix.
            ps.setString(1, displayName+"%");
            rs = ps.executeQuery();
            if (rs.next()) {
                int countForSameDisplayName = rs.getInt(1);
                if (countForSameDisplayName > 0) {
                    displayName = displayName+countForSameDisplayName;
                }
            }
        } catch (Exception e) {
            throw e;
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return displayName;
    }
    
    /**
     * Convenience form that uses the one address as both sender and recipient.
     */
    public static void insertIntoEmailActionTable(long actionId, String mailId) throws Exception {
	insertIntoEmailActionTable(actionId, mailId, mailId);
    }

    /**
     * Inserts an e-mail action row with a localized default subject and message, both filled with
     * the product name, under the caller's action id. The action id must already identify a row in
     * AM_ACTIONPROFILE, because getMailProperties reads these rows through an inner join on that
     * table.
     */
    public static void insertIntoEmailActionTable(long actionId, String fromMailId, String toMailId) throws Exception {
        String query = "INSERT INTO AM_EMAILACTION (ID, FROMADDRESS, TOADDRESS, SUBJECT, MESSAGE, SMTPPORT) VALUES (?, ?, ?, ?, ?, ?)";
        String subject = FormatUtil.getString("am.webclient.managermail.bsm.alertfrommessage.text", new String[]{OEMUtil.getOEMString("product.name")});
        String message = FormatUtil.getString("am.webclient.mail.default.message.text", new String[]{OEMUtil.getOEMString("product.name")});
        PreparedStatement preparedStmt = null;
        try {
            preparedStmt = AMConnectionPool.getPreparedStatement(query);
            preparedStmt.setLong(1, actionId);
            preparedStmt.setString(2, fromMailId);
            preparedStmt.setString(3, toMailId);
            preparedStmt.setString(4, subject);
            preparedStmt.setString(5, message);
            // The SMTP port column is always written as 25 here, whatever the mail server settings
            // hold.
            preparedStmt.setLong(6, 25);
            preparedStmt.execute();
        } catch (Exception e) {
            throw e;
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStmt);
        }
    }
    
    /**
     * Reads one e-mail action joined with its action profile into string properties. Boolean
     * columns become "true"/"false" text, which sendMail later compares or parses. If no row
     * matches, the returned Properties is empty.
     */
    public static Properties getMailProperties(long mailId) throws SQLException{
        Properties mailProps = new Properties();
        String query = "SELECT FROMADDRESS, TOADDRESS, SUBJECT, MESSAGE, MAILFORMAT, APPENDMESSAGE, ENABLE, AM_EMAILACTION.ID, NAME FROM AM_EMAILACTION INNER JOIN AM_ACTIONPROFILE ON AM_ACTIONPROFILE.ID = AM_EMAILACTION.ID WHERE AM_EMAILACTION.ID="+mailId;
        ResultSet rs = null;
        try {
            rs = AMConnectionPool.executeQueryStmt(query);
            if(rs.next()){
                mailProps.setProperty("fromAddress", rs.getString("FROMADDRESS"));
                mailProps.setProperty("toAddress", rs.getString("TOADDRESS"));
                mailProps.setProperty("subject", rs.getString("SUBJECT"));
                mailProps.setProperty("message", rs.getString("MESSAGE"));
                mailProps.setProperty("mailFormat", rs.getString("MAILFORMAT"));
                mailProps.setProperty("appendMessage",String.valueOf(rs.getBoolean("APPENDMESSAGE")));
                mailProps.setProperty("enable",String.valueOf(rs.getBoolean("ENABLE")));
                // The column is read by the bare label "ID", the one ID column the select list
                // returns.
                mailProps.setProperty("actionId",String.valueOf(rs.getLong("ID")));
                mailProps.setProperty("actionName",rs.getString("NAME"));
            }
        } catch (SQLException e) {
            throw e;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return mailProps;
    }
    
    /**
     * Sends without a module tag, so the mailer's module and module name are left unset.
     */
    public static void sendMail(Hashtable actionResult, Properties actionDetails, boolean isTestAction, Hashtable additionalInfo, long actionId) throws Exception{
	sendMail(actionResult, actionDetails, isTestAction, additionalInfo, actionId, null);
    }
    
    /**
     * Sends one result mail. The "success" entry of actionResult decides whether the success or
     * the error mail action id in actionDetails is used. Both ids must be numeric strings, or
     * parseLong throws to the caller. The HTML body is built before the enable check, so a
     * disabled action still reads the template file before returning without sending.
     */
    public static void sendMail(Hashtable actionResult, Properties actionDetails, boolean isTestAction, Hashtable additionalInfo, long actionId, String initiatedBy) throws Exception{
        Properties mailProps = new Properties();
        SmtpEMailer mailer = null;
        if("true".equals(actionResult.get("success"))){
            mailProps = AMMailAction.getMailProperties(Long.parseLong((String)actionDetails.get("successMailId")));
        }
        else{
            mailProps = AMMailAction.getMailProperties(Long.parseLong((String)actionDetails.get("errorMailId")));
        }
        String htmlTpl = getEMailTemplate(actionResult, actionDetails, isTestAction, additionalInfo, mailProps.getProperty("message"), actionId);
        String subject = "";
        // A disabled mail action is only logged. No mail goes out and no exception is raised, so
        // callers cannot tell it apart from a send.
        if(mailProps.getProperty("enable").equals("false")){
            AMLog.logActionInfo("AMMailAction: FAULT --> ACTION DISABLED --> NOTIFICATION ACTION CAN NOT BE EXECUTED AS THE ACTION IS DISABLED --> ACTION NAME : "+mailProps.getProperty("actionName")
            +" ("+mailProps.getProperty("actionId")+")");
            return;
        }
        
        // Subject rules, traced with a stored subject "Alert" and a short message "CPU high". A
        // real run with appendMessage true gives "Alert - CPU high". With appendMessage false, or
        // with no short message, it gives just "Alert". A test run prefixes the display name
        // instead: "Backup-Alert".
        if(!isTestAction){
            String shortMsg = (String) additionalInfo.get("shortmessage");
            boolean appendMessage = Boolean.valueOf(mailProps.getProperty("appendMessage"));
            
            if(shortMsg != null){
                if(appendMessage){
                    subject = mailProps.getProperty("subject")+" - "+shortMsg;
                } else {
                    subject = mailProps.getProperty("subject");
                }
            }
            else{
                subject = mailProps.getProperty("subject");
            }
        }
        else {
            subject = actionDetails.getProperty("displayName") +"-"+ mailProps.getProperty("subject");
        }
        String mailMessage = mailProps.getProperty("message");
        // FaultUtil is looked up by class name at run time through jOOR, so a missing class or
        // method fails only when replacement values are present.
        Reflect faultUtil = Reflect.on("com.adventnet.appmanager.fault.FaultUtil");
        // The same replacement map is applied to subject, plain message and HTML body, so a dollar
        // tag resolves the same way in all three.
        if (actionResult.get("replacevalues") != null) {
            HashMap replaceValues = (HashMap) actionResult.get("replacevalues");
            subject = String.valueOf(faultUtil.call("replaceAllDollarTags", new Object[] {subject,replaceValues}));
            mailMessage = String.valueOf(faultUtil.call("replaceAllDollarTags", new Object[] {mailMessage,replaceValues}));
            htmlTpl = String.valueOf(faultUtil.call("replaceAllDollarTags", new Object[] {htmlTpl,replaceValues}));
        }
        mailer = new SmtpEMailer(mailProps.getProperty("fromAddress"), mailProps.getProperty("toAddress"), mailProps.getProperty("toAddress"), subject);
        if (initiatedBy != null) {
           mailer.setModule(initiatedBy);
           mailer.setModuleName((String) actionResult.get("actionName"));
        }
        // Both the plain message and the HTML template are passed. The stored MAILFORMAT value,
        // parsed as an int, lets the mailer decide which form to use.
        mailer.sendMessage(mailMessage, null, true, htmlTpl, Integer.parseInt(mailProps.getProperty("mailFormat")), null);
    }
    
    /*
     * Description : This method is used to get html template based on the action type
     * Path of the htmltemplate : ./conf/ManualActionTestingMail.html
     */
    private static String getEMailTemplate(Hashtable actionResult, Properties actionDetails, boolean isTestAction, Hashtable additionalInfo, String userInfo, long actionId) {
        String htmlTemplate = "";
        String filePath = "./conf/ManualActionTestingMail.html";
        String responseCode = "";
        String actionType = "";
        int actiontype = 0;
        try {
            actionType = getActionType(actionResult);
            actiontype = Integer.parseInt((String) actionResult.get("actiontype"));
            htmlTemplate = FormatUtil.getContentsAsString(filePath);
            // String.valueOf turns a missing entry into the text "null", which is why the check
            // below compares against that string instead of testing for null.
            responseCode = String.valueOf(actionResult.get("responseCode"));
            if(!responseCode.equals("null")) {
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESPONSE_CODE_LABEL~", FormatUtil.getString("Response Code"));
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESPONSE_CODE_VALUE~", responseCode);
            } else {
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESPONSE_CODE_LABEL~", "");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESPONSE_CODE_VALUE~", "");
            }
            // The reason row is hidden only for a successful REST-type result. Program and Ansible
            // results always show the reason row, filled from the "message" entry.
            if (((String) actionResult.get("resultValue")).equals("Success") && actiontype != EXECPROGRAM_ACTION && actiontype != ANSIBLE_ACTION) {
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_LABEL~", "");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_VALUE~", "");
            } else { 
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_LABEL~", FormatUtil.getString("am.action.executionresult.reason"));
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_VALUE~", (String) actionResult.get("message"));
            }
           
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~TOP_HEADING~", FormatUtil.getString("am.webclient.common.action.email.details"));
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_NAME_LABEL~", FormatUtil.getString("am.webclient.common.action.name"));
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_TYPE_LABEL~", FormatUtil.getString("am.actiontype"));
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_TYPE_VALUE~", actionType);
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESULT_LABEL~", FormatUtil.getString("am.webclient.common.action.email.result"));
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_NAME_VALUE~", actionDetails.getProperty("displayName"));
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESULT_VALUE~", (String) actionResult.get("resultValue"));
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text"));
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~product name~", OEMUtil.getOEMString("product.name")); 
            
            // For a real run the filled template becomes the value placed into the caller's HTML
            // message. Program and Ansible results use ~EXECUTE_PROGRAM_ACTION_RESULT~, all others
            // ~RESTAPI_ACTION_RESULTS~. The main heading and report-by link are then blanked,
            // since only test mails carry them.
            if(!isTestAction){
                String message = (String) additionalInfo.get("htmlmessage");
                if (actiontype == EXECPROGRAM_ACTION || actiontype == ANSIBLE_ACTION) {
                    // findReplace here takes the caller's message as the text and the template as
                    // the replacement, so from this line on htmlTemplate holds the combined
                    // document.
                    htmlTemplate = FormatUtil.findReplace(message, "~EXECUTE_PROGRAM_ACTION_RESULT~", htmlTemplate);
                } else {
                    htmlTemplate = FormatUtil.findReplace(message, "~RESTAPI_ACTION_RESULTS~", htmlTemplate);
                }
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~MAIN_HEADING~", "");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_REPORT_BY~", "");
                
            }
            else {
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~MAIN_HEADING~", FormatUtil.getString("am.webclient.managermail.testing.heading.text")+"<br/><br/>");
                StringBuffer reportBy = new StringBuffer();
                // The link in a test mail points at this server: https with the ssl.port system
                // property when SSL is enabled, otherwise http with webserver.port.
                String host = Constants.getAppHostName();
                String port = System.getProperty("webserver.port");
                String sslPort = System.getProperty("ssl.port");
                reportBy.append("<table border=\"0\" cellpadding=\"0\" cellspacing=\"2\" width=\"100%\">");
                reportBy.append("<tr><td><p align=\"right\"><font face=\"verdana, helvetica, arial\" size=\"2\" color=\"#999999\"><b>");
                reportBy.append(FormatUtil.getString("am.webclient.managermail.reportby.text"));
                reportBy.append(" : ");
                reportBy.append("<a href=\"");
                if(EnterpriseUtil.isSslEnabled){
                    reportBy.append("https://");
                    reportBy.append(host);
                    reportBy.append(":");
                    reportBy.append(sslPort);
                    reportBy.append("\">");
                }
                else{
                    reportBy.append("http://");
                    reportBy.append(host);
                    reportBy.append(":");
                    reportBy.append(port);
                    reportBy.append("\">");
                }
                reportBy.append(OEMUtil.getOEMString("product.name"));
                reportBy.append("</a></b></font></td></tr></table>");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~ACTION_REPORT_BY~", reportBy.toString());
            }
            // ~userinfo~ receives the stored mail action message that sendMail passes in as
            // userInfo.
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~userinfo~", userInfo);
        } catch (IOException e) {
            e.printStackTrace();
        }
       
        
        // A non-empty HTML response makes the body show the response and hide the reason and the
        // result table. Here "contentLength" must be present and numeric, and the action details
        // must carry a numeric "sendResponseType", or parsing throws.
        String htmlResponse = (String) actionResult.get("htmlResponse");
        if (htmlResponse != null && !"".equals(htmlResponse)) {
            int contentLength = Integer.parseInt((String) actionResult.get("contentLength"));
            String contentType = (String) actionResult.get("contentType");
            
            // Any content type other than exactly "text/html" is HTML-encoded, so plain text or
            // JSON shows as literal text and is not rendered as markup.
            if(!"text/html".equals(contentType)){
                htmlResponse = AMSecurityUtil.encodeHTML(htmlResponse);
            }
            
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_LEBEL~", FormatUtil.getString("am.restapiaction.htmlresponse.text"));
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_STYLE~", "display:none;");
            int sendResponseType = Integer.parseInt(actionDetails.getProperty("sendResponseType"));
            int emailContentSize = getEmailContentSizeLimitInBytes();
            AMLog.debug("AMMailAction :: getEMailTemplate :: sendResponseType="+sendResponseType+", contentLength="+contentLength+", actionId="+actionId);
            
            // Large or link-only responses of successful calls are stored and sent as a URL
            if ((sendResponseType == 1 || emailContentSize < contentLength) && responseCode.equals("200")) {
                String url;
                // When debug DB storage is enabled the response is kept through
                // DebugStorageFramework; otherwise GenURLForHTML writes it, keyed by the action
                // id. Either call returns the URL placed in the mail.
                if (DebugStorageFramework.isDbStorageEnabled()) {
                    url = DebugStorageFramework.storeWithType(htmlResponse, String.valueOf(actionId), "Action", FormatUtil.getString("am.restapiaction.text"));
                } else {
                    url = GenURLForHTML.genURL(new StringBuffer(htmlResponse), String.valueOf(actionId), "Webhook Action", String.valueOf(actionId)+"_", FormatUtil.getString("am.restapiaction.text"));
                }
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_VALUE~", url);
            }               
            else{
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_VALUE~", htmlResponse);
            }
            htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESULT_TABLE~", "display:none;");
        } 
        else{
            // With no HTML response, program and Ansible results hide the response rows. They show
            // the per-host result table only when the result carries a SUCCESSRESULTVALUE entry,
            // and hide the table otherwise.
            if (actiontype == EXECPROGRAM_ACTION || actiontype == ANSIBLE_ACTION) {
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_LEBEL~", "");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESPONSE_STYLE~", "display:none;");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_VALUE~", "");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_STYLE~", "display:none;");
                if(actionResult.containsKey("SUCCESSRESULTVALUE")) {
                    htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~EXECUTE_PROGRAM_ACTION_RESULT_TEXT~", FormatUtil.getString("am.executeprogram.actionresult.title"));
                    // addActionResultTable picks the success or error array from the "success"
                    // flag, so a failed run whose table still has SUCCESSRESULTVALUE lists the
                    // error array here.
                    htmlTemplate = addActionResultTable(htmlTemplate, actionResult);
                    htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_STYLE~", "display:none;");
                } else {
                    htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESULT_TABLE~", "display:none;");
                }
            } else  {
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_LEBEL~", "");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~REASON_STYLE~", "display:none;");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_VALUE~", "");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~HTML_RESPONSE_STYLE~", "display:none;");
                htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~RESULT_TABLE~", "display:none;");
            }
        }
        return htmlTemplate;
    }
    
    /**
     * Turns the per-host JSON results into HTML table rows and puts them at
     * ~EXECUTE_PROGRAM_ACTION_RESULT~. The array is chosen by the "success" flag, and each element
     * must be a JSON object with HOSTNAME and MESSAGE members. An empty array replaces the
     * placeholder with an empty string.
     */
    private static String addActionResultTable(String htmlTemplate, Hashtable actionResult) {
        JsonArray actionResultValue = null;
        JsonObject resultValue = null;
        StringBuffer htmlElementToReplace = new StringBuffer();
        if("true".equals(actionResult.get("success"))){
            actionResultValue = (JsonArray) actionResult.get("SUCCESSRESULTVALUE");
        } else {
            actionResultValue = (JsonArray) actionResult.get("ERRORRESULTVALUE");
        }
        for(int i=0; i<actionResultValue.size(); i++) {
            resultValue = (JsonObject) actionResultValue.get(i);
            htmlElementToReplace.append("<tr>");
            // In the hostname each pair of backslashes becomes one, so a value stored with doubled
            // backslashes shows once. In the message every backslash is removed.
            htmlElementToReplace.append("<td>").append(resultValue.get("HOSTNAME").getAsString().replace("\\\\", "\\")).append("</td>");
            htmlElementToReplace.append("<td>").append(resultValue.get("MESSAGE").getAsString().replace("\\", "")).append("</td>");
            htmlElementToReplace.append("</tr>");
        }
        htmlTemplate = FormatUtil.findReplace(htmlTemplate, "~EXECUTE_PROGRAM_ACTION_RESULT~",htmlElementToReplace.toString());
        return htmlTemplate;
    }

    /**
     * Maps the numeric action type to a localized label. 3 gives the program label and 37 the
     * Ansible label; every other value, including codes this class never names, gets the REST API
     * label.
     */
    private static String getActionType(Hashtable actionResult) {
        String actionType = "";
        int actiontype = Integer.parseInt((String) actionResult.get("actiontype"));
        if (actiontype == EXECPROGRAM_ACTION)   {
            actionType = FormatUtil.getString("am.webclient.viewaction.program");
        } else if (actiontype == ANSIBLE_ACTION) {
            actionType = FormatUtil.getString("am.ansible.integration.title");
        } else {
            actionType = FormatUtil.getString("am.restapiaction.text");
        }
        return actionType;
    }
   
    /**
     * Reads the global "am.email.content.size" setting as whole megabytes and converts it using a
     * 1,000,000-byte megabyte, so a setting of 5 gives 5,000,000 bytes. A missing or non-numeric
     * setting throws NumberFormatException to the caller.
     */
    public static int getEmailContentSizeLimitInBytes() {
            int emailContentSizeInMB = Integer.parseInt(DBUtil.getGlobalConfigValue("am.email.content.size"));
            int oneMB = 1000000;
            return emailContentSizeInMB * oneMB;
    }
    
    /**
     * Lists e-mail actions as label/value pairs for a selection list. The first entry is always
     * "None" with value 0, the value the notification code treats as no mail configured. Each row
     * follows as "name:(recipient)" with the action profile id as value. TYPE=1 limits the rows to
     * profiles joined with AM_EMAILACTION.
     */
    public static ArrayList<Properties> getAllEmailIds(javax.servlet.http.HttpServletRequest request) throws Exception {
        String query="";
        ResultSet rs = null;
        ArrayList<Properties> emailIds = null;
        Properties dataProps = new Properties();
        try {
            emailIds = new ArrayList<>();
            dataProps.setProperty("label", FormatUtil.getString("None"));
            dataProps.setProperty("value", String.valueOf(0));
            emailIds.add(dataProps);
            query = "SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where " +
                "AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1";
            // On an admin server the profile named ADMINEMAIL is left out of the list.
            if(EnterpriseUtil.isAdminServer()) {
                query="SELECT AM_ACTIONPROFILE.ID,AM_ACTIONPROFILE.NAME,TOADDRESS FROM AM_ACTIONPROFILE,AM_EMAILACTION where " +
               "AM_EMAILACTION.ID=AM_ACTIONPROFILE.ID AND AM_ACTIONPROFILE.TYPE=1 and AM_ACTIONPROFILE.NAME !='ADMINEMAIL'";
            }
            // A delegated admin sees only the action profiles whose ids appear in the config ids
            // granted to that user; the condition is appended to whichever query was chosen above.
            if(DBUtil.isDelegatedAdmin(request.getRemoteUser())) {
                Vector<String> configIds = DelegatedUserRoleUtil.getConfigIDsforDelegatedAdmin(request);
                query += " and "+DBUtil.getCondition("AM_ACTIONPROFILE.ID", configIds);
            }
            rs = AMConnectionPool.executeQueryStmt(query);
            while (rs.next()) {
                String labelvalue = FormatUtil.decodeSplCharacters(rs.getString(2))+":("+rs.getString(3)+")";
                dataProps = new Properties();
                dataProps.setProperty("label", labelvalue);
                dataProps.setProperty("value", String.valueOf(rs.getLong(1)));     
                emailIds.add(dataProps);
            }
        } catch (Exception e) {
            throw e;
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return emailIds;
    }
    
    /**
     * Inserts or updates the notification row for an action. Errors are logged and swallowed, so
     * callers get no signal that the write failed.
     */
    public static void saveNotificationActions (long id, long successMailId, long errorMailId, int responseType, boolean isUpdate) {
        String query = "";
        PreparedStatement preparedStatement = null;
        try {
            int i = 1;
            if (!isUpdate) {
                query = "INSERT INTO AM_EXECUTE_ACTION_STATUS(ID, SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, RESPONSETYPE) VALUES(?, ?, ?, ?)";
            } else {
                query = "UPDATE AM_EXECUTE_ACTION_STATUS SET SUCCESS_EMAIL_ACTION_ID = ?, ERROR_EMAIL_ACTION_ID = ?, RESPONSETYPE = ? WHERE ID = ?";
            }
            preparedStatement = AMConnectionPool.getPreparedStatement(query);
            // Parameter order differs between the two statements. For insert, the id takes slot 1
            // and the counter then fills 2, 3 and 4. For update, the id is bound to slot 4 (the
            // WHERE clause) and the counter, still at 1, fills 1, 2 and 3.
            if (isUpdate) {
                preparedStatement.setLong(4, id);
            } else {
                preparedStatement.setLong(i++, id);
            }
            preparedStatement.setLong(i++, successMailId);
            preparedStatement.setLong(i++, errorMailId);
            preparedStatement.setInt(i++, responseType);
            preparedStatement.execute();
        } catch (Exception e) {
            AMLog.logActionInfo("AMMailAction :: saveNotificationActions() - Error occurred in this function. Error message is : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }
    
    /**
     * Returns the success and error mail ids and the response type stored for an action, all as
     * strings. On no row or any error the result is empty, and errors are only logged.
     */
    public static Properties getNotificationActions (long actionId) {
        Properties properties = new Properties();
        String query = "";
        ResultSet rs = null;
        try {
            // actionId is a long, so the concatenated value is always a plain number.
            query = "SELECT * FROM AM_EXECUTE_ACTION_STATUS WHERE ID = "+actionId;
            rs = AMConnectionPool.executeQueryStmt(query);
            if (rs.next()) {
                properties.put("successMailId", rs.getString("SUCCESS_EMAIL_ACTION_ID"));
                properties.put("errorMailId", rs.getString("ERROR_EMAIL_ACTION_ID"));
                properties.put("responseType", rs.getString("RESPONSETYPE"));
            }
        } catch (Exception e) {
            AMLog.logActionInfo("AMMailAction :: getNotificationActions() - Error occurred in this function. Error message is : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
        }
        return properties;
    }
    
    /**
     * Removes the notification row for an action. Errors are logged and not rethrown.
     */
    public static void deleteNotificationActions(long actionId) {
        String query = "";
        PreparedStatement preparedStatement = null;
        try{
            query = "DELETE FROM AM_EXECUTE_ACTION_STATUS WHERE ID = ?";
            preparedStatement = AMConnectionPool.getPreparedStatement(query);
            preparedStatement.setLong(1, actionId);
            preparedStatement.execute();
        } catch (Exception e) {
            AMLog.logActionInfo("AMMailAction :: deleteNotificationActions() - Error occurred in this function. Error message is : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
    }
    
    /**
     * Sends the result mails after a program or Ansible action. A null additionalInfo marks a test
     * run. A mail id of "0" means none is configured for that outcome. The "name" entry of the
     * result sets the display name, and the result table is changed in place: "actionName" and
     * "resultValue", plus "success" for remote runs, are written before sendMail reads them. Every
     * exception, including parse errors from sendMail, is logged here and not rethrown.
     */
    public static void sendNotificationEmail (long actionId, Hashtable result, Hashtable additionalInfo) {
        try {
            Properties actionDetails = getActionNotificationActionDetails(actionId);
            actionDetails.setProperty("displayName", (String) result.get("name"));
            boolean isSuccessMailIdConfigured = !"0".equals(actionDetails.getProperty("successMailId"));
            boolean isErrorMailIdConfigured = !"0".equals(actionDetails.getProperty("errorMailId"));
            // Only the presence of the "isRemote" key counts; its value is not read.
            boolean isRemote = result.containsKey("isRemote");
            boolean isTestAction = additionalInfo == null;
            String initiatedBy;
            if (Integer.parseInt((String)result.get("actiontype")) == ANSIBLE_ACTION) {
               initiatedBy = isTestAction ? "Test Ansible Action Notification": "Ansible Action Notification";
            } else {
               initiatedBy = isTestAction ? "Test Execute Program Action Notification": "Execute Program Action Notification";
            }
            // The module name given to the mailer is "name [ id ]", for example "Backup [ 10000012
            // ]".
            String actionName = (String) result.get("name")+" [ "+actionId+" ]";
            result.put("actionName", actionName);
            if (!isRemote) {
                boolean isActionExecutedSuccessfully = "true".equals(result.get("success"));
                if (isActionExecutedSuccessfully) {
                    result.put("resultValue",FormatUtil.getString("Success"));
                } else {
                    result.put("resultValue",FormatUtil.getString("Failure"));
                }
                
                // A local run sends at most one mail, and only when the mail id for its outcome is
                // configured.
                if ((isActionExecutedSuccessfully && isSuccessMailIdConfigured) || (!isActionExecutedSuccessfully && isErrorMailIdConfigured)) {
                    sendMail(result, actionDetails, isTestAction, additionalInfo, actionId, initiatedBy);
                }
            } else {
                // A remote run can send two mails: first for the hosts that succeeded, then for
                // those that failed. The "success" flag is set before each call, so sendMail picks
                // the matching mail id and addActionResultTable the matching host list. Both
                // arrays must be present in the result, or the cast or size call throws and is
                // logged below. After both calls the flag holds the last value written.
                if (((JsonArray)result.get("SUCCESSRESULTVALUE")).size() > 0 && isSuccessMailIdConfigured) {
                    result.put("success", "true");
                    result.put("resultValue",FormatUtil.getString("Success"));
                    sendMail(result, actionDetails, isTestAction, additionalInfo, actionId, initiatedBy);
                }
                if (((JsonArray)result.get("ERRORRESULTVALUE")).size() > 0 && isErrorMailIdConfigured) {
                    result.put("success", "false");
                    result.put("resultValue",FormatUtil.getString("Failure"));
                    sendMail(result, actionDetails, isTestAction, additionalInfo, actionId, initiatedBy);
                }
            }
        } catch (Exception e) {
            AMLog.logActionInfo("AMMailAction :: sendNotificationEmail() - Error occured in this function. Error message is : " +e.getMessage());
            e.printStackTrace();
        }
    }
    
    /**
     * Reads the mail ids and response type for an action from AM_EXECUTE_ACTION_STATUS. The type
     * is stored under "sendResponseType", the key getEMailTemplate reads. With no row the result
     * is empty, so both ids are null and the "0" checks in sendNotificationEmail count them as
     * configured.
     */
    private static Properties getActionNotificationActionDetails(long actionId) {
        Properties notificationActionDetails = new Properties();
        String query = "";
        PreparedStatement preparedStatement = null;
        ResultSet rs = null;
        try {
            query = "SELECT SUCCESS_EMAIL_ACTION_ID, ERROR_EMAIL_ACTION_ID, RESPONSETYPE FROM AM_EXECUTE_ACTION_STATUS WHERE ID = ?";
            preparedStatement = AMConnectionPool.getPreparedStatement(query);
            preparedStatement.setLong(1, actionId);
            rs = preparedStatement.executeQuery();
            if (rs.next()) {
                notificationActionDetails.setProperty("successMailId", rs.getString("SUCCESS_EMAIL_ACTION_ID"));
                notificationActionDetails.setProperty("errorMailId", rs.getString("ERROR_EMAIL_ACTION_ID"));
                notificationActionDetails.setProperty("sendResponseType", rs.getString("RESPONSETYPE"));
            }
        } catch (Exception e) {
            AMLog.logActionInfo("AMMailAction :: getActionNotificationDetails() - Error occurred in this function. Error message is : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(preparedStatement);
        }
        return notificationActionDetails;
    }
    
    /**
     * Reports whether any mail settings row refers to the given OAuth provider. Both no match and
     * a query error return false.
     */
    public static boolean checkOAuthInUse(long providerID) {
        String query = "SELECT ID FROM AM_MAILSETTINGS WHERE OAUTH_PROVIDERID = ?";
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = AMConnectionPool.getPreparedStatement(query);
            ps.setLong(1, providerID);
            rs = ps.executeQuery();
            if(rs.next()) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            AMLog.logActionInfo("AMMailAction :: checkOAuthInUse() | Error occurred in this method, Provider id is : " + providerID + " Error message is : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return false;
    }
    
    /**
     * Lists the protocol of each mail settings row that uses the given OAuth provider, each tagged
     * with the localized "Mail Server" type. On error the rows gathered so far are returned.
     */
    public static List<HashMap<String, String>> getOAuthMailServersInUse(Long providerID) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<HashMap<String, String>> listOfOAuthMailClients = new ArrayList<>();
        try {
            ps = AMConnectionPool.getPreparedStatement("SELECT AM.PROTOCOL FROM AM_MAILSETTINGS AM JOIN AM_OAUTHPROVIDER AO ON AM.OAUTH_PROVIDERID=AO.PROVIDERID WHERE AO.PROVIDERID=?");
            ps.setLong(1, providerID);
            rs=AMConnectionPool.executeQuery(ps);
            while (rs.next()) {
                HashMap<String, String> row = new HashMap<>();
                row.put("connectionProtocol", rs.getString("PROTOCOL"));
                row.put("configType", FormatUtil.getString("Mail Server"));
                listOfOAuthMailClients.add(row);
            }
        } catch (Exception e) {
            AMLog.logActionInfo("AMMailAction :: getOAuthInUse() | Error message is : "+e.getMessage());
            e.printStackTrace();
        } finally {
            AMConnectionPool.closeResultSet(rs);
            AMConnectionPool.closePreparedStatement(ps);
        }
        return listOfOAuthMailClients;
    }

   /**
    * Builds the audit message keys and their parameter array for the mail server settings. The
    * result holds "auditMessage", a comma-joined list of keys, and "auditParam", a String array of
    * values in key order. On an exception the array stays empty while the message keeps whatever
    * keys were appended.
    */
   public static Properties getAuditParamForMailConfig(Properties mailProps,boolean secondaryCheck){
	Properties auditProperties = new Properties();
        String[] auditParam = new String[0];
        StringBuffer auditMessage = new StringBuffer();
		
        try {
            // Authentication counts as enabled only when both the user name and the password are
            // non-empty.
            boolean isPrimaryAuthEnabled = ((mailProps.getProperty("smtpUserName") != null && !mailProps.getProperty("smtpUserName").isEmpty()) && (mailProps.getProperty("smtpPassword") != null && !mailProps.getProperty("smtpPassword").isEmpty()));
            String primaryOAuth = "-";
            // Protocol and auth type default to SMTP and Basic when absent. Any protocol value
            // other than exactly "SMTP" takes the URL-based branch.
            String primaryProtocol = mailProps.getProperty("primaryProtocol") !=null ? mailProps.getProperty("primaryProtocol") : "SMTP";
            String primaryAuthType = mailProps.getProperty("primaryAuthType") !=null ? mailProps.getProperty("primaryAuthType") : "Basic";
            String secondaryProtocol = mailProps.getProperty("secondaryProtocol") !=null ? mailProps.getProperty("secondaryProtocol") : "SMTP";
            String secondaryAuthType = mailProps.getProperty("secondaryAuthType") !=null ? mailProps.getProperty("secondaryAuthType") : "Basic";

            if("OAuth".equals(primaryAuthType)){
                primaryOAuth = mailProps.getProperty("primaryOAuthProvider");
            }
            
            List<String> paramsArray = new ArrayList<>();
            paramsArray.add(primaryProtocol);
            paramsArray.add(primaryAuthType);
            // An SMTP primary adds nine values after nothing else: protocol, auth type, server,
            // port, e-mail, auth flag, TLS, SSL and OAuth provider. A non-SMTP primary adds five:
            // protocol, auth type, URL, e-mail and OAuth provider. The parameter count must match
            // what the chosen key expects.
            if("SMTP".equals(primaryProtocol)){
                paramsArray.add(mailProps.getProperty("smtpServer"));
                paramsArray.add(mailProps.getProperty("smtpPort"));
                paramsArray.add(mailProps.getProperty("smtpEmail"));
                paramsArray.add(String.valueOf(isPrimaryAuthEnabled));
                paramsArray.add(mailProps.getProperty("prmTlsAuth")!=null ? mailProps.getProperty("prmTlsAuth") : "false");
                paramsArray.add(mailProps.getProperty("prmSslAuth")!=null ? mailProps.getProperty("prmSslAuth") : "false");
                paramsArray.add(primaryOAuth);
                auditMessage.append("am.audit.mailserverconfiguration.primaryserver.smtp");
            }
            else{
                paramsArray.add(mailProps.getProperty("primaryURL"));
                paramsArray.add(mailProps.getProperty("smtpEmail"));
                paramsArray.add(primaryOAuth);
                auditMessage.append("am.audit.mailserverconfiguration.primaryserver.ews");
            }
            // The secondary key's suffix depends on the primary protocol: 1 when the primary is
            // SMTP, 2 otherwise. For example, an SMTP primary with a non-SMTP secondary gives
            // "...primaryserver.smtp,...secondaryserver.ews1" and 9 + 5 = 14 parameters.
            if(secondaryCheck){
                auditMessage.append(",");
                String secondaryOAuth = "-";
                if("OAuth".equals(secondaryAuthType)){
                    secondaryOAuth = mailProps.getProperty("secondaryOAuthProvider");
                }
                boolean isSecondaryAuthEnabled = ((mailProps.getProperty("secSmtpUserName") != null && !mailProps.getProperty("secSmtpUserName").isEmpty()) && (mailProps.getProperty("secSmtpPassword") != null && !mailProps.getProperty("secSmtpPassword").isEmpty()));
                paramsArray.add(secondaryProtocol);
                paramsArray.add(secondaryAuthType);
                
                String secondaryAuditMessage = "";
                if("SMTP".equals(secondaryProtocol)){
                    paramsArray.add(mailProps.getProperty("secSmtpServer"));
                    paramsArray.add(mailProps.getProperty("secSmtpPort"));
                    paramsArray.add(mailProps.getProperty("secSmtpEmail"));
                    paramsArray.add(String.valueOf(isSecondaryAuthEnabled));
                    paramsArray.add(mailProps.getProperty("secTlsAuth") != null ? mailProps.getProperty("secTlsAuth") : "false");
                    paramsArray.add(mailProps.getProperty("secSslAuth") != null ? mailProps.getProperty("secSslAuth") : "false");
                    paramsArray.add(secondaryOAuth);
                    secondaryAuditMessage = "SMTP".equals(primaryProtocol) ? "am.audit.mailserverconfiguration.secondaryserver.smtp1" : "am.audit.mailserverconfiguration.secondaryserver.smtp2";
                }
                else{
                    paramsArray.add(mailProps.getProperty("secondaryURL"));
                    paramsArray.add(mailProps.getProperty("secSmtpEmail"));
                    paramsArray.add(secondaryOAuth);
                    secondaryAuditMessage = "SMTP".equals(primaryProtocol) ? "am.audit.mailserverconfiguration.secondaryserver.ews1" : "am.audit.mailserverconfiguration.secondaryserver.ews2";
                }
                auditMessage.append(secondaryAuditMessage);
            }
            // toArray with a zero-length array returns a new array sized to the list.
            auditParam = paramsArray.toArray(auditParam);
        } catch (Exception e) {
            AMLog.debug("AMMailAction :: getAuditParamArrayForMailServerSettings() - Error occured in this method. Error message is : "+e.getMessage());
            e.printStackTrace();
        }
        auditProperties.put("auditMessage",auditMessage.toString());
        auditProperties.put("auditParam",auditParam);
        return auditProperties;
    }
}
