/*
 * Connects this server to the AlarmsOne service: it registers the integration, re-checks and
 * replaces the API key, removes the integration, pushes single alerts and batches of alerts, and
 * turns syncing on or off. Every remote call goes through postRequest, which posts form fields to
 * one fixed HTTPS host and turns the outcome into a string map with "Status", "response" and
 * sometimes "errorCode". Methods also put values such as sync status, errorMessage and time into
 * the map from AlarmsOneUtil.getAlarmsOneDetailsMap, and save a second map with upper-case keys
 * through updateAlarmsOneInfoToDB. A failed single alert is placed in AlarmsOneBuffer's temporary
 * queue. The next successful send after a recorded failure sends that queue as a bulk sync and
 * mails a notice covering the gap.
 */
package com.adventnet.appmanager.fault;

import com.adventnet.appmanager.logging.AMLog;
import com.adventnet.appmanager.server.framework.FreeEditionCheckUtil;
import com.adventnet.appmanager.util.Constants;
import com.adventnet.appmanager.util.DBUtil;
import com.adventnet.appmanager.util.EnterpriseUtil;
import com.adventnet.appmanager.util.FormatUtil;
import com.adventnet.appmanager.util.OEMUtil;
import com.adventnet.appmanager.util.ProxyUtil;
import com.adventnet.appmanager.util.SmtpEMailer;
import com.calvodex.eum.util.URLDatacollectorUtil;
import com.me.apm.server.audit.AuditUtil;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use the class directly and share the one transmitter field.
 */
public class AlarmsOneHandler {
    
    /**
     * Holds the transmitter most recently created by startAlarmsOneAlertTransmitterThread; each
     * call replaces the reference with a newly started thread.
     */
    private static AlarmsOneAlertTransmitter alertTransmitter;

    /**
     * Registers this server with AlarmsOne and returns the user email. INTEGRATION is rejected
     * with code 101 when a ProductName is already stored; other operation types run again over
     * existing data. A transport failure throws code 102 with the localized response text. A JSON
     * reply whose status is "error" throws code 101 with the server's message. After saving the
     * result, it may bulk-send current alerts, starts the transmitter, and on an admin server
     * pushes the change to managed servers. The returned email comes from the map read at the
     * start, before addAlarmsOneInfo runs.
     */
    public static String integrateAPM(String alarmsOneAPIKey, boolean isActiveAlertsSynched, AlarmsOneConstant.OPERATION_TYPE type) throws Exception {

        Map<String, String> alarmsOneDetails = AlarmsOneUtil.getAlarmsOneDetailsMap();

        // A stored ProductName is what marks the integration as already present.
        boolean isAlreadyIntegrated = alarmsOneDetails.get("ProductName") != null;

        if (isAlreadyIntegrated && type == AlarmsOneConstant.OPERATION_TYPE.INTEGRATION) {
            throw new AlarmsOneException("Alarms One Already added", 101);
        }

        JSONObject apmData = getAPMDetails(alarmsOneAPIKey);

        HashMap<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("zapikey", alarmsOneAPIKey);
        urlMap.put("alarmData", URLEncoder.encode(apmData.toString()));

        HashMap<String, String> responseFromAlarmsOne = postRequest("/api/oauth/integrate_apm", urlMap);
        String response = responseFromAlarmsOne.get("response");
        // parseBoolean returns false for a missing value, so a 404 reply, which sets no "Status",
        // is treated as a failure here.
        boolean isSuccess = Boolean.parseBoolean(responseFromAlarmsOne.get("Status"));
        
        if (!isSuccess) {
            throw new AlarmsOneException(response, 102);
        }
        JSONObject json = new JSONObject(response);

        // getString throws JSONException when "status" is absent; that exception leaves the method
        // through its throws clause.
        if (json.getString("status").equals("error")) {
            throw new AlarmsOneException(json.getString("message"), 101);
        }

        JSONObject result = json.getJSONObject("result");

        AlarmsOneUtil.addAlarmsOneInfo(alarmsOneAPIKey, result, isActiveAlertsSynched);

        // At most 500 alerts are gathered. Their ids are collected into the vector only so
        // sendBulkAlerts can log them.
        if (isActiveAlertsSynched) {
            Vector<Long> bulkAlertIdDetails = new Vector<Long>();
            JSONArray jsonArray = AlarmsOneUtil.getTopNAlerts(500, bulkAlertIdDetails);
            AlarmsOneHandler.sendBulkAlerts(jsonArray, bulkAlertIdDetails);
        }

        startAlarmsOneAlertTransmitterThread();

        // Operation code 1 is sent on integration and code 3 on deletion, for all managed servers.
        if (EnterpriseUtil.isAdminServer) {
            AlarmsOneUtil.updateAlarmsOneInAllManagedServers(1, "all");
        }

        return alarmsOneDetails.get("AlarmsOneUserEmail");
    }

