package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.db.AMConnectionPool;
import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.FormatUtil;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.cmdb.ticket.CMDBTicketAction;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Properties;

import org.json.JSONObject;

/**
 * The ticket actions (types 6, 17, 19): the ticket of an alert is logged, updated and closed in the
 * help desk (ServiceDesk Plus, its MSP and cloud editions, ServiceNow) by the REST ticket action of
 * the CMDB integration (CMDBTicketAction, a TicketAction). This class builds the ticket of an action
 * (AM_SDESK_TICKET_DETAILS: CATEGORY, PRIORITY, TECHNICIAN; AM_EMAILACTION: SUBJECT) and hands on.
 */
public class ExecuteSDPTicketAction {

    /**
     * One instance serves every call; the static methods below only delegate to it.
     */
    private static final TicketAction ticketAction = new CMDBTicketAction();

    /** Logs (or updates) the ticket of the alert the message is about, with the action's ticket details. */
    public static Hashtable sendLogTicket(int actionID, String message, Hashtable result, String htmlmessage, String shortMsg, int resID, int actionType, Properties actionExecutionDetails) {
        // Hashtable rejects null values, so every value put is non-null, through putIfSet or ""
        // defaults.
        Hashtable postProps = new Hashtable();
        // the mail template's ~userinfo~ is left empty, as the help desk's own ticket text leaves it with no template
        postProps.put("description", FormatUtil.findReplace(htmlmessage != null ? htmlmessage : message == null ? "" : message, "~userinfo~", ""));
        // shortMsg is the subject unless the action has a non-empty SUBJECT of its own.
        String subject = shortMsg;
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // LEFT JOIN: a ticket action without an email action row still gets its category,
            // priority and technician, with SUBJECT NULL.
            ps = AMConnectionPool.getPreparedStatement("select TD.CATEGORY, TD.PRIORITY, TD.TECHNICIAN, EA.SUBJECT from AM_SDESK_TICKET_DETAILS TD LEFT JOIN AM_EMAILACTION EA ON EA.ID = TD.ID where TD.ID=?");
            ps.setInt(1, actionID);
            rs = AMConnectionPool.executeQuery(ps);
            if (rs.next()) {
                putIfSet(postProps, "category", rs.getString("CATEGORY"));
                putIfSet(postProps, "priority", rs.getString("PRIORITY"));
                putIfSet(postProps, "technician", rs.getString("TECHNICIAN"));
                if (rs.getString("SUBJECT") != null && !rs.getString("SUBJECT").isEmpty()) {
                    subject = rs.getString("SUBJECT");
                }
            }
        } catch (Exception e) {
            AMLog.logActionInfo("ExecuteSDPTicketAction : ticket details of action " + actionID + " : " + e.getMessage());
        } finally {
            AMConnectionPool.closeResultSetandPrepStmt(rs, ps);
        }
        // The $tags of the subject, from the action or from shortMsg, are filled only when the
        // result holds a HashMap under "replacevalues".
        Object values = result.get("replacevalues");
        if (subject != null && values instanceof HashMap) {
            subject = FaultUtil.replaceAllDollarTags(subject, (HashMap) values);
        }
        postProps.put("subject", subject == null ? "" : subject);
        return logTicketUsingRestApi(actionID, result, resID, postProps, actionExecutionDetails == null ? new Properties() : actionExecutionDetails);
    }

    /**
     * Null and empty values are left out alike.
     */
    private static void putIfSet(Hashtable props, String key, String value) {
        if (value != null && !value.isEmpty()) {
            props.put(key, value);
        }
    }

    public static Hashtable logTicketUsingRestApi(int actionId, Hashtable result, int resId, Hashtable postProps, Properties actionExecutionProps) {
        return ticketAction.logTicketUsingRestApi(actionId, result, resId, postProps, actionExecutionProps);
    }

    public static Hashtable closeTicketUsingRestApi(ArrayList<String> entities, String closeComment, boolean isDeleteMO) {
        // The fourth argument is always false from this class.
        return ticketAction.closeTicketUsingRestApi(entities, closeComment, isDeleteMO, false);
    }

    public static boolean isDuplicateTicket(int resId, int attributeId, int severity) {
        return ticketAction.isDuplicateTicket(resId, attributeId, severity);
    }

    public static void setLastClearedTime(String name, long clearedTime) {
        ticketAction.setLastClearedTime(name, clearedTime);
    }

    /** This server's address over https, as the help desk is to reach it. */
    public static String getApmHttpsUrl() {
        // An unset ssl.port system property puts "null" into the URL.
        return "https://" + Constants.getAppHostName() + ":" + System.getProperty("ssl.port");
    }

    /**
     * Checks that the MSP help desk (host, port, sdpUrl's protocol, restApiKey) is of build 13000 or
     * later (app_resources/build_info of its REST API); null when it is, else the reason.
     */
    public static String checkMSPCompatibility(Properties mspConfig) {
        // sdpUrl only chooses the protocol, https when it starts with "https"; host and port come
        // from their own properties.
        String url = mspConfig.getProperty("sdpUrl", "");
        String key = mspConfig.getProperty("restApiKey");
        String host = mspConfig.getProperty("host");
        String port = mspConfig.getProperty("port");
        // Missing settings are reported without sending a request.
        if (host == null || port == null || key == null || key.isEmpty()) {
            return "The help desk host, port or REST API key is not configured";
        }
        try {
            URLDatacollectorUtil urlUtil = new URLDatacollectorUtil();
            HashMap<String, String> headers = new HashMap<String, String>();
            headers.put("Authtoken", key);
            urlUtil.setHeaders(headers);
            HashMap<String, Object> response = urlUtil.getData(host, Integer.parseInt(port), url.startsWith("https"), "", "", "/api/v3/app_resources/build_info", false, null);
            // Compared as text, so a code held as an Integer or a String both match "200".
            if (!"200".equals(String.valueOf(response.get("responsecode")))) {
                return "The help desk answered " + response.get("responsecode");
            }
            // Reads result.build_number of the JSON answer. Build "12010" gives the "older than
            // 13000" reason; "13000" gives null. A missing or non-numeric field ends in the catch.
            int build = Integer.parseInt(new JSONObject((String) response.get("htmlresponse")).getJSONObject("result").getString("build_number"));
            return build >= 13000 ? null : "The help desk build " + build + " is older than 13000";
        } catch (Exception e) {
            AMLog.logActionInfo("ExecuteSDPTicketAction : checkMSPCompatibility(" + host + ") : " + e.getMessage());
            // The failure is returned as the reason, not thrown.
            return e.getMessage() == null ? e.toString() : e.getMessage();
        }
    }
}