    /**
     * Creates and starts a fresh AlarmsOneAlertTransmitter and stores it in the field.
     * Integration, a sync-status change to enabled, and updateAlarmsOneStatus with a true value
     * all call it.
     */
    public static void startAlarmsOneAlertTransmitterThread() {
        alertTransmitter = new AlarmsOneAlertTransmitter();
        alertTransmitter.start();

    }


    /**
     * Removes the integration remotely first. Local data is deleted only after AlarmsOne answers
     * with HTTP 200, so a failed call throws code 102 and leaves the stored details, buffers and
     * managed servers unchanged. After success it audits with the stored email, notifies managed
     * servers, deletes local info and then clears the alert buffers.
     */
    public static void deleteAlarmsOneInteg() throws AlarmsOneException {

        Map<String, String> alarmsOneDetails = AlarmsOneUtil.getAlarmsOneDetailsMap();

        String alarmsOneAPIKey = alarmsOneDetails.get("AlarmsOneAPIKey");

        String appKey = alarmsOneDetails.get("AlarmsOneAPPKey");

        HashMap<String, String> urlMap = new HashMap<String, String>();
        urlMap.put("zapikey", alarmsOneAPIKey);
        urlMap.put("appkey", appKey);

        HashMap<String, String> responseFromAlarmsOne = postRequest("/api/oauth/integrate_apm/delete", urlMap);

        // Comparing the constant against the value tolerates the missing "Status" that a 404
        // produces.
        boolean isSuccess = "true".equals(responseFromAlarmsOne.get("Status"));
        if (!isSuccess) {
            String errorMsg = responseFromAlarmsOne.get("response");
            throw new AlarmsOneException(errorMsg, 102);
        }
        AuditUtil au = new AuditUtil();
        au.addChangestoAudit(135, 0L, "am.alarmsone.audit.account.deletion", new String[] { alarmsOneDetails.get("AlarmsOneUserEmail") }, System.currentTimeMillis());
        if (EnterpriseUtil.isAdminServer) {
            AlarmsOneUtil.updateAlarmsOneInAllManagedServers(3, "all");
        }
        AlarmsOneUtil.deleteAlarmsOneInfo();
        AlarmsOneBuffer.clearBuffers(); 
    }
    
    /**
     * Builds the JSON that tells AlarmsOne how to reach this server: both keys, the timezone, a
     * fixed https protocol, the host name and the port. The port comes from the ssl.port system
     * property. With org.json, putting a null value removes the key, so "port" is left out when
     * that property is unset.
     */
    public static JSONObject getAPMDetails(String alarmsOneAPIKey) throws JSONException {

        JSONObject json = new JSONObject();

        String hostName = null;

        String apmApiKey = Constants.getAdminApiKey();

        // The false argument asks for the standard-time short name even during daylight saving, so
        // a Pacific zone gives "PST" rather than "PDT".
        String apmTimezone = Calendar.getInstance().getTimeZone().getDisplayName(false, Calendar.SHORT);

        String protocol = "https";

        String apm_port = System.getProperty("ssl.port");

        hostName = Constants.getAppHostName();

        json.put("authtoken", alarmsOneAPIKey);
        json.put("apmAuthToken", apmApiKey);
        json.put("timezone", apmTimezone);
        json.put("protocol", protocol);
        json.put("hostname", hostName);
        json.put("port", apm_port);

        return json;
    }
    /**
     * Checks a new API key against AlarmsOne and, if it belongs to the stored account, saves it
     * with the requested sync state. The email in the reply must equal the stored
     * AlarmsOneUserEmail, or code 401 is thrown, so a key for another account is refused. A
     * non-200 reply throws code 102. A JSONException is only logged, and the stored email is still
     * returned.
     */
    public static String validateAndUpdateAPIKey(String updatedAlarmsOneAPIKey, boolean isAlarmsOneSyncStatusEnabled) throws AlarmsOneException {
        Map<String, String> alarmsOneDetails = null;
        try {
            HashMap<String, String> urlMap = new HashMap<String, String>();
            urlMap.put("zapikey", updatedAlarmsOneAPIKey);

            String uriPath = "/api/oauth/integrate_apm/checkstatus";
            HashMap<String, String> responseFromAlarmsOne = postRequest(uriPath, urlMap);
            String response = responseFromAlarmsOne.get("response");
            boolean isSuccess = "true".equals(responseFromAlarmsOne.get("Status"));

            alarmsOneDetails = AlarmsOneUtil.getAlarmsOneDetailsMap();

            if (!isSuccess) {
                throw new AlarmsOneException(response, 102);
            }

            JSONObject resp = new JSONObject(response);

            String userEmail = resp.getString("email");
            String userName = alarmsOneDetails.get("AlarmsOneUserEmail");
            if (!userEmail.equals(userName)) {
                throw new AlarmsOneException("AlarmsOne API Key is invalid", 401);
            }

            // This map holds the upper-case keys written to the database, while the details map
            // uses its own names for the same values.
            HashMap<String, String> alarmsOneDetailsProp = new HashMap<String, String>();
            alarmsOneDetailsProp.put("APIKEY", updatedAlarmsOneAPIKey);
            alarmsOneDetails.put("AlarmsOneAPIKey", updatedAlarmsOneAPIKey);

            String status = alarmsOneDetails.get("AlarmsOneSyncStatus");

            alarmsOneDetails.put("AlarmsOneSyncStatus", String.valueOf(isAlarmsOneSyncStatusEnabled));
            alarmsOneDetailsProp.put("STATUS", String.valueOf(isAlarmsOneSyncStatusEnabled));

            // Acts only when the state changes. For example, a stored "false" with true requested
            // starts the transmitter, and a stored "true" with false requested clears the buffers.
            // An unchanged state sets the message map entries but starts or clears nothing.
            if (!status.equals(String.valueOf(isAlarmsOneSyncStatusEnabled))) {
                if (isAlarmsOneSyncStatusEnabled) {
                    alarmsOneDetails.put("errorMessage", FormatUtil.getString("am.alarmsone.setup.syncenable")); //NO I18N
                    alarmsOneDetailsProp.put("ERRORMESSAGE", FormatUtil.getString("am.alarmsone.setup.syncenable")); //NO I18N
                    startAlarmsOneAlertTransmitterThread();
                }
                else {
                    alarmsOneDetails.put("errorMessage", FormatUtil.getString("am.alarmsone.setup.syncdisable")); //NO I18N
                    alarmsOneDetailsProp.put("ERRORMESSAGE", FormatUtil.getString("am.alarmsone.setup.syncdisable")); //NO I18N
                    AlarmsOneBuffer.clearBuffers();
                }
            }
            AlarmsOneUtil.updateAlarmsOneInfoToDB(alarmsOneDetailsProp);
        } catch (JSONException e) {
            AMLog.writeToAlarmsOne("AlarmsOneHandler : validateAndUpdateAPIKey() | Error in validating AlarmsOne API Key : " + e.getMessage());
            e.printStackTrace();
        }
        return alarmsOneDetails.get("AlarmsOneUserEmail");
    }

    /**
     * Sends one alert when sync is enabled; the Free Edition and an unset sync status return
     * without sending. On success it records the send time and, if the previous stored message
     * contained "Failure", bulk-sends queued alerts and mails a recovery notice. On failure it
     * queues the alert and mails only when the failure text differs from the one stored before.
     * Any errorCode causes an AlarmsOneException after the database update.
     */
    public static void postToAlarmsOne(JSONObject alarm) throws AlarmsOneException {
        if (FreeEditionCheckUtil.isFreeEdition()) {
            AMLog.writeToAlarmsOne("AlarmsOneHandler : postToAlarmsOne() | Alert not sent: AlarmsOne sync is not supported in the Free Edition.");
            return;
        }
        // Starts as the localized "Failure" word and is replaced with "Success" only on HTTP 200.
        String successMessage = FormatUtil.getString("Failure");
        String response = null;
        try {
            Map<String, String> alarmsOneDetailsMap = AlarmsOneUtil.getAlarmsOneDetailsMap();
            if (alarmsOneDetailsMap.get("AlarmsOneSyncStatus") == null) {
                return;
            }
            // Only the exact string "true" sends. Any other stored value skips the whole block
            // silently.
            if (alarmsOneDetailsMap.get("AlarmsOneSyncStatus").equals("true")) {
                String uriPath = "/Appmanager";
                HashMap<String, String> urlMap = new HashMap<String, String>();
                urlMap.put("zapikey", alarmsOneDetailsMap.get("AlarmsOneAPIKey").trim());
                urlMap.put("appkey", alarmsOneDetailsMap.get("AlarmsOneAPPKey").trim());
                urlMap.put("alarmData", URLEncoder.encode(alarm.toString()));

                HashMap<String, String> responseFromAlarmsOne = postRequest(uriPath, urlMap);
                response = responseFromAlarmsOne.get("response");

                HashMap<String, String> alarmsOneDetails = new HashMap<String, String>();

                String errorMessage = alarmsOneDetailsMap.get("errorMessage");

                long timeNow = System.currentTimeMillis();

                if (responseFromAlarmsOne.get("Status") != null && responseFromAlarmsOne.get("Status").equals("true")) {

                    AMLog.writeToAlarmsOne("AlarmsOneHandler : postToAlarmsOne() | Response from AlarmsOne while sending alert from Primary buffer : " + response + " Alert Id is : " + alarm.getString("ID")
                            + " Status is : " + alarm.getString("STATUS") + " Modtime is : " + alarm.getString("MODTIME"));

                    successMessage = FormatUtil.getString("Success");
                    alarmsOneDetails.put("LASTDC", String.valueOf(timeNow));
                    alarmsOneDetails.put("ERRORMESSAGE", successMessage);

                    // A previous send failed, for example stored "Failure. Host not reachable", so
                    // this success ends an outage. The queued alerts are resent and a recovery
                    // mail is sent.
                    if (errorMessage.contains(FormatUtil.getString("Failure"))) {
                        ConcurrentLinkedQueue<JSONObject> queue = AlarmsOneBuffer.getTempQForSendingBulkAlerts();
                        Vector<Long> bulkAlertIdDetails = new Vector<Long>();
                        JSONArray bulkAlerts = AlarmsOneUtil.constructJsonArrayForBulkAlerts(queue, bulkAlertIdDetails);

                        sendBulkAlerts(bulkAlerts, bulkAlertIdDetails);

                        // The outage window runs from the last successful send time kept under
                        // "time" to now.
                        sendFailAlert(FormatUtil.formatDT(alarmsOneDetailsMap.get("time")), FormatUtil.formatDT(String.valueOf(timeNow)), errorMessage);
                    }
                    // "time" is kept only in the details map. It is the last success time used for
                    // LASTDC on later failures and as the start of the next outage window.
                    alarmsOneDetailsMap.put("time", String.valueOf(timeNow));
                }
                else {
                    AlarmsOneBuffer.pushIntoTemporaryAlertQueue(alarm);
                    AMLog.writeToAlarmsOne("Failed Alert is Added to TempQ. Alert Id is : " + alarm.getString("ID") + " Modtime is : " + alarm.getString("MODTIME") + " Reason for failure is : "
                            + response);

                    // For example, "Failure" plus ". " plus the response gives "Failure.
                    // <response>". Comparing this with the stored text means repeated identical
                    // failures mail only once, while a new reason mails again.
                    successMessage = successMessage + ". " + response;
                    if (!successMessage.equals(errorMessage)) {
                        sendFailAlert(FormatUtil.formatDT(String.valueOf(timeNow)), response);
                    }
                    // LASTDC keeps the last successful time instead of now, so the stored value
                    // shows when data last went through.
                    alarmsOneDetails.put("LASTDC", alarmsOneDetailsMap.get("time"));
                    alarmsOneDetails.put("ERRORMESSAGE", successMessage);
                }
                alarmsOneDetailsMap.put("errorMessage", successMessage);
                AlarmsOneUtil.updateAlarmsOneInfoToDB(alarmsOneDetails);

                // Only non-200, non-404 outcomes carry an errorCode. A 404 therefore queues the
                // alert and returns without throwing.
                if (responseFromAlarmsOne.get("errorCode") != null) {
                    throw new AlarmsOneException(response, Integer.parseInt(responseFromAlarmsOne.get("errorCode")));
                }
            }
        } catch (JSONException e) {
            AMLog.writeToAlarmsOne("AlarmsOneHandler :postToAlarmsOne() | Failed in sending alert to AlarmsOne : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Every call ends with a map that has a "response" entry. "Status" is "true" only on HTTP 200.
     * A 404 sets no "Status" and no "errorCode", so callers read a missing "Status" as a failure.
     */
    public static HashMap<String, String> postRequest(String uriPath, HashMap<String, String> urlMap) {

        HashMap<String, String> responseFromAlarmsOne = new HashMap<String, String>();

        String response = null;

        URLDatacollectorUtil url = new URLDatacollectorUtil();

        url.setFormSubmissionData("P", urlMap);

        url.encodedPostPayload(true);
        url.setSensitiveParamNames(new String[] {"zapikey", "appkey", "alarmData" });

        DBUtil.getGlobalConfigValueasBoolean("useproxy");

        HashMap<String, Object> hashMap = null;

        String fqdnHostName = AlarmsOneUtil.getfqdnHostName();
        // A proxy is used when either the fixed AlarmsOne host or the local FQDN is set to need
        // one. Either way, the request always goes to alarmsone.calvodex.com.
        if (ProxyUtil.isProxyRequired("alarmsone.calvodex.com") || ProxyUtil.isProxyRequired(fqdnHostName)) {
            Properties proxyprop = ProxyUtil.getProxyProps(true);
            hashMap = url.getData("alarmsone.calvodex.com", -1, true, null, null, uriPath, true, proxyprop);
        }
        else {
            hashMap = url.getData("alarmsone.calvodex.com", -1, true, null, null, uriPath);
        }

        int responseCode = Integer.parseInt((String) hashMap.get("responsecode")); //NO I18N

        if (responseCode == HttpURLConnection.HTTP_OK) {
            response = (String) hashMap.get("htmlresponse");
            responseFromAlarmsOne.put("Status", "true");
            responseFromAlarmsOne.put("response", response);
        }
        else if (responseCode == HttpURLConnection.HTTP_NOT_FOUND) {
            response = (String) hashMap.get("htmlresponse");

            responseFromAlarmsOne.put("response", FormatUtil.getString("am.alarmsone.product.notavailable")); //NO I18N
        }
        else {
            int errorCode;
            // A non-positive code means no HTTP reply arrived. The collector's errorCode then
            // selects a message key "eum.dc.errorcode.<code>". Code 5401 maps to the
            // host-not-reachable text, and 5301 passes the local FQDN as an argument.
            if (responseCode <= 0) {
                errorCode = Integer.parseInt((String) hashMap.get("errorCode"));
                if (errorCode == 5401) {
                    response = FormatUtil.getString("am.alarmsone.host.notreachable");
                }
                else if (errorCode == 5301) {
                    response = FormatUtil.getString((new StringBuilder("eum.dc.errorcode.")).append(errorCode).toString(), new String[] { fqdnHostName });
                }
                else {
                    response = FormatUtil.getString((new StringBuilder("eum.dc.errorcode.")).append(errorCode).toString());
                }
                responseFromAlarmsOne.put("errorCode", String.valueOf(errorCode));
            }
            else {
                // sendFailAlert compares against this exact localized text to give a fuller
                // invalid-key explanation.
                if (responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    response = FormatUtil.getString("am.alarmsone.provide.validapikey");
                }
                else {
                    // Other HTTP codes use the code itself as the resource key, so a 500 looks up
                    // "500".
                    response = FormatUtil.getString(String.valueOf(responseCode));
                }
                responseFromAlarmsOne.put("errorCode", String.valueOf(responseCode));
            }
            responseFromAlarmsOne.put("Status", "false");
            responseFromAlarmsOne.put("response", response);
        }
        return responseFromAlarmsOne;
    }

    /**
     * Mails a notice that alerts failed to send from the given time on. The bare invalid-key text
     * is replaced with a message about the connection and an invalid key. The match is by
     * equality, so the reason must be exactly the text postRequest produced.
     */
    public static void sendFailAlert(String timeNow, String reason) {
        String message = FormatUtil.getString("am.alarmsone.setup.sendfailedalert.totime.wrong", new String[] {timeNow}); //NO I18N

        if (reason.equals(FormatUtil.getString("am.alarmsone.provide.validapikey"))) {
            reason = FormatUtil.getString("am.alarmsone.provide.couldnotestablist.connection.notvalidapikey"); //NO I18N
        }
        sendMail(reason, message, null);
    }

    /**
     * Fills the fatal-error mail template by chained placeholder replacement and mails it. The
     * admin address is used when set, otherwise the general address, for all three address
     * arguments. Any exception, including a missing template, is logged and not rethrown.
     */
    public static void sendMail(String reason, String message, String userInfo) {
        String htmlTpl = null;
        try {
            htmlTpl = FormatUtil.getContentsAsString("./conf/fatalerrmail.html"); //NO I18N
            String topheading = FormatUtil.findReplace(htmlTpl, "~topheading~", FormatUtil.getString("am.webclient.managermail.fatalerrormail.topheading.text", new String[] {OEMUtil.getOEMString("product.name")})); //NO I18N

            String rcHead = FormatUtil.findReplace(topheading, "~msg~", FormatUtil.getString("am.webclient.messages")); //NO I18N
            String addInfoHead = FormatUtil.findReplace(rcHead, "~addinfo~", FormatUtil.getString("am.webclient.managermail.additionalinfo.text")); //NO I18N
            String reportHead = FormatUtil.findReplace(addInfoHead, "~reportby~", FormatUtil.getString("am.webclient.managermail.reportby.text")); //NO I18N
            String productname = FormatUtil.findReplace(reportHead, "~product name~", OEMUtil.getOEMString("product.name")); //NO I18N
            String myTablehead = FormatUtil.findReplace(productname, "~mytable~", " "); // NO I18N

            // When userInfo is given, the roles shift. The original message becomes the root cause
            // and userInfo fills the user-info slot. In the recovery mail this puts the from–to
            // text under the root cause and the "working again" notice under user info.
            if (userInfo != null) {
                reason = message;
                message = userInfo;
            }
            String userinforpl = FormatUtil.findReplace(myTablehead, "~userinfo~", message);
            String rootcausefilled = FormatUtil.findReplace(userinforpl, "~rootcause~", reason);
            htmlTpl = rootcausefilled;

            String mailId = Constants.ADMIN_EMAIL_ADDRESS != null ? Constants.ADMIN_EMAIL_ADDRESS : Constants.EMAIL_ADDRESS;
            SmtpEMailer mailer = null;
            String subject = FormatUtil.getString("am.alarmsone.subject.notsentalert"); //NO I18N
            mailer = new SmtpEMailer(mailId, mailId, mailId, subject);
            mailer.setModule("AlarmsOne Action Failure Notification"); //NO I18N
            mailer.sendMessage(message, null, true, htmlTpl, 0, null);
        } catch (Exception e) {
            AMLog.writeToAlarmsOne("AlarmsOneHandler : sendMail() |  Error in sending mail for AlarmsOne not synching : " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Builds the recovery mail after an outage. The message states the failed window and ends with
     * a readable cause. contains is used rather than equals because the stored text carries the
     * "Failure. " prefix, so "Failure. <invalid key text>" still maps to the invalid-key wording.
     */
    public static void sendFailAlert(String fromTime, String toTime, String errorMessage) {
        String message = FormatUtil.getString("am.alarmsone.setup.sendfailedalert.fromtotime", new String[] {fromTime, toTime });
        String userInfo = FormatUtil.getString("am.alarmsone.setup.sendfailedlalert.totime.correct", new String[] {toTime});
        if (errorMessage.contains(FormatUtil.getString("am.alarmsone.provide.validapikey"))) {
            errorMessage = FormatUtil.getString("am.alarmsone.sendfailalert.invalidapikey");
        }
        else if (errorMessage.contains(FormatUtil.getString("am.alarmsone.check.internetconnectivity"))) {
            errorMessage = FormatUtil.getString("am.alarmsone.internetconnectivity");
        }
        // The mapped error text is appended after substitution, so the mail shows the friendlier
        // cause and not the raw response.
        message += errorMessage;
        sendMail(errorMessage, message, userInfo);
    }

    /**
     * Posts a batch of alerts to the sync endpoint. A null array or the Free Edition sends
     * nothing. The outcome is only logged, with the ids, and there is no retry or exception on
     * failure.
     */
    public static void sendBulkAlerts(JSONArray bulkAlerts, Vector<Long> bulkAlertIds) {
        if (FreeEditionCheckUtil.isFreeEdition()) {
            AMLog.writeToAlarmsOne("AlarmsOneHandler : sendBulkAlerts() | Alerts not sent: AlarmsOne sync is not supported in the Free Edition.");
            return;
        }   
        if (bulkAlerts != null) {
            HashMap<String, String> urlMap = new HashMap<String, String>();
            Map<String, String> alarmsOneDetails = AlarmsOneUtil.getAlarmsOneDetailsMap();
            urlMap.put("zapikey", alarmsOneDetails.get("AlarmsOneAPIKey"));
            urlMap.put("appkey", alarmsOneDetails.get("AlarmsOneAPPKey"));
            urlMap.put("alarmData", URLEncoder.encode(bulkAlerts.toString()));

            String uriPath = "/api/oauth/integrate_apm/sync";

            HashMap<String, String> responseFromAlarmsOne = postRequest(uriPath, urlMap);

            String response = responseFromAlarmsOne.get("response");
            if ("true".equals(responseFromAlarmsOne.get("Status"))) {
                AMLog.writeToAlarmsOne("AlarmsOneHandler sendBulkAlerts() | Bulk Alerts sent successful from Secondary buffer : " + bulkAlertIds.toString());
            }
            else {
                AMLog.writeToAlarmsOne("AlarmsOneHandler sendBulkAlerts() | Failed in Sending Bulk Alerts from Secondary buffer : " + bulkAlertIds.toString() + "Reason is : " + response);
            }
        }
    }

    /**
     * Sets the sync state from a string and returns the stored user email. Boolean.valueOf is
     * case-insensitive, so "TRUE" enables. Any other value, including null, disables and clears
     * the buffers. Unlike validateAndUpdateAPIKey, enabling starts a transmitter even when sync
     * was already on.
     */
    public static String updateAlarmsOneStatus(String status){
        HashMap<String,String> alarmsOneDetails = new HashMap<String,String>();
        alarmsOneDetails.put("STATUS",status);
        Map<String,String> alarmsOneDetailsMap = AlarmsOneUtil.getAlarmsOneDetailsMap();
        String userEmailId = alarmsOneDetailsMap.get("AlarmsOneUserEmail");

        alarmsOneDetailsMap.put("AlarmsOneSyncStatus", status);

        if (Boolean.valueOf(status)) {
            alarmsOneDetailsMap.put("errorMessage", FormatUtil.getString("am.alarmsone.setup.syncenable"));
            alarmsOneDetails.put("ERRORMESSAGE", FormatUtil.getString("am.alarmsone.setup.syncenable"));
            startAlarmsOneAlertTransmitterThread();
        }
        else {
            alarmsOneDetailsMap.put("errorMessage", FormatUtil.getString("am.alarmsone.setup.syncdisable"));
            alarmsOneDetails.put("ERRORMESSAGE", FormatUtil.getString("am.alarmsone.setup.syncdisable"));
            AlarmsOneBuffer.clearBuffers();
        }
        AlarmsOneUtil.updateAlarmsOneInfoToDB(alarmsOneDetails);
        
        return userEmailId;
    }


}
